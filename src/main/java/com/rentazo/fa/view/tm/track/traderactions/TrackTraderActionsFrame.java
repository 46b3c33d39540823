/*
 * Builds the window that shows trader action tracking. The constructor passes the owner, the
 * panel, a new TrackTraderActionsView wrapping that panel and a fixed title to the shared track
 * frame base. getInstance keeps a single live frame for this class by disposing the previous one
 * first. The tool bar is filled from the trader action tracking bundle, and getLayoutID gives the
 * base class the LAYOUT_ID constant.
 */
package com.rentazo.fa.view.tm.track.traderactions;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.tm.menu.TraderActionTrackingBundle;
import com.rentazo.fa.view.tm.track.AbstractTMTrackFrame;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Window;

/**
 * Holds a TrackTraderActions table for display
 *
 *
 */
public class TrackTraderActionsFrame extends AbstractTMTrackFrame {

    /**
     * Static, so the bundle is looked up once when the class loads and every frame shares it.
     */
    private static ResourceHandler toolBarBundle = ResourceManager.getResourceHandler(TraderActionTrackingBundle.class.getName(),
                                                                                     IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * Holds the frame last created by getInstance; unlike the target frame's field it is private,
     * so subclasses cannot reach it.
     */
    private static TrackTraderActionsFrame singleton = null;
    public static final String LAYOUT_ID = "track.trader.actions.frame.";

    public TrackTraderActionsFrame(Window owner, TrackTraderActionsTMPanel panel) {
        super(owner, panel, new TrackTraderActionsView(panel), "Track Trader Actions");
    }

    /**
     * Synchronized on the class so replacement is not interleaved. Each call disposes any earlier
     * frame, even one still showing, and returns a new one.
     */
    public static synchronized TrackTraderActionsFrame getInstance(Window owner, TrackTraderActionsTMPanel panel) {
        if (singleton != null) {
            singleton.dispose();
            singleton = null;
        }
        singleton = new TrackTraderActionsFrame(owner, panel);
        return singleton;

    }

    /**
     * Create the tool bar of this frame from the trader action tracking bundle.
     *
     * @param baseView view the tool bar acts on
     */
    @Override
    protected void initToolBar(View baseView) {
        toolBar = new ToolBar(baseView);
        // Tools come from the "traderActionsTrackingToolBar" entry of the shared bundle.
        toolBar.addResourceTools(toolBarBundle, "traderActionsTrackingToolBar", false, false);
        toolBar.setFloatable(false);
    }

    @Override
    public String getLayoutID() {
        return LAYOUT_ID;
    }

}
