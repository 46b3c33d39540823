/*
 * Asks the update server which packages a product needs and, when the reply lists any, opens the
 * updater window with them. run sends a version request built from the staged version XML if one
 * exists, otherwise from the release XML, and arms a 35-second timeout; the answer arrives through
 * requestReceived. If a staged request gets products back, the request is repeated with only the
 * release XML before anything is acted on. Each failure or empty-reply path in these methods
 * counts updateCompletionLatch down itself. The timeout is left to ItsTakingTooLongTimerTask, and
 * the success path passes the latch to UpdaterFrame.launchFrame.
 */
package com.rentazo.updater.view;

import com.rentazo.updater.event.UpdateMessageSender;
import com.rentazo.updater.launcher.ProductInfo;
import com.rentazo.updater.lightweight.NServerConnection;
import com.rentazo.updater.lightweight.UpdateRequestListener;
import com.rentazo.updater.redux.FileContainer;
import com.rentazo.updater.util.FileUtil;
import com.rentazo.updater.util.HomeDirectoryUtil;
import com.rentazo.updater.util.LogonUtil;
import com.rentazo.updater.util.SystemUtil;
import com.rentazo.updater.util.XMLFileConstants;
import com.rentazo.updater.util.XMLUtil;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.CountDownLatch;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Inherits the tag-name constants of XMLFileConstants, which are used unqualified below. As an
 * UpdateRequestListener it receives the server's reply in requestReceived.
 */
public class CheckForUpdatesThread extends XMLFileConstants implements Runnable, UpdateRequestListener

{

    //----------------------------------------------------------------------------
    // Constants
    //----------------------------------------------------------------------------

    Logger                          log                     = LoggerFactory.getLogger(getClass());


    //----------------------------------------------------------------------------
    // Attributes
    //----------------------------------------------------------------------------

    private NServerConnection		sc 		  				= null;
    /**
     * One timer per request. It is cancelled when a reply arrives or the request fails.
     */
    private Timer					timer					= new Timer("Timer: " + getClass().getSimpleName());
    /**
     * Wraps the shared latch. requestReceived uses hasAlreadyCountedDown and cancel on it to
     * decide whether the reply or the timeout came first.
     */
    ItsTakingTooLongTimerTask		timerTask;
    String 							productName				= "rentazo";
    /**
     * requestReceived reads this to decide whether to discard the reply and retry with the release
     * XML.
     */
    private boolean					usedStagedXML 			= false;
    private CountDownLatch		    updateCompletionLatch  	= null;
    private UpdateMessageSender     updateMessageSender		= null;
    /**
     * Used here only to be passed on to UpdaterFrame.launchFrame.
     */
    private boolean					checkNow				= false;


    //----------------------------------------------------------------------------
    // Constructor
    //----------------------------------------------------------------------------

    /*
    ##################################################################
    Method:         CheckForUpdatesThread
    Description:    CheckForUpdatesThread Constructor
    ##################################################################
    */

    public CheckForUpdatesThread(String productName, CountDownLatch updateCompletionLatch,
                                 UpdateMessageSender updateMessageSender, boolean checkNow)
    {
        super();

        this.productName		  	= productName;
        this.updateCompletionLatch	= updateCompletionLatch;
        // The timeout task shares the latch that reply handling releases, which is why
        // requestReceived checks the task before acting.
        this.timerTask				= new ItsTakingTooLongTimerTask(updateCompletionLatch);
        this.updateMessageSender	= updateMessageSender;
        this.checkNow				= checkNow;
    }


    //----------------------------------------------------------------------------
    // run
    //----------------------------------------------------------------------------

    public void run(){
        // The first attempt always offers the staged XML, and only a reply to it can lead to a
        // release-only retry.
        sendRequest(true);
    }


