/*
 * Installs custom Nimbus painters into a UIDefaults table, replacing per-state painter entries for
 * buttons, toggle buttons, combo boxes, text, formatted and password fields, scroll bars,
 * spinners, check boxes, table headers and the menu bar. A concrete subclass supplies the abstract
 * paint methods, and a PainterOverrides object, set before initUIDefaults runs, chooses which
 * groups get registered. Each registered Painter is an inner BasePainter that checks size and
 * component, turns on antialiasing and forwards to one abstract method. Static helpers let
 * subclasses work out hover, focus and editor context from the component alone, and a main method
 * opens a demo frame of sample controls.
 */
package com.rentazo.fa.view.laf;

import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NColoredToggleButton;
import com.rentazo.fa.view.common.ui.NSwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.RenderingHints;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.Painter;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.plaf.SpinnerUI;
import javax.swing.text.JTextComponent;

/**
 * Subclasses implement the drawing; this base class only decides which Nimbus keys point at
 * painters that call those implementations. Because javax.swing.Painter passes just the graphics,
 * component and size, the Nimbus state in a key such as "Button[MouseOver]" never reaches the
 * abstract methods, so a subclass must read state from the component itself, for example with
 * isMouseOverComponent or compHasFocus.
 */
public abstract class LAFNimbusPainters {

    /**
     * One switch per component group, read only by the init methods during initUIDefaults. All
     * flags start false, so a fresh instance registers nothing and every Nimbus default painter
     * stays in place. Some flags gate a whole group of keys at once: paintSpinnerButtons covers
     * both spinner buttons, background and foreground, and each scroll bar flag covers all states
     * of its part.
     */
    public static final class PainterOverrides {
        public boolean paintSpinnerTextFieldBg;
        public boolean paintSpinnerButtons;
        public boolean paintComboBoxBg;
        public boolean paintComboBoxTextFieldBg;
        public boolean paintComboBoxArrowButtonBg;
        public boolean paintComboBoxArrowButtonFg;
        public boolean paintFormattedTextFieldBg;
        public boolean paintFormattedTextFieldBorder;
        public boolean paintTextFieldBg;
        public boolean paintTextFieldBorder;
        public boolean paintPasswordFieldBg;
        public boolean paintPasswordFieldBorder;
        public boolean paintButtonBg;
        public boolean paintToggleButtonBg;
        public boolean paintScrollBarButton;
        public boolean paintScrollBarThumb;
        public boolean paintScrollBarTrack;
        public boolean paintCheckBoxIcon;
        public boolean paintTableHeader;
        public boolean paintMenuBarBg;
    }

    /**
     * Package-private and replaceable through setPainterOverrides. It is consulted only when
     * initUIDefaults runs, so changing flags afterwards has no effect on a UIDefaults table that
     * was already filled.
     */
    PainterOverrides overrides;

    /**
     * Each abstract method receives the graphics, the component being painted and the area size.
     * BasePainter calls it only when width and height are both above zero and the component is not
     * null, with antialiasing already switched on.
     */
    public abstract void paintSpinnerTextFieldBg(Graphics2D g, JComponent comp, int width, int height);
    public abstract void paintSpinnerNextButton(Graphics2D g, JComponent comp, int width, int height);
    public abstract void paintSpinnerPrevButton(Graphics2D g, JComponent comp, int width, int height);
    public abstract void paintComboBoxBg(Graphics2D g, JComponent comp, int width, int height);
    public abstract void paintComboBoxTextFieldBg(Graphics2D g, JComponent comp, int width, int height);
    public abstract void paintComboBoxArrowButtonBg(Graphics2D g, JComponent comp, int width, int height);
    public abstract void paintComboBoxArrowButtonFg(Graphics2D g, JComponent comp, int width, int height);
    public abstract void paintFormattedTextFieldBg(Graphics2D g, JComponent comp, int width, int height);
    public abstract void paintFormattedTextFieldBorder(Graphics2D g, JComponent comp, int width, int height);
    public abstract void paintTextFieldBg(Graphics2D g, JComponent comp, int width, int height);
    public abstract void paintTextFieldBorder(Graphics2D g, JComponent comp, int width, int height);
    public abstract void paintPasswordFieldBg(Graphics2D g, JComponent comp, int width, int height);
    public abstract void paintPasswordFieldBorder(Graphics2D g, JComponent comp, int width, int height);
    public abstract void paintButtonBg(Graphics2D g, JComponent comp, int width, int height);
    public abstract void paintToggleButtonBg(Graphics2D g, JComponent comp, int width, int height);
    public abstract void paintScrollBarButton(Graphics2D g, JComponent comp, int width, int height);
    public abstract void paintScrollBarThumb(Graphics2D g, JComponent comp, int width, int height);
    public abstract void paintScrollBarTrack(Graphics2D g, JComponent comp, int width, int height);
    public abstract void paintCheckBoxIcon(Graphics2D g, JComponent comp, int width, int height);
    public abstract void paintTableHeaderRenderer(Graphics2D g, JComponent comp, int width, int height);
    public abstract void paintMenuBarBg(Graphics2D g, JComponent comp, int width, int height);

    /**
     * Starts with an all-false PainterOverrides, so initUIDefaults is a no-op until flags are set
     * or a filled object is supplied.
     */
    public LAFNimbusPainters()
    {
       overrides = new PainterOverrides();
    }

    /**
     * Stores the given reference itself, so later edits to that object are seen by the next
     * initUIDefaults call. Passing null makes the next initUIDefaults throw NullPointerException
     * when it reads the first flag.
     */
    public void setPainterOverrides(PainterOverrides overrides)
    {
        this.overrides = overrides;
    }

    /**
     * Fills the table group by group. The keys written by the different init methods do not
     * overlap, so their order does not change the result. Each call creates fresh painter
     * instances and overwrites earlier entries under the same keys, so calling this twice on one
     * table simply replaces the painters.
     */
    public void initUIDefaults(UIDefaults uiDefaults) {

        // buttons
        initButtonDefaults(uiDefaults);

        // ToggleButton
        initToggleButtonDefaults(uiDefaults);

        // comboboxes
        initComboBoxDefaults(uiDefaults);

        // textfields
        initTextFieldDefaults(uiDefaults);

        // formatted textfields
        initFormattedTextFieldDefaults(uiDefaults);

        // password text fields
        initPasswordFieldDefaults(uiDefaults);

        // scrollbar
        initScrollBarDefaults(uiDefaults);

        // spinner
        initSpinnerDefaults(uiDefaults);

        // checkbox
        initCheckBoxDefaults(uiDefaults);

        // table headers
        initTableDefaults(uiDefaults);

        // menu bar
        initMenuBarDefaults(uiDefaults);
    }

