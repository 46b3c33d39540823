/*
 * Unpacks a batch of messages carried inside one wrapper message whose ID is 249.
 * parseMessageBlock reads the block type from field 252 and handles only type 1. For that type it
 * takes the bytes in field 251 and inflates them when field 250 gives an uncompressed size. It
 * then walks the bytes with OEMessageFactory, and each part it parses reports the offset where the
 * next one starts.
 */
package com.rentazo.fa.data.oe;

import com.rentazo.util.Util;

import java.util.List;
import java.util.Vector;

public class OEMessageBlob extends OEMessage {

    public OEMessageBlob(OEMessage message) throws Exception {
        super(message);
        // Any other message ID is rejected, so the field IDs used below are only read from a batch
        // wrapper.
        if (getID() != 249)
            throw new Exception("message not of correct form");
    }

    /**
     * Largest expansion that the deflate format can produce from its input.
     */
    private static final long MAX_DEFLATE_RATIO = 1032L;

    private byte[] unZipData(byte[] data, int origSize ) {
            return Util.inflate(data,0,origSize);
    }

    private byte[] expandData( OEFieldData field ) {
        byte data[] = field.getData();
        int size = data.length;
        int origSize = size;
        OEField origSizeF = findField(250);
        // Without a long size field the payload is treated as already uncompressed and returned as
        // is.
        if (origSizeF instanceof OEFieldLong) {
            origSize = ((OEFieldLong)origSizeF).getInteger();
            // Caps the claimed size at the compressed length × 1032 + 1; for example, 100
            // compressed bytes allow up to 103201. The long cast keeps the product from
            // overflowing int.
            if (origSize < 0 || origSize > (long) size * MAX_DEFLATE_RATIO + 1) {
                throw new IllegalArgumentException("invalid uncompressed size: " + origSize);
            }
            return unZipData( data, origSize );
        }
        else
            return data;
    }

    public List<OEMessage> parseMessageBlock() {

        Vector<OEMessage> objects = new Vector<OEMessage>();
        int type = 0;
        OEField typeF = findField(252);
        if (typeF instanceof OEFieldLong)
            type = ((OEFieldLong) typeF).getInteger();
        if (type == 1) {
            OEField field = findField(251);
            if (field instanceof OEFieldData) {
                byte[] messageBlock = expandData((OEFieldData) field);
                int offset = 0;
                // Termination relies on each parsed part reporting an offset past the previous
                // one.
                while (offset < messageBlock.length) {
                    OEMessagePart part = new OEMessagePart();
                    part = OEMessageFactory.createOEMessage(messageBlock,offset);
                    offset = part.getOffset();
                    objects.add( part.getMessage() );
                }
            }
        }
        return objects;
    }

}
