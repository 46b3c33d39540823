/*
 * Provides the shared behaviour of an order confirmation panel. It places helper plugin panels and
 * their toggle buttons below the subclass's order fields, decides whether the send buttons are
 * enabled, and copies values from a selected target order into the order fields. Subclasses build
 * the widgets in addComponents and supply the override hooks; activateAllRegisteredPlugins later
 * activates plugins in sorted order, runs postInitNotifyPlugins and replays any target event held
 * back until then. Target events reach handleAutoPluginActionEvent, which applies overrides
 * through checkTargetOverrides, while doCycledTargetIfNeeded refreshes a target and reports the
 * result through notifyPlugins. Algo strategy state is replaced by updateAlgoStrategyFieldsView
 * and released in cleanup, and nested classes add typing-aware spinners and a last/bid/ask price
 * strip.
 */
package com.rentazo.fa.view.action;

import com.google.common.base.Strings;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.CustomDestination;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.SettlementType;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.AlgoStrategyList;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.algo.extrainfo.AlgoStrategyNone;
import com.rentazo.fa.data.oe.fields.OEFieldID;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.data.plugin.AutoPluginTag;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.PluginAbility;
import com.rentazo.fa.data.plugin.PluginAbilityCollection;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.pms.complianceorderplugin.PMSComplianceEntitlements;
import com.rentazo.fa.event.ObjectReadyListener;
import com.rentazo.fa.plugin.targetManager.TargetPlugin;
import com.rentazo.fa.plugin.targetManager.TargetPluginPanel;
import com.rentazo.fa.plugin.targetManager.TargetPluginServiceImpl;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.autocomplete.AutoCompleteComboBox;
import com.rentazo.fa.view.common.ui.EnumComboBox;
import com.rentazo.fa.view.common.ui.NColoredToggleButton;
import com.rentazo.fa.view.common.ui.NVCacheMostRecent;
import com.rentazo.fa.view.common.ui.PriceButton;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.algo.AlgoStrategyView;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.pretrade.PretradeAlertButton;
import com.rentazo.fa.view.oe.pretrade.PretradeSizeInterface;
import com.rentazo.fa.view.plugin.PluginConfirmPanel;
import com.rentazo.fa.view.plugin.PluginDisplayTag;
import com.rentazo.fa.view.pms.complianceorderplugin.PMSComplianceOrderPlugin;
import com.rentazo.fa.view.tm.table.TMTableUtil;
import com.rentazo.util.IntHashtable;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract base for confirmation panels whose layout must be a BorderLayout once plugins are
 * added, because getSouthPanel and getHelperButtonPanel throw for any other layout manager; it is
 * also the plugin parent and pretrade size source for the plugins it hosts.
 */
@SuppressWarnings(
        {
                "OverlyComplexClass", "ClassWithTooManyFields"
        })
public abstract class ConfirmOrderPanel extends JPanel implements PluginParentPanelInterface, PretradeSizeInterface
{
    // Action being confirmed; it can be replaced later through setOrderAction.
    private NeoAction orderAction;
    // Holds the action whose helper plugins are being run by confirmPrepHelperPlugins or
    // confirmHelperPlugins, so plugins can read it through getConfirmingAction while their ability
    // runs.
    private NeoAction confirmingAction;
    // Every plugin given to registerHelperPlugin; activateAllRegisteredPlugins reorders it in
    // place under its own lock, and activation and deactivation both require membership here.
    private Vector<NeoPlugin> registeredHelperPlugins;
    // Registered plugins whose panels currently sit in the south panel;
    // isActivatedRegisteredPlugin requires membership in both vectors.
    private Vector<NeoPlugin> activatedHelperPlugins;
    // Vertical box holding the button row and the plugin panels, built lazily by getSouthPanel;
    // while it is null updateSendButtonState skips the plugin and vetoer checks.
    private JPanel southPluginPanel;
    // Row of plugin buttons, created lazily by getHelperButtonPanel and always placed in tier 0
    // when addSouth rebuilds the south panel.
    private JPanel pluginButtonPanel;
    // Non-null only between initPMSComplianceOrderPlugin and disposePMSComplianceOrderPlugin;
    // while set, appendPMSComplianceFields and doPMSComplianceTargetOverride delegate to it.
    protected PMSComplianceOrderPlugin pmsComplianceOrderPlugin = null;
    // Listeners reached by notifyPlugins; synchronized because notifyPlugins copies it to an array
    // while other code may add or remove entries.
    public List<ActionListener> autoPluginActionEventListeners = Collections.synchronizedList(new ArrayList<ActionListener>());
    private boolean frozen = false;
    // Becomes true once postInitNotifyPluginsComplete runs; until then the first active target
    // event is also kept in postInitPluginEvent.
    private boolean postInitComplete = false;
    // First active target event seen before post-init finished; it is replayed through
    // checkTargetOverrides and cleared when post-init completes.
    private AutoPluginActionEvent postInitPluginEvent = null;

    // Last target carried by an event of type 9 or 15, stored even when the target is inactive;
    // read by appendPMSComplianceFields and getClearingBrokerTargetOverride.
    private NTarget currentSelectedTarget = null;

    // This panel's own vote for sending; updateSendButtonState starts from it, so false disables
    // the buttons whatever the plugins and vetoers say.
    private boolean panelVotesToEnableSend = true;

    // Logger named by a fixed string rather than the class, shared by all instances.
    private static final Logger log = LoggerFactory.getLogger("PluginParent"); // NON-NLS

    // Buttons whose enabled state updateSendButtonState drives; setEnableButtonsList only appends
    // to it.
    private final ArrayList<JButton> enableButtonsList = new ArrayList<JButton>();

    // Extra objects asked by checkVetoers; a single refusal keeps the send buttons disabled.
    private final ArrayList<SendButtonEnableVetoer> vetoers = new ArrayList<SendButtonEnableVetoer>();


    // Static, so one flag is shared by every panel in the process; setParentSendButtonsEnabled
    // combines it with each computed vote.
    private static boolean itemsAreSelected = true;

    /**
     * proxyAutoBorrow logic
     */
    private String autoBorrowApprovalCode = null;
    // Paired with autoBorrowApprovalCode; setAutoBorrowCodes sets both together and
    // isUseAutoBorrowCode needs both non-null.
    private String autoBorrowShortLocate = null;

    // The plugin vectors are created here, so registerHelperPlugin works before init runs.
    public ConfirmOrderPanel(NeoAction orderAction)
    {
        this.orderAction = orderAction;
        registeredHelperPlugins = new Vector<NeoPlugin>(1);
        activatedHelperPlugins = new Vector<NeoPlugin>(1);
    }

    // Builds the subclass widgets first, then runs the private post-init step, which currently
    // does nothing.
    protected void init()
    {
        addComponents();
        postInitComponents();
    }

    protected abstract void addComponents();

    private void postInitComponents()
    {
    }

    // post pluggable can call this to allow its parent to
    // add this plugin.
    protected static boolean supportPMSComplianceOrderPlugin()
    {
        // Delegates to the entitlement check, so initPMSComplianceOrderPlugin creates the plugin
        // only when the check passes.
        return PMSComplianceEntitlements.supportsPMSComplianceCheck();
    }

    // Creates the plugin at most once; a second call while one exists leaves it in place.
    protected void initPMSComplianceOrderPlugin()
    {
        if(supportPMSComplianceOrderPlugin()
        && null == pmsComplianceOrderPlugin)
        {
            pmsComplianceOrderPlugin = new PMSComplianceOrderPlugin(this,"Order Action");
        }
    }

    // Does nothing when no plugin exists; cleanup calls it on every panel.
    protected void disposePMSComplianceOrderPlugin()
    {
        if(null != pmsComplianceOrderPlugin)
        {
            pmsComplianceOrderPlugin.dispose();
            pmsComplianceOrderPlugin = null;
        }
    }

    // Reads side, size and price from the subclass components and passes them with the order type
    // to the compliance plugin, doing nothing without a plugin. Size stays 0 and price 0.0 when
    // the components are not the expected editor types or when reading them throws, in which case
    // the exception is only printed.
    protected void updatePMSComplianceOrderPlugin(SymbolData symbolData, int orderType )
    {
        if(null != pmsComplianceOrderPlugin )
        {
            int side = getSide();
            long size = 0L;
            double price = 0.0;
            int otype = orderType;
            JComponent comp = getOrderSizeComponent();
            if(comp instanceof SizeIncrementEditor )
            {
                try
                {
                    SizeIncrementEditor sizeSpinner = (SizeIncrementEditor)comp;
                    // The cast truncates fractional sizes, so a spinner value of 150.7 is sent as
                    // 150.
                    size = (long)sizeSpinner.getDouble();
                }
                catch(Exception ex)
                {
                    StringOut.printException(ex);
                }
            }
            JComponent priceComp = getOrderPriceComponent();
            if(priceComp instanceof PriceIncrementEditor)
            {
                PriceIncrementEditor priceSpinner  = (PriceIncrementEditor)priceComp;
                try
                {
                    String strPrice = priceSpinner.getText();
                    // A price text of MKT, in any letter case, takes the symbol price for type
                    // 65285, which getPrice maps to attribute 116.
                    if ("MKT".equalsIgnoreCase(strPrice))
                    {
                        price = getPrice(symbolData, 65285);
                    }
                    else
                    {
                        double dblPrice = priceSpinner.getDouble();
                        // Typed prices are rounded to the symbol's display price base, which falls
                        // back to 22 when no symbol is given.
                        price = NumberFormatUtil.roundToDollarDisplay(dblPrice,getSymbolDisplayPriceBase(symbolData));
                    }
                }
                catch(Exception ex)
                {
                    StringOut.printException(ex);
                }
            }
            pmsComplianceOrderPlugin.setOrderInformation(symbolData,size,price,side,otype);
        }
    }

    // called when Order Action creates action
    protected void appendPMSComplianceFields(OrderAttributes attributes)
    {
        // An active compliance plugin fills the attributes itself; only without one are fields
        // 1833 and 1834 copied from the selected target's message, each only when the field exists
        // and its string is non-null.
        NTarget target = currentSelectedTarget;
        if(null != pmsComplianceOrderPlugin)
        {
            pmsComplianceOrderPlugin.appendPMSComplianceFields(null,attributes);
        }
        // Otherwise take the compliance fields from the selected target
        else if( (null != target)
        && (null != target.getOEMessage()) )
        {
            OEMessage targetMessage = target.getOEMessage();
            String complianceParams = null;
            String complianceUuid = null;
            OEFieldString complianceParamsField = targetMessage.getOEFieldString(1833);
            if(null != complianceParamsField)
            {
                complianceParams = complianceParamsField.getString();
            }
            OEFieldString complianceUuidField = targetMessage.getOEFieldString(1834);
            if(null != complianceUuidField)
            {
                complianceUuid = complianceUuidField.getString();
            }

            if(null != complianceParams )
            {
                attributes.put(new StringAttribute(1833,complianceParams));
            }
            if(null != complianceUuid )
            {
                attributes.put(new StringAttribute(1834,complianceUuid));
            }
        }
    }

