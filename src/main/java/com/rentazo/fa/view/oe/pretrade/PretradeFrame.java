/*
 * Builds and manages the floating pretrade analytics window around a PretradeView opened from an
 * order entry component. The constructor registers a time-based ID with the enclosing MainFrame
 * and with WindowManager, resolves the symbol string, builds the view and shows the frame; dispose
 * undoes each of these registrations. When the headless.pretrade system property is set and the
 * frame is not docked, the view sits in a transparent undecorated frame inside a painted rounded
 * panel, and CloseLayerUI adds a close icon and drag-to-move. A PretradeSizeLink shared with a
 * PretradeSizeInterface parent keeps order sizes in step, and saved layouts carry the parent frame
 * ID.
 */
package com.rentazo.fa.view.oe.pretrade;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.util.OSUtil;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.fa.view.common.ui.GraphicUtil;
import com.rentazo.fa.view.oe.OrderEntryView;

import java.awt.AWTEvent;
import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.geom.Ellipse2D;
import java.util.Date;
import java.util.EnumSet;
import java.util.Optional;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.LayerUI;

@SuppressWarnings("serial")
public class PretradeFrame extends MainFrame implements WindowListener {

    /**
     * Passed to the MainFrame constructor, so the frame starts as an always-floating window.
     */
    private static final Set<DockingState> INITIAL_DOCKING_STATE = EnumSet.of(DockingState.ALWAYS_OPEN_AS_FLOATING);
    public static final String LAYOUT_ID = "PretradeParentF";
    /**
     * Appended to a layout ID to form the settings key for the saved parent frame ID.
     */
    public static final String PARENT_FRAME_ID = "ParentFrameID";

    PretradeView view;

    /**
     * Epoch milliseconds at construction, set by setFrameID, and replaced by the saved value when
     * a "Frame" layout is loaded.
     */
    Long parentFrameID = 0L;
    /**
     * Stays empty unless the parent's ILFrame ancestor is a MainFrame; every add and remove of the
     * ID goes through it.
     */
    Optional<MainFrame> mainFrame = Optional.empty();
    Component parent;
    Icon image;
    /**
     * Hit area for the close icon, built on the first mouse press and reused for every later
     * press.
     */
    Ellipse2D.Float circle;
    /**
     * Kept so that dispose can detach the listener from the same window it was attached to.
     */
    Window parentWindow;

    public PretradeFrame(Component parent, SymbolData symbolData, int orderSize, int orderSide) {
        super(INITIAL_DOCKING_STATE);
        this.parent = parent;
        // Runs before init, so the ID is already registered with the MainFrame when the view is
        // built.
        setFrameID();
        WindowManager.getInstance().addWindow(this);
        init(parent, symbolData, orderSize, orderSide);
        // The 22-pixel close icon that CloseLayerUI paints and uses to size its hit circle.
        image = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/close.svg", 22);
    }

    @Override
    public String getLayoutID() {
        return LAYOUT_ID;
    }