    /**
     * One ButtonPainter instance serves all thirteen button states, including the Default and
     * Disabled variants; the painter cannot tell these states apart, so paintButtonBg must inspect
     * the button itself.
     */
    private void initButtonDefaults(UIDefaults uiDefaults) {
        if (overrides.paintButtonBg) {
            Painter painter = new ButtonPainter();
            uiDefaults.put("Button[Default].backgroundPainter", painter);
            uiDefaults.put("Button[Default+Focused].backgroundPainter", painter);
            uiDefaults.put("Button[Default+Focused+MouseOver].backgroundPainter", painter);
            uiDefaults.put("Button[Default+Focused+Pressed].backgroundPainter", painter);
            uiDefaults.put("Button[Default+MouseOver].backgroundPainter", painter);
            uiDefaults.put("Button[Default+Pressed].backgroundPainter", painter);
            uiDefaults.put("Button[Disabled].backgroundPainter", painter);
            uiDefaults.put("Button[Enabled].backgroundPainter", painter);
            uiDefaults.put("Button[Focused].backgroundPainter", painter);
            uiDefaults.put("Button[Focused+MouseOver].backgroundPainter", painter);
            uiDefaults.put("Button[Focused+Pressed].backgroundPainter", painter);
            uiDefaults.put("Button[MouseOver].backgroundPainter", painter);
            uiDefaults.put("Button[Pressed].backgroundPainter", painter);
        }
    }

    /**
     * Same pattern as buttons: a single ToggleButtonPainter is shared by every listed toggle
     * state, selected or not, so paintToggleButtonBg has to read isSelected, enabled and similar
     * state from the component.
     */
    private void initToggleButtonDefaults(UIDefaults uiDefaults) {
        if (overrides.paintToggleButtonBg) {
            Painter toggleButtonPainter = new ToggleButtonPainter();
            uiDefaults.put("ToggleButton[Disabled].backgroundPainter", toggleButtonPainter);
            uiDefaults.put("ToggleButton[Disabled+Selected].backgroundPainter", toggleButtonPainter);
            uiDefaults.put("ToggleButton[Enabled].backgroundPainter", toggleButtonPainter);
            uiDefaults.put("ToggleButton[Focused].backgroundPainter", toggleButtonPainter);
            uiDefaults.put("ToggleButton[Focused+MouseOver].backgroundPainter", toggleButtonPainter);
            uiDefaults.put("ToggleButton[Focused+MouseOver+Selected].backgroundPainter", toggleButtonPainter);
            uiDefaults.put("ToggleButton[Focused+Pressed].backgroundPainter", toggleButtonPainter);
            uiDefaults.put("ToggleButton[Focused+Pressed+Selected].backgroundPainter", toggleButtonPainter);
            uiDefaults.put("ToggleButton[Focused+Selected].backgroundPainter", toggleButtonPainter);
            uiDefaults.put("ToggleButton[MouseOver].backgroundPainter", toggleButtonPainter);
            uiDefaults.put("ToggleButton[MouseOver+Selected].backgroundPainter", toggleButtonPainter);
            uiDefaults.put("ToggleButton[Pressed].backgroundPainter", toggleButtonPainter);
            uiDefaults.put("ToggleButton[Pressed+Selected].backgroundPainter", toggleButtonPainter);
            uiDefaults.put("ToggleButton[Selected].backgroundPainter", toggleButtonPainter);
        }
    }

    /**
     * Combo boxes have four separately switched parts: the box background, the arrow button's
     * foreground and background, and the text field used by editable boxes, each controlled by its
     * own flag.
     */
    private void initComboBoxDefaults(UIDefaults uiDefaults) {

        if (overrides.paintComboBoxBg) {
            Painter bgPainter = new ComboBoxPainter();
            uiDefaults.put("ComboBox[Disabled].backgroundPainter", bgPainter);
            uiDefaults.put("ComboBox[Disabled+Editable].backgroundPainter", bgPainter);
            uiDefaults.put("ComboBox[Disabled+Pressed].backgroundPainter", bgPainter);
            uiDefaults.put("ComboBox[Editable+Enabled].backgroundPainter", bgPainter);
            uiDefaults.put("ComboBox[Editable+Focused].backgroundPainter", bgPainter);
            uiDefaults.put("ComboBox[Editable+MouseOver].backgroundPainter", bgPainter);
            uiDefaults.put("ComboBox[Editable+Pressed].backgroundPainter", bgPainter);
            uiDefaults.put("ComboBox[Enabled].backgroundPainter", bgPainter);
            uiDefaults.put("ComboBox[Enabled+Selected].backgroundPainter", bgPainter);
            uiDefaults.put("ComboBox[Focused].backgroundPainter", bgPainter);
            uiDefaults.put("ComboBox[Focused+MouseOver].backgroundPainter", bgPainter);
            uiDefaults.put("ComboBox[Focused+Pressed].backgroundPainter", bgPainter);
            uiDefaults.put("ComboBox[MouseOver].backgroundPainter", bgPainter);
            uiDefaults.put("ComboBox[Pressed].backgroundPainter", bgPainter);
        }

        // The false argument makes this instance forward to paintComboBoxArrowButtonFg; it is
        // registered for all five arrow button states.
        if (overrides.paintComboBoxArrowButtonFg) {
            Painter arrowPainterFg = new ComboBoxArrowButtonPainter(false);
            uiDefaults.put("ComboBox:\"ComboBox.arrowButton\"[Disabled].foregroundPainter", arrowPainterFg);
            uiDefaults.put("ComboBox:\"ComboBox.arrowButton\"[Enabled].foregroundPainter", arrowPainterFg);
            uiDefaults.put("ComboBox:\"ComboBox.arrowButton\"[MouseOver].foregroundPainter", arrowPainterFg);
            uiDefaults.put("ComboBox:\"ComboBox.arrowButton\"[Pressed].foregroundPainter", arrowPainterFg);
            uiDefaults.put("ComboBox:\"ComboBox.arrowButton\"[Selected].foregroundPainter", arrowPainterFg);
        }

        // The true argument selects the background branch. Only Editable state keys are replaced
        // here, so the arrow button background of a non-editable box keeps whatever painter the
        // table already holds.
        if (overrides.paintComboBoxArrowButtonBg) {
            Painter arrowPainterBg = new ComboBoxArrowButtonPainter(true);
            uiDefaults.put("ComboBox:\"ComboBox.arrowButton\"[Disabled+Editable].backgroundPainter", arrowPainterBg);
            uiDefaults.put("ComboBox:\"ComboBox.arrowButton\"[Editable+Enabled].backgroundPainter", arrowPainterBg);
            uiDefaults.put("ComboBox:\"ComboBox.arrowButton\"[Editable+MouseOver].backgroundPainter", arrowPainterBg);
            uiDefaults.put("ComboBox:\"ComboBox.arrowButton\"[Editable+Pressed].backgroundPainter", arrowPainterBg);
            uiDefaults.put("ComboBox:\"ComboBox.arrowButton\"[Editable+Selected].backgroundPainter", arrowPainterBg);
        }

        // Covers the named "ComboBox.textField" component. A custom editor that is an ordinary
        // JTextField is instead reached through TextFieldPainter, which routes it to the same
        // paintComboBoxTextFieldBg by checking its ancestors.
        if (overrides.paintComboBoxTextFieldBg) {
            Painter textFieldBgPainter = new ComboBoxTextFieldPainter();
            uiDefaults.put("ComboBox:\"ComboBox.textField\"[Disabled].backgroundPainter", textFieldBgPainter);
            uiDefaults.put("ComboBox:\"ComboBox.textField\"[Enabled].backgroundPainter", textFieldBgPainter);
            uiDefaults.put("ComboBox:\"ComboBox.textField\"[Selected].backgroundPainter", textFieldBgPainter);
        }
    }

