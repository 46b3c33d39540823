/*
 * Paints a SwingX button translucent: its effective alpha is its own alpha times, when inheritance
 * is on, the effective alpha of the nearest alpha-paintable ancestor, and paint applies it as a
 * source-over composite.
 */
package com.rentazo.fa.view.swingx;

import java.awt.AlphaComposite;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * SwingX button (background and foreground painters) that also paints translucent: its own alpha,
 * multiplied, when inheritAlpha is on, by that of the nearest translucent ancestor.
 */
public class JXButton extends org.jdesktop.swingx.JXButton implements AlphaPaintable, BackgroundPaintable
{
	private float alpha = 1.0f;
	private boolean inheritAlpha = true;

	public JXButton()
	{
		super();
	}

	public JXButton(String text)
	{
		super(text);
	}

	public JXButton(Action action)
	{
		super(action);
	}

	public JXButton(Icon icon)
	{
		super(icon);
	}

	public JXButton(String text, Icon icon)
	{
		super(text, icon);
	}

	@Override
	public float getAlpha()
	{
		return alpha;
	}

	/**
	 * @param alpha 0 (invisible) to 1 (opaque)
	 */
	@Override
	public void setAlpha(float alpha)
	{
		if (alpha < 0f || alpha > 1f)
			throw new IllegalArgumentException("Alpha must be between 0 and 1 inclusive: " + alpha);
		float old = this.alpha;
		this.alpha = alpha;
		// Listeners are told and a repaint asked for only on an actual change.
		if (old != alpha)
		{
			firePropertyChange("alpha", old, alpha);
			repaint();
		}
	}

	@Override
	public boolean isInheritAlpha()
	{
		return inheritAlpha;
	}

	@Override
	public void setInheritAlpha(boolean inheritAlpha)
	{
		boolean old = this.inheritAlpha;
		this.inheritAlpha = inheritAlpha;
		if (old != inheritAlpha)
		{
			firePropertyChange("inheritAlpha", old, inheritAlpha);
			repaint();
		}
	}

	@Override
	public float getEffectiveAlpha()
	{
		float effective = alpha;
		if (inheritAlpha)
		{
			for (Container p = getParent(); p != null; p = p.getParent())
			{
				if (p instanceof AlphaPaintable)
				{
					// Only the nearest such ancestor counts, as its effective alpha already holds
					// those above it; e.g. own 0.5 under a parent at 0.4 gives 0.2.
					effective *= ((AlphaPaintable) p).getEffectiveAlpha();
					break;
				}
			}
		}
		return effective;
	}

	@Override
	public void paint(Graphics g)
	{
		float effective = getEffectiveAlpha();
		// At full opacity the copy and composite are skipped.
		if (effective >= 1f)
		{
			super.paint(g);
			return;
		}
		// A copy, disposed in finally, so the composite does not stay on the graphics the caller
		// goes on to paint other components with.
		Graphics2D g2 = (Graphics2D) g.create();
		try
		{
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, effective));
			super.paint(g2);
		}
		finally
		{
			g2.dispose();
		}
	}
}
