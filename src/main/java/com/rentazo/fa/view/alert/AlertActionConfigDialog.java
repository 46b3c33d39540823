/*
 * A dialog for editing one alert's action. It pairs an AlertActionComboBox with a size field, a
 * price type selector and a price offset editor, and a checkbox enables each override. The
 * constructor builds the controls, loads any given settings into them, and shows the dialog as its
 * last step. Save rebuilds alertActionSettings from the controls and hides the dialog, so the
 * caller reads getSaveButtonPressed and getActionSettings afterwards. Cancel disposes without
 * touching the settings, and Clear resets the controls and nulls the settings. Choosing an action
 * enables only the override checkboxes that the chosen plugin permits.
 */
package com.rentazo.fa.view.alert;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.alert.AlertActionSettings;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.action.PriceTypes;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class AlertActionConfigDialog extends NDialog {

   /**
    * The bundle and every label below are looked up once, when the class is loaded.
    */
   protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
   protected static final String TITLE_STRING = theStringBundle.getString("AACD_TitleString");
   protected static final String SAVE_STRING = theStringBundle.getString("AACD_Save");
   protected static final String CANCEL_STRING = theStringBundle.getString("Cancel_Str");
   protected static final String CLEAR_STRING = theStringBundle.getString("AACD_Clear");
   protected static final String OVERRIDE_LABEL = theStringBundle.getString("AACD_UseValues");
   protected static final String ACTION_LABEL = theStringBundle.getString("AACD_Action");
   protected static final String SIZE_LABEL = theStringBundle.getString("AACD_Size");
   protected static final String PRICE_LABEL = theStringBundle.getString("AACD_Price");
   protected static final String OFFSET_LABEL = theStringBundle.getString("AACD_Offset");

   protected String nameString;
   protected AlertActionSettings alertActionSettings;
   /**
    * The field initializer runs before the constructor body, so the combo box already exists when
    * addComponents attaches its listener.
    */
   protected AlertActionComboBox alertActionCB = new AlertActionComboBox();
   protected NumberField sizeField;
   /**
    * This stays false unless Save is pressed, which lets callers tell a save apart from a cancel
    * or a window close.
    */
   protected boolean isSaveButtonPressed = false;
   protected PriceTypes priceTypes;
   protected PriceIncrementEditor priceOffset;
   protected JCheckBox sizeCB;
   protected JCheckBox priceTypeCB;

   public AlertActionConfigDialog(Container frame, String nameString, AlertActionSettings actionSettings, SymbolData symbolData) {
      super(frame, nameString + " " + TITLE_STRING, true);
      // addComponents must run before initSettings and setSymbolData, because both write to the
      // controls it creates.
      addComponents();

      // With null settings the controls keep their defaults, and alertActionSettings stays null
      // until Save builds one.
      if (actionSettings != null) {
         alertActionSettings = actionSettings;
         initSettings();
      }

      if (symbolData != null) {
         priceOffset.setSymbolData(symbolData);
      }

      // pack runs before the dialog is positioned and shown, so both steps work with its laid-out
      // size.
      pack();
      setResizable(false);
      this.nameString = nameString;
      setDefaultLocation(frame);
      setVisible(true);
   }

   protected void initSettings() {
      // A change of selection fires ActionItemListener, which sets whether the checkboxes are
      // enabled; the lines below then set whether they are checked. An empty plugin ID selects the
      // None row.
      alertActionCB.setSelectedAction(alertActionSettings.getPluginID());
      // The cast picks the long overload of NumberField.setValue.
      sizeField.setValue((long)alertActionSettings.getSize());
      priceTypes.setPriceType(alertActionSettings.getPriceType());
      priceOffset.setPrice(alertActionSettings.getOffset());
      sizeCB.setSelected(alertActionSettings.isDoSize());
      priceTypeCB.setSelected(alertActionSettings.isDoPrice());
   }

   protected void addComponents() {
      setLayout(new BorderLayout());

      sizeCB = new JCheckBox();
      priceTypeCB = new JCheckBox();
      priceTypes = new PriceTypes(0);
      priceOffset = new PriceIncrementEditor(0.0, false, 0.01, true);
      sizeField = new NumberField();
      alertActionCB.addItemListener(new ActionItemListener());

      JPanel panel = new JPanel();
      // The row constraints put a 20px gap below the action row, followed by the header row, the
      // size row and the price row.
      panel.setLayout(new MigLayout("", "", "[]20px[][][]"));
      panel.setBorder(ViewUtil.getTitleBorder(""));

      // shows the actions
      panel.add(new JLabel("Action:"), "cell 0 0");
      // The combo box spans five columns so that it lines up across the size and price columns
      // below it.
      panel.add(alertActionCB, "cell 1 0 5 1, growx");

      // the row labels
      panel.add(new JLabel("Enable"), "cell 0 1");

      // shows the Size
      panel.add(sizeCB, "cell 0 2, alignx center");
      panel.add(new JLabel(SIZE_LABEL), "cell 1 2");
      panel.add(sizeField, "cell 2 2, growx");

      // shows the PriceType
      panel.add(priceTypeCB, "cell 0 3, alignx center");
      panel.add(new JLabel(PRICE_LABEL), "cell 1 3");
      panel.add(priceTypes, "cell 2 3");

      // shows the Price
      panel.add(new JLabel(OFFSET_LABEL), "cell 3 3");
      panel.add(priceOffset, "cell 4 3");

      JButton saveButton = new JButton(new SaveListener());
      saveButton.setName("button.save");
      JButton cancelButton = new JButton(new CancelListener());
      cancelButton.setName("button.cancel");
      JButton clearButton = new JButton(new ClearListener());
      clearButton.setName("button.clear");
      JPanel buttonPanel = createButtonPanel(saveButton, cancelButton, clearButton);
      add(panel, BorderLayout.CENTER);
      add(buttonPanel, BorderLayout.SOUTH);

      // Names are set only after every control exists, giving each one a fixed identifier for
      // lookup by name.
      addComponentNames();
   }

   private void addComponentNames() {
      alertActionCB.setName("combo.box.action");
      sizeField.setName("field.size");
      priceOffset.setName("field.price.offset");
      sizeCB.setName("combo.box.size");
      priceTypeCB.setName("combo.box.price.type");
   }

   public boolean getSaveButtonPressed() {
      return isSaveButtonPressed;
   }

   public AlertActionSettings getActionSettings() {
      return alertActionSettings;
   }

   protected void setActionSettings() {
      // A new object is built on every save, so the settings passed into the constructor are never
      // edited in place.
      alertActionSettings = new AlertActionSettings();
      // A null selection is the None row, and in that case the result is null rather than an empty
      // settings object.
      if (alertActionCB.getSelectedItem() != null) {
         // get the ID of the action plugin to execute.
         alertActionSettings.setPluginID(((NeoPluginDescription)alertActionCB.getSelectedItem()).getID());

         // now find out the price type, offset and size.
         int priceTypeValue = priceTypes.getPriceType();
         alertActionSettings.setPriceType(priceTypeValue);

         double priceOffsetDouble = priceOffset.getDouble();
         alertActionSettings.setOffset(priceOffsetDouble);

         // An empty size field is stored as 0 and is not parsed.
         if (sizeField.getText().length() > 0) {
            alertActionSettings.setSize(sizeField.getInt());
         }
         else {
            alertActionSettings.setSize(0);
         }

         // The checkbox states are stored even when the selected action has disabled those
         // checkboxes.
         alertActionSettings.setDoPrice(priceTypeCB.isSelected());
         alertActionSettings.setDoSize(sizeCB.isSelected());
      }
      else {
         alertActionSettings = null;
      }
   }

   /**
    * The save button listener
    */
   class SaveListener extends AbstractAction {
      public SaveListener() {
         putValue(Action.NAME, SAVE_STRING);
      }

      public void actionPerformed(ActionEvent e) {
         setActionSettings();
         isSaveButtonPressed = true;
         // The dialog is hidden rather than disposed.
         setVisible(false);
      }
   }

   /**
    * The cancel button listener
    */
   class CancelListener extends AbstractAction {
      public CancelListener() {
         putValue(Action.NAME, CANCEL_STRING);
      }

      public void actionPerformed(ActionEvent e) {
         isSaveButtonPressed = false;
         // setActionSettings is not called, so alertActionSettings keeps whatever it already held.
         dispose();
      }
   }

   /**
    * The clear button listener
    */
   class ClearListener extends AbstractAction {
      public ClearListener() {
         putValue(Action.NAME, CLEAR_STRING);
      }

      public void actionPerformed(ActionEvent e) {
         // Clear only resets the controls and neither saves nor closes. Because the None row ends
         // up selected, a later Save also yields null settings.
         alertActionSettings = null;
         alertActionCB.setSelectedIndex(0);
         sizeField.setValue(0);
         priceTypes.setSelectedIndex(0);
         priceOffset.setPrice(0.0);
         sizeCB.setSelected(false);
         priceTypeCB.setSelected(false);
      }
   }

   /**
    * A listener that handles when an action is selected.
    */
   class ActionItemListener implements ItemListener {
      public void itemStateChanged(ItemEvent e) {
         // Enable the size/price selection based on which action was selected.
         Object pluginObject = alertActionCB.getSelectedItem();
         // The None row yields null, which fails this test, so the checkboxes keep their current
         // enabled state.
         if (pluginObject instanceof NeoPluginDescription) {
            // Get the object
            NeoPlugin plugin = ((NeoPluginDescription)pluginObject).getPlugin(NeoAction.class);
            if (plugin instanceof MultiOrderAction) {
               // a multi order action tells which values it lets us override
               MultiOrderAction action = (MultiOrderAction)plugin;
               sizeCB.setEnabled(action.overrideSize());
               priceTypeCB.setEnabled(action.overridePrice());
            }
            else {
               // In this combo box the other allowed type is BrokerAction, which sets no
               // per-action limits, so both checkboxes are enabled.
               sizeCB.setEnabled(true);
               priceTypeCB.setEnabled(true);
            }
         }
      }
   }
}
