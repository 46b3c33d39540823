package com.rentazo.fa.data;

/**
 * Shows the user how a login goes, step by step.
 */
public interface ProgressUpdater
{
    void updateStatus(String inStatus);
}
