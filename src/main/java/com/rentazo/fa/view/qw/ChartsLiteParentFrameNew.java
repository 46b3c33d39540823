/*
 * Hosts the Charts Lite HTML view in a base HTML frame under a fixed title, layout ID and cache
 * subdirectory. The constructor calls the base initialize, initView supplies a ChartsLiteViewNew,
 * and isToolBarVisible goes through getChartsLiteViewNew, which casts the base frame's view back
 * to that type.
 */
package com.rentazo.fa.view.qw;

import com.rentazo.fa.view.html.HtmlBaseFrame;
import com.rentazo.fa.view.html.HtmlBaseView;

public class ChartsLiteParentFrameNew extends HtmlBaseFrame {

	/**
	 * The title is read from the shared string bundle under the key Charts_Lite_Frame_Title.
	 */
	public static final String TITLE = theStringBundle.getString("Charts_Lite_Frame_Title");
	public static final String LAYOUT_ID = "ChartsFL";
	public static final String DATA_CACHE_SUBDIR = "ChartsFL";
	
	
	public ChartsLiteParentFrameNew() {
		super.initialize();
	}
	
    @Override
    public boolean isToolBarVisible() {
        return getChartsLiteViewNew().isToolBarVisible();
    }

	@Override
	public String getTitle() {
		return TITLE;
	}

	@Override
	public String getLayoutID() {
		return LAYOUT_ID;
	}

	@Override
	public String getDataCacheSubdir() {
		return DATA_CACHE_SUBDIR;
	}

	@Override
	protected HtmlBaseView initView() {
		return new ChartsLiteViewNew(this);

	}
	
	/**
	 * Get the view as a ChartsLiteViewNew.
	 */
	public ChartsLiteViewNew getChartsLiteViewNew() {
		return (ChartsLiteViewNew)super.getHtmlView();
	}


}
