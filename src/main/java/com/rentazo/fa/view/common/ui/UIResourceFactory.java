/*
 * Static helpers that build Swing buttons and icons from a ResourceHandler, looking up keys formed
 * by adding suffixes such as Image, Name, Item, Tooltip, Action and Selected to a base name. Each
 * create method picks an icon or a text label, then hands the button to initButtonResource for the
 * shared tooltip, action, command, selected-icon and border setup. Lookups without an explicit
 * handler use the shared imageHandler.
 */
package com.rentazo.fa.view.common.ui;

import com.rentazo.fa.data.ClassHandler;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;

import java.awt.Color;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;

public class UIResourceFactory implements com.rentazo.fa.resources.TagConstants {

   /**
    * Shared image bundle handler, built once when the class loads and used by
    * getImageIcon(String).
    */
   public static final ResourceHandler imageHandler = com.rentazo.resources.ResourceManager.getResourceHandler("com.rentazo.fa.resources.ImageBundle", com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

   private UIResourceFactory() {
   }

   /**
    * Tries name + "Name", then name + "Item", then the raw name, so a non-null name never yields
    * null; for "save" it returns the saveName string if present, else saveItem, else "save".
    */
   public static String getName(ResourceHandler src, String name) {
      String result = src.getResourceString(name + "Name");
      if (result == null) {
         result = src.getResourceString(name + "Item");
      }
      if (result == null) {
         result = name;
      }
      return result;
   }

   public static NColoredButton createColoredButton(ResourceHandler src, String buttonName) {
      NColoredButton btn = null;
      javax.swing.Icon ico = null;
      // The icon is loaded only when the Image key resolves; otherwise the button shows the text
      // from getName.
      java.net.URL url = src.getResource(buttonName + "Image");
      if (url != null) {
         ico = ImageUtil.loadImageIcon(url, 14);
      }
      if (ico != null) {
         btn = new NColoredButton(ico);
      } else {
         btn = new NColoredButton(getName(src, buttonName));
      }
      // Colored buttons always keep their border, since doBorder is passed as true.
      initButtonResource(btn, src, buttonName, true);
      return btn;
   }

   public static javax.swing.JButton createButton(ResourceHandler src, String buttonName, boolean doBorder) {
      javax.swing.JButton btn = null;
      // The URL is passed on even when the Image key is missing, so the text fallback is taken
      // only when loadImageIcon returns null.
      javax.swing.Icon ico = ImageUtil.loadImageIcon(src.getResource(buttonName + "Image"), 14);
      if (ico != null) {
         btn = new javax.swing.JButton(ico);
      } else {
         btn = new javax.swing.JButton(getName(src, buttonName));
      }
      initButtonResource(btn, src, buttonName, doBorder);
      return btn;
   }

   public static NeboToggleButton createNeboToggleButton(ResourceHandler src, String buttonName) {
      NeboToggleButton btn = null;
      try {
         java.net.URL url = src.getResource(buttonName + "Image");
         javax.swing.Icon ico = ImageUtil.loadImageIcon(url, LAFSettings.getToolBarIconHeight());
         // Pins vertical alignment to the centre for layouts that honor getAlignmentY, such as
         // BoxLayout; icon height follows the toolbar setting rather than the fixed 14 used above.
         btn = new NeboToggleButton(ico) {

            public float getAlignmentY() {
               return 0.5f;
            }
         };
      } catch (Exception e) {
         // Any failure while loading the icon or building the button yields an empty icon with the
         // resolved name as text.
         btn = new NeboToggleButton(new ImageIcon());
         btn.setText(getName(src, buttonName));
      }
      initButtonResource(btn, src, buttonName, true);
      return btn;
   }

   public static NeboToggleButton createNeboToggleButton(ResourceHandler src, String buttonName, Color iconColor) {
      NeboToggleButton btn = null;
      try {
         java.net.URL url = src.getResource(buttonName + "Image");
         javax.swing.Icon ico = ImageUtil.loadNSVGIcon(url, LAFSettings.getToolBarIconHeight(), iconColor, true);
         btn = new NeboToggleButton(ico) {

            public float getAlignmentY() {
               return 0.5f;
            }
         };
      } catch (Exception e) {
         btn = new NeboToggleButton(new ImageIcon());
         btn.setText(getName(src, buttonName));
      }
      initButtonResource(btn, src, buttonName, true);
      return btn;
   }


   /**
    * A name not ending in Image is tried as name + "Image" first and then as itself, so "open"
    * checks openImage then open, while "openImage" is checked once; null when nothing resolves.
    */
   public static ImageIcon getImageIcon(ResourceHandler src, String name) {
      ImageIcon result = null;
      String newName;
      if (!name.endsWith("Image")) {
         newName = name + "Image";
         result = getImageIconPrivate(src, newName);
      }
      if (result == null) {
         result = getImageIconPrivate(src, name);
      }
      return result;
   }


   public static ImageIcon getImageIcon(String name) {
      return getImageIcon(imageHandler, name);
   }

   private static void initButtonResource(AbstractButton button, ResourceHandler src, String buttonName, boolean doBorder) {
      try {
         // A tooltip is set only for a non-empty string, and any exception from the lookup is
         // ignored.
         String toolTipText = src.getResourceString(buttonName + "Tooltip");
         if (toolTipText != null && toolTipText.length() > 0) {
            button.setToolTipText(toolTipText);
         }
      } catch (Exception e) {
      }
      String actionName = src.getResourceString(buttonName + "Action");
      if (actionName != null) {
         // The Action key names a class built through its no-argument constructor and added as a
         // listener; its enabled state is copied once here and not kept in step later.
         Class actionClass = ClassHandler.getClassFromName(actionName);
         if (actionClass != null) {
            try {
               AbstractAction action = (AbstractAction) actionClass.newInstance();
               button.addActionListener(action);
               button.setEnabled(action.isEnabled());
            } catch (InstantiationException e) {
               e.printStackTrace();
            } catch (IllegalAccessException e) {
               e.printStackTrace();
            }
         }
      }
      try {
         String itemName = src.getResourceString(buttonName + "Item");
         if (itemName != null) {
            button.setActionCommand(itemName);
         }
      } catch (Exception e) {
      }
      button.setName(buttonName);

      button.setFocusPainted(false);

      if (button instanceof javax.swing.JToggleButton) {

         javax.swing.Icon ico = null;
         try {
            // Only toggle buttons get a selected icon, read from the Selected key at toolbar
            // height.
            java.net.URL url = src.getResource(buttonName + "Selected");
            if (url != null) {
               ico = ImageUtil.loadImageIcon(url, LAFSettings.getToolBarIconHeight());
            }
         } catch (Exception e) {
         }
         if (ico != null) {
            button.setSelectedIcon(ico);
         }
      }
      button.setRolloverEnabled(true);

      // Without a border, colored button types take the empty border through setMyBorder; other
      // buttons also stop filling their content area so only the icon or text shows.
      if (!doBorder) {
         if (button instanceof NColoredButton) {
            ((NColoredButton) button).setMyBorder(BorderFactory.createEmptyBorder());
         } else if (button instanceof NColoredToggleButton) {
            ((NColoredToggleButton) button).setMyBorder(BorderFactory.createEmptyBorder());
         } else {
            button.setBorder(BorderFactory.createEmptyBorder());
            button.setContentAreaFilled(false);
         }
      }
   }

   private static ImageIcon getImageIconPrivate(ResourceHandler src, String exactName) {
      ImageIcon result = null;
      try {
         java.net.URL url = src.getResource(exactName);
         if (url != null) {
            result = new ImageIcon(url);
         }
      } catch (Exception e) {
      }
      return result;
   }

   /**
    * Sort states used as indexes into the array from getSortingIcons, running from 0 to 8 without
    * gaps.
    */
   public static final int COLUMN_UNSORTED = 0;
   public static final int COLUMN_PRIMARY_SORTED = 1;
   public static final int COLUMN_PRIMARY_SORTED_REVERSE = 2;
   public static final int COLUMN_PRIMARY_SORTED_ALTERNATE = 3;
   public static final int COLUMN_PRIMARY_SORTED_ALTERNATE_REVERSE = 4;
   public static final int COLUMN_SECONDARY_SORTED = 5;
   public static final int COLUMN_SECONDARY_SORTED_REVERSE = 6;
   public static final int COLUMN_SECONDARY_SORTED_ALTERNATE = 7;
   public static final int COLUMN_SECONDARY_SORTED_ALTERNATE_REVERSE = 8;

   /**
    * Index 0 (unsorted) is null, odd indexes get the look-and-feel ascending icon and even ones
    * the descending icon, so primary, secondary and alternate states differ only by direction.
    */
   public static javax.swing.Icon[] getSortingIcons() {
      final javax.swing.Icon[] result = new javax.swing.Icon[9];

      result[0] = null;
      result[1] = javax.swing.UIManager.getIcon("Table.ascendingSortIcon");
      result[2] = javax.swing.UIManager.getIcon("Table.descendingSortIcon");
      result[3] = javax.swing.UIManager.getIcon("Table.ascendingSortIcon");
      result[4] = javax.swing.UIManager.getIcon("Table.descendingSortIcon");
      result[5] = javax.swing.UIManager.getIcon("Table.ascendingSortIcon");
      result[6] = javax.swing.UIManager.getIcon("Table.descendingSortIcon");
      result[7] = javax.swing.UIManager.getIcon("Table.ascendingSortIcon");
      result[8] = javax.swing.UIManager.getIcon("Table.descendingSortIcon");
      return result;
   }
}
