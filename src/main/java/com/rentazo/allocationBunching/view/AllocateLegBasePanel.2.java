package com.rentazo.allocationBunching.view;
import com.rentazo.allocationBunching.data.commission.ABCommissionInfo;
import com.rentazo.allocationBunching.data.commission.ABCommissionMap;
import com.rentazo.allocationBunching.data.commission.SecurityType;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OptionDataAD;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.symbol.SymbolDataFactory;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.oe.currencies.CurrencyCodeComboBox;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.OEUtil;
import java.awt.Color;
import java.util.Iterator;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The base panel that is displayed for each leg
 */
public class AllocateLegBasePanel extends JPanel implements OEMessageReceivedHandler<OEMessageReceivedEvent> {
	private Color changedColor = Color.RED;
	private Color READONLY_FGCOLOR = AllocateLegBasePanel.READONLY_FGCOLOR_DEFAULT;
	private Color READONLY_BGCOLOR = AllocateLegBasePanel.READONLY_BGCOLOR_DEFAULT;

	private JComboBox accountCombo = null;
	private final SizeIncrementEditor numSharesSpinner = new SizeIncrementEditor(); // Save ref to the spinner so we can setIncrement
	private final NumberField avePriceField = new NumberField(avgPriceFormat);
	private final JTextField executeCurrencyField = new JTextField();
	private final CurrencyCodeComboBox executeCurrencyCombo = new CurrencyCodeComboBox(false, false);
	private final CurrencyCodeComboBox settleCurrencyCombo = new CurrencyCodeComboBox(false, false);
	private final ExecuteSettleCurrencyComboBox flatRateCurrencyCombo = new ExecuteSettleCurrencyComboBox();
	private final ExecuteSettleCurrencyComboBox feeCurrencyCombo = new ExecuteSettleCurrencyComboBox();

	private final MultiAllocateAccountPanel parentPanelMulti;
	private final AllocateAccountPanel parentPanelSingle;
	private ABCommissionMap abCommissionMap = null;
	private OEMessage origMessage = null;
	private int legIndex = -1;  // Keep track of which leg this panel is for
	private int unallocatedQty = 0;
	private double avgPriceDefault = 0.0;

	private final OtherFeeRate otherFeeRate;

	private boolean cascadeAccountSelectUpdate = true;  // defaults to allowing combo changes to be cascaded out to parent


	private final boolean useBasisPoints;
	private AllAccountsSelected accountsSelected;
	private boolean payRepEnabled = UserData.getMasterUser().isFeatureEnabled(94);
	private SymbolData symbolData = null;

	private AllocateLegBasePanel(AllocateAccountPanel parentSinglePanel, MultiAllocateAccountPanel parentMultiPanel, ABCommissionMap commissionMap, int unallocShares, double averagePrice, OEMessage message, int legIndex, boolean changeMode, AllAccountsSelected listener)
	{
		this.changedColor = LAFTheme.blendColor(LAFSettings.getTextFgColor(), Color.RED, .25, .75);
		this.parentPanelSingle = parentSinglePanel;
		this.parentPanelMulti = parentMultiPanel;
		this.abCommissionMap = commissionMap;
		this.unallocatedQty = unallocShares;
		this.avgPriceDefault = averagePrice;
		this.origMessage = message;
		this.legIndex = legIndex;
		this.accountsSelected = listener;

		String symbolString = OEUtil.getFullSymbol(message);
		SymbolData newSymbolData = SymbolDataFactory.newInstance(symbolString);
		TSymInfo info = new TSymInfo(symbolString);

		// Set the exchange on the symbol info
		int exchange = 0;
		// An absent field leaves the exchange at 0, which triggers the symbol fallback below.
		final OEFieldLong exchangeField = message.getLong(29);
		if(null != exchangeField) {
			exchange = exchangeField.getInteger();
		}
		// If the exchange isn't set, check to see if the contract name has one
		if(exchange == 0) {
			// Fall back to a pipe-delimited symbol whose fourth field holds the exchange, so
			// "A|B|C|7" gives 7. Fewer than four fields, or a non-numeric fourth field, leaves the
			// exchange at 0.
			if(symbolString.indexOf("|") != -1) {
				String [] rawData = symbolString.split("\\|");
				if(rawData.length >= 4) {
					String exchangeStr = rawData[3];
					try {
						exchange = Integer.parseInt(exchangeStr);
					} catch (Exception ex) {
                        //ignore
					}
				}
			}
		}
		info.setExchange(exchange);
		info.setType(OEUtil.getSymbolType(message));
		final OptionDataAD optionsData = new OptionDataAD(3868);
		optionsData.clone();
		newSymbolData.putAttribute (optionsData);
		newSymbolData.setTSymInfo(info);
		// Keep the size at least 1.
		int sizeAdjust = 1;
		// The default is 100 when no custom size is configured for this symbol type.
		sizeAdjust = CustomDefaultsUtil.getIntProperty(newSymbolData, OESettingsData.getDefaults(), OrderEntryDefaults.getKeyBySymbolDataType(newSymbolData), "oe.default.size", 100);
		// Zero or negative configured sizes are raised to 1.
		if (sizeAdjust < 1)	{
            sizeAdjust = 1;
		}

		SecurityType securityType = getSecurityType();
		// Fees are in basis points unless the leg is a future or a future option. The field is
		// final and must be set before OtherFeeRate and the widgets are built from it.
		useBasisPoints = (securityType != SecurityType.FUTURE) && (securityType != SecurityType.FUTURE_OPTION);
		otherFeeRate = new OtherFeeRate(useBasisPoints);

		// Initialize the widgets
		initComponents(changeMode);
		// Totals are computed only after initComponents has created the fields they read.
		computeTotals(true, null);
	}

