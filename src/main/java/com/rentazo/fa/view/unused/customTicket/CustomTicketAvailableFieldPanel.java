/*
 * Builds a panel with an asset-type combo box above a scrolled list of standard fields. Picking an
 * asset type goes to the builder, which in turn calls this panel's setAssetType. The other public
 * methods hand the named field straight to the standard field list.
 */
package com.rentazo.fa.view.unused.customTicket;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Contains the asset type and the list of available fields. Implements all functions required of
 * the Available Fields list.
 */
public class CustomTicketAvailableFieldPanel extends JPanel {
  CustomTicketBuilder builder;
  CustomTicketStandardFieldList standardFieldList;

  /**
   * Items come from CustomTicket.assetTypes, so the list shows Stocks, then Options.
   */
  JComboBox cboAssetType = new JComboBox(CustomTicket.assetTypes);

  public CustomTicketAvailableFieldPanel(CustomTicketBuilder builder) {
    this.builder = builder;
    JPanel assetTypePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    assetTypePanel.add(new JLabel("Asset Type: "));
    assetTypePanel.add(cboAssetType);

    standardFieldList = new CustomTicketStandardFieldList(builder);

    setLayout(new BorderLayout());
    add(new JScrollPane(assetTypePanel), BorderLayout.NORTH);
    add(new JScrollPane(standardFieldList), BorderLayout.CENTER);

    // cboAssetType listener
    cboAssetType.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent evt) {
        // A change of selection fires one DESELECTED and one SELECTED event, so filtering keeps
        // the builder to one call per change.
        if (evt.getStateChange() == ItemEvent.SELECTED) {
          CustomTicketAvailableFieldPanel.this.builder.setAssetType((String) cboAssetType.getSelectedItem());
        }
      }
    });
  }

  // Pass through functions

  public void addAvailableField(String fieldName) {
    standardFieldList.addAvailableField(fieldName);
  }

  public CustomTicketField getAvailableField(String fieldName) {
    return standardFieldList.getAvailableField(fieldName);
  }

  public void removeAvailableField(String fieldName) {
    standardFieldList.removeAvailableField(fieldName);
  }

  /**
   * Reached through the builder's setAssetType after a combo change, not from the listener
   * directly.
   */
  public void setAssetType(String assetType) {
    standardFieldList.setAssetType(assetType);
  }
}
