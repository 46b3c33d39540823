package com.rentazo.api.position;

import java.util.List;

/**
 * An event of a position request. The request type is 1 for open positions, 2 for average price
 * positions and 3 for trade history. Event type 1 carries the full list of positions, 2 one
 * added or changed position and 3 one cleared position.
 */
public class PositionResultsEvent {
	private final int requestType;
	private final int eventType;
	private final List<PositionDataRecord> positionList;
	private final PositionDataRecord position;
	private final PositionQueryFilter queryFilter;

	public PositionResultsEvent(int requestType, int eventType, List<PositionDataRecord> positionList,
			PositionDataRecord position, PositionQueryFilter queryFilter) {
		this.requestType = requestType;
		this.eventType = eventType;
		this.positionList = positionList;
		this.position = position;
		this.queryFilter = queryFilter;
	}

	public int getRequestType() {
		return requestType;
	}

	public int getEventType() {
		return eventType;
	}

	/**
	 * Returns the positions of a list event (type 1), sorted by symbol; null for other events.
	 */
	public List<PositionDataRecord> getPositionList() {
		return positionList;
	}

	/**
	 * Returns the position of an add or clear event (types 2 and 3); null for a list event.
	 */
	public PositionDataRecord getPosition() {
		return position;
	}

	public PositionQueryFilter getQueryFilter() {
		return queryFilter;
	}
}
