/*
 * Builds the editor for one destination node: a seven-row table of order-field settings, each
 * edited in a modal settings panel chosen by row, plus an optional broker-strategy parameter
 * panel. Table edits reach DestNodeData only through setFieldList after each dialog. Strategy
 * parameters are written to the data node as OrderAttributes whenever a bound field fires a
 * change, and again on close. loadData runs the other way: it copies stored field settings into
 * matching rows, builds the strategy panel or refreshes its values, then recomputes which of the
 * stop and display price rows may be selected from the order type row and the destination's
 * capabilities.
 */
package com.rentazo.fa.view.algoGenetics.nodes;

import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.algoGenetics.AGDataNode;
import com.rentazo.fa.data.algoGenetics.DestNodeData;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldDestinationTypeInfo;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.view.ButtonColumn;
import com.rentazo.fa.view.algoGenetics.AGTable;
import com.rentazo.fa.view.oe.algo.AlgoStrategyView;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DestNode extends AGViewNode implements PropertyChangeListener, ActionListener {

    public static final String LABEL_UNCHANGED = stringBundle.getString("DN_LeaveUnchanged");
    public static final String LABEL_CHANGETO = stringBundle.getString("DN_ChangeTo");
    public static final String BROKERSTRATEGYPARAMS = stringBundle.getString("DN_BrokerStrategyParameters");

    private static final String LIMITPRICE = stringBundle.getString("DN_LimitPrice");
    private static final String INSTRUCTION = stringBundle.getString("DN_Instruction");
    private static final String TIF = stringBundle.getString("DN_TIF");
    private static final String DISPLAYQTY = stringBundle.getString("DN_DisplayQuantity");
    private static final String ORDERTYPE = stringBundle.getString("DN_OrderType");
    private static final String DISPLAYPRICE = stringBundle.getString("DN_DisplayPrice");
    private static final String STOPPRICE = stringBundle.getString("DN_StopPrice");
    private static final String UNCHANGED = stringBundle.getString("DN_Unchanged");
    private static final String EDIT = stringBundle.getString("DN_Edit");
    private static final String FIELD = stringBundle.getString("DN_Field");
    private static final String SETTING = stringBundle.getString("DN_Setting");
    private static final String ORDERFIELDS = stringBundle.getString("DN_OrderFields");
    private static final String FIELDSETTINGS = stringBundle.getString("DN_FieldSettings");
    private static final String EMPTY_STR = "";

    /**
     * Row i of the table edits the field whose id is fieldIds[i]. actionPerformed, the selection
     * listener and updateStopPriceDisplayPrice all depend on this fixed row order: row 4 is order
     * type, row 5 display price, row 6 stop price.
     */
    private static final int[] fieldIds = new int[] {61, 173, 31, 105, 27, 158, 63};
    /**
     * Each row holds a field label, a setting string and a button label. The setting starts as
     * "id:" followed by the localized unchanged text, so loadData can find a row by its "id:"
     * prefix.
     */
    private static final Object[][] rowData =
            {{LIMITPRICE, fieldIds[0] + ":" + UNCHANGED, EDIT}, {INSTRUCTION, fieldIds[1] + ":" + UNCHANGED, EDIT},
                    {TIF, fieldIds[2] + ":" + UNCHANGED, EDIT}, {DISPLAYQTY, fieldIds[3] + ":" + UNCHANGED, EDIT},
                    {ORDERTYPE, fieldIds[4] + ":" + UNCHANGED, EDIT}, {DISPLAYPRICE, fieldIds[5] + ":" + UNCHANGED, EDIT},
                    {STOPPRICE, fieldIds[6] + ":" + UNCHANGED, EDIT},};

    private static final String[] columnNames = {FIELD, SETTING, EMPTY_STR};

    /**
     * Each DestNode holds its own flags. The last updateStopPriceDisplayPrice call on this node
     * decides what its field table allows.
     */
    boolean allowStopPriceEdit = true;
    boolean allowDisplayPriceEdit = true;

    private AlgoStrategy algoStrategy = null;
    private AlgoStrategyView algoStrategyView = null;
    private JPanel algoFieldsPanel = null;

    /**
     * Column 1 of this table's model is the working copy of the field settings; the data node only
     * sees it after setFieldList.
     */
    final AGTable fieldTable;

    public DestNode(String dest) {
        super(new DestNodeData(dest), null);
        // New nodes are marked version 1, so setBrokerStrategy(String) splits names on "~". Only
        // version 0 data uses ":" as the delimiter.
        getDataNode().setVersion(1);

        this.fieldTable = new AGTable(new DestNodeTableModel(rowData, columnNames));

        initContentPanel();
    }

    @Override
    public void close() {
        // Saves the strategy panel's current values into the data node before the superclass
        // closes the node.
        saveOrderAttributes();
        super.close();
    }

    /*******************************************************************************************************************
     * methods
     ******************************************************************************************************************/

    public void initContentPanel() {
        // Stacks the children vertically: the field table first, and the strategy panel below it
        // if setBrokerStrategy adds one later.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // Prevent stop/display price from being selectable if they aren't valid for this destination.
        fieldTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent ev) {
                // Moves a selection off a locked row. Stop price (6) goes to display price (5)
                // when that row is editable, and otherwise to order type (4). A locked display
                // price goes to order type. Changing the selection fires this listener again, and
                // the second pass then sees an allowed row.
                int selectedRow = fieldTable.getSelectedRow();

                if (selectedRow == 6 && !allowStopPriceEdit) {
                    // stop price cannot be edited
                    if (!allowDisplayPriceEdit) {
                        // neither stop nor display price can be edited
                        fieldTable.getSelectionModel().setSelectionInterval(4, 4);
                    } else {
                        // only the display price can be edited
                        fieldTable.getSelectionModel().setSelectionInterval(5, 5);
                    }
                }

                if (selectedRow == 5 && !allowDisplayPriceEdit) {
                    fieldTable.getSelectionModel().setSelectionInterval(4, 4);
                }
            }
        });

        fieldTable.getColumnModel().getColumn(0).setCellRenderer(new FieldSettingRenderer(this));
        fieldTable.getColumnModel().getColumn(1).setCellRenderer(new FieldSettingRenderer(this));
        // The last column contains the edit button.
        ButtonColumn buttonColumn = new ButtonColumn(fieldTable, 2, 30);
        // Clicks on the edit button reach actionPerformed, which decides which field to edit from
        // the table's selected row.
        buttonColumn.addActionListener(this);

        JScrollPane scrollPane = new JScrollPane(fieldTable);
        scrollPane.setPreferredSize(new Dimension(300, 135));

        JPanel tablePanel = new JPanel(new GridLayout(1, 1));
        tablePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(ORDERFIELDS),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        tablePanel.add(scrollPane);
        add(tablePanel);
    }

    /**
     * Splits a combined name at the first delimiter. With "~", "B~S" gives broker B and strategy
     * S. A name without the delimiter gives broker B and a null strategy.
     */
    public void setBrokerStrategy(String name) {
        String broker = null;
        String brokerStrategy = null;

        // Parse the params and set the broker and broker strategy.
        String delim = "~";
        if (((DestNodeData) getDataNode()).getVersion() == 0) {
            delim = ":";
        }

        int idx = name.indexOf(delim);

        if (idx == -1) {
            broker = name;
        } else {
            broker = name.substring(0, idx);
            brokerStrategy = name.substring(idx + delim.length());
        }

        setBrokerStrategy(broker, brokerStrategy);

    }

    /**
     * Acts only while no strategy view exists, so once a view is built, later calls change
     * nothing. A strategy equal to the broker becomes null. For example, ("X","X") stores dest X,
     * exDest null and name X, while ("X","S") stores name "X~S".
     */
    public void setBrokerStrategy(final String broker, String brokerStrategy) {

        if (algoStrategyView == null) {
            log.debug(hashCode() + ", setting broker=" + broker + ", brokerStrategy= " + brokerStrategy);

            final DestNodeData destNodeData = (DestNodeData) getDataNode();
            String name = broker;
            if (brokerStrategy != null) {
                if (brokerStrategy.equals(broker)) {
                    brokerStrategy = null;
                } else {
                    name += "~" + brokerStrategy;
                }
            }
            destNodeData.setDest(broker);
            destNodeData.setExDest(brokerStrategy);
            destNodeData.setName(name);

            try {
                // Initialize the AlgoStrategy.
                algoStrategy = AlgoStrategyUtil.getAlgoStrategy(broker, brokerStrategy);

                // create and initialize broker strategy algo parameters panel if there is one
                if (algoStrategy != null) {
                    algoStrategyView = AlgoStrategyView.getAlgoStrategyView(algoStrategy);
                }

                if (algoStrategyView != null) {

                    // Copies brokerStrategy into a local that is never reassigned, because the
                    // parameter is reassigned above and so the anonymous class cannot capture it.
                    final String bStrategy = brokerStrategy;

                    InvokeLater il = new InvokeLater(this) {
                        @Override
                        public void run() {
                            // Builds the algo panel in the AG view style; the panel is added to
                            // this node only if it exists and has parameters.
                            DestNode.this.algoStrategyView.createAlgoPanel(AlgoStrategyView.ViewType.AG_VIEW, null, null, null);
                            algoFieldsPanel = algoStrategyView.getAlgoPanel();

                            if (algoFieldsPanel != null) {

                                log.debug(hashCode() + ", setting broker=" + broker + ", brokerStrategy= " + bStrategy + ", algoPanel= "
                                        + algoFieldsPanel.hashCode());

                                if (algoStrategyView.hasAlgoParameters()) {

                                    // Order matters here: current panel values are saved first,
                                    // then fields are activated and bound so edits fire property
                                    // changes, then stored values are loaded into the panel.
                                    saveOrderAttributes();

                                    addPropertyChangeListener((PropertyChangeListener) getObject());
                                    setInputtableFieldsActive((AGViewNode) getObject(), algoFieldsPanel);
                                    loadAlgoFieldValuesFromDataNode();

                                    algoFieldsPanel.setBorder(BorderFactory.createTitledBorder(BROKERSTRATEGYPARAMS));
                                    add(algoFieldsPanel);
                                }
                            }
                        }
                    };
                    il.invoke();
                }

            } catch (RuntimeException e) {
                // Only the strategy lookup, view creation and invoke call are covered by this
                // catch; a failure leaves the node without a strategy panel.
                log.error("Error getting broker strategy panel", e);
            }
        }
    }

    /**
     * Walks the container tree recursively. Each InputtableField is activated for the view node,
     * marked as an extra info field and bound under the key "hash-" plus its component's hash
     * code. propertyChange relies on that prefix. Containers that are InputtableFields are not
     * searched further.
     */
    private void setInputtableFieldsActive(AGViewNode viewNode, Container container) {
        for (Component component : container.getComponents()) {
            if (component instanceof InputtableField) {
                InputtableField iField = (InputtableField) component;
                iField.activate(viewNode);
                iField.setExtraInfoField(true);

                bind(iField.getComponent(), "hash-" + iField.getComponent().hashCode());
            } else if (component instanceof Container) {
                setInputtableFieldsActive(viewNode, (Container) component);
            }
        }
    }

    /**
     * Pushes the order attributes stored in the data node's list into the strategy view; does
     * nothing if no view exists.
     */
    private void loadAlgoFieldValuesFromDataNode() {
        DestNodeData data = (DestNodeData) getDataNode();

        OrderAttributes attributes = data.getOrderAttributesFromList();

        if (algoStrategyView != null) {
            algoStrategyView.loadFrom(attributes);
        }
    }

    /*******************************************************************************************************************
     * override methods
     ******************************************************************************************************************/

    @Override
    public String getName() {
        // Returns the strategy when it is set and differs from the broker, otherwise the broker,
        // and "" without a data node. For example, dest B with exDest S gives S, and exDest null
        // gives B. updateStopPriceDisplayPrice uses this name to look up the destination.
        DestNodeData d = (DestNodeData) getDataNode();
        if (d != null) {
            if (d.getExDest() != null && !d.getExDest().equals(d.getDest())) {
                return d.getExDest();
            } else {
                return d.getDest();
            }
        } else {
            return "";
        }
    }

    @Override
    public void loadData(AGDataNode dataNode) {
        DestNodeData d = (DestNodeData) dataNode;
        log.debug("Loading data: " + dataNode.hashCode() + " " + d.getText());

        blockListeners = true;

        setDataNode(dataNode);

        if (d.getFieldList() != null) {
            for (String s : d.getFieldList()) {

                // Split into id and setting,
                // i.e. "17:U"
                String[] tokens = DestNodeData.parseFieldSetting(s);
                // find the row with this id; and set the setting.
                for (int i = 0; i < fieldTable.getRowCount(); i++) {
                    // Only check the setting beginning, as the name may differ.
                    String rowSetting = (String) fieldTable.getModel().getValueAt(i, 1);
                    // Matching on the id plus ":" keeps id 6 from matching a "61:" row. Stored
                    // settings whose id matches no row are ignored.
                    if (rowSetting.startsWith(tokens[0] + ":")) {
                        fieldTable.getModel().setValueAt(s, i, 1);
                        break;
                    }
                }
            }
        }

        // On the first load the strategy panel is built from dest and exDest; later loads only
        // refresh the existing panel's values.
        if (algoStrategyView == null) {
            setBrokerStrategy(d.getDest(), d.getExDest());
        } else {
            loadAlgoFieldValuesFromDataNode();
        }

        blockListeners = false;

        // Runs after the table holds the loaded order type, so the selection flags follow the
        // loaded data.
        updateStopPriceDisplayPrice();

    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        log.debug(hashCode() + ", property=" + evt.getPropertyName());

        // is it one of our panel components?
        if (evt.getPropertyName().startsWith("hash")) {
            log.debug("value=" + evt.getNewValue());
            saveOrderAttributes();
        }
    }

    private void saveOrderAttributes() {
        if (algoStrategyView != null) {
            // A fresh OrderAttributes is filled on every save, so the data node gets a full
            // snapshot of the panel rather than a merge.
            OrderAttributes orderAttributes = new OrderAttributes();

            algoStrategyView.saveTo(orderAttributes);

            ((DestNodeData) getDataNode()).setOrderAttributes(orderAttributes);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        DestNodeSettingsPanel settingsPanel = null;
        // The edit button's row is taken from the table selection. The switch maps it to a panel
        // type, and rows 0, 5 and 6 share the price panel.
        int row = fieldTable.getSelectedRow();
        String setting = (String) fieldTable.getModel().getValueAt(row, 1);
        String fieldName = (String) rowData[row][0];

        switch (row) {
            case 0: // limit Price.
                settingsPanel = new DestNodePriceSettingsPanel(this, fieldName, fieldIds[row]);
                break;
            case 1: // instruction.
                settingsPanel = new DestNodeInstructionSettingsPanel(this, fieldName, fieldIds[row]);
                break;
            case 2: // time in force.
                settingsPanel = new DestNodeTIFSettingsPanel(this, fieldName, fieldIds[row]);
                break;
            case 3: // display quantity.
                settingsPanel = new DestNodeQuantitySettingsPanel(this, fieldName, fieldIds[row]);
                break;
            case 4: // order type.
                settingsPanel = new DestNodeOrderTypeSettingsPanel(this, fieldName, fieldIds[row]);
                break;
            case 5: // display price.
                settingsPanel = new DestNodePriceSettingsPanel(this, fieldName, fieldIds[row]);
                break;
            case 6: // stop price.
                settingsPanel = new DestNodePriceSettingsPanel(this, fieldName, fieldIds[row]);
                break;
            default:
                break;
        }

        if (settingsPanel != null) {
            // The dialog panel is preloaded with the row's current setting string. OK writes the
            // panel's new string back to column 1, and cancel leaves the row as it was.
            settingsPanel.setSetting(setting);
            int answer = JOptionPane.showConfirmDialog(this, settingsPanel, FIELDSETTINGS, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);

            if (answer == JOptionPane.OK_OPTION) {
                setting = settingsPanel.getSetting();
                fieldTable.getModel().setValueAt(setting, row, 1);

                // Check to see if display and stop price should be enabled based on new order type.
                if (row == 4) {
                    // Only the order type row can change which price rows are editable, so the
                    // flags are recomputed just for row 4.
                    updateStopPriceDisplayPrice();
                }
            }
            // The view is not bound to the dataNode, so manually populate the list.
            setFieldList();
        }
    }

    /**
     * This strategy may not be ideal, but we reset the fieldList every time.
     */
    private void setFieldList() {
        // Rebuilds the whole list from column 1 in row order and replaces the node's list, so list
        // position i always matches table row i.
        ArrayList<String> fieldList = new ArrayList<String>();

        for (int i = 0; i < fieldTable.getRowCount(); i++) {
            fieldList.add((String) fieldTable.getModel().getValueAt(i, 1));
        }

        ((DestNodeData) getDataNode()).setFieldList(fieldList);
        // Repaints so the renderers show the updated settings.
        fieldTable.repaint();
    }

    /**
     * If the destination named by getName() is not known, both flags keep their previous values.
     * The order type text is reduced to the part after the first ':' with the fixed-value prefix
     * removed, ':' turned into ", " and ';' into a space. For example, the initial "27:" plus the
     * unchanged label reduces to the unchanged label, which locks both price rows.
     */
    private void updateStopPriceDisplayPrice() {

        OEDestinations destinations = OEServerConnection.getDestinations();
        OEFieldDestination destinationField = destinations.findDestination(getName());

        if (destinationField != null) {

            // Fetch the current order type.
            String orderTypeStr = (String) fieldTable.getModel().getValueAt(4, 1);

            int idx = orderTypeStr.indexOf(":");

            if (idx > 0) {
                orderTypeStr = orderTypeStr.substring(idx + 1);
                orderTypeStr = orderTypeStr.replaceAll(DestNodeData.SETTING_FIXED_VALUE + ":", "");
                orderTypeStr = orderTypeStr.replaceAll(":", ", ");
                orderTypeStr = orderTypeStr.replaceAll(";", " ");
            }

            if (orderTypeStr.equals(UNCHANGED)) {
                allowStopPriceEdit = false;
                allowDisplayPriceEdit = false;
            } else {
                OEFieldOrderType orderTypeF = new OEFieldOrderType(orderTypeStr);

                // Determine the order type.
                int orderType = orderTypeF.getInteger();
                // The display price starts as editable only when the destination allows that
                // capability and the order type is 1 or 24. The switch below may still turn it on.
                allowDisplayPriceEdit =
                        (destinationField.allows(1073741824) && (orderType == 1 || orderType == 24));

                // A destination of type 3 turns display price editing on for order types 24, 0, 1
                // and 4, whatever its capability check gave.
                boolean isInca = destinationIs(destinationField, 3);

                // Stop price is editable only for order types 2 and 3; type 24 falls through into
                // the 0/1/4 case. For types 2, 3 and any others, allowDisplayPriceEdit keeps the
                // value from the capability test.
                switch (orderType) {
                    case 24:
                        if (isInca) {
                            allowDisplayPriceEdit = true;
                        }
                        // fall through

                    case 0:
                    case 1:
                    case 4:
                        allowStopPriceEdit = false;
                        if (isInca) {
                            allowDisplayPriceEdit = true;
                        }
                        break;

                    case 2:
                    case 3:
                        allowStopPriceEdit = true;
                        break;

                    default:
                        allowStopPriceEdit = false;
                        break;
                }
            }
        }
    }

    /**
     * Returns false for a null destination, otherwise checks by the destination's name.
     */
    public static boolean destinationIs(OEFieldDestination dest, int typeID) {
        if (dest == null) {
            return false;
        }

        return destinationIs(dest.getDestination(), typeID);
    }

    /**
     * True only when the destination list is loaded, the name has type info and that type equals
     * typeID.
     */
    public static boolean destinationIs(String destName, int typeID) {
        boolean returnValue = false;

        OEDestinations destinations = OEServerConnection.getDestinations();

        if (destinations != null) {
            OEFieldDestinationTypeInfo dTInfo = destinations.findDestinationTypeInfo(destName);

            if (dTInfo != null && dTInfo.getType() == typeID) {
                returnValue = true;
            }
        }
        return returnValue;
    }

}
