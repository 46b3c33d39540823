/*
 * Edits a time value as three parts side by side: a type combo (Now, Close or Fixed), a sign combo
 * and a free text field. setTime splits a string such as "Close - 10" into these parts, and
 * getTime joins them back. The type combo's listener disables the sign for Now and hides it for
 * Fixed.
 */
package com.rentazo.fa.view.algoGenetics;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FlexTimePanel extends JPanel {
    public static final String NOW = "Now";
    public static final String CLOSE = "Close";
    public static final String FIXED = "Fixed";
    public static final String PLUS = "+";
    public static final String MINUS = "-";
    public static final String SPACE = " ";

    private JComboBox timeCombo;
    private JComboBox pmCombo;
    private JTextField timeTextField;

    public FlexTimePanel() {
        this(null);
    }

    public FlexTimePanel(String time) {
        // BoxLayout places children left to right in the order they are added, so the BorderLayout
        // constraints passed to add below have no effect on position.
        BoxLayout layout = new BoxLayout(this, BoxLayout.X_AXIS);
        setLayout(layout);

        Vector<String> timeList = new Vector<String>();
        timeList.add(NOW);
        timeList.add(CLOSE);
        timeList.add(FIXED);

        timeCombo = new JComboBox(timeList);
        // Index 0 is selected before the listener is attached, while pmCombo is still null, so no
        // listener runs at this point.
        timeCombo.setSelectedIndex(0);
        timeCombo.setPreferredSize(new Dimension(60, 10));

        timeCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Each selection first restores the sign combo, so nothing carries over from the
                // previous type: Now then disables it, since getTime always writes a plus, and
                // Fixed hides it.
                pmCombo.setEnabled(true);
                pmCombo.setVisible(true);

                if (NOW.equals(timeCombo.getSelectedItem())) {
                    pmCombo.setEnabled(false);
                } else if (FIXED.equals(timeCombo.getSelectedItem())) {
                    pmCombo.setVisible(false);
                }
            }
        });


        Vector<String> pmList = new Vector<String>();
        pmList.add(PLUS);
        pmList.add(MINUS);
        pmCombo = new JComboBox(pmList);
        pmCombo.setSelectedIndex(0);
        pmCombo.setPreferredSize(new Dimension(35, 10));

        timeTextField = new JTextField();

        add(timeCombo, BorderLayout.WEST);
        add(pmCombo, BorderLayout.CENTER);
        add(timeTextField, BorderLayout.EAST);

        if (time != null) {
            setTime(time);
        }
    }

    @Override
    public void setFont(Font font) {
        // Swing's JPanel constructor sets the font while installing look-and-feel defaults, before
        // these fields exist, so that early call is skipped. Later calls pass the font only to the
        // three children.
        if (timeCombo != null) {
            timeCombo.setFont(font);
            pmCombo.setFont(font);
            timeTextField.setFont(font);
        }
    }

    public void setTimeType(String timeType) {
        timeCombo.setSelectedItem(timeType);
    }

    public String getTimeType() {
        return timeCombo.getSelectedItem().toString();
    }

    public void setPM(String pm) {
        pmCombo.setSelectedItem(pm);
    }

    public String getPM() {
        return pmCombo.getSelectedItem().toString();
    }

    public void setTimeText(String text) {
        timeTextField.setText(text);
    }

    public String getTimeText() {
        return timeTextField.getText();
    }

    public void setTime(String time) {
        // The string must start with the type word. The number begins two characters after the
        // sign, skipping the sign and one space, e.g. "Now + 15" has '+' at 4 and yields "15".
        if (time.startsWith(NOW)) {
            setTimeType(NOW);

            int pIndex = time.indexOf(PLUS);
            setPM(PLUS);
            setTimeText("");
            if (pIndex >= 0) {
                setTimeText(time.substring(pIndex + 2));
            }
        } else if (time.startsWith(CLOSE)) {
            setTimeType(CLOSE);

            int pIndex = time.indexOf(PLUS);
            int mIndex = time.indexOf(MINUS);

            // Minus is checked before plus: "Close - 10" gives MINUS and "10", while plain "Close"
            // gives PLUS and empty text.
            if (mIndex >= 0) {
                setPM(MINUS);
                setTimeText(time.substring(mIndex + 2));
            } else {
                setPM(PLUS);
                setTimeText("");
                if (pIndex >= 0) {
                    setTimeText(time.substring(pIndex + 2));
                }
            }
        } else {
            // Any other string is kept whole as the text, e.g. "09:30".
            setTimeType(FIXED);
            setTimeText(time);
        }
    }

    /**
     * An empty text field drops the sign, so Close with '-' and no text returns just "Close".
     */
    public String getTime() {
        String time = "";

        String type = getTimeType();

        if (NOW.equals(type)) {
            if (getTimeText().length() > 0) {
                time = NOW + " " + PLUS + " " + getTimeText();
            } else {
                time = NOW;
            }
        } else if (CLOSE.equals(type)) {
            if (getTimeText().length() > 0) {
                time = CLOSE + SPACE + getPM() + SPACE + getTimeText();
            } else {
                time = CLOSE;
            }
        } else {
            time = getTimeText();
        }

        return time;
    }
}
