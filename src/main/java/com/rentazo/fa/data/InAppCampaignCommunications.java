/*
 * Fetches in-app campaigns from the server, writes each campaign page to a temporary folder on
 * disk, shows them in a viewer and reports back how each was handled. processCampaigns sends the
 * request, polls until the reply has filled every campaign or 30 seconds pass, then stages the
 * files. processRetrieveCampaigns is the reply handler: it parses packets into the shared static
 * campaigns map and sets the flags the poll waits on. doCampaign later opens a fresh viewer over
 * the map, and its close listener reports each campaign, deletes the staged files, clears the map
 * and resets the flags. The parser, staging, cleanup and the close listener's report loop hold the
 * class lock while they touch the map.
 */
package com.rentazo.fa.data;

import com.rentazo.connection.PacketInfo;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.oe.OEDebug;
import com.rentazo.util.ByteSwap;
import com.rentazo.util.HomeDirectoryUtil;
import com.rentazo.util.StringOut;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import net.sf.image4j.util.ImageUtil;

import org.apache.commons.io.FileUtils;

public class InAppCampaignCommunications {
    /**
     * Campaigns keyed by their id and filled by processRetrieveCampaigns; a packet naming an id
     * already present reuses that entry, so later fields are added to it.
     */
    private static final HashMap<Integer, InAppCommCampaign> campaigns = new HashMap<Integer, InAppCommCampaign>();
    /**
     * Set once a request has gone to the server, from either send method; waitForCampaigns needs
     * it true before it can stop early.
     */
    private static AtomicBoolean sentNameRequest = new AtomicBoolean(false);
    /**
     * True when every campaign reports its document complete (including when the map is empty at
     * check time), or when an empty or failed reply arrives; it gates both the wait and the
     * display.
     */
    private static AtomicBoolean receivedAllDocumentBodies = new AtomicBoolean(false);
    /**
     * Tells _doCampaign whether the on-disk pages match the map; it is cleared when new packet
     * data arrives, so the pages are written again before display.
     */
    private static AtomicBoolean campaignStaged = new AtomicBoolean(false);

    /**
     * Blocks the calling thread for up to TIME_OUT ms, and does nothing at all if the system
     * property suppressCampaign is true.
     */
    public static void processCampaigns(UserData userData) {
    	if(doBypass()) return;
        sendSubAvailableCampaigns(userData.getCurrentServerConnection());
        waitForCampaigns();
        stageCampaigns();
    }
    
    /**
     * Boolean.getBoolean reads a system property, so this is true only when the JVM was started
     * with -DsuppressCampaign=true (case ignored).
     */
    private static boolean doBypass() {
    	return Boolean.getBoolean("suppressCampaign");
    }

    /**
     * Upper bound in milliseconds for waitForCampaigns.
     */
    private static long TIME_OUT = 30000;

    private static void waitForCampaigns() {
        if (OEDebug.debug > 1) {
            StringOut.println("wait for campaigns");
        }
        long startTime = System.currentTimeMillis();
        // Keeps polling every 125 ms while either flag is false and fewer than 30000 ms have
        // passed; an interrupt only cuts one sleep short and the loop goes on. If no request was
        // sent because the working directory did not exist, the loop runs the full timeout.
        while ((!sentNameRequest.get() || !receivedAllDocumentBodies.get()) && (System.currentTimeMillis() - TIME_OUT < startTime)){
            try {
                Thread.sleep(125);
            }
            catch (InterruptedException ex) {
            }
        }
        // The last value printed is true if the timeout had not yet been reached at print time.
        StringOut.println("Done waiting for campaign server :" + sentNameRequest.get() + ", " + receivedAllDocumentBodies.get()+", "+(System.currentTimeMillis() - TIME_OUT < startTime));
        StringOut.println("Campaign Process Time:" + ((System.currentTimeMillis()-startTime)/1000)+" seconds");
    }

    /**
     * Returns at once and defers the work through InvokeLater; if the campaigns are not ready when
     * the deferred run happens, nothing is shown.
     */
    public static void doCampaign(final InAppCommCampaignViewer viewer, final UserData userData) {
        new InvokeLater() {
            @Override
            public void run() {
                _doCampaign(viewer,userData);
            }
        }.invoke();
    }

