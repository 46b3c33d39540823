package com.rentazo.fa.data.ioi;

/**
 * Told of each change of a sub collection of IOIs.
 */
public interface IOISubCollectionChangedListener
{
	void messageChanged(IOISubCollectionChangedEvent event);
}
