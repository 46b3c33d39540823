/*
 * A modal dialog collects two leg symbols, a destination, a strategy and a pair name, then writes
 * them into a MonitoredPair. Each SymbolEntryField commits its text on Enter or focus loss and
 * hands it to a new SymbolSubscriber. The subscriber may first ask the server which exchange to
 * use, then listens on the portfolio until one symbol-changed event arrives. The field then stores
 * the SymbolData on the event thread and refreshes the default pair name. Callers use
 * showAndGetReply, call saveTo only when it returns true, and must call dispose afterwards;
 * prevSD1 and prevSD2 let user-typed names survive leg changes.
 */
package com.rentazo.fa.view.oe.pairsNew;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolExchangeReplyListener;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPair;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPairMgr;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.SymbolExchangeRequestListener;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.MessageFormat;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Lets user configure Monitored Pair 
 * with destination and strategy 
 */
public class NewPairsWizardDialog extends NDialog
{
	private static final String TITLE = "New Monitored Pair";
	/**
	 * Label texts also fill the {0} placeholder of REQUIRED_FIELD_ERROR, so renaming a label
	 * changes its validation message as well.
	 */
	private static final String LEG1_LBL = "Leg 1 Symbol";
	private static final String LEG2_LBL = "Leg 2 Symbol";
	private static final String DESTINATION_LBL = "Destination";
	private static final String STRATEGY_LBL = "Strategy";
	private static final String PAIR_NAME_LBL = "Pair Symbol Name";
	private static final String SAVE_STR = "Save";
	private static final String CANCEL_STR = "Cancel";

	private static final String SAVE_FAILED_TITLE = "Save Failed";
	private static final String SAVE_FAILED_MSG_1 = "Validation Failed";
	private static final String SAVE_FAILED_MSG_2 = "Please fix the following error(s) and try again: ";
	/**
	 * These two are joined in checkValid into one list item; the leading <br> works because the
	 * error dialog renders the message as HTML.
	 */
	private static final String NOT_UNIQUE_ERROR = ", if present, must be unique";
	private static final String INVALID_PREFIX_ERROR = "<br> and start with \"#\"";

	private static final String SYMBOLS_MATCH_ERROR = "The two pairs symbols cannot be the same";
	/**
	 * MessageFormat pattern: with PAIR_NAME_LBL it yields "Pair Symbol Name is required".
	 */
	private static final String REQUIRED_FIELD_ERROR = "{0} is required";
	
	private PairsStrategySelector strategySelector;		
	private PairNameField pairNameField;	
	private SymbolEntryField leg1SymbolField;	 
	private SymbolEntryField leg2SymbolField;
	private JButton saveButton;		
	private	JButton cancelButton; 
	 
	/**
	 * Becomes true only in doSaveAction after validation passes; showAndGetReply resets it, so
	 * closing the window any other way reports false.
	 */
	private boolean okPressed = false;
	
	/**
	 * Construct dialog.
	 * @param parent  Parent component needed to establish ancestry for dialog.
	 */
	public NewPairsWizardDialog(JComponent parent)
	{		
        super(SwingUtilities.getWindowAncestor(parent), TITLE, Dialog.ModalityType.DOCUMENT_MODAL);
        
		initComponents();
		initListeners();
		
		// The theme font is applied before pack so the packed size is measured with that font.
		View.changeFontStatic(this, LAFSettings.getThemeFont());
		
		pack();
        setLocationRelativeTo(parent);		
	}	
	
	/**
	 * Show dialog for user to get information from.  
	 * @return true if client should apply newly entered data, false if user canceled.
	 */
	public boolean showAndGetReply()
	{
		okPressed = false;	
		// Strategy selections are cleared on every showing, so a reused dialog makes the user
		// choose destination and strategy again.
		strategySelector.clearSelections();
		// The dialog is modal, so this blocks until doSaveAction or doCancelAction hides it, and
		// okPressed then holds the answer.
		setVisible(true);		
		return okPressed;
	}
	
