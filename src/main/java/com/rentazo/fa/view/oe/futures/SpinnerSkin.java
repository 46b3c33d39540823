/*
 * Builds JSpinner variants that share one look option: either the look and feel's own spinner, or
 * a vertical layout with a wide button above and below the text field. Each Styled class pairs a
 * spinner base type with the same style, colour and sizing logic. setStyle stores the style and
 * calls updateUI, which installs VerticalBigButtonSpinnerUI for the big-button style.
 * setButtonColor remembers a colour so that a later updateUI can apply it again. Size, price and
 * INCA spinners can also attach IncDecClickListener, which turns clicks on the text field into
 * decrement and increment when an enclosing FuturesTicket allows it.
 */
package com.rentazo.fa.view.oe.futures;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.view.NumberSpinner;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.INCAIncrementEditor;
import com.rentazo.fa.view.oe.OEView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Shape;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.plaf.SpinnerUI;
import javax.swing.plaf.basic.BasicSpinnerUI;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.JTextComponent;
import javax.swing.text.NumberFormatter;

public class SpinnerSkin
{

    /**
     * Chooses the UI. NORMAL keeps the look and feel's own spinner UI. VERTICAL_BIG_BUTTONS
     * installs VerticalBigButtonSpinnerUI, with the text field between a wide up button and a wide
     * down button.
     */
    public enum Style
    {
        NORMAL,
        VERTICAL_BIG_BUTTONS
    }

    /**
     * Height in pixels of each big spin button. The size, price, INCA and number spinners add
     * twice this value to their reference text height when in big-button style.
     */
    private static final int SPIN_BUTTON_HEIGHT = 20;
    /**
     * Fallback used when there is no current theme or the theme supplies no big-button colour.
     */
    private static Color DEFAULT_BUTTON_COLOR = new Color(135, 154, 200);

    /**
     * Returns the theme's big-button spinner colour, or DEFAULT_BUTTON_COLOR when there is no
     * theme or the theme returns null, so the result is never null.
     */
    public static Color getDefaultButtonColor()
    {
        Color bg = null;

        LAFTheme theme = LookAndFeelUtil.getCurrentTheme();
        if (theme != null)
        {
            bg = theme.getBigButtonSpinnerColor();
        }
        if (bg == null)
        {
            bg = DEFAULT_BUTTON_COLOR;
        }

        return bg;
    }

    /**
     * Big-button spinners, and every spinner under Nimbus, are made non-opaque so the parent's
     * background shows around the painted parts. All other spinners are opaque and fill their own
     * background.
     */
    private static void doSetOpaque(JSpinner spinner, boolean isBigButton)
    {
        if (isBigButton || LAFSettings.isNimbusLookAndFeel())
        {
            spinner.setOpaque(false);
        }
        else
        {
            spinner.setOpaque(true);
        }
    }

    /**
     * The class holds only static factories and nested types, so no instance is ever created.
     */
    private SpinnerSkin()
    {
    }

    public static StyledJSpinner createStyledJSpinner(Style style, int columns)
    {
        return new StyledJSpinner(style, columns);
    }

    public static StyledJSpinner createStyledJSpinner(Style style, int columns, SpinnerModel model)
    {
        return new StyledJSpinner(style, columns, model);
    }

    public static StyledSizeSpinner createStyledSizeSpinner(Style style, int columns)
    {
        return new StyledSizeSpinner(style, columns);
    }

    /**
     * Same as the four-argument overload, with allowNegative set to false.
     */
    public static StyledPriceSpinner createStyledPriceSpinner(Style style, int columns, boolean setToMarket)
    {
        return new StyledPriceSpinner(style, columns, setToMarket, false);
    }

    public static StyledPriceSpinner createStyledPriceSpinner(Style style, int columns, boolean setToMarket, boolean allowNegative)
    {
        return new StyledPriceSpinner(style, columns, setToMarket, allowNegative);
    }


    public static StyledINCASpinner createStyledINCASpinner(Style style, int columns)
    {
        return new StyledINCASpinner(style, columns);
    }

    /**
     * Passes a null pattern, so MyNumberSpinner falls back to its grouping pattern; a null model
     * likewise falls back to MyNumberSpinner's default model.
     */
    public static StyledNumberSpinner createStyledNumberSpinner(Style style, int columns, SpinnerNumberModel model)
    {
        return new StyledNumberSpinner(style, columns, model);
    }

    public static StyledNumberSpinner createStyledNumberSpinner(Style style, int columns, String formatPattern, SpinnerNumberModel model)
    {
        return new StyledNumberSpinner(style, columns, formatPattern, model);
    }

    /**
     * Operations common to the Styled spinner classes, so callers can change style, button colour
     * and editor width without knowing the base spinner type.
     */
    public static interface StyledSpinner
    {
        public boolean isBigButtonSpinner();

        public void setButtonColor(Color bgColor);

        public void setStyle(Style style);

        public void setColumns(int columns);
    }

