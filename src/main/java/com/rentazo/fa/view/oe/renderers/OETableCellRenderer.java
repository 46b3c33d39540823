/*
 * Renders one order-entry table cell at a time, drawing prices so that whole and fractional parts
 * line up and fractions appear stacked. getTableCellRendererComponent copies the table, value, row
 * and column into fields and prepares the value: it hides analytics in a history view when they
 * are turned off, formats non-price doubles, and looks up the price base for price fields.
 * paintComponent then reads those fields, picks colors from the row's message (status and side
 * keys, trend, overrides, alternating rows), fills the cell, draws the aligned text and adds
 * selection and grid lines. Because one instance serves every cell, each paint relies on the state
 * left by the last getTableCellRendererComponent call. setTableModel must supply the TableAccessor
 * first, and setDefaults loads the colors and grid flags.
 */
package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.CountryFlagAD;
import com.rentazo.fa.data.CustomFieldID;
import com.rentazo.fa.data.DecimalPriceAD;
import com.rentazo.fa.data.FieldFormattingHints;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.FormattingHintable;
import com.rentazo.fa.data.NumberAD;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.analytics.AnalyticsField;
import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.data.oe.AnalyticsLogViewItem;
import com.rentazo.fa.data.oe.CustomMDLogViewItem;
import com.rentazo.fa.data.oe.DerivedAnalyticsLogViewItem;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEFieldTrend;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEPositionMessage;
import com.rentazo.fa.data.oe.OETradeMessage;
import com.rentazo.fa.data.oe.OrderEntryFieldStrings;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.OrderStatus;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.fields.formatting.FormattableTableCellRenderer;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.OEHistoryView;
import com.rentazo.fa.view.oe.OELogTableModel;
import com.rentazo.fa.view.oe.TableAccessor;
import com.rentazo.util.OEUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.geom.Rectangle2D;
import java.math.RoundingMode;

import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Basic table cell renderer based off of DefaultTableRenderer
 */
@SuppressWarnings("squid:MaximumInheritanceDepth")
public class OETableCellRenderer extends FormattableTableCellRenderer {
  /**
   * Scale for the smaller font used for fraction numerators and denominators, clamped below by
   * FRACTION_MIN_SIZE: a 12pt table font gives 8.7pt, while 8pt gives 5.8, which is raised to 7.
   */
  protected static final float FRACTION_SIZE = 0.725f;
  protected static final float FRACTION_MIN_SIZE = 7.0f;

  // small utility strings
  protected static final String EMPTY_STRING = "";
  protected static final String DECIMAL_STRING = ".";
  protected static final String SPACE_STRING = " ";
  protected static final String DASH_STRING = "-";
  protected static final String SLASH_STRING = "/";
  /**
   * U+2044 fraction slash, drawn between numerator and denominator by drawFraction; the plain
   * SLASH_STRING is the character searched for in the text.
   */
  protected static final String SLASH_STRING_DIS = "\u2044" ;
  protected static final String POSITIVE_STRING = "+";

  /**
   * Per-cell state written by getTableCellRendererComponent and read while painting; it describes
   * only the cell most recently prepared.
   */
  protected JTable theTable;
  protected JTableHeader header;
  protected TableColumnModel columnModel;
  /**
   * Value to draw, either the original OEField, String, AnalyticsField, PriceAD or CountryFlagAD,
   * or a preformatted String; null leaves only the background.
   */
  protected Object theCellObject;
  protected String displayCellObject;

  protected boolean isSelected;
  protected boolean isEditable;
  protected boolean hasFocus;
  protected int row;
  protected int column;

  /**
   * Kept in step by setTableFont; smallTableFont is the derived fraction font.
   */
  protected Font tableFont;
  protected FontMetrics fontMetrics;
  protected Font smallTableFont;
  protected FontMetrics smallFontMetrics;

  protected int iD;
  OrderEntryDefaults         defaults;
  /**
   * Base colors; bgColor2 replaces bgColor on odd rows in paintComponent when no row coloring
   * takes over.
   */
  Color fgColor = Color.BLACK;
  Color bgColor = Color.white;
  Color bgColor2 = Color.white;
  /**
   * When non-null, these win over the base colors in getFGColor/getBGColor and are applied again
   * at the end of getColors.
   */
  Color overrideBGColor = null;
  Color overrideFGColor = null;
  /**
   * One shared, mutable Colors instance that getColors, getTrendColors, initTradeRowColors and
   * paintComponent change in place and return.
   */
  protected Colors colors = new Colors();
  /**
   * Profit-and-loss colors that getTrendColors uses for trend values 1 and 2.
   */
  Color posPLFgColor = Color.BLACK;
  Color negPLFgColor = Color.BLACK;
  Color posPLBgColor = Color.WHITE;
  Color negPLBgColor = Color.WHITE;

  /**
   * Static, so all instances share it; it is refreshed from LAFSettings on every
   * getTableCellRendererComponent call.
   */
  protected static Color focusColor = new Color(255, 255, 200);
  /**
   * Must be set through setTableModel before painting, since header items and row messages are
   * read from it.
   */
  TableAccessor     tableModel;
  /**
   * When false, doColor limits row coloring to certain column types.
   */
  boolean           colorWholeRow    = true;
  boolean           useTrendColor    = false;
  boolean           useExecutedRowColor = false;
  boolean           showMktOnTrade   = false;
  boolean           showTradedStatus = true;
  /**
   * Read once at construction; when true, PriceAD and AnalyticsField values are left blank.
   */
  private boolean noMarketData = UserData.getMasterUser().isMarketDataDisabled();

  /**
   * needPriceBase is cleared for every cell, but priceBase and serverPriceBase are only
   * overwritten when a lookup succeeds, so otherwise they keep the last value set.
   */
  protected boolean         needPriceBase    = false;
  /**
   * Recomputed for every cell from the system price format; DecimalPriceAD values and fields 379
   * and 24601 also set it.
   */
  protected boolean         forceToDecimal   = false;
  protected int priceBase = 22;
  protected int serverPriceBase = -1;

  /**
   * Platform text rendering hints added in paint; the map can be null where the desktop supplies
   * none.
   */
  protected java.util.Map desktopHints;
  protected static boolean  doDesktopHints = true;

  /**
   * Only the decimal separator taken from this format is used, for splitting cell strings.
   */
  protected java.text.NumberFormat currencyFormat;
  protected java.text.DecimalFormatSymbols symbols;
  protected char decimal_char;
  protected String decimalSeparator;

  /**
   * Grid line flags, loaded by setDefaults and read through showGrid.
   */
  protected boolean isVerticalGrid;
  protected boolean isHorizontalGrid;
  /**
   * Status key used when no status-specific color applies.
   */
  protected static final String defaultString = "default";

