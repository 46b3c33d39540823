/*
 * A frameless, translucent, non-modal dialog that shows a caller's component on a dark rounded
 * panel with a drop shadow and an optional title. The private constructor builds the window shell:
 * a transparent panel wrapped in a JLayer whose HeadlessLayerUI gets the closable and resizable
 * state. The public constructors fill a MigLayout panel with the painter, title and content, then
 * pass it to the JComponent overload of setContentPane, which swaps it into that transparent panel
 * and packs. Position and size can be saved to and reloaded from SettingsData under keys built
 * from a name prefix, and the setLocation(int, int) override centers the window when the requested
 * bounds touch no screen.
 */
package com.rentazo.fa.view.common.ui.headless;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.util.OSUtil;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.common.ui.CustomTitle;
import com.rentazo.fa.view.common.ui.GraphicUtil;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NColoredToggleButton;
import com.rentazo.fa.view.common.ui.ShelfTitleAdapter;
import com.rentazo.fa.view.oe.consolidator.ui.AlphaHandler;
import com.rentazo.fa.view.util.AWTUtilitiesWrapper;
import com.rentazo.util.ScaleUtil;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.painter.AbstractAreaPainter;
import org.jdesktop.swingx.painter.Painter;
import org.jdesktop.swingx.painter.RectanglePainter;
import org.jdesktop.swingx.painter.effects.AreaEffect;
import org.jdesktop.swingx.painter.effects.ShadowPathEffect;

public class NHeadlessPopupDev extends JDialog implements AlphaHandler
{
   private static final long serialVersionUID = 1287061448390539509L;

   static {
      // Runs once when the class is loaded, before any instance exists, so ScaleUtil has the
      // screen resolution before any popup is built.
      ScaleUtil.setSystemDPI(Toolkit.getDefaultToolkit().getScreenResolution());
   }

   /**
    * Transparent panel inside the layer; whatever setContentPane receives is placed in its center.
    */
   private final TransparentPanel fHudPanel;
   /**
    * Tracks the current content so the next setContentPane call can remove it first.
    */
   private JComponent fContentPane;
   /**
    * The caller's component exactly as passed in, returned by getComponentActual.
    */
   private JComponent fComponentActual;
   /**
    * Last value passed to setAlpha; getAlpha returns this field rather than asking the window.
    */
   float              alpha = 1.0f;

   CustomTitle   customTitle   = null;
   boolean       showCloseBox  = true;
   boolean       showGrowBox   = false;
   RectanglePainter rectPainter;
   RectanglePainter growRectPainter;

   private JFrame parentFrame = null;

   private final JLayer<JComponent> layer;
   /**
    * Kept as a field so setResizable and setCloseVisible can forward their state to the layer UI.
    */
   private final HeadlessLayerUI    layerUI;

   /**
    * The translucency-capable graphics configuration, the zero-alpha background and
    * setWindowOpaque(false) together let areas the content leaves unpainted show through.
    */
   private NHeadlessPopupDev(JFrame parentFrame, boolean alwaysOnTop) {
      super(parentFrame, "", false, AWTUtilitiesWrapper.getTranslucencyCapableGC());
      this.parentFrame = parentFrame;
      setAlwaysOnTop(alwaysOnTop);
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);

      // setUndecorated throws once the dialog is displayable, so it has to run here, during
      // construction.
      setUndecorated(true);
      setBackground(new Color(0,0,0,0));
      setLayout(new BorderLayout(0, 0));

      AWTUtilitiesWrapper.setWindowOpaque(this, false);

