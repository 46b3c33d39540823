/*
 * Wraps a JXButton with layered SwingX painters so that a rounded, glossy background fades in on
 * mouse rollover while a plain outline fades out, and adds click or toggle behaviour with pressed
 * and released looks. The Swing background painter is midPainter, which stacks alphaPainter
 * (content, gloss and outline painters) under borderAlphaPainter (released outline). A Timing
 * Framework Animator drives the "alpha" property through setAlpha, and its extra target fades the
 * border inversely. paintInsets is shared by four painters and, added to innerInsets, becomes the
 * button's empty border, after which the minimum size is recomputed. In toggle mode the selection
 * can be saved to and restored from template layouts.
 */
package com.rentazo.fa.view.tm.toolbar;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.template.TemplateBuilder;
import com.rentazo.fa.data.tm.template.TemplateLayout;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.consolidator.ui.AnimationFactory;
import com.rentazo.fa.view.swingx.JXButton;
import com.rentazo.fa.view.toolbar.NGlossPainter;
import com.rentazo.fa.view.toolbar.ShelfButton;
import com.rentazo.util.ScaleUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.TimingTarget;
import org.jdesktop.animation.timing.TimingTargetAdapter;
import org.jdesktop.animation.timing.interpolation.KeyFrames;
import org.jdesktop.animation.timing.interpolation.KeyValues;
import org.jdesktop.animation.timing.interpolation.PropertySetter;
import org.jdesktop.swingx.painter.AbstractAreaPainter;
import org.jdesktop.swingx.painter.AlphaPainter;
import org.jdesktop.swingx.painter.CompoundPainter;
import org.jdesktop.swingx.painter.GlossPainter;
import org.jdesktop.swingx.painter.Painter;
import org.jdesktop.swingx.painter.RectanglePainter;
import org.jdesktop.swingx.painter.effects.AreaEffect;
import org.jdesktop.swingx.painter.effects.ShadowPathEffect;

/**
 * An implementation of a colored button used by {@link GridPanel}'s
 */
public class GridButton {

    /**
     * Separator used to join the parts of the layout key in saveLayout and loadLayout.
     */
    public static String DOT = ".";

    /**
     * Last segment of the layout key under which the toggle selection is stored.
     */
    public static final String SELECTED_LID = "selected";

    /**
     * Rollover fade length in milliseconds; setDuration changes only the animator that exists at
     * that moment.
     */
    public static final int DURATION = 250;
    public static final float DEFAULT_ACCELERATION = 0f;
    /**
     * Timing Framework easing fractions of the duration: no acceleration, and deceleration over
     * the last 40% of each fade.
     */
    public static final float DEFAULT_DECELERATION = .4f;

    /**
     * Default ends of the alpha range, used as the animator's key values unless setAlphaMin or
     * setAlphaMax change them.
     */
    private static final float ALPHA_MIN = 0f;
    private static final float ALPHA_MAX = 1f;

    private static final int ROUND_WIDTH = ColoredButtonUtil.ARCH_WIDTH;
    private static final int ROUND_HEIGHT = ColoredButtonUtil.ARCH_HEIGHT;

    /**
     * Empty effect array that setPressedState puts on the content painter to drop the shadow.
     */
    private static final AreaEffect[] EMPTY_EFFECTS = new AreaEffect[0];
    /**
     * Starting rollover fill until the button's updateUI override replaces it from LAFSettings.
     */
    private static final Color BG_ROLLOVER_255 = SystemColor.control;

    private static final float[] lineFractions =
    { 0.0f, 1.0f };

    /**
     * Top and bottom stops of the pressed-outline gradient, defined over a one-unit vertical span
     * from (0,0) to (0,1).
     */
    private static final Color[] lineColors =
    { ColoredButtonUtil.black170, ColoredButtonUtil.black150 };
    /**
     * Released outline colours: black at alpha 32 by default, or mid grey at alpha 64, which
     * usePanelBgToCalculateBorderColor picks for dark panels.
     */
    private static final Color borderPaintDefault = new Color(0, 0, 0, 32);
    private static final Color borderPaintDefaultB = new Color(128, 128, 128, 64);
    private static final LinearGradientPaint borderPaintClick =
            new LinearGradientPaint(new Point(0, 0), new Point(0, 1), lineFractions, lineColors);

