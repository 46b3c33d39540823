/*
 * Builds the hover toolbar shown as a navigation tooltip and wires its buttons. createNavToolBar
 * puts an options button and a close button in a transparent panel, then addFeatures adds one
 * ShelfButton for each feature that NavToolSettings enables for the named setting, skipping
 * features that do not fit the hovered parent or symbol. Every feature button gets a
 * ButtonPressAction that shares the same NavToolTipProperties map, which holds "parent",
 * "rowObject", "screenPoint", "symbolData" and "hoveredObjectCallback". On a click the action
 * first hands the map to the callback, then runs an order analysis, adds an alert or posts an
 * OpenWindow event. Static helpers read delays and flags from the NavToolSettings singleton, and
 * pick colours that fall back from the launcher settings to the look-and-feel to system colours.
 */
package com.rentazo.fa.view;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.properties.AlertProperties;
import com.rentazo.fa.event.OpenWindowEvent;
import com.rentazo.fa.resources.ColorSchemesBundle;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.alert.actions.AddAlertAction;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.launchbar.LaunchToolConstants;
import com.rentazo.fa.view.launchbar.MenuFeature;
import com.rentazo.fa.view.oe.OEAccountView;
import com.rentazo.fa.view.oe.OEAverageView;
import com.rentazo.fa.view.oe.OEClosedPositionsView;
import com.rentazo.fa.view.oe.OEOpenPositionsView;
import com.rentazo.fa.view.oe.OrderAnalyzeAction;
import com.rentazo.fa.view.quickquote.QQView;
import com.rentazo.fa.view.qw.QWTable;
import com.rentazo.fa.view.tm.table.tree.AbstractTreeTableNode;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;
import com.rentazo.fa.view.toolbar.ShelfButton;
import com.rentazo.fa.view.toolbar.SoftClipRoundedPanel;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.Util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXButton;
import org.jdesktop.swingx.JXPanel;

public class NavToolTipUtil
{
    /**
     * Click handler for one feature button; it holds the properties map and the feature it was
     * built with, and every button on one toolbar refers to the same map.
     */
    public static class ButtonPressAction
    extends AbstractAction
    {
        final MenuFeature         feature;
        final NavToolTipProperties properties;

        public ButtonPressAction(NavToolTipProperties properties, MenuFeature feature)
        {
            super();
            this.feature = feature;
            this.properties = properties;
        }

        public MenuFeature getMenuFeature()
        {
            return feature;
        }

        public NavToolTipProperties getProperties()
        {
            return properties;
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // The callback runs before any feature-specific work and receives the whole map; a
            // missing entry or one of another type is skipped by the instanceof check.
            Object object = properties.get("hoveredObjectCallback");
            if(object instanceof NavToolTipCallBack)
            {
                ((NavToolTipCallBack)object).performCallBack(properties);
            }

            // Feature ID 60 runs an OrderAnalyzeAction on the hovered row; the "rowObject" entry
            // must match the parent, a MessageTableRowAdaptor for an OEAccountView or an
            // AbstractTreeTableNode for a TreeTMTable, or the cast throws ClassCastException, and
            // any other parent type does nothing.
            if(feature.getID() == 60)
            {
                Object parentObject = properties.get("parent");

                if(parentObject instanceof OEAccountView)
                {
                    OEAccountView view = (OEAccountView)parentObject;
                    MessageTableRowAdaptor rowObject = (MessageTableRowAdaptor)properties.get("rowObject");

                    OrderAnalyzeAction tempAction = new OrderAnalyzeAction(view, rowObject);
                    Point point = (Point)properties.get("screenPoint");
                    // The hover point is passed to the action as its own "screenPoint" value; a
                    // missing entry passes null.
                    tempAction.putValue("screenPoint", point);
                    tempAction.actionPerformed(new ActionEvent(parentObject, 60, "ActionCommandKey"));
                }
                else if(parentObject instanceof TreeTMTable)
                {
                    TreeTMTable tableAdapter = (TreeTMTable)parentObject;
                    AbstractTreeTableNode node = (AbstractTreeTableNode)properties.get("rowObject");

                    OrderAnalyzeAction tempAction = new OrderAnalyzeAction(tableAdapter, "temp title", node);
                    Point point = (Point)properties.get("screenPoint");
                    tempAction.putValue("screenPoint", point);
                    tempAction.actionPerformed(new ActionEvent(parentObject, 60, "ActionCommandKey"));
                }
            }
            else if(feature.getID() == 1)
            {
                // add an alert with no alert view attached
                AddAlertAction addAlertAction = new AddAlertAction();
                addAlertAction.setAlertView(null);
                // The source of the event is this action, not the clicked button, and the command
                // string is AlertProperties.BASIC_TYPE.
                addAlertAction.actionPerformed(
                    new ActionEvent(this, ActionEvent.ACTION_PERFORMED, AlertProperties.BASIC_TYPE));
            }
            else
            {
                String actionCommand = feature.getActionCommand();

                // An empty command is ignored here; a null command never reaches this point,
                // because createShelfButton installs no action for it.
                if((actionCommand != null) && (actionCommand.length() > 0))
                {
                    OpenWindowEvent event = new OpenWindowEvent(this, actionCommand);
                    event.setLoadSymbol(false); // indicate symbol data load not required

                    // pass on the key modifiers of the triggering event
                    event.setKeyModifier(e.getModifiers());

                    // Opening the window is left to whatever listens on the "OpenWindow" channel
                    // of EventRegistry.
                    EventRegistry.postEvent("OpenWindow", event);
                }
            }
        }
    }

