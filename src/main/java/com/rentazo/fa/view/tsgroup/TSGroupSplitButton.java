package com.rentazo.fa.view.tsgroup;

import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.common.ui.ColorConstants;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.util.ScaleUtil;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Icon;
import javax.swing.SwingConstants;
import javax.swing.plaf.FontUIResource;

/**
 * TSGroupSplitButton is a button split into a main action area and a "more" arrow area on its right side,
 * each area firing its own action listener.
 * 
 */

public class TSGroupSplitButton extends NColoredButton
{
        /**
         * Action command on events sent to the more-action listener; the main action uses the
         * button's own action command.
         */
        public static final String MORE_ACTION_COMMAND = "MORE-ACTION";
        
        private int iconAreaWidth = 0;
        private int minimumWidth = 0;
        
        private ButtonMouse mouseListener;
        
        private ActionListener buttonAction;
        private ActionListener moreAction;
                
        private AtomicBoolean isDisposed = new AtomicBoolean (false);
               
        public TSGroupSplitButton (String text, String qaName, boolean isToolbar)
        {
            super (text);
            setName (qaName);
            
            Icon icon = ImageUtil.loadImageIcon ("/com/rentazo/fa/resources/images/SVG/down-arrow.svg", 10);        
            setIcon (icon);         
            setHorizontalTextPosition (SwingConstants.LEADING);
            setHorizontalAlignment (SwingConstants.TRAILING);
            setFocusable (false);
            setUseMargins (false);
            
            if (LAFSettings.isNimbusLookAndFeel ())
            {
                setIconTextGap (ScaleUtil.deriveSize (7));
                setBorderInsets (new Insets (3, 6, 4, 5));
                // Width of the arrow area at the right edge. It is used both to place the
                // separator and to decide which action a click fires; Nimbus adds one more scaled
                // pixel and one more fixed pixel than other looks.
                iconAreaWidth = icon.getIconWidth () + ScaleUtil.deriveSize (4) + 4; 
            }
            else
            {
                setIconTextGap (ScaleUtil.deriveSize (6));           
                setBorderInsets (new Insets (3, 5, 3, 4));
                iconAreaWidth = icon.getIconWidth () + ScaleUtil.deriveSize (3) + 3; 
            }
            
            mouseListener = new ButtonMouse ();
            addMouseListener (mouseListener);
        }
                        
        public void setFont (Font font)
        {
            super.setFont (font);
            
            // the font sent here could be a derived Font version or the default UIFontResource,
            //  only proceed if it is not a FontUIResource
            if (!(font instanceof FontUIResource))
            {
                // now update the minimum width
                FontMetrics fm = getFontMetrics (font);
                // The preferred width must fit three "m" characters plus the arrow area and
                // padding. FontUIResource fonts set by the look and feel are skipped, so
                // minimumWidth stays 0 until a derived font is set.
                int width = fm.stringWidth ("mmm");
                
                minimumWidth = width + iconAreaWidth + ScaleUtil.deriveSize (3) + 3;
            }
        }
        
        public Dimension getMinimumSize ()
        {
            // keep original minimum size
            return super.getMinimumSize ();
        }
        
        public Dimension getPreferredSize ()
        {
            Dimension dim = super.getPreferredSize ();
            
            // A minimumWidth of 0 means no derived font has been applied, so the look-and-feel
            // size is used unchanged.
            if ((minimumWidth != 0) && (dim.width < minimumWidth))
            {
                dim.width = minimumWidth;
            }
            
            return dim;            
        }
        
        
        /**
         * compareAndSet makes the cleanup run once, even if dispose is called repeatedly or from
         * several threads. Afterwards clicks fire nothing, because both listeners are null.
         */
        public void dispose ()
        {
            if (isDisposed.compareAndSet (false, true))
            {
                if (mouseListener != null)
                {
                    removeMouseListener (mouseListener);
                }

                mouseListener = null;
                moreAction = null;
                buttonAction = null;
            }
        }

        /**
         * Replaces any earlier listeners; a null listener leaves its area doing nothing when
         * clicked.
         */
        public void addActionListeners (ActionListener buttonAction, ActionListener moreAction)
        {
            this.buttonAction = buttonAction;
            this.moreAction = moreAction;
        }
                
        private void doButtonAction ()
        {
            if (isEnabled ())
            {
                if (buttonAction != null)
                {
                    buttonAction.actionPerformed (new ActionEvent (this, ActionEvent.ACTION_PERFORMED, getActionCommand ()));
                }
            }
        }
        
        private void doMoreAction ()
        {
            if (isEnabled ())
            {
                if (moreAction != null)
                {
                    moreAction.actionPerformed (new ActionEvent (this, ActionEvent.ACTION_PERFORMED, MORE_ACTION_COMMAND));
                }
            }
        }
                        
        public void paintComponent (Graphics g)
        {
            super.paintComponent(g);
        }
            
        public void paint (Graphics g)
        {
            super.paint (g);
            
            // draw a separator line depending on the style
            Insets insets = getInsets ();
            
            // The separator sits one pixel left of the arrow area, drawn as a dark line followed
            // by a light one.
            int x = getWidth () - iconAreaWidth - 1;
            
            // draw the primary separator line color
            g.setColor (ColorConstants.black60);
            g.drawLine (x, insets.top + 1, x, getHeight () - insets.bottom - 1);
            
            // draw the secondary highlight separator line color
            g.setColor (ColorConstants.white60);
            g.drawLine (x + 1, insets.top + 1, x + 1, getHeight () - insets.bottom - 1);
        }
        
        /**
         * ButtonMouse listens for left button clicks. A click that falls to the right of the separator drawn between the
         * main button and the "more" button uses the moreAction listener, any other click the buttonAction listener;
         * the event is then tagged as consumed.
         * 
         */
        private class ButtonMouse extends MouseAdapter
        {                
            public void mousePressed (MouseEvent e)
            {                    
                processMouseEvent (e);     
            }
            
            public void mouseReleased (MouseEvent e)
            {                  
                processMouseEvent (e);
            }
            
            public void mouseClicked (MouseEvent e)
            {                                    
                processMouseEvent (e);
            }
            
            private void processMouseEvent (MouseEvent e)
            {
                // if it was already consumed, then do nothing, let it pass on
                if (e.isConsumed () || e.isPopupTrigger ())
                {
                    return;
                }
              
                // perform the action on a clean click
                if (e.getClickCount () == 1)
                {
                    // do the more action if on the icon part of the button
                    if (isLeftMouseButton (e))
                    {
                        // The split falls at getWidth() - iconAreaWidth. A click on the dark
                        // separator line fires the main action, and a click on the light line
                        // fires the more action.
                        if (e.getX () >= (TSGroupSplitButton.this.getWidth () - iconAreaWidth))
                        {
                            doMoreAction ();
                        }
                        else
                        {
                            doButtonAction ();
                        }
                        
                        // Only handled left-button single clicks are consumed; other buttons and
                        // repeated clicks pass through.
                        e.consume ();
                    }
                }                
            }
            
            /**
             * AWT clears a button's down mask for its own release and click events. So in practice
             * only the press passes this check, and each click fires one action.
             */
            private boolean isLeftMouseButton (MouseEvent evt)
            {
                return ((evt.getButton () == MouseEvent.BUTTON1) && ((evt.getModifiersEx () & InputEvent.BUTTON1_DOWN_MASK) == InputEvent.BUTTON1_DOWN_MASK));
            }
        }
}
