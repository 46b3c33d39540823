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

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;

/**
 * A checkbox that, upon having focus, or when a component mapped using setLabelFor has focus,
 * paints itself with the selected text background and foreground colors.
 */
public class LAFFocusCheckBox extends JCheckBox implements FocusListener {
    private boolean paintFocus = true;
    private boolean hasFocus = false;
    private Component focusComponent = null;  //the component to monitor

    private boolean thisFocusListenerAdded = false; //true when this listener is also registered on the checkbox itself

    public LAFFocusCheckBox() {
        doInit();
    }


    public LAFFocusCheckBox(String text) {
        super(text);
        doInit();
    }


    private void doInit() {
        // Not opaque, so the UI never fills the bounds with the background; the only background
        // shown is the blended focus background from paintComponent.
        setOpaque(false);
    }


    /**
     * tells the label to monitor the focus of the given component (added focus listener to c); when c gets focus,
     * the label will change its forground and background to the highlighted colors.  The label will
     * also highlight if this checkbox has focus
     */
    public void setLabelFor(Component c) {
        setLabelFor(c, true);
    }

    /**
     * tells the label to monitor the focus of the given component (added focus listener to c); when c gets focus,
     * the label will change its forground and background to the highlighted colors.
     *
     * @param c                               the component whose focus we're monitoring
     * @param paintFocusIfCheckboxHasFocus    if true, paint the focus colors when this checkbox has focus
     */
    public void setLabelFor(Component c, boolean paintFocusIfCheckboxHasFocus) {
        // Stored before the listeners are rewired, because the self listener added below is always
        // registered and focusGained reads this flag to ignore the checkbox's own focus.
        paintFocus = paintFocusIfCheckboxHasFocus;

        //remove any existing component
        Component prev = focusComponent;
        focusComponent = null;
        if (prev != null) {
            //this focus listener was registered to label, remove it
            if (thisFocusListenerAdded) {
                removeFocusListener(this);
                thisFocusListenerAdded = false;
            }

            // The removal branches must mirror the add branches below, or a listener stays on a
            // component no longer mapped.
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

        // A null component only unmaps; the checkbox then stops listening to itself as well.
        if (c != null) {
            focusComponent = c;
            // Registered even when paintFocus is false; focusGained filters out the checkbox's own
            // focus in that case.
            addFocusListener(this);
            thisFocusListenerAdded = true;

            // Only the spinner's text component is listened to. If it is null, the spinner's focus
            // is never tracked.
            if (c instanceof JSpinner) {
                Component c2 = NSwingUtils.getSpinnerTextComponent((JSpinner) c);
                if (c2 != null) {
                    c2.addFocusListener(this);
                }
            } else if (c instanceof JComboBox) {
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


    /**
     * sets whether this label will paint its focus colors when the label has focus,
     * or only if the component, mapped via setLabelFor, has focus
     * <pre>
     * true = if the checkbox has focus, then it will paint the focused color
     * false = if this checkbox has focus, then it shouldn't paint the focused colors, we're only interested in focus state of other component
     * </pre>
     *
     * @param paintFocusIfCheckboxHasFocus
     *          true paint when this component has focus, false if only the component, mapped via
     *          {@link #setLabelFor(java.awt.Component)} has focus
     */
    public void setPaintLabelFocus(boolean paintFocusIfCheckboxHasFocus) {
        //update focus listener according to paintFocusIfCheckboxHasFocus
        paintFocus = paintFocusIfCheckboxHasFocus;

        // This can add the self listener even when no component is mapped.
        if (!paintFocusIfCheckboxHasFocus) {
            if (thisFocusListenerAdded) {
                thisFocusListenerAdded = false;
                removeFocusListener(this);
            }
        } else if (!thisFocusListenerAdded) {
            thisFocusListenerAdded = true;
            addFocusListener(this);
        }
    }


    @Override
    public void focusGained(FocusEvent e) {
        // hasFocus() is the checkbox's own AWT focus, unlike the hasFocus field. When paintFocus
        // is false, the checkbox gaining focus itself must not highlight.
        if (hasFocus() && !paintFocus) {
            hasFocus = false;
        } else {
            hasFocus = true;
        }

        repaint();
    }


    @Override
    public void focusLost(FocusEvent e) {
        // Focus moving between the checkbox and the mapped component delivers the loss before the
        // gain, so the highlight ends on.
        hasFocus = false;
        repaint();
    }

    /** override foreground to use the selected text foreground color while focus is shown */
    @Override
    public Color getForeground() {
        // The UI draws the text with getForeground(), so this override recolours it while focus is
        // shown.
        if (hasFocus) {
            return LAFSettings.getSelectedTextFgColor();
        }

        return super.getForeground();
    }

    @Override
    public Color getBackground() {
        if (hasFocus) {
            return LAFSettings.getSelectedTextBgColor();
        }

        return super.getBackground();
    }


    @Override
    public void paintComponent(Graphics g) {
        // A checkbox with blank text gets no highlight box behind its icon. The background is
        // painted first so the icon and text draw on top. A copy of the graphics keeps the
        // antialias hint out of super's painting.
        if (hasFocus && !isEmpty(getText())) {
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

        // Only ' ' counts as blank: "   " is empty, but "\t" is not.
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
        // Nothing is painted below 8 px in either dimension, e.g. a 0x0 checkbox before layout.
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
        // A failed theme load is ignored, so the test still shows in the current look and feel.
        try {
            LookAndFeelUtil.setLookAndFeel(LAFThemeFactory.getPredefinedTheme("theme.default.SandAndSea"));
        } catch (Exception e) {
        }

        JPanel panel = new JPanel(new FormLayout("50px:grow, default, 10px, default, 50px:grow", "50px:grow, default, 5px, default, 50px:grow"));
        LAFFocusCheckBox label1 = new LAFFocusCheckBox("Focus Label 1");
        LAFFocusCheckBox label2 = new LAFFocusCheckBox("Focus Label 2");
        JTextField field1 = new JTextField(15);
        JTextField field2 = new JTextField(15);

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
