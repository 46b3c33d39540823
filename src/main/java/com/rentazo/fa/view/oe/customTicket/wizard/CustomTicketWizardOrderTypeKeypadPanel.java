/*
 * Lets the user lay out an order-type keypad as a grid of combo boxes. Both the row count and the
 * column count run from 1 to 10, and every cell offers "not defined" plus each order type from the
 * order-type ClickPadData. Loading reads the size and the cell values from ClickPadData into the
 * grid. Saving first applies the typed size, then collects the cell values in row-major order and
 * hands them back to ClickPadData, which writes them to the ticket under ORDER_TYPES_FIELD. Apply
 * rebuilds the grid and keeps the existing selections by position.
 */
package com.rentazo.fa.view.oe.customTicket.wizard;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.view.WizardDialog;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NVIntegerField;
import com.rentazo.fa.view.depthtrade.ClickPadData;
import com.rentazo.fa.view.laf.LAFThemeFactory;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * Represents the panel included in the Custom Ticket Wizard that allows the user to setup a grid of values to select order types
 * (the order type keypad).
 */
public class CustomTicketWizardOrderTypeKeypadPanel extends CustomTicketWizardPanel {

    public static final String TITLE = "Order Type Keypad";
    public static final String NOT_DEFINED = "";
    public static final String ORDER_TYPES_FIELD = "field.order.types";
    /**
     * These bounds cover both rows and columns: the integer fields are built with them and
     * setGridSize clamps to them.
     */
    private static final int MAX_RC = 10;
    private static final int MIN_RC = 1;

    private JPanel mainPanel = new JPanel();
    private JPanel keypadPanel = new JPanel();

    private JLabel columnsLabel = new JLabel("Number of Keypad Columns (1 - " + MAX_RC + ")");
    private JLabel rowsLabel = new JLabel("Number of Keypad Rows (1 - " + MAX_RC + ")");

    private NVIntegerField columnsField = new NVIntegerField(1, MIN_RC, MAX_RC);
    private NVIntegerField rowsField = new NVIntegerField(1, MIN_RC, MAX_RC);
    private JButton applyButton = new JButton("Apply");

    private JLabel valuesLabel = new JLabel("Keypad Values");

    private List<OEFieldOrderType> allOrderTypes = null;
    /**
     * Shared source list for every cell's model; index 0 is always the "not defined" wrapper.
     */
    private Vector<OrderTypeWrapper> comboItems = new Vector<OrderTypeWrapper>();

    private ClickPadData clickPadData = new ClickPadData();

    /**
     * Holds the current cells in row-major order, so entry i pairs with value i in ClickPadData's
     * list; setGridSize rebuilds it on every call.
     */
    private List<JComboBox> comboList = new ArrayList<JComboBox>();

    private CellConstraints cell = new CellConstraints();

    public CustomTicketWizardOrderTypeKeypadPanel() {
        super(null, null);
        initPrivate();
    }

    public CustomTicketWizardOrderTypeKeypadPanel(WizardDialog parentWizard, OECustomTicket customTicket) {
        super(parentWizard, customTicket);
        initPrivate();
        loadFromCustomTicket();
    }

    private void initPrivate() {
        // Replaces the instance from the field initializer; all later loads and saves go through
        // this order-type instance.
        clickPadData = ClickPadData.getOrderTypeInstance();
        allOrderTypes = clickPadData.getAllValuesList();
        // Must run before loadUIFrom, because setGridSize builds each combo from comboItems.
        initComboItems();
        initComponents();
        loadUIFrom(clickPadData);
    }

    private void initComboItems() {
        comboItems.clear();
        // The null wrapper is inserted first so that selecting index 0 means "no order type";
        // applyAction and setGridSize rely on this position.
        comboItems.add(new OrderTypeWrapper(null));
        for (OEFieldOrderType otype : allOrderTypes) {
            OrderTypeWrapper wrapper = new OrderTypeWrapper(otype);
            comboItems.add(wrapper);
        }
    }

    @Override
    public boolean checkValid() {
        return true;
    }

    private void loadUIFrom(ClickPadData data) {

        // Argument order is columns, then rows, matching setGridSize's signature.
        setGridSize(data.getCurrentKeypadColumns(), data.getCurrentKeypadRows());
        for (JComboBox comboBox : comboList) {
            // Cells are cleared (index -1) rather than set to "not defined", so cells without a
            // stored value show nothing; saveUITo turns an empty selection into null.
            comboBox.setSelectedIndex(-1);
        }
        List selections = data.getCurrentValuesList();
        int index = 0;
        for (JComboBox comboBox : comboList) {
            if (index < selections.size()) {
                OEFieldOrderType field = (OEFieldOrderType) selections.get(index);
                if (field != null) {
                    // JComboBox matches a fresh wrapper to a list entry through equals, which
                    // compares display strings; if no entry matches, the cell stays empty.
                    comboBox.setSelectedItem(new OrderTypeWrapper(field));
                }
            }
            index++;
        }
    }