    /**
     * A plain JSpinner with the selectable style. Unlike the other Styled classes it has no
     * reference text field, so its height comes from the installed UI alone.
     */
    public static class StyledJSpinner extends JSpinner implements StyledSpinner
    {
        /**
         * Java runs this initializer only after the JSpinner constructor returns. The updateUI
         * call made inside that constructor therefore sees a null style and installs the default
         * UI; the setStyle call in this class's constructor then installs the chosen one.
         */
        Style style = Style.NORMAL;
        /**
         * Last colour given to setButtonColor. Until then it is null, and big buttons keep the
         * colour set by their own initColors.
         */
        Color buttonColor;

        public StyledJSpinner(Style style, int columns)
        {
            super();
            setStyle(style);
            NSwingUtils.setSpinnerEditorColumns(this, columns);
        }

        public StyledJSpinner(Style style, int columns, SpinnerModel model)
        {
            super(model);
            setStyle(style);
            NSwingUtils.setSpinnerEditorColumns(this, columns);
        }

        public boolean isBigButtonSpinner()
        {
            return (style == Style.VERTICAL_BIG_BUTTONS);
        }

        /**
         * Runs on look-and-feel changes and from setStyle. For the big-button style, a new
         * VerticalBigButtonSpinnerUI replaces whatever the look and feel would supply. The stored
         * buttonColor is pushed in after setUI, because the buttons exist only once installUI has
         * run. invalidate makes the next layout pass use the new sizes.
         */
        @Override
        public void updateUI()
        {
            if (style == Style.VERTICAL_BIG_BUTTONS)
            {
                VerticalBigButtonSpinnerUI ui = new VerticalBigButtonSpinnerUI();
                setUI(ui);
                if (buttonColor != null)
                {
                    ui.setButtonColor(buttonColor);
                }
                invalidate();
            }
            else
            {
                super.updateUI();
            }
        }

        /**
         * Stores the style before updateUI reads it, then sets opacity through doSetOpaque.
         * Calling it again with another style swaps the UI at run time.
         */
        public void setStyle(Style style)
        {
            this.style = style;
            updateUI();
            doSetOpaque(this, style == Style.VERTICAL_BIG_BUTTONS);
        }

        /**
         * Acts only when no colour is stored yet or the new colour differs. The UI is updated only
         * if it is the big-button UI, but the colour is stored either way, so switching to
         * VERTICAL_BIG_BUTTONS later still applies it.
         */
        public void setButtonColor(Color bgColor)
        {
            if (buttonColor == null || !bgColor.equals(buttonColor))
            {
                SpinnerUI ui = getUI();
                if (ui instanceof VerticalBigButtonSpinnerUI)
                {
                    ((VerticalBigButtonSpinnerUI) ui).setButtonColor(bgColor);
                }

                this.buttonColor = bgColor;
            }
        }

        /**
         * With the big-button UI, the minimum equals the preferred size, so a layout cannot
         * squeeze the stacked buttons and text field. Otherwise the usual minimum applies.
         */
        @Override
        public Dimension getMinimumSize()
        {
            Dimension dim;
            SpinnerUI ui = getUI();
            if (ui instanceof VerticalBigButtonSpinnerUI)
            {
                dim = super.getPreferredSize();
            }
            else
            {
                dim = super.getMinimumSize();
            }
            return dim;
        }

        /**
         * Painting is skipped while the spinner has no area. The focus decoration is drawn after
         * super.paint so it lies on top of the children.
         */
        @Override
        public void paint(Graphics g)
        {
            if (getWidth() > 0 && getHeight() > 0)
            {
                super.paint(g);
                ColoredButtonUtil.paintSpinnerFocus(this, g);
            }
        }

        /**
         * Goes through the same NSwingUtils call the constructors use, so the width can change
         * after construction.
         */
        public void setColumns(int columns)
        {
            NSwingUtils.setSpinnerEditorColumns(this, columns);
        }
    }

    /**
     * SizeIncrementEditor with the selectable style. Once a font has been set, it also keeps a
     * minimum height taken from a reference text field.
     */
    public static class StyledSizeSpinner extends SizeIncrementEditor implements StyledSpinner
    {
        /**
         * Reference field holding "mmmmm" in the spinner's font; its preferred height is the floor
         * used by getPreferredSize. It stays null until setFont runs.
         */
        JTextField tmpField = null;
        Style style = Style.NORMAL;
        Color buttonColor;

        public StyledSizeSpinner(Style style, int columns)
        {
            super(columns);
            setStyle(style);
        }


        /**
         * The listener registers itself on the spinner's text component in its constructor, so no
         * reference is kept here. Calling this twice attaches two listeners, and each click then
         * steps twice.
         */
        public void initIncDecClickListener()
        {
            new IncDecClickListener(this);
        }

        /**
         * Keeps the reference field in the spinner's font, creating the field on first use, so the
         * height floor follows font changes.
         */
        @Override
        public void setFont(Font font)
        {
            if (tmpField == null)
            {
                tmpField = new JTextField("mmmmm");
            }
            tmpField.setFont(font);
            super.setFont(font);
        }

