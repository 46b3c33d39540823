/*
 * Shows a non-modal dialog that either allocates one trade message or, in change mode, edits
 * allocations rebuilt into one parent bunch message from a vector of leg messages. initComponents
 * builds a top split pane, holding the trade view over the allocation setup panel, above the
 * allocated-trades view, with a confirm button and a cancel button at the bottom. The setup panel
 * calls back through the feedback-provider methods to publish allocated messages, clear
 * unallocated rows and close the dialog. Each hidden-to-visible change loads a per-user default
 * layout and each visible-to-hidden change saves it: location, expanded state, and column order
 * and widths. Commission-map add and delete messages from the event registry update the shared map
 * and are pushed to the setup panel. Closing always goes through a synthetic window-closing event,
 * and in change mode a close that has not already sent allocations sends the original legs again.
 */
package com.rentazo.allocationBunching;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.allocationBunching.data.commission.ABCommissionInfo;
import com.rentazo.allocationBunching.data.commission.ABCommissionMap;
import com.rentazo.allocationBunching.resources.AllocationBunchingBundle;
import com.rentazo.allocationBunching.view.ABCView;
import com.rentazo.allocationBunching.view.AllocateAccountPanel;
import com.rentazo.allocationBunching.view.AllocateAccountView;
import com.rentazo.allocationBunching.view.AllocateView;
import com.rentazo.allocationBunching.view.AllocateViewSelectionListener;
import com.rentazo.allocationBunching.view.SymbolAllocatedView;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OETradeMessage;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