      this.fHudPanel = new TransparentPanel();
      this.fHudPanel.setLayout(new BorderLayout(0, 0));
      layer   = new JLayer<>(fHudPanel);
      layerUI = new HeadlessLayerUI(this);
      layer.setUI(layerUI);
      add(layer, BorderLayout.CENTER);
   }

   public NHeadlessPopupDev(JFrame parentFrame, JComponent ipanel, int xloc, int yloc) {
      this(parentFrame, ipanel, xloc, yloc, null, true);
   }

   public NHeadlessPopupDev(JFrame parentFrame, JComponent ipanel, int xloc, int yloc, String title) {
      this(parentFrame, ipanel, xloc, yloc, title, true);
   }


   /**
    * The popup's right edge is placed at xloc and its top at yloc; for example, xloc 200 with a
    * packed width of 180 puts the window's left edge at x 20.
    */
   public NHeadlessPopupDev(JFrame parentFrame, JComponent ipanel, int xloc, int yloc, String title,
                            boolean alwaysOnTop)
   {
      this(parentFrame, alwaysOnTop);

      fComponentActual = ipanel;

      // Goes to the overridden setOpaque, so it changes fHudPanel, not the window.
      setOpaque(false);

      rectPainter = new RectanglePainter();
      rectPainter.setRounded(true);
      rectPainter.setRoundHeight(15);
      rectPainter.setRoundWidth(15);
      // Black at alpha 150 of 255 gives a dark, partly see-through fill; the larger right and
      // bottom insets leave room for the shadow drawn below and to the right.
      rectPainter.setFillPaint(new Color(0x0, 0x0, 0x0, 150));
      rectPainter.setInsets(new Insets(7, 7, 12, 12));

      // A 10 px soft shadow in 16 brush steps of black at alpha 50, offset 1 px right and 1 px
      // down.
      final ShadowPathEffect shadow = new ShadowPathEffect();
      rectPainter.setAreaEffects(shadow);
      shadow.setEffectWidth(10);
      shadow.setBrushColor(new Color(0x0,0x0,0x0,50));
      shadow.setShouldFillShape(true);
      shadow.setOffset(new Point2D.Float(1f, 1f));
      shadow.setBrushSteps(16);

      growRectPainter = new RectanglePainter();
      growRectPainter.setRounded(true);
      growRectPainter.setRoundHeight(15);
      growRectPainter.setRoundWidth(15);
      growRectPainter.setStyle(AbstractAreaPainter.Style.OUTLINE);
      growRectPainter.setBorderWidth(4f);
      growRectPainter.setInsets(new Insets(7, 7, 12, 12));

      JXPanel contentPanel = new JXPanel();
      final String layoutConstraints = "insets 10 15 20 20, fill";//no grow here. sub child will grow to fill canvas
      contentPanel.setLayout(new MigLayout(layoutConstraints));
      contentPanel.setBackgroundPainter(rectPainter);
      // With a null title no CustomTitle is created, customTitle stays null and the dialog title
      // stays the empty string given to super.
      if (title != null){
         customTitle = new CustomTitle(new ShelfTitleAdapter(title));
         customTitle.setTitleColor(Color.WHITE);
         customTitle.setAlpha(1f);
         contentPanel.add(customTitle, "top, gapbottom 0, growx, center,  hmin min+10px, hmax pref, wrap");
         setTitle(title);
      }
      contentPanel.add(ipanel, "gaptop 0, grow,"+"center");
      // Resolves to the JComponent overload below, so the panel goes inside fHudPanel, and the
      // pack there sizes the window before its size is read.
      setContentPane(contentPanel);
      // This is the dialog's real content pane, which holds the layer and therefore the new panel,
      // so its preferred size is the whole popup's.
      Dimension dim = getContentPane().getPreferredSize();

      //set the location, but move it to the left by the width of the panel
      setLocation(new Point(xloc - dim.width, yloc));
      setResizable(false);
   }

   public JFrame getJFrame() {
      return parentFrame;
   }

   /**
    * Keeps the window and the layer UI's resize handling in agreement.
    */
   @Override public void setResizable(boolean b) {
      super.setResizable(b);
      layerUI.setResizable(b);

   }

   public void setCloseVisible(final boolean closeVisible) {
      layerUI.setClosable(closeVisible);
   }

   /**
    * Stores the value and applies it as whole-window opacity, where 0 is invisible and 1 is
    * opaque.
    */
   public void setAlpha(float alpha){
      this.alpha = alpha;
      AWTUtilitiesWrapper.setWindowOpacity(this, this.alpha);
   }

   public float getAlpha(){
      return alpha;
   }

   public JComponent getComponentActual(){
      return fComponentActual;
   }

   /**
    * Takes a JComponent, so it overloads rather than replaces JDialog's setContentPane(Container);
    * the dialog's real content pane keeps holding the layer. The old child is removed first so the
    * center slot holds one component, and pack resizes the window to the new preferred size.
    */
   public void setContentPane(JComponent contentPane) {
      if (null != fContentPane) {
         fHudPanel.remove(fContentPane);
      }
      fContentPane = contentPane;
      fContentPane.setOpaque(false);
      fHudPanel.add(fContentPane, BorderLayout.CENTER);
      pack();
   }


   /**
    * Redirected to fHudPanel; the window's own transparency is set in the private constructor.
    */
   public void setOpaque(boolean opaque) {
      fHudPanel.setOpaque(opaque);
   }

   /**
    * Calls to toFront have no effect on this popup; superToFront is the way to raise it.
    */
   public void toFront() {
      //do nothing
   }

   public void superToFront() {
      super.toFront();
   }

   /**
    * Writes absolute pixels and sets SavedPercent to false so loadLayout will not rescale them;
    * with name "Pop" the keys are PopLayoutID, PopSavedPercent, PopWX, PopWY, PopWH and PopWW.
    */
   public void saveLayout(final String name, SettingsData layout) {
      // save common properties
      layout.put(name + "LayoutID", getLayoutID());
      layout.put(name + "SavedPercent", Boolean.FALSE.toString());

      // get values
      Point windowLocation = new Point(this.getX(), this.getY());
      Dimension windowSize = getSize();

      int height = (int) windowSize.getHeight();
      int width = (int) windowSize.getWidth();
      int x = windowLocation.x;
      int y = windowLocation.y;

      // save values
      layout.put(name + "WX", Integer.toString(x));
      layout.put(name + "WY", Integer.toString(y));
      layout.put(name + "WH", Integer.toString(height));
      layout.put(name + "WW", Integer.toString(width));
   }

   /**
    * A missing SavedPercent flag counts as true, so values are then read as thousandths of the
    * screen: WX 500 on a 1920 px wide screen becomes x 960. Missing coordinate keys fall back to
    * the current position and size.
    */
   public void loadLayout(String name, SettingsData layout) {
      // see if it was saved as a percentage
      boolean savedAsPercent = layout.getBoolean(name + "SavedPercent", true);

      try {
         Properties props = layout.getProperties();
         // The thrown exception is caught below and printed, so with no properties the window is
         // left as it was.
         if (props == null) {
            throw new NullPointerException("Could not read layout");
         }

         Dimension windowSize = this.getSize();
         int x = layout.getInt(name + "WX", getX());
         int y = layout.getInt(name + "WY", getY());
         int height = layout.getInt(name + "WH", windowSize.height);
         int width = layout.getInt(name + "WW", windowSize.width);

         // If it was saved as a percentage, we need to turn it back into pixels
         // based on the current screen size
         if (savedAsPercent) {
            // Get the current screen size...
            Dimension screenSize = ILFrame.getScreenSize();
            x = (int) ((x / 1000f) * screenSize.getWidth());
            y = (int) ((y / 1000f) * screenSize.getHeight());
            // Negative coordinates are replaced by 20 only in the scaled branch; pixel values
            // saved by saveLayout are used unchanged.
            if (x < 0) {
               x = 20;
            }
            if (y < 0) {
               y = 20;
            }

            width = (int) ((width / 1000f) * screenSize.getWidth());
            height = (int) ((height / 1000f) * screenSize.getHeight());
         }

         Point windowLocation = new Point(x, y);
         setLocation(windowLocation);
         setSize(new Dimension(width, height));
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Saves under getLayoutID() plus "Default", giving keys such as NHeadLessDefaultWX, and
    * persists them only when a master user exists.
    */
   public void saveDefaultLayout() {
      // save common properties
      String windowID = this.getLayoutID();

      SettingsData defaultFrameLayout = new SettingsData(0, windowID + "Default", true);
      saveLayout(windowID + "Default", defaultFrameLayout);

      DataSource userData = UserData.getMasterUser();
      if (null != userData) {
         userData.saveSetting(defaultFrameLayout);
      }
   }

   /**
    * Looks up the same "Default" entry in settings collection 0 and deletes it; a missing user,
    * collection or entry makes this do nothing.
    */
   public void removeDefaultLayout() {
      String windowID = this.getLayoutID();
      DataSource userData = UserData.getMasterUser();
      if (null != userData) {
         SettingsCollection setColl = UserData.getMasterUser().getSettingsCollection(0);
         if (null != setColl) {
            SettingsData settingsData = setColl.get(windowID + "Default");
            if (null != settingsData) {
               userData.deleteSetting(settingsData);
            }
         }
      }
   }


   /**
    * Unless a subclass overrides this, every popup of this class saves under the same ID and so
    * shares one default layout.
    */
   public String getLayoutID() {
      return "NHeadLess";
   }

   /**
    * Moves first, then tests the new bounds against each screen using the current size.
    */
   public void setLocation(int x, int y){
      super.setLocation(x,y);
      Point sPoint = new Point(x,y);
      if (parentFrame != null) {
      }
      boolean onScreen = false;
      // go through every screen and see if this location is on the screen
      GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
      GraphicsDevice []gs = ge.getScreenDevices();
      for (int j = 0; j < gs.length; j++) {
         GraphicsDevice gd = gs[j];
         GraphicsConfiguration gc = gd.getDefaultConfiguration();

         Rectangle rect = gc.getBounds();
         // Only raster screens count, so printer and image-buffer devices never make a location
         // valid.
         if (gd.getType() == GraphicsDevice.TYPE_RASTER_SCREEN) {
            if (rect.intersects(sPoint.x, sPoint.y, getWidth(), getHeight()) || rect.contains(sPoint)) {
               onScreen = true;
               break;
            }
         }
      }

      // Example of the fallback: with a center point of (960, 540) and a size of 300×200, the
      // window moves to (810, 440).
      if (onScreen) {
         super.setLocation(x, y);
      } else {
         // off every screen: center on the graphics environment
         Point centerPoint = ge.getCenterPoint();

         Dimension paneSize = getSize();
         sPoint = new Point(centerPoint.x - (paneSize.width / 2), centerPoint.y - (paneSize.height / 2));

         super.setLocation( sPoint.x, sPoint.y);
      }
   }

   /**
    * Exposes the protected processWindowEvent so outside code can push events through this
    * dialog's normal window-event handling.
    */
   public void doProcessWindowEvent(WindowEvent windowEvent) {
      processWindowEvent(windowEvent);
   }

   /**
    * On Unix the panel's area is cleared to fully transparent pixels instead of being filled; on
    * other systems the normal background painting is kept.
    */
   static class TransparentPanel extends JPanel{

      protected void paintComponent(Graphics g){
         if (!OSUtil.isUnix()) {
            super.paintComponent(g);
            return;
         }

         // Works on a copy of the Graphics so the Clear composite does not carry over to later
         // painting, and the copy is disposed afterwards.
         Graphics2D g2 = (Graphics2D)g.create();
         GraphicUtil.installAntiAliasing(g2);
         g2.setComposite(AlphaComposite.Clear);
         g2.fillRect(0, 0, getWidth(), getHeight());
         g2.dispose();
      }

   }

   /**
    * Demo: shows a titled, resizable popup of sample controls at (200, 200), with an unshown
    * JFrame as its parent.
    */
   public static void main(String[] args) {
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            final JPanel testPanel = new JPanel(new MigLayout());
            testPanel.setOpaque(false);

            final NColoredButton ncb = new NColoredButton("TNColoredButton");
            ncb.setBackground(Color.green);
            ncb.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  System.out.println("button ncb pressed");
               }
            });

            final NColoredToggleButton ntcb = new NColoredToggleButton("NColoredToggleButton");
            ntcb.setBackground(Color.green);
            ntcb.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  System.out.println("button ntcb pressed");
               }
            });

            final JLabel   label = new JLabel("NHeadLessPopup");
            label.setForeground(Color.white);

            final JRadioButton radio = new JRadioButton("Radio");
            radio.setForeground(Color.white);
            radio.setOpaque(false);

            testPanel.add(new JButton("JButton"), "wrap");
            testPanel.add(ntcb, "wrap");
            testPanel.add(ncb, "wrap");
            testPanel.add(radio, "wrap");
            testPanel.add(new JTextField("To whom it..."));

            final JFrame parent = new JFrame();

            final NHeadlessPopupDev hFrame = new NHeadlessPopupDev(parent, testPanel, 200, 200, "NHeadLessPopup");
            hFrame.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            hFrame.setResizable(true);
            hFrame.setVisible(true);

         }
      });
   }
}
