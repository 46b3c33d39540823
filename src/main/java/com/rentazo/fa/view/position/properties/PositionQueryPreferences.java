/*
 * Shows two check boxes, one to roll positions up across accounts and one to roll them up by
 * reference id. Both start from the current flags of a PositionQueryView. applyValues turns the
 * check states into a PositionQueryModifiers object and passes it back to that same view. The view
 * is therefore both the source of the starting state and the target of the change.
 */
package com.rentazo.fa.view.position.properties;

import com.rentazo.fa.data.tm.query.PositionQueryModifiers;
import com.rentazo.fa.data.tm.query.parameters.PositionQueryModifier;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.resources.ResourceHandler;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class PositionQueryPreferences {

    private static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);

    private static final String POS_QUERY = STRINGS.getResourceString("tm.view.position.query.preferences.title");
    private static final String AGG_ACCOUNTS = STRINGS.getResourceString("tm.view.position.query.preferences.aggregate_accounts");
    private static final String ROLL_BY_REFID = STRINGS.getResourceString("tm.view.position.query.preferences.roll_ref_id");

    private final JPanel fPanel;
    private final JCheckBox aggAccounts;
    private final JCheckBox rollRefId;
    /**
     * Read in the constructor to set the boxes and again in applyValues. It must not be null,
     * because the constructor calls it directly.
     */
    private final PositionQueryView posQueryProvider;


    public PositionQueryPreferences(final PositionQueryView posQueryProvider) {

        this.posQueryProvider = posQueryProvider;

        aggAccounts = new JCheckBox(AGG_ACCOUNTS);
        aggAccounts.setSelected(posQueryProvider.isQueryRollupAccounts());
        rollRefId = new JCheckBox(ROLL_BY_REFID);
        rollRefId.setSelected(posQueryProvider.isQueryRollupRefId());

        fPanel = new JPanel(new MigLayout());
        fPanel.setName(POS_QUERY);

        // growx widens the first box, and wrap starts a new row, so the second box sits below the
        // first.
        fPanel.add(aggAccounts, "growx, wrap");
        fPanel.add(rollRefId, "growx");

        // Gives each box a fixed component name that does not depend on the localised label text.
        addComponentNames();
    }

    private void addComponentNames() {

        aggAccounts.setName("check.box.aggregate.accounts");
        rollRefId.setName("check.box.roll.refid");

    }

    public JPanel getComponent() {
        return fPanel;
    }

    public void applyValues() {
        // Both modifiers are set on every call, whether ticked or not. For example, if only
        // aggAccounts is ticked, POS_MOD_ROLLUP_ACCOUNTS is true and POS_MOD_ROLLUP_REFID is
        // false.
        posQueryProvider.setQueryModifiers(
                PositionQueryModifiers.builder()
                        .setModifier(PositionQueryModifier.POS_MOD_ROLLUP_ACCOUNTS, aggAccounts.isSelected())
                        .setModifier(PositionQueryModifier.POS_MOD_ROLLUP_REFID, rollRefId.isSelected()).build());
    }

}
