/*
 * Worker actor that turns row composites into one value per field. Each ColumnWork or
 * ComputeColumnRows message becomes a ComputedRows list, with one ComputedRow per composite and
 * one CalculatorValue per requested field. That list is sent to the actor held by the current
 * ListenerColumnFormat. The format is the only mutable state: it is replaced by message and
 * decides both the destination and whether currency conversion applies. Replies name the parent
 * router as sender, so the listener sees a single sender for every worker. Row-key removals and
 * most ActorInfo signals pass straight through to the listener, and FLUSH is also acknowledged
 * back to its sender.
 */
package com.rentazo.fa.data.tm.calculator.column;

import akka.actor.UntypedAbstractActor;

import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.calculator.field.Calculator;
import com.rentazo.fa.data.tm.calculator.field.currency.CurrencyContextCalculator;
import com.rentazo.fa.data.tm.calculator.row.ComputeColumnRows;
import com.rentazo.fa.data.tm.calculator.row.RowCalculator;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.RowComposite;
import com.rentazo.fa.data.tm.debug.DebugId;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.treetable.ListenerColumnFormat;

import java.util.Collection;
import java.util.Objects;
import java.util.stream.Collectors;

public class ColumnCalculator extends UntypedAbstractActor {

    /**
     * Format arguments, in order: class simple name, method name, field id, calculator class
     * simple name.
     */
    private static final String ERRR_VALUE = "%s Errr<%s>: Null value for field.getID=%d, Calculator.class=%s";

    /**
     * Replaced by each ListenerColumnFormat message; decides where every result goes and whether
     * currency fields use the currency path.
     */
    private ListenerColumnFormat listenerFormat = ListenerColumnFormat.EMPTY_LISTENER_FORMAT;

    private final DebugId debug = DebugId.fromClass(this).showHashCode(getSelf()).toDebugId();

    @Override
    public void preStart() throws Exception {
        debug.start(getSelf());
    }

    @Override
    public void postStop() throws Exception {
        super.postStop();
        // Dropping the format after stop means a stopped worker no longer references the
        // listener's actor.
        listenerFormat = ListenerColumnFormat.EMPTY_LISTENER_FORMAT;
        debug.stop(getSelf());
    }

    public void onReceive(Object message) throws Exception {
        // Catching here keeps a failing calculator, a bad cast or a null format from reaching the
        // supervisor. The exception is logged, and nothing is sent for that message.
        try {
            if (message instanceof ColumnRouter.ColumnWork) {
                columnWork((ColumnRouter.ColumnWork) message);
            } else if (message instanceof ComputeColumnRows) {
                calculateColumnRowComposites((ComputeColumnRows) message);
            } else if (message instanceof RowCalculator.RemoveRowKeys) {
                deleteRowKeys((RowCalculator.RemoveRowKeys) message);
            } else if (message instanceof ListenerColumnFormat) {
                setListenerColumnFormat((ListenerColumnFormat) message);
            } else if (message instanceof ActorInfo) {
                actorInfo((ActorInfo) message);
            } else {
                unhandled(message);
            }
        } catch (Exception e) {
            debug.exception(e);
        }
    }

    /**
     * Only the fields carried in the work are computed, which are the groups the router found due
     * on this tick. For example, 3 composites with 4 fields give one ComputedRows of 3 rows, each
     * holding 4 values.
     */
    private void columnWork(ColumnRouter.ColumnWork columnWork) {
        ComputedRows rowResults =
                columnWork.stream()
                        .map(r -> calculateRowValues(columnWork.getFields(), r))
                        .collect(Collectors.collectingAndThen(Collectors.toList(), ComputedRows::new));
        // The parent is given as sender, so the listener sees the router rather than this worker.
        listenerFormat.getActorRef().tell(rowResults, getContext().parent());
    }