  public OETableCellRenderer() {
    super();
    // With a zero border the insets are all zero, so the painted rectangle covers the whole cell.
    this.setBorder(new EmptyBorder( 0,0,0,0));
    // Stored directly without calling setDefaults, so the color fields keep their initial values
    // until setDefaults is called.
    defaults    = OESettingsData.getDefaults(false);
    Toolkit tk  = Toolkit.getDefaultToolkit();
    this.desktopHints = (java.util.Map)tk.getDesktopProperty("awt.font.desktophints");
    initCurrency();
  }

  /**
   * Takes the decimal separator from the default locale's currency format, for example "." for a
   * US locale or "," for a German one, so getDecimalIndex splits numbers the way they were
   * formatted.
   */
  private void initCurrency() {
    this.currencyFormat = java.text.NumberFormat.getCurrencyInstance();
    this.symbols = ((java.text.DecimalFormat)this.currencyFormat).getDecimalFormatSymbols();
    decimal_char = symbols.getDecimalSeparator();
    decimalSeparator = String.valueOf(decimal_char);
  }

  /* (non-Javadoc)
    * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
    */
  public Component getTableCellRendererComponent(final JTable         inTable,
                                                 final Object inValue,
                                                 final boolean inIsSelected,
                                                 final boolean inHasFocus,
                                                 final int      inRow,
                                                 final int      inColumn) {
    // Stores everything paintComponent needs and returns this single component, so a cell is shown
    // correctly only if paint follows this call before the next cell is prepared.
    this.theTable = inTable;
    this.header = theTable.getTableHeader();
    this.columnModel = header.getColumnModel();
    // Reset for every cell because the fields outlive the cell they were set for.
    needPriceBase = false;
    forceToDecimal = NumberFormatUtil.getSystemFormatType() == NumberFormatUtil.PriceFormatType.Decimal;
    // Becomes true only for a CustomMDLogViewItem column whose custom field format is Integer.
    Boolean forceToInteger = Boolean.FALSE;
    focusColor = LAFSettings.getSelectedTextBgColor();

    // Cleared first, so a null value or hidden market data paints an empty cell.
    theCellObject = null;
    // A value is used when it is non-null and either market data is enabled or it is neither a
    // PriceAD nor an AnalyticsField; with market data disabled, a PriceAD leaves the cell blank.
    if( inValue != null && (!noMarketData || !(inValue instanceof PriceAD || inValue instanceof AnalyticsField))) {
      // needed for historical analytic fields in history main view detail window.
      boolean showValue = true;
      if (inTable.getModel() instanceof OELogTableModel) {
        // The model index is used because view columns can be reordered, and header items are
        // stored by model column.
        TableColumn tc = columnModel.getColumn(inColumn);
        Object headerItem  = tableModel.getHeaderItemAt(tc.getModelIndex());
        if (headerItem instanceof AnalyticsLogViewItem || headerItem instanceof DerivedAnalyticsLogViewItem) {
          // Walks up the parent chain to an enclosing OEHistoryView; without one, showValue stays
          // true.
          Container view = inTable.getParent();
          while (view != null) {
            if (view instanceof OEHistoryView) {
              break;
            }
            view  = view.getParent();
          }
          if (view != null && view instanceof OEHistoryView) {
            OEHistoryView historyView  = (OEHistoryView) view;
            showValue = historyView.isShowAnalytics();
          }
        } else if (headerItem instanceof CustomMDLogViewItem ) {
          CustomMDLogViewItem mdItem = (CustomMDLogViewItem) headerItem;
          CustomFieldID fieldID      = mdItem.getCustomFieldID();
          CustomFieldID.FormatType customFieldFormat = fieldID.getExpressionFormat();
          forceToInteger = customFieldFormat.equals(CustomFieldID.FormatType.Integer);
        }
      }
      if (showValue) {
        if (inValue instanceof OEField || inValue instanceof String || inValue instanceof AnalyticsField) {
          theCellObject = inValue;
          if (inValue instanceof OEFieldDouble) {
            // Price fields need a price base so that drawing can split them into whole and
            // fractional parts.
            if (isPriceBaseRequired((OEFieldDouble) inValue)) {
              Object obj = tableModel.getRowMessage(inRow);
              if (obj instanceof OEMessage) {
                // Field 350 of the row message takes precedence; otherwise the display price base
                // cached for the symbol in the master user's portfolio is used, and if neither
                // exists needPriceBase stays false.
                OEField priceBase = ((OEMessage) obj).findField(350);
                SymbolData symbolData; SymbologyInfo symbologyInfo;
                // The full symbol of the message is turned into its subscribed form, which is the
                // key for the portfolio lookup.
                symbologyInfo = new SymbologyInfo( OEUtil.getFullSymbol(((OEMessage) obj) ) );  // first am making a copy of the symbol...
                symbolData = UserData.getMasterUser().getPortfolio().getSymbol(symbologyInfo.getSubscribedString());
                if (priceBase!= null) {                               // ..look in the messages algo fields for price base
                  needPriceBase = true;
                  this.priceBase = priceBase.getDataAsInt();
                  // serverPriceBase changes only when the symbol is in the portfolio.
                  if (symbolData != null) serverPriceBase = symbolData.getServerPriceBase();
                } else if (symbolData != null) {                      // ..last lookup data cached in master user for this symbol, assign display price base it from there and get
                  needPriceBase = true;
                  this.priceBase = symbolData.getDisplayPriceBase();
                  serverPriceBase = symbolData.getServerPriceBase();
                }
              }
            } else {
              // not a price field: show as integer or with four decimal places
              Double dValue = ((OEFieldDouble) inValue).getDouble();
              // Truncates through longValue, so 12.9 becomes the integer string for 12 and -12.9
              // the one for -12.
              if (forceToInteger) {
                theCellObject = com.rentazo.fa.data.NumberFormatUtil.getIntegerString(dValue.longValue());
              } else {
                // OEFieldDouble formats through a static pattern, so the four-decimal variant is
                // applied only for this call and the previous pattern and rounding mode are
                // restored afterwards; otherwise every other cell would keep four decimals. When
                // no pattern was set before, the four-decimal one stays applied.
                RoundingMode originalRoundingMode = OEFieldDouble.getRoundingMode();
                String oldPattern = OEFieldDouble.getCurrentPattern();
                String newPattern = OEFieldDouble.DECIMAL_PRECISION_FOUR;
                // Keeps the grouping and negative style of the current pattern; for example
                // GROUP_NEGATIVE_AS_PAREN becomes GROUP_NEGATIVE_AS_PAREN_PRECISION_FOUR, and any
                // other pattern falls back to DECIMAL_PRECISION_FOUR.
                if (OEFieldDouble.NO_GROUP_NEGATIVE_AS_PAREN.equals(oldPattern)) {
                  newPattern = OEFieldDouble.NO_GROUP_NEGATIVE_AS_PAREN_PRECISION_FOUR;
                } else if (OEFieldDouble.GROUP_NEGATIVE_AS_PAREN.equals(oldPattern)) {
                  newPattern = OEFieldDouble.GROUP_NEGATIVE_AS_PAREN_PRECISION_FOUR;
                } else if (OEFieldDouble.NO_GROUP_NEGATIVE_AS_MINUS.equals(oldPattern)) {
                  newPattern = OEFieldDouble.NO_GROUP_NEGATIVE_AS_MINUS_PRECISION_FOUR;
                } else if (OEFieldDouble.GROUP_NEGATIVE_AS_MINUS.equals(oldPattern)) {
                  newPattern = OEFieldDouble.GROUP_NEGATIVE_AS_MINUS_PRECISION_FOUR;
                }
                OEFieldDouble.applyPattern(newPattern);
                theCellObject = ((OEFieldDouble)inValue).getDisplayString();
                if (oldPattern != null) {
                  OEFieldDouble.applyPattern(oldPattern);
                }

                if (originalRoundingMode != null) {
                  OEFieldDouble.setRoundingMode(originalRoundingMode);
                }

              }
            }
          }
        } else if (inValue instanceof PriceAD) {
          theCellObject = inValue;
          if (inValue instanceof DecimalPriceAD) {
            // Decimal prices turn off fraction splitting in getDecimalIndex for this cell.
            forceToDecimal = true;
          }
        } else if (inValue instanceof CountryFlagAD) {
          theCellObject = inValue;
        } else if (forceToInteger && inValue instanceof NumberAD) {
          // Only integer-format custom columns reach here; other NumberAD values fall through to
          // toString.
          Double dValue = ((NumberAD) inValue).getDoubleValue();
          theCellObject =  com.rentazo.fa.data.NumberFormatUtil.getIntegerString(dValue.longValue());

        } else {
          // Any other type is stored as its text.
          theCellObject  = inValue.toString();
        }
      }
    }

    isSelected = inIsSelected;
    hasFocus = inHasFocus;
    row = inRow;
    column = inColumn;
    // Asked of the table with the view row and column, as given by JTable.
    isEditable = theTable.isCellEditable( row, column );
    return this;
  }

