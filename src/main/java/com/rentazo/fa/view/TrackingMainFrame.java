/*
 * Base class for frames that receive OE messages and open tracking windows in response.
 * Initialization sets dispose-on-close, asks WindowManager to reauthenticate when
 * OEServerConnection reports no connection, and registers the message listener under getFrameId.
 * Each incoming message is deferred through InvokeLater, copied, and routed by its ID to the
 * review frames or to the order, child or execution tracking window. Those windows are created on
 * demand and given the stored default layout named after their layout ID plus "Default". They are
 * disposed together with this frame, which also unregisters the listener.
 */
package com.rentazo.fa.view;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OETrackingMessageReceivedEvent;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.tm.query.parameters.QueryParameters;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.view.common.ui.NPopup;
import com.rentazo.fa.view.oe.OEExecutionTrackingFrame;
import com.rentazo.fa.view.oe.OEExecutionTrackingInfo;
import com.rentazo.fa.view.oe.OEOrderTrackingFrame;
import com.rentazo.fa.view.review.frame.ReviewFrames;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JFrame;

public abstract class TrackingMainFrame extends MainFrame implements OEMessageReceivedHandler<OEMessageReceivedEvent>
{
    /**
     * Created once per frame instance. It is added to EventRegistry in initializeView and removed
     * in dispose through its getTarget, both under the same getFrameId key.
     */
    private final OEMessageReceivedListener<OEMessageReceivedEvent> messageListener =
            OEMessageReceivedListener.newListener(this, this);
    /**
     * Each of these four child windows stays null until a matching message arrives. dispose sets
     * them back to null.
     */
    private OEExecutionTrackingFrame executionTrackingFrame;
    private OEOrderTrackingFrame orderTrackingFrame;
    private OEOrderTrackingFrame childTrackingFrame;
    private ReviewFrames reviewFrames;

    /**
     * Returns the ID under which this view registers for OE messages.
     */
    public abstract String getFrameId();

    /**
     * Font applied to the order and child tracking windows and passed to the review frames along
     * with each review message.
     */
    public abstract Font getViewFont();

    /**
     * An absent value means a live view. A present value is parsed by
     * QueryParameters.calcHistoryDate into the history date used for execution tracking.
     */
    public abstract Optional<String> getHistoryDate();

    @Override
    protected void initDefaults()
    {
        // Fresh setup with the factory default layout. loadLayout takes the other path and passes
        // false.
        initializeView(true);
    }

    @Override
    public void loadLayout(String name, SettingsData layout)
    {
        // The parent loads the named layout first, and the OE setup runs only afterwards.
        super.loadLayout(name, layout);
        initializeView(false);
    }

    protected void initializeView(boolean isLoadFactoryDefaultLayout)
    {
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        // Reconnecting before registering makes it possible for messages to reach the listener
        // added below.
        if (!OEServerConnection.isConnected())
        {
            //if oe isn't connected we'll want to reauthenticate
            WindowManager.authenticateToOEServer();
        }

        EventRegistry.addListener(getFrameId(), messageListener);
    }

    public void dispose()
    {
        // The thread is checked first, before any window is disposed.
        InvokeSwing.checkAccessThread();
        super.dispose();

        // Each child window is disposed and its field cleared, so a later message would build a
        // fresh one through its init method.
        if (executionTrackingFrame != null)
        {
            executionTrackingFrame.dispose();
            executionTrackingFrame = null;
        }
        if (orderTrackingFrame != null)
        {
            orderTrackingFrame.dispose();
            orderTrackingFrame = null;
        }
        if (childTrackingFrame != null)
        {
            childTrackingFrame.dispose();
            childTrackingFrame = null;
        }
        if (reviewFrames != null)
        {
            reviewFrames.dispose();
            reviewFrames = null;
        }

        // Removal passes the listener's target rather than the listener object, under the same
        // frame ID used to register it.
        EventRegistry.removeListener(getFrameId(), messageListener.getTarget());
    }

