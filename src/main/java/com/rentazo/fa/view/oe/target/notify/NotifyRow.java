/*
 * Wraps one NotifyMessage as a table row whose columns follow a fixed list of selected fields.
 * Each column reads the message value for that field's message id.
 */
package com.rentazo.fa.view.oe.target.notify;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.oe.target.notify.NotifyMessage;

import java.util.List;

public class NotifyRow
{
    private final ImmutableList<NotifyFieldInfo> selectedFieldInfos;

    private final NotifyMessage targetEvent;

    public NotifyRow(List<NotifyFieldInfo> selectedFieldInfo, NotifyMessage theQuoteData)
    {
        this.targetEvent = theQuoteData;
        // The copy keeps the column order fixed even if the caller later changes its list.
        selectedFieldInfos = ImmutableList.copyOf(selectedFieldInfo);
    }

    /**
     * Column i maps to the i-th selected field; an index outside the list throws
     * IndexOutOfBoundsException.
     */
    public Object getColumn(int theColumnIndex)
    {
        NotifyFieldInfo fi = selectedFieldInfos.get(theColumnIndex);
        return targetEvent.getValue(fi.getMsgId());
    }

    public String getDataByFieldId(int theFieldId)
    {
        // Unlike getData, this calls toString, so a null value would throw NullPointerException.
        return targetEvent.getValue(theFieldId).toString();
    }

    public Object getData(int theFieldId)
    {
        return targetEvent.getValue(theFieldId);
    }

    public final NotifyMessage getNotifyMessage()
    {
        return targetEvent;
    }

}
