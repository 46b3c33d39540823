/*
 * Keeps a titled row of grid buttons in a MigLayout panel and offers that panel as a draggable
 * shelf item. Buttons are tracked both in a copy-on-write set and as children of the inner panel;
 * the add, insert and remove methods update both and then revalidate. A layout callback sizes each
 * JButton between its minimum and preferred width using the resize factor. A timing Animator
 * drives the alpha property, and each change is fired to the title and any other alpha listeners.
 * Each button's removed flag and its confirm check box state are written to and read back from
 * template layouts, under keys built from a prefix and the button name.
 */
package com.rentazo.fa.view.tm.toolbar;

import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.template.TemplateBuilder;
import com.rentazo.fa.data.tm.template.TemplateLayout;
import com.rentazo.fa.view.common.ui.CustomTitle;
import com.rentazo.fa.view.common.ui.GraphicUtil;
import com.rentazo.fa.view.common.ui.ShelfTitleProvider;
import com.rentazo.fa.view.toolbar.DragContainer;
import com.rentazo.fa.view.toolbar.DragItem;
import com.rentazo.fa.view.toolbar.ShelfPanel;
import com.rentazo.util.ScaleUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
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

/**
 * Grid shelf panel
 */

public class GridPanel implements ShelfTitleProvider, DragItem {
    // template layout
    private static String REMOVED_LID = ".removed";
    /**
     * Together with REMOVED_LID, this suffix ends the per-button template keys: one key holds the
     * removed flag, the other holds the confirm check box selection.
     */
    private static String ENABLED_LID = ".enabled";

    // grid button
    private final Set<GridButton> gridButtons = new CopyOnWriteArraySet<GridButton>(); //all the Grid Buttons in this panel

    // inner panel
    private final JXPanel fPanel; //inner panel that holds all the Grid Buttons

    // Panel's title
    private String title = "";
    private String longDescription = "";
    /**
     * The factor scales the gap between a button's minimum and preferred width in
     * ShelfLayoutCallback; e.g. 0.5 with a minimum of 40 and a preferred width of 100 gives 40 +
     * 30 = 70.
     */
    private float resize = 1.0f; //"1" means not resize; "0" means resize to minimum width - provided by JButton

    // layout manager
    private final MigLayout mig; //layout manager for the inner panel that holds the Grid Buttons

    // drag and drop
    private GridDndListener dndListener;

    /**
     * Reported by isEnabled and pushed to the buttons present when setEnabled runs; buttons added
     * afterwards keep their own state.
     */
    private boolean enabled = true;

    /**
     * Filled on the first getLayoutId call and reused after that, so a later title change does not
     * alter it.
     */
    private String layoutId = null;

    //fade in fade out animation variables
    private static final int DURATION = 450;
    /**
     * These two values are the only key frames of the animator; while fading is on, the title
     * rests at ALPHA_MIN.
     */
    private static final float ALPHA_MIN = .4f;
    private static final float ALPHA_MAX = 1f;
    /**
     * Property name fired by setAlpha; createShelfPanel subscribes the title to it.
     */
    public static final String ALPHA_EVENT = "shelf.panel.event.alpha";
    private static final String PANEL_LID = "panel.id";

    private Animator animator;
    /**
     * Written by the animator through the "alpha" property, which reaches setAlpha.
     */
    private float alpha = ALPHA_MIN;
    private boolean animateTitle = true; //boolean to enable / disable the fade in fade out feature
    private final PropertyChangeSupport support = new PropertyChangeSupport(this); //notifies listeners of alpha changes

    //custom title
    private CustomTitle customTitle;

    public GridPanel() {
        this(true);
    }

    /**
     * hidemode 3 makes hidden components take no space, gaps are zero, and insets are 0 top, 2
     * left, 0 bottom, 2 right; the "sg" row constraint puts rows into one size group.
     */
    public GridPanel(boolean animateTitle) {
        final String layoutConstraints = "hidemode 3, gap 0:0:0, insets 0 2 0 2";
        final String colConstraints = "";
        final String rowConstraints = "sg"; // same group
        mig = new MigLayout(layoutConstraints, colConstraints, rowConstraints);
        // Must come after mig is assigned, because createShelfPanel registers the callback on it;
        // it also creates customTitle, which setAnimateTitle uses next.
        fPanel = createShelfPanel();
        setAnimateTitle(animateTitle);
    }

