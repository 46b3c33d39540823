package com.rentazo.fa.data.spinnerkeys;

import com.rentazo.fa.data.oe.TradeType;

import java.awt.event.ActionEvent;

/**
 * The client of a spinner keys view: told when one of its keys is turned and when one of its
 * buy or sell buttons is pressed.
 */
public interface SpinnerKeysViewListener {

    void applySpinnerKeyAction(SpinnerKeyActionEvent event);

    void applySpinnerKeysViewActionButton(ActionEvent event, TradeType tradeType);
}
