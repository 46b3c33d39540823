/*
 * Builds and shows a floating order-entry ticket frame for a popup action. When the action carries
 * a cycled target, it also refreshes that target and hands it to the ticket's plugins. A caller
 * gets a PopupTicketLauncher and calls initTicketFrame, which picks a stock, options or futures
 * view from the security type and applies a stored or default custom layout. The caller then uses
 * the static helpers to set the default side, show and place the frame, and check the cycled
 * target. Each static helper reads the launcher's frame, so it needs initTicketFrame to have built
 * one; placement state shared across tickets lives in the static lastPosition.
 */
package com.rentazo.fa.view.action;

import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.event.ObjectReadyListener;
import com.rentazo.fa.plugin.targetManager.TargetPluginServiceImpl;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.fa.view.oe.OEMasterView;
import com.rentazo.fa.view.oe.OEParentFrame;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OrderEntryView;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.futures.FuturesTicket;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.options.OptionsTicket;
import com.rentazo.fa.view.util.ScreenBoundsUtil;
import com.rentazo.util.StringOut;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.EnumSet;
import java.util.Set;

import javax.swing.SwingUtilities;

public class PopupTicketUtil
{
    /**
     * Set through setLastPosition. Because it is static, while it is non-null it replaces the
     * computed location for every ticket placed afterwards, whichever launcher places it.
     */
    private static Point lastPosition = null;

    /**
     * Only wraps the params; no frame exists until initTicketFrame is called on the returned
     * launcher.
     */
    public static PopupTicketLauncher getTicketLauncher(PopupTicketParams params)
    {
        return new PopupTicketLauncher(params);
    }

    public static class PopupTicketLauncher
    {
        // PHYSICAL attributes

        private final PopupTicketParams params;
        /**
         * Static and shared by all launchers; the same set is passed to each OEParentFrame built
         * here, giving the ALWAYS_OPEN_AS_FLOATING docking state.
         */
        private final static Set<DockingState> dockingState = EnumSet.of(DockingState.ALWAYS_OPEN_AS_FLOATING);
        /**
         * Null until initTicketFrame assigns it; stays null if the OEParentFrame constructor
         * throws.
         */
        private OEParentFrame ticketFrame;

        // CONSTRUCTOR

        PopupTicketLauncher(
                final PopupTicketParams params)
        {
            this.params = params;
        }

        // METHOD group: Core

        public void initTicketFrame()
        {
            // Any exception while building or laying out the frame is caught below. Its text is
            // stored in params as the error, and the frame may then be null or only partly set up,
            // so params is where a caller learns of the failure.
            try
            {
                final String view = getViewType();

                // The anonymous subclass overrides setInitalViewType so the defaults the frame
                // passes in receive the custom-view properties for the chosen view and the params'
                // custom ticket key. view is captured by that override, which is why it is final.
                this.ticketFrame = new OEParentFrame(false, this.dockingState, false, view)
                {
                    @Override
                    protected void setInitalViewType(OrderEntryDefaults oeDefaults)
                    {
                        setInitialView(oeDefaults, view, PopupTicketLauncher.this.params.getCustomTicketKey());
                    }

                };

                // Must follow construction because it works through ticketFrame.getMasterView().
                loadLayout(view);

                this.ticketFrame.initEscapeKeyboardShortcut();

                this.ticketFrame.setIsActionTicket();

            } catch (Exception e)
            {
                this.params.setError(e.toString());
                StringOut.printException(e);
            }
        }

        public OEParentFrame getTicketFrame()
        {
            return this.ticketFrame;
        }

        public PopupTicketParams getParams()
        {
            return this.params;
        }

        // PRIVATE methods
        private String getViewType()
        {
            // A null or any other security type keeps the stock view; only OPTIONS and FUTURES
            // select their own views.
            OECustomTicket.SecurityType securityType = this.params.getSecurityType();
            String viewType = OEMasterView.STOCK_VIEW;

            if (securityType == OECustomTicket.SecurityType.OPTIONS)
            {
                viewType = OEMasterView.OPTION_VIEW;
            }
            else if (securityType == OECustomTicket.SecurityType.FUTURES)
            {
                viewType = OEMasterView.FUTURES_VIEW;
            }

            return viewType;
        }

