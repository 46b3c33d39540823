package com.rentazo.fa.data.ioi.protocol.sac;

import com.rentazo.fa.data.ioi.util.IOIUtility;

import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Extension of the content handler for parsing the XML for the message type
 */
public class SacMessageTypeHandler extends AbstractSacSaxHandler
{
	/**
	 * All state is reset in startDocument, so one handler can parse several documents.
	 */
	private String nodeName;

	private int nodeId;

	private int fieldId;

	private String message;

	@Override
	public void startDocument() throws SAXException
	{
		message = null;
		nodeName = null;
		nodeId = fieldId = 0;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		// keep the first text chunk for error reporting
		if (message == null)
		{
			// Only the first chunk is kept, so the logged text may be cut short if the parser
			// splits the text.
			message = new String(ch, start, length);
		}
		super.characters(ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		// for some message types parsing halts at the first desired node; since
		// the SAX parser is event based we can safely throw a stop exception
		// without waiting for the entire document to be parsed
		int msgId = IOIUtility.getNodeId(qName);
		// The first group records the node and keeps parsing, so a later 635 element can still set
		// fieldId. The second group aborts at once, so callers must treat that SAXException as a
		// successful match. With several matches, the last one recorded wins.
		switch (msgId)
		{
			case 1004:
			case 1005:
			case 1009:
			case 1010:
			case 1011:
			case 1012:
			case 1017:
				nodeName = qName;
				nodeId = msgId;
				break;
			case 1000:
			case 1002:
			case 1003:
			case 1006:
			case 1007:
				nodeName = qName;
				nodeId = msgId;
				throw new SAXException();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		int msgId = IOIUtility.getNodeId(qName);
		switch (msgId)
		{
			case 635:
				// Throws NumberFormatException if the element text is not an integer.
				fieldId = Integer.parseInt(builder.toString());
				break;
			default:
			// NOOP
		}
		super.endElement(uri, localName, qName);
	}

	@Override
	public void endDocument() throws SAXException
	{
		// Logs only when no listed element was seen.
		if (nodeId == 0)
		{
			LoggerFactory.getLogger("IOI.Parser").error("Unable to locate message type for message:\n"
					+ message);
		}
		message = null;
	}

	/**
	 * Getter method for the message id found in the XML file
	 * 
	 * @return - the message id
	 */
	public int getNodeId()
	{
		return nodeId;
	}

	/**
	 * Getter method for the message name found in the XML file
	 * 
	 * @return - name of the message found in the XML file
	 */
	public String getNodeName()
	{
		return nodeName;
	}

	/**
	 * Getter method for the field id found in the XML file
	 * 
	 * @return - field id of the message found in the XML file
	 */
	public int getFieldId()
	{
		return fieldId;
	}
}