        public boolean isBigButtonSpinner()
        {
            return (style == Style.VERTICAL_BIG_BUTTONS);
        }

        @Override
        public void updateUI()
        {
            if (style == Style.VERTICAL_BIG_BUTTONS)
            {
                VerticalBigButtonSpinnerUI ui = new VerticalBigButtonSpinnerUI();
                setUI(ui);
                if (buttonColor != null)
                {
                    ui.setButtonColor(buttonColor);
                }
                invalidate();
            }
            else
            {
                super.updateUI();
            }
        }

        public void setStyle(Style style)
        {
            this.style = style;
            updateUI();
            doSetOpaque(this, style == Style.VERTICAL_BIG_BUTTONS);
        }

        public void setButtonColor(Color bgColor)
        {
            if (buttonColor == null || !bgColor.equals(buttonColor))
            {
                SpinnerUI ui = getUI();
                if (ui instanceof VerticalBigButtonSpinnerUI)
                {
                    ((VerticalBigButtonSpinnerUI) ui).setButtonColor(bgColor);
                }

                this.buttonColor = bgColor;
            }
        }

        /**
         * Minimum equals preferred in both styles, so the height floor also holds for layouts that
         * honour minimum sizes.
         */
        @Override
        public Dimension getMinimumSize()
        {
            return getPreferredSize();
        }

        /**
         * Raises only the height, never the width, to at least the reference field's preferred
         * height, plus two button heights in big-button style. Example: a reference height of 20
         * with big buttons gives 20 + 2 * 20 = 60, so a base preferred height of 50 becomes 60
         * while 70 stays 70. In NORMAL style the floor is just 20. Before setFont has run there is
         * no floor.
         */
        @Override
        public Dimension getPreferredSize()
        {
            Dimension dim = super.getPreferredSize();
            if (tmpField != null)
            {
                Dimension pref = tmpField.getPreferredSize();
                if (isBigButtonSpinner())
                {
                    pref.height += SPIN_BUTTON_HEIGHT * 2;
                }
                if (dim.height < pref.height)
                {
                    dim.height = pref.height;
                }
            }

            return dim;
        }
    }

    /**
     * PriceIncrementEditor with the selectable style and the same height floor and minimum-size
     * rule as StyledSizeSpinner.
     */
    public static class StyledPriceSpinner extends PriceIncrementEditor implements StyledSpinner
    {
        JTextField tmpField = null;
        Style style = Style.NORMAL;
        Color buttonColor;

        /**
         * The base constructor takes setToMarket first and columns second, an order that differs
         * from this constructor's parameters.
         */
        public StyledPriceSpinner(Style style, int columns, boolean setToMarket, boolean allowNegative)
        {
            super(setToMarket, columns, allowNegative);
            setStyle(style);
        }

        /**
         * Same single-registration rule as the size spinner: each call attaches another listener
         * to the text component.
         */
        public void initIncDecClickListener()
        {
            new IncDecClickListener(this);
        }

        @Override
        public void setFont(Font font)
        {
            if (tmpField == null)
            {
                tmpField = new JTextField("mmmmm");
            }
            tmpField.setFont(font);
            super.setFont(font);

        }

        public boolean isBigButtonSpinner()
        {
            return (style == Style.VERTICAL_BIG_BUTTONS);
        }

        @Override
        public void updateUI()
        {
            if (style == Style.VERTICAL_BIG_BUTTONS)
            {
                VerticalBigButtonSpinnerUI ui = new VerticalBigButtonSpinnerUI();
                setUI(ui);
                if (buttonColor != null)
                {
                    ui.setButtonColor(buttonColor);
                }
                invalidate();
            }
            else
            {
                super.updateUI();
            }
        }

        public void setStyle(Style style)
        {
            this.style = style;
            updateUI();
            doSetOpaque(this, style == Style.VERTICAL_BIG_BUTTONS);
        }

        public void setButtonColor(Color bgColor)
        {
            if (buttonColor == null || !bgColor.equals(buttonColor))
            {
                SpinnerUI ui = getUI();
                if (ui instanceof VerticalBigButtonSpinnerUI)
                {
                    ((VerticalBigButtonSpinnerUI) ui).setButtonColor(bgColor);
                }

                this.buttonColor = bgColor;
            }
        }

        @Override
        public Dimension getMinimumSize()
        {
            return getPreferredSize();
        }

        @Override
        public Dimension getPreferredSize()
        {
            Dimension dim = super.getPreferredSize();
            if (tmpField != null)
            {
                Dimension pref = tmpField.getPreferredSize();
                if (isBigButtonSpinner())
                {
                    pref.height += SPIN_BUTTON_HEIGHT * 2;
                }
                if (dim.height < pref.height)
                {
                    dim.height = pref.height;
                }
            }

            return dim;
        }
    }


    /**
     * INCAIncrementEditor with the selectable style and the same reference-field height floor as
     * the size and price spinners.
     */
    public static class StyledINCASpinner extends INCAIncrementEditor implements StyledSpinner
    {
        JTextField tmpField = null;
        Style style = Style.NORMAL;
        Color buttonColor;

