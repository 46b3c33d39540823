/*
 * Builds the window that shows target tracking. The constructor passes the owner, the tracking
 * panel, a new TrackTargetView wrapping that same panel and a fixed title to the shared track
 * frame base. getInstance keeps a single live frame for this class by disposing the previous one
 * before creating the next. The tool bar is filled from the target tracking bundle, and
 * getLayoutID hands the LAYOUT_ID constant to the base class.
 */
package com.rentazo.fa.view.tm.track.target;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.tm.menu.TargetTrackingBundle;
import com.rentazo.fa.view.tm.track.AbstractTMTrackFrame;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Window;

/**
 * Frame container for {@linkplain TrackTargetView}.
 *
 */
public class TrackTargetFrame extends AbstractTMTrackFrame {

    /**
     * Static, so the bundle is looked up once when the class loads and every frame shares it.
     */
    private static ResourceHandler toolBarBundle = ResourceManager.getResourceHandler(TargetTrackingBundle.class.getName(),
                                                                                     IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());



    /**
     * Holds the frame most recently created by getInstance; it is replaced on every call and never
     * reused.
     */
    protected static TrackTargetFrame singleton = null;
    public static final String LAYOUT_ID = "track.target.frame.";

    public TrackTargetFrame(Window owner, TrackTargetTMPanel panel) {
        super(owner, panel, new TrackTargetView(panel), "Track Target");
    }

    /**
     * Synchronized on the class so concurrent callers cannot interleave the dispose-and-replace
     * steps. Each call returns a brand new frame, and the earlier one is disposed even if it is
     * still showing.
     */
    public static synchronized TrackTargetFrame getInstance(Window owner, TrackTargetTMPanel panel) {
        if (singleton != null) {
            singleton.dispose();
            singleton = null;
        }
        singleton = new TrackTargetFrame(owner, panel);
        return singleton;
    }

    /**
     * Create the tool bar of this frame from the target tracking bundle.
     *
     * @param baseView view the tool bar acts on
     */
    @Override
    protected void initToolBar(View baseView) {
        toolBar = new ToolBar(baseView);
        // Tools come from the "targetTrackingToolBar" entry of the shared bundle.
        toolBar.addResourceTools(toolBarBundle, "targetTrackingToolBar", false, false);
        toolBar.setFloatable(false);
    }

    @Override
    public String getLayoutID() {
        return LAYOUT_ID;
    }

}
