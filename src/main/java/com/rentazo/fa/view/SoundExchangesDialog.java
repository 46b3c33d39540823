/*
 * Shows a modal dialog where the user picks which exchanges may trigger sound alerts for targets,
 * and converts that choice to and from a pipe-delimited string of exchange ids. ExchangeCodeGroups
 * sorts every supported exchange once by security type and by region. Each of the four tabs is a
 * SecurityTypePanel that builds one checkbox per exchange and region, plus a select-all toggle and
 * one toggle per region. editSoundExchanges loads a string into every tab and blocks until Save or
 * Cancel. Save serializes the checked exchanges, which getSelectedExchangesPipeString then
 * returns.
 */
package com.rentazo.fa.view;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.data.oe.securitiesAndExchanges.SecuritiesAndExchanges;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringComparator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 Dialog shown to allow the selection of which exchanges should produce a sound alert. Normal categories: stock,
 * future, option, other
 */
public class SoundExchangesDialog extends JDialog
{
	private static final String SAVE_BUTTON = "  Save  ";
	private static final String CANCEL_BUTTON = " Cancel ";

	/**
	 * Labels for the five group checkboxes that each tab creates: one select-all toggle and one
	 * toggle per region.
	 */
	private static final String SELECT_DESELECT_ALL = "Select  ALL";
	private static final String SELECT_DESELECT_AMERICAS = "Select  AMERICAS";
	private static final String SELECT_DESELECT_EMEA = "Select  EMEA";
	private static final String SELECT_DESELECT_APAC = "Select  ASIA-PAC";
	private static final String SELECT_DESELECT_OTHER = "Select  OTHER";

	/**
	 * Region keys passed to ExchangeCodeGroups.getExchanges. Any key other than the first three,
	 * including OTHER, falls through to the unknown-region bucket.
	 */
	private static final String REGION_AMERICAS_KEY = "AMERICAS";
	private static final String REGION_EMEA_KEY = "EMEA";
	private static final String REGION_ASIAPAC_KEY = "ASIA-PAC";
	private static final String REGION_OTHER_KEY = "OTHER";

	/**
	 * Security type keys choose which type list a tab draws from and the prefix of its component
	 * names. OTHER_KEY holds the same text as REGION_OTHER_KEY, and both reach the fallback
	 * branches.
	 */
	private static final String STOCK_KEY = "STOCK";
	private static final String FUTURES_KEY = "FUTURES";
	private static final String OPTIONS_KEY = "OPTIONS";
	private static final String OTHER_KEY = "OTHER";

	private final CellConstraints cell = new CellConstraints();

	// button bar fields
	private final JButton saveButton = new JButton(SAVE_BUTTON);

	private final JButton cancelButton = new JButton(CANCEL_BUTTON);

	// internal fields
	private final NTabbedPane tabbedPane = new NTabbedPane();
	/**
	 * The four tab panels are created by initComponents, which the constructor runs. Every method
	 * below that calls them assumes they exist.
	 */
	private SecurityTypePanel stockExchanges;
	private SecurityTypePanel futureExchanges;
	private SecurityTypePanel optionExchanges;
	private SecurityTypePanel otherExchanges;

	// state fields
	private boolean savePressed = false;
	/**
	 * Stays null until a Save is accepted. It is "" when Save is pressed with nothing checked, and
	 * otherwise has the form "|id|id|".
	 */
	private String savedExchangesPipeString = null;

