/*
 * Wraps a JXButton as a toolbar button whose hover, press and toggle looks come from stacked
 * SwingX painters instead of a border. initImageEffects builds a foreground stack (the layout
 * painter plus a rollover icon painter faded by alpha) and a background stack (a hover group of
 * fill, gloss and outline under an alpha painter, with the resting outline above it). A Timing
 * Framework animator drives setAlpha from alphaMin to alphaMax when the mouse enters and back when
 * it leaves, fading the hover group in while its extra target fades the resting outline out. Mouse
 * press and release switch the content painter between pressed and released styles. In toggle mode
 * the selected flag stops those alpha changes so the pressed look stays. Icon setters and the
 * alpha bound setters create a new animator, and targets or timing settings on the old one are not
 * carried over.
 */
package com.rentazo.fa.view.toolbar;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.common.ui.GraphicUtil;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.consolidator.ui.AnimationFactory;
import com.rentazo.fa.view.swingx.JXButton;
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.Animator.Direction;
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
import org.jdesktop.swingx.painter.TextPainter;
import org.jdesktop.swingx.painter.effects.AreaEffect;
import org.jdesktop.swingx.painter.effects.InnerShadowPathEffect;
import org.jdesktop.swingx.painter.effects.ShadowPathEffect;

public class ShelfButton
{
    /** layoutname modificator (suffix) for variable which represents selected state of a toggle button */
    public static final String SELECTED_LID = "selected";

    /**
     * Length in milliseconds of one hover fade; setDuration changes it only on the current
     * animator.
     */
    public static final int DURATION = 250;

    /**
     * Acceleration and deceleration fractions applied to every new animator; 0.4 means the last
     * 40% of the fade slows down.
     */
    public static final float DEFAULT_ACCELERATION = 0.0f;

    public static final float DEFAULT_DECELERATION = 0.4f;

    private static final float ALPHA_MIN = 0.0f;

    private static final float ALPHA_MAX = 1.0f;

    private static final int ROUND_WIDTH = ColoredButtonUtil.ARCH_WIDTH;

    private static final int ROUND_HEIGHT = ColoredButtonUtil.ARCH_HEIGHT;

    /**
     * Set on the content painter in the pressed state to drop its shadow.
     */
    private static final AreaEffect[] EMPTY_EFFECTS = new AreaEffect[]
    {
    };

    /**
     * Starting rollover fill; replaced with the look-and-feel value each time the component's
     * updateUI runs.
     */
    private static final Color BG_ROLLOVER_255 = SystemColor.control;

    private static final float[] lineFractions = new float[]
    {
        0.0f, 1.0f
    };

    private static final Color[] lineColors = new Color[]
    {
        ColoredButtonUtil.black170, ColoredButtonUtil.black150
    };

    /**
     * Faint black outline (alpha 32 of 255) used for the resting border.
     */
    private static final Color borderPaintDefault = new Color(0, 0, 0, 32);

    /**
     * Vertical gradient between the two line colors; the default outline for the pressed content
     * and the hover clip painter.
     */
    private static final LinearGradientPaint borderPaintClick = new LinearGradientPaint(new Point(0, 0), new Point(0, 1), lineFractions, lineColors);

    /**
     * Hover group drawn as fill, gloss, then outline; alphaPainter wraps it so the animator can
     * fade it.
     */
    private CompoundPainter<JXButton> compoundPainter;

    private RectanglePainter contentPainter;

    /**
     * The installed background painter: hover group first, resting outline on top.
     */
    private CompoundPainter<JXButton> midPainter;

    private RectanglePainter borderPainter;

    private AlphaPainter<JXButton> alphaPainter;

    private AlphaPainter<JXButton> borderAlphaPainter;

    /**
     * Fades the rollover icon painter in step with the hover group; it starts at 0.
     */
    private AlphaPainter<JXButton> fgAlphaPainter;

    private LayoutPainter colorIconPainter;

    private CompoundPainter<JXButton> foregroundPainter;

    /**
     * Only created by setForeground, so it stays null until then and callers check for null.
     */
    private AlphaPainter<JXButton> textAlphaPainter;

    private final JXButton fComponent;

    private LayoutPainter layoutPainter;

    private Animator animator;

    private final ShadowPathEffect shadow = new ShadowPathEffect();

    private final InnerShadowPathEffect clickShadow = new InnerShadowPathEffect();

    /**
     * Hover opacity last set through setAlpha, by the animator or by callers.
     */
    private float alpha = ALPHA_MAX;

