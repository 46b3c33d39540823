/*
 * Parses a SAC refresh reply into a single 1015 message that holds a 1014 record message for each
 * 631 element. Known data elements become fields of the current record. A 648 element adds a
 * SymbologyInfo field that its 649 and 650 children fill in. A refresh can span several documents:
 * endDocument appends the refresh-complete message, logs the record count and resets it only after
 * a 1012 element with isLast="1".
 */
package com.rentazo.fa.data.ioi.protocol.sac;

import com.rentazo.fa.data.ioi.message.IOIMessage;
import com.rentazo.fa.data.ioi.message.IOIMessageFactory;
import com.rentazo.fa.data.ioi.util.IOIUtility;
import com.rentazo.fa.event.SymbologyInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Content handler that parses a SAC refresh reply into one refresh message
 * holding a record message per blob.
 */
public class SacRefreshHandler extends AbstractSacSaxHandler
{
	private final static Logger log = LoggerFactory.getLogger("IOI.SacRefresh");

	private IOIMessage blobMsg;

	/**
	 * Set by an isLast="1" attribute and cleared at the end of every document.
	 */
	private boolean last;

	private SymbologyInfo symbologyInfo;

	/**
	 * Counts records since the last completed refresh, so it keeps growing across documents until
	 * the final one.
	 */
	int msgCount = 0;

	@Override
	public void startDocument() throws SAXException
	{
		super.startDocument();

		msg = new IOIMessage(1015);
		messages.add(msg);
	}

	@Override
	public void endDocument() throws SAXException
	{
		if (last)
		{
			msg.addMessage(IOIMessageFactory.createRefreshComplete());
			log.debug("Total Message Count(Adds+Cancels+Updates):" + msgCount);
			msgCount = 0;
		}
		last = false;
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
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
				// Data elements must sit inside a 631 element, since blobMsg is null before the
				// first one.
				blobMsg.addField(SacIOIFieldFactory.createField(node, builder.toString()));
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
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		int id = IOIUtility.getNodeId(qName);
		switch (id)
		{
			case 631:
				blobMsg = new IOIMessage(1014);
				msg.addMessage(blobMsg);
				msgCount++;
				break;
			case 648:
				// symbology info is filled in by the following child elements
				symbologyInfo = new SymbologyInfo();
				// The field holds the same SymbologyInfo object that the 649 and 650 elements fill
				// later, so it is complete once they end.
				blobMsg.addField(SacIOIFieldFactory.createField(647, symbologyInfo));
				break;
			case 1012:
				String isLastValue = attributes.getValue("isLast");
				if ((isLastValue != null) && isLastValue.equals("1"))
				{
					last = true;
				}
				break;
		}
	}
}