	public SoundExchangesDialog(final Window parent)
	{
		// Document modality makes setVisible(true) block the caller until the dialog is hidden.
		// Closing the window only hides it, so the instance can be shown again.
		super(parent, "Target Sound Alerts - Exchange Restrictions", Dialog.ModalityType.DOCUMENT_MODAL);
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		initComponents();
		pack();
		// A second pack is queued on the event thread, so the size is computed again after the
		// events pending at construction have run.
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				pack();
			}
		});
	}

	@Override
	public void dispose()
	{
		// Hides the dialog before the tab panels drop their checkboxes and listeners, then
		// releases the window itself.
		this.setVisible(false);
		stockExchanges.dispose();
		futureExchanges.dispose();
		optionExchanges.dispose();
		otherExchanges.dispose();
		savedExchangesPipeString = null;
		super.dispose();
	}

	// Public API

	public boolean editSoundExchanges(final String exchangesPipeString)
	{
		// Resets the result state so a value from an earlier showing cannot leak into this one.
		// The same string is loaded into all four tabs.
		this.savePressed = false;
		this.savedExchangesPipeString = null;
		this.loadFrom(exchangesPipeString);
		ViewUtil.centerOnParent(this.getParent(), this);
		ViewUtil.checkScreenBounds(this);
		// Blocks here until the Save or Cancel handler hides the dialog, or the window is closed.
		// At that point savePressed reflects the outcome.
		this.setVisible(true);
		return savePressed;  // false means cancel was pressed;
	}

	/** Load the current exchanges to the GUI */
	private void loadFrom(final String exchangesPipeString)
	{
		this.stockExchanges.loadSelectedExchanges(exchangesPipeString);
		this.futureExchanges.loadSelectedExchanges(exchangesPipeString);
		this.optionExchanges.loadSelectedExchanges(exchangesPipeString);
		this.otherExchanges.loadSelectedExchanges(exchangesPipeString);
	}

	/**
	 * Returns null after Cancel or a window close, even if an earlier Save had stored a string.
	 * After an accepted Save it returns either "" or the pipe string.
	 */
	public String getSelectedExchangesPipeString()
	{
		if((savePressed == false))
		{
			return null;
		}
		return this.savedExchangesPipeString;
	}

	// implementation methods

	public void initComponents()
	{
		// One grouping of all supported exchanges is shared by the four tabs, and each tab filters
		// it by its own type key.
		ExchangeCodeGroups exchanges = new ExchangeCodeGroups();

		stockExchanges = new SecurityTypePanel(STOCK_KEY, exchanges);
		futureExchanges = new SecurityTypePanel(FUTURES_KEY, exchanges);
		optionExchanges = new SecurityTypePanel(OPTIONS_KEY, exchanges);
		otherExchanges = new SecurityTypePanel(OTHER_KEY, exchanges);
		tabbedPane.add("Stock", stockExchanges);
		tabbedPane.add("Futures", futureExchanges);
		tabbedPane.add("Options", optionExchanges);
		tabbedPane.add("Other", otherExchanges);

		NLabel promptLabel = new NLabel("Select Target Exchanges for Sound Alert");
		JPanel buttonPanel = initButtonPanel();

		// A single growing cell lets the tabbed pane take all the space left over in the dialog.
		FormLayout selectLayout = new FormLayout("fill:default:grow", "fill:default:grow");
		JPanel selectPanel = new JPanel(selectLayout);
		selectPanel.add(this.tabbedPane, cell.xy(1, 1));

		// Columns are a 10px gutter, content and a 10px gutter. Rows are padding, the prompt, a
		// gap, the growing tab area and padding.
		JPanel mainPanel =
			new JPanel(new FormLayout("10px, fill:default:grow, 10px", "5px, default, 10px, fill:default:grow, 5px"));
		mainPanel.add(promptLabel, cell.xy(2, 2));
		mainPanel.add(selectPanel, cell.xy(2, 4));

		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(mainPanel, BorderLayout.CENTER);
		this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		View.changeFontStatic(this.getContentPane(), LAFSettings.getDialogFont());
	}

	private JPanel initButtonPanel()
	{
		// savePressed becomes true only when validation passes. Hiding the dialog then ends the
		// blocking setVisible(true) call in editSoundExchanges.
		saveButton.addActionListener(event -> {
			if(handleSaveAction())
			{
				savePressed = true;
				setVisible(false);
			}
		});
		// Cancel only hides the dialog, so savePressed keeps the false value set by
		// editSoundExchanges.
		cancelButton.addActionListener(event -> setVisible(false));

		// The first column grows, which pushes both buttons to the right edge of the bar.
		LAFButtonbarPanel buttonPanel =
			new LAFButtonbarPanel(new FormLayout("10px:grow, default, 10px, default, 10px", "5px, default, 5px"));
		buttonPanel.add(saveButton, cell.xy(2, 2));
		buttonPanel.add(cancelButton, cell.xy(4, 2));
		saveButton.setName("button.save");
		cancelButton.setName("button.cancel");

		return buttonPanel;
	}

	/**
	 * Returns whether the dialog may close, and records the result in savedExchangesPipeString on
	 * the way.
	 */
	private boolean handleSaveAction()
	{
		// Composes a string of exchangeCode values presented like this:
		//    |0|3|7|

		savedExchangesPipeString = "";
		// This is true only when every checkbox in all four tabs is checked. A tab with no
		// exchanges counts as fully checked. The dialog stays open and savePressed stays false.
		if(this.areAllExchangesSelected() == true)
		{
			Window parent = SwingUtilities.windowForComponent(this.saveButton);
			String message =
				"This view is for restricting which Exchanges are enabled for \nSound Alerts for Targets.  "
					+ "You have selected All exchanges. \nPlease limit your selection or "
					+ "Cancel.";
			JOptionPane.showMessageDialog(parent, message, "Target Exchange Error", JOptionPane.ERROR_MESSAGE);
			return false;  // return false means don't close the dialog.
		}

		// With nothing checked, the saved string stays the "" set above and the dialog closes as
		// an accepted Save.
		if(this.isExchangeSelected() == false)
		{
			// if all deselected then do nothing.
			return true;
		}

		// Ids are gathered tab by tab in display order. An exchange listed under two security
		// types and checked in both therefore appears twice, for example "|3|5|3|".
		List<ExchangeCode> selectedExchanges = new ArrayList<ExchangeCode>();
		this.getSelectedExchanges(selectedExchanges);
		StringBuilder builder = new StringBuilder();
		for (ExchangeCode exchange : selectedExchanges)
		{
			builder.append('|').append(Integer.toString(exchange.getExchangeCodeInt()));
		}
		// Closes the string with a pipe so every id is enclosed on both sides.
		// loadSelectedExchanges depends on this when it searches for "|id|".
		if(builder.length() > 0)
		{
			builder.append('|');
		}
		savedExchangesPipeString = builder.toString();
		return true;  // return false means don't close the dialog.
	}

	/**
	 * True as soon as any tab has at least one checked exchange.
	 */
	private boolean isExchangeSelected()
	{
		return (this.stockExchanges.isExchangeSelected() || this.futureExchanges.isExchangeSelected()
			|| this.optionExchanges.isExchangeSelected() || this.otherExchanges.isExchangeSelected());
	}

	/**
	 * Every tab must report all of its checkboxes checked. This is the condition that rejects a
	 * Save.
	 */
	private boolean areAllExchangesSelected()
	{
		return (this.stockExchanges.areAllExchangesSelected() && this.futureExchanges.areAllExchangesSelected()
			&& this.optionExchanges.areAllExchangesSelected() && this.otherExchanges.areAllExchangesSelected());
	}

	private void getSelectedExchanges(final List<ExchangeCode> selected)
	{
		this.stockExchanges.getSelectedExchanges(selected);
		this.futureExchanges.getSelectedExchanges(selected);
		this.optionExchanges.getSelectedExchanges(selected);
		this.otherExchanges.getSelectedExchanges(selected);
	}

	// ---------------------------------------------------------
	private class SecurityTypePanel extends JPanel implements ActionListener
	{
		/**
		 * Group toggles. Clicking one pushes its state down to its member checkboxes through
		 * actionPerformed.
		 */
		private final JCheckBox toggleAllCheckbox = new JCheckBox(SELECT_DESELECT_ALL);

		private final JCheckBox toggleAmericasCheckbox = new JCheckBox(SELECT_DESELECT_AMERICAS);

		private final JCheckBox toggleEMEACheckbox = new JCheckBox(SELECT_DESELECT_EMEA);

		private final JCheckBox toggleAPACCheckbox = new JCheckBox(SELECT_DESELECT_APAC);

		private final JCheckBox toggleOtherCheckbox = new JCheckBox(SELECT_DESELECT_OTHER);

		/**
		 * allList holds every exchange checkbox in this tab exactly once. Each region list holds
		 * the subset that was built under that region's header.
		 */
		private final List<ExchangeCheckBox> allList = new ArrayList<ExchangeCheckBox>();
		private final List<ExchangeCheckBox> americasList = new ArrayList<ExchangeCheckBox>();
		private final List<ExchangeCheckBox> emeaList = new ArrayList<ExchangeCheckBox>();
		private final List<ExchangeCheckBox> apacList = new ArrayList<ExchangeCheckBox>();
		private final List<ExchangeCheckBox> otherList = new ArrayList<ExchangeCheckBox>();

		private CellConstraints cell = new CellConstraints();
		private String componentNamePrefix;
		private String securityTypeKey;
		/**
		 * While true, actionPerformed returns at once, so loading a string does not trigger any
		 * group toggle handling.
		 */
		private boolean loadingSuppressListener = false;

		/**
		 * The key chooses the prefix for component names. Any key other than STOCK, FUTURES or
		 * OPTIONS gets "other".
		 */
		SecurityTypePanel(final String securityTypeKey, final ExchangeCodeGroups exchangeGroups)
		{
			this.securityTypeKey = securityTypeKey;
			if(STOCK_KEY.equals(securityTypeKey))
			{
				this.componentNamePrefix = "stock";
			}
			else if(FUTURES_KEY.equals(securityTypeKey))
			{
				this.componentNamePrefix = "future";
			}
			else if(OPTIONS_KEY.equals(securityTypeKey))
			{
				this.componentNamePrefix = "option";
			}
			else
			{
				this.componentNamePrefix = "other";
			}
			this.initComponents(exchangeGroups);
			this.addListeners();
		}

		/**
		 * Detaches the toggle listeners and disposes each exchange checkbox once through allList.
		 * The panel is not usable afterwards.
		 */
		public void dispose()
		{
			this.removeListeners();
			for (ExchangeCheckBox exchangeCheckbox : allList)
			{
				exchangeCheckbox.dispose();
			}
			allList.clear();
			americasList.clear();
			emeaList.clear();
			apacList.clear();
			otherList.clear();
			componentNamePrefix = null;
			securityTypeKey = null;
		}

		// Initialization -----------------------------------------
		private void initComponents(final ExchangeCodeGroups exchangeGroups)
		{
			// Builds the select-all header, then one section per region stacked in a scroll pane.
			// Sections come in a fixed order: Americas, EMEA, Asia-Pac, Other.
			initCheckbox(toggleAllCheckbox);
			initCheckbox(toggleAmericasCheckbox);
			initCheckbox(toggleEMEACheckbox);
			initCheckbox(toggleAPACCheckbox);
			initCheckbox(toggleOtherCheckbox);

			JPanel selectAllPanel =
				new JPanel(new FormLayout("5dlu, left:default:grow, 5dlu", "1dlu, default, 1dlu"));
			selectAllPanel.add(this.toggleAllCheckbox, this.cell.xy(2, 2));
			selectAllPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, LAFSettings.getWindowBorderColor()));

			// The last argument is the section's position. Only position 0 leaves out the top
			// border line on its header.
			JPanel panel1 =
				initExchangeRegionPanel(toggleAmericasCheckbox, americasList, exchangeGroups.getExchanges(
					securityTypeKey, REGION_AMERICAS_KEY), 0);
			JPanel panel2 =
				initExchangeRegionPanel(toggleEMEACheckbox, emeaList, exchangeGroups.getExchanges(securityTypeKey,
					REGION_EMEA_KEY), 1);
			JPanel panel3 =
				initExchangeRegionPanel(toggleAPACCheckbox, apacList, exchangeGroups.getExchanges(securityTypeKey,
					REGION_ASIAPAC_KEY), 2);
			JPanel panel4 =
				initExchangeRegionPanel(toggleOtherCheckbox, otherList, exchangeGroups.getExchanges(securityTypeKey,
					REGION_OTHER_KEY), 3);

			JPanel regionsPanel =
				new JPanel(new FormLayout("fill:default:grow", "default, 3dlu, default, 3dlu, default, 3dlu, default"));
			regionsPanel.add(panel1, this.cell.xy(1, 1));
			regionsPanel.add(panel2, this.cell.xy(1, 3));
			regionsPanel.add(panel3, this.cell.xy(1, 5));
			regionsPanel.add(panel4, this.cell.xy(1, 7));
			View.changeFontStatic(regionsPanel, LAFSettings.getDialogFont());

			// Finds the largest preferred checkbox size. It serves as the row height and width
			// unit for sizing the scroll area.
			int maxWidth = 0;
			int maxHeight = 0;
			for (ExchangeCheckBox exchangeCheckbox : allList)
			{
				JComponent comp = exchangeCheckbox.getComponent();
				Dimension dim = comp.getPreferredSize();
				if(dim.width > maxWidth)
				{
					maxWidth = dim.width;
				}
				if(dim.height > maxHeight)
				{
					maxHeight = dim.height;
				}
			}

			// 8 extra rows leave room for the region headers and panel insets
			int count = (allList.size() + 8);
			// The row count is capped at 30. For example, 12 exchanges at 20px each give (12+8)*20
			// = 400px, while 40 exchanges give 30*20 = 600px and the rest scrolls. With no
			// exchanges the height is 0.
			if(count > 30)
			{
				count = 30;
			}
			int prefHeight = maxHeight * count;  // so allow 30 rows to show before scrolling.
			// The width adds a scaled margin for the vertical scroll bar and never drops below
			// 500px.
			int prefWidth = maxWidth + ScaleUtil.deriveSize(100);  // add room for scroll bar
			if(prefWidth < 500)
			{
				prefWidth = 500;
			}

			JScrollPane scrollpane = new JScrollPane(regionsPanel);
			scrollpane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			scrollpane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			// One wheel or arrow step scrolls by the height of one checkbox row.
			scrollpane.getVerticalScrollBar().setUnitIncrement(maxHeight);
			scrollpane.setBorder(BorderFactory.createEmptyBorder());

			JPanel borderPanel = new JPanel(new BorderLayout());
			borderPanel.setBorder(ViewDefaults.getTitleBorder(null));
			borderPanel.add(selectAllPanel, BorderLayout.NORTH);
			borderPanel.add(scrollpane, BorderLayout.CENTER);
			// This preferred size, not the content size, sets how large each tab asks to be when
			// the dialog packs.
			borderPanel.setPreferredSize(new Dimension(prefWidth, prefHeight));

			JPanel panel =
				new JPanel(new FormLayout("3dlu, fill:default:grow, 3dlu", "3dlu, fill:default:grow, 4dlu"));
			panel.add(borderPanel, cell.xy(2, 2));

			this.setLayout(new BorderLayout());
			this.add(panel);
			nameComponents();
		}

		private void nameComponents()
		{
			this.toggleAllCheckbox.setName(componentNamePrefix + ".checkbox.selectAllExchanges");
			this.toggleAmericasCheckbox.setName(componentNamePrefix + ".checkbox.selectAmericas");
			this.toggleEMEACheckbox.setName(componentNamePrefix + ".checkbox.selectEMEA");
			this.toggleAPACCheckbox.setName(componentNamePrefix + ".checkbox.selectAPAC");
			this.toggleOtherCheckbox.setName(componentNamePrefix + ".checkbox.selectOther");
		}

		// Checkbox listener events

		@Override
		public void actionPerformed(final ActionEvent e)
		{
			// Only the five group toggles are registered with this listener. Clicks on individual
			// exchanges are handled by CheckBoxPanel.
			if(loadingSuppressListener)
			{
				return;
			}
			boolean selected = false;
			Object source = e.getSource();
			// Select-all sets every exchange checkbox and the four region toggles to its own
			// state.
			if(source == this.toggleAllCheckbox)
			{
				selected = toggleAllCheckbox.isSelected();
				for (ExchangeCheckBox checkbox : allList)
				{
					checkbox.setSelected(selected);
				}
				toggleAmericasCheckbox.setSelected(selected);
				toggleEMEACheckbox.setSelected(selected);
				toggleAPACCheckbox.setSelected(selected);
				toggleOtherCheckbox.setSelected(selected);
			}
			else if(source == this.toggleAmericasCheckbox)
			{
				// A region toggle changes only the checkboxes in its own section. The select-all
				// toggle keeps its current state.
				selected = toggleAmericasCheckbox.isSelected();
				for (ExchangeCheckBox checkbox : americasList)
				{
					checkbox.setSelected(selected);
				}
			}
			else if(source == this.toggleEMEACheckbox)
			{
				selected = toggleEMEACheckbox.isSelected();
				for (ExchangeCheckBox checkbox : emeaList)
				{
					checkbox.setSelected(selected);
				}
			}
			else if(source == this.toggleAPACCheckbox)
			{
				selected = toggleAPACCheckbox.isSelected();
				for (ExchangeCheckBox checkbox : apacList)
				{
					checkbox.setSelected(selected);
				}
			}
			else if(source == this.toggleOtherCheckbox)
			{
				selected = toggleOtherCheckbox.isSelected();
				for (ExchangeCheckBox checkbox : otherList)
				{
					checkbox.setSelected(selected);
				}
			}
		}

		/**
		 * Registers this panel on the five group toggles. removeListeners undoes exactly this set.
		 */
		private void addListeners()
		{
			toggleAllCheckbox.addActionListener(this);
			toggleAmericasCheckbox.addActionListener(this);
			toggleEMEACheckbox.addActionListener(this);
			toggleAPACCheckbox.addActionListener(this);
			toggleOtherCheckbox.addActionListener(this);
		}

		private void removeListeners()
		{
			toggleAllCheckbox.removeActionListener(this);
			toggleAmericasCheckbox.removeActionListener(this);
			toggleEMEACheckbox.removeActionListener(this);
			toggleAPACCheckbox.removeActionListener(this);
			toggleOtherCheckbox.removeActionListener(this);
		}

		// -------------------------------------------------------------
		private JPanel initExchangeRegionPanel(final JCheckBox toggleRegionCheckbox,
			final List<ExchangeCheckBox> regionExchangeCheckboxList, final List<ExchangeCode> exchangeCodes,
			final int regionIndex)
		{
			// An empty region yields a blank panel, so its toggle is never added and that section
			// takes no space.
			if(exchangeCodes.isEmpty())
			{
				return new JPanel();
			}

			JPanel headerPanel =
				new JPanel(new FormLayout("5dlu, left:default:grow, 5dlu", "1dlu, default, 1dlu"));
			headerPanel.add(toggleRegionCheckbox, this.cell.xy(2, 2));
			// The first section sits right under the select-all header, which already draws a
			// bottom line, so only later sections draw a top line.
			if(regionIndex == 0)
			{
				headerPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, LAFSettings.getWindowBorderColor()));
			}
			else
			{
				headerPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, LAFSettings.getWindowBorderColor()));
			}

			int row = 0;
			// The layout starts with one 3dlu padding row. Each exchange appends a row and is
			// placed in it. For two exchanges the rows are 1 (pad), 2, 3 and then 4 (pad added
			// below).
			FormLayout layout = new FormLayout("10dlu, fill:default:grow, 10dlu", "3dlu");
			JPanel exchangesPanel = new JPanel(layout);
			for (ExchangeCode exchangeCode : exchangeCodes)
			{
				// Null entries are skipped and get no checkbox.
				if(exchangeCode == null)
				{
					continue;
				}

				// Each checkbox goes into both allList and its region list. Select-all and region
				// toggles act through these two lists.
				ExchangeCheckBox exchangeCheckbox = new ExchangeCheckBox(exchangeCode);
				allList.add(exchangeCheckbox);
				regionExchangeCheckboxList.add(exchangeCheckbox);
				JComponent comp = exchangeCheckbox.getComponent();
				layout.appendRow(RowSpec.decode("default"));
				row = layout.getRowCount();
				exchangesPanel.add(comp, this.cell.xy(2, row));
			}

			// Closing padding row below the last exchange.
			layout.appendRow(RowSpec.decode("3dlu"));

			JPanel regionPanel = new JPanel(new BorderLayout());
			regionPanel.add(headerPanel, BorderLayout.NORTH);
			regionPanel.add(exchangesPanel, BorderLayout.CENTER);

			return regionPanel;
		}

		/**
		 * Stops at the first checked exchange. An empty tab reports false.
		 */
		private boolean isExchangeSelected()
		{
			// Return true as soon as one is discovered
			for (ExchangeCheckBox exchangeCheckbox : allList)
			{
				if(exchangeCheckbox.isSelected())
				{
					return true;
				}
			}
			return false;
		}

		/**
		 * Stops at the first unchecked exchange. An empty tab reports true.
		 */
		private boolean areAllExchangesSelected()
		{
			// Return false as soon as one is discovered
			for (ExchangeCheckBox exchangeCheckbox : allList)
			{
				if(exchangeCheckbox.isSelected() == false)
				{
					return false;
				}
			}
			return true;
		}

		/**
		 * The four region variants follow the same rule and also return true for an empty region.
		 */
		private boolean areAllAmericasExchangesSelected()
		{
			// Return false as soon as one is discovered
			for (ExchangeCheckBox exchangeCheckbox : americasList)
			{
				if(exchangeCheckbox.isSelected() == false)
				{
					return false;
				}
			}
			return true;
		}

		private boolean areAllEmeaExchangesSelected()
		{
			// Return false as soon as one is discovered
			for (ExchangeCheckBox exchangeCheckbox : emeaList)
			{
				if(exchangeCheckbox.isSelected() == false)
				{
					return false;
				}
			}
			return true;
		}

		private boolean areAllApacExchangesSelected()
		{
			// Return false as soon as one is discovered
			for (ExchangeCheckBox exchangeCheckbox : apacList)
			{
				if(exchangeCheckbox.isSelected() == false)
				{
					return false;
				}
			}
			return true;
		}

		private boolean areAllOtherExchangesSelected()
		{
			// Return false as soon as one is discovered
			for (ExchangeCheckBox exchangeCheckbox : otherList)
			{
				if(exchangeCheckbox.isSelected() == false)
				{
					return false;
				}
			}
			return true;
		}

		/**
		 * Appends to the caller's list and never clears it. The dialog relies on this to collect
		 * ids from all four tabs into one list.
		 */
		private void getSelectedExchanges(final List<ExchangeCode> selected)
		{
			for (ExchangeCheckBox exchangeCheckbox : allList)
			{
				if(exchangeCheckbox.isSelected())
				{
					selected.add(exchangeCheckbox.getExchangeCode());
				}
			}
		}

		/**
		 * The listener flag is reset in finally, so an exception during loading cannot leave the
		 * toggles disabled.
		 */
		private void loadSelectedExchanges(final String exchangesPipeString)
		{
			loadingSuppressListener = true;
			try
			{
				// Initialize all checkboxes.
				deselectAllExchanges();

				// Strings of two characters or fewer, such as "" or "||", cannot hold a bracketed
				// id, so everything stays unchecked. "|5|" is the shortest string that matches.
				boolean hasSelectedExchanges = (exchangesPipeString != null) && (exchangesPipeString.length() > 2);
				if(hasSelectedExchanges)
				{
					for (ExchangeCheckBox exchangeCheckbox : allList)
					{
						int exchangeId = exchangeCheckbox.getExchangeCode().getExchangeCodeInt();
						// Searching for the id with pipes on both sides keeps "|1|" from matching
						// inside "|12|". An id in the string checks that exchange in every tab
						// that lists it.
						String exchangeIdStr = "|" + Integer.toString(exchangeId) + "|";
						// select a checkbox if its id is found in the pipe string.
						if(exchangesPipeString.indexOf(exchangeIdStr) != -1)
						{
							exchangeCheckbox.setSelected(true);
						}
					}

					// Set all parent checkboxes using child checkbox selections.
					toggleAllCheckbox.setSelected(this.areAllExchangesSelected());
					// A region with no checkboxes reports true here, so its unseen toggle ends up
					// checked.
					toggleAmericasCheckbox.setSelected(areAllAmericasExchangesSelected());
					toggleEMEACheckbox.setSelected(areAllEmeaExchangesSelected());
					toggleAPACCheckbox.setSelected(areAllApacExchangesSelected());
					toggleOtherCheckbox.setSelected(areAllOtherExchangesSelected());
				}
			}
			finally
			{
				loadingSuppressListener = false;
			}
		}

		/**
		 * Clears the group toggles and every exchange checkbox. setSelected on each exchange
		 * checkbox also resets its colours.
		 */
		private void deselectAllExchanges()
		{
			toggleAllCheckbox.setSelected(false);
			toggleAmericasCheckbox.setSelected(false);
			toggleEMEACheckbox.setSelected(false);
			toggleAPACCheckbox.setSelected(false);
			toggleOtherCheckbox.setSelected(false);
			for (ExchangeCheckBox exchangeCheckbox : allList)
			{
				exchangeCheckbox.setSelected(false);
			}
		}

	}

	// ---------------------------------------------------------
	private class ExchangeCheckBox extends CheckBoxPanel
	{
		/**
		 * Set only by the constructor and cleared by dispose. The text, hashCode and equals all
		 * read it.
		 */
		private ExchangeCode exchangeCode = null;

		/**
		 * @param exchangeCode the exchange shown by this checkbox
		 */
		public ExchangeCheckBox(final ExchangeCode exchangeCode)
		{
			// The code must be assigned before initPanel runs, because initPanel calls
			// getCheckBoxText, which reads exchangeCode.
			super();
			this.exchangeCode = exchangeCode;
			this.initPanel();
		}

		@Override
		public void dispose()
		{
			super.dispose();
			exchangeCode = null;
		}

		public ExchangeCode getExchangeCode()
		{
			return exchangeCode;
		}

		@Override
		protected String getCheckBoxText()
		{
			return exchangeCode.toString();
		}

		@Override
		protected JComponent getRightComponent()
		{
			return null;
		}

		/**
		 * The hash is 31 plus the exchange id, so id 7 gives 38. It matches equals, which compares
		 * only the ids.
		 */
		@Override
		public int hashCode()
		{
			final int prime = 31;
			return 31 + exchangeCode.getExchangeCodeInt();
		}

		/**
		 * Two checkboxes are equal when they are the same class and show exchanges with the same
		 * id, regardless of selection or panel.
		 */
		@Override
		public boolean equals(final Object obj)
		{
			if(this == obj)
			{
				return true;
			}
			if(obj == null)
			{
				return false;
			}
			if(getClass() != obj.getClass())
			{
				return false;
			}
			final ExchangeCheckBox other = (ExchangeCheckBox) obj;
			return exchangeCode.getExchangeCodeInt() == other.exchangeCode.getExchangeCodeInt();
		}

	}

	// ---------------------------------------------------------
	private abstract class CheckBoxPanel implements ActionListener
	{
		/**
		 * panel wraps checkbox together with an optional right-hand component. Both are built by
		 * initPanel and cleared by dispose.
		 */
		protected JPanel panel = null;
		protected JCheckBox checkbox = null;
		/**
		 * The checkbox's foreground before any highlighting, restored when it is unchecked.
		 */
		private Color origFg = null;

		/**
		 * Does nothing. A subclass must call initPanel itself once the fields its overridden
		 * getters read are set.
		 */
		public CheckBoxPanel()
		{
		}

		/**
		 * Builds the row: a growing checkbox column and, when getRightComponent returns something,
		 * a gap and that component. It finishes by applying the colours for the initial state.
		 */
		protected void initPanel()
		{
			JComponent rightComp = getRightComponent();
			String text = getCheckBoxText();

			checkbox = new JCheckBox(text);
			checkbox.addActionListener(this);
			initCheckbox(checkbox);
			origFg = checkbox.getForeground();
			checkbox.setOpaque(false);

			if(rightComp != null)
			{
				// A JPanel on the right is aligned to the top of the row, while other components
				// use the default row alignment.
				if(rightComp instanceof JPanel)
				{
					panel = new JPanel(new FormLayout("fill:default:grow, 10dlu, default, 5px", "top:default"));
				}
				else
				{
					panel = new JPanel(new FormLayout("fill:default:grow, 10dlu, default, 5px", "default"));
				}
				panel.add(checkbox, cell.xy(1, 1));
				panel.add(rightComp, cell.xy(3, 1));
			}
			else
			{
				panel = new JPanel(new FormLayout("fill:default:grow, 5px", "default"));
				panel.add(checkbox, cell.xy(1, 1));
			}
			updateColors();
		}

		protected abstract String getCheckBoxText();

		protected JComponent getRightComponent()
		{
			return null;
		}

		/**
		 * Must be the last call on this object. setSelected, isSelected and the colour updates all
		 * use the fields it clears.
		 */
		public void dispose()
		{
			if(checkbox != null)
			{
				checkbox.removeActionListener(this);
			}
			panel = null;
			checkbox = null;
			origFg = null;
		}

		public JComponent getComponent()
		{
			return panel;
		}

		/**
		 * Setting the state in code fires no action event, so the colours are refreshed here
		 * directly.
		 */
		public void setSelected(final boolean select)
		{
			checkbox.setSelected(select);
			updateColors();
		}

		public boolean isSelected()
		{
			return checkbox.isSelected();
		}

		/**
		 * A checked row gets the selected text colour, an opaque selected background and
		 * recoloured labels. An unchecked row goes back to the original foreground and a
		 * transparent panel.
		 */
		private void updateColors()
		{
			if(checkbox.isSelected())
			{
				checkbox.setForeground(LAFSettings.getSelectedTextFgColor());
				updateLabelColorsTraverse(this.panel, true);
				this.panel.setBackground(LAFSettings.getSelectedTextBgColor());
				this.panel.setOpaque(true);
			}
			else
			{
				if(origFg != null)
				{
					checkbox.setForeground(origFg);
				}
				updateLabelColorsTraverse(this.panel, false);
				this.panel.setBackground(LAFSettings.getPanelBgColor());
				this.panel.setOpaque(false);
			}
		}

		/**
		 * Recursion goes only into JPanels and recolours only JLabels. The checkbox is not a
		 * JLabel, so updateColors sets its colour separately.
		 */
		private void updateLabelColorsTraverse(final Component component, final boolean isSelected)
		{
			if(component == null)
			{
				return;
			}

			if(component instanceof JLabel)
			{
				if(isSelected)
				{
					component.setForeground(LAFSettings.getSelectedTextFgColor());
				}
				else
				{
					component.setForeground(LAFSettings.getLabelFgColor());
				}
			}
			else if(component instanceof JPanel)
			{
				Component[] components = ((Container) component).getComponents();
				for (int i = 0 ; i < components.length ; i++)
				{
					updateLabelColorsTraverse(components[i], isSelected);
				}
			}
		}

		/**
		 * Fires when the user clicks the checkbox itself, keeping the highlight in step with the
		 * new state.
		 */
		@Override
		public void actionPerformed(final ActionEvent e)
		{
			updateColors();
		}

		// END inner class CheckBoxPanel

		// -----------------------------------------------------------
	}

	/**
	 * Shared styling for group toggles and exchange checkboxes: a 10px gap between icon and text
	 * and a small margin.
	 */
	private static void initCheckbox(final JCheckBox checkbox)
	{
		checkbox.setIconTextGap(10);
		NSwingUtils.setMargin(checkbox, new Insets(1, 2, 1, 2));
	}

	// ---------------------------------------------------------
	private static class ExchangeCodeGroups
	{
		/**
		 * The region lists and the type lists are filled independently. An exchange is in exactly
		 * one region list and in one or more type lists.
		 */
		private List<ExchangeCode> americas = new ArrayList<ExchangeCode>();

		private List<ExchangeCode> emea = new ArrayList<ExchangeCode>();

		private List<ExchangeCode> asiapac = new ArrayList<ExchangeCode>();

		private List<ExchangeCode> unknown = new ArrayList<ExchangeCode>();

		private List<ExchangeCode> stock = new ArrayList<ExchangeCode>();

		private List<ExchangeCode> futures = new ArrayList<ExchangeCode>();

		private List<ExchangeCode> options = new ArrayList<ExchangeCode>();

		private List<ExchangeCode> other = new ArrayList<ExchangeCode>();

		/**
		 * Reads the known ids and keys for each security type, then places every supported
		 * exchange in its buckets in a single pass.
		 */
		ExchangeCodeGroups()
		{
			// bucket the key domains
			List<String> stockExchangeIds =
				Arrays.asList(OrderEntryDefaults.getSecuritiesAndExchangesSetIDsForStocks());
			List<String> stockKeyList = Arrays.asList(SecuritiesAndExchanges.getStockExchangesKeys());

			List<String> optionExchangeIds =
				Arrays.asList(OrderEntryDefaults.getSecuritiesAndExchangesSetIDsForOptions());
			List<String> optionKeyList = Arrays.asList(SecuritiesAndExchanges.getOptionExchangesKeys());
			List<String> futuresExchangeIds =
				Arrays.asList(OrderEntryDefaults.getSecuritiesAndExchangesSetIDsForFutures());
			List<String> futureKeyList = Arrays.asList(SecuritiesAndExchanges.getFutureskExchangesKeys());

			List<String> futuresOptionExchangeIds =
				Arrays.asList(OrderEntryDefaults.getSecuritiesAndExchangesSetIDsForOptionsOnFutures());
			List<String> futureOptionKeysList =
				Arrays.asList(SecuritiesAndExchanges.getOptionOnFutureskExchangesKeys());

			// Walk the Exchanges and bucket by region and security type for use in filtering the selection
			String key, region;
			boolean foundOne;
			for (ExchangeCode exchangeCode : ExchangeCode.getAllSupportedExchanges())
			{
				key = exchangeCode.getSecuritiesAndExchangeKey();
				region = exchangeCode.getExchangeRegion();
				foundOne = false;

				// The type tests are not exclusive, so one exchange can land in stock, futures and
				// options at once. Options also take the keys for options on futures.
				if(stockKeyList.contains(key) || stockExchangeIds.contains(key))
				{
					foundOne = true;
					stock.add(exchangeCode);
				}
				if(futureKeyList.contains(key) || futuresExchangeIds.contains(key))
				{
					foundOne = true;
					futures.add(exchangeCode);
				}
				if(optionKeyList.contains(key) || futureOptionKeysList.contains(key)
					|| optionExchangeIds.contains(key) || futuresOptionExchangeIds.contains(key))
				{
					foundOne = true;
					options.add(exchangeCode);
				}

				// Only an exchange that matched none of the three types goes to other.
				if(foundOne == false)
				{
					other.add(exchangeCode);
				}

				// The region is upper-cased before comparison, so "emea" and "EMEA" both match. A
				// null or unrecognised region, including the hyphenated "ASIA-PAC", lands in
				// unknown.
				if(region != null)
				{
					region = region.toUpperCase();
				}
				else
				{
					region = "";
				}
				if("AMERICAS".equals(region))
				{
					americas.add(exchangeCode);
				}
				else if("EMEA".equals(region))
				{
					emea.add(exchangeCode);
				}
				else if("ASIAPAC".equals(region))
				{
					asiapac.add(exchangeCode);
				}
				else
				{
					unknown.add(exchangeCode);
				}
			}

			// sort each list
			ExchangeSortComparator comparator = new ExchangeSortComparator();
			// Only the type lists are sorted. getExchanges keeps type-list order, so the region
			// lists do not need sorting.
			Collections.sort(stock, comparator);
			Collections.sort(futures, comparator);
			Collections.sort(options, comparator);
			Collections.sort(other, comparator);
		}

		/**
		 * Copies the type list for the key, then keeps only the entries also found in the region
		 * list, in their sorted order. Unmatched keys fall back to other and unknown.
		 */
		public List<ExchangeCode> getExchanges(final String securityTypeKey, final String regionKey)
		{
			ArrayList<ExchangeCode> list = new ArrayList<ExchangeCode>();

			// preemptively populate list based on security type
			if(STOCK_KEY.equals(securityTypeKey))
			{
				list.addAll(stock);
			}
			else if(FUTURES_KEY.equals(securityTypeKey))
			{
				list.addAll(futures);
			}
			else if(OPTIONS_KEY.equals(securityTypeKey))
			{
				list.addAll(options);
			}
			else
			// use "OTHER"
			{
				list.addAll(other);
			}

			// now apply region filters
			if(REGION_AMERICAS_KEY.equals(regionKey))
			{
				// retainAll tests each entry against the region list with contains, so membership
				// follows ExchangeCode equality.
				list.retainAll(americas);
			}
			else if(REGION_EMEA_KEY.equals(regionKey))
			{
				list.retainAll(emea);
			}
			else if(REGION_ASIAPAC_KEY.equals(regionKey))
			{
				list.retainAll(asiapac);
			}
			else
			// use "OTHER"
			{
				list.retainAll(unknown);
			}

			return list;
		}
	}

	/*===============================================================
	Comparator to sort ExchangeCodes by their text, with weighted names
	putting the main exchanges first.
	 ===============================================================*/
	private static class ExchangeSortComparator extends StringComparator
	{
		/**
		 * Replacement compare text for the four exchanges named here. The leading spaces and digit
		 * decide where they land under the inherited string comparison, and their order among
		 * themselves.
		 */
		static HashMap<String, String> weightedNames = new HashMap<String, String>();

		static
		{
			weightedNames.put("NYS", "   0 NYSE");
			weightedNames.put("NAS", "   1 NAS");
			weightedNames.put("ASE", "   2 AMEX");
			weightedNames.put("OPR", "   3 OPRA");
		}

		public ExchangeSortComparator()
		{
			super();
		}

		/**
		 * A null sorts before any exchange, and two nulls are equal. Anything else is cast to
		 * ExchangeCode.
		 */
		@Override
		public int compare(final Object o1, final Object o2)
		{
			if(o1 == null)
			{
				return ((o2 == null) ? 0 : -1);
			}
			if(o2 == null)
			{
				return 1;
			}

			// convert to strings using the weighted names so the comparisons work.
			String s1 = getAdjustedStringForCompare((ExchangeCode) o1);
			String s2 = getAdjustedStringForCompare((ExchangeCode) o2);

			return super.compare(s1, s2);
		}

		/**
		 * The lookup uses getExchangeName, but exchanges not in the table are compared by
		 * toString.
		 */
		private String getAdjustedStringForCompare(final ExchangeCode exchange)
		{
			if(weightedNames.containsKey(exchange.getExchangeName()))
			{
				return weightedNames.get(exchange.getExchangeName());
			}
			return exchange.toString();
		}
	}

}
