/*
 * Arranges up to maxNumRows × maxNumColumns Swing components in a grid filled row by row, with
 * draggable dividers between them, storing each row's height and each column's width as fractions
 * of the pixels left after dividers are subtracted. The components are kept in order in views, and
 * grid positions are derived from list position. addComponent and removeComponent reset the
 * affected fractions, then relayout rebuilds the container's children as views interleaved with
 * vertical and horizontal MultiPaneDivider objects, and the inner MultiPaneLayout walks them in
 * that same order to set bounds. A drag runs through startDragging, which records the drag state,
 * then dragDividerTo, which shifts fractions, clamps them to the children's minimum sizes and
 * renormalizes them, then finishDraggingTo, which clears the state. The shared rowPercentages
 * array feeds layout, hit testing in findComponent and the drag arithmetic.
 */
package com.rentazo.fa.view;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Point;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;

public class MultiPaneView extends View
{
    /**
     * Grid bounds; capacity is their product, 2 × 3 = 6 views by default.
     */
    protected int maxNumRows = 2;
    protected int maxNumColumns = 3;
    /**
     * Components in insertion order; the view at row r, column c is at index r * maxNumColumns +
     * c, so removing one shifts every later view back one cell.
     */
    protected Vector<JComponent> views = new Vector<JComponent>();
    /**
     * One entry per possible row; each entry's column array is sized from maxNumColumns when the
     * entry is created.
     */
    protected RowLayoutPercentages []rowPercentages = new RowLayoutPercentages[maxNumRows];

    /**
     * Drag state, meaningful only between startDragging and finishDraggingTo, which resets it to
     * null and -1.
     */
    protected MultiPaneDivider draggingDivider;
    protected int dragRow;
    /**
     * Index of the column to the right of the dragged vertical divider, as found by
     * calcDividerColumn.
     */
    protected int dragNumCol;
    /**
     * Previous pointer coordinate in pixels (x for a vertical divider, y for a horizontal one), so
     * each drag step applies only the movement since the last step.
     */
    protected int lastDraggedLocation;
    /**
     * Pixel thickness of every divider; it is subtracted from the container size before fractions
     * are turned into pixels.
     */
    protected int dividerSize = 6;

    /**
     * When true, finishDraggingTo copies the dragged row's column fractions into every other row.
     */
    private boolean syncAllColumns = false;


    public MultiPaneView()
    {
	// The array must exist before any component is added, because addComponent writes fractions
	// into it.
	createRowPercentages();

	MultiPaneLayout layout = new MultiPaneLayout();
	// Installed before any add call so MultiPaneLayout records every child in its own list.
	setLayout(layout);
    }

    protected void createRowPercentages()
    {
	// Replaces every entry with a new zeroed one, so it must run after maxNumColumns changes for
	// the column arrays to get the new length.
	rowPercentages = new RowLayoutPercentages[maxNumRows];
	for (int i = 0; i < maxNumRows; i++)
	{
	    rowPercentages[i] = new RowLayoutPercentages();
	}
    }

    public boolean canAddAnotherView()
    {
	boolean canAdd = true;
	int numView = views.size();
	// For example, with a 2 × 3 grid a seventh view is refused.
	if (numView >= (maxNumRows * maxNumColumns))
	{
	    canAdd = false;
	}

	return canAdd;
    }

    public void removeAllComponents()
    {
        // Iterates over a copy because removeComponent shrinks views, and Vector's iterator is
        // fail-fast on concurrent modification.
        Iterator<JComponent> componentIterator = new Vector<JComponent>(views).iterator();
        while (componentIterator.hasNext()) {
            JComponent component = componentIterator.next();
            removeComponent(component);
        }
    }

    /**
     * Removes a view and rebalances. If a whole row vanished, all row heights return to equal
     * shares; otherwise only the last row's columns are reset, because later views shift back and
     * the last row loses a cell. Example: 4 views in 2 × 3 (rows of 3 and 1), removing one leaves
     * 3 views in 1 row, so row heights reset.
     */
    public void removeComponent(JComponent oldComponent)
    {
        if (oldComponent != null)
        {
            // Counted before removal so the row count can be compared afterward.
            int oldNumRows  = calculateNumRows();

            boolean removed = views.remove(oldComponent);
            if (removed)
            {
    	        int newNumRows  = calculateNumRows();
    	        if (oldNumRows > newNumRows)
    	        {
    	            resetRowRatios();
    	        }
    	        else
    	        {
    	            resetColumnRatios(newNumRows - 1);
    	        }

    	        // relayout clears the container first, so the removed view also leaves the
    	        // container here.
    	        relayout();
            }
        }
    }

    /**
     * Appends a view if capacity allows; when the grid is full the call does nothing.
     */
    public void addComponent(JComponent newComp)
    {
	if (canAddAnotherView())
	{
	    views.addElement(newComp);
	    // The name string is ignored apart from registration; relayout below removes and re-adds
	    // every child in grid order anyway.
	    add("foo", newComp);

	    int numRows = calculateNumRows();

	    //
	    // If the new comp started a new row, the row ratios need resetting
	    //
	    int numColumnsInLastRow = calculateNumColumns(numRows - 1);
	    // Example: the 4th view in a 2 × 3 grid is alone in row 1, so both rows reset to 0.5.
	    if (numColumnsInLastRow == 1)
	    {
	        resetRowRatios();
	    }

	    //
	    // Reset ratios for the last row to now include the newly added comp
	    //
	    resetColumnRatios(numRows - 1);

	    relayout();
	}
    }

    /**
     * Gives each current row an equal share, e.g. 0.5 each for 2 rows; entries for rows beyond the
     * current count keep their old values.
     */
    protected void resetRowRatios()
    {
	int numRows = calculateNumRows();
	float rowRatios = 1.0f / numRows;
	for (int i = 0; i < numRows; i++)
	{
	    rowPercentages[i].rowHeight = rowRatios;
	}
    }

