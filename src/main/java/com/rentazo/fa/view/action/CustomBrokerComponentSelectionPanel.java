/*
 * Builds a wizard page where the user picks which custom order display fields appear in two
 * display rows and whether special instructions are shown. A working copy of the broker field IDs
 * fills the available list, and right/left buttons move selections between it and each row list.
 * updatePanelFromAction loads the rows and the checkbox from the action's additional attributes,
 * and updateActionFromPanel writes them back in the same pipe-delimited format. Any add, remove or
 * change in either row list re-checks whether every required field is selected, and the result
 * enables or disables the wizard's next button.
 */
package com.rentazo.fa.view.action;

import com.google.common.collect.Iterables;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.attribute.AbstractAttribute;
import com.rentazo.fa.data.attribute.Attribute;
import com.rentazo.fa.data.attribute.BooleanAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.CustomOrderDisplayFieldID;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.fields.CustomOrderDisplayFields;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.defaultactions.CustomBrokerAction;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.ArrowIcon;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.WizardDialog;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Component panel. The UI shows currently selected and available components to send.  The components have 2 rows.
 */
public class CustomBrokerComponentSelectionPanel extends JPanel {
    /**
     * String bundle
     */
    protected static ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());
    /**
     * Labels and instructions are looked up from the bundle per instance, so a missing key fails
     * while the panel is being constructed.
     */
    private final String SPECIAL_INSTRUCTION = theStringBundle.getString("CBAC_SpecialInstruction");
    private final String INSTRUCTIONS = theStringBundle.getString("CBAC_Instructions");

    /**
     * Headings for the two column groups; the available heading also names the available list
     * panel.
     */
    private final String AVAIL_COMPONENTS_TEXT = theStringBundle.getString("CBAC_AvailableComponents");
    private final String SELECTED_COMPONENTS_TEXT = theStringBundle.getString("CBAC_SelectedComponents");

    /**
     * Captions for the two selected rows, used both as list panel names and as the labels above
     * each row.
     */
    private final String FIRSTLABEL = theStringBundle.getString("CBAC_FirstRowLabel");
    private final String SECONDLABEL = theStringBundle.getString("CBAC_SecondRow");

    /**
     * Icons shared by the arrow buttons; the right icon also sizes the up/down buttons in
     * createUpDownButtonGroup.
     */
    private final ArrowIcon UP_ICON = new ArrowIcon(1);
    private final ArrowIcon DOWN_ICON = new ArrowIcon(5);
    private final ArrowIcon RIGHT_ICON = new ArrowIcon(3);
    private final ArrowIcon LEFT_ICON = new ArrowIcon(7);

    /**
     * One constraints object is reused for every add call; each xy/xyw/xywh call sets it again
     * before use.
     */
    private final CellConstraints cell = new CellConstraints();

    private NLabel availableLabel;
    private NLabel selectedLabel;

    /**
     * The master list plus the two row lists; a field belongs to either the master list or a row,
     * since loading removes row items from the master list.
     */
    private OEFieldIDListPanel availableFields;
    private OEFieldIDListPanel rowOneFields;
    private OEFieldIDListPanel rowTwoFields;

    private JCheckBox specialInstructions;

    /**
     * Asked for its current page and told when to enable the next button.
     */
    private WizardDialog parent;

    /**
     * Cloned working set of field IDs; row parsing looks fields up here, and prepareFieldIDs sets
     * required flags on these copies.
     */
    private CustomOrderDisplayFieldID[] fields;

    /**
     * initComponents must run first, because updatePanelFromAction uses the lists and the cloned
     * fields it creates.
     */
    public CustomBrokerComponentSelectionPanel(WizardDialog parentWizard, CustomBrokerAction action) {
        super();
        parent = parentWizard;
        initComponents();
        // May throw IllegalArgumentException or IllegalStateException, and then construction
        // fails.
        updatePanelFromAction(action);
    }

    private void initComponents() {
        JPanel instructionPanel = createInstructionPanel();
        JPanel selectionPanel = createSelectionPanel();

        // Columns are margins around a growing center; rows put the instructions above the
        // selection area, which takes the extra height.
        this.setLayout(new FormLayout("10dlu, fill:default:grow, 5dlu", "5dlu, default, 8dlu, fill:default:grow, 5dlu"));
        this.add(instructionPanel, cell.xy(2, 2));
        this.add(selectionPanel, cell.xy(2, 4));

        // Bold is set after the panel-wide font change, so it is the last font change applied to
        // these two labels.
        View.changeFontStatic(this, ActionUtil.actionCreateDefaultFont);
        availableLabel.setFontBold();
        selectedLabel.setFontBold();
    }

    /**
     * Empty starting content for both row lists.
     */
    public static OELogViewItem[] emptlyList = new OELogViewItem[0];

    private JPanel createSelectionPanel() {
        availableLabel = new NLabel(AVAIL_COMPONENTS_TEXT);
        selectedLabel = new NLabel(SELECTED_COMPONENTS_TEXT);

        specialInstructions = new JCheckBox(SPECIAL_INSTRUCTION);
        specialInstructions.setName("special.instructions.check.box");

        // Cloning keeps setRequired calls on a private copy instead of the shared
        // customBrokerFieldIDs array.
        fields = cloneFieldIDs(CustomOrderDisplayFields.customBrokerFieldIDs);

        availableFields = new OEFieldIDListPanel(AVAIL_COMPONENTS_TEXT, fields);
        availableFields.setListVisibleRowCount(8);

        // Both rows start empty and are filled later by populateRowItems.
        rowOneFields = new OEFieldIDListPanel(FIRSTLABEL, emptlyList);

        rowTwoFields = new OEFieldIDListPanel(SECONDLABEL, emptlyList);

        // One listener on both rows is enough: moving an item either way changes a row list, which
        // triggers revalidation.
        ListChangedListener listener = new ListChangedListener();
        rowOneFields.addItemDataListener(listener);
        rowTwoFields.addItemDataListener(listener);

        // create layout
        FormLayout layout = new FormLayout(
            "0px, fill:70dlu:grow, 4dlu, fill:default, 4dlu, fill:70dlu:grow, 5px",
            "default, 3dlu, fill:default:grow, 6dlu, fill:default:grow, 5dlu, default"
        );
        PanelBuilder pBuilder = new PanelBuilder(layout);

        JPanel row1SelectionsPanel = createSelectedComponents(FIRSTLABEL, availableFields, rowOneFields);
        JPanel row2SelectionsPanel = createSelectedComponents(SECONDLABEL, availableFields, rowTwoFields);

        JPanel row1RightLeftPanel = createRightLeftButtonGroup(availableFields, rowOneFields);
        JPanel row2RightLeftPanel = createRightLeftButtonGroup(availableFields, rowTwoFields);

        pBuilder.add(availableLabel, cell.xy(2, 1));
        pBuilder.add(selectedLabel, cell.xy(6, 1));

        // The available list spans grid rows 3 to 5, so it sits beside both row panels, each with
        // its own arrow buttons in column 4.
        pBuilder.add(availableFields, cell.xywh(2, 3, 1, 3));
        pBuilder.add(row1RightLeftPanel, cell.xy(4, 3));
        pBuilder.add(row1SelectionsPanel, cell.xy(6, 3));

        pBuilder.add(row2RightLeftPanel, cell.xy(4, 5));
        pBuilder.add(row2SelectionsPanel, cell.xy(6, 5));

        // The checkbox spans columns 2 to 6, aligned left and centered vertically.
        pBuilder.add(specialInstructions, cell.xyw(2, 7, 5, "L,C"));

        return pBuilder.getPanel();
    }

    private JPanel createSelectedComponents(String label, OEFieldIDListPanel fieldsMasterList, OEFieldIDListPanel fields) {
        fields.setListVisibleRowCount(6);

        JPanel upDownPanel = createUpDownButtonGroup(fields);

        JPanel panel = new JPanel(new FormLayout("fill:default:grow", "default, 1dlu, fill:default:grow, 2dlu, default"));
        panel.add(new JLabel(label), cell.xy(1, 1));
        panel.add(fields, cell.xy(1, 3));
        panel.add(upDownPanel, cell.xy(1, 5));
        return panel;
    }

    private JPanel createUpDownButtonGroup(OEFieldIDListPanel fields) {
        JButton upButton = new JButton(new UpAction(fields));
        JButton downButton = new JButton(new DownAction(fields));

        // make the buttons a wider than the normal button size.
        JButton tmp = new JButton(RIGHT_ICON);
        // Takes the preferred size of a temporary right-arrow button, so up/down buttons match the
        // right/left buttons.
        Dimension pref = tmp.getPreferredSize();
        upButton.setPreferredSize(pref);
        downButton.setPreferredSize(pref);

        // Growing outer columns center the two buttons, each at least 30px wide and 20px tall.
        JPanel upDownPanel = new JPanel(new FormLayout("0px:grow, fill:[30px,default], 5dlu, fill:[30px,default], 0px:grow", "fill:[20px,default]"));
        upDownPanel.add(upButton, cell.xy(2, 1));
        upDownPanel.add(downButton, cell.xy(4, 1));

        return upDownPanel;
    }

    private JPanel createRightLeftButtonGroup(OEFieldIDListPanel fieldsMasterList, OEFieldIDListPanel fields) {
        // The list panel's name prefixes the button names, which tell the two rows' arrow buttons
        // apart.
        String fieldName = fields.getName();

        JButton rightButton = new JButton(new RightAction(fieldsMasterList, fields));
        JButton leftButton = new JButton(new LeftAction(fieldsMasterList, fields));

        rightButton.setName(fieldName + ".right.button");
        leftButton.setName(fieldName + ".left.button");

        // Growing rows above and below vertically center the right and left buttons.
        JPanel leftRightPanel = new JPanel(new FormLayout("fill:[30px,default]", "0px:grow, fill:[20px,default], 5dlu, fill:[20px,default], 0px:grow"));
        leftRightPanel.add(rightButton, cell.xy(1, 2));
        leftRightPanel.add(leftButton, cell.xy(1, 4));

        return leftRightPanel;
    }

    private JPanel createInstructionPanel() {
        JPanel panel = new JPanel(new BorderLayout());

        // A read-only, transparent, borderless text area that wraps on word boundaries and works
        // as a multi-line label.
        JTextArea instruction = new JTextArea(INSTRUCTIONS);
        instruction.setEditable(false);
        NSwingUtils.setOpaque(instruction, false);
        instruction.setMargin(new Insets(0, 0, 0, 0));
        instruction.setWrapStyleWord(true);
        instruction.setLineWrap(true);
        instruction.setBorder(BorderFactory.createEmptyBorder());

        JLabel label = new JLabel();
        Font font = label.getFont();

        // One point larger than a default JLabel font, so a 12 pt default gives 13 pt.
        instruction.setFont(font.deriveFont((float) (font.getSize() + 1)));

        panel.add(instruction, BorderLayout.CENTER);

        return panel;
    }

    /**
     * Scans all three lists, so a required field is found whether it sits in the master list or a
     * row; only CustomOrderDisplayFieldID items count.
     */
    private List<CustomOrderDisplayFieldID> getRequiredFields() {
        @SuppressWarnings("unchecked")
        Iterable<FieldID> all = Iterables.concat(availableFields.getItems(), rowOneFields.getItems());
        // Adds the second row to the concatenated view; Iterables.concat returns a lazy view that
        // reads the lists during the loop.
        all = Iterables.concat(all, rowTwoFields.getItems());

        List<CustomOrderDisplayFieldID> required = new ArrayList<CustomOrderDisplayFieldID>();
        for (FieldID id : all) {
            if (id instanceof CustomOrderDisplayFieldID) {
                if (((CustomOrderDisplayFieldID) id).isRequired()) {
                    required.add(((CustomOrderDisplayFieldID) id));
                }
            }
        }

        return required;
    }

    /**
     * Lists every CustomOrderDisplayFieldID in row one then row two, used as the membership set
     * for validation.
     */
    private List<CustomOrderDisplayFieldID> getSelectedComponents() {
        @SuppressWarnings("unchecked")
        Iterable<FieldID> all = Iterables.concat(rowOneFields.getItems(), rowTwoFields.getItems());
        List<CustomOrderDisplayFieldID> selected = new ArrayList<CustomOrderDisplayFieldID>();
        for (FieldID id : all) {
            if (id instanceof CustomOrderDisplayFieldID) {
                selected.add(((CustomOrderDisplayFieldID) id));
            }
        }

        return selected;
    }

    /**
     * Valid only when every required field is in one of the rows; a required field left in the
     * available list disables next.
     */
    protected void enableFinishButton() {
        JPanel pane = parent.getCurrentPanel();
        // Skips the check unless this page type is showing, since list events also fire while the
        // panel is loaded before display.
        if (!(pane instanceof CustomBrokerComponentSelectionPanel)) {
            return;
        }

        List<CustomOrderDisplayFieldID> selected = getSelectedComponents();
        boolean valid = true;
        // Stops at the first required field missing from the rows; with no required fields the
        // result stays true.
        for (CustomOrderDisplayFieldID id : getRequiredFields()) {
            if (!selected.contains(id)) {
                valid = false;
                break;
            }
        }

        // Reports the result to the wizard.
        parent.setNextEnabled(valid);
    }

    /**
     * Clones the field ids passed in.  The cloning is required to create a unique working set of FieldIDs that is
     * different from the actual field IDs.
     *
     * @param columnfieldIDs The fields to clone.
     * @return Array of cloned FieldIDs.
     */
    private CustomOrderDisplayFieldID[] cloneFieldIDs(CustomOrderDisplayFieldID[] columnfieldIDs) {
        // Same length and order as the input; each element is a clone.
        CustomOrderDisplayFieldID[] fields = new CustomOrderDisplayFieldID[columnfieldIDs.length];

        for (int i = 0; i < columnfieldIDs.length; i++) {
            // Assumes no element is null; the clone result is cast back to
            // CustomOrderDisplayFieldID.
            fields[i] = (CustomOrderDisplayFieldID) (columnfieldIDs[i].clone());
        }

        return fields;
    }

    /**
     * Prepares the field ids with the required info.
     *
     * @param action        The action used to store what data should be shown.
     * @param columnfieldIDs he field ids to prepare data for.
     * @return the field ids with the required info already set in it.
     */
    private CustomOrderDisplayFieldID[] prepareFieldIDs(CustomBrokerAction action, CustomOrderDisplayFieldID[] columnfieldIDs) {
        // we need to go through the field IDs and determine which ones that is "semi-required".
        // "semi-required" fields are fields that the user can remove from the selected column only if the action
        // has a value for it.
        for (CustomOrderDisplayFieldID fieldID : columnfieldIDs) {
            // Only semi-required fields get their required flag changed here; other fields keep
            // theirs.
            if (fieldID.isSemiRequired()) {
                int id = fieldID.getMessageInfoID();
                // just check if the attribute exist for this type.
                PluginAttributes attributes = action.getAttributes();

                // only OrderAttributes can be checked for the attribute.
                if (attributes instanceof OrderAttributes) {
                    // Attributes of any other type leave semi-required flags unchanged.
                    OrderAttributes oeAttributes = (OrderAttributes) attributes;
                    Attribute attribute = oeAttributes.getAttribute(id);

                    // now check the value of the attribute.
                    if (attribute == null) {
                        // No attribute for this message info ID means the field has to stay
                        // selected.
                        fieldID.setRequired(true);

                    } else if (attribute instanceof AbstractAttribute) {
                        AbstractAttribute aAttribute = (AbstractAttribute) attribute;
                        Object value = aAttribute.getValue();
                        // A value that is blank after trim, such as "  ", counts as missing, so
                        // the field stays required; "abc" makes it removable.
                        if (value != null && value.toString().trim().length() > 0) {
                            fieldID.setRequired(false);
                        } else {
                            fieldID.setRequired(true);
                        }
                    } else {
                        // not able to determine, treat it as not required.
                        fieldID.setRequired(false);
                    }
                }
            }
        }

        // Edits the array in place; updatePanelFromAction ignores the returned reference.
        return columnfieldIDs;
    }

    /**
     * Serializes a row as "|" followed by "id,stringID,type|" per item; items with ID 12, string
     * ID A, type 3 then ID 7, no string ID, type 1 give "|12,A,3|7,,1|".
     */
    private String getRowFieldIDString(OEFieldIDListPanel fields) {
        List<FieldID> selectedItems = fields.getItems();

        // The leading pipe makes every entry end with a pipe; StringTokenizer in getFieldIDs skips
        // the empty tokens this creates.
        StringBuilder sb = new StringBuilder("|");
        for (FieldID field : selectedItems) {
            sb.append(field.getID());
            sb.append(",");
            // A null string ID becomes an empty middle field, which still splits into three parts
            // when read back.
            if (field.getStringID() != null) {
                sb.append(field.getStringID());
            } else {
                sb.append("");
            }
            sb.append(",");
            sb.append(field.getType());
            sb.append("|");
        }

        return sb.toString();
    }

    /**
     * Moves the row's selected items one place toward the top.
     */
    private class UpAction extends AbstractAction {
        OEFieldIDListPanel fields;

        public UpAction(OEFieldIDListPanel fields) {
            this.fields = fields;
            putValue(SMALL_ICON, UP_ICON);
        }

        public void actionPerformed(ActionEvent e) {
            // The -1 offset moves selections up; DownAction passes +1.
            fields.reorderSelectedItems(-1);
        }
    }

    private class DownAction extends AbstractAction {
        OEFieldIDListPanel fields;

        public DownAction(OEFieldIDListPanel fields) {
            this.fields = fields;
            putValue(SMALL_ICON, DOWN_ICON);
        }

        public void actionPerformed(ActionEvent e) {
            fields.reorderSelectedItems(1);
        }
    }

    private class RightAction extends AbstractAction {
        OEFieldIDListPanel fields;
        OEFieldIDListPanel fieldsMasterList;

        public RightAction(OEFieldIDListPanel fieldsMasterList, OEFieldIDListPanel fields) {
            this.fields = fields;
            this.fieldsMasterList = fieldsMasterList;
            putValue(SMALL_ICON, RIGHT_ICON);
        }

        public void actionPerformed(ActionEvent e) {
            // Moves selected items from the master list into this row.
            fieldsMasterList.moveSelectedItems(fields);
        }
    }

    private class LeftAction extends AbstractAction {
        OEFieldIDListPanel fields;
        OEFieldIDListPanel fieldsMasterList;

        public LeftAction(OEFieldIDListPanel fieldsMasterList, OEFieldIDListPanel fields) {
            this.fields = fields;
            this.fieldsMasterList = fieldsMasterList;
            putValue(SMALL_ICON, LEFT_ICON);
        }

        public void actionPerformed(ActionEvent e) {
            // Moves selected items from this row back to the master list.
            fields.moveSelectedItems(fieldsMasterList);
        }
    }

    /**
     * Updates the panel from the passed in action.
     *
     * @param action The action
     * @throws IllegalArgumentException if the action is null.
     * @throws IllegalStateException    if the proper attributes does not exists in the action.
     */
    public void updatePanelFromAction(CustomBrokerAction action) {
        // Checked first, before any field preparation.
        if (action == null) {
            throw new IllegalArgumentException("action cannot be null");
        }

        // Required flags are set before rows are filled, so validation from list events sees
        // current flags.
        prepareFieldIDs(action, fields);
        PluginAttributes attributes = action.getAdditionalAttributes();
        // With no additional attributes the lists are reset to their default contents before the
        // exception is thrown.
        if (attributes == null) {
            rowOneFields.removeAllItems();
            rowTwoFields.removeAllItems();
            availableFields.resetItems();
            throw new IllegalStateException("additional attributes are null. cannot load window state");
        }

        // Loads row one from attribute 65492 and row two from 65493, the IDs updateActionFromPanel
        // writes.
        populateRowItems(attributes, 65492);
        populateRowItems(attributes, 65493);

        // Master list is reset, then row items are removed, so a field is never in both the master
        // list and a row.
        availableFields.resetItems();
        availableFields.removeItems(rowOneFields.getItems());
        availableFields.removeItems(rowTwoFields.getItems());

        // The checkbox changes only when attribute 6710 exists; otherwise it keeps its current
        // state.
        BooleanAttribute specialHandling = (BooleanAttribute) attributes.get(String.valueOf(6710));
        if (specialHandling != null) {
            specialInstructions.setSelected(specialHandling.getBoolean());
        }
    }

    /**
     * Chooses the attribute and target list by the mask; any mask other than the two row IDs
     * throws IllegalArgumentException.
     */
    private void populateRowItems(PluginAttributes attributes, int messageInfoMask) {
        StringAttribute rowAttribute = null;
        OEFieldIDListPanel panel = null;

        if (messageInfoMask == 65492) {
            rowAttribute = (StringAttribute) attributes.get(String.valueOf(65492));
            panel = rowOneFields;
        } else if (messageInfoMask == 65493) {
            rowAttribute = (StringAttribute) attributes.get(String.valueOf(65493));
            panel = rowTwoFields;
        } else {
            throw new IllegalArgumentException("OEMessageInfo field is valid");
        }

        // A missing attribute leaves the row list as it is.
        if (rowAttribute == null || panel == null) {
            return;
        }

        // Contents are replaced, not appended, so a reload does not duplicate items.
        List<FieldID> fieldIDs = getFieldIDs(rowAttribute.getString());
        panel.removeAllItems();
        panel.addItems(fieldIDs);
    }

    /**
     * Splits on pipes and keeps each token that resolves to a known field; unknown or malformed
     * entries are dropped silently.
     */
    private List<FieldID> getFieldIDs(String string) {
        List<FieldID> fieldIDs = new ArrayList<FieldID>();
        // Consecutive pipes give no empty tokens, so "|12,A,3|" yields only "12,A,3".
        StringTokenizer tokenizer = new StringTokenizer(string, "|");
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            FieldID fieldID = getFieldID(token);
            if (fieldID != null) {
                fieldIDs.add(fieldID);
            }
        }

        return fieldIDs;
    }

    /**
     * Resolves one "id,stringID,type" entry; only the ID is used for lookup.
     */
    private FieldID getFieldID(String code) {
        FieldID fieldID = null;

        // Requires exactly three parts; "12,A,3" and "7,,1" pass, but "12,A" returns null.
        String[] fieldParams = code.split(",");
        if (fieldParams.length == 3) {
            int id = Util.parseInt(fieldParams[0]);
            // Looks up in the cloned working set, so rows hold the same instances the master list
            // removes by.
            fieldID = CustomOrderDisplayFields.getField(fields, id);
        }

        return fieldID;
    }

    /**
     * Writes the two rows and the checkbox into the action's additional attributes, replacing
     * earlier values with the same keys.
     */
    public void updateActionFromPanel(CustomBrokerAction action) {
        PluginAttributes additionalAttributes = action.getAdditionalAttributes();

        // Keys are the attribute IDs as strings, matching the lookups in updatePanelFromAction and
        // populateRowItems.
        String firstRow = getRowFieldIDString(rowOneFields);
        StringAttribute firstRowAttribute = new StringAttribute(65492, firstRow);
        additionalAttributes.put(String.valueOf(firstRowAttribute.getID()), firstRowAttribute);

        String secondRow = getRowFieldIDString(rowTwoFields);
        StringAttribute secondRowAttribute = new StringAttribute(65493, secondRow);
        additionalAttributes.put(String.valueOf(secondRowAttribute.getID()), secondRowAttribute);

        // Stored under 6710, the key updatePanelFromAction reads for the checkbox.
        BooleanAttribute showSpecialInstructions = new BooleanAttribute(6710, specialInstructions
            .isSelected());
        additionalAttributes.put(String.valueOf(showSpecialInstructions.getID()), showSpecialInstructions);
    }

    /**
     * Every list change, whether added, removed or changed, re-runs the next-button check.
     */
    private class ListChangedListener implements ListDataListener {
        public void intervalAdded(ListDataEvent e) {
            enableFinishButton();
        }

        public void intervalRemoved(ListDataEvent e) {
            enableFinishButton();
        }

        public void contentsChanged(ListDataEvent e) {
            enableFinishButton();
        }
    }
}
