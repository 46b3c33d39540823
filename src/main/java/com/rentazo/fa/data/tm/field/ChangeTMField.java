package com.rentazo.fa.data.tm.field;

import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;

/**
 * A button column that changes the price or the size of the orders of its row by a set amount:
 * up or down, by ticks, lots or a fixed amount. The user sets the amounts, which are kept in the
 * user's settings of change fields under the field's key.
 */
public class ChangeTMField extends TMField {

    private static final long serialVersionUID = 1L;

    /** The settings collection of the change fields. */
    public static final int SETTINGS_TYPE = 38;

    private static final String INC_TYPE_KEY = "IncType";
    private static final String UNIT_KEY = "Unit";
    private static final String PRICE_KEY = "Price";
    private static final String TICKS_KEY = "Ticks";
    private static final String SIZE_KEY = "Size";

    /** What the button changes. */
    public enum Type {
        Price,
        Size
    }

    /** Whether the button raises or lowers the value. */
    public enum IncType {
        Inc,
        Dec
    }

    /** The unit of the change: ticks of the price, lots of the size, or a fixed amount. */
    public enum Unit {
        Tick,
        Lot,
        Static
    }

    private final Type changeType;
    private final int changeIndex;
    private volatile IncType incType;
    private volatile Unit unitType;
    private volatile double price;
    private volatile int ticks;
    private volatile int size;
    private volatile String basicHeaderString = "";
    private volatile String fullHeaderString = "";

    protected ChangeTMField(ChangeTMFieldBuilder builder) {
        super(builder);
        this.changeType = builder.type;
        this.changeIndex = builder.changeIndex;
        // The first half of the buttons of each type raise the value, the rest lower it, each by
        // one more unit than the one before.
        int half = changeType == Type.Price ? 5 : 3;
        this.incType = changeIndex <= half ? IncType.Inc : IncType.Dec;
        int steps = changeIndex <= half ? changeIndex : changeIndex - half;
        this.unitType = changeType == Type.Price ? Unit.Tick : Unit.Lot;
        this.ticks = Math.max(1, steps);
        this.price = 0.01 * Math.max(1, steps);
        this.size = Math.max(1, steps);
    }

    public Type getChangeType() {
        return changeType;
    }

    /**
     * @return the number of this button among the buttons of its type, from 1
     */
    public int getChangeIndex() {
        return changeIndex;
    }

    public IncType getIncType() {
        return incType;
    }

    public void setIncType(IncType incType) {
        this.incType = incType;
    }

    public Unit getUnitType() {
        return unitType;
    }

    public void setUnitType(Unit unitType) {
        this.unitType = unitType;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getTicks() {
        return ticks;
    }

    public void setTicks(int ticks) {
        this.ticks = ticks;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * @return the amount of the change in its unit: the ticks of a price change by ticks, the price
     * of any other price change, the size of a size change
     */
    public Number getValue() {
        if (changeType == Type.Price) {
            return unitType == Unit.Tick ? (Number) ticks : (Number) price;
        }
        return size;
    }

    public String getBasicHeaderString() {
        return basicHeaderString;
    }

    public void setBasicHeaderString(String basicHeaderString) {
        this.basicHeaderString = basicHeaderString;
    }

    /**
     * @return the header of the column, with its markup
     */
    public String getFullHeader() {
        return fullHeaderString;
    }

    public void setFullHeaderString(String fullHeaderString) {
        this.fullHeaderString = fullHeaderString;
    }

    /**
     * Reads the amounts from the settings; a value missing from them is kept.
     */
    public void loadField(SettingsData settingsData) {
        incType = parse(IncType.class, settingsData.get(INC_TYPE_KEY, null), incType);
        unitType = parse(Unit.class, settingsData.get(UNIT_KEY, null), unitType);
        price = settingsData.getDouble(PRICE_KEY, price);
        ticks = settingsData.getInt(TICKS_KEY, ticks);
        size = settingsData.getInt(SIZE_KEY, size);
    }

    /**
     * Writes the amounts to the user's settings of change fields, named by the field's key.
     */
    public void saveField() {
        if (UserData.getMasterUser() == null) {
            return;
        }
        SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(SETTINGS_TYPE);
        SettingsData settingsData = settingsCollection == null ? null : settingsCollection.get(getStringID());
        if (settingsData == null) {
            settingsData = SettingsData.createSettings(SETTINGS_TYPE, getStringID(), true);
        }
        settingsData.put(INC_TYPE_KEY, incType.name());
        settingsData.put(UNIT_KEY, unitType.name());
        settingsData.putDouble(PRICE_KEY, price);
        settingsData.putInt(TICKS_KEY, ticks);
        settingsData.putInt(SIZE_KEY, size);
        UserData.getMasterUser().saveSetting(settingsData);
    }

    private static <E extends Enum<E>> E parse(Class<E> type, String name, E defaultValue) {
        if (name == null) {
            return defaultValue;
        }
        try {
            return Enum.valueOf(type, name);
        } catch (IllegalArgumentException e) {
            return defaultValue;
        }
    }

    public static class ChangeTMFieldBuilder extends AbstractField.Builder<ChangeTMFieldBuilder> {

        private final int changeIndex;
        private Type type = Type.Price;

        /**
         * @param id          the field's id
         * @param changeIndex the number of this button among the buttons of its type, from 1
         */
        public ChangeTMFieldBuilder(Integer id, int changeIndex) {
            super(id);
            this.changeIndex = changeIndex;
        }

        public ChangeTMFieldBuilder type(Type type) {
            this.type = type;
            return this;
        }

        @Override
        protected ChangeTMFieldBuilder self() {
            return this;
        }

        @Override
        public ChangeTMField build() {
            return new ChangeTMField(this);
        }
    }
}
