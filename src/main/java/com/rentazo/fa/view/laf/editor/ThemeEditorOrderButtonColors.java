/*
 * Builds a theme-editor panel for order-button colors: ten fixed rows, each with an example button
 * and background and foreground choosers whose action commands serve as the color keys. loadFrom
 * clones the theme's order colors into a reset point and a working copy, then pushes colors into
 * the choosers. Those choosers repaint their example button as the colors change. One listener
 * handles Reset, Defaults and Apply, either by swapping the working copy and reloading or by
 * saving and broadcasting. saveTo copies the chooser colors into the working copy and then into
 * the theme.
 */
package com.rentazo.fa.view.laf.editor;

import com.jgoodies.forms.builder.ButtonStackBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.resources.lang.OEColorDefaultsBundle;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NColorChooserButton;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.laf.LAFConstants;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The ui panel for entering the order button colors.
 */
public class ThemeEditorOrderButtonColors extends JPanel implements LAFConstants, ActionListener {

   /**
    * Every visible label and the panel titles are read from this bundle.
    */
   private final static ResourceBundle stringBundle = ResourceBundle.getBundle(OEColorDefaultsBundle.class.getName());

   /**
    * The rows in display order; loading and saving walk this same list.
    */
   private final ArrayList<TradeButtonColors> buttonList = new ArrayList<TradeButtonColors>();

   private final NColoredButton defaultsButton = new NColoredButton(stringBundle.getString("OBCPP_labelDefaults"));
   private final NColoredButton resetButton = new NColoredButton(stringBundle.getString("OBCPP_labelReset"));
   private final NColoredButton applyButton = new NColoredButton(stringBundle.getString("OBCPP_labelApply"));

   /**
    * defaultColors is the copy the Defaults button clones, and the last fallback layer in getColor
    * before OEColorDefaults.
    */
   private LAFOrderColors defaultColors = new LAFOrderColors(); // get the default colors
   private LAFOrderColors origInColors = new LAFOrderColors(); // save what we came in with
   private LAFOrderColors currentColors = new LAFOrderColors(); // the working version

   public ThemeEditorOrderButtonColors() {
      initForm();
   }

   public void dispose() {
   }

   /**
    * Initializes the Form. All components and controls are created here.
    */
   private void initForm() {
      setName(stringBundle.getString("OBCPP_Title"));

      JPanel colorButtonPanel = createColorButtonsPanel();
      JPanel actionButtonPanel = createActionButtonsPanel();
      CellConstraints cell = new CellConstraints();

      // Colors and buttons sit in columns 2 and 4; the 55/45 and 30/70 grow weights place the
      // block slightly left of center and toward the top.
      JPanel mainPanel        = new JPanel(new FormLayout("6dlu:grow(55), c:p, 10dlu, c:p, 6dlu:grow(45)",
                                                           "6dlu:grow(30), c:p, 6dlu:grow(70)"));
      mainPanel.add(colorButtonPanel, cell.xy(2, 2));
      mainPanel.add(actionButtonPanel, cell.xy(4, 2));
      mainPanel.setBorder(ViewDefaults.getTitleBorder(stringBundle.getString("OBCPP_buttonColorsTitle"), 0, 0));

      View.changeFontStatic(this, ViewDefaults.dialogFont);

      setLayout(new FormLayout("3dlu, fill:default:grow, 3dlu", "3dlu, fill:default:grow, 3dlu"));
      add(mainPanel, cell.xy(2, 2));
   }

   /**
    * Any state is accepted; errorMsgList is left untouched.
    */
   public boolean checkValid(ArrayList<String> errorMsgList) {
      return true;
   }

   public void loadFrom(LAFTheme theme) {
      // The theme's colors are cloned twice: origInColors for Reset and currentColors as the
      // working copy.
      origInColors   = (LAFOrderColors)theme.getOrderColors().clone();
      currentColors  = (LAFOrderColors)origInColors.clone();
      loadColors();
   }

   /**
    * The chooser colors go first into the working copy, then into the theme's order colors.
    */
   public void saveTo(LAFTheme theme) {
      saveColors(currentColors);
      saveColors(theme.getOrderColors());
   }

   /**
    * Loads the color buttons with the appropriate background/foreground colors.
    */
   private void loadColors() {
      for (TradeButtonColors tradeColor : buttonList) {
         // setColor also repaints the matching side of the example button, so the examples follow
         // the loaded colors.
         tradeColor.bgColorButton.setColor(getColor(tradeColor.getBgColorKey()));
         tradeColor.fgColorButton.setColor(getColor(tradeColor.getFgColorKey()));
      }
   }