    private static void _doCampaign(final InAppCommCampaignViewer viewer, final UserData userData) {
        // Shows nothing unless at least one campaign exists and all bodies have arrived; no retry
        // is scheduled.
        if (campaigns.size() > 0 && receivedAllDocumentBodies.get()) {
            // Restages only when new data has made the files out of date since the last staging.
            if (!campaignStaged.get()) {
                stageCampaigns();
            }
            // A fresh viewer is used for each display instead of the caller's instance; see
            // createNewViewer for the fallback.
            InAppCommCampaignViewer newViewer = createNewViewer(viewer);
            final MyWindowClosingListener closeListener = new MyWindowClosingListener(newViewer, userData);

            // The ArrayList is a snapshot copy of the map's values, so later map changes don't
            // alter what the viewer received.
            newViewer.displayAll(new ArrayList(campaigns.values()), closeListener);
        }
    }
    
        
    /**
     * On window close, reports each campaign to the server if the viewer reports success, then
     * disposes the viewer and resets the campaign state so the next processCampaigns starts from
     * nothing.
     */
    private static class MyWindowClosingListener extends WindowAdapter{
    	private InAppCommCampaignViewer campaignView = null;
    	private UserData userData;
    	
    	private MyWindowClosingListener(InAppCommCampaignViewer newViewer, UserData userData2) {
    		this.campaignView = newViewer;
    		this.userData = userData2;
    	}
    	
    	@Override
    	public void windowClosed(WindowEvent e) {
    		super.windowClosed(e);

    		// Only a successful viewing sends the per-campaign updates; a failed one still cleans
    		// up below.
    		if ( campaignView.isSuccess()) {
    			// Holds the class lock so processRetrieveCampaigns cannot add campaigns while the
    			// map is being iterated.
    			synchronized (InAppCampaignCommunications.class) {
    				for ( InAppCommCampaign campaign : campaigns.values()) {
    					sendSubCampaignsViewed(userData.getCurrentServerConnection(), campaign);
    				}
    			}
    		}
    		campaignView.dispose();
            // Deletes each staged page folder and the whole campaign directory, and empties the
            // map; campaignStaged is left unchanged.
            cleanupCampaigns();
            // Resetting both flags makes the next waitForCampaigns wait again instead of returning
            // at once.
            sentNameRequest.set(false);
            receivedAllDocumentBodies.set(false);
    	}
    }
    

    /**
     * Builds a new instance of the viewer's runtime class through its accessible no-argument
     * constructor; if reflection fails, the exception is logged and the given viewer is returned
     * instead.
     */
    private static InAppCommCampaignViewer createNewViewer(InAppCommCampaignViewer viewer) {
        try {
            return viewer.getClass().newInstance();
        }
        catch (InstantiationException |  IllegalAccessException e) {
            StringOut.printException(e);

        }
        return viewer;
    }