    protected void doPMSComplianceTargetOverride(NTarget target)
    {
        // Pushes the target's fields 1833 and 1834 into the active compliance plugin, passing null
        // for either one that is absent; returns early for a null target or a target without a
        // message.
        if( (null == target)
            || (null == target.getOEMessage()) )
        {
            return;
        }
        if(null != pmsComplianceOrderPlugin )
        {
            String complianceParams = null;
            String complianceUuid = null;
            OEMessage targetMessage = target.getOEMessage();
            OEFieldString complianceParamsField = targetMessage.getOEFieldString(1833);
            if(null != complianceParamsField)
            {
                complianceParams = complianceParamsField.getString();
            }
            OEFieldString complianceUuidField = targetMessage.getOEFieldString(1834);
            if(null != complianceUuidField)
            {
                complianceUuid = complianceUuidField.getString();
            }
            pmsComplianceOrderPlugin.setPMSComplianceParams(complianceParams);
            pmsComplianceOrderPlugin.setPMSComplianceUuid(complianceUuid);
        }
    }

    // Falls back to a base of 22 when no symbol is supplied.
    private int getSymbolDisplayPriceBase(SymbolData symbolData)
    {
        int returnPriceBase = 22;
        if(symbolData != null)
        {
            returnPriceBase = symbolData.getDisplayPriceBase();
        }
        return returnPriceBase;
    }

    /**
     * This routine will  be overriden in child implementations
     * Once all components are created, the panel will make
     * a call to postInitNotifyPlugins(). Some plugins will need
     * to have all other components on the panel before thery plug  into
     * them. For example, the compliance plugin requires all the order
     * components to exist so it can perform a tag scan of all the components
     * looking for FIX fields.And, the compliance plugin needs to
     * be the last plugin to register. This ensures that it is at the
     * bottom of the plugin panel.
     *
     */
    protected void postInitNotifyPlugins()
    {
    }

    /**
     * If any postInitPlugin activities required on the panel itself, then
     * they need to be performed in this routine.
     * This is call must be called after postInitNotifyPlugins.
     */
    private void  postInitNotifyPluginsComplete()
    {
        // Marked complete before the replay, so events arriving from now on are not held; the held
        // event is cleared before use so it is replayed at most once.
        postInitComplete = true;
        AutoPluginActionEvent event = postInitPluginEvent;
        postInitPluginEvent = null;
        if(null != event)
        {
            checkTargetOverrides(event);
        }
    }

    protected void cleanup()
    {
        // Releases the algo view, the algo strategy and the compliance plugin; the two algo fields
        // still reference the disposed objects afterwards.
        if (currentAlgoStrategyView != null)
        {
            currentAlgoStrategyView.dispose();
        }

        if (currentAlgoStrategy != null)
        {
            currentAlgoStrategy.dispose();
        }

        // If the PMS plugin is active for the panel, do its dispose
        disposePMSComplianceOrderPlugin();
    }

    protected void setCanSend(boolean canSend)
    {
        // Only stores the vote; it takes effect at the next updateSendButtonState call.
        panelVotesToEnableSend = canSend;
    }

    /**
     * Subclasses of ConfirmOrderPanel should override this in order to be notified
     * right as the price, size, account etc. fields are about to be updated on the order action.
     */
    public void confirmOrderSummaryUpdated() { }

    public NeoAction getOrderAction()
    {
        return orderAction;
    }

    public void setOrderAction(NeoAction orderAction)
    {
        this.orderAction = orderAction;
    }

    public NeoAction getConfirmingAction()
    {
        return confirmingAction;
    }

    public void setConfirmingAction(NeoAction confirmingAction)
    {
        this.confirmingAction = confirmingAction;
    }

    public void registerHelperPlugin(NeoPlugin helperPlugin)
    {
        // Registration only, with no duplicate check; nothing appears until
        // activateRegisteredPlugin or activateAllRegisteredPlugins runs.
        registeredHelperPlugins.add(helperPlugin);
    }

    public void activateAllRegisteredPlugins()
    {
        // clear out any old plugin buttons first
        JPanel buttonPanel = getHelperButtonPanel();
        // Existing buttons are removed so the row starts empty; addPluginButton recreates one for
        // each activated plugin.
        if(buttonPanel != null)
        {
            buttonPanel.removeAll();
        }
        // Get all registered plugins and sort them out by
        // the Order value held in the sort priority
        synchronized(registeredHelperPlugins)
        {
            // The sorted copy replaces the vector's contents in place, so the activation loop
            // below and getTargetPluginPanel see the sorted order.
            NeoPlugin[] pluginArray = new NeoPlugin[registeredHelperPlugins.size()];
            registeredHelperPlugins.copyInto(pluginArray);
            Util.sortArray(pluginArray);
            registeredHelperPlugins.clear();
            for(NeoPlugin plugin : pluginArray)
            {
                registeredHelperPlugins.addElement(plugin);
            }
        }

        // Iterated after the lock is released, in the sorted order.
        for(NeoPlugin helperPlugin : registeredHelperPlugins)
        {
            activateRegisteredPlugin(helperPlugin);
        }

        // Order matters: the subclass hook runs first, then the completion step replays any target
        // event held before post-init.
        postInitNotifyPlugins();
        postInitNotifyPluginsComplete();
    }

    /**
     * Activates a plugin that has been previously registered.  If the plugin is not yet
     * registered, an error is logged and it is not activated.  If
     * the plugin requires a button, the method automatically adds the button to a
     * button panel as well.
     */
    public void activateRegisteredPlugin(NeoPlugin helperPlugin)
    {
        log.debug("Activating registered plugin: " + helperPlugin); // NON-NLS
        // Unregistered plugins are rejected with an error message and nothing is added.
        if(registeredHelperPlugins.contains(helperPlugin))
        {
            //  this gets a fresh panel on each call!
            Map<Object,Object> freshUiComponents = helperPlugin.getUiComponents();
            JComponent helperPluginPanel = (JComponent) freshUiComponents.get("ConfirmPrepAbilityConfirmPanel");
            if(helperPluginPanel != null)
            {
                // The button is created or reused before the panel is added, and the panel's
                // initial visibility copies the button's selected state, so a plugin hidden at
                // startup adds a hidden panel.
                AbstractButton button = addPluginButton(helperPlugin, helperPluginPanel);
                addSouth(helperPluginPanel);
                activatedHelperPlugins.add(helperPlugin);
                boolean show = true;
                if(button != null)
                {
                    show = button.isSelected();
                }
                helperPluginPanel.setVisible(show);
            }
        }
        else
        {
            StringOut.println("ERROR", "Trying to activate unregistered helper plugin: " + helperPlugin); // NON-NLS
        }
    }

    public abstract Window getWindow();

    public  AbstractButton addPluginButton(NeoPlugin helperPlugin, JComponent helperPluginPanel)
    {
        // Finds a button whose text equals the plugin's display name or creates one: the plugin
        // named TradeAnalyticsPlugin gets a PretradeAlertButton, every other a toggle button.
        // Returns null when the plugin or its panel is null.
        AbstractButton compButton = null;
        if ((helperPlugin != null) && (helperPluginPanel != null))
        {
            String pname = helperPlugin.getName();
            String displayName = helperPlugin.getDisplayName();
            // Creating the button row on first use also creates the south panel.
            pluginButtonPanel = getHelperButtonPanel();
            Component[] components = pluginButtonPanel.getComponents();
            compButton = getButton(components, displayName);
            if(compButton == null)
            {
                AbstractButton button;
                if (pname.equals("TradeAnalyticsPlugin"))
                {
                    Window window = getWindow();
                    button = new PretradeAlertButton(displayName,this,window);
                }
                else
                {
                    button = new NColoredToggleButton(displayName);
                }
                button.addActionListener(new HelperPluginButtonActionListener(helperPlugin,helperPluginPanel));
                button.setName("button." + displayName); // NON-NLS
                button.setFont(LAFSettings.getDialogFont());
                pluginButtonPanel.add(button);
                compButton = button;
                boolean hide = false;
                if(helperPlugin instanceof AutoPluginTag)
                {
                    hide = ((AutoPluginTag)helperPlugin).hideAtStartup();
                }
                // New buttons start selected unless an AutoPluginTag plugin asks to be hidden at
                // startup.
                compButton.setSelected(!hide);
            }
            else if(!pname.equals("TradeAnalyticsPlugin"))
            {
                // replace the existing button's listeners with one for this plugin's panel
                ActionListener[] actionListenerList = compButton.getActionListeners();
                // A reused button keeps its selection state; only its listeners change, so it now
                // toggles the newest panel. For TradeAnalyticsPlugin even the listeners are kept.
                for(ActionListener listener : actionListenerList)
                {
                    compButton.removeActionListener(listener);

                }
                compButton.addActionListener(new HelperPluginButtonActionListener(helperPlugin,helperPluginPanel));
            }
        }
        return compButton;
    }

    protected  AbstractButton getButton(Component[] components, String buttonLabel)
    {
        // Linear search by exact text; non-button components are skipped, the first match wins,
        // and null means no match.
        AbstractButton found = null;
        List<Component> list = Arrays.asList(components);
        for(Component comp : list)
        {
            if(!(comp instanceof AbstractButton))
            {
                continue;
            }
            AbstractButton compButton = (AbstractButton)comp;
            if(buttonLabel.equals(compButton.getText()))
            {
                found = compButton;
                break;
            }
        }
        return found;
    }

    // Shows or hides one plugin panel in response to its button and then asks the subclass to
    // resize.
    class HelperPluginButtonActionListener implements ActionListener
    {
        private final JComponent helperPanel;

        public HelperPluginButtonActionListener(NeoPlugin helperPlugin,
                                                JComponent helperPluginPanel)
        {
            helperPanel = helperPluginPanel;
        }

        public void actionPerformed(ActionEvent e)
        {
            Object obj = e.getSource();
            // Toggle buttons mirror their selected state onto the panel; any other JButton source
            // can only show it.
            if(obj instanceof NColoredToggleButton)
            {
                NColoredToggleButton button = (NColoredToggleButton)obj;
                helperPanel.setVisible(button.isSelected());
                resizePanel();
            }
            else if(obj instanceof JButton)
            {
                helperPanel.setVisible(true);
                resizePanel();
            }
        }
    }


    /**
     * Removes the plugin's panel from view, but still holds on to the button, for
     * later reactivation.
     */
    public void deactivateRegisteredPlugin(NeoPlugin helperPlugin)
    {
        // Unregistered plugins are ignored silently, unlike activateRegisteredPlugin.
        if(registeredHelperPlugins.contains(helperPlugin))
        {
            //  this gets a fresh panel on each call!
            Map<Object,Object> freshUiComponents = helperPlugin.getUiComponents();
            JComponent helperPluginPanel = (JComponent) freshUiComponents.get("ConfirmPrepAbilityConfirmPanel");
            if(helperPluginPanel != null)
            {
                helperPluginPanel.setVisible(false);
                removeSouth(helperPluginPanel);
                activatedHelperPlugins.remove(helperPlugin);
            }
        }
    }

    /**
     * Checks whether the specified plugin is both registered AND activated
     */
    public boolean isActivatedRegisteredPlugin(NeoPlugin helperPlugin)
    {
        boolean isActivated = false;
        if(registeredHelperPlugins.contains(helperPlugin) && activatedHelperPlugins.contains(helperPlugin))
        {
            isActivated = true;
        }
        return isActivated;
    }

