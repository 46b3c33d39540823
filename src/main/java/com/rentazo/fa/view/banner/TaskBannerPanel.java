/*
 * Tracks open task banner events in insertion order, keyed by target id, and keeps the banner text
 * and visibility in step with them. An add is checked and stored, and then the label shows that
 * event's message, with a count prefix when several are open. A remove drops an entry and shows
 * the message of the last one left. The current TaskBannerBehavior, changed by behavior events,
 * decides whether adds, removes and restore make the animator visible. Account filtering does not
 * edit the map itself; it posts remove events.
 */
package com.rentazo.fa.view.banner;

import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.rentazo.fa.data.oe.account.AccountNode;
import com.rentazo.fa.data.tm.template.TaskBannerBehavior;
import com.rentazo.fa.view.tm.TMViews;
import com.rentazo.fa.view.tm.banner.event.UpdateTaskBannerBehaviorEvent;
import com.rentazo.fa.view.tm.tasks.AddTaskBannerEvent;
import com.rentazo.fa.view.tm.tasks.RemoveTaskBannerEvent;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JPanel;

/**
 * This class contains task banner events and the task banner panel.
 *
 */

public class TaskBannerPanel extends BannerPanel {
    // ------------------------------------------------------------------------
    // Class Data Members
    // ------------------------------------------------------------------------

    // background and foreground color
    private static final Color BANNER_BG_COLOR = Color.BLACK;
    private static final Color BANNER_FG_COLOR = Color.YELLOW;

    // ------------------------------------------------------------------------
    // Instance Data Members
    // ------------------------------------------------------------------------

    // banner events that have not been closed
    private final LinkedHashMap<Long, AddTaskBannerEvent> taskEvents = new LinkedHashMap<>();

    // task banner settings -- default to automatically show when tasks exist
    private TaskBannerBehavior behavior = TaskBannerBehavior.AUTO_SHOW;

    /**
     * A single space is written when no events remain; checks that trim the label treat it as
     * blank, while the ALWAYS_SHOW branch puts it in place only of a truly empty label.
     */
    private final String empty = " ";

    // ------------------------------------------------------------------------
    // Constructor
    // ------------------------------------------------------------------------

    // ------------------------------------------------------------------------
    /**
     * Constructor
     *
     * @param animatorBase
     *            banner animator contains this banner panel
     */
    public TaskBannerPanel(BannerAnimatorBase animatorBase) {
        super(animatorBase, BANNER_BG_COLOR, BANNER_FG_COLOR);
    }

    // ------------------------------------------------------------------------
    @Override
    public JPanel getComponent() {
        return this;
    }
    // ------------------------------------------------------------------------

    // ------------------------------------------------------------------------
    // Banner Events
    // ------------------------------------------------------------------------

    // ------------------------------------------------------------------------
    /**
     * Handle banner add events and set correct flags if animation status needs
     * to be changed
     *
     * @param addTaskBannerEvent
     *            banner add event
     */
    public void addTaskBannerEvent(final AddTaskBannerEvent addTaskBannerEvent) {
        Long targetId = addTaskBannerEvent.getTargetId();
        boolean isOverhaulEvents = addTaskBannerEvent.isOverhaulEvents();
        // A null message becomes empty before the check below. An event is then dropped when it
        // has no target id and is not an overhaul batch, when its id is zero or negative, or when
        // its message is empty. An overhaul event with a null id passes.
        String taskInfo = Strings.nullToEmpty(addTaskBannerEvent.getMessage());

        // ignore banner events w/out targetIds and all add banner events w/ no
        // displayed message
        if( ((targetId == null) && !isOverhaulEvents)
            || ((targetId != null) && (targetId <= 0)) || taskInfo.isEmpty())
            return;

        // An overhaul event adds its whole batch instead of itself. A plain event is stored under
        // its id, and a repeated id replaces the old value while keeping its original place in the
        // order.
        if( isOverhaulEvents ) {
            taskEvents.putAll(addTaskBannerEvent.getOverhaulEvents());
        } else {
            taskEvents.put(targetId, addTaskBannerEvent);
        }

        // grab message from many and set text
        String message = getCountMessage(addTaskBannerEvent);
        setLabelText(message);

        // make sure animator is visible if behavior allows this
        if( (behavior == TaskBannerBehavior.AUTO_SHOW)
            || (behavior == TaskBannerBehavior.ALWAYS_SHOW) ) {
            this.animator.setVisibleForTasks(true);
        }
    }

