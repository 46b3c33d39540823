/*
 * Provides the wizard page where the user picks the keyboard tab order for a custom ticket: either
 * the ticket's default order or a custom order built by moving fields between an excluded list and
 * an ordered list. loadFromCustomTicket gathers the ticket's field keys and fills four FieldItem
 * lists, three of which are mirrored into list models. Arrow buttons, Up/Down, double clicks and
 * drag-and-drop all edit customOrderFields and customExcludedFields and then refresh the models,
 * and checkSelectCustom switches the radio buttons to match. saveToCustomTicket writes the radio
 * choice, the order keys and the tab-on-multiplier flag back to the ticket.
 */
package com.rentazo.fa.view.oe.customTicket.wizard;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.view.WizardDialog;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.common.ui.ObjectListTransferHandler;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.customTicket.cm.CustomColumnTicket;
import com.rentazo.fa.view.oe.customTicket.cm.CustomRowTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.DropMode;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

public class CustomTicketWizardFocusPanel extends CustomTicketWizardPanel {
    public static final String TITLE = "Tabbing";

    private final Icon RIGHT_ICON = ViewDefaults.getMoveRightImageIcon();
    private final Icon LEFT_ICON = ViewDefaults.getMoveLeftImageIcon();
    private final Icon UP_ICON = ViewDefaults.getMoveUpImageIcon();
    private final Icon DOWN_ICON = ViewDefaults.getMoveDownImageIcon();

    private static final String USE_DEFAULT_ORDER = "Use Default Order";
    private static final String USE_CUSTOM_ORDER = "Use Custom Order";

    private static final String DEFAULT_ORDER = "Default Order";
    private static final String EXCLUDED_FIELDS = "Excluded Fields";
    private static final String CUSTOM_ORDER = "Custom Order";
    private static final String RESET = "Set to Default Order";
    private static final String TAB_ON_MULTIPLIER = "Tab to next field when Size multiplier k or m is used";

    private CellConstraints cell = new CellConstraints();

