/*
 * Defines an action whose constructor and actionPerformed both do nothing, so firing it has no
 * effect.
 */
package com.rentazo.fa.view.ts;

import com.rentazo.fa.view.ViewAction;

import java.awt.event.ActionEvent;

public class TSEndDateAction extends ViewAction {
    
    private static final long serialVersionUID = 6149956891348049193L;

    public TSEndDateAction() {
    }

    @Override
	public void actionPerformed(ActionEvent ae) {
    }
}
