/*
 * Highlights order cells whose value changed in the last two seconds, and runs a background thread
 * that every two seconds asks the event thread to repaint the dialog's table when its isDirty flag
 * is set. Drawing a pink cell sets the flag again, so repaints continue until every value is older
 * than two seconds and is drawn white.
 */
package com.rentazo.fa.view.util;

import com.rentazo.fa.data.analytics.AnalyticsField;
import com.rentazo.fa.view.InvokeSwing;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;

@SuppressWarnings("serial")
class BlinkTableCellRenderer extends DefaultTableCellRenderer implements Runnable {
    private volatile boolean isShutdown = false;
    AnalyticsBrowserDialog dlg;

    public BlinkTableCellRenderer(AnalyticsBrowserDialog dlg) {
        this.dlg = dlg;
        // The thread starts as soon as the renderer is built and loops until shutdown.
        new Thread(this).start();
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int col) {
        Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
                row, col);
        c.setBackground(Color.white);
        if (value instanceof AnalyticsField) {
            AnalyticsField field = (AnalyticsField) value;
            // A value stamped at t=0 and drawn at t=1500 ms is pink and marks the table dirty; the
            // repaint near t=3500 draws it white and sets nothing, so repainting stops. Values
            // whose text is empty never turn pink.
            if (field.toString().length() > 0 && System.currentTimeMillis() - field.getTimestamp() < 2000) {
                c.setBackground(Color.pink);
                dlg.isDirty = true;
            }
        }
        return c;
    }

    public void shutdown() {
        // The loop sees the flag only after its current sleep, so the thread ends up to two
        // seconds later.
        isShutdown = true;
    }

    public void run() {
        while (isShutdown == false) {
            try {
                Thread.sleep(2000);
                SwingUtilities.invokeLater(new InvokeSwing<JTable>(dlg.table) {
                    public void run() {
                        if (dlg.isDirty) {
                            getData().repaint();
                            dlg.isDirty = false;
                        }
                    }
                });
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