    /**
     * Content, gloss and outline painters drawn in that order; this whole group is faded by
     * alphaPainter.
     */
    private final CompoundPainter<JXButton> compoundPainter;
    private final RectanglePainter contentPainter;
    private final CompoundPainter<JXButton> midPainter;
    private final RectanglePainter borderPainter;
    /**
     * Fades compoundPainter; at alpha 0 the button shows only the released outline.
     */
    private final AlphaPainter<JXButton> alphaPainter;
    /**
     * Fades the released outline, running opposite to the animation fraction.
     */
    private final AlphaPainter<JXButton> borderAlphaPainter;
    private CompoundPainter<JXButton> foregroundPainter;
    /**
     * The animator callback and resetVisibleState only touch this when it is non-null.
     */
    private AlphaPainter<JXButton> textAlphaPainter;

    private final JXButton fComponent; // the actual button
    /**
     * Refreshed from LAFSettings whenever the button's updateUI runs; used as the fill in the
     * released state.
     */
    private Color rollOverBackgroundColor = BG_ROLLOVER_255;
    private LayoutPainter layoutPainter;

    /**
     * setAlphaMin and setAlphaMax replace this instance, so targets added through
     * addExternalAnimationListener stay on the animator that existed when they were added.
     */
    private Animator animator;
    /**
     * Shared shadow effect: setPressedState removes it from the content painter and
     * setReleasedState puts it back.
     */
    private final ShadowPathEffect shadow = new ShadowPathEffect();

    private float alpha = ALPHA_MAX; //this is the actual animation value being toggled (from Animator)
    /**
     * Key-value ends for the animator; their setters also clamp the current alpha into the new
     * range.
     */
    private float alphaMin = ALPHA_MIN;
    private float alphaMax = ALPHA_MAX;

    private boolean toggleMode = false; // controls click or toggle behavior
    /**
     * Set by setSelected in any mode; while true, setAlpha and the animator callback leave the
     * painters alone so the pressed look is kept.
     */
    private boolean isToggleSelected = false;

    private final NGlossPainter glossPainter;

    private final RectanglePainter clipPainter;

    /**
     * Gates all mouse handling in ShelfButtonMouseAdapter and any rollover animation.
     */
    private boolean isEnabled = true;
    private boolean isRemoved = false;

    private Paint borderPaintReleased = borderPaintDefault;
    private Paint borderPaintPressed = borderPaintClick;

    //these are the insets used by the painters, not the swing Component
    private final Insets paintInsets = new Insets(3, 2, 3, 2);

    /**
     * Added to paintInsets to form the Swing border; with the defaults this gives 5 at top and
     * bottom and 8 at left and right.
     */
    private final Insets innerInsets = new Insets(2, 6, 2, 6);

    private GridPanel parentShelf;
    /**
     * A confirm checkbox or an empty label, so getShowConfirmComp and setRemoved never see null.
     */
    private JComponent showConfirmComp;

    public GridButton(Icon iconImage) {
        this(iconImage, "");
    }

    public GridButton(String text) {
        this((ImageIcon) null, text);
    }

    public GridButton(Icon iconImage, String text) {
        this(iconImage, text, false, false, null);
    }

    public GridButton(Icon iconImage, String text, boolean isConfirmConfigurable, boolean isConfirmEnabled) {
        this(iconImage, text, isConfirmConfigurable, isConfirmEnabled, null);
    }

    public GridButton(Icon iconImage, String text, boolean isConfirmConfigurable, boolean isConfirmEnabled, String confirmSpecialText) {
        this(iconImage, text, isConfirmConfigurable, isConfirmEnabled, confirmSpecialText, true);
    }

