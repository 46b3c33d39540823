/*
 * A Swing panel for choosing how an order action cancels: cancel the order or cancel the symbol.
 * The constructor builds the combo box, lays it out under a bold header, then selects the value
 * stored in the action. updateActionFromPanel writes the choice back as an IntegerAttribute.
 * Labels and stored codes convert both ways: code 1 is the order label and 2 the symbol label, and
 * anything else falls back to the default selection. Both directions cast the action's attributes
 * to OrderAttributes.
 */
package com.rentazo.fa.view.action.defaultactions.orderchangeticket;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.ActionUtil;
import com.rentazo.fa.view.common.ui.NLabel;

import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class CancelOrderPanel extends JPanel {
  /**
   * Static, so it is loaded at class initialization, before the instance label fields below read
   * from it.
   */
  protected static ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());

  private final String                                    CANCEL_LABEL = theStringBundle.getString("UCP_Cancel");
  private final String                                    CANCEL_ORDER_LABEL = theStringBundle.getString("UCP_Cancel_Order");
  private final String                                    CANCEL_SYMBOL_LABEL = theStringBundle.getString("UCP_Cancel_Symbol");
  
  /**
   * The order of this array sets the combo order, so index 0, the default, is cancel-order.
   */
  private final String[]                                  cancelSelections = {CANCEL_ORDER_LABEL, CANCEL_SYMBOL_LABEL};
  
  /**
   * A single constraints object, reused for every add in initLayout.
   */
  CellConstraints                                         cell = new CellConstraints();
  private JComboBox                                       cancelTypesCB = null;
  
  /**
   * init must come first, because updatePanelFromAction selects in the combo box that init
   * creates.
   */
  public CancelOrderPanel(NeoPlugin neoPlugin) {
    init();
    
    updatePanelFromAction(neoPlugin);
  }
  
  
  public void updateActionFromPanel(NeoPlugin action) {
    if (action != null) {
      // Throws ClassCastException unless the plugin's attributes are OrderAttributes.
      OrderAttributes attributes = (OrderAttributes)action.getAttributes();
      
      // Get the selected item, convert string representation to the integer value
      int cancelType = getCancelIntegerFromString((String)cancelTypesCB.getSelectedItem());
      // A value of -1 means the selected text matches neither label, and then the stored attribute
      // is left unchanged.
      if (cancelType >= 0) {
        // Create a new integer attribute for the cancel type
        IntegerAttribute sharesOperatorAttribute = new IntegerAttribute(65129, cancelType);
        
        // Replace the existing one with the new one
        attributes.put(Integer.valueOf(sharesOperatorAttribute.getID()), sharesOperatorAttribute);
      }
    }
  }
  
  /**
   * Names and fonts are applied only after the controls exist and are added; the font change
   * covers the whole panel.
   */
  private void init() {
    // Init controls
    initControls();
    
    // Init layout
    initLayout();
    
    // Set names
    setComponentNames();
    
    // Set font for controls
    View.changeFontStatic(this, ActionUtil.actionCreateDefaultFont);
  }

  private void initControls() {
    cancelTypesCB = new JComboBox(new DefaultComboBoxModel(cancelSelections));
    // Stays selected when the action has no cancel attribute or holds an unknown code.
    cancelTypesCB.setSelectedIndex(0);
  }

  private void initLayout() {
    // The middle column holds the content between 1dlu margins. The header sits in row 2 (10dlu)
    // and the combo in row 4 (14dlu), with 3dlu gaps; row 6 stretches to take leftover height.
    setLayout(new FormLayout("1dlu, default, 1dlu",
                 "1dlu, 10dlu, 3dlu, 14dlu, 3dlu, fill:default, 1dlu"));

    // =============== ADD COMPONENTS ===============
    NLabel headerLabel = new NLabel(CANCEL_LABEL);
    headerLabel.setFontBold();

    add(headerLabel, cell.xy(2, 2));
    add(cancelTypesCB, cell.xy(2, 4));
  }
  
  private void setComponentNames() {
    // Gives the combo box an identifier that does not depend on its localized labels.
    cancelTypesCB.setName("cb.cancel.types");
  }
  
  private void updatePanelFromAction(NeoPlugin action) {
    // Check if the action and its attributes are NULL
    if (action != null) {
      OrderAttributes attributes = (OrderAttributes)action.getAttributes();
      // Each missing level, whether the action, its attributes or the cancel attribute, keeps the
      // default selection.
      if (attributes != null) {
        // Get cancel type and select it in the CB
        IntegerAttribute cancelAttribute = (IntegerAttribute)attributes.get(65129);
        if (cancelAttribute != null) {
          // Convert integer to string
          String stringAtt = getCancelStringFromInteger(cancelAttribute.getInteger());
          // Codes other than 1 and 2 give null, which is skipped so the current selection stays.
          if (stringAtt != null) {
            cancelTypesCB.setSelectedItem(stringAtt);
          }
        }
      }
    }
  }
  
  private String getCancelStringFromInteger(int cancelType) {
    String retValue = null;
    switch (cancelType) {
    case 1:
      retValue = CANCEL_ORDER_LABEL;
      break;
      
    case 2:
      retValue = CANCEL_SYMBOL_LABEL;
      break;
    }
    
    return retValue;
  }

  /**
   * Compares case-insensitively with the localized labels. A null argument gives -1, since
   * equalsIgnoreCase(null) is false.
   */
  private int getCancelIntegerFromString(String cancelType) {
    int retValue = -1;
    if (CANCEL_ORDER_LABEL.equalsIgnoreCase(cancelType)) {
      retValue = 1;
    } else if (CANCEL_SYMBOL_LABEL.equalsIgnoreCase(cancelType)) {
      retValue = 2;
    }
    
    return retValue;
  }
}