    /**
     * Reply handler for the campaign request. It parses fields from the packet's index onward;
     * each id field creates or selects a campaign, and every other field goes to the selected
     * campaign. Afterwards it recomputes whether all documents are complete.
     */
    public static synchronized void processRetrieveCampaigns(PacketInfo packetInfo) {
        if (OEDebug.debug > 1) {
            StringOut.println("process campaigns call back called");
        }
        if (packetInfo.getErrorCode() == 0) {

        	if (OEDebug.debug > 1) {
                StringOut.println("Campaign size: " + packetInfo.getLength() + " (bytes)");
        	}

            byte[] tickPacket = packetInfo.getTickPacket();
            // An empty reply means there are no campaigns, so the wait ends at once.
            if (tickPacket == null || tickPacket.length == 0) {
                receivedAllDocumentBodies.set(true);
                return;
            }
            int index = packetInfo.getIndex();
            int fieldID;
            int fieldSize;
            boolean done = false;

            InAppCommCampaign campaign = null;
            // each field is a 4-byte id and a 4-byte size followed by its payload
            while (index < tickPacket.length && !done) {
                // Example: at index 0, a field with id 2532 and size 4 has its id read at 0, its
                // size at 4 and its payload at 8; index is then 8 + 4 = 12 for the next field.
                fieldID = ByteSwap.BA2INT(tickPacket, index);
                index += 4;
                fieldSize = ByteSwap.BA2INT(tickPacket, index);
                index += 4;
                switch (fieldID) {
                    // The payload of this field is skipped unread.
                    case 2530: {
                        if (OEDebug.debug > 1) {
                        	StringOut.println("campaign start--------");
                        }
                        index += fieldSize;
                        break;
                    }
                    // The first four payload bytes are the campaign id; the entry is created if it
                    // is new, and it receives the following fields until the next field of this
                    // kind.
                    case 2532: {
                        int id = ByteSwap.BA2INT(tickPacket, index);
                        if (OEDebug.debug > 1) {
                            StringOut.println("campaign " + id);
                        }

                        if ( campaigns.get(id) == null) {
                            if (OEDebug.debug > 1) {
                                StringOut.println("new campaign " + id);
                    		}
                        	InAppCommCampaign newCampaign = new InAppCommCampaign(id);
                        	campaigns.put(id , newCampaign);
                        }
                        
                        campaign = campaigns.get(id);

                        index += fieldSize;
                        break;
                    }
                    // Any other field id goes to the current campaign, and the index moves on by
                    // the count that addDocumentData returns rather than by fieldSize.
                    default: {
                        if (campaign != null ) {
                            index += campaign.addDocumentData(fieldID, tickPacket, index, fieldSize);
                        }
                    } break;
                }
            }
            if (OEDebug.debug > 2) {
                StringOut.println("campaigns " + campaigns);
            }
            // New data arrived, so any earlier staging is out of date.
            campaignStaged.set(false);
            // Must come after the parse so the completeness check sees the fields just added.
            checkProgress();
        }
        else {
        	String errorCode = "";
        	if (packetInfo != null) {
        		errorCode = Integer.toString(packetInfo.getErrorCode());
        	}
            StringOut.println("Campaign read error " + errorCode);
            // A non-zero error code ends the wait just as a complete reply does, keeping whatever
            // campaigns were already held.
            receivedAllDocumentBodies.set(true);
        }
    }


    /**
     * True only if every campaign in the map is complete, and an empty map counts as finished; the
     * loop does not stop at the first incomplete entry.
     */
    private static void checkProgress() {
        boolean finished = true;
        for (InAppCommCampaign document : campaigns.values()) {
            if (!document.isDocumentComplete()) {
                finished = false;
            }
        }
        receivedAllDocumentBodies.set(finished);
    }


    /**
     * Requests the campaign list. The payload is the user, the domain and a year.month filter,
     * each followed by a zero byte. It is sent only if the working directory exists, since the
     * version is read from the package info there.
     */
    public static void sendSubAvailableCampaigns(NServerConnection connection) {
        short group = 10;
        short message = 22800;
        int requestId = NServerConnection.getNewRequestID();
        UserAndDomain userAndDomain = UserDataImpl.getMasterUser().getUserAndDomain();
        String user = userAndDomain.getUser();
        String domain = userAndDomain.getDomain();

        String userDir = System.getProperty("user.dir");
        File currentFile = new File( userDir);
        if ( currentFile.exists()) {
            String version = UserDataImpl.getPackageInfoProperty(currentFile.toPath(), "packageVersion");
            String yearMonth = getYearMonthFromVersion(version);

            // getBytes uses the platform default charset. Example: a 3-byte user, a 4-byte domain
            // and the filter "12.04" give 3 + 4 + 5 + 3 terminators = 15 bytes.
            byte[] userBytes = user.getBytes();
            byte[] domainBytes = domain.getBytes();
            byte[] yearMonthBytes = yearMonth.getBytes();
            int totalSize = userBytes.length + domainBytes.length + yearMonthBytes.length+ 3;

            ByteBuffer buffer = ByteBuffer.allocate(totalSize);
            buffer.put(userBytes);
            buffer.put((byte)0);
            buffer.put(domainBytes);
            buffer.put((byte)0);
            buffer.put(yearMonthBytes);
            buffer.put((byte)0);
            // rewind moves the position back to 0, so get copies the whole buffer from the start.
            buffer.rewind();

            byte[] data = new byte[totalSize];
            buffer.get(data);
            boolean flush = true;

            StringOut.println("sending request for campaigns: " +yearMonth);
            connection.send(group, message, requestId, data, flush);
            // Lets waitForCampaigns stop early once the reply is also complete.
            sentNameRequest.set(true);
        }
    }


