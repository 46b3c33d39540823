/*
 * Builds a preferences panel where each order status gets one color button per trade type, an
 * editable custom label and its default label, with reset, defaults and apply buttons underneath.
 * Construction runs initComponents, which fills the statuses list and statusMap through
 * initStatuses while createColorPanel lays out the rows, and then the inherited initColors. Saving
 * a color splits the button's status-dot-side name, and the matching StatusColors writes it to
 * OEColorDefaults under a past-tense side key. A JLayer with MouseLayerUI lets the user drag a
 * rectangle over buttons; on release the first covered button is clicked and its chosen color is
 * copied, or with Ctrl or Meta gradually blended, onto every covered button.
 */
package com.rentazo.fa.view.oe.preferences;

import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.OrderStatus;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.resources.lang.OEColorDefaultsBundle;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.AbstractLayerUI;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.common.ui.CustomTitle;
import com.rentazo.fa.view.common.ui.DividerTitle;
import com.rentazo.fa.view.common.ui.GraphicUtil;
import com.rentazo.fa.view.common.ui.NColorChooserButton;
import com.rentazo.fa.view.common.ui.NHeadlessPopup;
import com.rentazo.fa.view.common.ui.NImagePanel;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.ShelfTitleAdapter;
import com.rentazo.fa.view.common.ui.VJLabel;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

/**
 * This panel will allow the user to change the background colors used by the order book. This class is the main user
 * interface.
 */
@Deprecated
final class OrderRowColorPreferencesPanel extends AbstractColorPreferencesPanel {

    /**
     * localized button labels.
     */
    private static final ResourceBundle stringBundle = ResourceBundle.getBundle(OEColorDefaultsBundle.class.getName());

    /**
     * Set all the properties to their default colors.
     */
    private final JButton defaultsButton = new JButton(stringBundle.getString("OBCPP_labelDefaults"));

    /**
     * Set the properties back too the original color values.
     */
    private final JButton resetButton = new JButton(stringBundle.getString("OBCPP_labelReset"));

    /**
     * Apply all color changes.
     */
    private final JButton applyButton = new JButton(stringBundle.getString("OBCPP_labelApply"));

    private JPanel colorPanel;

    private String folder = Util.getImageResourceFolder();

    /**
     * Constructor to use.
     */
    OrderRowColorPreferencesPanel() {

        // initComponents builds every row and button, so they already exist when the inherited
        // initColors is called with this panel.
        this.initComponents();
        this.initColors(this);
        this.setVisible(true);

    }

    @Override
    protected Set<String> getColorKeys() {

        // One key per status and trade type, in the form status key, dot, trade type name; 19
        // statuses times 4 trade types gives 76 keys when the status keys are distinct. This is
        // the same form StatusColors.initColors uses for each button's action command.
        Set<String> colorKeys = new HashSet<>();

        for (TradeType tType : TradeType.values()) {
            for (OrderStatusName status : OrderStatusName.values()) {
                colorKeys.add(status.getStatusKeyName() + "." + tType.getName());
            }
        }
        return colorKeys;
    }

