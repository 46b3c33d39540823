/*
 * Manages the plugins on one order-change ticket. It owns a PluginPanel and replaces that panel's
 * order action with a ScaledOrderAction that holds a single action, then forwards most
 * PluginParentPanelInterface calls to the panel. initPluginPanel must run before any other method,
 * because the other methods use pluginPanel and multiOrderAction. On confirm, the fields of the
 * outgoing message are copied into that action's attributes, the plugins run their confirm step,
 * and the resulting attributes are written back to the message. A lazily built container panel
 * shows one toggle per helper plugin panel, and the toggle selection can be saved to and loaded
 * from layout settings.
 */
package com.rentazo.fa.view.plugin;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.attribute.Attribute;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributeFactory;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.ScaledOrderAction;
import com.rentazo.fa.plugin.targetManager.TargetPluginPanel;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.PluginParentPanelInterface;
import com.rentazo.fa.view.common.ui.NColoredToggleButton;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.depthtrade.DepthTicketView;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFToolbarPanel;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.PluginPanel;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * A centralized manager for figuring out which plugins are currently active on the ticket in the OE window,
 * and also handles the rendering of the 'visible toggle plugin' control panel.
 */
public class ChangeTicketPluginManager implements PluginParentPanelInterface {

    private OEView view;

    // when set, events passed through the depth view are remapped to this event source
    private String pluginEventSource = null;
    /**
     * Created per manager in initPluginPanel. It is null before that call and after dispose.
     */
    private PluginPanel pluginPanel;
    /**
     * Holds the attributes that the panel's default order action had at init time.
     * setIntitialOrderActionAttributes can replace this reference without touching any action.
     */
    private OrderAttributes initAttributes;
    /**
     * Holds exactly one OrderAction at index 0. Every attribute getter and setter in this class,
     * and the confirm step, goes through that index.
     */
    private ScaledOrderAction multiOrderAction = null;
    /**
     * Built on the first call to getPluginContainerPanel. The layout methods and getPluginCount
     * need it to exist already.
     */
    private PluginContainerPanel pluginContainerPanel = null;

    public ChangeTicketPluginManager(OEView parentView)
    {
        view = parentView;
    }

    /**
     * The order of steps matters here. The panel must be created and initialized first so that its
     * default order action exists, and that action's attributes must be read before setOrderAction
     * replaces it; otherwise getOrderAction would return multiOrderAction itself.
     */
    public void initPluginPanel()
    {
        // create a new plugin panel so that the defaults for the action for this view
        // are not shared and changed from other orderticket views
        pluginPanel = new PluginPanel(this);
        pluginPanel.setVisible(true);
        pluginPanel.initChangeTicketPluginPanel();

        // the order action must be a ScaledOrderAction with one single OrderAction in it,
        // holding the initial attributes of the plugin panel's order action

        multiOrderAction = new ScaledOrderAction("ticket");
        // Creates the single inner action that getActionAt(0) relies on everywhere below.
        multiOrderAction.createSingleActionList(1);

        initAttributes = (OrderAttributes)pluginPanel.getOrderAction().getAttributes();
        // The single inner action starts out with the panel's initial attributes.
        multiOrderAction.getActionAt(0).setAttributes(initAttributes);

        pluginPanel.setOrderAction(multiOrderAction);
    }

    public int getPluginCount()
    {
        // Counts only the plugins whose toggle is currently selected.
        List<String> plugins = pluginContainerPanel.getVisiblePlugins();
        return plugins.size();
    }