    private void saveUITo(ClickPadData data) {
        // getInt(0) yields 0 for an empty field; when called from saveToCustomTicket, applyAction
        // has already written the clamped size back into these fields.
        int rows = rowsField.getInt(0);
        int columns = columnsField.getInt(0);
        // One entry per cell in row-major order; both empty cells and "not defined" cells add
        // null.
        List values = new ArrayList();
        for (JComboBox comboBox : comboList) {
            OEFieldOrderType field = null;
            OrderTypeWrapper wrapper = (OrderTypeWrapper) comboBox.getSelectedItem();
            if (wrapper != null) {
                field = wrapper.getOrderTypeField();
            }
            values.add(field);
        }
        // Argument order here is rows, then columns.
        data.initCurrentKeypad(rows, columns, values);
    }

    @Override
    public void loadFromCustomTicket() {
        // Fills clickPadData from the ticket first, then redraws the grid from it.
        clickPadData.loadFromCustomTicket(customTicket, ORDER_TYPES_FIELD);
        loadUIFrom(clickPadData);
    }

    @Override
    public void saveToCustomTicket() {
        //In case the apply button was not pressed before.
        applyAction();
        // applyAction also rebuilds comboList to the typed size, so the value count here equals
        // rows times columns.
        saveUITo(clickPadData);
        clickPadData.saveToCustomTicket(customTicket, ORDER_TYPES_FIELD);
    }


