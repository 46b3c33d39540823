/*
 * Edits the destination list of a smart order router node: a table shows each destination with its
 * ratio, and buttons add, delete, reorder and configure entries. Every table read goes straight to
 * the list held by the node's SmartOrdersNodeData, and every change mutates that list and then
 * fires a full table refresh, so the model keeps no rows of its own. Ratios are strings holding
 * either a whole number or an input-parameter reference. One shared spinner edits them, writing
 * into whichever destination the Ratio cell editor last loaded. A configuration panel below the
 * table is bound to the same data node and rebound whenever loadData swaps it.
 */
package com.rentazo.fa.view.algoGenetics.nodes;

import com.rentazo.fa.data.algoGenetics.AGDataNode;
import com.rentazo.fa.data.algoGenetics.AGInputParameter;
import com.rentazo.fa.data.algoGenetics.DestNodeData;
import com.rentazo.fa.data.algoGenetics.SmartOrdersNodeData;
import com.rentazo.fa.view.ButtonColumn;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.NumberSpinner;
import com.rentazo.fa.view.algoGenetics.AGFieldButton;
import com.rentazo.fa.view.algoGenetics.AGTable;
import com.rentazo.fa.view.algoGenetics.DestMenuBuilder;
import com.rentazo.fa.view.common.ui.PopupButton;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/*
 * node for Smart Order Router Node Editor
 */

public class SmartOrdersNode extends AGViewNode {


    private static final Icon upIcon = ViewDefaults.getMoveUpImageIcon();
    private static final Icon downIcon = ViewDefaults.getMoveDownImageIcon();
    /**
     * Icon for the column 2 button, which lets a ratio be set to an input-parameter reference
     * instead of a number.
     */
    private static final Icon paramIcon = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/glbolt.svg", 12);

    private final SORDestTablePanel destTablePanel;
    final SORConfigPanel configPanel;
    /**
     * Destination the ratio spinner writes to; it is set each time the Ratio cell editor is
     * requested and stays null until then, so spinner changes before the first edit are ignored.
     */
    private DestNodeData currentDest;

    /**
     * Both button columns share the blank header, so only Destination and Ratio can be looked up
     * by name, as the Ratio editor lookup below does.
     */
    final static public String COL_DEST = "Destination";
    final static public String COL_RATIO = "Ratio";
    final static public String COL_BLANK = "";

    /**
     * One spinner serves every row, ranging from 1 to 1000 in steps of 1 and starting at 1; a
     * parameter reference typed into its text field bypasses that range, because getSpinnerData
     * returns such text as is.
     */
    private final NumberSpinner ratioSpinner = new NumberSpinner(new SpinnerNumberModel(1, 1, 1000, 1));


    /**
     * The super call creates the data node, so getDataNode is already valid when the config panel
     * is bound to it here.
     */
    public SmartOrdersNode() {
        super(new SmartOrdersNodeData(), "smartOrders.png");

        destTablePanel = new SORDestTablePanel();
        configPanel = new SORConfigPanel(this);
        configPanel.setData((SmartOrdersNodeData) getDataNode());

        setLayout(new BorderLayout());
        add(destTablePanel, BorderLayout.CENTER);
        add(configPanel, BorderLayout.SOUTH);
    }


    @Override
    public String getText() {
        return getDataNode().getText();
    }


    /**
     * The data node is replaced before the table refresh so the model reads the new destination
     * list; blockListeners stays raised across both refreshes.
     */
    @Override
    public void loadData(final AGDataNode dataNode) {
        blockListeners = true;
        setDataNode(dataNode);
        destTablePanel.update();
        configPanel.setData((SmartOrdersNodeData) getDataNode());
        blockListeners = false;
    }




    /**
     * Every table row and button action indexes into this list, and the add, delete, move and edit
     * actions change it in place with add, remove and set.
     */
    ArrayList<DestNodeData> getDestConfigs() {
        return ((SmartOrdersNodeData) getDataNode()).getRebalanceDestinations();
    }


    private class SORDestTablePanel extends JPanel {
        private final AGTable table;
        private final SORDestTableModel model = new SORDestTableModel();
        private final DestPopupButton btnNew = new DestPopupButton(SmartOrdersNode.this, "Add Dest...");
        private final JButton btnDelete = new JButton("Delete");
        private final JButton btnUp = new JButton(upIcon);
        private final JButton btnDown = new JButton(downIcon);


