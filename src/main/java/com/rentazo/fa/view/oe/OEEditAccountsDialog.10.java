package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.OEEditUsersDialogBundle;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.common.ui.NTextField;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.Position;

public final class OEEditAccountsDialog extends NDialog implements ActionListener, KeyListener, OEMessageReceivedHandler<OEMessageReceivedEvent> {

    // Initialized once - don't recreate once it's been initialized
    private static final ResourceHandler editUsersBundle = Resource.getResource( OEEditUsersDialogBundle.class );
    private static final String PRIME_BROKER_FOR = editUsersBundle.getString( "OEAAU_PRIME_BROKERS_FOR" );
    private static final Dimension DEFAULT_SIZE = new Dimension(150,20);
    
    private final JPanel jpCombinedPBs = new JPanel(); 
    private final NTextField jtfDefaultPrimeBroker = new NTextField();
    private final Hashtable<Integer, String> exchangeInfo = new Hashtable<Integer, String>();;
    private final JList<String> jlExchanges = new JList<String>();
    private final JList<String> jlPrimeBrokers = new JList<String>();
    private final JList<OEField> jlSsxReasons = new JList<OEField>();
    private boolean timeExpired = true;

    /**
     * Local cache of (exchange, broker, flags) entries for the account. Bit 0x0001 of flags marks
     * the default broker of an exchange, and lastExchange is the exchange whose brokers the dialog
     * currently shows.
     */
    private class OEAccountPrimeBrokers {
        public class OEAccountPrimeBroker {
            String exchange;
            String broker;
            int flags;
            
            public String toString() {
                // Entry text is "exchange~broker~flags", e.g. "ABC~B1~1".
                return (exchange + "~" + broker + "~" + flags);
            }
        }
        
        public String toString() {
            String ret = new String();
            for (Iterator<OEAccountPrimeBroker> pbIter = pbs.iterator(); pbIter.hasNext();) {
                OEAccountPrimeBroker pb = pbIter.next();
                ret = ret + pb.toString() + "\n";
            }
            return ret;
        }
        
        Vector<OEAccountPrimeBroker> pbs = new Vector<OEAccountPrimeBroker>();
        String lastExchange;
        
        /**
         * Returns "" instead of null so callers can compareTo the result without a null check.
         */
        public String getLastExchange(){ if (lastExchange != null) return lastExchange; else return ""; };
        public void setLastExchange(String last) {lastExchange = last;};
        
        boolean isDefault(String broker){
            return isDefault(lastExchange, broker);
        }
        
        /**
         * The loop stops at the first entry for the pair, which is enough because addBroker keeps
         * at most one entry per exchange and broker. A null exchange, as with an unset
         * lastExchange, throws from compareTo.
         */
        boolean isDefault(String exchange, String broker){
            boolean ret = false;
            for (Iterator<OEAccountPrimeBroker> pbIter = pbs.iterator(); pbIter.hasNext();) {
                OEAccountPrimeBroker pb = pbIter.next();

                if (pb.exchange.compareTo(exchange) == 0 && pb.broker.compareTo(broker) == 0) {
                    if ((pb.flags & 0x0001) != 0)
                        return true;
                    break;
                }
            }
            return ret;
        }
        
        String getDefault(){ return getDefault(lastExchange); }
        /**
         * Returns the first entry on the exchange with the default bit, or "" when it has none.
         */
        String getDefault(String exchange) {
            String ret = "";
            for (Iterator<OEAccountPrimeBroker> pbIter = pbs.iterator(); pbIter.hasNext();) {
                OEAccountPrimeBroker pb = pbIter.next();
                if (pb.exchange.compareTo(exchange) == 0)
                    if ((pb.flags & 0x0001) != 0)
                        return pb.broker;
            }            
            return ret;
        }
        
        /**
         * With bit 0x0001 set, every other broker on the exchange has its flags cleared, so an
         * exchange keeps at most one default. Without it only the matching entry changes.
         */
        void setDefault(String exchange, String broker, int flags) {
            System.out.println("SetDefaultPB to " + exchange + " " + broker + " " + flags);
            for (Iterator<OEAccountPrimeBroker> pbIter = pbs.iterator(); pbIter.hasNext();) {
                OEAccountPrimeBroker pb = pbIter.next();
                if (pb.exchange.compareTo(exchange) == 0) {
                    if (pb.broker.compareTo(broker) == 0){
                        pb.flags = flags;
                    }
                    else if ((flags & 0x0001) == 1){
                        pb.flags = 0;
                    }
                }
            }            
        }
        