    /**
     * Background and border are switched separately. The background keys cover Disabled, Enabled
     * and Selected, while the border keys cover Disabled, Enabled and Focused, so a focused field
     * uses the border painter for its focused state.
     */
    private void initTextFieldDefaults(UIDefaults uiDefaults) {
        if (overrides.paintTextFieldBg) {
            Painter painter = new TextFieldPainter();
            uiDefaults.put("TextField[Disabled].backgroundPainter", painter);
            uiDefaults.put("TextField[Enabled].backgroundPainter", painter);
            uiDefaults.put("TextField[Selected].backgroundPainter", painter);
        }

        // TextFieldBorderPainter skips fields that sit inside a combo box or spinner, so enabling
        // this flag does not add borders to their editors.
        if (overrides.paintTextFieldBorder) {
            Painter bpainter = new TextFieldBorderPainter();
            uiDefaults.put("TextField[Disabled].borderPainter", bpainter);
            uiDefaults.put("TextField[Enabled].borderPainter", bpainter);
            uiDefaults.put("TextField[Focused].borderPainter", bpainter);
        }
    }

    /**
     * Mirrors initTextFieldDefaults for formatted text fields, with the same state split between
     * background and border keys.
     */
    private void initFormattedTextFieldDefaults(UIDefaults uiDefaults) {
        if (overrides.paintFormattedTextFieldBg)
        {
            Painter painter = new FormattedTextFieldPainter();
            uiDefaults.put("FormattedTextField[Disabled].backgroundPainter", painter);
            uiDefaults.put("FormattedTextField[Enabled].backgroundPainter", painter);
            uiDefaults.put("FormattedTextField[Selected].backgroundPainter", painter);
        }

        // Spinner editors are formatted text fields, and FormattedTextFieldBorderPainter draws
        // nothing for them or for combo box editors.
        if (overrides.paintFormattedTextFieldBorder) {
            Painter bpainter = new FormattedTextFieldBorderPainter();
            uiDefaults.put("FormattedTextField[Disabled].borderPainter", bpainter);
            uiDefaults.put("FormattedTextField[Enabled].borderPainter", bpainter);
            uiDefaults.put("FormattedTextField[Focused].borderPainter", bpainter);
        }
    }

    /**
     * Password fields get direct painters with no combo or spinner routing, because their painters
     * forward unconditionally.
     */
    private void initPasswordFieldDefaults(UIDefaults uiDefaults) {
        if (overrides.paintPasswordFieldBg) {
            Painter painter = new PasswordFieldPainter();
            uiDefaults.put("PasswordField[Disabled].backgroundPainter", painter);
            uiDefaults.put("PasswordField[Enabled].backgroundPainter", painter);
            uiDefaults.put("PasswordField[Selected].backgroundPainter", painter);
        }

        if (overrides.paintPasswordFieldBorder) {
            Painter bpainter = new PassFieldBorderPainter();
            uiDefaults.put("PasswordField[Disabled].borderPainter", bpainter);
            uiDefaults.put("PasswordField[Enabled].borderPainter", bpainter);
            uiDefaults.put("PasswordField[Focused].borderPainter", bpainter);
        }
    }

