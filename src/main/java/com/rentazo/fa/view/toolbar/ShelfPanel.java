/*
 * Builds a toolbar shelf, a row of shelf buttons under a title, with a drag gripper, and wraps it
 * in a JLayer whose UI fades the title in and out as the mouse enters and leaves. The layer's
 * glass pane holds the close box and the pinned toggle. Hover events drive an Animator that calls
 * setAlpha through the "alpha" property. setAlpha fires ALPHA_EVENT to the title and to any added
 * alpha listeners. A MigLayout callback sizes each button between its minimum and preferred width
 * by the resize factor, and static helpers print a component into an image for dragging.
 */
package com.rentazo.fa.view.toolbar;

import com.rentazo.fa.resources.ImageBundle;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.common.ui.AbstractLayerUI;
import com.rentazo.fa.view.common.ui.CustomTitle;
import com.rentazo.fa.view.common.ui.GraphicUtil;
import com.rentazo.fa.view.common.ui.ShelfTitleProvider;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.consolidator.ui.AnimationFactory;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.ScaleUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.color.ColorSpace;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import net.miginfocom.layout.BoundSize;
import net.miginfocom.layout.ComponentWrapper;
import net.miginfocom.layout.LayoutCallback;
import net.miginfocom.layout.UnitValue;
import net.miginfocom.swing.MigLayout;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.interpolation.KeyFrames;
import org.jdesktop.animation.timing.interpolation.KeyValues;
import org.jdesktop.animation.timing.interpolation.PropertySetter;
import org.jdesktop.swingx.JXButton;
import org.jdesktop.swingx.JXPanel;

public class ShelfPanel implements ShelfTitleProvider, DragItem {
    /**
     * Duration of the alpha animation.
     */
    private static final int DURATION = 450;
    /**
     * Minimum alpha. Used in conjunction with the {@link ShelfPanel#getAlpha()}
     * method for animation.
     */
    private static final float ALPHA_MIN = 0.4f;
    /**
     * Maximum alpha. Used in conjunction with the {@link ShelfPanel#getAlpha()}
     * method for animation.
     */
    private static final float ALPHA_MAX = 1f;
    /**
     * String property that is used to keep track of the alpha value.
     * When the alpha changes, the property will change.
     * <p/>
     * This string constant equals <b>{@value}</b>.
     */
    public static final String ALPHA_EVENT = "shelf.panel.event.alpha";
    private static final String PANEL_LID = "panel.id";

    /**
     * Copy-on-write set keeps insertion order, which addButtonAt relies on when it rebuilds the
     * order, and allows iteration while another thread edits it.
     */
    private final Set<ShelfButton> shelfButtons = new CopyOnWriteArraySet<>();
    static ResourceHandler imageHandler = Resource.getResource(ImageBundle.class);
    private final JXPanel shelfPanel;
    /**
     * The JLayer around shelfPanel; it is what callers place in containers, measure and hit-test,
     * while shelfPanel holds the content.
     */
    private final JComponent fComponent;
    private String title = "";
    private String longDescription = "";
    private final MigLayout mig;
    private CustomTitle customTitle;
    private JToggleButton pinnedButton;
    private JButton closeBox;
    private ShelfGripper gripper;
    private ShelfDnDListener dndListener;
    private boolean pinned;
    private Icon favoriteIcon;
    private Icon makeFavoriteIcon;
    private boolean canMove;
    private boolean enabled = true;
    private String layoutId = null;
    private Animator animator;
    /**
     * Starts at the animation's low end, so the title begins faded until the first hover.
     */
    private float alpha = ALPHA_MIN;
    private boolean animateTitle = true;
    private final PropertyChangeSupport support;
    private float resize = 1f;

    /**
     * Creates a shelf panel with an animated title.
     */
    public ShelfPanel() {
        this(true);
    }

