/*
 * Builds a Swing editor for the disc offset of a NeoPlugin action, with three modes picked from a
 * top combo box: a price type with an arithmetic operator and amount, a plain amount with
 * increment or decrement, or a tick count with increment or decrement. Each mode has its own inner
 * panel, and the combo's listener swaps the chosen one into a single layout cell, tracking it in
 * currentActivePanel. The constructor calls updatePanelFromAction, which reads the action's order
 * attributes, fills the matching panel and selects its mode. updateActionFromPanel later writes
 * the active panel's values back and removes the attributes of the other modes.
 */
package com.rentazo.fa.view.action.defaultactions.orderchangeticket;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.resources.FieldIDBundle;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.action.ActionUtil;
import com.rentazo.fa.view.common.ui.NLabel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Editor panel for the disc offset of one action; it is built from the action's current attributes
 * and written back only when updateActionFromPanel is called.
 */
class UpdateDiscOffsetPanel extends JPanel {
   /**
    * Loaded once when the class loads; every label field below reads its text from it, and a
    * missing key makes getString throw MissingResourceException during construction.
    */
   private static ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());

   private final String DISC_OFFSET_LABEL = theStringBundle.getString("UDOP_DiscOffset");
   private final String DISC_OFFSET_INC_DEC_LABEL = theStringBundle.getString("UDOP_DiscOffset_Inc_Dec");
   private final String TICK_INC_DEC_LABEL = theStringBundle.getString("UPP_Tick_Inc_Dec");
   private final String UPDATE_DISC_OFFSET_LABEL = theStringBundle.getString("UDOP_Update_DiscOffset");

   /**
    * These localized strings are the top combo's entries and are also the values that the listener
    * and updatePanelFromAction compare against, so mode matching depends on the displayed text.
    */
   private final String STATIC_DISC_OFFSET_ITEM = theStringBundle.getString("UDOP_Static_DiscOffset_Item");
   private final String STATIC_INC_DEC_DISC_OFFSET_ITEM = theStringBundle.getString("UDOP_Static_Inc_Dec_DiscOffset_Item");
   private final String TICK_INC_DEC_PRICE_ITEM = theStringBundle.getString("UPP_Tick_Inc_Dec_Price_Item");

   private final String INC_LABEL = theStringBundle.getString("Generic_Inc");
   private final String DEC_LABEL = theStringBundle.getString("Generic_Dec");

   private final String NOTE_LABEL = theStringBundle.getString("UPP_Note");
   private final String FOR_EXAMPLE_LABEL = theStringBundle.getString("UPP_For_Example");

   /**
    * Static so the inner panel's item listener can compare against it; the comparison there
    * ignores case.
    */
   private static final String FIXED_STR = theStringBundle.getString("Generic_Fixed");
   private static final String BID_STR = FieldIDBundle.BID_STRING;
   private static final String ASK_STR = FieldIDBundle.ASK_STRING;
   private static final String MID_STR = FieldIDBundle.MID_STRING;
   private static final String LAST_STR = FieldIDBundle.LAST_STRING;
   private static final String PCLOSE_STR = FieldIDBundle.PCLOSE_STRING;
   private static final String LAST_PLUS_STR = FieldIDBundle.LAST_PLUS_STRING;

   /**
    * Order sets the top combo's order; the first entry, the static mode, is the one shown
    * initially.
    */
   private final String[] discOffsetSelections = {STATIC_DISC_OFFSET_ITEM, STATIC_INC_DEC_DISC_OFFSET_ITEM, TICK_INC_DEC_PRICE_ITEM};
   /**
    * The first entry is the price type selected by default in the static mode panel.
    */
   private final String[] priceSelections = {ASK_STR, BID_STR, FIXED_STR, LAST_STR, LAST_PLUS_STR, MID_STR, PCLOSE_STR};
   /**
    * Operators are stored by position rather than text: "+" is 0, "-" is 1, "*" is 2 and "/" is 3,
    * so reordering this array changes what saved attribute values mean.
    */
   private final String[] operatorSelections = {"+", "-", "*", "/"};

   /**
    * Shared by the outer panel and all three inner panels, which reach it as inner classes.
    */
   private CellConstraints cell = new CellConstraints();
   private JComboBox discOffsetTypesCB = null;
   private StaticDiscOffsetPanel staticDiscOffsetPanel = null;
   private StaticIncDiscOffsetPanel staticIncDecDiscOffsetPanel = null;
   private TickIncDecPricePanel tickIncDecPricePanel = null;
   /**
    * The panel currently in row 6; updateActionFromPanel picks which attributes to write from its
    * runtime type.
    */
   private JPanel currentActivePanel = null;

   /**
    * init creates all three mode panels first so that updatePanelFromAction has something to fill;
    * a null plugin leaves the static mode with its defaults.
    */
   public UpdateDiscOffsetPanel(NeoPlugin neoPlugin) {
      init();

      updatePanelFromAction(neoPlugin);
   }

   /**
    * Controls must exist before layout and listeners use them, and the font is applied last so it
    * reaches every added child.
    */
   private void init() {
      initControls();
      initLayout();
      initListeners();

      setComponentNames();
      // Only the active panel is a child at this point; each inner panel sets its own font in its
      // own init, so swapped-in panels match.
      View.changeFontStatic(this, ActionUtil.actionCreateDefaultFont);
   }

   private void initControls() {
      discOffsetTypesCB = new JComboBox();
      ArrayList<String> items = new ArrayList<String>(Arrays.asList(discOffsetSelections));
      discOffsetTypesCB.setModel(new DefaultComboBoxModel(items.toArray(new String[items.size()])));

      staticDiscOffsetPanel = new StaticDiscOffsetPanel();
      staticIncDecDiscOffsetPanel = new StaticIncDiscOffsetPanel();
      tickIncDecPricePanel = new TickIncDecPricePanel();

   }

   private void initLayout() {
      // Row 2 holds the header, row 4 the mode selector and row 6 the active mode panel.
      setLayout(new FormLayout(
            "1dlu, default, 1dlu",
            "1dlu, 10dlu, 3dlu, default, 3dlu, fill:default, 1dlu"));
      JPanel gridPane = new JPanel(new FormLayout("70px, default", "1px, default, 1px"));

      gridPane.add(discOffsetTypesCB, cell.xy(2, 2));

      NLabel headerLabel = new NLabel(UPDATE_DISC_OFFSET_LABEL);
      headerLabel.setFontBold();
      add(headerLabel, cell.xy(2, 2));
      add(gridPane, cell.xy(2, 4));
      add(staticDiscOffsetPanel, cell.xy(2, 6));

      // Matches the top combo's initial first entry, so display and selection agree before any
      // listener fires.
      currentActivePanel = staticDiscOffsetPanel;
   }

   private void initListeners() {
      // Runs for user choices and also for setSelectedItem calls made by updatePanelFromAction,
      // which is how the loaded mode becomes visible.
      discOffsetTypesCB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            Object obj = e.getSource();
            if (obj instanceof JComboBox) {
               String selectedItem = (String) discOffsetTypesCB.getSelectedItem();

               if (selectedItem.equals(STATIC_DISC_OFFSET_ITEM)) {
                  // Removing first keeps exactly one mode panel in cell (2, 6); choosing the
                  // current mode again removes and re-adds the same panel.
                  remove(currentActivePanel);
                  add(staticDiscOffsetPanel, cell.xy(2, 6));
                  currentActivePanel = staticDiscOffsetPanel;
               }
               else if (selectedItem.equals(STATIC_INC_DEC_DISC_OFFSET_ITEM)) {
                  remove(currentActivePanel);
                  add(staticIncDecDiscOffsetPanel, cell.xy(2, 6));
                  currentActivePanel = staticIncDecDiscOffsetPanel;
               }
               else if (selectedItem.equals(TICK_INC_DEC_PRICE_ITEM)) {
                  remove(currentActivePanel);
                  add(tickIncDecPricePanel, cell.xy(2, 6));
                  currentActivePanel = tickIncDecPricePanel;
               }
               // The component tree changed after the panel may already be shown, so layout must
               // be redone and the area repainted for the swap to appear.
               invalidate();
               validate();
               repaint();
            }
         }
      });
   }

   private void setComponentNames() {
      discOffsetTypesCB.setName("cb.disc.offset.types");
   }

   /**
    * Static mode: a price type, an operator and a numeric amount, all three written back as
    * separate attributes.
    */
   class StaticDiscOffsetPanel extends JPanel {
      /**
       * ".00" parses to 0.0; the value is read once, when initControls creates the spinner.
       */
      private Double defaultDiscOffset = new Double(".00");

      private JComboBox discOffsetTypeCB = null;
      private JComboBox operatorCB = null;
      private PriceIncrementEditor discOffsetSpinner = null;

      public StaticDiscOffsetPanel() {
         init();
      }

      private void init() {
         initControls();
         initLayout();
         initListeners();

         setComponentNames();
         View.changeFontStatic(this, ActionUtil.actionCreateDefaultFont);
      }

      private void initControls() {
         ArrayList<String> items = new ArrayList<String>(Arrays.asList(priceSelections));
         discOffsetTypeCB = new JComboBox(items.toArray(new String[items.size()]));

         items = new ArrayList<String>(Arrays.asList(operatorSelections));
         operatorCB = new JComboBox(items.toArray(new String[items.size()]));

         // The spinner starts at defaultDiscOffset, which is 0.0 at this point.
         discOffsetSpinner = new PriceIncrementEditor(defaultDiscOffset.doubleValue(), false, 0.01, false);
      }

      private void initLayout() {
         setBorder(ViewUtil.getTitleBorder(STATIC_DISC_OFFSET_ITEM));

         setLayout(new FormLayout(
               "3px, 225dlu, 3px",
               "50px, default, 123px"));

         // Label, price type, operator and spinner sit in columns 2, 4, 6 and 8; the outer grow
         // columns share any extra width equally, keeping the row centred.
         JPanel gridPane = new JPanel(new FormLayout("10px:grow(70), right:default, 2dlu, 48dlu, 2dlu, 35dlu, 2dlu, 60dlu, 10px:grow(70)",
               "1px, default, 3dlu, default, 1px"));
         gridPane.add(new JLabel(DISC_OFFSET_LABEL), cell.xy(2, 2));
         gridPane.add(discOffsetTypeCB, cell.xy(4, 2));
         gridPane.add(operatorCB, cell.xy(6, 2));
         gridPane.add(discOffsetSpinner, cell.xy(8, 2));

         add(gridPane, cell.xy(2, 2));
      }

      private void initListeners() {
         // Swing sends DESELECTED for the old item and then SELECTED for the new one, and both
         // pass this check; the later event decides, so going from Ask to Fixed first enables and
         // then disables the operator.
         discOffsetTypeCB.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent event) {
               Object item = event.getItem();
               if (item instanceof String) {
                  String selectedItem = (String) item;

                  // The operator is meaningless for a fixed price, so it is disabled; its index is
                  // still read and saved by getDiscOffsetOperatorIndex.
                  if (selectedItem.equalsIgnoreCase(FIXED_STR)) {
                     operatorCB.setEnabled(false);
                  }
                  else {
                     operatorCB.setEnabled(true);
                  }
               }
            }
         });
      }

      private void setComponentNames() {
         discOffsetTypeCB.setName("cb.price.type");
         operatorCB.setName("cb.operator");
         discOffsetSpinner.setName("spinner.price.offset");
      }

      public void setDefaultDiscOffset(Double defaultDiscOffset) {
         this.defaultDiscOffset = defaultDiscOffset;
      }

      /**
       * The displayed string itself is what gets saved as the price type attribute.
       */
      public String getDiscOffsetType() {
         return (String) discOffsetTypeCB.getSelectedItem();
      }

      /**
       * The combo is not editable, so a string not in priceSelections leaves the current selection
       * unchanged; selecting Fixed here also disables the operator through the item listener.
       */
      public void setDiscOffsetType(String discOffsetType) {
         discOffsetTypeCB.setSelectedItem(discOffsetType);
      }

      public int getDiscOffsetOperatorIndex() {
         return operatorCB.getSelectedIndex();
      }

      /**
       * Accepts -1 up to 3; JComboBox throws IllegalArgumentException for anything outside that
       * range.
       */
      public void setDiscOffsetOperatorIndex(int operator) {
         operatorCB.setSelectedIndex(operator);
      }

      /**
       * Returns the spinner's current price, which updateActionFromPanel stores as a double
       * attribute.
       */
      public double getDiscOffset() {
         return discOffsetSpinner.getPrice();
      }

      public void setDiscOffset(double priceOffset) {
         discOffsetSpinner.setPrice(priceOffset);
      }
   }

   /**
    * Increment/decrement mode: a free-text amount plus an Inc or Dec choice.
    */
   class StaticIncDiscOffsetPanel extends JPanel {
      private Double defaultDiscOffset = new Double(".00");
      /**
       * Shadows the outer four-operator array; here Inc is index 0 and Dec is index 1, and that
       * index is what gets saved.
       */
      private final String[] operatorSelections = {INC_LABEL, DEC_LABEL};

      private JFormattedTextField discOffsetFTF = null;
      private JComboBox operatorCB = null;

      public StaticIncDiscOffsetPanel() {
         init();
      }

      private void init() {
         initControls();
         initLayout();
         initListeners();

         setComponentNames();
         View.changeFontStatic(this, ActionUtil.actionCreateDefaultFont);
      }

      private void initControls() {
         discOffsetFTF = new JFormattedTextField();
         // Double.toString of 0.0 shows "0.0" until an action value replaces it.
         discOffsetFTF.setText(defaultDiscOffset.toString());

         operatorCB = new JComboBox();
         ArrayList<String> items = new ArrayList<String>(Arrays.asList(operatorSelections));
         operatorCB.setModel(new DefaultComboBoxModel(items.toArray(new String[items.size()])));
      }

      private void initLayout() {
         setBorder(ViewUtil.getTitleBorder(STATIC_INC_DEC_DISC_OFFSET_ITEM));

         setLayout(new FormLayout(
               "3px, 225dlu, 3px",
               "50px, default, 123px"));
         
         // The text field column is limited to between 150px and 200px wide, with the operator
         // combo to its right.
         JPanel gridPane = new JPanel(new FormLayout("10px:grow(70), right:default, 3dlu, fill:[150px, default, 200px], 3dlu, default, 10px:grow(70)",
               "1px, default, 3dlu, default, 1px"));
         gridPane.add(new JLabel(DISC_OFFSET_INC_DEC_LABEL), cell.xy(2, 2));
         gridPane.add(discOffsetFTF, cell.xy(4, 2));
         gridPane.add(operatorCB, cell.xy(6, 2));

         add(gridPane, cell.xy(2, 2));
      }

      private void initListeners() {
         discOffsetFTF.addFocusListener(new FocusListener() {
            public void focusLost(FocusEvent e) {
               // Passes the text of the current default, which updatePanelFromAction replaces with
               // the loaded amount, so a loaded action supplies its own fallback text.
               OEActionUtil.validateDoubleValue((JFormattedTextField)e.getSource(), defaultDiscOffset.toString());
            }
            // Selecting all on focus lets typing replace the whole value instead of inserting into
            // it.
            public void focusGained(FocusEvent e) {  
               ((JFormattedTextField)e.getSource()).selectAll();
            }
         });
      }

      private void setComponentNames() {
         discOffsetFTF.setName("ftf.disc.offset");
         operatorCB.setName("cb.operator");
      }

      /**
       * Returns raw text; updateActionFromPanel parses it into a Double.
       */
      public String getDiscOffset() {
         return discOffsetFTF.getText();
      }

      public void setDiscOffset(String discOffset) {
         discOffsetFTF.setText(discOffset);
      }

      public int getDiscOffsetOperatorIndex() {
         return operatorCB.getSelectedIndex();
      }

      public void setDiscOffsetOperatorIndex(int index) {
         operatorCB.setSelectedIndex(index);
      }

      public void setDefaultDiscOffset(Double defaultDiscOffset) {
         this.defaultDiscOffset = defaultDiscOffset;
      }

   }

   /**
    * Tick mode: an integer tick count plus an Inc or Dec choice, written back as two integer
    * attributes.
    */
   class TickIncDecPricePanel extends JPanel {
      /**
       * Starts at 0, which becomes the field's initial text "0".
       */
      private Integer defaultTicks = new Integer("0");       
      private final String[] operatorSelections = {INC_LABEL, DEC_LABEL};

      JFormattedTextField tickFTF = null;
      JComboBox operatorCB = null;

      public TickIncDecPricePanel() {
         init();
      }

      private void init() {
         initControls();
         initLayout();
         initListeners();

         setComponentNames();
         View.changeFontStatic(this, ActionUtil.actionCreateDefaultFont);
      }

      private void initControls() {
         tickFTF = new JFormattedTextField();
         tickFTF.setText(defaultTicks.toString());
         

         operatorCB = new JComboBox();
         ArrayList<String> items = new ArrayList<String>(Arrays.asList(operatorSelections));
         operatorCB.setModel(new DefaultComboBoxModel(items.toArray(new String[items.size()])));
      }

      private void initLayout() {
         setBorder(ViewUtil.getTitleBorder(TICK_INC_DEC_PRICE_ITEM));

         setLayout(new FormLayout(
               "3px, 225dlu, 3px",
               "50px, default, 89px"));
         
         JPanel gridPane = new JPanel(new FormLayout("10px:grow(70), right:default, 3dlu, fill:[150px, default, 200px], 3dlu, default, 10px:grow(70)",
               "1px, default, 3dlu, default, 1dlu, default, 1px"));
         gridPane.add(new JLabel(TICK_INC_DEC_LABEL), cell.xy(2, 2));
         gridPane.add(tickFTF, cell.xy(4, 2));
         gridPane.add(operatorCB, cell.xy(6, 2));
         
         // The note and example labels each span columns 2 to 7 (width 6), below the input row.
         gridPane.add(new JLabel(NOTE_LABEL), cell.xyw(2, 4, 6));
         gridPane.add(new JLabel(FOR_EXAMPLE_LABEL), cell.xyw(2, 6, 6));

         add(gridPane, cell.xy(2, 2));
      }

      private void initListeners() {
         tickFTF.addFocusListener(new FocusListener() {
            public void focusLost(FocusEvent e) {
               // Same scheme as the amount field, with the current default tick count passed as
               // fallback text.
               OEActionUtil.validateIntValue((JFormattedTextField)e.getSource(), defaultTicks.toString());
            }
            public void focusGained(FocusEvent e) {  
               ((JFormattedTextField)e.getSource()).selectAll();
            }
         });
      }

      private void setComponentNames() {
         tickFTF.setName("ftf.tick");
         operatorCB.setName("cb.operator");
      }

      /**
       * Raw text; updateActionFromPanel parses it with new Integer.
       */
      public String getTicks() {
         return tickFTF.getText();
      }

      public void setTicks(String ticks) {
         tickFTF.setText(ticks);
      }

      public int getTicksOperatorIndex() {
         return operatorCB.getSelectedIndex();
      }

      /**
       * Inc is 0 and Dec is 1; values outside -1 to 1 make JComboBox throw
       * IllegalArgumentException.
       */
      public void setTicksOperatorIndex(int index) {
         operatorCB.setSelectedIndex(index);
      }

      public void setDefaultTicks(Integer defaultTicks) {
         this.defaultTicks = defaultTicks;
      }

   }


   /**
    * Chooses the mode from which attributes are present: 157, 61737 and 61753 together give static
    * mode; 157 and 61737 without 61753 give increment/decrement; 61759 and 61758 give tick mode;
    * anything else falls back to static. These are the same sets updateActionFromPanel leaves
    * behind, so a saved panel reloads into the same mode.
    */
   private void updatePanelFromAction(NeoPlugin action) {
      if (action != null) {
         // The cast requires getAttributes to return OrderAttributes, otherwise a
         // ClassCastException is thrown.
         OrderAttributes attributes = (OrderAttributes) action.getAttributes();

         if (attributes != null) {
            IntegerAttribute tickIncAttribute = (IntegerAttribute) attributes.get(61759);
            IntegerAttribute tickOperatorAttribute = (IntegerAttribute) attributes.get(61758);

            StringAttribute discOffsetTypeAttribute = (StringAttribute) attributes.get(61753);
            DoubleAttribute discOffsetOffsetAttribute = (DoubleAttribute) attributes.get(157);
            IntegerAttribute discOffsetOperatorAttribute = (IntegerAttribute) attributes.get(61737);

            // Branch order matters: a complete disc offset set wins over tick attributes, and
            // ticks are used only when that set is incomplete.
            if (discOffsetOffsetAttribute != null && discOffsetOperatorAttribute != null && discOffsetTypeAttribute != null) {
               staticDiscOffsetPanel.setDiscOffset(discOffsetOffsetAttribute.getDouble());
               staticDiscOffsetPanel.setDefaultDiscOffset(discOffsetOffsetAttribute.getDouble());
               staticDiscOffsetPanel.setDiscOffsetOperatorIndex(discOffsetOperatorAttribute.getInteger());
               // Type is set after the operator so that a Fixed type disables the operator combo
               // through the item listener.
               staticDiscOffsetPanel.setDiscOffsetType(discOffsetTypeAttribute.getString());

               // Values are filled in before this call because it fires the mode listener, which
               // swaps this panel into view.
               discOffsetTypesCB.setSelectedItem(STATIC_DISC_OFFSET_ITEM);
            }
            else if (discOffsetOffsetAttribute != null && discOffsetOperatorAttribute != null) {
               Double price = discOffsetOffsetAttribute.getDouble();
               staticIncDecDiscOffsetPanel.setDiscOffset(price.toString());
               // Becomes the fallback text for this field's focus-lost validation; for example a
               // loaded 1.5 is shown as "1.5" and also passed as "1.5".
               staticIncDecDiscOffsetPanel.setDefaultDiscOffset(price);
               staticIncDecDiscOffsetPanel.setDiscOffsetOperatorIndex(discOffsetOperatorAttribute.getInteger());

               discOffsetTypesCB.setSelectedItem(STATIC_INC_DEC_DISC_OFFSET_ITEM);
            }
            else if (tickIncAttribute != null && tickOperatorAttribute != null) {
               Integer ticks = tickIncAttribute.getInteger();
               tickIncDecPricePanel.setTicks(ticks.toString());
               tickIncDecPricePanel.setDefaultTicks(ticks);
               tickIncDecPricePanel.setTicksOperatorIndex(tickOperatorAttribute.getInteger());

               discOffsetTypesCB.setSelectedItem(TICK_INC_DEC_PRICE_ITEM);
            }
            else {
               // No complete attribute set was found, so the static mode is shown with its default
               // values.
               discOffsetTypesCB.setSelectedItem(STATIC_DISC_OFFSET_ITEM);
            }
         }
      }
   }

   /**
    * Writes only the active mode's values; the inactive panels' contents are ignored even if
    * edited.
    */
   public void updateActionFromPanel(NeoPlugin action) {
      if (action != null) {
         OrderAttributes attributes = (OrderAttributes) action.getAttributes();
         IntegerAttribute tickAttributeOperator;

         // Each branch also deletes the other modes' attributes, so the set left behind matches
         // exactly one branch of updatePanelFromAction on reload.
         if (currentActivePanel instanceof StaticDiscOffsetPanel) {
            StaticDiscOffsetPanel staticDiscOffsetPanel = (StaticDiscOffsetPanel) currentActivePanel;

            StringAttribute priceTypeAttribute = new StringAttribute(61753, staticDiscOffsetPanel.getDiscOffsetType());
            attributes.put(priceTypeAttribute.getID(), priceTypeAttribute);

            IntegerAttribute priceOperatorAttribute = new IntegerAttribute(61737, staticDiscOffsetPanel.getDiscOffsetOperatorIndex());
            attributes.put(priceOperatorAttribute.getID(), priceOperatorAttribute);
            
            // Key 157 is shared with the increment/decrement mode; the presence of 61753 is what
            // tells the two apart when loading.
            DoubleAttribute priceOffsetAttribute = new DoubleAttribute(157, staticDiscOffsetPanel.getDiscOffset());
            attributes.put(priceOffsetAttribute.getID(), priceOffsetAttribute);
            
            // make sure other attributes are removed
            attributes.remove(61759);
            attributes.remove(61758);
         }
         else if (currentActivePanel instanceof StaticIncDiscOffsetPanel) {
            StaticIncDiscOffsetPanel staticIncDiscOffsetPanel = (StaticIncDiscOffsetPanel) currentActivePanel;

            // Text such as "1.25" parses to 1.25; text that is not a number makes new Double throw
            // NumberFormatException out of this method, before any attribute is changed.
            Double discOffset = new Double(staticIncDiscOffsetPanel.getDiscOffset());
            
            DoubleAttribute discretionOffsetAttribute = new DoubleAttribute(157, discOffset.doubleValue());
            attributes.put(discretionOffsetAttribute.getID(), discretionOffsetAttribute);

            // Saved as 0 for Inc or 1 for Dec, using the same 61737 key as the static mode's
            // operator index.
            int index = staticIncDiscOffsetPanel.getDiscOffsetOperatorIndex();
            IntegerAttribute discOffsetOperatorAttribute = new IntegerAttribute(61737, index);
            attributes.put(discOffsetOperatorAttribute.getID(), discOffsetOperatorAttribute);

            // make sure other attributes are removed
            attributes.remove(61759);
            attributes.remove(61753);
            attributes.remove(61758);
         }
         else if (currentActivePanel instanceof TickIncDecPricePanel) {
            TickIncDecPricePanel tickIncDecPricePanel = (TickIncDecPricePanel) currentActivePanel;

            // "3" parses to 3; text such as "1.5" or "" makes new Integer throw
            // NumberFormatException before any attribute is changed.
            Integer ticks = new Integer(tickIncDecPricePanel.getTicks());
            
            IntegerAttribute tickIncrementAttribute = new IntegerAttribute(61759, ticks.intValue());
            attributes.put(tickIncrementAttribute.getID(), tickIncrementAttribute);

            int index = tickIncDecPricePanel.getTicksOperatorIndex();
            // Inc is saved as 0 and Dec as 1.
            tickAttributeOperator = new IntegerAttribute(61758, index);
            attributes.put(tickAttributeOperator.getID(), tickAttributeOperator);

            // make sure other attributes are removed
            attributes.remove(157);
            attributes.remove(61753);
            attributes.remove(61737);
         }
      }
   }
}
