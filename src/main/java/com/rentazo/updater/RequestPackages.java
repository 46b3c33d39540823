package com.rentazo.updater;

import com.rentazo.updater.lightweight.NServerConnection;
import com.rentazo.updater.lightweight.UpdateRequestListener;
import com.rentazo.updater.util.LogonUtil;
import com.rentazo.updater.util.SafeXmlFactory;
import com.rentazo.updater.util.SystemUtil;
import com.rentazo.updater.util.XMLUtil;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.w3c.dom.Document;

/**
 * Asks the update server which packages this user's company may run (message 6917) and waits for
 * the reply, an update document with one package element per product.
 */
public class RequestPackages implements UpdateRequestListener
{
    // a version check waits as long for its reply
    private static final long RESPONSE_TIMEOUT_SECONDS = 35;

    private final Logger log;
    private final CountDownLatch responseLatch = new CountDownLatch(1);
    private volatile byte[] response;

    public RequestPackages(Logger log)
    {
        this.log = log;
    }

    /**
     * Null when no server answers, the reply does not come in time or cannot be parsed.
     */
    public Document blocking_gettPackagesList()
    {
        Document doc = null;
        NServerConnection sc = LogonUtil.getServerConnection();
        if (sc == null)
        {
            log.error("Unable to connect to an update server, no package list received");
            return null;
        }
        try
        {
            // the listener is registered and the reader started before the request goes out
            sc.addUpdateRequestListener(this);
            sc.startReading("RequestPackages");

            StringWriter request = new StringWriter();
            TransformerFactory.newInstance().newTransformer().transform(
                    new DOMSource(XMLUtil.getXMLPackgeRequest(SystemUtil.RELEASE)), new StreamResult(request));
            log.debug("package request: " + request);
            sc.sendRequestPackages(request.toString());

            if (responseLatch.await(RESPONSE_TIMEOUT_SECONDS, TimeUnit.SECONDS))
            {
                DocumentBuilderFactory dbFactory = SafeXmlFactory.newHardenedFactory();
                dbFactory.setNamespaceAware(true);
                doc = dbFactory.newDocumentBuilder().parse(new ByteArrayInputStream(response));
                log.debug("package list received");
                XMLUtil.dumpDocument(doc);
            }
            else
            {
                log.error("Timed out waiting for the package list");
            }
        }
        catch (Exception e)
        {
            log.error(e.getLocalizedMessage(), e);
        }
        finally
        {
            sc.removeUpdateRequestListener(this);
            sc.disconnect();
        }
        return doc;
    }

    @Override
    public void requestReceived(byte[] request)
    {
        response = request;
        responseLatch.countDown();
    }
}
