package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.OEMessageAccount;

/**
 * An interface to receive updates from the other OEViews (e.g. Full Order Entry View (OEViewStandard)).
 * 
 */
public interface OEViewListener
{
    /**
     * Each callback carries the object that raised it; OEViewStandard ignores a call whose source
     * is itself, so a view can broadcast to a group that includes itself.
     */
    void oeViewLinkedChanged( int status, Object source );

    void oeViewSymbolChanged( String newSubscribeSymbol, Object source );

    void oeViewLockedChanged( boolean locked, Object source );

    void oeViewToolBarVisible( boolean visible, Object source );

    void oeViewAccountChanged( OEMessageAccount account, Object source );
}
