/*
 * Maps single keys to debug and diagnostic actions and runs the action for a pressed key. The
 * class is a read-only map from a lower-case character to a MethodRunnable, which pairs a display
 * name with the code to run; runDebugMethod turns an AWT key code into that character, looks it up
 * and runs it on the caller's thread. The actions print state to the log or console, flip debug
 * flags, post synthetic events through EventRegistry, or act on the frame that owns keyboard
 * focus. CPU sampling state and the EDT profiler flag are static, so every instance shares them.
 */
package com.rentazo.fa.view.util;

import akka.actor.ActorRef;

import com.google.common.collect.ForwardingMap;
import com.google.common.collect.ImmutableMap;
import com.rentazo.event.DefaultClientEventProducer;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.CustomerFieldID;
import com.rentazo.fa.data.CustomerFieldPortfolio;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.NServerConnection;
import com.rentazo.fa.data.SystemCheck;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.VolAvePer15MinProfileAD;
import com.rentazo.fa.data.customerfields.CustomerFieldCollection;
import com.rentazo.fa.data.filter.FilterList;
import com.rentazo.fa.data.ioi.IOICollection;
import com.rentazo.fa.data.ioi.IOIPendingSymbolHandler;
import com.rentazo.fa.data.log.NStringOutDelegate;
import com.rentazo.fa.data.metrics.AWTMetrics;
import com.rentazo.fa.data.metrics.Metrics;
import com.rentazo.fa.data.metrics.NetMetrics;
import com.rentazo.fa.data.metrics.SystemMetrics;
import com.rentazo.fa.data.metrics.ThreadMetrics;
import com.rentazo.fa.data.mm.NDepthPortfolio;
import com.rentazo.fa.data.oe.HazyAccountSubscriptionManager;
import com.rentazo.fa.data.oe.OEDebug;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.pending.OEPendingOrdersCollection;
import com.rentazo.fa.data.plugin.AutoPluginList;
import com.rentazo.fa.data.plugin.AutoPluginTag;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.profile.EmbeddedProfiler;
import com.rentazo.fa.event.oe.OEMessageEventFactory;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.oe.OEAccountTabbedFrame;
import com.rentazo.fa.view.oe.OEAccountTabbedFrameZ;
import com.rentazo.fa.view.oe.OEPositionsFrame;
import com.rentazo.fa.view.ts.TimeAndSalesFrame;
import com.rentazo.log.cache.LogType;
import com.rentazo.util.ExchangeIncrements;
import com.rentazo.util.Util;
import com.sun.management.OperatingSystemMXBean;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.swing.FocusManager;
import javax.swing.JOptionPane;

