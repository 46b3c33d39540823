package com.rentazo.fa.view.depthtrade;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSVGIcon;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.depthtrade.prefs.DepthTradingColorPrefs;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.editor.LAFOrderColors;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.util.ScaleUtil;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Click pad view for depth trading.
 */
public class ClickPadView extends OEView
        implements OrderEntryConstants, SymbolTextFieldChangedListener, OKButtonNotifier {
    // RGB = (200, 0, 220)
    private Color LEVEL_SIZE_COLOR = new Color(0xC8, 0, 0xDC);

    private final CellConstraints cell = new CellConstraints();
    /**
     * Field order matters: LEVEL_SIZE_COLOR is declared above this line, so it is already set when
     * this spinner and the checkboxes below read it through getUseLevelSizeColor(). Declared below
     * them, they would read null.
     */
    private final MySizeSpinner sizeField = new MySizeSpinner(SpinnerSkin.Style.NORMAL, 7);
    private final OrderSizeTypeField orderSizeTypeField = new OrderSizeTypeField();
    private final List<SidePlusPriceButton> sidePlusPriceButtons = new ArrayList<SidePlusPriceButton>();

    /**
     * Custom trade type toggle button.
     */
    private class TradeTypeToggleButton extends NColoredButton
            implements ActionListener {
        private List<LAFOrderColors.SideEnum> sideTypes = new ArrayList<LAFOrderColors.SideEnum>();
        private Map<LAFOrderColors.SideEnum, Icon> sideIcons = new HashMap<LAFOrderColors.SideEnum, Icon>();
        private Icon disabledIcon = null;
        private LAFOrderColors.SideEnum currentSide = null;
        private boolean enableToggle = true;

        /**
         * Cycles through the given sides in array order. The array must not be empty, because
         * setSymbolData(null) below calls sideTypes.get(0) at once and throws on an empty list.
         */
        public TradeTypeToggleButton(LAFOrderColors.SideEnum[] sideTypes) {
            super();
            setFocusable(false);
            setIconTextGap(ScaleUtil.deriveSize(3));
            setHorizontalAlignment(SwingConstants.LEFT);
            setVerticalAlignment(SwingConstants.CENTER);
            for (LAFOrderColors.SideEnum side : sideTypes) {
                this.sideTypes.add(side);
            }
            addActionListener(this);
            setSymbolData(null);
        }

        public void dispose() {
            removeActionListener(this);
        }

        public void actionPerformed(ActionEvent e) {
            toggleSide();
        }

        public LAFOrderColors.SideEnum getSide() {
            if (currentSide == null) {
                return sideTypes.get(0);
            }
            return currentSide;
        }

        /**
         * Widens the button to fit the longest side name, so toggling does not resize it or shift
         * the layout. Example: widest name 60px and current text 40px gives 20px more width. The
         * extra width is never negative.
         */
        public Dimension getPreferredSize() {
            Dimension pref = super.getPreferredSize();
            FontMetrics fm = getFontMetrics(this.getFont());
            String buttonText = getText();
            int buttonTextWidth = fm.stringWidth(buttonText);
            int maxWidth = 0;
            for (LAFOrderColors.SideEnum side : LAFOrderColors.SideEnum.values()) {
                int width = fm.stringWidth(side.getName());
                if (width > maxWidth) {
                    maxWidth = width;
                }
            }
            int diff = maxWidth - buttonTextWidth;
            if (diff > 0) {
                pref.width += diff;
            }
            return pref;
        }

        /**
         * Only a stock allows toggling. For null or a non-stock, the side stays on the first entry
         * and the toggle is off. The side always goes back to the first entry, even for a stock.
         */
        public void setSymbolData(SymbolData sd) {
            enableToggle = true;
            if (sd == null || !sd.isStock()) {
                // not a stock so set default side
                setCurrentSide(null);
                enableToggle = false;
            }
            // This must run after enableToggle is final, because setCurrentSide picks the icon
            // from that flag.
            setCurrentSide(null);
        }

        public void resetSide() {
            ClickPadView.this.setChangeOrderAccount(null);
        }

        /*
         * pass in null side to set to default side
         */
        private void setCurrentSide(LAFOrderColors.SideEnum side) {
            // A null side means the first entry in sideTypes.
            currentSide = (side == null) ? sideTypes.get(0) : side;
            setText(currentSide.getName());
            Color bg = null;
            Color fg = null;
            DepthTradingPrefs depthPrefs = ClickPadView.this.getDepthTicketPrefs();
            if (depthPrefs != null) {
                DepthTradingColorPrefs colorPrefs = depthPrefs.getColorPrefs();
                if (colorPrefs != null && colorPrefs.isOverrideOrderColors()) {
                    // get new values for the override
                    switch (currentSide) {
                        case SELL:
                            bg = colorPrefs.getSellOrderBgColor();
                            fg = colorPrefs.getSellOrderFgColor();
                            break;
                        case SELLSHORT:
                            bg = colorPrefs.getSellShortOrderBgColor();
                            fg = colorPrefs.getSellShortOrderFgColor();
                            break;
                        case BUY:
                            bg = colorPrefs.getBuyOrderBgColor();
                            fg = colorPrefs.getBuyOrderFgColor();
                            break;
                        case BUYCOVER:
                            bg = colorPrefs.getBuyCoverOrderBgColor();
                            fg = colorPrefs.getBuyCoverOrderFgColor();
                            break;
                        default:
                            // use the color that the "getTradeButtonBgColor()" call returns below to keep consistency
                            bg = LAFSettings.getOrderColors().getTradeButtonBgColor(currentSide.getID());
                            fg = LAFSettings.getOrderColors().getTradeButtonFgColor(currentSide.getID());
                            break;
                    }
                }
            }

            // The preference override is used only when it gives both colours. If either is null,
            // both colours come from the look-and-feel, so a half-set override is ignored.
            if (bg == null || fg == null) {
                bg = LAFSettings.getOrderColors().getTradeButtonBgColor(currentSide.getID());
                fg = LAFSettings.getOrderColors().getTradeButtonFgColor(currentSide.getID());
            }
            setBackground(bg);
            setForeground(fg);
            Icon icon = null;
            if (enableToggle) {
                // Icons are cached per side and reloaded only when the foreground has changed
                // since they were made. A null stored for a side counts as cached, so a load that
                // returned null is not retried while the colour stays the same.
                icon = sideIcons.get(currentSide);
                boolean colorChanged = false;
                if (icon != null && icon instanceof NSVGIcon && fg != null) {
                    colorChanged = !fg.equals(((NSVGIcon) icon).getOverrideColor());
                }
                if ((icon == null && !sideIcons.containsKey(currentSide)) || colorChanged) {
                    icon = ImageUtil.loadNSVGIcon(
                            "/com/rentazo/fa/resources/images/SVG/collapsed.svg", 9, fg, true);
                    sideIcons.put(currentSide, icon);
                }
            } else {
                // The disabled icon is built once, from the foreground at that first call. A dark
                // foreground (luminosity under 128) gets a gray arrow, a lighter one gets light
                // gray. Later colour changes do not rebuild it.
                if (disabledIcon == null) {
                    int lum = ImageUtil.getLuminosity(fg);
                    Color color = (lum < 128 ? Color.GRAY : Color.LIGHT_GRAY);
                    disabledIcon = ImageUtil.loadNSVGIcon(
                            "/com/rentazo/fa/resources/images/SVG/collapsed.svg", 9, color, true);
                }
                icon = disabledIcon;
            }
            setIcon(icon);
        }

        /**
         * Moves to the next side and wraps to the first after the last one. If the current side is
         * not in the list, it falls back to the first side. It does nothing while toggling is off.
         */
        private void toggleSide() {
            if (!enableToggle) {
                return;
            }
            int index = sideTypes.indexOf(currentSide);
            if (index != -1) {
                index++;
                if (index >= sideTypes.size()) {
                    index = 0;
                }
                setCurrentSide(sideTypes.get(index));
            } else {
                setCurrentSide(null);
            }

            // notify the side plus price buttons since they may
            // have values bound to the trade type button
            ClickPadView.this.updateSidePlusPriceButtons();
        }

    }

    /**
     * Trade type toggle button with the side name shown in a separate label.
     */
    private class TradeTypeToggleButtonStyle2
            extends JPanel
            implements ActionListener {
        private NColoredButton button;
        private NLabel sideLabel;
        private List<LAFOrderColors.SideEnum> sideTypes = new ArrayList<LAFOrderColors.SideEnum>();
        private Map<LAFOrderColors.SideEnum, Icon> sideIcons = new HashMap<LAFOrderColors.SideEnum, Icon>();
        private LAFOrderColors.SideEnum currentSide = null;
        private boolean enableToggle = true;

        /**
         * The button holds only the arrow icon. The side name is shown in sideLabel beside it.
         */
        public TradeTypeToggleButtonStyle2(LAFOrderColors.SideEnum[] sideTypes) {
            super();
            setOpaque(false);
            sideLabel = new NLabel();
            button = new NColoredButton(" ") {
                // Keeps the icon-only button at least square: when it is taller than it is wide,
                // the width is raised to the height.
                public Dimension getPreferredSize() {
                    Dimension pref = super.getPreferredSize();
                    // here we add a check to make the preferred width the same as the height if the height is larger.
                    if (TradeTypeToggleButtonStyle2.this.sideLabel != null && pref.height > pref.width) {
                        pref.width = pref.height;
                    }
                    return pref;
                }
            };
            int zLR = ScaleUtil.deriveSize(8);
            int zTB = ScaleUtil.deriveSize(3);
            button.setBorderInsets(new Insets(zTB, zLR, zTB, zLR - 1));
            button.setFocusable(false);
            button.setHorizontalAlignment(SwingConstants.CENTER);
            button.setVerticalAlignment(SwingConstants.CENTER);
            button.setHorizontalTextPosition(SwingConstants.CENTER);
            button.setVerticalTextPosition(SwingConstants.CENTER);
            for (LAFOrderColors.SideEnum side : sideTypes) {
                this.sideTypes.add(side);
            }
            button.addActionListener(this);
            // Column 1 is the button, then a 1dlu gap, then the label, which takes the spare
            // width.
            super.setLayout(new FormLayout("fill:default, 1dlu, fill:default:grow", "fill:default"));
            add(button, "1,1");
            add(sideLabel, "3,1");

            setSymbolData(null);
        }

        public void dispose() {
            button.removeActionListener(this);
        }


        public void actionPerformed(ActionEvent e) {
            toggleSide();
        }

        public LAFOrderColors.SideEnum getSide() {
            if (currentSide == null) {
                return sideTypes.get(0);
            }
            return currentSide;
        }

        /**
         * Same widening as the single-button style, but measured from the label text with the
         * panel font.
         */
        public Dimension getPreferredSize() {
            Dimension pref = super.getPreferredSize();
            FontMetrics fm = getFontMetrics(this.getFont());
            String buttonText = sideLabel.getText();
            int buttonTextWidth = fm.stringWidth(buttonText);
            int maxWidth = 0;
            for (LAFOrderColors.SideEnum side : LAFOrderColors.SideEnum.values()) {
                int width = fm.stringWidth(side.getName());
                if (width > maxWidth) {
                    maxWidth = width;
                }
            }
            int diff = maxWidth - buttonTextWidth;
            if (diff > 0) {
                pref.width += diff;
            }
            return pref;
        }

        public void setSymbolData(SymbolData sd) {
            enableToggle = true;
            if (sd == null || !sd.isStock()) {
                // not a stock so set default side
                setCurrentSide(null);
                enableToggle = false;
            }
            setCurrentSide(null);
        }

        public void resetSide() {
            ClickPadView.this.setChangeOrderAccount(null);
        }


        /*
         * pass in null side to set to default side
         */
        private void setCurrentSide(LAFOrderColors.SideEnum side) {
            currentSide = (side == null) ? sideTypes.get(0) : side;
            sideLabel.setText(currentSide.getName());
            Color bg = LAFSettings.getOrderColors().getTradeButtonBgColor(currentSide.getID());
            Color fg = LAFSettings.getOrderColors().getTradeButtonFgColor(currentSide.getID());
            button.setBackground(bg);
            button.setForeground(fg);
            Icon icon = sideIcons.get(currentSide);
            boolean colorChanged = false;
            if (icon != null && icon instanceof NSVGIcon && fg != null) {
                colorChanged = !fg.equals(((NSVGIcon) icon).getOverrideColor());
            }
            if ((icon == null && !sideIcons.containsKey(currentSide)) || colorChanged) {
                icon = ImageUtil.loadNSVGIcon(
                        "/com/rentazo/fa/resources/images/SVG/collapsed.svg", 9, fg, true);
                sideIcons.put(currentSide, icon);
            }
            button.setIcon(icon);
            button.setEnabled(enableToggle);
            button.setVisible(enableToggle);
        }


        private void toggleSide() {
            if (!enableToggle) {
                return;
            }
            int index = sideTypes.indexOf(currentSide);
            if (index != -1) {
                index++;
                if (index >= sideTypes.size()) {
                    index = 0;
                }
                setCurrentSide(sideTypes.get(index));
            } else {
                setCurrentSide(null);
            }

            // notify the side plus price buttons since they may
            // have values bound to the trade type button
            ClickPadView.this.updateSidePlusPriceButtons();
        }


    }


    /**
     * The two checkboxes are mutually exclusive, and both may be off. Both off means TICKET_SIZE,
     * so the size typed in the spinner is used.
     */
    private class OrderSizeTypeField
            extends JPanel
            implements ActionListener {
        private HighlightCheckBox levelSizeCheckbox = new HighlightCheckBox("Use Level Size");
        private HighlightCheckBox levelSweepSizeCheckBox = new HighlightCheckBox("Use Total Size");

        public OrderSizeTypeField() {
            super();
            initCheckBox(levelSizeCheckbox);
            initCheckBox(levelSweepSizeCheckBox);

            levelSizeCheckbox.setToolTipText("Use Level ASize/BSize for Order Size");
            levelSweepSizeCheckBox.setToolTipText("Use Level Sweep ASize/BSize for Order Size");

            FormLayout fl = new FormLayout("left:default:grow", "default, 0dlu, default");
            setLayout(fl);
            add(levelSizeCheckbox, cell.xy(1, 1));
            add(levelSweepSizeCheckBox, cell.xy(1, 3));

            levelSizeCheckbox.addActionListener(this);
            levelSweepSizeCheckBox.addActionListener(this);
        }

        // need to explicitely dispose these to remove listeners and prevent memory leaks
        void dispose() {
            levelSizeCheckbox.removeActionListener(this);
            levelSweepSizeCheckBox.removeActionListener(this);
            levelSizeCheckbox.dispose();
            levelSweepSizeCheckBox.dispose();
        }

        /**
         * Runs only for user clicks. JCheckBox.setSelected does not fire ActionEvents, so the
         * programmatic setters below repaint the spinner themselves.
         */
        public void actionPerformed(ActionEvent e) {
            // only one of these toggles can be selected at a time
            Object src = e.getSource();
            if (src == levelSizeCheckbox) {
                if (levelSizeCheckbox.isSelected()) {
                    levelSweepSizeCheckBox.setSelected(false);
                }
            } else if (src == levelSweepSizeCheckBox) {
                if (levelSweepSizeCheckBox.isSelected()) {
                    levelSizeCheckbox.setSelected(false);
                }
            }
            // now repaint the spinner field (necessary since the spinner does not listen to the level size checkbox changes)
            ClickPadView.this.sizeField.repaint();
            ClickPadView.this.updateSidePlusPriceButtons();
        }

        public void clearUseLevels() {
            levelSizeCheckbox.setSelected(false); // make sure is deselected
            levelSweepSizeCheckBox.setSelected(false);
            // now repaint the spinner field (necessary since the spinner does not listen to the level size checkbox changes)
            ClickPadView.this.sizeField.repaint();
        }

        /**
         * Both boxes are cleared first. So TICKET_SIZE, null or any other value leaves both off,
         * and getOrderSizeType then returns TICKET_SIZE.
         */
        public void setOrderSizeType(DepthOrderData.OrderSizeType sizeType) {
            levelSizeCheckbox.setSelected(false); // make sure is deselected
            levelSweepSizeCheckBox.setSelected(false);
            if (DepthOrderData.OrderSizeType.LEVEL_SIZE == sizeType) {
                levelSizeCheckbox.setSelected(true);
            } else if (DepthOrderData.OrderSizeType.LEVEL_SWEEP_SIZE == sizeType) {
                levelSweepSizeCheckBox.setSelected(true);
            }

            // now repaint the spinner field (necessary since the spinner does not listen to the level size checkbox changes)
            ClickPadView.this.sizeField.repaint();
        }

        public DepthOrderData.OrderSizeType getOrderSizeType() {
            if (levelSizeCheckbox.isSelected()) {
                return DepthOrderData.OrderSizeType.LEVEL_SIZE;
            } else if (levelSweepSizeCheckBox.isSelected()) {
                return DepthOrderData.OrderSizeType.LEVEL_SWEEP_SIZE;
            } else {
                return DepthOrderData.OrderSizeType.TICKET_SIZE;
            }
        }
    }


    /**
     * Draws a level-size line across the spinner whenever a level size type is chosen. The chosen
     * type is read from orderSizeTypeField at paint time.
     */
    private class MySizeSpinner extends SpinnerSkin.StyledSizeSpinner {
        private SpinnerSkin.Style localStyle = null;
        private Color levelSizeColor = null;

        public MySizeSpinner(SpinnerSkin.Style style, int columns) {
            super(style, columns);
            // Field initializers run after super(...), so localStyle is assigned again here. Any
            // value an overridden setStyle stored during the super constructor would otherwise be
            // left at null.
            localStyle = style;

            levelSizeColor = getUseLevelSizeColor();

            super.setStyle(style);
        }

        /**
         * Remembers the style so paint() can adjust the line's right end for VERTICAL_BIG_BUTTONS.
         */
        public void setStyle(SpinnerSkin.Style style) {
            localStyle = style;
            super.setStyle(style);
        }


        public void paint(Graphics g) {
            super.paint(g);
            // orderSizeTypeField is declared after sizeField, so it is still null if this spinner
            // paints before that field is set.
            if (ClickPadView.this.orderSizeTypeField != null &&
                    ClickPadView.this.orderSizeTypeField.getOrderSizeType() != DepthOrderData.OrderSizeType.TICKET_SIZE) {
                Graphics2D g2d = ((Graphics2D) g);
                Composite origComposite = g2d.getComposite();
                g.setColor(levelSizeColor);
                JTextField field = super.getTextField();
                // The line spans the text field width, but is centred on the whole spinner height.
                // Example: h = 21 gives y = 11. Under the system look-and-feel the line grows by
                // one pixel at each end.
                int w = field.getWidth();
                int x1 = 5;
                int x2 = w - 3;
                if (localStyle == SpinnerSkin.Style.VERTICAL_BIG_BUTTONS) {
                    x2 = w - 6;
                }
                if (LAFSettings.isSystemLookAndFeel()) {
                    x1--;
                    x2++;
                }
                int h = getHeight();
                int y = (h + 1) / 2;
                // Skipped when the field is too narrow, for example w = 8 gives x1 = 5 and x2 = 5.
                if (x2 > x1) {
                    // draw the level size line so it looks "lighter"
                    g2d.setComposite(AlphaComposite.SrcOver.derive(0.6f));
                    g.drawLine(x1, y, x2, y);
                    g2d.setComposite(AlphaComposite.SrcOver.derive(0.3f));
                    g.drawLine(x1, y - 1, x2, y - 1); // draw surrounding lines up and down
                    g.drawLine(x1, y + 1, x2, y + 1);
                }
                // restore composite
                g2d.setComposite(origComposite);
            }
        }

    }

    /**
     * A checkbox that fills with a purple tint and draws a two-pixel border while selected. All
     * colours are worked out once, in the constructor, so later theme changes do not reach an
     * existing box.
     */
    private class HighlightCheckBox
            extends JCheckBox
            implements ActionListener {

        private Color selectedBgColor = null;
        private Color borderColor1 = null;
        private Color borderColor2 = null;

        private final AtomicBoolean disposed = new AtomicBoolean(false);


        HighlightCheckBox(String text) {
            super(text + " ");
            NSwingUtils.setOpaque(this, true);
            NSwingUtils.setMargin(this, new Insets(2, 2, 2, 3));
            setIconTextGap(3);
            Color levelSizeColor = getUseLevelSizeColor();

            // derive the border color from the level size color
            borderColor1 = LAFTheme.blendColor(LAFSettings.getPanelBgColor(), levelSizeColor, 0.2, 0.8);
            borderColor2 = LAFTheme.blendColor(LAFSettings.getPanelBgColor(), levelSizeColor, 0.5, 0.5);

            // calculate the bg color from a purple tint that darkens as the panel gets lighter
            Color panelBg = LAFSettings.getPanelBgColor();
            int lum = ImageUtil.getLuminosity(panelBg);
            int B = 180 - (lum / 3);
            int G = (int) (B * 0.2);
            int R = (int) (B * 0.8);
            Color tint = new Color(R, G, B);
            selectedBgColor = LAFTheme.blendColor(panelBg, tint, 0.8, 0.2);

            setVisible(true);
            setEnabled(true);
            setSelected(false);
            addActionListener(this);
            updateBgColor();
        }

        public void dispose() {
            // compareAndSet removes the listener only once, even when dispose is called more than
            // once.
            if (disposed.compareAndSet(false, true)) {
                removeActionListener(this);
            }
        }

        /**
         * Overridden so the background follows programmatic selection changes too, since those
         * fire no ActionEvent.
         */
        @Override
        public void setSelected(boolean flag) {
            super.setSelected(flag);
            updateBgColor();
        }

        public void actionPerformed(ActionEvent e) {
            updateBgColor();
        }

        private void updateBgColor() {
            setBackground(getBgColor(isSelected()));
        }

        private Color getBgColor(boolean isSelected) {
            Color bgColor = null;
            if (isSelected) {
                bgColor = selectedBgColor;
            } else {
                bgColor = LAFSettings.getPanelBgColor();
            }
            return bgColor;
        }

        public void paint(Graphics g) {
            int w = getWidth();
            int h = getHeight();
            // Painting is skipped until the box has a real size, so the border rectangles never
            // get negative sizes.
            if (w <= 0 || h <= 0) {
                return; // wait until it has width and height
            }

            super.paint(g);

            // Outer rectangle in borderColor1, then a one-pixel inset rectangle in borderColor2.
            if (isSelected()) {
                Graphics2D g2d = (Graphics2D) g;
                g2d.setColor(borderColor1);
                g2d.drawRect(0, 0, w - 1, h - 1);
                g2d.setColor(borderColor2);
                g2d.drawRect(1, 1, w - 3, h - 3);
            }
        }

    }


    private Color getUseLevelSizeColor() {
        return LEVEL_SIZE_COLOR;
    }

    /**
     * The superclass copy runs first. The depth trading override keys are then copied on top.
     * Every key except the enabled flag carries the ".depthTradingOverride" suffix.
     */
    protected void copyGlobalDefaultsToLocal(OrderEntryDefaults globalDefaults) {
        super.copyGlobalDefaultsToLocal(globalDefaults);
        OrderEntryDefaults localDefaults = getDefaults();

        // now copy the depth trading override values into the local defaults
        String suffix = ".depthTradingOverride";
        copyProp(globalDefaults, localDefaults, "oe.key.depthTradingOverride.enabled", null);
        copyProp(globalDefaults, localDefaults, "oe.key.requireVerification" + suffix, null);
        copyProp(globalDefaults, localDefaults, "oe.key.requireVerification.allOrders" + suffix, null);
        copyProp(globalDefaults, localDefaults, "oe.key.requireVerification.futureSpreads" + suffix, null);
        copyProp(globalDefaults, localDefaults, "oe.key.requireVerification.cancels" + suffix, null);
        copyProp(globalDefaults, localDefaults, "oe.key.requireVerification.onOrderModify" + suffix, null);
        copyProp(globalDefaults, localDefaults, "oe.key.requirePriceVerification" + suffix, null);
        copyProp(globalDefaults, localDefaults, "oe.key.priceVerificationPercent" + suffix, null);
        copyProp(globalDefaults, localDefaults, "oe.key.doNotAlertOutOfMoney" + suffix, null);
        copyProp(globalDefaults, localDefaults, "oe.key.requireTickVerification" + suffix, null);
        copyProp(globalDefaults, localDefaults, "oe.key.priceVerificationTick" + suffix, null);
        copyProp(globalDefaults, localDefaults, "oe.key.doNotAlertOutOfMoneyTick" + suffix, null);
        copyProp(globalDefaults, localDefaults, "oe.key.requireSizeVerification" + suffix, null);
        copyProp(globalDefaults, localDefaults, "oe.key.requireSizeVerification.options" + suffix, null);
        copyProp(globalDefaults, localDefaults, "oe.key.requireSizeVerification.futures" + suffix, null);
        copyProp(globalDefaults, localDefaults, "oe.key.sizeVerificationAmount" + suffix, null);
        copyProp(globalDefaults, localDefaults, "oe.key.sizeVerificationAmount.options" + suffix, null);
        copyProp(globalDefaults, localDefaults, "oe.key.sizeVerificationAmount.futures" + suffix, null);
    }


    /**
     * The null check covers calls made before this class's field initializers have run, such as
     * calls made while the OEView constructor is running.
     */
    protected void updateSidePlusPriceButtons() {
        if (sidePlusPriceButtons != null) {
            for (SidePlusPriceButton button : sidePlusPriceButtons) {
                button.updateState();
            }
        }
    }

}