    public GridButton(Icon iconImage, String text, boolean addMouseListener) {
        this(iconImage, text, false, false, null, addMouseListener);
    }

    /**
     * Every other constructor ends up here; the animator is created last because its callback uses
     * painters built earlier.
     */
    public GridButton(Icon iconImage, String text, boolean isConfirmConfigurable, boolean isConfirmEnabled, String confirmSpecialText, boolean addMouseListener) {
        if(isConfirmConfigurable) {
            // An empty or null special text falls back to "Show Confirm"; the checkbox is named
            // from the button text, e.g. "Buy.Show Confirm", and starts selected.
            String cbName = confirmSpecialText != null && !confirmSpecialText.isEmpty() 
            		? confirmSpecialText : "Show Confirm";
            JCheckBox cb = new JCheckBox(cbName);
            cb.setName(text + "." + cbName);
            cb.setSelected(true);
            cb.setEnabled(isConfirmEnabled);
            showConfirmComp = cb;
        } else {
            showConfirmComp = new JLabel("");
        }

        // The icon is dropped for the look and feel that LookAndFeelUtil checks here, so no custom
        // foreground painter is installed.
        if (LookAndFeelUtil.isMorganMarketsLAF() && iconImage != null) {
            iconImage = null;
        }

        // The override keeps rollOverBackgroundColor in step with look-and-feel changes.
        this.fComponent = new JXButton(text, (iconImage == null ? null : iconImage)) {
            @Override
            public void updateUI() {
                super.updateUI();
                rollOverBackgroundColor = LAFSettings.getRolloverColor();
            }
        };

        fComponent.setFocusable(false);

        // Name and tooltip need text; without it they fall back to the icon's toString, or to this
        // object's default Object.toString.
        if (text == null || text.isEmpty()) {
            if (iconImage != null) {
                text = iconImage.toString();
            } else {
                text = toString();
            }
        }

        fComponent.setName(text);
        fComponent.setToolTipText(text);
        fComponent.setMargin(new Insets(0, 0, 0, 0)); //is our margin, use iconTextGap
        fComponent.setIconTextGap(3);

        // With the default insets this sets a 5/8/5/8 empty border and the first minimum size.
        adjustBorderForPaintInsets();

        layoutPainter = new LayoutPainter(null, text);
        foregroundPainter = new CompoundPainter();
        foregroundPainter.setPainters(new Painter[]
        { layoutPainter });

        // Without an icon the button keeps JXButton's own foreground painting, and layoutPainter
        // is only used for the show-text flag.
        if (iconImage != null) {
            fComponent.setForegroundPainter(foregroundPainter);
        }

        fComponent.setRolloverEnabled(true);
        fComponent.setOpaque(false); //don't paint background, we'll do
        fComponent.setFocusPainted(false); //no focus, we paint it
        fComponent.setBorderPainted(false); //we paint it
        fComponent.setVerticalTextPosition(SwingConstants.CENTER);
        fComponent.setHorizontalTextPosition(SwingConstants.RIGHT);
        fComponent.setHorizontalAlignment(SwingConstants.LEFT);
        fComponent.setVerticalAlignment(SwingConstants.CENTER);

        // Filled, rounded background in the rollover colour with a drop shadow; setPressedState
        // and setReleasedState change its style, fill and border.
        contentPainter = new RectanglePainter();
        contentPainter.setInsets(paintInsets);
        contentPainter.setRounded(true);
        contentPainter.setRoundWidth(ROUND_WIDTH);
        contentPainter.setRoundHeight(ROUND_HEIGHT);
        contentPainter.setAntialiasing(true);
        contentPainter.setBorderWidth(1.5f);
        contentPainter.setBorderPaint(new Color(0, 0, 0, 64));
        contentPainter.setFillPaint(rollOverBackgroundColor);
        contentPainter.setPaintStretched(true);
        contentPainter.setStyle(AbstractAreaPainter.Style.FILLED);
        contentPainter.setAreaEffects(new AreaEffect[]
        { shadow });

        // White gloss at 70% opacity over the lower part of the shape, inside the same insets.
        this.glossPainter = new NGlossPainter();
        glossPainter.setPaint(new Color(1.0f, 1.0f, 1.0f, 0.7f));
        glossPainter.setPosition(GlossPainter.GlossPosition.BOTTOM);
        glossPainter.setInsets(paintInsets);

        // Outline-only rectangle drawn last in compoundPainter with the pressed border paint.
        this.clipPainter = new RectanglePainter();
        clipPainter.setInsets(paintInsets);
        clipPainter.setRounded(true);
        clipPainter.setRoundWidth(ROUND_WIDTH);
        clipPainter.setRoundHeight(ROUND_HEIGHT);
        clipPainter.setAntialiasing(true);
        clipPainter.setBorderPaint(borderPaintPressed);
        clipPainter.setPaintStretched(true);
        clipPainter.setStyle(AbstractAreaPainter.Style.OUTLINE);

        this.compoundPainter = new CompoundPainter(contentPainter, glossPainter, clipPainter);

        // The later setEffectWidth and setShouldFillShape calls win, leaving a filled grey shadow
        // of width 0 offset one pixel down.
        shadow.setEffectWidth(2);
        shadow.setShouldFillShape(false);
        shadow.setEffectWidth(0);
        shadow.setBrushColor(Color.GRAY);
        shadow.setShouldFillShape(true);
        shadow.setOffset(new Point2D.Float(0, 1f));

        alphaPainter = new AlphaPainter();
        alphaPainter.setPainters(new Painter[]
        { compoundPainter });
        // Starts invisible: the background only appears as rollover raises alpha.
        alphaPainter.setAlpha(0.0f);

        this.borderPainter = new RectanglePainter();
        borderPainter.setInsets(paintInsets);
        borderPainter.setRounded(true);
        borderPainter.setRoundWidth(ROUND_WIDTH);
        borderPainter.setRoundHeight(ROUND_HEIGHT);
        borderPainter.setAntialiasing(true);
        borderPainter.setBorderWidth(1.5f);
        borderPainter.setBorderPaint(borderPaintReleased);
        borderPainter.setPaintStretched(true);
        borderPainter.setStyle(AbstractAreaPainter.Style.OUTLINE);

        borderAlphaPainter = new AlphaPainter();
        borderAlphaPainter.setPainters(new Painter[]
        { borderPainter });
        // Starts fully visible, so a resting button shows just this outline.
        borderAlphaPainter.setAlpha(1.0f);

        midPainter = new CompoundPainter();
        // Background group first, released outline on top.
        midPainter.setPainters(new Painter[]
        { alphaPainter, borderAlphaPainter });

        fComponent.setBackgroundPainter(midPainter);

        // Without this listener the caller must drive the animations and state changes itself.
        if (addMouseListener) {
            fComponent.addMouseListener(new ShelfButtonMouseAdapter());
        }

        this.animator = createAnimator(this, alphaMin, alphaMax);
    }

