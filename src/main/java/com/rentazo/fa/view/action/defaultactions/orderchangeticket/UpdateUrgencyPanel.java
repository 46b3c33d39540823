package com.rentazo.fa.view.action.defaultactions.orderchangeticket;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.OETargetUrgencyData;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.ActionUtil;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.oe.UrgencyComboBox;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * UpdateUrgencyPanel<br>
 * <p>
 * A panel used by the OEChangeTicket to update the Urgency of an action.<br>
 */
public class UpdateUrgencyPanel extends JPanel
{
    private static final ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());
    private static final String URGENCY_LABEL = theStringBundle.getString("UAP_Urgency");
    private static final String UPDATE_URGENCY_LABEL = theStringBundle.getString("UAP_Update_Urgency");

    private UrgencyComboBox urgencyCombo = null;

    //~ Constructors -----------------------------------------------------------------------------------------------------------------

    /**
     * Creates a new UpdateUrgencyPanel object with the given parameters.
     *
     * @param action the action containing the attributes to be changed
     */
    public UpdateUrgencyPanel(NeoPlugin action)
    {
        // The combo box must exist before init(), because the layout and the naming both use it.
        urgencyCombo = new UrgencyComboBox();
        init();
        updatePanelFromAction(action);
    }

    // end constructor

    //~ Methods ----------------------------------------------------------------------------------------------------------------------

    private void init()
    {
        initLayout();
        setComponentNames();
        View.changeFontStatic(this, ActionUtil.actionCreateDefaultFont);
    }

    private void initLayout()
    {
        this.setLayout(new BorderLayout());
        CellConstraints cc = new CellConstraints();
        // The field column is at least 180px and at most 250px wide. The outer columns split the
        // spare width 30/70.
        JPanel gridPane = new JPanel(new FormLayout("5dlu:grow(30), right:default, 3dlu, fill:[180px, default, 250px], 5dlu:grow(70)", // columns
                "30dlu, default, 10px")); // rows

        gridPane.add(new JLabel(URGENCY_LABEL), cc.xy(2, 2));

        gridPane.add(urgencyCombo, cc.xy(4, 2));

        NLabel headerLabel = new NLabel(UPDATE_URGENCY_LABEL);
        headerLabel.setFontBold();
        this.add(headerLabel, BorderLayout.NORTH);
        this.add(gridPane, BorderLayout.CENTER);
    }

    /**
     * Sets the component names to be used by qa
     */
    private void setComponentNames()
    {
        urgencyCombo.setName("cb.urgency");
    }

    /**
     * Updates the urgency combo box to reflect the urgency in the given action
     *
     * @param action the target action
     */
    private void updatePanelFromAction(NeoPlugin action)
    {
        // A null action or null attributes returns before the reset, so the combo box keeps its
        // initial selection.
        if (action == null)
        {
            return;
        }
        OrderAttributes attrs = (OrderAttributes) action.getAttributes();
        if (attrs == null)
        {
            return;
        }

        // With no attribute 277 the reset default stays selected.
        urgencyCombo.resetDefaultSelection();

        String wireValue;
        StringAttribute attr = (StringAttribute) (attrs.get(277));
        if (attr != null)
        {
            wireValue = attr.toString();
            if ((wireValue != null) && !wireValue.isEmpty())
            {
                // Attribute 277 holds the wire value and the combo box lists display values.
                urgencyCombo.setSelectedItem(OETargetUrgencyData.getDisplayValue(wireValue));
            }
            else
            {
                // A present but empty value clears the selection.
                urgencyCombo.setSelectedIndex(-1);
            }
        }
    }

    /**
     * Updates the given action's urgency attribute using the combo box in this panel.
     * <p>
     * Note:  If an attribute is not set it may be set to a default empty string value which could be interpreted
     * as a invalid value by certain logic in the view/actions or the database.
     *
     * @param action the action to update
     */
    public void updateActionFromPanel(NeoPlugin action)
    {
        if (action == null)
        {
            return;
        }
        try
        {
            OrderAttributes attrs = (OrderAttributes) action.getAttributes();
            if (attrs == null)
            {
                return;
            }

            String value;
            // The wire value is stored trimmed, and null becomes "". Attribute 277 is always
            // overwritten.
            value = urgencyCombo.getSelectedWireValue();
            if (value == null)
            {
                value = "";
            }
            else
            {
                value = value.trim();
            }
            attrs.put(new StringAttribute(277, value));
        }
        catch (Exception ex)
        {
            // Exceptions are printed and not rethrown. The caller gets no signal, and the
            // attribute may be left unchanged.
            StringOut.printException(ex);
        }
    }
}
