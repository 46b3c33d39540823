/*
 * Tree cell renderer that shows nodes listed in TriggerTestPanel2's static trueNodes set in bold
 * coloured text and outlines nodes in trueParentPaths with a green border. A node holding a
 * COSAction is labelled with its conjunction followed by its own text.
 */
package com.rentazo.fa.view.cos;

import com.rentazo.fa.data.cos.COSAction;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class RuleTreeCellRenderer2 extends DefaultTreeCellRenderer {
	/**
	 * A muted green, used for the border of nodes on a true path.
	 */
	static Color triggerTrueColor = new Color(0x66, 0x99, 0x66);

	static Border triggerTrueBorder =
	        BorderFactory.createLineBorder(triggerTrueColor, 2);

	static Logger eventLog = LoggerFactory.getLogger("ds.contingent.event");
	// //////////////////////////////////////////////////////////////////////
	// Constructor
	// //////////////////////////////////////////////////////////////////////

	public RuleTreeCellRenderer2() {
	}

	// //////////////////////////////////////////////////////////////////////
	// Override of DefaultTreeCellRenderer
	// //////////////////////////////////////////////////////////////////////

	public Component getTreeCellRendererComponent(JTree tree, Object value,
	                                              boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		// Values that are not tree nodes keep their plain text and the parent's styling.
		String s = value.toString();
		if (value instanceof DefaultMutableTreeNode) {
			Font f = getFont();
			if (TriggerTestPanel2.trueNodes.contains(value)) {
				// Only the style changes; family and size come from the current font, which can be
				// null before one is set.
				if (f != null) {
					setFont(new Font(f.getFamily(), Font.BOLD, f.getSize()));
				}
				setForeground(triggerTrueColor);
				// The second call wins, so nodes in trueNodes are drawn in red.
				setForeground(Color.red);
			} else {
				if (f != null) {
					setFont(new Font(f.getFamily(), Font.PLAIN, f.getSize()));
				}
				setForeground(Color.black);
			}

			if (TriggerTestPanel2.trueParentPaths.contains(value)) {
				setBorder(triggerTrueBorder);
			} else {
				setBorder(null);
			}

			Object o = ((DefaultMutableTreeNode) value).getUserObject();
			if (o instanceof COSAction) {
				COSAction a = (COSAction) o;
				s = a.getConjunction()+" "+a.toString();
			}

			// Pads the text so the label, and any border around it, reaches wider than the node's
			// own text.
			s += "                   .";
		}

		// The parent call sets its own text color, so a node's color chosen above is put back.
		Color fg = getForeground();
		super.getTreeCellRendererComponent(tree, s, sel, expanded, leaf, row,
		                                   hasFocus);
		// Only node values get their chosen colour back; other values keep the colour the parent
		// call set.
		if (value instanceof DefaultMutableTreeNode)
			setForeground(fg);
		return this;
	}
}