    /**
     * When tryStagedXML is false the staged lookup is skipped entirely, so the release XML is sent
     * even if a staged one exists.
     */
    private void sendRequest(boolean tryStagedXML) {
        log.info("CheckForUpdatesThread.sendRequest()");

        // Get the object that connects to the server.
        sc = LogonUtil.getServerConnection();

        if (sc != null) {
            try {

                // Add the request listener. We need to
                // known when we get the response.
                sc.addUpdateRequestListener(this);

                //Start the data reader.
                sc.startReading("CheckForUpdates");

                Document doc = null;

                if (tryStagedXML) {
                    // first check for the staged XML
                    doc = XMLUtil.getStagedXMLVersionFile(productName);
                }

                // A null staged document, or a skipped lookup, falls back to the release file, and
                // the flag records which one went out.
                if (doc == null) {
                    doc = XMLUtil.getXMLVersionFile(productName);
                    usedStagedXML = false;
                }
                else {
                    usedStagedXML = true;
                }

                log.debug("send :");
                XMLUtil.dumpDocument(doc);


                // here we are taking the constructed DOM document
                // and writing it out to a string so that it can be sent to the server
                StringWriter stringWriter = new StringWriter();
                // The DOM is serialized to indented text, five spaces per level through the Apache
                // indent-amount output property, because the connection takes the request as a
                // string.
                Transformer xformer = TransformerFactory.newInstance().newTransformer();
                xformer.setOutputProperty(
                        OutputKeys.INDENT, "yes");
                xformer.setOutputProperty(
                        "{http://xml.apache.org/xslt}indent-amount", "5");
                xformer.transform(new DOMSource(doc), new StreamResult(stringWriter));

                // The timeout is scheduled before sendRequestVersion, so a reply to this request
                // finds the task already scheduled and can cancel it. 35 * 1000 ms is 35 seconds.
                log.debug("XML to send to the server");
                log.debug(stringWriter.toString());
                log.debug("End XML dump");

                // start the response deadline timer -- we don't want to wait forever
                timer.schedule(timerTask, 35 * 1000);

                // Send the XML
                sc.sendRequestVersion(stringWriter.toString());
                log.debug("starting timout timer");

            } catch(Exception e) {

                // Stops the Timer, including a timeout that may already be scheduled, then
                // detaches this listener and closes the connection before releasing the latch.
                log.error(e.getMessage(), e);
                timer.cancel();
                sc.removeUpdateRequestListener(this);
                sc.disconnect();
                // We are not going to get a callback so counting down here ensures
                // that the program will continue.
                updateCompletionLatch.countDown();
            }
        }
        else {
            // Cancelling the unused Timer ends its background thread, which is a non-daemon thread
            // and could otherwise keep the JVM running.
            timer.cancel();
            // We are not going to get a callback so counting down here ensures
            // that the program will continue.
            updateCompletionLatch.countDown();
        }

    }

    private void sendRequestOnlyUsingReleaseXML() {
        // A cancelled Timer rejects new tasks and a TimerTask can be scheduled only once, so both
        // are recreated before the second send.
        timer = new Timer("Timer: " + getClass().getSimpleName());
        timerTask = new ItsTakingTooLongTimerTask(updateCompletionLatch);
        sendRequest(false);
    }

    //----------------------------------------------------------------------------
    // requestReceived
    //----------------------------------------------------------------------------

    /*
    ##################################################################
    Method:         requestReceived
    ##################################################################
    */

