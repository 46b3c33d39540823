/*
 * Holds the spinner-key settings: an enabled flag and, for each of the buy and sell sides, three
 * price increments and one size increment, each kept as a type plus a value. saveToLayout writes
 * every setting into a template store, and getFromLayout reads the same keys back into a new
 * instance. Each key joins a caller-supplied position prefix, a setting suffix and, for
 * increments, a type or value suffix. The two methods must build identical key strings, so
 * changing a constant stops layouts that were already saved from being found. Any entry that is
 * missing on read falls back to the same defaults the fields start with.
 */
package com.rentazo.fa.view.spinnerkeys;

import com.rentazo.fa.data.spinnerkeys.IncrementType;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.template.TemplateBuilder;
import com.rentazo.fa.data.tm.template.TemplateLayout;

public class SpinnerKeysViewOptions {
    /**
     * Key suffixes: each is appended to a position prefix, so one store can hold settings for
     * several positions without clashes.
     */
    public static final String ENABLE_FEATURE_LID = ".SpinnerKeys.enabled";
    public static final String BUY_FIRST_PRICE_INCREMENT_LID = ".SpinnerKeys.buy.firstPriceIncrement";
    public static final String BUY_SECOND_PRICE_INCREMENT_LID = ".SpinnerKeys.buy.secondPriceIncrement";
    public static final String BUY_THIRD_PRICE_INCREMENT_LID = ".SpinnerKeys.buy.thirdPriceIncrement";
    public static final String BUY_SIZE_INCREMENT_LID = ".SpinnerKeys.buy.sizeIncrement";
    public static final String SELL_FIRST_PRICE_INCREMENT_LID = ".SpinnerKeys.sell.firstPriceIncrement";
    public static final String SELL_SECOND_PRICE_INCREMENT_LID = ".SpinnerKeys.sell.secondPriceIncrement";
    public static final String SELL_THIRD_PRICE_INCREMENT_LID = ".SpinnerKeys.sell.thirdPriceIncrement";
    public static final String SELL_SIZE_INCREMENT_LID = ".SpinnerKeys.sell.sizeIncrement";
    /**
     * Appended after an increment key to split it into two entries; for example, prefix "pos1"
     * gives "pos1.SpinnerKeys.buy.firstPriceIncrement.type" and
     * "pos1.SpinnerKeys.buy.firstPriceIncrement.value".
     */
    public static final String TYPE_LID = ".type";
    public static final String VALUE_LID = ".value";
    /**
     * The field defaults are disabled, fixed price increments set to the SpinnerKeysDefaults
     * constants named for one, three and five cents, and a fixed size increment of
     * SIZE_INCREMENT_1000 on both sides. getFromLayout uses the same fallbacks, so a new instance
     * and one read from an empty layout agree.
     */
    private boolean enabled = false;
    private IncrementType buyFirstPriceIncrementType = IncrementType.PRICE_FIXED;
    private Double buyFirstPriceIncrementValue = SpinnerKeysDefaults.PRICE_INCREMENT_ONE_CENT;
    private IncrementType buySecondPriceIncrementType = IncrementType.PRICE_FIXED;
    private Double buySecondPriceIncrementValue = SpinnerKeysDefaults.PRICE_INCREMENT_THREE_CENTS;
    private IncrementType buyThirdPriceIncrementType = IncrementType.PRICE_FIXED;
    private Double buyThirdPriceIncrementValue = SpinnerKeysDefaults.PRICE_INCREMENT_FIVE_CENTS;
    private IncrementType buySizeIncrementType = IncrementType.SIZE_FIXED;
    private Integer buySizeIncrementValue = SpinnerKeysDefaults.SIZE_INCREMENT_1000;
    private IncrementType sellFirstPriceIncrementType = IncrementType.PRICE_FIXED;
    private Double sellFirstPriceIncrementValue = SpinnerKeysDefaults.PRICE_INCREMENT_ONE_CENT;
    private IncrementType sellSecondPriceIncrementType = IncrementType.PRICE_FIXED;
    private Double sellSecondPriceIncrementValue = SpinnerKeysDefaults.PRICE_INCREMENT_THREE_CENTS;
    private IncrementType sellThirdPriceIncrementType = IncrementType.PRICE_FIXED;
    private Double sellThirdPriceIncrementValue = SpinnerKeysDefaults.PRICE_INCREMENT_FIVE_CENTS;
    private IncrementType sellSizeIncrementType = IncrementType.SIZE_FIXED;
    private Integer sellSizeIncrementValue = SpinnerKeysDefaults.SIZE_INCREMENT_1000;