    /**
     * Reports one campaign's state: the user and domain, each zero-terminated, then three 4-byte
     * integers for the id, the viewed flag and the more-info flag, each flag as 1 or 0.
     */
    public static void sendSubCampaignsViewed(NServerConnection connection, InAppCommCampaign campaign) {
        short group = 10;
        short message = 22801;
        int requestId = NServerConnection.getNewRequestID();
        UserAndDomain userAndDomain = UserDataImpl.getMasterUser().getUserAndDomain();
        String user = userAndDomain.getUser();
        String domain = userAndDomain.getDomain();
        byte[] userBytes = user.getBytes();
        byte[] domainBytes = domain.getBytes();
        // The 12 covers the three integers and the 2 covers the terminators; for example 3 + 4 +
        // 12 + 2 = 21 bytes.
        int totalSize = userBytes.length + domainBytes.length + 12 + 2;

        ByteBuffer buffer = ByteBuffer.allocate(totalSize);
        buffer.put(userBytes);
        buffer.put((byte)0);
        buffer.put(domainBytes);
        buffer.put((byte)0);

        // One 4-byte scratch array is refilled for each integer; each put copies its contents at
        // that moment, so the reuse does not change earlier values.
        byte[] tempData = new byte[4];
        ByteSwap.INT2BA(campaign.getID(), tempData, 0);
        buffer.put(tempData);
        
        int viewed = campaign.isViewed() ? 1 : 0;
        ByteSwap.INT2BA(viewed, tempData, 0);
        buffer.put(tempData);
        
        int moreInfo = campaign.isNeedsMoreInfo() ? 1 : 0;
        ByteSwap.INT2BA(moreInfo, tempData, 0);
        buffer.put(tempData);
        
        buffer.rewind();

        byte[] data = new byte[totalSize];
        buffer.get(data);
        boolean flush = true;

        StringOut.println("Sent Campaign update for " + campaign.getID() + "; request info? => " + campaign.isNeedsMoreInfo() + ", viewed => " + campaign.isViewed() );
        connection.send(group, message, requestId, data, flush);
        // Sets the same sent flag that the campaign list request sets.
        sentNameRequest.set(true);
    }


    /**
     * Turns a version into the filter sent with the request. With the system property
     * showAllCampaigns true it returns an empty string. Otherwise it keeps the first two
     * dot-separated parts, so "12.04.7" gives "12.04"; a null, blank or single-part version falls
     * back to "3000.01".
     */
    private static String getYearMonthFromVersion(String version) {
    	if ( Boolean.getBoolean("showAllCampaigns")) { 
    		return ""; 
    	}
    	String yearMonth = "3000.01"; 
        if (version != null && !version.trim().isEmpty()) {
            String[] parts = version.split("\\.");
            if (parts.length >= 2) {
                yearMonth = parts[0] + "." + parts[1];
            }
        }
        return yearMonth;
    }


    /**
     * Writes the logo and each campaign's complete pages to disk; with no campaigns it only logs.
     */
    private static synchronized void stageCampaigns() {
        if (campaigns == null || campaigns.isEmpty()) {
            StringOut.println("No campaigns to view");
        }
        else {
            StringOut.println("Campaigns to view : " + campaigns.size());

            //stage the logo;
            stageRentazoLogo();
            
            for (InAppCommCampaign document : campaigns.values()) {
                saveCampaign(document);
            }
        }
    }


