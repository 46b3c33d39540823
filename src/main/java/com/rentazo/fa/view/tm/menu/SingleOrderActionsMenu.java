/*
 * Builds a menu for assigning a single-legged order action to selected target rows. Both pre-show
 * and show rebuild it the same way. They fetch the registered order actions, wrap each in a menu
 * action, and sort it into a Buy/Cover or Sell/Short submenu by the side attribute of its first
 * sub-action. A trailing "None" item clears the assignment. Choosing an action applies it only to
 * selected rows whose side equals that action's side.
 */
package com.rentazo.fa.view.tm.menu;

import com.google.common.base.Function;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.SingleOrderActionCalculator;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleLeggedOrderActionTM;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.action.ActionUtil;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.TMTableUtil;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class SingleOrderActionsMenu extends NPopupMenu {

    /**
     * Both submenus are replaced with new instances on every rebuild. Items from a previous show
     * never carry over.
     */
    private JMenu buyMenu;
    private JMenu sellMenu;
    private final TMTable table;
    private static final String BUY_MENU = "Buy/Cover";
    private static final String SELL_MENU = "Sell/Short";

    public SingleOrderActionsMenu(TMTable table) {
        this.table = table;
    }

    @Override
    public void preShowInit(Component invoker, int x, int y) {
        buyMenu = new JMenu(BUY_MENU);
        sellMenu = new JMenu(SELL_MENU);
        // Each call reloads the available actions, so the submenus reflect the current action
        // list.
        List<NeoPluginDescription> actions = ActionUtil.getOrderActionsByClass(SingleLeggedOrderActionTM.class);

        // Clears the old submenus and the None item before new ones are added.
        removeAll();
        for (NeoPluginDescription desc : actions) {
            // The menu action reads the same side attribute in its own constructor. It uses it
            // later to filter rows.
            JMenuItem menuItem = new JMenuItem(new SingleOrderMenuAction(desc));
            // An action is left out of both submenus when its plugin is not a MultiOrderAction,
            // when it has no side attribute, or when its side is not 1, 99, 2 or 3.
            if (desc.getPlugin() instanceof MultiOrderAction) {

                MultiOrderAction action = (MultiOrderAction) desc.getPlugin();
                NeoAction neoAction = action.getActions().get(0);
                IntegerAttribute sideAtt = (IntegerAttribute) neoAction.getAttributes().get(26);

                if (sideAtt != null) {
                    int side = sideAtt.getInteger();

                    // side codes: 1/99 buy side, 2/3 sell side
                    switch (side) {
                    case 1:
                    case 99:
                        buyMenu.add(menuItem);
                        break;

                    case 2:
                    case 3:
                        sellMenu.add(menuItem);
                        break;

                    default:
                        break;
                    }
                }
            }
        }
        // The two submenus are added even when empty, followed by the None item.
        add(buyMenu);
        add(sellMenu);
        add(new NoOrderMenuAction());
        super.preShowInit(invoker, x, y);
    }

    @Override
    public void show(Component invoker, int x, int y, boolean extendedMenu) {
        // With extendedMenu the parent show runs on the menu built by the last rebuild. Otherwise
        // the three-argument show rebuilds first.
        if (extendedMenu) {
            super.show(invoker, x, y);
        } else {
            show(invoker, x, y);
        }

    }

    @Override
    public void show(Component invoker, int x, int y) {
        // Repeats the pre-show build so the menu reflects the actions registered at the moment it
        // opens.
        buyMenu = new JMenu(BUY_MENU);
        sellMenu = new JMenu(SELL_MENU);
        List<NeoPluginDescription> actions = ActionUtil.getOrderActionsByClass(SingleLeggedOrderActionTM.class);

        removeAll();
        for (NeoPluginDescription desc : actions) {
            JMenuItem menuItem = new JMenuItem(new SingleOrderMenuAction(desc));

            if (desc.getPlugin() instanceof MultiOrderAction) {

                MultiOrderAction action = (MultiOrderAction) desc.getPlugin();
                NeoAction neoAction = action.getActions().get(0);
                IntegerAttribute sideAtt = (IntegerAttribute) neoAction.getAttributes().get(26);

                if (sideAtt != null) {
                    int side = sideAtt.getInteger();

                    switch (side) {
                    case 1:
                    case 99:
                        buyMenu.add(menuItem);
                        break;

                    case 2:
                    case 3:
                        sellMenu.add(menuItem);
                        break;

                    default:
                        break;
                    }
                }
            }
        }
        add(buyMenu);
        add(sellMenu);
        add(new NoOrderMenuAction());
        super.show(invoker, x, y);
    }

    /**
     * Menu entry "None" that clears the single order action on every selected active target by
     * passing null.
     */
    class NoOrderMenuAction extends AbstractAction {

        public NoOrderMenuAction() {
            super.putValue(AbstractAction.NAME, "None");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (table == null) {
                return;
            }

            // Uses the currently selected active targets at click time, not a list captured when
            // the menu was shown.
            List<TreeTableNode> nodes = TMTableUtil.getSelectedActiveTargets(table);

            for (TreeTableNode node : nodes) {
                SingleOrderActionCalculator.setSingleOrderAction(node, null);
            }
        }
    }

    /**
     * Menu entry for one order action. It stores the action's description and the side value from
     * attribute 26 of its first sub-action.
     */
    class SingleOrderMenuAction extends AbstractAction {

        NeoPluginDescription desc;
        /**
         * Stays -1 when the first sub-action has no side attribute. The entry then matches only
         * rows whose getSide returns -1.
         */
        int side = -1;

        public SingleOrderMenuAction(NeoPluginDescription desc) {
            this.desc = desc;
            super.putValue(AbstractAction.NAME, desc.getName());
            MultiOrderAction action = (MultiOrderAction) desc.getPlugin();
            NeoAction neoAction = action.getActions().get(0);
            IntegerAttribute sideAtt = (IntegerAttribute) neoAction.getAttributes().get(26);

            if (sideAtt != null) {
                side = sideAtt.getInteger();
            }
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (table == null) {
                return;
            }

            List<TreeTableNode> nodes = TMTableUtil.getSelectedActiveTargets(table);

            for (TreeTableNode node : nodes) {
                int nodeSide = node.getSide();
                // The match is exact. An action with side 1 is applied to rows with side 1 but not
                // to rows with side 99, even though both sit under Buy/Cover. Other selected rows
                // are left unchanged.
                if (nodeSide == side) {
                    SingleOrderActionCalculator.setSingleOrderAction(node, desc);
                }
            }
        }
    }

    /**
     * Factory creating one menu per table.
     */
    public static Function<TMTable, SingleOrderActionsMenu> singleOrderActionsMenu = new Function<TMTable, SingleOrderActionsMenu>() {

        @Override
        public SingleOrderActionsMenu apply(TMTable table) {
            return new SingleOrderActionsMenu(table);
        }

    };
}
