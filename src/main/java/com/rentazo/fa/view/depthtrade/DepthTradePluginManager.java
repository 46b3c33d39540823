/*
 * Manages the plugin area of a depth ticket view. It creates a PluginPanel and replaces its order
 * action with a one-child ScaledOrderAction, and it passes most PluginParentPanelInterface calls
 * on to that panel or to the view. It also builds a container that pairs each helper plugin's
 * component with a toggle button that shows or hides it. At confirm time, attributes are rebuilt
 * from the outgoing OE message, plugin confirm abilities run, and the result is written back into
 * the message. A target selection updates the click pad, is broadcast to plugin listeners, and
 * sets the toolbar's ref ID. initPluginPanel must run before the other methods, and
 * getPluginContainerPanel must run before loadLayout or saveLayout.
 */
package com.rentazo.fa.view.depthtrade;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.attribute.Attribute;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OERefIDsData;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributeFactory;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.ScaledOrderAction;
import com.rentazo.fa.plugin.targetManager.TargetDetailPanel;
import com.rentazo.fa.plugin.targetManager.TargetPlugin;
import com.rentazo.fa.plugin.targetManager.TargetPluginPanel;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.PluginParentPanelInterface;
import com.rentazo.fa.view.common.ui.NColoredToggleButton;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFToolbarPanel;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.PluginPanel;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 *  The manager for all the plugins associated with the DepthTicketView.
 */

public class DepthTradePluginManager implements PluginParentPanelInterface {

    /**
     * Shared by all instances. The four strings below are resolved from it once, when the class is
     * initialized, and are only used to build the log lines written by isVerifiedAgainstTarget.
     */
    private static ResourceHandler resources = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    private static final String USER_VERIFICATION_PROMPT = resources.getResourceString("USER_VERIFICATION_Prompt");
    private static final String USER_VERIFICATION_RESPONSE = resources.getResourceString("USER_VERIFICATION_Response");
    private static final String YES_STR = resources.getResourceString("Yes_Str");
    private static final String NO_STR = resources.getResourceString("No_Str");

    /**
     * Set by the constructor and cleared by dispose. The methods that pass calls on to the view
     * dereference it, so they must not be called after dispose.
     */
    private DepthTicketView view;

    /**
     * Non-null only while handleAutoPluginActionEvent runs. notifyPlugins(view, auto) copies it
     * onto outgoing events, so events sent as a side effect of handling carry the original event's
     * source.
     */
    private String pluginEventSource = null;
    private PluginPanel pluginPanel;
    /**
     * Taken from the plugin panel's original order action in initPluginPanel and installed as the
     * attributes of multiOrderAction's child 0, so both refer to one object until either is
     * replaced.
     */
    private OrderAttributes initAttributes;
    /**
     * Has exactly one child action, index 0, which holds the working order attributes used by
     * getOrderActionAttributes, setOrderActionAttributes and performPluginConfirmAbilities.
     */
    private ScaledOrderAction multiOrderAction = null;

    /**
     * Once true, targetPanel keeps whatever the first lookup returned, including null, and the
     * lookup is not repeated.
     */
    private boolean targetPanelInitialized;   // to ensure we do some TargetPlugin work exactly once at first usage
    private TargetPluginPanel targetPanel = null;
    /**
     * Symbol data of the most recent non-null target passed to handleTargetSelected. It is not
     * cleared when the selection becomes null.
     */
    private SymbolData targetHasSetDefaultsSymbolData;
    private NTarget selectedTarget = null;
    /**
     * True only while handleTargetSelected is running.
     */
    private boolean isValueBeingSetProgrammatically = false;

    /**
     * Updated by notifyPlugins(view, auto) from events of type 4. It keeps its old value when
     * parsing fails.
     */
    private int lastOrderSize = 0;

    /**
     * Built lazily by getPluginContainerPanel and released by dispose.
     */
    private PluginContainerPanel pluginContainerPanel = null;

    public DepthTradePluginManager(DepthTicketView view) {
        this.view = view;
    }