    /**
     * The order of steps matters: support and mig must exist before createShelfPanel uses them.
     * closeBox and pinnedButton are created only when installComponentWrapper sets the layer UI.
     * setAnimateTitle needs the title that createShelfPanel builds.
     */
    public ShelfPanel(boolean animateTitle) {
        support = new PropertyChangeSupport(this);
        pinned = true;
        canMove = true;
        final String lc =
                " hidemode 3, gap 0:0:0, insets 0 2 0 2";

        final String cons = "";
        final String rows = "";
        mig = new MigLayout(lc, cons, rows);
        shelfPanel = createShelfPanel();
        fComponent = installComponentWrapper(shelfPanel);
        setAnimateTitle(animateTitle);
    }

    public void autoSize() {
        shelfPanel.setSize(shelfPanel.getMinimumSize());
        shelfPanel.revalidate();
    }

    public boolean isPinned() {
        return pinned;
    }

    /**
     * Calling setSelected on a JToggleButton does not fire an ActionEvent, so listeners added
     * through addPinnedActionListener are not notified by this call.
     */
    public void setPinned(final boolean pinned) {
        this.pinned = pinned;
        pinnedButton.setSelected(pinned);
    }

    /**
     * Sets the visibility of the pinned button.
     *
     * @param visible
     */
    public void setPinnedVisible(final boolean visible) {
        pinnedButton.setVisible(visible);
    }

    /**
     * Sets the visibility of the close box.
     *
     * @param visible
     */
    public void setCloseBoxVisible(final boolean visible) {
        closeBox.setVisible(visible);
    }

