/*
 * Table import pane that adds a basket-info panel above the inherited import controls. That panel
 * holds the basket name, reference ID, reverse-side flag and multiplier. It keeps the reference ID
 * field in step with the data: whenever the layout is loaded, a non-template selection is made or
 * the start row changes, it scans the column mapped to "Ref. ID". The field then shows the single
 * ID, a multiple-IDs marker, or nothing. A flag silences item events while the components are
 * being built.
 */
package com.rentazo.fa.view.tableimport;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import java.awt.Component;
import java.awt.event.ItemEvent;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class BasketTableImportPane extends TableImportPane implements ChangeListener
{
	public static final String BASKET_INFO_TITLE       = theStringBundle.getString("BTIP_BasketInfo_Str");
	public static final String BASKET_NAME_STR         = theStringBundle.getString("BTIP_BasketName_Str");
	public static final String REFERENCE_ID_STR        = theStringBundle.getString("BTIP_ReferenceID_Str");
	public static final String MULTIPLE_IDS_STR        = theStringBundle.getString("BTIP_MultipleIDs_Str");
	public static final String REVERSE_SIDE_STR        = theStringBundle.getString("BTIP_ReverseSide_Str");
	public static final String BUY_STR                 = theStringBundle.getString("BTIP_Buy_Str");
	public static final String SELL_STR                = theStringBundle.getString("BTIP_Sell_Str");
	public static final String MULTIPLIER_STR          = theStringBundle.getString("BTIP_Multiplier_Str");
	/**
	 * Initial multiplier text; getMultiplier also falls back to 1.0 for empty or unparsable input.
	 */
	public static final String DEFAULT_MULTIPLIER      = "1";

	/**
	 * Matched case-insensitively against the selected column-definition titles to find the
	 * reference ID column.
	 */
	public static final String REF_ID_STR = "Ref. ID";

	private JTextField                          basketNameTF;
	private JTextField                          referenceIDTF;
	private JTextField                          multiplierTF;
	private JCheckBox                           reverseSideCB;
	/**
	 * Result of the last scan in checkForMultipleRefIDs; it chooses between the single ID and
	 * MULTIPLE_IDS_STR.
	 */
	private boolean                             multipleRefIDs = false;
	/**
	 * True only while addComponents runs; itemStateChanged ignores every event while it is set.
	 */
	boolean                                     starting = false;

	public BasketTableImportPane(TIColumnDefinitions columnDefinitions, String inData)
	{
		super(columnDefinitions, inData);
	}

	public void addComponents(TIColumnDefinitions columnDefinitions, String inData)
	{
      // Set before super.addComponents so item events fired while the inherited components are
      // filled are not handled.
      starting=true;
		JLabel        basketNameLabel, referenceIDLabel, multiplierLabel;
		JPanel        basketInfoPanel;
		CellConstraints cell = new CellConstraints();

		basketNameLabel = new JLabel(BASKET_NAME_STR);
		referenceIDLabel = new JLabel(REFERENCE_ID_STR);
		multiplierLabel = new JLabel(MULTIPLIER_STR);

		basketNameTF =  new JTextField();
		referenceIDTF = new JTextField();
		multiplierTF =  new JTextField(6);
		multiplierTF.setText(DEFAULT_MULTIPLIER);

		reverseSideCB = new JCheckBox(REVERSE_SIDE_STR);

		// Labels go in column 2, and the text fields span columns 4 to 8 (xyw width 5). Row 6
		// holds the checkbox, multiplier label and field, and column 8 is the one that grows.
		basketInfoPanel = new JPanel(new FormLayout(  "5px, default, 2dlu, default, 10dlu, default, 2dlu, fill:default:grow, 5px", "4px, default, 3dlu, default, 3dlu, default, 2px"));
		basketInfoPanel.setBorder(ViewDefaults.getTitleBorder(BASKET_INFO_TITLE, 0, 5));

		basketInfoPanel.add(basketNameLabel, cell.xy(2,2));
		basketInfoPanel.add(basketNameTF, cell.xyw(4,2, 5));
		basketInfoPanel.add(referenceIDLabel, cell.xy(2,4));
		basketInfoPanel.add(referenceIDTF, cell.xyw(4,4, 5));
		basketInfoPanel.add(reverseSideCB, cell.xy(4,6));
		basketInfoPanel.add(multiplierLabel, cell.xy(6,6));
		// "L,C" keeps the 6-column multiplier field at its preferred width instead of stretching
		// it across the growing column.
		basketInfoPanel.add(multiplierTF, cell.xy(8,6, "L,C"));

		promptPanel.add(basketInfoPanel);
		promptPanel.add(Box.createVerticalStrut(5));

		View.changeFontStatic(promptPanel, LAFSettings.getDialogFont());
		super.addComponents(columnDefinitions, inData);

		// A start-row change moves where the scan for reference IDs begins, so it re-runs the
		// check through stateChanged.
		startRowSpinner.addChangeListener(this);
      starting=false;

		// Gives the fields fixed names that stay the same whatever language the labels are in.
		setComponentNames();
	}

	private void setComponentNames()
	{
		basketNameTF.setName("basket.table.import.tf.basket.name");
		referenceIDTF.setName("basket.table.import.tf.reference.id");
		multiplierTF.setName("basket.table.import.tf.multiplier");
		reverseSideCB.setName("basket.table.import.cb.reverse.side");
	}
	/**
	 * Strips everything from the last '.', so "tech.basket.csv" becomes "tech.basket"; a name with
	 * no dot is kept whole. The whole text is then selected so typing replaces it. Null or empty
	 * input leaves the field untouched.
	 */
	public void setImportFileName(String fileName)
	{
		if ( fileName != null && fileName.length() > 0 )
		{
			int index = fileName.lastIndexOf('.');

			if ( index != -1 )
				fileName = fileName.substring(0,index);

			basketNameTF.setText(fileName);
			basketNameTF.setSelectionStart(0);
			basketNameTF.setSelectionEnd(fileName.length());
		}
	}

	public String getBasketName()
	{
		return(basketNameTF.getText());
	}

	public String getReferenceID()
	{
		return(referenceIDTF.getText());
	}

	public String getSide()
	{
		// Returns the localized label: SELL_STR when reverse side is checked, otherwise BUY_STR.
		return(reverseSideCB.isSelected() ? SELL_STR : BUY_STR);
	}

	public double getMultiplier()
	{
		double multiplier = 1.0;
		String text = multiplierTF.getText();
			
		if ( text != null && text.length() > 0 )
		{
			try
			{
				// The sign is dropped, so "-2.5" gives 2.5. Text such as "abc" throws and the
				// value stays 1.0, while "0" gives 0.0.
				multiplier = Math.abs(Double.parseDouble(text));
			}
			catch ( NumberFormatException nfe )
			{				
			}
		}
		
		return(multiplier);
	}

	protected void loadLayout(SettingsData settingsData)
	{
		super.loadLayout(settingsData);
		// Loading a layout can change which column is mapped to "Ref. ID", so the check runs after
		// the superclass finishes.
		checkForMultipleRefIDs();
	}

	/*
	 * This method looks thru the ref ids in the data, to see if there are multiple
	 * ref ids.  If there are, it sets the reference id text field to 'Multiple IDs'.
	 *
	 * This method should be called any time the layout changes, ie, on a template selection
	 * or attribute (column definition selection) state change.
	 *
	 */
	private void checkForMultipleRefIDs()
	{
		// Runs only when the field is empty or shows MULTIPLE_IDS_STR, so an ID already in the
		// field is never overwritten.
		if ( ! isTextSet() )
		{
			multipleRefIDs = false;
			int refIDColumn = -1;

			TIPreviewTableModel model = importPreviewTable.getModel();
			int headerCount = model.getHeaderComponentCount();

			// Uses the first header combo whose selected entry is titled "Ref. ID"; refIDColumn
			// stays -1 if none is.
			for ( int i=0; i<headerCount; i++ )
			{
				Component component = model.getHeaderComponent(i);

				if ( component instanceof JComboBox )
				{
					Object selectItem = ((JComboBox)component).getSelectedItem();

					if ( selectItem instanceof TIColumnDefinitionEntry )
					{
						String columnName = ((TIColumnDefinitionEntry)selectItem).getTitle();

						if ( REF_ID_STR.equalsIgnoreCase(columnName) )
						{
							refIDColumn = i;
							break;
						}
					}
				}
			}

			if ( refIDColumn >= 0 )
			{
				String refID;

				int numRows = model.getRowCount();

				if ( numRows > 0 )
				{
					String firstRefID = null;
					int firstRow = getStartingRow();

					// Scanning begins at the row after the starting row. The first scanned value,
					// even null, becomes the baseline, and later nulls are skipped. With values
					// "A", "A", "B" the mismatch at "B" sets multipleRefIDs. With null then "A",
					// "A" also counts as different. If no row follows the starting row, the
					// baseline stays null and the field is cleared.
					for ( int row=firstRow+1; row<numRows; row++ )
					{
						// Cell values must be String or null, or this cast throws
						// ClassCastException.
						refID = (String)model.getValueAt(row, refIDColumn);

						if ( row == firstRow+1 )
							firstRefID = refID;
						else if ( refID != null && !refID.equals(firstRefID) )
						{
							multipleRefIDs = true;
							break;
						}
					}

					if ( !multipleRefIDs )
					{
						refID = firstRefID;

						referenceIDTF.setText(refID);
					}
					else
					{
						referenceIDTF.setText(MULTIPLE_IDS_STR);
					}
				}
				else
				{
					// Clearing the field also makes isTextSet false, so the next trigger scans
					// again.
					referenceIDTF.setText(null);
				}
			}
			else
			{
				referenceIDTF.setText(null);
			}
		}
	}

	/**
	 * True only for non-empty text that is not MULTIPLE_IDS_STR.
	 */
	private boolean isTextSet()
	{
		boolean    returnVal = false;
		String    text = referenceIDTF.getText();

		if ( text != null && text.length() > 0 && !text.equals(MULTIPLE_IDS_STR) )
			returnVal = true;

		return(returnVal);
	}

	/*
	 * A template selection loads the selected template; any other selection
	 * re-checks the data for multiple ref ids.  Events are ignored while the
	 * components are being added.
	 */
   public void itemStateChanged(ItemEvent e)
   {
      if (!starting)
      {
         Object source = e.getSource();
			int state = e.getStateChange();

			// Deselection events are ignored, so each change is handled once, on the newly
			// selected item.
			if ( state == ItemEvent.SELECTED )
			{
				if ( source.equals(templatesComboBox) )
				{
					String templateName;

					// Get rid of any row change listeners because this is only temporary for loading the template
					startRowSpinner.removeChangeListener(rowChangeListener);

					templateName = (String)templatesComboBox.getSelectedItem();
					loadTemplate(templateName);
					LAST_SELECTED_TEMPLATE.set(templateName);

					// Add back in the row change listener
					startRowSpinner.addChangeListener(rowChangeListener);
				}
				else
				{
					// A column-definition selection may map or unmap "Ref. ID", so the reference
					// ID is recomputed.
					checkForMultipleRefIDs();
				}
			}
      }
   }

	public void stateChanged(ChangeEvent e)
	{
		// Fired by startRowSpinner after the start row changes.
		checkForMultipleRefIDs();
	}
}
