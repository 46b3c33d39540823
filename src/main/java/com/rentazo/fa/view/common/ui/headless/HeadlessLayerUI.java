package com.rentazo.fa.view.common.ui.headless;

import com.rentazo.fa.view.common.ui.AbstractLayerUI;
import com.rentazo.fa.view.oe.consolidator.ui.AnimationFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.jdesktop.animation.timing.Animator;

/** Eases and hosts the UI for the Headless Popup window. Needed to own this for drag/moves and resize of the popup. */
public class HeadlessLayerUI extends AbstractLayerUI<JComponent>
{

	private static final long serialVersionUID = -2389680310716318429L;
	static final float DEFAULT_ACCELERATION = 0.7f;
	static final float DEFAULT_DECELERATION = 0.29f;
	float alphaMin = .5f;
	float alphaMax = 1f;
	private JLayer<JComponent> jLayer; // The layer hosting the popup content
	private final CloseBox closeBox; // Close button functionality
	private final GrowBox growBox; // Grow/resize bottom-right box button functionality 
	private final NHeadlessPopupDev parent;

	private transient Animator animator; // Active: shows/hides component
	/**
	 * One-second delay, started without repeats when the mouse leaves and stopped when it returns.
	 */
	private final Timer exitTimer = new Timer(1000, new ActionListener()
	{	// Auto-hide timer
		@Override
		public void actionPerformed(ActionEvent e)
		{
			doExit();
		}
	});

	public HeadlessLayerUI(NHeadlessPopupDev parent)
	{
		this.parent = parent;
		closeBox = new CloseBox();
		growBox = new GrowBox();
		
		// Fades the parent between alphaMin and alphaMax, with a duration of 300.
		animator = AnimationFactory.createAlphaAnimator(parent, alphaMin, alphaMax, 300);
	}

	public void doForwardAnimation()
	{
		AnimationFactory.doForwardAnimation(animator);
	}

	public void doReverseAnimation()
	{
		AnimationFactory.doReverseAnimation(animator);
	}

