/*
 * Builds and runs a two-leg pairs order ticket that keeps a basket quantity or notional amount, a
 * limit, a ratio and a cash value in step with each leg's shares, price multipliers and price
 * intercepts. init() creates the basket attributes and getBasketPanel() lays them out. postInit()
 * and switchMode() relabel the ratio and lock or unlock the locked ratio leg for the current setup
 * or unwind mode. Every edit arrives in valueChanged(), which passes it on to the related basket
 * and leg values and then refreshes the in-the-money status from live leg prices. A second path
 * works on MonitoredPair objects: it stores Ratio and Cash attributes on a pair, computes setup
 * and unwind prices into the pair's synthetic data, and fills a ticket from a pair.
 */
package com.rentazo.fa.view.oe.pairs.strategy;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbol;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolEvent;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPair;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsBundle;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.oe.pairs.AbstractMultiLegStrategy;
import com.rentazo.fa.view.oe.pairs.ActivationRulePanel;
import com.rentazo.fa.view.oe.pairs.PairsLeg;
import com.rentazo.fa.view.oe.pairs.PairsUtils;
import com.rentazo.fa.view.oe.pairs.attributes.PairsAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.RadioButtonGroupBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SpinnerBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SymbolLegAttribute;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;

/**
 * Risk Arb variant of the CSFBAESPAIRSStrategy.
 * <p>
 * The ratio of the locked ratio leg is kept locked while in a mode.
 * <p>
 * Size is entered either as a quantity or as a notional amount; the other value is derived from the price.
 * <p>
 * The limit price suggestion uses per leg the bid or ask, the ratio parameter and the cash parameter.
 */
public class CSFBPAIRSRISKARBStrategy extends CSFBAESPAIRSStrategy {
	
	private static final long serialVersionUID = -8996246170445560426L;
	
	protected static final String LABEL_SUFFIX = ": ";
	protected static final String AMOUNT_TYPE = "Amount Type";
	protected static final String QTY = "Qty";
	protected static final String AMOUNT = "Amt";
	protected static final String LIMIT = "Limit";
	protected static final String RATIO = "Ratio";
	protected static final String CASH = "Cash";
	protected static final String NOTIONAL = "Notional";
	protected static final String QUANTITY = "Quantity";
	// name of the hidden attribute holding the setup/unwind mode
	protected static final String MODE = "Mode";
	// labels for the ratio field, depending on the current mode
	protected static final String BUY_RATIO_LABEL = "Buy Ratio";
	protected static final String SELL_RATIO_LABEL = "Sell Ratio";
	
	
	// index 0 is quantity, index 1 is notional
	protected String[] amtTypes = { QUANTITY, NOTIONAL };
	
	/**
	 * Created in getBasketPanel(); it stays disabled until valueChanged() finds a symbol on both
	 * quantity legs.
	 */
	protected ToolBarButton btnSuggestLimitPrice;
	protected RadioButtonGroupBasketAttribute amtTypeRadioBtn;
	protected PairsAttribute mode;
	
	protected SpinnerBasketAttribute qty;
	protected SpinnerBasketAttribute amt;
	protected SpinnerBasketAttribute limit;
	protected SpinnerBasketAttribute ratio;
	protected SpinnerBasketAttribute cash;
	
	/**
	 * A single shared label instance, so postInit() can switch its text between sell and buy ratio
	 * after the panel is built; it starts with the setup-mode text.
	 */
	protected JLabel ratioLabel = new JLabel(SELL_RATIO_LABEL + LABEL_SUFFIX);
	
	// these next objects are used to deal with issues related to Cancel/Replace processing
	protected OEMessage lastMsg;
	/**
	 * Re-entry guard for valueChanged(): while one change is being passed on, any nested call for
	 * an attribute other than the adjusted price returns at once.
	 */
	protected boolean isChangeInProgress = false;
	/**
	 * Set only around the switchMode() call in setOrdersIsCompleted(), so restoring an unwind
	 * order relabels and relocks the ticket without calling invert().
	 */
	protected boolean blockInvertOnModeSwitch = false;
	
	/**
	 * When true, postInit() locks the Ratio attribute of lockedRatioLeg and makes it read-only,
	 * and switchMode() unlocks it before inverting.
	 */
	protected boolean isRatioLocked = true;
	
	// this panel shows the in the money status
	protected ActivationRulePanel rulePanel = new ActivationRulePanel();
	
	/**
	 * The pair last opened through openTicketEvent(); getValueForColumn() and the calculation
	 * methods work on the pair passed to them instead.
	 */
	protected MonitoredPair mPair;
	
