/*
 * Banner event carrying only a target id, with no message or account.
 */
package com.rentazo.fa.view.tm.tasks;

public class RemoveTaskBannerEvent extends TaskBannerEvent {
    public RemoveTaskBannerEvent(Object source, Long targetId) {
        super(source, targetId);
    }
}
