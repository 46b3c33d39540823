package com.rentazo.fa.view.mm;

import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.editor.LAFOrderColors;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.wonderly.awt.Packer;

/**
 * This <code>JPanel</code> is used to show hidden double entry accounts,
 * buys on the left and sells on the right.
 */
class HiddenAccountPanel extends JPanel {
    /**
     * Accounts are kept in first-seen order, one entry per account, matched ignoring case. The
     * getters return these live lists.
     */
    protected List<PositionCount> buyList;
    protected List<PositionCount> sellList;
    protected JTextArea buyView;
    protected JTextArea sellView;

    /**
     * Constructor.
     */
    public HiddenAccountPanel() {
        super();
        buyList = new ArrayList<>();
        sellList = new ArrayList<>();
        init();
    }

    /**
     * Initializes the view.
     */
    public void init() {
        Color buyBg = LAFSettings.getOrderColors().getTradeRowBgColor( LAFOrderColors.SideEnum.BUY, LAFOrderColors.OrderStatusEnum.EXECUTED );
        Color buyFg = LAFSettings.getOrderColors().getTradeRowFgColor( LAFOrderColors.SideEnum.BUY, LAFOrderColors.OrderStatusEnum.EXECUTED );
        Color sellBg = LAFSettings.getOrderColors().getTradeRowBgColor( LAFOrderColors.SideEnum.SELL, LAFOrderColors.OrderStatusEnum.EXECUTED );
        Color sellFg = LAFSettings.getOrderColors().getTradeRowFgColor( LAFOrderColors.SideEnum.SELL, LAFOrderColors.OrderStatusEnum.EXECUTED );

        // buy and sell views
        buyView = new JTextArea();
        sellView = new JTextArea();
        buyView.setLineWrap( true );
        sellView.setLineWrap( true );
        buyView.setWrapStyleWord( true );
        sellView.setWrapStyleWord( true );
        buyView.setEditable(false);
        sellView.setEditable(false);
        buyView.setBackground( buyBg );
        buyView.setForeground( buyFg );
        sellView.setBackground( sellBg );
        sellView.setForeground( sellFg );

        // layout
        Packer packer = new Packer (this);
        packer.add( buyView ).gridx (0).gridy (0).fillboth();
        packer.add( sellView ).gridx (1).gridy (0).fillboth();
    }

    /**
     * Update view components.
     */
    public void updateTextAreas() {
        updateTextArea( buyList, buyView );
        updateTextArea( sellList, sellView );
    }

    /**
     * Update the view text area.
     * @param list
     * @param textView
     */
    protected void updateTextArea( List<PositionCount> list, JTextArea textView ) {
        // Joins account names with ", ", e.g. accounts A and B give "A, B". An empty list clears
        // the text.
        StringBuffer stringBuffer = new StringBuffer();
        Iterator<PositionCount> iter = list.iterator();
        while(iter.hasNext()) {
            PositionCount name =  iter.next();
            stringBuffer.append( name.getAccount() );
            if(iter.hasNext()) {
                stringBuffer.append(", ");
            }
        }
        // update text
        textView.setText( stringBuffer.toString() );
    }

    /**
     * Set the font for the view
     * @param inFont
     */
    @Override
    public void setFont(Font inFont){
        // The JPanel constructor can set the font before init() has built the text areas, hence
        // the null checks. Only the text areas take the font; the panel's own font is left
        // unchanged.
        if( buyView != null )
            buyView.setFont( inFont );
        if( sellView != null )
            sellView.setFont( inFont );
    }

    /**
     * Return true if we have anything to display.
     * @return
     */
    public boolean hasData() {
        boolean rVal = false;
        if( (buyList.size() > 0) || (sellList.size() > 0) )
            rVal = true;
        return rVal;
    }

    /**
     * Reset buy/sell data.
     */
    public void reset() {
        // The lists are cleared on the calling thread while the text refresh is queued on the
        // event dispatch thread. Add and remove refresh directly on the calling thread.
        buyList.clear();
        sellList.clear();
        SwingUtilities.invokeLater(new Runnable(){
            @Override
            public void run(){
                updateTextAreas();
            }
        });
    }

    /**
     * Get buy list.
     */
    public List<PositionCount> getBuyList(){
        return buyList;
    }

    /**
     * Get sell list.
     * @return
     */
    public List<PositionCount> getSellList(){
        return sellList;
    }

    /**
     * Remove a position.
     * @param outputStr
     * @param side
     */
    public void removePosition(String outputStr, String side) {
        // Any side not starting with B is treated as a sell.
        if( isBuy(side) ) {
             removeBuy( outputStr );
        } else {
            removeSell( outputStr );
        }
        updateTextAreas();
    }

