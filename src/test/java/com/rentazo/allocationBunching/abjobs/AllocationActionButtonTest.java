package com.rentazo.allocationBunching.abjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentazo.allocationBunching.ABCMainFrame;
import com.rentazo.allocationBunching.AllocationBunchingAction;
import com.rentazo.allocationBunching.data.commission.ABCommissionInfo;
import com.rentazo.allocationBunching.view.ABCView;
import com.rentazo.allocationBunching.view.AllocatedView;
import com.rentazo.connection.ServerConstants;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.tm.tmjobs.StandInSession;
import com.rentazo.fa.data.trigger.FinishTriggeredEvent;
import com.rentazo.fa.event.trigger.TriggerReceivedEvent;
import com.rentazo.fa.view.action.ActionCreateDialog;
import com.rentazo.fa.view.action.AllocationActionSetupDialog;
import com.rentazo.fa.view.action.defaultactions.AllocateActionLegPanel;
import com.rentazo.fa.view.action.defaultactions.AllocationSetupPanel;
import com.rentazo.stubserver.md.MarketDataServer;
import com.rentazo.stubserver.md.SymbolList;
import com.rentazo.stubserver.md.UserList;
import com.rentazo.stubserver.oe.OrderServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Allocation action buttons of the Allocation & Bunching window: Add Action... on the window's
 * button panel makes a scheme of the Allocations kind, and its button pressed with a trade chosen
 * allocates that trade by the scheme. A class of its own, so it runs in a program of its own: after
 * the window's other test in the same program the window did not show the new session's trade.
 */
class AllocationActionButtonTest
{
    @TempDir
    Path settings;

