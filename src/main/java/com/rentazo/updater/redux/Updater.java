package com.rentazo.updater.redux;

import com.rentazo.updater.listeners.FileStateListener;
import com.rentazo.updater.listeners.UpdateCompletedListener;
import com.rentazo.updater.process.ProcessContinueListener;
import com.rentazo.updater.view.UpdaterFrame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starts a download run and relays every file state change from its containers to the UI
 * listeners.
 */
public class Updater implements Runnable, FileStateListener, ProcessContinueListener {

	/**
	 * Logger fields are not used in the methods of this class.
	 */
	private Logger	log 						= LoggerFactory.getLogger(getClass());
	
	/**
	 * Keyed by file name and handed live to the worker thread; a repeated name replaces the
	 * earlier container.
	 */
	private Hashtable<String, FileContainer> dataHash							= new Hashtable<String, FileContainer>();
	/**
	 * Iteration works on a snapshot, so cleanup() clearing the list mid-notification does not
	 * throw ConcurrentModificationException.
	 */
	private List<UpdateUIListener>					uiListeners						= new CopyOnWriteArrayList<UpdateUIListener>();
	private Map<String, String>						filesToRename					= new HashMap<String, String>();	
	private List<String>							filesToRemove					= new ArrayList<String>();
	private CountDownLatch							fileCompletionLatch;
	private List<FileContainer>						fileList;
	private UpdateCompletedListener					completeListener;
	private UpdaterFrame							parent;
	
	String											productName						= "rentazo";
	private boolean									checkNow;

	public Updater(String productName, List<FileContainer> fileList, UpdaterFrame parent, UpdateCompletedListener listener, boolean checkNow) {
		this.productName	= productName;
		this.fileList		= fileList;
		this.parent			= parent;
        this.completeListener = listener;
        this.checkNow		= checkNow;
        // The frame is registered as the first UI listener, so it gets rows and block updates.
        addUIListener(parent);
	}
	
	@Override public void run() {
		continueAction();
	}
	
	@Override public void continueAction() {
		FileContainer 			installFC	= null;
		boolean 				doInstall 	= false;
        
        // Make sure file containers are set to receive state changes
        for (FileContainer fc : fileList) {            
        	// Containers after an install file are never reached, so they get no listener, no UI
        	// row and no request.
        	fc.addFileStateListener(this);

        	// Initialize UI table rows
        	for (UpdateUIListener listener : uiListeners) {
        		listener.fileInfoReceived(fc);
        	}   
        	
        	// If there is an install file here we are going to try a full install only.
        	// In this case stop processing the rest of the files in the list.
        	if (fc.isInstall()) {
        		installFC	= fc;
        		doInstall	= true;
        		break;
        	}
        }

        // installFC is set exactly when doInstall is, so both conditions are true together.
        if (doInstall && installFC != null) {
        	// A full install waits on the single install file only.
        	fileCompletionLatch = new CountDownLatch(1);

        	// Start thread to handle downloaded file blocks and rename completed files
        	new Thread(
        		new FullInstallThread(parent, this, fileCompletionLatch, filesToRemove, filesToRename, dataHash, completeListener, checkNow)
        	).start();            
        	
        	// Add hash entry so that we have a location to find the file name
    		dataHash.put(installFC.getFileName(), installFC);
    		
    		// The latch is set before the request so the container cannot finish without it.
    		installFC.setCompletionLatch(fileCompletionLatch);
    		
    		// Start the thread which will get all file info from the server 
    		installFC.requestFileInfo(productName);            		
        	
        } else {
    		// One count per file; an empty list gives a latch that is already open.
    		fileCompletionLatch = new CountDownLatch(fileList.size());

    		// Start thread to handle downloaded file blocks and rename completed files
    		new Thread(
    			new FileCompletedThread(this, fileCompletionLatch, filesToRemove, filesToRename, dataHash, completeListener)
    		).start();            

    		for (FileContainer fc : fileList) {

    			// Add hash location so that we have a location to find the file name
    			dataHash.put(fc.getFileName(), fc);

    			// Every latch and map entry is in place before any request below starts.
    			fc.setCompletionLatch(fileCompletionLatch);            		
    		}

    		// Request file info for every file from the server
    		fileList.stream().forEach((fc) -> {
    			fc.requestFileInfo(productName);
    		});		
        }
	}

	private void addUIListener(UpdateUIListener listener) {
		uiListeners.add(listener);
	}

	/**
	 * After this, state changes are no longer passed to any UI listener.
	 */
	public void cleanup() {
		uiListeners.clear();		
	}

	@Override public void fileStateChanged(FileContainer fc) {
		for (UpdateUIListener listener : uiListeners) {
    		listener.fileBlockReceived(fc);
    	}
	}	
}
