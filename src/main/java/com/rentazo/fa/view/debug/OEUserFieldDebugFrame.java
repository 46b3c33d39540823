/*
 * Debug window that lists user-defined fields reported by the OE server and shows the details of
 * the selected one. Refresh clears the combo model and sends the server a message created with ID
 * 489. Each incoming message with ID 464, delivered through the event registry, becomes an
 * OEUserField that is appended to the combo box. Selecting an entry fills the text area with its
 * label, the parameter names for its SELECT, INSERT, UPDATE and DELETE groups, and a dump of its
 * message. The frame registers its listener when it is built and removes it in dispose, which is
 * reached by OK, by Cancel and by closing the window.
 */
package com.rentazo.fa.view.debug;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldUserDefParam;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.MutableComboBoxModel;
import javax.swing.WindowConstants;

public class OEUserFieldDebugFrame extends JFrame
{
    /**
     * Line separator used between the lines of the detail text.
     */
    private static final String LINE_END = "\r\n";
    /**
     * Registered in init and removed in dispose under the same event name.
     */
    OEEREventListener eventListener = new OEEREventListener(this);
    JComboBox fieldListCB;
    JTextArea textArea = new JTextArea();
    /**
     * This one model instance backs the combo box and is also cleared directly by Refresh.
     */
    FieldComboBoxModel fieldComboBoxModel = new FieldComboBoxModel();


    public OEUserFieldDebugFrame() throws HeadlessException
    {
        // init already makes the frame visible, so the frame is centred on screen after it is
        // shown.
        init();
        setLocationRelativeTo(null);
    }

    private void init()
    {
        setSize(400, 200);
        setTitle("OE User Field Server Helper");
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Because this model is a MutableComboBoxModel, JComboBox.addItem calls its addElement,
        // which appends without selecting anything.
        fieldListCB = new JComboBox(fieldComboBoxModel);
        fieldListCB.addItemListener(new FieldItemListener());

        add(getButtonPanel(), BorderLayout.SOUTH);
        add(new JScrollPane(textArea), BorderLayout.CENTER);
        add(fieldListCB, BorderLayout.NORTH);

        // The string name must match the one used in dispose, or the listener stays registered.
        EventRegistry.addListener("OEMessageReceivedEvent", eventListener);

        setVisible(true);

    }

    private JPanel getButtonPanel()
    {
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        JButton okButton = new JButton("OK");
        JButton cancelButton = new JButton("Cancel");
        JButton refreshButton = new JButton("Refresh");

        okButton.addActionListener(new OKButtonActionListener());
        cancelButton.addActionListener(new CancelButtonActionListener());
        refreshButton.addActionListener(new RefreshButtonActionListener());

        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(refreshButton);
        return buttonPanel;
    }

    @Override
    public void dispose()
    {
        super.dispose();
        EventRegistry.removeListener("OEMessageReceivedEvent", eventListener);
    }


    class FieldItemListener implements ItemListener
    {
        /**
         * Runs for both deselect and select events and always reads the current selection, so a
         * null selection, such as after a clear, empties the text area.
         */
        public void itemStateChanged(ItemEvent e)
        {
            OEUserField userField = (OEUserField) fieldListCB.getSelectedItem();
            textArea.setText(userField == null ? "" : userField.getDetailString());
        }
    }

    /**
     * List-backed combo model. List and selection changes are sent to the registered data
     * listeners, and clear also drops the selected item.
     */
    class FieldComboBoxModel extends AbstractListModel implements MutableComboBoxModel
    {
        /**
         * Elements are kept in insertion order, and duplicates are allowed.
         */
        ArrayList<Object> fieldList = new ArrayList<Object>();
        /**
         * Set independently of fieldList; nothing checks that it is one of the listed elements.
         */
        Object selectedItem;

        public void clear()
        {
            fieldList.clear();
            this.selectedItem = null;
            // A -1 to -1 range is the signal Swing combo models use for a selection change, so the
            // combo box rechecks its selection and fires item events.
            fireContentsChanged(this, -1, -1);
        }