    /**
     * Creates and lays out the GUI elements needed for the user interface.
     */
    private void initComponents() {

        this.setName(stringBundle.getString("ORCPP_Title"));

        this.setBorder(ViewDefaults.getTitleBorder(stringBundle.getString("ORCPP_rowColorsTitle"), 0, 5));
        this.initActions();

        // create the gui elements
        CellConstraints constraints = new CellConstraints();

        JPanel mainPanel = new JPanel();

        // A 3 by 5 form grid centers the color panel in column 2, row 2 and the button bar in row
        // 4, with growing margins around them and a fixed 10dlu gap between.
        mainPanel.setLayout(new FormLayout("6dlu:grow, c:p, 6dlu:grow",
                "6dlu:grow, c:p, 10dlu, c:p, 6dlu:grow"));
        this.colorPanel = createColorPanel();
        mainPanel.add(this.colorPanel, constraints.xy(2, 2));
        // set the action buttons
        mainPanel.add(this.createActionButtonsPanel(), constraints.xy(2, 4));
        this.setLayout(new BorderLayout());

        this.add(mainPanel, BorderLayout.CENTER);

        // The JLayer takes mainPanel as its view, which moves mainPanel into the layer, and adding
        // the layer to CENTER replaces the earlier CENTER child, so mouse input over the panel
        // passes through MouseLayerUI.
        JLayer<JComponent> wrapper = new JLayer<JComponent>(mainPanel);
        MouseLayerUI wrapperUI = new MouseLayerUI();
        wrapper.setUI(wrapperUI);
        View.changeFontStatic(mainPanel, ViewDefaults.dialogFont);
        this.add(wrapper, BorderLayout.CENTER);

    }

    /**
     * Create a panel and add the set to defaults, reset to defaults and apply buttons to the panel.
     *
     * @return panel the panel that contains all the buttons.
     */
    private JPanel createActionButtonsPanel() {

        // Buttons appear left to right as reset, defaults, apply, gridded to equal widths with
        // related gaps between them.
        ButtonBarBuilder builder = new ButtonBarBuilder();
        builder.addGridded(this.resetButton);
        builder.addRelatedGap();
        builder.addGridded(this.defaultsButton);
        builder.addRelatedGap();
        builder.addGridded(this.applyButton);

        return builder.getPanel();
    }

    /**
     * Initialize action listeners for all the GUI elements of the panel.
     */
    private void initActions() {

        // The panel itself receives these actions; their commands differ from the color buttons'
        // status-dot-side commands set in StatusColors.initColors.
        this.defaultsButton.setActionCommand("ignore_setToDefaults");
        this.defaultsButton.addActionListener(this);

        this.resetButton.setActionCommand("ignore_resetToPrior");
        this.resetButton.addActionListener(this);

        this.applyButton.setActionCommand("ignore_applyChanges");
        this.applyButton.addActionListener(this);
    }

    /**
     * Saves the new color to the property set.
     */
    @Override
    protected void saveColorButton(String name, Color color) {
        super.saveColorButton(name, color);

        // After the inherited save, the name is split at its first dot into status key and side
        // name; for example a status key followed by a dot and BUY_STRING is routed to that
        // status's row, which stores it under the BOUGHT_STRING key. A name without a dot or with
        // an unknown status key gets only the inherited save.
        int dotIndex = name.indexOf(".");
        if (dotIndex != -1) {
            String statusName = name.substring(0, dotIndex);

            String sideName = name.substring(dotIndex + 1);
            StatusColors statusColors = this.statusMap.get(statusName);

            if (statusColors != null) {
                statusColors.saveColor(sideName, color);
            }
        }
    }

    /**
     * Implements a color button for the use with color preferences
     *
     */
    private final class ColorButton extends NColorChooserButton {
        /**
         * Trade type this button colors; its name also becomes the button's component name, which
         * StatusColors.initColors puts into the action command.
         */
        TradeType tradeType;

        ColorButton(TradeType tType) {
            this.setName(tType.getName());
            this.tradeType = tType;
        }

        public int getTradeTypeID() {
            return this.tradeType.getID();
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            Color oldColor = this.getColor();

            super.actionPerformed(event);

            Color newColor = this.getColor();

            if (!newColor.equals(oldColor)) {

            }

        }
    }

    /**
     * Header label naming a trade type above its column of buttons; setFont derives a bold version
     * of every font passed in, so later font changes keep it bold.
     */
    private final class TradeTypeVLabel extends VJLabel {
        TradeType tradeType;

        TradeTypeVLabel(TradeType tType) {
            super(tType.getName());

            this.tradeType = tType;
        }

        @Override
        public void setFont(Font font) {
            font = font.deriveFont(Font.BOLD);
            super.setFont(font);
        }

