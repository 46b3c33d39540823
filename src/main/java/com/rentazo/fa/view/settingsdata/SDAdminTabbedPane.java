/*
 * Wraps a Swing JTabbedPane with its tabs placed on the left and exposes only the operations the
 * settings admin screens use. Tabs come in as SDAdminTab objects and are read back by casting the
 * selected or indexed component, so those casts hold only when each tab's getTabComponent returns
 * the tab itself.
 */
package com.rentazo.fa.view.settingsdata;

import com.rentazo.fa.view.NTabbedPanel;

import java.awt.Component;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeListener;

public class SDAdminTabbedPane {
	private final JTabbedPane tabbedPane = new JTabbedPane();
	public SDAdminTabbedPane() {
		tabbedPane.setTabPlacement(NTabbedPanel.LEFT);
	}
	public void setName(String name) {
		tabbedPane.setName(name);
	}

	/**
	 * Tab text, content component and tooltip all come from the SDAdminTab; no icon is set.
	 */
	public void add(SDAdminTab tab) {
		tabbedPane.addTab(tab.getTabText(), null, tab.getTabComponent(), tab.getPanelTitle());

	}
	public SDAdminTab getSelectedTab() {
		return (SDAdminTab)tabbedPane.getSelectedComponent();
	}
	public SDAdminTab getTabAt(int index) {
		return (SDAdminTab)tabbedPane.getComponentAt(index);
	}
	public int getSelectedIndex() {
		return tabbedPane.getSelectedIndex();
	}
	public String getTitleAt(int index) {
		return tabbedPane.getTitleAt(index);
	}
	public void setSelectedIndex(int index) {
		tabbedPane.setSelectedIndex(index);
	}
	public void addChangeListener(ChangeListener listener) {
		tabbedPane.addChangeListener(listener);
	}

	/**
	 * Callers must add this returned component to their own container for the tabs to be shown.
	 */
	public Component getTabbedPanel() {
		return tabbedPane;
	}
	public int getTabCount() {
		return tabbedPane.getTabCount();
	}
}
