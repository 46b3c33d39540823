/*
 * Background thread that gathers rapid spinner button clicks on a table cell and applies them as
 * one batched action on the Swing event thread. Callers report each click through notifyOfClick,
 * which finds or creates a per-cell tally keyed by editor, row and column. It updates that tally
 * under the shared monitor, marks it current and wakes the thread. The thread then waits for a
 * quiet period: when no new click arrives on the tally for that long, it hands the count to the
 * cell's editor and clears the tally, and a click on another cell makes that cell's tally the one
 * watched next.
 */
package com.rentazo.fa.view.oe.editors;

import com.rentazo.fa.data.spinnerkeys.SpinnerKeyAction;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClickAccumulator extends Thread {
    private final static Logger logger = LoggerFactory.getLogger(ClickAccumulator.class.getName());

    final Object waitObject = new Object();
    /**
     * Quiet period in milliseconds, restarted by each click on the watched tally. For example,
     * clicks at 0, 500 and 1000 ms flush together about 1750 ms in, with count 3.
     */
    private static final int CLICK_ACCUMULATION_PERIOD = 750; // msec
    /**
     * One tally per cell, reused on later clicks so a cell's count carries across notifications.
     */
    private final Map<SpinnerCellInfo, ClickInfo> dataMap = new ConcurrentHashMap<>();
    /**
     * The most recently clicked tally. Reporting threads write it, and this thread reads it to
     * tell whether a wake-up came from the same cell.
     */
    private final AtomicReference<ClickInfo> currentClickInfoRef = new AtomicReference<>(null);

    public ClickAccumulator() {
        super(ClickAccumulator.class.getSimpleName());
    }

    @Override
    public void run() {
        // The monitor is held for the whole loop and released only inside wait, so notifyOfClick
        // blocks until this thread is waiting.
        synchronized (waitObject) {
            ClickInfo clickInfo;
            while (!isInterrupted()) {
                try {
                    waitObject.wait();
                    clickInfo = getCurrentClickInfo(); // if it is valid 'clickInfo' will never be null
                    // Each pass flushes one tally and returns the next tally to watch if another
                    // cell was clicked meanwhile, or null to go back to the untimed wait.
                    while (clickInfo != null) {
                        clickInfo = accumulateClicks(clickInfo);
                    }
                } catch (InterruptedException interruptEx) {
                    // Setting the flag again ends the outer loop at its next check.
                    interrupt(); // preserves interrupt status
                    logger.debug(getName() + " thread interrupted - stopping");
                } catch (Exception ex) {
                    logger.error(getClass().getSimpleName() + " encountered an error", ex);
                }
            }
        }
    }

    /**
     * Loops until the watched tally has been quiet for a full period, another tally becomes
     * current, or the thread is interrupted. A wake-up from the same tally only restarts the wait,
     * because that click set timerReset.
     */
    private ClickInfo accumulateClicks(ClickInfo clickInfo) {
        ClickInfo result = null;

        boolean timeOutExpired = false;

        do {
            try {
                // Cleared before each wait, so a true value afterward can only come from a click
                // during that wait.
                clickInfo.setTimerReset(false);
                waitObject.wait(CLICK_ACCUMULATION_PERIOD);

                ClickInfo newClickInfo = getCurrentClickInfo();

                // Compared by reference: a different tally object means another cell was clicked.
                if (newClickInfo != clickInfo) {
                    // never null because if notified, 'clickInfo' was set from a non-null value pointer
                    result = newClickInfo;
                    setCurrentClickInfo(newClickInfo);
                    timeOutExpired = true;
                    break;
                } else {
                    if (!clickInfo.isTimerReset()) {
                        timeOutExpired = true;
                    }
                }

            } catch (InterruptedException interruptEx) {
                interrupt(); // preserves interrupt status
                logger.debug(getName() + " thread interrupted - stopping");
            }

        } while (!isInterrupted() && !timeOutExpired);

        // Nothing is sent when the clicks cancelled out or the thread was interrupted. With action
        // up, the sequence up, up, down, down leaves count 0, so no call is made.
        if (!isInterrupted() && clickInfo.getClickCount() > 0) {
            SpinnerCellInfo cellInfo = clickInfo.getCellInfo();
            final SpinnerTableCellEditor editor = cellInfo.getEditor();
            final int row = cellInfo.getRow();
            final int column = cellInfo.getColumn();
            final SpinnerKeyAction action = clickInfo.getAction();
            final int count = clickInfo.getClickCount();
            logger.debug("accumulated clicks: " + count);
            // The editor runs on the event thread using values copied into finals, since the tally
            // is reset right after.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    editor.performButtonClicks(row, column, action, count);
                }
            });

            // Only the count is cleared; the action stays, so the next click of the same action
            // starts again from one.
            clickInfo.reset();
        }

        return result;
    }

    private ClickInfo getCurrentClickInfo() {
        return currentClickInfoRef.get();
    }

    void setCurrentClickInfo(final ClickInfo clickInfo) {
        currentClickInfoRef.set(clickInfo);
    }

    /**
     * Each call builds a new key, but key equality covers the editor, row and column, so repeated
     * clicks on one cell share a tally.
     */
    public void notifyOfClick(final SpinnerTableCellEditor spinnerTableCellEditor, final int row, final int column, final SpinnerKeyAction action) {
        SpinnerCellInfo cellInfo = new SpinnerCellInfo(spinnerTableCellEditor, row, column);
        ClickInfo clickInfo = dataMap.get(cellInfo);
        if (clickInfo == null) {
            clickInfo = new ClickInfo(cellInfo, action);
            dataMap.put(cellInfo, clickInfo);
        }
        clickInfo.notifyOfClick(action);
    }

    /**
     * An inner class, because it locks and notifies the enclosing thread's monitor and sets its
     * current tally.
     */
    private class ClickInfo {
        private final SpinnerCellInfo cellInfo;
        private SpinnerKeyAction action;
        private boolean timerReset = false;
        private int clickCount = 0;

        ClickInfo(SpinnerCellInfo cellInfo, SpinnerKeyAction action) {
            this.cellInfo = cellInfo;
            this.action = action;
        }

        // when the current action differs from the action associated with the accumulated counts, clicks associated
        // with the current action will only be added to the count once counts associated with the prior action have
        // been 'undone'
        void notifyOfClick(final SpinnerKeyAction action) {
            // With action up and count 2, a down click makes the count 1 and another makes it 0; a
            // third down switches the action to down with count 1.
            synchronized (waitObject) {
                if (this.action == action) {
                    clickCount++;
                } else {
                    if (clickCount > 0) {
                        clickCount--;
                    } else {
                        // reset the action since it appears that the prior clicks have been undone
                        this.action = action;
                        clickCount++;
                    }
                }
                // Every click, matching or not, restarts the quiet period.
                resetButtonTimer();
            }
        }

        private void resetButtonTimer() {
            synchronized (waitObject) {
                timerReset = true;
                // Making this tally current lets the thread tell a repeat click here from a click
                // on another cell.
                setCurrentClickInfo(this);
                waitObject.notifyAll(); // waitObject must be 'final'
            }
        }

        int getClickCount() {
            return clickCount;
        }

        boolean isTimerReset() {
            return timerReset;
        }

        void setTimerReset(boolean timerReset) {
            this.timerReset = timerReset;
        }

        void reset() {
            clickCount = 0;
        }

        SpinnerKeyAction getAction() {
            return action;
        }

        SpinnerCellInfo getCellInfo() {
            return cellInfo;
        }
    }

    /**
     * Map key for one cell: two keys are equal only when row, column and editor all match, and
     * hashCode mixes the same three values.
     */
    private static class SpinnerCellInfo {
        private final SpinnerTableCellEditor editor;
        private final int row;
        private final int column;

        SpinnerCellInfo(final SpinnerTableCellEditor editor, final int row, final int column) {
            this.editor = editor;
            this.row = row;
            this.column = column;
        }

        SpinnerTableCellEditor getEditor() {
            return editor;
        }

        int getRow() {
            return row;
        }

        int getColumn() {
            return column;
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof SpinnerCellInfo)) {
                return false;
            }

            SpinnerCellInfo other = (SpinnerCellInfo) obj;

            return (row == other.getRow() && column == other.getColumn() && editor.equals(other.editor));
        }

        @Override
        public int hashCode() {
            // For example, row 2 and column 3 give (17*31+2)*31+3 = 16402, before the editor's
            // hash is folded in.
            int result = 17;
            result = 31 * result + row;
            result = 31 * result + column;
            result = 31 * result + editor.hashCode();
            return result;
        }
    }
}
