/*
 * Lets the user set a new reference id on the selected orders. actionPerformed takes the symbol
 * and current reference id from the first selected order and shows a Save/Cancel dialog with a
 * RefIDComboBox. On Save it sends one edit message per distinct order id, after dropping multi-leg
 * parent orders. A static map shared by all instances remembers, for each symbol, the reference id
 * seen the first time the dialog opened for it, and offers that id again in the combo box later.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.view.OEMessageCollector;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class ModifyRefIdAction extends AbstractAction {
    private static final String MODIFY_REF_ID = "Modify Reference ID";
    private static final String SAVE = "Save";
    private static final String CANCEL = "Cancel";
    /**
     * Maps a symbol to the first reference id shown for it; this class only adds entries, so they
     * last as long as the class is loaded.
     */
    private static final HashMap<String, String> hash = new HashMap<String, String>();

    private final JComponent parent;
    private final OEMessageCollector msgCollector;

    public ModifyRefIdAction(OEMessageCollector msgCollector) {
        putValue(NAME, MODIFY_REF_ID);
        parent = msgCollector.getOEMessageListParent();
        this.msgCollector = msgCollector;
    }

    public void actionPerformed(ActionEvent e) {
        final List<OrderMessage> oeMsgList = msgCollector.getSelectedOEMessageList();
        if (oeMsgList != null && !oeMsgList.isEmpty()) {
            final OrderMessage msg0 = oeMsgList.get(0);
            final String symbol = msg0.getString(19);
            final String currentRefId = msg0.getString(104);
            final String newRefId = showDialog(symbol, currentRefId);
            doSave(oeMsgList, newRefId);
        }
    }

    /**
     * The scan ignores case, so a remembered id that differs from an existing item only in case is
     * not added a second time.
     */
    private static boolean comboContains(RefIDComboBox cb, String item) {
        for (int ii = 0; ii < cb.getItemCount(); ii++) {
            if (item.equalsIgnoreCase(cb.getItemAt(ii))) {
                return true;
            }
        }
        return false;
    }

    private String showDialog(String symbol, String currentRefId) {
        String retval = null;
        final RefIDComboBox cb = new RefIDComboBox();
        cb.setName("comboBox.new.ref.id");
        // On the first visit for a symbol, the current id is recorded even if the user then
        // cancels. Later visits insert the recorded id at combo position 1 unless it is already
        // there. A recorded null reads back as null, so that symbol is recorded again on each
        // visit.
        String originalRefIdForThisSymbol = hash.get(symbol);
        if (originalRefIdForThisSymbol == null) {
            hash.put(symbol, currentRefId);
        }  else {
            if (!comboContains(cb, originalRefIdForThisSymbol)) {
                cb.insertItemAt(originalRefIdForThisSymbol, 1);
            }
        }
        final ArrayList<Object> objList = new ArrayList<Object>();
        objList.add("Current RefID:");
        final JTextField tf = new JTextField(currentRefId);
        tf.setEditable(false);
        objList.add(tf);
        objList.add("");
        objList.add("New RefID:");
        objList.add(cb);
        objList.add("");
        final Object[] objA = new Object[objList.size()];
        objList.toArray(objA);
        tf.setName("textField.current.ref.id");
        final String[] buttons = new String[] { SAVE, CANCEL };
        // Save is index 0 and the default button, so result equals OK_OPTION only when Save is
        // pressed; Cancel or closing the window leaves retval null.
        final int result = JOptionPane.showOptionDialog(parent, objA, MODIFY_REF_ID, JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE,  null,
                                                        buttons, buttons[0]);
        if (result == JOptionPane.OK_OPTION) {
            retval = (String)cb.getSelectedItem();
        }
        return retval;
    }

    /**
     * Works in two passes. The first collects the indices of messages that carry field 65184 and
     * are FX swaps or of message type 512, 2 or 131072. The second copies every other message, in
     * order, into a new list, leaving the input list unchanged. A message with field 65184 of any
     * other type is kept.
     */
    private List<OrderMessage> removeMultiLegParent(List<OrderMessage> oeMsgList) {
    	final List<Integer> msgIndexToRemove = new ArrayList<Integer>();
    	final List<OrderMessage> returnList = new ArrayList<OrderMessage>();
    	int index = 0;
    	for (OrderMessage msg : oeMsgList) {
    		OEField syntheticParent = msg.getOEField(65184);
    		// if it is a multiLeg order remove the OrderMessage
    		if (syntheticParent != null) {
    			if (msg.isFXSwapOrder()
    					|| msg.isMessageType(512)
    					|| msg.isMessageType(2)
    					|| msg.isMessageType(131072)
    					) {
    				msgIndexToRemove.add(index);
    			}
    		}
    		index++;
    	}
    	index = 0;
    	for (OrderMessage msg : oeMsgList) {
    		if (!msgIndexToRemove.contains(index)) {
    			returnList.add(msg);
    		}
    		index ++;
    	}
    	return returnList;
    }

    /**
     * Skips null or empty ids. Each order id comes from field 253, or from field 17 when 253 is
     * absent, and is sent at most once. The fresh message of type 14848 gets its fields through
     * addField: the order id in 14865, the new reference id in 104, and fields 60, 24 and 29
     * copied from the order.
     */
    private void doSave(List<OrderMessage> oeMsgList, String newRefId) {
        if (newRefId != null && !newRefId.isEmpty()) {
            final ArrayList<String> orderIdList = new ArrayList<String>();
            oeMsgList = removeMultiLegParent(oeMsgList);
            for (OrderMessage msg : oeMsgList) {
                String orderId = msg.getString(253);

                if (orderId == null) {
                    // otherwise the order id is in field 17
                    orderId = msg.getString(17);
                }
                if (orderId != null && !orderIdList.contains(orderId)) {
                    orderIdList.add(orderId);
                    final OEMessage editMessage = OEMessageFactory.createOEMessage(14848);
                    editMessage.addField(new OEFieldString(14865, orderId));
                    editMessage.addField(new OEFieldString(104, newRefId));
                    editMessage.addField(new OEFieldLong(60, msg.getLongValue(60).longValue()));
                    editMessage.addField(new OEFieldString(24, msg.getString(24)));
                    editMessage.addField(new OEFieldLong(29, msg.getLongValue(29).longValue()));
                    OEServerConnection.sendMessage(editMessage);
                }
            }
        }
    }
}
