/*
 * Supplies an HTML-based frame with a title taken from the string bundle, a fixed layout id and a
 * data cache subdirectory. initView creates the SymphonyLiteView and stores it, so
 * getSymphonyLiteView returns null until initView has run.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.view.html.HtmlBaseFrame;
import com.rentazo.fa.view.html.HtmlBaseView;
import com.rentazo.util.ScaleUtil;

public class SymphonyLiteParentFrame extends HtmlBaseFrame {
	
    /**
     * Looked up once, when the class is initialized, and shared by every frame.
     */
    public static final String SYMPHONY_TITLE      = theStringBundle.getString("Symphony_Title");
    public static final String LAYOUT_ID          = "Symphony";

    public static final String DATA_CACHE_SUBDIR  = "symphony";

    /**
     * Both defaults pass through ScaleUtil.deriveSize, so the pixel size depends on its scaling
     * rather than being exactly 661 by 600.
     */
    private static final int DEFAULT_WIDTH  = ScaleUtil.deriveSize(661);
    private static final int DEFAULT_HEIGHT = ScaleUtil.deriveSize(600);

    
    private SymphonyLiteView view;
 
    
    public SymphonyLiteParentFrame() {
        super.initialize();
    }
    

    public String getTitle() {
        return SYMPHONY_TITLE;
    }

    public String getLayoutID() {
        return LAYOUT_ID;
    }

    public String getDataCacheSubdir() {
        return DATA_CACHE_SUBDIR;
    }

    
    protected HtmlBaseView initView() {
        view = new SymphonyLiteView(this);
        return view;
    }


    protected int getDefaultFrameWidth() {
        return DEFAULT_WIDTH;
    }

    protected int getDefaultFrameHeight() {
        return DEFAULT_HEIGHT;
    }


	public SymphonyLiteView getSymphonyLiteView() {
		return view;
	}

}
