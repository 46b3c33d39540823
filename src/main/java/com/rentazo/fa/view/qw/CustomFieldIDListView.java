/*
 * A Swing panel that lists custom fields and lets the user add, edit and delete them through Add,
 * Edit and Delete buttons under a FieldIDListView. Add and Edit open a CustomFieldCreateDialog. On
 * OK, the static saveField turns the dialog's values into a CustomFieldID, registers or updates it
 * in FieldIDList and posts a change event, and then the list is reloaded. Delete refuses fields
 * that other custom fields depend on, asks for confirmation, and posts a delete event before
 * removing the field from storage, from FieldIDList and from the parent's selected fields table.
 * Selection changes enable or disable Edit and Delete.
 */
package com.rentazo.fa.view.qw;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.CustomAD;
import com.rentazo.fa.data.CustomFieldExpressionImpl;
import com.rentazo.fa.data.CustomFieldID;
import com.rentazo.fa.data.CustomFieldJexlEngine;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.ILFieldID;
import com.rentazo.fa.data.alert.AlertJexlUtil;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.customfields.CustomFieldCreateExpressionView;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CustomFieldIDListView extends JComponent implements ActionListener, FieldSelection, ListSelectionListener
{
	/**
	 * Every label below is looked up once, when the class loads, from this shared bundle.
	 */
	protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	/**
	 * The three button labels also serve as action commands, because a JButton's action command
	 * defaults to its text, and actionPerformed matches on these same strings.
	 */
	protected static final String ADD_STRING = theStringBundle.getString("CFIDAdd_String");
	protected static final String EDIT_STRING = theStringBundle.getString("CFIDEdit_String");
	protected static final String DELETE_STRING = theStringBundle.getString("CFIDDelete_String");
	protected static final String DELETE_QUESTION_STRING = theStringBundle.getString("CFIDDeleteQuestion_String");
	protected static final String DELETE_VERIFY_STRING = theStringBundle.getString("CFIDDeleteVerify_String");
	protected static final String DELETE_QUESTION_TITLE_STRING = theStringBundle.getString("QW_Del_Column_menu");
	protected static final String DEPENDENT_ERROR_STRING = theStringBundle.getString("CFIDDependent_String");
	private static final String USER_VERIFICATION_PROMPT = theStringBundle.getString("USER_VERIFICATION_Prompt");
	private static final String USER_VERIFICATION_RESPONSE = theStringBundle.getString("USER_VERIFICATION_Response");

	private static final String YES_STR = theStringBundle.getString("Yes_Str");
	private static final String NO_STR = theStringBundle.getString("No_Str");
	
	protected static Font viewFont = (FontList.getDefaultFont()).deriveFont((float)ScaleUtil.deriveSize(9));
	
	protected SelectFieldsView parentView;
	protected SelectedFieldsView selectedFieldsView;
	
	protected FieldIDListView list;
	protected JButton addButton;
	protected JButton editButton;
	protected JButton deleteButton;
	
	/**
	 * Set to the source of each button action in actionPerformed.
	 */
	Object eventSource = null;
	//======================================================================
	/**
	* Constructor
	*/	
	public CustomFieldIDListView()
	{
		// Delegates with no parent view and no initial field list.
		this(null, null);
	}	
	
	//======================================================================
	/**
	* Constructor
	*/
	public CustomFieldIDListView(SelectFieldsView parentView, List<? extends ILFieldID> currentFields)
	{
		this.parentView = parentView;
		addComponents(parentView, currentFields);
	}
	
	//----------------------------------------------------------------------
	public void addComponents(SelectFieldsView parentView, List<? extends ILFieldID> currentFields)
	{
		setLayout(new BorderLayout());

		// Lists fields of type code 2, the same code saveField gives new custom fields and uses
		// when registering them in FieldIDList.
		list = new FieldIDListView(parentView, 2, currentFields);
		
		JPanel buttonPanel = new JPanel(new GridLayout(1,3));
		addButton = new JButton(ADD_STRING);
		addButton.addActionListener(this);
		editButton = new JButton(EDIT_STRING);
		editButton.addActionListener(this);
		deleteButton = new JButton(DELETE_STRING);
		deleteButton.addActionListener(this);
				
		buttonPanel.add(addButton);
		buttonPanel.add(editButton);
		buttonPanel.add(deleteButton);

		add(list, BorderLayout.CENTER);
		// The buttons are handed to the list view, which places them; they are not added to this
		// component directly.
		list.addCustomButtonPanel(buttonPanel);
		// The listener is registered before the first row is selected, so that selection can
		// already update the Edit and Delete buttons through adjustButtons.
		list.addListSelectionListener(this);
		
		list.setSelectedIndex(0);
	}
	
	//----------------------------------------------------------------------
	public void addSelectedView()
	{
		list.addSelectedView();
	}
	
	//----------------------------------------------------------------------
	public void setInitialFocus()
	{
		if (list != null)
		{
			list.setInitialFocus();
		}
	}
	
	//----------------------------------------------------------------------
	public void setDoubleClickButton(JButton button)
	{
		list.setDoubleClickButton(button);
	}	
	
	//----------------------------------------------------------------------
	public void setSelectedFieldsView(SelectedFieldsView selectedFieldsView)
	{
		this.selectedFieldsView = selectedFieldsView;
	}	
	
	//----------------------------------------------------------------------	
	public void actionPerformed(ActionEvent e)
	{
		// Dispatches on the command text; Add passes null as the field to start from, which makes
		// saveField create a new field.
		String command = e.getActionCommand();
		eventSource = e.getSource();

		if (ADD_STRING.equals(command))
		{
			editCustomField(null);
		}
		else if (EDIT_STRING.equals(command))
		{
			editSelectedCustomField();
		}
		else if (DELETE_STRING.equals(command))
		{
			deleteSelectedCustomField();
		}
	}
	
	//----------------------------------------------------------------------	
	public void editCustomField(CustomFieldID startField)
	{
		Container parentFrame = null;

		// The dialog's owner is resolved in order: the enclosing ILFrame's frame, then the nearest
		// JDialog ancestor, then a fresh empty Container, so the dialog is never given a null
		// owner.
		ILFrame ilFrame = View.getParentILFrame(this);
		if (ilFrame != null)
		{
			parentFrame = ilFrame.getFrame();
		}

		if (parentFrame == null)
		{
			parentFrame = findParentContainer(this);
			
			if (parentFrame == null)
			{
				parentFrame = new Container();
			}
		}

		CustomFieldCreateDialog dialog = new CustomFieldCreateDialog(parentFrame, startField);
		
		// Only an OK close saves; otherwise nothing is changed and the list is not reloaded.
		if (dialog.getOkButtonClicked())
		{
			CustomFieldCreateExpressionView customCreateView = dialog.getCustomCreateView();
			CustomFieldID customFieldId = CustomFieldIDListView.saveField(startField, customCreateView, this);

			if (startField != null)
			{
				SelectedFieldsView selectedFieldsView = parentView.getSelectedFieldsView();
				
				// If the edited field is in the selected fields table, it is removed there
				// and replaced at the same position with the field returned by saveField.
				if (selectedFieldsView.getValues().contains(startField))
				{
					// The first position is taken before every copy is removed, so the new field
					// lands where the first copy was; e.g. values [A, X, B, X] with X edited give
					// index 1, become [A, B] after removal, then [A, X', B].
					int index = selectedFieldsView.getValues().indexOf(startField);
					while(selectedFieldsView.containsField(startField))
					{
						selectedFieldsView.removeField(startField);
					}
					
					selectedFieldsView.insertFieldAt(customFieldId, index, true);
				}
			}
			// Reload the list regardless, so that new or changed custom fields are shown.
			list.reload();
		}
	}

    //----------------------------------------------------------------------
    public static CustomFieldID saveField(CustomFieldID startField, CustomFieldCreateExpressionView customCreateView, Component confirmParent)
    {
	    // With no create view there is nothing to save, and null is returned.
	    if (customCreateView == null)
		{
			return null;
		}
		
		String name = customCreateView.getFieldName();
        String description = customCreateView.getFieldDescription();
        int format = customCreateView.getFieldFormat();
        int aggregation = customCreateView.getFieldAggregationType();
        String wgtAvgFormula = customCreateView.getFieldWeightedAverageFormula();
        String expressionString = customCreateView.getFieldExpression();
        Boolean alertable = customCreateView.isEnabledForAlerts();

        // For alert-enabled fields, parse the expression and save the string
        // returned by AlertJexlUtil.resolveServerFieldNames.
        if (customCreateView.isEnabledForAlerts())
        {
            CustomFieldExpressionImpl expression = (CustomFieldExpressionImpl)
            		CustomFieldJexlEngine.getInstance().createExpression(expressionString);
            
            expressionString = AlertJexlUtil.resolveServerFieldNames(confirmParent, 
                    expression, expressionString);
        }
		
		CustomAD customAD = new CustomAD();		
		// A fresh field is always built from the view's values, and startField decides what
		// happens to it. If startField is null, the fresh field is saved and registered. An
		// unlocked field with an unchanged name is updated in place, and the copy only carries its
		// ID back. A renamed unlocked field is replaced by the copy. A locked field is left alone,
		// and the copy is returned unsaved with its new ID.
		CustomFieldID fieldID = new CustomFieldID();
		fieldID.setTitle(name);
		// A new unique ID is allocated up front; it is replaced by the start field's ID below when
		// an unlocked field is edited.
		fieldID.setID(FieldIDList.getUniqueID(2));
		fieldID.setType(2);
		fieldID.setClassType(customAD.getClass());
		fieldID.setExpressionFormat(format);
		fieldID.setExpressionAggregationType(aggregation);
		fieldID.setWeightedAverageFormulaExpression(wgtAvgFormula);
		fieldID.setExpression(expressionString);
		fieldID.setExpressionDescription(description);
		fieldID.setAlertable(alertable);
										
		if (startField == null || !startField.isLocked())
		{
			if (startField != null)
			{
				fieldID.setID(startField.getID());
				startField.setHasChanged(true);
				String startTitle = startField.getFieldName();
				
				// A start field without a name counts as unchanged, so it takes the in-place
				// update branch.
				if (startTitle == null)
				{
					startTitle = name;
				}
				
				// If the field name has changed, replace the old field with the new one
				// and move the dependencies of other custom fields over to it.
				if (!startTitle.equals(name))
				{
					// The delete event carries the entry FieldIDList holds for the old ID under
					// code 7, and is posted while the old field is still registered.
					FieldID customID = FieldIDList.get(startField.getID(), 7);
					EventObject eventObject = new EventObject(customID);
					EventRegistry.postEvent(CustomFieldID.EVENT_DELETE_STRING, eventObject);
																	
					FieldIDList.remove(startField);
					startField.deleteField();
				
					// Dependencies are moved only after the old field is removed; the new field
					// already holds the old ID, so it is saved and registered under the same ID it
					// replaces.
					FieldIDList.changeCustomFieldDependencies(startField, fieldID);
					fieldID.saveField();
					FieldIDList.put(fieldID, 2);
				}
				else
				{
					startField.setType(2);
					startField.setClassType(customAD.getClass());
					startField.setExpressionFormat(format);
					startField.setExpressionAggregationType(aggregation);
					startField.setWeightedAverageFormulaExpression(wgtAvgFormula);
					startField.setExpression(expressionString);
					startField.setExpressionDescription(description);
					startField.setAlertable(alertable);
					// A field whose script is valid is deleted from storage before being saved
					// again with the new values.
					if (startField.isScriptValid())
					{
						startField.deleteField();
					}
					startField.saveField();
					startField.resetLoaded();
				}
			}
			else
			{
				fieldID.saveField();
				FieldIDList.put(fieldID, 2);
			}
		}
	
		// Posted whenever a create view was given, including for a locked start field where
		// nothing was saved.
		EventObject eventObject = new EventObject(fieldID);
		EventRegistry.postEvent(CustomFieldID.EVENT_STRING, eventObject);
		
		return fieldID;
	}
	
	//----------------------------------------------------------------------
	protected Container findParentContainer(JComponent comp)
	{
		Container foundContainer;
		
		// Walks up the ancestors and returns the first JDialog; a JOptionPane is stepped over to
		// its own parent. If no dialog is found, the loop ends with null, which editCustomField
		// replaces.
		for (foundContainer = comp.getParent();foundContainer != null;foundContainer = foundContainer.getParent())
		{
			if (foundContainer instanceof JOptionPane)
			{
				JOptionPane optionPane = (JOptionPane)foundContainer;
				foundContainer = optionPane.getParent();
			}
			else if (foundContainer instanceof JDialog)
			{
				return foundContainer;
			}
		}			
		return foundContainer;
	}
	
	//----------------------------------------------------------------------	
	public void editSelectedCustomField()
	{
		Vector<FieldID>selectedFields = getSelectedValues();		
		
		if (selectedFields.size() > 0)
		{
			// Only the first selected field is edited; the cast requires the list to hold
			// CustomFieldID values.
			CustomFieldID fieldID = (CustomFieldID)selectedFields.elementAt(0);
			editCustomField(fieldID);
		}
	}
	
	//----------------------------------------------------------------------	
	public void deleteSelectedCustomField()
	{
		Vector<FieldID>selectedFields = getSelectedValues();
		Vector<CustomFieldID> dependencies;
		boolean performDelete = true;
		boolean customFieldInUse = false;
		
		Enumeration<FieldID>enumeration = selectedFields.elements();
		
		while(enumeration.hasMoreElements())
		{
			// Each selected field is handled on its own; null and locked fields are passed over
			// without a message.
			CustomFieldID fieldID = (CustomFieldID)enumeration.nextElement();

			if (fieldID != null && !fieldID.isLocked())
			{
				dependencies = FieldIDList.findCustomFieldDependencies(fieldID);

				// A field that other custom fields depend on is kept, and only the first dependent
				// is named; e.g. if Margin is used by Net and Gross, the message names Margin and
				// Net.
				if (dependencies != null && dependencies.size() > 0)
				{
					String thisFieldTitle = fieldID.getTitle();
					FieldID dependentField = dependencies.elementAt(0);
					String dependentFieldTitle = dependentField.getTitle();

					JOptionPane.showMessageDialog(this,
						thisFieldTitle + DEPENDENT_ERROR_STRING + dependentFieldTitle);

				}
				else
				{
					// Reset for each field so one field's answer does not carry over to the next.
					performDelete = true;
					customFieldInUse = false;
					
					// Replaces the stored selectedFieldsView with the parent's current one; if
					// that is null, the field counts as not in use.
					selectedFieldsView = parentView.getSelectedFieldsView();
					if (selectedFieldsView != null)
						customFieldInUse = selectedFieldsView.getValues().contains(fieldID);
					
					if(customFieldInUse)
					{
						// The in-use question names the field in the selected fields table; for
						// both questions, the prompt and the answer are written out through
						// StringOut.
						int choice = JOptionPane.showConfirmDialog(
								this,
								"\"" + fieldID.toString() + "\" " + DELETE_QUESTION_STRING,
								DELETE_QUESTION_TITLE_STRING,
								JOptionPane.YES_NO_OPTION);
						
						StringOut.println(USER_VERIFICATION_PROMPT + "\"" + fieldID.toString() + "\" " + DELETE_QUESTION_STRING);
						StringOut.println(USER_VERIFICATION_RESPONSE + ((choice == JOptionPane.YES_OPTION) ? YES_STR : NO_STR));
						performDelete = ( choice == JOptionPane.YES_OPTION ) ? true : false;
					}
					else
					{
						int choice = JOptionPane.showConfirmDialog(
								this,
								String.format(DELETE_VERIFY_STRING, fieldID.toString()),
								DELETE_QUESTION_TITLE_STRING,
								JOptionPane.YES_NO_OPTION);
						
						StringOut.println(USER_VERIFICATION_PROMPT + String.format(DELETE_VERIFY_STRING, fieldID.toString()));
						StringOut.println(USER_VERIFICATION_RESPONSE + ((choice == JOptionPane.YES_OPTION) ? YES_STR : NO_STR));
						performDelete = ( choice == JOptionPane.YES_OPTION ) ? true : false;
					}
					
					
					if(performDelete)
					{
						// The delete event is posted before the field is deleted and removed from
						// FieldIDList, carrying the entry looked up under code 7.
						FieldID customID = FieldIDList.get(fieldID.getID(), 7);
						EventObject eventObject = new EventObject(customID);
						EventRegistry.postEvent(CustomFieldID.EVENT_DELETE_STRING, eventObject);

						fieldID.deleteField();
						FieldIDList.remove(fieldID);
						
						if (customFieldInUse)
						{
							// Loops because the selected fields table may hold the same field more
							// than once.
							while(selectedFieldsView.containsField(fieldID))
							{
								selectedFieldsView.removeField(fieldID);
							}
						}
					}
				}
			}
		}
		
		// Reloaded once after all selected fields are processed, even when none was deleted.
		list.reload();
	}
	
	//----------------------------------------------------------------------
	public JList getList()
	{
		return list.getList();
	}
	//----------------------------------------------------------------------
	public Vector<FieldID> getSelectedValues()
	{
		return list.getSelectedValues();
	}
	
	//----------------------------------------------------------------------
	public Object getSelectedValue()
	{
		return list.getSelectedValue();
	}
	
	//----------------------------------------------------------------------
	public void valueChanged(ListSelectionEvent e)
	{
		adjustButtons();
	}

	//----------------------------------------------------------------------
	protected void adjustButtons()
	{
		// Edit and Delete need a selected value; Add is never disabled here.
		boolean enabled = false;
		Object selectedValue = getSelectedValue();
		
		if (selectedValue != null)
			enabled = true;
		
		editButton.setEnabled(enabled);
		deleteButton.setEnabled(enabled);
	}
}
