/*
 * Parses a sector list reply into one 1008 message carrying a field 628 for each 644 element, in
 * document order. setSectorList in SacIOIMessageFactory reads those 628 fields back as the known
 * sector names.
 */
package com.rentazo.fa.data.ioi.protocol.sac;

import com.rentazo.fa.data.ioi.message.IOIMessage;
import com.rentazo.fa.data.ioi.util.IOIUtility;

import org.xml.sax.SAXException;

/**
 * Content handler that parses a SAC sector list reply.
 */
public class SacSectorListHandler extends AbstractSacSaxHandler
{
	@Override
	public void startDocument() throws SAXException
	{
		super.startDocument();

		msg = new IOIMessage(1008);
		messages.add(msg);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		int id = IOIUtility.getNodeId(qName);
		switch (id)
		{
			case 644:
				msg.addField(SacIOIFieldFactory.createField(628, builder.toString()));
				break;
		}
		super.endElement(uri, localName, qName);
	}
}