    /**
     * The Allocations kind for alice's margin account, a scheme of 60 % and 40 % to its allocation
     * account, and the trade of 1000 shares chosen when its button is pressed is allocated 600 and
     * 400; edited, the scheme shows its lines again.
     */
    @Test
    @Timeout(60)
    void anAllocationSchemeMadeByAddActionAllocatesTheChosenTrade() throws Exception
    {
        Path data = Paths.get("stubs", "data", "md");
        MarketDataServer marketData = new MarketDataServer(new UserList(data.resolve("users.txt")),
                new SymbolList(data.resolve("symbols.txt")), settings);
        UserData user = new UserData(new CryptStore("alice"), new CryptStore("alice1"), "demo", "localhost", marketData.start(0));
        ABCMainFrame[] frame = new ABCMainFrame[1];
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            assertEquals(ServerConstants.NERR_LOGIN_SUCCESS, user.login());
            StandInSession.logOn(server, "alice", "alice1");
            List<OEMessage> fills = new CopyOnWriteArrayList<>();
            StandInSession.collect(this, fills, message -> message.getID() == 16 && message.findField(36) != null);
            TradesBunchedAndAllocatedTest.buy(1000, 125.0);
            while (OEServerConnection.getAccountCollection().getAccount(10002) == null || fills.isEmpty())
            {
                Thread.sleep(50);
            }
            SwingUtilities.invokeAndWait(() -> {
                frame[0] = new ABCMainFrame();
                frame[0].setVisible(true);
            });
            ABCView window = frame[0].getMainView();
            SwingUtilities.invokeAndWait(() -> window.getAccountModel().setQueryAccounts(window,
                    OEServerConnection.getAccountCollection().getAccount(10002)));
            TradesBunchedAndAllocatedTest.await(window.getTradeView()::getAllRows, rows -> rows.size() == 1);

            SwingUtilities.invokeLater(() -> new ActionCreateDialog(frame[0], new String[0], List.of(AllocationBunchingAction.class)));
            ActionCreateDialog create = until(() -> showing(ActionCreateDialog.class));
            SwingUtilities.invokeAndWait(() -> {
                named(create, JTextField.class, "action.name").setText("60/40");
                JComboBox<?> accounts = named(create, JComboBox.class, "action.combobox");
                for (int i = 0; i < accounts.getItemCount(); i++)
                {
                    if ("ALICE-MARGIN".equals(accounts.getItemAt(i).toString()))
                    {
                        accounts.setSelectedIndex(i);
                    }
                }
            });
            JButton createButton = until(() -> named(create, JButton.class, "button.create").isEnabled() ? named(create, JButton.class, "button.create") : null);
            SwingUtilities.invokeLater(createButton::doClick);
            AllocationActionSetupDialog setup = until(() -> showing(AllocationActionSetupDialog.class));
            AllocationSetupPanel[] legs = new AllocationSetupPanel[1];
            SwingUtilities.invokeAndWait(() -> {
                button(setup, "Next>").doClick();
                legs[0] = (AllocationSetupPanel) setup.getPanelAt(1);
                all(legs[0], JSpinner.class).stream().filter(spinner -> SwingUtilities.getAncestorOfClass(AllocateActionLegPanel.class, spinner) == null)
                        .findFirst().get().setValue(2);
            });
            // each line takes the margin account once the allocation accounts have come
            until(() -> legs[0].getLegPanelList().size() == 2
                    && legs[0].getLegPanelList().stream().allMatch(leg -> select(all(leg, JComboBox.class).get(0), "ALICE-MARGIN")) ? legs : null);
            SwingUtilities.invokeAndWait(() -> {
                double[] percents = { 60, 40 };
                for (int i = 0; i < percents.length; i++)
                {
                    all(legs[0].getLegPanelList().get(i), JSpinner.class).get(0).setValue(percents[i]);
                }
                button(setup, "Next>").doClick();
                button(setup, "Finish").doClick();
            });
            NeoAction scheme = until(() -> create.isShowing() ? null : create.getCreatedAction());

            // its button pressed with the trade chosen sends the trigger a button sends
            SwingUtilities.invokeAndWait(() -> window.getTradeView().setSelectedRow(0));
            FinishTriggeredEvent press = new FinishTriggeredEvent();
            press.put(65334, frame[0]);
            press.put(65462, false);
            press.put(65059, false);
            scheme.handleTrigger(new TriggerReceivedEvent(this, press));
            TradesBunchedAndAllocatedTest.await(all(window, AllocatedView.class).get(0)::getAllRows,
                    rows -> rows.stream().map(row -> row.getLong(22).getInteger()).sorted().toList().equals(List.of(400, 600)));

            // Edit Action... opens the scheme again with its two lines of 60 % and 40 %
            scheme.getAttributes().put(65334, frame[0]);
            SwingUtilities.invokeLater(scheme::edit);
            AllocationActionSetupDialog edit = until(() -> showing(AllocationActionSetupDialog.class));
            List<Object> percents = new ArrayList<>();
            SwingUtilities.invokeAndWait(() -> {
                ((AllocationSetupPanel) edit.getPanelAt(1)).getLegPanelList().forEach(leg -> percents.add(all(leg, JSpinner.class).get(0).getValue()));
                edit.dispose();
            });
            assertEquals(List.of(60.0, 40.0), percents);
        }
        finally
        {
            OEServerConnection.sendLogoff();
            if (frame[0] != null)
            {
                SwingUtilities.invokeAndWait(frame[0]::dispose);
            }
            user.dispose();
            marketData.stop();
        }
    }

    /** the components of the type inside the component, in the order they were added */
    private static <T> List<T> all(Component component, Class<T> type)
    {
        List<T> found = new ArrayList<>();
        for (Component child : component instanceof Container container ? container.getComponents() : new Component[0])
        {
            if (type.isInstance(child))
            {
                found.add(type.cast(child));
            }
            found.addAll(all(child, type));
        }
        return found;
    }

    /** selects the allocation account of the short name in the line's list, if the list holds it yet */
    private static boolean select(JComboBox<?> accounts, String shortName)
    {
        for (int j = 0; j < accounts.getItemCount(); j++)
        {
            if (accounts.getItemAt(j) instanceof ABCommissionInfo info && shortName.equals(info.getShortName()))
            {
                accounts.setSelectedIndex(j);
                return true;
            }
        }
        return false;
    }

    private static <T extends Component> T named(Component component, Class<T> type, String name)
    {
        return all(component, type).stream().filter(each -> name.equals(each.getName())).findFirst().get();
    }

    private static JButton button(Component component, String text)
    {
        return all(component, JButton.class).stream().filter(each -> text.equals(each.getText())).findFirst().get();
    }

    /** the showing window of the type, or null */
    private static <T> T showing(Class<T> type)
    {
        for (Window window : Window.getWindows())
        {
            if (type.isInstance(window) && window.isShowing())
            {
                return type.cast(window);
            }
        }
        return null;
    }

    /** waits, asking on the event thread, for the value to be there */
    private static <T> T until(Supplier<T> value) throws Exception
    {
        while (true)
        {
            Object[] now = new Object[1];
            SwingUtilities.invokeAndWait(() -> now[0] = value.get());
            if (now[0] != null)
            {
                @SuppressWarnings("unchecked")
                T found = (T) now[0];
                return found;
            }
            Thread.sleep(50);
        }
    }
}
