package com.rentazo.fa.view.algoGenetics.nodes;

import javax.swing.JPanel;

/**
 * Base class for other setting panels.
 */
public abstract class DestNodeSettingsPanel extends JPanel {
    /**
     * Package-private so subclasses can read destNode and name while building controls. setSetting
     * overwrites fieldId.
     */
    AGViewNode destNode;
    String name;
    int fieldId;

    /**
     * Initializes the basic setting information.
     * 
     * @param _destNode
     *            the associated viewnode (for displaying any invalid defaults)
     * @param _name
     *            the field name
     * @param _fieldId
     *            the field id
     */
    public DestNodeSettingsPanel(AGViewNode _destNode, String _name, int _fieldId) {
        destNode = _destNode;
        name = _name;
        fieldId = _fieldId;
    }

    /**
     * Returns the setting that should be saved in the datanode eg fieldID:SETTING_FIXED_VALUE:value
     * 
     * @return the setting that should be saved in the datanode
     */
    public abstract String getSetting();

    /**
     * Set up the panel according to the setting in the datanode
     * 
     * @param _setting
     *            the setting that is loaded from the datanode
     */
    public abstract void setSetting(String _setting);
}
