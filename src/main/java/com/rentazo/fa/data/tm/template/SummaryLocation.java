package com.rentazo.fa.data.tm.template;

import com.google.common.base.Strings;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.layout.TMLayout;

import java.util.Arrays;

import javax.swing.JSplitPane;

/**
 * Where a split view shows its summary table beside the details table, or DISABLED for no
 * summary. Each id is the string stored in templates for that location.
 */
public enum SummaryLocation {
    DISABLED("summary_location_disabled"),
    TOP("summary_location_top"),
    BOTTOM("summary_location_bottom"),
    LEFT("summary_location_left"),
    RIGHT("summary_location_right");

    static final String SUMMARY_LOCATION_LID = "summary_location_lid";

    private final String id;

    SummaryLocation(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * @return the location of the id, DISABLED for any other text
     */
    public static SummaryLocation summaryLocationFrom(String id) {
        return Arrays.stream(values()).filter(l -> l.id.equals(id)).findFirst().orElse(DISABLED);
    }

    /**
     * @return the split pane orientation that puts the summary at the location
     */
    public static int getSplitPaneDirection(SummaryLocation summaryLocation) {
        switch (summaryLocation) {
            case LEFT:
            case RIGHT:
                return JSplitPane.HORIZONTAL_SPLIT;
            default:
                return JSplitPane.VERTICAL_SPLIT;
        }
    }

    public static boolean isSummaryLocationFound(BasketType basketType, String templateName, TemplateLayout templateLayout) {
        return !Strings.isNullOrEmpty(templateLayout.getString(basketType, key(templateName)));
    }

    public static SummaryLocation readSummaryLocation(BasketType basketType, String templateName, TemplateLayout templateLayout) {
        return summaryLocationFrom(templateLayout.getString(basketType, key(templateName)));
    }

    public static TemplateBuilder writeSummaryLocation(TemplateBuilder templateBuilder, SummaryLocation summaryLocation) {
        templateBuilder.putString(key(templateBuilder.getNameId()), summaryLocation.getId());
        return templateBuilder;
    }

    private static String key(String templateName) {
        return TMLayout.LID_JOINER.join(templateName, SUMMARY_LOCATION_LID);
    }
}
