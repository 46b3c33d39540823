package com.rentazo.fa.view.oe.preferences;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oc.OCDataReceivedListener;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.common.ui.EnumComboBox;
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

/**
 * Dialog for custom order defaults. In the advanced panel each default gets a label, an editor and
 * a clear button, laid out in two side-by-side halves.
 */
public class CustomOrderDefaultsDialog extends NDialog implements
    CustomDefaultsEditor, SymbolTextFieldChangedListener, OCDataReceivedListener {
  /**
   * Collects the clear buttons made by getAdvancedStockPanel. Each call to that method appends a
   * fresh set, and nothing in this class empties the vector.
   */
  private Vector<JButton> clearDefaultButtonVector = new Vector<JButton>();
  private JFormattedTextField discOffsetFTF;

  private NJComboBox<String> orderTypeCB;
  private JComboBox restrictionCB;
  private DestinationComboBox destCB;
  private AlgoStrategyComboBox exDestinationCB;
  private JComboBox instructionCB;
  private NJComboBox<String> expireCB;
  private JComboBox specialHandlingCB;
  private JComboBox serviceCB;
  private EnumComboBox settleTypeCB;
  private JComboBox accountTypeCB;
  private AccountComboBox accountCB;
  private NJComboBox<SubAccount> subAccountCB;
  private RefIDComboBox refIDCB;

  private JCheckBox discOffsetCkB;
  private JCheckBox orderTypeCkB;
  private JCheckBox restrictionCkB;
  private JCheckBox destCkB;
  private JCheckBox exDestinationCkB;
  private JCheckBox instructionCkB;
  private JCheckBox expireCkB;
  private JCheckBox specialHandlingCkB;
  private JCheckBox serviceCkB;
  private JCheckBox settleTypeCkB;
  private JCheckBox accountTypeCkB;
  private JCheckBox accountCkB;
  private JCheckBox subAccountCkB;
  private JCheckBox refIDCkB;

  /**
   * Chooses the advanced panel layout. A value of 1 gives the layout with a checkbox per default;
   * every other value, including the initial 0, gives the plain one.
   */
  private int action = 0;

  private final CellConstraints cc = new CellConstraints();

  // Builds the advanced defaults panel; action 1 adds a checkbox column before each label.
  private JPanel getAdvancedStockPanel() {
    PanelBuilder pb = null;

    if (action == 1) {
      // Nineteen columns. The left half puts the checkbox at 2, the label at 4, the editor at 6
      // and the clear button at 8. Column 10 is a fixed 10dlu gutter, and the right half repeats
      // the pattern at 12, 14, 16 and 18. The grow gaps at 5 and 15 take any extra width, so it
      // opens between label and editor. The fifteen rows give seven content rows at 2, 4, ... 14
      // with 2dlu gaps between them. The left half fills all seven, so a new default on the left
      // needs another row pair added here.
      FormLayout layout = new FormLayout(
          "5dlu, default, 2dlu, default, 5dlu:grow, default, 1dlu, default, 5dlu, 10dlu, 5dlu, default, 2dlu, default, 5dlu:grow, default, 1dlu, default, 5dlu",
          "2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu");
      // Keeps both halves aligned: label columns 4 and 14 share one width, and editor columns 6
      // and 16 share another.
      layout.setColumnGroups(new int[][] { { 4, 14 }, { 6, 16 } });
      pb = new PanelBuilder(layout);

      int row = 2;

      pb.add(this.destCkB, this.cc.xy(2, row));
      pb.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_DEST), this.cc.xy(4, row));
      pb.add(this.destCB, this.cc.xy(6, row));
      JButton button1 = getClearDefaultButton(this.destCB, "[exchange]");
      this.clearDefaultButtonVector.add(button1);
      pb.add(button1, this.cc.xy(8, row));

      row += 2;
      pb.add(this.exDestinationCkB, this.cc.xy(2, row));
      pb.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_EX_DESTINATION), this.cc.xy(4, row));
      pb.add(this.exDestinationCB, this.cc.xy(6, row));
      button1 = getClearDefaultButton(this.exDestinationCB, "[exchange]");
      this.clearDefaultButtonVector.add(button1);
      pb.add(button1, this.cc.xy(8, row));

      row += 2;
      pb.add(this.instructionCkB, this.cc.xy(2, row));
      pb.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_INSTRUCTION), this.cc.xy(4, row));
      pb.add(this.instructionCB, this.cc.xy(6, row));
      button1 = getClearDefaultButton(this.instructionCB, "[exchange]");
      this.clearDefaultButtonVector.add(button1);
      pb.add(button1, this.cc.xy(8, row));

      row += 2;
      pb.add(this.expireCkB, this.cc.xy(2, row));
      pb.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_EXPIRE), this.cc.xy(4, row));
      pb.add(this.expireCB, this.cc.xy(6, row));
      button1 = getClearDefaultButton(this.expireCB, "[exchange]");
      this.clearDefaultButtonVector.add(button1);
      pb.add(button1, this.cc.xy(8, row));

      row += 2;
      pb.add(this.orderTypeCkB, this.cc.xy(2, row));
      pb.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_ORDER_TYPE), this.cc.xy(4, row));
      pb.add(this.orderTypeCB, this.cc.xy(6, row));
      button1 = getClearDefaultButton(this.orderTypeCB, "[exchange]");
      this.clearDefaultButtonVector.add(button1);
      pb.add(button1, this.cc.xy(8, row));

      row += 2;
      pb.add(this.serviceCkB, this.cc.xy(2, row));
      pb.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_SERVICE), this.cc.xy(4, row));
      pb.add(this.serviceCB, this.cc.xy(6, row));
      button1 = getClearDefaultButton(this.serviceCB, "[exchange]");
      this.clearDefaultButtonVector.add(button1);
      pb.add(button1, this.cc.xy(8, row));

      row += 2;
      pb.add(this.settleTypeCkB, this.cc.xy(2, row));
      pb.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_SETTLE_TYPE), this.cc.xy(4, row));
      pb.add(this.settleTypeCB, this.cc.xy(6, row));
      button1 = getClearDefaultButton(this.settleTypeCB, "[exchange]");
      this.clearDefaultButtonVector.add(button1);
      pb.add(button1, this.cc.xy(8, row));

      // Restart at the top row for the right half, which holds six defaults in rows 2 to 12.
      row = 2;
      pb.add(this.discOffsetCkB, this.cc.xy(12, row));
      pb.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_DISC_OFFSET), this.cc.xy(14, row));
      pb.add(this.discOffsetFTF, this.cc.xy(16, row));
      button1 = getClearDefaultButton(this.discOffsetFTF, "[exchange]");
      this.clearDefaultButtonVector.add(button1);
      pb.add(button1, this.cc.xy(18, row));

      row += 2;
      pb.add(this.restrictionCkB, this.cc.xy(12, row));
      pb.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_RESTRICTION), this.cc.xy(14, row));
      pb.add(this.restrictionCB, this.cc.xy(16, row));
      button1 = getClearDefaultButton(this.restrictionCB, "[exchange]");
      this.clearDefaultButtonVector.add(button1);
      pb.add(button1, this.cc.xy(18, row));

      row += 2;
      pb.add(this.specialHandlingCkB, this.cc.xy(12, row));
      pb.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_SPECIAL_HANDLING), this.cc.xy(14, row));
      pb.add(this.specialHandlingCB, this.cc.xy(16, row));
      button1 = getClearDefaultButton(this.specialHandlingCB, "[exchange]");
      this.clearDefaultButtonVector.add(button1);
      pb.add(button1, this.cc.xy(18, row));

      row += 2;
      pb.add(this.accountTypeCkB, this.cc.xy(12, row));
      pb.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_ACCOUNT_TYPE), this.cc.xy(14, row));
      pb.add(this.accountTypeCB, this.cc.xy(16, row));
      button1 = getClearDefaultButton(this.accountTypeCB, "[exchange]");
      this.clearDefaultButtonVector.add(button1);
      pb.add(button1, this.cc.xy(18, row));

      row += 2;
      pb.add(this.accountCkB, this.cc.xy(12, row));
      pb.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_ACCOUNT), this.cc.xy(14, row));
      pb.add(this.accountCB, this.cc.xy(16, row));
      button1 = getClearDefaultButton(this.accountCB, "[exchange]");
      this.clearDefaultButtonVector.add(button1);
      pb.add(button1, this.cc.xy(18, row));

      row += 2;
      pb.add(this.refIDCkB, this.cc.xy(12, row));
      pb.add(createJLabel("Ref. ID"), this.cc.xy(14, row));
      pb.add(this.refIDCB, this.cc.xy(16, row));
      button1 = getClearDefaultButton(this.refIDCB, "[exchange]");
      this.clearDefaultButtonVector.add(button1);
      pb.add(button1, this.cc.xy(18, row));

      // The sub-account default appears only when supported. It takes row 14, the last content
      // row, which leaves the right half as full as the left.
      if (isSubAccountSupported()) {
        row += 2;
        pb.add(this.subAccountCkB, this.cc.xy(12, row));
        pb.add(createJLabel(OrderEntryStrings.LABEL_SUB_ACCOUNT), this.cc.xy(14, row));
        pb.add(this.subAccountCB, this.cc.xy(16, row));
        button1 = getClearDefaultButton(this.subAccountCB, "[exchange]");
        this.clearDefaultButtonVector.add(button1);
        pb.add(button1, this.cc.xy(18, row));
      }
    }
    else {
      // Same arrangement without checkboxes, in fifteen columns. The left half uses 2, 4 and 6,
      // the 10dlu gutter is column 8, and the right half uses 10, 12 and 14. The grow gaps at 3
      // and 11 sit between label and editor. The row spec and the use of rows 2 to 14 match the
      // checkbox layout.
      FormLayout layout = new FormLayout(
          "5dlu, default, 5dlu:grow, default, 1dlu, default, 5dlu, 10dlu, 5dlu, default, 5dlu:grow, default, 1dlu, default, 5dlu",
          "2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu");
      // Label columns 2 and 10 share one width, and editor columns 4 and 12 share another.
      layout.setColumnGroups(new int[][] { { 2, 10 }, { 4, 12 } });
      pb = new PanelBuilder(layout);

      // col 1
      int row = 2;
      pb.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_DEST), this.cc.xy(2, row));
      pb.add(this.destCB, this.cc.xy(4, row));
      JButton button1 = getClearDefaultButton(this.destCB, "[exchange]");
      this.clearDefaultButtonVector.add(button1);
      pb.add(button1, this.cc.xy(6, row));

      row += 2;
      pb.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_EX_DESTINATION), this.cc.xy(2, row));
      pb.add(this.exDestinationCB, this.cc.xy(4, row));
      button1 = getClearDefaultButton(this.exDestinationCB, "[exchange]");
      this.clearDefaultButtonVector.add(button1);
      pb.add(button1, this.cc.xy(6, row));

      row += 2;
      pb.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_INSTRUCTION), this.cc.xy(2, row));
      pb.add(this.instructionCB, this.cc.xy(4, row));
      button1 = getClearDefaultButton(this.instructionCB, "[exchange]");
      this.clearDefaultButtonVector.add(button1);
      pb.add(button1, this.cc.xy(6, row));

      row += 2;
      pb.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_EXPIRE), this.cc.xy(2, row));
      pb.add(this.expireCB, this.cc.xy(4, row));
      button1 = getClearDefaultButton(this.expireCB, "[exchange]");
      this.clearDefaultButtonVector.add(button1);
      pb.add(button1, this.cc.xy(6, row));

      row += 2;
      pb.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_ORDER_TYPE), this.cc.xy(2, row));
      pb.add(this.orderTypeCB, this.cc.xy(4, row));
      button1 = getClearDefaultButton(this.orderTypeCB, "[exchange]");
      this.clearDefaultButtonVector.add(button1);
      pb.add(button1, this.cc.xy(6, row));

      row += 2;
      pb.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_SERVICE), this.cc.xy(2, row));
      pb.add(this.serviceCB, this.cc.xy(4, row));
      button1 = getClearDefaultButton(this.serviceCB, "[exchange]");
      this.clearDefaultButtonVector.add(button1);
      pb.add(button1, this.cc.xy(6, row));

      row += 2;
      pb.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_SETTLE_TYPE), this.cc.xy(2, row));
      pb.add(this.settleTypeCB, this.cc.xy(4, row));

      // col 2
      row = 2;
      pb.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_DISC_OFFSET), this.cc.xy(10, row));
      pb.add(this.discOffsetFTF, this.cc.xy(12, row));
      button1 = getClearDefaultButton(this.discOffsetFTF, "[exchange]");
      this.clearDefaultButtonVector.add(button1);
      pb.add(button1, this.cc.xy(14, row));

      row += 2;
      pb.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_RESTRICTION), this.cc.xy(10, row));
      pb.add(this.restrictionCB, this.cc.xy(12, row));
      button1 = getClearDefaultButton(this.restrictionCB, "[exchange]");
      this.clearDefaultButtonVector.add(button1);
      pb.add(button1, this.cc.xy(14, row));

      row += 2;
      pb.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_SPECIAL_HANDLING), this.cc.xy(10, row));
      pb.add(this.specialHandlingCB, this.cc.xy(12, row));
      button1 = getClearDefaultButton(this.specialHandlingCB, "[exchange]");
      this.clearDefaultButtonVector.add(button1);
      pb.add(button1, this.cc.xy(14, row));

      row += 2;
      pb.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_ACCOUNT_TYPE), this.cc.xy(10, row));
      pb.add(this.accountTypeCB, this.cc.xy(12, row));
      button1 = getClearDefaultButton(this.accountTypeCB, "[exchange]");
      this.clearDefaultButtonVector.add(button1);
      pb.add(button1, this.cc.xy(14, row));

      row += 2;
      pb.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_ACCOUNT), this.cc.xy(10, row));
      pb.add(this.accountCB, this.cc.xy(12, row));
      button1 = getClearDefaultButton(this.accountCB, "[exchange]");
      this.clearDefaultButtonVector.add(button1);
      pb.add(button1, this.cc.xy(14, row));

      row += 2;
      pb.add(createJLabel("Ref. ID"), this.cc.xy(10, row));
      pb.add(this.refIDCB, this.cc.xy(12, row));
      button1 = getClearDefaultButton(this.refIDCB, "[exchange]");
      this.clearDefaultButtonVector.add(button1);
      pb.add(button1, this.cc.xy(14, row));

      // As in the checkbox layout, the sub-account default uses row 14, the last row the spec
      // provides.
      if (isSubAccountSupported()) {
        row += 2;
        pb.add(createJLabel(OrderEntryStrings.LABEL_SUB_ACCOUNT), this.cc.xy(10, row));
        pb.add(this.subAccountCB, this.cc.xy(12, row));
        button1 = getClearDefaultButton(this.subAccountCB, "[exchange]");
        this.clearDefaultButtonVector.add(button1);
        pb.add(button1, this.cc.xy(14, row));
      }
    }

    // getPanel returns the panel filled above, so the border lands on the same panel that is
    // returned.
    pb.getPanel()
        .setBorder(getTitleBorder(OrderEntryStrings.CUSTOM_DEFAULT_ADVANCED_ORDER_DEFAULTS));

    return pb.getPanel();
  }
}
