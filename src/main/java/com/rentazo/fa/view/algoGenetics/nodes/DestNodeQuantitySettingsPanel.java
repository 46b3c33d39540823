package com.rentazo.fa.view.algoGenetics.nodes;

import com.rentazo.fa.data.algoGenetics.AGInputParameter;
import com.rentazo.fa.data.algoGenetics.DestNodeData;
import com.rentazo.fa.data.algoGenetics.documents.AGIntegerDocument;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.wonderly.awt.Packer;

/**
 * Lets a destination node keep the quantity or fix it to the value typed in txtQuantity, which
 * uses an integer document.
 */
public class DestNodeQuantitySettingsPanel extends DestNodeSettingsPanel {
    private final JRadioButton btnUnchanged;
    private final JRadioButton btnChangeTo;
    private final JTextField txtQuantity;

    /**
     * Initializes the class.
     * 
     * @param _destNode
     *            the associated viewnode (for displaying any invalid defaults)
     * @param _name
     *            the field name
     * @param _fieldId
     *            the field id
     */
    public DestNodeQuantitySettingsPanel(AGViewNode _destNode, String _name, int _fieldId) {
        super(_destNode, _name, _fieldId);
        // Starts as unchanged, so a fresh panel saves SETTING_UNCHANGED.
        btnUnchanged = new JRadioButton(DestNode.LABEL_UNCHANGED, true);
        btnChangeTo = new JRadioButton(DestNode.LABEL_CHANGETO);
        txtQuantity = new JTextField(5);
        init();
    }

    /**
     * Adds the components to the panel.
     */
    protected void init() {
        final ButtonGroup bg = new ButtonGroup();
        bg.add(btnUnchanged);
        bg.add(btnChangeTo);
        txtQuantity.setDocument(new AGIntegerDocument());
        Packer p = new Packer(this);
        int row = 0;
        p.add(btnUnchanged).gridx(0).gridy(row).west();
        row++;
        p.add(btnChangeTo).gridx(0).gridy(row);
        p.add(new InputtableField(txtQuantity, AGInputParameter.DataType.INTEGER).activate(destNode)).gridx(1);
        setBorder(BorderFactory.createTitledBorder(name));
    }

    /**
     * Returns the setting that should be saved in the datanode eg fieldID:SETTING_FIXED_VALUE:100
     * 
     * @return the setting that should be saved in the datanode
     */
    @Override
    public String getSetting() {
        String setting = fieldId + ":";
        if (btnUnchanged.isSelected()) {
            setting += DestNodeData.SETTING_UNCHANGED;
        } else {
            // The text is stored as typed. An empty field leaves nothing after the last ':'.
            setting += DestNodeData.SETTING_FIXED_VALUE + ":" + txtQuantity.getText();
        }
        return setting;
    }

    /**
     * Set up the panel according to the quantity setting in the datanode
     * 
     * @param _setting
     *            the setting loaded from the datanode
     */
    @Override
    public void setSetting(String _setting) {
        final String[] tokens = DestNodeData.parseFieldSetting(_setting);
        fieldId = Integer.parseInt(tokens[0]);
        final String type = tokens[1];
        // Every type other than unchanged is read as a fixed value, so tokens[2] must be present.
        if (DestNodeData.SETTING_UNCHANGED.equals(type)) {
            btnUnchanged.setSelected(true);
        } else {
            final String value = tokens[2];
            btnChangeTo.setSelected(true);
            txtQuantity.setText(value);
        }
    }
}
