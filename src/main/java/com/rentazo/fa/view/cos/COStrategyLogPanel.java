/*
 * A panel that shows a contingent order strategy's audit entries: a read-only strategy name field
 * above a table backed by StrategyLogTableModel. A single StringCellRenderer serves every column
 * and calls back into this panel, through IRowModel, for the row font and colours. setStrategy
 * reloads the model and refreshes the name, and setFont keeps the table's row height matched to
 * the font.
 */
package com.rentazo.fa.view.cos;

import com.rentazo.fa.data.cos.COStrategy;
import com.rentazo.fa.data.cos.COStrategyAuditEntry;
import com.rentazo.fa.view.FontList;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Displays the audit log entries of a contingent order strategy.
 **/
public class COStrategyLogPanel extends JPanel implements IRowModel
{

    JTable table;
    /**
     * A single renderer instance is shared by every column and gets this panel as its IRowModel.
     */
    StringCellRenderer scr = new StringCellRenderer(this);

    COStrategy selectedRow = null;

    /**
     * The run of spaces sets the field's starting width before any strategy is shown.
     */
    JTextField txtStrategyName = new JTextField("                                  ");
    COStrategy strategy;


    Font currentFont;

	static Logger eventLog = LoggerFactory.getLogger("ds.contingent.event");


    public COStrategyLogPanel()
    {
        super();

        StrategyLogTableModel model = new StrategyLogTableModel();
        table = new JTable(model);
        TableColumnModel tcm = table.getColumnModel();

        for (int i = 0; i < model.getColumnCount(); i++)
        {
            TableColumn col = tcm.getColumn(i);
            col.setPreferredWidth(model.getPreferredColumnWidth(i));
            col.setCellRenderer(this.getCellRenderer(i));
        }

        // 0 is ListSelectionModel.SINGLE_SELECTION, so at most one row is selected.
        table.setSelectionMode(0);

        JScrollPane tablePane = new JScrollPane(table);

        JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        namePanel.add(new JLabel("Strategy: "));
        namePanel.add(txtStrategyName);

        txtStrategyName.setEditable(false);

        namePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        setLayout(new BorderLayout());
        add(namePanel, BorderLayout.NORTH);
        add(tablePane, BorderLayout.CENTER);

    }

    /**
     * Sizes the panel to its parent's current size, so this is only valid once the panel has been
     * added to a container.
     */
    public Dimension getPreferredSize()
    {
        return getParent().getSize();
    }

    public void setFont(Font f)
    {
        super.setFont(f);
        currentFont = f;

        // Swing can call setFont from the JPanel constructor before table is assigned, hence the
        // null check. When the table exists, the row height is set to the font's line height, e.g.
        // a metrics height of 15 gives 15-pixel rows.
        if (table != null)
        {
            // do a row height calculation here
            // to account for any font size change
            FontMetrics fontMetrics = getFontMetrics(f);
            int	fontHeight = fontMetrics.getHeight();

            table.setRowHeight(fontHeight);
        }

    }

	/**
	 * sets the currently displayed strategy in the log.
	 * @param s
	 */
	public void setStrategy(COStrategy s)
	{
	    this.strategy = s;
        // A null or DELETED strategy blanks the name, but s is still passed to the model's init
        // below.
        if (s != null && !s.getStatusCode().equals(COStrategy.State.DELETED))
        {
            eventLog.debug("setting log to strategy= " + s.getKey());
            txtStrategyName.setText(" " + s.getName());
        }
        else
        {
            eventLog.debug("setting log to null");
            txtStrategyName.setText("");
        }

        StrategyLogTableModel model = (StrategyLogTableModel) table.getModel();
        model.init(s);
        // Tells the table every row may have changed, so it re-reads the whole model.
        model.fireTableDataChanged();
        txtStrategyName.invalidate();
        txtStrategyName.validate();
    }


	public COStrategy getStrategy()
	{
		return strategy;
	}

    public COStrategyAuditEntry getRow(int rowNum)
    {
        StrategyLogTableModel model = (StrategyLogTableModel) table.getModel();
        // Indexes the model's entry list directly by model row, so an index outside the list
        // throws.
        return model.array.get(rowNum);
    }

    /**
     * The column index is ignored; every column gets the shared renderer.
     */
    public DefaultTableCellRenderer getCellRenderer(int col)
    {
        return scr;
    }


    // IRowModel Methods

    public Font getRowFont()
    {

        // With no font set, falls back to the default font derived at ScaleUtil.deriveSize(11).
        if (currentFont == null)
        {
            return FontList.getDefaultFont().deriveFont((float) ScaleUtil.deriveSize(11));
        }
        return currentFont;
    }

    /**
     * Every cell uses the table's own foreground and background, whatever the row or column.
     */
    public Color getRowForeground(int row, int col)
    {
        return table.getForeground();
    }

    public Color getRowBackground(int row, int col)
    {
        return table.getBackground();
    }



}
