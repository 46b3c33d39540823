/*
 * Debug panel that shows the query requests and stream counts of the delegate panel's channel, and
 * lets the user subscribe a message viewer to one service domain. A Query tab lists the requests
 * for the domain picked in the combo box, and a Stream tab holds the viewer with a New toggle.
 * updateChannels asks the channel registry actor for the channel's key and info and waits for the
 * reply on a SwingWorker thread. On the event thread it then refills the queryRequests multimap,
 * the counts label and the text area. The multimap is the state shared with updateViewQuery and
 * with the New toggle, which picks the request to subscribe with from it.
 */
package com.rentazo.fa.view.tm.debug.inspect;

import akka.actor.ActorRef;
import akka.actor.Inbox;

import com.google.common.collect.HashMultimap;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.query.AbstractQueryRequest;
import com.rentazo.fa.data.tm.query.ChannelKey;
import com.rentazo.fa.data.tm.service.ServiceDomain;
import com.rentazo.fa.data.tm.service.channel.ChannelRegistry;
import com.rentazo.fa.view.tm.container.TableTMPanel;
import com.rentazo.fa.view.tm.debug.PMessageViewer;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;
import com.rentazo.fa.view.tm.table.tree.TreeTableRowComponent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;

import net.miginfocom.swing.MigLayout;

import scala.concurrent.duration.Duration;

