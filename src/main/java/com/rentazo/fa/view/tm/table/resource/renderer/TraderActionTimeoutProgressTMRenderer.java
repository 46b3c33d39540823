/*
 * Renders a cell as a progress bar showing how much of a trader action's timeout has elapsed, with
 * its text replaced by the remaining-time string and its bar color chosen by the timeout action
 * type. The single renderer instance keeps the progress and overlay color of the last row painted.
 * An inner manager keeps a one-second Swing timer running while any rendered target still has
 * countdown text. Each tick clears the registered targets, stops the timer and fires a change for
 * the last rendered column over all rows. The repaint that follows calls nudge again, which
 * re-registers the live countdowns and restarts the timer.
 */
package com.rentazo.fa.view.tm.table.resource.renderer;

import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.tm.calculator.field.TraderActionTimeoutCalculator;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.tree.AbstractTreeTableNode;
import com.rentazo.fa.view.tm.table.tree.ColumnValue;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class TraderActionTimeoutProgressTMRenderer extends ProgressTMRenderer
{
    private static final long serialVersionUID = -7593211760197702332L;
    private static final Color greenOverlayColor = Color.GREEN;
    private static final Color redOverlayColor = Color.RED;

    /**
     * One renderer instance paints every cell. This stays null until a row with action type 2 or 4
     * is rendered. Any other type sets it back to null.
     */
    private Color overlayColor = null;

    /**
     * Owns the refresh timer and the list of targets whose countdowns are still running.
     */
    private transient RefreshTimerManager refreshTimerManager = null;

    public TraderActionTimeoutProgressTMRenderer(final TMTable displayProvider)
    {
        super(displayProvider);
        // The manager reads tmTable through the outer instance, so it can only be built after
        // super(displayProvider) has run, as it is here.
        this.refreshTimerManager = new RefreshTimerManager();
    }

    @Override
    protected Color getBarColor()
    {
        // Returns the overlay color of the last row rendered with an active target, which may be
        // null.
        return this.overlayColor;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column)
    {
        // Stays null unless the value is a ColumnValue whose node has at least one active target.
        // In that case only the base rendering runs, which sets progress; the color keeps its
        // previous value.
        TargetCalculatorProvider targetProvider = null;

        if (value instanceof ColumnValue)
        {
            final ColumnValue columnValue = (ColumnValue) value;
            final AbstractTreeTableNode treeTableNode = columnValue.getTreeTableNode();
            if (treeTableNode != null)
            {
                final List<TargetCalculatorProvider> targets = treeTableNode.getActiveTargets();
                if (!targets.isEmpty())
                {
                    // Only the first active target drives the text, progress and color of this
                    // cell.
                    targetProvider = targets.get(0);
                    final String displayString = this.refreshTimerManager.nudge(column, targetProvider);
                    // The countdown text is written into the cell value before base rendering, so
                    // the base renderer shows it instead of the original value.
                    columnValue.setCalculatorValue(CalculatorValues.stringValue(columnValue.getField(), displayString));
                }
            }
        }
        final Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (targetProvider != null)
        {
            // The bar shows elapsed time, so a target with 30 percent remaining gets progress 70;
            // any value outside 0..100, such as -1, gives 0.
            final int percentage = TraderActionTimeoutCalculator.getTimeoutPercentageRemaining(targetProvider.getOrderMessage());
            if (percentage >= 0 && percentage <= 100)
            {
                this.progress = 100 - percentage;
            }
            else
            {
                this.progress = 0;
            }
            final int timeoutActionType = TraderActionTimeoutCalculator.getTimeoutActionType(targetProvider.getOrderMessage());
            if (timeoutActionType == 2)
            {
                this.overlayColor = greenOverlayColor;
            }
            else if (timeoutActionType == 4)
            {
                this.overlayColor = redOverlayColor;
            }
            else
            {
                this.overlayColor = null;
            }
        }
        return component;
    }

    class RefreshTimerManager implements TableModelListener, ActionListener
    {
        int col = -1;
        /**
         * Fires every second on the Swing event thread; only nudge, actionPerformed and
         * tableChanged start or stop it.
         */
        Timer timer = new Timer(1000, this);

        /**
         * Holds the ID field of each target whose countdown text was non-empty when it was last
         * rendered; all access synchronizes on this list.
         */
        List<OEFieldLong> refTargets = new ArrayList<OEFieldLong>();

        public RefreshTimerManager()
        {
            TraderActionTimeoutProgressTMRenderer.this.tmTable.getModel().addTableModelListener(this);
        }

        /**
         * Called from rendering. It records the column, computes the target's countdown text,
         * updates its registration and starts or stops the timer to match. It returns the text for
         * the cell.
         */
        public String nudge(final int column, final TargetCalculatorProvider targetProvider)
        {
            synchronized (this.refTargets)
            {
                this.col = column;

                final String displayString = TraderActionTimeoutCalculator.getTimeoutRemainingDisplayString(targetProvider);
                final OEFieldLong targetIDField = targetProvider.getOEFieldLong(36903);

                // An empty string means the countdown is over, so the target is dropped. contains
                // uses equals, so a target is listed at most once as far as OEFieldLong equality
                // goes.
                if (displayString.isEmpty())
                {
                    this.refTargets.remove(targetIDField);
                }
                else if (!this.refTargets.contains(targetIDField))
                {
                    this.refTargets.add(targetIDField);
                }
                // The timer runs exactly while at least one target is registered after this call.
                if (!this.refTargets.isEmpty())
                {
                    if (!this.timer.isRunning())
                    {
                        this.timer.start();
                    }
                }
                else
                {
                    if (this.timer.isRunning())
                    {
                        this.timer.stop();
                    }
                }
                return displayString;
            }
        }

        @Override
        public void actionPerformed(final ActionEvent e)
        {
            // Rendering of rows with a live countdown registers them again and restarts the timer.
            synchronized (this.refTargets)
            {
                // The list is cleared before the refresh so that only rows still counting down
                // re-register when they repaint.
                this.refTargets.clear();
                this.timer.stop();
            }
            // col holds the view index of the last rendered column, which nudge always sets before
            // it can start the timer; the event needs the model index.
            final int modelColumn = TraderActionTimeoutProgressTMRenderer.this.tmTable.getComponent().convertColumnIndexToModel(this.col);
            // Covers rows 0 through the row count in that one column, so every visible countdown
            // repaints.
            final TableModelEvent event = new TableModelEvent(TraderActionTimeoutProgressTMRenderer.this.tmTable.getModel(), 0, TraderActionTimeoutProgressTMRenderer.this.tmTable.getRowCount(), modelColumn);
            TraderActionTimeoutProgressTMRenderer.this.tmTable.getComponent().tableChanged(event);
        }

        @Override
        public void tableChanged(final TableModelEvent e)
        {
            // With no rows left, nothing would repaint to refresh the list, so the timer stops; a
            // later nudge with a registered target restarts it.
            if (TraderActionTimeoutProgressTMRenderer.this.tmTable.getRowCount() == 0 && this.timer.isRunning())
            {
                this.timer.stop();
            }
        }
    }

    /**
     * Factory that builds this renderer for a given table.
     */
    public static final Function<TMTable, TraderActionTimeoutProgressTMRenderer> traderActionTimeoutProgressRenderer = displayProvider -> new TraderActionTimeoutProgressTMRenderer(displayProvider);

}
