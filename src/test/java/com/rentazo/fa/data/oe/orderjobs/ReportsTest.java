/*
 * Drives the Reports flow against a local order server: log on, fetch templates, place orders, run
 * a report and reload it from saved settings as after a restart. Replies arrive through a queue
 * that StandInSession.collect fills with filtered received messages. Each wait is a bounded poll
 * or sleep loop. ReportManager is a shared instance whose loaded flag the first test resets by
 * reflection, and the finally blocks log off whether or not the test passed.
 */
package com.rentazo.fa.data.oe.orderjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.data.tm.tmjobs.StandInSession;
import com.rentazo.fa.view.oe.reporting.Report;
import com.rentazo.fa.view.oe.reporting.ReportManager;
import com.rentazo.fa.view.oe.reporting.ReportManagerTableModel;
import com.rentazo.fa.view.oe.reporting.ReportTemplate;
import com.rentazo.stubserver.oe.OrderServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Reports: the Reports window's templates come from the stand-in; a report of the day's buys in
 * one account, made from the Orders template as the report dialog makes it, runs to complete on
 * the order book, is listed again with its settings after a restart and runs as before, and is
 * rejected once its date range is longer than the template allows.
 */
class ReportsTest
{
    @Test
    @Timeout(30)
    void aReportOfTheDaysBuysRunsOnTheBook() throws Exception
    {
        LocalSettingsUser user = LocalSettingsUser.install();
        BlockingQueue<OEMessage> received = new LinkedBlockingQueue<>();
        // Only messages of ID 921, or ID 16 whose field 25 is 65316, reach the queue, so each poll
        // below takes the next such message in order.
        StandInSession.collect(this, received, message -> message.getID() == 921
                || message.getID() == 16 && message.getLong(25).getInteger() == 65316);
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            StandInSession.logOn(server, "alice", "alice1");
            ReportManager manager = ReportManager.instance();
            manager.requestReports();
            // Waits up to 200 × 50 ms = 10 s for template 1; if it never arrives, orders is null
            // and getId below throws.
            for (int i = 0; i < 200 && manager.getTemplate(1) == null; i++)
            {
                Thread.sleep(50);
            }
            ReportTemplate orders = manager.getTemplate(1);
            OEServerConnection.sendMessage(StandInSession.limitBuy("B1", 10001, "IBM", 140.25, 100));
            OEServerConnection.sendMessage(StandInSession.limitBuy("B2", 10002, "IBM", 140.25, 100));
            // One poll per buy, each up to 10 s; the results are ignored and poll returns null on
            // time-out, so these only give both orders time to reach the book.
            received.poll(10, TimeUnit.SECONDS);
            received.poll(10, TimeUnit.SECONDS);

            Report report = new Report("R-1", orders.getId());
            report.putField(new OEFieldString(901, "Day buys"), false);
            report.putFields(orders.getAttribute(908).parse("alice@example.com"));
            report.putFields(orders.getAttribute(911).parse("b"));
            report.putField(new OEFieldLong(60, 10001), true);
            report.setDays(1);
            report.setFixedDates(true);
            manager.addReport(report);
            OEServerConnection.sendMessage(report.getOEMessageRequest(), 1024);
            // poll gives null after 10 s, so a missing reply fails here with a
            // NullPointerException rather than an assertion message.
            assertEquals(1, received.poll(10, TimeUnit.SECONDS).getLong(928).getInteger());
            assertEquals(4, state(report, 4));

            // a restart: the program starts with no reports and loads the saved ones once
            SettingsData saved = user.getSettingsCollection(22).get("ADHOC_REPORTS");
            // The saved settings were taken before removeReport and are added back after it, so
            // collection 22 holds them as they stood with the report.
            manager.removeReport(report);
            user.getSettingsCollection(22).add(saved);
            Field loaded = ReportManager.class.getDeclaredField("haveLoadedReports");
            loaded.setAccessible(true);
            ((AtomicBoolean) loaded.get(null)).set(false);
            Method load = ReportManager.class.getDeclaredMethod("loadSettings");
            load.setAccessible(true);
            load.invoke(manager);
            ReportManagerTableModel window = new ReportManagerTableModel();
            manager.addReportListener(window);
            // The new table model must get the reloaded report as its first row; the check below
            // compares its name, field 908 and fixed-dates flag with what was set.
            report = window.getRow(0);
            assertEquals(List.of("Day buys", "alice@example.com", true), List.of(report.getField(901).getDisplayString(),
                    report.getField(908).getDisplayString(), report.isFixedDates()));
            OEServerConnection.sendMessage(report.getOEMessageRequest(), 1024);
            assertEquals(1, received.poll(10, TimeUnit.SECONDS).getLong(928).getInteger());

            // Forty days is longer than the template allows, so the request is expected to leave
            // the report in state 2.
            report.setDays(40);
            OEServerConnection.sendMessage(report.getOEMessageRequest(), 1024);
            assertEquals(2, state(report, 2));
        }
        finally
        {
            OEServerConnection.sendLogoff();
            // Removes this test object's listener for received messages so later messages do not
            // reach this queue.
            EventRegistry.removeListener("OEMessageReceivedEvent", this);
        }
    }

    @Test
    @Timeout(30)
    void aReportOfACompanyKeepsItsOwnAccounts() throws Exception
    {
        LocalSettingsUser.install();
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            StandInSession.logOn(server, "alice", "alice1");
            // Waits up to 10 s for account 10002, whose company is then put on the report.
            for (int i = 0; i < 200 && OEServerConnection.getAccountCollection().getAccount(10002) == null; i++)
            {
                Thread.sleep(50);
            }
            String company = OEServerConnection.getAccountCollection().getAccount(10002).getCompany();
            Report report = new Report("R-2", 1);
            report.putField(new OEFieldString(908, "alice@example.com"), true);
            report.putField(new OEFieldString(911, "b"), true);
            report.putField(new OEFieldLong(60, 10001), true);
            report.putField(new OEFieldString(4353, company), true);
            // Builds the request once while the company is set, so the request checked below is
            // built after the company was cleared.
            report.getOEMessageRequest();

            // the company is taken off the report again: the request is of its one account
            report.clearField(4353);
            // Field 60 must appear exactly once, holding 10001.
            assertEquals(List.of(10001), report.getOEMessageRequest().findFieldsList(60).stream()
                    .map(field -> ((OEFieldLong) field).getInteger()).toList());
        }
        finally
        {
            OEServerConnection.sendLogoff();
        }
    }

    /** @return the report's state once the Reports window has it at the one expected, or after 5 s */
    private static int state(Report report, int expected) throws InterruptedException
    {
        for (int i = 0; i < 100 && report.getState() != expected; i++)
        {
            Thread.sleep(50);
        }
        // Returns the state even when it never reached the expected one, so the caller's
        // assertEquals reports the actual value.
        return report.getState();
    }
}
