package com.rentazo.fa.data.oe;

import java.nio.ByteBuffer;

/**
 * This class wrappers a field of data that is defined as a OrderEntry Allocation Status.
 * 
 */
public class OEFieldAllocationStatus extends OEFieldEnumeration {
	
	/**
	 * Status ids run from 0 to 6, each with display text. Ids must stay unique because
	 * getStatusText returns the first match.
	 */
	public enum AllocationStatus {
		ALLOC_STATUS_NONE(0, "None"),
		ALLOC_STATUS_FIXPREP(1, "Preparing Allocation"),
		ALLOC_STATUS_SENT(2, "Allocation Sent"),
		ALLOC_STATUS_RECEIVED(3, "Allocation Acknowledged"),
		ALLOC_STATUS_ACCEPTED(4, "Allocation Accepted"),
		ALLOC_STATUS_REPORTED(5, "Allocation Reported"),
		ALLOC_STATUS_REJECTED(6, "Rejected");
		
		private final int statusID;
		private final String statusText;
		
		private AllocationStatus(final int id, final String text) {
			statusID = id;
			statusText = text;
		}
		
		public int getStatusID() {
			return statusID;
		}
		
		public String getStatusText() {
			return statusText;
		}
		
		/**
		 * Never returns null: an unknown id falls back to its decimal form, so 9 gives "9".
		 */
		public static String getStatusText(final int id) {
			String text = null;
			for (AllocationStatus status : AllocationStatus.values()) {
				if (status.getStatusID() == id) {
					text = status.getStatusText();
					break;
				}
			}
			if (text == null) {
				text = Integer.toString(id);
			}
			return text;
		}
	}

	/**
	 * Default Ctor.
	 */
	protected OEFieldAllocationStatus() {
		super();
	}

	/**
	 * Allow copy up ctor.
	 * 
	 * @param field
	 */
	public OEFieldAllocationStatus(OEField field) {
		super(field);
	}

	/**
	 * @param statusInt
	 *            The status to set as int.
	 */
	public OEFieldAllocationStatus(int statusInt) {
		// The field id is fixed at 1722 for this constructor.
		super(1722, statusInt);
	}

	/**
	 * @param fieldID
	 * @param data
	 */
	public OEFieldAllocationStatus(int fieldID, byte[] data) {
		super(fieldID, data);
	}

	/**
	 * Constructor.
	 * 
	 * @param fieldID
	 *            - the field id.
	 * @param data
	 *            - the data.
	 * @param dataLen
	 *            - the number of bytes that represents the data value.
	 */
	public OEFieldAllocationStatus(int fieldID, ByteBuffer data, int dataLen) {
		super(fieldID, data, dataLen);
	}

	/**
	 * @return A non-<code>null</code> display string for the allocation status.
	 */
	public static final String getDisplayString(final int statusID) {
		return AllocationStatus.getStatusText(statusID);
	}

	/**
	 * @see com.rentazo.fa.data.oe.OEField#getDisplayString()
	 */
	@Override
	public String getDisplayString() {
		return AllocationStatus.getStatusText(getInteger());
	}
	
	/**
	 * @see com.rentazo.fa.data.oe.OEFieldEnumeration#getInteger()
	 */
	@Override
	public int getInteger() {
		// Reads the raw data through OEField.byteToInt rather than the inherited getInteger.
		return OEField.byteToInt(data);
	}
}