    // ------------------------------------------------------------------------
    /**
     * Handle banner remove events and set correct flags if animation status
     * needs to be changed
     *
     * @param removeTaskBannerEvent
     *            banner remove event
     */
    public void removeTaskBannerEvent(
            final RemoveTaskBannerEvent removeTaskBannerEvent) {
        // Null or non-positive ids are ignored. Removing an id that is not stored leaves the map
        // unchanged, but the label is still rebuilt below.
        final Long targetId = removeTaskBannerEvent.getTargetId();

        // ignore banner events w/out targetIds
        if( (targetId == null) || (targetId <= 0) ) {
            return;
        }

        // stop tracking this event
        taskEvents.remove(targetId);

        boolean isSetVisible = false;
        if( !taskEvents.isEmpty() ) {
            // The label falls back to the last event still held in insertion order, and its count
            // prefix reflects the new size.
            String message = getCountMessage(Iterables.getLast(taskEvents.values()));
            setLabelText(message);
            isSetVisible = !message.trim().isEmpty();
        } else {
            setLabelText(this.empty);
        }

        // set visibility
        if( behavior == TaskBannerBehavior.AUTO_SHOW ) {
            // Only AUTO_SHOW hides on removal; under ALWAYS_SHOW the banner stays up even when the
            // map becomes empty.
            this.animator.setVisibleForTasks(isSetVisible);
        }
    }

    // ------------------------------------------------------------------------
    public void updateTaskBannerBehavior(
            final UpdateTaskBannerBehaviorEvent updateBehaviorEvent) {
        // The old behavior is used only by the DISABLED branch, which acts only on a real change.
        // A null behavior would throw NullPointerException at the switch.
        final TaskBannerBehavior oldBehavior = this.behavior;
        this.behavior = updateBehaviorEvent.getTaskBannerBehavior();

        switch( this.behavior ) {
        case ALWAYS_SHOW:
            // reset visibility
            if( !updateBehaviorEvent.isTasksViewShowing() ) {
                // When the tasks view is not showing, even ALWAYS_SHOW hides at once; otherwise
                // the banner is shown unless the shift multiplier is already exactly 1.
                this.animator.setVisibleNow(false);
            } else if( this.animator.getShiftMultiplier() != 1f ) {
                if( getLabelText().isEmpty() )
                {
                    setLabelText(this.empty);
                }
                this.animator.setVisibleNow(true);
            }
            break;
        case AUTO_SHOW:
            if( !updateBehaviorEvent.isTasksViewShowing() ) {
                // reset visibility
                this.animator.setVisibleNow(false);
            } else {
                final boolean isLabelTextEmpty = (getLabelText() == null)
                    || getLabelText().trim().isEmpty();
                // Only the exact multiplier values 0 and 1 cause a change here, together with a
                // non-blank or blank label; any value in between leaves the banner as it is.
                if( (this.animator.getShiftMultiplier() == 0f)
                    && !isLabelTextEmpty ) {
                    this.animator.setVisibleNow(true);
                } else if( (this.animator.getShiftMultiplier() == 1f)
                    && isLabelTextEmpty ) {
                    this.animator.setVisibleNow(false);
                }
            }
            break;
        case DISABLED:
            // Selecting DISABLED again while it is already set does nothing, and the banner is
            // hidden only when the multiplier is not already 0.
            if( oldBehavior != this.behavior ) {
                // hide banner only if it is currently visible
                if( this.animator.getShiftMultiplier() != 0f ) {
                    this.animator.setVisibleNow(false);
                }
            }
        }

    }

    // ------------------------------------------------------------------------
    private String getCountMessage(AddTaskBannerEvent taskEvent) {
        // The count prefix is added only when more than one event is stored and the given event is
        // not an overhaul batch. For example, with three entries and the message "Review" the
        // result is "3X Review"; with one entry it is just "Review".
        String message = Strings.nullToEmpty(taskEvent.getMessage());
        if( (this.taskEvents.size() > 1) && !taskEvent.isOverhaulEvents() ) {
            // prefix the message with the number of open events
            return this.taskEvents.size() + "X" + ' ' + message;
        }
        return message;
    }

    // ------------------------------------------------------------------------
    LinkedHashMap<Long, AddTaskBannerEvent> getBannerEvents() {
        return this.taskEvents;
    }

    // ------------------------------------------------------------------------

    public void filterBannerEvents(Collection<AccountNode> queryAccountNodes) {
        // Matching uses List.contains on the collected numbers, so an empty collection of nodes
        // marks every stored event for removal.
        List<Integer> subscribedAccountNumbers = queryAccountNodes.stream().map(AccountNode::getAccountNumber).collect(Collectors.toList());

        // Events to drop are gathered first and their remove events are posted only after the
        // loop, so nothing is posted while taskEvents is being iterated; each one carries the
        // event's source and target id.
        List<AddTaskBannerEvent> taskEventsToRemove = new ArrayList<>();
        for(AddTaskBannerEvent task: this.taskEvents.values()) {
            if(!subscribedAccountNumbers.contains(task.getAccountNumber())) {
                taskEventsToRemove.add(task);
            }
        }

        for(AddTaskBannerEvent task: taskEventsToRemove)  {
            TMViews.TMVIEW_EVENT_BUS.post(new RemoveTaskBannerEvent(task.getSource(), task.getTargetId()));
        }
    }

    // ------------------------------------------------------------------------
    public void restore() {
        // Only ALWAYS_SHOW shows the banner again on restore; other behaviors leave visibility
        // unchanged here.
        if( this.behavior == TaskBannerBehavior.ALWAYS_SHOW ) {
            this.animator.setVisibleForTasks(true);
        }
    }
}
// ############################################################################
