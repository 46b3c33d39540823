/*
 * Base Swing panel for one TMView. It holds the view's query parameters and the optional grid
 * container and template toolbar that subclasses assign. Subclasses supply their sub-panels and
 * the start and stop of queries. The constructor installs a drop target whose handler passes
 * dropped text to TargetImport for this panel, and discard() resets the shared state. Static
 * helpers refresh currency column headers and position child components relative to a parent or
 * its window.
 */
package com.rentazo.fa.view.tm.container;

import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.data.tm.debug.DebugId;
import com.rentazo.fa.data.tm.query.parameters.QueryParameters;
import com.rentazo.fa.data.tm.service.ServiceDomain;
import com.rentazo.fa.data.tm.template.TemplateView;
import com.rentazo.fa.view.ExcludeAutoFont;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.tm.field.TMFieldHeader;
import com.rentazo.fa.view.tm.targetimport.TargetImport;
import com.rentazo.fa.view.tm.toolbar.GridContainer;
import com.rentazo.fa.view.tm.toolbar.MonitorGridPanel;
import com.rentazo.fa.view.tm.toolbar.template.TemplateToolBar;
import com.rentazo.fa.view.toolbar.DragItem;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

public abstract class AbstractTMPanel extends JPanel implements TMPanel, TemplateView, ExcludeAutoFont
{
    public static final String FOCUS_OWNER_CHANGED = "focusOwner";

    protected static final String TOP_ACTION_LID    = "TopA";
    protected static final String BOTTOM_ACTION_LID = "BottomA";
    protected static final String RIGHT_ACTION_LID  = "RightA";
    protected static final String LEFT_ACTION_LID   = "LeftA";
    public    static final String ACTIVE_PROPERTY   = "active";
    /**
     * Stays null unless a subclass assigns it, so every use here checks for null first.
     */
    protected        GridContainer gridContainer;
    protected        TemplateToolBar templateToolBar;
    final TMView tmView;
    public abstract Stream<? extends AbstractTMPanel> subPanels();
    public abstract void startQuery();
    public abstract void stopQuery();
    public       void refreshQuery() {/* no query by default */}

    /**
     * Clicking on the component where this listener is installed gives the focus back to the
     * panel.
     */
    protected final MouseClickFocusListener mouseClickFocusListener = new MouseClickFocusListener( this );
    protected final DebugId debug;
    /**
     * Never null: it starts empty, the setter rejects null, and the reset methods restore the
     * empty value.
     */
    protected QueryParameters queryParameters = QueryParameters.empty();

    public AbstractTMPanel( final TMView tmView ) {
        this.tmView = tmView;
        // Assigned before the drop target is created, because the drop handler logs through it.
        this.debug = DebugId.fromClass( this ).showHashCode( this ).showAttribute( this.tmView ).setTag( "view" ).toDebugId();
        // add drop target for import
        final DropTarget dropTarget =  new DropTarget( this, DnDConstants.ACTION_COPY , new TargetDropHandler(), true );
        View.setDropTarget( this, dropTarget );
        debug.start();
    }

    @Override
    public void discard() {
        // Resets the query state first, then releases the grid and toolbar if a subclass created
        // them.
        this.queryParameters = QueryParameters.empty();
        if ( gridContainer != null ) {
            gridContainer.cleanup();
        }

        if ( templateToolBar != null ) {
            templateToolBar.discard();
        }
    }

    public void setQueryParameters( final QueryParameters queryParameters ) { this.queryParameters = Objects.requireNonNull( queryParameters );  }
    public QueryParameters getQueryParameters() { return this.queryParameters; }

    public void clearQueryParameters() { this.queryParameters = QueryParameters.empty(); }

    @Override
    public TMView getViewType() { return this.tmView; }

    @Override
    public BasketType getBasketType() { return this.tmView.getBasketType(); }

    @Override
    public Component getComponent() { return this; }
    /**
     * Sets changing currency column headers (where the types are fixed but the currency value is mutatable) on multi tables
     *
     * @return a flag if any mutable headers were reset
     */
    public static boolean setMutableHeaders( final OrderEntryDefaults defaults, final Iterable<TMFieldHeader> colHeaders, final JTable tableComponent )
    {
        // True only when at least one mutable-currency header matched a column whose header value
        // was set again.
        boolean repaint = false;
        if ( colHeaders != null ) {
            for ( final TMFieldHeader header : colHeaders ) {
                if ( header.isMutableCurrency() ) {
                    TableColumn col = null;
                    try {
                        // JTable.getColumn throws IllegalArgumentException when no column has this
                        // identifier; the exception is swallowed, so col stays null.
                        col = tableComponent.getColumn( header.getHeaderName() );
                    }
                    catch ( IllegalArgumentException ignore ) {}
                    // we have to reset the header tip
                    header.setMutableCurrency( defaults );
                    if ( col != null ) {
                        // Runs after setMutableCurrency so that the column shows the header name
                        // it produces.
                        col.setHeaderValue( header.getHeaderName() );
                        repaint = true;
                    }
                }
            }
        }
        return repaint;
    }

