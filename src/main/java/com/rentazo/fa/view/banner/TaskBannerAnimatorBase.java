/*
 * Keeps a TaskBannerPanel inside the banner animator and passes each task banner operation on to
 * it. The constructor builds the panel with this animator as its owner and registers it with the
 * base class through setBannerPanel, so the panel can call back to show or hide the banner. Each
 * public method hands its argument straight to the panel, which holds the event map, the label
 * text and the display behavior.
 */
package com.rentazo.fa.view.banner;

import com.rentazo.fa.data.oe.account.AccountNode;
import com.rentazo.fa.view.tm.banner.event.UpdateTaskBannerBehaviorEvent;
import com.rentazo.fa.view.tm.tasks.AddTaskBannerEvent;
import com.rentazo.fa.view.tm.tasks.RemoveTaskBannerEvent;

import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * This class contains TaskBannerPanel and provide some simple public operations
 * on the whole banner panel.
 *
 */

public class TaskBannerAnimatorBase extends BannerAnimatorBase {

    /**
     * Created once in the constructor and shared with the base class; every forwarding method goes
     * through this reference.
     */
    private final TaskBannerPanel bannerPanel;

    // ------------------------------------------------------------------------
    public TaskBannerAnimatorBase() {
        // Passing this lets the panel's add, remove and behavior handlers change visibility on
        // this animator.
        this.bannerPanel = new TaskBannerPanel(this);
        setBannerPanel(this.bannerPanel);
    }

    // ------------------------------------------------------------------------
    public void addTaskBannerEvent(final AddTaskBannerEvent addTaskBannerEvent) {
        this.bannerPanel.addTaskBannerEvent(addTaskBannerEvent);
    }

    // ------------------------------------------------------------------------
    public void removeTaskBannerEvent(
            final RemoveTaskBannerEvent removeTaskBannerEvent) {
        this.bannerPanel.removeTaskBannerEvent(removeTaskBannerEvent);
    }

    // ------------------------------------------------------------------------
    public void updateTaskBannerBehaviorEvent(
            final UpdateTaskBannerBehaviorEvent taskBannerEvent) {
        this.bannerPanel.updateTaskBannerBehavior(taskBannerEvent);
    }

    // ------------------------------------------------------------------------
    /**
     * get all the filtered banner task labels as a single string.
     *
     * @return string of all the banner task labels
     */
    String getTaskBannerString() {
        return this.bannerPanel.getLabelText();
    }

    // ------------------------------------------------------------------------
    /**
     * get all the banner events
     *
     * @return all the banner events
     */
    LinkedHashMap<Long, AddTaskBannerEvent> getTaskBannerEvents() {
        // Returns the panel's own map rather than a copy, so any change a caller makes alters the
        // events the panel tracks.
        return this.bannerPanel.getBannerEvents();
    }

    // ------------------------------------------------------------------------
    public void filterBannerEvents(Collection<AccountNode> queryAccountNodes) {
        // Events whose account is not among the given nodes are dropped by remove events that the
        // panel posts on the task view event bus.
        this.bannerPanel.filterBannerEvents(queryAccountNodes);
    }

    // ------------------------------------------------------------------------
    public void restore() {
        this.bannerPanel.restore();
    }

    // ------------------------------------------------------------------------
}
// ############################################################################
