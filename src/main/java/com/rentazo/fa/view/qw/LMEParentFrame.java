/*
 * Supplies the title and layout ID for a QuoteWatch parent frame, reading the title once from the
 * string bundle when the class loads.
 */
package com.rentazo.fa.view.qw;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

public class LMEParentFrame extends QuoteWatchParentFrame {

  /**
   * Class-wide bundle lookup. It must come before LME_TITLE, because static initialisers run in
   * textual order and the title reads from it.
   */
  private static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
  public static final String LME_TITLE = theStringBundle.getString("LME_Frame_Title");
  public static final String LAYOUT_ID = "LMEF";

  public LMEParentFrame() {
    super();
  }

  public String getTitle() {
    return LME_TITLE;
  }

  public String getLayoutID() {
    return LAYOUT_ID;
  }
}
