/*
 * Builds LinkedOptionSymbolPropertyButton instances for a toolbar's symbol prompt. setToolBar and
 * setModel must both be called before either createButton method, or it throws
 * IllegalArgumentException. A fresh button gets linking defaults from linkOutboundByDefault and
 * copies its display choices from the toolbar's last button. A button built from a saved layout
 * takes its state from that layout. Both kinds get the future-as-issuer and SSX indicator flags
 * given to the constructor.
 */
package com.rentazo.fa.view.oc;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.toolbar.selection.AbstractPropertyModel;
import com.rentazo.fa.view.toolbar.selection.LinkedPropertyButton;
import com.rentazo.fa.view.toolbar.selection.LinkedPropertyPrompts;
import com.rentazo.fa.view.toolbar.selection.ToolBarViewButtonFactory;

public class OptionSymbolToolBarViewButtonFactory implements ToolBarViewButtonFactory {
  private ToolBar toolBar;
  private AbstractPropertyModel model;
  private final boolean dispalyFutureAsIssuer;
  private final boolean doSSXIndicator;
  private boolean linkOutboundByDefault;

  public OptionSymbolToolBarViewButtonFactory(boolean dispalyFutureAsIssuer, boolean doSSXIndicator, boolean linkOutboundByDefault) {
    this.dispalyFutureAsIssuer = dispalyFutureAsIssuer;
    this.doSSXIndicator = doSSXIndicator;
    setLinkOutboundByDefault(linkOutboundByDefault);
  }

  @Override
  public void setToolBar(ToolBar toolBar) {
    this.toolBar = toolBar;
  }

  public void setLinkOutboundByDefault(boolean linkOutboundByDefault) {
    this.linkOutboundByDefault = linkOutboundByDefault;
  }

  @Override
  public void setModel(AbstractPropertyModel model) {
    this.model = model;
  }

  @Override
  public AbstractPropertyModel getModel() {
    return model;
  }

  @Override
  public String getPrompt() {
    return LinkedPropertyPrompts.PROMPT_SYMBOL;
  }

  @Override
  public LinkedPropertyButton createButton() {
    // Guards against creating a button before both the toolbar and the model have been set.
    if ((toolBar == null) || (model == null)) {
      throw new IllegalArgumentException("ToolBar and Model must be set before creating a button");
    }
    LinkedOptionSymbolPropertyButton button = new LinkedOptionSymbolPropertyButton(toolBar, model);
    // Linking starts off and is switched on, both plain and outbound, only when
    // linkOutboundByDefault is set. The linked value is 1 either way.
    button.setLinkedOn(false);
    button.setLinkedOn_Outbound(false);
    if (linkOutboundByDefault)
    {
      button.setLinkedOn(true);
      button.setLinkedOn_Outbound(true);
    }
    button.setLinkedValue(1);

    button.setDisplayFutureAsIssuer(dispalyFutureAsIssuer);
    button.setDoSSXIndicator(doSSXIndicator);
    // The last button on the toolbar must be a LinkedOptionSymbolPropertyButton for this cast to
    // work. When there is one, the new button copies its flag icon and text display settings, so
    // buttons on one toolbar match.
    LinkedOptionSymbolPropertyButton lastButton = (LinkedOptionSymbolPropertyButton) toolBar
        .getPropertyButton(toolBar.getPropertyButtonCount() - 1);
    if (lastButton != null) {
      button.setDisplayFlagIcon(lastButton.isDisplayFlagIcon());
      button.setDisplayTextAs(lastButton.getDisplayTextAs());
    }
    return button;
  }

  @Override
  public LinkedPropertyButton createButton(String name, SettingsData layout) {
    if ((toolBar == null) || (model == null)) {
      throw new IllegalArgumentException("ToolBar and Model must be set before creating a button");
    }
    LinkedOptionSymbolPropertyButton button = new LinkedOptionSymbolPropertyButton(toolBar, model);
    // The two flags are set after loadLayout, so the constructor's values take effect after the
    // layout has loaded; linking is left as the layout sets it.
    button.loadLayout(name, layout);
    button.setDisplayFutureAsIssuer(dispalyFutureAsIssuer);
    button.setDoSSXIndicator(doSSXIndicator);
    return button;
  }
}
