package com.rentazo.fa.view;

import com.rentazo.util.StringOut;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Objects;

import javax.swing.JTextField;
import javax.swing.text.Caret;
import javax.swing.text.Document;

/**
 * Selects all text when a mouse press is what gives the field focus, on the release that ends that
 * press. The expected sequence is: press while unfocused, focus gained, any number of drags, then
 * release. Any other event in between resets the sequence, so keyboard focus or a click in an
 * already focused field leaves the caret alone.
 */
public class SelectAllMouseReleasedFocusListener implements FocusListener, MouseListener, MouseMotionListener
{

    private long pressedTime = 0;
    private boolean hasFocus = false; 
    /**
     * Id of the last event in the current sequence; -1 means no sequence is in progress. The AWT
     * mouse and focus ids compared against it are distinct, so both kinds can share this field.
     */
    private int lastEvent = -1;
    private JTextField textField;
    // to debug issues add this as a JVM arg 
    // java -DdebugSelectAllMouseFocusHandler=true YourMainClass 
    private static final String DEBUG_TEXT = "debugSelectAllMouseFocusHandler";
    /**
     * Read once per instance from a system property, so setting the property later does not affect
     * existing listeners.
     */
    private boolean debugSpinner = Boolean.getBoolean(DEBUG_TEXT);
    
    public SelectAllMouseReleasedFocusListener(JTextField textField)
    {
        this.textField = Objects.requireNonNull(textField);
    }


// ------------------------------------------------------------------------
// TEXT FIELD MOUSE/FOCUS LISTENER METHODS
// when a mouse press gives this textField focus, select all the text on the
// following mouse release -- but not if the field already had focus
// ------------------------------------------------------------------------
    
    protected void resetEventSequenceTracking()
    {
        lastEvent = -1;
        pressedTime = 0;
        logDebug("<<<< event sequence reset >>>>");
    }
    
    
    @Override
    public void mousePressed(MouseEvent e)
    {
        if (!hasFocus)
        {
            resetEventSequenceTracking();
            logDebug("<<<< event sequence start >>>>");
            logDebug("==== mouse pressed");
            pressedTime = System.currentTimeMillis();
            lastEvent =  MouseEvent.MOUSE_PRESSED;
        }
        else // currently we have focus, so fall through to reset events
        {
            logDebug("==== mouse pressed, already had focus");
            resetEventSequenceTracking();
        }
    }

    @Override
    public void focusGained(FocusEvent e)
    {
        logDebug("==== focus gained");
        hasFocus=true;
        if (lastEvent==MouseEvent.MOUSE_PRESSED)
        {
            lastEvent=FocusEvent.FOCUS_GAINED;
        }
        else // focus not gained by a mouse press
        {
            resetEventSequenceTracking();
        }
    }
    
    @Override
    public void focusLost(FocusEvent e)
    {
        logDebug("==== focus lost");
        hasFocus=false;
        
        resetEventSequenceTracking();
    }
    
    @Override
    public void mouseDragged(MouseEvent e)
    {
        logDebug("==== mouse dragged");
        // A drag before the focus event keeps the press state instead of resetting it, so the
        // sequence survives drags reported ahead of focus gained.
        if (!hasFocus&&(lastEvent==MouseEvent.MOUSE_PRESSED)) return;
        if (hasFocus&&((lastEvent==FocusEvent.FOCUS_GAINED)||(lastEvent==MouseEvent.MOUSE_DRAGGED)))
        {
            lastEvent=MouseEvent.MOUSE_DRAGGED;
        }
        else
        {
            resetEventSequenceTracking();
        }
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
        logDebug("==== mouse released");
        checkSelectAll(e);
        // Always reset after the check, so one press can trigger at most one select-all.
        resetEventSequenceTracking();
    }