        /**
         * Writes the property that selects the custom style for the matching view; for example,
         * for the stock view oe.view.viewType becomes the STANDARD_CUSTOM morph name. Names are
         * compared ignoring case. The ticket key is written only when it is non-null and
         * non-empty, so an empty key leaves any existing key property untouched. A view matching
         * none of the three names changes nothing.
         */
        private static void setInitialView(OrderEntryDefaults oeDefaults, String view, String customTicketKey)
        {
            if (view.equalsIgnoreCase(OEMasterView.STOCK_VIEW))
            {
                String stockViewType = OEView.OEViewMorph.STANDARD_CUSTOM.toString();

                oeDefaults.setProperty(null, "oe.view.viewType", stockViewType);
                if (customTicketKey != null && !customTicketKey.isEmpty())
                {
                    oeDefaults.setProperty(null, "oe.view.customTicketKey", customTicketKey);
                }
            }
            else if (view.equalsIgnoreCase(OEMasterView.OPTION_VIEW))
            {
                String optionsStyle = "styleCustom";

                oeDefaults.setProperty(null, "oe.view.optionsLayoutStyle", optionsStyle);
                if (customTicketKey != null && !customTicketKey.isEmpty())
                {
                    oeDefaults.setProperty(null, "oe.view.options.customTicketKey", customTicketKey);
                }
            }
            else if (view.equalsIgnoreCase(OEMasterView.FUTURES_VIEW))
            {
                String futuresStyle = "styleCustom";
                oeDefaults.setProperty(null, "oe.view.futures.viewStyle", futuresStyle);
                if (customTicketKey != null && !customTicketKey.isEmpty())
                {
                    oeDefaults.setProperty(null, "oe.view.futures.customTicketKey", customTicketKey);
                }
            }
        }

        private void loadLayout(String view)
        {
            // Fixed ID under which the ticket layout is looked up in the master user's settings
            // collection at index 0.
            final String settingsID = "OrderParentFDefault";

            // get a copy of the stored ticket settings for the view
            SettingsData settingsData = getSettingsData(view, settingsID);

            // With stored settings, the view-adjusted copy is applied through
            // loadLayoutResendOrder; without them, the style is set directly on the options or
            // futures view.
            if (settingsData != null)
            {
                // load and apply the settings to the view
                this.ticketFrame.getMasterView().loadLayoutResendOrder(settingsID, settingsData);
            }
            else
            {
                setWithNoLayout(view);
            }

            // Runs in both branches, after the layout or the direct style has been applied.
            this.ticketFrame.getMasterView().checkDisplayOfTargetPlugin(true);

        }

        /**
         * Only the options and futures views are handled; for the stock view nothing is changed
         * here. The options view gets its style through setStyle(CUSTOM, false), the futures view
         * through updateViewStyle with the same defaults object the key was written to.
         */
        private void setWithNoLayout(String view)
        {
            if (view.equalsIgnoreCase(OEMasterView.OPTION_VIEW))
            {
                OptionsTicket optionsView = this.ticketFrame.getMasterView().getOptionsView();
                OptionsTicket.Style style = OptionsTicket.Style.CUSTOM;
                OrderEntryDefaults defaults = optionsView.getDefaults();
                defaults.setProperty(null, "oe.view.options.customTicketKey", this.params.getCustomTicketKey());

                optionsView.setStyle(style, false);
            }
            else if (view.equalsIgnoreCase(OEMasterView.FUTURES_VIEW))
            {
                FuturesTicket futuresView = this.ticketFrame.getMasterView().getFuturesView();
                FuturesTicket.ViewStyle style = FuturesTicket.ViewStyle.CUSTOM;
                OrderEntryDefaults defaults = futuresView.getDefaults();
                defaults.setProperty(null, "oe.view.futures.customTicketKey", this.params.getCustomTicketKey());

                futuresView.updateViewStyle(style, defaults);
            }
        }

