/*
 * Declares what a custom-defaults form must expose: reading and setting the symbol text, clearing
 * destination combo components, the size field and the order type, expire, account, sub-account
 * and reference-id combos, each with its own checkbox, and a list of buttons for clearing
 * defaults.
 */
package com.rentazo.fa.view.oe.preferences;

import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.settings.CustomDefaultConstants;
import com.rentazo.fa.view.SymbolTextField;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;

public interface CustomDefaultsEditor extends CustomDefaultConstants {

  public SymbolTextField getSymbolTextField();

  public String getSymbolText();

  public void setSymbolText(String text);

  public void clearDestinationComboBoxComponents(String destination);

  public JFormattedTextField getSizeTextField();

  public NJComboBox<String> getOrderTypeCombo();

  public NJComboBox<String> getExpireCombo();

  public AccountComboBox getAccountCombo();

  public NJComboBox<SubAccount> getSubAccountCombo();

  public NJComboBox<String> getRefIdCombo();

  public JCheckBox getSizeCheckBox();

  public JCheckBox getOrderTypeCheckBox();

  public JCheckBox getExpireCheckBox();

  public JCheckBox getAccountCheckBox();

  public JCheckBox getSubAccountCheckBox();

  public JCheckBox getRefIdCheckBox();

  public List<JButton> getClearDefaultButtonList();
}
