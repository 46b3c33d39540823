/*
 * Extends the action-button panel with per-button size, price, route and execute modes, offered
 * when the button's last action is a single-legged order action. The mode fields are the panel's
 * state. Each change is followed by a setEnable* helper that pushes the value to the
 * CBActionButton and mirrors it into the check-box items, whether it comes from the popup through
 * actionPerformed, the public setters, the edit dialog, loadLayout or loadTemplate. setupPopupMenu
 * rebuilds the popup before each showing. enableButton decides from the TM table's selected rows
 * whether the button may be pressed, using the side and exchange checks near the end of the class.
 */
package com.rentazo.fa.view.action;

import com.google.common.collect.Lists;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.defaultactions.CustomBrokerAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleLeggedOrderActionTM;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.template.TemplateBuilder;
import com.rentazo.fa.data.tm.template.TemplateLayout;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.defaultactions.PriceEnabled;
import com.rentazo.fa.view.action.defaultactions.RouteEnabled;
import com.rentazo.fa.view.action.defaultactions.SizeEnabled;
import com.rentazo.fa.view.tm.container.TableTMPanel;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.TransferHandler;

/**
 * ActionButtonPanel with size, price, route and execute options.
 * 
 */
public class CBActionButtonPanel extends ActionButtonPanel implements Transferable, DropTargetListener, Cloneable, ActionListener {

  /**
   * Localized menu labels. No item sets an explicit action command, so Swing uses each item's text
   * as its command, and actionPerformed compares incoming commands against these same strings.
   */
  private static final String ENABLE_SIZE_MENU_ITEM = theStringBundle.getString("ALDP_EnableSizeLabel");
  private static final String ENABLE_SIZE_ACTION_MENU_ITEM = theStringBundle.getString("ALDP_EnableSizeActionLabel");
  private static final String ENABLE_SIZE_ORIGINAL_MENU_ITEM = theStringBundle.getString("ALDP_EnableSizeOriginalPctLabel");
  private static final String ENABLE_SIZE_TRUE_UP_MENU_ITEM = theStringBundle.getString("ALDP_EnableSizeTrueUpPctLabel");
  private static final String ENABLE_SIZE_LEAVES_MENU_ITEM = theStringBundle.getString("ALDP_EnableSizeLeavesPctLabel");

  private static final String ENABLE_PRICE_MENU_ITEM = theStringBundle.getString("ALDP_EnablePriceLabel");
  private static final String ENABLE_PRICE_STATIC_MENU_ITEM = theStringBundle.getString("ALDP_EnablePriceStaticLabel");
  private static final String ENABLE_PRICE_TARGET_MENU_ITEM = theStringBundle.getString("ALDP_EnablePriceTargetLabel");
  private static final String ENABLE_PRICE_DYNAMIC_MENU_ITEM = theStringBundle.getString("ALDP_EnablePriceDynamicLabel");

  private static final String ENABLE_ROUTE_MENU_ITEM = theStringBundle.getString("ALDP_EnableRouteLabel");
  private static final String ENABLE_ROUTE_ALL_MENU_ITEM = theStringBundle.getString("ALDP_EnableRouteAllLabel");
  private static final String ENABLE_ROUTE_DEST_MENU_ITEM = theStringBundle.getString("ALDP_EnableRouteDestLabel");

  /**
   * One label is shared by the Disable item of the size, price and route submenus, so
   * actionPerformed must tell them apart by event source.
   */
  private static final String DISABLE_STRING = theStringBundle.getString("ALDP_Disable");
  private static final String ENABLE_EXECUTE = theStringBundle.getString("ALDP_Execute");

  /**
   * Key fragments appended to a caller's name or prefix when modes are saved or loaded; for name
   * "b1" the size mode key starts with "b1CBEnableSize".
   */
  private static final String ENABLE_SIZE_LID = "CBEnableSize";
  private static final String ENABLE_PRICE_LID = "CBEnablePrice";
  private static final String ENABLE_ROUTE_LID = "CBEnableRoute";
  private static final String ENABLE_EXECUTE_LID = "CBEnableExecute";

  /**
   * Fallback for each percentage when a layout or template holds no value for it.
   */
  private static String DEFAULT_VALUE = "100";

  // suffixes for pct information
  private static String ORIGINAL_PCT = ".original.pct";
  private static String TRUEUP_PCT = ".trueup.pct";
  private static String LEAVES_PCT = ".leaves.pct";

  /**
   * Size submenu and its five items; the items share one ButtonGroup built in initPopupMenu, so
   * selecting one deselects the others.
   */
  private JMenu enableSizeMI; // Menu for Enable Size
  private JCheckBoxMenuItem disabledSizeMI; // Checkboxitem for Disable Size
  private JCheckBoxMenuItem actionSizeMI; // Checkboxem for enable Action size
  private JCheckBoxMenuItem originalSizeMI; // Checkboxem for enable Original size
  private JCheckBoxMenuItem trueUpSizeMI; // Checkboxem for enable True Up size
  private JCheckBoxMenuItem leavesSizeMI; // Checkboxem for enable Leaves size

  private JMenu enablePriceMI; // Menu for Enable Price
  private JCheckBoxMenuItem disabledPriceMI; // Checkboxem for Disable Price
  private JCheckBoxMenuItem staticPriceMI; // Checkboxem for Price Static
  private JCheckBoxMenuItem targetPriceMI; // Checkboxem for Price Target
  private JCheckBoxMenuItem dynamicPriceMI; // Checkboxem for Price Dynamic

  /**
   * Route submenu with Disable, Destination and All items, grouped the same way as size and price.
   */
  private JMenu enableRouteMI; // Menu for Enable Route
  private JCheckBoxMenuItem routeDisabledMI; // Checkboxem for Disable Route
  private JCheckBoxMenuItem routeAllMI; // Checkboxem for All Routes
  private JCheckBoxMenuItem routeDestMI; // Checkboxem for Destination Route

