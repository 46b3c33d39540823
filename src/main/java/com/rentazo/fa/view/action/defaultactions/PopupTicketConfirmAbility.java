/*
 * Shows a popup order ticket for a popup ticket action, then fills it with defaults and displays
 * it. performAbility builds a PopupTicketParams on the calling thread: parent window, login,
 * symbol, security type, custom ticket key and defaults actions. On the Swing event thread it then
 * either reports the error in those params or launches the ticket frame. SymbolLoader polls the
 * frame's view with a Swing timer until symbol data appears or 20 ticks pass. A worker thread then
 * runs the defaults and override actions through OrderTicketFinishAbility, and the side is set and
 * the ticket shown back on the event thread. The params object carries all state between these
 * stages.
 */
package com.rentazo.fa.view.action.defaultactions;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.OrderTicketAction;
import com.rentazo.fa.data.plugin.action.defaultactions.PopupTicketAction;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.SymbolTextField;
import com.rentazo.fa.view.action.ActionUtil;
import com.rentazo.fa.view.action.PopupTicketParams;
import com.rentazo.fa.view.action.PopupTicketUtil;
import com.rentazo.fa.view.action.defaultactions.orderchangeticket.OrderTicketFinishAbility;
import com.rentazo.fa.view.laf.editor.LAFOrderColors;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.SymbolReadyMatchCheck;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketUtil;
import com.rentazo.util.StringOut;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * This ability shows the Popup Order Ticket.<br>
 * Uses information from the Order Ticket Action that is assigned to the Popup Ticket Action.<br>
 * This same action also specifies the Custom Ticket Layout to display in the popup ticket.<br>
 * Defaults for the Custom Ticket Layout can also be specified in the action to override those specified at the layout-level.<br>
 *
 */
public class PopupTicketConfirmAbility extends OrderConfirmAbility
{

    /**
     * Always returns true, even when setup returned null and nothing is shown; any error dialog or
     * launch is deferred to the Swing event thread.
     */
    @Override
    public boolean performAbility(NeoPlugin action)
    {
        // Runs on the caller's thread, including the blocking login inside, so only the dialog and
        // launch wait for the event thread.
        final PopupTicketParams params = initPopupTicketParams(action);
        if (params != null)
        {
            SwingUtilities.invokeLater(() ->
            {
                String error = params.getError();
                if ( error != null && error.length() > 0 )
                {
                    println(error);
                    JOptionPane.showMessageDialog(params.getParentComponent(), error);
                }
                else
                {
                    performAbilityNow(action, params);
                }
            });
        }
        return true;
    }

