package com.rentazo.fa.view.toolbar.selection;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

/**
 * A list of the generic prompts or default values to display when a linked button is not set with a symbol or group.
 * 
 */
public class LinkedPropertyPrompts {

  /**
   * Holder for constant strings only.
   */
  private LinkedPropertyPrompts() {
    // no instances
  }

  /**
   * Looked up once, when the class is loaded. All three prompts are fixed at that time.
   */
  private static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class.getName(), IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

  public static final String PROMPT_DEFAULT = theStringBundle.getString("LPBP_Default");

  public static final String PROMPT_SYMBOL = theStringBundle.getString("LPBP_Symbol");

  public static final String PROMPT_GROUP_LAST = theStringBundle.getString("LPBP_GroupName");
}