    /**
     * The container goes first so that its toggles detach their listeners. Each registered plugin
     * is cleaned up before the panel itself. The null checks let dispose run even if init or the
     * container was never built.
     */
    public void dispose()
    {
        if (pluginContainerPanel != null)
        {
            pluginContainerPanel.dispose();
        }

        if (pluginPanel != null)
        {
            NeoPlugin[] plugins = pluginPanel.getRegisteredPluginList();
            for (NeoPlugin plugin : plugins)
            {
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
    }

    /**
     * The constructor of the container reads pluginPanel, so initPluginPanel must have run before
     * the first call. Later calls return the same instance.
     */
    public JPanel getPluginContainerPanel()
    {
        if (pluginContainerPanel == null)
        {
            pluginContainerPanel = new PluginContainerPanel(pluginPanel);
        }
        return pluginContainerPanel;
    }

    public PluginPanel getPluginPanel()
    {
        return pluginPanel;
    }

    @Override
    public JComponent getOrderSizeComponent()
    {
        // no order size component is provided here
        return null;
    }

    @Override
    public JComponent getApplyComponent()
    {
        // no apply component accompanies plugin view components
        return null;
    }

    @Override
    public JComponent getOrderSizeApplyComponent()
    {
        // no apply component accompanies plugin view components
        return null;
    }

    @Override
    public AccountComboBox getAccountComboBox()
    {
        // no account combo box is provided here
        return null;
    }

    /**
     * Listeners added here are the ones that notifyPlugins iterates over.
     */
    @Override
    public void addAutoPluginActionEventListener(ActionListener listener)
    {
        pluginPanel.addAutoPluginActionEventListener(listener);
    }

    @Override
    public void removeAutoPluginActionEventListener(ActionListener listener)
    {
        pluginPanel.removeAutoPluginActionEventListener(listener);
    }

    @Override
    public void removeAllAutoPluginActionEventListeners()
    {
        pluginPanel.removeAllAutoPluginActionEventListeners();
    }

    @Override
    public boolean isDeselectControlEnabled()
    {
        return pluginPanel.isDeselectControlEnabled();
    }

    @Override
    public NeoAction getOrderAction()
    {
        return pluginPanel.getOrderAction();
    }

    /**
     * Any action set here is replaced by multiOrderAction on the next
     * performPluginConfirmAbilities.
     */
    public void setOrderAction(NeoAction action)
    {
        pluginPanel.setOrderAction(action);
    }

    @Override
    public NeoAction getConfirmingAction()
    {
        return pluginPanel.getConfirmingAction();
    }

    @Override
    public void setConfirmingAction(NeoAction action)
    {
        pluginPanel.setConfirmingAction(action);
    }

    @Override
    public Object getOverrideValueChangedEventBroadcaster()
    {
        // no override value change broadcaster is provided here
        return null;
    }

    @Override
    public void handleAutoPluginActionEvent(AutoPluginActionEvent event)
    {
    }

    @Override
    public void updateSendButtonState()
    {
    }

    @Override
    public void registerHelperPlugin(NeoPlugin plugin)
    {
        pluginPanel.registerHelperPlugin(plugin);

    }
    
    public boolean isPluginActive(String pluginName){
        return pluginPanel.isPluginActive(pluginName);
    }

    public NeoPlugin[] getRegisteredPluginList()
    {
        return pluginPanel.getRegisteredPluginList();
    }

    /**
     * Both attribute sets are cleared first, so nothing from a previous send carries over. Symbol
     * data goes into both sets, but message fields go only into the inner action's set. A field
     * the factory cannot convert is logged and skipped, so one bad field does not stop the send.
     */
    public void performPluginConfirmAbilities(OEMessage outgoingMsg, SymbolData orderSymbolData)
    {
        PluginAttributes attrs = multiOrderAction.getActionAt(0).getAttributes();
        PluginAttributes multiAction = multiOrderAction.getAttributes();

        attrs.clear();
        multiAction.clear();
        addSymbolDataAttribute(attrs, orderSymbolData);
        addSymbolDataAttribute(multiAction, orderSymbolData);

        // Example: a message with fields 38 and 49 yields only an attribute for 38, because IDs
        // 25, 51, 49 and 435 are skipped.
        for (Enumeration<?> fields = outgoingMsg.getFields(); fields.hasMoreElements();)
        {
            OEField field = (OEField)fields.nextElement();
            if ((field.getID() == 25) || (field.getID() == 51) || (field.getID() == 49) || (field.getID() == 435))
            {
                continue;
            }

            try
            {
                Attribute attr = OrderAttributeFactory.oeAttributeFactory(field, true);
                attrs.put(attr.getID(), attr);
            }
            catch (Exception e)
            {
                StringOut.println("Error: OrderAttributeFactory does not know how to process field: " + field.getID());
                StringOut.printException(e);
            }
        }
        // prepare data so that plugins can process data correctly
        pluginPanel.setOrderAction(multiOrderAction);

        performConfirmAbilities();

        // when done, just simply sync back to the message
        OrderAttributes attr = (OrderAttributes)(((MultiOrderAction)pluginPanel.getOrderAction()).getActionAt(0).getAttributes());
        boolean isScaledORder = true;
        OrderAttributeFactory.appendToOEMessage(outgoingMsg, attr, isScaledORder);

    }

    /**
     * A null attribute set is ignored. The symbol data is stored under the fixed key 65335.
     */
    private void addSymbolDataAttribute(PluginAttributes attrs, SymbolData orderSymbolData)
    {
        if (attrs != null)
        {
            attrs.put(65335, orderSymbolData);
        }
    }

    public boolean performConfirmAbilities()
    {
        // inform plugins the order is about to be sent, and let them do their thing on their own terms
        return pluginPanel.performConfirmAbilities();
    }

    public boolean isPluginVisible(String pluginName)
    {
        return pluginPanel.isPluginVisible(pluginName);
    }

    /**
     * Reads a count, then entries .visiblePlugin0 through .visiblePlugin(count-1), skipping null
     * or empty entries. Toggles that are not listed are deselected, which hides their panels. A
     * count that is missing or zero leaves the current selection unchanged. Example: a count of 2
     * with entries "A" and "" selects only A.
     */
    public void loadLayout(String layoutName, SettingsData layout)
    {
        List<String> list = new ArrayList<String>();

        int count = layout.getInt(".visiblePluginCount", 0);
        if (count > 0)
        {
            String plugin;
            for (int i = 0; i < count; i++)
            {
                plugin = layout.get(".visiblePlugin" + i, null);
                if ((plugin != null) && (plugin.length() > 0))
                {
                    list.add(plugin);
                }
            }
            pluginContainerPanel.setPluginsVisible(list);
        }
    }

    /**
     * Names are written in toggle order, and the count is written last. If an earlier save had
     * more entries, the extra keys stay, but loadLayout ignores them because it reads only count
     * entries.
     */
    public void saveLayout(String layoutName, SettingsData layout)
    {
        List<String> plugins = pluginContainerPanel.getVisiblePlugins();
        int i = 0;
        for (String plugin : plugins)
        {
            layout.put(".visiblePlugin" + i, plugin);
            i++;
        }

        layout.putInt(".visiblePluginCount", plugins.size());
    }

    /**
     * Same as the four-argument form with frame resizing not suppressed.
     */
    public void setPluginVisible(String pluginName, boolean isSelected, boolean viaSetterOnly)
    {
        setPluginVisible(pluginName, isSelected, viaSetterOnly, false);
    }

    /**
     * Resizes the parent frame by the panel's height and shows or hides the helper panel; a name
     * with no helper panel is ignored. To hide, the panel is hidden first and the frame then
     * shrinks by the panel's current height. To show, the frame first grows by the panel's
     * preferred height, and the panel is made visible on a later event-dispatch pass. Example: a
     * frame of 400 with a preferred height of 120 becomes 520, then the panel appears. Toggle
     * state is not changed.
     */
    public void setPluginVisible(String pluginName, boolean isSelected, boolean viaSetterOnly, boolean suppressFrameResize)
    {
        final JComponent helperPanel = pluginPanel.getHelperPluginPanels().get(pluginName);
        if (helperPanel != null)
        {
            // if its shrinking, hide it before resizing frame
            final boolean visible = isSelected;
            if (visible == false)
            {
                helperPanel.setVisible(visible);
            }

            boolean resized = false;
            // For a TargetPluginPanel the frame is left alone, but being marked as resized still
            // defers showing the panel. For other panel types, suppression has no effect.
            if (suppressFrameResize && helperPanel instanceof TargetPluginPanel)
            {
                // target plugin panels skip the frame resize when suppressed
                resized = true;
            }

            if (!resized)
            {
                // With no parent frame, resized stays false and the panel is shown immediately.
                ILFrame frame = View.getParentILFrame(this);
                if (frame != null)
                {
                    resized = true;
                    Dimension dim = frame.getSize();

                    if (visible == false)
                    {
                        // Shrinking uses the laid-out height of the panel being hidden, while
                        // growing below uses the preferred height.
                        Dimension panelDim = helperPanel.getSize();
                        dim.height -= panelDim.height;
                        frame.setSize(dim);
                    }
                    else
                    {
                        Dimension prefDim = helperPanel.getPreferredSize();
                        dim.height += prefDim.height;
                        frame.setSize(dim);
                    }
                }
            }

            // if it's growing, resize frame before making visible
            if (visible == true)
            {
                if (resized)
                {
                    // show the component later, after the frame resize has been processed
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run()
                        {
                            helperPanel.setVisible(visible);
                        }
                    });
                }
                else
                {
                    helperPanel.setVisible(visible);
                }
            }
        }
    }

