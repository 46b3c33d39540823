/*
 * Order alert popup panel that shows fired order alerts and ties its edit button to the alert
 * server's availability. Each constructor lays out the panel before any alert can be set, then
 * registers with the alert server message service so that serviceAvailable can enable the edit
 * button and show an offline notice. loadAlert remembers the order entry message behind a fired
 * alert. editAlert later maps that message back to a stored Alert and opens the order alert edit
 * dialog, as long as order entry is connected and the service is up. The summary, message and
 * extra-text methods read from whichever of the two event types they are given.
 */
package com.rentazo.fa.view.alert.popup;

import com.rentazo.fa.data.alert.Alert;
import com.rentazo.fa.data.alert.AlertBase;
import com.rentazo.fa.data.alert.AlertCollection;
import com.rentazo.fa.data.alert.AlertFireMessage;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.event.alert.AlertMessageEvent;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.alert.AlertServerMessageService;
import com.rentazo.fa.view.alert.AlertServerStateListener;
import com.rentazo.fa.view.alert.orders.OrderAlertEditDialog;
import com.rentazo.fa.view.alert.orders.service.OrderAlertMessageEvent;
import com.rentazo.util.StringOut;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class QueueAlertPanelOrder extends QueueAlertPanel<AlertBase> implements AlertServerStateListener
{
	public static final String TITLE = "Order Alerts";
	
	/**
	 * Cleared and refilled on every AlertMessageEvent load; loading an OrderAlertMessageEvent
	 * leaves it unchanged.
	 */
	private OEMessage serverAlert = null;		// the alert sent by the alertservice
	
	/**
	 * Created lazily by getAlertEditPanel; serviceAvailable hides it while the service is up and
	 * shows it while the service is down.
	 */
	private JPanel serverStatusPanel = null;	// to be displayed if editbutton can't be used
	
    public QueueAlertPanelOrder(QueueAlertPopupDialog dialog)
    {
    	super(dialog, QueueAlertPanelOrder.TITLE);
    	initLayoutNow();						// Layout must be set before calling the alert method 'setAlert()'
    	
    	AlertServerMessageService.instance().addServiceConnectionListener(this);
    }
    
    public QueueAlertPanelOrder(QueueAlertPopupDialog dialog, String title)
    {
    	super(dialog, title);
    	initLayoutNow();						// Layout must be set before calling the alert method 'setAlert()'
    	
    	AlertServerMessageService.instance().addServiceConnectionListener(this);
    }
    
    private Alert getAlertFromOeMessage(OEMessage oeMessage)
    {
    	Alert alert = null;
    	
    	if (oeMessage != null)
    	{
        	// The id is read from the message field with this tag; a null or empty id, or an id
        	// unknown to AlertCollection, yields null.
        	String id = oeMessage.getString(49186);
        	if (id != null && !id.isEmpty())
        	{
        		alert = AlertCollection.instance().getAlertById(id);
        	}
    	}
    	
    	return alert;
    }

	@Override
	protected void setAlertFocus()
	{
		// do nothing so the defined button will have focus and be causable...
	}

	@Override
	protected void loadAlert(AlertBase alert)
	{
		// OrderAlertMessageEvent is tested first, so an alert that is both types takes this
		// branch.
		if (alert instanceof OrderAlertMessageEvent)
		{
			serverStatusPanel.setVisible(false); // turn off the configure panel now...
		}
		else if (alert instanceof AlertMessageEvent)
		{
			editButton.setVisible(true);
			
			AlertMessageEvent ame = (AlertMessageEvent)alert;
			Object firedAlert = ame.getAlert();
			
			// Cleared before the type test so that a fired alert that is not an AlertFireMessage
			// leaves nothing for editAlert to open, instead of the previous alert's message.
			serverAlert = null;
			if (firedAlert instanceof AlertFireMessage)
			{
				AlertFireMessage afm = (AlertFireMessage)firedAlert;
				serverAlert = afm.getOEMessage();
			}
		}
	}

	@Override
	protected String getOKButtonText()
	{
		return super.getOKButtonText();
	}

	@Override
	protected String getAlertSummary(AlertBase alert)
	{
		// Example: a fired alert with display symbol XYZ gives "Order Alert: XYZ"; any other
		// alert, or a null or empty symbol, keeps plain "Order Alert".
		String summary = "Order Alert";
		
		if (alert instanceof AlertMessageEvent)
		{
			AlertMessageEvent ame = (AlertMessageEvent)alert;
			Object firedAlert = ame.getAlert();
			
			if (firedAlert instanceof AlertFireMessage)
			{
				AlertFireMessage message = (AlertFireMessage)firedAlert;
				String symbol = message.getDisplaySymbol();
				if (symbol != null && symbol.length() > 0)
					summary += (": " + symbol);
			}
		}
		
        return summary;
	}
	
	@Override
	protected String getAlertNote(AlertBase alert)
	{
		return null;
	}
	
	@Override
	protected String getAlertMessage(AlertBase alert)
	{
		// Stays null when the alert is neither event type, or when its fired alert is not an
		// AlertFireMessage.
		String alertMessage = null;
		
		if (alert instanceof OrderAlertMessageEvent)
		{
			OrderAlertMessageEvent oame = (OrderAlertMessageEvent)alert;
			alertMessage = oame.getAlertPopupMessage();
		}
		else if (alert instanceof AlertMessageEvent)
		{
			AlertMessageEvent ame = (AlertMessageEvent)alert;
			Object firedAlert = ame.getAlert();
			
			if (firedAlert != null && firedAlert instanceof AlertFireMessage)
			{
				alertMessage = ((AlertFireMessage)firedAlert).getDisplayMessage();
			}
		}
		
        return alertMessage;
	}
	
	@Override
	protected String getAlertAdditionalInfo(AlertBase alert)
	{
		String additionalInfo = null;
		
		if (alert instanceof OrderAlertMessageEvent)
		{
			OrderAlertMessageEvent oame = (OrderAlertMessageEvent)alert;
			additionalInfo = oame.getAdditionalMessage();
		}
		else if (alert instanceof AlertMessageEvent)
		{
			AlertMessageEvent ame = (AlertMessageEvent)alert;
			additionalInfo = ame.getAdditionalMessage();
		}
		
		return additionalInfo;
	}

	private JPanel initServerStatusPanel()
	{
		JPanel panel = new JPanel();
		JLabel label = new JLabel(ALERT_SERVICE_OFFLINE);
		panel.add(label);
		
		panel.setOpaque(false);
		
		return panel;
	}
	
	/**
	 * The edit panel is the (lazily created) server status panel
	 */
	@Override
	protected JPanel getAlertEditPanel()
	{
		// Built once on first request and reused, so serviceAvailable and loadAlert act on the
		// same panel instance.
		if (serverStatusPanel == null)
		{
			serverStatusPanel = initServerStatusPanel();
		}
		
		return serverStatusPanel;
	}

	@Override
	protected void editAlert()
	{
		// only open the alert for editing if OE is connected and the alert service is available...
		if (OEServerConnection.isConnected() == true)
		{
			if (AlertServerMessageService.instance().isAlertServiceAvailable() == true)
			{
				// A missing message or an unknown id only logs an error; warning dialogs are shown
				// only for connection and service problems.
				if (serverAlert != null)
				{
					Alert alert = this.getAlertFromOeMessage(serverAlert);
					if (alert != null)
					{
						OrderAlertEditDialog.modifyAlert(null, alert, 2);
					}
					else
					{
						StringOut.println(NO_ALERT_ERROR_MSG);
					}
				}
				else
				{
					StringOut.println(NO_ALERT_ERROR_MSG);
				}
			}
			else
			{
				JOptionPane.showMessageDialog(this, NO_ALERT_SERVICE_MSG, NO_ALERT_SVC_TITLE, JOptionPane.WARNING_MESSAGE);
			}
		}
		else
		{
			JOptionPane.showMessageDialog(this, NO_OE_CONNECTION_MSG, NO_OE_TITLE, JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * Left empty, so symbol cycling does nothing for order alerts.
	 */
	@Override
	protected void cycleSymbol()
	{
	}

	@Override
	public void setIsAwayFromDesk(boolean isAwayFromDesk)
	{
	}

	@Override
	public void serviceAvailable(boolean isAvailable)
	{	
		// always deal with the GUI on the event dispatch thread...
		
		Runnable handleItem = () ->
		{
			// The edit button follows availability and the offline notice shows the opposite. The
			// null check covers the case where getAlertEditPanel has not yet created the panel.
			// doPackLater then lets the dialog resize to the changed contents.
			editButton.setEnabled(isAvailable);
			if (serverStatusPanel != null)
				serverStatusPanel.setVisible(!isAvailable);
			
			parentDialog.doPackLater();
		};
		
		InvokeSwing.now(handleItem);
	}
}
