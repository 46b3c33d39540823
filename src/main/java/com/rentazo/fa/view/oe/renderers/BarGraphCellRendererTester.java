/*
 * Standalone window that shows a sample four-column table with a bar-graph renderer on the P&L
 * column. The values in that column are fed into a shared range aggregator before display. The
 * mouse listener makes the popup menu available on the P&L column. main sets a look and feel, then
 * builds the frame on the event-dispatch thread.
 */
package com.rentazo.fa.view.oe.renderers;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.TableColumn;

class BarGraphCellRendererTester extends JPanel
{
	Object[] colNames =
	{ "Acct", "Symbol", "Position", "P&L" };

	Object[][] data =
	{
		{ "Acct 1", "SYM1", new Integer(100000), new Double(25123) },
		{ "Acct 1", "SYM2", new Integer(100000), new Double(-1.5) },
		{ "Acct 1", "SYM3", new Integer(100000), new Double(5123.1) },
		{ "Acct 1", "SYM4", new Integer(100000), new Double(251.5) },
		{ "Acct 1", "SYM5", new Integer(100000), new Double(0) },
		{ "Acct 1", "SYM6", new Integer(100000), new Double(-15723.1) },
		{ "Acct 1", "SYM7", new Integer(100000), new Double(-7123.1) } };

	public BarGraphCellRendererTester()
	{
		JTable table = new JTable(data, colNames);
		JScrollPane scrollPane = new JScrollPane(table);

		//assign custom cell renderer for "PL" column
		TableColumn profitColumn = table.getColumnModel().getColumn(3);

		BarGraphRangeAggregator aggregator = new BarGraphRangeAggregator();

		BarGraphCellRenderer renderer = new BarGraphCellRenderer(table, aggregator);
		renderer.displayType = BarGraphCellRenderer.DisplayType.GRAPH_ONLY;
		profitColumn.setCellRenderer(renderer);

		// Without this listener the display-type popup never opens.
		table.addMouseListener(renderer.getPopupMenuMouseListener());

		// Seeds the range from the Double cells in column 3. Here that gives min -15723.1 and max
		// 25123. Row SYM5 is 0 and draws no bar.
		for (int i = 0; i < table.getRowCount(); i++)
		{
			Object o = table.getValueAt(i, 3);
			if (o instanceof Double)
			{
				// Each value is narrowed to float before being passed to set as a double.
				aggregator.set(((Double) o).floatValue());
			}
		}

		setLayout(new BorderLayout());
		add(scrollPane, BorderLayout.CENTER);
		setBorder(BorderFactory.createCompoundBorder(
						BorderFactory.createCompoundBorder(
							BorderFactory.createEmptyBorder(10,10,10,10),
							BorderFactory.createEtchedBorder()),
							BorderFactory.createEmptyBorder(10, 10, 10, 10)));
	}

	private static void createAndShowGUI()
	{
		//Make sure we have nice window decorations.
		JFrame.setDefaultLookAndFeelDecorated(true);

		//Create and set up the window.
		JFrame frame = new JFrame("Tester");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		//Add content to the window.
		BarGraphCellRendererTester panel = new BarGraphCellRendererTester();
		frame.getContentPane().add(panel);

		//Display the window.
		frame.pack();
		frame.setLocationByPlatform(true);
		frame.setVisible(true);
	}

	public static void main(String[] args)
	{
		try
		{
			// If this look and feel cannot be loaded, the exception is ignored and the default
			// look and feel stays.
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		}
		catch (Exception e)
		{
			// fall back to the default look and feel
		}

		//Schedule a job for the event-dispatching thread:
		//creating and showing this application's GUI.
		SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					createAndShowGUI();
				}
			});//end of SwingUtilities.invokeLater()
	}
}