	// initialize resource bundle
	protected static ResourceHandler pairsBundle = ResourceManager.getResourceHandler(PairsBundle.class.getName(),
			IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	
	
	/**
	 * The mode and the invert-button visibility are set before super.init(), so they are already
	 * in place while it runs. If super.init() fails, nothing of this class is built and false is
	 * returned. After that, the default basket panel is turned off in favour of getBasketPanel(),
	 * and the radio group and five spinners are created for this ticket id.
	 */
	@Override
	public boolean init() {
    	setCurrentMode(AbstractMultiLegStrategy.Mode.SETUP);
    	
    	setShowInvertButton(false);
    	
    	boolean retValue = super.init();
		if (!retValue) return retValue;
		
		setUseDefaultBasketPanel(false);
				
		amtTypeRadioBtn = new RadioButtonGroupBasketAttribute(getTicketId(), AMOUNT_TYPE, amtTypes, amtTypes);
		mode = new PairsAttribute(getTicketId(), MODE).defaultValue(AbstractMultiLegStrategy.Mode.SETUP);
		
		qty = new SpinnerBasketAttribute(Integer.valueOf(getTicketId()), QTY, SpinnerBasketAttribute.Flavor.SIZE);
		amt = new SpinnerBasketAttribute(Integer.valueOf(getTicketId()), AMOUNT, SpinnerBasketAttribute.Flavor.AMOUNT);
		limit = new SpinnerBasketAttribute(Integer.valueOf(getTicketId()), LIMIT, SpinnerBasketAttribute.Flavor.PRICE);
		ratio = new SpinnerBasketAttribute(Integer.valueOf(getTicketId()), RATIO, SpinnerBasketAttribute.Flavor.PRICE);
		cash = new SpinnerBasketAttribute(Integer.valueOf(getTicketId()), CASH, SpinnerBasketAttribute.Flavor.PRICE);
		
    	// overide the default rounding here by setting the transform on all basket attributes with numeric values
		PairsAttribute.DoubleToStringValueTransformer xform = new PairsAttribute.DoubleToStringValueTransformer();
		
		// set attributes
		amtTypeRadioBtn.oeId(841);
		qty.oeId(842).transform(xform);
		amt.oeId(843).transform(xform);
		limit.oeId(844).transform(xform);
		ratio.oeId(845).transform(xform);
		cash.oeId(846).transform(xform);
		// The mode's OE id is also registered through setModeOeId(); setOrdersIsCompleted() reads
		// restored values back from the last message under these same ids.
		mode.oeId(847);
		
		setModeOeId(847);
		
		((JSpinner)ratio.getComponent()).setValue(1.0);
		
		// don't show this attribute, it only holds the state of the order sent to the OE
		addHiddenAttribute(mode);
		
		addBasketAttribute(amtTypeRadioBtn);
		addBasketAttribute(qty);
		addBasketAttribute(amt);
		addBasketAttribute(limit);
		addBasketAttribute(ratio);
		addBasketAttribute( cash );
		
		setComponentNames();
		
		return retValue;
	}
	
	private void setComponentNames()
	{
	}
	
	// customized layout for this strategy's basket panel
	@Override
	public JComponent getBasketPanel(AbstractMultiLegStrategy.BasketOrientation basketOrientation) {
		// RIGHT builds a size panel, with the radio buttons in column 2 and the quantity and
		// notional spinners beside them in column 4, stacked above the parameter panel. BOTTOM
		// returns the in-the-money rule panel, and any other orientation gets null.
		if (basketOrientation.equals(AbstractMultiLegStrategy.BasketOrientation.RIGHT)) {
			
			CellConstraints cc = new CellConstraints();
			
			JPanel sizePanel = new JPanel(
				new FormLayout(
					"5dlu, left:[38dlu,default], 2dlu, fill:[90px,default,120px], 3dlu:grow",
					"0, default, 2dlu, default, 3dlu"
				)
			);
			
			sizePanel.add(amtTypeRadioBtn.getComponent(0), cc.xy(2, 2));
			sizePanel.add(amtTypeRadioBtn.getComponent(1), cc.xy(2, 4));
			
			sizePanel.add(qty.getComponent(), cc.xy(4, 2));
			sizePanel.add(amt.getComponent(), cc.xy(4, 4));

			
			sizePanel.setBorder( ViewDefaults.getTitleBorder("Size") );
			
			// The notional spinner starts disabled; choosing an amount type in valueChanged()
			// enables exactly one of the two spinners.
			amt.getComponent().setEnabled(false);
			
			// The button must exist before getParamPanel() is called below, because that method
			// places btnSuggestLimitPrice in its grid.
			btnSuggestLimitPrice = (ToolBarButton) ToolBarButton.createToolbarButton(pairsBundle, null, "refresh", null);
			btnSuggestLimitPrice.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					suggestLimitPrice();
				}
			});
			
			// Enabled later by valueChanged() once both quantity legs carry a symbol.
			btnSuggestLimitPrice.setEnabled(false);
			