    /**
     * Writes 17 entries: the enabled flag, then for buy and then sell the type and value of each
     * of the four increments. Every type getter must return non-null here, or toString throws a
     * NullPointerException. The round trip also depends on toString giving the constant name that
     * getFromLayout passes to valueOf.
     */
    public static void saveToLayout(String positionLID, TemplateBuilder layoutData, SpinnerKeysViewOptions options) {
        layoutData.putBoolean(positionLID + SpinnerKeysViewOptions.ENABLE_FEATURE_LID, options.getEnabled());
        //buy
        layoutData.putString(positionLID + SpinnerKeysViewOptions.BUY_FIRST_PRICE_INCREMENT_LID + SpinnerKeysViewOptions.TYPE_LID,
                options.getBuyFirstPriceIncrementType().toString());
        // Price increment values go through putDouble and are read back with getDouble.
        layoutData.putDouble(positionLID + SpinnerKeysViewOptions.BUY_FIRST_PRICE_INCREMENT_LID + SpinnerKeysViewOptions.VALUE_LID,
                options.getBuyFirstPriceIncrementValue());
        layoutData.putString(positionLID + SpinnerKeysViewOptions.BUY_SECOND_PRICE_INCREMENT_LID + SpinnerKeysViewOptions.TYPE_LID,
                options.getBuySecondPriceIncrementType().toString());
        layoutData.putDouble(positionLID + SpinnerKeysViewOptions.BUY_SECOND_PRICE_INCREMENT_LID + SpinnerKeysViewOptions.VALUE_LID,
                options.getBuySecondPriceIncrementValue());
        layoutData.putString(positionLID + SpinnerKeysViewOptions.BUY_THIRD_PRICE_INCREMENT_LID + SpinnerKeysViewOptions.TYPE_LID,
                options.getBuyThirdPriceIncrementType().toString());
        layoutData.putDouble(positionLID + SpinnerKeysViewOptions.BUY_THIRD_PRICE_INCREMENT_LID + SpinnerKeysViewOptions.VALUE_LID,
                options.getBuyThirdPriceIncrementValue());
        layoutData.putString(positionLID + SpinnerKeysViewOptions.BUY_SIZE_INCREMENT_LID + SpinnerKeysViewOptions.TYPE_LID,
                options.getBuySizeIncrementType().toString());
        // The size value goes through putInt, which matches the getInt used when reading it back.
        layoutData.putInt(positionLID + SpinnerKeysViewOptions.BUY_SIZE_INCREMENT_LID + SpinnerKeysViewOptions.VALUE_LID,
                options.getBuySizeIncrementValue());
        //sell
        layoutData.putString(positionLID + SpinnerKeysViewOptions.SELL_FIRST_PRICE_INCREMENT_LID + SpinnerKeysViewOptions.TYPE_LID,
                options.getSellFirstPriceIncrementType().toString());
        layoutData.putDouble(positionLID + SpinnerKeysViewOptions.SELL_FIRST_PRICE_INCREMENT_LID + SpinnerKeysViewOptions.VALUE_LID,
                options.getSellFirstPriceIncrementValue());
        layoutData.putString(positionLID + SpinnerKeysViewOptions.SELL_SECOND_PRICE_INCREMENT_LID + SpinnerKeysViewOptions.TYPE_LID,
                options.getSellSecondPriceIncrementType().toString());
        layoutData.putDouble(positionLID + SpinnerKeysViewOptions.SELL_SECOND_PRICE_INCREMENT_LID + SpinnerKeysViewOptions.VALUE_LID,
                options.getSellSecondPriceIncrementValue());
        layoutData.putString(positionLID + SpinnerKeysViewOptions.SELL_THIRD_PRICE_INCREMENT_LID + SpinnerKeysViewOptions.TYPE_LID,
                options.getSellThirdPriceIncrementType().toString());
        layoutData.putDouble(positionLID + SpinnerKeysViewOptions.SELL_THIRD_PRICE_INCREMENT_LID + SpinnerKeysViewOptions.VALUE_LID,
                options.getSellThirdPriceIncrementValue());
        layoutData.putString(positionLID + SpinnerKeysViewOptions.SELL_SIZE_INCREMENT_LID + SpinnerKeysViewOptions.TYPE_LID,
                options.getSellSizeIncrementType().toString());
        layoutData.putInt(positionLID + SpinnerKeysViewOptions.SELL_SIZE_INCREMENT_LID + SpinnerKeysViewOptions.VALUE_LID,
                options.getSellSizeIncrementValue());
    }

