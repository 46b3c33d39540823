/*
 * Done-away import dialog that adds an extras panel above a plain TableImportPane. The panel holds
 * "clear orders" and "report OATS" checkboxes and a from-date button. addComponents builds these
 * controls, and the connection's OEConnected message decides whether clearing is allowed. The
 * constructor then sets the extras panel's visibility, runs the superclass postInit directly and
 * shows the dialog. The getters read the checkbox states and the chosen date.
 */
package com.rentazo.fa.view.tableimport;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.oe.OEConnected;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.DoneAwayLangBundle;
import com.rentazo.fa.view.DateButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DoneAwayTableImportDialog extends TableImportDialog
{
	protected static final ResourceHandler doneAwayBundle = Resource.getResource(DoneAwayLangBundle.class);
	
	JCheckBox clearOrdersCB;
	JCheckBox reportOatsCB;
	JPanel cbPanel;
	DateButton dateButton;
	JPanel extraPanel;
	
	public DoneAwayTableImportDialog(Container parent, TIColumnDefinitions columnDefinitions, String inData, boolean getDoneAwayExtrasPanel)
	{
		super(parent, columnDefinitions, inData);
		// getDoneAwayExtrasPanel uses dateButton and cbPanel, so addComponents must have run
		// before this line.
		getDoneAwayExtrasPanel().setVisible(getDoneAwayExtrasPanel);
		
		// Immediately kick off the postInit
		doPostInitNow();
		
		// Show ourselves
		this.setVisible(true);
	}
	
	// Runs the superclass post-init directly, since postInit itself is overridden to do nothing
	private void doPostInitNow() {
	    // The superclass postInit runs only through this call, at the end of construction, after
	    // the extras panel's visibility is set.
	    super.postInit();
	}
	
	protected void postInit()
    {
      // Do nothing
      // Instead doPostInitNow will just get called immediately
    }
	
	public void addComponents(Container parent, TIColumnDefinitions columnDefinitions, String inData)
	{
		JButton okButton, cancelButton;
		ArrayList<JButton> buttonList;
		JPanel buttonPanel;
		
		tableImportPane = new TableImportPane(columnDefinitions, inData);
		
		clearOrdersCB = new JCheckBox(doneAwayBundle.getString("DoneAway_Clear"));
		reportOatsCB = new JCheckBox(doneAwayBundle.getString("DoneAway_ReportOATS"));
		
		cbPanel = new JPanel(new BorderLayout());
		cbPanel.add(clearOrdersCB,BorderLayout.NORTH);
		cbPanel.add(reportOatsCB,BorderLayout.SOUTH);
		
		// Report OATS disabled if Clear Orders is unchecked
		clearOrdersCB.addItemListener(new ItemListener()
	      {
	         public void itemStateChanged(ItemEvent event)
	         {
	            // Unchecking clear forces report OATS off and disabled. Checking clear enables
	            // report OATS but leaves it unchecked, so the user has to opt in each time.
	            if ( event.getStateChange() == ItemEvent.DESELECTED )
	            {
	               reportOatsCB.setSelected(false);
	               reportOatsCB.setEnabled(false);
	            }
	         	else if ( event.getStateChange() == ItemEvent.SELECTED )
	         	{
                 reportOatsCB.setEnabled(true);
                 reportOatsCB.setSelected(false);
	         	}
	         }
	      });
		
		// The OEConnected message is null if none was received,
		// so only apply this logic when it is present
		OEConnected oeConnect = OEServerConnection.getConnectedMessage();
		// With no OEConnected message, both checkboxes keep their defaults: enabled and unchecked.
		if (oeConnect != null) {
			// Disable clearing of orders unless it is allowed
			boolean doClear = oeConnect.canClearDoneAway();
			clearOrdersCB.setEnabled(doClear);
			// Clear is still unchecked at this point, so report OATS starts disabled whenever
			// doClear holds.
			reportOatsCB.setEnabled(doClear && clearOrdersCB.isSelected());
			
			// If we are SAC then ensure the clear checkbox is always selected
			if ( doClear && CompanyBrand.isSAC() )
			{
				// setSelected fires the listener above, which enables report OATS. Under SAC with
				// clearing allowed, the dialog therefore opens with clear checked and report OATS
				// enabled but unchecked.
				clearOrdersCB.setSelected(true);
			}
		}
	
		// Must be created before getDoneAwayExtrasPanel runs at the end of this method, because
		// that method sets its calendar.
		dateButton = new DateButton();
		
		okButton = new JButton(OK_STRING);
		cancelButton = new JButton(CANCEL_STRING);
		
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		
		buttonList = new ArrayList<JButton>();
		buttonList.add(okButton);
		buttonList.add(cancelButton);
		buttonPanel = createButtonPanel(buttonList);
		installKeyboardActions(okButton, cancelButton);
		
		getContentPane().add(getDoneAwayExtrasPanel(), BorderLayout.NORTH);
		getContentPane().add(tableImportPane, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
	}
	
	public boolean isClearOrders()
	{
		return(clearOrdersCB.isSelected());
	}
	
	public boolean isReportOats()
	{
		return(reportOatsCB.isSelected());
	}
	
	public Date getFromDate()
	{
		return(dateButton.getCalendar().getTime());
	}

	/**
	 * Built on the first call and cached in extraPanel, so later calls return the same panel.
	 */
	public JPanel getDoneAwayExtrasPanel() 
	{
		if ( extraPanel == null )
		{
			// The from-date defaults to the current time; getFromDate returns it unless the user
			// picks another date.
			dateButton.setCalendar(new GregorianCalendar());
	  		
			JLabel dateLabel = new JLabel(doneAwayBundle.getString("DATID_FromDate"));
			
			// The checkbox panel goes in column 1, the date label in column 3 and the date button
			// in column 5, with 10dlu and 1dlu gaps between them.
			FormLayout layout = new FormLayout("p, 10dlu, p, 1dlu, p", "p");
			PanelBuilder builder = new PanelBuilder(layout);
			CellConstraints cc = new CellConstraints();
			builder.add(Box.createHorizontalGlue(), cc.xy(1, 1));
			builder.add(cbPanel, cc.xy(1, 1));
			builder.add(dateLabel, cc.xy(3, 1));
			builder.add(dateButton, cc.xy(5, 1));
			extraPanel = builder.getPanel();
			extraPanel.setBorder(ViewDefaults.getTitleBorder(doneAwayBundle.getString("DATID_DefaultsTitle"), 0, 5));
		
			View.changeFontStatic(extraPanel, LAFSettings.getDialogFont());
		}
		
		return extraPanel;
	}
}
