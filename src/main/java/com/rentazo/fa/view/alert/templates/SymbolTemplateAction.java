/*
 * Turns one alert template into a symbol alert for the symbol typed in an AlertBasicEditDialog.
 * With no symbol, it warns and puts focus back in the symbol field. Otherwise, when a JXHyperlink
 * fires it, it asks for an optional message, builds the alert from the template, sends it as an
 * add-alert message and closes the dialog. Cancelling the message prompt sends nothing and leaves
 * the dialog open.
 */
package com.rentazo.fa.view.alert.templates;

import com.rentazo.fa.data.alert.Alert;
import com.rentazo.fa.data.alert.AlertServerMessageUtil;
import com.rentazo.fa.data.alert.template.AlertTemplate;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.alert.AlertBasicEditDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.jdesktop.swingx.JXHyperlink;

public class SymbolTemplateAction extends AbstractAction {

    private AlertBasicEditDialog parentDlg;

    private AlertTemplate template;

    public SymbolTemplateAction(AlertBasicEditDialog parent, AlertTemplate template) {
        // The template title becomes the action name, so a hyperlink built on this action shows
        // the title as its text.
        putValue(NAME, template.getTitle());
        this.template = template;
        this.parentDlg = parent;
    }

    public void actionPerformed(ActionEvent ev) {
        String symbol = parentDlg.getSubscribeString();
        if (symbol == null || symbol.isEmpty()) {
            String msg = "<html>To add an alert using a template you need<br>to type a symbol into the symbol field.</html>";
            JOptionPane.showMessageDialog(parentDlg, msg, "Symbol Required", JOptionPane.WARNING_MESSAGE);
            parentDlg.requestFocusInSymbolField();
        } else {
            Object source = ev.getSource();
            // Only hyperlink sources are handled; when a symbol is present, an event from any
            // other source does nothing.
            if (source instanceof JXHyperlink) {
                JXHyperlink link = (JXHyperlink) source;
                String text = link.getText();
                SymbologyInfo symbologyInfo = new SymbologyInfo(symbol);
                // When SymbologyInfo yields no symbology string, the raw typed symbol is shown in
                // the prompt instead.
                String symbolName = symbologyInfo.getSymbologySymbolString();
                if (symbolName == null) {
                    symbolName = symbol;
                }
                String msg = "<html>*NOTE – By using a template, any basic alerts configured will NOT be saved.";
                msg += "<br><br>" + "Optional Alert Message for " + symbolName + "<br>" +  text + " Alert." + "</html>";
                String initialNote = "";
                // With null selection values, showInputDialog shows a free text field prefilled
                // with the empty note; it returns the typed text, or null on cancel.
                String note = (String) JOptionPane.showInputDialog(
                        parentDlg,
                        msg,
                        "Alert Message",
                        JOptionPane.QUESTION_MESSAGE,
                        null,
                        null,
                        initialNote);
                if (note != null) { // if they did not hit cancel or escape
                    // An empty note still creates and sends the alert; only a null return from the
                    // prompt skips it.
                    Alert alert = template.createSymbolAlertFromTemplate(symbol, note);
                    AlertServerMessageUtil.sendAddAlert(alert.getMessage());
                    parentDlg.dispose();
                }
            }
        }
    }
}
