/*
 * Non-opaque rounded panel for editing the order of a GridContainer's drag items. It seeds a
 * DragItemAddRemovePanel with the container's current items, and OK writes the edited order back
 * through setOrderedShelves. Cancel has no action of its own, so callers close the panel by
 * passing one listener to installOkCancelListener, which is added to both buttons. dispose()
 * releases the inner panel and empties this one.
 */
package com.rentazo.fa.view.tm.toolbar;

import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.view.laf.LookAndFeelUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.RoundRectangle2D;
import java.util.Optional;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXPanel;

@SuppressWarnings("serial")
public class GridCustomizePanel extends JXPanel {

	private static final int ARC_WIDTH = 11;
	private static final int ARC_HEIGHT = 11;

	private final JButton ok;
	private final JButton cancel;
	private final DragItemAddRemovePanel addRemove;

	/**
	 * Empty when a null view type is passed, and passed on to the add/remove panel.
	 */
	private Optional<TMView> viewType = Optional.empty();

	public GridCustomizePanel(final GridContainer gridContainer, BasketType basketType, TMView viewType) {

		this.viewType = Optional.ofNullable(viewType);

		setLayout(new MigLayout());
		setOpaque(false);

		this.addRemove = new DragItemAddRemovePanel(basketType, this.viewType);
		// The editor starts from the container's current item order.
		this.addRemove.setItemOrder(gridContainer.getDragItems());
		add(this.addRemove, "span, wrap"); //$NON-NLS-1$

		this.ok = new JButton("OK");
		// Only OK writes the order back, so after Cancel the container keeps its previous order.
		this.ok.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				gridContainer.setOrderedShelves(GridCustomizePanel.this.addRemove.getItemOrder());
			}
		});
		this.cancel = new JButton("Cancel");

		add(this.ok, "tag ok, pushx"); //$NON-NLS-1$
		add(this.cancel, "tag cancel"); //$NON-NLS-1$
	}

	public RoundRectangle2D.Double getShape() {
		// For a 200 x 100 panel this is a 200 x 100 rectangle with 11-pixel corner arcs, matching
		// the current size at the time of the call.
		return new RoundRectangle2D.Double(0, 0, getWidth(), getHeight(), ARC_WIDTH, ARC_HEIGHT);
	}

	public void installOkCancelListener(ActionListener actionListener) {
		this.ok.addActionListener(actionListener);
		this.cancel.addActionListener(actionListener);
	}

	/**
	 * Disposes the inner panel first, then removes all children, so the panel has no content
	 * afterwards.
	 */
	public void dispose() {
		this.addRemove.dispose();
		removeAll();
	}

	public static void main(String[] args) {

		// Builds a template container for the POSITION basket and a customizer for the ORDERS
		// basket with no view type; either button hides the frame, cleans up the container and
		// exits.
		SwingUtilities.invokeLater(() -> {
			LookAndFeelUtil.installLafNimbus();
			final JFrame frame = new JFrame();
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			final GridContainer container = GridPanelFactory.createGridContainerTemplate(BasketType.POSITION);
			GridCustomizePanel customPanel = new GridCustomizePanel(container, BasketType.ORDERS, null);
			frame.add(customPanel, BorderLayout.CENTER);
			customPanel.installOkCancelListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					frame.setVisible(false);
					container.cleanup();
					System.exit(0);
				}
			});
			frame.pack();
			frame.setVisible(true);
		});
	}

}