    @Override
    public void setTitleVisible(boolean visible) {
        customTitle.setVisible(visible);
        shelfPanel.revalidate();
        fComponent.revalidate();
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isCanMove() {
        return canMove;
    }

    public void setCanMove(final boolean can) {
        canMove = can;
        // The gripper is hidden when moves are not allowed; with hidemode 3 it then takes no space
        // in the row.
        gripper.getComponent().setVisible(canMove);
    }

    public void setCanEditTitle(final boolean can) {
        customTitle.setCanEditTitle(can);
    }

    public boolean isCanEditTitle() {
        return customTitle.isCanEditTitle();
    }

    public CustomTitle getCustomTitle() {
        return customTitle;
    }

    @Override
    public String toString() {
        return title;
    }

    public void installDnDListener(final ShelfContainer parentContainer) {
        // Guarded so repeated calls do not register the same mouse handler twice; later calls with
        // another container are ignored.
        if (dndListener == null) {
            dndListener = new ShelfDnDListener(parentContainer, this);
            shelfPanel.addMouseListener(dndListener);
            shelfPanel.addMouseMotionListener(dndListener);
        }
    }

    /**
     * Add an action listener that will respond to clicks on the close box icon.
     *
     * @param actionListener
     */
    public void addCloseActionListener(final ActionListener actionListener) {
        if (closeBox != null) {
            closeBox.addActionListener(actionListener);
        }
    }

    /**
     * Add an action listener that fires when the pinned button is toggled.
     *
     * @param actionListener
     */
    public void addPinnedActionListener(final ActionListener actionListener) {
        if (pinnedButton != null) {
            pinnedButton.addActionListener(actionListener);
        }
    }

    private JXPanel createShelfPanel() {
        mig.addLayoutCallback(new ShelfLayoutCallback());
        final JXPanel panel = new JXPanel(mig);
        panel.setBorder(BorderFactory.createEmptyBorder());
        customTitle = new CustomTitle(this);
        panel.add(customTitle, "growx, dock north");
        gripper = new ShelfGripper();
        panel.add(gripper.getComponent(), "gapafter 2px");
        // The animator drives setAlpha on this object, and the title is registered for
        // ALPHA_EVENT, so each animation step repaints the title's fade.
        animator = createAnimator(this);
        support.addPropertyChangeListener(ALPHA_EVENT, customTitle);
        panel.setOpaque(false);
        return panel;
    }

    public JXPanel getComponentActual() {
        return shelfPanel;
    }

    public static BufferedImage createImage(final ShelfPanel shelfPanel) {
        return createImage(shelfPanel, true, false);
    }

    public static BufferedImage createImage(final ShelfPanel shelfPanel,
            final boolean enabled) {
        return createImage(shelfPanel, enabled, false);
    }

    public static BufferedImage createImage(final ShelfPanel shelfPanel,
            final boolean enabled, boolean debug) {

        final JXPanel componentActual = shelfPanel.getComponentActual();
        return createImage(componentActual, enabled, debug);
    }

    public static BufferedImage createImage(final DragItem dragItem) {

        return createImage(dragItem.getComponent(),
                dragItem.isEnabled(), false);
    }

    /**
     * The component is laid out, sized to its preferred size and laid out again, so its children
     * have real bounds before it is printed; it is left opaque and at that size afterwards.
     */
    public static BufferedImage createImage(final JComponent component,
            final boolean enabled, boolean debug) {
        component.setOpaque(true);
        component.doLayout();
        component.setSize(component.getPreferredSize());
        component.doLayout();
        int width = component.getWidth();
        // Width and height are held to at least 1, so a component with no size still yields a 1×1
        // image.
        width = width <= 0 ? 1 : width;
        int height = component.getHeight();
        height = height <= 0 ? 1 : height;
        BufferedImage image = GraphicUtil.createCompatibleImage(width, height);
        Graphics2D g2 = image.createGraphics();
        component.print(g2);
        g2.dispose();

        if (!enabled) {
            // A disabled item is shown as a grayscale copy of the printed image.
            ColorSpace cSpace = ColorSpace.getInstance(ColorSpace.CS_GRAY);
            ColorConvertOp op = new ColorConvertOp(cSpace, null);

            image = op.filter(image, null);
        }
        if (debug) {
            try {
                // Debug output goes to a PNG in the working directory named after the component
                // class; write errors are ignored so the image is still returned.
                ImageIO.write(image, "png",
                        new File(component.getClass().getSimpleName()
                                + "-testImage.png"));
            } catch (IOException ex) {
                // ignore this exception
            }
        }
        return image;
    }

    public void addButton(final ShelfButton shelfButton) {
        shelfButtons.add(shelfButton);
        // MigLayout constraints give each button at least 10 px more than its minimum width and 20
        // px more than its minimum height, aligned to the bottom of the row.
        shelfPanel.add(shelfButton.getComponent(),
                "wmin min+10px, hmin min+20px, aligny bottom");
        shelfButton.setParentShelf(this);
        shelfPanel.revalidate();
    }

    /**
     * Removes every button component and adds them back in set order, putting the new button where
     * the running count equals index. Example: with buttons A,B and index 1 the order becomes A,
     * new, B; index 2 equals the count after the loop, so the button is appended. With no buttons,
     * index 0 also appends through the final check.
     */
    public void addButtonAt(final int index, final ShelfButton shelfButton) {
        final Set<ShelfButton> tempShelfButtons = new CopyOnWriteArraySet<>();
        if (index < 0 && shelfButtons.size() <= 0) {
            addButton(shelfButton);
        } else {
            for (final ShelfButton incumbent : shelfButtons) {
                shelfPanel.remove(incumbent.getComponent());
            }
            int count = 0;
            for (final ShelfButton incumbent : shelfButtons) {
                if (index == count) {
                    shelfPanel.add(shelfButton.getComponent(),
                            "aligny bottom");
                    tempShelfButtons.add(shelfButton);
                    shelfButton.setParentShelf(this);
                    ++count;
                }
                shelfPanel.add(incumbent.getComponent(), "aligny bottom");
                tempShelfButtons.add(incumbent);
                ++count;
            }
            if (index == count) {
                shelfPanel.add(shelfButton.getComponent(),
                        "aligny bottom");
                tempShelfButtons.add(shelfButton);
                shelfButton.setParentShelf(this);
            }
            shelfButtons.clear();
            shelfButtons.addAll(tempShelfButtons);
        }
        shelfPanel.revalidate();
    }

    public int getButtonIndex(final ShelfButton shelfButton) {
        // The count goes up only for JXButton children, so other children such as the title and
        // gripper do not shift the index; -1 means not found or null.
        int count = -1;
        if (shelfButton != null) {
            for (final Component comp : shelfPanel.getComponents()) {
                if (comp instanceof JXButton) {
                    ++count;
                    if (((JXButton) comp).equals(shelfButton.getComponent())) {
                        return count;
                    }
                }
            }
        }
        return -1;
    }

    public void removeButton(final ShelfButton shelfButton) {
        shelfButtons.remove(shelfButton);
        shelfPanel.remove(shelfButton.getComponent());
        shelfButton.setParentShelf(null);
        shelfPanel.revalidate();
    }

    public void removeButtons() {
        for (final ShelfButton b : shelfButtons) {
            shelfPanel.remove(b.getComponent());
        }
        shelfButtons.clear();
    }

    public void addStaticComponent(final JComponent component) {
        shelfPanel.add(component, "aligny center");
    }

    @Override
    public JComponent getComponent() {
        return fComponent;
    }

    private JLayer<JComponent> installComponentWrapper(
            final JComponent component) {

        final JLayer<JComponent> wrapper = new JLayer<>(component);
        final ShelfPanelWrapperUI wrapperUI = new ShelfPanelWrapperUI();
        wrapper.setUI(wrapperUI);
        return wrapper;
    }

    @Override
    public String getTitle() {
        // With no title set, a placeholder built from the button count is used, e.g. "Shelf size:
        // 3", and getLayoutId may store it.
        return title.isEmpty() ? "Shelf size: " + shelfButtons.size() : title;
    }

    @Override
    public void setTitle(String title) {
        if (title != null) {
            this.title = title;
            shelfPanel.setName(title);
        }
    }

    public void addTitleDoubleClickListener(
            final ActionListener listener) {
        customTitle.addDoubleClickListener(listener);
    }

    public void removeTitleDoubleClickListener(
            final ActionListener listener) {
        customTitle.removeDoubleClickListener(listener);
    }

    public void setTitleColor(Color titleColor) {
        customTitle.setTitleColor(titleColor);
    }

    @Override
    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        float oldAlpha = this.alpha;
        this.alpha = alpha;
        // PropertyChangeSupport does not fire when the old and new values are equal, so listeners
        // see only real changes.
        support.firePropertyChange(ALPHA_EVENT, oldAlpha, this.alpha);
    }

