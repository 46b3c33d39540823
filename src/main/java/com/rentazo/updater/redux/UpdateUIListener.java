/*
 * Callbacks carrying the FileContainer when a file's info arrives and when each of its blocks
 * arrives.
 */
package com.rentazo.updater.redux;

public interface UpdateUIListener
{
	public void fileInfoReceived(FileContainer fc);
	public void fileBlockReceived(FileContainer fc);
}
