/*
 * Keeps an ordered list of drag items and mirrors it as components in a MigLayout panel, adding,
 * removing and swapping items during drag and drop through animated layout callbacks. The list
 * order is the display order, and doLayout rebuilds the panel from that list. Each animated add,
 * remove or swap edits the list only when its timing target's end callback runs. animatingMap
 * marks items whose animation is still running, and swapEnabled stays cleared while an add or
 * remove animation runs, so handleDragItem returns null until it ends. A drag container passed to
 * installDnDListener is kept and installed on each item added later, including items re-added by
 * doLayout.
 */
package com.rentazo.fa.view.tm.toolbar;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.toolbar.DragContainer;
import com.rentazo.fa.view.toolbar.DragItem;
import com.rentazo.fa.view.toolbar.ShiftLayoutCallback;
import com.rentazo.resources.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.animation.timing.TimingTarget;
import org.jdesktop.animation.timing.TimingTargetAdapter;

/**
 * A grid row holds a JPanel used to display an ordered set of Grid Items. A grid item may be a Grid Button or a Grid Panel.
 */
public class GridRow
{
    private static final ResourceHandler tmBundle = Resource.getResource(TradeManagerLangBundle.class);
    /**
     * Localized title that marks a panel whose order buttons get the order entry colors in
     * addGridItem; the title is compared ignoring case.
     */
    private static final String NEW_TARGET = tmBundle.getResourceString("tm.toolbar.target.new");

    /**
     * Zero insets on every side; the layout callbacks for add, remove and swap animations are
     * attached to and detached from this one layout instance.
     */
    private final MigLayout mig = new MigLayout("insets 0 0 0 0");
    private final JPanel    fPanel;
    /**
     * Item order here is the display order and the index space used by drop, remove and swap.
     */
    private final List<DragItem> gridItems = new ArrayList<>();
    /**
     * Null until installDnDListener is called; clear leaves it set.
     */
    private DragContainer dragContainer;
    /**
     * Items with an add, remove or swap animation in progress, mapped to their timing target; for
     * a swap the key is the hit item, not the dragged one, and each end callback removes its
     * entry.
     */
    private final Map<DragItem, TimingTarget> animatingMap = Maps.newConcurrentMap();
    /**
     * False from the start of an add or remove animation until that animation's end callback;
     * swaps never change it.
     */
    private final AtomicBoolean swapEnabled = new AtomicBoolean(true);

    /**
     * The panel is built on the shared mig instance, so the animation callbacks added to mig act
     * on this panel's layout.
     */
    private JPanel createComponent()
    {
        return new JPanel(mig);
    }

    public GridRow()
    {
        fPanel = createComponent();
    }

    public JPanel getComponent()
    {
        return fPanel;
    }

    /**
     * Listeners are uninstalled before the items are dropped; the stored drag container stays and
     * is installed on items added afterwards.
     */
    public void clear()
    {
        for( DragItem gridItem : gridItems )
        {
            gridItem.uninstallDnDListener();
        }
        gridItems.clear();
        fPanel.removeAll();
    }

