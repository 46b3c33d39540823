package com.rentazo.fa.data.oe;

import com.rentazo.util.Util;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class OEFieldDataZipped extends OEFieldData {
	private byte[] unzippedData = null;
	
	protected OEFieldDataZipped(){
	}

	public OEFieldDataZipped(OEField field) {
		super(field);
	}
	
	public OEFieldDataZipped(int fieldID) {
		super(fieldID);
	}

	public OEFieldDataZipped(int fieldID, byte[] data) {
		super(fieldID, data);
	}

	public OEFieldDataZipped(int fieldID, ByteBuffer data, int dataLen) {
		super(fieldID, data, dataLen);
	}
	
	/**
	 * The inflated bytes are cached, and every call returns a copy. Null or empty data
	 * returns null and caches nothing, so every later call tries again.
	 */
	public byte[] getUnzippedData() {
		byte[] zippedData;
		if (unzippedData != null) {
            // return copy
            return Arrays.copyOf(unzippedData, unzippedData.length);
		}
		zippedData = getData();
		if (zippedData == null || zippedData.length == 0) {
			return null;
		}
        // size of uncompressed data is unknown
        unzippedData = Util.inflateDynamicSize(zippedData, 0);
        return unzippedData == null ? null : Arrays.copyOf(unzippedData, unzippedData.length);
	}

}
