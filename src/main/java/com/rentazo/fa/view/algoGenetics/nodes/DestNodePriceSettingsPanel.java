/*
 * Builds the settings panel for a destination node's price, with four exclusive modes. The price
 * can stay unchanged, be based on the order (a math option plus an offset), be based on the market
 * (a PriceOffsetConfigure value), or be a fixed value. Item listeners on the radio buttons enable
 * only the inputs of the chosen mode. getSetting writes the state as a "fieldId:type:value"
 * string, with the order-based value packed as "option;offset". setSetting parses that string back
 * and selects the matching button, which fires the listeners and so also fixes the enabled inputs.
 */
package com.rentazo.fa.view.algoGenetics.nodes;

import com.rentazo.fa.data.algoGenetics.AGDataNode;
import com.rentazo.fa.data.algoGenetics.AGInputParameter;
import com.rentazo.fa.data.algoGenetics.DestNodeData;
import com.rentazo.fa.data.algoGenetics.documents.AGFloatDocument;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.AlgoGeneticsLangBundle;
import com.rentazo.fa.view.PriceOffsetConfigure;
import com.rentazo.resources.ResourceHandler;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.wonderly.awt.Packer;

/**
 * Creates the panel for the price settings of the destination view.
 */
public class DestNodePriceSettingsPanel extends DestNodeSettingsPanel {
    /**
     * Labels are read from the bundle once, when the class loads, and shared by all instances.
     */
    private final static ResourceHandler stringBundle = Resource.getResource(AlgoGeneticsLangBundle.class);
    public final static String LABEL_ORDER = stringBundle.getString("DNPSP_BasedOnOrder");
    public final static String LABEL_MARKET = stringBundle.getString("DNPSP_BasedOnMarket");
    public final static String LABEL_FIXED = stringBundle.getString("DNPSP_FixedValue");
    private final JRadioButton btnUnchanged;
    private final JRadioButton btnOrder;
    private final JRadioButton btnMarket;
    private final JRadioButton btnFixed;

    private final JComboBox cboMath;
    private final JTextField txtOffset;
    private final PriceOffsetConfigure poc;
    private final JTextField txtValue;
    /**
     * Wrappers around the offset, market and fixed inputs; enabling goes through them, not through
     * the raw fields.
     */
    private InputtableField input1;
    private InputtableField input2;
    private InputtableField input3;

