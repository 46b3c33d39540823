/*
 * Lists the six notification event kinds, each holding its display text from a TargetNotifyMessage
 * constant; getEventId returns that text, which NotifyDescription uses for its toString and
 * ordering.
 */
package com.rentazo.fa.view.oe.target.notify;

public enum NotifyEventType {
		NOTIFY_EVENT_NEW(TargetNotifyMessage.NOTIFY_EVENT_NEW_TEXT), 
		NOTIFY_EVENT_CANCEL(TargetNotifyMessage.NOTIFY_EVENT_CANCEL_TEXT), 
		NOTIFY_EVENT_REPLACE(TargetNotifyMessage.NOTIFY_EVENT_REPLACE_TEXT), 
		NOTIFY_EVENT_MODIFY(TargetNotifyMessage.NOTIFY_EVENT_MODIFY_TEXT),
		NOTIFY_EVENT_PEND_MODIFY(TargetNotifyMessage.NOTIFY_EVENT_PEND_MODIFY_TEXT),
		NOTIFY_EVENT_PEND_CANCEL(TargetNotifyMessage.NOTIFY_EVENT_PEND_CANCEL_TEXT);

		private final String eventId;
		
		private NotifyEventType(String eventId) {
			this.eventId = eventId;
		}
		
		public String getEventId() {
			return eventId;
		}
}