        /**
         * Acts only on lastExchange, and does nothing while lastExchange or broker is null. If the
         * removed entry was the default, the default field is emptied too.
         */
        void removeBroker(String broker) {
            for (Iterator<OEAccountPrimeBroker> pbIter = pbs.iterator(); pbIter.hasNext();) {
                OEAccountPrimeBroker pb = pbIter.next();

                if (pb != null && broker != null && 
                        lastExchange != null && pb.exchange.compareTo(lastExchange) == 0 && pb.broker.compareTo(broker) == 0){
                    System.out.println("Removing broker " + pb.toString() + " from the local cache");
                    pbIter.remove();
                    // the removed entry tells whether it was the default
                    if ((pb.flags & 0x0001) != 0)
                        jtfDefaultPrimeBroker.setText("");
                }
            } 
        }
        
        /**
         * Removes every entry on the exchange, whatever lastExchange is, and leaves the default
         * field as it is.
         */
        void removeBrokers(String exchange) {
            System.out.println("Removing exchange " + exchange + " from the local cache");
            for (Iterator<OEAccountPrimeBroker> pbIter = pbs.iterator(); pbIter.hasNext();) {
                OEAccountPrimeBroker pb = pbIter.next();

                if (pb != null && pb.exchange.compareTo(exchange) == 0 ){
                    System.out.println("Removing broker " + pb.toString() + " from the local cache");
                    pbIter.remove();
                } 
            }            
        }
      
        void removeExchangeBrokers(){
            pbs.clear();
        }
        
        List<String> getBrokers() {return getBrokers(lastExchange);};
        /**
         * Distinct brokers of the exchange, in insertion order.
         */
        List<String> getBrokers(String exchange) { 
            List<String> brokers = new ArrayList<String>();

            for (Iterator<OEAccountPrimeBroker> pbIter = pbs.iterator(); pbIter.hasNext();) {
                OEAccountPrimeBroker pb = pbIter.next();
                if (pb.exchange.compareTo(exchange) == 0 && brokers.contains(pb.broker) == false)
                    brokers.add(pb.broker);
            }            
            return brokers;
        };
        
        List<String> getExchanges() { 
            List<String> exchanges = new ArrayList<String>();
 
            for (Iterator<OEAccountPrimeBroker> pbIter = pbs.iterator(); pbIter.hasNext();) {
                OEAccountPrimeBroker pb = pbIter.next();
                
                if (exchanges.contains(pb.exchange) == false)
                    exchanges.add(pb.exchange);
            }
            return exchanges;
        };
       
        /**
         * Builds "number~broker~flags~" strings by mapping each exchangeInfo number back to its
         * name. Only entries whose exchange is a value in exchangeInfo are emitted. E.g. {7 ->
         * "ABC"} with entry ABC/B1/1 gives "7~B1~1~".
         */
        List<String> getExchangeBrokers() { 
            List<String> brokers = new ArrayList<String>();
            Set<Integer> keySet = exchangeInfo.keySet();
            Iterator<Integer> ki = keySet.iterator();
            while (ki.hasNext()) {
                Integer key = ki.next();
                String exchange = exchangeInfo.get(key);
                for (Iterator<OEAccountPrimeBroker> pbIter = pbs.iterator(); pbIter.hasNext();) {
                    OEAccountPrimeBroker pb = pbIter.next();

                    if (pb != null && pb.exchange.compareTo(exchange) == 0 ){
                        brokers.add(key.toString() + "~" + pb.broker + "~" + pb.flags + "~");
                    } 
                }    
            }
            return brokers;
        };
      
        void addBroker(String broker, int flags) { addBroker(lastExchange, broker, flags); };
        /**
         * Empty exchange or broker is ignored, so demoting an absent default ("") is harmless. For
         * a pair that already exists, only its flags are updated through setDefault, so there are
         * never duplicate pairs.
         */
        void addBroker(String exchange, String broker, int flags) { 
            
            if (exchange.length() > 0 && broker.length() > 0){
                List<String> brokers = getBrokers(exchange);
                for (String exchBroker : brokers)
                    if (exchBroker.compareTo(broker) == 0){
                        setDefault(exchange, broker, flags);
                        return;
                    }
                OEAccountPrimeBroker pb = new OEAccountPrimeBroker();
                pb.exchange = exchange;
                pb.broker = broker;
                pb.flags = flags;
                pbs.add(pb);
            }
        };
        