        /**
         * @return the tradeType
         */
        public TradeType getTradeType() {
            return this.tradeType;
        }

    }

    /**
     * This method will create the colored buttons that the user can use to change the background color of the order
     * book.
     *
     * @return panel that contains the colored buttons and their labels.
     */
    private JPanel createColorPanel() {
        // initStatuses appends one StatusColors per status to statuses and statusMap, so each call
        // of this method adds another full set of rows.
        initStatuses();

        // Rows have six cells: four color buttons in TradeType order, then the custom label field
        // and the default label; the header row matches with four trade type labels and two column
        // titles before the help button.
        JPanel mainPanel = new JPanel(new MigLayout("gap 4 0, insets 0"));

        // color names
        for (TradeType tType : TradeType.values()) {
            JLabel tradeTypeCheckBox = new TradeTypeVLabel(tType);
            mainPanel.add(tradeTypeCheckBox, "left, bottom");
        }

        // Add headers
        NLabel altNameLabel = new NLabel("<HTML><center>Alternate<br>Status Name</center></HTML>");
        altNameLabel.setFontBold();
        NLabel nameLabel = new NLabel("Status Name");
        nameLabel.setFontBold();

        mainPanel.add(altNameLabel, "center, bottom");
        mainPanel.add(nameLabel, "bottom");

        Icon image = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/gquestion.svg", 18);
        // The anonymous subclass ignores setBorder, so no border is ever installed on the
        // icon-only help button, even by later calls.
        JButton helpButton = new JButton(image) {
            @Override
            public void setBorder(Border b) {
                // don't allow a border to be set!
            }
        };
        helpButton.setFocusPainted(false);
        helpButton.setBorderPainted(false);
        helpButton.setContentAreaFilled(false);
        helpButton.setToolTipText("Additional Information");
        Action showHelpAction = new ShowHelpAction();
        // setAction takes the button's icon from the action's SMALL_ICON, so the icon is copied
        // into the action first to keep it.
        showHelpAction.putValue(AbstractAction.SMALL_ICON, helpButton.getIcon());
        helpButton.setAction(showHelpAction);

        mainPanel.add(helpButton, "span 3, wrap");

        // An empty label spanning all six columns acts as a spacer row below the headers.
        mainPanel.add(new JLabel(), "gaptop 6, growx, span 6, wrap");

        // Statuses are laid out in enum order and a single divider goes before the first
        // non-blendable one: the first six are blendable and REPLACE_SENT through HELD are not, so
        // the divider sits above REPLACE_SENT and RESTATED, though blendable, stays below it.
        boolean doLastBlendLine = true;

        for (StatusColors statusColors : statuses) {
            if (!statusColors.allowBlend() && doLastBlendLine) {
                doLastBlendLine = false;
                DividerTitle divider = new DividerTitle("");
                mainPanel.add(divider, "gaptop 6, gapbottom 2, growx, span 6, wrap");
            }
            for (TradeType tType : TradeType.values()) {
                ColorButton button = statusColors.getButton(tType);

                mainPanel.add(button, "center");
            }
            mainPanel.add(statusColors.getCustomDescription(), "gapleft 5, growx");
            mainPanel.add(statusColors.getDescription(), "wrap");
        }

        mainPanel.setName("color.panel");

        return mainPanel;
    }

    /**
     * statuses keeps enum order for layout and iteration; statusMap finds a row by status key for
     * saveColorButton. Both are filled only by initStatuses and are shared with MouseLayerUI and
     * saveStatusLabels.
     */
    private ArrayList<StatusColors> statuses = new ArrayList<>();
    private HashMap<String, StatusColors> statusMap = new HashMap<>();

    private void initStatuses() {
        for (OrderStatusName orderStatus : OrderStatusName.values()) {
            StatusColors newStatusColors = new StatusColors(orderStatus);

            statuses.add(newStatusColors);
            statusMap.put(orderStatus.getStatusKeyName(), newStatusColors);
        }
    }

