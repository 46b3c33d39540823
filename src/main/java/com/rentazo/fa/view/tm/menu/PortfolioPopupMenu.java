/*
 * Builds a popup menu for assigning portfolios to the targets of a TMTable's nodes, and sends a
 * portfolio change for each of those targets when an item is chosen. Every show or preShowInit
 * captures a set of nodes into selectedNodes and rebuilds the items, and the actions later read
 * that field. show captures the selected nodes, while preShowInit captures all nodes. The menu
 * holds fixed new and disassociate entries, then one entry per distinct portfolio display name.
 * Picking an existing portfolio skips targets already in it; a new name is checked before use, and
 * disassociate sends a null portfolio.
 */
package com.rentazo.fa.view.tm.menu;

import com.google.common.base.Function;
import com.google.common.collect.Sets;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEFieldPortfolioId;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.PortfolioCalculatorValue;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.portfolio.collection.PortfolioCollection;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.OEUtil;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class PortfolioPopupMenu extends NPopupMenu implements ActionListener {

  final static ResourceHandler TM_STRINGS = Resource.getResource(TradeManagerLangBundle.class);

  final static String DISASSOCIATE_MENU = TM_STRINGS.getResourceString("tm.portfolio.menu.disassociate");
  final static String NEW_MENU = TM_STRINGS.getResourceString("tm.portfolio.menu.new");
  final static String INPUT_TITLE = TM_STRINGS.getResourceString("tm.portfolio.menu.dialog.input.title");
  final static String INPUT_INSTRUCTION = TM_STRINGS.getResourceString("tm.portfolio.menu.dialog.input.instruction");
  final static String WARN_TITLE = TM_STRINGS.getResourceString("tm.portfolio.menu.dialog.warn.title");
  final static String WARN_INSTRUCTION = TM_STRINGS.getResourceString("tm.portfolio.menu.dialog.warn.instruction");
  final static String INVALID_TITLE = TM_STRINGS.getResourceString("tm.portfolio.menu.message.invalid.title");
  final static String INVALID_MESSAGE = TM_STRINGS.getResourceString("tm.portfolio.menu.message.invalid.message");

  /**
   * Field whose calculated value for a target holds that target's current portfolio id;
   * actionPerformed reads it to skip targets that need no change.
   */
  private final static TMField PORTFOLIO_NAME_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-717");

  private final TMTable table;
  /**
   * Replaced on every show or preShowInit before the menu is rebuilt, so each action works on the
   * nodes captured at the last show, not on the table's current selection.
   */
  private TreeTableNodes selectedNodes = TreeTableNodes.empty();

  public PortfolioPopupMenu(TMTable table) {
    this.table = table;
  }

  @Override
  public void show(Component invoker, int x, int y, boolean extendedMenu) {
    // With extendedMenu true the existing items are shown as they are, with no node capture or
    // rebuild; otherwise the call goes through the three-argument show.
    if (extendedMenu) {
      super.show(invoker, x, y);
    } else {
      show(invoker, x, y);
    }
  }

  @Override
  public void show(Component invoker, int x, int y) {
    // The nodes are captured before initMenu runs, so the items built and the nodes they act on
    // come from the same moment.
    selectedNodes = table.getSelectedNodes();
    initMenu();
    super.show(invoker, x, y);
  }

  @Override
  public void preShowInit(Component invoker, int x, int y) {
    // Uses every node rather than the selection, and only rebuilds without displaying.
    selectedNodes = table.getAllNodes();
    initMenu();
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    final Object source = e.getSource();
    // Only portfolio entries register this class as their listener; the new and disassociate
    // entries use their own actions.
    if (!(source instanceof PortfolioMenuItem)) {
      return;
    }

    final OEFieldPortfolioId newPortfolioField = ((PortfolioMenuItem) source).getPortfolio();
    selectedNodes.targetCalculatorProviderStream().forEach(target -> {
      OEFieldPortfolioId oldPortfolioField = null;
      // If the value is not a PortfolioCalculatorValue, oldPortfolioField stays null and the
      // change is always sent.
      final CalculatorValue value = Calculators.calculateComponentValue(PORTFOLIO_NAME_FID, target);
      if (value instanceof PortfolioCalculatorValue) {
        PortfolioCalculatorValue portfolioFieldValue = (PortfolioCalculatorValue) value;
        oldPortfolioField = (OEFieldPortfolioId) portfolioFieldValue.getRawValue();
      }

      // For example, with a target already in portfolio P and P chosen again, equals is true and
      // no change is sent for that target.
      if (oldPortfolioField == null || !oldPortfolioField.equals(newPortfolioField)) {
        TargetUtil.sendPortfolioModify(target, newPortfolioField);
      }
    });
  }

  private void initMenu() {
    // Clearing first keeps repeated shows from stacking duplicate entries.
    removeAll();
    // When the master user has feature 79 enabled, the menu is left with no items.
    if (UserData.getMasterUser().isFeatureEnabled(79)) {
      return;
    }
    final JMenuItem newMenuItem = new JMenuItem(new NewPortfolioAction());
    final JMenuItem removeMenuItem = new JMenuItem(new RemovePortfolioAction());
    add(newMenuItem);
    add(removeMenuItem);

    final Set<OEFieldPortfolioId> portfolios =  PortfolioCollection.getInstance().getPortfolioIDs();
    if (!portfolios.isEmpty()) {
      addSeparator();
    }

    // Entries are deduplicated by display string: two ids with the same display string give a
    // single entry, for whichever id the set yields first.
    final Set<String> portfolioNames = Sets.newHashSet();
    for (final OEFieldPortfolioId portfolioField : portfolios) {
      if (portfolioField != null) {
        final String portfolioName = portfolioField.getDisplayString();
        if (portfolioNames.add(portfolioName)) {
          final JMenuItem menuItem = new PortfolioMenuItem(portfolioField);
          menuItem.addActionListener(this);
          add(menuItem);
        }
      }
    }
  }

  class NewPortfolioAction extends AbstractAction {
    public NewPortfolioAction() {
      super(NEW_MENU);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // The root window of the popup serves as the dialog parent.
      final Component parent = SwingUtilities.getRoot(PortfolioPopupMenu.this);
      final String name = JOptionPane.showInputDialog(parent, INPUT_TITLE, INPUT_INSTRUCTION,
          JOptionPane.PLAIN_MESSAGE);
      // showInputDialog returns null when the user cancels, so nothing is sent.
      if (name == null) {
        return;
      }

      // Portfolio names containing a tilde are rejected.
      if (name.contains("~")) {
        JOptionPane.showMessageDialog(parent, WARN_TITLE, WARN_INSTRUCTION,
            JOptionPane.WARNING_MESSAGE);
        return;
      }

      // The id is built from the raw text. If it fails validation, an error dialog whose title has
      // %s replaced by the entered name is shown instead.
      final OEFieldPortfolioId portfolioId = OEUtil.createOEFieldPortfolioId(name);
      if (!OEUtil.isPortfolioIdValid(portfolioId)) {
        JOptionPane.showMessageDialog(table.getComponent(), INVALID_TITLE.replace("%s", name), INVALID_MESSAGE,
            JOptionPane.ERROR_MESSAGE);
        return;
      }

      // Unlike picking a listed portfolio, the new id is sent to every captured target without
      // comparing against its current portfolio.
      selectedNodes.targetCalculatorProviderStream().forEach(c -> {
        TargetUtil.sendPortfolioModify(c, portfolioId);
      });
    }
  }

  /**
   * Removes the portfolio from every captured target by sending a null portfolio id.
   */
  class RemovePortfolioAction extends AbstractAction {
    public RemovePortfolioAction() {
      super(DISASSOCIATE_MENU);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      selectedNodes.targetCalculatorProviderStream().forEach(target -> {
        TargetUtil.sendPortfolioModify(target, null);
      });
    }
  }

  /**
   * An entry carrying its portfolio id, labelled with the id's display string; that string is also
   * the key initMenu deduplicates on.
   */
  class PortfolioMenuItem extends JMenuItem {
    private final OEFieldPortfolioId field;

    public PortfolioMenuItem(OEFieldPortfolioId field) {
      this.field = field;
      setText(field.getDisplayString());
    }

    public OEFieldPortfolioId getPortfolio() {
      return field;
    }
  }

  /**
   * Factory that builds one menu per table.
   */
  public static Function<TMTable, PortfolioPopupMenu> PORTFOLIO_MENU = PortfolioPopupMenu::new;
}