        /**
         * Parses "number~broker~flags" and maps the number to an exchange name through
         * exchangeInfo, falling back to the number's own text. E.g. "7~B1~1" with 7 -> "ABC" adds
         * ABC/B1/1. A trailing "~" is dropped by split, so getExchangeBrokers output parses back.
         * A non-numeric number or flags token throws NumberFormatException, and a missing broker
         * adds nothing.
         */
        void addExchangeBroker(String newPB) {
            OEAccountPrimeBroker pb = new OEAccountPrimeBroker();
            String[] tokens = newPB.split("~");
            if (tokens.length > 0){
                Integer nExch = Integer.parseInt(tokens[0],10);
                pb.exchange = exchangeInfo.get(nExch);
                if (pb.exchange == null)
                    pb.exchange = nExch.toString();
            }
            else
                pb.exchange = "";
            if (tokens.length > 1)
                pb.broker = tokens[1];
            else
                pb.broker = "";
            if (tokens.length > 2)
                pb.flags = Integer.parseInt(tokens[2],10);
            else{
                pb.flags = 0;
            }
            if (pb.exchange.length() > 0 && pb.broker.length() > 0)
                accountPBs.addBroker(pb.exchange, pb.broker, pb.flags);            
        };
        
    };
    private final OEAccountPrimeBrokers accountPBs = new OEAccountPrimeBrokers();

    /**
     * Type-ahead for the exchange list. While timeExpired is false, keys build one prefix; while
     * it is true, each key starts a new prefix. Matching is a case-insensitive prefix test, and
     * the first match is selected and scrolled into view.
     */
    private void scrollToExchange(char keyChar) { 
        if (timeExpired == true || sbe == null)
            sbe = new StringBuilder();
        sbe.append(keyChar);
        int size = jlExchanges.getModel().getSize();
        for (int i = 0; i < size; i++) {
            String exchange = jlExchanges.getModel().getElementAt(i);
            if (exchange.toUpperCase().startsWith(sbe.toString().toUpperCase()))
            {
                jlExchanges.setSelectedIndex(i);
                Rectangle r1 = jlExchanges.getCellBounds(i,i+1);
                jlExchanges.scrollRectToVisible(r1);
                break;
            }
        }
    }    
    
    /**
     * getNextMatch matches case-insensitive prefixes, so each hit is checked for exact equality
     * before it is accepted. Returns -1 for null or no match.
     */
    private int findExchange(String exchange) { 
        int index = 0;
        try {
            if (exchange != null) {
                do { 
                    if ((index = jlExchanges.getNextMatch(exchange, index, Position.Bias.Forward)) == -1)
                        return -1;            
                }
                while (exchange.compareTo(jlExchanges.getModel().getElementAt(index)) != 0);
            } else {
                throw new Exception("Invalid exchange.");
            }

        } catch (Exception e) {
            System.err.println(e.getMessage() + " exception looking for exchange " + exchange);
            e.printStackTrace();
            return -1;
        }
        return index;
    }   

    /**
     * Ignores -1 and the exchange already shown. lastExchange is set before the broker selection
     * changes, so the broker listener's addBroker calls go to the new exchange. clearSelection
     * drops no cache entries, because that listener only walks the indices still selected.
     */
    private void setExchange(int index) {
        if (index != -1) {
            try {
                String exchange = jlExchanges.getModel().getElementAt(index);
                if (exchange != null && exchange.compareTo(accountPBs.getLastExchange()) != 0){
                    accountPBs.setLastExchange(exchange);
                    jlPrimeBrokers.clearSelection();
                    jtfDefaultPrimeBroker.setText("");
                    // The panel title follows the exchange being shown.
                    jpCombinedPBs.setBorder(ViewDefaults.getTitleBorder(PRIME_BROKER_FOR + exchange));
                    for (String broker : accountPBs.getBrokers()) {
                        int brokerIndex = 0;
                        while((brokerIndex = jlPrimeBrokers.getNextMatch(broker, brokerIndex, Position.Bias.Forward)) != -1) { 
                            if (broker.compareTo(jlPrimeBrokers.getModel().getElementAt(brokerIndex)) == 0) 
                                break;              
                        }
                        if (brokerIndex == -1)
                            jlPrimeBrokers.add((Component) (Object) broker);
                        if (jlPrimeBrokers.isSelectedIndex(brokerIndex) == false)
                            jlPrimeBrokers.addSelectionInterval(brokerIndex, brokerIndex);
                        // The default field is filled only by a cached entry that carries the
                        // default bit.
                        if (accountPBs.isDefault(broker))
                            jtfDefaultPrimeBroker.setText(broker);
                    }
        
                }
            } catch (Exception e) {
                System.err.println(e.getMessage() + "exception changing the broker list to exchange " + index );
                e.printStackTrace();
            }
        }            
    }
    
