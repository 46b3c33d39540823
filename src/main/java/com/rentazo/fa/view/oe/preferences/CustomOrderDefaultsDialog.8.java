package com.rentazo.fa.view.oe.preferences;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oc.OCDataReceivedListener;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.oe.DestinationComboBox;
import com.rentazo.fa.view.oe.RefIDComboBox;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;

public class CustomOrderDefaultsDialog extends NDialog implements CustomDefaultsEditor, SymbolTextFieldChangedListener, OCDataReceivedListener {
    /**
     * One clear button per placed row, appended in build order: the six left-hand rows top to
     * bottom, then the five right-hand rows. Each build appends 11 buttons and never empties the
     * vector first.
     */
    private Vector<JButton> clearDefaultButtonVector = new Vector<JButton>();

    private NJComboBox<String> orderTypeCB;
    private JComboBox restrictionCB;
    private DestinationComboBox destCB;
    private AlgoStrategyComboBox exDestinationCB;
    private NJComboBox<String> expireCB;
    private JComboBox serviceCB;
    private AccountComboBox accountCB;
    private JComboBox positionCB;
    private JComboBox equityPosCB;
    private JFormattedTextField memoFTF;
    private NJComboBox<SubAccount> subAccountCB;
    private RefIDComboBox refIDCB;


    private JCheckBox orderTypeCkB;
    private JCheckBox restrictionCkB;
    private JCheckBox destCkB;
    private JCheckBox exDestinationCkB;
    private JCheckBox expireCkB;
    private JCheckBox serviceCkB;
    private JCheckBox accountCkB;
    private JCheckBox positionCkB;
    private JCheckBox equityPosCkB;
    private JCheckBox memoCkB;
    private JCheckBox subAccountCkB;
    private JCheckBox refIDCkB;

    /**
     * Selects the panel layout. Only the value 1 adds a checkbox column beside each field; any
     * other value, including the initial 0, builds the layout without checkboxes.
     */
    private int action = 0;

    /**
     * Reused for every cell. Each xy call reconfigures this one instance, so a returned
     * constraints object must not be kept and reused after a later xy call.
     */
    private final CellConstraints cc = new CellConstraints();

    // Builds the advanced defaults panel; when action is 1 each row also gets its checkbox.
    private JPanel getAdvancedOptionsPanel() {

        // Always assigned in one of the two branches below before the border is set.
        PanelBuilder panelBuilder = null;

        if (action == 1) {
            // Nineteen columns: checkbox, label, growing gap and combo, then a 1dlu gap and the
            // clear button, for each half, with a fixed 10dlu column (10) between the halves. Rows
            // alternate a 2dlu spacer with content, so content sits on even rows 2 to 12.
            FormLayout buyFormLayout = new FormLayout("5dlu, default, 2dlu, default, 5dlu:grow, default, 1dlu, default, 5dlu, 10dlu, 5dlu, default, 2dlu, default, 5dlu:grow, default, 1dlu, default, 5dlu",
                    "2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu");
            // Ties the left and right label columns (4, 14) and the combo columns (6, 16) to equal
            // widths, so both halves line up however long each label is.
            buyFormLayout.setColumnGroups(new int[][]{{4, 14}, {6, 16}});

            panelBuilder = new PanelBuilder(buyFormLayout);

            // Content rows are the even ones, so each new field row advances the row by 2 to step
            // over the spacer row.
            int currY = 2;

            panelBuilder.add(destCkB, cc.xy(2, currY));
            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_DEST), cc.xy(4, currY));
            panelBuilder.add(destCB, cc.xy(6, currY));
            // Each button is tied to the field in its own row and added to the vector as well as
            // to the panel.
            JButton button = getClearDefaultButton(destCB, "[exchange]");
            clearDefaultButtonVector.add(button);
            panelBuilder.add(button, cc.xy(8, currY));

            currY += 2;

