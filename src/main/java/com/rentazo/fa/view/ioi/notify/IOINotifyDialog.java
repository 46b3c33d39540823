/*
 * Base for non-modal IOI notification dialogs: subclasses supply the table through createTable,
 * and the constructor builds the layout, picks a renderer for each column by header text, and
 * wires a right-click menu whose one item trades the selected row's IOI. Incoming messages are
 * filtered against the table's remove list, and the buttons manage that list or hide the dialog.
 * Subclasses can override initComponents and getIOITableCellRenderer, but both run from this
 * constructor, before subclass fields with initializers are set.
 */
package com.rentazo.fa.view.ioi.notify;

import com.rentazo.fa.data.ioi.message.IOIMessage;
import com.rentazo.fa.resources.FieldIDBundle;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.action.PackVerticalDialog;
import com.rentazo.fa.view.ioi.IOIAbstractTable;
import com.rentazo.fa.view.ioi.IOIFrame;
import com.rentazo.fa.view.ioi.IOIMenuHandler;
import com.rentazo.fa.view.ioi.IOIMouseAdapter;
import com.rentazo.fa.view.ioi.IOITrade;
import com.rentazo.fa.view.ioi.renderers.IOICenteredCellRenderer;
import com.rentazo.fa.view.ioi.renderers.IOIPriceCellRenderer;
import com.rentazo.fa.view.ioi.renderers.IOIQuantityCellRenderer;
import com.rentazo.fa.view.ioi.renderers.IOITableCellRenderer;
import com.rentazo.fa.view.ioi.renderers.IOITradeCellEditor;
import com.rentazo.fa.view.ioi.renderers.IOITradeCellRenderer;
import com.rentazo.resources.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

public abstract class IOINotifyDialog extends PackVerticalDialog
{

    private static final ResourceHandler resourceBundle = IOIFrame.resourceBundle;
    private static final String SEND_ORDER = resourceBundle.getString("IOI_Send_Order");
    private static final String IOI_NOTIFY = resourceBundle.getString("IOI_Notify");
    private static final String SELECT_ALL = resourceBundle.getString("IOI_Select_All");
    private static final String DESELECT_ALL = resourceBundle.getString("IOI_Deselect_All");
    private static final String REMOVE_SELECTED = resourceBundle.getString("IOI_Remove_Selected");
    private static final String DISMISS = resourceBundle.getString("IOI_Dismiss");

    /**
     * Set by initComponents and used by every other method here, so an overriding initComponents
     * must assign it.
     */
    protected IOINotifyTable table;
    protected NPopupMenu rowMenu;
    protected JMenuItem sendOrderMenuItem;
    /**
     * Read when the invokeLater task runs, so the value set last before that moment is the one
     * selected.
     */
    protected IOIMessage selectedIOIMessage;

    public IOINotifyDialog(Container owner) throws HeadlessException
    {
        this(owner, IOI_NOTIFY);
    }

    public IOINotifyDialog(Container owner, String title) throws HeadlessException
    {
        super(owner, title, false);
        // initComponents runs before initMouseEvents because the mouse listener is added to table,
        // which initComponents creates.
        initComponents();
        initMouseEvents();
        this.setResizable(true);
        // Closing only hides the dialog so it can be shown again with its messages; a subclass may
        // change this after super returns.
        this.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
    }


    public abstract IOINotifyTable createTable();
    
    protected void initComponents()
    {
        this.getContentPane().setLayout(new BorderLayout());
        // The table must exist before renderers are set, since initTableRenderers walks its column
        // model.
        table = createTable();
        table.setShowVerticalLines(false);
        table.setShowGrid(false);
        table.setIntercellSpacing(new Dimension(0,0));
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        initTableRenderers();

        JScrollPane scrollPane = new JScrollPane(table);
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(scrollPane, BorderLayout.CENTER);
        mainPanel.add(getButtonPanel(), BorderLayout.SOUTH);
        this.getContentPane().add(mainPanel, BorderLayout.CENTER);
        // The fixed 725x350 size is set after the content is added.
        this.setSize(725, 350);
    }

