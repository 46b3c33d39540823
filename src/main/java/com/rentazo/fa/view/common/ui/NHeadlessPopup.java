/*
 * Shows a borderless, optionally translucent popup window whose content sits on a rounded,
 * shadowed painted panel, with a close button, a grow box and edge dragging for moving and
 * resizing. initComponent builds the painted panel and hands it to setContentPane, which wraps the
 * hud panel in a JLayer. That JLayer's MouseLayerUI puts the buttons on the layer's glass pane and
 * turns presses and drags into window moves or resizes. While a resize from an edge or the grow
 * box is under way, the real component is hidden and only an outline is painted; mouse release
 * restores the filled painter and the component. The layer UI must be installed before
 * setResizable or setCloseVisible run, since it creates both buttons.
 */
package com.rentazo.fa.view.common.ui;

import com.rentazo.fa.util.OSUtil;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.util.AWTUtilitiesWrapper;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.IllegalComponentStateException;
import java.awt.Insets;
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
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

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
import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.painter.AbstractAreaPainter;
import org.jdesktop.swingx.painter.RectanglePainter;
import org.jdesktop.swingx.painter.effects.AreaEffect;
import org.jdesktop.swingx.painter.effects.ShadowPathEffect;

public class NHeadlessPopup extends NPopup {

    /**
     * Stays null when the popup is built without a title; initComponent only sets it when a title
     * is given.
     */
    CustomTitle customTitle = null;
    JXButton    closeBox;
    JXButton    growBox;

    boolean     showCloseBox = true;
    boolean     showGrowBox  = false;

    /**
     * Filled rounded painter with a drop shadow, used in the normal state; growRectPainter is the
     * outline-only painter swapped in while resizing.
     */
    RectanglePainter rectPainter;
    RectanglePainter growRectPainter;

    @Override
    protected void init(boolean alwaysOnTop) {
        super.init(alwaysOnTop);
        setUndecorated(true);
        // Transparency is applied unless default docking is on and the platform is Windows; the
        // fully transparent background lets the desktop show around rectPainter's rounded corners
        // and shadow.
        if (!ILFrame.isDefaultDocking() || !OSUtil.isWindows()) {
            setBackground(new Color(0, 0, 0, 0));
            AWTUtilitiesWrapper.setWindowOpaque(this, false);
        }
    }

    /**
     * Layer UI on the wrapper around the hud panel: a press decides between moving and resizing,
     * drags carry that out, and plain moves set a resize cursor near the border.
     */
    class MouseLayerUI extends AbstractLayerUI<JComponent> {

        private static final long serialVersionUID = -2389680310716318429L;
        /**
         * Screen position of the press and window location at that moment; doDrag measures
         * movement against both, so a press must set them before any drag.
         */
        private Point             mousePressed     = null;
        private Point             framePos         = null;
        private boolean           allowDrag        = false;
        private boolean           allowSize        = false;
        
        /**
         * Edge picked at press time; it stays fixed for the whole drag even if the pointer leaves
         * the border band.
         */
        private EDGE edge = EDGE.NONE;       
        @Override
        protected  void processMouseEvent(MouseEvent e, JLayer<? extends JComponent> layer) {
            if (e.getID() == MouseEvent.MOUSE_PRESSED && layer != null) {
                mousePressed = e.getLocationOnScreen();
                framePos = NHeadlessPopup.this.getLocation();
                Point point = e.getLocationOnScreen();
                Component c = layer.getView();
                if (c != null) {
                    SwingUtilities.convertPointFromScreen(point, layer.getView());
                    Object source = e.getSource();
                    if (source instanceof Component) {
                        // Move or resize is only decided when the deepest component under the
                        // press has no mouse motion listeners, so pressing on the grow box, which
                        // has one, leaves both flags as they were; with no component under the
                        // point the window is moved.
                        Component deep = SwingUtilities.getDeepestComponentAt((Component) e.getSource(), e.getX(), e.getY());
                        if (deep != null) {
                            MouseMotionListener[] listeners = deep.getMouseMotionListeners();
                            if (listeners.length == 0) {
                                // A press inside the 15-pixel border band starts a resize from
                                // that edge; anywhere else starts a move.
                                this.edge = atEdge(e, layer);
                                if (this.edge != EDGE.NONE) {
                                    allowDrag = false;
                                    allowSize = true;
                                } else {
                                    allowDrag = true;
                                    allowSize = false;
                                }
                            }
                        } else {
                            allowDrag = true;
                        }
                    }
                }
    
            } else if (e.getID() == MouseEvent.MOUSE_RELEASED) {
                // Release ends any move; if a resize was running, the filled painter and the
                // hidden content come back.
                mousePressed = null;
                framePos = null;
                allowDrag = false;
                if (allowSize) {
                    allowSize = false;
                    ((JXPanel)fContentPane).setBackgroundPainter(rectPainter);
                    getComponentActual().setVisible(true);
                }
            }
            super.processMouseEvent(e, layer);
        }

