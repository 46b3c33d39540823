/*
 * Risk-arbitrage pairs ticket that builds on the ratio strategy by adding a per-leg Price Ratio
 * and a basket-level Cash amount. The spread it evaluates is (sell leg price × its ratio) − (buy
 * leg price × its ratio) + cash, compared against the spread limit. init creates the attributes
 * that the panel, the in-the-money display and the limit suggestion read later, so it must run
 * first. The remaining overrides copy cash and ratios between the ticket and a MonitoredPair. They
 * keep per-leg ratios and the older Buy Ratio/Sell Ratio columns in step, and they write setup and
 * unwind limit prices into the pair's synthetic symbol data.
 */
package com.rentazo.fa.view.oe.pairs.strategy;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbol;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPair;
import com.rentazo.fa.view.oe.pairs.AbstractMultiLegStrategy;
import com.rentazo.fa.view.oe.pairs.PairsLeg;
import com.rentazo.fa.view.oe.pairs.PairsUtils;
import com.rentazo.fa.view.oe.pairs.attributes.DoubleBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.DoubleLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsAttribute;
import com.rentazo.util.Util;

import java.text.MessageFormat;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Risk Arb class.
 */
public class JPMPAIRSRISKARBABSStrategy extends JPMPAIRSRATIOStrategy
{
   /**
    * Used only to look up the FIX id for the ratio attribute, whose display title is PRICE_RATIO.
    */
   protected static final String EIE_PRICE_RATIO = "Ratio";
   public static final String PRICE_RATIO = "Price Ratio";
   public static final String BUY_RATIO = "Buy Ratio";
   public static final String SELL_RATIO = "Sell Ratio";
   public static final String EIE_CASH = "Cash";
   /**
    * Created in init; getSpreadLimitPanelPanel, setInTheMoneyDisplay and suggestLimitPrice all
    * dereference it.
    */
   protected DoubleBasketAttribute cashAttr;
   
   /**
    * Constant true, so getSyntheticSymbolAttributeNames() always returns the four legacy column
    * names.
    */
   private static final boolean SUPPORT_OLD = true;

   @Override
   public boolean init()
   {
      // The parent's leg model must exist before a leg attribute can be inserted; its result is
      // returned whatever the later steps do.
      boolean superResult = super.init();

      // A default ratio of 1.0 makes an untouched ticket evaluate the plain price difference plus
      // cash.
      DoubleLegAttribute ratioAttribute = new DoubleLegAttribute(getTicketId(), null, PRICE_RATIO);
      ratioAttribute.oeId(getFixIdForTitle(EIE_PRICE_RATIO));
      ratioAttribute.defaultValue(1.0d);
      ratioAttribute.setDecimalPlaces(5);
      ratioAttribute.transform(dxform);
      insertLegAttribute(2, ratioAttribute);
      
      cashAttr = new DoubleBasketAttribute(getTicketId(), EIE_CASH);
      cashAttr.oeId(getFixIdForTitle(EIE_CASH));
      // Starting at 0 means cash adds nothing to the spread until the user sets it.
      cashAttr.setValue(0.0d);
      cashAttr.transform(dxform);
      addBasketAttribute(cashAttr);
      
      return superResult;
   }

   @Override
   protected JPanel getSpreadLimitPanelPanel()
   {
      // Columns are spacer, right-aligned label, spacer, limit field, spacer, suggest button and a
      // growing spacer; rows come from twoRowsSpec.
      JPanel panel = new JPanel(new FormLayout("2dlu, left:[125px,default], 2dlu, fill:default, 1dlu, default, 2dlu:grow",
                                               twoRowsSpec));
      panel.add(new JLabel("Spread Limit ($): "), cc.xy(2, 2, CellConstraints.RIGHT, CellConstraints.CENTER));
      panel.add(spreadLimitAttr.getComponent(), cc.xy(4, 2));
      panel.add(btnSuggestLimitPrice, cc.xy(6, 2));
      addToPanel(panel, cc, cashAttr, 4, 2);
      return panel;
   }

