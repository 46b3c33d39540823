package com.rentazo.fa.view.oe.target.notify;

import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.tm.resource.TMImageBundle;
import com.rentazo.resources.ResourceHandler;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Provides rendering details for the TargetNotifyTable Accept column. Column displays an "Accept" button
 * which is disabled for any event that has been accepted.
 */
public class NotifyAcceptCellRenderer extends JButton implements TableCellRenderer {
	/**
	 * The same button instance is returned for every cell, so its state is set again on each call.
	 */
	static final ResourceHandler stringHandler = Resource.getResource(TradeManagerLangBundle.class);
	static final ResourceHandler imageHandler = Resource.getResource(TMImageBundle.class);
	
	private static final String ACCEPT = stringHandler.getResourceString("tm.notify.target.accept");
	/**
	 * The icon is loaded once, when the class loads, and shared by every renderer built with the
	 * default constructor.
	 */
	private static final Icon ACCEPT_ICON = ImageUtil.loadSVGIcon(imageHandler.getResource("tm.target.accept"));

	/** Construct a notify cell renderer with default accept title and icon */
	public NotifyAcceptCellRenderer() {
		this(ACCEPT, ACCEPT_ICON);
	}


	/**
	 * Constructs a NotifyCellRenderer object.
	 * 
	 * @param title the title to use on the button
	 * @param icon the icon to use on the button
	 */
	public NotifyAcceptCellRenderer(String title, Icon icon) {
		super(title, icon);
		setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.BLACK));
	}

	
	/**
	 * Constructs a NotifyCellRenderer object.
	 * 
	 * @param title the title to use on the button
	 */
	public NotifyAcceptCellRenderer(String title) {
		// This variant shows text only, with no icon.
		super(title);
		setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.BLACK));
	}
	
			
	/* (non-Javadoc)
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		boolean enabled = false;
		// A value that isn't a TargetNotifyMessage, including null, renders as a disabled button.
		if (value instanceof TargetNotifyMessage) {
			TargetNotifyMessage targetNotifyEvent = (TargetNotifyMessage) value;
			//disable the button if the event has been accepted
			boolean accepted = targetNotifyEvent.isAccepted();
			enabled = accepted ? false : true;
		}
		
		// This must run on every call. Otherwise the enabled state of the previously painted row
		// would carry over.
		setEnabled(enabled);  
		
		return this;
	}
	
}