   /**
    * Saves the colors currently held in the color buttons.
    */
   private void saveColors(LAFOrderColors colors) {
      for (TradeButtonColors tradeColor : buttonList) {
         // The chooser's action command is the key under which its color is stored.
         colors.setColor(tradeColor.getBgColorKey(), tradeColor.bgColorButton.getColor());
         colors.setColor(tradeColor.getFgColorKey(), tradeColor.fgColorButton.getColor());
      }
   }

   // falls back from the current to the original, then the default colors
   private Color getColor(String key) {
      Color color = null;
      // Any exception during lookup yields null, which is returned as is.
      try {
         // For example, if currentColors has no entry for the key and origInColors does, the
         // original color is used.
         if ( (color = currentColors.getColor(key)) == null ) {
            if ( (color = origInColors.getColor(key)) == null ) {
               if ( (color = defaultColors.getColor(key)) == null ) {
                  color = OEColorDefaults.getDefaultColor();
               }
            }
         }
      } catch (Exception ex) {
         color = null;
      }
      return color;
   }

   private JPanel createActionButtonsPanel() {
      // All three buttons share this panel as their listener; actionPerformed tells them apart by
      // source.
      defaultsButton.addActionListener(this);
      resetButton.addActionListener(this);
      applyButton.addActionListener(this);

      ButtonStackBuilder builder = new ButtonStackBuilder();
      builder.addGridded(resetButton);
      builder.addRelatedGap();
      builder.addGridded(defaultsButton);

      return builder.getPanel();
   }

   private JPanel createColorButtonsPanel() {
      // The ten rows are fixed, and their order here is their order on screen.
      TradeButtonColors buyButtonColor = new TradeButtonColors(OEColorDefaults.TRADE_BUTTON.BUY, OrderEntryStrings.BUY_BUTTON_STRING);
      TradeButtonColors sellButtonColor = new TradeButtonColors(OEColorDefaults.TRADE_BUTTON.SELL, OrderEntryStrings.SELL_BUTTON_STRING);
      TradeButtonColors sellShortButtonColor = new TradeButtonColors(OEColorDefaults.TRADE_BUTTON.SELLSHORT, OrderEntryStrings.SSELL_BUTTON_STRING);
      TradeButtonColors ssxButtonColor = new TradeButtonColors(OEColorDefaults.TRADE_BUTTON.SSX, OrderEntryStrings.SSELL_EXEMPT_BUTTON_STRING);
      TradeButtonColors buyCoverButtonColor = new TradeButtonColors(OEColorDefaults.TRADE_BUTTON.BUYCOVER, OrderEntryStrings.BCOVER_BUTTON_STRING);

      TradeButtonColors cancelLastButtonColor = new TradeButtonColors(OEColorDefaults.TRADE_BUTTON.CANCELLAST, OrderEntryStrings.CANCEL_LAST_BUTTON_STRING);
      TradeButtonColors cancelSymbolButtonColor = new TradeButtonColors(OEColorDefaults.TRADE_BUTTON.CANCELSYMBOL, OrderEntryStrings.CANCEL_SYMBOL_BUTTON_STRING);
      TradeButtonColors cancelAllButtonColor = new TradeButtonColors(OEColorDefaults.TRADE_BUTTON.CANCELALL, OrderEntryStrings.CANCEL_ALL_BUTTON_STRING);
      TradeButtonColors cancelOrderButtonColor = new TradeButtonColors(OEColorDefaults.TRADE_BUTTON.CANCELORDER, OrderEntryStrings.CANCEL_ORDER_BUTTON_STRING);
      TradeButtonColors cancelSideButtonColor = new TradeButtonColors(OEColorDefaults.TRADE_BUTTON.CANCELSIDE, OrderEntryStrings.CANCEL_SIDE_BUTTON_STRING);

      buttonList.add(buyButtonColor);
      buttonList.add(sellButtonColor);
      buttonList.add(sellShortButtonColor);
      buttonList.add(ssxButtonColor);
      buttonList.add(buyCoverButtonColor);
      buttonList.add(cancelLastButtonColor);
      buttonList.add(cancelSymbolButtonColor);
      buttonList.add(cancelAllButtonColor);
      buttonList.add(cancelOrderButtonColor);
      buttonList.add(cancelSideButtonColor);

      // The grid starts with a header row and a 1dlu row. Each item then adds a 3dlu gap and a
      // content row, so items land on rows 4, 6, 8, up to row 22 for the tenth.
      FormLayout layout = new FormLayout("fill:pref, 8dlu, center:pref, 4dlu, center:pref",
                                         "center:pref, 1dlu");
      JPanel panel = new JPanel(layout);
      CellConstraints cell = new CellConstraints();

      panel.add(new JLabel(stringBundle.getString("OBCPP_buttonActionLabel")), cell.xy(1, 1));
      panel.add(new JLabel(stringBundle.getString("OBCPP_backgroundColorLabel")), cell.xy(3, 1));
      panel.add(new JLabel(stringBundle.getString("OBCPP_foregroundColorLabel")), cell.xy(5, 1));

      for ( TradeButtonColors tradeColor : buttonList) {
         layout.appendRow(RowSpec.decode("3dlu"));
         layout.appendRow(RowSpec.decode("center:pref"));
         int row = layout.getRowCount();

         panel.add(tradeColor.exampleButton,  cell.xy(1, row));
         panel.add(tradeColor.bgColorButton,  cell.xy(3, row));
         panel.add(tradeColor.fgColorButton,  cell.xy(5, row));
      }
      return panel;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      Object source = event.getSource();
      // Sources are compared by identity with the three button fields.
      if (source == resetButton) {
         currentColors = (LAFOrderColors)origInColors.clone();
         loadColors();
      }
      else if (source == defaultsButton) {
         // The defaults are cloned so that later edits do not change defaultColors.
         currentColors = (LAFOrderColors)defaultColors.clone();
         loadColors();
      }
      else if (source == applyButton) {
         // Apply stores the chooser colors in the working copy, pushes them to OEColorDefaults,
         // then posts a change event with the current defaults.
         saveColors(currentColors);
         currentColors.saveToOEColorDefaults();
         EventRegistry.postEvent(OEServiceChangedEvent.EVENT_STRING, new OEServiceChangedEvent(this, "global.defaults.changed", OESettingsData.getDefaults()));
      }
   }

