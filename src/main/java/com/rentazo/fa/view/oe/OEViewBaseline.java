/*
 * Declares the operations every order entry view offers on top of the listener, update, message,
 * service-change and linking callbacks it inherits. These cover computing its title, exposing its
 * tool bar and OEView, starting inside a NeboParent, applying level 2 and click-trading defaults,
 * and tracking a master view. OEViewStandard2 is the implementation shown here.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.helpers.OEServiceChangedHandler;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.oe.helpers.OEViewUpdateHandler;

import java.awt.Dimension;

/**
 * Interface that defines the baseline common methods for all OEViews (order entry views), such as the full standard order entry view
 * (OEViewStandard).
 * 
 */
public interface OEViewBaseline extends OEViewListener, OEViewUpdateHandler, OEMessageReceivedHandler<OEMessageReceivedEvent>, OEServiceChangedHandler, LinkedComponent
{
    String computeTitle();

    OEToolBar getToolBar();

    OEView getOEView();

    /**
     * Startup can throw, so whoever starts a view must handle a failed start.
     */
    void startView(NeboParent np) throws Exception;

    Dimension getPreferredSize();

    void dispose();

    void setLevel2Defaults(OEMessage lookupMessage);

    void setLevel2Defaults(String symbol, OEMessage lookupMessage, boolean isNegOptionDefault, boolean isLimitOptionDefault);

    void setSymbol(String symbol);

    void toggleToolBar(boolean newState);

    void setToolBarVisible(boolean b);

    void setViewWindowLocked(boolean b);

    OEMasterView getMasterView();

    /**
     * The master view set here is the one OEViewStandard.setSymbol notifies, with the view itself
     * passed as the source.
     */
    void setMasterView(OEMasterView orderMaster);

    void setClickTradingSymbol( OEMessage message );

    void setClickTradingDefaults( OEMessage quotesMsg );

    boolean isBrokerFieldsExpanded();

    void setBrokerFieldsExpanded(boolean b);

    DestinationRecommendationsPanel getDRPanel();
}
