/*
 * Builds the Swing panel for one color tab of the trade manager preferences, seeded from the
 * parent ColorTMPanel's view colors and conditional color lists. Four color chooser buttons hold
 * the basic colors, a TMConditionalColorPanel holds the row and cell rules, and a DPLColor holds
 * the P&L colors, which are shown only for the position details view. The buttons and child panels
 * keep the edited state until applySelectedColors builds a TMViewColors from them and writes it
 * and both conditional lists back to the parent. Reload and clone methods overwrite the button
 * colors in place, and instances sort and print by the tab name.
 */
package com.rentazo.fa.view.tm.preferences;

import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.common.ui.NColorChooserButton;
import com.rentazo.fa.view.tm.preferences.DViewColor.ColorKey;
import com.rentazo.fa.view.tm.table.TMTableUtil;
import com.rentazo.resources.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Color selection view for a single color tab, holding the basic colors, the
 * conditional colors and, for position details, the P&L colors.
 */
public class SelectColorsView implements Comparable<SelectColorsView> {
    /**
     * Labels are looked up once, when the class loads, and shared by every instance.
     */
    private static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);
    private static final String BACKGROUND = STRINGS.getResourceString("BG_Color_Label");
    private static final String ALT_BACKGROUND = STRINGS.getResourceString("Alt_Color_Label");
    private static final String ORDER_BACKGROUND = STRINGS.getResourceString("Order_Color_Label");
    private static final String FOREGROUND = STRINGS.getResourceString("FG_Color_Label");
    private static final String OE_FOREGROUND = STRINGS.getResourceString("OE_Color_Label");

    /**
     * Each button holds the color currently picked for one ColorKey; getColor reads from these, so
     * they are the edited state until applied.
     */
    private final NColorChooserButton bgColor;                   //Background Color
    private final NColorChooserButton altColor;                  //Alternate Color
    private final NColorChooserButton fgColor;                   //Foreground Color
    private final NColorChooserButton oeColor;                   //OE Color

    private final TMConditionalColorPanel conditionalColorPanel;   //Conditional Colors
    /**
     * Source of the initial colors and the target that applySelectedColors writes to.
     */
    private final ColorTMPanel colorPanel;                         // Parent panel.

    /**
     * Created for every view, even when its component is never added, so getColor can always
     * answer the four P&L keys.
     */
    private final DPLColor plColor = new DPLColor();
    /**
     * Outer container returned by getComponent; its name is the tab name behind getName, compareTo
     * and toString.
     */
    private final JPanel fPanel = new JPanel(new BorderLayout());

    public SelectColorsView(final ColorTMPanel colorPanel) {
        this.colorPanel = colorPanel;
        final String panelName = colorPanel.getColorTabName();
        final TMViewColors viewColors = colorPanel.getViewColors();

        // The name set here drives getName, so the sorting and display text of views depend on it.
        fPanel.setName(panelName);

        // Get Basic Colors defined for this grid.
        bgColor = new NColorChooserButton(viewColors.getColor(ColorKey.BG_KEY));
        bgColor.setContentAreaFilled(false);
        // For the overview view three buttons get different labels: the background button shows
        // the alternate background label, the alternate button the foreground label and the
        // foreground button the background label; other views show background, order background
        // and foreground.
        final JLabel bgLabel = new JLabel(colorPanel.getViewType().equals(TMView.OVERVIEW) ? ALT_BACKGROUND : BACKGROUND);

        altColor = new NColorChooserButton(viewColors.getColor(ColorKey.ALT_KEY));
        altColor.setContentAreaFilled(false);
        final JLabel altLabel = new JLabel(colorPanel.getViewType().equals(TMView.OVERVIEW) ? FOREGROUND : ORDER_BACKGROUND);

        fgColor = new NColorChooserButton(viewColors.getColor(ColorKey.FG_KEY));
        fgColor.setContentAreaFilled(false);
        final JLabel fgLabel = new JLabel(colorPanel.getViewType().equals(TMView.OVERVIEW) ? BACKGROUND : FOREGROUND);

        oeColor = new NColorChooserButton(viewColors.getColor(ColorKey.OE_KEY));
        oeColor.setContentAreaFilled(false);
        final JLabel oeLabel = new JLabel(OE_FOREGROUND);

        // Two-row MigLayout grid: each "split 2" puts a button and its label in one cell, and
        // "pushx, growx, wrap" on the second label gives that cell the spare width and ends the
        // row, so background and foreground sit on the first row and alternate and OE on the
        // second.
        final JPanel panel = new JPanel();
        panel.setLayout(new MigLayout());
        panel.add(bgColor, "split 2");
        panel.add(bgLabel);
        panel.add(fgColor, "split 2");
        panel.add(fgLabel, "pushx, growx, wrap");
        panel.add(altColor, "split2");
        panel.add(altLabel);
        panel.add(oeColor, "split 2");
        panel.add(oeLabel, "pushx, growx, wrap");

        final ArrayList<ConditionalColor> cellConditionalColors = (ArrayList) colorPanel.getCellConditionalColors();
        final ArrayList<ConditionalColor> rowConditionalColors = (ArrayList) colorPanel.getRowConditionalColors();

        // The conditional panel gets the basket type of the view and the tab name, then the row
        // list before the cell list.
        conditionalColorPanel = new TMConditionalColorPanel(colorPanel.getViewType().getBasketType(),
                panelName,
                rowConditionalColors,
                cellConditionalColors);
        panel.add(conditionalColorPanel, "growx, spanx, pushx, wrap");

        // This is Position Details
        if (colorPanel.getViewType().getDisplayName().equals(TMView.POSITION_DETAILS.getDisplayName())) {
            plColor.setColors(viewColors);
            panel.add(plColor.getComponent(), "growx, spanx, pushx, wrap");
        }

        // Add the Panel
        fPanel.add(panel, "Center");
    }

    /**
     * Resets the four buttons and the P&L colors to the light defaults from TMTableUtil; the
     * conditional colors stay as they are, and nothing reaches the parent until
     * applySelectedColors runs.
     */
    public void reloadDefaultLightColors() {
        final TMViewColors colors = TMTableUtil.createDefaultLightColors();
        bgColor.setColor(colors.getColor(ColorKey.BG_KEY));
        // Repaint so the button is redrawn with its new color at once.
        bgColor.repaint();

        altColor.setColor(colors.getColor(ColorKey.ALT_KEY));
        altColor.repaint();

        fgColor.setColor(colors.getColor(ColorKey.FG_KEY));
        fgColor.repaint();

        oeColor.setColor(colors.getColor(ColorKey.OE_KEY));
        oeColor.repaint();

        plColor.reloadDefaultColors(colors);
    }

    /**
     * Same steps as reloadDefaultLightColors, using the dark defaults from TMTableUtil.
     */
    public void reloadDefaultDarkColors() {
        final TMViewColors colors = TMTableUtil.createDefaultDarkColors();
        bgColor.setColor(colors.getColor(ColorKey.BG_KEY));
        bgColor.repaint();

        altColor.setColor(colors.getColor(ColorKey.ALT_KEY));
        altColor.repaint();

        fgColor.setColor(colors.getColor(ColorKey.FG_KEY));
        fgColor.repaint();

        oeColor.setColor(colors.getColor(ColorKey.OE_KEY));
        oeColor.repaint();

        plColor.reloadDefaultColors(colors);
    }

    /**
     * Gets the currently selected color for the given key; unknown keys give black.
     */
    public Color getColor(final ColorKey colorKey) {
        Color color = Color.BLACK;
        // Basic keys read their own button, and the four P&L keys are passed on to plColor
        // unchanged; for example, PL_FG_POS_KEY returns plColor.getColor(PL_FG_POS_KEY).
        switch (colorKey) {
            case BG_KEY:
                color = bgColor.getColor();
                break;
            case ALT_KEY:
                color = altColor.getColor();
                break;
            case FG_KEY:
                color = fgColor.getColor();
                break;
            case OE_KEY:
                color = oeColor.getColor();
                break;
            case PL_BG_NEG_KEY:
            case PL_BG_POS_KEY:
            case PL_FG_NEG_KEY:
            case PL_FG_POS_KEY:
                color = plColor.getColor(colorKey);
                break;
            default:
                color = Color.BLACK;
                break;
        }
        return color;
    }

    /**
     * Apply selected colors to the parent color panel
     */
    public void applySelectedColors() {
        // Apply Color Edits:
        final TMViewColors viewColors = TMViewColors.createViewColors(
                getColor(ColorKey.BG_KEY),
                getColor(ColorKey.ALT_KEY),
                getColor(ColorKey.FG_KEY),
                getColor(ColorKey.OE_KEY),
                getColor(ColorKey.PL_FG_POS_KEY),
                getColor(ColorKey.PL_FG_NEG_KEY),
                getColor(ColorKey.PL_BG_POS_KEY),
                getColor(ColorKey.PL_BG_NEG_KEY));

        // Apply Colors:
        colorPanel.setViewColors(viewColors);
        // The row and cell lists are read from the conditional panel and handed to the parent
        // after the view colors; all three writes happen on every call, with no check for edits.
        final List<ConditionalColor> rowConditionalColors = conditionalColorPanel.getRowConditionalColors();
        // Apply Row Conditional Edits:
        colorPanel.setRowConditionalColors(rowConditionalColors);

        final List<ConditionalColor> cellConditionalColors = conditionalColorPanel.getCellConditionalColors();
        colorPanel.setCellConditionalColors(cellConditionalColors);
    }

    /**
     * Get row conditional colors
     */
    public List<ConditionalColor> getRowConditionalColors() {
        // The same list that applySelectedColors passes to the parent.
        return conditionalColorPanel.getRowConditionalColors();
    }

    /**
     * Get cell conditional colors.
     */
    public List<ConditionalColor> getCellConditionalColors() {
        return conditionalColorPanel.getCellConditionalColors();
    }

    /**
     * Sets row conditional colors.
     */
    public void setRowConditionalColors(final List<ConditionalColor> conditionalColors) {
        // Changes only the conditional panel; the parent sees the list only after
        // applySelectedColors.
        conditionalColorPanel.setRowConditionalColors(conditionalColors);
    }

    /**
     * Sets cell conditional colors.
     */
    public void setCellConditionalColors(final List<ConditionalColor> conditionalColors) {
        conditionalColorPanel.setCellConditionalColors(conditionalColors);
    }

    /**
     * Gets name of this view container.
     */
    public String getName() {
        // The tab name set in the constructor.
        return fPanel.getName();
    }

    /**
     * Gets swing component to render.
     */
    public Component getComponent() {
        return fPanel;
    }

    /* Clean up */
    public void dispose() {
        // Removes the content panel from fPanel; getComponent still returns fPanel afterwards, now
        // empty.
        fPanel.removeAll();
    }

    /*
     * Compares panels names.
     * Implements COmparable.
     */
    @Override
    public int compareTo(final SelectColorsView o) {
        // Orders views by tab name with String.compareTo, which is case-sensitive; for example,
        // "Orders" sorts before "Positions".
        return this.getName().compareTo(o.getName());
    }

    /* Returns name of this panel */
    @Override
    public String toString() {
        return getName();
    }

    /**
     * Copies the four basic colors and both conditional lists from another view into this one; the
     * P&L colors are not copied, and the parent is not updated until applySelectedColors.
     */
    public void cloneColors(final SelectColorsView cloneFromContainer) {
        // Basic colors:
        bgColor.setColor(cloneFromContainer.getColor(ColorKey.BG_KEY));
        bgColor.repaint();
        altColor.setColor(cloneFromContainer.getColor(ColorKey.ALT_KEY));
        altColor.repaint();
        fgColor.setColor(cloneFromContainer.getColor(ColorKey.FG_KEY));
        fgColor.repaint();
        oeColor.setColor(cloneFromContainer.getColor(ColorKey.OE_KEY));
        oeColor.repaint();

        // Conditional colors to copy over.
        final List<ConditionalColor> rowConditionalColors = cloneFromContainer.getRowConditionalColors();
        // The lists are passed on as the other view returns them, with no copy made here.
        setRowConditionalColors(rowConditionalColors);
        final List<ConditionalColor> cellConditionalColors = cloneFromContainer.getCellConditionalColors();
        setCellConditionalColors(cellConditionalColors);
    }
}