	/**
	 * Saves the entered data to the given pair.
	 */
	public void saveTo(MonitoredPair mPair)
	{		
		// The name is trimmed and given a "#" prefix if missing: " ABC " becomes "#ABC"; a blank
		// field gives a null name.
		String pairsName = nullIfEmpty(pairNameField.getText());
		if (pairsName != null && !pairsName.startsWith("#")) {
			pairsName = "#" + pairsName;
		}
		mPair.setName(pairsName);
		
    	// Relies on checkValid having passed: a null destination or a leg with no SymbolData would
    	// raise NullPointerException here.
    	OEFieldDestination destField = strategySelector.getSelectedDestination();
    	String strategy = strategySelector.getSelectedStrategy();

    	mPair.setDest(destField.getDestination());
    	mPair.setExDest(strategy);
    	
    	// Index 0 is leg 1 and index 1 is leg 2; setSymbol gets the display form, while the
    	// subscribe string comes from the symbology info.
    	SymbologyInfo info1 = new SymbologyInfo( leg1SymbolField.getSymbolData().getRentazoSymbologyInfo() );
    	SymbologyInfo info2 = new SymbologyInfo( leg2SymbolField.getSymbolData().getRentazoSymbologyInfo() );
    	
    	mPair.setSymbol( 0, leg1SymbolField.getSymbolData().getDisplaySymbolString(false) );
    	mPair.setSymbol( 1, leg2SymbolField.getSymbolData().getDisplaySymbolString(false) );
    	
       	mPair.setSymbolSubscribeString( 0, info1.getSubscribedString() );
       	mPair.setSymbolSubscribeString( 1, info2.getSubscribedString() );
                	
    	// Called last, once name, destinations and both legs are set on the pair.
    	mPair.associateHandler(true);	
	}
	
	/** 
	 * Unsubscribe list listener.
	 * You must call this method at some point before cleaning up references to this dialog.
	 */
    public void dispose()
    {    	
    	// removeListeners disposes the strategy selector and both symbol fields, which drops their
    	// listeners and detaches their subscribers.
    	removeListeners(); 
    	   if (strategySelector != null)
    	   {
    		strategySelector.dispose();
    	   }
    	 super.dispose();
    }
	
    /** Returns whether the user pressed the Ok button. */
	public boolean isOkPressed()
	{
		return okPressed;
	}

	// 
	// Initialization code.
	//		
	
