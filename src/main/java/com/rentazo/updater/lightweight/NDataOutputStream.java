/*
 * Adds little-endian (byte-swapped) writes of ints and shorts to DataOutputStream, whose own
 * writeInt and writeShort write the high byte first.
 */
package com.rentazo.updater.lightweight;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class NDataOutputStream extends DataOutputStream {


  public NDataOutputStream(OutputStream outputStream)  {
    super(outputStream);

  }

  /**
   * Writes the low byte first, so 0x12345678 goes out as 78 56 34 12.
   */
  public void writeByteSwappedInt(int inInt) throws IOException {
    byte byte4;
    byte byte3;
    byte byte2;
    byte byte1;

      byte4 = (byte) ((inInt >> 24) & 0xFF);
      byte3 = (byte) ((inInt >> 16) & 0xFF);
      byte2 = (byte) ((inInt >> 8) & 0xFF);
      byte1 = (byte) (inInt & 0xFF);

    this.writeByte(byte1);
    this.writeByte(byte2);
    this.writeByte(byte3);
    this.writeByte(byte4);
  }

  /**
   * Only the low 16 bits are written, low byte first, so 0xABCD goes out as CD AB.
   */
  public void writeByteSwappedShort(int inShort) throws IOException {
    byte byte2;
    byte byte1;

    byte2 = (byte) ((inShort >> 8) & 0xFF);
    byte1 = (byte) (inShort & 0xFF);

    this.writeByte(byte1);
    this.writeByte(byte2);

  }

}
