/*
 * Shows network statistics for incoming or outgoing traffic. A CardLayout switches between two
 * NetStatsPanels, chosen with one combo box, and a second combo box sets the byte unit for both.
 * The constructor creates an Akka actor and registers it as a listener with the net metrics actor.
 * Each NetStats message the actor gets goes through setNetStats and InvokeSwing.now to both
 * panels, and each panel shows its own direction. discard unregisters and stops the actor, then
 * disposes the panels.
 */
package com.rentazo.fa.view.util;

import akka.actor.ActorRef;
import akka.actor.Props;
import akka.actor.UntypedAbstractActor;

import com.rentazo.fa.data.metrics.Metrics;
import com.rentazo.fa.data.metrics.NetMetrics;
import com.rentazo.fa.data.metrics.NetStat;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.util.StringOut.BinaryUnit;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Shows incoming and outgoing network statistics, selectable by traffic direction and unit.
 *
 */
public class NetStatsView extends JPanel implements ActionListener {

	/**
	 * Akka actor that receives {@link NetMetrics.NetStats} messages and passes them to the view.
	 */
	public static class NetStatsListener extends UntypedAbstractActor {

		/**
		 * View passed in through Props.create when the constructor starts this actor.
		 */
		private final NetStatsView netStatsView;

		public NetStatsListener(NetStatsView netStatsView) {
			this.netStatsView = netStatsView;
		}

		@Override
		public void onReceive(Object message) throws Exception {
			// Only NetStats messages reach the view; anything else goes to unhandled.
			if(message instanceof NetMetrics.NetStats)
				netStatsView.setNetStats((NetMetrics.NetStats)message);
			else
				unhandled(message);
		}
	}

	private final ActorRef statsListenerRef;

	private final NetStatsPanel inPanel;

	private final NetStatsPanel outPanel;

	private final JPanel cardPanel;

	private final CardLayout cardLayout;

	private final JComboBox<NetStat.IO> ioSelect;

	private final JComboBox<BinaryUnit> unitSelect;

	/**
	 * Create view.
	 *
	 */
	public NetStatsView() {
		super();
		// create card panel / layout
		setLayout(new BorderLayout());
		// Both panels get the same NetStats; each one picks its own direction when rendering and
		// summing.
		inPanel = new NetStatsPanel(NetStat.IO.IN);
		outPanel = new NetStatsPanel(NetStat.IO.OUT);
		cardLayout = new CardLayout();
		cardPanel = new JPanel(cardLayout);
		// Card names are the enum values' toString, which actionPerformed uses to switch cards.
		cardPanel.add(inPanel, NetStat.IO.IN.toString());
		cardPanel.add(outPanel, NetStat.IO.OUT.toString());
		add(cardPanel, BorderLayout.CENTER);
		// add select controls
		ioSelect = new JComboBox<>(NetStat.IO.values());
		ioSelect.addActionListener(this);
		unitSelect = new JComboBox<>(BinaryUnit.values());
		unitSelect.addActionListener(this);
		JPanel selectPanel = new JPanel(new MigLayout("ins 0"));
		selectPanel.add(new JLabel("Traffic"), "ax left");
		selectPanel.add(ioSelect, "ax left");
		selectPanel.add(new JLabel("Units"), "ax left");
		selectPanel.add(unitSelect, "ax left, pushx");
		add(selectPanel, BorderLayout.NORTH);
		// set NetStat listener
		statsListenerRef = TMSystem.system().actorOf(Props.create(NetStatsListener.class, this),
				PathId.fromClass(NetStatsListener.class).toAkkaUniqueId());
		// statsListenerRef is passed as sender, so the metrics actor sees the listener itself as
		// the one registering.
		Metrics.netRef().tell(NetMetrics.NetMessage.ADD_LISTENER, statsListenerRef);
	}

	void discard() {
		// The listener is removed from the metrics actor before being stopped.
		Metrics.netRef().tell(NetMetrics.NetMessage.REMOVE_LISTENER, statsListenerRef);
		TMSystem.system().stop(statsListenerRef);
		cardLayout.removeLayoutComponent(inPanel);
		cardLayout.removeLayoutComponent(outPanel);
		inPanel.discard();
		outPanel.discard();
		removeAll();
	}

	public void setNetStats(NetMetrics.NetStats netStats) {
		// Called from the actor's onReceive; the panel updates are handed to InvokeSwing.now.
		InvokeSwing.now(() -> updateNetStats(netStats));
	}

	/**
	 * Update panel.
	 *
	 * @param netStats list of NetStat
	 */
	private void updateNetStats(NetMetrics.NetStats netStats) {
		inPanel.updateNetStats(netStats);
		outPanel.updateNetStats(netStats);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Both combo boxes share this listener, so the event source decides which action runs.
		if(e.getSource().equals(ioSelect)){
			// The selected item's toString matches the card names used when the panels were added.
			String panelName = ioSelect.getSelectedItem().toString();
			cardLayout.show(cardPanel, panelName);
		}else if(e.getSource().equals(unitSelect)){
			int selectedIndex = unitSelect.getSelectedIndex();
			BinaryUnit statUnit = unitSelect.getItemAt(selectedIndex);
			// Both panels get the unit, so switching direction later still shows the chosen unit.
			inPanel.setStatUnit(statUnit);
			outPanel.setStatUnit(statUnit);
		}
	}
}