    public void setAnimateTitle(boolean b) {
        animateTitle = b;
        // Without animation the title is fixed fully opaque; with it the title rests at ALPHA_MIN
        // until hovered.
        if (!animateTitle) {
            customTitle.setAlpha(1f);
        } else {
            customTitle.setAlpha(ALPHA_MIN);
        }
    }

    /**
     * Custom layout callback that sizes the buttons of the
     * {@link ShelfPanel} between their minimum and preferred
     * width according to the resize factor.
     */
    private class ShelfLayoutCallback extends LayoutCallback {
        @Override
        public BoundSize[] getSize(ComponentWrapper comp) {
            Object obj = comp.getComponent();
            if (obj instanceof JButton) {
                JButton button = (JButton) obj;
                Dimension minSize = button.getMinimumSize();
                Dimension prefSize = button.getPreferredSize();
                int maxDelta = prefSize.width - minSize.width;
                // Example: minimum 40 px, preferred 80 px, resize 0.5 gives delta 40, dx 20 and
                // width 60; resize 0 gives the minimum width.
                float dx = resize * maxDelta;
                int newWidth = minSize.width + (int) dx;

                // A negative resize or a preferred width below the minimum would give a width
                // under the minimum, so it is raised back to the minimum.
                if (newWidth < minSize.width) {
                    newWidth = minSize.width;
                }
                if (newWidth <= 0) {
                    // Returning null leaves the component to MigLayout's normal sizing; this also
                    // holds for every component that is not a JButton.
                    return null;
                }
                return new BoundSize[] { new BoundSize(new UnitValue(newWidth), ""),
                        new BoundSize(new UnitValue(prefSize.height), "") };
            }
            return null;
        }
    }