    private void handleExecutionTrackingEvent(OETrackingMessageReceivedEvent event)
    {
        ArrayList<OEMessage> messages = event.getMessages();
        // A null or empty message list returns early, so no window is created or changed.
        if (messages == null || messages.size() == 0)
        {
            //nothing to show
            return;
        }

        int posQueryKey = event.getPosQueryKey();
        OEFieldDateTime queryHistoryDate = getQueryHistoryDate();
        // A history date that falls on today counts as live, so info carries null instead of a
        // date.
        if ((queryHistoryDate != null) && queryHistoryDate.isToday())
        {
            queryHistoryDate = null;
        }

        OEExecutionTrackingInfo info = new OEExecutionTrackingInfo();
        info.setHistoricalDate(queryHistoryDate);
        info.setPosQueryKey(posQueryKey);

        // A visible execution tracking window receives the messages added to what it already
        // shows. A hidden or missing window is rebuilt from scratch and then shown.
        if (executionTrackingFrame != null && executionTrackingFrame.isVisible())
        {
            executionTrackingFrame.addToShow(messages, info);
        }
        else
        {
            initExecutionTrackingFrame();
            executionTrackingFrame.show(messages, info);
        }
    }

    public void handleMessage(OEMessageReceivedEvent event)
    {
        // The event goes into InvokeLater and is read back with getObject inside run, so handling
        // happens on a later run rather than on the caller's thread.
        new InvokeLater(event)
        {
            @Override
            public void run()
            {
                OEMessageReceivedEvent event = (OEMessageReceivedEvent)getObject();
                handleMessageLater(event);
            }
        }.invoke();
    }

    /**
     * Passes the frame state (for example iconified or normal) on to each child tracking window
     * that is currently visible. Hidden windows keep their own state.
     */
    public void setState(int state)
    {
        super.setState(state);

        if (executionTrackingFrame != null && executionTrackingFrame.isVisible())
        {
            executionTrackingFrame.setState(state);
        }
        if (orderTrackingFrame != null && orderTrackingFrame.isVisible())
        {
            orderTrackingFrame.setState(state);
        }
        if (childTrackingFrame != null && childTrackingFrame.isVisible())
        {
            childTrackingFrame.setState(state);
        }

    }

    private void handleMessageLater(OEMessageReceivedEvent event)
    {
        // The handler works on a copy, so the windows it reaches never hold the event's own
        // message object.
        OEMessage message = event.getMessage().copy();
        switch (message.getID())
        {
            // ID 1339 goes to the review frames, which are created lazily on first use.
            case 1339:
            {
                getReviewFrames().handleReviewMessage(message, getViewFont());
                break;
            }
            case 61712:
            {
                // Every order tracking message disposes the previous order window and shows the
                // message in a new one.
                initOrderTrackingFrame();
                orderTrackingFrame.show(message);
                break;
            }
            case 61725:
            {
                // The child tracking window is rebuilt in the same way for every message with this
                // ID.
                initChildTrackingFrame();
                childTrackingFrame.show(message);
                break;
            }
            case 61765:
            {
                // Execution tracking is handled only when the event carries the tracking subtype,
                // which supplies the message list and position query key. Other events with this
                // ID are ignored.
                if (event instanceof OETrackingMessageReceivedEvent)
                {
                    handleExecutionTrackingEvent((OETrackingMessageReceivedEvent)event);
                }
                break;
            }
            default:
                break;
        }
    }

    private ReviewFrames getReviewFrames()
    {
        // Built once against this frame's JFrame and kept until dispose.
        if (reviewFrames == null)
        {
            reviewFrames = ReviewFrames.buildFor(getJFrame());
        }
        return reviewFrames;
    }

    private void initExecutionTrackingFrame()
    {
        if (executionTrackingFrame != null)
        {
            executionTrackingFrame.dispose();
            executionTrackingFrame = null;
        }

        // The window is created hidden, and its layout is loaded before
        // handleExecutionTrackingEvent shows it.
        executionTrackingFrame = new OEExecutionTrackingFrame(getJFrame());
        executionTrackingFrame.setVisible(false);
        loadExecutionTrackingLayout(executionTrackingFrame);
    }

