/*
 * Carries the settings handed to the spread builder: the owning frame, view and dialog, the
 * preferences, a spread to load initially, and two flags. It has only plain getters and setters,
 * and nothing is checked or copied.
 */
package com.rentazo.fa.view.oe.userspread.data;

import com.rentazo.fa.view.oe.userspread.UserSpreadFrame;
import com.rentazo.fa.view.oe.userspread.UserSpreadPrefs;
import com.rentazo.fa.view.oe.userspread.UserSpreadView;
import com.rentazo.fa.view.oe.userspread.builder.UserSpreadBuilderDialog;

/**
 * Only the default constructor exists, so callers fill an instance through the setters. An object
 * field that is never set reads as null, and a flag that is never set reads as false.
 */
public class UDSBuilderParams {
    private UserSpreadFrame parentFrame;
    private UserSpreadView parentView;
    private UserSpreadBuilderDialog parentDialog;
    private UserSpreadPrefs prefs;
    private UserSpread initialSpreadToLoad;

    /**
     * Both flags start false, so a caller that sets neither gets linking off and target mode off.
     */
    private boolean defaultLinkingOn = false;
    private boolean isTargetMode = false;

    public UserSpreadFrame getParentFrame() {
        return parentFrame;
    }

    public void setParentFrame(UserSpreadFrame parentFrame) {
        this.parentFrame = parentFrame;
    }

    public UserSpreadView getParentView() {
        return parentView;
    }

    public void setParentView(UserSpreadView parentView) {
        this.parentView = parentView;
    }

    public UserSpreadBuilderDialog getParentDialog() {
        return parentDialog;
    }

    public void setParentDialog(UserSpreadBuilderDialog parentDialog) {
        this.parentDialog = parentDialog;
    }

    public UserSpreadPrefs getPrefs() {
        return prefs;
    }

    public void setPrefs(UserSpreadPrefs prefs) {
        this.prefs = prefs;
    }

    public UserSpread getInitialSpreadToLoad() {
        return initialSpreadToLoad;
    }

    /**
     * Keeps the caller's own spread object rather than a copy, so later changes the caller makes
     * to it show through the getter.
     */
    public void setInitialSpreadToLoad(UserSpread initialSpreadToLoad) {
        this.initialSpreadToLoad = initialSpreadToLoad;
    }

    public boolean isDefaultLinkingOn() {
        return defaultLinkingOn;
    }

    public void setDefaultLinkingOn(boolean defaultLinkingOn) {
        this.defaultLinkingOn = defaultLinkingOn;
    }

    public boolean isTargetMode() {
        return isTargetMode;
    }

    public void setTargetMode(boolean isTargetMode) {
        this.isTargetMode = isTargetMode;
    }
}
