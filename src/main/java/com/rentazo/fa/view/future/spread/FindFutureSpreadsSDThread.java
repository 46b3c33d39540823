/*
 * A Thread subclass that keeps the symbol string and FutureSpreadsSymbolPropertyButton given at
 * construction. Its run method has an empty body, so a started instance returns at once.
 */
package com.rentazo.fa.view.future.spread;

import com.rentazo.fa.view.future.spreads.FutureSpreadsSymbolPropertyButton;

import java.util.concurrent.atomic.AtomicBoolean;

public class FindFutureSpreadsSDThread extends Thread {

    private final String inSymbol;
    private final FutureSpreadsSymbolPropertyButton propBtn;
    private final AtomicBoolean disposed = new AtomicBoolean(false);

    public FindFutureSpreadsSDThread(String inSymbol, FutureSpreadsSymbolPropertyButton propBtn) {
        this.inSymbol = inSymbol;
        this.propBtn = propBtn;
    }

    public void run() {
    }
}