    /**
     * Always resets to the default first; e.g. a panel colour with luminosity 40 switches to the
     * grey outline, 200 keeps the black one.
     */
    public void usePanelBgToCalculateBorderColor(boolean usePanelBg) {
        borderPaintReleased = borderPaintDefault;
        if (usePanelBg) {
            Color bg = LAFSettings.getPanelBgColor();
            int lum = LAFTheme.getLuminosity(bg);
            if (lum < 64) {
                borderPaintReleased = borderPaintDefaultB;
            }
        }
        borderPainter.setBorderPaint(borderPaintReleased);
    }

    public GridPanel getParent() {
        return parentShelf;
    }

    public void setParent(GridPanel parentShelf) {
        this.parentShelf = parentShelf;
    }

    /**
     * A null tooltip is ignored and leaves the current one in place.
     */
    public void setTooltip(String toolTipText) {
        if (toolTipText != null) {
            fComponent.setToolTipText(toolTipText);
        }
    }

    public void setIcon(Icon icon) {
        fComponent.setIcon(icon);
    }

    /**
     * Unlike the constructor, this always installs the layout foreground painter, and the new
     * LayoutPainter receives no image.
     */
    public void setText(String text) {
        fComponent.setText(text);
        layoutPainter = new LayoutPainter(null, text);
        foregroundPainter = new CompoundPainter();
        foregroundPainter.setPainters(new Painter[]
        { layoutPainter });
        fComponent.setForegroundPainter(foregroundPainter);
    }

