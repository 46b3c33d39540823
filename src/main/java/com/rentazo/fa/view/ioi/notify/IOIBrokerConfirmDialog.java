/*
 * Pops up when an IOI arrives while orders are being worked: it shows the working orders as a
 * checkable table, the IOI in a one-message table, and a BrokerConfirmOrderPanel prefilled from
 * the IOI. updatePanel must run after construction and before setVisible, because it builds the
 * panel that setVisible, the buttons and checkedRowsChanged all use. The buttons cancel the
 * checked orders, send through the panel, or do both, and sending is gated by isOkToSend. The
 * screen position of the last shown dialog is kept in a static field so each later dialog opens
 * offset from it, and dispose drops the IOI through IOIBrokerAction.
 */
package com.rentazo.fa.view.ioi.notify;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.ioi.message.IOIField;
import com.rentazo.fa.data.ioi.message.IOIMessage;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.defaultactions.IOIBrokerAction;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.MenuFeatureData;
import com.rentazo.fa.view.action.BrokerConfirmOrderPanel;
import com.rentazo.fa.view.ioi.IOITrade;
import com.rentazo.fa.view.ioi.renderers.IOITableCellRenderer;
import com.rentazo.fa.view.launchbar.MenuFeature;
import com.rentazo.fa.view.oe.OEAccountView;
import com.rentazo.fa.view.tm.support.PViewer;
import com.rentazo.fa.view.tm.support.cancel.CancelOrdersComponent;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;

