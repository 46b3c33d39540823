/*
 * A label that watches the focus of the component it labels, and while that component holds focus
 * it swaps its foreground and background for the selected-text colors from LAFSettings and paints
 * a blended background behind non-blank text. setLabelFor detaches this listener from the
 * previously labeled component and attaches it to the new one. focusGained and focusLost set the
 * shared hasFocus flag and repaint, and getForeground, getBackground and paintComponent read that
 * flag. paintFocus is private and only set by its initializer, so it stays true.
 */
package com.rentazo.fa.view.laf;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.common.ui.NSwingUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * A label that, when a component mapped using setLabelFor has focus, paints itself with the selected
 * text background and foreground colors.
 */
public class LAFFocusLabel extends JLabel implements FocusListener {
    /**
     * Padding of 1 top, 4 left, 2 bottom and 4 right that leaves room around the text for the
     * focus background; doInit is the only place it is installed.
     */
    private Border border = BorderFactory.createEmptyBorder(1, 4, 2, 4);
    private boolean paintFocus = true;
    private boolean hasFocus = false;
    private Component focusComponent = null;  //the component to monitor

    public LAFFocusLabel() {
        doInit();
    }


    public LAFFocusLabel(String text) {
        super(text);
        doInit();
    }


    private void doInit() {
        if (paintFocus) {
            setBorder(border);
        }
    }


    @Override
    public void setLabelFor(Component c) {
        // The super call keeps JLabel's standard labelFor behavior, such as mnemonics and
        // accessibility, apart from the focus tracking below.
        super.setLabelFor(c);

        if (paintFocus) {
            //remove any existing component
            Component prev = focusComponent;
            focusComponent = null;
            if (prev != null) {
                // The removal branches mirror the add branches below, so the listener comes off
                // exactly the components it was put on; for a spinner that is only its text
                // component, not the spinner.
                if (prev instanceof JSpinner) {
                    Component prev2 = NSwingUtils.getSpinnerTextComponent((JSpinner) prev);
                    if (prev2 != null) {
                        prev2.removeFocusListener(this);
                    }
                } else if (prev instanceof JComboBox) {
                    prev.removeFocusListener(this);

                    Component prev2 = NSwingUtils.getComboBoxEditorTextField((JComboBox) prev);
                    if (prev2 != null) {
                        prev2.removeFocusListener(this);
                    }
                } else {
                    prev.removeFocusListener(this);
                }
            }

            // Passing null only detaches the old component and leaves focusComponent null.
            if (c != null) {
                focusComponent = c;

                // The spinner's focus goes to its text component, so the listener goes there; if
                // the helper returns null, no listener is added and the label never highlights.
                if (c instanceof JSpinner) {
                    Component c2 = NSwingUtils.getSpinnerTextComponent((JSpinner) c);
                    if (c2 != null) {
                        c2.addFocusListener(this);
                    }
                } else if (c instanceof JComboBox) {
                    // For a combo box the listener goes on both the box and its editor text field,
                    // since either one can hold focus.
                    c.addFocusListener(this);

                    Component c2 = NSwingUtils.getComboBoxEditorTextField((JComboBox) c);
                    if (c2 != null) {
                        c2.addFocusListener(this);
                    }
                } else {
                    c.addFocusListener(this);
                }
            }
        }
    }


    @Override
    public void focusGained(FocusEvent e) {
        // The label never registers itself, so this flag tracks the labeled component's focus, not
        // the label's own.
        hasFocus = true;
        repaint();
    }


    @Override
    public void focusLost(FocusEvent e) {
        hasFocus = false;
        repaint();
    }

    /** override foreground to use the selected text foreground color while focus is shown */
    @Override
    public Color getForeground() {
        if (paintFocus && hasFocus) {
            return LAFSettings.getSelectedTextFgColor();
        }

        return super.getForeground();
    }

    @Override
    public Color getBackground() {
        if (paintFocus && hasFocus) {
            return LAFSettings.getSelectedTextBgColor();
        }

        return super.getBackground();
    }


    @Override
    public void paintComponent(Graphics g) {
        // Blank text (null, empty or spaces only) skips the custom background, so a label without
        // text shows no highlight block; super then paints the text over it.
        if (paintFocus && hasFocus && !isEmpty(getText())) {
            // Drawing on a copy keeps the antialiasing hint out of the Graphics that
            // super.paintComponent uses.
            Graphics2D g2 = (Graphics2D) g.create();
            paintFocusBackground(g2);
            g2.dispose();
        }

        super.paintComponent(g);
    }


    /**
     * null or "" return true
     * returns true if all spaces, (paints background if any char other than space is found)
     *
     * @param text
     */
    private boolean isEmpty(String text) {
        if (text == null || text.length() == 0) {
            return true;
        }

        // Only ' ' counts as blank, so a text of tabs or other whitespace still gets the
        // background.
        for (int x = 0; x < text.length(); x++) {
            char ch = text.charAt(x);
            if (ch != ' ') {
                return false;
            }
        }

        return true;
    }


    private void paintFocusBackground(Graphics2D g2) {
        int w = getWidth();
        int h = getHeight();
        // A label under 8 pixels wide or tall gets no focus background at all.
        if (w < 8 || h < 8) {
            return;
        }

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        HashMap<String, Object> map = new HashMap<>();
        map.put("IsFocusLabel", Boolean.TRUE);
        ColoredButtonUtil.paintBlendedBackground(g2, LAFSettings.getSelectedTextBgColor(), 0, 0, w, h, false, false, true, map);
    }


    /** test main */
    public static void main(String args[]) {
        // Theme failures are swallowed so that the demo still opens under the current look and
        // feel.
        try {
            LookAndFeelUtil.setLookAndFeel(LAFThemeFactory.getPredefinedTheme("theme.default.SandAndSea"));
        } catch (Exception e) {
        }

        JPanel panel = new JPanel(new FormLayout("50px:grow, default, 10px, default, 50px:grow", "50px:grow, default, 5px, default, 50px:grow"));
        JLabel label1 = new LAFFocusLabel("Focus Label 1");
        JLabel label2 = new LAFFocusLabel("Focus Label 2");
        JTextField field1 = new JTextField(15);
        JTextField field2 = new JTextField(15);

        // Each label is bound to the field placed below it, so tabbing between the fields moves
        // the highlight from one label to the other.
        label1.setLabelFor(field1);
        label2.setLabelFor(field2);

        panel.add(label1, "2,2");
        panel.add(field1, "2,4");
        panel.add(label2, "4,2");
        panel.add(field2, "4,4");

        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().setLayout(new FormLayout("5dlu, fill:default:grow, 5dlu", "5dlu, fill:default:grow, 5dlu"));
        frame.getContentPane().add(panel, "2,2");
        frame.pack();
        frame.setLocation(800, 300);
        frame.setVisible(true);
    }
}