    private float alphaMin = ALPHA_MIN;

    private float alphaMax = ALPHA_MAX;

    private boolean toggleMode = false;

    /**
     * Flipped on mouse press in toggle mode; while true, setAlpha and the timing target leave the
     * painters alone.
     */
    private boolean isToggleSelected = false;

    private NGlossPainter glossPainter;

    private RectanglePainter clipPainter;

    /**
     * Checked by the mouse adapter; setEnabled keeps it in step with the component.
     */
    private boolean enabled = true;

    private Paint borderPaintReleased = borderPaintDefault;

    /**
     * Read when painters are built and in setPressedState; changing it has no effect until one of
     * those runs.
     */
    private Paint borderPaintPressed = borderPaintClick;

    private ShelfPanel parentShelf;

    private String buttonText;

    /**
     * Gap between the component edge and the painted shapes; innerInsets adds the further gap to
     * the content. setPadding overwrites both objects in place.
     */
    private Insets paintInsets = new Insets(2, 1, 2, 1);

    private Insets innerInsets = new Insets(2, 6, 2, 5);

    private Color rollOverBackgroundColor = BG_ROLLOVER_255;

    /**
     * Created once; the null check in initImageEffects stops a rebuild from adding a second
     * listener.
     */
    private ShelfButtonMouseAdapter mouseAdapter;

    public ShelfPanel getParentShelf()
    {
        return parentShelf;
    }

    public void setParentShelf(final ShelfPanel parentShelf)
    {
        this.parentShelf = parentShelf;
    }

    public ShelfButton(final Icon icon)
    {
        // Empty text makes buttonText fall back to the icon's toString().
        this(icon, "");
    }

    public ShelfButton(final Icon icon, final String text)
    {
        // Refreshes the rollover fill from the look-and-feel when updateUI runs; the new color is
        // used the next time painters are built, the released state is applied or setColors runs.
        fComponent = new JXButton(text, icon)
        {
            @Override
            public void updateUI()
            {
                super.updateUI();
                rollOverBackgroundColor = LAFSettings.getSelectedTextBgColor();
            }
        };

        String text_ = text;
        // With null or empty text, buttonText falls back to the icon's toString(), or to this
        // object's toString() when there is no icon. The component keeps the text it was given.
        if ((text_ == null) || text_.isEmpty())
        {
            if (icon != null)
            {
                text_ = icon.toString();
            }
            else
            {
                text_ = toString();
            }
        }
        buttonText = text_;
        fComponent.setRolloverEnabled(true);
        fComponent.setOpaque(false);
        fComponent.setFocusPainted(false);
        fComponent.setBorderPainted(false);
        fComponent.setHorizontalTextPosition(SwingConstants.RIGHT);
        fComponent.setVerticalTextPosition(SwingConstants.CENTER);
        fComponent.setHorizontalAlignment(SwingConstants.LEFT);
        fComponent.setVerticalAlignment(SwingConstants.CENTER);
        // Zero margin, so spacing comes only from the empty border set in
        // adjustBorderForPaintInsets.
        fComponent.setMargin(new Insets(0, 0, 0, 0));
        fComponent.setIconTextGap(3);
        fComponent.setIcon(icon);
        fComponent.setFont(LAFSettings.getToolbarFont());

        // A null image makes the layout painter use the component's Icon.
        initImageEffects(null, text_);
    }

    public ShelfButton(final BufferedImage iconImage)
    {
        this(iconImage, "");
    }

    public ShelfButton(final String text)
    {
        // The cast chooses the BufferedImage overload.
        this((BufferedImage)null, text);
    }

    public ShelfButton(final BufferedImage iconImage, final String text)
    {
        fComponent = new JXButton(text, iconImage == null ? null : new ImageIcon(iconImage))
        {
            @Override
            public void updateUI()
            {
                super.updateUI();
                rollOverBackgroundColor = LAFSettings.getSelectedTextBgColor();
            }
        };

        String text_ = text;
        if ((text_ == null) || text_.isEmpty())
        {
            if (iconImage != null)
            {
                // Falls back to the image source's toString() when no text is given.
                text_ = iconImage.getSource().toString();
            }
            else
            {
                text_ = toString();
            }
        }
        buttonText = text_;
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

        initImageEffects(iconImage, text_);
    }