    public void addGridItem( DragItem gridItem )
    {
        // For a panel titled as the new-target panel, the buy, buy-cover, sell and short-sell
        // buttons are colored from the order entry defaults, with names compared ignoring case;
        // other buttons keep their look. doLayout re-adds items through this method, so these
        // colors are set again on every rebuild.
        if( gridItem instanceof GridPanel )
        {
            GridPanel gridPanel = (GridPanel)gridItem;
            if( gridPanel.getTitle().equalsIgnoreCase(  NEW_TARGET ))
            {
                Set<GridButton> gridButtons = gridPanel.getGridButtons();
                for( GridButton button : gridButtons )
                {
                    if( button.getName().equalsIgnoreCase( OrderEntryStrings.BUY_BUTTON_STRING ))
                    {
                        Color bgColor = OEColorDefaults.getColor( "button.Buy.background" );
                        Color fgColor = OEColorDefaults.getColor( "button.Buy.foreground" );
                        button.setDefaultColorImage( bgColor, fgColor );
                    }
                    else if( button.getName().equalsIgnoreCase( OrderEntryStrings.BCOVER_BUTTON_STRING ))
                    {
                        Color bgColor = OEColorDefaults.getColor( "button.BCover.background" );
                        Color fgColor = OEColorDefaults.getColor( "button.BCover.foreground" );
                        button.setDefaultColorImage( bgColor, fgColor );
                    }
                    else if( button.getName().equalsIgnoreCase( OrderEntryStrings.SELL_BUTTON_STRING ))
                    {
                        Color bgColor = OEColorDefaults.getColor( "button.Sell.background" );
                        Color fgColor = OEColorDefaults.getColor( "button.Sell.foreground" );
                        button.setDefaultColorImage( bgColor, fgColor );
                    }
                    else if( button.getName().equalsIgnoreCase( OrderEntryStrings.SSELL_BUTTON_STRING ))
                    {
                        Color bgColor = OEColorDefaults.getColor( "button.SShort.background" );
                        Color fgColor = OEColorDefaults.getColor( "button.SShort.foreground" );
                        button.setDefaultColorImage( bgColor, fgColor );
                    }
                }
            }
        }
        // Appends to the end of both the list and the panel, keeping the two in the same order.
        gridItems.add( gridItem );
        fPanel.add( gridItem.getComponent() );
        // Before installDnDListener has been called an item gets no listener here;
        // installDnDListener then covers the items already in the list.
        if( dragContainer != null )
        {
            gridItem.installDnDListener( dragContainer );
        }
    }

    public int getWidth()
    {
        // Actual laid-out width, which can differ from the preferred width below.
        return fPanel.getSize().width;
    }

    public int getPreferredWidth()
    {
        return fPanel.getPreferredSize().width;
    }

    public int getPreferredHeight()
    {
        return fPanel.getPreferredSize().height;
    }

    public void installDnDListener( DragContainer dragContainer )
    {
        // Stored so that later addGridItem calls install it as well.
        this.dragContainer = dragContainer;
        List<DragItem> gridItems = this.gridItems;
        for( DragItem item : gridItems )
        {
            item.installDnDListener( dragContainer );
        }
    }

    public boolean hasDragItem( DragItem dragItem )
    {
        return gridItems.contains( dragItem );
    }

    /**
     * Matches by component equality rather than by item, for callers that hold only the Swing
     * component.
     */
    public boolean hasDragItemComponent( Component dragComponent )
    {
        boolean hasItem = false;
        List<DragItem> gridItems = this.gridItems;
        for( DragItem item : gridItems )
        {
            if( item.getComponent().equals( dragComponent ))
            {
                hasItem = true;
                break;
            }
        }
        return hasItem;
    }

    /**
     * The insertion width is the width of the drag component plus the preferred widths of all items
     * that lie before the item containing the insertion point.
     * @param dragComponent The component being dragged
     * @param dndDestination   The insertion point
     * @return The total width
     */
    public int getInsertionWidth( Component dragComponent, Point dndDestination )
    {
        List<DragItem> gridItems = this.gridItems;
        // Example: a 40 px drag component over items with preferred widths 100, 80 and 90, dropped
        // inside the second item, gives 40 + 100 = 140; if no item contains the point, all three
        // widths are added, giving 310.
        int totalWidth = dragComponent.getWidth();
        for( int index=0 ; index<gridItems.size() ; index++ )
        {
            DragItem testItem = gridItems.get( index );
            if( testItem.containsPointX( dndDestination ))
            {
                break;
            }
            totalWidth += testItem.getPreferredWidth();
        }

        return totalWidth;
    }

    /*
     * Return a DragShift for the item whose component is given, holding the index of the following item,
     * or -1 if the item is the last one. Returns null if no item has the component.
     */
    DragShift getDragShiftFromComponent( Component component )
    {
        List<DragItem> gridItems = this.gridItems;
        // Example with three items: the component of item 0 gives shift index 1, and the component
        // of item 2 gives -1.
        int shiftIndex = -1;
        for( int x=0 ; x<gridItems.size() ; x++ )
        {
            DragItem item = gridItems.get( x );
            if( item.getComponent().equals( component ))
            {
                int nextIndex = x + 1;
                if( nextIndex < gridItems.size() )
                {
                    shiftIndex = nextIndex;
                }
                return new DragShift( item, shiftIndex );
            }
        }
        return null;
    }