			// Populate this panel with the two panels (size-related UI and param-related UI)
			JPanel paramPanel = getParamPanel();
			JPanel mainPanel = new JPanel(new FormLayout(
					"3dlu, fill:default:grow, 3dlu",
					"3dlu, default, 3dlu, default, 5dlu, default, 3dlu:grow"
			));
			mainPanel.add(sizePanel, cc.xy(2, 2));
			mainPanel.add(paramPanel, cc.xy(2, 4));
			mainPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), BorderFactory.createEtchedBorder()));
			
			return mainPanel;
			
		} else if (basketOrientation.equals(AbstractMultiLegStrategy.BasketOrientation.BOTTOM)) {
			return rulePanel;
		}
		
		return null;
	}

	/**
	 * Lays out limit, ratio and cash in rows 2, 4 and 6, with labels in column 2, spinners in
	 * column 4 and the suggest button in column 6 beside the limit. The ratio row uses the shared
	 * ratioLabel so its text follows the mode; the other two labels take the attribute names, for
	 * example "Limit: ".
	 */
	public JPanel getParamPanel() {
		CellConstraints cc = new CellConstraints();
		
		JPanel paramPanel = new JPanel(
				new FormLayout(
					"8dlu, left:[35dlu,default], 2dlu, fill:[90px,default,120px], 2dlu, 8dlu:grow",
					"3dlu, default, 2dlu, default, 2dlu, default, 3dlu"
				)
			);
		
		paramPanel.add(new JLabel(limit.getName()+LABEL_SUFFIX), cc.xy(2, 2));
		paramPanel.add(ratioLabel, cc.xy(2, 4));
		paramPanel.add(new JLabel(cash.getName()+LABEL_SUFFIX), cc.xy(2, 6));
		
		paramPanel.add(limit.getComponent(), cc.xy(4, 2));
		paramPanel.add(ratio.getComponent(), cc.xy(4, 4));
		paramPanel.add(cash.getComponent(), cc.xy(4, 6));
		paramPanel.add(btnSuggestLimitPrice, cc.xy(6, 2));
		
		paramPanel.setBorder(ViewDefaults.getTitleBorder(""));
		
		return paramPanel;
	}
	

	/**
	 * Also called from switchMode() and setOrdersIsCompleted(), so it is written to be repeatable:
	 * each run reapplies the mode mappings, the ratio label, the ratio lock and the formula text
	 * for the current mode.
	 */
	@Override
	public void postInit() {
		setComponentAfterLegTable(amtTypeRadioBtn.getComponent(0));
		getCurrentMode().assignMappings(this);
				
		
		// change the ratio label depending on the mode
		if (getCurrentMode().equals(AbstractMultiLegStrategy.Mode.SETUP)) {
			ratioLabel.setText(SELL_RATIO_LABEL + LABEL_SUFFIX);
		} else {
			ratioLabel.setText(BUY_RATIO_LABEL + LABEL_SUFFIX);
		}

		// keep the ratio of the locked ratio leg locked and not editable
		if (getModel(false) != null){
			if (isRatioLocked) {
				PairsAttribute ratio = getModel(false).getLeg(lockedRatioLeg).getLegAttribute(RATIO);
				
				ratio.setLockable(true);
				ratio.setLocked(true);
				
				ratio.setEditable(false);
			}
			
			// Making the other quantity leg's shares lockable lets them be pinned.
			// setSharesFromQty() then refuses to overwrite them, and valueChanged() recalculates
			// that leg's ratio instead.
			PairsAttribute shares = getModel(false).getLeg(otherQtyLeg).getLegAttribute(SHARES);
			shares.setLockable(true);
		}
		
		setFormulaDisplay();
	}
	
	
	/**
	 * The new mode goes into the hidden Mode attribute, which carries it in the order message. The
	 * locked ratio is unlocked and made editable first so that invert() can change it. postInit()
	 * at the end locks it again and updates the label and formula for the new mode. Without a
	 * model, only the mode is recorded before postInit() runs.
	 */
	@Override
	public void switchMode(AbstractMultiLegStrategy.Mode mode) {
		this.mode.setValue(mode);
		this.setCurrentMode(mode);
		
		if (getModel(false) != null){
			if (isRatioLocked) {
				PairsAttribute ratio = getModel(false).getLeg(lockedRatioLeg).getLegAttribute(RATIO);
				
				ratio.setLockable(false);
				ratio.setLocked(false);
				
				ratio.setEditable(true);
			}
			
			if (!blockInvertOnModeSwitch) {
				invert();
			}
		}
	
		postInit();
	}
	
	/**
	 * Synchronizes basket and leg pairs attributes: copies the value of the given attribute
	 * to its counterpart (basket to leg or leg to basket).
	 * 
	 * @param attr a basket attribute or a leg attribute
	 * @return true if the counterpart's value was set
	 */
	protected boolean syncValues( PairsAttribute attr, String legAttrName, String basketAttrName, int legNum )
	{
		boolean valueChanged = false;
		
		// Example: a basket Limit of 0.5 is copied to limitLeg's PRICE_INTERCEPT, and a
		// PRICE_INTERCEPT change on limitLeg goes back to the basket Limit. Any other attribute
		// matches neither branch and is left alone, which is why valueChanged() can call this for
		// every change.
		if( attr instanceof PairsBasketAttribute && attr.getName().equals(basketAttrName) )
		{
			PairsAttribute legAttr = getModel(false).getLeg(legNum).getLegAttribute(legAttrName);
			legAttr.setValue(attr.getValue());
			
			valueChanged = true;
		}
		else if( attr instanceof PairsLegAttribute && attr.getName().equals(legAttrName)
				&& ((PairsLegAttribute)attr).getLeg().getLegNum()==legNum )
		{
			PairsBasketAttribute basketAttr = getModel(false).getBasketAttribute(basketAttrName);
			basketAttr.setValue(attr.getValue());
			
			valueChanged = true;
		}
    	
		if( valueChanged )
		{
			Log.ui(this, "sync'd basket " + basketAttrName + " and leg #" + legNum + " " + legAttrName );
		}
		
		return valueChanged;
	}
	
	/**
	 * Auto-calculate shares
	 * @param sharesLeg leg whose shares are used
	 * @param ratioLeg leg whose ratio is used
	 * @return the calculated shares, or 0 if a value is missing
	 */
	protected long calcShares( int sharesLeg, int ratioLeg )
	{
		PairsAttribute sharesAttr = getModel(false).getLeg(sharesLeg).getLegAttribute( SHARES );
		PairsAttribute ratioAttr = getModel(false).getLeg(ratioLeg).getLegAttribute(PRICE_MULTIPLIER);
		
		if (sharesAttr != null && sharesAttr.getValue() != null && ratioAttr != null && ratioAttr.getValue() != null) {
			BigDecimal shares = new BigDecimal(sharesAttr.getValue().toString());
			BigDecimal ratio = new BigDecimal(ratioAttr.getValue().toString());
			
			// The ratio is taken from ratioLeg's PRICE_MULTIPLIER, which need not belong to the
			// shares leg. longValue() truncates toward zero: shares 100 at ratio 1.5 give 150, and
			// shares 33 at ratio 1.5 give 49 (from 49.5).
			long calcShares = ratio.multiply(shares).longValue();
			
			Log.ui(this, "shares: " + sharesAttr.getValue() + ", ratio: " + ratioAttr.getValue() + ", calculated shares: " + calcShares);
			
			return calcShares;
		}		
		
		return 0;
	}
	
	/**
	 * Changes shares based on qty
	 * @param qtyAttr
	 * @param leg
	 * @return false if the leg's shares are locked
	 */
	protected boolean setSharesFromQty( PairsAttribute qtyAttr, int leg )
	{
		PairsAttribute sharesAttr = getModel(false).getLeg(leg).getLegAttribute( SHARES );
		// A locked shares value is never overwritten; the false result tells valueChanged() to
		// derive that leg's ratio from its shares instead.
		if (sharesAttr.isLocked()) {
			return false;
		}
		
		PairsAttribute ratioAttr = getModel(false).getLeg(leg).getLegAttribute(PRICE_MULTIPLIER);
		
		// If the quantity or the ratio is missing, nothing changes, yet true is still returned.
		if (qtyAttr != null && qtyAttr.getValue() != null && ratioAttr != null && ratioAttr.getValue() != null) {
			BigDecimal qty = new BigDecimal(qtyAttr.getValue().toString());
			BigDecimal ratio = new BigDecimal(ratioAttr.getValue().toString());
			
			// The BigDecimal product is truncated by longValue(): qty 100 at ratio 0.333 gives
			// 33.3, which is stored as 33.
			long calcShares = ratio.multiply(qty).longValue();
			
			Log.ui(this, "qty: " + qtyAttr.getValue() + ", ratio: " + ratioAttr.getValue() + ", calculated shares: " + calcShares);
			
			sharesAttr.setValue(calcShares);
			// The display size is reset after every shares change made here.
			defaultDisplaySizeToTenPercent(getModel(false).getLeg(leg));
		}
		
		return true;
	}
	
	/**
	 * Changes the leg's ratio based on its shares and the quantity
	 * @param leg
	 */
	protected void setRatioFromShares( int leg )
	{
		PairsAttribute sharesAttr = getModel(false).getLeg(leg).getLegAttribute( SHARES );
		PairsAttribute qtyAttr = getModel(false).getBasketAttribute( QTY );
		
		PairsAttribute ratioAttr = getModel(false).getLeg(leg).getLegAttribute(PRICE_MULTIPLIER);
		if (qtyAttr != null && qtyAttr.getValue() != null && ratioAttr != null && ratioAttr.getValue() != null) {
			BigDecimal qty = new BigDecimal(qtyAttr.getValue().toString());
			BigDecimal shares = new BigDecimal(sharesAttr.getValue().toString());

			// Plain double division: shares 150 over qty 100 give a ratio of 1.5. A zero quantity
			// yields Infinity, or NaN when the shares are also zero, rather than an exception.
			double calcRatio = shares.doubleValue() / qty.doubleValue();

			Log.ui(this, "shares: " + sharesAttr.getValue() + ", qty: " + qtyAttr.getValue() + ", calculated ratio: " + calcRatio);
			
			ratioAttr.setValue(calcRatio);
		}
	}
	
	/**
	 * Returns the ask of the buy leg or the bid of the sell leg.
	 * @param bidOrAsk
	 * @return NaN if a price could not be found
	 */
	protected double getPrice( int bidOrAsk )
	{		
		// NaN is kept when the chosen leg has no symbol data or no such price attribute; callers
		// skip their update on NaN.
		double price = Double.NaN;		
		SymbolData symbolData = null;
		
		// The same number both picks the leg (34 selects the buy leg, any other value the sell
		// leg) and serves as the attribute id read from that leg's symbol data.
		if (bidOrAsk == 34)
			symbolData = getModel(false).getBuyLeg().getSymbolData();
		else
			symbolData = getModel(false).getSellLeg().getSymbolData();

		if (symbolData != null) {
			PriceAD priceAD = (PriceAD) symbolData.getAttribute(bidOrAsk);

			if (priceAD != null)
				price = priceAD.getDoubleValue();
		}
		
		Log.ui(this, "Price= " + price);
		
		return price;
	}
	
	/**
	 * Sync the notional amount with the quantity based on the bid or ask price
	 */
	protected void syncNotionalToShares( int bidOrAsk )
	{
		double price = getPrice(bidOrAsk);
		
		if (!Double.isNaN(price)) {
			SpinnerBasketAttribute notionalAttr = (SpinnerBasketAttribute) getModel(false).getBasketAttribute( AMOUNT );

			PairsBasketAttribute qtyAttr = getModel(false).getBasketAttribute( QTY );
			BigDecimal qty = new BigDecimal(qtyAttr.getValue().toString());
			
			// Example: qty 200 at price 12.5 gives a notional of 2500. new BigDecimal(double)
			// keeps the price's exact binary value, and the product is then passed through
			// Util.round with 2 before it is stored.
			BigDecimal notional = qty.multiply(new BigDecimal(price));
			
			notionalAttr.setValue(Util.round(notional.doubleValue(), 2));
			
			Log.ui(this, "notional amount: " + notionalAttr.getValue() + " = " + qty.toString() + " * " + price);
		}
	}

	@Override
	public void legCreatedFromMessage(PairsLeg leg, OEMessage message) {
		super.legCreatedFromMessage(leg, message);
		
		// Kept for setOrdersIsCompleted(); when several legs are created, the message of the last
		// one is the one read.
		lastMsg = message;
	}
	
	@Override
	public void setOrdersIsCompleted(){
		// Without a message from legCreatedFromMessage() there is nothing to restore, so only an
		// error is logged.
		if(lastMsg == null) {
			Log.err(this, "Unable to parse basket fields from existing strategy");
			return;
		}
		
		// postInit() applies the current mode's mappings and locks before the stored mode is
		// examined. A stored UNWIND is then switched to with invert blocked, so the legs stay as
		// they came from the message.
		postInit();
		
		String modeStr = lastMsg.getString(this.mode.getOeId());
		if (modeStr != null && modeStr.equals(AbstractMultiLegStrategy.Mode.UNWIND.toString())) {
			blockInvertOnModeSwitch = true;
			switchMode(AbstractMultiLegStrategy.Mode.UNWIND);
			blockInvertOnModeSwitch = false;
		}
		
		// Quantity and notional are restored after the mode switch, each read from the message
		// under its own OE id.
		qty.setValueFromOE(lastMsg.getString(qty.getOeId()), true);
		amt.setValueFromOE(lastMsg.getString(amt.getOeId()), true);				

		// lock the quantity and notional amount
		if (ticketView.getMode() == 1) {
			qty.getComponent().setEnabled(false);
			amt.getComponent().setEnabled(false);
			
			String amtTypeString = lastMsg.getString(amtTypeRadioBtn.getOeId());
			if (amtTypeString != null) {
				boolean isNotional = amtTypeString.equals(amtTypes[1]);
				
				amtTypeRadioBtn.getComponent(0).setEnabled(!isNotional);
				amtTypeRadioBtn.getComponent(1).setEnabled(isNotional);
			}
			
		}

		// Cleared so the message is used once; a later call without a new leg message only logs an
		// error.
		lastMsg = null;
	}

	/**
	 * Reads attributes 34 and 35 from both quantity legs' symbol data and shows a status only when
	 * all four prices are present; otherwise the label text becomes empty. Ratios and intercepts
	 * come from legs 0 and 1, while prices come from mainQtyLeg and otherQtyLeg.
	 */
	protected void setInTheMoneyDisplay() {
		Double bid1 = Double.NaN;
		Double ask1 = Double.NaN;
		Double bid2 = Double.NaN;
		Double ask2 = Double.NaN;
		
		SymbolData sd = getModel(false).getLeg(mainQtyLeg).getSymbolData();
		if (sd != null) {
			PriceAD priceAD = (PriceAD)sd.getAttribute(34);
			if (priceAD != null) {
				ask1 = priceAD.getDoubleValue();
			}
			priceAD = (PriceAD)sd.getAttribute(35);
			if (priceAD != null) {
				bid1 = priceAD.getDoubleValue();
			}
		}
		
		sd = getModel(false).getLeg(otherQtyLeg).getSymbolData();
		if (sd != null) {
			PriceAD priceAD = (PriceAD)sd.getAttribute(34);
			if (priceAD != null) {
				ask2 = priceAD.getDoubleValue();
			}
			priceAD = (PriceAD)sd.getAttribute(35);
			if (priceAD != null) {
				bid2 = priceAD.getDoubleValue();
			}
		}

		String newLabelText = "";
		
		/*
			Setup:  Ask1 * Buy Ratio + Limit - ( Bid2 * Sell Ratio + Cash ) < 0 is in the money
			Unwind: Bid2 * Sell Ratio + Cash - ( Ask1 * Buy Ratio + Limit ) > 0 is in the money
		*/
			
		if (!bid1.isNaN() && !ask1.isNaN() && !bid2.isNaN() && !ask2.isNaN()) {
			Double spread = Double.NaN;
			Double buyRatio = (Double)getAttrValue(0, PRICE_MULTIPLIER); 
			Double limit = (Double)getAttrValue(0, PRICE_INTERCEPT);
			Double sellRatio = (Double)getAttrValue(1, PRICE_MULTIPLIER);
			Double cash = (Double)getAttrValue(1, PRICE_INTERCEPT);
			String calc1 = null;
			String calc2 = null;
			
			if (getCurrentMode().equals(AbstractMultiLegStrategy.Mode.SETUP)) {
				// Example in setup mode: buy ratio 1, ask1 10.00, limit 0.50, sell ratio 2, bid2
				// 5.10 and cash 0.20 give 10.50 - 10.40 = 0.10. That is not below zero, so the
				// status is Out of the Money.
				spread = buyRatio * ask1 + limit - (sellRatio * bid2 + cash);
				// calc1 spells out symbols and prices through getLongFormat(), while calc2 shows
				// only the products through getShortFormat(); unwind mode swaps the two sides.
				calc1 = "(" + getLongFormat(0, buyRatio, ask1, limit) + ") - (" + getLongFormat(1, sellRatio, bid2, cash) + ")";
				calc2 = "(" + getShortFormat(0, buyRatio, ask1, limit) + ") - (" + getShortFormat(1, sellRatio, bid2, cash) + ")";
				
			} else {
				spread = sellRatio * bid2 + cash - (buyRatio * ask1 + limit);
				calc1 = "(" + getLongFormat(1, sellRatio, bid2, cash) + ") - (" + getLongFormat(0, buyRatio, ask1, limit) + ")";
				calc2 = "(" + getShortFormat(1, sellRatio, bid2, cash) + ") - (" + getShortFormat(0, buyRatio, ask1, limit) + ")";
			}
			
			// update rule panel with current market spread
			rulePanel.setCalculationText(calc1);
			rulePanel.setCalculation2Text(calc2);
			// A status label is built only when setResult() returns false; otherwise newLabelText
			// stays empty.
			if (!rulePanel.setResult(spread)) {
				newLabelText = "<html><body><b><font size=+1 color=";
				
				if ((getCurrentMode().equals(AbstractMultiLegStrategy.Mode.SETUP) && spread < 0) || (getCurrentMode().equals(AbstractMultiLegStrategy.Mode.UNWIND) && spread > 0)) {
					newLabelText += "green>In the Money";
				} else {
					newLabelText += "gray>Out of the Money";
				}
			}
			
			if (!newLabelText.equals("")) {
				newLabelText += "</font></b></body></html>";
			}
		}

		// The ticket status is set only when the text differs from the cached labelText, so
		// unchanged text causes no repeated call.
		if (!newLabelText.equals(labelText)) {
			labelText = newLabelText;
			setTicketStatusText(labelText);
		}
		
	}

	/**
	 * Builds one side of the calculation. For example, symbol ABC, price 10, ratio 2 and spread
	 * -0.5 give "(ABC (10.00) * 2.00) - 0.50"; a ratio of exactly 1 drops the multiplication.
	 * Returns null when the leg's symbol value is not SymbolData. The "0.00##" pattern prints two
	 * to four decimals.
	 */
	public String getLongFormat(int leg, Double ratio, Double price, Double spread) {
		DecimalFormat df = new DecimalFormat("0.00##");
		
		Object symObject = getAttrValue(leg, SymbolLegAttribute.NAME);
		String sym = null;
		if (symObject instanceof SymbolData) {
			sym = ((SymbolData)symObject).getDisplaySymbolString();
			
			String desc = sym + " (" + df.format(price) + ")";
			if (ratio != 1) {
				desc = "(" + desc + " * " + df.format(ratio) + ")"; 
			}
			if (spread >= 0) {
				desc += " + " + df.format(spread);
			} else {
				desc += " - " + df.format(Math.abs(spread));
			}
			
			return desc;
		}
		
		return null;
	}
	
	/**
	 * Shows only the product and the signed spread; for example, ratio 2, price 10 and spread 0.5
	 * give "20.00 + 0.50".
	 */
	public String getShortFormat(int leg, Double ratio, Double price, Double spread) {
		DecimalFormat df = new DecimalFormat("0.00##");
		String desc = df.format(ratio * price);
		
		if (spread >= 0) {
			desc += " + " + df.format(spread);
		} else {
			desc += " - " + df.format(Math.abs(spread));
		}
		
		return desc;
	}
	
	
	/**
	 * An ADJUSTED_PRICE change only refreshes the in-the-money status. It is handled before the
	 * re-entry guard, so the refresh still happens while another change is in progress. Any other
	 * change sets isChangeInProgress, updates the suggest button, mirrors limit and cash between
	 * basket and legs, passes the change on by attribute kind and name, and finishes by refreshing
	 * the status.
	 */
	@Override
	public void valueChanged( final PairsAttribute attr ) {
		if( attr.getName().equals( ADJUSTED_PRICE ) )
		{			
			setInTheMoneyDisplay();
			
			return;
		}
		
		if( isChangeInProgress ) return;
		isChangeInProgress = true;
		
		// the suggest limit price button is only enabled when both legs have a symbol
		{
			SymbolData sym1 = getModel(false).getLeg(mainQtyLeg).getSymbolData();
			SymbolData sym2 = getModel(false).getLeg(otherQtyLeg).getSymbolData();
			boolean isEnabled = false;
			if (sym1 != null & sym2 != null) {
				isEnabled = true;
			}
			
			if (btnSuggestLimitPrice.isEnabled() != isEnabled) {
				btnSuggestLimitPrice.setEnabled(isEnabled);
			}
		}
		
		try {
			// Both calls run for every attribute; each one copies only when the attribute is Limit
			// or Cash on its own side.
			syncValues( attr, PRICE_INTERCEPT, LIMIT, limitLeg );
			syncValues( attr, PRICE_INTERCEPT, CASH, cashLeg );
			
			if( attr instanceof PairsBasketAttribute )
			{
				if( attr.getName().equals(AMOUNT_TYPE) )
				{
					// enable the quantity or the amount spinner according to the selected amount type
					JRadioButton rbtnQuantity = (JRadioButton)((RadioButtonGroupBasketAttribute)attr).getComponent(0);
					
					// Exactly one of the two size spinners is enabled, following whether the first
					// radio button is selected.
					qty.getComponent().setEnabled(rbtnQuantity.isSelected() ? true : false);
					amt.getComponent().setEnabled(rbtnQuantity.isSelected() ? false : true);
				
				} else if (attr.getName().equals(QTY)) {
					// calculate shares from quantity by the ratio
					setSharesFromQty( attr, mainQtyLeg );
					setSharesFromQty( attr, otherQtyLeg );
					
					// calculate notional from quantity
					syncNotionalToShares(bidOrAsk);
					
				} else if (attr.getName().equals(AMOUNT)) {
					// set shares based on notional amount; the remainder of the division by the price is dropped
					double price = getPrice(bidOrAsk);
					if (!Double.isNaN(price)) {
						try {
							double notional = (Double)attr.getValue();
							// Flooring drops the remainder: a notional of 10000 at price 12.3
							// gives 813 (from 813.008...), and at price 12.5 gives 800.
							int shares = (int)Math.floor(notional / price);
						
 							PairsAttribute qtyAttr = getModel(false).getBasketAttribute( QTY );
							// Any valueChanged() call this causes returns at the guard, so both
							// legs' shares are set directly below.
							qtyAttr.setValue(shares);
							setSharesFromQty( qtyAttr, mainQtyLeg );
							setSharesFromQty( qtyAttr, otherQtyLeg );

							Log.ui(this, "shares set based on notional amount: " + notional + " and price: " + price);	
						}
						catch (NumberFormatException nfe) {
							Log.err(this, "error calculating shares based on notional amount and price");
						}
					}
					
				} else if (attr.getName().equals(RATIO)) {
					// sync the ratio to the leg and recalculate its shares from quantity
					syncValues( attr, PRICE_MULTIPLIER, RATIO, ratioLeg );

					PairsAttribute qtyAttr = getModel(false).getBasketAttribute( QTY );
					// The ratio leg's shares are recomputed from the current quantity with the new
					// ratio, unless they are locked.
					setSharesFromQty( qtyAttr, ratioLeg );
				}
				// the pairs leg whose adjusted price needs to be recalculated
				int 	legNo = 0;

				if( attr.getName().equals(LIMIT) )
					legNo = limitLeg;
				else if ( attr.getName().equals(RATIO) )
					legNo = ratioLeg;
				else if( attr.getName().equals(CASH) )
					legNo = cashLeg;

				// legNo stays 0 for every other basket attribute, which skips the recalculation.
				if( legNo > 0 )									
				{													
					PairsLeg leg = getModel(false).getLeg(legNo);
					PairsUtils.calculateAdjustedPrice(getModel(false), leg, ADJUSTED_PRICE, PRICE_MULTIPLIER, PRICE_INTERCEPT);
				}
				
			}
			else if( attr instanceof PairsLegAttribute ) 
			{

				// For leg-side changes: shares on a quantity leg drive either the basket quantity
				// or that leg's ratio, a display size change is checked, and a multiplier change
				// on ratioLeg is mirrored to the basket.
				PairsLeg leg = ((PairsLegAttribute)attr).getLeg();

				if( attr.getName().equals(SHARES) )
				{
					if (leg.getLegNum() == mainQtyLeg) {
						PairsAttribute ratioAttr = getModel(false).getLeg(mainQtyLeg).getLegAttribute( PRICE_MULTIPLIER );
						PairsAttribute qtyAttr = getModel(false).getBasketAttribute(QTY);
						long shares = ((Long)attr.getValue()).longValue();
						
						double ratio = ((Double)ratioAttr.getValue()).doubleValue();
						// The cast truncates: shares 150 at ratio 1.5 give qty 100, and shares 151
						// also give 100 (from 100.67).
						int qty = (int)(shares / ratio);
						
						qtyAttr.setValue(qty);
						
						// The notional follows the new quantity before the other leg is updated.
						syncNotionalToShares(bidOrAsk);
						
						// if the other qty leg's shares are locked, its ratio is recalculated instead
						if (!setSharesFromQty( qtyAttr, otherQtyLeg ))
						{
							setRatioFromShares(otherQtyLeg);
							// Pushes ratioLeg's multiplier to the basket Ratio so the ratio
							// spinner matches the leg.
							syncValues(getModel(false).getLeg(ratioLeg).getLegAttribute(PRICE_MULTIPLIER), PRICE_MULTIPLIER, RATIO, ratioLeg);
						}
					} else if (leg.getLegNum() == otherQtyLeg) {
						
						PairsAttribute ratioAttr = getModel(false).getLeg(otherQtyLeg).getLegAttribute( PRICE_MULTIPLIER );
						PairsAttribute qtyAttr = getModel(false).getBasketAttribute( QTY );						
						
						long shares = ((Long)attr.getValue()).longValue();
					
						if (qtyAttr.getValue() != null) {

							int qty = (Integer)qtyAttr.getValue();
							// Example: shares 150 against qty 100 give ratio 1.5, written to both
							// the leg's multiplier and the basket Ratio; the basket quantity
							// itself stays unchanged.
							double ratio = (double)shares / qty;
							
							ratioAttr.setValue(ratio);
							
							ratioAttr = getModel(false).getBasketAttribute( RATIO );
							ratioAttr.setValue(ratio);
						}
						
					}

				} else if( attr.getName().equals(DISPLAY_SIZE) )
				{
					checkDisplaySize(leg);
				} else if (attr.getName().equals(PRICE_MULTIPLIER)) {
					if (leg.getLegNum() == ratioLeg) {
						// A multiplier edit on the ratio leg goes to the basket Ratio and
						// re-derives that leg's shares from the quantity.
						syncValues(attr, PRICE_MULTIPLIER, RATIO, ratioLeg);

						PairsAttribute qtyAttr = getModel(false).getBasketAttribute( QTY );	
						setSharesFromQty( qtyAttr, ratioLeg );
					}
				}
				
				// Runs for every leg attribute change, including those not handled above.
				PairsUtils.calculateAdjustedPrice(getModel(false), leg, ADJUSTED_PRICE, PRICE_MULTIPLIER, PRICE_INTERCEPT);
				
			}
			setInTheMoneyDisplay();
		}
		catch( Exception ex )
		{							
			// Every Exception is caught here, so the guard below is cleared on both normal and
			// failing runs.
			Log.err(this, "Exception calculating values, " + ex );
			ex.printStackTrace();
		}
		
		isChangeInProgress = false;
			
	}
	
	
	/**
	 * "Cur Setup" and "Cur Unwind" return the PriceAD attributes 3899 and 3900 that
	 * calculateSyntheticSymbolDataAttributes() writes; without synthetic data they fall through to
	 * the superclass. "Description" reads, for example, "Ratio = 1.0, Cash = 0", or an empty
	 * string when either attribute is missing.
	 */
	@Override
	public Object getValueForColumn(SyntheticSymbol ssym, String columnName) {
		MonitoredPair mPair = (MonitoredPair)ssym;
		
		if (columnName.equals("Cur Setup") && mPair.getSyntheticSymbolData()!=null) {
			return (PriceAD)mPair.getSyntheticSymbolData().getAttribute(3899);
		
		} else if (columnName.equals("Cur Unwind") && mPair.getSyntheticSymbolData()!=null) {
			return (PriceAD)mPair.getSyntheticSymbolData().getAttribute(3900);
		
		} else if (columnName.equals("Description")) {
			Object ratio = mPair.getAttribute(RATIO);
			Object cash = mPair.getAttribute(CASH);
			
			if (ratio == null || cash == null)
				return "";
			
			return RATIO + " = " + ratio.toString() + ", " + CASH + " = " + cash.toString();
		}
				
		return super.getValueForColumn(mPair, columnName);
	}

	@Override
	public Object validateValueForColumn(SyntheticSymbol ssym,  Object value, String columnName) throws IllegalArgumentException {		
		if (value != null) {
			if (RATIO.equals(columnName) || CASH.equals(columnName)) {
				// A blank Ratio is stored as its default "1.0" and a blank Cash as "0"; a
				// non-numeric one is rejected. Other columns and null values pass through unchanged.
				if (value.toString().trim().length() == 0)
					return RATIO.equals(columnName) ? "1.0" : "0";
				
				// Any text Double.parseDouble accepts passes, such as " 2.5 " or "1e3"; the value
				// is returned as given, not as the parsed number.
				try{
					Double.parseDouble(value.toString());
				}
				catch(Exception ex){
					throw new IllegalArgumentException("Expecting a number.");
				}
			}
		}
		
		return value;
	}
	
	@Override
	public boolean calculateSyntheticSymbolDataAttributes(SyntheticSymbol ssym) {
		MonitoredPair mPair = (MonitoredPair)ssym;
		
		// The ticket-independent entry point prices with a second ratio of 1.
		return calculateSyntheticSymbolDataAttributes(mPair, 1);
	}
	
	
	/**
	 * Reads the pair's Ratio (default 1) and Cash (default 0); an unparseable value returns false
	 * without touching the stored prices. Prices are computed with switchSymbolsForUnwind set, so
	 * the unwind side takes its prices from the opposite symbols.
	 */
	public boolean calculateSyntheticSymbolDataAttributes(MonitoredPair mPair, double ratio2) {
		double ratio = 1;
		Object mPairAtt = mPair.getAttribute(RATIO);
		if (mPairAtt != null) {
			try {
				ratio = Double.parseDouble(mPairAtt.toString());
			} catch (Exception e) {
				return false;
			}
		}
		
		double cash = 0;
		
		mPairAtt = mPair.getAttribute(CASH);
		if (mPairAtt != null) {
			try {
				cash = Double.parseDouble(mPairAtt.toString());
			} catch (Exception e) {
				return false;
			}
		}
	
		double[] prices = calculateLimitPrices(mPair.getSubscribedSymbolData1(), mPair.getSubscribedSymbolData2(), ratio, ratio2, cash, true);
		if (prices == null) {
			return false;
		}
		
		// Both setters always run; the result is true if either setPriceADValue call returns true.
		boolean setupChanged = setPriceADValue(mPair.getSyntheticSymbolData(), 3899, prices[0]);
		boolean unwindChanged = setPriceADValue(mPair.getSyntheticSymbolData(), 3900, prices[1]);
		return setupChanged || unwindChanged;
	}

	/**
	 * Returns {setup, unwind}, or null when either symbol is missing. Setup = sell * ratio1 + cash
	 * - buy * ratio2, with buy from symbol 1 attribute 34 and sell from symbol 2 attribute 35; for
	 * example, buy 10.00, sell 5.10, ratio1 2, ratio2 1 and cash 0.20 give 0.40. Unwind = buy *
	 * ratio1 + cash - sell * ratio2, where switchSymbolsForUnwind first takes buy from symbol 2
	 * and sell from symbol 1.
	 */
	public double[] calculateLimitPrices(SymbolData symbolData1, SymbolData symbolData2, double ratio1, double ratio2, double cash, boolean switchSymbolsForUnwind) {
		if (symbolData1 != null && symbolData2 != null) {
			PriceAD buy = (PriceAD)symbolData1.getAttribute(34);
			PriceAD sell = (PriceAD)symbolData2.getAttribute(35);
			
			//	= -((buy cost) - (sell credit))
			double[] results = new double[2];
			results[0]= -1*((buy.getDoubleValue()*ratio2)-((sell.getDoubleValue()*ratio1)+cash));
			
			if (switchSymbolsForUnwind) {
				buy = (PriceAD)symbolData2.getAttribute(34);
				sell = (PriceAD)symbolData1.getAttribute(35);
			}
			
			results[1]= -1*((sell.getDoubleValue()*ratio2)-((buy.getDoubleValue()*ratio1)+cash));
			return results;
		}
		return null;
	}
	
	
	/**
	 * Remembers the pair and names the ticket after it. fill is called with 1, 0 for an UNWIND
	 * event and with 0, 1 otherwise. The mode is set before suggestLimitPrice(mPair), which picks
	 * the precomputed unwind or setup price according to that mode.
	 */
	@Override
	public void openTicketEvent(SyntheticSymbolEvent mpe) {
		mPair = (MonitoredPair)mpe.getSyntheticSymbol();
		
		setSyntheticSymbolName(mPair.getName());
		
		if (mpe.typeEquals(SyntheticSymbolEvent.Type.UNWIND)) {
			setCurrentMode(AbstractMultiLegStrategy.Mode.UNWIND);
			fill(mPair, 1, 0);
			
		} else {
			setCurrentMode(AbstractMultiLegStrategy.Mode.SETUP);
			fill(mPair, 0, 1);
		}
		
		suggestLimitPrice(mPair);
	}
	
	/**
	 * Sets both legs from the pair, then copies the pair's Ratio and Cash into the basket; a value
	 * that is not a number is logged, and the basket keeps its previous value.
	 */
	public void fill(MonitoredPair mPair, int leg1, int leg2) {
		setSymbol(leg1, mPair);
		setSymbol(leg2, mPair);
		
		Object ratioAtt = mPair.getAttribute(RATIO);
		if (ratioAtt != null) {
			try {
				Double d = Double.parseDouble(ratioAtt.toString());
				getModel(false).getBasketAttribute(RATIO).setValue(d);
				
			} catch (NumberFormatException e) {
				Log.err(this, "Unable to set " + RATIO + " attribute from monitored pair value (expecting double): " + mPair.getAttribute(RATIO).toString());
			}
		}
		
		Object cashAtt = mPair.getAttribute(CASH);
		if (cashAtt != null) {
			try {
				Double d = Double.parseDouble(cashAtt.toString());
				getModel(false).getBasketAttribute(CASH).setValue(d);
				
			} catch (NumberFormatException e) {
				Log.err(this, "Unable to set " + CASH + " attribute from monitored pair value (expecting double): " + mPair.getAttribute(CASH).toString());
			}
		}
	}
	
	/**
	 * The defaults Ratio "1.0" and Cash "0" are put first, then replaced by the basket's values
	 * where those are non-null, stored as strings. Any exception is logged and the pair is still
	 * returned, possibly holding only the defaults.
	 */
	@Override
	public MonitoredPair createSyntheticSymbol() {
		MonitoredPair mPair = (MonitoredPair)super.createSyntheticSymbol();
		try {
			initializeSyntheticSymbol(mPair);
			
			if (getModel(false).getBasketAttribute(RATIO).getValue() != null)
				mPair.putAttribute(RATIO, getModel(false).getBasketAttribute(RATIO).getValue().toString());
			
			if (getModel(false).getBasketAttribute(CASH).getValue() != null)
				mPair.putAttribute(CASH, getModel(false).getBasketAttribute(CASH).getValue().toString());
			
		} catch (Exception e) {
			Log.err(this, "Error creating monitored pair from ticket", e);
		}
		return mPair;
	}
	
	/**
	 * A new array on each call, naming the two pair attributes this strategy edits and validates.
	 */
	@Override
	public String[] getSyntheticSymbolAttributeNames() {
		String[] columns = {RATIO, CASH};
		return columns;
	}
	
	
	/**
	 * Gives a pair the same defaults that calculateSyntheticSymbolDataAttributes() assumes when an
	 * attribute is missing.
	 */
	@Override
	public void initializeSyntheticSymbol(SyntheticSymbol ssym) {
		MonitoredPair mPair = (MonitoredPair)ssym;
		
		mPair.putAttribute(RATIO, "1.0");
		mPair.putAttribute(CASH, "0");
	}
	
	/**
	 * Only the main quantity leg's shares are taken from the order, read from its attribute 22 as
	 * an integer.
	 */
	@Override
	public void setAttributesFromAction(OrderAttributes orderAttributes) {
		IntegerAttribute sizeAttribute =(IntegerAttribute) orderAttributes.get(22);
		int size = sizeAttribute.getInteger();
		PairsAttribute shares = getModel().getLeg(mainQtyLeg).getLegAttribute(SHARES);
		shares.setValue(size);
	}
	
	
	/**
	 * The button's action listener calls this overload, which uses a second ratio of 1.
	 */
	public void suggestLimitPrice() {
		suggestLimitPrice(1.0);
	}
	
	/**
	 * Reads Ratio and Cash from the basket, accepting a Double or a numeric String; any other
	 * value is logged and the default 1 or 0 is used. Legs 0 and 1 are priced without the unwind
	 * symbol switch, and the setup or unwind result is written to the basket Limit according to
	 * the current mode. If a symbol is missing, the limit is left unchanged.
	 */
	public void suggestLimitPrice(double ratio2) {
		PairsAttribute att = getModel(false).getBasketAttribute(LIMIT);
		SymbolData sym1 = getModel(false).getLeg(0).getSymbolData();
		SymbolData sym2 = getModel(false).getLeg(1).getSymbolData();
		double ratio = 1;
		double cash = 0;
		
		try {
			Object obj = getModel(false).getBasketAttribute(RATIO).getValue();
			if (obj instanceof Double) {
				ratio = ((Double)obj).doubleValue();
			}
			else if (obj instanceof String) {
				ratio = Double.parseDouble(obj.toString());
			}
			else {
				Log.err(this, "Unable to get value for ratio " + obj);
			}
			
			obj = getModel(false).getBasketAttribute(CASH).getValue();
			if (obj instanceof Double) {
				cash = ((Double)obj).doubleValue();
			}
			else if (obj instanceof String) {
				cash = Double.parseDouble(obj.toString());
			}
			else {
				Log.err(this, "Unable to get value for cash " + obj);
			}			
			
		} catch (Exception e) {
		}
		
		double[] prices = calculateLimitPrices(sym1, sym2, ratio, ratio2, cash, false);

		if (prices != null) {
			if (getCurrentMode().toString().equals(AbstractMultiLegStrategy.Mode.SETUP.toString())) {
				att.setValue(prices[0]);
			} else if (getCurrentMode().toString().equals(AbstractMultiLegStrategy.Mode.UNWIND.toString())){
				att.setValue(prices[1]);
			}
		}
	}
	
	/**
	 * Uses the pair's precomputed unwind (3900) or setup (3899) price instead of live quotes; when
	 * that attribute is absent, the limit stays as it is.
	 */
	public void suggestLimitPrice(MonitoredPair mPair) {
		PairsAttribute att = getModel(false).getBasketAttribute(LIMIT);
		PriceAD priceAD = null;
		
		if (getCurrentMode().equals(AbstractMultiLegStrategy.Mode.UNWIND)) {
			priceAD = (PriceAD) mPair.getSyntheticSymbolData().getAttribute(3900);
		} else if (getCurrentMode().equals(AbstractMultiLegStrategy.Mode.SETUP)) {
			priceAD = (PriceAD) mPair.getSyntheticSymbolData().getAttribute(3899);
		}
		
		if (priceAD != null) {
			att.setValue(priceAD.getDoubleValue());
		}
	}
	
	/**
	 * The formula text uses the HTML entities for < and >, and the current mode is passed along to
	 * the panel.
	 */
	public void setFormulaDisplay() {
		if (getCurrentMode().equals(AbstractMultiLegStrategy.Mode.SETUP)) {
			rulePanel.setFormulaText("(BUY + Limit) - (SELL + Cash) &lt; 0", getCurrentMode());
		} else {
			rulePanel.setFormulaText("(SELL + Limit) - (BUY + Cash) &gt; 0", getCurrentMode());
		}
	}
}
