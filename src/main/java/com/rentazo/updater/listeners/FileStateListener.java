/*
 * Callback taking a FileContainer whose state has changed.
 */
package com.rentazo.updater.listeners;

import com.rentazo.updater.redux.FileContainer;

public interface FileStateListener
{

    public void fileStateChanged(FileContainer fileContainer);

}
