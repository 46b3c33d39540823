package com.rentazo.fa.view.banner;

import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.account.AccountNode;
import com.rentazo.fa.data.tm.service.ServiceDomain;
import com.rentazo.fa.view.oe.acct.data.AccountModel;
import com.rentazo.fa.view.tm.banner.event.UpdateTaskBannerBehaviorEvent;
import com.rentazo.fa.view.tm.tasks.AddTaskBannerEvent;
import com.rentazo.fa.view.tm.tasks.RemoveTaskBannerEvent;
import com.rentazo.fa.view.tm.tasks.TaskBannerEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.LinkedHashMap;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/** This class "wraps" the small Banner panels such that you don't
 * have to worry about adding one to your "regular" panels.  This class is your regular JPanel, but
 * Banner panels will appear at the top of the "regular" panel */
public class BanneredPanel extends JPanel {
    public static final String NORTH_PANEL_NAME = "BanneredPanel.northPanel";
    /**
     * addMouseListener2 with a null type walks values(), and addMouseListener3 must have a case
     * for every constant. A constant without a case silently gets no listener.
     */
    public static enum BannerType {
        USER,
        HISTORY,
        FILTER,
        QUERY,
        RECONCILIATION,
        MISC,
        SOD_RECON, // Notification of a position discrepancy during start of day
        MESSAGE,
        TARGET_MERGING,   // Merging opportunity on the Target List
        TASK
    }
    
    private final BannerAnimatorUser userBanner;
    private final BannerAnimatorHistory historyBanner;
    private final BannerAnimatorFilter filterBanner;
    private final BannerAnimatorQuery queryBanner;
    private final BannerAnimatorReconciliation reconBanner;
    private final BannerAnimatorMisc miscBanner;
    private final BannerAnimatorSodRecon sodReconBanner; // Start of Day Reconciliation mismatch notification
    private final BannerAnimatorMessage messageBanner;
    private final BannerAnimatorTargetMerging targetMergingBanner;
    private final TaskBannerAnimatorBase taskBanner;

    // used to delay the showing of the banners
    private boolean timerStarted = false;

    /**
     * These fields are read only by checkBanners, on the delayed timer run, so setting several in
     * a row yields one refresh using the latest values.
     */
    private boolean showUser = false;
    private boolean showReview = false;
    private boolean showSodRecon = false;
    private String historyStr = null;
    private String filterStr = null;
    private String columnFilterStr = null;
    private String miscStr = null;
    private String targetMergingStr = null;
    /**
     * push adds at the head and checkBanners takes from the tail, so queued task events are
     * applied oldest first. While the USER banner is up they are not drained and keep
     * accumulating.
     */
    private final ArrayDeque<TaskBannerEvent> taskBannerEvents = new ArrayDeque<>();
    private boolean displayFilterBanner = true;

    /** The following panel holds all the banners (the north section of this entire panel) */
    private final JPanel northPanel = new JPanel();

    public BanneredPanel(JComponent centerComponent) {
        this(centerComponent, null, null);
    }

