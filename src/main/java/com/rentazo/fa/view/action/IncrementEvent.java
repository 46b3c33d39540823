package com.rentazo.fa.view.action;

import java.awt.event.ActionEvent;

/**
 * Its ids sit 1000 above ActionEvent.ACTION_FIRST (1001), giving 2001, clear of plain action ids.
 * First, last and performed are all that one id.
 */
public class IncrementEvent extends ActionEvent {

	static public final String VALUECHANGED_STRING = "valueChanged";
	/**
	 * Used to find out the first event index
	 */
	static public final int INCREMENT_ACTION_FIRST = ActionEvent.ACTION_FIRST + 1000;
	/**
	 * Used to find out the last event index
	 */
	static public final int INCREMENT_ACTION_LAST = INCREMENT_ACTION_FIRST + 0;
	/**
	 * Id of the increment action event
	 */
	static public final int INCREMENT_ACTION_PERFORMED = INCREMENT_ACTION_FIRST + 0;

	public IncrementEvent(Object source, int id, String command) {
		super(source, id, command);
	}
}