    /**
     * The selected border is a 2px line; the unselected one is a 1px gray line plus a 1px empty
     * inset, so both are 2px thick and swapping them never shifts the layout.
     */
    private Border borderSelected = BorderFactory.createLineBorder(new Color(32, 64, 200), 2);
    private Border borderNotSelected = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1), BorderFactory.createEmptyBorder(1, 1, 1, 1));

    private JCheckBox tabOutOnSizeMultiplierCheckBox = new JCheckBox(TAB_ON_MULTIPLIER);

    private NLabel headerLabel = new NLabel(TITLE);
    private JRadioButton defaultOrderRadio = new JRadioButton(USE_DEFAULT_ORDER, true);
    private JRadioButton customOrderRadio = new JRadioButton(USE_CUSTOM_ORDER, false);

    private NLabel defaultOrderLabel = new NLabel(DEFAULT_ORDER);
    private NLabel customExcludedLabel = new NLabel(EXCLUDED_FIELDS);
    private NLabel customOrderLabel = new NLabel(CUSTOM_ORDER);

    private JButton resetButton = new JButton(RESET);

    private JPanel defaultPanel = new JPanel();
    private JPanel customPanel = new JPanel();

    /**
     * initComponents replaces these lists with ones bound to the models below.
     */
    private JList defaultOrderTable = new JList();
    private JList customExcludedTable = new JList();
    private JList customOrderTable = new JList();

    /**
     * Null until initComponents runs; loadFromCustomTicket dereferences them, so it must be called
     * after initComponents.
     */
    private MyListModel defaultOrderModel = null;
    private MyListModel customExcludedModel = null;
    private MyListModel customOrderModel = null;

    /**
     * ticketFields holds every field key found on the ticket; on load, customOrderFields and
     * customExcludedFields split ticketFields between them, and defaultOrderFields keeps the
     * default order for display and comparison.
     */
    private List<FieldItem> ticketFields;
    private List<FieldItem> defaultOrderFields;
    private List<FieldItem> customExcludedFields;
    private List<FieldItem> customOrderFields;


    /**
     * The order matters: initComponents creates the list models that loadFromCustomTicket fills.
     */
    public CustomTicketWizardFocusPanel(WizardDialog parentWizard, OECustomTicket customTicket) {
        super(parentWizard, customTicket);

        initComponents();
        loadFromCustomTicket();
    }

    /**
     * Any order is accepted, including an empty custom order.
     */
    public boolean checkValid() {
        return true;
    }

    /**
     * Rebuilds all four field lists from the ticket, so calling it again discards unsaved edits on
     * this page.
     */
    public void loadFromCustomTicket() {
        defaultOrderFields = new ArrayList<FieldItem>();
        customExcludedFields = new ArrayList<FieldItem>();
        customOrderFields = new ArrayList<FieldItem>();

        // Keys are collected row by row for a row ticket or column by column for a column ticket,
        // followed by the button bar keys, which gives the layout order used when no default order
        // is stored.
        ArrayList<String> ticketFieldKeys = new ArrayList<String>();

        if (customTicket instanceof CustomRowTicket) {
            CustomRowTicket ticket = (CustomRowTicket) customTicket;
            int rowCount = ticket.getRowCount();
            for (int i = 0; i < rowCount; i++) {
                List<String> keys = ticket.getRowKeys(i);
                ticketFieldKeys.addAll(keys);
            }

        } else if (customTicket instanceof CustomColumnTicket) {
            CustomColumnTicket ticket = (CustomColumnTicket) customTicket;
            int columnCount = ticket.getColumnCount();
            for (int i = 0; i < columnCount; i++) {
                List<String> keys = ticket.getColumnKeys(i);
                ticketFieldKeys.addAll(keys);
            }
        }

        if (customTicket.hasButtonBar()) {
            List<String> keys = customTicket.getButtonBarKeys();
            ticketFieldKeys.addAll(keys);
        }

        OECustomTicket.removeSpacerAndSplitKeys(ticketFieldKeys);

        ticketFields = this.getFieldItemList(ticketFieldKeys, false);

        List<String> defaultFocusKeys = customTicket.getDefaultFocusOrderKeys();
        // Without a stored default order, the layout order is used. Otherwise retainAll drops
        // stored keys whose fields are no longer on the ticket; for example, stored A,B,X with X
        // removed gives A,B. Ticket fields missing from the stored order are not appended here, so
        // they end up excluded.
        if ((defaultFocusKeys == null) || (defaultFocusKeys.size() <= 0)) {
            defaultOrderFields.addAll(ticketFields);
        } else {
            OECustomTicket.removeSpacerAndSplitKeys(defaultFocusKeys);
            defaultOrderFields.addAll(this.getFieldItemList(defaultFocusKeys, false));
            defaultOrderFields.retainAll(ticketFields);
        }


        // The custom order starts as a copy of the default order, and every other ticket field is
        // excluded.
        customOrderFields.addAll(defaultOrderFields);
        customExcludedFields.addAll(ticketFields);
        customExcludedFields.removeAll(defaultOrderFields);

        List<String> focusKeys = customTicket.getFocusOrderKeys();
        // A saved custom order replaces that starting point. Excluded fields are computed before
        // retainAll, so the two lists still cover ticketFields between them.
        if ((focusKeys != null) && (focusKeys.size() > 0)) {
            OECustomTicket.removeSpacerAndSplitKeys(focusKeys);
            List<CustomTicketWizardPanel.FieldItem> focusFields = this.getFieldItemList(focusKeys, false);

            customExcludedFields.clear();
            customExcludedFields.addAll(ticketFields);
            customExcludedFields.removeAll(focusFields);

            customOrderFields.clear();
            customOrderFields.addAll(focusFields);
            customOrderFields.retainAll(ticketFields);
        }

        // Selecting the default radio first resets the group on reload; selecting the custom radio
        // afterward deselects the default one through the ButtonGroup.
        defaultOrderRadio.setSelected(true);
        if (customTicket.isUseCustomFocusOrder()) {
            customOrderRadio.setSelected(true);
        }

        defaultOrderModel.setElements(defaultOrderFields);
        customOrderModel.setElements(customOrderFields);

        // Only the excluded list is sorted, because in the custom list the position is the tab
        // order itself.
        Collections.sort(customExcludedFields, new FieldItemComparator());
        customExcludedModel.setElements(customExcludedFields);
        // setSelected does not fire action events, so the borders have to be refreshed here by
        // hand.
        this.updateSelectedBorder();

        tabOutOnSizeMultiplierCheckBox.setSelected(customTicket.isTabOutOnSizeMultiplierKeys());
    }

    /**
     * Returns without writing anything when no ticket is attached.
     */
    public void saveToCustomTicket() {
        if (customTicket == null) return;

        customTicket.setUseCustomFocusOrder(customOrderRadio.isSelected());

        if (customOrderRadio.isSelected()) {
            customTicket.setFocusOrderKeys(getFieldKeyList(customOrderFields));
        } else {
            // In default mode, the custom order is still saved when it differs from the default
            // (element-wise List.equals), so a custom arrangement survives switching modes. A null
            // key list is stored when the two orders match.
            boolean customSameAsDefault = defaultOrderFields.equals(customOrderFields);

            if (!customSameAsDefault) {
                customTicket.setFocusOrderKeys(getFieldKeyList(customOrderFields));
            } else {
                customTicket.setFocusOrderKeys(null);
            }
        }

        customTicket.setTabOutOnSizeMultiplierKeys(tabOutOnSizeMultiplierCheckBox.isSelected());
    }

    private void initComponents() {
        Insets insets = new Insets(0, 4, 1, 4);
        resetButton.setMargin(insets);

        ButtonGroup group = new ButtonGroup();
        group.add(defaultOrderRadio);
        group.add(customOrderRadio);

        defaultOrderLabel.setFontBold();
        customExcludedLabel.setFontBold();
        customOrderLabel.setFontBold();

        // Each JList is rebuilt around its own model. The custom-order model and customOrderFields
        // must stay in the same order, because the actions below use list indices for both.
        defaultOrderModel = new MyListModel();
        defaultOrderTable = new JList(defaultOrderModel);
        defaultOrderTable.setVisibleRowCount(15);

        customOrderModel = new MyListModel();
        customOrderTable = new JList(customOrderModel);
        customOrderTable.setVisibleRowCount(15);

        customExcludedModel = new MyListModel();
        customExcludedTable = new JList(customExcludedModel);
        customExcludedTable.setVisibleRowCount(15);

        customExcludedTable.setDragEnabled(true);
        customOrderTable.setDragEnabled(true);

        // The excluded list accepts drops onto it as a whole, and the ordered list accepts drops
        // between rows so that the drop index becomes the insert position.
        customExcludedTable.setDropMode(DropMode.ON);
        customOrderTable.setDropMode(DropMode.INSERT);

        // The exported row indices are not read by importList; both handlers act on the current
        // selection of the list being dragged from.
        customExcludedTable.setTransferHandler(new ObjectListTransferHandler<Integer>() {
            public List<Integer> getExportList() {
                List<Integer> list = null;
                int[] items = customExcludedTable.getSelectedIndices();
                if ((items != null) && (items.length > 0)) {
                    list = new ArrayList<Integer>();
                    for (int x = 0; x < items.length; x++) {
                        list.add(items[x]);
                    }
                }
                return list;
            }

            public boolean importList(List<Integer> list, int index, JComponent dropTarget) {
                // A drop from the excluded list onto itself is rejected. A drop from the ordered
                // list removes that list's selected fields and puts them back into the excluded
                // list.
                if (customExcludedTable == dropTarget) {
                    return false;
                }

                CustomTicketWizardFocusPanel.this.removeSelectedAction();
                return true;
            }
        });

        customOrderTable.setTransferHandler(new ObjectListTransferHandler<Integer>() {
            public List<Integer> getExportList() {
                List<Integer> list = null;
                int[] items = customOrderTable.getSelectedIndices();
                if ((items != null) && (items.length > 0)) {
                    list = new ArrayList<Integer>();
                    for (int x = 0; x < items.length; x++) {
                        list.add(items[x]);
                    }
                }
                return list;
            }

            // Dropping within the ordered list moves its selection to the drop index; dropping
            // from the excluded list inserts that selection there. Both paths update the lists
            // themselves and return false.
            public boolean importList(List<Integer> list, int index, JComponent dropTarget) {
                if (customOrderTable == dropTarget) {
                    CustomTicketWizardFocusPanel.this.moveSelectedAction(index);
                } else {
                    CustomTicketWizardFocusPanel.this.addSelectedAction(index);
                }
                return false;
            }
        });

        // A double click moves the clicked list's selection to the other list; added fields are
        // appended at the end.
        MouseAdapter dblClickListener = new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    Object source = e.getSource();
                    if (source == customExcludedTable) {
                        CustomTicketWizardFocusPanel.this.addSelectedAction(-1);
                    } else if (source == customOrderTable) {
                        CustomTicketWizardFocusPanel.this.removeSelectedAction();
                    }
                }
            }
        };
        customExcludedTable.addMouseListener(dblClickListener);
        customOrderTable.addMouseListener(dblClickListener);

        JPanel rightLeftButtonPanel = createRightLeftButtonGroup();
        JPanel upDownButtonPanel = createUpDownButtonGroup();

        CellConstraints cell = new CellConstraints();

        FormLayout layout1 = new FormLayout(
                "5dlu, fill:120px:grow, 5dlu",
                "5px, default, 2dlu, fill:default:grow, 5dlu, 18px:grow, 5px");
        defaultPanel.setLayout(layout1);
        defaultPanel.add(defaultOrderLabel, cell.xy(2, 2));
        defaultPanel.add(new JScrollPane(defaultOrderTable), cell.xy(2, 4));

        // Columns 2 and 6 hold the two lists and share extra width equally; column 4 holds the
        // right/left arrow buttons between them.
        FormLayout layout2 = new FormLayout(
                "5dlu, fill:120px:grow(50), 3dlu, fill:default, 3dlu, fill:120px:grow(50), 5dlu",
                "5px, default, 2dlu, fill:default:grow, 5dlu, fill:[18px,default], 5px");
        customPanel.setLayout(layout2);
        customPanel.add(customExcludedLabel, cell.xy(2, 2));
        customPanel.add(customOrderLabel, cell.xy(6, 2));
        customPanel.add(new JScrollPane(customExcludedTable), cell.xy(2, 4));
        customPanel.add(rightLeftButtonPanel, cell.xy(4, 4));
        customPanel.add(new JScrollPane(customOrderTable), cell.xy(6, 4));
        // The reset button spans columns 2–5 and is right-aligned, and the up/down buttons sit
        // under the ordered list.
        customPanel.add(resetButton, cell.xyw(2, 6, 4, "R,F"));
        customPanel.add(upDownButtonPanel, cell.xy(6, 6));

        headerLabel.setFontStyle(Font.BOLD, 4);
        defaultOrderRadio.setFont(defaultOrderLabel.getFont());
        customOrderRadio.setFont(defaultOrderLabel.getFont());

        defaultPanel.setBorder(borderSelected);
        customPanel.setBorder(borderNotSelected);

        JPanel tabOutPanel = new JPanel(new FormLayout("5dlu, left:default:grow, 5dlu", "2dlu, default, 2dlu"));
        tabOutPanel.setBorder(ViewDefaults.getTitleBorder());
        tabOutPanel.add(tabOutOnSizeMultiplierCheckBox, cell.xy(2, 2));

        // The default panel takes 30 parts of extra width and the custom panel 60, so the custom
        // side grows twice as fast.
        this.setLayout(new FormLayout("5dlu, fill:default:grow(30), 8dlu, fill:default:grow(60), 5dlu", "2dlu, default, 2dlu, default, 2dlu, fill:default:grow, 2dlu, default, 5dlu"));
        this.add(headerLabel, cell.xyw(2, 2, 3, "C,C"));
        this.add(defaultOrderRadio, cell.xy(2, 4, "C,C"));
        this.add(defaultPanel, cell.xy(2, 6));
        this.add(customOrderRadio, cell.xy(4, 4, "C,C"));
        this.add(customPanel, cell.xy(4, 6));
        this.add(tabOutPanel, cell.xyw(2, 8, 3, "F,C"));

        // Clicking either radio only restyles the borders; neither list changes.
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                CustomTicketWizardFocusPanel.this.updateSelectedBorder();
            }
        };
        defaultOrderRadio.addActionListener(listener);
        customOrderRadio.addActionListener(listener);

        resetButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Reset puts the default order into the custom order, leaves the other ticket
                // fields excluded and switches back to the default radio.
                customExcludedFields.clear();
                customExcludedFields.addAll(ticketFields);
                customExcludedFields.removeAll(defaultOrderFields);
                // The excluded list is re-sorted because it is rebuilt from the unsorted
                // ticketFields.
                Collections.sort(customExcludedFields, new FieldItemComparator());
                customOrderFields.clear();
                customOrderFields.addAll(defaultOrderFields);
                customOrderModel.setElements(customOrderFields);
                customExcludedModel.setElements(customExcludedFields);
                defaultOrderRadio.setSelected(true);
                CustomTicketWizardFocusPanel.this.updateSelectedBorder();
            }
        });
    }


    /**
     * Gives the highlighted border to the panel whose radio is selected and the plain border to
     * the other.
     */
    private void updateSelectedBorder() {
        if (defaultOrderRadio.isSelected()) {
            defaultPanel.setBorder(borderSelected);
            customPanel.setBorder(borderNotSelected);

        } else {
            defaultPanel.setBorder(borderNotSelected);
            customPanel.setBorder(borderSelected);
        }
    }

    private JPanel createUpDownButtonGroup() {
        JButton upButton = new JButton(new UpAction());
        JButton downButton = new JButton(new DownAction());
        initButton(upButton, false);
        initButton(downButton, false);

        JPanel upDownPanel = new JPanel(new FormLayout("0px:grow, default, 5dlu, default, 0px:grow", "default"));
        upDownPanel.add(upButton, cell.xy(2, 1));
        upDownPanel.add(downButton, cell.xy(4, 1));
        return upDownPanel;
    }

    /**
     * These buttons are stacked vertically between the two lists, which is why initButton is
     * called with isVertical true.
     */
    private JPanel createRightLeftButtonGroup() {
        JButton rightButton = new JButton(new RightAction());
        JButton leftButton = new JButton(new LeftAction());
        initButton(rightButton, true);
        initButton(leftButton, true);

        JPanel leftRightPanel = new JPanel(new FormLayout("default", "0px:grow, default, 5dlu, default, 0px:grow"));
        leftRightPanel.add(rightButton, cell.xy(1, 2));
        leftRightPanel.add(leftButton, cell.xy(1, 4));
        return leftRightPanel;
    }

    /**
     * Vertical buttons get tall, narrow margins and horizontal ones get wide, short margins, with
     * slightly different insets under Nimbus. The icon is centered with no text gap.
     */
    private void initButton(JButton button, boolean isVertical) {
        if (isVertical) {
            if (LAFSettings.isNimbusLookAndFeel()) {
                NSwingUtils.setMargin(button, new Insets(10, 2, 10, 2));
            } else {
                NSwingUtils.setMargin(button, new Insets(10, 3, 10, 2));
            }
        } else {
            if (LAFSettings.isNimbusLookAndFeel()) {
                NSwingUtils.setMargin(button, new Insets(3, 12, 3, 12));
            } else {
                NSwingUtils.setMargin(button, new Insets(3, 13, 2, 12));
            }
        }
        button.setHorizontalAlignment(JButton.CENTER);
        button.setVerticalAlignment(JButton.CENTER);
        button.setHorizontalTextPosition(JButton.CENTER);
        button.setVerticalTextPosition(JButton.CENTER);
        button.setIconTextGap(0);
    }


    /**
     * setElements clears the model and adds the list's items in order, so the model shows the same
     * FieldItem objects as the backing list.
     */
    private class MyListModel extends DefaultListModel {
        MyListModel() {
        }

        MyListModel(List<FieldItem> list) {
            for (FieldItem item : list) {
                this.addElement(item);
            }
        }

        /**
         * DefaultListModel is used raw here, so addElement raises an unchecked warning.
         */
        @SuppressWarnings("unchecked")
        public void setElements(List<FieldItem> list) {
            super.removeAllElements();

            for (FieldItem item : list) {
                this.addElement(item);
            }
        }
    }


    private class UpAction extends AbstractAction {
        public UpAction() {
            this.putValue(Action.SMALL_ICON, UP_ICON);
        }

        /**
         * Indices are handled in ascending order. lastItemsRow is the final row of the previously
         * handled selected item, and an item stays put if it is at the top or directly below an
         * item that could not move, so a block against the top keeps its order. Example: rows
         * 0,1,3 give 0 (stays), 1 (stays), 3→2. Rows 2,3 move together to 1,2.
         */
        public void actionPerformed(ActionEvent e) {
            int lastItemsRow = -1;
            int[] rows = customOrderTable.getSelectedIndices();
            // The selection is cleared and rebuilt from each item's final row, so the moved items
            // stay selected.
            customOrderTable.clearSelection();

            for (int x = 0; x < rows.length; x++) {
                int row = rows[x];
                if ((row <= 0) || ((row - 1) == lastItemsRow)) {
                    lastItemsRow = row;
                } else {
                    // The model and customOrderFields are changed in the same way, which keeps
                    // their indices aligned.
                    Object item = customOrderModel.remove(row);

                    customOrderModel.add(row - 1, item);

                    customOrderFields.remove(row);
                    customOrderFields.add(row - 1, (FieldItem) item);

                    lastItemsRow = row - 1;
                }
                customOrderTable.addSelectionInterval(lastItemsRow, lastItemsRow);
            }

            checkSelectCustom();
        }
    }

    private class DownAction extends AbstractAction {
        public DownAction() {
            this.putValue(Action.SMALL_ICON, DOWN_ICON);
        }

        /**
         * Works like UpAction in reverse: indices are handled from last to first, and an item
         * stays if it is on the last row or directly above an item that could not move. With five
         * items and rows 3,4 selected, both stay.
         */
        public void actionPerformed(ActionEvent e) {
            // With an empty list, lastRow would be -1, so the method returns early.
            if (customOrderModel.getSize() < 1) return;

            int lastRow = customOrderModel.getSize() - 1;
            int lastItemsRow = -1;
            int[] rows = customOrderTable.getSelectedIndices();
            customOrderTable.clearSelection();

            for (int x = rows.length - 1; x >= 0; x--) {
                int row = rows[x];
                if ((row >= lastRow) || ((row + 1) == lastItemsRow)) {
                    lastItemsRow = row;
                } else {
                    Object item = customOrderModel.remove(row);

                    customOrderModel.add(row + 1, item);

                    customOrderFields.remove(row);
                    customOrderFields.add(row + 1, (FieldItem) item);

                    lastItemsRow = row + 1;
                }
                customOrderTable.addSelectionInterval(lastItemsRow, lastItemsRow);
            }

            checkSelectCustom();
        }
    }

    private class RightAction extends AbstractAction {
        public RightAction() {
            this.putValue(Action.SMALL_ICON, RIGHT_ICON);
        }

        public void actionPerformed(ActionEvent e) {
            addSelectedAction(-1);
        }
    }

    private class LeftAction extends AbstractAction {
        public LeftAction() {
            this.putValue(Action.SMALL_ICON, LEFT_ICON);
        }

        public void actionPerformed(ActionEvent e) {
            removeSelectedAction();
        }
    }


    /**
     * Moves the excluded list's selection into the custom order at insertIndex. A negative or
     * out-of-range index, such as the -1 used by the arrow button and double click, appends at the
     * end.
     */
    private void addSelectedAction(int insertIndex) {
        List<Integer> selectRows = new ArrayList<Integer>();

        Object[] items = customExcludedTable.getSelectedValues();

        if (items.length == 0) return;

        if ((insertIndex < 0) || (insertIndex > customOrderFields.size())) {
            insertIndex = customOrderFields.size();
        }

        // Items are inserted at the same index in reverse, which keeps their selection order.
        // Example: P,Q at index 2 inserts Q at 2 and then P at 2, giving P,Q at rows 2 and 3, and
        // selectRows becomes [2,3].
        for (int x = items.length - 1; x >= 0; x--) {
            FieldItem item = (FieldItem) items[x];

            int row = x + insertIndex;
            selectRows.add(0, row);

            customOrderFields.add(insertIndex, item);
            customExcludedFields.remove(item);
        }

        // Both models are rebuilt from the backing lists before the new rows are selected.
        customOrderModel.setElements(customOrderFields);
        customExcludedModel.setElements(customExcludedFields);

        for (Integer row : selectRows) {
            customOrderTable.addSelectionInterval(row, row);
        }
        customOrderTable.ensureIndexIsVisible(insertIndex);
        checkSelectCustom();
    }

    /**
     * Moves the ordered list's selection back into the excluded list, which is then re-sorted; the
     * moved fields stay selected, and the list scrolls to the topmost of them.
     */
    private void removeSelectedAction() {
        Object[] items = customOrderTable.getSelectedValues();
        int[] rows = customOrderTable.getSelectedIndices();

        if (items.length == 0) return;

        // Rows are removed from highest to lowest, so removing one row does not shift the indices
        // still to be removed.
        for (int x = rows.length - 1; x >= 0; x--) {
            customOrderFields.remove(rows[x]);
        }

        for (int x = items.length - 1; x >= 0; x--) {
            FieldItem item = (FieldItem) items[x];
            // The contains check keeps a field from being listed twice in the excluded list.
            if (!customExcludedFields.contains(item)) {
                customExcludedFields.add((FieldItem) items[x]);
            }
        }

        customOrderModel.setElements(customOrderFields);

        Collections.sort(customExcludedFields, new FieldItemComparator());
        customExcludedModel.setElements(customExcludedFields);

        int firstSelected = -1;
        for (int x = 0; x < items.length; x++) {
            int row = customExcludedModel.indexOf(items[x]);
            if (row != -1) {
                if ((row < firstSelected) || (firstSelected == -1)) {
                    firstSelected = row;
                }
                customExcludedTable.addSelectionInterval(row, row);
            }
        }

        if (firstSelected != -1) {
            customExcludedTable.ensureIndexIsVisible(firstSelected);
        }

        checkSelectCustom();
    }

    /**
     * Moves the selected rows of the ordered list so that they start at insertIndex, keeping their
     * relative order.
     */
    private void moveSelectedAction(int insertIndex) {
        if ((insertIndex < 0) || (insertIndex > customOrderFields.size())) {
            insertIndex = customOrderFields.size();
        }

        ArrayList<FieldItem> items = new ArrayList<FieldItem>();
        int[] rows = customOrderTable.getSelectedIndices();
        customOrderTable.clearSelection();

        // Each removed row above the insert point shifts it up by one. Example: A,B,C,D,E with B,C
        // dropped at 4: removing C gives 3, removing B gives 2, so A,D,E becomes A,D,B,C,E.
        for (int x = rows.length - 1; x >= 0; x--) {
            int row = rows[x];
            FieldItem item = customOrderFields.remove(row);
            items.add(0, item);
            if (row < insertIndex) {
                insertIndex--;
            }
        }

        // An index at or past the end after removal means the items are appended, with insertIndex
        // set to where they begin.
        if ((insertIndex < 0) || (insertIndex >= customOrderFields.size())) {
            insertIndex = customOrderFields.size();
            for (FieldItem item : items) {
                customOrderFields.add(item);
            }
        } else {
            for (int x = 0; x < items.size(); x++) {
                int row = insertIndex + x;
                FieldItem item = items.get(x);
                customOrderFields.add(row, item);
            }
        }

        customOrderModel.setElements(customOrderFields);

        // The moved items are reselected at their new contiguous rows.
        for (int x = 0; x < items.size(); x++) {
            int row = insertIndex + x;
            customOrderTable.addSelectionInterval(row, row);
        }
        checkSelectCustom();
    }

    /**
     * Any edit that leaves fields in the custom order selects custom mode, and emptying the custom
     * order falls back to default. The borders are updated by hand because setSelected fires no
     * action event.
     */
    private void checkSelectCustom() {
        if (customOrderFields.size() > 0) {
            customOrderRadio.setSelected(true);
        } else {
            defaultOrderRadio.setSelected(true);
        }
        updateSelectedBorder();
    }
}
