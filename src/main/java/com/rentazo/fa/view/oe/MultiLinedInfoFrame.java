/*
 * Shows a list of order-entry messages as rows in an OEMessageInfoView hosted inside a popup
 * frame. The constructor builds the view, makes closing hide the frame instead of disposing it,
 * and sizes the frame from the view's table through init and initGui. setDisplayInfo replaces the
 * rows, setVisible centres the frame on its parent the first time it is actually showing, and a
 * system property can keep it hidden. dispose releases the view and nulls infoView, so the view
 * methods must only be called before that.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.common.ui.NPopup;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.WindowConstants;

/**
 * Pop up frame that allows the user to view a list of messages.
 */
public class MultiLinedInfoFrame
        extends NPopup implements WindowListener {
               private static final long serialVersionUID = -5783440231640767741L;
    public static final String LAYOUT_ID = "OEMultiLineInfoF";
    public static final String FRAME_ID = "OEMultiLineInfoFrame";
    public static final String COPY_SELECTED_MENU = OrderEntryStrings.resourceHandler.getString("menu.label.copy.selected");
	private OEMessageInfoView infoView;
    private static final String title = OrderEntryStrings.resourceHandler.getString("title.account.combined.summary");
    OEAccountView.RowMenuItemHandler rowMenuHandler;
    NPopupMenu rowPopupMenu;
    public MultiLinedInfoFrame(Window parentFrame) {
        super(parentFrame, new OEMessageInfoView(FRAME_ID), 0,0, title);
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		// The cast relies on the popup holding the OEMessageInfoView passed to super above.
		infoView = (OEMessageInfoView) getComponentActual();
        init();
	}
	public void setViewFont(Font font) {
		infoView.setFont(font);
	}
    /**
     * Replaces all contents: the view is cleared, each message is wrapped in a row adaptor, and
     * one sort runs after every row is added. An empty list leaves an empty view.
     */
    public void setDisplayInfo(List<? extends OEMessage> messageList) {
        infoView.clear();
        for (Iterator<? extends OEMessage> iterator = messageList.iterator(); iterator.hasNext();) {
            OEMessage message = iterator.next();
            infoView.writeMessage(new MessageTableRowAdaptor(message));
        }
        infoView.sort();
    }
    /**
     * Set once the frame has been centred, by either setVisible or initGui, so later shows keep
     * wherever the frame was moved.
     */
    private boolean initialized = false;
    public void setVisible(boolean visible) {
        if (initialized == false && getJFrame().isShowing()) {
            ViewUtil.centerOnParent(getJFrame(), getContentPane(), true); 
            setLocation(getContentPane().getLocation());
            initialized = true;
        }
        // Boolean.getBoolean reads the system property; when it is "true", every call hides the
        // frame, even setVisible(true).
        boolean disabled = Boolean.getBoolean("disableCombineSelectedTradesFrame");
        if (!disabled) {
            super.setVisible(visible);
        } else {
            super.setVisible(false);
        }
    }
	public void init() {
		initGui();
	}
    public void initGui() {
        // Only the vertical insets are added, so the width stays the table width. Example: a
        // 400x200 table with insets top 30 and bottom 5 gives a 400x235 frame.
        Dimension dim = new Dimension(infoView.getTableWidth(), infoView.getTableHeight());
        Insets insets = getInsets();
        dim.height += (insets.top + insets.bottom);
        setSize(dim);

        // If the frame is not showing yet, centring is left to the first setVisible call.
        if (getJFrame().isShowing()) {
            ViewUtil.centerOnParent(getJFrame(), getContentPane(), true); 
            setLocation(getContentPane().getLocation());
            initialized = true;
        }
        setResizable(true);
    }
	public void deInit() {
		// do nothing
	}
	/**
	 * Nulling infoView makes a second dispose skip the view.
	 */
	public void dispose() {
		if (infoView != null) {
			infoView.dispose();
			infoView = null;
		}
		super.dispose();
	}
	public void handleUpdate(UpdateReceivedEvent event) {
		// do nothing
	}
	public void handleMessage(OEMessageReceivedEvent event) {
		// do nothing
	}
	public void handleServiceMessage(OEServiceChangedEvent event) {
		// do nothing
	}
	public String getLayoutID() {
		return LAYOUT_ID;
	}
	public String getFrameID() {
		return FRAME_ID;
	}
	/**
	 * Goes through setVisible so the system-property check still applies.
	 */
	public void windowClosing(WindowEvent e) {
		setVisible(false);
	}
	public void windowActivated(WindowEvent e) {
		// do nothing
	}
	public void windowClosed(WindowEvent e) {
		// do nothing
	}
	public void windowDeactivated(WindowEvent e) {
		Object obj = e.getOppositeWindow();
		if (obj instanceof OEAccountTabbedFrame) {
			
		}
	}
	public void windowIconified(WindowEvent e) {
		// do nothing
	}
	public void windowDeiconified(WindowEvent e) {
		// do nothing
	}
	public void windowOpened(WindowEvent e) {
		// do nothing
	}
}
