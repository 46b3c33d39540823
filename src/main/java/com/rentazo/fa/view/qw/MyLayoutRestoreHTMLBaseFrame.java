/*
 * Builds a fixed-size HTML frame that always opens floating and hosts a single
 * MyLayoutRestoreHTMLBaseView. The constructor passes the docking state to the base frame and then
 * calls its initialize. The base frame creates the view through initView, and the frame later
 * reads it back through getHtmlView. The toolbar's visibility comes from that view.
 */
package com.rentazo.fa.view.qw;

import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.html.HtmlBaseFrame;
import com.rentazo.fa.view.html.HtmlBaseView;
import com.rentazo.util.ScaleUtil;

import java.util.EnumSet;

public class MyLayoutRestoreHTMLBaseFrame extends HtmlBaseFrame {

  public static final String TITLE = theStringBundle.getString("MyLayoutRestore_Frame_Title");
  public static final String LAYOUT_ID = "MyLayoutRestoreFL";
  public static final String DATA_CACHE_SUBDIR = "MyLayoutRestoreFL";
  /**
   * Width and height are scaled once at class load through ScaleUtil, so the 490 x 390 base values
   * follow the display scaling in effect at that time.
   */
  private final static int FRAME_WIDTH = ScaleUtil.deriveSize(490);
	private final static int FRAME_HEIGHT = ScaleUtil.deriveSize(390);
  private MyLayoutRestoreHTMLBaseView view = null;

  /**
   * The docking set holds only ALWAYS_OPEN_AS_FLOATING, so this frame is never offered a docked
   * placement.
   */
  private static EnumSet<DockingState> DOCKING_LAYOUT_STATE = EnumSet.of(DockingState.ALWAYS_OPEN_AS_FLOATING);

  public MyLayoutRestoreHTMLBaseFrame() {
    // Order matters here: the base frame is configured first, then initialize builds the view,
    // then the default layout is loaded onto the initialized frame.
    super(DOCKING_LAYOUT_STATE, makeModelessInDocking());
    super.initialize();
    loadDefaultLayout();
  }

  public boolean isToolBarVisible() {
    return getMyRentazoHTMLBaseView().isToolBarVisible();
  }

  public String getTitle() {
    return TITLE;
  }

  public String getLayoutID() {
    return LAYOUT_ID;
  }

  public String getDataCacheSubdir() {
    return DATA_CACHE_SUBDIR;
  }

  protected HtmlBaseView initView() {
    view = new MyLayoutRestoreHTMLBaseView(this);
    return view;
  }

  /**
   * The cast holds because initView always returns a MyLayoutRestoreHTMLBaseView, assuming
   * getHtmlView returns the view that initView built.
   */
  public MyLayoutRestoreHTMLBaseView getMyRentazoHTMLBaseView() {
    return (MyLayoutRestoreHTMLBaseView) super.getHtmlView();
  }

  protected int getDefaultFrameWidth() {
    return FRAME_WIDTH;
  }

  protected int getDefaultFrameHeight() {
    return FRAME_HEIGHT;
  }
}
