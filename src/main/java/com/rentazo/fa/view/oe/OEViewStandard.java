/*
 * Standard order entry ticket that adds the wiring OrderEntryView needs to cooperate with sibling
 * views and the master view. Symbol changes are pushed to the master view. The oeView listener
 * callbacks apply lock, tool bar and account changes from other views and ignore those this view
 * started. Account setters refresh the main frame title when visible, whereas the setParentAccount
 * variants change the account silently. Becoming visible fires plugin events, and quantity and
 * limit-price plugin events are built here rather than in the superclass.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.plugin.ChangeTicketPluginParent;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OEViewStandard extends OrderEntryView
{
    /**
     * Instance logger on a fixed named category rather than the class name, so every constructor's
     * creation message lands in one category.
     */
    protected Logger log = LoggerFactory.getLogger("oe.ticket.create");

    public OEViewStandard( com.rentazo.fa.view.MainFrame parentFrame, boolean showToolBar, OEViewMorph viewMorph, boolean splitButtons,
            Map<String, String> visibleButtonMap )
            throws Exception
    {
        super( parentFrame, showToolBar, viewMorph, splitButtons, visibleButtonMap );
        log.debug("OEViewStandard created");

    }

    public OEViewStandard( MainFrame parentFrame, boolean showToolBar, OEViewMorph viewMorph, boolean splitButtons, Map<String, String> visibleButtonMap,
                           OECustomTicket customTicket )
            throws Exception
    {
        super( parentFrame, showToolBar, viewMorph, splitButtons, visibleButtonMap, customTicket, false );
        log.debug("OEViewStandard created");

    }

    public OEViewStandard( MainFrame parentFrame, boolean showToolBar, OEViewMorph viewMorph, boolean splitButtons, Map<String, String> visibleButtonMap,
                           OECustomTicket customTicket, boolean isCustomTicketWizard )
            throws Exception
    {
        super( parentFrame, showToolBar, viewMorph, splitButtons, visibleButtonMap, customTicket, isCustomTicketWizard );
        log.debug("OEViewStandard created");

    }

    /**
     * When the hosting parent np is an OEMMParentFrame the title goes to that frame; any other
     * parent falls back to OrderEntryView, and getTitle mirrors the same choice.
     */
    protected void setTitle( String string )
    {
        if( np instanceof OEMMParentFrame )
        {
            ((OEMMParentFrame)np).setTitle( string );
        }
        else
            super.setTitle( string );

    }

    protected String getTitle()
    {
        if( np instanceof OEMMParentFrame )
        {
            return ((OEMMParentFrame)np).getTitle();
        }
        else
            return super.getTitle();
    }

    /**
     * Derives the title from the current connection state and the view morph this view was built
     * with.
     */
    public String computeTitle()
    {
        return super.computeTitle( isConnected(), viewMorph );
    }

    public void setSymbol( String symbol )
    {
        super.setSymbol( symbol );
        // The view passes itself as the source, the value the listener callbacks below compare
        // against to skip changes this view started.
        if( getMasterView() != null )
            getMasterView().notifySymbolChanged( symbol, this );
    }

    /**
     * Unlike setAccount, this leaves the main frame title untouched.
     */
    protected void setParentAccount( OEMessage message )
    {
        super.setAccount( message );
    }

    public void setAccount( OEMessage message )
    {
        super.setAccount( message );

        // The title is only recomputed when a main frame exists and the view is visible; a hidden
        // view takes the new account but keeps its old title.
        if( null != getMainFrame() )
        {
            // modify title bar every time we set a new account and the window is visible.
            if( isVisible() )
                getMainFrame().setTitle( computeTitle() );
        }
    }

    protected void setParentAccount( OEMessageAccount account )
    {
        super.setAccount( account );
    }

    public void setAccount( OEMessageAccount account )
    {
        super.setAccount( account );
        if( null != getMainFrame() )
        {
            // modify title bar every time we set a new account and the window is visible.
            if( isVisible() )
                getMainFrame().setTitle( computeTitle() );
        }
    }

    protected void setParentAccount( String string )
    {
        super.setAccount( string );
    }

    public void setAccount( String string )
    {
        super.setAccount( string );
        if( null != getMainFrame() )
        {
            // modify title bar every time we set a new account and the window is visible.
            if( isVisible() )
                getMainFrame().setTitle( computeTitle() );
        }
    }

    @Override
    public void oeViewLockedChanged( boolean locked, Object source )
    {
        // Ignoring self-sourced events stops a view from reapplying a change it broadcast itself.
        if( source == this )
            return;

        final OEToolBar toolBar = getToolBar();
        if( toolBar != null )
            toolBar.setWindowLayoutLocked( locked );
    }

    @Override
    public void oeViewToolBarVisible( boolean visible, Object source )
    {
        // The tool bar is toggled only when its visibility differs from the requested one, because
        // toggleToolBar takes no target state.
        if( source == this )
            return;
        // TODO: what if tool bar is not present and the following is called?
        if( super.isToolBarVisible() != visible )
            super.toggleToolBar();
    }

    @Override
    public void oeViewAccountChanged( OEMessageAccount account, Object source )
    {
        if( source == this )
            return;

        // setAccount also refreshes the title; the tool bar account number is set afterwards, and
        // any exception there is printed and swallowed so the account change still stands.
        setAccount( account );
        OEToolBar oetb = getToolBar();
        if( oetb != null )
        {
            try
            {
                oetb.setAccountNumber( account.getAccountNumber() );
            }
            catch( Exception e )
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public OEView getOEView()
    {
        return this;
    }

    @Override
    public void symbolChanged( String newSubscribeSymbol )
    {
        // Symbol updates are ignored while hidden, so a hidden ticket keeps its previous symbol.
        if( isVisible() )
        {
            setSymbol( newSubscribeSymbol );
        }
    }

    @Override
    public void fireAutoPluginActionEvent( int actionEventId )
    {
        OEMasterView masterView = getMasterView();
        // Events are suppressed only when there is neither a master view nor a change-ticket
        // plugin parent; with either present, every id goes through, including those passed to the
        // superclass.
        if( masterView == null )
        {
            // if there is no parent, do not fire the event
            ChangeTicketPluginParent pluginParent = getChangeTicketPluginParent();
            if( pluginParent == null )
            {
                return;
            }
        }

        switch( actionEventId )
        {
            case 4: // quantity field changed
            {
                // Sends the text currently being edited in the size field, with jtfSize as the
                // event source.
                final String size = jtfSize.getCurrentEditValue();
                notifyPlugins( this, new AutoPluginActionEvent( jtfSize, 4, size ) );
                break;
            }
            case 5: // limit price field changed
            {
                AutoPluginActionEvent event = getPriceChangedPluginEvent( getLimitPriceField() );
                notifyPlugins( this, event );

                break;
            }
            default:
            {
                super.fireAutoPluginActionEvent( actionEventId );
            }
        }
    }

    @Override
    public void setVisible( boolean visible )
    {
        super.setVisible( visible );

        if( visible )
        {
            // Fired only on showing, not on hiding; none of these ids is 4 or 5, so all three
            // reach the default branch and OrderEntryView.
            fireAutoPluginActionEvent( 3 );
            fireAutoPluginActionEvent( 6 );
            fireAutoPluginActionEvent( 7 );
        }
    }

    public void commitSpinnerFields()
    {
        jtfSize.commitEditNotEmpty();
        sizeLeavesFields.commitEditNotEmpty();
        jtfLimitPrice.commitEditNotEmpty();
        // The buy and sell limit fields are committed only when in use; every other field is
        // always committed.
        if( isBuyLimitPriceFieldUsed() )
            jtfLimitPriceBuy.commitEditNotEmpty();
        if( isSellLimitPriceFieldUsed() )
            jtfLimitPriceSell.commitEditNotEmpty();
        jtfStopPrice.commitEditNotEmpty();
        jtfPegOffset.commitEditNotEmpty();
        jtfMinFill.commitEditNotEmpty();
        jtfDiscrOffset.commitEditNotEmpty();
        jtfDisplayPrice.commitEditNotEmpty();
        jtfDisplayRange.commitEditNotEmpty();
        jtfDiscrQty.commitEditNotEmpty();
        jtfReserve.commitEditNotEmpty();
    }

}
