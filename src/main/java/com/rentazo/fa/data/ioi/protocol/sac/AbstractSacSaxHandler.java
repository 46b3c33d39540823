package com.rentazo.fa.data.ioi.protocol.sac;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.rentazo.fa.data.ioi.message.IOIMessage;

/**
 * Base of the SAX content handlers reading the SAC IOI server's XML replies into IOI messages.
 * It gathers each element's text in {@link #builder}, emptied at each element's end; the
 * subclasses make the messages ({@link #msg} the current one) and collect them in
 * {@link #messages}.
 */
public abstract class AbstractSacSaxHandler extends DefaultHandler
{
    /** The text of the element being read. */
    protected final StringBuilder builder = new StringBuilder(256);

    /** The message being filled. */
    protected IOIMessage msg;

    /** The messages read from the document. */
    protected List<IOIMessage> messages = new ArrayList<IOIMessage>();

    /** Starts a document: the messages of an earlier one are forgotten. */
    @Override
    public void startDocument() throws SAXException
    {
        messages = new ArrayList<IOIMessage>();
        msg = null;
        builder.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        builder.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        builder.setLength(0);
    }

    /** @return the messages read from the last document */
    public List<IOIMessage> getMessages()
    {
        return messages;
    }
}
