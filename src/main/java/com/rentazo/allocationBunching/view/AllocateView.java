package com.rentazo.allocationBunching.view;

import com.rentazo.allocationBunching.data.fields.AllocateFields;
import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;

/**
 * Allocation message table. It shows the AllocateFields columns without grid lines, allows a
 * single selection, and outlines the selected row.
 */
public class AllocateView extends AllocateAccountView {
	JMenuItem insertFieldMI;
	JMenuItem editFieldMI;
	/**
	 * Strings for internationalization support
	 */
	public static ResourceHandler resourceHandler = ResourceManager.getResourceHandler(
			"com.rentazo.allocationBunching.resources.AllocationBunchingBundle",
			IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

	public static String ALLOCATE_VIEW_NAME = resourceHandler.getResourceString("tab.name.order.allocateview");
																	
	private static OELogViewItem[] columnfieldIDs = AllocateFields.columnfieldIDs;
	private static OELogViewItem[] allColumnfieldIDs = AllocateFields.allColumnfieldIDs;

	/**
	 * @param frameID
	 */
	public AllocateView(String frameID) {
		// Starts with the default column set. getAllColumnFields returns the full set.
		super(frameID,columnfieldIDs);
		tableView.setName("oe.allocation.table.allocate.view");
		NSwingUtils.showGrid(tableView, false);
	}
	/**
	 * Initialiser called by the container after all UI components have been
	 * realised
	 */
	public void init() {
		installListeners();
	}

	public void deinit() {
	}

	/**
	 * @return String
	 */
	public String getViewName() {
		return ALLOCATE_VIEW_NAME;
	}
	/**
	 * @return String
	 */
	public String getViewID() {
		return "account.view.allocate";
	}
	/**
	 * @return OELogViewItem[]
	 */
	public OELogViewItem[] getAllColumnFields() {
		return allColumnfieldIDs;
	}
	/**
	 * @return OELogViewItem[]
	 */
	public OELogViewItem[] getColumnFields() {
		return columnfieldIDs;
	}

	/**
	 * Adds messages of the accepted types to the table.
	 */
	public void writeMessage(OEMessage message) {
		int type = message.getID();
		// Only message IDs 83 and 89 add a row. Every other message is ignored.
		switch(type) {
            case 83:
            case 89:
			{
				tableModel.addRow(new MessageTableRowAdaptor(message));
			}
		}
		
	}
	/**
	 * @param me
	 */
	public void doMouseReleased(final MouseEvent me) {

	}
	/**
	 * 
	 * @param me
	 */
	public void doMousePressed(final MouseEvent me) {
	}
	/**
	 * 
	 * @param me
	 */
	public void doMouseClicked(final MouseEvent me) {
	}
	/**
	 * @param rows
	 */
	public void trackExecution(final int[] rows) {
	}
	/**
	 * @param index
	 */
	public void trackOrder(final int index) {
	}
	/**
	 * @param e
	 */
	public void doMouseDoubleClicked(MouseEvent e) {
	}
	/**
	 * Installs listeners
	 */
	protected void installListeners() {
		// Clears the inherited row popup menu.
		rowPopupMenu = null;
	}
	/**
	 * @return Dimension The preferred dimensions of the table
	 */
	public Dimension getPreferredSize() {

		// Height is table plus header plus border insets, counted once against the header and once
		// against the table, plus 4. For example, table 200, header 20 and insets 2+2 give
		// 200+20+4+4+4 = 232.
		Dimension dim = tableView.getPreferredSize();
		dim.height += tableView.getTableHeader().getPreferredSize().height;

		// add in borders
        try{
            Border b = getBorder();
            if (b != null) {
                Insets insets = b.getBorderInsets(tableView.getTableHeader());
                if (insets != null)
                    dim.height += insets.bottom + insets.top;
            }
		} // header not added yet throws null pointer exception
        catch (NullPointerException e) {
        }
        // Any NPE is swallowed here too, so a size is always returned, just without these insets.
        try{
            Border b = getBorder();
            if (b != null) {
                Insets insets = b.getBorderInsets(tableView);
                if (insets != null)
                    dim.height += insets.bottom + insets.top;
            }
		} // header not added yet throws null pointer exception
        catch (NullPointerException e) {
        }
		// add extra pixels under the rows as a visual buffer
		dim.height += 4; 

		return dim;
	}
    /**
	 * @return configured scroll pane
	 */
	public JScrollPane createTable() {

    	JScrollPane scrollPane = super.createTable();
        
		// only one row can be selected on the allocation screen
		tableView.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
		// super paints first so the outline lands on top. Selected cells get three-pixel bands in
		// focusColor at the top and bottom edges.
		cellRenderer = new AllocateAccountView.ColorRenderer() {
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);

				int xi = 0;
				int yi = 0;
				int width = getWidth();
				int height = getHeight();				
								
				if(isSelected)
				{
					g.setColor(AllocateAccountView.focusColor);
					// top
					g.drawLine(xi, yi, width, yi);
					g.drawLine(xi, yi + 1, width, yi + 1);
					g.drawLine(xi, yi + 2, width, yi + 2);
					// bottom
					g.drawLine(xi, height - 1, width, height - 1);
					g.drawLine(xi, height - 2, width, height - 2);
					g.drawLine(xi, height - 3, width, height - 3);
				}
			}
		};
		
		return scrollPane;
	}
    
    public MessageTableRowAdaptor getSelectedRow(){
       int index = tableView.getSelectedRow();		
       return tableModel.getRow(index);
    }
}