    /**
     * Drops every property listener, including the title, then detaches the drag listener and
     * empties the panel (title included) and the button set, so later setAlpha calls notify no
     * one.
     */
    public void cleanup() {
        final PropertyChangeListener[] listeners = support.getPropertyChangeListeners();
        for (final PropertyChangeListener listener : listeners) {
            support.removePropertyChangeListener(listener);
        }
        if (dndListener != null) {
            fPanel.removeMouseListener(dndListener);
            fPanel.removeMouseMotionListener(dndListener);
        }
        dndListener = null;
        fPanel.removeAll();
        gridButtons.clear();
    }

    @Override
    public void setTitleVisible(final boolean visible) {
        customTitle.setVisible(visible);
        // Revalidates so that, with hidemode 3, the space of a hidden title is handed back to the
        // buttons.
        fPanel.revalidate();
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        for (final GridButton button : gridButtons) {
            button.setEnabled(enabled);
        }

    }

    /**
     * Applies only to the buttons currently in the set.
     */
    public void setRemoved(final boolean isRemoved) {
        for (final GridButton button : gridButtons) {
            button.setRemoved(isRemoved);
        }
    }

    @Override
    public String toString() {
        return title;
    }

    @Override
    public void installDnDListener(DragContainer parentContainer) {
        if (dndListener == null) {
        }
    }

    /**
     * Detaches the listener from both the mouse and the motion channels; with none installed it
     * only clears the field.
     */
    @Override
    public void uninstallDnDListener() {
        if (dndListener != null) {
            fPanel.removeMouseListener(dndListener);
            fPanel.removeMouseMotionListener(dndListener);
        }
        dndListener = null;
    }

    /**
     * Registers the width callback before the panel is built, docks the title across the top,
     * creates the animator aimed at this object and subscribes the title to alpha events.
     */
    private JXPanel createShelfPanel() {
        mig.addLayoutCallback(new ShelfLayoutCallback());
        final JXPanel panel = new JXPanel(mig);
        panel.setBorder(BorderFactory.createEmptyBorder());

        customTitle = new CustomTitle(this);
        panel.add(customTitle, "growx, dock north");
        animator = createAnimator(this);
        support.addPropertyChangeListener(ALPHA_EVENT, customTitle);
        // Transparent so that the parent's background shows between the buttons.
        panel.setOpaque(false);
        return panel;
    }

    public JXPanel getComponentActual() {
        return fPanel;
    }

    /**
     * Convenience overloads that default to an enabled, non-debug image.
     */
    public static BufferedImage createImage(final ShelfPanel shelfPanel) {
        return createImage(shelfPanel, true, false);
    }

    public static BufferedImage createImage(final ShelfPanel shelfPanel, final boolean enabled) {
        return createImage(shelfPanel, enabled, false);
    }

    /**
     * Lays out once, resizes the panel to its preferred size and lays out again so the children
     * fit that final size, then prints the panel into a compatible image. The panel is left opaque
     * afterwards.
     */
    public static BufferedImage createImage(final ShelfPanel shelfPanel, final boolean enabled, final boolean debug) {
        JXPanel componentActual = shelfPanel.getComponentActual();
        componentActual.setOpaque(true);

        // rebuild sized
        componentActual.doLayout();
        componentActual.setSize(componentActual.getPreferredSize());
        componentActual.doLayout();
        // transform to a BufferedImage
        BufferedImage image = GraphicUtil.createCompatibleImage(componentActual.getWidth(), componentActual.getHeight());

        final Graphics2D g2 = image.createGraphics();
        componentActual.print(g2);
        g2.dispose();
        // A disabled image is converted to the gray colour space, so it renders in grayscale.
        if (!enabled) {
            final ColorSpace cSpace = ColorSpace.getInstance(ColorSpace.CS_GRAY);
            final ColorConvertOp op = new ColorConvertOp(cSpace, null);
            image = op.filter(image, null);
        }
        return image;
    }

    /**
     * Default constraints align the button to the bottom and put it in the vertical size group, so
     * all buttons share one height; setParent gives the button a back-reference to this panel.
     */
    public void addButton(final GridButton gridButton) {
        gridButtons.add(gridButton);
        fPanel.add(gridButton.getComponent(), "aligny bottom, sgy");
        gridButton.setParent(this);
        fPanel.revalidate();
    }

    /**
     * The override string fully replaces the default constraints.
     */
    public void addButton(final GridButton gridButton, final String override) {
        gridButtons.add(gridButton);
        fPanel.add(gridButton.getComponent(), override);
        gridButton.setParent(this);
        fPanel.revalidate();
    }