    protected JPanel getSouthPanel()
    {
        log.debug(" getting South panel"); // NON-NLS
        // On first call builds a vertical box inside a BorderLayout wrapper placed at this panel's
        // SOUTH and removes the parent's vertical gap; later calls return the same box.
        if(southPluginPanel == null)
        {
            southPluginPanel = new JPanel();
            southPluginPanel.setLayout(new BoxLayout(southPluginPanel,BoxLayout.Y_AXIS));
            JPanel pluginPanel = new JPanel();
            pluginPanel.setLayout(new BorderLayout());
            pluginPanel.add(southPluginPanel,BorderLayout.SOUTH);
            LayoutManager layout = getLayout();
            if(layout instanceof BorderLayout)
            {
                ((BorderLayout)layout).setVgap(0);
            }
            else
            {
                // only BorderLayout parents are supported
                throw new NullPointerException("ConfirmOrderPanel doesn't yet handle LayoutManager: " + layout.getClass());
            }
            add(pluginPanel,BorderLayout.SOUTH);
            // Visibility is decided once, at creation, by isShowHelperPlugins, which subclasses
            // may override.
            boolean hideShow = isShowHelperPlugins();
            southPluginPanel.setVisible(hideShow);
        }
        return southPluginPanel;
    }

    protected boolean isShowHelperPlugins()
    {
        return true;
    }

    public void addVetoer(SendButtonEnableVetoer vetoer)
    {
        vetoers.add(vetoer);
    }

    public void removeVetoer(SendButtonEnableVetoer vetoer)
    {
        vetoers.remove(vetoer);
    }

    public boolean checkVetoers()
    {
        // Every vetoer is asked with no early exit and one refusal is enough; with no vetoers the
        // result is true.
        boolean enableSendButton = true;
        for (SendButtonEnableVetoer vetoer : vetoers)
        {
            if (!vetoer.allowEnableSendButton())
            {
                enableSendButton = false;
            }
        }
        return enableSendButton;
    }

    protected JPanel getHelperButtonPanel()
    {
        log.debug("getting help button panel"); // NON-NLS
        // Builds the flow-layout row on first call and appends it to the south panel; like
        // getSouthPanel it throws for a non-BorderLayout parent.
        if (pluginButtonPanel == null)
        {
            pluginButtonPanel = new JPanel();
            pluginButtonPanel.setLayout(new FlowLayout(FlowLayout.LEADING,1,1));
            LayoutManager layout = getLayout();
            if(layout instanceof BorderLayout)
            {
                // nothing to do currently
            }
            else
            {
                // only BorderLayout parents are supported
                throw new NullPointerException("ConfirmOrderPanel doesn't yet handle LayoutManager: " + layout.getClass());
            }
            southPluginPanel = getSouthPanel();
            southPluginPanel.add(pluginButtonPanel);
        }
        return pluginButtonPanel;
    }

    public void addSouth(JComponent component)
    {
        // Inserts a component and rebuilds the south panel: tagged components group by preferred
        // display tier, the button row joins tier 0, and untagged components follow all tiers in
        // their existing order with the new one last. The send button state is refreshed
        // afterwards.
        log.debug("adding South"); // NON-NLS
        southPluginPanel = getSouthPanel();
        IntHashtable orderedComponentVectors = new IntHashtable();
        Component[] components = southPluginPanel.getComponents();
        List<Component> componentsWithoutPreference = new Vector<Component>();
        for(Component item : components)
        {
            // Fillers are skipped and never re-added, so a rebuild drops them.
            if(item instanceof Box.Filler)
            {
                continue;
            }
            if(item instanceof PluginDisplayTag)
            {
                int preferredDisplayTier = ((PluginDisplayTag)item).getPreferredDisplayOrder();
                // if there are no items currently in the tier
                // create and vector and add it to the vector
                Vector<Component> tierVector = (Vector<Component>) orderedComponentVectors.get(preferredDisplayTier);
                if(tierVector == null)
                {
                    tierVector = new Vector<Component>(1);
                    orderedComponentVectors.put(preferredDisplayTier,tierVector);
                }
                tierVector.add(item);
            }
            else if(item.equals(pluginButtonPanel))
            {
                // the button panel always goes into tier 0
                Collection<Component> tierVector = (Vector<Component>) orderedComponentVectors.get(0);
                if(tierVector == null)
                {
                    tierVector = new Vector<Component>(1);
                    orderedComponentVectors.put(0,tierVector);
                }
                tierVector.add(item);
            }
            else
            {
                componentsWithoutPreference.add(item);
            }
        }
        if(component instanceof PluginDisplayTag)
        {
            int preferredDisplayTier = ((PluginDisplayTag)component).getPreferredDisplayOrder();
            // if there are no items currently in the tier
            // create and vector and add it to the vector
            Collection<Component> tierVector = (Vector<Component>) orderedComponentVectors.get(preferredDisplayTier);
            if(tierVector == null)
            {
                tierVector = new Vector<Component>(1);
                orderedComponentVectors.put(preferredDisplayTier,tierVector);
            }
            tierVector.add(component);
        }
        else
        {
            componentsWithoutPreference.add(component);
        }

        // Tier vectors are gathered in the table's enumeration order before the reversal;
        // components inside a tier keep their insertion order.
        List<Object> componentsWithPreference = new Vector<Object>();
        Enumeration<?> elements = orderedComponentVectors.elements();
        while(elements.hasMoreElements())
        {
            Object obj =  elements.nextElement();
            componentsWithPreference.add(obj);
        }

        Collections.reverse(componentsWithPreference);

        southPluginPanel.removeAll();
        // Components are re-added tier by tier, in the reversed order of the
        // tier table, followed by the components that have no display preference.
        for(int i=0; i<componentsWithPreference.size(); i++)
        {
            Vector<?> tierVector = (Vector<?>) componentsWithPreference.get(i);
            for(Object entry : tierVector)
            {
                southPluginPanel.add((Component)entry);
            }
        }

        for(Component entry : componentsWithoutPreference)
        {
            southPluginPanel.add(entry);
        }

        // A newly added panel may veto sending, so the send buttons are re-evaluated.
        updateSendButtonState();
    }

    public void removeSouth(JComponent component)
    {
        // Requires southPluginPanel to exist, which holds once addSouth or getHelperButtonPanel
        // has run.
        southPluginPanel.remove(component);
    }

    // implementation needs to return the actual component that the
    // user puts their order size in. It's likely a JSPinner but it could be a JTextField
    public abstract JComponent getOrderSizeComponent();

    // Implementation needs to return the actual component that the user puts their
    // order price in. It's likely a JSpinner but it could be a JTextField
    public abstract JComponent getOrderPriceComponent();

    public abstract AccountComboBox getAccountComboBox();

    // Implementation needs to return the component that holds the apply panel
    public abstract JComponent getApplyComponent();

    // Implementation needs to override with a custom button to control whether bulk apply either
    // sizes only, to a group of existing transactions becomes active of not.
    public abstract JComponent getOrderSizeApplyComponent();

    // Implementation needs to override with a custom button to control whether bulk apply either
    // prices only, to a group of existing transactions becomes active of not.
    public abstract JComponent getOrderPriceApplyComponent();

    // Implementation needs to override with a custom combo bodx to control whether bulk apply either
    // accounts only, to a group of existing transactions becomes active or not.
    public abstract AccountComboBox getAccountApplyComboBox();

    // Implementations should call this to give subpanels a call to call
    // invalidate to ensure all children are visible
    public abstract void resizePanel();

    public abstract Object getOverrideValueChangedEventBroadcaster();

    public abstract void addDestinationChangedListener(DestinationChangedListener destinationListener);

    public abstract void removeDestinationChangedListener(DestinationChangedListener destinationListener);