    /**
     * Builds all painters and the animator again from the current icon, rollover icon, insets and
     * border paints; the constructors and every icon setter call it.
     */
    public void initImageEffects(final BufferedImage iconImage, final String text)
    {
        // Sets the border and minimum size first; on the first call layoutPainter is null, so
        // isShowText reports true.
        adjustBorderForPaintInsets();

        // Keeps the show-text choice across rebuilds; the first build defaults to showing text.
        boolean showText = true;
        if (layoutPainter != null)
        {
            showText = layoutPainter.isShowText();
        }

        if (iconImage != null)
        {
            layoutPainter = new LayoutPainter(iconImage, text);
        }
        else
        {
            final Icon icon = fComponent.getIcon();
            layoutPainter = new LayoutPainter(icon, text);
        }
        layoutPainter.setShowText(showText);

        final Icon rolloverIcon = fComponent.getRolloverIcon();
        // The image path is taken only when a BufferedImage was passed in. The rollover painter
        // shows only the icon, so the text is drawn once, by layoutPainter.
        if ((rolloverIcon != null) && (rolloverIcon instanceof ImageIcon) && (iconImage != null))
        {
            colorIconPainter = new LayoutPainter(ImageUtil.toBufferedImage((ImageIcon)rolloverIcon), text);
            colorIconPainter.setShowText(false);
        }
        else if (rolloverIcon != null)
        {
            colorIconPainter = new LayoutPainter(rolloverIcon, text);
            colorIconPainter.setShowText(false);
        }
        else
        {
            colorIconPainter = null;
        }

        // Starts invisible; setAlpha raises it as the hover fades in.
        fgAlphaPainter = new AlphaPainter<JXButton>();
        fgAlphaPainter.setPainters(new Painter[]
        {
            colorIconPainter
        });
        fgAlphaPainter.setAlpha(0.0f);

        foregroundPainter = new CompoundPainter<JXButton>();

        // The faded rollover painter is stacked only when a rollover icon exists; it paints after
        // layoutPainter, so it covers the plain icon.
        if (rolloverIcon != null)
        {
            foregroundPainter.setPainters(new Painter[]
            {
                layoutPainter, fgAlphaPainter
            });
        }
        else
        {
            foregroundPainter.setPainters(new Painter[]
            {
                layoutPainter
            });
        }

        // Replaces any foreground painter set earlier by setForeground.
        fComponent.setForegroundPainter(foregroundPainter);

        // content
        contentPainter = new RectanglePainter();

        // Filled rounded rectangle with a drop shadow: the hover background.
        contentPainter.setInsets(paintInsets);
        contentPainter.setRounded(true);
        contentPainter.setRoundWidth(ROUND_WIDTH);
        contentPainter.setRoundHeight(ROUND_HEIGHT);
        contentPainter.setAntialiasing(true);
        contentPainter.setBorderWidth(1.5f);
        contentPainter.setBorderPaint(new Color(0, 0, 0, 64));
        contentPainter.setFillPaint(rollOverBackgroundColor);
        contentPainter.setPaintStretched(true);
        contentPainter.setStyle(Style.FILLED);
        contentPainter.setAreaEffects(new AreaEffect[]
        {
            shadow
        });

        // Gloss at 70% white on the lower part, using the same insets as the fill.
        glossPainter = new NGlossPainter();
        glossPainter.setPaint(new Color(1f, 1f, 1f, 0.7f));
        glossPainter.setPosition(GlossPosition.BOTTOM);
        glossPainter.setInsets(paintInsets);

        // Outline in the pressed paint, drawn over the gloss.
        clipPainter = new RectanglePainter();

        clipPainter.setInsets(paintInsets);
        clipPainter.setRounded(true);
        clipPainter.setRoundWidth(ROUND_WIDTH);
        clipPainter.setRoundHeight(ROUND_HEIGHT);
        clipPainter.setAntialiasing(true);
        clipPainter.setBorderPaint(borderPaintPressed);
        clipPainter.setPaintStretched(true);
        clipPainter.setStyle(Style.OUTLINE);

        compoundPainter = new CompoundPainter<JXButton>(new Painter[]
        {
            contentPainter, glossPainter, clipPainter
        });

        // effects
        shadow.setEffectWidth(2);
        shadow.setShouldFillShape(false);
        shadow.setEffectWidth(0);
        // The shadow ends up gray and offset one pixel down.
        shadow.setBrushColor(Color.GRAY);
        shadow.setShouldFillShape(true);
        shadow.setOffset(new Point2D.Float(0, 1));

        clickShadow.setOffset(new Point(-1, -1));
        clickShadow.setEffectWidth(5);

        // The whole hover group starts fully transparent; the animator raises it through setAlpha.
        alphaPainter = new AlphaPainter<JXButton>();
        alphaPainter.setPainters(new Painter[]
        {
            compoundPainter
        });
        alphaPainter.setAlpha(0.0f);

        // border

        borderPainter = new RectanglePainter();

        // Resting outline, fully visible at first; the timing target fades it as the hover group
        // appears.
        borderPainter.setInsets(paintInsets);
        borderPainter.setRounded(true);
        borderPainter.setRoundWidth(ROUND_WIDTH);
        borderPainter.setRoundHeight(ROUND_HEIGHT);
        borderPainter.setAntialiasing(true);
        borderPainter.setBorderWidth(1.5f);
        borderPainter.setBorderPaint(borderPaintReleased);
        borderPainter.setPaintStretched(true);
        borderPainter.setStyle(Style.OUTLINE);

        borderAlphaPainter = new AlphaPainter<JXButton>();
        borderAlphaPainter.setPainters(new Painter[]
        {
            borderPainter
        });

        borderAlphaPainter.setAlpha(ALPHA_MAX);

        midPainter = new CompoundPainter<JXButton>();
        midPainter.setPainters(new Painter[]
        {
            alphaPainter, borderAlphaPainter
        });

        fComponent.setBackgroundPainter(midPainter);

        if (mouseAdapter == null)
        {
            mouseAdapter = new ShelfButtonMouseAdapter();
            fComponent.addMouseListener(mouseAdapter);
        }

        // A new animator on each rebuild; targets and timing settings on the previous one are not
        // carried over.
        animator = createAnimator(this, alphaMin, alphaMax);
    }

