/*
 * Builds a Swing panel for changing or cancelling the orders listed in a basket table. It holds a
 * row of side checkboxes, price type and offset controls, and buttons that act either on the
 * selected rows or on all rows. Every button and checkbox reports to actionPerformed, which
 * dispatches on the action command text. Change actions build a side filter mask from the
 * checkboxes, ask the table for a matching entry list and give each entry a price worked out from
 * the current control values. Cancel actions skip the filter and cancel each entry the table
 * returns. Table selection events and checkbox toggles both lead to adjustButtons, which keeps the
 * selection-dependent buttons in step.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.BasketEntryList;
import com.rentazo.fa.data.oe.basket.OrderSideOEBAD;
import com.rentazo.fa.data.oe.basket.PriceOffsetTypeOEBAD;
import com.rentazo.fa.data.oe.basket.PriceTypeOEBAD;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.NPanel;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;

public class ExecutionWaveChangeOrderPanel extends JPanel implements ActionListener, BasketTableSelectionChangedListener {
    private static final long serialVersionUID = -6810530337596333552L;

    /**
     * Loaded once at class initialization. The localized string constants below read from it, so
     * it must stay declared above them, because static initializers run in textual order.
     */
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    protected static final String ORDER_TYPE_TITLE_STRING = theStringBundle.getString("EWCOP_OrderTypeTitle");

    protected static final String CANCEL_TITLE_STRING = theStringBundle.getString("EWCOP_CancelTitle");

    protected static final String CANCEL_SELECTED_STRING = theStringBundle.getString("EWCOP_CancelSelected");

    protected static final String CANCEL_ALL_STRING = theStringBundle.getString("EWCOP_CancelAll");

    protected static final String CHANGE_TITLE_STRING = theStringBundle.getString("EWCOP_ChangeTitle");

    protected static final String CHANGE_SELECTED_STRING = theStringBundle.getString("EWCOP_ChangeSelected");

    protected static final String CHANGE_ALL_STRING = theStringBundle.getString("EWCOP_ChangeAll");

    protected static final String PRICE_STRING = theStringBundle.getString("THEC_Price");

    protected static final String PRICE_OFFSET_STRING = theStringBundle.getString("THEC_PriceOffset");

    protected static final String PRICE_OFFSET_TYPE_STRING = theStringBundle.getString("THEC_PriceOffsetType");

    protected static final String INSIDE_STRING = theStringBundle.getString("THEC_Inside");

    protected static final String PLUS_STRING = theStringBundle.getString("THEC_Plus");

    protected static final String EMPTY_STRING = " ";

    /**
     * Shared font applied to every label, checkbox, button and border title built here.
     */
    protected static Font basketFont = FontList.getMasterList().getFont("Basket");

    protected BasketTable table;

    protected BasketExplorerView basketExplorerView;

    protected JButton cancelAllButton = new JButton(CANCEL_ALL_STRING);

    protected JButton cancelSelectedButton = new JButton(CANCEL_SELECTED_STRING);

    protected JButton changeAllButton = new JButton(CHANGE_ALL_STRING);

    protected JButton changeSelectedButton = new JButton(CHANGE_SELECTED_STRING);

    /**
     * These static option arrays back the two combo boxes below. calculateNewPrice maps the
     * selected strings back to type codes through findPriceType and findPriceOffsetType.
     */
    protected static String[] priceOptions = PriceTypeOEBAD.getStringOptionsWithEntry();

    protected static String[] offsetTypeOptions = PriceOffsetTypeOEBAD.getStringOptions();

    protected JComboBox priceCB = new JComboBox(priceOptions);

    protected JLabel plusLabel = new JLabel(PLUS_STRING);

    protected OffsetNumberField priceOffsetTF = new OffsetNumberField();

    protected JComboBox offsetTypeCB = new JComboBox(offsetTypeOptions);

    protected JCheckBox insideCB = new JCheckBox(INSIDE_STRING);

    protected JCheckBox buyCB = new JCheckBox(OrderSideOEBAD.BUY_STRING);

    protected JCheckBox buyCoverCB = new JCheckBox(OrderSideOEBAD.BUYCOVER_STRING);

    protected JCheckBox sellCB = new JCheckBox(OrderSideOEBAD.SELL_STRING);

    protected JCheckBox shortCB = new JCheckBox(OrderSideOEBAD.SELLSHORT_STRING);

    /**
     * Read from priceOffsetTF while the instance fields initialize, so priceOffsetTF must be
     * declared above it. createPanel forces this height on every labelled control so that they
     * line up.
     */
    protected int preferredComponentHeight = priceOffsetTF.getPreferredSize().height;

    /**
     * Either argument may be null, as the demo main passes. Then no selection listener is
     * registered, and adjustButtons leaves the buttons at their default enabled state.
     * addComponents runs before adjustButtons so the checkboxes are already checked when
     * enablement is first computed.
     */
    public ExecutionWaveChangeOrderPanel(BasketExplorerView basketExplorerView, BasketTable table) {
        this.table = table;
        this.basketExplorerView = basketExplorerView;
        addComponents();
        priceOffsetTF.setFocusLostBehavior(0);
        if (table != null) {
            table.addSelectionChangedListener(this);
        }
        adjustButtons();
    }

    protected void addComponents() {
        buyCB.setFont(basketFont);
        buyCoverCB.setFont(basketFont);
        sellCB.setFont(basketFont);
        shortCB.setFont(basketFont);
        buyCB.addActionListener(this);
        buyCoverCB.addActionListener(this);
        sellCB.addActionListener(this);
        shortCB.addActionListener(this);
        // All four sides start checked, so the first filter mask includes every side bit and
        // Change Selected is enabled as soon as rows are selected.
        buyCB.setSelected(true);
        buyCoverCB.setSelected(true);
        sellCB.setSelected(true);
        shortCB.setSelected(true);
        cancelAllButton.addActionListener(this);
        cancelSelectedButton.addActionListener(this);
        changeSelectedButton.addActionListener(this);
        changeAllButton.addActionListener(this);
        cancelAllButton.setFont(basketFont);
        cancelSelectedButton.setFont(basketFont);
        changeSelectedButton.setFont(basketFont);
        changeAllButton.setFont(basketFont);
        // The price combo gets a fixed width of 100 and the plus label keeps its natural width.
        // The offset field and offset type combo use the width of 70 from the two-argument
        // createPanel.
        JPanel pricePanel = createPanel(PRICE_STRING, priceCB, true, 100);
        JPanel plusPanel = createPanel(" ", plusLabel, false, 0);
        JPanel priceOffsetPanel = createPanel(PRICE_OFFSET_STRING, priceOffsetTF);
        JPanel priceOffsetTypePanel = createPanel(PRICE_OFFSET_TYPE_STRING, offsetTypeCB);
        JPanel insidePanel = createPanel(" ", insideCB, false, 0);
        // The inside checkbox panel keeps its natural height but its width is forced to 60.
        Dimension insideDim = insidePanel.getPreferredSize();
        insideDim.width = 60;
        insidePanel.setPreferredSize(insideDim);
        JPanel orderTypePanel = new JPanel();
        BoxLayout orderTypeBoxLayout = new BoxLayout(orderTypePanel, BoxLayout.X_AXIS);
        orderTypePanel.setLayout(orderTypeBoxLayout);
        orderTypePanel.add(buyCB);
        orderTypePanel.add(buyCoverCB);
        orderTypePanel.add(sellCB);
        orderTypePanel.add(shortCB);
        TitledBorder orderTypeBorder = new TitledBorder(new EtchedBorder(), ORDER_TYPE_TITLE_STRING, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.TOP,
                basketFont);
        orderTypePanel.setBorder(orderTypeBorder);
        JPanel optionsPanel = new JPanel();
        BoxLayout boxLayout = new BoxLayout(optionsPanel, BoxLayout.X_AXIS);
        optionsPanel.setLayout(boxLayout);
        optionsPanel.add(pricePanel);
        optionsPanel.add(plusPanel);
        optionsPanel.add(priceOffsetPanel);
        optionsPanel.add(Box.createHorizontalStrut(5));
        optionsPanel.add(priceOffsetTypePanel);
        optionsPanel.add(Box.createHorizontalStrut(5));
        optionsPanel.add(insidePanel);
        JPanel changeButtonPanel = new JPanel();
        BoxLayout changeButtonBoxLayout = new BoxLayout(changeButtonPanel, BoxLayout.X_AXIS);
        changeButtonPanel.setLayout(changeButtonBoxLayout);
        // Glue pushes the two change buttons to the right edge of their row.
        changeButtonPanel.add(Box.createHorizontalGlue());
        changeButtonPanel.add(changeSelectedButton);
        changeButtonPanel.add(Box.createHorizontalStrut(5));
        changeButtonPanel.add(changeAllButton);
        JPanel changePanel = new JPanel();
        BoxLayout changePanelBoxLayout = new BoxLayout(changePanel, BoxLayout.Y_AXIS);
        changePanel.setLayout(changePanelBoxLayout);
        changePanel.add(orderTypePanel);
        changePanel.add(Box.createVerticalStrut(5));
        changePanel.add(optionsPanel);
        changePanel.add(Box.createVerticalStrut(5));
        changePanel.add(changeButtonPanel);
        TitledBorder changeBorder = new TitledBorder(new EtchedBorder(), CHANGE_TITLE_STRING, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.TOP, basketFont);
        changePanel.setBorder(changeBorder);
        JPanel cancelParentPanel = new JPanel();
        // Two rows with a 5 pixel vertical gap put Cancel Selected above Cancel All.
        JPanel cancelPanel = new JPanel(new GridLayout(2, 1, 0, 5));
        TitledBorder cancelBorder = new TitledBorder(new EtchedBorder(), CANCEL_TITLE_STRING, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.TOP, basketFont);
        cancelParentPanel.setBorder(cancelBorder);
        cancelPanel.add(cancelSelectedButton);
        cancelPanel.add(cancelAllButton);
        NPanel.addCentered(cancelPanel, cancelParentPanel);
        // The change controls take the center and the cancel group sits to the east.
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(changePanel, BorderLayout.CENTER);
        mainPanel.add(cancelParentPanel, BorderLayout.EAST);
        NPanel.addCentered(mainPanel, this);
        addComponentNames();
    }

    /**
     * Gives each interactive control a fixed name that does not depend on the localized text shown
     * to the user.
     */
    private void addComponentNames() {
        setCompName(cancelAllButton, "button.cancel.all");
        setCompName(cancelSelectedButton, "button.cancel.selected");
        setCompName(changeAllButton, "button.change.all");
        setCompName(changeSelectedButton, "button.change.selected");
        setCompName(priceCB, "combobox.price");
        setCompName(priceOffsetTF, "field.price.offset");
        setCompName(offsetTypeCB, "combobox.offset.type");
        setCompName(insideCB, "checkbox.inside");
        setCompName(buyCB, "checkbox.buy");
        setCompName(buyCoverCB, "checkbox.buycover");
        setCompName(sellCB, "checkbox.sell");
        setCompName(shortCB, "checkbox.sellshort");
    }

    private void setCompName(Component comp, String name) {
        if (comp != null) {
            comp.setName(name);
        }
    }

    public JPanel createPanel(String labelString, JComponent valueComponent) {
        return createPanel(labelString, valueComponent, true, 70);
    }

    /**
     * Stacks a centered label above the value component and gives both the same preferred size.
     * The width is the value's own preferred width, or resizeSize when resize is set, and the
     * height is always preferredComponentHeight. For example, createPanel(PRICE_STRING, priceCB,
     * true, 100) yields width 100 and the offset field's height, whatever height the combo itself
     * would prefer. The value component's font is replaced with basketFont.
     */
    public JPanel createPanel(String labelString, JComponent valueComponent, boolean resize, int resizeSize) {
        JPanel panel = new JPanel();
        BoxLayout boxLayout = new BoxLayout(panel, BoxLayout.Y_AXIS);
        panel.setLayout(boxLayout);
        JLabel label = new JLabel(labelString);
        label.setFont(basketFont);
        valueComponent.setFont(basketFont);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        JPanel labelpanel = new JPanel(new BorderLayout());
        labelpanel.add(label, BorderLayout.CENTER);
        panel.add(labelpanel);
        panel.add(valueComponent);
        Dimension prefDim = valueComponent.getPreferredSize();
        if (resize) {
            prefDim.width = resizeSize;
        }
        prefDim.height = preferredComponentHeight;
        valueComponent.setPreferredSize(prefDim);
        label.setPreferredSize(prefDim);
        return panel;
    }

    /**
     * None of these buttons or checkboxes sets an explicit action command, so Swing reports their
     * label text. That is why the command is compared with the same localized strings used to
     * build them. Branches are tried in order, so if two localized texts were equal, only the
     * first matching action would run.
     */
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if (CANCEL_ALL_STRING.equals(command)) {
            cancelAllOrders();
        } else if (CANCEL_SELECTED_STRING.equals(command)) {
            cancelSelectedOrders();
        } else if (CHANGE_SELECTED_STRING.equals(command)) {
            changeSelectedOrders();
        } else if (CHANGE_ALL_STRING.equals(command)) {
            changeAllOrders();
        } else if (OrderSideOEBAD.BUY_STRING.equals(command) || OrderSideOEBAD.BUYCOVER_STRING.equals(command) || OrderSideOEBAD.SELL_STRING.equals(command)
                || OrderSideOEBAD.SELLSHORT_STRING.equals(command)) {
            adjustButtons();
        }
    }

    /**
     * Does nothing until both the view and the table are set. Cancel Selected needs at least one
     * selected row, and Change Selected needs a selected row plus at least one checked side.
     * Cancel All and Change All are never disabled here.
     */
    protected void adjustButtons() {
        if ((this.basketExplorerView != null) && (this.table != null)) {
            int[] selectedRows = this.table.getSelectedRows();
            boolean rowsSelected = selectedRows.length != 0;
            this.cancelSelectedButton.setEnabled(rowsSelected);
            boolean enableChangeSelected = false;
            boolean orderTypeSelected = false;
            if (this.buyCB.isSelected() || this.buyCoverCB.isSelected() || this.sellCB.isSelected() || this.shortCB.isSelected()) {
                orderTypeSelected = true;
            }
            if ((rowsSelected) && (orderTypeSelected)) {
                enableChangeSelected = true;
            }
            this.changeSelectedButton.setEnabled(enableChangeSelected);
        }
    }

    /**
     * The table calls this through the listener registered in the constructor, so the button
     * states follow row selection.
     */
    public void selectionChanged(ListSelectionEvent e) {
        adjustButtons();
    }

    /**
     * Sets bits for each checked side: buy adds 1 and 0x10, buy cover adds 2, sell adds 4 and
     * 0x20, and short adds 8 and 0x40. With buy and sell checked, the mask is 1|0x10|4|0x20 = 0x35
     * (53). With none checked, it is 0.
     */
    protected int getFilterMask() {
        int filterMask = 0;
        if (this.buyCB.isSelected()) {
            filterMask |= 1;
            filterMask |= 0x10;
        }
        if (this.buyCoverCB.isSelected()) {
            filterMask |= 2;
        }
        if (this.sellCB.isSelected()) {
            filterMask |= 4;
            filterMask |= 0x20;
        }
        if (this.shortCB.isSelected()) {
            filterMask |= 8;
            filterMask |= 0x40;
        }
        return filterMask;
    }

    /**
     * Uses every viewable entry that passes the side filter. Without a table the list stays null,
     * and changeOrders only rewrites the offset field.
     */
    protected void changeAllOrders() {
        BasketEntryList basketEntryList = null;
        int filterMask = getFilterMask();
        if (this.table != null) {
            basketEntryList = this.table.generateViewableBasketEntryList(filterMask);
        }
        changeOrders(basketEntryList);
    }

    /**
     * Same as changeAllOrders, but limited to the selected rows that pass the side filter.
     */
    protected void changeSelectedOrders() {
        BasketEntryList basketEntryList = null;
        int filterMask = getFilterMask();
        if (this.table != null) {
            basketEntryList = this.table.generateSelectedBasketEntryList(filterMask);
        }
        changeOrders(basketEntryList);
    }

    /**
     * Each entry gets its own price because the result can depend on entry data, and the control
     * values are read again for every entry. A null list still goes through
     * calculateNewPrice(null), which writes the parsed offset back to the field and returns 0.
     */
    protected void changeOrders(BasketEntryList basketEntryList) {
        if (basketEntryList != null) {
            Iterator<BasketEntry> iterator = basketEntryList.iterator();
            while (iterator.hasNext()) {
                BasketEntry basketEntry = iterator.next();
                double newPrice = calculateNewPrice(basketEntry);
                basketEntry.changeOrder(newPrice);
            }
        } else {
            calculateNewPrice(null);
        }
    }

    /**
     * Maps both combo selections back to type codes, reads the inside flag and parses the offset
     * for the chosen price type. It then writes that parsed offset back into the field, even when
     * the entry is null. The entry's ENTRY_PRICE attribute is fetched only when the price type
     * code is 5; otherwise 0.0 is passed. The entry computes the price itself, and a null entry
     * yields 0.0.
     */
    protected double calculateNewPrice(BasketEntry basketEntry) {
        double price = 0.0D;
        String priceOffsetTypeString = (String) this.offsetTypeCB.getSelectedItem();
        int priceOffsetType = PriceOffsetTypeOEBAD.findPriceOffsetType(priceOffsetTypeString);
        String selectedPriceType = (String) priceCB.getSelectedItem();
        int priceType = PriceTypeOEBAD.findPriceType(selectedPriceType);
        boolean inside = this.insideCB.isSelected();
        double priceOffset = this.priceOffsetTF.getDouble(priceType);
        this.priceOffsetTF.setValue(priceOffset);
        double entryPrice = 0.0D;
        if (basketEntry != null) {
            if (priceType == 5) {
                entryPrice = basketEntry.getAttributeDoubleValue(BasketConstants.ENTRY_PRICE);
            }
            price = basketEntry.calculatePrice(priceType, priceOffset, priceOffsetType, inside, entryPrice);
        }
        return price;
    }

    /**
     * Cancels every selected row, whatever the side checkboxes hold. Returns without action when
     * there is no table.
     */
    protected void cancelSelectedOrders() {
        if (this.table == null) {
            return;
        }
        BasketEntryList basketEntryList = this.table.generateSelectedBasketEntryList();
        cancelOrders(basketEntryList);
    }

    /**
     * Cancels every entry the table lists, with no side filter.
     */
    protected void cancelAllOrders() {
        if (this.table == null) {
            return;
        }
        BasketEntryList basketEntryList = this.table.generateBasketEntryList();
        cancelOrders(basketEntryList);
    }

    /**
     * Cancels each entry in iteration order. The list must not be null.
     */
    protected void cancelOrders(BasketEntryList basketEntryList) {
        Iterator<BasketEntry> iterator = basketEntryList.iterator();
        while (iterator.hasNext()) {
            BasketEntry basketEntry = iterator.next();
            basketEntry.cancelOrder();
        }
    }

    /**
     * Standalone preview that shows the panel in a frame with no view or table, so the actions
     * find no entries and button enablement stays at its defaults. If the Windows look and feel
     * cannot be set, the failure is ignored and the current look and feel is kept. The frame is
     * built on the event thread through invokeLater.
     */
    public static void main(String[] args) {
        try {
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        } catch (Exception localException) {
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JFrame frame = new JFrame();
                frame.setDefaultCloseOperation(3);
                frame.setBounds(100, 100, 500, 400);
                ExecutionWaveChangeOrderPanel panel = new ExecutionWaveChangeOrderPanel(null, null);
                frame.getContentPane().setLayout(new BorderLayout());
                frame.getContentPane().add(panel, BorderLayout.NORTH);
                frame.setVisible(true);
            }
        });
    }

    public void cleanup() {
    }
}
