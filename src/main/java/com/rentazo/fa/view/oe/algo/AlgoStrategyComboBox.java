/*
 * Combo box that lists algo strategies from an AlgoStrategyList. It keeps that list beside a model
 * built from it, and maps the selected index back into the list to return the strategy or its
 * names. Selecting by object or name is filtered: picking a Wheel strategy flagged disabled clears
 * the selection and queues a warning dialog listing its missing broker routes. The inner renderer
 * greys out and italicizes entries that cannot be used.
 */
package com.rentazo.fa.view.oe.algo;

import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.AlgoStrategyList;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LookAndFeelUtil;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class AlgoStrategyComboBox extends NJComboBox {
	/**
	 * Holds the list so a selected index can be mapped back to a strategy. It is null until
	 * setAlgoStrategyList is called, and until then the getters return null and
	 * setSelectedStrategy does nothing.
	 */
	private AlgoStrategyList strategyList = null;

	public AlgoStrategyComboBox() {
		super();
		setRenderer(new AlgoStrategyRenderer());

		setMaximumRowCount(15);
	}

	public void setAlgoStrategyList(AlgoStrategyList list) {
		// A null list is replaced with an empty one, so strategyList is non-null after this call.
		if (list == null)
			list = new AlgoStrategyList();

		strategyList = list;

		// getSelectedStrategyPrivate indexes strategyList with the model's selected index, so the
		// model built here and the list must stay in the same order.
		setModel(new DefaultComboBoxModel(strategyList.toArray()));
	}

	@Override
	public void removeAllItems() {
		// Clears the stored list as well as the model. That list is the object passed to
		// setAlgoStrategyList, so the caller's list is emptied too.
		if (strategyList != null)
			strategyList.clear();
		super.removeAllItems();
	}

	public String getSelectedStrategyDisplayName() {
		String name = null;
		AlgoStrategy strategy = getSelectedStrategyPrivate(false);
		if (strategy != null)
			name = strategy.getDisplayName();
		return name;
	}

	public String getSelectedStrategyName() {
		String name = null;
		AlgoStrategy strategy = getSelectedStrategyPrivate(false);
		if (strategy != null)
			name = strategy.getName();
		return name;
	}

	public AlgoStrategy getSelectedStrategy() {
		// Unlike the two name getters, this passes true as needInitDestination to the lookup.
		return getSelectedStrategyPrivate(true);
	}

	private AlgoStrategy getSelectedStrategyPrivate(boolean needInitDestination) {
		AlgoStrategy strategy = null;
		int index = getSelectedIndex();
		// An index of -1 (no selection) or a missing list gives null.
		if (index >= 0 && strategyList != null)
			strategy = strategyList.getAlgoStrategy(index, needInitDestination);
		return strategy;
	}

	public void setSelectedInitialIndex(int index) {
		// Only index 0 is checked: if the first strategy is a disabled Wheel one, the box starts
		// with nothing selected. Any other index goes straight to the superclass.
		if (index == 0 && strategyList != null && strategyList.size() > 0) {
			AlgoStrategy strategy = strategyList.getAlgoStrategy(index, false);
			if (strategy != null && isDisabledWheelStrategy(strategy)) {
				super.setSelectedIndex(-1); // a disabled Wheel strategy is not preselected
				return;
			}
		}
		super.setSelectedIndex(index);
	}

	public void setSelectedIndex(int index) {
		super.setSelectedIndex(index);
	}

	public void setSelectedItem(Object item) {
		// Null becomes OrderEntryStrings.NONE_STRING and is then treated like any non-strategy
		// item: its toString() is looked up as a name or display name.
		if (item == null)
			item = OrderEntryStrings.NONE_STRING;
		if (item instanceof AlgoStrategy)
			setSelectedStrategyPrivate((AlgoStrategy)item);
		else {
			String str = item.toString();
			setSelectedStrategy(str);
		}
	}

	private void setSelectedStrategyPrivate(AlgoStrategy strategy) {
		String displayName = null;
		if (strategy != null)
			displayName = strategy.getDisplayName();

		if (strategy != null && isDisabledWheelStrategy(strategy)) {
			final String displayNameFinal = displayName;
			// The selection is cleared at once, while the dialog is queued with invokeLater, so
			// this call returns before the warning appears.
			super.setSelectedItem(null);	// deselect if necessary
			// Show the warning later on the Event Dispatch Thread.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					String msg = "Wheel ["	+ displayNameFinal
								+ "] is not available.   "
								+ "\n\nThe following Wheel broker route destination(s)   " 
								+ "\nare not enabled for your user. " 
								+ "\n\n";
					
					StringBuilder builder = new StringBuilder();
					builder.append(msg);
					int count = 0;
					for(String route : strategy.getMissingWheelBrokerRoutes())
					{
						if(count!=0) builder.append(", ");
						
						builder.append(route);
						
						// Routes are separated by commas, and after every sixth one a line break
						// is added and the counter restarts. Seven routes give "r1, …, r6" plus a
						// break, then "r7" with no leading comma.
						if(++count >= 6)
						{
							builder.append("  \n");
							count = 0;
						}
					}
					JOptionPane.showMessageDialog(AlgoStrategyComboBox.this,
										 builder.toString(),
										 "Wheel Strategy Not Available",
										 JOptionPane.WARNING_MESSAGE);
				}
			});
			return;
		}
		else if (strategy != null && !enableStrategyDisplayName(displayName))
			return;
		
		// Reached for a null strategy, which clears the selection, or for one whose display name
		// enableStrategyDisplayName accepts. A rejected name leaves the current selection as it
		// was.
		super.setSelectedItem(strategy);
	}

	public void setSelectedStrategy(String nameOrDisplayName) {
		if (strategyList == null)
			return;

		// The looked-up strategy goes through the same Wheel and enable checks as an object passed
		// to setSelectedItem.
		AlgoStrategy strategy = strategyList.getAlgoStrategy(nameOrDisplayName, false);
		setSelectedStrategyPrivate(strategy);
	}

	public int indexOfStrategy(String nameOrDisplayName) {
		if (strategyList == null)
			return -1;

		return strategyList.indexOf(nameOrDisplayName);
	}
	// returns true if can trade the algo
	public boolean enableStrategyDisplayName(String name) {
		// Overridable hook that both selection and the renderer consult; this version accepts
		// every display name.
		return true;
	}

	private class AlgoStrategyRenderer extends DefaultListCellRenderer {
		/**
		 * Plain strings are shown as they are and strategies by their display name. The disabled
		 * styling is applied after the default renderer, so it overrides that renderer's font and
		 * state.
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			AlgoStrategy algoStrategy = null;
			String displayName = null;
			if (value instanceof String)
				displayName = (String)value;
			else if (value instanceof AlgoStrategy) {
				algoStrategy = (AlgoStrategy)value;
				displayName = algoStrategy.getDisplayName();
			}
			Component comp = super.getListCellRendererComponent(list, displayName, index, isSelected, cellHasFocus);

			if (!enableStrategyDisplayName(displayName) || isDisabledWheelStrategy(algoStrategy)) {
				Font font = comp.getFont();
				comp.setFont(font.deriveFont(Font.ITALIC));

				comp.setEnabled(false);
			}

			// Disabled Wheel strategies also get the disabled text colour, as does every row while
			// the combo box itself is disabled.
			if (!AlgoStrategyComboBox.this.isEnabled() || isDisabledWheelStrategy(algoStrategy))
				comp.setForeground(LAFSettings.getDisabledTextFgColor());

			return comp;
		}

		public void paint(Graphics g) {
	        super.paint(g);

	        // Under the system look and feel, draw a dotted focus rectangle
	        // around the cell while the combo box has focus and its popup is hidden.
	        if (AlgoStrategyComboBox.this.hasFocus() &&
	        	!AlgoStrategyComboBox.this.isPopupVisible() && 
	        	LookAndFeelUtil.isLookAndFeelSystem()) {
	        	
	        	// Drawing on a copy of the Graphics keeps the dotted stroke from carrying over
	        	// into the caller's later painting.
	        	Graphics2D g2d = (Graphics2D)g.create();
	            g2d.setColor(getForeground());
	            g2d.setStroke(new BasicStroke(1.0f,0,0,1.0f,new float[] {1.0f},0.0f));
	            g2d.drawRect(0, 0, getWidth()-1, getHeight()-1);
	            g2d.dispose();
	        }
	    }
	}

	private boolean isDisabledWheelStrategy(AlgoStrategy algoStrategy) {
		return algoStrategy != null && algoStrategy.isWheelStrategy() && algoStrategy.isWheelStrategyDisabled();
	}
}
