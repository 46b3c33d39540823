/*
 * Hosts an OEExecutionTrackingView inside an NPopup window and forwards message display, font and
 * layout calls to it. The constructor hands the superclass an empty JPanel and zero size.
 * initPrivate then fills the popup's component with the view and sizes the window to scaled
 * defaults. The show methods pass one message or a list, with optional tracking info, to the view
 * and then make the window visible, while addToShow passes them without showing it. dispose
 * releases the view and the window at most once, guarded by an atomic flag.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.common.ui.NPopup;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.plaf.FontUIResource;

/**
 * Wrapper class around the OEExecutionTrackingView class.
 */

public class OEExecutionTrackingFrame extends NPopup
{
	public final static String LAYOUT_ID = "OETrackingE";

	/*
	 * the default height of this frame
	 */
	private final static int DEFAULT_FRAME_HEIGHT = ScaleUtil.deriveSize(600);

	/*
	 * the default width of this frame
	 */
	private final static int DEFAULT_FRAME_WIDTH = ScaleUtil.deriveSize(1200);

	/**
	 * Title of this frame.
	 */
	private static String TRACK_EXECUTIONS_TITLE = "Track Executions";

	/**
	 * The creation time in milliseconds is appended to the prefix, and the result is handed to the
	 * view as its identifier.
	 */
	protected String frameID = "OEMessageReceivedEvent"
			+ String.valueOf(System.currentTimeMillis());

	private JComponent trackingMainPanel;
	private OEExecutionTrackingView view;
	private AtomicBoolean disposed = new AtomicBoolean(false);

	/**
	 * Constructor
	 * 
	 * @param parentFrame the frame that owns this popup
	 */
	public OEExecutionTrackingFrame(JFrame parentFrame)
	{
		super(parentFrame, new JPanel(), 0, 0, TRACK_EXECUTIONS_TITLE, false,
				true);

		// Init failures are printed and logged but not rethrown, so a frame can exist with a null
		// view; dispose, setViewFont and the layout methods check for that.
		try
		{
			initPrivate();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			StringOut.printException("OEExecutionTrackingFrame - exception on init", e); //$NON-NLS-1$
		}
	}

	public void setTitle(String inTitle)
	{
		super.setTitle(inTitle);
	}

	/**
	 * Builds the content of this window.
	 */
	private void initPrivate()
	{
		setTitle(TRACK_EXECUTIONS_TITLE);

		view = new OEExecutionTrackingView(getJFrame(), frameID, false);

		// The popup's own component becomes the container; switching it to BorderLayout lets the
		// view fill the whole area.
		trackingMainPanel = getComponentActual();

		trackingMainPanel.setOpaque(true);

		trackingMainPanel.setLayout(new BorderLayout());

		trackingMainPanel.add(view, BorderLayout.CENTER);

		/*
		 * Size the window to its default size.
		 */
		setSize(new Dimension(DEFAULT_FRAME_WIDTH, DEFAULT_FRAME_HEIGHT));
		// The window starts at the top-left corner and is centred only when the parent frame is
		// already showing; otherwise it stays at (0,0).
		setLocation(0, 0);
		if (getJFrame().isShowing())
		{
			ViewUtil.centerOnParent(getJFrame(), getContentPane());
		}

		setResizable(true);

		// Closing only hides the window, so the view and its messages survive for a later show;
		// dispose must be called to release them.
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
	}

	public void dispose()
	{
		// compareAndSet flips the flag once, so a second or concurrent call finds it already true
		// and skips both view.dispose and super.dispose.
		if (disposed.compareAndSet(false, true))
		{
			if (view != null)
				view.dispose();
			super.dispose();
		}
	}

	public String getFrameID()
	{
		return frameID;
	}

	/**
	 * Set the state of the frame (ie minimize, maximize, etc.).
	 * 
	 * @param state
	 *            - New state.
	 */
	public void setState(int state)
	{
		getJFrame().setState(state);
	}

	/**
	 * A null info tells the view there is no extra tracking context for this message.
	 */
	public void show(OEMessage message)
	{
		view.show(message, null);
		super.setVisible(true);
	}

	public void show(OEMessage message, OEExecutionTrackingInfo info)
	{
		view.show(message, info);
		super.setVisible(true);
	}

	public void show(ArrayList<OEMessage> messages)
	{
		view.show(messages, null);
		super.setVisible(true);
	}

	public void show(ArrayList<OEMessage> messages,
			OEExecutionTrackingInfo info)
	{
		view.show(messages, info);
		super.setVisible(true);
	}

	// same as above but doesn't show the view
	public void addToShow(OEMessage message)
	{
		view.addToShow(message, null);
	}

	public void addToShow(OEMessage message, OEExecutionTrackingInfo info)
	{
		view.addToShow(message, info);
	}

	public void addToShow(ArrayList<OEMessage> messages)
	{
		view.addToShow(messages, null);
	}

	public void addToShow(ArrayList<OEMessage> messages,
			OEExecutionTrackingInfo info)
	{
		view.addToShow(messages, info);
	}

	public void setViewFont(Font font)
	{
		// Look-and-feel default fonts are FontUIResource instances; ignoring them keeps a font the
		// user chose from being replaced when defaults are reapplied.
		if (font instanceof FontUIResource)
			/*
			 * Don't set to default font!
			 */
			return;
		else if (view != null)
		{
			view.setViewFont(font);
		}
	}

	/**
	 * The frame's own font is never changed; every font request is routed to the view through the
	 * same UIResource check.
	 */
	public void setFont(Font font)
	{
		setViewFont(font);
	}

	public String getLayoutID()
	{

		return LAYOUT_ID;
	}

	/**
	 * Superclass settings are applied first, then the view's, under the same name and settings
	 * object; saveLayout uses the same order.
	 */
	public void loadLayout(String name, SettingsData layout)
	{
		super.loadLayout(name, layout);
		if (view != null)
			view.loadLayout(name, layout);
	}

	public void saveLayout(String name, SettingsData layout)
	{
		super.saveLayout(name, layout);
		if (view != null)
			view.saveLayout(name, layout);

	}
}