    /**
     * Copies the logo resource into temp/campaign under the startup directory, and only if the
     * file isn't already there. mkdir creates just the last level, so temp must already exist. The
     * resource is looked up through the system class loader first, then through ImageUtil's class.
     */
    private static void stageRentazoLogo() {
        File tempDirectory = new File(HomeDirectoryUtil.findStartupDirectory(), "temp");
        File campaignDirectoryF = new File(tempDirectory, "campaign");

        if (!campaignDirectoryF.exists()) {
            campaignDirectoryF.mkdir();
        }

        File destFile = new File(campaignDirectoryF, "logo.svg");
        if (!destFile.exists()) {
	        URL url = ClassLoader.getSystemResource("com/rentazo/fa/resources/images/SVG/logo.svg");

	        if (url == null) {
	            url = ImageUtil.class.getResource("/com/rentazo/fa/resources/images/SVG/logo.svg");
	        }
        	
            try {
	            FileUtils.copyURLToFile(url, destFile);
            }
            catch (IOException e) {
	            StringOut.printException(e);
            }
        }
    }


    /**
     * Creates the page folder named by getPageLocation if it is absent, and returns it either way;
     * the caller checks isDirectory, so a failed mkdirs just skips that page.
     */
    private static File createDocumentFolder(InAppCampaignInfo appInfo) {
        File campaignLoc = new File(appInfo.getPageLocation());

        if (!campaignLoc.exists()) {
            try {
                boolean success = campaignLoc.mkdirs();
                if (success) {
                    if (OEDebug.debug > 1) {
                        StringOut.println("directory created: " + campaignLoc.getParent());
                    }
                }
            }
            catch (Exception ex) {
                StringOut.println("exception: " + ex.getLocalizedMessage());
            }
        }
        return campaignLoc;
    }


    /**
     * For each complete page, fills the placeholders campaign_title, campaign_paragraph and
     * campaign_feature in the template, then writes index.html and ticket_example.jpeg into the
     * page folder. An empty title, paragraph or feature type leaves its placeholder in the text.
     */
    private static void saveCampaign(InAppCommCampaign document) {
    	// Cleared first, so the flag stays false if an exception stops staging partway; it is set
    	// again at the end.
    	campaignStaged.set(false);
        if (document != null) {
            // This local map of pages shadows the static campaigns map.
            HashMap<Integer, InAppCampaignInfo> campaigns = document.getCompleteCampaigns();
            for (InAppCampaignInfo appInfo : campaigns.values()) {
                if (appInfo != null) {

                    File campaignLoc = createDocumentFolder(appInfo);

                    if (campaignLoc.isDirectory()) {
                        String template = appInfo.getTemplate();
                        if (template != null && template.length() > 0) {
                            String title = appInfo.getTitle();
                            if (title != null && title.length() > 0) {
                                template = template.replace("campaign_title", title);
                            }
                            String paragraph = appInfo.getParagraph();

                            if (paragraph != null && paragraph.length() > 0) {
                                template = template.replace("campaign_paragraph", paragraph);
                            }
                            String featureType = appInfo.getFeatureType();

                            if (featureType != null && featureType.length() > 0) {
                            	String featureString = new String("New");
                                // Matching ignores case: "alert" becomes "ALERT" and maps to
                                // "Alert", while an unlisted type keeps the default "New".
                                switch (featureType.toUpperCase()) {
		                            case "DID_YOU_KNOW": featureString = "Did You Know"; break;
		                            case "ALERT": featureString = "Alert"; break;
		                            case "NEW": featureString = "New"; break;
		                            case "UPDATE": featureString = "Updated Feature"; break;
		                            default: break;
	                            }
                                template = template.replace("campaign_feature", featureString);
                            }

                            // An empty template writes no index.html, but the image below is still
                            // saved.
                            saveTextAsFile(template, appInfo.getPageLocation() +"/" + "index.html");
                        }

                        byte[] image = appInfo.getImageData();
                        if (image != null && image.length > 0) {
                            saveBytesAsFile(image, appInfo.getPageLocation() + "/" + "ticket_example.jpeg");
                        }
                    }
                }
            }
            campaignStaged.set(true);
        }
    }


