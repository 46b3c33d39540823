package com.rentazo.fa.data.ioi;

/**
 * A view of the IOIs registered with the IOI collection, which gives it its own filtered sub
 * collection.
 */
public interface IOISubCollectionSubscriber
{
	/** Called once the sub collection of the subscriber is made, before it is filled. */
	void subCollectionSubscribed(IOISubCollection subCollection);
}
