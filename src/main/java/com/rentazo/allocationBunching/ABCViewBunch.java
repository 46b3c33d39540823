package com.rentazo.allocationBunching;

import com.rentazo.allocationBunching.view.ABCView;
import com.rentazo.allocationBunching.view.AllocateAccountView;
import com.rentazo.allocationBunching.view.BunchView;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.MenuFeatureData;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.launchbar.MenuFeature;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import static javax.swing.WindowConstants.HIDE_ON_CLOSE;

public class ABCViewBunch
	extends MainFrame
	implements OEMessageReceivedHandler<OEMessageReceivedEvent>
{
	JPanel jpTop = new JPanel();
	JPanel jpBunched = new JPanel();
	JPanel jpBunchedTable = new JPanel();
	LAFButtonbarPanel jpViewBunchButtons = new LAFButtonbarPanel();
	JButton jbClose = new JButton();

	protected static final String COMMA_STRING = ",";

	protected OEMessageReceivedListener<OEMessageReceivedEvent> messageListener;

	protected String frameID = "OEMessageReceivedEvent" + String.valueOf(System.currentTimeMillis());

	protected BunchView bunchView = new BunchView(frameID);

	public static final String LAYOUT_ID = "ALLOC_ICON";

	public static final int ACCOUNT_NUMBER_BUNCH_ONLY = -5; // setting the account number to -5 ensures that this is set only when bunching

	protected int accountNumber;

	public ABCViewBunch()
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
		jpBunched.setLayout(new BorderLayout(0, 0));
		jpBunchedTable.setLayout(new BorderLayout(0, 0));
		jpViewBunchButtons.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		jbClose.setText("Close");
		jbClose.setName("button.close");
		getContentPane().setLayout(new BorderLayout(0, 0));
		setTitle("View Bunch");
		jpTop.add(jpBunched, BorderLayout.CENTER);
		jpBunched.add(jpBunchedTable, BorderLayout.CENTER);
		jpBunched.add(jpViewBunchButtons, BorderLayout.SOUTH);
		jpViewBunchButtons.add(jbClose);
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

		jpBunchedTable.add(bunchView,  BorderLayout.CENTER);
  	    pack();
		setSize(700,300);
  	    addListeners();
	}

	@Override
	public String getLayoutID()
	{
		return LAYOUT_ID;
	}


	protected void setWindowIcons()
	{
		String layoutId = "AllocationBunching";
		Icon programIcon = null;
		URL programIconURL = imageResourceHandler.getResource(layoutId);
		if (programIconURL == null)
		{
			MenuFeature mf = MenuFeatureData.getMenuFeatureByLayoutID(layoutId);
			if (mf != null)
			{
				programIconURL = imageResourceHandler.getResourceByName(mf.getColorImagePath());
			}
		}
		List<Image> windowFrameImages = new ArrayList<>();

		if ((programIcon == null) && (programIconURL != null))
		{
			String programIconKey = imageResourceHandler.getResourceString("PROGRAM_ICON");
			if (programIconURL.getPath().contains(programIconKey))
			{
				windowFrameImages = ImageUtil.getProgramIcons();
			}
			else
			{
				// Look to see if this is a SVG image.
				programIcon = ImageUtil.loadSVGIcon(programIconURL);
				if (programIcon == null)
				{
					programIcon = ImageUtil.loadImageIcon(programIconURL, 256);
				}
				BufferedImage image = ImageUtil.toBufferedImageFromIcon(programIcon);
				windowFrameImages.add(image);
				windowFrameImages.add(ImageUtil.getFastestScaledInstance(image, 48, 48));
				windowFrameImages.add(ImageUtil.getFastestScaledInstance(image, 32, 32));
				windowFrameImages.add(ImageUtil.getFastestScaledInstance(image, 16, 16));
			}
		}
		else if (programIcon != null)
		{
			BufferedImage image = ImageUtil.toBufferedImageFromIcon(programIcon);
			windowFrameImages.add(image);
			windowFrameImages.add(ImageUtil.getFastestScaledInstance(image, 48, 48));
			windowFrameImages.add(ImageUtil.getFastestScaledInstance(image, 32, 32));
			windowFrameImages.add(ImageUtil.getFastestScaledInstance(image, 16, 16));
		}

		if (windowFrameImages.size()>0)
		{
			// Set Icon if we found it.
			setIconImages(windowFrameImages);
		}
		else
		{
			super.setWindowIcons();
		}
	}

	public void requestOrderData(OEMessage sourceMessage)
	{
		OEMessage orderMessage = OEMessageFactory.createOEMessage();

		OEFieldLong typeRefID = new OEFieldLong(48, ACCOUNT_NUMBER_BUNCH_ONLY);

		orderMessage.setType(typeRefID);

		orderMessage.addField(sourceMessage.findField(247));

		// Account number
		orderMessage.replaceField(new OEFieldLong(60, accountNumber));

		// one id for the Reference id
		orderMessage.replaceField(OESettingsData.getIDNum());

		orderMessage.replaceField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
		OEServerConnection.sendMessage(orderMessage);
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

	public void handleBunchMessage(OEMessage message)
	{
		int id = message.getID();
		switch (id)
		{
			case 47:
			case 55:
			case 57:
			case 58:
			case 75:
				SwingUtilities.invokeLater(() -> bunchView.writeMessage(message));
				break;
			case 83:
				SwingUtilities.invokeLater(() -> bunchView.writeMessage(message));
				break;
			default:
				break;
		}
	}

	private boolean allowMessage(OEMessage message)
	{
		int refID = -1;
		OEField field = message.getType();
		if (field instanceof OEFieldLong)
		{
			refID = ((OEFieldLong)field).getInteger();
		}
		if (refID == ACCOUNT_NUMBER_BUNCH_ONLY)
		{
			return true;
		}
		return false;
	}

	private void delegateToChildren(OEMessage message)
	{
		if (allowMessage(message))
		{
			handleBunchMessage(message);
		}
	}


	/**
	 * Handles messages received from the server: closes the frame on message
	 * 7, ignores 65 and 61701 and passes all others on to the bunch view.
	 * @param e
	 */
	public void handleMessage(OEMessageReceivedEvent e)
	{
		final OEMessage message = e.getMessage();
		final int type = message.getID();
		switch (type)
		{
			case 7:
				closeFrame();
				break;
			case 65:
			case 61701:
				break;
			default:

				delegateToChildren(message);
				break;
		}
	}


	public void dispose()
	{
		removeListeners();
		super.dispose();
	}

	public void closeFrame()
	{
		saveDefaultLayout();
		setVisible(false);
	}

	public void jbCloseActionPerformed(ActionEvent e)
	{
		closeFrame();
	}

	void thisWindowClosing(WindowEvent e)
	{
		closeFrame();
	}

	public void setAccountNumber(int iAccountNumber)
	{
		accountNumber = iAccountNumber;
	}

	public int getAccountNumber()
	{
		return accountNumber;
	}

	@Override
	public void saveLayout(String name, SettingsData layout)
	{
		layout.put(bunchView.getViewID() + "LayoutOrder", ABCView.getAccountWindowColumnLayout(bunchView));
		layout.put(bunchView.getViewID() + "LayoutWidth", ABCView.getAccountWindowColumnOrder(bunchView));
	}

	public void loadLayout(String name, SettingsData layout)
	{
		String bunchViewColumnLayout = layout.get(bunchView.getViewID() + "LayoutOrder");
		String bunchViewColumnOrder = layout.get(bunchView.getViewID() + "LayoutWidth");
		setAccountWindowNewColumnOrder(bunchViewColumnOrder, bunchView);
		setAccountWindowColumnLayout(bunchViewColumnLayout, bunchView);
	}



	public void setAccountWindowNewColumnOrder(String value, AllocateAccountView oeav) {
		if (value != null) {
			if (value.length() > 0) {
				List<Integer> widths = new Vector<>();
				StringTokenizer st = new StringTokenizer(value, COMMA_STRING);
				while (st.hasMoreTokens()) {
					try {
						widths.add(Integer.valueOf(st.nextToken()));
					} catch (NumberFormatException e) {
						// not much we can do here on error
					}
				}
				oeav.setColumnNewOrder(widths);
			}
		}
	}



	public void setAccountWindowColumnLayout(String value, AllocateAccountView oeav) {
		if (value != null) {
			if (value.length() > 0) {
				List<Integer> widths = new Vector<>();
				StringTokenizer st = new StringTokenizer(value, COMMA_STRING);
				while (st.hasMoreTokens()) {
					try {
						widths.add(Integer.valueOf(st.nextToken()));
					} catch (NumberFormatException e) {
						// not much we can do here on error
					}
				}
				oeav.setColumnWidths(widths);
			}
		}
	}
}