    protected void confirmPrepHelperPlugins(NeoAction newAction)
    {
        // Runs the confirm-prep ability of each helper in the action's helper map after putting
        // this panel into the plugin's UI map under the key ConfirmOrderPanel. confirmingAction is
        // set only for the loop, a failing plugin is printed while the rest still run, and a null
        // action or empty map does nothing.
        log.debug("confirmPrepHelperPlugins, action: " + newAction); // NON-NLS
        if((newAction != null) && (newAction.getHelperPluginMap().size() > 0) )
        {
            setConfirmingAction(newAction);
            // loop through the helper plugins, and tell them they can checkin
            Collection<Object> helpers = newAction.getHelperPluginMap().values();
            Iterator<Object> iter = helpers.iterator();
            while(iter.hasNext())
            {
                Object helper = iter.next();
                if(helper instanceof NeoPlugin)
                {
                    NeoPlugin helperPlugin = (NeoPlugin) helper;
                    PluginAbilityCollection helperAbilities = helperPlugin.getAbilityCollection();
                    if(helperAbilities != null)
                    {
                        PluginAbility confirmPrepAbility = helperAbilities.getConfirmPrepAbility();
                        if(confirmPrepAbility != null)
                        {
                            Map<Object,Object> uiComponents = helperPlugin.getUiComponents();
                            uiComponents.put("ConfirmOrderPanel",this);
                            try
                            {
                                // this listener context is held by the helper plugin, and they can access it via
                                // the Map returned from calling the getUiComponents() method on the helper plugin
                                confirmPrepAbility.performAbility(helperPlugin);
                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            setConfirmingAction(null);
        }
    }

    protected void confirmHelperPlugins(NeoAction newAction)
    {
        // Runs each helper's confirm ability with confirmingAction set to newAction, which stays
        // set afterwards. Unlike confirmPrepHelperPlugins, newAction must be non-null, and an
        // exception from one ability stops the loop and propagates.
        if(newAction.getHelperPluginMap().size() > 0)
        {
            setConfirmingAction(newAction);
            Collection<Object> helpers = newAction.getHelperPluginMap().values();
            for(Object helper : helpers)
            {
                if(helper instanceof NeoPlugin)
                {
                    NeoPlugin helperPlugin = (NeoPlugin) helper;
                    PluginAbilityCollection helperAbilities = helperPlugin.getAbilityCollection();
                    if(helperAbilities != null)
                    {
                        PluginAbility confirmAbility = helperAbilities.getConfirmAbility();
                        if(confirmAbility != null)
                        {
                            confirmAbility.performAbility(helperPlugin);
                        }
                    }
                }
            }
        }
    }

    public boolean isFrozen()
    {
        return frozen;
    }

    public void setFrozen(boolean frozen)
    {
        this.frozen = frozen;
    }

    public String getShortLocatorString()
    {
        // Default answer: no short locate string.
        return null;
    }

    public boolean containsShort()
    {
        // Default answer: the order contains no short.
        return false;
    }

    public void notifyCanceled()
    {
        // nothing to do
    }

    public void updateSendButtonState()
    {
        // Starts from the panel's vote; when buttons and a south panel exist, each
        // PluginConfirmPanel in the south panel and then each vetoer must allow sending. The
        // result reaches the buttons through an InvokeLater object, and nothing happens while no
        // buttons are registered.
        boolean enableSendButton = panelVotesToEnableSend;
        if(!enableButtonsList.isEmpty() && (southPluginPanel != null))
        {
            Component[] components = southPluginPanel.getComponents();
            if(components != null)
            {
                // The condition rechecks enableSendButton, so the scan stops at the first plugin
                // panel that refuses.
                for(int i = 0; enableSendButton && (i < components.length); i++)
                {
                    if(components[i] instanceof PluginConfirmPanel)
                    {
                        PluginConfirmPanel helperPlugin = (PluginConfirmPanel) components[i];
                        if(!helperPlugin.allowEnableSendButton())
                        {
                            enableSendButton = false;
                        }
                    }
                }
            }
            // Vetoers are asked only when the panel vote and every plugin panel allowed sending,
            // and only once a south panel exists.
            if (enableSendButton)
            {
                enableSendButton = checkVetoers();
            }
        }

        if(!enableButtonsList.isEmpty())
        {
            final boolean enableButtons = enableSendButton;
            InvokeLater invokeObject = new InvokeLater()
            {
                public void run()
                {
                    setParentSendButtonsEnabled(enableButtonsList, enableButtons);
                }

            };
            invokeObject.invoke();
        }
    }

    public void setSendButton(JButton sendButton)
    {
        // Null is ignored; otherwise the button is appended to any buttons already registered.
        if (sendButton != null)
        {
            ArrayList<JButton> list = new ArrayList<JButton>(1);
            list.add(sendButton);
            setEnableButtonsList(list);
        }
    }

    public void setEnableButtonsList(List<JButton> list)
    {
        // Appends rather than replaces, so registering the same button twice lists it twice, then
        // re-evaluates at once.
        enableButtonsList.addAll(list);
        updateSendButtonState();
    }

    public void setItemsAreSelected(boolean value)
    {
        // Also resets the panel's own vote to true, undoing an earlier setCanSend(false).
        itemsAreSelected = value;
        panelVotesToEnableSend = true;
        updateSendButtonState();
    }

    private static void setParentSendButtonsEnabled(ArrayList<JButton> blist, boolean value)
    {
        for(JButton btn : blist)
        {
          // Enabled only when both the computed vote and the shared itemsAreSelected flag are
          // true.
          btn.setEnabled(value && itemsAreSelected);
        }
    }

    protected double getMarketPrice(SymbolData symbolData,
            OrderAttributes attributes)
    {
        // Prefers symbol attribute 202; if it is missing, uses the price type stored under id
        // 65328 in the order attributes through getPrice; failing that, symbol attribute 116.
        // Returns 0 for a null symbol or when the chosen attribute is absent.
        double price = 0;
        if(symbolData != null)
        {
            PriceAD attribute = (PriceAD) symbolData.getAttribute(202);
            if(attribute != null)
            {
                price = attribute.getDoubleValue();
            }
            else
            {
                IntegerAttribute priceType = (IntegerAttribute) attributes.get(65328);
                if(priceType != null)
                {
                    price = getPrice(symbolData, priceType.getInteger());
                }
                else
                {
                    PriceAD tradeAttr = (PriceAD) symbolData.getAttribute(116);
                    if(tradeAttr != null)
                    {
                        price = tradeAttr.getDoubleValue();
                    }
                }
            }
        }
        return price;
    }

    protected double getPrice(SymbolData symbolData,int priceType)
    {
        // Maps a price type to a symbol attribute and reads it, falling back to attribute 116 for
        // unknown types. For example, type 45167 reads attribute 111 and 65286 reads attribute 35.
        // Returns 0 for a null symbol or a missing attribute.
        double price = 0;
        if(symbolData != null)
        {
            int priceAttribute = 116;
            switch(priceType)
            {
                case 45167:
                {
                    priceAttribute = 111;
                } break;
                case 45177:
                {
                    priceAttribute = 121;
                } break;
                case 65285:
                {
                    priceAttribute = 116;
                } break;
                case 65286:
                {
                    priceAttribute = 35;
                } break;
                case 65287:
                {
                    priceAttribute = 34;
                } break;
                case 65327:
                {
                    priceAttribute = 3851;
                } break;
            }
            PriceAD priceAD = (PriceAD) symbolData.getAttribute(priceAttribute);
            if(priceAD != null)
            {
                price = priceAD.getDoubleValue();
            }
        }
        return price;
    }

    protected static void addCurrentPrice(OrderAttributes attributes,SymbolData symbolData)
    {
        // Stores the value of symbol attribute 202 under id 456, or 0 when the symbol or attribute
        // is missing, replacing any earlier entry with that id.
        double currentPrice = 0;
        if(symbolData != null)
        {
            SymbolAttributeData priceAD = symbolData.getAttribute(202);
            if(priceAD != null)
            {
                currentPrice = ((PriceAD)priceAD).getDoubleValue();
            }
        }
        DoubleAttribute priceAttribute = new DoubleAttribute(456,currentPrice);
        attributes.put(priceAttribute.getID(), priceAttribute);
    }

    protected NTarget getCurrentSelectedTarget()
    {
        return currentSelectedTarget;
    }

    /**
     * Interface method from PluginParentPanelInterface
     *
     * @param pluginEvent specific to AutoPlugin activity
     */
    public void handleAutoPluginActionEvent(AutoPluginActionEvent pluginEvent)
    {
        // Events of type 15 and 9 record their target at once. For an active target, type 9 also
        // keeps itself if it is the first before post-init, applies the target overrides and,
        // unless defaults are suppressed, schedules setDefaultFocusComponent.
        if( (pluginEvent.getEventType() == 15)
        ||  (pluginEvent.getEventType() == 9) )
        {
            //
            //  Store off as soon as we see it so that the Pretrade Plugin can query
            //  this object to see if a target is selected rather than having to wait
            //  for the actual notify
            //
            currentSelectedTarget = (NTarget)pluginEvent.getEventObject();
        }

        if( (pluginEvent.getEventType() == 9) )
        {
            NTarget selectedTarget = (NTarget)pluginEvent.getEventObject();

            if( isActiveTarget(selectedTarget) )
            {
                // Only the first early event is kept; it is applied now and applied again when
                // post-init completes.
                if(!postInitComplete
                && (null == postInitPluginEvent) )
                {
                    postInitPluginEvent = pluginEvent;
                }

                checkTargetOverrides(pluginEvent);
                boolean suppressOverrideDefaults = pluginEvent.isSuppressDefaults();
                if(!suppressOverrideDefaults)
                {
                    // Posted to the event queue, so focus is set after this handler and the
                    // overrides have returned.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            setDefaultFocusComponent();
                        }
                    });
                }
            }
            // Sent for every type 9 event, whether or not the target was active.
            notifyPlugins(new AutoPluginActionEvent(this, 13, selectedTarget));
        }
    }

    private void checkTargetOverrides(AutoPluginActionEvent pluginEvent)
    {

        // Reads the override switches from the order-entry defaults and copies the target's
        // account, size, price, side, destination, strategy, clearing broker and message fields
        // into the panel. Only type 9 events with an active target do anything.
        if( (pluginEvent.getEventType() == 9) )
        {
            currentSelectedTarget = (NTarget)pluginEvent.getEventObject();

            printDebug("Check target overrides");

            boolean suppressOverrideDefaults = pluginEvent.isSuppressDefaults();
            NTarget selectedTarget = (NTarget)pluginEvent.getEventObject();
            if( isActiveTarget(selectedTarget) )
            {
                OrderEntryDefaults defaults = OESettingsData.getDefaults();
                boolean allowPriceOverride = defaults.getBooleanProperty(null, "tms.overridePriceWithTarget", false);
                boolean accountOverride = defaults.getBooleanProperty(null, "tms.overrideDefaultAccount",false);
                boolean sizeOverride = defaults.getBooleanProperty(null, "tms.overrideQuantity",false);
                boolean sizeOverrideLeaves = defaults.getBooleanProperty(null, "tms.overrideQuantity.leaves",false);
                boolean sizeOverrideMinimum = defaults.getBooleanProperty(null, "tms.overrideQuantity.minimum", false);
                boolean sideOverride = defaults.getBooleanProperty(null, "tms.overrideSideWithTarget",false);
                boolean destOverride = defaults.getBooleanProperty(null, "tms.overrideDestWithTarget",false);
                int targetSide = selectedTarget.getSide();
                // A forced cycle turns on the account, size and side overrides, and also turns on
                // the minimum-quantity flag unless both the size and leaves settings were already
                // on; with size on and leaves off, for example, minimum becomes true.
                if(pluginEvent.isForceCycle())
                {
                    accountOverride = true;
                    if (!sizeOverride || !sizeOverrideLeaves)
                    {
                        sizeOverrideMinimum = true;
                    }
                    sizeOverride = true;
                    sideOverride = true;
                }

                // The account and side overrides apply even when defaults are suppressed; size and
                // price do not.
                if(accountOverride)
                {
                    doAccountOverride(selectedTarget.getAccount());
                }
                if(!suppressOverrideDefaults)
                {
                    // Size and price are copied only when sameSide holds; a target with side 1 and
                    // an action with side 2, for example, skip both.
                    if(sizeOverride && sameSide(targetSide, getSide()))
                    {
                        doSizeOverride(selectedTarget.getLeavesQuantity(), sizeOverrideMinimum);
                    }
                    if (allowPriceOverride && sameSide(targetSide, getSide()))
                    {
                        double targetPrice = selectedTarget.getPrice();
                        // A zero price marks the target as not limit-priced, so mode 1 keeps the
                        // panel's price for it, and any mode other than 0 or 1 never overrides.
                        boolean targetIsLMT = targetPrice != 0.0;
                        // mode 0: always override, mode 1: only override with a limit price
                        int overridePriceMode = defaults.getIntProperty(null, "tms.overridePriceMode", 0);
                        if((overridePriceMode == 0)
                        || ((overridePriceMode == 1) && targetIsLMT))
                        {
                            doPriceOverride(targetPrice);
                        }
                    }
                }
                if(sideOverride)
                {
                    doSideOverride(targetSide);
                }
                // A non-null volatile short locate replaces the panel's locate string.
                if(selectedTarget.getVolatileShortLocate() != null)
                {
                    setShortLocatorString(selectedTarget.getVolatileShortLocate());
                }

                OEMessage messageForOverride = selectedTarget.getOEMessage();
                // Needs field 36969 in the target message and a destination that resolves; custom
                // destinations are matched by their custom name, others by display name, and the
                // strategy override follows.
                if(destOverride)
                {
                    SymbolData targetSymbol = selectedTarget.getSymbolData();
                    // isActiveTarget already required a message, so messageForOverride is non-null
                    // here.
                    OEField destField = messageForOverride.findField(36969);
                    if (destField != null)
                    {
                        String destString = destField.getDisplayString();
                        AlgoDestination dest = AlgoStrategyUtil.getAlgoDestination(destString, targetSymbol, true);
                        if (dest != null)
                        {
                            if(dest.isCustomDestination())
                            {
                                doDestOverride(dest.getCustomDestinationName());
                            }
                            else
                            {
                                doDestOverride(dest.getDisplayName());
                            }
                            doTargetStrategyAndParametersOverride(messageForOverride, targetSymbol, dest);
                        }
                    }
                }

                // Only a non-empty clearing broker value overrides, and only while the feature is
                // on.
                if (FeatureData.useClearingBroker())
                {
                    String trgtClrBkr = selectedTarget.getClearingBrokerValue();
                    if(trgtClrBkr != null && !trgtClrBkr.isEmpty())
                    {
                        doClearBrokerOverride(trgtClrBkr);
                    }
                }

                // This will internally check to see if they are supported
                // between the source action and the target order message
                doSubAccountOverride(messageForOverride);
                doSpecialHandlingOverride(messageForOverride);
                doMemoOverride(messageForOverride);
                doSettlementTypeOverride(messageForOverride);
                // If the PMS plugin is active for the panel, do its override
                doPMSComplianceTargetOverride(selectedTarget);
            }
        }
    }

    /**
     * Signal for the ConfirmOrderPanel implementations to set the default
     * focus component after the Target data has been loaded and all values set.
     */
    public abstract void setDefaultFocusComponent();

    /**
     * Target override for quantity.
     *
     * @param quantity target leaves quantity
     * @param minimum boolean indicating if the quantity entered is part of a minimum quantity and
     *                display quantity combination.
     */
    protected abstract void doSizeOverride(int quantity,boolean minimum);

    abstract void doAccountOverride(String account);

    abstract void doClearBrokerOverride(String clearingBroker);

    protected abstract void doPriceOverride(double price);

    protected abstract void doSpecialHandlingOverride(OEMessage specialHandlingMessage);

    protected abstract void doMemoOverride(OEMessage memoMessage);

    protected abstract void doSubAccountOverride(OEMessage subAccountMessage);

    protected abstract void doSideOverride(int side);

    protected abstract void doSettlementTypeOverride(OEMessage settlementTypeMessage);

    protected abstract AutoCompleteComboBox getBrokerDestinationCB();

    protected abstract AlgoStrategyComboBox getBrokerStrategyCB();

    protected abstract void setDefaultStrategyName(String strategyName);

    protected void doDestOverride(String destination)
    {
       // Selects the first combo entry whose display string, or toString for other item types,
       // equals the name; no match leaves the selection unchanged and a null name does nothing.
       // The subclass must supply a non-null combo.
       if (destination != null)
       {
            AutoCompleteComboBox brokerDestinationCB = getBrokerDestinationCB();

            String displayName;
            for (int i = 0; i < brokerDestinationCB.getItemCount(); i++) 
            {
                displayName = null;
                Object obj = brokerDestinationCB.getItemAt(i);

                if(obj instanceof OEFieldDestination)
                {
                    displayName = ((OEFieldDestination)obj).getDisplayString();
                }
                else if (obj != null)
                {
                   displayName = obj.toString();
                }

                if (destination.equals(displayName)) 
                {
                    brokerDestinationCB.setSelectedIndex(i);
                    break;
                }
            }
       }
    }

    protected abstract void adjustDestinationPanel();

    protected void doTargetStrategyAndParametersOverride(OEMessage targetMessage, SymbolData symbolData, AlgoDestination targetAlgoDest)
    {
        // Applies the strategy and its parameters from the target message, only when field 1640 is
        // present. Each branch returns early without touching the view when its strategy name is
        // empty, and the non-custom branch also returns when no strategy is found.
        AlgoStrategy algoStrategy = null;
        String strategyName = "";
        AlgoStrategyComboBox brokerStrategyCB = getBrokerStrategyCB();

        OEField algoStrategyField = targetMessage.findField(1640);
        if (algoStrategyField != null) 
        {
            // Custom destinations take the strategy name from their configuration rather than from
            // field 1640, and load their saved settings instead of field 1641.
            if(targetAlgoDest.isCustomDestination())
            {
                String customDestinationName = targetAlgoDest.getCustomDestinationName();
                strategyName = targetAlgoDest.getCustomDestination().getStrategy();

                if (Strings.isNullOrEmpty(customDestinationName) || Strings.isNullOrEmpty(strategyName))
                {
                    return;
                }

                if (brokerStrategyCB != null)
                {
                    brokerStrategyCB.setSelectedStrategy(strategyName);
                }

                setDefaultStrategyName(strategyName);

                algoStrategy = AlgoStrategyUtil.getAlgoStrategy(customDestinationName, symbolData, strategyName);
                // Saved settings are loaded only into a real strategy, not the none strategy.
                if (algoStrategy != null && !algoStrategy.isNoneStrategy())
                {
                    AlgoDestination customAlgoDest = algoStrategy.getAlgoDestination();
                    SettingsData customDestSettingsData = CustomDestinationUtils.getCustomDestSettingsData(customAlgoDest.getCustomDestinationName(), false);
                    if (customDestSettingsData != null)
                    {
                        algoStrategy.loadFrom(customDestSettingsData);
                    }
                }
            }
            else
            {
                strategyName = algoStrategyField.getDisplayString();
                if (Strings.isNullOrEmpty(strategyName))
                {
                    return;
                }

                algoStrategy = AlgoStrategyUtil.getAlgoStrategy(targetAlgoDest.getName(), symbolData, strategyName);
                if (algoStrategy == null)
                {
                    return;
                }

                if (brokerStrategyCB != null)
                {
                    brokerStrategyCB.setSelectedStrategy(strategyName);
                }

                setDefaultStrategyName(strategyName);

                // Field 1641 carries the parameters as a piped string; when it is absent or empty
                // the strategy keeps its defaults.
                OEField algoParametersField = targetMessage.findField(1641);
                if (algoParametersField != null)
                {
                    String algoParametersPipeString = algoParametersField.getDisplayString();
                    if (!Strings.isNullOrEmpty(algoParametersPipeString))
                    {
                        algoStrategy.loadFromPipedImport(algoParametersPipeString);
                    }
                }
            }
        }

        // The strategy is saved into a new message with field 106 set to the name and loaded into
        // currentAlgoStrategyView, so that view must already exist.
        if (algoStrategy != null) 
        {
            adjustDestinationPanel();

            OEMessage message = OEMessageFactory.createOEMessage();
            algoStrategy.saveTo(message, symbolData, false, false);
            message.setString(106,strategyName);
            currentAlgoStrategyView.loadFrom(message);
        }
    }

    protected abstract int getSide();

    protected abstract void setShortLocatorString(String shortLocatorString);

    public void addAutoPluginActionEventListener(ActionListener actionListener)
    {
        autoPluginActionEventListeners.add(actionListener);

    }

    public void removeAutoPluginActionEventListener(ActionListener actionListener)
    {
        autoPluginActionEventListeners.remove(actionListener);
    }

    public void removeAllAutoPluginActionEventListeners()
    {
        // Replaces the list object rather than clearing the existing one.
        autoPluginActionEventListeners = new Vector<ActionListener>();
    }

    public boolean isDeselectControlEnabled()
    {
        return true;
    }

    /**
     * Whenever there is an AutoPluginActionEvent generated on the panel, notify all the listening plugins.
     * An exception thrown by one listener is logged and does not stop the others.
     * 
     * @param pluginEvent AutoPluginActionEvent
     */
    public void notifyPlugins(AutoPluginActionEvent pluginEvent)
    {
        // Dispatch walks an array snapshot, so listeners may add or remove listeners while being
        // notified.
        for (ActionListener listener : autoPluginActionEventListeners.toArray(new ActionListener[0]))
        {
            try
            {
                listener.actionPerformed(pluginEvent);
            }
            catch(Throwable ex)
            {
                log.error("Exception in plugin handling of event= " + pluginEvent.getEventObject(), ex);
            }
        }
    }

    private void findTarget(NTarget inTarget,SymbolData sd,final ObjectReadyListener<NTarget> listener)
    {
        // Refreshes the target from the target server when the target, the symbol, its id and its
        // account name are all present, and the server then calls the listener. In every other
        // case the listener is called at once on this thread with the input target, possibly null,
        // and code 0.
        printDebug("Refresh Target - start");
        final NTarget returnTarget = inTarget;
        if(inTarget == null)
        {
            printDebug("Refresh Target - no target cycled");
        }
        else if(sd == null)
        {
            printDebug("Refresh Target - symbol data is null");
        }
        else
        {
            Long targetID = inTarget.getTargetID();
            String account = inTarget.getAccountName();
            if(targetID == null || account == null)
            {
                if (targetID == null)
                {
                    printDebug("Refresh Target - TargetID is null");
                }
                else if (account == null)
                {
                    printDebug("Refresh Target - Account is missing or not valid");
                }
            }
            else
            {
                printDebug("Refresh Target - calling target server to get refresh for target");
                // the target server notifies the listener when the refresh arrives
                TargetPluginServiceImpl.getTarget(targetID, sd, account, listener);
                return;
            }
        }
        listener.objectReady(returnTarget, 0);
    }

    private boolean isActiveTarget(NTarget target)
    {
        // Portfolio targets are active only when field 36904 equals 36911 and boolean field 36905
        // is true; other targets only when field 518 equals 2. A missing state field reads as -1
        // and so as inactive, and a null target or message is inactive and only logged.
        boolean active = false;
        if( (target != null) && (target.getOEMessage() != null) )
        {
            OEMessage message = target.getOEMessage();
            if(target.isPortfolioTargetMessage())
            {
                int state = -1;
                OEFieldLong fieldLong = message.getLong(36904);
                if(fieldLong != null)
                {
                    state = fieldLong.getInteger();
                }
                if(state == 36911)
                {
                    OEFieldBoolean acceptedBoolean = message.getBoolean(36905);
                    if(acceptedBoolean != null)
                    {
                        active = acceptedBoolean.getBoolean();
                    }
                    if(!active)
                    {
                        printDebug("Target cycled but Target is not Accepted");
                    }
                }
                else
                {
                    printDebug("Target cycled but Target is not in a ready state");
                }
            }
            else
            {
                int state = -1;
                OEFieldLong fieldLong = message.getLong(518);
                if(fieldLong != null)
                {
                    state = fieldLong.getInteger();
                }
                active = state == 2;
            }
        }
        else if(target == null)
        {
            printDebug("No Target cycled for action");
        }
        else if(target.getOEMessage() == null)
        {
            printDebug("Target cycled but NTarget does not have an OEMessage");
        }
        return active;
    }

    protected void doCycledTargetIfNeeded(OrderAttributes attributes, final SymbolData actionSymbolData)
    {      
        // Start time for the refresh duration logged when the listener runs.
        final long startTime = System.currentTimeMillis();        
        final NTarget originalCycledTarget = (NTarget)attributes.get(65530);
        // Refreshes the target stored under id 65530 and, on the event thread, notifies listeners
        // with type 12 when the target suits this action or with type 14 when it does not.
        findTarget(originalCycledTarget,actionSymbolData,new ObjectReadyListener<NTarget>(){
        public void objectReady(final NTarget cycledTarget, int ccode)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    long endTime = System.currentTimeMillis();
                    printDebug("Refresh Target - complete - " + (endTime-startTime) + "msec");
                    // When the server returned a new instance carrying only temporary symbol data,
                    // the original's real symbol data is copied onto it.
                    if( (cycledTarget != null)
                     && (originalCycledTarget != null)
                     && (originalCycledTarget != cycledTarget))
                    {
                        SymbolData sd = originalCycledTarget.getSymbolData();
                        if(sd != null && !originalCycledTarget.isTmpSymbolData() && cycledTarget.isTmpSymbolData())
                        {
                            printDebug("Refresh Target - setting target symbol data from original target");
                            cycledTarget.setSymbolData(sd);
                        }
                        else
                        {
                            printDebug("Refresh Target - unable to set target symbol data from original target");
                            if(sd == null)
                            {
                                printDebug("Refresh Target - original target symbol data is null");
                            }
                            else if (originalCycledTarget.isTmpSymbolData())
                            {
                                printDebug("Refresh Target - original target has not been set with a valid symbol data");
                            }
                            else if (!cycledTarget.isTmpSymbolData())
                            {
                                printDebug("Refresh Target - refreshed target already has symbol data set");
                            }
                        }
                    }

                    if(cycledTarget == null)
                    {
                        printDebug("Refresh Target - target is null");
                    }
                    else
                    {
                        printDebug("Refresh Target - target is not null");
                    }

                    boolean targetCycled = false;
                    // Unlike checkTargetOverrides, the account override defaults to true here; a
                    // true flag under id 65097 forces the account override on and the
                    // only-my-targets filter off.
                    boolean overrideAccount = OESettingsData.getDefaults().getBooleanProperty(null, "tms.overrideDefaultAccount",true);
                    boolean onlyMyTargets = OESettingsData.getDefaults().getBooleanProperty(null, "tms.onlyMyTargets", false);
                    boolean doForceCycledTarget = false;
                    Boolean forceCycledTarget = (Boolean)attributes.get(65097);
                    if(forceCycledTarget != null && forceCycledTarget == true)
                    {
                        overrideAccount = true;
                        onlyMyTargets = false;
                        doForceCycledTarget = true;
                    }
                    printDebug("-  Flag- Force Target Cycle:      " + doForceCycledTarget);
                    printDebug("-  Flag- Target Account Override: " + overrideAccount);
                    printDebug("-  Flag- Only my Targets:         " + onlyMyTargets);

                    // To cycle, the target must be active, have leaves above 0, share the action's
                    // symbol string and, after any account override, have an account name equal to
                    // the selected account's ignoring case; any failed check is logged and ends in
                    // type 14.
                    if(isActiveTarget(cycledTarget))
                    {
                        //
                        //  apply the original targets short value to this
                        //  new instance
                        //
                        cycledTarget.setVolatileShortLocate(originalCycledTarget.getVolatileShortLocate());

                        int leavesQuantity = cycledTarget.getLeavesQuantity();
                        if ( leavesQuantity > 0 )
                        {
                            SymbolData targetSymbolData = cycledTarget.getSymbolData();
                            if((targetSymbolData != null) && (actionSymbolData != null))
                            {
                                String targetRentazoString = null;
                                // Temporary symbol data prefers the target's own symbology string
                                // and falls back to the symbol data's string when that is empty.
                                if(cycledTarget.isTmpSymbolData())
                                {
                                    targetRentazoString = cycledTarget.getRentazoSymbology();
                                }
                                if((targetRentazoString == null) || (targetRentazoString.isEmpty()))
                                {
                                    targetRentazoString = targetSymbolData.getRentazoSymbol();
                                }

                                String actionRentazoString = actionSymbolData.getRentazoSymbol();
                                if(targetRentazoString != null && targetRentazoString.equals(actionRentazoString))
                                {
                                    // Another user's target stays eligible; it only loses the
                                    // account override.
                                    if(onlyMyTargets)
                                    {
                                        String cycledUserName = cycledTarget.getUserName();
                                        if(cycledUserName == null || !cycledUserName.equalsIgnoreCase(TargetUtil.getLogonUserName()))
                                        {
                                            printDebug("Refresh Target - target not my user");
                                            overrideAccount = false;
                                        }
                                    }

                                    // Combo items may be account objects or plain strings; any
                                    // other type compares as the empty name and fails the match.
                                    Object selectedAccount = getAccountComboBox().getSelectedItem();
                                    if( overrideAccount )
                                    {
                                        printDebug("Refresh Target - do target account override");
                                        doAccountOverride(cycledTarget.getAccount());
                                        selectedAccount = cycledTarget.getAccount();
                                    }
                                    String selectedAccountName = "";
                                    if(selectedAccount instanceof OEMessageAccount)
                                    {
                                        try
                                        {
                                            selectedAccountName = ((OEMessageAccount)selectedAccount).getAccountName();
                                        }
                                        catch(Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                    else if(selectedAccount instanceof String)
                                    {
                                        selectedAccountName = (String)selectedAccount;
                                    }
                                    String targetAccountName = cycledTarget.getAccount();
                                    if((targetAccountName != null  && targetAccountName.equalsIgnoreCase(selectedAccountName)))
                                    {
                                        printDebug("Refresh Target - notifying plugins of cycled target");
                                        AutoPluginActionEvent autoPluginActionEvent = new AutoPluginActionEvent(ConfirmOrderPanel.this, 12, cycledTarget);
                                        // pass the force cycle flag on to the listening plugins
                                        autoPluginActionEvent.setForceCycle(doForceCycledTarget);
                                        notifyPlugins(autoPluginActionEvent);
                                        targetCycled = true;
                                    }
                                    else
                                    {
                                        printDebug("Refresh Target - target account [" + targetAccountName  + "] does not match selected account [" + selectedAccountName + "]");
                                    }
                                }
                                else
                                {
                                    printDebug("Refresh Target - target rentazo symbol [" + targetRentazoString + "] does not match action rentazo symbol [" + actionRentazoString + "]");
                                }
                            }
                            else
                            {
                                printDebug("Refresh Target - target symbol data or action symbol data is null");
                            }
                        }
                        else
                        {
                            printDebug("Refresh Target - leaves quantity is 0");
                        }
                    }
                    // Failed attempts log the target message for diagnosis.
                    if(!targetCycled && cycledTarget!= null && cycledTarget.getOEMessage() != null )
                    {
                        printDebug(cycledTarget.getOEMessage().toString(2));
                    }

                    if(!targetCycled)
                    {
                        notifyPlugins(new AutoPluginActionEvent(ConfirmOrderPanel.this, 14, null));
                    }
                }});
        }});
    }