        @Override
        protected  void processMouseMotionEvent(final MouseEvent e, JLayer<? extends JComponent> layer) {
            if (e.getID() == MouseEvent.MOUSE_DRAGGED) {
                // A move needs allowDrag without allowSize, and a resize wins whenever allowSize
                // is set; dragged and moved events are not passed on to super.
                if (allowDrag && !allowSize) {
                    doDrag(e);
                } else if (allowSize) {
                    doSize(e, edge);
                }
            } else if (e.getID() == MouseEvent.MOUSE_MOVED) {
                // The cursor follows the edge under the pointer; NONE keeps the default cursor.
                int cursor = Cursor.DEFAULT_CURSOR;
                switch(atEdge(e, layer)) {
                    case BOTTOM:       cursor = Cursor.S_RESIZE_CURSOR;  break;
                    case TOP:          cursor = Cursor.N_RESIZE_CURSOR;  break;
                    case LEFT:         cursor = Cursor.W_RESIZE_CURSOR;  break;
                    case RIGHT:        cursor = Cursor.E_RESIZE_CURSOR;  break;
                    case BOTTOM_LEFT:  cursor = Cursor.SW_RESIZE_CURSOR; break;
                    case BOTTOM_RIGHT: cursor = Cursor.SE_RESIZE_CURSOR; break;
                    case TOP_LEFT:     cursor = Cursor.NW_RESIZE_CURSOR; break;
                    case TOP_RIGHT:    cursor = Cursor.NE_RESIZE_CURSOR; break;
                }
                layer.setCursor(Cursor.getPredefinedCursor(cursor));
            } else  {
                super.processMouseMotionEvent(e, layer);
            }

        }
        
        /**
         * Classifies the point against a 15-pixel band inside the layer's screen bounds. Example:
         * a layer at (100,100) sized 300x200 gives an inner rectangle (115,115,270,170); point
         * (105,290) has x < 115 and y >= 285, so BOTTOM_LEFT, while (200,105) is only above the
         * inner top, so TOP. Points outside the layer or inside the inner rectangle give NONE.
         */
        private EDGE atEdge(MouseEvent e, JLayer<? extends JComponent> layer) {
            int borderWidth = 15;
            EDGE edge = EDGE.NONE;
            try {
                // When the layer is not showing on screen its location cannot be read; the
                // exception is swallowed and NONE is returned.
                Rectangle outsideEdge = new Rectangle(layer.getLocationOnScreen());
                outsideEdge.setSize(layer.getSize());
                Rectangle insideEdge = new Rectangle(outsideEdge.x + borderWidth, outsideEdge.y + borderWidth, outsideEdge.width - borderWidth*2, outsideEdge.height - borderWidth*2); 

                Point screenPoint = e.getLocationOnScreen();
                if (outsideEdge.contains(screenPoint) && !insideEdge.contains(screenPoint)) {
                    EDGE lorR = EDGE.NONE;
                    if (screenPoint.x < insideEdge.x) {
                        lorR = EDGE.LEFT;
                    } else if (screenPoint.x >= (insideEdge.x + insideEdge.width)) {
                        lorR = EDGE.RIGHT;
                    }
                    EDGE torB = EDGE.NONE;
                    if (screenPoint.y < insideEdge.y) {
                        torB = EDGE.TOP;
                    } else if (screenPoint.y >= (insideEdge.y + insideEdge.height)) {
                        torB = EDGE.BOTTOM;
                    }

                    // Both sides found means a corner; otherwise the single side found, or NONE.
                    if (lorR != EDGE.NONE && torB != EDGE.NONE) {
                        if (lorR == EDGE.LEFT) {
                            edge = torB == EDGE.TOP ? EDGE.TOP_LEFT : EDGE.BOTTOM_LEFT;
                        } else if (lorR == EDGE.RIGHT) {
                            edge = torB == EDGE.TOP ? EDGE.TOP_RIGHT : EDGE.BOTTOM_RIGHT;
                        }
                    } else {
                        edge = lorR != EDGE.NONE ? lorR : torB;
                    }
                }
            } catch (IllegalComponentStateException e1) {
            }
            return edge;
        }       
        
