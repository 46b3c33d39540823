/*
 * Reads the same size-and-id framed fields directly from a ByteBuffer, passing the id, the buffer
 * and the size to OEFieldFactory. When a whole header or payload is not present, the buffer
 * position is restored, so the next call starts again at the same field. getReadPosition always
 * reports 0.
 */
package com.rentazo.fa.data.oe;

import java.nio.ByteBuffer;

public class OEByteBufferFieldStream implements OEFieldStream
{
	private ByteBuffer buffer;
	
	
	
	public OEByteBufferFieldStream(ByteBuffer buffer)
	{
		this.buffer = buffer;
	}
	
	@Override
	public int getReadPosition()
	{
		return 0;
	}
	
	@Override
	public OEField readField()
	{
		OEField field = null;
		
		// The mark lets each incomplete path below reset to the start of this field's header.
		buffer.mark();
		if (buffer.remaining() >= 2)
		{
			// The mask maps the signed short to 0..65535, so the size check below can never fail
			// on sign.
			int size = 0xffff & buffer.getShort(); // fake unsigned short, first 2 bytes are the size
			if (size >= 0 && buffer.remaining() >= 2) 
			{
				int id =  0xffff & buffer.getShort(); // fake unsigned short, 2nd 2 bytes are the id
				if (buffer.remaining() >= size)
				{
					field = OEFieldFactory.createField(id, buffer, size);
				}
				else
				{
					buffer.reset();
				}
			}
			else
			{
				buffer.reset();
			}
		}
		else
		{
			buffer.reset();
		}
		
		return field;
	}
}