    /**
     * Chooses a renderer by comparing each column's header value to FieldIDBundle names; the Trade
     * column also gets an editor, and any other header uses getIOITableCellRenderer so subclasses
     * can restyle the rest.
     */
    protected void initTableRenderers() {
        Enumeration<TableColumn> e = table.getColumnModel().getColumns();
        TableColumn column;
        while(e.hasMoreElements()) {
            column = e.nextElement();
            if(column.getHeaderValue().equals(FieldIDBundle.NATURAL_FIELD)) {
                column.setCellRenderer(new IOICenteredCellRenderer());
            }
            else if(column.getHeaderValue().equals(FieldIDBundle.PRICE_FIELD)) {
                column.setCellRenderer(new IOIPriceCellRenderer());
            }
            else if(column.getHeaderValue().equals(FieldIDBundle.QUANTITY_FIELD)) {
                column.setCellRenderer(new IOIQuantityCellRenderer());
            }
            else if(column.getHeaderValue().equals(FieldIDBundle.BROKER_FIELD)) {
                column.setCellRenderer(new IOICenteredCellRenderer());
            }
            else if(column.getHeaderValue().equals(FieldIDBundle.TRADE_FIELD)) {
                column.setCellRenderer(new IOITradeCellRenderer());
                column.setCellEditor(new IOITradeCellEditor());
            }
            else if(column.getHeaderValue().equals(" "))
            {
                // A column headed by a single space loses its custom renderer, falling back to the
                // table's default for its class, and gets a zero preferred width.
                column.setCellRenderer(null);
                column.setPreferredWidth(0);
            }
            else{
                column.setCellRenderer(getIOITableCellRenderer());
            }
        }
    }

    /**
     * Hook overridden by subclasses; it is called once per matching column, so each column gets
     * its own renderer instance.
     */
    protected IOITableCellRenderer getIOITableCellRenderer()
    {
        return new IOITableCellRenderer();
    }

    private void initMouseEvents() {
        IOIMouseAdapter ioiMouseAdapter = new IOIMouseAdapter(new PopupMenuActionHandler());
        table.addMouseListener(ioiMouseAdapter);
    }


    /**
     * A message already on the remove list is not added again.
     */
    public void addMessage(IOIMessage message) {
        Set<IOIMessage> removeList = table.getRemoveList();
        if(!removeList.contains(message)) {
            table.addMessage(message);
        }
    }

    public void addMessageList(List<IOIMessage> messageList){
        Set<IOIMessage> removeList = table.getRemoveList();
        // Strips the remove-list messages from the caller's list in place, so the list passed in
        // must be modifiable and comes back filtered.
        messageList.removeAll(removeList);
        table.addMessageList(messageList);
    }

    public void setSelectedIOIMessage(IOIMessage message){
        selectedIOIMessage = message;
        // The selection is deferred to the Swing event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                table.setSelectedMessage(selectedIOIMessage);
            }
        });
    }

    protected JPanel getButtonPanel(){
        JPanel buttonPanel = new JPanel(new FlowLayout());
        JButton selectAll = new JButton(SELECT_ALL);
        selectAll.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Select All puts every message in the table's event list on the remove list,
                // which Remove Selected then acts on.
                table.setRemoveList(table.getEventList());
            }
        });
        JButton clearAll = new JButton(DESELECT_ALL);
        clearAll.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                table.clearRemoveList();
            }
        });
        JButton removeSelected = new JButton(REMOVE_SELECTED);
        removeSelected.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                table.removeSelected();
            }
        });
        JButton close = new JButton(DISMISS);
        close.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Dismiss hides the dialog without disposing it.
                IOINotifyDialog.this.setVisible(false);
            }
        });
        buttonPanel.add(selectAll);
        buttonPanel.add(clearAll);
        buttonPanel.add(removeSelected);
        buttonPanel.add(close);
        return buttonPanel;
    }

    /**
     * Supplies the one-item popup menu that IOIMouseAdapter shows on the table, and handles its
     * command.
     */
    private class PopupMenuActionHandler implements ActionListener, IOIMenuHandler{
        private String[] defaultMenu;

        {
            defaultMenu = new String[]{SEND_ORDER};
        }

        public void actionPerformed(ActionEvent e) {
            if(SEND_ORDER.equals(e.getActionCommand())) {
                // Looks up the message for the selected row with getSortedRowMessage and trades it
                // with this dialog as the parent.
                IOIMessage tradeMessage = table.getSortedRowMessage(table.getSelectedRow());
                IOITrade.doTrade(IOINotifyDialog.this, tradeMessage);
            }
        }

        public ActionListener getMenuActionListener() {
            return this;
        }

        public String[] getMenuItems() {
            return defaultMenu;
        }

        /**
         * Gives the adapter the table that the menu belongs to.
         */
        public IOIAbstractTable getParent() {
            return table;
        }
    }
}