        /**
         * The base editor is built with its no-argument constructor, so the columns are set
         * through the base setColumns before the style is installed.
         */
        public StyledINCASpinner(Style style, int columns)
        {
            super();
            super.setColumns(columns);
            setStyle(style);
        }

        public void initIncDecClickListener()
        {
            new IncDecClickListener(this);
        }

        @Override
        public void setFont(Font font)
        {
            if (tmpField == null)
            {
                tmpField = new JTextField("mmmmm");
            }
            tmpField.setFont(font);
            super.setFont(font);

        }

        public boolean isBigButtonSpinner()
        {
            return (style == Style.VERTICAL_BIG_BUTTONS);
        }

        @Override
        public void updateUI()
        {
            if (style == Style.VERTICAL_BIG_BUTTONS)
            {
                VerticalBigButtonSpinnerUI ui = new VerticalBigButtonSpinnerUI();
                setUI(ui);
                if (buttonColor != null)
                {
                    ui.setButtonColor(buttonColor);
                }
                invalidate();
            }
            else
            {
                super.updateUI();
            }
        }

        public void setStyle(Style style)
        {
            this.style = style;
            updateUI();
            doSetOpaque(this, style == Style.VERTICAL_BIG_BUTTONS);
        }

        public void setButtonColor(Color bgColor)
        {
            if (buttonColor == null || !bgColor.equals(buttonColor))
            {
                SpinnerUI ui = getUI();
                if (ui instanceof VerticalBigButtonSpinnerUI)
                {
                    ((VerticalBigButtonSpinnerUI) ui).setButtonColor(bgColor);
                }

                this.buttonColor = bgColor;
            }
        }

        @Override
        public Dimension getMinimumSize()
        {
            return getPreferredSize();
        }

        @Override
        public Dimension getPreferredSize()
        {
            Dimension dim = super.getPreferredSize();
            if (tmpField != null)
            {
                Dimension pref = tmpField.getPreferredSize();
                if (isBigButtonSpinner())
                {
                    pref.height += SPIN_BUTTON_HEIGHT * 2;
                }
                if (dim.height < pref.height)
                {
                    dim.height = pref.height;
                }
            }

            return dim;
        }
    }


    /**
     * MyNumberSpinner with the selectable style and the same height floor. It has no
     * click-listener hook, so mouse clicks on its field do not step the value through
     * IncDecClickListener.
     */
    public static class StyledNumberSpinner extends MyNumberSpinner implements StyledSpinner
    {
        JTextField tmpField = null;
        Style style = Style.NORMAL;
        Color buttonColor;

        public StyledNumberSpinner(Style style, int columns, SpinnerNumberModel model)
        {
            super(columns, null, model);
            setStyle(style);
        }

        public StyledNumberSpinner(Style style, int columns, String formatPattern, SpinnerNumberModel model)
        {
            super(columns, formatPattern, model);
            setStyle(style);
        }

        @Override
        public void setFont(Font font)
        {
            if (tmpField == null)
            {
                tmpField = new JTextField("mmmmm");
            }
            tmpField.setFont(font);
            super.setFont(font);

        }

        public boolean isBigButtonSpinner()
        {
            return (style == Style.VERTICAL_BIG_BUTTONS);
        }

        @Override
        public void updateUI()
        {
            if (style == Style.VERTICAL_BIG_BUTTONS)
            {
                VerticalBigButtonSpinnerUI ui = new VerticalBigButtonSpinnerUI();
                setUI(ui);
                if (buttonColor != null)
                {
                    ui.setButtonColor(buttonColor);
                }
                invalidate();
            }
            else
            {
                super.updateUI();
            }
        }

        public void setStyle(Style style)
        {
            this.style = style;
            updateUI();
            doSetOpaque(this, style == Style.VERTICAL_BIG_BUTTONS);
        }

        public void setButtonColor(Color bgColor)
        {
            if (buttonColor == null || !bgColor.equals(buttonColor))
            {
                SpinnerUI ui = getUI();
                if (ui instanceof VerticalBigButtonSpinnerUI)
                {
                    ((VerticalBigButtonSpinnerUI) ui).setButtonColor(bgColor);
                }

                this.buttonColor = bgColor;
            }
        }

        @Override
        public Dimension getMinimumSize()
        {
            return getPreferredSize();
        }

        @Override
        public Dimension getPreferredSize()
        {
            Dimension dim = super.getPreferredSize();
            if (tmpField != null)
            {
                Dimension pref = tmpField.getPreferredSize();
                if (isBigButtonSpinner())
                {
                    pref.height += SPIN_BUTTON_HEIGHT * 2;
                }
                if (dim.height < pref.height)
                {
                    dim.height = pref.height;
                }
            }

            return dim;
        }
    }


