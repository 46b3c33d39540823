/*
 * A preferences dialog for the integrated html view that passes parent, title and modality to
 * NDialog and lets dispose take effect once.
 */
package com.rentazo.fa.view.html.integrated;

import com.rentazo.fa.view.NDialog;
import com.rentazo.service.entitlements.IntegratedHtmlEntitlement;

import java.awt.Container;
import java.awt.Dialog;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This is the 'Preferences' Dialog for the integrated html view
 */
public class IntegratedHtmlPrefsDialog extends NDialog {
	
	private static final long serialVersionUID = 1L;	
	private AtomicBoolean isDisposed = new AtomicBoolean(false);
	
	public IntegratedHtmlPrefsDialog (Container parent, String title, Dialog.ModalityType modalityType, IntegratedHtmlEntitlement entitlement)
	{
		super(parent, title, modalityType);
	}
	
	@Override
	public void dispose()
	{
		// compareAndSet flips the flag atomically, so repeated or concurrent calls reach NDialog's
		// dispose only the first time.
		if (isDisposed.compareAndSet(false, true)) {
			super.dispose();
		}
	}



}