    /**
     * Reuses foregroundPainter with a new LayoutPainter; a null image restores the default
     * foreground painter taken from a fresh JXButton, and the border call recomputes the minimum
     * size for the new icon.
     */
    public void setImage(BufferedImage image) {
        ImageIcon newIcon = null;
        if (image != null) {
            newIcon = new ImageIcon(image);
        }
        fComponent.setIcon(newIcon);
        layoutPainter = new LayoutPainter(image, getText());
        foregroundPainter.setPainters(new Painter[]
        { layoutPainter });
        if (newIcon != null) {
            fComponent.setForegroundPainter(foregroundPainter);
        } else {
            fComponent.setForegroundPainter(new JXButton().getForegroundPainter());
        }
        adjustBorderForPaintInsets();
    }

    //this is for external animation directly on the component
    public void addExternalAnimationListener(TimingTarget timingTarget) {
        animator.addTarget(timingTarget);
    }

    public void removeExternalAnimationListener(TimingTarget timingTarget) {
        animator.removeTarget(timingTarget);
    }

    /**
     * Minimum width comes from the icon or the text plus horizontal insets, which include the
     * empty border; e.g. a 16-pixel icon with insets 8+8 and gap 3 gives 16+16−3 = 29. The height
     * is the preferred height.
     */
    private void calculateMinSize(JXButton button) {
        Insets insets = button.getInsets();
        Icon icon = button.getIcon();
        int minWidth = 0;

        if (icon != null) {
            minWidth = icon.getIconWidth() + (insets.left + insets.right);
            minWidth -= button.getIconTextGap();
        } else {

            FontMetrics metrics = button.getFontMetrics(button.getFont());
            minWidth = metrics.stringWidth(button.getText());
            minWidth += insets.left + insets.right;
        }

        button.setMinimumSize(new Dimension(minWidth, button.getPreferredSize().height));
    }

    /**
     * Values are copied into the existing Insets objects, so the caller's instances are not kept;
     * the painters are then given the updated paintInsets again.
     */
    public void setInsets(Insets outerInsets, Insets innerInsets) {
        paintInsets.bottom = outerInsets.bottom;
        paintInsets.top = outerInsets.top;
        paintInsets.left = outerInsets.left;
        paintInsets.right = outerInsets.right;

        this.innerInsets.bottom = innerInsets.bottom;
        this.innerInsets.top = innerInsets.top;
        this.innerInsets.left = innerInsets.left;
        this.innerInsets.right = innerInsets.right;

        if (contentPainter != null) {
            contentPainter.setInsets(paintInsets);
        }

        if (glossPainter != null) {
            glossPainter.setInsets(paintInsets);
        }

        if (clipPainter != null) {
            clipPainter.setInsets(paintInsets);
        }

        if (borderPainter != null) {
            borderPainter.setInsets(paintInsets);
        }

        adjustBorderForPaintInsets();
    }

    /**
     * The border is the sum of outer and inner insets on each side, e.g. top 3+2 = 5, left 2+6 = 8
     * with the defaults.
     */
    private void adjustBorderForPaintInsets() {
        if (fComponent != null) {
            fComponent.setBorder(
            		BorderFactory.createEmptyBorder(paintInsets.top + innerInsets.top, paintInsets.left + innerInsets.left,
                paintInsets.bottom + innerInsets.bottom, paintInsets.right + innerInsets.right)
                    );
            calculateMinSize(fComponent);
        }
    }