    /**
     * remove buy
     * @param outputStr
     */
    protected void removeBuy( String outputStr ) {
        PositionCount pc;
        // An unknown account is ignored. The entry is dropped only when its count reaches zero.
        // The loop stops after the first match, so removing at index i does not skip elements.
        for( int i = 0; i < buyList.size(); i++ ) {
            pc = buyList.get(i);
            if (pc.getAccount().equalsIgnoreCase(outputStr)) {
                if (pc.removePosition() == 0) {
                    buyList.remove(i);
                }
                break;
            }
        }
    }

    /**
     * remove sell
     * @param outputStr
     */
    protected void removeSell( String outputStr ) {
        PositionCount pc;
        for( int i = 0; i < sellList.size(); i++ ) {
            pc = sellList.get(i);
            if (pc.getAccount().equalsIgnoreCase(outputStr)) {
                if (pc.removePosition() == 0) {
                    sellList.remove(i);
                }
                break;
            }
        }
    }

    /**
     * Add a position to hidden double entry account data.
     * @param outputStr
     * @param side
     */
    public void addPosition(String outputStr, String side) {
        if( isBuy(side) ) {
            addBuy( outputStr );
        } else {
            addSell( outputStr );
        }
        updateTextAreas();
    }

    /**
     * Add buy
     * @param outputStr
     */
    protected void addBuy( String outputStr ) {
        // try to find the account
        boolean foundIt = false;
        // A repeat of a known account raises its count; a new account is appended with count 1.
        PositionCount pc = null;
        for( Iterator<PositionCount> iter = buyList.iterator(); iter.hasNext(); ) {
            pc = iter.next();
            if( pc.getAccount().equalsIgnoreCase(outputStr) ) {
                pc.addPosition();
                foundIt = true;
                break;
            }
        }
        // if we didn't find it ( account not there )
        // then let's add it
        if( foundIt == false ) {
            pc = new PositionCount( outputStr );
            buyList.add( pc );
        }
    }

    /**
     * Add sell
     * @param outputStr
     */
    protected void addSell( String outputStr ) {
        // try to find the account
        boolean foundIt = false;
        PositionCount pc = null;
        for( int i = 0; i < sellList.size(); i++ ) {
            pc = sellList.get(i);
            if( pc.getAccount().equalsIgnoreCase(outputStr) ) {
                pc.addPosition();
                foundIt = true;
                break;
            }
        }
        // if we didn't find it ( account not there )
        // then let's add it
        if( foundIt == false ) {
            pc = new PositionCount( outputStr );
            sellList.add( pc );
        }
    }

    /**
     * Return true if the MsgSide is buy.
     * @param side
     * @return
     */
    protected boolean isBuy( String side ) {
        // Only the first character matters, in either case: "Buy" and "b" both match. An empty
        // side throws StringIndexOutOfBoundsException, and null throws NullPointerException.
        boolean rVal = false;
        if( side.toUpperCase().charAt(0) == 'B' )
            rVal = true;
        return rVal;
    }

    /**
     * Return true if the MsgSide is sell.
     * @param side
     * @return
     */
    protected boolean isSell( String side ) {
        boolean rVal = false;
        if( side.toUpperCase().charAt(0) == 'S' )
            rVal = true;
        return rVal;              
    }

    /**
     * This class is a position count for the hidden accounts.
     */
    class PositionCount {
        /**
         * Number of open positions for one account. It starts at 1 because an entry is created for
         * its first position, and it never goes below 0.
         */
        protected int count = 0;
        protected String accountString;
        /**
         * Zero unless the two-argument constructor is used.
         */
        protected long transTime = 0L;

        /**
         * Constructor
         * @param accountString
         */
        public PositionCount( String accountString ) {
            this.accountString = accountString;
            count = 1;
        }

        /**
         * Constructor
         * @param accountString
         * @param transTime
         */
        public PositionCount( String accountString, long transTime ) {
            this( accountString );
            this.transTime = transTime;
        }

        /**
         * Add a position.
         */
        public int addPosition() {
            count++;
            return count;
        }

        /**
         * Remove a position.
         */
        public int removePosition() {
            // Floors at zero, so extra removes return 0 instead of going negative.
            if( count > 0 )
                count--;
            return count;
        }

        /*
        * Get position count.
        */
        public int getCount() {
            return count;
        }

        /**
         * Get the account string associated.
         */
        public String getAccount() {
            return accountString;
        }

        /**
         * Get the transaction time.
         * @return
         */
        public long getTransTime()
        {
            return transTime;
        }
    }

}