    /**
     * Same flow as columnWork, but for rows sent outside the router's cache and timer, with the
     * message supplying its own field list.
     */
    private void calculateColumnRowComposites(ComputeColumnRows fieldRowComposites) {
        Collection<TMField> fields = fieldRowComposites.getTMFields();
        ComputedRows rowResults =
                fieldRowComposites.stream()
                        .map(r -> calculateRowValues(fields, r))
                        .collect(Collectors.collectingAndThen(Collectors.toList(), ComputedRows::new));
        listenerFormat.getActorRef().tell(rowResults, getContext().parent());
    }

    /**
     * Values are collected in field iteration order, so position i in the row matches the i-th
     * field of the collection passed in.
     */
    private ComputedRow calculateRowValues(Collection<TMField> fields, RowComposite rowComposite) {
        return fields
                .stream()
                .map(f -> calculateValue(f, rowComposite))
                .collect(Collectors.collectingAndThen(Collectors.toList(), v -> new ComputedRow(rowComposite, v)));
    }

    private CalculatorValue calculateValue(TMField field, RowComposite rowComposite) {
        // The currency path is used only when both the listener format and the field are
        // currency-enabled; otherwise the field's plain calculator runs.
        return isCurrency(field)
                ? computeCurrency(field, rowComposite, listenerFormat.toCurrency())
                : computeStandard(field, rowComposite);
    }

    private CalculatorValue computeStandard(TMField field, RowComposite rowComposite) {
        Calculator calculator = field.getCalculator();
        CalculatorValue calculatorValue = calculator.calculateCompositeValue(field, rowComposite);
        // A null result is logged and replaced by a null-value marker. This keeps one value per
        // field, and keeps Guava's ImmutableList.copyOf in ComputedRow from rejecting a null
        // element.
        if (calculatorValue == null) {
            debug.errorFormat(
                    ERRR_VALUE,
                    ColumnCalculator.class.getSimpleName(),
                    "computeStandard",
                    field.getID(),
                    field.getCalculator().getClass().getSimpleName());
            calculatorValue = CalculatorValues.nullValue(field);
        }
        return calculatorValue;
    }

    private CalculatorValue computeCurrency(TMField field, RowComposite rowComposite, String currency) {
        // Precondition: a field taking this path must have a CurrencyContextCalculator, otherwise
        // the cast throws and the whole message is dropped in onReceive.
        CurrencyContextCalculator identityCalculator = (CurrencyContextCalculator) field.getCalculator();
        CalculatorValue calculatorValue =
                identityCalculator.calculateCompositeCurrency(field, rowComposite, currency);
        if (calculatorValue == null) {
            debug.errorFormat(
                    ERRR_VALUE,
                    ColumnCalculator.class.getSimpleName(),
                    "computeCurrency",
                    field.getID(),
                    field.getCalculator().getClass().getSimpleName());
            calculatorValue = CalculatorValues.nullValue(field);
        }
        return calculatorValue;
    }

    private void deleteRowKeys(RowCalculator.RemoveRowKeys deletedRowKeys) {
        // The router broadcasts removals, so the listener receives one copy from each worker.
        listenerFormat.getActorRef().tell(deletedRowKeys, context().parent());
    }

    private void actorInfo(ActorInfo actorInfo) {
        switch (actorInfo) {
            case FLUSH:
                // The listener is cleared before the ack is sent; the router counts these acks to
                // leave its flushing state.
                listenerFormat.getActorRef().tell(ActorInfo.CLEAR, context().parent());
                getSender().tell(ActorInfo.FLUSH_ACK, getSelf());
                break;
            case BENCH_START:
                debug.benchStart();
                break;
            case BENCH_STOP:
                debug.benchStop();
                break;
            default:
                // Any other ActorInfo value, for example one the router forwards, is passed
                // unchanged to the listener.
                listenerFormat.getActorRef().tell(actorInfo, context().parent());
                break;
        }
    }

    private void setListenerColumnFormat(ListenerColumnFormat listenerColumnFormat) {
        // A null format throws here, and onReceive logs it, so the previous format stays in
        // effect.
        listenerFormat = Objects.requireNonNull(listenerColumnFormat);
    }

    private boolean isCurrency(TMField field) {
        // Both flags must be set, so a currency field is computed normally while the listener
        // format has currency off.
        return listenerFormat.isCurrency() && field.isCurrency();
    }
}