    /**
     * Text width depends on the font, so the minimum size is recomputed.
     */
    public void setFont(Font newFont) {
        fComponent.setFont(newFont);
        calculateMinSize(fComponent);
    }

    public JXButton getComponent() {
        return fComponent;
    }

    /**
     * AbstractButton.setAction reconfigures text, icon and tooltip from the action, so these are
     * copied into the action first to keep what the button shows.
     */
    public void installAction(AbstractAction action) {
        action.putValue(Action.NAME, fComponent.getText());
        action.putValue(Action.SMALL_ICON, fComponent.getIcon());
        action.putValue(Action.SHORT_DESCRIPTION, fComponent.getToolTipText());
        fComponent.setAction(action);
    }

    public void addActionListener(ActionListener listener) {
        fComponent.addActionListener(listener);
    }

    public void removeActionListener(ActionListener listener) {
        fComponent.removeActionListener(listener);
    }

    /**
     * Outside toggle mode only the flag is recorded and the look does not change.
     */
    public void setSelected(boolean selected) {
        isToggleSelected = selected;
        if (toggleMode) {
            if (isToggleSelected) {
                setPressedState();
            } else {
                setReleasedState();
            }
            fComponent.repaint();
        }
    }

    public boolean isSelected() {
        return isToggleSelected;
    }

    private class ShelfButtonMouseAdapter extends MouseAdapter {

        @Override
        public void mouseReleased(MouseEvent e) {

            // Popup-trigger releases are left to popup handling and do not toggle or release the
            // button.
            if (e.isPopupTrigger()) {
                return;
            }

            if (!SwingUtilities.isLeftMouseButton(e)) {
                return;
            }

            if (!isEnabled) {
                return; //block all mouse, anims, doAction
            }

            // In toggle mode each left release flips the selection; in click mode it restores the
            // released look.
            if (toggleMode) {
                setSelected(!isToggleSelected);
            } else {
                setReleasedState();
            }
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            // Rollover fades run only while enabled.
            if (fComponent != null && isEnabled) {
                doForwardAnimation();
            }
        }

        @Override
        public void mouseExited(MouseEvent e) {
            if (fComponent != null && isEnabled) {
                doReverseAnimation();
            }
        }

    }

    /**
     * Hides the released outline, shows the background at full alpha regardless of the animation,
     * and draws fill and outline in the focus colour without the shadow.
     */
    public void setPressedState() {
        borderAlphaPainter.setAlpha(0f);
        alphaPainter.setAlpha(1f);

        contentPainter.setAreaEffects(EMPTY_EFFECTS);
        contentPainter.setStyle(AbstractAreaPainter.Style.BOTH);
        contentPainter.setBorderPaint(borderPaintPressed);
        contentPainter.setFillPaint(ColoredButtonUtil.getFocusColor());
    }

    /**
     * Alpha values are left unchanged here; the next animator tick or setAlpha call sets them.
     */
    public void setReleasedState() {
        contentPainter.setAreaEffects(new AreaEffect[]
        { shadow });
        contentPainter.setStyle(AbstractAreaPainter.Style.FILLED);
        contentPainter.setFillPaint(rollOverBackgroundColor);
        contentPainter.setBorderPaint(borderPaintReleased);

        alphaPainter.setPainters(new Painter[]
        { compoundPainter });
    }

    /**
     * When a fade is running, for example a reverse at fraction 0.6, the forward fade restarts
     * from 0.6 instead of jumping back to 0.
     */
    public void doForwardAnimation() {
        //if already doing reverse, keep going back where we are
        if (animator.isRunning()) {
            float f = animator.getTimingFraction();
            animator.stop();
            animator.setStartFraction(f);
        } else {
            animator.setStartFraction(0.0f);
        }

        animator.setStartDirection(Animator.Direction.FORWARD);
        animator.start();
    }

    public void doReverseAnimation() {
        AnimationFactory.doReverseAnimation(animator);
    }

