/*
 * Rebuilds a popup of price code entries from the TMMenuBundle.PRICE_CODE resource entries each
 * time it is prepared. show uses the selected active targets and preShowInit uses all active
 * targets; init copies them into selectedNodes and fills the menu through fillMenu and
 * createMenuItem. An entry whose bundle listener is PRICE_CODE_MENU_ACTION_LISTENER gets one
 * listener per node, so a click applies that entry's action command to each captured node. For
 * each node with the price code field locked, addUnlockMenu enables or disables the entries by
 * that node's order type and appends a single unlock entry. Unlock clears the lock and edited
 * value of every action field on the captured nodes.
 */
package com.rentazo.fa.view.tm.menu;

import com.google.common.base.Function;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.PriceCodes;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.launchbar.MenuItemEnabler;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.TMTableUtil;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

/**
 * Menu that lets you apply a price code to one or more order entry rows. It also lets you unlock locked price code or
 * order type fields in order entry.
 */
public class PriceCodeMenu extends NPopupMenu implements ActionListener {
  /**
   * Label of the unlock entry. Because unlockItem is never given an action command, Swing reports
   * its text as the command, which is what actionPerformed compares against.
   */
  private static final String UNLOCK = Resource.getResource(TradeManagerLangBundle.class).getString("CB_Unlock");


  private final TMField PRICE_CODE_FIELD = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65464");
  /**
   * Created once and reused, so getComponentIndex can tell whether it is already in the menu.
   */
  private final JMenuItem unlockItem;
  private final TMTable table; // used to determine which nodes the menu acts on
  /**
   * Immutable copy made in init; actionPerformed iterates it.
   */
  private List<TreeTableNode> selectedNodes = ImmutableList.of();
  /**
   * Price code entries from the latest fillMenu; separators and the unlock entry are not included.
   */
  private ArrayList<JMenuItem> menuItems = new ArrayList<JMenuItem>();

  public PriceCodeMenu(TMTable table) {
    this.table = Objects.requireNonNull(table);
    unlockItem = new JMenuItem(PriceCodeMenu.UNLOCK);
    unlockItem.addActionListener(this);
  }

  @Override
  public void show(Component invoker, int x, int y, boolean extendedMenu) {
    if (extendedMenu) {
      super.show(invoker, x, y);
    } else {
      show(invoker, x, y);
    }
  }

  @Override
  public void show(Component invoker, int x, int y) {
    final TreeTableNodes nodes = TMTableUtil.getSelectedActiveTargets(table, false);
    init(nodes);
    super.show(invoker, x, y);
  }

  @Override
  public void preShowInit(Component invoker, int x, int y) {
    init(TMTableUtil.getAllActiveTargets(table, false));
    super.preShowInit(invoker, x, y);
  }

  private void init(List<TreeTableNode> nodes) {
    removeAll();
    // The copy means later changes to the passed list do not alter the nodes the actions use.
    selectedNodes = ImmutableList.copyOf(nodes);

    // With no active targets the menu stays empty.
    if (selectedNodes.isEmpty()) {
      return;
    }

    // populate this menu with the price code items
    fillMenu(this, TMMenuBundle.PRICE_CODE, selectedNodes);
    // Each locked node re-evaluates every entry, so with several locked nodes the last one's order
    // type decides each entry's final state.
    for (TreeTableNode node : selectedNodes) {
      if (node.isLocked(PRICE_CODE_FIELD)) {
        addUnlockMenu(node);
      }
    }
  }

  private void addUnlockMenu(TreeTableNode node) {
    // A null edited value leaves the entries' enabled state as it is, but the unlock entry is
    // still added.
    final CalculatorValue priceCodeVal = node.getEditedValue(PRICE_CODE_FIELD);
    if (priceCodeVal != null) {
      String orderType = PriceCodes.getOrderType(priceCodeVal.getDisplayString());

      for (JMenuItem element : menuItems) {
        final String text = element.getText();
        // Each entry is first re-enabled, which also overrides any enabler result from
        // createMenuItem.
        element.setEnabled(true);
        // An entry stays enabled only when orderType is non-null and either the order type is not
        // a limit type and the entry text contains it, or the order type is a limit type and the
        // entry text is a limit code without TARGET_PRICE; a null order type disables every entry.
        if (orderType != null && (!PriceCodes.isLimit(orderType)
            || PriceCodes.isLimit(text) && !text.contains(OrderEntryStrings.TARGET_PRICE))
            && (PriceCodes.isLimit(orderType) || text.contains(orderType))) {
          continue;
        }
        element.setEnabled(false);
      }
    }

    // Add unlock option if needed
    if (getComponentIndex(unlockItem) < 0) {
      addSeparator();
      add(unlockItem);
    }
  }


