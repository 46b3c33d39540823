/*
 * Scans for processes by name on a background thread and hands the combined result to a
 * ProcessUpdateListener. doInBackground calls ProcessFinder.findProcess for each name and appends
 * all matches. done then delivers the list on the Swing event thread.
 */
package com.rentazo.updater.process;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessFindWorker extends SwingWorker<List<RentazoProcess>, Object>
{
    private static Logger log = LoggerFactory.getLogger(ProcessFindWorker.class);
    private ProcessUpdateListener listener;
    private String[] processNames;

    public ProcessFindWorker(String[] processNames, ProcessUpdateListener listener)
    {
        this.listener = listener;
        this.processNames = processNames;
    }

    @Override
    protected List<RentazoProcess> doInBackground() throws Exception
    {
        List<RentazoProcess> procList = new ArrayList<>();
        for (String processName : processNames)
        {
            procList.addAll(ProcessFinder.findProcess(processName));
        }
        return procList;
    }

    @Override
    public void done()
    {
        // If the scan threw, get rethrows it wrapped; it is logged and the listener is not called,
        // so the listener keeps its previous result.
        try
        {
            List<RentazoProcess> procList = get();
            listener.processUpdate(procList);
        } catch (Exception e)
        {
            log.error(e.getLocalizedMessage(), e);
        }
    }
}