    /**
     * Each scroll bar part has its own flag and its own anonymous BasePainter that forwards to the
     * matching abstract method; the outer check just skips the whole block when none are set.
     */
    private void initScrollBarDefaults(UIDefaults uiDefaults) {
        if (overrides.paintScrollBarThumb || overrides.paintScrollBarTrack || overrides.paintScrollBarButton) {

            // scrollbar buttons
            if (overrides.paintScrollBarButton) {
                // Registered as the foreground painter of the named scroll bar buttons, so
                // paintScrollBarButton draws the button face including any arrow.
                Painter buttonPainter = new BasePainter() {
                    @Override public void doPaint(Graphics2D g, JComponent comp, int width, int height) {
                        paintScrollBarButton(g, comp, width, height);
                    }
                };
                uiDefaults.put("ScrollBar:\"ScrollBar.button\"[Disabled].foregroundPainter", buttonPainter);
                uiDefaults.put("ScrollBar:\"ScrollBar.button\"[Enabled].foregroundPainter", buttonPainter);
                uiDefaults.put("ScrollBar:\"ScrollBar.button\"[MouseOver].foregroundPainter", buttonPainter);
                uiDefaults.put("ScrollBar:\"ScrollBar.button\"[Pressed].foregroundPainter", buttonPainter);
            }

            // scrollbar thumb
            if (overrides.paintScrollBarThumb) {
                Painter thumbPainter = new BasePainter() {
                    @Override public void doPaint(Graphics2D g, JComponent comp, int width, int height) {
                        paintScrollBarThumb(g, comp, width, height);
                    }
                };
                // Besides the three states, this also sets the state-less key, which serves as the
                // thumb painter when no state-specific entry applies.
                uiDefaults.put("ScrollBar:ScrollBarThumb.backgroundPainter", thumbPainter);
                uiDefaults.put("ScrollBar:ScrollBarThumb[Enabled].backgroundPainter", thumbPainter);
                uiDefaults.put("ScrollBar:ScrollBarThumb[MouseOver].backgroundPainter", thumbPainter);
                uiDefaults.put("ScrollBar:ScrollBarThumb[Pressed].backgroundPainter", thumbPainter);
            }

            // scrollbar track
            if (overrides.paintScrollBarTrack) {
                // The track likewise gets its state-less key plus Disabled and Enabled.
                Painter trackPainter = new BasePainter() {
                    @Override public void doPaint(Graphics2D g, JComponent comp, int width, int height) {
                        paintScrollBarTrack(g, comp, width, height);
                    }
                };
                uiDefaults.put("ScrollBar:ScrollBarTrack.backgroundPainter", trackPainter);
                uiDefaults.put("ScrollBar:ScrollBarTrack[Disabled].backgroundPainter", trackPainter);
                uiDefaults.put("ScrollBar:ScrollBarTrack[Enabled].backgroundPainter", trackPainter);
            }
        }
    }

    /**
     * paintSpinnerButtons gates both blocks below. The next button's background painter is built
     * with true so it forwards to paintSpinnerNextButton.
     */
    private void initSpinnerDefaults(UIDefaults uiDefaults) {
        if (overrides.paintSpinnerButtons)
        {
            Painter painter = new SpinnerButtonPainter(true);
            uiDefaults.put("Spinner:\"Spinner.nextButton\"[Disabled].backgroundPainter", painter);
            uiDefaults.put("Spinner:\"Spinner.nextButton\"[Enabled].backgroundPainter", painter);
            uiDefaults.put("Spinner:\"Spinner.nextButton\"[Focused].backgroundPainter", painter);
            uiDefaults.put("Spinner:\"Spinner.nextButton\"[Focused+MouseOver].backgroundPainter", painter);
            uiDefaults.put("Spinner:\"Spinner.nextButton\"[Focused+Pressed].backgroundPainter", painter);
            uiDefaults.put("Spinner:\"Spinner.nextButton\"[MouseOver].backgroundPainter", painter);
            uiDefaults.put("Spinner:\"Spinner.nextButton\"[Pressed].backgroundPainter", painter);
            // SpinnerButtonFgPainter draws nothing, so registering it removes the default Nimbus
            // arrow drawing for these states, and any arrow must then come from
            // paintSpinnerNextButton.
            Painter fgpainter = new SpinnerButtonFgPainter(true);
            uiDefaults.put("Spinner:\"Spinner.nextButton\"[Disabled].foregroundPainter", fgpainter);
            uiDefaults.put("Spinner:\"Spinner.nextButton\"[Enabled].foregroundPainter", fgpainter);
            uiDefaults.put("Spinner:\"Spinner.nextButton\"[Focused].foregroundPainter", fgpainter);
            uiDefaults.put("Spinner:\"Spinner.nextButton\"[Focused+MouseOver].foregroundPainter", fgpainter);
            uiDefaults.put("Spinner:\"Spinner.nextButton\"[Focused+Pressed].foregroundPainter", fgpainter);
            uiDefaults.put("Spinner:\"Spinner.nextButton\"[MouseOver].foregroundPainter", fgpainter);
            uiDefaults.put("Spinner:\"Spinner.nextButton\"[Pressed].foregroundPainter", fgpainter);
        }


        // The false argument makes this background painter forward to paintSpinnerPrevButton,
        // covering the same seven states as the next button.
        if (overrides.paintSpinnerButtons)
        {
            Painter painter = new SpinnerButtonPainter(false);
            uiDefaults.put("Spinner:\"Spinner.previousButton\"[Disabled].backgroundPainter", painter);
            uiDefaults.put("Spinner:\"Spinner.previousButton\"[Enabled].backgroundPainter", painter);
            uiDefaults.put("Spinner:\"Spinner.previousButton\"[Focused].backgroundPainter", painter);
            uiDefaults.put("Spinner:\"Spinner.previousButton\"[Focused+MouseOver].backgroundPainter", painter);
            uiDefaults.put("Spinner:\"Spinner.previousButton\"[Focused+Pressed].backgroundPainter", painter);
            uiDefaults.put("Spinner:\"Spinner.previousButton\"[MouseOver].backgroundPainter", painter);
            uiDefaults.put("Spinner:\"Spinner.previousButton\"[Pressed].backgroundPainter", painter);
            Painter fgpainter = new SpinnerButtonFgPainter(true);
            uiDefaults.put("Spinner:\"Spinner.previousButton\"[Disabled].foregroundPainter", fgpainter);
            uiDefaults.put("Spinner:\"Spinner.previousButton\"[Enabled].foregroundPainter", fgpainter);
            uiDefaults.put("Spinner:\"Spinner.previousButton\"[Focused].foregroundPainter", fgpainter);
            uiDefaults.put("Spinner:\"Spinner.previousButton\"[Focused+MouseOver].foregroundPainter", fgpainter);
            uiDefaults.put("Spinner:\"Spinner.previousButton\"[Focused+Pressed].foregroundPainter", fgpainter);
            uiDefaults.put("Spinner:\"Spinner.previousButton\"[MouseOver].foregroundPainter", fgpainter);
            uiDefaults.put("Spinner:\"Spinner.previousButton\"[Pressed].foregroundPainter", fgpainter);
        }

        // The key path reflects Nimbus placing the spinner's formatted text field inside a panel
        // inside the spinner; isSpinnerEditor's four-level walk covers that depth.
        if (overrides.paintSpinnerTextFieldBg) {
            Painter painter = new SpinnerTextFieldPainter();
            uiDefaults.put("Spinner:Panel:\"Spinner.formattedTextField\"[Disabled].backgroundPainter", painter);
            uiDefaults.put("Spinner:Panel:\"Spinner.formattedTextField\"[Enabled].backgroundPainter", painter);
            uiDefaults.put("Spinner:Panel:\"Spinner.formattedTextField\"[Focused].backgroundPainter", painter);
            uiDefaults.put("Spinner:Panel:\"Spinner.formattedTextField\"[Focused+Selected].backgroundPainter", painter);
            uiDefaults.put("Spinner:Panel:\"Spinner.formattedTextField\"[Selected].backgroundPainter", painter);
        }

    }