    // animation to paint the button opacity on mouseRollover
    private Animator createAnimator(Object object, float alphaMin, float alphaMax) {
        Float[] alphaList =
        { alphaMin, alphaMax };

        KeyValues<Float> keyValues = KeyValues.create(alphaList);
        KeyFrames keyFrames = new KeyFrames(keyValues);
        Animator animator = PropertySetter.createAnimator(DURATION, object, "alpha", keyFrames);
        animator.setStartDirection(Animator.Direction.FORWARD);

        animator.addTarget(new TimingTargetAdapter() {
            @Override
            public void timingEvent(float fraction) {
                // Skipped while toggle-selected so the pressed look keeps its hidden outline.
                if (!isToggleSelected) {
                    borderAlphaPainter.setAlpha(1.0f - (fraction));
                    if (textAlphaPainter != null) {
                        textAlphaPainter.setAlpha(1.0f - (fraction));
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

    /**
     * These three adjust only the current animator; a later setAlphaMin or setAlphaMax builds a
     * new one with DURATION and the default easing.
     */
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
     * The value is always stored, but it is painted only when the button is not toggle-selected.
     */
    public void setAlpha(float alpha) {
        this.alpha = alpha;
        if (!isToggleSelected) {
            alphaPainter.setAlpha(alpha);
            fComponent.repaint();
        }
    }

    public float getAlpha() {
        return alpha;
    }

    public boolean isToggleMode() {
        return toggleMode;
    }

    public void setToggleMode(boolean toggleMode) {
        this.toggleMode = toggleMode;
    }

    /**
     * Only a real change touches the component; while disabled, the mouse adapter ignores rollover
     * and releases.
     */
    public void setEnabled(boolean isEnabled) {
        if (this.isEnabled != isEnabled) {
            this.isEnabled = isEnabled;
            fComponent.setEnabled(isEnabled);
            fComponent.repaint();
        }
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    /**
     * The confirm control is enabled only when the button is not removed and requireVerify(4) is
     * false. The checkbox selection is updated on every call: it is selected unless the button is
     * removed and requireVerify(4) is false.
     */
    public void setRemoved(boolean isRemoved) {
        if (this.isRemoved != isRemoved) {
            this.isRemoved = isRemoved;
            fComponent.setVisible(!isRemoved);
            fComponent.repaint();
            boolean isConfirmEnabled = !isRemoved && !OESettingsData.requireVerify(4);//if isRemoved then prevent changes
            showConfirmComp.setEnabled(isConfirmEnabled);
        }
        if(showConfirmComp instanceof JCheckBox) {
            ((JCheckBox)showConfirmComp).setSelected(!isRemoved || OESettingsData.requireVerify(4));
        }
    }

    public boolean isRemoved() {
        return isRemoved;
    }

    public String getText() {
        return fComponent.getText();
    }

    public void setShowText(boolean showText) {
        if (layoutPainter != null) {
            layoutPainter.setShowText(showText);
        }
    }

    /**
     * Reports true when there is no layout painter to ask.
     */
    public boolean isShowText() {
        if (layoutPainter != null) {
            return layoutPainter.isShowText();
        }
        return true;
    }

    /**
     * Applied to the outline painter at once; the content painter picks it up at the next
     * setReleasedState.
     */
    public void setBorderPaintReleased(Paint borderPaint) {
        this.borderPaintReleased = borderPaint;
        borderPainter.setBorderPaint(borderPaintReleased);
    }

    /**
     * Only stored; used by the content painter at the next setPressedState, while clipPainter
     * keeps its constructor paint.
     */
    public void setBorderPaintPressed(Paint borderPaint) {
        this.borderPaintPressed = borderPaint;
    }

    public void setForeground(Color foreground) {
        fComponent.setForeground(foreground);
    }

    /**
     * Puts the background at alphaMin and the outline and text at alphaMax, the resting look
     * outside any fade.
     */
    public void resetVisibleState() {
        setAlpha(alphaMin);
        borderAlphaPainter.setAlpha(alphaMax);

        if (textAlphaPainter != null) {
            textAlphaPainter.setAlpha(alphaMax);
        }
    }

    /**
     * Rebuilds the animator with the new range and raises the current alpha if it is below it,
     * e.g. alpha 0 with a new minimum of 0.3 becomes 0.3.
     */
    public void setAlphaMin(float alphaMin) {
        this.alphaMin = alphaMin;
        this.animator = createAnimator(this, this.alphaMin, alphaMax);
        if (alpha < alphaMin) {
            setAlpha(alphaMin);
        }
    }

    /**
     * Same as setAlphaMin for the upper end: alpha 1 with a new maximum of 0.8 is lowered to 0.8.
     */
    public void setAlphaMax(float alphaMax) {
        this.alphaMax = alphaMax;
        this.animator = createAnimator(this, alphaMin, this.alphaMax);
        if (alpha > alphaMax) {
            setAlpha(alphaMax);
        }
    }

    public void doClick() {
        fComponent.doClick();
    }

    /**
     * Only toggle buttons are saved, under a key such as layoutName + ".ShelfButton." + name +
     * ".selected".
     */
    public void saveLayout(String layoutName, TemplateBuilder layout) {
        if (isToggleMode()) {
            String lName = layoutName + DOT + ShelfButton.class.getSimpleName() + DOT + getName() + DOT + GridButton.SELECTED_LID;
            layout.putBoolean(lName, isSelected());
        }
    }

    /**
     * A missing key restores false, which in toggle mode shows the released look.
     */
    public void loadLayout(BasketType basketType, String layoutName, TemplateLayout layout) {
        if (isToggleMode()) {
            String lName = layoutName + DOT + ShelfButton.class.getSimpleName() + DOT + getName() + DOT + GridButton.SELECTED_LID;
            boolean isSelected = layout.getBoolean(basketType, lName, false);
            setSelected(isSelected);
        }
    }

    public JComponent getShowConfirmComp() {
        return showConfirmComp;
    }

    /**
     * Falls back to the button text when no component name is set.
     */
    public String getName() {
        String name = fComponent.getName();
        if(name == null) {
            name = fComponent.getText();
        }
        return name;
    }

    public void setName(String name) {
        fComponent.setName(name);
    }

    /**
     * The spot image uses the background colour with alpha forced to 200, at a size scaled from
     * GridPanelFactory.IMAGE_SIZE.
     */
    public void setDefaultColorImage(Color bgColor, Color fgColor) {
        int size = ScaleUtil.deriveSize(GridPanelFactory.IMAGE_SIZE);
        BufferedImage image = ColoredButtonUtil.createSpotImage(size, new Color(bgColor.getRed(), bgColor.getGreen(), bgColor.getBlue(),
                200));
        setImage(image);
    }

    /**
     * Stand-alone demo that shows two text-only buttons under the Nimbus look and feel.
     */
    public static void main(String[] args) {
        LookAndFeelUtil.installLafNimbus();
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                GridButton button = new GridButton("Grid Button LAF Test");
                button.setFont(new Font("SanSerif", Font.PLAIN, 12));

                GridButton button2 = new GridButton("Grid Button LAF Test");
                button2.setFont(new Font("SanSerif", Font.PLAIN, 12));

                JFrame frame = new JFrame();
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                // One growing column and two growing rows between 5-pixel margins, with a 10-pixel
                // gap between the rows.
                frame.getContentPane().setLayout(new FormLayout("5px, center:pref:grow, 5px", "5px, center:pref:grow, 10px, center:pref:grow, 5px"));

                frame.getContentPane().add(button.getComponent(), "2,2");
                // "F,F" makes the second button fill its cell, while the first keeps its preferred
                // size.
                frame.getContentPane().add(button2.getComponent(), "2,4, F,F");

                frame.pack();
                frame.setLocation(800, 300);
                frame.setVisible(true);
            }
        });
    }
}
