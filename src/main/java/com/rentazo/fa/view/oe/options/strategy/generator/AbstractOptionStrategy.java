/*
 * Base class for option strategy generators. createStrategyModel builds a fresh
 * OptionStrategyModel from the default leg counts, stores it in the shared model field, and hands
 * it to the subclass's createStrategy to fill in. The menu helpers build cascading Swing menus of
 * expiration months, strikes, optional nested second-leg strikes or expirations. Each item gets an
 * OSGMenuItemListener whose parameter array grows with the labels chosen along the menu path.
 * Static helpers find the right OptionData in a chain, by symbol or by expiration and strike, and
 * copy it onto a leg.
 */
package com.rentazo.fa.view.oe.options.strategy.generator;

import com.rentazo.fa.data.oc.OptionChain;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.view.oe.options.ExpireMonthComboBoxItem;
import com.rentazo.fa.view.oe.options.StrikePriceComboBoxItem;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyGeneratorListener;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyLeg;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyUtils;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractOptionStrategy {
    public final static String LONG = "Long";
    public final static String SHORT = "Short";
    public final static String BLANK = " ";
    /**
     * Option leg count used when a subclass gives only a name.
     */
    public final static int DEFAULT_LEG_COUNT = 2;

    /**
     * A marker parameter value that BlankOptionStrategy passes to its menu listener.
     */
    public final static String USE_OPTION_LEG_WIZARD = "OptionLegWizard";

    /**
     * Controls what hangs under each strike item: NONE makes it a leaf; OPPOSITE nests strikes of
     * the other call or put type; SAME nests strikes of the same type; EXPIRATIONS nests the
     * expiration months not chosen yet.
     */
    public enum SecondLegMenuType {
        NONE, OPPOSITE, SAME, EXPIRATIONS
    }

    /**
     * The logger is named after OptionStrategyGenerator and is shared by all subclasses.
     */
    protected static Logger log = LoggerFactory.getLogger(OptionStrategyGenerator.class);

    private String name;

    private int defaultOptionLegCount;

    private int defaultEquityLegCount;

    /**
     * A value of -1 means unset; only positive values are applied to the model as its greatest
     * common denominator.
     */
    private int defaultLegSize = -1;

    private String description = null;

    /**
     * Package-private and replaced by each createStrategyModel call; getModel returns the latest
     * one.
     */
    OptionStrategyModel model;

    /**
     * Chains to two option legs and no equity legs.
     */
    public AbstractOptionStrategy(String name) {
        this(name, DEFAULT_LEG_COUNT);
    }

    public AbstractOptionStrategy(String name, int defaultOptionLegCount) {
        this(name, defaultOptionLegCount, 0);
    }

    public String getName() {
        return name;
    }

    public int getDefaultOptionLegCount() {
        return defaultOptionLegCount;
    }

    public int getDefaultEquityLegCount() {
        return defaultEquityLegCount;
    }

    public AbstractOptionStrategy(String name, int defaultOptionLegCount, int defaultEquityLegCount) {
        // A null name falls back to the subclass's simple class name.
        if (name == null) {
            name = this.getClass().getSimpleName();
        }

        this.name = name;
        this.defaultOptionLegCount = defaultOptionLegCount;
        this.defaultEquityLegCount = defaultEquityLegCount;
    }

    public OptionStrategyModel createStrategyModel(Component c, OptionChain optionChain, String optionSymbol,
            String[] params) {
        // The new model is stored in the field before createStrategy runs, so subclass code can
        // also reach it through getModel.
        model = new OptionStrategyModel(defaultOptionLegCount, defaultEquityLegCount);
        if (defaultLegSize > 0) {
            model.setGreatestCommonDenominator(defaultLegSize);
        }

        // The option chain may be null here; then no underlyer string is set.
        if (optionChain != null) {
            model.setUnderlyerString(optionChain.getSymbolData().getDisplaySymbolString());
        }
        model.setName(getName());

        // The model already has its leg counts, name and any leg size when the subclass fills it
        // in.
        createStrategy(c, optionChain, optionSymbol, params, model);

        return model;
    }

    public abstract void createStrategy(Component c, OptionChain optionChain, String optionSymbol, String[] params,
            OptionStrategyModel model);

    /**
     * Returns true if this spread can be valid for this symbol.
     * @param optionChain
     * @param optionSymbol
     * @return
     */
    public boolean isValidForSymbol(OptionChain optionChain, String optionSymbol) {
        // By default every symbol is accepted; subclasses can restrict this.
        return true;
    }

    public JMenuItem getSubMenu(Component c, OptionChain optionChain, String optionSymbol,
            OptionStrategyGeneratorListener listener) {
        // Default returns no menu item; BlankOptionStrategy overrides it.
        return null;
    }

    public void addOptionChainSubMenu(Component c, OptionStrategyGeneratorListener listener, OptionChain optionChain,
            JMenu subMenu, String[] params, String callPut) {
        // Strike items made through this overload are always leaves.
        addOptionChainSubMenu(c, listener, optionChain, subMenu, params, callPut, SecondLegMenuType.NONE);
    }

    public void addStrikePriceSubMenu(Component c, OptionStrategyGeneratorListener listener, OptionChain optionChain,
            JMenu subMenu, int monthIdx, String[] params, String callPut) {
        addStrikePriceSubMenu(c, listener, optionChain, subMenu, monthIdx, params, callPut, SecondLegMenuType.NONE);
    }

    /**
     * Set the properties of the option leg based on data from the option chain for the selected symbol.
     * @param leg
     * @param optionChain
     * @param optionSymbol
     * @return the OptionData object associated with the selected symbol
     */
    public static OptionData setLegProperties(OptionStrategyLeg leg, OptionChain optionChain, String optionSymbol) {
        // Returns whatever OptionData the lookup found, after applying it to the leg.
        OptionData optionData = OptionStrategyUtils.getOptionData(optionChain, optionSymbol);
        setLegProperties(leg, optionData);
        return optionData;
    }

    /**
     * Set the properties of the leg based on the provided OptionData object.
     * @param leg
     * @param optionData
     */
    public static void setLegProperties(OptionStrategyLeg leg, OptionData optionData) {
        OptionStrategyUtils.setLegProperties(leg, optionData);
    }

    /**
     * Update the leg based on the symbol provided in the string.
     * @param leg
     * @param optionChain
     * @param strikeAndSymbol
     */
    public static void setLegPropertiesBySymbol(OptionStrategyLeg leg, OptionChain optionChain, String strikeAndSymbol) {
        // The text after the last space is taken as the symbol, e.g. "12.5 ABC" gives "ABC". The
        // string must contain a space, otherwise substring(-1) throws.
        String symbol = strikeAndSymbol.substring(strikeAndSymbol.lastIndexOf(BLANK));
        OptionData optionData = OptionStrategyUtils.getOptionData(optionChain, symbol.trim());
        setLegProperties(leg, optionData);
    }

    public void addOptionChainSubMenu(Component c, OptionStrategyGeneratorListener listener, OptionChain optionChain,
            JMenu subMenu, String[] params, String callPut, SecondLegMenuType secondLegMenuType) {
        // monthIdx is the month's position in getExpMonths, which getStrikePrices uses to pick
        // that month's strikes.
        int monthIdx = 0;
        for (Object month : OptionStrategyUtils.getExpMonths(optionChain)) {
            JMenu monthItem = new JMenu(month.toString());
            subMenu.add(monthItem);
            addStrikePriceSubMenu(c, listener, optionChain, monthItem, monthIdx++, params, callPut, secondLegMenuType);
        }
    }

    public void addStrikePriceSubMenu(Component c, OptionStrategyGeneratorListener listener, OptionChain optionChain,
            JMenu subMenu, int monthIdx, String[] params, String callPut, SecondLegMenuType secondLegMenuType) {
        boolean isSplitMenu = false;
        // Lists of 30 or more strikes are split into submenus of about 15, each titled with its
        // first strike plus "+"; e.g. 40 distinct strikes give groups of 15, 15 and 10. Lists of
        // 29 or fewer stay flat.
        int strikesPerSplit = 15;

        Object[] strikes = OptionStrategyUtils.getStrikePrices(optionChain, monthIdx, callPut);
        if (strikes.length >= 2 * strikesPerSplit) {
            isSplitMenu = true;
        }

        JMenu splitParent = subMenu;
        int strikesThisSplit = strikesPerSplit;

        StrikePriceComboBoxItem lastAddedStrikeItem = null;

        for (Object o : strikes) {
            StrikePriceComboBoxItem strike = (StrikePriceComboBoxItem) o;

            // A new group starts once the current one holds 15 items, but equal strike prices are
            // kept together, so a group can grow past 15.
            if ((isSplitMenu) && (strikesThisSplit >= strikesPerSplit)) {
                boolean doSplitNow = false;
                if (lastAddedStrikeItem == null) {
                    doSplitNow = true;
                } else {
                    double lastPrice = lastAddedStrikeItem.getStrikePrice();
                    double thisPrice = strike.getStrikePrice();
                    if (lastPrice != thisPrice) {
                        doSplitNow = true;
                    }
                }

                if (doSplitNow) {
                    splitParent = new JMenu(strike.toString() + "+");
                    subMenu.add(splitParent);
                    strikesThisSplit = 0;
                }
            }

            JMenuItem strikeItem = null;

            // Non-leaf types need a JMenu so strikes or months can be nested under it; the casts
            // further down rely on this.
            if (secondLegMenuType.equals(SecondLegMenuType.NONE)) {
                strikeItem = new JMenuItem(strike.toString());
            } else {
                strikeItem = new JMenu(strike.toString());
            }

            splitParent.add(strikeItem);
            lastAddedStrikeItem = strike;

            // The listener's parameters are the caller's params plus this menu's text and the
            // strike text, e.g. {name} gives {name, monthLabel, strikeLabel}. subMenu is the
            // method's own menu, not the split group, so split titles never reach the params.
            int len = (params == null) ? 0 : params.length;
            String[] theseParams = new String[len + 2];
            if (params != null) {
                System.arraycopy(params, 0, theseParams, 0, len);
            }
            theseParams[len] = subMenu.getText();
            theseParams[len + 1] = strike.toString();

            // The strike's subscribed symbol identifies the option sent to the listener.
            strikeItem.addActionListener(new OSGMenuItemListener(c, optionChain, strike.getOptionData()
                    .getSubscribedSymbolString(), listener, theseParams));
            strikesThisSplit++;

            // The nested calls pass the original params with the strike item as their menu, so
            // second-leg leaves get {params..., firstStrike, secondStrike}. Any callPut other than
            // "CALL" maps to "CALL".
            if (secondLegMenuType.equals(SecondLegMenuType.OPPOSITE)) {
                String oppositeCallPut = "CALL";
                if (callPut.equals("CALL")) {
                    oppositeCallPut = "PUT";
                }
                addStrikePriceSubMenu(c, listener, optionChain, (JMenu) strikeItem, monthIdx, params, oppositeCallPut,
                        SecondLegMenuType.NONE);
            } else if (secondLegMenuType.equals(SecondLegMenuType.SAME)) {
                addStrikePriceSubMenu(c, listener, optionChain, (JMenu) strikeItem, monthIdx, params, callPut,
                        SecondLegMenuType.NONE);
            } else if (secondLegMenuType.equals(SecondLegMenuType.EXPIRATIONS)) {
                // Expirations get the full theseParams and no symbol, so the month labels already
                // in the path are left out.
                addExpirationsSubMenu(c, listener, optionChain, null, (JMenu) strikeItem, theseParams);
            }
        }
    }

    /**
     * An empty menu gets one JMenu per string. Otherwise each child JMenu is filled the same way
     * recursively, and the strings are added once at this level if any child is a plain item. The
     * item count is read before any strings are added, so new entries are not visited.
     */
    public void addStringArraySubMenu(Component c, OptionStrategyGeneratorListener listener, JMenu subMenu,
            String[] menuText) {
        if (subMenu.getItemCount() == 0) {
            for (String s : menuText) {
                JMenu priceItem = new JMenu(s);
                subMenu.add(priceItem);
            }
        } else {
            int itemCount = subMenu.getItemCount();
            boolean stringsAdded = false;
            for (int i = 0; i < itemCount; i++) {
                if (subMenu.getItem(i) instanceof JMenu) {
                    addStringArraySubMenu(c, listener, (JMenu) subMenu.getItem(i), menuText);
                } else if (!stringsAdded) {
                    stringsAdded = true;
                    for (String s : menuText) {
                        JMenu priceItem = new JMenu(s);
                        subMenu.add(priceItem);
                    }
                }
            }
        }
    }

    public void addExpirationsSubMenu(Component c, OptionStrategyGeneratorListener listener, OptionChain optionChain,
            String symbol, JMenu subMenu, String[] params) {
        for (Object month : OptionStrategyUtils.getExpMonths(optionChain)) {
            boolean found = false;
            // A month is skipped when its label equals any parameter already chosen, e.g. the
            // first leg's month.
            for (String prevMonth : params) {
                if (prevMonth.equals(month.toString())) {
                    found = true;
                    break;
                }
            }
            if (found) {
                continue;
            }

            JMenuItem monthItem = new JMenuItem(month.toString());
            subMenu.add(monthItem);

            // Parameters are the given path plus this month's label.
            String[] theseParams = new String[params.length+1];
            System.arraycopy(params, 0, theseParams, 0, params.length);
            theseParams[params.length] = month.toString();

            monthItem.addActionListener(new OSGMenuItemListener(c, optionChain, symbol, listener, theseParams));
        }
    }

    public static boolean setLegPropertiesByExpirationAndStrike(OptionStrategyLeg leg, OptionChain optionChain, String expiration,
            String strike) {
        // -1 accepts any option type.
        return setLegPropertiesByExpirationAndStrike(leg, optionChain, expiration, strike, -1);
    }

    /**
     * Update the leg based on the expiration and strike values provided.
     * @param leg
     * @param optionChain
     * @param expiration
     * @param strike
     * @param optionType the required option type, or -1 for any
     * @return
     */
    public static boolean setLegPropertiesByExpirationAndStrike(OptionStrategyLeg leg, OptionChain optionChain, 
            String expiration, String strike, int optionType) {
        // Without a strike, only the expiration is applied to the leg, and the result is false.
        if (strike == null) {
            if (expiration != null) {
                leg.setExpireDate(expiration);
            }
            return false;
        }
        try {
            String priceUniqueSuffix = null;
            // A strike with a suffix after a space, e.g. "100 A", is split into strike "100" and
            // suffix "A", and the suffix must then match the item's unique suffix, ignoring case.
            int idx = strike.trim().indexOf(BLANK);
            if (idx > 0) {
                priceUniqueSuffix = strike.substring(idx).trim();
                strike = strike.substring(0, idx);
            }
            // monthIdx ends at the position of the month with this label in getAllExpMonths, or at
            // the list size when no label matches.
            int monthIdx = 0;
            for (ExpireMonthComboBoxItem monthItem : OptionStrategyUtils.getAllExpMonths(optionChain)) {
                if (monthItem.toString().equals(expiration)) {
                    break;
                }
                monthIdx++;
            }

            // The first strike of the leg's call or put type whose price string, suffix and, if
            // required, option type match is applied, and the method returns true.
            for (Object o : OptionStrategyUtils.getStrikePrices(optionChain, monthIdx, leg.getCallPut())) {
                StrikePriceComboBoxItem item = (StrikePriceComboBoxItem) o;
                if ((strike.equals(item.getStrikePriceString()))
                        && ((priceUniqueSuffix == null) || (priceUniqueSuffix.equalsIgnoreCase(item.getUniqueSuffix())))) {

                    OptionData odata = item.getOptionData();
                    if (optionType != -1) {
                        if (odata == null || odata.getOptionType() != optionType) {
                            continue;
                        }
                    }

                    log.debug("Leg updated: " + leg.getLegNum() + ": " + item.getOptionData().getDisplaySymbolString());
                    setLegProperties(leg, odata);
                    return true;
                }
            }
        } catch (Exception ex) {
            // Any failure in the lookup is logged and the method returns false.
            log.error("Error updating leg #" + leg.getLegNum() + " by " + expiration + " and " + strike, ex);
        }
        return false;
    }

    /**
     * Obtain the strategy's pricing/profitability model.
     * @return
     */
    public OptionStrategyModel getModel() {
        return model;
    }

    /**
     * Default has no risk profile.
     */
    public int[][] getRiskProfile(Rectangle r) {
        return null;
    }

    /**
     * Returns true if the list is a match for this strategy. Should be overridden in subclasses.
     * @param legs
     * @return
     */
    public boolean isMatch(List<OptionStrategyLeg> legs) {
        // Default matches no leg list.
        return false;
    }

    /**
     * A leg list is complete when every leg has an expiration display and a strike price; an empty
     * list counts as complete.
     */
    public static boolean isComplete(List<OptionStrategyLeg> legs) {
        for (OptionStrategyLeg leg : legs) {
            if (leg.getExpireDateDisplay() == null || leg.getStrikePrice() == null) {
                return false;
            }
        }
        return true;
    }

    public int getDefaultLegSize() {
        return defaultLegSize;
    }

    public void setDefaultLegSize(int defaultLegSize) {
        this.defaultLegSize = defaultLegSize;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
