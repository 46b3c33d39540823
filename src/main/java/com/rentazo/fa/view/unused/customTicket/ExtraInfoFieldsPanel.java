/*
 * A titled panel with a fixed 300 by 150 size, created as the component for the stock field set's
 * "Broker Strategy Info" entry.
 */
package com.rentazo.fa.view.unused.customTicket;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class ExtraInfoFieldsPanel extends JPanel {

   public ExtraInfoFieldsPanel() {
      setBorder(BorderFactory.createTitledBorder("Broker Strategy Fields:"));
   }

   @Override
   public Dimension getMinimumSize() {
      return new Dimension(300, 150);
   }

   @Override
   public Dimension getPreferredSize() {
      return new Dimension(300, 150);
   }
}
