package com.rentazo.fa.view.scrollticker.settings;

import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.scrollticker.data.TickerSettingsData;
import com.rentazo.fa.view.scrollticker.data.TrackModel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * This class is the primary container for the ticker properties
 * panels. Its purpose is to manage the "ok" and "cancel" buttons 
 * at the bottom of the properties settings window, as well as
 * to hold references to the primary panels that make up the
 * configuration properties.
 *
 */
public class TickerFieldsParentFrame extends NDialog {
	protected static final String OK_STRING = "OK";
	protected static final String CANCEL_STRING = "Cancel";
	protected static final String DEFAULT_STRING = "Make Default";

	protected JButton okButton;
	protected JButton cancelButton;
	protected JButton defaultButton;
	
	
	protected TickerSettingsData tickerSettingsData;	
	
	
	
	/**
	 * The primary panel that holds the controls 
	 * and logic for the customization of the the ticker.
	 * 
	 */
	protected TickerFormatPanel tickerFormatView;
	protected TrackModel trackModel;
	protected boolean okButtonClicked = false;
	protected ILFrame frame = null;

	public TickerFieldsParentFrame(TrackModel trackModel, ILFrame frame, String title, boolean modal){
		// frame must be non-null, since its window becomes the dialog owner.
		super(frame.getFrame(), title, modal);
		this.frame = frame;
		this.trackModel = trackModel;
		// init runs before pack so that pack sizes the dialog to the panels init adds.
		init();
		pack();
	
	}
	
	public void init(){
		this.setResizable(true);		
		setDefaultLocation(frame.getFrame());

		this.getContentPane().setLayout(new BorderLayout());

		tickerFormatView = new TickerFormatPanel(this);
		this.getContentPane().add(tickerFormatView, BorderLayout.CENTER);
		
		this.getContentPane().add(this.getButtonPanel(),BorderLayout.SOUTH);
		
		// The dialog font is applied after all children are added so that it reaches every one of
		// them.
		View.changeFontStatic(this.getContentPane(), LAFSettings.getDialogFont());
	}

	/**
	 * Generates the panel that will
	 * hold, and manage the button controls
	 * used within the properties frame.
	 * 
	 * @return the button control panel.
	 */
	protected JPanel getButtonPanel(){
		okButton = new JButton(OK_STRING);
		cancelButton = new JButton(CANCEL_STRING);
		defaultButton = new JButton(DEFAULT_STRING);
		
		
		
		// The default button is created and wired but hidden. It stays in the button list so
		// createButtonPanel still lays it out.
		defaultButton.setVisible(false);
		
		okButton.addActionListener(new WindowButtonActionListener());
		cancelButton.addActionListener(new WindowButtonActionListener());
		defaultButton.addActionListener(new WindowButtonActionListener());

		List<JButton> buttonList = new ArrayList<JButton>();
		buttonList.add(okButton);
		buttonList.add(cancelButton);
		buttonList.add(defaultButton);
		
		return this.createButtonPanel(buttonList);
		
	}
	
	
	
	public TickerSettingsData getTickerSettingsData(){
		// This re-reads from the track model on every call, so callers always get its current
		// object and the cached field follows it.
		tickerSettingsData = this.trackModel.getTickerSettingsData();
		return tickerSettingsData;
		
	}
	
	public boolean getOkButtonClicked(){
		return okButtonClicked;
	}

	/**
	 * The listener for the button controls. This
	 * class is used primarily for the OK and Cancel buttons
	 * in the properties dialog.
	 *
	 */
	class WindowButtonActionListener implements ActionListener{
		public void actionPerformed(ActionEvent e){
			// Dispatch uses the action command, which defaults to the button text compared
			// ignoring case. Renaming a label string changes which branch runs.
			String command = e.getActionCommand();			
			if (command.equalsIgnoreCase(TickerFieldsParentFrame.OK_STRING)){
				TickerFieldsParentFrame.this.okButtonClicked = true;
				TickerFieldsParentFrame.this.tickerFormatView.saveFieldSettings();
				TickerFieldsParentFrame.this.dispose();
			}else if(command.equalsIgnoreCase(TickerFieldsParentFrame.DEFAULT_STRING)){
				// This saves the fields and stores them as defaults, but the dialog stays open and
				// okButtonClicked is left unchanged.
				TickerFieldsParentFrame.this.tickerFormatView.saveFieldSettings();
				trackModel.saveDefaultProperties();
			}else{
				TickerFieldsParentFrame.this.okButtonClicked = false;
				TickerFieldsParentFrame.this.dispose();
			}
		}
		
	}

	public void dispose(){
		// Cleanup of the format panel runs before the window is released, on both OK and Cancel.
		this.tickerFormatView.cleanup();
		super.dispose();
	}
}
