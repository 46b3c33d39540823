package com.rentazo.updater.lightweight;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the little-endian values of the update protocol, the counterpart of NDataOutputStream.
 */
public class NDataInputStream extends DataInputStream {


  public NDataInputStream(InputStream inputStream) {
    super(inputStream);

  }

  /**
   * Reads least significant byte first: 44 33 22 11 gives 0x11223344.
   */
  public int readByteSwappedInt() throws IOException {
    int byte1 = this.readUnsignedByte();
    int byte2 = this.readUnsignedByte();
    int byte3 = this.readUnsignedByte();
    int byte4 = this.readUnsignedByte();

    return (byte4 << 24) | (byte3 << 16) | (byte2 << 8) | byte1;
  }

  /**
   * Reads low byte first: 34 12 gives 0x1234. A set high bit makes the result negative.
   */
  public short readByteSwappedShort() throws IOException {
    return (short) readUnsignedByteSwappedShort();
  }

  /**
   * Reads low byte first, giving a value from 0 to 65535.
   */
  public int readUnsignedByteSwappedShort() throws IOException {
    int byte1 = this.readUnsignedByte();
    int byte2 = this.readUnsignedByte();

    return (byte2 << 8) | byte1;
  }

}
