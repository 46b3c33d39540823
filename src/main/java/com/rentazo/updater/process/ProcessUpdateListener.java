/*
 * Receives each process-scan result; ProcessDialog implements it and ProcessFindWorker calls it.
 */
package com.rentazo.updater.process;

import java.util.List;

public interface ProcessUpdateListener
{
    public void processUpdate(List<RentazoProcess> procList);
}
