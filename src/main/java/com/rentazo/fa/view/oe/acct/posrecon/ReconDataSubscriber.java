/*
 * Fetches position and reconciliation rows for a list of accounts in the background, then reports
 * completion on the Swing thread. doInBackground creates one Task per account, and each Task
 * registers an event listener before sending its subscription query. The worker then waits on a
 * shared latch for up to 30 seconds. Each Task keeps the incoming rows for its account and counts
 * the latch down when that account's completion message arrives. done() warns if any Task did not
 * finish and calls each account's DataSubscriberListener, so callers must register a listener for
 * every account before the worker finishes.
 */
package com.rentazo.fa.view.oe.acct.posrecon;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.account.AccountNode;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

public class ReconDataSubscriber extends SwingWorker<Void, Void>
{

    /**
     * Keyed by account number, so a repeated number keeps only the last Task. Written in
     * doInBackground and read by done and the row getters.
     */
    final private HashMap<Integer, Task> taskHash = new HashMap<>();
    /**
     * Filled through setDataSubscriberListener. done looks up every account in acctList here.
     */
    final private HashMap<Integer, DataSubscriberListener> listenerHash = new HashMap<>();
    final private List<AccountNode> acctList;
    /**
     * Sized to the number of accounts. Each Task counts it down once, when its completion message
     * arrives.
     */
    private CountDownLatch signal;

    public ReconDataSubscriber (final List<AccountNode> acctList)
    {
        this.acctList = acctList;
    }

    @Override
    public Void doInBackground() 

    {
        // The latch is created before any query is sent, so an early completion reply decrements
        // this latch. With three accounts it starts at 3.
        signal = new CountDownLatch (acctList.size());
        
        for (AccountNode node : this.acctList) {
            
            final int acctNum = node.getAccountNumber();
            final Task task = new Task(acctNum);
            // doSendQuery registers the Task's listener before sending, so replies that arrive
            // right away are not missed.
            task.doSendQuery();
            taskHash.put(acctNum, task);
        }
        
        try {        
            // Returns when every Task has counted down or after 30 seconds. The result is not
            // checked; done inspects each Task's success flag instead.
            signal.await(30, TimeUnit.SECONDS);
        } 
        catch (Exception ex)  { ex.printStackTrace(); }
        
        return null;
    }
    
    @Override
    public void done() {
        // Stays true only if every Task saw its completion message. With no accounts there are no
        // Tasks, so no warning is shown.
        boolean success = true;
        
        for (Task task : taskHash.values())
        {
            if (!task.success)
            {
                success = false;
                break;
            }
        }
        
        if (!success)
        {
            JOptionPane.showMessageDialog(null, "Not all the Position/Reconciliation data was aquired from the server.");
        }
        
        // Walks acctList rather than taskHash, so each listed account needs a listener registered
        // through setDataSubscriberListener.
        for (AccountNode node : acctList)
        {
            final int acctNum = node.getAccountNumber();
            final DataSubscriberListener queryCompleteListener = listenerHash.get(acctNum);
            queryCompleteListener.queryComplete();
        }
    }
    
    /**
     * Send Recon Query Subscription message
     * @param acctNum    the account number to subscribe for
     */
    private static void sendQuery(final int acctNum)
    {
        // When disconnected nothing is sent, and that account's Task stays unsuccessful unless a
        // matching completion message arrives anyway.
        if (OEServerConnection.isConnected())
        {
            final OEMessage requestMessage = OEMessageFactory.createOEMessage();

            final OEMessageAccount acctInfo = OEServerConnection.getAccountCollection().getAccount(acctNum);
            // The message type carries the account's reference id, or -12 when the account
            // collection has no entry for this number.
            final long channelId = (acctInfo == null) ? -12 : acctInfo.getRefID(); 
            final OEFieldLong typeRefId = new OEFieldLong(15, channelId);
            requestMessage.setType(typeRefId);

            requestMessage.addField(new OEFieldBoolean(1541, true));
            requestMessage.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
            // Field 60 holds the account number, and handleMessage reads this same field to route
            // replies to the right Task.
            requestMessage.addField(new OEFieldLong(60, acctNum));

            OEServerConnection.sendMessage(requestMessage);
        }
    }
    
