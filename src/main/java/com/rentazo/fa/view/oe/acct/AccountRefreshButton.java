/*
 * Puts a refresh toolbar button in a transparent panel and turns each click into a notification to
 * java.util.Observer objects registered through addObserver.
 */
package com.rentazo.fa.view.oe.acct;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

public class AccountRefreshButton
		extends JPanel
		implements ActionListener {

	private static String REFRESH_NAME = "refresh";
	private static ResourceHandler resourceHandler = ResourceManager.getResourceHandler(
			"com.rentazo.fa.resources.oe.OEAccountBundle",
			IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

	private JButton button;
	private RefreshObservable observable = new RefreshObservable();

	public AccountRefreshButton() {
		addComponents();
	}

	public void setName(String s) {
		super.setName(s + ".panel");
		button.setName(s + ".button");
	}

	protected void addComponents() {

		setOpaque(false);

		JPanel jPanel = new JPanel();
		jPanel.setOpaque(false);
		BoxLayout boxLayout = new BoxLayout(jPanel, BoxLayout.X_AXIS);
		jPanel.setLayout(boxLayout);

		// The button is built from resource keys under "refresh" and cast to JButton.
		button = (JButton) ToolBarButton.createToolbarButton(resourceHandler, this, REFRESH_NAME, null);
		button.setToolTipText("Will Refresh the Window based on the Selected Accounts");
		button.addActionListener(this);
		jPanel.add(button);

		setLayout(new BorderLayout());
		add(jPanel);
	}

	class RefreshObservable
			extends Observable {

		/**
		 * Exposes Observable's protected setChanged: notifyObservers does nothing unless the
		 * changed flag is set, and it clears the flag afterwards.
		 */
		public void changed() {
			setChanged();
		}
	}

	public void actionPerformed(ActionEvent ae) {
		notifyListeners();
	}

	public void notifyListeners() {
		observable.changed();
		// Observers receive a null argument because notifyObservers() is called without one.
		observable.notifyObservers();
	}

	public void addObserver(Observer o) {
		observable.addObserver(o);
	}
}
