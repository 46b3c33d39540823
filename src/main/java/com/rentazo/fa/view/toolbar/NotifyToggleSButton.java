/*
 * Wraps a JXButton in a stack of SwingX painters and animates them for hover, press and toggle
 * looks. The background painter holds a hidden highlight layer (fill, gloss, outline) under a
 * resting border layer. The foreground painter draws the icon and text, plus an optional
 * rollover-icon layer. On hover, a timing-framework Animator drives setAlpha from alphaMin to
 * alphaMax to fade the highlight in, while its extra target fades the border out. Mouse handlers
 * switch between the pressed and released looks. Toggle state can arrive through event-bus
 * subscriptions and can be saved to and restored from layout settings.
 */
package com.rentazo.fa.view.toolbar;

import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.consolidator.ui.AnimationFactory;
import com.rentazo.fa.view.swingx.JXButton;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.TimingTarget;
import org.jdesktop.animation.timing.TimingTargetAdapter;
import org.jdesktop.animation.timing.interpolation.KeyFrames;
import org.jdesktop.animation.timing.interpolation.KeyValues;
import org.jdesktop.animation.timing.interpolation.PropertySetter;
import org.jdesktop.swingx.painter.AbstractAreaPainter.Style;
import org.jdesktop.swingx.painter.AlphaPainter;
import org.jdesktop.swingx.painter.CompoundPainter;
import org.jdesktop.swingx.painter.GlossPainter.GlossPosition;
import org.jdesktop.swingx.painter.Painter;
import org.jdesktop.swingx.painter.RectanglePainter;
import org.jdesktop.swingx.painter.effects.AreaEffect;
import org.jdesktop.swingx.painter.effects.InnerShadowPathEffect;
import org.jdesktop.swingx.painter.effects.ShadowPathEffect;

public class NotifyToggleSButton {
    public static final int PULSE_DURATION = 850;

    /**
     * Length of the hover fade in milliseconds, passed to PropertySetter.createAnimator.
     */
    public static final int DURATION = 250;
    public static final float DEFAULT_ACCELERATION = 0;
    /**
     * Timing-framework fractions of the duration: there is no speed-up at the start, and the last
     * 40% slows down.
     */
    public static final float DEFAULT_DECELERATION = 0.4f;
    private static final float ALPHA_MIN = 0.0f;
    private static final float ALPHA_MAX = 1.0f;

    private final JXButton fComponent;
    private Animator animator;

    /**
     * The value the animator last wrote through setAlpha; it is reported by getAlpha and compared
     * against new bounds in setAlphaMin and setAlphaMax.
     */
    private float alpha = 1.0f;

    /**
     * These are the key-frame endpoints of the hover fade; changing either one rebuilds the
     * animator.
     */
    private float alphaMin = ALPHA_MIN;
    private float alphaMax = ALPHA_MAX;

    private static final AreaEffect[] EMPTY_EFFECTS = new AreaEffect[0];

    private static final float[] lineFractions = new float[] {0.0f, 1.0f};
    private static final Color[] lineColors =
            new Color[] {ColoredButtonUtil.black170, ColoredButtonUtil.black150};
    private static final int ROUND_WIDTH = ColoredButtonUtil.ARCH_WIDTH;
    private static final int ROUND_HEIGHT = ColoredButtonUtil.ARCH_HEIGHT;

    /**
     * A translucent black used as the content outline in the released look.
     */
    private static final Color borderPaintDefault = new Color(0, 0, 0, 32);
    /**
     * A vertical gradient from black170 to black150, defined over a unit height; the painters that
     * use it are set to stretch their paint over the shape.
     */
    private static final LinearGradientPaint borderPaintClick = new LinearGradientPaint(new Point(0, 0),
            new Point(0, 1), lineFractions, lineColors);

    private CompoundPainter<JXButton> compoundPainter;
    private RectanglePainter contentPainter;
    private CompoundPainter<JXButton> midPainter;
    private RectanglePainter borderPainter;
    private AlphaPainter<JXButton> alphaPainter;

    private AlphaPainter<JXButton> borderAlphaPainter;
    private AlphaPainter<JXButton> fgAlphaPainter;
    private LayoutPainter colorIconPainter;
    private CompoundPainter<JXButton> foregroundPainter;
    private AlphaPainter<JXButton> textAlphaPainter;
    private LayoutPainter layoutPainter;
    private NGlossPainter glossPainter;
    private RectanglePainter clipPainter;

