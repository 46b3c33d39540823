/*
 * Covers a JLayer with a locked overlay and blocks its input. While locked, paint draws
 * translucent diagonal stripes and a red banner with the display text over the component.
 * eventDispatched consumes mouse events and any key event except a few menu shortcuts. A double
 * click unlocks and notifies the layer's property change listeners under LOCKED_PROPERTY; in lock
 * panel mode 2 it also schedules a relock on a single-thread executor, which hops back to the
 * event thread to lock again. setLocked uses the layer saved by installUI, so installUI must run
 * first; uninstallUI shuts the executor down, and a later installUI builds a new one.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.ThreadFactories;

import java.awt.AWTEvent;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.SwingUtilities;
import javax.swing.plaf.LayerUI;

import sun.swing.SwingUtilities2;

public class LockedLayerUI extends LayerUI<JComponent> {
    private BufferedImage mOffscreenImage;
    private BufferedImageOp mOperation;
    protected Map desktopHints;
    private AtomicBoolean locked = new AtomicBoolean(false);
    private ScheduledExecutorService relockExecutor;
    private ScheduledFuture<?> relockFutureTask;
    /**
     * The 60-second default is replaced in the constructor by the relock delay from the
     * order-entry settings.
     */
    private long relockDelay = 60; //seconds till relock
    /**
     * Only mode 2 arms the automatic relock after a double-click unlock.
     */
    private int lockPanelMode = 1;


    public static final String LOCKED_PROPERTY = "window_lock_state";
    private JLayer jlayer;
    private String displayText = "Trading Locked";
    CopyOnWriteArrayList<PropertyChangeListener> myListeners = new CopyOnWriteArrayList<PropertyChangeListener>();
    Color stripeColor;
    Color blurBackground;
    Color messageBackgroundColor;
    Color messageForgroundColor;

    public LockedLayerUI() {
        // Each of the nine weights is 1/9, summing to 1, so the 3x3 box blur keeps overall
        // brightness; EDGE_NO_OP copies border pixels unchanged.
        float ninth = 1.0f / 9.0f;
        float[] blurKernel =
            {
                ninth, ninth, ninth,
                ninth, ninth, ninth,
                ninth, ninth, ninth
            };
        mOperation = new ConvolveOp(new Kernel(3, 3, blurKernel),
                                    ConvolveOp.EDGE_NO_OP, null);
        lockPanelMode = OESettingsData.getLockedOrderPanelMode();
        relockDelay = OESettingsData.getReLockPanelDelaySeconds();

        relockExecutor = newRelockExecutor();


    }

    /**
     * The event mask decides which events reach eventDispatched: input events while locked, none
     * once unlocked. No repaint or notification happens here; callers do that.
     */
    public void setLocked(boolean locked) {
        this.locked.set(locked);
        if (locked) {
            jlayer.setLayerEventMask(AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK |
                                     AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK);
        } else {
            jlayer.setLayerEventMask(0);
        }
    }

    public boolean isLocked() {
        return locked.get();
    }

    private ScheduledExecutorService newRelockExecutor() {
        return Executors.newSingleThreadScheduledExecutor(ThreadFactories.newFactory(getClass().getSimpleName() + "Relock Tasks"));
    }

    /**
     * Reads the desktop's font rendering hints; paint applies them only when desktopHints is
     * non-null.
     */
    private void initPrivate() {
        Toolkit tk = Toolkit.getDefaultToolkit();
        desktopHints = (Map)tk.getDesktopProperty("awt.font.desktophints");
    }

    @Override public void installUI(JComponent c) {
        super.installUI(c);
        jlayer = (JLayer)c;
        // A shut-down executor rejects new tasks, so a reinstall after uninstallUI needs a fresh
        // one before any relock is scheduled.
        if (relockExecutor.isShutdown()) {
            relockExecutor = newRelockExecutor();
        }
        initColors(c);
    }

    @Override public void uninstallUI(JComponent c) {
        jlayer = (JLayer)c;
        jlayer.setLayerEventMask(0);
        // shutdownNow cancels a pending relock so it cannot fire on a layer that has been
        // detached.
        relockExecutor.shutdownNow();
        super.uninstallUI(c);
    }

    private void initColors(JComponent c) {
        stripeColor = new Color(java.awt.Color.black.getRed(), java.awt.Color.black.getGreen(),
                                java.awt.Color.black.getBlue(), 75);
        blurBackground = new Color(java.awt.Color.black.getRed(), java.awt.Color.black.getGreen(),
                                   java.awt.Color.black.getBlue(), 75);
        if (c != null) {
            Color backgroundColor = c.getBackground() != null ? c.getBackground() :
                                    LookAndFeelUtil.getCurrentTheme().getBaseColor();
            // Below 60 on ImageUtil's luminosity scale the background counts as dark and gets
            // white stripes at alpha 50; lighter backgrounds get black stripes at alpha 75.
            // blurBackground gets alpha 0 in both branches.
            int luminance = ImageUtil.getLuminosity(backgroundColor);
            if (luminance < 60) {
                stripeColor = new Color(Color.white.getRed(), Color.white.getGreen(),
                                        Color.white.getBlue(), 50);
                blurBackground =
                    new Color(Color.white.getRed(), Color.white.getGreen(), Color.white.getBlue(),
                              0);
            } else {
                stripeColor = new Color(java.awt.Color.black.getRed(),
                                        java.awt.Color.black.getGreen(),
                                        java.awt.Color.black.getBlue(), 75);
                blurBackground =
                    new Color(java.awt.Color.black.getRed(), java.awt.Color.black.getGreen(),
                              java.awt.Color.black.getBlue(), 0);
            }
        }


        messageBackgroundColor = new Color(java.awt.Color.red.getRed(), java.awt.Color.red.getGreen(),
                                           java.awt.Color.red.getBlue(), 180);
        messageForgroundColor = java.awt.Color.white;

    }

    @Override public void eventDispatched(AWTEvent e, JLayer<? extends JComponent> l) {
        if (!isLocked()) {
            return;
        }

        // Motion, wheel and single clicks all land here too; every mouse event is consumed,
        // including the unlocking double click, so no click reaches the component while locked.
        if (e instanceof MouseEvent) {
            if (((MouseEvent)e).getClickCount() >= 2) {
                //if user clicked twice, unlock
                setLocked(false);
                // Listeners receive old value true and new value false.
                notifyListeners(l, false);
                if (lockPanelMode == 2) {
                  _delayLock(l);
                }
                l.repaint();
            }

            ((MouseEvent)e).consume();

        }


        else if (isLocked() && e instanceof InputEvent) {
            // With the mask set in setLocked, key events are what reach this branch; any key event
            // that allowGlobals rejects is consumed.
            if (e instanceof KeyEvent) { //let the global menu shortcuts through
                if (!allowGlobals((KeyEvent)e)) {
                    ((InputEvent)e).consume();
                }
            } else {
                ((InputEvent)e).consume();
            }
        }
    }

    /**
     * Passes only KEY_PRESSED events whose modifiers exactly equal the menu shortcut mask and
     * whose key is M, H, N or S. Ctrl+Shift+S fails the modifier test, and KEY_TYPED or
     * KEY_RELEASED events are always refused.
     */
    private boolean allowGlobals(KeyEvent ke) {
        boolean allowIt = false;
        if (ke.getID() == KeyEvent.KEY_PRESSED &&
            ke.getModifiers() == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) {
            allowIt =
                    (ke.getKeyCode() == KeyEvent.VK_M || ke.getKeyCode() == KeyEvent.VK_H ||
                     ke.getKeyCode() == KeyEvent.VK_N || ke.getKeyCode() == KeyEvent.VK_S);
        }
        return allowIt;
    }


    /**
     * Calls the layer's own property change listeners directly, with the old value as the negation
     * of the new one; a null layer notifies nobody.
     */
    private void notifyListeners(JLayer<? extends JComponent> l, boolean locked) {
        if (l != null) {
            for (PropertyChangeListener cl : l.getPropertyChangeListeners()) {
                cl.propertyChange(
                    new PropertyChangeEvent(l, LOCKED_PROPERTY, !locked, locked));
            }
        }
    }

    public void addMyPropertyChangeListener(PropertyChangeListener l) {

    }

    public void removeMyPropertyChangeListener(PropertyChangeListener l) {
        myListeners.remove(l);
    }

    /**
     * Does nothing before installUI has saved a layer.
     */
    public void delayLock() {
        if (jlayer != null) {
        _delayLock(jlayer);
        }
    }


    private void _delayLock(final JLayer<? extends JComponent> jlayer) {
        // Cancelling the previous task keeps one relock pending, so each call restarts the full
        // delay; cancel(false) leaves a task that is already running alone.
        if (relockFutureTask != null) {
            relockFutureTask.cancel(false);
        }
        relockFutureTask =
                relockExecutor.schedule(() -> {
                    // The timer runs on the executor thread, so the lock, the notification and the
                    // repaint are passed to the Swing event thread.
                    SwingUtilities.invokeLater(() -> {
                        setLocked(true);
                        notifyListeners(jlayer, true);
                        jlayer.repaint();
                    });
                },
                                        relockDelay, TimeUnit.SECONDS);
    }


    @Override
    public void paint(Graphics g, JComponent c) {

        if (!isLocked()) {
            super.paint(g, c);
            return;
        }
        int w = c.getWidth();
        int h = c.getHeight();
        int xx = 0;
        int yy = 0;

        // Horizontal gap between stripes, 56 pixels before display scaling.
        int space = ScaleUtil.deriveSize(56);
        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                                         RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        if (desktopHints != null) {
            ((Graphics2D)g).addRenderingHints(desktopHints);
        }


        // A zero width or height draws nothing, not even the component.
        if (w == 0 || h == 0) {
            return;
        }
        // Only create the offscreen image if the one we have
        // is the wrong size.
        if (mOffscreenImage == null || mOffscreenImage.getWidth() != w ||
            mOffscreenImage.getHeight() != h) {
            mOffscreenImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        }

        // The component is painted into the offscreen image under the same clip, and that image's
        // graphics supply the font metrics for the banner.
        Graphics2D ig2 = mOffscreenImage.createGraphics();
        ig2.setClip(g.getClip());
        super.paint(ig2, c);//paints all the subcomponents
        FontMetrics fm = SwingUtilities2.getFontMetrics(c, ig2);

        int sw = SwingUtilities2.stringWidth(c, fm, displayText);
        int cx = w / 2;
        int cy = h / 2;
        int hT = fm.getHeight() / 2;

        ig2.setColor(blurBackground);
        ig2.fillRect(0, 0, w, h);
        ig2.dispose();
        Graphics2D g2 = (Graphics2D)g;
        // The component is painted again onto the real graphics, and the stripes and banner follow
        // on top of it.
        super.paint(g2, c);
        int l = h;
        //diagonal stripes over the component
        g2.setColor(stripeColor);
        g2.setStroke(new BasicStroke(3));
        int y = yy;
        // Each line runs from (x, 0) to (x + h, h) at 45 degrees, starting at x = -h so the
        // lower-left corner is covered. Example: w = 200, h = 100, space = 56 gives x = -100, -44,
        // 12, ..., 348 (nine lines), stopping at 404, which is not below 356.
        int x = xx - l;
        while (x < l + w + space) {
            g2.drawLine(x, y, x + l, y + h);
            x += space;
        }

        // A null or empty display text skips the banner, but the stripes are still drawn.
        if (displayText != null && displayText.length() > 0) {


            if (desktopHints != null) {
                ((Graphics2D)g).addRenderingHints(desktopHints);
            }

            messageBackgroundColor =
                    new Color(java.awt.Color.red.getRed(), java.awt.Color.red.getGreen(),
                              java.awt.Color.red.getBlue(), 180);
            g2.setColor(messageBackgroundColor);
            // The banner pads the text by 20 pixels on each side and 10 above and below, centred
            // on the component; with sw = 100 and w = 300 it spans x from 80 to 220. The baseline
            // cy - hT + ascent centres the text vertically.
            g2.fillRect(cx - sw / 2 - 20, cy - hT - 10, sw + 40, fm.getHeight() + 20);
            g2.setColor(messageForgroundColor);
            g2.drawString(displayText, cx - sw / 2, cy - hT + fm.getAscent());
        }
    }

    public void setDisplayText(String value) {
        this.displayText = value;
    }

    public static interface SetLockInterfaceMethod {
        public void setLockedMethod(boolean locked);

    }
}
