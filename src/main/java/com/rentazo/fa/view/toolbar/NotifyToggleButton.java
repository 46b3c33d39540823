/*
 * Wraps a JXButton and paints its background in two layers: a rounded outline, and a rounded
 * rollover fill whose opacity a timing-framework Animator drives through setAlpha. Mouse entry and
 * exit run that animator forward or backward to fade the rollover layer in or out. Press and
 * release switch the outline layer between outline-only and gradient-filled. In toggle mode the
 * pressed look stays between clicks, and the selection can be saved to and restored from
 * SettingsData. The button's size is fixed to its icon or text plus insets, and is recomputed
 * whenever the insets or font change.
 */
package com.rentazo.fa.view.toolbar;

import com.google.common.collect.Lists;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.swingx.JXButton;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.TimingTarget;
import org.jdesktop.animation.timing.interpolation.KeyFrames;
import org.jdesktop.animation.timing.interpolation.KeyValues;
import org.jdesktop.animation.timing.interpolation.PropertySetter;
import org.jdesktop.swingx.painter.AbstractAreaPainter;
import org.jdesktop.swingx.painter.AlphaPainter;
import org.jdesktop.swingx.painter.CompoundPainter;
import org.jdesktop.swingx.painter.Painter;
import org.jdesktop.swingx.painter.RectanglePainter;

/**
 * Not a Swing component itself; callers place the JXButton returned by getComponent in their own
 * container.
 */
public class NotifyToggleButton {

    public static final int PULSE_DURATION = 850;

    /**
     * Length in milliseconds of one full fade between alphaMin and alphaMax. createAnimator uses
     * it, and setDuration can change it on the current animator.
     */
    public static final int DURATION = 250;

    public static final float DEFAULT_ACCELERATION = 0.0f;

    /**
     * With acceleration 0 and deceleration .4, a fade starts at full speed and slows over the last
     * 40% of its timing fraction.
     */
    public static final float DEFAULT_DECELERATION = .4f;

    private static final float ALPHA_MIN = 0.0f;

    private static final float ALPHA_MAX = 1.0f;

    /**
     * Palette visible to the whole package; in this class only BLUE2, BLUE5, LIGHT_BLUE_GRAY and
     * DARK_BLUE_GRAY feed paints.
     */
    static final Color BLUE1 = new Color(0, 48, 90);

    static final Color BLUE2 = new Color(0, 75, 140);

    static final Color BLUE3 = new Color(0, 116, 217);

    static final Color BLUE4 = new Color(65, 146, 217);

    static final Color BLUE5 = new Color(122, 186, 242);

    static final Color LIGHT_BLUE_GRAY = new Color(241, 245, 250);

    static final Color DARK_BLUE_GRAY = new Color(42, 67, 83);

    static final Color RED1 = new Color(150, 35, 35);

    /**
     * Vertical gradient over a one-pixel span: light gray at top and bottom, BLUE2 in the middle.
     * The painters are paint-stretched, so the span scales to the button height. It is drawn only
     * as the pressed-state fill.
     */
    private static final LinearGradientPaint FLAT_GRADIENT =
            new LinearGradientPaint(new Point(0, 0), new Point(0, 1), new float[]{0f, .5f, 1f},
                    new Color[]{Color.LIGHT_GRAY, BLUE2, Color.LIGHT_GRAY});

    /**
     * Light blue-gray down to 65% of the height, rising to a BLUE5 band at 90%, then light
     * blue-gray again at the bottom. It is the rollover fill when the look and feel is not flat.
     */
    private static final LinearGradientPaint ROLLOVER_GRADIENT =
            new LinearGradientPaint(new Point(0, 0), new Point(0, 1), new float[]{0f, .65f, .9f, 1f},
                    new Color[]{LIGHT_BLUE_GRAY, LIGHT_BLUE_GRAY, BLUE5,
                            LIGHT_BLUE_GRAY});

    private final JXButton fComponent;

    /**
     * Targets added through addExternalAnimationListener belong to whichever instance is held here
     * at the time, because setAlphaMin and setAlphaMax replace this field.
     */
    private Animator animator;

    /**
     * Last value passed to setAlpha. It is kept even when the painter is left alone because the
     * toggle is selected.
     */
    private float alpha = 1.0f;

    private float alphaMin = 0.0f;

    private float alphaMax = 1.0f;

    private final RectanglePainter flatContentPainter;