    /**
     * BasicSpinnerUI that places the up button, editor and down button in one column through
     * MyLayoutManager, and draws the buttons with NBigSpinnerButton. The layout manager fills in
     * upButton, downButton and editor as BasicSpinnerUI adds the children; setButtonColor and
     * preferredLayoutSize then read those fields.
     */
    private static class VerticalBigButtonSpinnerUI extends BasicSpinnerUI
    {
        private MyLayoutManager myLayoutManager = null;
        private Component upButton = null;
        private Component downButton = null;
        private Component editor = null;

        public VerticalBigButtonSpinnerUI()
        {
            super();
        }

        /**
         * After the standard install, removes the spinner's own border. It also gives the text
         * component zero margin and the border of a fresh JTextField, so the field looks like an
         * ordinary text field between the buttons.
         */
        @Override
        public void installUI(JComponent c)
        {
            super.installUI(c);
            if (spinner != null)
            {
                spinner.setBorder(BorderFactory.createEmptyBorder());

                JTextComponent editor = NSwingUtils.getSpinnerTextComponent(spinner);
                if (editor != null)
                {

                    JTextField tmpField = new JTextField();
                    editor.setMargin(new Insets(0, 0, 0, 0));
                    editor.setBorder(tmpField.getBorder());
                }
            }
        }


        /**
         * Precondition: installUI must have run so both buttons exist. The colour reaches
         * MyBorder.paintBorder through getBackground.
         */
        public void setButtonColor(Color bgColor)
        {
            upButton.setBackground(bgColor);
            downButton.setBackground(bgColor);
        }

        /**
         * The name matches the one BasicSpinnerUI gives its own next button.
         * installNextButtonListeners attaches the standard auto-repeating increment behaviour, so
         * only the look changes.
         */
        @Override
        protected Component createNextButton()
        {
            Component c = new NBigSpinnerButton(true);
            c.setName("Spinner.nextButton");
            installNextButtonListeners(c);
            return c;
        }

        /**
         * The down button mirrors the next button, with the previous-button listeners that
         * decrement.
         */
        @Override
        protected Component createPreviousButton()
        {
            Component c = new NBigSpinnerButton(false);
            c.setName("Spinner.previousButton");
            installPreviousButtonListeners(c);
            return c;
        }

        /**
         * One layout manager per UI instance, created on the first request and returned on every
         * later one.
         */
        @Override
        protected LayoutManager createLayout()
        {
            if (myLayoutManager == null)
            {
                myLayoutManager = new MyLayoutManager();
            }
            return myLayoutManager;
        }

        /**
         * Receives the children under the constraint names BasicSpinnerUI uses and places them in
         * a one-column FormLayout: the up button in row 1, the editor in the growing middle row,
         * and the down button in row 3.
         */
        private class MyLayoutManager implements LayoutManager
        {
            public static final String UP_LAYOUT_KEY = "Next";
            public static final String DOWN_LAYOUT_KEY = "Previous";
            public static final String EDITOR_LAYOUT_KEY = "Editor";

            /**
             * One column fills the width. Rows 1 and 3 take the buttons' preferred heights, and
             * row 2 takes the remaining space.
             */
            private FormLayout formLayout = new FormLayout("fill:pref:grow", "pref, fill:default:grow, pref");

            /**
             * Names other than the three keys are ignored, so such a component gets no cell.
             */
            public void addLayoutComponent(String name, Component c)
            {
                if (UP_LAYOUT_KEY.equals(name))
                {
                    upButton = c;
                    formLayout.addLayoutComponent(upButton, "1,1");
                }
                else if (DOWN_LAYOUT_KEY.equals(name))
                {
                    downButton = c;
                    formLayout.addLayoutComponent(downButton, "1,3");
                }
                else if (EDITOR_LAYOUT_KEY.equals(name))
                {
                    editor = c;
                    formLayout.addLayoutComponent(editor, "1,2");
                }
            }

            /**
             * Clears whichever stored reference matches before removing the component from
             * FormLayout; an unknown component is simply removed from FormLayout.
             */
            public void removeLayoutComponent(Component c)
            {
                if (c == upButton)
                {
                    upButton = null;
                }
                else if (c == downButton)
                {
                    downButton = null;
                }
                else if (c == editor)
                {
                    editor = null;
                }

                formLayout.removeLayoutComponent(c);
            }

            /**
             * Takes the larger of FormLayout's preferred size and a computed size on each axis.
             * The computed width is the wider of the spinner's text component and the editor; its
             * height is the text component's height plus twice the up button's height. Example: a
             * 60x20 text component, a 64x22 editor and a 20-high up button give 64x60. With a
             * FormLayout result of 64x62, the answer is 64x62. The editor and up button must
             * already be added.
             */
            public Dimension preferredLayoutSize(Container parent)
            {
                Dimension dim;
                Dimension pref;

                pref = formLayout.preferredLayoutSize(parent);


                Component comp = null;
                if (parent instanceof JSpinner)
                {
                    JSpinner spinner = (JSpinner) parent;
                    comp = NSwingUtils.getSpinnerTextComponent(spinner);
                }
                // Falls back to the editor component when the parent is not a JSpinner or no text
                // component is found.
                if (comp == null)
                {
                    comp = editor;
                }

                dim = comp.getPreferredSize();
                Dimension dim1 = editor.getPreferredSize();
                Dimension dim2 = upButton.getPreferredSize();

                if (dim1.width > dim.width)
                {
                    dim.width = dim1.width;
                }
                dim.height += (dim2.height * 2);

                if (pref.width < dim.width)
                {
                    pref.width = dim.width;
                }
                if (pref.height < dim.height)
                {
                    pref.height = dim.height;
                }

                return pref;
            }

