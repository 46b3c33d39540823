/*
 * Builds an order message from an action's order attributes, tags it with field action 9 as a
 * replace request, and sends it straight to OEServerConnection. The NewOrderVerifier used is built
 * from the default settings and from the attributes' symbol data, when present.
 */
package com.rentazo.fa.view.action.defaultactions;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributeFactory;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.plugin.FinishAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.view.oe.NewOrderVerifier;

/**
 * OrderReplaceFinishAbility is a FinishAbility that sends an order replace request.
 */
public class OrderReplaceFinishAbility implements FinishAbility {

  public OrderReplaceFinishAbility() {

  }

  /**
   * Returns true whether or not a message was sent; plugins without OrderAttributes are ignored.
   */
  public boolean performAbility(final NeoPlugin action) {
    final PluginAttributes attributes = action.getAttributes();

    if (attributes instanceof OrderAttributes) {
      SymbolData symbolData = null;
      if (attributes != null) {
        Object temp = attributes.get(65335);
        if (temp instanceof SymbolData) {
          symbolData = (SymbolData)temp;
        }
      }

      final OrderAttributes oeAttributes = (OrderAttributes) attributes;
      final OEMessage orderMessage = OrderAttributeFactory.createOrderMessage(oeAttributes);
      // set the message action for the replace request
      orderMessage.addField(new OEFieldAction(9));

      // No helpers, validated flags or send command are attached, so validation runs with defaults
      // only.
      final NewOrderVerifier verifier = new NewOrderVerifier(orderMessage,symbolData, OESettingsData.getDefaults(), "", "");
      OEServerConnection.sendMessage(orderMessage, verifier);
    }

    return true;
  }

  /**
   * Shallow copy; returns null if cloning isn't supported.
   */
  public Object clone() {
    Object returnObject = null;
    try {
      returnObject = super.clone();
    } catch (CloneNotSupportedException cnse) {
      // no need for anything other than ignore
    }
    return returnObject;
  }

  public void cleanup() {
    // allow for subclasses to implement their own cleanup
    // do nothing here.
  }
}