    private final RectanglePainter rolloverContentPainter;

    private final AlphaPainter<JXButton> alphaContentPainter;

    /**
     * Paints the outline layer first and the alpha-wrapped rollover layer on top of it, so the
     * rollover fill covers the outline more as its alpha rises.
     */
    private final CompoundPainter<JXButton> contentPainter;

    /**
     * Corner arc size; calculateMinSize recomputes it unless the look and feel is flat.
     */
    private int roundWidth = ColoredButtonUtil.ARCH_WIDTH;

    private int roundHeight = ColoredButtonUtil.ARCH_HEIGHT;

    private boolean toggleMode = false;

    private boolean toggleSelected = false;

    /**
     * Mirrored onto the JXButton by setEnabled; the mouse handlers ignore every event while this
     * is false.
     */
    private boolean enabled = true;

    private Paint bgFlat = FLAT_GRADIENT;

    private Paint bgRollover = ROLLOVER_GRADIENT;

    private Paint flatBorder = Color.GRAY;

    private Paint rolloverBorder = DARK_BLUE_GRAY;

    /**
     * Padding added around the icon or text when the fixed size is computed; the default is one
     * pixel on each side.
     */
    private Insets insets = new Insets(1, 1, 1, 1);

    /**
     * Last segment of the settings key used by saveLayout and loadLayout.
     */
    private static final String SELECTED_LID = "selected.lid";

    /**
     * Instantiates a new notify toggle button. The default text will be used.
     * 
     * @param icon
     *            the icon
     */
    public NotifyToggleButton(BufferedImage icon) {
        // With only an icon, the button still shows the text "Account".
        this(icon, "Account");

    }

    /**
     * Instantiates a new notify toggle button.
     * 
     * @param sButton
     *            the s button
     */
    public NotifyToggleButton(String sButton) {
        this(null, sButton);
    }

    /**
     * Instantiates a new notify toggle button.
     * 
     * @param icon
     *            the icon
     * @param text
     *            the text
     */
    public NotifyToggleButton(BufferedImage icon, String text) {
        // The JXButton receives the text exactly as given, even when it is null or empty; only the
        // name fallback below replaces it.
        fComponent = new JXButton(text, icon == null ? null : new ImageIcon(icon));

        // When text is null or empty, the component name falls back to the image source's
        // toString, or else to this wrapper's toString. This gives getName and the layout keys a
        // value.
        if (text == null || text.isEmpty()) {
            if (icon != null)
                text = icon.getSource().toString();
            else
                text = this.toString();
        }

        // Not opaque, so only the painters draw the background, and no focus rectangle is drawn
        // over them.
        fComponent.setOpaque(false);
        fComponent.setFocusPainted(false);

        fComponent.setName(text);

        // add the mouse listener that handles the state change
        fComponent.addMouseListener(new StateChangeMouseAdapter());

        // create all the painters
        flatContentPainter = new RectanglePainter();
        // Starts in the released look: outline only, in the flatBorder gray.
        flatContentPainter.setStyle(AbstractAreaPainter.Style.OUTLINE);
        flatContentPainter.setAntialiasing(true);
        flatContentPainter.setRounded(true);
        flatContentPainter.setRoundWidth(roundWidth);
        flatContentPainter.setRoundHeight(roundHeight);
        flatContentPainter.setBorderPaint(flatBorder);
        flatContentPainter.setPaintStretched(true);
        flatContentPainter.setBorderWidth(1);

        rolloverContentPainter = new RectanglePainter();
        rolloverContentPainter.setAntialiasing(true);
        rolloverContentPainter.setRounded(true);
        // In the flat look and feel, ColoredButtonUtil.black40 replaces both the rollover gradient
        // fill and the dark blue-gray border.
        if (!LookAndFeelUtil.isFlat()) {
            rolloverContentPainter.setFillPaint(bgRollover);
        } else {
            rolloverContentPainter.setFillPaint(ColoredButtonUtil.black40);
        }
        if (!LookAndFeelUtil.isFlat()) {
            rolloverContentPainter.setBorderPaint(rolloverBorder);
        } else {
            rolloverContentPainter.setBorderPaint(ColoredButtonUtil.black40);
        }
        rolloverContentPainter.setPaintStretched(true);
        rolloverContentPainter.setBorderWidth(1);

        alphaContentPainter = new AlphaPainter<JXButton>();
        alphaContentPainter.setPainters(new Painter[]{rolloverContentPainter});
        // The rollover layer starts fully transparent; the forward fade raises it on mouse entry.
        alphaContentPainter.setAlpha(0f);

        contentPainter = new CompoundPainter<JXButton>(new Painter[]{flatContentPainter, alphaContentPainter});
        // setInsets runs calculateMinSize, which uses fComponent and both rectangle painters, so
        // this call must come after they are created.
        setInsets(insets);

        fComponent.setBackgroundPainter(contentPainter);
        // Built last, because it targets this object and its setAlpha touches alphaContentPainter
        // and fComponent.
        animator = createAnimator(this, alphaMin, alphaMax);
    }

