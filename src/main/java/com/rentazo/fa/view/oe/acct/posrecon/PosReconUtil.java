package com.rentazo.fa.view.oe.acct.posrecon;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.Color;

public class PosReconUtil {
	/**
	 * A type above this value means reconciled; the base type is type / 10, e.g. 42 means
	 * reconciled neo-only. PosReconTableRowCreator applies the same reduction, so keep the two in
	 * step.
	 */
	public static final int RECON_MARK = 10;

	// stuff required to color cells
	private static final ColorScheme LAF_COLOR_SCHEME = LAFSettings.getColorScheme();
	/**
	 * These colors are read once, when the class loads.
	 */
	public static final Color DIF_POS_BG = LAF_COLOR_SCHEME.getColor("STATICB1");
	public static final Color DIF_POS_FG = LAF_COLOR_SCHEME.getColor("STATICF1");

	public static final Color DIF_RECON_BG = LAF_COLOR_SCHEME.getColor("STATICB2");
	public static final Color DIF_RECON_FG = LAF_COLOR_SCHEME.getColor("STATICF2");

	public static final Color RECON_BG = LAF_COLOR_SCHEME.getColor("STATICB3");
	public static final Color RECON_FG = LAF_COLOR_SCHEME.getColor("STATICF3");

	private PosReconUtil() {
		// Prevents instantiation, even by reflection.
		throw new AssertionError();
	}

	/** get the recon type from the given message */
	public static int getPosReconType(OEMessage msg) {
		OEField field = msg == null ? null : msg.findField(1540);
		// -1 when the message or the field is missing.
		return ((field == null) ? -1 : field.getDataAsInt());
	}

	/** is the given type the neo-only type */
	public static boolean typeIsNeoOnly(int type) {
		int tens = (type > RECON_MARK) ? (type / RECON_MARK) : (type);
		return (tens == 4);
	}

	/** is the given type the file-only type */
	public static boolean typeIsFileOnly(int type) {
		int tens = (type > RECON_MARK) ? (type / RECON_MARK) : (type);
		return (tens == 3);
	}

	/** get the side from from the given message */
	public static String getPosReconSideString(OEMessage msg) {
		String retval = "";
		OEField field = msg == null ? null : msg.findField(26);

		if (field instanceof OEFieldTradeType) {
			retval = ((OEFieldTradeType) field).getDisplayString();
		}

		return retval;
	}

	/** get the actualQty or netQty, and return a string from the given message */
	public static String getPosReconQtyString(OEMessage msg) {
		String retval = "";

		if (msg != null) {
			OEField field = msg.findField(36);

			if (field == null) {
				// Falls back to the second field only when the first is absent; an empty string
				// means neither is present.
				field = msg.findField(65284);
			}

			if (field != null) {
				int tmp = field.getDataAsInt();
				retval = String.valueOf(tmp);
			}
		}

		return retval;
	}

	/** get the price or netPrice from from the given message, and return a string for it */
	public static String getPosReconAvgPxString(OEMessage msg) {
		// Unlike the other getters, this returns null rather than "" when nothing is found, so
		// callers must check for null.
		String retval = null;

		if (msg != null) {
			OEField field = msg.findField(62);

			if (field == null) {
				field = msg.findField(24601);
			}

			if (field != null) {
				if (field instanceof OEFieldPrice) {
					retval = ((OEFieldPrice) field).getDisplayString();
				} else {
					int tmp = field.getDataAsInt();
					retval = ("" + tmp);
				}
			}
		}

		return retval;
	}

	/** get the status from from the given message */
	public static boolean getPosReconIsReconciled(OEMessage msg) {
		int type = getPosReconType(msg);
		// Strictly greater, so a type of exactly 10 is not counted as reconciled.
		return type > PosReconUtil.RECON_MARK;
	}

	/** get the reason from from the given message */
	public static String getPosReconReason(OEMessage msg) {
		String retval = "";
		OEField field = msg == null ? null : msg.findField(1203);

		if (field instanceof OEFieldString) {
			retval = ((OEFieldString) field).getDisplayString();
		}

		return retval;
	}

	/** get the display string for the reconciled info */
	public static String getPosReconReconciledBlob(OEMessage msg) {
		String retval = "";
		OEField field = msg == null ? null : msg.findField(1550);

		if (field instanceof OEFieldString) {
			retval = ((OEFieldString) field).getDisplayString();
			// The time is appended only when the reconciled field is present; it reads "UNKNOWN"
			// when the message has no timestamp.
			retval = (retval + " at " + getPosReconTime(msg));
		}

		return retval;
	}

	/** get the string for when the message was reconciled */
	private static String getPosReconTime(OEMessage msg) {
		String retval = "UNKNOWN";
		OEField field = msg == null ? null : msg.findField(112);

		if (field instanceof OEFieldDateTime) {
			retval = ((OEFieldDateTime) field).getDisplayString();
		}

		return retval;
	}

	/** get it from the account message */
	public static boolean getPosReconByFile(OEMessageAccount accountMsg) {
		boolean retval = false;
		if (accountMsg != null) {
			retval = accountMsg.isKeepFilePosRecon();
		}
		return retval;
	}
}
