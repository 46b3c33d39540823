/*
 * Shows six mutually exclusive radio buttons, each pairing a display label with a short symbology
 * id string. The constructor builds the layout with Rentazo preselected, then sets component names
 * and search tags. load reads the master user's portfolio default symbology and selects the
 * matching button, falling back to Rentazo. save takes the selected button's id and hands it to
 * SymbologyActionListener.setDefaultSymbology. The ButtonGroup keeps at most one button selected,
 * while radioList gives load and save the buttons in display order.
 */
package com.rentazo.fa.view.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.PortfolioData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.view.SymbologyActionListener;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class MDPrefsPanelSymbology extends PreferencePanel
{
	/**
	 * The second argument is the id that load compares against the stored value and that save
	 * passes on; ids must stay distinct for load to find a unique button.
	 */
	private SymbologyRadioButton rentazoRadio = new SymbologyRadioButton("Rentazo", "T");
	private SymbologyRadioButton isinRadio = new SymbologyRadioButton("ISIN", "I");
	private SymbologyRadioButton cusipRadio = new SymbologyRadioButton("CUSIP", "P");
	private SymbologyRadioButton ricRadio = new SymbologyRadioButton("RIC", "R");
	private SymbologyRadioButton glRadio = new SymbologyRadioButton("GL", "GLA");
	private SymbologyRadioButton bloombergRadio = new SymbologyRadioButton("Bloomberg", "BLT");
	private ButtonGroup radioGroup = new ButtonGroup();
	/**
	 * Holds the same six buttons as radioGroup, because a ButtonGroup alone is not iterated here.
	 */
	private List<SymbologyRadioButton> radioList = new ArrayList<SymbologyRadioButton>();

	public MDPrefsPanelSymbology()
  {
		initComponents();
		setComponentNames();
		initPreferenceSearchTags();
  }

	private void initComponents()
	{
		JLabel prefSymbology = new JLabel("Preferred Symbology");

		radioGroup.add(rentazoRadio);
		radioGroup.add(isinRadio);
		radioGroup.add(cusipRadio);
		radioGroup.add(ricRadio);
		radioGroup.add(glRadio);
		radioGroup.add(bloombergRadio);

		radioList.add(rentazoRadio);
		radioList.add(isinRadio);
		radioList.add(cusipRadio);
		radioList.add(ricRadio);
		radioList.add(glRadio);
		radioList.add(bloombergRadio);

		// Starts with Rentazo selected so the panel never shows an empty choice before load runs.
		rentazoRadio.setSelected(true);

		CellConstraints cell = new CellConstraints();

		// Columns: a 10dlu margin, a 12dlu indent, the button column of at least 120dlu and a
		// 10dlu margin. Rows: the label sits in row 2, and the buttons take the even rows 4 to 14,
		// separated by 1dlu gaps.
		JPanel mainPanel = new JPanel(
			new FormLayout(
				"10dlu, 12dlu, left:[120dlu,pref], 10dlu",

				"8dlu, default, 5dlu, default, 1dlu, default, 1dlu, default, 1dlu, default, 1dlu, default, 1dlu, default, 1dlu, 10dlu"));

		// xyw(2, 2, 2) spans columns 2 and 3, so the label starts one indent to the left of the
		// buttons in column 3.
		mainPanel.add(prefSymbology, cell.xyw(2, 2, 2));
		mainPanel.add(rentazoRadio, cell.xy(3, 4));
		mainPanel.add(isinRadio, cell.xy(3, 6));
		mainPanel.add(cusipRadio, cell.xy(3, 8));
		mainPanel.add(ricRadio, cell.xy(3, 10));
		mainPanel.add(glRadio, cell.xy(3, 12));
		mainPanel.add(bloombergRadio, cell.xy(3, 14));

    mainPanel.setBorder(ViewDefaults.getTitleBorder(""));
    View.changeFontStatic(mainPanel, LAFSettings.getDialogFont());


    // Both grow columns centre the panel horizontally. The 25 and 75 weights share vertical slack
    // so that, for example, 100 spare units put 25 above the panel and 75 below.
    setLayout(new FormLayout( "5dlu:grow, pref, 5dlu:grow", "5dlu:grow(25), pref, 5dlu:grow(75)"));
    add(mainPanel, "2, 2");
	}

	public void load()
	{
		PortfolioData masterPortfolio = UserData.getMasterUser().getPortfolio();
		String symbologyId = masterPortfolio.getDefaultSymbology();
		boolean wasSelected = false;

		// After clearing, only the loop or the fallback below can select a button, so wasSelected
		// tells whether a match was found.
		radioGroup.clearSelection();

		if (symbologyId != null && symbologyId.length() > 0)
		{
			for (SymbologyRadioButton radio : radioList)
			{
				// The match ignores case, so a stored "t" still selects Rentazo.
				if (radio.getSymbologyId().equalsIgnoreCase(symbologyId))
				{
					radio.setSelected(true);
					wasSelected = true;
					break;
				}
			}
		}

		// A null, empty or unknown id falls back to Rentazo.
		if (!wasSelected)
		{
			rentazoRadio.setSelected(true);
		}
	}

	public boolean save()
	{
		String symbologyId = null;
		// The loop has no break, but the ButtonGroup allows only one selected button, so at most
		// one id is found.
		for (SymbologyRadioButton radio : radioList)
		{
			if (radio.isSelected())
			{
				symbologyId = radio.getSymbologyId();
			}
		}

		// No button is selected only after a cleared group. Rentazo is then saved.
		if (symbologyId == null)
		{
			symbologyId = rentazoRadio.getSymbologyId();
		}

		SymbologyActionListener.setDefaultSymbology(symbologyId);
		// Always reports success.
		return true;
	}

	public void cancel()
	{
	}

	private void setComponentNames()
	{
		rentazoRadio.setName("radio.symbology.rentazo");
		isinRadio.setName("radio.symbology.isin");
		cusipRadio.setName("radio.symbology.cusip");
		ricRadio.setName("radio.symbology.ric");
		glRadio.setName("radio.symbology.gl");
		bloombergRadio.setName("radio.symbology.bloomberg");
	}

	private class SymbologyRadioButton extends JRadioButton
	{
		String symbologyId = null;

		public SymbologyRadioButton(String text, String symbologyId)
		{
			super(text);
			this.symbologyId = symbologyId;

			// The empty border and zero margin keep each button inside its 1dlu-spaced row.
			setBorder(BorderFactory.createEmptyBorder());
			NSwingUtils.setMargin(this, new Insets(0,0,0,0));
		}

		public String getSymbologyId()
		{
			return symbologyId;
		}
	}

	protected void addCustomSearchTags(PreferenceSearchTags preferenceSearchTags)
	{
		// Adds the fixed text "ticker blt" as an extra search tag source for this panel.
		preferenceSearchTags.addSearchTagsFromLabel("ticker blt");
	}

}