    public void requestReceived(byte[] xmlData)
    {
        // The timeout already ran or is running. Handling the reply as well would count the latch
        // down twice and could open a frame.
        if (timerTask.hasAlreadyCountedDown() || !timerTask.cancel()) {
            // The timeout owns the latch in this case, so this only stops the Timer thread.
            timer.cancel();
            return;
        }

        log.debug("cancelling timeout because data was received");
        timer.cancel();

        // The connection is closed before parsing, and a release-only retry asks LogonUtil for a
        // connection again.
        sc.disconnect();
        sc.removeUpdateRequestListener(this);

        List<FileContainer> fileList = new ArrayList<FileContainer>();

        // A null or empty reply counts as nothing to update and only releases the latch.
        if (xmlData != null && xmlData.length > 0)
        {
            try
            {
                InputSource inSource = new InputSource (new ByteArrayInputStream(xmlData));
                log.debug("The below XML was received from the update server");
                log.debug(new String(xmlData));

                // The parser refuses DOCTYPEs, external entities and XIncludes.
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                dbf.setXIncludeAware(false);
                dbf.setExpandEntityReferences(false);

                Document xmlDoc = dbf.newDocumentBuilder().parse(inSource);

                log.debug("Received from update server");
                XMLUtil.dumpDocument(xmlDoc);

                XPathFactory xPathFactory = XPathFactory.newInstance();
                XPath xPath = xPathFactory.newXPath();

                // Get all of the products listed.
                // If the staged XML was sent, ask again using only the release XML.
                XPathExpression productsExpression = xPath.compile("/update/product");
                // Each product element directly under the update root is one package, and the rest
                // of the reply is ignored.
                NodeList result = (NodeList) productsExpression.evaluate(xmlDoc, XPathConstants.NODESET);

                if (result != null && result.getLength() > 0)
                {

                    // Products in reply to a staged request are discarded. The same handling then
                    // runs on the answer to the release-only request, where usedStagedXML is
                    // false.
                    if (usedStagedXML) {
                        sendRequestOnlyUsingReleaseXML();
                        return;
                    }


                    // delete the current download directory, to make room for the current download
                    Path productDownloadingDirectory = HomeDirectoryUtil.findDownloadingDirectory(productName);
                    FileUtil fileUtil = new FileUtil();
                    // This runs before the product loop, so the directory is removed even when the
                    // install check below then abandons the reply.
                    if (productDownloadingDirectory.toFile().exists())
                        fileUtil.folderDelete(productDownloadingDirectory);


                    int length = result.getLength();
                    for (int index = 0; index < length; index++)
                    {
                        Node node = result.item(index);

                        FileContainer file = new FileContainer(productName);

                        NamedNodeMap idAttMap = node.getAttributes();

                        Node uidNode = idAttMap.getNamedItem(ATT_UID);
                        if (uidNode != null)
                        {
                            file.setID(uidNode.getNodeValue());
                            // The id match ignores case, so "JVM" and "jvm" both mark a JVM
                            // package.
                            if (file.getID().equalsIgnoreCase("jvm"))
                                file.setIsJVM(true);
                        }

                        Node installNode = idAttMap.getNamedItem("install");
                        if (installNode != null)  {

                            String installValue = installNode.getNodeValue();
                            // Boolean.valueOf is true only for "true" in any case. An empty or
                            // other install value leaves the file as a normal update.
                            boolean doInstall = Boolean.valueOf(installValue);


                            if (doInstall) {

                                Node installVersion = idAttMap.getNamedItem("version");
                                if (installVersion != null)  {

                                    String installVersionValue = installVersion.getNodeValue();

                                    if (installVersionValue != null && !installVersionValue.isEmpty()) {

                                        ProductInfo pi = SystemUtil.getPackageInfo(productName);

                                        // With an install version set, the running product must be
                                        // newer than it, or the whole reply is dropped. For
                                        // example, running 2.1 against install 2.3 gives false:
                                        // the latch is released and no frame opens, even for
                                        // products already collected.
                                        if (!FileUtil.versionGreater(pi.getProductVersion(), installVersionValue)) {
                                            file.setIsValid(false);  // the current version is not greater than the install version, stop checking
                                            updateCompletionLatch.countDown();
                                            return;
                                        }

                                        file.setIsInstall(doInstall);
                                    }
                                }
                            }
                        }



                        NodeList childNodes = node.getChildNodes();

                        // Child names are compared ignoring case. Text and whitespace nodes match
                        // none of the tags and are skipped.
                        for (int childIndex = 0; childIndex < childNodes.getLength(); childIndex++)
                        {
                            Node child = childNodes.item(childIndex);
                            if (child.getNodeName().equalsIgnoreCase(NAME))
                            {
                                String value = child.getTextContent();
                                file.setServerID(value);
                            }
                            else if (child.getNodeName().equalsIgnoreCase(FILENAME))
                            {
                                String fileName = child.getTextContent();
                                file.setFileName(fileName);
                            }
                            else if (child.getNodeName().equalsIgnoreCase(DESCRIPTION))
                            {
                                String description = child.getTextContent();
                                file.setDescription(description);
                            }
                            else if (child.getNodeName().equalsIgnoreCase(VERSION))
                            {
                                String version = child.getTextContent();
                                file.setVersion(version);
                            }
                            else if (child.getNodeName().equalsIgnoreCase(REQUIRED))
                            {
                                // the required tag is ignored
                            }
                            else if (child.getNodeName().equalsIgnoreCase(REMOVE))
                            {
                                String remove = child.getTextContent();
                                // remove and replace may repeat, each occurrence adding one entry,
                                // while the single-valued tags keep their last occurrence.
                                file.addRemoveItem(remove);
                            }
                            else if (child.getNodeName().equalsIgnoreCase(REPLACE))
                            {
                                String replace = child.getTextContent();
                                file.addReplaceItem(replace);
                            }
                            else if (child.getNodeName().equalsIgnoreCase(ARCHIVE))
                            {
                                NamedNodeMap attMap = child.getAttributes();
                                Node typeNode = attMap.getNamedItem("type");
                                String type = typeNode.getNodeValue();
                                file.setMimeType(type);
                            }
                        }

                        fileList.add(file);
                    }

                    // This is reached only when at least one product was parsed and none failed
                    // the install check, and it runs before the files to launch with are chosen.
                    updateMessageSender.updateIsAvailable();

                    // get a list of files that have to be put into place before client can launch with the newest build
                    List<FileContainer> installOnly = new ArrayList<FileContainer>();
                    // The loop stops at the first install file newer than the running version, so
                    // installOnly holds at most one container. With A (install, 3.0) and B against
                    // a running 2.5, only A is launched.
                    for (FileContainer file : fileList) {

                        ProductInfo pi = SystemUtil.getPackageInfo(productName);
                        if (file.isInstall() && FileUtil.versionGreater(file.getVersion(), pi.getProductVersion())) {
                            installOnly.add(file);
                            break;
                        }
                    }

                    // launch with the install-only files if there are any, otherwise with all files
                    if (!installOnly.isEmpty()) {
                        // This path does not count the latch down itself; it passes the latch on
                        // to the frame together with checkNow.
                        UpdaterFrame.launchFrame(productName, installOnly, updateCompletionLatch, checkNow);
                        return;

                    }

                    UpdaterFrame.launchFrame(productName, fileList, updateCompletionLatch, checkNow);
                }
                else {
                    log.debug("Nothing to update for product {}",productName);
                    updateCompletionLatch.countDown();
                }
            }
            catch(Exception e)
            {
                // Any parse, XPath or file error ends the check with the latch released, so the
                // waiting thread continues without an update.
                log.error(e.getLocalizedMessage(), e);
                updateCompletionLatch.countDown();
            }
        }
        else {
            updateCompletionLatch.countDown();
        }

    }
}
