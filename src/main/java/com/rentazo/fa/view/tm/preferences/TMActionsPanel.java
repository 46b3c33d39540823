/*
 * Loads and saves the action button settings for one trade manager view, using ActionsOptionsPane
 * for the editor itself. createActionsPanel reads four show flags and two fonts from TMProperties
 * under keys prefixed by the view type. getDefaults writes the current state back under the same
 * keys.
 */
package com.rentazo.fa.view.tm.preferences;

import com.rentazo.fa.data.tm.TMProperties;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.view.ActionsOptionsPane;
import com.rentazo.fa.view.action.ActionButtonListPanel;
import com.rentazo.util.ScaleUtil;

import java.awt.Font;

/**
 * use the ActionsOptionsPane to create the actions panel for a settings container
 */
public class TMActionsPanel extends ActionsOptionsPane {
    /**
     * Its string form prefixes every property key this class reads or writes.
     */
    private final TMView viewType;

    /**
     * get an actions panel based on the provided defaults
     */
    public static TMActionsPanel createActionsPanel(final TMView viewType, final TMProperties defaults) {
        // Keys are plain concatenation with no separator, so a view whose toString gives "X" reads
        // "Xdash2.view.action.show.left"; a missing flag defaults to false.
        final boolean showLeft = TMSettingsPanel.getDefaultBoolean(defaults, viewType + "dash2.view.action.show.left", false);
        final boolean showRight = TMSettingsPanel.getDefaultBoolean(defaults, viewType + "dash2.view.action.show.right", false);
        final boolean showTop = TMSettingsPanel.getDefaultBoolean(defaults, viewType + "dash2.view.action.show.top", false);
        final boolean showBottom = TMSettingsPanel.getDefaultBoolean(defaults, viewType + "dash2.view.action.show.bottom", false);

        // Each font is built by TMSettingsPanel.getDefaultFont from three keys for name, size and
        // style; the second font is the one used for the action list.
        final Font font = TMSettingsPanel.getDefaultFont(defaults, viewType + "dash2.view.action.font", viewType + "dash2.view.action.font.size", viewType + "dash2.view.action.font.style");
        final Font fontList = TMSettingsPanel.getDefaultFont(defaults, viewType + "dash2.view.action.font.list", viewType + "dash2.view.action.font.list.size", viewType + "dash2.view.action.font.list.style");

        return new TMActionsPanel(viewType, showLeft, showRight, showTop, showBottom, font, fontList);

    }

    public TMActionsPanel(final TMView viewType, final boolean doShowLeft, final boolean doShowRight, final boolean doShowTop, final boolean doShowBottom, final Font currentFont, final Font currentListFont) {

        // Every view passes the same basic swappable types and the same four zeros; only the flags
        // and fonts vary.
        super(doShowLeft, doShowRight, doShowTop, doShowBottom, currentFont, currentListFont, ActionButtonListPanel.SWAPPABLE_TYPES_BASIC, 0, 0, 0, 0);
        this.viewType = viewType;
    }

    /**
     * Writes into the given properties rather than returning anything, using exactly the keys that
     * createActionsPanel reads.
     */
    public void getDefaults(final TMProperties defaults) {
        defaults.setProperty(viewType + "dash2.view.action.show.left", Boolean.toString(showLeft()));
        defaults.setProperty(viewType + "dash2.view.action.show.right", Boolean.toString(showRight()));
        defaults.setProperty(viewType + "dash2.view.action.show.top", Boolean.toString(showTop()));
        defaults.setProperty(viewType + "dash2.view.action.show.bottom", Boolean.toString(showBottom()));

        Font font = getActionFont();
        defaults.setProperty(viewType + "dash2.view.action.font", font.getName());
        // The size is stored through ScaleUtil.revertSize instead of as the raw Font size, and the
        // style as the int from Font.getStyle, for example 1 for bold.
        defaults.setProperty(viewType + "dash2.view.action.font.size", Integer.toString(ScaleUtil.revertSize(font.getSize())));
        defaults.setProperty(viewType + "dash2.view.action.font.style", Integer.toString(font.getStyle()));

        Font listFont = getActionListFont();
        defaults.setProperty(viewType + "dash2.view.action.font.list", listFont.getName());
        defaults.setProperty(viewType + "dash2.view.action.font.list.size", Integer.toString(ScaleUtil.revertSize(listFont.getSize())));
        defaults.setProperty(viewType + "dash2.view.action.font.list.style", Integer.toString(listFont.getStyle()));

    }

    public TMView getViewType() {
        return viewType;
    }

}