    /**
     * Layer UI that animates the title when the mouse enters or leaves the
     * shelf and hosts the close and pinned buttons in its glass pane.
     */
    private class ShelfPanelWrapperUI extends AbstractLayerUI<JComponent> {
        /**
         * Keeps a second MOUSE_ENTERED, for example one from a child component, from restarting
         * the fade-in.
         */
        private boolean mouseInside;
        ShelfPanelWrapperUI() {
            mouseInside = false;
        }

        @Override
        protected void processMouseEvent(MouseEvent mouseEvent, JLayer<? extends JComponent> layer) {
            if(mouseEvent.getID()==MouseEvent.MOUSE_ENTERED) {
                if(!mouseInside) {
                    mouseInside = true;
                    doForwardAnimation();
                }
            } else if(mouseEvent.getID() == MouseEvent.MOUSE_EXITED) {
                // MOUSE_EXITED also arrives when the pointer moves onto a child inside the layer,
                // so the fade-out runs only when the pointer is truly outside it.
                if(layer.getMousePosition()==null) {
                    mouseInside = false;
                    doReverseAnimation();
                }
            }
        }

        @Override
        public void updateUI(JLayer<? extends JComponent> layer) {
            super.updateUI(layer);
        }

        @Override
        public void paint(Graphics g, JComponent c) {
            // the close box is only enabled while the shelf holds no buttons
            final boolean enabled = getShelfButtons().size() <= 0;
            closeBox.setEnabled(enabled);
            if (!enabled) {
                closeBox.setToolTipText("To Remove Button Group\nMove all buttons to another group");
            } else {
                closeBox.setToolTipText("Remove Button Group");
            }
            super.paint(g, c);
        }