  public Color getOverrideBGColor() {
    return overrideBGColor;
  }

  public void setOverrideBGColor(Color overrideBGColor) {
    this.overrideBGColor = overrideBGColor;
  }

  public final Color getOverrideFGColor() {
    return overrideFGColor;
  }

  public final void setOverrideFGColor(final Color overrideFGColor) {
    this.overrideFGColor = overrideFGColor;
  }

  public void setFGColor(Color color) {
    fgColor = color;
  }

  /**
   * An override, when set, wins over the configured foreground.
   */
  public Color getFGColor() {
    if (overrideFGColor!=null) {
      return overrideFGColor;
    }
    return fgColor;
  }

  public void setPositiveFGColor(Color color) {
    posPLFgColor = color;
  }

  public Color getPositiveFGColor() {
    return posPLFgColor;
  }

  public void setNegativeBGColor(Color color) {
    negPLBgColor = color;
  }

  public Color getNegativeBGColor() {
    return negPLBgColor;
  }

  public void setPositiveBGColor(Color color) {
    posPLBgColor = color;
  }

  public Color getPositiveBGColor() {
    return posPLBgColor;
  }


  public void setNegativeFGColor(Color color) {
    negPLFgColor = color;
  }

  public Color getNegativeFGColor() {
    return negPLFgColor;
  }

  public void setBGColor(Color color) {
    bgColor = color;
  }

  public void setBGColor2(Color color) {
    bgColor2 = color;
  }

  /**
   * An override, when set, wins over the configured background; getBGColor2 has no override.
   */
  public Color getBGColor() {
    if (overrideBGColor!=null) {
      return overrideBGColor;
    }
    return bgColor;
  }


  public Color getBGColor2() {
    return bgColor2;
  }


  public int getID() {
    return iD;
  }

  public void setID(int iD) {
    this.iD = iD;
  }

  public boolean isRightJustify() { 
    // True only when the table supplies formatting hints and the column's hint is RIGHT; any
    // exception, such as missing hints, yields false.
    try {
      if (!(theTable instanceof FormattingHintable)) {
        return false;
      }
      return (getFormattingHints( column, (FormattingHintable)theTable ).getAligmentHint() == AlignmentHint.RIGHT);
    }
    catch( Exception e ) {
    }
    return false;
  }

  protected void intPaintVariables() {
    // The fonts and metrics are rebuilt only when the table's font object changes (reference
    // comparison), so the derived small font is reused across cells.
    if( theTable != null ) {
      Font newTableFont = theTable.getFont();

      if( tableFont != newTableFont ) {
        setTableFont( newTableFont );
      }
    }
  }

