package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.CustomDestination;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.tm.table.tree.ColumnValue;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.text.JTextComponent;

/**
 * Combo box of order destinations. Entries are unique by their text, compared ignoring case, and a
 * plain string can stand for a destination object when selecting, adding or removing. Each row is
 * colored by its destination's own colors.
 */
public class DestinationComboBox extends NJComboBox {

   static final String SEPARATOR = "SEPARATOR";
   public static final String SETUP = "Setup...";
   protected OEView parentView;

   private boolean forceDisabled = false;
   protected DestinationColors destinationColors = null;
   
   public DestinationComboBox(OEView parent) {

      super();
      parentView = parent;

      // Item events arrive for both deselection and selection, and each one pushes the current
      // selection's text.
      addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            View view = View.getFirstParentView(DestinationComboBox.this);
            Object selectedDest = getSelectedItem();
            // Keep the main frame's swappable destination in step with the selection.
            if (selectedDest != null && view != null && view.getMainFrame() != null) {
               view.getMainFrame().setSwappableDestination(selectedDest.toString());
            }
         }
      });

      // The renderer and the editable-editor coloring share this one DestinationColors instance,
      // so list rows and the editor text use the same maps.
      initDestColorRenderers();
   }

   private void initDestColorRenderers() {
      destinationColors = new DestinationColors();
      DestColorRenderer destRenderer = new DestColorRenderer();
      destRenderer.setDestinationColors(destinationColors);
      destRenderer.setComboBox(this);
      setRenderer(destRenderer);
   }
   
   // Wrapper that calls public version to sync colors used with editable combo box and color list.
   public void setDestinationColorList(List<Object> destList) {
      if (destinationColors != null) {
         destinationColors.setDestinationList(destList);
      }
   }

   // Wrapper to update the editable text selection color
   public void updateEditableComboSelectionColor(Object selectedDest) {
      if (isEditable() && destinationColors != null) {
         destinationColors.updateEditableComboSelectionColor(this, selectedDest);
      }
   }

   protected boolean isColoringEnabled() {
      // Coloring depends on each destination's own colors.
      return false;
   }

   /**
    * While force-disabled, every request to enable is turned into a disable.
    */
   public void setEnabled(boolean enable) {
      if (forceDisabled == true) {
         enable = false;
      }
      super.setEnabled(enable);
   }

   public boolean isForceDisabled() {
      return forceDisabled;
   }

   /**
    * Does not change the current enabled state by itself; it only takes effect on the next
    * setEnabled call.
    */
   public void setForceDisabled(boolean forceDisabled) {
      this.forceDisabled = forceDisabled;
   }

   /**
    * Removes only the first matching entry and does nothing when there is no match.
    */
   public void removeItem(Object item) {
      int index = getItemIndex(item);
      if (index != -1) {
         super.removeItemAt(index);
      }
   }

   /**
    * Skips any item whose text matches an existing entry, so the list never holds two entries that
    * isEqual treats as the same.
    */
   public void addItem(Object item) {
      int index = getItemIndex(item);
      if (index == -1) {
         super.addItem(item);
      }
   }

   /**
    * Items are compared by their text: a CustomDestination by its dest name, an OEFieldDestination
    * by its display string, and a String or ColumnValue by its own text. Any other type, or a null
    * text, counts as "". So two such items match each other and also match an empty-string entry.
    * Case is ignored, so "abc" matches "ABC".
    */
   private boolean isEqual(Object itemA, Object itemB) {

      String strA = null;
      String strB = null;

      if (itemA instanceof CustomDestination) {
         strA = ((CustomDestination) itemA).getDestName();
      }
      else  if (itemA instanceof OEFieldDestination) {
         strA = ((OEFieldDestination) itemA).getDisplayString();
      }
      else  if (itemA instanceof String) {
         strA = (String) itemA;
      }
      else  if (itemA instanceof ColumnValue) {
         strA = ((ColumnValue) itemA).toString();
      }
      if (strA == null) {
         strA = "";
      }

      if (itemB instanceof String) {
         strB = (String) itemB;
      }
      else  if (itemB instanceof CustomDestination) {
         strB = ((CustomDestination) itemB).getDestName();
      }
      else  if (itemB instanceof OEFieldDestination) {
         strB = ((OEFieldDestination) itemB).getDisplayString();
      }
      else  if (itemB instanceof ColumnValue) {
         strB = ((ColumnValue) itemB).toString();
      }
      if (strB == null) {
         strB = "";
      }

      // compare using equalsIgnoreCase
      return (strA.equalsIgnoreCase(strB));

   }

   /**
    * Returns true if this item is present in the dropdown
    * 
    * @param item
    *           the item to look for
    * @return true if the item is present, false otherwise
    */
   public boolean isItemPresent(Object item) {
      int index = getItemIndex(item);
      return index >= 0;
   }

   /**
    * Gets the index in the dropdown that contains the item
    * 
    * @param item
    *           the item to look for
    * @return the dropdown index that contains the item, -1 if it is not found
    */
   public int getItemIndex(Object item) {
      int index = -1;
      for (int i = 0; i < getItemCount(); i++) {
         Object itemAt = getItemAt(i);
         if (isEqual(itemAt, item)) {
            index = i;
            break;
         }
      }
      return index;
   }

   /**
    * Sets the selected item in the combo box display area to the object in the argument and
    * optionally adds the item to the dropdown if it isn't present there already
    * 
    * @param item
    *           the object to select
    * @param addIfNeeded
    *           whether to add the object to the dropdown if it isn't already in it
    * @return true if the item was added to the dropdown, false otherwise
    */
   public boolean setSelectedItem(Object item, boolean addIfNeeded) {
      boolean itemWasAdded = false;
      int index = getItemIndex(item);
      if (index < 0 && addIfNeeded) {
         addItem(item);
         itemWasAdded = true;
      }
      setSelectedItem(item);
      return itemWasAdded;
   }

   public void setSelectedItem(Object item) {

      // The stored entry is selected, not the argument itself, so a string selects the matching
      // destination object. When nothing matches, the NONE_STRING entry is selected instead. If
      // that entry is missing too, the selection is left as it was.
      try {
         // Select the stored list object that matches the item (which may be a string
         // standing for that object).
         int index = getItemIndex(item);
         if (index > -1) {
            Object obj = getItemAt(index);
            super.setSelectedItem(obj);
         }
         else {
            index = getItemIndex(OrderEntryStrings.NONE_STRING);
            if (index > -1) {
               Object obj = getItemAt(index);
               super.setSelectedItem(obj);
            }
         }
      }
      catch (ArrayIndexOutOfBoundsException aioobe) {
         // An out-of-range index is only logged here, never thrown to the caller.
         StringOut.println("can't select " + item);
      }
   }

   public void setMaximumRowCount(int count) {
      super.setMaximumRowCount(count);
   }

   // Takes a list of Objects and provides convenience methods to get color from
   // object that could be a destination object, an AlgoDestination,
   // or a String representing that object.
   // Kept apart from the renderer, since the renderer is not always called
   // for editable combo boxes.
   public static class DestinationColors {

      public static final String SEPARATOR = "SEPARATOR";
      public static final String SETUP = "Setup...";

      private Object mapLock = new Object();              // A non-static lock used with maps

      // Used only to map a string to a color.  
      private HashMap<String, AlgoDestination> customDestMap = new HashMap<String, AlgoDestination>();    //  key: dest string, value: custom dest obj
      private HashMap<String, Color> fgColorMap = new HashMap<String, Color>();    //  key: dest string, value: color
      private HashMap<String, Color> bgColorMap = new HashMap<String, Color>();    //  key: dest string, value: color

      public DestinationColors() {
      }

      public void setDestinationList(List<Object> list) {
         mapDestinationColors(list);
      }

      /**
       * Rebuilds all three maps from the list. OEFieldDestination and AlgoDestination entries are
       * used as they are. Any other entry is reduced to its text, so the list must hold no nulls.
       * Empty, NONE_STRING, SEPARATOR and SETUP names are skipped, and other names are looked up
       * as algo destinations. Colors are keyed by getDestination(). The old maps are replaced
       * entirely, so destinations absent from the new list lose their colors.
       */
      private void mapDestinationColors(List<Object> list) {
         HashMap<String, AlgoDestination> customDestMap = new HashMap<String, AlgoDestination>();
         HashMap<String, Color> fgColorMap = new HashMap<String, Color>();
         HashMap<String, Color> bgColorMap = new HashMap<String, Color>();

         Object value;
         
         for (Object obj : list) {
            
            value = obj;

            if (!(obj instanceof OEFieldDestination) && !(obj instanceof AlgoDestination)) {
               obj = obj.toString(); // assume its an object that wraps a string (combo object, swap dest button)
            }

            // If string (Algo, Custom, or some other string dest) - look for an algo dest.
            // If none is found, it is probably a system destination.
            if (obj instanceof String) {
               // A name with no algo destination stays null, so it gets no color.
               value = null;            // init as null - set below if algo dest
               String name = (String) obj;
               if (!name.isEmpty() && !OrderEntryStrings.NONE_STRING.equalsIgnoreCase(name) && !SEPARATOR.equalsIgnoreCase(name) && 
                   !SETUP.equalsIgnoreCase(name)) {
                  AlgoDestination algoDest = AlgoStrategyUtil.getAlgoDestination(name, null, false);
                  if (algoDest != null) {
                     value = algoDest;
                     // mapping of String to AlgoDestination is used when coloring editable combos.
                     customDestMap.put(name, algoDest); 
                  }
               }
            }

            // For strings this now gets the AlgoDestination or null, so no second name lookup
            // happens.
            OEFieldDestination destination = getDestinationFieldStatic(value);
            if (destination != null && OEServerConnectionImpl.getDestinations() != null) {
               Color fgcolor = OEServerConnectionImpl.getDestinations().getDestinationFgColor(destination);
               Color bgcolor = OEServerConnectionImpl.getDestinations().getDestinationBgColor(destination);
               // Both colors are required; a destination with only one of them gets neither.
               if (fgcolor != null && bgcolor != null) {
                  fgColorMap.put(destination.getDestination(), fgcolor);
                  bgColorMap.put(destination.getDestination(), bgcolor);
               }
            }
         }

         synchronized (mapLock) {
            // Only update the maps while synchronized; the lookups above are done
            // before locking to keep hold time short.
            this.fgColorMap.clear();
            this.fgColorMap.putAll(fgColorMap);
            this.bgColorMap.clear();
            this.bgColorMap.putAll(bgColorMap);
            this.customDestMap.clear();
            this.customDestMap.putAll(customDestMap);
         }

      }


      public Color getDestinationFgColor(Object value) {
         OEFieldDestination destination;
         Color color = null;

         // String values resolve only through customDestMap from the last setDestinationList call.
         // A name not in that list returns null even if its destination has colors.
         synchronized (mapLock) {
            destination = getDestinationFieldPrivate(value);
            if (destination != null) {
               color = this.fgColorMap.get(destination.getDestination());
            }
         }
         
         return color;
      }

      public Color getDestinationBgColor(Object value) {
         OEFieldDestination destination;
         Color color = null;
         
         synchronized (mapLock) {
            destination = getDestinationFieldPrivate(value);
            if (destination != null) {
               color = this.bgColorMap.get(destination.getDestination());
            }
         }

         return color;
      }

      /**
       * The name lookup is exact and case-sensitive, unlike isEqual in the combo box.
       */
      private OEFieldDestination getDestinationFieldPrivate(Object value) {
         // Private method - must wrap calls to this with a synchronized mapLock

         OEFieldDestination destinationField = null;

         if (value != null) {
            if (value instanceof OEFieldDestination) {
                  destinationField = (OEFieldDestination) value;
            }
            else if (value instanceof AlgoDestination) {
               destinationField = ((AlgoDestination) value).getDestinationField();
            }
            else {
               if (value != null) {
                  value = value.toString();
               }
               if (value instanceof String) {
                  // reverse lookup of the name in the map built when the list was populated
                  AlgoDestination algoDest = customDestMap.get(value);
                  if (algoDest != null) {
                     destinationField = algoDest.getDestinationField();
                  }
               }
            }
         }
         
         return destinationField;
      }

      /**
       * Selection colors always come from the look and feel, matching the list cell. The editor
       * text takes the destination's colors only when both are defined.
       */
      public void updateEditableComboSelectionColor(JComboBox combo, Object selectedDest) {
         // Sync the editor's colors of an editable combo with the colors of the selected destination.
         if (combo != null && combo.isEditable() && combo.getEditor() != null) {

            Color fg = getDestinationFgColor(selectedDest);
            Color bg = getDestinationBgColor(selectedDest);

            Component editorComp = combo.getEditor().getEditorComponent();

            if (editorComp instanceof JTextComponent) {
               // Condition: Always keep selection color set the same as that used by the list cell
               //            This is needed to ensure text is not the same color as the BG of selection.
               ((JTextComponent) editorComp).setSelectionColor(LAFSettings.getSelectedTextBgColor());
               ((JTextComponent) editorComp).setSelectedTextColor(LAFSettings.getSelectedTextFgColor());

               // Condition: If a color is defined - use it.
               //            If no color defined for the dest, it could be a system dest or an uncolored dest.
               if (fg != null && bg != null) {
                  editorComp.setForeground(fg);
                  editorComp.setBackground(bg);
               } else {
                  // else use normal text coloring.
                        editorComp.setForeground(LAFSettings.getTextFgColor());
                        editorComp.setBackground(LAFSettings.getTextBgColor());
               }
            }
         }
      }

      /**
       * Unlike the instance getters, this ignores the cached maps and resolves names on every
       * call.
       */
      public static Color getDestinationFgColorStatic(Object destObject) {
          Color fgcolor = null;
          OEFieldDestination destinationField = getDestinationFieldStatic(destObject);
          if (destinationField != null) {
            fgcolor = OEServerConnectionImpl.getDestinations().getDestinationFgColor(destinationField);
         }
         return fgcolor;
       }

      public static Color getDestinationBgColorStatic(Object destObject) {
         Color bgcolor = null;
         OEFieldDestination destinationField = getDestinationFieldStatic(destObject);
         if (destinationField != null) {
            bgcolor = OEServerConnectionImpl.getDestinations().getDestinationBgColor(destinationField);
         }
         return bgcolor;   
      }

      /**
       * Applies the same name filters as mapDestinationColors, so NONE, SEPARATOR, SETUP and empty
       * names never resolve.
       */
      private static OEFieldDestination getDestinationFieldStatic(Object value) {
         // Low perf operation (string, name mapping).
         OEFieldDestination destinationField = null;

         if (value != null) {
            if (value instanceof OEFieldDestination) {
               destinationField = (OEFieldDestination) value;
            }
            else if (value instanceof AlgoDestination) {
               destinationField = ((AlgoDestination) value).getDestinationField();
            }
            else {
               if (value != null) {
                  value = value.toString();
               }
               if (value instanceof String) {
                  String name = (String) value;
                  if (!name.isEmpty() && !OrderEntryStrings.NONE_STRING.equalsIgnoreCase(name) && !SEPARATOR.equalsIgnoreCase(name) && 
                      !SETUP.equalsIgnoreCase(name)) {
                     AlgoDestination algoDest = AlgoStrategyUtil.getAlgoDestination(name, null, false);
                     if (algoDest != null) {
                        destinationField = algoDest.getDestinationField();
                     }
                  }
               }
            }
         }
         return destinationField;
      }
   }

   /**
    * Renders SEPARATOR as a horizontal line. Other rows use destination colors, and inactive
    * destinations are shown grayed, italic and with a red dot.
    */
   public static class DestColorRenderer extends DefaultListCellRenderer {

      private Color origBgColor = null;
      private Color origFgColor = null;
      private Border origBorder = null;
      private Border emptyBorder = new EmptyBorder(1, 1, 1, 1);
      private Border selectedBorder = new MatteBorder(1, 1, 1, 1, LAFSettings.getTextFgColor());
      protected final static ImageIcon RED_ICON = new ImageIcon(ColoredButtonUtil.createSpotImage(ScaleUtil
               .deriveSize(11), new Color(230, 0, 0)));


      private Color bgColor = null;
      private boolean coloringEnabled = false;
      private Font inactiveFont = null;
      private JSeparator separator = new JSeparator(SwingConstants.HORIZONTAL);
      private JComboBox combobox = null;

      private DestinationColors destColors = null;

      private boolean showRealDestNameIfAlias = false;

      public DestColorRenderer() {
         super();
         setBorder(emptyBorder);
         setHorizontalTextPosition(SwingConstants.RIGHT);
         setIconTextGap(1);
      }

      public DestColorRenderer(boolean showRealDestNameIfAlias) {
         super();
         setBorder(emptyBorder);
         this.showRealDestNameIfAlias = showRealDestNameIfAlias;
      }

      public void setShowRealDestNameIfAlias(boolean showRealDestNameIfAlias) {
         this.showRealDestNameIfAlias = showRealDestNameIfAlias;
      }

      public void setComboBox(JComboBox combobox) {
         this.combobox = combobox;
      }

      public void setDestinationColors(DestinationColors destColors) {
         this.destColors = destColors;
      }

      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
               boolean cellHasFocus) {

         String str = (value == null) ? "" : value.toString();
         // The match here is exact, so only the string "SEPARATOR" in that case becomes a line.
         if (SEPARATOR.equals(str)) {
            return separator;
         }

         // Convert a string to the dest so its state and name can be checked.
         OEFieldDestination dest = null;
         if (value instanceof OEFieldDestination) {
            dest = (OEFieldDestination) value;
         }
         else if (value instanceof String) {
            // A custom destination is checked first, so a name that is both custom and algo
            // resolves to the custom destination's parent.
            CustomDestination custDestination = CustomDestinationUtils.findCustomDestination(str, false);
            if (custDestination != null) {
               dest = custDestination.getParentDest();
            }
            else {
               dest = AlgoStrategyUtil.getDestination(value.toString(), null, false);
            }
         }

         Object destValue = value;
         // For example, display "Fast" for destination "XYZ" shows "Fast (XYZ)". Nothing is added
         // when the two names differ only in case.
         if (showRealDestNameIfAlias && dest != null) {
            String name = dest.getDestination();
            String display = dest.getDisplayString();
            if (!name.equalsIgnoreCase(display)) {
               destValue = display + " (" + name + ")";
            }
         }

         super.getListCellRendererComponent(list, destValue, index, isSelected, cellHasFocus);

         // The look-and-feel text colors are read once and kept for the renderer's life.
         if (origBgColor == null) {
            origBgColor = LAFSettings.getTextBgColor();
            origFgColor = LAFSettings.getTextFgColor();
         }

         // Built once, around the default border, so selected and unselected rows keep the same
         // padding. The outer 1px empty and 1px matte edges are the same size, so selecting does
         // not shift the text.
         if (origBorder == null) {
            origBorder = getBorder();                       // use the default border
            if (origBorder == null) {
               origBorder = new EmptyBorder(2, 5, 2, 5);    // just create an empty border
            }
            
            // create compound borders
            emptyBorder = BorderFactory.createCompoundBorder(new EmptyBorder(1, 1, 1, 1), origBorder);
            selectedBorder = BorderFactory.createCompoundBorder(new MatteBorder(1, 1, 1, 1, LAFSettings.getTextFgColor()), origBorder);
         }

         Border border = null;
         // A negative index means the combo's display area rather than a popup row. It gets the
         // plain border and never the selection colors.
         if (index < 0) {
            border = origBorder;
         }

         Color fgColor = origFgColor;
         bgColor = origBgColor;

         // Coloring is implied by the destination having both colors defined.
         Color destfg = null;
         Color destbg = null;
         if (destColors != null) {
            // Colors are looked up with the original value, not the alias text, so the alias
            // suffix does not affect the lookup.
            destfg = destColors.getDestinationFgColor(value);
            destbg = destColors.getDestinationBgColor(value);
         }

         coloringEnabled = false;
         if (destfg != null && destbg != null) {
            coloringEnabled = true;
            fgColor = destfg;
            bgColor = destbg;
         }

         // In popup rows, selection colors override destination colors.
         if (index >= 0) {
            if (isSelected) {
               bgColor = LAFSettings.getSelectedTextBgColor();
               fgColor = LAFSettings.getSelectedTextFgColor();
               border = selectedBorder;
            }
         }

         setForeground(fgColor);
         setBackground(bgColor);
         setOpaque(true);

         setFont(list.getFont());

         if (dest != null) {

            // Blank display names skip inactive styling. Inactive text is a 50/50 blend of the
            // current foreground with gray. The italic font is derived once, from the first list
            // font seen.
            if (!dest.getDisplayString().trim().isEmpty() && !destIsActive(dest)) {
               if (inactiveFont == null) {
                  inactiveFont = list.getFont().deriveFont(Font.ITALIC);
               }

               ImageUtil.getLuminosity(fgColor);
               Color disabled = LAFTheme.blendColor(fgColor, Color.gray, 0.5, 0.5);
               setForeground(disabled);
               setFont(inactiveFont);
               setIcon(RED_ICON);
            }
         }
         if (border == null) {
            border = emptyBorder;
         }
         setBorder(border);
         return this;
      }

      boolean destIsActive(OEFieldDestination dest) {
         return OEServerConnectionImpl.isActiveDestination(dest);
      }

      public void paint(Graphics g) {
         super.paint(g);
         // With the system look and feel, draw a dotted focus rectangle around the cell
         // when the combo box has focus and its popup is closed.
         if (combobox != null && combobox.hasFocus() && (!combobox.isPopupVisible()) && LookAndFeelUtil.isLookAndFeelSystem()) {
            // A copy of the graphics is used so the dashed stroke and color do not leak into later
            // painting.
            Graphics2D g2d = (Graphics2D) g.create();
            g2d.setColor(getForeground());
            // A dash of 1.0 draws 1px on and 1px off.
            final float dash[] = { 1.0f };
            BasicStroke stroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
                     1.0f, dash, 0.0f);
            g2d.setStroke(stroke);
            // The -1 keeps the right and bottom edges inside the cell.
            g2d.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
            g2d.dispose();
         }
      }

      public void paintComponent(Graphics g) {

         if (coloringEnabled) {
            Graphics2D g2d = (Graphics2D) g.create();

            int w = getWidth();
            int h = getHeight();

            if (LAFSettings.isNimbusLookAndFeel()) {
               // Fill a rounded, slightly translucent area clipped to the cell.
               g2d.setColor(new Color(bgColor.getRed(), bgColor.getGreen(), bgColor.getBlue(), 220));

               Shape clip = new Rectangle2D.Float(0, 0, w, h);
               g2d.clip(clip);

               // Cells 10px or smaller in either direction get a plain rectangle instead of the
               // rounded fill.
               if (w > 10 && h > 10) {
                  g2d.fillRoundRect(2, 1, w + 10, h - 2, 4, 3);
               }
               else {
                  g2d.fillRect(0, 0, w, h);
               }
            }
            else {
               g2d.setColor(bgColor);
               g2d.fillRect(0, 0, w, h);
            }
            g2d.dispose();
         }

         // Called after the custom fill so the label's text and icon draw on top of it.
         super.paintComponent(g);
      }
   }
}