  /**
   * Stand-alone toggle outside any ButtonGroup; each click flips executeEnabled.
   */
  private JCheckBoxMenuItem executeMI; // Checkboxem for Execute

  /**
   * Current modes, all starting disabled; the setEnable* helpers copy them onto the button and the
   * check boxes.
   */
  private SizeEnabled sizeEnabled = SizeEnabled.SizeNotEnabled;
  private boolean executeEnabled = false;
  private PriceEnabled priceEnabled = PriceEnabled.PriceNotEnabled;
  private RouteEnabled routeEnabled = RouteEnabled.RouteNotEnabled;

  // pct values
  private String originalPct = "100"; // default value = percent
  /**
   * Panel copies of the percentages shown in the size item labels. The setters also push each
   * value to the button, whose copy is what saveLayout and saveTemplate write.
   */
  private String trueUpPct = "100"; // default value = percent
  private String leavesPct = "100"; // default value = percent

  public CBActionButtonPanel() {
    super();
  }

  public CBActionButtonPanel(String buttonText) {
    super(buttonText);
  }

  public CBActionButtonPanel(String buttonText, Color foregroundColor, Color backgroundColor) {
    super(buttonText, foregroundColor, backgroundColor);
  }

  @Override
  protected void init() {
    super.setTransferHandler(new ActionButtonTransferHandler("actionButtonPanel"));
    addMouseListener(new MouseAdapter() { // catches a click on the panel (not button)
          @Override
          public void mousePressed(MouseEvent e) {
            // Any press on the panel area itself starts a copy drag through the transfer handler
            // installed above.
            getTransferHandler().exportAsDrag(CBActionButtonPanel.this, e, TransferHandler.COPY);
          }
        });
    // Must run before the button listener below is added, because addComponents is where the
    // button is created.
    addComponents();
    setAlignmentX(Component.LEFT_ALIGNMENT);
    // Registers this panel as the listener for drops onto it.
    target = new DropTarget(this, this);

    // Popup listeners go on both the panel and the button, since presses on the button are
    // delivered to the button's listeners, not to the panel's.
    addMouseListener(new CBPopupMouseListener());
    button.addMouseListener(new CBPopupMouseListener());

    // Menus are built once here; setupPopupMenu only re-adds them and relabels items each time the
    // popup opens.
    initPopupMenu();
  }

  /**
   * Initialize popup menu items for size, price, and route.
   */
  private void initPopupMenu() {
    // SIZE menu items
    this.enableSizeMI = new JMenu(ENABLE_SIZE_MENU_ITEM); // size submenu
    this.enableSizeMI.setFont(menuFont);
    this.enableSizeMI.addActionListener(this);

    // Each Disable item carries DISABLE_STRING as its command, which is why the Disable branch of
    // actionPerformed checks e.getSource().
    this.disabledSizeMI = new JCheckBoxMenuItem(DISABLE_STRING);
    this.enableSizeMI.add(this.disabledSizeMI);
    this.disabledSizeMI.setFont(menuFont);
    this.disabledSizeMI.addActionListener(this);

    this.actionSizeMI = new JCheckBoxMenuItem(ENABLE_SIZE_ACTION_MENU_ITEM);
    this.enableSizeMI.add(this.actionSizeMI);
    this.actionSizeMI.setFont(menuFont);
    this.actionSizeMI.addActionListener(this);

    this.originalSizeMI = new JCheckBoxMenuItem(ENABLE_SIZE_ORIGINAL_MENU_ITEM);
    this.enableSizeMI.add(this.originalSizeMI);
    this.originalSizeMI.setFont(menuFont);
    this.originalSizeMI.addActionListener(this);

    this.trueUpSizeMI = new JCheckBoxMenuItem(ENABLE_SIZE_TRUE_UP_MENU_ITEM);
    this.enableSizeMI.add(this.trueUpSizeMI);
    this.trueUpSizeMI.setFont(menuFont);
    this.trueUpSizeMI.addActionListener(this);

    this.leavesSizeMI = new JCheckBoxMenuItem(ENABLE_SIZE_LEAVES_MENU_ITEM);
    this.enableSizeMI.add(this.leavesSizeMI);
    this.leavesSizeMI.setFont(menuFont);
    this.leavesSizeMI.addActionListener(this);

    // Grouping makes the five size items mutually exclusive; setEnableSize relies on this to clear
    // the previous choice when it selects a new one.
    ButtonGroup sizeButtonGroup = new ButtonGroup();
    sizeButtonGroup.add(disabledSizeMI);
    sizeButtonGroup.add(actionSizeMI);
    sizeButtonGroup.add(originalSizeMI);
    sizeButtonGroup.add(trueUpSizeMI);
    sizeButtonGroup.add(leavesSizeMI);

    // PRICE menu items
    this.enablePriceMI = new JMenu(ENABLE_PRICE_MENU_ITEM); // price submenu
    this.enablePriceMI.setFont(menuFont);
    this.enablePriceMI.addActionListener(this);

    this.disabledPriceMI = new JCheckBoxMenuItem(DISABLE_STRING);
    this.enablePriceMI.add(this.disabledPriceMI);
    this.disabledPriceMI.setFont(menuFont);
    this.disabledPriceMI.addActionListener(this);

    this.staticPriceMI = new JCheckBoxMenuItem(ENABLE_PRICE_STATIC_MENU_ITEM);
    this.enablePriceMI.add(this.staticPriceMI);
    this.staticPriceMI.setFont(menuFont);
    this.staticPriceMI.addActionListener(this);

    this.targetPriceMI = new JCheckBoxMenuItem(ENABLE_PRICE_TARGET_MENU_ITEM);
    this.enablePriceMI.add(this.targetPriceMI);
    this.targetPriceMI.setFont(menuFont);
    this.targetPriceMI.addActionListener(this);

    this.dynamicPriceMI = new JCheckBoxMenuItem(ENABLE_PRICE_DYNAMIC_MENU_ITEM);
    this.enablePriceMI.add(this.dynamicPriceMI);
    this.dynamicPriceMI.setFont(menuFont);
    this.dynamicPriceMI.addActionListener(this);

    ButtonGroup priceButtonGroup = new ButtonGroup();
    priceButtonGroup.add(disabledPriceMI);
    priceButtonGroup.add(staticPriceMI);
    priceButtonGroup.add(targetPriceMI);
    priceButtonGroup.add(dynamicPriceMI);

    // ROUTE menu items
    this.enableRouteMI = new JMenu(ENABLE_ROUTE_MENU_ITEM); // route submenu
    this.enableRouteMI.setFont(menuFont);
    this.enableRouteMI.addActionListener(this);

    this.routeDisabledMI = new JCheckBoxMenuItem(DISABLE_STRING);
    this.enableRouteMI.add(this.routeDisabledMI);
    this.routeDisabledMI.setFont(menuFont);
    this.routeDisabledMI.addActionListener(this);

    // Destination is added before All, so that is the order shown in the route submenu.
    this.routeDestMI = new JCheckBoxMenuItem(ENABLE_ROUTE_DEST_MENU_ITEM);
    this.enableRouteMI.add(this.routeDestMI);
    this.routeDestMI.setFont(menuFont);
    this.routeDestMI.addActionListener(this);

    this.routeAllMI = new JCheckBoxMenuItem(ENABLE_ROUTE_ALL_MENU_ITEM);
    this.enableRouteMI.add(this.routeAllMI);
    this.routeAllMI.setFont(menuFont);
    this.routeAllMI.addActionListener(this);

    // EXECUTE menu items
    this.executeMI = new JCheckBoxMenuItem(ENABLE_EXECUTE);
    // Execute is created here but added to the popup only in setupPopupMenu.
    this.executeMI.setFont(menuFont);
    this.executeMI.addActionListener(this);

    // Only the three route items are grouped; executeMI stays independent.
    ButtonGroup routeButtonGroup = new ButtonGroup();
    routeButtonGroup.add(routeDisabledMI);
    routeButtonGroup.add(routeAllMI);
    routeButtonGroup.add(routeDestMI);

  }