    /**
     * Static components go into the panel only, not into gridButtons, so enabling, removing and
     * template calls skip them.
     */
    public void addStaticComponent(final JComponent component) {
        fPanel.add(component, "aligny center, sgy");
    }

    public void addStaticComponent(final JComponent component, final String override) {
        fPanel.add(component, override);
    }

    /**
     * A negative index with no buttons simply appends. Otherwise every button is taken out and
     * re-added in set order, with the new one slotted in; e.g. A, B, C with index 1 becomes A,
     * new, B, C. A negative index or one past the end appends the new button last. Because the
     * buttons are re-added at the end of the container, static components end up before all of
     * them.
     */
    public void addButtonAt(int index, final GridButton gridButton) {
        // A copy-on-write set keeps insertion order, so its iteration order matches the display
        // order being rebuilt.
        final Set<GridButton> tempGridButtons = new CopyOnWriteArraySet<GridButton>();
        // no index and no buttons yet: just add it
        if (index < 0 && gridButtons.size() <= 0) {
            addButton(gridButton);
        } else {
            // start by removing all the button components from the panel
            for (GridButton incumbent : gridButtons) {
                fPanel.remove(incumbent.getComponent());
            }

            int count = 0;
            for (GridButton incumbent : gridButtons) {
                if (index == count) {
                    fPanel.add(gridButton.getComponent(), "aligny bottom, sgy");
                    tempGridButtons.add(gridButton);
                    // The new button also takes a position, so the incumbents after it move one
                    // place along.
                    count++;
                }
                fPanel.add(incumbent.getComponent(), "aligny bottom, sgy");
                tempGridButtons.add(incumbent);
                count++;
            }
            // index past the last button: append at the end
            if (!tempGridButtons.contains(gridButton)) {
                fPanel.add(gridButton.getComponent(), "aligny bottom, sgy");
                tempGridButtons.add(gridButton);
            }
            gridButton.setParent(this);

            // The field is final, so its contents are replaced instead of the reference.
            gridButtons.clear();
            gridButtons.addAll(tempGridButtons);
        }
        fPanel.revalidate();
    }

    /**
     * Counts only JXButton children in panel order, so the result is a position among those
     * children, not among gridButtons; -1 means no matching component was found.
     */
    public int getButtonIndex(GridButton gridButton) {
        int count = -1;
        for (Component comp : fPanel.getComponents()) {
            if (comp instanceof JXButton) {
                count++;
                if (((JXButton) comp).equals(gridButton.getComponent())) {
                    return count;
                }
            }
        }
        return -1;
    }

    public void removeButton(final GridButton gridButton) {
        gridButtons.remove(gridButton);
        fPanel.remove(gridButton.getComponent());
        gridButton.setParent(null);
        fPanel.revalidate();
    }

    /**
     * Unlike removeButton, parent links are left as they are and nothing is revalidated, so the
     * layout changes only on a later revalidate.
     */
    public void removeButtons() {
        for (GridButton b : gridButtons) {
            fPanel.remove(b.getComponent());
        }
        gridButtons.clear();
    }

    @Override
    public JComponent getComponent() {
        return fPanel;
    }

    @Override
    public String getTitle() {
        // An empty title falls back to the button count, e.g. "Shelf size: 3"; getLayoutId builds
        // on this value.
        return title.isEmpty() ? "Shelf size: " + gridButtons.size() : title;
    }

    @Override
    public void setTitle(String title) {
        // A null title is ignored; a non-null title is also used as the panel's component name.
        if (title != null) {
            this.title = title;
            fPanel.setName(title);
        }
    }

    public void setTitleColor(Color titleColor) {
        customTitle.setTitleColor(titleColor);
    }

    @Override
    public float getAlpha() {
        return alpha;
    }

    /**
     * PropertyChangeSupport does not fire when the old and new values are equal, so listeners see
     * real changes only.
     */
    public void setAlpha(float alpha) {
        final float oldAlpha = this.alpha;
        this.alpha = alpha;
        support.firePropertyChange(ALPHA_EVENT, oldAlpha, this.alpha);
    }

    /**
     * Sets the title's alpha directly, not through setAlpha, so the alpha field and the listeners
     * are untouched.
     */
    public void setAnimateTitle(boolean b) {
        this.animateTitle = b;
        if (!animateTitle) {
            customTitle.setAlpha(1f);
        } else {
            customTitle.setAlpha(ALPHA_MIN);
        }
    }

    /**
     * **********************************************************************************************
     * **********************************************************************************************
     * ******* Inner classes **********************************************************************************************
     * **********************************************************************************************
     * **********************************************************************************************
     */

