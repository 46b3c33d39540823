/*
 * Base for a fading popup menu shown in a HudFrame whose content subclasses supply through
 * createContentPane. setVisible drives one Animator over the frame's alpha between 0 and 0.8: a
 * forward run begins by showing the frame, and a backward run ends in cleanup, which disposes it.
 * A JLayer over the content starts a half-second timer when the pointer leaves, hiding the popup
 * unless the pointer returns first. As an ActionListener it opens the popup next to a clicked
 * shelf properties button.
 */
package com.rentazo.fa.view.toolbar;

import com.rentazo.fa.view.common.ui.AbstractLayerUI;
import com.rentazo.fa.view.oe.consolidator.ui.AnimationFactory;
import com.rentazo.fa.view.tm.table.TMTableUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.LinearGradientPaint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.TimingTargetAdapter;
import org.jdesktop.animation.timing.interpolation.KeyFrames;
import org.jdesktop.animation.timing.interpolation.KeyValues;
import org.jdesktop.animation.timing.interpolation.PropertySetter;
import org.jdesktop.swingx.JXButton;

public abstract class ShelfMenuAbstractPanel implements ActionListener
{
	private static final String ALPHA_PROPERTY = "alpha";
	private static final int ANIMATION_DURATION = 300;
	private static final float ALPHA_MIN = 0.0f;
	/**
	 * The fade-in stops at this alpha, so the popup stays partly translucent.
	 */
	private static final float ALPHA_MAX = 0.80f;
	/**
	 * Tracks whether the pointer is over the layer, so only the first entered event after an exit
	 * stops the disarm timer.
	 */
	private boolean mouseInside = false;
	private final Animator animator;
	private final LinearGradientPaint borderPaint = new LinearGradientPaint(new Point(0, 0), new Point(1, 0), new float[] { 0.0f, 0.5f, 1f },
			new Color[] { new Color(50, 50, 50, 255), new Color(255, 255, 255, 255), new Color(50, 50, 50, 255) });
	private final JPanel contentPane;
	private final JLayer<JComponent> layer;

	private final PropertyChangeSupport support = new PropertyChangeSupport(this);
	/**
	 * The requested visibility; it reaches the frame only when a forward run begins or in cleanup,
	 * not when setVisible is called.
	 */
	private boolean visibleState = false;

	private final HudFrame fHud;
	/**
	 * After 500 ms it calls setVisible(false), which starts the fade-out instead of hiding at
	 * once.
	 */
	private final Timer disArmTimer = new Timer(500, new ActionListener()
	{
		@Override
		public void actionPerformed(final ActionEvent e)
		{
			ShelfMenuAbstractPanel.this.setVisible(false);
		}
	});

	/**
	 * Constructor
	 */
	public ShelfMenuAbstractPanel()
	{
		super();
		// Called from the constructor, so subclass implementations run before the subclass's own
		// fields are initialized.
		contentPane = createContentPane();
		layer = createMenuLayer(contentPane);

		fHud = new HudFrame();
		fHud.setContentPane(layer);
		fHud.setBorderWidth(1.5f);
		fHud.setBorderPaint(borderPaint);
		// Starts fully transparent so the first forward run fades in from nothing.
		fHud.setAlpha(ALPHA_MIN);
		fHud.setRounded(15, 20);
		// Must follow the creation of fHud, because the animator sets that frame's alpha property.
		animator = createAnimator();
	}

	/**
	 * Retrieves the popup instance
	 * @return
	 */
	public HudFrame getComponent()
	{
		return fHud;
	}

	/**
	 * Create the animator
	 */
	@SuppressWarnings("unchecked")
	private Animator createAnimator()
	{
		final Float[] alphaList =
		{ ALPHA_MIN, ALPHA_MAX };
		final KeyValues<Float> keyValues = KeyValues.create(alphaList);
		final KeyFrames keyFrames = new KeyFrames(keyValues);
		// PropertySetter calls fHud's alpha setter with values interpolated from 0 to 0.8 over 300
		// ms.
		final Animator animator = PropertySetter.createAnimator(ANIMATION_DURATION, fHud, ALPHA_PROPERTY, keyFrames);
		animator.addTarget(new SetVisibleTimingTarget());
		// The first half of each run speeds up and the last 30 percent slows down.
		animator.setAcceleration(.5f);
		animator.setDeceleration(.3f);
		return animator;
	}

	/**
	 * Create the menu layer
	 * @param panel
	 * @return
	 */
	private JLayer<JComponent> createMenuLayer(final JPanel panel)
	{
		final JLayer<JComponent> layer = new JLayer<JComponent>(panel);
		layer.setUI(new MenuCloseUI());
		return layer;
	}

	/**
	 * Creates the content pane
	 * 
	 * @return
	 */
	protected abstract JPanel createContentPane();

	/**
	 * @param util
	 * @param shelfContainer
	 */
	public void installActions(final TMTableUtil util, final ShelfContainer shelfContainer)
	{
	}

	/**
	 * Add a property listener
	 * @param listener
	 */
	public void addPropertyChangeListener(final PropertyChangeListener listener)
	{
		support.addPropertyChangeListener(listener);
	}

