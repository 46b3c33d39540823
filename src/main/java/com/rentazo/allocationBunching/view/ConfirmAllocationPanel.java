/*
 * Abstract Swing panel that hosts helper plugins around an allocation confirmation. Plugins are
 * first registered, then activated; activation puts a toggle button into a button panel and the
 * plugin's "ConfirmPrepAbilityConfirmPanel" component into a vertically stacked south panel. Both
 * panels are created lazily and require the subclass to give this panel a BorderLayout. The south
 * panel is rebuilt on each add so tagged components group by display tier. The send button's
 * enabled state combines panelVotesToEnableSend, the PluginConfirmPanel components in the south
 * panel and the vetoer list, while the confirm passes run helper abilities with confirmingAction
 * set to the action being confirmed.
 */
package com.rentazo.allocationBunching.view;

import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.data.plugin.AutoPluginTag;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.PluginAbility;
import com.rentazo.fa.data.plugin.PluginAbilityCollection;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.action.DestinationChangedListener;
import com.rentazo.fa.view.action.PluginParentPanelInterface;
import com.rentazo.fa.view.action.SendButtonEnableVetoer;
import com.rentazo.fa.view.common.ui.NColoredToggleButton;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.plugin.PluginConfirmPanel;
import com.rentazo.fa.view.plugin.PluginDisplayTag;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.IntHashtable;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ConfirmAllocationPanel extends JPanel implements PluginParentPanelInterface {

    /**
     * allocationAction is given at construction and replaced through setOrderAction;
     * confirmingAction is set to an action while a confirm pass runs and reset to null when the
     * pass ends.
     */
    protected NeoAction allocationAction;
    protected NeoAction confirmingAction;

    /**
     * Every plugin passed to registerHelperPlugin is held here; activatedHelperPlugins holds only
     * those whose panel was actually added to the south panel, so it is a subset of the registered
     * list.
     */
    protected Vector<NeoPlugin> registeredHelperPlugins;
    protected Vector<NeoPlugin> activatedHelperPlugins;
    /**
     * Both stay null until getSouthPanel or getHelperButtonPanel first runs; removeSouth and
     * updateSendButtonState read the fields directly.
     */
    protected JPanel southPluginPanel;
    protected JPanel pluginButtonPanel;

    /**
     * Synchronized so listeners can be added or removed from other threads; notifyPlugins iterates
     * over a snapshot array instead of the live list.
     */
    public List<ActionListener> autoPluginActionEventListeners = Collections.synchronizedList(new ArrayList<ActionListener>());


    /**
     * Only stored and returned in the code here.
     */
    protected boolean frozen = false;

    /**
     * The value to indicate whether the plugin panel votes to enable or disable
     * the order send button.  Unless otherwise set, it is always true.
     *
     */
    protected boolean panelVotesToEnableSend = true;

    protected static ResourceHandler resourceHandler = ResourceManager.getResourceHandler("com.rentazo.fa.resources.ImageBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    static Logger log = LoggerFactory.getLogger("PluginParent");

    public ConfirmAllocationPanel(NeoAction allocationAction) {
        super();
        this.allocationAction = allocationAction;
        // Initial capacity 1; both vectors grow as plugins are registered and activated.
        registeredHelperPlugins = new Vector<NeoPlugin>(1);
        activatedHelperPlugins = new Vector<NeoPlugin>(1);
    }

    /**
     * Return the action type.
     *
     * @return may return null if the type is unknown
     */
    public NeoAction getOrderAction() {
        return allocationAction;
    }

    /**
     * Set the current action type.
     *
     * @param allocationAction the new order action type
     */
    public void setOrderAction(NeoAction allocationAction) {
        this.allocationAction = allocationAction;
    }

    /**
     * Return the action type that is being currently confirmed.
     *
     * @return may return null if the confirming action hasn't been set
     */
    public NeoAction getConfirmingAction() {
        return confirmingAction;
    }

    /**
    * Set the current confirming action type.
    *
    * @param confirmingAction the new confirming  action type
    */
   public void setConfirmingAction(NeoAction confirmingAction) {
       this.confirmingAction = confirmingAction;
   }

    /**
     * Register a helper plugin so that it can be activated.
     * On activation, the helper plugin's UI component tagged
     * "ConfirmPrepAbilityConfirmPanel" is displayed
     * as a "panel" in the plugin parent panel.
     *
     * @param helperPlugin the plugin
     */
    public void registerHelperPlugin(NeoPlugin helperPlugin) {
        registeredHelperPlugins.add(helperPlugin);
    }

    /**
     * This will activate all the registered  helper plug-ins
     * We do not assume that all of the registered
     * plug-ins are activated automatically.
     */
    public void activateAllRegisteredPlugins() {
        // getHelperButtonPanel creates the panels if needed, so the button panel is emptied before
        // activation adds one button per plugin again.
        final JPanel buttonPanel = getHelperButtonPanel();
        if (buttonPanel != null) {
            buttonPanel.removeAll();
        }
        // Holding the Vector's own lock, which its methods also use, keeps other threads from
        // registering plugins while the list is sorted and refilled.
        synchronized (registeredHelperPlugins) {
            NeoPlugin[] pluginArray = new NeoPlugin[registeredHelperPlugins.size()];
            registeredHelperPlugins.copyInto(pluginArray);
            // After sorting, the vector is refilled in sorted order, so buttons and panels are
            // activated in the order Util.sortArray produces.
            Util.sortArray(pluginArray);
            registeredHelperPlugins.clear();
            for (int i = 0; i < pluginArray.length; i++) {
                registeredHelperPlugins.addElement(pluginArray[i]);
            }
        }

        // Iteration happens after the lock is released, over the vector that was just rebuilt.
        Enumeration enumeration = registeredHelperPlugins.elements();
        while (enumeration.hasMoreElements()) {
            final NeoPlugin helperPlugin = (NeoPlugin) enumeration.nextElement();

            activateRegisteredPlugin(helperPlugin);
        }
    }

    /**
     * Activate the specified "registered" plug-in.
     * We do not assume that all of the registered
     * plug-ins are activated automatically.
     *
     * @param helperPlugin the plugin to be activated
     */
    public void activateRegisteredPlugin(NeoPlugin helperPlugin) {
        log.debug("Activating registered plugin: "+helperPlugin);
        // A plugin without a "ConfirmPrepAbilityConfirmPanel" component is skipped silently and is
        // not added to activatedHelperPlugins.
        if (registeredHelperPlugins.contains(helperPlugin)) {
            HashMap freshUiComponents = helperPlugin.getUiComponents();
            final JComponent helperPluginPanel = (JComponent) freshUiComponents.get("ConfirmPrepAbilityConfirmPanel");

            if (helperPluginPanel != null) {
                // The button is created or reused before the panel is added, and its selection
                // decides whether the new panel starts visible.
                AbstractButton button = addPluginButton(helperPlugin, helperPluginPanel);

                addSouth(helperPluginPanel);
                activatedHelperPlugins.add(helperPlugin);


                boolean show = true;
                if (button != null) {
                    show = button.isSelected();
                }
                helperPluginPanel.setVisible(show);

            }
        } else {
            // Activating a plugin that was never registered fails with NullPointerException, so
            // registerHelperPlugin must be called first.
            throw new NullPointerException("Trying to activate unregistered helper plugin: " + helperPlugin);
        }

    }

    /**
     * Returns null when either argument is null. Otherwise it looks up a button by the plugin's
     * display name; for example, plugin "X" activated, deactivated and activated again finds
     * button "X", drops its old listeners and binds a new one to the fresh panel, keeping its
     * previous selection.
     */
    public AbstractButton addPluginButton(NeoPlugin helperPlugin, JComponent helperPluginPanel) {
        AbstractButton compButton = null;
        if ((helperPlugin != null) && (helperPluginPanel != null)) {
            pluginButtonPanel = getHelperButtonPanel();
            Component[] components = pluginButtonPanel.getComponents();
            compButton = getButton(components, helperPlugin.getDisplayName());
            if (compButton == null) {
                NColoredToggleButton button1 = new NColoredToggleButton(helperPlugin.getDisplayName());
                button1.addActionListener(new HelperPluginButtonActionListener(helperPlugin, helperPluginPanel));
                pluginButtonPanel.add(button1);
                compButton = button1;

                boolean hide = false;
                if (helperPlugin instanceof AutoPluginTag) {
                    hide = ((AutoPluginTag) helperPlugin).hideAtStartup();
                }
                // New buttons start selected, so the panel shows, unless the plugin is an
                // AutoPluginTag whose hideAtStartup returns true.
                compButton.setSelected(!hide);

            } else {

                 // The loop removes listeners from an array taken beforehand, so removals during
                 // the loop cannot disturb the iteration.
                 ActionListener[] actionListenerList = Arrays.asList(compButton.getActionListeners()).toArray(new ActionListener[0]);

                if ((actionListenerList != null) && (actionListenerList.length > 0)) {
                    for (int j = 0; j < actionListenerList.length; j++) {
                        final ActionListener listener = actionListenerList[j];
                        compButton.removeActionListener(listener);
                    }
                }

                compButton.addActionListener(new HelperPluginButtonActionListener(helperPlugin, helperPluginPanel));
            }
        }

        return compButton;
    }

    /**
     * Returns the first AbstractButton whose text equals buttonLabel, skipping other components;
     * returns null if none matches, and buttonLabel must be non-null because equals is called on
     * it.
     */
    protected AbstractButton getButton(Component[] components, String buttonLabel) {
        AbstractButton found = null;
        List<Component> list = Arrays.asList(components);
        for (Component comp : list) {
            if (!(comp instanceof AbstractButton)) {
                continue;
            }
            AbstractButton compButton = (AbstractButton) comp;
            if (buttonLabel.equals(compButton.getText())) {
                found = compButton;
                break;
            }
        }
        return found;
    }

    /**
     * Each button carries one of these listeners, tied to the panel that was current when the
     * button was created or last reused.
     */
    class HelperPluginButtonActionListener implements ActionListener {
        NeoPlugin helperPlugin;
        JComponent helperPanel;

        public HelperPluginButtonActionListener(NeoPlugin helperPlugin, JComponent helperPluginPanel) {
            this.helperPlugin = helperPlugin;
            this.helperPanel = helperPluginPanel;
        }

        public void actionPerformed(ActionEvent e) {
            Object obj = e.getSource();
            // Events from sources other than an NColoredToggleButton are ignored; otherwise the
            // panel follows the button's selection and the subclass relayouts through resizePanel.
            if (obj instanceof NColoredToggleButton) {
                NColoredToggleButton button = (NColoredToggleButton) obj;
                helperPanel.setVisible(button.isSelected());
                resizePanel();
            }
        }
    }

    /**
     * Deactivate the specified plug-in
     *
     * @param helperPlugin the plug-in to be deactivated
     */
    public void deactivateRegisteredPlugin(NeoPlugin helperPlugin) {
        // Unregistered plugins are ignored; the button stays in the button panel so a later
        // activation can reuse it.
        if (registeredHelperPlugins.contains(helperPlugin)) {
            HashMap freshUiComponents = helperPlugin.getUiComponents();
            final JComponent helperPluginPanel = (JComponent) freshUiComponents.get("ConfirmPrepAbilityConfirmPanel");
            if (helperPluginPanel != null) {
                helperPluginPanel.setVisible(false);
                // Container.remove only takes effect if getUiComponents returns the same component
                // instance that activation added.
                removeSouth(helperPluginPanel);
                activatedHelperPlugins.remove(helperPlugin);
            }
        }
    }

    /**
     * Is the specified "registered" plug-in also "activated"?
     *
     * @param helperPlugin the to be tested
     * @return true - if it's exists in the activatedHelperPlugins list
     */
    public boolean isActivatedRegisteredPlugin(NeoPlugin helperPlugin) {
        // True only when the plugin is in both the registered and the activated lists.
        boolean isActivated = false;
        if (registeredHelperPlugins.contains(helperPlugin)) {
            if (activatedHelperPlugins.contains(helperPlugin)) {
                isActivated = true;
            }

        }
        return isActivated;
    }

    /**
     * Builds the south column once: a Y_AXIS BoxLayout panel placed at the SOUTH of a BorderLayout
     * wrapper, which is itself added at this panel's SOUTH with the vertical gap set to 0.
     */
    protected JPanel getSouthPanel() {
        log.debug(" getting South panel");
        if (southPluginPanel == null) {
            southPluginPanel = new JPanel();
            southPluginPanel.setLayout(new BoxLayout(southPluginPanel, BoxLayout.Y_AXIS));

            JPanel pluginPanel = new JPanel();
            pluginPanel.setLayout(new BorderLayout());
            pluginPanel.add(southPluginPanel, BorderLayout.SOUTH);

            LayoutManager layout = getLayout();

            // Throws NullPointerException when this panel does not use a BorderLayout, so
            // subclasses must set one before any plugin panel is shown.
            if (!(layout instanceof BorderLayout)) {
                throw new NullPointerException("ConfirmOrderPanel doesn't yet handle LayoutManager: " + layout.getClass());
            }

            ((BorderLayout) layout).setVgap(0);

            add(pluginPanel, BorderLayout.SOUTH);

            // Visibility comes from isShowHelperPlugins, which subclasses can override to start
            // the helper area hidden.
            boolean hideShow = isShowHelperPlugins();
            southPluginPanel.setVisible(hideShow);

        }
        return southPluginPanel;
    }


    protected boolean isShowHelperPlugins() {
        return true;
    }


    /**
     * List of ordered vetoers to the send button enablement;
     */
    private ArrayList<SendButtonEnableVetoer> vetoers = new ArrayList<SendButtonEnableVetoer>();

    /**
     * Add a send button vetoer to the end of the list
     */
    public void addVetoer(SendButtonEnableVetoer vetoer) {
        vetoers.add(vetoer);
    }

    /**
     * remove for the vetoer list
     */
    public void removeVetoer(SendButtonEnableVetoer vetoer) {
        vetoers.remove(vetoer);
    }

    /**
     * Check all vetoers in the list.
     * 
     * @return true if none of the vetoers objects to enabling the Send button
     */
    public boolean checkVetoers() {
        // Every vetoer is queried even after one has refused; for example, with vetoers answering
        // true, false, true the loop calls all three and returns false.
        boolean enableSendButton = true;
        for (SendButtonEnableVetoer vetoer : vetoers) {
            if (!vetoer.allowEnableSendButton()) {
                enableSendButton = false;
            }
        }
        return enableSendButton;
    }


    /**
     * Creates the button panel on first use as a leading FlowLayout with 1-pixel gaps and appends
     * it to the south column, so addSouth can later place it in tier 0.
     */
    protected JPanel getHelperButtonPanel() {
        log.debug("getting help button panel");
        if (pluginButtonPanel == null) {
            pluginButtonPanel = new JPanel();
            pluginButtonPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 1, 1));

            LayoutManager layout = getLayout();

            // Uses the same BorderLayout precondition as getSouthPanel, checked before the south
            // column is built.
            if (!(layout instanceof BorderLayout)) {
                throw new NullPointerException("ConfirmOrderPanel doesn't yet handle LayoutManager: " + layout.getClass());
            }

            southPluginPanel = getSouthPanel();
            southPluginPanel.add(pluginButtonPanel);
        }
        return pluginButtonPanel;
    }

    /**
     * Add a component to the south panel.
     * Components implementing PluginDisplayTag are grouped by their preferred
     * display order; the plugin button panel is grouped with order 0.
     *
     * @param component the component to add
     */
    public void addSouth(JComponent component) {
        // Rebuilds the whole south column on each call: components implementing PluginDisplayTag
        // are grouped into per-tier vectors keyed by their preferred order, the button panel joins
        // tier 0, and all other components keep their current order at the end.
        log.debug("adding South");
        southPluginPanel = getSouthPanel();
        IntHashtable orderedComponentVectors = new IntHashtable();
        Component[] components = southPluginPanel.getComponents();

        Vector componentsWithoutPreference = new Vector();
        for (int i = 0; i < components.length; i++) {
            if (components[i] instanceof PluginDisplayTag) {
                int preferredDisplayTier = ((PluginDisplayTag) components[i]).getPreferredDisplayOrder();
                Vector tierVector = (Vector) orderedComponentVectors.get(preferredDisplayTier);
                if (tierVector == null) {
                    tierVector = new Vector(1);
                    orderedComponentVectors.put(preferredDisplayTier, tierVector);
                }
                tierVector.add(components[i]);

            } else if (components[i].equals(pluginButtonPanel)) {
                Vector tierVector = (Vector) orderedComponentVectors.get(0);
                if (tierVector == null) {
                    tierVector = new Vector(1);
                    orderedComponentVectors.put(0, tierVector);

                }
                tierVector.add(components[i]);
            } else {
                componentsWithoutPreference.add(components[i]);
            }
        }

        // The new component goes last within its tier, or last among untagged components.
        if (component instanceof PluginDisplayTag) {
            int preferredDisplayTier = ((PluginDisplayTag) component).getPreferredDisplayOrder();
            Vector tierVector = (Vector) orderedComponentVectors.get(preferredDisplayTier);
            if (tierVector == null) {
                tierVector = new Vector(1);
                orderedComponentVectors.put(preferredDisplayTier, tierVector);
            }
            tierVector.add(component);
        } else {
            componentsWithoutPreference.add(component);
        }

        Vector componentsWithPreference = new Vector();
        Enumeration elements = orderedComponentVectors.elements();
        while (elements.hasMoreElements()) {
            Object obj = elements.nextElement();
            componentsWithPreference.add(obj);
        }
        // Tiers are laid out in the reverse of the order IntHashtable.elements() yields them; for
        // example, existing [buttonPanel, A(tier 2), P] plus B(tier 2) gives groups [buttonPanel]
        // and [A, B], placed in that reversed order, then P.
        Collections.reverse(componentsWithPreference);
        southPluginPanel.removeAll();
        for (int i = 0; i < componentsWithPreference.size(); i++) {
            Vector tierVector = (Vector) componentsWithPreference.get(i);
            for (int j = 0; j < tierVector.size(); j++) {
                southPluginPanel.add((Component) tierVector.get(j));
            }
        }
        //add all the not specifed in order widgets at the end
        for (int i = 0; i < componentsWithoutPreference.size(); i++) {
            southPluginPanel.add((Component) componentsWithoutPreference.get(i));
        }
    }

    /**
     * Remove component from south panel
     *
     * @param component to be removed
     *                  component
     * @see #addSouth
     */
    public void removeSouth(JComponent component) {
        // getSouthPanel must have run before this, since the field is read without being created.
        southPluginPanel.remove(component);
    }

    /**
     * The subclass supplies the concrete order, price, account and apply components that plugins
     * work with.
     */
    public abstract JComponent getOrderSizeComponent();

    public abstract JComponent getOrderPriceComponent();

    /**
     * Get the account combo box owned by the order panel.
     *
     * @return the account combo box.
     */
    public abstract AccountComboBox getAccountComboBox();

    public abstract JComponent getApplyComponent();

    public abstract JComponent getOrderSizeApplyComponent();

    public abstract JComponent getOrderPriceApplyComponent();

    public abstract AccountComboBox getAccountApplyComboBox();

    /**
     * Called by the plugin toggle listener after a helper panel is shown or hidden.
     */
    public abstract void resizePanel();

    public abstract Object getOverrideValueChangedEventBroadcaster();

    public abstract void addDestinationChangedListener(DestinationChangedListener destinationChangedListener);
    public abstract void removeDestinationChangedListener(DestinationChangedListener destinationChangedListener);

    /**
     * Does nothing for a null action or one with no helpers; otherwise each NeoPlugin helper with
     * a confirm-prep ability gets this panel under "ConfirmOrderPanel" in its UI components before
     * the ability runs.
     */
    protected void confirmPrepHelperPlugins(NeoAction action) {

        log.debug("confirmPrepHelperPlugins, action: " + action);
        if ((action != null) && (action.getHelperPluginMap().size() > 0)) {
            setConfirmingAction(action);

            for (Object helper : action.getHelperPluginMap().values()) {
                if (helper instanceof NeoPlugin) {
                    NeoPlugin helperPlugin = (NeoPlugin) helper;
                    PluginAbilityCollection helperAbilities = helperPlugin.getAbilityCollection();
                    if (helperAbilities != null) {
                        PluginAbility confirmPrepAbility = helperAbilities.getConfirmPrepAbility();
                        if (confirmPrepAbility != null) {

                            HashMap uiComponents = helperPlugin.getUiComponents();
                            uiComponents.put("ConfirmOrderPanel", this);
                            // A failing ability has its stack trace printed and the loop moves on,
                            // so one helper cannot stop the others from preparing.
                            try {
                                confirmPrepAbility.performAbility(helperPlugin);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
            }
            setConfirmingAction(null);
        }

    }

    /**
     * The action must be non-null here. Exceptions from performAbility are not caught, so a
     * failing helper ends the pass, skips the remaining helpers and leaves confirmingAction set to
     * the action.
     */
    protected void confirmHelperPlugins(NeoAction action) {
        if (action.getHelperPluginMap().size() > 0) {
            setConfirmingAction(action);


            Collection helpers = action.getHelperPluginMap().values();
            Iterator iter = helpers.iterator();
            while (iter.hasNext()) {
                Object helper = iter.next();
                if (helper instanceof NeoPlugin) {
                    NeoPlugin helperPlugin = (NeoPlugin) helper;
                    PluginAbilityCollection helperAbilities = helperPlugin.getAbilityCollection();
                    if (helperAbilities != null) {
                        PluginAbility confirmAbility = helperAbilities.getConfirmAbility();
                        if (confirmAbility != null) {
                            confirmAbility.performAbility(helperPlugin);
                        }
                    }
                }
            }
            setConfirmingAction(null);
        }

    }

    public boolean isFrozen() {
        return frozen;
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    public String getShortLocatorString() {
        return null;
    }

    public boolean containsShort() {
        return false;
    }


    public void updateSendButtonState(){
        // Starts from the panel's own vote; plugin panels and vetoers are consulted only when both
        // sendButton and southPluginPanel exist.
        boolean enableSendButton = panelVotesToEnableSend;
        if(sendButton != null && southPluginPanel != null){
            Component[] components =  southPluginPanel.getComponents();
            if(components!=null){
                // The loop stops at the first PluginConfirmPanel that refuses; vetoers are checked
                // only if every plugin panel allowed the button.
                for(int i=0;enableSendButton && i<components.length;i++){
                    if(components[i] instanceof PluginConfirmPanel){
                        PluginConfirmPanel helperPlugin = (PluginConfirmPanel)components[i];
                        if(!helperPlugin.allowEnableSendButton()){
                            enableSendButton = false;
                        }
                    }
                }
            }
            if(enableSendButton){
                enableSendButton = checkVetoers();
            }
        }
        // With no send button set nothing happens; otherwise the chosen state is applied by the
        // run() method of an InvokeLater object.
        if(sendButton != null){
            InvokeLater invokeObject=null;
            if(enableSendButton){
                invokeObject=new InvokeLater(){
                    public void run(){
                        sendButton.setEnabled(true);
                    }
                };
            }
            else{
                invokeObject=new InvokeLater(){
                    public void run(){
                        sendButton.setEnabled(false);
                    }
                };
            }
            invokeObject.invoke();
        }
    }



    /**
     * Set through setSendButton; while null, updateSendButtonState changes nothing.
     */
    protected JButton sendButton = null;
    public void setSendButton(JButton sendButton) {
        this.sendButton = sendButton;
    }

    /**
     * Add the current price to the attributes.
     * @param attributes attributes to add the price to
     * @param symbolData symbol data from which to retrieve the current price.
     */
    protected static void addCurrentPrice(OrderAttributes attributes, SymbolData symbolData) {
        // Falls back to 0 when symbolData is null or has no attribute 202; otherwise attribute 202
        // is cast to PriceAD and stored as DoubleAttribute 456 under its own ID, replacing any
        // existing entry.
        double currentPrice = 0;
        if (symbolData != null) {
            SymbolAttributeData priceAD = symbolData.getAttribute(202);
            if (priceAD != null) {
                currentPrice = ((PriceAD) priceAD).getDoubleValue();
            }
        }
        DoubleAttribute priceAttribute = new DoubleAttribute(456, currentPrice);
        attributes.put(priceAttribute.getID(), priceAttribute);
    }

    /**
     * Route an AutoPluginActionEvent to the plug-in panels; does nothing here.
     *
     * @param autoPluginActionEvent the AutoPluginActionEvent containing UniqueKey's to identify AutoPluginListener plug-in panels
     */
    public void handleAutoPluginActionEvent(AutoPluginActionEvent autoPluginActionEvent) {
    }

    /**
     * This method allows the plug-ins listeners to register themselves with this panel so
     * that they can receive ActionEvents.
     *
     * @param actionListener a PLUGIN listener for ActionEvents
     */
    public void addAutoPluginActionEventListener(ActionListener actionListener) {
        autoPluginActionEventListeners.add(actionListener);
    }

    /**
     * This method allows the plug-ins listeners to remove themselves from this panel's ActionEvents.
     *
     * @param actionListener a PLUGIN listener for ActionEvents
     */
    public void removeAutoPluginActionEventListener(ActionListener actionListener) {
        autoPluginActionEventListeners.remove(actionListener);
    }

    public void removeAllAutoPluginActionEventListeners() {
        // Replaces the list object instead of clearing it; the new Vector is also internally
        // synchronized.
        autoPluginActionEventListeners = new Vector<ActionListener>();
    }

    public boolean isDeselectControlEnabled() {
        return false;  //the default is control is disabled
    }


    /**
     * Send the event to the registered auto plugin listeners.
     */
    public void notifyPlugins(AutoPluginActionEvent pluginEvent) {

        // Each listener's exception is logged and the next listener is still called; listeners
        // added or removed during dispatch do not affect this pass.
        for (ActionListener listener:autoPluginActionEventListeners.toArray(new ActionListener[0])) {
            try {
                listener.actionPerformed(pluginEvent);
            } catch (Exception ex) {
                log.error("Exception in plugin handling of event= " + pluginEvent.getEventObject(), ex);
            }
        }
    }


}
