/*
 * Builds the settings panel that either leaves a destination node's order type unchanged or fixes
 * it to one order type the destination supports. The constructor first asks the server connection
 * for the destination named in the node's data. It turns that destination's capability tests into
 * a sorted combo list, then lays out the radio buttons and the combo. getSetting and setSetting
 * convert the panel state to and from a "fieldId:type[:value]" string, parsed with DestNodeData.
 * Loading by display string only works once the combo has been filled, so setOrderTypes must run
 * before any setSetting call.
 */
package com.rentazo.fa.view.algoGenetics.nodes;

import com.rentazo.fa.data.algoGenetics.AGInputParameter;
import com.rentazo.fa.data.algoGenetics.DestNodeData;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEFieldComparator;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEServerConnection;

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
 * Panel for the order type field, with two radio buttons in one group and a combo holding
 * OEFieldOrderType items, or a typed input-parameter reference.
 */
public class DestNodeOrderTypeSettingsPanel extends DestNodeSettingsPanel {
    private final JRadioButton btnUnchanged;
    private final JRadioButton btnChangeTo;
    private final JComboBox cboOrderTypes;

    /**
     * Initializes the class. Sets up the order types for the destination and loads the components.
     * 
     * @param _destNode
     *            the associated viewnode (for displaying any invalid defaults)
     * @param _name
     *            the field name
     * @param _fieldId
     *            the field id
     */
    public DestNodeOrderTypeSettingsPanel(AGViewNode _destNode, String _name, int _fieldId) {
        super(_destNode, _name, _fieldId);
        btnUnchanged = new JRadioButton(DestNode.LABEL_UNCHANGED, true);
        btnChangeTo = new JRadioButton(DestNode.LABEL_CHANGETO);
        cboOrderTypes = new JComboBox();

        // The combo is filled before layout; if loading fails it keeps its empty default model,
        // and getSetting then saves "unchanged".
        setOrderTypes();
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
        p.add(new InputtableField(cboOrderTypes).activate(destNode)).gridx(1);
        setBorder(BorderFactory.createTitledBorder(name));
    }

    /**
     * Returns the setting that should be saved in the datanode eg fieldID:SETTING_FIXED_VALUE:MKT
     * 
     * @return the setting that should be saved in the datanode
     */
    @Override
    public String getSetting() {
        String setting = fieldId + ":";
        // A null selection, for example an empty list after a failed load, is saved as unchanged
        // even when "change to" is selected. Example: fieldId 7 with an item selected gives "7:" +
        // fixed-value marker + ":" + the item's toString().
        if (btnUnchanged.isSelected() || cboOrderTypes.getSelectedItem() == null) {
            setting += DestNodeData.SETTING_UNCHANGED;
        } else {
            setting += DestNodeData.SETTING_FIXED_VALUE + ":" + cboOrderTypes.getSelectedItem().toString();
        }
        return setting;
    }

    /**
     * Set up the panel according to the order type setting in the datanode
     * 
     * @param _setting
     *            the setting that is loaded from the datanode
     */
    @Override
    public void setSetting(String _setting) {
        // Precondition: token 0 must parse as an int, or a NumberFormatException is thrown; token
        // 2 is read only when the type is not "unchanged".
        String[] tokens = DestNodeData.parseFieldSetting(_setting);
        fieldId = Integer.parseInt(tokens[0]);
        final String type = tokens[1];
        if (DestNodeData.SETTING_UNCHANGED.equals(type)) {
            btnUnchanged.setSelected(true);
            return;
        }

        final String value = tokens[2];
        btnChangeTo.setSelected(true);
        // An input-parameter reference is not in the list, so the combo is made editable to show
        // it as typed text; nothing here turns editing off again.
        if (AGInputParameter.isInputParameterReference(value)) {
            cboOrderTypes.setEditable(true);
            cboOrderTypes.setSelectedItem(value);
        } else {
            OEFieldOrderType oType;
            // A linear scan matches on getDisplayString. If no item matches, the previous
            // selection stays, though the "change to" button is already selected.
            for (int i = 0; i < cboOrderTypes.getItemCount(); i++) {
                oType = (OEFieldOrderType) cboOrderTypes.getItemAt(i);
                if (oType.getDisplayString().equals(value)) {
                    cboOrderTypes.setSelectedItem(oType);
                    break;
                }
            }
        }
    }

    /**
     * Sets the ordertypes for the destination specified in the view node's data node
     */
    private void setOrderTypes() {
        // The cast is outside the try block, so a data node of another type fails the constructor
        // instead of being logged.
        final DestNodeData data = (DestNodeData) destNode.getDataNode();
        try {
            final OEDestinations destinations = OEServerConnection.getDestinations();
            final OEFieldDestination destField = destinations.findDestination(data.getDest());
            final Vector<OEFieldOrderType> orderTypeList = getOrderTypeList(destField);
            Collections.sort(orderTypeList, new OEFieldComparator());
            cboOrderTypes.setModel(new DefaultComboBoxModel(orderTypeList));
        } catch (RuntimeException e) {
            LoggerFactory.getLogger(getClass()).error("Unable to set order types", e);
        }
    }

    /**
     * Each capability test adds at most one order type, so the result has no duplicates; its order
     * does not matter because setOrderTypes sorts it afterwards.
     */
    protected Vector<OEFieldOrderType> getOrderTypeList(final OEFieldDestination _destination) {
        final Vector<OEFieldOrderType> orderTypeCollection = new Vector<OEFieldOrderType>();

        // maps the destination's capability bits to order type codes
        if (_destination.allows(8)) {
            orderTypeCollection.add(new OEFieldOrderType(0));
        }
        if (_destination.allows(16)) {
            orderTypeCollection.add(new OEFieldOrderType(1));
        }
        if (_destination.allows(64)) {
            orderTypeCollection.add(new OEFieldOrderType(2));
        }
        if (_destination.allows(524288)) {
            orderTypeCollection.add(new OEFieldOrderType(3));
        }
        if (_destination.allows(1048576)) {
            orderTypeCollection.add(new OEFieldOrderType(4));
        }
        if (_destination.allows(8192)) {
            orderTypeCollection.add(new OEFieldOrderType(32));
        }
        if (_destination.allows(4096)) {
            orderTypeCollection.add(new OEFieldOrderType(24));
        }
        if (_destination.allows2(16384)) {
            orderTypeCollection.add(new OEFieldOrderType(27));
        }
        if (_destination.allows2(32768)) {
            orderTypeCollection.add(new OEFieldOrderType(33));
        }
        if (_destination.allows2(65536)) {
            orderTypeCollection.add(new OEFieldOrderType(34));
        }
        if (_destination.allows2(67108864)) {
            orderTypeCollection.add(new OEFieldOrderType(10));
        }
        if (_destination.allows2(262144)) {
            orderTypeCollection.add(new OEFieldOrderType(17));
        }
        if (_destination.allows2(4194304)) {
            orderTypeCollection.add(new OEFieldOrderType(6));
        }
        if (_destination.allows3(16384)) {
            orderTypeCollection.add(new OEFieldOrderType(37));
        }
        return orderTypeCollection;
    }
}
