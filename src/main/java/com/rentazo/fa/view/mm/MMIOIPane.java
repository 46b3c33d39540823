/*
 * Swing panel that edits an MMIOIOptions. It has a display check box, four exclusive validity
 * radio buttons with two minute fields, and a broker chooser made of an available list, a chosen
 * list and two move buttons. The constructor builds the controls from the options, then fills the
 * available list from MMView and the chosen list from the options; moving names across marks them
 * disabled in the available list. Nothing is written back until setViewOptionsToSettings copies
 * the control state into an options object. The pane registers with MMView for broker changes and
 * drops that registration on the first notice.
 */
package com.rentazo.fa.view.mm;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.ioi.message.IOIField;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.ioi.preferences.DisableListModel;
import com.rentazo.fa.view.ioi.preferences.DisableSelectList;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

public class MMIOIPane extends JComponent implements ActionListener, MMIOIBrokersChangedListener
{
	protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
			IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

	private static final String DISPLAY_IOI_STR = theStringBundle.getString("MMIOI_Display");
	private static final String VALID_UNTIL_STR = theStringBundle.getString("MMIOI_ValidUntil");
	private static final String DISPLAY_ALL_STR = theStringBundle.getString("MMIOI_DisplayAll");
	private static final String DISPLAY_VALID_STR = theStringBundle.getString("MMIOI_DisplayValid");
	private static final String DISPLAY_VALID_OR_RECENT_STR = theStringBundle.getString("MMIOI_DisplayValidOrRecent");
	private static final String DISPLAY_RECENT_STR = theStringBundle.getString("MMIOI_DisplayRecent");
	private static final String MINUTES_STR = theStringBundle.getString("MMIOI_minutes");
	private static final String BROKERS_STR = theStringBundle.getString("MMIOI_Brokers");
	private static final String ALL_BROKERS_STR = theStringBundle.getString("MMIOI_AllBrokers");
	private static final String AVAILABLE_BROKERS_STR = theStringBundle.getString("MMIOI_AvailableBrokers");
	private static final String SELECTED_BROKERS_STR = theStringBundle.getString("MMIOI_SelectedBrokers");

	private final Icon addIcon = ViewDefaults.getMoveRightImageIcon();
	private final Icon removeIcon = ViewDefaults.getMoveLeftImageIcon();


	private CellConstraints cell = new CellConstraints();

	protected static Font defaultFont = FontList.getMasterList().getFont("Button");

	protected MMIOIOptions options;
	protected MMView mmView;

	// general:
	protected JCheckBox cbDisplayIOI;


	// Valid until:

	protected JRadioButton rbDisplayAll;
	protected JRadioButton rbDisplayValid;
	protected JRadioButton rbDisplayValidOrRecent;
	protected JRadioButton rbDisplayRecent;
	protected JTextField tfRecentMinutes;
	protected JTextField tfMinutes;
	protected JLabel lblMinutes;
	protected JLabel lblRecentMinutes;

	// Brokers
	protected JRadioButton rbAllBrokers;
	protected JRadioButton rbSelectedBrokers;
	private JLabel availableLabel = new JLabel(AVAILABLE_BROKERS_STR);
	private JLabel selectedLabel = new JLabel(SELECTED_BROKERS_STR);
	
	/**
	 * Mirrors the two broker radio buttons; setDisplayAllBrokers keeps the flag and the buttons in
	 * step.
	 */
	private boolean displayAllBrokers = true;
	private DisableListModel<String> completeBrokerModel;
	private DisableSelectList jlCompleteBroker;

	private DisableListModel<String> userBrokerModel;
	private DisableSelectList jlUserBroker;

	/**
	 * Empty starting arrays; the models get real contents only through setCompleteBrokerList and
	 * setUserBrokerList, after the components exist.
	 */
	private String[] completeBrokerList = new String[] {};
	private String[] userBrokerList = new String[] {};

	
	public MMIOIPane(MMIOIOptions options, MMView mmView)
	{
		this.options = options;
		this.mmView = mmView;
		// Must run first, because it creates the list models that the next calls fill; those calls
		// would otherwise meet null models.
		addComponents();

		mmView.addIOIBrokersChangedListener(this);
		// The available list is filled first, and the chosen names are then marked disabled in
		// that already filled model by setUserBrokerList.
		setCompleteBrokerList(mmView.getCompleteBrokerList());
		setUserBrokerList(options.getSelectedBrokerList());
	}

