/*
 * Carries the inputs and results gathered while opening a popup ticket. These cover placement
 * (parent frame, component, bounds), the ticket (security type, custom ticket key, symbol), the
 * popup action and its attributes, the defaults action by name and as objects, a cycled target, a
 * default side and an error message. It only stores and returns what its setters receive, with no
 * logic or checks, so callers fill and read the fields in whatever order they need.
 */
package com.rentazo.fa.view.action;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.action.OrderTicketAction;
import com.rentazo.fa.data.plugin.action.defaultactions.PopupTicketAction;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket.SecurityType;

import java.awt.Component;
import java.awt.Rectangle;

public class PopupTicketParams {

	private ILFrame parentILFrame;
	private Component parentComponent;
	private Rectangle parentBounds;
	
	private SecurityType securityType;
	private String customTicketKey;
	
	private SymbolData symbolData;
	
	/**
	 * Null unless setError stores a message.
	 */
	private String error; // Message indicates problem.
	
	private PopupTicketAction popupAction;
	
	private OrderAttributes popupOrderAttributes;
	
	/**
	 * The name and the two action objects are set independently; nothing here keeps them
	 * consistent with each other.
	 */
	private String defaultsActionName;
	private OrderTicketAction defaultsAction;
	private OrderTicketAction defaultsOverrideAction;
	
	private NTarget cycledTarget;
	/**
	 * Starts at -1 rather than 0 until setDefaultSide is called.
	 */
	private int defaultSide = -1;
	
	/**
	 * Getters and setters pass references straight through, without copying or null checks.
	 */
	public ILFrame getParentILFrame() {
		return parentILFrame;
	}
	public void setParentILFrame(ILFrame parentILFrame) {
		this.parentILFrame = parentILFrame;
	}
	public Component getParentComponent() {
		return parentComponent;
	}
	public void setParentComponent(Component parentComponent) {
		this.parentComponent = parentComponent;
	}
	public Rectangle getParentBounds() {
		return parentBounds;
	}
	public void setParentBounds(Rectangle parentBounds) {
		this.parentBounds = parentBounds;
	}
	
	public SymbolData getSymbolData() {
		return symbolData;
	}
	public void setSymbolData(SymbolData symbolData) {
		this.symbolData = symbolData;
	}
	public SecurityType getSecurityType() {
		return securityType;
	}
	public void setSecurityType(SecurityType securityType) {
		this.securityType = securityType;
	}
	public String getCustomTicketKey() {
		return customTicketKey;
	}
	public void setCustomTicketKey(String customTicketKey) {
		this.customTicketKey = customTicketKey;
	}
	public String getDefaultsActionName() {
		return defaultsActionName;
	}
	public void setDefaultsActionName(String defaultsActionName) {
		this.defaultsActionName = defaultsActionName;
	}
	public OrderTicketAction getDefaultsAction() {
		return defaultsAction;
	}
	public void setDefaultsAction(OrderTicketAction defaultsAction) {
		this.defaultsAction = defaultsAction;
	}
	public OrderTicketAction getDefaultsOverrideAction() {
		return defaultsOverrideAction;
	}
	public void setDefaultsOverrideAction(
			OrderTicketAction defaultsOverrideAction) {
		this.defaultsOverrideAction = defaultsOverrideAction;
	}
	public String getError() {
		return error;
	}
	public void setError(String error) {
		this.error = error;
	}
	public PopupTicketAction getPopupAction() {
		return popupAction;
	}
	public void setPopupAction(PopupTicketAction popupAction) {
		this.popupAction = popupAction;
	}
	public OrderAttributes getPopupOrderAttributes() {
		return popupOrderAttributes;
	}
	public void setPopupOrderAttributes(OrderAttributes popupOrderAttributes) {
		this.popupOrderAttributes = popupOrderAttributes;
	}
	public NTarget getCycledTarget() {
		return cycledTarget;
	}
	public void setCycledTarget(NTarget cycledTarget) {
		this.cycledTarget = cycledTarget;
	}
	public int getDefaultSide() {
		return defaultSide;
	}
	public void setDefaultSide(int defaultSide) {
		this.defaultSide = defaultSide;
	}
}