  /**
   * Return true if the last action in the action list is a SingleLeggedOrderActionTM.
   */
  private boolean isPortfolioOrderAction() {

    boolean isSingleOrderAction = false;

    List<NeoAction> actionIds = ((CBActionButton) this.button).getActionList(false);
    // Each iteration overwrites the flag, so only the last action decides: [single-legged, other]
    // gives false, [other, single-legged] gives true, and an empty list gives false.
    for (NeoAction action : actionIds) {
      // Exact class comparison, so a subclass of SingleLeggedOrderActionTM does not count.
      isSingleOrderAction = action.getClass().equals(SingleLeggedOrderActionTM.class);
    }
    return isSingleOrderAction;
  }

  /**
   * Return true if action list contains CustomBrokerAction plugin.
   */
  private boolean isCustomBrokerOrderAction() {
    List<NeoAction> actions = ((CBActionButton) this.button).getActionList(false);

    for (NeoAction action : actions) {
      // Exact class comparison, so a subclass of CustomBrokerAction is not detected. The loop
      // returns at the first match, and an empty list gives false.
      if (action.getClass().equals(CustomBrokerAction.class)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Sets up the popup menu. This is called everytime before the menu pops up.
   */
  @Override
  protected void setupPopupMenu() {
    // A fresh menu is built on every call, so items added here and by the superclass never pile up
    // across showings.
    this.popupMenu = new NPopupMenu();
    this.popupMenu.setFont(menuFont);

    boolean isPortfolioOrderAction = isPortfolioOrderAction();

    // Size, price, route and execute entries appear only when the last action is single-legged;
    // otherwise the popup holds just what the superclass adds.
    if (isPortfolioOrderAction) {
      popupMenu.add(this.enableSizeMI); // add disable/enable size menu
      popupMenu.add(this.enablePriceMI); // add disable/enable price menu
      popupMenu.add(this.enableRouteMI); // add disable/enable route menu

      // Appending the current percentage changes the item text, and with it the action command,
      // e.g. the original label plus " - 100". That is why actionPerformed matches these three
      // items with startsWith.
      this.originalSizeMI.setText(ENABLE_SIZE_ORIGINAL_MENU_ITEM + " - " + originalPct);
      this.trueUpSizeMI.setText(ENABLE_SIZE_TRUE_UP_MENU_ITEM + " - " + trueUpPct);
      this.leavesSizeMI.setText(ENABLE_SIZE_LEAVES_MENU_ITEM + " - " + leavesPct);

      // Re-enabled first, so items greyed out at an earlier RouteAll showing come back once the
      // route has changed.
      disabledPriceMI.setEnabled(true);
      staticPriceMI.setEnabled(true);
      targetPriceMI.setEnabled(true);
      dynamicPriceMI.setEnabled(true);

      // Under RouteAll, actionPerformed has fixed the price mode to dynamic, so the price choices
      // are locked until the route changes.
      if (routeEnabled == RouteEnabled.RouteAll) {
        this.disabledPriceMI.setEnabled(false);
        this.staticPriceMI.setEnabled(false);
        this.targetPriceMI.setEnabled(false);
        this.dynamicPriceMI.setEnabled(false);
      }

      popupMenu.add(executeMI); // add execute menu

      popupMenu.add(new JSeparator()); // add separator
    }
    // Superclass entries are appended after the separator.
    super.setupPopupMenu();
  }

  /**
   * Add the panels (displayed objects) to the sub panel
   */
  @Override
  protected void addComponents() {
    mainPanel = new JPanel(new BorderLayout());
    wrapperPanel = new JPanel(new BorderLayout());
    wrapperPanel.setOpaque(false);

    // Narrow drag handle on the left, with the button filling the centre.
    dndPanel = new ActionDNDPanel();
    dndPanel.setBorder(BorderFactory.createEmptyBorder(2, 1, 2, 0));
    wrapperPanel.add(dndPanel, BorderLayout.WEST);

    // Every later cast of button to CBActionButton relies on the instance created here.
    button = new CBActionButton(null);
    button.setBorderInsets(new Insets(2, 5, 4, 4));
    wrapperPanel.add(button, BorderLayout.CENTER);

    // One-pixel struts leave a gap below and to the right of the wrapper.
    mainPanel.add(Box.createVerticalStrut(1), BorderLayout.SOUTH);
    mainPanel.add(Box.createHorizontalStrut(1), BorderLayout.EAST);

    // The handle is 15 pixels wide and as tall as the button's preferred height at this point.
    // Setting size, preferred, minimum and maximum alike keeps its width fixed in the WEST slot.
    Dimension dim = button.getPreferredSize();
    dim.width = 15;
    dndPanel.setSize(dim);
    dndPanel.setPreferredSize(dim);
    dndPanel.setMinimumSize(dim);
    dndPanel.setMaximumSize(dim);

    mainPanel.add(wrapperPanel, BorderLayout.CENTER);

    setLayout(new BorderLayout());
    add(mainPanel, BorderLayout.CENTER);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    String command = e.getActionCommand();
    // The Action item's text is never relabelled, so an exact match suffices here, while the three
    // percentage items below need startsWith.
    if (ENABLE_SIZE_ACTION_MENU_ITEM.equals(command)) {
      // If the clicked item ends up selected, its mode is taken; if it ends up deselected, size
      // drops to not enabled. setEnableSize then syncs the button and the check boxes. The size
      // and price branches below follow the same pattern.
      if (actionSizeMI.isSelected()) {
        sizeEnabled = SizeEnabled.SizeAction;
      } else {
        sizeEnabled = SizeEnabled.SizeNotEnabled;
      }
      setEnableSize();
    } else if (command.startsWith(ENABLE_SIZE_ORIGINAL_MENU_ITEM)) {
      if (originalSizeMI.isSelected()) {
        sizeEnabled = SizeEnabled.SizeOriginal;
      } else {
        sizeEnabled = SizeEnabled.SizeNotEnabled;
      }
      setEnableSize();
    } else if (command.startsWith(ENABLE_SIZE_TRUE_UP_MENU_ITEM)) {
      if (trueUpSizeMI.isSelected()) {
        sizeEnabled = SizeEnabled.SizeTrueUp;
      } else {
        sizeEnabled = SizeEnabled.SizeNotEnabled;
      }
      setEnableSize();
    } else if (command.startsWith(ENABLE_SIZE_LEAVES_MENU_ITEM)) {
      if (leavesSizeMI.isSelected()) {
        sizeEnabled = SizeEnabled.SizeLeaves;
      } else {
        sizeEnabled = SizeEnabled.SizeNotEnabled;
      }
      setEnableSize();
    } else if (ENABLE_PRICE_STATIC_MENU_ITEM.equals(command)) {
      if (staticPriceMI.isSelected()) {
        priceEnabled = PriceEnabled.PriceStatic;
      } else {
        priceEnabled = PriceEnabled.PriceNotEnabled;
      }
      setEnablePrice();
    } else if (ENABLE_PRICE_TARGET_MENU_ITEM.equals(command)) {
      if (targetPriceMI.isSelected()) {
        priceEnabled = PriceEnabled.PriceTarget;
      } else {
        priceEnabled = PriceEnabled.PriceNotEnabled;
      }
      setEnablePrice();
    } else if (ENABLE_PRICE_DYNAMIC_MENU_ITEM.equals(command)) {
      if (dynamicPriceMI.isSelected()) {
        priceEnabled = PriceEnabled.PriceDynamic;
      } else {
        priceEnabled = PriceEnabled.PriceNotEnabled;
      }
      setEnablePrice();
    } else if (ENABLE_ROUTE_ALL_MENU_ITEM.equals(command)) {
      // Choosing All routes also forces the price mode to dynamic and pushes it to the button
      // before the route. Deselecting it leaves the price mode as it was.
      if (routeAllMI.isSelected()) {
        routeEnabled = RouteEnabled.RouteAll;
        priceEnabled = PriceEnabled.PriceDynamic;
        setEnablePrice();
      } else {
        routeEnabled = RouteEnabled.RouteNotEnabled;
      }
      setEnableRoute();
    } else if (ENABLE_ROUTE_DEST_MENU_ITEM.equals(command)) {
      // Moving from All to Destination undoes the forced dynamic price by clearing the price mode;
      // from any other route the price mode is kept.
      if (routeDestMI.isSelected()) {
        if (routeEnabled == RouteEnabled.RouteAll) { // disable dynamic all price
          priceEnabled = PriceEnabled.PriceNotEnabled;
          setEnablePrice();
        }
        routeEnabled = RouteEnabled.RouteDest;
      } else {
        routeEnabled = RouteEnabled.RouteNotEnabled;
      }
      setEnableRoute();
    } else if ((DISABLE_STRING).equals(command)) { // handle disable for all three menu items
      // Disabling the route from RouteAll also clears the price, matching the Destination branch.
      if (e.getSource() == routeDisabledMI) {
        if (routeEnabled == RouteEnabled.RouteAll) { // disable dynamic all price
          priceEnabled = PriceEnabled.PriceNotEnabled;
          setEnablePrice();
        }
        routeEnabled = RouteEnabled.RouteNotEnabled;
        setEnableRoute();
      } else if (e.getSource() == disabledPriceMI) {
        priceEnabled = PriceEnabled.PriceNotEnabled;
        setEnablePrice();
      } else if (e.getSource() == disabledSizeMI) {
        sizeEnabled = SizeEnabled.SizeNotEnabled;
        setEnableSize();
      }
    } else if ((ENABLE_EXECUTE).equals(command)) {
      // The flag is flipped rather than read from the item, and setEnableExecute then sets the
      // item to match.
      executeEnabled = !executeEnabled;
      setEnableExecute();
    } else if ((ADD_MENU_ITEM).equals(command)) {
      // The parent's accepted button types are reset to exactly the classes of this button's
      // actions before it adds a new button; nothing happens without a parent panel.
      if (parentPanel != null) {
        parentPanel.clearAcceptedButtonTypes();
        List<NeoAction> neoActions = ((CBActionButton) button).getActionList();
        for (NeoAction nAction : neoActions) {
          parentPanel.addButtonType(nAction.getClass());
        }
        parentPanel.doAddNewButton();
      }
    } else {
      // Commands not handled here, including the superclass's own menu items, fall through to the
      // superclass.
      super.actionPerformed(e);
    } // end else
  } // end actionPerformed()

  /**
   * Set Size Button Enabled value
   * 
   * @param sizeEnabled -
   *          size enabled.
   */
  public void setSizeEnabled(SizeEnabled sizeEnabled) {
    this.sizeEnabled = sizeEnabled;
    setEnableSize();
  }

  /**
   * Set Price Button Enabled value
   * 
   * @param priceEnabled -
   *          price enabled.
   */
  public void setPriceEnabled(PriceEnabled priceEnabled) {
    this.priceEnabled = priceEnabled;
    setEnablePrice();
  }

  /**
   * Set Route Button Enabled value
   * 
   * @param routeEnabled -
   *          route enabled.
   */
  public void setRouteEnabled(RouteEnabled routeEnabled) {
    // Unlike choosing All routes from the menu, this setter does not force the price mode to
    // dynamic.
    this.routeEnabled = routeEnabled;
    setEnableRoute();
  }

  /**
   * Do Enable Execute here. Makes sure the check box and button is correctly set.
   */
  private void setEnableExecute() {
    ((CBActionButton) button).setExecuteEnabled(executeEnabled);
    // The button is set first, then the check box, so both reflect executeEnabled even when it
    // changed without a click, e.g. on load.
    executeMI.setSelected(executeEnabled);
  } // end setEnableExecute()

  /**
   * Do Enable Size here. Makes sure the check box and button is correctly set.
   */
  private void setEnableSize() {
    ((CBActionButton) button).setSizeEnabled(sizeEnabled);
    // For a chosen mode, selecting its grouped item deselects the rest through the ButtonGroup.
    // Only the not-enabled case sets every item explicitly, ending with Disable selected.
    switch (sizeEnabled) {
      case SizeNotEnabled:
        actionSizeMI.setSelected(false);
        originalSizeMI.setSelected(false);
        trueUpSizeMI.setSelected(false);
        leavesSizeMI.setSelected(false);
        disabledSizeMI.setSelected(true);
        break;

      case SizeAction:
        actionSizeMI.setSelected(true);
        break;

      case SizeOriginal:
        originalSizeMI.setSelected(true);
        break;

      case SizeTrueUp:
        trueUpSizeMI.setSelected(true);
        break;

      case SizeLeaves:
        leavesSizeMI.setSelected(true);
        break;

      // Any other SizeEnabled value still reaches the button but leaves the check boxes unchanged.
      default:
        // ignore
    } // end switch
  } // end setEnableSize()

  /**
   * Do Enable Price here. Makes sure the check box and button is correctly set.
   */
  private void setEnablePrice() {
    ((CBActionButton) button).setPriceEnabled(priceEnabled);
    // Same pattern as setEnableSize: not enabled clears every item and selects Disable, and each
    // other mode selects its single item.
    switch (priceEnabled) {
      case PriceNotEnabled:
        staticPriceMI.setSelected(false);
        targetPriceMI.setSelected(false);
        dynamicPriceMI.setSelected(false);
        disabledPriceMI.setSelected(true);
        break;

      case PriceDynamic:
        dynamicPriceMI.setSelected(true);
        break;

      case PriceTarget:
        targetPriceMI.setSelected(true);
        break;

      case PriceStatic:
        staticPriceMI.setSelected(true);
        break;

      default:
        // ignore
    } // end switch
  } // end setEnablePrice()

  /**
   * Do Enable Route here. Makes sure the check box and button is correctly set.
   */
  private void setEnableRoute() {
    ((CBActionButton) button).setRouteEnabled(routeEnabled);
    // Same pattern for the route items; any other RouteEnabled value changes only the button.
    switch (routeEnabled) {
      case RouteNotEnabled:
        routeAllMI.setSelected(false);
        routeDestMI.setSelected(false);
        routeDisabledMI.setSelected(true);
        break;

      case RouteAll:
        routeAllMI.setSelected(true);
        break;

      case RouteDest:
        routeDestMI.setSelected(true);
        break;

      default:
        // ignore
    }
  } // end setEnableRoute()

  @Override
  public void doEditButton() {
    boolean loggedOn = false;
    // The frame is looked up before the dialog so it can be revalidated after the button changes.
    ILFrame parentFrame = View.getParentILFrame(this);
    if (getParentPanel().needsOEConnection()) { // true if one of the plugins is OE
      // A failed login skips the edit entirely; buttons whose parent needs no such connection go
      // straight to the dialog.
      loggedOn = OEAuthenticator.synchronousLogin(this);
    } else {
      loggedOn = true;
    }
    // if logon is successfull, process onto button edit
    if (loggedOn) {
      // The classes of the current actions are passed as the accepted button types, one entry per
      // action, so a class used twice appears twice.
      List<Class<?>> buttonTypesAccepted = Lists.newArrayList();
      List<NeoAction> neoActions = ((CBActionButton) button).getActionList();
      for (NeoAction nAction : neoActions) {
        buttonTypesAccepted.add(nAction.getClass());
      }
      // The dialog is seeded from the button's current text, confirm flag, colours, action IDs,
      // modes and percentages.
      ActionButtonDefinitionDialog actionButtonDefinitionDialog = new ActionButtonDefinitionDialog(this, button.getText(), button.isConfirmRequired(), button.getForeground(),
          button.getBackground(), button.getNeoActionIDs(), buttonTypesAccepted, ((CBActionButton) button).getSizeEnabled(), ((CBActionButton) button).getPriceEnabled(),
          ((CBActionButton) button).getRouteEnabled(), false, ((CBActionButton) button).getOriginalPct(), ((CBActionButton) button).getTrueUpPct(), ((CBActionButton) button).getLeavesPct());

      if (actionButtonDefinitionDialog.getOkButtonClicked()) {
        // Choosing a list replaces this panel in the parent with a new ActionListButtonPanel built
        // from the dialog, and that new panel's enabled state is then computed.
        if (actionButtonDefinitionDialog.getIsActionButtonList()) {
          ActionListButtonPanel actionButtonList = new ActionListButtonPanel(actionButtonDefinitionDialog, true);
          actionButtonList.setFont(getParentPanel().getFont());
          actionButtonList.setListButtonFont(getParentPanel().getListButtonFont());
          getParentPanel().replaceButtonPanel(this, actionButtonList);
          actionButtonList.enableButton();
        } else {
          String buttonName = actionButtonDefinitionDialog.getButtonName();
          boolean confirmRequired = actionButtonDefinitionDialog.isConfirmRequired();
          Color foregroundColor = actionButtonDefinitionDialog.getButtonForeground();
          Color backgroundColor = actionButtonDefinitionDialog.getButtonBackground();
          Object actions[] = actionButtonDefinitionDialog.getSelectedActions();
          // Modes are stored here but reach the button only through the setEnable* calls after
          // setNeoActions; the percentage setters push to the button at once.
          sizeEnabled = actionButtonDefinitionDialog.getSizeEnabled();
          priceEnabled = actionButtonDefinitionDialog.getPriceEnabled();
          routeEnabled = actionButtonDefinitionDialog.getRouteEnabled();
          setOriginalPct(actionButtonDefinitionDialog.getOriginalPct());
          setTrueUpPct(actionButtonDefinitionDialog.getTrueUpPct());
          setLeavesPct(actionButtonDefinitionDialog.getLeavesPct());

          // The result is ignored: a description without a NeoAction plugin is skipped and the
          // rest still apply.
          setNeoActions(actions);

          // update the text, foreground and background regardless of the result of setNeoActions
          setButtonForeground(foregroundColor);
          setButtonBackground(backgroundColor);
          setText(buttonName);
          setConfirmRequired(confirmRequired);
          // The execute flag is not part of the dialog result and keeps its current value.
          setEnableSize();
          setEnablePrice();
          setEnableRoute();

          // Revalidation runs only when a parent frame was found.
          if (parentFrame != null) {
            parentFrame.invalidate();
            parentFrame.validate();
          }
          // Recomputes the enabled state against the current table selection with the new actions.
          enableButton();
        }
      }
    }
  }

  /**
   * Override (actually implement) of the base class.
   */
  @Override
  public boolean setNeoActions(Object[] neoActionDescriptions) {
    boolean succsess = true;
    // Starts from an empty list, so the result replaces the old actions instead of extending them.
    button.removeAllNeoActions();
    // Entries of any type other than NeoPluginDescription, NeoPlugin or null are skipped without
    // affecting the result.
    for (Object neoActionDescription : neoActionDescriptions) {
      if (neoActionDescription instanceof NeoPluginDescription) {
        NeoPluginDescription description = (NeoPluginDescription) neoActionDescription;
        NeoPlugin plugin = description.getPlugin(NeoAction.class); // assumes any given neodescription has only one neo action
        if (plugin != null) {
          String actionID = plugin.getID();
          button.addNeoActionID(actionID);
        } else {
          // Marks failure but keeps going, so later descriptions are still added.
          succsess = false;
        }
      } else if (neoActionDescription instanceof NeoPlugin) {
        button.addNeoActionID(((NeoPlugin) neoActionDescription).getID());
      } else if (neoActionDescription == null) {
        // A null entry is kept as a null ID; isCorrectSideAndExchange filters such nulls out.
        button.addNeoActionID(null);
      }
    }
    return succsess;
  }

  /**
   * Load the layout from the given layout settings.
   */
  @Override
  public void loadLayout(String name, SettingsData layout) {
    // Superclass data is loaded first. The keys below extend the same name, e.g. name "b1" gives
    // "b1CBEnableSize.original.pct", with "100" as fallback.
    super.loadLayout(name, layout);

    // size enabled
    sizeEnabled = SizeEnabled.loadLayout(name + ENABLE_SIZE_LID, layout);
    setEnableSize();

    // get size original percent
    setOriginalPct(layout.get(name + (this.ENABLE_SIZE_LID) + ORIGINAL_PCT, DEFAULT_VALUE));
    // get size trueup percent
    setTrueUpPct(layout.get(name + (this.ENABLE_SIZE_LID) + TRUEUP_PCT, DEFAULT_VALUE));
    // get size leaves percent
    setLeavesPct(layout.get(name + (this.ENABLE_SIZE_LID) + LEAVES_PCT, DEFAULT_VALUE));

    // price enabled
    priceEnabled = PriceEnabled.loadLayout(name + ENABLE_PRICE_LID, layout);
    // The stored price is used as is; loading RouteAll afterwards does not force the price to
    // dynamic.
    setEnablePrice();
    // route enabled
    routeEnabled = RouteEnabled.loadLayout(name + ENABLE_ROUTE_LID, layout);
    setEnableRoute();
    // execute enabled
    executeEnabled = layout.getBoolean(name + ENABLE_EXECUTE_LID, false);
    // A missing execute key loads as false.
    setEnableExecute();
  }

  /**
   * Save the layout to the given settings collection.
   */
  @Override
  public void saveLayout(String name, SettingsData layout) { // save layout to the config
    // Values are read from the button, not the panel fields. Each key must match the one
    // loadLayout reads, since the two methods pair up only by key.
    super.saveLayout(name, layout);

    // size enabled
    SizeEnabled.saveLayout(name + (this.ENABLE_SIZE_LID), ((CBActionButton) this.button).getSizeEnabled(), layout);

    // original size percent
    layout.put(name + (this.ENABLE_SIZE_LID) + ORIGINAL_PCT, ((CBActionButton) this.button).getOriginalPct());
    // trueup size percent
    layout.put(name + (this.ENABLE_SIZE_LID) + TRUEUP_PCT, ((CBActionButton) this.button).getTrueUpPct());
    // leaves size percent
    layout.put(name + (this.ENABLE_SIZE_LID) + LEAVES_PCT, ((CBActionButton) this.button).getLeavesPct());

    // price enabled
    PriceEnabled.saveLayout(name + ENABLE_PRICE_LID, ((CBActionButton) this.button)
            .getPriceEnabled(), layout);

    // route enabled
    RouteEnabled.saveLayout(name + ENABLE_ROUTE_LID, ((CBActionButton) this.button)
            .getRouteEnabled(), layout);

    // execute enabled
    layout.putBoolean(name + ENABLE_EXECUTE_LID, ((CBActionButton) this.button).isExecuteEnabled());
  }

  /**
   * Load the template from the given template layout.
   */
  @Override
  public void loadTemplate(BasketType basketType, String keyPrefix, TemplateLayout templateLayout) {
    // Mirrors loadLayout, but each value is read for the given basket type and under the template
    // key prefix.
    super.loadTemplate(basketType, keyPrefix, templateLayout);

    // size enabled
    sizeEnabled = SizeEnabled.loadFromTemplate(basketType, keyPrefix + ENABLE_SIZE_LID, templateLayout);
    setEnableSize();

    // size original percent
    setOriginalPct(templateLayout.getString(basketType, keyPrefix + ENABLE_SIZE_LID
            + ORIGINAL_PCT, DEFAULT_VALUE));
    // size trueup percent
    setTrueUpPct(templateLayout.getString(basketType, keyPrefix + ENABLE_SIZE_LID
            + TRUEUP_PCT, DEFAULT_VALUE));
    // size leaves percent
    setLeavesPct(templateLayout.getString(basketType, keyPrefix + ENABLE_SIZE_LID
            + LEAVES_PCT, DEFAULT_VALUE));

    // price enabled
    priceEnabled = PriceEnabled.loadFromTemplate(basketType, keyPrefix + ENABLE_PRICE_LID, templateLayout);
    setEnablePrice();

    // route enabled
    routeEnabled = RouteEnabled.loadFromTemplate(basketType, keyPrefix + ENABLE_ROUTE_LID, templateLayout);
    setEnableRoute();

    // execute enabled
    executeEnabled = templateLayout.getBoolean(basketType, keyPrefix + ENABLE_EXECUTE_LID, false);
    setEnableExecute();
  }

  /**
   * Save the template to the given template layout.
   */
  @Override
  public void saveTemplate(String keyPrefix, TemplateBuilder templateLayout) {
    // Writes the same keys loadTemplate reads; the write order is irrelevant because each value
    // has its own key.
    super.saveTemplate(keyPrefix, templateLayout);

    // size enabled
    SizeEnabled.saveToTemplate(keyPrefix + ENABLE_SIZE_LID, ((CBActionButton) button).getSizeEnabled(), templateLayout);

    // size original percent
    templateLayout.putString(keyPrefix + ENABLE_SIZE_LID + ORIGINAL_PCT, ((CBActionButton) this.button).getOriginalPct());
    // size trueup percent
    templateLayout.putString(keyPrefix + ENABLE_SIZE_LID + TRUEUP_PCT, ((CBActionButton) this.button).getTrueUpPct());
    // size leaves percent
    templateLayout.putString(keyPrefix + ENABLE_SIZE_LID + LEAVES_PCT, ((CBActionButton) this.button).getLeavesPct());

    // execute enabled
    templateLayout.putBoolean(keyPrefix + ENABLE_EXECUTE_LID, ((CBActionButton) button).isExecuteEnabled());

    // price enabled
    PriceEnabled.saveToTemplate(keyPrefix + ENABLE_PRICE_LID, ((CBActionButton) button).getPriceEnabled(), templateLayout);

    // route enabled
    RouteEnabled.saveToTemplate(keyPrefix + ENABLE_ROUTE_LID, ((CBActionButton) button).getRouteEnabled(), templateLayout);
  }

  /**
   * Override of base class {@link ActionButtonPanel} method used to enable or disable this button based on what is selected on the active TM view, if any.
   */
  @Override
  public void enableButton() {
    // A button with no TM view panel keeps whatever enabled state it already has.
    TableTMPanel tableTMPanel = ((CBActionButton) this.button).getTMViewPanel();
    if (tableTMPanel == null) { // nothing to do for processes not supporting TMTable interface
      return;
    }
    TreeTMTable table = tableTMPanel.getTreeTMTable();
    TreeTableNodes selectedNodes = table.getSelectedNodes();

    // With no selected rows the button is disabled.
    if (selectedNodes.isEmpty()) {
      this.button.setEnabled(false);
      return;
    }

    // if more than 1 is selected, enable the action only if it is a portfolio order action
    if (selectedNodes.size() > 1 && !this.isPortfolioOrderAction()) {
      // Several rows are accepted only when the last action is single-legged; otherwise the side
      // and exchange check decides.
      this.button.setEnabled(false);
      return;
    }
    // if CustomBroker Plugin
    else if (selectedNodes.size() == 1 && this.isCustomBrokerOrderAction()) {
      // A custom broker button with one row goes through the same side and exchange check as the
      // final branch.
      boolean isCorrectSideAndExchange = allCorrectSideAndExchange(selectedNodes, this.button);
      this.button.setEnabled(isCorrectSideAndExchange); // enable only if correct side and exchange is selected
      return;
    }
    // Otherwise
    else {

      boolean isEnabled = allCorrectSideAndExchange(selectedNodes, this.button);
      this.button.setEnabled(isEnabled);
    }
  }

  /**
   * Determine if any of the specified nodes has a side/exchange match with the specified button's plugin.
   * 
   * @param nodes
   *          the nodes we are checking for side/exchange match.
   * @param button
   *          the button whose plugins are checked.
   * @return true if there is a correct match.
   */
  static boolean allCorrectSideAndExchange(Iterable<TreeTableNode> nodes, NActionButton button) {
    // Returns true as soon as any one node matches and false for an empty node list; the settings
    // are read once and shared across all nodes.
    DataSource userData = UserData.getMasterUser();

    SettingsCollection settings = userData.getSettingsCollection(7);
    String[] settingNames = settings.getSettingNames();

    boolean isEnabled = false;
    for (TreeTableNode node : nodes) {
      isEnabled = isCorrectSideAndExchange(settingNames, settings, node, button);
      // Stops at the first matching node.
      if (isEnabled) break;
    }
    return isEnabled;
  }

  private static boolean isCorrectSideAndExchange(String[] settingNames, SettingsCollection settings, TreeTableNode treeTableNode, NActionButton button) {
    // Rows without a node or without symbol data never match.
    if (treeTableNode == null) return false;
    Optional<SymbolData> symbolDataOptional = treeTableNode.firstSymbolData();
    if (!symbolDataOptional.isPresent()) return false;
    SymbolData symbolData = symbolDataOptional.get();

    boolean correctSide = false;

    // Null IDs are dropped and duplicates collapsed, so each distinct action is tried once; the
    // result does not depend on the set's iteration order.
    Set<String> actionIDs = ((CBActionButton) button).getActionIDs().stream().filter(Objects::nonNull).collect(Collectors.toSet());
    for (String actionID : actionIDs) {
      boolean correctExchange = CBActionButton.isCorrectExchange(symbolData, actionID, (CBActionButton) button);

      if (correctExchange) {
        // The node's side value is read only once an action's exchange matches. A null or
        // non-numeric value rejects the node outright, whatever the other actions are.
        CalculatorValue value = treeTableNode.getOrCalculateValue(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-26"));
        if (CalculatorValues.isNullValue(value) || !value.isNumeric()) return false;
        int targetSide = value.getInteger(); // value is known to be numeric
        // Only settings whose idKey equals the current action ID are examined; settings without an
        // idKey are passed over.
        for (String name : settingNames) {
          SettingsData sd = settings.get(name);
          String id = sd.get(name + ".idKey");
          if (id != null && id.equals(actionID)) {
            // The unprefixed key is tried first, then the name-prefixed one.
            String ttypeStr = sd.get("00.26.attribute.value");
            if (ttypeStr == null) {
              ttypeStr = sd.get(name + ".26.attribute.value");
            }
            if (ttypeStr == null) {
              //no side is associated with this action, so any side matches
              correctSide = true;
              break;
            }
            // make sure the target order side is the same as the selected order side
            int actionSide = Integer.parseInt(ttypeStr);
            // A non-numeric stored side makes parseInt throw. A side matches when the values are
            // equal or form one of these pairs: 1 and 99 either way, 2 and 3 either way, or row
            // side 2 or 3 with action side 6. Row side 6 against action side 2, for example, does
            // not match.
            if (targetSide == actionSide ||
              (targetSide == 1 && actionSide == 99) ||
              (targetSide == 99 && actionSide == 1) ||
              (targetSide == 2 && actionSide == 3) ||
              (targetSide == 2 && actionSide == 6) ||
              (targetSide == 3 && actionSide == 2) ||
              (targetSide == 3 && actionSide == 6)) {

              correctSide = true;

              break;
            }

          }
        }
      }

      // Once a side matches no further actions are tried; a non-matching setting lets the next
      // setting or action be checked.
      if (correctSide) break;

    }

    return correctSide;
  }

  @Override
  public Object clone() {
    // The copy gets the text, colours, a new list holding the same action IDs, and the size, price
    // and route modes; the percentages and the execute flag keep the new panel's defaults.
    CBActionButtonPanel returnPanel = new CBActionButtonPanel(button.getText(), button.getForeground(), button.getBackground());
    List<String> actionIDs = button.getNeoActionIDs();
    List<String> newActions = new ArrayList<String>();
    for (String actionID : actionIDs) {
      newActions.add(actionID);
    }
    returnPanel.setNeoActionIDs(newActions);
    returnPanel.setPriceEnabled(priceEnabled);
    returnPanel.setSizeEnabled(sizeEnabled);
    returnPanel.setRouteEnabled(routeEnabled);
    return returnPanel;
  }

  public String getOriginalPct() {
    return originalPct;
  }

  /**
   * Both copies are updated: the button's, which saves and the edit dialog read, and the panel's,
   * which labels the size menu items.
   */
  public void setOriginalPct(String originalPct) {
    ((CBActionButton) this.button).setOriginalPct(originalPct);
    this.originalPct = originalPct;
  }

  public String getTrueUpPct() {
    return trueUpPct;
  }

  public void setTrueUpPct(String trueUpPct) {
    ((CBActionButton) this.button).setTrueUpPct(trueUpPct);
    this.trueUpPct = trueUpPct;
  }

  public String getLeavesPct() {
    return leavesPct;
  }

  public void setLeavesPct(String leavesPct) {
    ((CBActionButton) this.button).setLeavesPct(leavesPct);
    this.leavesPct = leavesPct;
  }

  /**
   * Shows the popup menu on the popup trigger.
   */
  class CBPopupMouseListener extends MouseAdapter {
    /**
     * The popup trigger arrives on press or on release depending on the platform, so both events
     * are checked.
     */
    @Override
    public void mousePressed(MouseEvent me) {
      if (me.isPopupTrigger()) {
        showPopup(me);
      }
    }

    @Override
    public void mouseReleased(MouseEvent me) {
      if (me.isPopupTrigger()) {
        showPopup(me);
      }
    }

    private void showPopup(MouseEvent me) {

      // Rebuilt right before showing, so labels, enabled items and the single-legged-only entries
      // reflect the current state.
      setupPopupMenu();
      if (me.isPopupTrigger() && popupMenu != null) {
        popupMenu.show(me.getComponent(), me.getX(), me.getY());
      }
    }

  }
} // end class CBActionButtonPanel
