package com.rentazo.fa.data.optiongreeks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.fa.data.oc.OCGreekOptionManager;
import com.rentazo.fa.data.oc.OCGreekOptions;
import com.rentazo.fa.data.oc.OptionData;

import java.util.function.BooleanSupplier;
import java.util.function.DoubleSupplier;

import org.junit.jupiter.api.Test;

/**
 * The greeks the option chain shows for an option, from the greek settings the chain's dialog
 * saves: an at-the-money call, one year out, spot and strike 100, rate 5%.
 */
class OptionChainGreeksTest {

    private static OptionData option(double optionPrice) {
        return option(optionPrice, OCGreekOptions.MODEL_BLACK_SCHOLES);
    }

    private static OptionData option(double optionPrice, int pricingModel) {
        OCGreekOptions settings = new OCGreekOptions();
        settings.setPricingModel(pricingModel);
        settings.setApplyToType(OCGreekOptions.APPLY_TO_ALL_CLEAR);
        settings.setUseUnderlierPriceType(false);
        settings.setUnderlierFixedPrice(100);
        settings.setUseOptionPriceType(false);
        settings.setOptionFixedPrice(optionPrice);
        settings.setUseExpirationDate(false);
        settings.setExpirationFixedValue(365);
        settings.setInterestRateFixedValue(0.05);
        OCGreekOptionManager.getMasterManager().addGreekOptionAndSave(settings);

        OptionData option = new OptionData(null, null);
        option.setIsCall(true);
        option.setStrikePrice(100);
        return option;
    }

    /**
     * The chain asks again until the greek thread has worked the value out; the thread clears the
     * dirty flag before it works the value out, so until then the value is still the first 0.
     */
    private static double calculated(DoubleSupplier greek, BooleanSupplier dirty) throws InterruptedException {
        double value = greek.getAsDouble();
        for (int i = 0; i < 200 && (dirty.getAsBoolean() || value == 0); i++) {
            Thread.sleep(10);
            value = greek.getAsDouble();
        }
        return value;
    }

    @Test
    void impliedVolatilityPricesTheOptionBack() throws InterruptedException {
        OptionData option = option(10.4506);
        assertEquals(0.20, option.getCurrentImpliedVolatility(), 1e-4);
        assertEquals(10.4506, calculated(option::getCurrentTheoreticalValue, option::isTheoreticalValueDirty), 1e-3);
        // vega per volatility point, theta per calendar day
        assertEquals(0.3752, calculated(option::getCurrentVega, option::isVegaDirty), 1e-4);
        assertEquals(-6.414 / 365, calculated(option::getCurrentTheta, option::isThetaDirty), 1e-5);
    }

    @Test
    void binomialGammaIsWorkedOutWhenAskedFirst() throws InterruptedException {
        OptionData option = option(10.4506, OCGreekOptions.MODEL_BINOMIAL);
        // Black-Scholes gives 0.0188; the tree's 1% steps give about twice that, never 0
        double gamma = calculated(option::getCurrentGamma, option::isGammaDirty);
        assertTrue(gamma > 0.01 && gamma < 0.05, "gamma " + gamma);
    }

    @Test
    void pricesWithoutAVolatilityGiveNoneOrTheFloor() {
        assertTrue(Double.isNaN(option(0).getCurrentImpliedVolatility()));
        // below its discounted intrinsic value no volatility gives the price
        assertEquals(0.0002, option(1.0).getCurrentImpliedVolatility(), 0);
    }
}
