/*
 * Banner events carry a target id, which may be null. An event matches a destination only when its
 * source is an AWT component and both sit under the same parent view.
 */
package com.rentazo.fa.view.tm.tasks;

import com.rentazo.fa.view.tm.TMViews;
import com.rentazo.fa.view.tm.banner.event.BannerEvent;

import java.awt.Component;
import java.util.Objects;

/**
 *
 * Parent class of all task related banner events
 * holds task id
 */
public abstract class TaskBannerEvent extends BannerEvent {

    final Long targetId;

    public TaskBannerEvent(Object source, Long targetId) {
        super(source);
        this.targetId = targetId;
    }

    public Long getTargetId() {
        return targetId;
    }

    @Override
    public boolean isMatchingViewEvent(Component destinationComponent) throws IllegalArgumentException {
        Object source = getSource();
        // A non-component source never matches, whatever the destination.
        if (!(source instanceof Component)) {
            return false;
        }

        Component sourceComponent = (Component) source;
        // Objects.equals also counts two null parent views as a match.
        return Objects.equals(TMViews.getParentView(sourceComponent), TMViews.getParentView(destinationComponent));

    }
}
