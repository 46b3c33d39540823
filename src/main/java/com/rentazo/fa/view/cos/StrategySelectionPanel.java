/*
 * Panel with a combo box listing the names of top-level strategies, those without a parent, read
 * from COSModel after it is initialised as a client. The blank entry is replaced by the real names
 * before the constructor returns.
 */
package com.rentazo.fa.view.cos;

import com.rentazo.fa.data.cos.COSModel;
import com.rentazo.fa.data.cos.COStrategy;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

class StrategySelectionPanel extends JPanel {
	String[] blanks =
	        {"                                          ",
	        };

	JComboBox strategies = new JComboBox(blanks);

	public StrategySelectionPanel() {
		setLayout(new FlowLayout(FlowLayout.LEFT));
		add(new JLabel("Strategy: "));
		add(strategies);

		// populate strategies
		COSModel.init(COSModel.Type.CLIENT);
		ArrayList<String> array = new ArrayList<String>();
		for (Iterator i = COSModel.getStrategyIterator(); i.hasNext(); ) {
			COStrategy s = (COStrategy) i.next();
			// Child strategies are left out, and equal names appear as separate entries.
			if (s.getParent() == null) {
				array.add(s.getName());
			}
		}
		strategies.setModel(new DefaultComboBoxModel(array.
		                                                     toArray()));
	}
}
