package com.rentazo.fa.data.oe;

import java.nio.ByteBuffer;

/**
 * A parameter of a user defined field query (fields 469 to 472: select, insert, update and delete
 * parameters); the value is the id of the field passed as the parameter.
 */
public class OEFieldUserDefParam extends OEFieldLong {

	private static final long serialVersionUID = 1828418807035826155L;

	public OEFieldUserDefParam(OEField field) {
		super(field);
	}

	public OEFieldUserDefParam(int fieldID, int paramID) {
		super(fieldID, paramID);
	}

	public OEFieldUserDefParam(int fieldID, byte[] data) {
		super(fieldID, data);
	}

	public OEFieldUserDefParam(int fieldID, ByteBuffer data, int dataLen) {
		super(fieldID, data, dataLen);
	}

	/** @return id of the field passed as the parameter */
	public int getParamID() {
		return getInteger();
	}

	@Override
	public String getDisplayString() {
		return OEField.getFieldNameText(getParamID());
	}
}
