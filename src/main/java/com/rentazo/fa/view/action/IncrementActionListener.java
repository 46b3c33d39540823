/*
 * Listener contract through which IncrementEvent notifications are delivered.
 */
package com.rentazo.fa.view.action;

import java.util.EventListener;

public interface IncrementActionListener extends EventListener {

	public void incrementActionPerformed(IncrementEvent event);
}