    private final ShadowPathEffect shadow = new ShadowPathEffect();
    private final InnerShadowPathEffect clickShadow = new InnerShadowPathEffect();

    /**
     * The content outline paints swapped in by setReleasedState and setPressedState.
     */
    private Paint borderPaintReleased = borderPaintDefault;
    private Paint borderPaintPressed = borderPaintClick;

    private int roundWidth = ColoredButtonUtil.ARCH_WIDTH;
    private int roundHeight = ColoredButtonUtil.ARCH_HEIGHT;
    private boolean toggleMode = false;
    private boolean toggleSelected = false;
    private boolean enabled = true;


    private Insets insets = new Insets(1, 1, 1, 1);
    /**
     * Painter insets plus inner padding become the empty border, so the text and icon sit inside
     * the rounded painted area.
     */
    private Insets paintInsets = new Insets(2, 1, 2, 1);
    private Insets innerInsets = new Insets(2, 6, 2, 5);

    public NotifyToggleSButton(BufferedImage image) {
        this(image, "");
    }

    public NotifyToggleSButton(String text) {
        this(null, text);
    }

    public NotifyToggleSButton(BufferedImage iconImage, String text) {

        // The button is built with the given text. Empty or null text gets a fallback name, so
        // the name used for layout keys is never empty.
        fComponent = new JXButton(text, (iconImage == null ? null : new ImageIcon(iconImage)));
        String name = text;
        if ((name == null) || (name.isEmpty())) {
            if (iconImage != null) {
                // With no text, the image producer's string form is used as the name, so saved
                // layout keys still have a non-empty name part.
                name = iconImage.getSource().toString();
            } else {
                // With no text and no image, the wrapper's own toString is used as the name.
                name = toString();
            }
        }
        fComponent.setText(text);
        fComponent.setName(name);

        fComponent.setRolloverEnabled(true);
        fComponent.setOpaque(false);
        fComponent.setFocusPainted(false);
        fComponent.setBorderPainted(false);
        fComponent.setHorizontalTextPosition(SwingConstants.RIGHT);
        fComponent.setVerticalTextPosition(SwingConstants.CENTER);
        fComponent.setHorizontalAlignment(SwingConstants.LEFT);
        fComponent.setVerticalAlignment(SwingConstants.CENTER);
        fComponent.setMargin(new Insets(0, 0, 0, 0));
        fComponent.setIconTextGap(3);
        fComponent.setFont(LAFSettings.getToolbarFont());

        // This runs last, so the border and minimum-size calculation in it see the font, margins
        // and alignment already set.
        initImageEffects(iconImage, text);
    }

    private Color getRolloverBgColor() {
        Color rollOverBackgroundColor = null;
        // The system look and feel uses the focus color for the highlight; any other look and feel
        // uses the selected-text background.
        if (LAFSettings.isSystemLookAndFeel()) {
            rollOverBackgroundColor = LAFSettings.getFocusColor();
        } else {
            rollOverBackgroundColor = LAFSettings.getSelectedTextBgColor();
        }
        return rollOverBackgroundColor;
    }

