package com.rentazo.fa.view.algoGenetics.nodes;

import com.rentazo.fa.data.algoGenetics.AGField;
import com.rentazo.fa.data.algoGenetics.AGFieldType;
import com.rentazo.fa.data.algoGenetics.AGInputParameter;
import com.rentazo.fa.data.algoGenetics.FieldNodeData;
import com.rentazo.fa.data.algoGenetics.documents.AGNamedElementTextDocument;
import com.rentazo.fa.data.analytics.AnalyticsFactory;
import com.rentazo.fa.data.analytics.AnalyticsField;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.AlgoGeneticsLangBundle;
import com.rentazo.fa.view.algoGenetics.AGTable;
import com.rentazo.resources.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Panel for defining name, data type, and choices for an Input parameter.
 * Also provides utilities for manipulating choices, providing a default
 * choice, and validating the name.
 * <p/>
 * Four different styles of choices (supported datatypes) are available:
 * <p/>
 * 1) Display a text control for getting the default value.
 * 2) Display a table for getting a list of text choices.
 * 3) Display a tree widget for AGField or Text Constants and determining
 * which are to be included in a list of choices.
 * 4) Display a true/false drop-down for the default value.
 */
public class EditInputParameterPanel extends JPanel {

    // localization stuff
    private static final ResourceHandler stringBundle = Resource.getResource(AlgoGeneticsLangBundle.class);
    private static final String OK_STR = stringBundle.getString("OK_Str");
    private static final String CANCEL_STR = stringBundle.getString("Cancel_Str");
    private static final String NAME_STR = stringBundle.getString("EIPP_Name");
    private static final String DATATYPE_STR = stringBundle.getString("EIPP_DataType");
    private static final String DEFAULTVALUE_STR = stringBundle.getString("EIPP_DefaultValue");
    private static final String CHOICES_STR = stringBundle.getString("EIPP_Choices");
    private static final String VALIDNAME_STR = stringBundle.getString("EIPP_ValidName");
    private static final String DUPNAME_STR = stringBundle.getString("EIPP_DuplicateName");
    private static final String DUPNAME_MSG1 = stringBundle.getString("EIPP_DupNameMsg1");
    private static final String DUPNAME_MSG2 = stringBundle.getString("EIPP_DupNameMsg2");
    private static final String INCLUDE_STR = stringBundle.getString("EIPP_Include");
    private static final String OPTION_STR = stringBundle.getString("EIPP_Option");
    private static final String TRUE_STR = stringBundle.getString("EIPP_True");
    private static final String FALSE_STR = stringBundle.getString("EIPP_False");
    /**
     * Type suffixes appended to default entries. The sort in modifyDefaultList and
     * getFieldTypeForSuffix depend on these exact strings.
     */
    public static final String OE = "(OE)";
    public static final String MKT = "(MKT)";
    public static final String NEO = "(NEO)";
    public static final String TXT = "(TXT)";

    // styleOption choices
    public static final int USE_TEXT = 1;
    /**
     * Values for styleOption.
     */
    public static final int USE_TABLE = 2;
    public static final int USE_FIELD_TREE = 3;
    public static final int USE_BOOLEAN = 4;

    /*
     * controls
     */
    private final JTextField txtName = new JTextField(15);
    private final JTextField txtDataType = new JTextField(20);
    private final JComboBox cboDataType = new JComboBox(AGInputParameter.DATA_TYPE_NAMES);
    private final JTextField txtDefault = new JTextField(15);
    private final JComboBox cboDefault = new JComboBox();           // used for styleOptions 2 (Table), 3 (TreePanel) and 4 (Boolean).
    private AGTable table;
    private TriStateCheckBoxTree tree;
    private ChoicesTableModel choicesTableModel;
    private String prevParamName;

    private JLabel addLabel = new JLabel("Add Text Choice: ");
    private JTextField txtConstant = new JTextField(15);
    private JButton btnAddConstant = new JButton("Add");
    private JButton btnRemoveConstant = new JButton("Remove");
    private TriStateCheckBoxTreeNode selectedTextConstant;     // the text constant selected for possible delete.
    private TriStateCheckBoxTreeNode txt;
    private JTextArea infoTextArea;
    /**
     * True comes first, then False. These localized strings are also what gets added to boolean
     * choices.
     */
    private String[] tfModel = {TRUE_STR, FALSE_STR};

    JButton btnOK;
    JButton btnCancel;
    AGInputParameter inputParam;        // the input parameter being edited.
    JDialog dlg;                        // dialog hosting this panel
    List<AGInputParameter> existingParamList;
    JPanel fieldPanel;                  // panel with gridlayout that hosts the name, data type, etc (itself hosted in outer BoxLayout panel).
    int defaultIdx;                     // panel location for the default value.

    private int styleOption = USE_TEXT;

    /* *****************************************************************
     * Creates a panel for editing the given parameter in the given
     * dialog, without the field tree.
     */
    public EditInputParameterPanel(JDialog dialog, AGInputParameter param, List<AGInputParameter> existingParamList) {
        this(dialog, param, existingParamList, false);
    }

