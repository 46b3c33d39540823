/*
 * Shows a dialog listing every alert function in a searchable tree and hands the chosen string to
 * the listener given to the constructor. The dialog passes itself to the tree panel as that
 * panel's listener. Both a string reported by the tree panel through setSelectedString and the
 * Insert button end by calling the outer listener and disposing the dialog.
 */
package com.rentazo.fa.view.alert.orders;

import com.rentazo.fa.data.alert.AlertFunction;
import com.rentazo.fa.data.alert.AlertFunctionCollection;
import com.rentazo.fa.view.NDialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings("serial")
public class AlertFunctionSelectionDialog extends NDialog implements StringTreePanelListener
{
    StringTreePanelListener listener;
    SearchableStringTreePanel<AlertFunction> fieldPanel;

    public AlertFunctionSelectionDialog(StringTreePanelListener listener)
    {
        // The listener also serves as the parent and the centring anchor, so it must be a
        // Container or the cast throws ClassCastException.
        super((Container)listener,"Function Selection",true);
        this.listener=listener;
        init();
    }

    private void init()
    {
        //init the panel
        setLayout(new BorderLayout());
        JPanel panel= new JPanel();
        panel.setLayout(new MigLayout("","[fill,grow]","[]10[fill,grow]"));

        //create the message bar
        String message="<html>To insert a function, double click it with the mouse or select it and press the insert button.</html>";
        JLabel label=new JLabel(message);

        //create the field panel
        fieldPanel= new SearchableStringTreePanel<AlertFunction>(this, AlertFunctionCollection.instance().getAll());

        //add stuff to the panel
        panel.add(label, "cell 0 0");
        panel.add(fieldPanel, "cell 0 1");

        //add panel to dialog
        add(panel,BorderLayout.CENTER);

        //create the button panel
        JButton insertButton= new JButton(new InsertAction());
        insertButton.setName("button.insert");
        JButton closeButton= new JButton(new CloseAction());
        closeButton.setName("button.close");
        JPanel buttonPanel= createButtonPanel(insertButton, closeButton);
        add(buttonPanel, BorderLayout.SOUTH);

        pack();
        // The explicit size replaces the packed size, giving a 400 by 500 dialog that the user can
        // resize.
        setSize(400,500);
        setResizable(true);
        setLocationRelativeTo((Container)listener);
        // The dialog is shown as the last step of construction.
        setVisible(true);
    }

    /**
     * A listener for the Insert button
     */
    class InsertAction extends AbstractAction
    {
        public InsertAction()
        {
            super("Insert"); //$NON-NLS-1$
        }

        public void actionPerformed(ActionEvent e)
        {
            // Whatever the tree panel reports as selected is forwarded, and the dialog then
            // closes.
            String selectedItem=fieldPanel.getSelectedItem();
            listener.setSelectedString(selectedItem);
            dispose();
        }
    }

    /**
     * A listener for the Close button
     */
    class CloseAction extends AbstractAction
    {
        public CloseAction()
        {
            super("Close"); //$NON-NLS-1$
        }

        public void actionPerformed(ActionEvent e)
        {
            dispose();
        }
    }

    @Override
    public void dispose()
    {
        super.dispose();
    }

    public void setSelectedString(String str)
    {
        listener.setSelectedString(str);
        dispose();
    }
}
