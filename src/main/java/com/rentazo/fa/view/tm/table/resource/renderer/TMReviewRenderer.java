package com.rentazo.fa.view.tm.table.resource.renderer;

import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.view.review.ReconTriStateCheckBox;
import com.rentazo.fa.view.review.Reviewer;
import com.rentazo.fa.view.tm.table.TMTableUtil;
import com.rentazo.fa.view.tm.table.tree.AbstractTreeTableNode;
import com.rentazo.fa.view.tm.table.tree.ColumnValue;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;

import java.awt.Color;
import java.awt.Component;
import java.util.function.Function;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Check box renderer for the review column, with alternating row color
 *
 */
public final class TMReviewRenderer implements AlignmentTableCellRenderer, TableCellRenderer
{

    /** The tree table that controls what to paint */
    private final TreeTMTable treeTable;

    /** The custom icon for this renderer */
    private static final ReconTriStateCheckBox.TriStateIconPainter partialPainter = ReconTriStateCheckBox.TriStateIconPainter.ENABLED_PARTIAL;

    /** Reusable renderer to avoid unneeded reallocations */
    private final ReviewCheckBox checkBox = new ReviewCheckBox();

    /**
     * Field 1338, evaluated on every node before it is reviewed.
     */
    private static final TMField FID = TMFields.getFieldByIntegerKey(1338);

    /**
     * constructor
     * 
     * @param treeTable
     *            The tree table from which to get configuration data
     */
    TMReviewRenderer(TreeTMTable treeTable)
    {
        this.treeTable = treeTable;
    }

    @Override
    public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column)
    {
        // Other values get the shared check box unchanged from the last cell.
        if ( !(value instanceof ColumnValue))
        {
            return checkBox;
        }

        ColumnValue format = (ColumnValue) value;
        AbstractTreeTableNode node = format.getTreeTableNode();

        // The returned value is discarded; the call runs before Reviewer.of(node) for its effect
        // on the node. A ColumnValue without a node fails here.
        node.getOrCalculateValue(FID);

        checkBox.updateFromReviewer(Reviewer.of(node));
        setColors(checkBox, table, value, isSelected, hasFocus, isAltRowRenderer(node), row, column);

        return checkBox;
    }

    protected final void setColors(JComponent comp, JTable table, Object value, boolean isSelected, boolean hasFocus,
            boolean isAltRenderer, int row, int column)
    {
        final int modelColumnIndex = TMTableUtil.getModelIndex(table, column);

        Color bgColor;
        // Alt rows take the alt color and skip odd-row shading. Selection darkens either color.
        if (isAltRenderer)
        {
            // Get the alt shade color of the current row/column
            bgColor = treeTable.getAltColor(row, modelColumnIndex);
        }
        else
        {
            bgColor = (row % 2) == 0 ? treeTable.getBGColor(row, modelColumnIndex) : getLighter(treeTable.getBGColor(row,
                    modelColumnIndex));
        }

        comp.setBackground(isSelected ? bgColor.darker() : bgColor);

    }

    // produces a slightly shaded version of the given color
    private final Color getLighter(Color initialColor)
    {
        // Checked first because 95% of black is still black. Other colors go to 95% per channel,
        // e.g. (200, 100, 40) becomes (190, 95, 38).
        if (initialColor.equals(Color.BLACK))
        {
            return new Color(.10f, .10f, .10f);
        }

        float COLOR_FACTOR = .95f;
        return new Color(Math.max((int) (initialColor.getRed() * COLOR_FACTOR), 0), Math.max(
                (int) (initialColor.getGreen() * COLOR_FACTOR), 0), Math.max((int) (initialColor.getBlue() * COLOR_FACTOR), 0));
    }

    // to check to see whether this renderer instance needs to have one of the
    // shaded colors
    private final boolean isAltRowRenderer(TreeTableNode node)
    {
        // Summary rows are never shaded. Other rows are shaded only below the top level.
        if (node.isSummary())
        {
            return false;
        }

        return node.getDepth() > 0;
    }

    @Override
    public final void setAlignmentHint(AlignmentHint alignmentHint)
    {
        // should be irrelevant for review extended column
    }

    /**
     * Lets callers outside the package build this renderer, whose constructor is package-private.
     */
    public static Function<TreeTMTable, TMReviewRenderer> REVIEWED_RENDERER = TMReviewRenderer::new;

    /** check box subclass */
    public static class ReviewCheckBox extends JCheckBox
    {

        public ReviewCheckBox()
        {
            super();
            init();
        }

        private void init()
        {
            this.setOpaque(true);
            setHorizontalAlignment(SwingConstants.CENTER);
            setVerticalAlignment(SwingConstants.CENTER);
            setSelected(false);
        }

        public void updateFromReviewer(Reviewer reviewer)
        {
            this.setEnabled(reviewer.canReview());
            this.setSelected(reviewer.isReviewed());

            // Only the partial state shows a custom icon.
            Icon partialIcon = null;
            // Otherwise setIcon(null) restores the default look, which is needed because one check
            // box paints every row.
            if (reviewer.getState() == ReconTriStateCheckBox.TriState.PARTIAL)
            {
                partialIcon = partialPainter.drawImageIcon(18, 18);
            }
            setIcon(partialIcon);
        }
    }
}
