/*
 * Builds a confirmation dialog that lists the orders about to be canceled, lets the user uncheck
 * rows, and sends the cancels when OK is pressed. The constructor first groups the incoming
 * messages into wrappers: MLS multileg heads with their tails, then other multileg and
 * future-spread orders looked up in the owning table, then equity and FX orders. That one wrappers
 * list is shared by the table model, which flips each wrapper's cancel flag, and by the OK action,
 * which reads it. init must run after the wrappers exist, and depending on settings and the
 * constructor flag it either shows the dialog or clicks OK at once. OK skips repeated group and
 * bundle members, routes scaled-series orders through their group action and sends ordinary cancel
 * messages for the rest.
 */
package com.rentazo.fa.view.oe.consolidator.cancel;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.ClassHandler;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.DependentOrder;
import com.rentazo.fa.data.oe.DependentOrderManager;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEMessageUserVerifier;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.fields.OEFieldID;
import com.rentazo.fa.data.oe.fields.TMCancelFields;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.MultiAction;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.ScaledOrderAction;
import com.rentazo.fa.data.tm.calculator.PendingCalculators;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.multileg.Multifuture;
import com.rentazo.fa.data.tm.multileg.Multileg;
import com.rentazo.fa.data.tm.multileg.Multilegs;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.oe.OEMultiLegOrderUtils;
import com.rentazo.fa.view.oe.TableAccessor;
import com.rentazo.fa.view.oe.renderers.OETableCellRenderer;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class CBCancelDialog extends NDialog {
    /**
     * Language bundle that supplies the dialog title and the button labels.
     */
    static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);
    static final String TITLE = STRINGS.getString("tm.title.cancel.orders");

    static final String OK = STRINGS.getString("tm.ok");
    static final String CANCEL = STRINGS.getString("tm.cancel");

    // Filters out all multilegs/future spreads
    static final Predicate<OrderMessage> EQUITIES_PREDICATE =
        Multileg.IS_MULTILEG_HEAD.negate()
                .and(Multileg.IS_MULTILEG_TAIL.negate())
                .and(Multifuture.FUTURES.negate())
                .and(Multifuture.OUTRIGHT.negate());
    /**
     * Accepts FX orders except FX swap orders; createWrappers ORs it with EQUITIES_PREDICATE, so
     * an order passing either one becomes a plain row.
     */
    static final Predicate<OrderMessage> FX_PREDICATE =
        order -> order.isFx() && !order.isFXSwapOrder();

    /**
     * One wrapper per table row, in display order. The same list instance is handed to
     * OEMessageTableModel, so checkbox edits made there are what OKAction reads when it decides
     * which rows to cancel.
     */
    private final List<OEMessageWrapper> wrappers = Lists.newArrayList();
    /**
     * Frame of the parent view, used only to position the dialog.
     */
    private final Component owner;
    private JButton okButton;
    private JButton cancelButton;

    /**
     * Action-map keys that initDefaultKeyboardActions uses to bind Enter and Escape to the
     * buttons.
     */
    private static final String SEND_BUTTON_KEY_ACTION_ID = "SendButton_OrderCommitPanel";
    private static final String CANCEL_BUTTON_KEY_ACTION_ID = "CancelButton_OrderCommitPanel";
    private static final String ESC_BUTTON_KEY_ACTION_ID = "ESC_OrderCommitPanel";

    private JPanel mainPanel;
    private final boolean isSiblingsAdded = false;
    /**
     * The caller's request to show the dialog. init ORs it with the verification settings, and
     * when the result is false the cancels are sent without showing anything.
     */
    private boolean showDialog = false;
    /**
     * Table whose orders are searched for legs that were not passed in; it also provides the
     * parent frame and the parent of an outright.
     */
    private final TMTable displayProvider;

    /**
     * Passing true here makes init's OR true whatever the settings, so this constructor always
     * shows the dialog.
     */
    public CBCancelDialog(TMTable displayProvider, Iterable<OrderMessage> cxlMessages) {
        this(displayProvider, cxlMessages, true);
    }

    public CBCancelDialog(TMTable displayProvider, Iterable<OrderMessage> cxlMessages, boolean showDialog) {
        // The dialog's parent is the frame of the table's component, while owner, the parent
        // view's frame, only serves for centering.
        super(View.getParentFrame(displayProvider.getComponent()), true);

        owner = displayProvider.getParentView().getParentILFrame().getFrame();
        this.showDialog = showDialog;
        this.displayProvider = displayProvider;

        // Create the wrappers
        final Iterable<OEMessageWrapper> cancelWrappers = createWrappers(cxlMessages);
        // The wrappers must be filled before init, because both the table model and the
        // auto-confirm check read them.
        Iterables.addAll(wrappers, cancelWrappers);

        // init builds the UI and then either shows the dialog or clicks OK immediately, so the
        // cancels may already be sent when the constructor returns.
        init();
    }

    /**
     * Create wrappers including related multilegs/future spreads
     */
    private Iterable<OEMessageWrapper> createWrappers(Iterable<OrderMessage> cxlMessages) {
        // Passed to OEMessageWrapperPredicate in the later passes, so each pass sees the wrappers
        // added by earlier ones and skips orders already present, matched on field 253.
        final List<OEMessageWrapper> localWrappers = Lists.newArrayList();

        // Add all MLS multileg heads together with their matching tail(s)
        final List<OrderMessage> mlsHeadOrders =
            StreamSupport.stream(cxlMessages.spliterator(), false)
                         .filter(Multileg.IS_MULTILEG_HEAD)
                         .filter(Multileg.IS_MLS)
                         .collect(Collectors.toList());

        // Tails are collected only to be attached to their head; no tail gets a row of its own in
        // this pass.
        final List<OrderMessage> mlsTailOrders =
            StreamSupport.stream(cxlMessages.spliterator(), false)
                         .filter(Multileg.IS_MULTILEG_TAIL)
                         .filter(Multileg.IS_MLS)
                         .collect(Collectors.toList());

        // For each MLS head, the tails whose field 684 equals the head's field 253 become its
        // siblings. A head without field 253 is dropped entirely.
        for (OrderMessage headMessage : mlsHeadOrders) {
            final String headMainOrderId = headMessage.getString(253);
            if (headMainOrderId == null) {
                continue;
            }

            List<OrderMessage> siblingMessages = mlsTailOrders.stream()
                                                   .filter(new MultilegChildPredicate(headMainOrderId))
                                                   .collect(Collectors.toList());

            // The wrapper constructor replaces an MLS head with a cancel message built from the
            // head and these siblings.
            final OrderMessage headMessageCopy = headMessage.copyShallow();
            final OEMessageWrapper parentWrapper =
                new OEMessageWrapper(headMessageCopy, ImmutableList.copyOf(siblingMessages));
            localWrappers.add(parentWrapper);
        }

        // add non-mls multilegs and head and tail

        final List<OrderMessage> multilegOrders =
            StreamSupport.stream(cxlMessages.spliterator(), false)
                         .filter(Multileg.IS_MULTILEG_ANY_TYPE)
                         .filter(Multifuture.FUTURES.negate())
                         .filter(Multifuture.OUTRIGHT.negate())
                         .filter(Multileg.MLS.negate())
                         .collect(Collectors.toList());

        // These multileg messages are not wrapped themselves; each only yields a group id, a
        // head's field 253 or a leg's field 684. The open pending orders in the table whose field
        // 684 equals that id get rows. Example: selecting one leg with 684 "G1" adds every open
        // order in the table with 684 "G1" not yet wrapped, that leg included.
        for (OrderMessage message : multilegOrders) {
            String cancelOrderId = null;

            // A message that is neither a head nor a leg keeps a null id and is skipped below.
            if (Multileg.isHeadAnyType(message)) {
                cancelOrderId = message.getString(253);
                if (cancelOrderId == null) {
                    continue;
                }
            } else if (Multileg.isLegAnyType(message)) {
                cancelOrderId = message.getString(684);
                if (cancelOrderId == null) {
                    continue;
                }
            }

            // Empty ids are skipped as well as missing ones.
            if (cancelOrderId == null || cancelOrderId.isEmpty()) {
                continue;
            }

            // Candidates come from every order in the table, not only the selected ones. The
            // dedupe filter tests each element against localWrappers as it grows, so two table
            // entries with the same field 253 yield one row.
            getAllOrders().stream()
                          .filter(new MultilegChildPredicate(cancelOrderId))
                          .filter(new OEMessageWrapperPredicate(localWrappers))
                          .filter(PendingCalculators.IS_PENDING_ORDER_OPEN)
                          .forEach(leg -> {
                              final OrderMessage legMessageCopy = leg.copyShallow();
                              final OEMessageWrapper wrapper = new OEMessageWrapper(legMessageCopy);
                              localWrappers.add(wrapper);
                          });
        }

        // add future spreads and children orders

        final List<OrderMessage> spreadHeadOrders =
            StreamSupport.stream(cxlMessages.spliterator(), false)
                         .filter(Multifuture.FUTURES)
                         .collect(Collectors.toList());

        // Concatenated after the heads below, so spread-head rows are built before outright rows.
        final List<OrderMessage> spreadTailOrders =
            StreamSupport.stream(cxlMessages.spliterator(), false)
                         .filter(Multifuture.OUTRIGHT)
                         .collect(Collectors.toList());

        final List<OrderMessage> cancelingOrders =
            ImmutableList.<OrderMessage>builder()
                         .addAll(spreadHeadOrders)
                         .addAll(spreadTailOrders)
                         .build();

        // For a spread head the id is its field 253, and its open children from the table become
        // its siblings in one wrapper. For an outright the id is its field 684, and each open
        // child of that parent not already wrapped gets its own row.
        for (OrderMessage cancelingOrder : cancelingOrders) {
            boolean isHead = false;
            String cancelOrderId = null;

            if (Multifuture.isFutureSpreadHead(cancelingOrder)) {
                isHead = true;
                cancelOrderId = cancelingOrder.getString(253);
                if (cancelOrderId == null) {
                    continue;
                }
            } else if (Multifuture.isFutureSpreadOutright(cancelingOrder)) {
                cancelOrderId = cancelingOrder.getString(684);
                if (cancelOrderId == null) {
                    continue;
                }
            }

            if (cancelOrderId == null || cancelOrderId.isEmpty()) {
                continue;
            }

            // Open pending orders anywhere in the table whose field 684 equals the id; computed
            // before the branch because both the head and the outright case use it.
            List<OrderMessage> legMessages =
                getAllOrders().stream()
                              .filter(new MultilegChildPredicate(cancelOrderId))
                              .filter(PendingCalculators.IS_PENDING_ORDER_OPEN)
                              .collect(Collectors.toList());

            // A head becomes one row that carries its legs as siblings; the head itself is not
            // checked against existing rows.
            if (isHead) {

                final OrderMessage headMessageCopy = cancelingOrder.copyShallow();
                final OEMessageWrapper parentWrapper =
                    new OEMessageWrapper(headMessageCopy, ImmutableList.copyOf(legMessages));
                localWrappers.add(parentWrapper);
            } else {
                // filter out any existing wrappers
                final List<OrderMessage> childs =
                    legMessages.stream()
                               .filter(new OEMessageWrapperPredicate(localWrappers))
                               .collect(Collectors.toList());

                for (OrderMessage child : childs) {
                    final OrderMessage childMessageCopy = child.copyShallow();
                    final OEMessageWrapper wrapper = new OEMessageWrapper(childMessageCopy);
                    localWrappers.add(wrapper);
                }
            }
        }

        // add equities and FX orders
        StreamSupport.stream(cxlMessages.spliterator(), false)
                     .filter(EQUITIES_PREDICATE.or(FX_PREDICATE))
                     .filter(new OEMessageWrapperPredicate(localWrappers))
                     .forEach(m -> {
                         // Plain orders are wrapped as they are, without siblings, and only when
                         // no existing row has the same field 253.
                         final OEMessageWrapper wrapper = new OEMessageWrapper(m);
                         localWrappers.add(wrapper);
                     });

        return localWrappers;
    }

    /**
     * Flattens the orders of every node in the table into their order messages. The list is
     * rebuilt on each call, so each multileg or spread message rescans the whole table.
     */
    private List<OrderMessage> getAllOrders() {
        return displayProvider.getAllNodes()
                              .stream()
                              .flatMap(n -> n.getOrders().stream())
                              .map(c -> c.getOrderMessage())
                              .collect(Collectors.toList());
    }

    /**
     * Returns true at the first message that is any kind of multileg or a future spread; an empty
     * collection gives false.
     */
    static boolean hasMultilegOrFutureSpread(Collection<OEMessage> cxlMessages) {
        for (OrderMessage cxlMessage : cxlMessages) {
            if (Multileg.isMultilegAnyType(cxlMessage) || cxlMessage.isFutureSpread()) {
                return true;
            }
        }

        return false;
    }

    /**
     * init to call after wrappers are created
     */
    private void init() {
        // The model gets the same wrappers list, so row order and cancel flags are shared with
        // OKAction.
        final JTable table = new JTable(new OEMessageTableModel(wrappers));
        // With auto-resize off, the many field columns keep their widths and scroll horizontally
        // instead of being squeezed into the dialog.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Renderers depend on the columns the model built from the first wrapper's fields, so this
        // has to follow model creation.
        initCellRenderer(table);

        final JScrollPane scrollPane = new JScrollPane();
        scrollPane.setViewportView(table);

        // A single column. The rows are the instruction text, a gap, the growing table area (at
        // least 100), a gap and the button bar; the cc.xy row indexes 1, 3 and 5 below refer to
        // these rows.
        final FormLayout layout = new FormLayout("p:grow", "p, 5dlu, 100:grow, 5dlu, p");
        final PanelBuilder builder = new PanelBuilder(layout);
        builder.setDefaultDialogBorder();

        final CellConstraints cc = new CellConstraints();
        builder.add(scrollPane, cc.xy(1, 3));

        okButton = new JButton(new OKAction());
        cancelButton = new JButton(new CancelAction());
        JPanel buttonPanel = ButtonBarFactory.buildOKCancelBar(okButton, cancelButton);
        builder.add(buttonPanel, cc.xy(1, 5));

        final JTextArea jta = new JTextArea();
        jta.append("The following orders will be canceled.\n");
        jta.append("Uncheck the box in the cancel column for order(s) that you do not want to cancel.");
        jta.setEditable(false);
        jta.setFont(FontList.getDefaultFont());
        builder.add(new JScrollPane(jta), cc.xy(1, 1));

        mainPanel = builder.getPanel();
        add(mainPanel, BorderLayout.CENTER);

        setTitle(TITLE);
        setSize(600, 300);
        setResizable(true);
        setLocationRelativeTo(owner);
        // Focus goes to OK when the window opens, so the Enter binding on OK confirms the cancels
        // right away.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(final WindowEvent e) {
                super.windowOpened(e);
                okButton.requestFocusInWindow();
            }
        });

        initDefaultKeyboardActions();
        // Both settings checks are queried with the same argument, 4. The dialog is forced when
        // verification is required in general, or when future-spread verification is required and
        // some row's own message is a future spread.
        boolean isFutureVerify = OESettingsData.requireVerifyFutureSpread(4)
                && containsFutureSpread(wrappers);
        // The non-short-circuit | evaluates all three terms. Any true value shows the dialog, so a
        // caller passing false only skips it when neither setting demands verification.
        showDialog = OESettingsData.requireVerify(4) | isFutureVerify |
                     showDialog;

        if (showDialog) {
            setVisible(true);
        } else {
            // Without a dialog, the OK action runs at once over every wrapper, all still allowed
            // to cancel by default, and then disposes the unseen dialog.
            okButton.doClick();
        }
    }

    /**
     * Checks only each wrapper's own message, not its siblings, and stops at the first future
     * spread.
     */
    private boolean containsFutureSpread(List<OEMessageWrapper> wrappers) {
        boolean hasFutureSpread = false;
        for (OEMessageWrapper msg : wrappers) {
            if (msg.getMessage().isFutureSpread()) {
                hasFutureSpread = true;
                break;
            }
        }
        return hasFutureSpread;
    }

    /**
     * Enter on the focused OK or Cancel button clicks that button, and Escape clicks Cancel, so
     * every key path runs through the buttons' actions. It needs okButton, cancelButton and
     * mainPanel already built, which is why init calls it after the layout.
     */
    private void initDefaultKeyboardActions() {
        ActionMap actionMap = okButton.getActionMap();
        actionMap.put(CBCancelDialog.SEND_BUTTON_KEY_ACTION_ID, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                okButton.doClick();
            }
        });
        KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        InputMap inputMap = okButton.getInputMap(JComponent.WHEN_FOCUSED);
        inputMap.put(keyStroke, CBCancelDialog.SEND_BUTTON_KEY_ACTION_ID);

        actionMap = cancelButton.getActionMap();
        actionMap.put(CBCancelDialog.CANCEL_BUTTON_KEY_ACTION_ID, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cancelButton.doClick();
            }
        });
        keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        inputMap = cancelButton.getInputMap(JComponent.WHEN_FOCUSED);
        inputMap.put(keyStroke, CBCancelDialog.CANCEL_BUTTON_KEY_ACTION_ID);

        actionMap = mainPanel.getActionMap();
        actionMap.put(CBCancelDialog.ESC_BUTTON_KEY_ACTION_ID, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cancelButton.doClick();
            }
        });
        keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever component has focus, the table
        // included.
        inputMap = mainPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        inputMap.put(keyStroke, CBCancelDialog.ESC_BUTTON_KEY_ACTION_ID);
    }

    /**
     * Makes the symbol available under attribute key 65335 to a multi-order action and to all its
     * sub-actions before the action cancels. A null sd is resolved from the master user's
     * portfolio using the message's full symbol; if that symbol is null as well, null itself is
     * stored.
     */
    private void updateSymbolData(MultiOrderAction multiAction, OEMessage oeMessage, SymbolData sd) {
        assert (multiAction != null) : "parameter 'multiAction' may not be null";
        assert (oeMessage != null) : "parameter 'oeMessage' may not be null";

        PluginAttributes pluginAttributes = multiAction.getAttributes();

        if (sd == null) {
            String symbol = OEUtil.getFullSymbol(oeMessage);
            if (symbol != null) {
                sd = UserData.getMasterUser().getPortfolio().getSymbol(symbol);
            }
        }
        pluginAttributes.remove(Integer.valueOf(65335));
        pluginAttributes.put(65335, sd);

        Iterator<NeoAction> actions = multiAction.getActions().iterator();
        while (actions.hasNext()) {
            NeoAction subAction = actions.next();
            pluginAttributes = subAction.getAttributes();

            pluginAttributes.put(65335, sd);
        }
    }

    /**
     * Stores the table's parent frame under attribute key 65334 as the action's calling frame. The
     * attribute is left untouched when there is no parent frame.
     */
    private void updateCallingParentFrame(MultiOrderAction multiAction) {
        PluginAttributes pluginAttributes = multiAction.getAttributes();

        ILFrame ilFrame = displayProvider.getParentView().getParentILFrame();
        if (ilFrame != null) {
            pluginAttributes.remove(Integer.valueOf(65334));
            pluginAttributes.put(65334, ilFrame);
        }
    }

    /**
     * Asks the model for a renderer for each column by its model index. Columns for which it
     * returns null, such as the checkbox column or one whose renderer class could not be created,
     * keep the JTable default.
     */
    protected void initCellRenderer(JTable table) {
        TableColumnModel tableColumnModel = table.getColumnModel();
        Enumeration<TableColumn> columns = tableColumnModel.getColumns();
        while (columns.hasMoreElements()) {
            TableColumn column = columns.nextElement();

            TableModel tableModel = table.getModel();
            if (tableModel instanceof OEMessageTableModel) {
                OEMessageTableModel oeTableModel = (OEMessageTableModel)tableModel;
                TableCellRenderer tableCellRenderer = oeTableModel.getColumnRenderer(column.getModelIndex());
                if (tableCellRenderer != null) {
                    column.setCellRenderer(tableCellRenderer);
                }
            }
        }
    }

    /**
     * Sends the cancels for every checked row and then disposes the dialog; init also clicks it
     * programmatically when the dialog is not shown.
     */
    class OKAction extends AbstractAction {
        public OKAction() {
            putValue(Action.NAME, CBCancelDialog.OK);
        }

        @Override
        public void actionPerformed(ActionEvent e) {

            // Group ids and bundle ids already handled during this click, so each multileg or
            // spread group and each bundle normally gets a single cancel.
            List<String> parentIds = new ArrayList<String>();
            List<String> bundleIds = new ArrayList<String>();
            // Holds the result of the last scaled-series cancel; it starts as NO_ACTION and
            // checkAndCancelSeries updates it.
            ActionResultWrapper actResultWrapper = new ActionResultWrapper(ScaledOrderAction.ActionResult.NO_ACTION);
            for (OEMessageWrapper wrapper : wrappers) {
                if (wrapper.isAllowedToCancel()) {
                    OrderMessage wrapperMsg = wrapper.getMessage();
                    // Called for every checked row, even when its result is not needed, because
                    // the call records the row's group or bundle id for later rows.
                    boolean requiresCancel = requiresCancelMsg(parentIds, bundleIds, wrapperMsg);
                    // && binds tighter than ||. The row proceeds when it is the first of its group
                    // or bundle, or when it is a bundled order and no series cancel has yet
                    // reported MULTIPLE_ORDERS. Example: with two rows of bundle B, the first
                    // records B and proceeds, and the second proceeds only while the result
                    // differs from MULTIPLE_ORDERS.
                    if (requiresCancel || OEMessage.isBundledOrder(wrapperMsg)  && actResultWrapper.result != ScaledOrderAction.ActionResult.MULTIPLE_ORDERS) {
                        // A row that belongs to a dependent scaled series is canceled through its
                        // group action; otherwise a normal cancel message is built below.
                        if(!checkAndCancelSeries(wrapperMsg, actResultWrapper)) {
                            // send as regular cancel
                            final String refID = OESettingsData.getRefID(wrapperMsg.toOEMessage());

                        // For an outright, the cancel targets its parent spread message. For an
                        // MLS row it targets the wrapper's sibling. When neither case applies or
                        // the lookup finds nothing, the row's own message is canceled.
                        OrderMessage cxlMsg = null;
                        if (wrapperMsg.isFutureSpreadOutright()) {
                            cxlMsg = getChildsParentMessage(wrapperMsg);
                        } else if (Multileg.isMLS(wrapperMsg)) {
                            cxlMsg = wrapper.siblingMessage;
                        }
                        OEMessage cancelMessage = OEMessageFactory.createCancelMessage(
                            cxlMsg != null ? cxlMsg.toOEMessage() : wrapperMsg.toOEMessage(), refID);
                            // The verifier is built from the same message the cancel was created
                            // from.
                            OEServerConnectionImpl.sendMessage(cancelMessage, new OEMessageUserVerifier(
                                    cxlMsg != null ? cxlMsg.toOEMessage() : wrapperMsg.toOEMessage()));
                    }
                }
            }
        }

            // Runs even when no row was checked, so pressing OK with everything unchecked just
            // closes the dialog.
            dispose();
        }

        /**
         * @param message
         * @return Whether to cancel the message.
         */
        private boolean requiresCancelMsg(List<String> sentList, List<String> bundleSentList, OrderMessage message) {
            // Returns false for a later member of a group or bundle that is already in the lists,
            // and records the id otherwise. For multilegs and future spreads the group id is field
            // 684, or field 253 when 684 is absent, and pairs legs that need two cancels are never
            // suppressed. Example: for two legs with 684 "G1", the first returns true and records
            // G1, and the second returns false. Any other kind of order returns true.
            boolean needsCancel = true;

            if (Multileg.isMultilegAnyType(message) || message.isFutureSpread()) {
                String parentId = message.getString(684);
                parentId = parentId == null ? message.getString(253) : parentId;

                if (sentList.contains(parentId) && !OEMultiLegOrderUtils.isPairsLegOrderSendTwoCancel(message)) {
                    needsCancel = false;
                } else {
                    sentList.add(parentId);
                }
            } else if (OEMessage.isBundledOrder(message)) {
                String bundleID = message.getString(838);
                if (bundleSentList.contains(bundleID)) {
                    needsCancel = false;
                } else {
                    bundleSentList.add(bundleID);
                }
            }
            return needsCancel;
        }

        /**
         * Finds an outright's parent, first among this dialog's rows by matching the child's field
         * 684 to a row's field 253, and otherwise by asking the multileg utilities to search the
         * table. It may return null, and then the outright itself is canceled.
         */
        private OrderMessage getChildsParentMessage(OrderMessage msg) {
            OrderMessage parentMessage = null;
            final String parentId = msg.getString(684);
            for (OEMessageWrapper wrapper : wrappers) {
                OrderMessage wmsg = wrapper.getMessage();
                String ordID = wmsg.getString(253);
                if (ordID != null && ordID.equals(parentId)) {
                    parentMessage = wmsg;
                    break;
                }
            }
            if (parentMessage == null) {
                parentMessage = OEMultiLegOrderUtils.getChildsParentMessage(
                    (TreeTMTable) displayProvider, msg);
            }

            return parentMessage;
        }

        /**
         * If the order being canceled is part of a group of orders which were sent
         * to the server as a group then cancel it through the group's action.
         */
        private boolean checkAndCancelSeries(OrderMessage oMessage, ActionResultWrapper resultWrapper) {
            // Only orders with field 253 can be looked up as the main order of a dependent group.
            String mainOrderID = oMessage.getString(253);
            if (mainOrderID != null) {

                DependentOrderManager depOrderManager =
                        DependentOrderManager.getOrderManager();
                DependentOrder depOrder =
                        depOrderManager.getDependentOrderFromMainID(mainOrderID);

                if (depOrder != null) {
                    StringOut.println("Canceling order \"" + mainOrderID +
                            "\" that is part of group:" +
                            depOrder.getGroupID());

                    // Only scaled-order groups are canceled this way; any other group action falls
                    // through to false and a regular cancel.
                    MultiAction action = depOrder.getMultiAction();
                    if (action instanceof ScaledOrderAction) {
                        ScaledOrderAction scaledAction = (ScaledOrderAction)action;
                        SymbolData sd = null;
                        // The symbol is taken from the message when it can provide one; otherwise
                        // updateSymbolData resolves it from the portfolio.
                        if (oMessage instanceof OrderCalculatorProvider) {
                            sd = ((OrderCalculatorProvider)oMessage).getSymbolData();
                        }
                        updateSymbolData(scaledAction, oMessage.toOEMessage(), sd);
                        updateCallingParentFrame(scaledAction);
                        // The action is given the symbol and the calling frame first, then cancels
                        // this main order id and is edited. Its result decides how OKAction treats
                        // later bundled rows.
                        scaledAction.cancelOrder(mainOrderID);
                        scaledAction.edit();
                        resultWrapper.result = scaledAction.getActionResult();
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Mutable holder that lets checkAndCancelSeries pass the latest action result back to the
         * loop in actionPerformed.
         */
        class ActionResultWrapper {

            public ActionResultWrapper(ScaledOrderAction.ActionResult result) {
                this.result = result;
            }

            public ScaledOrderAction.ActionResult result;
        }
    }

    /**
     * Closes the dialog without sending anything; Enter on the Cancel button and Escape also end
     * up here.
     */
    class CancelAction extends AbstractAction {
        public CancelAction() {
            putValue(Action.NAME, CBCancelDialog.CANCEL);
        }

        @Override
        public void actionPerformed(ActionEvent e) {

            dispose();
        }
    }

    /**
     * One table row holds the message to cancel, an optional sibling that is the cancel target for
     * MLS rows, and the checkbox state. The state starts true, so every row is canceled unless the
     * user unchecks it.
     */
    class OEMessageWrapper {

        private final OrderMessage message;
        /**
         * First pending sibling whose field 253 differs from the original message's; null for rows
         * built without siblings.
         */
        private final OrderMessage siblingMessage;
        private boolean allowedToCancel = true;

        public OEMessageWrapper(OrderMessage message) {
            this(message, ImmutableList.<OrderMessage>of());
        }


        /**
         * For an MLS head, the stored message is a cancel message built from the head and its
         * siblings rather than the head itself, while the sibling search still uses the original
         * head's field 253. Siblings that are not pending are skipped.
         */
        public OEMessageWrapper(OrderMessage message, Collection<OrderMessage> siblingMsgs) {
            this.message = Multileg.isHead(Multileg.MLS, message)
                ?  Multilegs.createCancelMessageMLS(message, siblingMsgs)
                : message;

            final String firstId = message.getString(253);
            OrderMessage sibling = null;
            for (OrderMessage msg : siblingMsgs) {
                if (!msg.isPending()) {
                    continue;
                }

                final String siblingId = msg.getString(253);
                // A sibling that carries the head's own id is not chosen; each pending sibling is
                // expected to have field 253.
                if (!siblingId.equals(firstId)) {
                    sibling = msg;
                    break;
                }
            }

            siblingMessage = sibling;
        }

        public OrderMessage getMessage() {
            return message;
        }

        public boolean isAllowedToCancel() {
            return allowedToCancel;
        }

        public void setAllowedToCancel(boolean doAllow) {
            allowedToCancel = doAllow;
        }

        public boolean hasSibling() {
            return siblingMessage != null;
        }

        /**
         * An equality test rather than an ordering. It is true only when both messages have a
         * non-null field 253 and the two are equal, case-sensitively; OEMessageWrapperPredicate
         * uses it to spot orders that are already wrapped.
         */
        public boolean compareTo(OrderMessage compareMessage) {
            boolean same = false;
            if (message != null) {
                String firstId = this.message.getString(253);

                if (firstId != null) {
                    String compareId = compareMessage.getString(253);
                    if (compareId != null) {
                        if (compareId.equals(firstId)) {
                            same = true;
                        }
                    }
                }
            }
            return same;
        }
    }

    /**
     * Creates a renderer by reflection from a class name. It returns null for a null or empty
     * name, an unknown class or a failed instantiation, after printing the stack trace. An
     * OETableCellRenderer is tied to the given model, with whole-row coloring turned off.
     */
    protected TableCellRenderer getCellRenderer(String cellRendererClassPath, TableAccessor tableAccessor) {
        TableCellRenderer renderer = null;

        if (cellRendererClassPath != null && cellRendererClassPath.length() > 0) {
            Class<?> theClass = ClassHandler.getClassFromName(cellRendererClassPath);

            if (theClass != null) {
                try {
                    renderer = (TableCellRenderer)theClass.newInstance();

                    if (renderer instanceof OETableCellRenderer) {
                        ((OETableCellRenderer)renderer).setTableModel(tableAccessor);
                        ((OETableCellRenderer)renderer).setColorWholeRow(false);
                    }
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        return renderer;
    }


    /**
     * This class contains the cancel column and the methods to
     * display the messages in the table.
     *
     * @see OEMessage
     */
    class OEMessageTableModel extends AbstractTableModel implements TableAccessor {
        /**
         * The same list object as the dialog's wrappers, so changes made by setValueAt are visible
         * to OKAction.
         */
        private final List<OEMessageWrapper> messages;
        /**
         * Entry 0 is the "Active" placeholder for the checkbox column, and the other entries are
         * OELogViewItem objects; initFields replaces the whole list with the ordered one.
         */
        private List<Object> columns = new ArrayList<Object>();


        public OEMessageTableModel(List<OEMessageWrapper> oeMessages) {
            messages = oeMessages;
            initFields();
        }

// begin: track table cell renderers

        public TableCellRenderer getColumnRenderer(int column) {
            // Column 0 and out-of-range columns get no renderer. An item whose message info id is
            // 42 always uses the string renderer class, and any other item uses the class name it
            // names.
            TableCellRenderer cellRenderer = null;

            if (column != 0 && column < columns.size()) {
                Object logViewItem = columns.get(column);
                if (logViewItem != null) {
                    if (logViewItem instanceof OELogViewItem) {
                        if (((OEFieldID)logViewItem).getMessageInfoID() == 42) {
                            cellRenderer =
                                    getCellRenderer("com.rentazo.fa.view.oe.renderers.StringOETableCellRenderer",
                                            this);
                        } else {
                            cellRenderer =
                                    getCellRenderer(((OELogViewItem)logViewItem).getCellRendererClassName(), this);
                        }
                    }
                }
            }

            return cellRenderer;
        }

        @Override
        public OELogViewItem getHeaderItemAt(int column) {
            // Header item for a data column; null for the checkbox column and for out-of-range
            // indexes.
            OELogViewItem fieldID = null;

            if (column != 0 && column < columns.size()) {
                Object logViewItem = columns.get(column);
                if (logViewItem != null) {
                    if (logViewItem instanceof OELogViewItem) {
                        fieldID = (OELogViewItem)logViewItem;
                    }
                }
            }
            return fieldID;
        }

// end: track table cell renderers

        private void initFields() {
            // Columns come from the first wrapper only: each of its fields that TMCancelFields
            // maps to a view item becomes a candidate column. With no wrappers, columns stays
            // empty and the table shows no columns.
            if ((messages != null) && (messages.size() > 0)) {
                Iterable<OEField> fields = messages.get(0).getMessage().getAllFields();

                columns.add("Active");
                // for each field, see if there is a column in the table model for it.
                // if there is, add it
                for (OEField field : fields) {
                    OELogViewItem logViewItem = TMCancelFields.getField(field.getID());
                    if (logViewItem != null) {
                        columns.add(logViewItem);
                    }
                }

                // The candidates are rearranged into the fixed order of
                // TMCancelFields.allColumnfieldIDs. For an item the first message lacks, indexOf
                // returns -1, get throws, and the item is printed and left out. Example:
                // candidates [Active, B, A] with the order [A, B, C] become [Active, A, B], and C
                // is printed.
                List<Object> orderedArray = new ArrayList<Object>();
                orderedArray.add("Active");
                for (OELogViewItem item : TMCancelFields.allColumnfieldIDs) {
                    try {
                        Object orderedItem = columns.get(columns.indexOf(item));
                        orderedArray.add(orderedItem);
                    } catch (Exception e) {
                        StringOut.println(item);
                    }
                }
                // Candidates that are absent from allColumnfieldIDs are dropped by this
                // replacement.
                columns = orderedArray;
            }
        }

        /**
         * Only the cancel column is editable.
         *
         * @param row    the row whose value is to be queried
         * @param column the column whose value is to be queried
         * @return true if the cell is editable
         * @see #setValueAt
         */
        @Override
        public boolean isCellEditable(int row, int column) {
            // Only the checkbox column can be edited; every field column is read-only.
            if (column == 0) {
                return true;
            }
            return false;
        }


        /**
         * Returns <code>Boolean.class</code> for the cancel column, otherwise the default class.
         *
         * @param column the column being queried
         * @return the column class
         */
        @Override
        public Class<?> getColumnClass(int column) {
            // Reporting Boolean makes JTable render and edit column 0 as a checkbox.
            if (column == 0) {
                return Boolean.class;
            }
            return super.getColumnClass(column);
        }

        /**
         * Returns the name of the column at <code>columnIndex</code>.  This is used
         * to initialize the table's column header name.  Note: this name does
         * not need to be unique; two columns in a table can have the same name.
         *
         * @param column the index of the column
         * @return the name of the column
         */
        @Override
        public String getColumnName(int column) {
            // "x" is the name for indexes past the known columns and for entries that are not
            // items. Column 0 is labeled Cancel rather than with its "Active" placeholder.
            String name = "x";
            if (column == 0) {
                name = "Cancel";
            } else if (column < columns.size()) {
                Object logViewItem = columns.get(column);
                if (logViewItem != null) {
                    if (logViewItem instanceof OELogViewItem) {
                        name = ((OELogViewItem)logViewItem).getTitle();
                    }
                }
            }
            return name;
        }

        /**
         * Returns the number of columns in the model. A <code>JTable</code> uses this method to determine
         * how many columns it should create and display by default.
         *
         * @return the number of columns in the model
         * @see #getRowCount
         */
        @Override
        public int getColumnCount() {
            return columns.size();
        }

        /**
         * Returns the number of rows in the model. A <code>JTable</code> uses this method to determine
         * how many rows it should display.  This method should be quick, as it
         * is called frequently during rendering.
         *
         * @return the number of rows in the model
         * @see #getColumnCount
         */
        @Override
        public int getRowCount() {
            return messages.size();
        }

        /**
         * Sets the value in the cell at <code>columnIndex</code> and
         * <code>rowIndex</code> to <code>aValue</code>.
         *
         * @param value  the new value
         * @param row    the row whose value is to be changed
         * @param column the column whose value is to be changed
         * @see #getValueAt for information about 'value's that are accepted.
         */
        @Override
        public void setValueAt(final Object value, final int row, final int column) {
            // Verify the proper class
            if (!(value instanceof Boolean)) {
                return;
            }

            // Verify the column
            if (column != 0) {
                return;
            }

            // Verify row range
            if (row >= messages.size()) {
                return;
            }

            final OEMessageWrapper messageWrapper = messages.get(row);
            if (messageWrapper == null) {
                StringOut.println(getClass().getSimpleName() + " ERROR: " + OEMessageWrapper.class.getSimpleName() + " is null at row " + row);
                return;
            }

            final OrderMessage oeMessage = messageWrapper.getMessage();
            if (oeMessage == null) {
                StringOut.println(getClass().getSimpleName() + " ERROR: " + OEMessage.class.getSimpleName() + " is null at row " + row);
                return;
            }

            // The edited row takes the new flag first; for a multileg or spread row, the same flag
            // then spreads to the rest of its group.
            messageWrapper.setAllowedToCancel((Boolean)value);

            // find any children order and change their value as well
            if (Multileg.isMultilegAnyType(oeMessage) || oeMessage.isFutureSpread()) {
                // The group id is field 684, or field 253 when that is absent, the same rule
                // requiresCancelMsg uses. Example: unchecking a leg whose 684 is "G1" also
                // unchecks a head without 684 whose 253 is "G1", and every other leg with 684
                // "G1".
                String parentId = oeMessage.getString(684);
                parentId = parentId == null ? oeMessage.getString(253) : parentId;

                for (int rowIndex = 0; rowIndex < messages.size(); rowIndex++) {
                    if (rowIndex != row) {
                        final OEMessageWrapper childWrapper = messages.get(rowIndex);
                        if (childWrapper == null) {
                            StringOut.println(getClass().getSimpleName() + " ERROR: " + OEMessageWrapper.class.getSimpleName() + " is null at row " + row);
                            continue;
                        }

                        final OrderMessage childMessage = childWrapper.getMessage();
                        if (childMessage == null) {
                            StringOut.println(getClass().getSimpleName() + " ERROR: " + OEMessage.class.getSimpleName() + " is null at row " + row);
                            continue;
                        }

                        String childParentId = childMessage.getString(684);
                        childParentId = childParentId == null ? childMessage.getString(253) : childParentId;

                        // Ids match case-insensitively here, unlike compareTo, and each changed
                        // row fires a cell-updated event for column 0 so it repaints.
                        if (childParentId != null && childParentId.equalsIgnoreCase(parentId)) {
                            childWrapper.setAllowedToCancel((Boolean)value);
                            fireTableCellUpdated(rowIndex, 0);
                        }
                    }
                }
            }
        }

        /**
         * Returns the value for the cell at <code>columnIndex</code> and
         * <code>rowIndex</code>.
         *
         * @param row    the row whose value is to be queried
         * @param column the column whose value is to be queried
         * @return the value Object at the specified cell
         */
        @Override
        public Object getValueAt(int row, int column) {
            // Out-of-range cells and fields that the message lacks show an empty string.
            Object value = "";
            if (row < messages.size()) {
                if (column < columns.size()) {
                    Object logViewItem = columns.get(column);
                    if (column == 0) {
                        value = Boolean.valueOf(messages.get(row).isAllowedToCancel());
                    } else if (logViewItem instanceof OELogViewItem) {
                        OEMessageWrapper message = messages.get(row);

                        // use the first field found among the item's types
                        int[] dataTypeId = ((OELogViewItem)logViewItem).getAllTypes();
                        Object item = null;
                        // Stops at the first type id the message has, so earlier ids in
                        // getAllTypes take precedence.
                        for (int index = 0; ((item == null) && (index < dataTypeId.length)); index++) {
                            item = message.getMessage().findField(dataTypeId[index]);
                        }

                        if (item != null) {
                            value = item;
                        }
                    }
                }
            }
            return value;
        }

        @Override
        public Object getRowMessage(int row) {
            // Returns the wrapper's message, which for an MLS head is the built cancel message, or
            // an empty string past the last row.
            Object value = "";
            if (row < messages.size()) {
                OEMessageWrapper message = messages.get(row);
                value = message.getMessage();
            }
            return value;
        }

        @Override
        public Object getRow(int row) {
            // Returns the wrapper itself, or an empty string past the last row.
            Object value = "";
            if (row < messages.size()) {
                value = messages.get(row);
            }
            return value;
        }
    }

    /**
     * Matches orders whose field 684 equals the given id, ignoring case; orders without field 684
     * never match.
     */
    static class MultilegChildPredicate implements Predicate<OrderMessage> {
        final String parentId;

        public MultilegChildPredicate(String parentId) {
            this.parentId = parentId;
        }

        @Override
        public boolean test(OrderMessage message) {
            final String childsParentId = message.getString(684);
            if (childsParentId == null) {
                return false;
            }

            return childsParentId.equalsIgnoreCase(parentId);
        }
    }

    /**
     * Passes only orders not yet in the list: an order is rejected when any wrapper's message has
     * the same field 253. The list is read on each test, so wrappers added during a stream are
     * seen by later elements, and orders without field 253 always pass.
     */
    static class OEMessageWrapperPredicate implements Predicate<OrderMessage> {
        final List<OEMessageWrapper> wrappers;

        public OEMessageWrapperPredicate(List<OEMessageWrapper> wrappers) {
            this.wrappers = wrappers;
        }

        @Override
        public boolean test(OrderMessage message) {
            boolean alreadyInWrappers = false;
            for (OEMessageWrapper wrapper : wrappers) {
                if (wrapper.compareTo(message)) {
                    alreadyInWrappers = true;
                }
            }

            return !alreadyInWrappers;
        }
    }
}
