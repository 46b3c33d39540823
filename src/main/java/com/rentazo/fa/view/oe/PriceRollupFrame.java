/*
 * A popup window that shows the rows of one position rollup reply and remembers its layout. The
 * constructor derives a query ID, subscribes for replies, sizes the window and restores saved
 * bounds, column order and widths. respondRollupRequest clears and shows the window on a begin
 * reply. It posts each data row to the event dispatch thread, where addItemToView joins the row
 * with its selected source row through the row-reference map. Closing disposes the frame, which
 * saves the layout back to the user settings and unsubscribes.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.POSRollupRequestResponder;
import com.rentazo.fa.data.oe.POSRollupRequestSubscriber;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.common.ui.NPopup;
import com.rentazo.util.StringOut;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

public class PriceRollupFrame extends NPopup implements WindowListener, POSRollupRequestResponder, RowReferenceHandler
{
    public static final String LAYOUT_ID = "PriceRollupF";
    public static final String FRAME_ID = "PriceRollupFrame";
    public static final String COLPOS_ID = ".column.positions";
    public static final String COLWIDTHS_ID = ".column.widths";

    /**
     * Static: every frame shares one map, and each setRowReferenceMap call replaces it for all of
     * them; keys are the 24654 key fields built for the query.
     */
    private static HashMap<OEFieldString, OEMessage> rowMessageReferenceMap;
    private static String title = OrderEntryStrings.resourceHandler.getString("title.account.price.rollup");
    private final PriceRollupView infoView;
    private POSRollupRequestSubscriber subscriber;
    private long clientQueryID;
    /**
     * When true, addItemToView copies field 36 from the source row over the value in the reply;
     * false by default and set through useRowReferenceMap.
     */
    private boolean useRowReferenceMapToCalculateSharesExecuted = false;
    private static Set<DockingState> DOCKING_LAYOUT_STATE = EnumSet.of(DockingState.ALWAYS_OPEN_AS_FLOATING);

    public PriceRollupFrame(JFrame parentFrame)
    {
        super(parentFrame, new PriceRollupView(FRAME_ID), 0, 0, title);
        // The cast keeps the low 32 bits of the millisecond clock before Math.abs is applied. The
        // result is given to the subscriber created next and is also sent as the query ID by the
        // action.
        clientQueryID = Math.abs((int) System.currentTimeMillis()); // set a unique Query Execution iD
        subscriber = new POSRollupRequestSubscriber(this, clientQueryID);
        // By default, closing only hides the window; windowClosing then disposes it explicitly,
        // and disposal is where the layout is saved.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        infoView = (PriceRollupView) getComponentActual();
        infoView.setPriceRollupFrame(this);
        // init subscribes inside the constructor, so the subscription exists before the action
        // sends the query that carries this frame's ID.
        init();
    }

    public long getQueryID()
    {
        return this.clientQueryID;
    }

    public void setViewFont(Font font)
    {
        infoView.setFont(font);
    }

    /**
     * Replaces the whole view content: clears it, wraps each message as a table row, and sorts
     * once after all rows are written.
     */
    public void setDisplayInfo(List<? extends OEMessage> messageList)
    {
        infoView.clear();

        for (OEMessage message : messageList)
        {
            infoView.writeMessage(new MessageTableRowAdaptor(message));
        }

        infoView.sort();
    }

    public void init()
    {
        subscriber.subscribe(); // subscribe for messages sent to a PriceRollup window
        initGui();

        // remove the banner's north panel
        for (Component component : infoView.getBanneredPanel().getComponents())
        {
            // Matching is by component name, and components without a name are skipped before the
            // comparison.
            if (component.getName() != null && component.getName().equals("BanneredPanel.northPanel"))
            {
                infoView.getBanneredPanel().remove(component);
            }
        }

        // The frame listens to its own window events so that windowClosing can dispose it.
        this.addWindowListener(this);
    }

    public void initGui()
    {
        // The size comes from the table: its width as is, and its height plus the top and bottom
        // insets plus 40 pixels. A 600 by 300 table with insets of 25 and 5 gives a 600 by 370
        // window.
        Dimension dim = new Dimension(infoView.getTableWidth(), infoView.getTableHeight());
        Insets insets = getInsets();
        dim.height += insets.top + insets.bottom;
        dim.height += 40; // padding
        this.setSize(dim);
        ViewUtil.centerOnParent(getJFrame(), getContentPane());
        this.setLocation(getContentPane().getLocation());
        this.setResizable(true);

        // Saved layout, order and widths under LAYOUT_ID are applied only when both settings
        // collection 0 and that entry exist; otherwise loadColumnWidths and its header-based
        // widths are not run here.
        SettingsCollection setColl = UserData.getMasterUser().getSettingsCollection(0);
        if (setColl != null) // usersettings do exist, load from there
        {
            SettingsData settingsData = setColl.get(LAYOUT_ID);

            if (settingsData != null)
            {
                loadLayout(LAYOUT_ID, settingsData);
                loadColumnOrder(LAYOUT_ID, settingsData);
                loadColumnWidths(LAYOUT_ID, settingsData);
            }
        }
    }

    public void dispose()
    {
        // Returns without saving, disposing the view, unsubscribing or calling super.dispose if
        // the view, its table or its model is missing.
        if (infoView == null || infoView.getTableView() == null || infoView.getTableModel() == null)
        {
            return;
        }

        SettingsCollection setColl = UserData.getMasterUser().getSettingsCollection(0);
        if (setColl != null) // usersettings do exist, save there
        {
            SettingsData settingsData = setColl.get(LAYOUT_ID);

            if (settingsData == null)
            {
                // A first save creates the entry under LAYOUT_ID; saveSetting then stores it,
                // whether new or existing.
                settingsData = new SettingsData(0, LAYOUT_ID);
            }

            // save layout for the frame & columns order and widths
            saveLayout(LAYOUT_ID, settingsData);
            saveColumnOrder(LAYOUT_ID, settingsData);
            saveColumnWidths(LAYOUT_ID, settingsData);
            UserData.getMasterUser().saveSetting(settingsData);
        }

        if (infoView != null)
        {
            infoView.dispose();
        }

        subscriber.unsubscribe(); // unsubscribe from messages sent to a PriceRollup window

        super.dispose();
    }

    /**
     * Joins the toString of each entry of the view's current column order with commas, so 2, 0, 1
     * becomes 2,0,1; setAccountWindowNewColumnOrder parses this format back.
     */
    protected String getColumnOrder()
    {
        StringBuilder resultBuffer = new StringBuilder();
        List<Object> order = infoView.getColumnNewOrder();
        Iterator<Object> iterator = order.iterator();

        while (iterator.hasNext())
        {
            Object integer = iterator.next();
            String colID = integer.toString();
            resultBuffer.append(colID);

            if (iterator.hasNext())
            {
                resultBuffer.append(",");
            }
        }

        return resultBuffer.toString();
    }

    /**
     * Lists the current widths in column-model order, comma-joined, such as 80,120,60;
     * loadColumnWidths applies them back by position.
     */
    protected String getColumnWidths()
    {
        StringBuilder resultBuffer = new StringBuilder();
        OESortTableColumnModel colModel = infoView.getColumnModel();

        Enumeration<TableColumn> iterator = colModel.getColumns();

        while (iterator.hasMoreElements())
        {
            TableColumn tc = iterator.nextElement();
            int colWidth = tc.getWidth();

            resultBuffer.append(colWidth);

            if (iterator.hasMoreElements())
            {
                resultBuffer.append(",");
            }
        }

        return resultBuffer.toString();
    }

    public void setAccountWindowNewColumnOrder(String str)
    {
        // need to setup the column order here.
        List<Object> order = new Vector<Object>();
        // Entries that parse as integers become Integer and any other text stays a String, so
        // 2,x,1 becomes [2, x, 1] before it reaches the view.
        String[] orderStrings = str.split(",");

        for (String orderString : orderStrings)
        {
            try
            {
                order.add(Integer.valueOf(orderString));
            }
            catch (NumberFormatException nfe)
            {
                order.add(orderString);
            }
        }
        infoView.setColumnNewOrder(order);
    }

    protected void saveColumnOrder(String name, SettingsData layout)
    {
        String columnPositionStr = getColumnOrder();
        layout.put(name + COLPOS_ID, columnPositionStr);
    }

    private void saveColumnWidths(String name, SettingsData layout)
    {
        String columnWidthStr = getColumnWidths();
        layout.put(name + COLWIDTHS_ID, columnWidthStr);
    }

    protected void loadColumnOrder(String name, SettingsData layout)
    {
        String layoutItem = layout.get(name + COLPOS_ID);
        if (layoutItem != null)
        {
            setAccountWindowNewColumnOrder(layoutItem);
        }
    }

    protected void loadColumnWidths(String name, SettingsData layout)
    {
        String layoutItem = layout.get(name + COLWIDTHS_ID);

        if (layoutItem != null)
        {
            List<Object> width = new Vector<Object>();
            String[] widthStrings = layoutItem.split(",");

            for (String widthString : widthStrings)
            {
                try
                {
                    width.add(Integer.valueOf(widthString));
                }
                catch (NumberFormatException nfe)
                {
                    width.add(widthString);
                }
            }

            OESortTableColumnModel colModel = infoView.getColumnModel();
            Enumeration<TableColumn> iterator = colModel.getColumns();

            // Saved widths are applied by position as preferred widths. Columns beyond the saved
            // list keep their width, and extra saved entries go unused.
            while (iterator.hasMoreElements())
            {
                TableColumn tc = iterator.nextElement();
                if (!width.isEmpty())
                {
                    tc.setPreferredWidth((Integer) width.remove(0));
                }
            }
        }
        else
        // if there are no settings set it to the header+10
        {
            if (infoView.getTableModel() == null || infoView.getColumnModel() == null)
            {
                return;
            }

            // Without settings, each column gets the larger of its current width and its header
            // text width, plus 10. A 50 pixel column whose header text measures 72 pixels gets 82.
            int buffer = 10;
            JTableHeader h = infoView.getTableView().getTableHeader();
            FontMetrics fm = h.getFontMetrics(h.getFont());

            OESortTableColumnModel colModel = infoView.getColumnModel();
            Enumeration<TableColumn> iterator = colModel.getColumns();

            while (iterator.hasMoreElements())
            {
                TableColumn tc = iterator.nextElement();
                int colWidth = tc.getWidth();
                int stringWidth = fm.stringWidth(tc.getHeaderValue().toString());

                tc.setPreferredWidth((colWidth >= stringWidth ? colWidth + buffer : stringWidth + buffer));
            }
        }
    }

    public void windowActivated(WindowEvent e)
    {
    }

    public void windowClosing(WindowEvent e)
    {
        // Hides first and then disposes, so every user close saves the layout and ends the
        // subscription.
        setVisible(false);
        dispose();
    }

    public void windowClosed(WindowEvent e)
    {
    }

    public void windowDeactivated(WindowEvent e)
    {
    }

    public void windowIconified(WindowEvent e)
    {
    }

    public void windowDeiconified(WindowEvent e)
    {
    }

    public void windowOpened(WindowEvent e)
    {
    }

    public void deInit()
    {
    }

    public void handleUpdate(UpdateReceivedEvent event)
    {
    }

    public void handleMessage(OEMessageReceivedEvent event)
    {
    }

    public void handleServiceMessage(OEServiceChangedEvent event)
    {
    }

    public String getLayoutID()
    {
        return LAYOUT_ID;
    }

    public String getFrameID()
    {
        return FRAME_ID;
    }

    /**
     * View work is posted with invokeLater so it runs on the event dispatch thread; message is
     * final so the runnables can capture it. IDs other than 24651 and 24652 are ignored.
     */
    public void respondRollupRequest(final OEMessage message)
    {
        switch (message.getID())
        {
            case 24651: // PosQueryRollupBeginRs
                // A begin reply empties any earlier rows and only then makes the window visible.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        infoView.clear(); // clear view before updating
                        setVisible(true);
                    }
                });

                break;

            case 24652: // PosRollUpRs
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        addItemToView(message);
                    }
                });

                break;
        }
    }

    public void setRowReferenceMap(HashMap<OEFieldString, OEMessage> rowMap)
    {
        rowMessageReferenceMap = rowMap;
    }

    public HashMap<OEFieldString, OEMessage> getReferenceMap()
    {
        return rowMessageReferenceMap;
    }

    public void useRowReferenceMap(boolean value)
    {
        useRowReferenceMapToCalculateSharesExecuted = value;
    }

    /**
     * Joins a data reply to its source row by looking up the reply's 24654 key in the map. Replies
     * whose key is not in the map, or that arrive while no map is set, are dropped.
     */
    private void addItemToView(OEMessage message)
    {
        HashMap<OEFieldString, OEMessage> rowMap = getReferenceMap();
        if (rowMap != null)
        {
            try
            {
                OEFieldString queryKey = (OEFieldString) message.findField(24654);
                OEMessage rowMessage = rowMap.get(queryKey);

                if (rowMessage != null)
                {
                    // copy the rowMessage (the one we found in our
                    // positions table) so we don't make changes to it
                    // and add the new message (from the server) to it
                    OEMessage combinedMessage = rowMessage.copy();
                    // Both fields are removed from the copy before the reply is appended, so the
                    // source row's values for them are not carried into the combined row.
                    combinedMessage.deleteField(65284); // OEFieldRowSequence
                    combinedMessage.deleteField(62); // OEFieldAccountID

                    combinedMessage.append(message);

                    if (useRowReferenceMapToCalculateSharesExecuted)
                    {
                        // Field 36 is read from the original row, not the reply, so the source
                        // value replaces whatever the append brought in.
                        Long sharesFilled = rowMessage.getLongValue(36);
                        combinedMessage.setLong(36, sharesFilled);
                    }

                    infoView.writeMessage(new MessageTableRowAdaptor(combinedMessage));
                }
            }
            catch (Exception ex)
            {
                // Any failure, such as field 24654 not being an OEFieldString, is logged and only
                // that reply is skipped.
                StringOut.printException(ex);
            }
        }
    }
}
