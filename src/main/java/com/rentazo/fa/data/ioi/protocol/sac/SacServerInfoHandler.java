/*
 * Parses a server information reply into one 1016 message. For each 643 or 646 element it adds a
 * field holding that element's accumulated text, using the element id as the field id.
 */
package com.rentazo.fa.data.ioi.protocol.sac;

import com.rentazo.fa.data.ioi.message.IOIMessage;
import com.rentazo.fa.data.ioi.util.IOIUtility;

import org.xml.sax.SAXException;

public class SacServerInfoHandler extends AbstractSacSaxHandler
{
    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException
    {
        int id = IOIUtility.getNodeId(qName);

        switch (id)
        {
            case 643:
            case 646:
            	// The base endElement runs only for these two ids; every other element is passed
            	// over without any call.
            	msg.addField(SacIOIFieldFactory.createField(id, builder.toString()));
                super.endElement(uri, localName, qName);
                break;
        }
    }

    @Override
    public void startDocument() throws SAXException
    {
        super.startDocument();

        msg = new IOIMessage(1016);
        messages.add(msg);
    }
}
