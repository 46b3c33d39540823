package com.rentazo.fa.data;

/**
 * The state of a long task as a progress monitor posts it: what happened last (the status), how
 * far the task is out of how much, and the text shown with it.
 */
public class Progress
{
    private int status;
    private int progress;
    private int maximum;
    private String label;

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int inStatus)
    {
        status = inStatus;
    }

    public int getProgress()
    {
        return progress;
    }

    public void setProgress(int inProgress)
    {
        progress = inProgress;
    }

    public int getMaximum()
    {
        return maximum;
    }

    public void setMaximum(int inMaximum)
    {
        maximum = inMaximum;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String inLabel)
    {
        label = inLabel;
    }
}
