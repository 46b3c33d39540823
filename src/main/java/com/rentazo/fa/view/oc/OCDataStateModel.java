/*
 * Drives an option-chain view. A symbol from a linked toolbar button is resolved and its underlier
 * subscribed; then comes one option chain or, for a future underlier under an OCView, one chain
 * per future contract, all through the OCPortfolio subscriber. Selection state lives in one
 * OCDataInternal, whose setters raise change flags only when a value differs. fireOCDataChangedNow
 * turns pending flags into a snapshot OCDataStateEvent for each OCDataStateListener and then
 * clears them; the Later variant defers this to the Swing event thread, merging bursts of setter
 * calls into one event. Each asynchronous subscription carries a number from a static counter, and
 * its callback acts only while that number is still the latest.
 */
package com.rentazo.fa.view.oc;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.NSymbolResolveListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OCDataReceivedListener;
import com.rentazo.fa.data.oc.OCPortfolio;
import com.rentazo.fa.data.oc.OptionCenters;
import com.rentazo.fa.data.oc.OptionChain;
import com.rentazo.fa.data.oc.OptionConflictData;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataFilter;
import com.rentazo.fa.data.oc.OptionDataRefreshListener;
import com.rentazo.fa.data.oc.OptionExerciseTypeBitSet;
import com.rentazo.fa.data.oc.OptionRootData;
import com.rentazo.fa.data.oc.OptionTypeBitSet;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.autoroll.AutoRollExpiredFuturesUtil;
import com.rentazo.fa.view.future.spreads.FutureContract;
import com.rentazo.fa.view.future.spreads.FutureSpread;
import com.rentazo.fa.view.future.spreads.FutureSubscriptionWorker;
import com.rentazo.fa.view.future.spreads.listeners.FutureContractsSubscribedListener;
import com.rentazo.fa.view.toolbar.selection.AbstractPropertyButton;
import com.rentazo.fa.view.toolbar.selection.DefaultSymbolViewPropertyModel;
import com.rentazo.fa.view.toolbar.selection.LinkedPropertyButton;
import com.rentazo.fa.view.toolbar.selection.LinkedSymbolPropertyButton;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Container;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.SwingUtilities;

public class OCDataStateModel extends DefaultSymbolViewPropertyModel {
    /**
     * Keys under which the active linked button remembers its selected future, expiration, option
     * and root. Every selection path writes them. handleFutureContractOptionChainReceived reads
     * them back once all future chains are in, so a button that becomes active again gets its
     * earlier selection restored.
     */
    public static final String MODEL_SELECTED_FUTURE = "OptionSelectedFuture";

    public static final String MODEL_SELECTED_EXPIRE = "OptionSelectedEXPIRE";
    public static final String MODEL_SELECTED_OPTION = "OptionSelectedOption";
    public static final String MODEL_SELECTED_ROOT = "OptionSelectedRoot";

    /**
     * Holds the selected option's symbol on the active button. Every selection path writes it, and
     * both chain handlers look it up in the newly received chain, so a stored symbol wins over any
     * other starting selection when the chain holds it.
     */
    public final static String MODEL_OPTION_SYMBOL = "OptionSymbol";

    /**
     * Order-ticket keys. This class only registers them in the constructor and never reads or
     * writes them itself.
     */
    public final static String MODEL_OPTION_TICKET_PRICE = "OTicketPrice";
    public static final String MODEL_OPTION_TICKET_PRICE_BUY = "OTicketPriceBuy";
    public static final String MODEL_OPTION_TICKET_PRICE_SELL = "OTicketPriceSell";
    public final static String MODEL_OPTION_TICKET_STOP_PRICE = "OTicketStopPrice";
    public static final String MODEL_OPTION_TICKET_SIZE = "OTicketSize";
    public final static String MODEL_OPTION_TICKET_ORDERTYPE = "OTicketOrderType";
    public static final String MODEL_OPTION_TICKET_POSITION = "OTicketPosition";
    public static final String MODEL_OPTION_TICKET_DESTINATION = "OTicketDest";
    public final static String MODEL_OPTION_TICKET_EXDEST = "OTicketExDest";
    public final static String MODEL_OPTION_TICKET_EXDEST_MSG = "OTicketExDestMsg";
    public static final String MODEL_OPTION_TICKET_ORDER_EXPIRE = "OTicketOrderExpire";
    public static final String MODEL_OPTION_TICKET_ORDER_EXPIRE_DATE = "OTicketOrderExpireDate";
    public final static String MODEL_OPTION_TICKET_EQUITY_POS = "OTicketEquityPos";
    public final static String MODEL_OPTION_TICKET_FILL = "OTicketFill";
    public final static String MODEL_OPTION_TICKET_ISBUY = "OTicketIsBuy";
    public final static String MODEL_OPTION_TICKET_ACCOUNT = "OTicketAccount";
    public final static String MODEL_OPTION_TICKET_OPTION_SYMBOL = "OTicketOptionSymbol";

    /**
     * Suffix for log lines, so that the start of a subscription and its answer can be paired by
     * number.
     */
    public static final String SUBSCRIPTION_ID = " subscription #";

    /**
     * Counters shared by every instance, so subscription numbers never repeat across models. The
     * option counter feeds both option-symbol and option-data subscriptions, which are tracked in
     * separate last-ID fields, so the two sequences interleave without clashing.
     */
    private static AtomicLong optionSubscriptionIDs = new AtomicLong(0);
    private static AtomicLong underlierSubscriptionIDs = new AtomicLong(0);

    // data
    private final OCDataInternal data = new OCDataInternal();

    // input
    private NTarget cycledTarget = null;
    /**
     * Time in milliseconds when cycledTarget was set; getCycledTarget drops the target once more
     * than 10000 ms have passed since then.
     */
    private long cycledTargetTimestamp = 0;

    // components
    private final Object parent;

    // selection state
    private boolean isFindCall = true;
    /**
     * Global option-type and exercise-type filters. They are loaded from the defaults in the
     * constructor and refreshed by globalOptionTypeSettingsChanged, and they apply only while no
     * root is selected, because a selected root supplies its own sets through
     * getCurrentOptionTypes and getCurrentExerciseTypes.
     */
    private OptionTypeBitSet optionTypeBitMask = null;
    private OptionExerciseTypeBitSet exerciseTypeBitMask = null;
    /**
     * Starts as null, so the first globalOptionTypeSettingsChanged always sees a difference
     * (equals(null) is false under the Object.equals contract) and refreshes the data.
     */
    private OptionCenters optionCenters = null;
    /**
     * One-shot hint for the next chain to arrive. Both chain handlers read it and set it back to
     * null, so it steers one selection only; it is set by globalOptionTypeSettingsChanged and by
     * OptionDataListener.
     */
    private OptionData initialOptionDataSelection = null;

    // subscription data
    private long currentUnderlierSubscriptionID = 0;
    /**
     * Together with currentUnderlierSubscriptionID and currentUnderlierSymbolListener this forms
     * the active underlier subscription. The three are set together when an
     * UnderlierSymbolListener is promoted and cleared together by unsubscribeCurrentUnderlier.
     */
    private SymbolData currentUnderlierSymbolData = null;
    private NSymbolChangedListener currentUnderlierSymbolListener = null;
    /**
     * Holds the worker created for a future underlier under an OCView; its contract list comes
     * back through FutureContractListener.
     */
    private FutureSubscriptionWorker futureSubscriptionWorker = null;

    /**
     * How many future contracts the next FutureSubscriptionWorker asks for; changing it has no
     * effect on a subscription already running.
     */
    private int numberOfContracts = 8;
    /**
     * When true, every selection path also stores an OptionRootData built from the chosen option,
     * so the selected root follows the selected option instead of the root passed in.
     */
    private boolean displayAsRoots = false;

    /**
     * Number of the newest request of each kind. A callback proceeds only when its own number
     * equals this value, and then resets it to 0. So a repeated callback for the same request is
     * ignored, as is an answer to request 5 after request 6 was made.
     */
    private long lastUnderlierSubscriptionID = 0;
    private long lastOptionSymbolSubscriptionID = 0;
    private long lastOptionDataSubscriptionID = 0;

    /**
     * Plain unsynchronized list that keeps duplicates. Both fire methods iterate over a copy, so a
     * listener may remove itself or others while it is being notified.
     */
    private final ArrayList<OCDataStateListener> ocDataStateListeners = new ArrayList<OCDataStateListener>();
    /**
     * compareAndSet in dispose lets the teardown run once, even if dispose is called again.
     */
    private final AtomicBoolean disposed = new AtomicBoolean(false);

    /**
     * Nesting depth of pauseNotifications calls. While it is above zero, fireOCDataChangedNow
     * leaves the change flags set instead of firing.
     */
    private final AtomicInteger pauseNotificationCount = new AtomicInteger(0);

    //============================================================================================================================================================================================================
    // LIFECYCLE
    //============================================================================================================================================================================================================

    public OCDataStateModel(final Object parent) {
        super(true);
        this.parent = parent;

        // Start from the global defaults; optionCenters stays null until
        // globalOptionTypeSettingsChanged runs.
        this.optionTypeBitMask = OptionTypeBitSet.getDefaultTypes();
        this.exerciseTypeBitMask = OptionExerciseTypeBitSet.getDefaultTypes();

        // Keys registered with the base model: the first six through addToSaveList, and the rest
        // through addToPropertyList, which covers every selection and ticket key declared above
        // plus the underlier data keys the button handling reads.
        this.addToSaveList("DisText");
        this.addToSaveList("DisSymbolText");
        this.addToSaveList("DisplayAsSymbolValue");
        this.addToSaveList("DisplayAsDescriptionValue");
        this.addToSaveList("SymbolText");
        this.addToSaveList("SymbolCountryCode");
        this.addToPropertyList("SymbolData");
        this.addToPropertyList("Symbol.Root.SubscribString");
        this.addToPropertyList(MODEL_SELECTED_OPTION);
        this.addToPropertyList(MODEL_SELECTED_EXPIRE);
        this.addToPropertyList(MODEL_SELECTED_FUTURE);
        this.addToPropertyList(MODEL_SELECTED_ROOT);
        this.addToPropertyList(MODEL_OPTION_SYMBOL);
        this.addToPropertyList(MODEL_OPTION_TICKET_PRICE);
        this.addToPropertyList(MODEL_OPTION_TICKET_PRICE_BUY);
        this.addToPropertyList(MODEL_OPTION_TICKET_PRICE_SELL);
        this.addToPropertyList(MODEL_OPTION_TICKET_STOP_PRICE);
        this.addToPropertyList(MODEL_OPTION_TICKET_SIZE);
        this.addToPropertyList(MODEL_OPTION_TICKET_ORDERTYPE);
        this.addToPropertyList(MODEL_OPTION_TICKET_POSITION);
        this.addToPropertyList(MODEL_OPTION_TICKET_DESTINATION);
        this.addToPropertyList(MODEL_OPTION_TICKET_EXDEST);
        this.addToPropertyList(MODEL_OPTION_TICKET_EXDEST_MSG);
        this.addToPropertyList(MODEL_OPTION_TICKET_ORDER_EXPIRE);
        this.addToPropertyList(MODEL_OPTION_TICKET_ORDER_EXPIRE_DATE);
        this.addToPropertyList(MODEL_OPTION_TICKET_EQUITY_POS);
        this.addToPropertyList(MODEL_OPTION_TICKET_FILL);
        this.addToPropertyList(MODEL_OPTION_TICKET_ISBUY);
        this.addToPropertyList(MODEL_OPTION_TICKET_ACCOUNT);
        this.addToPropertyList("ToolBar.Ticket.CMTA");
        this.addToPropertyList(MODEL_OPTION_TICKET_OPTION_SYMBOL);
    }

    /**
     * Calls nest, and each must be matched by resumeNotifications. Changes made in the meantime
     * are kept as flags rather than lost, and they go out as one event after the last resume.
     */
    public void pauseNotifications() {
        this.pauseNotificationCount.incrementAndGet();
    }

    public void resumeNotifications() {
        // The guard and the set(0) keep the count from going below zero on an unmatched resume.
        // Example: two pauses then three resumes give 1, then 0 with one fire queued, and the
        // third resume does nothing.
        if (this.pauseNotificationCount.get() > 0) {
            int tmpCnt = this.pauseNotificationCount.decrementAndGet();
            if (tmpCnt <= 0) {
                this.pauseNotificationCount.set(0);
                if (!this.isDisposed()) {
                    fireOCDataChangedLater();
                }
            }
        }
    }

    /**
     * Raising every flag forces listeners to redraw everything, even when no value changed.
     */
    public void fireRefreshAll() {
        if (!this.isDisposed()) {
            data.setAllChanged();
            fireOCDataChangedLater();
        }
    }

    /**
     * super.dispose runs on every call, and the rest only on the first. Listeners are removed
     * before the unsubscribes and data.reset, so none of them receives an event from the teardown.
     * The unsubscribes come before reset because they read the chain and future contract list that
     * reset drops.
     */
    public void dispose() {
        super.dispose();
        if (this.disposed.compareAndSet(false, true)) {
            this.removeAllOCDataStateListeners();
            unsubscribeCurrentOptionChain();
            unsubscribeCurrentUnderlier();
            data.reset();
        }
    }

    /**
     * Combines this model's own flag with the base model's state; most entry points and callbacks
     * check it before they touch data or queue events.
     */
    protected boolean isDisposed() {
        return (this.disposed == null || this.disposed.get()) && super.isDisposed();
    }

    //============================================================================================================================================================================================================
    // PUBLIC METHODS
    //============================================================================================================================================================================================================

    public OptionData getSelectedOptionData() {
        // Plain reads of the live working state. They can change between two calls as answers
        // arrive, unlike the snapshot inside an event.
        return data.getSelectedOptionData();
    }

    public SymbolData getUnderlierSymbolData() {
        return data.getUnderlierSymbolData();
    }

    public OptionChain getOptionChain() {
        return data.getOptionChain();
    }

    public GregorianCalendar getSelectedExpiration() {
        return data.getSelectedExpiration();
    }

    /**
     * Returns the same field as getSelectedExpiration.
     */
    public GregorianCalendar getDisplayedExpiration() {
        return data.getDisplayedExpiration();
    }

    /**
     * Reads the field directly. It follows the selected option's side through
     * setSelectedOptionData, and setIsCall sets it when no option is selected.
     */
    public boolean isCallList() {
        return data.isCallList;
    }

    /**
     * True if the shown chain, or any future contract's chain, has option info and at least one
     * call or put list; isOptionChainDataPresent decides this for each chain.
     */
    public boolean isDataPresent() {
        return isOptionChainDataPresent(data.getOptionChain()) || isFutureOptionDataPresent();
    }

    /**
     * Contract chains count only while the underlier is a future and a contract list exists;
     * otherwise the result is false.
     */
    private boolean isFutureOptionDataPresent() {
        boolean haveData = false;
        if (data.isFutureUnderlier() && data.getFutureContracts() != null) {
            for (FutureContract fc : data.getFutureContracts()) {
                haveData = haveData || isOptionChainDataPresent(fc.getOptionChain());
            }
        }

        return haveData;
    }