    /**
     * Initializes the class and loads the components.
     * 
     * @param _destNode
     *            the associated viewnode (for displaying any invalid defaults)
     * @param _name
     *            the field name
     * @param _fieldId
     *            the field id
     */
    public DestNodePriceSettingsPanel(AGViewNode _destNode, String _name, int _fieldId) {
        super(_destNode, _name, _fieldId);
        btnUnchanged = new JRadioButton(DestNode.LABEL_UNCHANGED, true);
        btnOrder = new JRadioButton(LABEL_ORDER);
        btnMarket = new JRadioButton(LABEL_MARKET);
        btnFixed = new JRadioButton(LABEL_FIXED);
        cboMath = new JComboBox(AGDataNode.MATH_OPTIONS);
        txtOffset = new JTextField(5);
        poc = new PriceOffsetConfigure(false);
        txtValue = new JTextField(5);

        final ButtonGroup bg = new ButtonGroup();
        bg.add(btnUnchanged);
        bg.add(btnOrder);
        bg.add(btnMarket);
        bg.add(btnFixed);

        // These wrappers must exist before enableFields runs below, because it dereferences all
        // three.
        input1 = new InputtableField(txtOffset, AGInputParameter.DataType.DOUBLE).activate(destNode);
        input2 = new InputtableField(poc, AGInputParameter.DataType.DOUBLE).activate(destNode);
        input3 = new InputtableField(txtValue, AGInputParameter.DataType.DOUBLE).activate(destNode);

        txtOffset.setDocument(new AGFloatDocument());
        txtValue.setDocument(new AGFloatDocument());

        // Index 1 of MATH_OPTIONS is the default option for order-based prices.
        cboMath.setSelectedIndex(1);
        // All inputs start disabled to match the preselected Unchanged button, since no item event
        // fires for that initial state.
        enableFields(false, false, false); // disable all
        Packer p = new Packer(this);
        int row = 0;
        p.add(btnUnchanged).gridx(0).gridy(row).west();
        row++;
        p.add(btnOrder).gridx(0).gridy(row);
        p.add(new JLabel(name + ": ")).gridx(1);
        p.add(cboMath).gridx(2);
        p.add(input1).gridx(3);
        row++;
        p.add(btnMarket).gridx(0).gridy(row);
        p.add(input2).gridx(1).gridw(3);
        row++;
        p.add(btnFixed).gridx(0).gridy(row).gridw(1);
        p.add(input3).gridx(1).gridw(3);

        setBorder(BorderFactory.createTitledBorder(name));

        // Each listener ignores whether its event is a select or a deselect. A ButtonGroup
        // deselects the old button, firing its event, before it selects the new one. So the newly
        // selected button's call runs last and decides which inputs end up enabled.
        btnUnchanged.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent evt) {
                enableFields(false, false, false);
            }
        });
        btnOrder.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent evt) {
                enableFields(true, false, false);
            }
        });
        btnMarket.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent evt) {
                enableFields(false, true, false);
            }
        });
        btnFixed.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent evt) {
                enableFields(false, false, true);
            }
        });
    }

    /**
     * Enables or disables controls based on the selected radio button
     */
    private void enableFields(final boolean _isOrder, final boolean _isMarket, final boolean _isFixed) {
        cboMath.setEnabled(_isOrder);
        input1.setEnabled(_isOrder);
        input2.setEnabled(_isMarket);
        input3.setEnabled(_isFixed);
    }

    /**
     * Returns the setting that should be saved in the datanode eg fieldID:SETTING_FIXED_VALUE:1.00
     * 
     * @return the setting that should be saved in the datanode
     */
    @Override
    public String getSetting() {
        // Example: order-based with option M and offset "0.5" on fieldId 5 gives "5:" +
        // order-based marker + ":M;0.5". Texts are written as typed, so an empty fixed value gives
        // a trailing empty value.
        final StringBuilder setting = new StringBuilder(fieldId + ":");
        if (btnUnchanged.isSelected()) {
            setting.append(DestNodeData.SETTING_UNCHANGED);
        } else if (btnFixed.isSelected()) {
            setting.append(DestNodeData.SETTING_FIXED_VALUE + ":" + txtValue.getText());
        } else if (btnMarket.isSelected()) {
            setting.append(DestNodeData.SETTING_MARKET_BASED + ":" + poc.getValue());
        } else if (btnOrder.isSelected()) {
            setting.append(DestNodeData.SETTING_ORDER_BASED + ":" +
                    cboMath.getSelectedItem() + ";" + txtOffset.getText());
        }
        return setting.toString();
    }

    /**
     * Set up the panel according to the price setting in the datanode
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
        } else if (DestNodeData.SETTING_MARKET_BASED.equals(type)) {
            btnMarket.setSelected(true);
            // Selecting the button first fires the listeners, so the market input is already
            // enabled when its value is set.
            poc.setValue(tokens[2]);
        } else if (DestNodeData.SETTING_ORDER_BASED.equals(type)) {
            btnOrder.setSelected(true);
            // Precondition: the value must contain ';', or substring(0, -1) throws. Example:
            // "M;0.5" gives idx2 = 1, option "M" and offset "0.5". Only the first ';' splits, so
            // any later ones stay in the offset.
            final int idx2 = tokens[2].indexOf(";");
            // On a non-editable combo, an option not in MATH_OPTIONS leaves the current selection
            // unchanged.
            cboMath.setSelectedItem(tokens[2].substring(0, idx2));
            txtOffset.setText(tokens[2].substring(idx2 + 1));
        } else if (DestNodeData.SETTING_FIXED_VALUE.equals(type)) {
            btnFixed.setSelected(true);
            // An unrecognised type matches no branch and leaves the buttons and inputs as they
            // were; only fieldId is updated.
            txtValue.setText(tokens[2]);
        }
    }
}