    /**
     * Creates the help popup on the first click at that click's screen location and reuses it
     * afterwards, so later clicks only toggle its visibility at the original position.
     */
    private class ShowHelpAction extends AbstractAction {
        NHeadlessPopup hud = null;

        @Override
        public void actionPerformed(ActionEvent e) {
            Component comp = (Component) e.getSource();
            Point screenPoint = comp.getLocationOnScreen();

            if (hud == null) {
                hud = createHelpPopup(e, screenPoint);
            }

            hud.setVisible(!hud.isVisible());
        }

    }

    /**
     * Builds a transparent tip panel with a title, an image and four lines of white text, owned by
     * the window holding the help button; HIDE_ON_CLOSE keeps the cached popup reusable after it
     * is closed.
     */
    private NHeadlessPopup createHelpPopup(ActionEvent e, Point point) {
        JPanel contentPanel = new JPanel(new MigLayout());

        contentPanel.setBackground(new Color(0, 0, 0, 0));

        CustomTitle customTitle = new CustomTitle(new ShelfTitleAdapter("Tip"));
        customTitle.setTitleColor(Color.WHITE);
        customTitle.setAlpha(1.0f);
        contentPanel.add(customTitle, "north, center, w min:100, spanx 3, wrap");

        // The image path includes the folder returned by Util.getImageResourceFolder when the
        // panel was created.
        BufferedImage image = ImageUtil.loadImage("/com/rentazo/fa/resources/images/" + folder + "colorSelectTip.png");
        contentPanel.add(new NImagePanel(image), "center, wrap");

        JLabel textArea1 = new JLabel("You can select mutiple color buttons to change a ");
        textArea1.setForeground(Color.white);
        contentPanel.add(textArea1, "wrap");

        JLabel textArea2 = new JLabel("group of color definitions to the same color.");
        textArea2.setForeground(Color.white);
        contentPanel.add(textArea2, "wrap");

        JLabel textArea3 = new JLabel("Holding down Ctrl and selecting mutiple color buttons");
        textArea3.setForeground(Color.white);
        contentPanel.add(textArea3, "wrap");

        JLabel textArea4 = new JLabel("will allow you to blend those color definitions.");
        textArea4.setForeground(Color.white);
        contentPanel.add(textArea4, "wrap");

        Object sourceObj = e.getSource();
        Window window = SwingUtilities.getWindowAncestor((Component) sourceObj);

        NHeadlessPopup hudFrame = new NHeadlessPopup(window, contentPanel, point.x, point.y);
        hudFrame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

        return hudFrame;
    }

    /**
     * Enumeration class that represents the trade types.
     *
     */
    enum TradeType {
        /**
         * Button columns follow this declaration order; each name comes from OrderEntryStrings and
         * is the side part of color keys that StatusColors.saveColor maps to a past-tense key.
         */
        BUY(1, OrderEntryStrings.BUY_STRING), SELL(2,
                OrderEntryStrings.SELL_STRING), SELLSHORT(3,
                        OrderEntryStrings.SSHORT_STRING), BUYCOVER(99,
                                OrderEntryStrings.BCOVER_STRING);

        private int id;
        private String name;

        TradeType(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getName() {
            return this.name;
        }

        public int getID() {
            return this.id;
        }
    }

