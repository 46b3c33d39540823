/*
 * Frame that hosts the customer integration HTML view, supplying its title, layout id and data
 * cache subdirectory, and creating the view through initView.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.view.html.HtmlBaseFrame;
import com.rentazo.fa.view.html.HtmlBaseView;

public class ThirdPartyHTMLLiteParentFrame extends HtmlBaseFrame
{
    public static final String TITLE = "Customer Integration";
    public static final String LAYOUT_ID = "CIHTML";
    public static final String DATA_CACHE_SUBDIR = "CI";
    /**
     * Null until initView runs; it is set there and returned unchanged by getThirdPartyHTMLView.
     */
    private ThirdPartyHTMLLiteView thirdPartyHTMLView;

    /* --- Construction --- */

    public ThirdPartyHTMLLiteParentFrame()
    {
        super();
        super.initialize();
    }

    public String getTitle()
    {
        return TITLE;
    }

    public String getLayoutID()
    {
        return LAYOUT_ID;
    }

    @Override
    public String getDataCacheSubdir()
    {
        return DATA_CACHE_SUBDIR;
    }
    @Override
    protected HtmlBaseView initView()
    {
        // Keeps a typed reference to the new view while returning it as the base type.
        thirdPartyHTMLView =
                new ThirdPartyHTMLLiteView(this);

        return thirdPartyHTMLView;
    }
    public ThirdPartyHTMLLiteView getThirdPartyHTMLView()
    {
        return thirdPartyHTMLView;
    }
}