    private void initOrderTrackingFrame()
    {
        if (orderTrackingFrame != null)
        {
            orderTrackingFrame.dispose();
            orderTrackingFrame = null;
        }
        orderTrackingFrame = OEOrderTrackingFrame.getInstance(getJFrame());
        orderTrackingFrame.setVisible(false);
        orderTrackingFrame.setFont(getViewFont());

        // dress the window with its default layout
        Optional<String> name = getSettingsDataName(orderTrackingFrame);
        // getSettingsData derives the same name again internally, so the name and the data always
        // come from one layout ID.
        Optional<SettingsData> data = getSettingsData(orderTrackingFrame);

        // only load the layout if both the name and the data were found,
        // otherwise the window stays undressed.
        if (name != null && name.isPresent() && data != null && data.isPresent())
        {
            orderTrackingFrame.loadLayout(name.get(), data.get());
        }
        // Runs after any layout load, so it is the last font setting applied here.
        orderTrackingFrame.setViewFont(getViewFont());
    }

    private void initChildTrackingFrame()
    {
        if (childTrackingFrame != null)
        {
            childTrackingFrame.dispose();
            childTrackingFrame = null;
        }
        childTrackingFrame = OEOrderTrackingFrame.getInstance(getJFrame());
        childTrackingFrame.setVisible(false);
        childTrackingFrame.setFont(getViewFont());

        // next we have to manually dress the childTrackingFrame with its
        // default layout.
        loadChildTrackingLayout(childTrackingFrame);
        childTrackingFrame.setViewFont(getViewFont());
    }

    private OEFieldDateTime getQueryHistoryDate()
    {
        // Returns null in three cases: no history date, a string calcHistoryDate cannot turn into
        // a Date, or a date that falls on today. Only a past or future day yields a value.
        Optional<String> historyDate = getHistoryDate();
        boolean isHistorical = historyDate.isPresent();
        if (!isHistorical)
        {
            return null;
        }

        Date date = QueryParameters.calcHistoryDate(historyDate.get());
        if (date == null)
        {
            return null;
        }

        // Built from the epoch milliseconds of the parsed Date.
        OEFieldDateTime historicalDate = new OEFieldDateTime(date.getTime());
        if (historicalDate.isToday())
        {
            return null;
        }
        else
        {
            return historicalDate;
        }
    }

    private <E extends NPopup> Optional<SettingsData> getSettingsData(E trackingFrame)
    {

        Optional<SettingsData> retval = Optional.<SettingsData>absent();
        Optional<String> name = getSettingsDataName(trackingFrame);
        if (name != null && name.isPresent())
        {
            // Defaults are read from collection 0 of the master user. A missing collection or
            // missing entry leaves the result absent.
            SettingsCollection setColl = UserData.getMasterUser().getSettingsCollection(0);
            if (setColl != null)
            {
                SettingsData sd = setColl.get(name.get());
                if (sd != null)
                {
                    retval = Optional.of(sd);
                }
            }
        }
        return retval;
    }

    /**
     * Builds the name of the default layout for the given frame from its
     * layout ID.
     *
     * @param trackingFrame the frame whose default layout is of interest.
     * @return the layout name, or absent if the frame has no layout ID.
     */
    private <E extends NPopup> Optional<String> getSettingsDataName(E trackingFrame)
    {
        // For example, a layout ID of "OrderTrack" gives "OrderTrackDefault", while a null or ""
        // ID gives absent.
        String windowID = trackingFrame.getLayoutID();
        if (Strings.isNullOrEmpty(windowID))
        {
            return Optional.<String>absent();
        }

        return Optional.of(windowID.concat("Default"));
    }

    /**
     * Uses the same "<layoutID>Default" key as getSettingsDataName, but without the empty-ID
     * check. The layout is loaded only when collection 0 exists and holds that key.
     */
    private static void loadExecutionTrackingLayout(OEExecutionTrackingFrame executionTrackingFrame)
    {
        String windowID = executionTrackingFrame.getLayoutID();
        SettingsCollection setColl = UserData.getMasterUser().getSettingsCollection(0);
        if (setColl != null)
        {
            SettingsData settingsData = setColl.get(windowID + "Default");
            if (settingsData != null)
            {
                executionTrackingFrame.loadLayout(windowID + "Default", settingsData);
            }
        }
    }

    private static void loadChildTrackingLayout(OEOrderTrackingFrame childTrackingFrame)
    {
        String windowID = childTrackingFrame.getLayoutID();
        SettingsCollection setColl = UserData.getMasterUser().getSettingsCollection(0);
        if (setColl != null)
        {
            SettingsData settingsData = setColl.get(windowID + "Default");
            if (settingsData != null)
            {
                childTrackingFrame.loadLayout(windowID + "Default", settingsData);
            }
        }
    }

}