    /**
     * Statuses built with the single-argument constructor are blendable; in the shown code the
     * flag only decides where the divider goes in createColorPanel.
     */
    enum OrderStatusName {
        SENT(OrderStatus.ORDER_STATUS.SENT), ACKNOWLEDGED(OrderStatus.ORDER_STATUS.ACKNOWLEDGED), PENDING(
                OrderStatus.ORDER_STATUS.PENDING), PARTIAL(OrderStatus.ORDER_STATUS.PARTIAL), COMPLETE(
                        OrderStatus.ORDER_STATUS.COMPLETE), EXECUTED(OrderStatus.ORDER_STATUS.EXECUTED), REPLACE_SENT(
                                OrderStatus.ORDER_STATUS.REPLACE_SENT, false), REPLACE_ACKNOWLEDGED(
                                        OrderStatus.ORDER_STATUS.REPLACE_ACKNOWLEDGED, false), REPLACED(
                                                OrderStatus.ORDER_STATUS.REPLACED, false), CANCEL(
                                                        OrderStatus.ORDER_STATUS.CANCEL, false), CANCEL_PENDING(
                                                                OrderStatus.ORDER_STATUS.CANCEL_PENDING,
                                                                false), CANCELED(OrderStatus.ORDER_STATUS.CANCELED,
                                                                        false), CANCELED_PARTIAL(
                                                                                OrderStatus.ORDER_STATUS.CANCELED_PARTIAL,
                                                                                false), REJECTED(
                                                                                        OrderStatus.ORDER_STATUS.REJECTED,
                                                                                        false), REJECTED_CANCEL(
                                                                                                OrderStatus.ORDER_STATUS.REJECTED_CANCEL,
                                                                                                false), REJECTED_REPLACE(
                                                                                                        OrderStatus.ORDER_STATUS.REJECTED_REPLACE,
                                                                                                        false), PENDING_TRIGGER(
                                                                                                                OrderStatus.ORDER_STATUS.PENDING_TRIGGER,
                                                                                                                false), HELD(
                                                                                                                        OrderStatus.ORDER_STATUS.HELD,
                                                                                                                        false), RESTATED(
                                                                                                                                OrderStatus.ORDER_STATUS.RESTATED);

        private OrderStatus.ORDER_STATUS status;
        private boolean blendable;

        OrderStatusName(OrderStatus.ORDER_STATUS status) {
            this(status, true);
        }

        OrderStatusName(OrderStatus.ORDER_STATUS status, boolean blendable) {
            this.status = status;
            this.blendable = blendable;
        }

        /**
         * Key name of the wrapped status, used as the prefix of every color key and as the
         * statusMap key.
         */
        public String getStatusKeyName() {
            return this.status.getKeyName();
        }

        public boolean isBlendable() {
            return this.blendable;
        }

    }

    /**
     * One row of the color grid: a button per trade type, an editable custom label and a label
     * with the status's default name.
     */
    class StatusColors {
        private OrderStatusName orderStatusName;

        private HashMap<TradeType, ColorButton> buttons = new HashMap<>();
        private JTextField customDescription;
        private JLabel description;

        public StatusColors(OrderStatusName orderStatusName) {
            this.orderStatusName = orderStatusName;

            for (TradeType tType : TradeType.values()) {
                buttons.put(tType, new ColorButton(tType));
            }

            // If OrderStatus knows the key, the field shows its preferred name and the label its
            // default name; otherwise both show the raw key name.
            String prefName = orderStatusName.getStatusKeyName();
            String keyName = prefName;
            OrderStatus orderStatus = OrderStatus.getOrderStatusByKey(orderStatusName.getStatusKeyName());
            if (orderStatus != null) {
                prefName = orderStatus.getPreferredName();
                keyName = orderStatus.getDefaultName();
            }

            this.customDescription = new JTextField(prefName);
            this.customDescription.setColumns(12);
            this.description = new JLabel(keyName);

            // The custom label can be edited only when the master user has the feature checked
            // here enabled.
            boolean enableCustomDescription = UserData.getMasterUser()
                    .isFeatureEnabled(69);
            this.customDescription.setEnabled(enableCustomDescription);

            this.initColors();
        }

        public boolean allowBlend() {
            return orderStatusName.isBlendable();
        }

