/*
 * Base for basket actions: on each click it works out which basket frame and view to act on, then
 * calls the subclass's doAction with basketFrame and basketView set. The frame is searched for
 * only while basketFrame is null, in three tries: the root frame of a view given at construction,
 * the root frame of the event source, then the parent frame of a button or menu item source. A
 * frame once found is kept for later clicks, and unless a view was given at construction,
 * basketView is read again from that frame on every click.
 */
package com.rentazo.fa.view.oe.nbasket.action;

import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.nbasket.NBasketFrame;
import com.rentazo.fa.view.oe.nbasket.NBasketView;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;

public abstract class NBasketAction extends ViewAction
{
	protected NBasketFrame basketFrame;
	protected NBasketView basketView;
	/**
	 * Kept apart from basketView so that a view fixed at construction is never replaced by the
	 * frame's current view.
	 */
	private NBasketView inBasketView;

	public NBasketAction()
	{
	}

	public NBasketAction(NBasketView basketView)
	{
		this.inBasketView = basketView;
		this.basketView = basketView;
	}

	public NBasketAction(NBasketFrame parentFrame)
	{
		this.basketFrame = parentFrame;
	}

	public void setParentFrame(NBasketFrame parentFrame)
	{
		this.basketFrame = parentFrame;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		initBasketParentAndView(e);
		doAction();
	}

	protected abstract void doAction();

	private void initBasketParentAndView(ActionEvent e)
	{
		Object source = e.getSource();
		// If no try finds a basket frame, the field stays null and the search runs again on the
		// next click.
		if (this.basketFrame == null)
		{
			NBasketFrame foundParentFrame = null;

			if ( this.inBasketView != null )
			{
				ILFrame container = getRootILFrame(this.inBasketView);

				if ( container instanceof NBasketFrame )
				{
					foundParentFrame = (NBasketFrame) container;
				}
			}

			if ( foundParentFrame == null )
			{
				ILFrame container = getRootILFrame(source);

				if ( container instanceof NBasketFrame )
				{
					foundParentFrame = (NBasketFrame) container;
				}
			}

			if (foundParentFrame == null)
			{
				ILFrame container = null;
				if (source instanceof JButton)
				{
					JButton button = (JButton) source;
					container = View.getParentILFrame(button);
				}
				else if (source instanceof JMenuItem)
				{
					JMenuItem jmItem = (JMenuItem) source;

					container = View.getParentILFrame(jmItem);
				}

				if ( container instanceof NBasketFrame )
				{
					foundParentFrame = (NBasketFrame) container;
				}
			}
			this.basketFrame = foundParentFrame;
		}
		// The frame's view is read on each click, so it follows whichever view the frame returns
		// at that moment.
		if (this.inBasketView == null && this.basketFrame != null)
		{
			this.basketView = this.basketFrame.getNBasketView();
		}
	}

	public void putIcon(Icon icon)
	{
		// A null icon leaves existing icons in place; both keys get the same icon so menu items
		// and toolbar buttons match.
		if (icon != null)
		{
			this.putValue(AbstractAction.SMALL_ICON, icon);
			this.putValue(Action.LARGE_ICON_KEY, icon);
		}
	}

	public static Icon getButtonIcon(String imageName)
	{
	 	return ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/" + imageName, LAFSettings.getToolBarIconHeight() );
	}

	public static Icon getButtonIconSmaller(String imageName)
	{
	 	// Integer maths rounds down: a height of 20 gives 16, and 23 gives 184 / 10 = 18.
	 	int h = LAFSettings.getToolBarIconHeight() * 8 / 10;

		return ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/" + imageName, h);
	}

}