    /**
     * Always returns a new instance and never null. basketType is passed to every lookup, so the
     * same prefix can resolve to different stored values for different basket types.
     */
    public static SpinnerKeysViewOptions getFromLayout(BasketType basketType, String positionLID, TemplateLayout layoutData) {

        SpinnerKeysViewOptions ret = new SpinnerKeysViewOptions();
        // A missing flag reads as false, so the feature stays off unless a layout turns it on.
        ret.setEnabled(layoutData.getBoolean(basketType, positionLID + SpinnerKeysViewOptions.ENABLE_FEATURE_LID, false));
        //buy
        String incrementTypeString = layoutData.getString(basketType, positionLID + SpinnerKeysViewOptions.BUY_FIRST_PRICE_INCREMENT_LID + SpinnerKeysViewOptions.TYPE_LID);
        // A null string means no type was saved, so PRICE_FIXED is used. A non-null string that
        // names no IncrementType constant, including an empty one, makes valueOf throw
        // IllegalArgumentException, which is not caught here and aborts the whole read.
        IncrementType incrementType = incrementTypeString == null ? IncrementType.PRICE_FIXED : IncrementType.valueOf(incrementTypeString);
        ret.setBuyFirstPriceIncrementType(incrementType);
        // If no value is stored, the getDouble default applies, the same one-cent constant that
        // the field starts with.
        ret.setBuyFirstPriceIncrementValue(layoutData.getDouble(basketType, positionLID + SpinnerKeysViewOptions.BUY_FIRST_PRICE_INCREMENT_LID + SpinnerKeysViewOptions.VALUE_LID, SpinnerKeysDefaults.PRICE_INCREMENT_ONE_CENT));
        // incrementTypeString and incrementType are reused for each setting, so each block must
        // reassign both before its setter call or it would copy the previous setting's type.
        incrementTypeString = layoutData.getString(basketType, positionLID + SpinnerKeysViewOptions.BUY_SECOND_PRICE_INCREMENT_LID + SpinnerKeysViewOptions.TYPE_LID);
        incrementType = incrementTypeString == null ? IncrementType.PRICE_FIXED : IncrementType.valueOf(incrementTypeString);
        ret.setBuySecondPriceIncrementType(incrementType);
        ret.setBuySecondPriceIncrementValue(layoutData.getDouble(basketType, positionLID + SpinnerKeysViewOptions.BUY_SECOND_PRICE_INCREMENT_LID + SpinnerKeysViewOptions.VALUE_LID, SpinnerKeysDefaults.PRICE_INCREMENT_THREE_CENTS));
        incrementTypeString = layoutData.getString(basketType, positionLID + SpinnerKeysViewOptions.BUY_THIRD_PRICE_INCREMENT_LID + SpinnerKeysViewOptions.TYPE_LID);
        incrementType = incrementTypeString == null ? IncrementType.PRICE_FIXED : IncrementType.valueOf(incrementTypeString);
        ret.setBuyThirdPriceIncrementType(incrementType);
        ret.setBuyThirdPriceIncrementValue(layoutData.getDouble(basketType, positionLID + SpinnerKeysViewOptions.BUY_THIRD_PRICE_INCREMENT_LID + SpinnerKeysViewOptions.VALUE_LID, SpinnerKeysDefaults.PRICE_INCREMENT_FIVE_CENTS));
        incrementTypeString = layoutData.getString(basketType, positionLID + SpinnerKeysViewOptions.BUY_SIZE_INCREMENT_LID + SpinnerKeysViewOptions.TYPE_LID);
        // Size increments fall back to SIZE_FIXED rather than PRICE_FIXED, matching the size field
        // defaults.
        incrementType = incrementTypeString == null ? IncrementType.SIZE_FIXED : IncrementType.valueOf(incrementTypeString);
        ret.setBuySizeIncrementType(incrementType);
        // The size value is read as an int with a default of SIZE_INCREMENT_1000 when the key is
        // absent.
        ret.setBuySizeIncrementValue(layoutData.getInt(basketType, positionLID + SpinnerKeysViewOptions.BUY_SIZE_INCREMENT_LID + SpinnerKeysViewOptions.VALUE_LID, SpinnerKeysDefaults.SIZE_INCREMENT_1000));
        //sell
        incrementTypeString = layoutData.getString(basketType, positionLID + SpinnerKeysViewOptions.SELL_FIRST_PRICE_INCREMENT_LID + SpinnerKeysViewOptions.TYPE_LID);
        // The sell side repeats the buy-side steps with the same fallbacks, so an empty layout
        // gives identical buy and sell settings even though each side is stored under its own
        // keys.
        incrementType = incrementTypeString == null ? IncrementType.PRICE_FIXED : IncrementType.valueOf(incrementTypeString);
        ret.setSellFirstPriceIncrementType(incrementType);
        ret.setSellFirstPriceIncrementValue(layoutData.getDouble(basketType, positionLID + SpinnerKeysViewOptions.SELL_FIRST_PRICE_INCREMENT_LID + SpinnerKeysViewOptions.VALUE_LID, SpinnerKeysDefaults.PRICE_INCREMENT_ONE_CENT));
        incrementTypeString = layoutData.getString(basketType, positionLID + SpinnerKeysViewOptions.SELL_SECOND_PRICE_INCREMENT_LID + SpinnerKeysViewOptions.TYPE_LID);
        incrementType = incrementTypeString == null ? IncrementType.PRICE_FIXED : IncrementType.valueOf(incrementTypeString);
        ret.setSellSecondPriceIncrementType(incrementType);
        ret.setSellSecondPriceIncrementValue(layoutData.getDouble(basketType, positionLID + SpinnerKeysViewOptions.SELL_SECOND_PRICE_INCREMENT_LID + SpinnerKeysViewOptions.VALUE_LID, SpinnerKeysDefaults.PRICE_INCREMENT_THREE_CENTS));
        incrementTypeString = layoutData.getString(basketType, positionLID + SpinnerKeysViewOptions.SELL_THIRD_PRICE_INCREMENT_LID + SpinnerKeysViewOptions.TYPE_LID);
        incrementType = incrementTypeString == null ? IncrementType.PRICE_FIXED : IncrementType.valueOf(incrementTypeString);
        ret.setSellThirdPriceIncrementType(incrementType);
        ret.setSellThirdPriceIncrementValue(layoutData.getDouble(basketType, positionLID + SpinnerKeysViewOptions.SELL_THIRD_PRICE_INCREMENT_LID + SpinnerKeysViewOptions.VALUE_LID, SpinnerKeysDefaults.PRICE_INCREMENT_FIVE_CENTS));
        incrementTypeString = layoutData.getString(basketType, positionLID + SpinnerKeysViewOptions.SELL_SIZE_INCREMENT_LID + SpinnerKeysViewOptions.TYPE_LID);
        // As on the buy side, a missing sell size type defaults to SIZE_FIXED.
        incrementType = incrementTypeString == null ? IncrementType.SIZE_FIXED : IncrementType.valueOf(incrementTypeString);
        ret.setSellSizeIncrementType(incrementType);
        // This is the last of the 17 reads; a key written by saveToLayout but not read here would
        // be silently ignored.
        ret.setSellSizeIncrementValue(layoutData.getInt(basketType, positionLID + SpinnerKeysViewOptions.SELL_SIZE_INCREMENT_LID + SpinnerKeysViewOptions.VALUE_LID, SpinnerKeysDefaults.SIZE_INCREMENT_1000));

        return ret;
    }

