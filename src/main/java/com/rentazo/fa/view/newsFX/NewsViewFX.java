/*
 * Backs the news window as a Swing view that keeps the window's font, color scheme and headline
 * limit in layout settings, and leaves headline counting, CSS building and printing to its main
 * frame, which it casts to NewsMainFrameFX. loadLayout and initDefaults read the theme settings on
 * the calling thread. They then apply the font and color changes inside
 * SwingUtilities.invokeLater, and only after that ask the main frame to rebuild its
 * window-preference CSS. saveLayout writes the same three keys that loadLayout reads, under the
 * same name prefix.
 */
package com.rentazo.fa.view.newsFX;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.printing.NPrintable;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ComboViewable;
import com.rentazo.fa.view.LinkButton;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.SymbolSettable;
import com.rentazo.fa.view.TitleListener;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.Util;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * This class encapsulates a News FX window.
 */
public class NewsViewFX extends View
        implements SymbolSettable, ComboViewable, LinkedComponent, FocusListener, NPrintable, ActionListener {
    /**
     * The layout key suffixes below come from this bundle's strings, so changing those strings
     * changes the keys that saved layouts are read and written under.
     */
    private final static ResourceHandler theStringBundle = ResourceManager
            .getResourceHandler(IdeaLinkBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * Each suffix is appended to the layout name; loadLayout and saveLayout must use the same
     * constants for a saved value to read back.
     */
    private static final String MAX_NUM_HEADLINES = theStringBundle.getString("NEWS_Preferences_MaxNumHeadlines");
    private static final String NEWS_PREFS_FONT = theStringBundle.getString("NEWS_Preferences_NewsFont");
    private static final String NEWS_PREFS_COLOR_SCHEME = theStringBundle.getString("NEWS_Preferences_NewsColorScheme");

    private LinkButton linkButton;
    private MainFrame parentFrame;
    /**
     * This starting value is taken from a plain JLabel; the constructor replaces it with the theme
     * font before the view is used.
     */
    private Font defaultFont = new JLabel("Font").getFont();
    private Font currentFont = defaultFont;

    /**
     * The frame is kept in parentFrame, which print uses, and is also passed to setMainFrame,
     * which the other delegating methods use. Both paths cast it to NewsMainFrameFX.
     */
    public NewsViewFX(MainFrame parentFrame) {
        super();
        this.parentFrame = parentFrame;

        /* use the font from LAFSettings */
        defaultFont = LAFSettings.getThemeFont();
        currentFont = defaultFont;

        this.setMainFrame(parentFrame);
        this.setFont(currentFont);

        this.addFocusListener(this);
    }

    public void focusGained(FocusEvent e) {
    }

    public void focusLost(FocusEvent e) {
    }

    /**
     * toolBar is inherited from View; each call flips its current visibility.
     */
    public void toggleToolBar() {
        toolBar.setVisible(!toolBar.isVisible());
    }

    public boolean isToolBarVisible() {
        return toolBar.isVisible();
    }

    // for SymbolSettable
    public void changeSymbol(String inSymbol, CycleEventManager.CycleWindowEvent event) {
    }

    // implementation of abstract method from ComboViewable
    public String getLayoutID() {
        return getMainFrame().getLayoutID();
    }

    // implementation of abstract method from LinkedComponent
    public int getLinked() {
        // Without a link button the view reports 0 as its linked value.
        int linkedValue = 0;
        if (getLinkButton() != null) {
            linkedValue = getLinkButton().getLinkedValue();
        }
        return linkedValue;
    }

    // implementation of abstract method from LinkedComponent
    public void setLinked(int linked) {
    }

    protected LinkButton getLinkButton() {
        return linkButton;
    }

    protected void cycleWindows(String symbol) {
        // Cycling to another symbol happens only when a link button exists and is linked.
        if (getLinkButton() != null && getLinkButton().isLinked()) {
            com.rentazo.fa.event.CycleEventManager.cycle(this, symbol);
        }
    }

    // abstract method from View
    public void loadLayout(String name, SettingsData layout) {
        // A missing key gives 1000 headlines, and the value is pushed straight to the main frame.
        setMaxNumberHeadlines(layout.getInt(name + MAX_NUM_HEADLINES, 1000));
        Font layoutFont = layout.getFont(name + NEWS_PREFS_FONT, currentFont);
        // The stored point size is rescaled through ScaleUtil.deriveSize, as the theme font is
        // below, so both fonts are scaled the same way before they are compared.
        layoutFont = layoutFont.deriveFont(ScaleUtil.deriveSize(layoutFont.getSize()));

        String layoutColorScheme = layout.get(name + NEWS_PREFS_COLOR_SCHEME);

        Font lafThemeFont = LAFSettings.getThemeFont();
        lafThemeFont = lafThemeFont.deriveFont(ScaleUtil.deriveSize(lafThemeFont.getSize()));
        boolean forceUseThemeFont = LAFSettings.isAlwaysUseThemeFont();

        String lafColorScheme = LAFSettings.getColorScheme().getDisplayTitle();
        boolean forceUseThemeColors = LAFSettings.isAlwaysUseThemeColors();

        // These copies give the lambda effectively final references to capture.
        Font finalLayoutFont = layoutFont;
        Font finalWorkingThemeFont = lafThemeFont;
        SwingUtilities.invokeLater(() -> {
            // The test compares object references. When the two differ, the always-use-theme-font
            // flag decides the result: with the flag set, the theme font is applied even if the
            // layout saved another font.
            if (finalLayoutFont != finalWorkingThemeFont) {
                setTableFont(forceUseThemeFont ? finalWorkingThemeFont : finalLayoutFont);
            }

            // The saved scheme is applied only when it differs from the theme's display title and
            // theme colors are not forced; otherwise the current scheme is left as is.
            if (!Util.equals(layoutColorScheme, lafColorScheme) && !forceUseThemeColors) {
                setCurrentColorScheme(layoutColorScheme);
            }

            ((NewsMainFrameFX) getMainFrame()).createCssForWindowPreferences();
        });

    }

    // abstract method from View
    public void initDefaults() {
        // Defaults are the scaled theme font and a null scheme name passed to the String overload
        // of setCurrentColorScheme, followed by a CSS rebuild, all on the event thread.
        SwingUtilities.invokeLater(() -> {
            Font lafThemeFont = LAFSettings.getThemeFont();
            lafThemeFont = lafThemeFont.deriveFont(ScaleUtil.deriveSize(lafThemeFont.getSize()));
            setTableFont(lafThemeFont);

            String lafColorScheme = null;
            setCurrentColorScheme(lafColorScheme);

            ((NewsMainFrameFX) getMainFrame()).createCssForWindowPreferences();
        });

    }

    // abstract method from View
    public void saveLayout(String name, SettingsData layout) {
        // The font saved is the component's getFont(), not the currentFont field that setTableFont
        // updates.
        layout.putInt(name + MAX_NUM_HEADLINES, getMaxNumberHeadlines());
        layout.putFont(name + NEWS_PREFS_FONT, this.getFont());
        layout.put(name + NEWS_PREFS_COLOR_SCHEME, this.getCurrentColorScheme().getTitle());
    }

    /**
     * Set the new current color scheme.
     */
    public void setCurrentColorScheme(ColorScheme newCS) {
        // The repaint after the superclass update makes the new colors visible at once.
        super.setCurrentColorScheme(newCS);

        repaint();
    }

    /**
     * Gets the current color scheme.
     */
    public ColorScheme getCurrentColorScheme() {
        return super.getCurrentColorScheme();
    }

    public void actionPerformed(ActionEvent e) {
    }


    /**
     * Prints the story pane of the parent frame.
     *
     * @param preview is the preview flag to be set when printing this panel
     **/
    public void print(boolean preview) {
        // Printing is done by the parent frame's story pane, not by this view.
        NewsStoryDisplayPanelFX newsStoryDisplayPanel = ((NewsMainFrameFX) parentFrame).getStoryPane();
        newsStoryDisplayPanel.print(preview);

    }


    public void setTitleListener(TitleListener titleListener) {

    }


    public String getTitle() {
        return null;
    }

    public int getMaxNumberHeadlines() {
        // The limit is read from the main frame's results search, while setMaxNumberHeadlines
        // writes it through the main frame.
        return ((NewsMainFrameFX) getMainFrame()).getResultsSearch().getMaxNumberHeadlines();

    }

    public void setMaxNumberHeadlines(int maxNumHeadlines) {
        ((NewsMainFrameFX) getMainFrame()).setMaxNumberHeadlines(maxNumHeadlines);
    }

    public void setTableFont(Font selectedFont) {
        // A null font is ignored, and the previous currentFont stays in place.
        if (selectedFont != null) {
            currentFont = selectedFont;

            changeFont(selectedFont);
        }
    }

}
