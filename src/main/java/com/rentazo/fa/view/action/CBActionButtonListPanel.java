/*
 * Rebuilds the basket's action button panels when a layout or template is loaded, and builds a
 * context menu with three add items that each narrow the accepted action types before a new button
 * is created. The narrowing works by temporarily replacing the inherited buttonTypesAccepted list:
 * actionPerformed saves it, lets the chosen command change it, and restores it afterwards. Two
 * static helpers read a boolean view flag from properties and enable the action buttons of a
 * table's container.
 */
package com.rentazo.fa.view.action;

import com.google.common.collect.Lists;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.account.filter.AccountAction;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleLeggedOrderActionTM;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.TMProperties;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.data.tm.template.TemplateLayout;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.HelpAction;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.oe.orderlibrary.ActionSynchronizerUI;
import com.rentazo.fa.view.tm.container.AbstractTMPanel;
import com.rentazo.fa.view.tm.container.ActionButtonTMPanel;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.TMTableUtil;
import com.rentazo.resources.ResourceHandler;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

public class CBActionButtonListPanel 
    extends ActionButtonListPanel
{
    /** String constants */
    static final ResourceHandler STRINGS =
            Resource.getResource(TradeManagerLangBundle.class);

    static final String PORTFOLIO_ACTION_ITEM = 
        STRINGS.getString("tm.item.action.portfolio");
    static final String SINGLE_ROW_ACTION_ITEM =
        STRINGS.getString("tm.item.action.row.single");
    static final String SETUP_FILTER_ACTION_ITEM =
        STRINGS.getString("tm.item.action.filter.setup");

    
    /**
     * CBActionButtonListPanel default constructor
     * @param orientation  the button list panel's orientation
     * @param enabledMask   the button list panel's enabled mask
     * @param parentComp the button list panel's parent Component Object
     */
    public CBActionButtonListPanel(int orientation, int enabledMask, 
            Component parentComp)
    {
        super(orientation,enabledMask,parentComp);
        // Turned off once the superclass has finished its setup, so each panel instance starts out
        // refusing duplicate button names.
        setAllowDuplicateNames(false);
    }    
      
    
    @Override
    public void loadLayout(String name, SettingsData layout)
    {    
        // The tracked panels and every ActionButtonPanel child of theButtonPanel are dropped
        // before the superclass loads the named layout, so panels from the previous layout are
        // gone by the time the new ones are added.
        buttonPanels.clear();
        Component[] components = theButtonPanel.getComponents();
        List<Component> removedComonents = Lists.newArrayList();
        for (Component component : components) {
            if (component instanceof ActionButtonPanel) {
                removedComonents.add((ActionButtonPanel) component);
            }
        }
        
        // Children are collected first and removed in a second pass, keeping removal out of the
        // loop that inspects them.
        for (Component component : removedComonents) {
            theButtonPanel.remove(component);
        } 
        
        super.loadLayout(name,layout);        
    }
    
    
    
    @Override
    public void loadTemplate(BasketType basketType, String keyPrefix, TemplateLayout layout)
    {
        // Unlike loadLayout, a template load also empties buttonList, so no buttons from the
        // earlier layout carry over.
        buttonPanels.clear();
        buttonList.clear();
        Component[] components = theButtonPanel.getComponents();
        List<Component> removedComonents = Lists.newArrayList();
        for (Component component : components) {
            if (component instanceof ActionButtonPanel) {
                removedComonents.add((ActionButtonPanel) component);
            }
        }
        
        for (Component component : removedComonents) {
            theButtonPanel.remove(component);
        } 
        super.loadTemplate(basketType, keyPrefix, layout);
        // Redraws the panel once the old children are removed and the template's panels are in
        // place.
        repaint();        
    }

    /**
     * This is where the context menu defined
     */
    @Override
    protected void setupPopupMenu()
    {
        // A fresh menu is built on each call. The three add items share this panel as their
        // listener and are told apart by their text in actionPerformed, so these strings must stay
        // distinct.
        popupMenu = new NPopupMenu();
        popupMenu.setFont(menuFont);
        
        JMenuItem addMI = new JMenuItem(PORTFOLIO_ACTION_ITEM);
        popupMenu.add(addMI);
        addMI.setFont(menuFont);
        addMI.addActionListener(this);
        
        addMI = new JMenuItem(SINGLE_ROW_ACTION_ITEM);
        popupMenu.add(addMI);
        addMI.setFont(menuFont);
        addMI.addActionListener(this);
        
        addMI = new JMenuItem(SETUP_FILTER_ACTION_ITEM);
        popupMenu.add(addMI);
        addMI.setFont(menuFont);
        addMI.addActionListener(this);
        
        syncMI = new JMenuItem(SYNC_WITH_ORDER_LIBRARIES);
        syncMI.setFont(menuFont);
        syncMI.addActionListener(this);
        popupMenu.add(new JSeparator());
        lockButtonsMI = new JCheckBoxMenuItem(LOCK_BUTTONS_ITEM);
        popupMenu.add(lockButtonsMI);
        lockButtonsMI.setFont(menuFont);
        lockButtonsMI.addActionListener(this);
        // The check mark mirrors the lock state at the time the menu is built.
        lockButtonsMI.setState(isButtonsLocked());
        
        // help
        if (UserData.getMasterUser().isFeatureEnabled(58)) {
            // Only reached when the master user has feature 58 enabled.
            popupMenu.add(new JSeparator());
            JMenuItem helpMI = new JMenuItem(HELP_MENU_ITEM);
            helpMI.setFont(menuFont);
            HelpAction helpAction = new HelpAction();
            helpAction.setSource(this);
            helpMI.addActionListener(helpAction);
            popupMenu.add(helpMI);
        }
    }
    /*
     * Override and trap our own menu action commands
     */
    @Override
    public void actionPerformed(ActionEvent e) 
    {
        // Copy of the accepted types taken before any command runs. It is restored at the end, so
        // the narrowing below applies only while doAddNewButton runs.
        ArrayList<Class<?>> tempButtonTypesAccepted = new ArrayList<Class<?>>();
        tempButtonTypesAccepted.addAll(buttonTypesAccepted);
        String command = e.getActionCommand();

        if (PORTFOLIO_ACTION_ITEM.equals(command)) {

            buttonTypesAccepted.clear();
            // Portfolio buttons accept only SingleLeggedOrderActionTM.
            buttonTypesAccepted.add(SingleLeggedOrderActionTM.class);
            doAddNewButton();
        }

        else if (SINGLE_ROW_ACTION_ITEM.equals(command)) {
            buttonTypesAccepted.clear();
            // Row buttons accept each type listed in ActionButtonDefinitionDialog.TM_ROW_TYPES.
            for (Class<?> type : ActionButtonDefinitionDialog.TM_ROW_TYPES) {
                buttonTypesAccepted.add(type);
            }
            doAddNewButton();
        }

        else if (SETUP_FILTER_ACTION_ITEM.equals(command)) {
            buttonTypesAccepted.clear();
            // Filter setup buttons accept only AccountAction.
            buttonTypesAccepted.add(AccountAction.class);
            doAddNewButton();
        }

        else if (LOCK_BUTTONS_ITEM.equals(command)) {
            toggleLockButtons();
        }

        else if (SYNC_WITH_ORDER_LIBRARIES.equals(command)) {
            ActionSynchronizerUI.synchronizeWithOrderLibraries(this, NeoPluginNamedListCollection.getCompleteActionsList(UserData.getMasterUser()), UserData.getMasterUser());
            }
        else if (isOrderSlicingEnabled() && e.getSource() == showOrderSlicingChoicesMI) {
            // Checked only after every command string has failed to match, and only while order
            // slicing is on and the click came from the slicing choices item.
            ActionButtonListPanelChangedEvent menuChangedEvent= new ActionButtonListPanelChangedEvent(this,1);
            EventRegistry.postEvent("ActionButtonListPanelChangedEvent", menuChangedEvent);
        }

        // Restores the saved types after every command, including ones that never changed them.
        buttonTypesAccepted.clear();
        buttonTypesAccepted.addAll(tempButtonTypesAccepted);
             
     }
    
    /**
     * Generic static helper to see if a given viewtype has been turned on 
     * for some object
     * @param viewType the view type prefixing the property key
     * @param defaults the properties to read from
     * @param property the property key suffix
     * @return true if the property is set to true
     */
    public static boolean isLayoutShowing(TMView viewType,
                                          TMProperties defaults,
                                          String property) {
        // The key is the view's string form followed by the suffix. For example, a view printing
        // as "Basket" with suffix ".grid" reads "Basket.grid". A missing key falls back to
        // "false".
        String result = defaults.getProperty(viewType + property,
                                             Boolean.FALSE.toString());
        // parseBoolean gives true only for "true" in any letter case; any other value, such as
        // "yes", gives false.
        return Boolean.parseBoolean(result);
    }

    public static void enableActionButtons(TMTable table)
    {
        // Looks up the table's owning panel, then enables buttons only on its sub-panels that are
        // ActionButtonTMPanel and skips all the others.
        AbstractTMPanel parentPanel = TMTableUtil.getParentContainer(table);
        
        parentPanel.subPanels()
            .filter(p -> p instanceof ActionButtonTMPanel)
            .map(p -> (ActionButtonTMPanel) p)
            .forEach(b -> b.enableActionButtons());
    }
}