    /**
     * The accessors below only read or assign fields, with no validation and no change events.
     */
    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The value getters return boxed Double and Integer and pass on whatever the setters stored,
     * including null.
     */
    public Double getBuyFirstPriceIncrementValue() {
        return buyFirstPriceIncrementValue;
    }

    public Double getBuySecondPriceIncrementValue() {
        return buySecondPriceIncrementValue;
    }

    public Double getBuyThirdPriceIncrementValue() {
        return buyThirdPriceIncrementValue;
    }

    public Integer getBuySizeIncrementValue() {
        return buySizeIncrementValue;
    }

    /**
     * The type getters feed saveToLayout, which calls toString on each result.
     */
    public IncrementType getBuyFirstPriceIncrementType() {
        return buyFirstPriceIncrementType;
    }

    public IncrementType getBuySecondPriceIncrementType() {
        return buySecondPriceIncrementType;
    }

    public IncrementType getBuyThirdPriceIncrementType() {
        return buyThirdPriceIncrementType;
    }

    public IncrementType getBuySizeIncrementType() {
        return buySizeIncrementType;
    }

    /**
     * The sell getters mirror the buy getters one for one, in the same order of first, second,
     * third and size.
     */
    public Double getSellFirstPriceIncrementValue() {
        return sellFirstPriceIncrementValue;
    }