        /**
         * Maps a present-tense side name to a past-tense key: BUY to BOUGHT, SELL to SOLD, SSHORT
         * to SHORTED, BCOVER to COVERED, while SSX keeps its own name; any other side name stores
         * nothing.
         */
        public void saveColor(String sideName, Color newColor) {
            if (OrderEntryStrings.BUY_STRING.equals(sideName)) {
                OEColorDefaults.setColor(orderStatusName.getStatusKeyName() + "." + OrderEntryStrings.BOUGHT_STRING,
                        newColor);
            } else if (OrderEntryStrings.SELL_STRING.equals(sideName)) {
                OEColorDefaults.setColor(orderStatusName.getStatusKeyName() + "." + OrderEntryStrings.SOLD_STRING,
                        newColor);
            } else if (OrderEntryStrings.SSHORT_STRING.equals(sideName)) {
                OEColorDefaults.setColor(orderStatusName.getStatusKeyName() + "." + OrderEntryStrings.SHORTED_STRING,
                        newColor);
            } else if (OrderEntryStrings.BCOVER_STRING.equals(sideName)) {
                OEColorDefaults.setColor(orderStatusName.getStatusKeyName() + "." + OrderEntryStrings.COVERED_STRING,
                        newColor);
            } else if (OrderEntryStrings.SSX_STRING.equals(sideName)) {
                OEColorDefaults.setColor(orderStatusName.getStatusKeyName() + "." + OrderEntryStrings.SSX_STRING,
                        newColor);
            }
        }

        private void initColors() {

            for (ColorButton button : this.buttons.values()) {
                // Commands take the form status key, dot, trade type name, matching the keys
                // returned by getColorKeys.
                button.setActionCommand(orderStatusName.getStatusKeyName() + "." + button.getName());
            }
        }

        /**
         * @return the orderStatusName
         */
        public String getOrderStatusKeyName() {
            return this.orderStatusName.getStatusKeyName();
        }

        /**
         * @return the button
         */
        public ColorButton getButton(TradeType tType) {
            return buttons.get(tType);
        }

        /**
         * @return the customDescription
         */
        public JTextField getCustomDescription() {
            return customDescription;
        }

        /**
         * @param customDescription the customDescription to set
         */
        public void setCustomDescription(JTextField customDescription) {
            // Swapping the field after createColorPanel does not change the laid-out component,
            // but saveStatusLabels reads whichever field is set here.
            this.customDescription = customDescription;
        }

        /**
         * @return the description
         */
        public JLabel getDescription() {
            return this.description;
        }

        /**
         * @param description the description to set
         */
        public void setDescription(JLabel description) {
            this.description = description;
        }
    }

    /**
     * For each row the field's text, empty included, is stored as property
     * order.status.custom.label plus the status key, and the matching OrderStatus, when found,
     * takes it as its preferred name. Nothing is written before the rows exist.
     */
    public void saveStatusLabels(OrderEntryDefaults defaults) {
        for (StatusColors statusColor : statuses) {
            String prefName = statusColor.getCustomDescription().getText();
            defaults.setProperty(null, "order.status.custom.label." + statusColor.getOrderStatusKeyName(),
                    prefName);

            OrderStatus orderStatus = OrderStatus.getOrderStatusByKey(statusColor.getOrderStatusKeyName());
            if (orderStatus != null) {
                orderStatus.setPreferredName(prefName);
            }
        }
    }

    /**
     * Rubber-band selection over the color grid: a press on the layer's own area starts a
     * rectangle, drags resize it, and release applies a color to every button it covers.
     * selectRect is in layer coordinates and is empty when nothing is selected.
     */
    class MouseLayerUI extends AbstractLayerUI<JComponent> {
        private Point mousePressed = new Point(0, 0);
        /**
         * endPoint starts as the same Point object as mousePressed; both are replaced, not
         * mutated, by later events.
         */
        private Point endPoint = mousePressed;
        private Rectangle selectRect = new Rectangle(0, 0, 0, 0);
        /**
         * Set by doDrag: true when the drag moved right or down on either axis, which decides the
         * order colors are applied on release.
         */
        private boolean reverse = false;