            /**
             * Minimum equals preferred, so the buttons and field keep their full sizes.
             */
            public Dimension minimumLayoutSize(Container parent)
            {
                return preferredLayoutSize(parent);
            }

            public void layoutContainer(Container parent)
            {
                formLayout.layoutContainer(parent);
            }

        }

        /**
         * JButton whose whole face is painted by MyBorder; isUpButton selects which direction
         * ColoredButtonUtil draws.
         */
        private class NBigSpinnerButton extends JButton
        {
            private static final int DEFAULT_SPIN_BUTTON_WIDTH = 20;
            boolean isUpButton = true;

            public NBigSpinnerButton(boolean isUpButton)
            {
                super();
                this.isUpButton = isUpButton;
                initPrivate();
            }

            private void initPrivate()
            {
                // Not focusable, so clicking a button leaves focus in the text field. The content
                // area is left unfilled because MyBorder paints the face. Rollover is enabled so
                // the model reports hover to paintBorder.
                setFocusable(false);
                setContentAreaFilled(false);
                setRolloverEnabled(true);
                super.setMargin(new Insets(0, 0, 0, 0));
                super.setBorder(new MyBorder());

                initColors();
            }

            /**
             * Reapplies zero margin, the custom border and the colour after the look and feel
             * reinstalls the button's defaults.
             */
            @Override
            public void updateUI()
            {
                super.updateUI();
                super.setMargin(new Insets(0, 0, 0, 0));
                super.setBorder(new MyBorder());
                initColors();
            }


            /**
             * Keeps the look-and-feel background when LAFSettings supplies no colour; a later
             * setButtonColor overrides either one.
             */
            private void initColors()
            {
                Color bg = LAFSettings.getBigButtonSpinnerColor();
                if (bg != null)
                {
                    setBackground(bg);
                }
            }

            /**
             * Width follows the spinner's text component and height is fixed at
             * SPIN_BUTTON_HEIGHT. With no text component, the button is 20 by 20.
             */
            @Override
            public Dimension getPreferredSize()
            {
                JComponent editor = NSwingUtils.getSpinnerTextComponent(spinner);
                if (editor != null)
                {
                    Dimension dim = editor.getPreferredSize();
                    dim.height = SPIN_BUTTON_HEIGHT;
                    return dim;
                }
                else
                {
                    return new Dimension(DEFAULT_SPIN_BUTTON_WIDTH, SPIN_BUTTON_HEIGHT);
                }
            }

            @Override
            public Dimension getMinimumSize()
            {
                return getPreferredSize();
            }


            /**
             * Zero-inset border that paints the entire button inside paintBorder.
             */
            private class MyBorder implements Border
            {
                Insets borderInsets;

                public MyBorder()
                {
                    super();
                }

                /**
                 * One zero Insets instance is created lazily and returned on every call.
                 */
                public Insets getBorderInsets(Component c)
                {
                    if (borderInsets == null)
                    {
                        borderInsets = new Insets(0, 0, 0, 0);
                    }
                    return borderInsets;
                }

                public boolean isBorderOpaque()
                {
                    return false;
                }

                /**
                 * Chooses the colour and hover flag from the button model. A disabled button uses
                 * light grey, and rollover sets the hover flag. Armed plus pressed blends the
                 * colour with black using weights 0.75 and 0.25, and clears hover so the pressed
                 * look wins. Drawing is clipped to the border rectangle, and the caller's clip is
                 * restored in finally even if painting throws.
                 */
                public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
                {
                    if (c instanceof NBigSpinnerButton)
                    {
                        Shape clip = g.getClip();
                        try
                        {
                            g.clipRect(x, y, width, height);

                            boolean mouseOver = false;
                            Color buttonColor = c.getBackground();
                            JButton b = (JButton) c;
                            ButtonModel model = b.getModel();

                            if (!model.isEnabled())
                            {
                                buttonColor = Color.LIGHT_GRAY;
                            }
                            if (b.isRolloverEnabled() && model.isRollover())
                            {
                                mouseOver = true;
                            }
                            if (model.isArmed() && model.isPressed())
                            {
                                buttonColor = LAFTheme.blendColor(buttonColor, Color.BLACK, 0.75, 0.25);
                                mouseOver = false;
                            }

                            ColoredButtonUtil.paintBigSpinnerButton(g, buttonColor, x, y, width, height, mouseOver, isUpButton);
                        }
                        finally
                        {
                            g.setClip(clip);
                        }
                    }
                }
            }
        }
    }

