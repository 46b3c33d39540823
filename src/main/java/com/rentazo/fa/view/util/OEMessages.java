package com.rentazo.fa.view.util;

import com.google.common.collect.ImmutableSet;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * This is a collection of the most commonly used {@link OEMessage} operations. Especially {@link #contains(OEMessage)}, which
 * uses a special {@link OEMessage#equals(Object)}-inspired method to find messages that are "the same". Also
 * has methods for accessing the most recent message, by transaction time, in the collection.
 */
public abstract class OEMessages {

	/**
	 * An empty message used to make response messages when there are no order messages.
	 */
	public static final OEMessage DUMMY_MESSAGE = OEMessageFactory.createOEMessage();

	/*
	 * static builder-like methods
	 */

	public static OEMessages of(Collection<OEMessage> messages) {
		// Null and empty both give the shared empty singleton. Otherwise the input is copied into
		// an ImmutableSet, so messages equal by OEMessage.equals collapse into one, and later
		// changes to the input collection have no effect.
		if(messages == null || messages.isEmpty())
			return OEMessagesEmpty.INSTANCE;
		else
			return new OEMessagesFull(ImmutableSet.copyOf(messages));
	}

	/**
	 * True deep copy of each message in the collection.
	 *
	 * @param messages set to copy, null or empty gives an empty collection
	 * @return the deep copy
	 */
	public static OEMessages deepCopyOf(Collection<OEMessage> messages) {
		if(messages == null || messages.isEmpty())
			return OEMessagesEmpty.INSTANCE;
		else {
			ImmutableSet.Builder<OEMessage> builder = ImmutableSet.builder();
			for(OEMessage message : messages) {
				// Each message is copied before it is added, so the set holds none of the caller's
				// message objects. Duplicate removal applies to the copies.
				builder.add(message.deepCopy());
			}
			return new OEMessagesFull(builder.build());
		}
	}

	public static OEMessages empty() {
		return OEMessagesEmpty.INSTANCE;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//	Public methods
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * @return a copy of the message that occurred most recently, based on its transaction time field if present, or a message with all blank fields
	 */
	public abstract OEMessage findMostRecent();

	public abstract int size();

	public abstract boolean isEmpty();

	/**
	 * A rather unique operation that looks for a message "equal to" another message. The method compares all of the fields
	 * present in both messages. If all the fields "match", the messages are considered equal. See {@link #equals} that compares two
	 * {@link OEMessage}.
	 * 
	 * @param otherMessage
	 *             {@link OEMessage} to determine if present in this collection, null results in false
	 * @return true if another message is "equal to" a message in this collection, false if otherMessage is null or not found
	 */
	public abstract boolean contains(OEMessage otherMessage);

	/**
	 * Determines if two messages are "equal" by examining their fields.
	 * Both messages must have the same number of fields, every field of the first message must be present in the second,
	 * and their display strings must match. Field 65337 only has to be present in both messages.
	 */
	@SuppressWarnings("unlikely-arg-type")
	public static final boolean equals(OEMessage thizMessage, Object thatMessage) {
		// This returns false for a null first argument, and for a second argument that is null or
		// not an OEMessage.
		if(!(thatMessage instanceof OEMessage && thizMessage != null)){
			return false;
		}

		////////////////////////////////////////////////////////////////////////////////////////////////
		//	Test to see if the underlying set sizes are different.
		////////////////////////////////////////////////////////////////////////////////////////////////
		OEMessage thiz = thizMessage;
		OEMessage that = (OEMessage)thatMessage;

		List<Integer> thiz_FieldID = thiz.getFieldID();
		List<Integer> that_FieldID = that.getFieldID();

		// The counts must match. The loop below only looks up fields of thiz in that.
		if(thiz_FieldID.size() != that_FieldID.size()){
			return false;
		}

		Iterator<Integer> tags = thiz_FieldID.iterator();
		while(tags.hasNext()){
			Integer temp = tags.next();
			OEField field1 = thiz.findField(temp);
			OEField field2 = that.findField(temp);
			if(field1 != null && field2 != null){
				// Field 65337 skips the display string comparison, but findField must still return
				// it from both messages.
				if(field1.getDisplayString().equals(field2.getDisplayString()) || temp.equals(65337)){
					continue;
				}else{
					return false;
				}
			}else{
				// A field missing from either message makes them unequal.
				return false;
			}
		}
		return true;
	}	
}
