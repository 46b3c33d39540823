/*
 * Adds a basket form above the generic table-import prompt. The form holds a basket name, a
 * reference ID, a reverse-side checkbox, a quantity multiplier and an algo timezone panel, and the
 * getters turn these controls into values for the caller. When a column header combo is set to
 * "Custom Basket Name", the pane takes that column's value from the first data row as the basket
 * name. This check runs after parsing, after a template is picked and whenever the start-row
 * spinner changes. The starting flag keeps template events from being handled while the components
 * are still being built.
 */
package com.rentazo.fa.view.tableimport;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.RefIDComboBox;
import com.rentazo.fa.view.oe.fileblackbox.ImportAlgoTimezonePanel;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import java.awt.Component;
import java.awt.event.ItemEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class NBasketTableImportPane extends TableImportPane implements ChangeListener
{
	public static final String BASKET_INFO_TITLE = theStringBundle.getString("BTIP_BasketInfo_Str");

	public static final String BASKET_NAME_STR = theStringBundle.getString("BTIP_BasketName_Str");
	public static final String REFERENCE_ID_STR = theStringBundle.getString("BTIP_ReferenceID_Str");
	public static final String MULTIPLE_IDS_STR = theStringBundle.getString("BTIP_MultipleIDs_Str");
	public static final String REVERSE_SIDE_STR = theStringBundle.getString("BTIP_ReverseSide_Str");
	public static final String BUY_STR = theStringBundle.getString("BTIP_Buy_Str");
	public static final String SELL_STR = theStringBundle.getString("BTIP_Sell_Str");
	public static final String MULTIPLIER_STR = "Quantity Multiplier";
	public static final String DEFAULT_MULTIPLIER = "1";
	public static final String REF_ID_STR = "Ref. ID";

	private JTextField basketNameTF;
	private RefIDComboBox referenceIDTF;
	private JTextField multiplierTF;
	private JCheckBox reverseSideCB;
	private ImportAlgoTimezonePanel algoTimezonePanel;
	private String importedFileName = "";

	/**
	 * True only while addComponents runs, so itemStateChanged ignores combo selections fired
	 * during construction.
	 */
	boolean starting = false;

	public NBasketTableImportPane(TIColumnDefinitions columnDefinitions, String inData)
	{
		super(columnDefinitions, inData);
	}

	@Override
	public void addComponents(TIColumnDefinitions columnDefinitions, String inData)
	{
		// Set before anything else and cleared only after super.addComponents returns, so any
		// selection the superclass makes while it builds the template combo is ignored.
		starting = true;
		JLabel basketNameLabel = new JLabel(BASKET_NAME_STR);
		JLabel referenceIDLabel = new JLabel(REFERENCE_ID_STR);
		JLabel multiplierLabel = new JLabel(MULTIPLIER_STR);
		basketNameTF = new JTextField();
		referenceIDTF = new RefIDComboBox();
		// Starts with the first reference ID choice selected.
		referenceIDTF.setSelectedIndex(0);
		multiplierTF = new JTextField(6);
		multiplierTF.setText(DEFAULT_MULTIPLIER);
		reverseSideCB = new JCheckBox(REVERSE_SIDE_STR);
		algoTimezonePanel = new ImportAlgoTimezonePanel();

		CellConstraints cell = new CellConstraints();
		// Nine columns and seven rows, with content in rows 2, 4 and 6. The labels sit in column
		// 2. The name and reference fields span columns 4 to 8, and the checkbox, multiplier label
		// and multiplier field share row 6 in columns 4, 6 and 8.
		JPanel basketInfoPanel = new JPanel(new FormLayout(
				"5px, default, 2dlu, default, 10dlu, default, 2dlu, fill:default:grow, 5px", "4px, default, 2dlu, default, 2dlu, default, 2px"));

		basketInfoPanel.setBorder(getPanelBorder(BASKET_INFO_TITLE));
		basketInfoPanel.add(basketNameLabel, cell.xy(2, 2));
		basketInfoPanel.add(basketNameTF, cell.xyw(4, 2, 5));
		basketInfoPanel.add(referenceIDLabel, cell.xy(2, 4));
		basketInfoPanel.add(referenceIDTF, cell.xyw(4, 4, 5));
		basketInfoPanel.add(reverseSideCB, cell.xy(4, 6));
		basketInfoPanel.add(multiplierLabel, cell.xy(6, 6));
		// The "L,C" alignment keeps the six-column multiplier field at its preferred width instead
		// of stretching across the growing column.
		basketInfoPanel.add(multiplierTF, cell.xy(8, 6, "L,C"));

		// Wraps the panel's own border in the same 0/5/5/5 padding that getPanelBorder uses, so
		// both stacked panels line up.
		Border algoTzBorder = BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5), algoTimezonePanel.getBorder());
		algoTimezonePanel.setBorder(algoTzBorder);

		JPanel topPanel = new JPanel(new FormLayout("fill:default:grow", "5px, default, default"));
		topPanel.add(basketInfoPanel, cell.xy(1, 2));
		topPanel.add(algoTimezonePanel, cell.xy(1, 3));

		promptPanel.add(topPanel);
		View.changeFontStatic(promptPanel, LAFSettings.getDialogFont());

		super.addComponents(columnDefinitions, inData);
		// From here on, every start-row change re-runs checkForCustomBasketName through
		// stateChanged, so the name follows the new first data row.
		startRowSpinner.addChangeListener(this);
		starting = false;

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
	 * Removes only the text after the last dot, so "orders.csv" gives "orders" and "a.b.txt" gives
	 * "a.b". A null or empty name leaves the field and importedFileName unchanged. Custom basket
	 * names also pass through here, so "Q1.Wave" becomes "Q1".
	 */
	public void setImportFileName(String fileName)
	{
		if (fileName != null && fileName.length() > 0)
		{
			int index = fileName.lastIndexOf('.');
			if (index != -1)
			{
				fileName = fileName.substring(0, index);
			}
			this.importedFileName = fileName;
			basketNameTF.setText(fileName);
			// Selects the whole new name, so typing replaces it instead of appending.
			basketNameTF.setSelectionEnd(fileName.length());
			basketNameTF.setSelectionStart(0);
		}
	}

	public String getBasketName()
	{
		return basketNameTF.getText();
	}

	public String getReferenceID()
	{
		return referenceIDTF.getSelectedRefID();
	}

	/**
	 * Reports the sell string when reverse side is checked, and the buy string otherwise.
	 */
	public String getSide()
	{
		return (reverseSideCB.isSelected() ? SELL_STR : BUY_STR);
	}

	/**
	 * An empty or unparsable value falls back to 1.0, and a negative value loses its sign, so "-2"
	 * gives 2.0 and "abc" gives 1.0. "0" is returned as 0.0.
	 */
	public double getMultiplier()
	{
		double multiplier = 1.0d;

		String text = multiplierTF.getText();
		if (text != null && text.length() > 0)
		{
			try
			{
				multiplier = Math.abs(Double.parseDouble(text));
			}
			catch (NumberFormatException e)
			{
			}
		}

		return multiplier;
	}

	public boolean isAlgoParamsInLocalTime()
	{
		return algoTimezonePanel.isAlgoParamsInLocalTime();
	}

	@Override
	public void itemStateChanged(ItemEvent e)
	{
		// Acts only on a SELECTED event from the templates combo. While the template loads,
		// rowChangeListener is detached so spinner changes made by loadTemplate do not reach it.
		// Afterwards the name is stored as the last selected template, and the basket name is
		// rechecked because the new template may map the custom name column differently.
		if (!starting)
		{
			Object source = e.getSource();
			int state = e.getStateChange();
			if (state == ItemEvent.SELECTED && source.equals(templatesComboBox))
			{
				startRowSpinner.removeChangeListener(rowChangeListener);
				String templateName = (String) templatesComboBox.getSelectedItem();
				loadTemplate(templateName);
				LAST_SELECTED_TEMPLATE.set(templateName);
				startRowSpinner.addChangeListener(rowChangeListener);
				checkForCustomBasketName();
			}
		}
	}

	@Override
	public void stateChanged(ChangeEvent e)
	{
		checkForCustomBasketName();
	}

	@Override
	protected Border getPanelBorder(String title)
	{
		// A title border padded by 5 pixels on the left, right and bottom, with no top padding.
		return BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5), ViewDefaults.getTitleBorder(title, 0));
	}

	@Override
	protected void saveLayout(SettingsData settingsData)
	{
		// The timezone choice is stored under "basket.import" before the superclass settings.
		// loadLayout reads the same key, so the two must stay the same.
		algoTimezonePanel.saveTo("basket.import", settingsData);
		super.saveLayout(settingsData);
	}

	@Override
	protected void loadLayout(SettingsData settingsData)
	{
		algoTimezonePanel.loadFrom("basket.import", settingsData);
		super.loadLayout(settingsData);
	}

	@Override
	public void parseData()
	{
		parseData(false);

		// for custom basket names, need to check the values and set the short name correctly
		checkForCustomBasketName();
	}



	// get the column definition off of the table model
	public void checkForCustomBasketName()
	{
		// Scans the preview header components for a combo whose selected definition is titled
		// "Custom Basket Name", ignoring case. The first such column wins, and -1 means there is
		// none, so nothing changes.
		int customBasketNameColumn = -1;
		TIPreviewTableModel model = importPreviewTable.getModel();
		for (int i = 0, headerCount = model.getHeaderComponentCount(); i < headerCount; i ++ )
		{
			Component component = model.getHeaderComponent(i);
			if (component instanceof JComboBox)
			{
				Object selectItem = ( (JComboBox) component).getSelectedItem();
				if (selectItem instanceof TIColumnDefinitionEntry)
				{
					String columnName = ((TIColumnDefinitionEntry) selectItem).getTitle();
					if ("Custom Basket Name".equalsIgnoreCase(columnName))
					{
						customBasketNameColumn = i;
						break;
					}
				}
			}
		}

		if (customBasketNameColumn >= 0)
		{
			int numRows = model.getRowCount();
			if (numRows > 0)
			{
				// Only one row is sampled, taken from the user's starting row, not from row 0.
				int firstDataRow = this.getStartingRow(); // just check first data row
				String firstCustomBasketNameValue = null;
				String customBasketName = ( (String) model.getValueAt(firstDataRow, customBasketNameColumn));
				// If the starting row holds a known header label, such as "Wave Value", the row
				// after it is read instead.
				if (checkIfCustomBasketName(customBasketName))
				{
					// header row, check next row
					customBasketName = ( (String) model.getValueAt(firstDataRow + 1, customBasketNameColumn));
				}
				// A null or empty value keeps the current name. Any other value replaces the name
				// through setImportFileName, which also strips the text after the last dot.
				if (customBasketName != null && ! customBasketName.isEmpty())
				{
					setImportFileName(customBasketName);
				}
			}
		}
	}

	/**
	 * True for "WaveValue", "Wave Value", "Basket Name" and "BasketName" in any case. Nothing is
	 * trimmed, so " Basket Name" is false.
	 */
	private boolean checkIfCustomBasketName(String customBasketName)
	{
		boolean isColumnHeader = false;
		if (customBasketName.equalsIgnoreCase("WaveValue") || customBasketName.equalsIgnoreCase("Wave Value") || customBasketName.equalsIgnoreCase(
				"Basket Name") || customBasketName.equalsIgnoreCase("BasketName"))
		{
			isColumnHeader = true;
		}
		return isColumnHeader;
	}
}