public class DebugWindowKeyEvents
        extends ForwardingMap<Character, MethodRunnable> {

    /**
     * Process CPU time in nanoseconds at the previous printCpuStats call; zero until the first
     * call, so the first sample covers the time since the process started.
     */
    private static long prevProcessCpuTime = 0;
    /**
     * JVM uptime in milliseconds at the previous printCpuStats call, paired with
     * prevProcessCpuTime to form the sampling interval.
     */
    private static long prevUpTime = 0;
    /**
     * Whether toggleEDTProfiler last started the EDT profiler; printAwtStats reads it to decide
     * whether to restart the profiler.
     */
    private static final AtomicBoolean isProfilerRunning = new AtomicBoolean(false);

    /**
     * Prefix for every listed hotkey, giving lines such as "ctrl-alt-1:
     * getPortfolio().reResolveEverything".
     */
    private final String MSG = "ctrl-alt-";

    /**
     * Key-to-action table; Guava's builder rejects a duplicate key when build() runs, and the
     * built map keeps this insertion order, which is the order getHotkeyList and displayValues
     * print in. Because it is immutable, put or remove through this ForwardingMap throws
     * UnsupportedOperationException.
     */
    private final ImmutableMap<Character, MethodRunnable> delegate = ImmutableMap.<Character, MethodRunnable>builder()
            .put('1', new MethodRunnable("getPortfolio().reResolveEverything", () -> UserData.getMasterUser().getPortfolio().reResolveEverything()))
            .put('2', new MethodRunnable("doTSExport", () -> doTSExport()))
            .put('3', new MethodRunnable("renewSubscriptions", () -> renewSubscriptions()))
            .put('4', new MethodRunnable("refreshFieldSubscriptions", () -> UserData.getMasterUser().getPortfolio().refreshFieldSubscriptions()))
            .put('5', new MethodRunnable("symbolRegistryDump", () -> symbolRegistryDump()))
            .put('6', new MethodRunnable("embeddedProfiler", () -> toggleEDTProfiler()))
            .put('7', new MethodRunnable("printSymbolCache", () -> UserData.getMasterUser().getPortfolio().printSymbolCache()))
            .put('c', new MethodRunnable("printCustomerFields", () -> printCustomerFields()))
            .put('d', new MethodRunnable("bring resource down", () -> bringResourceUpOrDown('d')))
            .put('e', new MethodRunnable("toggleEnablingOfPlugins", () -> toggleEnablingOfPlugins()))
            .put('h', new MethodRunnable("printThreadStacks", () -> printThreadStacks()))
            .put('i', new MethodRunnable("tick increment rules", () -> ExchangeIncrements.dumpRules()))
            .put('j', new MethodRunnable("exportSummaryValues", () -> exportSummaryValues()))
            .put('k', new MethodRunnable("postServerMessage", () -> postServerMessage()))
            .put('m', new MethodRunnable("printOrders", () -> printOrders()))
            .put('n', new MethodRunnable("injectFakeMessage", () -> injectFakeMessage()))
            .put('p', new MethodRunnable("listPlugins", () -> listPlugins()))
            .put('q', new MethodRunnable("getReadQueueSize", () -> getReadQueueSize()))
            .put('r', new MethodRunnable("EventRegistry.printAll", () -> EventRegistry.printAll()))
            .put('s', new MethodRunnable("saveDefaultLayout", () -> saveDefaultLayout()))
            .put('t', new MethodRunnable("printCurrentTime", () -> printCurrentTime()))
            .put('u', new MethodRunnable("bring resource up", () -> bringResourceUpOrDown('u')))
            .put('v', new MethodRunnable("VolAvePer15MinProfileAD.toggleDebug", () -> toggleDebug()))
            .put('w', new MethodRunnable("printPendingSymbols", () -> IOIPendingSymbolHandler.printPendingSymbols(IOICollection.getInstance().getPendingSymbols())))
            .put('x', new MethodRunnable("oeLogExportOverride", () -> oeLogExportOverride()))
            .put('z', new MethodRunnable("showDebugWindow", () -> showDebugWindow()))
            .build();

    /**
     * Supplies the map ForwardingMap forwards every call to, so get in runDebugMethod reads the
     * table above.
     */
    protected Map<Character, MethodRunnable> delegate()
    {
        return delegate;
    }

    /**
     * Opens the debug window only when the master user has feature 142; the window object is
     * created and not kept. Otherwise the refusal text is logged and shown in a dialog.
     */
    private void showDebugWindow() {
        boolean canShow = UserData.getMasterUser().isFeatureEnabled(142);
        if(canShow) {
            DebugWindow debugWindow = new DebugWindow();
        } else {
            String msg = "The Debug Window is feature-enabled.";
            NStringOutDelegate.NStringOut.println(msg);
            JOptionPane.showMessageDialog(null, msg);
        }
    }

    /**
     * Flips the shared OEDebug flag, then logs and shows its new value; each press reverses the
     * previous one.
     */
    private void oeLogExportOverride() {
        OEDebug.oeLogExportOverride = !OEDebug.oeLogExportOverride;
        NStringOutDelegate.NStringOut.println("Order Log Export set to :" + OEDebug.oeLogExportOverride);
        JOptionPane.showConfirmDialog(null, "Order Log Export set to :" + OEDebug.oeLogExportOverride, ":-)", JOptionPane.DEFAULT_OPTION);
    }

    /**
     * VolAvePer15MinProfileAD.toggleDebug returns the new state, which is reported as ON or OFF.
     */
    private void toggleDebug() {
        boolean toggle = VolAvePer15MinProfileAD.toggleDebug();
        NStringOutDelegate.NStringOut.println("VolAvePer15MinProfilAD debug turned " + (toggle ? "ON" : "OFF"));
    }

    private void printCurrentTime() {
        System.out.println("Current Time: " + Util.calculateTimeString(System.currentTimeMillis()));
    }

    /**
     * Saves the default layout only when the focused component belongs to a MainFrame; with no
     * focus owner or any other frame type nothing happens.
     */
    private void saveDefaultLayout() {
        Component focusComponent = FocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        if(focusComponent != null) {
            ILFrame ilFrame = ViewUtil.getILFrame(focusComponent);
            if(ilFrame instanceof MainFrame) {
                ((MainFrame)ilFrame).saveDefaultLayout();
            }
        }
    }

    /**
     * Reports the read queue size of the current market-data server connection.
     */
    private void getReadQueueSize() {
        int readQueueSize = UserData.getMasterUser().getCurrentServerConnection().getReadQueueSize();
        NStringOutDelegate.NStringOut.println("MD readQueue size = " + readQueueSize);
    }

    /**
     * Each plugin is written twice, once to standard output and once through the dump channel,
     * with its list index, name and runtime class.
     */
    private void listPlugins() {
        NeoPlugin autoPlugin;

        List<NeoPlugin> autoPlugins = AutoPluginList.getAutoPluginsList();
        for (int i = 0; i < autoPlugins.size(); i++) {
            autoPlugin = autoPlugins.get(i);
            System.out.println("AutoPlugin: " + i + " has name: " + autoPlugin.getName() + " has class: " + autoPlugin.getClass());
            NStringOutDelegate.NStringOut.dump("AutoPlugin: " + i + " has name: " + autoPlugin.getName() + " has class: " + autoPlugin.getClass());
        }
    }

    /**
     * Builds an order-entry message from fixed field ids and values, wraps it in an
     * OEMessageReceivedEvent and posts it, so listeners handle it as if it arrived from the
     * server.
     */
    private void injectFakeMessage() {
        OEFieldLong testField = new OEFieldLong(805, 1);
        OEMessage oemsg = OEMessageFactory.createOEMessage(testField);
        oemsg.addField(new OEFieldLong(36903, 1234));
        oemsg.addField(new OEFieldString(45, "Debug Event, please dismiss"));
        oemsg.addField(new OEFieldString(9, "Intern666"));
        // The event key posted below comes from the created event itself, so the posting key
        // always matches what the factory assigned.
        OEMessageReceivedEvent mev = OEMessageEventFactory.createOEMessageEvent("empty object", oemsg, OEMessageReceivedEvent.class.getSimpleName(), 17);
        EventRegistry.postEvent(mev.getEventKey(), mev);
    }

    /**
     * Stamps the time first so the order dump in the log can be matched to when it was requested.
     */
    private void printOrders() {
        printCurrentTime();
        OEPendingOrdersCollection.getMasterList().printOrders();
    }

    /**
     * A cancelled dialog returns null and posts nothing; an empty string is still posted as a
     * message.
     */
    private void postServerMessage() {
        String message = JOptionPane.showInputDialog("What should the message say?");
        if (message != null) {
            ServerMessageEvent messageEvent = new ServerMessageEvent(this, 8, 22, 40, message);
            EventRegistry.postEvent("ServerMessage", messageEvent);
        }
    }

    /**
     * Asks for a file name and exports summary values from whichever of three frame types owns
     * focus, using that frame as the dialog parent; other frames or no focus owner do nothing.
     */
    private void exportSummaryValues() {

        String prompt = "Export file name?";
        String initialValue = "summary values.properties";
        String fileName;
        Component focusComponent = FocusManager.getCurrentKeyboardFocusManager().getFocusOwner();

        if(focusComponent != null) {
            ILFrame ilFrame = ViewUtil.getILFrame(focusComponent);
            if (ilFrame instanceof OEAccountTabbedFrame) {
                fileName = JOptionPane.showInputDialog(((OEAccountTabbedFrame) ilFrame).getFrame(), prompt, initialValue);
                // Null means the dialog was cancelled, so no export runs; the other two branches
                // follow the same rule.
                if (fileName != null) {
                    ((OEAccountTabbedFrame) ilFrame).exportSummaryValues(fileName);
                }
            }
            else if(ilFrame instanceof OEAccountTabbedFrameZ) {
                fileName = JOptionPane.showInputDialog(((OEAccountTabbedFrameZ) ilFrame).getFrame(), prompt, initialValue);
                if (fileName != null) {
                    ((OEAccountTabbedFrameZ)ilFrame).exportSummaryValues(fileName);
                }
            }
            else if (ilFrame instanceof OEPositionsFrame) {
                fileName = JOptionPane.showInputDialog(((OEPositionsFrame) ilFrame).getFrame(), prompt, initialValue);
                if (fileName != null) {
                    ((OEPositionsFrame) ilFrame).exportSummaryValues(fileName);
                }
            }
        }
    }

    /**
     * Writes a full diagnostic snapshot in a fixed order: thread dump, memory and GC, CPU, then
     * requests for network, thread and AWT statistics.
     */
    public static void printThreadStacks() {
        ThreadDebug.instance().threadDump();
        printJavaMemory();
        printCpuStats();
        printNetworkStats();
        printThreadStats();
        printAwtStats();
    }

    /**
     * Starts from the system memory text and adds one line per garbage collector with its total
     * collection time and count; any exception is logged instead of propagating.
     */
    private static void printJavaMemory() {
        try {
            StringBuffer buffer = new StringBuffer(SystemCheck.getSystemMemory());
            List<GarbageCollectorMXBean> garbageList = ManagementFactory.getGarbageCollectorMXBeans();
            if (garbageList != null) {
                for (GarbageCollectorMXBean gcBean : garbageList) {
                    long collectionTime = gcBean.getCollectionTime();
                    long collectionCount = gcBean.getCollectionCount();
                    buffer.append("JAVA GC collection time: " + collectionTime + " collectionCount:" + collectionCount).append(System.lineSeparator());
                }
            }
            buffer.append("** Memory (end) **");
            NStringOutDelegate.NStringOut.println(LogType.LogEvent.STATISTICS, buffer.toString());
        } catch (Exception e) {
            NStringOutDelegate.NStringOut.printException(e);
        }
    }

    /**
     * Logs three CPU figures: usage over the interval since the previous call, and the process and
     * system loads from the OS bean scaled from a fraction to a percentage.
     */
    private static void printCpuStats() {
        try {
            RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
            // Casts to the com.sun.management variant because the standard interface lacks the
            // process CPU time and load methods used here.
            OperatingSystemMXBean operatingSystemMXBean = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();

            if (operatingSystemMXBean != null && runtimeMXBean != null) {
                double javaCPULoad = operatingSystemMXBean.getProcessCpuLoad();
                double systemCPULoad = operatingSystemMXBean.getSystemCpuLoad();

                long processCpuTime = operatingSystemMXBean.getProcessCpuTime(); //in nanoseconds
                long upTime = runtimeMXBean.getUptime(); // in milliseconds
                int nCPUs = operatingSystemMXBean.getAvailableProcessors();
                // Deltas against the static previous values make each result an average over the
                // gap between two calls rather than an instantaneous reading.
                long elapsedCpu = processCpuTime - prevProcessCpuTime;
                long elapsedTime = upTime - prevUpTime;

                //Percentage of CPU used since the previous call, capped at 99.
                float cpuUsage = Math.min(99F, elapsedCpu / (elapsedTime * 10000F * nCPUs));

                NStringOutDelegate.NStringOut.println(LogType.LogEvent.STATISTICS, "JAVA cpuUsage: " + cpuUsage);
                NStringOutDelegate.NStringOut.println(LogType.LogEvent.STATISTICS, "JAVA cpu load: " + javaCPULoad * 100);
                NStringOutDelegate.NStringOut.println(LogType.LogEvent.STATISTICS, "System cpu load: " + systemCPULoad * 100);

                // Updated only after a successful sample, so a failed call leaves the interval to
                // stretch to the next one.
                prevProcessCpuTime = processCpuTime;
                prevUpTime = upTime;
            }
        } catch(Exception e){
            NStringOutDelegate.NStringOut.printException(e);
        }
    }

    /**
     * Sends a fire-and-forget message to the network metrics actor; the statistics are printed
     * later on the actor's thread, not before this method returns.
     */
    private static void printNetworkStats() {
        var netRef = Metrics.netRef();
        netRef.tell(NetMetrics.NetMessage.DEBUG_PRINT_STATS, ActorRef.noSender());
    }

    /**
     * Logs the process description from SystemMetrics; the extra Throwable clause means errors as
     * well as exceptions are logged rather than thrown.
     */
    public static void printProcessStats() {
        try {
            NStringOutDelegate.NStringOut.println(LogType.LogEvent.STATISTICS, new SystemMetrics().getProcessString());
        } catch (Exception e) {
            NStringOutDelegate.NStringOut.printException(e);
        } catch (Throwable t) {
            NStringOutDelegate.NStringOut.printException(t);
        }
    }

    /**
     * Same asynchronous pattern as printNetworkStats, aimed at the thread metrics actor.
     */
    private static void printThreadStats() {
        var threadRef = Metrics.threadRef();
        threadRef.tell(ThreadMetrics.ThreadMessage.DEBUG_PRINT_STATS, ActorRef.noSender());
    }

    /**
     * If the profiler is running it is stopped and immediately started again before the AWT
     * metrics actor is asked to print.
     */
    private static void printAwtStats() {
        if (isProfilerRunning.get()) {
            EmbeddedProfiler.stopEDTProfiler();
            EmbeddedProfiler.startEDTProfiler();
        }
        var awtRef = Metrics.awtRef();
        awtRef.tell(AWTMetrics.AWTMessage.DEBUG_PRINT_STATS, ActorRef.noSender());
    }

    /**
     * The first plugin's state decides the new state for all of them: if it is enabled every
     * plugin is disabled, even ones already off, and the reverse. An empty list does nothing.
     */
    private void toggleEnablingOfPlugins() {
        List<NeoPlugin> autoPlugins = AutoPluginList.getAutoPluginsList();
        if (autoPlugins.size() > 0) {
            AutoPluginTag autoPlugin = (AutoPluginTag) autoPlugins.get(0);
            boolean enableFlag = !autoPlugin.isEnabled();
            // The message is printed before the loop runs, so it announces the change rather than
            // confirming it.
            System.out.println("Just " + (enableFlag ? "enabled" : "disabled") + " all plugins.");
            for (int i = 0; i < autoPlugins.size(); i++) {
                AutoPluginTag aPlugin = (AutoPluginTag) autoPlugins.get(i);
                aPlugin.setEnabled(enableFlag);
            }
        }
    }

    /**
     * Only 'd' means bring down; every other character, including 'u', means bring up.
     */
    private void bringResourceUpOrDown(char ch) {
        String prompt;
        String message;
        boolean bringUp = true;

        if (ch == 'd') {
            bringUp = false;
            prompt = "Bring down which destination?";
        } else {
            bringUp = true;
            prompt = "Bring up which destination?";
        }

        // A cancelled prompt returns null and the destination is left alone.
        message = JOptionPane.showInputDialog(prompt);
        if (message != null) {
            manipulateDestination(message, bringUp);
        }
    }

    /**
     * Posts a server message that marks the named destination up or down, without contacting the
     * destination itself.
     */
    private static void manipulateDestination(String destName, boolean bringUp) {
        OEDestinations destinations = OEServerConnection.getDestinations();
        // Destinations are null before login, so the user is told to log in and nothing is posted.
        if (destinations == null) {
            JOptionPane.showConfirmDialog(null, "Log in first.", "", JOptionPane.DEFAULT_OPTION);
            return;
        }

        OEFieldDestination dest = destinations.findDestination(destName);
        if (dest != null) {
            String message = "Artificially brought " + (bringUp ? "up" : "down") + " destination: " + destName;
            // The modifier passed with the event is 1 for up and 3 for down; the destination
            // object travels with it so listeners know which one changed.
            int msgModifier = (bringUp ? 1 : 3);

            ServerMessageEvent messageEvent = new ServerMessageEvent(new Object(), 8, 15, 20, message, msgModifier, dest);
            EventRegistry.postEvent("ServerMessage", messageEvent);
        }
        else {
            // Raised when the typed name matches no known destination.
            JOptionPane.showConfirmDialog(null, "Couldn't locate destination: " + destName, "Hmmmpf!", JOptionPane.DEFAULT_OPTION);
        }
    }

    /**
     * Goes through every field title of list 4 and prints the lists of those that are customer
     * fields, then prints per-symbol customer field values for the master user.
     */
    private void printCustomerFields() {
        String[] fieldTitles = FieldIDList.titles(4);
        FieldID fieldID;

        for (String title : fieldTitles) {
            fieldID = FieldIDList.get(title, 4);
            if (fieldID instanceof CustomerFieldID) {
                CustomerFieldID customerFieldID = (CustomerFieldID) fieldID;
                customerFieldID.printList(null);
            }
        }
        CustomerFieldCollection.getInstance().printBySymbolFieldValues(UserData.getMasterUser().getUserAndDomain());
    }

    private void symbolRegistryDump() {
        // Both subscribers are looked up by name and cast without a null check, so they must
        // already be registered on the master user.
        NDepthPortfolio mmPortfolio = (NDepthPortfolio) UserData.getMasterUser().getSubscriber("DepthPortfolio");
        mmPortfolio.printSubscriptions();
        UserData.getMasterUser().getPortfolio().printAll();
        HazyAccountSubscriptionManager.printAll();

        FilterList filterList = (FilterList) ((UserData) UserData.getMasterUser()).getSubscriber("FilterList");
        filterList.printSubscriptions();

        // Market-data queue figures are always logged; the order-entry figures below only when an
        // order-entry connection exists.
        int readQueueSize = UserData.getMasterUser().getCurrentServerConnection().getReadQueueSize();
        NStringOutDelegate.NStringOut.println(LogType.LogEvent.STATISTICS, "MD readQueue size = " + readQueueSize);

        int mdEventQueueSize = DefaultClientEventProducer.eventQueueSize();
        NStringOutDelegate.NStringOut.println(LogType.LogEvent.STATISTICS, "mdEventQueueSize = " + mdEventQueueSize);

        NServerConnection oeConnection = OEServerConnectionImpl.getCurrentConnection();
        if (oeConnection != null) {
            int oeReadQueueSize = oeConnection.getReadQueueSize();
            int analyticEventQueueSize = DefaultClientEventProducer.analyticEventQueueSize();
            int oeEventQueueSize = DefaultClientEventProducer.oeEventQueueSize();

            NStringOutDelegate.NStringOut.println(LogType.LogEvent.STATISTICS, "OE readQueue size = " + oeReadQueueSize);
            NStringOutDelegate.NStringOut.println(LogType.LogEvent.STATISTICS, "analyticEventQueueSize = " + analyticEventQueueSize);
            NStringOutDelegate.NStringOut.println(LogType.LogEvent.STATISTICS, "oeEventQueueSize = " + oeEventQueueSize);
        }
    }

    /**
     * Renews customer field subscriptions only when that subscriber is registered; otherwise the
     * key does nothing.
     */
    private void renewSubscriptions() {
        CustomerFieldPortfolio cfp = (CustomerFieldPortfolio) UserData.getMasterUser().getSubscriber("CustomerFieldPortfolio");
        if (cfp != null) {
            cfp.renewSubscriptions(0);
        }
    }

    /**
     * Exports data only when the focused component sits inside a TimeAndSalesFrame.
     */
    private void doTSExport() {
        Component focusComponent = FocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        if(focusComponent != null) {
            ILFrame ilFrame = ViewUtil.getILFrame(focusComponent);
            if (ilFrame instanceof TimeAndSalesFrame) {
                ((TimeAndSalesFrame) ilFrame).exportData();
            }
        }
    }

    /**
     * Prints each hotkey line to standard output in table order; main uses it to list the keys
     * without starting the UI.
     */
    private void displayValues() {
        delegate.entrySet().forEach(e -> {
            Character c = e.getKey();
            MethodRunnable methodRunnable = e.getValue();
            String outline = MSG + c + ": " + methodRunnable.method;
            System.out.println(outline);
        });
    }

    /**
     * Returns the same lines as displayValues as a list, in table order, for display elsewhere.
     */
    public List<String> getHotkeyList() {
        return delegate.entrySet().stream().map(e ->
                MSG + e.getKey() + ": " + e.getValue().method
        ).collect(Collectors.toList());
    }

    /**
     * Converts the key code to a character and lower-cases it, so the A key (code 65) becomes 'a'
     * and the 1 key (code 49) stays '1'. Unknown keys are reported and ignored; a found action
     * runs synchronously on the calling thread.
     */
    public void runDebugMethod(int keyCode) {
        // The back-quote key code is not itself a character code, so it is replaced with the
        // back-quote character code before conversion.
        if (keyCode == KeyEvent.VK_BACK_QUOTE) {
            keyCode = 0x60;
        }
        Character ch = Character.toLowerCase(Character.toChars(keyCode)[0]);
        System.out.println("runDebugMethod key=" + ch);
        MethodRunnable methodRunnable = get(ch);
        if (methodRunnable == null) {
            System.out.println("runDebugMethod failed for key=" + ch);
            return;
        }

        String methodName = methodRunnable.method;
        System.out.println(MSG + ch + ": " + methodName);
        methodRunnable.runnable.run();
    }

    /**
     * Reads and then flips the shared flag; the old value decides the action, so a stopped
     * profiler is started and a running one stopped.
     */
    private void toggleEDTProfiler() {
        boolean isRunning = isProfilerRunning.get();
        isProfilerRunning.set(!isRunning);
        if (isRunning) {
            NStringOutDelegate.NStringOut.println("EDT Profiler stopped.");
            EmbeddedProfiler.stopEDTProfiler();
        } else {
            NStringOutDelegate.NStringOut.println("EDT Profiler started.");
            EmbeddedProfiler.startEDTProfiler();
        }
    }

    /**
     * Builds an instance only to print its hotkey table to standard output.
     */
    public static void main(String[] args) {
        DebugWindowKeyEvents keyEvents = new DebugWindowKeyEvents();
        keyEvents.displayValues();
    }

}