            panelBuilder.add(exDestinationCkB, cc.xy(2, currY));
            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_EX_DESTINATION), cc.xy(4, currY));
            panelBuilder.add(exDestinationCB, cc.xy(6, currY));
            button = getClearDefaultButton(exDestinationCB, "[exchange]");
            clearDefaultButtonVector.add(button);
            panelBuilder.add(button, cc.xy(8, currY));

            currY += 2;

            panelBuilder.add(expireCkB, cc.xy(2, currY));
            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_EXPIRE), cc.xy(4, currY));
            panelBuilder.add(expireCB, cc.xy(6, currY));
            button = getClearDefaultButton(expireCB, "[exchange]");
            clearDefaultButtonVector.add(button);
            panelBuilder.add(button, cc.xy(8, currY));

            currY += 2;

            panelBuilder.add(orderTypeCkB, cc.xy(2, currY));
            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_ORDER_TYPE), cc.xy(4, currY));
            panelBuilder.add(orderTypeCB, cc.xy(6, currY));
            button = getClearDefaultButton(orderTypeCB, "[exchange]");
            clearDefaultButtonVector.add(button);
            panelBuilder.add(button, cc.xy(8, currY));

            currY += 2;

            panelBuilder.add(serviceCkB, cc.xy(2, currY));
            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_SERVICE), cc.xy(4, currY));
            panelBuilder.add(serviceCB, cc.xy(6, currY));
            button = getClearDefaultButton(serviceCB, "[exchange]");
            clearDefaultButtonVector.add(button);
            panelBuilder.add(button, cc.xy(8, currY));

            currY += 2;

            panelBuilder.add(refIDCkB, cc.xy(2, currY));
            panelBuilder.add(createJLabel("Ref. ID"), cc.xy(4, currY));
            panelBuilder.add(refIDCB, cc.xy(6, currY));
            button = getClearDefaultButton(refIDCB, "[exchange]");
            clearDefaultButtonVector.add(button);
            panelBuilder.add(button, cc.xy(8, currY));

            // Resets to the top row so the second group of fields starts level with the first. The
            // left half fills rows 2 to 12 and the right half only rows 2 to 10, leaving row 12
            // empty on the right.
            currY = 2;

            panelBuilder.add(restrictionCkB, cc.xy(12, currY));
            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_RESTRICTION), cc.xy(14, currY));
            panelBuilder.add(restrictionCB, cc.xy(16, currY));
            button = getClearDefaultButton(restrictionCB, "[exchange]");
            clearDefaultButtonVector.add(button);
            panelBuilder.add(button, cc.xy(18, currY));

            currY += 2;

            panelBuilder.add(positionCkB, cc.xy(12, currY));
            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_POSITION), cc.xy(14, currY));
            panelBuilder.add(positionCB, cc.xy(16, currY));
            button = getClearDefaultButton(positionCB, "[exchange]");
            clearDefaultButtonVector.add(button);
            panelBuilder.add(button, cc.xy(18, currY));

            currY += 2;

            panelBuilder.add(equityPosCkB, cc.xy(12, currY));

            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_EQUITY_POS), cc.xy(14, currY));
            panelBuilder.add(equityPosCB, cc.xy(16, currY));
            button = getClearDefaultButton(equityPosCB, "[exchange]");
            clearDefaultButtonVector.add(button);
            panelBuilder.add(button, cc.xy(18, currY));

            currY += 2;


            panelBuilder.add(accountCkB, cc.xy(12, currY));
            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_ACCOUNT), cc.xy(14, currY));
            panelBuilder.add(accountCB, cc.xy(16, currY));
            button = getClearDefaultButton(accountCB, "[exchange]");
            clearDefaultButtonVector.add(button);
            panelBuilder.add(button, cc.xy(18, currY));


            // Exactly one of sub-account and memo gets the last right-hand row. The other field,
            // its checkbox and its clear button are never added to this panel.
            if (isSubAccountSupported()) {
                currY += 2;
                panelBuilder.add(subAccountCkB, cc.xy(12, currY));
                panelBuilder.add(createJLabel(OrderEntryStrings.LABEL_SUB_ACCOUNT), cc.xy(14, currY));
                panelBuilder.add(subAccountCB, cc.xy(16, currY));
                button = getClearDefaultButton(subAccountCB, "[exchange]");
                clearDefaultButtonVector.add(button);
                panelBuilder.add(button, cc.xy(18, currY));
            } else {
                currY += 2;
                panelBuilder.add(memoCkB, cc.xy(12, currY));
                panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_MEMO), cc.xy(14, currY));
                panelBuilder.add(memoFTF, cc.xy(16, currY));
                button = getClearDefaultButton(memoFTF, "[exchange]");
                clearDefaultButtonVector.add(button);
                panelBuilder.add(button, cc.xy(18, currY));
            }

        } else {
            // Same grid as the checkbox layout minus the checkbox column and its 2dlu gap, so
            // every column index drops: labels 2 and 10, combos 4 and 12, buttons 6 and 14.
            FormLayout sellFormLayout = new FormLayout("5dlu, default, 5dlu:grow, default, 1dlu, default, 5dlu, 10dlu, 5dlu, default, 5dlu:grow, default, 1dlu, default, 5dlu",
                    "2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu");
            // Equal widths for the two label columns and the two combo columns, matching the
            // grouping in the checkbox layout.
            sellFormLayout.setColumnGroups(new int[][]{{2, 10}, {4, 12}});

            panelBuilder = new PanelBuilder(sellFormLayout);


            int currY = 2;

            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_DEST), cc.xy(2, currY));
            panelBuilder.add(destCB, cc.xy(4, currY));
            JButton button = getClearDefaultButton(destCB, "[exchange]");
            clearDefaultButtonVector.add(button);
            panelBuilder.add(button, cc.xy(6, currY));

            currY += 2;

            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_EX_DESTINATION), cc.xy(2, currY));
            panelBuilder.add(exDestinationCB, cc.xy(4, currY));
            button = getClearDefaultButton(exDestinationCB, "[exchange]");
            clearDefaultButtonVector.add(button);
            panelBuilder.add(button, cc.xy(6, currY));

            currY += 2;

            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_EXPIRE), cc.xy(2, currY));
            panelBuilder.add(expireCB, cc.xy(4, currY));
            button = getClearDefaultButton(expireCB, "[exchange]");
            clearDefaultButtonVector.add(button);
            panelBuilder.add(button, cc.xy(6, currY));

            currY += 2;

            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_ORDER_TYPE), cc.xy(2, currY));
            panelBuilder.add(orderTypeCB, cc.xy(4, currY));
            button = getClearDefaultButton(orderTypeCB, "[exchange]");
            clearDefaultButtonVector.add(button);
            panelBuilder.add(button, cc.xy(6, currY));


            currY += 2;

            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_SERVICE), cc.xy(2, currY));
            panelBuilder.add(serviceCB, cc.xy(4, currY));
            button = getClearDefaultButton(serviceCB, "[exchange]");
            clearDefaultButtonVector.add(button);
            panelBuilder.add(button, cc.xy(6, currY));

            currY += 2;

            panelBuilder.add(createJLabel("Ref. ID"), cc.xy(2, currY));
            panelBuilder.add(refIDCB, cc.xy(4, currY));
            button = getClearDefaultButton(refIDCB, "[exchange]");
            clearDefaultButtonVector.add(button);
            panelBuilder.add(button, cc.xy(6, currY));

            // Back to row 2 so the right-hand fields start at the top of the panel.
            currY = 2;

            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_RESTRICTION), cc.xy(10, currY));
            panelBuilder.add(restrictionCB, cc.xy(12, currY));
            button = getClearDefaultButton(restrictionCB, "[exchange]");
            clearDefaultButtonVector.add(button);
            panelBuilder.add(button, cc.xy(14, currY));

            currY += 2;

            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_POSITION), cc.xy(10, currY));
            panelBuilder.add(positionCB, cc.xy(12, currY));
            button = getClearDefaultButton(positionCB, "[exchange]");
            clearDefaultButtonVector.add(button);
            panelBuilder.add(button, cc.xy(14, currY));

            currY += 2;

            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_EQUITY_POS), cc.xy(10, currY));
            panelBuilder.add(equityPosCB, cc.xy(12, currY));
            button = getClearDefaultButton(equityPosCB, "[exchange]");
            clearDefaultButtonVector.add(button);
            panelBuilder.add(button, cc.xy(14, currY));

            currY += 2;

            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_ACCOUNT), cc.xy(10, currY));
            panelBuilder.add(accountCB, cc.xy(12, currY));
            button = getClearDefaultButton(accountCB, "[exchange]");
            clearDefaultButtonVector.add(button);
            panelBuilder.add(button, cc.xy(14, currY));

            // Only one of these two rows is placed, as in the checkbox layout. The right half
            // therefore always has five rows against six on the left.
            if (isSubAccountSupported()) {
                currY += 2;
                panelBuilder.add(createJLabel(OrderEntryStrings.LABEL_SUB_ACCOUNT), cc.xy(10, currY));
                panelBuilder.add(subAccountCB, cc.xy(12, currY));
                button = getClearDefaultButton(subAccountCB, "[exchange]");
                clearDefaultButtonVector.add(button);
                panelBuilder.add(button, cc.xy(14, currY));
            } else {
                currY += 2;
                panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_MEMO), cc.xy(10, currY));
                panelBuilder.add(memoFTF, cc.xy(12, currY));
                button = getClearDefaultButton(memoFTF, "[exchange]");
                clearDefaultButtonVector.add(button);
                panelBuilder.add(button, cc.xy(14, currY));
            }

        }
        // getPanel returns the panel the builder has been filling, so the border set here is on
        // the same panel that is returned.
        panelBuilder.getPanel().setBorder(getTitleBorder(OrderEntryStrings.CUSTOM_DEFAULT_ADVANCED_ORDER_DEFAULTS));
        return panelBuilder.getPanel();
    }
}
