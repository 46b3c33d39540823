/*
 * Overlays a panel so that, while locked, it is shown blurred under one centred button and
 * consumes mouse input not aimed at that button. Pressing the button unlocks it, and a mouse
 * press, release or click inside the 20-by-20 pixel corner marker painted at the bottom right
 * locks it again. The glass pane doubles as the lock indicator: setLocked shows it when locked,
 * hides it when unlocked, and fires a LOCKED property change to the listener registered through
 * the constructor. installUI must run before any lock change takes effect, since setLocked does
 * nothing while no layer is installed.
 */
package com.rentazo.fa.view.tm.confirm;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.plaf.LayerUI;

import net.miginfocom.swing.MigLayout;

public class ClickToModifyLayerUI extends LayerUI<JPanel> implements ActionListener
{
  private static ResourceHandler resourceHandler = ResourceManager.getResourceHandler("com.rentazo.fa.resources.ImageBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
  private Icon lockImageIcon = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/glocked.svg", 16);
  private static final String CMD_EDIT = "click.to.edit";
  /**
   * Property name for lock changes; setLocked always sends the opposite of the new value as the
   * old value.
   */
  static final String LOCKED = "property.modify.lock";
  /**
   * Applied to the whole snapshot of the view each time the locked layer paints.
   */
  private final BufferedImageOp imageOp;
  /**
   * Offscreen snapshots are reused across paints and reallocated only when the layer or button
   * size changes.
   */
  private BufferedImage blurBuffer;
  private BufferedImage clickBuffer;
  private final JButton enableEdit = new JButton("<html><body>Using Grid Values<p>Click to Modify</body></html>");
  private JLayer<JComponent> jlayer;
  /**
   * Starts true to match the glass pane being made visible in installUI.
   */
  private boolean isLocked = true;
  /**
   * Once true, neither the button nor setEditEnabled can unlock the layer, and nothing in this
   * class clears it.
   */
  private boolean isPermanentlyLocked = false;

  public ClickToModifyLayerUI(PropertyChangeListener propertyChangeListener)
  {
    if (propertyChangeListener instanceof OverridePanel && !((OverridePanel)propertyChangeListener).isPermanentlyLocked())
    {
      isPermanentlyLocked = true;
      enableEdit.setIcon(lockImageIcon);
      enableEdit.setVerticalTextPosition(SwingConstants.BOTTOM);
      enableEdit.setHorizontalTextPosition(SwingConstants.CENTER);
      enableEdit.setText("<html><body> Grid Values Locked </body><html>");
    }

    enableEdit.setActionCommand(CMD_EDIT);
    enableEdit.setMinimumSize(new Dimension(127, 106));
    enableEdit.addActionListener(this);

    // Nine equal weights of 1/9 make each output pixel the mean of its 3x3 neighbourhood;
    // EDGE_NO_OP leaves the one-pixel border unblurred.
    float ninth = 1f / 9f;
    float[] blurKernel = {ninth, ninth, ninth, ninth, ninth, ninth, ninth, ninth, ninth};

    imageOp = new ConvolveOp(new Kernel(3, 3, blurKernel), ConvolveOp.EDGE_NO_OP, null);

    // A null listener is accepted and simply not registered.
    if (propertyChangeListener != null)
    {
      addPropertyChangeListener(LOCKED, propertyChangeListener);
    }
  }

  /**
   * Removes every listener registered for LOCKED, walking a snapshot of them taken before any
   * removal.
   */
  public void dispose()
  {
    List<PropertyChangeListener> listeners = ImmutableList.copyOf(getPropertyChangeListeners(LOCKED));
    for (PropertyChangeListener listener : listeners)
    {
      removePropertyChangeListener(LOCKED, listener);
    }
  }

  @Override
  public void installUI(JComponent c)
  {
    super.installUI(c);
    jlayer = (JLayer<JComponent>)c;
    // The mask limits eventDispatched to mouse button and enter/exit events, not motion.
    jlayer.setLayerEventMask(AWTEvent.MOUSE_EVENT_MASK);
    // The button sits centred in a zero-inset MigLayout on the glass pane; a visible glass pane
    // means locked.
    jlayer.getGlassPane().setLayout(new MigLayout("ins 0"));
    jlayer.getGlassPane().add(enableEdit, "push, ax center");
    jlayer.getGlassPane().setVisible(true);
  }

  @Override
  public void uninstallUI(JComponent c)
  {
    // Clearing the mask stops further mouse events from reaching eventDispatched.
    super.uninstallUI(c);
    ((JLayer<JComponent>)c).setLayerEventMask(0);
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    // Only the button's own command unlocks, and only when not permanently locked.
    if (e.getActionCommand().equals(CMD_EDIT))
    {
      if(!isPermanentlyLocked)
        setLocked(false);
    }
  }

  /**
   * Changes the lock only when the requested state differs from the current one, so no LOCKED
   * event fires for a no-op.
   */
  public void setEditEnabled(boolean isEditEnabled)
  {
    if(!isPermanentlyLocked)
    {
      if(!isLocked && !isEditEnabled)
        setLocked(true);
      else if (isLocked && isEditEnabled)
        setLocked(false);
    }
  }

  public boolean isEditEnabled()
  {
    return !isLocked;
  }

  /**
   * Without an installed layer the request is dropped and isLocked keeps its value, so calls
   * before installUI have no effect.
   */
  private void setLocked(boolean isLocked)
  {
    if (jlayer == null)
    {
      return;

    }
    // Glass pane visibility must follow the flag, because while visible it holds the button drawn
    // over the blur.
    jlayer.getGlassPane().setVisible(isLocked);
    this.isLocked = isLocked;
    firePropertyChange(LOCKED, !isLocked, isLocked);
  }

  @Override
  public void eventDispatched(AWTEvent e, JLayer<? extends JPanel> l)
  {
    // While unlocked, only presses, releases and clicks inside the corner marker are acted on; all
    // other events pass through.
    if (!isLocked)
    {
      if (e instanceof MouseEvent)
      {
        MouseEvent me = (MouseEvent)e;
        switch (me.getID())
        {
          case MouseEvent.MOUSE_CLICKED:
          case MouseEvent.MOUSE_PRESSED:
          case MouseEvent.MOUSE_RELEASED:
            // A mouse event in the bottom-right corner relocks the layer
            Rectangle rect = new Rectangle(l.getWidth() - 20, l.getHeight() - 20, 20, 20);
            // Events from child components carry child coordinates, so they are converted to layer
            // space before the hit test; on a 300x200 layer the marker covers x 280-299, y
            // 180-199.
            if (me.getComponent() != l)
            {
              me = SwingUtilities.convertMouseEvent(me.getComponent(), me, l);
            }
            if (rect.contains(me.getX(), me.getY()))
            {
              setLocked(true);
              // Consuming keeps the relocking click from also reaching the component beneath.
              me.consume();
              return;
            }
        }

      }
      return;
    }

    // While locked, any mouse event not aimed at the button is consumed so the underlying panel
    // cannot be used.
    if (e instanceof MouseEvent)
    {
      MouseEvent me = (MouseEvent)e;
      if (me.getComponent() != enableEdit)
      {
        me.consume();
        return;
      }
      super.eventDispatched(e, l);
    }
  }

  @Override
  public void paint(Graphics g, JComponent c)
  {
    // Paint the view.
    int w = c.getWidth();
    int h = c.getHeight();

    // A zero-size layer cannot back a buffer, so nothing is painted.
    if (w == 0 || h == 0)
    {
      return;
    }


    if (!isLocked)
    {
      super.paint(g, c);
      paintClose(g, c);
      return;
    }

    if (blurBuffer == null || blurBuffer.getWidth() != w || blurBuffer.getHeight() != h)
    {
      blurBuffer = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    }

    if (clickBuffer == null || clickBuffer.getWidth() != enableEdit.getWidth() || clickBuffer.getHeight() != enableEdit.getHeight())
    {
      clickBuffer = new BufferedImage(enableEdit.getWidth(), enableEdit.getHeight(), BufferedImage.TYPE_INT_ARGB);
    }

    Graphics2D g2d = blurBuffer.createGraphics();
    // The snapshot uses the caller's clip, so only the region being repainted is refreshed in the
    // buffer.
    g2d.setClip(g.getClip());
    super.paint(g2d, c);
    g2d.dispose();

    g2d = clickBuffer.createGraphics();
    // Clearing to fully transparent keeps the previous frame of the button from showing through.
    g2d.setBackground(new Color(0, 0, 0, 0));
    g2d.clearRect(0, 0, clickBuffer.getWidth(), clickBuffer.getHeight());
    enableEdit.paintAll(g2d);
    g2d.dispose();
    Graphics2D g2 = (Graphics2D)g;
    // The blurred view is drawn first and the sharp button copy on top at the button's
    // coordinates.
    g2.drawImage(blurBuffer, imageOp, 0, 0);
    g2.drawImage(clickBuffer, enableEdit.getX(), enableEdit.getY(), null);
  }

  /**
   * Draws a dark green triangle over the lower-right half of the 20x20 corner square, a dark green
   * one-pixel border round the layer and a dark red dot; with the 20-pixel square the dot starts
   * 10 pixels in from the square's top-left and is 8 by 8. The colour is restored, but the
   * antialiasing hint stays set.
   */
  private void paintClose(Graphics g, JComponent c)
  {
    Graphics2D g2d = (Graphics2D)g;
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    Rectangle rect = new Rectangle(c.getWidth() - 20, c.getHeight() - 20, 20, 20);
    Color oldColor = g2d.getColor();

    g2d.setColor(Color.GREEN.darker());
    Polygon p = new Polygon();
    p.addPoint(rect.x, rect.y + rect.height);
    p.addPoint(rect.x + rect.width, rect.y);
    p.addPoint(rect.x + rect.width, rect.y + rect.height);
    g2d.fillPolygon(p);

    g2d.drawRect(0, 0, c.getWidth() - 1, c.getHeight() - 1);

    g2d.setColor(Color.RED.darker());
    g2d.fillOval(rect.x + rect.width / 2, rect.y + rect.height / 2, rect.width / 2 - 2, rect.height / 2 - 2);

    g2d.setColor(oldColor);
  }

  void setEnableEditName(String qaName)
  {
    if(enableEdit != null)
    {
      enableEdit.setName(qaName);
    }
  }

}
