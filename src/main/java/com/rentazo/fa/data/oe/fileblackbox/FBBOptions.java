/*
 * Mutable settings holder with no synchronisation. It stores a directory, an optional file prefix,
 * a polling interval, on/off and confirm switches, a local-time flag and stale-file handling. Some
 * setters normalise their input: a blank prefix becomes null, a null stale action becomes PROCESS,
 * and the selection action is only ever CONFIRM or SKIP. Setting the stale action to SKIP or
 * CONFIRM also overwrites the selection action, so the order of setter calls decides the final
 * state.
 */
package com.rentazo.fa.data.oe.fileblackbox;

import java.io.File;

public class FBBOptions {

    protected File path = null;
    protected String filePrefix = null;
    /**
     * Units are not shown here. The setter stores any int unchanged, including zero or negative
     * values.
     */
    protected int pollingInterval = 500;
    protected boolean processingOn = false;
    protected boolean doConfirm = true;
    protected boolean algoParamsInLocalTime = false;
    
    protected StaleFileAction staleFileAction = StaleFileAction.PROCESS;
    protected StaleFileAction staleFileSelectionAction = StaleFileAction.CONFIRM;
    /**
     * 12*60 = 720 minutes.
     */
    protected int skipStaleFilesMinutes = 12*60; //12 hours
    
    public File getPath() {
        return path;
    }

    public void setPath(File path) {
        this.path = path;
    }
    public String getFilePrefix()
    {
        return filePrefix;
    }

    /**
     * Trims the prefix, so " abc " becomes "abc", and an all-space prefix becomes null. After this
     * call the field is either null or non-blank.
     */
    public void setFilePrefix(String inFilePrefix)
    {
        if (inFilePrefix != null)
        {
            inFilePrefix = inFilePrefix.trim();
            if (inFilePrefix.isEmpty())
                inFilePrefix = null;
        }
        
        this.filePrefix = inFilePrefix;
    }

    public int getPollingInterval() {
        return pollingInterval;
    }

    public void setPollingInterval(int pollingInterval) {
        this.pollingInterval = pollingInterval;
    }

    public boolean isProcessingOn() {
        return processingOn;
    }

    public void setProcessingOn(boolean processingOn) {
        this.processingOn = processingOn;
    }
    public boolean isDoConfirm() {
        return doConfirm;
    }

    public void setDoConfirm(boolean doConfirm) {
        this.doConfirm = doConfirm;
    }
   
    public boolean isAlgoParamsInLocalTime() {
        return algoParamsInLocalTime;
    }

    public void setAlgoParamsInLocalTime(boolean algoParamsInLocalTime) {
        this.algoParamsInLocalTime = algoParamsInLocalTime;
    }
    
    
    public StaleFileAction getStaleFileAction() {
        return staleFileAction;
    }

    /**
     * Null becomes PROCESS, which leaves the selection action unchanged. For example, if the
     * selection action is CONFIRM, setting SKIP changes it to SKIP, and a later PROCESS keeps it
     * at SKIP. Call setStaleFileSelectionAction afterwards to override this.
     */
    public void setStaleFileAction(StaleFileAction staleFileAction) {
        this.staleFileAction = (staleFileAction != null ? staleFileAction : StaleFileAction.PROCESS);
        if (this.staleFileAction == StaleFileAction.SKIP || this.staleFileAction == StaleFileAction.CONFIRM)
            this.staleFileSelectionAction = this.staleFileAction;
        
    }
    public StaleFileAction getStaleFileSelectionAction() {
        return staleFileSelectionAction;
    }

    public void setStaleFileSelectionAction(StaleFileAction staleFileSelectionAction) {
        //selected stale files are never processed without confirm - anything other than CONFIRM means skip
        if (staleFileSelectionAction == StaleFileAction.CONFIRM)
            this.staleFileSelectionAction = StaleFileAction.CONFIRM;
        else
            this.staleFileSelectionAction = StaleFileAction.SKIP;
        
    }
    
    /**
     * CONFIRM also returns false; this is true only for SKIP.
     */
    public boolean isSkipStaleFiles() {
        return (staleFileAction == StaleFileAction.SKIP);
    }

    /**
     * Sets the field directly, so unlike setStaleFileAction it never touches the selection action.
     * Passing false replaces CONFIRM with PROCESS.
     */
    public void setSkipStaleFiles(boolean skip) {
        this.staleFileAction = (skip ? StaleFileAction.SKIP : StaleFileAction.PROCESS);
    }

    public int getSkipStaleFilesMinutes() {
        return skipStaleFilesMinutes;
    }

    public void setSkipStaleFilesMinutes(int skipStaleFilesMinutes) {
        this.skipStaleFilesMinutes = skipStaleFilesMinutes;
    }

    @Override
    public String toString()
    {
        // Omits filePrefix and the selection action; a null path prints as "null". Defaults give
        // "OFF, 500, true, null,utctime, staleAction=PROCESS, staleMinutes=720".
        return (processingOn ? "ON" : "OFF") + ", "
        + pollingInterval+ ", "
        + doConfirm+ ", "
        + path+ (algoParamsInLocalTime ? ",local time" : ",utctime") +
        ", staleAction="+staleFileAction+
        ", staleMinutes="+	skipStaleFilesMinutes;
    }
   
}