        /**
         * Empties the rectangle so paint draws nothing, and deselects every color button.
         */
        private void unselect() {
            selectRect.setRect(0, 0, 0, 0);

            for (StatusColors statusColors : statuses) {
                for (TradeType tType : TradeType.values()) {
                    ColorButton button = statusColors.getButton(tType);
                    button.setSelected(false);
                }
            }
        }

        @Override
        protected void processMouseEvent(MouseEvent e, JLayer<? extends JComponent> layer) {
            if (e.getID() == MouseEvent.MOUSE_PRESSED && layer != null) {
                // Any press clears the old selection, but only a press on the layer itself, not on
                // a child such as a button, starts a new rectangle.
                unselect();

                if (e.getComponent() == layer) {
                    mousePressed = e.getPoint();

                    selectRect.setRect(mousePressed.x, mousePressed.y, 0, 0);
                    endPoint = mousePressed;
                }

                layer.repaint();
            } else if (e.getID() == MouseEvent.MOUSE_RELEASED && layer != null) {
                // Ctrl or Meta held at release switches from copying one color to blending it
                // across the covered buttons.
                boolean metaDown = e.isControlDown() || e.isMetaDown();

                ArrayList<ColorButton> buttons = new ArrayList<ColorButton>();

                // statuses layer components
                if (selectRect.isEmpty()) {
                    return;
                }

                for (StatusColors statusColors : statuses) {
                    for (TradeType tType : TradeType.values()) {
                        ColorButton button = statusColors.getButton(tType);
                        Rectangle buttonRect = button.getBounds();
                        // Bounds are shrunk by the right and bottom border insets, then converted
                        // to layer coordinates to compare with selectRect; the list ends up in row
                        // order, top row first and TradeType order within a row.
                        Insets bI = button.getBorder().getBorderInsets(button);

                        buttonRect.width -= bI.right;
                        buttonRect.height -= bI.bottom;

                        buttonRect = SwingUtilities.convertRectangle(button.getParent(), buttonRect, layer);

                        if (selectRect.intersects(buttonRect)) {
                            buttons.add(button);
                        }
                    }
                }

                if (buttons.isEmpty()) {
                    return;
                }

                // The first covered button, top-left in row order, is clicked to pick the color;
                // the selection is cleared before the cancel check so it disappears either way.
                ColorButton firstButton = buttons.get(0);
                firstButton.doClick();

                unselect();

                if (!firstButton.getUserCanceled()) {
                    Color selectedColor = firstButton.getColor();

                    float percent = 1.0f;
                    // With n buttons each blend step lowers percent by 1/(2n); for n = 4 the
                    // fraction is 0.125, so percent runs 0.875, 0.75, 0.625, 0.5 and each step
                    // interpolates from the previous color toward targetColor, which
                    // GraphicUtil.interpolate makes from the chosen color and white at 0.4.
                    float fraction = percent / buttons.size() / 2.0f;
                    Color targetColor = GraphicUtil.interpolate(selectedColor, Color.white, 0.4f);

                    // reverse walks the list from first to last, otherwise from last to first; the
                    // first button visited always gets the exact chosen color, so a drag up and
                    // left over 4 buttons gives index 3 the exact color and index 0 the most
                    // blended one.
                    int start = reverse ? 0 : buttons.size() - 1;
                    int end = reverse ? buttons.size() - 1 : 0;

                    for (int i = start; reverse ? i <= end : i >= end;) {
                        ColorButton button;

                        if (reverse) {
                            button = buttons.get(i++);
                        } else {
                            button = buttons.get(i--);
                        }

                        setBackgroundColor(button, selectedColor);

                        if (metaDown) {
                            percent -= fraction;
                            selectedColor = GraphicUtil.interpolate(selectedColor, targetColor, percent);
                        }
                    }
                }

                layer.repaint();
            }
            super.processMouseEvent(e, layer);
        }

