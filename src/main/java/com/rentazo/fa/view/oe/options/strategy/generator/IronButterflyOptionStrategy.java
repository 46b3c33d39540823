/*
 * Builds and recognizes a four-leg iron butterfly: a PUT and a CALL at a shared middle strike,
 * flanked by a lower PUT and a higher CALL, all at one expiration, with the outer pair on the
 * opposite side from the middle pair. createStrategy fills the legs already held by the
 * OptionStrategyModel, either by fixing sides and put/call types for the leg wizard or by placing
 * a selected option and its chain neighbours into legs. getSubMenu offers Long and Short entries
 * whose params go to OSGMenuItemListener, getRiskProfile returns a tent-shaped outline, and
 * isMatch tests a leg list against the same layout.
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

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * PUT, PUT, CALL, CALL with the same expiration; the two middle legs share a
 * strike and take the opposite side of the two outer legs.
 */
public class IronButterflyOptionStrategy extends StraddleOptionStrategy {

  public IronButterflyOptionStrategy() {
    this("Iron Butterfly");
    setDescription("Four options at the same expiration with three consecutively\r\n"
        + "higher strike prices. The middle two create a long (or short) straddle\r\n "
        + "(buy or sell one CALL and one PUT at the same strike). The two outer\r\n"
        + "\"wings\" create a short (or long) strangle (sell or buy one CALL and\r\n"
        + "and one PUT at different strikes).");
  }

  protected IronButterflyOptionStrategy(String name) {
    // The leg count is fixed at four here; the public constructor only adds the display name and
    // description.
    super(name, 4);
  }

