package com.rentazo.fa.view.algoGenetics;

import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.TransparencyUtil;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.toolbar.HudFrame;
import com.rentazo.util.ScaleUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.EventListener;

import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.miginfocom.swing.MigLayout;

// Begin class AGLogTableCellRenderer
@SuppressWarnings("serial")
public class AGLogTableCellRenderer extends DefaultTableCellRenderer implements MouseListener,MouseMotionListener
//      Renders log table cells as a single line of text and shows the full
//      cell text in a popup while the mouse hovers over a cell. Class inherits
//      DefaultTableCellRenderer class and overrides paintComponent() method.
//      Black text and grey background are used.
{
    protected JTable table;
    protected Object value;
    protected boolean isSelected;
    protected boolean hasFocus;
    protected int row,column;
    protected int fontHeight;
    protected Font tableFont;
    protected FontMetrics fontMetrics = getFontMetrics(tableFont);
    private final PopupFactory factory = PopupFactory.getSharedInstance();
    /**
     * The cell last seen under the mouse. A popup is rebuilt only when the pointer reaches a cell
     * different from this pair.
     */
    private int activeCol = 0;
    private int activeRow = 0;

    private String cellTitle = "";
    /**
     * Static, so every renderer instance (one per column) shares one popup reference, and any of
     * them can hide a popup another one created.
     */
    private static Popup popup = null;

    public AGLogTableCellRenderer() {
    }

    /**
     * Called for each cell painted. The listener scan below therefore runs on every paint and
     * keeps this renderer from being added to the table more than once.
     */
    public Component getTableCellRendererComponent(
            JTable table, Object value,
            boolean isSelected, boolean hasFocus,
            int row, int column)
//      Returns a reference to the table cell renderer component. Retrieves default table cell renderer
//      component by calling DefaultTableCellRenderer.getTableCellRendererComponent() method.
//      Registers this renderer as mouse listener on the table once.
//      Arguements in the method are:
//          table= JTable that is asking the renderer to draw.
//          value= the value of the cell to be rendered; it is up to the renderer to
//              define and interpret the value.
//          isSelected= true is cell is to be rendered with selection highlighting.
//          hasFocus= true is cell is to be rendered with the border indicating
//              that it has the focus.
//          row= row index of the cell being drawn; when drawing the header,
//              the value of row is -1.
//          column= column index of the cell being drawn.
    {
        this.table = table;
        this.value = value;
        // A null cell is stored as an empty string, so paintComponent and toString can call
        // value.toString() without a null check.
        if (this.value == null) this.value = "";
        this.isSelected = isSelected;
        this.hasFocus = hasFocus;
        this.row = row;
        this.column = column;

        boolean addListener = true;

        EventListener[] ev = this.table.getListeners(MouseListener.class);

        for (int i = 0; i < ev.length; i++){
            if(ev[i] == this){
                addListener = false;
                break;
            }
        }

        if (addListener){
            this.table.addMouseListener(this);
            this.table.addMouseMotionListener(this);
        }

        // The superclass call sets the font from the table. That call lands in the overridden
        // setFont, which refreshes tableFont and fontHeight on every render.
        return super.getTableCellRendererComponent(
                table, value, isSelected, hasFocus, row, column);
    }

    public void setFont(Font tableFont)
//          Sets the font used by this cell renderer
//          Arguements in the method are:
//              tableFont= reference to the default font of an object.
//          Sets the font used by this cell renderer to the value specified
//          in tableFont.
    {
        // super.setFont is never called, so the component's own font property stays unchanged.
        // Painting uses tableFont only.
        this.tableFont = tableFont;
        fontMetrics = getFontMetrics(tableFont);
        // fontHeight is the baseline y in paintComponent. With an ascent of 12 the baseline is at
        // y = 12, so glyph tops meet the top of the cell.
        fontHeight = fontMetrics.getAscent();
        // use getAscent() which does not include any padding;
        // getHeight() includes a little bit of "padding" below the text baseline
    }

    public void paintComponent(Graphics g)
//          Paints the cell value as a single line of text.
//          Arguement in the method is:
//              g= class which allows an application to draw onto components
//                  that may be displayed on the screen.
//          Default values such as text font, foreground and background colors
//          are set.
    {
        // Colors are fixed, so the selection and focus state passed to the renderer never change
        // how a cell looks.
        Color fgColor=Color.BLACK;               //set foreground
        Color bgColor=new Color(200,200,200,255);//set background color
        g.setFont(tableFont);
        int cellRectWidth=getWidth();   //get actual cell width
        int cellRectHeight=getHeight();  //get actual cell height
        
        g.setColor(bgColor);
        g.fillRect(0,0,cellRectWidth,cellRectHeight);
        g.setColor(fgColor);
        if( value.toString()!=null ){
            // Text starts 2 pixels from the left edge and is never wrapped. Anything wider than
            // the cell is cut off at its edge.
            g.drawString(value.toString(), 2, fontHeight);
        }
    }

    public String toString(){
        return value.toString();
    }

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
        // Entering the table resets the tracked cell to no cell. Moving onto any cell then opens
        // a popup.
        activeCol = -1;
        activeRow = -1;
	}

	@Override
	public void mouseExited(MouseEvent e) {
        // Leaving the table hides any popup that is showing.
        if (popup != null)
        {
        	popup.hide();
        	popup = null;
        }
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseDragged(MouseEvent e) {
	}

	@Override
	public void mouseMoved(MouseEvent event) {
        int col = table.columnAtPoint(event.getPoint());
        int row = table.rowAtPoint(event.getPoint());
        
        if(col != activeCol || row != activeRow)
        {
            // The old popup is hidden before the active cell changes, so at most one popup is
            // referenced at a time.
            if (popup != null)
            {
            	popup.hide();
            	popup = null;
            }
            
            activeCol = col;
            activeRow = row;
            
            JTableHeader header = table.getTableHeader();
            TableColumnModel columnModel = header.getColumnModel();
            TableColumn tc = columnModel.getColumn(col);
            Object headerValue = tc.getHeaderValue();
            Object cellValue = table.getValueAt(row, col);
            
            if (cellValue == null)
            	return;
            
            if (headerValue == null)
            	return;
            
            // no popup for the time column
            if (headerValue.toString().equals(AGLogTablePanel.TIME_STR))
            	return;
            
            String cellString = cellValue.toString();
            if (cellString == null)
            	cellString = "";
            if (popup == null)
            {
                // Placed from the mouse's screen coordinates, not from the cell bounds.
                popup = createPopup(cellString, event.getXOnScreen(), event.getYOnScreen());
                popup.show();
            }
        }
	}
	
	private Popup createPopup(String text, int x, int y)
	{
        JPanel contentPanel= new JPanel(new MigLayout());
        // Alpha 0 here, plus a non-opaque text area, lets the HUD frame's own background show
        // through.
        contentPanel.setBackground(new Color(0,0,0,0));
        
        Color fg = contentPanel.getForeground();
        
        JTextArea jtpMessage = new JTextArea();
        jtpMessage.setOpaque(false);
        jtpMessage.setBackground(ColoredButtonUtil.black0);
        jtpMessage.setBorder(null);
        jtpMessage.setForeground(fg);
        jtpMessage.setEditable(false);
        jtpMessage.setFont(FontList.getDefaultFont().deriveFont((float) ScaleUtil.deriveSize(10)));
        jtpMessage.setText(text);
        
        contentPanel.add(jtpMessage, "wrap");
        Popup popup = null;
        HudFrame hudFrame = HudFrame.getVisualRepresentation(contentPanel, x, y);
        Point popupLoc = ILFrame.getLocationForPopup(x, y,
                hudFrame.getContentPane().getSize());
        
        popup = factory.getPopup(this, hudFrame.getContentPane(),
        		popupLoc.x, popupLoc.y);
        
        // Making the popup window non-opaque needs a root pane whose parent is a Window. When
        // either is missing, the exceptions below are swallowed and the popup stays opaque.
        try
        {
            JRootPane rp = hudFrame.getContentPane().getRootPane();
            Container rpCont = rp.getParent();
            TransparencyUtil.setWindowOpaque((Window) rpCont, false);
        }
        catch (NullPointerException e)
        {
        }
        catch (ClassCastException e1)
        {
            // Punt
        }
		return popup;
	}
}