    /**
     * Order matters here: the layout is installed before the view is added, the size and position
     * are set before setVisible, and the saved layout is applied after the frame is shown.
     */
    private void init(Component parent, SymbolData symbolData, int orderSize, int orderSide) {
        setTitle("Pretrade Analytics");
        String symbol = "";
        {
            // Closing the window that holds the parent triggers windowClosed, which disposes this
            // frame too.
            parentWindow = SwingUtilities.getWindowAncestor(parent);
            if (parentWindow != null) {
                parentWindow.addWindowListener(this);
            }
        }

        // With null symbolData the view is built with an empty symbol string.
        if (symbolData != null) {
            SymbologyInfo symInfo = symbolData.getSymbologyInfo();
            // The complete symbology from TSymInfo is used only when the plain symbology has no
            // exchange code and the complete one has one; for example, an empty code here with a
            // non-empty code there yields the complete subscribed string.
            if (symInfo != null && symInfo.getExchangeCode().isEmpty()) {
                TSymInfo tSym = symbolData.getTSymInfo();
                if (tSym != null) {
                    SymbologyInfo tSymSymbology = tSym.getCompleteSymbologyInfo();
                    if (tSymSymbology != null && !tSymSymbology.getExchangeCode().isEmpty()) {
                        symbol = tSym.getCompleteSymbologyInfo().getSubscribedString();
                    }
                }
            }
            // Covers every case where the branch above did not pick a symbol, including null
            // symbology or null TSymInfo.
            if (symbol.isEmpty()) {
                symbol = symbolData.getSubscribedSymbolString();
            }
        }

        // A docked frame lays out its content pane, while a floating one lays out its JFrame.
        if (isDockingFrame()) {
            getContentPane().setLayout(new BorderLayout());
        } else {
            getJFrame().setLayout(new BorderLayout());
        }

        view = new PretradeView(symbol, orderSize, orderSide);

        // Boolean.getBoolean is true only when the system property equals "true", ignoring case;
        // docked frames always take the plain path.
        if (Boolean.getBoolean("headless.pretrade") && !isDockingFrame()) {
            getJFrame().setResizable(false);
            // setUndecorated and the transparent background must be applied before the frame is
            // displayable, which is why this comes before setVisible.
            getJFrame().setUndecorated(true);
            getJFrame().setBackground(new Color(0, 0, 0, 0));
            RoundedPanel roundedPanel = new RoundedPanel();
            roundedPanel.setLayout(new BorderLayout());
            roundedPanel.add(view, BorderLayout.CENTER);
            roundedPanel.setBorder(new EmptyBorder(12, 12, 12, 12));
            CloseLayerUI layerUI = new CloseLayerUI();
            JLayer<JPanel> layer = new JLayer<>(roundedPanel, layerUI);
            getJFrame().add(layer, BorderLayout.CENTER);
        } else {
            getContentPane().add(view, BorderLayout.CENTER);
        }
        // The same link object is handed to both the parent and the view, so each side pushes size
        // changes through it.
        if (parent instanceof PretradeSizeInterface) {
            PretradeSizeLink link = new PretradeSizeLink(view, (PretradeSizeInterface)parent);
            ((PretradeSizeInterface)parent).setPretradeSizeLink(link);
            view.setPretradeSizeLink(link);
        }

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Default size of 870 by 525, which a loaded layout may replace.
        setSize(870, 525);

        if (!isDockingFrame()) {
            Container container = getFrame();
            // Only a top-level JFrame is centred on the parent; internal frames keep their default
            // position.
            if (!(container instanceof JInternalFrame) && container instanceof JFrame) {
                JFrame frame = (JFrame)container;
                frame.setLocationRelativeTo(parent);
            }
        }
        setVisible(true);

        // The layout can move the window, so the on-screen check has to come after it.
        loadDefaultLayout();
        Rectangle rect = getScreenBoundsUseable();
        // Only the top-left corner is tested; if it lies outside the usable screen area, the
        // window is centred and keeps its size.
        if (!rect.contains(getLocation())) {
            centerOnScreenKeepCurrentSize();
        }
    }

    /**
     * Used only in headless mode: it paints a close icon at the top-right corner, closes the frame
     * when that icon is clicked, and lets empty parts of the panel drag the window.
     */
    class CloseLayerUI extends LayerUI<JPanel> {

        /**
         * Screen point and frame location captured on press; both are cleared on release, and
         * allowDrag is set only during a press, so doDrag never sees them null.
         */
        private Point mousePressed = null;
        private Point framePos = null;
        private boolean allowDrag = false;

        @Override
        public void installUI(JComponent c) {
            // Without this mask the layer would not receive the mouse and motion events it handles
            // below.
            super.installUI(c);
            ((JLayer<?>)c).setLayerEventMask(AWTEvent.MOUSE_EVENT_MASK |
                    AWTEvent.MOUSE_MOTION_EVENT_MASK);
        }

        @Override
        public void uninstallUI(JComponent c) {
            // A mask of 0 stops the event delivery that installUI turned on.
            super.uninstallUI(c);
            ((JLayer<?>)c).setLayerEventMask(0);
        }

