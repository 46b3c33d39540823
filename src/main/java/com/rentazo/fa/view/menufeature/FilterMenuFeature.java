/*
 * Puts the Filter window on the launch bar. initFeature files it under the analytics type with ID
 * 4 and then calls init. buildFrame returns a new FilterParentFrame on every call and catches
 * nothing, so an exception from the constructor reaches the caller rather than becoming a null
 * result.
 */
package com.rentazo.fa.view.menufeature;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.filter.FilterParentFrame;
import com.rentazo.fa.view.launchbar.MenuFeature;

public class FilterMenuFeature extends MenuFeature
{
    public static final String LAYOUT_ID = "FilterF";
    public static final String IMAGE_PREFIX = "filter";
    public static final String LONG_NAME = "Filter";

    public void initFeature()
    {
        this.setType(FeatureType.ANALYTICS);
        this.setID(4);
        init();
    }

    public MainFrame buildFrame()
    {

        return new FilterParentFrame();
    }

    public String getLongName()
    {
        return LONG_NAME;
    }

    public String getShortName()
    {
        return (LONG_NAME);
    }

    public String getTooltip()
    {
        // The tooltip reuses LONG_NAME, so the long name, short name and tooltip all show the same
        // text.
        return (LONG_NAME);
    }

    public String getLayoutID()
    {
        return (LAYOUT_ID);
    }

    public String getImagePrefix()
    {
        return (IMAGE_PREFIX);
    }

    @Override
    public String getCompleteDescription() {
        return "Scan stocks by pre-set technical criteria or custom trend signals";
    }

    @Override
    public String getTags() {
        return "SCAN, SCREENER, CRITERIA, TRENDS";
    }

}