    /**
     * One icon painter for all fourteen check box states; paintCheckBoxIcon must read selection,
     * enabled, hover and focus from the check box passed in.
     */
    private void initCheckBoxDefaults(UIDefaults uiDefaults) {

        if (overrides.paintCheckBoxIcon) {
            Painter painter = new CheckBoxIconPainter();
            uiDefaults.put("CheckBox[Disabled].iconPainter", painter);
            uiDefaults.put("CheckBox[Disabled+Selected].iconPainter", painter);
            uiDefaults.put("CheckBox[Enabled].iconPainter", painter);
            uiDefaults.put("CheckBox[Focused].iconPainter", painter);
            uiDefaults.put("CheckBox[Focused+MouseOver].iconPainter", painter);
            uiDefaults.put("CheckBox[Focused+MouseOver+Selected].iconPainter", painter);
            uiDefaults.put("CheckBox[Focused+Pressed].iconPainter", painter);
            uiDefaults.put("CheckBox[Focused+Pressed+Selected].iconPainter", painter);
            uiDefaults.put("CheckBox[Focused+Selected].iconPainter", painter);
            uiDefaults.put("CheckBox[MouseOver].iconPainter", painter);
            uiDefaults.put("CheckBox[MouseOver+Selected].iconPainter", painter);
            uiDefaults.put("CheckBox[Pressed].iconPainter", painter);
            uiDefaults.put("CheckBox[Pressed+Selected].iconPainter", painter);
            uiDefaults.put("CheckBox[Selected].iconPainter", painter);
        }
    }

    /**
     * Covers the header renderer states, including the Sorted variants, with a single painter
     * forwarding to paintTableHeaderRenderer.
     */
    private void initTableDefaults(UIDefaults uiDefaults) {
        if (overrides.paintTableHeader)
        {
            Painter painter = new TableHeaderRendererPainter();
            uiDefaults.put("TableHeader:\"TableHeader.renderer\"[Disabled].backgroundPainter", painter);
            uiDefaults.put("TableHeader:\"TableHeader.renderer\"[Disabled+Sorted].backgroundPainter", painter);
            uiDefaults.put("TableHeader:\"TableHeader.renderer\"[Enabled].backgroundPainter", painter);
            uiDefaults.put("TableHeader:\"TableHeader.renderer\"[Enabled+Focused].backgroundPainter", painter);
            uiDefaults.put("TableHeader:\"TableHeader.renderer\"[Enabled+Focused+Sorted].backgroundPainter", painter);
            uiDefaults.put("TableHeader:\"TableHeader.renderer\"[Enabled+Sorted].backgroundPainter", painter);
            uiDefaults.put("TableHeader:\"TableHeader.renderer\"[MouseOver].backgroundPainter", painter);
            uiDefaults.put("TableHeader:\"TableHeader.renderer\"[Pressed].backgroundPainter", painter);
        }
    }

    /**
     * Only the Enabled menu bar state is replaced.
     */
    private void initMenuBarDefaults(UIDefaults uiDefaults) {
        if (overrides.paintMenuBarBg)
        {
            Painter painter = new MenuBarPainter();
            uiDefaults.put("MenuBar[Enabled].backgroundPainter", painter);
        }
    }

    /**
     * Protected, unlike most other painters, so subclasses can create their own instances; it
     * forwards straight to paintMenuBarBg.
     */
    protected class MenuBarPainter extends BasePainter {
        protected MenuBarPainter() {
        }

        @Override public void doPaint(Graphics2D g, JComponent comp, int width, int height) {
            paintMenuBarBg(g, comp, width, height);
        }
    }

    /**
     * Protected so subclasses can reuse it; forwards straight to paintButtonBg.
     */
    protected class ButtonPainter extends BasePainter {
        protected ButtonPainter() {
        }

        @Override public void doPaint(Graphics2D g, JComponent comp, int width, int height) {
            paintButtonBg(g, comp, width, height);
        }
    }

    private class ToggleButtonPainter extends BasePainter {
        private ToggleButtonPainter() {
        }

        @Override public void doPaint(Graphics2D g, JComponent comp, int width, int height) {
            paintToggleButtonBg(g, comp, width, height);
        }
    }

    /**
     * Shared by all plain text field states but chooses the method by context: a field with a
     * JComboBox within four levels up goes to paintComboBoxTextFieldBg, else one under a JSpinner
     * goes to paintSpinnerTextFieldBg, else paintTextFieldBg.
     */
    private class TextFieldPainter extends BasePainter {

        private TextFieldPainter() {
        }

        @Override public void doPaint(Graphics2D g, JComponent comp, int width, int height) {
            // Both checks run before branching, but the combo box test wins when a field somehow
            // has both kinds of ancestor within reach.
            boolean isComboBoxEditor = isComboBoxEditor(comp);
            boolean isSpinnerEditor = isSpinnerEditor(comp);
            if (isComboBoxEditor) {
                paintComboBoxTextFieldBg(g, comp, width, height);
            } else if (isSpinnerEditor) {
                paintSpinnerTextFieldBg(g, comp, width, height);
            } else {
                paintTextFieldBg(g, comp, width, height);
            }
        }
    }

    /**
     * Draws borders only for stand-alone text fields.
     */
    private class TextFieldBorderPainter extends BasePainter {

        private TextFieldBorderPainter() {
        }

        @Override public void doPaint(Graphics2D g, JComponent comp, int width, int height) {
            boolean isComboBoxEditor = isComboBoxEditor(comp);
            boolean isSpinnerEditor = isSpinnerEditor(comp);
            // The empty branch is deliberate control flow: editors inside combo boxes and spinners
            // get no border from this painter, leaving the surrounding control to frame them.
            if(isComboBoxEditor || isSpinnerEditor) {
            } else {
                paintTextFieldBorder(g, comp, width, height);
            }
        }
    }

    /**
     * Same routing as TextFieldPainter. This matters for spinners, whose editor is a formatted
     * text field, so with this flag on the spinner editor is painted by paintSpinnerTextFieldBg
     * even through FormattedTextField keys.
     */
    private class FormattedTextFieldPainter extends BasePainter {

