/*
 * Builds filter dialogs preloaded with the supported exchanges, either as ExchangeCode values or
 * as their description strings. Both factories walk ExchangeCode.supportedExchangesSortedByDesc in
 * its order and skip every exchange contained in the filtering prefs. The resulting immutable list
 * is passed to setAllItems, which also sizes and places the dialog. The constructor is private, so
 * instances come only from these factories.
 */
package com.rentazo.fa.view.common.ui.checkboxlist;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.oe.settings.OEExchangeFilteringPrefs;
import com.rentazo.util.ExchangeCode;

import java.awt.Container;
import java.util.Collection;

public class ExchangeFilterDialog<T> extends FilterCheckBoxDialog<T>
{
  private ExchangeFilterDialog(final Container parent)
  {
    super(parent);
  }


  public static ExchangeFilterDialog<ExchangeCode> getExchangeCodeInstance(final Container parent)
  {
    final ExchangeFilterDialog<ExchangeCode> dialog = new ExchangeFilterDialog<ExchangeCode>(parent);
    dialog.setAllItems(initAllExchangeCodes());
    return dialog;
  }


  /**
   * The items are description strings, so selections edited in this dialog come back as strings,
   * not codes.
   */
  public static ExchangeFilterDialog<String> getExchangeNameInstance(final Container parent)
  {
    final ExchangeFilterDialog<String> dialog = new ExchangeFilterDialog<String>(parent);
    dialog.setAllItems(initAllExchangeNames());
    return dialog;
  }


  private static Collection<ExchangeCode> initAllExchangeCodes()
  {
    final ImmutableList.Builder<ExchangeCode> builder = ImmutableList.builder();
    final OEExchangeFilteringPrefs exchangeFilteringPrefs = OEExchangeFilteringPrefs.getExchangeFilteringPrefs();
    // Only supported exchanges that are not in the exchange filtering prefs
    for (final ExchangeCode exchangeCode : ExchangeCode.supportedExchangesSortedByDesc)
    {
      // Exchanges already in the filtering prefs are left out of the choices.
      if (!exchangeFilteringPrefs.contains(exchangeCode))
      {
        builder.add(exchangeCode);
      }
    }
    return builder.build();
  }


  private static Collection<String> initAllExchangeNames()
  {
    final ImmutableList.Builder<String> builder = ImmutableList.builder();
    final OEExchangeFilteringPrefs exchangeFilteringPrefs = OEExchangeFilteringPrefs.getExchangeFilteringPrefs();
    // Only supported exchanges that are not in the exchange filtering prefs
    for (final ExchangeCode exchangeCode : ExchangeCode.supportedExchangesSortedByDesc)
    {
      if (!exchangeFilteringPrefs.contains(exchangeCode))
      {
        builder.add(exchangeCode.getExchangeDescription());
      }
    }
    return builder.build();
  }

}
