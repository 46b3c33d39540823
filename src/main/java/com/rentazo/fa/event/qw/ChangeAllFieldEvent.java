package com.rentazo.fa.event.qw;

import com.rentazo.fa.data.ILFieldID;

import java.awt.event.ActionEvent;
import java.util.Hashtable;
import java.util.List;

/**
 * The columns of a quote watch pane changed, so the view's other panes take the same columns; with
 * ID 1 only their widths changed.
 */
public class ChangeAllFieldEvent extends ActionEvent
{

    private List<ILFieldID> fieldIDs;
    private Hashtable<String, Integer> columnSizes;

    public ChangeAllFieldEvent(Object source, int id)
    {
        super(source, id, "ChangeAllField");
    }

    public List<ILFieldID> getFieldIDs()
    {
        return fieldIDs;
    }

    public void setFieldIDs(List<ILFieldID> fieldIDs)
    {
        this.fieldIDs = fieldIDs;
    }

    /**
     * @return the column widths by field ID
     */
    public Hashtable<String, Integer> getColumnSizes()
    {
        return columnSizes;
    }

    public void setColumnSizes(Hashtable<String, Integer> columnSizes)
    {
        this.columnSizes = columnSizes;
    }
}