    private void initComponents() {

        NLabel tmp = new NLabel();
        tmp.setFontBold();

        rowsField.setColumns(3);
        columnsField.setColumns(3);

        rowsField.setHorizontalAlignment(SwingConstants.RIGHT);
        columnsField.setHorizontalAlignment(SwingConstants.RIGHT);

        applyButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                applyAction();
            }
        });

        // Labels sit in column 1 and fields in column 3; the Apply button spans rows 1 to 3 of
        // column 5, centered.
        JPanel rcPanel = new JPanel(new FormLayout("default, 10dlu, fill:default, 15dlu, default, 0px:grow", "pref, 2dlu, pref"));
        rcPanel.add(rowsLabel, cell.xy(1, 1));
        rcPanel.add(rowsField, cell.xy(3, 1));
        rcPanel.add(columnsLabel, cell.xy(1, 3));
        rcPanel.add(columnsField, cell.xy(3, 3));
        rcPanel.add(applyButton, cell.xywh(5, 1, 1, 3, "C,C"));

        // Replaces the panel from the field initializer; only this instance is added to the
        // layout.
        mainPanel = new JPanel(new FormLayout("10dlu, left:default:grow", "5px, default, 15dlu, default, 5dlu, default, 5px"));
        keypadPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));

        mainPanel.add(rcPanel, cell.xy(2, 2));
        mainPanel.add(valuesLabel, cell.xy(2, 4));
        mainPanel.add(keypadPanel, cell.xy(2, 6));

        NLabel titleLabel = new NLabel(TITLE);
        titleLabel.setFontStyle(Font.BOLD, 4);

        setLayout(new FormLayout("10dlu, fill:default:grow, 10dlu", "3dlu, default, 5dlu, fill:default:grow, 5dlu"));
        add(titleLabel, cell.xy(2, 2, "C,C"));
        add(mainPanel, cell.xy(2, 4));
    }

    private void applyAction() {

        int rows = rowsField.getInt(0);
        int columns = columnsField.getInt(0);

        // Selections are captured before setGridSize discards the old combos.
        List<OrderTypeWrapper> selections = new ArrayList<OrderTypeWrapper>();
        for (JComboBox comboBox : comboList) {
            OrderTypeWrapper wrapper = (OrderTypeWrapper) comboBox.getSelectedItem();
            selections.add(wrapper);
        }

        // Out-of-range input is clamped here; for example, a typed 0 becomes 1 and 15 becomes 10.
        setGridSize(columns, rows);

        int index = 0;
        for (JComboBox comboBox : comboList) {
            // Selections are kept by row-major index, not by row and column. For example, going
            // from 2x2 to 3x3 moves old cell 2 (row 0... second row, first column) to new index 2,
            // which is row 0, column 2.
            if (index < selections.size()) {
                OrderTypeWrapper wrapper = selections.get(index);
                // A null wrapper from an empty cell is passed on, so that cell stays empty.
                comboBox.setSelectedItem(wrapper);
            } else {
                // Cells beyond the old count start at "not defined".
                comboBox.setSelectedIndex(0);
            }
            index++;
        }
    }

    /**
     * Writes the clamped values back into the fields and recreates every combo, so earlier
     * selections are lost unless the caller restores them.
     */
    private void setGridSize(int columns, int rows) {

        if (rows < MIN_RC) {
            rows = MIN_RC;
        }
        if (rows > MAX_RC) {
            rows = MAX_RC;
        }
        if (columns < MIN_RC) {
            columns = MIN_RC;
        }
        if (columns > MAX_RC) {
            columns = MAX_RC;
        }

        rowsField.setValue(rows);
        columnsField.setValue(columns);
        keypadPanel.removeAll();

        FormLayout layout = new FormLayout();

        comboList.clear();

        for (int c = 0; c < columns; c++) {
            // Cells use odd 1-based indices, and the 1dlu gaps take the even ones; for example,
            // c=0 gives column 1 and c=1 gives column 3.
            int column = c * 2 + 1;
            ColumnSpec cspec = ColumnSpec.decode("fill:default");
            layout.appendColumn(cspec);
            layout.appendColumn(ColumnSpec.decode("1dlu"));
            // Grouping gives every cell column the same width; rows are grouped the same way
            // below.
            layout.addGroupedColumn(column);
        }
        for (int r = 0; r < rows; r++) {
            int row = r * 2 + 1;
            RowSpec rspec = RowSpec.decode("fill:default");
            layout.appendRow(rspec);
            layout.appendRow(RowSpec.decode("1dlu"));
            layout.addGroupedRow(row);
        }

        keypadPanel.setLayout(layout);

        int count = columns * rows;
        for (int x = 0; x < count; x++) {
            // Each cell gets its own model, built over the shared comboItems vector.
            NJComboBox combo = new NJComboBox(new DefaultComboBoxModel(comboItems));
            comboList.add(combo);
            combo.setSelectedIndex(0);
        }

        // now attach the combos and the grid positions
        int index = 0;
        // This local instance shadows the field of the same name.
        CellConstraints cell = new CellConstraints();
        for (int r = 0; r < rows; r++) {
            int row = r * 2 + 1;
            for (int c = 0; c < columns; c++) {
                // The index equals r * columns + c; for example, with 3 columns, r=1 and c=2 takes
                // combo 5 and places it at column 5, row 3.
                JComboBox combo = comboList.get(index);
                int column = c * 2 + 1;
                keypadPanel.add(combo, cell.xy(column, row));
                index++;
            }
        }
        // Forces a new layout pass after the children are replaced.
        keypadPanel.invalidate();
        mainPanel.validate();
        mainPanel.repaint();
    }

    /**
     * Mapper class to handle the not defined value of OEField types.
     */
    private class OrderTypeWrapper {
        /**
         * Stays null for the "not defined" entry.
         */
        OEFieldOrderType orderTypeField = null;


        String displayString = null;


        OrderTypeWrapper(OEFieldOrderType field) {
            if (field != null) {
                int id = field.getInteger();
                // Integer values 2 and 3 get the fixed labels shown below instead of the type's
                // own display string.
                if (id == 2) {
                    displayString = "STOP MKT";
                } else if (id == 3) {
                    displayString = "STOP LMT";
                } else {
                    displayString = field.getDisplayString();
                }
                orderTypeField = field;
            } else {
                displayString = "not defined";
            }
        }

        public OEFieldOrderType getOrderTypeField() {
            return orderTypeField;
        }

        public String getDisplayString() {
            return displayString;
        }

        public String toString() {
            return getDisplayString();
        }

        /**
         * The hash uses only displayString, which keeps it consistent with equals.
         */
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((displayString == null) ? 0 : displayString.hashCode());
            return result;
        }

        /**
         * Equality depends on the display string alone, so a wrapper built around a loaded order
         * type matches the list entry with the same label.
         */
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final OrderTypeWrapper other = (OrderTypeWrapper) obj;
            if (displayString == null) {
                if (other.displayString != null) {
                    return false;
                }
            } else if (!displayString.equals(other.displayString)) {
                return false;
            }
            return true;
        }
    }


    /**
     * Preview entry point: the no-argument constructor has no wizard or ticket, so it shows only
     * the ClickPadData defaults.
     */
    public static void main(String[] args) {
        try {
            // If the theme fails to load, the default look and feel stays in place.
            LookAndFeelUtil.setLookAndFeel(LAFThemeFactory.getPredefinedTheme("theme.default.Charcoal"));
        } catch (Exception ignored) {
        }

        CustomTicketWizardOrderTypeKeypadPanel panel = new CustomTicketWizardOrderTypeKeypadPanel();

        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        frame.getContentPane().setLayout(new FormLayout("5px, fill:default:grow, 5px", "5px, fill:default:grow, 5px"));
        frame.getContentPane().add(panel, "2,2");
        frame.pack();
        frame.setLocation(800, 300);
        frame.setVisible(true);
    }
}
