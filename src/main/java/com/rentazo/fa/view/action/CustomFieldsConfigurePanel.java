/*
 * Lets the user choose which order display fields appear in two ordered rows, picking them from a
 * list of available fields, and whether special instructions are shown. The constructor builds the
 * Swing layout, then loads state from the action. updatePanelFromAction keeps only fields that are
 * required or permissible, restores saved rows from the action's additional attributes, and
 * removes those rows' items from the available list. updateActionFromPanel writes the rows back as
 * pipe-delimited strings under the same numeric keys. Every change to the available list rechecks
 * the wizard's next button, which is enabled only when no required field is left unplaced.
 */
package com.rentazo.fa.view.action;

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
import com.rentazo.fa.data.oe.PermissibleFieldID;
import com.rentazo.fa.data.oe.fields.CustomOrderDisplayFields;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.ArrowIcon;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.WizardDialog;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NWrappingLabel;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Panel to configure order field configurations for order actions.
 */
public class CustomFieldsConfigurePanel extends JPanel
{

    /**
     * Static, so the bundle is looked up once and shared by all instances; the string fields below
     * read from it during instance construction.
     */
    private static ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());

    private String SPECIAL_INSTRUCTION = theStringBundle.getString("CBAC_SpecialInstruction");
    private String INSTRUCTIONS = theStringBundle.getString("CBAC_Instructions");
    private String AVAIL_COMPONENTS_TEXT = theStringBundle.getString("CBAC_AvailableComponents");
    private String SELECTED_COMPONENTS_TEXT = theStringBundle.getString("CBAC_SelectedComponents");
    private String FIRSTLABEL = theStringBundle.getString("CBAC_FirstRowLabel");
    private String SECONDLABEL = theStringBundle.getString("CBAC_SecondRow");
    /**
     * The arrow icons are shared by the button actions, and RIGHT_ICON also sizes the up and down
     * buttons.
     */
    private ArrowIcon UP_ICON = new ArrowIcon(SwingConstants.NORTH);
    private ArrowIcon DOWN_ICON = new ArrowIcon(SwingConstants.SOUTH);
    private ArrowIcon RIGHT_ICON = new ArrowIcon(SwingConstants.EAST);
    private ArrowIcon LEFT_ICON = new ArrowIcon(SwingConstants.WEST);
    /**
     * A single CellConstraints is reused for every add; each xy, xyw or xywh call reconfigures it
     * just before it is passed to add.
     */
    private CellConstraints cell = new CellConstraints();
    private SingleOrderAction action;
    private NLabel availableLabel;
    private NLabel selectedLabel;
    private OEFieldIDListPanel availableFields;
    private OEFieldIDListPanel rowOneFields;
    private OEFieldIDListPanel rowTwoFields;
    private JCheckBox specialInstructions;
    private WizardDialog parent;
    private OrderLibrarySelector librarySelector;
    /**
     * Passed to getCustomSingleFields inside initComponents, so the constructor must set it before
     * calling initComponents.
     */
    private boolean supportsSubAccountFields=false;
    
    /**
     * Both row lists start out empty; their contents come later from the saved attributes.
     */
    private static OELogViewItem[] EMPTY_LIST = new OELogViewItem[] { };
    /**
     * Holds the results of clone() on the candidate fields; prepareFieldIDs and
     * updatePanelWithAccount change required, mutable and permissible flags on these elements.
     */
    private List<FieldID> fields;

    /**
     * The assignment order matters: supportsSubAccountFields is read by initComponents, and
     * librarySelector is read by the filtering that updatePanelFromAction triggers.
     */
    public CustomFieldsConfigurePanel(WizardDialog parentWizard, SingleOrderAction orderAction, OrderLibrarySelector orderLibrarySelector,boolean supportsSubAccountFields)
    {
        librarySelector = orderLibrarySelector;
        parent = parentWizard;
        action = orderAction;
        this.supportsSubAccountFields=supportsSubAccountFields;
        initComponents(action);
        updatePanelFromAction(action);
    }

    /**
     * Returns null when the panel was built without a library selector.
     */
    private OrderAttributes getOrderLibraryAttributes()
    {
        OrderAttributes attributes = null;
        if (librarySelector != null)
        {
            attributes = librarySelector.getOrderLibraryAttributes();
        }
        return attributes;
    }

    /**
     * The outer grid has a 10dlu left margin and a 5dlu right margin; the instructions sit in row
     * 2 and the selection area fills row 4, which grows with the dialog.
     */
    private void initComponents(SingleOrderAction action)
    {
        JPanel instructionPanel = createInstructionPanel();
        JPanel selectionPanel = createSelectionPanel();

        setLayout(new FormLayout("10dlu, fill:default:grow, 5dlu", "5dlu, default, 8dlu, fill:default:grow, 5dlu"));
        add(instructionPanel, cell.xy(2, 2));
        add(selectionPanel, cell.xy(2, 4));

        View.changeFontStatic(this, ActionUtil.actionCreateDefaultFont);

        availableLabel.setFontBold();
        selectedLabel.setFontBold();

    }

    /**
     * Grid columns 2, 4 and 6 hold the available list, the arrow buttons and the selected rows.
     * Grid rows 1, 3, 5 and 7 hold the headings, row one, row two and the checkbox.
     */
    private JPanel createSelectionPanel()
    {
        availableLabel = new NLabel(AVAIL_COMPONENTS_TEXT);
        selectedLabel = new NLabel(SELECTED_COMPONENTS_TEXT);

        specialInstructions = new JCheckBox(SPECIAL_INSTRUCTION);
        specialInstructions.setName("special.instructions.check.box");

        // Filling availableFields from this list is what makes those flag changes visible in the
        // lists.
        fields = cloneFieldIDs(CustomOrderDisplayFields.getCustomSingleFields(supportsSubAccountFields));
        availableFields = new OEFieldIDListPanel(AVAIL_COMPONENTS_TEXT, fields);
        availableFields.setListVisibleRowCount(8);
		// Any add, remove or change in the available list reruns the required-field check, so
		// moving the last required field into a row enables the next button.
		availableFields.addItemDataListener(new ListDataListener()
		{
			public void contentsChanged(ListDataEvent e)
			{
				enableFinishButton();
			}
	
			public void intervalAdded(ListDataEvent e)
			{
				enableFinishButton();
			}
	
			public void intervalRemoved(ListDataEvent e)
			{
				enableFinishButton();
			}
		});
		
		
        rowOneFields = new OEFieldIDListPanel(FIRSTLABEL, EMPTY_LIST);
        rowTwoFields = new OEFieldIDListPanel(SECONDLABEL, EMPTY_LIST);

        FormLayout layout = new FormLayout("0px, fill:75dlu:grow, 4dlu, fill:default, 4dlu, fill:75dlu:grow, 5px", "default, 3dlu, fill:default:grow, 6dlu, fill:default:grow, 5dlu, default");
        PanelBuilder pBuilder = new PanelBuilder(layout);

        // Both rows share availableFields as their master list, so items moved back from either
        // row return to the same list.
        JPanel row1SelectionsPanel = createSelectedComponents(FIRSTLABEL, availableFields, rowOneFields);
        JPanel row2SelectionsPanel = createSelectedComponents(SECONDLABEL, availableFields, rowTwoFields);
        JPanel row1RightLeftPanel = createRightLeftButtonGroup(availableFields, rowOneFields);
        JPanel row2RightLeftPanel = createRightLeftButtonGroup(availableFields, rowTwoFields);

        pBuilder.add(availableLabel, cell.xy(2, 1));
        pBuilder.add(selectedLabel, cell.xy(6, 1));
        // Spans grid rows 3 to 5, so the available list runs beside both row panels.
        pBuilder.add(availableFields, cell.xywh(2, 3, 1, 3));
        pBuilder.add(row1RightLeftPanel, cell.xy(4, 3));
        pBuilder.add(row1SelectionsPanel, cell.xy(6, 3));
        pBuilder.add(row2RightLeftPanel, cell.xy(4, 5));
        pBuilder.add(row2SelectionsPanel, cell.xy(6, 5));
        // Spans grid columns 2 to 6, left-aligned and vertically centred.
        pBuilder.add(specialInstructions, cell.xyw(2, 7, 5, "L,C"));

        return pBuilder.getPanel();
    }

    /**
     * Stacks the row heading, the list (six visible rows, which grows with the panel) and the
     * up/down buttons in one column.
     */
    private JPanel createSelectedComponents(String label, OEFieldIDListPanel fieldsMasterList, OEFieldIDListPanel fields)
    {
        fields.setListVisibleRowCount(6);

        JPanel upDownPanel = createUpDownButtonGroup(fields);

        JPanel panel = new JPanel(new FormLayout("fill:default:grow", "default, 1dlu, fill:default:grow, 2dlu, default"));
        panel.add(new JLabel(label), cell.xy(1, 1));
        panel.add(fields, cell.xy(1, 3));
        panel.add(upDownPanel, cell.xy(1, 5));

        return panel;
    }

    /**
     * The temporary button is never added; it only measures an icon-only arrow button so the up
     * and down buttons take the same preferred size.
     */
    private JPanel createUpDownButtonGroup(OEFieldIDListPanel fields)
    {
        JButton upButton = new JButton(new UpAction(fields));
        JButton downButton = new JButton(new DownAction(fields));
        JButton tmp = new JButton(RIGHT_ICON);

        Dimension pref = tmp.getPreferredSize();
        upButton.setPreferredSize(pref);
        downButton.setPreferredSize(pref);

        // The growing 0px columns on both sides centre the two buttons; each cell is at least 30px
        // wide and 20px tall.
        JPanel upDownPanel = new JPanel(new FormLayout("0px:grow, fill:[30px,default], 5dlu, fill:[30px,default], 0px:grow", "fill:[20px,default]"));
        upDownPanel.add(upButton, cell.xy(2, 1));
        upDownPanel.add(downButton, cell.xy(4, 1));

        return upDownPanel;
    }

    /**
     * Right moves the master list's selection into the row; left moves the row's selection back.
     * Button names derive from the list panel's name, e.g. a panel named "x" gives
     * "x.right.button".
     */
    private JPanel createRightLeftButtonGroup(OEFieldIDListPanel fieldsMasterList, OEFieldIDListPanel fields)
    {
        String fieldName = fields.getName();
        JButton rightButton = new JButton(new RightAction(fieldsMasterList, fields));
        JButton leftButton = new JButton(new LeftAction(fieldsMasterList, fields));
        rightButton.setName(fieldName + ".right.button");
        leftButton.setName(fieldName + ".left.button");

        // The growing 0px rows above and below centre the two buttons vertically.
        JPanel leftRightPanel = new JPanel(new FormLayout("fill:[30px,default]", "0px:grow, fill:[20px,default], 5dlu, fill:[20px,default], 0px:grow"));
        leftRightPanel.add(rightButton, cell.xy(1, 2));
        leftRightPanel.add(leftButton, cell.xy(1, 4));

        return leftRightPanel;

    }

    /**
     * The instruction text uses the default JLabel font one point larger, e.g. size 12 becomes 13.
     */
    private JPanel createInstructionPanel()
    {
        JPanel panel = new JPanel(new BorderLayout());
        NWrappingLabel instruction = new NWrappingLabel(INSTRUCTIONS);
        JLabel label = new JLabel();
        Font font = label.getFont();
        instruction.setFont(font.deriveFont((float) font.getSize() + 1));
        panel.add(instruction, BorderLayout.CENTER);
        return panel;
    }

    /**
     * Used by the list listener; passes false, so the button only changes while the panel is on
     * screen.
     */
    private void enableFinishButton()
    {
        enableFinishButton(false);
    }

    /**
     * The next button is enabled unless the available list still holds a PermissibleFieldID marked
     * required; the loop stops at the first such field. With forceAnyway false, a hidden panel
     * leaves the parent untouched.
     */
    private void enableFinishButton(boolean forceAnyway)
    {
        boolean enable = true;
        List<FieldID> items = availableFields.getItems();
        for (FieldID fieldID : items)
        {
            if ((fieldID instanceof PermissibleFieldID) && ((PermissibleFieldID) fieldID).isRequired())
            {
                enable = false;
                break;
            }
        }

        if (forceAnyway || isShowing())
        {
            parent.setNextEnabled(enable);
        }

    }

    /**
     * Pre-sizes the list to the array length; an empty array gives an empty list.
     */
    private List<FieldID> cloneFieldIDs(CustomOrderDisplayFieldID[] columnfieldIDs)
    {
        List<FieldID> fields = new ArrayList<FieldID>(columnfieldIDs.length);
        for (int i = 0; i < columnfieldIDs.length; i++)
        {
            fields.add((CustomOrderDisplayFieldID) columnfieldIDs[i].clone());
        }
        return fields;
    }

    /**
     * For each candidate, first settles the required flag of semi-required fields, then refreshes
     * mutable and permissible from the order library. It keeps only fields that end up required or
     * permissible. A field that is not a PermissibleFieldID is never kept, since both flags stay
     * false.
     */
    private List<FieldID> prepareFieldIDs(SingleOrderAction action, List<? extends FieldID> columnfieldIDs)
    {
        ArrayList<FieldID> returnIDs = new ArrayList<FieldID>();
        for (FieldID fieldID : columnfieldIDs)
        {
            boolean isRequired = false;
            boolean isPermissible = false;
            
            //set required states for Semi Required IDs
            if (fieldID instanceof CustomOrderDisplayFieldID)
            {
                CustomOrderDisplayFieldID codFieldID=(CustomOrderDisplayFieldID)fieldID;
                // Required is only recalculated when the action's attributes are OrderAttributes;
                // otherwise the field keeps its current flag.
                if(codFieldID.isSemiRequired())
                {
	                int id = codFieldID.getMessageInfoID();
	                PluginAttributes attributes = action.getAttributes();
	                if (attributes instanceof OrderAttributes)
	                {
	                    OrderAttributes oeAttributes = (OrderAttributes) attributes;
	                    Attribute attribute = oeAttributes.getAttribute(id);
	                    // A missing attribute means no value has been supplied, so the field
	                    // becomes required.
	                    if (attribute == null)
	                    {
	                    	codFieldID.setRequired(true);
	                    }
	                    else if (attribute instanceof AbstractAttribute)
	                    {
	                        Object value = ((AbstractAttribute) attribute).getValue();
	                        // Required when the value is null or blank after trimming, e.g. "  "
	                        // trims to "" and so becomes required.
	                        codFieldID.setRequired((value == null || value.toString().trim().length() <= 0));
	                    }
	                    else
	                    {
	                    	codFieldID.setRequired(false);
	                    }
	                }	                
                }
            }
            
            if (fieldID instanceof PermissibleFieldID)
            {
                PermissibleFieldID pFieldID = (PermissibleFieldID) fieldID;
                int flag=pFieldID.getOrderLibraryFlag();
                // A zero flag means no library link, so the field keeps its current mutable and
                // permissible values.
                if (flag != 0)
                {
                    OrderAttributes orderLibraryAttributes = getOrderLibraryAttributes();
                    pFieldID.setMutable(orderLibraryAttributes.isMutableAttribute(pFieldID.getOrderLibraryFlag()));
                    pFieldID.setPermissible(orderLibraryAttributes.isPermissibleAttribute(pFieldID.getOrderLibraryFlag()));
                }
                isPermissible = pFieldID.isPermissible();
                isRequired=pFieldID.isRequired();
            }
            if (isRequired||isPermissible)
            {
            	returnIDs.add(fieldID);	
            }            
        }
        return returnIDs;
    }

    /**
     * Encodes each field as "id,stringID,type|" after a leading "|". For example, id 3 with no
     * string id and id 7 with string "X", both of type 5, give "|3,,5|7,X,5|"; an empty row gives
     * "|".
     */
    private String getRowFieldIDString(OEFieldIDListPanel fields)
    {
        List<FieldID> selectedItems = fields.getItems();
        StringBuffer buff = new StringBuffer("|");
        for (FieldID field : selectedItems)
        {
            buff.append(field.getID());
            buff.append(",");
            // A null string id leaves that part empty, e.g. "3,,5". That entry still has the three
            // comma parts getFieldID requires.
            if(field.getStringID() != null)
            {
            	buff.append(field.getStringID());
            }
            else
            {
            	buff.append("");
            }
            buff.append(",");
            buff.append(field.getType());
            buff.append("|");
        }
        return buff.toString();
    }


    /**
     * Backs the up button of one row list; -1 moves the selected items one place toward the top.
     */
    private class UpAction extends AbstractAction
    {
        OEFieldIDListPanel fields;

        public UpAction(OEFieldIDListPanel fields)
        {
            this.fields = fields;
            putValue(SMALL_ICON, UP_ICON);
        }

        /**
         * Actually move the user's selections when the button is pressed.
         *
         * @param e Data about the action event that occurred.
         */
        public void actionPerformed(ActionEvent e)
        {
            fields.reorderSelectedItems(-1);
        }
    }

    /**
     * Backs the down button of one row list; +1 moves the selected items one place toward the
     * bottom.
     */
    private class DownAction extends AbstractAction
    {
        OEFieldIDListPanel fields;

        public DownAction(OEFieldIDListPanel fields)
        {
            this.fields = fields;
            putValue(SMALL_ICON, DOWN_ICON);
        }

        /**
         * Actually move the user's selections when the button is pressed.
         *
         * @param e Data about the action event that occurred.
         */
        public void actionPerformed(ActionEvent e)
        {
            fields.reorderSelectedItems(1);
        }
    }

    /**
     * Backs the right arrow; moves the selected items out of the master list into the row list.
     */
    private class RightAction extends AbstractAction
    {
        OEFieldIDListPanel fields;
        OEFieldIDListPanel fieldsMasterList;

        public RightAction(OEFieldIDListPanel fieldsMasterList, OEFieldIDListPanel fields)
        {
            this.fields = fields;
            this.fieldsMasterList = fieldsMasterList;
            putValue(SMALL_ICON, RIGHT_ICON);
        }

        /**
         * Actually move the user's selections when the button is pressed.
         *
         * @param e Data about the action event that occurred.
         */
        public void actionPerformed(ActionEvent e)
        {
            fieldsMasterList.moveSelectedItems(fields);
        }
    }

    /**
     * Backs the left arrow; moves the row list's selected items back into the master list.
     */
    private class LeftAction extends AbstractAction
    {
        OEFieldIDListPanel fields;
        OEFieldIDListPanel fieldsMasterList;

        public LeftAction(OEFieldIDListPanel fieldsMasterList, OEFieldIDListPanel fields)
        {
            this.fields = fields;
            this.fieldsMasterList = fieldsMasterList;
            putValue(SMALL_ICON, LEFT_ICON);
        }

        /**
         * Actually move the user's selections when the button is pressed.
         *
         * @param e Data about the action event that occurred.
         */
        public void actionPerformed(ActionEvent e)
        {
            fields.moveSelectedItems(fieldsMasterList);
        }
    }

    /**
     * Does nothing for a null action. The available list is rebuilt from the filtered fields
     * before the rows are restored, and each row's items are then removed from it, so a field sits
     * in only one list. The keys 65492, 65493 and 6710 match those updateActionFromPanel writes.
     */
    public void updatePanelFromAction(SingleOrderAction action)
    {
        if (action != null)
        {
            List<FieldID> allowedFieldsList = prepareFieldIDs(action, fields);

            availableFields.removeAllItems();
            availableFields.addItems(allowedFieldsList);

            PluginAttributes additionalAttributes = action.getAdditionalAttributes();
            if (additionalAttributes != null)
            {
                StringAttribute firstRowStringAttribute = (StringAttribute) additionalAttributes.get(String.valueOf(65492));
                if (firstRowStringAttribute != null)
                {
                    // Saved entries are parsed and then filtered again, so a field that is no
                    // longer required or permissible is dropped from the row on load.
                    List<FieldID> rowOneFieldIDs = getFieldIDs(firstRowStringAttribute.getString(), action);
                    rowOneFields.removeAllItems();
                    rowOneFieldIDs = gtAllowedRowFieldIDList(rowOneFieldIDs);
                    rowOneFields.addItems(rowOneFieldIDs);
                }
                // Runs even when no first-row attribute was stored, removing whatever row one
                // currently holds from the available list.
                availableFields.removeItems(rowOneFields.getItems());

                StringAttribute secondtRowStringAttribute = (StringAttribute) additionalAttributes.get(String.valueOf(65493));
                if (secondtRowStringAttribute != null)
                {
                    List<FieldID> rowTwoFieldIDs = getFieldIDs(secondtRowStringAttribute.getString(), action);
                    rowTwoFields.removeAllItems();
                    rowTwoFieldIDs = gtAllowedRowFieldIDList(rowTwoFieldIDs);
                    rowTwoFields.addItems(rowTwoFieldIDs);
                }
                availableFields.removeItems(rowTwoFields.getItems());

                // When no value was stored, the checkbox keeps its current state.
                BooleanAttribute specialHandling = (BooleanAttribute) additionalAttributes.get(String.valueOf(6710));
                if (specialHandling != null)
                {
                    specialInstructions.setSelected(specialHandling.getBoolean());
                }

            }
        }
    }

    /**
     * Applies the same library refresh and required-or-permissible test as prepareFieldIDs,
     * without the semi-required step.
     */
    private List<FieldID> gtAllowedRowFieldIDList(List<FieldID> inFieldIDs)
    {
        ArrayList<FieldID> returnFieldIDs = new ArrayList<FieldID>();
        for (FieldID inFieldID : inFieldIDs)
        {
            boolean isRequired = false;
            boolean isPermissible = false;
            if (inFieldID instanceof PermissibleFieldID)
            {
                PermissibleFieldID pFieldID = (PermissibleFieldID) inFieldID;
                int flag=pFieldID.getOrderLibraryFlag();
                if (flag != 0)
                {
                    OrderAttributes orderLibraryAttributes = getOrderLibraryAttributes();
                    pFieldID.setMutable(orderLibraryAttributes.isMutableAttribute(pFieldID.getOrderLibraryFlag()));
                    pFieldID.setPermissible(orderLibraryAttributes.isPermissibleAttribute(pFieldID.getOrderLibraryFlag()));
                }
                isPermissible = pFieldID.isPermissible();
                isRequired=pFieldID.isRequired();
            }

            if (isRequired||isPermissible)
            {
                returnFieldIDs.add(inFieldID);
            }
        }
        return returnFieldIDs;
    }

    /**
     * Rechecks the next button whenever visibility changes; the isShowing test skips the parent
     * update while the panel is not on screen.
     */
    public void setVisible(boolean flag)
    {
        super.setVisible(flag);
        enableFinishButton(false);
    }

    /**
     * A non-null, non-empty account clears the required flag on the account field in the cloned
     * list; the loop stops at the first match. A null or empty account changes nothing, and no
     * flag is set back to required here.
     */
    public void updatePanelWithAccount(String account)
    {
        for (FieldID fieldID : fields)
        {
            if(fieldID instanceof CustomOrderDisplayFieldID)
            {
            	CustomOrderDisplayFieldID codFieldID=(CustomOrderDisplayFieldID)fieldID;
	            if((fieldID.getID()==CustomOrderDisplayFields.account.getID())
	            	&&(account!=null)&&(account.length()>0))
	            {
	            	codFieldID.setRequired(false);	            	
	            	break;
	            }
            }     
   	
        }
        enableFinishButton(false);
    }

    /**
     * StringTokenizer skips empty tokens, so the leading and trailing pipes add nothing. For
     * example, "|3,,5|7,X,5|" yields the tokens "3,,5" and "7,X,5", and entries that resolve to
     * null are dropped.
     */
    private List<FieldID> getFieldIDs(String string, SingleOrderAction action)
    {
        ArrayList<FieldID> fieldIDs = new ArrayList<FieldID>();
        StringTokenizer tokenizer = new StringTokenizer(string, "|");
        while (tokenizer.hasMoreTokens())
        {
            String token = tokenizer.nextToken();
            FieldID fieldID = getFieldID(token, action);
            if (fieldID != null)
            {
                fieldIDs.add(fieldID);
            }
        }
        return fieldIDs;
    }

    /**
     * Only entries with exactly three comma parts and type 5 resolve, looked up by numeric id; the
     * string id part is ignored. An empty middle part, as in "3,,5", still splits into three
     * parts.
     */
    private FieldID getFieldID(String code, SingleOrderAction action)
    {
        FieldID fieldID = null;
        String[] fieldParams = code.split(",");
        if (fieldParams.length == 3)
        {
            int type = Util.parseInt(fieldParams[2]);
            int id = Util.parseInt(fieldParams[0]);

            if (type == 5)
            {
                fieldID = CustomOrderDisplayFields.getField(id);
            }
        }
        return fieldID;
    }

    /**
     * Expects the action's additional attributes to be non-null; each put replaces any value
     * stored earlier under the same key. The row strings use the format that getFieldIDs reads
     * back.
     */
    public void updateActionFromPanel(SingleOrderAction action)
    {
        PluginAttributes additionalAttributes = action.getAdditionalAttributes();

        //first row fields
        String firstRow = getRowFieldIDString(rowOneFields);
        StringAttribute firstRowAttribute = new StringAttribute(65492, firstRow);
        additionalAttributes.put(String.valueOf(firstRowAttribute.getID()), firstRowAttribute);
        //second row fields
        String secondRow = getRowFieldIDString(rowTwoFields);
        StringAttribute secondRowAttribute = new StringAttribute(65493, secondRow);
        additionalAttributes.put(String.valueOf(secondRowAttribute.getID()), secondRowAttribute);
        //special instruction checkbox
        BooleanAttribute showSpecialInstructions = new BooleanAttribute(6710, specialInstructions.isSelected());
        additionalAttributes.put(String.valueOf(showSpecialInstructions.getID()), showSpecialInstructions);
    }
}