    public Double getSellSecondPriceIncrementValue() {
        return sellSecondPriceIncrementValue;
    }

    public Double getSellThirdPriceIncrementValue() {
        return sellThirdPriceIncrementValue;
    }

    public Integer getSellSizeIncrementValue() {
        return sellSizeIncrementValue;
    }

    public IncrementType getSellFirstPriceIncrementType() {
        return sellFirstPriceIncrementType;
    }

    public IncrementType getSellSecondPriceIncrementType() {
        return sellSecondPriceIncrementType;
    }

    public IncrementType getSellThirdPriceIncrementType() {
        return sellThirdPriceIncrementType;
    }

    public IncrementType getSellSizeIncrementType() {
        return sellSizeIncrementType;
    }

    /**
     * The setters accept any value, including null. A null type later makes saveToLayout fail when
     * it calls toString.
     */
    public void setBuyFirstPriceIncrementValue(Double buyFirstPriceIncrementValue) {
        this.buyFirstPriceIncrementValue = buyFirstPriceIncrementValue;
    }

    public void setBuySecondPriceIncrementValue(Double buySecondPriceIncrementValue) {
        this.buySecondPriceIncrementValue = buySecondPriceIncrementValue;
    }

    /**
     * Size increments are held as Integer, unlike price increments, which are held as Double.
     */
    public void setBuySizeIncrementValue(Integer buySizeIncrementValue) {
        this.buySizeIncrementValue = buySizeIncrementValue;
    }

    public void setBuySizeIncrementType(IncrementType buySizeIncrementType) {
        this.buySizeIncrementType = buySizeIncrementType;
    }

    public void setBuyThirdPriceIncrementValue(Double buyThirdPriceIncrementValue) {
        this.buyThirdPriceIncrementValue = buyThirdPriceIncrementValue;
    }

    public void setBuyFirstPriceIncrementType(IncrementType buyFirstPriceIncrementType) {
        this.buyFirstPriceIncrementType = buyFirstPriceIncrementType;
    }

    public void setBuySecondPriceIncrementType(IncrementType buySecondPriceIncrementType) {
        this.buySecondPriceIncrementType = buySecondPriceIncrementType;
    }

    public void setBuyThirdPriceIncrementType(IncrementType buyThirdPriceIncrementType) {
        this.buyThirdPriceIncrementType = buyThirdPriceIncrementType;
    }

    /**
     * The sell setters mirror the buy setters and change only the sell fields, so the two sides
     * can be configured independently.
     */
    public void setSellFirstPriceIncrementValue(Double sellFirstPriceIncrementValue) {
        this.sellFirstPriceIncrementValue = sellFirstPriceIncrementValue;
    }

    public void setSellSecondPriceIncrementValue(Double sellSecondPriceIncrementValue) {
        this.sellSecondPriceIncrementValue = sellSecondPriceIncrementValue;
    }

    public void setSellSizeIncrementValue(Integer sellSizeIncrementValue) {
        this.sellSizeIncrementValue = sellSizeIncrementValue;
    }

    public void setSellSizeIncrementType(IncrementType sellSizeIncrementType) {
        this.sellSizeIncrementType = sellSizeIncrementType;
    }

    public void setSellThirdPriceIncrementValue(Double sellThirdPriceIncrementValue) {
        this.sellThirdPriceIncrementValue = sellThirdPriceIncrementValue;
    }

    public void setSellFirstPriceIncrementType(IncrementType sellFirstPriceIncrementType) {
        this.sellFirstPriceIncrementType = sellFirstPriceIncrementType;
    }

    public void setSellSecondPriceIncrementType(IncrementType sellSecondPriceIncrementType) {
        this.sellSecondPriceIncrementType = sellSecondPriceIncrementType;
    }

    /**
     * Like every setter here, this only replaces the field; nothing is notified, so a view must
     * read the options again to pick up the change.
     */
    public void setSellThirdPriceIncrementType(IncrementType sellThirdPriceIncrementType) {
        this.sellThirdPriceIncrementType = sellThirdPriceIncrementType;
    }

}
