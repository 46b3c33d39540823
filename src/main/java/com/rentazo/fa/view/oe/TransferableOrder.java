/*
 * Carries a list of order messages through drag-and-drop or clipboard transfers. It offers them
 * either as the list itself under four custom flavors, or as text in String, Reader or InputStream
 * form. Three of the list flavors are supported only when a matching kind of account view is
 * attached through setView. The text comes from getDisplayString, which uses the field order set
 * by setFieldOrder when there is one and falls back to toString. The object is also an InputStream
 * whose read() walks the toString text.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OEMessage;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TransferableOrder extends InputStream implements Transferable {
	static public DataFlavor OEMESSAGE_FLAVOR;
	static public DataFlavor OEMESSAGE_OELOG_FLAVOR;
	static public DataFlavor OEMESSAGE_OEHISTORY_RESTRICTED_FLAVOR;
	static public DataFlavor OEMESSAGE_OEHISTORY_FLAVOR;

	static public DataFlavor HTML_STRING_FLAVOR;
	static public DataFlavor HTML_READER_FLAVOR;
	static public DataFlavor HTML_ISTREAM_FLAVOR;

	static public DataFlavor PLAIN_STRING_FLAVOR;
	static public DataFlavor PLAIN_READER_FLAVOR;
	static public DataFlavor PLAIN_ISTREAM_FLAVOR;

	/**
	 * These names are all that separates the four list flavors, because all four use one MIME type
	 * and DataFlavor equality ignores the presentable name.
	 */
	public static String HUMAN_PRESENTABLENAME_OEMESSAGE_FLAVOR = "OEMessage";
	public static String HUMAN_PRESENTABLENAME_OEMESSAGE_OELOG_FLAVOR = "OELogView-OEMessage";
	public static String HUMAN_PRESENTABLENAME_OEMESSAGE_OEHISTORY_RESTRICTED_FLAVOR = "OEHistory-OEMessage-Group-Original-ID";
	public static String HUMAN_PRESENTABLENAME_OEMESSAGE_OEHISTORY_FLAVOR = "OEHistory-OEMessage";

	static {
	    try {
			TransferableOrder.OEMESSAGE_FLAVOR = new DataFlavor(
					"application/x-java-OEMessage-list;class=java.util.List", 
					HUMAN_PRESENTABLENAME_OEMESSAGE_FLAVOR);
			TransferableOrder.OEMESSAGE_OELOG_FLAVOR = new DataFlavor(
					"application/x-java-OEMessage-list;class=java.util.List", 
					HUMAN_PRESENTABLENAME_OEMESSAGE_OELOG_FLAVOR);
			TransferableOrder.OEMESSAGE_OEHISTORY_RESTRICTED_FLAVOR = new DataFlavor(
					"application/x-java-OEMessage-list;class=java.util.List",
					HUMAN_PRESENTABLENAME_OEMESSAGE_OEHISTORY_RESTRICTED_FLAVOR);
			TransferableOrder.OEMESSAGE_OEHISTORY_FLAVOR = new DataFlavor(
					"application/x-java-OEMessage-list;class=java.util.List",
					HUMAN_PRESENTABLENAME_OEMESSAGE_OEHISTORY_FLAVOR);
			TransferableOrder.HTML_STRING_FLAVOR =
			new DataFlavor(
					"text/html;class=java.lang.String");
			TransferableOrder.HTML_READER_FLAVOR =
			new DataFlavor(
					"text/html;class=java.io.Reader");
			// The charset=unicode parameter goes with the UTF-16 bytes that getTransferData
			// produces for InputStream requests.
			TransferableOrder.HTML_ISTREAM_FLAVOR =
			new DataFlavor(
					"text/html;charset=unicode;class=java.io.InputStream");
			TransferableOrder.PLAIN_STRING_FLAVOR =
			new DataFlavor(
					"text/plain;class=java.lang.String");
			TransferableOrder.PLAIN_READER_FLAVOR =
			new DataFlavor(
					"text/plain;class=java.io.Reader");
			TransferableOrder.PLAIN_ISTREAM_FLAVOR =
			new DataFlavor(
					"text/plain;charset=unicode;class=java.io.InputStream");
	    } catch (ClassNotFoundException cle) {
			System.err.println("error initializing javax.swing.plaf.basic.BasicTranserable");
	    }
	}

	/**
	 * Static initializers run in textual order, so this array is filled after the static block has
	 * built every flavor; its order is the preference order that getTransferDataFlavors reports.
	 */
	static DataFlavor flavors[] = {
			TransferableOrder.OEMESSAGE_FLAVOR,
			TransferableOrder.OEMESSAGE_OELOG_FLAVOR,
			TransferableOrder.OEMESSAGE_OEHISTORY_RESTRICTED_FLAVOR,
			TransferableOrder.OEMESSAGE_OEHISTORY_FLAVOR,
    		TransferableOrder.HTML_STRING_FLAVOR,
    		TransferableOrder.HTML_READER_FLAVOR,
    		TransferableOrder.HTML_ISTREAM_FLAVOR,
    		TransferableOrder.PLAIN_STRING_FLAVOR,
    		TransferableOrder.PLAIN_READER_FLAVOR,
    		TransferableOrder.PLAIN_ISTREAM_FLAVOR  
	};

	private ArrayList<OEMessage> messages = new ArrayList<OEMessage>();
	/**
	 * Rebuilt from toString on each addMessage, so read() streams the text of the messages held at
	 * that moment and returns -1 once it is used up.
	 */
	private StringReader reader = new StringReader("");

	/**
	 * While this is null, getDisplayString returns the bracketed toString form.
	 */
	private java.util.List<OELogViewItem> fieldOrder;
	{fieldOrder = null;}

	private OEAccountView view = null;

	public OEAccountView getView() {
		return view;
	}

	public void setView(OEAccountView view) {
		this.view = view;
	}

	public TransferableOrder() {
	}

	public TransferableOrder(OEMessage msg) {
		addMessage(msg);
		reader = new StringReader(toString());
	}

	public void addMessage(OEMessage msg) {
		if (msg != null)
			messages.add(msg);
		// A null message is skipped, but the reader is still rebuilt, which restarts reading from
		// the start of the text.
		reader = new StringReader(toString());
	}

	public Object getTransferData(DataFlavor flavor) throws
			UnsupportedFlavorException,
			IOException {

		// Each list flavor is matched by MIME type plus presentable name and returns the messages
		// list itself, not a copy; this method does not consult isDataFlavorSupported, so a
		// view-restricted flavor is still served here.
		if (flavor.isMimeTypeEqual(TransferableOrder.OEMESSAGE_FLAVOR.getMimeType()) &&
				flavor.getHumanPresentableName().equals(HUMAN_PRESENTABLENAME_OEMESSAGE_FLAVOR))
			return getMessages();

		if (flavor.isMimeTypeEqual(TransferableOrder.OEMESSAGE_OELOG_FLAVOR.getMimeType()) &&
				flavor.getHumanPresentableName().equals(HUMAN_PRESENTABLENAME_OEMESSAGE_OELOG_FLAVOR))
			return getMessages();

		if (flavor.isMimeTypeEqual(TransferableOrder.OEMESSAGE_OEHISTORY_FLAVOR.getMimeType()) &&
				flavor.getHumanPresentableName().equals(HUMAN_PRESENTABLENAME_OEMESSAGE_OEHISTORY_FLAVOR))
			return getMessages();

		if (flavor.isMimeTypeEqual(TransferableOrder.OEMESSAGE_OEHISTORY_RESTRICTED_FLAVOR.getMimeType()) &&
				flavor.getHumanPresentableName().equals(HUMAN_PRESENTABLENAME_OEMESSAGE_OEHISTORY_RESTRICTED_FLAVOR))
			return getMessages();

        String data = getDisplayString();
		if (data == null) {
          data = "";
        }

		// Text flavors are chosen by representation class alone, so HTML and plain requests get
		// the same string.
		if (String.class.equals(flavor.getRepresentationClass())) {
			return data;
		} else if (Reader.class.equals(flavor.getRepresentationClass())) {
			return new StringReader(data);
		} else if (InputStream.class.equals(flavor.getRepresentationClass())) {
			// Java's UTF-16 encoder writes a big-endian byte order mark first, so "ab" becomes six
			// bytes: FE FF 00 61 00 62.
			return new ByteArrayInputStream(data.getBytes("UTF-16"));
		}

		throw new UnsupportedFlavorException(flavor);
	}

	public DataFlavor[] getTransferDataFlavors() {
        return flavors;
    }

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		boolean isFlavor = false;
		// contains relies on DataFlavor.equals, so any of the four list flavors matches here; the
		// branches below then narrow them by name and by the attached view.
		isFlavor = Arrays.asList(flavors).contains(flavor);
		if (flavor.equals(TransferableOrder.OEMESSAGE_OELOG_FLAVOR) &&
				flavor.getHumanPresentableName().equals(HUMAN_PRESENTABLENAME_OEMESSAGE_OELOG_FLAVOR)) {
			isFlavor = isOrderLogView();
		} else if (flavor.equals(TransferableOrder.OEMESSAGE_OEHISTORY_FLAVOR) &&
				flavor.getHumanPresentableName().equals(HUMAN_PRESENTABLENAME_OEMESSAGE_OEHISTORY_FLAVOR)) {
			// The full history flavor needs a history view where isOriginalOrderID or
			// isKeySymbolSideDest holds; the restricted one below accepts only isOriginalOrderID.
			isFlavor = isHistoryView() && (isGroupByOriginalOrderID() || isGroupBySameSymbolSideDest());
		} else if (flavor.equals(TransferableOrder.OEMESSAGE_OEHISTORY_RESTRICTED_FLAVOR) &&
				flavor.getHumanPresentableName().equals(HUMAN_PRESENTABLENAME_OEMESSAGE_OEHISTORY_RESTRICTED_FLAVOR)) {
			isFlavor = isHistoryView() && isGroupByOriginalOrderID();
		} 
		return isFlavor;
	}

	public ArrayList<OEMessage> getMessages() {
		return messages;
	}

	public int read() throws IOException {
		return reader.read();
	}

	public String toString() {
        StringBuffer buff = new StringBuffer();
        buff.append("[");
        for (OEMessage msg : messages) {
            // Every message is followed by a comma, including the last, so two messages give
            // "[m1,m2,]" and none gives "[]".
            buff.append(msg.toString(1));
            buff.append(",");
        }
		buff.append("]");
		return buff.toString();
	}

	public String getDisplayString() {
		if (fieldOrder != null) {
			StringBuffer buff = new StringBuffer();
			for (OEMessage msg : messages) {
				// Each field-order item adds at most one "label:value|" entry per message: its
				// types are tried in order and the first one the message has wins. For example,
				// items A with types {5,7} and B with {9}, on a message holding fields 7 and 9,
				// give "A:v7|B:v9|". Messages follow one another with no separator.
				for (OELogViewItem ord : fieldOrder) {
					int[] dataTypes = ord.getAllTypes();
					for (int i : dataTypes) {
    					OEField field = msg.findField(i);
    					if (field != null) {
    						buff.append(ord.toString());
    						buff.append(":");
    						// Price fields use their own display overload with false; other fields
    						// use the plain display string.
    						buff.append(field instanceof OEFieldPrice ? ((OEFieldPrice)field).getDisplayString(false)
                                            : field.getDisplayString());
    						buff.append("|");
    						break;
    					}
                    }
				}
			}
			return buff.toString();
		}
		return toString();
	}

	//setting field order to provide correct transfer order
	public void setFieldOrder(java.util.List<OELogViewItem> order){
		fieldOrder = order;
	}

	public boolean isHistoryView() {
		OEAccountView view = getView();
	return (view instanceof OEHistoryView);
	}

	public boolean isOrderLogView() {
        OEAccountView view = getView();
		return (view instanceof OELogView);
	}

	public boolean isGroupByOriginalOrderID() {
        if(isHistoryView()) {
            // The cast relies on isHistoryView having just confirmed that the view is an
            // OEHistoryView.
            return ((OEHistoryView)view).isOriginalOrderID();
        } else {
            return false;
        }
    }

    public boolean isGroupBySameSymbolSideDest() {
        if(isHistoryView()) {
            return ((OEHistoryView)view).isKeySymbolSideDest();
        } else {
            return false;
        }
    }

}
