package com.rentazo.fa.view.oe.target.notify;

import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.TransparencyUtil;
import com.rentazo.fa.view.common.ui.CustomTitle;
import com.rentazo.fa.view.common.ui.ShelfTitleAdapter;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.toolbar.HudFrame;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.EventListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTable;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.table.DefaultTableCellRenderer;

import net.miginfocom.swing.MigLayout;


/**
 * This class displays a onscreen tip for the Notify window over rows whose Instuctions have changed. Onscreen
 * tips are helpful if the cell text is clipped.
 */
public class NotifyChangeInstructionsRenderer extends DefaultTableCellRenderer implements MouseListener, MouseMotionListener {
	/**
	 * Shows a popup with the full Instructions text when the mouse moves onto a cell of that
	 * column. The renderer registers itself as the table's mouse listener.
	 */
	private final PopupFactory factory = PopupFactory.getSharedInstance();
	
	private int activeCol = 0;
	private int activeRow = 0;
	/**
	 * This is only set while rendering. Mouse events can only arrive after a render, because the
	 * listener is added here.
	 */
	private JTable table = null;
	
	private String cellTitle = TargetNotifyMessage.NOTIFY_CHG_INSTRUCTIONS_TEXT;
	
	/**
	 * Static, so one popup is shared by all instances. Moving within one table hides a popup
	 * opened from another.
	 */
	private static Popup popup = null;
	

	/* (non-Javadoc)
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, 
			boolean selected, boolean focus, int row, int col) {
		      
		//used for mousemoved and mouseentered/exited
	    this.table = table;
		
	    // Rendering runs once per cell, so the identity check keeps the listeners from being added
	    // again for the same table.
	    boolean addListener = true;

	    //find out if the table has this as a MouseListener already.
	    EventListener[] listeners = this.table.getListeners(MouseListener.class);
	    for (int i = 0; i < listeners.length; i++) {
	        if (listeners[i] == this) {
	          addListener = false;
	          break;
	        }
	      }
	    if (addListener) {
	    	this.table.addMouseListener(this);
	    	this.table.addMouseMotionListener(this);
	    }
	    
	    return super.getTableCellRendererComponent(table, value, selected, focus, row, col);
	}
	
	
	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public void mouseClicked(MouseEvent event) {
		
		
	}




	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	public void mouseEntered(MouseEvent event) {
		//reset to avoid toolip not showing if mouse is over the column and a cell is selected
		activeCol = -1;
		// -1 never matches a real cell, so the next move rebuilds the popup even over the same
		// cell.
		activeRow = -1;
		
	}




	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	public void mouseExited(MouseEvent event) {
		
		// Leaving the table hides the popup.
		if(popup != null) {
			popup.hide();
			popup = null;
		}
	}




	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	public void mousePressed(MouseEvent event) {
		
	}




	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	public void mouseReleased(MouseEvent event) {
		
	}




	/* (non-Javadoc)
	 * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
	 */
	public void mouseDragged(MouseEvent event) {
		
		
	}




	/* (non-Javadoc)
	 * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
	 */
	public void mouseMoved(MouseEvent event) {
		int col = table.columnAtPoint(event.getPoint());
		int row = table.rowAtPoint(event.getPoint());
		
		// columnAtPoint and rowAtPoint return -1 outside any cell. The active cell and popup are
		// left as they are.
		if (col < 0) {
			return;
		}
		
		if (row < 0) {
			return;
		}
		
		// The popup is only rebuilt when the cell changes, so moving within a cell keeps the same
		// popup.
		if (col != activeCol || row != activeRow) {
			if(popup != null) {
				popup.hide();
				popup = null;
			}
			// The active cell is recorded before the bounds guards, so an out-of-range cell is not
			// rechecked on every move.
			activeCol = col;
			activeRow = row;
			
			//guard against indices outside the current table bounds
			if (row >= table.getRowCount()) {
				return;
			}
			
			//guard here as well
			if (col >= table.getColumnCount()) {
				return;
			}

			try {
				//match the column by name
				String columnName = table.getColumnName(activeCol);
				// The column is matched by header title, so the check works wherever the column is
				// moved.
				if (columnName.equals(NotifyFieldInfo.EVENT_INSTRUCTIONS.getTitle())) {
					
					Object cellValue = table.getValueAt(row, col);
					// Non-String values, including null, show no popup.
					if (cellValue instanceof String) {
						String value = (String) cellValue;
						popup = createPopup(value, event.getXOnScreen(), event.getYOnScreen());
						popup.show();
					}		
				}
			} catch (Exception e) {
				// If createPopup throws, popup stays null because it is only assigned after a
				// successful return.
				StringOut.printException(e);
			}
			
		}
	}
	

	private Popup createPopup(String text, int x, int y) {
		JPanel contentPanel = new JPanel(new MigLayout());
		// Alpha 0 makes the panel fully transparent.
		contentPanel.setBackground(new Color(0, 0, 0, 0));
		Color fg = contentPanel.getForeground();
		Font font = null;
		if (table != null) {
			font = table.getFont();
		}
		// Falls back to the theme font when there is no table or the table has no font.
		if (font == null) {
			font = LAFSettings.getThemeFont();
		}
		CustomTitle customTitle = new CustomTitle(new ShelfTitleAdapter(cellTitle));
		customTitle.setTitleColor(fg);
		customTitle.setAlpha(1);
		customTitle.setFont(font);
		// The title spans the row, is at least 100 px wide, and ends the row.
		contentPanel.add(customTitle, "center, w min:100" + ", span" + ", wrap");
		JLabel info = new JLabel(text);
		info.setForeground(fg);
		info.setFont(font);
		contentPanel.add(info, "wrap");
	    
	    HudFrame hudFrame = HudFrame.getVisualRepresentation(contentPanel, x, y);
		Point popupLoc = ILFrame.getLocationForPopup(x, y, hudFrame.getContentPane().getSize());
		Popup popup = factory.getPopup(this, hudFrame.getContentPane(), popupLoc.x, popupLoc.y);
		// Making the window non-opaque is best effort. If there is no root pane, or its parent
		// isn't a Window, the popup is shown as is.
		try {
			JRootPane rp = hudFrame.getContentPane().getRootPane();
			Container rpCont = rp.getParent();
			TransparencyUtil.setWindowOpaque((Window)rpCont, false);
		} catch (NullPointerException e) {
			//do nothing
		} catch (ClassCastException e) {
			//do nothing
		}
		return popup;

	}
	
}
