/*
 * Abstract toolbar holding filter inputs for user name, ref ID, main order ID and destination, a
 * symbol field with its toggle button, and an exchange combo box. Subclasses supply setSymbolText,
 * requestSymbolTextFocus and doSearch; the exchange combo calls doSearch on Enter and when an
 * exchange is selected. loadToolbarFromLayout and saveToolbarToLayout move the filter values to
 * and from SettingsData under keys made of the layout name plus one of the suffix constants.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.view.SymbolTextField;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.position.UserFilterTextField;
import com.rentazo.fa.view.toolbar.ShelfButtonSymbolToggle;
import com.rentazo.fa.view.toolbar.selection.ToolBarViewButtonFactory;
import com.rentazo.fa.view.toolbar.selection.ViewPropertyModel;

import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

public abstract class SymbolTFToolBar extends ToolBar {

    /**
     * Key suffixes appended to a layout name; e.g. layout name orders gives the key
     * orders.toolbar.filter.symbol.
     */
    public static String TOOLBAR_FILTER_SYMBOL_TOGGLE = ".toolbar.filter.symbol.toggle";
    public static String TOOLBAR_FILTER_SYMBOL = ".toolbar.filter.symbol";
    public static String TOOLBAR_FILTER_REFID = ".toolbar.filter.refid";
    public static String TOOLBAR_FILTER_MAIN_ORDERID = ".toolbar.filter.mainorderid";
    public static String TOOLBAR_FILTER_USERNAME = ".toolbar.filter.username";
    public static String TOOLBAR_FILTER_DEST = ".toolbar.filter.dest";
    public static String TOOLBAR_FILTER_EXCHANGE = ".toolbar.filter.exchange";
    
	
	protected final UserFilterTextField userNameTextField = new UserFilterTextField(6);
	protected final JTextField refIDTextField = new JTextField();
    protected final JTextField mainOrderIDTextField = new JTextField();
	protected final JTextField destTextField = new JTextField();
	protected final ShelfButtonSymbolToggle symbolButton = new ShelfButtonSymbolToggle();
	protected final SymbolTextField symbolTextField = new SymbolTextField();
	protected final ExchangeComboBox exchangeComboBox = new ExchangeComboBox() {
		// Searches when the Enter key is released, after super.actfKeyReleased has run.
		@Override public void actfKeyReleased(KeyEvent e) {
			super.actfKeyReleased(e);
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				SymbolTFToolBar.this.doSearch();
			}
		};
		// Item events come as a DESELECTED and SELECTED pair per change; reacting only to SELECTED
		// runs one search per new choice.
		@Override public void itemStateChanged(ItemEvent e) {
			super.itemStateChanged(e);
			if (e.getStateChange() == ItemEvent.SELECTED) {
				SymbolTFToolBar.this.doSearch();
			}
		};
	};
	
	
	
	/**
	 * Delegates with a null view, factory and property model.
	 */
	public SymbolTFToolBar()  { this(null, null, null, false, false); }
	public SymbolTFToolBar(View parentView, boolean useOriginalLayout, boolean includeToolToggleButton)  { this(parentView, null, null, useOriginalLayout, includeToolToggleButton); }
	
	public SymbolTFToolBar(View parentView,	ToolBarViewButtonFactory factory, ViewPropertyModel propertyModel, boolean useOriginalLayout, boolean includeToolToggleButton) {
		super(parentView, factory, propertyModel);	

		// Sizes the combo from a twelve-character prototype instead of measuring its items.
		this.exchangeComboBox.setPrototypeDisplayValue("mmmmmmmmmmmm");
	}	

	
	public abstract void setSymbolText(String value);
	public abstract void requestSymbolTextFocus();
	public abstract void doSearch();	
		
	/**
	 * The state travels as text so it can be stored under the symbol toggle key.
	 */
	public String getSymbolButtonState(){ return this.symbolButton.getButtonStateText(); }
	public void setSymbolButtonState(String value){ this.symbolButton.setButtonState(value); }
	
	public void requestFocusOnSymbol(){ this.symbolTextField.requestFocus(); }
	
	public String getCurrentSubscribeString(){
		return 	this.symbolTextField.getCurrentSubscribeString();
	}
	
	/**
	 * Note: do NOT use this method to set a new text. Instead call setSymbolText().
	 */
	public void setCurrentSubscribeString(String value, boolean bval){
		this.symbolTextField.setText(value, bval);
	}
	
	
	public String getUserNameTFText(){ return this.userNameTextField.getText(); }	
	public void setUserNameTFText(String value){ this.userNameTextField.setText(value); }
		
	public String getRefIDTFText(){ return this.refIDTextField.getText(); }	
	public void setRefIDTFText(String value){ this.refIDTextField.setText(value); }

    /**
     * Normalizes as it reads: null becomes empty, then the text is trimmed and uppercased and
     * written back if that changed it, so the field shows what is returned; e.g. " ab12 " returns
     * AB12 and the field then shows AB12.
     */
    public String getOrderIDTFText() {
        String value = this.mainOrderIDTextField.getText();
        if (value == null) {
            value = "";
        }
        String valueUpper = value.trim().toUpperCase();
        if (!valueUpper.equals(value)) {
            this.mainOrderIDTextField.setText(valueUpper);
        }

        return valueUpper;
    }

    /**
     * Applies the getter's trim and uppercase to non-null values; null goes to setText unchanged.
     */
    public void setOrderIDTFText(String value) {
        if (value != null) {
            value = value.trim().toUpperCase();
        }
        this.mainOrderIDTextField.setText(value);
    }

	public String getDestTFText(){ return this.destTextField.getText(); }	
	public void setDestTFText(String value){ this.destTextField.setText(value); }
	
	public void setExchangeDescString(String value){
		this.exchangeComboBox.setExchangeFromDescription(value);
	}
	
	public String getExchangeDescString(){
		return this.exchangeComboBox.getActf().getText();
	}
	
	
	/**
	 * A missing key reads as empty and leaves its field untouched. Returns true if any of user
	 * name, destination, ref ID, main order ID or symbol was loaded; the toggle and exchange alone
	 * never make it true, e.g. a layout holding only an exchange returns false.
	 */
	public boolean loadToolbarFromLayout(SettingsData layout, String layoutName){
		boolean doSearch = false;
       
        String symbolToggleStr = layout.get(layoutName + TOOLBAR_FILTER_SYMBOL_TOGGLE, "");
        if(symbolToggleStr.isEmpty() == false){
        	this.setSymbolButtonState(symbolToggleStr);
        }
        
        String userStr = layout.get(layoutName + TOOLBAR_FILTER_USERNAME, "");
        if(userStr.isEmpty() == false){
        	this.setUserNameTFText(userStr);
        	doSearch = true;
        }
        
        String destStr = layout.get(layoutName + TOOLBAR_FILTER_DEST, "");
        if(destStr.isEmpty() == false){
        	this.setDestTFText(destStr);
        	doSearch = true;
        }
        
        String refStr = layout.get(layoutName + TOOLBAR_FILTER_REFID, "");
        if(refStr.isEmpty() == false){
        	this.setRefIDTFText(refStr);
        	doSearch = true;
        }

        String orderIDStr = layout.get(layoutName + TOOLBAR_FILTER_MAIN_ORDERID, "");
        if (orderIDStr.isEmpty() == false) {
            this.setOrderIDTFText(orderIDStr);
            doSearch = true;
        }

        String symStr = layout.get(layoutName + TOOLBAR_FILTER_SYMBOL, "");
        if(symStr.isEmpty() == false){
        	this.setCurrentSubscribeString(symStr, false);
        	doSearch = true;
        }
        
        String exchangeStr = layout.get(layoutName + TOOLBAR_FILTER_EXCHANGE, "");
        if(exchangeStr.isEmpty() == false){
        	this.setExchangeDescString(exchangeStr);
        }
        
        return doSearch; 
	}
	
	
	 /**
	  * Reads the layout into the toolbar, the same as loadToolbarFromLayout, and returns its
	  * result.
	  */
	 public boolean loadLayoutFromToolbar(SettingsData layout, String layoutName){
        return this.loadToolbarFromLayout(layout, layoutName);
	 }
	 
	 	
	/**
	 * Writes only non-empty values, so an empty field writes nothing and any value already stored
	 * under that key stays in the layout. Reading the order ID here also normalizes the field's
	 * text to trimmed uppercase.
	 */
	public void saveToolbarToLayout(SettingsData layout, String layoutName){
		String symToggleStr = this.getSymbolButtonState();
		if(symToggleStr != null && symToggleStr.isEmpty() == false){
			layout.put(layoutName + TOOLBAR_FILTER_SYMBOL_TOGGLE, symToggleStr);
		}
		
		String symStr = this.getCurrentSubscribeString();
		if(symStr != null && symStr.isEmpty() == false){
			layout.put(layoutName + TOOLBAR_FILTER_SYMBOL, symStr);
		}
		
		String userStr = this.getUserNameTFText();
		if(userStr != null && userStr.isEmpty() == false){
			layout.put(layoutName + TOOLBAR_FILTER_USERNAME, userStr);
		}
		
		String destStr = this.getDestTFText();
		if(destStr != null && destStr.isEmpty() == false){
			layout.put(layoutName + TOOLBAR_FILTER_DEST, destStr);
		}
		
		String refStr = this.getRefIDTFText();
		if(refStr != null && refStr.isEmpty() == false){
			layout.put(layoutName + TOOLBAR_FILTER_REFID, refStr);
		}

        String orderIDStr = this.getOrderIDTFText();
        if (orderIDStr != null && orderIDStr.isEmpty() == false) {
            layout.put(layoutName + TOOLBAR_FILTER_MAIN_ORDERID, orderIDStr);
        }

        // The exchange is saved as the combo's typed text, which loading passes back to
        // setExchangeFromDescription.
        String exchangeStr = this.getExchangeDescString();
		if(exchangeStr != null && exchangeStr.isEmpty() == false){
			layout.put(layoutName + TOOLBAR_FILTER_EXCHANGE, exchangeStr);
		}
	}
	
}