    private boolean isOptionChainDataPresent(OptionChain oc) {
        return oc != null && oc.getHaveOptionInfo() && oc.getHaveCallsOrPuts();
    }

    /**
     * Same shape as isDataPresent, but it checks each chain's combined conflict data for an
     * exchange conflict.
     */
    public boolean isOptionChainConflictPresent() {
        return isOptionChainConflictPresent(data.getOptionChain()) || isFutureOptionChainConflictPresent();
    }

    private boolean isFutureOptionChainConflictPresent() {
        boolean haveConflict = false;
        if (data.isFutureUnderlier() && data.getFutureContracts() != null) {
            for (FutureContract fc : data.getFutureContracts()) {
                haveConflict = haveConflict || isOptionChainConflictPresent(fc.getOptionChain());
            }
        }

        return haveConflict;
    }

    private boolean isOptionChainConflictPresent(final OptionChain oc) {
        return oc != null && oc.getAllOptionConflictData() != null && oc.getAllOptionConflictData().hasConflict();
    }

    public boolean isFutureUnderlier() {
        return data.isFutureUnderlier();
    }

    /**
     * Keeps the current root. Passing the root back also makes a call with an unchanged date
     * return early.
     */
    public void setSelectedExpiration(GregorianCalendar expirationDate) {
        setSelectedExpirationAndRoot(expirationDate, this.data.getSelectedRootData());
    }

    /**
     * Changes the selected expiration and root, and picks the option to select with them, trying
     * to keep the previous strike and side. The chosen option decides the result: the stored
     * expiration is taken from that option, not from the request. An event is queued on every call
     * that passes the early-return check.
     */
    public void setSelectedExpirationAndRoot(GregorianCalendar expirationDate, OptionRootData optionRoot) {
        if (this.isDisposed()) {
            return;
        }

        final GregorianCalendar currentExpirationDate = data.getSelectedExpiration();
        final OptionRootData currentOptionRoot = data.getSelectedRootData();

        // Nothing to do when the date and root are unchanged (a null root counts as unchanged),
        // unless a future-contract switch is still flagged but not yet fired, because that switch
        // needs a fresh option from the new contract's chain.
        if (Util.equals(currentExpirationDate, expirationDate) && (optionRoot == null || optionRoot.equals(currentOptionRoot)) &&
            !this.data.isSelectedFutureChanged()) {
            return;
        }

        // A null date clears the whole selection, including the option symbol stored on the
        // button.
        if (expirationDate == null) {
            data.setSelectedExpiration(null);
            data.setSelectedOptionData(null);
            data.setSelectedRootData(null);
            if (this.getActiveButton() != null) {
                this.getActiveButton().setValue(OCDataStateModel.MODEL_OPTION_SYMBOL, null);
            }
        }
        else if (findExpirationDateInOptionChain(data.getOptionChain(), expirationDate)) {
            // Captured before the setters run, so that the new option can be matched to this one's
            // strike, side and type. A date not in the current chain skips this branch entirely
            // and leaves the selection as it was.
            final OptionData prevOptionData = data.getSelectedOptionData();
            data.setSelectedExpiration(expirationDate);
            data.setSelectedRootData(optionRoot);
            // The setters raise these flags only on real differences. A different root alone also
            // raises the expiration flag through setSelectedRootData, so a change of root alone
            // also gets a new option.
            if (data.isSelectedExpirationChanged() || data.isSelectedFutureChanged()) {
                GregorianCalendar selectExpiration = null;
                OptionData selectOptionData = null;

                // Example: the previous selection is a 50 call and the new date lists only call
                // strikes 45 and 55. There is no exact match, so the closest strike below, 45, is
                // chosen. If nothing passes the filters the default selection is used, and if that
                // is also null, the expiration and the option both end up null.
                selectOptionData = getInitialOptionForNewExpiration(data.getOptionChain(), expirationDate, prevOptionData, optionRoot);
                if (selectOptionData != null) {
                    selectExpiration = selectOptionData.getExpireDate();
                }

                this.data.setSelectedExpiration(selectExpiration);
                this.data.setSelectedOptionData(selectOptionData);
                // With roots shown, the root follows the option actually chosen and replaces the
                // one passed in.
                if (selectOptionData != null && this.displayAsRoots) {
                    this.data.setSelectedRootData(new OptionRootData(selectOptionData));
                }
                // Stores the new selection on the button, so it can be restored when the button
                // becomes active again.
                if (this.getActiveButton() != null && selectOptionData != null) {
                    this.getActiveButton().setValue(MODEL_OPTION_SYMBOL, selectOptionData.getTSymInfo().getSymbol());
                    this.getActiveButton().setValue(MODEL_SELECTED_EXPIRE, selectExpiration);
                    this.getActiveButton().setValue(MODEL_SELECTED_OPTION, selectOptionData);
                }
            }
        }
        fireOCDataChangedLater();
    }

    /**
     * Selected root, or null when none is set; clearAll, setSelectedOptionDataOrDefault and a
     * contract switch all drop it.
     */
    public OptionRootData getSelectedOptionRoot() {
        return data.getSelectedRootData();
    }

    /**
     * Merges conflict data into a fresh object: from each contract that has a chain, for a future
     * underlier with contracts; otherwise from the single current chain.
     */
    public OptionConflictData getAllOptionConflictData() {
        OptionConflictData allConflictData = new OptionConflictData();

        if (this.data != null) {
            if (this.data.isFutureUnderlier() && this.data.getFutureContracts() != null) {
                for (FutureContract contract : this.data.getFutureContracts()) {
                    if (contract != null && contract.getOptionChain() != null) {
                        allConflictData.add(contract.getOptionChain().getAllOptionConflictData());
                    }
                }
            }
            else {
                allConflictData.add(this.data.getOptionChain().getAllOptionConflictData());
            }
        }

        return allConflictData;
    }

    /**
     * Lists the chains that the conflict dialog should cover. For a non-future underlier the list
     * has exactly one entry, the result of getOptionChain, which may be null.
     */
    public List<OptionChain> getOptionChainList() {
        ArrayList<OptionChain> optionChains = new ArrayList<OptionChain>();

        if (this.data.isFutureUnderlier() && this.data.getFutureContracts() != null) {
            for (FutureContract contract : this.data.getFutureContracts()) {
                if (contract.getOptionChain() != null) {
                    optionChains.add(contract.getOptionChain());
                }
            }
        }
        else {
            optionChains.add(this.data.getOptionChain());
        }

        return optionChains;
    }

    /**
     * Selects a given option in the current chain, subject to a rate limit on symbol switches, and
     * queues an event.
     */
    public void setSelectedStrike(final OptionData inOptionData) {
        if (this.isDisposed()) {
            return;
        }

        final GregorianCalendar currentExpireDate = data.getSelectedExpiration();
        OptionData currentOptionData = data.getSelectedOptionData();

        // Same option as before: the method re-fires only if subscribeOptionSymbol asked for the
        // symbol field to be refreshed, so a retyped symbol that resolves to the current option
        // still redraws the field.
        if (Util.equals(currentOptionData, inOptionData)) {
            if (this.data.isRefreshSymbolField()) {
                this.fireOCDataChangedLater();
            }
            return;
        }

        OptionData optionData = null;
        GregorianCalendar optionExpireDate = null;
        if (inOptionData != null) {
            // The caller's option is swapped for the instance held by the current chain, matched
            // while ignoring the center. If the chain does not hold it, optionData stays null and
            // the selection is cleared below.
            optionData = findOptionDataInOptionChain(this.data.getOptionChain(), inOptionData);
            if (optionData != null) {
                optionExpireDate = optionData.getExpireDate();
            }
        }

        // Check if the symbol switch throttle limit has been reached
        if (!checkSwitchSymbolThrottle(optionData)) {
            // Not throttled. The expiration setter raises its flag only on a difference anyway, so
            // this check only saves a call.
            if (Util.notEqual(optionExpireDate, currentExpireDate)) {
                this.data.setSelectedExpiration(optionExpireDate);
            }
            this.data.setSelectedOptionData(optionData);
            if (this.displayAsRoots && optionData != null) {
                this.data.setSelectedRootData(new OptionRootData(optionData));
            }
            if (this.getActiveButton() != null && optionData != null) {
                this.getActiveButton().setValue(MODEL_OPTION_SYMBOL, optionData.getTSymInfo().getSymbol());
                this.getActiveButton().setValue(MODEL_SELECTED_OPTION, inOptionData);
            }
        }
        else { // Throttle limit reached - only flag the selected option as changed
            // Throttled: the old selection stays, but its flag is raised so listeners are told to
            // redraw it.
            this.data.setSelectedOptionChanged();
        }

        // isFindCall follows whatever is selected now, throttled or not, and keeps its value when
        // the selection became null.
        currentOptionData = data.getSelectedOptionData();
        if (currentOptionData != null) {
            isFindCall = currentOptionData.isCall();
        }

        fireOCDataChangedLater();
    }

    /**
     * Selects the listed contract whose symbol matches futureSymbolData's TSymInfo exactly;
     * futureSymbolData must not be null. Non-future symbols and symbols not in the list change
     * nothing. The flag tested below may also be left over from an earlier switch that has not
     * fired yet. fireEvent false lets a caller that fires by itself avoid an extra queued event.
     */
    public void setFutureContract(final SymbolData futureSymbolData, final boolean fireEvent) {
        if (futureSymbolData.isFuture() && this.data.getFutureContracts() != null) {
            for (FutureContract futureContract : this.data.getFutureContracts()) // Need a better way to search this!
            {
                if (futureContract.getSymbolData().getTSymInfo().equals(futureSymbolData.getTSymInfo())) {
                    this.data.setSelectedFutureContract(futureContract);
                    break;
                }
            }

            if (this.data.isSelectedFutureChanged()) {
                if (fireEvent) {
                    fireOCDataChangedLater();
                }
                if (this.getActiveButton() != null) {
                    this.getActiveButton().setValue(MODEL_SELECTED_FUTURE, futureSymbolData);
                }
            }
        }
    }

    /**
     * Read only when the next future subscription starts.
     */
    public void setNumberOfContracts(int numberOfContracts) {
        this.numberOfContracts = numberOfContracts;
    }

    /**
     * Switches between the call and put lists. With an option selected, it looks for the opposite
     * side at the same strike, expiration, option type and root; if there is none,
     * setSelectedStrike(null) clears the selection. Asking for the side already selected does
     * nothing, not even an event.
     */
    public void setIsCall(boolean newIsCall) {
        if (this.isDisposed()) {
            return;
        }

        OptionData currentOptionData = data.getSelectedOptionData();
        OptionRootData currentOptionRoot = data.getSelectedRootData();

        if (currentOptionData != null) {
            boolean currentIsCall = currentOptionData.isCall();
            if (currentIsCall != newIsCall) {
                this.data.setIsCallList(newIsCall);
                this.isFindCall = newIsCall;
                // Example: a 50 call on a given date becomes the 50 put of the same date, type and
                // root, if the chain lists one that has the lowest center bit set.
                OptionData optionData = findOppositePutCall(this.data.getOptionChain(), currentOptionData, currentOptionRoot, newIsCall);
                this.setSelectedStrike(optionData);
            }
        }
        else {
            // only set CallPut value if there's no selected option
            this.data.setIsCallList(newIsCall);
            this.isFindCall = newIsCall;
            this.fireOCDataChangedLater();
        }
    }

    /**
     * Plain setter with no flags or event; setDisplayAsRootsWithEvent is the one that redraws.
     */
    public void setDisplayAsRoots(boolean displayAsRoots) {
        this.displayAsRoots = displayAsRoots;
    }

    /**
     * Only a real change marks everything as changed and queues an event.
     */
    public void setDisplayAsRootsWithEvent(boolean displayAsRoots) {
        if (this.displayAsRoots != displayAsRoots) {
            this.displayAsRoots = displayAsRoots;
            this.data.setAllChanged();
            this.fireOCDataChangedLater();
        }
    }

    /**
     * Stores a target together with the current time; it counts as valid for 10000 ms.
     */
    public void setCycledTarget(NTarget target) {
        this.cycledTarget = target;
        this.cycledTargetTimestamp = System.currentTimeMillis();
    }

    public NTarget getCycledTarget() {
        final NTarget target = this.cycledTarget;
        if (target != null) {
            final long time = System.currentTimeMillis();
            final long elapsed = time - this.cycledTargetTimestamp;
            // Example: a target set at time 0 and read at 10001 ms gives null, and the target is
            // forgotten; a read at 10000 ms still returns it.
            if (elapsed > 10000) {
                this.cycledTarget = null;
                return null;
            }
        }
        return target;
    }

    /**
     * Reads with the same expiry rule, then forgets the target, so it is handed out at most once.
     */
    public NTarget getAndClearCycledTarget() {
        final NTarget target = getCycledTarget();
        this.cycledTarget = null;
        return target;
    }

    /**
     * Uses the active button; setButton stores only LinkedPropertyButton instances, which the cast
     * relies on.
     */
    public void setSymbolText(String newSymbol) {
        this.setSymbolText(newSymbol, (LinkedPropertyButton) this.activeButton);
    }

    public void setSymbolText(String newSymbol, LinkedPropertyButton button) {
        if (isDisposed()) {
            return;
        }

        // Null or empty text clears all state but leaves the button's values. Other text starts an
        // asynchronous resolve, and nothing changes until the answer arrives.
        if (newSymbol == null || newSymbol.length() == 0) {
            clearAll();
        }
        else {
            resolveSymbol(newSymbol, button);
        }
    }

    public void clearAll() {
        clearAll(false);
    }

    /**
     * The chain unsubscribe comes first, and both unsubscribes come before reset, because they
     * read the future contract list and chain that reset drops. setAllChanged follows reset, which
     * clears all flags, so listeners still hear about the clear. clearButton also empties the
     * button, as happens when the underlier symbol itself changes.
     */
    public void clearAll(boolean clearButton) {
        unsubscribeCurrentOptionChain();
        unsubscribeCurrentUnderlier();
        this.data.reset();
        this.data.setAllChanged();
        if (clearButton && this.activeButton != null) {
            this.activeButton.clear();
        }
        fireOCDataChangedLater();
    }

    /**
     * Each setter raises its flag only if the value differs, so repeating the same settings fires
     * nothing. Unlike most setters, this fires at once on the calling thread.
     */
    public void settingsChanged(int displayedOptionLevels,
                                int displayedQuickAccessOptionLevels,
                                int displayedExpirationMonths,
                                int displayedCenterMask) {
        if (this.isDisposed()) {
            return;
        }

        this.data.setDisplayedOptionLevels(displayedOptionLevels);
        this.data.setDisplayedQuickAccessOptionLevels(displayedQuickAccessOptionLevels);
        this.data.setDisplayedExpirationMonths(displayedExpirationMonths);
        this.data.setDisplayedCenterMask(displayedCenterMask);
        fireOCDataChangedNow();
    }

    public void displayOptionChainConflictDialog(OptionData optionData, boolean forceDisplay) {
        this.displayOptionChainConflictDialog(optionData, forceDisplay, false);
    }