        public SORDestTablePanel() {
            setBorder(BorderFactory.createTitledBorder("Destinations"));

            table = new AGTable(model);
            // Delete, move, edit and parameter actions all act on getSelectedRow, so only one row
            // may be selected.
            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            // Column 2 opens the parameter dialog for a ratio and column 3 opens the full
            // destination editor.
            ButtonColumn paramButtonColumn = new ButtonColumn(table, 2, 14, paramIcon);
            final ButtonColumn editButtonColumn = new ButtonColumn(table, 3, 30);

            paramButtonColumn.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent evt) {
                    final JTextField txtField = new JTextField();
                    // INTEGER matches the ratio, which is either a whole number or a parameter
                    // reference.
                    InputtableField iField = new InputtableField(txtField, AGInputParameter.DataType.INTEGER, SmartOrdersNode.this);
                    Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, SORDestTablePanel.this);
                    InputtableFieldDialog dialog = new InputtableFieldDialog(frame, iField);
                    dialog.setLocationRelativeTo(SORDestTablePanel.this);
                    dialog.setVisible(true);
                    // Only a parameter reference is stored, and it goes to the selected row; any
                    // other text left in the field keeps the ratio unchanged.
                    if (AGInputParameter.isInputParameterReference(txtField.getText())) {
                        final int row = table.getSelectedRow();
                        final DestNodeData dNodeData = getDestConfigs().get(row);
                        dNodeData.setRatio(txtField.getText());
                        update();
                    }
                }
            });


            editButtonColumn.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent evt) {
                    final int row = table.getSelectedRow();
                    DestNodeData dNodeData = getDestConfigs().get(row);
                    String destStr = dNodeData.getDest();
                    final Component parent = SmartOrdersNode.this;
                    // The editor is preloaded with the row's broker, strategy and settings; on
                    // cancel the list is left untouched.
                    final DestNode dNode = new DestNode(destStr);
                    dNode.setBrokerStrategy(dNodeData.getDest(), dNodeData.getExDest());
                    dNode.loadData(dNodeData);
                    final int answer = JOptionPane.showConfirmDialog(parent, dNode, "Configure: " + destStr, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
                    if (answer == JOptionPane.OK_OPTION) {
                        dNodeData = (DestNodeData) dNode.getDataNode();
                        // The edited data replaces the entry at the same index, so the destination
                        // order is kept.
                        getDestConfigs().set(row, dNodeData);
                        update();
                    }
                }
            });


            setLayout(new BorderLayout());
            add(new JScrollPane(table), BorderLayout.CENTER);


            JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            btnPanel.add(btnNew);
            btnPanel.add(btnDelete);
            btnPanel.add(btnUp);
            btnPanel.add(btnDown);
            add(btnPanel, BorderLayout.SOUTH);


            // These stay disabled until the selection listener below sees a selected row.
            btnUp.setEnabled(false);
            btnDown.setEnabled(false);
            btnDelete.setEnabled(false);

            // The Ratio column's editor swaps in the shared spinner; see SORCellEditor.
            table.getColumn(COL_RATIO).setCellEditor(new SORCellEditor(new JComboBox()));


            // ADD AN ACTION FOR BUTTONS
            btnNew.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent evt) {
                    String dest = null;
                    String exDest = null;
                    String destStr = null;
                    // The destination choice arrives as client properties on the clicked menu
                    // item, "menu" for the parent entry and "ag-field" for the chosen field.
                    final Object menuProperty = ((JMenuItem) evt.getSource()).getClientProperty("menu");
                    Object fieldProperty = ((JMenuItem) evt.getSource()).getClientProperty("ag-field");

                    if (fieldProperty == null) {
                        SmartOrdersNode.this.log.error("Unable to determine menu selection, no client property found for field");
                        return;
                    }
                    // With no menu or a subcategory menu, the field alone is the destination and
                    // exDest stays null; otherwise with menu "A" and field "B" the destination is
                    // A, exDest is B and the label is "A B", while menu and field both "A" give
                    // just "A".
                    if ((menuProperty == null) || DestMenuBuilder.isSubCat(menuProperty.toString())) {
                        dest = fieldProperty.toString();
                        destStr = dest;
                    } else {
                        dest = menuProperty.toString();
                        exDest = fieldProperty.toString();
                        destStr = dest;

                        if (!dest.equals(exDest)) {
                            destStr = destStr + " " + exDest;
                        }
                    }
                    final DestNode dNode = new DestNode(destStr);
                    dNode.setBrokerStrategy(dest, exDest);
                    final Component parent = SmartOrdersNode.this;
                    final int answer = JOptionPane.showConfirmDialog(parent, dNode, "Configure: " + destStr, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
                    if (answer == JOptionPane.OK_OPTION) {
                        final DestNodeData dNodeData = (DestNodeData) dNode.getDataNode();
                        // A new destination starts with ratio "1", the spinner's minimum, and is
                        // appended as the last row.
                        dNodeData.setRatio("1");
                        getDestConfigs().add(dNodeData);
                        update();
                    }
                }
            });

            btnDelete.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent evt) {
                    final int row = table.getSelectedRow();
                    // getSelectedRow gives -1 when nothing is selected, so nothing is removed
                    // then.
                    if (row >= 0) {
                        getDestConfigs().remove(row);
                        update();
                    }
                }
            });

            btnUp.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent evt) {
                    final int row = table.getSelectedRow();
                    // A selected row 2 is removed and reinserted at index 1, so it swaps places
                    // with the row above.
                    if (row > 0) {
                        final DestNodeData d = getDestConfigs().get(row);
                        getDestConfigs().remove(row);
                        getDestConfigs().add(row - 1, d);
                        update();
                        // The full refresh drops the table selection, so it is set again on the
                        // moved row, letting repeated clicks keep moving it.
                        table.setRowSelectionInterval(row - 1, row - 1);
                    }
                }
            });

            btnDown.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent evt) {
                    final int row = table.getSelectedRow();
                    // Moving down requires a row below; for the last row nothing happens.
                    if (row < getDestConfigs().size() - 1) {
                        final DestNodeData d = getDestConfigs().get(row);
                        getDestConfigs().remove(row);
                        getDestConfigs().add(row + 1, d);
                        update();
                        table.setRowSelectionInterval(row + 1, row + 1);
                    }
                }
            });

            table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                @Override
                public void valueChanged(final ListSelectionEvent evt) {
                    // With three rows, selecting row 0 disables Up, selecting row 2 disables Down,
                    // and with a single row both are disabled while Delete stays enabled.
                    final int row = table.getSelectedRow();
                    if (row == -1) {
                        btnUp.setEnabled(false);
                        btnDown.setEnabled(false);
                        btnDelete.setEnabled(false);
                    } else {
                        btnDelete.setEnabled(true);
                        boolean upOK = true;
                        boolean downOK = true;

                        if (row == 0) {
                            upOK = false;
                        }
                        if (row == getDestConfigs().size() - 1) {
                            downOK = false;
                        }
                        btnUp.setEnabled(upOK);
                        btnDown.setEnabled(downOK);
                    }
                }
            });

            ratioSpinner.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(final ChangeEvent evt) {
                    // The spinner's current number or reference text is written straight into the
                    // destination being edited, since the model's setValueAt ignores edits.
                    if (currentDest != null) {
                        try {
                            currentDest.setRatio(getSpinnerData(ratioSpinner));
                        } catch (final Exception e) {
                        }
                    }
                }
            });

        }


        /**
         * Fixed preferred size of 350 by 150 for the destinations area inside the node editor.
         */
        @Override
        public Dimension getPreferredSize() {
            return new Dimension(350, 150);
        }


        /**
         * Rows live in the data node's list, so refreshing only tells the table to re-read it.
         */
        public void update() {
            model.update();
        }




        /**
         * The combo box only satisfies the DefaultCellEditor constructor; for the Ratio column the
         * editor hands out the shared spinner instead.
         */
        class SORCellEditor extends DefaultCellEditor {


            public SORCellEditor(final JComboBox cbo) {
                super(cbo);
            }


            @Override
            public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected, final int row, final int column) {

                final Component c = super.getTableCellEditorComponent(table, value, isSelected, row, column);
                final DestNodeData destConfig = getDestConfigs().get(row);
                // currentDest must point at the new row before the spinner is loaded, because
                // loading fires the spinner's change listener, which would otherwise write this
                // row's ratio into the previously edited row.
                currentDest = destConfig;

                switch (column) {
                    case 1:
                        setSpinnerData(ratioSpinner, destConfig.getRatio());
                        return ratioSpinner;
                    default:
                        return c;
                }


            }
        }
    }

    /**
     * A parameter reference goes into the editor's text field only and leaves the spinner's
     * numeric value alone; any other value must parse as an integer and is set on both the spinner
     * and its text field so the display matches.
     */
    public static void setSpinnerData(final NumberSpinner spinner, final String value) {
        if (AGInputParameter.isInputParameterReference(value)) {
            final JFormattedTextField textField = ((JSpinner.NumberEditor) spinner.getEditor()).getTextField();
            textField.setText(value);
        } else {
            final int intVal = Integer.parseInt(value);
            spinner.setValue(intVal);
            ((JSpinner.NumberEditor) spinner.getEditor()).getTextField().setValue(intVal);
        }
    }

    /**
     * Text such as "5" is not a reference, so the spinner's committed value is returned as its
     * string; a reference is returned as the raw text.
     */
    public static String getSpinnerData(final NumberSpinner spinner) {
        String value = ((JSpinner.NumberEditor) spinner.getEditor()).getTextField().getText();
        if (!AGInputParameter.isInputParameterReference(value)) {
            value = spinner.getValue().toString();
        }
        return value;
    }


    /**
     * Extends DefaultTableModel but ignores its storage: row count and every cell come from
     * getDestConfigs, with four fixed columns.
     */
    class SORDestTableModel extends DefaultTableModel {
        final String[] columnNames = {COL_DEST, COL_RATIO, COL_BLANK, COL_BLANK};


        public void update() {
            this.fireTableDataChanged();
        }

        @Override
        public Object getValueAt(final int row, final int col) {
            // Rows past the end of the list, and null entries, show a single space.
            if (row < getDestConfigs().size()) {
                final DestNodeData d = getDestConfigs().get(row);
                if (d != null) {
                    switch (col) {
                        case 0:
                            // A destination "A" with exDest "B" shows "A B"; a null exDest or one
                            // equal to the destination shows just "A".
                            if ((d.getExDest() != null) && !d.getExDest().equals(d.getDest())) {
                                return d.getDest() + " " + d.getExDest();
                            } else {
                                return d.getDest();
                            }
                        case 1:
                            return d.getRatio();
                        case 3:
                            return "Edit...";
                    }
                }
            }

            // Column 2, whose cells show the parameter icon, also falls through to a single space.
            return " ";
        }


        /**
         * Left empty because edits do not go through the model: the ratio is written by the
         * spinner listener and the other columns are handled by dialogs.
         */
        @Override
        public void setValueAt(final Object value, final int rowIndex, final int columnIndex) {
        }

        /**
         * Every column except Destination is editable for rows that exist in the list.
         */
        @Override
        public boolean isCellEditable(final int rowIndex, final int columnIndex) {
            if ((columnIndex > 0) && (rowIndex < getDestConfigs().size())) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public String getColumnName(final int column) {
            if ((column <= 0) && (column >= columnNames.length)) {
                return " ";
            } else {
                return columnNames[column];
            }


        }

        @Override
        public int getColumnCount() {
            return columnNames.length;
        }

        @Override
        public int getRowCount() {
            return getDestConfigs().size();
        }
    }


    /**
     * Button whose popup lists the destinations that can be added; it keeps its own reference to
     * the node.
     */
    private static class DestPopupButton extends PopupButton {
        final SmartOrdersNode node;
        boolean isInitialized = false;

        public DestPopupButton(final SmartOrdersNode node, final String label) {
            super(label);
            this.node = node;
        }

        @Override
        public void configPopup() {
            // The menu is built only on the first configuration; later openings reuse the filled
            // popupMenu, so items are not added twice.
            if (!isInitialized) {
                isInitialized = true;
                // The menu comes from the palette of the diagram holding this node, so the node
                // must already sit in a diagram when the button is first used.
                AGFieldButton.createDestMenu(node.getVertexObject().getDiagramPanel().getPalettePanel(), popupMenu, this);
            }
        }
    }

}
