/*
 * Edits a date/time parameter through the controls of an embedded DateTimeDialog. The constructor
 * picks which controls to show from the entry type, loads the stored value into the dialog, and
 * sets the dialog's now flag when the value is the NOW keyword. Later, applyParameters reads the
 * dialog back and writes either a formatted server-time string or NOW. The dialog's OK and Cancel
 * buttons also record the outcome on the shared batchEditInfo and forward the event to this panel.
 */
package com.rentazo.fa.view.oe.algo.extrainfo;

import com.rentazo.fa.data.oe.algo.AlgoBatchEditParameter;
import com.rentazo.fa.data.oe.algo.AlgoDateTimeHelper;
import com.rentazo.fa.data.oe.algo.extrainfo.ParameterValueExtraInfo;
import com.rentazo.fa.view.DateTimeDialog;
import com.rentazo.fa.view.oe.algo.AlgoBatchEditInfo;
import com.rentazo.util.NCalendar;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.GregorianCalendar;

import javax.swing.JPanel;

public class DateTimeAlgoPanel extends AlgoPanel {
    private final DateTimeDialog dateTimeDialog;

    DateTimeAlgoPanel(String title, int entryType, AlgoBatchEditInfo batchEditInfo) {
        super(title, batchEditInfo);

        // Type 2 shows the calendar, time and seconds. Type 5 shows time without seconds. Type 11
        // and every other type show time with seconds but no calendar.
        if (entryType == 2) {
            dateTimeDialog = init(true, true, true);
        }

        else if (entryType == 5) {
            dateTimeDialog = init(false, true, false);
        }

        else if (entryType == 11) {
            dateTimeDialog = init(false, true, true);
        }

        else {
            dateTimeDialog = init(false, true, true);
        }

        AlgoBatchEditParameter batchParameter = batchEditInfo.getBatchEditParameter();
        ParameterValueExtraInfo pvalue = (ParameterValueExtraInfo) batchParameter.getParameter();

        String value = pvalue.getEntryValue();
        GregorianCalendar gc = AlgoDateTimeHelper.convertToCalendar(value, true, null);

        dateTimeDialog.setDate(gc);

        // The match ignores case, so a stored "now" or "Now" also turns the dialog's now setting
        // on.
        if ("NOW".equalsIgnoreCase(value)) {
            dateTimeDialog.setNow(true);
        }
    }

    private DateTimeDialog init(boolean showCalendar, boolean showTime, boolean showSeconds) {
        // Each override runs the dialog's own handling first, then flags OK or cancel on
        // batchEditInfo, then passes the event on to this panel's actionPerformed.
        DateTimeDialog dateTimeDialog = new DateTimeDialog(null, new NCalendar(), new Point(0, 0), showCalendar, showTime, showSeconds) {
            @Override
            public void jbCancelActionPerformed(ActionEvent e) {
                super.jbCancelActionPerformed(e);
                DateTimeAlgoPanel.this.batchEditInfo.setIsCancel();
                DateTimeAlgoPanel.this.actionPerformed(e);
            }

            @Override
            public void jbOkActionPerformed(ActionEvent e) {
                super.jbOkActionPerformed(e);
                DateTimeAlgoPanel.this.batchEditInfo.setIsOK();
                DateTimeAlgoPanel.this.actionPerformed(e);
            }
        };
        dateTimeDialog.lockCalendar(new GregorianCalendar(), java.util.Calendar.MONTH);

        JPanel controls = new JPanel();
        controls.setLayout(new BorderLayout());
        // Only the dialog's content pane is placed into this panel, so the dialog's controls
        // appear inside this panel's layout.
        controls.add(dateTimeDialog.getContentPane(), BorderLayout.CENTER);
        add(controls);
        return dateTimeDialog;
    }

    @Override
    void applyParameters() {
        AlgoBatchEditParameter batchParameter = batchEditInfo.getBatchEditParameter();
        ParameterValueExtraInfo pvalue = (ParameterValueExtraInfo) batchParameter.getParameter();

        String newValue = null;
        GregorianCalendar calendar = dateTimeDialog.getGC();

        // The picked instant is kept but re-expressed in the server time zone before formatting,
        // so the string carries server wall-clock time in the format for the entry's type. Both
        // the now setting and a null calendar store NOW instead.
        if (!dateTimeDialog.isNow() && calendar != null) {
            GregorianCalendar serverCalendar = new GregorianCalendar();
            serverCalendar.setTimeZone(AlgoDateTimeHelper.OE_SERVER_TIME_ZONE);
            serverCalendar.setTimeInMillis(calendar.getTimeInMillis());

            newValue = AlgoDateTimeHelper.getDateTimeString(serverCalendar, pvalue.getEntry().getType());
        } else {
            newValue = "NOW";
        }

        pvalue.setEntryValue(newValue);
    }
}