  /**
   *
   * @param message OEMessage
   */
  protected void initTradeRowColors( OEMessage message ) {
    // Builds the color key "status.side" and looks it up in OEColorDefaults: the background comes
    // from the key itself and the foreground from key plus ".foreground", or black when that entry
    // is absent. A trade message without field 25 and with trade type 2 gives STATUS_EXECUTED +
    // "." + SELL_STRING.
    OEField oeField;
    String  side    = "default";
    String status;

    // Field 26 gives the side; when it is missing or not an OEFieldTradeType, side stays
    // "default".
    oeField = message.findField(26);

    if( oeField instanceof OEFieldTradeType ) {
      OEFieldTradeType tradeType = (OEFieldTradeType) oeField;

      // Codes 1, 4 and 7 use the field's own text for the fill and short state; 2 and 5 map to
      // SELL_STRING, 3 and 6 to SSHORT_STRING, 99 to BCOVER_STRING, and any other code to the
      // field's display string.
      switch( tradeType.getInteger() ) {
        case 1:
        case 4:
        case 7:

          side = tradeType.getDisplayString( message.isTradeFilled(), message.isShort());
          break;

        case 2:
        case 5:

          side = OrderEntryStrings.SELL_STRING;
          break;

        case 3:
        case 6:

          side = OrderEntryStrings.SSHORT_STRING;
          break;

        case 99:


          side = OrderEntryStrings.BCOVER_STRING;
          break;

        default:

          side = oeField.getDisplayString();
      }
    }

    // Maps the bought wording (case ignored) to BUY_STRING, so filled and open buys share one
    // color key.
    if( OrderEntryFieldStrings.BOUGHT_STRING.equalsIgnoreCase( side ) ) {
      side = OrderEntryFieldStrings.BUY_STRING;
    }

    // Field 25 gives the status: 15 maps to STATUS_REPLACED, other codes to their OrderStatus key
    // name, and unknown codes to "default".
    oeField = message.findField(25);
    if( oeField instanceof OEFieldAction ) {
      OEFieldAction action = (OEFieldAction) oeField;

      switch( action.getInteger() ) {
        case 15:
          status = OrderEntryStrings.STATUS_REPLACED;
          break;

        default:

          OrderStatus oStatus = OrderStatus.getOrderStatusByID( action.getInteger() );

          if( oStatus != null ) {
            status = oStatus.getKeyName();
          } else {
            // no color will  be assigned
            status = defaultString;
          }
      }
    } else {
      // Without an action field, position and trade messages count as executed.
      if( message instanceof OEPositionMessage ) {
        status = OrderEntryStrings.STATUS_EXECUTED;
      } else if( message instanceof OETradeMessage ) {
        status = OrderEntryStrings.STATUS_EXECUTED;
      } else {
        // no color will  be assigned
        status = defaultString;
      }
    }
    // use the executed row color for every row
    if( useExecutedRowColor ) {
      status = OrderEntryStrings.STATUS_EXECUTED;
    }

    StringBuffer buffer = new StringBuffer(status);

    buffer.append(".");
    buffer.append(side);

    Color color = OEColorDefaults.getColor(buffer.toString());

    colors.bgColor = color;
    // Foreground starts as black and is replaced only when a ".foreground" entry exists.
    colors.fgColor = Color.black;

    color = OEColorDefaults.getColor(buffer.toString() + "." + "foreground");

    if( color != null ) {
      colors.fgColor = color;
    }
  }


  /**
   *
   * @return OEFieldTrend
   */
  protected Colors getTrendColors(OEMessage items) {
    // Field 65454 holds the trend: 1 selects the positive colors and 2 the negative ones; any
    // other value or a missing field resets only the background, leaving the foreground as it was.
    OEFieldTrend trend = (OEFieldTrend) items.findField(65454);


    if( trend != null ) {


      int currentTrend = trend.getTrend();

      if( currentTrend == 1 ) {
        colors.bgColor = getPositiveBGColor();
        colors.fgColor = getPositiveFGColor();
      } else if( currentTrend == 2 ) {
        colors.bgColor = getNegativeBGColor();
        colors.fgColor = getNegativeFGColor();

      } else {
        colors.bgColor = getBGColor();
      }
    } else {
      colors.bgColor = getBGColor();
    }

    return colors;
  }

  /**
   *
   * @param message OEMessage
   * @return Colors
   */
  protected Colors getColors( OEMessage message ) {

    // Starts from the base colors, so the odd-row bgColor2 chosen in paintComponent is replaced
    // whenever row coloring runs.
    colors.bgColor = getBGColor();
    colors.fgColor = getFGColor();

    if( useTrendColor ) {
      colors = getTrendColors(message);
    } else {
      initTradeRowColors( message );
    }

    if( !doColor() ) {
    }
    // Overrides are applied last so they beat both trend and status colors.
    if( this.overrideBGColor != null) {
      colors.bgColor = this.overrideBGColor;
    }
    if(this.overrideFGColor != null) {
      colors.fgColor = this.overrideFGColor;
    }
    return colors;
  }

  /**
   *
   * @return boolean
   */
  protected boolean doColor() {
    // With whole-row coloring every cell is colored. Otherwise a column whose header is an
    // OELogViewItem is colored only for message info IDs 19, 26, 24639, 24640 and 65321, and
    // columns with other header types stay colored.
    boolean doColor = true;

    if( !isColorWholeRow() ) {
      // Uses the column model and column stored by the last getTableCellRendererComponent call.
      TableColumn tc = columnModel.getColumn(column);
      Object headerItem = tableModel.getHeaderItemAt(tc.getModelIndex());
      if (headerItem instanceof OELogViewItem) {
        int columnType = ((OELogViewItem) headerItem).getMessageInfoID();
        switch( columnType ) {
          case 19:
          case 26:
          case 24639:
          case 24640:
          case 65321:
            doColor = true;
            break;
          default:
            doColor = false;
            break;
        }
      }
    }

    return doColor;
  }

  private boolean isPriceBaseRequired(OEFieldDouble inField) {
    // Custom IDs 20000–29999 count when their FieldIDList entry has Price format. Fixed IDs 379
    // and 24601 also set forceToDecimal and then fall through to true, as do 61, 62, 63, 157, 158
    // and 1343; for example 61 returns true without touching forceToDecimal.
    boolean returnValue = false;
    int fieldID = inField.getID();

    if (fieldID >= 20000 && fieldID < 30000) {
      CustomFieldID customFieldID = (CustomFieldID) FieldIDList.get(fieldID, 2);
      if (customFieldID != null && customFieldID.getExpressionFormat() == CustomFieldID.FormatType.Price) {
        returnValue = true;
      }
    } else {
      switch (fieldID) {
        case 379:
        case 24601:
          forceToDecimal = true;
        case 61:
        case 62:
        case 63:
        case 157:
        case 158:
        case 1343:
          returnValue = true;
          break;
      }
    }
    return returnValue;
  }
  public void paint(Graphics g) {
    // The desktop hints are added before the standard painting so the text follows the platform's
    // font smoothing; the static doDesktopHints switches this for every renderer.
    if( this.desktopHints != null && doDesktopHints ) {
      Graphics2D g2d = (Graphics2D)g;

      g2d.addRenderingHints( this.desktopHints );
    }
    super.paint(g);
  }

