/*
 * Action named after an alert template that closes its parent window and opens a new order alert
 * editor preloaded with that template. The editor is owned by the frame holding the order alert
 * view taken from the AlertMainView.
 */
package com.rentazo.fa.view.alert.templates;

import com.rentazo.fa.data.alert.template.AlertTemplate;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.alert.AlertMainView;
import com.rentazo.fa.view.alert.orders.OrderAlertEditDialog;
import com.rentazo.fa.view.alert.orders.OrderAlertView;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class TemplateAction extends AbstractAction {

    private AlertMainView alertView;
    private Window parent;

    private AlertTemplate template;

    public TemplateAction(Window parent, AlertMainView alertView, AlertTemplate template) {
        putValue(NAME, template.getTitle());
        this.template = template;
        this.alertView = alertView;
        this.parent = parent;
    }

    public void actionPerformed(ActionEvent e) {
        parent.dispose();
        // The view fetched by index is cast to OrderAlertView; any other type stored there throws
        // ClassCastException after the parent is already disposed.
        OrderAlertView alertOrderView = (OrderAlertView) alertView.getView(5);
        OrderAlertEditDialog.newAlert(View.getParentILFrame(alertOrderView).getFrame(), template, 13);
    }
}
