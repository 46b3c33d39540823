package com.rentazo.fa.view.menufeature;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.launchbar.MenuFeature;
import com.rentazo.fa.view.orderupdate.OrderUpdateFrame;

/**
 * OrderUpdate feature
 */
public class OrderUpdateMenuFeature extends MenuFeature {

    /**
     * constant
     */
    public static final String LAYOUT_ID = "OrderUpdateFrame2_LAYOUT_ID";

    /**
     * constant
     */
    public static final String IMAGE_PREFIX = "order_update";

    private static final String MENU_NAME = "OrderUpdate";

    public static final String LONG_NAME = "Order Update";

    /**
     * The embedded newline puts "Order" and "Update" on separate lines wherever line breaks in
     * tooltips are honoured.
     */
    private static final String TOOLTIP = "Order\nUpdate";

    /**
     * initialize this feature
     */
    public void initFeature() {
        // Type and ID are assigned before init() runs, so init() sees these values rather than the
        // defaults.
        setType(FeatureType.OE);
        setID(129);
        init();
    }

    /** every feature must be able to build it's frame that it uses */
    public MainFrame buildFrame() {
       // Construction is not wrapped in a try, so an exception from the constructor reaches the
       // caller rather than producing null.
       return new OrderUpdateFrame();
    }

    /** every feature has a short name */
    public String getShortName() {
        return MENU_NAME;
    }

    /** every feature has a complete name */
    public String getLongName() {
        return LONG_NAME;
    }

    /** every feature has a mouseover a button tooltip */
    public String getTooltip() {
        return TOOLTIP;
    }

    /** every feature must have a layoutID the widget uses */
    public String getLayoutID() {
        return LAYOUT_ID;
    }

    /** every feature must have a image prefix used for images for it's side bar or menu */
    public String getImagePrefix() {
        return IMAGE_PREFIX;
    }

    public String getCompleteDescription() {
        // The full description is just the long name, "Order Update".
        return LONG_NAME;
    }

    public String getTags() {
        return "ORDER, UPDATE";
    }
}
