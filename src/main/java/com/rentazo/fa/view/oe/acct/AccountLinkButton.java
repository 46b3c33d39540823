/*
 * Shows a toggle button for whether account selection is linked and tells registered listeners
 * about each click. The toggle's selected state is inverted: selected means not linked, so
 * isLinked and setLinked negate it. setLinked also pushes the state into the AccountModel. A click
 * only notifies listeners, passing the state read back from the button.
 */
package com.rentazo.fa.view.oe.acct;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.common.ui.NeboToggleButton;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.acct.data.AccountModel;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JPanel;

public class AccountLinkButton
		extends JPanel
		implements ActionListener {

	public static final int NOT_LINKED_ID = 0;
	public static final int ALL_LINKED_ID = 1;

	protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler(
			"com.rentazo.fa.resources.lang.IdeaLinkBundle",
			IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	protected static final String ALL_STRING = theStringBundle.getString("LB_All");

	protected static ResourceHandler resourceHandler = ResourceManager.getResourceHandler(
			"com.rentazo.fa.resources.NewsBundle",
			IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

	protected static String LINK_NAME = "link";

	protected NeboToggleButton button;
	/**
	 * The copy-on-write list lets a listener add or remove listeners while notifyListeners is
	 * iterating, without a ConcurrentModificationException.
	 */
	protected CopyOnWriteArrayList<AccountLinkButtonChangedListener> listeners
			= new CopyOnWriteArrayList<>();
	private AccountModel accountModel = null;

	public AccountLinkButton(AccountModel accountModel) {
		this.accountModel = accountModel;
		addComponents();
		// Buttons start linked, which leaves the toggle unselected and sets the model to linked.
		setLinked(true);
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
		// Resource keys are built from LINK_NAME: "linkImage", "linkTooltip" and "linkSelected".
		URL url = resourceHandler.getResource(LINK_NAME + "Image");
		String tipText = resourceHandler.getResourceString(LINK_NAME + "Tooltip");
		Icon imageIcon = ImageUtil.loadImageIcon(url, LAFSettings.getToolBarIconHeight());
		button = new NeboToggleButton(imageIcon);
		button.addActionListener(this);
		button.setSize(imageIcon.getIconWidth(), imageIcon.getIconHeight());
		button.setToolTipText(tipText);
		button.setFocusPainted(true);
		url = resourceHandler.getResource(LINK_NAME + "Selected");
		Icon selectedIcon = ImageUtil.loadImageIcon(url, LAFSettings.getToolBarIconHeight());
		// The selected icon is the one shown while the account is not linked.
		button.setSelectedIcon(selectedIcon);
		button.setRolloverEnabled(true);
		button.setRequestFocusEnabled(false);
		jPanel.add(button);
		setLayout(new BorderLayout());
		add(jPanel);
	}

	public void setLinked(boolean linked) {
		// Sets the model directly and does not notify listeners; only a click does.
		button.setSelected(!linked);
		accountModel.setLinked(linked);
	}

	public boolean isLinked() {
		return !button.isSelected();
	}

	public void actionPerformed(ActionEvent ae) {
		notifyListeners();
	}

	public void notifyListeners() {
		for (AccountLinkButtonChangedListener listener : listeners) {
			listener.accountLinkButtonChanged(this, isLinked());
		}
	}

	public void addLinkButtonChangedListener(AccountLinkButtonChangedListener listener) {
		listeners.add(listener);
	}

	public void removeLinkButtonChangedListener(AccountLinkButtonChangedListener listener) {
		listeners.remove(listener);
	}

	public void removeAllLinkButtonChangedListeners() {
		listeners.clear();
	}
}
