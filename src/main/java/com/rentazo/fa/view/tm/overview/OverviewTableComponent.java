package com.rentazo.fa.view.tm.overview;

import com.rentazo.fa.data.tm.overview.PortfolioSummaryData;
import com.rentazo.fa.data.tm.overview.PortfolioSummaryField;
import com.rentazo.fa.view.tm.table.ColumnLayout;

import java.awt.Font;
import java.util.Collection;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JComponent;

/**
 * A component of the overview that is shown through its own {@link JComponent}
 * and also defines some behavior such as user name filtering and column layouts.
 */
public interface OverviewTableComponent extends DataProviderListener {

    /**
     * Method sets the font for the component.
     *
     * @param fontKey the font
     */
    void setFont(Font fontKey);

    /**
     * Method sets field in the view
     *  @param layoutOrder layout order
     */
    void setFieldLayoutOrder(Collection<PortfolioSummaryField> layoutOrder);

    /**
     * Disposes this component and all of its subcomponents.
     */
    void dispose();
    
   /**
    * The Swing component that displays this part of the overview.
    */
   JComponent getComponent();

 	/**
 	 * Attaches an action to the title bar for the given summary data.
 	 */
 	void installTitleBarAction(PortfolioSummaryData def, AbstractAction action);

   Map<PortfolioSummaryData, AbstractAction> getTitleBarActionCopy();

  /**
   * Column layouts keyed by name; setColumnLayouts takes a map in the same form.
   */
  public Map<String, ColumnLayout> getColumnLayouts();

  public void setColumnLayouts(Map<String, ColumnLayout> lastColumnLayouts);

  /**
   * Restricts the shown rows to the given user name.
   */
  public void setUserNameFilter(String userNameFilter);
}