    /**
     * Listens on a spinner's text component. A left click decrements and a right click increments,
     * but only inside a FuturesTicket whose isMouseIncrement returns true.
     */
    private static class IncDecClickListener extends MouseAdapter implements FocusListener
    {
        private JSpinner spinner;
        private JComponent textField;
        /**
         * Time of the last press. 0 means no press since the last focus change, and mouseClicked
         * then does nothing.
         */
        long clickTime = 0L;
        /**
         * Marks that the ancestor walk in isFuturesTicketMouseClick has already run, so the walk
         * happens once.
         */
        boolean isInitialized = false;
        FuturesTicket futuresTicket = null;

        public IncDecClickListener(JSpinner spinner)
        {
            super();
            this.spinner = spinner;
            this.textField = NSwingUtils.getSpinnerTextComponent(spinner);
            this.textField.addFocusListener(this);
            this.textField.addMouseListener(this);
        }

        /**
         * Removes both registrations and drops the ticket reference, after which the field's
         * events no longer reach this listener.
         */
        public void cleanup()
        {
            this.textField.removeFocusListener(this);
            this.textField.removeMouseListener(this);
            this.futuresTicket = null;
        }

        /**
         * Zeroing on every focus change means a click whose press came before a focus change is
         * ignored.
         */
        public void focusGained(FocusEvent e)
        {
            clickTime = 0L;
        }

        public void focusLost(FocusEvent e)
        {
            clickTime = 0L;
        }

        @Override
        public void mousePressed(MouseEvent e)
        {
            clickTime = System.currentTimeMillis();
        }

        /**
         * A right click on a field without focus only requests focus, so a second right click is
         * needed to increment. Left clicks do not check focus. NumberSpinner is tested before
         * INCAIncrementEditor.
         */
        @Override
        public void mouseClicked(MouseEvent e)
        {
            if (clickTime != 0 && isFuturesTicketMouseClick())
            {
                if (e.getButton() == MouseEvent.BUTTON1)
                {
                    if (spinner instanceof NumberSpinner)
                    {
                        ((NumberSpinner) spinner).doDecrementSpinner();
                    }
                    else if (spinner instanceof INCAIncrementEditor)
                    {
                        ((INCAIncrementEditor) spinner).doDecrement();
                    }
                }
                else if (e.getButton() == MouseEvent.BUTTON3)
                {
                    if (!textField.isFocusOwner())
                    {
                        textField.requestFocus();
                    }
                    else
                    {
                        if (spinner instanceof NumberSpinner)
                        {
                            ((NumberSpinner) spinner).doIncrementSpinner();
                        }
                        else if (spinner instanceof INCAIncrementEditor)
                        {
                            ((INCAIncrementEditor) spinner).doIncrement();
                        }
                    }
                }
            }
        }

        /**
         * On the first call, walks up from the spinner's parent and stops at the first
         * FuturesTicket, OEView or JDialog; only a FuturesTicket is kept. The walk's result is
         * cached, so the spinner must already sit in its final container at its first click; a
         * later move is not noticed. isMouseIncrement is still asked on every click.
         */
        private boolean isFuturesTicketMouseClick()
        {
            if (!isInitialized)
            {
                for (Component c = spinner.getParent(); c != null; c = c.getParent())
                {
                    if (c instanceof FuturesTicket)
                    {
                        futuresTicket = (FuturesTicket) c;
                        break;
                    }
                    else if (c instanceof OEView || c instanceof JDialog)
                    {
                        break;
                    }
                }
                isInitialized = true;
            }
            return ((futuresTicket != null) && futuresTicket.isMouseIncrement());
        }
    }

    /**
     * NumberSpinner set up with a JSpinner.NumberEditor, a NeoNumberFormatter bound to the model,
     * and focus handling that selects all of the text when the field gains focus.
     */
    private static class MyNumberSpinner extends NumberSpinner
    {
        private final Double defaultMinimum = Double.valueOf(0);
        private final Double defaultMaximum = Double.valueOf(Double.MAX_VALUE);
        /**
         * Fallback model: value 0, range 0 to Double.MAX_VALUE, step 100.
         */
        private final NeoSpinnerNumberModel defaultModel = new NeoSpinnerNumberModel(Double.valueOf(0),
                defaultMinimum, defaultMaximum, Double.valueOf(100.0), false);
        /**
         * Used when no pattern is given. It groups digits in threes with no decimals, so 1234567
         * shows as 1,234,567 where the locale's grouping separator is a comma.
         */
        private final String defaultFormatPattern = "###,###,###,###";

        /**
         * The number editor's formatted field, kept so the focus listener can select its text.
         */
        protected JFormattedTextField editorTextField;

        public MyNumberSpinner(int columns, String formatPattern, SpinnerNumberModel model)
        {
            super();
            init(columns, formatPattern, model);
        }

