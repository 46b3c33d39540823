package com.rentazo.fa.data.oe.orderjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.view.NTabbedPanel;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.oe.OEEditAccountsActionListener;
import com.rentazo.fa.view.oe.OEEditAccountsDialog;
import com.rentazo.fa.view.oe.OEEditUsersActionListener;
import com.rentazo.fa.view.oe.OEEditUsersDialog;
import com.rentazo.fa.view.oe.reporting.Report;
import com.rentazo.fa.view.oe.reporting.ReportManager;
import com.rentazo.fa.view.oe.reporting.ReportTemplate;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.stubserver.oe.OrderServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import com.rentazo.fa.data.tm.tmjobs.StandInSession;

/**
 * An OE administrator (carol in the users file) logs on with administration rights, which the
 * Administration menu asks for, gets the users and every account of the company (which Edit OE
 * Users looks a user's accounts up in), and renames one; a change of an account's short name, as
 * Edit OE Accounts sends it, reaches the program's own account list as the account's shown name,
 * and a new account lists its company. She holds the other users' accounts too, for her orders and
 * services (tests of their own).
 */
class UserAdministrationTest
{
    private final BlockingQueue<OEMessage> answers = new LinkedBlockingQueue<>();

    private OEMessage next() throws InterruptedException
    {
        OEMessage message = answers.poll(10, TimeUnit.SECONDS);
        assertTrue(message != null, "no answer to the change came back");
        return message;
    }

    private static OEMessage change(String login, String name)
    {
        OEMessage message = OEMessageFactory.createOEMessage(72);
        message.setType(new OEFieldLong(72, 5888));
        message.addField(new OEFieldString(5890, login));
        message.addField(new OEFieldString(5889, name));
        return message;
    }