    public void setIcon(final Icon icon)
    {
        fComponent.setIcon(icon);
        // Rebuilds the painters so the layout painter draws the new icon.
        initImageEffects(null, getText());
    }

    public void setImage(final BufferedImage image)
    {
        ImageIcon newIcon = null;
        if (image != null)
        {
            newIcon = new ImageIcon(image);
        }
        fComponent.setIcon(newIcon);
        // Passing the image makes the layout painter use it directly.
        initImageEffects(image, getText());
    }

    public void setRolloverIcon(final Icon icon)
    {
        fComponent.setRolloverIcon(icon);
        // A null image is passed, so the rollover painter takes the Icon branch even for an
        // ImageIcon.
        initImageEffects(null, getText());
    }

    public void setRolloverImage(final BufferedImage image)
    {
        ImageIcon newIcon = null;
        if (image != null)
        {
            newIcon = new ImageIcon(image);
        }
        fComponent.setRolloverIcon(newIcon);
        BufferedImage bI = null;
        // The main icon must be an ImageIcon or null for this cast; it is turned into an image so
        // the rollover ImageIcon takes the image branch.
        if ((ImageIcon)fComponent.getIcon() != null)
        {
            bI = ImageUtil.toBufferedImage((ImageIcon)fComponent.getIcon());
        }

        initImageEffects(bI, getText());
    }

    public void addExternalAnimationListener(final TimingTarget timingTarget)
    {
        // The target gets this animator's timing events until a rebuild or an alpha bound change
        // replaces the animator.
        animator.addTarget(timingTarget);
    }

    public void removeExternalAnimationListener(final TimingTarget timingTarget)
    {
        animator.removeTarget(timingTarget);
    }

