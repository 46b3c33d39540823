/*
 * Floating, fixed-size frame that hosts the CFS HTML view. It passes an always-floating docking
 * state to the base frame and initialises content through the base class. It supplies
 * CfsHtmlFullViewNew through initView and provides its title, layout id, cache subdirectory and
 * scaled default size.
 */
package com.rentazo.fa.view.cfshtml;

import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.html.HtmlBaseFrame;
import com.rentazo.fa.view.html.HtmlBaseView;
import com.rentazo.util.ScaleUtil;

import java.util.EnumSet;
import java.util.Set;

import net.infonode.docking.DockingWindow;

public class CfsHtmlLiteParentFrameNew extends HtmlBaseFrame {
    /**
     * Looked up once from the inherited string bundle when the class loads.
     */
    public static final String TITLE = CfsHtmlLiteParentFrameNew.theStringBundle.getString("Cfs_Html_Frame_Title");
    public static final String LAYOUT_ID = "CSF";
    public static final String DATA_CACHE_SUBDIR = "CFM";
    /**
     * The base sizes 734 by 559 are passed through ScaleUtil.deriveSize.
     */
    private static final int DEFAULT_WIDTH = ScaleUtil.deriveSize(734);
    private static final int DEFAULT_HEIGHT = ScaleUtil.deriveSize(559);
    private DockingWindow dockingWindow = null;
    private CfsHtmlFullViewNew cfsHtmlView;
    private static Set<DockingState> DOCKING_LAYOUT_STATE = EnumSet.of(DockingState.ALWAYS_OPEN_AS_FLOATING);


    public CfsHtmlLiteParentFrameNew() {
        super(DOCKING_LAYOUT_STATE);
        // call content init via base frame
        super.initialize();
        // Resizing is turned off after base initialisation, so the frame stays at its default
        // size.
        this.setResizable(false);
        dockingWindow = getDockingWindow();
        if (dockingWindow != null) {
            dockingWindow.getRootWindow();
        }
    }



    @Override
    public String getTitle() {
        return TITLE;
    }

    @Override
    public String getLayoutID() {return LAYOUT_ID;}

    // Unique subdir, need to be the same from run to run, but cannot be same as other apps
    @Override
    public String getDataCacheSubdir() {return DATA_CACHE_SUBDIR;}

    @Override
    protected HtmlBaseView initView() {
        cfsHtmlView = new CfsHtmlFullViewNew(this);
        return cfsHtmlView;
    }

    @Override
    protected int getDefaultFrameWidth() {return DEFAULT_WIDTH;}
    @Override
    protected int getDefaultFrameHeight() {return DEFAULT_HEIGHT;}

    /**
     * Left empty, so this frame reads no help URL.
     */
    @Override
    public void readHelpURL() {}


}