public class ChannelInspectPanel extends AbstractInspectPanel
        implements ActionListener
{
    private static final String CMD_NEW = "cmd.new";

    private static final String CMD_STOP_QUERY = "cmd.stop.query";

    private static final String CMD_START_QUERY = "cmd.start.query";

    private static final String CMD_STOP_STREAM = "cmd.stop.stream";

    private static final String CMD_START_STREAM = "cmd.start.stream";

    private static final String CMD_REPLAY = "cmd.replay";

    /**
     * Counts are filled in the order portfolio, pending, position, total and unique from the
     * registry's ChannelInfo.
     */
    private static final String STREAM_INFO = "#Port:%d, #Pend:%d, #Pos:%d, #Total:%d, #Unique:%d";

    private final JComboBox<ServiceDomain> serviceDomains;

    private final PMessageViewer viewer;

    private final JButton stopQuery, startQuery, stopStream, startStream, replay;

    private final JToggleButton newQuery;

    private final JLabel streamInfo;

    private final JTextArea viewQuery;

    /**
     * Requests of the current channel grouped by service domain; as a hash multimap it holds each
     * request once per domain and keeps no order, so the first request taken from it is arbitrary.
     */
    private final HashMultimap<ServiceDomain, AbstractQueryRequest> queryRequests = HashMultimap.create();

    public ChannelInspectPanel(TableTMPanel delegatePanel)
    {
        super(InspectDock.InspectMode.CHANNEL, delegatePanel);

        serviceDomains = new JComboBox<>(ServiceDomain.values());
        // The initial domain is selected before the combo box gets its listener at the end of the
        // constructor, so this selection fires no action and starts no query.
        serviceDomains.setSelectedItem(delegatePanel.getServiceDomain());
        streamInfo = new JLabel();
        streamInfo.setFont(inspectFont);
        streamInfo.setHorizontalAlignment(SwingConstants.LEFT);

        this.add(serviceDomains, "split 2");
        this.add(streamInfo, "pushx, growx, wrap");

        stopQuery = new JButton("Stop");
        stopQuery.setActionCommand(CMD_STOP_QUERY);
        stopQuery.addActionListener(this);

        startQuery = new JButton("Start");
        startQuery.setActionCommand(CMD_START_QUERY);
        startQuery.addActionListener(this);

        stopStream = new JButton("Stop");
        stopStream.setActionCommand(CMD_STOP_STREAM);
        stopStream.addActionListener(this);

        startStream = new JButton("Start");
        startStream.setActionCommand(CMD_START_STREAM);
        startStream.addActionListener(this);

        replay = new JButton("Replay");
        replay.setActionCommand(CMD_REPLAY);
        replay.addActionListener(this);

        viewQuery = new JTextArea();

        JPanel ccPanel = new JPanel(new MigLayout("ins 0"));

        ccPanel.add(new JLabel("Queries:"), "split 7");
        ccPanel.add(stopQuery, "sgx");
        ccPanel.add(startQuery, "sgx");
        ccPanel.add(new JLabel("Streams:"));
        ccPanel.add(stopStream, "sgx");
        ccPanel.add(startStream, "sgx");
        ccPanel.add(replay, "sgx, pushx, wrap");
        ccPanel.add(new JScrollPane(viewQuery), "dock center, spanx");

        newQuery = new JToggleButton("New...");
        newQuery.setActionCommand(CMD_NEW);
        newQuery.addActionListener(this);

        viewer = new PMessageViewer();

        JPanel viewPanel = new JPanel(new MigLayout("ins 0"));
        viewPanel.add(newQuery, "wrap");
        viewPanel.add(viewer.getComponent(), "dock center, spanx");

        JTabbedPane tabbedPane = new JTabbedPane(SwingConstants.BOTTOM);
        tabbedPane.add("Query", ccPanel);
        tabbedPane.add("Stream", viewPanel);
        add(tabbedPane, "dock center");
        serviceDomains.addActionListener(this);
    }

    @Override
    protected void discard()
    {
        // The base teardown runs first, removing listeners and clearing delegatePanel; then this
        // panel's own requests and the viewer are released.
        super.discard();
        queryRequests.clear();
        viewer.discard();
        this.removeAll();
    }

    void updateChannels()
    {
        // Old requests are dropped before asking, so a failed or unmatched reply leaves the map
        // empty.
        queryRequests.clear();
        viewer.revalidate();

        // The registry's reply is awaited for up to five seconds on a background thread; the
        // components are updated on the Swing event thread once it completes.
        Inbox inbox = Inbox.create(TMSystem.system());

        // The registry replies to the inbox's own actor, which the worker below then reads.
        inbox.send(TMSystem.channelRegistry(), new ChannelRegistry.InfoChannelRequest(delegatePanel.getChannelRef()));
        new SwingWorker<Object, Void>()
        {
            @Override
            protected Object doInBackground() throws Exception
            {
                return inbox.receive(Duration.create(5L, TimeUnit.SECONDS));
            }

            @Override
            protected void done()
            {
                try {
                    // A timeout or other failure is caught below and printed; the label and text
                    // area then show that no channel info is available.
                    Object queryInfoResult = get();

                    // Any other reply type is shown as unavailable channel info.
                    if (queryInfoResult instanceof ChannelRegistry.ChannelKeyInfo) {
                        ChannelRegistry.ChannelKeyInfo streamKeyInfo = (ChannelRegistry.ChannelKeyInfo) queryInfoResult;
                        Optional<ChannelKey> streamKeyOptional = streamKeyInfo.channelKeyOptional;

                        // When the channel has no key the map stays empty, but the counts are
                        // still shown.
                        if (streamKeyOptional.isPresent()) {
                            ChannelKey streamKey = streamKeyOptional.get();
                            queryRequests.putAll(ServiceDomain.PORTFOLIO, streamKey.getPortfolioQueryRequests());
                            queryRequests.putAll(ServiceDomain.PENDING, streamKey.getPendingQueryRequests());
                            queryRequests.putAll(ServiceDomain.POSITION, streamKey.getPositionQueryRequests());
                        }

                        ChannelRegistry.ChannelInfo streamInfo = streamKeyInfo.channelInfo;
                        ChannelInspectPanel.this.streamInfo.setText(String.format(STREAM_INFO,
                                streamInfo.numPortfolio,
                                streamInfo.numPending,
                                streamInfo.numPosition,
                                streamInfo.numTotal,
                                streamInfo.numUnique));
                        updateViewQuery();
                    } else {
                        showChannelInfoUnavailable();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    showChannelInfoUnavailable();
                }
            }
        }.execute();
    }

    private void showChannelInfoUnavailable()
    {
        streamInfo.setText("Channel info unavailable");
        updateViewQuery();
    }

    private void updateViewQuery()
    {
        if (serviceDomains.getSelectedIndex() < 0) {
            viewQuery.setText("");
            return;
        }

        ServiceDomain serviceDomain = serviceDomains.getItemAt(serviceDomains.getSelectedIndex());
        // Each request becomes its order-message string and its display string on two lines, and
        // requests are joined by the bare marker; two requests A and B give A's two lines, the
        // marker, then B's two lines, and a domain with no requests gives empty text.
        String text = queryRequests.get(serviceDomain).stream()
                .map(q -> q.toOrderMessageString() + "\n" + q.toDisplayString())
                .collect(Collectors.joining("---***---***"));

        viewQuery.setText(text);
    }

    /**
     * Follows delegatePanel to its tree table and row component to reach the actor that listens to
     * the channel.
     */
    private ActorRef getChannelListenerRef()
    {
        TreeTMTable basketTable = delegatePanel.getTreeTMTable();
        TreeTableRowComponent treeTableComponent = basketTable.getTreeTableComponent();

        return treeTableComponent.getChannelListenerRef();
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (e.getActionCommand().equals(CMD_NEW)) {
            // Selecting the toggle subscribes the viewer to the first request of the chosen
            // domain, or to the whole domain when it has none, and locks the combo box so the
            // domain cannot change under the subscription; deselecting unsubscribes and unlocks
            // it.
            if (newQuery.isSelected()) {
                Optional<AbstractQueryRequest> queryRequestOptional = queryRequests.get(
                        serviceDomains.getItemAt(serviceDomains.getSelectedIndex())).stream().findFirst();

                if (queryRequestOptional.isPresent()) {
                    viewer.subscribeByQueryRequest(queryRequestOptional.get());
                } else {
                    viewer.subscribeByServiceDomain((ServiceDomain) serviceDomains.getSelectedItem());
                }

                serviceDomains.setEnabled(false);
            } else {
                viewer.unsubscribe();
                serviceDomains.setEnabled(true);
            }

            // Both branches then fetch the channel info again.
            updateChannels();
        } else if (e.getActionCommand().equals(CMD_START_STREAM) ||
                e.getActionCommand().equals(CMD_STOP_STREAM) ||
                e.getActionCommand().equals(CMD_STOP_QUERY)) {
            // no action for these commands
        } else if (e.getActionCommand().equals(CMD_START_QUERY)) {
            updateChannels();
        } else if (e.getActionCommand().equals(CMD_REPLAY)) {
            // Sends the replay message to the channel listener actor without a sender, so no reply
            // comes back to this panel.
            getChannelListenerRef().tell(ActorInfo.CHANNEL_REPLAY, ActorRef.noSender());
        } else if (Objects.equals(e.getSource(), serviceDomains)) {
            updateViewQuery();
        }
    }
}
