package com.rentazo.fa.data.algoGenetics;

import java.util.HashMap;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;

/**
 * Reads the saved flex (bespoke) algorithms of the master user. Each is a setting of settings
 * collection 19 named after the algorithm, holding "base.algo", "num.params" and for each
 * parameter i "p<i>.name", "p<i>.display", "p<i>.data.type" and "p<i>.default".
 */
public final class FlexData {

    /** the settings collection type of flex algorithms */
    public static final int FLEX_SETTINGS_TYPE = 19;

    private FlexData() {
    }

    /**
     * Fills the map with the saved parameters of the algorithm, by parameter name. A missing
     * display flag counts as shown and a missing data type as text; check box values are read as
     * Boolean, the others as text.
     *
     * @return the base algorithm the flex algorithm is built on, or "" when it is not saved
     */
    public static String setFlexData(String algoName, HashMap<String, FlexPropertyData> flexData) {
        String baseAlgoName = "";
        DataSource userData = UserData.getMasterUser();
        if (userData == null || algoName == null) {
            return baseAlgoName;
        }
        SettingsCollection settingsCollection = userData.getSettingsCollection(FLEX_SETTINGS_TYPE);
        if (settingsCollection == null) {
            return baseAlgoName;
        }
        SettingsData settingsData = settingsCollection.get(algoName);
        if (settingsData == null) {
            return baseAlgoName;
        }
        String base = settingsData.get(AGModel.BASE_ALGO);
        if (base != null) {
            baseAlgoName = base;
        }
        int count = settingsData.getInt(AGModel.NUM_PARAMS, 0);
        for (int i = 0; i < count; i++) {
            String prefix = AGModel.PARAM + i + AGModel.DOT;
            String paramName = settingsData.get(prefix + AGModel.NAME);
            if (paramName == null) {
                continue;
            }
            FlexPropertyData property = new FlexPropertyData();
            property.setParamName(paramName);
            property.setDisplay(settingsData.getBoolean(prefix + AGModel.DISPLAY, true));
            int dataType = settingsData.getInt(prefix + AGModel.DATA_TYPE, FlexPropertyData.STRING_TYPE);
            property.setDataType(dataType);
            if (dataType == FlexPropertyData.BOOLEAN_TYPE) {
                property.setData(settingsData.getBoolean(prefix + AGModel.DEFAULT, false));
            } else {
                property.setData(settingsData.get(prefix + AGModel.DEFAULT));
            }
            if (flexData != null) {
                flexData.put(paramName, property);
            }
        }
        return baseAlgoName;
    }
}
