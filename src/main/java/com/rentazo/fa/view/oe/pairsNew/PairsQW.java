/*
 * Shows a two-row quote watch table for a pair of symbols, built on QWBasic and sized to fit
 * exactly those two rows. The constructor creates a QWBasicConfig, allows only copy, field align
 * and field select actions, and passes it with the starting field IDs to an inner QWBasic subclass
 * that fixes the table's look and height. Callers then put symbols in rows with setSymbolData or
 * empty them with clear. Layout, font, column and dispose calls are all passed on to the same
 * QWBasic instance.
 */
package com.rentazo.fa.view.oe.pairsNew;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.oe.userspread.qw.HasSymbol;
import com.rentazo.fa.view.oe.userspread.qw.QWBasic;
import com.rentazo.fa.view.oe.userspread.qw.QWBasicConfig;

import java.awt.Dimension;
import java.awt.Font;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.plaf.FontUIResource;
import javax.swing.table.JTableHeader;

public class PairsQW extends JPanel {
    /**
     * Starting field IDs handed to QWBasic, one per column, in display order.
     */
    private static int[] initialQWFieldIDs = {
            3841,
            116,
            35,
            34,
            104,
            108,
            121,
            111,
            3847,
            118
    };
    private QWBasicConfig config = null;
    private QWBasic qwBasic = null;
    private JScrollPane scrollpane = null;

    /**
     * Builds all child components at once, so every method that uses qwBasic or config without a
     * null check depends on the constructor having finished.
     */
    PairsQW() {
        super();
        initComponents();
    }

    public Dimension getPreferredSize() {
        // Extra height for the horizontal scroll bar, because the inner table's preferred height
        // leaves room only for the header and two rows.
        final int scrollbarAdj;
        if (scrollpane != null) {
            Dimension pref = scrollpane.getHorizontalScrollBar().getPreferredSize();
            scrollbarAdj = pref.height + 1;
        } else {
            // Fallback height used while the scroll pane field is still null.
            scrollbarAdj = 20;
        }

        Dimension pref = super.getPreferredSize();

        pref.height += scrollbarAdj;
        // Caps the width at 400 so a wide set of columns scrolls sideways instead of widening the
        // panel.
        if (pref.width > 400) {
            pref.width = 400;
        }
        return pref;
    }

    /**
     * Returning the preferred size keeps layouts from shrinking the panel below the height of two
     * rows.
     */
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    public void selectQWBasicFields() {
        qwBasic.doSelectFields("Select Quote Watch Fields");
    }

    public void dispose() {
        if (qwBasic != null) {
            qwBasic.dispose();
        }
    }

    public void doResizeColumnsAction() {
        qwBasic.doResizeColumnsAction();
    }

    /**
     * Row object that carries only a subscription string; a null SymbolData leaves the string
     * null, which clear uses to empty a row.
     */
    private class PairQWSymbol implements HasSymbol {
        private String subscribeSymbol = null;

        public PairQWSymbol(SymbolData sd) {
            if (sd != null) {
                setSymbolSubscribeString(sd.getSubscribedSymbolString());
            }
        }

        public void setSymbolSubscribeString(String subscribeSymbol) {
            this.subscribeSymbol = subscribeSymbol;
        }

        public String getSymbolSubscribeString() {
            return subscribeSymbol;
        }
    }

    /**
     * Empties only rows 0 and 1, the two rows the table is sized to show.
     */
    public void clear() {
        qwBasic.setSymbolObjectAt(new PairQWSymbol(null), 0);
        qwBasic.setSymbolObjectAt(new PairQWSymbol(null), 1);
        revalidate();
        repaint();
    }

    /**
     * Row indexes follow list positions, so the first SymbolData goes to row 0 and the second to
     * row 1.
     */
    public void setSymbolData(List<SymbolData> sdList) {
        for (int index = 0; index < sdList.size(); index++) {
            qwBasic.setSymbolObjectAt(new PairQWSymbol(sdList.get(index)), index);
        }
        revalidate();
        repaint();
    }
    
    /**
     * Only changes the shared config; the constructor sets the starting value to 1.
     */
    public void setLinkedState(int cycleOutLinkedState){
        config.setCycleOutLinkedState(cycleOutLinkedState);
    }

    private void initComponents() {
        config = new QWBasicConfig();
        config.setCycleOutLinkedState(1);
        config.setEnableCopyRowsAction(true);
        config.setEnableCutRowsAction(false);
        config.setEnableDeleteRowAction(false);
        config.setEnableInsertRowAction(false);
        config.setEnableFieldAlignAction(true);
        config.setEnableFieldDeleteAction(false);
        config.setEnableFieldSelectAction(true);

        // The config must be fully set before this call because the table is built from it.
        qwBasic = new MyQWBasicTable(initialQWFieldIDs, config);

        // JGoodies FormLayout is used:
        setLayout(new FormLayout(
                "0dlu, fill:default:grow, 0dlu",
                "0dlu, fill:default:grow, 0dlu"));

        // Cell "2,2" is the middle cell that grows, between the zero-width edge columns and rows.
        add(qwBasic, "2,2");
    }

    public void setFont(Font font) {
        super.setFont(font);

        // Fonts installed by the look and feel are FontUIResource instances, so only fonts set
        // explicitly by callers are passed on to the table.
        if (!(font instanceof FontUIResource)) {
            qwBasic.setTableFont(font);
        }
    }

    public void loadLayout(String name, SettingsData layout) {
        if (qwBasic != null) {
            // Keys are namespaced under the caller's name, so "pairs" gives the prefix "pairs.qw".
            String prefix = name + ".qw";
            qwBasic.loadLayout(prefix, layout);
        }
    }

    public void saveLayout(String name, SettingsData layout) {
        if (qwBasic != null) {
            String prefix = name + ".qw";
            qwBasic.saveLayout(prefix, layout);
        }
    }

    private class MyQWBasicTable extends QWBasic {
        public MyQWBasicTable(int[] fieldIDs, QWBasicConfig config) {
            super(fieldIDs, config);
            // Runs after the superclass constructor and before the table and scroll pane below are
            // adjusted.
            postInit();

            JTable qwTable = getTable();
            qwTable.setName("qwTable");
            NSwingUtils.showGrid(qwTable, false);
            qwTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

            JScrollPane scroll = getTableScrollPane();
            // A vertical scroll bar is never shown because the height always fits both rows.
            scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        }

        public Dimension getMinimumSize() {
            return new Dimension(20, 20);
        }

        public Dimension getPreferredSize() {
            Dimension pref = super.getPreferredSize();
            JTable table = getTable();
            JTableHeader header = table.getTableHeader();
            int headerHeight = 0;
            if (header.isVisible()) {
                headerHeight = header.getHeight();
                if (headerHeight == 0) {  // header not laid out yet, use a default height
                    headerHeight = 17;
                }
                // Example: a visible header not yet laid out with row height 16 gives 17 + 3 = 20,
                // so the view height is 2 * 16 + 20 = 52.
                headerHeight += 3;
            }
            // room for exactly two rows plus the header
            final int viewHeight = 2 * table.getRowHeight() + headerHeight;
            pref.height = viewHeight;
            return pref;
        }
    }
}
