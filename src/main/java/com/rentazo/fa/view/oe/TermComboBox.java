package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.LongAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.view.DateTimeDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.oe.consolidator.auxiliary.position.RebalancePanel;
import com.rentazo.util.MarketHours;
import com.rentazo.util.NCalendar;
import com.rentazo.util.StringOut;

import java.awt.Component;
import java.awt.Container;
import java.awt.IllegalComponentStateException;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.FocusManager;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Time-in-force combo box. It keeps the expiration for GTD, GTW, GTM, GTY and GTT and reports
 * dates picked in the prompt to date listeners.
 */
public class TermComboBox extends JComboBox {

    private static final String ESCAPE_ACTION_KEY = "termComboBoxEscapeKeyAction";
    /**
     * Expiration of the current GTX selection; null until one is computed or set.
     */
    private OEFieldDateTime gtdEnd = null;
    /**
     * Default for the GTD prompt; recomputed on every setGTD call and never null afterwards.
     */
    GregorianCalendar symbolEndOfDay = null;
    boolean enablePromptIfGTD = true;
    /**
     * Set by a caller that has already changed the date, so the next GTD/GTT setGTD skips one
     * prompt and clears it.
     */
    boolean updatedByAction = false;
    private ArrayList<ChangeListener> dateUpdateListeners = new ArrayList<ChangeListener>();

    /**
     * Get the end date of this GTX order.
     *
     * @return OEFieldDateTime object for end date. null if no end date has
     *         been set.
     */
    public OEFieldDateTime getGTDEndDate() {
        return gtdEnd;
    }

    public boolean isEnablePromptIfGTD() {
        return enablePromptIfGTD;
    }

    public void setEnablePromptIfGTD(boolean enablePromptIfGTD) {
        this.enablePromptIfGTD = enablePromptIfGTD;
    }


    /**
     * The end of day comes from the symbol's attribute (in seconds) when present and non-zero,
     * otherwise from the market end of day. In both cases it is moved 24 hours ahead once it has
     * passed.
     */
    public void setEndOfDay(SymbolData symbolData)
    {
        this.symbolEndOfDay = null;
        if ( symbolData != null )
        {
            // Set end of market day which we will use later to prompt dialog
            long endMarketMillis = 0;

            if ( symbolData != null )
            {
                LongAD endDayAD = (LongAD )symbolData.getAttribute(210);
                if ( endDayAD!=null )
                {
                    // Seconds to milliseconds, multiplied as a long. Example: 3600
                    // becomes 3600000.
                    endMarketMillis = endDayAD.getLongValue()*1000L;
                }
            }
            if ( endMarketMillis == 0 )
            {
                GregorianCalendar endOfDay = MarketHours.getEndOfMarketDay(System.currentTimeMillis());
                endMarketMillis = endOfDay.getTimeInMillis();
            }
            // Once today's end has passed, default to the same time tomorrow. Example: end 16:00,
            // now 17:30 gives tomorrow 16:00.
            if ( System.currentTimeMillis() > endMarketMillis )
            {
                // end of day has already passed; use the next day's end
                endMarketMillis += NCalendar.TWENTY_FOUR_HOURS;
            }

            this.symbolEndOfDay = new GregorianCalendar();
            this.symbolEndOfDay.setTimeInMillis(endMarketMillis);
        }

        // Reached only when symbolData is null; the same fallback without the symbol attribute.
        if ( this.symbolEndOfDay == null )
        {
            // Therefore we need to compute end of day from moment and/or clock time
            GregorianCalendar endOfDay = MarketHours.getEndOfMarketDay(System.currentTimeMillis());
            long endMarketMillis = endOfDay.getTimeInMillis();
            if ( System.currentTimeMillis() > endMarketMillis )
            {
                // end of day has already passed; use the next day's end
                endMarketMillis += NCalendar.TWENTY_FOUR_HOURS;
            }
            this.symbolEndOfDay = new GregorianCalendar();
            this.symbolEndOfDay.setTimeInMillis(endMarketMillis);

        }
    }

    /**
     * Returns true if the currently selected index represents a GTD, GTW, GTM,
     * GTY or GTT order.
     *
     * @return boolean true if the selected item is GTD, GTW, GTM, GTY or GTT.
     */
    public boolean isGTD() {
        String item = (String)getSelectedItem();
        return (isGTD(item));
    }

