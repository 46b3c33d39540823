package com.rentazo.fa.resources.lang;

import java.util.ListResourceBundle;

/**
 * Resource Bundle to contain the language-sensitive names of the chart studies (the titles
 * StudyBundle gives them)
 * Default locale = en_US
 */
public class StudyLangBundle extends ListResourceBundle {

    @Override
    public Object[][] getContents() {
        return contents;
    }

    private Object[][] contents = {
            {"SB_BarMenu_TITLE", "Bar Chart"},
            {"SB_CandleStickChart_TITLE", "Candlestick"},
            {"SB_VolumeChart_TITLE", "Volume"}
    };
}
