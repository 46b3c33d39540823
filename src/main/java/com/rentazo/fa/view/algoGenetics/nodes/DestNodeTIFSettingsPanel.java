package com.rentazo.fa.view.algoGenetics.nodes;

import com.rentazo.fa.data.algoGenetics.AGInputParameter;
import com.rentazo.fa.data.algoGenetics.DestNodeData;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.view.oe.OEView;

import java.util.Collections;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;

import org.slf4j.LoggerFactory;
import org.wonderly.awt.Packer;

/**
 * Lets a destination node keep the time in force or fix it to one of the destination's
 * expirations.
 */
public class DestNodeTIFSettingsPanel extends DestNodeSettingsPanel {
    private final JRadioButton btnUnchanged;
    private final JRadioButton btnChangeTo;
    private final JComboBox cboTIF;

    /**
     * Initializes the class. Sets up the TIFs for the destination and loads the components.
     * 
     * @param _destNode
     *            the associated viewnode (for displaying any invalid defaults)
     * @param _name
     *            the field name
     * @param _fieldId
     *            the field id
     */
    public DestNodeTIFSettingsPanel(AGViewNode _destNode, String _name, int _fieldId) {
        super(_destNode, _name, _fieldId);
        btnUnchanged = new JRadioButton(DestNode.LABEL_UNCHANGED, true);
        btnChangeTo = new JRadioButton(DestNode.LABEL_CHANGETO);
        cboTIF = new JComboBox();

        // Fills cboTIF before init wraps it, so the wrapped combo already holds the list.
        setTIFs();
        init();
    }

    /**
     * Adds the components to the panel.
     */
    protected void init() {
        final ButtonGroup bg = new ButtonGroup();
        bg.add(btnUnchanged);
        bg.add(btnChangeTo);
        Packer p = new Packer(this);
        int row = 0;
        p.add(btnUnchanged).gridx(0).gridy(row).west();
        row++;
        p.add(btnChangeTo).gridx(0).gridy(row);
        p.add(new InputtableField(cboTIF).activate(destNode)).gridx(1);
        setBorder(BorderFactory.createTitledBorder(name));
    }

    /**
     * Returns the setting that should be saved in the datanode eg fieldID:SETTING_FIXED_VALUE:value
     * 
     * @return the setting that should be saved in the datanode
     */
    @Override
    public String getSetting() {
        String setting = fieldId + ":";
        if (btnUnchanged.isSelected() || cboTIF.getSelectedItem() == null) {
            setting += DestNodeData.SETTING_UNCHANGED;
        } else {
            // The model holds Strings, and an editable combo returns typed text as a String, so
            // the cast holds in both cases.
            setting += DestNodeData.SETTING_FIXED_VALUE + ":" + (String) cboTIF.getSelectedItem();
        }
        return setting;
    }

    /**
     * Set up the panel according to the TIF setting in the datanode
     * 
     * @param _setting
     *            the setting that is loaded from the datanode
     */
    @Override
    public void setSetting(String _setting) {
        final String[] tokens = DestNodeData.parseFieldSetting(_setting);
        fieldId = Integer.parseInt(tokens[0]);
        final String type = tokens[1];
        if (DestNodeData.SETTING_UNCHANGED.equals(type)) {
            btnUnchanged.setSelected(true);
        } else {
            final String value = tokens[2];
            btnChangeTo.setSelected(true);
            // A parameter reference is not in the expiration list. Making the combo editable lets
            // it hold that text.
            if (AGInputParameter.isInputParameterReference(value)) {
                cboTIF.setEditable(true);
            }
            // On a combo that is not editable, a value missing from the list is ignored and the
            // previous selection stays.
            cboTIF.setSelectedItem(value);
        }
    }

    /**
     * Sets the TIFs (expirations) for the destination specified in the view node's data node
     */
    private void setTIFs() {
        // The cast requires the view node's data node to be a DestNodeData.
        final DestNodeData data = (DestNodeData) destNode.getDataNode();
        try {
            final OEDestinations destinations = OEServerConnection.getDestinations();
            final OEFieldDestination destField = destinations.findDestination(data.getDest());
            final Vector<String> expireList = OEView.getExpireList(destField);
            // Natural String order, so the expirations are sorted alphabetically.
            Collections.sort(expireList);
            cboTIF.setModel(new DefaultComboBoxModel(expireList));
        } catch (RuntimeException e) {
            LoggerFactory.getLogger(getClass()).error("Unable to set TIFs (expirations)", e);
        }
    }
}