   @Override
   public void setInTheMoneyDisplay()
   {
      // Counts legs with a non-NaN price; 0, 1 or 2 selects how much of the formula is shown and
      // whether it is evaluated.
      int symbolCount = 0;
      String termADesc = "(Sell * Sell Ratio)";
      String termBDesc = "(Buy * Buy Ratio)";
      String comparison = " &ge; ";
      // Unwind swaps the two term descriptions and flips the comparison to ≤, matching the unwind
      // test further down.
      if (getCurrentMode().equals(AbstractMultiLegStrategy.Mode.UNWIND))
      {
         termADesc = "(Buy * Buy Ratio)";
         termBDesc = "(Sell * Sell Ratio)";
         comparison = " &le; ";
      }
      // Leg 1 here supplies term A and leg 2 term B; the PRICE_RATIO lookup relies on init having
      // added that attribute to each leg.
      PairsLeg leg1 = getModel(false).getLeg(otherQtyLeg);
      Double price1 = PairsUtils.getPrice(leg1);
      Double ratio1 = leg1.getLegAttribute(PRICE_RATIO).getDoubleValue();
      if (!price1.isNaN())
      {
         symbolCount++;
      }
      
      PairsLeg leg2 = getModel(false).getLeg(mainQtyLeg);
      Double price2 = PairsUtils.getPrice(leg2);
      Double ratio2 = leg2.getLegAttribute(PRICE_RATIO).getDoubleValue();
      if (!price2.isNaN())
      {
         symbolCount++;
      }
      
      // cashStr is fixed before cash is defaulted to 0, so a blank cash shows the word "Cash" in
      // the text while the arithmetic uses 0.
      Double limit = spreadLimitAttr.getDoubleValue();
      Double cash = cashAttr.getDoubleValue();
      String cashStr = (cash == null || cash.isNaN()) ? EIE_CASH : MessageFormat.format("{0, number, #.00}", cash);
      if (limit == null || limit.isNaN())
      {
         limit = 0.0d;
      }
      if (cash == null || cash.isNaN())
      {
         cash = 0.0d;
      }
      
      // A priced leg shows symbol, price and ratio; an unpriced one keeps its placeholder
      // description.
      String termA = price1.isNaN() ? termADesc : MessageFormat.format("({0} @ {1, number, #.00} * {2, number, #.00})",
                                                                       leg1.getSymbolData().getDisplaySymbolString(), price1,
                                                                       ratio1);
      String termB = price2.isNaN() ? termBDesc : MessageFormat.format("({0} @ {1, number, #.00} * {2, number, #.00})",
                                                                       leg2.getSymbolData().getDisplaySymbolString(), price2,
                                                                       ratio2);
      
      // Three display rows follow: the symbolic formula, prices substituted, then products.
      // Example: price1 50, ratio1 2, price2 90, ratio2 1, cash 5 gives row three "100.00 - 90.00
      // + 5.00 = 15.00".
      String formula = termADesc + " - " + termBDesc + " + " + cashStr;
      String intermediateResult = termA + " - " + termB + " + " + cashStr;
      String intermediateResult2 = "";
      termA = price1.isNaN() ? termADesc : MessageFormat.format("{0, number, #.00}", (price1 * ratio1));
      termB = price2.isNaN() ? termBDesc : MessageFormat.format("{0, number, #.00}", (price2 * ratio2));
      intermediateResult2 = termA + " - " + termB + " + " + cashStr + " = ";
      
      // Stays 0 unless both legs are priced, so with one priced leg the third row ends in 0.00.
      Double result = 0.0d;
      if (symbolCount == 2)
      {
         Double termAValue = (price1 * ratio1);
         Double termBValue = (price2 * ratio2);
         result = termAValue - termBValue + cash;
      }
      
      // With 0 prices only the formula row appears, with 1 all rows appear but in-the-money is
      // cleared, and with 2 the result is judged.
      switch (symbolCount)
      {
      case 0:
         rulePanel.setFormulaText(MessageFormat.format("<html><body><table width=\"100%\"><tr><td align=\"right\">{0}<td>{1}<td>{2}</table></body></html>",
                                                       formula, comparison, "Limit"));
         rulePanel.setInTheMoney(null);
         setTicketStatusText("");
         break;
      case 1:
         rulePanel.setFormulaText(MessageFormat.format("<html><body><table width=\"100%\"><tr><td align=\"right\">{0}<td>{1}<td>{2}<tr><td align=\"right\">{4}<td>{1}<td>{3}<tr><td align=\"right\">{5} {6, number, #.00}<td>{1}<td>{3}</table></body></html>",
                                                       formula, comparison, "Limit", limit, intermediateResult,
                                                       intermediateResult2, result));
         rulePanel.setInTheMoney(null);
         setTicketStatusText("");
         break;
      case 2:
      {
         rulePanel.setFormulaText(MessageFormat.format("<html><body><table width=\"100%\"><tr><td align=\"right\">{0}<td>{1}<td>{2}<tr><td align=\"right\">{4}<td>{1}<td>{3}<tr><td align=\"right\">{5} {6, number, #.00}<td>{1}<td>{3}</table></body></html>",
                                                       formula, comparison, "Limit", limit, intermediateResult,
                                                       intermediateResult2, result));
         // Setup is in the money when result ≥ limit, unwind when result ≤ limit, and any other
         // mode gives false. With the example result 15 and limit 10, setup is in the money; a
         // blank limit counts as 0.
         boolean inTheMoney = (getCurrentMode().equals(AbstractMultiLegStrategy.Mode.SETUP) && result >= limit)
                              || (getCurrentMode().equals(AbstractMultiLegStrategy.Mode.UNWIND) && result <= limit);
         rulePanel.setInTheMoney(inTheMoney);
         setTicketStatusText("<html><body><b><font size=+1 color=" + (inTheMoney ? "green>In the Money" : "gray>Out of the Money")
                             + "</font></b></body></html>");
         break;
      }
      }
      // Suggesting a limit needs both leg prices.
      btnSuggestLimitPrice.setEnabled(symbolCount == 2);
   }