  @Override
  public void actionPerformed(ActionEvent e) {
    // unlock clears the lock and the edited value of the action fields
    if (!e.getActionCommand().equals(UNLOCK)) {
      return;
    }

    // Applied to every action field on every captured node, whether or not that field was locked.
    for (TreeTableNode node : selectedNodes) {
      for (TMField fid : TMTableUtil.ACTION_FIELDS) {
        // set the field to unlocked
        node.setUnlocked(fid);
        // set the field's edited value to null
        node.setEditedValue(CalculatorValues.nullValue(fid));
      }
    }
  }

  private void fillMenu(NPopupMenu menu, String menuResourceName, List<TreeTableNode> treeTableNodes) {
    menuItems.clear();
    if (menu == null) {
      throw new IllegalArgumentException("parameter 'menu' cannot be null");
    }

    // For a resource name X, the menu name is read from XItem and the entry list from XMenu. For
    // example, a list "a~-~b" yields entry a, a separator, then entry b.
    String menuName = TMPopupMenus.MENU_BUNDLE.getResourceString(menuResourceName + "Item");
    menu.setName(menuName);
    menu.setFont(TMPopupMenus.MENU_FONT);
    menu.setLightWeightPopupEnabled(true);

    String itemKeysString = TMPopupMenus.MENU_BUNDLE.getResourceString(menuResourceName + "Menu");
    List<String> toolKeys = Splitter.on("~").splitToList(itemKeysString);

    // fill in menu with menu items; "-" marks a separator
    for (String toolKey : toolKeys) {
      if (toolKey.equals("-")) {
        menu.add(new JSeparator());
      } else {
        JMenuItem item = createMenuItem(toolKey, treeTableNodes);
        if (item != null) {
          menu.add(item);
          menuItems.add(item);
        }
      }
    }
  }

  private JMenuItem createMenuItem(String menuItemResourceName, List<TreeTableNode> treeTableNodes) {
    String itemName = TMPopupMenus.MENU_BUNDLE.getResourceString(menuItemResourceName + "Item");

    // A missing Item string yields null, and fillMenu skips the entry.
    if (itemName == null) {
      return null;
    }

    JMenuItem item = new JMenuItem(itemName);

    // set menu action command string if not null
    String actionCommandString = TMPopupMenus.MENU_BUNDLE.getResourceString(menuItemResourceName + "ActionCommand");
    if (actionCommandString != null) {
      item.setActionCommand(actionCommandString);
    }

    // set menu accelerator if not null or empty
    String shortcutString = TMPopupMenus.MENU_BUNDLE.getResourceString(menuItemResourceName + "Shortcut");
    if (shortcutString != null && shortcutString.length() > 0) {
      // the first character of the shortcut string is combined with the menu shortcut key
      char keyChar = shortcutString.charAt(0);
      KeyStroke keyAccelerator =
          KeyStroke.getKeyStroke(keyChar, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());

      item.setAccelerator(keyAccelerator);
    }

    final Object actionListener = TMPopupMenus.MENU_BUNDLE.getObject(menuItemResourceName + "ActionListener");
    // One listener is added per node, so a single click runs the action once for each captured
    // node.
    if (Objects.equals(actionListener, PriceCodeMenuActionListener.PRICE_CODE_MENU_ACTION_LISTENER)) {
      treeTableNodes.stream().map(PriceCodeMenuActionListener.PRICE_CODE_MENU_ACTION_LISTENER)
          .forEach(item::addActionListener);
    }

    final Object enabler = TMPopupMenus.MENU_BUNDLE.getObject(menuItemResourceName + "ActionEnabler");
    // The enabler is read once at creation; addUnlockMenu can later change the result.
    if (enabler instanceof MenuItemEnabler) {
      item.setEnabled(((MenuItemEnabler) enabler).isEnabled());
    }

    return item;
  }

  /**
   * Factory that builds one menu per table.
   */
  public static Function<TMTable, PriceCodeMenu> PRICE_CODE_MENU = PriceCodeMenu::new;
}
