package com.rentazo.fa.data.oc.fields;

import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataRefreshListener;

/**
 * The option delta greek.
 */
public class DeltaAD extends GreekAD implements OptionDataRefreshListener {

    /*
      * (non-Javadoc)
      *
      * @see com.rentazo.fa.data.DoubleAD#getDoubleValue()
      */
    public double getDoubleValue() {
        // default value of this field is '0'
        double returnValue = 0.00;

        // get the option data for this option...
        OptionData optionData = getOptionData();

        // so long as the option data is not null... go ahead and get the
        // current delta option greek..
        if (optionData != null) {
            returnValue = optionData.getCurrentDelta();
            return returnValue;
        }

        return returnValue;
    }

    public void dataRefreshed(OptionData refreshOptionData) {
        // Marks delta dirty on the refreshed data before the base listener runs, because that
        // listener may unsubscribe the same data from the portfolio.
        refreshOptionData.setDeltaDirty(true);
        super.dataRefreshed(refreshOptionData);
    }

}
