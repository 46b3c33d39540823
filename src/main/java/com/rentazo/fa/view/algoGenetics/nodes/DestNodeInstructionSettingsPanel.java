/*
 * Provides the dialog body for the instruction field: leave the field unchanged, or change it to a
 * sub-destination picked from a combo box. At construction the combo is filled from the node's
 * destination with listed and OTC sub-destinations, without duplicates, in comparator order.
 * setSetting then selects the radio button and value from a stored setting string, and getSetting
 * builds the new string from the current choice.
 */
package com.rentazo.fa.view.algoGenetics.nodes;

import com.rentazo.fa.data.algoGenetics.AGInputParameter;
import com.rentazo.fa.data.algoGenetics.DestNodeData;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEFieldComparator;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEServerConnection;

import java.util.Collections;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;

import org.wonderly.awt.Packer;

public class DestNodeInstructionSettingsPanel extends DestNodeSettingsPanel {
    /**
     * Starts on "unchanged", so a panel that never receives setSetting reports the unchanged
     * setting.
     */
    private final JRadioButton btnUnchanged = new JRadioButton(DestNode.LABEL_UNCHANGED, true);
    private final JRadioButton btnChangeTo = new JRadioButton(DestNode.LABEL_CHANGETO);
    private final JComboBox cboInstruction = new JComboBox();

    public DestNodeInstructionSettingsPanel(AGViewNode destNode, String name, int fieldId) {
        super(destNode, name, fieldId);

        // Fills the combo model before init wraps the combo in an InputtableField and lays it out.
        setInstructions();
        init();
    }

    protected void init() {
        ButtonGroup bg = new ButtonGroup();
        bg.add(this.btnUnchanged);
        bg.add(this.btnChangeTo);

        Packer p = new Packer(this);
        int row = 0;
        p.add(this.btnUnchanged).gridx(0).gridy(row).west();
        row++;
        p.add(this.btnChangeTo).gridx(0).gridy(row);
        p.add(new InputtableField(this.cboInstruction).activate(this.destNode)).gridx(1);
        setBorder(BorderFactory.createTitledBorder(this.name));
    }

    @Override
    public String getSetting() {
        // Builds "fieldId:" plus the unchanged token, or plus the fixed-value token, ":" and the
        // chosen item. A null selection counts as unchanged. For example, fieldId 173 with item X
        // gives "173:" + fixed token + ":X".
        String setting = String.valueOf(this.fieldId) + ":";
        if (this.btnUnchanged.isSelected() || this.cboInstruction.getSelectedItem() == null) {
            setting += DestNodeData.SETTING_UNCHANGED;
        } else {
            setting += DestNodeData.SETTING_FIXED_VALUE + ":" + (String) this.cboInstruction.getSelectedItem();
        }
        return setting;
    }

    @Override
    public void setSetting(String setting) {
        String[] tokens = DestNodeData.parseFieldSetting(setting);

        // The field id is replaced by the id inside the setting string.
        this.fieldId = Integer.parseInt(tokens[0]);

        String type = tokens[1];

        if (DestNodeData.SETTING_UNCHANGED.equals(type)) {
            this.btnUnchanged.setSelected(true);
        } else {
            // Any setting other than unchanged is read as having a value in tokens[2].
            String value = tokens[2];

            this.btnChangeTo.setSelected(true);

            // An input parameter reference is not in the sub-destination list. A non-editable
            // JComboBox ignores setSelectedItem for an item missing from its list, so the combo is
            // made editable to show the reference.
            if (AGInputParameter.isInputParameterReference(value)) {
                this.cboInstruction.setEditable(true);
            }
            this.cboInstruction.setSelectedItem(value);
        }

    }

    private void setInstructions() {
        DestNodeData data = (DestNodeData) this.destNode.getDataNode();

        OEDestinations destinations = OEServerConnection.getDestinations();

        if (destinations != null) {
            // The lookup uses the broker (getDest), not the strategy name that DestNode.getName
            // may return.
            OEFieldDestination destField = destinations.findDestination(data.getDest());

            Vector<String> subDestinations = new Vector<String>();

            subDestinations = destinations.findSubDestinations(destField, OEDestinations.SUBDEST_LISTED);

            Vector<String> otcSubDestinations = new Vector<String>();

            otcSubDestinations = destinations.findSubDestinations(destField, OEDestinations.SUBDEST_OTC);

            // Appends OTC sub-destinations that are not already listed, so each name appears once.
            for (String subDest : otcSubDestinations) {
                if (!subDestinations.contains(subDest)) {
                    subDestinations.add(subDest);
                }
            }

            Collections.sort(subDestinations, new OEFieldComparator());

            this.cboInstruction.setModel(new DefaultComboBoxModel<String>(subDestinations));
        }
    }
}