    @SuppressWarnings("synthetic-access")
    public void dispose()
    {
        final Collection<Task> hashValues = this.taskHash.values();
        // Unregisters every Task's listener, including Tasks that already removed theirs on
        // completion.
        hashValues.forEach(value -> value.removeListener());
            
        // After clearing, the row getters find no Task, so they must not be called after dispose.
        this.taskHash.clear();
    }
    
    public ArrayList<PosReconTableRow> getReconDataList(final int acctNum)
    {
        // acctNum must be one of the accounts passed to the constructor.
        final Task task = this.taskHash.get(acctNum);
        return task.getReconDataList();
    }
    
    public ArrayList<PosReconTableRow> getPosDataList(final int acctNum)
    {
        final Task task = this.taskHash.get(acctNum);
        return task.getPosDataList();
    }
    
    public void setDataSubscriberListener(final int acctNum, final DataSubscriberListener queryCompleteListener)
    {
        this.listenerHash.put(acctNum, queryCompleteListener);
    } 
    
    /**
     * Holds one account's subscription: its listener and the rows collected from that account's
     * replies.
     */
    private class Task implements OEMessageReceivedHandler<OEMessageReceivedEvent>
    {
        private final ArrayList<PosReconTableRow> posDataList = new ArrayList<>();
        private final ArrayList<PosReconTableRow> reconDataList = new ArrayList<>();
        private OEMessageReceivedListener<OEMessageReceivedEvent> messageListener;
        private final int acctNum;
        /**
         * Set to true only by the completion message. done treats false as missing data.
         */
        private boolean success = false;
        
        public Task(final int acctNum)
        {
            this.acctNum = acctNum;   
        }
            
        public void doSendQuery()
        {
            this.messageListener = OEMessageReceivedListener.newListener(this, this);
            EventRegistry.addListener("OEMessageReceivedEvent", this.messageListener);
            
            ReconDataSubscriber.sendQuery(this.acctNum);
            this.success = false;
        }
        
        @Override
        public void handleMessage(final OEMessageReceivedEvent event) 
        {
            final OEMessage msg = event.getMessage();
            final OEField field = msg.findField(60);
            final int id = msg.getID();
            
            // Every Task receives every message event, so only messages whose field 60 is a long
            // equal to this account are handled. A Task for account 1001 ignores a message
            // carrying 1002.
            if (field instanceof OEFieldLong && ((OEFieldLong)field).getInteger() == this.acctNum)
            {
                // Message id 89 adds a position row (flag true), id 1542 adds a reconciliation row
                // (flag false), and id 47 ends the subscription. Any other id is ignored.
                switch (id)
                {
                    case 89:
                        this.posDataList.add(new PosReconTableRow(msg, true));
                        break;
                        
                    case 1542:
                        this.reconDataList.add(new PosReconTableRow(msg, false));
                        break;
                        
                    case 47:
                        // success is set before countDown, so the latch's happens-before edge
                        // makes the flag visible once the worker's await returns.
                        this.success = true;
                        removeListener();
                        signal.countDown();
                        break;
                        
                    default:
                }
            }
        }
        
        private void removeListener()
        {
            // Removes by the listener's target, the same object EventRegistry received in
            // doSendQuery.
            EventRegistry.removeListener("OEMessageReceivedEvent", this.messageListener.getTarget());
        }
        
        public ArrayList<PosReconTableRow> getReconDataList() { return this.reconDataList; }
        public ArrayList<PosReconTableRow> getPosDataList() { return this.posDataList; }
    }
    
}
