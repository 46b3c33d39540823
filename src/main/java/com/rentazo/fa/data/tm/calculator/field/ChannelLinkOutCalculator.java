/*
 * Shows a fixed, localized "off" text for the Linkout channel of every order, without reading the
 * order at all.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;

/*
 * Reports the Linkout channel state of a transport, which is always shown as off.
 */
public class ChannelLinkOutCalculator extends AbstractCalculator {
    /**
     * Looked up in the language bundle once, when the class is initialized.
     */
    public static String LINKOUT_OFF = Resource.getResource(TradeManagerLangBundle.class).getResourceString("tm.channel.linkout.off");

    private CalculatorValue defaultLinkOutValue = null;

    @Override
    public CalculatorValue calculateComponentValue(TMField fid, CalculatorProvider calculatorProvider) {
        // Built on the first call and reused after that, so later calls return the same instance
        // whatever field is passed.
        if (defaultLinkOutValue == null) {
            defaultLinkOutValue = CalculatorValues.stringValue(fid,LINKOUT_OFF);
        }
        return defaultLinkOutValue;
    }
}