    /**
     * Maps a size code to icon pixels: 0 gives a fixed 24x24, 1 the medium size, 2 the large size,
     * 3 the largest LaunchToolConstants size, and any other code falls back to medium; a new
     * Dimension is returned on each call.
     */
    protected static Dimension getIconSize(int size)
    {
        Dimension dim = new Dimension();

        switch(size)
        {
            case 0:
                dim.width = 24;
                dim.height = 24;
                break;

            case 1:
                dim.width = LaunchToolConstants.MEDIUM_ICON_WIDTH;
                dim.height = LaunchToolConstants.MEDIUM_ICON_HEIGHT;
                break;

            case 2:
                dim.width = LaunchToolConstants.LARGE_ICON_WIDTH;
                dim.height = LaunchToolConstants.LARGE_ICON_HEIGHT;
                break;

            case 3:
                dim.width = LaunchToolConstants.ENORMAS_ICON_WIDTH;
                dim.height = LaunchToolConstants.ENORMAS_ICON_HEIGHT;
                break;

            default:
                dim.width = LaunchToolConstants.MEDIUM_ICON_WIDTH;
                dim.height = LaunchToolConstants.MEDIUM_ICON_HEIGHT;
                break;
        }

        return (dim);
    }

    /**
     * Adds a transparent rounded panel of feature buttons to mainPanel, three per row ("wrap 3"),
     * then wraps so later components start a new line; buttons use size code 0 (24x24, text to the
     * right) and display type 2, so their labels show.
     */
    public static void addFeatures(NavToolTipProperties properties, JPanel mainPanel, NavToolSettings settings, NavToolSettings.NAMES settingName)
    {
        int buttonSize = 0;
        int displayType = 2;

        SoftClipRoundedPanel buttonPanel = new SoftClipRoundedPanel(new MigLayout("insets 0 0 0 0, wrap 3"));
        buttonPanel.setOpaque(false);
        buttonPanel.setBackground(ColoredButtonUtil.white150);

        for(MenuFeature f : settings.getEnabledFeatures(settingName))
        {
            // skip features that don't apply to the current parent or symbol
            Object parentObject = properties.get("parent");
            Object symbolDataObject = properties.get("symbolData");

            // Skip rules, checked for each feature (&& binds tighter than ||, so each clause
            // stands alone): the quick-quote feature when the parent is a QQView, the alert
            // feature when there is no symbol data, every feature but alert when a QWTable holds
            // an option symbol, and feature 60 on open-position, closed-position and average
            // views.
            if(((f.getID() == MenuFeatureData.getMenuFeatureByLayoutID("QuickQuoteF").getID()) && parentObject instanceof QQView) || ((f.getID() == MenuFeatureData.getMenuFeatureByLayoutID("AlertF").getID())
                && (symbolDataObject == null)) || (parentObject instanceof QWTable) && (symbolDataObject instanceof SymbolData)
                && ((SymbolData)symbolDataObject).isOption() && (f.getID() != MenuFeatureData.getMenuFeatureByLayoutID("AlertF").getID()) || (f.getID() == 60)
                && ((parentObject instanceof OEOpenPositionsView) || (parentObject instanceof OEClosedPositionsView) || (parentObject instanceof OEAverageView)))
            {
                continue;
            }

            ShelfButton button = createShelfButton(properties, f, 2, buttonSize);

            if(button != null)
            {
                buttonPanel.add(button.getComponent());
            }
        }

        mainPanel.add(buttonPanel, "wrap");
    }