    /**
     * Handles middle and right clicks for both lists. On the exchange list, it shows another
     * exchange's brokers without changing the exchange selection. On a selected broker, it toggles
     * the default: a click on the current default clears it, otherwise the old default is demoted
     * to 0 before this broker is set to 1. A click on an unselected broker only marks the dialog
     * dirty.
     */
    private void jlExchangeMouseClicked(MouseEvent e) { 
        switch(e.getButton()){
            case MouseEvent.BUTTON2:
            case MouseEvent.BUTTON3:
                Object source = e.getSource();
                if (source.equals(jlExchanges)){
                    int index = jlExchanges.locationToIndex(e.getPoint());
                    System.out.println("Right Click on Exchange " + index);
                    if (index != -1) {
                        String newExchange = jlExchanges.getModel().getElementAt(index);
                        if (newExchange.compareTo(accountPBs.getLastExchange()) != 0) 
                            setExchange(index);             
                    }
                }
                else if (source.equals(jlPrimeBrokers)){
                    int index = jlPrimeBrokers.locationToIndex(e.getPoint());    
                    System.out.println("Right Click on PrimeBroker " + index);
                    if (index != -1) {
                        String broker = jlPrimeBrokers.getModel().getElementAt(index);
                        if (jlPrimeBrokers.isSelectedIndex(index)){
                            if (accountPBs.getDefault().compareTo(broker) == 0){
                                jtfDefaultPrimeBroker.setText("");
                                accountPBs.addBroker(broker, 0);
                            }
                            else {
                                accountPBs.addBroker(accountPBs.getDefault(), 0);
                                accountPBs.addBroker(broker, 1);
                                jtfDefaultPrimeBroker.setText(broker);
                            }
                        }  
                        setDirty(true);

                    }
                }
                break;
            default:
                break;
        }
        
    }
    