    /**
     * These attributes are cleared and refilled on each performPluginConfirmAbilities, so values
     * set through setOrderActionAttributes last only until the next send.
     */
    public OrderAttributes getOrderActionAttributes()
    {
        return (OrderAttributes)multiOrderAction.getActionAt(0).getAttributes();
    }

    public void setOrderActionAttributes(OrderAttributes attributes)
    {
        multiOrderAction.getActionAt(0).setAttributes(attributes);
    }

    public OrderAttributes getInitialOrderActionAttributes()
    {
        return initAttributes;
    }

    public void setIntitialOrderActionAttributes(OrderAttributes attributes)
    {
        initAttributes = attributes;
    }

    /**
     * This action is replaced by multiOrderAction on the next performPluginConfirmAbilities.
     */
    public void setPluginPanelOrderAction(OrderAction action)
    {
        pluginPanel.setOrderAction(action);
    } 

    /**
     * Events are dropped entirely while the depth view is hidden. Remapping changes the passed
     * event object itself.
     */
    public void notifyPlugins(DepthTicketView view, AutoPluginActionEvent pluginEvent)
    {
        // notify plugins only if the depth view container is visible
        if (view.isVisible())
        {
            // remap the event to the original source, if one is known
            if (pluginEventSource != null)
            {
                pluginEvent.setEventSource(pluginEventSource);
            }
            notifyPlugins(pluginEvent);
        }
    }

