/*
 * Receives unit composites and control messages, keeps them in a row model, and turns the model's
 * key caches into row messages for a child column router that it creates. A change to the
 * composites passes through the model into its remove, add and update caches. sendTransactions
 * then sends a RemoveRowKeys for the removed keys, followed by RowComposites for the added keys
 * and then for the updated keys, in that order. Most control messages go on to the router, some
 * only after the model has been updated. The key caches are state shared by all handlers and are
 * flushed after each message.
 */
package com.rentazo.fa.data.tm.calculator.row;

import akka.actor.ActorRef;
import akka.actor.PoisonPill;
import akka.actor.Props;
import akka.actor.UntypedAbstractActor;
import akka.japi.Creator;

import com.google.common.collect.ForwardingList;
import com.google.common.collect.ForwardingSortedSet;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSortedSet;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.MultilegSymbolType;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.calculator.UpdateType;
import com.rentazo.fa.data.tm.calculator.column.ColumnRouter;
import com.rentazo.fa.data.tm.calculator.compute.ComputeDomain;
import com.rentazo.fa.data.tm.calculator.compute.ComputeIntervals;
import com.rentazo.fa.data.tm.compose.AbstractCompose;
import com.rentazo.fa.data.tm.compose.ComposeContext;
import com.rentazo.fa.data.tm.composite.RowComposite;
import com.rentazo.fa.data.tm.composite.UnitComposite;
import com.rentazo.fa.data.tm.debug.DebugId;
import com.rentazo.fa.data.tm.field.RollupField;
import com.rentazo.fa.data.tm.service.ServiceMessage;
import com.rentazo.fa.data.tm.service.ServiceMessages;
import com.rentazo.fa.data.tm.treetable.ListenerColumnFormat;
import com.rentazo.fa.data.tm.treetable.RowFormat;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

/* Row calculator is responsible for providing the RowComposites belonging to the rows and sending
 * them on to the column router.
 */

public class RowCalculator extends UntypedAbstractActor {
    /**
     * Child actor created in the constructor; every row message goes to it, and SHUTDOWN stops it
     * explicitly.
     */
    private final ActorRef columnRouter;
    private final AbstractRowModel rowModel;
    private final DebugId debug;
    private final BasketType basketType;

    public RowCalculator(final BasketType basketType, final ComputeDomain computeDomain) {
        this.basketType = basketType;
        // DETAILS gets a DetailsRowModel for the basket; every other compute domain gets a
        // SummaryRowModel.
        rowModel = computeDomain == ComputeDomain.DETAILS ? new DetailsRowModel(basketType) : new SummaryRowModel();
        // Creating the router here makes it a child of this actor, named after its class, so it
        // exists before the first message arrives.
        columnRouter = getContext().actorOf(Props.create(ColumnRouter.class), PathId.fromClass(ColumnRouter.class).toAkkaId());

        debug = DebugId.fromClass(getClass()).showAttribute(basketType).showAttribute(computeDomain).toDebugId();
        // The default rollup fields for this domain and basket stay in use until a RowFormat
        // replaces them in setRowFormat.
        rowModel.setRollupFields(RollupField.createDefaultRollupsFields(computeDomain, basketType).values());

    }

    @Override
    public void preStart() throws Exception {
        super.preStart();
        debug.start(self());
    }

    @Override
    public void postStop() throws Exception {
        super.postStop();
        // Clears the model once the actor has stopped, whether through SHUTDOWN or by any other
        // stop.
        rowModel.clear();
        debug.stop(self());
    }

    /**
     * The router stops at once, but the PoisonPill is queued like a normal message, so messages
     * already in this actor's mailbox are still handled before it stops.
     */
    private void shutdown() {
        context().stop(columnRouter);
        self().tell(PoisonPill.getInstance(), self());
    }

