package com.rentazo.fa.data.oc;

/**
 * How the greeks of options are calculated: the underlier and option prices (a price field, or a
 * fixed price), the volatility (a kind of implied or historic volatility, or a fixed value), the
 * time to expiry (the expiry date, or fixed days), the interest rate and the pricing model. The
 * settings apply to one option, to a chain (an underlier), or to all options (applyTo 0, 1, 2 keeping
 * the other settings, 3 clearing them).
 */
public class OCGreekOptions implements Cloneable {
    /** Price field IDs: last, bid, ask, mid, previous close. */
    public static final int PRICE_LAST = 116;
    public static final int PRICE_BID = 35;
    public static final int PRICE_ASK = 34;
    public static final int PRICE_MID = 3851;
    public static final int PRICE_PCLOSE = 121;

    /** Volatility types: implied, at-the-money implied, live implied, settled implied, median implied, historic. */
    private static final String[] VOLATILITY_TYPE_STRINGS = { "I", "A", "L", "S", "M", "H" };
    private static final String FIXED_VOLATILITY_STRING = "F";

    /** Pricing models: Black-Scholes and binomial. */
    public static final int MODEL_BLACK_SCHOLES = 0;
    public static final int MODEL_BINOMIAL = 1;

    public static final int APPLY_TO_OPTION = 0;
    public static final int APPLY_TO_CHAIN = 1;
    public static final int APPLY_TO_ALL_KEEP = 2;
    public static final int APPLY_TO_ALL_CLEAR = 3;

    private boolean useUnderlierPriceType = true;
    private int underlierPriceType = PRICE_LAST;
    private double underlierFixedPrice;
    private boolean useOptionPriceType = true;
    private int optionPriceType = PRICE_MID;
    private double optionFixedPrice;
    private boolean useVolatilityType = true;
    private int volatilityType = 0;
    private double volatilityFixedValue = 0.30;
    private int pricingModel = MODEL_BLACK_SCHOLES;
    private boolean useExpirationDate = true;
    private int expirationFixedValue = 30;
    private double interestRateFixedValue = 0.05;
    private int applyToType = APPLY_TO_ALL_KEEP;
    private String underlierSymbolString;
    private String optionSymbolString;
    private String callOptionString;
    private String putOptionString;
    private int optionDaysToExpire;

    public boolean isUseUnderlierPriceType() {
        return useUnderlierPriceType;
    }

    public void setUseUnderlierPriceType(boolean useUnderlierPriceType) {
        this.useUnderlierPriceType = useUnderlierPriceType;
    }

    /** @return the underlier's price field (116 last, 35 bid, 34 ask, 3851 mid, 121 previous close) */
    public int getUnderlierPriceType() {
        return underlierPriceType;
    }

    public void setUnderlierPriceType(int underlierPriceType) {
        this.underlierPriceType = underlierPriceType;
    }

    public double getUnderlierFixedPrice() {
        return underlierFixedPrice;
    }

    public void setUnderlierFixedPrice(double underlierFixedPrice) {
        this.underlierFixedPrice = underlierFixedPrice;
    }

    public boolean isUseOptionPriceType() {
        return useOptionPriceType;
    }

    public void setUseOptionPriceType(boolean useOptionPriceType) {
        this.useOptionPriceType = useOptionPriceType;
    }

    /** @return the option's price field (as the underlier's) */
    public int getOptionPriceType() {
        return optionPriceType;
    }

    public void setOptionPriceType(int optionPriceType) {
        this.optionPriceType = optionPriceType;
    }

    public double getOptionFixedPrice() {
        return optionFixedPrice;
    }

    public void setOptionFixedPrice(double optionFixedPrice) {
        this.optionFixedPrice = optionFixedPrice;
    }

    public boolean isUseVolatilityType() {
        return useVolatilityType;
    }

    public void setUseVolatilityType(boolean useVolatilityType) {
        this.useVolatilityType = useVolatilityType;
    }

    /** @return 0 implied, 1 ATM implied, 2 live implied, 3 settled implied, 4 median implied, 5 historic */
    public int getVolatilityType() {
        return volatilityType;
    }

    public void setVolatilityType(int volatilityType) {
        this.volatilityType = volatilityType;
    }

    /** @return the fixed volatility, as a fraction (0.25 for 25%) */
    public double getVolatilityFixedValue() {
        return volatilityFixedValue;
    }

    public void setVolatilityFixedValue(double volatilityFixedValue) {
        this.volatilityFixedValue = volatilityFixedValue;
    }

    /**
     * @return the letter shown after a volatility: the volatility type's ("I" implied, "A" ATM,
     *         "L" live, "S" settled, "M" median, "H" historic), "F" for a fixed volatility
     */
    public String getVolatilityTypeString() {
        if (!useVolatilityType) {
            return FIXED_VOLATILITY_STRING;
        }
        return volatilityType >= 0 && volatilityType < VOLATILITY_TYPE_STRINGS.length ? VOLATILITY_TYPE_STRINGS[volatilityType] : "I";
    }

