/*
 * Abstract popup panel for a queued alert that adds an OK button and a main-panel wrapper to the
 * fading alert panel. The constructor builds the OK button and its button panel, binds the Enter
 * key to that button, then stores the owning dialog. Pressing OK, by mouse or by Enter, asks that
 * dialog to finish through okAction and hides the launch bar banner. setAlert gives the alert to
 * the base class first, then lets the subclass fill its own widgets through loadAlert and place
 * focus through setAlertFocus.
 */
package com.rentazo.fa.view.alert.popup;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.alert.AlertBase;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.launchbar.AlertNotificationPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

@SuppressWarnings("serial")
public abstract class QueueAlertPanel<AlertT extends AlertBase> extends FadeAlertPanel<AlertT>
{
	protected final static String NO_ALERT_SERVICE_MSG = "No alert server available to send the alert changes to.";
	protected final static String NO_OE_CONNECTION_MSG = "Connect to order entry to edit alerts.";
	protected final static String NO_ALERT_ERROR_MSG = "ERROR: Could not open the alert for editing.";
	protected final static String NO_ALERT_SVC_TITLE = "Alert Service Not Available";
	protected final static String NO_OE_TITLE = "Order Entry Not Connected";
	
	protected static final String OK_STRING = "OK";
	protected static final String ALERT_SERVICE_OFFLINE = "<html><b>Alert Server Offline</b></html>";
	
	/**
	 * Assigned only at the end of the constructor, so it is still null during the super call and
	 * initPrivate; okAction checks for that.
	 */
	protected QueueAlertPopupDialog parentDialog;	// the parent popup dialog
	
	private static final String CLOSE_OK_ACTION_STRING = "CloseOKAction";
	
	private CellConstraints cell = new CellConstraints();
	
	/**
	 * initPrivate replaces this button with one labelled by getOKButtonText, and all listeners and
	 * key bindings go on the replacement.
	 */
	private JButton okButton = new JButton("OK");
	
	private JPanel mainPanel = null; // the main panel container (headerpanel encapsul and buttons)
	private JPanel buttonPanel = null;
	
	/**
	 *
	 * @param title  -- the panel title
	 */
	public QueueAlertPanel(QueueAlertPopupDialog parent, String title)
	{
		super(title, true);
		initPrivate();
		// Must run after initPrivate, because initPrivate replaces okButton and bindings put on
		// the earlier instance would be lost.
		initKeyBoardShortcuts();
		
		parentDialog = parent;
	}
	
	protected abstract void loadAlert(AlertT event);
	
	/**
	 * Should do nothing be default because focus should be set to the alert helper button
	 */
	protected abstract void setAlertFocus();
	
	public JPanel getMainPanel()
	{
		return mainPanel;
	}
	
	@Override
    protected JPanel getButtonPanel()
	{
		return buttonPanel;
	}
	
	protected String getOKButtonText()
	{
		return OK_STRING;
	}
	
	
	/* *************************************************************************
	 * 
	 * Root class overrides	
	 */
	@Override
    public void setAlert(AlertT alert)
	{
		// The base class handles the alert first, then the subclass loads its own widgets, and
		// focus is chosen last.
		super.setAlert(alert);
		
		loadAlert(alert);	//loads specific (composed) widgets
		setAlertFocus();
	}
	
	
	/* *************************************************************************
	 * 
	 * Widget Init	
	 */
	private void initPrivate()
	{
		okButton = new JButton(getOKButtonText());
		okButton.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent e)
			{
				okAction();
				AlertNotificationPanel.showBanner(false);
			}
		});
		
		okButton.setOpaque(false);
		okButton.setName("button.ok");
		okButton.setFont(LAFSettings.getDialogFont());
		
		// A vertical button panel centres the button between two growing gaps; otherwise the left
		// gap grows and a fixed 5dlu gap keeps the button right-aligned. In both cases the button
		// column is at least 30dlu wide, or its preferred width if that is larger.
		boolean vertical = super.isVerticalButtonPanel();
		
		if (vertical)
		{
			buttonPanel = new JPanel(new FormLayout("0dlu:grow, fill:[30dlu, pref], 0dlu:grow", "fill:pref"));
			buttonPanel.add(okButton, cell.xy(2,1));
			buttonPanel.setOpaque(false);
		}
		else
		{
			buttonPanel = new JPanel(new FormLayout("5dlu:grow, fill:[30dlu, pref], 5dlu", "fill:pref"));
			buttonPanel.add(okButton, cell.xy(2,1));
			buttonPanel.setOpaque(false);
		}
	}
	
	/**
	 * Layout the main panel 
	 * 
	 * The actual panel gets encapsulated in another one as part of creating the layout 
	 */
	@Override
	protected void layoutPanel(JPanel thePanel)
	{
	    // The panel wraps itself: the given content goes in the centre cell with 3dlu side
	    // margins, and the bottom margin is 4dlu for a vertical button panel or 1dlu otherwise.
	    mainPanel = this;
	    
	    boolean vertical = super.isVerticalButtonPanel();
	    
	    if (vertical)
		    mainPanel.setLayout(new FormLayout(
		            "3dlu, fill:default:grow, 3dlu",
		            "4dlu, fill:default:grow, 4dlu"));
	    
	    else
	        mainPanel.setLayout(new FormLayout(
	            "3dlu, fill:default:grow, 3dlu",
	            "4dlu, fill:default:grow, 1dlu"));
	    
	    mainPanel.add(thePanel, cell.xy(2,2));

	    mainPanel.setBackground(getDefaultParentColor());
	}
	
	private void initKeyBoardShortcuts()
	{
		// releasing the enter key acts like a
		// press of the OK button
		KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true);
		
		// WHEN_IN_FOCUSED_WINDOW makes the binding fire wherever focus sits in the window, and the
		// true flag on the keystroke makes it fire on key release.
		okButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, CLOSE_OK_ACTION_STRING);
		okButton.getActionMap().put(CLOSE_OK_ACTION_STRING, new AbstractAction(OK_STRING)
		{
			@Override
            public void actionPerformed(ActionEvent e)
			{
				// doClick fires the button's ActionListener, so Enter runs okAction and hides the
				// banner exactly as a mouse click does.
				okButton.doClick();
			}
		});
	}
	
	protected void okAction()
	{
		// With no parent dialog the OK press does nothing here; the button listener still hides
		// the banner.
		if (parentDialog != null)
			parentDialog.okAction(true);
	}
}
