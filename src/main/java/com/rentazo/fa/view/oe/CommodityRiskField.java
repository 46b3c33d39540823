package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.view.common.ui.NJComboBox;

import javax.swing.DefaultComboBoxModel;

/**
 * Combobox for the commodity risk of an order ("Increasing" or "Decreasing").
 * The field is blank and disabled when no destination is selected, when the
 * destination does not support commodity risk, and always for change orders.
 * The last selection is restored when the field is enabled again.
 */
@SuppressWarnings("serial")
public class CommodityRiskField extends NJComboBox<String> {

   // VALID VALUES (required)
   public static final String COMDTY_RISK_LABEL = "Commodity Risk";
   private static final String DECREASING = "Decreasing";
   private static final String INCREASING = "Increasing";

   /**
    * Set only by loadFromMessage. While it is true, setEnabled always disables the field.
    */
   private boolean isChangeOrder = false;
   // last valid selection, restored when the field is enabled again
   private String lastNonNullSelectedValue = INCREASING;

   public CommodityRiskField() {
      String[] items = { DECREASING, INCREASING };
      setModel(new DefaultComboBoxModel<>(items));

      setDefaultValue();
   }

   /**
    * set default value to Increasing
    */
   public void setDefaultValue() {
      setIncreasing();
   }

   public void setDecreasing() {
      lastNonNullSelectedValue = DECREASING;
      setSelectedItem(DECREASING);
   }

   public void setIncreasing() {
      lastNonNullSelectedValue = INCREASING;
      setSelectedItem(INCREASING);
   }

   /**
    * @return true if selected Decreasing on combobox; false otherwise
    */
   public boolean isDecreasing() {
      String selected = (String) getSelectedItem();
      return selected != null &&
            DECREASING.equalsIgnoreCase(selected);
   }

   /**
    * @return true if selected Increasing on combobox; false otherwise
    */
   public boolean isIncreasing() {
      String selected = (String) getSelectedItem();
      return selected != null &&
            INCREASING.equalsIgnoreCase(selected);
   }

   /**
    * to update enabling and disabling of combobox element for commodity risk field
    */
   public void updateCommodityRiskState(OEFieldDestination destination, boolean resetDefaults, boolean fieldUsed) {
      // Call loadFromMessage first, because this method depends on isChangeOrder.
      if (isChangeOrder) {
         setEnabled(false);    // for change orders, always disabled
         return;

      } else if (resetDefaults) {
         // For new orders, a call with resetDefaults resets the value to Increasing before the
         // enable decision, so an earlier Decreasing choice is replaced.
         setDefaultValue();
      }

      if (destination == null) {
         setEnabled(false);

      } else {
         // enable only if the field is used and the destination supports commodity risk
         setEnabled(false);
         boolean destSupportsRisk = destination.allows3(524288);
         if (fieldUsed && destSupportsRisk) {
            setEnabled(true);
         }
      }
   }

   @Override
   public void setEnabled(boolean enable) {
      if (isChangeOrder) {
         super.setEnabled(false);
         return;
      }

      if (!enable) {
         String item = (String) getSelectedItem();
         if (item != null && (INCREASING.equalsIgnoreCase(item) || DECREASING.equalsIgnoreCase(item))) {
            // track last non-null selection for easy restoring
            lastNonNullSelectedValue = item;
         }
         setSelectedIndex(-1);
      } else if (!isEnabled() && enable && lastNonNullSelectedValue != null) {
         setSelectedItem(lastNonNullSelectedValue);
      }
      super.setEnabled(enable);
   }

   /**
    * Decreasing writes 1 and Increasing writes 2. A blank field removes every 1582 field, so a
    * disabled field sends no risk at all.
    */
   public void saveToMessage(OEMessage message) {
      if (isDecreasing()) {
         message.replaceField(new OEFieldLong(1582, 1));

      } else if (isIncreasing()) {
         message.replaceField(new OEFieldLong(1582, 2));

      } else {
         message.deleteAllField(1582);
      }

   }

   public void loadFromMessage(OEMessage message, boolean changeOrder) {
      isChangeOrder = changeOrder;
      if (!isChangeOrder) {
         setDefaultValue();
      } else {
         // force de-select for change order
         setSelectedIndex(-1);
      }

      // For a change order, the field stays blank unless the message holds 1 or 2. Any other value
      // leaves the default or blank state as it is.
      if (message != null) {
         OEField field = message.findField(1582);
         if (field instanceof OEFieldLong) {
            int risk = field.getDataAsInt();
            if (risk == 1) {
               setDecreasing();
            } else if (risk == 2) {
               setIncreasing();
            }
         }
      }
   }
}
