/*
 * Shows a non-modal dialog for allocating one or more trades across accounts: a trade table on
 * top, an account setup panel under it, and a table of allocated trades at the bottom. Each trade
 * is held as a MultiAllocationAction, keyed in allocationActionsMap by field 85 of its trade
 * message, and all of them share one MultiAllocateAccountPanel that is reset to whichever trade is
 * selected. Leveling first asks PositionDataCollection for positions, which QueryResponder stores
 * in symbolAccountPositionMap, and then queues one Swing task per trade that reloads the shared
 * panel and writes the result back. The dialog observes the panel's over-allocation and
 * average-price observables to enable or disable the allocate buttons. Column order and widths are
 * saved when it is hidden and loaded when it is shown.
 */
package com.rentazo.allocationBunching;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.allocationBunching.data.commission.ABCommissionMap;
import com.rentazo.allocationBunching.resources.AllocationBunchingBundle;
import com.rentazo.allocationBunching.util.AveragePriceObservable;
import com.rentazo.allocationBunching.util.OverAllocatedObservable;
import com.rentazo.allocationBunching.view.ABCView;
import com.rentazo.allocationBunching.view.AllocateAccountPanel;
import com.rentazo.allocationBunching.view.AllocateAccountView;
import com.rentazo.allocationBunching.view.AllocateView;
import com.rentazo.allocationBunching.view.AllocateViewSelectionListener;
import com.rentazo.allocationBunching.view.MultiAllocateAccountPanel;
import com.rentazo.allocationBunching.view.SymbolAllocatedView;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEPositionMessage;
import com.rentazo.fa.data.oe.positions.PositionDataCollection;
import com.rentazo.fa.data.oe.positions.PositionDataListener;
import com.rentazo.fa.data.oe.positions.PositionQuery;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.event.oe.PositionEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.NiDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.oe.OELogTableModel;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Component;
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
import java.awt.event.WindowListener;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

/**
 *  Allocate Trade Dialog
 */
