/*
 * Builds the leg-editing step of an option strategy wizard. It shows a row of per-leg buy/sell and
 * call/put radio panels, either one shared expiration chooser or one expiration chooser per leg,
 * and a read-only table with one column per leg whose rows are strike prices taken from the option
 * chain. A click in the table records a row for that leg in strikeSelections, may copy the same
 * row onto a locked partner leg, and then writes the leg's expiration and strike into the strategy
 * model before notifying the ticket view and the wizard. Choosing a new shared expiration rebuilds
 * the whole legs panel and reselects the earlier strikes by their display text. Choosing a new
 * per-leg expiration refills only that leg's column against a master strike list. checkValid
 * gathers user-facing error messages from every sub-panel and from the strike selections.
 */
package com.rentazo.fa.view.oe.options.strategy;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.OptionTypeAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oc.OptionChain;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataFilter;
import com.rentazo.fa.data.oc.OptionExerciseTypeBitSet;
import com.rentazo.fa.data.oc.OptionTypeBitSet;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.fx.ui.AnimationLayerUI;
import com.rentazo.fa.view.oe.options.ExpireMonthComboBoxItem;
import com.rentazo.fa.view.oe.options.StrikePriceComboBoxItem;
import com.rentazo.fa.view.oe.options.strategy.generator.AbstractOptionStrategy;
import com.rentazo.fa.view.oe.options.strategy.generator.OptionStrategyModel;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;
import javax.swing.plaf.FontUIResource;
import javax.swing.table.DefaultTableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Call setTicketView before the user edits legs, because updateLegOnTicket changes the model only
 * when a ticket view is set. Call setStrikeLockType before any strike click, because selectStrike
 * and findMatchingStrikeRow call equals on the lock type.
 */
public class OptionLegWizardPanel extends JPanel {
  

  /**
   * Static logger shared with the inner panels; it records the missing-month error and, at debug
   * level, the option types used to filter expirations.
   */
  public static Logger log = LoggerFactory.getLogger(OptionWizardPanel.class);

  /**
   * Text placed before the leg side in the equity column. With side BUY and underlyer string U,
   * row 0 reads "This leg BUYs shares of U".
   */
  private static final String EQUITY_LEG1 = "This leg ";

  /**
   * Text placed after the side in the equity column; its leading "s" turns the side into a verb,
   * as in "BUYs".
   */
  private static final String EQUITY_LEG2 = "s shares of ";

  /**
   * Instruction shown when legs may have different expirations, so the user must also pick a month
   * for each leg.
   */
  private static final String CLICK_ON_MONTH_STRIKE_TO_SELECT = "  (Click on month, strike to select)"; //$NON-NLS-1$

  /**
   * Instruction shown when all legs share one expiration, so only a strike has to be picked.
   */
  private static final String CLICK_ON_STRIKE_TO_SELECT = "  (Click on strike to select)"; //$NON-NLS-1$

  /**
   * Owning wizard; updateLegOnTicket calls its showMatchingStrategy after every leg update,
   * whether or not a ticket view is set.
   */
  private OptionWizardPanel wizard;

  /**
   * Source of both strikes and expirations. When null, initAllLegsPanel returns an empty panel and
   * ExpirationDatePanel shows a delayed-data label instead of radios.
   */
  private OptionChain optionChain;

  private OptionStrategyModel optionStrategyModel;

  /**
   * Null until setTicketView is called; while it is null, leg changes do not reach the model's
   * option data.
   */
  private OptionStrategyTicketView ticketView;   

  /**
   * Replaced as a whole by handleCommonExpirationChanged, which removes the old instance from this
   * panel before adding the new one.
   */
  private JPanel allLegsPanel;

  /**
   * Built in initAllLegsPanel; it stays null when the chain is null or has no strikes or months,
   * and checkValid then reports nothing.
   */
  private BuySellCallPutLegsPanel buySellCallPutLegsPanel = null;

  /**
   * Built alongside the buy/sell panel and shown only when legs may have different expirations; it
   * shares a layout cell with expirationDatePanel.
   */
  private CalendarDateLegsPanel calendarDateLegsPanel = null;

  /**
   * Created once in initComponents and added to every rebuilt top panel. Adding it moves it from
   * the previous parent, so its radio selection survives a rebuild.
   */
  private ExpirationDatePanel expirationDatePanel;

  /**
   * BODY pairs legs 2 and 3 (indexes 1 and 2). BOTH pairs legs 1 and 2 (indexes 0 and 1) once
   * strikeSelections holds more than one entry. Any other value pairs no legs in selectStrike.
   */
  private OptionStrategyModel.StrikeLockType strikeLockType;

  /**
   * Set only for calendar spreads. It holds the sorted union of call and put strikes, gives the
   * table its row order, and resetStrikesForColumn aligns each leg's own strikes against it.
   */
  private Object[] strikesMaster = null;

  private OptionWizardTableModel strikeTableModel;

  private JTable strikeTable;

  private NLabel instructions = new NLabel();

  /**
   * A value of -1 means the leg has no strike. initAllLegsPanel stores -1 for every leg before
   * restoring selections, so after a build every leg index has an entry.
   */
  private Map<Integer, Integer> strikeSelections = new HashMap<>(); // Integer - leg index, value is selected strike row

  /**
   * Row that componentResized scrolls into the middle of the viewport. It is only set for
   * non-calendar layouts, and values of 0 or below turn the scrolling off.
   */
  private int displayCenterRow = -1;

  /**
   * The panels are built at once, so the model must already hold leg 0, because initComponents
   * reads its expiration.
   */
  public OptionLegWizardPanel(OptionWizardPanel wizard, OptionChain optionChain, OptionStrategyModel optionStrategyModel) {
    this.wizard = wizard;
    this.optionChain = optionChain;
    this.optionStrategyModel = optionStrategyModel;
    initComponents();
  }

  /**
   * Appends messages and never clears the list. A calendar spread checks each leg's date;
   * otherwise it checks the single shared date. After that come the strike checks and the
   * mixed-type check.
   */
  public void checkValid(ArrayList<String> errors) {
    if(errors == null || buySellCallPutLegsPanel == null) {
      return;
    }
    buySellCallPutLegsPanel.checkValid(errors);
    if(isCalendarSpread()) {
      calendarDateLegsPanel.checkValid(errors);
    } else {
      expirationDatePanel.checkValid(errors);
    }
    checkValidStrikeSelections(errors);
    checkMixedOptionTypes(errors);
  }
  
  public void dispose() {    
  }

  /**
   * The expiration panel has to exist before initAllLegsPanel, because getDateIndex delegates to
   * it. Leg 0's stored expiration, or the panel's default first date when leg 0 has none, chooses
   * the month index; unknown text maps to index 0.
   */
  private void initComponents() {
    expirationDatePanel = new ExpirationDatePanel(optionChain);
    String exp = optionStrategyModel.getLeg(0).getExpireDateDisplay();

    if (exp == null) {
      exp = expirationDatePanel.getSelectedExpiration();
    }

    int monthIndex = getDateIndex(exp);
    allLegsPanel = initAllLegsPanel(monthIndex);
    setLayout(new BorderLayout());
    add(allLegsPanel, BorderLayout.CENTER);

    // setSelectedExpiration falls back to the first radio when leg 0's date text is null or not
    // shown, so one shared date ends up selected.
    if (optionStrategyModel.isSameExpirationForLegs()) {
      expirationDatePanel.setSelectedExpiration(optionStrategyModel.getLeg(0).getExpireDateDisplay());
    }
    // Applies the dialog font to the shared expiration panel, the legs panel and this panel, so
    // radios, labels and table all use the same font.
    View.changeFontStatic(expirationDatePanel, LAFSettings.getDialogFont());
    View.changeFontStatic(allLegsPanel, LAFSettings.getDialogFont());
    View.changeFontStatic(this, LAFSettings.getDialogFont());
  }

