package com.rentazo.fa.data.tm.treetable;

import akka.actor.ActorRef;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.data.tm.calculator.compute.ComputeDomain;
import com.rentazo.fa.data.tm.field.CustomTMField;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.UpdateHint;

import java.util.List;
import java.util.Objects;

/**
 * The columns of one view together with the actor its computed rows go to. The columns fall in
 * three groups computed on intervals of their own: the time dependent (timed) fields, the other
 * custom fields, and the standard fields.
 */
public final class ListenerColumnFormat extends ColumnFormat {

    /**
     * The format of no view: no columns, and the computed rows go to the dead letters.
     */
    public static final ListenerColumnFormat EMPTY_LISTENER_FORMAT =
            new ListenerColumnFormat(TMSystem.system().deadLetters(), TMView.NONE, ColumnFormat.empty());

    private final ActorRef actorRef;
    private final TMView tmView;
    private final ImmutableList<TMField> standardFields;
    private final ImmutableList<TMField> timedFields;
    private final ImmutableList<TMField> customFields;

    private ListenerColumnFormat(ActorRef actorRef, TMView tmView, ColumnFormat columnFormat) {
        super(columnFormat);
        this.actorRef = Objects.requireNonNull(actorRef);
        this.tmView = Objects.requireNonNull(tmView);
        ComputeDomain computeDomain = tmView.getComputeDomain();
        ImmutableList.Builder<TMField> standard = ImmutableList.builder();
        ImmutableList.Builder<TMField> timed = ImmutableList.builder();
        ImmutableList.Builder<TMField> custom = ImmutableList.builder();
        for (TMField field : columnFormat) {
            if (field.getUpdateHint(computeDomain) == UpdateHint.CUSTOM) {
                timed.add(field);
            } else if (field instanceof CustomTMField) {
                custom.add(field);
            } else {
                standard.add(field);
            }
        }
        this.standardFields = standard.build();
        this.timedFields = timed.build();
        this.customFields = custom.build();
    }

    /**
     * @return the columns of the view, whose computed rows go to the actor
     */
    public static ListenerColumnFormat create(ActorRef actorRef, TMView tmView, ColumnFormat columnFormat) {
        return new ListenerColumnFormat(actorRef, tmView, columnFormat);
    }

    public ActorRef getActorRef() {
        return actorRef;
    }

    public TMView getViewType() {
        return tmView;
    }

    public ComputeDomain getComputeDomain() {
        return tmView.getComputeDomain();
    }

    public List<TMField> getStandardFields() {
        return standardFields;
    }

    public List<TMField> getTimedFields() {
        return timedFields;
    }

    public List<TMField> getCustomFields() {
        return customFields;
    }

    public boolean isTimedFields() {
        return !timedFields.isEmpty();
    }

    public boolean isCustomFields() {
        return !customFields.isEmpty();
    }

    /**
     * @return true if the currency columns are shown in a currency other than the system one
     */
    public boolean isCurrency() {
        return !Strings.isNullOrEmpty(getCurrencyChange());
    }

    /**
     * @return the currency the currency columns are shown in
     */
    public String toCurrency() {
        return getCurrencyChange();
    }
}
