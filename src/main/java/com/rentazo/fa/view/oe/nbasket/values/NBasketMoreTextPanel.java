/*
 * Shows a text field for one basket attribute, paired with a check box that the caller gets
 * through getCheckBox and places itself, since the check box is never added to this panel. Ticking
 * or unticking the box enables or disables the field through actionPerformed, and setSelected and
 * setDefaults keep the two in step when changed from code. updateBasketEntry copies the field's
 * text into a BasketEntry under the attribute ID, or removes that attribute when the text is
 * empty.
 */
package com.rentazo.fa.view.oe.nbasket.values;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.OEBasketAttributeDataID;
import com.rentazo.fa.view.NPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class NBasketMoreTextPanel extends NPanel implements ActionListener {
    private final OEBasketAttributeDataID attributeID;

    /**
     * Created here but laid out by the caller; this panel only listens to its action events to
     * drive the text field's enabled state.
     */
    private final JCheckBox checkBox;

    private final JTextField textField = new JTextField();

    private CellConstraints cell = new CellConstraints();

    public NBasketMoreTextPanel(OEBasketAttributeDataID attrib_id, String name) {
        super();
        attributeID = attrib_id;
        checkBox = new JCheckBox(name, false);

        init();
    }

    private void init() {
        // One column at least 100 dlu wide, growing to the field's preferred width if that is
        // larger, and one row.
        FormLayout layout = new FormLayout("fill:[100dlu, default]", "pref");
        setLayout(layout);

        add(textField, cell.xy(1, 1));

        checkBox.addActionListener(this);
    }

    /**
     * A null default leaves the current text as it is. The field starts enabled while the check
     * box starts unticked, so the last step brings them into step.
     */
    public void setDefaults(String defVal) {
        if (defVal != null) {
            textField.setText(defVal);
        }
        setTextFieldEnabled(isSelected());
    }

    public JCheckBox getCheckBox() {
        return checkBox;
    }

    /**
     * The check box state is not consulted here; an empty field removes the attribute rather than
     * storing an empty string.
     */
    private void setBasketAttr(BasketEntry basketInfo) {
        String val = textField.getText();
        if (val != null && val.length() > 0) {
            basketInfo.setAttributeValue(attributeID, val);
        } else {
            basketInfo.removeAttribute(attributeID);
        }
    }

    public void setSelected(boolean yesno) {
        // JCheckBox.setSelected does not fire an ActionEvent, so actionPerformed will not run and
        // the field must be enabled directly on the next line.
        checkBox.setSelected(yesno);
        setTextFieldEnabled(yesno);
    }

    private void setTextFieldEnabled(boolean yesno) {
        textField.setEnabled(yesno);
    }

    public boolean isSelected() {
        return (checkBox.isSelected());
    }

    public void updateBasketEntry(BasketEntry base) {
        setBasketAttr(base);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == checkBox) {
            setTextFieldEnabled(isSelected());
        }
    }

    /**
     * Unlike setDefaults, a null here clears the field, because it is turned into an empty string.
     */
    public void setTextField(String st) {
        if (st == null) {
            st = "";
        }
        textField.setText(st);
    }
}
