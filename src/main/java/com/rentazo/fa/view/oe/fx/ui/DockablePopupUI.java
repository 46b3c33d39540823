/*
 * Adds a pop-out panel to a layered component. Clicking a 15-pixel triangle in the component's
 * bottom-right corner opens the supplied content in one of two places: a plain JDialog, or a
 * floating view of the docking root when a RootWindow is set. Subclasses call addPopupBehavior
 * first to register the mouse, motion and key listeners. The listeners and paintLayer act only
 * while the component is enabled and not docked. Placement comes from getLocationAndSize, is saved
 * through DialogSettings under settingsKey on close, and is skipped when Shift was held.
 */
package com.rentazo.fa.view.oe.fx.ui;

import com.rentazo.fa.view.common.ui.DialogSettings;
import com.rentazo.fa.view.common.ui.docking.Dockable;
import com.rentazo.fa.view.common.ui.docking.DockingUtils;
import com.rentazo.fa.view.common.ui.docking.DynamicView;
import com.rentazo.fa.view.util.ScreenBoundsUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Stroke;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.infonode.docking.FloatingWindow;
import net.infonode.docking.RootWindow;

public abstract class DockablePopupUI extends AnimationLayerUI implements Dockable {
    private static final int HEIGHT_OF_MENU_BAR = 35;
    public static final String WINDOW_KEY = "WINDOW_KEY";
    public static final String UI_KEY = "UI_KEY";
    /**
     * Open popup dialog, or null when none is open; close disposes and clears it, and setSize and
     * setLocation require it to be non-null.
     */
    JDialog dlg;
    FloatingWindow fw;
    /**
     * Set while Shift is held in the component and cleared by every getLocationAndSize call, so it
     * affects only one opening.
     */
    boolean isShiftKeyDown = false;
    JPanel dialogContent;
    String settingsKey;
    RootWindow rootWindow;

    String title = "";
    String key = null;
    String viewId = null;
    private boolean isDocked = false;
    private boolean isDockable = true;

    public DockablePopupUI(JComponent component) {
        super(component);
    }

    public void setAll(RootWindow rootWindow, String title, String key) {
        setRootWindow(rootWindow);
        setTitle(title);
        setKey(key);
    }

    public RootWindow getRootWindow() {
        return rootWindow;
    }