    /**
     * Case sensitive; null is never GTD.
     */
    public static boolean isGTD(String item) {
        if(item != null) {
            if (item.equals("GTD") || item.equals("GTW") || item.equals("GTM")|| item.equals("GTY")|| item.equals("GTT")){
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the end date of this GTX order.
     *
     * @param gtdEnd -- end date of GTX order.
     */
    public void setGTDEndDate(OEFieldDateTime gtdEnd) {
        setGTDEndDateInternal(gtdEnd);
    }

    /**
     * Overloaded version of setGTD.
     */
    public void setGTD() {
        setGTD(null);
    }

    /**
     * Called by OE components to set the gtd selection. If the user hasn't
     * updated the GTD manually but instead selects a GTD from a menu, we'll
     * prompt the user to set the date and time of expiration.
     *
     * @param useGTDEndDate if true the prompt starts at the current end date.
     */
    public void setGTD(boolean useGTDEndDate) {
        setGTD(null, true, useGTDEndDate);
    }

    /**
     * Called by OE components to set the gtd selection. If the user hasn't
     * updated the GTD manually but instead selects a GTD from a menu, we'll
     * prompt the user to set the date and time of expiration.
     */
    public void setGTD(SymbolData sd) {
        setGTD(sd, true);
    }

    /**
     * Called by OE components to set the gtd selection. If the user hasn't
     * updated the GTD manually but instead selects a GTD from a menu, we'll
     * prompt the user to set the date and time of expiration.
     *
     * @param sd symbolData to use to check whether GTD is beyond end of day
     * @param showTime If true will allow a time to be picked in addition to
     *        date.
     */
    public void setGTD(SymbolData sd, boolean showTime) {
        setGTD(sd, showTime, false);
    }

    public void setGTD(SymbolData sd, boolean showTime, boolean useGTDEndDate) {
        setGTD(sd, showTime, useGTDEndDate, false);
    }

    public void setGTD(SymbolData sd, boolean showTime, boolean useGTDEndDate, boolean promptGTDEvenIfNotFocused) {
        setGTD(sd, showTime, useGTDEndDate, promptGTDEvenIfNotFocused, this);
    }

    /**
     * Called by OE components to set the gtd selection. If the user hasn't
     * updated the GTD manually but instead selects a GTD from a menu, we'll
     * prompt the user to set the date and time of expiration.
     *
     * @param sd symbolData to use to check whether GTD is beyond end of day
     * @param showTime If true will allow a time to be picked in addition to
     *        date.
     */
    public void setGTD(SymbolData sd, boolean showTime, boolean useGTDEndDate, boolean promptGTDEvenIfNotFocused,
            final Component promptRelativeToThisComp)
    {
        // Refreshed first so any prompt defaults to the current symbol's end of day.
        setEndOfDay(sd);

        Object item = getSelectedItem();
        if ( item != null && this.enablePromptIfGTD )
        {
            final Object finalItem = item;
            // Only GTD and GTT prompt; GTW, GTM and GTY are derived from now. Selected items are
            // assumed to be Strings.
            boolean isGTDorGTT = ((String) item).equals("GTD") || ((String) item).equals("GTT");
            // Prompts only while the box has focus unless the caller forces it, so a programmatic
            // selection opens no dialog.
            if ( (hasFocus() || promptGTDEvenIfNotFocused) && isGTDorGTT)
            {
                if (! this.updatedByAction)
                {
                    // Queued on the event dispatch thread so the current selection change
                    // completes before the dialog opens.
                    SwingUtilities.invokeLater(()->popupCalendar(showTime, useGTDEndDate, finalItem, promptRelativeToThisComp) );
                }
                else
                {
                    // when the user resets the end-of-order date and time in the action, we make a complete circle
                    // around and return back to this method and we suppress the prompt here
                    this.updatedByAction = false;
                }
            }
            else if(item.equals("GTW"))
            {
                GregorianCalendar gc = new NCalendar();
                // Example: chosen on the 3rd, it expires on the 10th at the current time of day.
                gc.add(Calendar.DATE, 7);
                OEFieldDateTime gtdEnd = new OEFieldDateTime(111, gc.getTime());
                // These derived dates do not notify date listeners; only a date picked in the
                // prompt does.
                setGTDEndDateInternal(gtdEnd);
            }
            else if(item.equals("GTM"))
            {
                GregorianCalendar gc = new NCalendar();
                // Calendar clamps to the month's length, so 31 January plus one month gives the
                // last day of February.
                gc.add(Calendar.MONTH, 1);
                OEFieldDateTime gtdEnd = new OEFieldDateTime(111, gc.getTime());
                setGTDEndDateInternal(gtdEnd);
            }
            else if(item.equals("GTY"))
            {
                GregorianCalendar gc = new NCalendar();
                gc.add(Calendar.YEAR, 1);
                OEFieldDateTime gtdEnd = new OEFieldDateTime(111, gc.getTime());
                setGTDEndDateInternal(gtdEnd);
            }
        }
    }

    private void popupCalendar(boolean showTime, boolean useGTDEndDate, Object item, Component relativeToThisComp)
    {
        Point screenPoint = null;

        // GTT shows only the time part of the dialog.
        boolean showCalendar = !((String)item).equals("GTT");

        Point rebalanceTableLocation = null;

        // screen point on screen -- will (should) work for order ticket, aux and otherwise
        try
        {
            // Throws when the component is not showing; the fallbacks below then apply.
            screenPoint = relativeToThisComp.getLocationOnScreen();
        }
        catch (IllegalComponentStateException icse)
        {
            StringOut.println("Unable to find location of " + relativeToThisComp.toString() + " on screen. Will make another attempt if active window is RebalancePanel.");
        }

        // otherwise, is this a position control (OETermComboBox) in the rebalance panel (need to track which window
        // is active and know how the panel was constructed)
        if ( screenPoint==null
                && relativeToThisComp instanceof OETermComboBox )
        {
            if ( FocusManager.getCurrentKeyboardFocusManager().getActiveWindow() instanceof RebalancePanel )
            {
                try
                {
                    rebalanceTableLocation = ( (RebalancePanel)FocusManager.getCurrentKeyboardFocusManager().getActiveWindow() ).getTable().getLocationOnScreen();
                } catch (IllegalComponentStateException icse) {
                    StringOut.println("Unable to find location of RebalancePanel table on screen.");
                    icse.printStackTrace();
                }
            }

            // This location is relative to the parent. It is shifted by the rebalance table's
            // screen position when known, otherwise used as is.
            screenPoint = relativeToThisComp.getLocation();

            if ( rebalanceTableLocation!=null
                    && screenPoint!=null )
            {
                screenPoint.translate((int) rebalanceTableLocation.getX(), (int) rebalanceTableLocation.getY());
            }
        }

        if(screenPoint == null){
            // Last resort: top-left of the screen.
            screenPoint = new Point(0,0);
        }

        Container parent = null;

        if(View.getParentILFrame(relativeToThisComp) != null){
            parent = View.getParentILFrame(relativeToThisComp).getFrame();
        }else{
            parent = View.getParentDialog(relativeToThisComp);
        }

        final DateTimeDialog dialog = new DateTimeDialog(parent,
                new NCalendar(),
                new Point(screenPoint.x, screenPoint.y),
                showCalendar , showTime, true, true);

        dialog.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), ESCAPE_ACTION_KEY);

        ActionMap actionMap = dialog.getRootPane().getActionMap();
        actionMap.put(ESCAPE_ACTION_KEY, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                dialog.setVisible(false);
            }
        });