   /**
    * This chooser paints a shared example button. Its action command chooses which side: a command
    * ending in "background" or "foreground".
    */
   private static final class LocalColorButton extends NColorChooserButton {
      private final JButton exampleButton;

      LocalColorButton(JButton exampleButton) {
         this.exampleButton = exampleButton;
      }

      @Override
      public void setColor(Color c) {
         // A null or empty command, or one ending in neither word, sets the color without touching
         // the example button.
         String command = this.getActionCommand();
         if (command != null && !command.isEmpty()) {
            if (command.endsWith("background")) {
               exampleButton.setBackground(c);
            }
            else if (command.endsWith("foreground")) {
               exampleButton.setForeground(c);
            }
         }
         super.setColor(c);
      }

      @Override
      public void actionPerformed(ActionEvent event) {
         // The example is repainted only if the inherited handling changed the color, using the
         // same suffix routing as setColor.
         final Color oldColor = this.getColor();

         super.actionPerformed(event);

         final Color newColor = this.getColor();
         if (!newColor.equals(oldColor)) {
            final String command = this.getActionCommand();
            if (command != null && !command.isEmpty()) {
               if (command.endsWith("background")) {
                  exampleButton.setBackground(newColor);
               }
               else if (command.endsWith("foreground")) {
                  exampleButton.setForeground(newColor);
               }
            }
         }
      }
   }

   /**
    * TradeButtonColors groups one trade button type with its example button and two choosers; the
    * keys live only in the choosers' action commands.
    */
   private static class TradeButtonColors {
      public final OEColorDefaults.TRADE_BUTTON tradeButtonType;
      public final NColoredButton exampleButton;
      public final LocalColorButton bgColorButton;
      public final LocalColorButton fgColorButton;

      public TradeButtonColors(OEColorDefaults.TRADE_BUTTON tradeButtonType, String titleString) {
         this.tradeButtonType = tradeButtonType;
         this.exampleButton = new NColoredButton(titleString);
         this.bgColorButton = new LocalColorButton(exampleButton);
         this.fgColorButton = new LocalColorButton(exampleButton);
         // The action commands are set after construction, so any setColor call made earlier does
         // not use them.
         bgColorButton.setActionCommand(OEColorDefaults.makeKey(tradeButtonType, OEColorDefaults.COLOR_TYPE.BACKGROUND));
         fgColorButton.setActionCommand(OEColorDefaults.makeKey(tradeButtonType, OEColorDefaults.COLOR_TYPE.FOREGROUND));
      }

      public String getBgColorKey() {
         return bgColorButton.getActionCommand();
      }

      public String getFgColorKey() {
         return fgColorButton.getActionCommand();
      }
   }
}