        @Override
        protected void processMouseEvent(MouseEvent e, JLayer<? extends JPanel> l) {
            if (e.getID() == MouseEvent.MOUSE_PRESSED) {
                mousePressed = e.getLocationOnScreen();
                // getLocation and getWidth here belong to the enclosing frame, not to the layer.
                framePos = getLocation();

                // For example, with a frame width of 870 and an icon width of 22, the circle spans
                // x from 848 to 870 and y from 0 to 22.
                if (circle == null) {
                    circle = new Ellipse2D.Float(
                            getWidth() - image.getIconWidth(),
                            0,
                            image.getIconWidth(),
                            image.getIconHeight()
                    );
                }

                Point point = e.getLocationOnScreen();
                // The press point is turned into the view's coordinates before it is tested
                // against the circle.
                SwingUtilities.convertPointFromScreen(point, l.getView());

                if (circle.contains(point)) {
                    // Let's get out
                    dispose();
                } else {
                    // Here we just want know if the component that I clicked allow me to
                    // get the drag event, if not it means that mouse clicked on some part of the panel
                    // where is no coponent like a button or anything else, so I can drag the panel.
                    Object source = e.getSource();
                    // allowDrag stays false when the source is not a Component or when the deepest
                    // component under the press has motion listeners.
                    if (source instanceof Component) {
                        Component deep = SwingUtilities.getDeepestComponentAt(
                                (Component)e.getSource(), e.getX(), e.getY());

                        if (deep != null) {
                            MouseMotionListener[] listeners = deep.getMouseMotionListeners();
                            if (listeners.length == 0) {
                                allowDrag = true;
                            }
                        } else {
                            allowDrag = true;
                        }
                    }
                }
            } else if (e.getID() == MouseEvent.MOUSE_RELEASED) {
                // Reset on release, so each drag has to start from a fresh press.
                mousePressed = null;
                framePos = null;
                allowDrag = false;
            }

            super.processMouseEvent(e, l);
        }

        @Override
        protected void processMouseMotionEvent(MouseEvent e, JLayer<? extends JPanel> l) {
            // Drag events are consumed here in every case and never reach super, whether or not
            // the window moves.
            if (e.getID() == MouseEvent.MOUSE_DRAGGED) {
                if (allowDrag) {
                    doDrag(e);
                }
            } else {
                // Every motion event other than a drag is passed on as usual.
                super.processMouseMotionEvent(e, l);
            }
        }

        private void doDrag(MouseEvent me) {
            Point screenPoint = me.getLocationOnScreen();
            // New location is the frame position at press plus the screen offset since the press;
            // for example, a press at (500,300) with the frame at (100,80), dragged to (520,290),
            // moves the frame to (120,70).
            if (screenPoint.x != mousePressed.x || screenPoint.y != mousePressed.y) {
                int xDiff = screenPoint.x - mousePressed.x;
                int yDiff = screenPoint.y - mousePressed.y;
                int newX = framePos.x + xDiff;
                int newY = framePos.y + yDiff;
                setLocation(newX, newY);
            }
        }

        @Override
        public void paint(Graphics g, JComponent c) {
            super.paint(g, c);
            Graphics2D g2 = (Graphics2D)g;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            // Drawn after the content, so the icon sits on top at the frame's top-right corner,
            // the same spot the hit circle covers.
            image.paintIcon(c, g2, getWidth() - image.getIconWidth(), 0);
        }
    }

    /**
     * Paints a rounded card with transparent corners as the background of the undecorated headless
     * frame.
     */
    class RoundedPanel extends JPanel {
        public RoundedPanel() {
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            // Works on a copy so that composite changes do not leak into the graphics used by the
            // children; the copy is disposed at the end.
            Graphics2D g2 = (Graphics2D)g.create();
            GraphicUtil.installAntiAliasing(g2);

            // On Unix and Mac the whole area is first cleared to fully transparent pixels.
            if (OSUtil.isUnix() || OSUtil.isMac()) {
                g2.setComposite(AlphaComposite.Clear);
                g2.fillRect(0, 0, getWidth(), getHeight());
            }
            // SRC with alpha 0 writes transparent pixels over the outer rounded rectangle with its
            // 30-pixel arcs.
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC, 0f));
            g2.fillRoundRect(0, 0, getWidth(), getHeight(), 30, 30);