    /**
     * Sets both minimum and preferred size from icon, text and border insets. Example: a 16x16
     * icon, text 60 wide, gap 3, text on the right, default border 4 top, 7 left, 5 bottom, 6
     * right, and a scaled toolbar icon height of 16 give width 16+60+3+7+6=92 and height
     * 16+4+5=25.
     */
    public static void calculateMinSize(final JXButton button, final boolean isShowText)
    {
        final Insets insets = button.getInsets();
        final Icon icon = button.getIcon();
        int minWidth = 0;
        int minHeight = 0;

        final Font font = button.getFont();
        final FontRenderContext frc = new FontRenderContext(AffineTransform.getScaleInstance(0.0, 0.0), true, true);
        font.getLineMetrics(button.getText(), frc);

        final FontMetrics metrics = button.getFontMetrics(button.getFont());

        final int stringWidth = metrics.stringWidth(button.getText());
        // Without an icon the height is the larger of the scaled toolbar icon height and the text
        // height.
        minHeight = Math.max(ScaleUtil.deriveSize(LAFSettings.getToolBarIconHeight()), metrics.getHeight());

        if (icon != null)
        {
            minWidth = icon.getIconWidth();
            minHeight = Math.max(ScaleUtil.deriveSize(LAFSettings.getToolBarIconHeight()), icon.getIconHeight());
            if (isShowText)
            {
                if ((button.getVerticalTextPosition() == SwingConstants.CENTER) && (button.getHorizontalTextPosition() == SwingConstants.CENTER))
                {
                    // Text centered on the icon both ways is stacked below it: the width is the
                    // larger of the two and the height adds one text line.
                    minWidth = Math.max(minWidth, stringWidth);
                    minHeight = minHeight + metrics.getHeight();
                }
                else
                {
                    if (button.getHorizontalTextPosition() != SwingConstants.CENTER)
                    {
                        minWidth = minWidth + stringWidth + button.getIconTextGap();
                    }
                }
            }
        }
        else
        {
            minWidth = stringWidth;
        }
        minHeight = minHeight + insets.top + insets.bottom;
        minWidth = minWidth + insets.left + insets.right;

        button.setMinimumSize(new Dimension(minWidth, minHeight));
        button.setPreferredSize(new Dimension(minWidth, minHeight));
    }

    /**
     * The outer insets set where the shapes are painted; the inner insets add padding inside them.
     * Values are copied into the existing Insets objects, then given to each painter again, and
     * the border and size are recalculated.
     */
    public void setPadding(final Insets outerInsets, final Insets innerInsets)
    {
        this.paintInsets.bottom = outerInsets.bottom;
        this.paintInsets.top = outerInsets.top;
        this.paintInsets.left = outerInsets.left;
        this.paintInsets.right = outerInsets.right;
        this.innerInsets.bottom = innerInsets.bottom;
        this.innerInsets.top = innerInsets.top;
        this.innerInsets.left = innerInsets.left;
        this.innerInsets.right = innerInsets.right;
        if (contentPainter != null)
        {
            contentPainter.setInsets(this.paintInsets);
        }
        if (glossPainter != null)
        {
            glossPainter.setInsets(this.paintInsets);
        }
        if (clipPainter != null)
        {
            clipPainter.setInsets(this.paintInsets);
        }
        if (borderPainter != null)
        {
            borderPainter.setInsets(this.paintInsets);
        }

        adjustBorderForPaintInsets();
    }

    private void adjustBorderForPaintInsets()
    {
        if (fComponent != null)
        {
            // Empty border equals paint insets plus inner insets, with one extra bottom pixel; the
            // defaults give 4, 7, 5, 6.
            fComponent.setBorder(BorderFactory.createEmptyBorder(paintInsets.top + innerInsets.top, paintInsets.left + innerInsets.left, paintInsets.bottom + innerInsets.bottom + 1, paintInsets.right + innerInsets.right));
            calculateMinSize(fComponent, isShowText());
        }
    }

    public void setFont(final Font newFont)
    {
        fComponent.setFont(newFont);
        // Font metrics change the text width and height, so the size is computed again.
        calculateMinSize(fComponent, isShowText());
    }

    public JXButton getComponent()
    {
        return fComponent;
    }

    /**
     * install and use action for this button
     * @param action  Action implementation of button behaviour
     */
    public void installAction(final AbstractAction action)
    {
        // setAction sets the button's text and icon from the action's properties, so copying the
        // current ones first keeps the button's look.
        action.putValue(Action.NAME, fComponent.getText());
        action.putValue(Action.SMALL_ICON, fComponent.getIcon());
        fComponent.setAction(action);
    }

    /**
     * add listener for button push
     * @param listener  ActionListener implementation for button behaviour
     */
    public void addActionListener(final ActionListener listener)
    {
        fComponent.addActionListener(listener);
    }

    /**
     * remove listener for button push
     * @param listener  ActionListener to remove
     */
    public void removeActionListener(final ActionListener listener)
    {
        fComponent.removeActionListener(listener);
    }

    /**
     * The flag is always stored, but the look and a repaint change only in toggle mode.
     */
    public void setSelected(final boolean selected)
    {
        isToggleSelected = selected;
        if (toggleMode)
        {
            if (isToggleSelected)
            {
                setPressedState();
            }
            else
            {
                setReleasedState();
            }
            fComponent.repaint();
        }
    }

