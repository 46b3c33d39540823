/*
 * Edits a pricing-formula basket cell. The table cell shows a button with the formula's display
 * string, while an undecorated modeless popup placed beside the cell holds separate buy and sell
 * price panels. Each call to getTableCellEditorComponent disposes the previous popup and builds a
 * new one, then defers filling, positioning and showing it to the event queue. The popup ends the
 * edit itself: OK writes both panels into the formula's parent basket entry and fires editing
 * stopped, while Cancel or loss of window focus fires editing canceled. A small arrow component
 * marks which side line matches the entry's current order side.
 */
package com.rentazo.fa.view.oe.nbasket.editor;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.PricingFormulaOEBAD;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.editor.LAFOrderColors;
import com.rentazo.fa.view.oe.nbasket.values.NBasketDefaultPricePanel;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

public class NBPricingFormulaBasketTableCellEditor extends AbstractCellEditor implements
        TableCellEditor, NBSuppressAutoEditCell
{
	/**
	 * Formula being edited. It is set at each edit start, returned unchanged by
	 * getCellEditorValue, and read by the popup's OK handler to reach the basket entry.
	 */
	private PricingFormulaOEBAD attr = null;
    private NBPricingFormulaPopup priceFormulaPopup = null;
    private NColoredButton priceFormulaField = null;
    /**
     * Reused on each positioning rather than reallocated; only calculatePopupPosition writes it.
     */
    private Point priceEditPopupLocation = new Point();  // screen location for the popup

	/////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTION & INIT
	/////////////////////////////////////////////////////////////////////////////
    public NBPricingFormulaBasketTableCellEditor()
    {
    	// One button is created here and returned for every edit session; only its font and text
    	// change per cell.
    	priceFormulaField = new NColoredButton();     
		priceFormulaField.setBackground(LAFSettings.getPanelBgColor());
		priceFormulaField.setForeground(LAFSettings.getLabelFgColor());
    }

	/////////////////////////////////////////////////////////////////////////////
    // implements TableCellEditor
	/////////////////////////////////////////////////////////////////////////////	
	public Object getCellEditorValue()
	{
		debug("getCellEditorValue");
		// Returns the same object that was handed in as the cell value; the OK path writes through
		// the parent basket entry and never reassigns this reference.
		return this.attr;
	}                              

	public Component getTableCellEditorComponent(
		final JTable table, Object value, boolean isSelected, final int row,
		final int column)
	{
        // dispose any old popup 
    	disposePopup();

		// The column's values must be non-null PricingFormulaOEBAD objects, since getDisplayString
		// is called on the next line.
		attr = (PricingFormulaOEBAD)value;
		priceFormulaField.setFont(table.getFont());
		priceFormulaField.setText(attr.getDisplayString());

    	// create new popup
        priceFormulaPopup = new NBPricingFormulaPopup(table, table.getFont());  

		// Deferred so the popup is filled, packed, placed and shown after the table has installed
		// the returned button; the runnable reads the attr and priceFormulaPopup fields at the
		// time it runs.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {			
				debug("show priceEditPopup");

				// set the pricing formula to be edited			
				priceFormulaPopup.setPricingFormula(attr);		
				
				// get cell bounds & calculate popup location
				Rectangle cellRect = table.getCellRect(row, column, true);		
				// The cell rectangle is in table coordinates; calculatePopupPosition converts it
				// to screen coordinates and writes priceEditPopupLocation.
				calculatePopupPosition(table, cellRect);
				priceFormulaPopup.setLocation(priceEditPopupLocation.x, priceEditPopupLocation.y);
				
				// show price formula entry
				priceFormulaPopup.setVisible(true);
			}
		});
		// priceFormulaField is the button shown in the cell while the popup edits the value
		
		return priceFormulaField;
	}

	/**
	 * Puts the popup's top-left corner at the cell's top-right corner, then flips it if it would
	 * run past the usable screen area. Example: a cell at screen x 1700 with width 80 gives x
	 * 1779; with a 300-wide popup and a screen whose last x is 1919, 1779+300 exceeds it, so x
	 * becomes 1700-300 = 1400.
	 */
	private void calculatePopupPosition(JTable table, Rectangle cellRect)
	{
		// The -1 offsets turn position plus size into the last pixel inside, e.g. x 100 and width
		// 80 give 179.
		final int xm1 = -1;
		final int ym1 = -1;
		
		// pack the popup so its preferred size is known
		priceFormulaPopup.pack();
		// Read after pack so the size reflects the panels just filled by setPricingFormula.
		Dimension popupSize = priceFormulaPopup.getPreferredSize();
		
		// convert cellRect to screen coordinates
		
		Point tableScreenPoint = table.getLocationOnScreen();
		int cellScreenX1 = cellRect.x + tableScreenPoint.x;
		int cellScreenY1 = cellRect.y + tableScreenPoint.y;
		int cellScreenX2 = cellScreenX1 + cellRect.width + xm1;
		int cellScreenY2 = cellScreenY1 + cellRect.height + ym1;

		// start with the priceFormulaPopup position adjacent (top-right corner) 
		
		priceEditPopupLocation.x = cellScreenX1 + cellRect.width + xm1;
		priceEditPopupLocation.y = cellScreenY1 + ym1;
				
		// find the screenBounds - use as small area as possible 
		// to avoid using an area that straddles screensBounds 
		
		Rectangle screenArea = ILFrame.getScreenBoundsUseable(cellScreenX1, cellScreenY1);			
		// If the top-left corner is on no usable screen, the top-right, bottom-left and
		// bottom-right corners are tried in that order; if all four give null, the popup keeps its
		// unadjusted position.
		if (screenArea == null)
		{
			screenArea = ILFrame.getScreenBoundsUseable(cellScreenX2, cellScreenY1);
			if (screenArea == null)
			{
				screenArea = ILFrame.getScreenBoundsUseable(cellScreenX1, cellScreenY2);
				if (screenArea == null)
				{
					screenArea = ILFrame.getScreenBoundsUseable(cellScreenX2, cellScreenY2);
				}
			}
		}
		
		if (screenArea != null)
		{			
			// adjust x,y if necessary to get the popup on screen
			
			int lastXOnScreen = screenArea.x + screenArea.width + xm1;
			int lastYOnScreen = screenArea.y + screenArea.height + ym1;
			// The horizontal and vertical flips are independent, so a cell near the lower-right
			// corner moves the popup both left and up; no check runs after a flip.
			if (priceEditPopupLocation.x + popupSize.width > lastXOnScreen)
			{
				priceEditPopupLocation.x = cellScreenX1 - popupSize.width;
			}
			if (priceEditPopupLocation.y + popupSize.height > lastYOnScreen)
			{
				priceEditPopupLocation.y = cellScreenY2 - popupSize.height;
			}  
		}
	}
	
	private static void debug(String text)
	{
		StringOut.println("NBPriceFormulaCellEditor" + " - " + text);
	}
    
    private void disposePopup()
    {
    	// dispose any old popup
		if (priceFormulaPopup != null)
        {
			priceFormulaPopup.dispose();
			priceFormulaPopup = null;
        }
    }

	/////////////////////////////////////////////////////////////////////////////
    // NBPricingFormulaPopup
	/////////////////////////////////////////////////////////////////////////////

	private class NBPricingFormulaPopup extends NDialog implements WindowFocusListener
	{
		private static final String CURRENT_STRING = "Current Order Side";
		
		/**
		 * The buy and sell panels differ only in their first constructor flag; each is filled from
		 * its own PricingData and writes back on OK.
		 */
		private NBasketDefaultPricePanel buyPricePanel = new NBasketDefaultPricePanel(true, false);
		private NBasketDefaultPricePanel sellPricePanel = new NBasketDefaultPricePanel(false, false);
		private CurrentSideArrow buyCurrentLabel = new CurrentSideArrow();
		private CurrentSideArrow sellCurrentLabel = new CurrentSideArrow();
		private final JPanel mainPanel = new JPanel();
		private CellConstraints cell = new CellConstraints();
		
		public NBPricingFormulaPopup(JComponent parent, Font font)
		{
			// Modeless, so the table stays usable; the window focus listener added in init closes
			// the popup when focus leaves it.
			super(parent, "Price Formulas", Dialog.ModalityType.MODELESS);
            init();
            
            // Applied after init so the table font reaches every component already added to the
            // content pane.
            View.changeFontStatic(this.getContentPane(), font);
		}

		private void init()
		{
			this.setMainPanel();
						
            this.setLayout(new BorderLayout());
            JPanel borderPanel = new JPanel(new BorderLayout());
            borderPanel.add(mainPanel, BorderLayout.CENTER);
            borderPanel.add(createOKCancelButtonPanel(), BorderLayout.SOUTH);
            borderPanel.setBorder(BorderFactory.createLineBorder(LAFSettings.getWindowBorderColor()));
            
            this.getContentPane().add(borderPanel, BorderLayout.CENTER);
            
            // Has no title bar or resize border; its size comes from the pack in
            // calculatePopupPosition.
            setUndecorated(true);
            setResizable(false);
            this.addWindowFocusListener(this);
		}
		
		private JPanel createOKCancelButtonPanel()
		{
	        JButton cancelButton = new JButton(CANCEL_STRING);
	        JButton OKButton = new JButton(OK_STRING);  
	        
	        cancelButton.addActionListener(e -> handleCancelAction());
	        OKButton.addActionListener(e -> handleOkAction());	        
	       
	        List<Component> buttonList = new ArrayList<>();
	        buttonList.add(OKButton);
	        buttonList.add(cancelButton);	        
	        
	        return createButtonPanelNew(buttonList, true, 4);
		}
		
		private void setMainPanel()
		{
			// layout for the entire window	        
	        FormLayout layout = new FormLayout(
	        		            "6dlu, default, 5dlu, left:default, 5dlu, left:default, 6dlu",  // columns
	        		            "3dlu, pref,    3dlu, pref,         5dlu, default, 1dlu, default, 3dlu");   // rows
	         
	        //add labels and fields	       
	        mainPanel.setLayout(layout);

	        // Seven columns and nine rows: rows 2 and 4 hold the buy and sell lines, with the
	        // arrow in column 2, the label in column 4 and the panel in column 6. Rows 6 and 8
	        // carry the help text across columns 4 to 6, and the odd rows and columns are spacing.
	        mainPanel.add(buyCurrentLabel,          cell.xy(2, 2));
	        mainPanel.add(buyPricePanel.getLabel(), cell.xy(4, 2));
	        mainPanel.add(buyPricePanel,            cell.xy(6, 2));

	        mainPanel.add(sellCurrentLabel,          cell.xy(2, 4));
	        mainPanel.add(sellPricePanel.getLabel(), cell.xy(4, 4));
	        mainPanel.add(sellPricePanel,            cell.xy(6, 4));

	        mainPanel.add(new JLabel("Price formulas are used to auto-fill the"), cell.xyw(4, 6, 3));
	        mainPanel.add(new JLabel("order price if a value is not entered"),    cell.xyw(4, 8, 3));	       
		}
		
		/**
		 * Copies the buy and sell PricingData into the panels and marks the current side; it runs
		 * each time the popup is shown, before the popup is packed.
		 */
		private void setPricingFormula(PricingFormulaOEBAD attr)
		{
			PricingFormulaOEBAD.PricingData buy  = attr.getBuyPricingData();
			PricingFormulaOEBAD.PricingData sell = attr.getSellPricingData();

			this.setPricePanel(buyPricePanel,  buy);
			this.setPricePanel(sellPricePanel, sell);
			
			// Requires the formula to have a parent basket entry.
			int entrySide = attr.getParentBasketEntry().getBasketOrderSideOE();
			this.setCurrentLabel(entrySide);
		}

		private void setCurrentLabel(int entrySide)
		{
			// Only the matching side's arrow is shown, colored for that side; a side that is
			// neither buy nor sell hides both arrows.
			if (OEFieldTradeType.isBuyType(entrySide))
			{
				buyCurrentLabel.setOrderSide(entrySide);
				buyCurrentLabel.setVisible(true);
				sellCurrentLabel.setVisible(false);
			}
			else if (OEFieldTradeType.isSellType(entrySide))
			{
				sellCurrentLabel.setOrderSide(entrySide);
				buyCurrentLabel.setVisible(false);
				sellCurrentLabel.setVisible(true);
			}
			else
			{
				buyCurrentLabel.setVisible(false);
				sellCurrentLabel.setVisible(false);
			}
		}  
		
		/**
		 * Each field of the PricingData maps one to one onto a panel setter; the parameter shadows
		 * the outer attr field.
		 */
		private void setPricePanel(NBasketDefaultPricePanel panel, PricingFormulaOEBAD.PricingData attr)
		{
			panel.setPriceType(attr.getPriceType());		
			panel.setPriceOffsetOperator(attr.getOperator());
			panel.setPriceOffsetValue(attr.getOffset());
		}

		private void handleOkAction()
		{
			// Removed first because disposing the window takes focus away from it, which could
			// otherwise run handleCancelAction and fire a canceled event after this edit is
			// stopped.
			this.removeWindowFocusListener(this);

			// Uses the enclosing editor's attr field, set when this edit began.
			BasketEntry entry = attr.getParentBasketEntry();	

			// update price & offset value attribute values
			buyPricePanel.updatePrice(entry);  
			sellPricePanel.updatePrice(entry); 
			
			// now terminate edit session
        	disposePopup();
        	// Fired after both panels have written to the entry, so the table reads the updated
        	// value.
        	fireEditingStopped();      	 
		}
		
		private void handleCancelAction()
		{        		
			// Removed here too, so the lost-focus event caused by disposing does not re-enter this
			// method.
			this.removeWindowFocusListener(this);
			
			// just cancel the edit session
        	disposePopup();
        	fireEditingCanceled();      	
		}
	
		///////////////////////////////////////////////////////////////////////////////
	    // interface WindowFocusListener
	    ///////////////////////////////////////////////////////////////////////////////

		public void windowGainedFocus(WindowEvent e) 
		{
			debug("focusGained");
			// Puts keyboard focus on the buy panel each time the popup gains focus.
			buyPricePanel.requestFocusType();
		}

		public void windowLostFocus(WindowEvent e) 
		{
			debug("focusLost");		
			// Clicking anywhere else, including back in the table, discards the popup's changes.
			handleCancelAction();
		}
	}
	
	/////////////////////////////////////////////////////////////////////////////
    // CurrentSideArrow
	/////////////////////////////////////////////////////////////////////////////
	private class CurrentSideArrow extends JLabel
	{
		/**
		 * The preferred size is scaled by ScaleUtil; prefW also caps the painted arrow width in
		 * paintComponent.
		 */
		int prefW = ScaleUtil.deriveSize(40); 
		int prefH = ScaleUtil.deriveSize(12);
		Color arrowColor = LAFSettings.getReadOnlyLabelColor();
	
		CurrentSideArrow()
		{
			setPreferredSize(new Dimension(prefW, prefH));			
		}
		
		public void setOrderSide(int side)
		{
			// Reset first, so a failed lookup falls back to the default color instead of keeping
			// the previous side's color.
			arrowColor = null;
			
			// set arrowColor to side's trade row bg color
			LAFOrderColors.SideEnum sideEnum = LAFOrderColors.SideEnum.lookup(side);
			if (sideEnum != null)
			{
				arrowColor = LAFSettings.getOrderColors().getTradeRowBgColor(
						sideEnum, LAFOrderColors.OrderStatusEnum.EXECUTED);
			}
			
			if (arrowColor == null)
			{
				// default arrow color
				arrowColor = LAFSettings.getReadOnlyLabelColor();
			}
		}
		
		@Override
		protected void paintComponent(Graphics g)
		{
			super.paintComponent(g);			

			// center arrow vertically & horizontally
			int x = 0;
			int y = 0;
			int h = getHeight();
			int w = getWidth();
        	
			FontMetrics fm = getFontMetrics(getFont());						
			// + binds tighter than |, so this is (ascent + 2) with its lowest bit set, always odd;
			// an ascent of 12 gives 14 | 1 = 15.
			int fontH = fm.getAscent() + 2 | 1;
			// The arrow is limited to fontH tall and prefW wide and centered in any larger
			// component; e.g. height 24 with fontH 15 gives y = 4 and h = 15.
			if (fontH < h)					
			{
				// center the arrows using fontH instead of getHeight()
				y = (h - fontH)/2;
				h = fontH;
			}
			
			if (prefW < w)
			{
				x = (w - prefW)/2;
				w = prefW;
			}
			
			// A zero-size component, as before the first layout, paints nothing beyond the label
			// itself.
			if (w==0 || h==0)
				return;     

			// Drawn on a copy so the antialiasing hint and color do not carry over to the caller's
			// Graphics.
			Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			
            Polygon fillPolygon = getArrowPolygon(x, y, w, h);
			g2.setColor(arrowColor);
			g2.fillPolygon(fillPolygon);

			g2.dispose();
		}
		
		/**
		 * Five points form a rectangular body with a triangular tip at mid-height on the right.
		 * Example: x 0, w 40, h 15 give halfH = 31/4 = 7 and pointWidth 7, so x becomes -7 and the
		 * points are (-7,0), (33,0), (40,7), (33,15), (-7,15); the tip ends at the given right
		 * edge.
		 */
		protected Polygon getArrowPolygon(int x, int y, int w, int h)
		{
			Polygon polygon = null;
			
			// rectangular body with a point on the right side

			// half the height, rounded
			int halfH = (2*h + 1)/4;
			
			// width of arrow point
			int pointWidth = halfH;			
			// Capped at half the width so a narrow arrow still keeps a body.
			if (pointWidth > w/2)				
			{
				pointWidth = w/2;
			}
			
			x -= pointWidth; // keep the point inside the given width

			polygon = new Polygon();
    		polygon.addPoint(x, 	   	        y);
    		polygon.addPoint(x+w,           	y);
    		polygon.addPoint(x+w+pointWidth,    y + halfH);
    		polygon.addPoint(x+w,            	y + h);
    		polygon.addPoint(x,              	y + h);

			return polygon;
		}
	}
}