    private void checkSelectAll(MouseEvent e)
    {
        logDebug("check select all now");
        if (hasFocus &&((lastEvent==FocusEvent.FOCUS_GAINED)||(lastEvent==MouseEvent.MOUSE_DRAGGED)))
        {
            if (isMouseWithinSelectAllArea(e))
            {
                long releasedTime = System.currentTimeMillis();
                // Press-to-release limit: pressed at 10,000 ms and released at 11,199 ms selects;
                // released at 11,200 ms does not.
                if (releasedTime - pressedTime < 1200)
                {
                    logDebug("select all now");
                    selectAllNow();
                }
                else
                {
                    logDebug("select all now - Nope, you exceeded allowed mouse release time");
                }
            }
        }          
    }


    @Override
    public void mouseExited(MouseEvent e)
    {
        // do nothing
    }
    
    @Override
    public void mouseEntered(MouseEvent e)
    {
        // do nothing
    }
    
    @Override
    public void mouseMoved(MouseEvent e)
    {
        // do nothing
    }
    
    @Override
    public void mouseClicked(MouseEvent e)
    {
        // do nothing
    }


    private boolean isMouseWithinSelectAllArea(MouseEvent e)
    {
        Point mousePoint = e.getPoint();
        Rectangle bounds= new Rectangle(textField.getSize());
        boolean withinSelectAllBounds = textField.contains(mousePoint);
        if (!withinSelectAllBounds)
        {
            int xDistance = 0;
            int yDistance = 0;            
            
            int fieldLeft = bounds.x; // left
            int fieldRight = bounds.x+bounds.width-1; // right
            int fieldTop = bounds.y; //top
            int fieldBottom = bounds.y+bounds.height-1; // bottom
            if (mousePoint.x<=fieldLeft)
            {
                xDistance=fieldLeft-mousePoint.x; // outside or on the left
            }
            else if (mousePoint.x>=fieldRight)
            {
                xDistance=mousePoint.x-fieldRight; // outside or on the right
            }
            if (mousePoint.y<=fieldTop)
            {
                yDistance=fieldTop-mousePoint.y; // outside or on the top
            }
            else if (mousePoint.y>=fieldBottom)
            {
                yDistance=mousePoint.y-fieldBottom; // outside or on the bottom
            }
            
            logDebug("bounds:"+bounds+",  mouse x,y:("+mousePoint.x+","+mousePoint.y+")");
            logDebug("x-distance:"+xDistance+" y-distance:"+yDistance);
            // Tolerance grows with field height: a 20-pixel-high field accepts a release up to 39
            // pixels away on each axis, since both comparisons are strict.
            int maxDistanceAwayOnMouseReleased = bounds.height*2;
            logDebug("max distance away allowed:"+maxDistanceAwayOnMouseReleased);

            if (yDistance<maxDistanceAwayOnMouseReleased && xDistance<maxDistanceAwayOnMouseReleased)
            {
                // released close enough to the field in both directions
                withinSelectAllBounds=true;
            }
        }
        return withinSelectAllBounds;
    }
    
    void selectAllNow() {
        final Caret caret = textField.getCaret();
        final Document doc = textField.getDocument();
        // Nothing can be selected without a document and a caret.
        if (doc==null || caret==null) return;

        int txtlen = doc.getLength();
        int caretLen = Math.abs(caret.getDot() - caret.getMark());

        // if there is anything in the text field and it's not already selected, then go ahead
        // and select it
        if ((txtlen!=0) && (caretLen!=txtlen))
        {
            // setDot then moveDot leaves the mark at 0 and the dot at the end of the text.
            int fromIndex = 0;
            int toIndex = txtlen;
            // start selection
            caret.setDot(fromIndex);
            // move selection
            caret.moveDot(toIndex);
        }
    }
    
// ------------------------------------------------------------------------
// MISC PRIVATE UTILS
// ------------------------------------------------------------------------

    // convenience method to debug this listener
    private void logDebug(String text)
    {
        if (debugSpinner) StringOut.println("debugSelectAllMouseFocusHandler: "+text);
    }



}
