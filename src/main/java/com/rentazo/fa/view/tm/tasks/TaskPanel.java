/*
 * Base panel that keeps a set of target ids and filters its tree table down to rows carrying one
 * of them. addTask, removeTask and clearTasks change the set, and updateTaskFilters sends an
 * immutable snapshot of it as a TaskPredicate to the table's channel listener actor. A change
 * therefore takes effect only after a send. Layout save and load do nothing, and a static check
 * reads a feature flag of the master user.
 */
package com.rentazo.fa.view.tm.tasks;

import akka.actor.ActorRef;

import com.google.common.collect.ImmutableSet;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.data.tm.filter.TableFilter;
import com.rentazo.fa.data.tm.treetable.ColumnFormat;
import com.rentazo.fa.data.tm.treetable.TreeTableRow;
import com.rentazo.fa.view.tm.TreeTableView;
import com.rentazo.fa.view.tm.container.TableTMPanel;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public abstract class TaskPanel extends TableTMPanel {
    /**
     * Mutable set shared with subclasses; the table sees it only through predicate snapshots.
     */
    final Set<Long> taskFilters = new HashSet<>();

    abstract ColumnFormat getDefaultColumnFormat();

    TaskPanel(TMView tmView) {
        super(new TreeTableView(tmView));
        // The set is empty here, so the first predicate sent reports isEmpty as true.
        updateTaskFilters();
    }

    void addTask(OrderMessage orderMessage) {
        final Long targetId = OrderMessages.getTargetId(orderMessage);
        // Messages with no target id change nothing.
        if (targetId == null) {
            return;
        }
        // A repeated target returns before any send, so duplicate adds cause no extra predicate
        // messages.
        if (taskFilters.contains(targetId)) {
            return;
        }

        taskFilters.add(targetId);
        updateTaskFilters();

        sendValidate(orderMessage);
    }

    private void sendValidate(OrderMessage orderMessage) {
    }

    void removeTask(OrderMessage orderMessage) {
        final Long targetId = OrderMessages.getTargetId(orderMessage);
        if (targetId == null) {
            return;
        }

        // Sends only when the id was present; removing an absent id is silent.
        if (taskFilters.remove(targetId)) {
            updateTaskFilters();
        }
    }

    void clearTasks () {
        taskFilters.clear();
        updateTaskFilters();
    }

    void updateTaskFilters () {
        final TaskPredicate taskPredicate = new TaskPredicate(taskFilters);
        getTreeTableView().getTreeTMTable().getChannelListenerRef().tell(taskPredicate, ActorRef.noSender());
    }

    @Override
    public void saveLayout(String keyPrefix, SettingsData settingsData) {
        // is not persisted
    }

    @Override
    public void loadLayout(String keyPrefix, SettingsData settingsData) {
        // is not persisted
    }

    public static class TaskPredicate extends TableFilter {
        final Set<Long> tasks;

        public TaskPredicate(Set<Long> tasks) {
            this.tasks = ImmutableSet.copyOf(tasks);
        }

        @Override
        public boolean apply(TreeTableRow treeTableRow) {
            // A row passes when any composite in it has a target id in the set, and composites
            // without one are skipped; with tasks {7}, a row whose ids are null and 7 passes, and
            // one with only 5 does not.
            return treeTableRow.getRowComposite()
                        .stream()
                        .map(c -> OrderMessages.getTargetId(c))
                        .filter(Objects::nonNull)
                        .anyMatch(id -> tasks.contains(id));
        }

        @Override
        public FilterDomain getFilterDomain() {
            return FilterDomain.ROW;
        }

        @Override
        public boolean isEmpty() {
            return tasks.isEmpty();
        }

        @Override
        public String toDebugString() {
            return tasks.toString();
        }
    }

    public static boolean isSellSideTaskViewEnabled () {
        final DataSource dataSource = UserData.getMasterUser();
        // With no master user the view counts as enabled.
        if (dataSource == null) {
            return true;
        }
        return dataSource.isFeatureEnabled(139);
    }

}