    /**
     * The panel is created and initialized first because the initial attributes are read from its
     * default order action. That action is then replaced by multiOrderAction, which carries the
     * same attributes in its single child.
     */
    public void initPluginPanel() {

        pluginPanel = new PluginPanel(this);
        pluginPanel.setVisible(true);
        pluginPanel.initPluginPanel();

        multiOrderAction = new ScaledOrderAction("ticket");
        // A list of length one is required, since every other method reaches the working
        // attributes through getActionAt(0).
        multiOrderAction.createSingleActionList(1);

        initAttributes = (OrderAttributes) pluginPanel.getOrderAction().getAttributes();

        multiOrderAction.getActionAt(0).setAttributes(initAttributes);
        pluginPanel.setOrderAction(multiOrderAction);
    }

    /**
     * Releases the container's toggles first, then runs cleanup on each registered plugin, then on
     * the panel itself. All references are then nulled, so a second call does nothing.
     */
    public void dispose() {
        if (pluginContainerPanel != null) {
            pluginContainerPanel.dispose();
        }

        if (pluginPanel != null) {
            NeoPlugin[] pl = pluginPanel.getRegisteredPluginList();
            for (NeoPlugin plugin : pl) {
                plugin.cleanup();
            }
            pluginPanel.cleanup();
        }
        view = null;
        pluginEventSource = null;
        pluginPanel = null;
        pluginContainerPanel = null;
        initAttributes = null;
        multiOrderAction = null;
        targetPanel = null;
        targetHasSetDefaultsSymbolData = null;
        selectedTarget = null;
    }

    public JPanel getPluginContainerPanel() {
        // Built once from the current pluginPanel, so it needs initPluginPanel to have run.
        // Plugins registered after the first call get no toggle, because the container is never
        // rebuilt.
        if (pluginContainerPanel == null) {
            pluginContainerPanel = new PluginContainerPanel(pluginPanel);
        }
        return pluginContainerPanel;
    }

    public PluginPanel getPluginPanel() {
        return pluginPanel;
    }

    /**
     * Get the order size component for this view
     */
    public JComponent getOrderSizeComponent() {
        return view.getOrderSizeComponent();
    }

    /**
     * Get the account combo box being used by the parent panel.  The
     * AccountComboBox will be used by other plugins to be able to retrieve
     * information about the current state of the account combo box.
     * @return the AccountComboBox contained by the parent panel
     */
    public AccountComboBox getAccountComboBox() {
        return view.getAccountComboBox();
    }

    public void addAutoPluginActionEventListener(ActionListener eventListener) {
        pluginPanel.addAutoPluginActionEventListener(eventListener);
    }

    public void removeAutoPluginActionEventListener(ActionListener eventListener) {
        pluginPanel.removeAutoPluginActionEventListener(eventListener);
    }

    public void removeAllAutoPluginActionEventListeners() {
        pluginPanel.removeAllAutoPluginActionEventListeners();
    }

    public boolean isDeselectControlEnabled() {
        return pluginPanel.isDeselectControlEnabled();
    }

    public NeoAction getOrderAction() {
        return pluginPanel.getOrderAction();
    }

    public void setOrderAction(NeoAction orderAction) {
        pluginPanel.setOrderAction(orderAction);
    }

    public NeoAction getConfirmingAction() {
        return pluginPanel.getConfirmingAction();
    }

    public void setConfirmingAction(NeoAction confirmingAction) {
        pluginPanel.setConfirmingAction(confirmingAction);
    }

    /**
     * This parent supplies no apply components or override broadcaster, so callers of these three
     * methods always get null.
     */
    public JComponent getApplyComponent() {
        return null;
    }

    public JComponent getOrderSizeApplyComponent() {
        return null;
    }

    public Object getOverrideValueChangedEventBroadcaster() {
        return null;
    }

    public void registerHelperPlugin(NeoPlugin helperPlugin) {
        pluginPanel.registerHelperPlugin(helperPlugin);
    }

    public NeoPlugin[] getRegisteredPluginList() {
        return pluginPanel.getRegisteredPluginList();
    }

    public boolean isPluginActive(String pluginNameSubstring) {
        return pluginPanel.isPluginActive(pluginNameSubstring);
    }

    /**
     * Remembers the event's source while the event is handled, then clears it. For type 9 the
     * event object is treated as an NTarget and passed to handleTargetSelected, which processes
     * override defaults unless the event suppresses them. Types 15 and 16 are matched, but nothing
     * is done for them; other types only set and clear the source.
     */
    public void handleAutoPluginActionEvent(AutoPluginActionEvent evt) {
        pluginEventSource = evt.getEventSource();

        if (evt.getEventType() == 9) {

            boolean doDefaults = !evt.isSuppressDefaults();
            handleTargetSelected((NTarget) evt.getEventObject(), doDefaults);

        } else if (evt.getEventType() == 15
                || evt.getEventType() == 16) {
        }
        pluginEventSource = null;
    }

