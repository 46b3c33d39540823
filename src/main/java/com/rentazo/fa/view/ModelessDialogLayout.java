/*
 * Adapts a modeless Swing dialog to the ContainerLayout contract, so a view can live in a dialog
 * owned by an ILFrame that does not block other windows. The dialog is built once in the
 * constructor, and nearly every later call reads or changes that one instance, so the constructor
 * must run first. Most methods forward directly to the dialog. Frame-only features such as window
 * state, client properties, maximizing and title-bar actions do nothing here, and getJFrame
 * answers with the application's main window instead.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.applet.AllApplet;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.util.List;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JRootPane;

public class ModelessDialogLayout extends ContainerLayout
{

    /**
     * Assigned only in the constructor, so every forwarding method works on the same dialog, and
     * its listeners and settings persist for the layout's life.
     */
    private NILDialog dialog = null;
    /**
     * Owner window given at construction; its only use here is to parent the dialog.
     */
    private ILFrame iLFrame = null;

    /**
     * The parent becomes the dialog's owner and name is handed to NILDialog unchanged; MODELESS
     * means showing the dialog does not block input to other windows.
     */
    public ModelessDialogLayout(ILFrame parent, String name)
    {
        super();
        this.iLFrame = parent;
        dialog = new NILDialog(iLFrame, name, Dialog.ModalityType.MODELESS);
    }

    /**
     * Lets shared ContainerLayout code branch on the kind of window; this class always reports
     * MODELESS_DIALOG.
     */
    protected NFrameType getFrameType()
    {
        return NFrameType.MODELESS_DIALOG;
    }

    public Container getFrame()
    {
        return dialog;
    }

    protected void setContentPane(Container contentPane)
    {
        dialog.setContentPane(contentPane);
    }

    protected void setResizable(boolean resizeable)
	{
		dialog.setResizable(resizeable);
	}

    public void setTitle(String title)
    {
        dialog.setTitle(title);
    }

	protected String getTitle()
	{
		return dialog.getTitle();
	}


	/**
	 * Only prints a notice; the action is not registered anywhere, so callers must not rely on it
	 * ever firing.
	 */
	protected void registerTitleBarVisibleAction(Action action)
	{
		StringOut.println("ModelessDialogLayout.registerTitleBarVisibleAction is not implemented in ModelessDialogLayout. Request being ignored.");
	}

	protected void setAlwaysOnTop(boolean alwaysOnTop)
	{
		dialog.setAlwaysOnTop(alwaysOnTop);
	}

	protected boolean isAlwaysOnTop()
	{
		return dialog.isAlwaysOnTop();
	}

	protected void addWindowListener(WindowListener windowListener)
	{
		dialog.addWindowListener(windowListener);
	}

	protected void removeWindowListener(WindowListener windowListener)
	{
		dialog.removeWindowListener(windowListener);
	}

	protected void addComponentListener(ComponentListener componentListener)
	{
		dialog.addComponentListener(componentListener);
	}

	protected void removeComponentListener(ComponentListener componentListener)
	{
		dialog.removeComponentListener(componentListener);
	}

	protected void addFocusListener(FocusListener focusListener)
	{
		dialog.addFocusListener(focusListener);
	}

	protected void setDefaultCloseOperation(int defaultCloseOperation)
	{
		dialog.setDefaultCloseOperation(defaultCloseOperation);
	}

	protected void setFont(Font font)
	{
		dialog.setFont(font);
	}

	/**
	 * Returns the argument itself, not a value read back from the dialog.
	 */
	protected List<Image> setIconImages(List<Image> icons)
	{
		dialog.setIconImages(icons);
		return icons;
	}

	protected void setJMenuBar(JMenuBar menuBar)
	{
		dialog.setJMenuBar(menuBar);
	}

	protected JMenuBar getJMenuBar()
	{
		return dialog.getJMenuBar();
	}

	/**
	 * The dialog is not a JFrame, so callers that need one get the application's main window from
	 * AllApplet instead.
	 */
	protected JFrame getJFrame()
	{
		return AllApplet.getMainWindowJFrame();
	}

	protected void validate()
	{
		dialog.validate();
	}

	protected void invalidate()
	{
		dialog.invalidate();
	}

	protected void repaint()
	{
		dialog.repaint();
	}

	/**
	 * Creates the dialog's native peer and makes it displayable without showing it; after this,
	 * AWT no longer lets setUndecorated change.
	 */
	protected void addNotify()
	{
		dialog.addNotify();
	}

    /**
     * Package-private, unlike the rest; AWT accepts this only while the dialog is not displayable,
     * so call it before addNotify, pack or show.
     */
    void setUndecorated(boolean undecorated)
    {
        dialog.setUndecorated(undecorated);
    }

    protected void pack()
	{
		dialog.pack();
	}

	protected int getDefaultCloseOperation()
	{
		return dialog.getDefaultCloseOperation();
	}

	protected Container getContentPane()
	{
		return dialog.getContentPane();
	}

	protected int getWidth()
	{
		return dialog.getWidth();
	}

	protected int getHeight()
	{
		return dialog.getHeight();
	}

	protected int getX()
	{
		return dialog.getX();
	}

	protected int getY()
	{
		return dialog.getY();
	}

	protected JRootPane getRootPane()
	{
		return dialog.getRootPane();
	}

	protected Dimension getPreferredSize()
	{
		return dialog.getPreferredSize();
	}

	protected Dimension getSize()
	{
		return dialog.getSize();
	}

	protected Dimension getMinimumSize()
	{
		return dialog.getMinimumSize();
	}

	protected Dimension getMaximumSize()
	{
		return dialog.getMaximumSize();
	}

	protected Toolkit getToolkit()
	{
		return dialog.getToolkit();
	}

	protected Point getLocation()
	{
		return dialog.getLocation();
	}

	protected void setSize(Dimension size)
	{
		dialog.setSize(size);
	}

	protected void setSize(int width, int height)
	{
		dialog.setSize(width, height);
	}

	/**
	 * Uses the deprecated Component.show, which behaves like setVisible(true).
	 */
	protected void show()
	{
		dialog.show();
	}

	protected void setVisible(boolean tf)
	{
		dialog.setVisible(tf);
	}

	protected void hide()
	{
		dialog.hide();
	}

	protected boolean isVisible()
	{
		return dialog.isVisible();
	}

	protected boolean isShowing()
	{
		return dialog.isShowing();
	}

	protected void toFront()
	{
		dialog.toFront();
	}

	protected void setBounds(int x, int y, int width, int height)
	{
		dialog.setBounds(x, y, width, height);
	}

	protected Rectangle getBounds()
	{
		return dialog.getBounds();
	}

	/**
	 * Iconified and maximized states belong to frames, so this and setExtendedState ignore their
	 * argument.
	 */
	protected void setState(int state)
	{
		// not supported in modeless dialog
	}

	protected void setExtendedState(int state)
	{
		// not supported in modeless dialog
	}

	/**
	 * Always answers 0, the value of Frame.NORMAL, whatever the dialog is doing.
	 */
	protected int getExtendedState()
	{
		// not supported in modeless dialog
		return 0;
	}

	protected void setBackground(Color bg)
	{
		dialog.setBackground(bg);
	}

	protected void setCursor(Cursor cursor)
	{
		dialog.setCursor(cursor);
	}

	protected void requestFocus()
	{
		dialog.requestFocus();
	}

	protected boolean isActive()
	{
		return dialog.isActive();
	}

	protected Image createImage(int width, int height)
	{
		return dialog.createImage(width, height);
	}

	protected Insets getInsets()
	{
		return dialog.getInsets();
	}

	/**
	 * Ignored: the key and value are discarded.
	 */
	protected void putClientProperty(Object key, Object value)
	{
		// not supported in modeless dialog
	}

	protected void paint(Graphics g)
	{
		dialog.paint(g);
	}

	protected void setLocation(int x, int y)
	{
		dialog.setLocation(x, y);
	}

	protected void setLocation(Point point)
	{
		dialog.setLocation(point);
	}

    protected void dispose()
    {
        dialog.dispose();
    }

    /**
     * Goes through View's helper with this dialog; addKeyListener below instead attaches the
     * listener straight to the dialog.
     */
    protected void removeViewKeyListener(KeyListener cfkl)
    {
        View.removeViewKeyListener(dialog, cfkl);
    }

    protected void addViewKeyListener(KeyListener cfkl)
    {
        View.addViewKeyListener(dialog, cfkl);
    }

    protected void addKeyListener(KeyListener cfkl)
    {
        dialog.addKeyListener(cfkl);
    }

    /**
     * Hands the dialog and c to ViewUtil, which does the positioning.
     */
    protected void centerOnParent(Component c)
    {
        ViewUtil.centerOnParent(dialog, c);
    }

    /**
     * As with the state calls, maximizing and window-on-top requests are ignored for a dialog;
     * setAlwaysOnTop above still reaches it.
     */
    protected void setMaximizable(boolean max)
    {
        // not supported!
    }

    protected void setWindowOnTop(boolean onTop)
    {
        // not supported!
    }

	/**
	 * Bounds of the graphics device the dialog is on, in virtual-screen coordinates, so on several
	 * monitors x and y may be non-zero or negative.
	 */
	protected Rectangle getScreenBounds() 
	{
		return dialog.getGraphicsConfiguration().getBounds();
	}
	


	/**
	 * The dialog itself is reported as this layout's active component.
	 */
	@Override
	protected Component getActiveComp() {
		return dialog;
	}
}