        public void addElement(Object obj)
        {
            fieldList.add(obj);
            // The new element is always last, so the added interval is the single index size - 1.
            fireIntervalAdded(this, fieldList.size() - 1, fieldList.size() - 1);
        }

        public void removeElement(Object obj)
        {
            // Matches by equals and removes only the first occurrence; an object that is absent is
            // ignored.
            int index = fieldList.indexOf(obj);
            if (index >= 0)
            {
                removeElementAt(index);
            }
        }

        public void insertElementAt(Object obj, int index)
        {
            // The index must be between 0 and the current size, or ArrayList throws
            // IndexOutOfBoundsException.
            fieldList.add(index, obj);
            fireIntervalAdded(this, index, index);
        }

        public void removeElementAt(int index)
        {
            fieldList.remove(index);
            fireIntervalRemoved(this, index, index);
        }

        public void setSelectedItem(Object anItem)
        {
            // Fires on every call, even if the same item is set again.
            this.selectedItem = anItem;
            fireContentsChanged(this, -1, -1);
        }

        public Object getSelectedItem()
        {
            return this.selectedItem;
        }

        public int getSize()
        {
            return fieldList.size();
        }

        public Object getElementAt(int index)
        {
            return fieldList.get(index);
        }
    }

    class OKButtonActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // OK and Cancel both just close the frame.
            dispose();
        }
    }


    class CancelButtonActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            dispose();
        }
    }

    class RefreshButtonActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            OEMessage refreshMessage = OEMessageFactory.createOEMessage(489);
            // The list is emptied before the request goes out, so the 464 replies rebuild it from
            // scratch.
            fieldComboBoxModel.clear();
            OEServerConnection.sendMessage(refreshMessage, 1004);
        }
    }


    class OEEREventListener extends EREventListener
    {
        public OEEREventListener(Object target)
        {
            super(target);
        }

        /**
         * The cast depends on this listener being registered only under the received-message event
         * name.
         */
        public void doEvent(EventObject event)
        {
            OEMessageReceivedEvent recEvent = (OEMessageReceivedEvent) event;
            OEMessage msg = recEvent.getMessage();
            int messageID = msg.getID();

            // Only 464 changes the list; 465 and 489 are printed to standard output, and any other
            // ID is ignored.
            switch (messageID)
            {
                case 464:
                    OEUserField field = new OEUserField(msg);
                    fieldListCB.addItem(field);
                    break;
                case 465:
                    System.out.println(msg.toString());
                    break;
                case 489:
                    System.out.println(msg.toString());
                    break;
            }
        }
    }


    /**
     * Parsed view of one 464 message. The message is kept for the dump at the end of the detail
     * text.
     */
    class OEUserField
    {
        String label;
        String name;
        String id;
        ArrayList<OEField> selectParameters = new ArrayList<OEField>();
        ArrayList<OEField> insertParameters = new ArrayList<OEField>();
        ArrayList<OEField> updateParameters = new ArrayList<OEField>();
        ArrayList<OEField> deleteParameters = new ArrayList<OEField>();
        OEMessage message = null;

        public OEUserField(OEMessage message)
        {
            this.message = message;
            // The label read here is what the combo box shows, through toString.
            this.name = message.getString(521);
            this.label = message.getString(476);
            this.id = message.getString(467);
            // Each parameter group is copied from the vector found under its field ID: 472 for
            // delete, 469 for select, 470 for insert and 471 for update. A null or empty vector
            // leaves that list empty.
            Vector<OEField> fields = message.findFieldsVector(472);
            if (fields != null && fields.size() > 0)
            {
                deleteParameters.addAll(fields);
            }

            fields = message.findFieldsVector(469);
            if (fields != null && fields.size() > 0)
            {
                selectParameters.addAll(fields);
            }

            fields = message.findFieldsVector(470);
            if (fields != null && fields.size() > 0)
            {
                insertParameters.addAll(fields);
            }
            fields = message.findFieldsVector(471);
            if (fields != null && fields.size() > 0)
            {
                updateParameters.addAll(fields);
            }

        }

        /**
         * Maps IDs 469 to 472 onto the four lists; any other ID leaves iter null and gives an
         * empty list. Each element is cast to OEFieldUserDefParam, so an element of another
         * OEField type throws ClassCastException.
         */
        public List<OEFieldUserDefParam> getParameters(int id)
        {
            ArrayList<OEFieldUserDefParam> paramList = new ArrayList<OEFieldUserDefParam>();
            Iterator<OEField> iter = null;
            switch (id)
            {
                case 469:
                    iter = selectParameters.iterator();
                    break;
                case 470:
                    iter = insertParameters.iterator();
                    break;
                case 471:
                    iter = updateParameters.iterator();
                    break;
                case 472:
                    iter = deleteParameters.iterator();
                    break;
            }
            while (iter != null && iter.hasNext())
            {
                OEFieldUserDefParam selectParam = (OEFieldUserDefParam) iter.next();
                paramList.add(selectParam);
            }
            return paramList;
        }

        /**
         * Maps a known parameter ID to its name, for example 19 to "szOE_SYMBOL". An unknown ID
         * gives an empty string, which shows up as a blank line in the detail text.
         */
        public String getParamIdString(long paramID)
        {
            String paramString = "";
            // The cast keeps only the low 32 bits of the long before the IDs are compared.
            switch (((int)paramID))
            {
                case 60:
                    paramString = "iOE_ANUMBER";
                    break;
                case 495:
                    paramString = "iOE_COMPANY_ID";
                    break;
                case 24:
                    paramString = "szOE_ACCOUNT";
                    break;
                case 11:
                    paramString = "szOE_COMPANY_NAME";
                    break;
                case 42:
                    paramString = "szOE_DEST";
                    break;
                case 488:
                    paramString = "szOE_PRIME_BROKER";
                    break;
                case 477:
                    paramString = "szOE_SECTOR";
                    break;
                case 19:
                    paramString = "szOE_SYMBOL";
                    break;
                default:
                    break;
            }
            return paramString;
        }


        @Override
        public String toString()
        {
            return label;
        }

        /**
         * Example: a field labelled L with one select parameter of ID 19 and no others produces
         * "L", "SELECT", "szOE_SYMBOL", "INSERT", "UPDATE" and "DELETE" on separate lines,
         * followed by the message dump.
         */
        public String getDetailString()
        {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(label).append(LINE_END);
            stringBuilder.append("SELECT").append(LINE_END);
            List<OEFieldUserDefParam> params = getParameters(469);

            for (Iterator<OEFieldUserDefParam> iterator = params.iterator(); iterator.hasNext();)
            {
                OEFieldUserDefParam param = iterator.next();
                stringBuilder.append(getParamIdString(param.getParamID())).append(LINE_END);
            }

            stringBuilder.append("INSERT").append(LINE_END);
            params = getParameters(470);

            for (Iterator<OEFieldUserDefParam> iterator = params.iterator(); iterator.hasNext();)
            {
                OEFieldUserDefParam param = iterator.next();
                stringBuilder.append(getParamIdString(param.getParamID())).append(LINE_END);
            }

            stringBuilder.append("UPDATE").append(LINE_END);
            params = getParameters(471);
            for (Iterator<OEFieldUserDefParam> iterator = params.iterator(); iterator.hasNext();)
            {
                OEFieldUserDefParam param = iterator.next();
                stringBuilder.append(getParamIdString(param.getParamID())).append(LINE_END);
            }

            stringBuilder.append("DELETE").append(LINE_END);
            params = getParameters(472);
            for (Iterator<OEFieldUserDefParam> iterator = params.iterator(); iterator.hasNext();)
            {
                OEFieldUserDefParam param = iterator.next();
                stringBuilder.append(getParamIdString(param.getParamID())).append(LINE_END);
            }

            stringBuilder.append(message.toString(2));
            return stringBuilder.toString();
        }


    }


}
