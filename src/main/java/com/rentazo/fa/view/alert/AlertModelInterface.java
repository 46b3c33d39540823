/*
 * Contract for a model that tracks alert active flags per alert type and app code, supplies
 * schemes per app, and cleans up.
 */
package com.rentazo.fa.view.alert;

import com.rentazo.fa.data.alert.AlertScheme;

public interface AlertModelInterface {
	
	 public boolean isAlertActive(int theAlertType, int theAppCode);
	 
	 public void setAlertActive(boolean theActive, int theAlertType, int theAppCode);
	 
	 public AlertScheme getAlertScheme(int theApp);
	 
	 public void cleanup();

}