    /**
     * Builds the whole painter tree, installs it on the component and creates a new animator. The
     * state methods, setAlpha and the hover handlers all depend on the painters made here.
     */
    public void initImageEffects(BufferedImage iconImage, String text) {

        adjustBorderForPaintInsets();

        // When rebuilding, the show-text flag of the previous layout painter is carried over; on
        // the first call it starts as true.
        boolean showText = true;
        if (layoutPainter != null) {
            showText = layoutPainter.isShowText();
        }
        layoutPainter = new LayoutPainter(iconImage, text);
        layoutPainter.setShowText(showText);

        // The rollover icon is cast to ImageIcon; when none is set, as right after construction,
        // there is no colorIconPainter and the foreground holds only layoutPainter.
        ImageIcon rolloverIcon = (ImageIcon) fComponent.getRolloverIcon();
        if (rolloverIcon != null) {
            colorIconPainter = new LayoutPainter(ImageUtil.toBufferedImage(rolloverIcon), text);
            colorIconPainter.setShowText(false);
        } else {
            colorIconPainter = null;
        }

        // The rollover-icon layer starts fully transparent; setAlpha fades it in together with the
        // highlight.
        fgAlphaPainter = new AlphaPainter<JXButton>();
        fgAlphaPainter.setPainters(new Painter<?>[] {colorIconPainter});
        fgAlphaPainter.setAlpha(0);

        foregroundPainter = new CompoundPainter<JXButton>();
        if (rolloverIcon != null) {
            foregroundPainter.setPainters(new Painter<?>[] {layoutPainter, fgAlphaPainter});
        } else {
            foregroundPainter.setPainters(new Painter<?>[] {layoutPainter});
        }
        fComponent.setForegroundPainter(foregroundPainter);

        // The highlight body: a rounded fill in the rollover color with a drop shadow, later
        // switched to fill plus outline by setPressedState.
        contentPainter = new RectanglePainter();
        contentPainter.setInsets(paintInsets);
        contentPainter.setRounded(true);
        contentPainter.setRoundWidth(ROUND_WIDTH);
        contentPainter.setRoundHeight(ROUND_HEIGHT);
        contentPainter.setAntialiasing(true);
        contentPainter.setBorderWidth(1.5f);
        contentPainter.setBorderPaint(new Color(0, 0, 0, 64));
        contentPainter.setFillPaint(getRolloverBgColor());
        contentPainter.setPaintStretched(true);
        contentPainter.setStyle(Style.FILLED);

        contentPainter.setAreaEffects(new AreaEffect[] {shadow});
        // A 70% white gloss on the lower part, inset like the other painters so it stays inside
        // the rounded shape.
        glossPainter = new NGlossPainter();
        glossPainter.setPaint(new Color(1.0f, 1.0f, 1.0f, 0.7f));
        glossPainter.setPosition(GlossPosition.BOTTOM);
        glossPainter.setInsets(paintInsets);

        clipPainter = new RectanglePainter();
        clipPainter.setInsets(paintInsets);
        clipPainter.setRounded(true);
        clipPainter.setRoundWidth(ROUND_WIDTH);
        clipPainter.setRoundHeight(ROUND_HEIGHT);
        clipPainter.setAntialiasing(true);
        clipPainter.setBorderPaint(borderPaintPressed);
        clipPainter.setPaintStretched(true);
        clipPainter.setStyle(Style.OUTLINE);

        // Paint order is fill first, then gloss, then outline on top.
        compoundPainter = new CompoundPainter<JXButton>(contentPainter, glossPainter, clipPainter);

        // Later calls override earlier ones, so the shadow ends up filled, with effect width 0,
        // one pixel below the shape.
        shadow.setEffectWidth(2);
        shadow.setShouldFillShape(false);
        shadow.setEffectWidth(0);
        shadow.setBrushColor(Color.GRAY);
        shadow.setShouldFillShape(true);
        shadow.setOffset(new Point2D.Float(0, 1));

        clickShadow.setOffset(new Point(-1, -1));
        clickShadow.setEffectWidth(5);

        // The highlight starts invisible; only the hover animation or the pressed state raises its
        // alpha.
        alphaPainter = new AlphaPainter<JXButton>();
        alphaPainter.setPainters(new Painter<?>[] {compoundPainter});
        alphaPainter.setAlpha(0);

        borderPainter = new RectanglePainter();
        borderPainter.setInsets(paintInsets);
        borderPainter.setRounded(true);
        borderPainter.setRoundWidth(ROUND_WIDTH);
        borderPainter.setRoundHeight(ROUND_HEIGHT);
        borderPainter.setAntialiasing(true);
        borderPainter.setBorderWidth(1.5f);
        borderPainter.setBorderPaint(borderPaintReleased);
        borderPainter.setPaintStretched(true);
        borderPainter.setStyle(Style.OUTLINE);

        // The resting border starts fully visible; the animator's extra target fades it out as the
        // highlight fades in.
        borderAlphaPainter = new AlphaPainter<JXButton>();
        borderAlphaPainter.setPainters(new Painter<?>[] {borderPainter});
        borderAlphaPainter.setAlpha(1.0f);

        // The highlight is painted under the resting border.
        midPainter = new CompoundPainter<JXButton>();
        midPainter.setPainters(new Painter<?>[] {alphaPainter, borderAlphaPainter});
        fComponent.setBackgroundPainter(midPainter);

        fComponent.addMouseListener(new StateChangeMouseAdapter());

        // Uses the current alphaMin and alphaMax, so custom bounds survive a rebuild.
        animator = createAnimator(this, alphaMin, alphaMax);
    }