    // layout
    private class ShelfLayoutCallback extends LayoutCallback {
        /**
         * Width is the minimum plus resize times (preferred minus minimum), never below the
         * minimum, and height is the preferred height; e.g. min 40, pref 100, resize 0.2 gives 52.
         * A negative resize clamps to the minimum, and a value above 1 exceeds the preferred
         * width. A null result leaves non-buttons and zero-width buttons to MigLayout's normal
         * sizing.
         */
        @Override
        public BoundSize[] getSize(final ComponentWrapper comp) {
            final Object obj = comp.getComponent();
            if (obj instanceof JButton) {
                final JButton button = (JButton) obj;
                Dimension minSize = button.getMinimumSize();
                Dimension prefSize = button.getPreferredSize();
                int maxDelta = prefSize.width - minSize.width;
                float dx = resize * maxDelta;

                int newWidth = minSize.width + (int) dx;
                if (newWidth < minSize.width) {
                    newWidth = minSize.width;
                }

                if (newWidth <= 0) { // just return null if not size
                    return null;
                } else {
                    return new BoundSize[]{
                            new BoundSize(new UnitValue(newWidth), ""),
                            new BoundSize(new UnitValue(prefSize.height), "")
                    };
                }
            }
            return null;
        }
    }

//******************************************************
//	Override Methods
//******************************************************

    /**
     * Each view can have its own font. Default is the label font, sized based on the screen scale.
     *
     * @return font
     */
    @Override
    public Font getFont() {
        // FontUIResource is checked first, but both branches derive the scaled size; if the key
        // holds no font, plain Arial at that size is used.
        final Object obj = UIManager.getDefaults().get("Label.font");
        if (obj instanceof FontUIResource) {
            FontUIResource fontUI = (FontUIResource) obj;
            return fontUI.deriveFont((float) ScaleUtil.deriveSize(8));
        }
        if (obj instanceof Font) {
            Font font = (Font) obj;
            return font.deriveFont((float) ScaleUtil.deriveSize(8));
        }
        return new Font("Arial", Font.PLAIN, ScaleUtil.deriveSize(8));
    }

    public float getResize() {
        return resize;
    }

    @Override
    public void setResize(final float resize) {
        // Revalidating makes the layout callback run again with the new factor.
        this.resize = resize;
        fPanel.revalidate();
    }

    @Override
    public String getLongDescription() {
        // Falls back to the raw title, not to getTitle's count text.
        return longDescription.isEmpty() ? title : longDescription;
    }

    public void setLongDescription(final String longDescription) {
        this.longDescription = longDescription;
    }

    @Override
    public String getLayoutId() {
        // Built as "panel.id." plus getTitle(), e.g. "panel.id.Targets" for the title Targets.
        if (layoutId == null) {
            final StringBuilder builder = new StringBuilder();
            builder.append(PANEL_LID);
            builder.append(".");
            builder.append(getTitle());
            layoutId = builder.toString();
        }
        return layoutId;
    }