        /**
         * Returns null when the master user has no settings collection at index 0 or no entry
         * under settingsID. Otherwise it returns the adjusted SettingsData built by
         * getUpdatedClonedSettingsData, so the puts there go to a new object rather than the
         * stored entry.
         */
        private SettingsData getSettingsData(String view, String settingsID)
        {
            SettingsData settingsData = null;

            SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);

            if (settingsCollection != null)
            {
                SettingsData sd = settingsCollection.get(settingsID);
                if (sd != null)
                {
                    settingsData = getUpdatedClonedSettingsData(view, settingsID, settingsCollection.get(settingsID));
                }
            }
            return settingsData;
        }

        /**
         * Builds a new SettingsData of the same type and name whose properties are created from
         * the stored entry's byte array. It then puts the custom style and the ticket key under
         * keys formed by prefixing the property name with the settings ID, plus .futures or
         * .options for those views. Any view other than futures or options, including one matching
         * no name, gets the stock keys.
         */
        private SettingsData getUpdatedClonedSettingsData(String view, String settingsID, SettingsData sd)
        {
            // clone settings properties before and for the selected view
            SettingsData clonedSD = new SettingsData(sd.getType(), sd.getName());
            clonedSD.setProperties(SettingsData.createProperties(sd.createByteArray()));

            // edit the properties clone for the selected view
            if (view.equalsIgnoreCase(OEMasterView.FUTURES_VIEW))
            {
                String name = settingsID + "." + "futures";
                clonedSD.put(name + "oe.view.futures.viewStyle", "styleCustom");
                clonedSD.put(name + "oe.view.futures.customTicketKey", this.params.getCustomTicketKey());

            }
            else if (view.equalsIgnoreCase(OEMasterView.OPTION_VIEW))
            {
                String name = settingsID + "." + "options";
                clonedSD.put(name + "oe.view.optionsLayoutStyle", "styleCustom");
                clonedSD.put(name + "oe.view.options.customTicketKey", this.params.getCustomTicketKey());
            }
            else
            {
                String name = settingsID;
                clonedSD.put(name + "oe.view.viewType", OEView.OEViewMorph.STANDARD_CUSTOM.toString());
                clonedSD.put(name + "oe.view.customTicketKey", this.params.getCustomTicketKey());
            }
            return clonedSD;
        }
    }

    /**
     * A negative default side means none was requested, and the ticket's side is left alone.
     * FuturesTicket is tested before OrderEntryView; a view that is neither is skipped.
     */
    public static void setDefaultSide(PopupTicketLauncher launcher, PopupTicketParams params)
    {
        final int side = params.getDefaultSide();
        if (side >= 0)
        {
            final OEView view = launcher.getTicketFrame().getCurrentOEView();

            if (view instanceof FuturesTicket)
            {
                ((FuturesTicket) view).setSelectedSide(side);
            }
            else if (view instanceof OrderEntryView)
            {
                ((OrderEntryView) view).setSelectedSide(side);
            }
        }
    }

    /**
     * Order matters here. The frame is registered and shown, then packed, so its bounds hold the
     * real size before centerOnScreen reads their width and height. Focus is set after placement,
     * and the master view is packed once more later.
     */
    public static void showAndCenterOnScreen(PopupTicketLauncher launcher, PopupTicketParams params)
    {
        WindowManager.getInstance().addWindow(launcher.getTicketFrame());
        launcher.getTicketFrame().show();
        launcher.getTicketFrame().pack();
        centerOnScreen(launcher, params);
        launcher.getTicketFrame().setInitialFocus();
        launcher.getTicketFrame().getMasterView().packAgainLater();
    }

    /**
     * Tries, in order, to center on the monitor holding the parent's top-left corner, else to
     * offset from the mouse (MDI frame) or from that corner. Then lastPosition, when set, replaces
     * whatever was found. Nothing is moved if every step yields null.
     */
    private static void centerOnScreen(PopupTicketLauncher launcher, PopupTicketParams params)
    {
        final Rectangle parentBounds = params.getParentBounds();
        // Only the top-left corner of the parent bounds is used; params must supply non-null
        // bounds or this line throws.
        final Point parentLocation = new Point(parentBounds.x, parentBounds.y);

        // center on the monitor that holds the launching table's location
        Point location = getCenterOnScreenPoint(launcher.getTicketFrame().getBounds(), parentLocation);
        if (location == null)
        {
            // no monitor found: place the ticket slightly offset from the mouse
            // position or the launching table's location
            if (launcher.getTicketFrame().isMDIFrame())
            {
                // Component.getMousePosition returns null when the pointer is not over the main
                // frame's content pane, which the null check below covers.
                location = ILFrame.getMainFrame().getContentPane().getMousePosition();
            }
            else if (parentLocation != null)
            {
                location = parentLocation;
            }
            if (location != null)
            {
                // For example, a parent corner at (300, 200) places the ticket at (310, 215).
                location.setLocation(location.x + 10, location.y + 15);
            }
        }
        if (lastPosition != null)
        {
            location = lastPosition;
        }
        if (location != null)
        {
            launcher.getTicketFrame().setLocation(location);
            ScreenBoundsUtil.checkScreenBoundsFrame(launcher.getTicketFrame(), location);
        }

    }

    /**
     * Stores the given Point object itself, so later changes to that object move where following
     * tickets open. Passing null returns to monitor centering.
     */
    public static void setLastPosition(Point point)
    {
        lastPosition = point;
    }

    /**
     * Starts from the environment's maximum window bounds but returns a point only when a device's
     * bounds contain the parent location; the first matching device wins, and null is returned
     * when none does. Worked case: a screen at x=1920 with width 1920 and a ticket of width 600
     * give x = 1920 + (1920 - 600) / 2 = 2580. A ticket wider than the screen yields an x left of
     * the screen's edge.
     */
    private static Point getCenterOnScreenPoint(Rectangle ticketBounds, Point parentLocation)
    {
        Point point = null;

        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        Rectangle screenBounds = env.getMaximumWindowBounds();
        GraphicsDevice[] deviceList = env.getScreenDevices();

        boolean found = false;
        for (GraphicsDevice gd : deviceList)
        {
            GraphicsConfiguration gc = gd.getDefaultConfiguration();
            Rectangle vSpace = gc.getBounds();

            // check if the table location lies on this screen
            if (vSpace.contains(parentLocation.x, parentLocation.y))
            {
                screenBounds = gc.getBounds();
                found = true;
                break;
            }
        }
        if (found)
        {
            // center the ticket on the screen
            int x = screenBounds.x + (screenBounds.width - ticketBounds.width) / 2;
            int y = screenBounds.y + (screenBounds.height - ticketBounds.height) / 2;
            point = new Point(x, y);
        }
        return point;
    }

    /**
     * Each guard below runs only if the earlier ones passed, so the first missing piece (symbol
     * data, cycled target, target ID, account name) ends the chain. In that case plugins get event
     * 14 with a null payload, and the method returns without contacting the target service.
     */
    public static void doCycledTargetIfNeeded(PopupTicketLauncher launcher, PopupTicketParams params)
    {
        printDebug("Check Cycled Target - start");

        boolean handleCycledTarget = true;

        SymbolData actionSymbolData = null;
        NTarget origCycledTarget = null;
        Long targetID = null;
        String account = null;

        if (handleCycledTarget)
        {
            actionSymbolData = params.getSymbolData();
            if (actionSymbolData == null)
            {
                printDebug("Check Cycled Target - action symbol data is null");
                handleCycledTarget = false;
            }
        }

        if (handleCycledTarget)
        {
            origCycledTarget = params.getCycledTarget();
            if (origCycledTarget == null)
            {
                printDebug("Check Cycled Target - no target cycled");
                handleCycledTarget = false;
            }
        }

        if (handleCycledTarget)
        {
            targetID = origCycledTarget.getTargetID();
            if (targetID == null)
            {
                printDebug("Check Cycled Target - TargetID is null");
                handleCycledTarget = false;
            }
        }

        if (handleCycledTarget)
        {
            account = origCycledTarget.getAccountName();
            if (account == null)
            {
                printDebug("Check Cycled Target - Account is missing or not valid");
                handleCycledTarget = false;
            }
        }

        if (!handleCycledTarget)
        {
            final OEView view = launcher.getTicketFrame().getMasterView().getCurrentView();
            launcher.getTicketFrame().getMasterView().notifyPlugins(view,
                    new AutoPluginActionEvent(view, 14, null));
            return;
        }

        // Captured here so the callback can print how long the refresh took.
        final long startTime = System.currentTimeMillis();
        printDebug("Check Cycled Target - refresh target start");

        printDebug("Check Cycled Target - calling target server to get refresh for target");

        // The listener's work is posted with invokeLater, so changes to params and the frame
        // happen on the Swing event thread whichever thread calls objectReady. The ccode argument
        // is not read.
        TargetPluginServiceImpl.getTarget(targetID, actionSymbolData, account, new ObjectReadyListener<NTarget>()
        {
            @Override
            public void objectReady(final NTarget refreshedTarget, int ccode)
            {
                SwingUtilities.invokeLater(() -> {

                    final long endTime = System.currentTimeMillis();
                    printDebug("Check Cycled Target - refresh target complete - " + (endTime - startTime) + "msec");

                    // Only an active refreshed target is stored and processed; a null or inactive
                    // one stops here.
                    if (isActiveTarget(refreshedTarget))
                    {
                        NTarget origTarget = params.getCycledTarget();
                        // When the refresh returned a different object and the original had
                        // non-temporary symbol data, that symbol data and the volatile short
                        // locate are carried over to the refreshed target before it replaces the
                        // original in params.
                        if (origTarget.getSymbolData() != null && !origTarget.isTmpSymbolData() && origTarget != refreshedTarget)
                        {
                            refreshedTarget.setSymbolData(origTarget.getSymbolData());
                            refreshedTarget.setVolatileShortLocate(origTarget.getVolatileShortLocate());
                        }
                        params.setCycledTarget(refreshedTarget);

                        finishProcessingTarget(params, launcher);
                    }
                });
            }
        });
    }

    /**
     * Decides whether the refreshed target can be cycled into the ticket. That needs a leaves
     * quantity above zero, a symbol string matching the action's, and a target account equal to
     * the toolbar's selected account after any override. A match sends event 12 carrying the
     * target; every other outcome sends event 14 with no target, and focus moves to the view at
     * the end in both cases.
     */
    private static void finishProcessingTarget(PopupTicketParams params, PopupTicketLauncher launcher)
    {
        // -----
        // Getting current order attributes for target comparisons and logic
        // -----
        final OEView view = launcher.getTicketFrame().getMasterView().getCurrentView();
        NTarget cycledTarget = params.getCycledTarget();
        OrderAttributes attributes = params.getPopupOrderAttributes();

        // -----
        // Setting "flag" for crossAccountTarget:
        // -----
        boolean targetCycled = false;
        // When the settings hold no value, account override defaults to true and only-my-targets
        // to false.
        boolean overrideAccount = OESettingsData.getDefaults().getBooleanProperty(null, "tms.overrideDefaultAccount", true);
        boolean onlyMyTargets = OESettingsData.getDefaults().getBooleanProperty(null, "tms.onlyMyTargets", false);

        // -----
        // Checking the attribute that forces the cycled target:
        // -----
        boolean doForceCycledTarget = false;

        // Attribute 65097 holding Boolean true forces the cycle: the account override is turned on
        // and the user check off, whatever the settings say.
        Boolean forceCycledTarget = (Boolean) attributes.get(65097);
        if (forceCycledTarget != null && forceCycledTarget.booleanValue())
        {
            overrideAccount = true;
            onlyMyTargets = false;
            doForceCycledTarget = true;
        }

        printDebug("-  Flag- Force Target Cycle:      " + doForceCycledTarget);
        printDebug("-  Flag- Target Account Override: " + overrideAccount);
        printDebug("-  Flag- Only my Targets:         " + onlyMyTargets);

        int leavesQuantity = cycledTarget.getLeavesQuantity();
        if (leavesQuantity > 0)
        {
            SymbolData actionSymbolData = params.getSymbolData();
            SymbolData targetSymbolData = cycledTarget.getSymbolData();

            if (targetSymbolData != null && params.getSymbolData() != null)
            {
                String targetRentazoString = null;
                // For temporary symbol data, the target's own symbology string is preferred; a
                // null or empty one falls back to the symbol string of its symbol data.
                if (cycledTarget.isTmpSymbolData())
                {
                    targetRentazoString = cycledTarget.getRentazoSymbology();
                }
                if (targetRentazoString == null || targetRentazoString.isEmpty())
                {
                    targetRentazoString = targetSymbolData.getRentazoSymbol();
                }
                String actionRentazoString = actionSymbolData.getRentazoSymbol();

                // Case-sensitive comparison; a null target string never matches.
                if (targetRentazoString != null && targetRentazoString.equals(actionRentazoString))
                {
                    // A target whose user name is missing, or differs from the logon user ignoring
                    // case, loses only the account override. It can still be cycled if its account
                    // is already the selected one.
                    if (onlyMyTargets)
                    {
                        // Need to verify user is the same
                        String cycledUserName = cycledTarget.getUserName();
                        if (cycledUserName == null || !cycledUserName.equalsIgnoreCase(TargetUtil.getLogonUserName()))
                        {
                            printDebug("Check Cycled Target - target not my user");
                            overrideAccount = false;
                        }
                    }
                    AccountComboBox accountComboBox = ((OEToolBar) launcher.getTicketFrame().getToolBar()).getAccountComboBox();
                    Object selectedAccount = accountComboBox.getSelectedItem();

                    if (overrideAccount)
                    {
                        String targetAccount = cycledTarget.getAccount();

                        printDebug("Check Cycled Target - do target account override");

                        // Looks up by display name first, then by name; a null or empty account
                        // name yields null, and the selection is left as it is.
                        OEMessageAccount accountMessage = getAccount(targetAccount);
                        if (accountMessage != null)
                        {
                            // Switching the selected account may fail.
                            try
                            {
                                accountComboBox.setSelectedAccount(accountMessage.getAccountNumber());
                            }
                            catch (Exception e1)
                            {
                                StringOut.printException(e1);
                            }
                            // Re-read after the attempt, so after a failed switch the comparison
                            // below uses whatever is still selected.
                            selectedAccount = accountComboBox.getSelectedItem();
                        }
                        else
                        {
                            printDebug("Check Cycled Target - could not find target override account: " + targetAccount);
                        }
                    }

                    // The combo may hold an OEMessageAccount or a plain String. Anything else, or
                    // a throwing getAccountName, leaves the empty name, which only an empty target
                    // account matches.
                    String selectedAccountName = "";
                    if (selectedAccount instanceof OEMessageAccount)
                    {
                        try
                        {
                            selectedAccountName = ((OEMessageAccount) selectedAccount).getAccountName();
                        }
                        catch (Exception e)
                        {
                            StringOut.printException(e);
                        }
                    }
                    else if (selectedAccount instanceof String)
                    {
                        selectedAccountName = (String) selectedAccount;
                    }

                    String targetAccountName = cycledTarget.getAccount();
                    // Case-insensitive match. Event 12 carries the target and the force flag, so
                    // plugins can tell a forced cycle from one allowed by settings.
                    if (targetAccountName != null && targetAccountName.equalsIgnoreCase(selectedAccountName))
                    {
                        printDebug("Check Cycled Target - notifying plugins of cycled target");
                        AutoPluginActionEvent autoPluginActionEvent = new AutoPluginActionEvent(view, 12,
                                cycledTarget);
                        autoPluginActionEvent.setForceCycle(doForceCycledTarget);
                        launcher.getTicketFrame().getMasterView().notifyPlugins(view, autoPluginActionEvent);
                        targetCycled = true;
                    }
                    else
                    {
                        printDebug("Check Cycled Target - target account [" + targetAccountName + "] does not match selected account ["
                                + selectedAccountName + "]");
                    }
                }
                else
                {
                    printDebug("Check Cycled Target - target rentazo symbol [" + targetRentazoString + "] does not match action rentazo symbol ["
                            + actionRentazoString + "]");
                }
            }
            else
            {
                printDebug("Check Cycled Target - target symbol data or action symbol data is null");
            }
        }
        else
        {
            printDebug("Check Cycled Target - leaves quantity is 0");
        }

        // Event 14 is sent only when event 12 was not, so each call notifies plugins with exactly
        // one of the two.
        if (!targetCycled)
        {
            // Dumps the target's message for diagnosis when no cycle happened.
            if (cycledTarget != null && cycledTarget.getOEMessage() != null)
            {
                printDebug(cycledTarget.getOEMessage().toString(2));
            }
            // Only notify when we didn't send a target cycled event
            launcher.getTicketFrame().getMasterView().notifyPlugins(view,
                    new AutoPluginActionEvent(view, 14, null));
        }

        // Runs on every path, after the plugins have been notified.
        view.setBestFocus();
    }

    private static OEMessageAccount getAccount(String name)
    {
        OEMessageAccount account = null;

        if (name != null && name.length() > 0)
        {
            account = OEServerConnection.getAccountCollection().getAccountByDisplayName(name);
            if (account == null)
            {
                account = OEServerConnection.getAccountCollection().getAccountByName(name);
            }
        }

        return account;
    }

    /**
     * A portfolio target is active only when field 36904 equals 36911 and boolean field 36905 is
     * present and true; any other target only when field 518 equals 2. A missing state field
     * leaves state at -1, which matches neither, so the target is inactive. A null target, or one
     * without a message, is also inactive.
     */
    private static boolean isActiveTarget(NTarget target)
    {
        boolean active = false;
        if (target != null && target.getOEMessage() != null)
        {
            OEMessage message = target.getOEMessage();

            if (target.isPortfolioTargetMessage())
            {
                int state = -1;
                OEFieldLong fieldLong = message.getLong(36904);
                if (fieldLong != null)
                {
                    state = fieldLong.getInteger();
                }
                if (state == 36911)
                {
                    OEFieldBoolean acceptedBoolean = message.getBoolean(36905);
                    if (acceptedBoolean != null)
                    {
                        active = acceptedBoolean.getBoolean();
                    }
                    if (!active)
                    {
                        printDebug("Check Cycled Target - Target cycled but Target is not Accepted");
                    }
                }
                else
                {
                    printDebug("Check Cycled Target - Target cycled but Target is not in a ready state");
                }
            }
            else
            {
                int state = -1;
                OEFieldLong fieldLong = message.getLong(518);
                if (fieldLong != null)
                {
                    state = fieldLong.getInteger();
                }
                active = (state == 2);
            }
        }
        else if (target == null)
        {
            printDebug("Check Cycled Target - No Target cycled for action");
        }
        else if (target.getOEMessage() == null)
        {
            printDebug("Check Cycled Target - Target cycled but NTarget does not have an OEMessage");
        }
        return active;
    }

    /**
     * All debug output here gets the same prefix and goes through StringOut.println.
     */
    private static void printDebug(String text)
    {
        StringOut.println("PopupTicketAction - " + text);
    }
}
