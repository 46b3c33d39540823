/*
 * Shows a component in a borderless popup window that the user moves and resizes by dragging and
 * closes with an overlay button. initComponent wraps the given component, with an optional title
 * row, in a padded panel and hands it to setContentPane. setContentPane puts that panel into the
 * shared fHudPanel, wraps fHudPanel in a JLayer and packs the window. Installing the layer's
 * MouseLayerUI creates the close and grow buttons on the layer's glass pane, so closeBox and
 * growBox exist only after setContentPane has run. MouseLayerUI keeps state between mouse events:
 * a press picks drag or resize, drags then move or size the window, and the release clears that
 * state and shows the hidden component again.
 */
package com.rentazo.fa.view.common.ui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.util.AWTUtilitiesWrapper;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.IllegalComponentStateException;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXButton;
import org.jdesktop.swingx.painter.RectanglePainter;

/**
 * non-decorated popup window
 */
public class NeoHeadlessPopup extends NPopup
{
    CustomTitle customTitle = null;

    /**
     * Created by MouseLayerUI.installUI, so it stays null until setContentPane has installed that
     * UI; setCloseVisible depends on it.
     */
    JXButton   closeBox;
    /**
     * Also created in MouseLayerUI.installUI; setResizable shows it only while the window is
     * resizable.
     */
    JXButton   growBox;
    boolean         showCloseBox = true;
    boolean         showGrowBox = false;

    RectanglePainter rectPainter;

    RectanglePainter growRectPainter;

    /**
     * Removes the native title bar and border, so moving, resizing and closing come only from
     * MouseLayerUI and its overlay buttons.
     */
    @Override
    protected void init(boolean alwaysOnTop) {
        super.init(alwaysOnTop);
        setUndecorated(true);
    }

    /**
     * Delegates with no title and alwaysOnTop true; xloc gives the popup's right edge, not its
     * left (see initComponent).
     */
    public NeoHeadlessPopup(JFrame parentFrame, JComponent ipanel, int xloc, int yloc) {
        this(parentFrame, ipanel, xloc, yloc, null, true);
    }

    public NeoHeadlessPopup(Window owner, JComponent ipanel, int xloc, int yloc) {
        this(owner, ipanel, xloc, yloc, null, true);
    }

    public NeoHeadlessPopup(JFrame parentFrame, JComponent ipanel, int xloc, int yloc, String title)
    {
            this(parentFrame, ipanel, xloc, yloc, title, true);
    }

    /**
     * NPopup sets up the window first, and only then is the content built; alwaysOnTop goes to
     * both steps.
     */
    public NeoHeadlessPopup(JFrame parentFrame, JComponent ipanel, int xloc, int yloc,
                    String title,
                    boolean alwaysOnTop) {
        super(parentFrame, alwaysOnTop);
        initComponent(parentFrame, ipanel, xloc, yloc, title, alwaysOnTop);
    }

    public NeoHeadlessPopup(Window owner, JComponent ipanel, int xloc, int yloc,
                            String title,
                            boolean alwaysOnTop)
    {
        super(owner, alwaysOnTop);
        initComponent(parentFrame, ipanel, xloc, yloc, title, alwaysOnTop);
    }