    /** @return 0 Black-Scholes, 1 binomial */
    public int getPricingModel() {
        return pricingModel;
    }

    public void setPricingModel(int pricingModel) {
        this.pricingModel = pricingModel;
    }

    public boolean isUseExpirationDate() {
        return useExpirationDate;
    }

    public void setUseExpirationDate(boolean useExpirationDate) {
        this.useExpirationDate = useExpirationDate;
    }

    /** @return the fixed days to expiry */
    public int getExpirationFixedValue() {
        return expirationFixedValue;
    }

    public void setExpirationFixedValue(int expirationFixedValue) {
        this.expirationFixedValue = expirationFixedValue;
    }

    /** @return the interest rate, as a fraction (0.05 for 5%) */
    public double getInterestRateFixedValue() {
        return interestRateFixedValue;
    }

    public void setInterestRateFixedValue(double interestRateFixedValue) {
        this.interestRateFixedValue = interestRateFixedValue;
    }

    /** @return what the settings apply to: 0 an option, 1 a chain, 2 all (keeping others), 3 all (clearing others) */
    public int getApplyToType() {
        return applyToType;
    }

    public void setApplyToType(int applyToType) {
        this.applyToType = applyToType;
    }

    public String getUnderlierSymbolString() {
        return underlierSymbolString;
    }

    public void setUnderlierSymbolString(String underlierSymbolString) {
        this.underlierSymbolString = underlierSymbolString;
    }

    /** @return the option the settings apply to (applyTo 0) */
    public String getOptionSymbolString() {
        return optionSymbolString;
    }

    public void setOptionSymbolString(String optionSymbolString) {
        this.optionSymbolString = optionSymbolString;
    }

    public String getCallOptionString() {
        return callOptionString;
    }

    public void setCallOptionString(String callOptionString) {
        this.callOptionString = callOptionString;
    }

    public String getPutOptionString() {
        return putOptionString;
    }

    public void setPutOptionString(String putOptionString) {
        this.putOptionString = putOptionString;
    }

    /** @return the days to expiry of the option selected when the settings were opened */
    public int getOptionDaysToExpire() {
        return optionDaysToExpire;
    }

    public void setOptionDaysToExpire(int optionDaysToExpire) {
        this.optionDaysToExpire = optionDaysToExpire;
    }

    @Override
    public OCGreekOptions clone() {
        try {
            return (OCGreekOptions) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** @return the settings as "key=value" pairs separated by ';' (without the symbols) */
    public String toSettingsString() {
        return "useUnderlierPriceType=" + useUnderlierPriceType + ";underlierPriceType=" + underlierPriceType + ";underlierFixedPrice="
                + underlierFixedPrice + ";useOptionPriceType=" + useOptionPriceType + ";optionPriceType=" + optionPriceType
                + ";optionFixedPrice=" + optionFixedPrice + ";useVolatilityType=" + useVolatilityType + ";volatilityType="
                + volatilityType + ";volatilityFixedValue=" + volatilityFixedValue + ";pricingModel=" + pricingModel
                + ";useExpirationDate=" + useExpirationDate + ";expirationFixedValue=" + expirationFixedValue
                + ";interestRateFixedValue=" + interestRateFixedValue + ";applyToType=" + applyToType;
    }

    /** @return settings read from their text form; values missing or unreadable keep the defaults */
    public static OCGreekOptions fromSettingsString(String text) {
        OCGreekOptions options = new OCGreekOptions();
        if (text == null) {
            return options;
        }
        for (String pair : text.split(";")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = pair.substring(0, eq).trim();
            String value = pair.substring(eq + 1).trim();
            try {
                switch (key) {
                    case "useUnderlierPriceType": options.useUnderlierPriceType = Boolean.parseBoolean(value); break;
                    case "underlierPriceType": options.underlierPriceType = Integer.parseInt(value); break;
                    case "underlierFixedPrice": options.underlierFixedPrice = Double.parseDouble(value); break;
                    case "useOptionPriceType": options.useOptionPriceType = Boolean.parseBoolean(value); break;
                    case "optionPriceType": options.optionPriceType = Integer.parseInt(value); break;
                    case "optionFixedPrice": options.optionFixedPrice = Double.parseDouble(value); break;
                    case "useVolatilityType": options.useVolatilityType = Boolean.parseBoolean(value); break;
                    case "volatilityType": options.volatilityType = Integer.parseInt(value); break;
                    case "volatilityFixedValue": options.volatilityFixedValue = Double.parseDouble(value); break;
                    case "pricingModel": options.pricingModel = Integer.parseInt(value); break;
                    case "useExpirationDate": options.useExpirationDate = Boolean.parseBoolean(value); break;
                    case "expirationFixedValue": options.expirationFixedValue = Integer.parseInt(value); break;
                    case "interestRateFixedValue": options.interestRateFixedValue = Double.parseDouble(value); break;
                    case "applyToType": options.applyToType = Integer.parseInt(value); break;
                    default: break;
                }
            } catch (NumberFormatException e) {
                // the default stays
            }
        }
        return options;
    }
}