    public void setRootWindow(RootWindow rootWindow) {
        this.rootWindow = rootWindow;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public boolean isDocked() {
        return isDocked;
    }

    @Override
    public void setDocked(boolean docked) {
        isDocked = docked;
    }

    public boolean isDockable() {
        return isDockable;
    }

    public void setDockable(boolean dockable) {
        isDockable = dockable;
    }

    /**
     * The grip is clickable, changes the cursor and is painted only while this returns true.
     */
    private boolean isActive() {
        return getComponent().isEnabled() && !isDocked;
    }

    /**
     * Must run before the grip does anything: it stores the content and settings key and takes
     * viewId, the floating view's id, from the content's class.
     */
    protected void addPopupBehavior(JPanel dialogContent, String settingsKey) {
        this.dialogContent = dialogContent;
        this.settingsKey = settingsKey;
        viewId = dialogContent.getClass().getCanonicalName();

        component.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                if (!isActive())
                    return;
                if (getPolygon().contains(e.getPoint())) {
                    DockablePopupUI dpui = DockablePopupUI.this;
                    // Any open popup is closed first, which also saves its placement, so one UI
                    // never holds two popups at once.
                    if (dlg != null || fw != null)
                        close();
                    Object[] locAndSize = getLocationAndSize();
                    Point loc = (Point) locAndSize[0];
                    Dimension size = (Dimension) locAndSize[1];
                    // Without a docking root the content goes into a dialog owned by the
                    // component's window and checked against the screen bounds; closing it from
                    // the window frame runs close, so its placement is saved.
                    if (rootWindow == null) {
                        dlg = new JDialog(SwingUtilities.getWindowAncestor(getComponent()));
                        dlg.getContentPane().add(dpui.dialogContent);
                        dlg.setSize(size);
                        dlg.setLocation(loc);

                        ScreenBoundsUtil.checkScreenBoundsDialog(dlg, loc);
                        dlg.addWindowListener(new WindowAdapter() {
                            @Override
                            public void windowClosing(WindowEvent arg0) {
                                close();
                            }
                        });
                    } else {
                        // With a docking root the content is wrapped in a DynamicView inside a new
                        // floating window, and the dialog shown is whatever
                        // DockingUtils.configureView returns.
                        DynamicView view = new DynamicView(viewId, title, null, dpui.dialogContent);
                        FloatingWindow window = rootWindow.createFloatingWindow(loc, size, view);
                        dlg = DockingUtils.configureView(DockablePopupUI.this, window, view);
                    }
                    dlg.setVisible(true);
                }
            }
        });
        component.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                if (!isActive())
                    return;
                int currentCursorType = getComponent().getCursor().getType();
                int newCursorType;
                // The cursor is replaced only when its type changes.
                if (getPolygon().contains(e.getPoint())) {
                    newCursorType = Cursor.DEFAULT_CURSOR;
                } else {
                    newCursorType = Cursor.TEXT_CURSOR;
                }
                if (newCursorType != currentCursorType) {
                    getComponent().setCursor(Cursor.getPredefinedCursor(newCursorType));
                }
            }
        });
        // Shift is seen only while the component receives key events, that is while it has focus.
        getComponent().addKeyListener(new KeyAdapter() {

            @Override
            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_SHIFT) {
                    isShiftKeyDown = false;
                }
            }

            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_SHIFT) {
                    isShiftKeyDown = true;
                }
            }
        });
    }

    // Clickable triangle in the bottom-right corner of the component
    protected Polygon getPolygon() {
        int w = getComponent().getWidth();
        int h = getComponent().getHeight();
        int z = 15;
        // @formatter:off
        Polygon p = new Polygon();
        // The last point repeats the first, closing a right triangle with 15-pixel legs; for a
        // 200x40 component it covers (185,40), (200,40) and (200,25).
        p.addPoint(w - z, h);
        p.addPoint(w, h);
        p.addPoint(w, h - z);
        p.addPoint(w - z, h);
        // @formatter:on
        return p;
    }

    @Override
    protected void paintLayer(Graphics2D g2, JLayer<? extends JComponent> l) {
        super.paintLayer(g2, l);
        // The grip is two light gray diagonals 9 and 6 pixels in from the corner, inside the
        // 15-pixel hit area; the stroke is restored afterwards.
        if (isActive()) {
            int w = l.getWidth();
            int h = l.getHeight();
            g2.setColor(Color.lightGray);
            Stroke origStroke = g2.getStroke();
            g2.setStroke(new BasicStroke(1.5f));
            int z = 9;

            g2.drawLine(w - z, h, w, h - z);
            z = 6;
            g2.drawLine(w - z, h, w, h - z);

            g2.setStroke(origStroke);
        }
    }

    @Override
    public Object[] getLocationAndSize() {
        // The popup's top meets the component's bottom and its right edge lines up with the
        // component's; unsized content defaults to 300x200. Example: a 400x30 component at screen
        // (100,50) gives (500,80), then x minus 300 gives (200,80).
        Point pt = getComponent().getLocationOnScreen();
        pt.y += getComponent().getSize().height;
        pt.x += getComponent().getSize().width;

        Dimension dim = dialogContent.getSize();
        dim.width = dim.width == 0 ? 300 : dim.width;
        dim.height = dim.height == 0 ? 200 : dim.height;
        pt.x -= dim.width;

        // Unless Shift was held, the computed placement is passed to DialogSettings.get under
        // settingsKey, and the location and size it returns are used instead.
        if (!isShiftKeyDown) {
            DialogSettings settings = DialogSettings.get(settingsKey, pt, dim);
            pt = settings.location;
            dim = settings.size;
        }
        isShiftKeyDown = false;
        Object[] locAndSize = new Object[2];
        locAndSize[0] = pt;
        locAndSize[1] = dim;
        return locAndSize;
    }

    @Override
    public void saveLocationAndSize() {
        if (dlg == null) {
            return;
        }
        Point location = dlg.getLocation();
        Dimension size = dlg.getSize();
        // Inside a docking root the stored height is reduced by HEIGHT_OF_MENU_BAR, so a
        // 400-pixel-high window is saved as 365.
        if (rootWindow != null) {
            size.height -= HEIGHT_OF_MENU_BAR;
        }
        DialogSettings.save(settingsKey, location, size);
    }

    @Override
    public void dispose() {
        close();
    }

    public void close() {
        // Placement is saved before disposal, while dlg still holds the window's location and
        // size.
        saveLocationAndSize();
        if (dlg != null) {
            dlg.dispose();
            dlg = null;
        }
        if (fw != null) {
            fw.close();
            fw = null;
        }
    }

    @Override
    public FloatingWindow getFloatingWindow() {
        return fw;
    }

    @Override
    public void setFloatingWindow(FloatingWindow fw) {
        this.fw = fw;
    }

    @Override
    public JPanel getContent() {
        return dialogContent;
    }

    @Override
    public void setSize(Dimension dim) {
        dlg.setSize(dim);
    }

    @Override
    public void setLocation(Point pt) {
        dlg.setLocation(pt);
    }

    @Override
    public abstract void docked();

    @Override
    public abstract void undocked();
}