    /**
     * Writes the text in the platform default encoding and replaces any existing file; returns
     * false for null or empty text, or after logging an IOException.
     */
    private static boolean saveTextAsFile(String text, String fileName) {
        boolean success = false;
        if (text != null && text.length() > 0) {
            File templateLoc = new File(fileName);
            try(FileWriter writer = new FileWriter(templateLoc)) {
                writer.write(text);
                writer.close();
                success = true;
            }
            catch (IOException e) {
                StringOut.println("Failed to stage: " + fileName);
                StringOut.println(e.getLocalizedMessage());
            }
        }
        return success;
    }


    /**
     * Same contract as saveTextAsFile, for raw bytes.
     */
    private static boolean saveBytesAsFile(byte[] bytes, String fileName) {
        boolean success = false;
        if (bytes != null && bytes.length > 0) {
            File templateLoc = new File(fileName);
            try (FileOutputStream outputStream = new FileOutputStream(templateLoc)){
                outputStream.write(bytes);
                outputStream.flush();
                outputStream.close();
                success = true;
            }
            catch (IOException e) {
                StringOut.println("Failed to stage: " + fileName);
                StringOut.println(e.getLocalizedMessage());
            }
        }
        return success;

    }


    /**
     * Deletes each page folder, empties the map, then removes the whole campaign directory, the
     * logo included.
     */
    private static synchronized void cleanupCampaigns() {
        for (InAppCommCampaign document : campaigns.values()) {
            removeCampaign(document);
        }
        campaigns.clear();
        purgeAllCampaign();
    }


    /**
     * Removes only the folders of pages returned by getCompleteCampaigns; purgeAllCampaign then
     * deletes whatever else is left.
     */
    private static void removeCampaign(InAppCommCampaign document) {
        HashMap<Integer, InAppCampaignInfo> campaigns = document.getCompleteCampaigns();
        for (InAppCampaignInfo appInfo : campaigns.values()) {
            if (appInfo != null) {
                File campaignFiles = new File(appInfo.getPageLocation());

                if (campaignFiles.exists() && campaignFiles.isDirectory()) {
                    try {
                        folderDelete(campaignFiles.toPath());
                    }
                    catch (IOException e) {
                        StringOut.printException(e);
                    }
                }
            }
        }
    }

    /**
     * Files.walk lists the directory itself and everything under it. Reversing the natural path
     * order visits children before their parent, e.g. campaign/campaign_1_0/index.html, then
     * campaign/campaign_1_0, then campaign. A failed delete returns false and is ignored.
     */
    private static void purgeAllCampaign() {
        File tempDirectory = new File(HomeDirectoryUtil.findStartupDirectory(), "temp");
        File campaignDirectoryF = new File(tempDirectory, "campaign");

        if (campaignDirectoryF.exists() && campaignDirectoryF.isDirectory()) {
            try(Stream<Path> pathStream = Files.walk(campaignDirectoryF.toPath())) {
                pathStream
                    .sorted(Comparator.reverseOrder())
                    .map(Path::toFile)
                    .forEach(File::delete);
            }
            catch(IOException e1) {
                StringOut.println("*** Unable to purne Campaign Directory");
                StringOut.printException(e1);
            }
        }
    }


    /**
     * Deletes regular files during the walk and each directory after its contents; the first
     * delete that fails throws and stops the walk.
     */
    private static void folderDelete( Path root) throws IOException {
        java.nio.file.Files.walkFileTree(root, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult visitFile( Path file,  BasicFileAttributes attributes) throws IOException {
                if (attributes.isRegularFile()) {
                    java.nio.file.Files.delete(file);
                }
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult postVisitDirectory( Path directory,  IOException ioe) throws IOException {
            	java.nio.file.Files.delete(directory);
                return FileVisitResult.CONTINUE;
            }
        });
    }


    /**
     * Returns the map's live values view, not a copy, so it reflects later additions and the clear
     * on close.
     */
    public static Collection<InAppCommCampaign> getDocuments() {
        return campaigns.values();
    }

}
