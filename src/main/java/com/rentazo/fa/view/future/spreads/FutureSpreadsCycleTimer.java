/*
 * Delays a symbol reset on a FutureSpreadsSymbolPropertyButton: a one-shot Swing Timer, started or
 * restarted by the caller, fires after 1500 ms and passes the symbol last given to setSymbolData
 * to the button's resetSymbolData with both flags true.
 */
package com.rentazo.fa.view.future.spreads;

import com.rentazo.fa.data.SymbolData;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

public class FutureSpreadsCycleTimer implements ActionListener
{
    private FutureSpreadsSymbolPropertyButton futureSpreadsSymbolPropertyButton = null;
    private Timer timer = null;
    private com.rentazo.fa.data.SymbolData symbolData = null;

    public FutureSpreadsCycleTimer(FutureSpreadsSymbolPropertyButton futureSpreadsSymbolPropertyButton)
    {
        this.futureSpreadsSymbolPropertyButton = futureSpreadsSymbolPropertyButton;

        int iTimeDelay = 1500;

        timer = new Timer(iTimeDelay, this);
        // Fires once per start; restartTimer resets the full delay, so repeated restarts within
        // 1500 ms lead to a single reset.
        timer.setRepeats(false);
        timer.setCoalesce(true);
    }

    public void startTimer()
    {
        timer.start();
    }

    public void restartTimer()
    {
        timer.restart();
    }

    public boolean isTimerRunning()
    {
        return timer.isRunning();
    }

    public void dispose()
    {
        timer.stop();
    }

    public void setSymbolData(SymbolData symbolData)
    {
        this.symbolData = symbolData;
    }

    public void actionPerformed(ActionEvent e){
        doRequest();
    }

    public void doRequest()
    {
        // When reached from the timer this runs on the Swing event thread; symbolData is null if
        // setSymbolData was never called.
        futureSpreadsSymbolPropertyButton.resetSymbolData(this.symbolData, true, true);
    }
}
