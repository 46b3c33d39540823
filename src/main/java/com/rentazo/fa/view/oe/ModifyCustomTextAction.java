/*
 * Lets the user replace one of three custom text values on the selected orders. Each menu item is
 * its own action bound to one CustomTextNumber, which chooses both the field read for the current
 * value and the fields written in the outgoing message. actionPerformed reads the current text
 * from the first selected order only and shows a Save/Cancel dialog with a CustomTextComboBox. On
 * Save it sends one edit message per distinct order id through OEServerConnection.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.view.OEMessageCollector;
import com.rentazo.util.StringOut;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class ModifyCustomTextAction extends AbstractAction {
    private static final String MENU_TITLE = "Modify Custom Text";
    private static final String SAVE = "Save";
    private static final String CANCEL = "Cancel";

    /**
     * toString yields 1, 2 or 3, which is appended directly to titles and labels, so "Custom Text"
     * + CTN_2 gives "Custom Text2".
     */
    public enum CustomTextNumber {
        CTN_1,
        CTN_2,
        CTN_3;
        public String toString() {
            switch (this) {
                case CTN_1 : return "1";
                case CTN_2 : return "2";
                default : return "3";
            }
        }
    }

    private final JComponent parent;
    private final OEMessageCollector msgCollector;
    private final CustomTextNumber textNumber;

    /**
     * parent is captured once, so the dialog stays anchored to the component the collector
     * returned when the action was built.
     */
    public ModifyCustomTextAction(OEMessageCollector msgCollector, CustomTextNumber textNumber) {
        final String title = "Custom Text" + textNumber;
        putValue(NAME, title);
        parent = msgCollector.getOEMessageListParent();
        this.msgCollector = msgCollector;
        this.textNumber = textNumber;
    }

    public void actionPerformed(ActionEvent e) {
        final List<OrderMessage> oeMsgList = msgCollector.getSelectedOEMessageList();
        if (oeMsgList != null && !oeMsgList.isEmpty()) {
            final OrderMessage msg0 = oeMsgList.get(0);
            final String currentText;
            // CTN_1 reads field 1318, CTN_2 reads 1319 and CTN_3 reads 1563, the same text fields
            // that createSendMessage writes.
            switch (textNumber) {
                case CTN_1 : currentText = msg0.getString(1318); break;
                case CTN_2 : currentText = msg0.getString(1319); break;
                default : currentText = msg0.getString(1563);
            }
            // newCustText is null when the user cancels or closes the dialog, and doSave then
            // sends nothing.
            final String newCustText = showDialog(currentText);
            doSave(oeMsgList, newCustText);
        }
    }

    private String showDialog(String currentCustomText) {
        String retval = null;
        final CustomTextComboBox cb = new CustomTextComboBox(textNumber);
        final JTextField tf = new JTextField(currentCustomText);
        tf.setEditable(false);
        tf.setName("textField.current.custom.text");
        final ArrayList<Object> objList = new ArrayList<Object>();
        objList.add("Current Custom Text" + textNumber + ":");
        objList.add(tf);
        objList.add("");
        objList.add("New Custom Text" + textNumber + ":");
        objList.add(cb);
        objList.add("");
        final Object[] objA = new Object[objList.size()];
        objList.toArray(objA);
        final String[] buttons = new String[] { SAVE, CANCEL };
        // With an options array, the result is the index of the pressed button, so Save at index 0
        // equals OK_OPTION. Cancel gives 1 and closing the window gives CLOSED_OPTION, and both
        // leave retval null.
        final int result = JOptionPane.showOptionDialog(parent, objA, MENU_TITLE + textNumber, JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null, buttons, null);
        if (result == JOptionPane.OK_OPTION) {
            retval = (String) cb.getSelectedItem();
        }
        return retval;
    }

    /**
     * Skips null or empty text. Otherwise it takes each order id from field 253, falling back to
     * field 17, and sends at most one message per id, so several selected messages for one order
     * produce a single edit. Fields 60, 24 and 29 are copied from the first message seen for that
     * id.
     */
    private void doSave(List<OrderMessage> oeMsgList, String newCustomText) {
        StringOut.println("newCustomText=" + newCustomText);
        if (newCustomText != null && !newCustomText.isEmpty()) {
            ArrayList<String> orderIdList = new ArrayList<String>();
            for (OrderMessage oemsg : oeMsgList) {
                String orderIdStr = oemsg.getString(253);
                if (orderIdStr == null) {
                    orderIdStr = oemsg.getString(17);
                }
                if (orderIdStr != null && !orderIdList.contains(orderIdStr)) {
                    orderIdList.add(orderIdStr);
                    final OEMessage sendMsg = createSendMessage(orderIdStr, newCustomText);
                    sendMsg.replaceField(new OEFieldLong(60, oemsg.getLongValue(60).longValue()));
                    sendMsg.replaceField(new OEFieldString(24, oemsg.getString(24)));
                    sendMsg.replaceField(new OEFieldLong(29, oemsg.getLongValue(29).longValue()));
                    OEServerConnection.sendMessage(sendMsg);
                }
            }
        }
    }

    /**
     * Builds a message of type 14848 holding the order id and the new text in the field pair for
     * this action's number: 14869 and 1318, 14870 and 1319, or 14871 and 1563.
     */
    private OEMessage createSendMessage(String orderIdStr, String newCustomText) {
        final OEMessage retval = OEMessageFactory.createOEMessage(14848);
        switch (textNumber) {
        case CTN_1 : retval.replaceField(new OEFieldString(14869, orderIdStr));
                     retval.replaceField(new OEFieldString(1318, newCustomText));
                     break;

        case CTN_2 : retval.replaceField(new OEFieldString(14870, orderIdStr));
                     retval.replaceField(new OEFieldString(1319, newCustomText));
                     break;

        default   : retval.replaceField(new OEFieldString(14871, orderIdStr));
                    retval.replaceField(new OEFieldString(1563, newCustomText));
        }
        return retval;
    }

    /**
     * Builds a submenu titled "Modify Custom Text" with one item per custom text number, each
     * backed by its own action instance.
     */
    public static JMenu getMenuItem(OEMessageCollector msgCollector) {
        final JMenu retval = new JMenu(MENU_TITLE);
        final JMenuItem mi1 = new JMenuItem(new ModifyCustomTextAction(msgCollector, CustomTextNumber.CTN_1));
        final JMenuItem mi2 = new JMenuItem(new ModifyCustomTextAction(msgCollector, CustomTextNumber.CTN_2));
        final JMenuItem mi3 = new JMenuItem(new ModifyCustomTextAction(msgCollector, CustomTextNumber.CTN_3));
        retval.add(mi1);
        retval.add(mi2);
        retval.add(mi3);
        return retval;
    }
}
