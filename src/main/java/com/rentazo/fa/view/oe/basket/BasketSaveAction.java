/*
 * Runs the save on the basket frame that contains the triggering button or menu item, finding that
 * frame on first use and reusing it afterwards.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JMenuItem;

public class BasketSaveAction extends ViewAction {

	protected BasketFrame parentFrame;

	public void setParentFrame(BasketFrame parentFrame) {
		this.parentFrame = parentFrame;
	}

	/**
	 * The root frame wins when it is a BasketFrame; only otherwise is the parent found from a
	 * JButton or JMenuItem source, whose parent frame must be a BasketFrame for the cast to hold,
	 * and any other source yields null.
	 */
	protected BasketFrame findParentFrame(ActionEvent e) {
		BasketFrame foundParentFrame = null;
		ILFrame container = getRootILFrame();
		if (container instanceof BasketFrame) {
			foundParentFrame = (BasketFrame) container;
		}
		if (foundParentFrame == null) {
			Object source = e.getSource();
			if (source instanceof JButton) {
				JButton button = (JButton) source;
				foundParentFrame = (BasketFrame) View
						.getParentILFrame(button);
			} else if (source instanceof JMenuItem) {
				JMenuItem jmItem = (JMenuItem) source;
				foundParentFrame = (BasketFrame) View
						.getParentILFrame(jmItem);
			}
		}
		return foundParentFrame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The lookup is cached, so later events reuse the first frame found; if none is found, the
		// event is ignored.
		if (parentFrame == null) {
			parentFrame = findParentFrame(e);
		}
		if (parentFrame != null) {
			parentFrame.saveBasket();
		}
	}
}