public class AllocateTradeActionFrame extends NiDialog implements ActionListener,
                                                                            WindowListener,
                                                                            AllocateViewSelectionListener,
                                                                            Observer
{
   /**
    * Suffixes added to a view's ID to build the settings keys under which saveLayout stores that
    * table's column order and widths and loadLayout reads them back.
    */
   public  static final String COLUMN_IDS   = "ColumnIDs";
   public  static final String COLUMN_WIDTHS = "ColumnWidths";

   /**
    * Handler behind every localized label and message constant below; each of those constants is
    * read once, when the class loads.
    */
   public static final ResourceHandler resourceHandler =
                  ResourceManager.getResourceHandler(AllocationBunchingBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

   public static final String ALLOCATE_TITLE = resourceHandler.getResourceString("ATF_Title");

   public static final String CANCEL_BUTTONLABEL = resourceHandler.getResourceString("ATF_CancelButtonLabel");

   /**
    * Suffix added to the layout ID to name the saved default layout record, e.g. "AllocTradeFrame"
    * plus "Default" gives "AllocTradeFrameDefault".
    */
   public static final String DEFAULT_LID = "Default";

   public static final String VIEW_BUTTONLABEL = resourceHandler.getResourceString("AAP_ViewButtonLabel");
   public static final String CONFIRM_BUTTONLABEL = resourceHandler.getResourceString("AAP_ConfirmButtonLabel");

   /**
    * Leveling button texts and tooltips for the three states set in setEnabledButtons: active
    * while leveling runs, idle, and disabled when leveling is off.
    */
   public static final String LEVEL_ACTIVE = resourceHandler.getResourceString("LevelingButtonActive");
   public static final String LEVEL_INACTIVE = resourceHandler.getResourceString("LevelingButton");
   public static final String LEVEL_TIP_ACTIVE = resourceHandler.getResourceString("LevelingTipActive");
   public static final String LEVEL_TIP_INACTIVE = resourceHandler.getResourceString("LevelingTip");
   public static final String LEVEL_DISABLED = resourceHandler.getResourceString("LevelingDisabled");
   public static final String LEVEL_TIP_DISABLED= resourceHandler.getResourceString("LevelingDisabledTip");
   public static final String LEVEL_ERROR_TITLE = resourceHandler.getResourceString("LevelingErrorTitle");
   public static final String LEVEL_ERROR_MESSAGE = resourceHandler.getResourceString("LevelingErrorMessage");
   /**
    * Header text used to find the leveling column of the trade table in
    * updateSelectedTradeTableUnLeveled.
    */
   private static final String LEVEL_COLUMN_NAME = resourceHandler.getResourceString("LevelingColumnName");
   
   /**
    * The single account panel shared by every trade; choosing another trade resets this panel to
    * that trade's action instead of creating a new panel.
    */
   protected MultiAllocateAccountPanel allocateAccountPanel = null;
   /**
    * Trade actions keyed by field 85 of their trade message, filled in getSetupPanel and used by
    * selection, leveling, preview and updateValues; close clears it and sets it to null.
    */
   private HashMap<OEField, MultiAllocationAction> allocationActionsMap = new HashMap<OEField, MultiAllocationAction>();

   /**
    * Buttons are created in getButtonPanel (allocate, close) and getSetupPanel (level, confirm,
    * view), so they are null until initComponents has run.
    */
   JButton jbAllocate;
   JButton jbClose;
   JButton levelButton;
   JButton nConfirmButton;
   JButton nViewButton;

   protected int fromAccount;

   public static final String LAYOUT_ID = "AllocTradeFrame";
   /**
    * Per-instance ID made from the creation time in milliseconds and given to both table views;
    * two dialogs created in the same millisecond get the same ID.
    */
   protected String   frameID    = "OEMessageReceivedEvent" + String.valueOf(System.currentTimeMillis());
   protected AllocateView allocateView;
   /**
    * Created during field initialization, so it already exists when initComponents wraps it in the
    * allocated-trades panel.
    */
   protected SymbolAllocatedView symbolAllocatedView = new SymbolAllocatedView(frameID, true);
   private final ABCommissionMap abCommissionMap;

   /**
    * Set on the allocate path so a caller can ask getOkButtonClicked whether the dialog ended in
    * an allocation.
    */
   protected boolean okButtonClicked = false;
   private final boolean levelingEnabled;
   protected ActionListener listener;
	private JSplitPane topSplitPane;
	private JSplitPane mainSplitPane;
	protected ILFrame parentFrame;
	JPanel allocatePanel;
	private JLabel symbolLabel = new JLabel();
	/**
	 * Latest values pushed by the account panel's observables; buttons are enabled only while
	 * overAllocated is false and validAveragePrice is true.
	 */
	private boolean overAllocated = false;
	private boolean validAveragePrice = true;

    /**
     * Created on demand by getLevelingServiceInstance and created again after it has been shut
     * down.
     */
    private ScheduledExecutorService levelingService;

    /**
    *  constructor
    */
   public AllocateTradeActionFrame(ILFrame parent,
                                   MultiAllocationAction action,
                                   boolean levelingEnabled,
                                   Font preferredFont)
   {
      // Non-modal dialog owned by the parent's frame, so the parent stays usable while it is open.
      super(parent.getFrame(), ALLOCATE_TITLE, false); //$NON-NLS-1$
      this.parentFrame = parent;
      this.levelingEnabled = levelingEnabled;
      this.fromAccount = action.getFromAccount();
      this.abCommissionMap = action.getCommissionMap();

      // Any failure while building the UI is printed and swallowed, so the constructor never
      // throws for it and the dialog can be left partly built.
      try
      {
         initComponents(action);
         // The font is applied after initComponents so that it reaches every child component that
         // now exists.
         View.changeFontStatic(this, preferredFont);

         initLocation(parent.getFrame());

         // Repaints this dialog whenever the global-defaults service change event is posted; see
         // OEColorsChanged.
         EventRegistry.addListener(OEServiceChangedEvent.EVENT_STRING, new OEColorsChanged(this));
		}
		catch (Exception err)
		{
			err.printStackTrace();
		}
   }

   /**
    * Initialize the GUI components of this Frame and its components.
    *
    *@throws Exception
    */
   public void initComponents(MultiAllocationAction action) throws Exception
   {
      // Builds a vertical split with the trade table and setup panel on top and allocated trades
      // below, plus the button bar under both. getTopPanel creates allocateView and the account
      // panel, so it must run before the trade messages are written into allocateView further
      // down.
      getContentPane().setLayout(new BorderLayout(0, 0));
      setTitle(ALLOCATE_TITLE);
      setResizable(true);
      JPanel parentPanel = new JPanel();
      parentPanel.setLayout(new BorderLayout());
      JPanel topPanel = getTopPanel(action);
      JPanel allocatedTradesPanel = getAllocatedTradesPanel();
      parentPanel.add(getButtonPanel(), BorderLayout.SOUTH);
      mainSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                                     topPanel,
                                     allocatedTradesPanel);
      parentPanel.add(mainSplitPane, BorderLayout.CENTER);
      getContentPane().add(parentPanel, BorderLayout.CENTER);
      // Sends the window close box through the same event posting and cleanup as the Cancel
      // button.
      addWindowListener(new WindowAdapter()
      {
         public void windowClosing(WindowEvent e)
         {
            thisWindowClosing(e);
         }
      });

      // Each MultiAllocationAction sub-action's trade message gets type 83 and is written as a row
      // of the trade table; sub-actions of any other type are skipped.
      final List<NeoAction> actionList = action.getActions();

      for(final NeoAction subAction: actionList)
      {
         if(subAction instanceof MultiAllocationAction)
         {
            final OEMessage message = ((MultiAllocationAction)subAction).getTradeMessage();
            if(message != null)
            {
               message.setType(83);
               allocateView.writeMessage(message);
            }
            else
            {
               System.out.println("no splash capin");
            }
         }
      }

      // pack realizes the components at their preferred sizes; setDefaultSize then replaces the
      // packed size with at most 700 by 700.
      pack();

      setDefaultSize();

		// Resize weights only decide how extra height is shared when the user resizes; the
		// starting divider positions are set separately below.
		mainSplitPane.setResizeWeight(0.7);  //keeps scroll pane in the upper 70% when dialog is resized
		topSplitPane.setResizeWeight(0.4);  //keeps trade table at 40% of top when dialog is resized
		topSplitPane.setBorder(BorderFactory.createEmptyBorder());
		mainSplitPane.setBorder(BorderFactory.createEmptyBorder());

		// Proportional divider locations only work once a split pane has its real size, so they
		// are applied after pending events. The inner invokeLater places the top divider after the
		// outer divider's layout has run, then lets the account panel refresh its expanded width.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				mainSplitPane.setDividerLocation(0.7);

				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						topSplitPane.setDividerLocation(0.4);  //trade table takes up 40% of top half of scroll pane
						updateWidth();
					}
				});
			}
		});
	}

	/**
	 * Either leaves placement to the docking default or centers the dialog over parent, clamped so
	 * the top-left corner stays on screen. Example: a 700-wide dialog over a parent at x=50 with
	 * width 500 gives 50 + (500-700)/2 = -50, which is clamped to 0.
	 */
	private void initLocation(Component parent)
	{
		if (ILFrame.isDefaultDocking())
		{
			setDefaultLocation(null);
		}
		else if (null != parent)
		{
			/// Center over the parent
			Rectangle bounds = this.getBounds();
			int w = bounds.width;
			int h = bounds.height;
			int px = parent.getX();
			int py = parent.getY();
			int pw = parent.getWidth();
			int ph = parent.getHeight();
			// A parent that is not a window reports x and y relative to its container, so they are
			// converted to screen coordinates before centering.
			if(!(parent instanceof Window)) //If our parent component isn't already a window..
			{
				Point pt = new Point(px, py);
				SwingUtilities.convertPointToScreen(pt, parent);
				px = pt.x;
				py = pt.y;
			}
			int x2 = px + (pw - w) / 2;
			int y2 = py + (ph - h) / 2;
			if (x2 < 0)
			{
				x2 = 0;
			}
			if (y2 < 0)
			{
				y2 = 0;
			}
			this.setLocation(x2, y2);
		}
	}

	private void updateWidth()
	{
		if (allocateAccountPanel != null)
		{
			allocateAccountPanel.refreshExpanded();
		}
	}

	/**
	 * Sizes the dialog to 700 by 700, lowering each side to the screen size when the screen is
	 * smaller on that axis; in a headless environment the full 700 by 700 is kept.
	 */
	private void setDefaultSize()
	{
		final int MAXWIDTH = 700;
		final int MAXHEIGHT = 700;
		int w = MAXWIDTH;
		int h = MAXHEIGHT;
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		try
		{
			Dimension scrnsize = toolkit.getScreenSize();
			if (MAXWIDTH > scrnsize.width)
			{
				w = scrnsize.width;
			}
			if (MAXHEIGHT > scrnsize.height)
			{
				h = scrnsize.height;
			}
		}
		catch (HeadlessException e)
		{
		}
		this.setSize(w, h);
	}

    /**
     * Changes only the width, to the preferred width plus 24 pixels, capped at the screen width;
     * height stays as it is. Example: preferred width 900 on a 1280-wide screen gives 924.
     */
    public void packHorizontally()
    {
        final Toolkit toolkit = Toolkit.getDefaultToolkit();
        try
        {
            Dimension scrnsize = toolkit.getScreenSize();
            Dimension currenDim = getSize();
            Dimension prefDim = getPreferredSize();
            currenDim.width = prefDim.width+24;
            if (currenDim.width > scrnsize.width)
            {
                currenDim.width = scrnsize.width;
            }

            this.setSize(currenDim);
        }
        catch (HeadlessException e)
        {
        }
    }

    /**
     * With leveling enabled, positions are fetched first and leveling starts from the request's
     * done callback; with it disabled the listener is called at once with command
     * "leveling_skipped", so the listener is notified on both paths.
     */
    public void doLeveling(ActionListener levelingDoneListener)
    {
       if(levelingEnabled)
       {
          requestPositionData(new RequestDoneResponder()
          {
             public void requestDone()
             {
                 levelAllocations(levelingDoneListener);
             }
          });
       }
       else
       {
           levelingDoneListener.actionPerformed(new ActionEvent(this, -1, "leveling_skipped"));
       }
    }

	/**
	 * Loads the saved layout only on a hidden-to-shown change and saves it only on a
	 * shown-to-hidden change, so repeated calls with the same value leave the settings alone.
	 */
	public void setVisible(boolean visible)
	{
		boolean wasVisible = isVisible();
		if ((!wasVisible) && visible)
		{
			loadDefaultLayout();
		}
		else if (wasVisible && (!visible))
		{
			saveDefaultLayout();
		}
		super.setVisible(visible);
	}

	/**
	 * Clean up the window before its finally closed
	 */
	public void close()
	{
		// Hiding first saves the layout through setVisible while both views still exist; they are
		// disposed and nulled only afterwards, and the null checks let a second close skip them.
		this.setVisible(false);

		if (this.allocateView != null)
		{
			this.allocateView.dispose();
			this.allocateView = null;
		}

		if (this.symbolAllocatedView != null)
		{
			this.symbolAllocatedView.dispose();
			this.symbolAllocatedView = null;
		}
		// Once the map is nulled, the methods that walk it (leveling, preview, selection,
		// updateValues) must not be called on this dialog again.
		if (this.allocationActionsMap != null)
	   {
			this.allocationActionsMap.clear();
			this.allocationActionsMap = null;
	   }
      EventRegistry.removeListener(OEServiceChangedEvent.EVENT_STRING, this);
	}


	/**
	 * Puts both tables' column order and widths into a settings record named layout ID plus
	 * "Default" and stores it for the master user; without a master user the record is built but
	 * nothing is stored.
	 */
	public void saveDefaultLayout()
	{
		String windowID = getLayoutID();

		SettingsData defaultFrameLayout = new SettingsData(0, windowID +
                                                               AllocateTradeActionFrame.DEFAULT_LID, true);

		saveLayout(windowID + AllocateTradeActionFrame.DEFAULT_LID, defaultFrameLayout);
      DataSource userData = UserData.getMasterUser();
      if (userData != null)
      {
           userData.saveSetting(defaultFrameLayout);
      }
   }

	/**
	 * Deletes the master user's saved default layout record; when the user, the collection or the
	 * record is absent nothing happens.
	 */
	public void removeDefaultLayout()
	{
		String windowID = getLayoutID();
      DataSource userData = UserData.getMasterUser();
      if (userData != null)
      {
          SettingsCollection setColl = UserData.getMasterUser()
              .getSettingsCollection(0);
          if (setColl != null)
          {
              SettingsData settingsData = setColl.get(windowID + AllocateTradeActionFrame.DEFAULT_LID);
              if (settingsData != null)
              {
                  userData.deleteSetting(settingsData);
              }
          }
      }
	}

	/**
	 * Applies the saved record when the master user has one and falls back to initDefaults when
	 * not; with no master user or no settings collection neither runs. Preferences from an
	 * ABCMainFrame parent are loaded in every case.
	 */
	public void loadDefaultLayout()
	{
		String windowID = getLayoutID();
		DataSource userData = UserData.getMasterUser();
		SettingsCollection setColl = userData != null ? userData.getSettingsCollection(0) : null;
		if (setColl != null)
		{
			SettingsData settingsData = setColl.get(windowID + AllocateTradeActionFrame.DEFAULT_LID);
			if (settingsData != null)
			{
				loadLayout(windowID + AllocateTradeActionFrame.DEFAULT_LID, settingsData);
			}
			else
			{
				initDefaults();
			}
		}

      if(parentFrame instanceof ABCMainFrame)
      {
         loadPreferences(((ABCMainFrame)parentFrame).getSettingsData());
      }
	}

	/**
	 * Hook for a default column layout - this gets
	 * used when the user has never saved anything
	 */
	protected void initDefaults()
	{

	}


   /**
    * Forwards the settings to the allocated-trades view; does nothing once close has nulled that
    * view.
    */
   public void loadPreferences(SettingsData settings)
   {
      if(symbolAllocatedView != null)
      {
         symbolAllocatedView.loadPreferences(settings);
      }
   }

	/**
	 * Posts a ClosedWindowEvent with this dialog as source under "AllocationClosedWindow".
	 */
	private void sendCloseMessage()
	{
		ClosedWindowEvent cWindowEvent = new ClosedWindowEvent(this, null);
		EventRegistry.postEvent("AllocationClosedWindow", cWindowEvent);
	}

	void thisWindowClosing(WindowEvent e)
	{
		// The event is posted before close, so listeners receive it while the views have not yet
		// been disposed.
		sendCloseMessage();
		close();
	}

	public void jbCloseActionPerformed(ActionEvent e)
	{
		sendCloseMessage();
		close();
	}

    /**
     * The OK flag is set even with no listener, but the dialog only closes after a listener has
     * been told; with no listener it stays open.
     */
    public void jbAllocateActionPerformed(ActionEvent e)
    {
        okButtonClicked = true;
        if (listener != null)
        {
            listener.actionPerformed(e);
            close();
        }
    }

	/**
	 * false shows the leveling button in its active state and disables it, true restores the idle
	 * label; with leveling off the button always shows its disabled text. The allocate button is
	 * enabled only when enabled is true, nothing is over-allocated and the average price is valid.
	 */
	private void setEnabledButtons(boolean enabled)
	{
      if(levelingEnabled)
      {
          if(!enabled)
          {
             levelButton.setText(LEVEL_ACTIVE);
             levelButton.setToolTipText(LEVEL_TIP_ACTIVE);
          }
          else
          {
             levelButton.setText(LEVEL_INACTIVE);
             levelButton.setToolTipText(LEVEL_TIP_INACTIVE);
          }

          levelButton.setEnabled(enabled);
      }
      else
      {
          levelButton.setText(LEVEL_DISABLED);
          levelButton.setToolTipText(LEVEL_TIP_DISABLED);
          levelButton.setEnabled(false);
      }

		enableAllocateButtons(enabled && !overAllocated && validAveragePrice);
	}

   /**
    * Shows an error dialog and refuses leveling when the panel's percentages total above 100; a
    * total of exactly 100 passes.
    */
   public boolean validateLeveling()
   {
      if(allocateAccountPanel.getTotalPercent() > 100.0d)
      {
         JOptionPane.showMessageDialog(this, LEVEL_ERROR_MESSAGE, LEVEL_ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
         return false;
      }

      return true;
   }

	public void levelAllocations(final ActionListener levelingDoneListener)
	{
       // Moves the work onto the Swing event thread, so leveling may be started from the
       // position-query callback or any other thread.
       SwingUtilities.invokeLater(new Runnable()
	   {
          public void run()
		  {
             levelAllocations2(levelingDoneListener);
		  }
       });
	}

	private void levelAllocations2(final ActionListener levelingDoneListener)
	{
         // Disables the buttons, writes the current panel's edits into its action, then queues one
         // task per trade that loads it into the shared panel with leveling and writes the leveled
         // values back. The final task is queued after all of these, and invokeLater runs tasks in
         // order, so the listener fires only after every trade has been leveled.
         setEnabledButtons(false);
         getSymbolAllocatedView().removeUnallocatedTrades();
         final int size = allocationActionsMap.values().size();
         final com.rentazo.fa.view.ProgressFrame progMon = new com.rentazo.fa.view.ProgressFrame(parentFrame.getJFrame(), "Leveling Allocations...");
         progMon.setText("Leveling Allocations...");
         ViewUtil.centerOnParent(parentFrame.getJFrame(), progMon);
         progMon.setIndeterminate(true);
         progMon.setMaximum(size);

         allocateAccountPanel.updateActionFromChanges();
         // Captured before the loop because each queued task resets the shared panel to a
         // different trade; the last task restores this one.
         MultiAllocationAction currentSelectedAction = allocateAccountPanel.getMultiAction();

         for(final MultiAllocationAction subAction : allocationActionsMap.values())
         {
             new InvokeSwing<MultiAllocationAction>(subAction)
             {
                 public void run()
                 {
                    getSymbolAllocatedView().setUnallocatedTrades(false);
                    final MultiAllocateAccountPanel panel = getMultiAllocateAccountPanel(getObject(), levelingEnabled, true);
                    panel.setLevelingDirty(false);
                    panel.updateActionFromChanges();
                }
             }.invokeLater();
         }

         new InvokeSwing<MultiAllocationAction>(currentSelectedAction)
         {
             public void run()
             {
                 getSymbolAllocatedView().setUnallocatedTrades(false);
                 allocateAccountPanel = getMultiAllocateAccountPanel(getObject(), levelingEnabled, true);
                 allocateAccountPanel.setLevelingDirty(false);
                 allocateAccountPanel.updateActionFromChanges();

                 progMon.close();
                 setEnabledButtons(true);
                 levelingDoneListener.actionPerformed(new ActionEvent(this, -1, "leveling_done"));
             }
         }.invokeLater();
    }

	/**
	 * Allocation method 2 is refused with a message. Otherwise it follows the same queued pattern
	 * as leveling: each trade is loaded into the shared panel and its allocations shown, then a
	 * last task restores the trade that was selected and closes the progress frame.
	 */
	public void showAllocations()
    {
       if(allocateAccountPanel.getAllocMethod() == 2)
       {
          JOptionPane.showMessageDialog(this, "Sorry, previews are unavailable for ProRata allocations.");
          return;
       }

       getSymbolAllocatedView().removeUnallocatedTrades();
       final int size = allocationActionsMap.values().size();
       final com.rentazo.fa.view.ProgressFrame progMon = new com.rentazo.fa.view.ProgressFrame(parentFrame.getJFrame(), "Computing Allocations...");
       progMon.setText("Computing Allocations...");
       ViewUtil.centerOnParent(parentFrame.getJFrame(), progMon);
       progMon.setIndeterminate(true);
       progMon.setMaximum(size);

       allocateAccountPanel.updateActionFromChanges();
       MultiAllocationAction currentSelectedAction = allocateAccountPanel.getMultiAction();

       for(final MultiAllocationAction subAction : allocationActionsMap.values())
       {
          new InvokeSwing<MultiAllocationAction>(subAction)
          {
             public void run()
             {
                getSymbolAllocatedView().setUnallocatedTrades(false);
                final MultiAllocateAccountPanel panel = getMultiAllocateAccountPanel(getObject(), levelingEnabled, true);
                panel.showAllocations();
             }
          }.invokeLater();
       }

       new InvokeSwing<MultiAllocationAction>(currentSelectedAction)
       {
           public void run()
           {
               getSymbolAllocatedView().setUnallocatedTrades(false);
               allocateAccountPanel = getMultiAllocateAccountPanel(getObject(), levelingEnabled, true);
               progMon.close();
           }
       }.invokeLater();
    }

	/**
	 * Gets the fromAccount
	 *
	 * @return The from account number
	 */
	public int getFromAccount()
	{
		return fromAccount;
	}

	public void writeMessage(OEMessage message)
	{
		// Only messages with ID 236 reach the allocated-trades view; every other ID is ignored.
		int type = message.getID();
		switch (type)
		{
			case 236:
				symbolAllocatedView.writeMessage(message);
				break;
		}
	}

	/**
	 * Gets the commission map
	 *
	 * @return The commission map
	 */
	public ABCommissionMap getnpAccountList()
	{
		return abCommissionMap;
	}

	private JPanel getAllocatedTradesPanel()
	{
		// Wraps the allocated-trades view, created at field initialization, in a titled border.
		JPanel newPanel = new JPanel();
		newPanel.setLayout(new BorderLayout());
		newPanel.add(symbolAllocatedView, BorderLayout.CENTER);
		newPanel.setBorder(ViewDefaults.getTitleBorder("Allocated Trades"));
		return newPanel;
	}

   private JPanel getButtonPanel()
	{
		// Confirm and Cancel are centered in a FormLayout: columns 1 and 5 are growing margins and
		// the buttons sit in grouped columns 2 and 4, which gives both the same width.
		LAFButtonbarPanel newPanel = new LAFButtonbarPanel();
		jbAllocate = new JButton(AllocateAccountPanel.CONFIRM_BUTTONLABEL);
		jbClose  = new JButton(CANCEL_BUTTONLABEL);
        jbAllocate.setOpaque(false);   
        jbClose.setOpaque(false);
		FormLayout layout = new FormLayout("5px:grow, fill:default, 5dlu, fill:default, 5px:grow", "3px, default, 3px");  //Column, then Row
		layout.addGroupedColumn(2);
		layout.addGroupedColumn(4);
		newPanel.setLayout(layout);
		newPanel.add(jbAllocate, "2,2");
		newPanel.add(jbClose, "4,2");
		jbAllocate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Allocation goes ahead only when the account panel reports that sending
				// succeeded; false leaves the dialog open.
				if(allocateAccountPanel.sendAllocations())
                {
					jbAllocateActionPerformed(e);
                }
			}
		});

		jbClose.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				jbCloseActionPerformed(e);
			}
		});
		return newPanel;
	}

	private JPanel getTradePanel()
	{
		// allocateView is created here, so this must run before anything writes to or reads the
		// trade table. The table is sized for 8 visible rows, its viewport width is capped at 500
		// and the panel width at 600.
		allocateView = new AllocateView(frameID);
		JPanel newPanel = new JPanel();
		newPanel.setLayout(new BorderLayout());
		newPanel.add(allocateView, BorderLayout.CENTER);
		newPanel.setBorder(ViewDefaults.getTitleBorder("Trade(s) to be Allocated"));

		NSwingUtils.setPreferredViewRows(allocateView.getTableView(), 8);
        Dimension tableDim = allocateView.getTableView().getPreferredScrollableViewportSize();
        if(tableDim.width > 500)
        {
           tableDim.width = 500;
        }
        allocateView.getTableView().setPreferredScrollableViewportSize(tableDim);

        Dimension dim = allocateView.getPreferredSize();
        if(dim.width > 600)
        {
           dim.width = 600;
        }

        newPanel.setPreferredSize(dim);
      allocateView.getTableView().getSelectionModel().addListSelectionListener(
      new ListSelectionListener()
      {
         public void valueChanged(ListSelectionEvent event)
         {
            // Only a settled selection switches the panel, so dragging across rows switches once
            // at the end.
            if (!event.getValueIsAdjusting())
            {
               selectionChanged(allocateView.getSelectedRow());
            }
         }

      });
		return newPanel;
	}

	private JPanel getTopPanel(MultiAllocationAction action)
	{
		JPanel newPanel = new JPanel();
		newPanel.setLayout(new BoxLayout(newPanel, BoxLayout.Y_AXIS));
		// topSplitPane is assigned here so initComponents can set its weight and divider
		// afterwards.
		topSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
		                              getTradePanel(),
		                              getSetupPanel(action));

		newPanel.add(topSplitPane);

		return newPanel;
	}

	private JPanel getSetupPanel(MultiAllocationAction action)
	{
		// Builds the setup bar, fills allocationActionsMap and creates the shared account panel.
		// The level button is added only when leveling is enabled, leaving its FormLayout column
		// empty otherwise.
		nViewButton = new JButton(VIEW_BUTTONLABEL);
		nConfirmButton = new JButton(CONFIRM_BUTTONLABEL);
		levelButton = new JButton("Level Allocations");
        nViewButton.setOpaque(false);
		nConfirmButton.setOpaque(false);
		levelButton.setOpaque(false);

      levelButton.addActionListener(new ActionListener()
	   {
         public void actionPerformed(ActionEvent e)
			{
            // A button press does not need the completion, so leveling is given a listener that
            // does nothing.
            if(!validateLeveling())
		      {
               return;
			   }

            levelAllocations(new ActionListener()
			   {  public void actionPerformed(ActionEvent e) {}});
			}
		});

		nViewButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				showAllocations();
			}
		});

		nConfirmButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if(allocateAccountPanel.sendAllocations())
                {
					jbAllocateActionPerformed(e);
                }
			}
		});

		// Shows the symbol of the trade currently loaded in the account panel;
		// getMultiAllocateAccountPanel sets its text.
		symbolLabel = new JLabel("");
		symbolLabel.setPreferredSize(nViewButton.getPreferredSize());
		JPanel barPanel = new LAFButtonbarPanel(new FormLayout("15px, default, 15px:grow(45), default, 15px, default, 15px, default, 15px:grow(55)", "2px, default, 2px"));
      	barPanel.add(symbolLabel, "2, 2");
		if(levelingEnabled)
          barPanel.add(levelButton, "4,2");
		barPanel.add(nViewButton, "6, 2");
		barPanel.add(nConfirmButton, "8, 2");
		// Width maximum set to Integer.MAX_VALUE so the vertical BoxLayout parent stretches the
		// bar sideways but not in height.
		Dimension size = barPanel.getPreferredSize();
		size.width = Integer.MAX_VALUE;
		barPanel.setMaximumSize(size);

		// Each MultiAllocationAction sub-action is keyed by field 85 of its trade message, which
		// must not be null here; a later sub-action with a key equal to an earlier one replaces it
		// in the map.
		final List<NeoAction> actionList = action.getActions();

		for(final NeoAction subAction: actionList)
      {
         if(subAction instanceof MultiAllocationAction)
         {
           MultiAllocationAction allocationAction = (MultiAllocationAction)subAction;
           OEMessage allocateMessage = allocationAction.getTradeMessage();
           OEField bunchID = allocateMessage.findField(85);
           allocationActionsMap.put(bunchID, allocationAction);
        }
      }

      // get the first allocation action
      OEField firstID = allocationActionsMap.keySet().iterator().next();
      // The key used is the first in HashMap iteration order, which need not be the first
      // sub-action in the list. The action must contain at least one MultiAllocationAction, or
      // next() throws NoSuchElementException.
      MultiAllocationAction allocationAction = allocationActionsMap.get(firstID);

		// The panel is still null here, so this call creates it; leveling is off for this first
		// load.
		allocateAccountPanel = getMultiAllocateAccountPanel(allocationAction, false, true);
		allocatePanel = new JPanel();
		allocatePanel.setLayout(new BoxLayout(allocatePanel, BoxLayout.Y_AXIS));
		allocatePanel.add(allocateAccountPanel);

		JPanel returnPanel = new JPanel();
		returnPanel.setLayout(new BoxLayout(returnPanel, BoxLayout.Y_AXIS));
		returnPanel.add(barPanel);
		returnPanel.add(allocatePanel);
		return returnPanel;
	}

    /**
     * Returns a pool of 10 scheduler threads, created on first call and again after
     * shutdownLevelingService; until then every caller gets the same pool.
     */
    public ScheduledExecutorService getLevelingServiceInstance()
    {
        if(levelingService == null || levelingService.isShutdown())
        {
            levelingService = Executors.newScheduledThreadPool(10); 
        }
        return levelingService;
    }
    
    /**
     * Starts an orderly shutdown; the next getLevelingServiceInstance call builds a fresh pool.
     */
    public void shutdownLevelingService()
    {
        if (levelingService != null)
        {
            levelingService.shutdown();
        }
    }
    
	/**
	 * Gets the SymbolAllocatedView attribute of the SymbolAllocatedView object
	 *
	 * @return The SymbolAllocatedView value
	 */
	public SymbolAllocatedView getSymbolAllocatedView()
	{
		return symbolAllocatedView;
	}

	/**
	 * Sets the SymbolAllocatedView attribute of the SymbolAllocatedView object
	 *
	 * @param symbolAllocatedView
	 *            The new SymbolAllocatedView value
	 */
	public void setSymbolAllocatedView(SymbolAllocatedView symbolAllocatedView)
	{
		this.symbolAllocatedView = symbolAllocatedView;
	}

   public String getLayoutID()
	{
		// The same constant for every instance, so all such dialogs share one saved layout record.
		return LAYOUT_ID;
	}


	public void saveLayout(String name,
                          SettingsData layout)
	{
      // Keys are each view's ID plus the suffix; the name argument is not part of any key, since
      // the record passed in already carries the name.
      layout.put(allocateView.getViewID() + COLUMN_IDS, ABCView.getAccountWindowColumnOrder(allocateView));
      layout.put(allocateView.getViewID() + COLUMN_WIDTHS, ABCView.getAccountWindowColumnLayout(allocateView));
		layout.put(symbolAllocatedView.getViewID() + COLUMN_IDS, ABCView.getAccountWindowColumnOrder(symbolAllocatedView));
      layout.put(symbolAllocatedView.getViewID() + COLUMN_WIDTHS, ABCView.getAccountWindowColumnLayout(symbolAllocatedView));
	}

	public void loadLayout(String name, SettingsData layout)
	{
		// Reads the four keys and applies them; a missing or empty value leaves that setting
		// unchanged. Any exception is printed and swallowed, so a bad record cannot stop the
		// dialog from showing. The account panel is collapsed afterwards.
		try
		{
			String symbolAllocatedViewColumnIds = layout.get(symbolAllocatedView.getViewID() + COLUMN_IDS);
			String symbolAllocatedViewColumnWidths = layout.get(symbolAllocatedView.getViewID() + COLUMN_WIDTHS);
			String allocateViewColumnIds = layout.get(allocateView.getViewID() + COLUMN_IDS);
	      String allocateViewColumnWidths = layout.get(allocateView.getViewID() + COLUMN_WIDTHS);

         setAccountWindowColumnIDs(symbolAllocatedViewColumnIds, symbolAllocatedView);
			setAccountWindowColumnWidths(symbolAllocatedViewColumnWidths, symbolAllocatedView);
         setAccountWindowColumnIDs(allocateViewColumnIds, allocateView);
         setAccountWindowColumnWidths(allocateViewColumnWidths, allocateView);

         if(allocateAccountPanel != null)
         {
            allocateAccountPanel.setExpanded(false);
         }
      }
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void setAccountWindowColumnIDs(String columnIdsText,
                                         AllocateAccountView oeav)
	{
		// Parses comma-separated integers into a new column order; non-numeric tokens are dropped
		// and StringTokenizer skips empty ones, so "3,x,,1" gives [3, 1]. Null or empty text
		// leaves the order as it is.
		if (columnIdsText != null && columnIdsText.length() > 0)
		{
			Vector<Integer> ids = new Vector<Integer>();
			StringTokenizer st = new StringTokenizer(columnIdsText, ",");
			while (st.hasMoreTokens())
			{
				try
				{
					ids.addElement(Integer.valueOf(st.nextToken()));
				}
				catch (NumberFormatException e)
				{
				}
			}

			oeav.setColumnNewOrder(ids);
		}
	}

	public void setAccountWindowColumnWidths(String columnWidthsText,
                                            AllocateAccountView oeav)
	{
		// Same parsing as for column IDs, but the values become widths, e.g. "120,80" gives 120
		// then 80.
		if (columnWidthsText != null && columnWidthsText.length() > 0)
		{
			Vector<Integer> widths = new Vector<Integer>();
			StringTokenizer st = new StringTokenizer(columnWidthsText, ",");
			while (st.hasMoreTokens())
			{
				try
				{
					widths.addElement(Integer.valueOf(st.nextToken()));
				}
				catch (NumberFormatException e)
				{
				}
			}

			oeav.setColumnWidths(widths);
		}
	}

	public String updateValues(MultiAllocationAction mAction)
	{
      // Writes the shared panel's edits into its action first and returns that error text, if any,
      // without touching the other trades. Otherwise each trade is loaded into the shared panel
      // and the panel state is copied back into it, advancing the progress count, and null is
      // returned for success.
      final com.rentazo.fa.view.ProgressFrame progMon = new com.rentazo.fa.view.ProgressFrame(parentFrame.getJFrame(), "Preparing Allocations");

      ViewUtil.centerOnParent(parentFrame.getJFrame(), progMon);
      progMon.setMaximum(allocationActionsMap.values().size());
      progMon.setIndeterminate(true);

      String errorMsg = allocateAccountPanel.updateActionFromChanges();
      if (errorMsg != null)
      {        
         progMon.close();
         return errorMsg;
      }

      int count = 0;
      for (MultiAllocationAction subAction : allocationActionsMap.values())
      {
         MultiAllocateAccountPanel panel = getMultiAllocateAccountPanel(subAction, levelingEnabled, true);
         panel.updateActionFromPanel(subAction);
         progMon.setProgress(++count);
      }
      progMon.close();
      return null;
   }

	public void updatePanel(MultiAllocationAction mAction)
	{
	}

    public void updateSelectedTradeTableUnLeveled()
    {
        // Repaints the leveling column's cells: the selected row only, or every row when nothing
        // is selected. getColumn throws IllegalArgumentException when no column has that header,
        // and the method then returns without repainting.
        if(this.allocateView != null)
        {
            final AllocateAccountView.OEAVTable table = allocateView.getTableView();
            if(table != null)
            {
                final OELogTableModel model = (OELogTableModel)allocateView.getTableView().getModel();
                if(model != null)
                {
                    int rowIndex = table.getSelectedRow();
                    int colIndex = -1; 
                    try
                    {
                        final TableColumn tc = table.getColumn(LEVEL_COLUMN_NAME);
                        colIndex = tc.getModelIndex(); 
                    }
                    catch(java.lang.IllegalArgumentException e)
                    {
                        return;
                    }

                    if(rowIndex != -1 && colIndex != -1)
                    {
                       model.fireTableCellUpdated(rowIndex, colIndex);
                    }
                    else if(colIndex != -1)
                    {
                        for(int i=0; i< model.getRowCount(); i++)
                        {
                           model.fireTableCellUpdated(i, colIndex);
                        }
                    }
                }
            }
        }
    }

    public void setListener(ActionListener listener)
    {
        // The listener that carries out the allocation; jbAllocateActionPerformed closes the
        // dialog only when one is set.
        this.listener = listener;
    }

    public boolean getOkButtonClicked()
    {
        return okButtonClicked;
    }

	public void enableAllocateButtons(boolean enable)
	{
		// Guards against calls made before getButtonPanel has created the button.
		if (jbAllocate != null)
			jbAllocate.setEnabled(enable);
	}

	public void setExpanded(boolean isWindowExpanded)
	{
		// Both methods need the account panel, which exists once getSetupPanel has run.
		this.allocateAccountPanel.setExpanded(isWindowExpanded);
	}

	public boolean isExpanded()
	{
		return this.allocateAccountPanel.isExpanded();
	}


    /**
     * ActionListener and WindowListener methods are empty; closing is handled by the WindowAdapter
     * added in initComponents.
     */
    public void actionPerformed(ActionEvent arg0)
    {
    }

    public void windowActivated(WindowEvent arg0)
    {
    }

    public void windowClosed(WindowEvent arg0)
    {
    }

    public void windowClosing(WindowEvent arg0)
    {
    }

    public void windowDeactivated(WindowEvent arg0)
    {
    }

    public void windowDeiconified(WindowEvent arg0)
    {
    }

    public void windowIconified(WindowEvent arg0)
    {
    }

    public void windowOpened(WindowEvent arg0)
    {
    }

    public void setLevelingCompletActionListener(ActionListener levelingListener)
    {
    }

    public MultiAllocateAccountPanel getMultiAllocateAccountPanel(MultiAllocationAction allocationAction,
                                                                  boolean doLeveling,
                                                                  boolean resetAccountPanel)
    {
        // Returns the single shared panel, creating it on the first call; later calls reset it to
        // the given action only when resetAccountPanel is true. In both cases the symbol label is
        // set from the action's trade message when one exists.
        if(allocateAccountPanel == null)
        {
           allocateAccountPanel = createMultiAllocateAccountPanel(allocationAction);
        }
        else if(resetAccountPanel)
        {
           allocateAccountPanel.resetAccountPanel(allocationAction, doLeveling);
        }

        OEMessage tradeMessage = allocationAction.getTradeMessage();
        if(tradeMessage != null)
        {
            symbolLabel.setText(allocationAction.getTradeMessage().getSymbol());
        }

        return allocateAccountPanel;
    }

	protected MultiAllocateAccountPanel createMultiAllocateAccountPanel(MultiAllocationAction allocationAction)
    {
        // Unallocated shares come from field 37 of the trade message when it is positive, else 0:
        // 500 gives 500, while -5 or an absent field gives 0. Field 37 must be absent or an
        // OEFieldLong for the cast to hold.
        final OEMessage allocationMessage = allocationAction.getTradeMessage();
        int unallocShares = 0;
        final OEFieldLong fieldLeaves = (OEFieldLong)allocationMessage.findField(37);

        if (fieldLeaves != null && fieldLeaves.getInteger() > 0)
        {
           unallocShares = fieldLeaves.getInteger();
        }

        MultiAllocateAccountPanel allocateAccountPanel = new MultiAllocateAccountPanel(this,
                parentFrame, allocationAction, unallocShares, levelingEnabled);

        // The dialog is registered as observer of both observables before the panel is filled, so
        // the state reported during that first fill already reaches update.
        allocateAccountPanel.addAveragePriceObserver(this);
        allocateAccountPanel.addOverAllocatedObserver(this);
        allocateAccountPanel.updatePanelFromAction(allocationAction, levelingEnabled, true, true);

        return allocateAccountPanel;
    }

    public void selectionChanged(Object selectedItem)
    {
        // Writes the shown trade's edits into its action, then looks up the newly selected row's
        // action by field 85 and loads it into the shared panel. Rows that are not
        // MessageTableRowAdaptor are ignored.
        if(selectedItem instanceof MessageTableRowAdaptor)
        {
            MessageTableRowAdaptor rowAdaptor = (MessageTableRowAdaptor)selectedItem;
            OEMessage selectedMessage = rowAdaptor.getOrderMessage();
            OEField bunchID = selectedMessage.findField(85);

            allocateAccountPanel.updateActionFromChanges();

            MultiAllocationAction allocationAction = allocationActionsMap.get(bunchID);
            allocateAccountPanel = getMultiAllocateAccountPanel(allocationAction, levelingEnabled, true);
        }
    }

    public void update(Observable o, Object arg)
    {
        // Stores the flag from whichever observable fired; arg must be a Boolean. Then all three
        // allocation buttons are enabled only when not over-allocated and the average price is
        // valid, e.g. overAllocated true disables them until a later false arrives. Any other
        // observable just re-applies the current state.
        if (o instanceof OverAllocatedObservable)
        {
            overAllocated = (Boolean) arg;
        }
        else if (o instanceof AveragePriceObservable)
        {
            validAveragePrice = (Boolean) arg;
        }

        boolean enableBtns = !overAllocated && validAveragePrice;
        if (enableBtns)
        {
            if (null != jbAllocate)
            {
                jbAllocate.setEnabled(true);
            }
            if (null != nViewButton)
            {
                nViewButton.setEnabled(true);
            }
            if (null != nConfirmButton)
            {
                nConfirmButton.setEnabled(true);
            }
        }
        else
        {
            if (null != jbAllocate)
            {
                jbAllocate.setEnabled(false);
            }
            if (null != nViewButton)
            {
                nViewButton.setEnabled(false);
            }
            if (null != nConfirmButton)
            {
                nConfirmButton.setEnabled(false);
            }
        }
    }

   public Integer getPosition(int accountNumber, String symbol)
   {
      // Key is the symbol followed by the account number, the same form QueryResponder builds,
      // e.g. "XYZ" and 1234 give "XYZ1234"; null when no position for that pair was received.
      StringBuffer key = new StringBuffer(symbol);
      key.append(String.valueOf(accountNumber));
      return symbolAccountPositionMap.get(key.toString());
   }

   /**
    * Listeners for the running position query. CopyOnWriteArrayList iterates over a snapshot, so
    * the list can be cleared from inside a query callback without a
    * ConcurrentModificationException.
    */
   List<PositionDataListener> positionDataListeners = new CopyOnWriteArrayList<PositionDataListener>();
   /**
    * Positions from the latest query, keyed by symbol plus account number, negated for trade types
    * 2 and 3.
    */
   HashMap<String , Integer> symbolAccountPositionMap = new HashMap<String , Integer>();

    /**
     * Called once the position request is finished, or at once when there is no account to query.
     */
    public interface RequestDoneResponder
    {
        public void requestDone();
    }

    protected void requestPositionData(final RequestDoneResponder responder)
    {
        // Drops listeners of any earlier request and registers one QueryResponder, then builds a
        // type 64 query from message 24617 with all trades' symbols and the panel's accounts. It
        // is submitted only if at least one field 60 was added; otherwise a line is logged and the
        // responder runs directly, so leveling proceeds without positions.
        final PositionDataCollection positionDataCollection = PositionDataCollection.getInstance();
        positionDataCollection.removeListeners(positionDataListeners);
        positionDataListeners.clear();
        positionDataListeners.add(new QueryResponder(responder));

        final int queryType = 64;

        final OEMessage queryMessage =
        OEMessageFactory.createOEMessage(24617);

        PositionQuery query = new PositionQuery(queryMessage, queryType, true);
        query.setToRequestResponse();

        addFilterToMessage(allocationActionsMap, query.getQueryMessage());
        Vector<OEField> accounts = query.getQueryMessage().findFieldsVector(60);

        if(accounts.size() > 0)
        {
           positionDataCollection.submitQuery(query, positionDataListeners);
        }
        else
        {
           StringOut.println("Leveling not performed due to missing position account information.");
           responder.requestDone();
        }
    }

    private OEMessage addFilterToMessage(HashMap<OEField, MultiAllocationAction> actionsMap,
                                         OEMessage message)
    {
        // Adds field 19 of each trade message once, since the HashSet drops equal fields, then one
        // field 60 per positive account number; null or non-positive numbers are skipped. Returns
        // the same message it was given, now modified.
        HashSet<OEField> symbolsSet = new HashSet<OEField>();
        Set<Integer> accountNumberSet = allocateAccountPanel.getPositionAccounts();

        for(MultiAllocationAction action : actionsMap.values())
        {
           OEMessage tradeMessage = action.getTradeMessage();
           symbolsSet.add(tradeMessage.findField(19));
        }

        message.addAll(symbolsSet);

        for(Integer num : accountNumberSet)
        {
           if(num != null && num.intValue() > 0)
           {
              message.addField(new OEFieldLong(60, num.intValue()));
           }
        }

        return message;
    }

    /**
     * Handles replies to the position query: 24631 clears the position map, each 24641 stores one
     * position, and 24613 unregisters the listeners and fires the responder, which ends the
     * request.
     */
    class QueryResponder implements PositionDataListener
    {
       RequestDoneResponder responder;

       public QueryResponder(RequestDoneResponder responder)
       {
           this.responder = responder;
       }

       public int getQueryType()
       {
           return 16;
       }

       public void lostConnection()
       {
       }

       public boolean validateMessage(OEMessage message)
       {
          return true;
       }


       public void queryUpdate(PositionEvent obj)
       {
          System.out.println(obj);
          final OEPositionMessage message = obj.getPositionMessage();

          if(message != null)
          {
              switch(message.getID())
              {
                 case 24613:
                     final PositionDataCollection positionDataCollection = PositionDataCollection.getInstance();
                     positionDataCollection.removeListeners(positionDataListeners);
                     positionDataListeners.clear();
                     responder.requestDone();
                     break;

                 case 24631:
                     symbolAccountPositionMap.clear();
                     break;

                 case 24641:
                     // Position is 0 when field 65284 is absent; trade types 2 and 3 negate it, so
                     // 300 with type 3 is stored as -300. Without field 60 the key is only the
                     // symbol, and a later message with the same key overwrites the earlier value.
                     int position = 0;
                     StringBuffer key = new StringBuffer(message.getSymbol());

                     final OEFieldLong accountNumField = message.getLong(60);
                     if(accountNumField != null)
                     {
                         key.append(String.valueOf(accountNumField.getInteger()));
                     }
                     final OEFieldLong positionField = message.getLong(65284);
                     if(positionField != null)
                     {
                         position = positionField.getInteger();
                         final int tradeType = message.getTradeType();
                         if(tradeType == 3 || tradeType == 2)
                         {
                             position *= -1; //Negative for sells
                         }
                     }
                     symbolAccountPositionMap.put(key.toString(), position);
                     break;
             }
         }
       }
    }

    /**
     * Repaints the whole dialog when an OEServiceChangedEvent arrives whose service is the string
     * "global.defaults.changed"; any other event or service is ignored.
     */
    private class OEColorsChanged extends EREventListener
    {
        public OEColorsChanged(Object target)
        {
            super(target);
        }

        public void doEvent(EventObject event)
        {
            if (event instanceof OEServiceChangedEvent)
            {
                final OEServiceChangedEvent oeEvent = (OEServiceChangedEvent) event;
                final Object service = oeEvent.getService();
                if (service instanceof String
                    && ((String) service).equals("global.defaults.changed"))
                {
                    AllocateTradeActionFrame.this.repaint();
                }
            }
        }
    }
 }