    /**
     * Returns null, after only a log line, when the attributes are not OrderAttributes, no parent
     * can be found or login fails. Every other outcome returns params whose error field is null on
     * success or holds the first failure found; each later check runs only while error is still
     * null.
     */
    private PopupTicketParams initPopupTicketParams(NeoPlugin action)
    {
        String error = null;
        ILFrame parentILFrame = null;
        Container parentContainer = null;
        Rectangle parentBounds = null;
        Object temp = null;
        PopupTicketAction popupAction = (PopupTicketAction) action;
        OrderAttributes popupOrderAttributes = null;
        PluginAttributes attributes = action.getAttributes();
        if ( attributes instanceof OrderAttributes)
        {
            popupOrderAttributes = (OrderAttributes) attributes;
        }
        else
        {
            println("action attributes were null or incorrect type");
            return null;
        }
        // The value under 65334 may be an ILFrame, whose own bounds and getFrame() container are
        // used, or a plain Container used directly; any other value leaves the parent null.
        temp = popupOrderAttributes.get(65334);
        if (temp instanceof ILFrame)
        {
            parentILFrame = (ILFrame) temp;
            parentBounds = parentILFrame.getBounds();
            parentContainer = parentILFrame.getFrame();
        }
        else
        {
            if (temp instanceof Container)
            {
                parentContainer = (Container) temp;
                parentBounds = parentContainer.getBounds();
            }
        }
        if (parentContainer == null)
        {
            println("action parent frame is missing");
            return null;
        }
        // A failed login ends setup with no dialog, because the caller only reports errors carried
        // in a non-null params.
        boolean loggedOn = OEAuthenticator.synchronousLogin(parentContainer);
        if (!loggedOn)
        {
            println("action requires you to be logged in to OE");
            return null;
        }

        OrderTicketAction ticketAction = null;
        PopupTicketParams params = new PopupTicketParams();
        params.setParentBounds(parentBounds);
        params.setParentComponent(parentContainer);
        params.setParentILFrame(parentILFrame);
        params.setPopupAction(popupAction);
        params.setPopupOrderAttributes(popupOrderAttributes);

        // The symbol under 65335 must be SymbolData; otherwise the error is set here, and the
        // security type and ticket action stay unset.
        temp = popupOrderAttributes.get(65335);
        if ( !(temp instanceof SymbolData) )
        {
            error = "Action is missing Symbol Data - unable to continue.";
        }
        else
        {
            SymbolData symbolData = (SymbolData) temp;
            // Error code 4119 becomes the resource message formatted with the display symbol as
            // its only argument, and the symbol is not stored in params.
            if ( symbolData.getErrorCode() == 4119 )
            {
                Object[] parameters = new Object[1];
                parameters[0] = symbolData.getDisplaySymbolString();
                String errorString = OrderEntryStrings.resourceHandler.getString("message.error.restricted.symbol.data");
                error = MessageFormat.format(errorString, parameters);
            }
            else
            {
                params.setSymbolData(symbolData);
                // Tested in order stock, any option, then future, future spread or inter-commodity
                // spread; the first match picks both the override ticket action and the security
                // type.
                if (symbolData.isStock())
                {
                    ticketAction = popupAction.getTicketDefaultsOverrideStock();
                    params.setSecurityType(OECustomTicket.SecurityType.STOCK);
                }
                else
                {
                    if (symbolData.isAnyOption())
                    {
                        ticketAction = popupAction.getTicketDefaultsOverrideOptions();
                        params.setSecurityType(OECustomTicket.SecurityType.OPTIONS);
                    }
                    else
                    {
                        if (symbolData.isFuture() ||
                            symbolData.isFutureSpread() ||
                            symbolData.isInterCommoditySpread())
                        {
                            ticketAction = popupAction.getTicketDefaultsOverrideFutures();
                            params.setSecurityType(OECustomTicket.SecurityType.FUTURES);
                        }
                        else
                        {
                            error = "The ticket action does not support the security type for " + symbolData.getDisplaySymbolString(false);
                        }
                    }
                }
            }
        }

        // The cycled target is stored even when an error was already found, so params always
        // carries it.
        NTarget cycledTarget = (NTarget) popupOrderAttributes.get(65530);
        params.setCycledTarget(cycledTarget);

        if ( error == null )
        {
            // The ticket action can be null only when a security type matched but the popup action
            // has no override configured for that type, so getSecurityType() is set here.
            if ( ticketAction == null )
            {
                error = "The ticket action has not been configured for the security type " + params.getSecurityType().getDisplayString();
            }
            else
            {
                params.setDefaultsOverrideAction(ticketAction);
            }
        }

        if ( error == null )
        {
            String customTicketKey = null;
            OECustomTicket customTicket = null;

            // The custom ticket key comes from the ticket action, not the popup action; a missing
            // or empty key and a key that resolves to no ticket are separate errors.
            StringAttribute attr = (StringAttribute) ticketAction.getAttributes().get(65265);
            if ( attr != null )
            {
                String key = attr.getString();
                if ( key != null && key.length() > 0 )
                {
                    customTicketKey = key;
                    customTicket = OECustomTicketUtil.getCustomTicketFromKey(customTicketKey);
                }
            }

            if ( customTicketKey == null )
            {
                error = "No Custom Ticket information was configured for the action";
            }
            else if ( customTicket == null )
            {
                error = "Unable to find the Custom Ticket with system key [" + customTicketKey + "]";
            }
            else
            {
                params.setCustomTicketKey(customTicketKey);
            }

            // The side is read even when the custom ticket step above just set an error. A value
            // is kept only if SideEnum.lookup recognises it; otherwise params keeps its own
            // default side.
            IntegerAttribute sideAttr = (IntegerAttribute) ticketAction.getAttributes().get(26);
            if ( sideAttr != null )
            {
                int side = sideAttr.getInteger();
                LAFOrderColors.SideEnum sideEnum = LAFOrderColors.SideEnum.lookup(side);
                if ( sideEnum != null )
                {
                    params.setDefaultSide(side);
                }
            }
        }

        if ( error == null )
        {
            String defaultsActionName = null;
            OrderTicketAction defaultsAction = null;

            // A defaults action is optional: no name leaves it unset without error, but a
            // non-empty name with no matching action is an error.
            StringAttribute attr = (StringAttribute) ticketAction.getAttributes().get(65266);
            if ( attr != null )
            {
                String name = attr.getString();
                if ( name != null && name.length() > 0 )
                {
                    defaultsActionName = name;
                    defaultsAction = getOrderTicketActionByName(name);
                }
            }

            if ( defaultsActionName != null && defaultsAction == null )
            {
                error = "Unable to find the Ticket Defaults Action with name [" + defaultsActionName + "]";
            }
            else if ( defaultsAction != null )
            {
                params.setDefaultsActionName(defaultsActionName);
                params.setDefaultsAction(defaultsAction);
            }

        }

        params.setError(error);
        return params;
    }

