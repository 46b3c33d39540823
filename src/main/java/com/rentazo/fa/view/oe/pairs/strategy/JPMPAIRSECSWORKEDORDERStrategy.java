/*
 * Order-ticket strategy for a two-leg pair that adds trading parameters (underlying strategy,
 * participation rate, would spread) and ratio settings (ratio, cash offset, ratio type) to what
 * the parent strategy provides. init creates these basket attributes, getBottomPanel lays them out
 * beside the trading-horizon panel and above an activation rule panel, and setInTheMoneyDisplay
 * fills that rule panel with ratio times the buy leg's price, minus the sell leg's price, plus
 * cash. Ratio and cash also travel on a MonitoredPair as text. createSyntheticSymbol and
 * openTicketEvent copy them between ticket and pair, and calculateSyntheticSymbolDataAttributes
 * uses them to store negated setup and unwind prices that getValueForColumn shows.
 */
package com.rentazo.fa.view.oe.pairs.strategy;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbol;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolEvent;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPair;
import com.rentazo.fa.view.oe.pairs.AbstractMultiLegStrategy;
import com.rentazo.fa.view.oe.pairs.ActivationRulePanel;
import com.rentazo.fa.view.oe.pairs.FieldInteraction;
import com.rentazo.fa.view.oe.pairs.PairsLeg;
import com.rentazo.fa.view.oe.pairs.attributes.BlankableDoubleBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.ComboBoxBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsAttribute;