    @Override
    public void onReceive(final Object message) throws Exception {

        if (message instanceof AbstractCompose.AddComposites) {
            addComposites((AbstractCompose.AddComposites)message);
        } else if (message instanceof AbstractCompose.DeleteComposites) {
            // Deletions skip the structure check in sendTransactions: removed keys go first, then
            // the add and update caches are always sent as MESSAGE_UPDATE.
            rowModel.deleteUnitComposites((AbstractCompose.DeleteComposites)message);
            sendRemove();
            sendAdd(UpdateType.MESSAGE_UPDATE);
            sendUpdate(UpdateType.MESSAGE_UPDATE);
        } else if (message instanceof ServiceMessage) {
            serviceMessage((ServiceMessage)message);
        } else if (message instanceof RowFormat) {
            setRowFormat((RowFormat)message);
        } else if (message instanceof ListenerColumnFormat) {
            columnRouter.tell(message, self());
        } else if (message instanceof MultilegSymbolType) {
            setMultilegSymbolType((MultilegSymbolType)message);
        } else if (message instanceof ComposeContext.CalculateFields) {
            calculateFields((ComposeContext.CalculateFields)message);
        } else if (message instanceof ActorInfo) {
            actorInfo((ActorInfo)message);
        } else if (message instanceof ComputeIntervals) {
            // forward keeps the original sender, so the router's reply goes to whoever asked
            // rather than to this actor.
            columnRouter.forward(message, getContext());
        } else {
            debug.unhandled(message, sender());
            unhandled(message);
        }

        // Key caches are flushed after every message.
        rowModel.flushKeyCaches();
    }

    private void serviceMessage(final ServiceMessage serviceMessage) {
        // Only query start and query complete reach the router; any other service message is
        // dropped without being reported as unhandled.
        if (ServiceMessages.isQueryStart(serviceMessage) || ServiceMessages.isQueryComplete(serviceMessage)) {
            columnRouter.forward(serviceMessage, context());
        }
    }

    private void actorInfo(final ActorInfo actorInfo) {
        switch (actorInfo) {
            case CLEAR:
                rowModel.clear();
                columnRouter.forward(actorInfo, context());
                break;
            case RESEND:
                // RESEND answers the sender directly with every row and does not involve the
                // router.
                resendRowComposites();
                break;
            case SHUTDOWN:
                shutdown();
                break;
            case LISTENER_REMOVE:
                columnRouter.forward(actorInfo, context());
                break;
            case BENCH_START:
                // The bench reply goes to the sender first, then the message is forwarded so the
                // router can take its own bench step.
                debug.benchStartWithReply(sender(), self());
                columnRouter.forward(actorInfo, context());
                break;
            case BENCH_STOP:
                debug.benchStopWithReply(sender(), self());
                columnRouter.forward(actorInfo, context());
                break;
            default:
                unhandled(actorInfo);
                break;
        }
    }

    private void resendRowComposites() {
        final RowComposites rowComposites =
                rowModel.compileRowComposites(AbstractRowModel.KeyCache.ALL, UpdateType.MESSAGE_UPDATE);
        // When the model holds no rows, no reply is sent, so the sender cannot count on a
        // response.
        if (!rowComposites.isEmpty()) {
            sender().tell(rowComposites, self());
        }
    }

    private void setRowFormat(final RowFormat rowFormat) {
        // The router receives the format before the rollups change, so it has it when the
        // STRUCTURE_UPDATE rows that follow arrive.
        columnRouter.tell(rowFormat, self());
        rowModel.setRollupFields(rowFormat);
        sendTransactions(UpdateType.STRUCTURE_UPDATE);
    }

    private void calculateFields(final ComposeContext.CalculateFields calculateFields) {
        final UnitComposite unitComposite = calculateFields.getUnitComposite();

        // The composite is merged into the model before its rows are built, so the rows carry the
        // recalculated fields.
        final List<RowComposite> calculationComposites = processRecalculateField(unitComposite);

        if (!calculationComposites.isEmpty()) {
            // If the merge left keys in both the remove and the add cache, the full remove, add
            // and update sequence is sent instead of a targeted ComputeColumnRows.
            if (isStructureChange()) {
                sendTransactions(UpdateType.STRUCTURE_UPDATE);
            } else {
                // Otherwise only the affected rows go to the router, together with the original
                // request, as one ComputeColumnRows message.
                columnRouter.tell(new ComputeColumnRows(calculateFields, calculationComposites), self());
            }
        }
    }

    private List<RowComposite> processRecalculateField(final UnitComposite unitComposite) {
        rowModel.addUnitComposites(ImmutableList.of(unitComposite));
        // Only rows touched by this unit composite are rebuilt; for example, a composite that maps
        // to two row keys yields two FIELD_UPDATE rows.
        final Set<RowKey> rowKeys = rowModel.getRowKeys(unitComposite);
        return rowModel.createRowComposites(rowKeys, UpdateType.FIELD_UPDATE);
    }

