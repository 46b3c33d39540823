package com.rentazo.connection;

import com.rentazo.fa.data.MDSecureSocketData;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Decrypts a block that a secured connection received and reads it back with the protocol's
 * little-endian reads. Each decrypt replaces what is left of the previous block.
 */
public class ReadUNEncryptData extends NDataInputStream {

    private MDSecureSocketData secureSocketData;

    public ReadUNEncryptData() {
        super(new ByteArrayInputStream(new byte[0]));
    }

    public void setSecureSocketData(MDSecureSocketData secureSocketData) {
        this.secureSocketData = secureSocketData;
    }

    /**
     * Decrypts the block with the connection's key; the decrypted bytes are then read in the order
     * they come, not reversed.
     */
    public void decryptNotFlipped(byte[] encryptedData) throws IOException {
        if (secureSocketData == null) {
            throw new IOException("No key to decrypt the data with");
        }
        in = new ByteArrayInputStream(secureSocketData.decrypt(encryptedData));
    }

    /**
     * Reads least significant byte first.
     */
    public long readByteSwappedLong() throws IOException {
        long low = readByteSwappedInt() & 0xFFFFFFFFL;
        long high = readByteSwappedInt() & 0xFFFFFFFFL;
        return (high << 32) | low;
    }
}
