/*
 * Shows a preferences panel where the user picks which last-price field the basic high and basic
 * low alerts use. Each combo starts from the current AlertOptions value, and the chosen key is
 * read back through getHighAlertLast and getLowAlertLast, while getTitle gives the panel's
 * caption.
 */
package com.rentazo.fa.view.alert.orders;

import com.rentazo.fa.data.alert.AlertOptions;
import com.rentazo.fa.resources.FieldIDBundle;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class AlertGeneralPrefsPanel extends JPanel {

	private static final String TITLE = "General";

	/**
	 * Both combos hold the same two raw keys, and the renderer maps them to display strings, so
	 * the getters return the key rather than the label the user sees.
	 */
	private final String[] lastFields = {"Symbol.Last", "Symbol.LastPlus"};
	private final JComboBox<String> lastHighCombo = new JComboBox<>(lastFields);
	private final JComboBox<String> lastLowCombo = new JComboBox<>(lastFields);

	private final LastCellRenderer renderer = new LastCellRenderer();

	public AlertGeneralPrefsPanel() {
		init();
	}

	private void init() {
		final String highLast = AlertOptions.instance().getLastForBasicHigh();
		final String lowLast = AlertOptions.instance().getLastForBasicLow();

		// On a non-editable JComboBox a value not in lastFields leaves the selection unchanged, so
		// an unknown stored key shows the first entry, Symbol.Last.
		lastHighCombo.setSelectedItem(highLast);
		lastLowCombo.setSelectedItem(lowLast);

		// One renderer instance serves both combos, and Swing paints cells one at a time, so the
		// shared JLabel is reconfigured on every call.
		lastHighCombo.setRenderer(renderer);
		lastLowCombo.setRenderer(renderer);

		// Two equal columns and a trailing push row keep the titled panel in the top-left half.
		this.setLayout(new MigLayout("fill", "[50%][50%]", "[]push"));

		JPanel basicLastPanel = new JPanel(new MigLayout("fillx", "[][grow 100]", "[][]"));
		basicLastPanel.setBorder(ViewDefaults.getTitleBorder("Last Price for Basic High/Low Alert"));

		basicLastPanel.add(new JLabel("Basic High"), "cell 0 0");
		basicLastPanel.add(new JLabel("Basic Low"), "cell 0 1");

		basicLastPanel.add(lastHighCombo, "cell 1 0, growx");
		basicLastPanel.add(lastLowCombo, "cell 1 1, growx");


		this.add(basicLastPanel, "cell 0 0, growx");
		View.changeFontStatic(this, LAFSettings.getDialogFont());
	}

	public String getTitle() {
		return TITLE;
	}

	public String getHighAlertLast() {
		return (String) lastHighCombo.getSelectedItem();
	}

	public String getLowAlertLast() {
		return (String) lastLowCombo.getSelectedItem();
	}

	/**
	 * Opaque so the selection and list backgrounds set per cell are actually painted.
	 */
	class LastCellRenderer extends JLabel implements ListCellRenderer<String> {

		public LastCellRenderer() {
			super();
			setOpaque(true);
			setFont(LAFSettings.getDialogFont());
			setBorder(new EmptyBorder(0, 4, 0, 0));
		}

		@Override
		public Component getListCellRendererComponent(JList list, String value,
		                                              int index, boolean isSelected, boolean cellHasFocus) {

			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			// Only the two known keys set text, so any other value keeps the text left from the
			// previous cell.
			if (value.equals("Symbol.Last")) {
				setText(FieldIDBundle.LAST_STRING);
			} else if (value.equals("Symbol.LastPlus")) {
				setText(FieldIDBundle.LAST_PLUS_STRING);
			}
			return this;
		}
	}

}
