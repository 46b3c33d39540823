/*
 * Edits a free-text parameter in a single text field sized by the caller's column count and
 * optionally right-aligned. Enter triggers the panel's OK action, and applyParameters writes the
 * trimmed text back into the parameter's entry value.
 */
package com.rentazo.fa.view.oe.algo.extrainfo;

import com.google.common.base.Strings;
import com.rentazo.fa.data.oe.algo.AlgoBatchEditParameter;
import com.rentazo.fa.data.oe.algo.extrainfo.ParameterValueExtraInfo;
import com.rentazo.fa.view.oe.algo.AlgoBatchEditInfo;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Free-text editor. Like the other panels, it starts with the stored value, so confirming without
 * typing keeps it.
 */
public class TextAlgoPanel extends AlgoPanel {
    private JTextField textField = new JTextField();

    TextAlgoPanel(String title, int columns, AlgoBatchEditInfo batchEditInfo, boolean isRightAlign) {
        super(title, batchEditInfo);
        // The column count sets the field's preferred width in characters; it does not limit how
        // much text can be typed.
        textField.setColumns(columns);

        if (isRightAlign)
            textField.setHorizontalAlignment(JTextField.RIGHT);

        ActionMap amap = textField.getActionMap();
        InputMap imap = textField.getInputMap(JComponent.WHEN_FOCUSED);

        // Bound under WHEN_FOCUSED, so Enter confirms through doOkAction only while this field has
        // focus.
        amap.put("enterKey", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                doOkAction();
            }
        });

        KeyStroke enterKey = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false);
        imap.put(enterKey, "enterKey");

        add(textField, "pushx, growx, wrap");

        ParameterValueExtraInfo pvalue = (ParameterValueExtraInfo) batchEditInfo.getBatchEditParameter().getParameter();
        // A null stored value shows as an empty field, so the field never starts with the text
        // "null".
        textField.setText(Strings.nullToEmpty(pvalue.getEntryValue()));
    }

    @Override
    void applyParameters() {
        String newValue = textField.getText();
        // Trimming stores "  abc " as "abc", and input made only of spaces becomes an empty
        // string.
        newValue = newValue.trim();

        AlgoBatchEditParameter batchParameter = batchEditInfo.getBatchEditParameter();
        ParameterValueExtraInfo pvalue = (ParameterValueExtraInfo) batchParameter.getParameter();
        pvalue.setEntryValue(newValue);
    }
}
