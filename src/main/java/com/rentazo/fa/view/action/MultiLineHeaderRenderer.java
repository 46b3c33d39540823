/*
 * Table header renderer that splits the header value at line breaks and shows each line as an item
 * in a JList, so one header cell can show several stacked, centered lines. The constructor takes
 * header colors and the border from the look and feel and centers the list's default label
 * renderer. getTableCellRendererComponent reloads the lines for each cell and returns the same
 * list instance every time.
 */
package com.rentazo.fa.view.action;

import com.rentazo.util.StringOut;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

@SuppressWarnings( { "serial" })
public class MultiLineHeaderRenderer extends JList implements TableCellRenderer {

    public MultiLineHeaderRenderer() {
        setOpaque(true);
        setForeground(UIManager.getColor("TableHeader.foreground"));
        setBackground(UIManager.getColor("TableHeader.background"));
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        ListCellRenderer renderer = getCellRenderer();
        JLabel label = (JLabel) renderer;
        label.setHorizontalAlignment(SwingConstants.CENTER);
        setCellRenderer(renderer);
    }

    // For each line, the label's preferred size is reset to a square of side fontHeight. That
    // value is the label font's metrics height minus 2 when the table has a Graphics, and 13
    // otherwise; for example, a metrics height of 15 gives 13x13 rows.
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        ListCellRenderer renderer = getCellRenderer();
        JLabel label = (JLabel) renderer;

       
        int fontHeight = 13;
        {
            // table.getGraphics returns null when the table is not displayable; the context is
            // disposed after the lines are read.
            Graphics2D g = (Graphics2D) table.getGraphics();
            setFont(table.getFont());
        
            // A null value becomes an empty string, which yields no lines, so the header shows an
            // empty list.
            String str = (value == null) ? "" : value.toString();
            BufferedReader br;
            Vector<String> v = new Vector<String>();
            
            try {
                br = new BufferedReader(new StringReader(str));
                String line;
                try (BufferedReader lambdaBR = br) {
                    while( (line=lambdaBR.readLine()) != null ) {
                        if(g != null) { // it could be null
                            Font tFont = label.getFont();
                            FontMetrics metrics = g.getFontMetrics(tFont);
                            fontHeight = metrics.getHeight() - 2;
                        }
                        label.setPreferredSize(new Dimension(fontHeight, fontHeight));
                        v.add(line);
                    }
                }
            } catch (IOException e) {
                StringOut.printException(e);
            }
            
            setListData(v);
            if (g != null) {
                g.dispose();
            }
        }

        return this;
    }

}
