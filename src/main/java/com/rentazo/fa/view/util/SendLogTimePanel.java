/*
 * Shows two NTimeComponent pickers side by side and returns their selected dates as the start and
 * end of a time range; the "from" picker starts at NStringOutDelegate.CacheLogger.getStartTime(),
 * while the "to" picker uses its no-argument default.
 */
package com.rentazo.fa.view.util;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.log.NStringOutDelegate;
import com.rentazo.fa.view.NTimeComponent;

import java.util.Date;

import javax.swing.JPanel;

public class SendLogTimePanel extends JPanel
{
    protected NTimeComponent byTimeRangeCalender1 = new NTimeComponent(NStringOutDelegate.CacheLogger.getStartTime());
    protected NTimeComponent byTimeRangeCalender2 = new NTimeComponent();

    private CellConstraints cell = new CellConstraints();

    public SendLogTimePanel()
    {
        // Columns 2 and 4 hold the pickers, with 2dlu gaps around them, and row 2 takes any extra
        // height.
        FormLayout layout = new FormLayout(
                "2dlu, default, 2dlu," +
                        " default, 2dlu",
                "2dlu, default:grow, 2dlu");

        JPanel panel = this;
        panel.setLayout(layout);

        panel.add(byTimeRangeCalender1, cell.xy(2, 2));
        panel.add(byTimeRangeCalender2, cell.xy(4, 2));
    }

    public Date getTimeFrom()
    {
        return byTimeRangeCalender1.getSelectedDate();
    }

    public Date getTimeTo()
    {
        return byTimeRangeCalender2.getSelectedDate();
    }


}
