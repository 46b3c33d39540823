/*
 * Receives analytics values and field definitions and forwards them to registered
 * AnalyticsFieldUpdateListeners, deferring each through InvokeLater with the payload carried as
 * its object. Each definition becomes an AnalyticsLogViewItem column handed to every listener
 * through addAnalyticsFields. For a value, every listener that is an OEAccountView has its header
 * items searched for the column that shows that field id, either directly or inside a derived
 * item. The row is then found by the field's order id, derived rows are recalculated, and the cell
 * is repainted.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.analytics.AnalyticsField;
import com.rentazo.fa.data.analytics.AnalyticsListener;
import com.rentazo.fa.data.oe.AnalyticsLogViewItem;
import com.rentazo.fa.data.oe.DerivedAnalyticsLogViewItem;
import com.rentazo.fa.data.oe.OELogViewItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class OEAccountViewAnalyticsListener implements AnalyticsListener {

    /**
     * Copy-on-write, so listeners can be added or removed while a deferred notification iterates.
     */
    private final List<AnalyticsFieldUpdateListener> fieldUpdateListeners = new CopyOnWriteArrayList<AnalyticsFieldUpdateListener>();


    public OEAccountViewAnalyticsListener(final OEHistoryReaderX historyReader) {
    }


    /**
     * Drops every listener, so later data and definitions reach no one.
     */
    public void dispose() {
        fieldUpdateListeners.clear();
    }

    public void analyticsDataReceived(final Object data) {
        new InvokeLater(data) {

            public void run() {
                _analyticsDataReceived(getObject());
            }

        }.invoke();
    }

    /**
     * Only AnalyticsField data is handled; anything else is ignored, and so are views without a
     * column model.
     */
    private void _analyticsDataReceived(final Object data) {

        if (data instanceof AnalyticsField) {
            AnalyticsField field = (AnalyticsField) data;

            OEAccountView view;
            boolean isDerivedField = false;

            for (AnalyticsFieldUpdateListener listener : fieldUpdateListeners) {
                if (listener instanceof OEAccountView) {
                    view = (OEAccountView) listener;
                    try {
                        if (view.columnModel != null) {
                            OELogViewItem colItem = null;
                            int colIndex = 0;

                            // find the header column that shows this analytics field
                            for (OELogViewItem item : (List<OELogViewItem>) view.getTableModel().getHeaderItems()) {
                                // colIndex counts the items before the match, and a break skips
                                // the increment: a match on the third header item leaves colIndex
                                // at 2.
                                DerivedAnalyticsLogViewItem dItem = null;
                                if (item instanceof AnalyticsLogViewItem && item.getID() == field.getId()) {
                                    colItem = item;
                                    break;
                                } else if (item instanceof DerivedAnalyticsLogViewItem) {
                                    // if not, see if it is being used for derived field

                                    dItem = (DerivedAnalyticsLogViewItem) item;

                                    // A derived item matches if any of its analytics field ids
                                    // equals the incoming id.
                                    for (int i = 0; i < dItem.getAnalyticsFieldIds().length; i++) {
                                        if (dItem.getAnalyticsFieldIds()[i] == field.getId()) {
                                            isDerivedField = true;
                                            colItem = item;
                                            break;
                                        }
                                    }

                                    // The inner break leaves only the id loop; this one leaves the
                                    // header loop before colIndex is incremented.
                                    if (colItem != null) break;
                                }

                                colIndex++;
                            }

                            if (colItem != null) {
                                // rows are matched on FID 17 against the analytics order id
                                int rowIndex = view.getTableModel().findRow(17, (field.getOrderId()));
                                // A negative index means the order is not in the table, so nothing
                                // is repainted.
                                if (rowIndex >= 0) {
                                    // Derived rows are recalculated before the repaint, so the
                                    // cell shows the new derived value.
                                    if (isDerivedField) {
                                        view.performRowCalculation(rowIndex);
                                    }

                                    view.getTableModel().fireTableCellUpdated(rowIndex, colIndex);
                                }
                            }
                        }
                    } catch (IllegalArgumentException ex) {
                        // Logged for this listener only; the loop carries on with the next
                        // listener.
                        System.out.println("no column index found");
                    }
                }
            }
        }
    }

    /**
     * Makes one AnalyticsLogViewItem per field, in the map's value order, with no editor class.
     * The field whose id equals liquidityId gets the liquidity renderer, and every other field
     * gets the generic analytics renderer.
     */
    public void analyticsFieldDefinitionsReceived(final Map<Integer, AnalyticsField> fields) {
        AnalyticsLogViewItem logViewItem = null;
        int liquidityId = 8;
        List<OELogViewItem> newFields = new ArrayList<OELogViewItem>();

        for (AnalyticsField field : fields.values()) {
            logViewItem = new AnalyticsLogViewItem(field);
            logViewItem.setCellEditorClassName(null);
            if (field.getId() == liquidityId) {
                logViewItem.setCellRendererClassName("com.rentazo.fa.view.oe.renderers.OELiquidityRenderer");
            } else {
                logViewItem.setCellRendererClassName("com.rentazo.fa.view.oe.renderers.OEAnalyticsTableCellRenderer");
            }
            newFields.add(logViewItem);
        }
        fireFieldUpdateListeners(newFields);
    }

    public void addFieldUpdateListener(final AnalyticsFieldUpdateListener listener) {
        fieldUpdateListeners.add(listener);
    }

    public void removeFieldUpdateListener(final AnalyticsFieldUpdateListener listener) {
        fieldUpdateListeners.remove(listener);
    }

    /**
     * Deferred through InvokeLater; fireFieldUpdateListenersNow then calls the listeners in
     * registration order.
     */
    public void fireFieldUpdateListeners(final List<OELogViewItem> newFields) {
        new InvokeLater(newFields) {

            public void run() {
                fireFieldUpdateListenersNow((List<OELogViewItem>) getObject());
            }

        }.invoke();
    }

    private void fireFieldUpdateListenersNow(List<OELogViewItem> newFields) {
        for (AnalyticsFieldUpdateListener listener : fieldUpdateListeners) {
            listener.addAnalyticsFields(newFields);
        }
    }
}
