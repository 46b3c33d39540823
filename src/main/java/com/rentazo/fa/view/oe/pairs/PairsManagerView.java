/*
 * Builds the pairs manager panel: a toolbar on top and a docking root window with two views, a
 * split pane of the monitored-pair list over the pair setup panel, and a ticket view. The
 * constructor swaps the handlers of two toolbar buttons for pairs-specific actions. openNewTicket
 * sends a ticket request to a new frame, a new docking tab or the existing ticket tab, depending
 * on a stored preference. saveLayout and loadLayout persist the child views, the font, the
 * serialized docking arrangement and two toolbar flags, all under keys built from the same layout
 * name.
 */
package com.rentazo.fa.view.oe.pairs;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolEvent;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPair;
import com.rentazo.fa.resources.lang.IdeaLinkBundleFactory;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.oe.OEOptionsViewAction;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.StockTicketAction;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.util.NeoPairsWindowMenuUtil;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.DockingWindowAdapter;
import net.infonode.docking.RootWindow;
import net.infonode.docking.properties.RootWindowProperties;
import net.infonode.docking.theme.DockingWindowsTheme;
import net.infonode.docking.theme.NShapedGradientDockingTheme;
import net.infonode.docking.util.DockingUtil;
import net.infonode.docking.util.PropertiesUtil;
import net.infonode.docking.util.ViewMap;
import net.infonode.util.Direction;
import net.infonode.util.FilteredObjectInputStream;

public class PairsManagerView extends View
{
	/**
	 * Suffix added to the layout name to form the key of the Base64 docking arrangement; the
	 * toolbar keys below follow the same pattern, so a layout named "main" stores
	 * "main.rootWindow" and "main.toolbarVisible".
	 */
	public static final String ROOT_WINDOW_LID = ".rootWindow";

	public static final String TOOLBAR_VISIBLE_LID = ".toolbarVisible";
	public static final String HIDE_TOOLS_LID = ".hideTools";

	private static final String MONITOR_TAB_LABEL = "Monitor";
	private static final String TICKET_TAB_LABEL = "Ticket";

	private PairsFrame frame;

	MonitoredPairPanel monitoredPairPanel;
	MonitoredPairListView monitoredPairListView;

	PairsTicketView pairsTicketView;

	private Font currentFont = null;

	ViewMap viewMap;
	RootWindow rootWindow;

	public PairsManagerView(PairsFrame frame)
	{
		this.frame = frame;
		// The frame creates the toolbar for this view, and it is registered on both the view and
		// the frame, so getToolBar() and the toolBar field used when saving layouts refer to this
		// same object.
		OEToolBar tb = frame.getNewToolBar(this);
		setToolBar(tb);
		
		frame.setToolBar(tb);
		
		monitoredPairListView = new MonitoredPairListView(this);
        monitoredPairListView.setBorder(BorderFactory.createEtchedBorder());
        
		monitoredPairPanel = new MonitoredPairPanel(this);
		monitoredPairPanel.setBorder(ViewDefaults.getTitleBorder("Pair Setup", 2));
		// The setup panel must exist before this call, because the list table is linked to the
		// setup table as its next component.
		monitoredPairListView.getTable().setNextComponent(monitoredPairPanel.getTable());

		pairsTicketView = new PairsTicketView(frame, false);

		final JSplitPane monitorPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT, monitoredPairListView, monitoredPairPanel);
		monitorPanel.setOneTouchExpandable(true);
		monitorPanel.setDividerSize(8);
		// A resize weight of 1 gives all extra height to the pair list on top, so the setup panel
		// keeps its height when the window grows.
		monitorPanel.setResizeWeight(1);

		viewMap = new ViewMap();
		
		final net.infonode.docking.View[] dockingViews = new net.infonode.docking.View[2];
		// The indices matter: 0 is the monitor view and 1 is the ticket view, and the existing-tab
		// case of openNewTicket fetches index 1 from this map.
		dockingViews[0] = new net.infonode.docking.View("Monitor", null, monitorPanel);
		viewMap.addView(0, dockingViews[0]);
		
