/*
 * Wraps a ProfitAndLossPrefsView that edits the OrderEntryDefaults returned by
 * PositionCalculators.getPositionClonedOrderEntryDefaults, and writes the view's values back into
 * that same object on request.
 */
package com.rentazo.fa.view.position.properties;

import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.tm.calculator.field.position.PositionCalculators;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.oe.preferences.ProfitAndLossPrefsView;

public class PositionProfitAndLossCalcPrefs {

    final OrderEntryDefaults oeDefaults = PositionCalculators.getPositionClonedOrderEntryDefaults();
    final ProfitAndLossPrefsView plPrefsView = new ProfitAndLossPrefsView(oeDefaults);

    public View getComponent() {
        return plPrefsView;
    }

    public void applyValues() {
        // The values shown in the view reach oeDefaults only when this is called.
        plPrefsView.saveTo(oeDefaults);
    }

}