	@Override
	public void installUI(JComponent c)
	{
		super.installUI(c);
		// This cast holds because a LayerUI is installed only on a JLayer.
		jLayer = (JLayer<JComponent>) c;

		// Close sits at the top and grow at the bottom; each panel's FlowLayout right-aligns its
		// button.
		jLayer.getGlassPane().setLayout(new BorderLayout());
		jLayer.getGlassPane().add(closeBox.getComponent(), BorderLayout.NORTH);
		jLayer.getGlassPane().add(growBox.getComponent(), BorderLayout.SOUTH);
		jLayer.getGlassPane().setVisible(true);
		
		closeBox.addActionListener(new ActionListener()
		{
            @Override
            public void actionPerformed(ActionEvent e) {
                // The close button is forwarded to the popup as a window-closing event.
                parent.doProcessWindowEvent(new WindowEvent(parent, WindowEvent.WINDOW_CLOSING));
            }
		});
		
		growBox.getComponent().addMouseMotionListener(new MouseMotionAdapter()	
		{	// Resize handling
			@Override
			public void mouseDragged(MouseEvent e)
			{
				// Converting to parent coordinates lets the pointer position give the new width
				// and height directly.
				MouseEvent me = SwingUtilities.convertMouseEvent((Component)e.getSource(), e, parent);
				Point mp = me.getPoint();

				Dimension sd = parent.getSize();
				// Adds 15 px past the pointer to keep the handle under it. For example, a pointer
				// at (300, 200) gives 315 x 215 before the minimum size is applied.
				sd.height = mp.y + 15;
				sd.width = mp.x + 15;

				Dimension min = parent.getMinimumSize();

				if (min.width > sd.width)
					sd.width = min.width;
				if (min.height > sd.height)
					sd.height = min.height;

				parent.setSize(sd);
				
				super.mouseDragged(e);
			}
		});

        growBox.getComponent().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                super.mouseReleased(e);
            }
        });
		
	}

	private void doExit()
	{
		if (exitTimer.isRunning())
			exitTimer.stop();

		System.out.println("This is where the shrink animation would go!");
	}

	public boolean isVisible()
	{
		return parent.isVisible();
	}

	private Point mousePressed = null;
	private Point framePos = null;
	private boolean allowDrag = false;
	private boolean mouseInside = false;

	@Override
	protected void processMouseEvent(MouseEvent me, JLayer<? extends JComponent> layer)
	{
		if (me.getID() == MouseEvent.MOUSE_ENTERED)
		{	// Popup
			// Repeated ENTERED events from crossing child components are ignored after the first.
			if (!mouseInside)
			{
				mouseInside = true;
				// We are inside so no need to do the exit timer.
				if (isVisible() && exitTimer.isRunning())
				{
					exitTimer.stop();
				}
	
				// Fades in only when the popup is not already fully opaque.
				if (parent.getAlpha() < alphaMax)
					doForwardAnimation();
			}
		}
		else if (me.getID() == MouseEvent.MOUSE_EXITED)
		{	// Auto-hide - timer
			// If the layer.getMousePosition() != null, then we didn't REALLY exit.  Just crossed on a child component.
			if (layer.getMousePosition() == null)
			{
				mouseInside = false;

				if (isVisible())
				{
					exitTimer.setRepeats(false);
					exitTimer.start();
				}

				// The fade-out runs whether or not the exit timer was started.
				doReverseAnimation();
			}
		}
		else if (me.getID() == MouseEvent.MOUSE_PRESSED)
		{	// Move handling
			handleMousePressed(me, layer);
		}
		else if (me.getID() == MouseEvent.MOUSE_RELEASED)
		{	// Move handling
			// A release ends the move; the next drag needs a new press to set this state again.
			mousePressed = null;
			framePos = null;
			allowDrag = false;
		}

		super.processMouseEvent(me, layer);

	}

	private void handleMousePressed(MouseEvent me, JLayer<? extends JComponent> layer)
	{
		Point mp = layer.getMousePosition();
		// A press outside the layer records nothing, so allowDrag stays false.
		if (mp == null)
		{
			return;
		}

		mousePressed = me.getLocationOnScreen();
		// The move origin is read from parent, where moves are applied.
		framePos = parent.getLocation();

		// Try to piggyback on standard handling to detect if they should be allowed to drag the window
		Point point = me.getLocationOnScreen();
		// We do this check first because the layer may not have a view yet.
		Component c = layer.getView();
		// It seems that we cannot convert a screen point if there isn't a component in which to base it on.
		if (c != null)
		{
			SwingUtilities.convertPointFromScreen(point, layer.getView());
			Object source = me.getSource();
			if (source instanceof Component)
			{
				Component deep = SwingUtilities.getDeepestComponentAt((Component)me.getSource(), me.getX(), me.getY());
				if (deep != null)
				{
					// Just broad quick standard... and not allowing things to drag hitting scroll panes etc.
					MouseMotionListener[] listeners = deep.getMouseMotionListeners();
					// Only components without motion listeners start a move, so scroll bars and
					// similar controls keep their own drags.
					if (listeners.length == 0)
					{
						allowDrag = true;
					}
				}
				else
				{
					allowDrag = true;
				}
			}
		}
	}

	@Override
	protected void processMouseMotionEvent(MouseEvent e, JLayer<? extends JComponent> layer)
	{
		if (e.getID() == MouseEvent.MOUSE_DRAGGED)
		{	// Move handling via mouse drag.  Highly dependent on MouseEvent.MOUSE_PRESSED being called first!
			// Dragged events are never passed to super, whether or not a move happens.
			if (allowDrag)
			{
				doDrag(e);
			}
		}
		else
		{
			super.processMouseMotionEvent(e, layer);
		}
	}

	private void doDrag(MouseEvent e)
	{
		Point screenPoint = e.getLocationOnScreen();
		// Nothing is done while the pointer is still at the press point.
		if (screenPoint.x != mousePressed.x || screenPoint.y != mousePressed.y)
		{
			int xDiff = screenPoint.x - mousePressed.x;
			int yDiff = screenPoint.y - mousePressed.y;

			// For example, a press at (400, 300) with the frame at (100, 50), dragged to (420,
			// 310), moves it to (120, 60).
			Point localPoint = new Point(framePos.x + xDiff, framePos.y + yDiff);
			parent.setLocation(localPoint);
		}
	}

	public void setResizable(boolean resizable)
	{
		growBox.setVisible(resizable);
	}

	public void setClosable(boolean closable)
	{
		closeBox.setVisible(closable);
	}

}