		dockingViews[1] = new net.infonode.docking.View("Ticket", null, pairsTicketView);
		viewMap.addView(1, dockingViews[1]);
		
	    final RootWindowProperties titleBarStyleProperties = PropertiesUtil.createTitleBarStyleRootWindowProperties();

	    final RootWindowProperties properties = new RootWindowProperties();
	    DockingWindowsTheme currentTheme = new NShapedGradientDockingTheme();
	    properties.addSuperObject(currentTheme.getRootWindowProperties());

	    properties.addSuperObject(titleBarStyleProperties);
	      
	      // Floating windows get no frame of their own, and docked windows may be closed but not
	      // undocked.
	      properties.getFloatingWindowProperties().setUseFrame(false);
	      properties.getDockingWindowProperties().setCloseEnabled(true);
	      properties.getDockingWindowProperties().setUndockEnabled(false);
		
		rootWindow = DockingUtil.createRootWindow(viewMap, true);
		
		// Our properties object becomes a super object of the root window's properties
		rootWindow.getRootWindowProperties().addSuperObject(properties);
	    rootWindow.getWindowBar(Direction.RIGHT).setEnabled(true);
	    rootWindow.getWindowBar(Direction.LEFT).setEnabled(true);
	    rootWindow.getWindowBar(Direction.DOWN).setEnabled(true);

	      // The popup menu factory receives the frame, the root window and the view map, so its
	      // menu can act on the views registered above.
	      rootWindow.setPopupMenuFactory(
	          NeoPairsWindowMenuUtil.createWindowMenuFactory(frame, rootWindow, this.viewMap, true));

		ToolBar toolbar = getToolBar();
		
		setLayout(new BorderLayout());
		
		add(getToolBar(), BorderLayout.NORTH);
				
		add(rootWindow, BorderLayout.CENTER);

		// Buttons are looked up by name; a missing button or a component that is not an
		// AbstractButton is left unchanged.
		Component c = toolbar.getNamedButton("Preferences");
		
		if (c instanceof AbstractButton)
		{
			AbstractButton btn = (AbstractButton) c;
			
			// The generic options listener is removed before the pairs one is added, so a click
			// opens only the pairs options instead of both.
			removeActionListeners(btn, OEOptionsViewAction.class);
			btn.addActionListener(new PairsOptionsAction(this));
		}
		
		c = toolbar.getNamedButton("Stock Ticket");
		
		if (c instanceof AbstractButton)
		{
			AbstractButton btn = (AbstractButton) c;
			
			// The stock ticket button gets a localized label, used as both text and tooltip, and
			// its default ticket listener is replaced by the pairs ticket action.
			String newText = IdeaLinkBundleFactory.getString("PAIRS_NewTicketTooltip");
			
			btn.setText(newText);
			btn.setToolTipText(newText);
			
			removeActionListeners(btn, StockTicketAction.class);
			btn.addActionListener(new PairsTicketAction(this));
		}
		