	private SymbolData getSymbolData (String symbol)
	{
		final SymbologyInfo symbologyInfo = new SymbologyInfo(symbol);
		final NSymbolChangedListener listener = new NSymbolChangedListener() {
			@Override
			public void symbolChanged(SymbologyInfo myinfo, NSymbolChangedEvent event) {
				// Only event type 1 is acted on, matching the mask returned by getChangeTypeMask.
				if (event.isEventType(1)) {
					final SymbolData data = event.getSymbolData();
					// Swing widgets are touched only on the event dispatch thread. symbolData is
					// assigned there too, so readers on that thread see it together with the new
					// increments.
					SwingUtilities.invokeLater(() -> {
						// Update the spinner increments
						numSharesSpinner.setIncrement(data);

						symbolData = data;
					});
					// The listener unregisters itself after the first matching event, so it reacts
					// only once.
					UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(data, this);
				}
			}

			@Override
			public int getChangeTypeMask() {
				return 1;
			}
		};

		return UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbologyInfo, listener);
	}

	/**
	 * Set a new Message for this panel to reference
	 *
	 * @param msg
	 */
	public void setOriginalMessage(OEMessage msg) {
	    this.origMessage = msg;
	}

	/**
	 * Cleanup any outstanding references
	 */
	public void dispose(){
		// Listener removal is tied to the pay-rep feature flag, which is read once when the panel
		// is created.
		if(payRepEnabled){
			removeListeners();
		}
	}

	/** Make the "Account" ComboBox have focus */
	public void setFocusOnAccountCombo() {
	    accountCombo.requestFocusInWindow();
	}

	/**
	 * return the field that holds the account ID
	 *
	 * @return the account combo box
	 */

	public JComboBox getAccountCombo() {
		return accountCombo;
	}



	/**
	 * update the maximum amount for number to allocate based on amount passed in
	 *
	 * @param unallocatedQty
	 */
	public void setUnallocatedQty(int unallocatedQty) {
		this.unallocatedQty = unallocatedQty;
		// The spinner cannot go above the quantity still left to allocate.
		numSharesSpinner.setMaximum(unallocatedQty);
	}

	/**
	 * set the executing broker and account names into the map and have the
	 * panel reload itself based on this map, cascading the update.
	 *
	 * @param abCommission -- {@link ABCommissionMap}
	 */
	public void setCommissionMap(final ABCommissionMap abCommission){
		setCommissionMap(abCommission, true);
	}

	/**
	 * set the executing broker and account names into the map and have the
	 * panel reload itself based on this map. This method controls whether
	 * the update is cascaded or not.
	 *
	 * @param abCommission -- {@link ABCommissionMap}
	 * @param cascadeUpdate -- boolean
	 */
	public void setCommissionMap(final ABCommissionMap abCommission, boolean cascadeUpdate){
		abCommissionMap = abCommission;
		// Cascading is suppressed only while the accounts are reloaded and the selection is pushed
		// to the parent.
		if(!cascadeUpdate){ // we don't want these changes to cascade, so set off the flag
			cascadeAccountSelectUpdate = false;
		}
		// Accounts are reloaded before the selected index is sent to the parent, so the index
		// refers to the new list.
		addAccounts();
		setSelectedIndexToParent();

		// set the flag back to 'true' incase this was 'false' on input...
		cascadeAccountSelectUpdate = true;

	}

	/**
	 * Convenience method to update the state of the average price field
	 */
	public void updateEnabledAvgPriceField()
    {
      if( canOverrideAveragePrice() )
      {
        // enable
        avePriceField.setBackground(LAFSettings.getTextBgColor());
        avePriceField.setForeground(LAFSettings.getTextFgColor());
        avePriceField.setEditable(true);
        executeCurrencyCombo.setEnabled(true);
        avePriceField.setFocusable(true);
        executeCurrencyCombo.setFocusable(true);
      }
      else
      {
        // disable
        avePriceField.setBackground(READONLY_BGCOLOR);
        avePriceField.setForeground(READONLY_FGCOLOR);
        avePriceField.setEditable(false);
        executeCurrencyCombo.setEnabled(false);
        avePriceField.setFocusable(false);
        executeCurrencyCombo.setFocusable(false);
      }

    }

	/**
	 * Sets the currency values to the given currency code
	 *
	 * @param currencyCode
	 */
	public void setExecCurrency(String currencyCode)
	  {
	    executeCurrencyCombo.setSelectedCurrency(currencyCode);
	    executeCurrencyField.setText(currencyCode);
	    // The settle currency is set before the flat-rate and fee combos are switched to the
	    // settle currency.
	    settleCurrencyCombo.setSelectedCurrency(currencyCode);
	    flatRateCurrencyCombo.selectSettleCurrency();
	    feeCurrencyCombo.selectSettleCurrency();
	  }

	/**
	 * Returns true only when something is selected and it has no match by isSame in the given map.
	 * A selection that is not an ABCommissionInfo always counts as non-existing, as does any
	 * selection against an empty map. A null selection returns false.
	 */
	public boolean nonExistingAccountSelected(ABCommissionMap abCommission)
	{
		boolean result = false;
		Object obj = accountCombo.getSelectedItem();
		if (null != obj) {
			boolean matchFound = false;
			if (obj instanceof ABCommissionInfo) {
				ABCommissionInfo selectedCommissionInfo = (ABCommissionInfo) obj;
				Iterator iterator = abCommission.getValues().iterator();
				while (iterator.hasNext()) {
					ABCommissionInfo abcInfo = (ABCommissionInfo) iterator.next();
					if (abcInfo.isSame(selectedCommissionInfo)) {
						// Existing selection is still found in the list...
						matchFound = true;
						break;
					}
				}
			}
			result = !matchFound;
		}
		return result;
	}
}
