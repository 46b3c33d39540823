package com.rentazo.fa.view.tableimport;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.StringTokenizer;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Handles the preview table portion of the table import, without the buttons and other controls. It handles the
 * management of the data, not the controls that configure the data parsing.
 */
public class TableImportPreviewTable extends JPanel
{
    protected static final String EMPTY_STRING = "";

    protected JTable table;

    protected String data;

    protected String delimiters = EMPTY_STRING;

    protected String[] rawRowData;

    public TableImportPreviewTable(String data, String delimiters)
    {
        setData(data);
        setDelimiters(delimiters);
        addComponents();
    }

    protected void addComponents()
    {
        table = new JTable();
        JScrollPane scrollPane = new JScrollPane(table);
        setLayout(new BorderLayout());
        add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * @see java.awt.Component#getMinimumSize()
     */
    public Dimension getMinimumSize()
    {
        return getPreferredSize();
    }

    /**
     * @see java.awt.Component#getPreferredSize()
     */
    public Dimension getPreferredSize()
    {
        // Preferred size is fixed at 400 x 150 whatever the contents. getMinimumSize returns the
        // same, so layouts do not shrink the table below it.
        Dimension dim = super.getPreferredSize();
        dim.height = 150;
        dim.width = 400;
        return dim;
    }

    /**
     * @return Returns the data.
     */
    public String getData()
    {
        return data;
    }

    public void setData(String data)
    {
        // Null is treated as empty, which gives zero rows.
        if (data == null)
            data = EMPTY_STRING;
        this.data = data;
        calculateRowData();
    }

    protected void calculateRowData()
    {
        // Rows split on line breaks only, so spaces and tabs stay within a row, and blank lines
        // vanish. For example, "a b\nc" yields two rows.
        StringTokenizer rowST = new StringTokenizer(data, "\r\n");
        int numOfRows = rowST.countTokens();
        rawRowData = new String[numOfRows];
        for (int i = 0; i < numOfRows; i++)
        {
            rawRowData[i] = rowST.nextToken();
        }
    }

    public String getDelimiters()
    {
        return delimiters;
    }

    /**
     * Only stores the delimiters. Nothing here re-splits the data.
     */
    public void setDelimiters(String delimiters)
    {
        this.delimiters = delimiters;
    }

    public void reparseData()
    {
    }
}
