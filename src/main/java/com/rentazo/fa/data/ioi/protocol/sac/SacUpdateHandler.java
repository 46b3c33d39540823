/*
 * Parses a SAC update into a list of 1000 messages, starting a new one at each 631 element and
 * adding it to messages. Each known data element adds a field to the current message. A 648
 * element adds a SymbologyInfo field whose 649 and 650 children fill it in afterwards. Unlike the
 * refresh handler, it overrides neither startDocument nor endDocument.
 */
package com.rentazo.fa.data.ioi.protocol.sac;

import com.rentazo.fa.data.ioi.message.IOIMessage;
import com.rentazo.fa.data.ioi.util.IOIUtility;
import com.rentazo.fa.event.SymbologyInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Content handler that parses a SAC update into one message per data node.
 */
public class SacUpdateHandler extends AbstractSacSaxHandler
{
    /**
     * Most recent SymbologyInfo, opened by a 648 element; a 649 or 650 element before any 648
     * throws a NullPointerException.
     */
    private SymbologyInfo symbologyInfo;

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException
    {
        int node = IOIUtility.getNodeId(qName);
        switch (node)
        {
            case 618:
            case 619:
            case 620:
            case 621:
            case 622:
            case 623:
            case 624:
            case 625:
            case 626:
            case 627:
            case 628:
            case 629:
            case 630:
            case 638:
            case 655:
            case 663:
            case 664:
            case 65440:
            case 65444:
            case 65455:
                // The field goes to the message started by the most recent 631 element.
                msg.addField(SacIOIFieldFactory.createField(node, builder
                        .toString()));
                break;
            case 649:
                symbologyInfo.setIdType(builder.toString());
                break;
            case 650:
                symbologyInfo.setSymbologySymbolString(builder.toString());
                break;
        }
        super.endElement(uri, localName, qName);
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException
    {
        int id = IOIUtility.getNodeId(qName);
        if (id == 631)
        {
            msg = new IOIMessage(1000);
            messages.add(msg);
        }
        else if (id == 648)
        {
            // symbology info is filled in by the following child elements
            symbologyInfo = new SymbologyInfo();
            // Added before its children are parsed; the later setters change this same object.
            msg.addField(SacIOIFieldFactory.createField(
                    647, symbologyInfo));
        }
    }
}