    /**
     * Call only when the button is being discarded: the animator field is null afterwards, and the
     * action listeners and child components have been removed.
     */
    public void cleanup() {
        if (animator.isRunning())
            animator.stop();

        animator = null;

        List<ActionListener> actionListeners = Lists.newArrayList(fComponent.getActionListeners()); // defend against concurrent mods
        for (ActionListener actionListener : actionListeners)
            fComponent.removeActionListener(actionListener);

        actionListeners.clear();
        fComponent.removeAll();
    }

    /**
     * Lets other code follow the rollover fade; the target receives the timing events of the
     * current animator.
     */
    public void addExternalAnimationListener(TimingTarget timingTarget) {
        animator.addTarget(timingTarget);
    }

    public void removeExternalAnimationListener(TimingTarget timingTarget) {
        animator.removeTarget(timingTarget);
    }

    /**
     * Sets the minimum, preferred and maximum size to one dimension so layouts cannot stretch the
     * button. With an icon, the size is the icon plus insets: a 40x40 icon with default insets
     * gives 42x42. Without an icon, the width is the text's pixel width plus horizontal insets,
     * and the height is the font ascent plus vertical insets, so descenders are not counted.
     */
    private void calculateMinSize(JXButton button) {
        final Icon icon = button.getIcon();

        int w = 0, h = 0;
        if (icon != null) {
            w = icon.getIconWidth() + (insets.left + insets.right);
            h = icon.getIconHeight() + (insets.top + insets.bottom);
        } else {
            final FontMetrics metrics = button.getFontMetrics(button.getFont());

            w = metrics.stringWidth(button.getText());
            w += insets.left + insets.right;

            h = metrics.getAscent();
            h += insets.top + insets.bottom;
        }

        // The arc is 30% of the larger side, truncated: for 42x42, 42 × 0.3 = 12.6, giving arcs of
        // 12. In the flat look and feel the arcs keep their current values but are still pushed to
        // both painters.
        final int max = (w >= h) ? w : h;
        if (!LookAndFeelUtil.isFlat()) {
            roundWidth = (int) (max * 0.3f);
            roundHeight = roundWidth;
        }
        flatContentPainter.setRoundWidth(roundWidth);
        flatContentPainter.setRoundHeight(roundHeight);
        rolloverContentPainter.setRoundWidth(roundWidth);
        rolloverContentPainter.setRoundHeight(roundHeight);

        final Dimension dim = new Dimension(w, h);
        button.setMinimumSize(dim);
        button.setPreferredSize(dim);
        button.setMaximumSize(dim);
    }

    /**
     * Sets the margin.
     * 
     * @param insets
     *            the new insets
     */
    public void setInsets(Insets insets) {
        // The Insets object is stored as passed, and the size is recomputed from it at once.
        this.insets = insets;
        calculateMinSize(fComponent);
    }

    /**
     * Sets the font.
     * 
     * @param font
     *            the new font
     */
    public void setFont(Font font) {
        // The size depends on font metrics only when there is no icon, but it is recomputed either
        // way.
        fComponent.setFont(font);
        calculateMinSize(fComponent);
    }

    /**
     * @return button
     */
    public JXButton getComponent() {
        return fComponent;
    }

    /**
     * Copies the current text and icon into the action first, because setAction takes the button's
     * text and icon from the action.
     */
    public void installAction(AbstractAction action) {
        action.putValue(Action.NAME, fComponent.getText());
        action.putValue(Action.SMALL_ICON, fComponent.getIcon());
        fComponent.setAction(action);
    }

    /**
     * @param listener
     *            - to respond to this button
     */
    public void addActionListener(ActionListener listener) {
        fComponent.addActionListener(listener);
    }

