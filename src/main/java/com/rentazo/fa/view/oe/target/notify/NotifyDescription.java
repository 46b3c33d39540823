package com.rentazo.fa.view.oe.target.notify;

/**
 * Wrap a NotifyEventType and the text description of the event.
 */
public class NotifyDescription implements Comparable<NotifyDescription> {
	
	private final NotifyEventType eventType;
	private final String description;

	
	//private so can only use builder to construct
	private NotifyDescription(final NotifyEventType eventType) {
		// Without a description, the event id is used as the description.
		this(eventType, eventType.getEventId());
	}
	
	//private so can only use builder to construct
	private NotifyDescription(final NotifyEventType eventType, final String description) {
		this.eventType = eventType;
		this.description = description;
	}
	

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}


	/**
	 * @return the eventType
	 */
	public NotifyEventType getEventType() {
		return eventType;
	}
	
	
	//use the NotifyEventType id for display purposes
	/** {@inheritDoc} */
	@Override
	public String toString() {
		return eventType.getEventId();
	}

	
	//to support setting a notify event with both or either of the instance vars
	public static class Builder {
		
		//mandatory
		private final NotifyEventType notifyEventType;
		
		//optional
		private String description;
	

		public Builder(NotifyEventType notifyEventType) {
			this.notifyEventType = notifyEventType;
		}
		
		public Builder description(final String text) {
			description = text;
			return this;
		}
		
		public NotifyDescription build() {
			 // Only null falls back to the event id. An empty string is kept as the description.
			 return (description == null) 
			 	? new NotifyDescription(notifyEventType) 
			 	: new NotifyDescription(notifyEventType, description);
		}
		
	}


	/** {@inheritDoc} */
	@Override
	public int compareTo(NotifyDescription notifyEvent) {
		// Throws NullPointerException for a null argument.
		return toString().compareTo(notifyEvent.toString());
	}
}
