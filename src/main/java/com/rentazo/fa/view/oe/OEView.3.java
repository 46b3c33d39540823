package com.rentazo.fa.view.oe;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.CustomerFieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.MidAD;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldDestinationTypeInfo;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEPositionMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.PackVertically;
import com.rentazo.fa.view.depthtrade.ClickPadView;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketUtil;
import com.rentazo.fa.view.oe.futures.FuturesTicket;
import com.rentazo.fa.view.oe.fx.FxTicket;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class OEView extends View implements OEViewBaseline, OEViewListener, OEToolBarHandler, NSymbolChangedListener, OrderTypeFilter, PackVertically {

    protected boolean listenToDestinationChanges = true;
    protected SymbolData subscribedSymbolData;

    protected SymbologyInfo subscribedSymbologyInfo;

    public static Logger log = LoggerFactory.getLogger("oe.ticket.create");
    public static Logger symLog = LoggerFactory.getLogger("oe.ticket.symbol");

    public final int myInstance;

    //////// symbol subscriptions
    public String getSubscribedSymbolRootString() {
        String subscribedStringInfo = null;
        String subscribedStringSD = null;
        if (subscribedSymbologyInfo != null) {
            subscribedStringInfo = subscribedSymbologyInfo.getSubscribedString();
        }
        if (subscribedSymbolData != null) {
            subscribedStringSD = subscribedSymbolData.getSubscribedSymbolString();
        }
        if (subscribedStringInfo == null) {
            subscribedStringInfo = "";
        }
        if (subscribedStringSD == null) {
            subscribedStringSD = "";
        }


        // A mismatch that is only a matter of case is settled in favour of the symbol data's own
        // spelling, and only for "BLT|" symbols. Every other mismatch returns the symbology
        // string. Nulls were turned into "" above, so this method never returns null.
        if (!subscribedStringInfo.equals(subscribedStringSD)) {
            String upperSubscribedStringSD = subscribedStringSD.toUpperCase();
            if (upperSubscribedStringSD.equals(subscribedStringInfo)) {
                if (upperSubscribedStringSD.startsWith("BLT|")) {
                    return subscribedStringSD;
                }
            }
        }
        return subscribedStringInfo;
    }

    public SymbolData getSubscribedSymbolData() {
        return subscribedSymbolData;
    }

    @Override
    public SymbolData getSymbolData() {
        return getSubscribedSymbolData();
    }

    public SymbolData getOrderSymbolData() {
        return getSymbolData();
    }

    /**
     * Returns the portfolio's entry only when it is the same object as the subscribed symbol data,
     * not merely equal to it. Otherwise it returns null.
     */
    public SymbolData getSubscribedSymbolData(String testSymbol) {
        SymbolData testSymbolData = UserData.getMasterUser().getPortfolio().getSymbol(testSymbol);
        if (testSymbolData == getSubscribedSymbolData()) {
            return testSymbolData;
        } else {
            return null;
        }
    }

    protected static void subscribeCompanyPosition(SymbolData symbolData) {
        // Nothing is subscribed when field 30050/4 is not in the field list.
        CustomerFieldID companyPositionField = (CustomerFieldID) FieldIDList.get(30050, 4);
        if (companyPositionField != null) {
            UserData.getMasterUser().getPortfolio().subscribeFID(symbolData, companyPositionField);
        }
    }


    protected static void subscribeShortLocateBroker(SymbolData symbolData) {
        CustomerFieldID shortLocateBrokerField = (CustomerFieldID) FieldIDList.get(30100, 4);
        if (shortLocateBrokerField != null) {
            UserData.getMasterUser().getPortfolio().subscribeFID(symbolData, shortLocateBrokerField);
        }
    }

    /**
     * This method does not assign subscribedSymbolData. Both subscription helpers and the return
     * value use whatever the field already holds.
     */
    @Deprecated
    protected SymbolData subscribeSymbol(String inSymbol, boolean doFlush) {
        symLog.debug(getClass().getName() + " subscribing to: " + inSymbol);
        setTitle();

        UserData.getMasterUser().getPortfolio().addSymbolChangedListener(new SymbologyInfo(inSymbol), this);

        subscribeCompanyPosition(subscribedSymbolData);

		// The short-locate broker field is subscribed only under this brand. The company position
		// field is always attempted.
		if (CompanyBrand.isSAC()) {
			 subscribeShortLocateBroker(subscribedSymbolData);
		}

        return subscribedSymbolData;
    }


    protected void switchSymbol(SymbolData oldSymbolData, String newSymbol) {
        if (oldSymbolData != null) {
            unsubscribeSymbol(oldSymbolData, true);
        }
        // The old data is cleared here and this method never sets it again. A blank or
        // whitespace-only symbol leaves the view with no symbology info and no listener.
        subscribedSymbolData = null;
        symLog.debug(getClass().getName() + " subscribing to: " + newSymbol);

        if (newSymbol == null || newSymbol.trim().length() == 0) {
            subscribedSymbologyInfo = null;
        } else {
            // The raw symbol is first turned into the portfolio's subscribe string, so the
            // listener is keyed on that form and not on what the user typed.
            newSymbol = UserData.getMasterUser().getPortfolio().getSubscribeString(newSymbol);
            subscribedSymbologyInfo = new SymbologyInfo(newSymbol);
            UserData.getMasterUser().getPortfolio().addSymbolChangedListener(subscribedSymbologyInfo, this);
        }
    }

    protected void unsubscribeSymbol(SymbolData symbolData, boolean doFlush) {
        if (symbolData != null) {
            symLog.debug(getClass().getName() + " un-subscribing to: " + symbolData.getSubscribedSymbolString());
            UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, this);
            // The symbology info is cleared for any non-null symbolData, even one that is not the
            // subscribed symbol.
            subscribedSymbologyInfo = null;

            if (symbolData == subscribedSymbolData) {
                subscribedSymbolData = null;
                // Plugins hear of the loss only when the subscribed symbol itself is removed, and
                // only from these three ticket types. Event 1 is always sent before event 11.
                if (this instanceof OrderEntryView || this instanceof FuturesTicket || this instanceof ClickPadView) {
                    notifyPlugins(this, new AutoPluginActionEvent(this, 1, null));
                    notifyPlugins(this, new AutoPluginActionEvent(this, 11, null));
                }
            }
        }
    }

    @Deprecated
    protected void unSubscribeSymbol(String inSymbol, boolean doFlush) {
        // inSymbol is used only in the log line. The listener is removed for the current
        // subscribed data even when that is null.
        if (subscribedSymbolData != null) {
            symLog.debug("un-subscribing to: " + inSymbol + " (" + subscribedSymbolData.getSubscribedSymbolString() + ")");
        }
        UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(subscribedSymbolData, this);
    }


    ////////////// base prices for a given instrument
    protected int getServerPriceBase() {
        // Each price base is 22 when no symbol is subscribed.
        return getSymbolServerPriceBase();
    }

    protected int getDisplayPriceBase() {
        return getSymbolDisplayPriceBase();
    }

    protected int getSymbolServerPriceBase() {
        SymbolData symbolData = getSubscribedSymbolData();
        return getSymbolServerPriceBase(symbolData);
    }

    protected int getSymbolDisplayPriceBase() {
        SymbolData symbolData = getSubscribedSymbolData();
        return getSymbolDisplayPriceBase(symbolData);
    }

    protected int getSymbolServerPriceBase(SymbolData symbolData) {
        int returnPriceBase = 22;
        if (symbolData != null) {
            returnPriceBase = symbolData.getServerPriceBase();
        }
        return returnPriceBase;
    }

    protected int getSymbolDisplayPriceBase(SymbolData symbolData) {
        int returnPriceBase = 22;
        if (symbolData != null) {
            returnPriceBase = symbolData.getDisplayPriceBase();
        }
        return returnPriceBase;
    }


    ///////////////////////////////////////////////////////////////////////
    // various methods for getting information from the currently subscribed symbol
    public double getLastPrice() {
        // Each price getter below returns 0.0 when there is no symbol data.
        return getLastPrice(getSubscribedSymbolData());
    }

    public double getBidPrice() {
        return getBidPrice(getSubscribedSymbolData());
    }

    public double getAskPrice() {
        return getAskPrice(getSubscribedSymbolData());
    }

    public double getLastPrice(SymbolData sd) {
        double lastVal = 0.0;
        if (sd != null)
            lastVal = ((PriceAD) sd.getAttribute(116)).getDoubleValue();
        return lastVal;
    }

    public double getBidPrice(SymbolData sd) {
        double bidVal = 0.0;
        if (sd != null)
            bidVal = ((PriceAD) sd.getAttribute(35)).getDoubleValue();
        return bidVal;
    }

    public double getAskPrice(SymbolData sd) {
        double askVal = 0.0;
        if (sd != null)
            askVal = ((PriceAD) sd.getAttribute(34)).getDoubleValue();
        return askVal;
    }

    public double getMidPrice() {
        double midVal = 0.0;
        SymbolData sd = getSubscribedSymbolData();
        if ((sd != null) && (sd.getAttribute(3851) != null))
            midVal = ((MidAD) sd.getAttribute(3851)).getDoubleValue();
        // A missing or zero mid falls back to the bid/ask average. For example, bid 10.00 and ask
        // 10.10 give 10.05. With no subscribed symbol both are 0.0, so the result is 0.0.
        if (midVal == 0.0) midVal = (getBidPrice() + getAskPrice()) / 2.0;
        return midVal;
    }

    public String getLastString() {
        String last = "";
        SymbolData sd = getSubscribedSymbolData();
        if (sd != null)
            last = sd.getAttribute(116).toString();
        // A blank value comes back as a single space, never as an empty string.
        return (last.length() > 0) ? last : " ";
    }

    public String getBidString() {
        String bid = "";
        SymbolData sd = getSubscribedSymbolData();
        if (sd != null)
            bid = sd.getAttribute(35).toString();
        return (bid.length() > 0) ? bid : " ";
    }

    public String getAskString() {
        String ask = "";
        SymbolData sd = getSubscribedSymbolData();
        if (sd != null)
            ask = sd.getAttribute(34).toString();
        return (ask.length() > 0) ? ask : " ";
    }

    public String getMidString() {
        // Unlike getMidPrice, sd is used without a null check, so a subscribed symbol is required.
        SymbolData sd = getSubscribedSymbolData();
        MidAD mad = (MidAD) sd.getAttribute(3851);
        if (mad == null) {
            // A missing mid attribute is created and stored on the symbol data, so this getter
            // changes the symbol.
            mad = new MidAD(3851);
            sd.putAttribute(mad);
        }
        double midVal = mad.getDoubleValue();
        if (midVal == 0.0) midVal = (getBidPrice() + getAskPrice()) / 2.0;
        return Double.toString(midVal);
    }

    protected boolean destinationIs(int typeID) {
        OEFieldDestination dest = getSelectedDestination();
        if (dest != null) {
            return destinationIs(dest, typeID);
        }
        return false;
    }

    @Override
    public boolean enableOrderTypeItem(OEFieldOrderType orderType) {
        boolean enableIt = true;

        // A null order type always stays enabled.
        if (orderType != null && isListed() && destinationIs(2)) {
            //-- order type 24 is disabled for listed symbols on destinations of type 2
            enableIt = orderType.getInteger() != 24;
        }
        return enableIt;
    }

    /**
     * Non-basic cycle types are ignored. Otherwise the view acts only when its link value is 1 or
     * equals the event's window number.
     */
    @Override
    public void changeSymbol(String symbol, CycleEventManager.CycleWindowEvent event) {
        if (!event.isBasicCycleType()) {
            return;
        }
        symLog.debug("Changing symbols, " + symbol);
        if (getLinked() == 1 || getLinked() == event.windowNum()) {
            setSymbol(symbol);
            OEMessage message = event.oeMessage();
            if (message != null) {
                setLevel2Defaults(symbol, message, false, true);
            }
        }
    }

    public void changeLinkedComponentFields(CycleEventManager.CycleWindowEvent event) {
        if (getLinked() == 1 || getLinked() == event.windowNum()) {

            if (event.isBasicCycleType()) {
                OEMessage message = event.oeMessage();
                if (message != null) {
                    // Message 61719 goes to the pending-order path instead of the level-2
                    // defaults.
                    if (message.getID() == 61719) {
                        pendingOrderCycled(message, event.getSource());
                    } else {
                        setLevel2Defaults(event.symbol(), message, true, true);
                    }
                }
            } else if (event.cycleType.equals(CycleEventManager.CycleType.ORDER_TICKET_ACTION)) {
                // Order ticket actions are handled only for linked views, the same as basic
                // cycles.
                processCycledOrderTicketAction(event.orderTicketActionMessage());
            }
        }
    }

    protected int OEMessageGetFieldIntValue(OEMessage message, int fieldID) {
        // Returns -1 when the message is null, the field is absent or the field is not an
        // OEFieldLong.
        int retInt = -1;
        if (message != null) {
            OEField field = message.findField(fieldID);
            if (field instanceof OEFieldLong) {
                retInt = ((OEFieldLong) field).getInteger();
            }
        }
        return retInt;
    }

    protected double getOrderSize(OEMessage message) {
        // Sources are tried in order 65284, 36, 22, and each later one is used only when the
        // earlier gave 0 or less. For example: 65284 missing (-1), 36 = 0, 22 = 100 gives 100.
        // When all three are missing the result is -1.
        int position = OEMessageGetFieldIntValue(message, 65284);

        // A zero from 65284 is accepted only for position messages. Any other message falls
        // through to the next field.
        if (position == 0 && message instanceof OEPositionMessage) {
            //.. allow 0 position
            return position;
        }

        if (position <= 0) {
            position = OEMessageGetFieldIntValue(message, 36);
        }
        if (position <= 0) {
            position = OEMessageGetFieldIntValue(message, 22);
        }

        return position;
    }

    public static boolean destinationIs(OEFieldDestination dest, int typeID) {
        if (dest == null) return false;
        return destinationIs(dest.getDestination(), typeID);
    }

    public static boolean destinationIs(String destName, int typeID) {
        boolean returnValue = false;
        // Returns false when no destination list is available yet or the name has no type info.
        OEDestinations destinations = OEServerConnection.getDestinations();
        if (destinations != null) {
            OEFieldDestinationTypeInfo dTInfo = destinations.findDestinationTypeInfo(destName);
            if (dTInfo != null) {
                if (dTInfo.getType() == typeID) {
                    returnValue = true;
                }
            }
        }
        return returnValue;
    }

    protected OEField createFieldExchange() {
        return OEUtil.createFieldExchange(getSubscribedSymbolString());
    }


    protected OEField createPrimaryMktListing()
    {
        return OEUtil.createPrimaryMktListing(getSubscribedSymbolString());
    }


    /**
     * Return the last trade price
     *
     * @return double price value
     * @throws ValueUndefinedException if price cannot be had
     */

    public double getLastTradePrice() throws ValueUndefinedException {

        // Unlike getLastPrice, a missing symbol throws here instead of giving 0.0.
        return getLastTradePrice(getSubscribedSymbolData());

    }

    public double getLastTradePrice(SymbolData sd) throws ValueUndefinedException {
        if (sd != null) {
            return ((PriceAD) sd.getAttribute(116)).getDoubleValue();
        } else {
            // Only a console note is printed here. The method then throws below.
            StringOut.println("Symbol Data Null - try resubscribing");
        }
        throw new ValueUndefinedException(61, "Symbol data is not available. Please wait and try again.", null);
    }

    protected void defaultDestinationCombo(OrderEntryDefaults defaults, SymbolData sym, NeoDestinationComboBox destinationCombo, boolean useDefaults) {
        defaultDestinationCombo(defaults, sym, destinationCombo, useDefaults, null);
    }

    /**
     * Destination change listening is suspended while the combo's symbol and target filter are updated,
     * then either the default destination or the previously selected item is selected.
     */
    protected void defaultDestinationCombo(OrderEntryDefaults defaults, SymbolData sym, NeoDestinationComboBox destinationCombo, boolean useDefaults, NTarget target) {
        // The selection is captured before setSymbol, which may rebuild the combo's items, so it
        // can be restored afterwards.
        Object defaultItem = destinationCombo.getSelectedItem();
        // The old flag value is saved and put back rather than set to true, so a caller that had
        // already turned listening off keeps it off.
        boolean currentListenToDestinationChanges = listenToDestinationChanges;
        listenToDestinationChanges = false;
        destinationCombo.setSymbol(sym);
        if (target != null) {
            doTargetDestinationListFilter(target, isChangeTicket(), destinationCombo);
        }
        // Listening is restored before the final selection, so only that selection can reach
        // listeners that honour the flag.
        listenToDestinationChanges = currentListenToDestinationChanges;
        if (useDefaults) {
            destinationCombo.selectDefault(sym, defaults);
        } else {
            destinationCombo.setSelectedItem(defaultItem);
        }
    }

    /**
     * get the destination list for a symbol
     *
     * @param sym SymbolData
     * @param masterList destinations to choose from
     * @return Vector
     */


    public Vector<Object> getExchangeDestinationsForSymbol(SymbolData sym, Vector<OEFieldDestination> masterList) {
        List<OEFieldDestination> list = AlgoStrategyUtil.getDestinationList(sym, masterList);
        Vector<Object> returnVector = new Vector<Object>();
        // A null list from the strategy util gives an empty vector, so callers never get null.
        if (list != null) returnVector.addAll(list);
        return returnVector;
    }

    public static OEViewBaseline createOEView(MainFrame parentFrame, boolean showToolBar, OrderEntryDefaults defaults) throws Exception {
        return createOEView(parentFrame, showToolBar, defaults, false);
    }

    /**
     * @param parentFrame              - OEMMParentFrame etc
     * @param isLaunchedByClickTrading if true, no ticket icons are removed for the parent frame
     */
    public static OEViewBaseline createOEView(MainFrame parentFrame, boolean showToolBar, OrderEntryDefaults defaults, boolean isLaunchedByClickTrading) throws Exception {
        OECustomTicket customTicket = null;
        OEView returnOEView = null;
        // get view type
        String viewType = defaults.getProperty(null, "oe.view.viewType");
        // A type that fails validation, or a custom type whose key matches no custom ticket, falls
        // back to STANDARD.
        if (viewType != null) {
            // verify if this is a valid stock view type
            boolean validStockViewType = isValidStockViewType(viewType, defaults);
            if (!validStockViewType) {
                viewType = null;
            } else if (OEViewMorph.STANDARD_CUSTOM.isMatch(viewType)) {
                String customTicketKey = defaults.getProperty(null, "oe.view.customTicketKey");
                customTicket = OECustomTicketUtil.getCustomTicketFromKey(customTicketKey);
                if (customTicket == null) {
                    //no custom ticket found for the key
                    viewType = null;
                }
            }
        }
        if (viewType == null) {
            viewType = OEViewMorph.STANDARD.toString();
        }
        // The resolved type is written back, so a rejected preference is replaced in the defaults
        // as well as here.
        defaults.setProperty(null, "oe.view.viewType", viewType);


        log.debug("creating view type = " + viewType);
        // get split button property
        boolean bSplitButtons = defaults.getBooleanProperty(null, "oe.view.splitbutton", false);
        // get map of visible buttons
        Map<String, String> visibleButtonMap = getVisibleButtonMap(defaults);
        // Each standard-family morph gets the change-order variant only when the change-order
        // feature is enabled.
        if (OEViewMorph.STANDARD.isMatch(viewType)) {
            if (!isChangeOrderFeatureSupported()) {
                returnOEView = new OEViewStandard(parentFrame, showToolBar, OEViewMorph.STANDARD, bSplitButtons, visibleButtonMap);
            } else {
                returnOEView = new OEViewStandardPlusChange(parentFrame, showToolBar, OEViewMorph.STANDARD, bSplitButtons, visibleButtonMap);
            }
        } else if (OEViewMorph.STANDARD_2.isMatch(viewType)) {
            if (!isChangeOrderFeatureSupported()) {
                returnOEView = new OEViewStandard(parentFrame, showToolBar, OEViewMorph.STANDARD_2, bSplitButtons, visibleButtonMap);
            } else {
                returnOEView = new OEViewStandardPlusChange(parentFrame, showToolBar, OEViewMorph.STANDARD_2, bSplitButtons, visibleButtonMap);
            }


        } else if (OEViewMorph.SIMPLE.isMatch(viewType)) {
            if (!isChangeOrderFeatureSupported()) {
                returnOEView = new OEViewStandard(parentFrame, showToolBar, OEViewMorph.SIMPLE, bSplitButtons, visibleButtonMap);
            } else {
                returnOEView = new OEViewStandardPlusChange(parentFrame, showToolBar, OEViewMorph.SIMPLE, bSplitButtons, visibleButtonMap);
            }


        } else if (OEViewMorph.STANDARD_CUSTOM.isMatch(viewType)) {
            if (!isChangeOrderFeatureSupported()) {
                returnOEView = new OEViewStandard(parentFrame, showToolBar, OEViewMorph.STANDARD_CUSTOM, bSplitButtons, visibleButtonMap, customTicket);
            } else {
                returnOEView = new OEViewStandardPlusChange(parentFrame, showToolBar, OEViewMorph.STANDARD_CUSTOM, bSplitButtons, visibleButtonMap, customTicket);
            }
        } else if (OEViewMorph.JANESTREET.isMatch(viewType)) {
            if (!isChangeOrderFeatureSupported()) {
                returnOEView = new OEViewStandard(parentFrame, showToolBar, OEViewMorph.JANESTREET, bSplitButtons, visibleButtonMap);
            } else {
                returnOEView = new OEViewStandardPlusChange(parentFrame, showToolBar, OEViewMorph.JANESTREET, bSplitButtons, visibleButtonMap);
            }
        } else if (OEViewMorph.CONDENSED.isMatch(viewType)) {
            returnOEView = new OEViewBasic(parentFrame, showToolBar, defaults);
        } else if (OEViewMorph.MINI.isMatch(viewType)) {
            returnOEView = new OEViewMini(parentFrame, defaults);
        } else if (OEViewMorph.FX.isMatch(viewType)) {
            returnOEView = new FxTicket(parentFrame);
        } else {
            // The fallback is also written back to the defaults, the same as the earlier fallback.
            log.error("Unsupported view type in preferences: " + viewType + ", using standard view");
            viewType = OEViewMorph.STANDARD.toString();
            defaults.setProperty(null, "oe.view.viewType", viewType);
            if (!isChangeOrderFeatureSupported()) {
                returnOEView = new OEViewStandard(parentFrame, showToolBar, OEViewMorph.STANDARD, bSplitButtons, visibleButtonMap);
            } else {
                returnOEView = new OEViewStandardPlusChange(parentFrame, showToolBar, OEViewMorph.STANDARD, bSplitButtons, visibleButtonMap);
            }
        }

        if (isLaunchedByClickTrading) {
            returnOEView.removeTicketIcons(false, false, false, false);
        } else {
            // Outside click trading, only the second removal flag varies, and it is set just for
            // an OEMMParentFrame parent.
            returnOEView.removeTicketIcons(false, parentFrame instanceof OEMMParentFrame, false, false);
        }

        // Runs after the icons are removed, on the fully built view.
        returnOEView.initLockPanelCallback();


        StringOut.println("===== created view " + viewType + " #" + returnOEView.myInstance);

        return returnOEView;
    }

    /**
     * verifies if the view type from preferences is one of the supported stock view types;
     * a custom view type also needs a custom ticket key
     */
    public static boolean isValidStockViewType(String viewName, OrderEntryDefaults localDefaults) {
        // Matching is delegated to each morph's isMatch. Types not listed here are rejected.
        boolean valid = OEViewMorph.STANDARD.isMatch(viewName) ||
                OEViewMorph.CONDENSED.isMatch(viewName) ||
                OEViewMorph.MINI.isMatch(viewName) ||
                OEViewMorph.JANESTREET.isMatch(viewName) ||
                OEViewMorph.STANDARD_2.isMatch(viewName) ||
                OEViewMorph.STANDARD_CUSTOM.isMatch(viewName) ||
                OEViewMorph.SIMPLE.isMatch(viewName);

        if (valid && OEViewMorph.STANDARD_CUSTOM.isMatch(viewName)) {
            String customTicketKey = localDefaults.getProperty(null, "oe.view.customTicketKey");
            if (Util.isEmpty(customTicketKey)) {
                valid = false;
            }
        }
        return valid;
    }

    /**
     * Read once when the class loads. The master user must exist by then, and later changes to
     * feature 67 are not seen by this class.
     */
    private static boolean allowChangeOrderFeature =
            com.rentazo.fa.data.UserData.getMasterUser().isFeatureEnabled(67);

    public static boolean isChangeOrderFeatureSupported() {
        return allowChangeOrderFeature;
    }

}