    /**
     * Listeners are iterated over an array copy, so one may add or remove listeners during
     * dispatch. An exception in one listener is swallowed so the rest still run. After dispose
     * this does nothing.
     */
    public void notifyPlugins(AutoPluginActionEvent pluginEvent)
    {
        if (pluginPanel != null)
        {
            for (ActionListener listener : pluginPanel.autoPluginActionEventListeners.toArray(new ActionListener[0]))
            {
                try
                {
                    listener.actionPerformed(pluginEvent);
                } catch (Throwable e) { }
            }
        }
    }

    /**
     * Puts a toolbar row of toggles at the top and stacks the helper panels vertically in a scroll
     * pane. Each toggle controls exactly one panel.
     */
    private class PluginContainerPanel extends JPanel
    {
        /**
         * Keeps the toggles in the panel's sorted plugin order. getVisiblePlugins, and through it
         * saveLayout, return names in this order.
         */
        List<PluginToggle> pluginCheckboxList = new ArrayList<PluginToggle>();

        public PluginContainerPanel(PluginPanel pluginPanel)
        {
            // use form layout with parallel column 
            CellConstraints cell = new CellConstraints();

            // The layout starts with one 3dlu leading column. The toggles sit in row 2, between a
            // 2dlu gap and a 1dlu gap.
            FormLayout layout = new FormLayout("3dlu", "2dlu, default, 1dlu");
            LAFToolbarPanel toggleCache = new LAFToolbarPanel(layout);

            FormLayout contentLayout = new FormLayout("fill:default:grow");
            JPanel contentCache = new JPanel(contentLayout);

            // get plugin list
            Map<String, JComponent> map = pluginPanel.getHelperPluginPanels();
            List<String> plugins = pluginPanel.getPluginPanelsSorted();
            // Skips null names, plugins without a helper panel, and BundledPlugin in any letter
            // case.
            for (String pluginName : plugins)
            {
                if (pluginName == null)
                {
                    continue;
                }

                JComponent comp = map.get(pluginName);
                String longTitle = pluginPanel.getPluginDisplayName(pluginName);
                String shortTitle = pluginPanel.getPluginShortDisplayName(pluginName);

                if ((comp != null) && (!"BundledPlugin".equalsIgnoreCase(pluginName)))
                {
                    PluginToggle toggle = new PluginToggle(pluginName, shortTitle, longTitle, comp);
                    pluginCheckboxList.add(toggle);

                    // add one column to toggle panel
                    layout.appendColumn(ColumnSpec.decode("default"));

                    // group the new column with the other toggle columns
                    int col = layout.getColumnCount();
                    // Grouped columns are given equal widths, so all toggles come out the same
                    // width.
                    layout.addGroupedColumn(col);

                    // Example: the first toggle appends column 2 beside the leading 3dlu column,
                    // then a 3dlu spacer at column 3, so the second toggle lands at column 4.
                    toggleCache.add(toggle, cell.xy(col, 2));
                    layout.appendColumn(ColumnSpec.decode("3dlu"));

                    // render parallel plugin
                    contentLayout.appendRow(RowSpec.decode("default"));
                    // Each plugin panel gets its own row followed by a 1dlu spacer, so the panels
                    // occupy rows 1, 3, 5 and so on.
                    int row = contentLayout.getRowCount();
                    contentCache.add(comp, cell.xy(1, row));
                    contentLayout.appendRow(RowSpec.decode("1dlu"));

                }
            }

            // All toggles start selected, so every panel begins visible.
            setPluginsVisible(true);

            JScrollPane scrollPane = new JScrollPane(contentCache, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            scrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor());

            setLayout(new BorderLayout());
            add(toggleCache, BorderLayout.NORTH);
            add(scrollPane, BorderLayout.CENTER);
        }

