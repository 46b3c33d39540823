package com.rentazo.html.service;

import com.rentazo.fa.event.RequestCompleteListener;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.ExchangeCode;

import java.util.List;

/**
 * Lets the user choose the exchange of a symbol that several exchanges list; the application
 * supplies the dialog.
 */
public interface ExchangeConflictDialogDelegate {

    /**
     * The listener gets the chosen exchange, or null when the user chose none.
     */
    void getExchangeConflictSelection(Object parent, SymbologyInfo symbologyInfo, List<ExchangeCode> exchanges,
                                      RequestCompleteListener<ExchangeCode> listener);
}
