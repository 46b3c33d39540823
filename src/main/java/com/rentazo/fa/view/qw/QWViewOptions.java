/*
 * Holds four flags for which sides of the view show action buttons, plus two fonts, and stores
 * them in SettingsData. Each key is a caller-given name prefix joined to a fixed suffix. The flags
 * start false and both fonts start as ActionButtonPanel's default font. loadLayout and saveLayout
 * use the same keys, so saving and then loading under one name restores the same values.
 */
package com.rentazo.fa.view.qw;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.view.action.ActionButtonPanel;

import java.awt.Font;

public class QWViewOptions {

    /**
     * The suffixes are appended straight to the layout name with no separator. A name of "Q1"
     * gives the key "Q1ShowActionLeft".
     */
    protected static final String SHOW_LEFT_ACTION_LID = "ShowActionLeft";
    protected static final String SHOW_RIGHT_ACTION_LID = "ShowActionRight";
    protected static final String SHOW_TOP_ACTION_LID = "ShowActionTop";
    protected static final String SHOW_BOTTOM_ACTION_LID = "ShowActionBottom";
    protected static final String ACTION_FONT_LID = "MMActionFont";
    protected static final String ACTION_FONT_LIST_LID = "MMActionFontList";
    protected boolean showActionTop;
    protected boolean showActionBottom;
    protected boolean showActionRight;
    protected boolean showActionLeft;
    /**
     * Each font field is filled by its own call, so the two defaults are set independently.
     */
    protected Font actionButtonFont = ActionButtonPanel.getDefaultFont();
    protected Font actionButtonListFont = ActionButtonPanel.getDefaultFont();

    public Font getActionButtonFont() {
        return actionButtonFont;
    }

    public Font getActionButtonListFont() {
        return actionButtonListFont;
    }

    public boolean isShowActionBottom() {
        return showActionBottom;
    }

    public boolean isShowActionLeft() {
        return showActionLeft;
    }

    public boolean isShowActionRight() {
        return showActionRight;
    }

    public boolean isShowActionTop() {
        return showActionTop;
    }

    /**
     * Each read passes the current value as the default. Keys missing from the layout therefore
     * leave the matching field as it was, not reset. The layout must be non-null.
     */
    public void loadLayout(String name, SettingsData layout) {
        showActionLeft = layout.getBoolean(name + SHOW_LEFT_ACTION_LID, isShowActionLeft());
        showActionRight = layout.getBoolean(name + SHOW_RIGHT_ACTION_LID, isShowActionRight());
        showActionTop = layout.getBoolean(name + SHOW_TOP_ACTION_LID, isShowActionTop());
        showActionBottom = layout.getBoolean(name + SHOW_BOTTOM_ACTION_LID, isShowActionBottom());
        // The fonts go through their setters, unlike the flags, which are assigned directly. An
        // overriding setter therefore sees the loaded fonts.
        setActionButtonFont(layout.getFont(name + ACTION_FONT_LID, getActionButtonFont()));
        setActionButtonListFont(layout.getFont(name + ACTION_FONT_LIST_LID, getActionButtonListFont()));
    }

    /**
     * Writes all six keys every time, including values that are still at their defaults.
     */
    public void saveLayout(String name, SettingsData layout) {

        layout.putBoolean(name + SHOW_LEFT_ACTION_LID, isShowActionLeft());
        layout.putBoolean(name + SHOW_RIGHT_ACTION_LID, isShowActionRight());
        layout.putBoolean(name + SHOW_TOP_ACTION_LID, isShowActionTop());
        layout.putBoolean(name + SHOW_BOTTOM_ACTION_LID, isShowActionBottom());
        layout.putFont(name + ACTION_FONT_LID, getActionButtonFont());
        layout.putFont(name + ACTION_FONT_LIST_LID, getActionButtonListFont());
    }

    public void setActionButtonFont(Font actionButtonFont) {
        this.actionButtonFont = actionButtonFont;
    }

    public void setActionButtonListFont(Font actionButtonListFont) {
        this.actionButtonListFont = actionButtonListFont;
    }

    public void setShowActionBottom(boolean showActionBottom) {
        this.showActionBottom = showActionBottom;
    }

    public void setShowActionLeft(boolean showActionLeft) {
        this.showActionLeft = showActionLeft;
    }

    public void setShowActionRight(boolean showActionRight) {
        this.showActionRight = showActionRight;
    }

    public void setShowActionTop(boolean showActionTop) {
        this.showActionTop = showActionTop;
    }
}
