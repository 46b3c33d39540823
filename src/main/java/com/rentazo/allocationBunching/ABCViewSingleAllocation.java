package com.rentazo.allocationBunching;

import com.rentazo.allocationBunching.view.ABCView;
import com.rentazo.allocationBunching.view.AllocateAccountView;
import com.rentazo.allocationBunching.view.AllocatedSingleView;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.MainFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import static javax.swing.WindowConstants.HIDE_ON_CLOSE;

public class ABCViewSingleAllocation
	extends MainFrame
	implements OEMessageReceivedHandler<OEMessageReceivedEvent>
{
	public static final String COLUMN_IDS = "ColumnIDs";
	public static final String COLUMN_WIDTHS = "ColumnWidths";

	JPanel jpTop = new JPanel();
	JPanel jpAllocated = new JPanel();
	JPanel jpAllocatedTable = new JPanel();
	JPanel jpViewAllocatedButtons = new JPanel();
	JButton jbClose = new JButton();

	public static final String LAYOUT_ID = "AllocViewSingle";

	protected OEMessageReceivedListener<OEMessageReceivedEvent> messageListener;

	protected String frameID = "OEMessageReceivedEvent" + String.valueOf(System.currentTimeMillis());

	protected AllocatedSingleView singleView = new AllocatedSingleView(frameID);

	public ABCViewSingleAllocation()
	{
		try
		{
			setDefaultCloseOperation(HIDE_ON_CLOSE);
			initComponents(); // do not edit this method!!
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Do not modify this method.
	 * @throws Exception
	 */
	public void initComponents() throws Exception
	{
		jpTop.setLayout(new BorderLayout(0, 0));
		jpAllocated.setLayout(new BorderLayout(0, 0));
		jpAllocatedTable.setLayout(new BorderLayout(0, 0));
		jpViewAllocatedButtons.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		jbClose.setText("Close");
		jbClose.setName("button.close");
		getContentPane().setLayout(new BorderLayout(0, 0));
		setTitle("View Allocations");
		jpTop.add(jpAllocated, BorderLayout.CENTER);
		jpAllocated.add(jpAllocatedTable, BorderLayout.CENTER);
		jpAllocated.add(jpViewAllocatedButtons, BorderLayout.SOUTH);
		jpViewAllocatedButtons.add(jbClose);
		getContentPane().add(jpTop, BorderLayout.CENTER);
		// end jframe stuff

		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				thisWindowClosing(e);
			}
		});

		jbClose.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				jbCloseActionPerformed(e);
			}
		});


		singleView.getTableView().setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		jpAllocatedTable.add(singleView,  BorderLayout.CENTER);
  	    addListeners();
	}


	/**
	 * This method sets up listeners for the messages we'll be receiving. In this
	 * case we only have one message that we'll be listening for: the message
	 * received event from the server.
	 */
	protected void addListeners()
	{
		messageListener = OEMessageReceivedListener.newListener(this, this);
		EventRegistry.addListener("OEMessageReceivedEvent", messageListener);
	}


	/**
	 * This method removes the listener for server messages.
	 */
	protected void removeListeners()
	{
		EventRegistry.removeListener("OEMessageReceivedEvent", this);
		messageListener = null;
	}


	public void writeMessage(final OEMessage message)
	{
		int id = message.getID();
		switch (id)
		{
		        case 236:
			  singleView.writeMessage(message);
			  break;
		        case 258:
			  clearTable();
			  break;
			default:
				break;
		}
	}


	public void clearTable()
	{
		singleView.clearTable();
	}


	@Override
	public void dispose()
	{
		removeListeners();
		super.dispose();
	}

	public void closeFrame()
	{
		setVisible(false);
	}

	@Override
	public void setVisible(boolean visible)
	{
		saveDefaultLayout();
		super.setVisible(visible);
	}

	public void jbCloseActionPerformed(ActionEvent e)
	{
		closeFrame();
	}

	void thisWindowClosing(WindowEvent e)
	{
		closeFrame();
	}

	@Override
	public String getLayoutID()
	{
		return LAYOUT_ID;
	}

	@Override
	public void saveDefaultLayout()
	{
		String windowID = getLayoutID();

		SettingsData settingsData = new SettingsData(0, windowID + "Default", true);
		saveLayout(windowID + "Default", settingsData);
		DataSource userData = UserData.getMasterUser();
		if (userData != null)
		{
			userData.saveSetting(settingsData);
		}
	}

	@Override
	public void loadDefaultLayout()
	{
		String windowID = getLayoutID();

		if (UserData.getMasterUser() == null)
		{
			initDefaults();
			return;
		}
		SettingsCollection setColl = UserData.getMasterUser().getSettingsCollection(0);
		if (setColl != null)
		{
			SettingsData settingsData = setColl.get(windowID + "Default");
			if (settingsData != null)
			{
				loadLayout(windowID + "Default", settingsData);
			}
			else
			{
				initDefaults();
			}
		}
	}

	public void saveLayout(String name, SettingsData layout)
	{
		super.saveLayout(name, layout);

		layout.put(singleView.getViewID() + COLUMN_WIDTHS, ABCView.getAccountWindowColumnLayout(singleView));
		layout.put(singleView.getViewID() + COLUMN_IDS, ABCView.getAccountWindowColumnOrder(singleView));

		if (singleView != null)
		{
			singleView.saveLayout(name, layout);
		}
	}

	public void loadLayout(String name, final SettingsData layout)
	{
		super.loadLayout(name, layout);

		String columnOrder = layout.get(singleView.getViewID() + COLUMN_IDS);
		String columnWidths = layout.get(singleView.getViewID() + COLUMN_WIDTHS);

		if (columnWidths == null && columnOrder == null)
		{
			if (Toolkit.getDefaultToolkit().getScreenSize().getWidth() > 800)
			{
				setSize(new Dimension(800, 400));
			}
		}
		else
		{
			setAccountWindowColumnOrder(columnOrder, singleView);
			setAccountWindowColumnWidths(columnWidths, singleView);
		}

		if (singleView != null)
		{
			singleView.loadLayout(name, layout);
		}


        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                checkOnscreen();
            }
        });
	}

	private void checkOnscreen()
	{
		Rectangle bounds = getBounds();
		int x = bounds.x;
		int y = bounds.y;
		int w = bounds.width;
		int h = bounds.height;

		Rectangle screen = ILFrame.getScreenBoundsUseable(x, y);
		if (screen == null)
		{
			Dimension dim = ILFrame.getScreenSize();
			if (dim != null)
			{
				screen = new Rectangle(0, 0, dim.width, dim.height);
			}
		}
		if (screen != null)
		{
			if (x + w > screen.x + screen.width)
			{
				x = screen.x + (screen.width - w);
			}
			if (y + h > screen.y + screen.height)
			{
				y = screen.y + (screen.height - h);
			}
			if (x < screen.x)
			{
				x = screen.x;
			}
			if (y < screen.y)
			{
				y = screen.y;
			}
			if ((x != bounds.x) || (y != bounds.y))
			{
				setLocation(x, y);
			}
		}
		else
		{
			if (x < 0)
			{
				x = 0;
			}
			if (y < 0)
			{
				y = 0;
			}
			if ((x != bounds.x) || (y != bounds.y))
			{
				setLocation(x, y);
			}
		}
	}

	public void handleMessage(OEMessageReceivedEvent event)
	{
	}

	public void loadPreferences(SettingsData settings)
	{
		if (singleView != null)
		{
			singleView.loadPreferences(settings);
		}
	}

	public void setAccountWindowColumnOrder(String value, AllocateAccountView oeav)
	{
		if (value != null)
		{
			if (value.length() > 0)
			{
				List<Integer> widths = new Vector<>();
				StringTokenizer st = new StringTokenizer(value, ",");
				while (st.hasMoreTokens())
				{
					try
					{
						widths.add(Integer.valueOf(st.nextToken()));
					}
					catch (NumberFormatException e)
					{
						// not much we can do here on error
					}
				}
				oeav.setColumnNewOrder(widths);
			}
		}
	}

	public void setAccountWindowColumnWidths(String value, AllocateAccountView oeav)
	{
		if (value != null)
		{
			if (value.length() > 0)
			{
				List<Integer> widths = new Vector<>();
				StringTokenizer st = new StringTokenizer(value, ",");
				while (st.hasMoreTokens())
				{
					try
					{
						widths.add(Integer.valueOf(st.nextToken()));
					}
					catch (NumberFormatException e)
					{
						// not much we can do here on error
					}
				}
				oeav.setColumnWidths(widths);
			}
		}
	}
}
