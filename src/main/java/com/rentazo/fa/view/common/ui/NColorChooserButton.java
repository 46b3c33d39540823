/*
 * A small color swatch button that opens a modal JColorChooser when clicked and, after OK, stores
 * the chosen color as its background, RGB tooltip and a "color" property change. The chooser is
 * created lazily on the first click and cached per button. When dynamic updates are off, the
 * chooser is shared through a static field. When they are on, each button owns its chooser and
 * sends every live selection through stateChanged to the dynamicColorChanged hook. Alpha is
 * dropped from picked colors unless transparency is allowed.
 */
package com.rentazo.fa.view.common.ui;

import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.NColorChooserButtonBundle;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.ScaleUtil;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;

import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class NColorChooserButton extends NColoredButton implements ActionListener, ChangeListener
{
   protected static final ResourceHandler resources = Resource.getResource(NColorChooserButtonBundle.class);
   protected static final String CHOOSE_COLOR = resources.getString("NCB_ChooseColor");
   private Color color;
   private static final int PREFFERED_HEIGHT = ScaleUtil.deriveSize(20);
   private static final int PREFFERED_WIDTH = ScaleUtil.deriveSize(20);
   /**
    * Once a caller sets a tooltip explicitly, setColor stops replacing it with the RGB text.
    */
   private boolean tooltipWasSet = false;
   private boolean needDynamicColorUpdates = false;
   /**
    * Shared by every button that does not need dynamic updates, so a dialog may open on another
    * button's chooser.
    */
   private static JColorChooser staticChooserPane = null;
   private JColorChooser chooserPane = null;
   /**
    * Only changed after a dialog closes through OK with a color or through Cancel; closing the
    * window any other way keeps the previous value.
    */
   private boolean userCanceled = false;
   private boolean allowTransparency = false;

   public NColorChooserButton()
   {
      this(Color.BLACK);
   }

   public NColorChooserButton(boolean enableDynamicColorNotification)
   {
      this(Color.BLACK);
      // Set after construction, which is still before any chooser exists, because choosers are
      // built only on the first click.
      needDynamicColorUpdates = enableDynamicColorNotification;
   }

   public NColorChooserButton(Color color)
   {
      setColor(color);
      addActionListener(this);
   }

   public void setAllowTransparency(boolean allowTransparency)
   {
      this.allowTransparency = allowTransparency;
   }

   protected void initSubclass()
   {
      // Disable margins.
      setUseMargins(false);
   }

   /**
    * Falls back to the shared chooser when dynamic updates are off. A newly created one becomes
    * shared only when dynamic updates are off, because otherwise it carries this button's change
    * listener.
    */
   protected JColorChooser getColorChooser()
   {
      // Once assigned, chooserPane is kept, so a button keeps using the same chooser on later
      // clicks.
      if(chooserPane == null && !needDynamicColorUpdates) {
         chooserPane = staticChooserPane;
      }

      if(chooserPane == null) {
         chooserPane = createDefaultChooser();
         if(!needDynamicColorUpdates) {
            staticChooserPane = chooserPane;
         }
      }

      return chooserPane;
   }

   private JColorChooser createDefaultChooser()
   {
      Color currentColor = getColor();
      if(currentColor == null) {
         currentColor = Color.BLACK;
      }

      Color newColor = currentColor;
      // Assigns chooserPane as a side effect as well as returning it.
      chooserPane = new JColorChooser(newColor != null ? newColor : Color.white);
      JComponent preview = chooserPane.getPreviewPanel();
      Container parent = preview.getParent();
      // Wraps the preview area in a titled border taken from the look and feel's preview text,
      // padded 3 px on the left and 6 px on the right.
      if(parent instanceof JComponent) {
         String previewTitle = UIManager.getDefaults().getString("ColorChooser.previewText");
         CompoundBorder border =
               new CompoundBorder(BorderFactory.createEmptyBorder(0, 3, 0, 6), ViewDefaults.getTitleBorder(previewTitle));
         ((JComponent) preview.getParent()).setBorder(border);
      }

      if(needDynamicColorUpdates) {
         chooserPane.getSelectionModel().addChangeListener(this);
      }

      return chooserPane;
   }

   public void actionPerformed(ActionEvent e)
   {
      Color currentColor = getColor();
      if(currentColor == null) {
         currentColor = Color.BLACK;
      }
      Color newColor = currentColor;
      JColorChooser chooser = getColorChooser();
      // The chooser may be shared and hold another button's last pick, so it is reset to this
      // button's color before showing.
      chooser.setColor(currentColor);
      ColorTracker colorTracker = new ColorTracker(chooser);
      CancelTracker cancel = new CancelTracker(chooser);

      JDialog dialog = JColorChooser.createDialog(this, CHOOSE_COLOR, true, chooser, colorTracker, cancel);

      View.changeFontStatic(dialog, LAFSettings.getDialogFont());
      // The dialog is modal, so this blocks until OK, Cancel or a window close hides it.
      dialog.setVisible(true);

      newColor = colorTracker.getChooserColor();
      // ColorTracker only records a color on OK, so a plain window close leaves its color null and
      // the canceled flag false, and nothing changes.
      if(!cancel.isCanceled() && (newColor != null)) {
         setColor(newColor);
         firePropertyChange("color", currentColor, newColor);
         userCanceled = false;
      } else if(cancel.isCanceled()) {
         userCanceled = true;
      }
   }

   class ColorTracker implements ActionListener, Serializable
   {
      JColorChooser chooser;
      Color color;

      public ColorTracker(JColorChooser c)
      {
         chooser = c;
      }

      public void actionPerformed(ActionEvent e)
      {
         color = checkColor(chooser.getColor());
      }

      public Color getChooserColor()
      {
         return color;
      }
   }

   class CancelTracker implements ActionListener, Serializable
   {
      JColorChooser chooser;
      boolean canceled = false;

      public CancelTracker(JColorChooser c)
      {
         chooser = c;
      }

      public void actionPerformed(ActionEvent e)
      {
         canceled = true;
      }

      public boolean isCanceled()
      {
         return canceled;
      }
   }

   public boolean getUserCanceled()
   {
      return userCanceled;
   }

   public Color getColor()
   {
      return color;
   }

   public void setColor(Color color)
   {
      if(color == null) {
         color = Color.BLACK;
      }
      this.color = color;
      setBackground(color);
      if(!tooltipWasSet) {
         // For example, Color(20, 60, 100) gives the tooltip "20,60,100".
         super.setToolTipText(color.getRed() + "," + color.getGreen() + "," + color.getBlue());
      }
   }

   public void setToolTipText(String text)
   {
      super.setToolTipText(text);
      tooltipWasSet = true;
   }

   public Dimension getMinimumSize()
   {
      // Minimum, maximum and preferred sizes are the same, so layouts cannot stretch the swatch
      // past the default 20-unit square unless a preferred size is set.
      return getPreferredSize();
   }

   public Dimension getMaximumSize()
   {
      return getPreferredSize();
   }

   public Dimension getPreferredSize()
   {
      if(isPreferredSizeSet()) {
         return super.getPreferredSize();
      }
      return new Dimension(PREFFERED_WIDTH, PREFFERED_HEIGHT);
   }

   public static int getDefaultPreferredWidth()
   {
      return PREFFERED_WIDTH;
   }

   public static int getDefaultPreferredHeight()
   {
      return PREFFERED_HEIGHT;
   }

   protected Color checkColor(Color color)
   {
      // For example, (10, 20, 30, alpha 128) becomes opaque (10, 20, 30) when transparency is not
      // allowed.
      if(!allowTransparency && (color != null) && (color.getAlpha() != 255)) {
         color = new Color(color.getRed(), color.getGreen(), color.getBlue());
      }
      return color;
   }

   public void stateChanged(javax.swing.event.ChangeEvent e)
   {
      // Only registered on a chooser built with dynamic updates on, which is never the shared one,
      // so chooserPane here is this button's own chooser.
      Color color = checkColor(chooserPane.getColor());
      dynamicColorChanged(color);
   }

   /**
    * Empty hook that subclasses override to react to each live selection while the dialog is open.
    */
   protected void dynamicColorChanged(Color c)
   {
   }
}
