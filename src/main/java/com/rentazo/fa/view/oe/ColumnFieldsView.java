/*
 * Lets the user choose, for each of seven order-entry views, which columns are shown, in what
 * order, and at what width. Each view has its own ColumnDefaultsPanel, placed as a card in a
 * CardLayout that a combo box switches between. The constructor builds the panels, lays them out,
 * and then loads each view's "<id>.order" and "<id>.widths" properties. Order strings are comma
 * lists of integer message-info IDs or column names; parseLayoutList reads them and
 * setColumnNewOrder rebuilds the shown and hidden lists from them. The order must be applied
 * before the widths, because widths are matched by position against the shown items. saveDefaults
 * and setFactoryDefaults write the panels back out or reset them.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.fields.AverageFields;
import com.rentazo.fa.data.oe.fields.CloseFields;
import com.rentazo.fa.data.oe.fields.HistoryFields;
import com.rentazo.fa.data.oe.fields.LogFields;
import com.rentazo.fa.data.oe.fields.OpenFields;
import com.rentazo.fa.data.oe.fields.PendingFields;
import com.rentazo.fa.data.oe.fields.SummaryFields;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.View;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ColumnFieldsView extends View {

    // 'View Components' declarations
    JPanel jpViewCard = new JPanel();
    JPanel jpView = new JPanel();
    JLabel jlViews = new JLabel();
    JComboBox jcViews = new JComboBox();

    /**
     * An empty array shared by every panel as its initial hidden list, so every column starts out
     * shown.
     */
    Object[] hideList = new Object[0];

    /**
     * One panel per view. Lookups by view ID find a panel only when its component name equals that
     * ID.
     */
    ColumnDefaultsPanel jPanel1;
    ColumnDefaultsPanel jPanel2;
    ColumnDefaultsPanel jPanel3;
    ColumnDefaultsPanel jPanel4;
    ColumnDefaultsPanel jPanel5;
    ColumnDefaultsPanel jPanel6;
    ColumnDefaultsPanel jPanel7;

    public ColumnFieldsView(Properties defaults) {
        super();
        try {

            jPanel1 = new ColumnDefaultsPanel("account.view.log", LogFields.allColumnfieldIDs, hideList);
            jPanel2 = new ColumnDefaultsPanel("account.view.pending", PendingFields.allColumnfieldIDs,
                    hideList);
            jPanel3 = new ColumnDefaultsPanel("account.view.history", HistoryFields.allColumnfieldIDs,
                    hideList);
            jPanel4 = new ColumnDefaultsPanel("account.view.orders.open",
                    OpenFields.allColumnfieldIDs, hideList);
            jPanel5 = new ColumnDefaultsPanel("account.view.orders.closed",
                    CloseFields.allColumnfieldIDs, hideList);
            jPanel6 = new ColumnDefaultsPanel("account.view.average", AverageFields.allColumnfieldIDs, hideList);

            // The summary grid's columns are the header IDs followed by the summary IDs, joined
            // into one list.
            List<Object> summaryItems = new Vector<Object>(Arrays.asList(OESummaryHeaderView.columnfieldIDs));
            summaryItems.addAll(Arrays.asList(OESummaryView.columnfieldIDs));

            jPanel7 = new ColumnDefaultsPanel("account.view.summary.grid", summaryItems.toArray(),
                    hideList) {
                @Override
                public void initComponents() {
                    super.initComponents();
                }
            };

            // initComponents must run before loadDefaults, because loadDefaults walks the
            // components already added to the card panel.
            initComponents();
            loadDefaults(defaults);
            setVisible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For each view, the factory columnfieldIDs become the shown list and the rest of
     * allColumnfieldIDs become hidden. The summary grid passes the same list twice, so all of its
     * columns are shown and none are hidden.
     */
    public void setFactoryDefaults() {
        setColumnFactoryOrder(LogFields.allColumnfieldIDs, LogFields.columnfieldIDs, "account.view.log");

        setColumnFactoryOrder(PendingFields.allColumnfieldIDs, PendingFields.columnfieldIDs, "account.view.pending");
        setColumnFactoryOrder(HistoryFields.allColumnfieldIDs, HistoryFields.columnfieldIDs, "account.view.history");
        setColumnFactoryOrder(OpenFields.allColumnfieldIDs, OpenFields.columnfieldIDs, "account.view.orders.open");
        setColumnFactoryOrder(CloseFields.allColumnfieldIDs, CloseFields.columnfieldIDs, "account.view.orders.closed");

        setColumnFactoryOrder(AverageFields.allColumnfieldIDs, AverageFields.columnfieldIDs, "account.view.average");

        List<Object> summaryItems = new Vector<Object>(Arrays.asList(OESummaryHeaderView.columnfieldIDs));
        summaryItems.addAll(Arrays.asList(OESummaryView.columnfieldIDs));

        setColumnFactoryOrder(summaryItems.toArray(), summaryItems.toArray(), "account.view.summary.grid");
    }

    /**
     * Hidden items are allItems minus items, compared with equals. For example, all [A,B,C,D] with
     * items [B,D] gives shown [B,D] and hidden [A,C]. If no panel matches viewName, nothing
     * changes.
     */
    public void setColumnFactoryOrder(Object[] allItems, Object[] items, String viewName) {
        List<Object> vAllItems = new Vector<Object>(Arrays.asList(allItems));
        List<Object> vItems = new Vector<Object>(Arrays.asList(items));
        vAllItems.removeAll(vItems);

        Object panel = getOrderPanel(viewName);
        if (panel instanceof ColumnDefaultsPanel) {
            ColumnDefaultsPanel columnDefaults = (ColumnDefaultsPanel) panel;
            columnDefaults.setShownItems(items);
            columnDefaults.setHiddenItems(vAllItems.toArray());
        }

    }

    /**
     * Each card's component name is used as the view ID for its property keys. Components without
     * a name are skipped.
     */
    private void loadDefaults(Properties defaults) {
        Component[] comps = jpViewCard.getComponents();

        for (int i = 0; i < comps.length; i++) {
            String name = comps[i].getName();
            if (name != null) {
                loadDefault(name, defaults);
            }
        }
        // A missing "default.tab" becomes "none". setDefaultCard passes it through unmapped, and a
        // non-editable JComboBox keeps its current selection when given an item not in its list.
        String tabID = defaults.getProperty("default.tab", "none");
        setDefaultCard(tabID);


    }

    /**
     * Order is applied before widths, because setColumnWidths pairs widths with the shown items by
     * position. A missing ".order" property parses to an empty array, and setColumnNewOrder then
     * leaves the panel unchanged.
     */
    private void loadDefault(String viewID, Properties defaults) {
        String layout = defaults.getProperty(viewID + ".order");
        setColumnNewOrder(parseLayoutList(layout), viewID);

        List<Integer> widths = OEViewLogUtil.parseIntVector(defaults.getProperty(viewID + ".widths"));
        setColumnWidths(widths.toArray(), viewID);
    }

    public void initComponents() throws Exception {

        jpViewCard.setLayout(new CardLayout(0, 0));
        jpView.setSize(new Dimension(245, 20));
        jpView.setLocation(new Point(20, 10));
        jpView.setVisible(true);
        jpView.setLayout(new BorderLayout(10, 0));

        jlViews.setVisible(true);
        jlViews.setText("Select View");
        jlViews.setHorizontalTextPosition(SwingConstants.CENTER);
        jlViews.setHorizontalAlignment(SwingConstants.RIGHT);

        jcViews.setVisible(true);
        jcViews.setFont(new Font("Dialog", Font.PLAIN, 10));

        this.setLocation(new Point(0, 22));

        // The card constraints are the same view-name constants that are added to jcViews below.
        // jcViewsActionPerformed depends on this, since it shows the card named by the selected
        // item.
        jpViewCard.add(jPanel1, OELogView.LOG_VIEW_NAME);
        jpViewCard.add(jPanel2, OEPendingView.PENDING_VIEW_NAME);
        jpViewCard.add(jPanel3, OEHistoryView.HISTORY_VIEW_NAME);
        jpViewCard.add(jPanel4, OEOpenPositionsView.OPEN_VIEW_NAME);
        jpViewCard.add(jPanel5, OEClosedPositionsView.CLOSE_VIEW_NAME);
        jpViewCard.add(jPanel6, OEAverageView.AVERAGE_VIEW_NAME);
        jpViewCard.add(jPanel7, OESummaryNGridTable.SUMMARY_VIEW_NAME);

        jpView.add(jlViews, BorderLayout.WEST);
        jpView.add(jcViews, BorderLayout.CENTER);

        this.setLayout(new BorderLayout(0, 0));

        this.add(jpViewCard, BorderLayout.CENTER);
        this.add(jpView, BorderLayout.NORTH);

        // Add select view listener to view card layout manager
        jcViews.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jcViewsActionPerformed(e);
            }
        });

        // Add views to select view combo box
        jcViews.addItem(OELogView.LOG_VIEW_NAME);
        jcViews.addItem(OEPendingView.PENDING_VIEW_NAME);
        jcViews.addItem(OEHistoryView.HISTORY_VIEW_NAME);
        jcViews.addItem(OEOpenPositionsView.OPEN_VIEW_NAME);
        jcViews.addItem(OEClosedPositionsView.CLOSE_VIEW_NAME);
        jcViews.addItem(OEAverageView.AVERAGE_VIEW_NAME);
        jcViews.addItem(OESummaryNGridTable.SUMMARY_VIEW_NAME);
    }

    /**
     * Maps a property-style view ID to the display name used as both card key and combo item. Any
     * other value is passed through unchanged.
     */
    public void setDefaultCard(String viewID) {
        String cardID = viewID;
        if (viewID.equals("account.view.log")) {
            cardID = OELogView.LOG_VIEW_NAME;
        } else if (viewID.equals("account.view.pending")) {
            cardID = OEPendingView.PENDING_VIEW_NAME;
        } else if (viewID.equals("account.view.history")) {
            cardID = OEHistoryView.HISTORY_VIEW_NAME;
        } else if (viewID.equals("account.view.orders.open")) {
            cardID = OEOpenPositionsView.OPEN_VIEW_NAME;
        } else if (viewID.equals("account.view.orders.closed")) {
            cardID = OEClosedPositionsView.CLOSE_VIEW_NAME;
        } else if (viewID.equals("account.view.average")) {
            cardID = OEAverageView.AVERAGE_VIEW_NAME;
        } else if (viewID.equals("account.view.summary.grid")) {
            cardID = OESummaryNGridTable.SUMMARY_VIEW_NAME;
        }

        jcViews.setSelectedItem(cardID);
    }

    /**
     * Returns the last ColumnDefaultsPanel whose name equals viewName, or null if there is none.
     * getDefaultOrder and getDefaultWidths call methods on the result without a null check, so an
     * unknown name there ends in a NullPointerException.
     */
    public Object getOrderPanel(String viewName) {
        Object obj = null;
        Component[] comps = jpViewCard.getComponents();

        for (int i = 0; i < comps.length; i++) {
            String name = comps[i].getName();
            if (name != null && name.equals(viewName))
                if (comps[i] instanceof ColumnDefaultsPanel)
                    obj = comps[i];
        }

        return obj;
    }

    public String getDefaultOrder(String viewName) {
        Object obj = getOrderPanel(viewName);
        return OEViewLogUtil.getColumnsByString(((ColumnDefaultsPanel) obj).getShownItems());
    }

    public String getDefaultWidths(String viewName) {
        Object obj = getOrderPanel(viewName);
        return getColumnsWidthsByString(((ColumnDefaultsPanel) obj).getShownItems());
    }

    /**
     * Only CFVLogViewItem entries contribute a width. The comma test uses the position in the
     * whole array, so [w80, "Name", w60] gives "80,60", while [w80, "Name"] gives "80,".
     */
    public static String getColumnsWidthsByString(Object[] items) {
        String retStr = ""; //$NON-NLS-1$

        for (int i = 0; i < items.length; i++) {
            if (items[i] instanceof CFVLogViewItem) {
                int width = ((CFVLogViewItem) items[i]).getWidth();

                String num = String.valueOf(width);
                retStr = retStr.concat(num);
                if (i < items.length - 1) {
                    retStr = retStr.concat(","); //$NON-NLS-1$
                }
            }
        }

        return retStr;
    }

    /**
     * Left empty, so thisWindowClosing only hides this view.
     */
    @Override
    public void dispose() {
        // do nothing
    }

    /**
     * Joins the IDs and names from getColumnNewOrder. The separator is added only between kept
     * entries, so no trailing comma appears.
     */
    public String getColumnOrder(ColumnDefaultsPanel panel) {
        String retStr = ""; //$NON-NLS-1$
        List<Object> vTypes = getColumnNewOrder(panel.getShownItems());
        for (Iterator<?> iter = vTypes.iterator(); iter.hasNext();) {
            Object obj = iter.next();
            if (obj instanceof Integer) {
                String num = ((Integer) obj).toString();
                retStr = retStr.concat(num);
            } else if (obj instanceof String) {
                retStr = retStr.concat((String) obj);
            }
            if (iter.hasNext()) {
                retStr = retStr.concat(",");
            }
        }
        return retStr;
    }

    /**
     * OELogViewItem entries become their Integer message-info ID and Strings are kept as they are.
     * Any other type is dropped.
     */
    public List<Object> getColumnNewOrder(Object[] items) {
        List<Object> v = new Vector<Object>(Arrays.asList(items));
        List<Object> order = new Vector<Object>();
        for (int i = 0; i < v.size(); i++) {
            Object obj = v.get(i);

            if (obj instanceof OELogViewItem) {
                int type = ((OELogViewItem) obj).getMessageInfoID();
                order.add(type);
            } else if (obj instanceof String) {
                order.add(obj);
            }
        }
        return order;
    }

    /**
     * Emits IDs only for OELogViewItem entries. Like getColumnsWidthsByString, it places commas by
     * array position, so a trailing comma appears if the last entry is not an OELogViewItem.
     */
    public String getOrderString(Object[] items) {
        String retStr = ""; //$NON-NLS-1$

        for (int i = 0; i < items.length; i++) {
            if (items[i] instanceof OELogViewItem) {
                int type = ((OELogViewItem) items[i]).getMessageInfoID();

                String num = String.valueOf(type);
                retStr = retStr.concat(num);
                if (i < items.length - 1) {
                    retStr = retStr.concat(","); //$NON-NLS-1$
                }
            }
        }

        return retStr;
    }

    /**
     * Each trimmed token becomes an Integer if it parses and a String otherwise. For example, "3,
     * 7,Name" gives [3, 7, "Name"]. Null or blank input gives an empty array, and ",," yields an
     * empty-string token.
     */
    public Object[] parseLayoutList(String str) {
        List<Object> order = new Vector<Object>();

        if (str != null && str.trim().length() > 0) {
            String[] items = str.split(","); //$NON-NLS-1$
            for (int i = 0; i < items.length; i++) {

                String token = items[i].trim();
                try {
                    order.add(Integer.valueOf(token));

                } catch (NumberFormatException nfe) {
                    order.add(token);

                }

            }
        }
        return order.toArray();
    }

    /**
     * Removes every item with a matching ID from the list and returns a new CFVLogViewItem copy of
     * the last one removed, or null if none match. The copy's width starts at 60, not at the
     * original item's width.
     */
    private Object lookupItem(List<Object> list, int type) {
        Object retItem = null;
        for (Iterator<?> iter = list.iterator(); iter.hasNext();) {
            Object obj = iter.next();
            if (obj instanceof OELogViewItem) {
                OELogViewItem item = (OELogViewItem) obj;
                if (type == item.getMessageInfoID()) {
                    retItem = new CFVLogViewItem(item);
                    iter.remove();
                }
            }
        }
        return retItem;
    }

    /**
     * Widths are applied by position. For example, shown [a, "Name", b] with widths [80,90,100]
     * sets a to 80 and b to 100. A width list shorter than the shown list ends the loop at the
     * first missing index.
     */
    public void setColumnWidths(Object[] items, String viewName) {
        Object panel = getOrderPanel(viewName);
        if (panel instanceof ColumnDefaultsPanel) {

            ColumnDefaultsPanel columnDefaults = (ColumnDefaultsPanel) panel;
            Object[] masterList = columnDefaults.getShownItems();

            for (int i = 0; i < masterList.length; i++) {
                try {
                    if (masterList[i] instanceof CFVLogViewItem && items[i] instanceof Integer) {
                        CFVLogViewItem viewItem = (CFVLogViewItem) masterList[i];
                        Integer width = (Integer) items[i];
                        viewItem.setWidth(width);
                    }

                } catch (ArrayIndexOutOfBoundsException aioobe) {
                    return;
                }
            }
        }

    }

    /**
     * Starts with every currently shown item as a hidden candidate, then moves items to the shown
     * list in the order given. Items that are currently hidden are not considered, so afterwards
     * the hidden list holds only formerly shown items the order did not name. For example, shown
     * [A(1), B(2), C(3)] with order [3,1] gives shown [C, A] and hidden [B].
     */
    public void setColumnNewOrder(Object[] items, String viewName) {

        Object panel = getOrderPanel(viewName);
        if (panel instanceof ColumnDefaultsPanel) {

            ColumnDefaultsPanel columnDefaults = (ColumnDefaultsPanel) panel;
            Object[] masterList = columnDefaults.getShownItems();

            List<Object> order = new Vector<Object>(Arrays.asList(items));
            if (order != null && order.size() > 0) {
                List<Object> newHiddenCol = new Vector<Object>(Arrays.asList(masterList));
                List<Object> newShownCol = new Vector<Object>();

                for (Iterator<?> iter = order.iterator(); iter.hasNext();) {
                    Object obj = iter.next();
                    if (obj instanceof Integer) {
                        int index = ((Integer) obj).intValue();

                        try {
                            // Integer tokens move the matching item from the hidden candidates
                            // into the shown list. Exceptions are ignored, so a failed lookup
                            // simply skips that token.
                            Object headerObj = lookupItem(newHiddenCol, index);
                            if (headerObj != null) {
                                newShownCol.add(headerObj);
                            }
                        } catch (Exception e) {
                        }
                    } else if (obj instanceof String) {

                        // Name tokens are shown as plain strings. The field that SummaryFields
                        // resolves from the name is taken out of the hidden candidates.
                        newShownCol.add(obj);
                        Object field = SummaryFields.getFieldByName(obj.toString());
                        newHiddenCol.remove(field);
                    }
                }

                columnDefaults.setShownItems(newShownCol.toArray());
                columnDefaults.setHiddenItems(newHiddenCol.toArray());

            }
        }
    }

    /**
     * Writes the order for all seven views but widths for only six; the summary grid gets no
     * widths entry here.
     */
    public void saveDefaults(OrderEntryDefaults defaults) {
        defaults.setProperty(null, "account.view.log.order",
                getDefaultOrder("account.view.log"));
        defaults.setProperty(null, "account.view.pending.order",
                getDefaultOrder("account.view.pending"));
        defaults.setProperty(null, "account.view.history.order",
                getDefaultOrder("account.view.history"));
        defaults.setProperty(null, "account.view.orders.open.order",
                getDefaultOrder("account.view.orders.open"));
        defaults.setProperty(null, "account.view.orders.closed.order",
                getDefaultOrder("account.view.orders.closed"));
        defaults.setProperty(null, "account.view.average.order",
                getDefaultOrder("account.view.average"));
        defaults.setProperty(null, "account.view.summary.grid.order",
                getDefaultOrder("account.view.summary.grid"));

        defaults.setProperty(null, "account.view.log.widths",
                getDefaultWidths("account.view.log"));
        defaults.setProperty(null, "account.view.pending.widths",
                getDefaultWidths("account.view.pending"));
        defaults.setProperty(null, "account.view.history.widths",
                getDefaultWidths("account.view.history"));
        defaults.setProperty(null, "account.view.orders.open.widths",
                getDefaultWidths("account.view.orders.open"));
        defaults.setProperty(null, "account.view.orders.closed.widths",
                getDefaultWidths("account.view.orders.closed"));
        defaults.setProperty(null, "account.view.average.widths",
                getDefaultWidths("account.view.average"));

    }

    void thisWindowClosing(WindowEvent e) {
        setVisible(false);
        dispose();
    }

    /**
     * Shows the card whose constraint string equals the selected combo item.
     */
    public void jcViewsActionPerformed(ActionEvent e) {
        LayoutManager lm = jpViewCard.getLayout();
        if (lm instanceof CardLayout) {
            ((CardLayout) lm).show(jpViewCard, (String) jcViews.getSelectedItem());
        }
    }

    /**
     * A copy of an OELogViewItem that carries a column width, starting at 60. It copies the ID,
     * title, data types and display name from the given item.
     */
    public static class CFVLogViewItem extends OELogViewItem {

        int width = 60;

        public CFVLogViewItem(OELogViewItem item) {
            super(item.getMessageInfoID(), item.getTitle());

            this.setOEFieldDataType(item.getAllTypes());
            this.setDisplayName(item.getDisplayName());
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getWidth() {
            return width;
        }
    }

}