    /**
     * Runs on the event thread after setup succeeded; launches the ticket unless the symbol check
     * fails, then reports any non-empty error left in params.
     */
    private void performAbilityNow(NeoPlugin action, PopupTicketParams params)
    {
        String error = null;
        if (!SymbolReadyMatchCheck.isSymbolReadyForAction(action))
        {
            // An empty error stops the launch but shows nothing, since only errors with length
            // above zero are printed and shown.
            error = "";
        }
        if ( error == null )
        {
            doLaunchAndApplyDefaults(params);
            error = params.getError();
        }
        if ( error != null && error.length() > 0 )
        {
            println(error);
            JOptionPane.showMessageDialog(params.getParentComponent(), error);
        }
    }

    private void doLaunchAndApplyDefaults(PopupTicketParams params)
    {
        // Creating the launcher may record an error in params, which is checked before the frame
        // is built.
        PopupTicketUtil.PopupTicketLauncher launcher = PopupTicketUtil.getTicketLauncher(params);
        if ( params.getError() == null )
        {
            println("Initializing Ticket frame");
            launcher.initTicketFrame();

            // A ticket frame is required because SymbolLoader reads its current OEView in the
            // constructor.
            if ( params.getError() == null && launcher.getTicketFrame() != null )
            {
                /*
                 * Load the symbol first; a timer polls until the symbol data is ready
                 * (or a time limit passes) before the defaults are applied.
                 */
                SymbolLoader symbolLoader = new SymbolLoader(launcher, params);
                symbolLoader.loadSymbolThenApplyDefaults();
            }
        }
    }

    /**
     * This class handles loading the symbol data into the launcher and waiting for
     * the symbol data in the OEView to be ready before applying defaults.
     */
    private class SymbolLoader implements ActionListener
    {
        /**
         * Grows by 100 per timer tick, so it counts ticks times 100 rather than measured time.
         */
        long waited = 0;
        PopupTicketUtil.PopupTicketLauncher launcher;
        PopupTicketParams params;
        Timer timer;
        OEView view;

        SymbolLoader(PopupTicketUtil.PopupTicketLauncher launcher, PopupTicketParams params)
        {
            this.launcher = launcher;
            this.params = params;
            this.view = launcher.getTicketFrame().getCurrentOEView();
        }

        /**
         * Stops the timer and drops every reference, so each loader finishes once and cannot be
         * reused.
         */
        private void dispose()
        {
            if ( timer != null )
            {
                timer.stop();
            }
            this.launcher = null;
            this.params = null;
            this.timer = null;
            this.view = null;
        }

        public void loadSymbolThenApplyDefaults()
        {
            // Without a symbol text field the loader is disposed and neither the defaults step nor
            // the showing of the ticket runs.
            SymbolTextField symbolTextField = view.getSymbolTextField();
            if ( symbolTextField != null )
            {
                SymbolData sd = params.getSymbolData();
                println("Loading Symbol");
                // After the symbol text is set, the view's order symbol data is polled by the
                // timer instead of being assumed ready when this call returns.
                symbolTextField.setText(sd.getSubscribedSymbolString(), false, false, false, sd.getExchangeInt());
                timer = new Timer(100, this);
                timer.setRepeats(true);
                // A zero initial delay makes the first check fire at once; later checks come every
                // 100 ms on the event thread.
                timer.setInitialDelay(0);
                timer.start();
            }
            else
            {
                dispose();
            }
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // Example: a first tick that already finds symbol data applies defaults with waited at
            // 100. If the data never arrives, the 20th tick brings waited to 2000 and defaults are
            // applied anyway.
            waited += 100;
            if ( view.getOrderSymbolData() != null )
            {
                timer.stop();
                println("SymbolData ready");
                applyDefaultsThread(launcher, params);
                dispose();
            }
            else
            {
                if ( waited >= 2000 )
                {
                    timer.stop();
                    println("SymbolData still not ready - not waiting");
                    applyDefaultsThread(launcher, params);
                    dispose();
                }
                else
                {
                    println("Waiting for SymbolData");
                }
            }
        }
    }

