/*
 * Panel for entering test values for a strategy's triggers. The constructor fills fieldPanel with
 * a fixed five-row grid of placeholder labels and text fields. setStrategy discards that grid and
 * lays out one row per trigger whose strategy name matches, showing the trigger's symbol and data
 * element next to a new value field. symbols, dataElements and valueFields are parallel lists, so
 * index i in each describes the same trigger and the same row.
 */
package com.rentazo.fa.view.cos;

import com.rentazo.fa.data.cos.COSModel;
import com.rentazo.fa.data.cos.COSTrigger;
import com.rentazo.fa.data.cos.COStrategy;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.wonderly.awt.Packer;

class TriggerTestPanel extends JPanel {
	JPanel fieldPanel = new JPanel();

	ArrayList<String> symbols;
	ArrayList<String> dataElements;
	ArrayList<JTextField> valueFields;

	COStrategy strategy;

	public TriggerTestPanel() {
		// Five rows of eight cells, matching the eight components each loop pass adds.
		fieldPanel.setLayout(new GridLayout(5, 8));
		for (int i = 0; i < 5; i++) {
			fieldPanel.add(new JLabel("Symbol: ", SwingConstants.RIGHT));
			fieldPanel.add(new JLabel("MSFT"));
			fieldPanel.add(new JLabel("Data: ", SwingConstants.RIGHT));
			fieldPanel.add(new JLabel("Last Price"));
			fieldPanel.add(new JLabel(">=", SwingConstants.RIGHT));
			fieldPanel.add(new JTextField(10));
			fieldPanel.add(new JLabel("and <", SwingConstants.RIGHT));
			fieldPanel.add(new JTextField(10));
		}

		// Glue on both sides, first vertically and then horizontally, centres fieldPanel in the
		// panel.
		Box b = new Box(BoxLayout.Y_AXIS);
		b.add(Box.createVerticalGlue());
		b.add(fieldPanel);
		b.add(Box.createVerticalGlue());

		Box b2 = new Box(BoxLayout.X_AXIS);
		b2.add(Box.createHorizontalGlue());
		b2.add(b);
		b2.add(Box.createHorizontalGlue());

		setLayout(new BorderLayout());
		add(b2, BorderLayout.CENTER);
	}

	/**
	 * strategy must be non-null, because its name is read for every trigger.
	 */
	public void setStrategy(COStrategy strategy) {
		this.strategy = strategy;
		symbols = new ArrayList<String>();
		dataElements = new ArrayList<String>();
		valueFields = new ArrayList<JTextField>();
		for (Iterator i = COSModel.getTriggerIterator(); i.hasNext(); ) {
			COSTrigger t = (COSTrigger) i.next();
			// Triggers match by strategy name, so triggers of any strategy with the same name are
			// included.
			if (t.getStrategy().getName().equals(strategy.getName())) {
				symbols.add(t.getSymbol1());
				dataElements.add(t.getDataElement1());
				valueFields.add(new JTextField(10));
			}
		}

		// Pack trigger fields
		fieldPanel.removeAll();
		Packer packer = new Packer(fieldPanel);
		for (int i = 0; i < symbols.size(); i++) {
			// A trigger without a symbol leaves column 1 empty, but its other cells are still laid
			// out in row i.
			if (symbols.get(i) != null) {
				packer.pack(new JLabel( symbols.get(i))).gridx(1).
				    gridy(i).inset(0, 5, 5, 0);
			}
			packer.pack(new JLabel( dataElements.get(i))).gridx(3).
			    gridy(i).inset(0, 5, 5, 0);

			packer.pack(new JLabel(" = ")).gridx(4).gridy(i).
			    inset(0, 5, 5, 0);

			packer.pack( valueFields.get(i)).gridx(5).gridy(i).
			    inset(0, 5, 5, 0);

		}

		// Lays the panel out again after its children were replaced.
		validate();
	}
}