        private FormattedTextFieldPainter() {
        }

        @Override public void doPaint(Graphics2D g, JComponent comp, int width, int height) {
            boolean isComboBoxEditor = isComboBoxEditor(comp);
            boolean isSpinnerEditor = isSpinnerEditor(comp);
            if (isComboBoxEditor) {
                paintComboBoxTextFieldBg(g, comp, width, height);
            } else if (isSpinnerEditor) {
                paintSpinnerTextFieldBg(g, comp, width, height);
            } else {
                paintFormattedTextFieldBg(g, comp, width, height);
            }
        }
    }

    /**
     * Like TextFieldBorderPainter, it paints nothing for editors inside combo boxes and spinners
     * and forwards only for stand-alone formatted fields.
     */
    private class FormattedTextFieldBorderPainter extends BasePainter {

        private FormattedTextFieldBorderPainter() {
        }

        @Override public void doPaint(Graphics2D g, JComponent comp, int width, int height) {
            boolean isComboBoxEditor = isComboBoxEditor(comp);
            boolean isSpinnerEditor = isSpinnerEditor(comp);
            if(isComboBoxEditor || isSpinnerEditor) {
            } else {
                paintFormattedTextFieldBorder(g, comp, width, height);
            }
        }
    }

    /**
     * No context check is done here, so a password field is always painted as one.
     */
    private class PasswordFieldPainter extends BasePainter {

        private PasswordFieldPainter() {
        }

        @Override public void doPaint(Graphics2D g, JComponent comp, int width, int height) {
            paintPasswordFieldBg(g, comp, width, height);
        }
    }

    private class PassFieldBorderPainter extends BasePainter {

        private PassFieldBorderPainter() {
        }

        @Override public void doPaint(Graphics2D g, JComponent comp, int width, int height) {
            paintPasswordFieldBorder(g, comp, width, height);
        }
    }

    /**
     * Used only for the spinner's named formatted text field keys, where the context is known, so
     * it forwards without ancestor checks.
     */
    private class SpinnerTextFieldPainter extends BasePainter {

        private SpinnerTextFieldPainter() {
        }

        @Override public void doPaint(Graphics2D g, JComponent comp, int width, int height) {
           paintSpinnerTextFieldBg(g, comp, width, height);
        }
    }

    /**
     * Paints the combo box body for every listed state, editable or not.
     */
    private class ComboBoxPainter extends BasePainter {

        private ComboBoxPainter() {
        }

        @Override public void doPaint(Graphics2D g, JComponent comp, int width, int height) {
            paintComboBoxBg(g, comp, width, height);
        }
    }

    private class ComboBoxTextFieldPainter extends BasePainter {

        private ComboBoxTextFieldPainter() {
        }

        @Override public void doPaint(Graphics2D g, JComponent comp, int width, int height) {
           paintComboBoxTextFieldBg(g, comp, width, height);
        }
    }

    /**
     * One class serves both arrow roles; paintBg is fixed at construction, with true meaning
     * background and false meaning foreground, and initComboBoxDefaults creates one instance per
     * role.
     */
    private class ComboBoxArrowButtonPainter extends BasePainter {

        boolean paintBg = false;

        public ComboBoxArrowButtonPainter(boolean paintBg) {
            super();
            this.paintBg = paintBg;
        }

        @Override public void doPaint(Graphics2D g, JComponent comp, int width, int height) {
            if (this.paintBg) {
                paintComboBoxArrowButtonBg(g, comp, width, height);
            } else {
                paintComboBoxArrowButtonFg(g, comp, width, height);
            }
        }
    }

    /**
     * isNextButton is fixed at construction: true forwards to paintSpinnerNextButton, false to
     * paintSpinnerPrevButton.
     */
    private class SpinnerButtonPainter extends BasePainter {

        boolean isNextButton = false;

        public SpinnerButtonPainter(boolean isNextButton) {
            super();
            this.isNextButton = isNextButton;
        }

        @Override public void doPaint(Graphics2D g, JComponent comp, int width, int height) {
            if (this.isNextButton) {
                paintSpinnerNextButton(g, comp, width, height);
            } else {
                paintSpinnerPrevButton(g, comp, width, height);
            }
        }
    }

    /**
     * Registered for the spinner buttons' foreground keys; the stored flag is not read by doPaint.
     */
    private class SpinnerButtonFgPainter extends BasePainter {

        boolean isNextButton = false;

        public SpinnerButtonFgPainter(boolean isNextButton) {
            super();
            this.isNextButton = isNextButton;
        }

        /**
         * Intentionally empty body, so the foreground layer of a spinner button is left blank.
         */
        @Override public void doPaint(Graphics2D g, JComponent comp, int width, int height) {
        }
    }

    /**
     * Forwards to paintCheckBoxIcon; the width and height are those of the icon area Nimbus asks
     * to paint.
     */
    private class CheckBoxIconPainter extends BasePainter {

        private CheckBoxIconPainter() {
        }

        @Override public void doPaint(Graphics2D g, JComponent comp, int width, int height) {
            paintCheckBoxIcon(g, comp, width, height);
        }
    }

    /**
     * Protected so subclasses can reuse it; forwards to paintTableHeaderRenderer.
     */
    protected class TableHeaderRendererPainter extends BasePainter {

        protected TableHeaderRendererPainter() {
        }

        @Override public void doPaint(Graphics2D g, JComponent comp, int width, int height) {
            paintTableHeaderRenderer(g, comp, width, height);
        }
    }

    /**
     * Common guard for every painter in this class. Subclasses override doPaint rather than paint,
     * so the size and null checks and the antialiasing hint are applied uniformly.
     */
    abstract private class BasePainter implements Painter<JComponent> {

        @Override public void paint(Graphics2D g, JComponent comp, int width, int height) {
            // A zero-sized or negative area or a null component paints nothing, so the abstract
            // methods never see such input and need not guard against it.
            if (width > 0 && height > 0 && comp != null) {
                // The hint is set on the Graphics2D that Nimbus passes in before drawing, so
                // shapes drawn by the subclass are smoothed.
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                doPaint(g, comp, width, height);
            }
        }

        public abstract void doPaint(Graphics2D g, JComponent comp, int width, int height);
    }

