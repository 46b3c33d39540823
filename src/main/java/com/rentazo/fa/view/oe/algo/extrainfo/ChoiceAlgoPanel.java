/*
 * Edits a parameter's entry value by picking one of a fixed list of strings. The constructor
 * preselects the stored value, and applyParameters writes the current pick back into the same
 * ParameterValueExtraInfo.
 */
package com.rentazo.fa.view.oe.algo.extrainfo;

import com.rentazo.fa.data.oe.algo.AlgoBatchEditParameter;
import com.rentazo.fa.data.oe.algo.extrainfo.ParameterValueExtraInfo;
import com.rentazo.fa.view.oe.algo.AlgoBatchEditInfo;

import javax.swing.JComboBox;

public class ChoiceAlgoPanel extends AlgoPanel {
    final JComboBox<String> comboBox;

    public ChoiceAlgoPanel(String title, String ary[], AlgoBatchEditInfo batchEditInfo) {
        super(title, batchEditInfo);
        AlgoBatchEditParameter batchParameter = batchEditInfo.getBatchEditParameter();
        ParameterValueExtraInfo pvalue = (ParameterValueExtraInfo) batchParameter.getParameter();
        String defaultValue = pvalue.getEntryValue();

        comboBox = new JComboBox<String>(ary);
        // A stored value that matches none of the strings in ary leaves the combo box on its
        // default selection rather than failing.
        comboBox.setSelectedItem(defaultValue);
        add(comboBox, "pushx, growx, wrap");
    }

    private String getSelectedChoice() {
        int selectedIndex = comboBox.getSelectedIndex();

        // No selection, as with an empty ary, is stored as an empty string rather than null.
        if (selectedIndex < 0)
            return "";

        return comboBox.getItemAt(selectedIndex);
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    void applyParameters() {
        AlgoBatchEditParameter batchParameter = batchEditInfo.getBatchEditParameter();
        ParameterValueExtraInfo pvalue = (ParameterValueExtraInfo) batchParameter.getParameter();
        pvalue.setEntryValue(getSelectedChoice());
    }

}