  /**
   * @see com.rentazo.fa.view.oe.options.strategy.generator.AbstractOptionStrategy#createStrategy(java.awt.Component,
   *      com.rentazo.fa.data.oc.OptionChain, java.lang.String, java.lang.String[],
   *      com.rentazo.fa.view.oe.options.strategy.generator.OptionStrategyModel)
   */
  @Override
  public void createStrategy(Component c, OptionChain optionChain, String optionSymbol, String[] params,
      OptionStrategyModel model) {
    // default to long
    String sideWing = "BUY";
    String sideMiddle = "SELL";
    // Sides come from params[2], so params {name, "OptionLegWizard", "Short"} puts SELL on legs 0
    // and 3 and BUY on legs 1 and 2, while any other or missing third value keeps BUY on the
    // wings.
    if (params.length >= 3) {
      // if param "Short" exists, use short
      // this param is the 3rd, because the 2nd is the instruction to open
      // the wizard ("OptionLegWizard")
      if (params[2].equals("Short")) {
        sideWing = "SELL";
        sideMiddle = "BUY";
      }
    }
    // Legs are indexed 0 to 3 from lowest to highest strike, so the model must already hold at
    // least four legs; 0 and 3 are the wings, 1 and 2 the body.
    List<OptionStrategyLeg> legs = model.getLegs();
    legs.get(0).setSide(sideWing);
    legs.get(1).setSide(sideMiddle);
    legs.get(2).setSide(sideMiddle);
    legs.get(3).setSide(sideWing);
    // Only this path sets put/call types and locks the body strike; no strikes are set here.
    if (params[0].equals("OptionLegWizard")) {
      // (bodyStrike-bodySpread) PUT
      // bodyStrike PUT
      // bodyStrike CALL
      // (bodyStrike+bodySpread) CALL
      legs.get(0).setCallPut("PUT");
      legs.get(1).setCallPut("PUT");
      legs.get(2).setCallPut("CALL");
      legs.get(3).setCallPut("CALL");
      model.setStrikeLockType(OptionStrategyModel.StrikeLockType.BODY);
    } else {
      if (optionSymbol != null) {
        OptionData optionData = OptionStrategyUtils.getOptionData(optionChain, optionSymbol);
        // the selected optionData is a CALL
        if (optionData.isCall()) {
          // this investor wants to buy/sell this as the center CALL
          setLegProperties(legs.get(2), optionChain, optionSymbol);
          // The option one step (offset 1) from the selected call becomes the upper call wing in
          // leg 3; a null result leaves leg 3 as it was.
          optionData = OptionStrategyUtils.getOptionData(optionChain, optionData.getSubscribedSymbolString(), 1);
          if (optionData != null) {
            setLegProperties(legs.get(3), optionData);
          }
          // The opposite-type option for the selected symbol fills the middle PUT in leg 1, and
          // its symbol is then stepped by -1 for the lower wing in leg 0; when no opposite exists,
          // that second lookup is skipped.
          optionData = OptionStrategyUtils.getOppositeOptionData(optionChain, optionSymbol);
          if (optionData != null) {
            setLegProperties(legs.get(1), optionData);
          }
          optionData = optionData == null ? null
              : OptionStrategyUtils.getOptionData(optionChain, optionData.getSubscribedSymbolString(), -1);
          if (optionData != null) {
            setLegProperties(legs.get(0), optionData);
          }
        } else {
          // this investor wants to buy/sell this as the center put
          setLegProperties(legs.get(1), optionChain, optionSymbol);
          // Mirrors the CALL branch: the selected put is middle leg 1, one step down gives leg 0,
          // its opposite gives middle CALL leg 2, and one step up from that gives leg 3.
          optionData = OptionStrategyUtils.getOptionData(optionChain, optionData.getSubscribedSymbolString(), -1);
          if (optionData != null) {
            setLegProperties(legs.get(0), optionData);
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
  }

  /**
   * @see com.rentazo.fa.view.oe.options.strategy.generator.AbstractOptionStrategy#getSubMenu(java.awt.Component,
   *      com.rentazo.fa.data.oc.OptionChain, java.lang.String,
   *      com.rentazo.fa.view.oe.options.strategy.OptionStrategyGeneratorListener)
   */
  @Override
  public JMenuItem getSubMenu(Component c, OptionChain optionChain, String optionSymbol,
      OptionStrategyGeneratorListener listener) {
    // Both entries differ only in the third param, the value createStrategy checks for "Short";
    // the second param asks OSGMenuItemListener to open the leg wizard after generation.
    JMenu submenu = new JMenu(getName());
    JMenuItem menuItem;
    String[] paramsLong = new String[] { getName(), "OptionLegWizard", "Long" };
    menuItem = new JMenuItem("Long");
    menuItem.addActionListener(new OSGMenuItemListener(c, optionChain, optionSymbol, listener, paramsLong));
    submenu.add(menuItem);
    String[] paramsShort = new String[] { getName(), "OptionLegWizard", "Short" };
    menuItem = new JMenuItem("Short");
    menuItem.addActionListener(new OSGMenuItemListener(c, optionChain, optionSymbol, listener, paramsShort));
    submenu.add(menuItem);
    return submenu;
  }

  /**
   * @see com.rentazo.fa.view.oe.options.strategy.generator.AbstractOptionStrategy#getRiskProfile(java.awt.Rectangle)
   */
  @Override
  public int[][] getRiskProfile(Rectangle r) {
    // Row 0 holds x and row 1 holds y; screen y grows downward, so hi sits above lo and the middle
    // point is a peak. For r = (0, 0, 80, 40), x is {0, 10, 40, 70, 80} and y is {30, 30, 10, 30,
    // 30}.
    int lo = r.y + 3 * r.height / 4;
    int hi = r.y + r.height / 4;
    int mid = r.x + r.width / 2;
    int left = r.x + r.width / 8;
    int right = r.x + 7 * r.width / 8;
    int points[][] = { { r.x, left, mid, right, r.x + r.width }, { lo, lo, hi, lo, lo } };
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
      // Expirations are compared as display strings, so they must be identical text.
      boolean sameExp = leg1.getExpireDateDisplay().compareTo(leg2.getExpireDateDisplay()) == 0
          && leg2.getExpireDateDisplay().compareTo(leg3.getExpireDateDisplay()) == 0
          && leg3.getExpireDateDisplay().compareTo(leg4.getExpireDateDisplay()) == 0;
      // Wing strikes must be strictly outside an equal body pair: 95, 100, 100, 105 passes, while
      // 95, 100, 102, 105 fails.
      boolean risingStrikes = (Double.compare(leg1.getStrikePrice(), leg2.getStrikePrice()) < 0)
          && (Double.compare(leg2.getStrikePrice(), leg3.getStrikePrice()) == 0)
          && (Double.compare(leg3.getStrikePrice(), leg4.getStrikePrice()) < 0);
      // Types must run PUT, PUT, CALL, CALL, body sides must agree, wing sides must agree, and
      // wings must differ from body, so both long and short forms match; comparisons are
      // case-sensitive.
      if (sameExp && risingStrikes && leg1.getCallPut().compareTo("PUT") == 0
          && leg2.getCallPut().compareTo("PUT") == 0 && leg3.getCallPut().compareTo("CALL") == 0
          && leg4.getCallPut().compareTo("CALL") == 0 && leg2.getSide().compareTo(leg3.getSide()) == 0
          && leg1.getSide().compareTo(leg4.getSide()) == 0 && leg1.getSide().compareTo(leg2.getSide()) != 0) {
        return true;
      }
    }
    return false;
  }

}
