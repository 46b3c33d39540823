/*
 * Builds a plain-text statistics report for the tree table of a delegate panel and shows it in a
 * text pane. `updateStatus` counts the selected columns, the table rows and the tree nodes. It
 * also counts the distinct order, target and synthetic IDs found in the row composites of every
 * node, then adds the channel reference. `updateStreamKeyInfo` then asks the channel registry
 * actor for that channel's info through an Akka `Inbox`, waiting up to five seconds. If a
 * `ChannelKeyInfo` comes back, it adds the channel lines and, through `getQueryInfo`, the key's
 * query requests.
 */
package com.rentazo.fa.view.tm.debug.inspect;

import akka.actor.Inbox;

import com.google.common.base.Joiner;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.query.ChannelKey;
import com.rentazo.fa.data.tm.service.channel.ChannelRegistry;
import com.rentazo.fa.data.tm.service.pending.PendingQueryRequest;
import com.rentazo.fa.data.tm.service.portfolio.PortfolioQueryRequest;
import com.rentazo.fa.data.tm.service.position.PositionQueryRequest;
import com.rentazo.fa.data.tm.treetable.TreeTableRow;
import com.rentazo.fa.view.tm.container.TableTMPanel;
import com.rentazo.fa.view.tm.table.tree.AbstractTreeTableNode;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;

import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;

import scala.concurrent.duration.Duration;

public class StatsInspectPanel extends AbstractInspectPanel {

    /**
     * Holds the whole report; each `updateStatus` call replaces its text rather than adding to it.
     */
    private final JTextPane textPane = new JTextPane();


    public StatsInspectPanel(TableTMPanel delegatePanel) {
        super(InspectDock.InspectMode.STATS, delegatePanel);

        textPane.setFont(inspectFont);
        add(new JScrollPane(textPane), "dock center");
    }


    /**
     * Builds the report in a fixed order: counts on one line, then the channel reference, then any
     * registry info. The row count is read from the Swing table, while the node count comes from
     * `getAllNodes`, so the two are taken from different sources.
     */
    void updateStatus() {
        StringBuilder builder = new StringBuilder();

        builder.append("#columns: ");
        builder.append(Iterables.size(delegatePanel.getSelectedTMFields()));
        builder.append(", ");

        TreeTMTable treeTable = delegatePanel.getTreeTMTable();
        JTable jTable = treeTable.getComponent();
        int numRows = jTable.getRowCount();

        builder.append("#rows: ");
        builder.append(numRows);
        builder.append(", ");

        // Guava's `transform` is a lazy view, so every `size` or `toList` call walks `getAllNodes`
        // again. Each element must be an `AbstractTreeTableNode`, or the cast throws when the view
        // is iterated.
        FluentIterable<AbstractTreeTableNode> allNodes = FluentIterable.from(treeTable.getAllNodes())
            .transform(node -> (AbstractTreeTableNode)node);

        int numNodes = allNodes.size();

        builder.append("#nodes: ");
        builder.append(numNodes);
        builder.append(", ");

        FluentIterable<TreeTableRow> treeTableRows = allNodes.transform(node -> node.getTreeTableRow());

        // Collecting into a set counts each order ID once. For example, one order reachable from
        // both a parent row and a child row adds 1, not 2.
        Set<String> orderIDs = treeTableRows.toList().stream()
            .flatMap(t -> StreamSupport.stream(t.getRowComposite().getOrders().spliterator(), false))
            .map(AbstractCalculatorProvider::getOrderMessage)
            .map(OrderMessages::getOrderId)
            .collect(Collectors.toSet());

        int numOrderNodeOrderIDs = orderIDs.size();

        builder.append("#orders: ");
        builder.append(numOrderNodeOrderIDs);
        builder.append(", ");

        // Targets are deduplicated by their `Long` target ID, not by order ID.
        Set<Long> targetIds = treeTableRows.toList().stream()
            .flatMap(t -> StreamSupport.stream(t.getRowComposite().getTargets().spliterator(), false))
            .map(AbstractCalculatorProvider::getOrderMessage)
            .map(OrderMessages::getTargetId)
            .collect(Collectors.toSet());

        int numTargets = targetIds.size();

        builder.append("#targets: ");
        builder.append(numTargets);
        builder.append(", ");

        // Synthetics are deduplicated by order ID, the same way as orders.
        Set<String> syntheticIds = treeTableRows.toList().stream()
            .flatMap(t -> StreamSupport.stream(t.getRowComposite().getSynthetics().spliterator(), false))
            .map(AbstractCalculatorProvider::getOrderMessage)
            .map(OrderMessages::getOrderId)
            .collect(Collectors.toSet());

        int numSyntheticIds = syntheticIds.size();

        builder.append("#synthetics: ");
        builder.append(numSyntheticIds);
        builder.append(System.lineSeparator());
        builder.append(System.lineSeparator());
        builder.append(delegatePanel.getChannelRef().toString());
        builder.append(System.lineSeparator());
        builder.append(System.lineSeparator());

        // If the registry query throws, the stack trace is printed and the counts built so far are
        // still shown.
        try {
            // Appends to the same builder and returns it, or returns it unchanged when no channel
            // info arrives.
            builder = updateStreamKeyInfo(builder);
        } catch (Exception e) {
            e.printStackTrace();
        }

        textPane.setText(builder.toString());
    }