    /**
     * Builds one button for a feature: a colour icon at the getIconSize size, text only for
     * display types 1 and 2, launcher colours and fixed padding. An action is installed only if
     * the feature has an action command.
     */
    public static ShelfButton createShelfButton(NavToolTipProperties properties, MenuFeature feature, int displayType, int buttonSize)
    {
        Dimension buttonDimension = getIconSize(buttonSize);
        IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier();
        String actionCommandString = feature.getActionCommand();
        ShelfButton newTool = null;
        String toolName = feature.getShortName();
        String toolTip = feature.getTooltip();

        // ARE WE GENERATING BLACK AND WHITE ICONS
        Icon icon;
        Icon rolloverIcon;

        // we do a color icon plain regardless if we only do color
        boolean generateBW = false;

        // With generateBW false the else branch runs: for size 0 the plain icon is 24x24 and the
        // rollover icon is 26x26, two pixels larger each way.
        if(generateBW)
        {
            icon = feature.getScaledGrayIcon(new Dimension(buttonDimension.width, buttonDimension.height), true);
            rolloverIcon = feature.getScaledColorIcon(new Dimension(buttonDimension.width, buttonDimension.height), true);
        }
        else
        {
            icon = feature.getScaledColorIcon(new Dimension(buttonDimension.width, buttonDimension.height), true);
            rolloverIcon = feature.getScaledColorIcon(new Dimension(buttonDimension.width + 2, buttonDimension.height + 2), true);
        }

        newTool = new ShelfButton(icon, toolName);

        JXButton button = newTool.getComponent();
        Color drawClientColor = new Color(0, 0, 0, 0);

        // display text based on layout size
        newTool.setShowText((displayType == 2) || (displayType == 1));


        newTool.setRolloverIcon(rolloverIcon);

        button.setFocusable(false);

        // Size 0 lays out like a list row, a left-aligned icon with text on its right; larger
        // sizes centre the text and top-align the content.
        if(buttonSize == 0)
        {
            button.setVerticalTextPosition(SwingConstants.CENTER);
            button.setHorizontalTextPosition(SwingConstants.RIGHT);
            button.setHorizontalAlignment(SwingConstants.LEFT);
            button.setVerticalAlignment(SwingConstants.CENTER);
        }
        else
        {
            button.setHorizontalAlignment(SwingConstants.CENTER);
            button.setVerticalTextPosition(SwingConstants.CENTER);
            button.setHorizontalTextPosition(SwingConstants.CENTER);
            button.setVerticalAlignment(SwingConstants.TOP);
        }

        ResourceManager.getResourceHandler(ColorSchemesBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

        // change colors to reflect current color scheme
        drawClientColor = getBackgroundColor();

        Color textColor = getForegroundColor();


        // Colours come from getBackgroundColor and getForegroundColor, so each button follows the
        // launcher bar's colours.
        newTool.setColors(drawClientColor, textColor);

        // set the space allotted around the button's icon and text
        newTool.setPadding(new Insets(1, 1, 2, 2), new Insets(1, 5, 1, 5));

        if(newTool != null)
        {
            // Even features that ButtonPressAction handles by ID (60 and 1) need a non-null action
            // command, or the button stays disabled with no action.
            if(actionCommandString == null)
            {
                newTool.setEnabled(false);
            }
            else
            {
                newTool.setEnabled(true);
                newTool.installAction(new ButtonPressAction(properties, feature));
            }
        }

        return (newTool);
    }

    /**
     * Read from the general settings on every call, so a changed setting applies to the next
     * tooltip; the unit is whatever the setting stores.
     */
    public static int getInitalDelay()
    {
        NavToolSettings navSettings = NavToolSettings.getInstance();
        return (navSettings.getGeneralSetting().showDelay.getInteger());
    }

    /**
     * The ending delay comes from the same general settings object and is also read on every call.
     */
    public static int getEndingDelay()
    {
        NavToolSettings navSettings = NavToolSettings.getInstance();
        return (navSettings.getGeneralSetting().endDelay.getInteger());
    }

    /**
     * The alt-click flag is read fresh from the general settings on each call.
     */
    public static boolean isAltClickEnabled()
    {
        NavToolSettings navSettings = NavToolSettings.getInstance();
        return (navSettings.getGeneralSetting().altClickEnabled.getBool());
    }

    /**
     * The general "enabled" flag, which this code names auto-show.
     */
    public static boolean isAutoShowEnabled()
    {
        NavToolSettings navSettings = NavToolSettings.getInstance();
        return (navSettings.getGeneralSetting().enabled.getBool());
    }

    /**
     * True only when the named setting is switched on and at least one feature is enabled for it,
     * so an empty toolbar is never reported as enabled; the feature list is fetched only when the
     * flag is on.
     */
    public static boolean isEnabled(NavToolSettings.NAMES settingName)
    {
        NavToolSettings navSettings = NavToolSettings.getInstance();
        NavToolSetting setting = navSettings.getNavToolSetting(settingName);
        boolean enabled = setting.enabled.getBool();

        if(enabled)
        {
            List<MenuFeature> featureList = navSettings.getEnabledFeatures(settingName);
            enabled = featureList.size() >= 1;
        }

        return (enabled);
    }

    /**
     * Assembles the whole tooltip: the options button is pinned top-left and the close button
     * top-right, both on y 0 through MigLayout constraints, and the feature grid follows below
     * them.
     */
    public static JPanel createNavToolBar(NavToolTipProperties properties, NavToolSettings.NAMES settingName)
    {
        NavToolSettings navSettings = NavToolSettings.getInstance();
        JXPanel contentPanel = new JXPanel(new MigLayout("insets 10 1 10 1"));
        contentPanel.setBackground(new Color(0, 0, 0, 0));

        String imagesPath = Util.getImageResourceFolder();

        Icon goptionsIcon = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/goptions.svg", 12);
        ToolBarButton goptionsButton = new ToolBarButton(goptionsIcon, null);
        Action setupAction = new NavToolTipSetupAction();
        setupAction.putValue(Action.SMALL_ICON, goptionsButton.getIcon()); // use for simple
        // tooltip hint
        goptionsButton.putClientProperty("parent", properties.get("parent"));
        goptionsButton.putClientProperty("hoveredObjectCallback", properties.get("hoveredObjectCallback"));
        goptionsButton.setAction(setupAction);
        contentPanel.add(goptionsButton, "y 0, west, id prefsButt");

        Icon closeIcon = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/x.svg", 12);
        ToolBarButton closeButton = new ToolBarButton(closeIcon, null);
        Action closeAction = new CloseAction();
        closeAction.putValue(Action.SMALL_ICON, closeButton.getIcon()); // use for simple
        // tooltip hint
        closeButton.putClientProperty("parent", properties.get("parent"));
        closeButton.putClientProperty("hoveredObjectCallback", properties.get("hoveredObjectCallback"));
        closeButton.setAction(closeAction);
        contentPanel.add(closeButton, "y 0, east, id closeButt");

        addFeatures(properties, contentPanel, navSettings, settingName);

        return (contentPanel);
    }

    /**
     * Handles the close button by calling the hover callback with null instead of the properties
     * map; it does nothing when the source is not a button or has no callback.
     */
    private static class CloseAction
    extends AbstractAction
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            Object sourceObj = e.getSource();

            if(sourceObj instanceof AbstractButton)
            {
                AbstractButton button = (AbstractButton)sourceObj;
                Object callBackObj = button.getClientProperty("hoveredObjectCallback");

                if(callBackObj instanceof NavToolTipCallBack)
                {
                    ((NavToolTipCallBack)callBackObj).performCallBack(null);
                }
            }
        }
    }

    /**
     * The fallback order is the launcher bar setting, then the look-and-feel "ToolBar.background",
     * then SystemColor.control, so the result is never null.
     */
    public static Color getBackgroundColor()
    {
        // tooltips should match launcher bar settings
        Color color = LAFSettings.getLauncherBgColor();

        if(color == null)
        {
            color = UIManager.getColor("ToolBar.background");
        }

        if(color == null)
        {
            color = SystemColor.control;
        }

        return (color);
    }

    /**
     * Uses the same fallback order for text: launcher setting, then "ToolBar.foreground", then
     * SystemColor.controlText.
     */
    public static Color getForegroundColor()
    {
        // tooltips should match launcher bar settings
        Color color = LAFSettings.getLauncherFgColor();

        if(color == null)
        {
            color = UIManager.getColor("ToolBar.foreground");
        }

        if(color == null)
        {
            color = SystemColor.controlText;
        }

        return (color);
    }
}