public class AllocateTradeFrame extends NDialog implements AllocateViewSelectionListener
      , AllocateTradeFeebackProvider
      , OEMessageReceivedHandler<OEMessageReceivedEvent>
{
    /**
     * Suffix appended to a view ID to form the settings key for its comma-separated column order,
     * for example viewID + "ColumnIDs".
     */
    public static final String COLUMN_IDS = "ColumnIDs";
    public static final String COLUMN_WIDTHS = "ColumnWidths";

    private static final String FRAME_LOCATION_X =
          "AllocateTradeFrameLocationX";
    private static final String FRAME_LOCATION_Y =
          "AllocateTradeFrameLocationY";
    private static final String FRAME_EXPANDED =
          "AllocateTradeFrameExpanded";

    /**
     * Resource handler for the allocation bunching bundle, used to look up the title and button
     * labels.
     */
    private static final ResourceHandler resourceHandler = ResourceManager.getResourceHandler(AllocationBunchingBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());    
    public static final String ALLOCATE_TITLE = resourceHandler.getResourceString("ATF_Title");
    
    private static final String CANCEL_BUTTONLABEL = resourceHandler.getResourceString("ATF_CancelButtonLabel");
    private static final String SEND_TO_IAP_LABEL = resourceHandler.getResourceString("ATF_SendToIAP");
    /**
     * Suffix added to getLayoutID() to form the settings name for the default layout, giving
     * "AllocTradeFrameDefault".
     */
    private static final String DEFAULT_LID = "Default";

  /**
   * Registered with the event registry only by the constructors that call addListeners, so
   * handleMessage receives events only in those dialogs.
   */
  private OEMessageReceivedListener<OEMessageReceivedEvent> messageListener;

    //
    // data members
    //
    private AllocateAccountPanel allocateAccountPanel = null;

    JButton jbAllocate;
    JButton jbCancel;

    /**
     * The message being allocated; getSetupPanel reads it, so it must be set before the top panel
     * is built.
     */
    OEMessage allocateMessage = null;

    protected int fromAccount;

    public static final String LAYOUT_ID = "AllocTradeFrame";
    /**
     * Identifier passed to both allocateView and symbolAllocatedView, made from a fixed prefix and
     * the creation time in milliseconds.
     */
    protected String frameID = "OEMessageReceivedEvent" + String.valueOf(System.currentTimeMillis());

    protected AllocateView allocateView;
    /**
     * Created when the object is constructed, so it exists before initComponents builds the
     * allocated-trades panel; dispose sets it to null.
     */
    protected SymbolAllocatedView symbolAllocatedView =
          new SymbolAllocatedView(frameID, false);

    /**
     * Commission name map shared with the setup panel; handleMessage adds and removes pairs in it.
     */
    private ABCommissionMap abCommissionMap = null;

    // Allocations being changed
    private java.util.Vector<OEMessage> legMessages;
    /**
     * Quantity not yet allocated in change mode; it is passed back to initializeLegPanels whenever
     * the original legs are restored.
     */
    private int unallocatedQty = 0;

    private JSplitPane topSplitPane;
    private JSplitPane mainSplitPane;

    private String screenId;
    /**
     * Set once allocations have been sent, so the window-closing handler posts the close event
     * instead of sending the legs again.
     */
    private boolean sendAllocationsCompleted = false;
    /**
     * True only for the leg-vector constructor; it is passed to the setup panel to select its
     * change behaviour.
     */
    private boolean isChangeMode = false;
    /**
     * Holds the panel's expanded state captured in dispose, so getExpandButton can still answer
     * after the panel is released.
     */
    private boolean disposedExpandedState = false;
	/**
	 * Chooses the confirm button label in getButtonPanel, so it must be set before initComponents
	 * runs.
	 */
	private boolean isIAP = false;
    private Font preferredFont = null;
    /**
     * Remembers an enableAllocateButtons request made while jbAllocate is still null;
     * initComponents applies it once the button exists.
     */
    private boolean setConfirmButtonEnabled = true;
	
    /**
     * Only set by setAllocateFrameLocation or loadLayout, and saveLayout writes a location only
     * when it is non-null; moving the window by hand does not update it.
     */
    private Point allocateTradeFrameLocation;

    //
    // methods
    //
    public AllocateTradeFrame(java.awt.Container parent, int account
                              , OEMessage message, ABCommissionMap npNewList
                              , String id, Font preferredFont)
    {
        // Passes false to NDialog as the third argument, which matches the non-modal use of this
        // dialog.
        super(parent, ALLOCATE_TITLE, false);
        setAlwaysOnTop(false);

        this.preferredFont = preferredFont;
        this.screenId = id;
        this.fromAccount = account;
        this.legMessages = null;
        this.unallocatedQty = 0;

        abCommissionMap = npNewList;
        try
        {
            // Components are built first, and only then is the font applied to the whole tree;
            // location is chosen next because it uses the packed bounds.
            initComponents(message);
            View.changeFontStatic(this, preferredFont);
            initLocation(parent);
            addListeners();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public AllocateTradeFrame(java.awt.Container parent, int account
            , Vector<OEMessage> legs, ABCommissionMap npNewList, int unAllocatedQty
            , String refID, String dest, String userName
            , Font preferredFont)
    {
        // Builds the dialog for changing existing allocations; no screenId is set here, so
        // getScreenId returns null for these dialogs.
        super(parent, ALLOCATE_TITLE, false);

        this.preferredFont = preferredFont;
        this.isChangeMode = true;
        this.fromAccount = account;
        abCommissionMap = npNewList;
        this.legMessages = legs;
        this.unallocatedQty = unAllocatedQty;

        try
        {
            // Generate a single OEMessage using the legMessages to be used for the allocation panels
            OEMessage message = buildUpParentBunchMessage(legs, npNewList, unAllocatedQty, refID, dest, userName);

            // Need to determine if parent bunch is handled by IAP,
            // which selects the send-to-IAP button label
            final OEFieldBoolean isIAP = (OEFieldBoolean) message.findField(1248);
            // A missing flag field counts as false; the result must be known before initComponents
            // creates the buttons.
            this.isIAP = isIAP == null ? false : isIAP.getBoolean();

            initComponents(message);
            View.changeFontStatic(this, preferredFont);
            initLocation(parent);
            // Must follow initComponents, because allocateAccountPanel is created inside it by
            // getSetupPanel.
            allocateAccountPanel.initializeLegPanels(legs, unAllocatedQty);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public AllocateTradeFrame(java.awt.Container parent, int account
                              , OEMessage message, ABCommissionMap npNewList
                              , String id, boolean isIAP, Font preferredFont)
    {
        super(parent, ALLOCATE_TITLE, false);
        setAlwaysOnTop(false);
        this.preferredFont = preferredFont;
        this.isIAP = isIAP;
        this.screenId = id;
        this.fromAccount = account;
        this.legMessages = null;
        this.unallocatedQty = 0;

        abCommissionMap = npNewList;
        try
        {
            initComponents(message);
            View.changeFontStatic(this, preferredFont);
            initLocation(parent);
            addListeners();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Combines the leg messages into one message of factory type 83. Most descriptive fields are
     * copied from the first leg only, and the new fields carry the refID, user name and
     * destination passed in. Quantities, average price and commission are accumulated over all
     * legs. Worked example: legs of 100 at 10.0 and 300 at 12.0 with unAllocatedQty 100 give a
     * total price of 4600 over 400, so an average of 11.5; fields 37 and 22 get 500, field 246
     * gets 5750, and field 86 gets the sum of the legs' commissions.
     */
    private OEMessage buildUpParentBunchMessage(Vector<OEMessage> legMessages, ABCommissionMap npNewList,
            int unAllocatedQty, String refID, String dest, String userName)
    {
        // Generate a message to be used for the allocation panels
        final OEMessage bunchedMessage = OEMessageFactory.createOEMessage(83);

        // For now use field id's from first leg ...
        final OEMessage firstLeg = legMessages.get(0);
        // Fields are copied as found on the first leg, so every leg is assumed to share these
        // values.
        bunchedMessage.addField(firstLeg.findField(19));
        // Field 570 is given the same string value as field 19 of the first leg.
        bunchedMessage.addField(new OEFieldString(570
                , firstLeg.findField(19).getDataAsString()));
        bunchedMessage.addField(firstLeg.findField(85));
        bunchedMessage.addField(firstLeg.findField(26));
        bunchedMessage.addField(firstLeg.findField(65325));

        bunchedMessage.addField(firstLeg.findField(348));
        bunchedMessage.addField(firstLeg.findField(29));

        bunchedMessage.addField(firstLeg.findField(508));
        bunchedMessage.addField(firstLeg.findField(388));
        bunchedMessage.addField(firstLeg.findField(694));
        bunchedMessage.addField(firstLeg.findField(379));
        bunchedMessage.addField(firstLeg.findField(377));

        bunchedMessage.addField(firstLeg.findField(836));
        bunchedMessage.addField(firstLeg.findField(376));
        bunchedMessage.addField(firstLeg.findField(378));
        bunchedMessage.addField(firstLeg.findField(380));
        bunchedMessage.addField(firstLeg.findField(1397));
        bunchedMessage.addField(firstLeg.findField(395));

        bunchedMessage.addField(firstLeg.findField(87));

        // Alternate IDs
        if (firstLeg instanceof OETradeMessage)
        {
            // Only trade messages are searched for the repeated field 571; every such field found
            // is copied across.
            final Vector<OEField> altIDs = 
                ((OETradeMessage) firstLeg).findFieldsVector(571);
            bunchedMessage.addAll(altIDs);
        }

        // Account Type is IAP or Not, will be the same as the Leg messages, so add it to the parent bunch
        final OEFieldBoolean isIAP = (OEFieldBoolean) firstLeg.findField(1248);
        if (isIAP != null)
        {
            bunchedMessage.addField(isIAP);
        }

        // Account type
        final OEFieldString fieldAccountType = getAccountTypeField(firstLeg);
        // Adds the account-type string that getAccountTypeField maps from field 87.
        bunchedMessage.addField(fieldAccountType);

        // Commission account names
        final ABCommissionInfo ABInfo = abCommissionMap
                .getCommissionInfo(firstLeg);
        // The two commission name fields are added only when the map has an entry for the first
        // leg.
        if (ABInfo != null)
        {
            bunchedMessage.addField(new OEFieldString(
                    65345, ABInfo
                            .getLongName()));
            bunchedMessage.addField(new OEFieldString(
                    65346, ABInfo
                            .getDisplayName()));
        }

        bunchedMessage.addField(firstLeg.findField(51));
        bunchedMessage.addField(firstLeg.findField(110));
        bunchedMessage.addField(firstLeg.findField(223));
        bunchedMessage.addField(firstLeg.findField(145));
        bunchedMessage.addField(firstLeg.findField(65337));
        bunchedMessage.addField(firstLeg.findField(17));
        bunchedMessage.addField(firstLeg.findField(245));
        bunchedMessage.addField(firstLeg.findField(1344));
        bunchedMessage.addField(firstLeg.findField(60));

        // These three fields come from the constructor arguments, not from the legs.
        bunchedMessage.addField(new OEFieldString(104, refID));
        bunchedMessage.addField(new OEFieldString(9, userName));
        bunchedMessage.addField(new OEFieldString(42, dest));

        // Need to calc parent bunch original qty , original commission total and average price
        long runningOrigQty = 0l;
        double runningCommissionTotal = 0d;
        double runningTotalPrice = 0d;;
        long qty = 0l;
        // For each leg, field 84 is taken as the quantity, field 68 is multiplied by that quantity
        // to give a price total, and field 86 is added to the commission sum.
        for (OEMessage leg: legMessages)
        {
            qty = leg.findField(84).getDataAsInt();

            final double totalPrice =  leg.findField(68).getDataAsDouble() * qty;

            final double commissionTotal = leg.findField(86).getDataAsDouble();

            runningOrigQty = runningOrigQty + qty;
            runningCommissionTotal = runningCommissionTotal + commissionTotal;
            runningTotalPrice = runningTotalPrice + totalPrice;
        }

        // Guards the division: when every leg has zero quantity the average price is 0.
        final double totalAvgPrice = runningOrigQty > 0
                ? runningTotalPrice / runningOrigQty : 0d;

        // The unallocated quantity is added here but not in the average, so the average comes from
        // the allocated legs alone and is then applied to the full quantity.
        bunchedMessage.addField(new OEFieldLong(37
                , runningOrigQty + unAllocatedQty));

        bunchedMessage.addField(new OEFieldLong(22
                , runningOrigQty + unAllocatedQty));

        // Field 84 on the bunch is set to 0, whatever the legs hold.
        bunchedMessage.addField(new OEFieldLong(84
                , 0));

        bunchedMessage.addField(firstLeg.findField(1222));
        bunchedMessage.addField(new OEFieldDouble(68
                , totalAvgPrice));

        // Field 246 is the average price times the full quantity, unallocated part included.
        bunchedMessage.addField(new OEFieldDouble(246
                , totalAvgPrice * (runningOrigQty + unAllocatedQty)));

        bunchedMessage.addField(new OEFieldDouble(86
                , runningCommissionTotal));
        return bunchedMessage;
    }


    /**
     * Maps the integer in field 87 to an account-type string, stored in field 65349. The field is
     * expected to be present and an OEFieldLong. For example 4 maps to SHORT_ACCOUNT, while an
     * unlisted value such as 8 keeps the MARGIN_ACCOUNT default.
     */
    private OEFieldString getAccountTypeField(OEMessage currentMessage)
    {
        final OEFieldLong fieldAccountType = (OEFieldLong) currentMessage.findField(87);
        final int iAccountType = fieldAccountType.getInteger();
        String aType = ABConstants.MARGIN_ACCOUNT;

        switch (iAccountType)
        {
        case 1:
            aType = ABConstants.CASH_ACCOUNT;
            break;

        case 2:
            aType = ABConstants.MARGIN_ACCOUNT;
            break;

        case 4:
            aType = ABConstants.SHORT_ACCOUNT;
            break;

        case 256:
            aType = ABConstants.DVP_ACCOUNT;
            break;

        default:
            break;
        }

        return new OEFieldString(65349, aType);
    }

    /**
     * Builds the whole component tree from message, writes the message into the trade view, and
     * sizes the dialog. The top panel must be built before the button panel, because the setup
     * panel built inside it may ask for the confirm button to be disabled before that button
     * exists. Any exception passes to the constructors, which print it.
     */
    public void initComponents(OEMessage message) throws Exception
    {
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        getContentPane().setLayout(new BorderLayout(0,0));
        setTitle(ALLOCATE_TITLE);
        setResizable(true);

        // Must come before getTopPanel, because getSetupPanel reads allocateMessage.
        allocateMessage = message;

        final JPanel parentPanel =
                new JPanel(new BorderLayout());
        parentPanel.setBorder(BorderFactory.createEmptyBorder());

        // Creates allocateView, topSplitPane and allocateAccountPanel as side effects; later steps
        // in this method use all three.
        final JPanel topPanel = getTopPanel();
        final JPanel allocatedTradesPanel = getAllocatedTradesPanel();

        mainSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, topPanel,
                allocatedTradesPanel);

        // buttons at the bottom, split pane in the center
        parentPanel.add(getButtonPanel(), BorderLayout.SOUTH);
        parentPanel.add(mainSplitPane, BorderLayout.CENTER);

        getContentPane().add(parentPanel, BorderLayout.CENTER);

        // When the user closes the window, or close() runs, change mode restores the original legs
        // and sends them unless sending already happened; in any other case the
        // AllocationClosedWindow event is posted.
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                if (legMessages != null && ! sendAllocationsCompleted)
                {
                    allocateAccountPanel.initializeLegPanels(legMessages, unallocatedQty);
                    allocateAccountPanel.sendAllocations();
                    sendAllocationsCompleted = true;
                }
                else
                {
                    sendCloseMessage();
                }
            }
        });

        // The caller's message object itself is changed to type 83 before the trade view shows it.
        message.setType(83);
        allocateView.writeMessage(message);

        // Packs first and then sets the default size, so the bounds used by initLocation are the
        // default size rather than the packed size.
        pack();
        setDefaultSize();
        mainSplitPane.setResizeWeight(0.66d);
        topSplitPane.setResizeWeight(0.30d);

        mainSplitPane.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        topSplitPane.setBorder(BorderFactory.createEmptyBorder());

		// Applies an enableAllocateButtons(false) call made while jbAllocate was still null.
		if(!setConfirmButtonEnabled)
        {
           jbAllocate.setEnabled(false);
        }
        
        // A proportional divider location depends on the split pane's current size, so it is set
        // only after pending layout has run. The inner pane is set one event later, so it sees the
        // outer divider already placed; updateWidth then refreshes the expanded panel.
        SwingUtilities.invokeLater(new Runnable() 
        {
          public void run() 
          {
             mainSplitPane.setDividerLocation(0.66d);
             SwingUtilities.invokeLater(new Runnable() 
             {
               public void run() 
               {
                  topSplitPane.setDividerLocation(0.30d);
                  updateWidth();
               }
             });
          }
        });
    }

	/**
	 * Picks the initial position. Default docking defers to setDefaultLocation, then a stored
	 * location is used, then a container parent is handed to setDefaultLocation. Any other
	 * non-null component parent gets the dialog centred on it; a null parent leaves the location
	 * unchanged.
	 */
	private void initLocation(Component parent)
	{
		final boolean isDefaultDocking = ILFrame.isDefaultDocking();
		if (isDefaultDocking)
		{
			setDefaultLocation(null);
		}
		else if (allocateTradeFrameLocation != null)
		{
			setLocation(allocateTradeFrameLocation);
		}
		else if (parent instanceof Container)
		{
			setDefaultLocation((Container) parent);
		}
		else if (null != parent)
		{
			// Uses the size already set by setDefaultSize in initComponents.
			Rectangle bounds = getBounds();
			final int w = bounds.width;
			final int h = bounds.height;

			int px = parent.getX();
			int py = parent.getY();
			int pw = parent.getWidth();
			int ph = parent.getHeight();

			// A parent that is not a window has coordinates relative to its own parent, so its
			// origin is converted to screen coordinates before centring.
			if (!(parent instanceof Window))
			{
				Point pt = new Point(px, py);
				SwingUtilities.convertPointToScreen(pt, parent);
				px = pt.x;
				py = pt.y;
			}

			// Centres on the parent. For example, a parent at 100,50 sized 1000x800 with a 750x700
			// dialog gives x = 100 + 125 = 225 and y = 50 + 50 = 100.
			int x = px + (pw - w) / 2;
			int y = py + (ph - h) / 2;

			// A dialog larger than its parent can centre to negative coordinates; these are
			// clamped to 0 so the top-left corner stays on screen.
			if (x < 0)
			{
				x = 0;
			}
			if (y < 0)
			{
				y = 0;
			}
			setLocation(x, y);
		}
	}
    
    /**
     * Called from the deferred divider step; the panel may already have been disposed and set to
     * null by then.
     */
    private void updateWidth()
    {
        if (allocateAccountPanel != null) 
        {
          allocateAccountPanel.refreshExpanded();
        }
    }

    /**
     * Sets a 750x700 size clamped to the screen; for example, a 1366x600 screen gives 750x600.
     */
    private void setDefaultSize()
    {
        int w = 750;
        int h = 700;

        // A headless environment throws from getScreenSize; the catch keeps the unclamped 750x700.
        final Toolkit toolkit = Toolkit.getDefaultToolkit();
        try
        {
            final Dimension scrnsize = toolkit.getScreenSize();
            if (w > scrnsize.width)
            {
                w = scrnsize.width;
            }
            if (h > scrnsize.height)
            {
                h = scrnsize.height;
            }

        }
        catch(HeadlessException e)
        {/* do nothing */}

        setSize(w, h);
    }

    /**
     * Closes the window (through call to dispose) by processing a window closing event.
     */
    public void close()
    {
        // Goes through processWindowEvent so the closing listener from initComponents runs and the
        // dispose-on-close operation then disposes the dialog.
        processWindowEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
    }
    
    /**
     * Makes dispose run its body once, even when closing and an explicit dispose both call it.
     */
    private final AtomicBoolean isDisposed = new AtomicBoolean(false); 

    /* (non-Javadoc)
     * @see java.awt.Window#dispose()
     */
    @Override
    public void dispose()
    {
      // compareAndSet allows only the first caller through, from any thread.
      if (isDisposed.compareAndSet(false, true)) 
      {
        // Hiding first triggers saveDefaultLayout while allocateView and the panels still exist;
        // nulling them first would break saveLayout. A dialog already hidden saves nothing here.
        setVisible(false);
        removeListeners();
        if (allocateAccountPanel != null)
        {
  		  // The expanded state is captured before the panel is released, so later getExpandButton
  		  // calls return it.
  		  disposedExpandedState = allocateAccountPanel.isExpanded();
          allocateAccountPanel.dispose();
          allocateAccountPanel = null;
        }
        if (allocateView != null)
        {
          allocateView.dispose();
          allocateView = null;
        }
        if (symbolAllocatedView != null)
        {
          symbolAllocatedView.dispose();
          symbolAllocatedView = null;
        }
        // Runs the superclass dispose only after this class's views are released.
        super.dispose();
      }
    }

    @Override
    public void setVisible(boolean visible)
    {
        // Loads only on a hidden-to-visible change and saves only on a visible-to-hidden change,
        // so repeated calls with the same value do neither.
        final boolean wasVisible = isVisible();
        if (!wasVisible && visible)
        {
            loadDefaultLayout();
        }
        else if (wasVisible && !visible)
        {
            saveDefaultLayout();
        }

        super.setVisible(visible);
    }
    
    public void setAllocateFrameLocation(Point location)
    {
     allocateTradeFrameLocation = location;       
    }

  /**
   * Saves the default view layout.
   */
  public void saveDefaultLayout()
  {
    // Builds a new SettingsData for the default-layout name on every save and fills it through
    // saveLayout. It is stored only when a master user exists.
    final String windowID = getLayoutID(); 
    SettingsData settingsData = new SettingsData(0, windowID + DEFAULT_LID, true);
    saveLayout(windowID + DEFAULT_LID, settingsData);
    final DataSource userData = UserData.getMasterUser();
    if (userData != null)
    {
      userData.saveSetting(settingsData);
    }
  }

  /**
   * Loads the default view layout.
   */
  public void loadDefaultLayout()
  {
    // With no master user, initDefaults runs instead of loading. A null settings collection skips
    // both, while a missing entry also falls back to initDefaults.
    final String windowID = getLayoutID();
    if (UserData.getMasterUser() == null)
    {
      initDefaults();
      return;
    }
    final SettingsCollection setColl = UserData.getMasterUser().getSettingsCollection(0);
    if (setColl != null)
    {
      final SettingsData settingsData = setColl.get(windowID + DEFAULT_LID);
      if (settingsData != null)
      {
        loadLayout(windowID + DEFAULT_LID, settingsData);
      }
      else
      {
        initDefaults();
      }
    }
  }

  /**
   * Removes the default view layout.
   */
  public void removeDefaultLayout()
  {
    // Deletes the stored default layout if there is a master user and an entry under the
    // default-layout name; otherwise it does nothing.
    final String windowID = getLayoutID();
    final DataSource userData = UserData.getMasterUser();
    if (userData != null)
    {
      SettingsCollection setColl = UserData.getMasterUser().getSettingsCollection(0);
      if (setColl != null)
      {
        final SettingsData settingsData = setColl.get(windowID + DEFAULT_LID);
        if (settingsData != null)
        {
          userData.deleteSetting(settingsData);
        }
      }
    }
  }
  
  /**
   * Loads the preferences.
   * 
   * @param settings the preference data.
   */
  public void loadPreferences(SettingsData settings)
  {
    // Forwards to the allocated-trades view only while it exists, since dispose sets it to null.
    if (symbolAllocatedView != null)
    {
      symbolAllocatedView.loadPreferences(settings);
    }
  }

  /**
   * Initializes the defaults.
   */
  protected void initDefaults()
  {

  }

    /**
     * Called by the first and third constructors only; the leg-vector constructor does not
     * register, so its dialog gets no commission-map messages.
     */
    private void addListeners()
    {
        messageListener = OEMessageReceivedListener.newListener(this, this);
        EventRegistry.addListener("OEMessageReceivedEvent", messageListener);
    }

    private void removeListeners()
    {
        // Unregisters under the same event name used in addListeners and drops the listener
        // reference.
        EventRegistry.removeListener("OEMessageReceivedEvent", this);
        messageListener = null;
    }

    private void sendCloseMessage()
    {
        // Posts the close notification with this dialog as the source and a null second argument.
        final ClosedWindowEvent cWindowEvent = new ClosedWindowEvent(this, null);

        EventRegistry.postEvent("AllocationClosedWindow", cWindowEvent);
    }

    //
    // Event handlers
    //
    public void jbCloseActionPerformed(ActionEvent e)
    {
        close();
    }

    public void jbAllocateActionPerformed(ActionEvent e)
    {
	    // Closes only if sendAllocations reports success; the flag is set first so the closing
	    // listener does not send again.
	    if(allocateAccountPanel.sendAllocations())
		{
            sendAllocationsCompleted = true;
			close();
		}
    }
    
    public String getScreenId()
    {
        return screenId;
    }

    public int getFromAccount()
    {
        return fromAccount;
    }

    public SymbolAllocatedView getSymbolAllocatedView()
    {
        return symbolAllocatedView;
    }

    public void writeMessage(OEMessage message)
    {
        // Only message ID 236 is passed to the allocated-trades view; all other IDs are ignored.
        int type = message.getID();
        switch (type)
        {
           case 236:
                symbolAllocatedView.writeMessage(message);
                break;

            default:
                break;
        }
    }

    public ABCommissionMap getnpAccountList()
    {
        return abCommissionMap;
    }


    private JPanel getAllocatedTradesPanel()
    {
        final JPanel newPanel = new JPanel();

        newPanel.setLayout(new BorderLayout());
        newPanel.add(symbolAllocatedView, BorderLayout.CENTER);

        // Titled border for the lower half of the main split pane, which shows the
        // allocated-trades view.
        newPanel.setBorder(ViewDefaults.getTitleBorder("Allocated Trades"));
        return newPanel;
    }

    private JPanel getButtonPanel()
    {
        final LAFButtonbarPanel newPanel = new LAFButtonbarPanel();

        // The label depends on isIAP, which the constructors set before initComponents calls this
        // method.
        if (isIAP)
        {
            jbAllocate = new JButton(SEND_TO_IAP_LABEL);
        }
        else
        {
            jbAllocate = new JButton(AllocateAccountPanel.CONFIRM_BUTTONLABEL);
        }

        jbAllocate.setName("button.allocate");

        jbCancel = new JButton(CANCEL_BUTTONLABEL);

        jbCancel.setName("button.close");

        jbAllocate.setOpaque(false);
        jbCancel.setOpaque(false);

        // Growing 5-pixel columns on both sides keep the two buttons centred, and a 5dlu gap
        // separates them.
        final FormLayout layout = new FormLayout("5px:grow, fill:default, 5dlu, fill:default, 5px:grow"
                                          , "3px, default, 3px");

        // Grouping columns 2 and 4 gives both buttons the same width.
        layout.addGroupedColumn(2);
        layout.addGroupedColumn(4);

        newPanel.setLayout(layout);

        newPanel.add(jbAllocate, "2,2");
        newPanel.add(jbCancel, "4,2");

        jbAllocate.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jbAllocateActionPerformed(e);
            }
        });

        jbCancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // In change mode, cancel restores the original legs and sends them, closing only
                // if the send succeeds; otherwise it just closes.
                if (legMessages != null)
                {
                    try
                    {
                        // Errors while restoring or sending are printed and the dialog stays open.
                        allocateAccountPanel.initializeLegPanels(legMessages, unallocatedQty);
                        if (allocateAccountPanel.sendAllocations())
                        {
                            sendAllocationsCompleted = true;
                            close();
                        }
                    } catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
                else
                {
                    jbCloseActionPerformed(e);
                }
            }
        });

        return newPanel;
    }

    private JPanel getTradePanel()
    {
        allocateView = new AllocateView(frameID);
        final JPanel newPanel = new JPanel();

        newPanel.setLayout(new BorderLayout());
        newPanel.add(allocateView, BorderLayout.CENTER);

        newPanel.setBorder(ViewDefaults.getTitleBorder("Trade to be Allocated"));

        // The preferred height is raised by the trade view's preferred height plus a scroll-bar
        // allowance. For example, a 40-pixel panel, a 120-pixel view and a 17-pixel scroll bar
        // give 177.
        final Dimension dim = newPanel.getPreferredSize();

        // adjust size
        final Dimension allocateViewDim = allocateView.getPreferredSize();
        // The look-and-feel scroll bar width is used when it is an Integer; otherwise 30 is used.
        final Object scrollWidth = UIManager.get("ScrollBar.width");
        int scrollBarHeight = 30;
        if (scrollWidth instanceof Integer)
        {
          scrollBarHeight = ((Integer) scrollWidth).intValue();
        }
        dim.height = dim.height + allocateViewDim.height + scrollBarHeight;

        // reset size
        newPanel.setPreferredSize(dim);
        return newPanel;
    }




    private JPanel getTopPanel()
    {
        final JPanel newPanel = new JPanel();

        newPanel.setLayout(new BoxLayout(newPanel,
                                      javax.swing.BoxLayout.Y_AXIS));

        topSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, getTradePanel(), getSetupPanel());

        newPanel.add(topSplitPane);
        return newPanel;
    }

    private JPanel getSetupPanel()
    {

        // Field 37 supplies the starting unallocated share count; a missing or non-positive value
        // gives 0. In change mode this is the legs' total plus the unallocated quantity.
        int unallocShares = 0;

        final OEFieldLong fieldLeaves = (OEFieldLong) allocateMessage.findField(37);
        if(fieldLeaves != null && fieldLeaves.getInteger() > 0)
        {
            unallocShares = fieldLeaves.getInteger();
        }
        
        final OEFieldBoolean isIAP = (OEFieldBoolean)allocateMessage.findField(1248);
        // A true flag field selects the constructor that also takes the flag; a missing or false
        // field uses the other one.
        if(isIAP != null && isIAP.getBoolean())
        {
          allocateAccountPanel = new AllocateAccountPanel(this, allocateMessage, unallocShares, isChangeMode, isIAP.getBoolean(), preferredFont);
        }
        else                        
        {
          allocateAccountPanel = new AllocateAccountPanel(this, allocateMessage, unallocShares, isChangeMode, preferredFont);
        }
        
        return allocateAccountPanel;
    }

    public String getLayoutID()
    {
        return LAYOUT_ID;
    }

  /**
   * Saves the frame location, expanded state and column layouts.
   */
  public void saveLayout(String name, SettingsData layout)
  {
    // Keys are name plus a suffix, such as "AllocTradeFrameDefault" +
    // "AllocateTradeFrameLocationX"; location is written only when one is stored.
    if (allocateTradeFrameLocation != null)
    {
      layout.put(name + FRAME_LOCATION_X, Integer.toString(allocateTradeFrameLocation.x));
      layout.put(name + FRAME_LOCATION_Y, Integer.toString(allocateTradeFrameLocation.y));
    }
    
    // getExpandButton falls back to the state captured in dispose once the panel is gone.
    layout.put(name + FRAME_EXPANDED, Boolean.toString(getExpandButton()));
    
    // Column order and widths are keyed by each view's ID rather than by name, so they are shared
    // across layout names.
    layout.put(allocateView.getViewID() + COLUMN_IDS, ABCView.getAccountWindowColumnOrder(allocateView));
    layout.put(allocateView.getViewID() + COLUMN_WIDTHS, ABCView.getAccountWindowColumnLayout(allocateView));
    layout.put(symbolAllocatedView.getViewID() + COLUMN_IDS, ABCView.getAccountWindowColumnOrder(symbolAllocatedView));
    layout.put(symbolAllocatedView.getViewID() + COLUMN_WIDTHS, ABCView.getAccountWindowColumnLayout(symbolAllocatedView));
  }
  
  /**
   * Restores the frame location, expanded state and column layouts.
   */
  public void loadLayout(String name, SettingsData layout)
  {
    try
    {
      // A missing entry yields -1, and the location is applied only when both coordinates are
      // present.
      final Integer allocateTradeLocationX = layout.getInt(name + FRAME_LOCATION_X, -1);
      final Integer allocateTradeLocationY = layout.getInt(name + FRAME_LOCATION_Y, -1);
      // checkLocationInScreen runs after setLocation so a position saved on another screen setup
      // is brought back into view.
      if (!allocateTradeLocationX.equals(-1) && !allocateTradeLocationY.equals(-1))
      {
        allocateTradeFrameLocation = new Point(allocateTradeLocationX.intValue(), allocateTradeLocationY.intValue());
        setLocation(allocateTradeFrameLocation);
        checkLocationInScreen(this);
      }
      
      // A missing expanded entry defaults to collapsed.
      final Boolean isFrameExpanded = layout.getBoolean(name + FRAME_EXPANDED, false);
      setExpandButton(isFrameExpanded);
      
      String symbolAllocatedViewColumnIDs = layout.get(symbolAllocatedView.getViewID() + COLUMN_IDS);
      String symbolAllocatedViewColumnWidths = layout.get(symbolAllocatedView.getViewID() + COLUMN_WIDTHS);
      
      String allocateViewColumnIDs = layout.get(allocateView.getViewID() + COLUMN_IDS);
      String allocateViewColumnWidths = layout.get(allocateView.getViewID() + COLUMN_WIDTHS);
      
      // on load, first set the column order, then the widths
      setAccountWindowColumnIDs(symbolAllocatedViewColumnIDs, symbolAllocatedView);
      setAccountWindowColumnWidths(symbolAllocatedViewColumnWidths, symbolAllocatedView);
      setAccountWindowColumnIDs(allocateViewColumnIDs, allocateView);
      setAccountWindowColumnWidths(allocateViewColumnWidths, allocateView);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

    public void setAccountWindowColumnIDs(String str, AllocateAccountView oeav)
    {
        // Parses a comma-separated list of column IDs and passes it to the view. Non-numeric
        // tokens are skipped, so "3,1,x,2" gives [3, 1, 2]. A null or empty string leaves the view
        // unchanged.
        if (str != null && str.length() > 0)
        {
            int id;
            Vector<Integer> ids = new Vector<Integer>();
            StringTokenizer st = new StringTokenizer(str, ",");
            while (st.hasMoreTokens())
            {
                try
                {
                    id = Integer.valueOf(st.nextToken()).intValue();
                    ids.addElement(Integer.valueOf(id));
                }
                catch (NumberFormatException nfe)
                {
                }
            }
            oeav.setColumnNewOrder(ids);
        }
    }

    public void setAccountWindowColumnWidths(String str, AllocateAccountView oeav)
    {
        // Same parsing as setAccountWindowColumnIDs, but the values go to setColumnWidths; skipped
        // tokens can leave fewer widths than columns.
        if (str != null && str.length() > 0)
        {
            int width;
            Vector<Integer> widths = new Vector<Integer>();
            StringTokenizer st = new StringTokenizer(str, ",");
            while (st.hasMoreTokens())
            {
                try
                {
                    width = Integer.valueOf(st.nextToken()).intValue();
                    widths.addElement(Integer.valueOf(width));
                }
                catch (NumberFormatException nfe)
                {
                }
            }
            oeav.setColumnWidths(widths);
        }
    }

    /**
     * Records the request as well, so a call made before the button exists is applied when
     * initComponents creates it.
     */
    public void enableAllocateButtons(boolean enableButtons)
    {
        if(jbAllocate != null)
        {
            jbAllocate.setEnabled(enableButtons);
        }
        setConfirmButtonEnabled = enableButtons;
    }

	/**
	 * Has no effect when the panel is not built yet or has been disposed.
	 */
	public void setExpandButton(boolean isWindowExpanded)
	{
		if(allocateAccountPanel != null)
		{
		   allocateAccountPanel.setExpanded(isWindowExpanded);
		}
	}
    
      /**
       * Reads the live panel when it exists, otherwise the state captured when it was disposed.
       */
      public boolean getExpandButton()
	{
		if(allocateAccountPanel != null)
		{
		   return allocateAccountPanel.isExpanded();
		}
        return disposedExpandedState;
	}

    public void selectionChanged(Object selectedItem)
    {
       /* Not in use */
    }
    
    public void clearUnallocatedTrades()
    {
        getSymbolAllocatedView().removeUnallocatedTrades();
    }
    
    /**
     * Publishes an allocated message from the setup panel into the allocated-trades view.
     */
    public void publishMessage(OEMessage allocatedMessage)
    {
        getSymbolAllocatedView().writeMessage(allocatedMessage);
    }
    
    public Container getParentContainer()
    {
        return this;
    }

    /**
     * Marks sending as done before closing, so the closing listener posts the close event instead
     * of sending the legs again.
     */
    public void allocationsComplete()
    {
        sendAllocationsCompleted = true;
        close();
    }

    /**
     * @see com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler#handleMessage(java.lang.Object)
     */
    public void handleMessage(OEMessageReceivedEvent event)
    {
        // Handles the two commission-map message IDs and ignores all others.
        OEMessage message = event.getMessage();

        int type = message.getID();
        switch (type)
        {
        // ID 255 adds a name pair, passing false to addNamePair, and then pushes the map to the
        // panel with "ADD".
        case 255 :
            if (abCommissionMap != null)
            {
                abCommissionMap.addNamePair(message, false);
            }
            
            // The panel is updated even when the map is null, and it receives that null.
            allocateAccountPanel.updateABCommissionMap(abCommissionMap, "ADD");
            break;

        // ID 256 deletes the pair and pushes the map with "DEL".
        case 256 :
            if (abCommissionMap != null)
            {
                abCommissionMap.delNamePair(message);
            }
            
            allocateAccountPanel.updateABCommissionMap(abCommissionMap, "DEL");
            break;

        default:
            break;
        }
    }

    public boolean isSameAsShowing(OEMessage msg)
    {
        // Compares with the message given at construction, which in change mode is the rebuilt
        // bunch message.
        return allocateMessage.equals(msg);
    }
    
    public OEMessage getMessage()
    {
        // Returns the message's copy() rather than the held instance, so callers do not get the
        // field itself.
        return allocateMessage.copy();
    }
}
