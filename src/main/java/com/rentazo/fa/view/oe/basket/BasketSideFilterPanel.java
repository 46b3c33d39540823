/*
 * A titled panel with long and short check boxes whose states form a two-bit side mask. Each click
 * recomputes the mask from both boxes and hands it to the explorer view as a SIDE filter on its
 * current table. saveState and restoreState copy that mask to and from a BasketTopPanelState.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class BasketSideFilterPanel extends JPanel implements ActionListener, BasketSideFilterable {
	protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	protected static final String TITLE = theStringBundle.getString("BSFP_Title");
	protected static final String LONG_STRING = theStringBundle.getString("BSFP_Long");
	protected static final String SHORT_STRING = theStringBundle.getString("BSFP_Short");
	protected static Font buttonFont = FontList.getMasterList().getFont("Basket");

	protected JCheckBox longCB = new JCheckBox(LONG_STRING);
	protected JCheckBox shortCB = new JCheckBox(SHORT_STRING);
	protected BasketExplorerView basketExplorerView;

	public BasketSideFilterPanel(BasketExplorerView basketExplorerView) {
		this.basketExplorerView = basketExplorerView;
		addComponents();
	}

	protected void addComponents() {
		// Both boxes start checked, so the initial mask is 3.
		longCB.setSelected(true);
		shortCB.setSelected(true);
		longCB.addActionListener(this);
		shortCB.addActionListener(this);
		longCB.setFont(buttonFont);
		shortCB.setFont(buttonFont);

		JPanel mainPanel = new JPanel(new GridLayout(1, 2));
		mainPanel.setOpaque(false);
		mainPanel.add(longCB);
		mainPanel.add(shortCB);
		// The outer empty border insets the titled border by 5 pixels on the left and right.
		mainPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5), ViewDefaults.getTitleBorder(TITLE)));
		setLayout(new BorderLayout());
		add(mainPanel, BorderLayout.NORTH);
	}

	/**
	 * Shared by both boxes: the whole mask is rebuilt rather than flipping the bit of the box that
	 * changed.
	 */
	public void actionPerformed(ActionEvent e) {
		int filterMask = getFilterMask();
		basketExplorerView.applyFilterToCurrentTable(filterMask, BasketConstants.SIDE);
	}

	// bit 1 = long, bit 2 = short
	protected void setFilterMask(int inFilterMask) {
		// For example, mask 2 unchecks long and checks short, and mask 0 unchecks both.
		// setSelected fires no ActionEvent, so restoring does not by itself reapply the filter.
		longCB.setSelected((inFilterMask & 1) != 0);
		shortCB.setSelected((inFilterMask & 2) != 0);
	}

	/**
	 * Long only gives 1, short only gives 2, both give 1 | 2 = 3.
	 */
	protected int getFilterMask() {
		int filterMask = 0;
		if (longCB.isSelected()) {
			filterMask = filterMask | 1;
		}
		if (shortCB.isSelected()) {
			filterMask = filterMask | 2;
		}
		return filterMask;
	}

	public void saveState(BasketTopPanelState basketTopPanelState) {
		basketTopPanelState.setFilterMask(getFilterMask());
	}

	public void restoreState(BasketTopPanelState basketTopPanelState) {
		setFilterMask(basketTopPanelState.getFilterMask());
	}
}