    private void addComposites(final AbstractCompose.AddComposites addComposites) {
        // An empty batch leaves the model and its caches untouched and sends nothing.
        if (addComposites.isEmpty()) {
            return;
        }

        UpdateType updateType = addComposites.getUpdateType();
        rowModel.addUnitComposites(addComposites);
        sendTransactions(updateType);
    }

    private void sendTransactions(UpdateType updateType) {
        // Removals go out first, so the router drops stale keys before any re-added rows reach it.
        sendRemove();
        if (updateType != UpdateType.STRUCTURE_UPDATE) {
            // For example, a MESSAGE_UPDATE batch that leaves one key in the remove cache and one
            // in the add cache is sent as STRUCTURE_UPDATE, while a batch that only adds keys
            // stays MESSAGE_UPDATE.
            if (isStructureChange()) {
                updateType = UpdateType.STRUCTURE_UPDATE;
            }
        }

        sendAdd(updateType);
        sendUpdate(updateType);

    }

    private boolean isStructureChange() {
        // True only when both caches are non-empty; removals alone, or additions alone, do not
        // count as a structure change.
        return !rowModel.getRemoveCache().isEmpty() && !rowModel.getAddCache().isEmpty();
    }

    private void sendAdd(final UpdateType updateType) {
        // Sent even when the compiled list is empty, unlike in resendRowComposites.
        final RowComposites rowComposites = rowModel.compileRowComposites(AbstractRowModel.KeyCache.ADD, updateType);
        columnRouter.tell(rowComposites, self());
    }

    private void sendUpdate(final UpdateType updateType) {
        final RowComposites rowComposites = rowModel.compileRowComposites(AbstractRowModel.KeyCache.UPDATE, updateType);
        columnRouter.tell(rowComposites, self());
    }

    private void sendRemove() {
        final Collection<RowKey> deletedRowKeys = rowModel.getRemoveCache();
        if (deletedRowKeys.isEmpty()) {
            return;
        }
        columnRouter.tell(new RemoveRowKeys(deletedRowKeys), self());
    }

    private void setMultilegSymbolType(final MultilegSymbolType multilegSymbolType) {
        // Only the ORDERS basket uses the multileg symbol type; every other basket ignores the
        // message.
        if (basketType != BasketType.ORDERS) {
            return;
        }

        rowModel.setMultilegSymbolType(multilegSymbolType);
    }

    /**
     * Akka Creator used to build Props; it holds the two constructor arguments, so every actor it
     * creates gets the same basket and domain.
     */
    public static class RowCalculatorCreator implements Creator<RowCalculator> {
        final ComputeDomain assemblerType;
        final BasketType basketType;

        public RowCalculatorCreator(final BasketType basketType, final ComputeDomain assemblerType) {
            this.assemblerType = assemblerType;
            this.basketType = basketType;
        }

        @Override
        public RowCalculator create() throws Exception {
            return new RowCalculator(basketType, assemblerType);
        }
    }

    /**
     * Stores the keys of removed row composites.
     */
    public static class RemoveRowKeys extends ForwardingSortedSet<RowKey> {
        final ImmutableSortedSet<RowKey> delegate;

        public RemoveRowKeys(final Collection<RowKey> removedRowKeys) {
            // Copies the keys sorted by RowKey.REVERSE_COMPARATOR; keys that compare equal are
            // kept once, and later changes to the source cache do not reach the copy.
            delegate = ImmutableSortedSet.copyOf(RowKey.REVERSE_COMPARATOR, removedRowKeys);
        }

        @Override
        public RowKey first() {
            return delegate.first();
        }

        @Override
        protected SortedSet<RowKey> delegate() {
            return delegate;
        }
    }

    /**
     * Implements a List that is passed on for the columns to act on.
     */
    public static class RowComposites extends ForwardingList<RowComposite> {
        final ImmutableList<RowComposite> delegate;

        public RowComposites(final Iterable<RowComposite> rowComposites) {
            // The copy fixes the contents at construction and rejects null elements, so the
            // message cannot change after it is sent.
            delegate = ImmutableList.copyOf(rowComposites);
        }

        @Override
        protected List<RowComposite> delegate() {
            return delegate;
        }
    }
}
