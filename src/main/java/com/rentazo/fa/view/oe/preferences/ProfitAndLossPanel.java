package com.rentazo.fa.view.oe.preferences;

import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.oe.settings.ProfitAndLossSecurity;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * This is a user interface object that represents a single opening in the
 * Profit and loss dropdown.
 * 
 * @see ProfitAndLossPrefsView
 * 
 */
@SuppressWarnings("serial")
public class ProfitAndLossPanel extends JPanel {

	protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler(
		"com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

	// Tab Panel border name string
	public static final String PROFIT_LOSS_TITLE = theStringBundle.getString("PL_ProfitAndLossBorder");
	// Radio button group string.
	public static final String BID_ASK_DURING = theStringBundle.getString("PL_BidAskDuring");
	public static final String BID_SHORT_ASK_LONG = theStringBundle.getString("PL_BidShortAskLong");
	public static final String LAST_PRICE = theStringBundle.getString("PL_LastPrice");
	public static final String MID_PRICE = theStringBundle.getString("PL_MidPrice");
	public static final String LAST_PLUS = theStringBundle.getString("PL_LAST+");

	/**
	 * All five buttons share one ButtonGroup, so at most one is selected at a time.
	 */
	protected JRadioButton bidAskDuringRB;
	protected JRadioButton bidShortAskLongRB;
	protected JRadioButton lastPriceRB;
	protected JRadioButton midPriceRB;
	protected JRadioButton lastPlusRB;

	protected OrderEntryDefaults defaults;
	protected ProfitAndLossSecurity security;

	/**
	 * Constructs the panel for the given security using the given defaults.
	 */
	public ProfitAndLossPanel(ProfitAndLossSecurity security, OrderEntryDefaults defaults)
	{
		// The security must be set before initComponents, which reads its id to build the property
		// keys.
		this.security = security;
		this.defaults = defaults;

		// Initialize the User Interface components.
		initComponents(defaults);
	}
	
	/**
	 * Initializes the radio button group.
	 * Call this method from the constructor to initialize the panel.
	 */
	private void initComponents(OrderEntryDefaults defaults)
	{
		// Instantiate radio buttons.
		this.bidAskDuringRB		= new JRadioButton(BID_ASK_DURING);
		this.bidShortAskLongRB	= new JRadioButton(BID_SHORT_ASK_LONG);
		this.lastPriceRB		= new JRadioButton(LAST_PRICE);
		this.midPriceRB			= new JRadioButton(MID_PRICE);
		
		// A 5th radio button.
		this.lastPlusRB			= new JRadioButton(LAST_PLUS); 

		// Add radio buttons to the tab with a border.
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.setBorder(ViewDefaults.getTitleBorder(PROFIT_LOSS_TITLE));

		// Put radio buttons in button group.
		ButtonGroup profitAndLossBG = new ButtonGroup();
		profitAndLossBG.add(this.bidAskDuringRB);
		profitAndLossBG.add(this.bidShortAskLongRB);
		profitAndLossBG.add(this.lastPriceRB);
		profitAndLossBG.add(this.midPriceRB);
		profitAndLossBG.add(this.lastPlusRB);

		// Add all the radio buttons to the panel's display.
		this.add(this.bidAskDuringRB);
		this.add(this.bidShortAskLongRB);
		this.add(this.lastPriceRB);
		this.add(this.midPriceRB);
		this.add(this.lastPlusRB);

		// Initialize the radio button group from the stored defaults of this security.
		String id = this.security.getId();
		// Keys are the security id with the suffix appended directly, with no separator: id "X"
		// gives "Xaccount.view.pandl.last". They must match the keys written in
		// ProfitAndLossPrefsView.saveTo. Only bid/ask during defaults to true when unset.
		boolean isLastPrePostBidAskDuring   = defaults.getBooleanProperty(null, id + "account.view.pandl.lastPrePostBidAskDuring", true);
		boolean isBidShortAskLast			= defaults.getBooleanProperty(null, id + "account.view.pandl.bidShortAskLong", false);
		boolean isLastOnly                  = defaults.getBooleanProperty(null, id + "account.view.pandl.last", false);
		boolean isMidOnly                   = defaults.getBooleanProperty(null, id + "account.view.pandl.mid", false);
		boolean isLastPlus                  = defaults.getBooleanProperty(null, id + "account.view.pandl.last+", false);

		// Visually represent the initial values read from the defaults.
		this.bidAskDuringRB.setSelected(isLastPrePostBidAskDuring);
		this.bidShortAskLongRB.setSelected(isBidShortAskLast);
		this.lastPriceRB.setSelected(isLastOnly);
		this.midPriceRB.setSelected(isMidOnly);
		this.lastPlusRB.setSelected(isLastPlus);

		// Set the radio button default to the first if the defaults have no settings.
		if (!isLastPrePostBidAskDuring &&
			!isBidShortAskLast &&
			!isLastOnly &&
			!isMidOnly &&
			!isLastPlus) {
			this.bidAskDuringRB.setSelected(true);
			isLastPrePostBidAskDuring = true;
		}

		addComponentNames();
	}
	
	/**
	 * Gives the radio buttons component names.
	 */
	private void addComponentNames() {

		this.bidAskDuringRB.setName("pl.button.bid.ask.during");
		this.bidShortAskLongRB.setName("pl.button.ask.short.bid.long");
		this.lastPriceRB.setName("pl.button.last.price");
		this.midPriceRB.setName("pl.button.mid.price");
		this.lastPlusRB.setName("pl.button.last.plus.price");
	}
	
	/**
	 * @return the security this panel belongs to
	 */
	public ProfitAndLossSecurity getSecurity()
	{
		return this.security;
	}

	/**
	 * Sets the security this panel belongs to.
	 * 
	 * @param security
	 */
	public void setSecurity(ProfitAndLossSecurity security)
	{
		// This does not reload the buttons, which still show the values read for the security
		// passed to the constructor.
		this.security = security;
	}

	/**
	 * Used by a containing panel to know the current state of the selected radio button.
	 * 
	 * @return whether the bid / ask during button is selected
	 */
	public boolean isBidAskDuring()
	{
		// These getters report the current button state, not the stored defaults.
		return this.bidAskDuringRB.isSelected();
	}

	/**
	 * Used by a containing panel to know the current state of the selected radio button.
	 * 
	 * @return whether the bid short / ask long button is selected
	 */
	public boolean isBidShortAskLong()
	{
		return this.bidShortAskLongRB.isSelected();
	}

	/**
	 * Used by a containing panel to know the current state of the selected radio button.
	 * 
	 * @return whether the last price button is selected
	 */
	public boolean isLastOnly()
	{
		return this.lastPriceRB.isSelected();
	}

	/**
	 * Used by a containing panel to know the current state of the selected radio button.
	 * 
	 * @return whether the mid price button is selected
	 */
	public boolean isMidOnly()
	{
		return this.midPriceRB.isSelected();
	}

	/**
	 * Used by a containing panel to know the current state of the selected radio button.
	 * 
	 * @return whether the last plus button is selected
	 */
	public boolean isLastPlusOnly()
	{
		return this.lastPlusRB.isSelected();
	}
}
