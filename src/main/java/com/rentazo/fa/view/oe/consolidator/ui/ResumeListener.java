/*
 * Receives resume choices: run one update, or set manual updating.
 */
package com.rentazo.fa.view.oe.consolidator.ui;

public interface ResumeListener
{
    public void setManualUpdateEnabled(boolean b);

    public void doUpdate();
}