	/** Initialize and layout UIs. */ 
	private void initComponents()
	{
		// Create UIs.
		LAFFocusLabel leg1SymbolLabel = new LAFFocusLabel(LEG1_LBL);
		LAFFocusLabel leg2SymbolLabel = new LAFFocusLabel(LEG2_LBL);		

		leg1SymbolField = new SymbolEntryField();
		leg2SymbolField = new SymbolEntryField();
		
		leg1SymbolLabel.setLabelFor(leg1SymbolField);
		leg2SymbolLabel.setLabelFor(leg2SymbolField);
		
		strategySelector = new PairsStrategySelector(false);
      
		LAFFocusLabel pairNameLabel = new LAFFocusLabel(PAIR_NAME_LBL);
		pairNameField = new PairNameField();
		pairNameLabel.setLabelFor(pairNameField);
				
		saveButton = new JButton(SAVE_STR);
		cancelButton = new JButton(CANCEL_STR);
		
		CellConstraints cell = new CellConstraints();
		
		// -- Top labels Panel
		JPanel topLabelPanel = new JPanel(new FormLayout
			("default",
			"default, 1dlu:grow, default, 10dlu:grow, default, 1dlu:grow, default"));
		
		topLabelPanel.add(leg1SymbolLabel, cell.xy(1, 1));
		topLabelPanel.add(leg2SymbolLabel, cell.xy(1, 3));		
		// The selector supplies its own labels and combos, placed in rows 5 and 7 to match the
		// field panel.
		topLabelPanel.add(strategySelector.getDestinationLabel(), cell.xy(1, 5));
		topLabelPanel.add(strategySelector.getStrategyLabel(), cell.xy(1, 7));		
      
		JPanel topFieldPanel = new JPanel(new FormLayout
			("fill:default",
			"default, 1dlu:grow, default, 10dlu:grow, default, 1dlu:grow, default"));
		
		topFieldPanel.add(leg1SymbolField, cell.xy(1, 1));
		topFieldPanel.add(leg2SymbolField, cell.xy(1, 3));
		topFieldPanel.add(strategySelector.getDestinationCombo(), cell.xy(1, 5));
		topFieldPanel.add(strategySelector.getStrategyCombo(), cell.xy(1, 7));
		
		// Columns 2 and 4 hold labels and fields between 10dlu margins; row 2 carries the two
		// nested panels and row 4 the pair name.
		JPanel topPanel = new JPanel(new FormLayout
			("10dlu, default, 10dlu, fill:default, 10dlu:grow",
			"10dlu, fill:default, 10dlu, default, 10dlu:grow"));
		topPanel.add(topLabelPanel, cell.xy(2, 2));
		topPanel.add(topFieldPanel, cell.xy(4, 2));
		topPanel.add(pairNameLabel, cell.xy(2, 4));
		topPanel.add(pairNameField, cell.xy(4, 4));
		// One derived width is used on all four sides of the empty margin around the titled
		// border.
		int w = ScaleUtil.deriveSize(10);
		topPanel.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createEmptyBorder(w, w, w, w), 
			ViewDefaults.getTitleBorder("Create new Pair to Monitor")));
					
		// The growing first column pushes the buttons to the right, and grouping columns 2 and 4
		// gives Save and Cancel equal widths.
		FormLayout buttonLayout = new FormLayout
			("5px:grow, default, 5dlu, default, 5px", "2px, fill:default, 2px");
        buttonLayout.addGroupedColumn(2);
        buttonLayout.addGroupedColumn(4);
        LAFButtonbarPanel buttonPanel = new LAFButtonbarPanel(buttonLayout);
        buttonPanel.add(saveButton, cell.xy(2, 2));
       	buttonPanel.add(cancelButton, cell.xy(4, 2));
      
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(topPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		
		setComponentNames();
	}
	
	private void setComponentNames()
	{
		// Fixed component names identify the buttons and text fields independently of their label
		// text.
		saveButton.setName("button.save");
		cancelButton.setName("button.cancel");
		leg1SymbolField.setName("field.leg1Symbol");
		leg2SymbolField.setName("field.leg2Symbol");
		pairNameField.setName("field.pairSymbolName");
	}

	/** Adds necessary listeners to UIs.*/ 
	private void initListeners()
	{
		saveButton.addActionListener( e -> { doSaveAction(); });
		cancelButton.addActionListener( e -> { doCancelAction(); });
	}
	
	private void removeListeners()
	{
	    strategySelector.dispose(); 
	    leg1SymbolField.dispose();
	    leg2SymbolField.dispose();   
	}
		
	/** Closes dialog and notifies client the save was pressed. */
	
	private void doSaveAction()
	{
		/**
		 * Add error messages to this array list for each field being validated
		 **/
		ArrayList <String> errors = new ArrayList <String>();
		
		// Errors are appended in check order, which is also the order the user sees them listed.
		boolean isValid = checkValid(errors);
		if (isValid) 
		{
			okPressed = true;
			this.setVisible(false);			
		}
		else
		{
			// Example result for one missing leg: "<html><body>Validation Failed<br>Please fix the
			// following error(s) and try again: <br><ul><li>Leg 1 Symbol is
			// required</ul></body></html>"; the dialog stays open and okPressed is unchanged.
			StringBuffer sbuf = new StringBuffer();
			sbuf.append("<html><body>");
			sbuf.append(SAVE_FAILED_MSG_1).append("<br>");
			sbuf.append(SAVE_FAILED_MSG_2).append("<br>");
			sbuf.append("<ul>");
					for (String err : errors) {
						sbuf.append("<li>" + err);
					}
			sbuf.append("</ul>");
			sbuf.append("</body></html>");
			JOptionPane.showMessageDialog(this, sbuf.toString(),
						SAVE_FAILED_TITLE, JOptionPane.ERROR_MESSAGE);
		}
	}
		
	/** Closes dialog and notifies client the cancel button was pressed. */
	private void doCancelAction()
	{
		okPressed = false;
		this.setVisible(false);
	}
	
	/** Validates the entered fields, adding a message to errors for each problem found. */
	private boolean checkValid(ArrayList <String> errors)
	{
		// A leg's SymbolData stays null from commitEdit until the subscription reply arrives, so
		// text typed but not yet resolved counts as missing.
		SymbolData symbolData1 = leg1SymbolField.getSymbolData();
		SymbolData symbolData2 = leg2SymbolField.getSymbolData();
		
		if (symbolData1 == null) {
			errors.add(MessageFormat.format(REQUIRED_FIELD_ERROR, LEG1_LBL));
		}

		if (symbolData2 == null) {
			errors.add(MessageFormat.format(REQUIRED_FIELD_ERROR, LEG2_LBL));			
		}

		// The same-symbol check runs only when both legs and both symbology infos are present.
		if (symbolData1 != null && symbolData2 != null)
		{
			SymbologyInfo info1 = symbolData1.getRentazoSymbologyInfo();
			SymbologyInfo info2 = symbolData2.getRentazoSymbologyInfo();
			if (info1 != null && info2 != null)
			{
				if (info1.equalsIgnoreCenter(info2)) {
					errors.add(SYMBOLS_MATCH_ERROR);
				}
			}
		}
		
		OEFieldDestination destField = strategySelector.getSelectedDestination();
    	// A blank strategy is treated like no selection.
    	String strategy = nullIfEmpty( strategySelector.getSelectedStrategy() );
    	
    	if (destField == null) {
			errors.add(MessageFormat.format(REQUIRED_FIELD_ERROR, DESTINATION_LBL));
		} 
    	
    	if (strategy == null) {
			errors.add(MessageFormat.format(REQUIRED_FIELD_ERROR, STRATEGY_LBL));
		}
    	
    	String pairName = nullIfEmpty(pairNameField.getText());
		if (pairName == null) 
		{
			errors.add(MessageFormat.format(REQUIRED_FIELD_ERROR, PAIR_NAME_LBL));
		}
		else if (!MonitoredPairMgr.isNameValidForNewPair(pairName))
		{
			errors.add("Name" + NOT_UNIQUE_ERROR + INVALID_PREFIX_ERROR);
		}
    	
		return (errors.size() == 0);
	}
	
	/* -- Return null if str is null or empty */
	private static String nullIfEmpty(String str)
	{
		// Examples: "  " becomes null, " X " becomes "X", and null stays null.
		if (str != null) {
			str = str.trim();
			if (str.length() == 0) {
				str = null;
			}
		}
		return str;			
	}
	
	private class PairNameField extends JTextField implements FocusListener
	{
		PairNameField()
		{
			// 25 columns sets the preferred width only; text length is not limited.
			super(25);
			addListeners();			
		}
		
		public void dispose()
		{
			removeListeners();			
		}
		
		private void addListeners()
		{
			addFocusListener(this);
		}
		
		private void removeListeners()
		{
			removeFocusListener(this);
		}
		 
		/** Select all text on entering field.
		 * @see java.awt.event.FocusListener#focusGained(FocusEvent)
		 */
		public void focusGained(FocusEvent e)
		{
			selectAll();
		}		
		public void focusLost(FocusEvent e)
		{
		}
		
	}
	
	/**
	 * Symbol entry field that subscribes to the entered symbol
	 * whenever the text changes.
	 */
	private class SymbolEntryField extends JTextField implements ActionListener, FocusListener
	{
		/**
		 * sd stays null until a subscriber reply arrives; previousDisplaySymbol holds the last
		 * resolved display text and becomes "" after a null reply.
		 */
		private SymbolData sd = null;
		private SymbolSubscriber subscriber = null;
		private String previousDisplaySymbol = null;
		
		SymbolEntryField()
		{
			super(15);
			addListeners();			
		}
		
		public SymbolData getSymbolData()
		{
			return sd;
		}
		
		public void dispose()
		{
			removeListeners();
			if (subscriber != null)
			{
				// Disposing the subscriber clears its field reference, so a late reply is no
				// longer forwarded here.
				subscriber.dispose();
			}
		}
				 
		private void addListeners()
		{
			addActionListener(this); 
			addFocusListener(this);
		}
		
		private void removeListeners()
		{
			removeActionListener(this);
			removeFocusListener(this);
		}
		
		/** Select all text on entering field.
		 * @see java.awt.event.FocusListener#focusGained(FocusEvent)
		 */
		public void focusGained(FocusEvent e)
		{
			selectAll();
		}
		
		/*
         *  Commit edits on leaving field. 
		 */
		public void focusLost(FocusEvent e)
		{
			commitEdit();
		}

		/*
		 *  Commit edits on pressing enter(return).
		 *  @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
		 */
		public void actionPerformed(ActionEvent e)
		{
			// Enter and focus loss both run commitEdit.
			commitEdit();
		}

		/** Subscribe to the new symbol if different from the old */
		protected void commitEdit()
		{
			// Text that matches the last resolved symbol, ignoring case, is not resubscribed: with
			// "IBM" resolved, typing "ibm" keeps sd, while "MSFT" clears sd and starts a new
			// subscriber.
			String text = nullIfEmpty(getText());
			if (text != null) {
				if (!text.equalsIgnoreCase(previousDisplaySymbol))
				{
					sd = null; // Invalidate symbol data while new subscription happens.
					
					// The new subscriber is installed before the old one is disposed, so
					// setSymbolData's source check already rejects any reply from the old one.
					SymbolSubscriber prevSubscriber = subscriber;
					subscriber = new SymbolSubscriber(this, text);
					
					// Dispose the previous subscriber after assigning the new one.
					if (prevSubscriber != null)
					{
						prevSubscriber.dispose();
					}
				}
			}
			else {
				// Clearing the field drops the symbol data; the default pair name is recomputed
				// only if a symbol had been resolved before.
				sd = null;
				if (previousDisplaySymbol != null && previousDisplaySymbol.length() != 0) {
					previousDisplaySymbol = null;
					checkDefaultPairName();
				}
			}
		}
		
		/** Updates symbol data and view, ignoring a reply from a subscriber that is no longer current */
		public void setSymbolData(final SymbolData sd, int errorCode, final SymbolSubscriber source)
		{
			// Replies may come from another thread, so Swing state changes on the event thread;
			// the source check runs there too, dropping a reply whose subscriber was replaced
			// meanwhile.
			SwingUtilities.invokeLater( ()->{			
				if (source != subscriber) {
					return;
				}
				this.sd = sd;
				if (sd == null) {
					// Storing "" means any later non-blank text differs from it and triggers a new
					// subscription.
					previousDisplaySymbol = "";
				}else {
					previousDisplaySymbol = sd.getDisplaySymbolString(false);
				}
				setText(previousDisplaySymbol);
		
				// Each accepted reply may update the default pair name, since either leg may have
				// changed.
				checkDefaultPairName();
			}); // end of Runnable
		}
	}
	
	/**
	 * Serves one lookup for one field: it resolves the typed symbol, subscribes, forwards the
	 * first matching event, then unregisters itself.
	 */
	private class SymbolSubscriber implements NSymbolChangedListener, SymbolExchangeReplyListener
    {
       
    	private SymbolEntryField field;
    	
        public SymbolSubscriber(SymbolEntryField field, String inSymbol)
        {
        	// field must be set before processSymbol, because subscribeSymbol skips registration
        	// when field is null.
        	this.field = field;
            processSymbol(inSymbol);
        }
        
        public void dispose()
        {
        	field = null;
        }

        private void processSymbol(String inSymbol)
        {
            SymbologyInfo symbologyInfo = new SymbologyInfo();
            // True means the symbol has no default exchange, so a server exchange-list request is
            // sent and its reply reaches updateItem, which subscribes.
            boolean doExchangeConflict = initSymbologyInfoAndCheckConflicts(inSymbol, symbologyInfo);
            if (!doExchangeConflict)
            {
                subscribeSymbol (symbologyInfo);
            }
            else
            {
                doExchangeConflictCheck(symbologyInfo);
            }
        }
        
        private void subscribeSymbol(SymbologyInfo symbologyInfo)
        {
            if (field != null)
            {
                UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbologyInfo, this);
            }
        }
        
        public void symbolChanged(SymbologyInfo info, NSymbolChangedEvent event)
        {
            SymbolData sd = event.getSymbolData();
            // Only event type 1 is handled, matching getChangeTypeMask; field is copied and
            // cleared first so the field gets at most one reply.
            if (event.isEventType(1))
            {
            	// Save field in local variable, nulling out member field reference 
            	SymbolEntryField field = this.field;
            	this.field = null;
            	// Remove listener
            	UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, this);
            	if (field != null)
            	{
            		// Assign symbol data to editor
            		field.setSymbolData(sd, event.getError(), this);
            	}
            }
        }
        public int getChangeTypeMask()
        {
            // Mask 1 matches the isEventType(1) check in symbolChanged.
            return 1;
        }
        void doExchangeConflictCheck(SymbologyInfo symbologyInfo)
        {
            String subscribeSymbol = symbologyInfo.getSubscribedString();
            // This subscriber is passed as the reply listener, so the server's answer arrives in
            // updateItem.
            UserData.getMasterUser().getCurrentServerConnection().sendSymbolExchangeListRequest(
                subscribeSymbol, new SymbolExchangeRequestListener(NewPairsWizardDialog.this, 0, symbologyInfo, null, this));
        }

        /****************************
	     *  SymbolExchangeReplyListener methods
	     ****************************/

	    public boolean updateItem(String updatedSymbol, Object passThruParams)
	    {
	        // Subscribes with the exchange-qualified symbol returned by the server.
	        SymbologyInfo symbologyInfo = new SymbologyInfo(updatedSymbol);
	        subscribeSymbol(symbologyInfo);
	        return false;
	    }

	    private boolean initSymbologyInfoAndCheckConflicts(String inSymbol, SymbologyInfo symbologyInfo)
	    {
	        // Returns true only when the symbol is not a "#" pair or an option, has no exchange,
	        // the system property is unset, the conflict feature is enabled and the conflict list
	        // has no default for it; symbologyInfo is filled in along the way.
	        String newSymbol = (UserData.getMasterUser().getPortfolio()).getSubscribeString(inSymbol);
	        symbologyInfo.setSymbologyString (newSymbol);
	        symbologyInfo.updateSubscribedString();

	        // is it a pair? don't subscribe its legs
	        if (symbologyInfo.getSymbologySymbolString().startsWith("#")) return false;

	        // is it an option? --- don't do exchange conflict checking for it
	        if (symbologyInfo.isOption()) return false;

	        // no exchange conflict checking if a specific exchange is already specified
	        String exchangeStr = symbologyInfo.getExchangeCode();
	        if (exchangeStr!=null && exchangeStr.length() > 0)
	        {
	            return false;
	        }

	        // Allow back door disabling via a system property
	        if (Boolean.getBoolean("dontCheckMultipleExchanges"))
	        {
	            return false;
	        }

	        // check to see if exchange conflict checking is enabled
	        boolean symbolConflictEnabled = false;

	        SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
	        SettingsData settingsData = null;

	        if (settingsCollection!=null)
	        {
	            settingsData = settingsCollection.get ("SYMBOL_CONFLICTS_SETTINGS");
	            if (settingsData!=null)
	            {
	                symbolConflictEnabled = settingsData.getBoolean("FeatureEnabled", false);
	            }
	        }

	        // check to see if the backend features enables exchange conflict checking
	        if (!symbolConflictEnabled)
	        {
	            return false;
	        }

	        // settingsCollection is non-null here: a null collection leaves the flag false and
	        // returns above.
	        settingsData = settingsCollection.get ("SYMBOL_CONFLICTS_DATA");
	        if (settingsData!=null)
	        {
	            int symbolCount = settingsData.getInt("SymbolCount", 0);
	            String inSymbolDisplayString = symbologyInfo.getDisplayString();
	            // Each entry is "symbol,defaultExchange"; for "XYZ,N", symbolStr is "XYZ" and the
	            // default exchange is "N".
	            for (int i=0; i<symbolCount; i++)
	            {
	                // settings are "Symbol_0", "Symbol_1" etc, each holding "symbol,defaultExchange"
	                String symbolExchStr = settingsData.get("Symbol_" + i,"");
	                int commaIndex = symbolExchStr.indexOf(',');
	                String symbolStr = symbolExchStr.substring (0, commaIndex);
	                if(inSymbolDisplayString.equals(symbolStr))
	                {
	                    String defaultExchangeStr = symbolExchStr.substring(commaIndex + 1);
	                    // A listed symbol gets its default exchange added to the piped symbol
	                    // string, so no server request is needed.
	                    String symbolWithExchange = SymbologyInfo.addExchangeToPipedSymbolString(newSymbol, defaultExchangeStr);
	                    symbologyInfo.setSymbologyString (symbolWithExchange);
	                    symbologyInfo.updateSubscribedString();
	                    return false;
	                }
	            }
	        }
	        // Reached when the conflict list holds no default for this symbol, so the caller asks
	        // the server.
	        return true;
	    }
    }
  
	
	
	/**
	 * Legs that produced the last default name; a pair name still equal to that default is treated
	 * as not user-edited.
	 */
	private SymbolData prevSD1 = null;
	private SymbolData prevSD2 = null;
	/**
	 * With legs A and B giving default N1, changing leg 2 to C replaces N1 with the default for A
	 * and C, while a typed "MyPair" is kept; the prev legs update either way.
	 */
	private void checkDefaultPairName()
	{
		boolean doDefault = false;
		
		String name = nullIfEmpty(pairNameField.getText());
		if (name == null) {
			doDefault = true;
		}
		else {
			String prevDefaultPairName = MonitoredPairMgr.getDefaultName(prevSD1, prevSD2);
			if (name.equals(prevDefaultPairName)) 
			{
				// Pair name same as current default name... so set new default.
				doDefault = true;
			}
		}
		
		SymbolData sd1 = leg1SymbolField.getSymbolData();
		SymbolData sd2 = leg2SymbolField.getSymbolData();
		prevSD1 = sd1;
		prevSD2 = sd2;
		if (doDefault)
		{
			String defaultPairName = MonitoredPairMgr.getDefaultName(sd1, sd2);
			pairNameField.setText(defaultPairName);
			// Caret at 0 keeps the start of a long default name visible.
			pairNameField.setCaretPosition(0);
		}
	}
}