        public void dispose()
        {
            for (PluginToggle toggle : pluginCheckboxList)
            {
                toggle.dispose();
            }

            pluginCheckboxList.clear();
            removeAll();
        }

        public List<String> getVisiblePlugins()
        {
            List<String> list = new ArrayList<String>();

            for (PluginToggle toggle : pluginCheckboxList)
            {
                if (toggle.isSelected())
                {
                    String pluginName = toggle.getPluginName();
                    list.add(pluginName);
                }
            }

            return list;
        }

        /**
         * Applies the list as the exact visible set: names missing from it are deselected, and
         * listed names with no toggle are ignored.
         */
        public void setPluginsVisible(final List<String> pluginNames)
        {
            for (PluginToggle toggle : pluginCheckboxList)
            {
                String pluginName = toggle.getPluginName();
                toggle.setSelected(pluginNames.contains(pluginName));
            }
        }

        public void setPluginsVisible(final boolean visible)
        {
            for (PluginToggle toggle : pluginCheckboxList)
            {
                toggle.setSelected(visible);
            }
        }
    }

    /**
     * Whether the toggle is selected drives the visibility of its plugin panel, both on a user
     * click and on programmatic setSelected.
     */
    private class PluginToggle extends NColoredToggleButton implements ActionListener
    {
        private JComponent pluginComp;
        private String pluginName, displayName;

        public PluginToggle(String pluginName, String shortTitle, String longTitle, JComponent pluginComp)
        {
            super(shortTitle, null, false);
            this.pluginComp = pluginComp;
            this.pluginName = pluginName;

            this.displayName = shortTitle;

            // A tooltip is set only when the long title differs from the short one, ignoring case.
            if (longTitle != null && !longTitle.equalsIgnoreCase(shortTitle))
            {
                setToolTipText(longTitle);
            }

            setForeground(LAFSettings.getToolBarFgColor());
            addActionListener(this);

            NSwingUtils.setMargin(this, new Insets(0, 0, 0, 10));
            setIconTextGap(2);
        }

        public void dispose()
        {
            removeActionListener(this);

            pluginComp = null;
            pluginName = null;
            displayName = null;
        }

        /**
         * @return the pluginName
         */
        public String getPluginName()
        {
            return pluginName;
        }

        @Override
        public void setSelected(boolean flag)
        {
            // Overridden because programmatic setSelected does not fire an ActionEvent, so without
            // this override loading a layout would not update the panels.
            super.setSelected(flag);
            updateVisibleState();
        }

        private void updateVisibleState()
        {
            pluginComp.setVisible(isSelected());
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // By the time the action event arrives, the click has already flipped the selection,
            // so the panel simply follows it.
            updateVisibleState();
        }
    }
}
