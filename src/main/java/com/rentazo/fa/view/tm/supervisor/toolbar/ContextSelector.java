/*
 * Lets the user pick one context table in a toolbar: each ContextTable gets a toggle button and a
 * matching popup checkbox item, and both sit in one ButtonGroup, so only one can be selected
 * across the buttons and the items. It also listens for resizes: when it is registered on the
 * toolbar's container, each resize runs revalidateOverflow. That shows the leading buttons that
 * fit, moves the rest into a popup, and shows an overflow arrow that opens the popup. A table
 * requested through setLayoutTableId while no context id is set is held until setContextId
 * receives a non-empty id. Registered action listeners are recorded in a set and attached to every
 * button and item.
 */
package com.rentazo.fa.view.tm.supervisor.toolbar;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;
import com.rentazo.fa.data.tm.context.fields.ContextTable;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.common.ui.NColoredToggleButton;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.tm.common.SearchComponent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class ContextSelector extends ComponentAdapter {
	static final Icon OVERFLOW_ICON = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/down-arrow.svg", 9);

	/**
	 * Hidemode 3 takes invisible components out of the layout entirely, so hidden selector buttons
	 * give up their width.
	 */
	private final MigLayout mig = new MigLayout("hidemode 3, ins 0, gap 1 1");
	private final JPanel fPanel = new JPanel(mig);

	// properly add/remove to components
	private final Set<ActionListener> actionListeners = Sets.newConcurrentHashSet();

	/**
	 * Guava's ImmutableMap keeps insertion order, so buttons iterate in ContextTable.values()
	 * order; the overflow logic hides buttons from the end of that order.
	 */
	private final Map<JToggleButton, JCheckBoxMenuItem> selectorItems;
	private final FluentIterable<JToggleButton> fiSelectorItems;

	private final JPopupMenu selectorPopup = new JPopupMenu();
	private final JButton overflowButton = new JButton(OVERFLOW_ICON);
	private final ButtonGroup buttonGroup = new ButtonGroup();

	/**
	 * A table id requested before any context id was set; setContextId applies it and then clears
	 * it.
	 */
	private Optional<String> layoutTableId = Optional.empty();
	/**
	 * An empty id means no context is set: the selector is disabled and table requests are held.
	 */
	private String contextId = "";

	public ContextSelector() {
		ImmutableMap.Builder<JToggleButton, JCheckBoxMenuItem> selectorItemsBuilder = ImmutableMap.builder();

		for (ContextTable contextField : ContextTable.values()) {
			JToggleButton selectorButton = createSelectorButton(contextField);
			JCheckBoxMenuItem selectorItem = createSelectorItem(contextField);

			// Buttons and menu items share one group, so selecting a popup item deselects any
			// toggle button and the reverse.
			buttonGroup.add(selectorButton);
			buttonGroup.add(selectorItem);
			selectorItemsBuilder.put(selectorButton, selectorItem);
			// The items are not put in the popup here; setSelectorButtonVisible adds an item only
			// when its button is hidden.
			fPanel.add(selectorButton, "sgy");
		}
		selectorItems = selectorItemsBuilder.build();
		fPanel.add(overflowButton, "pushx, sgy");

		overflowButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				selectorPopup.show(e.getComponent(), e.getX(), e.getY());
			}
		});

		fPanel.setOpaque(false);
		// Hidden until the first resize finds that some buttons do not fit.
		overflowButton.setVisible(false);

		fiSelectorItems = FluentIterable.from(selectorItems.keySet());
	}

	public void dispose() {
		// The listener set is concurrent, so removing entries while iterating over it does not
		// throw.
		for (ActionListener actionListener : actionListeners) {
			removeActionListener(actionListener);
		}
		contextId = "";
		layoutTableId = Optional.empty();
		buttonGroup.clearSelection();
		fPanel.removeAll();
	}

	public JPanel getComponent() {
		return fPanel;
	}

	/**
	 * An empty id disables every selector and keeps any held table id; a non-empty id enables them
	 * and applies a held id once. A null id throws.
	 */
	public void setContextId(String contextId) {
		this.contextId = contextId;
		if (contextId.isEmpty()) {
			setEnabled(false);
			return;
		}

		setEnabled(true);
		if (layoutTableId.isPresent()) {
			setSelectedContextTable(layoutTableId.get());
			layoutTableId = Optional.empty();
		}
	}

	public Optional<ContextTable> getSelectedContextField() {
		// Buttons are checked before popup items; an unknown command yields empty, because
		// fromCommand's result is wrapped with ofNullable.
		for (JToggleButton button : selectorItems.keySet()) {
			if (button.isSelected()) {
				ContextTable cf = ContextTable.fromCommand(button.getActionCommand());
				return Optional.ofNullable(cf);
			}
		}

		for (JCheckBoxMenuItem menuItem : selectorItems.values()) {
			if (menuItem.isSelected()) {
				ContextTable cf = ContextTable.fromCommand(menuItem.getActionCommand());
				return Optional.ofNullable(cf);
			}
		}

		return Optional.empty();
	}

	/**
	 * For example, setLayoutTableId("t") while contextId is empty only stores "t"; a later
	 * setContextId with a non-empty id selects "t".
	 */
	public void setLayoutTableId(String layoutTableId) {
		if (contextId.isEmpty()) {
			this.layoutTableId = Optional.ofNullable(layoutTableId);
			return;
		}

		setSelectedContextTable(layoutTableId);
	}

	private void setSelectedContextTable(String contextTableId) {
		for (JToggleButton button : selectorItems.keySet()) {

			// Selects the first button with this command that is not already selected; doClick
			// fires the action listeners as a real click would. If no button qualifies, the popup
			// items are checked the same way, and no match leaves the selection unchanged.
			if (!button.getActionCommand().equals(contextTableId) || button.isSelected()) {
				continue;
			}

			button.doClick();
			return;
		}

		for (JCheckBoxMenuItem menuItem : selectorItems.values()) {
			if (!menuItem.getActionCommand().equals(contextTableId) || menuItem.isSelected()) {
				continue;
			}

			menuItem.doClick();
			return;
		}
	}

	public void clear() {
		buttonGroup.clearSelection();
	}

	public void addActionListener(ActionListener actionListener) {
		// The set's add returns false for a listener already present, so no listener is attached
		// twice.
		if (actionListeners.add(actionListener)) {
			for (JToggleButton selectorButton : selectorItems.keySet()) {
				selectorButton.addActionListener(actionListener);
			}
			for (JCheckBoxMenuItem selectorItem : selectorItems.values()) {
				selectorItem.addActionListener(actionListener);
			}
		}
	}

	public void removeActionListener(ActionListener actionListener) {
		if (actionListeners.remove(actionListener)) {
			for (JToggleButton selectorButton : selectorItems.keySet()) {
				selectorButton.removeActionListener(actionListener);
			}
			for (JCheckBoxMenuItem selectorItem : selectorItems.values()) {
				selectorItem.removeActionListener(actionListener);
			}
		}
	}

	/**
	 * Only the selector buttons and items change; the overflow button stays enabled.
	 */
	public void setEnabled(boolean b) {
		for (JToggleButton button : selectorItems.keySet()) {
			button.setEnabled(b);
		}
		for (JCheckBoxMenuItem menuItem : selectorItems.values()) {
			menuItem.setEnabled(b);
		}
	}

	private JToggleButton createSelectorButton(ContextTable contextField) {
		final JToggleButton button = new NColoredToggleButton(contextField.getTitle());
		button.setActionCommand(contextField.getCommandId());
		return button;
	}

	private JCheckBoxMenuItem createSelectorItem(ContextTable contextField) {
		final JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(contextField.getTitle());
		menuItem.setActionCommand(contextField.getCommandId());
		return menuItem;
	}

	// ================= revalidation stuff ========================

	@Override
	public void componentResized(ComponentEvent e) {
		Component c = e.getComponent();
		revalidateOverflow(c);
	}

	/**
	 * Passing false hides every button, moves every item into the popup and shows the overflow
	 * arrow; passing true does the opposite.
	 */
	private void setAllVisible(boolean b) {
		for (JToggleButton t : selectorItems.keySet()) {
			setSelectorButtonVisible(t, b);
		}
		overflowButton.setVisible(!b);
	}

	private void revalidateOverflow(Component c) {
		if (c == null) {
			return;
		}

		// Example with an available width of 250, three 100-pixel buttons and a 20-pixel overflow
		// arrow: 120 and 220 fit, but 300 exceeds 250. The loop stops with the second button as
		// previous, so the third button goes to the popup. With a width of 300 the last button
		// needs no room for the arrow, 300 fits, and all buttons are shown. With a width of 100
		// even 120 fails, so previous is null and all buttons are hidden.
		int availParentWidth = getAvailableParentWidth(c);
		int totalWidth = 0;
		// Throws if ContextTable has no constants, because the Optional from last() is then
		// absent.
		JToggleButton last = fiSelectorItems.last().get();
		Iterator<JToggleButton> iterator = fiSelectorItems.iterator();
		JToggleButton current = null;
		JToggleButton previous = null;

		while (iterator.hasNext()) {
			current = iterator.next();
			totalWidth += current.getPreferredSize().width;

			// Room for the overflow arrow is reserved except for the last button, since the arrow
			// is only needed when something is hidden.
			int overflowWidth = current == last ? 0 : overflowButton.getPreferredSize().width;

			if (totalWidth + overflowWidth > availParentWidth) {
				break;
			}
			previous = current;
		}

		if (previous == null) {
			setAllVisible(false);
		} else if (previous != last) {
			// Second pass: shows every button up to and including previous, then hides the rest.
			iterator = fiSelectorItems.iterator();
			while (iterator.hasNext()) {
				JToggleButton t = iterator.next();
				setSelectorButtonVisible(t, true);
				if (t == previous) {
					break;
				}
			}

			while (iterator.hasNext()) {
				JToggleButton t = iterator.next();
				setSelectorButtonVisible(t, false);
			}

			overflowButton.setVisible(true);
		} else {
			setAllVisible(true);
		}
	}

	private void setSelectorButtonVisible(JToggleButton selectorButton, boolean b) {
		JCheckBoxMenuItem selectorItem = selectorItems.get(selectorButton);
		selectorButton.setVisible(b);

		if (b) {
			// Copies the selection between the button and its item so the chosen table stays
			// selected when it moves between the toolbar and the popup.
			selectorButton.setSelected(selectorItem.isSelected());
			selectorPopup.remove(selectorItem);
		} else {
			selectorItem.setSelected(selectorButton.isSelected());
			selectorPopup.add(selectorItem);
		}
	}

	/**
	 * Subtracts the widths of visible siblings from the container's width, skipping this
	 * selector's own panel, other JPanels and selector buttons, then subtracts the left and right
	 * insets. For example, an 800-pixel container with 60- and 30-pixel buttons and no insets
	 * gives 710.
	 */
	private int getAvailableParentWidth(Component parent) {
		if (!(parent instanceof Container)) {
			return parent.getWidth();
		}
		Container parentContainer = (Container) parent;
		Insets insets = parentContainer.getInsets();

		int parentWidth = parentContainer.getWidth();
		for (int i = 0; i < parentContainer.getComponentCount(); i++) {
			Component child = parentContainer.getComponent(i);
			if (child.equals(fPanel) || !child.isVisible() || child instanceof JPanel || selectorItems.containsKey(child)) {
				continue;
			}
			parentWidth -= child.getWidth();
		}
		return parentWidth - insets.left - insets.right;
	}

	// ======================== test ================================

	public static void main(String[] args) {
		// A demo frame that registers the selector as a component listener on its container, so
		// resizing the window exercises the overflow logic.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				LookAndFeelUtil.installLafNimbus();
				JFrame frame = new JFrame();
				frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
				frame.setLayout(new BorderLayout());

				final MigLayout mig = new MigLayout("ins 0, gap 0 0, hidemode 3", "[][][]push[]", "");
				JPanel mainPanel = new JPanel(mig);

				SearchComponent search = new SearchComponent(null, null);
				JButton simNew = new JButton("New");
				JButton prop = new JButton("X");
				ContextSelector cs = new ContextSelector();

				mainPanel.add(simNew, "sgy");
				mainPanel.add(search.getToggleComponent(), "sgy");
				mainPanel.add(cs.getComponent(), "sgy");
				mainPanel.add(prop, "ax right");
				mainPanel.add(search.getTextComponent(), "newline, growx, wmax pref+100, spanx 3");

				mainPanel.addComponentListener(cs);

				frame.add(mainPanel, BorderLayout.CENTER);

				frame.pack();
				frame.setVisible(true);
				// Widening the window after pack fires a resize, which runs revalidateOverflow
				// against the new 800-pixel width.
				frame.setSize(new Dimension(800, frame.getSize().height));
			}
		});
	}
}
