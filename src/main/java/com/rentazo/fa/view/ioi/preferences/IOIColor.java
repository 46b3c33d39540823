/*
 * Pairs a ColorType with a current Color and stores it under a key made of the layout name
 * followed by the type's layoutId. For example, layout "Main" with FG_ORDER uses the key
 * "MainOrderFGColor". Values are saved as the signed decimal from getRGB and read back with
 * Color.decode. Opaque red saves as "-65536" and decodes to FF0000, so any alpha is dropped on
 * load.
 */
package com.rentazo.fa.view.ioi.preferences;

import com.rentazo.fa.data.SettingsData;

import java.awt.Color;

/**
 * Defines colors used in the IOI UI. Along with the getters and setters, also knows how to save and load itself to
 * the user's layout.
 */
public class IOIColor {

    public static final String ORDER_FG_LID = "OrderFGColor";
    public static final String CUSTOM_FG_LID = "CustomFGColor";
    public static final String CUSTOM_BG_LID = "CustomBGColor";
    public static final String SIDE_FG_LID = "SideFGColor";

    private final ColorType colorType;
    private Color color;

    public IOIColor(ColorType colorType, Color color) {
        this.colorType = colorType;
        this.color = color;
    }

    public void setColor(Color color) {
        this.color = color;
    }
    
    public Color getColor() {
        return color;
    }

    public ColorType getColorType() {
        return colorType;
    }

    public void loadLayout(String layoutName, SettingsData layout) {
        setColor(colorType.loadLayoutColor(layoutName, layout));
    }

    public void saveLayout(String layoutName, SettingsData layout) {
        colorType.saveLayoutColor(layoutName, layout, getColor());
    }

    public enum ColorType {

        FG_ORDER(ORDER_FG_LID),
        FG_CUSTOM(CUSTOM_FG_LID),
        BG_CUSTOM(CUSTOM_BG_LID),
        SIDE_CUSTOM(SIDE_FG_LID);

        /**
         * Suffix appended to the layout name to form the settings key.
         */
        String layoutId;

        private ColorType(String layoutId) {
            this.layoutId = layoutId;
        }

        public Color loadLayoutColor(String layoutName, SettingsData layout) {
            // A missing key loads as black rather than null.
            Color color = Color.black;
            String colorString = layout.get(layoutName + layoutId);
            if (colorString != null) {
                color = Color.decode(colorString);
            }
            return color;
        }

        public void saveLayoutColor(String layoutName, SettingsData layout, Color color) {
            layout.put(layoutName + layoutId, Integer.toString(color.getRGB()));
        }

        public String getLayoutId() {
            return layoutId;
        }
    }
}
