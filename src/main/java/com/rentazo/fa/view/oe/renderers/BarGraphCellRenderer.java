/*
 * Draws a numeric table cell as a horizontal bar, as text, or as both, according to a display type
 * chosen from a popup menu. A range aggregator supplies the min and max that set where the zero
 * line falls and how long each bar is. Negative values draw red bars to the left of zero and
 * positive values draw green bars to the right. getTableCellRendererComponent stores the cell's
 * value and column, and paint then draws from that stored state. The display type and range can be
 * saved to and restored from a semicolon-separated string.
 */
package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.view.ViewUtil;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BarGraphCellRenderer extends DoubleOETableCellRenderer
{
	public static enum DisplayType
	{
		GRAPH_AND_NUMBER, NUMBER_ONLY, GRAPH_ONLY
	};

	/**
	 * Starts as NUMBER_ONLY, which matches the initial showGraph false and showNumber true.
	 */
	DisplayType displayType = DisplayType.NUMBER_ONLY;

	private static final String GRAPH_AND_NUMBER_PROMPT = "Show graph and number";
	private static final String NUMBER_ONLY_PROMPT = "Show only number";
	private static final String GRAPH_ONLY_PROMPT = "Show only graph";
	private static final String EDIT_AGGREGATOR_TEXT = "Edit graph min/max values (scaling)...";
	protected static final String SETTINGS_DIALOG_TITLE = "Min/Max for Column";

	private static Logger log = LoggerFactory.getLogger(BarGraphCellRenderer.class);

	public JTable table;
	public BarGraphRangeAggregator aggregator;
	/**
	 * Groups thousands and drops decimals: 25123.0 becomes "25,123".
	 */
	public DecimalFormat formatter = new DecimalFormat(",###");
	/**
	 * Stays -1 until the first cell is rendered, so recalcTableMinMax does nothing before then.
	 */
	private int columnIdx = -1;
	/**
	 * Holds the value of the cell last passed to getTableCellRendererComponent, because paint runs
	 * right after it for the same cell and reads this field.
	 */
	private double dValue;

	//switch for cell display style
	boolean showGraph = false;
	//independent switch for cell display style.
	boolean showNumber = true;

	//popup menu

	private JPopupMenu popupMenu = new JPopupMenu();
	private JMenuItem graphAndNumberMenuItem = new JMenuItem(GRAPH_AND_NUMBER_PROMPT);
	private JMenuItem numberOnlyMenuItem = new JMenuItem(NUMBER_ONLY_PROMPT);
	private JMenuItem graphOnlyMenuItem = new JMenuItem(GRAPH_ONLY_PROMPT);
	private JMenuItem editMenuItem = new JMenuItem(EDIT_AGGREGATOR_TEXT);
	private JSeparator menuSeparator = new JSeparator();
	/**
	 * The listener must be added to the table by the caller through getPopupMenuMouseListener;
	 * nothing here registers it.
	 */
	private BarMeterMouseListener mouseListener = new BarMeterMouseListener();

	//auto aggregate tells the renderer to set the the bargraph scaling.
	//it is set if not in tandem with a table model
	private boolean autoAggregate = false;

	/**
	 * Draws at one-third opacity so that the number painted underneath stays readable when the
	 * graph and number are both shown.
	 */
	protected AlphaComposite alphaComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) .33);

	/**
	 * With no aggregator given, each rendered value widens the range, so the scale follows
	 * whatever cells have been drawn.
	 */
	public BarGraphCellRenderer()//no aggregator specified, so will just autoscale to graphed value
	{
		aggregator = new BarGraphRangeAggregator();
		autoAggregate = true;
		initListeners();
	}

	/**
	 * The caller owns the aggregator and is expected to feed it the table's values.
	 */
	public BarGraphCellRenderer(JTable table, BarGraphRangeAggregator aggregator)
	{
		this.table = table;
		this.aggregator = aggregator;
		initListeners();
	}

	private void initListeners()
	{
		//anon class
		graphAndNumberMenuItem.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent evt)
				{
					setDisplayType(DisplayType.GRAPH_AND_NUMBER);
				}
			});

		numberOnlyMenuItem.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent evt)
				{
					setDisplayType(DisplayType.NUMBER_ONLY);
				}
			});

		graphOnlyMenuItem.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent evt)
				{
					setDisplayType(DisplayType.GRAPH_ONLY);
				}
			});

		editMenuItem.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent evt)
				{
					//manually update aggregator if user tries to view/edit before events propagate
					recalcTableMinMax();
					// Recomputes the range before the dialog opens, so the dialog shows the
					// current table range.
					BarGraphRangeAggregatorSettingsPanel.showSettingsDialog(BarGraphCellRenderer.this);
				}
			});

		popupMenu.add(graphAndNumberMenuItem);
		popupMenu.add(numberOnlyMenuItem);
		popupMenu.add(graphOnlyMenuItem);
		popupMenu.add(editMenuItem);
	}

	/**
	 * Resets both flags and re-enables all three items, then turns on the flags for the chosen
	 * type and disables its menu item so the current mode cannot be chosen again.
	 */
	public void setDisplayType(DisplayType displayType)
	{
		graphAndNumberMenuItem.setEnabled(true);
		numberOnlyMenuItem.setEnabled(true);
		graphOnlyMenuItem.setEnabled(true);
		showGraph = false;
		showNumber = false;

		this.displayType = displayType;
		if (displayType == displayType.GRAPH_AND_NUMBER)
		{
			graphAndNumberMenuItem.setEnabled(false);
			showGraph = true;
			showNumber = true;
		}
		else if (displayType == displayType.NUMBER_ONLY)
		{
			numberOnlyMenuItem.setEnabled(false);
			showNumber = true;
		}
		else if (displayType == displayType.GRAPH_ONLY)
		{
			graphOnlyMenuItem.setEnabled(false);
			showGraph = true;
		}
		//only refresh once the renderer is linked to a table
		if (table != null)
		{
			// The range is rebuilt before the repaint so that bars switched on here are scaled to
			// the current column values.
			recalcTableMinMax();
			table.repaint();
		}
	}

	/**
	 * Feeds every double field in the last rendered column to the aggregator. set only widens the
	 * range, so values that have since shrunk do not narrow it.
	 */
	private void recalcTableMinMax()
	{
		if (columnIdx >= 0)
		{
			for (int row = 0; row < table.getRowCount(); row++)
			{
				Object o = table.getValueAt(row, columnIdx);
				if (o instanceof OEFieldDouble)
				{
					aggregator.set(((OEFieldDouble) o).getDouble());
				}
			}
		}
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// Reset so that a cell whose value cannot be read as a number draws no bar.
		dValue = 0;

		Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		this.table = table;
		// Remembered so that recalcTableMinMax can scan the same column later.
		columnIdx = column;

		if (c instanceof JComponent)
		{
			String toolTip = null;
			if (showGraph)
			{
				if (value instanceof Double)
				{
					dValue = ((Double) value).doubleValue();
				}
				else if (value instanceof OEFieldLong)
				{
					dValue = ((OEFieldLong) value).getLongInteger();
				}
				else if (value instanceof OEFieldDouble)
				{
					dValue = ((OEFieldDouble) value).getDouble();
				}
				else if (value instanceof String)
				{
					try
					{
						// Reads grouped text back to a number, so "1,234" gives 1234. A parse
						// failure leaves dValue at 0.
						DecimalFormat df = new DecimalFormat("#,###");
						dValue = df.parse(value.toString()).doubleValue();
					}
					catch (ParseException e)
					{
						e.printStackTrace();
					}
				}

				// The tooltip is set only while the graph is shown. Otherwise it is cleared to
				// null.
				toolTip = formatter.format(dValue);
				if (autoAggregate)
				{
					aggregator.set(dValue);
				}

			}
			((JComponent) c).setToolTipText(toolTip);
		}
		return c;
	}

	public void paint(Graphics g)
	{
		//draw text first
		if (showNumber)
		{
			// The text and default background are painted first so the bar can be laid over them.
			super.paint(g);
		}

		if (showGraph)
		{
			// Takes the colours of the row's message, so the bar outline and background match the
			// row's normal colours.
			if (doColor() && tableModel != null)
			{
				Object obj = tableModel.getRowMessage(row);
				if (obj != null && obj instanceof OEMessage)
				{
					colors = getColors((OEMessage) obj);
				}
			}

			if (isSelected)
			{
				// Adjusts the background colour for selected rows.
				colors.bgColor = ViewUtil.deriveSelectedColor(colors.bgColor);
			}

			// paint the Graphics with the background color
			Dimension d = getSize();

			if (!showNumber)
			{
				// In graph-only mode super.paint is skipped, so the background and highlight have
				// to be painted here.
				g.setColor(colors.bgColor);
				g.fillRect(0, 0, d.width, d.height);

				Insets insets = getInsets();
				int cellRectX = insets.left;
				int cellRectY = insets.top;
				int cellRectWidth = getWidth() - (insets.right);
				int cellRectHeight = getHeight() - (insets.bottom);

				drawHighlight(g, cellRectX, cellRectY, cellRectWidth, cellRectHeight);
			}

			Graphics2D g2d = (Graphics2D) g;
			Composite origComposite = g2d.getComposite();
			// Only when the number is also shown is the bar drawn translucent. The original
			// composite is restored after drawing.
			if (showNumber)
			{
				// Apply transparency.
				g2d.setComposite(alphaComposite);
			}

			if (dValue != 0)
			{
				// zero is the x position of value 0: with min -15723.1, max 25123 and a width of
				// 200, zero = 15723.1 / 40846.1 * 200, which gives 76.
				int left = 0;
				int width = 0;

				//x position of the zero line within the cell, from the min/max range
				int zero = (int) (((-1 * aggregator.min) / (aggregator.max - aggregator.min)) * d.width);

				double pct = 0;

				if (dValue < 0.0d)
				{
					left = 10;

					// For negatives pct works out to dValue / min: -7123.1 / -15723.1 is about
					// 0.453, so left = 76 - 34.4, which gives 41, and width is 35.
					pct = 1.0d - ((aggregator.min - dValue) / aggregator.min);

					left = (int) (zero - (pct * zero));

					width = zero - left;

					g.setColor(Color.red);
				}
				else
				//positive value
				{
					left = zero;

					// assume all values are less than or equal to max
					pct = 1.0d - ((aggregator.max - dValue) / aggregator.max);

					// For positives pct is dValue / max: 5123.1 / 25123 is about 0.204, times the
					// 124 pixels right of zero gives a width of 25.
					width = (int) (pct * (d.width - zero));

					g.setColor(Color.green);
				}

				//keep a minimum visible bar width
				if (width < 2)
				{
					// Tiny values still get a 2-pixel bar. For a negative bar it is moved so that
					// it ends at the zero line.
					width = 2;
					if (left < zero)
					{
						left = zero - width;
					}
				}

				if (left + width >= d.width)
				{
					// Pulls the bar back so its right edge stays 5 pixels inside the cell.
					width = d.width - left - 5;
				}

				if (left == 0)
				{
					// Moves a bar that starts at the very edge in by one pixel so its outline
					// stays visible.
					left = 1;
				}

				//inset the bar vertically within the cell
				int offsetTop = 3;
				int offsetBottom = 6;
				// The bar starts 3 pixels from the top and is 6 pixels shorter than the cell.
				g.fillRect(left, offsetTop, width, d.height - offsetBottom);

				g.setColor(colors.fgColor);
				g.drawRect(left, offsetTop, width, d.height - offsetBottom);

				// draw centerline
				g.setColor(Color.darkGray);
				// The zero line is drawn only for nonzero values, because the whole block is
				// skipped when dValue is 0.
				g.drawLine(zero, 1, zero, d.height);
			}
			if (showNumber)
			{
				g2d.setComposite(origComposite);
			}

		}

	}

	class BarMeterMouseListener extends MouseAdapter
	{
		public void mousePressed(MouseEvent e)
		{
			maybeShowPopup(e);
		}

		public void mouseReleased(MouseEvent e)
		{
			maybeShowPopup(e);
		}

		/**
		 * Pops up menu if "balance/P&L" column selected.
		 * @param e the mouse event
		 */
		private void maybeShowPopup(MouseEvent e)
		{
			// The popup appears only over column index 3, and only when the press or release is
			// the platform's popup trigger.
			int col = table.columnAtPoint(new Point(e.getX(), e.getY()));
			if (col == 3)
			{
				if (e.isPopupTrigger())
				{
					popupMenu.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		}
	}

	public BarMeterMouseListener getPopupMenuMouseListener()
	{
		return mouseListener;
	}

	public JComponent[] getPopupMenuItems()
	{
		// Returns the separator and the four items so that another popup menu can add them. The
		// separator comes first.
		JComponent[] itemArray = new JComponent[5];
		itemArray[0] = menuSeparator;
		itemArray[1] = graphAndNumberMenuItem;
		itemArray[2] = numberOnlyMenuItem;
		itemArray[3] = graphOnlyMenuItem;
		itemArray[4] = editMenuItem;

		return itemArray;
	}

	/**
	 * Concatenates state info to string using format [switchState];[min;minVal;max;maxVal]
	 * @return the settings string
	 */
	public String getSettingsAsString()
	{
		// For example "GRAPH_AND_NUMBER;min;-100.0;max;250.0", "GRAPH_ONLY;tableValues", or just
		// "NUMBER_ONLY" when no graph is shown.
		String settings = displayType.toString();

		//graphing off, settings are just the display type
		if (showGraph)
		{
			// Fixed bounds are saved only when the range does not follow the table values.
			settings += ";" + (aggregator.isTableValues ? "tableValues" : ("min;" + aggregator.min + ";max;" + aggregator.max));
		}

		log.debug("saving settings= " + settings);

		return settings;

	}

	/**
	 * Restores state from a string using format [switchState];[min;minVal;max;maxVal]
	 * @param settingsString the settings string
	 */
	public void setSettingsAsString(String settingsString)
	{
		log.debug("loading settings= " + settingsString);

		StringTokenizer st = new StringTokenizer(settingsString, ";");

		// The first token must be a DisplayType constant name, or valueOf throws. Setting it first
		// also sets showGraph, which decides whether more tokens are read.
		setDisplayType(DisplayType.valueOf(st.nextToken()));

		if (showGraph)
		{
			// When showGraph is on, a second token must be present, or nextToken throws.
			String nextToken = st.nextToken();
			if (nextToken.equals("tableValues"))
			{
				aggregator.isTableValues = true;
			}
			else if (nextToken.startsWith("min"))
			{
				try
				{
					aggregator.min = Double.parseDouble(st.nextToken());
					// Skips the "max" label between the two numbers.
					st.nextToken();
					aggregator.max = Double.parseDouble(st.nextToken());
					aggregator.isTableValues = false;
				}
				catch (NumberFormatException e)
				{
					log.error("Error setting renderer, sexception= ", e);
				}
			}
			else
			{
				log.error("Error, unknown BarGraphCellRenderer settings format: " + settingsString);
			}

		}

		//the table is only set once the renderer has been linked to one
		if (table != null)
		{
			// Only repaints here. Unlike setDisplayType with a table attached, it does not rebuild
			// the range from the table.
			table.repaint();
		}

	}

}
