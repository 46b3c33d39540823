/*
 * Shows a ChartOptionsParentPane above an OK/Cancel button row and records whether the user
 * accepted. The constructor builds the layout, selects the starting tab, sizes and positions the
 * dialog and then shows it, so all panes exist before it appears. actionPerformed checks the
 * time-frame day count on OK, reverts the color scheme tab on Cancel and disposes the dialog.
 * Callers then read getOkButtonClicked and the pane's tabs.
 */
package com.rentazo.fa.view.chart;

import com.rentazo.fa.resources.lang.ChartLangBundle;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ChartOptionsDialog extends NDialog implements ActionListener {
    /**
     * Shared by all instances; the title and validation strings are looked up once, when the class
     * loads.
     */
    private static ResourceBundle resource = ResourceBundle.getBundle(ChartLangBundle.class.getName());
    private static final String TITLE = resource.getString("COD_Title");
    private static final String INVALID_MSG = resource.getString("CTF_InvalidMessage");
    private static final String INVALID_TITLE = resource.getString("CTF_InvalidTitle");
    protected ChartOptionsParentPane chartOptionsPane;
    protected boolean okButtonClicked = false;
    
    /**
     * Constructor for dialog.
     */
    public ChartOptionsDialog(Container frame, boolean modal, ChartOptions chartOptions, MultiChartView mChartView, int selectedIndex) {
        super(frame, TITLE, modal);
        setResizable(true);

        getContentPane().setLayout(new BorderLayout());

        JPanel infoPanel = new JPanel();
        infoPanel.setLayout(new BorderLayout());

        // The dialog listens to its own OK and Cancel buttons.
        getContentPane().add(createOkCancelButtonPanel(this, this, false), BorderLayout.SOUTH);

        chartOptionsPane = new ChartOptionsParentPane(chartOptions, mChartView);
        infoPanel.add(chartOptionsPane, BorderLayout.CENTER);

        infoPanel.setBorder(ViewDefaults.getTabbedPaneInsetsBorder());

        // Let's put these into the dialog
        getContentPane().add(infoPanel, BorderLayout.CENTER);
        // Applies the dialog font to every component added so far, so this call must come after
        // the additions above.
        View.changeFontStatic(getContentPane(), LAFSettings.getDialogFont());
        
        chartOptionsPane.setSelectedIndex(selectedIndex);
        pack();

        setDefaultLocation(frame);
        // Showing is the last step; for a modal dialog this call returns only after the dialog is
        // hidden or disposed.
        setVisible(true);
    }

    // Enter in a text field fires the dialog's action; such events are ignored
    boolean isEventFromJTextField(){
    	
    	// A new Exception supplies the current call stack. A frame whose class name contains
    	// "JTextField" and whose method name contains "postActionEvent" marks an event fired by
    	// Enter in a text field.
    	Exception e = new Exception();
    	StackTraceElement[] stackTrace = e.getStackTrace();
    	for (StackTraceElement stackFrame : stackTrace){
    		if (stackFrame.getClassName().contains("JTextField"))
    		if (stackFrame.getMethodName().contains("postActionEvent")){
    			return true;
    		}
    	}
    	
    	return false;
    }
    /*
     * @see ActionListener#actionPerformed(ActionEvent)
     */
    public void actionPerformed(ActionEvent ae) {
    	
    	if (isEventFromJTextField()){
    		
    		return;
    	}
        String command = ae.getActionCommand();
        boolean dispose = false;
        if (OK_STRING.equals(command)) {                                    
            // With no time-frame tab there is no day count to check.
            if (chartOptionsPane.getTimeFramePanel() == null) {
                okButtonClicked = true;
                dispose = true;
            } else if (chartOptionsPane.getTimeFramePanel().getNumOfDays() < 1) {
                JOptionPane.showMessageDialog(this, INVALID_MSG, INVALID_TITLE, JOptionPane.ERROR_MESSAGE);
            } else {
                okButtonClicked = true;
                dispose = true;
            }
        } else if (CANCEL_STRING.equals(command)) {
            okButtonClicked = false;
            // Cancel also reverts the color scheme tab, which was given the preview listener
            // passed to the parent pane.
            chartOptionsPane.getColorSchemePane().revert();
            dispose = true;
        }

        // Commands other than OK and Cancel leave the dialog open.
        if (dispose){
            dispose();
        }
    }

    public void dispose() {
        super.dispose();
        // Also disposes the pane, which releases its time-frame tab.
        chartOptionsPane.dispose();
    }

    public boolean getOkButtonClicked() {
        return okButtonClicked;
    }

    public ChartOptionsParentPane getChartOptionsPane() {
        return chartOptionsPane;
    }

}
