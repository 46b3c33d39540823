/*
 * Builds and recognizes a four-leg iron condor at one expiration: a sold PUT above a bought PUT
 * and a sold CALL below a bought CALL, with call strikes at or above the sold put strike. Sides
 * are fixed at SELL, BUY, SELL, BUY for legs 0 to 3, and params are never read. createStrategy
 * either sets put/call types only when no option is selected, or places the selected option and
 * its chain neighbours into the model's legs. getSubMenu offers one wizard entry, getRiskProfile a
 * flat-topped outline, and isMatch the pattern test.
 */
package com.rentazo.fa.view.oe.options.strategy.generator;

import com.rentazo.fa.data.oc.OptionChain;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyGeneratorListener;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyLeg;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyUtils;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.JMenuItem;

/**
 * Two CALLs and two PUTs with the same expiration date
 */
public class IronCondorOptionStrategy extends AbstractOptionStrategy {

  public IronCondorOptionStrategy() {
    super("Iron Condor", 4);
    setDescription("Two CALLs and two PUTs with the same expiration,\r\n"
        + "a long iron condor sells a lower strike out-of-the-money PUT,\r\n"
        + "buys an even lower out-of-the-money PUT, sells a higher strike\r\n"
        + " out-of-the-money CALL and buys another even higher striking\r\n"
        + " out-of-the-money CALL. The result is net credit to the trader.");
  }

  /**
   * @see com.rentazo.fa.view.oe.options.strategy.generator.AbstractOptionStrategy#createStrategy(java.awt.Component,
   *      com.rentazo.fa.data.oc.OptionChain, java.lang.String, java.lang.String[],
   *      com.rentazo.fa.view.oe.options.strategy.generator.OptionStrategyModel)
   */
  @Override
  public void createStrategy(Component c, OptionChain optionChain, String optionSymbol, String[] params,
      OptionStrategyModel model) {
    // Leg order is sold put, bought put, sold call, bought call, the same order isMatch checks.
    List<OptionStrategyLeg> legs = model.getLegs();
    legs.get(0).setSide("SELL");
    legs.get(1).setSide("BUY");
    legs.get(2).setSide("SELL");
    legs.get(3).setSide("BUY");
    // Without a selected option only types are set; strikes and expirations stay as the model had
    // them.
    if (optionSymbol == null) {
      legs.get(0).setCallPut("PUT");
      legs.get(1).setCallPut("PUT");
      legs.get(2).setCallPut("CALL");
      legs.get(3).setCallPut("CALL");
    } else {
      OptionData optionData = OptionStrategyUtils.getOptionData(optionChain, optionSymbol);
      // the selected optionData is a CALL
      if (optionData.isCall()) {
        // this investor wants to sell/buy this out-of-the-money CALL
        optionData = setLegProperties(legs.get(2), optionChain, optionSymbol);
        // The option one step (offset 1) from the selected call becomes the bought call in leg 3;
        // a null result leaves leg 3 unchanged.
        optionData = OptionStrategyUtils.getOptionData(optionChain, optionSymbol, 1);
        if (optionData != null) {
          setLegProperties(legs.get(3), optionData);
        }
        // The opposite-type option becomes the sold put in leg 0, and one step down (-1) from it
        // gives the bought put in leg 1; if no opposite is found, both put legs stay unchanged.
        optionData = OptionStrategyUtils.getOppositeOptionData(optionChain, optionSymbol);
        if (optionData != null) {
          setLegProperties(legs.get(0), optionData);
        }
        optionData = optionData == null ? null
            : OptionStrategyUtils.getOptionData(optionChain, optionData.getSubscribedSymbolString(), -1);
        if (optionData != null) {
          setLegProperties(legs.get(1), optionData);
        }
      } else {
        // this investor wants to buy/sell this out-of-the-money PUT
        optionData = setLegProperties(legs.get(0), optionChain, optionSymbol);
        // For a selected put the steps mirror the call case: -1 gives the bought put in leg 1, and
        // +1 from the opposite call gives the bought call in leg 3.
        optionData = OptionStrategyUtils.getOptionData(optionChain, optionSymbol, -1);
        if (optionData != null) {
          setLegProperties(legs.get(1), optionData);
        }
        optionData = OptionStrategyUtils.getOppositeOptionData(optionChain, optionSymbol);
        if (optionData != null) {
          setLegProperties(legs.get(2), optionData);
        }
        optionData = optionData == null ? null
            : OptionStrategyUtils.getOptionData(optionChain, optionData.getSubscribedSymbolString(), 1);
        if (optionData != null) {
          setLegProperties(legs.get(3), optionData);
        }
      }
    }
  }

