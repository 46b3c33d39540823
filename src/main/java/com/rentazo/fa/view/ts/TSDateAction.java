/*
 * Opens a date and time range dialog for a time-and-sales view from a toolbar button or menu item
 * and applies the chosen range to the view. The view is found from the first event and cached. The
 * chosen begin and end dates and their "now" flags are kept between calls and seed the next
 * dialog. After the dialog returns button action 1, the view gets the new bounds and is paused or
 * resumed by whether it lies within them or in the future.
 */
package com.rentazo.fa.view.ts;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class TSDateAction
    extends ViewAction
{
    private static final long serialVersionUID = -3054154377430911931L;

    private GregorianCalendar calendar = new GregorianCalendar();
    private TSView tsView;
    private GregorianCalendar beginDate;
    private boolean beginNow = true;
    private GregorianCalendar endDate;
    private boolean endNow = true;

    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (this.tsView == null)
        {
            this.tsView = TSView.findTSView(e);
        }
        Object src = e.getSource();

        if ((src instanceof ToolBarButton)
            || ((src instanceof NTBMenuItem) && (this.tsView != null)))
        {
            GregorianCalendar todayCal = new GregorianCalendar();
            GregorianCalendar minCal = (GregorianCalendar) todayCal.clone();

            // Move the minimum calendar backward
            int dayOfWeek = todayCal.get(Calendar.DAY_OF_WEEK);

            // The earliest selectable date goes back by weekday: five days from Monday to
            // Wednesday, four from Sunday and three otherwise. For example, a Tuesday allows back
            // to the previous Thursday. The latest date is today.
            int minusDay = 3; // default for Thursday, Friday and Saturday

            if (dayOfWeek == Calendar.MONDAY)
                minusDay = 5;
            else if (dayOfWeek == Calendar.TUESDAY)
                minusDay = 5;
            else if (dayOfWeek == Calendar.WEDNESDAY)
                minusDay = 5;
            else if (dayOfWeek == Calendar.SUNDAY)
                minusDay = 4;

            minCal.add(Calendar.DAY_OF_YEAR, -minusDay);

            GregorianCalendar newBeginDate;
            // Copies go to the dialog so its edits cannot alter the stored dates; those are
            // replaced only when the result is accepted below.
            if (this.beginDate != null)
            {
                newBeginDate = (GregorianCalendar) this.beginDate.clone();
            }
            else
            {
                newBeginDate = new GregorianCalendar();
            }

            GregorianCalendar newEndDate;
            if (this.endDate != null)
            {
                newEndDate = (GregorianCalendar) this.endDate.clone();
            }
            else
            {
                newEndDate = new GregorianCalendar();
            }

            // The dialog is positioned at the screen location of the component that fired the
            // event, falling back to the view.
            Container cnt = this.tsView;
            if (src instanceof ToolBarButton)
            {
                cnt = (ToolBarButton) src;
            }
            else if (src instanceof NTBMenuItem)
            {
                cnt = (NTBMenuItem) src;
            }

            TSDateTimeDialog dialog = new TSDateTimeDialog(cnt, newBeginDate,
                                                           newEndDate, cnt.getLocationOnScreen(),
                                                           true, true,
                                                           true);

            dialog.setStartNow(this.beginNow);
            dialog.setEndNow(this.endNow);
            dialog.setMinimumCalendar(minCal);
            dialog.setMaximumCalendar(todayCal);

            SymbolData symbolData = this.tsView.getSymbolData();
            // Weekend dates are selectable only for futures-related symbols, and not when the view
            // has no symbol.
            if (symbolData != null)
            {
                dialog.setWeekEndsValid(SymbolDataUtil.isFuturesRelated(symbolData));
            }
            else
            {
                dialog.setWeekEndsValid(false);
            }

            dialog.setHighlightColor(ViewDefaults.getHilightBackgroundColor());
            dialog.setVisible(true);

            // Only button action 1 stores and applies the dialog's range; any other result keeps
            // the previous one.
            if (dialog.buttonAction == 1)
            {
                this.beginDate = dialog.getStartGC();
                this.beginNow = dialog.getStartNow();
                this.endDate = dialog.getEndGC();
                this.endNow = dialog.getEndNow();
                this.tsView.setBeginEndTime(this.beginDate.getTime(), this.endDate.getTime());
                // Pauses the view when it is neither within the new bounds nor in the future, and
                // unpauses it otherwise.
                this.tsView.setPaused(!this.tsView.inTimeBoundsOrInFuture(), true);
            }
            dialog.dispose();

            // ensure keyboard focus is in symbol field after dialog is closed
            this.tsView.getParentView().requestSymbolTextFocus();
        }
    }
}
