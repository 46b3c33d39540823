package com.rentazo.api.position;

/**
 * Receives the events of a position request.
 */
public interface PositionResultsListener {
	void handleEvent(PositionResultsEvent event);
}