        @Override
        public void installUI(JComponent c) {
            super.installUI(c);
            Dimension sizeDim = new Dimension(12, 12);
            Icon image = ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/images/SVG/close.svg", sizeDim.height,
                    LAFSettings.getLauncherFgColor(), true);
            closeBox = new JButton(image);
            closeBox.setBackground(new Color(0, 0, 0, 0));
            closeBox.setBorderPainted(false);
            closeBox.setOpaque(false);
            closeBox.setToolTipText("Remove button group");
            makeFavoriteIcon = ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/images/SVG/gsinglestar.svg",
                    sizeDim.height, LAFSettings.getLauncherFgColor(), true);
            favoriteIcon = ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/images/SVG/circlecheck.svg",
                    sizeDim.height, LAFSettings.getLauncherFgColor(), true);
            pinnedButton = new JToggleButton(makeFavoriteIcon);
            pinnedButton.setSelectedIcon(favoriteIcon);
            pinnedButton.setBorderPainted(false);
            pinnedButton.setBackground(new Color(0, 0, 0, 0));
            pinnedButton.setOpaque(false);
            pinnedButton.setToolTipText("Always show button group if space allows");
            JLayer<JComponent> l = (JLayer<JComponent>) c;
            // The glass pane lays the two buttons out left to right at the top-left corner with no
            // gaps or insets; hidemode 3 lets a hidden button take no space.
            l.getGlassPane().setLayout(
                    new MigLayout("ltr, gapx 0:0:0, gapy 0:0:0, insets 0 0 0 0, left, hidemode 3"));
            l.getGlassPane().add(closeBox, "y 0, west");
            l.getGlassPane().add(pinnedButton, "y 0, west, gapx 1");
            l.getGlassPane().setVisible(true);
            // Both buttons start hidden, so a shelf shows them only after setCloseBoxVisible or
            // setPinnedVisible is called with true.
            setCloseBoxVisible(false);
            setPinnedVisible(false);
        }
    }

    @Override
    public Font getFont() {

        final Object fontProperty = UIManager.getDefaults().get("Label.font");
        // Returns a 10-point font scaled for the display, derived from the look and feel's label
        // font when it is a Font, and falls back to plain Arial otherwise.
        if (fontProperty instanceof FontUIResource) {
            FontUIResource fontUI = (FontUIResource) fontProperty;
            return fontUI.deriveFont((float) ScaleUtil.deriveSize(10));
        }
        else if (fontProperty instanceof Font) {
            Font font = (Font) fontProperty;
            return font.deriveFont((float) ScaleUtil.deriveSize(10));
        }
        else {
            return new Font("Arial", Font.PLAIN, ScaleUtil.deriveSize(10));
        }
    }

    public float getResize() {
        return resize;
    }

    /**
     * User must resize shelf after calling this method
     *
     * @param resize
     * @see ShelfPanel#autoSize()
     */
    @Override
    public void setResize(final float resize) {
        this.resize = resize;
        shelfPanel.revalidate();
    }

    @Override
    public String getLongDescription() {
        return longDescription.isEmpty() ? title : longDescription;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    @Override
    public synchronized String getLayoutId() {

        // Built once and cached, so changing the title later does not change the id. Example:
        // title "Tools" gives "panel.id.Tools"; an untitled shelf with two buttons gives
        // "panel.id.Shelf size: 2".
        if (layoutId == null) {
            final StringBuilder builder = new StringBuilder();
            builder.append(PANEL_LID);
            builder.append(".");
            builder.append(getTitle());
            layoutId = builder.toString();
        }
        return layoutId;
    }

    public void doForwardAnimation() {
        if (animateTitle) {
            // If a fade is running, for example a fade-out half done, the current timing fraction
            // is kept so the fade-in resumes from the current alpha rather than jumping back to
            // ALPHA_MIN.
            if (animator.isRunning()) {
                float f = animator.getTimingFraction();
                animator.stop();
                animator.setStartFraction(f);
            } else {
                animator.setStartFraction(0f);
            }
            animator.setStartDirection(Animator.Direction.FORWARD);
            animator.start();
        }
    }

    /**
     * When idle, the backward run starts where the last run ended: 1, the fully visible end, after
     * a forward run.
     */
    public void doReverseAnimation() {
        if (animateTitle) {
            AnimationFactory.doReverseAnimation(animator);
        }
    }

    private Animator createAnimator(Object object) {
        // Runs the "alpha" property from 0.4 to 1 over 450 ms; at a timing fraction of 0.5 the
        // alpha is 0.7.
        Float[] alphaList = { ALPHA_MIN, ALPHA_MAX };
        KeyValues<Float> keyValues = KeyValues.create(alphaList);
        KeyFrames keyFrames = new KeyFrames(keyValues);
        Animator animator = PropertySetter.createAnimator(DURATION, object, "alpha", keyFrames);
        animator.setStartDirection(Animator.Direction.FORWARD);
        return animator;
    }

    /**
     * Add a property change listener that fires when the animation alpha changes.
     *
     * @param listener the property listener to add.
     */
    public void addAlphaListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(ALPHA_EVENT, listener);
    }

    /**
     * Remove a property change listener that fires when the animation alpha changes.
     *
     * @param listener the property listener to remove.
     */
    public void removeAlphaListener(PropertyChangeListener listener) {
        support.removePropertyChangeListener(ALPHA_EVENT, listener);
    }

    public Set<ShelfButton> getShelfButtons() {
        return shelfButtons;
    }

    @Override
    public void setVisible(boolean visible) {
        shelfPanel.setVisible(visible);
    }

    @Override
    public boolean containsPointX(Point location) {
        final Rectangle bounds = fComponent.getBounds();
        // Tests only the horizontal span of the wrapper, with both edges excluded. Example: bounds
        // x=10, width 50 accept 11 to 59 but not 10 or 60.
        return location.x > bounds.x && location.x < (bounds.x + bounds.width);
    }

    @Override
    public BufferedImage createDragImage() {
        return createImage(this, isEnabled(), false);
    }

    @Override
    public int getPreferredWidth() {
        return fComponent.getPreferredSize().width;
    }

    @Override
    public void installDnDListener(DragContainer dragContainer) {

    }

    @Override
    public void uninstallDnDListener() {

    }

    @Override
    public Component getParent() {
        return getComponent().getParent();
    }

    @Override
    public Rectangle getBounds() {
        return getComponent().getBounds();
    }
}
