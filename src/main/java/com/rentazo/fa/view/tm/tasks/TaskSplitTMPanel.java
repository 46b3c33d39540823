/*
 * Keeps a live list of order messages that need trader attention: targets pending modify or
 * cancel, unaccepted open targets, and trader actions in certain statuses. A portfolio speaker
 * actor created in the constructor delivers add, update, remove and query-start callbacks. Each
 * one is routed through InvokeSwing.now, filtered, stored in traderTasks by target id and passed
 * to every TaskPanel sub-panel, with add or remove banner events posted on the shared TMView event
 * bus. Query parameters and start, stop and refresh calls are forwarded to the actor as messages,
 * and isQueryStarted keeps subscribe and unsubscribe paired.
 */
package com.rentazo.fa.view.tm.tasks;

import akka.actor.ActorRef;
import akka.actor.PoisonPill;

import com.rentazo.fa.data.format.OEServerMessageFormatter;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.oe.traderaction.TraderActionUtil;
import com.rentazo.fa.data.tm.BasketKey;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.account.Account;
import com.rentazo.fa.data.tm.account.Accounts;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.debug.MarketLogin;
import com.rentazo.fa.data.tm.debug.OELogin;
import com.rentazo.fa.data.tm.query.parameters.QueryParameters;
import com.rentazo.fa.data.tm.service.ServiceDomain;
import com.rentazo.fa.data.tm.service.portfolio.PortfolioQueryRequest;
import com.rentazo.fa.data.tm.support.PServiceListener;
import com.rentazo.fa.data.tm.support.PSpeaker;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.tm.TMViews;
import com.rentazo.fa.view.tm.container.SplitTMPanel;
import com.rentazo.fa.view.tm.container.TableTMPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class TaskSplitTMPanel extends SplitTMPanel implements PServiceListener {

    private static final String NEW_TARGET_MEMO = "New Target";
    private static final String NEW_TRADER_ACTION_MEMO = "New Action";

    private final JLabel taskInfo = new JLabel();
    private final ActorRef speakerRef;
    /**
     * Tasks now listed, keyed by target id; while an entry exists, addTask ignores further
     * messages for that target.
     */
    private final Map<Long, OrderMessage> traderTasks = new HashMap<>();
    /**
     * Target ids that have had a banner posted, so clearTraderTasks can post a remove event for
     * each before emptying the maps.
     */
    private Map<Long, OrderMessage> pendingTasks = new HashMap<>();
    /**
     * Guards startQuery and stopQuery so the actor never gets two subscribes or two unsubscribes
     * in a row.
     */
    private boolean isQueryStarted = false;

    public TaskSplitTMPanel(final Builder builder) {
        super(builder);

        this.taskInfo.setOpaque(true);
        this.taskInfo.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 20));
        this.taskInfo.setBackground(Color.RED.darker());
        this.taskInfo.setForeground(Color.WHITE);

        // The panel is passed as the listener, so the order-message callbacks below come from this
        // speaker; discard stops it with a PoisonPill.
        this.speakerRef = PSpeaker.create(this, ServiceDomain.PORTFOLIO);
    }

    @Override
    public void discard() {
        // stopQuery runs before the PoisonPill, so an unsubscribe is queued ahead of the actor's
        // stop when a query is running.
        super.discard();
        subPanels().forEach(p -> p.discard());
        stopQuery();
        this.speakerRef.tell(PoisonPill.getInstance(), ActorRef.noSender());
    }

    @Override
    public Supplier<TableTMPanel> summarySupplier() {
        // taskPanels() only reaches sub-panels that are TaskPanel instances, so these suppliers
        // decide which halves receive tasks.
        return TargetsTaskPanel::new;
    }

    @Override
    public Supplier<TableTMPanel> detailsSupplier() {
        return OrdersTaskPanel::new;
    }

    private void addTask(final OrderMessage orderMessage) {
        // Rejects messages that are neither pending, unaccepted-and-open nor an active trader
        // action. A target already listed is not replaced, which is why updateTask drops trader
        // actions before calling back in here.
        if (!isPendStateOrUnaccepted(orderMessage) && !isTraderAction(orderMessage)) {
            return;
        } else if (this.traderTasks.containsKey(OrderMessages.getTargetId(orderMessage))) {
            return;
        }

        this.traderTasks.put(OrderMessages.getTargetId(orderMessage), orderMessage);

        taskPanels().forEach(p -> p.addTask(orderMessage));

        // Every task that is kept gets a banner, even when getTaskInfo returns an empty string.
        setTaskInfo(orderMessage);
    }

    private void setTaskInfo(final OrderMessage orderMessage) {
        final String info = getTaskInfo(orderMessage);
        this.taskInfo.setText(info);

        final Long targetId = OrderMessages.getTargetId(orderMessage);
        this.pendingTasks.put(targetId, orderMessage);
        // The account number defaults to -1 when that field is absent from the message.
        final int accountNumber = OrderMessages.getInteger(orderMessage, Integer.valueOf(60), -1);
        // Lays out again after the label text changes.
        revalidate();
        TMViews.TMVIEW_EVENT_BUS.post(new AddTaskBannerEvent(this, info, targetId, accountNumber));
    }

    private String getTaskInfo(final OrderMessage orderMessage) {
        // With no memo field, an accepted target defaults to "" and an unaccepted one to
        // TargetUtil.UNACCEPTED, which skips the fallbacks below. Example: an accepted target
        // pending cancel, with no memo and no requested action, ends in the final else and returns
        // "".
        String memo = OrderMessages.getString(orderMessage, Integer.valueOf(36981),
                TargetUtil.isTargetAccepted(orderMessage) ? "" : TargetUtil.UNACCEPTED);
        if (memo.isEmpty()) {
            if (!TargetUtil.isTargetAccepted(orderMessage) && TargetUtil.isTargetOpen(orderMessage)) {
                memo = NEW_TARGET_MEMO;
            } else if (TraderActionUtil.isTraderActionRequested(orderMessage)) {
                memo = NEW_TRADER_ACTION_MEMO;
            } else {
                return "";
            }
        }
        // The memo is passed to OEServerMessageFormatter together with the message before it is
        // joined to the other fields.
        memo = OEServerMessageFormatter.formatMessage(memo, orderMessage);
        final String symbol = OrderMessages.getString(orderMessage, Integer.valueOf(19), "");
        final String account = OrderMessages.getString(orderMessage, Integer.valueOf(24), "");
        // Yields text of the form "SYMBOL : ACCOUNT - New Target".
        return symbol + " : " + account + " - " + memo;
    }

    /**
     * Trader actions are removed from traderTasks first, so addTask stores the newer message
     * instead of ignoring it. A pending or unaccepted target that is already listed keeps its old
     * message, and a message that no longer qualifies is removed.
     */
    private void updateTask(final OrderMessage orderMessage) {
        if (isPendStateOrUnaccepted(orderMessage) || isTraderAction(orderMessage)) {
            if (isTraderAction(orderMessage)) {
                this.traderTasks.remove(OrderMessages.getTargetId(orderMessage));
                if (!TraderActionUtil.isTraderActionRequested(orderMessage)) {
                    // Once the action is no longer requested, its banner is withdrawn before
                    // addTask runs.
                    removeTraderActionFromBanner(orderMessage);
                }
            }
            addTask(orderMessage);
        } else {
            removeTask(orderMessage);
        }
    }

    private boolean isTraderAction(final OrderMessage orderMessage) {
        // A message counts as a trader action only when this field is present and the status is 1,
        // 2, 3 or 5.
        if (orderMessage.getLong(38160) != null) {
            switch (TraderActionUtil.getTraderActionStatus(orderMessage)) {
                case 1:
                case 2:
                case 3:
                case 5:
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    private boolean isPendState(final OrderMessage orderMessage) {
        return TargetUtil.isTargetPendModify(orderMessage) || TargetUtil.isTargetPendCancel(orderMessage);
    }

    private boolean isUnacceptedAndOpen(final OrderMessage orderMessage) {
        return !TargetUtil.isTargetAccepted(orderMessage) && TargetUtil.isTargetOpen(orderMessage);
    }

    private boolean isPendStateOrUnaccepted(final OrderMessage orderMessage) {
        return isPendState(orderMessage) || isUnacceptedAndOpen(orderMessage);
    }

    private void removeTask(final OrderMessage orderMessage) {
        final Long removeTargetId = OrderMessages.getTargetId(orderMessage);
        // Untracked targets return here, so no remove banner is posted for a task that was never
        // listed.
        final OrderMessage oldOrderMessage = this.traderTasks.remove(removeTargetId);
        if (oldOrderMessage == null) {
            return;
        }

        // Sub-panels get the incoming message, not the stored one; the two share only the target
        // id.
        taskPanels().forEach(p -> p.removeTask(orderMessage));

        final Long taskTargetId = OrderMessages.getTargetId(orderMessage);
        this.pendingTasks.remove(taskTargetId);
        TMViews.TMVIEW_EVENT_BUS.post(new RemoveTaskBannerEvent(this, taskTargetId));

        revalidate();
    }

    private void removeTraderActionFromBanner(final OrderMessage orderMessage) {
        final Long taskTargetId = OrderMessages.getTargetId(orderMessage);
        // A message without a target id cannot match a banner, so nothing is posted for it.
        if (taskTargetId != null) {
            TMViews.TMVIEW_EVENT_BUS.post(new RemoveTaskBannerEvent(this, taskTargetId));
        }
    }

    @Override
    public void addOrderMessage(final OrderMessage orderMessage) {
        // Every listener callback with a body goes through InvokeSwing.now, so the maps and
        // sub-panels are not changed directly on the caller's thread.
        InvokeSwing.now(() -> addTask(orderMessage));
    }

    @Override
    public void updateOrderMessage(final OrderMessage orderMessage) {
        InvokeSwing.now(() -> updateTask(orderMessage));
    }

    @Override
    public void removeOrderMessage(final OrderMessage orderMessage) {
        InvokeSwing.now(() -> removeTask(orderMessage));
    }

    @Override
    public void queryStart() {
        // A new query start empties every list and banner, so the messages that follow rebuild the
        // tasks from scratch. queryComplete needs no work.
        InvokeSwing.now(() -> clearTraderTasks());
    }

    @Override
    public void queryComplete() {
    }

    private void clearTraderTasks() {
        // Remove events are posted before the clear, because the ids come from pendingTasks.
        this.pendingTasks.keySet().forEach(id -> TMViews.TMVIEW_EVENT_BUS.post(new RemoveTaskBannerEvent(this, id)));
        this.pendingTasks.clear();
        this.traderTasks.clear();
        taskPanels().forEach(p -> p.clearTasks());
    }

    private Stream<TaskPanel> taskPanels() {
        // Sub-panels that are not TaskPanel map to null and are filtered out.
        return subPanels().map(p -> p instanceof TaskPanel ? (TaskPanel) p : null).filter(Objects::nonNull);
    }

    @Override
    public void clearQueryParameters() {
        // The identity check against QueryParameters.empty() means unregister is sent only when
        // parameters were set.
        if (this.queryParameters != QueryParameters.empty()) {
            this.speakerRef.tell(ActorInfo.CHANNEL_UNREGISTER, ActorRef.noSender());
        }
        super.clearQueryParameters();
    }

    @Override
    public void setQueryParameters(final QueryParameters queryParameters) {
        // Equal parameters are ignored. Otherwise a new PortfolioQueryRequest is sent, and a
        // running query is stopped and started again so the actor subscribes under the new
        // accounts.
        if (Objects.equals(this.queryParameters, queryParameters)) {
            return;
        }
        super.setQueryParameters(queryParameters);

        final Iterable<Integer> accountNumbers = queryParameters.getAccountNumbers();
        final PortfolioQueryRequest queryRequest = PortfolioQueryRequest.builder().accountNumbers(accountNumbers).build();
        this.speakerRef.tell(queryRequest, ActorRef.noSender());
        if (this.isQueryStarted) {
            stopQuery();
            startQuery();
        }
    }

    @Override
    public void startQuery() {
        // A repeat start is ignored, so the subscribe message is sent only once per start.
        if (this.isQueryStarted) {
            return;
        }
        this.isQueryStarted = true;
        this.speakerRef.tell(ActorInfo.QUERY_SUBSCRIBE, ActorRef.noSender());
        super.startQuery();
    }

    @Override
    public void stopQuery() {
        // Stopping a query that is not running does nothing, which makes it safe for discard and
        // setQueryParameters to call it freely.
        if (!this.isQueryStarted) {
            return;
        }
        this.isQueryStarted = false;
        this.speakerRef.tell(ActorInfo.QUERY_UNSUBSCRIBE, ActorRef.noSender());
        super.stopQuery();
    }

    @Override
    public void refreshQuery() {
        // Refresh is sent whether or not a query is running.
        this.speakerRef.tell(ActorInfo.QUERY_REFRESH, ActorRef.noSender());
    }

    @Override
    public BasketKey getBasketKey() {
        return BasketKey.of(BasketType.TASKS);
    }

    /**
     * Stand-alone launcher: logs in from the arguments or the listed default logins, waits for
     * account info, then shows the panel querying every account.
     */
    public static void main(final String[] args) {
        MarketLogin.setQuietLogging();
        MarketLogin.loginOrElse(args, MarketLogin.CLIENT_JUNIT_01_MARKET_LOGIN);
        OELogin.loginOrElse(args, OELogin.CLIENT_JUNIT_01_OE_LOGIN);
        final OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
        accountCollection.addOEAccountCollectionListener(new OEAccountCollection.OEAccountCollectionListener() {
            @Override
            public void accountInfoComplete(final List<OEMessageAccount> messageAccounts) {
                final Accounts accounts = messageAccounts.stream().map(Account::fromOrderMessage)
                        .collect(Collectors.collectingAndThen(Collectors.toList(), Accounts::new));

                // Swing components are built inside invokeLater because account info arrives on a
                // listener callback.
                SwingUtilities.invokeLater(() -> {
                    LookAndFeelUtil.installLafNimbus();
                    final JFrame frame = new JFrame();
                    frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
                    frame.setLayout(new BorderLayout());
                    final SplitTMPanel.Builder builder = new SplitTMPanel.Builder();
                    final TaskSplitTMPanel splitTaskPanel = new TaskSplitTMPanel(builder);
                    frame.add(splitTaskPanel, BorderLayout.CENTER);
                    frame.setSize(new Dimension(1024, 768));
                    frame.setVisible(true);

                    final QueryParameters queryParameters =
                            QueryParameters.builder().accountNumbers(accounts.getAccountNumbers()).build();
                    // Parameters are set before startQuery, so the portfolio request reaches the
                    // actor ahead of the subscribe.
                    splitTaskPanel.setQueryParameters(queryParameters);

                    splitTaskPanel.startQuery();
                });
            }

            @Override
            public void accountInfoClear() {
            }
        });
    }
}