    @Override
    public String toString() { return getBasketKey().toString(); }

    public String getViewName() { return getName(); }

    @Override
    public boolean isSummary() { return false; }

    public static void centerChildOver( final Component child, final Container parent )
    {
        // Does nothing when the parent is not inside a window.
        final Window window = SwingUtilities.getWindowAncestor( parent );
        if ( window != null ) {
            centerChildOn( child, window );
        }
    }

    public static void centerChildOn( final Component child, final Container parent )
    {
        final Point p = calculateCenterRelativeTo( child, parent );
        child.setLocation( p.x, p.y );
    }

    public static Point calculateCenterRelativeTo( final Component child, final Container parent ) {
        final Point location = new Point( 0, 0 );
        // Converts the parent's origin to screen coordinates, so the point returned is in screen
        // space.
        SwingUtilities.convertPointToScreen( location, parent );

        // Example: a parent 800 wide and a child 200 wide give |400 - 100| = 300 plus the parent's
        // screen x. The y value is the parent's top edge.
        final int xLoc = Math.abs( parent.getWidth() / 2 - child.getWidth() / 2 ) + location.x;
        final int yLoc = location.y;
        return new Point( xLoc, yLoc );
    }


    /**
     * The basket type of the view decides which service domain applies.
     */
    public ServiceDomain getServiceDomain() { return ServiceDomain.getServiceDomainFor( this.tmView.getBasketType());}

    public static class MouseClickFocusListener extends MouseAdapter {
        private final JComponent focusRequester;
        public MouseClickFocusListener( final JComponent focusRequester  ) { this.focusRequester = focusRequester; }

        @Override
        public void mouseClicked( final MouseEvent e ) { this.focusRequester.requestFocus(); }
    }

    /**
     * A generic drop target manager
     */
    private class TargetDropHandler extends DropTargetAdapter {
        @Override
        public void drop( final DropTargetDropEvent e ) {
            // Only string data is accepted. Any other flavour is logged with the flavours offered
            // and then rejected.
            if ( e.isDataFlavorSupported( DataFlavor.stringFlavor ) ) {
                e.acceptDrop( DnDConstants.ACTION_COPY );

                try {
                    final Object transferData = e.getTransferable().getTransferData( DataFlavor.stringFlavor );
                    if ( transferData instanceof String ) {
                        // The drop is marked complete before the import runs, so an exception
                        // during the import is only logged.
                        e.dropComplete( true );
                        final String importData = (String)transferData;
                        debug.info( "[TargetDropHandler] <drop_complete>" + importData + "</drop_complete>" );
                        TargetImport.getInstance().importData( AbstractTMPanel.this, importData );
                    }
                }
                catch ( Exception exc ) { debug.error( "[TargetDropHandler] Exception=" + exc.getMessage() + "," + exc.toString() );}
            }
            else {
                debug.warn( "[TargetDropHandler] Drop Rejected.  Unsupported data flavor.  Expected String.  DataFlavors received=" + e.getCurrentDataFlavorsAsList() );
                e.rejectDrop();
            }
        }
    }

    /**
     * Passes the lock state to whichever of the grid and toolbar exist.
     */
    public void setEditLockedChanged( boolean lock) {
        if(gridContainer != null)
            gridContainer.setEditLockedChanged(lock);

        if(templateToolBar != null)
            templateToolBar.setEditLockedChanged(lock);
    }

    /**
     * Returns the first drag item of the grid container that is a MonitorGridPanel. Returns null
     * when there is no grid container or no such item.
     */
    public MonitorGridPanel getMonitorGridPanel() {
        MonitorGridPanel monitorGridPanel = null;
        if(gridContainer != null) {
            List<DragItem> items = gridContainer.getDragItems();
            for (DragItem dragItem : items) {
                if(dragItem instanceof MonitorGridPanel) {
                    monitorGridPanel = (MonitorGridPanel)dragItem;
                    break;
                }
            }
        }
        return monitorGridPanel;
    }
}