    private StringBuilder updateStreamKeyInfo(StringBuilder builder) {

        // The temporary inbox sends the request and then blocks the calling thread on the reply.
        Inbox inbox = Inbox.create(TMSystem.system());
        inbox.send(TMSystem.channelRegistry(), new ChannelRegistry.InfoChannelRequest(delegatePanel.getChannelRef()));

        Object streamKeyInfoResult = null;
        try {
            // On timeout the result stays null, which fails the type check below.
            streamKeyInfoResult = inbox.receive(Duration.create(5, TimeUnit.SECONDS));
        } catch (TimeoutException e) {
            e.printStackTrace();
        }

        // A null result or any reply that is not a `ChannelKeyInfo` leaves the report without a
        // channel section.
        if (!(streamKeyInfoResult instanceof ChannelRegistry.ChannelKeyInfo)) {
            return builder;
        }

        ChannelRegistry.ChannelKeyInfo streamKeyInfo = (ChannelRegistry.ChannelKeyInfo) streamKeyInfoResult;

        // Channel info lines are joined with a literal newline, while the rest of the report uses
        // the platform separator.
        String streamInfo = Joiner.on("\n")
                .join(streamKeyInfo.getChannelInfo());

        builder.append(streamInfo);
        builder.append(System.lineSeparator());

        if(streamKeyInfo.channelKeyOptional.isPresent()) {
            String queryInfo = getQueryInfo(streamKeyInfo.channelKeyOptional.get());
            builder.append(System.lineSeparator());
            builder.append(queryInfo);
        } else {
            builder.append(System.lineSeparator());
            builder.append("No active queries.");
        }

        builder.append(System.lineSeparator());
        return builder;
    }

    /**
     * Starts with the key's class simple name in brackets. A disabled key adds one line and stops.
     * Otherwise each portfolio, then pending, then position request is written as a "###
     * SimpleName ###" heading followed by its `toString`, one group after another.
     */
    private String getQueryInfo(ChannelKey channelKey) {

        StringBuilder builder = new StringBuilder();

        builder.append("[" + channelKey.getClass().getSimpleName() + "]");
        builder.append(System.lineSeparator());

        if(!channelKey.isEnabled()) {
            builder.append("Query is not enabled.");
            builder.append(System.lineSeparator());
            return builder.toString();
        }

        for(PortfolioQueryRequest portfolioQueryRequest : channelKey.getPortfolioQueryRequests()) {
            builder.append("### ");
            builder.append(portfolioQueryRequest.getClass().getSimpleName());
            builder.append(" ###");
            builder.append(System.lineSeparator());
            builder.append(portfolioQueryRequest.toString());
            builder.append(System.lineSeparator());
        }

        for(PendingQueryRequest pendingQueryRequest : channelKey.getPendingQueryRequests()) {
            builder.append("### ");
            builder.append(pendingQueryRequest.getClass().getSimpleName());
            builder.append(" ###");
            builder.append(System.lineSeparator());
            builder.append(pendingQueryRequest.toString());
            builder.append(System.lineSeparator());
        }

        for(PositionQueryRequest positionQueryRequest : channelKey.getPositionQueryRequests()) {
            builder.append("### ");
            builder.append(positionQueryRequest.getClass().getSimpleName());
            builder.append(" ###");
            builder.append(System.lineSeparator());
            builder.append(positionQueryRequest.toString());
            builder.append(System.lineSeparator());
        }

        return builder.toString();
    }

}