    @Test
    void anAdministratorRenamesAUser() throws Exception
    {
        LocalSettingsUser.install();
        StandInSession.collect(this, answers, message -> message.getID() == 72 || message.getID() == 73);
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            StandInSession.logOn(server, "carol", "carol1");
            long end = System.currentTimeMillis() + 10_000;
            while (OEServerConnection.getUserNamesList().length < 2 && System.currentTimeMillis() < end)
            {
                Thread.sleep(50);
            }
            assertEquals(2, OEServerConnection.getUserNamesList().length);
            assertTrue(OEServerConnection.getConnectedMessage().isAdministrator());
            while (OEServerConnection.getAccountCollection().getAccountByName("ALICE-CASH") == null
                    && System.currentTimeMillis() < end)
            {
                Thread.sleep(50);
            }
            assertTrue(OEServerConnection.getAccountCollection().getAccountByName("ALICE-CASH") != null,
                    "the administrator got no record of alice's account");

            OEServerConnection.sendMessage(change("alice", "Alice Smith"));
            assertEquals("Alice Smith", next().getString(5889));
            OEServerConnection.requestUserInfo(new OEFieldString(5890, "alice"));
            while (!"Alice Smith".equals(OEServerConnection.getUserFullName("alice")) && System.currentTimeMillis() < end)
            {
                Thread.sleep(50);
            }
            assertEquals("Alice Smith", OEServerConnection.getUserFullName("alice"));

            OEMessage account = OEMessageFactory.createOEMessage(14336);
            account.setType(new OEFieldLong(72, 14336));
            account.addField(new OEFieldLong(60, 20001));
            account.addField(new OEFieldString(24, "CAROL-MARGIN"));
            account.addField(new OEFieldString(14089, "CM"));
            account.addField(new OEFieldDouble(14092, 25000.0));
            OEServerConnection.sendMessage(account);
            // the Risk tab reads the intraday buying power it wrote as 14092 back from 191
            assertEquals(25000.0, next().getDouble(191).getDouble());
            assertEquals("CM", OEServerConnection.getAccountCollection().getAccount(20001).getDisplayName());

            OEMessage added = OEMessageFactory.createOEMessage(14336);
            added.setType(new OEFieldLong(72, 14336));
            added.addField(new OEFieldString(24, "CAROL-NEW"));
            OEServerConnection.sendMessage(added);
            assertEquals(72, next().getID());
            assertEquals("DEMO", OEServerConnection.getAccountCollection().getAccountByName("CAROL-NEW").getCompany());
        }
        finally
        {
            OEServerConnection.sendLogoff();
            EventRegistry.removeListener("OEMessageReceivedEvent", this);
        }
    }

    /**
     * An administrator holds the accounts of the company she is sent: carol buys IBM in alice's
     * cash account, her open positions of it show it under the account's name, she may change the
     * order, and her Clear Account of the account takes it out.
     */
    @Test
    void anAdministratorSeesAndClearsAnotherUsersAccount() throws Exception
    {
        LocalSettingsUser.install();
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            StandInSession.logOn(server, "carol", "carol1");
            OEServerConnection.sendMessage(StandInSession.limitBuy("A1", 10001, "IBM", 140.25, 300));
            BlockingQueue<OEMessage> rows = EditRemovePositionTest.positions(10001, 1, 24586, 24576);
            OEMessage row = rows.poll(10, TimeUnit.SECONDS);
            assertTrue(row != null && row.getID() == 24586, "the position is not in carol's view of alice's account");
            assertEquals(300, row.getLong(65284).getInteger());
            assertEquals("ALICE-CASH", row.getString(24));
            // her Edit Commission of the order, which her Order Log of the account offers
            StandInSession.collect(this, answers, message -> message.findField(92) != null);
            OEMessage edit = OEMessageFactory.createOEMessage(14848);
            edit.addField(new OEFieldLong(60, 10001));
            edit.addField(new OEFieldString(14862, "A1"));
            edit.addField(OEServerConnection.getConnectedMessage().getLong(51));
            edit.addField(new OEFieldDouble(92, 2.5));
            OEServerConnection.sendMessage(edit);
            assertEquals(16, next().getID(), "carol's change of the order in alice's account was refused");
            OEServerConnectionImpl.clearAccount(10001);
            // (after the position again with the commission)
            do
            {
                row = rows.poll(10, TimeUnit.SECONDS);
            }
            while (row != null && row.getID() != 24576);
            assertTrue(row != null, "carol's Clear Account left the position");
        }
        finally
        {
            OEServerConnection.sendLogoff();
            EventRegistry.removeListener("OEMessageReceivedEvent", this);
        }
    }

    /**
     * An administrator's services take the accounts she holds: carol's report of the day's buys in
     * alice's cash account, made as the report dialog makes it, lists her buy there.
     */
    @Test
    void anAdministratorReportsOnAnotherUsersAccount() throws Exception
    {
        LocalSettingsUser.install();
        StandInSession.collect(this, answers, message -> message.getID() == 921
                || message.getID() == 16 && message.getLong(25).getInteger() == 65316);
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            StandInSession.logOn(server, "carol", "carol1");
            ReportManager manager = ReportManager.instance();
            manager.requestReports();
            for (int i = 0; i < 200 && manager.getTemplate(1) == null; i++)
            {
                Thread.sleep(50);
            }
            ReportTemplate orders = manager.getTemplate(1);
            OEServerConnection.sendMessage(StandInSession.limitBuy("C1", 10001, "IBM", 140.25, 100));
            assertEquals(16, next().getID(), "carol's buy in alice's account did not fill");

            Report report = new Report("R-C", orders.getId());
            report.putField(new OEFieldString(901, "Alice's buys"), false);
            report.putFields(orders.getAttribute(908).parse("carol@example.com"));
            report.putFields(orders.getAttribute(911).parse("b"));
            report.putField(new OEFieldLong(60, 10001), true);
            report.setDays(1);
            report.setFixedDates(true);
            OEServerConnection.sendMessage(report.getOEMessageRequest(), 1024);
            OEMessage answer = next();
            assertEquals(4, answer.getLong(900).getInteger(), "the report was not run: " + answer.getString(909));
            assertEquals(1, answer.getLong(928).getInteger());
        }
        finally
        {
            OEServerConnection.sendLogoff();
            EventRegistry.removeListener("OEMessageReceivedEvent", this);
        }
    }

    /**
     * Edit OE Accounts blanks a box for an account without its field: carol opens CAROL-MARGIN,
     * with a current equity, a Reset Daily To and a Flat Fee set, then CAROL-FX, with none,
     * and leaving each blank box keeps it blank rather than putting back CAROL-MARGIN's value,
     * which Apply would send.
     */
    @Test
    void aBoxBlankedForAnAccountKeepsNoOtherAccountsValue() throws Exception
    {
        LocalSettingsUser.install();
        StandInSession.collect(this, answers, message -> message.getID() == 72);
        OEEditAccountsDialog[] dialog = new OEEditAccountsDialog[1];
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            StandInSession.logOn(server, "carol", "carol1");
            OEMessage account = OEMessageFactory.createOEMessage(14336);
            account.setType(new OEFieldLong(72, 14336));
            account.addField(new OEFieldLong(60, 20001));
            account.addField(new OEFieldString(24, "CAROL-MARGIN"));
            account.addField(new OEFieldDouble(14082, 87650.0));
            account.addField(new OEFieldDouble(14091, 64000.0));
            account.addField(new OEFieldDouble(201, 4.95));
            OEServerConnection.sendMessage(account);
            next();
            long end = System.currentTimeMillis() + 10_000;
            while ((OEServerConnection.getAccountCollection().getAccount(20001).findField(14082) == null
                    || OEServerConnection.getAccountCollection().getAccountByName("CAROL-FX") == null)
                    && System.currentTimeMillis() < end)
            {
                Thread.sleep(50);
            }
            // the menu offers Edit OE Accounts once the logon is done and its connected message read
            until(() -> OEServerConnection.isAuthenticated() && OEServerConnection.getConnectedMessage() != null);
            SwingUtilities.invokeLater(() -> new OEEditAccountsActionListener().actionPerformed(null));
            // looked for on the event thread: another thread may see a window still being built as showing
            until(() -> {
                for (Window window : Window.getWindows())
                {
                    if (window instanceof OEEditAccountsDialog && window.isShowing())
                    {
                        dialog[0] = (OEEditAccountsDialog) window;
                    }
                }
                return dialog[0] != null;
            });
            JList<?> list = all(dialog[0], JList.class).get(0);
            SwingUtilities.invokeLater(() -> open(list, "CAROL-MARGIN"));
            NumberField[] equity = new NumberField[1];
            until(() -> (equity[0] = all(dialog[0], NumberField.class).stream()
                    .filter(field -> "87,650".equals(field.getText())).findFirst().orElse(null)) != null);
            // with Reset Daily To, on the Risk tab too, and Flat Fee, on the Commissions tab
            List<NumberField> filled = new ArrayList<>();
            SwingUtilities.invokeAndWait(() -> all(dialog[0], NumberField.class).stream().filter(field -> field == equity[0]
                    || "64,000".equals(field.getText()) || "4.95".equals(field.getText())).forEach(filled::add));
            assertEquals(3, filled.size(), "CAROL-MARGIN's boxes are not filled");
            SwingUtilities.invokeLater(() -> open(list, "CAROL-FX"));
            until(() -> "".equals(equity[0].getText()));
            // a tab through each box on its tab
            for (NumberField box : filled)
            {
                SwingUtilities.invokeAndWait(() -> {
                    all(dialog[0], NTabbedPanel.class).get(0).selectPanel(box == filled.get(2) ? "Commissions" : "Risk");
                    box.requestFocusInWindow();
                });
                until(box::isFocusOwner);
                SwingUtilities.invokeAndWait(box::transferFocus);
                until(() -> !box.isFocusOwner());
                SwingUtilities.invokeAndWait(() -> assertEquals("", box.getText(),
                        "a box blanked for CAROL-FX took CAROL-MARGIN's value back"));
            }
        }
        finally
        {
            if (dialog[0] != null)
            {
                SwingUtilities.invokeAndWait(dialog[0]::dispose);
            }
            OEServerConnection.sendLogoff();
            EventRegistry.removeListener("OEMessageReceivedEvent", this);
        }
    }

    /**
     * Edit OE Users clears the Account Subscription Limit for a user without one: carol gives alice
     * a limit of 50, opens alice, then herself, who has none, and her box is blank rather than
     * alice's 50, which Apply would save for her.
     */
    @Test
    void aUserWithoutASubscriptionLimitShowsNoneAfterOneWithIt() throws Exception
    {
        LocalSettingsUser.install();
        StandInSession.collect(this, answers, message -> message.getID() == 72);
        OEEditUsersDialog[] dialog = new OEEditUsersDialog[1];
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            StandInSession.logOn(server, "carol", "carol1");
            OEMessage limit = OEMessageFactory.createOEMessage(72);
            limit.setType(new OEFieldLong(72, 5888));
            limit.addField(new OEFieldString(5890, "alice"));
            limit.addField(new OEFieldLong(5961, 50));
            OEServerConnection.sendMessage(limit);
            next();
            until(() -> OEServerConnection.isAuthenticated() && OEServerConnection.getConnectedMessage() != null);
            SwingUtilities.invokeLater(() -> new OEEditUsersActionListener().actionPerformed(null));
            until(() -> {
                for (Window window : Window.getWindows())
                {
                    if (window instanceof OEEditUsersDialog && window.isShowing())
                    {
                        dialog[0] = (OEEditUsersDialog) window;
                    }
                }
                return dialog[0] != null;
            });
            until(() -> openUser(dialog[0], "alice"));
            NumberField[] box = new NumberField[1];
            until(() -> (box[0] = all(dialog[0], NumberField.class).stream()
                    .filter(field -> "50".equals(field.getText())).findFirst().orElse(null)) != null);
            until(() -> openUser(dialog[0], "carol"));
            until(() -> "".equals(box[0].getText()));
        }
        finally
        {
            if (dialog[0] != null)
            {
                SwingUtilities.invokeAndWait(dialog[0]::dispose);
            }
            OEServerConnection.sendLogoff();
            EventRegistry.removeListener("OEMessageReceivedEvent", this);
        }
    }

    /** the user opened in Edit OE Users' list as a double-click opens it, once the list has it */
    private static boolean openUser(Container dialog, String login)
    {
        for (JList<?> list : all(dialog, JList.class))
        {
            for (int i = 0; i < list.getModel().getSize(); i++)
            {
                if (login.equals(String.valueOf(list.getModel().getElementAt(i)).trim()))
                {
                    list.setSelectedIndex(i);
                    list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 2, false));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * waits, asking on the event thread, for the condition; the changes Edit OE Accounts counts in
     * the account shown before are let go
     */
    private static void until(BooleanSupplier condition) throws Exception
    {
        boolean[] met = new boolean[1];
        long end = System.currentTimeMillis() + 10_000;
        while (!met[0] && System.currentTimeMillis() < end)
        {
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(() -> {
                met[0] = condition.getAsBoolean();
                for (Window window : Window.getWindows())
                {
                    all(window, JOptionPane.class).forEach(prompt -> prompt.setValue(JOptionPane.NO_OPTION));
                }
            });
        }
        assertTrue(met[0], "Edit OE Accounts did not come to what the test waits for");
    }

    /** the account opened in Edit OE Accounts' list as a double-click opens it */
    private static void open(JList<?> list, String name)
    {
        list.setSelectedValue(OEServerConnection.getAccountCollection().getAccountByName(name), false);
        list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 2, false));
    }

    /** the components of the type in the container, at any depth */
    private static <T> List<T> all(Container container, Class<T> type)
    {
        List<T> found = new ArrayList<>();
        for (Component component : container.getComponents())
        {
            if (type.isInstance(component))
            {
                found.add(type.cast(component));
            }
            if (component instanceof Container)
            {
                found.addAll(all((Container) component, type));
            }
        }
        return found;
    }
}
