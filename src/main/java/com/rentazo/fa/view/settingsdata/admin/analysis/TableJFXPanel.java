/*
 * Embeds a JavaFX table of per-thread statistics in a Swing component. init builds the table's
 * scene and setThreadRows replaces its rows, both through InvokePlatform.now. The nested callbacks
 * act as cell value factories: each is fixed to one column when it is built and returns that
 * column's value for a row, as a String, Double, Integer or Long.
 */
package com.rentazo.fa.view.settingsdata.admin.analysis;

import com.rentazo.fa.data.metrics.ThreadStat;
import com.rentazo.fa.data.tm.debug.log.ThreadRow;
import com.rentazo.fa.view.InvokePlatform;

import java.util.Collection;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ObservableValue;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

@SuppressWarnings({"PackageAccessibility", "unused"})
public class TableJFXPanel extends JFXPanel {
    final LogTable logTable = new LogTable();

    // The scene is created and attached inside the same platform call that initialises the table.
    void init() {
        InvokePlatform.now(() -> {
            logTable.init();
            Scene scene = logTable.createDefaultScene();
            this.setScene(scene);
        });
    }

    public void setThreadRows(Collection<ThreadRow> threadRows) {
        InvokePlatform.now(() -> logTable.setTableRows(threadRows));
    }

    // Each call wraps a fresh value in a new read-only wrapper, so a cell shows the row's value at
    // that moment and is not bound to later changes.
    static abstract class ReadOnlyCallback<T> implements Callback<TableColumn.CellDataFeatures<ThreadRow, T>, ObservableValue<T>> {
        final ThreadStat.ThreadColumn threadColumn;

        abstract ReadOnlyObjectWrapper<T> getObjectWrapper(ThreadRow row, ThreadStat.ThreadColumn column);

        ReadOnlyCallback(ThreadStat.ThreadColumn threadColumn) {
            this.threadColumn = threadColumn;
        }

        @Override
        public ObservableValue<T> call(TableColumn.CellDataFeatures<ThreadRow, T> param) {
            return getObjectWrapper(param.getValue(), threadColumn);
        }
    }

    static class StringReadOnlyCallback extends ReadOnlyCallback<String> {
        StringReadOnlyCallback(ThreadStat.ThreadColumn threadColumn) {
            super(threadColumn);
        }

        /**
         * Numbers are shown through String.valueOf, and columns not listed give an empty string.
         */
        ReadOnlyObjectWrapper<String> getObjectWrapper(ThreadRow threadRow, ThreadStat.ThreadColumn column) {
            switch (column) {
                case ID:
                case NAME:
                    return new ReadOnlyObjectWrapper<>(threadRow.getId());
                case PROC_TIME:
                    return new ReadOnlyObjectWrapper<>(String.valueOf(threadRow.getTime()));
                case PROC_PCT:
                    return new ReadOnlyObjectWrapper<>(String.valueOf(threadRow.getPct()));
                case BLK_TIME:
                    return new ReadOnlyObjectWrapper<>(String.valueOf(threadRow.getBlockTime()));
                default:
                    return new ReadOnlyObjectWrapper<>("");
            }
        }
    }

    static class DoubleReadOnlyCallback extends ReadOnlyCallback<Double> {
        DoubleReadOnlyCallback(ThreadStat.ThreadColumn threadColumn) {
            super(threadColumn);
        }


        /**
         * The long time values are widened to double; other columns give 0.0.
         */
        ReadOnlyObjectWrapper<Double> getObjectWrapper(ThreadRow threadRow, ThreadStat.ThreadColumn column) {
            switch (column) {
                case PROC_TIME:
                    return new ReadOnlyObjectWrapper<>((double) threadRow.getTime());
                case PROC_PCT:
                    return new ReadOnlyObjectWrapper<>(threadRow.getPct());
                case BLK_TIME:
                    return new ReadOnlyObjectWrapper<>((double) threadRow.getBlockTime());
                default:
                    return new ReadOnlyObjectWrapper<>(0.0);
            }
        }
    }

    static class IntegerReadOnlyCallback extends ReadOnlyCallback<Integer> {
        IntegerReadOnlyCallback(ThreadStat.ThreadColumn threadColumn) {
            super(threadColumn);
        }


        /**
         * The conversions narrow: a percentage of 37.9 shows as 37, and a long time above
         * Integer.MAX_VALUE wraps, because only its low 32 bits are kept.
         */
        ReadOnlyObjectWrapper<Integer> getObjectWrapper(ThreadRow threadRow, ThreadStat.ThreadColumn column) {
            switch (column) {
                case PROC_TIME:
                    return new ReadOnlyObjectWrapper<>(Long.valueOf(threadRow.getTime()).intValue());
                case PROC_PCT:
                    return new ReadOnlyObjectWrapper<>(Double.valueOf(threadRow.getPct()).intValue());
                case BLK_TIME:
                    return new ReadOnlyObjectWrapper<>(Long.valueOf(threadRow.getBlockTime()).intValue());
                default:
                    return new ReadOnlyObjectWrapper<>(0);
            }
        }
    }

    static class LongReadOnlyCallback extends ReadOnlyCallback<Long> {
        LongReadOnlyCallback(ThreadStat.ThreadColumn threadColumn) {
            super(threadColumn);
        }


        /**
         * Times pass through unchanged, and the percentage is truncated toward zero, so 99.6
         * becomes 99; other columns give 0.
         */
        ReadOnlyObjectWrapper<Long> getObjectWrapper(ThreadRow threadRow, ThreadStat.ThreadColumn column) {
            switch (column) {
                case PROC_TIME:
                    return new ReadOnlyObjectWrapper<>(threadRow.getTime());
                case PROC_PCT:
                    return new ReadOnlyObjectWrapper<>(Double.valueOf(threadRow.getPct()).longValue());
                case BLK_TIME:
                    return new ReadOnlyObjectWrapper<>(threadRow.getBlockTime());
                default:
                    return new ReadOnlyObjectWrapper<>(0L);
            }
        }
    }
}