        /**
         * The model is set before the editor is built, because JSpinner.NumberEditor and the
         * formatter read it. setColumns comes last because it writes through sizeNumberEditor,
         * which is assigned here.
         */
        private void init(int columns, String formatPattern, SpinnerNumberModel model)
        {

            if (model == null)
            {
                model = defaultModel;
            }
            setModel(model);

            if (formatPattern == null)
            {
                formatPattern = defaultFormatPattern;
            }

            sizeNumberEditor = new JSpinner.NumberEditor(this, formatPattern);
            setEditor(sizeNumberEditor);

            boolean allowEmpty = false;
            // Empty input is allowed only when the model is a NeoSpinnerNumberModel that reports
            // it; any other SpinnerNumberModel gets false.
            if (model instanceof NeoSpinnerNumberModel)
            {
                allowEmpty = ((NeoSpinnerNumberModel) model).isAllowEmptyValue();
            }
            NumberFormat format = sizeNumberEditor.getFormat();
            // Replaces the editor's own formatter factory with one built from the editor's
            // NumberFormat, the model and the empty-value flag.
            NumberFormatter formatter = new NeoNumberFormatter(model, format, allowEmpty);
            DefaultFormatterFactory factory = new DefaultFormatterFactory(formatter);
            sizeNumberEditor.getTextField().setFormatterFactory(factory);

            editorTextField = sizeNumberEditor.getTextField();
            editorTextField.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            editorTextField.addFocusListener(new FocusAdapter()
            {
                public void focusGained(FocusEvent e)
                {
                    // selectAll is deferred to a later event, so it runs after the current focus
                    // event has been fully handled.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            editorTextField.selectAll();
                        }
                    });
                }
            });

            // Focus that lands on the spinner itself is passed on to the number editor's text
            // field, so typing goes to the editor.
            addFocusListener(new FocusAdapter()
            {
                public void focusGained(FocusEvent e)
                {
                    sizeNumberEditor.getTextField().requestFocus();
                }
            });
            setColumns(columns);
        }


        /**
         * Set the number of columns of the text field inside this NumberSpinner.
         *
         * @param columns the number of columns to use.
         */
        public void setColumns(int columns)
        {
            sizeNumberEditor.getTextField().setColumns(columns);
            super.setColumns(columns);
        }
    }

    /**
     * Demo frame with nine spinners in one FormLayout row. The first four use NORMAL and the other
     * five use VERTICAL_BIG_BUTTONS. skin7 is disabled, and skin5 and skin6 accept empty values.
     */
    public static void main(String[] args)
    {

        try
        {
            // On failure the exception is ignored and the default look and feel stays in place.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception e)
        {
            // unable to set look and feel so continue with default
        }

        JSpinner skin0 = SpinnerSkin.createStyledJSpinner(SpinnerSkin.Style.NORMAL, 6);
        JSpinner skin1 = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL, 6);
        JSpinner skin2 = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false, true);
        JSpinner skin3 = SpinnerSkin.createStyledINCASpinner(SpinnerSkin.Style.NORMAL, 6);

        JSpinner skin4 = SpinnerSkin.createStyledJSpinner(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS, 6);
        JSpinner skin5 = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS, 6);
        JSpinner skin6 = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS, 6, false, true);
        JSpinner skin7 = SpinnerSkin.createStyledINCASpinner(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS, 6);

        NumberSpinner.NeoSpinnerNumberModel skin8Model = new NumberSpinner.NeoSpinnerNumberModel(100, 0, 500, 100, true);
        JSpinner skin8 = SpinnerSkin.createStyledNumberSpinner(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS, 6, skin8Model);

        skin7.setEnabled(false);

        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        // Even columns hold the spinners and odd columns are 5-pixel gaps, with the last gap
        // growing. Row 2 holds the spinners between 5-pixel margins.
        frame.getContentPane().setLayout(new FormLayout("5px, default, 5px, default, 5px, default, 5px, default, 5px, default, 5px, default, 5px, default, 5px, default, 5px, default, 5px:grow",
                "5px, default, 5px:grow"));

        frame.getContentPane().add(skin0, "2,2");
        frame.getContentPane().add(skin1, "4,2");
        frame.getContentPane().add(skin2, "6,2");
        frame.getContentPane().add(skin3, "8,2");
        frame.getContentPane().add(skin4, "10,2");
        frame.getContentPane().add(skin5, "12,2");
        frame.getContentPane().add(skin6, "14,2");
        frame.getContentPane().add(skin7, "16,2");
        frame.getContentPane().add(skin8, "18,2");

        // Allow empty values on these to test the functionality
        if (skin5 instanceof SizeIncrementEditor)
        {
            ((SizeIncrementEditor) skin5).setAllowEmptyValue(true);
        }
        if (skin6 instanceof PriceIncrementEditor)
        {
            ((PriceIncrementEditor) skin6).setAllowEmptyValue(true);
        }

        // pack sizes the frame from the spinners' preferred sizes, which for the big-button
        // variants include both button rows.
        frame.pack();
        frame.setLocation(800, 300);
        frame.setVisible(true);
    }
}
