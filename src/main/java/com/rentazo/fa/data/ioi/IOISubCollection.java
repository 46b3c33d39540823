package com.rentazo.fa.data.ioi;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.rentazo.fa.data.ioi.message.IOIMessage;

/**
 * The IOIs of the master collection that one subscriber's filter passes, kept up to date as the
 * master collection changes; its listeners are told of each change (see
 * {@link IOISubCollectionChangedEvent} for the actions).
 */
public class IOISubCollection
{
	private final IOICollection collection;
	private final IOIFilter filter;
	private final List<IOIMessage> messages = new CopyOnWriteArrayList<IOIMessage>();
	private final List<IOISubCollectionChangedListener> listeners = new CopyOnWriteArrayList<IOISubCollectionChangedListener>();
	private volatile boolean inSubRefresh;
	private volatile boolean subRefreshSeen;

	/** A sub collection showing every IOI until its filter is set. */
	public IOISubCollection(IOICollection collection)
	{
		this(collection, new IOIFilter());
	}

	public IOISubCollection(IOICollection collection, IOIFilter filter)
	{
		this.collection = collection;
		this.filter = filter == null ? new IOIFilter() : filter;
	}

	public IOIFilter getFilter()
	{
		return filter;
	}

	/** @return the IOIs of the sub collection (the live list) */
	public List<IOIMessage> getMessages()
	{
		return messages;
	}

	/** @return the number of IOIs in the refresh blob the master collection last received */
	public int getBlobSize()
	{
		return collection.getBlobSize();
	}

	public void addSubCollectionChangedListener(IOISubCollectionChangedListener listener)
	{
		if (listener != null && !listeners.contains(listener))
		{
			listeners.add(listener);
		}
	}

	public void removeSubCollectionChangedListener(IOISubCollectionChangedListener listener)
	{
		listeners.remove(listener);
	}

	private void fire(int action, IOIMessage message)
	{
		IOISubCollectionChangedEvent event = new IOISubCollectionChangedEvent(this, action, message);
		for (IOISubCollectionChangedListener listener : listeners)
		{
			listener.messageChanged(event);
		}
	}

	/**
	 * Empties the sub collection and fills it again from the master collection through its
	 * (changed) filter, as a sub refresh.
	 */
	public void getFilteredData()
	{
		messages.clear();
		subRefreshSeen = false;
		collection.refreshSubCollection(this);
		if (!subRefreshSeen)
		{
			// The master collection is empty: the sub refresh still starts and completes.
			startingSubRefresh(null);
			subRefreshComplete(null);
		}
	}

	/** An IOI was added to the master collection. */
	public void messageAdded(IOIFilterableMessage message)
	{
		if (filter.accept(message))
		{
			IOIMessage ioi = message.getIOIMessage();
			if (!messages.contains(ioi))
			{
				messages.add(ioi);
				fire(inSubRefresh ? IOISubCollectionChangedEvent.SUB_REFRESH_MESSAGE_ADDED : IOISubCollectionChangedEvent.MESSAGE_ADDED, ioi);
			}
		}
	}

	/** An IOI was removed from the master collection. */
	public void messageRemoved(IOIFilterableMessage message)
	{
		IOIMessage ioi = message.getIOIMessage();
		if (messages.remove(ioi))
		{
			fire(IOISubCollectionChangedEvent.MESSAGE_REMOVED, ioi);
		}
	}

	/** An IOI of the master collection changed (was cancelled); it may now pass or fail the filter. */
	public void messageChanged(IOIFilterableMessage message)
	{
		IOIMessage ioi = message.getIOIMessage();
		boolean accepted = filter.accept(message);
		if (messages.contains(ioi))
		{
			if (accepted)
			{
				fire(IOISubCollectionChangedEvent.MESSAGE_CHANGED, ioi);
			}
			else
			{
				messages.remove(ioi);
				fire(IOISubCollectionChangedEvent.MESSAGE_REMOVED, ioi);
			}
		}
		else if (accepted)
		{
			messages.add(ioi);
			fire(IOISubCollectionChangedEvent.MESSAGE_ADDED, ioi);
		}
	}

	/** Empties the sub collection. */
	public void clearAll()
	{
		messages.clear();
		fire(IOISubCollectionChangedEvent.CLEAR_ALL, null);
	}

	/** The master collection's refresh is complete. */
	public void refreshComplete(IOIMessage message)
	{
		fire(IOISubCollectionChangedEvent.REFRESH_COMPLETE, message);
	}

	/** A refresh blob is starting. */
	public void startingBlob(IOIMessage message)
	{
		fire(IOISubCollectionChangedEvent.STARTING_BLOB, message);
	}

	/** The sub collection is about to be filled from the master collection. */
	public void startingSubRefresh(IOIMessage message)
	{
		inSubRefresh = true;
		subRefreshSeen = true;
		fire(IOISubCollectionChangedEvent.STARTING_SUB_REFRESH, message);
	}

	/** The sub collection was filled from the master collection. */
	public void subRefreshComplete(IOIMessage message)
	{
		inSubRefresh = false;
		fire(IOISubCollectionChangedEvent.SUB_REFRESH_COMPLETE, message);
	}
}
