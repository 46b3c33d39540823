package com.rentazo.fa.view.oe.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.oe.settings.ProfitAndLossSecurity;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.CardLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * This is a user interface object that represents the view for a single tab 
 * for deciding which Profit and Loss calculation to use for each security.
 * 
 * @see ProfitAndLossPanel
 */
@SuppressWarnings("serial")
public class ProfitAndLossPrefsView extends View implements ItemListener {

	protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler(
		"com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

	// Tab view's title
	protected static final String TAB_TITLE_STRING 				= theStringBundle.getString("PL_ProfitAndLossTabTitle");

	protected NJComboBox securitiesComboBox;
	protected JPanel cardPanel;
	protected OrderEntryDefaults defaults;
	/**
	 * Keyed by security id, the same string used as the card name in cardPanel.
	 */
	protected HashMap<String,ProfitAndLossPanel> panelMap;

	/**
	 * Constructs the View as a JPanel.
	 * 
	 * @param defaults
	 */
	public ProfitAndLossPrefsView(OrderEntryDefaults defaults)
	{
		this.defaults = defaults;
		panelMap = new HashMap<String,ProfitAndLossPanel>();
		
		// Initialize components after parent constructor calls.
		this.initComponents();
	}

	/**
	 * Initializes the Profit and Loss tab showing the radio button group.
	 * Call this method from the constructor to initialize this panel.
	 */
	public void initComponents()
	{
		// Load the comboBox with the collection of Profit and Loss data objects.
		List<ProfitAndLossSecurity> securities = this.defaults.getProfitAndLossSecurities();

		// The combo box gets its own Vector copy, in list order. Its first item starts selected,
		// and CardLayout shows the first card added, which is the same security, so both agree
		// without an event.
		this.securitiesComboBox = new NJComboBox(new Vector<ProfitAndLossSecurity>(securities));
		this.securitiesComboBox.addItemListener(this);

		this.cardPanel = new JPanel();
		CardLayout layout = new CardLayout();
		this.cardPanel.setLayout(layout);

        // Create a new Profit and Loss Panel for every security in the defaults.
        for (ProfitAndLossSecurity security : securities) {
            ProfitAndLossPanel profitAndLossPanel = new ProfitAndLossPanel(security, this.defaults);
            // If two securities share an id, the map keeps only the later panel.
            this.cardPanel.add(profitAndLossPanel, security.getId());
            this.panelMap.put(security.getId(),profitAndLossPanel);
        }

        CellConstraints cell = new CellConstraints();
        this.setLayout(new FormLayout("5dlu, center:default:grow, 5dlu", "15dlu, default, 15dlu, default, 5dlu"));

        this.add(this.securitiesComboBox, cell.xy(2, 2, "C,C"));
        this.add(this.cardPanel, cell.xy(2, 4));

        addComponentNames();
	}
	
	private void addComponentNames() {
		securitiesComboBox.setName("pl.combo.securities");

	}

	/**
	 * Get the tab's name when displaying a tab.
	 * 
	 * @return
	 * 	The tab's name
	 */
	@Override
	public String getName()
	{
		return TAB_TITLE_STRING;
	}

	/**
	 * Shows the panel of the security chosen in the combo box.
	 * 
	 * @param e
	 * 	the combo box item event
	 */		
	@Override
	public void itemStateChanged(ItemEvent e) {
		// This fires for both the deselected and the selected item, in that order. The card left
		// showing is the newly selected security's.
		CardLayout cl = (CardLayout)this.cardPanel.getLayout();
		cl.show(this.cardPanel, ((ProfitAndLossSecurity)e.getItem()).getId());
	}

	/**
	 * Return a reference to the panel map to help the dialog interact with the panels.
	 * 
	 * @return the panels keyed by security id
	 */
	public HashMap<String,ProfitAndLossPanel> getPanelMap()
	{
		return this.panelMap;
	}

    /**
     * Save the settings of all security panels into the given defaults.
     */
    public OrderEntryDefaults saveTo(OrderEntryDefaults defaults)
    {
        // This iterates the securities of the defaults passed in. Each id must have a panel in
        // panelMap, because the lookup result is used without a null check.
        List<ProfitAndLossSecurity> securities = defaults.getProfitAndLossSecurities();

        for (ProfitAndLossSecurity security : securities) {
            String id = security.getId();
            ProfitAndLossPanel profitAndLossPanel = this.panelMap.get(security.getId());

            // Exactly one of the five keys is written as "true" per security, since one radio
            // button is always selected.
            defaults.setProperty(null, id + "account.view.pandl.lastPrePostBidAskDuring",
                Boolean.toString(profitAndLossPanel.isBidAskDuring()));
            defaults.setProperty(null, id + "account.view.pandl.bidShortAskLong",
                Boolean.toString(profitAndLossPanel.isBidShortAskLong()));
            defaults.setProperty(null, id + "account.view.pandl.last",
                Boolean.toString(profitAndLossPanel.isLastOnly()));
            defaults.setProperty(null, id + "account.view.pandl.mid",         Boolean.toString(profitAndLossPanel.isMidOnly()));
            defaults.setProperty(null, id + "account.view.pandl.last+",       Boolean.toString(profitAndLossPanel.isLastPlusOnly()));
        }

        // The same defaults instance, now updated, is returned.
        return defaults;
    }
	
}