    /**
     * Compares the screen position of the pointer with the component's on-screen bounds, for
     * painters that need hover state but receive no state from Nimbus.
     */
    protected static boolean isMouseOverComponent(JComponent comp) {
        boolean isMouseOver = false;

        // getLocationOnScreen needs the component to be showing, so a hidden or detached component
        // is reported as not hovered without asking for its position.
        if ((comp != null) && comp.isShowing()) {
            PointerInfo pi = MouseInfo.getPointerInfo();
            // MouseInfo.getPointerInfo may return null, for example when the pointer's device is
            // not available, and the method then answers false.
            Point mouseLocation = pi == null ? null : pi.getLocation();
            Point compLocation = comp.getLocationOnScreen();

            if ((mouseLocation == null) || (compLocation == null)) {
                return isMouseOver;
            }

            int width = comp.getWidth();
            int height = comp.getHeight();

            // Bounds are half-open: for a component at x=100 with width 80, x=100 through 179
            // count as inside and x=180 does not; the same applies to y and height.
            if (mouseLocation.x >= compLocation.x && mouseLocation.x < compLocation.x + width) {
                if (mouseLocation.y >= compLocation.y && mouseLocation.y < compLocation.y + height) {
                    isMouseOver = true;
                }
            }
        }

        return isMouseOver;
    }

    /**
     * Answers true when the component or an editor belonging to it holds focus, so a combo box or
     * spinner can draw a focus look while focus is in its text field. The component must not be
     * null, since hasFocus is called on it first.
     */
    protected static boolean compHasFocus(JComponent comp) {
        boolean hasFocus = false;

        if (comp.hasFocus()) {
            hasFocus = true;
        } else {
            // For an editable combo box the real focus owner is usually the editor's text field,
            // found through NSwingUtils; a null field simply leaves the result false.
            if (comp instanceof JComboBox) {
                JComboBox combo = (JComboBox) comp;
                if (combo.isEditable()) {
                    JTextField field = NSwingUtils.getComboBoxEditorTextField(combo);
                    if (field != null && field.hasFocus()) {
                        hasFocus = true;
                    }
                }
            }

            // Runs for any component, not only spinners: getSpinnerParent returns the component
            // itself when it is a JSpinner, or a JSpinner ancestor up to three levels up, so a
            // spinner's button or editor also reports focus when the spinner or its text component
            // has it.
            JSpinner spinner = getSpinnerParent(comp);
            if (spinner != null) {
                if (spinner.hasFocus()) {
                    hasFocus = true;
                } else {
                    JTextComponent field = NSwingUtils.getSpinnerTextComponent(spinner);
                    if (field != null && field.hasFocus()) {
                        hasFocus = true;
                    }
                }
            }
        }

        return hasFocus;
    }

    /**
     * Walks the component and up to three ancestors looking for a JComboBox. The component itself
     * is checked first, so a JComboBox passed in also answers true.
     */
    protected static boolean isComboBoxEditor(JComponent comp) {
        boolean isEditor = false;

        Component c = comp;
        // The counter drops after each check, so exactly four components are examined at most: for
        // a field inside a panel inside a combo box, the combo box is found on the third check,
        // while a combo box four levels above the field is not reached.
        int levels = 4;
        while (c != null && levels > 0) {
            if (c instanceof JComboBox) {
                isEditor = true;
                break;
            }
            levels--;
            c = c.getParent();
        }

        return isEditor;
    }

    /**
     * Same four-component walk as isComboBoxEditor, matching JSpinner instead; it returns true for
     * a spinner itself as well as for its editor parts.
     */
    protected static boolean isSpinnerEditor(JComponent comp) {
        boolean isEditor = false;

        Component c = comp;
        int levels = 4;
        while (c != null && levels > 0) {
            if (c instanceof JSpinner) {
                isEditor = true;
                break;
            }
            levels--;
            c = c.getParent();
        }

        return isEditor;
    }

    /**
     * Same walk as isSpinnerEditor but returns the spinner found, or null when none lies within
     * the component and its three nearest ancestors.
     */
    protected static JSpinner getSpinnerParent(JComponent comp) {
        JSpinner spinner = null;

        Component c = comp;
        int levels = 4;
        while (c != null && levels > 0) {
            if (c instanceof JSpinner) {
                spinner = (JSpinner) c;
                break;
            }
            levels--;
            c = c.getParent();
        }

        return spinner;
    }

    /**
     * Looks for the nearest spinner within the same four-component walk and stops at the first one
     * found, whether or not it matches.
     */
    protected static boolean isBigButtonSpinnerEditor(JComponent comp) {
        boolean isBigButtonEditor = false;

        int levels = 4;
        Component c = comp;
        while (c != null && levels > 0) {
            if (c instanceof JSpinner) {
                // The test is based on the UI delegate's class rather than the spinner class, so
                // any spinner whose UI class simple name contains "BigButton" counts.
                SpinnerUI ui = ((JSpinner) c).getUI();

                // getSimpleName drops the package, so the match is on the class's own name only;
                // an anonymous UI class has an empty simple name and never matches.
                if (ui.getClass().getSimpleName().contains("BigButton")) {
                    isBigButtonEditor = true;
                }

                break;
            }
            levels--;
            c = c.getParent();
        }

        return isBigButtonEditor;
    }

    /**
     * A focus mark is drawn only when the button has focus and its focus painting is enabled.
     */
    protected boolean shouldPaintFocus(AbstractButton button) {
        boolean paintFocus = false;

        if (button.hasFocus() && button.isFocusPainted()) {
            // Buttons of the NColoredButton and NColoredToggleButton types never get a focus mark
            // from this check, even when focused with focus painting on.
            if (!(button instanceof NColoredButton) && !(button instanceof NColoredToggleButton)) {
                paintFocus = true;
            }
        }

        return paintFocus;
    }