    @Override
    protected void initComponent(JFrame parentFrame, JComponent ipanel, int xloc, int yloc, String title, boolean alwaysOnTop)
    {
        // The caller's component; doSize and the grow box hide it while a resize is in progress,
        // and the mouse release shows it again.
        fComponentActual = ipanel;
        // Calls the overridden setOpaque, so this makes fHudPanel see-through; the window itself
        // is not touched.
        setOpaque(false);
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 4));
        CellConstraints cellConstraints = new CellConstraints();

        if (title != null)
        {
            // Title layout: a title row of at least 16dlu, a 3dlu gap, then the component row,
            // which takes all the extra height.
            panel.setLayout(new FormLayout(
                            "fill:default:grow",
                            "fill:[16dlu,pref], 3dlu, fill:default:grow"));

            CustomTitle ctitle = new CustomTitle(new ShelfTitleAdapter(title));
            panel.add(ctitle, cellConstraints.xy(1, 1));

            setTitle(title);
            panel.add(ipanel, cellConstraints.xy(1, 3));
        } else
        {
            panel.setLayout(new FormLayout(
                            "fill:default:grow",
                            "fill:default:grow"));
            panel.add(ipanel, cellConstraints.xy(1, 1));

        }
        // Must run before setResizable below, because installing the layer UI here is what creates
        // growBox.
        setContentPane(panel);

        // The popup's right side lines up with xloc: with xloc 200 and a preferred content width
        // of 150, the left edge lands at 50, and yloc is the top edge.
        Dimension dim = getContentPane().getPreferredSize();
        setLocation(new Point(xloc - dim.width, yloc));
        // Starts non-resizable, which also hides growBox.
        setResizable(false);

        prefSize = getSize();

        configureAnimations();

        // Read again after configureAnimations, so prefSize holds the window size as it stands
        // after that call.
        prefSize = getSize();
    }

    /**
     * Also toggles growBox; called before setContentPane has installed the layer UI, growBox would
     * still be null here.
     */
    @Override
    public void setResizable(boolean resizable) {
        super.setResizable(resizable);
        growBox.setVisible(resizable);
    }

    @Override
    public void setCloseVisible(boolean close)
    {
        closeBox.setVisible(close);
    }

    /**
     * Swaps the component inside fHudPanel, then wraps fHudPanel in a fresh JLayer with a new
     * MouseLayerUI on every call, so the drag, resize and overlay buttons are rebuilt each time.
     */
    @Override
    public void setContentPane(JComponent contentPane)
    {
        if (fContentPane != null)
        {
            fHudPanel.remove(fContentPane);
        }
        fContentPane = contentPane;
        fContentPane.setOpaque(false);
        fHudPanel.add(fContentPane, BorderLayout.CENTER);

        JLayer<JComponent> wrapper = new JLayer<>(fHudPanel);
        MouseLayerUI wrapperUI = new MouseLayerUI();
        wrapper.setUI(wrapperUI);
        add(wrapper, BorderLayout.CENTER);

        // pack() makes the window displayable and sized; createBufferStrategy needs a displayable
        // window and throws IllegalStateException otherwise.
        pack();
        createBufferStrategy(4);
    }


    /**
     * Opacity goes to fHudPanel, the panel that holds the content.
     */
    @Override
    public void setOpaque(boolean opaque) {
        fHudPanel.setOpaque(opaque);
    }

    @Override
    public void setAlpha(float alpha)
    {
        // Values outside alphaMin..alphaMax are ignored and keep the current opacity; for example,
        // 0.2 with alphaMin 0.3 changes nothing. Accepted values go to the platform window
        // opacity.
        if (alpha >= alphaMin && alpha <= alphaMax)
        {
            this.alpha = alpha;
            AWTUtilitiesWrapper.setWindowOpacity(this, this.alpha);
        }
    }

    @Override
    public String getLayoutID() {
        return "NHeadLess";
    }

    /**
     * Sends WINDOW_CLOSING through the normal event path, so window listeners and the default
     * close operation run just as they would for a native close box.
     */
    @Override
    public void fireRedXClose()
    {
        processWindowEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
    }

    /**
     * Which border band of the layer a point falls in; the corners are where a vertical band and a
     * horizontal band overlap.
     */
    private enum EDGE { NONE, TOP, LEFT, BOTTOM, RIGHT, TOP_RIGHT, TOP_LEFT, BOTTOM_RIGHT, BOTTOM_LEFT }
    /**
     * Intercepts mouse events on the JLayer around fHudPanel to move and resize the undecorated
     * window, and builds the close and grow buttons when it is installed.
     */
    class MouseLayerUI extends AbstractLayerUI<JComponent> {

        private static final long serialVersionUID = -2389680310716318429L;

        /**
         * Screen position of the press and window location at that moment; doDrag offsets from
         * both, and the release clears both.
         */
        private Point mousePressed = null;

        private Point framePos = null;

        /**
         * Set on a press and cleared on release; in processMouseMotionEvent, allowSize takes
         * priority over allowDrag.
         */
        private boolean allowDrag = false;
        private boolean allowSize = false;
        private EDGE edge = EDGE.NONE;

        public MouseLayerUI() {
        }

        @Override
        protected void processMouseEvent(MouseEvent e, JLayer<? extends JComponent> layer)
        {
            // On a press, where the pointer lands decides whether the following drag moves the
            // window or resizes it.
            if (e.getID() == MouseEvent.MOUSE_PRESSED && layer != null)
            {
                mousePressed = e.getLocationOnScreen();
                framePos = getLocation();

                Point point = e.getLocationOnScreen();
                Component c = layer.getView();
                if(c != null)
                {
                    SwingUtilities.convertPointFromScreen(point, layer.getView());
                    Object src = e.getSource();
                    if(src instanceof Component)
                    {
                        // The child under the pointer, found in the event source's own
                        // coordinates.
                        Component deep = SwingUtilities.getDeepestComponentAt((Component) e.getSource(), e.getX(), e.getY());
                        // if it's a layerUI and no listeners assume click on empty space
                        if(deep != null)
                        {
                            MouseMotionListener[] listeners = deep.getMouseMotionListeners();
                            // A child without motion listeners counts as empty space; over a child
                            // that has them, both flags stay false as the last release left them,
                            // so the child handles its own drags.
                            if(listeners.length == 0)
                            {
                                // default - can drag
                                edge = atEdge(e, layer);
                                // Inside the 15-pixel border band a press resizes if the window is
                                // resizable and drags otherwise; away from the band it always
                                // drags.
                                if (edge != EDGE.NONE)
                                {
                                    allowDrag = !isResizable();
                                    allowSize = isResizable();
                                }
                                else
                                {
                                    allowDrag = true;
                                    allowSize = false;
                                }
                            }
                        }
                        else
                        {
                            // No child found under the pointer: treat it as empty space and allow
                            // a drag.
                            allowDrag = true;
                        }
                    }
                }
            }
            else if (e.getID() == MouseEvent.MOUSE_RELEASED)
            {
                mousePressed = null;
                framePos = null;
                allowDrag = false;
                // doSize hid the caller's component; it is shown again only when the resize ends.
                if(allowSize)
                {
                    allowSize = false;
                    getComponentActual().setVisible(true);
                }
            }
            // Every mouse event, press and release included, still goes on to the layer's default
            // handling.
            super.processMouseEvent(e, layer);
        }

        @Override
        protected void processMouseMotionEvent(MouseEvent e, JLayer<? extends JComponent> layer)
        {
            if (e.getID() == MouseEvent.MOUSE_DRAGGED)
            {
                // A plain drag moves the window; a drag that started in the border band of a
                // resizable window resizes it, toward the edge saved at the press.
                if(allowDrag && !allowSize)
                {
                    doDrag(e);
                }
                else if (allowSize)
                {
                    doSize(e, edge);
                }
            }
            else if (isResizable() && e.getID() == MouseEvent.MOUSE_MOVED)
            {
                // Only while the window is resizable does hovering show the matching resize
                // cursor. These moved events are not passed to super either.
                int cursor = Cursor.DEFAULT_CURSOR;
                switch (atEdge(e, layer))
                {
                    case BOTTOM:
                        cursor = Cursor.S_RESIZE_CURSOR;
                        break;
                    case TOP:
                        cursor = Cursor.N_RESIZE_CURSOR;
                        break;
                    case LEFT:
                        cursor = Cursor.W_RESIZE_CURSOR;
                        break;
                    case RIGHT:
                        cursor = Cursor.E_RESIZE_CURSOR;
                        break;
                    case BOTTOM_LEFT:
                        cursor = Cursor.SW_RESIZE_CURSOR;
                        break;
                    case BOTTOM_RIGHT:
                        cursor = Cursor.SE_RESIZE_CURSOR;
                        break;
                    case TOP_LEFT:
                        cursor = Cursor.NW_RESIZE_CURSOR;
                        break;
                    case TOP_RIGHT:
                        cursor = Cursor.NE_RESIZE_CURSOR;
                        break;
                    default:
                        break;
                }
                layer.setCursor(Cursor.getPredefinedCursor(cursor));
            }
            else
            {
                // Mouse moves on a non-resizable window go to the default handling.
                super.processMouseMotionEvent(e, layer);
            }
        }

        /**
         * Classifies the event's screen point against a 15-pixel band just inside the layer's
         * bounds. Example: a layer at (100,100) sized 300x200 gives an inner rectangle at
         * (115,115) sized 270x170; the point (105,290) is left of 115 and at or below 285, so it
         * is BOTTOM_LEFT. Points outside the layer or inside the inner rectangle give NONE.
         */
        private EDGE atEdge(MouseEvent e, JLayer<? extends JComponent> layer)
        {
            int borderWidth = 15;
            EDGE edge = EDGE.NONE;
            // getLocationOnScreen throws IllegalComponentStateException while the layer is not
            // showing; the empty catch then leaves NONE.
            try
            {
                Rectangle outsideEdge = new Rectangle(layer.getLocationOnScreen());
                outsideEdge.setSize(layer.getSize());
                Rectangle insideEdge = new Rectangle(outsideEdge.x + borderWidth,
                                                     outsideEdge.y + borderWidth,
                                                     outsideEdge.width - (borderWidth * 2),
                                                     outsideEdge.height - (borderWidth * 2));
                Point screenPoint = e.getLocationOnScreen();
                // If the location is inside the frame but outside the inner rectangle
                if (outsideEdge.contains(screenPoint) && !insideEdge.contains(screenPoint))
                {
                    EDGE lorR = EDGE.NONE;
                    if(screenPoint.x < insideEdge.x)
                    {
                        lorR = EDGE.LEFT;
                    }
                    else if (screenPoint.x >= insideEdge.x + insideEdge.width)
                    {
                        lorR = EDGE.RIGHT;
                    }
                    EDGE torB = EDGE.NONE;
                    if(screenPoint.y < insideEdge.y)
                    {
                        torB = EDGE.TOP;
                    }
                    else if (screenPoint.y >= insideEdge.y + insideEdge.height)
                    {
                        torB = EDGE.BOTTOM;
                    }
                    // Both a side band and a top or bottom band match, so the point is in a
                    // corner; otherwise the one matching band is the edge.
                    if(lorR != EDGE.NONE && torB != EDGE.NONE)
                    {
                        if(lorR == EDGE.LEFT)
                        {
                            edge = torB == EDGE.TOP ? EDGE.TOP_LEFT : EDGE.BOTTOM_LEFT;
                        }
                        else if (lorR == EDGE.RIGHT)
                        {
                            edge = torB == EDGE.TOP ? EDGE.TOP_RIGHT : EDGE.BOTTOM_RIGHT;
                        }
                    }
                    else
                    {
                        edge = lorR != EDGE.NONE ? lorR : torB;
                    }
                }
            }
            catch(IllegalComponentStateException ise)
            {
            }
            return edge;
        }

        /**
         * Moves the window by how far the pointer has travelled since the press. A press at
         * (500,400) with the window at (300,200), then a pointer at (520,390), puts the window at
         * (320,190). Needs the press to have set mousePressed and framePos.
         */
        private void doDrag(MouseEvent e)
        {
            Point screenPoint = e.getLocationOnScreen();
            if (screenPoint.x != mousePressed.x || screenPoint.y != mousePressed.y)
            {
                int xDiff = screenPoint.x - mousePressed.x;
                int yDiff = screenPoint.y - mousePressed.y;
                Point localPoint = new Point(framePos.x + xDiff, framePos.y + yDiff);
                setLocation(localPoint);
            }
        }

        private void doSize(MouseEvent e, EDGE edge)
        {
            getComponentActual().setVisible(false);
            // The pointer converted to window coordinates, used for the bottom and right edges.
            MouseEvent me = SwingUtilities.convertMouseEvent((Component) e.getSource(), e, NeoHeadlessPopup.this);
            Point mp = me.getPoint();
            Dimension sd = getSize();
            Point onScreenLoc = getLocationOnScreen();
            Point loc = getLocation();
            int diff = 0;
            switch(edge)
            {

                // Bottom and right edges follow the pointer plus 15, the band width; a pointer at
                // window y 385 gives a height of 400.
                case BOTTOM :
                    sd.height = mp.y + 15;
                    break;
                // Top and left edges move with the pointer while the opposite edge stays put: the
                // size shrinks by diff and the origin shifts by diff. With the window top at
                // screen y 200 and the pointer at 180, diff is -20, so the height grows by 20 and
                // the top moves to 180.
                case TOP :
                    diff = e.getYOnScreen() - onScreenLoc.y;
                    sd.height -= diff;
                    loc.y += diff;
                    break;
                case LEFT :
                    diff = e.getXOnScreen() - onScreenLoc.x;
                    sd.width -= diff;
                    loc.x += diff;
                    break;
                case RIGHT :
                    sd.width = mp.x + 15;
                    break;
                case BOTTOM_LEFT :
                    diff = e.getXOnScreen() - onScreenLoc.x;
                    sd.width -= diff;
                    loc.x += diff;
                    sd.height = mp.y + 15;
                    break;
                case TOP_RIGHT :
                    sd.width = mp.x + 15;
                    diff = e.getYOnScreen() - onScreenLoc.y;
                    sd.height -= diff;
                    loc.y += diff;
                    break;
                case TOP_LEFT :
                    diff = e.getXOnScreen() - onScreenLoc.x;
                    sd.width -= diff;
                    loc.x += diff;
                    diff = e.getYOnScreen() - onScreenLoc.y;
                    sd.height -= diff;
                    loc.y += diff;
                    break;
                default:
                    break;
            }
            // Each dimension is raised to the window's minimum size if it falls below it.
            Dimension min = NeoHeadlessPopup.this.getMinimumSize();
            if(min.width > sd.width)
            {
                sd.width = min.width;
            }
            if(min.height > sd.height)
            {
                sd.height = min.height;
            }
            setSize(sd);
            setLocation(loc);

        }

        /**
         * Runs when setContentPane assigns this UI to its new JLayer; builds the close and grow
         * buttons and places them on the layer's glass pane, close at the top right and grow at
         * the bottom right.
         */
        @Override
        public void installUI(JComponent c) {
            super.installUI(c);

            Dimension sizeDim = new Dimension(14,14);
            // Button size is the 14-pixel base passed through ScaleUtil.deriveSize; the icons are
            // loaded at the unscaled 14.
            Dimension sizeDimScaled = new Dimension(ScaleUtil.deriveSize(sizeDim.width), ScaleUtil.deriveSize(sizeDim.height));

            Icon image = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/x.svg", sizeDim.height);
            closeBox = ColoredButtonUtil.createUtilButton(
                    ColoredButtonUtil.SEGMENT.SOLO,
                    image,
                    sizeDimScaled,
                    sizeDimScaled,
                    new Color(255, 0, 0, 150),
                    false, false);
            closeBox.setToolTipText("Close");
            closeBox.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    fireRedXClose();
                }
            });

            image = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/growbox.svg", sizeDim.height);
            growBox = ColoredButtonUtil.createUtilButton(
                    ColoredButtonUtil.SEGMENT.SOLO,
                    image,
                    sizeDimScaled,
                    sizeDimScaled,
                    new Color(0, 0, 0, 100),
                    true, false);
            growBox.setToolTipText("Resize");
            // Dragging the grow box puts the window's bottom-right corner at the pointer plus 15,
            // keeping the top-left fixed and clamping to the minimum size; the caller's component
            // stays hidden until the mouse is released.
            growBox.addMouseMotionListener(new MouseMotionAdapter()
            {
                @Override
                public void mouseDragged(MouseEvent e)
                {
                    getComponentActual().setVisible(false);
                    MouseEvent me = SwingUtilities.convertMouseEvent((Component) e.getSource(), e, NeoHeadlessPopup.this);
                    Point mp = me.getPoint();
                    Dimension sd = getSize();
                    sd.height = mp.y + 15;
                    sd.width = mp.x + 15;
                    Dimension min = NeoHeadlessPopup.this.getMinimumSize();
                    if(min.width > sd.width)
                    {
                        sd.width = min.width;
                    }
                    if(min.height > sd.height)
                    {
                        sd.height = min.height;
                    }
                    setSize(sd);
                    super.mouseDragged(e);
                }
            });

            growBox.addMouseListener(new MouseAdapter()
            {
                @Override
                public void mouseReleased(MouseEvent e)
                {
                    getComponentActual().setVisible(true);

                    super.mouseReleased(e);
                }
            });

            // installUI receives the JLayer that this UI is set on.
            JLayer<JComponent> jLayer = (JLayer<JComponent>) c;
            jLayer.getGlassPane().setLayout(new BorderLayout(0,0));
            JPanel closePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 0));
            closePanel.setOpaque(false);
            closePanel.add(closeBox);
            jLayer.getGlassPane().add(closePanel, BorderLayout.NORTH);

            JPanel growPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 0));
            growPanel.setOpaque(false);
            growPanel.add(growBox);
            jLayer.getGlassPane().add(growPanel, BorderLayout.SOUTH);

            // The glass pane has to be visible for the buttons on it to show and take clicks.
            jLayer.getGlassPane().setVisible(true);
        }
    }

    //***********************
    // main to test
    public static void main(String[] args)
    {
        // Demo: a panel of assorted buttons and a text field in a titled popup whose right edge is
        // at x 200, made resizable, with a minimum opacity and a hide/show animation.
        javax.swing.SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                JPanel testPanel = new JPanel(new MigLayout());
                testPanel.setOpaque(false);

                NColoredButton ncb = new NColoredButton("TNColoredButton");
                ncb.setBackground(Color.green);
                ncb.addActionListener(new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        System.out.println("button ncb pressed");

                    }
                });
                NColoredToggleButton ntcb = new NColoredToggleButton("NColoredToggleButton");
                ntcb.setBackground(Color.green);
                ntcb.addActionListener(new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        System.out.println("button ntcb pressed");

                    }
                });

                JLabel label = new JLabel("NHeadLessPopup");
                label.setForeground(Color.white);

                JRadioButton radio = new JRadioButton("Radio");
                radio.setForeground(Color.white);
                radio.setOpaque(false);


                int imageSize = ntcb.getPreferredSize().height;
                FontMetrics fm = ntcb.getFontMetrics(ntcb.getFont());
                // The spot icon is sized to the font's full ascent plus descent, replacing the
                // preferred height read on the line above.
                imageSize = fm.getMaxAscent() + fm.getMaxDescent();
                BufferedImage image = ColoredButtonUtil.createSpotImage(imageSize, Color.green);
                ImageIcon icon = new ImageIcon(image);
                ntcb.setIcon(icon);

                testPanel.add(new JButton("JButton"), "wrap");
                testPanel.add(ntcb, "wrap");
                testPanel.add(ncb, "wrap");
                testPanel.add(radio, "wrap");
                testPanel.add(new JTextField("To whom it..."));
                JFrame parent = new JFrame();
                NeoHeadlessPopup hFrame = new NeoHeadlessPopup(parent, testPanel, 200, 200, "NHeadLessPopup");
                hFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                // Making the demo window resizable also shows growBox and turns on the edge
                // cursors.
                hFrame.setResizable(true);
                hFrame.setAlpha(1f);
                hFrame.setAlphaMin(.3f);
                hFrame.setDeceleration(1.0f);
                hFrame.setAcceleration(0.0f);
                hFrame.setEnabledHideShowAnimation(true);
              hFrame.setVisible(true);
            }
        });
    }
}