    public void updateSendButtonState() {
    }

    /**
     * Rebuilds child 0's attributes from the message, lets the plugins adjust them, then appends
     * them back into oeMessage. The value returned by performConfirmAbilities is not checked here.
     */
    public void performPluginConfirmAbilities(OEMessage oeMessage, SymbolData symbolData) {

        PluginAttributes attr = multiOrderAction.getActionAt(0).getAttributes();
        PluginAttributes multiOrderActionAttr = multiOrderAction.getAttributes();
        // Both attribute sets are cleared so nothing from an earlier confirm remains. Both are
        // then seeded with the symbol data, but message fields go into child 0 only.
        attr.clear();
        multiOrderActionAttr.clear();
        addSymbolDataAttribute(attr, symbolData);
        addSymbolDataAttribute(multiOrderActionAttr, symbolData);

        for (Enumeration<?> i = oeMessage.getFields(); i.hasMoreElements();) {
            OEField field = (OEField) i.nextElement();
            // Fields with IDs 25, 51, 49 and 435 are not copied. Every other field is converted by
            // the factory and stored under the attribute's own ID, so a later field with the same
            // ID replaces an earlier one.
            if (field.getID() == 25 || field.getID() == 51 || field.getID() == 49 || field.getID() == 435) {
                // these fields are skipped by the generic parsing
            } else {
                // parse Attributes from OEField
                try {
                    Attribute attribute = OrderAttributeFactory.oeAttributeFactory(field,true);
                    attr.put(attribute.getID(), attribute);
                }  catch (Exception e) {
                    StringOut.println("Error: OrderAttributeFactory does not know how to process field: " + field.getID());
                    StringOut.printException(e);
                }
            }
        }

        // multiOrderAction is reinstalled before confirming, so the plugins work on the freshly
        // rebuilt attributes.
        pluginPanel.setOrderAction(multiOrderAction);
        performConfirmAbilities();
        // Reads back through the panel's current order action rather than the field, so if a
        // plugin installed another action during confirm, that action's child 0 is what gets
        // appended. The cast requires it to be a MultiOrderAction.
        OrderAttributes to = (OrderAttributes) ((MultiOrderAction) pluginPanel.getOrderAction()).getActionAt(0).getAttributes();
        OrderAttributeFactory.appendToOEMessage(oeMessage, to, true);
    }

    private void addSymbolDataAttribute(PluginAttributes attributes, SymbolData orderSymbolData) {
        // With null attributes nothing is stored. Otherwise the symbol data goes under key 65335,
        // replacing any earlier entry.
        if (attributes != null) {
            attributes.put(65335, orderSymbolData);
        }
    }

    public boolean performConfirmAbilities() {
        return pluginPanel.performConfirmAbilities();
    }

    /**
     * Toggle bar on top and stacked plugin components in a scroll pane below. Each toggle's
     * selection decides whether its component is visible.
     */
    private class PluginContainerPanel extends JPanel {

        List<PluginToggle> pluginCheckboxList = new ArrayList<PluginToggle>();

