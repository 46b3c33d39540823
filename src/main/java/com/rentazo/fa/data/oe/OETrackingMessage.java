/*
 * Wraps an existing OEMessage as a tracking message through the OEMessage constructor.
 */
package com.rentazo.fa.data.oe;

public class OETrackingMessage extends OEMessage
{
	public OETrackingMessage(OEMessage messageIn)
	{
		super(messageIn);
	}

}