    /**
     * Shows the conflict dialog only when some chain has an exchange conflict. After OK everything
     * is flagged as changed. With doClearSelected the selection is cleared, and the given option
     * is reselected if any chain's user-selected conflict data accepts it. The immediate fire at
     * the end delivers all of this, so the event queued by the clearing call finds no flags left
     * unless new changes arrive first.
     */
    public void displayOptionChainConflictDialog(OptionData optionData, boolean forceDisplay, boolean doClearSelected) {
        OptionConflictData allConflictData = this.getAllOptionConflictData();

        if (allConflictData.hasConflict()) {
            // The dialog gets the parent only when it is a Container; otherwise it gets null.
            Container parentComp = this.parent instanceof Container ? (Container) this.parent : null;
            List<OptionChain> optionChains = this.getOptionChainList();
            boolean okClicked = OCExchangeConflictUtil.ocHandleConflictReceived(parentComp, 0, optionChains, allConflictData, this.data.getUnderlierSymbolData(), optionData, forceDisplay);
            if (okClicked) {
                this.data.setAllChanged();

                if (doClearSelected) {
                    this.setSelectedExpirationAndRoot(null, null);

                    if (optionData != null && optionChains != null) {
                        for (OptionChain chain : optionChains) {
                            if (chain != null && chain.getHaveOptionInfo() && chain.getUserSelectedConflictData() != null) {
                                if (chain.getUserSelectedConflictData().isValid(optionData)) {
                                    this.setSelectedStrike(optionData);
                                    break;
                                }
                            }
                        }
                    }
                }

                this.fireOCDataChangedNow();
            }
        }
    }

    /**
     * A selected root supplies its own type set; the global mask applies only when no root is
     * selected.
     */
    public OptionTypeBitSet getCurrentOptionTypes() {
        OptionRootData optionRoot = this.data.getSelectedRootData();
        if (optionRoot != null) {
            return OptionRootData.getOptionTypeBitSet(optionRoot);
        }
        return this.optionTypeBitMask;
    }

    public OptionExerciseTypeBitSet getCurrentExerciseTypes() {
        OptionRootData optionRoot = this.data.getSelectedRootData();
        if (optionRoot != null) {
            return OptionRootData.getExerciseTypeBitSet(optionRoot);
        }
        return this.exerciseTypeBitMask;
    }

    /**
     * Reloads the global option-type, exercise-type and center defaults. Only when one of them
     * changed does it rebuild the view for the new filters, while trying to keep the selected
     * option.
     */
    public void globalOptionTypeSettingsChanged() {
        // remember previous settings for comparison
        final OptionTypeBitSet prevOptionTypeBitMask = this.optionTypeBitMask;
        final OptionExerciseTypeBitSet prevExerciseTypeBitMask = this.exerciseTypeBitMask;
        final OptionCenters prevOptionCenters = this.optionCenters;

        // retrieve latest settings
        this.optionTypeBitMask = OptionTypeBitSet.getDefaultTypes();
        this.exerciseTypeBitMask = OptionExerciseTypeBitSet.getDefaultTypes();
        this.optionCenters = OptionCenters.getDefaultOptionCenters();

        // if settings have changed, refresh the data
        if (!this.optionTypeBitMask.equals(prevOptionTypeBitMask) ||
            !this.exerciseTypeBitMask.equals(prevExerciseTypeBitMask) ||
            !this.optionCenters.equals(prevOptionCenters)) {
            // The new center mask goes into the display settings before the data are cleared;
            // reset does not touch display settings, so the mask survives clearAll.
            this.data.setDisplayedCenterMask(this.optionCenters.getCentersMask());

            // create OptionData reference for reselection in latest optionchain
            final SymbolData underlierSymbolData = this.data.getUnderlierSymbolData();
            // Looked up under the new filters, so an option they now hide yields null and is not
            // reselected. This option and the underlier must be captured before clearAll, which
            // drops both.
            final OptionData optionDataSelection = this.findOptionDataInFilteredOptionChain(this.data.getOptionChain(), this.data.getSelectedOptionData(),
                                                                                            this.optionTypeBitMask, this.exerciseTypeBitMask);

            clearAll(true);

            // Resubscribing from the saved symbol string rebuilds the chain; the chain handler
            // consumes the hint when the new chain arrives. Without an underlier the view simply
            // stays cleared.
            if (underlierSymbolData != null) {
                this.initialOptionDataSelection = optionDataSelection;
                setSymbolText(underlierSymbolData.getSubscribedSymbolString());
            }
        }
    }

    public void setButton(AbstractPropertyButton button) {
        this.setButton(button, false);
    }

    /**
     * Makes a linked button the active one and loads its symbol. It proceeds for a different
     * button, a forced update, or a pending cycle event; other button types are ignored.
     */
    public void setButton(AbstractPropertyButton button, boolean forceUpdate) {
        if (!(button instanceof LinkedPropertyButton)) {
            return;
        }

        final LinkedPropertyButton linkedButton = (LinkedPropertyButton) button;
        if (button != this.activeButton || forceUpdate || linkedButton.getCycleEvent() != null) {
            // fire button changed event so views can react before the change is made
            final OCButtonChangeEvent event = new OCButtonChangeEvent(linkedButton, this.activeButton != button ? (LinkedPropertyButton) this.activeButton : null);
            // Fired before the switch, so listeners still see the old state; the event's old
            // button is null when the same button is set again.
            this.fireOCButtonChangedNow(event);
            this.activeButton = button;
            this.data.setPropertyButton(linkedButton);
            Object symbolText = null;

            // Symbol source order: for a symbol button, its stored underlier string unless a cycle
            // is in progress, else its SymbolText; then DisText; then the cycle event's symbol.
            // Example: a cycling button whose SymbolText and DisText are null loads the cycle
            // event's symbol.
            if (button instanceof LinkedSymbolPropertyButton) {
                final Object underlierSymbol = button.getValue("Symbol.Root.SubscribString");
                if (underlierSymbol != null && linkedButton.getCycleEvent() == null) {
                    symbolText = underlierSymbol;
                }
                else {
                    symbolText = button.getValue("SymbolText");
                }
            }

            if (symbolText == null) {
                symbolText = button.getValue("DisText");
            }

            if (symbolText == null && linkedButton.getCycleEvent() != null) {
                symbolText = linkedButton.getCycleEvent().symbol();
            }

            // A null symbol makes setSymbolText clear all state.
            if (symbolText != null) {
                this.setSymbolText(symbolText.toString(), linkedButton);
            }
            else {
                this.setSymbolText(null, linkedButton);
            }

            // notify cycle listeners if there is a cycle event
            this.lastCycleEvent = linkedButton.getCycleEvent();
            // Toolbar cycle listeners hear the symbol first, then the target if there is one.
            // Clearing the cycle event afterwards keeps a later setButton on the same button from
            // repeating the cycle.
            if (lastCycleEvent != null) {
                final String symbol = lastCycleEvent.symbol();
                button.getToolBar().notifyCycleListeners(symbol);
                final NTarget cycledTarget = lastCycleEvent.target();
                if (cycledTarget != null) {
                    button.getToolBar().notifyCycleListeners(cycledTarget);
                }
                linkedButton.setCycleEvent(null);
            }
        }
    }

    //============================================================================================================================================================================================================
    // LISTENERS
    //============================================================================================================================================================================================================

    public void addOCDataStateListener(OCDataStateListener listener) {
        // Adds after disposal are ignored. The list keeps duplicates, so a listener added twice is
        // called twice.
        if (isDisposed()) {
            return;
        }

        this.ocDataStateListeners.add(listener);
    }

    /**
     * Removes one occurrence only.
     */
    public void removeOCDataStateListener(OCDataStateListener listener) {
        this.ocDataStateListeners.remove(listener);
    }

    public void removeAllOCDataStateListeners() {
        this.ocDataStateListeners.clear();
    }