    protected boolean sameSide(int targetSide, int actionSide)
    {
        // Sides 1 and 99 form one group, and 2 and 3 another that also accepts action side 6.
        // Target 1 with action 99 gives true, target 1 with action 2 false, target 3 with action 6
        // true, target 2 with action 1 false; any other target side matches every action.
        boolean sameSide = true;
        if(targetSide != 1 && targetSide != 99)
        {
            if(((targetSide == 2) || (targetSide == 3))
            && (actionSide != 2) && (actionSide != 3) && (actionSide != 6))
            {
                sameSide = false;
            }
        }
        else if((actionSide != 1) && (actionSide != 99))
        {
            sameSide = false;
        }
        return sameSide;
    }

    // custom algo destination support
    protected boolean isCustomDest = false;
    // Set from a custom destination's configuration; loadCustomDestAlgoFields sets it back to true
    // after an out-of-sync warning.
    protected boolean isCustomDestParamsViewable = true;
    // These custom fields mean something only while isCustomDest is true; initCustomDest leaves
    // their old values when a destination is not custom.
    protected String customDestName = "";
    protected String customDestStrategy = "";
    protected OEFieldDestination customDestParent = null;

    // Created by updateAlgoStrategyFieldsView, which disposes the previous one on replacement;
    // cleanup disposes the last.
    private AlgoStrategy currentAlgoStrategy = null;
    // View for currentAlgoStrategy; null when no view exists for the strategy.
    protected AlgoStrategyView currentAlgoStrategyView = null;