  /* (non-Javadoc)
  * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
  */
  public void paintComponent( Graphics g ) {
    // Steps run in order: refresh fonts, set base colors with odd-row shading, apply row coloring,
    // fill, draw text, then draw the highlight. Any exception is caught and its stack trace
    // printed instead of being passed on.
    try {
      intPaintVariables();
      boolean filledRect = false;
      colors.fgColor = getFGColor();
      colors.bgColor = getBGColor();
      // Odd rows (1, 3, 5, ...) use bgColor2; this survives only when doColor is false or the row
      // object is not an OEMessage.
      if (row % 2 != 0){
        colors.bgColor = getBGColor2();
      }
      if( doColor() ) {
        Object obj = tableModel.getRowMessage( row );
        if (obj != null && obj instanceof OEMessage) {
          // getColors returns the same shared instance, so this assignment keeps colors pointing
          // at it.
          colors = getColors((OEMessage)obj);
        }
      }

      g.setFont(tableFont);

      Insets insets    = getInsets();
      int cellRectX    = insets.left;
      int cellRectY    = insets.top;
      // Width and height less the right and bottom insets; with the zero border this is the full
      // cell size.
      int cellRectWidth   = getWidth() - insets.right;
      int cellRectHeight  = getHeight() - insets.bottom;

      // A focused, editable cell is filled with the foreground color instead of the background.
      if( hasFocus && isEditable ) {
        g.setColor( colors.fgColor );
        g.fillRect( cellRectX, cellRectY, cellRectWidth, cellRectHeight );
        filledRect = true;
      } else {
        g.setColor(  colors.bgColor );
        g.fillRect( cellRectX, cellRectY, cellRectWidth, cellRectHeight );
        g.setColor( colors.fgColor );
        filledRect = true;
      }

      if( theCellObject != null ) {
        boolean displayValue = true;


        if( displayValue ) {
          //    Let's do some string parsing and draw the price prettily
          drawString(g);
        }
      }

      if( !filledRect ) {
        g.setColor( colors.bgColor );
        g.fillRect( cellRectX, cellRectY, cellRectWidth, cellRectHeight );
        filledRect = true;
      }

      // Drawn last so selection and grid lines overlay the text.
      drawHighlight(g, cellRectX, cellRectY, cellRectWidth, cellRectHeight);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  protected void drawString(Graphics g) {
    // OEFields draw their display string; anything else draws its toString.
    String cellString = theCellObject.toString();
    if (theCellObject instanceof OEField) {
      cellString = ((OEField)theCellObject).getDisplayString();
    }

    // The last argument turns on fraction splitting only when decimals are not forced and the
    // price base is not a decimal one.
    int decimalPoint = getDecimalIndex(cellString, decimalSeparator, priceBase, !forceToDecimal && !NumberFormatUtil.isDecimal(priceBase));
    int slashIndex = cellString.indexOf("/");
    int wholeNumberWidth = 0;
    // The whole-number width is the part before the split point, so alignment can line up
    // separators: "123.50" splits at 3 and measures "123", and "12 3/4" splits at the space and
    // measures "12". A string with no split point but a slash gets width 0; otherwise the full
    // text is measured.
    if (decimalPoint > 0) {
      String wholeNumberString = cellString.substring(0, decimalPoint);
      Rectangle2D wholeNumberStringMessageBounds = fontMetrics.getStringBounds(wholeNumberString, g);
      wholeNumberWidth = (int)wholeNumberStringMessageBounds.getWidth();
    } else if (slashIndex>-1) {
      wholeNumberWidth=0;
    } else {
      Rectangle2D wholeNumberStringMessageBounds = fontMetrics.getStringBounds(cellString, g);
      wholeNumberWidth = (int)wholeNumberStringMessageBounds.getWidth();
    }
    drawAlignedString((Graphics2D)g, cellString, wholeNumberWidth);
  }

  protected void drawDecimalBasedString(Graphics g, String leftString, String rightString, int midPoint, int stringWidth, boolean is32QRTRFraction, boolean isFraction) {
    // The left part ends at midPoint and the right part starts there, so the separator of every
    // row sits in the same column.
    int yPosition = getDrawStringYPos();
    if( leftString != null && leftString.length() > 0) {
      g.drawString(leftString, midPoint - stringWidth, yPosition);
    }
    if( rightString != null && rightString.length() > 0) {
      if( is32QRTRFraction ) {
        draw32QRTRFraction(g, rightString, midPoint, yPosition);
      } else if(isFraction) {
        drawFraction(g, rightString, midPoint, yPosition);
      } else {
        g.drawString(rightString, midPoint, yPosition);
      }
    }
  }

  protected void drawAlignedString(Graphics2D g2d, String cellString, int wholeNumberWidth) {
    // Starts 2 pixels from the left when the table supplies no formatting hints.
    int xPos = 2;
    int yPosition = getDrawStringYPos();
    if ( theTable instanceof FormattingHintable) {
      Rectangle2D cellStringMessageBounds = fontMetrics.getStringBounds(cellString, g2d);
      int cellStringMessageWidth = (int)cellStringMessageBounds.getWidth();
      // A column formatting hint, when present, replaces the table's default hint; the inherited
      // getAlignmentXPos turns it into x using the full and whole-number widths.
      AlignmentHint hint = this.getDefaultAlignmentHint(column, (FormattingHintable) theTable);
      if( getFormattingHints( column, (FormattingHintable)theTable ) != null ) {
        FieldFormattingHints hints = getFormattingHints( column, (FormattingHintable)theTable );
        hint = hints.getAligmentHint();
      }
      xPos = getAlignmentXPos(hint, g2d, fontMetrics, cellStringMessageWidth, wholeNumberWidth);
    }
    g2d.drawString( cellString, xPos, yPosition );
  }

  protected void drawHighlight(Graphics g, int cellRectX, int cellRectY, int cellRectWidth, int cellRectHeight) {
    // A selected cell gets top and bottom lines in focusColor and is then filled with
    // ColoredButtonUtil.black40 over its contents. Unselected cells may get a horizontal grid line
    // at the top, and every cell may get a vertical one at its left edge.
    if (isSelected) {
      g.setColor( focusColor );
      g.drawLine(cellRectX, cellRectY, cellRectWidth-1, cellRectY);
      g.drawLine(cellRectX, cellRectHeight-1, cellRectWidth-1, cellRectHeight -1);
      g.setColor( ColoredButtonUtil.black40 );
      g.fillRect(cellRectX, cellRectY, cellRectWidth, cellRectHeight);
    } else if (showGrid(0)) {
      g.setColor(getGridColor());
      g.drawLine(cellRectX, cellRectY, cellRectWidth, cellRectY);
    }
    if (showGrid(1)) {
      g.setColor(getGridColor());
      g.drawLine(cellRectX, cellRectY, cellRectX, cellRectHeight);
    }
  }

  private Color getGridColor() {
    // The color scheme's "QQGRID" entry, when present, replaces the default white170.
    Color gridColor = ColoredButtonUtil.white170;
    ColorScheme colorScheme = LAFSettings.getColorScheme();
    if (colorScheme != null ) {
      Color qqGridColor = colorScheme.getColor("QQGRID");
      if (qqGridColor != null) {
        gridColor = qqGridColor;
      }
    }
    return gridColor;
  }

  // 0 = horizontal, 1 = vertical
  private boolean showGrid(int direction) {
    // Any direction other than 0 or 1 gives false.
    if (direction == 0) {
      return this.isHorizontalGrid;
    } else if (direction == 1) {
      return this.isVerticalGrid;
    }
    return false;
  }

  protected void draw32QRTRFraction(Graphics g, String inFraction, int startX, int startY) {
    Rectangle2D wholeStringMessageBounds = null;
    // For strings longer than 4 characters, the first 3 are drawn as is, the character at index 3
    // is skipped, and the rest is drawn as a stacked fraction; "123.1/4" draws "123" and then
    // passes "1/4" to drawFraction. Shorter strings are drawn plainly.
    if( inFraction.length() > 4) {
      String whole = inFraction.substring(0,3);
      String fraction = inFraction.substring(4);
      g.drawString(whole, startX, startY);
      wholeStringMessageBounds = fontMetrics.getStringBounds(whole, g);
      int wholeStringWidth = (int)wholeStringMessageBounds.getWidth();
      drawFraction(g, fraction, startX + wholeStringWidth, startY);
    } else {
        g.drawString(inFraction, startX, startY);
    }
  }

  protected void drawFraction(Graphics g, String inFraction, int startX, int startY){
    String numeratorString = EMPTY_STRING;
    int spaceWidth = 0;
    String spaceString = EMPTY_STRING;
    Rectangle2D messageBounds = null;
    // With a slash present, the text up to the last space is drawn as that many spaces, and the
    // numerator is the text between the last space and the slash. For "1 3/8" two spaces are
    // drawn, the numerator is "3" and the denominator "8". Without a slash the string is drawn
    // unchanged.
    int lastSpaceIndex = inFraction.lastIndexOf(SPACE_STRING);
    int slashIndex = inFraction.indexOf(SLASH_STRING);
    int numberOfSpaces = 0;
    if(slashIndex > -1) {
      if(lastSpaceIndex > -1) {
        numberOfSpaces = lastSpaceIndex + 1;
        for(int i= 0; i< numberOfSpaces; ++i) {
          spaceString += SPACE_STRING;
        }
        messageBounds = fontMetrics.getStringBounds(spaceString, g);
        spaceWidth = (int)messageBounds.getMaxX();
        g.drawString(spaceString, startX, startY);
        // This stringWidth value replaces the bounds-based width computed two lines above and is
        // the one used for positioning.
        spaceWidth = fontMetrics.stringWidth(spaceString);
        numeratorString = inFraction.substring(lastSpaceIndex + 1, slashIndex);
      } else {
        numeratorString = inFraction.substring(0, slashIndex);
      }
      String denominatorString = inFraction.substring(slashIndex + 1);
      // draw numerator in small font.
      int numeratorY = smallFontMetrics.getAscent();
      int  numeratorWidth = smallFontMetrics.stringWidth(numeratorString);
      numeratorWidth += 1;  // just to make sure we clear it
      int numeratorWidth3 = numeratorWidth/3;
      int slashWidth = fontMetrics.stringWidth(SLASH_STRING);
      int slashWidth3 = slashWidth/3;
      // With a numerator 6 pixels wide (7 after padding) and a slash 4 pixels wide, slashOffset is
      // (2 - 4)/2 = -1, so the slash starts 1 pixel left of the numerator's end and the
      // denominator starts at 7 + 1 + 1 = 9 pixels after the spaces.
      int slashOffset = (numeratorWidth3 - slashWidth) / 2;

      g.setFont(smallTableFont);
      g.drawString(numeratorString, startX + spaceWidth, numeratorY);
      g.drawString(denominatorString, startX + spaceWidth + numeratorWidth + slashWidth3 + slashWidth3, startY);
      // The table font is restored before the slash is drawn and for any later drawing.
      g.setFont(tableFont);
      g.drawString(SLASH_STRING_DIS, startX + spaceWidth + numeratorWidth + slashOffset, startY);
    } else {
        g.drawString(inFraction, startX, startY);
    }
  }

  protected void drawAlignedFractionString(Graphics2D g2d, String cellString, String wholeNumberString, String fractionString, boolean is32QRTRFraction, boolean isFraction) {
    int xPos = 2;
    int yPosition = getDrawStringYPos();
    // Nothing is drawn when the table supplies no formatting hints.
    if ( theTable instanceof FormattingHintable) {
      Rectangle2D wholeNumberStringBounds = null;
      int wholeNumberStringWidth = 0;
      int cellValueSize = getCellValueSize(g2d, fontMetrics, cellString, wholeNumberString, fractionString, is32QRTRFraction, isFraction);
      AlignmentHint hint = this.getDefaultAlignmentHint(column, (FormattingHintable) theTable);
      if (getFormattingHints(column, (FormattingHintable)theTable) != null) {
        FieldFormattingHints hints = getFormattingHints( column, (FormattingHintable)theTable );
        hint = hints.getAligmentHint();
      }
      // wholeNumberStringWidth is still 0 here, so alignment uses only the total width from
      // getCellValueSize; the whole part is drawn at xPos and the fraction right after it.
      xPos = getAlignmentXPos(hint, g2d, fontMetrics, cellValueSize, wholeNumberStringWidth);
      if( wholeNumberString.length() > 0 ) {
        g2d.drawString( wholeNumberString, xPos, yPosition );
        wholeNumberStringBounds = fontMetrics.getStringBounds(wholeNumberString, g2d);
        wholeNumberStringWidth = (int)wholeNumberStringBounds.getWidth();
      }
      if( fractionString.length() > 0) {
        if( is32QRTRFraction ) {
          draw32QRTRFraction(g2d, fractionString, (wholeNumberStringWidth + xPos), yPosition);
        } else if(isFraction) {
          drawFraction(g2d, fractionString, xPos + wholeNumberStringWidth, yPosition);
        } else {
          g2d.drawString(fractionString, xPos + wholeNumberStringWidth, yPosition);
        }
      }
    }
  }

  public AlignmentHint getAlignmentHint(AlignmentHint inDefault) {
    // Order of precedence: column formatting hint, then the table's default hint, then inDefault,
    // then LEFT.
    AlignmentHint hint = null;
    if (theTable instanceof FormattingHintable) {
      hint = this.getDefaultAlignmentHint(column, (FormattingHintable) theTable);
      FieldFormattingHints hints = getFormattingHints(column, (FormattingHintable)theTable);
      if (hints != null) {
        hint = hints.getAligmentHint();
      }
    }

    if( hint == null) {
      hint = inDefault;
    }

    if( hint == null) {
      hint = AlignmentHint.LEFT;
    }
    return hint;
  }

  protected void drawLeftAlignedDecimalBasedString(Graphics g, String wholeNumberString, String fractionString, boolean is32QRTRFraction, boolean isFraction) {
    Rectangle2D messageBounds = null;

    int yPosition = getDrawStringYPos();
    int wholeStringWidth = 0;
    if( wholeNumberString.length() > 0 ) {
      // Draws from x 0 with no alignment: the whole part first, then the fraction right after its
      // measured width.
      g.drawString(wholeNumberString, 0, yPosition);
      messageBounds = fontMetrics.getStringBounds(wholeNumberString, g);
      wholeStringWidth = (int)messageBounds.getWidth();
    }
    if( fractionString.length() > 0) {
      if( is32QRTRFraction ) {
        draw32QRTRFraction(g, fractionString, wholeStringWidth, yPosition);
      } else if(isFraction) {
        drawFraction(g, fractionString, wholeStringWidth, yPosition);
      } else {
        g.drawString(fractionString, wholeStringWidth, yPosition);
      }
    }
  }

  public int getCellValueSize(Graphics2D g2d, FontMetrics fontMetrics, String string, String wholeNumberString, String fractionString, boolean is32QRTRFraction, boolean isFraction) {
    // Sums the widths that drawing would use: whole part plus fraction part, with stacked
    // fractions measured by getFractionalXPosSize. For 32nds or quarters, the fraction string is
    // split again at its own separator. Without a split point in the full string, only the whole
    // or only the fraction string is measured.
    int cellValueSize = 0;
    Rectangle2D messageBounds = null;
    Rectangle2D leftStringMessageBounds = null;
    Rectangle2D rightStringMessageBounds = null;
    Rectangle2D qrtrWholeBounds = null;
    String nextLeftString = "";
    String nextRightString = "";

    int decimalPoint = getDecimalIndex(string, decimalSeparator, priceBase, !forceToDecimal && !NumberFormatUtil.isDecimal(priceBase));
    if( decimalPoint > 0 ) {           // decimal based string such as "123.50"
      leftStringMessageBounds = fontMetrics.getStringBounds(wholeNumberString, g2d);
      cellValueSize += (int)leftStringMessageBounds.getWidth();
      if( is32QRTRFraction ) {
        int nextPoint = getDecimalIndex(fractionString, decimalSeparator, priceBase, !forceToDecimal && !NumberFormatUtil.isDecimal(priceBase));
        if( nextPoint > 0 ) {
          nextLeftString = fractionString.substring(0, nextPoint);
          qrtrWholeBounds = fontMetrics.getStringBounds(nextLeftString, g2d);
          cellValueSize += (int)qrtrWholeBounds.getWidth();
          nextRightString = fractionString.substring(nextPoint);
          cellValueSize += getFractionalXPosSize(nextRightString);
        } else {
          cellValueSize += getFractionalXPosSize(fractionString);
        }
      } else if(isFraction) {
        cellValueSize += getFractionalXPosSize(fractionString);
      } else {
        rightStringMessageBounds = fontMetrics.getStringBounds(fractionString, g2d);
        cellValueSize += (int)rightStringMessageBounds.getWidth();
      }
    } else if( !wholeNumberString.equals(EMPTY_STRING) ) {              // only whole number
      messageBounds = fontMetrics.getStringBounds(wholeNumberString, g2d);
      cellValueSize += (int)messageBounds.getWidth();
    } else if( !fractionString.equals(EMPTY_STRING)) {                 // could be fraction of 32nds or QRTRS
      if( is32QRTRFraction ) {
        int nextPoint = getDecimalIndex(fractionString, decimalSeparator, priceBase, !forceToDecimal && !NumberFormatUtil.isDecimal(priceBase));
        if( nextPoint > 0 ) {
          nextLeftString = fractionString.substring(0, nextPoint);
          qrtrWholeBounds = fontMetrics.getStringBounds(nextLeftString, g2d);
          cellValueSize += (int)qrtrWholeBounds.getWidth();
          nextRightString = fractionString.substring(nextPoint);
          cellValueSize += getFractionalXPosSize(nextRightString);
        } else {
          cellValueSize += getFractionalXPosSize(fractionString);
        }
      } else if(isFraction) {
        cellValueSize += getFractionalXPosSize(fractionString);
      } else {
        rightStringMessageBounds = fontMetrics.getStringBounds(fractionString, g2d);
        cellValueSize += (int)rightStringMessageBounds.getWidth();
      }
   }
   return cellValueSize;
  }

  public int getFractionalXPosSize(String fractionString) {
    // Estimates the width of a stacked fraction: spaces, small numerator, full-size slash, small
    // denominator, plus 5/16 of the slash width (a 16-pixel slash adds 4 + 1 = 5) and a quarter of
    // the font size. Strings without a slash are measured plainly.
    int fractionalSize = 0;
     int slashIndex = fractionString.indexOf(SLASH_STRING);
     int lastSpaceIndex = fractionString.lastIndexOf(SPACE_STRING);
     String numeratorString = EMPTY_STRING;
     int spaceWidth = 0;
     String spaceString = EMPTY_STRING;
     int numberOfSpaces = 0;
     if (slashIndex > -1) {
      if (lastSpaceIndex > -1) {
        numberOfSpaces = lastSpaceIndex + 1;
        for(int i = 0; i< numberOfSpaces; ++i) {
          spaceString += SPACE_STRING;
        }
        spaceWidth = fontMetrics.stringWidth(spaceString);
        numeratorString = fractionString.substring(lastSpaceIndex + 1, slashIndex);
      } else {
        numeratorString = fractionString.substring(0, slashIndex);
      }
      // measure numerator in small font.
      int fontSize = getFont().getSize();
      int  numeratorWidth = smallFontMetrics.stringWidth(numeratorString);
      int slashWidth = fontMetrics.stringWidth(SLASH_STRING);
      int slashWidth4 = (slashWidth>>2) + (slashWidth>>4);
      String denominatorString = fractionString.substring(slashIndex + 1);
      int denominatorWidth = smallFontMetrics.stringWidth(denominatorString);
      fractionalSize = spaceWidth + numeratorWidth + slashWidth + denominatorWidth + slashWidth4;
      fractionalSize += fontSize/4;
    } else {
      fractionalSize = fontMetrics.stringWidth(fractionString);
    }
    return fractionalSize;
  }

  protected Color getTrendColor( char inChar, Color upColor, Color downColor ) {
    // '+' gives upColor, '-' gives downColor, and any other character null.
    Color trendColor = null;

    if( inChar == POSITIVE_STRING.charAt(0) ) {
      trendColor = upColor;
    } else if( inChar == DASH_STRING.charAt(0) ) {
      trendColor = downColor;
    }

    return trendColor;
  }

 protected int getDecimalIndex(String inString, String decimalSeparator, int displayPriceBase, boolean isFraction) {
   // Search order: locale separator, apostrophe from index 1, dash from index 1 (so a leading
   // minus is not a split point), first space, then, in exchange format with fractions on, a fixed
   // tail length by price base. For example "9932" with base 32 gives index 2, splitting "99" and
   // "32". Returns 0 for an empty string or when nothing matches, which callers treat as no split.
   int index = 0;
   if (inString.length() >0) {
     index = inString.indexOf(decimalSeparator);
     if (index < 0)
         index = inString.indexOf( "'", 1 );
     if (index < 0)
         index = inString.indexOf(DASH_STRING, 1); // handle negatives
     if (index < 0) {
       index = inString.indexOf(SPACE_STRING);
     }
     if (index < 0 && isFraction && NumberFormatUtil.getSystemFormatType() == NumberFormatUtil.PriceFormatType.Exchange) {
       // Price bases 2, 4 and 8 split off the last character; 16, 32 and 64 the last two; the
       // listed bases 33–35 and 65–71 the last three; other bases leave no split.
       switch (displayPriceBase){
         case 2 :
         case 4 :
         case 8 :
           index = inString.length() - 1;
           break;
         case 16 :
         case 32 :
         case 64 :
           index = inString.length() - 2;
           break;
         case 33 :
         case 34 :
         case 35 :
         case 65 :
         case 66 :
         case 67 :
         case 68 :
         case 69 :
         case 70 :
         case 71 :
           index = inString.length() - 3;
           break;
         }
     }
     if (index < 0){
       index = 0;
     }
   }
   return index;
 }

  public void setDefaults(OrderEntryDefaults defaults) {
    // With custom row coloring, odd and even backgrounds come from the color scheme; otherwise a
    // single stored RGB value serves both backgrounds, so rows do not alternate.
    this.defaults = defaults;
    boolean colorCustomRow = defaults.getBooleanProperty(null,
        "account.view.colorCustomRow",
        false );
    if (colorCustomRow) {
      setFGColor(LAFSettings.getColorScheme().getForegroundColor());
      setBGColor(LAFSettings.getColorScheme().getBackgroundColorOdd());
      setBGColor2(LAFSettings.getColorScheme().getBackgroundColorEven());
    } else {
      int fg = defaults.getIntProperty(null,
          "account.view.foregroundColor",
          Color.BLACK.getRGB() );
      // new Color(int) ignores the alpha byte, so the stored value always yields an opaque color.
      Color fgColor = new Color(fg);
      setFGColor(fgColor);
      int bg = defaults.getIntProperty(null,
          "account.view.backgroundColor",
          Color.WHITE.getRGB() );
      Color bgColor = new Color(bg);
      setBGColor(bgColor);
      setBGColor2(bgColor);
    }
    setPositiveFGColor(defaults.getPositivePandLFGColor());
    setNegativeFGColor( defaults.getNegativePandLFGColor() );
    setPositiveBGColor( defaults.getPositivePandLBGColor());
    setNegativeBGColor( defaults.getNegativePandLBGColor() );
    boolean colorWholeRow = defaults.getBooleanProperty( null,
        "account.view.colorWholeRow",
        true );
    setColorWholeRow( colorWholeRow );

    // Grid lines are off unless enabled in the defaults.
    this.isVerticalGrid = defaults.getBooleanProperty(null, "account.view.show.vert.grid", false);
    this.isHorizontalGrid = defaults.getBooleanProperty(null, "account.view.show.horz.grid", false);
  }

  public void setFont( Font tableFont ) {
    // Redirects to setTableFont without calling JComponent.setFont.
    setTableFont( tableFont );
  }

  public void setTableFont( Font tableFont ) {
    this.tableFont     = tableFont;
    this.fontMetrics   = getFontMetrics( tableFont );


    // A 10pt table font gives a 7.25pt fraction font; 9pt gives 6.525, which is raised to 7.
    float smallFontSize = Math.max(tableFont.getSize2D() * FRACTION_SIZE, FRACTION_MIN_SIZE);
    this.smallTableFont   = tableFont.deriveFont(smallFontSize);
    this.smallFontMetrics = getFontMetrics( this.smallTableFont );
  }

  /* (non-Javadoc)
  * @see javax.swing.JComponent#getPreferredSize()
  */
  public Dimension getPreferredSize() {
    // A fixed 20×20 size; the table's row height and column widths set the real cell bounds. The
    // minimum and maximum sizes return this same value.
    int         width  = 20;
    int         height = 20;

    return new Dimension( width, height );
  }

  /* (non-Javadoc)
   * @see javax.swing.JComponent#getMaximumSize()
   */
  public Dimension getMaximumSize() {
    return getPreferredSize();
  }

  /* (non-Javadoc)
   * @see javax.swing.JComponent#getMinimumSize()
   */
  public Dimension getMinimumSize() {
    return getPreferredSize();
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  public String toString() {
    // Shows the prepared cell value, or an empty string when the cell is blank.
    if( theCellObject != null ) {
      return theCellObject.toString();
    } else {
      return EMPTY_STRING;
    }
  }

  /**
   * A mutable foreground/background pair; a single instance is reused for every cell.
   */
  protected static class Colors {
    public Color fgColor;
    public Color bgColor;

    public String toString() {
      return "F: " + fgColor + ", B: " + bgColor;
    }
  }

  public TableAccessor getTableModel() {
    return tableModel;
  }

  public void setTableModel(TableAccessor tableModel) {
    // Must be called before painting, because doColor and paintComponent read header items and row
    // messages from it.
    this.tableModel = tableModel;
  }


  public boolean isColorWholeRow() {
    return colorWholeRow;
  }

  public void setColorWholeRow(boolean colorWholeRow) {
    this.colorWholeRow = colorWholeRow;
  }

  public boolean isUseTrendColor() {
    return useTrendColor;
  }

  public void setUseTrendColor(boolean useTrendColor) {
    this.useTrendColor = useTrendColor;
  }

  public void setUseOnlyExecutedRowColor(boolean useExecutedRowColor){
    // When true, initTradeRowColors uses the executed status for every row, so only the side
    // changes the color.
    this.useExecutedRowColor = useExecutedRowColor;
  }

  public boolean isShowMktOnTrade() {
    return showMktOnTrade;
  }

  public void setShowMktOnTrade(boolean showMktOnTrade) {
    this.showMktOnTrade = showMktOnTrade;
  }

  public boolean isShowTradedStatus() {
    return showTradedStatus;
  }

  public void setShowTradedStatus(boolean showTradedStatus) {
    this.showTradedStatus = showTradedStatus;
  }


  protected int getDrawStringYPos() {
    // Centers the text vertically: with a cell height of 20 and ascent 12 the baseline is (20 +
    // 12)/2 - 1 = 15. Without font metrics it falls back to 4 pixels above the bottom.
    int cellRectHeight = getHeight() - getInsets().bottom;
    if( fontMetrics != null ) {
      int fontHeight = fontMetrics.getAscent();
      return (cellRectHeight + fontHeight)/2 - 1 ;
    }

    return (cellRectHeight - 4);
  }

}
