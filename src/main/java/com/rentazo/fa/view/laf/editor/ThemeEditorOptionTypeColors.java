/*
 * Builds a theme-editor panel that lists option-type colors, one row per entry, each with an
 * enable check box, a preview label and background and foreground color choosers. loadFrom takes
 * the theme's colors, keeps a clone as the reset point, and builds the rows from a working copy.
 * The Reset button and the two Defaults buttons replace that working copy and rebuild the rows the
 * same way. Edits stay in the rows' own copies of each color until saveTo writes them back,
 * numbering priorities in row order. The constructor lays out only an empty color area and the
 * buttons, so loadFrom has to run before any rows appear.
 */
package com.rentazo.fa.view.laf.editor;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NColorChooserButton;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFConstants;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ThemeEditorOptionTypeColors extends JPanel implements LAFConstants {

   private final static String ENABLE       = "Enable Color";
   private final static String OPTION_TYPE  = "Option Type";
   private final static String FOREGROUND   = "Foreground";
   private final static String BACKGROUND   = "Background";

   private final static String TITLE           = "Option Type Colors";
   private final static String CANCEL_CHANGES  = "Cancel any changes";
   private final static String SYSTEM_DEFAULTS = "Set colors to system defaults";

   /**
    * One CellConstraints is reused for every add; each xy call sets its position just before the
    * add that consumes it.
    */
   private CellConstraints cell = new CellConstraints();

   private final NColoredButton resetButton        = new NColoredButton(" Reset ");
   private final NColoredButton defaultsButton = new NColoredButton(" Defaults - Light Theme ");
   private final NColoredButton defaultsDarkButton = new NColoredButton(" Defaults - Dark Theme ");

   /**
    * These are the rows currently on screen, rebuilt by every loadColors; their order is the order
    * saveColors uses to hand out priorities.
    */
   private List<ColorRow> itemList                 = new ArrayList<ColorRow>();
   private List<LAFOptionTypeColors.LAFOptionTypeColor>
                              colorList            = null;
   /**
    * This holder stays inside mainPanel for the panel's whole life; loadColors only swaps its
    * content.
    */
   private JPanel             colorPanel           = null;

   private LAFOptionTypeColors defaultColors  = new LAFOptionTypeColors(); // get the default colors
   private LAFOptionTypeColors origInColors    = new LAFOptionTypeColors(); // save what we came in with
   private LAFOptionTypeColors currentColors   = new LAFOptionTypeColors(); // the working version

   public ThemeEditorOptionTypeColors() {
      initComponents();
   }

   public void dispose() {
   }

   /** Initializes the Form. All components and controls are created here. */
   private void initComponents() {
      setName(TITLE);

      colorPanel              = new JPanel(new BorderLayout());
      JPanel actionButtonPanel = createActionButtonsPanel();
      // Columns 2 and 4 hold the colors and the buttons, 15dlu apart; the 50/50 grow weights
      // center them sideways, and the 20/80 row weights keep the block nearer the top.
      JPanel mainPanel        = new JPanel(new FormLayout("6dlu:grow(50), default, 15dlu, default, 6dlu:grow(50)",
                                                            "6dlu:grow(20), default, 6dlu:grow(80)"));
      mainPanel.add(colorPanel,          cell.xy(2, 2));
      mainPanel.add(actionButtonPanel,   cell.xy(4, 2));
      mainPanel.setBorder(ViewDefaults.getTitleBorder(TITLE, 0, 0));

      View.changeFontStatic(this, ViewDefaults.dialogFont);

      setLayout(new FormLayout("3dlu, fill:default:grow, 3dlu", "3dlu, fill:default:grow, 3dlu"));
      add(mainPanel,   cell.xy(2, 2));
   }

   private JPanel createActionButtonsPanel() {
      // Each handler replaces currentColors and rebuilds every row, so edits not yet saved in the
      // rows are dropped.
      resetButton.addActionListener( e -> undoChangesAction() );
      defaultsButton.addActionListener( e -> setDefaultsAction() );
      defaultsDarkButton.addActionListener( e -> setDefaultsDarkAction() );

      resetButton.setName("button.reset");
      defaultsButton.setName("button.defaults");
      defaultsDarkButton.setName("button.darkDefaults");

      resetButton.setToolTipText(CANCEL_CHANGES);
      defaultsButton.setToolTipText(SYSTEM_DEFAULTS);
      defaultsDarkButton.setToolTipText(SYSTEM_DEFAULTS);

      JPanel buttonPanel = new JPanel(new FormLayout("fill:[80px,default]", "5px:grow, default, 5dlu, default, 5dlu, default, 5px:grow"));
      buttonPanel.add(resetButton,            "1,2");
      buttonPanel.add(defaultsButton,         "1,4");
      buttonPanel.add(defaultsDarkButton,     "1,6");

      return buttonPanel;
   }

   /**
    * Any state is accepted; errorMsgList is left untouched.
    */
   public boolean checkValid(ArrayList<String> errorMsgList) {
      return true;
   }

   public void loadFrom(LAFTheme theme) {
      // origInColors is the point Reset returns to, and currentColors starts as a clone of it.
      origInColors   = (LAFOptionTypeColors)theme.getOptionTypeColors().clone();
      currentColors  = (LAFOptionTypeColors)origInColors.clone();
      defaultColors  = (LAFOptionTypeColors)origInColors.clone();
      // The defaults are taken from a clone of the incoming colors and then reset, leaving
      // origInColors as it came in.
      defaultColors.resetDefaults();
      loadColors();
   }

   private void loadColors() {
      colorList = currentColors.getList();
      itemList.clear();
      for ( LAFOptionTypeColors.LAFOptionTypeColor optionTypeColor : colorList ) {
         // Each row edits its own cloneCopy, so the entries in currentColors are not changed until
         // saveColors stores the row copies.
         ColorRow item = new ColorRow(optionTypeColor.cloneCopy());
         itemList.add(item);
      }

      // The seven columns are check box, gap, name, gap, background, gap, foreground; the layout
      // starts with no rows, and rows are appended as needed.
      FormLayout layout = new FormLayout("center:default, 10dlu, fill:default, 10dlu, center:default, 5dlu, center:default");
      JPanel panel = new JPanel(layout);
      layout.appendRow(RowSpec.decode("default"));
      // After the first append there is exactly one row, so the header lands on row 1.
      int row = layout.getRowCount();

      JLabel enableLabel = new JLabel(ENABLE);
      JLabel optionTypeLabel = new JLabel(OPTION_TYPE);
      JLabel backgroundLabel = new JLabel(BACKGROUND);
      JLabel foregroundLabel = new JLabel(FOREGROUND);
      panel.add(enableLabel,     cell.xy(1, row));
      panel.add(optionTypeLabel, cell.xy(3, row, "C,C"));
      panel.add(backgroundLabel, cell.xy(5, row));
      panel.add(foregroundLabel, cell.xy(7, row));

      // Row 2 is an 8dlu gap, so the first item goes on row 3 with a 3dlu gap on row 4, the second
      // item on row 5, and so on.
      layout.appendRow(RowSpec.decode("8dlu"));
      for ( ColorRow item : itemList ) {
         layout.appendRow(RowSpec.decode("default"));
         row = layout.getRowCount();

         panel.add(item.getEnableColorCheckBox(),     cell.xy(1, row));
         panel.add(item.getNameLabel(),               cell.xy(3, row));
         panel.add(item.getBgColorButton(),           cell.xy(5, row));
         panel.add(item.getFgColorButton(),           cell.xy(7, row));


         layout.appendRow(RowSpec.decode("3dlu"));
      }

      // The old grid is removed before the new one is added; revalidate then lays out the new
      // rows.
      colorPanel.removeAll();
      colorPanel.add(panel);
      View.changeFontStatic(colorPanel, ViewDefaults.dialogFont);
      colorPanel.invalidate();
      revalidate();
   }

   /**
    * The same row colors are written first into the working copy and then into the theme's
    * option-type colors.
    */
   public void saveTo(LAFTheme theme) {
      saveColors(currentColors);
      saveColors(theme.getOptionTypeColors());
   }

   private void saveColors(LAFOptionTypeColors inColors) {
      // Priority follows the on-screen order, so the first row gets 0 and the third row gets 2.
      int priority = 0;
      for ( ColorRow row : itemList ) {
         row.saveButtonColors();
         LAFOptionTypeColors.LAFOptionTypeColor color = row.getOptionTypeColor();
         color.setColorPriority(priority++);
         inColors.setColor(color);
      }
   }

   private void undoChangesAction() {
      // Reset restores the colors held since loadFrom, not the last saved ones.
      currentColors = (LAFOptionTypeColors)origInColors.clone();
      loadColors();
   }

   private void setDefaultsAction() {
      // The light defaults come from a fresh instance, not from the defaultColors field.
      currentColors = LAFOptionTypeColors.createNormalThemeInstance();
      loadColors();
   }

   private void setDefaultsDarkAction() {
      currentColors = LAFOptionTypeColors.createDarkThemeInstance();
      loadColors();
   }

   /**
    * A ColorRow ties one option-type color copy to its four widgets and keeps the name label as a
    * live preview of that color.
    */
   private static final class ColorRow {
      LAFOptionTypeColors.LAFOptionTypeColor optionTypeColor = null;
      JCheckBox enableColorCheckBox = null;
      JLabel          nameLabel    = null;
      LocalColorButton bgColorButton= null;
      LocalColorButton fgColorButton= null;
      public ColorRow(LAFOptionTypeColors.LAFOptionTypeColor optionTypeColor) {
         this.optionTypeColor = optionTypeColor;
         enableColorCheckBox = new JCheckBox("", true);
         // The check box is created checked and is then set at once from the color's own enable
         // flag.
         enableColorCheckBox.setSelected(optionTypeColor.isEnableColor());
         enableColorCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               updateState();
            }
         });
         nameLabel = new JLabel(optionTypeColor.getDisplayName());
         nameLabel.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 10));
         NSwingUtils.setOpaque(nameLabel, true);
         bgColorButton = new LocalColorButton(nameLabel, true, optionTypeColor.getBgColor());
         fgColorButton = new LocalColorButton(nameLabel, false, optionTypeColor.getFgColor());
         // The preview starts in the stored colors; updateState below greys it out if the color is
         // disabled.
         nameLabel.setForeground(fgColorButton.getColor());
         nameLabel.setBackground(bgColorButton.getColor());

         // The choosers are named from the display name, lowercased with spaces turned into
         // hyphens, so "Limit Order" gives "limit-order.bg.colorButton".
         String name = optionTypeColor.getDisplayName().toLowerCase();
         name = name.replace(" ", "-");
         bgColorButton.setName(name + ".bg.colorButton");
         fgColorButton.setName(name + ".fg.colorButton");

         updateState();
      }

      /**
       * When enabled, the preview shows the chosen colors. When disabled, it shows light grey on
       * grey, while the choosers keep their colors.
       */
      private void updateState() {
         if ( enableColorCheckBox.isSelected() ) {
            nameLabel.setBackground(bgColorButton.getColor());
            nameLabel.setForeground(fgColorButton.getColor());
         } else {
            nameLabel.setBackground(Color.LIGHT_GRAY);
            nameLabel.setForeground(Color.GRAY);
         }
      }

      public LAFOptionTypeColors.LAFOptionTypeColor getOptionTypeColor() {
         return optionTypeColor;
      }

      public JCheckBox getEnableColorCheckBox() {
         return enableColorCheckBox;
      }

      public JLabel getNameLabel() {
         return nameLabel;
      }

      public NColorChooserButton getBgColorButton() {
         return bgColorButton;
      }

      public NColorChooserButton getFgColorButton() {
         return fgColorButton;
      }

      /**
       * This copies the widget state back into the row's own color copy. saveColors calls it
       * before it stores that copy.
       */
      public void saveButtonColors() {
         optionTypeColor.setFgColor(fgColorButton.getColor());
         optionTypeColor.setBgColor(bgColorButton.getColor());
         optionTypeColor.setEnableColor(enableColorCheckBox.isSelected());
      }
   }

   /**
    * This chooser repaints one side of a shared preview label: the background when isBg is true,
    * the foreground when it is false.
    */
   private final static class LocalColorButton extends NColorChooserButton {
      private final JLabel exampleLabel;
      private final boolean isBg;

      LocalColorButton(JLabel exampleLabel, boolean isBg, Color initColor) {
         this.exampleLabel = exampleLabel;
         this.isBg = isBg;
         // The color is set only after both fields are assigned, so the preview label receives the
         // starting color.
         setColor(initColor);
      }

      @Override
      public void setColor(Color c) {
         // the label may not be assigned yet while the super constructor runs
         if (exampleLabel != null) {
            if (isBg) {
               exampleLabel.setBackground(c);
            }
            else {
               exampleLabel.setForeground(c);
            }
         }
         super.setColor(c);
      }

      @Override
      public void actionPerformed(ActionEvent event) {
         // The color is compared before and after the inherited handling, and the preview side is
         // repainted only if it changed.
         final Color oldColor = this.getColor();

         super.actionPerformed(event);

         final Color newColor = this.getColor();
         if (!newColor.equals(oldColor)) {
            if (isBg) {
               exampleLabel.setBackground(newColor);
            }
            else {
               exampleLabel.setForeground(newColor);
            }
         }
      }
   }





}