        public PluginContainerPanel(PluginPanel pluginPanel) {
            CellConstraints cell = new CellConstraints();

            // The toggle row starts with one 3dlu gap column. Each plugin adds a default column
            // for its toggle and a 3dlu spacer, so two plugins put their toggles in columns 2 and
            // 4.
            FormLayout checkboxLayout = new FormLayout("3dlu", "1dlu, default, 1dlu");
            LAFToolbarPanel checkboxPanel = new LAFToolbarPanel(checkboxLayout);

            // Starts with no rows. Each plugin adds a default row and a 1dlu spacer, so components
            // land in rows 1, 3, 5 and so on of the single growing column.
            FormLayout mainLayout = new FormLayout("fill:default:grow");
            JPanel mainPanel = new JPanel(mainLayout);

            Map<String, JComponent> map = pluginPanel.getHelperPluginPanels();
            // The iteration follows the sorted names, which fixes both the toggle order and the
            // stacking order. A name is skipped when it is null or has no component in the map.
            List<String> sortedNames = pluginPanel.getPluginPanelsSorted();

            for (String pluginName : sortedNames) {
                if (pluginName == null) {
                    continue;   // skip null entries
                }

                JComponent pluginComp = map.get(pluginName);
                String longDisplayName = pluginPanel.getPluginDisplayName(pluginName);
                String shortDisplayName = pluginPanel.getPluginShortDisplayName(pluginName);

                if (pluginComp != null) {

                    // A plugin named BundledPlugin, in any letter case, gets neither a toggle nor
                    // a place in the stack.
                    if ("BundledPlugin".equalsIgnoreCase(pluginName)) {
                        // do not display the Bundled Plugin
                        continue;
                    }

                    PluginToggle toggle = new PluginToggle(pluginName, shortDisplayName, longDisplayName, pluginComp);
                    pluginCheckboxList.add(toggle);

                    checkboxLayout.appendColumn(ColumnSpec.decode("default"));
                    int column = checkboxLayout.getColumnCount();
                    checkboxPanel.add(toggle, cell.xy(column, 2));
                    checkboxLayout.appendColumn(ColumnSpec.decode("3dlu"));

                    mainLayout.appendRow(RowSpec.decode("default"));
                    int row = mainLayout.getRowCount();
                    mainPanel.add(pluginComp, cell.xy(1, row));
                    mainLayout.appendRow(RowSpec.decode("1dlu"));
                }
            }

            JScrollPane pluginScrollPane = new JScrollPane(mainPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            pluginScrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor());

            this.setLayout(new BorderLayout());
            this.add(checkboxPanel, BorderLayout.NORTH);
            this.add(pluginScrollPane, BorderLayout.CENTER);
        }

        public void dispose() {
            // Each toggle removes itself as its own listener and drops its component. The list and
            // all children are then cleared.
            for (PluginToggle checkbox : pluginCheckboxList) {
                checkbox.dispose();
            }
            pluginCheckboxList.clear();
            removeAll();
        }

        /**
         * Names of the selected toggles, in toggle order, which is the sorted plugin order. It is
         * empty when none is selected.
         */
        public List<String> getVisiblePlugins() {
            List<String> list = new ArrayList<String>();

            for (PluginToggle checkbox : pluginCheckboxList) {
                if (checkbox.isSelected()) {
                    String name = checkbox.getPluginName();
                    list.add(name);
                }
            }
            return list;
        }

        /**
         * Selects a toggle exactly when its name is in the list, matched with equals. Names
         * without a toggle are ignored, and an empty list deselects and hides every plugin
         * component.
         */
        public void setVisiblePlugins(List<String> plugins) {
            for (PluginToggle checkbox : pluginCheckboxList) {
                String name = checkbox.getPluginName();
                checkbox.setSelected(plugins.contains(name));
            }
        }

    }

    /**
     * Bound to one plugin component. Its selection drives that component's visibility, both when
     * the user clicks it and when setSelected is called. The tooltip shows the long name only when
     * it differs from the short label, ignoring case.
     */
    private class PluginToggle extends NColoredToggleButton implements ActionListener {

        private JComponent pluginComp;
        private String pluginName;
        private String displayName;

        public PluginToggle(String pluginName, String displayName, String tooltip, JComponent pluginComp) {
            super(displayName, null, false);

            this.pluginComp = pluginComp;
            this.pluginName = pluginName;
            this.displayName = displayName;

            if (tooltip != null && !tooltip.equalsIgnoreCase(displayName)) {
                this.setToolTipText(tooltip);
            }
            this.setForeground(LAFSettings.getToolBarFgColor());
            this.addActionListener(this);
            NSwingUtils.setMargin(this, new Insets(0, 0, 0, 10));
            this.setIconTextGap(2);
        }

        public void dispose() {
            this.removeActionListener(this);
            pluginComp = null;
            pluginName = null;
            displayName = null;
        }

        public String getPluginName() {
            return pluginName;
        }

        /**
         * Overridden because a programmatic setSelected on a Swing toggle fires no ActionEvent.
         * Without this, restoring a layout would change the button but not the component.
         */
        public void setSelected(boolean flag) {
            super.setSelected(flag);
            updateVisibleState();
        }

        private void updateVisibleState() {
            pluginComp.setVisible(isSelected());
        }

        public void actionPerformed(ActionEvent evt) {
            updateVisibleState();
        }
    }

    public boolean isPluginVisible(String pluginNameSubstring) {
        return pluginPanel.isPluginVisible(pluginNameSubstring);
    }

