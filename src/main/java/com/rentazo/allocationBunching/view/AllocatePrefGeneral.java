/*
 * Builds the general allocation preferences panel with three titled sections: one checkbox for the
 * auto-calculation flag, four checkboxes for how allocated totals are shown, and an editable list
 * of descriptions. loadSettings and saveSettings each handle three separate stores. Descriptions
 * go through OEDescriptionStrData, the auto-calculation flag goes to the master user's settings
 * under AB_AUTO_CALC_SETTINGSDATA, and the totals flags go into the SettingsData the caller passes
 * in. updateStates ties enabled states to the list selection and the checkboxes, and reruns on
 * list selection changes and on toggling the buy or sell totals boxes. Description adds and
 * removes go through the inner DescriptionListener and change only the list model until
 * saveSettings writes it out.
 */
package com.rentazo.allocationBunching.view;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEDescriptionStrData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AllocatePrefGeneral extends View implements ActionListener {

	private static final long serialVersionUID = 1L;

	// bundle for strings
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    // prompt for description dialog
    private static final String DESC_PROMPT = theStringBundle.getString("DDP_DescriptionPrompt");

    private static final String DESC_TITLE = theStringBundle.getString("OEDESCPP_BorderTitle");

    private static final String AUTO_CALC = theStringBundle.getString("OEDESCPP_AutoCalc");

	private static final String TOTALS_TITLE = theStringBundle.getString("OEDESCPP_AllocatedTotals");

	private final static String SHOW_BUY_TOTALS = theStringBundle.getString("OEDESCPP_AllocatedTotalsShowBuys");
	private final static String SHOW_SELL_TOTALS = theStringBundle.getString("OEDESCPP_AllocatedTotalsShowSells");
	private final static String SHOW_TOTALS = theStringBundle.getString("OEDESCPP_AllocatedTotalsShowAll");
	private final static String COLOR_TOTALS = theStringBundle.getString("OEDESCPP_AllocatedTotalsColor");
	
	// strings for add/remove
    private static final String ADD_STRING = theStringBundle.getResourceString("DDP_Add");
    private static final String REMOVE_STRING = theStringBundle.getResourceString("DDP_Remove");

	// LIDs for the ABC Panel allocated totals settings
	public final static String AB_SHOW_BUY_TOTALS_LID = "ab.general.showBuyTotals";
	public final static String AB_SHOW_SELL_TOTALS_LID = "ab.general.showSellTotals";
	public final static String AB_SHOW_TOTALS_LID = "ab.general.showTotals";
	
	public final static String AB_COLORIZE_TOTALS_LID = "ab.general.colorizeBuySellTotals";
	
    // LID for ABC Panel Autocalculation
    public final static String AB_AUTO_CALC_SETTINGSDATA = "ab.general.autocalc";

    /**
     * Key inside the auto-calculation SettingsData. Its boolean is read from and written to the
     * autoCalcShares checkbox directly, so a checked box stores true under this key.
     */
    public final static String DISABLE_AUTO_CALC = "disabled";

    // reference to parent for modal parenting
    private AllocatePrefs parent;

    // reference to the ABC view for actions
    private ABCView view;

    // Default list model and UI component
    private DefaultListModel listModel;
    private JList descJList;
    private JButton addButton = new JButton(ADD_STRING);
    private JButton removeButton = new JButton(REMOVE_STRING);
    private JCheckBox autoCalcShares = new JCheckBox(AUTO_CALC, false);
    /**
     * These initial selections match the defaults loadAllocatedTotals uses when a key is absent,
     * so missing keys give the same states as a brand new panel.
     */
    private JCheckBox showBuyTotals = new JCheckBox(SHOW_BUY_TOTALS, true);
    private JCheckBox showSellTotals = new JCheckBox(SHOW_SELL_TOTALS, true);
    private JCheckBox showAllTotals = new JCheckBox(SHOW_TOTALS, true);
    private JCheckBox colorBuySellTotals = new JCheckBox(COLOR_TOTALS, false);
    
    // Form helper
    private CellConstraints cell = new CellConstraints();

    public AllocatePrefGeneral(AllocatePrefs parent, ABCView view, SettingsData settings) {

        this.view = view;
        this.parent = parent;

        setupPanel(settings);

    }

    private void setupPanel(SettingsData settings) {

        initCheckBox(autoCalcShares);

        // now make the panel for the auto calculation setting
        JPanel autoPanel = new JPanel(new FormLayout("5px, pref, 5px", "3px, pref, 2px"));

        autoPanel.add(autoCalcShares, cell.xy(2, 2));

        autoPanel.setBorder(ViewDefaults.getTitleBorder(""));

        initCheckBox(showBuyTotals);
        initCheckBox(showSellTotals);
        initCheckBox(showAllTotals);
        initCheckBox(colorBuySellTotals);
        
        JPanel totalsPanel = new JPanel(new FormLayout(
        		"5px, left:pref, 15dlu, left:pref, 5px:grow",
        		"3px, pref, 2dlu, pref, 2dlu, pref, 2px"));

        totalsPanel.add(showBuyTotals, cell.xy (2,2));
        totalsPanel.add(showSellTotals,cell.xy (2,4));
        totalsPanel.add(showAllTotals, cell.xy (2,6));

        totalsPanel.add(colorBuySellTotals, cell.xy (4,2));
        
        totalsPanel.setBorder(ViewDefaults.getTitleBorder(TOTALS_TITLE));
        
        // Now build a description list
        descJList = new JList();
        descJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        descJList.setVisibleRowCount(5);
        JScrollPane descListScrollPane = new JScrollPane(descJList);

        // action commands for the add and remove buttons
        addButton.setActionCommand(ADD_STRING);
        removeButton.setActionCommand(REMOVE_STRING);

        // make the panel we put us in
        JPanel descPanel = new JPanel(new FormLayout(
                "5px, pref, 5dlu, pref, default:grow, 5px",
                "3px, fill:default:grow, 5dlu, pref, 2px"));

        // Spans columns 2 to 5, so the list stretches across both button columns and the growing
        // column and takes the extra width.
        descPanel.add(descListScrollPane, cell.xyw(2, 2, 4));

        descPanel.add(addButton, cell.xy(2, 4));
        descPanel.add(removeButton, cell.xy(4, 4));

        descPanel.setBorder(ViewDefaults.getTitleBorder(DESC_TITLE));

        // now the main layout of the panel
        this.setLayout(new FormLayout("5px, fill:default:grow, 5px", "5px, pref, 5dlu, pref, 5dlu, fill:default:grow, 5px"));

        this.add(autoPanel, cell.xy(2, 2));
        this.add(totalsPanel, cell.xy(2, 4));
        // The description panel goes in the only row declared fill:default:grow, so it takes any
        // extra height.
        this.add(descPanel, cell.xy(2, 6));

        // Settings are loaded before any listener is attached, and updateStates is then called
        // directly, so the remove button and the colour box start out matching the loaded values.
        loadSettings(settings);

        updateStates();
        
        // Listeners
        showBuyTotals.addActionListener(this);
        // Only the buy and sell boxes are listened to, because the colour box's enabled state in
        // updateStates depends on those two alone.
        showSellTotals.addActionListener(this);
        
        DescriptionListener descAddRemoveListener = new DescriptionListener();
        addButton.addActionListener(descAddRemoveListener);
        removeButton.addActionListener(descAddRemoveListener);
        descJList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    updateStates();
                }
            }
        });

        invalidate();

    }

    private void initCheckBox(JCheckBox checkbox) {
    	// Zero margin and an empty border remove the checkbox's default padding, so it sits flush
    	// in its form cell.
    	checkbox.setMargin(new Insets(0,0,0,0));
    	checkbox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));     
    }
    
    public void loadSettings(SettingsData settings) {

        // Each step reads its own store and none depends on another, so the order of the three
        // calls does not matter.
        loadDescriptions();

        loadAutoCalc();
        
        loadAllocatedTotals(settings);
        
    }

    public void saveSettings(SettingsData settings) {

        saveDescriptions();

        saveAutoCalc();
        
        saveAllocatedTotals(settings);
        
    }

    // Load the auto calculate preference..
    private void loadAutoCalc() {

        // Read it from the master user, if there is one
        DataSource userData = UserData.getMasterUser();

        // With no master user or no stored setting, the checkbox keeps its current state, which is
        // unchecked on the first load.
        if (null != userData) {
            SettingsCollection setColl = userData.getSettingsCollection(0);
            SettingsData settingsData = setColl.get(AB_AUTO_CALC_SETTINGSDATA);

            if (null != settingsData) {
                boolean bDisabled = settingsData.getBoolean(DISABLE_AUTO_CALC,false);
                autoCalcShares.setSelected(bDisabled);
            }
        }

    }

    private void loadAllocatedTotals( SettingsData settings ) {

    	// A null settings object leaves all four checkboxes unchanged.
    	if( settings != null ){

    		boolean showBuys=settings.getBoolean(
    				AB_SHOW_BUY_TOTALS_LID, true);

    		boolean showSells=settings.getBoolean(
    				AB_SHOW_SELL_TOTALS_LID, true);

    		boolean showAll=settings.getBoolean(
    				AB_SHOW_TOTALS_LID, true);
    		
    		boolean colorize=settings.getBoolean(
    				AB_COLORIZE_TOTALS_LID, false);
    		
			showBuyTotals.setSelected(showBuys);
			showSellTotals.setSelected(showSells);
			showAllTotals.setSelected(showAll);
			colorBuySellTotals.setSelected(colorize);

    	}

    }
    
    // Load the descriptions into the UI
    private void loadDescriptions() {

        // create a new def list model and put it into our UI
        listModel = new DefaultListModel();
        // A new model replaces the old one, so reloading drops unsaved description changes.
        descJList.setModel(listModel);

        String[] descStr = OEDescriptionStrData.getABdescriptions();

        try {
            // A null array leaves the list empty.
            if (null != descStr) {
                for (int i = 0; i < descStr.length; i++) {
                    listModel.addElement(descStr[i]);
                }
            }
        } catch (NullPointerException ignoreIt) {

        }
    }

    // save any autocalculation settings that may have changed
    private void saveAutoCalc() {

        // Built fresh on each save rather than read back, and holds only the single disabled flag.
        SettingsData descriptionLayout = new SettingsData(0, AB_AUTO_CALC_SETTINGSDATA, true);

        descriptionLayout.putBoolean(DISABLE_AUTO_CALC, autoCalcShares.isSelected());
        DataSource userData = UserData.getMasterUser();

        // Store it with the master user, if there is one
        if (null != userData) {
            // Nothing is stored when there is no master user, so a change to the checkbox is then
            // not kept.
            userData.saveSetting(descriptionLayout);
        }

    }

    private void saveAllocatedTotals( SettingsData settings ) {
    	
    	// Only updates the caller's SettingsData, writing the four flags under the same keys that
    	// loadAllocatedTotals reads back.
    	if( settings != null ){

    		boolean showBuys = showBuyTotals.isSelected();
    		boolean showSells = showSellTotals.isSelected();
    		boolean showAll = showAllTotals.isSelected();
    		boolean colorize = colorBuySellTotals.isSelected();
    		
			settings.putBoolean( AB_SHOW_BUY_TOTALS_LID, showBuys );
			settings.putBoolean( AB_SHOW_SELL_TOTALS_LID, showSells );
			settings.putBoolean( AB_SHOW_TOTALS_LID, showAll );
			settings.putBoolean( AB_COLORIZE_TOTALS_LID, colorize);
			
    	}

    }
    
    // save any descriptions from the UI
    private void saveDescriptions() {

        int num = listModel.getSize();

        // Copies the model in display order; an empty list saves a zero-length array rather than
        // null.
        String[] descriptionStrings = new String[num];

        for (int i = 0; i < num; i++) {
            descriptionStrings[i] = (String) listModel.get(i);
        }

        OEDescriptionStrData.saveABdescriptions(descriptionStrings);

    }

    // internal listener class for the Add and Remove buttons
    private class DescriptionListener implements ActionListener {
        // Add or remove
        public void actionPerformed(ActionEvent e) {

            // Get the action that got us here
            String actionCommand = e.getActionCommand();

            // On add, cancel gives null and an empty entry is ignored. The text is not trimmed and
            // duplicates are not checked, so the same description can appear twice.
            if (ADD_STRING.equals(actionCommand)) {

                // See what they want to add
                String newDescText = JOptionPane.showInputDialog(parent, DESC_PROMPT);

                // Add it if we can
                if (newDescText != null && newDescText.length() > 0) {

                    // Add it to the list
                    listModel.addElement(newDescText);

                }

            } else if (REMOVE_STRING.equals(actionCommand)) {

                // remove from the list
                int oldSelectedValue = descJList.getSelectedIndex();
                // Relies on a selection existing: updateStates enables the remove button only
                // while a row is selected, so the index is not -1 here.
                listModel.remove(oldSelectedValue);

                int listSize = listModel.getSize();

                // Keeps the selection near the removed row. Removing the last of three rows
                // selects the new last row at index 1; emptying the list gives -1, so nothing is
                // selected.
                if (oldSelectedValue >= listSize) {

                    oldSelectedValue = listSize - 1;
                }

                if (oldSelectedValue >= 0) {
                    descJList.setSelectedIndex(oldSelectedValue);
                }

            } // add/remove
        } // action Performed
    }

    // updates the state of the UI
    private void updateStates() {
    	
        // is anything selected in the description list?
        if (descJList.getSelectedIndex() == -1) {

            removeButton.setEnabled(false);

        } else {

            removeButton.setEnabled(true);

        }
        
        // Colouring is offered only while buy or sell totals are shown. A disabled box keeps its
        // checked state, and saveAllocatedTotals still stores that state.
        colorBuySellTotals.setEnabled(showBuyTotals.isSelected() || showSellTotals.isSelected());

    }

	/**
	 * Fired only by the buy and sell totals checkboxes, to refresh whether the colour option is
	 * enabled.
	 */
	public void actionPerformed(ActionEvent e) {
		updateStates();
	}

}