    public BanneredPanel(JComponent centerComponent, MouseListener userMouseListener, MouseListener historyMouseListener) {
        northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.Y_AXIS));
        northPanel.setName(NORTH_PANEL_NAME);

        setLayout(new BorderLayout());
        add(centerComponent, BorderLayout.CENTER);
        add(northPanel, BorderLayout.NORTH);

        userBanner = new BannerAnimatorUser();
        historyBanner = new BannerAnimatorHistory();
        filterBanner = new BannerAnimatorFilter();
        queryBanner = new BannerAnimatorQuery();
        messageBanner = new BannerAnimatorMessage();
        reconBanner = new BannerAnimatorReconciliation();
        miscBanner = new BannerAnimatorMisc();
        sodReconBanner = new BannerAnimatorSodRecon();
        targetMergingBanner = new BannerAnimatorTargetMerging();
        taskBanner = new TaskBannerAnimatorBase();

        // banners are stacked top to bottom in the order they are added
        northPanel.add(userBanner.getMainPanel());
        northPanel.add(historyBanner.getMainPanel());
        northPanel.add(filterBanner.getMainPanel());
        northPanel.add(queryBanner.getMainPanel());
        northPanel.add(miscBanner.getMainPanel());
        northPanel.add(reconBanner.getMainPanel());
        northPanel.add(sodReconBanner.getMainPanel());
        northPanel.add(messageBanner.getMainPanel());
        northPanel.add(targetMergingBanner.getMainPanel());
        northPanel.add(taskBanner.getMainPanel());

        // add a blank mouse listener to every banner
        MouseAdapter doNothingOnMouseClick = new MouseAdapter() {
            @Override
            public void mouseClicked (MouseEvent e) {
            }
        };
        // A null type attaches the listener to every banner panel. A panel with a mouse listener
        // receives its clicks itself rather than passing them to an enclosing component.
        addMouseListener2(doNothingOnMouseClick, null);

        // add custom mouse listeners, if any
        addMouseListener2(userMouseListener, BannerType.USER);
        addMouseListener2(historyMouseListener, BannerType.HISTORY);

    }


    /**
     * No refresh is scheduled; the new value applies at the next checkBanners run.
     */
    public void setDisplayFilterBanner(boolean value) {
        displayFilterBanner = value;
    }

    public void setUserVisible(boolean value) {
        showUser = value;
        delayThenShowBanners();
    }

    public void setHistoryString(String value) {
        historyStr = value;
        delayThenShowBanners();
    }

    public String getHistoryString() {
        return historyStr;
    }

    public void setSodReconVisible(boolean value) {
        showSodRecon = value;
        delayThenShowBanners();
    }

    public void setShowReview(boolean value) {
        showReview = value;
        delayThenShowBanners();
    }

    /**
     * Unlike the other setters this schedules no refresh; call displayBanners to apply it.
     */
    public void setFilterString(String value) {
        filterStr = value;
    }

    /**
     * Joins both parts with one space. The result is "" only when both are null or empty, since "
     * " has length 1. Filter "A" with no column filter gives "A "; column filter "B" alone gives "
     * B".
     */
    public String getFilterBannerString() {
        String retval = "";
        String fs = filterStr == null ? "" : filterStr;
        String fs2 = columnFilterStr == null ? "" : columnFilterStr;

        fs = fs + " " + fs2;
        if (fs.length() > 1) {
            retval = fs;
        }
        return retval;
    }

    public void setColumnFilterString(String value) {
        columnFilterStr = value;
    }

    /** If any of the above "show..." flags are true, that particular banner will appear after a short delay */
    public void displayBanners() {
        delayThenShowBanners();
    }

    public void setMiscBackground(Color bg) {
        miscBanner.setBackground2(bg);
    }

    public void setMiscString(String value) {
        miscStr = value;
        delayThenShowBanners();
    }

    public String getMiscString(){
        return miscStr;
    }

    public void setTargetMergingString(String value) {
        targetMergingStr = value;
        delayThenShowBanners();
    }

    public void pushTaskBannerEvent(TaskBannerEvent taskBannerEvent) {
        taskBannerEvents.push(taskBannerEvent);
        delayThenShowBanners();
    }

    public void setQueryStart(ServiceDomain serviceDomain) {
        queryBanner.setQueryStart(serviceDomain);
        delayThenShowBanners();
    }

    public void setQueryComplete(){
        queryBanner.setQueryComplete();
        delayThenShowBanners();
    }
    
    /** Clients set the text on the QueryBanner.  Useful for displaying messages such as
     * "Loaded ## accounts....
     * "Loaded ## positions...
     * "Now calculating Target Capital....
     * @param queryStatus the text to display */
    public void setQueryStatus(String queryStatus) {
        // Shows immediately, skipping the delay. checkBanners never re-shows the query banner, so
        // once the USER banner hides it, it stays hidden until a query call shows it again.
        queryBanner.setQueryStatus(queryStatus);
        queryBanner.setVisible(true);
    }
    
    
    public void showMessage(String message) {
        // The panel is made visible at once, while the animated show is queued with invokeLater to
        // run after events already pending. The message banner is outside checkBanners and
        // hideBanners, so the USER banner never hides it.
        messageBanner.getMainPanel().setVisible(true); // don't use animator here
        messageBanner.setMessage(message);
        SwingUtilities.invokeLater(() -> messageBanner.setVisible(true));
    }
    
    
    public void hideMessage() {
        messageBanner.clearMessage();
        messageBanner.setVisible(false);
        // Reverse of showMessage: animate the hide first, then remove the panel from view in a
        // later event.
        SwingUtilities.invokeLater(() -> messageBanner.getMainPanel().setVisible(false));
    }
    
    
    /** Same as hideMessage() except that the animator isn't used, i.e. the banner
     * is simply set to "not visible" immediately */
    public void hideMessageNow() {
        messageBanner.clearMessage();
        messageBanner.setVisibleNow(false);
    }
    
    
    
    /** Same as showMessage() except that the animator isn't used */
    public void showMessageNow(String message) {
        messageBanner.setMessage(message);
        messageBanner.setVisibleNow(true);
    }
    
    
    
    public void showAndFormatMessageNow(String message, Object ... args) {
        // A '%' in the message that does not match the args makes String.format throw.
        String formatMessage = String.format(message, args);
        showMessageNow(formatMessage);
    }
    
    
    
    /**
     * Runs at once, without the delay, when called directly.
     */
    public void checkFilterBanner(){
        if(displayFilterBanner){
            filterBanner.showBanner(getFilterBannerString());
        }else{
            filterBanner.setVisible(false);
        }
    }
    
    
    /**
     * Runs on the event dispatch thread, from the Swing Timer in BannerTimer.
     */
    private void checkBanners() {

        boolean accountSelectionDisabled = AccountModel.isAccountsSelectionDisabled();

        if (showUser && accountSelectionDisabled && OEServerConnection.isConnected()) {
            // This clears the field itself, so the USER banner stays off until
            // setUserVisible(true) is called again.
            showUser = false; // ignore the USER flag when account selection is disabled while connected
        }

        userBanner.setVisible(showUser);

        // everything hides when the USER banner is up!
        if (showUser) {
            hideBannersExceptAccount();
        } else {
            historyBanner.showBanner(historyStr);
            reconBanner.setVisible(showReview);
            miscBanner.showBanner(miscStr);
            checkFilterBanner();
            sodReconBanner.setVisible(showSodRecon);
            targetMergingBanner.showBanner(targetMergingStr);
            while (!taskBannerEvents.isEmpty()) {
                TaskBannerEvent taskBannerEvent = taskBannerEvents.removeLast();
                // Task events of any other subtype are dropped from the queue without effect.
                if (taskBannerEvent instanceof AddTaskBannerEvent) {
                    taskBanner.addTaskBannerEvent((AddTaskBannerEvent) taskBannerEvent);
                } else if (taskBannerEvent instanceof RemoveTaskBannerEvent) {
                    taskBanner.removeTaskBannerEvent((RemoveTaskBannerEvent) taskBannerEvent);
                }
            }
        }
    }

    /** Hides every banner except the USER banner */

    private void hideBannersExceptAccount() {

        // The message banner is left alone here.
        queryBanner.setVisible(false);
        historyBanner.setVisible(false);
        filterBanner.setVisible(false);
        reconBanner.setVisible(false);
        miscBanner.setVisible(false);
        sodReconBanner.setVisible(false);
        targetMergingBanner.setVisible(false);
        taskBanner.setVisible(false);
    }


    /**
     * Hides immediately but keeps the flags and strings, so the next delayed check shows banners
     * again from them.
     */
    public void hideBanners() {
        userBanner.setVisible(false);

        hideBannersExceptAccount();
    }


    private void delayThenShowBanners() {
        // Only one timer runs at a time; requests during the 500 ms wait fold into the pending
        // run.
        if (!timerStarted) {
            timerStarted = true;
            BannerTimer bannerTimer = new BannerTimer();
            bannerTimer.start();
        }
    }


    // Runs checkBanners() once, 500 ms after being started
    private class BannerTimer implements ActionListener {
        private final Timer timer;
        BannerTimer() {
            // Swing Timers repeat by default; actionPerformed stops it so checkBanners runs once
            // per start.
            timer = new Timer(500, this);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            stop();
            checkBanners();
            // Cleared only after checkBanners, so a request made during that call does not
            // schedule another run.
            timerStarted = false;
        }

        void start() {
            timer.start();
        }
        void stop() {
            timer.stop();
        }

    }


    /** this facilitates the custom setting of a mouse listener if the user wants to override the default behavior
     * of clicking on a banner; custom behavior could be displaying a pop up menu....
     * @param ml - the MouseListener that contains the "special" behavior when clicked
     * @param bt - the particular banner that the clicks will be snagged from. If it's null, the ml listeners get added to ALL the banners */
    public void addMouseListener2(MouseListener ml, BannerType bt) {
        if (ml != null) {
            if (bt == null) {
                BannerType[] btA = BannerType.values();
                for (int ii = 0; ii < btA.length; ii++) {
                    bt = btA[ii];
                    addMouseListener3(ml, bt);
                }
            } else {
                addMouseListener3(ml, bt);
            }
        }
    }


    private void addMouseListener3(MouseListener ml, BannerType bt) {
        JPanel mainPanel = null;
        switch (bt) {
            case USER:
                mainPanel = userBanner.getMainPanel();
                break;
            case HISTORY:
                mainPanel = historyBanner.getMainPanel();
                break;
            case FILTER:
                mainPanel = filterBanner.getMainPanel();
                break;
            case QUERY:
                mainPanel = queryBanner.getMainPanel();
                break;
            case RECONCILIATION:
                mainPanel = reconBanner.getMainPanel();
                break;
            case MISC:
                mainPanel = miscBanner.getMainPanel();
                break;
            case SOD_RECON:
                mainPanel = sodReconBanner.getMainPanel();
                break;
            case MESSAGE:
                mainPanel = messageBanner.getMainPanel();
                break;
            case TARGET_MERGING:
                mainPanel = targetMergingBanner.getMainPanel();
                break;
            case TASK:
                mainPanel = taskBanner.getMainPanel();
                break;
            // A type with no case leaves mainPanel null, and the listener is dropped.
            default:
                break;
        }
        if (mainPanel != null) {
            mainPanel.addMouseListener(ml);
        }
    }
    
    /** @return the internal filterBanner in this class. */
    public BannerAnimatorFilter getFilterBanner() {
    	return filterBanner;
    }

    public void repaintBanner(){
        // Revalidates the layout and requests a repaint of the banner area.
        northPanel.revalidate();
        northPanel.repaint();
    }

    public void updateTaskBannerBehavior(UpdateTaskBannerBehaviorEvent taskBannerBehavior) {
        taskBanner.updateTaskBannerBehaviorEvent(taskBannerBehavior);
    }

    public String getTaskBannerString() {
        return taskBanner.getTaskBannerString();
    }

    public LinkedHashMap<Long,AddTaskBannerEvent> getTaskBannerEvents() {
        return taskBanner.getTaskBannerEvents();
    }

    public void filterTaskBannerEvents(Collection<AccountNode> queryAccountNodes) {
        taskBanner.filterBannerEvents(queryAccountNodes);
    }

    public void restoreTaskBanner() {
        taskBanner.restore();
    }
}
