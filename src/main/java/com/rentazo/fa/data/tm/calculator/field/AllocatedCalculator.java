/*
 * Expresses an order row's exposure or market value as a fraction of the account's AUM asset total
 * from PLAssetCalculator. Which numerator is used depends on the field ID.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.oe.PLEpoch;
import com.rentazo.fa.data.tm.calculator.field.currency.TMCurrencies;
import com.rentazo.fa.data.tm.calculator.field.position.PositionSide;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;

public class AllocatedCalculator extends AbstractCalculator {

    @Override
    public CalculatorValue calculateComponentValue(final TMField fid, final CalculatorProvider calculatorProvider) {
        final double assetSum = PLAssetCalculator.plAssetValue(PLEpoch.AUM, calculatorProvider.getOrderMessage());

        // don't display % allocated if AUM total asset value is not available
        if ((assetSum <= 0) || Double.isNaN(assetSum)) {
            return CalculatorValues.nullValue(fid);
        }

        double allocated = 0;
        // Any field ID other than these two leaves allocated at 0, so the result is 0.0 rather
        // than null.
        switch (fid.getID()) {
            case 65209:
                allocated = ExposureCalculator.exposure(PositionSide.NONE, calculatorProvider);
                break;
            case 65215:
                allocated = MarketValueCalculator.marketValue(PositionSide.NONE, calculatorProvider);
                allocated = TMCurrencies.normalizeToUSD(calculatorProvider.getSymbolData(), allocated);
                break;
        }

        // The result is a plain fraction, not a percentage: 25000 allocated over an asset total of
        // 100000 gives 0.25.
        final double pctAllocated = allocated / assetSum;

        return CalculatorValues.doubleValue(fid, pctAllocated);
    }
}
