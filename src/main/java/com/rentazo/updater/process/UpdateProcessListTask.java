/*
 * Timer task that starts one process scan per run without blocking the timer thread.
 */
package com.rentazo.updater.process;

import java.util.TimerTask;

public class UpdateProcessListTask extends TimerTask
    {
        private ProcessUpdateListener listener;
        private String[] processNames;

        public UpdateProcessListTask(String[] processNames, ProcessUpdateListener listener)
        {
            this.listener = listener;
            this.processNames = processNames;
        }

        @Override
        public void run()
        {
            // A new worker is built on each run because a SwingWorker can execute only once; the
            // scan runs on Swing's worker threads.
            ProcessFindWorker worker = new ProcessFindWorker(processNames, listener);
            worker.execute();
        }
    }
