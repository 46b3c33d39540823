/*
 * Tracks the download of one file from the update server and decides when it is complete.
 * requestFileInfo connects and asks for file info; fileInfoReceived records size, block count and
 * MD5 and requests block 1; each fileReceived requests the next block and hands the current one to
 * put, which starts AssembleThread once the count reaches totalBlocks. Byte progress arrives
 * through pendingBytesAdded, which feeds getProgress and resets an inactivity timer; a timeout,
 * connection error, file error or bad info ends in bail. Containers with remove entries skip
 * downloading and hand off to RemoveItemThread.
 */
package com.rentazo.updater.redux;

import com.rentazo.updater.lightweight.NServerConnection;
import com.rentazo.updater.lightweight.PendingRequest;
import com.rentazo.updater.lightweight.UpdateListener;
import com.rentazo.updater.lightweight.UpdaterMessage;
import com.rentazo.updater.lightweight.UpdaterMessageInfo;
import com.rentazo.updater.listeners.FileStateListener;
import com.rentazo.updater.listeners.PendingRequestProgressListener;
import com.rentazo.updater.service.UpdaterService;
import com.rentazo.updater.util.LogonUtil;
import com.rentazo.updater.util.SystemUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileContainer implements UpdateListener,
		PendingRequestProgressListener, TimeoutListener {
	private Logger log = LoggerFactory.getLogger(getClass());

	private NServerConnection sc = null;
	/**
	 * Received blocks keyed by their 1-based index; AssembleThread reads them back in order.
	 */
	private Hashtable<Integer, byte[]> dataHash = new Hashtable<Integer, byte[]>();
	/**
	 * One Request per outgoing block request, keyed by request ID, holding the bytes received so
	 * far for getProgress.
	 */
	private Map<Integer, Request> requestMap = new HashMap<Integer, Request>();
	private List<FileStateListener> fileStateListeners = new CopyOnWriteArrayList<FileStateListener>();

	public static final String PENDING_EXT = ".dld";

	private String description, serverID, id, fileName;
	private byte[] md5;
	private int reportedSize, bytesReceived, totalBlocks, blockCount;
	private String version;
	private String cacertVersion;
	private String mimeType = null;
	private List<String> replaceList = new ArrayList<String>();
	private List<String> removeList = new ArrayList<String>();
	private CountDownLatch fileCompleteLatch;
	private boolean isJVM = false;
	private boolean isValid = true;
	private boolean isInstall = false;
	private TimeoutTimer inactivityTimer = new TimeoutTimer(this);
	private String productName = "rentazo";
	private int testPercentComplete = -1; // When not -1, reported instead of the real progress

	/**
	 * The constructor argument is the product name, not the file name.
	 */
	public FileContainer(String name) {
		this.productName = name;
	}

	public void setTestPercentComplete(int complete) {
		this.testPercentComplete = complete;
	}

	/**
	 * Registers this container for server callbacks; without a connection it bails at once, which
	 * marks it invalid and releases its latch.
	 */
	private void initServerConnection(String name) {
		sc = LogonUtil.getServerConnection();

		if (sc != null) {
			sc.startReading(name);
			sc.addUpdateListener(this);
		} else {
			log.error("Error: Could not log into the router");
			bail();
		}
	}

	/**
	 * Ends the download on failure: clients are told the update server is unreachable and the
	 * container is invalidated; cleanup already counts the latch down and clears it, so the check
	 * after it finds null and the latch drops only once.
	 */
	private void bail() {
		log.debug("Bailing on " + getFileName());
		UpdaterMessage updateServerUnreachableMessage = new UpdaterMessage(
				UpdaterMessageInfo.UPDATE_SERVER_UNREACHABLE, true);
		UpdaterService.broadcastMessageToClients(updateServerUnreachableMessage);

		this.isValid = false;
		cleanup();
		if (fileCompleteLatch != null) {
			fileCompleteLatch.countDown();
		}
	}

	public void addFileStateListener(FileStateListener listener) {
		fileStateListeners.add(listener);
	}

	public void removeFileStateListener(FileStateListener listener) {
		fileStateListeners.remove(listener);
	}

	public void fireFileStateChanged() {
		for (FileStateListener listener : fileStateListeners) {
			listener.fileStateChanged(this);
		}
	}

	/**
	 * The inactivity timer is cancelled first, and sc is nulled so requestFileInfo opens a fresh
	 * connection next time.
	 */
	private void stopServerConnection() {
		inactivityTimer.cancel();
		if (sc != null) {
			sc.removeUpdateListener(this);
			sc.stopReading();
			sc.disconnect();
			sc = null;
		}
	}

	/**
	 * Releases the completion latch once and nulls it, so later calls from bail or AssembleThread
	 * cannot count it down again; listeners are dropped too.
	 */
	public void cleanup() {
		if (this.fileCompleteLatch != null) {
			fileCompleteLatch.countDown();
			fileCompleteLatch = null;
		}

		stopServerConnection();

		fileStateListeners.clear();
	}

	/**
	 * A container with remove entries downloads nothing and starts one RemoveItemThread per entry;
	 * otherwise it connects if needed, starts the inactivity timer and asks for the file info,
	 * which arrives in fileInfoReceived.
	 */
	public void requestFileInfo(String productName) {
		List<String> removeList = getRemoveList();

		// Going to remove a file only,
		if (removeList != null && removeList.size() > 0) {
			for (String removeName : removeList) {
				log.error("Remove: " + removeName);
				new Thread(new RemoveItemThread(this)).start();
			}
		} else {

			if (sc == null) {
				this.initServerConnection(getFileName());
			}

			if (sc != null) {
				try {
					inactivityTimer.schedule();
					sc.sendGetFileInfo(getServerID());
				} catch (IOException ioe) {
					log.error(ioe.getLocalizedMessage(), ioe);
				}
			} else {
				log.error("Error: Could not request the file info for "
						+ fileName + ". Null connection.");
			}
		}
	}

	public void timeOut() {
		log.warn("Timed out waiting for something to happen");
		bail();
	}

	private void requestBlock(int index) {
		try {

			// Progress for this request comes back through pendingBytesAdded; an IOException is
			// only logged and leaves no Request recorded.
			PendingRequest pendingRqst = sc.sendGetFile(getServerID(), index);
			pendingRqst.addPendingRequestProgressListener(this);
			Request rqst = new Request(this, index, pendingRqst.getRequestID());
			requestMap.put(pendingRqst.getRequestID(), rqst);
		} catch (IOException ioe) {
			log.error(ioe.getLocalizedMessage(), ioe);
		}
	}

	public byte[] getBlock(int index) {
		return dataHash.get(index);
	}

	/**
	 * An empty block or negative index marks the file invalid but is still stored and counted, so
	 * completion is still reached.
	 */
	public void put(int index, byte[] data) {
		if (data == null || index < 0 || data.length <= 0) {
			log.warn("Received a bad block for " + getFileName());
			isValid = false;
		}
		log.debug("adding block " + index + " to file " + getFileName());
		dataHash.put(index, data);
		synchronized (this) {
			blockCount++;
		}
		// Once the count equals totalBlocks the connection is closed and assembly starts on a new
		// thread; each earlier block resets the inactivity timer.
		if (blockCount == totalBlocks) {
			stopServerConnection();
			new Thread(new AssembleThread(this)).start();
		} else {
			inactivityTimer.reset();
		}
	}

	public void setCompletionLatch(CountDownLatch latch) {
		this.fileCompleteLatch = latch;
	}

	public boolean isValid() {
		return isValid;
	}

	public void setIsValid(boolean isValid) {
		this.isValid = isValid;
	}

	public boolean isInstall() {
		return isInstall;
	}

	public void setIsInstall(boolean isInstall) {
		this.isInstall = isInstall;
	}

	public boolean isJVM() {
		return isJVM;
	}

	public void setIsJVM(boolean isJVM) {
		this.isJVM = isJVM;
	}

	/**
	 * Sums bytes over all requests as a percentage of the reported size, clamped to 0..100: 500 of
	 * 2000 bytes gives 25. With a reported size of 0 the sum stays 0 and 0.0/0 is NaN, which the
	 * int cast turns into 0.
	 */
	public int getProgress() {
		int progress = 0;
		int reportedSize = 0;
		int receivedBytes = 0;
		synchronized (this) {
			reportedSize = getReportedSize();
			if (reportedSize > 0) {
				Collection<Request> c = requestMap.values();
				Iterator<Request> it = c.iterator();
				while (it.hasNext()) {
					Request rqst = it.next();
					receivedBytes = receivedBytes + rqst.getBytesReceived();
				}
			}
		}
		progress = (int) (((double) receivedBytes / reportedSize) * 100.0D);

		if (progress > 100) {
			progress = 100;
		}

		if (progress < 0) {
			progress = 0;
		}

		if (testPercentComplete != -1)
			return testPercentComplete;
		else
			return progress;
	}

	public void setMimeType(String type) {
		mimeType = type;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void addReplaceItem(String file) {
		replaceList.add(file);
	}

	public List<String> getReplaceList() {
		return replaceList;
	}

	public void addRemoveItem(String file) {
		removeList.add(file);
	}

	public List<String> getRemoveList() {
		return removeList;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersion() {
		return version;
	}

	public void setCacertVersion(String version) {
		this.cacertVersion = version;
	}

	public String getCacertVersion() {
		return cacertVersion;
	}

	public void setMd5(byte[] md5) {
		this.md5 = md5;
	}

	public byte[] getMd5() {
		return md5;
	}

	public void setTotalBlocks(int totalBlocks) {
		this.totalBlocks = totalBlocks;
	}

	public int getTotalBlocks() {
		return totalBlocks;
	}

	public void setReportedSize(int size) {
		this.reportedSize = size;
	}

	public int getReportedSize() {
		return reportedSize;
	}

	public void addByteCount(int bytes) {
		this.bytesReceived = bytesReceived + bytes;
	}

	public int getBytesReceived() {
		return bytesReceived;
	}

	public void setID(String id) {
		this.id = id;
	}

	public String getID() {
		return id;
	}

	public void setServerID(String serverID) {
		this.serverID = serverID;
	}

	public String getServerID() {
		return serverID;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Both names expand environment variables in the current name; the temporary one adds .dld, so
	 * app.jar gives app.jar.dld.
	 */
	public String getResolvedFileName() {
		return SystemUtil.resolveEnvironmentVariables(fileName);
	}

	public String getTemporaryFileName() {
		return SystemUtil.resolveEnvironmentVariables(fileName) + PENDING_EXT;
	}

	public String getFileName() {
		return fileName;
	}

	public String getProductName() {
		return productName;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Non-positive block or size counts end the download; otherwise size, block count and MD5 are
	 * kept and block 1 is requested, starting the chain in fileReceived.
	 */
	public void fileInfoReceived(String id, byte[] md5, int blocks, int size) {

		if (blocks > 0 && size > 0) { // Check for valid values of blocks
										// and size
			setReportedSize(size);
			setTotalBlocks(blocks);
			setMd5(md5);
			requestBlock(1);
		} else { // Values for blocks and size are not valid
			bail();
		}
	}

	public void connectionError(String message) {
		log.error("FileContainer.connectionError: " + message);
		bail();
	}

	/**
	 * The request ID only names the failed block in the log; every error bails.
	 */
	public void fileReceivedError(int requestId, int errorCode, String message) {
		Request rqst = requestMap.get(requestId);
		if (rqst != null) {
			log.error("Error code " + errorCode + " in block "
					+ rqst.getBlock() + " of "
					+ rqst.getFileContainer().getFileName() + " : " + message);
		} else {
			log.error("Error code " + errorCode + " for file " + getFileName()
					+ " : " + message + " (name: " + getServerID() + ")");
		}
		bail();
	}

	/**
	 * Requests the next block before storing this one, so the next transfer is under way while
	 * this one is stored; once index equals totalBlocks no further request is made.
	 */
	public void fileReceived(String id, byte[] data, int index) {
		if (data != null) {

			if (index + 1 <= getTotalBlocks()) {
				requestBlock(index + 1);
			}
			put(index, data);
		} else {
			log.warn("Recieved bad data for block " + index + " of " + id);
			bail();
		}
	}

	/**
	 * Incoming bytes reset the inactivity timer, so only a stalled transfer times out; the
	 * per-request total feeds getProgress before listeners are told.
	 */
	public void pendingBytesAdded(int requestId, int byteSize) {
		inactivityTimer.reset();
		Request rqst = requestMap.get(requestId);
		if (rqst != null) {
			rqst.addBytesReceived(byteSize);
		}
		fireFileStateChanged();
	}

	public String toString() {
		String returnValue = getFileName();
		if (returnValue == null) {
			returnValue = "unknown";
		}
		return returnValue;
	}
}
