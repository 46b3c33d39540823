/*
 * Edits a whole-number parameter in an IntegerField. The constructor may adopt the entry's
 * lower-cased title, picks a 0 to 100 bounded format when the title field mentions a percentage,
 * binds Enter to the panel's OK action and shows the stored value. applyParameters converts the
 * field's text back into the stored string, or stores an empty string for an empty field.
 */
package com.rentazo.fa.view.oe.algo.extrainfo;

import com.google.common.base.Strings;
import com.rentazo.fa.data.oe.OEDestinationExtraInfoEntry;
import com.rentazo.fa.data.oe.algo.AlgoBatchEditParameter;
import com.rentazo.fa.data.oe.algo.extrainfo.ParameterValueExtraInfo;
import com.rentazo.fa.view.common.ui.DecimalFormatAllowUnspecified;
import com.rentazo.fa.view.common.ui.DecimalFormatBounded;
import com.rentazo.fa.view.common.ui.IntegerField;
import com.rentazo.fa.view.oe.algo.AlgoBatchEditInfo;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class IntegerAlgoPanel extends AlgoPanel {
    private IntegerField integerField;

    IntegerAlgoPanel(String title, AlgoBatchEditInfo batchEditInfo) {
        super(title, batchEditInfo);
        AlgoBatchEditParameter batchParameter = batchEditInfo.getBatchEditParameter();
        ParameterValueExtraInfo pvalue = (ParameterValueExtraInfo) batchParameter.getParameter();
        OEDestinationExtraInfoEntry entry = pvalue.getEntry();
        
        // A null or empty entry title keeps the constructor's title; otherwise the lower-cased
        // entry title is set, for example "Max Qty" becomes "max qty".
        String newTitle = Strings.nullToEmpty(entry.getTitle()).toLowerCase();
        if (!newTitle.isEmpty()) {
            setTitle(newTitle);
        }

        // "%" or a lower-case "percent" in the title field selects the "#" pattern bounded to 0 to
        // 100. Any other title uses the plain "#" pattern without those bounds.
        if (title.contains("%") || title.contains("percent")) {
            integerField = new IntegerField(new DecimalFormatBounded("#", 0.0, 100.0, true));
        } else {
            integerField = new IntegerField(new DecimalFormatAllowUnspecified("#"));
        }

        integerField.setColumns(6);

        ActionMap amap = integerField.getActionMap();
        InputMap imap = integerField.getInputMap(JComponent.WHEN_FOCUSED);

        // Enter confirms only while the field has focus, through the same doOkAction path as the
        // other panels.
        amap.put("enterKey", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                doOkAction();
            }
        });

        KeyStroke enterKey = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false);
        imap.put(enterKey, "enterKey");

        add(integerField, "growx, pushx, wrap");

        batchParameter = batchEditInfo.getBatchEditParameter();
        pvalue = (ParameterValueExtraInfo) batchParameter.getParameter();
        String value = Strings.nullToEmpty(pvalue.getEntryValue());

        integerField.setText(value);
    }

    @Override
    void applyParameters() {
        String newValue = "";

        String fieldText = integerField.getText();
        // The stored string is Integer.toString of getInt's result, so if getInt yields 7 for a
        // typed "007", "7" is stored.
        if (fieldText.length() > 0) {
            newValue = Integer.toString(integerField.getInt());
        }

        AlgoBatchEditParameter batchParameter = batchEditInfo.getBatchEditParameter();
        ParameterValueExtraInfo pvalue = (ParameterValueExtraInfo) batchParameter.getParameter();
        pvalue.setEntryValue(newValue);
    }
}
