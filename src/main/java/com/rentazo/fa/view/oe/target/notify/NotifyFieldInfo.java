/*
 * Defines the columns of the Target Notify table, each with a display title, a property key, a
 * numeric message id and a Format. Every constant uses the three-argument constructor, so
 * getFormat returns null for all of them. toString returns the title, which is what a list or
 * combo box of these constants displays.
 */
package com.rentazo.fa.view.oe.target.notify;

import com.rentazo.fa.data.oe.OrderEntryStrings;

import java.text.Format;

/**
 * Target Notify table field enum. 
 */
public enum NotifyFieldInfo {

	/**
	 * The first five constants have negative ids and, apart from this one, titles taken from
	 * TargetNotifyMessage; the rest carry positive ids.
	 */
	EVENT_TYPE("Event", "notify.event.type.changed", -100),
	
	EVENT_INSTRUCTIONS(TargetNotifyMessage.NOTIFY_CHG_INSTRUCTIONS_TEXT, "notify.instructions.changed", -103),
	
	CLEAR(TargetNotifyMessage.NOTIFY_CLEAR_TEXT, "notify.dismiss.changed", -102),
	
	ACCEPT(TargetNotifyMessage.NOTIFY_ACCEPT_TEXT,  "notify.accept.changed", -101), 

	REMOVEREJECT(TargetNotifyMessage.NOTIFY_REJECT_TEXT,  "notify.reject.changed", -104),
	
	szOE_SYMBOL("Symbol", "notify.symbol.changed", 19),
	
	iOE_TTYPE("Side", "notify.side.changed", 26),
	
	szOE_TARGET_ASSIGNED_USER("AssgnUser", "notify.assigned.user.changed", 517),
	
	szOE_USERNAME_REF("UserNameRef", "notify.username.ref.changed", 891),
	
	dOE_PRICE("TgtPx", "notify.price.changed", 61),
	
	szOE_CURRENCY("Currency", "notify.currency.changed", 348),
	
	iOE_SHARES("TgtQty", "notify.shares.changed", 22),
	
	szOE_TARGET_PORTFOLIO_NAME("Portfolio", "notify.portfolio.changed", 717),
	
	iPORTFOLIO_TARGET_STATE("TgtStatus", "notify.target.state.changed", 36904),
	
	iOE_ANUMBER("Account", "notify.account.number.changed", 60),

	/**
	 * This title repeats the one on iOE_ANUMBER, so matching a column by its title alone cannot
	 * tell the two apart; this and the next constant have an empty property key.
	 */
	szOE_ACCOUNT("Account", "", 24),
	  	  
	szOE_ACCOUNT_SHORTNAME(OrderEntryStrings.LABEL_ACCT_SHORT, "", 145),
	
	sOE_DATETIME_RECEIVED_TIME("ChangeTime", "notify.datetime.received.changed", 112),
	
	iOE_TERM("Expire", "notify.portfolio.target_term.changed", 31),
		
	szOE_TEXT("Info", "notify.portfolio.target_info.changed", 45),
		
	szOE_TARGETMODIFY_USER("ModifyUser", "notify.modify.user", 1590),
		
	lPORTFOLIO_TARGET_ID("Target ID", "notify.portfolio.target_id.changed", 36903);
	
	
	private final String title;
	private final String property;
	private final int msgId;
	/**
	 * Callers must allow for null, since no constant here supplies a format.
	 */
	private final Format format;

	
	/**
	 * Instantiates a new notify field info.
	 */
	private NotifyFieldInfo(final String title, final String property, final int msgId) {
		this(title, property, msgId, null);
	}
	
	/**
	 * Instantiates a new notify field info.
	 */
	private NotifyFieldInfo(final String title, final String property, final int msgId, final Format format) {
		this.title = title;
		this.property = property;
		this.msgId = msgId;
		this.format = format;
	}
	
	
	/**
	 * Gets the title.
	 */
	public String getTitle() {
		return title;
	}


	/**
	 * Gets the property.
	 */
	public String getProperty() {
		return property;
	}


	/**
	 * Gets the msgid.
	 * 
	 * @return the msgid.
	 */
	public int getMsgId() {
		return msgId;
	}


	/**
	 * Gets the format.
	 * 
	 * @return the format.
	 */
	public Format getFormat() {
		return format;
	}


	//use title for display purposes
	public String toString() {
		return title;
	}
}
