/*
 * A small "?" button that, when clicked, shows its title and help text in an information dialog,
 * at a fixed scaled size.
 */
package com.rentazo.fa.view;

import com.rentazo.util.ScaleUtil;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Class for "?" icon which launches an information popup when clicked
 * <p/>
 */
public class HelpButton extends JButton {

    String title;
    String helpText;

    /**
     * Returned by getPreferredSize, so layouts keep the button square at 18 scaled pixels whatever
     * the icon's size.
     */
    Dimension prefSize = new Dimension(ScaleUtil.deriveSize(18), ScaleUtil.deriveSize(18));
    /**
     * Static, so the icon is loaded once and shared by every HelpButton.
     */
    static final Icon questionIcon = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/gquestion.svg", 12);

    public HelpButton(String title, String helpText) {
        super(questionIcon);
        this.title = title;
        this.helpText = helpText;
        // The listener reads the fields at click time, so later changes to title or helpText show
        // in the dialog.
        this.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Wrapping the text in HTML lets the JLabel render any markup in helpText.
                JLabel label = new JLabel("<html><body><p>" + HelpButton.this.helpText + "</p></body></html>");
                JOptionPane.showMessageDialog(HelpButton.this, label, HelpButton.this.title, JOptionPane.INFORMATION_MESSAGE);
            }
        });
    }

    @Override
    public Dimension getPreferredSize() {
        return prefSize;
    }

}