    /**
     * Runs the defaults work on a new thread so the event thread stays free. The defaults action
     * runs first and the override action second, so values the override sets are applied last.
     */
    private void applyDefaultsThread(PopupTicketUtil.PopupTicketLauncher launcher, PopupTicketParams params)
    {
        Thread thread = new Thread(() ->
        {
            OrderTicketFinishAbility ability = new OrderTicketFinishAbility();
            OrderTicketAction defaultsAction = params.getDefaultsAction();
            OrderTicketAction defaultsOverrideAction = params.getDefaultsOverrideAction();

            if ( defaultsAction != null )
            {
                println("Applying Defaults Action " + defaultsAction.getName());
                // The frame and symbol are put under the same 65334 and 65335 keys setup reads
                // from its own action, then removed after the run, so the action does not keep
                // holding this ticket's frame and symbol.
                defaultsAction.getAttributes().put(65334, launcher.getTicketFrame());
                defaultsAction.getAttributes().put(65335, params.getSymbolData());

                ability.performAbility(defaultsAction);

                defaultsAction.getAttributes().remove(Integer.valueOf(65334));
                defaultsAction.getAttributes().remove(Integer.valueOf(65335));
                println("Done Applying Defaults Action " + defaultsAction.getName());
            }

            if ( defaultsOverrideAction != null )
            {
                println("Applying Defaults Override Action " + defaultsOverrideAction.getName());
                defaultsOverrideAction.getAttributes().put(65334, launcher.getTicketFrame());
                defaultsOverrideAction.getAttributes().put(65335, params.getSymbolData());

                ability.performAbility(defaultsOverrideAction);

                defaultsOverrideAction.getAttributes().remove(Integer.valueOf(65334));
                defaultsOverrideAction.getAttributes().remove(Integer.valueOf(65335));
                println("Done Applying Defaults Override Action " + defaultsOverrideAction.getName());
            }

            // A default side of -1 means no side was stored in params, so none is applied.
            if ( params.getDefaultSide() != -1 )
            {
                SwingUtilities.invokeLater(() ->
                {
                    println("Setting default side: " + params.getDefaultSide());
                    PopupTicketUtil.setDefaultSide(launcher, params);
                });
            }

            // Posted after the side update, so the event thread sets the side before the ticket is
            // shown and the cycled target is handled.
            SwingUtilities.invokeLater(() ->
            {
                println("Showing Popup Ticket");
                PopupTicketUtil.showAndCenterOnScreen(launcher, params);
                PopupTicketUtil.doCycledTargetIfNeeded(launcher, params);
            });
        });
        thread.start();
    }

    /**
     * Matches names without regard to case across all order actions of class OrderTicketAction; if
     * several match, the last one in the list wins. Returns null when none match.
     */
    private OrderTicketAction getOrderTicketActionByName(String name)
    {
        OrderTicketAction action = null;
        List<NeoPluginDescription> actionList = ActionUtil.getOrderActionsByClass(OrderTicketAction.class);
        for ( NeoPluginDescription actionPlugin : actionList )
        {
            if ( name.equalsIgnoreCase(actionPlugin.getName()) )
            {
                NeoPlugin plugin = actionPlugin.getPlugin();
                if ( plugin instanceof OrderTicketAction )
                {
                    action = (OrderTicketAction) ((OrderTicketAction) plugin).clone();
                }
            }
        }
        return action;
    }

    @Override
    public void cleanup()
    {
    }

    /**
     * Prefixes every log line so this ability's messages can be told apart in the shared output.
     */
    private static void println(String text)
    {
        StringOut.println("PopupTicketAction - " + text);
    }

}
