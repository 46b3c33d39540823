package com.rentazo.fa.data.oe;

import java.nio.ByteBuffer;
import java.util.Enumeration;
import java.util.Vector;

/** A String field within the Open Equities structures. */
public class OEFieldExDestList extends OEFieldCommaStrings {
	/**
	 * Holds the first list item. null means it has not been looked up yet.
	 */
	private String cachedDestinationName = null;

	/** Parameterless constructor. Use should be discouraged outside of copy constuctors. */
	protected OEFieldExDestList() {
		super();
	}


	/**
	 * Uses the data from an existing field (destroys any data in this field).
	 * 
	 * @param field The field to parse and adopt
	 */
	public OEFieldExDestList(OEField field) {
		super(field);
	}


	/**
	 * Data (byte array version) to be used for this field.
	 * 
	 * @param id The field id
	 * @param str The data in byte format
	 */
	public OEFieldExDestList(int id, byte[] str) {
		super(id, str);
	}


	/**
	 * Data (string version).
	 * 
	 * @param id The field id
	 * @param str String to be used
	 */
	public OEFieldExDestList(int id, String str) {
		super(id, str);
	}


	/**
	 * Reads the field data from the buffer.
	 * 
	 * @param fieldID The field id
	 * @param data The buffer to read from.
	 * @param dataLen The number of bytes to read.
	 */
	public OEFieldExDestList(int fieldID, ByteBuffer data, int dataLen) {
		super(fieldID, data, dataLen);
	}


	/** @return An enumeration of the individual string values. */
	@Override
	public Enumeration<String> parseField() {
		return parseFieldVector().elements();
	}


	/** @return A vector of only the destinations */
	@Override
	public Vector<String> parseFieldVector() {
		// The first comma-separated item is the destination name, and the items after it are the
		// destinations. An empty list is returned as it is.
		Vector<String> items = super.parseFieldVector();

		if (!items.isEmpty()) {
			items.remove(items.firstElement());
		}
		return items;
	}

	@Override
	public void setString(String str) {
		// Clears the cached name so getDestinationName reads it from the new string.
		cachedDestinationName = null;
		super.setString(str);
	}

	/** @return String the Destination name */
	public String getDestinationName() {
		if (cachedDestinationName == null) {
			// Uses the parent's parse, because this class's override removes the first item. An
			// empty list leaves the cache null, so the lookup repeats on each call.
			Vector<String> items = super.parseFieldVector();

			if ((items != null) && (items.size() > 0)) {
				cachedDestinationName = items.firstElement();
			}
		}
		return cachedDestinationName;
	}

} // End class OEFieldExDestList
