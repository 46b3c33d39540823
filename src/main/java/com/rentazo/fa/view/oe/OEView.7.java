package com.rentazo.fa.view.oe;

import com.google.common.base.Strings;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OERefIDsData;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.NumberSpinner;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.HTMLMessagePane;
import com.rentazo.fa.view.common.ui.PackVertically;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.helpers.OEConfirmPane;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.NCalendar;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Window;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Vector;
import javax.swing.DefaultComboBoxModel;
import javax.swing.FocusManager;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("serial")
public abstract class OEView extends View implements OEViewBaseline, OEViewListener,
												    OEToolBarHandler,
												    NSymbolChangedListener, OrderTypeFilter,
												    PackVertically {

    private static final String USER_VERIFICATION_PROMPT = resources.getResourceString("USER_VERIFICATION_Prompt");
 	private static final String USER_VERIFICATION_RESPONSE = resources.getResourceString("USER_VERIFICATION_Response");
	
 	private static final String YES_STR = resources.getResourceString("Yes_Str");
 	private static final String NO_STR = resources.getResourceString("No_Str");
 	private static final String OK_STR = resources.getResourceString("OK_Str");
 	private static final String CANCEL_STR = resources.getResourceString("Cancel_Str");

	/**
	 * Read once per view from a system property, in minutes; a non-numeric value makes
	 * construction fail with NumberFormatException.
	 */
	protected final long minExpirationGap = Long.parseLong(System.getProperty("minExpirationGap", "5" ));

	protected boolean disablePopupMenus = false;

	public static Logger svcLog = LoggerFactory.getLogger("oe.ticket.service");
	
	protected boolean isCustomDest = false;
	protected String customDestName = "";
	protected OEFieldDestination customDestParent = null;
	
	/**
	 * The master view is told only when a toolbar exists.
	 */
	@Override
	public void hideToolBar(){
		if (getToolBar() != null) {
			getToolBar().setVisible(false);
			if (getMasterView() != null)
				getMasterView().notifyToolBarVisible(false, this);
		}
	}
	
	@Override
	public void showToolBar(){	
		if (getToolBar() != null) {
			getToolBar().setVisible(true);
			if (getMasterView() != null)
				getMasterView().notifyToolBarVisible(true, this); 
		}
	}

	@Override
	public void toggleToolBar(Object source) {
		if (getToolBar() != null) {
			super.toggleToolBar(source);
			if (getMasterView() != null)
				getMasterView().notifyToolBarVisible(isToolBarVisible(), this); 
		}
	}
	
	/**
	 * With propagate set, the call goes through toggleToolBar(Object) so the master view is
	 * notified; otherwise super toggles without notifying it.
	 */
	@Override
	public void toggleToolBar(boolean propagate) {
		if (getToolBar() != null) {
			if (propagate)
				toggleToolBar(this);
			else
				super.toggleToolBar(this);
			}
	}
	
	public boolean isDisablePopupMenus() {
		return this.disablePopupMenus;
	}

	public void setDisablePopupMenus(boolean disablePopupMenus) {
		this.disablePopupMenus = disablePopupMenus;
	}		
	
	/**
	 * Both dimensions are overwritten, so only the Dimension object comes from the component's
	 * preferred size.
	 */
	public Dimension computePreferredSize(Font oeFont,JComponent comp, String string) {
		FontMetrics metrics = comp.getFontMetrics(oeFont);
		int width = metrics.stringWidth(string);
		Dimension size = comp.getPreferredSize();
		Insets in = comp.getInsets();
		int extra = 0;
		int height = metrics.getHeight();
		// Font height 15 with insets 2 and 2 gives 15 + 2 + 2 + 4 = 23.
		size.height = height + in.top + in.bottom+4;
		// A string 80 px wide with insets 3 and 3 gives 86.
		size.width = width+in.left + in.right+extra;
		return size;
		}
	
	/**
	* update expire combo's items based on the passed destination.
	**/
	protected void updateExpire(OEFieldDestination destination, OETermComboBox cboExpire) {

		// The current choice is kept across the rebuild; with none selected, the "oe.default.tif"
		// default is tried instead.
		Object saveExpire = cboExpire.getSelectedItem();
		cboExpire.removeAllItems();
		Vector<String> expireList = getExpireList(destination);
		// Sorts the vector returned by getExpireList in place before it becomes the model.
		Collections.sort(expireList);
		cboExpire.setModel(new DefaultComboBoxModel<String>(expireList));
		if (saveExpire == null) {
			saveExpire = CustomDefaultsUtil.getStringProperty(getSymbolData(),
					getDefaults(), getSubscribedSymbolRootString(), "oe.default.tif" );			 
		}
		
		// When the kept value is not offered by the new destination, destinations whose name
		// starts with this prefix fall back to "Reg".
		if (cboExpire.getItemIndex(saveExpire)<0) {
			String destString = destination.getDestination();			
			if (destString.toUpperCase().startsWith("JPMS-SOR")) {
				saveExpire = "Reg";
			}
			
		}
		cboExpire.setSelectedItem(saveExpire);
		svcLog.debug("expire field now has "+expireList.size()+" item(s), defaulted to: "+saveExpire);

	}

	protected String getIncorrectValueErrorMessage(ValueIncorrectException vie) {

		String errorStr = vie.getErrorMessage();
		// When disconnected, the connection message replaces the exception's own message.
		if (!isConnected()) {
			String key = "message.error.not.connected";
			errorStr = OrderEntryStrings.resourceHandler.getString(key);
		}
		Object hint = vie.getHint();

		return errorStr + ", " + hint.toString();

	}
	
	protected String getMissingValueErrorMessage(ValueUndefinedException vue) {

		String key = "message.error.missing.value";
		if (!isConnected()) {
			key = "message.error.not.connected";
		}
		String errorStr = OrderEntryStrings.resourceHandler.getString(key);
		Object hint = vue.getHint();
		return errorStr + ", " + hint.toString();

	}
	
	protected String getOrderErrorMessage() {

		String key = "message.error.missing.value";
		if (!isConnected()) {
			key = "message.error.not.connected";
		}
		return OrderEntryStrings.resourceHandler.getString(key);
	}

	protected void orderError() {

		String key = "message.error.missing.value";
		if (!isConnected()) {
			key = "message.error.not.connected";
		}
		OEViewLogUtil.showErrorMessage(key);

	}
	

	protected void missingValueError(ValueUndefinedException vue) {

		String key = "message.error.missing.value";
		if (!isConnected()) {
			key = "message.error.not.connected";
		}
		String errorStr = OrderEntryStrings.resourceHandler.getString(key);
		Object hint = vue.getHint();

		String message = "<HTML>" + errorStr + "<br>" + hint.toString() + "</HTML>";		
		message = message.replaceAll("\n", "<br>");
		String plainText = errorStr + ", " + hint.toString();
		OEConfirmPane.confirmWithMessage(this, message, plainText , false);
		
		hintMissingData(vue);
		
		StringOut.println(errorStr + ", " + hint.toString());			
	

	}
	

	protected void incorrectValueError(ValueIncorrectException vie) {
		

		String errorStr = vie.getErrorMessage();
		if (!isConnected()) {
			String key = "message.error.not.connected";
			errorStr = OrderEntryStrings.resourceHandler.getString(key);
		}
		Object hint = vie.getHint();

		// Newlines in the message or hint become line breaks in the HTML pane; the plain text
		// keeps them as they are.
		String message = "<HTML>" + errorStr + "<br>" + hint.toString() + "</HTML>";		
		message = message.replaceAll("\n", "<br>");
		String plainText = errorStr + ", " + hint.toString();
		OEConfirmPane.confirmWithMessage(this, message, plainText , false);
		
		// This compiles only because ValueIncorrectException is a ValueUndefinedException, so both
		// error kinds move focus to their hint control.
		hintMissingData(vie);
		
		StringOut.println(errorStr + ", " + hint.toString());

	}



	private void hintMissingData(ValueUndefinedException vue) {
		Object hintControl = vue.getHintControl();

		if (hintControl instanceof JComponent) {
			((JComponent)hintControl).requestFocus();
		}
	}

	protected OEField createField(int type, Object errorHint, Object obj) throws ValueUndefinedException {
		return createField(type, errorHint, obj, false);
	}
	
	/**
	 * The instanceof checks run in this order, and anything unmatched, a disabled combo without
	 * allowDisabledCombo, or a combo case that leaves retField null ends in
	 * ValueUndefinedException("Unknown data").
	 */
	protected OEField createField(int type, Object errorHint, Object obj, boolean allowDisabledCombo) throws ValueUndefinedException {

		if (obj instanceof NumberSpinner) {

			// Only the order type from the combo's selected string picks the case here; order
			// types 2 and 3 are the only ones that compare against the last trade price.
			SizeIncrementEditor ie = (SizeIncrementEditor) obj;
			return new OEFieldLong(type, ie.getInteger());

		}
		
		if (obj instanceof INCAIncrementEditor) {
			INCAIncrementEditor ie = (INCAIncrementEditor) obj;
			return new OEFieldLong(type, ie.getInteger());
		}

		if (obj instanceof JTextField) {

			JTextField jt = (JTextField) obj;
			return createFieldString(type, jt.getText(), errorHint, obj);

		}
		
		if (obj instanceof JComboBox) {
			
			JComboBox jcb = (JComboBox) obj;
			OEField retField = null;
			
			if (jcb.isEnabled() || allowDisabledCombo) {
			
				switch (type) {

					case 27:

						retField = createFieldOrderType((String) jcb.getSelectedItem(), jcb);
						break;
	
					case 30:
	
						retField = createFieldTradeRestriction((String) jcb.getSelectedItem());
						break;

					case 31:
		
						retField = createFieldTerm((String) jcb.getSelectedItem(), jcb);
						break;
	
					case 87:
	
						retField = createFieldAccountType((String) jcb.getSelectedItem());
						break;
	
					default:
	
						Object item = jcb.getSelectedItem();
						if (item instanceof OEFieldString) {
							if (type == 24) {
								retField = createFieldString(type, ((OEFieldString)item).getString(), errorHint, obj);
							} else if (type == 60) {
								retField = new OEFieldLong(type, ((OEFieldString)item).getID());
							}
						} else if (item instanceof String) {
							/***************
							 * check for custom destination and dest parent item name
							 */

							if (isCustomDest) {
								if (type == 42) {
									retField = createFieldString(type , customDestParent.getDestination(), errorHint, obj);

								} else if (type == 885) {
									retField = createFieldString(type, customDestParent.getDisplayString(), errorHint, obj);

								} else if (type == 888) {
									retField = createFieldString(type, customDestName, errorHint, obj);

								}
							} else {
								retField = createFieldString(type, (String) item, errorHint, obj);

							}
						} else if (item instanceof OEMessageAccount) {

							// Any exception while reading the account leaves retField null, so the
							// call ends in the "Unknown data" exception below.
							try {
								if (type == 24) {
									retField = createFieldString(type, ((OEMessageAccount) item).getAccountName(), errorHint, obj);
								} else if (type == 60) {
									retField = new OEFieldLong(type, ((OEMessageAccount) item).getAccountNumber());
								}
							} catch (Exception e) {
								// leave the field undefined
							}

						} else if (item instanceof OEFieldDestination) {
							if (type == 42) {
								retField = createFieldString(type, ((OEFieldDestination) item).getDestination(), errorHint, obj);

							} else if (type == 885) {
								retField = createFieldString(type, ((OEFieldDestination) item).getDisplayString(), errorHint, obj);

							} else if (type == 888) {
								retField = createFieldString(type, ((OEFieldDestination) item).getDisplayString(), errorHint, obj);

							}
						}
				}
				
			}
			if( retField != null ) {
				return retField;
			}
		}
		
		

		throw new ValueUndefinedException(type, "Unknown data", obj);


	}
	
	protected void addTerm(OEMessage message, OETermComboBox jcbExpire) 	
		throws ValueUndefinedException, ValueIncorrectException {
		addTerm( message, jcbExpire, true );
	}

	/**
	 * When the term is a GTD term, a missing or too-early end date either throws or, with
	 * showGTDError false, is silently left out; the label field at 427 is still added in both
	 * cases.
	 */
	protected void addTerm(OEMessage message, OETermComboBox jcbExpire, boolean showGTDError) 	
			throws ValueUndefinedException, ValueIncorrectException {
			
			String term = (String) jcbExpire.getSelectedItem();
	
			if (term != null) {
				message.replaceField( createFieldTerm(term, jcbExpire) );
	//
	// Adding GTD date and time field.
	//
				if (OETermComboBox.isGTD(term)){
					TimeZone eastern = TimeZone.getTimeZone("America/New_York");
					GregorianCalendar cal = new NCalendar(eastern);
					// minExpirationGap is in minutes, so the default 5 moves the earliest allowed
					// end time 5 * 60000 = 300000 ms past now.
					long currentTime = cal.getTimeInMillis() + minExpirationGap * 60000;			
					OEFieldDateTime endTime = jcbExpire.getGTDEndDate();
					if(endTime == null) {
						if( showGTDError ) {
							String errorStr = OrderEntryStrings.resourceHandler.getString("message.error.incorrect.value")+
								"\nThe expiration date/time is required for "+term+" orders. \n"+
								"Please reselect the order expiration to enter the date/time.";
							throw new ValueIncorrectException(31,
									 "OEFieldTerm", jcbExpire, errorStr);
						}
					}
					else if(endTime.getTime() <= currentTime) {
						if( showGTDError ) {
							String errorStr = OrderEntryStrings.resourceHandler.getString("message.error.incorrect.value")+ 
									"\nExpire Time has to be greater than Current Time + "+minExpirationGap+" minutes.";
							throw new ValueIncorrectException(31,
									 "OEFieldTerm", jcbExpire, errorStr);
						}
					}
					else {
						message.addField(endTime);
					}
				}
				// The expire label is added as field 65256 for every term when non-empty, not only
				// for GTD.
				String label = getExpireGTDLabel(jcbExpire);
				if( !Strings.isNullOrEmpty(label) ) {
					message.addField(new com.rentazo.fa.data.oe.OEFieldString(
							65256, label));
				}
				
			} else {
				throw new ValueUndefinedException(31,
										 "OEFieldTerm", jcbExpire);
			}
		
		}
	
	protected void addUserData(OEMessage orderMessage) {
		addUserData(orderMessage, getOrderSymbolData());
	}

	/**
	 * The toolbar ref ID takes priority; settings are consulted only when the toolbar is absent or
	 * its ref ID is null or empty.
	 */
	protected void addUserData(OEMessage orderMessage, SymbolData sd) {
		boolean refIDSet = false;
		OEToolBar toolBar = getToolBar();
		
		if (toolBar != null) {
			
			String refID = toolBar.getRefID();			
			if(refID != null && refID.length() > 0){
				orderMessage.replaceField(new OEFieldString(104, refID));	
				refIDSet = true;
			}
		}
		
		if (!refIDSet) {
			String refID = OESettingsData.getRefID(getOrderSymbolData());
			if(refID != null && refID.length() > 0){
				orderMessage.replaceField(new OEFieldString(104, refID));
			}
		}
	}
	
	/**
	 * Uses the same lookup order as addUserData, so the two must stay in step or a validated order
	 * could go out without field 104.
	 */
	protected boolean checkMandatoryRefIDValid() {
		if( !OERefIDsData.isRefIDMandatory() ) {
			return true;
		}
		
		boolean refIDSet = false;
		OEToolBar toolBar = getToolBar();
		
		if (toolBar != null) {
			
			String refID = toolBar.getRefID();			
			if(refID != null && refID.length() > 0){
				refIDSet = true;
			}
		}
		
		if (!refIDSet) {
			String refID = OESettingsData.getRefID(getOrderSymbolData());
			if(refID != null && refID.length() > 0){
				refIDSet = true;
			}
		}
		
		
		return refIDSet;
		
	}

	
	/**
	 * A label "Client Tag" gives "Client Tag [Ref ID]"; a label containing "ref" in any case is
	 * used as is; with no toolbar or label text, "Ref ID" is used.
	 */
	public String getRefIDMandatoryErrorMessage() {
       
		String fieldName = "Ref ID";
		
        OEToolBar toolBar = getToolBar();
        JLabel label = toolBar != null ? toolBar.getRefIDLabel() : null;
        if( label != null ) {
        	String name = label.getText();
        	if( name != null && !name.isEmpty() ) {
        		//see if toolbar label contains the key word: ref
        		if( name.toLowerCase().contains("ref") ) {
        			fieldName = name;
        		}
        		else {
        			fieldName = name + " [Ref ID]";
        		}
        		
        	}
        }
        String errormsg = "Order is missing required data:  " + fieldName;

        return errormsg;
    }

	
	/**
	 * Only the editor the order type needs is read, so the other editor may be null for that type;
	 * types 0 and 4 read neither.
	 */
	protected void addPrice(OEMessage message, OEFieldOrderType orderType, PriceIncrementEditor limitPrice,
											PriceIncrementEditor stopPrice) throws ValueUndefinedException {

		switch (orderType.getInteger()) {

			case 0:
			case 4: {

				message.addField(new OEFieldDouble(61, getLastTradePrice()));
				break;

			}

			case 1:
			case 32: {

				message.addField(new OEFieldDouble(61, limitPrice.getPrice()));
				break;
			
			}

			// Both field 61 and field 63 carry the stop price for this order type.
			case 2: {

				message.addField(new OEFieldDouble(61, stopPrice.getPrice()));
				message.addField(new OEFieldDouble(63, stopPrice.getPrice()));
				break;

			}

			case 3: {

				message.addField(new OEFieldDouble(61, limitPrice.getPrice()));
				message.addField(new OEFieldDouble(63, stopPrice.getPrice()));
				break;

			}
			default: {

				message.addField(new OEFieldDouble(61, limitPrice.getPrice()));
				break;

			}
		}

	}

	/**
	 * Checks that the stop price is on the right side of the market; if not, asks the user to confirm.
	 * @return false if the stop price is on the wrong side of the market and the user did not confirm
	 * @throws ValueUndefinedException
	 */
	protected boolean checkStop(int tradeType, OEFieldOrderType orderType, double stopPrice) throws ValueUndefinedException{
		boolean returnValue = true;

		switch (orderType.getInteger()){
			case 3:
			case 2: {

				double marketPrice = getLastTradePrice();

				// Trade types 2, 3, 5 and 6 need the stop at or below the last trade, 1, 4 and 99
				// at or above it; other types always pass.
				switch (tradeType) {
					case 2:
					case 3:
					case 5:
					case 6: {
						returnValue = (stopPrice <= marketPrice);
						break;
					}
					case 1:
					case 4:
					case 99: {
						returnValue = (stopPrice >= marketPrice);
						break;
					}

				    default:
				    	returnValue = true; 
				    	break;
				}

				break;

			}
            default: 
            	returnValue = true; 
		    	break;
		}

		if (!returnValue) {
	
			Window activeWidow = FocusManager.getCurrentKeyboardFocusManager()
					.getActiveWindow();
			int answer = JOptionPane
					.showConfirmDialog(
							activeWidow,
                            OrderEntryStrings.resourceHandler
                                    .getString("message.user.error.wrong.side"),
							OrderEntryStrings.resourceHandler
									.getString("message.title.informational"),
							JOptionPane.OK_CANCEL_OPTION);
			
			StringOut.println(USER_VERIFICATION_PROMPT+OrderEntryStrings.resourceHandler.getString("message.user.error.wrong.side"));
	 		StringOut.println(USER_VERIFICATION_RESPONSE+(answer == JOptionPane.OK_OPTION ? OK_STR : CANCEL_STR));		
	 		// Choosing OK overrides the wrong-side check and the order proceeds.
	 		if (answer == JOptionPane.OK_OPTION) {	
				returnValue = true;
			}
		}
	
		return returnValue;
	}
	
	/**
	 * Shows a confirmation dialog for the order; the ref ID can be edited
	 * there when allowed by the defaults.
	 * @param order The order to confirm
	 * @param displayPrice The displayed price of the order
	 * @param leaves The leaves quantity
	 * @return true if the user confirmed the order
	 */
	protected boolean verifyOrder(OEMessage order, String displayPrice, int leaves) {
		
		String message = "";
		String plainText= "";
	
		String symbol = NewOrderVerifier.getOrderSymbolDisplayString(order);
        // Expects fields 22, 24, 60, 26 and 87 to be present with these types; a missing or
        // different field throws here.
        int size = ((OEFieldLong)order.findField(22)).getInteger();
		String account = ((OEFieldString)order.findField(24)).getString();
		
		int accountNumber = ((OEFieldLong)order.findField(60)).getInteger();
		OEMessageAccount acc = OEServerConnection.getAccountCollection().getAccount(accountNumber);
		String accountName = "";
		if (acc != null) {
			accountName = acc.getDisplayName();
		}
		
		// Account display name "Main" with account "ACC1" shows "Main (ACC1)"; with no matching
		// account the name is empty and shows " (ACC1)".
		if (accountName.equalsIgnoreCase(account)) {
			accountName = account;
		} else {
			accountName = accountName + " (" + account +")";
		}
		
		int tradeType = ((OEFieldLong)order.findField(26)).getInteger();
		int accountType = ((OEFieldLong)order.findField(87)).getInteger();
		String ttStr = NewOrderVerifier.getTradeTypeHtmlString(tradeType, accountType);
		String ttPlainStr = NewOrderVerifier.getTradeTypeString(order);
		
		Font font = LAFSettings.getConfirmFont();
		if( font == null ) {
			font = FontList.getDefaultFont().deriveFont((float) ScaleUtil.deriveSize(14));
		}
		
		RefIDComboBox refIDCombo = null;
		JPanel jpPanel1 = new JPanel(new BorderLayout());

		// Boolean.valueOf gives false for a missing property, so ref ID editing is off unless the
		// default is set to "true".
		Boolean bAllowEditRefID = Boolean.valueOf( (getDefaults().getProperty( null, "oe.key.refrence.id.allow.edit" )));

		OEField refIDF = order.findField(104);

		if (refIDF instanceof OEFieldString && bAllowEditRefID) {

			refIDCombo = new RefIDComboBox();
			refIDCombo.setSelectedItem(refIDF == null ? "" : ((OEFieldString) refIDF).getString());

			JLabel jlRefID = new JLabel(OrderEntryStrings.LABEL_REF_ID);

			JPanel extraPanel = new JPanel(new FormLayout("5px:grow, right:default, 10px, left:pref, 5px:grow",
					"10px, default"));

			extraPanel.add(jlRefID, "2, 2");
			extraPanel.add(refIDCombo, "4, 2");

			View.changeFontStatic(extraPanel, font);

			jpPanel1.add(extraPanel, BorderLayout.SOUTH);
		}
		
		// Groups thousands, e.g. 1500 shows as "1,500".
		DecimalFormat sizeFormat = new DecimalFormat("###,###");
		if (order.isOption() || order.isFuture() || order.isFutureOption()) {
			
			message = "<html><center><b>" + ttStr + "</b> " + sizeFormat.format(size) + " contracts (LvsQnty: " + sizeFormat.format(leaves) +
			") " + "of <b>" + symbol + "</b>" + " at <b>" + displayPrice + "</b> per contract " + 
			"<br>on account : " + accountName + "</html>";

			plainText = ttPlainStr + " "+sizeFormat.format(size)+" contracts (LvsQnty: " + sizeFormat.format(leaves) + ") of "+symbol+
			" at "+displayPrice+" per contract on account : " + accountName;
		} else {
			
			message = "<html><center><b>" + ttStr + "</b> " + sizeFormat.format(size) +  " shares (LvsQnty: " + sizeFormat.format(leaves) + ")"+
			" of <b>" + symbol + "</b>" + " at <b>" + displayPrice + "</b> per share " + 
			"<br>on account : " + accountName + "</html>";

			plainText = ttPlainStr + " "+sizeFormat.format(size)+" shares (LvsQnty: " + sizeFormat.format(leaves)+") of "+symbol+
			" at "+displayPrice+" per share on account : " + accountName;
		}

		HTMLMessagePane jtpMessage = new HTMLMessagePane();
		jtpMessage.setText(message);

		jpPanel1.add(jtpMessage, BorderLayout.CENTER);
		jtpMessage.setText(message);
		
		int retValue = JOptionPane.showConfirmDialog(this, jpPanel1,
										OrderEntryStrings.resourceHandler.getString("message.title.confirmation"),
										JOptionPane.YES_NO_OPTION);
		StringOut.println(USER_VERIFICATION_PROMPT+plainText);
 		StringOut.println(USER_VERIFICATION_RESPONSE+(retValue == JOptionPane.YES_OPTION ? YES_STR : NO_STR));
 		
		// An edited ref ID is written back after the dialog whatever the answer, and only when it
		// is non-blank after trimming.
		if (refIDCombo != null) {
			String refID = ((String) refIDCombo.getSelectedItem()).trim();
			if (refID.length() > 0) {
				order.replaceField(new OEFieldString(104, refID));
			}
		}
				
		return retValue == JOptionPane.YES_OPTION;
	}	

}