public class IOIBrokerConfirmDialog extends IOINotifyDialog implements PViewer.CheckChangedListener
{
    private static final ResourceBundle RB = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());

    private static final String SELECT_DEST_ERROR = RB.getString("BCOP_SelectDestError");

    private static final String DLG_TITLE = "Alert!";

    private static final Font headingFONT = new Font("Dialog", Font.PLAIN, 16);

    private static final Dimension SPACING_DIM = new Dimension(1, 10);
    
    /**
     * Shared by every instance and null until some dialog has been shown; after that, setVisible
     * places the next dialog 20 pixels right and down from it, e.g. a last dialog at (300, 200)
     * puts the next at (320, 220).
     */
    private static Point relativePoint = null;

    /**
     * Fields assigned inside initComponents (p3, workingOrdersTable, table2, bgColor,
     * enableButtonsList) carry no initializer, because initComponents runs from the superclass
     * constructor and an initializer here would run afterwards and reset them.
     */
    private JPanel p3;

    private CancelOrdersComponent workingOrdersTable;

    private IOINotifyViewTable table2;

    /**
     * Taken from the IOI table's viewport so the panels and the button bar share its background;
     * it must be set before getButtonPanel2 runs.
     */
    private Color bgColor;

    private BrokerConfirmOrderPanel bcop;

    private ArrayList<JButton> enableButtonsList;

    /**
     * Fields with initializers, like this one, are set only after the superclass constructor
     * returns, so initComponents must not depend on them.
     */
    private boolean sendButtonClicked = false;
    
	private int pendingDataCt = 0;

    private IOIMessage ioiMsg = null;
    
    /**
     * Upper bound for the size checked by isOkToSend; it stays -1 unless updatePanel sees at least
     * one pending order.
     */
    private int maxQty = -1;

    public IOIBrokerConfirmDialog()
    {
        // The superclass constructor calls the overridden initComponents and then attaches the
        // popup mouse handler to table, so table must already be set when that constructor ends.
        super(null, "IOI Notification");
        // Replaces the HIDE_ON_CLOSE set by the superclass, so closing the window disposes it and
        // runs the cleanup in dispose.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        
        // The launch-bar feature's color image is supplied at its own size and at 48, 32 and 16
        // pixels, so the platform can pick a fitting icon.
        final MenuFeature mf = MenuFeatureData.getMenuFeatureByLayoutID("IOIAIEIUI");
        final BufferedImage image = mf.getColorImage();
        final List<Image> windowFrameImages = new ArrayList<Image>();

        windowFrameImages.add(image);
        windowFrameImages.add(ImageUtil.getFastestScaledInstance(image, 48, 48));
        windowFrameImages.add(ImageUtil.getFastestScaledInstance(image, 32, 32));
        windowFrameImages.add(ImageUtil.getFastestScaledInstance(image, 16, 16));
        setIconImages(windowFrameImages);
    }

    protected void initComponents()
    {
        // Assigns the base-class table field as well, because initTableRenderers and the
        // superclass's mouse setup both work on table.
        table = createTable();
        table2.setShowVerticalLines(false);
        table2.setShowGrid(false);
        table2.setIntercellSpacing(new Dimension(0, 0));

        initTableRenderers();

        JScrollPane sp2 = new JScrollPane(table2);
        bgColor = sp2.getViewport().getBackground();
        // A small preferred viewport keeps the one-message IOI table from adding much height when
        // pack runs.
        sp2.getViewport().setPreferredSize(new Dimension(40, 40));

        JPanel boxPanel = new JPanel();
        boxPanel.setLayout(new BoxLayout(boxPanel, BoxLayout.Y_AXIS));

        JPanel p1 = new JPanel(new BorderLayout());
        p1.setBackground(bgColor);
        JLabel label = new JLabel("  You are working the following order(s) and an IOI has just arrived:");
        label.setFont(headingFONT);
        p1.add(label, BorderLayout.NORTH);
        // The working-orders table reports check changes to checkedRowsChanged, which toggles the
        // order panel's selected-items state.
        workingOrdersTable = new CancelOrdersComponent();
        workingOrdersTable.addCheckChangedListener(this);
        JComponent table1 = workingOrdersTable.getComponent();
        table1.setPreferredSize(new Dimension(100, 100));
        p1.add(table1, BorderLayout.CENTER);

        boxPanel.add(Box.createRigidArea(SPACING_DIM));

        JPanel p2 = new JPanel(new BorderLayout());
        p2.setBackground(bgColor);
        label = new JLabel("The IOI is:");
        label.setFont(headingFONT);
        p2.add(label, BorderLayout.NORTH);
        p2.add(sp2, BorderLayout.CENTER);
        boxPanel.add(p2);

        boxPanel.add(Box.createRigidArea(SPACING_DIM));

        // Left empty here; updatePanel adds the order panel into it once the IOI is known.
        p3 = new JPanel(new BorderLayout());
        p3.setBackground(bgColor);
        boxPanel.add(p3);

        boxPanel.add(Box.createRigidArea(SPACING_DIM));

        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(boxPanel, BorderLayout.NORTH);
        mainPanel.add(getButtonPanel2(), BorderLayout.SOUTH);

        JPanel contentPanel = new JPanel(new BorderLayout());
        contentPanel.setBorder(new EmptyBorder(5, 5, 0, 5));
        // Working orders take the stretching center, while the IOI table, the order panel and the
        // buttons stay at their preferred heights in the south.
        contentPanel.add(p1, BorderLayout.CENTER);
        contentPanel.add(mainPanel, BorderLayout.SOUTH);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(contentPanel, BorderLayout.CENTER);
    }

    public IOINotifyTable createTable()
    {
        table2 = new IOINotifyViewTable(false);
        return table2;
    }

    protected IOITableCellRenderer getIOITableCellRenderer()
    {
        return new myIOITableCellRenderer();
    }

    public void dispose()
    {
        // The location is captured before super.dispose, while the dialog is still showing; a
        // hidden dialog keeps the location captured when it was last shown.
        if (isShowing()) {
            relativePoint = getLocationOnScreen();
        }
        // Releases the working-orders component before the window is disposed; removeIOIMessage
        // then gets the IOI set by updatePanel, which is still null if updatePanel never ran.
        workingOrdersTable.dispose();
        super.dispose();
        IOIBrokerAction.removeIOIMessage(ioiMsg);
    }

    private JPanel getButtonPanel2()
    {
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.setBackground(bgColor);

        JButton cancelOrdersBtn = new JButton("Cancel Selected Orders");
        cancelOrdersBtn.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent ev)
            {
                StringOut.println( "1. actionPerformed() for " + ev.getActionCommand());
                cancelSelectedOrders();
            }
        });
        
        JButton cancelAndSendBtn = new JButton("Cancel Selected Orders and Send");
        cancelAndSendBtn.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent ev)
            {
            	StringOut.println( "2. actionPerformed() for " + ev.getActionCommand());
            	// Validation runs before any cancel, so a missing destination or an oversized
            	// quantity cancels nothing; isOkToSend has already shown the error.
            	if (!isOkToSend()) {
            		return;
            	}
            	cancelSelectedOrdersAndSend();
            }
        });
        
        JButton sendBtn = new JButton("Send");
        sendBtn.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent ev)
            {
            	StringOut.println( "3. actionPerformed() for " + ev.getActionCommand());
            	if (!isOkToSend()) {
            		return;
            	}
            	sendOrder();
            }
        });
        
        JButton closeBtn = new JButton("Close");
        closeBtn.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent ev)
            {
                // Close hands off to the order panel's cancel path rather than disposing this
                // dialog directly.
                bcop.doCancel();
            }
        });

        // Only the two cancel buttons are passed to the order panel for enabling; Send and Close
        // are not in the list.
        enableButtonsList = new ArrayList<JButton>(2);
        enableButtonsList.add(cancelOrdersBtn);
        enableButtonsList.add(cancelAndSendBtn);
        
        buttonPanel.add(cancelOrdersBtn);
        buttonPanel.add(cancelAndSendBtn);
        buttonPanel.add(sendBtn);
        buttonPanel.add(closeBtn);
        
        return buttonPanel;
    }

    /**
     * Returns false after showing an error when no destination is selected or the panel's size
     * exceeds maxQty; e.g. with maxQty 300, a size of 301 is refused and 300 is accepted.
     */
    private boolean isOkToSend() {

    	boolean retval = true;

    	final String dest = bcop.getSelectedDestination();
        if (dest.isEmpty()) {
            JOptionPane.showMessageDialog(this, SELECT_DEST_ERROR, DLG_TITLE, JOptionPane.ERROR_MESSAGE);
            return false;
        }

        int currentSize = bcop.getCurrentSize();
        if (currentSize > maxQty) {
            String msg = "Selected size cannot be greater than the lower of the order 'LvsQty' and the IOI 'Quantity'.";
            JOptionPane.showMessageDialog(this, msg, DLG_TITLE, JOptionPane.ERROR_MESSAGE);
            return false;
        }

    	return retval;
    }
    
    private void cancelSelectedOrders() {
    	StringOut.println( "cancelOrders() called");
    	// Iterates a copy of the checked orders; an exception while cancelling one order is
    	// printed and the loop moves on to the next.
    	final List<OrderMessage> orders = ImmutableList.copyOf(workingOrdersTable.getCheckedOrderMessages());
    	if (orders != null && !orders.isEmpty() ) {
    		for (final OrderMessage order : orders) {
    			try {
        			OEAccountView.cancelOrder(workingOrdersTable.getComponent(), order.toOEMessage(), true);
    			} catch (Exception ex) {
    				ex.printStackTrace();
    			}
    		}
    	}
    }
    
    private void cancelSelectedOrdersAndSend() {
    	// Cancels are requested first, one by one through OEAccountView.cancelOrder, and sendOrder
    	// runs even if some of them threw.
    	cancelSelectedOrders();
    	sendOrder();
    }
    
    private void sendOrder() {
    	StringOut.println("sendOrder() called");
    	// Set before doSend, so getSendButtonClicked reports true even if the send call throws.
    	sendButtonClicked = true;
		bcop.doSend();
    }

	/**
	 * Maps 1 to 2, 2 to 1, 3 to 99 and 99 to 3; any other input, including the 0 returned for a
	 * missing side field, gives 1.
	 */
	private int getOppositeSide( final int side) {
		int retval = 1;
		
		switch (side) {
			case 1:
				retval = 2;
				break;
			case 2:
				retval = 1;
				break;
			case 3:
				retval = 99;
				break;
			case 99:
				retval = 3;
				break;
		}
		return retval;
	}

    /**
     * Reads field 619 and returns its value only when the data is an Integer; a missing field or
     * any other type gives 0.
     */
    private static int getSideFromIOIMessage( final IOIMessage ioiMsg) {

    	int retval = 0;

		IOIField fld = ioiMsg.getField(619);
		if (fld != null) {
			Object obj = fld.getData();
    	    if (obj instanceof Integer) {
    	    	retval = (Integer) obj;
    	    }
		}
    	return retval;
    }

    /**
     * Same pattern for field 638: the result is 0 when the field is missing or its data is not an
     * Integer.
     */
    private static int getQtyFromIOIMessage( final IOIMessage ioiMsg) {

    	int retval = 0;

		IOIField fld = ioiMsg.getField(638);
		if (fld != null) {
			Object obj = fld.getData();
    	    if (obj instanceof Integer) {
    	    	retval = (Integer) obj;
    	    }
		}
    	return retval;
    }

    /**
     * Field 624 is read as a Double, else 0.0 is returned; an Integer value there also yields 0.0.
     */
    private static double getPriceFromIOIMessage( final IOIMessage ioiMsg) {

    	double retval = 0;

		IOIField fld = ioiMsg.getField(624);
		if (fld != null) {
			Object obj = fld.getData();
    	    if (obj instanceof Double) {
    	    	retval = (Double) obj;
    	    }
		}
    	return retval;
    }

    /**
     * Must run once before setVisible: it shows the IOI, loads the pending orders, writes
     * destination and side attributes into the action's attributes, computes maxQty and builds the
     * order panel into p3.
     */
    public void updatePanel( final ILFrame parentFrame, final IOIBrokerAction action, final ActionListener listener)
	{
		ioiMsg = action.getIOIMessage();
		addMessage(ioiMsg);

		final Collection<OrderMessage> pendingData = action.getPendingData();
        pendingDataCt = pendingData.size();
		workingOrdersTable.setWorkingOrders(pendingData);

		final PluginAttributes attrs = action.getAttributes();
        
		// A missing field 625 sends the empty string to mapBrokerToDestination; the result is put
		// under attribute 42 before the order panel is built from the same action.
		IOIField brokerField = ioiMsg.getField(625);
		String broker = brokerField == null ? "" : brokerField.getData().toString();
		String dest = IOITrade.mapBrokerToDestination( broker);
		attrs.put(42, new StringAttribute( 42, dest));
		
		// maxQty is the IOI quantity, lowered to the leaves quantity only when exactly one order
		// is pending and a unique value comes back; e.g. an IOI of 500 with one order leaving 300
		// gives 300, while two orders keep 500.
		int psize = pendingData.size();
        if (psize > 0)
		{
			maxQty = getQtyFromIOIMessage( ioiMsg);
			if (psize == 1) {
				Optional<Integer> qty1Opt = workingOrdersTable.getUniqueLeavesQuantity();
				if (qty1Opt.isPresent()) {
					if (qty1Opt.get() < maxQty) {
						maxQty = qty1Opt.get();
					}
				}
			}
		}
        // The order side is the opposite of the IOI's, e.g. an IOI with side 1 is stored as 2
        // under attribute 26.
        int side = getSideFromIOIMessage( ioiMsg);
		side = getOppositeSide( side);		
        attrs.put(26, new IntegerAttribute( 26, side));
        
	    bcop = new BrokerConfirmOrderPanel( parentFrame, this, action, false, true);

	    bcop.setEnableButtonsList(enableButtonsList);
	    bcop.setListener(listener);
        bcop.setSize( maxQty);

        double price = getPriceFromIOIMessage( ioiMsg);
        bcop.setPrice(price);

        // Preselects the account shared by the working orders, or -1 when no single account is
        // returned.
        Optional<Integer> acctOpt = workingOrdersTable.getUniqueAccount();
        int acct = acctOpt.isPresent() ? acctOpt.get() : -1;
        bcop.setSelectedAccount( acct);
        
	    p3.add(new JScrollPane(bcop), BorderLayout.CENTER);

	    // Packs after p3 is filled, so the dialog is sized to include the order panel.
	    pack();
	}

    public void setVisible(boolean b)
	{
        // Uses bcop, so updatePanel must have run first; the panel starts with items selected only
        // when some orders are pending.
        bcop.setItemsAreSelected( pendingDataCt > 0);
        
        if (relativePoint == null) {
        	setLocationRelativeTo(null);
        } else {
        	// Opens offset from the last recorded position, so stacked alerts do not exactly cover
        	// one another.
        	setLocation(relativePoint.x + 20, relativePoint.y + 20);
        }
        super.setVisible(b);
        
        // Recorded only while showing, since getLocationOnScreen throws for a component that is
        // not showing; hiding skips this step.
        if (isShowing()) {
        	relativePoint = getLocationOnScreen();
        }

	}

    public void updateValues( final IOIBrokerAction action)
    {
        // Does nothing before updatePanel has built the panel.
        if(bcop != null) {
            bcop.updateActionFromPanel(action);
        }
    }

    @Override
    public void checkedRowsChanged() {
    	// Any checked row marks items as selected in the order panel, and unchecking every row
    	// clears it.
    	final boolean isEmpty = Iterables.isEmpty( workingOrdersTable.getCheckedOrderMessages());
    	bcop.setItemsAreSelected( !isEmpty);
    }
    
    public boolean getSendButtonClicked() {
    	return sendButtonClicked;
    }
    
    /**
     * Colors each cell by its row's Buy/Sell value, so whole rows take the buy or sell color;
     * other values keep the base renderer's background.
     */
    class myIOITableCellRenderer extends IOITableCellRenderer
    {
        final private Color buyColor = OEColorDefaults.getBuyColor();
        final private Color sellColor = OEColorDefaults.getSellColor();

        public Component getTableCellRendererComponent( final JTable table, 
        		                                        final Object value, 
                                                        final boolean isSelected, 
                                                        final boolean hasFocus, 
                                                        final int inRow, 
                                                        final int inColumn)
        {
            Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, inRow, inColumn);

            // getColumn throws IllegalArgumentException when no column is identified as Buy/Sell.
            int index = table.getColumn("Buy/Sell").getModelIndex();
            
            String buySell = table.getValueAt(inRow, index).toString();

            if (buySell.equals("Buy"))
            {
                comp.setBackground(buyColor);
            }
            else if (buySell.equals("Sell"))
            {
                comp.setBackground(sellColor);
            }
            
            return comp;
        }
        
    }

}
