/*
 * Carries a new order destination and broker strategy to DestinationChangedListener
 * implementations.
 */
package com.rentazo.fa.view.action;

import com.rentazo.fa.data.oe.OEFieldDestination;

public class DestinationChangedEvent {

	private OEFieldDestination newDestination;
	private String newBrokerStrategy;

	/**
	 * The source argument is not stored; only the destination and the broker strategy are kept,
	 * through the setters.
	 */
	public DestinationChangedEvent(Object source, OEFieldDestination newDestination,String newBrokerStrategy) {
		setNewDestination(newDestination);
		setNewBrokerStrategy(newBrokerStrategy);
	}

    public static void main(String[] args) {
    }

	public OEFieldDestination getNewDestination() {
		return newDestination;
	}

	public void setNewDestination(OEFieldDestination newDestination) {
		this.newDestination = newDestination;
	}

	public String getNewBrokerStrategy() {
		return newBrokerStrategy;
	}

	public void setNewBrokerStrategy(String newBrokerStrategy) {
		this.newBrokerStrategy = newBrokerStrategy;
	}

}