    protected void initCustomDest(String destinationString)
    {
        // Records the parent destination, strategy and params flag only when the name is found as
        // a custom destination.
        CustomDestination customDest = CustomDestinationUtils.findCustomDestination(destinationString);
        isCustomDest = (customDest != null);
        if (isCustomDest)
        {
            customDestName = destinationString;
            customDestParent = customDest.getParentDest();
            customDestStrategy = customDest.getStrategy();
            isCustomDestParamsViewable = customDest.isViewableParams();
        }
    }

    // returns null if nothing selected
    protected OEFieldDestination getSelectedDestination(JComboBox cb, int exchange)
    {
        // Custom destinations report their parent; otherwise a destination selection is returned
        // as-is, a string is looked up by its real name, and any other object is wrapped with id 0
        // and its text.
        OEFieldDestination destination = null;
        if (isCustomDest)
        {
            destination = customDestParent;
        }
        else if (cb != null)
        {
            Object selection = cb.getSelectedItem();
            if (selection instanceof OEFieldDestination)
            {
                destination = (OEFieldDestination)selection;
            }
            else if (selection instanceof String)
            {
                String realName = OEServerConnectionImpl.getRealDestinationName((String)selection, exchange);
                destination = OEServerConnectionImpl.getDestinations().findDestination(realName);
            }
            else if(selection != null)
            {
                destination = new OEFieldDestination(0, selection.toString());
            }
        }
        return destination;
    }

    protected void updateDestinationsBySettlementType(EnumComboBox settleTypeCombo,
                                                      AutoCompleteComboBox destinationCB,
                                                      Vector<Object> allDestinations,
                                                      OEFieldDestination previousSelection)
    {
        // Refills the destination combo with the destinations valid for the chosen settlement
        // type, then restores the previous selection, else selects the first item, else clears the
        // selection.
        if((settleTypeCombo != null) && (destinationCB != null))
        {
            // -1 is passed to the validity check when the combo's selection is not a
            // SettlementType.
            int settleType = -1;
            if (settleTypeCombo.getSelectedItem() instanceof SettlementType)
            {
                settleType = ((SettlementType) settleTypeCombo.getSelectedItem()).getValue();
            }
            Vector<Object> sourceDestinations = new Vector<Object>(allDestinations);
            // An empty master list falls back to the combo's current items, so repeated filtering
            // narrows from what is already shown.
            if ((sourceDestinations != null) && sourceDestinations.isEmpty())
            {
                for (int i = 0; i < destinationCB.getItemCount(); i++)
                {
                    Object dest = destinationCB.getItemAt(i);
                    sourceDestinations.add(dest);
                }
            }

            Vector<Object> filteredDestinations = new Vector<Object>();
            for (Object item : sourceDestinations)
            {
                String destinationString = null;
                if (item instanceof OEFieldDestination)
                {
                    destinationString = ((OEFieldDestination) item).getDestination();
                }
                else if (item instanceof String)
                {
                    destinationString = (String) item;
                    CustomDestination customDest = CustomDestinationUtils.findCustomDestination(destinationString);

                    //  find the parent and then use the parent string
                    if ((customDest != null) && (customDest.getParentDest() != null))
                    {
                        destinationString = customDest.getParentDest().getDestination();
                    }
                }

                // Items without a destination string, such as other object types, are always kept.
                if (destinationString != null && !TMTableUtil.destValidForSettlementType(settleType, destinationString))
                {
                    continue;
                }

                filteredDestinations.add(item);
            }
            destinationCB.setNewData(filteredDestinations);

            // Destination objects match on their destination; strings match either the display
            // string or the destination.
            if (previousSelection != null)
            {
                for (int i = 0; i < destinationCB.getItemCount(); i++)
                {
                    Object item = destinationCB.getItemAt(i);
                    if (item instanceof OEFieldDestination)
                    {
                        OEFieldDestination currentDestination = (OEFieldDestination)item;
                        if (Util.equals(previousSelection.getDestination(), currentDestination.getDestination()))
                        {
                            destinationCB.setSelectedIndex(i);
                            return;
                        }
                    }
                    else if (item instanceof String)
                    {
                        String currentDestination = (String) item;
                        if (Util.equals(previousSelection.getDisplayString(), currentDestination) || Util.equals(previousSelection.getDestination(), currentDestination))
                        {
                            destinationCB.setSelectedItem(currentDestination);
                            return;
                        }
                    }
                }
            }
            // if we didn't match previousSelection
            // just select the first item we have
            if(destinationCB.getItemCount() > 0)
            {
                destinationCB.setSelectedIndex(0);
            }
            else
            {
                destinationCB.setSelectedItem(null);
            }
        }
    }

    protected String getSelectedBrokerStrategyName(JComboBox cb)
    {
        // An algo combo comes first, with an empty name replaced by the custom strategy; then the
        // custom strategy; then toString of a plain combo's selection. Never returns null: nothing
        // selected yields the empty string.
        String strategyName = null;
        if (cb instanceof AlgoStrategyComboBox)
        {
            strategyName = ((AlgoStrategyComboBox)cb).getSelectedStrategyName();
            if (Util.isEmpty(strategyName) && isCustomDest)
            {
                strategyName = customDestStrategy;
            }
        }
        else if (isCustomDest)
        {
            strategyName = customDestStrategy;
        }
        //  plain combo boxes, e.g. string strategies
        else if(cb != null && cb.getSelectedItem() != null)
        {
            Object item = cb.getSelectedItem();
            strategyName = item.toString();
        }
        if (strategyName == null)
        {
            strategyName = "";
        }
        return strategyName;
    }