    /**
     * A running fade is stopped and resumed forward from its current fraction so the alpha does
     * not jump; an idle one starts from fraction 0, which is ALPHA_MIN.
     */
    public void doForwardAnimation() {
        if (animateTitle) {
            if (animator.isRunning()) {
                final float f = animator.getTimingFraction();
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
     * Mirrors doForwardAnimation going backward; an idle alpha of 0.7 maps to (0.7 - 0.4) / 0.6 =
     * 0.5.
     */
    public void doReverseAnimation() {
        if (animateTitle) {
            if (animator.isRunning()) {
                final float f = animator.getTimingFraction();
                animator.stop();
                animator.setStartFraction(f);
            } else {
                // When idle, the start fraction follows the current alpha, e.g. 1 after a forward run.
                animator.setStartFraction((alpha - ALPHA_MIN) / (ALPHA_MAX - ALPHA_MIN));
            }
            animator.setStartDirection(Animator.Direction.BACKWARD);
            animator.start();
        }
    }

    /**
     * PropertySetter calls setAlpha on the target through the "alpha" property, interpolating from
     * 0.4 to 1 over 450 ms.
     */
    private Animator createAnimator(final Object object) {
        final Float[] alphaList = {ALPHA_MIN, ALPHA_MAX};
        final KeyValues<Float> keyValues = KeyValues.create(alphaList);
        final KeyFrames keyFrames = new KeyFrames(keyValues);
        final Animator animator = PropertySetter.createAnimator(DURATION, object, "alpha", keyFrames);
        animator.setStartDirection(Animator.Direction.FORWARD);
        return animator;
    }

    /**
     * Listeners hear only ALPHA_EVENT, and cleanup removes them all.
     */
    public void addAlphaListener(final PropertyChangeListener listener) {
        support.addPropertyChangeListener(ALPHA_EVENT, listener);
    }

    public void removeAlphaListener(final PropertyChangeListener listener) {
        support.removePropertyChangeListener(ALPHA_EVENT, listener);
    }

    /**
     * Returns the live set itself, so changes made through it bypass the panel's component list.
     */
    public Set<GridButton> getGridButtons() {
        return gridButtons;
    }

    @Override
    public void setVisible(boolean visible) {
        fPanel.setVisible(visible);
    }

    @Override
    public boolean containsPointX(final Point location) {
        // Only the x axis is tested, with strict bounds, so points on either edge count as
        // outside; bounds are in the parent's coordinates.
        final Rectangle bounds = fPanel.getBounds();
        return location.x > bounds.x && location.x < bounds.x + bounds.width;
    }

    @Override
    public BufferedImage createDragImage() {
        return ShelfPanel.createImage(fPanel, isEnabled(), false);
    }

    @Override
    public int getPreferredWidth() {
        return fPanel.getPreferredSize().width;
    }

    public int getTitleHeight() {
        return customTitle.getHeight();
    }

    @Override
    public Component getParent() {
        return fPanel.getParent();
    }

    @Override
    public Rectangle getBounds() {
        return fPanel.getBounds();
    }

    /**
     * An empty set counts as all disabled; isAllRemoved likewise returns true when there are no
     * buttons.
     */
    public boolean isAllDisabled() {
        for (final GridButton button : gridButtons) {
            if (button.isEnabled()) {
                return false;
            }
        }
        return true;
    }

    public boolean isAllRemoved() {
        for (final GridButton button : gridButtons) {
            if (!button.isRemoved()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only the first button whose name equals the given one is changed.
     */
    public void setButtonEnabled(final String name, final boolean enabled) {
        for (final GridButton button : gridButtons) {
            if (button.getName().equals(name)) {
                button.setEnabled(enabled);
                break;
            }
        }
    }

    /**
     * Keys take the form prefix.name.removed, and for a check box prefix.name.text.enabled; e.g.
     * prefix p, button Save and box Confirm give "p.Save.Confirm.enabled".
     */
    public void saveTemplate(String keyPrefix, TemplateBuilder templateLayout) {
        for (final GridButton button : gridButtons) {
            String buttonLayoutName = keyPrefix + "." + button.getName() + REMOVED_LID;
            templateLayout.putBoolean(buttonLayoutName, button.isRemoved());

            final JComponent showConfirm = button.getShowConfirmComp();
            if (showConfirm != null && showConfirm instanceof JCheckBox) {
                JCheckBox chkBx = (JCheckBox) showConfirm;
                String showConfirmLayoutName = keyPrefix + "." + button.getName() + "." + chkBx.getText() + ENABLED_LID;
                templateLayout.putBoolean(showConfirmLayoutName, chkBx.isSelected());
            }
        }
    }

    /**
     * Reads back the keys written by saveTemplate, per basket type. A missing removed flag
     * defaults to false, except for keys containing the Targets Clone path, and a missing check
     * box state defaults to selected.
     */
    public void loadTemplate(BasketType basketType, String keyPrefix, TemplateLayout templateLayout) {
        for (final GridButton button : gridButtons) {
            String buttonLayoutName = keyPrefix + "." + button.getName() + REMOVED_LID;
            // Define clone as hidden by default
            boolean defaultRemoved = false;
            if (buttonLayoutName.indexOf("TARGETS_DETAILS.tm.toolbar.panel.id.Targets.Clone") != -1) {
                defaultRemoved = true;
            }
            boolean isRemoved = templateLayout.getBoolean(basketType, buttonLayoutName, defaultRemoved);
            button.setRemoved(isRemoved);

            final JComponent showConfirm = button.getShowConfirmComp();
            if (showConfirm != null && showConfirm instanceof JCheckBox) {
                JCheckBox chkBx = (JCheckBox) showConfirm;
                String showConfirmLayoutName = keyPrefix + "." + button.getName() + "." + chkBx.getText() + ENABLED_LID;
                boolean isSelected = templateLayout.getBoolean(basketType, showConfirmLayoutName, true);
                chkBx.setSelected(isSelected);
            }
        }
    }
}