	/**
	 * Remove a property change listener
	 * @param listener
	 */
	public void removePropertyChangeListener(final PropertyChangeListener listener)
	{
		support.removePropertyChangeListener(listener);
	}

	/**
	 * Set the visible state for this hud
	 * @param b
	 */
	public void setVisibleBypass(final boolean b)
	{
		// Shows or hides the frame at once, without the fade and without changing visibleState.
		fHud.setVisible(b);
	}

	/**
	 * Positions the popup relative to the given component, keeping it within
	 * the maximum window height.
	 */
	public void setLocationRelativeTo(final int x, final int y, final Component c)
	{
		final Point p = new Point(x, y);
		SwingUtilities.convertPointToScreen(p, c);
		final Dimension size = fHud.getContentPane().getPreferredSize();
		final Rectangle maxBounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		// Only the bottom edge is clamped: a maximum height of 1000, p.y of 900 and a preferred
		// height of 200 give p.y 800.
		if(p.y + size.height > maxBounds.height)
		{
			p.y = maxBounds.height - size.height;
		}
		fHud.setLocation(p);
	}

	/**
	 * Sets the location of the panel
	 * 
	 * @param x
	 * @param y
	 */
	public void setLocation(final int x, final int y)
	{
		fHud.setLocation(new Point(x, y));
	}

	/**
	 * Retrieves the current visible state of the panel
	 * 
	 * @return
	 */
	public boolean isVisible()
	{
		return fHud.isVisible();
	}

	/**
	 * Sets the visible state of this panel. Hiding the panel will perform a reverse animation.
	 * 
	 * @param b
	 */
	public void setVisible(final boolean b)
	{
		visibleState = b;
		if(!visibleState)
		{
			doReverseAnimation();
		}
		else
		{
			doForwardAnimation();
		}
	}

	private void doForwardAnimation()
	{
		// If a run is already in progress, the fade-in continues from its current fraction instead
		// of starting again from 0.
		if(animator.isRunning())
		{
			final float f = animator.getTimingFraction();
			animator.stop();
			animator.setStartFraction(f);
		}
		else
		{
			animator.setStartFraction(0.0f);
		}
		animator.setStartDirection(Animator.Direction.FORWARD);
		animator.start();
	}

	private void doReverseAnimation()
	{
		AnimationFactory.doReverseAnimation(animator);
	}

	/*
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(final ActionEvent e)
	{
		// Only the shelf properties click command opens the popup, and only while it is hidden, so
		// a second click does not move an open popup.
		if(e.getActionCommand().equalsIgnoreCase(ShelfProperties.SHELF_PROPERTIES_CLICKED))
		{
			if(!isVisible() && e.getSource() instanceof JXButton)
			{
				final JXButton button = (JXButton)e.getSource();
				final Rectangle bounds = button.getBounds();
				// Anchors a quarter across and a third down the button: bounds (100,10,80,30) give
				// (120,20) in the parent's coordinates.
				final int locX = (bounds.x + (bounds.width / 4));
				final int locY = (bounds.y + (bounds.height / 3));
				setLocationRelativeTo(locX, locY, button.getParent());
				setVisible(true);
			}
		}
	}

	/**
	 * Layer UI to detect and close popup when the mouse isn't over the menu
	 */
	private class MenuCloseUI extends AbstractLayerUI<JComponent>
	{
		@Override
		protected void processMouseEvent(final MouseEvent mouseEvent, final JLayer<? extends JComponent> layer)
		{
			if(mouseEvent.getID() == MouseEvent.MOUSE_ENTERED)
			{
				if(!mouseInside)
				{
					mouseInside = true;
					if(isVisible() && disArmTimer.isRunning())
					{
						disArmTimer.stop();
					}
				}
			}
			else if(mouseEvent.getID() == MouseEvent.MOUSE_EXITED)
			{
				// The timer starts only when the pointer is no longer over the layer at all.
				if(layer.getMousePosition() == null)
				{
					mouseInside = false;
					if(isVisible())
					{
						// Runs once, so the popup is hidden a single time rather than every 500
						// ms.
						disArmTimer.setRepeats(false);
						disArmTimer.start();
					}
				}
			}
			super.processMouseEvent(mouseEvent, layer);
		}
	}

	/**
	 * Timing target that shows the popup when fading in and cleans it up after fading out
	 */
	private class SetVisibleTimingTarget extends TimingTargetAdapter
	{
		@Override
		public void begin()
		{
			// The frame is shown at the start of a forward run with alpha reset to the minimum, so
			// it appears transparent and then fades in.
			if(animator.getStartDirection() == Animator.Direction.FORWARD)
			{
				fHud.setAlpha(ALPHA_MIN);
				fHud.setVisible(visibleState);
			}
		}

		@Override
		public void end()
		{
			// Only the end of a fade-out tears the popup down.
			if(animator.getStartDirection() == Animator.Direction.BACKWARD)
			{
				cleanup();
			}
		}
	}

	/**
	 * Stops any pending disarm, applies the requested visibility and disposes the frame; the next
	 * forward run shows it again from begin().
	 */
	public void cleanup()
	{
		if(disArmTimer.isRunning())
		{
			disArmTimer.stop();
		}
		fHud.setVisible(visibleState);
		fHud.dispose();
	}
}