    /**
     * Defers to the Swing event thread. Several setters called in one turn each queue a run; the
     * first run sends one event carrying all their flags and clears them, and the later runs find
     * no changes and send nothing.
     */
    private void fireOCDataChangedLater() {
        if (isDisposed()) {
            return;
        }

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fireOCDataChangedNow();
            }
        });
    }

    /**
     * Synchronous delivery. While notifications are paused the flags are left as they are, so
     * resumeNotifications can send them later.
     */
    private void fireOCDataChangedNow() {
        if (isDisposed()) {
            return;
        }

        if (this.pauseNotificationCount.get() <= 0) {
            if (this.data.hasChanges()) {
                StringOut.println(getLogPrefix() + "fire data state changed");

                // The snapshot is taken before the flags are cleared, so it carries them;
                // listeners get the copy, never the live state.
                final OCDataStateEvent dataEvent = data.createOCDataEvent();
                this.data.clearAllChanged();

                // iterate over a copy - avoids concurrent modification problems with the listener list when disposing
                final ArrayList<OCDataStateListener> listeners = new ArrayList<OCDataStateListener>();
                listeners.addAll(this.ocDataStateListeners);
                for (OCDataStateListener listener : listeners) {
                    listener.dataStateChanged(dataEvent);
                }
            }
        }
    }

    /**
     * Button changes go out at once and ignore the pause count.
     */
    private void fireOCButtonChangedNow(OCButtonChangeEvent event) {
        if (isDisposed()) {
            return;
        }

        // iterate over a copy - avoids concurrent modification problems with the listener list when disposing
        final ArrayList<OCDataStateListener> listeners = new ArrayList<OCDataStateListener>();
        listeners.addAll(this.ocDataStateListeners);
        for (OCDataStateListener listener : listeners) {
            listener.buttonChanged(event);
        }
    }

    private void resolveSymbol(String symbol, LinkedPropertyButton button) {
        if (isDisposed()) {
            return;
        }

        if (symbol != null) {
            // The portfolio's subscribe string replaces the text before it is parsed, so the
            // option check and the resolve both use that form.
            symbol = UserData.getMasterUser().getPortfolio().getSubscribeString(symbol);

            final SymbologyInfo symbologyInfo = new SymbologyInfo(symbol);

            // Option symbols skip the resolve and subscribe at once; anything else is resolved
            // first and then routed by the answer.
            if (symbologyInfo.isOption()) {
                this.subscribeOptionSymbol(symbologyInfo, button);
            }
            else {
                StringOut.println(getLogPrefix() + "resolving symbol: " + symbologyInfo.getSubscribedString());
                final SymbolResolveListener listener = new SymbolResolveListener(symbologyInfo, button);
                UserData.getMasterUser().getPortfolio().resolveSymbol(symbologyInfo, listener);
            }
        }
    }

    /**
     * Resolve callback for one typed symbol. It keeps the SymbologyInfo it was created with,
     * updates it from the answer, and may resend itself once with an option-typed copy.
     */
    private class SymbolResolveListener implements NSymbolResolveListener {
        final LinkedPropertyButton button;
        final SymbologyInfo origSymbologyInfo;
        private boolean inPossibleOptionPass = false;

        public SymbolResolveListener(SymbologyInfo symbologyInfo, LinkedPropertyButton button) {
            this.button = button;
            this.origSymbologyInfo = symbologyInfo;
        }

        /**
         * For an option result the original symbology is rewritten as an option, so the
         * subscription below goes down the option path. A Bloomberg symbol keeps its id type
         * "BLT"; otherwise the Rentazo symbol string is used with id type "T".
         */
        public void symbolResolved(int error, SymbologyInfo symbologyInfo, TSymInfo tSymInfo) {
            if (OCDataStateModel.this.isDisposed()) {
                return;
            }

            // The subscription goes ahead after success and after any error except the single
            // retry below. Example: error 4352 for a symbol that may be an option triggers one
            // retry; if that also fails, origSymbologyInfo is still unchanged and the underlier
            // path is taken.
            boolean doSubscribe = true;
            if (error == 0) {
                if (tSymInfo != null) {
                    // The exchange from the answer is kept for the subscription that follows.
                    this.origSymbologyInfo.setExchangeCode(tSymInfo.getExchangeInt());
                    if (tSymInfo.isOption()) {
                        this.origSymbologyInfo.setSymbolType("O");
                        if (tSymInfo.isBloombergSymbol()) {
                            this.origSymbologyInfo.setIdType("BLT");
                        }
                        else {
                            tSymInfo = tSymInfo.getRentazoTSymInfo();
                            this.origSymbologyInfo.setSymbologySymbolString(tSymInfo.getSymbol());
                            this.origSymbologyInfo.setIdType("T");
                        }
                    }
                }
            }
            else if (error == 4352 && !this.inPossibleOptionPass && SymbolDataUtil.isPossiblyAnOption(symbologyInfo)) {
                // first resolve failed - try again as an option
                SymbologyInfo tmpInfo = new SymbologyInfo(origSymbologyInfo);
                // A copy is retried, so a failed retry leaves origSymbologyInfo untouched. The
                // same listener object handles the second answer, which is why the one-retry flag
                // is a field.
                tmpInfo.setSymbolType("O");

                this.inPossibleOptionPass = true;    // make sure we try this only once
                doSubscribe = false;
                UserData.getMasterUser().getPortfolio().resolveSymbol(tmpInfo, this);
            }

            if (doSubscribe) {
                if (origSymbologyInfo.isOption()) {
                    subscribeOptionSymbol(origSymbologyInfo, this.button);
                }
                else {
                    subscribeUnderlierSymbol(origSymbologyInfo, this.button, null);
                }
            }
        }
    }

    //============================================================================================================================================================================================================
    // OPTION SYMBOL SUBSCRIPTION
    //============================================================================================================================================================================================================

    private void subscribeOptionSymbol(SymbologyInfo symbologyInfo, LinkedPropertyButton button) {
        // Subscribes to a single option symbol before any chain exists. The center code is cleared
        // before subscribing, and refreshSymbolField is raised so the symbol field redraws even if
        // the option turns out to be the one already selected.
        if (isDisposed()) {
            return;
        }

        if (symbologyInfo != null) {
            this.data.setRefreshSymbolField();
            symbologyInfo.setCenterCode("");
            // Recording the number makes any earlier option-symbol answer stale.
            final long subscriptionID = OCDataStateModel.optionSubscriptionIDs.incrementAndGet();
            this.lastOptionSymbolSubscriptionID = subscriptionID;

            StringOut.println(getLogPrefix() + "subscribing to orphan option symbol: " + symbologyInfo.getSubscribedString() + SUBSCRIPTION_ID + subscriptionID);

            final OptionSymbolListener listener = new OptionSymbolListener(subscriptionID, button);
            UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbologyInfo, null, null, listener, true, true);
        }
    }

    /**
     * One-shot listener for an option symbol. On completion it selects the option if the shown
     * chain already holds it; otherwise it hands over to subscribeOptionData, which later removes
     * this listener.
     */
    private class OptionSymbolListener implements NSymbolChangedListener {
        final long thisSubscriptionID;
        LinkedPropertyButton button;

        public OptionSymbolListener(long subscriptionID, LinkedPropertyButton button) {
            this.thisSubscriptionID = subscriptionID;
            this.button = button;
        }

        public int getChangeTypeMask() {
            return 1;
        }

        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
            // Only event type bit 1, the bit that getChangeTypeMask advertises, is acted upon; the
            // work itself runs on the Swing event thread.
            if ((event.getType() & 1) != 0) {
                final SymbolData optionSymbolData = event.getSymbolData();

                if (optionSymbolData != null) {
                    StringOut.println("OCDataStateModel - option symbol complete: " + optionSymbolData.getSubscribedSymbolString() + SUBSCRIPTION_ID + this.thisSubscriptionID);

                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            if (isDisposed()) {
                                return;
                            }

                            boolean doSymbolUnsubscribe = true;

                            // Only the newest request counts; setting the ID to 0 turns any repeat
                            // of this answer into a stale one.
                            if (thisSubscriptionID == lastOptionSymbolSubscriptionID) {
                                lastOptionSymbolSubscriptionID = 0;
                                // No data (code 259) or an expired option: all subscriptions and
                                // state are cleared, and the option's SymbolData is stored as the
                                // underlier so the event carries it.
                                if (optionSymbolData.getErrorCode() == 259 || optionSymbolData.isExpired()) {
                                    if (optionSymbolData.getErrorCode() == 259) {
                                        StringOut.println(getLogPrefix() + "option symbol subscription indicates no data: " + optionSymbolData);
                                    }
                                    else if (optionSymbolData.isExpired()) {
                                        StringOut.println(getLogPrefix() + "option symbol subscription indicates option is expired: " + optionSymbolData);
                                    }
                                    unsubscribeCurrentOptionChain();
                                    unsubscribeCurrentUnderlier();
                                    data.reset();
                                    data.setAllChanged();
                                    data.setUnderlierSymbolData(optionSymbolData);
                                    fireOCDataChangedLater();
                                }
                                else {
                                    // The option is already in the shown chain, so it is selected
                                    // directly with no new subscriptions. The conflict dialog
                                    // comes first if the user's conflict choice excludes the
                                    // option.
                                    OptionData optionData = findOptionDataInOptionChain(data.getOptionChain(), optionSymbolData);
                                    if (optionData != null) {
                                        final OptionChain chain = getOptionChain();
                                        if (chain != null && chain.getUserSelectedConflictData() != null) {
                                            if (!chain.getUserSelectedConflictData().isValid(optionData)) {
                                                displayOptionChainConflictDialog(optionData, false);
                                            }
                                        }

                                        setSelectedStrike(optionData);
                                        if (button instanceof LinkedOptionSymbolPropertyButton) {
                                            ((LinkedOptionSymbolPropertyButton) button).setConflictMIVisible(getOptionChain());
                                        }
                                        if (OptionSymbolListener.this.button instanceof LinkedSymbolPropertyButton) {
                                            ((LinkedSymbolPropertyButton) OptionSymbolListener.this.button).setSymbolData(data.getUnderlierSymbolData());
                                        }
                                    }
                                    else {
                                        // Not in the chain: the option's own data are requested,
                                        // and OptionDataListener removes this listener afterwards.
                                        doSymbolUnsubscribe = false; // this subscription is forwarded in the subscription to the actual option data
                                        subscribeOptionData(optionSymbolData, OptionSymbolListener.this, OptionSymbolListener.this.button);
                                    }
                                }
                            }
                            else {
                                StringOut.println("     option symbol no longer current, active subscription #" + lastOptionSymbolSubscriptionID);
                            }

                            // Stale answers and handled answers remove the listener here.
                            if (doSymbolUnsubscribe) {
                                UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(optionSymbolData, OptionSymbolListener.this);
                            }
                        }
                    });
                }
            }
        }
    }

    //============================================================================================================================================================================================================
    // UNDERLIER UNSUBSCRIPTION/SUBSCRIPTION
    //============================================================================================================================================================================================================

    private void subscribeUnderlierSymbol(SymbologyInfo symbologyInfo, LinkedPropertyButton button, OptionData optionData) {
        // Subscribes to an underlier. optionData, when given, is the option to select once the
        // underlier's chain arrives.
        if (isDisposed()) {
            return;
        }

        if (symbologyInfo != null) {
            final long subscriptionID = OCDataStateModel.underlierSubscriptionIDs.incrementAndGet();
            // Recording the number makes any earlier underlier answer stale.
            this.lastUnderlierSubscriptionID = subscriptionID;

            StringOut.println(getLogPrefix() + "subscribing to underlier: " + symbologyInfo.getSubscribedString() + SUBSCRIPTION_ID + subscriptionID);

            final UnderlierSymbolListener listener = new UnderlierSymbolListener(subscriptionID, button, optionData);
            UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbologyInfo, listener);
        }
    }

    /**
     * Fields are copied to locals and cleared before calling out, so the model already shows no
     * active underlier during the removals. The future contract list is read here, so this must
     * run before data.reset, as clearAll and dispose do.
     */
    private void unsubscribeCurrentUnderlier() {
        final SymbolData sd = this.currentUnderlierSymbolData;
        final NSymbolChangedListener listener = this.currentUnderlierSymbolListener;
        final List<FutureContract> futureContracts = this.data.getFutureContracts();

        this.currentUnderlierSubscriptionID = 0;
        this.currentUnderlierSymbolData = null;
        this.currentUnderlierSymbolListener = null;

        if (sd != null && listener != null) {
            StringOut.println(getLogPrefix() + "unsubscribing from underlier symbol: " + sd.getSubscribedSymbolString());
            UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, listener);
        }

        if (futureContracts != null) {
            for (FutureContract futureContract : futureContracts) {
                StringOut.println(getLogPrefix() + "unsubscribing from attached future underlier symbol: " + futureContract.getSymbolData().getDisplaySymbolString());
                futureContract.unsubscribe();
            }
        }
    }

    /**
     * Underlier listener. A completed answer either switches the model to a new underlier, reuses
     * the current one, or is dropped as stale; only a listener promoted to the active position
     * stays registered.
     */
    private class UnderlierSymbolListener implements NSymbolChangedListener {
        final long thisSubscriptionID;
        final LinkedPropertyButton button;
        final OptionData optionData;

        public UnderlierSymbolListener(long subscriptionID, LinkedPropertyButton button, OptionData optionData) {
            this.thisSubscriptionID = subscriptionID;
            this.button = button;
            this.optionData = optionData;
        }

        public int getChangeTypeMask() {
            return 1;
        }

        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
            if ((event.getType() & 1) != 0) {
                final SymbolData thisUnderlierSD = event.getSymbolData();

                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // Matches only when this listener is already the active one, so later
                        // completions of the same subscription change nothing and the listener
                        // stays registered.
                        if (thisSubscriptionID == currentUnderlierSubscriptionID) {
                            // redundant event so don't do anything
                            return;
                        }

                        StringOut.println(getLogPrefix() + "underlier symbol complete: " + thisUnderlierSD.getSubscribedSymbolString() + SUBSCRIPTION_ID + thisSubscriptionID);

                        // Removal is the default; only the promotion below keeps the listener.
                        boolean unsubscribeThisListener = true;
                        if (!isDisposed()) {
                            if (thisSubscriptionID != lastUnderlierSubscriptionID) {
                                // this is no longer an active subscription
                                StringOut.println("     underlier no longer current, active subscription #" + lastUnderlierSubscriptionID);
                                unsubscribeThisListener = true;
                            }
                            else {
                                // Resetting makes any repeat of this answer stale.
                                lastUnderlierSubscriptionID = 0;

                                final SymbolData oldUnderlierSD = data.getUnderlierSymbolData();

                                // Compared by TSymInfo while ignoring the center, else by
                                // subscribed string.
                                if (!isSameUnderlierSymbol(oldUnderlierSD, thisUnderlierSD)) {
                                    // underlier switched - if it is one of the current future contracts just select that contract,
                                    // otherwise clear old stuff and subscribe to new data
                                    if (thisUnderlierSD.isFuture() && isUnderlierSymbolInContractList(data.getFutureContracts(), thisUnderlierSD)) {
                                        // A future that is already listed as a contract of the
                                        // current underlier is simply selected, and all
                                        // subscriptions are kept; the button is given the old
                                        // underlier's SymbolData.
                                        FutureContract contract = data.findFutureContract(thisUnderlierSD);

                                        if (contract != null) {
                                            data.setSelectedFutureContract(contract);

                                            // With an option given, it is reselected in the
                                            // contract's chain, or the chain's default is taken;
                                            // otherwise the chain's first expiration is selected.
                                            if (optionData != null) {
                                                setSelectedOptionDataOrDefault(contract.getOptionChain(), optionData);
                                            }
                                            else {
                                                setSelectedExpiration(findFirstExpirationDateInOptionChain(contract.getOptionChain()));
                                            }

                                            if (button instanceof LinkedSymbolPropertyButton) {
                                                ((LinkedSymbolPropertyButton) button).setSymbolData(oldUnderlierSD);
                                            }
                                        }
                                    }
                                    else {
                                        // save the symbol string before clearing
                                        final String newUnderlierString = thisUnderlierSD.getSubscribedSymbolString();

                                        // clear the button too if the symbol changed
                                        if (button != null) {
                                            // The button's stored underlier is compared
                                            // case-insensitively: a different symbol clears the
                                            // button too, while the same symbol keeps it.
                                            final String buttonStartUnderlier = (String) button.getValue("Symbol.Root.SubscribString");
                                            if (newUnderlierString != null && !newUnderlierString.equalsIgnoreCase(buttonStartUnderlier)) {
                                                clearAll(true);
                                            }
                                            else {
                                                clearAll();
                                            }
                                        }
                                        else {
                                            clearAll();
                                        }

                                        // Set after clearAll, which resets the underlier to null,
                                        // so the underlier flag is raised.
                                        data.setUnderlierSymbolData(thisUnderlierSD);

                                        if (button != null) {
                                            data.setPropertyButton(button);

                                            if (button instanceof LinkedSymbolPropertyButton) {
                                                ((LinkedSymbolPropertyButton) button).setSymbolData(thisUnderlierSD);
                                                // The button stores the string as its underlier only
                                                // for underliers that are not options.
                                                if (thisUnderlierSD != null && !thisUnderlierSD.isOption() && !thisUnderlierSD.isFutureOption()) {
                                                    button.setValue("Symbol.Root.SubscribString", newUnderlierString);
                                                }
                                            }
                                        }

                                        // this subscription has been switched into the active position
                                        unsubscribeThisListener = false;
                                        // Promotion: from now on this listener's number is
                                        // current, so unsubscribeCurrentUnderlier will remove it
                                        // and FutureContractListener answers carrying this number
                                        // are accepted. If the worker below answered before this
                                        // assignment, its contracts would be ignored.
                                        currentUnderlierSymbolData = thisUnderlierSD;
                                        currentUnderlierSymbolListener = UnderlierSymbolListener.this;
                                        currentUnderlierSubscriptionID = thisSubscriptionID;

                                        if (currentUnderlierSymbolData.isFuture()) {
                                            // future contracts are only subscribed when the parent is an OCView
                                            if (parent instanceof OCView) {
                                                // Contracts come back through
                                                // FutureContractListener, tagged with this
                                                // subscription number; checkExpiredFutures then runs
                                                // for the same underlier and button.
                                                futureSubscriptionWorker = new FutureSubscriptionWorker(currentUnderlierSymbolData.getRentazoSymbol(),
                                                                                                        currentUnderlierSymbolData.getExchangeInt(),
                                                                                                        new FutureContractListener(thisSubscriptionID),
                                                                                                        null, numberOfContracts, false, null);

                                                AutoRollExpiredFuturesUtil.checkExpiredFutures((OCView) parent, currentUnderlierSymbolData, button);
                                            }
                                            else {
                                                // A future outside an OCView gets one chain for the
                                                // future itself, like any other underlier.
                                                subscribeOptionChain(thisUnderlierSD, optionData, false);
                                            }
                                        }
                                        else {
                                            subscribeOptionChain(thisUnderlierSD, optionData, false);
                                        }
                                    }
                                }
                                else {
                                    // underlier has not been switched
                                    if (thisUnderlierSD.isFuture()) {
                                        FutureContract contract = data.findFutureContract(thisUnderlierSD);
                                        if (contract != null) {
                                            FutureContract prevContract = data.getSelectedFutureContract();
                                            if (!contract.equals(prevContract)) {
                                                data.setSelectedFutureContract(contract);
                                                if (optionData != null) {
                                                    setSelectedOptionDataOrDefault(contract.getOptionChain(), optionData);
                                                }
                                                else {
                                                    setSelectedExpiration(findFirstExpirationDateInOptionChain(contract.getOptionChain()));
                                                }
                                            }
                                        }
                                    }

                                    // The conflict dialog appears when the option to select is not
                                    // allowed by the user's conflict choice in the shown chain.
                                    final OptionChain chain = getOptionChain();
                                    if (optionData != null && chain != null && chain.getUserSelectedConflictData() != null) {
                                        if (!chain.getUserSelectedConflictData().isValid(optionData)) {
                                            displayOptionChainConflictDialog(optionData, false);
                                        }
                                    }

                                    data.setPropertyButton(button);
                                    if (button instanceof LinkedSymbolPropertyButton) {
                                        ((LinkedSymbolPropertyButton) button).setSymbolData(thisUnderlierSD);
                                    }
                                }
                            }
                        }

                        // Stale and reused answers remove this listener; a promoted one is removed
                        // later by unsubscribeCurrentUnderlier.
                        if (unsubscribeThisListener) {
                            UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(thisUnderlierSD, UnderlierSymbolListener.this);
                        }
                    }
                });
            }
        }
    }

    //============================================================================================================================================================================================================
    // OPTION CHAIN UNSUBSCRIPTION/SUBSCRIPTION
    //============================================================================================================================================================================================================

    public void subscribeOptionChain(SymbolData underlier, final OptionData optionData, boolean isFutureContractSubscriber) {
        // Public, so other code can subscribe a chain for any underlier; it does nothing without
        // an OCPortfolio subscriber. isFutureContractSubscriber only changes the log line.
        if (isDisposed()) {
            return;
        }

        if (underlier != null) {
            String symbol = underlier.getSubscribedSymbolString();
            SymbologyInfo info = new SymbologyInfo(symbol);
            info.setExchangeCode(underlier.getExchangeInt());

            if (isFutureContractSubscriber) {
                StringOut.println(getLogPrefix() + "future contract subscribing to option chain for: " + info.getSubscribedString());
            }
            else {
                StringOut.println(getLogPrefix() + "subscribing to option chain for: " + info.getSubscribedString());
            }
            // Each subscription gets its own listener carrying the option to select; the listener
            // removes itself from the chain after the first answer.
            final OptionChainListener listener = new OptionChainListener(optionData);
            final OCPortfolio ocPortfolio = (OCPortfolio) UserData.getMasterUser().getSubscriber("OCPortfolio");
            if (ocPortfolio != null) {
                ocPortfolio.subscribeOptionChain(info, listener);
            }
        }
    }

    /**
     * getOptionChain returns the selected contract's chain when there is one, so currentChain is
     * often the same object as a contract's chain; the identity check stops that chain from being
     * unsubscribed twice.
     */
    private void unsubscribeCurrentOptionChain() {
        OptionChain currentChain = this.data.getOptionChain();
        // Cleared first, so the model no longer points at a chain that is being unsubscribed.
        this.data.setOptionChain(null, 0);

        final List<FutureContract> futureContracts = this.data.getFutureContracts();
        if (futureContracts != null && !futureContracts.isEmpty()) {
            StringOut.println(getLogPrefix() + "unsubscribing future contracts");
            for (FutureContract futureContract : futureContracts) {
                OptionChain futureChain = futureContract.getOptionChain();
                unsubscribeOptionChain(futureChain);
                if (futureChain == currentChain) {
                    currentChain = null;
                }
            }
        }

        if (currentChain != null) {
            unsubscribeOptionChain(currentChain);
        }
    }

    private void unsubscribeOptionChain(OptionChain chain) {
        if (chain != null) {
            // Unsubscribes by the chain's subscribed symbol string, so the chain must have
            // SymbolData.
            final String symbol = chain.getSymbolData().getSubscribedSymbolString();
            StringOut.println(getLogPrefix() + "unsubscribing from option chain for: " + symbol);

            final OCPortfolio ocPortfolio = (OCPortfolio) UserData.getMasterUser().getSubscriber("OCPortfolio");
            if (ocPortfolio != null) {
                ocPortfolio.unsubscribe(symbol);
            }
        }
    }

    /**
     * Receives one chain subscription's answer and its conflict notices, and routes the result to
     * the single-chain handler or the future-contract handler.
     */
    private class OptionChainListener implements OCDataReceivedListener {
        private OptionData optionData = null;

        public OptionChainListener() {
        }

        public OptionChainListener(OptionData optionData) {
            this.optionData = optionData;
        }

        public boolean ocPriorityConflict() {
            return true;
        }

        /**
         * Handles a conflict only for the active underlier or one of the listed future contracts;
         * false tells the caller it was not handled. With more than one future contract, each
         * chain's conflict is closed silently, and handleFutureContractOptionChainReceived shows
         * the merged conflicts once, after all chains are in.
         */
        public boolean ocConflictReceived(int errorCode, OptionChain optionChain, SymbolData underlierSymbolData) {
            if ((OCDataStateModel.this.currentUnderlierSymbolData != null && isSameUnderlierSymbol(OCDataStateModel.this.currentUnderlierSymbolData, underlierSymbolData)) ||
                (OCDataStateModel.this.data != null && isUnderlierSymbolInContractList(OCDataStateModel.this.data.getFutureContracts(), underlierSymbolData))) {
                final List<FutureContract> futureContracts = OCDataStateModel.this.data.getFutureContracts();

                // Only allow one conflict dialog to be displayed for future contracts
                if ((underlierSymbolData.isFuture() && futureContracts != null) && (futureContracts.size() > 1)) {
                    // Auto-close the conflict
                    optionChain.setConflictClosed(true);
                }
                else {
                    OCExchangeConflictUtil.ocHandleConflictReceived(parent, errorCode, optionChain, underlierSymbolData, optionData);
                }

                return true; // handled
            }
            else {
                return false; // not handled
            }
        }

        public void ocDataReceived(final int errorCode, final OptionChain optionChain, final SymbolData underlierSymbolData) {
            // Removes itself first, so each listener handles at most one delivered chain.
            if (optionChain != null) {
                optionChain.removeDataReceivedListener(this);
            }

            if (isDisposed()) {
                return;
            }

            String underlier = null;
            if (underlierSymbolData != null) {
                underlier = underlierSymbolData.getDisplaySymbolString();
            }
            StringOut.println(getLogPrefix() + "ocDataReceived " + underlier);
            // Error handling: a call error stores no chain, with that code; a null chain stores
            // code 259; a chain that reports 259 is unsubscribed, and for a future contract the
            // contract itself is dropped on the event thread. Example: in a list of eight
            // contracts, one with no data leaves seven.
            if (errorCode != 0) {
                StringOut.println(getLogPrefix() + "ocDataReceived error " + errorCode);
                data.setOptionChain(null, errorCode);
                fireOCDataChangedLater();
            }
            else if (optionChain == null) {
                StringOut.println(getLogPrefix() + "ocDataReceived null option chain");
                data.setOptionChain(null, 259);
                fireOCDataChangedLater();
            }
            else if (optionChain.getErrorCode() == 259) {
                StringOut.println(getLogPrefix() + "ocDataReceived NO DATA for " + underlier);

                // for a future contract, drop the contract without option data
                if (underlierSymbolData != null && underlierSymbolData.isFuture() && data.hasFuturesContracts()) {
                    unsubscribeOptionChain(optionChain);
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            handleFutureContractOptionChainReceived(null, underlierSymbolData);
                        }
                    });
                }
                else {
                    unsubscribeOptionChain(optionChain);
                    data.setOptionChain(null, 259);
                    fireOCDataChangedLater();
                }
            }
            else {
                // Any other error code on the chain is only logged; the chain is still used.
                if (optionChain.getErrorCode() != 0) {
                    StringOut.println(getLogPrefix() + "ocDataReceived chain error " + optionChain.getErrorCode());
                }

                if (!isDisposed()) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            // A non-null contract list, even an empty one, routes a future
                            // underlier to the contract handler.
                            if (underlierSymbolData != null && underlierSymbolData.isFuture() && data.hasFuturesContracts()) {
                                handleFutureContractOptionChainReceived(optionChain, underlierSymbolData);
                            }
                            else {
                                handleOptionChainReceived(optionChain, underlierSymbolData);
                            }
                        }
                    });
                }
            }
        }

        /**
         * Single-chain answer: it is kept only if it belongs to the active underlier; otherwise it
         * is unsubscribed as stale.
         */
        private void handleOptionChainReceived(OptionChain optionChain, SymbolData inUnderlierSymbolData) {
            if (isDisposed()) {
                return;
            }

            if (inUnderlierSymbolData != null) {
                StringOut.println(getLogPrefix() + "handleOptionChainReceived " + inUnderlierSymbolData.getDisplaySymbolString());
            }

            if (currentUnderlierSymbolData != null && isSameUnderlierSymbol(currentUnderlierSymbolData, inUnderlierSymbolData)) {
                final AbstractPropertyButton activeButton = getActiveButton();
                // Stored with code 0, which raises the chain flag.
                data.setOptionChain(optionChain, 0);

                // Consumes the one-shot hint.
                OptionData initialOptionData = initialOptionDataSelection;
                initialOptionDataSelection = null;

                // First check to see if we have exchange conflicts, otherwise there may be no available strikes
                // to select the default initial option data from
                if (optionChain != null && optionChain.getUserSelectedConflictData() != null) {
                    // Checked before an option is chosen, because conflicts may leave no strikes
                    // to choose from.
                    if (!optionChain.getUserSelectedConflictData().isValid(initialOptionData)) {
                        displayOptionChainConflictDialog(initialOptionData, false);
                    }
                }

                // if the active button has an option symbol property, search the OC for
                // the corresponding symbol and use that as the initialOptionData value
                if (activeButton != null) {
                    // An option symbol stored on the button wins over the hint when this chain
                    // holds it.
                    final Object buttonOptionSymbol = activeButton.getValue(MODEL_OPTION_SYMBOL);
                    if (buttonOptionSymbol != null && optionChain != null) {
                        final OptionData buttonOptionData = optionChain.findOptionData(buttonOptionSymbol.toString());
                        if (buttonOptionData != null) {
                            initialOptionData = buttonOptionData;
                        }
                    }
                }

                setSelectedOptionDataOrDefault(optionChain, initialOptionData);
            }
            else {
                unsubscribeOptionChain(optionChain);
            }
        }

        /**
         * Future contract answer: a null chain drops the contract, a chain for a contract no
         * longer listed is unsubscribed, and otherwise the chain is attached. Nothing more happens
         * until every listed contract has its chain. Example: with eight contracts the first seven
         * answers only attach, and the eighth runs the rest; a dropped contract also counts toward
         * completion.
         */
        private void handleFutureContractOptionChainReceived(OptionChain inOptionChain, SymbolData inUnderlierSymbolData) {
            if (isDisposed()) {
                return;
            }

            StringOut.println(getLogPrefix() + "handleFutureOptionChainReceived " + inUnderlierSymbolData.getDisplaySymbolString());
            if (inOptionChain == null) {
                data.removeFutureContract(inUnderlierSymbolData);
            }
            else if (!isUnderlierSymbolInContractList(data.getFutureContracts(), inUnderlierSymbolData)) {
                unsubscribeOptionChain(inOptionChain);
                return;
            }
            else {
                data.setFutureContractOptionChain(inOptionChain);
            }

            // Make sure all chains have been retrieved before continuing
            if (!data.areAllFutureChainsPresent()) {
                // Waits for the last chain; the check is also true for an empty list.
                return;
            }

            final AbstractPropertyButton activeButton = getActiveButton();

            OptionData initialOptionData = initialOptionDataSelection;
            initialOptionDataSelection = null;

            // First check to see if we have exchange conflicts, otherwise there may be no available strikes
            // to select the default initial option data from
            final OptionConflictData allConflictData = getAllOptionConflictData();
            boolean conflictVisible = false;
            if (allConflictData.hasConflict()) {
                final Container parentComp = parent instanceof Container ? (Container) parent : null;
                final List<OptionChain> optionChains = getOptionChainList();

                OCExchangeConflictUtil.ocHandleConflictReceived(parentComp, 0, optionChains,
                                                                allConflictData, data.getUnderlierSymbolData(), initialOptionData);
                conflictVisible = true;
            }

            if (activeButton instanceof LinkedOptionSymbolPropertyButton) {
                ((LinkedOptionSymbolPropertyButton) activeButton).setConflictMIVisible(conflictVisible);
            }

            // show the conflict dialog if the initial option is not valid for the selected conflict data
            OptionChain referenceOptionChain = getAnyFutureContractOptionChain();
            // The validity check uses the merged data, and runs only when some contract chain has
            // a user conflict choice.
            if (referenceOptionChain != null && referenceOptionChain.getUserSelectedConflictData() != null) {
                if (!allConflictData.isValid(initialOptionData)) {
                    displayOptionChainConflictDialog(initialOptionData, false);
                }
            }

            if (activeButton != null) {
                final Object buttonOptionSymbol = activeButton.getValue(MODEL_OPTION_SYMBOL);
                if (buttonOptionSymbol != null) {
                    // The button's option symbol, found in any contract's chain, wins over the
                    // hint.
                    final OptionData buttonOptionData = findFutureOptionData(buttonOptionSymbol.toString());
                    if (buttonOptionData != null) {
                        initialOptionData = buttonOptionData;
                    }
                }
            }

            // Chooses a contract, option and expiration only when no expiration is selected yet.
            selectFutureContractDefaults(initialOptionData);

            if (activeButton != null) {
                // The selection stored on the button is then restored in this order: future,
                // expiration, root, option. A stored option also replaces the root with its own,
                // so the option wins when both are stored.
                SymbolData selectedFuture = (SymbolData) activeButton.getValue(MODEL_SELECTED_FUTURE);
                if (selectedFuture != null) {
                    // fireEvent is false because this method fires once at the end.
                    setFutureContract(selectedFuture, false);
                }

                GregorianCalendar selectedExpire = (GregorianCalendar) activeButton.getValue(MODEL_SELECTED_EXPIRE);
                if (selectedExpire != null) {
                    data.setSelectedExpiration(selectedExpire);
                }

                OptionRootData selectedRoot = (OptionRootData) activeButton.getValue(MODEL_SELECTED_ROOT);
                if (selectedRoot != null) {
                    data.setSelectedRootData(selectedRoot);
                }

                OptionData selectedOption = (OptionData) activeButton.getValue(MODEL_SELECTED_OPTION);
                if (selectedOption != null) {
                    data.setSelectedOptionData(selectedOption);
                    data.setSelectedRootData(new OptionRootData(selectedOption));
                }

                // need to refresh the symbol combo box
                final OptionData selectOptionData = data.getSelectedOptionData();
                if (selectOptionData != null) {
                    activeButton.setValue(MODEL_OPTION_SYMBOL, selectOptionData.getTSymInfo().getSymbol());
                }
            }

            // Everything is flagged so listeners rebuild from the complete contract set, and the
            // event is delivered at once.
            data.setAllChanged();
            fireOCDataChangedNow();
        }

        /**
         * First pass: the first contract whose chain holds initialOptionData, compared while
         * ignoring the center; the equality check rejects a default that differs from the hint.
         * Second pass: the first contract whose chain yields any default selection. Example: the
         * hint is a 50 call found only in the second contract's chain, so that contract is
         * selected.
         */
        private void selectFutureContractDefaults(OptionData initialOptionData) {
            // find the Future Contract with an OptionData matching initialOptionData, if any,
            // and set selectedFutureContract, optionData and expiration

            if (data.isFutureUnderlier() && data.getSelectedExpiration() == null) {
                List<FutureContract> futureContracts = data.getFutureContracts();
                if (futureContracts != null) {
                    boolean initialOptionDataFound = false;
                    if (initialOptionData != null) {
                        for (FutureContract futureContract : futureContracts) {
                            OptionChain oc = futureContract.getOptionChain();
                            OptionData selectOptionData = getInitialOptionForNewOptionChain(oc, initialOptionData);

                            if (initialOptionData.equalsIgnoreCenter(selectOptionData)) {
                                data.setSelectedFutureContract(futureContract);
                                data.setSelectedOptionData(selectOptionData);
                                if (selectOptionData != null) {
                                    data.setSelectedExpiration(selectOptionData.getExpireDate());
                                }
                                if (displayAsRoots) {
                                    data.setSelectedRootData(new OptionRootData(selectOptionData));
                                }
                                else {
                                    data.setSelectedRootData(null);
                                }

                                initialOptionDataFound = true;
                                break;
                            }
                        }
                    }

                    if (!initialOptionDataFound) {
                        for (FutureContract futureContract : futureContracts) {
                            OptionChain oc = futureContract.getOptionChain();
                            OptionData selectOptionData = getInitialOptionForNewOptionChain(oc, null);
                            if (selectOptionData != null) {
                                data.setSelectedFutureContract(futureContract);
                                data.setSelectedOptionData(selectOptionData);
                                data.setSelectedExpiration(selectOptionData.getExpireDate());
                                if (displayAsRoots) {
                                    data.setSelectedRootData(new OptionRootData(selectOptionData));
                                }
                                else {
                                    data.setSelectedRootData(null);
                                }

                                break;
                            }
                        }
                    }
                }
            }
        }

        /**
         * The first contract chain that is not null, or null if there is none.
         */
        private OptionChain getAnyFutureContractOptionChain() {
            OptionChain oc = null;

            List<FutureContract> futureContracts = data.getFutureContracts();
            if (futureContracts != null) {
                for (FutureContract futureContract : futureContracts) {
                    oc = futureContract.getOptionChain();
                    if (oc != null) {
                        break;
                    }
                }
            }

            return oc;
        }

        /**
         * First match across contracts, in list order.
         */
        private OptionData findFutureOptionData(String buttonOptionSymbol) {
            OptionData optionData = null;

            if (buttonOptionSymbol != null) {
                List<FutureContract> futureContracts = data.getFutureContracts();
                if (futureContracts != null) {
                    for (FutureContract futureContract : futureContracts) {
                        OptionChain optionChain = futureContract.getOptionChain();
                        if (optionChain != null) {
                            OptionData data = optionChain.findOptionData(buttonOptionSymbol);
                            if (data != null) {
                                optionData = data;
                                break;
                            }
                        }
                    }
                }
            }

            return optionData;
        }

    }

    //============================================================================================================================================================================================================
    // ORPHAN OPTION UNSUBSCRIPTION/SUBSCRIPTION
    //============================================================================================================================================================================================================

    private void subscribeOptionData(SymbolData optionSD, OptionSymbolListener optionSDListener, LinkedPropertyButton button) {
        // Subscribes to the full data of one option outside any chain; it is used when the option
        // is not in the shown chain.
        if (isDisposed()) {
            return;
        }

        final String optionSymbol = optionSD.getSubscribedSymbolString();
        final String rentazoOptionSymbol = optionSD.getRentazoSymbol();

        if (optionSymbol != null && optionSymbol.length() > 0) {
            final OCPortfolio ocPortfolio = (OCPortfolio) UserData.getMasterUser().getSubscriber("OCPortfolio");
            if (ocPortfolio != null) {
                // Shares the option counter with subscribeOptionSymbol but is checked against its
                // own last-ID field.
                final long subscriptionID = OCDataStateModel.optionSubscriptionIDs.incrementAndGet();
                this.lastOptionDataSubscriptionID = subscriptionID;

                StringOut.println(getLogPrefix() + "subscribing to option data: " + optionSymbol + "; Rentazo Option Symbol: " + rentazoOptionSymbol + SUBSCRIPTION_ID + subscriptionID);

                final OptionDataListener listener = new OptionDataListener(optionSD, optionSDListener, subscriptionID, button);
                ocPortfolio.requestOrphanOptionData(optionSD, true, listener);
            }
        }
    }

    /**
     * Answer for one option-data request. On success for the newest request, it stores the option
     * as the hint and subscribes to its underlier, which leads on to the chain.
     */
    private class OptionDataListener implements OptionDataRefreshListener {
        final long thisSubscriptionID;
        final LinkedPropertyButton button;
        final SymbolData optionSD;
        final OptionSymbolListener optionSDListener;

        public OptionDataListener(SymbolData optionSD, OptionSymbolListener optionSDListener, long subscriptionID, LinkedPropertyButton button) {
            this.optionSD = optionSD;
            this.optionSDListener = optionSDListener;
            this.thisSubscriptionID = subscriptionID;
            this.button = button;
        }

        public void dataRefreshed(OptionData optionData) {
            if (optionData == null) {
                StringOut.println("OCDataStateModel - received option data: null");
            }
            else {
                StringOut.println("OCDataStateModel - received option data: " + optionData.getSubscribedSymbolString() + SUBSCRIPTION_ID + this.thisSubscriptionID);
                // An error answer subscribes nothing, but it is still unsubscribed below.
                if (optionData.getError() != 0) {
                    StringOut.println("OCDataStateModel - received option data: ERROR " + optionData.getError());
                }
                else {
                    if (!isDisposed() && this.thisSubscriptionID == lastOptionDataSubscriptionID) {
                        lastOptionDataSubscriptionID = 0;

                        // The hint set here is consumed when the underlier's chain arrives.
                        initialOptionDataSelection = optionData;

                        // subscribe to the underlier of the received option data
                        SymbologyInfo underlierInfo = optionData.getUnderlierSubscribeSymbologyInfo();
                        subscribeUnderlierSymbol(underlierInfo, this.button, optionData);
                    }
                }

                // Every non-null answer ends the option-data subscription, whether current or
                // stale.
                final OCPortfolio ocPortfolio = (OCPortfolio) UserData.getMasterUser().getSubscriber("OCPortfolio");
                if (ocPortfolio != null) {
                    StringOut.println(getLogPrefix() + "unsubscribing from option data: " + optionData.getSubscribedSymbolString() + SUBSCRIPTION_ID + this.thisSubscriptionID);

                    final OptionDataListener listener = this;
                    ocPortfolio.unsubscribeOrphanOptionData(optionData, listener);
                }
            }

            // The option-symbol listener that OptionSymbolListener left in place is removed here
            // in all cases, even for a null answer.
            if (this.optionSD != null && this.optionSDListener != null) {
                StringOut.println(getLogPrefix() + "unsubscribing from option symbol: " + this.optionSD.getSubscribedSymbolString());
                UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(this.optionSD, this.optionSDListener);
            }
        }
    }

    /**
     * Receives the future contracts for one underlier subscription.
     */
    private class FutureContractListener implements FutureContractsSubscribedListener {
        private final long thisSubscriptionID;

        public FutureContractListener(long subscriptionID) {
            this.thisSubscriptionID = subscriptionID;
        }

        public void futuresSubscribed(List<FutureContract> contracts, List<FutureSpread> spreads) {
            StringOut.println(getLogPrefix() + "futuresSubscribed " + thisSubscriptionID + "(" + currentUnderlierSubscriptionID + ") = " + contracts.toString());

            // Ignored unless its underlier subscription is still the active one.
            if (this.thisSubscriptionID != currentUnderlierSubscriptionID) {
                return;
            }

            // The stored list leaves out contracts without SymbolData. The loop below runs over
            // all contracts, but subscribeOptionChain does nothing for a null SymbolData, so those
            // contracts get no chain either.
            ArrayList<FutureContract> futureContracts = new ArrayList<FutureContract>(contracts.size());
            for (final FutureContract futureContract : contracts) {
                // skip any future contract without symbol data
                if (futureContract.getSymbolData() != null) {
                    futureContracts.add(futureContract);
                }
            }

            // Storing the list selects its first contract.
            data.setFutureContractList(futureContracts);

            for (final FutureContract futureContract : contracts) {
                subscribeOptionChain(futureContract.getSymbolData(), null, true);
            }
        }

        public void postMessage(String message) {
        }
    }

    //============================================================================================================================================================================================================
    // INTERNAL CLASSES
    //============================================================================================================================================================================================================

    private static class OCDataInternal extends OCDataStateEvent {
        /**
         * Mutable working state; listeners only ever see copies made by createOCDataEvent.
         */
        public OCDataInternal() {
            this.reset();
        }

        public void dispose() {
            this.reset();
        }

        //------------------------------------------------------------------------------------------
        // DATA METHODS
        //------------------------------------------------------------------------------------------

        public OCDataStateEvent createOCDataEvent() {
            return super.createCopy();
        }

        //------------------------------------------------------------------------------------------
        // CHANGE FLAG METHODS
        //------------------------------------------------------------------------------------------

        public void clearAllChanged() {
            // Called right after a snapshot is taken, and by reset.
            this.refreshSymbolField = false;
            this.underlierChanged = false;
            this.optionChainChanged = false;
            this.selectedExpirationChanged = false;
            this.selectedOptionChanged = false;
            this.selectedFuturedChanged = false;
            this.callPutChanged = false;
            this.displayedCentersChanged = false;
            this.displayedOptionLevelsChanged = false;
            this.displayedQuickAccessOptionLevelsChanged = false;
            this.displayedExpirationMonthsChanged = false;
        }

        public void setAllChanged() {
            this.refreshSymbolField = true;
            this.underlierChanged = true;
            this.optionChainChanged = true;
            this.selectedExpirationChanged = true;
            this.selectedOptionChanged = true;
            this.callPutChanged = true;
            this.displayedCentersChanged = true;
            this.displayedOptionLevelsChanged = true;
            this.displayedQuickAccessOptionLevelsChanged = true;
            this.displayedExpirationMonthsChanged = true;
        }

        //------------------------------------------------------------------------------------------
        // RESET METHODS
        //------------------------------------------------------------------------------------------

        public void reset() {
            // Blanks the button's text before forgetting it. Display settings and isCallList are
            // not reset, so they survive a clear. The flags end up cleared, so callers that want
            // an event call setAllChanged after reset.
            if (this.propertyButton != null) {
                this.propertyButton.setText("");
            }
            this.propertyButton = null;
            this.underlierSymbolData = null;
            this.optionChain = null;
            this.optionChainErrorCode = 0;
            this.futureContracts = null;
            this.selectedFutureContract = null;
            this.selectedExpiration = null;
            this.selectedOptionData = null;
            this.selectedRootData = null;
            this.clearAllChanged();
        }

        //------------------------------------------------------------------------------------------
        // SETTER METHODS
        //------------------------------------------------------------------------------------------

        public void setRefreshSymbolField() {
            this.refreshSymbolField = true;
        }

        /**
         * The flag is raised only for a different symbol, ignoring the center; an equal symbol
         * replaces the reference silently.
         */
        public void setUnderlierSymbolData(SymbolData underlierSD) {
            final SymbolData prevSD = this.underlierSymbolData;
            this.underlierSymbolData = underlierSD;
            if (!OCDataStateModel.isSameUnderlierSymbol(prevSD, underlierSD)) {
                this.underlierChanged = true;
            }
        }

        public void setPropertyButton(LinkedPropertyButton propertyButton) {
            this.propertyButton = propertyButton;
        }

        /**
         * A non-empty list also selects its first contract and raises the expiration flag; a null
         * or empty list leaves the old selection in place.
         */
        public void setFutureContractList(List<FutureContract> futureContracts) {
            this.futureContracts = futureContracts;
            if (futureContracts != null && !futureContracts.isEmpty()) {
                this.selectedFutureContract = futureContracts.get(0);
                this.selectedExpirationChanged = true;
            }
        }

        /**
         * Always raises the chain flag, even for the same chain.
         */
        public void setOptionChain(OptionChain optionChain, int errorCode) {
            this.optionChainChanged = true;
            this.optionChain = optionChain;
            this.optionChainErrorCode = errorCode;
        }

        /**
         * Attaches the chain to the contract whose SymbolData matches it while ignoring the
         * center; a chain that matches no listed contract is ignored.
         */
        public void setFutureContractOptionChain(OptionChain optionChain) {
            if (optionChain != null) {
                final FutureContract futureContract = findFutureContract(optionChain.getSymbolData());
                if (futureContract != null) {
                    futureContract.setOptionChain(optionChain);
                }
            }
        }

        /**
         * Removes the matching contract from the list and unsubscribes it.
         */
        public void removeFutureContract(SymbolData underlier) {
            if (underlier != null) {
                FutureContract toRemove = findFutureContract(underlier);
                if (toRemove != null) {
                    futureContracts.remove(toRemove);
                    toRemove.unsubscribe();
                }
            }
        }

        /**
         * Linear search for the first match, ignoring the center; null for a null symbol or an
         * empty list.
         */
        public FutureContract findFutureContract(final SymbolData sd) {
            FutureContract fc = null;
            if (sd != null) {
                if (futureContracts != null && !futureContracts.isEmpty()) {
                    for (final FutureContract futureContract : futureContracts) {
                        if (futureContract != null && futureContract.getSymbolData() != null && futureContract.getSymbolData().equalsIgnoreCenter(sd)) {
                            fc = futureContract;
                            break;
                        }
                    }
                }
            }
            return fc;
        }

        public void setSelectedExpiration(GregorianCalendar expiration) {
            GregorianCalendar prev = this.selectedExpiration;
            this.selectedExpiration = expiration;
            if (!Util.equals(prev, expiration)) {
                this.selectedExpirationChanged = true;
            }
        }

        public void setSelectedOptionChanged() {
            this.selectedOptionChanged = true;
        }

        /**
         * Only listed contracts are accepted. The shown chain is reset to the contract's chain
         * every time, which raises the chain flag; a different contract also raises the future and
         * expiration flags and drops the root.
         */
        public void setSelectedFutureContract(final FutureContract futureContract) {
            if (futureContracts != null && futureContracts.contains(futureContract)) {
                FutureContract prevContract = this.selectedFutureContract;
                this.selectedFutureContract = futureContract;

                // use the option chain of the selected contract
                this.setOptionChain(this.selectedFutureContract.getOptionChain(), 0);

                if (prevContract != futureContract) {
                    this.selectedFuturedChanged = true;
                    this.selectedExpirationChanged = true;        // This will refresh expiration objects
                    this.selectedRootData = null;
                }
            }
        }

        /**
         * A non-null option also moves the call/put list to its side; null leaves the side alone.
         */
        public void setSelectedOptionData(OptionData optionData) {
            OptionData prev = this.selectedOptionData;
            this.selectedOptionData = optionData;
            if (!Util.equals(prev, optionData)) {
                this.selectedOptionChanged = true;
            }

            if (optionData != null) {
                this.setIsCallList(optionData.isCall());
            }
        }

        /**
         * A root change raises the expiration flag; there is no separate root flag.
         */
        public void setSelectedRootData(OptionRootData optionRoot) {
            OptionRootData prev = this.selectedRootData;
            this.selectedRootData = optionRoot;
            if (!Util.equals(prev, optionRoot)) {
                this.selectedExpirationChanged = true;
            }
        }

        public void setIsCallList(boolean isCall) {
            boolean wasCall = this.isCallList;
            this.isCallList = isCall;
            if (wasCall != isCall) {
                this.callPutChanged = true;
            }
        }

        /**
         * The display setters all follow one rule: store the value, and flag only if it differs.
         */
        public void setDisplayedCenterMask(int centerMask) {
            int prev = this.displayedCenterMask;
            this.displayedCenterMask = centerMask;
            if (prev != centerMask) {
                this.displayedCentersChanged = true;
            }
        }

        public void setDisplayedOptionLevels(int levels) {
            int prev = this.displayedOptionLevels;
            this.displayedOptionLevels = levels;
            if (prev != levels) {
                this.displayedOptionLevelsChanged = true;
            }
        }

        public void setDisplayedQuickAccessOptionLevels(int levels) {
            int prev = this.displayedQuickAccessOptionLevels;
            this.displayedQuickAccessOptionLevels = levels;
            if (prev != levels) {
                this.displayedQuickAccessOptionLevelsChanged = true;
            }
        }

        public void setDisplayedExpirationMonths(int levels) {
            int prev = this.displayedExpirationMonths;
            this.displayedExpirationMonths = levels;
            if (prev != levels) {
                this.displayedExpirationMonthsChanged = true;
            }
        }
    }

    /**
     * Passed to buttonChanged before the switch; oldButton is null when the same button is set
     * again.
     */
    public static class OCButtonChangeEvent {
        private final LinkedPropertyButton newButton;
        private final LinkedPropertyButton oldButton;

        public OCButtonChangeEvent(LinkedPropertyButton newButton, LinkedPropertyButton oldButton) {
            this.newButton = newButton;
            this.oldButton = oldButton;
        }

        public LinkedPropertyButton getNewButton() {
            return this.newButton;
        }

        public LinkedPropertyButton getOldButton() {
            return this.oldButton;
        }
    }

    /**
     * State snapshot given to listeners, with one flag per part saying what changed since the
     * previous event.
     */
    public static class OCDataStateEvent {
        protected LinkedPropertyButton propertyButton = null;

        // underlier
        protected SymbolData underlierSymbolData = null;

        // symbol value
        protected OptionChain optionChain = null;
        protected int optionChainErrorCode = 0;

        // future contracts
        protected List<FutureContract> futureContracts = null;
        protected FutureContract selectedFutureContract = null;

        // option data
        protected OptionRootData selectedRootData = null;
        protected GregorianCalendar selectedExpiration = null;
        protected OptionData selectedOptionData = null;

        // call-put value
        protected boolean isCallList = true;

        // display settings
        protected int displayedCenterMask = 1;
        /**
         * Integer.MAX_VALUE until settingsChanged supplies a value; it is passed as the maximum
         * option levels to every filter in this class.
         */
        protected int displayedOptionLevels = Integer.MAX_VALUE;

        // initial value, updated through settingsChanged()
        protected int displayedQuickAccessOptionLevels = 2;

        // initial value of 1 month, updated through settingsChanged()
        protected int displayedExpirationMonths = 1;

        // change flags
        protected boolean refreshSymbolField = false;
        protected boolean underlierChanged = false;
        protected boolean optionChainChanged = false;
        protected boolean selectedExpirationChanged = false;
        protected boolean selectedOptionChanged = false;
        protected boolean selectedFuturedChanged = false;
        protected boolean callPutChanged = false;
        protected boolean displayedCentersChanged = false;
        protected boolean displayedOptionLevelsChanged = false;
        protected boolean displayedQuickAccessOptionLevelsChanged = false;
        protected boolean displayedExpirationMonthsChanged = false;

        /**
         * Shallow copy, except the contract list, which is copied so later adds and removes on the
         * model's list do not alter an event already delivered; the contracts, chains and options
         * themselves are shared.
         */
        public OCDataStateEvent createCopy() {
            OCDataStateEvent copy = new OCDataStateEvent();
            copy.underlierSymbolData = this.underlierSymbolData;
            copy.optionChain = this.optionChain;
            copy.optionChainErrorCode = this.optionChainErrorCode;

            copy.futureContracts = this.futureContracts != null ? new ArrayList<FutureContract>(this.futureContracts) : null;
            copy.selectedFutureContract = this.selectedFutureContract;

            copy.propertyButton = this.propertyButton;
            copy.selectedExpiration = this.selectedExpiration;
            copy.selectedOptionData = this.selectedOptionData;
            copy.selectedRootData = this.selectedRootData;
            copy.isCallList = this.isCallList;
            copy.displayedCenterMask = this.displayedCenterMask;
            copy.displayedOptionLevels = this.displayedOptionLevels;
            copy.displayedQuickAccessOptionLevels = this.displayedQuickAccessOptionLevels;
            copy.displayedExpirationMonths = this.displayedExpirationMonths;
            copy.refreshSymbolField = this.refreshSymbolField;
            copy.underlierChanged = this.underlierChanged;
            copy.optionChainChanged = this.optionChainChanged;
            copy.selectedExpirationChanged = this.selectedExpirationChanged;
            copy.selectedOptionChanged = this.selectedOptionChanged;
            copy.selectedFuturedChanged = this.selectedFuturedChanged;
            copy.callPutChanged = this.callPutChanged;
            copy.displayedCentersChanged = this.displayedCentersChanged;
            copy.displayedOptionLevelsChanged = this.displayedOptionLevelsChanged;
            copy.displayedQuickAccessOptionLevelsChanged = this.displayedQuickAccessOptionLevelsChanged;
            copy.displayedExpirationMonthsChanged = this.displayedExpirationMonthsChanged;
            return copy;
        }

        /**
         * True if any flag is set; fireOCDataChangedNow sends nothing when it is false.
         */
        public boolean hasChanges() {
            return (this.refreshSymbolField ||
                    this.underlierChanged ||
                    this.optionChainChanged ||
                    this.selectedExpirationChanged ||
                    this.selectedOptionChanged ||
                    this.selectedFuturedChanged ||
                    this.callPutChanged ||
                    this.displayedCentersChanged ||
                    this.displayedOptionLevelsChanged ||
                    this.displayedQuickAccessOptionLevelsChanged ||
                    this.displayedExpirationMonthsChanged);
        }

        public SymbolData getUnderlierSymbolData() {
            return this.underlierSymbolData;
        }

        public List<FutureContract> getFutureContracts() {
            return this.futureContracts;
        }

        public LinkedPropertyButton getPropertyButton() {
            return this.propertyButton;
        }

        /**
         * The selected contract's chain wins over the stored one. After setSelectedFutureContract
         * the two are the same; if that contract's chain is null, the stored chain is returned.
         */
        public OptionChain getOptionChain() {
            if (this.selectedFutureContract != null && this.selectedFutureContract.getOptionChain() != null) {
                return selectedFutureContract.getOptionChain();
            }

            return this.optionChain;
        }

        public int getOptionChainErrorCode() {
            return this.optionChainErrorCode;
        }

        public GregorianCalendar getSelectedExpiration() {
            return this.selectedExpiration;
        }

        public GregorianCalendar getDisplayedExpiration() {
            return this.selectedExpiration;
        }

        public OptionData getSelectedOptionData() {
            return this.selectedOptionData;
        }

        public OptionRootData getSelectedRootData() {
            return this.selectedRootData;
        }

        public FutureContract getSelectedFutureContract() {
            return this.selectedFutureContract;
        }

        public boolean isRefreshSymbolField() {
            return this.refreshSymbolField;
        }

        public boolean isCallList() {
            return this.isCallList;
        }

        /**
         * False when there is no underlier.
         */
        public boolean isFutureUnderlier() {
            return this.underlierSymbolData != null ? this.underlierSymbolData.isFuture() : false;
        }

        /**
         * Also true for an empty list, as long as it is not null.
         */
        public boolean hasFuturesContracts() {
            return this.futureContracts != null;
        }

        /**
         * True for a null or empty list.
         */
        public boolean areAllFutureChainsPresent() {
            boolean allPresent = true;

            if (this.futureContracts != null && !this.futureContracts.isEmpty()) {
                for (final FutureContract futureContract : futureContracts) {
                    if (futureContract.getOptionChain() == null) {
                        allPresent = false;
                        break;
                    }
                }
            }

            return allPresent;
        }

        public boolean isCallPutChanged() {
            return this.callPutChanged;
        }

        public int getDisplayedCenterMask() {
            return this.displayedCenterMask;
        }

        public int getDisplayedOptionLevels() {
            return this.displayedOptionLevels;
        }

        public int getDisplayedQuickAccessOptionLevels() {
            return this.displayedQuickAccessOptionLevels;
        }

        public int getDisplayedExpirationMonths() {
            return this.displayedExpirationMonths;
        }

        public boolean isUnderlierChanged() {
            return this.underlierChanged;
        }

        public boolean isOptionChainChanged() {
            return this.optionChainChanged;
        }

        public boolean isSelectedExpirationChanged() {
            return this.selectedExpirationChanged;
        }

        public boolean isSelectedOptionChanged() {
            return this.selectedOptionChanged;
        }

        public boolean isSelectedFutureChanged() {
            return this.selectedFuturedChanged;
        }

        public boolean isDisplayedCentersChanged() {
            return this.displayedCentersChanged;
        }

        public boolean isDisplayedOptionLevelsChanged() {
            return this.displayedOptionLevelsChanged;
        }

        public boolean isDisplayedQuickAccessOptionLevelsChanged() {
            return this.displayedQuickAccessOptionLevelsChanged;
        }

        public boolean isDisplayedExpirationMonthsChanged() {
            return this.displayedExpirationMonthsChanged;
        }

        public void debugPrintChanged(String header) {
            StringOut.println("=========== " + header);
            StringOut.println("=========== underlierChanged            " + this.underlierChanged);
            StringOut.println("=========== optionChainChanged          " + this.optionChainChanged);
            StringOut.println("=========== selectedExpirationChanged   " + this.selectedExpirationChanged);
            StringOut.println("=========== selectedOptionChanged       " + this.selectedOptionChanged);
            StringOut.println("=========== callPutChanged              " + this.callPutChanged);
            StringOut.println("=========== selectedFuturedChanged      " + this.selectedFuturedChanged);
        }
    }

    //============================================================================================================================================================================================================
    // PRIVATE METHODS
    //============================================================================================================================================================================================================

    private OptionData getInitialOptionForNewExpiration(OptionChain opChain, GregorianCalendar expirationDate, OptionData prevOptionDataSelection,
                                                        OptionRootData optionRoot) {
        // Returns null when the date is missing from the chain.
        if (opChain == null || expirationDate == null) {
            return null;
        }

        if (!findExpirationDateInOptionChain(opChain, expirationDate)) {
            return null;
        }

        OptionData newSelection = null;
        List<OptionData> priceMatchList = new ArrayList<OptionData>();
        Double findPrice = null;
        // Without a previous selection: the remembered side, no strike, and any option type.
        boolean findCall = isFindCall;
        int findOptionType = -1;

        if (prevOptionDataSelection != null) {
            findPrice = prevOptionDataSelection.getStrikePrice();
            findCall = prevOptionDataSelection.isCall();
            findOptionType = prevOptionDataSelection.getOptionType();
        }

        OptionTypeBitSet optionTypeBitSet = getCurrentOptionTypes();
        OptionExerciseTypeBitSet exerciseTypeBitSet = getCurrentExerciseTypes();
        // A root restricts the search to its exchange; otherwise the chain's own filter exchange
        // applies.
        int exchangeFilter = optionRoot != null ? optionRoot.getRootExchange() : opChain.getFilterOptionExchange();
        int maxOptionLevels = data.getDisplayedOptionLevels();
        // The filter covers the chosen expiration, the displayed level limit and the current type
        // sets.
        BitSet expireDatesMask = opChain.createMonthMaskFromExpirationDate(expirationDate);
        final OptionDataFilter filter = new OptionDataFilter(expireDatesMask, maxOptionLevels, 1, optionTypeBitSet, exerciseTypeBitSet,
                                                             exchangeFilter, opChain.getUserSelectedConflictData(), optionRoot);

        OptionData[] opDataList = null;

        if (findCall) {
            opDataList = opChain.getCallOptions(filter);
        }
        else {
            opDataList = opChain.getPutOptions(filter);
        }

        // Strike matching needs a positive previous strike; otherwise the default selection below
        // is used.
        if (opDataList != null && opDataList.length > 0 && (findPrice != null && findPrice > 0)) {
            for (OptionData data : opDataList) {
                if (data.getStrikePrice() == (double) findPrice) {
                    priceMatchList.add(data);
                }
            }

            if (priceMatchList.isEmpty()) {
                // no exact price match - use the closest visible strike price below, else above
                Double priceVisibleBefore = null;
                Double priceVisibleAfter = null;

                // Keeps the last strike below and the first strike above, in list order; for an
                // ascending list these are the nearest ones. Example: strikes 40, 45 and 55 with a
                // previous 50 give 45 below and 55 above, and 45 wins; a previous 30 gives only 40
                // above.
                for (OptionData data : opDataList) {
                    double price = data.getStrikePrice();
                    if (price < (double) findPrice) {
                        priceVisibleBefore = price;
                    }
                    if (price > (double) findPrice && priceVisibleAfter == null) {
                        priceVisibleAfter = price;
                    }
                }

                if (priceVisibleBefore != null) {
                    for (OptionData data : opDataList) {
                        double price = data.getStrikePrice();
                        if (price == (double) priceVisibleBefore) {
                            priceMatchList.add(data);
                        }
                    }
                }
                else {
                    if (priceVisibleAfter != null) {
                        for (OptionData data : opDataList) {
                            double price = data.getStrikePrice();
                            if (price == (double) priceVisibleAfter) {
                                priceMatchList.add(data);
                            }
                        }
                    }
                }
            }

            // Several options may share the strike. The previous option type is preferred, then
            // the order of the global priority list.
            if (!priceMatchList.isEmpty()) {
                OptionData foundData = null;

                // Favor the previous selection's option type, otherwise use the option type priority list

                if (findOptionType != -1) {
                    for (OptionData data : priceMatchList) {
                        int optionType = data.getOptionType();
                        if (optionType == findOptionType) {
                            foundData = data;
                            break;
                        }
                    }
                }

                if (foundData == null) {
                    int[] optionTypePriorityList = OptionTypeBitSet.getOptionTypePriorityList();
                    for (int priorityType : optionTypePriorityList) {
                        for (OptionData data : priceMatchList) {
                            int optionType = data.getOptionType();
                            if (optionType == priorityType) {
                                foundData = data;
                                break;
                            }
                        }
                        if (foundData != null) {
                            break;
                        }
                    }
                }

                if (foundData != null) {
                    newSelection = foundData;
                }
            }
        }

        // The fallback keeps the searched side, and the requested date if the chain offers it.
        if (newSelection == null) {
            newSelection = getDefaultInitialSelection(opChain, expirationDate, findCall, optionRoot);
        }

        return newSelection;
    }

    /**
     * Prefers the same option in the new chain; otherwise the default selection on the hint's
     * side, or on the remembered side when there is no hint.
     */
    private OptionData getInitialOptionForNewOptionChain(final OptionChain opChain, final OptionData initialOptionData) {
        OptionData newSelection = null;

        if (opChain == null) {
            return null;
        }

        // look for the same option in the new chain
        if (initialOptionData != null) {
            newSelection = findOptionDataInOptionChain(opChain, initialOptionData);
        }

        // check for default option using normal process
        if (newSelection == null) {
            boolean findCall = isFindCall;
            if (initialOptionData != null) {
                findCall = initialOptionData.isCall();
            }

            newSelection = getDefaultInitialSelection(opChain, null, findCall, null);
        }

        return newSelection;
    }

    /**
     * Applies the chosen option as the new selection, clears the root unless roots are shown,
     * updates the button, and fires at once.
     */
    private void setSelectedOptionDataOrDefault(final OptionChain optionChain, final OptionData initialOptionData) {
        GregorianCalendar selectExpiration = null;
        OptionData selectOptionData = getInitialOptionForNewOptionChain(optionChain, initialOptionData);
        if (selectOptionData != null) {
            selectExpiration = selectOptionData.getExpireDate();
        }

        this.data.setSelectedExpiration(selectExpiration);
        this.data.setSelectedOptionData(selectOptionData);
        // Cleared first, so an old root never outlives the option change.
        this.data.setSelectedRootData(null);

        if (selectOptionData != null) {
            this.isFindCall = selectOptionData.isCall();
            if (this.displayAsRoots) {
                this.data.setSelectedRootData(new OptionRootData(selectOptionData));
            }
        }

        if (this.activeButton != null) {
            if (this.activeButton instanceof LinkedOptionSymbolPropertyButton) {
                ((LinkedOptionSymbolPropertyButton) this.activeButton).setConflictMIVisible(optionChain);
            }

            if(this.activeButton instanceof LinkedSymbolPropertyButton){
                ((LinkedSymbolPropertyButton)this.activeButton).setSymbolData(this.data.getUnderlierSymbolData());
            }
            if (selectOptionData != null) {
                this.activeButton.setValue(MODEL_OPTION_SYMBOL, selectOptionData.getTSymInfo().getSymbol());
            }
        }

        this.fireOCDataChangedNow();
    }

    /**
     * Chooses a default option. The expiration is the first one the chain offers under the current
     * type sets and root, or useThisExpiration if it is offered. Then it takes the first option at
     * money level 0 by option-type priority, else the first visible option. Returns null when the
     * chain lists no expiration.
     */
    private OptionData getDefaultInitialSelection(OptionChain opChain, GregorianCalendar useThisExpiration, boolean findCall, OptionRootData rootData) {
        OptionData defaultSelection = null;

        if (opChain == null) {
            return null;
        }

        OptionTypeBitSet optionTypeBitSet = getCurrentOptionTypes();
        OptionExerciseTypeBitSet exerciseTypeBitSet = getCurrentExerciseTypes();

        int maxOptionLevels = data.getDisplayedOptionLevels();

        GregorianCalendar selectExpiration = null;
        OptionData firstVisibleSelection = null;
        List<OptionData> inTheMoneyList = new ArrayList<OptionData>();

        GregorianCalendar[] expirations = opChain.getOptionDates(optionTypeBitSet, exerciseTypeBitSet, rootData);
        if (expirations != null && expirations.length > 0) {
            // default to first date
            selectExpiration = expirations[0];

            // but use the requested expiration if it is available
            if (useThisExpiration != null) {
                // The loop continues after a match; the outcome is the same.
                for (GregorianCalendar expire : expirations) {
                    if (useThisExpiration.equals(expire)) {
                        selectExpiration = useThisExpiration;
                    }
                }
            }
        }

        if (selectExpiration == null) {
            return null;
        }

        BitSet expireDatesMask = opChain.createMonthMaskFromExpirationDate(selectExpiration);
        // Unlike getInitialOptionForNewExpiration, this filter gets no exchange filter.
        final OptionDataFilter filter = new OptionDataFilter(expireDatesMask, maxOptionLevels, 1, optionTypeBitSet, exerciseTypeBitSet,
                                                             opChain.getUserSelectedConflictData(), rootData);

        OptionData[] opDataList = null;

        if (findCall) {
            opDataList = opChain.getCallOptions(filter);
        }
        else {
            opDataList = opChain.getPutOptions(filter);
        }

        // Disposed right after use; the returned array is still used afterwards.
        filter.dispose();

        if (opDataList != null && opDataList.length > 0) {
            for (OptionData data : opDataList) {
                if (data != null) {
                    if (firstVisibleSelection == null) {
                        firstVisibleSelection = data;
                    }
                    // Only level 0 is collected. Example: options at levels 2, 1, 0 and 0 give two
                    // candidates, and the one whose type comes first in the priority list is
                    // chosen.
                    if (data.getLevelInTheMoney() == 0) {
                        inTheMoneyList.add(data);
                    }
                }
            }
        }

        if (!inTheMoneyList.isEmpty()) {
            OptionData foundData = null;

            int[] optionTypePriorityList = OptionTypeBitSet.getOptionTypePriorityList();
            for (int priorityType : optionTypePriorityList) {
                for (OptionData data : inTheMoneyList) {
                    int optionType = data.getOptionType();
                    if (optionType == priorityType) {
                        foundData = data;
                        break;
                    }
                }
                if (foundData != null) {
                    break;
                }
            }

            if (foundData != null) {
                defaultSelection = foundData;
            }
        }

        if (defaultSelection == null) {
            defaultSelection = firstVisibleSelection;
        }

        return defaultSelection;
    }

    /**
     * Exact membership via the list's contains, so the calendar must equal an entry by
     * GregorianCalendar.equals.
     */
    private static boolean findExpirationDateInOptionChain(OptionChain opChain, GregorianCalendar expireDate) {
        if (opChain != null && expireDate != null) {
            List<GregorianCalendar> expirationList = opChain.getExpirationDates();
            if (expirationList != null && expirationList.contains(expireDate)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first entry of the chain's list, or null.
     */
    private static GregorianCalendar findFirstExpirationDateInOptionChain(OptionChain opChain) {
        if (opChain != null) {
            List<GregorianCalendar> expirationList = opChain.getExpirationDates();
            if (expirationList != null && !expirationList.isEmpty()) {
                return expirationList.get(0);
            }
        }
        return null;
    }

    /**
     * Searches only the side of the given option, matching while ignoring the center.
     */
    private static OptionData findOptionDataInOptionChain(OptionChain opChain, OptionData optionData) {
        if (opChain != null && optionData != null) {
            boolean findCall = optionData.isCall();
            Vector<OptionData> opDataList = null;
            if (findCall) {
                opDataList = opChain.getCallVector();
            }
            else {
                opDataList = opChain.getPutVector();
            }

            for (OptionData data : opDataList) {
                if (optionData.equalsIgnoreCenter(data)) {
                    return data;
                }
            }
        }
        return null;
    }

    /**
     * The Rentazo TSymInfo match (ignoring center) is tried first across puts, then calls. A
     * case-insensitive subscribed-string match is the fallback.
     */
    private static OptionData findOptionDataInOptionChain(OptionChain opChain, SymbolData optionSymbolData) {
        if (opChain != null && optionSymbolData != null) {
            Vector<OptionData> putList = opChain.getPutVector();
            Vector<OptionData> callList = opChain.getCallVector();

            // first try to look up the option data based on the Rentazo TSymInfo
            TSymInfo optionSymInfo = optionSymbolData.getTSymInfo().getRentazoTSymInfo();
            if (optionSymInfo != null) {
                for (OptionData data : putList) {
                    TSymInfo info = data.getTSymInfo().getRentazoTSymInfo();
                    if (info != null && optionSymInfo.equalsIgnoreCenter(info)) {
                        return data;
                    }
                }

                for (OptionData data : callList) {
                    TSymInfo info = data.getTSymInfo().getRentazoTSymInfo();
                    if (info != null && optionSymInfo.equalsIgnoreCenter(info)) {
                        return data;
                    }
                }
            }

            // fall back to straight up string match checks
            String optionSymbol = optionSymbolData.getSubscribedSymbolString();

            for (OptionData data : putList) {
                if (data.getSubscribedSymbolString().equalsIgnoreCase(optionSymbol)) {
                    return data;
                }
            }

            for (OptionData data : callList) {
                if (data.getSubscribedSymbolString().equalsIgnoreCase(optionSymbol)) {
                    return data;
                }
            }
        }

        return null;
    }

    /**
     * Finds the option in the chain as filtered by the given type sets, with no root; null when
     * its expiration or the option itself is filtered out.
     */
    private OptionData findOptionDataInFilteredOptionChain(OptionChain opChain, OptionData findOptionData, OptionTypeBitSet optionTypeBitMask,
                                                           OptionExerciseTypeBitSet exerciseTypeBitMask) {
        if (opChain != null && findOptionData != null) {
            GregorianCalendar findExpiration = findOptionData.getExpireDate();
            OptionRootData rootData = null;

            boolean findCall = findOptionData.isCall();

            OptionTypeBitSet optionTypeBitSet = optionTypeBitMask;
            OptionExerciseTypeBitSet exerciseTypeBitSet = exerciseTypeBitMask;
            int maxOptionLevels = data.getDisplayedOptionLevels();

            boolean foundExpiration = false;
            GregorianCalendar[] expirations = opChain.getOptionDates(optionTypeBitSet, exerciseTypeBitSet, rootData);
            if (expirations != null && expirations.length > 0) {
                for (GregorianCalendar expire : expirations) {
                    if (findExpiration.equals(expire)) {
                        foundExpiration = true;
                        break;
                    }
                }
            }

            if (!foundExpiration) {
                return null;
            }

            BitSet expireDatesMask = opChain.createMonthMaskFromExpirationDate(findExpiration);
            final OptionDataFilter filter = new OptionDataFilter(expireDatesMask, maxOptionLevels, 1, optionTypeBitSet, exerciseTypeBitSet,
                                                                 opChain.getUserSelectedConflictData(), rootData);

            OptionData[] opDataList = null;
            if (findCall) {
                opDataList = opChain.getCallOptions(filter);
            }
            else {
                opDataList = opChain.getPutOptions(filter);
            }

            filter.dispose();

            if (opDataList != null && opDataList.length > 0) {
                // Here data is the loop variable, not the model state.
                for (OptionData data : opDataList) {
                    if (findOptionData.equalsIgnoreCenter(data)) {
                        return data;
                    }
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Looks for the same option on the opposite side: lowest center bit set, the same strike,
     * expiration and option type, and the same root symbol unless the reference has none. With
     * rootData, the exercise type and exchange must match it too. A strike that is not positive
     * gives null.
     */
    private static OptionData findOppositePutCall(OptionChain opChain, OptionData referenceOptionData, OptionRootData rootData, boolean findCall) {
        if (opChain != null && referenceOptionData != null) {
            double refStrikePrice = referenceOptionData.getStrikePrice();
            if (refStrikePrice <= 0) {
                return null;
            }

            Vector<OptionData> optionDataList = null;

            if (findCall) {
                optionDataList = opChain.getCallVector();
            }
            else {
                optionDataList = opChain.getPutVector();
            }

            GregorianCalendar refExpireDate = referenceOptionData.getExpireDate();
            int refOptionType = referenceOptionData.getOptionType();
            String refRootSymbol = referenceOptionData.getRootSymbol();

            for (OptionData optionData : optionDataList) {
                int centerMask = optionData.getCenterMask();
                if ((centerMask & 1) == 1) {
                    if (refStrikePrice == optionData.getStrikePrice()) {
                        if (Util.equals(refExpireDate, optionData.getExpireDate())) {
                            if (refOptionType == optionData.getOptionType()) {
                                if (rootData != null) {
                                    if (rootData.getRootExerciseType() == optionData.getExerciseType()) {
                                        if (rootData.getRootExchange() == optionData.getExchangeInt()) {
                                            if (refRootSymbol == null || refRootSymbol.isEmpty()) {
                                                // set to any possible root
                                                return optionData;
                                            }
                                            else {
                                                String thisRoot = optionData.getRootSymbol();
                                                if (refRootSymbol.equalsIgnoreCase(thisRoot)) {
                                                    return optionData;
                                                }
                                            }
                                        }
                                    }
                                }
                                else {
                                    // without rootData any root may match the reference option data,
                                    // so take the first matching option
                                    if (refRootSymbol == null || refRootSymbol.isEmpty()) {
                                        return optionData;
                                    }
                                    else {
                                        String thisRoot = optionData.getRootSymbol();
                                        if (refRootSymbol.equalsIgnoreCase(thisRoot)) {
                                            return optionData;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            return null;
        }
        return null;
    }

    /**
     * Normalises a symbol through the portfolio and clears its center code, as
     * subscribeOptionSymbol also does.
     */
    private static SymbologyInfo createOptionSymbologyInfo(String symbol) {
        symbol = UserData.getMasterUser().getPortfolio().getSubscribeString(symbol);
        final SymbologyInfo info = new SymbologyInfo(symbol);
        info.setCenterCode("");
        return info;
    }

    /**
     * The same object, or both null, counts as a match; only one null does not. When both TSymInfo
     * are present they decide, ignoring the center; otherwise the subscribed strings must be
     * equal, case-sensitively.
     */
    private static boolean isSameUnderlierSymbol(SymbolData sd1, SymbolData sd2) {
        if (sd1 == sd2) {
            return true;
        }

        if (sd1 == null || sd2 == null) {
            return false;
        }

        TSymInfo tSymInfo1 = sd1.getTSymInfo();
        TSymInfo tSymInfo2 = sd2.getTSymInfo();

        if (tSymInfo1 != null && tSymInfo2 != null) {
            return tSymInfo1.equalsIgnoreCenter(tSymInfo2);
        }

        String str1 = sd1.getSubscribedSymbolString();
        String str2 = sd2.getSubscribedSymbolString();
        return Util.equals(str1, str2);
    }

    /**
     * Linear search using the same symbol rule.
     */
    private static boolean isUnderlierSymbolInContractList(final List<FutureContract> futureContracts, final SymbolData inSymbolData) {
        boolean match = false;

        if (futureContracts != null && !futureContracts.isEmpty()) {
            for (final FutureContract futureContract : futureContracts) {
                match = isSameUnderlierSymbol(futureContract.getSymbolData(), inSymbolData);
                if (match) {
                    break;
                }
            }
        }

        return match;

    }

    private SwitchSymbolThrottleCheck symbolThrottleCheck = new SwitchSymbolThrottleCheck();

    /**
     * True means declined; a null option is never declined.
     */
    private boolean checkSwitchSymbolThrottle(final OptionData optionData) {
        boolean declined = false;

        if (optionData != null && this.symbolThrottleCheck.isDeclined(optionData.getDisplaySymbolString())) {
            declined = true;
        }

        return declined;
    }

    /**
     * Sliding window over the last MAXCOUNT requests. Example: the first 30 are never declined;
     * the 31st trims the window to the 30 newest, and the request is declined if the oldest of
     * those is less than 3000 ms old. Declined requests still enter the window, so rapid switching
     * stays throttled until it slows down.
     */
    private static class SwitchSymbolThrottleCheck {
        static final int MAXCOUNT = 30;

        ArrayList<String> symbolList = new ArrayList<String>();
        ArrayList<Long> timestampList = new ArrayList<Long>();

        boolean isDeclined(final String newSymbol) {
            boolean declined = false;
            long elapsed = 0;

            final long newTimestamp = System.currentTimeMillis();

            // Both lists are guarded by one lock on symbolList and always change together.
            synchronized (this.symbolList) {
                this.symbolList.add(newSymbol);
                this.timestampList.add(newTimestamp);

                if (this.symbolList.size() > MAXCOUNT) {
                    while (this.symbolList.size() > MAXCOUNT) {
                        this.symbolList.remove(0);
                    }

                    while (this.timestampList.size() > MAXCOUNT) {
                        this.timestampList.remove(0);
                    }

                    long firstTimestamp = this.timestampList.get(0).longValue();
                    elapsed = newTimestamp - firstTimestamp;

                    // decline if MAXCOUNT changes happened within 3 seconds
                    if (elapsed < 3000) {
                        declined = true;
                    }
                }
            }

            if (declined) {
                StringOut.println("WARNING! change option symbol problem - throttle limit detected - ignoring: " + newSymbol);
                StringOut.println("WARNING! elapsed time: " + elapsed);
            }

            return declined;
        }
    }

    /**
     * The identity hash tells models apart in the shared log.
     */
    private String getLogPrefix() {
        return "OCDataStateModel #" + System.identityHashCode(this) + " - ";
    }

    //============================================================================================================================================================================================================
    // PUBLIC INTERFACES
    //============================================================================================================================================================================================================

    public interface OCDataStateListener {
        /**
         * buttonChanged arrives synchronously before a button switch; dataStateChanged gets a
         * snapshot whose flags say what changed.
         */
        public void buttonChanged(OCButtonChangeEvent event);

        public void dataStateChanged(OCDataStateEvent event);
    }
}