    /* *****************************************************************
     * Creates a panel for editing the given parameter in the given dialog.
     */
    public EditInputParameterPanel(JDialog dialog, AGInputParameter param,
                                   List<AGInputParameter> existingParamList, boolean useFieldTree) {

        dlg = dialog;
        this.existingParamList = existingParamList;

        // A boolean parameter gets the true/false drop-down unless the field tree is requested.
        // Otherwise the tree takes precedence over the table, and the table is used only when the
        // parameter already has choices. For example, a boolean parameter with useFieldTree true
        // gets USE_FIELD_TREE.
        if ((param.getDataType() == AGInputParameter.DataType.BOOLEAN) && (!useFieldTree)) {
            styleOption = USE_BOOLEAN;  // true/false dropdown, no configurable choices
        } else {
            styleOption = USE_TEXT;
            if (param.getChoices() != null)     // table configuration of choices
            {
                styleOption = USE_TABLE;
            }
            if (useFieldTree)                // tree configuration of choices
            {
                styleOption = USE_FIELD_TREE;
            }
        }

        setParam(param);
        // Taken before any edit, so getValidName can tell an unchanged name from a new one.
        prevParamName = param.getName();

        // OK and Cancel buttons
        btnOK = new JButton(OK_STR);
        btnCancel = new JButton(CANCEL_STR);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(btnOK);
        buttonPanel.add(btnCancel);

        // assemble panels
        add(Box.createVerticalStrut(10));
        add(buttonPanel);

        btnOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // edit should maintain the same name, but if it's a new
                // parameter, the name must also be valid.
                if (getValidName(btnOK, txtName.getText()) != null) {
                    dlg.dispose();
                }
            }
        });
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Clearing inputParam makes getParam return null.
                inputParam = null;
                dlg.dispose();
            }
        });
    }

    // ************************************************************************
    // use this constructor to build a default parameter panel when one doesn't
    // already exist.

    public EditInputParameterPanel(Component component, AGInputParameter.DataType defaultDataType,
                                   List<AGInputParameter> existingParamList) {

        // This constructor adds no OK or Cancel buttons and leaves dlg and prevParamName null, so
        // every name is checked for duplicates.
        this.existingParamList = existingParamList;
        AGInputParameter param = new AGInputParameter();
        param.setDataType(defaultDataType);

        if (component != null) {
            // A combo box becomes a table with one choice per item, taken from each item's
            // toString. Any other component gives the true/false drop-down for boolean parameters.
            // A null component, or a non-boolean type, leaves the text field.
            if (component instanceof JComboBox) {
                this.styleOption = USE_TABLE;
                JComboBox cbo = (JComboBox) component;
                for (int i = 0; i < cbo.getItemCount(); i++) {
                    param.addChoice(cbo.getItemAt(i).toString());
                }
            } else {
                if (defaultDataType == AGInputParameter.DataType.BOOLEAN) {
                    this.styleOption = USE_BOOLEAN;
                }   // else it's just a regular text field.
            }
        }

        setParam(param);
    }

    /* *****************************************************************
     * Builds the panel controls for the given parameter according to
     * the current styleOption.
     */

    private void setParam(AGInputParameter param) {

        inputParam = param;
        // The document is installed before setText so the initial name also passes through it.
        txtName.setDocument(new AGNamedElementTextDocument(25));
        txtName.setText(param.getName());
        cboDataType.setSelectedItem(AGInputParameter.getNameFromType(inputParam.getDataType()));
        txtDataType.setText(AGInputParameter.getNameFromType(inputParam.getDataType()));
        txtDataType.setEditable(false);

        // Three rows of label and control pairs: name, data type and default value.
        fieldPanel = new JPanel(new GridLayout(3, 2));
        fieldPanel.add(new JLabel(NAME_STR, SwingConstants.RIGHT));
        fieldPanel.add(txtName);
        fieldPanel.add(new JLabel(DATATYPE_STR, SwingConstants.RIGHT));

        // Only display the cboDataType when styleOption = 3.
        // Keep it as txtDataType for the other cases.
        if (styleOption == USE_FIELD_TREE) {
            fieldPanel.add(cboDataType);
        } else {
            fieldPanel.add(txtDataType);
        }

        fieldPanel.add(new JLabel(DEFAULTVALUE_STR, SwingConstants.RIGHT));
        // The grid fills row by row: name label and field, data type label and control, then the
        // default value label. That puts the default control in cell index 5, and setTableEnabled
        // swaps txtDefault and cboDefault at this same index.
        defaultIdx = 5;

        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        add(fieldPanel);

        switch (styleOption) {

            case USE_TEXT:
                txtDefault.setText(param.getDefaultValue());
                fieldPanel.add(txtDefault);
                break;

            case USE_TABLE:

                // defaultText depends on generating values in the table, so this
                // logic must follow (rather that precede) construction of the table.
                choicesTableModel = new ChoicesTableModel();
                // choices and selections are parallel lists, where index i of selections holds the
                // state of choice i. Only selected choices become default candidates.
                for (int i = 0; i < param.getChoices().size(); i++) {
                    String s = param.getChoices().get(i);
                    Boolean b = param.getSelections().get(i);
                    choicesTableModel.addRow(s, b);
                    if (b) {
                        cboDefault.addItem(s);
                    }
                }
                txtDataType.setText(AGInputParameter.LIST_STR);
                cboDataType.setSelectedItem(AGInputParameter.LIST_STR);
                // A non-editable JComboBox ignores setSelectedItem for a value that is not among
                // its items. The default can therefore be selected only after the selected choices
                // have been added above.
                cboDefault.setSelectedItem(param.getDefaultValue());    // set default after values are generated above.
                cboDataType.setEnabled(false);
                fieldPanel.add(cboDefault);

                JPanel choicesPanel = new JPanel();
                choicesPanel.setLayout(new BoxLayout(choicesPanel, BoxLayout.PAGE_AXIS));
                choicesPanel.setBorder(BorderFactory.createTitledBorder(CHOICES_STR));
                table = new AGTable(choicesTableModel);
                TableColumn column = table.getColumnModel().getColumn(0);
                // Column 0 holds the include checkbox.
                column.setMaxWidth(70);
                JScrollPane scrollPane = new JScrollPane(table);
                scrollPane.setPreferredSize(new Dimension(200, 100));
                choicesPanel.add(scrollPane);
                add(choicesPanel);
                break;

            case USE_FIELD_TREE:

                TriStateCheckBoxTreeNode root = new TriStateCheckBoxTreeNode("root");
                final TriStateCheckBoxTreeNode oe = new TriStateCheckBoxTreeNode("Order Fields"
                        + getSuffixForFieldType(AGFieldType.ORDER));
                TriStateCheckBoxTreeNode mkt = new TriStateCheckBoxTreeNode("Market Data"
                        + getSuffixForFieldType(AGFieldType.MARKET));
                TriStateCheckBoxTreeNode neo = new TriStateCheckBoxTreeNode("Analytics"
                        + getSuffixForFieldType(AGFieldType.ANALYTICS));
                txt = new TriStateCheckBoxTreeNode("Text Constants"
                        + getSuffixForFieldType(AGFieldType.CONSTANT));
                root.add(oe);
                root.add(mkt);
                root.add(neo);
                root.add(txt);

                // Leaf nodes for Marketdata and order entry categories
                TriStateCheckBoxTreeNode parentNode;
                // Only market and order fields come from FieldNodeData. Analytics and text
                // constants are built separately below.
                for (AGField f : FieldNodeData.getFields()) {
                    parentNode = null;
                    if (f.getFieldType().equals(AGFieldType.MARKET)) {
                        parentNode = mkt;
                    } else if (f.getFieldType().equals(AGFieldType.ORDER)) {
                        parentNode = oe;
                    }

                    if (parentNode != null) {
                        TriStateCheckBoxTreeNode node = new TriStateCheckBoxTreeNode(f);
                        parentNode.add(node);
                        node.setSelected(isSelected(f));
                        parentNode.updateDisplay();

                        if (node.isSelected()) {
                            // Combo entries are the field name plus a type suffix, e.g. "Price
                            // (OE)". modifyDefaultList, getIndexOf and the remove button all
                            // depend on this format.
                            cboDefault.addItem(f.getName() + getSuffixForFieldType(f.getFieldType()));
                        }
                    }
                }

                // Nodes for analytic fields
                try {
                    // Index i is passed to getFieldsForSortBoundary, so the order of subMenu
                    // decides which fields go under which node. A RuntimeException anywhere here
                    // ends the loop, but boundary nodes and combo entries already added stay.
                    String[] subMenu = AnalyticsFactory.getInstance().getSortBoundaries();
                    for (int i = 0; i < subMenu.length; i++) {
                        TriStateCheckBoxTreeNode node = new TriStateCheckBoxTreeNode(subMenu[i]);
                        neo.add(node);

                        for (AnalyticsField f : AnalyticsFactory.getInstance().getFieldsForSortBoundary(i)) {
                            AGField field = new AGField(AGFieldType.ANALYTICS, f.getDisplayName(), f.getId());
                            TriStateCheckBoxTreeNode itemNode = new TriStateCheckBoxTreeNode(field);
                            node.add(itemNode);
                            itemNode.setSelected(isSelected(field));
                            node.updateDisplay();

                            if (itemNode.isSelected()) {
                                cboDefault.addItem(f.getDisplayName()
                                        + getSuffixForFieldType(AGFieldType.ANALYTICS));
                            }
                        }
                        neo.updateDisplay();
                    }
                } catch (RuntimeException e) {
                    // ignored: the analytics fields are left out of the tree
                }

                // restores all persisted text constants
                ArrayList<String> textConstants = inputParam.getTextConstants();
                if (textConstants != null) {
                    for (String tc : textConstants) {
                        // Constants are trimmed and given id 0. isSelected matches them against
                        // choices by name.
                        AGField f = new AGField(AGFieldType.CONSTANT, tc.trim(), 0);
                        TriStateCheckBoxTreeNode node = new TriStateCheckBoxTreeNode(f);
                        txt.add(node);
                        node.setSelected(isSelected(f));
                        txt.updateDisplay();

                        if (node.isSelected()) {
                            cboDefault.addItem(f.getName() + getSuffixForFieldType(f.getFieldType()));
                        }
                    }
                }

                txtDataType.setText(AGInputParameter.LIST_STR);
                // For a boolean parameter, the true/false model replaces the items collected from
                // the tree above, and the stored default is selected from it.
                if (param.getDataType() == AGInputParameter.DataType.BOOLEAN) {
                    cboDefault.setModel(new DefaultComboBoxModel(tfModel));
                    cboDefault.setSelectedItem(param.getDefaultValue());    // set default after values are generated above.
                    fieldPanel.add(cboDefault, defaultIdx);

                    // conditions with boolean type should ensure their choices list
                    // contains true and false.
                    for (int i = 0; i < tfModel.length; i++) {
                        // Only the first pass can find null. choices and selections are replaced
                        // together so they stay the same length.
                        if (param.getChoices() == null) {
                            param.setChoices(new ArrayList<String>());
                            param.setSelections(new ArrayList<Boolean>());
                        }
                        if (!param.getChoices().contains(tfModel[i])) {
                            param.getChoices().add(tfModel[i]);
                            param.getSelections().add(Boolean.TRUE);
                        }
                    }
                } else {
                    // cboDataType was set from the parameter's type earlier in this method, so a
                    // list type gets the drop-down and any other type gets a text field.
                    if (AGInputParameter.LIST_STR.equals(cboDataType.getSelectedItem().toString())) {
                        cboDefault.setSelectedItem(param.getDefaultValue());    // set default after values are generated above.
                        fieldPanel.add(cboDefault, defaultIdx);
                    } else {
                        txtDefault.setText(param.getDefaultValue());
                        fieldPanel.add(txtDefault, defaultIdx);
                    }
                }

                infoTextArea = new JTextArea("Use this panel to define a list of choices for this parameter.");

                tree = new TriStateCheckBoxTree(root);
                // Choices can be edited only for LIST parameters. Other types show the tree
                // read-only.
                if (!AGInputParameter.DataType.LIST.equals(inputParam.getDataType())) {
                    infoTextArea.setEnabled(false);
                    tree.setEnabled(false);
                    addLabel.setEnabled(false);
                    txtConstant.setEnabled(false);
                }

                // Add waits for typed text and Remove waits for a clicked text constant. The
                // listeners below enable them.
                btnAddConstant.setEnabled(false);
                btnRemoveConstant.setEnabled(false);

                JScrollPane treeScrollPane = new JScrollPane(tree);
                JPanel treeChoicesPanel = new JPanel();
                treeChoicesPanel.setLayout(new BorderLayout());
                treeChoicesPanel.setBorder(BorderFactory.createTitledBorder(CHOICES_STR));
                treeScrollPane.setPreferredSize(new Dimension(200, 200));

                infoTextArea.setFont(getFont());
                infoTextArea.setLineWrap(true);
                infoTextArea.setWrapStyleWord(true);
                infoTextArea.setBackground(treeChoicesPanel.getBackground());
                infoTextArea.setEditable(false);
                treeChoicesPanel.add(infoTextArea, BorderLayout.NORTH);
                treeChoicesPanel.add(treeScrollPane, BorderLayout.CENTER);

                JPanel addConstantPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
                addConstantPanel.add(addLabel);
                addConstantPanel.add(txtConstant);
                addConstantPanel.add(btnAddConstant);
                addConstantPanel.add(btnRemoveConstant);
                treeChoicesPanel.add(addConstantPanel, BorderLayout.SOUTH);
                add(treeChoicesPanel);
                if (param.getChoices() != null) {

                }
                tree.addMouseListener(new MouseAdapter() {
                    public void mousePressed(MouseEvent e) {
                        if (tree.isEnabled()) {

                            int x = e.getX();
                            int y = e.getY();
                            // A click below the last row gives row -1, for which getPathForRow
                            // returns null. The pending removal and the Remove button are then
                            // left as they were.
                            int row = tree.getRowForLocation(x, y);
                            TreePath path = tree.getPathForRow(row);
                            if (path != null)  // remove constant
                            {
                                TriStateCheckBoxTreeNode node = (TriStateCheckBoxTreeNode) path.getLastPathComponent();
                                selectedTextConstant = null;
                                // Only direct children of the Text Constants node can be removed.
                                // Clicking any other row clears the pending removal.
                                if (txt.equals(node.getParent())) {
                                    selectedTextConstant = node;
                                }
                                btnRemoveConstant.setEnabled(selectedTextConstant != null);
                            }
                        }
                    }
                });

                tree.addItemListener(new ItemListener() {
                    public void itemStateChanged(ItemEvent e) {
                        modifyDefaultList((TriStateCheckBoxTreeNode) e.getItem());
                    }
                });

                txtConstant.addKeyListener(new KeyAdapter() {
                    public void keyReleased(KeyEvent e) {
                        // Enter goes through doClick, so it adds only while the button is enabled,
                        // that is, while the field holds text. The add listener also ignores text
                        // that is blank after trimming.
                        btnAddConstant.setEnabled(txtConstant.getText().length() > 0);
                        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                            btnAddConstant.doClick();
                        }
                    }
                });

                break;

            case USE_BOOLEAN:
                cboDefault.setModel(new DefaultComboBoxModel(tfModel));
                cboDefault.setSelectedItem(param.getDefaultValue());
                fieldPanel.add(cboDefault);

                // conditions with boolean type should ensure their choices list
                // contains true and false.
                for (int i = 0; i < tfModel.length; i++) {
                    // Same rule as in the field-tree case: after this loop the choices contain
                    // both the true and false strings, each selected.
                    if (param.getChoices() == null) {
                        param.setChoices(new ArrayList<String>());
                        param.setSelections(new ArrayList<Boolean>());
                    }
                    if (!param.getChoices().contains(tfModel[i])) {
                        param.getChoices().add(tfModel[i]);
                        param.getSelections().add(Boolean.TRUE);
                    }
                }
                break;
        }

        cboDataType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {

                boolean isTableEnabled = false;
                // Choosing True/False or the list type enables choices and switches the style that
                // getParam reads. Any other type disables them and keeps the current style.
                if ("True/False".equals(cboDataType.getSelectedItem().toString())) {
                    styleOption = USE_BOOLEAN;
                    isTableEnabled = true;
                } else if (AGInputParameter.LIST_STR.equals(cboDataType.getSelectedItem().toString())) {
                    styleOption = USE_FIELD_TREE;
                    isTableEnabled = true;
                }
                setTableEnabled(isTableEnabled);
            }
        });

        btnAddConstant.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // An exact, case-sensitive match with an existing constant is ignored, and the
                // typed text stays in the field.
                String text = txtConstant.getText().trim();
                if (text.length() > 0) {
                    boolean textFound = false;
                    TriStateCheckBoxTreeNode childNode;
                    for (int i = 0; i < txt.getChildCount(); i++) {
                        childNode = (TriStateCheckBoxTreeNode) txt.getChildAt(i);
                        if (text.equals(((AGField) childNode.getUserObject()).getName())) {
                            textFound = true;
                            break;
                        }
                    }
                    if (!textFound) {
                        AGField newConstant = new AGField(AGFieldType.CONSTANT, text, 0);
                        TriStateCheckBoxTreeNode newNode = new TriStateCheckBoxTreeNode(newConstant);
                        txt.add(newNode);
                        modifyDefaultList(newNode);
                        txtConstant.setText("");
                        ((DefaultTreeModel) tree.getModel()).reload(txt);
                        tree.expandPath(tree.getPathForRow(tree.getRowCount() - 1));
                        txt.updateDisplay();
                        btnAddConstant.setEnabled(false);
                    }
                }
            }
        });

        btnRemoveConstant.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // selectedTextConstant is set here because the button is enabled only after a text
                // constant row is clicked, and it is disabled again after each removal.
                AGField f = (AGField) selectedTextConstant.getUserObject();
                // Removing by display string needs the same name-plus-suffix format used when the
                // entry was added.
                cboDefault.removeItem(f.getName() + getSuffixForFieldType(f.getFieldType()));
                selectedTextConstant.removeFromParent();
                selectedTextConstant = null;
                ((DefaultTreeModel) tree.getModel()).reload(txt);
                tree.expandPath(tree.getPathForRow(tree.getRowCount() - 1));
                txt.updateDisplay();
                btnRemoveConstant.setEnabled(false);
            }
        });
    }

    /* *****************************************************************
     * Utility method to keep field and FieldTree in sync regarding
     * which default is displayed.  If the field is selected in the
     * tree, it must be added to the list, otherwise, it should be
     * removed.
     *
     * @param node
     */

    private void modifyDefaultList(TriStateCheckBoxTreeNode node) {
        // Category nodes carry plain strings rather than AGField objects, so they never enter the
        // default list.
        if (!(node.getUserObject() instanceof AGField)) {
            return;
        }

        AGField f = (AGField) node.getUserObject();
        String suffix = getSuffixForFieldType(f.getFieldType());
        String listEntry = f.getName() + suffix;
        if (node.isSelected()) {
            // rebuild list to maintain order in the list
            java.util.Vector<String> v = new java.util.Vector<String>();
            for (int i = 0; i < cboDefault.getItemCount(); i++) {
                v.addElement((String) cboDefault.getItemAt(i));
            }

            if (!v.contains(listEntry)) {
                v.addElement(listEntry);
            }

            // Entries are grouped by suffix: (OE) is 0, (MKT) 1, (NEO) 2 and (TXT) 3. Order and
            // market entries keep their position in FieldNodeData.getFields(), while analytics and
            // text constants sort alphabetically on the whole entry. For example, "Bid (MKT)"
            // follows every "(OE)" entry, and "alpha (TXT)" precedes "beta (TXT)". An order or
            // market entry not found in FieldNodeData gets index -1 and sorts ahead of the rest of
            // its group.
            Collections.sort(v, new Comparator<String>() {
                                            public int compare(String a, String b) {
                                                int x = 0;     // ORDER
                                                if (a.endsWith(MKT)) {
                                                    x = 1;
                                                } else if (a.endsWith(NEO)) {
                                                    x = 2;
                                                } else if (a.endsWith(TXT)) {
                                                    x = 3;
                                                }

                                                int y = 0;     // ORDER
                                                if (b.endsWith(MKT)) {
                                                    y = 1;
                                                } else if (b.endsWith(NEO)) {
                                                    y = 2;
                                                } else if (b.endsWith(TXT)) {
                                                    y = 3;
                                                }
                                                if (x == y) {
                                                    if (x >= 2)       // neo and text fields are not in FieldNodeData.getFields()
                                                    {
                                                        return a.compareTo(b);   // alphabetical order
                                                    } else {
                                                        x = getIndexOf(a);
                                                        y = getIndexOf(b);
                                                    }
                                                }
                                                return x - y;
                                            }
                                        }
            );


            // removeAllItems drops the selection, so it is saved here and restored after the
            // refill.
            String selection = (String) cboDefault.getSelectedItem();
            cboDefault.removeAllItems();
            for (String s : v) {
                cboDefault.addItem(s);
            }
            if (selection != null) {
                cboDefault.setSelectedItem(selection);
            }

        } else {
            // An entry that was never in the list is ignored.
            cboDefault.removeItem(listEntry);
        }

        return;
    }

    /* *****************************************************************
     * A field is selected if it already selected as a Choice for this
     * inputParam and its corresponding selection state is true.
     */
    private boolean isSelected(AGField field) {
        boolean selected = false;
        ArrayList<String> choices = inputParam.getChoices();
        if (choices != null)     // new input parameters don't have choices yet.
        {
            ArrayList<Boolean> selections = inputParam.getSelections();
            String name = field.getName();
            for (int i = 0; i < choices.size(); i++) {
                // Matching uses the plain name without a type suffix, and the first match wins. So
                // an order field and a text constant both named "Price" share the state of the
                // first "Price" choice. selections must have an entry at every index that choices
                // has. A field with no matching choice is unselected.
                if (name.equals(choices.get(i))) {
                    selected = selections.get(i);
                    break;
                }
            }
        }
        return selected;
    }

    /* *****************************************************************
     * Returns the index in FieldNodeData.getFields() of the field
     * described by listEntry.  The listEntry is expected to consist of
     * field name concatenated with a field type suffix.  ie:  "Price (OE)"
     */
    private int getIndexOf(String listEntry) {
        if (listEntry != null) {
            // Returns the first position whose type and name both match. Returns -1 when nothing
            // matches or listEntry is null.
            for (int i = 0; i < FieldNodeData.getFields().length; i++) {
                // The entry is split at the last "(" and the single character before it, the space
                // added by getSuffixForFieldType, is dropped. For "Price (OE)" idx is 6, the
                // suffix is "(OE)" and the name is "Price". The entry must hold a "(" at index 1
                // or later.
                int idx = listEntry.lastIndexOf("(");
                String suffix = listEntry.substring(idx);
                String name = listEntry.substring(0, idx - 1).trim();
                if (getFieldTypeForSuffix(suffix) == FieldNodeData.getFields()[i].getFieldType()) {
                    if (name.equals(FieldNodeData.getFields()[i].getName())) {
                        return i;
                    }
                }
            }
        }
        return -1;       // listEntry is not found
    }

    /* *****************************************************************
     * Deduces the suffix for the given AGFieldType.
     */
    private String getSuffixForFieldType(AGFieldType fieldType) {
        // Suffixes carry a leading space, e.g. " (MKT)". Any type not listed here is treated as an
        // order field.
        if (fieldType.equals(AGFieldType.MARKET)) {
            return " " + MKT;
        } else if (fieldType.equals(AGFieldType.ANALYTICS)) {
            return " " + NEO;
        } else if (fieldType.equals(AGFieldType.CONSTANT)) {
            return " " + TXT;
        }

        return " " + OE;  // else it is an order field
    }

    /* *****************************************************************
     * Deduces the AGFieldType for the given suffix.
     */

    private AGFieldType getFieldTypeForSuffix(String suffix)   // ie   "(MKT)"
    {
        // Matching is by containment, so any text holding "(MKT)" counts. Anything not recognised,
        // including "(NEO)", maps to ANALYTICS.
        if (suffix.indexOf(MKT) > -1) {
            return AGFieldType.MARKET;
        } else if (suffix.indexOf(OE) > -1) {
            return AGFieldType.ORDER;
        } else if (suffix.indexOf(TXT) > -1) {
            return AGFieldType.CONSTANT;
        }

        return AGFieldType.ANALYTICS;  // the default.
    }

    /* *****************************************************************
     * Sets the cboDataType field enabled/disabled.
     */

    public void setDataTypeEnabled(boolean isEnabled) {
        cboDataType.setEnabled(isEnabled);
    }

    /* *****************************************************************
     * Sets the table (styleOption = 2) or set of choices (styleOption =
     * 3) enabled/disabled and correspondingly sets the default as drop-down or a
     * text field.
     */

    private void setTableEnabled(boolean isEnabled) {

        // txtDefault and cboDefault swap places in the panel depending on
        // whether choices are enabled.
        if (isEnabled) {
            // Only one of txtDefault and cboDefault sits at defaultIdx, so the grid keeps its cell
            // order.
            if (txtDefault.isVisible()) {
                fieldPanel.remove(txtDefault);
                fieldPanel.add(cboDefault, defaultIdx);
                revalidate();
            }
        } else {
            if (cboDefault.isVisible()) {
                fieldPanel.remove(cboDefault);
                fieldPanel.add(txtDefault, defaultIdx);
                revalidate();
            }
        }

        if (styleOption == USE_TABLE) {
            choicesTableModel.setEnabled(isEnabled);

            if (isEnabled) {
                table.setBackground(Color.white);
            } else {
                table.setBackground(new Color(240, 240, 240));
            }

        } else if (styleOption == USE_FIELD_TREE) {
            // The default list is rebuilt from every selected field node, in depth-first
            // order, and the previous selection is dropped.
            cboDefault.removeAllItems();
            TriStateCheckBoxTreeNode rootNode = (TriStateCheckBoxTreeNode) tree.getModel().getRoot();
            TriStateCheckBoxTreeNode node;
            for (Enumeration e = rootNode.depthFirstEnumeration(); e.hasMoreElements();) {
                node = (TriStateCheckBoxTreeNode) e.nextElement();
                if (!rootNode.equals(node) && (node.getUserObject() instanceof AGField)) {
                    if (node.isSelected()) {
                        AGField f = (AGField) node.getUserObject();
                        cboDefault.addItem(f.getName() + getSuffixForFieldType(f.getFieldType()));
                    }
                }
            }

            infoTextArea.setEnabled(isEnabled);
            tree.setEnabled(isEnabled);
            addLabel.setEnabled(isEnabled);
            txtConstant.setEnabled(isEnabled);
            btnAddConstant.setEnabled(txtConstant.getText().length() > 0);
            btnRemoveConstant.setEnabled(selectedTextConstant != null);

        } else if (styleOption == USE_BOOLEAN) {
            // Switching to True/False leaves no default selected.
            cboDefault.setModel(new DefaultComboBoxModel(tfModel));
            cboDefault.setSelectedItem(null);

            // infoTextArea and tree are created only in the field-tree style.
            infoTextArea.setEnabled(false);
            tree.setEnabled(false);
            addLabel.setEnabled(false);
            txtConstant.setEnabled(false);
            btnAddConstant.setEnabled(false);
            btnRemoveConstant.setEnabled(false);
        }
    }

    /* *****************************************************************
     * Returns the AGInputParameter derived from this panel's editable
     * controls.  Throws up a dialog if the current name is invalid/duplicate.
     * Returns null if the current name is invalid.
     */

    public AGInputParameter getParam(Component parent) {
        if (inputParam != null) {
            String validName = getValidName(parent, txtName.getText());
            if (validName == null) {
                return null;
            }

            inputParam.setName(validName);

            // tree exists only in the field-tree style, so only then are choices rebuilt from the
            // display.
            if (tree != null) {       // field tree
                // repopulate the new choices and selections based on the tree display.
                TriStateCheckBoxTreeNode rootNode = (TriStateCheckBoxTreeNode) tree.getModel().getRoot();
                ArrayList<String> choices = new ArrayList<String>();
                ArrayList<Boolean> selections = new ArrayList<Boolean>();
                ArrayList<String> textConstants = new ArrayList<String>();
                TriStateCheckBoxTreeNode node;

                for (Enumeration e = rootNode.depthFirstEnumeration(); e.hasMoreElements();) {
                    node = (TriStateCheckBoxTreeNode) e.nextElement();
                    // Leaves that are not direct children of root become choices, in depth-first
                    // order: order fields, market data, analytics, then text constants, as they
                    // were added to root. Empty category nodes are leaves of root and are skipped.
                    // Text constants go into both choices and textConstants, which setParam uses
                    // to restore them.
                    if (node.isLeaf() && !rootNode.equals(node.getParent())) {
                        choices.add(node.getUserObject().toString());
                        selections.add(Boolean.valueOf(node.isSelected()));
                        if (txt.equals(node.getParent())) {
                            // this text constant must be persisted so it can be restored the next time.
                            textConstants.add(node.getUserObject().toString());
                        }
                    }
                }
                inputParam.setChoices(choices);
                inputParam.setSelections(selections);
                inputParam.setTextConstants(textConstants);
            }

            if (cboDataType.getSelectedItem() != null) {
                // Only the field tree and boolean styles take the data type from
                // cboDataType; the other cases use txtDataType.
                String dataTypeDesc;
                if ((styleOption == USE_FIELD_TREE) || (styleOption == USE_BOOLEAN)) {
                    dataTypeDesc = (String) cboDataType.getSelectedItem();
                } else {
                    dataTypeDesc = txtDataType.getText();
                }

                AGInputParameter.DataType dataType = AGInputParameter.getTypeFromName(dataTypeDesc);
                // An unrecognised type name leaves the stored data type unchanged.
                if (dataType != null) {
                    inputParam.setDataType(dataType);
                }
            }

            // Without a table, the default comes from the drop-down only for the list and
            // True/False types. With a table, the model's rowState is passed to setSelections. Its
            // rows match the parameter's choices one for one, since they were loaded from them.
            if (choicesTableModel == null) {
                if (AGInputParameter.LIST_STR.equals(cboDataType.getSelectedItem().toString()) ||
                        "True/False".equals(cboDataType.getSelectedItem().toString())) {
                    inputParam.setDefaultValue((String) cboDefault.getSelectedItem());
                } else {
                    inputParam.setDefaultValue(txtDefault.getText());
                }
            } else {
                inputParam.setDefaultValue((String) cboDefault.getSelectedItem());
                inputParam.setSelections(choicesTableModel.rowState);
            }
        }

        return inputParam;
    }

    /* *****************************************************************
     * Returns the valid corresponding name for the given text newName.
     * Returns null if newName is not valid for a name or is already
     * in the existingParamList.  Put up an appropriate dialog if invalid
     * or DUPs.
     */

    public String getValidName(Component parent, String newName) {

        String validName = null;

        try {
            // AGInputParameter.getValidName signals an invalid name by throwing. Its message is
            // appended to the localized prefix.
            validName = AGInputParameter.getValidName(newName);
        } catch (Exception ex) {
            // put up a dialog that shows the text is not a valid name
            javax.swing.JOptionPane.showMessageDialog(parent, VALIDNAME_STR + ex.getMessage());
            return null;
        }

        // When the name is unchanged, the duplicate check is skipped, so a parameter that is
        // itself in existingParamList does not clash with its own name. A new parameter has
        // prevParamName null and is always checked. The check compares the name returned by
        // AGInputParameter.getValidName, not the raw text, and it is case-sensitive.
        if ((prevParamName == null) || (!prevParamName.equals(validName))) {
            // The name has changed or this is a new parameter.
            // verify that new name is not a duplicate of any existing parameter.
            for (AGInputParameter p : existingParamList) {
                if (validName.equals(p.getName())) {
                    // put up a dialog that shows there's a duplicate name.
                    JOptionPane.showMessageDialog(parent, DUPNAME_MSG1 + validName + DUPNAME_MSG2, DUPNAME_STR, JOptionPane.ERROR_MESSAGE);

                    return null;
                }
            }
        }

        return validName;
    }

    /**
     * An inner class for managing the table of choices.
     */

    private class ChoicesTableModel extends AbstractTableModel {
        /**
         * rowText and rowState are parallel, with one entry per row. getRowCount follows rowText.
         */
        private final ArrayList<String> rowText = new ArrayList<String>();
        private ArrayList<Boolean> rowState = new ArrayList<Boolean>();
        private boolean isEnabled = true;

        public int getColumnCount() {
            return 2;
        }

        public String getColumnName(int col) {
            if (col == 0) {
                return INCLUDE_STR;
            } else {
                return OPTION_STR;
            }
        }

        public int getRowCount() {
            return rowText.size();
        }

        public Object getValueAt(int row, int col) {
            if (col == 0) {
                return rowState.get(row);
            } else {
                return rowText.get(row);
            }
        }

        // The col 0 is a checkbox and is used to add/remove the value in the combo box
        public boolean isCellEditable(int row, int col) {
            // Only the include checkbox is editable, and only while the model is enabled.
            if ((col == 0) && isEnabled) {
                return true;
            } else {
                return false;
            }
        }

        public Class<?> getColumnClass(int c) {
            if (c == 0) {
                return Boolean.class;
            }
            return String.class;
        }

        /**
         * The row state is affected when the user clicks on the table.
         * It's also wholesale reset by setSelectAll.
         */

        public void setValueAt(Object value, int row, int col) {
            if (col == 0) {
                Boolean b = (Boolean) value;
                rowState.set(row, b);

                // Checking a row adds its text to the default drop-down once. Unchecking removes
                // it.
                if (b) {
                    // add the text to the combo box unless it is already there.
                    boolean alreadyOnList = false;
                    String text = rowText.get(row);
                    for (int i = 0; i < cboDefault.getModel().getSize(); i++) {
                        if (cboDefault.getModel().getElementAt(i).equals(text)) {
                            alreadyOnList = true;
                            break;
                        }
                    }
                    if (!alreadyOnList) {
                        cboDefault.addItem(text);
                    }

                } else {
                    cboDefault.removeItem(rowText.get(row));
                }
            }
        }

        /**
         * Adds a row to the table.  This can be used to establish row values
         * on the backing ArrayList before the control is rendered.
         *
         * @param optionText The text to the right of the checkbox.
         * @param state      The state of the row's checkbox,
         */

        public void addRow(String optionText, boolean state) {
            rowText.add(optionText);
            rowState.add(Boolean.valueOf(state));
        }


        public void setEnabled(boolean isEnabled) {
            this.isEnabled = isEnabled;
        }

        /**
         * Sets all rows on the table selected/deselected.
         *
         * @param isSelect
         */
        public void setSelectAll(boolean isSelect) {
            // A fresh list replaces rowState, sized by rowText, so the two stay parallel.
            rowState = new ArrayList<Boolean>();
            for (int i = 0; i < getRowCount(); i++) {
                rowState.add(Boolean.valueOf(isSelect));
            }

            fireTableDataChanged();
        }
    }

}
