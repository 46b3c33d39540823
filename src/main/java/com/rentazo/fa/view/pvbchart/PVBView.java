/*
 * Hosts the chart panel and an account-selector toolbar in a view window, and owns the controller
 * that the panel and the data listeners share. When the selected accounts change, it drops the old
 * position and pending queries and submits new ones for those accounts, routing results to the
 * controller's listeners. dispose detaches both listeners again. Layout save and load cover the
 * toolbar and the link state, while JSON layout is handed to the controller and any exception is
 * logged rather than thrown.
 */
package com.rentazo.fa.view.pvbchart;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.pending.server.PendingDataCollection;
import com.rentazo.fa.data.oe.pending.server.PendingQuery;
import com.rentazo.fa.data.oe.positions.PositionDataCollection;
import com.rentazo.fa.data.oe.positions.PositionDataListener;
import com.rentazo.fa.data.oe.positions.PositionQuery;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.View;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * view class for the Performance Vs Benchmark chart feature
 * 
 */
public class PVBView extends View implements LinkedComponent {

	/**
	 * The handler is looked up once, when the class loads, using the bundle's class name and the
	 * resource location identifier.
	 */
	private static ResourceHandler RESOURCE_BUNDLE = ResourceManager.getResourceHandler(PVBResourceBundle.class.getName(), IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	private PVBChartPanel chartPanel;
	private PVBChartController controller;
	/**
	 * The link value starts at 1 until setLinked or loadLayout changes it.
	 */
	private int linked = 1;

	public PVBView(PVBChartFrame parent) {
		super();
		setMainFrame(parent);
		setLayout(new BorderLayout());
		// The controller must exist before the panel, because the panel's constructor registers
		// listeners on the controller's properties.
		this.controller = new PVBChartController();
		chartPanel = new PVBChartPanel(this, controller);
		add(chartPanel, BorderLayout.CENTER);
		initToolBar();
	}

	private void initToolBar() {
		// toolBar is inherited from View; getToolBar's cast relies on this assignment.
		toolBar = new PVBAccountSelectorToolBar(this);
		toolBar.setFloatable(false);
		// The toolbar receives the handler backed by PVBResourceBundle, which holds the button
		// entries.
		toolBar.setResourceHandler(RESOURCE_BUNDLE);
		setToolBar(toolBar);
	}

	public PVBChartController getController() {
		return controller;
	}

	@Override
	public int getLinked() {
		return linked;
	}

	@Override
	public void setLinked(int linked) {
		this.linked = linked;
	}

	@Override
	public void changeSymbol(String symbol, CycleEventManager.CycleWindowEvent updateEvent) {
		// we won't be changing symbols here, so ignore this
	}

	public void setSymbols(List<SymbolData> symbolList) {
		chartPanel.selectSymbols(symbolList);
	}

	@Override
	public PVBAccountSelectorToolBar getToolBar() {
		return (PVBAccountSelectorToolBar) this.toolBar;
	}

	public void accountChanged(List<Integer> accountNumbers) {
		// remove the position listener
		PositionDataCollection.getInstance().removeListeners(Arrays.asList(new PositionDataListener[] { controller.getPositionListener() }));
		controller.clearPositions();

		PositionDataCollection positionDataCollection = PositionDataCollection.getInstance();
		// The query message takes the account numbers, null for the other four filters, the
		// listener's query type, -1 and false.
		OEMessage posMessage = OEMessageFactory.createPositionQueryMessageANumber(accountNumbers, null, null, null, null, controller.getPositionListener().getQueryType(), -1, false);
		PositionQuery query = new PositionQuery(posMessage, controller.getPositionListener().getQueryType());
		// Two modifier flags, 2048 and 16384, are added before the query is submitted; each is a
		// distinct power of two.
		query.addModifier(2048L);
		query.addModifier(16384L);
		positionDataCollection.submitQuery(query, controller.getPositionListener());

		// change the pending listener query...

		// remove the pending listener
		PendingDataCollection.getInstance().removeListener(controller.getPendingListener());
		controller.clearPending();
		// Pending data follows the same order: remove the listener, clear the data, then submit a
		// new query for the accounts with the other filters null.
		PendingQuery pendingQuery = PendingQuery.newQuery(accountNumbers, null, null, null, null, controller.getPendingListener().getQueryType());
		PendingDataCollection.getInstance().submitQuery(pendingQuery, controller.getPendingListener());
	}

	@Override
	public void dispose() {
		// After the base dispose, the controller is disposed and its listeners are detached from
		// both data collections; positions are removed through a list API, pending through a
		// single-listener call.
		super.dispose();
		controller.dispose();
		PositionDataCollection.getInstance().removeListeners(Collections.singletonList(controller.getPositionListener()));
		PendingDataCollection.getInstance().removeListener(controller.getPendingListener());
	}

	@Override
	public void loadLayout(String layoutName, SettingsData layoutSettings) {
		super.loadLayout(layoutName, layoutSettings);
		// The toolbar layout is restored after the base layout; the link value is read and applied
		// only when a link button exists.
		toolBar.loadLayout(layoutName, layoutSettings);
		if (toolBar.getLinkButton() != null) {
			int linkValue = getLinkedValue(layoutName, layoutSettings);
			toolBar.getLinkButton().setLinked(linkValue);
		}
		// Toolbar visibility follows the main frame's toolbar setting on every layout load.
		toolBar.setVisible(mainFrame.isToolBarVisible());
	}

	@Override
	public void saveLayout(String layoutName, SettingsData layoutSettings) {
		super.saveLayout(layoutName, layoutSettings);

		// save tool bar settings
		toolBar.saveLayout(layoutName, layoutSettings);
		if (toolBar.getLinkButton() != null) {
			setLinkedValue(layoutName, layoutSettings, toolBar.getLinkButton().getLinkedValue());
		}
	}

	public void loadLayoutJSON(JsonNode jfNode) {
		try {
			// Any exception from the controller is printed and not rethrown, so a bad layout node
			// does not abort the caller.
			controller.loadLayoutJSON(jfNode);
		} catch (Exception e) {
			StringOut.printException(e);
		}
	}

	public void saveLayoutJSON(JsonGenerator jg) {

		try {
			// Exceptions while writing are printed and not rethrown, so the generator may be left
			// holding partial output for this view.
			controller.saveLayoutJSON(jg);
		} catch (Exception e) {
			StringOut.printException(e);
		}
	}
}
