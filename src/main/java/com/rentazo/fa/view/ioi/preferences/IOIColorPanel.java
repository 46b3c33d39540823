/*
 * Builds a titled preferences panel where the user chooses between order colors and custom colors
 * for IOI rows, each with its own color chooser buttons. The two radio buttons share a
 * ButtonGroup, so only one mode is selected at a time. The order mode has one text color; the
 * custom mode has text, background and side text colors. getViewColors packs the four button
 * colors and the mode flag into an IOIViewColors, and setViewColors unpacks one back into the
 * buttons and radio pair.
 */
package com.rentazo.fa.view.ioi.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.view.common.ui.NColorChooserButton;
import com.rentazo.fa.view.ioi.IOIFrame;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * IOIColorPanel is a GUI component containing IOI color selection: order color / custom colors.
 */
public class IOIColorPanel extends JPanel
{
   /**
    * Shares the IOIFrame bundle, so every label string below is looked up once, when the class
    * loads.
    */
   private final static ResourceHandler resourceBundle = IOIFrame.resourceBundle;

   private static final String ROW_COLOR = resourceBundle.getResourceString("IOI_Row_Color");

   private static final String USE_ORDER_COLORS = resourceBundle.getResourceString("Use_Order_Colors");

   private static final String USE_CUSTOM_COLORS = resourceBundle.getResourceString("Use_Custom_Colors");

   /**
    * Used for both the order-mode and the custom-mode text label.
    */
   private static final String TEXT_COLOR = resourceBundle.getResourceString("IOI_Text_Color");

   private static final String BG_COLOR = resourceBundle.getResourceString("IOI_Background_Color");

   private static final String SS_TEXT_COLOR = resourceBundle.getResourceString("IOI_SS_Text_Color");

   /**
    * Mode radio buttons; orderColors starts selected, so a new panel defaults to order colors.
    */
   private JRadioButton orderColors;

   private JRadioButton customColors;

   private NColorChooserButton orderFGColor;

   private NColorChooserButton customFGColor;

   private NColorChooserButton customBGColor;

   private NColorChooserButton customFGSideColor;

   public IOIColorPanel(String panelName)
   {
      setName(panelName);
      initComponents();
   }

   private void initComponents()
   {
      orderColors = new JRadioButton(USE_ORDER_COLORS);
      customColors = new JRadioButton(USE_CUSTOM_COLORS);
      final ButtonGroup colorGroup = new ButtonGroup();
      colorGroup.add(orderColors);
      colorGroup.add(customColors);
      // Selecting one grouped button deselects the other, so customColors starts unselected.
      orderColors.setSelected(true);

      JLabel textLabel = new JLabel(TEXT_COLOR);
      orderFGColor = new NColorChooserButton(Color.BLACK);

      JLabel backgroundLabel = new JLabel(BG_COLOR);

      JLabel fgSideLabel = new JLabel(SS_TEXT_COLOR);

      JLabel fgText = new JLabel(TEXT_COLOR);
      // Starting colors are order text black, custom text white, custom background black and side
      // text white, until setViewColors or a setter replaces them.
      customFGColor = new NColorChooserButton(Color.white); // set initial color

      customBGColor = new NColorChooserButton(Color.black);

      customFGSideColor = new NColorChooserButton(Color.WHITE);

      // Build the components
      CellConstraints cell = new CellConstraints();

      // Fourteen columns: column 2 is a 25px indent so labels in column 3 sit under the radio
      // text, followed by label/button pairs at columns 3-5, 7-9 and 11-13. Rows 2, 4, 6 and 8
      // hold content, and the other rows are gaps.
      JPanel panel = new JPanel(new FormLayout("5px, 25px, default, 5px, default, 15px, default, 5px, default, 15px, default, 5px, default, 5px", "2px, default, 5px, default, 15px, default, 5px, default, 5px"));
      // Spans columns 2 through 9, left aligned and vertically centered.
      panel.add(orderColors, cell.xyw(2, 2, 8, "L,C"));
      panel.add(textLabel, cell.xy(3, 4));
      panel.add(orderFGColor, cell.xy(5, 4));

      panel.add(customColors, cell.xyw(2, 6, 8, "L,C"));

      panel.add(fgText, cell.xy(3, 8));
      panel.add(customFGColor, cell.xy(5, 8));
      panel.add(backgroundLabel, cell.xy(7, 8));
      panel.add(customBGColor, cell.xy(9, 8));
      panel.add(fgSideLabel, cell.xy(11, 8));
      panel.add(customFGSideColor, cell.xy(13, 8));

      // Add the border
      panel.setBorder(ViewDefaults.getTitleBorder(ROW_COLOR));

      // NORTH keeps the form at its preferred height instead of stretching it to fill the panel.
      this.setLayout(new BorderLayout());
      this.add(panel, BorderLayout.NORTH);

      // Add padding to our panels
      this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
   }

   public Color getOrderFGColor()
   {
      return orderFGColor.getColor();
   }

   public void setOrderFGColor(Color color)
   {
      orderFGColor.setColor(color);
   }

   public Color getCustomFGColor()
   {
      return customFGColor.getColor();
   }

   public void setCustomFGColor(Color color)
   {
      customFGColor.setColor(color);
   }

   public Color getCustomBGColor()
   {
      return customBGColor.getColor();
   }

   public void setCustomBGColor(Color color)
   {
      customBGColor.setColor(color);
   }

   public Color getCustomFGSideColor()
   {
      return customFGSideColor.getColor();
   }

   public void setCustomFGSideColor(Color color)
   {
      customFGSideColor.setColor(color);
   }

   /**
    * Sets both buttons from the one flag: true selects order colors, and false selects custom
    * colors.
    */
   public void setUseOrderColors(boolean useOrderColors)
   {
      orderColors.setSelected(useOrderColors);
      customColors.setSelected(!useOrderColors);
   }

   public boolean getUseOrderColors()
   {
      return orderColors.isSelected();
   }

   public IOIViewColors getViewColors()
   {
      // Arguments go in the order order-text, custom-text, custom-background, side-text; the mode
      // flag is set separately on the result.
      IOIViewColors viewColors = IOIViewColors.createViewColors(getOrderFGColor(), getCustomFGColor(), getCustomBGColor(), getCustomFGSideColor());
      viewColors.setUseOrderColors(getUseOrderColors());
      return viewColors;
   }

   /**
    * Reads the four color types and the mode flag. viewColors is dereferenced immediately, so null
    * throws NullPointerException.
    */
   public void setViewColors(IOIViewColors viewColors)
   {
      setOrderFGColor(viewColors.getColor(IOIColor.ColorType.FG_ORDER).getColor());
      setCustomFGColor(viewColors.getColor(IOIColor.ColorType.FG_CUSTOM).getColor());
      setCustomBGColor(viewColors.getColor(IOIColor.ColorType.BG_CUSTOM).getColor());
      setCustomFGSideColor(viewColors.getColor(IOIColor.ColorType.SIDE_CUSTOM).getColor());
      setUseOrderColors(viewColors.getUseOrderColors());
   }
}