        /**
         * The new location is the press-time window location plus the pointer's screen offset
         * since the press: window at (50,40), press at (200,100) and pointer now at (230,90) give
         * (80,30). Screen coordinates keep the moving window from feeding back into the offset.
         */
        private void doDrag(MouseEvent e) {
            Point screenPoint = e.getLocationOnScreen();
            if (screenPoint.x != mousePressed.x || screenPoint.y != mousePressed.y) {
                int xDiff = screenPoint.x - mousePressed.x;
                int yDiff = screenPoint.y - mousePressed.y;
                Point localPoint = new Point(framePos.x + xDiff, framePos.y + yDiff);
                NHeadlessPopup.this.setLocation(localPoint);
            }
        }

        /**
         * Bottom and right edges set the size from the pointer's window coordinate plus 15, the
         * band width. Top and left edges shift the origin by the pointer's distance from the
         * window's screen origin and shrink by the same amount, so the opposite edge stays put.
         * For LEFT, a window at x 100 and width 400 with the pointer at screen x 130 gives diff
         * 30, width 370 and x 130.
         */
        private void doSize(MouseEvent e, EDGE edge) {
            // Hides the content and switches to the outline painter while the resize lasts; the
            // release branch of processMouseEvent undoes both.
            NHeadlessPopup.this.getComponentActual().setVisible(false);
            ((JXPanel)fContentPane).setBackgroundPainter(growRectPainter);
            MouseEvent me = SwingUtilities.convertMouseEvent((Component) e.getSource(), e, NHeadlessPopup.this);
            Point mp = me.getPoint();
            Dimension sd = NHeadlessPopup.this.getSize();
            Point onScreenLoc = NHeadlessPopup.this.getLocationOnScreen();
            Point loc = NHeadlessPopup.this.getLocation();
            switch (edge) {
                case BOTTOM:       sd.height = mp.y + 15; break;
                case TOP:          {
                    int diff = e.getYOnScreen() -  onScreenLoc.y;
                    sd.height -= diff;
                    loc.y += diff;
                } break;
                case LEFT: {
                    int diff = e.getXOnScreen() -  onScreenLoc.x;
                    sd.width -= diff;
                    loc.x += diff;
                } break;
                case RIGHT: sd.width = mp.x + 15; break;
                case BOTTOM_LEFT: {
                    int diff = e.getXOnScreen() -  onScreenLoc.x;
                    sd.width -= diff;
                    loc.x += diff;
                    sd.height = mp.y + 15;
                } break;
                case TOP_LEFT: {
                    int diff = e.getXOnScreen() -  onScreenLoc.x;
                    sd.width -= diff;
                    loc.x += diff;
                    diff = e.getYOnScreen() -  onScreenLoc.y;
                    sd.height -= diff;
                    loc.y += diff;
                } break;
                case TOP_RIGHT: {
                    sd.width = mp.x + 15;
                    int diff = e.getYOnScreen() -  onScreenLoc.y;
                    sd.height -= diff;
                    loc.y += diff;
                } break;
                case BOTTOM_RIGHT: sd.width = mp.x + 15; sd.height = mp.y + 15; break;
            }
            // Clamps to the minimum size. When the origin moved, it is pushed back by the
            // shortfall so the far edge stays fixed: x 100 and width 220 dragged left to 150 give
            // x 150 and width 170; with minimum width 200 that becomes x 120 and width 200, right
            // edge still at 320.
            Dimension min = NHeadlessPopup.this.getMinimumSize();
            if (min.width > sd.width) {
                loc.x -= loc.x != NHeadlessPopup.this.getX() ? min.width - sd.width : 0;
                sd.width = min.width;
            }
            if (min.height > sd.height) {
                loc.y -= loc.y != NHeadlessPopup.this.getY() ? min.height - sd.height : 0;
                sd.height = min.height;
            }
            NHeadlessPopup.this.setSize(sd);
            NHeadlessPopup.this.setLocation(loc);
        }

        
        @Override
        public void installUI(JComponent c) {
            super.installUI(c);
            Util.getImageResourceFolder();
            Dimension sizeDim = new Dimension(20, 20);
            Icon image = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/x.svg", sizeDim.height);
            closeBox = ColoredButtonUtil.createUtilButton(ColoredButtonUtil.SEGMENT.SOLO, image, sizeDim, sizeDim, new Color(255, 0, 0, 150), false, false);
            closeBox.setToolTipText("Close");
            // Closing goes through fireRedXClose, so the button acts like a window-closing
            // request.
            closeBox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    fireRedXClose();
                }
            });
            
            image = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/growbox.svg", sizeDim.height);
            sizeDim = new Dimension(20, 20);
            growBox = ColoredButtonUtil.createUtilButton(ColoredButtonUtil.SEGMENT.SOLO, image, sizeDim, sizeDim, new Color(0, 0, 0, 100), true, false);
            growBox.setToolTipText("Resize");
            // The grow box resizes like a bottom-right edge drag: the pointer position in window
            // coordinates plus 15 becomes the new size, clamped to the minimum, and the location
            // is left unchanged.
            growBox.addMouseMotionListener(new MouseMotionAdapter() {

                @Override
                public void mouseDragged(MouseEvent e) {
                    NHeadlessPopup.this.getComponentActual().setVisible(false);
                    ((JXPanel)fContentPane).setBackgroundPainter(growRectPainter);
                    MouseEvent me = SwingUtilities.convertMouseEvent((Component) e.getSource(), e, NHeadlessPopup.this);
                    Point mp = me.getPoint();
                    Dimension sd = NHeadlessPopup.this.getSize();
                    sd.height = mp.y + 15;
                    sd.width = mp.x + 15;
                    Dimension min = NHeadlessPopup.this.getMinimumSize();
                    if (min.width > sd.width) {
                        sd.width = min.width;
                    }
                    if (min.height > sd.height) {
                        sd.height = min.height;
                    }
                    NHeadlessPopup.this.setSize(sd);
                    super.mouseDragged(e);
                }
            });
            
            // Restores the filled painter and shows the content again when the grow-box drag ends.
            growBox.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseReleased(MouseEvent e) {
                        ((JXPanel)fContentPane).setBackgroundPainter(rectPainter);
                    NHeadlessPopup.this.getComponentActual().setVisible(true);
                    super.mouseReleased(e);
                }
                
            });
            
            // The glass pane uses BorderLayout, so the close panel sits top-right (NORTH,
            // right-aligned flow) and the grow panel bottom-right (SOUTH), each with 6-pixel gaps.
            JLayer<JComponent> jLayer = (JLayer<JComponent>) c;
            jLayer.getGlassPane().setLayout(new BorderLayout(0, 0));
            JPanel closePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 0));
            closePanel.setOpaque(false);
            closePanel.add(closeBox);
            jLayer.getGlassPane().add(closePanel, BorderLayout.NORTH);
            JPanel growPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 6));
            growPanel.setOpaque(false);
            growPanel.add(growBox);
            jLayer.getGlassPane().add(growPanel, BorderLayout.SOUTH);
            jLayer.getGlassPane().setVisible(true);
        }
    }

    /**
     * Where a point lies in the resize band; the corner values combine one horizontal and one
     * vertical side.
     */
    private enum EDGE {NONE, TOP, LEFT, BOTTOM, RIGHT, TOP_RIGHT, TOP_LEFT, BOTTOM_RIGHT, BOTTOM_LEFT};

    /**
     * The shorter constructors pass no title, which leaves out the title component, and make the
     * popup always on top.
     */
    public NHeadlessPopup(JFrame parentFrame, JComponent ipanel, int xloc, int yloc) {
        this(parentFrame, ipanel, xloc, yloc, null, true);
    }
    
    public NHeadlessPopup(Window owner, JComponent ipanel, int xloc, int yloc) {
        this(owner, ipanel, xloc, yloc, null, true);
    }
    
    public NHeadlessPopup(JFrame parentFrame, JComponent ipanel, int xloc, int yloc, String title) {
        this(parentFrame, ipanel, xloc, yloc, title, true);
    }

    /**
     * The superclass constructor runs first; initComponent then builds the content.
     */
    public NHeadlessPopup(JFrame parentFrame, JComponent ipanel, int xloc, int yloc, String title, boolean alwaysOnTop) {
        super(parentFrame, alwaysOnTop);
        initComponent(parentFrame, ipanel, xloc, yloc, title, alwaysOnTop);
    }

    public NHeadlessPopup(Window owner, JComponent ipanel, int xloc, int yloc, String title, boolean alwaysOnTop) {
        super(owner, alwaysOnTop);
        initComponent(parentFrame, ipanel, xloc, yloc, title, alwaysOnTop);
    }

    @Override
    protected void initComponent(JFrame parentFrame, JComponent ipanel, int xloc, int yloc, String title, boolean alwaysOnTop) {
        fComponentActual = ipanel;
        setOpaque(false);
        Color bg = LAFSettings.getLauncherBgColor();
        Color fg = LAFSettings.getLauncherFgColor();
        // Uses the launcher background with alpha 230, so the panel is slightly see-through.
        Color bg150 = new Color(bg.getRed(), bg.getGreen(), bg.getBlue(), 230);
        rectPainter = new RectanglePainter();
        rectPainter.setRounded(true);
        rectPainter.setRoundHeight(15);
        rectPainter.setRoundWidth(15);
        rectPainter.setFillPaint(bg150);
        // The painter insets leave room around the rectangle for the shadow; the larger MigLayout
        // insets keep the content inside the painted rectangle.
        rectPainter.setInsets(new Insets(7, 7, 12, 12));
        String layoutConstraints = "insets 10 15 20 20";
        ShadowPathEffect shadow = new ShadowPathEffect();
        rectPainter.setAreaEffects(new AreaEffect[] { shadow });
        shadow.setEffectWidth(10);
        shadow.setBrushColor(new Color(0, 0, 0, 50));
        shadow.setShouldFillShape(true);
        shadow.setOffset(new Point2D.Float(1.0f, 1.0f));
        shadow.setBrushSteps(16);
        
        growRectPainter = new RectanglePainter();
        growRectPainter.setRounded(true);
        growRectPainter.setRoundHeight(15);
        growRectPainter.setRoundWidth(15);
        // Outline only, 4 pixels wide, with the same rounding and insets as rectPainter, so during
        // a resize only the frame of the final shape is drawn.
        growRectPainter.setStyle(AbstractAreaPainter.Style.OUTLINE);
        growRectPainter.setBorderWidth(4.0f);
        growRectPainter.setInsets(new Insets(7, 7, 12, 12));
        
        JXPanel panel = new JXPanel();
        panel.setBackgroundPainter(rectPainter);
        panel.setLayout(new MigLayout(layoutConstraints));
        // The title row is added only when a title is given; its height stays between its minimum
        // plus 10 and plus 15 pixels.
        if (title != null) {
            customTitle = new CustomTitle(new ShelfTitleAdapter(title));
            customTitle.setTitleColor(fg);
            customTitle.setAlpha(1.0f);
            panel.add(customTitle, "growx, center, hmax min+15px, hmin min+10px, wrap");
            setTitle(title);
        }
        panel.add(ipanel, "push, gaptop 0, gapbottom 0, grow, center, wrap");
        setContentPane(panel);
        Dimension dim = getContentPane().getPreferredSize();
        // xloc is taken as the right edge: with xloc 200 and a preferred content width of 150, the
        // window's left edge goes to 50; yloc is the top.
        setLocation(new Point(xloc - dim.width, yloc));
        setResizable(false);
        configureAnimations();
        // prefSize is read after setContentPane has packed the window.
        prefSize =getSize();
    }

    @Override
    public void setResizable(boolean resizable) {
        super.setResizable(resizable);
        // Needs growBox to exist, so this only works after a layer UI has been installed.
        growBox.setVisible(resizable);
    }
    
    @Override
    public void setCloseVisible(boolean close) {
        closeBox.setVisible(close);
    }
    
    @Override
    public void setContentPane(JComponent contentPane) {
        if (fContentPane != null)
            fHudPanel.remove(fContentPane);

        fContentPane = contentPane;
        fContentPane.setOpaque(false);
        fHudPanel.add(fContentPane, BorderLayout.CENTER);
        fContentPane.setBackground(Color.red);
        JLayer<JComponent> wrapper = new JLayer<JComponent>(fHudPanel);
        MouseLayerUI wrapperUI = new MouseLayerUI();
        wrapper.setUI(wrapperUI);
        add(wrapper, BorderLayout.CENTER);
        pack();
        createBufferStrategy(4);
    }
    
    @Override
    public void setOpaque(boolean opaque) {
        // Changes only the hud panel's opacity, not the window's.
        fHudPanel.setOpaque(opaque);
    }

    @Override
    public void setAlpha(float alpha) {
        // Values outside [alphaMin, alphaMax] are ignored: with alphaMin 0.3, setAlpha(0.2) leaves
        // the opacity unchanged.
        if (alpha >= alphaMin && alpha <= alphaMax) {
            this.alpha = alpha;
            AWTUtilitiesWrapper.setWindowOpacity(this, this.alpha);
        }
    }

    @Override
    public String getLayoutID() {
        return "NHeadLess";
    }

    @Override
    public void fireRedXClose() {
        // Sends a WINDOW_CLOSING event through processWindowEvent, so the same handling as a
        // system close request runs.
        processWindowEvent(new WindowEvent( this, WindowEvent.WINDOW_CLOSING ));
    }

    /**
     * Demo that shows a titled, resizable popup holding a few sample controls, owned by a parent
     * frame that is never made visible.
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                JPanel testPanel = new JPanel(new MigLayout());
                testPanel.setOpaque(false);

                NColoredButton ncb = new NColoredButton("TNColoredButton");

               ncb.setBackground(Color.green);
               ncb.addActionListener(new ActionListener() {
                   @Override
            public void actionPerformed(ActionEvent e) {
                        System.out.println("button ncb pressed");
                    }
                });

               NColoredToggleButton ntcb = new NColoredToggleButton("NColoredToggleButton");

               ntcb.setBackground(Color.green);
               ntcb.addActionListener(new ActionListener() {
                   @Override
            public void actionPerformed(ActionEvent e) {
                        System.out.println("button ntcb pressed");
                    }
                });

               JLabel label = new JLabel("NHeadLessPopup");
               label.setForeground(Color.white);

               JRadioButton radio = new JRadioButton("Radio");
               radio.setForeground(Color.white);
               radio.setOpaque(false);

               int imageSize =  ntcb.getPreferredSize().height;
               FontMetrics fm = ntcb.getFontMetrics(ntcb.getFont());
               // The icon size is the font's max ascent plus max descent, so the green spot
               // matches the text height.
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
               // x 200 is the right edge, so the popup opens to the left of it.
               NHeadlessPopup hFrame = new NHeadlessPopup(parent, testPanel, 200, 200, "NHeadLessPopup");
               hFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
               hFrame.setResizable(true);
               hFrame.setAlpha(1.0f);
               hFrame.setAlphaMin(0.3f);
               hFrame.setDeceleration(1.0f);
               hFrame.setAcceleration(0.0f);
               hFrame.setEnabledHideShowAnimation(true);
               hFrame.setVisible(true);
            }
        });
    }
}