    /**
     * setExchange runs for each selected index in ascending order, so the highest one is shown.
     * E.g. with rows 2 and 5 selected, the brokers of row 5 appear. Switching is skipped while a
     * broker selection event is being handled.
     */
    private class ExchangeSelectionListener implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {
            ListSelectionModel lsm = (ListSelectionModel)e.getSource();
            System.out.println("Exchange list event " + e.toString() );
            int[] indecies = jlExchanges.getSelectedIndices();
            for (int i : indecies) {
                String exchange = jlExchanges.getModel().getElementAt(i);
                if (lsm.isSelectedIndex(i) ) {
                    System.out.println("Exchange selected :" + jlExchanges.getModel().getElementAt(i));
                    if (insideBrokerSelect == false)
                        setExchange(i);
                } 
                else {
                    System.out.println("Exchange unselected :" + jlExchanges.getModel().getElementAt(i));
                    accountPBs.removeBrokers(exchange);
                }
            }
            setDirty(true);
        }
    }
        
    /**
     * Set only for the length of BrokerSelectionListener.valueChanged.
     */
    boolean insideBrokerSelect = false;
    private StringBuilder sb;
    private StringBuilder sbe;
    private static final int TIME_OUT = 2 * 1000;
    
    /**
     * Each selected broker is re-added to lastExchange with its current default bit. Existing
     * pairs only get their flags rewritten, so a repeated event neither duplicates entries nor
     * loses the default.
     */
    private class BrokerSelectionListener implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {
            insideBrokerSelect = true;
            ListSelectionModel lsm = (ListSelectionModel)e.getSource();
            System.out.println("Broker list event " + e.toString() );
            int[] indecies = jlPrimeBrokers.getSelectedIndices();
            for (int i : indecies) {
                String broker = jlPrimeBrokers.getModel().getElementAt(i);
                if (lsm.isSelectedIndex(i) ) {
                    System.out.println("Broker selected " + jlPrimeBrokers.getModel().getElementAt(i));
                    if (accountPBs.isDefault(broker))
                        accountPBs.addBroker(broker, 1);
                    else
                        accountPBs.addBroker(broker, 0);
                } else {
                    System.out.println("Broker unselected " + jlPrimeBrokers.getModel().getElementAt(i));
                    accountPBs.removeBroker(broker);
                }

            }
            setDirty(true);  
            insideBrokerSelect = false;
        }
    }
    
    private JPanel getPrimeBrokerPanel() {

        JPanel panelExchange = new JPanel();
        panelExchange.setLayout(new BorderLayout());
        panelExchange.setMinimumSize(new Dimension(50,100));
        panelExchange.setPreferredSize(new Dimension(50,100));
        panelExchange.setBorder(ViewDefaults.getTitleBorder(editUsersBundle.getString( "OEAAU_EXCHANGE_TITLE" )));
        jlExchanges.setMinimumSize(new Dimension(50,100));
        jlExchanges.setToolTipText(editUsersBundle.getString( "OEAAU_EXCHANGE_TOOLTIP" ));
        jlExchanges.setModel(new DefaultListModel<String>());
        jlExchanges.setAlignmentX(LEFT_ALIGNMENT);
        jlExchanges.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        jlExchanges.addKeyListener(this);
        
        // add the mouse click listener
        jlExchanges.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                jlExchangeMouseClicked(e);
            }
        });
 
        JScrollPane exchangeScroll = new JScrollPane();  // exchanges panel
        exchangeScroll.getViewport().add(jlExchanges);
        exchangeScroll.setMinimumSize(new Dimension(50,100));
        panelExchange.add(exchangeScroll, BorderLayout.CENTER);
        
        JPanel panelPBs = new JPanel();  // prime broker panel
        panelPBs.setLayout(new BorderLayout());
        jlPrimeBrokers.setMinimumSize(new Dimension(50, 100));
        jlPrimeBrokers.setAlignmentX(LEFT_ALIGNMENT);
        jlPrimeBrokers.setToolTipText(editUsersBundle.getString( "OEAAU_PRIME_BROKER_TOOLTIP" ));
        jlPrimeBrokers.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // add the mouse click listener
        jlPrimeBrokers.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                jlExchangeMouseClicked(e);
            }
        });       
        JScrollPane pbScroll = new JScrollPane(jlPrimeBrokers);
        pbScroll.setMinimumSize(new Dimension(50, 100));
        panelPBs.add(pbScroll, BorderLayout.CENTER);
        
        JPanel panelDefault = new JPanel();  // default prime broker panel
        panelDefault.setLayout(new BorderLayout());
        JLabel labelDefault = new JLabel (editUsersBundle.getString( "OEAAU_DEFAULT_PB_TITLE" ));
        jtfDefaultPrimeBroker.setPreferredSize(DEFAULT_SIZE);
        // Shows the title text until setExchange or a default change replaces it.
        jtfDefaultPrimeBroker.setText(editUsersBundle.getString( "OEAAU_DEFAULT_TITLE" ));
        jtfDefaultPrimeBroker.setToolTipText(editUsersBundle.getString( "OEAAU_DEFAULT_PB_TOOLTIP" ));
        jtfDefaultPrimeBroker.setAlignmentX(LEFT_ALIGNMENT);
        panelDefault.add(labelDefault, BorderLayout.WEST);
        panelDefault.add(jtfDefaultPrimeBroker, BorderLayout.CENTER);
        
        jpCombinedPBs.setLayout(new BorderLayout());
        jpCombinedPBs.setBorder(ViewDefaults.getTitleBorder(PRIME_BROKER_FOR + "..."));
        jpCombinedPBs.add(panelPBs, BorderLayout.CENTER);
        jpCombinedPBs.add(panelDefault, BorderLayout.SOUTH);       

        // Prime Broker Master
        JPanel combinedPanel = new JPanel();
        // Two columns: exchanges on the left, brokers and the default field on the right.
        combinedPanel.setLayout(new GridLayout(-1, 2, 5, 3));
        combinedPanel.setAlignmentY(TOP_ALIGNMENT);
        combinedPanel.setAlignmentX(LEFT_ALIGNMENT);
        combinedPanel.add(panelExchange);      
        combinedPanel.add(jpCombinedPBs);    
        return combinedPanel;
    }
     
    private JPanel getSsxPanel() {
        JScrollPane ssxPanel = new JScrollPane();
        ssxPanel.getViewport().add(jlSsxReasons);
        ssxPanel.setAlignmentX(LEFT_ALIGNMENT);
        ssxPanel.setMinimumSize(new Dimension(50, 100));

        JPanel outerPanel = new JPanel();
        outerPanel.setLayout(new BoxLayout(outerPanel, BoxLayout.Y_AXIS));
        outerPanel.setMinimumSize(new Dimension(50, 100));
        outerPanel.setBorder(ViewDefaults.getTitleBorder(editUsersBundle.getString( "OEAAU_SSX_REASON_TITLE" )));
        outerPanel.add(ssxPanel, BorderLayout.CENTER);
        return outerPanel;
    }    
}