  /**
   * Returns a bare bordered panel in three cases: no chain, no months, or (with a message) no
   * strikes. In none of these cases are the leg panels or the table created.
   */
  private JPanel initAllLegsPanel(int monthIndex) {

    JPanel legPanel = new JPanel(new BorderLayout(0, 5));

    if (optionChain == null) {
      return legPanel;
    }

    // Calendar spreads get a master list over all expirations; other strategies get the call
    // strikes of monthIndex only.
    Object[] strikes = initializeStrikes(optionChain, monthIndex, isCalendarSpread());

    // An empty strike list leaves the legs panels null, so later checkValid calls return with no
    // errors.
    if (strikes.length == 0) {
      String msg = "<html><body>Settings mismatch detected.<p><br /> It is likely the ticket is not configured to display the same set<br />of option types (expirations) as the option chain from which symbols were<br />cycled into the ticket.</body></html>"; //$NON-NLS-1$
      legPanel.add(new JLabel(msg, JLabel.CENTER), BorderLayout.CENTER);
      return legPanel;
    }

    ExpireMonthComboBoxItem months[] = OptionStrategyUtils.getExpMonths(optionChain, null);

    if (months.length == 0) {
      return legPanel;
    }

    List<OptionStrategyLeg> legList = getLegs();

    if (legList == null) {
      legList = new ArrayList<>();
    }

    int legCount = legList.size();

    int rowCount = strikes.length;

    // For a calendar spread each leg keeps its own date. Otherwise every leg's expiration is
    // overwritten with the chosen month, so the model matches the single date in use.
    if (isCalendarSpread()) {
      strikesMaster = strikes;
    } else {
      // set expDate for all legs to currently selected month
      String expDate = months[monthIndex].toString();
      for (Iterator legIt = legList.iterator(); legIt.hasNext();) {
        OptionStrategyLeg l = (OptionStrategyLeg) legIt.next();
        l.setExpireDate(expDate);
      }
    }

    // Every column holds the same strike objects in the same order, so a row index means the same
    // strike for every leg until a calendar column is refilled.
    Object[] headers = new Object[legCount];
    Object[][] cells = new Object[rowCount][legCount];


    // Clears earlier selections; initSelection below restores rows for legs whose stored strike is
    // found.
    for (int legIndex = 0; legIndex < legCount; legIndex++) {
      setSelectedStrikeRow(legIndex, -1);
    }

    instructions.setFontBold();
    instructions.setForeground(LAFSettings.getReadOnlyLabelColor());

    // The month hint is shown only when legs may differ in expiration.
    if (!optionStrategyModel.isSameExpirationForLegs()) {
      instructions.setText(CLICK_ON_MONTH_STRIKE_TO_SELECT);
    } else {
      instructions.setText(CLICK_ON_STRIKE_TO_SELECT);
    }

    // Both leg panels read the current leg list, so side, type and per-leg date start from the
    // model.
    buySellCallPutLegsPanel = new BuySellCallPutLegsPanel(legList);
    calendarDateLegsPanel = new CalendarDateLegsPanel(months, legList);

    // create row data
    for (int legIndex = 0; legIndex < legCount; legIndex++) {

      // Headers are 1-based: leg index 0 is shown as "Leg 1".
      headers[legIndex] = "Leg " + (legIndex + 1);

      for (int row = 0; row < strikes.length; row++) {
        cells[row][legIndex] = strikes[row];
      }
    }

    strikeTableModel = new OptionWizardTableModel(cells, headers);
    // Anonymous table whose setFont is overridden so that row height follows explicitly set fonts.
    strikeTable = new JTable(strikeTableModel) {

      /** override setFont() so we handle rowHeight changes appropriately */
      @Override
      public void setFont(Font f) {
        super.setFont(f);

        // Fonts from look-and-feel resources keep the default row height; any other font makes
        // NSwingUtils recompute it.
        if (!(f instanceof FontUIResource)) {
          NSwingUtils.initPreferredRowHeight(this);
        }
      }
    };
    strikeTable.setName("table.option.strategy.legs"); //$NON-NLS-1$
    // Cell selection lets the click handler read both the clicked leg column and the strike row.
    strikeTable.setCellSelectionEnabled(true);

    // The renderer is given this panel so it can ask isStrikeSelected for each cell.
    OptionWizardCellRenderer renderer = new OptionWizardCellRenderer(this);
    strikeTable.setDefaultRenderer(Object.class, renderer);

    CellConstraints cell = new CellConstraints();
    // The calendar panel and the shared expiration panel both go into cell (1,3); the visibility
    // block below shows only one of them.
    JPanel top = new JPanel(new FormLayout("fill:default:grow, 10px", "default, 5px, default, 5px, default, 5px")); //$NON-NLS-1$ //$NON-NLS-2$
    top.add(buySellCallPutLegsPanel, cell.xy(1, 1));
    top.add(calendarDateLegsPanel, cell.xy(1, 3));
    top.add(expirationDatePanel, cell.xy(1, 3));
    top.add(instructions, cell.xy(1, 5));

    // Wraps the table in a layer so EquityLegUI can shade the equity column; the scroll pane views
    // the layer, not the table.
    EquityLegUI tableUI = new EquityLegUI(strikeTable);
    JScrollPane tableScrollPanel = new JScrollPane(tableUI.getLayer(), ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    legPanel.add(top, BorderLayout.NORTH);
    legPanel.add(tableScrollPanel, BorderLayout.CENTER);
    legPanel.setBorder(ViewDefaults.getTitleBorder(null));

    // do any calendar set up (based on leg.expireDate that should already be set to the correct calendar month
    if (isCalendarSpread()) {
      // loop through legs and if they need to be picked from a different month, change it
      for (int legIndex = 0; legIndex < legCount; legIndex++) {
        // For calendar spreads each leg's stored date is selected (with listeners suppressed) and
        // its column is refilled. handleCalendarLegExpirationChanged also pushes each leg to the
        // ticket. Selections are still -1 at this point, so no strike remapping happens.
        OptionStrategyLeg leg = legList.get(legIndex);
        calendarDateLegsPanel.setSelectedExpiration(legIndex, leg.getExpireDateDisplay());
        handleCalendarLegExpirationChanged(legIndex, calendarDateLegsPanel.getSelectedExpiration(legIndex));
      }
    }

    // set visible
    if (!optionStrategyModel.isSameExpirationForLegs()) {
      // Exactly one of the two date panels is visible, matching isCalendarSpread.
      calendarDateLegsPanel.setVisible(true);
      expirationDatePanel.setVisible(false);
    } else {
      calendarDateLegsPanel.setVisible(false);
      expirationDatePanel.setVisible(true);
    }

    // set initial option selection values for each leg
    int inTheMoneyRow = initSelection(strikes);

    // init displayCenterRow to last selected row, otherwise current in the money row
    if (!isCalendarSpread()) {
      // Centers on the highest selected row. Example: selections at rows 3 and 7 give 7. With no
      // selection it uses the at-the-money row from initSelection, which may be -1 and then turns
      // centering off.
      displayCenterRow = -1;
      for (int legIndex = 0; legIndex < legCount; legIndex++) {
        int row = getSelectedStrikeRow(legIndex);
        if (row > displayCenterRow) {
          displayCenterRow = row;
        }
      }
      if (displayCenterRow == -1) {
        displayCenterRow = inTheMoneyRow;
      }
    }

    // Reads the table's own selected cell at click time, not the mouse point, and passes it to
    // selectStrike.
    strikeTable.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        if (strikeTable != null) {
          selectStrike(strikeTable.getSelectedColumn(), strikeTable.getSelectedRow());
        }
      }
    });

    // make sure we can show the center row
    strikeTable.addComponentListener(new ComponentAdapter() {

      @Override
      public void componentResized(ComponentEvent e) {
        // Row 0 needs no scrolling, and -1 means nothing to center.
        if (displayCenterRow > 0) {
          // subtract rowHeight because resized component brings in a row and so maths will be a bit off
          int viewportHeight = strikeTable.getParent().getParent().getHeight();
          // The table's parent is the layer, and the layer's parent is the scroll pane's viewport,
          // whose height is the visible area.
          Rectangle rect = strikeTable.getCellRect(displayCenterRow, 0, true);
          // Pushes the target down by half the free space. Example: viewport 200 and row height 20
          // add 90, so scrolling the shifted rectangle into view leaves the row near the middle.
          rect.y += (viewportHeight - strikeTable.getRowHeight()) / 2;
          strikeTable.scrollRectToVisible(rect);
        }
      }
    });
    return legPanel;
  }

  public void setTicketView(OptionStrategyTicketView ticketView) {
    this.ticketView = ticketView;
  }

  private OptionStrategyModel.StrikeLockType getStrikeLockType() {
    return strikeLockType;
  }

  public void setStrikeLockType(OptionStrategyModel.StrikeLockType strikeLockType) {
    this.strikeLockType = strikeLockType;
  }

  /**
   * True when the model allows different expirations per leg; false when there is no model.
   */
  public boolean isCalendarSpread() {
    if (optionStrategyModel == null) {
      return false;
    }

    return !optionStrategyModel.isSameExpirationForLegs();
  }

  /**
   * Selecting the opposite radio already fires each leg's listener; the loop then refreshes every
   * leg on the ticket again.
   */
  public void invertBuySell() {
    buySellCallPutLegsPanel.invertBuySell();
    updateLegsOnTicket();
  }

  /**
   * Same flow as invertBuySell, for call/put; equity legs have neither radio selected and stay
   * unchanged.
   */
  public void invertPutCall() {
    buySellCallPutLegsPanel.invertPutCall();
    updateLegsOnTicket();
  }

  public int getLegCount() {
    return optionStrategyModel.getLegs().size();
  }

  public List<OptionStrategyLeg> getLegs() {
    return optionStrategyModel.getLegs();
  }
  
  public OptionStrategyLeg getLeg(int legIndex) {
   return optionStrategyModel.getLeg(legIndex);
  }
  
  /**
   * The shared panel's text is used when legs share expiration; otherwise the leg's radio item is
   * used. Null means there is no date, and updateLegOnTicket then skips the option lookup.
   */
  private String getExpirationForLeg(int legIndex) {
    String expiration = null;
    if (optionStrategyModel.isSameExpirationForLegs()) {
      expiration = expirationDatePanel.getSelectedExpiration();
      return expiration;
    } 
      
    ExpireMonthComboBoxItem item = getSelectedLegDate(legIndex);
    if (item == null) {
      // should not be called, but if we do, we need to handle
      log.error("No month selected for leg# " + legIndex); //$NON-NLS-1$
      // should have previously alerted user of invalid data
      return null;
    }

    return item.toString();
  }

  /**
   * Null when the leg has no map entry or holds -1.
   */
  private String getStrikeForLeg(int legIndex) {
    Integer selectedRow = getSelectedStrikeRow(legIndex);
    
    if (selectedRow == null) {
      return null;
    }
    
    if (selectedRow.intValue() == -1) {
      return null;
    }

    // Goes through the model's overridden getValueAt, so the result is the wizard strike display
    // text, not the item.
    return (String) strikeTableModel.getValueAt(selectedRow, legIndex);
  }

  public StrikePriceComboBoxItem getStrikePriceItem(int row, int column) {
    return strikeTableModel.getStrikePriceItem(row, column);
  }

  /**
   * Repaints the leg's selected cell so the renderer redraws it with the new side or type, then
   * pushes the leg to the ticket.
   */
  private void handleBuySellCallPutChanged(int legIndex) {
    int selectedRow = getSelectedStrikeRow(legIndex);
    if (selectedRow >= 0) {
      // Skipped when the leg has no strike (-1).
      strikeTableModel.fireTableCellUpdated(selectedRow, legIndex);
    }
    updateLegOnTicket(legIndex);
  }

  /**
   * A rebuild resets every selection to -1 and runs initSelection again, so the earlier strike
   * texts are saved first and matched against the new month's rows.
   */
  private void handleCommonExpirationChanged(String expirationString, int monthIndex) {
    // save all leg selection strings and restore after leg panel is rebuilt
    int legCount = getLegCount();
    String prevSelections[] = new String[legCount];
    for (int i = 0; i < legCount; i++) {
      prevSelections[i] = getStrikeForLeg(i);
    }
    
    // The old legs panel is detached before the new one is added at the same layout position.
    if (allLegsPanel != null) {
      remove(allLegsPanel);
    }
    
    allLegsPanel = initAllLegsPanel(monthIndex);
    View.changeFontStatic(allLegsPanel, LAFSettings.getDialogFont()); 
    add(allLegsPanel, BorderLayout.CENTER);
    revalidate();
   
    // now loop through all table rows looking for match of previous strike
    for (int row = 0; row < strikeTableModel.getRowCount(); row++) {
      // Column 0's text stands for the whole row, because non-calendar columns all hold the same
      // strikes. Example: if leg 2 had "105" and row 4 of the new month shows "105",
      // selectStrike(1, 4) runs. Strikes missing from the new month stay unselected.
      String rowStrike = (String) strikeTableModel.getValueAt(row, 0);
      for (int col = 0; col < prevSelections.length; col++) {
        if (rowStrike.equals(prevSelections[col])) {
          // select it
          selectStrike(col,row);
        }
      }      
    }   
  }
    
  /**
   * Refills one calendar column for a newly chosen expiration and repairs the leg's strike row
   * when that row is now empty. A null date item does nothing.
   */
  private void handleCalendarLegExpirationChanged(int legIndex, ExpireMonthComboBoxItem dateItem) {

    if (dateItem == null) {
      return;
    }

    // get strikes for expiration
    Object[] strikes = OptionStrategyUtils.getStrikePrices(optionChain, getDateIndex(dateItem.toString()), "CALL"); //$NON-NLS-1$

    // update table model column with new expiration strikes
    strikeTableModel.resetStrikesForColumn(legIndex, strikes);

    // if there was a selected strike value
    int selectedStrikeRow = getSelectedStrikeRow(legIndex);
    // If the old row has no strike in the new expiration, the leg takes the row of its locked
    // partner's strike. If no row matches, findMatchingStrikeRow keeps the old row, and
    // checkValidStrikeSelections later reports it as not valid.
    if (selectedStrikeRow >= 0) {
      // check if new selection is available
      if (strikeTableModel.getStrikePriceItem(selectedStrikeRow, legIndex) == null) {
        // no match, attempt to find the strike of the locked leg
        int matchingStrikeRow = findMatchingStrikeRow(legIndex);
        setSelectedStrikeRow(legIndex, matchingStrikeRow);
      }
    }    

    // update leg on ticket
    updateLegOnTicket(legIndex);
  }

  private int getDateIndex(String expirationString) {
    return expirationDatePanel.getDateIndex(expirationString);
  }

  /**
   * Records the clicked row for the leg, repaints the previous cell, copies the row to a locked
   * partner leg if there is one, then repaints and pushes the clicked leg.
   */
  private void selectStrike(int col, int row) {
    int oldRow = getSelectedStrikeRow(col);
    setSelectedStrikeRow(col, row);
    if (oldRow != -1) {
      strikeTableModel.fireTableCellUpdated(oldRow, col);
    }

    // adjust locked strike if indicated 
    int lockedLeg = -1;
    // Example: under BODY, a click on leg 2 (index 1) at row 5 also sets leg 3 (index 2) to row 5.
    // Legs outside the pair get no partner.
    if (getStrikeLockType().equals(OptionStrategyModel.StrikeLockType.BODY)) {
      if (col == 1) {
        lockedLeg = 2;
      } else if (col == 2) {
        lockedLeg = 1;
      }
    } else if (getStrikeLockType().equals(OptionStrategyModel.StrikeLockType.BOTH) && strikeSelections.size() > 1) {
      // strikeSelections.size() counts -1 entries too, so after any build with two or more legs
      // this BOTH condition holds.
      if (col == 0) {
        lockedLeg = 1;
      } else if (col == 1) {
        lockedLeg = 0;
      }
    }

    // The partner's old and new cells are repainted and the partner is pushed to the ticket before
    // the clicked leg is.
    if (lockedLeg > -1) {
      oldRow = getSelectedStrikeRow(lockedLeg);
      strikeTableModel.fireTableCellUpdated(row, lockedLeg);
      setSelectedStrikeRow(lockedLeg, row);
      updateLegOnTicket(lockedLeg);

      if (oldRow != -1) {
        strikeTableModel.fireTableCellUpdated(oldRow, lockedLeg);
      }
    }

    // refresh display for selected strike row
    strikeTableModel.fireTableCellUpdated(row, col);

    // update selected leg on ticket
    updateLegOnTicket(col);
  }

  private ExpireMonthComboBoxItem getSelectedLegDate(int legIndex) {
    return calendarDateLegsPanel.getSelectedExpiration(legIndex);
  }

  /**
   * Pushes legs in index order, so an equity leg is re-sized from leg 0 on every call.
   */
  private void updateLegsOnTicket() {
    List<OptionStrategyLeg> legList = getLegs();

    if (legList != null && legList.size() > 0) {
      for (int legIndex = 0; legIndex < legList.size(); legIndex++) {
        updateLegOnTicket(legIndex);
      }
    }
  }

  /**
   * Only with a ticket view: option legs get properties looked up in the chain by expiration and
   * strike text (the strike may be null), and the first equity leg is sized from leg 0. The wizard
   * is notified in either case.
   */
  private void updateLegOnTicket(int legIndex) {
    if (ticketView != null) {

      // get new option info based on newly selected expiration and strike price
      OptionStrategyLeg leg = optionStrategyModel.getLeg(legIndex);

      // Equity legs have no option lookup; only their size is recomputed below.
      if (leg instanceof OptionStrategyOptionLeg) {
        String expiration = getExpirationForLeg(legIndex);
        if (expiration != null) {
          AbstractOptionStrategy.setLegPropertiesByExpirationAndStrike(leg, optionChain, expiration, getStrikeForLeg(legIndex));
        }
      }

      // If there is an equity leg, set the size in shares of the equity leg
      OptionStrategyEquityLeg optionStrategyEquityLeg = null;
      // Only the first equity leg in the list is sized.
      List<OptionStrategyLeg> legs = optionStrategyModel.getLegs();

      for (OptionStrategyLeg leg2 : legs) {
        if (leg2 instanceof  OptionStrategyEquityLeg) {
          optionStrategyEquityLeg = (OptionStrategyEquityLeg) leg2;
          break;
        }
      }

      if (optionStrategyEquityLeg != null) {
        OptionStrategyLeg leg0 = optionStrategyModel.getLeg(0);
        // Example: leg 0 has contract size 100, size 2 and ratio 1. The equity ratio becomes 100
        // and its raw size 2 × 1 × 100 = 200.
        optionStrategyEquityLeg.setRatio(leg0.getContractSize());
        optionStrategyEquityLeg.setRawSize(leg0.getSize() * leg0.getRatio() * optionStrategyEquityLeg.getRatio());
      }

      // The limit price is marked as not initialized, so it is recomputed for the changed legs.
      optionStrategyModel.setLimitPriceInitialized(false);
      
      ticketView.fireTicketUpdated(legIndex);
    }

    wizard.showMatchingStrategy(optionStrategyModel.getLegs());
  }

  /**
   * Collects the option type text of each selected option leg. Two or more distinct values produce
   * one error; the order of names in the message follows the HashSet and is not fixed.
   */
  private void checkMixedOptionTypes(List<String> errors) {
    HashSet<String> optionTypesSet = new HashSet<>(); 

    int legCount = getLegCount();

    for (int legIndex = 0; legIndex < legCount; legIndex++) {
      OptionStrategyLeg leg = getLeg(legIndex);
      if (leg instanceof OptionStrategyEquityLeg) {
        continue;
      }

      Integer selectedRow = getSelectedStrikeRow(legIndex);

      // Legs without a strike, or whose cell holds no item, add nothing here;
      // checkValidStrikeSelections reports those.
      if (selectedRow != null && selectedRow >= 0) {
        StrikePriceComboBoxItem item = getStrikePriceItem(selectedRow, legIndex);
        if (item != null) {
          OptionData optionData = item.getOptionData();
          if (optionData != null) {
            String optionTypeStr = OptionTypeAD.findOptionTypeString(optionData.getOptionType());
            if (optionTypeStr != null && optionTypeStr.length() > 0) {
              optionTypesSet.add(optionTypeStr);
            }
          }
        }
      }
    }

    if (optionTypesSet.size() > 1) {
      StringBuilder builder = new StringBuilder();
      // Joins with ", ", then the prefix is inserted at index 0. Example: types A and B give "Legs
      // have mixed option types of: A, B".
      for (String optionTypeStr : optionTypesSet.toArray(new String[0])) {
        if (builder.length() > 0) {
          builder.append(", ");
        }
        builder.append(optionTypeStr);
      }
      builder.insert(0, "Legs have mixed option types of: ");
      errors.add(builder.toString());
    }
  }
  
  /**
   * Reports each option leg with no row. It also reports legs whose row has no strike item, which
   * happens in a calendar column whose expiration lacks that master strike. Equity legs are
   * skipped.
   */
  private void checkValidStrikeSelections(List<String> errors) {
    int legCount = getLegCount();
    for (int legIndex = 0; legIndex < legCount; legIndex++) {
      OptionStrategyLeg leg = getLeg(legIndex);
      if (leg instanceof OptionStrategyEquityLeg) {
        continue;
      }

      Integer selectedRow = getSelectedStrikeRow(legIndex);

      if (selectedRow == null || selectedRow.intValue() == -1) {
        errors.add("Strike has not been selected for Leg " + (legIndex + 1));
        continue;
      }
      StrikePriceComboBoxItem item = getStrikePriceItem(selectedRow, legIndex);
      if (item != null) {
        continue;
      } 
  
      errors.add("Valid Strike has not been selected for Leg " + (legIndex + 1));
    }
  }

  /**
   * Used by the cell renderer; false when the leg has no entry or -1.
   */
  public boolean isStrikeSelected(int legIndex, int row) {
    Integer selectedRow = getSelectedStrikeRow(legIndex);
    if (selectedRow == null || selectedRow.intValue() == -1) {
      return false;
    }
    
    if (selectedRow.intValue() == row) {
      return true;
    }
    return false;
  }

  /**
   * Returns null for leg indexes never stored, which callers that take an Integer check for.
   */
  private Integer getSelectedStrikeRow(int legIndex) {
    return strikeSelections.get(Integer.valueOf(legIndex));
  }

  private void setSelectedStrikeRow(int legIndex, int row) {
    strikeSelections.put(Integer.valueOf(legIndex), row);
  }
  
  /**
   * For calendar spreads, all call and put strikes that pass the filter go into a map keyed by
   * wizard strike text, so equal texts collapse into one entry with the put overwriting the call.
   * For other strategies it returns the call strikes of one month.
   */
  private Object[] initializeStrikes(OptionChain optionChain, int monthIndex, boolean isCalendar) {
    Object[] strikes = null;
    if (isCalendar) {
      // build a master set of strike prices that includes all possible strikes across the calendar expirations
      Map<String, StrikePriceComboBoxItem> masterStrikeList = new HashMap<>();

      OptionTypeBitSet optionTypeBitSet = OptionTypeBitSet.getDefaultOptionTypes(optionChain);
      OptionExerciseTypeBitSet exerciseTypeBitSet = OptionExerciseTypeBitSet.getDefaultTypes();
      // The filter uses the chain's default option types, the default exercise types and the
      // chain's user-selected conflict data.
      OptionDataFilter filter = new OptionDataFilter(null, Integer.MAX_VALUE, Integer.valueOf(1), optionTypeBitSet, exerciseTypeBitSet, optionChain
          .getUserSelectedConflictData(), null);
      OptionData[] opData = optionChain.getCallOptions(filter);

      // add call strike prices to master list
      for (int j = 0; j < opData.length; j++) {
        StrikePriceComboBoxItem item = new StrikePriceComboBoxItem(opData[j]);
        masterStrikeList.put(item.getOptionSpreadsWizardStrikeString(), item);
      }

      opData = optionChain.getPutOptions(filter);

      // add Put strike prices to master list
      for (int j = 0; j < opData.length; j++) {
        StrikePriceComboBoxItem item = new StrikePriceComboBoxItem(opData[j]);
        masterStrikeList.put(item.getOptionSpreadsWizardStrikeString(), item);
      }

      // sort strikes
      strikes = masterStrikeList.values().toArray();
      // Sorting uses the natural ordering of StrikePriceComboBoxItem, so the master rows come out
      // in that item's compareTo order.
      Arrays.sort(strikes);
    } else {
      strikes = OptionStrategyUtils.getStrikePrices(optionChain, monthIndex, "CALL"); //$NON-NLS-1$
    }
    return strikes;
  }
  
  /**
   * Restores strike rows from the legs' stored symbols and returns a fallback at-the-money row
   * (level-in-the-money 0), or -1 if none is found or every leg is equity.
   */
  private int initSelection(Object[] strikes) {
    int inTheMoneyRow = -1;
    for (int col = 0; col < getLegs().size(); col++) {
      OptionStrategyLeg optionLeg = getLeg(col);
      if (optionLeg instanceof OptionStrategyEquityLeg) {
        continue;
      }
      // A leg with a stored strike price is matched to a table row. A leg without one only helps
      // find the at-the-money row.
      Double legStrikePrice = optionLeg.getStrikePrice();
      if (legStrikePrice != null) {

        // get option leg symbol and option data for that symbol
        SymbolData legSymbolData = optionLeg.getSymbol();
        // The leg's option is looked up in the chain by symbol so the comparison uses chain data,
        // not only the stored price.
        OptionData legOptionData = findOptionDataInOptionChain(optionChain, legSymbolData);

        StrikePriceComboBoxItem legStrikeItem = null;
        if (legOptionData != null) {
          legStrikeItem = new StrikePriceComboBoxItem(legOptionData);
        }

        // in order to have a match between option leg item and strike item, must match on call/put etc. - currently methods
        // on StrikePrice item handle this criteria be checking the OptionData.
        // loop through strike items and try to find match
        for (int row = 0; row < strikes.length; row++) {
          StrikePriceComboBoxItem item = (StrikePriceComboBoxItem) strikes[row];
          if (legStrikeItem != null) {

            // matching only based on option strategy wizard strike string (may not uniquely identify OptionData
            // than
            // leg data (but "should" be good enough)
            if (legStrikeItem.isOptionSpreadsWizardMatch(item)) {
              // No break, so if several rows match, the last one wins.
              setSelectedStrikeRow(col, row);
            }
          }

          // keep track of current inTheMoneyRow
          if (item.getOptionData().getLevelInTheMoney() == 0) {
            // In this branch the last at-the-money row is kept, and it may replace a value found
            // earlier.
            inTheMoneyRow = row;
          }
        }
      } else {
        // In this branch the first at-the-money row is taken, and only when none has been found
        // yet.
        if (inTheMoneyRow == -1) {
          // if no inTheMoneyRow found yet, loop through and try to find one
          for (int row = 0; row < strikes.length; row++) {
            StrikePriceComboBoxItem item = (StrikePriceComboBoxItem) strikes[row];
            if (item.getOptionData().getLevelInTheMoney() == 0) {
              inTheMoneyRow = row;
              break;
            }
          }
        }
      }
    }

    return inTheMoneyRow;
  }


  /**
   * Read-only strike table. The raw cells hold StrikePriceComboBoxItem objects or null, and
   * getValueAt turns them into display text.
   */
  private class OptionWizardTableModel extends DefaultTableModel {

    public OptionWizardTableModel(Object[][] cells, Object[] headers) {
      super(cells, headers);
    }

    @Override
    public boolean isCellEditable(int row, int col) {
      return false;
    }

    @Override
    public Object getValueAt(int row, int column) {
      
      // Equity columns ignore the stored strikes and show one sentence in row 0, with blanks
      // below.
      OptionStrategyLeg leg = getLeg(column);

      if (leg instanceof OptionStrategyEquityLeg) {
        String side = leg.getSide();

        if (row == 0 && side != null) {
          return EQUITY_LEG1 + side + EQUITY_LEG2 + optionStrategyModel.getUnderlyerString();
        } else {
          return ""; //$NON-NLS-1$
        }
      }

      // Non-item values, such as null in refilled calendar cells, are returned unchanged.
      Object value = super.getValueAt(row, column);

      if (value instanceof StrikePriceComboBoxItem) {
        StrikePriceComboBoxItem item = (StrikePriceComboBoxItem) value;
        return item.getOptionSpreadsWizardStrikeString();
      }
      return value;
    }

    /**
     * Reads the raw cell, bypassing the text conversion; null for empty or non-item cells.
     */
    public StrikePriceComboBoxItem getStrikePriceItem(int row, int column) {
      Object value = super.getValueAt(row, column);
      if (value instanceof StrikePriceComboBoxItem) {
        return (StrikePriceComboBoxItem) value;
      }
      return null;
    }

    // calendar specific
    public void resetStrikesForColumn(int col, Object[] availStrikes) {
      // For each master row, stores the first strike of the new expiration that passes
      // isOptionSpreadsWizardMatch, or null. Rows stay aligned with the master list. Example:
      // master rows 95, 100, 105 with strikes 95 and 105 give 95, null, 105.
      for (int row = 0; row < strikesMaster.length; row++) {
        StrikePriceComboBoxItem master = (StrikePriceComboBoxItem) strikesMaster[row];
        Object value = null;

        for (int strikeIndex = 0; strikeIndex < availStrikes.length; strikeIndex++) {
          StrikePriceComboBoxItem strike = (StrikePriceComboBoxItem) availStrikes[strikeIndex];
          if (master.isOptionSpreadsWizardMatch(strike)) {
            value = strike;
            break;
          }
        }

        setValueAt(value, row, col);
      }

      // One full data-change event after all rows are set, so the table repaints the whole column
      // once.
      fireTableDataChanged();
    }
  }

  /**
   * Layer painter that shades the last table column when the model has a stock leg and writes a
   * tilted "EQUITY LEG" over it.
   */
  private class EquityLegUI extends AnimationLayerUI {

    private final String EQUITY_LEG = "EQUITY LEG"; //$NON-NLS-1$

    private final Color bgColor = Color.lightGray;

    public EquityLegUI(JComponent component) {
      super(component);
    }

    @Override
    protected void paintLayer(Graphics2D g2, JLayer<? extends JComponent> layer) {
      // The table is painted first and the overlay drawn on top.
      super.paintLayer(g2, layer);

      if (optionStrategyModel.hasStockLeg()) {
        int w = layer.getSize().width;
        int h = layer.getSize().height;

        // The equity leg is taken to be the last column; row 0's cell gives its x position and
        // width.
        int stockLegColumnIndex = strikeTable.getColumnCount() - 1;
        Rectangle stockLegRect = strikeTable.getCellRect(0, stockLegColumnIndex, true); // first row
        int columnWidth = stockLegRect.width;
        int equityColumnX = stockLegRect.x;

        RenderingHints renderHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        renderHints.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        renderHints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHints(renderHints);

        Composite origComposite = g2.getComposite();
        // Half transparency keeps the column text visible under the gray.
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .5f));
        g2.setColor(bgColor);
        // The fill runs from the column's left edge over the full layer width and height.
        g2.fillRect(equityColumnX, 0, w, h);
        g2.setColor(Color.black);

        final Font oldFont = g2.getFont();

        // The font is set before deriving the rotated one, and the string is measured with the
        // rotated font.
        Font f = new Font("Arial", Font.BOLD, 22);//$NON-NLS-1$
        g2.setFont(f);

        // Derive rotated font by applying 12 degree rotation
        f = f.deriveFont(AffineTransform.getRotateInstance(12 * Math.PI / 180.0));

        // Setting the font
        g2.setFont(f);
        int strlen = g2.getFontMetrics().stringWidth(EQUITY_LEG);
        // calculate x for center column
        int x = equityColumnX + (columnWidth / 2) - strlen / 2;
        // if text width is wider be than column width, start drawing around left edge of column
        if (x < (equityColumnX + 5)) {
          // Example: column x 300, width 120 and text width 140 give 300 + 60 - 70 = 290, below
          // 305, so drawing starts at 305.
          x = equityColumnX + 5;
        }

        // The baseline sits at half the layer height; the composite and font are restored after
        // drawing.
        g2.drawString(EQUITY_LEG, x, h / 2);
        g2.setComposite(origComposite);
        g2.setFont(oldFont);
      }
    }
  }

  /**
   * Side-by-side row of per-leg radio panels. Its panels are reused across reloads, and it writes
   * the user's choices back into the legs.
   */
  private class BuySellCallPutLegsPanel extends JPanel {

    private List<LegRadioPanel> legPanels = new ArrayList<>();
    private JPanel mainPanel = null;

    public BuySellCallPutLegsPanel(List<OptionStrategyLeg> legList) {
      super(new BorderLayout());
      loadFrom(legList, false);
    }

    public void checkValid(ArrayList<String> errors) {
      if(errors == null || legPanels == null) {
        return;
      }
      for (LegRadioPanel legPanel : legPanels) {
        legPanel.checkValid(errors);
      }
    }

    /**
     * With saveValuesFirst, the radio values are written to the legs before reloading. Panels are
     * added or disposed until there is one per leg. Each leg then gets a new 80px growing column
     * after the leading 0px column, so leg x lands in column x + 2.
     */
    public void loadFrom(List<OptionStrategyLeg> legList, boolean saveValuesFirst) {
      if (saveValuesFirst) {
        saveTo(legList);
      }

      // attempt to reuse existing legPanels if we are regenerating the panel
      // content..
      while (legPanels.size() < legList.size()) {
        legPanels.add(new LegRadioPanel());
      }
      // always clean up unneeded legPanels w/old sizes if we have more panels
      // than size needed.
      while (legPanels.size() > legList.size()) {
        LegRadioPanel legPanel = legPanels.remove(legPanels.size() - 1);
        legPanel.dispose();
      }
      
      CellConstraints cell = new CellConstraints();
      FormLayout layout = new FormLayout("0px", "fill:default, 0px:grow"); //$NON-NLS-1$ //$NON-NLS-2$
      JPanel panel = new JPanel(layout);

      for (int x = 0; x < legList.size(); x++) {
        OptionStrategyLeg leg = legList.get(x);
        LegRadioPanel legPanel = legPanels.get(x); 
        legPanel.loadFromLeg(leg, x);
        layout.appendColumn(ColumnSpec.decode("fill:80px:grow")); //$NON-NLS-1$

        int column = layout.getColumnCount();
        panel.add(legPanel, cell.xy(column, 1));
      }

      // The previous inner panel is emptied so the reused leg panels leave it before they are
      // added to the new one.
      if (mainPanel != null) {
        mainPanel.removeAll();
      }
      mainPanel = panel;
      removeAll();
      add(mainPanel);
    }

    /**
     * Writes only as many legs as there are both panels and legs.
     */
    public void saveTo(List<OptionStrategyLeg> legList) {
      if (legPanels.size() <= 0 || legList == null) {
        return;
      }

      int saveCount = Math.min(legPanels.size(), legList.size());

      for (int x = 0; x < saveCount; x++) {
        OptionStrategyLeg leg = legList.get(x);
        LegRadioPanel legPanel = legPanels.get(x);
        legPanel.saveToLeg(leg);
      }
    }

    /**
     * Selecting the other button in the group fires SELECTED on each leg panel, which saves the
     * leg and refreshes its ticket entry; legs with neither button selected are left alone.
     */
    public void invertBuySell() {
      for (LegRadioPanel legPanel : legPanels) {
        legPanel.invertBuySell();
      }
    }

    public void invertPutCall() {
      for (LegRadioPanel legPanel : legPanels) {
        legPanel.invertPutCall();
      }
    }

    private class LegRadioPanel extends JPanel implements ItemListener {

      /**
       * Leg written by saveToLeg and tested for equity. It is set by loadFromLeg and is null until
       * then.
       */
      private OptionStrategyLeg leg = null; // object being modified
      /**
       * The 0-based index used in labels, messages and handleBuySellCallPutChanged.
       */
      private int legIndex = -1; // indicates which gui to access for this leg
      /**
       * Starts true so setup cannot fire; it is false after initComponents and is raised again
       * while loadFromLeg sets the buttons.
       */
      private boolean ignoreListener = true;
      private ButtonGroup sideGroup = new ButtonGroup();
      private ButtonGroup typeGroup = new ButtonGroup();
      private JRadioButton buyRadioButton = new JRadioButton("BUY");
      private JRadioButton sellRadioButton = new JRadioButton("SELL");
      private JRadioButton callRadioButton = new JRadioButton("CALL");
      private JRadioButton putRadioButton = new JRadioButton("PUT");
      private NLabel legLabel = new NLabel();

      public LegRadioPanel() {
        initComponents();
      }

      /**
       * Equity legs only need a side; option legs need a side and a type.
       */
      public void checkValid(ArrayList<String> errors) {
        if (!buyRadioButton.isSelected() && !sellRadioButton.isSelected()) {
          errors.add("Buy or Sell has not been selected for Leg " + (legIndex + 1));
        }
        if (!callRadioButton.isSelected() && !putRadioButton.isSelected() && !isEquityLeg()) {
          errors.add("Call or Put has not been selected for Leg " + (legIndex + 1));
        }
      }

      private boolean isEquityLeg() {
        if(leg instanceof OptionStrategyEquityLeg) {
          return true;
        }
        return false;
      }

      private void initComponents() {
        legLabel.setFontBold();

        sideGroup.add(buyRadioButton);
        sideGroup.add(sellRadioButton);
        // Clearing the groups leaves no side or type selected until loadFromLeg runs.
        sideGroup.clearSelection();

        typeGroup.add(callRadioButton);
        typeGroup.add(putRadioButton);
        typeGroup.clearSelection();

        Border border = BorderFactory.createEmptyBorder(0, 0, 0, 0);
        buyRadioButton.setBorder(border);
        sellRadioButton.setBorder(border);
        callRadioButton.setBorder(border);
        putRadioButton.setBorder(border);

        CellConstraints cell = new CellConstraints();
        JPanel radioPanel = new JPanel(new FormLayout("10px, left:default, 15px, left:default, 10px:grow", "default, 2px, default")); //$NON-NLS-1$ //$NON-NLS-2$
        radioPanel.add(buyRadioButton, cell.xy(2, 1));
        radioPanel.add(sellRadioButton, cell.xy(2, 3));
        radioPanel.add(callRadioButton, cell.xy(4, 1));
        radioPanel.add(putRadioButton, cell.xy(4, 3));
        radioPanel.setBorder(ViewDefaults.getTitleBorder(null));

        setLayout(new FormLayout("7px, fill:default:grow", "default, 2dlu, default, 5px")); //$NON-NLS-1$ //$NON-NLS-2$
        add(legLabel, cell.xy(2, 1));
        add(radioPanel, cell.xy(2, 3));

        // Listeners are attached only after layout, then item events are enabled.
        buyRadioButton.addItemListener(this);
        sellRadioButton.addItemListener(this);
        callRadioButton.addItemListener(this);
        putRadioButton.addItemListener(this);
        ignoreListener = false;
      }
      
      /**
       * Detaches this listener from all four buttons; the buy/sell panel calls it when it drops a
       * surplus leg panel.
       */
      public void dispose() {
        buyRadioButton.removeItemListener(this);
        sellRadioButton.removeItemListener(this);
        callRadioButton.removeItemListener(this);
        putRadioButton.removeItemListener(this);
      }
      
      /**
       * Sets the buttons from the leg without firing the listener. Text is compared without case,
       * and an unknown value leaves that group empty. Equity legs hide call/put and are relabeled.
       */
      private void loadFromLeg(OptionStrategyLeg leg, int legIndex) {
        this.leg = leg;
        this.legIndex = legIndex;
        legLabel.setText(" Leg " + (legIndex + 1)); //$NON-NLS-1$

        ignoreListener = true;
        try {
          sideGroup.clearSelection();
          typeGroup.clearSelection();

          if (leg != null) {
            String side = leg.getSide();

            if ("BUY".equalsIgnoreCase(side)) {
              buyRadioButton.setSelected(true);
            }
            else if ("SELL".equalsIgnoreCase(side)) {
              sellRadioButton.setSelected(true);
            }

            if(!isEquityLeg()) {
              callRadioButton.setVisible(true);
              putRadioButton.setVisible(true);
              String callPut = leg.getCallPut();
              if ("CALL".equalsIgnoreCase(callPut)) {
                callRadioButton.setSelected(true);
              }
              else if ("PUT".equalsIgnoreCase(callPut)) {
                putRadioButton.setSelected(true);
              }
            } else {
              legLabel.setText("Equity Leg"); //$NON-NLS-1$
              callRadioButton.setVisible(false);
              putRadioButton.setVisible(false);
            }
          }
        }
        finally {
          // The finally block re-enables the listener even if reading the leg throws.
          ignoreListener = false;
        }
      }

      /**
       * A group with nothing selected keeps the leg's existing value rather than clearing it.
       * Equity legs never get a call/put value.
       */
      public void saveToLeg(OptionStrategyLeg leg) {
        if (leg == null) {
          return;
        }

        String side = leg.getSide();

        if (buyRadioButton.isSelected()) {
          side = "BUY";
        } else if (sellRadioButton.isSelected()) {
          side = "SELL";
        }

        leg.setSide(side);

        if(!isEquityLeg()) {
          String callPut = leg.getCallPut();

          if (callRadioButton.isSelected()) {
            callPut = "CALL";
          } else if (putRadioButton.isSelected()) {
            callPut = "PUT";
          }

          leg.setCallPut(callPut);
        }
      }

      public void invertBuySell() {
        if (buyRadioButton.isSelected()) {
          sellRadioButton.setSelected(true);
        } else if (sellRadioButton.isSelected()) {
          buyRadioButton.setSelected(true);
        }
      }

      public void invertPutCall() {
        if (callRadioButton.isSelected()) {
          putRadioButton.setSelected(true);
        } else if (putRadioButton.isSelected()) {
          callRadioButton.setSelected(true);
        }
      }

      /**
       * itemStateChanged implementation.
       */
      @Override
      public void itemStateChanged(ItemEvent e) {
        // Skips events caused by loadFromLeg.
        if (ignoreListener) {
          return;
        }

        // changing one radio results in two selection changed events, one for the de-select,
        // and one for selected, so we ignore unless we are doing selected...

        if (e.getStateChange() == ItemEvent.SELECTED) {
          // Copies all four buttons into the leg, then refreshes that leg's cell and ticket entry.
          saveToLeg(leg);
          handleBuySellCallPutChanged(legIndex);
        }
      }
    }
  }

  /**
   * Row of per-leg expiration radio groups used for calendar spreads; a change in any group
   * refills that leg's strike column.
   */
  private class CalendarDateLegsPanel extends JPanel {

    private List<LegDatePanel> legPanels = new ArrayList<>();
    private JPanel mainPanel = null;
    /**
     * Copy of the month items that the per-leg panels are built from.
     */
    private List<ExpireMonthComboBoxItem> dateStrings = null;

    public CalendarDateLegsPanel(ExpireMonthComboBoxItem dates[], List<OptionStrategyLeg> legList) {
      super(new BorderLayout());
      dateStrings = new ArrayList<>();
      dateStrings.addAll(Arrays.asList(dates));
      loadFrom(dateStrings, legList);
    }

    public void checkValid(ArrayList<String> errors) {
      for (LegDatePanel legPanel : legPanels) {
        legPanel.checkValid(errors);
      }
    }

    /**
     * Returns null for an index out of range or when the leg has no date selected.
     */
    public ExpireMonthComboBoxItem getSelectedExpiration(int legIndex) {
      ExpireMonthComboBoxItem selection = null;

      if (legIndex >= 0 && legIndex < legPanels.size()) {
        LegDatePanel datePanel = legPanels.get(legIndex);
        selection = datePanel.getSelectedDateItem();
      }

      return selection;
    }

    public void setSelectedExpiration(int legIndex, ExpireMonthComboBoxItem selection) {
      if (legIndex >= 0 && legIndex < legPanels.size()) {
        LegDatePanel datePanel = legPanels.get(legIndex);
        datePanel.setSelectedDate(selection);
      }
    }

    public void setSelectedExpiration(int legIndex, String selection) {
      if (legIndex >= 0 && legIndex < legPanels.size()) {
        LegDatePanel datePanel = legPanels.get(legIndex);
        datePanel.setSelectedDateString(selection);
      }
    }

    /**
     * Unlike the buy/sell panel, every old date panel is disposed and rebuilt. Each new panel is
     * set to its leg's display date without firing its listener.
     */
    public void loadFrom(List<ExpireMonthComboBoxItem> dates, List<OptionStrategyLeg> legList) {
      while (legPanels.size() > 0) {
        LegDatePanel panel = legPanels.remove(legPanels.size() - 1);
        panel.dispose();
      }
      
      int legIndex = 0;
      while (legPanels.size() < legList.size()) {
        legPanels.add(new LegDatePanel(dates, legIndex));
        legIndex++;
      }
      
      CellConstraints cell = new CellConstraints();
      FormLayout layout = new FormLayout("0px", "fill:default, 0px:grow"); //$NON-NLS-1$ //$NON-NLS-2$
      JPanel panel = new JPanel(layout);

      for (int x = 0; x < legList.size(); x++) {
        OptionStrategyLeg leg = legList.get(x);
        LegDatePanel legPanel = legPanels.get(x);

        String date = leg.getExpireDateDisplay();
        legPanel.setSelectedDateString(date);

        // Same column scheme as the buy/sell panel: leg x sits in column x + 2 after the leading
        // 0px column.
        layout.appendColumn(ColumnSpec.decode("fill:80px:grow")); //$NON-NLS-1$

        int column = layout.getColumnCount();

        panel.add(legPanel, cell.xy(column, 1));
      }

      if (mainPanel != null) {
        mainPanel.removeAll();
      }

      mainPanel = panel;

      removeAll();
      add(mainPanel);
    }

    /**
     * Writes each selected item's calendar into the matching leg, up to the smaller of the two
     * counts.
     */
    public void saveTo(List<OptionStrategyLeg> legList) {
      if (legPanels.size() <= 0 || legList == null) {
        return;
      }

      int saveCount = Math.min(legPanels.size(), legList.size());

      for (int x = 0; x < saveCount; x++) {
        OptionStrategyLeg leg = legList.get(x);
        LegDatePanel legPanel = legPanels.get(x);
        ExpireMonthComboBoxItem date = legPanel.getSelectedDateItem();
        leg.setExpireDate(date.getCalendar());
      }
    }

    /**
     * One leg's expiration radios; the dates come from the filtered list, in one or two columns.
     */
    private class LegDatePanel extends JPanel implements ItemListener {
      private int legIndex = 0;
      private boolean ignoreListener = true;
      private ButtonGroup group = new ButtonGroup();
      private List<DateRadio> radioList = new ArrayList<>();

      public LegDatePanel(List<ExpireMonthComboBoxItem> inDateList, int legIndex) {
        this.legIndex = legIndex;
        Border radioBorder = BorderFactory.createEmptyBorder(0, 0, 0, 0);
        // Only months with options of the chain's displayed types become radios.
        List<ExpireMonthComboBoxItem> filteredDateList = getFilteredDateList(inDateList);
        CellConstraints cell = new CellConstraints();
        int topIndex2ndColumn = Integer.MAX_VALUE;
        int rows = 0;
        FormLayout layout = null;

        // With six or more dates there are two columns and rows = ceil(n/2). Example: 7 dates give
        // 4 rows, so indexes 0–3 go in column 2 and 4–6 in column 4. Fewer dates use one column.
        if (filteredDateList.size() >= 6) {
          layout = new FormLayout("10px, left:default, 15px, left:default, 5px:grow"); //$NON-NLS-1$
          rows = (filteredDateList.size() + 1) / 2;
          topIndex2ndColumn = rows;
        } else {
          layout = new FormLayout("10px, left:default, 5px:grow"); //$NON-NLS-1$
          rows = filteredDateList.size();
          topIndex2ndColumn = rows;
        }

        setLayout(layout);

        // filteredDateList is never null here, so only an empty list skips the radios.
        if (filteredDateList != null && filteredDateList.size() > 0) {
          for (int row = 0; row < rows; row++) {
            // Each date row is followed by a 2px spacer row, so radios occupy form rows 1, 3, 5
            // and so on.
            layout.appendRow(RowSpec.decode("default")); //$NON-NLS-1$
            layout.appendRow(RowSpec.decode("2px")); //$NON-NLS-1$
          }

          int index = -1;
          for (ExpireMonthComboBoxItem dateItem : filteredDateList) {
            index++;
            DateRadio radio = new DateRadio(dateItem);
            radio.setBorder(radioBorder);
            radio.addItemListener(this);
            radioList.add(radio);
            group.add(radio);

            // Example with 4 rows: index 5 gives (5 % 4) × 2 + 1 = row 3 in the second column.
            int row = (index % rows) * 2 + 1;
            if (index < topIndex2ndColumn) {
              add(radio, cell.xy(2, row));
            } else {
              add(radio, cell.xy(4, row));
            }
          }
        }

        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 7, 5, 0), ViewDefaults.getTitleBorder(null)));
        // No date starts selected; listeners are enabled only after setup.
        group.clearSelection();
        ignoreListener = false;
      }
      
      /**
       * The list position of each date is passed to hasOptions as the month index, so the input
       * must be in the chain's month order. Null or empty input gives an empty list.
       */
      private List<ExpireMonthComboBoxItem> getFilteredDateList(List<ExpireMonthComboBoxItem> dateList) {
        List<ExpireMonthComboBoxItem> filteredDateList = new ArrayList<>();
        if(dateList == null || dateList.size() <= 0) {
          return filteredDateList;
        }
        OptionTypeBitSet optionTypes = OptionStrategyUtils.getOptionTypes(optionChain);
        log.debug("option leg wizard panel, showing option types: " + optionTypes); //$NON-NLS-1$
        int index = -1;
        for (ExpireMonthComboBoxItem dateItem : dateList) {
          index++;
          if (OptionStrategyUtils.hasOptions(optionChain, index, optionTypes)) {
            filteredDateList.add(dateItem);
          }
        }
        return filteredDateList;
      }

      public void dispose() {
        for (DateRadio radio : radioList) {
          radio.removeItemListener(this);
        }
      }
      
      public void checkValid(ArrayList<String> errors) {
        if(getSelectedDateItem() == null) {
          errors.add("Expiration Date has not been selected for Leg " + (legIndex + 1));
        }
      }

      /**
       * Clears, then selects the radio with matching text, without firing; unknown or null text
       * leaves none selected.
       */
      public void setSelectedDateString(String dateStr) {
        ignoreListener = true;
        group.clearSelection();
        setSelectedDatePrivate(dateStr);
        ignoreListener = false;
      }

      public void setSelectedDate(ExpireMonthComboBoxItem item) {
        ignoreListener = true;
        group.clearSelection();
        if (item != null) {
          setSelectedDatePrivate(item.toString());
        }

        ignoreListener = false;
      }

      /**
       * Compares without case against the radio text, which is the item's toString; the first
       * match wins.
       */
      private void setSelectedDatePrivate(String dateStr) {
        if (dateStr != null) {
          for (DateRadio radio : radioList) {
            if (radio.getText().equalsIgnoreCase(dateStr)) {
              radio.setSelected(true);
              break;
            }
          }
        }
      }

      /**
       * Returns the item of the first selected radio, or null.
       */
      public ExpireMonthComboBoxItem getSelectedDateItem() {
        ExpireMonthComboBoxItem date = null;

        for (DateRadio radio : radioList) {
          if (radio.isSelected()) {
            date = radio.getItem();
            break;
          }
        }

        return date;
      }

      private class DateRadio extends JRadioButton {
        private ExpireMonthComboBoxItem item = null;

        public DateRadio(ExpireMonthComboBoxItem item) {
          this.item = item;

          if (item != null) {
            setText(item.toString());
          }
        }

        public ExpireMonthComboBoxItem getItem() {
          return item;
        }
      }

      /**
       * itemStateChanged implementation.
       */
      @Override
      public void itemStateChanged(ItemEvent e) {
        if (ignoreListener) {
          return;
        }

        // changing one radio results in two selection changed events, one for the de-select,
        // and one for selected, so we ignore unless we are doing selected...

        if (e.getStateChange() == ItemEvent.SELECTED) {
          // A user-chosen date refills this leg's strike column and may move its strike row.
          handleCalendarLegExpirationChanged(legIndex, getSelectedDateItem());
        }
      }
    }
  }

  /**
   * Shared expiration radios for non-calendar strategies. A user click rebuilds the legs panel for
   * the chosen month.
   */
  private class ExpirationDatePanel extends JPanel implements ActionListener {

    private ButtonGroup group = null;
    /**
     * Maps date text to its position in the full month array, including months without options, so
     * it can be used directly as the chain's month index.
     */
    private Map<String, Integer> dateIndexMap = new HashMap<>();
    private Map<String, JRadioButton> dateRadioMap = new HashMap<>();
    private List<JRadioButton> dateRadioList = new ArrayList<>();
    /**
     * Starts false. Suppression only applies during setSelectedExpiration.
     */
    private boolean ignoreListener = false;

    /**
     * With no chain there is only a label: getSelectedExpiration returns null, getDateIndex
     * returns 0 and checkValid reports a missing date.
     */
    public ExpirationDatePanel(OptionChain optionChain) {
      setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 7, 5, 0), ViewDefaults.getTitleBorder(null)));          

      if (optionChain == null) {
        setLayout(new BorderLayout());
        NLabel label = new NLabel("Option chain data delayed.");
        label.setFontBold();
        add(label, BorderLayout.CENTER);
        return;
      }
      
      OptionTypeBitSet optionTypes = OptionStrategyUtils.getOptionTypes(optionChain);
      log.debug("option leg wizard panel, showing option types: " + optionTypes); //$NON-NLS-1$
      
      loadFrom(optionChain, optionTypes);
    }

    public void checkValid(ArrayList<String> errors) {
      if (getSelectedExpiration() == null) {
        errors.add("Expiration Date has not been selected");
      }
    }
    
    /**
     * Rebuilds the radios. Old listeners are removed first so that dropped buttons no longer call
     * back.
     */
    private void loadFrom(OptionChain optionChain, OptionTypeBitSet optionTypes) {
      dateIndexMap.clear();
      dateRadioMap.clear();

      if (dateRadioList.size() > 0) {
        for (JRadioButton radio : dateRadioList) {
          radio.removeActionListener(this);
        }
        dateRadioList.clear();
        removeAll();
      }

      group = new ButtonGroup();
      ExpireMonthComboBoxItem months[] = OptionStrategyUtils.getExpMonths(optionChain, null);
      Border radioBorder = BorderFactory.createEmptyBorder(0, 0, 0, 0);

      int dateIndex = 0;
      for (ExpireMonthComboBoxItem item : months) {
        // dateIndex counts every month, including skipped ones. Example: months A, B, C where B
        // has no options give A→0 and C→2.
        if (OptionStrategyUtils.hasOptions(optionChain, dateIndex, optionTypes)) {
          String dateStr = item.toString();
          JRadioButton radio = new JRadioButton(dateStr);
          radio.setName("button.option.leg.exp." + dateStr); //$NON-NLS-1$
          radio.setBorder(radioBorder);
          group.add(radio);
          dateIndexMap.put(dateStr, dateIndex);
          dateRadioMap.put(dateStr, radio);
          dateRadioList.add(radio);
        }
        dateIndex++;
      }

      if (dateRadioList.size() > 0) {
        int topIndex2ndColumn = Integer.MAX_VALUE;
        int rows = 0;
        CellConstraints cell = new CellConstraints();
        FormLayout layout = null;
        // Same two-column rule as LegDatePanel: six or more dates split into ceil(n/2) rows.
        if (dateRadioList.size() >= 6) {
          layout = new FormLayout("10px, default, 15px, default, 10px:grow"); //$NON-NLS-1$
          rows = (dateRadioList.size() + 1) / 2;
          topIndex2ndColumn = rows;
        } else {
          layout = new FormLayout("10px, left:default:grow, 5px"); //$NON-NLS-1$
          rows = dateRadioList.size();
          topIndex2ndColumn = rows;
        }

        setLayout(layout);

        for (int row = 0; row < rows; row++) {
          layout.appendRow(RowSpec.decode("default")); //$NON-NLS-1$
          layout.appendRow(RowSpec.decode("2px")); //$NON-NLS-1$
        }

        dateIndex = -1;
        for (JRadioButton radio : dateRadioList) {
          dateIndex++;
          int row = (dateIndex % rows) * 2 + 1;
          if (dateIndex < topIndex2ndColumn) {
            add(radio, cell.xy(2, row));
          } else {
            add(radio, cell.xy(4, row));
          }
        }
      }
      else {
        // No radios: a message lists the option types in use, and no date can be selected.
        setLayout(new BorderLayout());
        add(new JLabel("<html><body>There are no options for the currently selected type(s): <b> " + optionTypes.getDisplayString()
            + "</b></body></html>"), BorderLayout.CENTER);
      }

      // Action listeners react only to user clicks, so selecting programmatically below does not
      // rebuild anything.
      if (dateRadioList.size() > 0) {
        for (JRadioButton radio : dateRadioList) {
          radio.addActionListener(this);
        }
      }

      // select first button
      setSelectedExpiration(null);
    }

    /**
     * Null, empty or unknown text all give month 0, the first month of the chain.
     */
    public int getDateIndex(String expirationString) {
      if (expirationString == null || expirationString.length() == 0) {
        return 0;
      }

      if (dateIndexMap == null || dateIndexMap.size() == 0) {
        return 0;
      }

      Integer index = dateIndexMap.get(expirationString);
      if (index == null) {
        return 0;
      }

      return index.intValue();
    }

    public String getSelectedExpiration() {
      String selectedExpiration = null;
      for (JRadioButton radio : dateRadioList) {
        if (radio.isSelected()) {
          selectedExpiration = radio.getText();
        }
      }

      return selectedExpiration;
    }

    /**
     * Text that is null or unknown selects the first radio, so once radios exist one date is
     * selected; with no radios it does nothing.
     */
    public void setSelectedExpiration(String expirationString) {
      if (dateRadioList.size() == 0) {
        return;
      }

      ignoreListener = true;
      JRadioButton btn = dateRadioMap.get(expirationString);
      if (btn == null) {
        btn = dateRadioList.get(0);
      }

      if (btn != null) {
        btn.setSelected(true);
      }

      ignoreListener = false;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
      if (!ignoreListener) {
        JRadioButton radio = (JRadioButton) evt.getSource();

        String expiration = radio.getText();
        // The clicked radio's text was added to the map together with the radio, so the lookup
        // finds its month index.
        int monthIndex = dateIndexMap.get(expiration);
        // Rebuilds the legs for the new month and restores strikes by text.
        handleCommonExpirationChanged(expiration, monthIndex);
      }
    }

    // end inner class ExpirationDatePanel
  }

  /**
   * Finds the chain entry for a leg's symbol: first by TSymInfo.equalsIgnoreCenter, then by
   * subscribed symbol text ignoring case. In each pass puts are searched before calls. Returns
   * null when the chain or symbol is null or nothing matches.
   */
  private static OptionData findOptionDataInOptionChain(OptionChain opChain, SymbolData optionSymbolData) {
   
    if (opChain == null || optionSymbolData == null) {
      return null;
    }
    
    Vector<OptionData> putList = opChain.getPutVector();
    Vector<OptionData> callList = opChain.getCallVector();

    // lookup first on TSymInfo object
    TSymInfo optionSymInfo = optionSymbolData.getTSymInfo();

    if (optionSymInfo != null) {
      for (OptionData data : putList) {
        TSymInfo info = data.getTSymInfo();
        if (info != null && optionSymInfo.equalsIgnoreCenter(info)) {
          // match found!
          return data;
        } 
      }

      for (OptionData data : callList) {
        TSymInfo info = data.getTSymInfo();
        if (info != null && optionSymInfo.equalsIgnoreCenter(info)) {
          // match found!
          return data;
        } 
      }
    } 

    // if that didn't work to find a match, try another method on the subscribed symbol string
    String optionSymbol = optionSymbolData.getSubscribedSymbolString();
    // The text fallback also runs when the symbol has no TSymInfo.
    for (OptionData data : putList) {
      if (data.getSubscribedSymbolString().equalsIgnoreCase(optionSymbol)) {
        // match on subscribedSymbolString
        return data;
      }
    }

    for (OptionData data : callList) {
      if (data.getSubscribedSymbolString().equalsIgnoreCase(optionSymbol)) {
        // match on subscribedSymbolString
        return data;
      }
    }

    return null;
  }

  /**
   * Locates the strike row that matches the strike of the locked strike leg.
   *
   * @param legIndex   leg whose strike row is being located
   * @return matching row, otherwise the currently selected row of the leg
   */
  private int findMatchingStrikeRow(int legIndex) {
     
    // The leg's current row, returned when no partner strike is found.
    int selectedRow = getSelectedStrikeRow(legIndex);   

    // get the applicable locked leg
    int lockedLeg = 0;
    // lockedLeg starts at 0, so a leg with no partner compares against leg 1 (index 0). Example:
    // under BODY, leg index 0 or 3 falls back to index 0, and index 0 compares against itself.
    if (getStrikeLockType().equals(OptionStrategyModel.StrikeLockType.BODY)) {
      if (legIndex == 1) {
        lockedLeg = 2;
      } else if (legIndex == 2) {
        lockedLeg = 1;
      }
    } else if (getStrikeLockType().equals(OptionStrategyModel.StrikeLockType.BOTH) && strikeSelections.size() > 1) {
      if (legIndex == 0) {
        lockedLeg = 1;
      } else if (legIndex == 1) {
        lockedLeg = 0;
      }
    }

    // selected row on locked leg
    int selectedLockRow = getSelectedStrikeRow(lockedLeg);

    // get the current locked strike, if the locked leg has a selection
    StrikePriceComboBoxItem lockRowStrike = null;
    // With no partner row (-1) there is nothing to match, and the current row is kept.
    if (selectedLockRow >= 0) {
      lockRowStrike = strikeTableModel.getStrikePriceItem(selectedLockRow, lockedLeg);
    }

    if (lockRowStrike != null) {

      // iterate through strike table for this leg and see if there is any row contains matching selected strike
      for (int row = 0; row < strikeTableModel.getRowCount(); row++) {

        // Compares only strike prices, so the matched row may differ from the partner's in type or
        // expiration; the first matching row wins.
        StrikePriceComboBoxItem rowStrike = strikeTableModel.getStrikePriceItem(row, legIndex);

        // check for match
        if (rowStrike != null && lockRowStrike.getStrikePrice() == rowStrike.getStrikePrice()) {

          // match found
          selectedRow = row;
          break;
        }
      }
    }

    return selectedRow;
  }
  
}