   @Override
   public void fill(MonitoredPair mPair, int leg1, int leg2)
   {
      // The parent fills its own attributes first; cash and ratios are then taken from the pair,
      // with ratios falling back to the legacy columns.
      super.fill(mPair, leg1, leg2);
      
      getAttr(EIE_CASH).setValue(mPair.getValueForColumn(EIE_CASH));
      
      Object priceRatio1 = getPriceRatio1(mPair);
      Object priceRatio2 = getPriceRatio2(mPair);
      
      // The leg-0 ratio goes to the ticket leg at index leg1 and the leg-1 ratio to index leg2.
      getAttr(leg1, PRICE_RATIO).setValue(priceRatio1);
      getAttr(leg2, PRICE_RATIO).setValue(priceRatio2);
   }

   @Override
   public SyntheticSymbol createSyntheticSymbol()
   {
      // Cash is stored as text only when the ticket holds a value; any failure is logged and the
      // pair is still returned.
      MonitoredPair mPair = (MonitoredPair) super.createSyntheticSymbol();
      
      try
      {
         if (getModel(false).getBasketAttribute(EIE_CASH).getValue() != null)
            mPair.putAttribute(EIE_CASH, getModel(false).getBasketAttribute(EIE_CASH).getValue().toString());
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
	   // Pair-level names for the older layout, which keeps both ratios as basket columns.
	   if (SUPPORT_OLD)
	   {
		   String[] columns = {"Spread Limit", "Cash", "Buy Ratio", "Sell Ratio"};
		   return columns;
	   }
	   
	   return null;
   }

   @Override
   public void getSyntheticSymbolAttributeNames(List<String> basketAttrs, List<String> legAttrs)
   {
	   // In the newer layout the ratio lives on each leg and cash on the basket.
	   legAttrs.add(PRICE_RATIO);
	   basketAttrs.add(EIE_CASH);
   }

   @Override
   public void initializeSyntheticSymbol(SyntheticSymbol ssym)
   {
      // Defaults are written in both the legacy and per-leg forms, so either reader sees ratios of
      // 1.0 and cash of 0.
      super.initializeSyntheticSymbol(ssym);
      MonitoredPair mPair = (MonitoredPair) ssym;
      mPair.putAttribute(EIE_CASH, "0.0");
      mPair.putAttribute("Buy Ratio", "1.0");
      mPair.putAttribute("Sell Ratio", "1.0");
      mPair.putAttribute(0, PRICE_RATIO, "1.0");
      mPair.putAttribute(1, PRICE_RATIO, "1.0");
   }

   @Override
   public void fixupSyntheticSymbol(SyntheticSymbol ssym)
   {
      // Each ratio is taken from its leg attribute, or failing that from the legacy column, or
      // 1.0. All four forms are then rewritten to match. Example: a pair with only Buy Ratio 2.0
      // ends with leg 0 ratio 2.0 and Sell Ratio 1.0.
      MonitoredPair mPair = (MonitoredPair) ssym;
      Object priceRatio1 = getPriceRatio1(mPair);
      Object priceRatio2 = getPriceRatio2(mPair);
      if (priceRatio1 == null)
         priceRatio1 = 1.0d;
      if (priceRatio2 == null)
         priceRatio2 = 1.0d;
      mPair.putAttribute(BUY_RATIO, priceRatio1);
      mPair.putAttribute(SELL_RATIO, priceRatio2);
      mPair.putAttribute(0, PRICE_RATIO, priceRatio1);
      mPair.putAttribute(1, PRICE_RATIO, priceRatio2);
   }

   @Override
   public Object getValueForColumn(SyntheticSymbol ssym, String columnName)
   {
      MonitoredPair mPair = (MonitoredPair) ssym;
      // The description is built only when all four values are present, otherwise it is an empty
      // string.
      if (columnName.equals("Description"))
      {
         Object spreadLimit = mPair.getAttribute("Spread Limit");
         Object cash = mPair.getAttribute(EIE_CASH);
         Object buyRatio = getPriceRatio1(mPair);
         Object sellRatio = getPriceRatio2(mPair);
         return (spreadLimit == null || cash == null || buyRatio == null || sellRatio == null) ? "" : "Spread Limit = " + spreadLimit.toString() + ", cash = " + cash.toString()
                                                        + ", buy ratio = " + buyRatio.toString() + ", sell ratio = "
                                                        + sellRatio.toString();
      }
      else
         return super.getValueForColumn(mPair, columnName);
   }
   
   /**
    * Returns the leg-0 ratio, falling back to the legacy Buy Ratio column, or null if neither
    * exists; getPriceRatio2 does the same for leg 1 and Sell Ratio.
    */
   private Object getPriceRatio1(MonitoredPair mPair)
   {
	   Object priceRatio = mPair.getAttribute(0, PRICE_RATIO);
	   if (priceRatio == null)
		   priceRatio = mPair.getValueForColumn(BUY_RATIO);
	   
	   return priceRatio;
   }
   
   private Object getPriceRatio2(MonitoredPair mPair)
   {
	   Object priceRatio = mPair.getAttribute(1, PRICE_RATIO);
	   if (priceRatio == null)
		   priceRatio = mPair.getValueForColumn(SELL_RATIO);
	   
	   return priceRatio;
   }

   @Override
   public Object validateValueForColumn(SyntheticSymbol ssym, Object value, String columnName) throws IllegalArgumentException
   {
	   if (value != null && (EIE_CASH.equals(columnName)
		   || BUY_RATIO.equals(columnName)
		   || SELL_RATIO.equals(columnName)))
	   {
		   // A blank Cash is stored as "0" and a blank ratio as its default "1.0". A non-blank
		   // entry is only checked to parse and is returned unchanged, as text.
		   if (value.toString().trim().length() == 0)
			   return EIE_CASH.equals(columnName) ? "0" : "1.0";

		   // A non-numeric entry is rejected with "Expecting a number."; null values and all other
		   // columns go to the parent.
		   try
		   {
			   Double.parseDouble(value.toString());
		   }
		   catch (Exception ex)
		   {
			   throw new IllegalArgumentException("Expecting a number.");
		   }

		   return value;
	   }

	   return super.validateValueForColumn(ssym, value, columnName);
   }

   @Override
   public boolean calculateSyntheticSymbolDataAttributes(SyntheticSymbol ssym)
   {
      MonitoredPair mPair = (MonitoredPair) ssym;
      
      // Layout expected by calculateLimitPrices: [0] spread limit, [1] cash, [2] leg-0 ratio, [3]
      // leg-1 ratio. An absent value stays 0.0, so a missing ratio counts as 0 here, not 1. An
      // unparseable value returns false before anything is written.
      double[] params = new double[4];
      Object attr = mPair.getAttribute("Spread Limit");
      if (attr != null)
      {
         try
         {
            params[0] = Double.parseDouble(attr.toString());
         }
         catch (Exception ignored)
         {
            return false;
         }
      }
      attr = mPair.getAttribute(EIE_CASH);
      if (attr != null)
      {
         try
         {
            params[1] = Double.parseDouble(attr.toString());
         }
         catch (Exception ignored)
         {
            return false;
         }
      }
      attr = getPriceRatio1(mPair);
      if (attr != null)
      {
         try
         {
            params[2] = Double.parseDouble(attr.toString());
         }
         catch (Exception ignored)
         {
            return false;
         }
      }
      attr = getPriceRatio2(mPair);
      if (attr != null)
      {
         try
         {
            params[3] = Double.parseDouble(attr.toString());
         }
         catch (Exception ignored)
         {
            return false;
         }
      }
      
      // Null when either subscribed symbol data is missing, in which case nothing is written.
      double[] prices = calculateLimitPrices(mPair.getSubscribedSymbolData1(), mPair.getSubscribedSymbolData2(), params, true);
      if (prices == null)
         return false;
      
      // The result reports only whether attributes 3899 or 3900 changed; the later writes to 35
      // and 34 do not affect it.
      boolean setupChanged = setPriceADValue(mPair.getSyntheticSymbolData(), 3899, prices[0]);
      boolean unwindChanged = setPriceADValue(mPair.getSyntheticSymbolData(), 3900, prices[1]);
      // Copy the prices into the bid/ask accordingly
      setPriceADValue(mPair.getSyntheticSymbolData(), 35, prices[0]);
      setPriceADValue(mPair.getSyntheticSymbolData(), 34, prices[1]);
      return setupChanged || unwindChanged;
   }

   @Override
   public double[] calculateLimitPrices(SymbolData symbolData1, SymbolData symbolData2, double[] params,
                                        boolean switchSymbolsForUnwind)
   {
      // Returns null unless both symbols are present and exactly four parameters are given.
      if (symbolData1 == null || symbolData2 == null || params.length != 4)
         return null;
      
      // Setup reads attribute 34 of the first symbol as the buy side and attribute 35 of the
      // second as the sell side.
      Double buy = ((PriceAD) symbolData1.getAttribute(34)).getDoubleValue();
      Double sell = ((PriceAD) symbolData2.getAttribute(35)).getDoubleValue();
      Double limit = params[0];
      Double cash = params[1];
      Double buyRatio = params[2];
      Double sellRatio = params[3];
      
      double[] results = new double[2];
      
      // Example: sell 50 × 2, buy 90 × 1, cash 5, limit 10 gives 100 − 90 + 5 − 10 = 5.
      results[0] = (sell * sellRatio) - (buy * buyRatio) + cash - limit;
      // showCalcs comes from the parent and only prints a trace to standard output.
      if (showCalcs)
         System.out.println("risk arb abs setup: (" + sell + "*" + sellRatio + ") - (" + buy + "*" +
                            buyRatio + ") + " + cash + " - " + limit + " = " + results[0]);
      
      // Switching reads the opposite attribute from each symbol and swaps the ratios; without it
      // unwind reuses the setup prices and ratios with the terms reversed.
      if (switchSymbolsForUnwind)
      {
         buy = ((PriceAD) symbolData2.getAttribute(34)).getDoubleValue();
         sell = ((PriceAD) symbolData1.getAttribute(35)).getDoubleValue();
         buyRatio = params[3];
         sellRatio = params[2];
      }
      // Example with switching: symbol 2 attribute 34 at 91, symbol 1 attribute 35 at 49,
      // params[2] 2 and params[3] 1 give 91 × 1 − 49 × 2 + 5 − 10 = −12.
      results[1] = (buy * buyRatio) - (sell * sellRatio) + cash - limit;
      if (showCalcs)
         System.out.println("risk arb abs unwind: (" + buy + "*" + buyRatio + ") - (" + sell
                            + "*" + sellRatio + ") + " + cash + " - " + limit + " = "
                            + results[1]);
      
      return results;
   }

   @Override
   public void suggestLimitPrice()
   {
      // Legs 0 and 1 are used directly here, unlike the display, which goes through otherQtyLeg
      // and mainQtyLeg.
      SymbolData sym1 = getModel(false).getLeg(0).getSymbolData();
      SymbolData sym2 = getModel(false).getLeg(1).getSymbolData();
      if (sym1 != null & sym2 != null)
      {
         double[] params = new double[4];
         // With the limit at 0, the computed value is the spread itself, which becomes the
         // suggested limit; a missing ratio attribute leaves 0.
         params[0] = 0.0d;
         params[1] = cashAttr.getValue() == null ? 0.0d : cashAttr.getDoubleValue();
         PairsAttribute ratio1Attr = getModel(false).getLeg(0).getLegAttribute(PRICE_RATIO);
         if (ratio1Attr != null)
            params[2] = ratio1Attr.getDoubleValue();
         PairsAttribute ratio2Attr = getModel(false).getLeg(1).getLegAttribute(PRICE_RATIO);
         if (ratio2Attr != null)
            params[3] = ratio2Attr.getDoubleValue();

         Double price = 0.0d;
         // Setup takes results[0] with symbols in leg order. Unwind passes symbols and ratios
         // swapped and takes results[1]; calculateLimitPrices swaps again, giving leg-0 attribute
         // 34 × leg-0 ratio − leg-1 attribute 35 × leg-1 ratio + cash.
         if (getCurrentMode().equals(AbstractMultiLegStrategy.Mode.SETUP))
         {
            double[] prices = calculateLimitPrices(sym1, sym2, params, true);
            price = prices[0];
         }
         else
         {
            params[2] = ratio2Attr.getDoubleValue();
            params[3] = ratio1Attr.getDoubleValue();

            double[] prices = calculateLimitPrices(sym2, sym1, params, true);
            price = prices[1];
         }

         // round to nearest penny
         spreadLimitAttr.setValue(Util.round(price.doubleValue(), 2));
      }
   }

   @Override
   public String getBidPriceRule()
   {
      // Machine rule for the bid, using leg 2's bid and leg 1's ask; cash is added and the limit
      // is not subtracted.
      return "(Symbol.Leg2.Bid * AlgoParameter.Leg2.PriceRatio) - (Symbol.Leg1.Ask * AlgoParameter.Leg1.PriceRatio) + AlgoParameter.Cash";
   }

   @Override
   public String getAskPriceRule()
   {
      // Mirror of the bid rule, using leg 2's ask and leg 1's bid.
      return "(Symbol.Leg2.Ask * AlgoParameter.Leg2.PriceRatio) - (Symbol.Leg1.Bid * AlgoParameter.Leg1.PriceRatio) + AlgoParameter.Cash";
   }


   // rules for display to user
   @Override
   public String getBidPriceRuleDisplay()
   {
	   // A quoted expression whose escaped quotes wrap literal text, so the evaluated label reads
	   // like "(XYZ Bid * Price Ratio) - (ABC Ask * Price Ratio) + Cash".
	   return "\"(\" + Symbol.Leg2.Symbol + \" Bid * Price Ratio) - (\" + Symbol.Leg1.Symbol + \" Ask * Price Ratio) + Cash\"";
   }

   @Override
   public String getAskPriceRuleDisplay()
   {
	   return "\"(\" + Symbol.Leg2.Symbol + \" Ask * Price Ratio) - (\" + Symbol.Leg1.Symbol + \" Bid * Price Ratio) + Cash\"";
   }

}