	protected void addComponents()
	{
		setLayout(new BorderLayout());

		cbDisplayIOI = new JCheckBox(DISPLAY_IOI_STR);
		cbDisplayIOI.setFont(defaultFont);
		cbDisplayIOI.setSelected(options.isDisplayIOI());


		JPanel validUntilPane = createValidUntilPane();
		JPanel brokersPane = getBrokersPanel();

		// 3 rows, 1 column
		JPanel mainPanel = new JPanel(new FormLayout("5px, fill:default:grow, 5px",
				"6dlu, default, 4dlu, default, 5dlu, default, 5px"));
		// Column 2 is the growing middle column; rows 2, 4 and 6 hold the three sections, and the
		// other rows are gaps.
		mainPanel.add(cbDisplayIOI, cell.xy(2, 2, "L, C"));
		mainPanel.add(validUntilPane, cell.xy(2, 4));
		mainPanel.add(brokersPane, cell.xy(2, 6));

		View.changeFontStatic(mainPanel, defaultFont);

		add(mainPanel);
	}

	protected JPanel createValidUntilPane()
	{
		rbDisplayAll = new JRadioButton(DISPLAY_ALL_STR);
		rbDisplayValid = new JRadioButton(DISPLAY_VALID_STR);
		rbDisplayValidOrRecent = new JRadioButton(DISPLAY_VALID_OR_RECENT_STR);
		tfMinutes = new JTextField();
		// A stored 0 shows as an empty field, and setViewOptionsToSettings reads an empty field
		// back as 0, so the value round-trips.
		String minutesStr = "";
		int minutes = options.getMinutes();
		if (minutes != 0)
		{
			minutesStr = Integer.toString(minutes);
		}
		tfMinutes.setText(minutesStr);
		lblMinutes = new JLabel(MINUTES_STR);

		rbDisplayRecent = new JRadioButton(DISPLAY_RECENT_STR);
		tfRecentMinutes = new JTextField();
		String recentMinutesStr = "";
		int recentMinutes = options.getRecentMinutes();
		if (recentMinutes != 0)
		{
			recentMinutesStr = Integer.toString(recentMinutes);
		}
		tfRecentMinutes.setText(recentMinutesStr);
		lblRecentMinutes = new JLabel(MINUTES_STR);

		rbDisplayAll.setFont(defaultFont);
		rbDisplayValid.setFont(defaultFont);
		rbDisplayValidOrRecent.setFont(defaultFont);
		rbDisplayRecent.setFont(defaultFont);

		lblMinutes.setFont(defaultFont);
		lblRecentMinutes.setFont(defaultFont);


		ButtonGroup radioGroup = new ButtonGroup();
		radioGroup.add(rbDisplayAll);
		radioGroup.add(rbDisplayValid);
		radioGroup.add(rbDisplayValidOrRecent);
		radioGroup.add(rbDisplayRecent);

		// A type outside the four constants selects no button; setViewOptionsToSettings then finds
		// none of the last three selected and stores DISPLAY_ALL.
		switch (options.getValidUntilType())
		{
			case MMIOIOptions.DISPLAY_ALL:
				rbDisplayAll.setSelected(true);
				break;
			case MMIOIOptions.DISPLAY_VALID:
				rbDisplayValid.setSelected(true);
				break;
			case MMIOIOptions.DISPLAY_VALID_OR_RECENT:
				rbDisplayValidOrRecent.setSelected(true);
				break;
			case MMIOIOptions.DISPLAY_RECENT:
				rbDisplayRecent.setSelected(true);
				break;
		}


		FormLayout layout = new FormLayout("5px, left:default:grow",
				"default, default, default, default");
		JPanel pane = new JPanel(layout);
		pane.setBorder(ViewDefaults.getTitleBorder(VALID_UNTIL_STR));

		JPanel validOrRecentRBPanel = createRBPanel(rbDisplayValidOrRecent, tfMinutes, lblMinutes);
		JPanel recentRBPanel = createRBPanel(rbDisplayRecent, tfRecentMinutes, lblRecentMinutes);


		// Grouped rows get equal height, so all four options line up evenly.
		layout.addGroupedRow(1);
		layout.addGroupedRow(2);
		layout.addGroupedRow(3);
		layout.addGroupedRow(4);

		pane.add(rbDisplayAll, cell.xy(2, 1));
		pane.add(rbDisplayValid, cell.xy(2, 2));
		pane.add(validOrRecentRBPanel, cell.xy(2, 3));
		pane.add(recentRBPanel, cell.xy(2, 4));


		return pane;
	}

