/*
 * Panel for choosing which columns the log table shows: a Time checkbox plus six slots, each a
 * checkbox and an editable combo listing the alert fields. The constructor builds the controls,
 * and init then copies the model's current columns into them. getLogColumnNames reads the choices
 * back as FieldIDs, always starting with Symbol, and isNewSet reports whether they differ from the
 * model's columns regardless of order. Each slot's combo is enabled only while its checkbox is
 * ticked.
 */
package com.rentazo.fa.view.log;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.alert.AlertTableInfo;
import com.rentazo.fa.view.autocomplete.AlertAutoCompleteComboBox;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class LogOptionsPane extends View
{

	protected static ResourceHandler theAlertBundle = ResourceManager.getResourceHandler("com.rentazo.fa.view.resources.AlertBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

	protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
			IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

	protected static final String TITLE = theStringBundle.getString("LOP_Title");

	protected static final String FIELDS_T0_DISPLAY = theStringBundle.getString("LOP_FieldsToDisplay");

	protected static final String TIME_STR = theStringBundle.getString("LOP_Time");

	protected static final String EMPTY_STRING = "";

	/**
	 * Number of checkbox-plus-combo slots; the arrays and loops size to it, but createEditPanel
	 * places exactly six by hand.
	 */
	protected static final int NUM_LIST_FIELDS = 6;

	protected static final int NUM_STATIC_FIELDS = 3;

	// Checkbox table
	protected JCheckBox[] fieldCheckBox = new JCheckBox[NUM_LIST_FIELDS];

	// ComboBox table
	protected AlertAutoCompleteComboBox[] fieldComboBox = new AlertAutoCompleteComboBox[NUM_LIST_FIELDS];

	protected JCheckBox timeCheckBox;

	protected LogTableModel model;

	/**
	 * setupPanels must run first, since init writes into the checkboxes and combos it creates.
	 */
	public LogOptionsPane(LogTableModel m)
	{
		model = m;
		setupPanels();
		init();
	}

	public static String getTitle()
	{
		return TITLE;
	}

	protected void setupPanels()
	{
		setLayout(new BorderLayout(5, 5));
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		JPanel mainPanel = new JPanel();
		Border logOptionsBorder = ViewDefaults.getTitleBorder(FIELDS_T0_DISPLAY);
		mainPanel.setBorder(logOptionsBorder);
		mainPanel.add(createEditPanel(), BorderLayout.CENTER);

		add(mainPanel, BorderLayout.CENTER);
	}

	/**
	 * Lays out the Time checkbox in a top row, then two column pairs below it, each a column of
	 * three checkboxes beside a column of their combos.
	 */
	private JPanel createEditPanel()
	{
		JPanel editPanel = new JPanel(new BorderLayout());

		JPanel aPanel = new JPanel();
		JPanel bPanel = new JPanel();

		aPanel.setLayout(new BoxLayout(aPanel, BoxLayout.X_AXIS));
		bPanel.setLayout(new BoxLayout(bPanel, BoxLayout.X_AXIS));

		JPanel column1 = new JPanel();
		JPanel column2 = new JPanel();
		JPanel column3 = new JPanel();
		JPanel column4 = new JPanel();
		JPanel column5 = new JPanel();

		column1.setLayout(new BoxLayout(column1, BoxLayout.Y_AXIS));
		column2.setLayout(new BoxLayout(column2, BoxLayout.Y_AXIS));
		column3.setLayout(new BoxLayout(column3, BoxLayout.Y_AXIS));
		column4.setLayout(new BoxLayout(column4, BoxLayout.Y_AXIS));
		column5.setLayout(new BoxLayout(column5, BoxLayout.Y_AXIS));

		// Create the Checkboxes
		timeCheckBox = new JCheckBox(TIME_STR);
		aPanel.add(timeCheckBox);

		for (int i = 0; i < NUM_LIST_FIELDS; i++)
		{
			fieldCheckBox[i] = new JCheckBox(EMPTY_STRING);
			// Each listener keeps its slot index, tying checkbox i to combo i.
			fieldCheckBox[i].addActionListener(new ItemSelectionListener(i));
		}

		// Create the ComboBoxes
		for (int i = 0; i < NUM_LIST_FIELDS; i++)
		{
			fieldComboBox[i] = new AlertAutoCompleteComboBox(AlertTableInfo.getFields());
			fieldComboBox[i].setEditable(true);
			// Combos start disabled with the first field selected, matching their unchecked boxes.
			fieldComboBox[i].setEnabled(false);
			if (fieldComboBox[i].getItemCount() > 0)
				fieldComboBox[i].setSelectedIndex(0);
		}

		// Checkbox, then Combobox
		column2.add(fieldCheckBox[0]);
		column2.add(Box.createVerticalStrut(4));
		column2.add(fieldCheckBox[1]);
		column2.add(Box.createVerticalStrut(4));
		column2.add(fieldCheckBox[2]);
		column3.add(fieldComboBox[0]);
		column3.add(Box.createVerticalStrut(4));
		column3.add(fieldComboBox[1]);
		column3.add(Box.createVerticalStrut(4));
		column3.add(fieldComboBox[2]);

		column4.add(fieldCheckBox[3]);
		column4.add(Box.createVerticalStrut(4));
		column4.add(fieldCheckBox[4]);
		column4.add(Box.createVerticalStrut(4));
		column4.add(fieldCheckBox[5]);
		column5.add(fieldComboBox[3]);
		column5.add(Box.createVerticalStrut(4));
		column5.add(fieldComboBox[4]);
		column5.add(Box.createVerticalStrut(4));
		column5.add(fieldComboBox[5]);

		bPanel.add(column2);
		bPanel.add(column3);
		bPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		bPanel.add(column4);
		bPanel.add(column5);

		editPanel.add(aPanel, BorderLayout.NORTH);
		editPanel.add(bPanel, BorderLayout.CENTER);

		return editPanel;
	}

	/**
	 * Walks the model's columns in order, skipping Symbol, ticking Time, and filling slots from 0
	 * with the rest. For example, columns Symbol, Time, Bid, Ask put Bid in slot 0 and Ask in slot
	 * 1, and tick Time.
	 */
	public void init()
	{
		int index = 0;
		List<FieldID> fieldNames = model.getColumnNameList();
		Iterator iter = fieldNames.iterator();
		while (iter.hasNext())
		{
			FieldID fid = (FieldID) iter.next();
			String strVal = fid.toString();
			if (strVal.compareToIgnoreCase("Symbol") == 0)
			{
				// Symbol is not selectable
				// This occurs at index 0 of the list
			}
			else if (strVal.compareToIgnoreCase("Time") == 0)
			{
				timeCheckBox.setSelected(true);
			}
			else
			{
				if (index < fieldCheckBox.length)
				{
					try
					{
						fieldCheckBox[index].setSelected(true);
						fieldComboBox[index].setSelectedItem(strVal);
						// A name missing from the combo's list leaves the selected index below
						// zero; throwing sends that case to the catch, which unticks the slot and
						// resets its combo to the first field.
						if (fieldComboBox[index].getSelectedIndex() < 0)
							throw new IllegalArgumentException(strVal);
						// Selects by index, so the selection becomes the list's own element at
						// that position.
						fieldComboBox[index].setSelectedIndex(fieldComboBox[index].getSelectedIndex());
						fieldComboBox[index].setEnabled(true);
					}
					catch (Exception e)
					{
						e.printStackTrace();

						// Uncheck the checkbox, since this field does not exist
						fieldCheckBox[index].setSelected(false);
						if (fieldComboBox[index].getItemCount() > 0)
							fieldComboBox[index].setSelectedIndex(0);
					}
				}
				// Advances even when the slot failed or the index is past the last slot, so a bad
				// column leaves its slot empty and columns beyond the sixth get no slot.
				index++;
			}
		}
	}

	/**
	 * Returns true when the pane's choices differ from the model's columns, ignoring order: sizes
	 * are compared first, then sorted name lists. Model Symbol, Time, Bid against pane Symbol,
	 * Bid, Time gives false; any size difference gives true.
	 */
	public boolean isNewSet()
	{
		boolean isNewSet = true;
		List<FieldID> vector1 = model.getColumnNameList();
		List<FieldID> vector2 = getLogColumnNames();
		if (vector1.size() == vector2.size())
		{
			int listSize = vector1.size();
			// Create arrays for sorting
			String[] array1 = new String[listSize];
			String[] array2 = new String[listSize];

			for (int i = 0; i < listSize; i++)
			{
				FieldID fid1 = vector1.get(i);
				FieldID fid2 = vector2.get(i);
				array1[i] = fid1.toString();
				array2[i] = fid2.toString();
			}

			// Arrays.asList lists are backed by the arrays and fixed in size, which sorting allows
			// since it only reorders.
			List<String> list1 = Arrays.asList(array1);
			List<String> list2 = Arrays.asList(array2);

			// Sort lists before the compare
			Collections.sort(list1);
			Collections.sort(list2);
			if (list1.equals(list2))
			{
				isNewSet = false;
			}
		}
		return isNewSet;
	}

	/**
	 * Builds the chosen columns in order: Symbol, then Time if ticked as a new FieldID with ID -1,
	 * then each ticked slot's field in slot order. A field chosen in two slots appears twice.
	 */
	public List<FieldID> getLogColumnNames()
	{
		FieldID fid = null;
		List<FieldID> fieldList = new Vector<FieldID>();

		fid = FieldIDList.get("Symbol");
		fieldList.add(fid);

		if (timeCheckBox.isSelected())
		{
			fid = new FieldID();
			fid.setID(-1);
			fid.setTitle(TIME_STR);
			fid.setStringID("Time");
			fieldList.add(fid);
		}

		for (int i = 0; i < NUM_LIST_FIELDS; i++)
		{
			if (fieldCheckBox[i].isSelected())
			{
				// The combo is editable, so this can be typed text as well as a listed field name.
				String fieldName = (String) fieldComboBox[i].getSelectedItem();
				fid = FieldIDList.get(fieldName);
				fieldList.add(fid);
			}
		}

		return fieldList;
	}

	/**
	 * Listener bound to one slot number and set on that slot's checkbox in createEditPanel.
	 */
	protected class ItemSelectionListener implements ActionListener
	{
		int itemNum;

		public ItemSelectionListener(int num)
		{
			this.itemNum = num;
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// enable the combo box only while its checkbox is checked
			boolean isSelected = fieldCheckBox[itemNum].isSelected();
			fieldComboBox[itemNum].setEnabled(isSelected);
		}
	}
}