    /**
     * Builds the demo window on the Swing event thread, which is where Swing components must be
     * created and shown.
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    // Boolean.getBoolean reads a system property, true only when it is set to
                    // "true" ignoring case; it picks which predefined theme name is passed to
                    // LAFThemeFactory, with the Nimbus default theme used otherwise.
                    if (Boolean.getBoolean("JPMorganMarkets")) {
                        LookAndFeelUtil.setLookAndFeel(LAFThemeFactory.getPredefinedTheme("theme.default.JPMorganMarkets"));
                    } else {
                        LookAndFeelUtil.setLookAndFeel(LAFThemeFactory.getPredefinedTheme("theme.default.NimbusDefault"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // EXIT_ON_CLOSE ends the whole program when the demo window is closed.
                JFrame frame = new JFrame("Demo Look and Feel");
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.getContentPane().setLayout(new BorderLayout());

                JPanel panel = new JPanel();
                panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
                panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

                // The sample rows stack vertically through the BoxLayout; the slider and scroll
                // bar samples are defined below but not added here.
                panel.add(new JTextField());
                panel.add(buttonsExample());
                panel.add(comboBoxExample());
                panel.add(textFieldExample());
                panel.add(spinnerExample());

                frame.getContentPane().add(panel, BorderLayout.CENTER);

                frame.pack();

                frame.setLocationRelativeTo(null);
                frame.setVisible(true);
            }

            // Pairs an enabled and a disabled instance of each button kind so both painter
            // branches can be compared; the toggle buttons are created or set selected to show the
            // selected look.
            public JPanel buttonsExample() {
                JButton b1 = new JButton("hello");
                JButton b2 = new JButton("hello");
                b2.setEnabled(false);
                NColoredButton b3 = new NColoredButton("hello");
                NColoredButton b4 = new NColoredButton("hello");
                b4.setEnabled(false);

                JToggleButton b5 = new JToggleButton("hello", true);
                JToggleButton b6 = new JToggleButton("hello", true);
                b6.setEnabled(false);
                NColoredToggleButton b7 = new NColoredToggleButton("hello");
                NColoredToggleButton b8 = new NColoredToggleButton("hello");
                b7.setSelected(true);
                b8.setSelected(true);
                b8.setEnabled(false);

                JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 10));
                panel.add(b1);
                panel.add(b2);
                panel.add(b3);
                panel.add(b4);
                panel.add(b5);
                panel.add(b6);
                panel.add(b7);
                panel.add(b8);
                panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 20, 0));
                return panel;
            }

            public JPanel sliderExample() {
                JSlider slide1 = new JSlider(JSlider.HORIZONTAL, 0, 100, 50);
                JPanel panel = new JPanel(new GridLayout(0,1,20,20));
                panel.add(slide1);
                panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 20, 0));
                return panel;
            }

            // Both spinners use the range 0 to 100 with step 10, starting at 10; the second is
            // disabled to show the disabled spinner states.
            public JPanel spinnerExample() {
                SpinnerNumberModel spinnerModel = new SpinnerNumberModel(10, 0, 100, 10);
                JSpinner spinner1 = new JSpinner(spinnerModel);
                SpinnerNumberModel spinnerModel2 = new SpinnerNumberModel(10, 0, 100, 10);
                JSpinner spinner2 = new JSpinner(spinnerModel2);
                spinner2.setEnabled(false);

                JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 10));
                panel.add(spinner1);
                panel.add(spinner2);
                panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 20, 0));
                return panel;
            }

            // Covers the plain, editable, disabled and disabled editable combo box cases; combo3
            // and combo4 share the same item array with the others.
            public JPanel comboBoxExample() {
                String list[] = {"Red", "Green", "Blue"};

                JComboBox combo1 = new JComboBox(list);
                JComboBox combo2 = new JComboBox(list);
                combo2.setEditable(true);
                JComboBox combo3 = new JComboBox(list);
                JComboBox combo4 = new JComboBox(list);
                combo4.setEditable(true);
                combo3.setEnabled(false);
                combo4.setEnabled(false);

                // Uses the custom CBEditor, a plain JTextField, so its painting shows
                // TextFieldPainter's routing of combo box editors to paintComboBoxTextFieldBg.
                JComboBox comboB = new JComboBox(list);
                comboB.setEditor(new CBEditor());
                comboB.setEditable(true);

                JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 10));
                panel.add(combo1);
                panel.add(combo2);
                panel.add(combo3);
                panel.add(combo4);
                panel.add(comboB);
                panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 20, 0));
                return panel;
            }


            // A minimal ComboBoxEditor that is itself the editor component and keeps the item as
            // its text; selectAll and the action listener methods of the interface come from
            // JTextField.
            class CBEditor extends JTextField implements ComboBoxEditor {

                public Component getEditorComponent() {
                    return this;
                }

                /**
                 * A null item clears the text rather than showing the string "null"; any other
                 * item shows its toString value.
                 */
                public void setItem(Object anObject) {
                    if (anObject != null) {
                        setText(anObject.toString());
                    } else {
                        setText(null);
                    }
                }

                public Object getItem() {
                    return getText();
                }
            }

            // Combines editable and non-editable with enabled and disabled, first with the default
            // background and then with a yellow one, giving each combination in both colour
            // settings.
            public JPanel textFieldExample() {
                JTextField text1 = new JTextField("hello", 6);
                JTextField text2 = new JTextField("hello", 6);
                text2.setEditable(false);
                JTextField text3 = new JTextField("hello", 6);
                JTextField text4 = new JTextField("hello", 5);
                text4.setEditable(false);

                JTextField textA = new JTextField("hello", 5);
                JTextField textB = new JTextField("hello", 5);
                textB.setEditable(false);
                JTextField textC = new JTextField("hello", 5);
                JTextField textD = new JTextField("hello", 5);
                textD.setEditable(false);
                text3.setEnabled(false);
                text4.setEnabled(false);
                textC.setEnabled(false);
                textD.setEnabled(false);

                // Setting an explicit background lets the demo show how the painters treat a
                // component colour chosen by the application.
                textA.setBackground(Color.yellow);
                textB.setBackground(Color.yellow);
                textC.setBackground(Color.yellow);
                textD.setBackground(Color.yellow);

                JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 10));
                panel.add(text1);
                panel.add(text2);
                panel.add(text3);
                panel.add(text4);
                panel.add(textA);
                panel.add(textB);
                panel.add(textC);
                panel.add(textD);
                panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 20, 0));
                return panel;
            }

            public JPanel scrollbarExample() {
                JPanel scrollPanel = new JPanel();
                scrollPanel.setPreferredSize(new Dimension(800, 400));

                JScrollPane scrollpane = new JScrollPane(scrollPanel);
                scrollpane.setBorder(BorderFactory.createLineBorder(Color.red));

                JPanel panel = new JPanel(new BorderLayout());
                panel.add(scrollpane);
                panel.setPreferredSize(new Dimension(400, 200));
                panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 20, 0));
                return panel;
            }
        });
    }
}