import java.util.Formatter;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class JPMPAIRSECSWORKEDORDERStrategy extends JPMPAIRSDELTA1TWAPStrategy
{
	public static final String EMPTY = "";

	public static final String TWAP = "TWAP";
	public static final String HISTORIC_POV = "HistoricPOV";
	public static final String POV = "POV";
	
	/**
	 * Text placed in the activation rule panel's formula field, both in init and in postInit.
	 */
	protected static final String SPREAD_FORMULA = "Ratio * Ask - Bid + Cash";

	protected static final String SHARE_FOR_SHARE = "ShareForShare";
	protected static final String MONEY_FOR_MONEY = "MoneyForMoney";

	/**
	 * Titles with the EIE_ prefix are only passed to getFixIdForTitle to look up field ids. The
	 * unprefixed constants below are the on-screen labels and the attribute keys.
	 */
	protected static final String EIE_STRATEGY = "Underlying Strategy";
	protected static final String EIE_PCT_VOL = "Max % of Vol";
	protected static final String EIE_WOULD_SPREAD = "Would Spread";
	protected static final String EIE_CASH = "Cash";
	protected static final String EIE_RATIO_TYPE = "Ratio Type";

	protected static final String STRATEGY = "Strategy";
	/**
	 * TWAP is the one option that lets the participation rate stay blank; see isTicketValid.
	 */
	protected static final String[] STRATEGY_OPTIONS = {	TWAP,
															HISTORIC_POV,
															POV, };
	protected static final String PCT_VOL = "Part Rate (%)";
	protected static final String WOULD_SPREAD = "Would Spread";
	protected static final String RATIO = "Ratio";
	protected static final String CASH = "Cash Offset";
	protected static final String RATIO_TYPE = "Type";
	protected static final String[] RATIO_TYPE_OPTIONS =
	{ 	SHARE_FOR_SHARE,
		MONEY_FOR_MONEY, };

	protected ComboBoxBasketAttribute strategyAttr;
	protected BlankableDoubleBasketAttribute pctVolAttr;
	protected BlankableDoubleBasketAttribute wouldSpreadAttr;
	protected BlankableDoubleBasketAttribute ratioAttr;
	protected BlankableDoubleBasketAttribute cashAttr;
	protected ComboBoxBasketAttribute ratioTypeAttr;

	/**
	 * Replaced by a fresh panel in getBottomPanel. After that, the methods below fill the new
	 * instance.
	 */
	protected ActivationRulePanel rulePanel = new ActivationRulePanel();

	@Override
	public boolean init()
	{
		// Assigned before super.init() runs, so the flag already holds true during the parent's
		// setup.
		enableLimitPrices = true;
		
		super.init();

		strategyAttr = new ComboBoxBasketAttribute(getTicketId(), "Strategy", STRATEGY_OPTIONS);
		strategyAttr.oeId(getFixIdForTitle(EIE_STRATEGY));
		addBasketAttribute(strategyAttr);

		// The participation rate starts blank, is shown with no decimals and uses the integer
		// transform.
		pctVolAttr = new BlankableDoubleBasketAttribute(Integer.valueOf(getTicketId()), PCT_VOL);
		pctVolAttr.oeId(getFixIdForTitle(EIE_PCT_VOL));
		pctVolAttr.defaultValue(EMPTY);
		pctVolAttr.setDecimalPlaces(0);
    	pctVolAttr.transform(ixform);
		addBasketAttribute(pctVolAttr);

		wouldSpreadAttr = new BlankableDoubleBasketAttribute(Integer.valueOf(getTicketId()), WOULD_SPREAD);
		wouldSpreadAttr.oeId(getFixIdForTitle(EIE_WOULD_SPREAD));
		wouldSpreadAttr.defaultValue(EMPTY);
		wouldSpreadAttr.setDecimalPlaces(6);
    	wouldSpreadAttr.transform(dxform);
		addBasketAttribute(wouldSpreadAttr);
		
		ratioAttr = new BlankableDoubleBasketAttribute(Integer.valueOf(getTicketId()), RATIO);
        // Unlike the other fields, the ratio looks up its id with its display label, not with an
        // EIE_ title.
        ratioAttr.oeId(getFixIdForTitle(RATIO));
        // The ratio starts at 1.0 and cannot be left blank, so the ratio read in
        // setInTheMoneyDisplay normally has a value.
        ratioAttr.setValue(1.0);
        ratioAttr.setDecimalPlaces(6);
        ratioAttr.transform(dxform);
        ratioAttr.setAllowEmpty(false);
        addBasketAttribute(ratioAttr);
                
        // The cash offset starts blank. setInTheMoneyDisplay treats a blank cash offset as 0.
        cashAttr = new BlankableDoubleBasketAttribute(Integer.valueOf(getTicketId()), CASH, true);
        cashAttr.oeId(getFixIdForTitle(EIE_CASH));
        cashAttr.setDecimalPlaces(2);
        cashAttr.defaultValue(EMPTY);
        cashAttr.transform(dxform);
        addBasketAttribute(cashAttr);
        
        ratioTypeAttr = new ComboBoxBasketAttribute(getTicketId(), RATIO_TYPE, RATIO_TYPE_OPTIONS);
        ratioTypeAttr.oeId(getFixIdForTitle(EIE_RATIO_TYPE));
        addBasketAttribute(ratioTypeAttr);

        // Sets the formula with mode NONE on the panel that exists at this point. postInit sets it
        // again using the current mode.
        rulePanel.setFormulaText(SPREAD_FORMULA, AbstractMultiLegStrategy.Mode.NONE);
        return true;
	}

	@Override
	protected JPanel getBottomPanel()
	{
	    CellConstraints cc = new CellConstraints();
	    
	    // A bounded row size: at least 20px, at most 25px, otherwise the component's preferred
	    // height. The panel layouts below use it for three rows, at rows 2, 4 and 6.
	    String rowSpec = "fill:[20px,default,25px]";
	    JPanel paramsPanel = new JPanel(new FormLayout("2dlu, left:[35dlu,default], 2dlu, fill:default, 2dlu, 2dlu:grow", "3dlu, " + rowSpec + ", 2dlu, " + rowSpec + ", 2dlu, " + rowSpec + ", 3dlu:grow"));
	    addToPanel(paramsPanel, cc, strategyAttr, 2, 2);
	    addToPanel(paramsPanel, cc, pctVolAttr, 4, 2);
	    addToPanel(paramsPanel, cc, wouldSpreadAttr, 6, 2);
	    paramsPanel.setBorder(BorderFactory.createTitledBorder("Trading Parameters"));
	    
	    JPanel ratiosPanel = new JPanel(new FormLayout("2dlu, left:[35dlu,default], 2dlu, fill:default, 2dlu, 2dlu:grow", "3dlu, " + rowSpec + ", 2dlu, " + rowSpec + ", 2dlu, " + rowSpec + ", 3dlu:grow"));
	    addToPanel(ratiosPanel, cc, ratioAttr, 2, 2);
	    addToPanel(ratiosPanel, cc, cashAttr, 4, 2);
	    addToPanel(ratiosPanel, cc, ratioTypeAttr, 6, 2);
	    ratiosPanel.setBorder(BorderFactory.createTitledBorder("Ratios"));
	    
	    rulePanel = new ActivationRulePanel();

	    // Column 2 of the first row stays empty. The horizon, parameter and ratio panels sit side
	    // by side in columns 4, 6 and 8. The rule panel fills row 4 across ten columns starting at
	    // column 2.
	    JPanel mainPanel = new JPanel(new FormLayout("1dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu:grow", "1dlu, fill:default, 2dlu, fill:default, 2dlu"));

	    mainPanel.add(getTradingHorizonPanel(), cc.xy(4, 2));
	    mainPanel.add(paramsPanel, cc.xy(6, 2));
	    mainPanel.add(ratiosPanel, cc.xy(8, 2));
	    mainPanel.add(rulePanel, cc.xyw(2, 4, 10));
	    
        return mainPanel;
	}

	@Override
	public void postInit()
	{
		super.postInit();

		// The mappings are assigned before the formula is refreshed, and the formula text is
		// passed the same current mode.
		getCurrentMode().assignMappings(this);

		// update the activation rule formula field
		rulePanel.setFormulaText(SPREAD_FORMULA, getCurrentMode());
	}

	/**
	 * Refreshes the in-the-money display whenever the ratio changes
	 */
	@Override
	public void defineFieldInteractions()
	{
		super.defineFieldInteractions();
		// Registers the hook on the basket-level RATIO attribute. The attribute and leg arguments
		// are ignored.
		fieldInteractions.add(new FieldInteraction(FieldInteraction.Type.BASKET, RATIO)
		{
			@Override
			public void setDerivedValues(final PairsAttribute attr, final PairsLeg leg)
			{
				// Qualified with the outer class because the call is made from inside the
				// anonymous FieldInteraction.
				JPMPAIRSECSWORKEDORDERStrategy.this.setInTheMoneyDisplay();
			}
		});
	}
	
	/**
	 * Calculate the Ask/Bid spread of the activation rule
	 */
    @Override
    public void setInTheMoneyDisplay()
    {
        // Cleared first, so an early return below leaves blank texts and a zero result rather than
        // values from an earlier update.
        rulePanel.setCalculationText(EMPTY);
        rulePanel.setCalculation2Text(EMPTY);
        rulePanel.setResult(Double.valueOf(0.00));
        
        // buy leg hasn't been initialized yet
        if (getModel(false).getBuyLeg() == null)
        {
            return;
        }

        SymbolData s1 = getModel(false).getBuyLeg().getSymbolData();
        SymbolData s2 = getModel(false).getSellLeg().getSymbolData();

        if (s1 == null || s2 == null)
        {
            return;
        }

        try
        {
            StringBuilder sb = new StringBuilder();
            Formatter f = new Formatter(sb);
            
            // Any exception thrown from here on is caught below and ends the update with whatever
            // texts were already set.
            Double ratio = (Double)ratioAttr.getValue(); 
            Double cash = 0D;
            if(cashAttr.getValue() != null && !cashAttr.getValue().toString().isEmpty())
            	cash = (Double) cashAttr.getValue();
            // The buy leg's attribute 34 and the sell leg's attribute 35 are the same attributes
            // that calculateLimitPrices reads for its setup price.
            PriceAD ask = (PriceAD) s1.getAttribute(34);
            PriceAD bid = (PriceAD) s2.getAttribute(35);
                 

            f.format("%.2f * %s (%.2f)", ratio, s1.getDisplaySymbolString(), ask.getDoubleValue());
            f.format(" - %s (%.2f)", s2.getDisplaySymbolString(), bid.getDoubleValue());
            f.format(" + %.2f" , cash);
            rulePanel.setCalculationText(sb.toString());
            f.close();

            
            sb = new StringBuilder();
            f = new Formatter(sb);
            // Example: ratio 2, ask 10.00, bid 19.50 and cash 0.25 give x = 20.00, so the second
            // line reads "20.00 - 19.50 + 0.25" and the result is 0.75.
            Double x = ratio * ask.getDoubleValue();
            f.format("%.2f - %.2f + %.2f", x, bid.getDoubleValue(), cash);
            rulePanel.setCalculation2Text(sb.toString());
            f.close();
                       
            Double result = x - bid.getDoubleValue() + cash;
            
            rulePanel.setResult(result);

            // Only a strictly negative result counts as in the money. The 0.75 from the example,
            // or exactly zero, shows "Out of the Money". This result equals the negation of
            // calculateLimitPrices' setup price for the same inputs.
            if(result.doubleValue() < 0)
            	setTicketStatusText("<html><body><b><font size=+1 color=green>In the Money</font></b></body></html>");
            else
            	setTicketStatusText("<html><body><b><font size=+1 color=gray>Out of the Money</font></b></body></html>");
            
        }
        catch (Exception e)
        {
        }
    }

	/**
	 * When opening a ticket, pull out the ratio and cash params and assign
	 */
	@Override
	public void openTicketEvent(SyntheticSymbolEvent mpe)
	{
		super.openTicketEvent(mpe);
		MonitoredPair mPair = (MonitoredPair) mpe.getSyntheticSymbol();
		// Ratio and cash are copied from the pair only when present. A value that does not parse
		// as a double is logged, and the ticket field keeps its current value.
		setSyntheticSymbolName(mPair.getName());

		Object ratioAtt = mPair.getAttribute(RATIO);
		if (ratioAtt != null)
		{
			try
			{
				Double d = Double.parseDouble(ratioAtt.toString());
				getModel(false).getBasketAttribute(RATIO).setValue(d);
			}
			catch (NumberFormatException e)
			{
				Log.ui(this, "Unable to set Ratio attribute from monitored pair value (expecting double): "
						 + mPair.getAttribute(RATIO).toString());
			}
		}

		Object cashAtt = mPair.getAttribute(CASH);
		if (cashAtt != null)
		{
			try
			{
				Double d = Double.parseDouble(cashAtt.toString());
				getModel(false).getBasketAttribute(CASH).setValue(d);
			}
			catch (NumberFormatException e)
			{
				Log.ui(this, "Unable to set Cash attribute from monitored pair value (expecting double): "
						 + mPair.getAttribute(CASH).toString());
			}
		}
	}

	@Override
	public SyntheticSymbol createSyntheticSymbol()
	{
		MonitoredPair mPair = (MonitoredPair) super.createSyntheticSymbol();
		// initializeSyntheticSymbol first writes the defaults "1.0" and "0". A non-null ticket
		// value then overwrites each default as its toString text. Any exception is logged, and
		// the pair is still returned.
		try
		{
			// add on any other params
			initializeSyntheticSymbol(mPair);
			if (getModel(false).getBasketAttribute(RATIO).getValue() != null)
			{
				mPair.putAttribute(RATIO, getModel(false).getBasketAttribute(RATIO).getValue().toString());
			}
			if (getModel(false).getBasketAttribute(CASH).getValue() != null)
			{
				mPair.putAttribute(CASH, getModel(false).getBasketAttribute(CASH).getValue().toString());
			}
		}
		catch (Exception e)
		{
			Log.err(this, "Error creating monitored pair from ticket", e);
		}

		return mPair;
	}

	@Override
	public String[] getSyntheticSymbolAttributeNames()
	{
		// The two attribute columns that the pair carries and that validateValueForColumn checks.
		String[] columns = { RATIO, CASH };
		return columns;
	}

	@Override
	public void initializeSyntheticSymbol(SyntheticSymbol ssym)
	{
		MonitoredPair mPair = (MonitoredPair) ssym;
		mPair.putAttribute(RATIO, "1.0");
		mPair.putAttribute(CASH, "0");
	}

	@Override
	public Object getValueForColumn(SyntheticSymbol ssym, String columnName)
	{
		MonitoredPair mPair = (MonitoredPair) ssym;
		if (columnName.equals("Cur Setup") && mPair.getSyntheticSymbolData() != null)
		{
			// Attribute 3899 holds the setup price written by
			// calculateSyntheticSymbolDataAttributes, and 3900 holds the unwind price. If the pair
			// has no synthetic data, these column names fall through to the parent's handling.
			return (PriceAD) mPair.getSyntheticSymbolData().getAttribute(3899);
		}
		else if (columnName.equals("Cur Unwind") && mPair.getSyntheticSymbolData() != null)
		{
			return (PriceAD) mPair.getSyntheticSymbolData().getAttribute(3900);
		}
		else if (columnName.equals("Description"))
		{
			Object ratio = mPair.getAttribute(RATIO);
			Object cash = mPair.getAttribute(CASH);
			if (ratio != null && cash != null)
			{
				// Shows the stored text as is, for example "Ratio = 1.0, Cash = 0". If either
				// attribute is missing, it shows an empty string.
				return "Ratio = " + ratio.toString() + ", Cash = " + cash.toString();
			}
			else
			{
				return "";
			}			
		}
		else
		{
			return super.getValueForColumn(mPair, columnName);
		}
	}

	@Override
	public Object validateValueForColumn(SyntheticSymbol ssym, Object value, String columnName) throws IllegalArgumentException
	{
		// A blank entry becomes the column's default: "1.0" for the ratio and "0" for the cash
		// offset.
		if (value != null && (RATIO.equals(columnName) || CASH.equals(columnName)))
		{
			if (value.toString().trim().length() == 0) 
				return RATIO.equals(columnName) ? "1.0" : "0"; 
			else
				try
				{
					// The parse only validates. A numeric value is returned unchanged as the
					// original object, and a null value passes straight through.
					Double.parseDouble(value.toString());
				}
				catch (Exception ex)
				{
					throw new IllegalArgumentException("Expecting a number.");
				}
		}
		return value;
	}

	@Override
	public boolean calculateSyntheticSymbolDataAttributes(SyntheticSymbol ssym)
	{
		MonitoredPair mPair = (MonitoredPair) ssym;

		// A missing attribute keeps the default ratio of 1.0 or cash of 0. A value that does not
		// parse returns false before any price is computed.
		double ratio = 1.0;
		Object mPairAtt = mPair.getAttribute(RATIO);
		if (mPairAtt != null)
		{
			try
			{
				ratio = Double.parseDouble(mPairAtt.toString());
			}
			catch (Exception e)
			{
				return false;
			}
		}

		double cash = 0;
		mPairAtt = mPair.getAttribute(CASH);
		if (mPairAtt != null)
		{
			try
			{
				cash = Double.parseDouble(mPairAtt.toString());
			}
			catch (Exception e)
			{
				return false;
			}
		}

		// Passing true makes the unwind price use each leg's other side.
		double[] prices = calculateLimitPrices(	mPair.getSubscribedSymbolData1(), mPair.getSubscribedSymbolData2(), ratio, cash,
												true);
		if (prices == null)
		{
			return false;
		}

		// Both prices are always written. The method reports a change when either write reports
		// one.
		boolean setupChanged = setPriceADValue(mPair.getSyntheticSymbolData(), 3899, prices[0]);
		boolean unwindChanged = setPriceADValue(mPair.getSyntheticSymbolData(), 3900, prices[1]);
		return setupChanged || unwindChanged;
	}

	/**
	 * Looks at the bid/ask of each symbol and returns an array of negated
	 * setup and unwind limit prices for the given ratio and cash offset
	 * 
	 * @return the setup and unwind prices, or null if either symbol is missing
	 */
	public double[] calculateLimitPrices(SymbolData symbolData1, SymbolData symbolData2, double ratio1, double cash,
			boolean switchSymbolsForUnwind)
	{
		if (symbolData1 == null || symbolData2 == null)
		{
			return null;
		}

		PriceAD buy = (PriceAD) symbolData1.getAttribute(34);
		PriceAD sell = (PriceAD) symbolData2.getAttribute(35);
		double[] results = new double[2];
		// Setup price example: ratio 2, leg-one attribute 34 = 10.00, leg-two attribute 35 =
		// 19.50, cash 0.25 gives -(20.00 - 19.50 + 0.25) = -0.75.
		results[0] = -1 * ((buy.getDoubleValue() * ratio1) - sell.getDoubleValue() + cash);

		// When the flag is true, attribute 34 is read from leg two and attribute 35 from leg one.
		// When it is false, the setup prices are reused.
		if (switchSymbolsForUnwind)
		{
			buy = (PriceAD) symbolData2.getAttribute(34);
			sell = (PriceAD) symbolData1.getAttribute(35);
		}
		// Unwind price example with the switch: leg-two attribute 34 = 19.60, leg-one attribute 35
		// = 9.90, ratio 2, cash 0.25 gives -(19.60 - 19.80 + 0.25) = -0.05.
		results[1] = -1 * (buy.getDoubleValue() - (sell.getDoubleValue() * ratio1) + cash);

		return results;
	}
	
	 @Override
	 public boolean isTicketValid()
	 {
		String error = null;
		// Every strategy except TWAP needs a participation rate. For example, POV with a blank
		// rate shows "Part Rate (%) required for POV Strategy" and rejects the ticket.
		if(!TWAP.equals(strategyAttr.getValue()) && pctVolAttr.getValue().toString().isEmpty())
		{
			error = PCT_VOL + " required for " + strategyAttr.getValue() + " " + STRATEGY;
		}
		if (error != null)
		{
			JOptionPane.showMessageDialog(this, error, INPUT_ERROR, JOptionPane.ERROR_MESSAGE);
			return false;
		}
	    return true;
	 }
	
	
	public static final String INPUT_ERROR = "Input Error";
	public static final String REQUIRED_FOR = " required for ";

}