    /*
     * Returns the bounds of current added item.
     */
    public Rectangle addGridItem( DragItem dragItem, Point dndDestination )
    {
        boolean wasAdded = false;
        List<DragItem> gridItems = this.gridItems;
        // Only the x coordinate is tested. The first item whose horizontal span holds the drop
        // point sets the insertion index, and that item and every item after it are shifted to
        // open the gap.
        for( int index=0 ; index<gridItems.size() ; index++ )
        {
            DragItem testItem = gridItems.get( index );
            if( testItem.containsPointX( dndDestination ))
            {
                wasAdded = true;
                List<JComponent> shiftComps = Lists.newArrayList();
                for( int j=index ; j<gridItems.size() ; j++ )
                {
                    DragItem zDragItem = gridItems.get( j );
                    shiftComps.add( zDragItem.getComponent());
                }
                AddRemoveLayoutCallback addCallback = new AddRemoveLayoutCallback( true, fPanel, dragItem.getComponent(),
                                                                                   shiftComps );

                // The target registers itself with the callback. The dropped item enters gridItems
                // at this index only when the animation ends, so until then the list does not hold
                // it.
                AddTimingTarget addTimingTarget = new AddTimingTarget( addCallback, dragItem, index );
                animatingMap.put( dragItem, addTimingTarget );
                mig.addLayoutCallback( addCallback );
                // Blocks handleDragItem swaps until AddTimingTarget.end sets the flag back.
                swapEnabled.set( false );
                addCallback.doForwardAnimation();

                // Bounds are read right after the animation starts, while the list does not yet
                // hold the item.
                return dragItem.getComponent().getBounds();
            }
        }
        if( !wasAdded )
        {
            // A drop to the right of every item appends the item and rebuilds at once, without
            // animation.
            gridItems.add( dragItem );
            doLayout();
        }
        return dragItem.getBounds();
    }

    public DragItem removeGridItem( DragItem removeItem )
    {
        // An item that is still animating is refused with null, so the same item cannot start a
        // second animation.
        if( removeItem != null && animatingMap.containsKey( removeItem ))
        {
            return null;
        }

        int shiftIndex = -1;
        if( removeItem != null )
        {
            // The index is -1 when the item is not in this row; then nothing changes and the
            // argument is returned as is.
            shiftIndex = gridItems.indexOf( removeItem );
        }

        if( removeItem != null && shiftIndex > -1  )
        {
            // The last item has nothing after it to slide, so it is removed and the panel is
            // rebuilt at once.
            if( shiftIndex == gridItems.size()-1 )
            {
                gridItems.remove( shiftIndex );
                doLayout();
            }
            else
            {
                // The components from the removed item to the end, including the removed item's
                // own component, go to the callback. The list keeps the item until
                // RemoveTimingTarget.end runs.
                List<JComponent> shiftComps = Lists.newArrayList();
                for( int j=shiftIndex ; j<gridItems.size() ; j++ )
                {
                    shiftComps.add( gridItems.get( j ).getComponent());
                }
                AddRemoveLayoutCallback removeCallback = new AddRemoveLayoutCallback( false, fPanel, removeItem.getComponent(),
                                                                                      shiftComps );
                RemoveTimingTarget removeTimingTarget = new RemoveTimingTarget( removeCallback, removeItem );
                animatingMap.put( removeItem, removeTimingTarget );
                mig.addLayoutCallback( removeCallback );
                swapEnabled.set( false );
                removeCallback.doForwardAnimation();
            }
        }

        return removeItem;
    }

    /**
     * The hit item of the previous swap, and a band inside the dragged item's bounds. Together
     * they decide whether hovering over the same item swaps again, and both persist across calls.
     */
    private DragItem lastHitItem = null;
    private Rectangle prevBounds = null;