    /**
     * The border adds paintInsets and innerInsets on each side, plus one extra pixel at the
     * bottom. With the defaults this gives top 4, left 7, bottom 5 and right 6.
     */
    private void adjustBorderForPaintInsets() {
        if (fComponent != null) {
            fComponent.setBorder(BorderFactory.createEmptyBorder(paintInsets.top + innerInsets.top, paintInsets.left
                    + innerInsets.left, paintInsets.bottom + innerInsets.bottom + 1, paintInsets.right
                    + innerInsets.right));

            // Before a layout painter exists, text counts as shown whenever the component text is
            // non-null.
            boolean showText = (layoutPainter != null) ? layoutPainter.isShowText() : fComponent.getText() != null;

            ShelfButton.calculateMinSize(fComponent, showText);
        }
    }

    /**
     * Stops and drops the animator, then detaches every action listener and child component. After
     * this, any method that touches the animator, including the hover handlers, can no longer be
     * used.
     */
    public void cleanup() {
        if (animator.isRunning()) {
            animator.stop();
        }
        animator = null;

        List<ActionListener> actionListeners = Lists.newArrayList(fComponent.getActionListeners());
        for (ActionListener actionListener : actionListeners) {
            fComponent.removeActionListener(actionListener);
        }
        actionListeners.clear();

        fComponent.removeAll();
    }

    /**
     * The target receives the same timing events as the hover fade. It is lost when setAlphaMin or
     * setAlphaMax replaces the animator.
     */
    public void addExternalAnimationListener(TimingTarget timingTarget) {
        animator.addTarget(timingTarget);
    }

    public void removeExternalAnimationListener(TimingTarget timingTarget) {
        animator.removeTarget(timingTarget);
    }

    /**
     * Stores the insets and recomputes the minimum size with the current show-text flag.
     */
    public void setInsets(Insets insets) {
        this.insets = insets;
        boolean showText = (layoutPainter != null) ? layoutPainter.isShowText() : fComponent.getText() != null;
        ShelfButton.calculateMinSize(fComponent, showText);
    }

    public void setFont(Font newFont) {
        fComponent.setFont(newFont);
        boolean showText = (layoutPainter != null) ? layoutPainter.isShowText() : fComponent.getText() != null;
        ShelfButton.calculateMinSize(fComponent, showText);
    }

    public JXButton getComponent() {
        return fComponent;
    }

    /**
     * The component's current text and icon are copied into the action first, because setAction
     * reconfigures the button from the action's properties.
     */
    public void installAction(AbstractAction action) {
        action.putValue(Action.NAME, fComponent.getText());
        action.putValue(Action.SMALL_ICON, fComponent.getIcon());
        fComponent.setAction(action);
    }

    public void addActionListener(ActionListener listener) {
        fComponent.addActionListener(listener);
    }

    public void removeActionListener(ActionListener listener) {
        fComponent.removeActionListener(listener);
    }

    /**
     * Event-bus subscriber: true applies the pressed look, and false applies the released look and
     * fades the highlight out. A null Boolean fails on unboxing.
     */
    @Subscribe
    public void setToggleSelected(Boolean toggleSelected) {
        this.toggleSelected = toggleSelected;
        if (this.toggleSelected) {
            setPressedState();
        } else {
            setReleasedState();
            doReverseAnimation();
        }
        fComponent.repaint();
    }

    @Subscribe
    public void setToggle(Boolean toggleSelected) {
        // Both subscribers take a Boolean, so one posted event reaches both, and the same state is
        // applied twice.
        setToggleSelected(toggleSelected.booleanValue());
    }

    public boolean isToggleSelected() {
        return toggleSelected;
    }

    /**
     * Ignores popup triggers and all events while disabled, so context clicks and disabled buttons
     * do not change the look.
     */
    private class StateChangeMouseAdapter extends MouseAdapter {