    protected String getSelectedBrokerStrategyDisplayName(JComboBox cb)
    {
        // Same precedence as getSelectedBrokerStrategyName, but reads display names from the algo
        // combo.
        String strategyDisplayName = null;
        if (cb instanceof AlgoStrategyComboBox)
        {
            strategyDisplayName = ((AlgoStrategyComboBox)cb).getSelectedStrategyDisplayName();
            if (Util.isEmpty(strategyDisplayName) && isCustomDest)
            {
                strategyDisplayName = customDestStrategy;
            }
        }
        else if (isCustomDest)
        {
            strategyDisplayName = customDestStrategy;
        }
        //  plain combo boxes, e.g. string strategies
        else if(cb != null && cb.getSelectedItem() != null)
        {
            Object item = cb.getSelectedItem();
            strategyDisplayName = item.toString();
        }
        if (strategyDisplayName == null)
        {
            strategyDisplayName = "";
        }
        return strategyDisplayName;
    }

    // Replaces the current algo strategy and its view, disposing the previous ones
    protected void updateAlgoStrategyFieldsView(OKButtonNotifier okButtonNotifier, SymbolData sd, OEFieldDestination destination, String strategyName)
    {
        // A destination whose display name is the none strategy name, and an empty or none
        // strategy name, are treated as null before the lookup.
        if (destination != null)
        {
            String destDisplayName = destination.getDisplayString();
            if (destDisplayName != null && destDisplayName.equalsIgnoreCase(AlgoStrategyNone.NONE_NAME))
            {
                destination = null;
            }
        }
        if (strategyName != null)
        {
            if (strategyName.length() == 0 || strategyName.equalsIgnoreCase(AlgoStrategyNone.NONE_NAME))
            {
                strategyName = null;
            }
        }

        AlgoStrategy lastAlgoStrategy = currentAlgoStrategy;
        AlgoStrategyView lastAlgoStrategyView = currentAlgoStrategyView;
        String destinationName = null;
        // Custom destinations are looked up by their own name, not the parent's.
        if (isCustomDest)
        {
            destinationName = customDestName;
        }
        else if (destination != null)
        {
            destinationName = destination.getDestination();
        }
        currentAlgoStrategy = AlgoStrategyUtil.getAlgoStrategy(destinationName, strategyName);
        
        currentAlgoStrategyView = AlgoStrategyView.getAlgoStrategyView(currentAlgoStrategy);
        if (currentAlgoStrategyView != null)
        {
            Map<String, Object> customData = new HashMap<String, Object>();
            customData.put("INCLUDE_LOGO_GRAPHIC", Boolean.TRUE);
            // The panel is built for a new order, with the logo flag in its custom data.
            currentAlgoStrategyView.createAlgoPanel(AlgoStrategyView.ViewType.NEW_ORDER, okButtonNotifier, sd, customData);
        }

        // The previous view and strategy are disposed only after the new ones are in place.
        if (lastAlgoStrategyView != null)
        {
            lastAlgoStrategyView.dispose();
        }

        if (lastAlgoStrategy != null)
        {
            lastAlgoStrategy.dispose();
        }
    }

    protected void updateStrategyFieldsFromAction(NeoAction action,SymbolData sd)
    {
        // Copies the action's attributes into the strategy and view, except for custom
        // destinations, which load through loadCustomDestAlgoFields; nothing happens without a
        // view or attributes.
        if(action != null && currentAlgoStrategyView != null)
        {
            OrderAttributes attributes = (OrderAttributes)action.getAttributes();
            if(attributes == null)
            {
                return;
            }
            //Loading it into algo view not only makes it persistant, it also 
            //gets the formula strategy, if there is one, translated for display.
            //Normally this is done when we call loadFromStrategy(), but this only part of the loop
            //if this is a user defined strategy.
            if(!isCustomDest)
            {
                if(currentAlgoStrategy != null)
                {
                    currentAlgoStrategy.loadFrom(attributes);
                    currentAlgoStrategy.prepareValuesForOrder(sd,false);
                    currentAlgoStrategyView.loadFromStrategy();
                }
                else
                {
                    currentAlgoStrategyView.loadFrom(attributes);
                }
            }
        }
    }

    // most recently seen User Defined Destinations that were already warned about
    private NVCacheMostRecent<String,String> alreadyWarnedCache = new NVCacheMostRecent<String,String>(5,2);
    
    /***
     * NOTE: Only warn if we're adding a new UDD to the cache, to avoid repeated warnings.
     */
    protected void loadCustomDestAlgoFields(SymbolData symbolData)
    {
        // Loads the saved settings for customDestName from the master user's settings collection
        // 26 into the strategy, or into the view when there is none; a false load result means the
        // saved parameters no longer match.
        if (currentAlgoStrategyView != null)
        {
            DataSource userData = UserData.getMasterUser();
            if (userData != null)
            {
                SettingsData settingsData = userData.getSettingsCollection(26).get(customDestName);
                if (settingsData != null)
                {
                    boolean customParametersMatched = true;
                    if(currentAlgoStrategy != null)
                    {
                        customParametersMatched = currentAlgoStrategy.loadFrom(settingsData);
                        currentAlgoStrategy.prepareValuesForOrder(symbolData,false);
                        currentAlgoStrategyView.loadFromStrategy();
                    }
                    else
                    {
                        customParametersMatched = currentAlgoStrategyView.loadFrom(settingsData);
                    }
                    // The warning appears only for names not yet cached, and the name is cached
                    // first, so repeats stay silent while it remains in the cache.
                    if(!customParametersMatched && !alreadyWarnedCache.containsKey(customDestName))
                    {
                        alreadyWarnedCache.put(customDestName,"");
                        showOutOfSyncWarning(SwingUtilities.windowForComponent(this),customDestName,customDestStrategy);
                        isCustomDestParamsViewable = true;
                    }
                }
            }
        }
    }

    public static void showOutOfSyncWarning(Component parent,String customDestName,String customDestStrategy)
    {
        // Shows a modal warning naming the destination and its strategy.
        StringBuilder sb = new StringBuilder();
        sb.append("The parameters saved for the User Defined Destination '").append(customDestName).append("' ");
        sb.append("\nno longer match the available parameters for the Broker Strategy '").append(customDestStrategy).append("'.");
        sb.append("\n\nPlease reconfigure and save the User Defined Destination.");
        JOptionPane.showMessageDialog(parent,sb.toString(),"User Defined Destination Out Of Sync",JOptionPane.WARNING_MESSAGE);
    }

    // Size editor that tells programmatic updates from typing: setValueProtected locks the field
    // for 250 ms, and key presses count toward isEditing only while the field is editable.
    public static class SizeSpinnerWithIsEditing extends SizeIncrementEditor implements ActionListener
    {
        private Timer timer = null;
        private long lastKeyStrokeMillis = 0L;

        public SizeSpinnerWithIsEditing(int columns)
        {
            super(columns);
            // One-shot timer; when it fires the text field becomes editable again.
            timer = new Timer(250,this);
            timer.setRepeats(false);
            initKeyListener();
        }

        public void setValueProtected(Object value)
        {
            JTextComponent comp = super.getTextField();
            if(comp == null)
            {
                if(value instanceof String)
                {
                    super.setValue((String)value);
                }
                else
                {
                    super.setValue(value);
                }
                return;
            }

            // A pending unlock is cancelled, so the 250 ms count starts over at each call.
            if(timer.isRunning())
                timer.stop();

            // The field is locked before the value is set and its text selected afterwards.
            comp.setEditable(false);
            if(value instanceof String)
            {
                super.setValue((String)value);
            }
            else
            {
                super.setValue(value);
            }
            comp.selectAll();

            timer.start();
        }

        public void actionPerformed(ActionEvent e)
        {
            JTextComponent comp = super.getTextField();
            if(comp != null)
            {
                comp.setEditable(true);
            }
        }

        private void initKeyListener()
        {
            JTextComponent comp = super.getTextField();
            if(comp != null)
            {
                comp.addKeyListener(new KeyListener()
                {
                    public void keyTyped(KeyEvent e)
                    {
                    }
        
                    public void keyPressed(KeyEvent e)
                    {
                        if(comp.isEditable())
                        {
                            lastKeyStrokeMillis = System.currentTimeMillis();
                        }
                    }
        
                    public void keyReleased(KeyEvent e)
                    {
                    }
                });
            }
        }

        public boolean isEditing()
        {
            // True when the field or spinner has focus and a counted key was pressed under 1000 ms
            // ago: a key 600 ms ago gives true, 1200 ms ago false. Before any key press the stored
            // time is 0, so the result is false.
            boolean isEditing = false;
            JTextComponent comp = super.getTextField();
            if((comp != null && comp.hasFocus()) || hasFocus())
            {
                long elapsedSinceLastKeyStroke = System.currentTimeMillis() - lastKeyStrokeMillis;
                if(elapsedSinceLastKeyStroke < 1000)
                {
                    isEditing = true;
                }
            }

            return isEditing;
        }
    }

    // Price editor that records each key press; unlike the size editor it has no lock, so every
    // key counts, and only the text field's focus is checked.
    public static class PriceSpinnerWithIsEditing extends OrderPriceIncrementEditor
    {
        private long lastKeyStrokeMillis = 0L;

        public PriceSpinnerWithIsEditing(boolean setToMarket,int columns)
        {
            super(setToMarket, columns);
            initEditListener();
        }

        public PriceSpinnerWithIsEditing(double defaultPrice,boolean setToMarket,double defaultIncrement,boolean allowNegative)
        {
            super(defaultPrice, setToMarket, defaultIncrement,allowNegative);
            // This constructor fixes the width at 6 columns.
            setColumns(6);
            initEditListener();
        }

        private void initEditListener()
        {
            JTextComponent comp = super.getTextField();
            if(comp != null)
            {
                comp.addKeyListener(new KeyListener()
                {
                    public void keyTyped(KeyEvent e)
                    {
                    }
        
                    public void keyPressed(KeyEvent e)
                    {
                        lastKeyStrokeMillis = System.currentTimeMillis();
                    }
        
                    public void keyReleased(KeyEvent e)
                    {
                    }
                });
            }
        }

        public void selectAllIfFocused()
        {
            // Selects the whole text only while the text field has focus.
            JTextComponent comp = super.getTextField();
            if(comp != null && comp.hasFocus())
            {
                super.selectAll();
            }
        }

        public boolean isEditing()
        {
            boolean isEditing = false;
            JTextComponent comp = super.getTextField();
            if(comp != null && comp.hasFocus())
            {
                long elapsedSinceLastKeyStroke = System.currentTimeMillis() - lastKeyStrokeMillis;
                if(elapsedSinceLastKeyStroke < 1000)
                {
                    isEditing = true;
                }
            }

            return isEditing;
        }
    }