    public Rectangle handleDragItem( final DragItem dragItem,
                                     Point dndCurrent )
    {
        // No swaps while an add or remove animation runs.
        if( !swapEnabled.get())
        {
            return null;
        }

        // Waits until the previous swap's animation has ended; that animation's entry is keyed by
        // the hit item.
        if( lastHitItem != null && animatingMap.containsKey( lastHitItem ))
        {
            return null;
        }
        DragItem hitItem = null;
        // Finds the first item other than the dragged one whose horizontal span holds the pointer.
        for( DragItem item : gridItems )
        {
            if( !item.equals( dragItem ) && item.containsPointX( dndCurrent ))
            {
                hitItem = item;
                break;
            }
        }
        boolean doSwap = false;
        if( hitItem != null )
        {
            // For the same item as last time, a swap happens again only when the pointer is inside
            // prevBounds, which is the dragged item's bounds with 10 px cut from the left.
            // Example: bounds x=100, width=80 give prevBounds x=110, width=70, so the pointer must
            // lie at x 110 to 179 and within the item's height.
            if( lastHitItem != null && lastHitItem.equals( hitItem ) &&
                prevBounds != null && prevBounds.contains( dndCurrent ))
            {
                doSwap = true;
                prevBounds = new Rectangle( dragItem.getBounds());
                prevBounds.width -= 10;
                prevBounds.x += 10;
            }
            if( !doSwap )
            {
                if( lastHitItem == null )
                {
                    // On the first hit the swap happens at once and the 10 px trimmed band is
                    // stored.
                    lastHitItem = hitItem;
                    doSwap = true;
                    prevBounds = new Rectangle( dragItem.getBounds());
                    prevBounds.width -= 10;
                    prevBounds.x += 10;
                }
                else if( !lastHitItem.equals( hitItem ))
                {
                    // A hit on a different item than last time swaps at once; here the band is
                    // trimmed by only 5 px.
                    lastHitItem = hitItem;
                    doSwap = true;
                    prevBounds = new Rectangle( dragItem.getBounds());
                    prevBounds.width -= 5;
                    prevBounds.x += 5;
                }
            }
            if( doSwap )
            {
                ShiftLayoutCallback swapPositionCallback = new ShiftLayoutCallback( fPanel, dragItem.getComponent(),
                                                                              hitItem.getComponent());
                SwapTimingTarget swapTarget = new SwapTimingTarget( swapPositionCallback, dragItem, hitItem );
                // Keying the hit item makes the check near the top return null until this
                // animation's end removes the entry.
                animatingMap.put( hitItem, swapTarget );
                mig.addLayoutCallback( swapPositionCallback );
                // Destination bounds are taken before the forward animation starts and are
                // returned to the caller.
                Rectangle destBounds = swapPositionCallback.getCalculatedDestinationBounds();
                swapPositionCallback.doForwardAnimation();

                return destBounds;
            }
            else
            {
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    private void doLayout()
    {
        // A copy is needed because addGridItem appends to gridItems while this loop runs.
        List<DragItem> copy = ImmutableList.copyOf( gridItems );

        gridItems.clear();
        fPanel.removeAll();

        for( DragItem item : copy )
        {
            addGridItem( item );
        }
        // validate lays out the rebuilt panel right away.
        fPanel.validate();
    }

    /**
     * Completes an animated drop: it detaches the callback, clears the item's animating mark,
     * inserts the item at the index captured when the drop began, rebuilds the panel and turns
     * swaps back on.
     */
    private class AddTimingTarget extends TimingTargetAdapter
    {
        final DragItem addItem;
        final int      index;
        private final AddRemoveLayoutCallback layoutCallback;

        public AddTimingTarget( AddRemoveLayoutCallback layoutCallback, DragItem addItem, int index )
        {
            this.layoutCallback = layoutCallback;
            this.addItem = addItem;
            this.index = index;
            layoutCallback.addTimingTarget( this );
        }

        @Override public void end()
        {
            layoutCallback.removeTimingTarget( this );
            mig.removeLayoutCallback( layoutCallback );
            animatingMap.remove( addItem );
            gridItems.add( index, addItem );
            doLayout();

            swapEnabled.set( true );
        }
    }

    /**
     * Completes an animated removal: it detaches the callback, clears the item's animating mark,
     * drops the item from the list, rebuilds the panel and turns swaps back on.
     */
    private class RemoveTimingTarget extends TimingTargetAdapter
    {
        private final DragItem                removeItem;
        private final AddRemoveLayoutCallback layoutCallback;

        public RemoveTimingTarget( AddRemoveLayoutCallback layoutCallback, DragItem removeItem )
        {
            this.removeItem = removeItem;
            this.layoutCallback = layoutCallback;
            this.layoutCallback.addTimingTarget( this );
        }

        @Override public void end()
        {
            layoutCallback.removeTimingTarget( this );
            mig.removeLayoutCallback( layoutCallback );
            animatingMap.remove( removeItem );
            gridItems.remove( removeItem );
            doLayout();

            swapEnabled.set( true );
        }
    }

    /**
     * Completes a swap animation and, when the callback ran forward, moves the dragged item into
     * the hit item's slot in the list.
     */
    private class SwapTimingTarget extends TimingTargetAdapter
    {
        private final DragItem            dragItem;
        private final DragItem            hitItem;
        private final ShiftLayoutCallback layoutCallback;

        public SwapTimingTarget( ShiftLayoutCallback layoutCallback, DragItem dragItem, DragItem hitItem )
        {
            this.layoutCallback = layoutCallback;
            this.dragItem = dragItem;
            this.hitItem = hitItem;
            layoutCallback.addTimingTarget( this );
        }

        @Override public void end()
        {
            // Read before the target is detached. When the callback did not run forward, the list
            // order is left alone and only the rebuild below happens.
            boolean needsLayout = layoutCallback.isForward();
            layoutCallback.removeTimingTarget( this );
            mig.removeLayoutCallback( layoutCallback );
            if( needsLayout )
            {
                // gridItemsCopy refers to the live list itself, so the reorder changes the row
                // directly.
                List<DragItem> gridItemsCopy = gridItems;
                // The hit item's index is taken before the dragged item is removed.
                int shiftShelfIndex = gridItemsCopy.indexOf( hitItem );

                gridItemsCopy.remove(dragItem);
                // After the dragged item is removed, every index past it drops by one. Example:
                // drag at 1 and hit at 3 gives insert at 3, just after the hit item; drag at 3 and
                // hit at 1 gives insert at 1, just before it.
                gridItemsCopy.add(shiftShelfIndex, dragItem);
            }
            // Clearing the hit item's entry lets handleDragItem swap again.
            animatingMap.remove( hitItem );
            doLayout();
        }
    }

    @Override
    public String toString()
    {
        // Example: items printing as A and B give "A:B:", with a colon after each item.
        StringBuffer buffer = new StringBuffer();
        List<DragItem> gridItems = this.gridItems;
        for( DragItem item : gridItems )
        {
            buffer.append( item.toString());
            buffer.append( ":" );
        }
        return buffer.toString();
    }

    public void setVisible( boolean visible )
    {
        fPanel.setVisible( visible );
    }

    public Collection<? extends DragItem> getGridItems()
    {
        // Returns the live list, so callers see later changes to the row.
        return gridItems;
    }

    /**
     * Pairs an item with the index of the item after it, or -1 when it is last, as built by
     * getDragShiftFromComponent.
     */
    static class DragShift
    {
        final DragItem dragItem;
        final int shiftIndex;

        public DragShift( DragItem dragItem, int shiftIndex )
        {
            this.dragItem = dragItem;
            this.shiftIndex = shiftIndex;
        }

        public int getLocIndex()
        {
            return shiftIndex;
        }

        public DragItem getDragItem()
        {
            return dragItem;
        }
    }

    public static void main( String args[] )
    {
        // Demo of five panels titled Test 1 to Test 5, each with three buttons named panel-button
        // such as 2-3, shown at the top of a frame.
        SwingUtilities.invokeLater( () -> {
            LookAndFeelUtil.installLafNimbus();
            JFrame frame = new JFrame();
            frame.setLayout( new BorderLayout());
            frame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );

            GridRow row = new GridRow();
            for( int x=1 ; x<6 ; x++ )
            {
                GridPanel gridPanel = new GridPanel();
                gridPanel.setTitle( "Test " + String.valueOf( x ));
                for( int y=1 ; y<=3 ; y++ )
                {
                    gridPanel.addButton( new GridButton( x + "-" + y ));
                }
                row.addGridItem( gridPanel );
            }
            frame.add( row.getComponent(), BorderLayout.NORTH );

            frame.pack();
            frame.setVisible( true );
            frame.setLocation( 1000, 500 );
        } );
    }
}
