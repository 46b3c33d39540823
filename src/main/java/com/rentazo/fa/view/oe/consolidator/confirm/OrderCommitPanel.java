/*
 * A toolbar with Send and Close buttons for the order confirmation panel, kept in step with the
 * confirmation model through OrderConfirmListener callbacks. Send does nothing until
 * setSendOrdersAction installs its action. Model changes enable Send only while at least one row
 * is selected and relabel it for the current mode. Close commits pending edits in the confirmation
 * panel and then hides the enclosing window. Enter on a focused button and Escape anywhere in the
 * window lead to the same clicks. cleanup drops both collaborators, after which no listener
 * callback may run.
 */
package com.rentazo.fa.view.oe.consolidator.confirm;

import com.rentazo.fa.view.laf.LAFToolbarPanel;
import com.rentazo.fa.view.oe.consolidator.confirm.actions.SendOrdersAction;
import com.rentazo.fa.view.oe.consolidator.confirm.listeners.OrderConfirmController;
import com.rentazo.fa.view.oe.consolidator.confirm.listeners.OrderConfirmListener;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderConfirmModel;
import com.rentazo.fa.view.oe.consolidator.confirm.resources.ConfirmResource;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Holds the send and close buttons of the order confirmation panel.
 */
public class OrderCommitPanel extends LAFToolbarPanel implements OrderConfirmListener {

    private JButton sendButton;
    private JButton cancelButton;
    private OrderConfirmController orderController;
    private OrderConfirmPanel orderConfirmPanel;
    /**
     * Keys that link input-map entries to action-map entries; each only needs to be unique within
     * its component's maps.
     */
    private static final String SEND_BUTTON_KEY_ACTION_ID = "SendButton_OrderCommitPanel";
    private static final String CANCEL_BUTTON_KEY_ACTION_ID = "CancelButton_OrderCommitPanel";
    private static final String ESC_BUTTON_KEY_ACTION_ID = "ESC_OrderCommitPanel";

    public OrderConfirmController getOrderController() {
       return orderController;
    }

    public void setOrderController(OrderConfirmController orderController) {
       // The field takes whatever OrderConfirmController.replace returns, given this panel and the
       // old and new controllers.
       this.orderController = OrderConfirmController.replace(this, this.orderController, orderController);
    }

	public OrderCommitPanel(OrderConfirmController orderController, OrderConfirmPanel orderConfirmPanel) {
		this.orderController = orderController;
        this.orderConfirmPanel = orderConfirmPanel;
		createComponents();
		initLayout();
	}
	
	private void createComponents() {
		sendButton = new JButton("Send");
		cancelButton = new JButton("Close");

		// setAction replaces the button's text with the action's NAME, which is also "Close".
		cancelButton.setAction(createCancelAction());
        initDefaultKeyboardActions();

        sendButton.setName("button.send");
        cancelButton.setName("button.close");
	}

    private void initDefaultKeyboardActions() {
        ActionMap actionMap;
        KeyStroke keyStroke ;
        InputMap inputMap ;

        // put ActionMap for the 'ENTER' key on the sendButton.
        actionMap = sendButton.getActionMap();
        // Enter on the focused button calls doClick, which fires whatever action the button has at
        // that moment, so an action installed later by setSendOrdersAction is picked up without
        // rebinding.
        actionMap.put( SEND_BUTTON_KEY_ACTION_ID, new AbstractAction(){
            public void actionPerformed(ActionEvent e){
                sendButton.doClick();
            }
        });
        keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        inputMap = sendButton.getInputMap(JComponent.WHEN_FOCUSED);
        inputMap.put( keyStroke, SEND_BUTTON_KEY_ACTION_ID );

        // put ActionMap for the 'ENTER' key on the cancelButton.
        actionMap = cancelButton.getActionMap();
        actionMap.put( CANCEL_BUTTON_KEY_ACTION_ID, new AbstractAction(){
            public void actionPerformed(ActionEvent e){
                cancelButton.doClick();
            }
        });
        keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        inputMap = cancelButton.getInputMap(JComponent.WHEN_FOCUSED);
        inputMap.put( keyStroke, CANCEL_BUTTON_KEY_ACTION_ID );

        // put ActionMap for the 'ESCAPE' key on the current JPanel (the OrderCommitPanel)
        actionMap = this.getActionMap();
        actionMap.put( ESC_BUTTON_KEY_ACTION_ID, new AbstractAction(){
            public void actionPerformed(ActionEvent e){
                cancelButton.doClick();
            }
        });
        keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        // WHEN_IN_FOCUSED_WINDOW makes Escape work wherever focus is in this panel's window, not
        // only on the panel.
        inputMap = this.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        inputMap.put( keyStroke, ESC_BUTTON_KEY_ACTION_ID );
    }

	private void initLayout() {
		add(sendButton);
		add(cancelButton);
	}

    public JButton getCancelButton() {
        return cancelButton;
    }

    public void setSendOrdersAction(SendOrdersAction sendOrdersAction) {
        sendButton.setAction(sendOrdersAction);
    }

    public boolean requestSendButtonFocus() {
        return sendButton.requestFocusInWindow();
    }

    public void setSendEnabled(boolean enabled) {
        sendButton.setEnabled(enabled);
    }
    
    private Action createCancelAction() {
		AbstractAction aa = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
                // Edits in progress are committed before the window hides so they are kept. A
                // panel outside any window only commits and stays as it is.
                orderConfirmPanel.commitEdits();

                Window w = SwingUtilities.getWindowAncestor(cancelButton);
				if( w != null ) {
					w.setVisible(false);
				}
			}
		};
        aa.putValue( AbstractAction.NAME, "Close" );
		return aa;
	}
    
    // --------- OrderConfirmListener ----------
    
    public void orderCheckedChanged(OrderConfirmModel model) {
        updateEnabledState();
    }

    public void orderEnabledChanged(OrderConfirmModel model) {
        updateEnabledState();
    }

    public void orderModeChanged(OrderConfirmModel model) {
        // Icon and text both follow the model's mode; setText here overrides any text that the
        // send action set on the button.
        Icon icon = ConfirmResource.getConfirmIcon(model.getMode());
        String txt = ConfirmResource.getConfirmActionLabel(model.getMode());
        sendButton.setIcon(icon);
        sendButton.setText(txt);
    }

    public void orderSelectionChanged(OrderConfirmModel model) {
        updateEnabledState();
    }

    /**
     * Updates whether or not the "send" button is enabled or not.
     */
    private void updateEnabledState() {
        // Send is enabled only when the model has at least one selected row; with zero selected it
        // is disabled. This needs a non-null controller, so it must not run after cleanup.
        boolean enabled = getOrderController().getModel().getSelectedOrderConfirmRows().size()>0;
        sendButton.setEnabled(enabled);
    }

    public void cleanup() {
        orderController = null;
        orderConfirmPanel = null;
    }
}