		// Passing null applies the theme font; currentFont starts as null, so this first call
		// applies the theme font whenever it is non-null.
		this.setCurrentFont(null);
	}

	/**
	 * Removes each listener that is an instance of the given class or a subclass of it; listeners
	 * of other types stay on the button.
	 */
	private static void removeActionListeners(AbstractButton btn, Class<?> type)
	{
		for (ActionListener l : btn.getActionListeners())
			if (type.isInstance(l))
				btn.removeActionListener(l);
	}

	@Override
	public void cleanup()
	{
		monitoredPairPanel.cleanup();
		monitoredPairListView.cleanup();
		pairsTicketView.cleanup();
	}

	/**
	 * enable/disable the idea stock ticket. that is, the ticket used to execute
	 * the idea type strategies
	 */
	public void setExecutable(boolean b)
	{
		if (pairsTicketView != null)
			pairsTicketView.setExecutable(b);
	}

	@Override
	public void saveLayout(String name, SettingsData layout)
	{
		layout.putFont(name, currentFont);

		monitoredPairPanel.saveLayout(name, layout);
		monitoredPairListView.saveLayout(name, layout);
		pairsTicketView.saveLayout(name, layout);

		try 
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			
			rootWindow.write(oos);
			
			// Closing flushes the buffered object stream, so the byte array read next holds the
			// complete serialized layout.
			oos.close();
		
			// The MIME encoder breaks the text into lines, and loadLayout decodes it with the
			// matching MIME decoder.
			String serializedViewString = Base64.getMimeEncoder().encodeToString(baos.toByteArray());
		    
			layout.put(name + ROOT_WINDOW_LID, serializedViewString);
			
	    } 
		catch (IOException e) 
	    {
	      	// On failure no root window key is written, but the toolbar settings below are still
	      	// saved.
	      	Log.err(this, "Unable to read write serialization to layout", e);
	    }
		
	    String setting = "" + toolBar.isVisible();
	    layout.put(name + TOOLBAR_VISIBLE_LID, setting);

	    boolean hideTools = toolBar.isToolsHidden();
	    layout.put(name + HIDE_TOOLS_LID, (hideTools ? "true" : "false"));
	}

	@Override
	public void loadLayout(String name, SettingsData layout)
	{
		monitoredPairPanel.loadLayout(name, layout);
		monitoredPairListView.loadLayout(name, layout);
		pairsTicketView.loadLayout(name, layout);

		// The font is restored after the child views, with the theme font as default;
		// setCurrentFont skips the font change when the stored font equals the current one.
		setCurrentFont(layout.getFont(name, FontList.getThemeFont()));
		
		String serializedViewString = layout.get(name + ROOT_WINDOW_LID);
	    // When no serialized arrangement is stored under this name, the docking layout built in
	    // the constructor is kept.
	    if (serializedViewString != null) 
	    {
	      byte[] bytes = Base64.getMimeDecoder().decode(serializedViewString);
	      
	      try 
	      {
	        ObjectInputStream ois = FilteredObjectInputStream.create(new ByteArrayInputStream(bytes));
	        rootWindow.read(ois);
	        ois.close();
	      } 
	      catch (IOException e) 
	      {
	        Log.err(this, "Unable to read view serialization from layout", e);
	      }
	    }
	    
	    
	    String setting = layout.get(name + TOOLBAR_VISIBLE_LID, "true");
	    // The toolbar stays visible by default, and only the exact lowercase string "true" keeps
	    // it visible.
	    toolBar.setVisible(setting.equals("true"));

	    String hideToolsStr = layout.get(name + HIDE_TOOLS_LID);
	    if (hideToolsStr != null) 
	    {
	      // Unlike the visibility flag, this value is trimmed and compared without case, so " TRUE
	      // " hides the tools; a missing key leaves the current state unchanged.
	      boolean hideTools = (hideToolsStr.trim().compareToIgnoreCase("true") == 0);
	      toolBar.setToolsHidden(hideTools);
	    }		    
	}

	public void setOrders(Collection<OEMessage> messages, boolean doCancel)
	{
	}

	public int getId()
	{
		// The id is the object's hash code, so it identifies this view instance only while the
		// program runs.
		return hashCode();
	}

	public PairsFrame getFrame()
	{
		return frame;
	}

	public int getDefaultAccountNumber()
	{
		return pairsTicketView.getDefaultAccountNumber();
	}
	
	/**
	 * set the current font, falling back to the theme font when null
	 * 
	 * @param font
	 */
	public void setCurrentFont(Font font)
	{
		if (font == null)
			font = FontList.getThemeFont();
		
		// The font is applied only when it differs from the current one; if the theme font is also
		// null, nothing changes and the previous font is kept.
		if (!Util.equals(this.currentFont, font) && font != null)
		{
			this.currentFont = font;
			changeFont(font);
		}
	}

	/**
	 * get the font property
	 * 
	 * @return Font
	 */
	public Font getCurrentFont()
	{
		return currentFont;
	}

	public void openNewTicket(SyntheticSymbolEvent mpe)
	{
        try 
        {
        	// Preference 1 opens a new window, 2 opens a new docking tab and 3 reuses the ticket
        	// tab; any other value does nothing.
        	switch (PairsOptionsPanel.getNewTicketPreference())
        	{
        		
	        	case 1:
				{
					Log.ui(this, "Opening ticket in new window");
	                final PairsFrame pairsFrame = new PairsFrame(getFrame(), mpe);
	                ViewUtil.centerOnParentScreen(pairsFrame, getFrame());
	                pairsFrame.setVisible(true);
	                // Focus is requested later on the event thread, after the frame has been
	                // shown.
	                SwingUtilities.invokeLater(new Runnable() 
	                {
	                    @Override
						public void run() 
	                    {
	                    	pairsFrame.requestFocus();
	                    }
	                });
	                break;
				}
				case 2:
				{
					Log.ui(this, "Opening ticket in new tab");
	                PairsTicketView ticket = new PairsTicketView(frame, false);
					// The event's symbol is cast to a MonitoredPair; for a pair named "A/B" and
					// action command "Buy", the tab title is "A/B Buy". A failed cast is caught
					// below and shown to the user.
					MonitoredPair mPair = (MonitoredPair)mpe.getSyntheticSymbol();
				  	String tabName = mPair.getName() + " " + mpe.getActionCommand();
				  	net.infonode.docking.View newTab = new net.infonode.docking.View(tabName, null, ticket); 
				  	DockingUtil.addWindow(newTab, rootWindow);
	                ticket.openTicketEvent(mpe);
	                
	                // Tickets in tabs stay open after an order is sent, the same as the reused
	                // ticket tab in case 3.
	                ticket.setCloseOnSend(false);
	                ticket.setFont(getFont());
                    // The listener cleans up this ticket when its tab is closed, because these
                    // tickets are not among the three views that cleanup() handles.
                    newTab.addListener(new TicketDockingTabAdapter(ticket));
	                break;
				}
				case 3:
				// Reuse the existing ticket tab and bring it to focus.
				Log.ui(this, "Opening ticket in existing ticket tab");
				pairsTicketView.openTicketEvent(mpe);
				pairsTicketView.setCloseOnSend(false);
				// Index 1 is the ticket view registered in the constructor, so focus moves to the
				// default ticket tab.
				viewMap.getView(1).restoreFocus();
				break;
				default:
				break;
        	}
        	
		} 
        catch (Exception e) 
		{
			// Any exception from the three cases is logged and shown in a dialog with its message.
			Log.err(this, "Unable to open ticket", e);
			JOptionPane.showMessageDialog(PairsManagerView.this, "Error opening ticket\r\n" + e.getMessage());
		}	    
	}

	/**
	 * Attached to each ticket tab opened by the new-tab case, so the ticket's cleanup runs when
	 * the user closes that tab.
	 */
	class TicketDockingTabAdapter extends DockingWindowAdapter
	{
		PairsTicketView ticket;
		
		public TicketDockingTabAdapter(PairsTicketView ticket)
		{
			this.ticket = ticket;
		}
		
		@Override
		public void windowClosed(DockingWindow e)
		{
			System.out.println(e);
			ticket.cleanup();
		}
	}
	
	public void selectFirstStrategy()
	{
		pairsTicketView.selectFirstStrategy();		
	}
	
	public List<String> getActiveSymbolDataList()
	{
		// Returns null, not an empty list, when there is no ticket view.
		return pairsTicketView == null ? null : pairsTicketView.getActiveSymbolDataList();
	}
	
	public void setActiveSymbolData(String subscribeStr)
	{
		if (pairsTicketView != null)
			pairsTicketView.setActiveSymbolData(subscribeStr);		
	}
}
