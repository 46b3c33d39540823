/*
 * Shows the running log of one algo-genetics order in a three-column table and keeps its strategy
 * diagram and order summary in step. On construction it builds the model and table, registers a
 * listener for received order messages, and sends a request for the order's history. Each incoming
 * message for the same strategy and order id that has message type 16 becomes a log entry. The
 * Swing event thread then appends the entry, updates the matching diagram node, replaces the graph
 * when the message carries strategy XML, and fills in input parameters once. close sends a stop
 * request built like the history request.
 */
package com.rentazo.fa.view.algoGenetics;

import com.google.common.base.Preconditions;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.algoGenetics.AGLogEntry;
import com.rentazo.fa.data.algoGenetics.AGModel;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.AlgoGeneticsLangBundle;
import com.rentazo.fa.view.SortTableColumnModel;
import com.rentazo.resources.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.jgraph.graph.GraphLayoutCache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Begin class AGLogTablePanel
@SuppressWarnings("serial")
public class AGLogTablePanel extends JPanel
//      Panel displaying the strategy log of an order in a JTable with a
//      custom TableModel. Log entries arrive as order messages and are
//      appended to the table.
{
    /**
     * The column titles and error texts below are read once from this bundle when the class loads.
     */
    private static ResourceHandler theStringBundle = Resource.getResource(AlgoGeneticsLangBundle.class);
	
	private static final long serialVersionUID = 5856865996782284362L;
    public static final String TIME_STR = theStringBundle.getString("AGLTP_Time");
    public static final String NODE_STR = theStringBundle.getString("AGLTP_Node");
    public static final String TEXT_STR = theStringBundle.getString("AGLTP_Text");

    public static final String SYSTEM_ERROR_TITLE = theStringBundle.getString("AGLTP_ErrorTitle");
    public static final String ERROR_BAD_XML = theStringBundle.getString("AGLTP_BadXML");
    public static final String ERROR_NODE_DESC = "n/a";

    public static final String EVENT_REGISTRY_KEY = "OEMessageReceivedEvent";

    public final static Logger log = LoggerFactory.getLogger(AGLogTablePanel.class);
    /**
     * The order here must match the column indices used in the model's getValueAt: time, node,
     * text.
     */
    public static final String[] COLUMN_NAMES= {TIME_STR,NODE_STR,TEXT_STR};
	private final AGDiagramPanel diagramPanel;
	private final OEMessage oeMessage;
	
    private final AGOrderSummaryPanel orderSummaryPanel;
    private final AGLogTable table;
	private final AGLogTableModel model;
    protected SortTableColumnModel columnModel;
    private final String orderId;
    private final JScrollBar verticalScrollBar;
    
    public AGLogTablePanel(AGDiagramPanel diagramPanel, OEMessage oeMessage,
            AGOrderSummaryPanel orderSummaryPanel)
//          Constructor for the panel displaying the logs. It sets up the data model and the table,
//          registers for received order messages and requests the log history of the order.
//          Arguements in the constructor are:
//              diagramPanel= panel showing the strategy diagram.
//              oeMessage= the order message; must be non-null.
//              orderSummaryPanel= panel showing the order summary.
    {
        super();
		Preconditions.checkArgument(oeMessage != null,
			"parameter 'oeMessage' must be non-null");
		
		this.diagramPanel = diagramPanel;
		this.oeMessage = oeMessage;
		this.orderSummaryPanel = orderSummaryPanel;
		
    	log.debug("Displaying strategy for order:\r\n" + oeMessage.toString(2));
    	
    	// The model receives this panel so it can resolve node names through getDiagramPanel,
    	// which means diagramPanel must already be assigned.
    	model = new AGLogTableModel(this);
    	table = new AGLogTable(model);
        // The returned column model is kept in a field but not used again here.
        columnModel = new SortTableColumnModel(table);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        table.setBackground(getBackground());

        JPanel p= new JPanel(new GridLayout(1,1,3,3));

        JScrollPane scrollPane=new JScrollPane(table);
        verticalScrollBar=scrollPane.getVerticalScrollBar();
        scrollPane.setVerticalScrollBar(verticalScrollBar);
        p.add(scrollPane);

        setLayout(new BorderLayout());
        add(p,BorderLayout.CENTER);
        
        table.setSurrendersFocusOnKeystroke(true);
        
        // get the orderId
        orderId = oeMessage.getString(253);
        OEEventListener eventListener = new OEEventListener(this);
        // The listener is registered before the history request goes out, so replies to that
        // request find it in place.
        EventRegistry.addListener(EVENT_REGISTRY_KEY, eventListener);
        
        // send the History Query message(Message type #23)
        requestHistoryAndEnableLiveStatusUpdates();
    }

    protected void setupCellRenderers(){
    }

    /**
     * @return the preferred size of the component
     */
    public Dimension getPreferredSize()
    {
        Dimension d=new Dimension();
        d.width=350;
        // The height grows with the row count, for example 5 rows at a row height of 16 give 80
        // pixels; the width is fixed at 350.
        d.height=(table.getModel().getRowCount())*table.getRowHeight();
        return d;
    }

    /**
     * Stops the live status updates and unregisters from the event registry.
     */
    public void close()
    {
        disableLiveStatusUpdates();
        EventRegistry.removeListener(EVENT_REGISTRY_KEY, this);
    }

    /**
     * @return the order id of the displayed order
     */
    public String getOrderId()
    {
        return orderId;
    }
    
    /**
     * Builds a message of type 23 that copies fields 17, 253, 106, 24 and 9 from the order message
     * and adds field 681 set to 12. disableLiveStatusUpdates sends the same message with 260 in
     * field 681.
     */
    public void requestHistoryAndEnableLiveStatusUpdates()
    {       
        OEMessage request=OEMessageFactory.createOEMessage(23);
        request.addField(new OEFieldAction(16));
        request.addField(new OEFieldLong(681,12));
        // A field missing from the order message makes findField's result go straight into
        // addField.
        request.addField(oeMessage.findField(17));
        request.addField(oeMessage.findField(253));
        request.addField(oeMessage.findField(106));
        request.addField(oeMessage.findField(24));
        request.addField(OESettingsData.getIDNum());           //user id
        request.addField(new OEFieldString(321,AGModel.ALGO_GENETICS_DEST_NAME));
        request.setStrategy();
        request.addField(oeMessage.findField(9));   //user id
        log.debug("Sending history start request: \r\n" + request.toString(2));
        OEServerConnection.sendMessage(request);
    }
    
    public void disableLiveStatusUpdates()
    {
        OEMessage request=OEMessageFactory.createOEMessage(23);
        request.addField(new OEFieldAction(16));
        request.addField(new OEFieldLong(681, 260));
        request.addField(oeMessage.findField(17));
        request.addField(oeMessage.findField(253));
        request.addField(oeMessage.findField(106));
        request.addField(oeMessage.findField(24));
        request.addField(OESettingsData.getIDNum());           //user id
        request.addField(new OEFieldString(321,AGModel.ALGO_GENETICS_DEST_NAME));
        request.setStrategy();
        request.addField(oeMessage.findField(9));   //user id
        log.debug("Sending history stop request: \r\n" + request.toString(2));
        OEServerConnection.sendMessage(request);
    }
    
    public void addEntry(AGLogEntry entry)
    {
    	// Delegates to the model, which ignores an entry whose sequence number it already holds.
    	model.addEntry(entry);
    }
    
    public void setStrategyModel(String viewModel)
    {
        List<String> errors=new ArrayList<String>();
        GraphLayoutCache graphLayoutCache=AGPalettePanel.fromXML(viewModel,errors);
        // The graph is replaced only when parsing returns a cache and reports no errors. Otherwise
        // any errors are logged and a warning dialog is queued on the event thread.
        if(graphLayoutCache!=null&&errors.isEmpty()){
            diagramPanel.newGraph(graphLayoutCache);
            // Saved preferences are applied after the new graph is installed, so they act on the
            // new graph.
            diagramPanel.loadPreferences();
        }else {
            if(!errors.isEmpty()){
                log.error("Strategy model XML rejected: {}",errors);
            }
            SwingUtilities.invokeLater(new Runnable(){
                public void run(){
                    JOptionPane.showMessageDialog(AGLogTablePanel.this,
                            ERROR_BAD_XML, SYSTEM_ERROR_TITLE,
                            JOptionPane.WARNING_MESSAGE);
                }
            });
        }
    }

    public AGDiagramPanel getDiagramPanel()
    {
        return diagramPanel;
    }    
    
    public OEMessage getOeMessage() {
        return oeMessage;
    }

    class OEEventListener extends EREventListener
    {
    	private final Logger log = AGLogTablePanel.log;
    	private final AGLogTablePanel tablePanel;
    	
		public OEEventListener(Object target)
		{
			super(target);
			// The target must be an AGLogTablePanel, or this cast throws ClassCastException.
			tablePanel = (AGLogTablePanel)target;
		}
		
		/* (non-Javadoc)
		 * @see com.rentazo.event.EREventListener#doEvent(java.util.EventObject)
		 */
		@Override
		public void doEvent(EventObject event)
		{
            // Events of any other kind are ignored.
            if (event instanceof OEMessageReceivedEvent) {
                doEvent((OEMessageReceivedEvent)event);
            }		
		}
		
		public void doEvent(OEMessageReceivedEvent recEvent)
		{
            OEMessage msg = recEvent.getMessage();
            
            String strategyName = msg.getString(321);
            String orderId = msg.getString(253);
            
            // Messages for another strategy name in field 321, or for another order id, are
            // dropped without logging.
            if(AGModel.ALGO_GENETICS_DEST_NAME.equals(strategyName) &&
            		tablePanel.getOrderId().equals(orderId))
            {
            	// Only type 16 messages become log entries; any other message for this order is
            	// only logged at debug level.
            	if (msg.isMessageType(16))
            	{
                    log.debug("update message received: " +
                            msg.toString(2));
                    
                    final AGLogEntry logEntry = new AGLogEntry();
                    
                    logEntry.setOrderId(orderId);
                    
                    OEField field = null;
                    // A missing sequence number or user name is only logged, and the entry is
                    // still built. A missing datetime, node id or text ends processing and no row
                    // is added.
                    field = msg.findField(695);
                    if(field == null)
                    {
                    	log.error("Expecting sequence number in update message");
                    }
                    else
                    {
                    	// The cast assumes field 695 arrives as a long field; any other field type
                    	// throws ClassCastException.
                    	logEntry.setSeqNo(((OEFieldLong)field).getLongInteger());
                    }
                    
                    field = msg.findField(696);
                    if(field == null)
                    {
                    	log.error("Expecting datetime in update message");
                    	return;
                    }
                    
                    logEntry.setDatetime(((OEFieldLong)field).getLongInteger());
                    
                    field = msg.findField(9);
                    if(field == null)
                    {
                    	log.error("Expecting user name in update message");
                    }
                    else
                    {
                    	logEntry.setUserId(((OEFieldString)field).getString());
                    }
                    
                    field = msg.findField(697);
                    if(field == null)
                    {
                    	log.error("Expecting node id in update message");
                    	return;
                    }
                    
                    logEntry.setNodeId(((OEFieldString)field).getString());
                    
                    field = msg.findField(698);
                    if(field == null)
                    {
                    	log.error("Expecting text in update message");
                    	return;
                    }
                    
                    logEntry.setText(((OEFieldString)field).getString());
                    
                    // All table, diagram and summary updates are queued onto the Swing event
                    // thread, in order: append the row, update the node, replace the graph if XML
                    // is present, then show input parameters.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                    	public void run()
                    	{
                            tablePanel.addEntry(logEntry);
                            
                            tablePanel.getDiagramPanel().updateNode(logEntry);
                            
                            String xml = AGModel.getXMLContentFromMessage(msg);
                            if(xml != null)
                            {
                            	tablePanel.setStrategyModel(xml);
                            }
                            
                            // Input parameters are filled in only while none are shown yet, and
                            // only from a message that carries field 731.
                            if(!orderSummaryPanel.isInputParametersDisplayed())
                            {
                            	OEField field = msg.findField(731);
                            	if(field != null)
                            		orderSummaryPanel.displayInputParameterValues(msg);
                            }
                    	}
                    });
            	}
            	else
            	{
            		log.debug("order message received: " + msg.toString(2));
            	}
            }
		}
    }
    /**
     * Turns off column auto-resizing and gives the columns widths of 100, 100 and 4000, so long
     * text runs past the view and scrolls horizontally. Each column gets its own renderer
     * instance.
     */
    class AGLogTable extends AGTable 
    {
 		private static final long serialVersionUID = -9154295520880561081L;

        public AGLogTable(TableModel dm) 
        {
            super(dm);
            setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            // The array holds one width per column, in the order of COLUMN_NAMES.
            final int[] colWidth = {100, 100, 4000};
            for(int i=0; i<getColumnCount(); i++)
            {
                TableColumn col = getColumnModel().getColumn(i);
                col.setPreferredWidth(colWidth[i]);
                col.setCellRenderer(new AGLogTableCellRenderer());
            }
        }
        
        // keeps the newest entry visible
        public void tableChanged(TableModelEvent e) {
            super.tableChanged(e);
            if(verticalScrollBar!=null){
                // Scrolling is deferred so the scroll bar's maximum already reflects the new row
                // when it is set, which keeps the newest entry in view.
                SwingUtilities.invokeLater(new Runnable(){
                    public void run() {
                        if(verticalScrollBar!=null){
                            verticalScrollBar.setValue(verticalScrollBar.getMaximum());
                        }
                    }
                });
            }
        }
    }
}
