package com.rentazo.fa.view.common.ui.xtable;

import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;

import sun.swing.DefaultLookup;

/**
 * Shows the same icon in every cell whatever the value. A click on the editor label notifies
 * action listeners with the CLICKED command.
 */
public class ImageRenditor extends XTableRenditor
{
	public final static String CLICKED = "CLICKED";
	
	protected Icon icon;
	RenderLabel renderLabel = new RenderLabel("", JLabel.CENTER);
	JLabel editLabel = new JLabel("", JLabel.CENTER);
	boolean selectionOnly = false;
	Color alternateRowColor = null;
	/**
	 * This is overwritten on every render call and read by RenderLabel.paintComponent, so it
	 * reflects the most recently rendered cell.
	 */
	boolean isSelected = false;
	
	List<ActionListener> listeners = new ArrayList<>();
	
	
	public ImageRenditor(Icon iconIn)
	{
		this(iconIn, false);
	}
	
	
	public ImageRenditor(Icon iconIn, boolean selectionOnly)
	{
		icon = iconIn;
		renderLabel.setIcon(icon);
		// The render label is opaque only in selectionOnly mode. Otherwise its background is
		// filled by RenderLabel.paintComponent.
		renderLabel.setOpaque(selectionOnly);
		editLabel.setIcon(icon);
		editLabel.setOpaque(true);
		this.selectionOnly = selectionOnly;
		
		// handle click events on the editor
		editLabel.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// TODO switch through button number
				publishActionEvent();
			}
		});
	}
	

	/**
	 * Set the value of the current table cell to value.
	 * 
	 * @param table
	 *        the table being edited
	 * @param value
	 *        the value of the cell to be edited
	 * @param isSelected
	 *        true if the cell is to be rendered with highlighting
	 * @param row
	 *        the row of the cell being edited
	 * @param column
	 *        the column of the cell being edited
	 * @return the component for editing
	 */
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		super.getTableCellEditorComponent(table, value, isSelected, row, column);
		setRendererColors(editLabel, table, isSelected, row, column);
		return editLabel;
	}
	
	
	/**
	 * Returns the component used for drawing the cell. This method is
	 * used to configure the renderer appropriately before drawing.
	 * 
	 * @param table
	 *        the {@code XTable} that is asking the renderer to draw; can be
	 *        {@code null}
	 * @param value
	 *        the value of the cell to be rendered. It is up to the
	 *        specific renderer to interpret and draw the value. For example,
	 *        if {@code value} is the string "true", it could be rendered
	 *        as a string or it could be rendered as a check box that is checked.
	 *        {@code null} is a valid value
	 * @param isSelected
	 *        true if the cell is to be rendered with the selection
	 *        highlighted; otherwise false
	 * @param hasFocus
	 *        if true, render cell appropriately. For example, put a
	 *        special border on the cell, if the cell can be edited, render
	 *        in the color used to indicate editing
	 * @param row
	 *        the row index of the cell being drawn. When drawing the
	 *        header, the value of {@code row} is -1
	 * @param column
	 *        the column index of the cell being drawn
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		this.isSelected = isSelected;
		// In selectionOnly mode, unselected cells get the superclass component, so the icon
		// appears only on selected cells.
		if (selectionOnly && !isSelected)
		{
			return c;
		}
		
		// The color is looked up once and then cached. If the look and feel defines none it stays
		// null, and odd rows use bgColor.
		if (alternateRowColor == null)
		{
			// won't retrieve the right color in the constructor
			alternateRowColor = DefaultLookup.getColor(table, table.getUI(), "Table.alternateRowColor");
		}
		
		setRendererColors(renderLabel, table, isSelected, row, column);
		
		return renderLabel;
	}
	
	
	public void addActionListener(ActionListener l)
	{
		listeners.add(l);
	}
	
	
	public void removeActionListener(ActionListener l)
	{
		listeners.remove(l);
	}
	
	
	private void publishActionEvent()
	{
		// TODO pass along command if we implement multiple buttons
		ActionEvent evt = new ActionEvent(this, 0, CLICKED);
		// Each listener is called on its own. An exception is printed, and the remaining listeners
		// are still notified.
		for (ActionListener l : listeners)
		{
			try
			{
				l.actionPerformed(evt);
			} catch (Exception ex)
			{
				System.out.println("Exception handling ImageRenditor mouse click, listener= " + l.getClass().getCanonicalName());
				ex.printStackTrace();
			}
		}
	}

	
	class RenderLabel
		extends JLabel 
	{
		public RenderLabel(String text, int alignment)
		{
			super(text, alignment);
		}
		
		protected void paintComponent(Graphics g)
		{
			try
			{
				Dimension sz = getSize();
				// paint the background, using the alternate color for odd unselected rows
				Color color = ((row % 2 != 0) && (!isSelected) && (alternateRowColor != null)) ? alternateRowColor : bgColor;
				g.setColor(color);
				// Under Nimbus the whole cell is filled. Otherwise a one-pixel strip is left at
				// right and bottom, for example 79x19 in an 80x20 cell.
				int x = LAFSettings.isNimbusLookAndFeel() ? 0 : 1;
				g.fillRect(0, 0, sz.width - x, sz.height - x);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// The background is filled first so the label's icon and text are drawn on top of it.
			super.paintComponent(g);
		}
	}

	
}
