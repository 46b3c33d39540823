/*
 * Shows a flex algorithm's parameters as an editable two-column table of names and values, with
 * the algorithm name and its base algorithm above it. loadModel builds one row per extra-info
 * entry that the order-entry mapping holds for the base algorithm. loadAlgo then overlays the
 * defaults saved in user settings collection 19 and, when a flex node is attached, drops the rows
 * marked as hidden. loadAlgo only updates rows that already exist, so it must run after loadModel.
 * The value column's editor and the shared renderer both choose a widget by data type, and the
 * renderer greys out child parameters whose parent value does not match. close() commits any open
 * edit and copies every row's value into the flex node's data node.
 */
package com.rentazo.fa.view.algoGenetics.nodes;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.algoGenetics.AGInputParameter;
import com.rentazo.fa.data.algoGenetics.AGModel;
import com.rentazo.fa.data.algoGenetics.FlexNodeData;
import com.rentazo.fa.data.algoGenetics.FlexPropertyData;
import com.rentazo.fa.data.oe.OEDestinationExtraInfo;
import com.rentazo.fa.data.oe.OEDestinationExtraInfoEntry;
import com.rentazo.fa.data.oe.OEDestinationExtraInfoMapping;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.AlgoGeneticsLangBundle;
import com.rentazo.fa.view.algoGenetics.AGFlexEditDialog;
import com.rentazo.fa.view.algoGenetics.AGTable;
import com.rentazo.fa.view.algoGenetics.FlexTimePanel;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.resources.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class FlexViewTablePanel extends JPanel {

    private static final long serialVersionUID = -4982054770539784607L;

    protected static final ResourceHandler stringBundle = Resource.getResource(AlgoGeneticsLangBundle.class);

    /**
     * Resolved once, when the class loads, from the algo-genetics language bundle.
     */
    protected static final String ALGO_NAME_LABEL = stringBundle.getString("AGFlex_AlgoName");
    protected static final String BASE_ALGO_LABEL = stringBundle.getString("AGFlex_BaseAlgo");
    protected static final String SAVE_LABEL = stringBundle.getString("AGFlex_Save");
    protected static final String EDIT_LABEL = stringBundle.getString("AGFlex_Edit");
    protected static final String NO_NAME_TITLE = stringBundle.getString("AGFlex_MissingNameTitle");
    protected static final String NO_NAME_MSG = stringBundle.getString("AGFlex_MissingNameMsg");

    public static final String DASH = "-";

    public static final String ALGO_NAME = "algo.name";
    public static final String TRUE = "true";
    public static final String FALSE = "false";

    public static final String WHEN = "WHEN";
    public static final String INDENT = "    ";

    /**
     * Data-type codes kept in FlexPropertyData; the editor, the renderer, setFlexData and loadAlgo
     * all switch on them.
     */
    public static final int BOOLEAN_EDITOR_TYPE = 0;
    public static final int STRING_EDITOR_TYPE = 1;
    public static final int LIST_EDITOR_TYPE = 2;
    public static final int TIME_EDITOR_TYPE = 3;
    /**
     * While true, the renderer draws string, list and time values as plain text instead of
     * building live widgets; nothing in this class changes it.
     */
    boolean myStyle = true;
    protected JLabel flexNameLbl;
    protected JButton editButton;
    protected JLabel baseNameLbl;
    protected AGTable table;
    protected FlexViewTableModel model;

    FlexNode flexNode;
    NJComboBox cboCellEditor = new NJComboBox<String>();

    /**
     * Set and cleared only through blockListeners and unblockListeners, and exposed to callers
     * through isBlockListeners.
     */
    private boolean isBlockListeners = false;

    /**
     * With a null name and node, the edit button stays disabled and no saved algorithm is applied,
     * though loadModel still runs on the label's empty text.
     */
    public FlexViewTablePanel() {
        this(null, null);
    }

    public FlexViewTablePanel(String algoName, FlexNode flexNode) {
        super();
        this.flexNode = flexNode;

        String tmpName = algoName;

        JPanel headerPanel = new JPanel(new GridLayout(2, 3));

        // The placeholder name for a new flex algorithm counts as no name, so the label stays
        // blank and loadAlgo is skipped further down.
        if (AGModel.NEW_FLEX_DISPLAY_STRING.equals(tmpName)) {
            tmpName = null;
        }
        flexNameLbl = new JLabel(tmpName);
        baseNameLbl = new JLabel();
        editButton = new JButton();
        editButton.setText(EDIT_LABEL);
        // The edit action reads the flex node's name, so the button works only when a node is
        // present.
        editButton.setEnabled(flexNode != null);
        editButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // After the dialog is disposed, the rows are rebuilt from the base algorithm and
                // the saved values are re-applied. The order matters because loadAlgo only changes
                // rows that loadModel has created.
                AGFlexEditDialog dlg = new AGFlexEditDialog(FlexViewTablePanel.this, null, FlexViewTablePanel.this.flexNode.getName());
                dlg.dispose();
                loadModel(model);
                loadAlgo(flexNameLbl.getText());
            }
        });
        headerPanel.add(new JLabel(ALGO_NAME_LABEL));
        headerPanel.add(flexNameLbl);
        headerPanel.add(editButton);
        headerPanel.add(new JLabel(BASE_ALGO_LABEL));
        headerPanel.add(baseNameLbl);

        // loadModel reads the name and base labels, so both must exist first; the table does not
        // exist yet, which closeEditor's null check allows for.
        model = new FlexViewTableModel();
        loadModel(model);

        table = new AGTable(model);

        JTableHeader header = table.getTableHeader();
        final TableCellRenderer headerRenderer = header.getDefaultRenderer();
        // Wraps the header's default renderer so the header text uses this panel's font.
        header.setDefaultRenderer(new TableCellRenderer() {

            @Override
            public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row,
                final int column) {

                Component comp = headerRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                comp.setFont(getFont());
                return comp;
            }
        });
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setBackground(this.getBackground());

        // One renderer serves every column and branches on the column index. It captures the panel
        // background at this point for cells that are not editable.
        FlexViewTableCellRenderer cellRenderer = new FlexViewTableCellRenderer(this.getBackground());

        for (int i = 0; i < table.getColumnModel().getColumnCount(); ++i) {
            table.getColumnModel().getColumn(i).setCellRenderer(cellRenderer);
        }

        // Only the value column gets the type-aware editor; the name column keeps the table's
        // default.
        TableColumn newDefaultColumn = table.getColumnModel().getColumn(1);
        newDefaultColumn.setCellEditor(new FlexViewTableCellEditor());

        JPanel scrollPanel = new JPanel(new GridLayout(1, 1, 3, 3));
        scrollPanel.add(new JScrollPane(table));

        this.setLayout(new BorderLayout());
        this.add(headerPanel, BorderLayout.NORTH);
        this.add(scrollPanel, BorderLayout.CENTER);
        this.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        // A keystroke on a cell passes focus into the editor widget, so typing goes straight into
        // it.
        table.setSurrendersFocusOnKeystroke(true);
        setColumnWidths();

        // When the panel loses focus, any open edit is cancelled and its uncommitted value is
        // discarded.
        this.addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent evt) {
                closeEditor();
            }
        });

        if ((tmpName != null) && (tmpName.length() > 0)) {
            loadAlgo(tmpName);
        }
    }

    /**
     * Reads the parent parameter ID from display options shaped like "WHEN <id>=<values>",
     * matching WHEN without regard to case. For example, "WHEN 12=A,B" gives idIndex 5 and eqIndex
     * 7, so it parses "12" to 12. It returns -1 for null or other text. An '=' must follow a
     * single separator character and an integer, or substring or parseInt throws.
     */
    protected int getParentParamID(String displayOptions) {
        int parentParamID = -1;
        if ((displayOptions == null) || !displayOptions.toUpperCase().startsWith(WHEN)) {
            return parentParamID;
        }
        int idIndex = WHEN.length() + 1;
        int eqIndex = displayOptions.indexOf('=');
        String idStr = displayOptions.substring(idIndex, eqIndex);
        parentParamID = Integer.parseInt(idStr);
        return parentParamID;
    }

    /**
     * Splits the text after the first '=' into the parent values that enable the child, returning
     * an empty list when the options do not start with WHEN.
     */
    protected Vector<String> getParentConditionList(String displayOptions) {
        Vector<String> parentConditionList = new Vector<String>();
        if ((displayOptions == null) || !displayOptions.toUpperCase().startsWith(WHEN)) {
            return parentConditionList;
        }
        int commaIndex;
        int eqIndex = displayOptions.indexOf('=');
        String condition;
        String str = displayOptions.substring(eqIndex + 1);
        // "WHEN 12=A,B" leaves "A,B", which yields "A" and then "B"; an empty tail yields one
        // empty entry. A comma at index 0 does not count as a separator, because the test is
        // commaIndex > 0.
        do {
            commaIndex = str.indexOf(',');
            condition = str;
            if (commaIndex > 0) {
                condition = str.substring(0, commaIndex);
                str = str.substring(commaIndex + 1);
            }
            parentConditionList.add(condition);
        } while (commaIndex > 0);
        return parentConditionList;
    }

    /**
     * Rebuilds every row with type defaults, in the order the mapping's entries arrive, replacing
     * whatever the model held.
     */
    protected void loadModel(FlexViewTableModel model) {
        FlexViewTableRow row;
        // Cancels any open edit first, so no editor is left holding a row that clear() removes.
        closeEditor();
        model.clear();
        String baseAlgoName = "";

        // Settings key is the flex display prefix, a dash and the label text, the same form that
        // loadAlgo builds.
        String algoName = AGModel.FLEX_DISPLAY_STRING + DASH + flexNameLbl.getText();

        DataSource userData = UserData.getMasterUser();
        if (userData != null) {
            if (algoName != null) {
                SettingsCollection settingsCollection = userData.getSettingsCollection(19);
                SettingsData settingsData = settingsCollection.get(algoName);
                if (settingsData != null) {
                    // When no settings match, the base label keeps its earlier text, and that text
                    // still selects the mapping entries below.
                    baseAlgoName = settingsData.get("base.algo");
                    baseNameLbl.setText(baseAlgoName);
                }
            }
        }

        String exDestinationString = baseNameLbl.getText();

        // Extra info is looked up under the fixed destination "JPMS-FLEX" and the base algorithm
        // name; a missing mapping or info leaves the model empty.
        OEDestinationExtraInfoMapping mapping = OEServerConnection.getOEDestinationExtraInfoMapping();

        if (mapping != null) {
            OEDestinationExtraInfo info = mapping.getInfo("JPMS-FLEX", exDestinationString);
            if (info != null) {
                if (!info.isEmpty()) {
                    Iterator<OEDestinationExtraInfoEntry> iterator = info.entries();
                    while (iterator.hasNext()) {
                        Vector<String> optionList = new Vector<String>();
                        OEDestinationExtraInfoEntry entry = iterator.next();
                        String paramName = entry.getTitle();
                        int paramID = entry.getExDestTagID();
                        String displayOptions = entry.getDisplayOptions();
                        // A parent ID of 0 or more marks a child row, which the renderer indents
                        // and enables only for matching parent values.
                        int parentParamID = getParentParamID(displayOptions);
                        Vector<String> parentConditionList = null;
                        if (parentParamID >= 0) {
                            parentConditionList = getParentConditionList(displayOptions);
                        }
                        String value = "";

                        int type = entry.getType();
                        int editorType = STRING_EDITOR_TYPE;
                        // entries of type 6 get no row
                        if (type != 6) {
                            // Types 1, 3 and 7 start at zero text with a string editor. Types 2
                            // and 5 use the time editor, starting at "Close" for names beginning
                            // with END and at "Now" otherwise. Type 4 and any other type start
                            // empty.
                            switch (type) {
                                case 1:
                                    value = "0";
                                    break;
                                case 3:
                                    value = "0.0";
                                    break;
                                case 7:
                                    value = "0.00";
                                    break;
                                case 2:
                                case 5:
                                    editorType = TIME_EDITOR_TYPE;
                                    if (paramName.toUpperCase().startsWith("END")) {
                                        value = "Close";
                                    }
                                    else {
                                        value = "Now";
                                    }
                                    break;
                                case 4:
                                    value = "";
                                    break;
                                default:
                                    break;
                            }
                            // A non-empty option array overrides the switch: the first option
                            // becomes the value and the editor becomes a list, even for time
                            // types. For example, type 2 with options [A, B] gets "A" and
                            // LIST_EDITOR_TYPE.
                            String options[] = entry.getOptions();
                            if ((options != null) && (options.length > 0)) {
                                value = options[0];
                                editorType = LIST_EDITOR_TYPE;
                                for (String option : options) {
                                    optionList.addElement(option);
                                }
                            }
                            FlexPropertyData fpd = new FlexPropertyData(editorType, value, optionList);
                            fpd.setParamName(paramName);
                            fpd.setParamID(paramID);
                            fpd.setParentParamID(parentParamID);
                            // The condition list is stored only for child rows, and isParamEnabled
                            // reads it only when a parent is found.
                            if (parentParamID >= 0) {
                                fpd.setParentConditionVector(parentConditionList);
                            }
                            row = new FlexViewTableRow(paramName, fpd);

                            model.addRow(row);
                        }
                    }
                }
            }

        }

    }

    /**
     * Caps the name column at 200 pixels and the value column at 250; getColumn looks each column
     * up by its header name.
     */
    protected void setColumnWidths() {
        TableColumn tc = table.getColumn(FlexViewTableModel.PARAMETER_NAME_COLUMN_NAME);
        if (tc != null) {
            tc.setPreferredWidth(140);
            tc.setMaxWidth(200);
        }

        tc = table.getColumn(FlexViewTableModel.VALUE_COLUMN_NAME);
        if (tc != null) {
            tc.setPreferredWidth(170);
            tc.setMaxWidth(250);
        }

    }

    /**
     * Cancels rather than commits, so callers such as loadModel and the focus listener drop any
     * half-typed value.
     */
    public void closeEditor() {
        if ((this.table != null) && (this.table.getCellEditor() != null)) {
            this.table.getCellEditor().cancelCellEditing();
        }
    }

    /**
     * Always reports 310 by 200, whatever the table holds.
     */
    @Override
    public Dimension getPreferredSize() {
        Dimension d = new Dimension();
        d.width = 310;
        d.height = 200;
        return d;
    }

    public boolean isBlockListeners() {
        return isBlockListeners;
    }

    public void blockListeners() {
        isBlockListeners = true;
    }

    public void unblockListeners() {
        isBlockListeners = false;
    }

    /**
     * Commits any open edit before collecting the values, so the last typed value is included.
     * This needs a non-null flex node, because updateDataNode writes into it.
     */
    public void close() {
        if (table.getCellEditor() != null) {
            table.getCellEditor().stopCellEditing();
        }
        updateDataNode();
    }

    /**
     * Reads the saved parameters p0 through p(n-1), using keys of the form "p<i>.name",
     * ".display", ".data.type" and ".default", into a map keyed by parameter name. It returns the
     * saved base algorithm, or an empty string when there is no user or no settings. A repeated
     * name keeps the entry with the higher index.
     */
    public static String setFlexData(String algoName, HashMap<String, FlexPropertyData> flexData) {
        String baseAlgoName = "";
        DataSource userData = UserData.getMasterUser();
        if (userData != null) {
            if (algoName != null) {
                SettingsCollection settingsCollection = userData.getSettingsCollection(19);
                SettingsData settingsData = settingsCollection.get(algoName);
                if (settingsData != null) {
                    baseAlgoName = settingsData.get("base.algo");

                    // A missing count reads as 0, so no parameters are added.
                    int numRows = settingsData.getInt("num.params", 0);
                    String paramName, str;
                    FlexPropertyData pd;
                    for (int i = 0; i < numRows; i++) {
                        pd = new FlexPropertyData();
                        paramName = settingsData.get("p" + i + "." + "name");
                        pd.setParamName(paramName);
                        boolean display = settingsData.getBoolean("p" + i + "." + "display", true);
                        pd.setDisplay(display);
                        // A missing type falls back to the string type, and a missing display flag
                        // falls back to shown.
                        int dataType = settingsData.getInt("p" + i + "." + "data.type", STRING_EDITOR_TYPE);
                        pd.setDataType(dataType);
                        switch (dataType) {
                            case BOOLEAN_EDITOR_TYPE:
                                boolean bValue = settingsData.getBoolean("p" + i + "." + "default", false);
                                // Boolean defaults are kept as the text TRUE or FALSE, which the
                                // renderer and editor compare; every other type keeps the saved text.
                                pd.setData(bValue ? TRUE : FALSE);
                                break;
                            case STRING_EDITOR_TYPE:
                            case LIST_EDITOR_TYPE:
                            case TIME_EDITOR_TYPE:
                            default:
                                str = settingsData.get("p" + i + "." + "default");
                                pd.setData(str);
                                break;
                        }
                        flexData.put(paramName, pd);
                    }
                }
            }
        }
        return baseAlgoName;
    }

    /**
     * Overlays the saved values for the named algorithm on rows that loadModel has already built,
     * and refreshes the base label from settings.
     */
    protected void loadAlgo(String algoName) {

        DataSource userData = UserData.getMasterUser();
        if (userData != null) {
            String tmpAlgoName = AGModel.FLEX_DISPLAY_STRING + DASH + algoName;
            HashMap<String, FlexPropertyData> flexData = new HashMap<String, FlexPropertyData>();
            String baseAlgoName = setFlexData(tmpAlgoName, flexData);
            baseNameLbl.setText(baseAlgoName);

            FlexPropertyData baseFpd, customFpd;
            int numRows = model.getRowCount();
            String paramName;
            // Walks backwards, so removing row i never shifts a row that has not been visited yet.
            int i = numRows - 1;
            for (; i >= 0; i--) {
                paramName = (String) model.getValueAt(i, 0);
                baseFpd = (FlexPropertyData) model.getValueAt(i, 1);
                customFpd = flexData.get(paramName);
                // Rows with no saved entry keep the defaults that loadModel gave them.
                if (customFpd != null) {
                    boolean isDisplay = customFpd.isDisplay();
                    // With no flex node, every saved value is applied and hidden rows stay. With a
                    // node, a row whose saved display flag is false is removed from the table.
                    if ((flexNode == null) || isDisplay) {
                        String str;
                        switch (customFpd.getDataType()) {
                            case BOOLEAN_EDITOR_TYPE:
                                boolean bValue = ((Boolean) customFpd.getData()).booleanValue();
                                baseFpd.setData(bValue ? TRUE : FALSE);
                                break;
                            case STRING_EDITOR_TYPE:
                            case LIST_EDITOR_TYPE:
                            case TIME_EDITOR_TYPE:
                            default:
                                str = customFpd.getData().toString();
                                baseFpd.setData(str);
                                break;
                        }
                    }
                    else {
                        model.removeRow(i);
                    }

                }
            }
        }

    }

    /**
     * For each assignment, every row whose name equals the key takes the value as its data; keys
     * that match no row are ignored.
     */
    public void updateParamAssignments(ConcurrentMap<String, String> paramAssignments) {
        FlexPropertyData pd;
        int rowCount;
        int i;
        String modelParamName;
        for (Map.Entry<String, String> entry : paramAssignments.entrySet()) {
            rowCount = model.getRowCount();
            for (i = 0; i < rowCount; i++) {
                modelParamName = model.getValueAt(i, 0).toString();
                if (modelParamName.equals(entry.getKey())) {
                    pd = (FlexPropertyData) model.getValueAt(i, 1);
                    pd.setData(entry.getValue());
                }
            }
        }
    }

    /**
     * Builds a name-to-value map from every row's data text and hands it to the flex node's data
     * node. If two rows share a name, the later row wins. Data must be non-null, because toString
     * is called on it.
     */
    protected void updateDataNode() {
        ConcurrentHashMap<String, String> paramAssignments = new ConcurrentHashMap<String, String>();
        FlexPropertyData pd;
        String paramName, value;
        int rowCount = model.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            pd = (FlexPropertyData) model.getValueAt(i, 1);
            value = pd.getData().toString();
            paramName = model.getValueAt(i, 0).toString();
            paramAssignments.put(paramName, value);
        }
        ((FlexNodeData) flexNode.getDataNode()).setParamAssignments(paramAssignments);

    }

    /**
     * Linear search for the first row whose parameter ID equals this parameter's parent ID;
     * returns null when none matches.
     */
    protected FlexPropertyData getParentParam(FlexPropertyData param) {
        FlexPropertyData parentParam = null;
        FlexPropertyData fpd;
        for (int i = 0; i < model.getRowCount(); ++i) {
            fpd = (FlexPropertyData) model.getValueAt(i, 1);
            if (fpd.getParamID() == param.getParentParamID()) {
                parentParam = fpd;
                break;
            }
        }
        return parentParam;
    }

    /**
     * A parameter stays enabled unless its parent exists, it has a condition list, and the
     * parent's current value text is not in that list. With conditions [A, B] and a parent value
     * of "C", the result is false.
     */
    protected boolean isParamEnabled(FlexPropertyData param) {
        boolean enabled = true;
        FlexPropertyData parentParam = getParentParam(param);
        Vector<String> parentConditionVector = param.getParentConditionVector();
        if (parentParam != null) {
            if (parentConditionVector != null) {
                if (!parentConditionVector.contains(parentParam.getData().toString())) {
                    enabled = false;
                }
            }

        }

        return enabled;
    }

    /**
     * Builds a widget that fits the cell's data type. On commit, it writes the widget's state back
     * into the same FlexPropertyData object and returns that object, so the model sees the change
     * in place.
     */
    protected class FlexViewTableCellEditor extends AbstractCellEditor implements TableCellEditor {

        private Object value;

        private Component comp;

        @Override
        public Object getCellEditorValue() {
            if (value instanceof FlexPropertyData) {

                // Casts comp to the widget that getTableCellEditorComponent built for this data
                // type, so the two switches must stay in step.
                switch (((FlexPropertyData) value).getDataType()) {
                    case BOOLEAN_EDITOR_TYPE:
                        ((FlexPropertyData) value).setData(((JCheckBox) comp).isSelected() ? TRUE : FALSE);
                        break;
                    case STRING_EDITOR_TYPE:
                        ((FlexPropertyData) value).setData(((JTextField) ((InputtableField) comp).getComponent()).getText());
                        break;
                    case LIST_EDITOR_TYPE:
                        ((FlexPropertyData) value).setData(((JComboBox) ((InputtableField) comp).getComponent()).getSelectedItem());
                        break;
                    case TIME_EDITOR_TYPE:
                        ((FlexPropertyData) value).setData(((FlexTimePanel) comp).getTime());
                        break;
                    default:
                        break;
                }
            }
            return value;
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            this.value = value;
            comp = null;

            if (value instanceof FlexPropertyData) {
                Object data = ((FlexPropertyData) value).getData();
                // Data that references an input parameter makes the list combo editable, so the
                // reference text can be set as the selection even though it is not one of the
                // options.
                boolean isParam = AGInputParameter.isInputParameterReference(data.toString());
                switch (((FlexPropertyData) value).getDataType()) {
                    case BOOLEAN_EDITOR_TYPE:
                        comp = new JCheckBox();
                        ((JCheckBox) comp).setSelected(TRUE.equals(((FlexPropertyData) value).getData()) ? true : false);
                        ((JCheckBox) comp).addActionListener(new ActionListener() {

                            @Override
                            public void actionPerformed(ActionEvent e) {
                                // A click commits at once and refreshes the whole table, so child
                                // rows that depend on this value repaint with their new enabled
                                // state.
                                stopCellEditing();
                                model.fireTableDataChanged();

                            }
                        });

                        break;
                    case STRING_EDITOR_TYPE:
                        // The text field is wrapped in InputtableField and activated against the
                        // flex node; getCellEditorValue unwraps it again through getComponent.
                        JTextField textField = new JTextField(((FlexPropertyData) value).getData().toString());
                        comp = new InputtableField(textField).activate(FlexViewTablePanel.this.flexNode);
                        comp.getPreferredSize();
                        break;
                    case LIST_EDITOR_TYPE:
                        JComboBox combo = new JComboBox(((FlexPropertyData) value).getDataVector());
                        comp = new InputtableField(combo).activate(FlexViewTablePanel.this.flexNode);
                        comp.getPreferredSize();
                        if (isParam) {
                            combo.setEditable(isParam);
                        }
                        combo.setSelectedItem(data);
                        combo.addActionListener(new ActionListener() {

                            @Override
                            public void actionPerformed(ActionEvent e) {
                                // Choosing an item commits at once and repaints every row, for the
                                // same reason as the checkbox.
                                stopCellEditing();
                                model.fireTableDataChanged();
                            }
                        });

                        break;
                    case TIME_EDITOR_TYPE:
                        comp = new FlexTimePanel(((FlexPropertyData) value).getData().toString());
                        break;
                    default:
                        break;
                }
                // An unknown data type leaves comp null, and that null is returned to the table.
                if (null != comp) {
                    comp.setFont(getFont());
                }
            }

            return comp;
        }
    }

    /**
     * Draws both columns, indenting child parameters and greying those whose parent condition
     * fails.
     */
    protected class FlexViewTableCellRenderer extends DefaultTableCellRenderer {

        Color bgColor;

        public FlexViewTableCellRenderer(Color bgColor) {
            this.bgColor = bgColor;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

            String paramName = value.toString();
            // Every column fetches the row's property from column 1, so the name cell can be
            // indented and enabled according to its parameter.
            FlexPropertyData fpd = ((FlexPropertyData) model.getValueAt(row, 1));

            boolean enable = true;
            // Child rows get the four-space indent on their name and take their enabled state from
            // isParamEnabled.
            if ((fpd != null) && (fpd.getParentParamID() >= 0)) {
                paramName = INDENT + paramName;
                enable = isParamEnabled(fpd);
            }

            Component c;
            if (column == 0) {
                c = super.getTableCellRendererComponent(table, paramName, isSelected, hasFocus, row, column);
            }
            else if (column == 1) {

                switch (((FlexPropertyData) value).getDataType()) {
                    case BOOLEAN_EDITOR_TYPE:
                        // A boolean cell is a new checkbox on each paint, ticked only when the
                        // data equals the text TRUE.
                        c = new JCheckBox();
                        ((JCheckBox) c).setSelected(TRUE.equals(((FlexPropertyData) value).getData()) ? true : false);

                        break;
                    case STRING_EDITOR_TYPE:
                        if (myStyle) {
                            c = super.getTableCellRendererComponent(table, ((FlexPropertyData) value).getData(), isSelected, hasFocus, row, column);
                        }
                        else {
                            JTextField textField = new JTextField(((FlexPropertyData) value).getData().toString());
                            c = new InputtableField(textField).activate(flexNode);
                            c.getPreferredSize();
                        }
                        break;
                    case LIST_EDITOR_TYPE:
                        if (myStyle) {
                            c = super.getTableCellRendererComponent(table, ((FlexPropertyData) value).getData(), isSelected, hasFocus, row, column);
                        }
                        else {
                            JComboBox comboBox = new JComboBox(((FlexPropertyData) value).getDataVector());
                            comboBox.setSelectedItem(((FlexPropertyData) value).getData());
                            c = new InputtableField(comboBox).activate(flexNode);
                            c.getPreferredSize();
                        }
                        break;
                    case TIME_EDITOR_TYPE:
                        if (myStyle) {
                            c = super.getTableCellRendererComponent(table, ((FlexPropertyData) value).getData().toString(), isSelected, hasFocus, row, column);
                        }
                        else {
                            c = new FlexTimePanel(((FlexPropertyData) value).getData().toString());
                        }
                        break;
                    default:
                        c = super.getTableCellRendererComponent(table, ((FlexPropertyData) value).getData(), isSelected, hasFocus, row, column);
                        break;
                }

            }
            else {
                c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            }
            // Unselected cells are white when the table reports them editable and the captured
            // panel background otherwise; selected cells keep the selection colours.
            if (!isSelected) {
                if (table.isCellEditable(row, column)) {
                    c.setBackground(Color.WHITE);
                }
                else {
                    c.setBackground(bgColor);

                }

            }
            c.setFont(getFont());
            // Applied to every column, so a disabled child row is greyed in both its name and its
            // value cells.
            c.setEnabled(enable);
            return c;
        }
    }

}