	/**
	 * Lays out one radio button, a text field three columns wide and a minutes label on one row;
	 * the final grow column takes the spare width, so the three stay packed to the left.
	 */
	private JPanel createRBPanel(JRadioButton radioButton, JTextField textField, JLabel minLabel)
	{
		JPanel returnPanel = new JPanel(new FormLayout("default, 5px, default, 5px, default, 0px:grow",
														"center:default"));
		textField.setColumns(3);
		// Only under the system look and feel does the field get small insets of 1 and 3 pixels;
		// other looks keep their own margin.
		if (LookAndFeelUtil.isLookAndFeelSystem())
		{
			textField.setMargin(new Insets(1, 3, 1, 3));
		}

		returnPanel.add(radioButton, cell.xy(1, 1));
		returnPanel.add(textField, cell.xy(3, 1));
		returnPanel.add(minLabel, cell.xy(5, 1));

		return returnPanel;
	}

	private JPanel getBrokersPanel()
	{
		JPanel brokersPanel = new JPanel(new BorderLayout());
		brokersPanel.setBorder(ViewDefaults.getTitleBorder(BROKERS_STR));

		rbAllBrokers = new JRadioButton(ALL_BROKERS_STR);
		rbSelectedBrokers = new JRadioButton(SELECTED_BROKERS_STR);
		ButtonGroup brokersGroup = new ButtonGroup();
		brokersGroup.add(rbAllBrokers);
		brokersGroup.add(rbSelectedBrokers);
		// Provisional choice; setDisplayAllBrokers at the end of this method applies the stored
		// choice once the lists it enables exist.
		rbAllBrokers.setSelected(true);

		rbAllBrokers.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				setDisplayAllBrokers(true);
			}
		});

		rbSelectedBrokers.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				setDisplayAllBrokers(false);
			}
		});

		
		// available broker list
		completeBrokerModel = new DisableListModel<String>(completeBrokerList);
		jlCompleteBroker = new DisableSelectList(completeBrokerModel);
		jlCompleteBroker.setVisibleRowCount(15);
		jlCompleteBroker.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent evt)
			{
				// A double click moves the highlighted names, the same as the matching arrow
				// button.
				if (evt.getClickCount() > 1)
				{
					doSelectUserBrokers();
				}
			}
		});

		// selected broker list
		userBrokerModel = new DisableListModel<String>(userBrokerList);

		// entries of the complete list are disabled in the selected list
		userBrokerModel.setDisabledList(completeBrokerModel.getDataList());
		
		jlUserBroker = new DisableSelectList(userBrokerModel);
		jlUserBroker.setVisibleRowCount(15);
		jlUserBroker.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent evt)
			{
				if (evt.getClickCount() > 1)
				{
					doUnselectUserBrokers();
				}
			}
		});

		JButton moveRight = new JButton(addIcon);
		JButton moveLeft = new JButton(removeIcon);
		
		
		initButton(moveRight);
		initButton(moveLeft);

		
		moveRight.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The move runs as a later event on the Swing event thread, after the button's own
				// action handling returns.
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						doSelectUserBrokers();
					}
				});
			}
		});
		moveLeft.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						doUnselectUserBrokers();
					}
				});
			}
		});

		JPanel leftRightPanel = new JPanel(new FormLayout("fill:[20px,default]",
				"0px:grow, fill:[20px,default], 5dlu, fill:[20px,default], 0px:grow"));
		leftRightPanel.add(moveRight, cell.xy(1, 2));
		leftRightPanel.add(moveLeft, cell.xy(1, 4));


		JScrollPane availableScroll = new JScrollPane(jlCompleteBroker);
		JScrollPane selectedScroll = new JScrollPane(jlUserBroker);
		
		FormLayout mainLayout = new FormLayout("5px, 20px, fill:default:grow, 10px, default, 10px, fill:default:grow, 5px",
				"5px, default, 2px, default, 10px, default, 5px, fill:default:grow, 5px");
		JPanel mainPanel = new JPanel(mainLayout);
		// Columns 3 and 7 are grouped, so both lists get equal width.
		mainLayout.addGroupedColumn(3);
		mainLayout.addGroupedColumn(7);

		// now add the components:
		mainPanel.add(rbAllBrokers, cell.xyw(2, 2, 6, "L,C"));
		mainPanel.add(rbSelectedBrokers, cell.xyw(2, 4, 6, "L,C"));

		mainPanel.add(availableLabel, cell.xy(3, 6));
		mainPanel.add(selectedLabel, cell.xy(7, 6));

		mainPanel.add(availableScroll, cell.xy(3, 8));	
		mainPanel.add(leftRightPanel, cell.xy(5, 8));
		mainPanel.add(selectedScroll, cell.xy(7, 8));


		brokersPanel.add(mainPanel);

		// Must come after both lists are created, since it enables or disables them.
		setDisplayAllBrokers(options.isAllBrokers());
		
		return brokersPanel;
	}

	private void initButton(JButton button)
	{
		if (LAFSettings.isNimbusLookAndFeel())
		{
			NSwingUtils.setMargin(button, new Insets(10, 2, 10, 2));
		} else
		{
			NSwingUtils.setMargin(button, new Insets(10, 3, 10, 2));
		}

		button.setHorizontalAlignment(JButton.CENTER);
		button.setVerticalAlignment(JButton.CENTER);
		button.setHorizontalTextPosition(JButton.CENTER);
		button.setVerticalTextPosition(JButton.CENTER);
		button.setIconTextGap(0);
	}
	
	/**
	 * The highlighted available names are appended to the chosen model and then disabled in the
	 * available model.
	 */
	private void doSelectUserBrokers()
	{
		int[] selectedIndices = jlCompleteBroker.getSelectedIndices();
		List<String> selectedFieldList = completeBrokerModel.getSelectionList(selectedIndices);

		userBrokerModel.addList(selectedFieldList);
		completeBrokerModel.setDisabledList(selectedFieldList);
	}

	private void doUnselectUserBrokers()
	{
		int[] selectedIndices = jlUserBroker.getSelectedIndices();
		// The selection is turned into names before either model changes, and those names drive
		// both updates, so removing them from the chosen model cannot shift what gets re-enabled.
		List<String> selectedFieldList = userBrokerModel.getSelectionList(selectedIndices);

		completeBrokerModel.removeDisabledList(selectedFieldList);
		userBrokerModel.removeAll(selectedFieldList);
	}

	/**
	 * Each field's data is cast to String, so a field holding another type throws
	 * ClassCastException; the new names replace the whole available model.
	 */
	public void setCompleteBrokerList(List<IOIField> completeBrokerList)
	{
		List<String> tempList = new ArrayList<String>(completeBrokerList.size());
		for (IOIField field : completeBrokerList) {
			tempList.add((String) field.getData());
		}
		completeBrokerModel.replaceAll(tempList);
	}
	
	/**
	 * Extracts the names the same way, disables them in the available model and makes them the
	 * whole chosen list.
	 */
	public void setUserBrokerList(List<IOIField> userBrokerList)
	{
		ArrayList<String> newBrokerList  = new ArrayList<String>();
		for (IOIField field: userBrokerList) {
			newBrokerList.add((String)field.getData());
		}
		completeBrokerModel.setDisabledList(newBrokerList);
		userBrokerModel.replaceAll(newBrokerList);
	}
	
	/**
	 * Copies every entry of the chosen list's model, highlighted or not, into a new Vector, so the
	 * options never hold the model's own storage.
	 */
	protected List<String> getSelectedBrokers()
	{
		List<String> brokers = new Vector<String>();

		ListModel model = jlUserBroker.getModel();
		for (int i = 0; i < model.getSize(); ++i)
		{
			String broker = (String)model.getElementAt(i);
			brokers.add(broker);
		}

		return brokers;
	}
	
	public boolean getDisplayAllBrokers()
	{
		return displayAllBrokers;
	}
	
	/**
	 * The lists can be used only in selected-brokers mode.
	 */
	public void setDisplayAllBrokers(boolean allBrokers)
	{
		this.displayAllBrokers = allBrokers;
		rbAllBrokers.setSelected(allBrokers);
		rbSelectedBrokers.setSelected(!allBrokers);

		jlCompleteBroker.setEnabled(!allBrokers);
		jlUserBroker.setEnabled(!allBrokers);

		// With a theme, the labels take its read-only label colour when brokers can be chosen and
		// its disabled colour otherwise; with no theme, the fixed colour is used, or gray in
		// all-brokers mode.
		Color fg = new Color(0x0, 0x40, 0xb4);
		LAFTheme theme = LookAndFeelUtil.getCurrentTheme(); 
		if (theme != null)
		{
			fg = theme.getReadOnlyLabelColor();
			if (allBrokers)
			{
				fg = theme.getLabelFgColorDisabled ();
			}
		} else
		{		
			if (allBrokers)
			{
				fg = Color.GRAY;
			}
		}
		
		availableLabel.setForeground(fg);
		selectedLabel.setForeground(fg);
	}
	
	/**
	 * Only the minutes field of the chosen mode is parsed and stored; the other field's value
	 * stays as it was in options. Text that is not an integer makes parseInt throw
	 * NumberFormatException after the display flag has already been set.
	 */
	public void setViewOptionsToSettings(MMIOIOptions options)
	{
		int minutes;
		options.setDisplayIOI(cbDisplayIOI.isSelected());

		String minutesStr = null;
		int validUntilType = MMIOIOptions.DISPLAY_ALL;

		// If no validity button is selected, the type stays DISPLAY_ALL.
		if (rbDisplayValid.isSelected())
		{
			validUntilType = MMIOIOptions.DISPLAY_VALID;
		} else if (rbDisplayValidOrRecent.isSelected())
		{
			validUntilType = MMIOIOptions.DISPLAY_VALID_OR_RECENT;
			minutesStr = tfMinutes.getText();
			minutes = 0;
			if (minutesStr != null && minutesStr.length() > 0)
			{
				minutes = Integer.parseInt(minutesStr);
			}
			options.setMinutes(minutes);
		} else if (rbDisplayRecent.isSelected())
		{
			validUntilType = MMIOIOptions.DISPLAY_RECENT;
			minutesStr = tfRecentMinutes.getText();
			minutes = 0;
			if (minutesStr != null && minutesStr.length() > 0)
			{
				minutes = Integer.parseInt(minutesStr);
			}
			options.setRecentMinutes(minutes);
		}

		options.setValidUntilType(validUntilType);

		options.setAllBrokers(rbAllBrokers.isSelected());
		// The chosen names are stored even when all brokers is selected, which keeps the list for
		// a later switch back.
		options.setSelectedBrokers(getSelectedBrokers());
	}
	
	public void actionPerformed(ActionEvent e)
	{
	
	}

	/**
	 * Removes itself first, so only the first broker change after construction refreshes the
	 * available list; the chosen list and its disabled marks are not refreshed here.
	 */
	public void brokersChanged()
	{
		mmView.removeIOIBrokersChangedListener(this);
		setCompleteBrokerList(mmView.getCompleteBrokerList());
	}
}