            // The inner fill uses Src on Mac and SrcAtop elsewhere.
            if (OSUtil.isMac()) {
                g2.setComposite(AlphaComposite.Src);
            } else {
                g2.setComposite(AlphaComposite.SrcAtop);
            }

            // Inner rounded rectangle inset by 8 pixels on every side; for example, an 870 by 525
            // panel gets an 854 by 509 fill.
            g2.fillRoundRect(8, 8, getWidth() - 16, getHeight() - 16, 8, 8);
            g2.dispose();
        }

    }

    public PretradeView getView() {
        return view;
    }

    @Override
    public void loadLayout(String layoutID, SettingsData layout) {
        // Docked frames take their bounds from the WX, WY, WW and WH keys, and the current
        // position and size serve as defaults for any key that is missing.
        super.loadLayout(layoutID, layout);

        if (isDockingFrame()) {
            Dimension windowSize = getSize();
            int x = layout.getInt(layoutID + "WX", getX());
            int y = layout.getInt(layoutID + "WY", getY());
            int height = layout.getInt(layoutID + "WH", windowSize.height);
            int width = layout.getInt(layoutID + "WW", windowSize.width);
            setBounds(x, y, width, height);
        }

        // Only layout IDs starting with "Frame" carry a parent frame ID; a missing key reads as
        // "0", and a value that is not a number makes parseLong throw.
        if (layoutID.startsWith("Frame")) {
            Long savedFrameID = Long.parseLong(layout.get(layoutID + PARENT_FRAME_ID, "0"));
            // The MainFrame's registration moves from the old ID to the saved one so that it keeps
            // matching parentFrameID.
            if (mainFrame.isPresent()) {
                mainFrame.get().removePretradeFrameId(parentFrameID);
                mainFrame.get().addPretradeFrameId(savedFrameID);
            }
            parentFrameID = savedFrameID;
        }
        view.loadLayout(layoutID, layout);
    }

    @Override
    public void saveLayout(String layoutID, SettingsData layout) {
        super.saveLayout(layoutID, layout);

        if (layoutID.startsWith("Frame")) {
            // Written as a decimal string, which loadLayout reads back with parseLong.
            layout.put(layoutID + PARENT_FRAME_ID, Long.toString(parentFrameID));
        }
        view.saveLayout(layoutID, layout);
    }

    @Override
    public void dispose() {
        // Undoes the registrations from setFrameID and init before the view is cleaned up and the
        // window is released.
        if (mainFrame.isPresent()) {
            mainFrame.get().removePretradeFrameId(parentFrameID);
        }
        if (parentWindow != null) {
            parentWindow.removeWindowListener(this);
        }
        // The OrderEntryView parent drops its shared size link and takes back the focus.
        if (parent instanceof OrderEntryView) {
            ((OrderEntryView)parent).removePretradeSizeLink();
            ((OrderEntryView)parent).setInitialFocus();
        }

        view.cleanup();
        super.dispose();
        // Removed from WindowManager last, after the frame itself has been disposed.
        WindowManager.getInstance().removeWindow(this);
    }

    public Long getparentFrameID() {
        return parentFrameID;
    }

    private void setFrameID() {
        // Current time in milliseconds serves as the ID, and it is registered only if the parent's
        // ILFrame is a MainFrame.
        parentFrameID = new Date().getTime();
        ILFrame frame = View.getParentILFrame(parent);
        if (frame instanceof MainFrame) {
            mainFrame = Optional.ofNullable((MainFrame)frame);
            mainFrame.get().addPretradeFrameId(parentFrameID);
        }
    }

    @Override
    public void windowOpened(WindowEvent e) {
    }

    @Override
    public void windowClosing(WindowEvent e) {
    }

    @Override
    public void windowClosed(WindowEvent e) {
        // The parent window has closed, so this frame closes with it; the other listener methods
        // do nothing.
        dispose();
    }

    @Override
    public void windowIconified(WindowEvent e) {
    }

    @Override
    public void windowDeiconified(WindowEvent e) {
    }

    @Override
    public void windowActivated(WindowEvent e) {
    }

    @Override
    public void windowDeactivated(WindowEvent e) {
    }
}