    protected void handleInvalidStrategyWarning(String strategyDisplayName)
    {
        // Posts a dialog naming the strategy to the event queue; the method returns before the
        // dialog appears.
        final String sName = strategyDisplayName;
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(ConfirmOrderPanel.this),
                    "The broker strategy  [ " + sName + " ]  configured in your action \nis no longer available or is not supported for this symbol.");
            }
        });
    }

    protected boolean isValidStrategy(String destName,String strategyName,SymbolData symbolData)
    {
        // Passes when the destination is null, or the strategy is empty or the none strategy;
        // otherwise the strategy must be in the destination's list for this symbol.
        if(destName == null)
        {
            //  dest not found - lets assume the action is good
            return true;
        }

        if(strategyName == null || strategyName.length() == 0 || strategyName.equalsIgnoreCase(AlgoStrategyNone.NONE_NAME))
        {
            //  lets not do a test here
            return true;
        }

        boolean valid = false;

        AlgoStrategyList list = AlgoStrategyUtil.getStrategyList(destName,symbolData,true,false);
        if(list != null)
        {
            AlgoStrategy strategy = list.getAlgoStrategy(strategyName,false);
            if(strategy != null)
            {
                valid = true;
            }
        }
        return valid;
    }

    // Row of three price buttons for symbol attributes 116, 35 and 34, the attributes getPrice
    // uses for types 65285, 65286 and 65287, each beside its label and built with the price editor
    // and optional leg editor.
    final static class LastBidAskPanel extends JPanel
    {
        private JPanel lastPanel;
        private JPanel bidPanel;
        private JPanel askPanel;

        private PriceButton lastButton;
        private PriceButton bidButton;
        private PriceButton askButton;

        private JLabel lastLabel = new JLabel(OrderEntryStrings.LAST_STRING);
        private JLabel bidLabel = new JLabel(OrderEntryStrings.BID_STRING);
        private JLabel askLabel = new JLabel(OrderEntryStrings.ASK_STRING);

        //  decides whether to display the default button group
        private boolean showLastButton = true;
        private boolean showBidButton = true;
        private boolean showAskButton = true;

        private CellConstraints cell = new CellConstraints();

        public LastBidAskPanel(SymbolData symbolData, PriceIncrementEditor priceSpinner)
        {
            this(symbolData, priceSpinner, null);
        }

        public LastBidAskPanel(SymbolData symbolData, PriceIncrementEditor priceSpinner, PriceIncrementEditor legPriceSpinner)
        {
            // Three default columns, one sub-panel per column.
            super(new FormLayout("default, default, default","default"));
            lastButton = new PriceButton(116, priceSpinner, legPriceSpinner);
            bidButton = new PriceButton(35, priceSpinner, legPriceSpinner);
            askButton = new PriceButton(34, priceSpinner, legPriceSpinner);
            // Under this brand check the labels shrink to single letters.
            if (CompanyBrand.isSAC())
            {
                lastLabel.setText("L");
                bidLabel.setText("B");
                askLabel.setText("A");
            }
            lastPanel = initPanel(lastLabel,lastButton);
            bidPanel = initPanel(bidLabel,bidButton);
            askPanel = initPanel(askLabel,askButton);
            this.add(lastPanel,cell.xy(1,1));
            this.add(bidPanel,cell.xy(2,1));
            this.add(askPanel,cell.xy(3,1));
            setSymbolData(symbolData);
            // Runs last, so the stored settings replace the true initial flags; each button stays
            // hidden unless its setting is on.
            initOEDefaultSettings();
        }

        public void initOEDefaultSettings()
        {
            OrderEntryDefaults defaults = OESettingsData.getDefaults();
            setShowLastButton(defaults.getBooleanProperty(null, "preference.defaults.action.displayLastButton", false));
            setShowBidButton(defaults.getBooleanProperty(null, "preference.defaults.action.displayBidButton", false));
            setShowAskButton(defaults.getBooleanProperty(null, "preference.defaults.action.displayAskButton", false));
        }

        private JPanel initPanel(JLabel label,PriceButton button)
        {
            // Label, 1px gap, button, then a 5px trailing gap.
            JPanel panel = new JPanel(new FormLayout("default, 1px, default, 5px","fill:default"));
            panel.add(label,cell.xy(1,1));
            panel.add(button,cell.xy(3,1));
            return panel;
        }

        public void setSymbolData(SymbolData sd)
        {
            if(lastButton != null)
            {
                lastButton.setSymbolData(sd);
            }
            if(bidButton != null)
            {
                bidButton.setSymbolData(sd);
            }
            if(askButton != null)
            {
                askButton.setSymbolData(sd);
            }
        }

        public void cleanup()
        {
            if(lastButton != null)
            {
                lastButton.dispose();
            }
            if(bidButton != null)
            {
                bidButton.dispose();
            }
            if(askButton != null)
            {
                askButton.dispose();
            }
        }

        public void setShowLastButton(boolean showLastButton)
        {
            // Stores the flag for isAnyShowing and lays the row out again.
            this.showLastButton = showLastButton;
            lastPanel.setVisible(showLastButton);
            lastPanel.invalidate();
            revalidate();
            repaint();
        }

        public void setShowBidButton(boolean showBidButton)
        {
            this.showBidButton = showBidButton;
            bidPanel.setVisible(showBidButton);
            bidPanel.invalidate();
            revalidate();
            repaint();
        }

        public void setShowAskButton(boolean showAskButton)
        {
            this.showAskButton = showAskButton;
            askPanel.setVisible(showAskButton);
            askPanel.invalidate();
            revalidate();
            repaint();
        }

        public JLabel getLastLabel()
        {
            return lastLabel;
        }

        public JLabel getBidLabel()
        {
            return bidLabel;
        }

        public JLabel getAskLabel()
        {
            return askLabel;
        }

        public PriceButton getLastButton()
        {
            return lastButton;
        }

        public PriceButton getBidButton()
        {
            return bidButton;
        }

        public PriceButton getAskButton()
        {
            return askButton;
        }

        public boolean isAnyShowing()
        {
            // Based on the stored flags rather than on actual visibility.
            return showAskButton || showBidButton || showLastButton;
        }
    }

    /***
     *  Returns the first focusable non-panel component for the field,
     *  or null when the field must not receive focus.
     */
    protected Component initCustomActionPossibleFocusField(FieldID fieldID, Component comp)
    {
        // Fields whose message info id is 26, 65176, 65177 or 65178 never receive focus, nor does
        // any field whose id is not an OEFieldID.
        if (comp == null)
        {
            return null;
        }
        Component focusField = null;
        if (fieldID instanceof OEFieldID)
        {
            OEFieldID oeFieldID = (OEFieldID)fieldID;
            int oeMessageInfoID = oeFieldID.getMessageInfoID();
            boolean focusAllowed = true;
            switch(oeMessageInfoID)
            {
                case 26:
                case 65176:
                case 65177:
                case 65178:
                    focusAllowed = false;
            }
            if (focusAllowed)
            {
                focusField = getNonPanelFocusField(comp);
            }
        }
        return focusField;
    }

    private Component getNonPanelFocusField(Component comp)
    {
        // Searches depth-first through nested JPanels and returns the first focusable non-panel
        // child; other containers are returned themselves when focusable, and a panel without such
        // a child yields null.
        if (comp instanceof JPanel)
        {
            Component[] components = ((Container)comp).getComponents();
            for (int i=0; i<components.length; i++)
            {
                Component compChild = getNonPanelFocusField(components[i]);
                if (compChild != null)
                {
                    return compChild;
                }
            }
            return null;
        }

        if (comp != null && comp.isFocusable())
        {
            return comp;
        }
        return null;
    }

    public TargetPluginPanel getTargetPluginPanel()
    {
        TargetPluginPanel panel = null;
        // Scans every registered target plugin without stopping, so the last one whose UI map
        // holds a TargetPluginPanel wins; null when none does.
        if (registeredHelperPlugins != null)
        {
            Iterator<NeoPlugin> iter = registeredHelperPlugins.iterator();
            while(iter.hasNext())
            {
                NeoPlugin helperPlugin = iter.next();
                if (helperPlugin instanceof TargetPlugin)
                {
                    HashMap<?, ?> freshUiComponents = helperPlugin.getUiComponents();
                    JComponent pluginPanel = (JComponent)freshUiComponents.get("ConfirmPrepAbilityConfirmPanel");
                    if (pluginPanel instanceof TargetPluginPanel)
                    {
                        panel = (TargetPluginPanel)pluginPanel;
                    }
                }
                
            }
        }
        return panel;
    }

    void printDebug(String text)
    {
        // Writes through StringOut with a fixed prefix, not through the logger.
        StringOut.println("Confirm Order Action" + ": " + text);
    }

    public String setAccountComboValue(AccountComboBox acctCB, final String dfltAcctName)
    {
        // Selects the blank account when feature 109 is on, or when saving without an account is
        // allowed and no name is given. Otherwise a null name picks the first non-read-only
        // account and a name is looked up; returns the account's display name, or null when blank
        // or unknown.
        if(acctCB == null)
        {
            return null;
        }
        String retval = null;

        if(UserData.getMasterUser().isFeatureEnabled(109))
        {
            acctCB.selectBlankAccount();
            return null;
        }
        if(ConfirmOrderPanel.allowTraderToSaveActionWithNoneAccount() && dfltAcctName == null)
        {
            acctCB.selectBlankAccount();
            return null;
        }

        OEMessageAccount account = null;
        if(dfltAcctName == null)
        {
            account = OEServerConnection.getAccountCollection().getAccountListMinusReadOnly().get(0);
        }
        else
        {
            account = OEServerConnection.getAccountCollection().getAccountByName(dfltAcctName);
        }

        if(account != null)
        {            
            // -1 marks a failed read; exceptions from the account are swallowed and lead to the
            // blank account.
            int acctNum = -1;
            try
            {
                acctNum = account.getAccountNumber();
                retval = account.getDisplayName();
            }catch(Exception e) {}
            if (acctNum > -1)
            {
                acctCB.setSelectedAccount(acctNum);
            }
            else
            {
                acctCB.selectBlankAccount();
            }
        }
        return retval;
    }

    /**
     * proxyAutoBorrow stuff
     */
    public String getAutoBorrowApprovalCode()
    {
        return autoBorrowApprovalCode;
    }

    public String getAutoBorrowShortLocate()
    {
        return autoBorrowShortLocate;
    }

    public void setAutoBorrowCodes(String shortLocate, String approvalCode)
    {
        this.autoBorrowShortLocate = shortLocate;
        this.autoBorrowApprovalCode = approvalCode;
    }

    public boolean isUseAutoBorrowCode(String shortLocate)
    {
        // True only when both codes are stored and the given locate equals the stored one,
        // ignoring case.
        boolean retval = false;
        if(autoBorrowShortLocate != null
        && autoBorrowApprovalCode != null
        && shortLocate.equalsIgnoreCase(autoBorrowShortLocate))
        {
            retval = true;
        }
        return retval;
    }


    // Whether an action may be saved with no account selected
    public static boolean allowTraderToSaveActionWithNoneAccount()
    {
        // Uses the same brand check that shortens the price labels.
        return CompanyBrand.isSAC();
    }

    public String getClearingBrokerTargetOverride()
    {
        // Null unless the feature is on and the selected target has a non-empty clearing broker
        // value.
        String broker = null;

        if (FeatureData.useClearingBroker())
        {
            String trgtClrBkr = getCurrentSelectedTarget() != null ? getCurrentSelectedTarget().getClearingBrokerValue() : "";
            if(trgtClrBkr != null && !trgtClrBkr.isEmpty())
            {
                broker = trgtClrBkr;
            }
        }

        return broker;
    }
}