    /**
     * Copies the given fractions into the first rowRatios.length rows, then normalizes them. An
     * array longer than maxNumRows throws partway through; the exception is printed, earlier
     * entries stay written, and the revalidation is skipped.
     */
    public void setRowRatios(float []rowRatios)
    {
        try
        {
    	    for (int i = 0; i < rowRatios.length; i++)
    	    {
    	        rowPercentages[i].rowHeight = rowRatios[i];
    	    }

    	    ensureRowPercentagesAddUp();
    	    invalidate();
    	    validate();
    	    repaint();
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new array whose length is the current row count, which is zero when there are no
     * views.
     */
    public float[] getRowRatios()
    {
        int numRows = calculateNumRows();
        float rowRatios[] = new float[numRows];
    	try
        {
    	    for (int i = 0; i < numRows; i++)
    	    {
    	        rowRatios[i] = rowPercentages[i].rowHeight;
    	    }
        }
    	catch (ArrayIndexOutOfBoundsException e)
    	{
    	    e.printStackTrace();
    	}

        return rowRatios;
    }

    /**
     * Equal widths for the row's actual column count, e.g. 1/3 each for a full row of 3.
     */
    protected void resetColumnRatios(int rowIndex)
    {
	int numColumnsInRow = calculateNumColumns(rowIndex);
	float columnRatios = 1.0f / numColumnsInRow;
	setRowColumnRatios(rowIndex, columnRatios);
    }

    /**
     * Writes the same value into all maxNumColumns slots, including slots past the last row's
     * final column, which layout does not read.
     */
    protected void setRowColumnRatios(int rowIndex, float columnRatios)
    {
	for (int i = 0; i < maxNumColumns; i++)
	{
	    rowPercentages[rowIndex].columnPercentages[i] = columnRatios;
	}
    }

    /**
     * Direct write with no normalization or relayout; the caller is responsible for keeping the
     * row consistent.
     */
    public void setColumnPercentage(int rowIndex, int colIndex, float percent)
    {
        rowPercentages[rowIndex].columnPercentages[colIndex] = percent;
    }

    public float getColumnPercentage(int rowIndex, int colIndex)
    {
        return rowPercentages[rowIndex].columnPercentages[colIndex];
    }

    public void setSyncAllColumns(boolean syncAllColumns)
    {
        this.syncAllColumns = syncAllColumns;
    }

    /**
     * Rebuilds the child list in the order MultiPaneLayout expects: views row by row, a vertical
     * divider between neighbours in a row, and a horizontal divider after each row that has views
     * after it. Example with 4 views in 2 × 3: V0, D, V1, D, V2, H, V3.
     */
    protected void relayout()
    {
	removeAll();
	int numViews = views.size();
	int viewsAdded = 0;
	for (int i = 0; (viewsAdded < numViews) && (i < maxNumRows); i++)
	{
	    for (int j = 0; (viewsAdded < numViews) && (j < maxNumColumns); j++)
	    {
		JComponent currentView = views.elementAt(viewsAdded);
		add("foo", currentView);
		viewsAdded++;
		// No divider after the last view or after the last column, because the row ends there.
		if ((viewsAdded < numViews) && (j < (maxNumColumns - 1)))
		{
		    addVerticalDivider();
		}
	    }

	    if ((viewsAdded < numViews) && (i < maxNumRows))
	    {
		addHorizontalDivider();
	    }
	}

	invalidate();
	validate();
	repaint();
    }

    /**
     * Factory hook so subclasses can supply their own divider type.
     */
    protected MultiPaneDivider createDivider()
    {
	return new MultiPaneDivider(this);
    }

    protected void addHorizontalDivider()
    {
	MultiPaneDivider divider = createDivider();
	divider.setDividerSize(dividerSize);
	// Only the horizontal kind sets orientation here; addVerticalDivider leaves it as created.
	divider.setIsVertical(false);
	add("foo", divider);
    }

    protected void addVerticalDivider()
    {
	MultiPaneDivider divider = createDivider();
	divider.setDividerSize(dividerSize);
	add("foo", divider);
    }

    /**
     * Returns maxNumColumns for rows before the last and the remainder for the last row; any index
     * at or past the last row gets the last row's count. Example with 4 views and 3 columns: row 0
     * gives 3 and row 1 gives 1. With no views it returns maxNumColumns.
     */
    protected int calculateNumColumns(int rowIndex)
    {
	int numViews = views.size();
	int numRows = (numViews/maxNumColumns) + 1;
	int numColumnsInLastRow = numViews % maxNumColumns;
	if (numColumnsInLastRow == 0)
	{
	    // A remainder of 0 means the last row is full, so no extra partial row exists: 6 views
	    // give 2 rows of 3.
	    numRows--;
	    numColumnsInLastRow = maxNumColumns;
	}
	boolean lastRow = false;
	if (rowIndex >= (numRows - 1))
	{
	    lastRow = true;
	}

	int numberOfColumns = maxNumColumns;
	if (lastRow)
	{
	    numberOfColumns = numColumnsInLastRow;
	}

	return numberOfColumns;
    }

    /**
     * Ceiling of numViews / maxNumColumns: 4 views in 3 columns give 2 rows, and 0 views give 0.
     */
    protected int calculateNumRows()
    {
	int numViews = views.size();
	int numRows = (numViews/maxNumColumns) + 1;
	int numColumnsInLastRow = numViews % maxNumColumns;
	if (numColumnsInLastRow == 0)
	{
	    numRows--;
	}

	return numRows;
    }

    /**
     * Routes the move by divider orientation, then remembers the location so the next call's delta
     * is relative to it. With no drag in progress it only revalidates and repaints.
     */
    protected void dragDividerTo(int location)
    {
	if (draggingDivider != null)
	{
	    boolean dividerIsVertical = draggingDivider.getIsVertical();
	    if (dividerIsVertical)
	    {
		dragVerticalDividerTo(location);
	    }
	    else
	    {
		dragHorizontalDividerTo(location);
	    }

	    lastDraggedLocation = location;
	}

	invalidate();
	validate();
	repaint();
    }

    /**
     * A row must fit the tallest minimum among its views, so the largest value wins.
     */
    protected int calcMinHeight(int rowIndex)
    {
        int minHeight = 0;
        int numCol = calculateNumColumns(rowIndex);
        for (int i = 0; i < numCol; i++)
        {
            JComponent comp = getViewAt(rowIndex, i);
            int viewMin = comp.getMinimumSize().height;
            minHeight = Math.max(minHeight, viewMin);
        }

        return minHeight;
    }

    /**
     * Same as calcMinHeight but with preferred heights.
     */
    protected int calcPreferredHeight(int rowIndex)
    {
        int preferredHeight = 0;
        int numCol = calculateNumColumns(rowIndex);
        for (int i = 0; i < numCol; i++)
        {
            JComponent comp = getViewAt(rowIndex, i);
            int viewMin = comp.getPreferredSize().height;
            preferredHeight = Math.max(preferredHeight, viewMin);
        }

        return preferredHeight;
    }

    /**
     * Height available to rows, e.g. 400 px with 2 rows and 6 px dividers gives 394.
     */
    protected int getHeightMinusDividers()
    {
        int viewHeight = getHeight();
        int numRows = calculateNumRows();
        int totalDividerSize = dividerSize * (numRows - 1);
        viewHeight -= totalDividerSize;

        return viewHeight;
    }

    /**
     * Width available to the row's columns, e.g. 600 px with 3 columns gives 588.
     */
    protected int getWidthMinusDividers(int rowIndex)
    {
        int viewWidth = getWidth();
        int numColumns = calculateNumColumns(rowIndex);
        int totalDividerSize = dividerSize * (numColumns - 1);
        viewWidth -= totalDividerSize;

        return viewWidth;
    }

    /**
     * Moves the divider below row dragRow. A positive delta (downward) grows dragRow and shrinks
     * dragRow + 1 by the same fraction; each side is clamped to its minimum share, with any
     * shortfall pushed onto rows further out. Example: 394 px available and a 20 px drag give
     * about 0.051, turning 0.5/0.5 into about 0.551/0.449 when minimums allow.
     */
    protected void dragHorizontalDividerTo(int location)
    {
	int delta = location - lastDraggedLocation;
	if (delta != 0)
	{
	    //
	    // Figure out how much the drag is a percentage
	    // of the overall pane's height
	    //
	    int viewHeight = getHeightMinusDividers();
	    // Converts pixels to a fraction of the space shared by all rows.
	    float percDelta = ((float)delta) / ((float)viewHeight);

	    int numRows = calculateNumRows();
	    float newPercentHeight = rowPercentages[dragRow].rowHeight + percDelta;

            //
            // We get into this first if block if the top row is getting too small.
            //
	    float minPercentage = calcMinPercentage(dragRow);
            // Reached only when an upward drag would push the upper row below its minimum share.
            if (newPercentHeight < minPercentage)
            {
                //
                // Amount by which the row above the divider falls short of its minimum
                //
                float topDiff = (newPercentHeight - minPercentage);

                //
                // Make sure the row being dragged is not too small
                //
                newPercentHeight = minPercentage;

                //
                // If the top row is getting too small, we've got to make sure that the rows above it
                // are not getting too small, either.
                //
                for (int i = (dragRow - 1); (i >= 0) && (topDiff < 0); i--)
                {
                    //
                    // Get the minimum percentage for the current row.
                    //
		    float rowMinPercent = calcMinPercentage(i);

                    //
		    // Calculate the new percent for the current row.
		    //
                    float newRowPercent = rowPercentages[i].rowHeight + topDiff;

                    //
		    // If we have enough percent to distribute the difference to this row,
		    // then the topDiff will now be zero because the newRowPercent will
		    // be properly sized. If we do not have enough to distribute, then this
		    // row is also too small. So just down size this row and again distribute
		    // the left over amount to the next row
		    //
                    if (newRowPercent < rowMinPercent)
                    {
                        // topDiff stays negative and carries the remainder upward. Example: a
                        // shortfall of -0.05 on a row at 0.30 with minimum 0.28 gives 0.25, so the
                        // row is set to 0.28 and -0.03 moves on.
                        topDiff = (newRowPercent - rowMinPercent);
                        newRowPercent = rowMinPercent;
                    }
                    else
                    {
                        // The shortfall fit into this row, which also ends the loop.
                        topDiff = 0;
                    }

                    rowPercentages[i].rowHeight = newRowPercent;
                }

                rowPercentages[dragRow].rowHeight = newPercentHeight;
            }

            // The lower row is computed from the unclamped percDelta, independently of any
            // clamping above.
            float rowToBottomNewPerc = rowPercentages[dragRow + 1].rowHeight - percDelta;

            float minBottomPercentage = calcMinPercentage(dragRow + 1);
            // Mirror of the upper case: the row below, then rows further down, are held at their
            // minimum shares.
            if (rowToBottomNewPerc < minBottomPercentage)
            {
                float bottomDiff = (rowToBottomNewPerc -  minBottomPercentage);
                rowToBottomNewPerc = minBottomPercentage;

                // Walks downward from the row after the one directly below the divider until the
                // shortfall is absorbed or rows run out.
                for (int i = dragRow + 2; (i < numRows) && (bottomDiff < 0); i++)
                {
		    float bottomMinPercent = calcMinPercentage(i);
		    float newBottomPercentWidth = (rowPercentages[i].rowHeight + bottomDiff);

                    if (newBottomPercentWidth < bottomMinPercent)
                    {
                        bottomDiff = (newBottomPercentWidth - bottomMinPercent);
                        newBottomPercentWidth = bottomMinPercent;
                    }
                    else
                    {
                        bottomDiff = 0;
                    }

		    rowPercentages[i].rowHeight = newBottomPercentWidth;
                }

                rowPercentages[dragRow + 1].rowHeight = rowToBottomNewPerc;
            }
            else
            {
                // Within its minimum, so the lower row takes the change directly.
                rowPercentages[dragRow + 1].rowHeight = rowToBottomNewPerc;
            }

	    // Set in every path, covering the case where the upper row needed no clamping.
	    rowPercentages[dragRow].rowHeight = newPercentHeight;

            //
	    // Make sure the row percentages still add up
            //
	    ensureRowPercentagesAddUp();
	}
    }

    /**
     * Minimum share of the row: its tallest minimum height over the available height, e.g. 100 /
     * 394 ≈ 0.254.
     */
    protected float calcMinPercentage(int rowIndex)
    {
        int minSize = calcMinHeight(rowIndex);
        int viewHeight = getHeightMinusDividers();
        return ((float)minSize)/((float)viewHeight);
    }

    /**
     * Minimum share of the column to the right of the dragged vertical divider.
     */
    protected float calcMinPercentage()
    {
        return calcMinColumnPercentage(dragNumCol);
    }

    /**
     * As calcMinPercentage, for the view at dragRow and the given column.
     */
    protected float calcMinColumnPercentage(int colIndex)
    {
        // Example: a 120 px minimum over 588 px available gives about 0.204.
        JComponent comp = getViewAt(dragRow, colIndex);
        int minSize = comp.getMinimumSize().width;
        int viewWidth = getWidthMinusDividers(dragRow);
        return ((float)minSize)/((float)viewWidth);
    }

    /**
     * Moves the divider between columns dragNumCol - 1 and dragNumCol of dragRow. The delta is
     * last minus current, so a leftward drag is positive: it grows the right column and shrinks
     * the left one, with the same clamping and cascading as the row case. Example: a 30 px
     * leftward drag over 588 px is about 0.051.
     */
    protected void dragVerticalDividerTo(int location)
    {
	int delta = lastDraggedLocation - location;
	if (delta != 0)
	{
	    //
	    // Figure out how much the drag is a percentage
	    // of the overall pane's width
	    //
	    int viewWidth = getWidthMinusDividers(dragRow);
	    // Fraction of the width that the row's columns share.
	    float percDelta = ((float)delta) / ((float)viewWidth);

            //
            // Calculate the total number of columns in this row
            //
            int numColsInRow = calcNumColumnsInRow(dragRow);

            //
            // New width of the column to the right of the divider.
            //
	    float newPercentWidth = rowPercentages[dragRow].columnPercentages[dragNumCol] + percDelta;

            //
            // Find out if the size of the right hand side of the divider
            // is getting too small.
            //
            float colMinPerc = calcMinPercentage();
            // Reached only when the right column would fall below its minimum share.
            if (newPercentWidth < colMinPerc)
            {
                //
                // Amount by which the column falls short of its minimum.
                //
                float rightDiff = (newPercentWidth - colMinPerc);

                //
                // Make sure the column being dragged is not too small
                //
                newPercentWidth = colMinPerc;

                //
                // If the right side of the divider is getting too small, we've got to
                // make sure that the columns to the right of this column are not getting
                // too small, either.
                //
                for (int i = dragNumCol + 1; (i < numColsInRow) && (rightDiff < 0); i++)
                {
                    //
                    // Get the minimum percentage for the current column.
                    //
		    float rightColMinPercent = calcMinColumnPercentage(i);

                    //
		    // Calculate the new percent for the current column
		    //
                    float newRightPercentWidth = rowPercentages[dragRow].columnPercentages[i] + rightDiff;

                    //
		    // If we have enough percent to distribute the difference to this column,
		    // then the rightDiff will now be zero because the newRightPercentWidth will
		    // be properly sized. If we do not have enough to distribute, then this
		    // column is also too small. So just cut this column off and again distribute
		    // the left over amount to the next column
		    //
                    if (newRightPercentWidth < rightColMinPercent)
                    {
                        // Carries the remaining negative shortfall on to the next column to the
                        // right.
                        rightDiff = (newRightPercentWidth - rightColMinPercent);
                        newRightPercentWidth = rightColMinPercent;
                    }
                    else
                    {
                        rightDiff = 0;
                    }

		    // Each visited column is left at its new width or at its minimum.
		    rowPercentages[dragRow].columnPercentages[i] = newRightPercentWidth;
                }
            }

	    //
	    // Same for the column to the left of the divider
	    //
            float leftColNewPerc = rowPercentages[dragRow].columnPercentages[dragNumCol - 1] - percDelta;

            // The left side is clamped like the right side, cascading toward column 0.
            float leftColMinPercent = calcMinColumnPercentage(dragNumCol - 1);
            if (leftColNewPerc < leftColMinPercent)
            {
                float leftDiff = (leftColNewPerc - leftColMinPercent);
                leftColNewPerc = leftColMinPercent;

                //
                // Distribute the overflow to the columns further left.
                //
                for (int i = dragNumCol - 2; (i >= 0) && (leftDiff < 0); i--)
                {
		    // Each further-left column gives up what it can above its own minimum.
		    float colMinPercent = calcMinColumnPercentage(i);
                    float newLeftPercentWidth = (rowPercentages[dragRow].columnPercentages[i] + leftDiff);

                    if (newLeftPercentWidth < colMinPercent)
                    {
                        leftDiff = (newLeftPercentWidth - colMinPercent);
                        newLeftPercentWidth = colMinPercent;
                    }
                    else
                    {
                        leftDiff = 0;
                    }

		    rowPercentages[dragRow].columnPercentages[i] = newLeftPercentWidth;
                }

                // The left column is written after the cascade so it ends at exactly its minimum.
                rowPercentages[dragRow].columnPercentages[dragNumCol - 1] = leftColNewPerc;
            }
            else
            {
                // Within its minimum, so the plain delta is applied.
                rowPercentages[dragRow].columnPercentages[dragNumCol - 1] -= percDelta;
            }

            //
            // Make sure the column percentages still add up
            //
	    rowPercentages[dragRow].columnPercentages[dragNumCol] = newPercentWidth;
	    // Whatever drift the clamping caused is absorbed by column 0 of this row.
	    ensurePercentagesAddUp(dragRow);
	}
    }

    /**
     * Row-major index into views; a cell past the last view throws ArrayIndexOutOfBoundsException
     * from Vector.elementAt.
     */
    protected JComponent getViewAt(int rowIndex, int columnIndex)
    {
	int viewIndex = (rowIndex * maxNumColumns) + columnIndex;
	return views.elementAt(viewIndex);
    }

    /**
     * Restores a total of 1 for the current rows. A shortfall goes entirely to the first row, in
     * order, that stays above its minimum share after receiving it; if none does, nothing changes.
     * An excess is removed by dividing every row by the total. A total of zero or less is left
     * alone.
     */
    protected void ensureRowPercentagesAddUp()
    {
	int numRows = calculateNumRows();
	float total = 0f;
	for (int i = 0; i < numRows; i++)
	{
	    total += rowPercentages[i].rowHeight;
	}

	if (total > 0f)
	{
	    float diff = (1f - total);
	    int viewHeight = getHeightMinusDividers();
	    if (diff > 0f)
	    {
	        int i = 0;
	        do
	        {
	            int minHeight = calcMinHeight(i);
	            float minPercentage = (float)minHeight / (float)viewHeight;

	            if ((rowPercentages[i].rowHeight + diff) > minPercentage)
		    {
	                rowPercentages[i].rowHeight += diff;
	                // The whole gap went to one row, so the search stops. Example: 0.45 + 0.50 =
	                // 0.95 gives row 0 an extra 0.05.
	                return;
		    }
	        }
	        while (++i < numRows);
	    }
	    else if (diff < 0f)
	    {
		for (int i = 0; i < numRows; i++)
		{
		    //
		    // Only decrease the size by the appropriate amount for
		    // the total number of rows
		    //
		    float currentPercentage = rowPercentages[i].rowHeight / total;
		    // Proportional scaling, e.g. 0.6 and 0.5 (total 1.1) become about 0.545 and 0.455.
		    rowPercentages[i].rowHeight = currentPercentage;
		}
	    }
	}
    }

    /**
     * Puts the row's entire deviation from 1 into column 0. Example: 0.30 + 0.30 + 0.35 = 0.95
     * makes column 0 equal to 0.35. It does not check column 0 against its minimum.
     */
    protected void ensurePercentagesAddUp(int rowIndex)
    {
	int numColsInRow = calcNumColumnsInRow(rowIndex);
	float total = 0f;
	for (int i = 0; i < numColsInRow; i++)
	{
	    total += rowPercentages[rowIndex].columnPercentages[i];
	}

	float diff = 1f - total;
	rowPercentages[rowIndex].columnPercentages[0] += diff;
    }

    /**
     * Finds the row directly above the divider by stacking row heights plus divider thickness from
     * the top until the total passes the divider's y. Example: rows of 197 px with 6 px dividers
     * and a horizontal divider at y = 197 give a total of 203 after one step, so the result is 0.
     * A vertical divider at y = 203 in row 1 gives 1.
     */
    protected int calcDividerRow(MultiPaneDivider divider)
    {
	int rowIndex = 0;
	int totalY = 0;

	int dividerY = divider.getY();

	do
	{
	    int rowHeight = calcRowHeight(rowIndex);
	    totalY += rowHeight;

	    totalY += divider.getDividerSize();

	    rowIndex++;
	}
	while (dividerY >= totalY);
	rowIndex--;

	return rowIndex;
    }


    /**
     * The fraction is truncated to whole pixels, e.g. 0.5 × 394 = 197.
     */
    protected int calcRowHeight(int rowIndex)
    {
        int viewHeight = getHeightMinusDividers();
        return (int)(rowPercentages[rowIndex].rowHeight * viewHeight);
    }


    /**
     * Same truncation, applied to the row's available width.
     */
    protected int calcColWidth(int rowIndex, int columnIndex)
    {
        int viewWidth = getWidthMinusDividers(rowIndex);
        return (int)(rowPercentages[rowIndex].columnPercentages[columnIndex] * viewWidth);
    }


    /**
     * For a vertical divider, returns the number of columns to its left, which is the index of the
     * column to its right; a horizontal divider gives 0. Column widths are taken as fractions of
     * the full container width. Example: 600 px, three columns at 1/3, and a divider at x = 196
     * give a total of 206 after one step, so the result is 1; a divider at x = 398 gives 2.
     */
    protected int calcDividerColumn(MultiPaneDivider divider)
    {
	int columnNum = 0;

	boolean dividerIsVertical = divider.getIsVertical();
	if (dividerIsVertical)
	{
	    int totalX = 0;
	    int viewWidth = getWidth();
	    int dividerX = divider.getX();

	    int rowIndex = calcDividerRow(divider);

	    do
	    {
		int colWidth = (int)((rowPercentages[rowIndex].columnPercentages[columnNum] * viewWidth));
		totalX += colWidth;
		totalX += divider.getDividerSize();

		columnNum++;
	    }
	    while (dividerX > totalX);
	}

	return columnNum;
    }

    /**
     * Pixels needed on the right of the divider: each remaining view's minimum width plus one
     * divider thickness per view.
     */
    protected int minPixelsToRight(MultiPaneDivider divider)
    {
	int minSize = 0;

	int rowIndex = calcDividerRow(divider);
	int numCols = calcDividerColumn(divider);

	int numColsInRow = calcNumColumnsInRow(rowIndex);
	for (int i = numCols; i < numColsInRow; i++)
	{
	    // Same row-major index rule as getViewAt.
	    int elementIndex = rowIndex * maxNumColumns + i;
            JComponent comp = views.elementAt(elementIndex);
	    Dimension compMinSize = comp.getMinimumSize();
	    minSize += compMinSize.width;
	    minSize += dividerSize;
	}

	return minSize;
    }

    /**
     * Pixels needed below: the minimum height of each row after the divider's row plus one divider
     * thickness per row.
     */
    protected int minPixelsToBottom(MultiPaneDivider divider)
    {
	int rowIndex = calcDividerRow(divider);
	int totalMin = 0;
	int numRows = calculateNumRows();
	for (int i = rowIndex + 1; i < numRows; i++)
	{
            int rowMin = calcMinHeight(i);
            totalMin += rowMin;
            totalMin += dividerSize;
	}

	return totalMin;
    }

    /**
     * Pixels needed above, counting rows 0 through the divider's row inclusive, each plus a
     * divider thickness.
     */
    protected int minPixelsToTop(MultiPaneDivider divider)
    {
	int rowIndex = calcDividerRow(divider);
	int totalMin = 0;
	for (int i = 0; i <= rowIndex; i++)
	{
            int rowMin = calcMinHeight(i);
            totalMin += rowMin;
            totalMin += dividerSize;
	}

	return totalMin;
    }

    /**
     * Pixels needed on the left: minimum widths of the columns before the divider, each plus a
     * divider thickness.
     */
    protected int minPixelsToLeft(MultiPaneDivider divider)
    {
	int minSize = 0;

	int rowIndex = calcDividerRow(divider);
	int numCols = calcDividerColumn(divider);

	for (int i = 0; i < numCols; i++)
	{
	    int elementIndex = rowIndex * maxNumColumns + i;
            JComponent comp = views.elementAt(elementIndex);
	    Dimension compMinSize = comp.getMinimumSize();
	    minSize += compMinSize.width;
	    minSize += dividerSize;
	}

	return minSize;
    }

    /**
     * Must run before dragDividerTo, because drag deltas are measured from the location recorded
     * here. For a horizontal divider dragNumCol keeps its previous value, since only rows are
     * involved.
     */
    protected void startDragging(MultiPaneDivider divider)
    {
	draggingDivider = divider;
	boolean dividerIsVertical = divider.getIsVertical();
	if (dividerIsVertical)
	{
	    lastDraggedLocation = divider.getX();
	    dragRow = calcDividerRow(divider);
            dragNumCol = calcDividerColumn(divider);
	}
	else
	{
	    lastDraggedLocation = divider.getY();
	    dragRow = calcDividerRow(divider);
	}
    }

    /**
     * Applies the final move and then clears the drag state.
     */
    protected void finishDraggingTo(int location)
    {
        // Saved because dragRow is reset to -1 below but is needed for syncing.
        int currentRow = dragRow;

	dragDividerTo(location);
	draggingDivider = null;
	dragRow = -1;
	dragNumCol = -1;
	lastDraggedLocation = -1;

	// Sync runs after any kind of drag, so all maxNumColumns fractions, including unused slots,
	// are copied to every other row index up to maxNumRows.
	if (syncAllColumns)
	{
	    float []columnPercentages = new float[maxNumColumns];
	    for (int col = 0; col < maxNumColumns; col++)
	    {
	        columnPercentages[col] = getColumnPercentage(currentRow, col);
	    }
            for (int i = 0; i < maxNumRows; i++)
            {
                if (i != currentRow)
                {
                    for (int col = 0; col < maxNumColumns; col++)
                    {
                        setColumnPercentage(i, col, columnPercentages[col]);
                    }
                }
            }

    	    // A second revalidation is needed because the sync changed the fractions after
    	    // dragDividerTo already laid out.
    	    invalidate();
    	    validate();
    	    repaint();
	}
    }

    /**
     * Like calculateNumColumns, except that only the exact last row gets the remainder; any index
     * past it gets maxNumColumns. Example with 4 views in 3 columns: index 1 gives 1 and index 2
     * gives 3.
     */
    protected int calcNumColumnsInRow(int rowIndex)
    {
	int numCol = 0;
	int numViews = views.size();
	int numRows = (numViews/maxNumColumns) + 1;
	int numColumnsInLastRow = numViews % maxNumColumns;
	if (numColumnsInLastRow == 0)
	{
	    numRows--;
	    numColumnsInLastRow = maxNumColumns;
	}

	if ((rowIndex + 1) == numRows)
	{
	    numCol = numColumnsInLastRow;
	}
	else
	{
	    numCol = maxNumColumns;
	}

	return numCol;
    }

    /**
     * Changes only the bound; setNumRowsAndColumns also rebuilds the fraction arrays to match.
     */
    protected void setMaxNumRows(int maxNumRows)
    {
	this.maxNumRows = maxNumRows;
    }

    protected void setMaxNumColumns(int maxNumColumns)
    {
	this.maxNumColumns = maxNumColumns;
    }

    /**
     * Order matters: the bounds are set first so createRowPercentages sizes the arrays for them,
     * then equal row heights and per-row equal widths are set, then the children are rebuilt.
     * Views past the new capacity stay in views, but relayout adds none of them to the container.
     */
    public void setNumRowsAndColumns(int inMaxNumRows, int inMaxNumColumns)
    {
        setMaxNumRows(inMaxNumRows);
        setMaxNumColumns(inMaxNumColumns);

        createRowPercentages();

        resetRowRatios();

        // Example with 4 views in 2 × 3: row 0 gets 1/3 per column and row 1 gets 1.0.
        for (int i = 0; i < inMaxNumRows; i++)
        {
            int numCol = calcNumColumnsInRow(i);
            float columnRatio = 1f / numCol;
            setRowColumnRatios(i, columnRatio);
        }

        relayout();
    }

    public int getMaxNumRows()
    {
	return maxNumRows;
    }

    public int getMaxNumColumns()
    {
	return maxNumColumns;
    }

    /**
     * Only stores the value; it is used at the next layout pass and by dividers created afterward.
     */
    public void setDividerSize(int dividerSize)
    {
	this.dividerSize = dividerSize;
    }

    public int getDividerSize()
    {
	return dividerSize;
    }

    /**
     * Width is the widest row (preferred widths plus dividers between columns); height is the sum
     * of each row's tallest preferred height, with no divider pixels added. With no views the
     * result is 0 × 0.
     */
    public Dimension getPreferredSize()
    {
        int preferredHeight = 0;
        int preferredWidth = 0;

        int numRows = calculateNumRows();
        for (int i = 0; i < numRows; i++)
        {
            int numCol = calculateNumColumns(i);
            int rowWidth = 0;
            for (int j = 0; j < numCol; j++)
            {
                JComponent comp = getViewAt(i, j);
                int colWidth = comp.getPreferredSize().width;
                rowWidth += colWidth;
                if (j != (numCol - 1))
                {
                    rowWidth += dividerSize;
                }
            }
            int rowMin = calcPreferredHeight(i);
            preferredHeight += rowMin;
            preferredWidth = Math.max(preferredWidth, rowWidth);
        }

	return new Dimension(preferredWidth, preferredHeight);
    }

    /**
     * Same rule as getPreferredSize, using minimum sizes.
     */
    public Dimension getMinimumSize()
    {
	int minHeight = 0;
	int minWidth = 0;

	int numRows = calculateNumRows();
	for (int i = 0; i < numRows; i++)
	{
	    int numCol = calculateNumColumns(i);
	    int rowWidth = 0;
	    for (int j = 0; j < numCol; j++)
	    {
                JComponent comp = getViewAt(i, j);
	        int colWidth = comp.getMinimumSize().width;
                rowWidth += colWidth;
                if (j != (numCol - 1))
                {
                    rowWidth += dividerSize;
                }
	    }
	    int rowMin = calcMinHeight(i);
	    minHeight += rowMin;
	    minWidth = Math.max(minWidth, rowWidth);
	}

	return new Dimension(minWidth, minHeight);
    }

    /**
     * Finds the first row whose cumulative bottom edge, including its trailing divider, lies below
     * the point, then the first column in that row whose cumulative right edge lies past it. A
     * point on a divider therefore maps to the view above or to the left of it. Returns null if
     * nothing matches or if any exception occurs.
     */
    public JComponent findComponent(Point point)
    {
        JComponent returnComponent = null;

        try
        {
            int numRows = calculateNumRows();

            int totalHeight = 0;
            for (int i = 0; i < numRows; i++)
            {
                int rowHeight = calcRowHeight(i);
                totalHeight += rowHeight;
                totalHeight += dividerSize;

                if (point.y < totalHeight)
                {
                    int numCol = calculateNumColumns(i);
                    int totalWidth = 0;
                    // Once a view is found, the returnComponent check stops this loop in every
                    // later row, so the first hit wins.
                    for (int j = 0; (j < numCol) && (returnComponent == null); j++)
                    {
                        int columnWidth = calcColWidth(i, j);
                        totalWidth += columnWidth;
                        totalWidth += dividerSize;

                        if (point.x < totalWidth)
                        {
                            returnComponent = getViewAt(i, j);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
        }

        return returnComponent;
    }

    /**
     * A live iterator over views, not a copy; adding or removing views while iterating causes the
     * fail-fast iterator to throw.
     */
    public Iterator<JComponent> iterator()
    {
        return views.iterator();
    }

    public Enumeration<JComponent> viewElements()
    {
	return views.elements();
    }

    /**
     * Keeps its own list of children in the order they were added and assigns bounds by walking
     * that list in step with the grid, so it depends on relayout's interleaving of views and
     * dividers.
     */
    class MultiPaneLayout implements LayoutManager
    {
	protected Vector<Component> layoutComponents = new Vector<Component>();

	public MultiPaneLayout()
	{
	}

	/**
	 * The name is ignored; only the insertion order matters.
	 */
	public void addLayoutComponent(String name, Component comp)
	{
	    layoutComponents.addElement(comp);
	}

	/**
	 * Lays out rows top to bottom and columns left to right, turning fractions into whole pixels.
	 * The last row and last column take whatever pixels remain, so truncation never leaves a gap.
	 */
	public void layoutContainer(Container parent)
	{
	    Dimension parentSize = parent.getSize();
	    int currentX = 0;
	    int currentY = 0;
	    int numViews = views.size();

	    //
	    // Use integer maths to calculate number of rows
	    // inMaxNumRows = 2
	    // inMaxNumColumns = 1
	    // numViews = 2
	    // 2 / 1 = 2
	    //
	    // numRows should be 2
	    //
	    int numRows = (numViews / maxNumColumns) + 1;
	    // Same row arithmetic as calculateNumRows, repeated here to also get the last row's width.
	    int numColumnsInLastRow = numViews % maxNumColumns;
	    if (numColumnsInLastRow == 0)
	    {
		numRows--;
		numColumnsInLastRow = maxNumColumns;
	    }

	    // With no views there are zero rows, so the divider count is kept from going negative.
	    int numHorzDividers = numRows - 1;
	    if (numHorzDividers < 0)
	    {
		numHorzDividers = 0;
	    }

	    //
	    // Take off the number of pixels for the horizontal dividers
	    //
	    int heightPixelsUsedByDividers = dividerSize * numHorzDividers;
	    int heightLeftAfterDividers = parentSize.height - heightPixelsUsedByDividers;

	    Enumeration<Component> enumeration = layoutComponents.elements();
	    int totalPixelsUsed = 0;
	    for (int i = 0; i < numRows; i++)
	    {
		RowLayoutPercentages rowPerc = rowPercentages[i];
		// Truncated to whole pixels; any lost pixels end up in the last row.
		int rowHeightPixels = (int)(heightLeftAfterDividers * rowPerc.rowHeight);

		boolean lastRow = false;
		if (i >= (numRows - 1))
		{
		    lastRow = true;
		}

		totalPixelsUsed += rowHeightPixels;

		//
		// Numeric pixel roundoff error.  Basically, make the last row take up
		// however many pixels we have left over based on integer maths.  We
		// still want the correct percentage to adjust each time we move the
		// divider, and yet we obviously cannot get integer values.  So, we do
		// not want roundoff error resulting in the panes not covering
		// the entire viewable container area.
		//
		if (lastRow)
		{
		    // Example: 400 px and 3 rows give 388 px available; 1/3 of that truncates to 129 per
		    // row, the total used is 129 + 6 + 129 + 6 + 129 = 399, and the last row grows to 130.
		    int diff = (parentSize.height - totalPixelsUsed);
		    if (diff != 0)
		    {
			rowHeightPixels += diff;
		    }
		}

		// One vertical divider between each pair of columns, fewer in a short last row.
		int numVDividers = maxNumColumns - 1;
		int numColumnsInRow = maxNumColumns;
		if (lastRow)
		{
		    numVDividers = numColumnsInLastRow - 1;
		    numColumnsInRow = numColumnsInLastRow;
		}

		int widthPixelsUsedByDividers = dividerSize * numVDividers;
		int widthLeftAfterDividers = parentSize.width - widthPixelsUsedByDividers;
		int totalWidthPixelsUsed = 0;
		// j advances only when a view is placed, so dividers read from the list inside this loop
		// do not count as columns.
		for (int j = 0; j < numColumnsInRow;)
		{
		    if (enumeration.hasMoreElements())
		    {
		        Component child = enumeration.nextElement();
		        if (child instanceof MultiPaneDivider)
		        {
		            MultiPaneDivider divider = (MultiPaneDivider)child;
		            // A vertical divider spans the full row height at the current x.
		            divider.setBounds(currentX, currentY, dividerSize, rowHeightPixels);
		            currentX += dividerSize;
		            totalWidthPixelsUsed += dividerSize;
		        }
		        else
		        {
		            float columnPercentage = rowPerc.columnPercentages[j];
		            int columnPixels = (int)(widthLeftAfterDividers * columnPercentage);
		            totalWidthPixelsUsed += columnPixels;

		            //
		            // Numeric pixel roundoff error.  Basically, make the last column take up
		            // however many pixels we have left over based on integer maths.  We
		            // still want the correct percentage to adjust each time we move the
		            // divider, and yet we obviously cannot get integer values.  So, we do
		            // not want roundoff error resulting in the panes not covering
		            // the entire viewable container area.
		            //
		            if (j == (numColumnsInRow - 1))
		            {
		                // Example: 601 px with 3 columns leaves 589 px; 1/3 truncates to 196, the
		                // total used is 600, so the last column gets 197.
		                int diff = (parentSize.width - totalWidthPixelsUsed);
		                if (diff != 0)
		                {
		                    columnPixels += diff;
		                }
		            }
		            child.setBounds(currentX, currentY, columnPixels, rowHeightPixels);
		            currentX += columnPixels;
		            j++;
		        }
		    }
		}

		// Each row starts again at the left edge.
		currentX = 0;
		currentY += rowHeightPixels;

		// After every row but the last, the next child in the list is the horizontal divider,
		// which spans the full width.
		if (!lastRow)
		{
		    if (enumeration.hasMoreElements())
		    {
		        Component child = enumeration.nextElement();
		        if (child instanceof MultiPaneDivider)
		        {
		            MultiPaneDivider divider = (MultiPaneDivider)child;
		            divider.setBounds(currentX, currentY, parentSize.width, dividerSize);
		            currentY += dividerSize;
		            totalPixelsUsed += dividerSize;
		        }
		    }
		}
	    }
	}

	/**
	 * Returns no size; MultiPaneView computes its own minimum and preferred sizes.
	 */
	public Dimension minimumLayoutSize(Container parent)
	{
	    return null;
	}

	public Dimension preferredLayoutSize(Container parent)
	{
	    return null;
	}

	/**
	 * Keeps this list in step with the container when relayout calls removeAll.
	 */
	public void removeLayoutComponent(Component comp)
	{
	    layoutComponents.removeElement(comp);
	}
    }

    /**
     * One row's height fraction and its column-width fractions; the column array length is fixed
     * from maxNumColumns when the entry is created, and all values start at zero until a reset
     * fills them.
     */
    class RowLayoutPercentages
    {
	public float rowHeight;
	public float []columnPercentages;

	public RowLayoutPercentages()
	{
	    columnPercentages = new float[maxNumColumns];
	}
    }
}