    /**
     * Calls each action listener directly with id 0 and the component text as command. An
     * exception in one listener is printed and the rest still run. No pressed look or animation is
     * shown.
     */
    public void fireAction()
    {
        final ActionEvent evt = new ActionEvent(fComponent, 0, fComponent.getText());
        for (final ActionListener listener : fComponent.getActionListeners())
        {
            try
            {
                listener.actionPerformed(evt);
            }
            catch (final Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public boolean isSelected()
    {
        return isToggleSelected;
    }

    /**
     * In toggle mode a press only flips the selected flag and the release applies the look:
     * pressed if now selected, released if not. Otherwise a press shows pressed and a release
     * restores. Popup triggers and a disabled button are ignored.
     */
    private class ShelfButtonMouseAdapter extends MouseAdapter
    {
        @Override
        public void mouseReleased(final MouseEvent e)
        {
            if (e.isPopupTrigger())
            {
                return;
            }

            if (!enabled)
            {
                return;
            }

            if (toggleMode)
            {
                if (isToggleSelected)
                {
                    setPressedState();
                }
                else
                {
                    setReleasedState();
                }
            }
            else
            {
                setReleasedState();
            }
        }

        @Override
        public void mousePressed(final MouseEvent e)
        {
            if (e.isPopupTrigger())
            {
                return;
            }

            if (!enabled)
            {
                return;
            }

            if (toggleMode)
            {
                isToggleSelected = !isToggleSelected;
            }
            else
            {
                setPressedState();
            }
        }

        @Override
        public void mouseEntered(final MouseEvent e)
        {
            // Hover fades run only while enabled.
            if ((fComponent != null) && enabled)
            {
                doForwardAnimation();
            }
        }

        @Override
        public void mouseExited(final MouseEvent e)
        {
            if ((fComponent != null) && enabled)
            {
                doReverseAnimation();
            }
        }

    }

    /**
     * Hides the resting outline, shows the hover group fully, and draws the content without a
     * shadow, filled with the focus color and outlined in the pressed paint.
     */
    public void setPressedState()
    {
        borderAlphaPainter.setAlpha(0.0f);
        alphaPainter.setAlpha(1f);
        contentPainter.setAreaEffects(EMPTY_EFFECTS);
        contentPainter.setStyle(Style.BOTH);
        contentPainter.setBorderPaint(borderPaintPressed);
        contentPainter.setFillPaint(ColoredButtonUtil.getFocusColor());
    }

    /**
     * Restores the shadow, the rollover fill and the resting outline paint, and puts the hover
     * group back into alphaPainter. Both alpha values are left as they are, so the current hover
     * fade decides what shows.
     */
    public void setReleasedState()
    {
        contentPainter.setAreaEffects(new AreaEffect[]
        {
            shadow
        });
        contentPainter.setStyle(Style.FILLED);
        contentPainter.setFillPaint(rollOverBackgroundColor);
        contentPainter.setBorderPaint(borderPaintReleased);
        alphaPainter.setPainters(new Painter[]
        {
            compoundPainter
        });
    }

    public void doForwardAnimation()
    {
        // When a fade is running, the forward fade resumes from its current fraction so the look
        // does not jump; otherwise it starts from zero.
        if (animator.isRunning())
        {
            final float f = animator.getTimingFraction();
            animator.stop();
            animator.setStartFraction(f);
        }
        else
        {
            animator.setStartFraction(0.0f);
        }
        animator.setStartDirection(Direction.FORWARD);
        animator.start();
    }

    public void doReverseAnimation()
    {
        AnimationFactory.doReverseAnimation(animator);
    }

    /**
     * PropertySetter calls setAlpha through the "alpha" property, going from alphaMin to alphaMax
     * over DURATION. The extra target fades the resting outline, and any text alpha painter, as 1
     * minus the fraction unless toggle-selected. At fraction 0.25 with the default bounds the
     * hover alpha is 0.25 and the outline alpha 0.75.
     */
    private Animator createAnimator(final Object object, final float alphaMin, final float alphaMax)
    {
        final Float[] alphaList = new Float[]
        {
            Float.valueOf(alphaMin), Float.valueOf(alphaMax)
        };
        final KeyValues<Float> keyValues = KeyValues.create(alphaList);
        final KeyFrames keyFrames = new KeyFrames(keyValues);
        final Animator animator = PropertySetter.createAnimator(DURATION, object, "alpha", keyFrames);
        animator.setStartDirection(Direction.FORWARD);
        animator.addTarget(new TimingTargetAdapter()
        {
            @Override
            public void timingEvent(final float fraction)
            {
                if (!isToggleSelected)
                {
                    borderAlphaPainter.setAlpha(1f - fraction);
                    if (textAlphaPainter != null)
                    {
                        textAlphaPainter.setAlpha(1f - fraction);
                    }
                }
            }
        });
        animator.setAcceleration(DEFAULT_ACCELERATION);
        animator.setDeceleration(DEFAULT_DECELERATION);
        return animator;
    }

    public Animator getAnimator()
    {
        return animator;
    }

    public void setAcceleration(final float acceleration)
    {
        // Applies only to the current animator and is lost when it is replaced.
        animator.setAcceleration(acceleration);
    }

    public void setDeceleration(final float deceleration)
    {
        animator.setDeceleration(deceleration);
    }

    public void setDuration(final int duration)
    {
        animator.setDuration(duration);
    }

    /**
     * Called by the animator on each frame. While toggle-selected only the value is stored, so the
     * pressed look stays.
     */
    public void setAlpha(final float alpha)
    {
        this.alpha = alpha;
        if (!isToggleSelected)
        {
            alphaPainter.setAlpha(alpha); // background
            fgAlphaPainter.setAlpha(alpha);
            fComponent.repaint();
        }
    }

    public float getAlpha()
    {
        return alpha;
    }

    public boolean isToggleMode()
    {
        return toggleMode;
    }

    public void setToggleMode(final boolean toggleMode)
    {
        // Does not change the current look; it takes effect on the next mouse event or setSelected
        // call.
        this.toggleMode = toggleMode;
    }

    public void setEnabled(final boolean enabled)
    {
        // Unchanged values are ignored; the mouse adapter reads the stored flag.
        if (this.enabled != enabled)
        {
            this.enabled = enabled;
            fComponent.setEnabled(enabled);
            fComponent.repaint();
        }
    }

    public String getText()
    {
        return buttonText;
    }

    public void setText(final String text)
    {
        buttonText = text;
        // Applies the text again through the current show-text state, so the component text
        // changes only when text is shown.
        setShowText(isShowText());
    }

    /**
     * Hiding sets the component text to empty but keeps buttonText so it can be shown again later.
     */
    public void setShowText(final boolean showText)
    {
        if (showText)
        {
            fComponent.setText(buttonText);
        }
        else
        {
            fComponent.setText("");
        }
        if (layoutPainter != null)
        {
            layoutPainter.setShowText(showText);
        }
        calculateMinSize(fComponent, showText);
    }

    public boolean isShowText()
    {
        // Before any painter exists, text counts as shown.
        if (layoutPainter != null)
        {
            return layoutPainter.isShowText();
        }
        else
        {
            return true;
        }
    }

    public void setBorderPaintReleased(final Paint borderPaint)
    {
        borderPaintReleased = borderPaint;
        // The resting outline updates at once; the pressed paint is used only on the next
        // setPressedState or rebuild.
        borderPainter.setBorderPaint(borderPaintReleased);
    }

    public void setBorderPaintPressed(final Paint borderPaint)
    {
        borderPaintPressed = borderPaint;
    }

    /**
     * The fill always comes from the look-and-feel; the background argument is used only for the
     * gloss, blending it with its brighter form (both at alpha 178) at weight 0.3.
     */
    public void setColors(final Color background, final Color foreground)
    {
        fComponent.setForeground(foreground);
        rollOverBackgroundColor = LAFSettings.getSelectedTextBgColor();
        contentPainter.setFillPaint(rollOverBackgroundColor);
        final Color upperBound = background.brighter();
        final Color highlight = GraphicUtil.interpolate(new Color(background.getRed(), background.getGreen(), background.getBlue(), 178), new Color(upperBound.getRed(), upperBound.getGreen(), upperBound.getBlue(), 178), 0.3f);
        glossPainter.setPaint(highlight);
    }

    /**
     * Draws the text in the component's current foreground, with an alpha-wrapped copy in the
     * given color above it; the timing target fades that copy as the hover grows. Both painters
     * hold the current text and font, so later setText or setFont calls do not reach them.
     */
    public void setForeground(final Color foreground)
    {
        final TextPainter textPainter = new TextPainter(fComponent.getText(), fComponent.getFont());
        textPainter.setCacheable(true);
        textPainter.setFillPaint(foreground);
        final TextPainter textRolloverPainter = new TextPainter(fComponent.getText(), fComponent.getFont());
        textRolloverPainter.setCacheable(true);
        textRolloverPainter.setFillPaint(fComponent.getForeground());
        textAlphaPainter = new AlphaPainter<JXButton>();
        textAlphaPainter.setPainters(new Painter[]
        {
            textPainter
        });
        textAlphaPainter.setAlpha(ALPHA_MAX);

        final CompoundPainter<JXButton> compoundForegroundPainter = new CompoundPainter<JXButton>(new Painter[]
        {
            textRolloverPainter, textAlphaPainter
        });
        fComponent.setForegroundPainter(compoundForegroundPainter);
    }

    /**
     * Hover group and rollover icon at alphaMin, resting outline and text at alphaMax.
     */
    public void resetVisibleState()
    {
        setAlpha(alphaMin);
        borderAlphaPainter.setAlpha(alphaMax);
        if (textAlphaPainter != null)
        {
            textAlphaPainter.setAlpha(alphaMax);
        }
    }

    public void setAlphaMin(final float alphaMin)
    {
        this.alphaMin = alphaMin;
        // The new animator brings back the default duration and easing, and external targets are
        // dropped; the current alpha is raised to the new minimum if it is below it.
        animator = createAnimator(this, this.alphaMin, this.alphaMax);
        if (alpha < alphaMin)
        {
            setAlpha(alphaMin);
        }
    }

    public void setAlphaMax(final float alphaMax)
    {
        this.alphaMax = alphaMax;
        // Same as setAlphaMin, except the current alpha is lowered to the new maximum.
        animator = createAnimator(this, this.alphaMin, this.alphaMax);
        if (alpha > alphaMax)
        {
            setAlpha(alphaMax);
        }
    }

    public void doClick()
    {
        // A Swing programmatic click fires the action listeners but sends no mouse events, so the
        // pressed look is not shown.
        fComponent.doClick();
    }

    /**
     * @param layoutName name prefix of the layout key
     * @param layout settings the selected state is stored in
     */
    public void saveLayout(final String layoutName, final SettingsData layout)
    {
        if (isToggleMode())
        {
            // Only toggle buttons are saved; a layout "main" with name "Print" gives the key
            // "main.ShelfButton.Print.selected".
            final String lName = layoutName + "." + ShelfButton.class.getSimpleName() + "." + getName() + "." + SELECTED_LID;
            layout.putBoolean(lName, isSelected());
        }
    }

    /**
     * @param layoutName name prefix of the layout key
     * @param layout settings the selected state is read from
     */
    public void loadLayout(final String layoutName, final SettingsData layout)
    {
        if (isToggleMode())
        {
            final String lName = layoutName + "." + ShelfButton.class.getSimpleName() + "." + getName() + "." + SELECTED_LID;
            // A missing key means unselected.
            final boolean isSelected = layout.getBoolean(lName, false);
            setSelected(isSelected);
        }
    }

    /**
     * @return name
     */
    public String getName()
    {
        // Without a component name the text is used, so the layout key then depends on the button
        // text.
        String name = fComponent.getName();
        if (name == null)
        {
            name = getText();
        }
        return name;
    }

    /**
     * @param name name
     */
    public void setName(final String name)
    {
        fComponent.setName(name);
    }

    public void setToolTipText(final String toolTip)
    {
        fComponent.setToolTipText(toolTip);
    }

    /**
     * Small demo with two buttons; if the system look-and-feel fails, the default one stays.
     */
    public static void main(final String[] args)
    {
        try
        {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (final Exception ex)
        {
        }

        final ShelfButton button = new ShelfButton("Shelf Button LAF Test");
        button.setFont(new Font("SanSerif", 0, 12));

        final ShelfButton button2 = new ShelfButton("Shelf Button LAF Test");
        button2.setFont(new Font("SanSerif", 0, 12));

        final JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // Columns and rows of pref size with 5 px margins and a 10 px gap; the second button fills
        // its cell with "F,F".
        frame.getContentPane().setLayout(new FormLayout("5px, center:pref:grow, 5px", "5px, center:pref:grow, 10px, center:pref:grow, 5px"));

        frame.getContentPane().add(button.getComponent(), "2,2");
        frame.getContentPane().add(button2.getComponent(), "2,4, F,F");

        frame.pack();
        frame.setLocation(800, 300);
        frame.setVisible(true);
    }

}