    public void loadLayout(String name, SettingsData p) {
        // Reads the count (0 when absent), then keys .visiblePlugin0 up to count minus one,
        // dropping null or empty names. For example, count 2 with values A and an empty string
        // makes only A visible. The name argument is not used.
        List<String> list = new ArrayList<String>();
        int count = p.getInt(".visiblePluginCount", 0);
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                String pluginName = p.get(".visiblePlugin" + i, null);
                if (pluginName != null && pluginName.length() > 0) {
                    list.add(pluginName);
                }
            }
        }
        pluginContainerPanel.setVisiblePlugins(list);
    }

    public void saveLayout(String name, SettingsData p) {
        // Writes the selected names under .visiblePlugin0, .visiblePlugin1 and so on, then writes
        // the count. This is the format loadLayout reads back. With two selected toggles, keys 0
        // and 1 are written and the count is 2.
        List<String> plugins = pluginContainerPanel.getVisiblePlugins();
        int i = 0;
        for (String pluginName : plugins) {
            p.put(".visiblePlugin" + i, pluginName);
            i++;
        }
        p.putInt(".visiblePluginCount", plugins.size());
    }

    public void setPluginVisible(String pluginNameSubstring, boolean visible, boolean restoringLayout) {
        // Same as the four-argument form with target-panel resize suppression off.
        setPluginVisible(pluginNameSubstring, visible, restoringLayout, false);
    }

    /**
     * Shows or hides the named plugin panel, resizing the parent frame to fit.
     */
    public void setPluginVisible(String pluginNameSubstring, boolean visible, boolean loadingLayout, boolean suppressTargetPluginResize) {
        // Despite the parameter name, this is an exact key lookup in the helper panel map. An
        // unknown name does nothing.
        final JComponent helperPanel = pluginPanel.getHelperPluginPanels().get(pluginNameSubstring);
        if (helperPanel != null) {

            // Hiding happens at once, before the frame shrinks, while showing is deferred until
            // after the frame has grown.
            if (!visible) {
                helperPanel.setVisible(visible);
            }

            boolean resized = false;

            // For a TargetPluginPanel with suppression on, the frame is left alone but resized is
            // still set, so showing is still deferred.
            if (suppressTargetPluginResize && helperPanel instanceof TargetPluginPanel) {
                resized = true;
            }

            // Growing uses the preferred height, because a hidden panel has no laid-out size,
            // while shrinking uses the current height. For example, a 400-high frame showing a
            // panel with preferred height 120 becomes 520.
            if (!resized) {
                // adjust the frame height by the plugin panel's height
                ILFrame frame = View.getParentILFrame(this);
                if (frame != null) {
                    resized = true;
                    Dimension frameSize = frame.getSize();
                    if (!visible) {
                        Dimension pluginCurrentSize = helperPanel.getSize();
                        frameSize.height -= pluginCurrentSize.height;
                        frame.setSize(frameSize);
                    } else {
                        Dimension pluginPrefSize = helperPanel.getPreferredSize();
                        frameSize.height += pluginPrefSize.height;
                        frame.setSize(frameSize);
                    }
                }
            }

            if (visible) {
                // When no frame was found and nothing was suppressed, the panel is shown
                // immediately.
                if (resized) {
                    // set it visible later, in the order that invokeLater calls are made
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            helperPanel.setVisible(visible);
                        }
                    });
                } else {
                    helperPanel.setVisible(visible);
                }
            }
        }
    }

    /**
     * Both methods act on multiOrderAction's child 0, not on whatever order action the plugin
     * panel currently holds, and they need initPluginPanel to have run.
     */
    public OrderAttributes getOrderActionAttributes() {
        return (OrderAttributes) multiOrderAction.getActionAt(0).getAttributes();
    }

    public void setOrderActionAttributes(OrderAttributes orderActionAttributes) {
        multiOrderAction.getActionAt(0).setAttributes(orderActionAttributes);
    }

    /**
     * Only the stored reference is read or replaced. Setting it does not change child 0's
     * attributes.
     */
    public OrderAttributes getInitialOrderActionAttributes() {
        return initAttributes;
    }

    public void setIntitialOrderActionAttributes(OrderAttributes initialOrderActionAttributes) {
        this.initAttributes = initialOrderActionAttributes;
    }

    public void setPluginPanelOrderAction(OrderAction newOrderAction) {
        pluginPanel.setOrderAction(newOrderAction);
    }

    public void notifyPlugins(DepthTicketView depthTicketView, AutoPluginActionEvent auto) {
        // Nothing is sent while the view is hidden. The stored source, if any, replaces the
        // event's own source.
        if (depthTicketView.isVisible()) {
            if (pluginEventSource != null) {
                auto.setEventSource(this.pluginEventSource);
            }

            // For type 4 the event object is parsed as a number string and narrowed to int, so
            // values outside int range wrap. A non-string object or unparsable text leaves
            // lastOrderSize unchanged.
            if (auto.getEventType() == 4) {
                try {
                    lastOrderSize = (int) USNumberFormatUtil.parseLong((String) auto.getEventObject());
                } catch (Exception ignored) {
                }
            }

            notifyPlugins(auto);
        }
    }

    public void notifyPlugins(AutoPluginActionEvent auto) {
        if (pluginPanel != null) {
            // Works directly on the panel's listener collection. Anything a listener throws,
            // including Errors, is swallowed so that later listeners still run.
            for (ActionListener a: pluginPanel.autoPluginActionEventListeners) {
                try {
                    a.actionPerformed(auto);
                } catch (Throwable t) {
                    // catch errors so one cannot take out all listeners and plugins
                }
            }
        }
    }

    /**
     * Only TargetPlugin instances that have a confirm panel and are not flagged hide-on-start are
     * shown, through setPluginVisible with the plugin's name as the key. Nothing is hidden here,
     * and every other plugin is left as it is.
     */
    public void checkDisplayOfTargetPlugin(boolean isSupressResize) {
        final NeoPlugin[] pluginList = pluginPanel.getRegisteredPluginList();
        for (final NeoPlugin helperPlugin : pluginList) {
            final HashMap freshUiComponents = helperPlugin.getUiComponents();
            final JComponent helperPluginPanel = (JComponent) freshUiComponents.get("ConfirmPrepAbilityConfirmPanel");
            if (helperPluginPanel != null) {
                boolean visible = false;
                if (helperPlugin instanceof TargetPlugin) {
                    TargetPlugin targetPlugin = (TargetPlugin) helperPlugin;
                    visible = !targetPlugin.getHideOnStart();
                    if (visible) {
                        setPluginVisible(helperPlugin.getName(), visible, false, isSupressResize);
                    }
                }
            }
        }
    }

    public TargetDetailPanel getTargetDetailPanel() {
        TargetDetailPanel targetDetailPanel = null;
        // The first call caches the target panel lookup, and getTargetPluginSelectedTarget shares
        // the same cache. A null is returned when no target panel was found.
        if (!targetPanelInitialized) {
            targetPanel = getTargetPluginPanel();
            targetPanelInitialized = true;
        }

        if (targetPanel != null) {
            targetDetailPanel = targetPanel.getTargetDetailPanel();
        }
        return targetDetailPanel;
    }


    public NTarget getTargetPluginSelectedTarget() {
        NTarget target = null;
        if (!targetPanelInitialized) {
            targetPanel = getTargetPluginPanel();
            targetPanelInitialized = true;
        }

        if (targetPanel != null) {
            target = targetPanel.getSelectedTarget();
        }
        return target;
    }

    /**
     * Scans every registered plugin. When more than one TargetPlugin supplies a TargetPluginPanel,
     * the last one wins; with none, the result is null. The local pluginPanel hides the field
     * inside the loop.
     */
    public TargetPluginPanel getTargetPluginPanel() {
        TargetPluginPanel panel = null;

        final NeoPlugin[] pluginList = pluginPanel.getRegisteredPluginList();
        for (final NeoPlugin helperPlugin : pluginList) {
            if (helperPlugin instanceof TargetPlugin) {
                final HashMap freshUiComponents = helperPlugin.getUiComponents();
                final JComponent pluginPanel = (JComponent) freshUiComponents.get("ConfirmPrepAbilityConfirmPanel");
                if (pluginPanel instanceof TargetPluginPanel) {
                    panel = (TargetPluginPanel) pluginPanel;
                }
            }
        }
        return panel;
    }

    public final void handleTargetSelected(NTarget selectedTarget, boolean processOverridePrefs) {
        isValueBeingSetProgrammatically = true;


        String info = "(none)";
        if (selectedTarget != null) {
            info = selectedTarget.getPreferredSymbol() + " side:" + selectedTarget.getSide() + " leaves:" + selectedTarget.getOrderLeaves() + " acct:" + selectedTarget.getAccount();
        }
        StringOut.println("=== DepthTradePluginManager handleTargetSelected: " + info);

        NTarget lastTarget = this.selectedTarget;

        // Stored before the click pad and plugins are told, so anything they call back into sees
        // the new target.
        this.selectedTarget = selectedTarget;   // set before the updates below

        // check if the target selection is changing
        boolean isSelectionChanged = false;

        // The selection counts as changed when exactly one of the old and new targets is null, or
        // when both exist with different target IDs. For example, old ID T1 and new ID T1 count as
        // unchanged even if other target fields differ, and two nulls count as unchanged.
        if (lastTarget == null && selectedTarget != null || lastTarget != null && selectedTarget == null) {
            isSelectionChanged = true;
        } else if (lastTarget != null && selectedTarget != null) {
            isSelectionChanged = !lastTarget.getTargetID().equals(selectedTarget.getTargetID());
        }
        if (selectedTarget != null) {
            targetHasSetDefaultsSymbolData = selectedTarget.getSymbolData();
        }


        // The click pad is updated only when both the view and its click pad exist.
        if (view != null && view.getClickPadView() != null) {
            view.getClickPadView().updateSelectedTarget(selectedTarget, processOverridePrefs, isSelectionChanged);
        }



        // ----- notify plugins -----
        AutoPluginActionEvent auto = new AutoPluginActionEvent(this.view, 13, selectedTarget);
        // Sent as type 13 with the new target, which may be null. It goes through the visibility
        // check, so a hidden view sends nothing. When reached from handleAutoPluginActionEvent,
        // the event carries that event's source.
        this.notifyPlugins(this.view, auto);


        if (view != null) {
            OEToolBar oeToolBar = view.getOEToolBar();
            if (oeToolBar != null) {
                String userRefID = null;
                boolean refIDEditable = OERefIDsData.isEditableCB();

                if (selectedTarget != null) {
                    userRefID = selectedTarget.getUserRefID();
                }

                // The toolbar shows the target's user ref ID when it is non-empty, and the default
                // ref ID for the view's symbol otherwise. Either way the field is enabled and its
                // editability comes from OERefIDsData.isEditableCB().
                if (Util.isNotEmpty(userRefID)) {
                    oeToolBar.setRefIDEnabled(true);
                    oeToolBar.setRefID(userRefID);
                    oeToolBar.setRefIDEditable(refIDEditable);
                } else {
                    final String defaultRefIDString = OESettingsData.getRefID(view.getSymbolData());
                    oeToolBar.setRefIDEnabled(true);
                    oeToolBar.setRefID(defaultRefIDString);
                    oeToolBar.setRefIDEditable(refIDEditable);
                }
            }
        }

        isValueBeingSetProgrammatically = false;
    }

    /**
     * Returns true without asking unless three things hold: a plugin matching Target Management is
     * active, no target is selected, and the tms.requireVerificationNotTradingTarget property is
     * true (true when unset). In that case a modal yes/no dialog decides, so, like any Swing
     * dialog, this must run on the event dispatch thread.
     */
    protected boolean isVerifiedAgainstTarget () {
        boolean isVerified = true;

        boolean isTargetManagerVisible = isPluginActive("Target Management");

        if (isTargetManagerVisible) {
            if (selectedTarget == null) {  // not associated with a Target

                if (view.getDefaults().getBooleanProperty(null, "tms.requireVerificationNotTradingTarget", true)) {

                    String verificationText = "Order is not associated with a target. Continue?";
                    String answerText = null;
                    int la = JOptionPane.showConfirmDialog(view, verificationText, "Verification Required", JOptionPane.YES_NO_OPTION);

                    // Yes gives true. No, or closing the dialog without an answer, gives false.
                    // The prompt and answer are logged either way.
                    if (la == JOptionPane.YES_OPTION) {
                        isVerified = true;
                        answerText = YES_STR;

                    } else if (la == JOptionPane.NO_OPTION) {
                        isVerified = false;
                        answerText = NO_STR;

                    } else {
                        isVerified = false;
                        answerText = NO_STR +" (closed confirm window without answering)";

                    }
                    StringOut.println(USER_VERIFICATION_PROMPT + verificationText);
                    StringOut.println(USER_VERIFICATION_RESPONSE + answerText);

                }
            }
        }

        return isVerified;
    }

}
