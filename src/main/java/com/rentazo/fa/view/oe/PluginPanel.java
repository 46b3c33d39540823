/*
 * Hosts the order ticket's plugin panels inside one growing column and runs the plugins' confirm
 * steps before an order is sent. The constructor loads the auto plugin list and installs
 * contentsPanel. initPluginPanel (or initChangeTicketPluginPanel) then preps the matching auto
 * plugins and adds the panels of helper plugins registered beforehand, each through addPluginComp,
 * which rebuilds every row by display tier. performConfirmAbilities later walks the same auto
 * plugins and hands each order of a MultiOrderAction to the parent as the confirming action. The
 * name lookups read the maps filled during init.
 */
package com.rentazo.fa.view.oe;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.plugin.AutoPluginList;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.PluginHints;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.OrderChangeTicketAutoPluginTag;
import com.rentazo.fa.data.plugin.action.defaultactions.OrderTicketAutoPluginTag;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.plugin.bundled.BundledPlugin;
import com.rentazo.fa.plugin.targetManager.TargetPlugin;
import com.rentazo.fa.view.action.PluginParentPanelInterface;
import com.rentazo.fa.view.plugin.PluginDisplayTag;
import com.rentazo.util.IntHashtable;
import com.rentazo.util.StringOut;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PluginPanel
        extends JPanel
{
  /**
   * Read directly by performConfirmAbility, so a MultiOrderAction must be installed through
   * setOrderAction before confirming. getOrderAction puts a SingleOrderAction here only when it is
   * read while still null.
   */
  protected NeoAction orderAction;
  protected NeoAction confirmingAction;

  protected List<NeoPlugin> registeredHelperPlugins = new Vector<>(); // thread safe

  /**
   * addPluginComp places this panel in display tier 0 even though it carries no PluginDisplayTag.
   */
  protected JPanel pluginButtonPanel; // plugin buttons would be added to this

  protected boolean frozen = false;

  protected boolean panelVotesToEnableSend = true; // auto plugin state

  /**
   * Maps each helper plugin name to its confirm panel and is filled by initPluginPanel.
   * isPluginActive reports whether a key is present, while isPluginVisible reports the panel's
   * visible flag.
   */
  Map<String, JComponent> helperPluginPanels = new HashMap<>();

  public List<ActionListener> autoPluginActionEventListeners = new Vector<>();

  /**
   * Loaded once in the constructor. Once cleanup empties it, init adds nothing and the confirm
   * walks find no plugins.
   */
  private final List<NeoPlugin> allAutoPlugins;

  /**
   * Holds every auto plugin seen during init, keyed by name, whatever its tag, enabled state or
   * exclusion, so display-name lookups work for all of them. A later plugin with the same name
   * replaces the earlier one.
   */
  private Map<String, NeoPlugin> pluginsMap = new HashMap<>();

  /**
   * Names that init skips and that performConfirmAbility treats as agreeing.
   */
  private List<String> excludedPlugins = new ArrayList<>();

  /**
   * The only child of this panel; addPluginComp removes and re-adds all of its rows each time.
   */
  private JPanel contentsPanel = new JPanel();
  /**
   * Component names in row order, cleared and refilled together with the rows.
   */
  private List<String>
          contentPanelNames = new ArrayList<>();

  Logger log = LoggerFactory.getLogger(PluginPanel.class);

  PluginParentPanelInterface pluginParent;

  public PluginPanel(PluginParentPanelInterface parent, List<String> excludePlugins) {

    // A null or empty list excludes nothing. The names are copied, so later changes to the
    // caller's list have no effect.
    this(parent);
    if (excludePlugins != null && !excludePlugins.isEmpty()) {
      this.excludedPlugins.addAll(excludePlugins);
    }
  }

  public PluginPanel(
          PluginParentPanelInterface parent)
  {
    this.pluginParent = parent;
    // A single column and row that both grow, so contentsPanel at cell 1,1 takes all the space
    // this panel is given.
    super.setLayout(new FormLayout("fill:default:grow", // columns
            "fill:default:grow")); // rows
    this.add(this.contentsPanel, "1,1");
    this.allAutoPlugins = AutoPluginList.getAutoPluginsList(1);
  }

  public void initPluginPanel()
  {
    this.initPluginPanel(false);
  }

  /**
   * Method to be invoked when PluginPanel used in the context of help plugins for order change ticket
   */
  public void initChangeTicketPluginPanel()
  {
    this.initPluginPanel(true);
  }

  private void initPluginPanel(boolean isChangeTicket) {

    for (NeoPlugin plugin : allAutoPlugins) {
      System.out.println(plugin.getClass().getName());
      log.debug(plugin.getClass().getName());

      // Change tickets take only plugins tagged OrderChangeTicketAutoPluginTag, and new tickets
      // only those tagged OrderTicketAutoPluginTag; a plugin carrying both tags qualifies for
      // either.
      if ( (isChangeTicket && (plugin instanceof OrderChangeTicketAutoPluginTag)) || (!isChangeTicket && (plugin
              instanceof OrderTicketAutoPluginTag))) {
        String pluginName = plugin.getName();

        // Disabled or excluded plugins are neither initialized nor prepped, but they still reach
        // pluginsMap below.
        if ( (plugin.isEnabled()) && (!excludedPlugins.contains(pluginName))) {
          plugin.initAction();

          // add parent panel to uicomps
          HashMap uiComponents = plugin.getUiComponents();
          PluginParentPanelInterface pluginParent = this.pluginParent;

          // The parent is stored under "ConfirmOrderPanel" before the prep step runs, so it is
          // already in the plugin's component map when prep executes.
          uiComponents.put("ConfirmOrderPanel", this.pluginParent);

          if (plugin.getAbilityCollection() != null &&
                  plugin.getAbilityCollection().getConfirmPrepAbility() != null) {
            // A failing prep is logged and skipped, so one plugin cannot stop the rest from being
            // set up.
            try {
              plugin.getAbilityCollection().getConfirmPrepAbility().
                      performAbility(plugin);
            }
            catch (Throwable t) {
              log.error("Plugin confirm prep failed for plugin: {}", pluginName, t);
            }
          }
          else {
            log.warn("Plugin missing ConfirmPrepAbility: {}", pluginName);
          }
        }
      }
      // Add the plugin to the plugins map
      this.pluginsMap.put(plugin.getName(), plugin);
    }

    // Add the panels of the registered helper plugins

    NeoPlugin[] pluginList = this.registeredHelperPlugins.
            toArray(new NeoPlugin[this.
                    registeredHelperPlugins.size()]);

    // Only helpers that expose a "ConfirmPrepAbilityConfirmPanel" component get a panel. The panel
    // is named after the plugin, so the names that addPluginComp records in contentPanelNames are
    // plugin names.
    for (NeoPlugin helperPlugin : pluginList) {
      HashMap<?, ?> freshUiComponents = helperPlugin.
              getUiComponents();
      JComponent helperPluginPanel;
      helperPluginPanel = (JComponent)freshUiComponents.get("ConfirmPrepAbilityConfirmPanel");
      if (helperPluginPanel != null) {
        helperPluginPanel.setName(helperPlugin.getName());

        this.helperPluginPanels.put(helperPlugin.getName(),
                helperPluginPanel);
        // Each panel starts hidden; isPluginVisible reports false until something shows it.
        helperPluginPanel.setVisible(false); // hide by default
        this.addPluginComp(helperPluginPanel);
      }
    }

  }


  /**
   * Rebuilds contentsPanel from scratch with the new component included. Components tagged
   * PluginDisplayTag are grouped by preferred display order, and the button panel joins group 0.
   * Groups are laid out in the reverse of the order the IntHashtable enumerates them, with each
   * group in insertion order. Untagged components follow all grouped rows in their current order,
   * and a new untagged component comes last. For example, with a tagged panel, the button panel
   * and an untagged panel present, adding another untagged panel gives the two grouped rows first,
   * then the old untagged panel, then the new one.
   */
  public void addPluginComp(JComponent component)
  {
    log.debug("");

    IntHashtable orderedComponentVectors = new IntHashtable();
    List<Component> componentsWithoutPreference = new Vector<>();
    Component[] components = this.contentsPanel.getComponents();
    for (Component entry : components) {
      if (entry instanceof PluginDisplayTag) {
        int preferredDisplayTier =
                ((PluginDisplayTag)entry).getPreferredDisplayOrder();

        Vector<Component> tierVector =
                (Vector)orderedComponentVectors.get(preferredDisplayTier);
        if (tierVector == null) {
          tierVector = new Vector<>(1);
          orderedComponentVectors.put(preferredDisplayTier, tierVector);
        }
        tierVector.add(entry);
      }
      else if (entry.equals(this.pluginButtonPanel)) {
        Vector<Component> tierVector =
                (Vector)orderedComponentVectors.get(0);
        if (tierVector == null) {
          tierVector = new Vector<>(1);
          orderedComponentVectors.put(0, tierVector);
        }
        tierVector.add(entry);
      }
      else {
        componentsWithoutPreference.add(entry);
      }
    } // for

    if (component instanceof PluginDisplayTag) {
      int preferredDisplayTier =
              ( (PluginDisplayTag)component).getPreferredDisplayOrder();

      Vector<Component> tierVector =
              (Vector)orderedComponentVectors.get(preferredDisplayTier);
      if (tierVector == null) {
        tierVector = new Vector<>(1);
        orderedComponentVectors.put(preferredDisplayTier, tierVector);
      }
      tierVector.add(component);
    }
    else {
      componentsWithoutPreference.add(component);
    }

    Vector<Object> componentsWithPreference = new Vector<>();
    Enumeration<Object> elements = orderedComponentVectors.elements();
    while (elements.hasMoreElements()) {
      Object obj = elements.nextElement();
      componentsWithPreference.add(obj);
    }

    Collections.reverse(componentsWithPreference);

    // Clearing the panel and replacing its layout drops all old rows, so each component gets a
    // freshly appended row below. contentPanelNames is cleared at the same time so it keeps
    // matching the rows.
    this.contentsPanel.removeAll();
    this.contentPanelNames.clear();
    CellConstraints cell = new CellConstraints();
    FormLayout contentsLayout = new FormLayout("fill:default:grow");
    this.contentsPanel.setLayout(contentsLayout);
    int row;

    for (int i = 0; i < componentsWithPreference.size(); i++) {
      List<Component> tierVector = (List)componentsWithPreference.get(i);
      for (Component entry : tierVector) {
        log.debug("Adding preferred component: " + entry);
        // Rows take their preferred height; only a PluginHints component whose canPluginHeightGrow
        // is true gets a row that stretches into spare space.
        RowSpec rowSpec = RowSpec.decode("pref");// default row not growable
        if (entry instanceof PluginHints) {
          if ( ( (PluginHints)entry).canPluginHeightGrow()) {
            rowSpec = RowSpec.decode("fill:pref:grow");
          }
        }
        contentsLayout.appendRow(rowSpec);
        // The row just appended is the last one, so its index equals the row count.
        row = contentsLayout.getRowCount();
        this.contentsPanel.add(entry, cell.xy(1, row));
        this.contentPanelNames.add(entry.getName());
      }
    }

    // Untagged components follow every grouped row, in the order collected above.
    for (Component entry : componentsWithoutPreference) {
      log.debug("Adding component: " + entry);
      RowSpec rowSpec = RowSpec.decode("pref");// default row not growable
      if (entry instanceof PluginHints) {
        if ( ( (PluginHints)entry).canPluginHeightGrow()) {
          rowSpec = RowSpec.decode("fill:pref:grow");
        }
      }
      contentsLayout.appendRow(rowSpec);
      row = contentsLayout.getRowCount();
      this.contentsPanel.add(entry, cell.xy(1, row));
      this.contentPanelNames.add(entry.getName());
    }
  } //addPluginComp


  /**
   * Asks each OrderTicketAutoPluginTag plugin to confirm, in list order, and stops at the first
   * refusal. Enabled state is not checked here, only exclusion. With no such plugins the result is
   * true.
   */
  public boolean performConfirmAbilities()
  {
    boolean status = true;

    //first do Order Confirm Ability via auto plugins
    for (NeoPlugin plugin : this.allAutoPlugins){
      if (!(plugin instanceof OrderTicketAutoPluginTag)) {
        continue;
      }

      status = this.performConfirmAbility(plugin);
      if(!status){
        return false;
      } //if-else

    } //foreach

    return status;
  }

/**
    * Method overloading added to order ticket confirm ability to
    * be run on a basis of the given symbol data type.
    * @param orderSymbolData SymbolData
*
    * @return boolean
*/
  public boolean performConfirmAbilities(SymbolData orderSymbolData)
  {
    // For spread or multi-leg symbols only Target and Bundled plugins run. They run in order until
    // one refuses, which makes the result false. If none exist the result is false.
    boolean status = false;

    // A null symbol falls back to the standard walk, as do non-spread symbols below.
    if(orderSymbolData == null) {
      status = this.performConfirmAbilities();
    }else if (SymbolDataUtil.isSpreadOrMultiLegType(orderSymbolData)) {
      // Plugins other than TargetPlugin and BundledPlugin are skipped here, even if they carry an
      // order ticket tag.
      for (NeoPlugin plugin : this.allAutoPlugins) {
        //run Target & Bundled Confirm Ability for
        //spread symbol types
        if (!(plugin instanceof TargetPlugin) &&
            !(plugin instanceof BundledPlugin)) {
          continue;
        }
        status = this.performConfirmAbility(plugin);
        if (!status) {
          break;
        }
      }
    }else{
      //for other symbol types, run standard ticket algo
      status = this.performConfirmAbilities();
    }

    return status;
  }

  /**
   * Returns true for excluded plugins and for plugins without a confirm ability. The ability runs
   * only when the order action is a MultiOrderAction, once per contained order, with that order
   * first set as the parent's confirming action. For any other order action nothing runs and the
   * result is true.
   */
  private boolean performConfirmAbility(NeoPlugin plugin) {
    String pluginName = plugin.getName();
    //check for excluded plugins
    if (this.excludedPlugins.contains(pluginName)) {
      return true;
    }

    //check for confirmAbility
    if (plugin.getAbilityCollection().getConfirmAbility() == null) {
      this.log.error("plugin: " + plugin.getName() +
                       " has no confirmAbility");
      return true; // treat like the plugin agrees
    }

    //set the confirming action for each order of a multi-order action
    if (this.orderAction instanceof MultiOrderAction) {
      MultiOrderAction multiOrderAction = (MultiOrderAction)this.
                                          orderAction;
      // For example, with three orders where the second ends up aborted, the ability runs for
      // orders one and two and the result is false; order three is never offered.
      int count = multiOrderAction.size();

      for (int i = 0; i < count; i++) {
        SingleOrderAction singleOrderAction =
          (SingleOrderAction)multiOrderAction.getActionAt(i);
        this.pluginParent.
          setConfirmingAction(singleOrderAction);

        try {
          StringOut.println("confirmAbility for plugin: " +
                            plugin.getName());
          try {
            // An exception from the ability is printed and does not count as a refusal; only the
            // order's aborted flag decides.
            plugin.getAbilityCollection().getConfirmAbility().
              performAbility(plugin);
          }
          catch (Exception ex) {
            StringOut.println(
              "Error during confirm for plugin: " +
              plugin.getName());

            StringOut.printException(ex);
          }
          if (singleOrderAction.isAborted()) {
            return false;
          }
        }
        catch (Exception ex) {
          this.log.error("exception in confirmAbility for plugin: " + plugin.getName(), ex);
        }
      }
    }
    return true;
  }

  public void cleanup() {
    // Empties the auto plugin list in place. Later standard confirm walks then return true, while
    // spread-symbol walks return false.
    this.allAutoPlugins.clear();
  }

  public NeoAction getOrderAction()
  {
    // Lazily installs and initializes a SingleOrderAction when none was set; a later
    // setOrderAction replaces it.
    if (this.orderAction == null) {
      // if client did not already install a MultiOrderAction
      this.orderAction = new SingleOrderAction(); // create new SOA
      this.orderAction.initAction();
    }
    return this.orderAction;
  }

  /**
   * Sets the action
   * @param orderAction NeoAction
   */
  public void setOrderAction(NeoAction orderAction)
  {
    // The argument must not be null, because its class name is logged before it is stored.
    log.debug("Order action set to: " + orderAction.getClass().getName());
    this.orderAction = orderAction;
  }

  public NeoAction getConfirmingAction()
  {
    return confirmingAction;
  }

  public void setConfirmingAction(NeoAction confirmingAction)
  {
    // The argument must not be null, because its class name is logged before it is stored.
    log.debug("Confirming action set to: " +
             confirmingAction.getClass().getName());
    this.confirmingAction = confirmingAction;
  }

  public void registerHelperPlugin(NeoPlugin helperPlugin)
  {
    // Register before initPluginPanel, which reads this list only once; a helper registered
    // afterwards gets no panel from it.
    this.registeredHelperPlugins.add(helperPlugin);
  } // registerHelperPlugin()

  public NeoPlugin[] getRegisteredPluginList()
  {
    // Returns a new array holding the current registrations.
    return this.registeredHelperPlugins.
      toArray(new NeoPlugin[this.
              registeredHelperPlugins.size()]);
  } // getRegisteredPluginList()


  public void addAutoPluginActionEventListener(ActionListener actionListener)
  {
    this.autoPluginActionEventListeners.add(actionListener);
  }

  public void removeAutoPluginActionEventListener(ActionListener actionListener)
  {
    this.autoPluginActionEventListeners.remove(actionListener);
  }

  public void removeAllAutoPluginActionEventListeners()
  {
    this.autoPluginActionEventListeners.clear();
  }

  public boolean isDeselectControlEnabled() {
    return true;
  } // isDeselectControlEnabled()


  /**
   * True once init has created a panel for the name, whether or not that panel is shown.
   */
  public boolean isPluginActive(String pluginName) {
    boolean retValue = false;
    JComponent helperPanel = this.helperPluginPanels.get(pluginName);
    if (helperPanel != null) {
      retValue = true;
    }
    log.debug("is " + pluginName + " plugin active? " + retValue);
    return retValue;
  }


  /**
   * Unknown names report false.
   */
  public boolean isPluginVisible(String pluginName) {
    boolean retValue = false;
    JComponent helperPanel = this.helperPluginPanels.get(pluginName);
    if (helperPanel != null) {
      retValue = helperPanel.isVisible();
    }
    log.debug("is " + pluginName + " plugin visible? " + retValue);
    return retValue;
  }


  /**
   * The map itself is returned, so changes made by callers affect isPluginActive and
   * isPluginVisible.
   */
  public Map<String, JComponent> getHelperPluginPanels() {
    return this.helperPluginPanels;
  } // getHelperPluginPanels()


  /**
   * Falls back to the given name when the plugin is unknown or its display name is null or empty;
   * for example, a plugin with an empty display name looked up as "X" yields "X".
   */
  public String getPluginDisplayName(String pluginName) {
    String displayName = null;

    NeoPlugin plugin = this.pluginsMap.get(pluginName);
    if (plugin != null) {
      displayName = plugin.getDisplayName();
    }
    if (displayName == null || displayName.length() == 0) {
      displayName = pluginName;
    }
    return displayName;
  }


  /**
   * Tries the short display name, then the display name, then the given name, passing over null or
   * empty values at each step.
   */
  public String getPluginShortDisplayName(String pluginName) {
    String displayName = null;

    NeoPlugin plugin = this.pluginsMap.get(pluginName);
    if (plugin != null) {
      displayName = plugin.getShortDisplayName();
      if (displayName == null || displayName.length() == 0) {
        displayName = plugin.getDisplayName();
      }
    }
    if (displayName == null || displayName.length() == 0) {
      displayName = pluginName;
    }
    return displayName;
  }


  public List<String> getPluginPanelsSorted() {
    // Returns the live list that addPluginComp rebuilds, so it follows row order as of the latest
    // rebuild.
    return this.contentPanelNames;
  }

  /**
   * Orders a copy of the auto plugin list by NeoPlugin's natural ordering and keeps only names
   * that also have a helper panel, so the result holds names shared by auto and helper plugins.
   */
  public List<String> getSortedPluginNames() {

    ArrayList<NeoPlugin> sortedPlugins =
      new ArrayList<>(this.allAutoPlugins);
    Collections.sort(sortedPlugins);
    ArrayList<String> sortedNames =
      new ArrayList<>(sortedPlugins.size());

    for (NeoPlugin plugin : sortedPlugins) {
      String name = plugin.getName();
      if (this.helperPluginPanels.containsKey(name)) {
        sortedNames.add(name);
      }
    }
    return sortedNames;
  }
}
