package com.rentazo.fa.view.html;

import com.rentazo.fa.view.WindowManager;

import java.time.LocalDateTime;

/****************************************************************************************************
 * Class to monitor the health of an HTML component and reload it if keep alive messages are missed.
 *
 */
public class HtmlHealthMonitor implements  Runnable {

    private Thread thread = null;
    private boolean isInterrupted = false;
    private KeepAliveState lastKnownState = new KeepAliveState();
    private String defaultState;

    private HtmlDebugPrint debugLog;
    private HtmlBaseView htmlView;

    /**
     * Timing: checks run every second and trigger a reload once 12 s pass without a keep-alive.
     * Twelve seconds after the reload, if it is still late, the whole component is replaced. So
     * replacement comes roughly 25 s after the last keep-alive once monitoring is active.
     */
    private static final int MAX_KEEP_ALIVE_RESPONSE_TIME = 12;     // Seconds without a keep alive message before a reload is initiated
    private static final int CHECK_INTERVAL = 1;                    // Check every 1 seconds
    private static final int RELOAD_WAIT_TIME = 12;                 // Seconds to wait after a reload before assuming the whole view needs to be replaced.
    private static final String THREAD_NAME = "HTML Component Health Monitor ";

    /**
     * Only updates that ask for a new timestamp move stateTimeStamp. Payload-only updates never
     * postpone a reload.
     */
    class KeepAliveState {
        LocalDateTime stateTimeStamp;
        String statePayload;
    }

    /**
     * htmlParent is used only to build the log prefix.
     */
    public HtmlHealthMonitor(HtmlBaseView htmlView, HtmlBaseFrame htmlParent, String defaultState) {
        this.defaultState = defaultState;
            this.htmlView = htmlView;
        debugLog = new HtmlDebugPrint(htmlParent.getUniqueWindowTitle(), this.getClass().getSimpleName());
    }

    /**
     * The timestamp is reset here so the 12 s allowance counts from start, not from construction.
     * die() clears thread, so the monitor can be started again afterwards.
     */
    protected void start() {
        if (thread == null) {
            isInterrupted = false;
            lastKnownState.stateTimeStamp = LocalDateTime.now();
            lastKnownState.statePayload = defaultState;
            thread = new Thread(this);
            thread.setName(THREAD_NAME);
            thread.start();
        } else {
            debugPrint("Note: Attempted to start an already started HtmlComponentHealthMonitor");
        }

    }

    protected void die() {
        // The flag is set before interrupting, so a sleep woken by the interrupt sees it and
        // exits.
        isInterrupted = true;
        if (thread != null)  {
            thread.interrupt();
            thread = null;
        }
    }


    /**
     * setLastKnownState is used to store the state of the running Html file from
     * messages sent from the JavaScript to our Java code.
     */
    protected void setLastKnownState(String payload) {
        setLastKnownState(payload, false);
    }

    protected void setLastKnownState(String payload, boolean updateTimestamp) {
        if (updateTimestamp) {
            // You can't update the timestamp unless we've started thread
            if (thread == null) {
                debugPrint("Health monitor is not yet running, so known state message was ignored.");
                return;
            }
            lastKnownState.stateTimeStamp = LocalDateTime.now();
            // The thread takes the view's identifier once keep-alives arrive.
            thread.setName(THREAD_NAME + htmlView.getThreadIdentifier());
        }
        lastKnownState.statePayload = payload;

    }

    protected String getLastKnownState() {
        return lastKnownState.statePayload;
    }

