package com.rentazo.fa.view.common.ui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JToggleButton;
import javax.swing.border.Border;

/**
 * Toggle button whose face is drawn by its own border ("my border", a ColoredRoundBorder unless set
 * otherwise) in the button's background colour, under the text and icon; a selected button is
 * drawn pressed. The button's real
 * border only supplies the insets: those of my border, or the ones set with setBorderInsets,
 * plus the margin when margins are on. Subclasses adjust defaults in initSubclass.
 */
public class NColoredToggleButton extends JToggleButton
{
    private Border myBorder;
    private Insets borderInsets = null;
    private boolean useMargins = false;
    private boolean lastInputMethodKeyPress = false;

    public NColoredToggleButton()
    {
        super();
        init();
    }

    public NColoredToggleButton(Action a)
    {
        super(a);
        init();
    }

    public NColoredToggleButton(Icon icon)
    {
        super(icon);
        init();
    }

    public NColoredToggleButton(String text)
    {
        super(text);
        init();
    }

    public NColoredToggleButton(String text, Icon icon)
    {
        super(text, icon);
        init();
    }

    public NColoredToggleButton(String text, Icon icon, boolean selected)
    {
        super(text, icon, selected);
        init();
    }

    private void init()
    {
        setOpaque(false);
        setContentAreaFilled(false);
        setRolloverEnabled(true);
        myBorder = new ColoredRoundBorder();
        super.setBorder(new FaceInsetsBorder());
        initSubclass();
    }

    /**
     * Called at the end of every constructor, for subclasses to change the defaults.
     */
    protected void initSubclass()
    {
    }

    /**
     * The border that draws the button's face.
     */
    public void setMyBorder(Border border)
    {
        myBorder = border;
        revalidate();
        repaint();
    }

    public Border getMyBorder()
    {
        return myBorder;
    }

    /**
     * Fixes the insets around the text and icon, in place of those of my border.
     */
    public void setBorderInsets(Insets insets)
    {
        borderInsets = insets == null ? null : (Insets) insets.clone();
        revalidate();
        repaint();
    }

    /**
     * Copies the insets the face gives around the text and icon into insets and returns it.
     */
    public Insets getBorderInsets(Insets insets)
    {
        Insets current = faceInsets(this);
        insets.set(current.top, current.left, current.bottom, current.right);
        return insets;
    }

    /**
     * Whether the margin (setMargin) is added to the face insets.
     */
    public void setUseMargins(boolean useMargins)
    {
        this.useMargins = useMargins;
        revalidate();
        repaint();
    }

    public boolean isUseMargins()
    {
        return useMargins;
    }

    /**
     * A disabled button is drawn light grey, instead of faded, when my border supports it.
     */
    public void setPaintDisabledGray(boolean paintDisabledGray)
    {
        if (myBorder instanceof ColoredRoundBorder)
        {
            ((ColoredRoundBorder) myBorder).setPaintDisabledGray(paintDisabledGray);
            repaint();
        }
    }

    /**
     * True when the button was last operated from the keyboard rather than the mouse.
     */
    public boolean isLastInputMethodKeyPress()
    {
        return lastInputMethodKeyPress;
    }

    @Override
    protected void processKeyEvent(KeyEvent e)
    {
        if (e.getID() == KeyEvent.KEY_PRESSED)
            lastInputMethodKeyPress = true;
        super.processKeyEvent(e);
    }

    @Override
    protected void processMouseEvent(MouseEvent e)
    {
        if (e.getID() == MouseEvent.MOUSE_PRESSED)
            lastInputMethodKeyPress = false;
        super.processMouseEvent(e);
    }

    /**
     * The face first, then the text and icon over it.
     */
    @Override
    protected void paintComponent(Graphics g)
    {
        if (myBorder != null)
            myBorder.paintBorder(this, g, 0, 0, getWidth(), getHeight());
        super.paintComponent(g);
    }

    private Insets faceInsets(Component c)
    {
        Insets insets;
        if (borderInsets != null)
            insets = (Insets) borderInsets.clone();
        else if (myBorder != null)
            insets = (Insets) myBorder.getBorderInsets(c).clone();
        else
            insets = new Insets(0, 0, 0, 0);
        if (useMargins)
        {
            Insets margin = getMargin();
            if (margin != null)
            {
                insets.top += margin.top;
                insets.left += margin.left;
                insets.bottom += margin.bottom;
                insets.right += margin.right;
            }
        }
        return insets;
    }

    /**
     * The component border: it paints nothing (the face is painted under the content) and gives
     * the face insets.
     */
    private class FaceInsetsBorder implements Border
    {
        @Override
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
        {
        }

        @Override
        public Insets getBorderInsets(Component c)
        {
            return faceInsets(c);
        }

        @Override
        public boolean isBorderOpaque()
        {
            return false;
        }
    }
}