        @Override
        protected void processMouseMotionEvent(MouseEvent e, JLayer<? extends JComponent> layer) {
            // Drags count only when the event's component is the layer, matching how presses start
            // a rectangle; drag and move events are not passed on to the superclass.
            if (e.getID() == MouseEvent.MOUSE_DRAGGED) {
                if (e.getComponent() == layer) {
                    doDrag(e);
                    layer.repaint();
                }
            } else if (e.getID() == MouseEvent.MOUSE_MOVED) {
                // The cursor turns to a crosshair within a 30-pixel margin around the color
                // buttons to show where a selection can start.
                if (atEdge(e, layer)) {
                    layer.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
                } else {
                    layer.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            } else {
                super.processMouseMotionEvent(e, layer);
            }
        }

        /**
         * Measured in screen coordinates: the area starts 30 pixels left of and above colorPanel,
         * is as wide as the span from the panel's left edge to the rightmost button's right edge
         * plus 60, and as tall as the panel plus 60; buttons reaching x = 120 give a width of 180.
         */
        private boolean atEdge(MouseEvent e, JLayer<? extends JComponent> layer) {
            Rectangle rect = new Rectangle();

            for (Component comp : colorPanel.getComponents()) {
                if (comp instanceof ColorButton) {
                    rect.add(comp.getBounds());
                }
            }

            Point screenPoint = e.getLocationOnScreen();
            Point cpLoc = colorPanel.getLocationOnScreen();

            Rectangle cpRect = new Rectangle(cpLoc.x - 30, cpLoc.y - 30, rect.width + 60,
                    colorPanel.getHeight() + 60);

            return cpRect.contains(screenPoint);
        }

        /**
         * Normalizes the press point and current point into a top-left origin with positive size;
         * a press at (50,40) dragged to (20,10) gives x 20, y 10, width 30, height 30 and reverse
         * false.
         */
        private void doDrag(MouseEvent e) {
            endPoint = e.getPoint();
            reverse = endPoint.x > mousePressed.x || endPoint.y > mousePressed.y;

            // Calculate top left and bottom right
            int x1 = Math.min(mousePressed.x, endPoint.x);
            int x2 = Math.max(mousePressed.x, endPoint.x);
            int y1 = Math.min(mousePressed.y, endPoint.y);
            int y2 = Math.max(mousePressed.y, endPoint.y);

            selectRect.setRect(x1, y1, x2 - x1, y2 - y1);
        }

        @Override
        public void paint(Graphics g, JComponent c) {
            super.paint(g, c);

            if (!selectRect.isEmpty()) {
                // A copy of the graphics is used and disposed so the color change does not leak
                // into later painting; the rectangle and each button it intersects get a focus
                // outline, using full button bounds converted into the component's coordinates.
                Graphics2D g2 = (Graphics2D) g.create();

                ColoredButtonUtil.paintFocus(g2, ColoredButtonUtil.getFocusColor(), selectRect.x, selectRect.y,
                        selectRect.width, selectRect.height, 3);

                // statuses layer components
                g2.setColor(Color.blue);

                for (StatusColors statusColors : statuses) {
                    for (TradeType tType : TradeType.values()) {
                        ColorButton button = statusColors.getButton(tType);
                        Rectangle buttonRect = button.getBounds();
                        buttonRect = SwingUtilities.convertRectangle(button.getParent(), buttonRect, c);

                        if (selectRect.intersects(buttonRect)) {
                            ColoredButtonUtil.paintFocus(g2, ColoredButtonUtil.getFocusColor(), buttonRect.x,
                                    buttonRect.y, buttonRect.width, buttonRect.height, 3);
                        }
                    }
                }

                g2.dispose();
            }
        }
    }
}