    @Override
    public void run() {

        // While a layout loads, this loop polls every 5 s. An interrupted sleep only re-checks the
        // flag.
        while (WindowManager.isLayoutLoading() && !isInterrupted) {
            // During layout load, don't even start the health monitor until the layout is loaded
            try {
                Thread.sleep(5000);
                debugPrint("HTML Component Health Monitor sleeping while waiting for layout load to complete.");
            } catch (InterruptedException e) {
                debugPrint("HTML Component Health Monitor's layout loading sleep was interrupted.");
                e.printStackTrace();
            }
        }

        if (isInterrupted) {
            debugPrint("Initialization of HTML Component Health Monitor aborted.");
            return;
        }

        // Initial health monitor interval
        debugPrint("Initializing HTML Component Health Monitor in 5 seconds");
        // Gives the page 5 s more after layout load before the first check.
        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            debugPrint("HTML Component Health Monitor's initial sleep was interrupted.");
            e.printStackTrace();
        }
        if (isInterrupted) {
            debugPrint("Initialization of HTML Component Health Monitor aborted.");
            return;
        }
        debugPrint("Initializing HTML Component Health Monitor");

        do {
            try {
                Thread.sleep(CHECK_INTERVAL * 1000);
            } catch (Exception e) {
                debugPrint("HTML Component Health Monitor exiting, because sleep was interrupted.");
                break;
            }
            // Once the view is being replaced, this monitor stops checking it.
            if (htmlView.isReplacing()) {
                debugPrint("HTML Component Health Monitor exiting, because isReplacing is true.");
                isInterrupted = true;
            }
            if (isInterrupted) {
                break;
            }
            if (isKeepAliveMessageLate()) {
                // At this point, attempt to reload the browser in an attempt to recover
                handleMissingKeepAlive();
            }

        } while (!isInterrupted );
        debugPrint("Note: HTML Component Health Monitor exiting.");
    }


    /**************************************************************
     * isKeepAliveMessageLate
     *
     * Here we calculate the time the last keep-alive message was received from the HTML browser.
     * If we ever exceed the time between responses we consider the HTML component "sick".
     *
     * @return true if the keep-alive message is late
     */
    private boolean isKeepAliveMessageLate() {
        // Strictly after the limit: a keep-alive at t=0 counts as late only once now passes t=12
        // s.
        return lastKnownState.stateTimeStamp.plusSeconds(MAX_KEEP_ALIVE_RESPONSE_TIME).isBefore(LocalDateTime.now());
    }

    /**************************************************************
     * handleMissingKeepAlive
     *
     * If the browser has not responded with a keep alive message, then
     * it may still be able to respond if we just reload the HTML page.
     * So that's what we try to do here.
     *
     */
    private void handleMissingKeepAlive() {

        /** If the last reload has not responded, assume something is wrong with the
         * communication link between the JavaScript and Java.  Reloading the HTML content
         * may still be able to fix it though, so we try that first.
         */
        debugPrint("Note: HTML Component Health Monitor failed. Reloading browser.");
        // If a reload is already under way, this returns at once without waiting, and the next
        // check comes a second later.
        if (!htmlView.isReloading()) {
            htmlView.reloadBrowserAfterHealthFailure();
        } else {
            debugPrint("Note: Inhibited another browser reload, since a recovery is in process");
            return;
        }

        /** Sleep for a bit after the reload so we give it time to work */
        debugPrint("HTML Component Health Monitor sleeping after browser reload request.");
        try {
            // The wait runs on the monitor thread, so no checks happen during it. An interrupt
            // here means disposal and ends the check.
            Thread.sleep(RELOAD_WAIT_TIME * 1000);
        } catch (Exception e) {
            debugPrint("Note: Inhibited late keep-alive message check, since sleep was interrupted, signaling disposal of component");
            return;
        }

        /** If it is still not responding, replace
         * the whole HtmlBaseView so everything gets recreated.
         */
        if (isKeepAliveMessageLate()) {
            debugPrint("HTML Component Health Monitor: Browser not responding after reload. Replacing entire html component.");
            htmlView.replaceEntireHtmlComponent();
            isInterrupted = true;
        } else {
            debugPrint("HTML Component Health Monitor: Browser appears healthy again.");
        }
    }

    private void debugPrint(String text) {
        debugLog.print(text);
    }
}   // HtmlHealthMonitor