        @Override
        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()) {
                return;
            }
            if (!enabled) {
                return;
            }
            // In toggle mode the look follows the flag that mousePressed just flipped; a plain
            // button always returns to the released look.
            if (toggleMode) {
                if (toggleSelected) {
                    setPressedState();
                } else {
                    setReleasedState();
                }
            } else {
                setReleasedState();
            }
        }

        @Override
        public void mousePressed(MouseEvent e) {
            if (e.isPopupTrigger()) {
                return;
            }
            if (!enabled) {
                return;
            }
            // Stops a running fade so it cannot keep writing alpha over the press.
            if (animator.isRunning()) {
                animator.stop();
            }
            // In toggle mode the press only flips the flag; the look changes on release.
            if (toggleMode) {
                toggleSelected = !toggleSelected;
            } else {
                setPressedState();
            }
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            // Hover fades are skipped while selected, so the pressed look stays.
            if ((fComponent != null) && (enabled) && (!isToggleSelected())) {
                doForwardAnimation();
            }
        }

        @Override
        public void mouseExited(MouseEvent e) {
            if ((fComponent != null) && (enabled) && (!isToggleSelected())) {
                doReverseAnimation();
            }
        }
    }

    /**
     * Hides the resting border and shows the highlight at full opacity, without a shadow, filled
     * and outlined with the pressed paint.
     */
    public void setPressedState() {
        borderAlphaPainter.setAlpha(0);
        alphaPainter.setAlpha(1);
        contentPainter.setAreaEffects(EMPTY_EFFECTS);
        contentPainter.setStyle(Style.BOTH);
        contentPainter.setFillPaint(getRolloverBgColor());
        contentPainter.setBorderPaint(borderPaintPressed);
        fComponent.repaint();
    }

    /**
     * Restores the shadowed, fill-only highlight with the released outline. It leaves the
     * highlight alpha unchanged; the reverse fade or setAlpha lowers it.
     */
    public void setReleasedState() {
        contentPainter.setAreaEffects(new AreaEffect[] {shadow});
        contentPainter.setStyle(Style.FILLED);
        contentPainter.setFillPaint(getRolloverBgColor());
        contentPainter.setBorderPaint(borderPaintReleased);
        alphaPainter.setPainters(new Painter<?>[] {compoundPainter});
        fComponent.repaint();
    }

    public void doForwardAnimation() {
        // A fade interrupted midway continues from where it was instead of restarting. For
        // example, if the mouse re-enters at fraction 0.6 of a fade-out, the forward fade starts
        // at 0.6.
        if (animator.isRunning()) {
            float fraction = animator.getTimingFraction();
            animator.stop();
            animator.setStartFraction(fraction);
        } else {
            animator.setStartFraction(0f);
        }
        animator.setStartDirection(Animator.Direction.FORWARD);
        animator.start();
    }

    public void doReverseAnimation() {
        AnimationFactory.doReverseAnimation(animator);
    }

    /**
     * PropertySetter calls setAlpha on the given object by reflection, interpolating from alphaMin
     * to alphaMax over DURATION.
     */
    private Animator createAnimator(Object object, float alphaMin, float alphaMax) {
        Float[] alphaList = new Float[] {alphaMin, alphaMax};
        KeyValues<Float> keyValues = KeyValues.create(alphaList);
        KeyFrames keyFrames = new KeyFrames(keyValues);
        Animator animator = PropertySetter.createAnimator(DURATION, object, "alpha", keyFrames);
        animator.setStartDirection(Animator.Direction.FORWARD);
        animator.addTarget(new TimingTargetAdapter() {
            @Override
            public void timingEvent(float fraction) {
                // The border fades opposite to the raw timing fraction, not to the alpha range. At
                // fraction 0.25 the border alpha is 0.75, whatever alphaMin and alphaMax are.
                if (!isToggleSelected()) {
                    borderAlphaPainter.setAlpha(1 - fraction);
                    if (textAlphaPainter != null) {
                        textAlphaPainter.setAlpha(1 - fraction);
                    }
                }
            }
        });
        animator.setAcceleration(DEFAULT_ACCELERATION);
        animator.setDeceleration(DEFAULT_DECELERATION);
        return animator;
    }

    public Animator getAnimator() {
        return animator;
    }

    public void setAcceleration(float acceleration) {
        animator.setAcceleration(acceleration);
    }

    public void setDeceleration(float deceleration) {
        animator.setDeceleration(deceleration);
    }

    public void setDuration(int duration) {
        animator.setDuration(duration);
    }

    /**
     * While selected, only the value is recorded, and the painters keep the pressed look.
     */
    public void setAlpha(float alpha) {
        this.alpha = alpha;
        if (!toggleSelected) {
            alphaPainter.setAlpha(alpha);
            fgAlphaPainter.setAlpha(alpha);
            fComponent.repaint();
        }
    }

    public float getAlpha() {
        return alpha;
    }

    public boolean isToggleMode() {
        return toggleMode;
    }

    /**
     * Turning toggle mode on also selects the button; turning it off releases it and fades the
     * highlight out.
     */
    public void setToggleMode(boolean toggleMode) {
        this.toggleMode = toggleMode;
        setToggleSelected(toggleMode);
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Acts only on a real change. Disabling does not alter the painters; it only blocks the hover
     * and press handling.
     */
    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            fComponent.setEnabled(enabled);
            fComponent.repaint();
        }
    }

    public String getText() {
        return fComponent.getText();
    }

    public void setForeground(Color foreground) {
        fComponent.setForeground(foreground);
    }

    /**
     * Replaces the animator, so earlier external targets and any custom duration, acceleration or
     * deceleration are reset to the defaults. The current alpha is then raised to the new minimum;
     * for example, alpha 0 with a new minimum of 0.3 becomes 0.3.
     */
    public void setAlphaMin(float alphaMin) {
        this.alphaMin = alphaMin;
        animator = createAnimator(this, this.alphaMin, alphaMax);
        if (alpha < alphaMin) {
            setAlpha(alphaMin);
        }
    }

    /**
     * Like setAlphaMin, this rebuilds the animator and lowers the current alpha to the new maximum
     * if it is above it.
     */
    public void setAlphaMax(float alphaMax) {
        this.alphaMax = alphaMax;
        animator = createAnimator(this, alphaMin, this.alphaMax);
        if (alpha > alphaMax) {
            setAlpha(alphaMax);
        }
    }

    /**
     * The button's doClick is run inside an InvokeLater rather than called directly.
     */
    public void doClick() {
        new InvokeLater() {

            @Override
            public void run() {
                fComponent.doClick();
            }// end run()

        }.invoke();

    }// end doClick

    private static final String SELECTED_LID = "selected.lid";

    /**
     * Only toggle buttons are saved. For layout "main" and name "Alerts", the key is
     * "main.ShelfButton.Alerts.selected.lid".
     */
    public void saveLayout(String layoutName, SettingsData layout) {
        if (isToggleMode()) {
            String lName = layoutName + "." + ShelfButton.class.getSimpleName() + "." + getName() + "."
                    + SELECTED_LID;
            layout.putBoolean(lName, isToggleSelected());
        }
    }

    public void loadLayout(String layoutName, SettingsData layout) {
        if (isToggleMode()) {
            String lName = layoutName + "." + ShelfButton.class.getSimpleName() + "." + getName() + "."
                    + SELECTED_LID;
            // A missing key reads as false, which deselects the button, running the released look
            // and the reverse fade.
            boolean isSelected = layout.getBoolean(lName, false);
            setToggleSelected(isSelected);
        }
    }

    /**
     * Falls back to the text only when the component name is null; the constructor always sets a
     * non-empty name.
     */
    public String getName() {
        String name = fComponent.getName();
        if (name == null) {
            name = fComponent.getText();
        }
        return name;
    }

    public void setName(String name) {
        fComponent.setName(name);
    }

    /**
     * A demo frame with a null layout, so the button is sized to its minimum and placed at 50,50.
     */
    public static void main(String[] args) {
        AllApplet.installLafNimbus();
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                javax.swing.JFrame frame = new javax.swing.JFrame();
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.setLayout(null);
                String folder = Util.getImageResourceFolder();
                BufferedImage image = ImageUtil.loadImage("/com/rentazo/fa/resources/images/" + folder
                        + "trademanager/plasma.png");
                image = ImageUtil.getFastestScaledInstance(image, 40, 40);
                NotifyToggleSButton sb = new NotifyToggleSButton(image);
                JXButton button = sb.getComponent();
                button.setSize(button.getMinimumSize());
                button.setLocation(50, 50);
                frame.add(button);

                frame.setSize(640, 480);
                frame.setVisible(true);
            }
        });
    }

    public boolean isAcctSelectable() {
        return isAcctSelectionEnabled();
    }// end isAcctSelectable

    /**
     * If reading the order-entry defaults throws, a fresh defaults object is used and the error is
     * logged. An absent property counts as not disabled, so selection is enabled.
     */
    public static boolean isAcctSelectionEnabled() {
        OrderEntryDefaults oeDefaults;
        try {
            oeDefaults = OESettingsData.getDefaults();
        } catch (Exception e) {
            oeDefaults = new OrderEntryDefaults();
            StringOut.println("unable to read user settings - using default set");
            e.printStackTrace();
        }
        boolean isAcctSelectionDisabled = oeDefaults.getBooleanProperty(null,
                "preference.defaults.acctSelectionDisabled", false);
        return !isAcctSelectionDisabled;
    }// end isAcctSelectionEnabled


}// end class NotifyToggleSButton