        if(((String)item).equals("GTT")){
        }

        dialog.lockCalendar(new NCalendar());

        // Default value order: the current end date when asked for, then the symbol's end of day,
        // then 16:00:00.
        if (useGTDEndDate && this.gtdEnd!=null)
        {
            GregorianCalendar now = new GregorianCalendar();
            now.setTimeInMillis(this.gtdEnd.getDate().getTime());
            dialog.setCalendarDate(now);
            dialog.setVisible(true);
        }
        else if ( this.symbolEndOfDay!=null )
        {
            dialog.setCalendarDate(this.symbolEndOfDay);
            dialog.setCalendarComponent( Calendar.HOUR_OF_DAY, this.symbolEndOfDay.get(Calendar.HOUR_OF_DAY) );
            dialog.setCalendarComponent( Calendar.MINUTE, this.symbolEndOfDay.get(Calendar.MINUTE) );
            dialog.setCalendarComponent( Calendar.SECOND, 0 );
            dialog.setVisible(true);
        }
        else
        {
            dialog.setCalendarComponent(Calendar.HOUR_OF_DAY, 16);
            dialog.setCalendarComponent(Calendar.MINUTE, 0);
            dialog.setCalendarComponent(Calendar.SECOND, 0);
            dialog.setVisible(true);
        }

        // Escape only hides the dialog, so the dialog's date is read however it was closed.
        GregorianCalendar endGC = dialog.getGC();
        OEFieldDateTime gtdEnd = new OEFieldDateTime(111, endGC.getTime());

        dialog.dispose();

        // Only this path notifies date listeners.
        setGTDEndDateInternal(gtdEnd, true);
    }


    /**
     * Lets an action that set the date itself suppress the next GTD/GTT prompt.
     */
    public void setUpdatedByAction(boolean updatedByAction)
    {
        this.updatedByAction = updatedByAction;
    }

    private void setGTDEndDateInternal(OEFieldDateTime gtdEnd, boolean notify)
    {
        setGTDEndDateInternal(gtdEnd);
        if ( notify ) notifyGTDEndUpdated();
    }

    private  void setGTDEndDateInternal(OEFieldDateTime gtdEnd)
    {
        this.gtdEnd = gtdEnd;
    }

    protected void notifyGTDEndUpdated()
    {
        // Listeners get a null event rather than an event when the end date is null.
        this.dateUpdateListeners.forEach(l->l.stateChanged(gtdEnd==null?null:new ChangeEvent(gtdEnd)));
    }

    public void addDateUpdatedListener(ChangeListener dateUpdatedListener)
    {
        this.dateUpdateListeners.add(dateUpdatedListener);
    }

}