  /**
   * @see com.rentazo.fa.view.oe.options.strategy.generator.AbstractOptionStrategy#getSubMenu(java.awt.Component,
   *      com.rentazo.fa.data.oc.OptionChain, java.lang.String,
   *      com.rentazo.fa.view.oe.options.strategy.OptionStrategyGeneratorListener)
   */
  @Override
  public JMenuItem getSubMenu(Component c, OptionChain optionChain, String optionSymbol,
      OptionStrategyGeneratorListener listener) {
    // A single entry with no third param is offered, since createStrategy here ignores params.
    JMenuItem menuItem;
    String[] params = new String[] { getName(), "OptionLegWizard" };
    menuItem = new JMenuItem(getName());
    menuItem.addActionListener(new OSGMenuItemListener(c, optionChain, optionSymbol, listener, params));
    return menuItem;
  }

  /**
   * @see com.rentazo.fa.view.oe.options.strategy.generator.AbstractOptionStrategy#getRiskProfile(java.awt.Rectangle)
   */
  @Override
  public int[][] getRiskProfile(Rectangle r) {
    // Row 0 is x and row 1 is y, with the plateau between left1 and right1 raised because screen y
    // grows downward. For r = (0, 0, 80, 80), x is {0, 20, 30, 50, 60, 80} and y is {50, 50, 10,
    // 10, 50, 50}.
    int lo = r.y + 5 * r.height / 8;
    int hi = r.y + r.height / 8;
    int left2 = r.x + 2 * r.width / 8;
    int left1 = r.x + 3 * r.width / 8;
    int right1 = r.x + 5 * r.width / 8;
    int right2 = r.x + 6 * r.width / 8;
    int points[][] = { { r.x, left2, left1, right1, right2, r.x + r.width }, { lo, lo, hi, hi, lo, lo } };
    return points;
  }

  /**
   * @see com.rentazo.fa.view.oe.options.strategy.generator.AbstractOptionStrategy#isMatch(java.util.List)
   */
  @Override
  public boolean isMatch(List<OptionStrategyLeg> legs) {
    if (legs.size() == 4) {
      OptionStrategyLeg leg1 = legs.get(0);
      OptionStrategyLeg leg2 = legs.get(1);
      OptionStrategyLeg leg3 = legs.get(2);
      OptionStrategyLeg leg4 = legs.get(3);
      boolean sameExp = leg1.getExpireDateDisplay().compareTo(leg2.getExpireDateDisplay()) == 0
          && leg2.getExpireDateDisplay().compareTo(leg3.getExpireDateDisplay()) == 0
          && leg3.getExpireDateDisplay().compareTo(leg4.getExpireDateDisplay()) == 0;
      // Leg 0's strike must be strictly above leg 1's, the sold call may equal but not undercut
      // the sold put, and leg 4 must exceed leg 3. So 95, 90, 105, 110 and 100, 90, 100, 110 pass,
      // while 90, 95, 105, 110 fails.
      boolean correctStrikePattern = (Double.compare(leg1.getStrikePrice(), leg2.getStrikePrice()) > 0)
          && (Double.compare(leg3.getStrikePrice(), leg1.getStrikePrice()) >= 0)
          && (Double.compare(leg4.getStrikePrice(), leg3.getStrikePrice()) > 0);
      // Sides are checked against fixed strings, so only the SELL, BUY, SELL, BUY arrangement
      // matches; the same strikes with sides swapped return false.
      if (sameExp && correctStrikePattern && leg1.getSide().compareTo("SELL") == 0
          && leg2.getSide().compareTo("BUY") == 0 && leg3.getSide().compareTo("SELL") == 0
          && leg4.getSide().compareTo("BUY") == 0 && leg1.getCallPut().compareTo("PUT") == 0
          && leg2.getCallPut().compareTo("PUT") == 0 && leg3.getCallPut().compareTo("CALL") == 0
          && leg4.getCallPut().compareTo("CALL") == 0) {
        return true;
      }
    }
    return false;
  }

}