    /**
     * @param listener
     *            - to remove
     */
    public void removeActionListener(ActionListener listener) {
        fComponent.removeActionListener(listener);
    }

    /**
     * Sets the toggle selected.
     * 
     * @param toggleSelected
     *            the new toggle selected
     */
    public void setToggleSelected(boolean toggleSelected) {
        // Applies the pressed or released look directly; no fade runs.
        this.toggleSelected = toggleSelected;
        if (this.toggleSelected)
            setPressedState();
        else
            setReleasedState();

        fComponent.repaint();
    }

    /**
     * Checks if is toggle selected.
     * 
     * @return true, if is toggle selected
     */
    public boolean isToggleSelected() {
        return this.toggleSelected;
    }

    /**
     * The Class StateChangeMouseAdapter.
     */
    private class StateChangeMouseAdapter extends MouseAdapter {
        /*
         * (non-Javadoc)
         * 
         * @see java.awt.event.MouseAdapter#mouseReleased(java.awt.event .MouseEvent)
         */
        @Override
        public void mouseReleased(MouseEvent e) {
            // Popup-trigger events and a disabled state are ignored. In toggle mode the look
            // follows toggleSelected, which mousePressed has already flipped, so each
            // press-release pair selects or deselects. Otherwise the button always returns to the
            // released look.
            if (e.isPopupTrigger())
                return;

            if (!enabled)
                return;

            if (toggleMode)
                if (toggleSelected)
                    setPressedState();
                else
                    setReleasedState();
            else
                setReleasedState();
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.awt.event.MouseAdapter#mousePressed(java.awt.event .MouseEvent)
         */
        @Override
        public void mousePressed(MouseEvent e) {
            if (e.isPopupTrigger())
                return;

            if (!enabled)
                return;

            // Halts a running fade so it cannot keep setting alpha while the press is handled.
            if (animator.isRunning())
                animator.stop();

            // In toggle mode only the flag flips here, and the look changes on release. For
            // example, an unselected button becomes selected on press, and the release then calls
            // setPressedState.
            if (toggleMode)
                toggleSelected = (toggleSelected) ? false : true;
            else
                setPressedState();
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.awt.event.MouseAdapter#mouseEntered(java.awt.event .MouseEvent)
         */
        @Override
        public void mouseEntered(MouseEvent e) {
            // No fade while the toggle is selected, so a selected button keeps its pressed look
            // under the mouse.
            if (fComponent != null && enabled && !isToggleSelected())
                doForwardAnimation();
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.awt.event.MouseAdapter#mouseExited(java.awt.event .MouseEvent)
         */
        @Override
        public void mouseExited(MouseEvent e) {
            if (fComponent != null && enabled && !isToggleSelected())
                doReverseAnimation();

        }
    };

    /**
     * Sets the pressed state.
     */
    public void setPressedState() {
        // Pressed look: the outline layer gets the gradient fill and the dark border, and the
        // rollover layer is hidden at alpha 0. Only the painter's alpha is reset; the alpha field
        // is left unchanged.
        flatContentPainter.setStyle(AbstractAreaPainter.Style.BOTH);
        flatContentPainter.setFillPaint(bgFlat);
        flatContentPainter.setBorderPaint(rolloverBorder);

        alphaContentPainter.setAlpha(0f);
        fComponent.repaint();
    }

    /**
     * Sets the released state.
     */
    public void setReleasedState() {
        // The fill paint set on press stays on the painter but is not drawn in OUTLINE style.
        flatContentPainter.setStyle(AbstractAreaPainter.Style.OUTLINE);
        flatContentPainter.setBorderPaint(flatBorder);
        alphaContentPainter.setAlpha(0f);
        fComponent.repaint();
    }

    /**
     * Does a forward animation without a repeat.
     */
    public void doForwardAnimation() {
        // If a fade is running, the forward fade restarts from that fade's current timing fraction
        // so it turns around without a jump. For example, a reverse fade stopped at 0.4 continues
        // forward from 0.4 rather than from 0.
        if (animator.isRunning()) {
            final float f = animator.getTimingFraction();
            animator.stop();
            animator.setStartFraction(f);
        } else
            animator.setStartFraction(0);

        animator.setStartDirection(Animator.Direction.FORWARD);
        animator.start();
    }

    /**
     * Does a reverse animation without a repeat.
     */
    public void doReverseAnimation() {
        // From rest, the reverse fade starts at fraction 1, where alpha equals alphaMax, and runs
        // backward to alphaMin.
        if (animator.isRunning()) {
            final float f = animator.getTimingFraction();
            animator.stop();
            animator.setStartFraction(f);
        } else
            animator.setStartFraction(1f);

        animator.setStartDirection(Animator.Direction.BACKWARD);
        animator.start();
    }

    /**
     * Creates the animator.
     * 
     * @param target
     *            the target
     * @param alphaMin
     *            the alpha min
     * @param alphaMax
     *            the alpha max
     * @return the animator
     */
    private Animator createAnimator(Object target, float alphaMin, float alphaMax) {
        // PropertySetter finds the setter by reflection from the property name "alpha", so the
        // target's setAlpha receives floats interpolated between these two key values over
        // DURATION milliseconds. Renaming setAlpha would stop the fade.
        final Float[] alpha = new Float[] {alphaMin, alphaMax};
        final KeyValues<Float> keyValues = KeyValues.create(alpha);
        final KeyFrames keyFrames = new KeyFrames(keyValues);
        final Animator animator = PropertySetter.createAnimator(DURATION, target, "alpha", keyFrames);
        animator.setStartDirection(Animator.Direction.FORWARD);
        animator.setAcceleration(DEFAULT_ACCELERATION);
        animator.setDeceleration(DEFAULT_DECELERATION);
        return animator;
    }

    /**
     * Gets the animator.
     * 
     * @return the animator
     */
    public Animator getAnimator() {
        return animator;
    }

    /**
     * Sets the acceleration.
     * 
     * @param acceleration
     *            the new acceleration
     */
    public void setAcceleration(float acceleration) {
        // Timing changes here apply only to the current animator; setAlphaMin and setAlphaMax
        // build a new one with DURATION and the default acceleration and deceleration.
        animator.setAcceleration(acceleration);
    }

    /**
     * Sets the deceleration.
     * 
     * @param deceleration
     *            the new deceleration
     */
    public void setDeceleration(float deceleration) {
        animator.setDeceleration(deceleration);
    }

    /**
     * Sets the duration.
     * 
     * @param duration
     *            the new duration
     */
    public void setDuration(int duration) {
        animator.setDuration(duration);
    }

    /**
     * Sets the alpha.
     * 
     * @param alpha
     *            the new alpha
     */
    public void setAlpha(float alpha) {
        // Always stores the value, but updates the rollover layer only when the toggle is not
        // selected, so a fade that ends while selected cannot cover the pressed look.
        this.alpha = alpha;
        if (!toggleSelected) {
            alphaContentPainter.setAlpha(alpha);
            fComponent.repaint();
        }
    }

    /**
     * Gets the alpha.
     * 
     * @return the alpha
     */
    public float getAlpha() {
        return alpha;
    }

    /**
     * Checks if is toggle mode.
     * 
     * @return true, if is toggle mode
     */
    public boolean isToggleMode() {
        return toggleMode;
    }

    /**
     * Sets the toggle mode. If true, then the button will hold it's state (i.e. it will be a toggle button). If false,
     * it will only maintain the pressed state while pressed and then revert to it's non-pressed state.
     * 
     * @param toggleMode
     *            the new toggle mode
     */
    public void setToggleMode(boolean toggleMode) {
        // Takes effect on the next mouse press; the current look and toggleSelected stay as they
        // are.
        this.toggleMode = toggleMode;
    }

    /**
     * Checks if is enabled.
     * 
     * @return true, if is enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets the enabled.
     * 
     * @param enabled
     *            the new enabled
     */
    public void setEnabled(boolean enabled) {
        // Acts only on a change. The wrapper's flag gates the mouse handlers, while
        // JXButton.setEnabled handles Swing's own enabled behaviour.
        if (this.enabled != enabled) {
            this.enabled = enabled;
            getComponent().setEnabled(enabled);
            getComponent().repaint();
        }
    }

    /**
     * Gets the text.
     * 
     * @return the text
     */
    public String getText() {
        return fComponent.getText();
    }

    public void setForeground(Color fg) {
        fComponent.setForeground(fg);
    }

    /**
     * Sets the alpha min.
     * 
     * @param alphaMin
     *            the new alpha min
     */
    public void setAlphaMin(float alphaMin) {
        // Builds a new animator for the new range with the default timings; the previous instance
        // is no longer referenced here. A current alpha below the new minimum is raised at once:
        // alpha 0 with a new minimum of 0.2 becomes 0.2.
        this.alphaMin = alphaMin;
        animator = createAnimator(this, this.alphaMin, alphaMax);
        if (alpha < alphaMin)
            setAlpha(alphaMin);
    }

    /**
     * Sets the alpha max.
     * 
     * @param alphaMax
     *            the new alpha max
     */
    public void setAlphaMax(float alphaMax) {
        this.alphaMax = alphaMax;
        // Mirrors setAlphaMin: a current alpha above the new maximum is lowered to it at once.
        animator = createAnimator(this, alphaMin, this.alphaMax);
        if (alpha > alphaMax)
            setAlpha(alphaMax);
    }

    /**
     * Send a click event to the embedded button
     */
    public void doClick() {
        // The click is handed to InvokeLater rather than performed within this call.
        new InvokeLater() {
            @Override
            public void run() {
                fComponent.doClick();
            }
        }.invoke();
    }

    public void saveLayout(String layoutName, SettingsData layout) {
        // Only toggle-mode buttons store anything. The key joins layoutName, ShelfButton's simple
        // class name, the button name and "selected.lid" with dots. For example, layout "main" and
        // name "Account" give main.ShelfButton.Account.selected.lid.
        if (this.isToggleMode()) {
            final String lName =
                    layoutName + "." +
                            ShelfButton.class.getSimpleName() + "." +
                            this.getName() + "." +
                            SELECTED_LID;
            layout.putBoolean(lName, this.isToggleSelected());
        }
    }

    public void loadLayout(String layoutName, SettingsData layout) {
        // Reads the same key as saveLayout, defaulting to unselected when it is absent, and
        // applies it through setToggleSelected so the look updates too. Toggle mode must be set
        // before this call, or nothing is read.
        if (this.isToggleMode()) {
            final String lName =
                    layoutName + "." +
                            ShelfButton.class.getSimpleName() + "." +
                            this.getName() + "." +
                            SELECTED_LID;
            boolean isSelected = layout.getBoolean(lName, false);
            this.setToggleSelected(isSelected);
        }
    }

    /**
     * Gets the name, falling back to the button text.
     * 
     * @return the name
     */
    public String getName() {
        // The constructor sets a name, so the text is used only after setName(null).
        String name = fComponent.getName();
        if (name == null)
            name = fComponent.getText();

        return name;
    }

    /**
     * Sets the name.
     * 
     * @param name
     *            the name
     */
    public void setName(String name) {
        fComponent.setName(name);
    }

    /**
     * The main method.
     * 
     * @param args
     *            the arguments
     */
    public static void main(String[] args) {
        // Demo: installs the Nimbus look and feel, then builds a frame on the event thread with a
        // null layout, so the button is placed with setSize and setLocation from its fixed size.
        AllApplet.installLafNimbus();
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                JFrame frame = new JFrame();
                frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
                frame.setLayout(null);

                String folder = Util.getImageResourceFolder();
                // The icon is scaled to 40x40, which gives a 42x42 button with the default insets.
                BufferedImage image =
                        ImageUtil.getFastestScaledInstance(ImageUtil.loadImage("/com/rentazo/fa/resources/images/" + folder + "trademanager/plasma.png"),
                                40, 40);

                NotifyToggleButton sb = new NotifyToggleButton(image);

                JXButton button = sb.getComponent();
                button.setSize(button.getMinimumSize());
                button.setLocation(50, 50);

                frame.add(button);

                frame.setSize(640, 480);
                frame.setVisible(true);
            }
        });
    }

    /**
     * Is this button allowed to have its selection changed?
     * 
     * @return true, unless account selection is disabled in the order entry defaults
     */
    public boolean isAcctSelectable() {
        // If reading the settings throws, a new OrderEntryDefaults is used and the stack trace is
        // printed, so the method still returns. The property then defaults to false when missing,
        // which makes the result true.
        OrderEntryDefaults oeDefaults;
        try {
            oeDefaults = OESettingsData.getDefaults();
        } catch (Exception e) {
            oeDefaults = new OrderEntryDefaults();
            StringOut.println("unable to read user settings - using default set");
            e.printStackTrace();
        }

        final boolean isAcctSelectionDisabled = oeDefaults.getBooleanProperty(null, "preference.defaults.acctSelectionDisabled", false);
        return !isAcctSelectionDisabled;
    }
}
