/*
 * Backs a Swing table that edits a multi-leg option order: one row per leg of an
 * OptionStrategyModel, then a debit/credit row and a market row, so there are always two more rows
 * than legs. The table model listens to the strategy model and to every leg. A leg change repaints
 * that leg's price cells and recomputes the summary rows. Listeners are moved whenever legs are
 * added or removed or the strategy model is replaced. User edits go through setValueAt, which
 * parses typed text or a chosen combo item, updates the leg, fires cell events and then reprices
 * the strategy and the ticket's graph.
 */
package com.rentazo.fa.view.oe.options.strategy;

import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.resources.lang.IdeaLinkBundleFactory;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.RefIDComboBox;
import com.rentazo.fa.view.oe.options.ExpireMonthComboBoxItem;
import com.rentazo.fa.view.oe.options.OptionSymbolComboBoxItem;
import com.rentazo.fa.view.oe.options.StrikePriceComboBoxItem;
import com.rentazo.fa.view.oe.options.strategy.generator.OptionStrategyModel;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;

/**
 * The table model for the {@link OptionStrategyTablePanel}.
 */
public class OptionStrategyTableModel extends AbstractTableModel implements
		ChangeListener
{
	
	/** The label displayed in the debit/credit row. */
	public final static String DEBIT_CREDIT = IdeaLinkBundleFactory.getString("OPSPREAD_DebitCredit");
	/**
	 * Header labels come from the resource bundle, so the text shown depends on the loaded
	 * language, while the column positions are fixed by the index constants below.
	 */
	public final static String COLUMN_LEGNO = IdeaLinkBundleFactory.getString("OPSPREAD_LegIndex");
	public final static String COLUMN_BUY_SELL = IdeaLinkBundleFactory.getString("OPSPREAD_Side");
	public final static String COLUMN_QTY = IdeaLinkBundleFactory.getString("OPSPREAD_Quantity");
	public final static String COLUMN_RATIO = IdeaLinkBundleFactory.getString("OPSPREAD_Ratio");
	public final static String COLUMN_REFID = IdeaLinkBundleFactory.getString("OPSPREAD_RefId");
	public final static String COLUMN_CALL_PUT = IdeaLinkBundleFactory.getString("OPSPREAD_Type");
	public final static String COLUMN_EXP_MONTH = IdeaLinkBundleFactory.getString("OPSPREAD_Exp");
	public final static String COLUMN_STRIKE = IdeaLinkBundleFactory.getString("OPSPREAD_Strike");
	public final static String COLUMN_POSITION = IdeaLinkBundleFactory.getString("OPSPREAD_Pos");
	public final static String COLUMN_SYMBOL = IdeaLinkBundleFactory.getString("OPSPREAD_Symbol");
	public final static String COLUMN_BID = IdeaLinkBundleFactory.getString("OPSPREAD_Bid");
	public final static String COLUMN_ASK = IdeaLinkBundleFactory.getString("OPSPREAD_Ask");
	public final static String COLUMN_MID = IdeaLinkBundleFactory.getString("OPSPREAD_Mid");
	
	/**
	 * Shared string pieces used to build cell text; the summary-row labels are built by appending
	 * COLON to a label constant.
	 */
	public static final String EMPTY = "";
	public static final String BLANK = " ";
	public static final String DOSBLANKS = "  ";
	public static final String COLON = ": ";
	/**
	 * Label shown in the market row, just left of its price cells, as "RATIO: ".
	 */
	public static final String MARKET = "RATIO";
	public static final String MULTIPLIER = "Multiplier";
	public static final String COLUMN_DESC = "Contract" ;
	public static final String COLUMN_ORIG_SIZE = "Orig Qty";
	public static final String COLUMN_LEAVES = "Lvs Qty";
	public static final String COLUMN_LEG_RATIO = "Ratio";
	public static final String COLUMN_NEW_SIZE = "New Qty";

	 /**
	  * Default header order; each entry's position must match the index constants below and the
	  * width at the same position in DEFAULT_COLUMN_WIDTHS, since both arrays have 13 entries read
	  * by column index.
	  */
	 protected static String[] COLUMN_NAMES = new String[] { 
			 	 COLUMN_LEGNO,
			     COLUMN_BUY_SELL,
		         COLUMN_QTY, 
			     COLUMN_RATIO, 
		 		 COLUMN_REFID, 
			     COLUMN_CALL_PUT,
			     COLUMN_EXP_MONTH,
			     COLUMN_STRIKE,
		 		 COLUMN_POSITION, 
				 COLUMN_SYMBOL, 
				 COLUMN_BID, 
				 COLUMN_MID, 
				 COLUMN_ASK };
	
	/** The default column widths. */
	 public final static int[] DEFAULT_COLUMN_WIDTHS = new int[] {45, 65, 65, 50, 100, 60, 80, 70, 65, 150, 55, 55, 55  };

	/**
	 * Column positions in the default layout, used in switch statements and editability checks;
	 * changing COLUMN_NAMES order requires changing these to match.
	 */
	public static final int LEG_IDX = 0;
	public static final int BUY_SELL_IDX = 1;
	public static final int QTY_IDX = 2;
	public static final int NEW_RATIO_IDX = 3;
	public static final int REFID_IDX = 4;
	public static final int CALL_PUT_IDX = 5;
	public static final int EXP_MONTH_IDX = 6;
	public static final int STRIKE_IDX = 7;
	public static final int POSITION_IDX = 8;
	public static final int SYMBOL_IDX = 9;
	public static final int BID_IDX = 10;
	public static final int MID_IDX = 11;
	public static final int ASK_IDX = 12;

	
	/** The model that provides the pricing information. */
	protected OptionStrategyModel optionStrategyModel = null;

	
	/** The strategy table panel. */
	protected OptionStrategyTablePanel tablePanel;

	/** The expire months. */
	protected ExpireMonthComboBoxItem[] expMonths;

	/** The price format. */
	protected DecimalFormat priceFormat = new DecimalFormat( "0.00##" );

	/** <code>true</code> if market data is allowed. */
	protected boolean isMarketDataAllowed = true;

	/** The button that displays the ratio. */
	protected JButton marketButton;
	/** The button that displays the DEBIT_CREDIT. */
	protected JButton askDCButton;
	/** The button that displays the DEBIT_CREDIT. */
	protected JButton bidDCButton;
	/** The button that displays the DEBIT_CREDIT. */
	protected JButton midDCButton;
	
	
	/**
	 * Price column positions used when firing repaint events. They start at the defaults and can
	 * be replaced through the setters when another column layout is installed.
	 */
	private int bidIdx = OptionStrategyTableModel.BID_IDX;
	private int askIdx = OptionStrategyTableModel.ASK_IDX;
	private int midIdx = OptionStrategyTableModel.MID_IDX;
	
	/**
	 * Start out pointing at the static default arrays. setColumnNames and setDefaultColumnWidths
	 * swap in other arrays, which then drive getColumnName, getColumnCount and
	 * getDefaultColumnWidth.
	 */
	private String[] columnNames = COLUMN_NAMES;
	private int[] columnWidths = DEFAULT_COLUMN_WIDTHS;
	
	
	

	/**
	 * Creates an "empty" OptionStrategyTableModel.
	 * 
	 * @param tablePanel
	 *            the outer table panel that contains the table behind this
	 *            model.
	 */
	public OptionStrategyTableModel( OptionStrategyTablePanel tablePanel )
	{
		// The panel is stored first because the rest of construction reads the ticket through it.
		this.tablePanel = tablePanel;

		/*
		 * Initilize fun buttons.
		 */
		initButtons();

		/*
		 * See if we're allowed to offer market data.
		 */
		isMarketDataAllowed = !UserData.getMasterUser().isMarketDataDisabled();

		/*
		 * Create a new option strategy model.
		 */
		final int legCount = tablePanel.getTicket().getLegCount();
		// The starting model gets as many legs as the ticket reports. This model and each of its
		// legs register this object, so later leg and price changes reach stateChanged.
		optionStrategyModel = new OptionStrategyModel( legCount, 0 );
		optionStrategyModel.addChangeListener( this );
		List<OptionStrategyLeg> legs = optionStrategyModel.getLegs();
		for(OptionStrategyLeg leg : legs){
			leg.addChangeListener( this );
		}
		
	}

	/**
	 * Sets the leg count.
	 * 
	 * @param count
	 *            the new number of legs.
	 * @param multiplier
	 *            the multiplier.
	 */
	public void setLegCount( int count, int multiplier )
	{
		// Growing and shrinking work one leg at a time, re-reading getLegCount on each pass, so
		// the loop ends exactly when the model reaches the requested count.
		if ( count > getLegCount() )
		{
			while ( count > getLegCount() )
			{
				/*
				 * Add the new leg.
				 */
				OptionStrategyLeg leg = new OptionStrategyOptionLeg();
				// New legs are always option legs, and their starting size is the multiplier
				// passed in.
				leg.setSize( multiplier );

				// With a stock leg present, the new leg goes one slot before the end. With 3 legs
				// including a stock leg, the new leg is inserted at index 2 and the final leg
				// moves to index 3.
				int index = getLegCount();
				if ( optionStrategyModel.hasStockLeg() )
				{
					index--;
				}

				addLeg( index, leg );
			}
		}

		else if ( count < getLegCount() )
		{
			while ( count < getLegCount() )
			{
				/*
				 * Remove the last leg.
				 */
				int index = getLegCount() - 1;

				// With a stock leg and more than two legs, the leg just before the last one is
				// removed, so the final leg survives. With two or fewer legs the last leg is
				// removed, which may drop the stock leg.
				final boolean hasStockLegBefore = optionStrategyModel
						.hasStockLeg();
				if ( hasStockLegBefore )
				{
					if ( getLegCount() > 2 )
					{
						index--;
					}
				}

				removeLeg( index );

				// Comparing stock-leg state before and after the removal detects that the stock
				// leg itself was removed; only then is the ticket told that the strategy's
				// properties changed.
				final boolean hasStockLegAfter = optionStrategyModel
						.hasStockLeg();
				if ( hasStockLegBefore )
				{
					if ( !hasStockLegAfter )
					{
						/*
						 * We removed a stock leg.
						 */
						tablePanel.getTicket().strategyPropertyChanged();
					}
				}
			}

		}
	}

	/**
	 * Adds a new leg.
	 * 
	 * @param index
	 *            the index where the leg is to be added.
	 * @param leg
	 *            the new leg.
	 */
	private void addLeg( int index, OptionStrategyLeg leg )
	{
		// The leg is inserted into the strategy model before the listener is attached and the row
		// event is fired. The table then sees the new row count when it handles the insert.
		optionStrategyModel.addLeg( index, leg );
		leg.addChangeListener( this );
		fireTableRowsInserted( index, index );
		StringOut.println("Added leg :" + leg.getLegNum());
	}

	/**
	 * Removes a leg.
	 * 
	 * @param legNum
	 *            the leg's index.
	 */
	private void removeLeg( int legNum )
	{
		StringOut.println("Deleting leg :" + legNum);
		// The listener is detached and the delete event fired only when the model really returned
		// a leg, so a failed removal leaves the table unchanged.
		final OptionStrategyLeg leg = optionStrategyModel.removeLeg( legNum );
		if ( leg != null )
		{
			leg.removeChangeListener( this );
			fireTableRowsDeleted( legNum, legNum );
		}
	}

	/**
	 * Gets the leg at the specified index.
	 * 
	 * @param index
	 *            the leg index.
	 * @return the leg at the specified index.
	 */
	public OptionStrategyLeg getLeg( int index )
	{
		return optionStrategyModel.getLeg( index );
	}

	/**
	 * Gets the number of legs.
	 * 
	 * @return the number of legs.
	 */
	public int getLegCount()
	{
		return optionStrategyModel.getLegCount();
	}

	/**
	 * Gets the strategy model.
	 * 
	 * @return the strategy model.
	 */
	public OptionStrategyModel getStrategyModel()
	{
		return optionStrategyModel;
	}

	/**
	 * Sets the strategy model.
	 * 
	 * @param strategyModel
	 *            the strategy model.
	 */
	public void setStrategyModel( OptionStrategyModel strategyModel )
	{
		/*
		 * Unhook the listener if we have an old strategy model.
		 */
		if ( optionStrategyModel != null )
		{
			// Detaching from the old model and its legs stops their later events from repainting
			// rows of a table that now shows a different model.
			optionStrategyModel.removeChangeListener( this );
			List<OptionStrategyLeg>legList = optionStrategyModel.getLegs();
			if(legList!=null){
				for(OptionStrategyLeg leg : legList){
					leg.removeChangeListener( this );
				}
			}
		}

		if ( strategyModel == null )
		{
			// A null argument is replaced by a fresh empty model, so the other methods never see a
			// null strategy model.
			strategyModel = new OptionStrategyModel( "", 0,0 );
		}

		optionStrategyModel = strategyModel;
		optionStrategyModel.addChangeListener( this );
		
		List<OptionStrategyLeg>legList = optionStrategyModel.getLegs();
		if(legList!=null){
			for(OptionStrategyLeg leg : legList){
				leg.addChangeListener( this );
			}
		}
		
		// A full data-changed event is needed because the row count and every cell may differ from
		// the old model.
		fireTableDataChanged();
	}

	/**
	 * Sets the expire months.
	 * 
	 * @param expMonths
	 *            the expire months.
	 */
	public void setExpMonths( ExpireMonthComboBoxItem[] expMonths )
	{
		this.expMonths = expMonths;
	}

	/**
	 * Calculates the credit or debit.
	 */
	public void calculateCreditDebit()
	{
		// A resend keeps its existing limit price: prices are recomputed but the limit price is
		// only updated when the ticket is not a resend.
		boolean resend = tablePanel.getTicket().isResend();
		calculateCreditDebit( true && !resend );
	}

	/**
	 * Calculates the credit or debit.
	 * 
	 * @param updateLimitPrice
	 *            <code>true</code> if the limit price should be updated.
	 */
	public void calculateCreditDebit( boolean updateLimitPrice )
	{
		// After repricing, only the three price cells of the two summary rows are repainted; leg
		// rows are repainted by their own change events.
		optionStrategyModel.calculatePrices( updateLimitPrice );

		fireTableCellUpdated( getDebitCreditRow(), bidIdx );
		fireTableCellUpdated( getDebitCreditRow(), askIdx );
		fireTableCellUpdated( getDebitCreditRow(), midIdx );

		fireTableCellUpdated( getMarketRow(), bidIdx );
		fireTableCellUpdated( getMarketRow(), askIdx );
		fireTableCellUpdated( getMarketRow(), midIdx );
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
	 */
	public void stateChanged( ChangeEvent e )
	{
		final Object src = e.getSource();
		
		// A limit-price change only affects the summary rows, so it repaints their price cells
		// without recomputing anything.
		if ( e instanceof OptionStrategyLimitPriceChangeEvent ) 
		{
			fireTableCellUpdated( getDebitCreditRow(), bidIdx );
			fireTableCellUpdated( getDebitCreditRow(), askIdx );
			fireTableCellUpdated( getDebitCreditRow(), midIdx );

			fireTableCellUpdated( getMarketRow(), bidIdx );
			fireTableCellUpdated( getMarketRow(), askIdx );
			fireTableCellUpdated( getMarketRow(), midIdx );
		}
		
		else if ( src instanceof OptionStrategyLeg )
		{
			OptionStrategyLeg leg = (OptionStrategyLeg) src;
			// Leg numbers count from 1 and rows from 0, so leg 2 is repainted in row 1. The
			// credit/debit recalculation follows because every leg price feeds the strategy price.
			int legIdx = leg.getLegNum() - 1;

			fireTableCellUpdated( legIdx, bidIdx );
			fireTableCellUpdated( legIdx, askIdx );
			fireTableCellUpdated( legIdx, midIdx );

			calculateCreditDebit();
		}
	
	}

	/**
	 * Gets the row used to display the credit or debit.
	 * 
	 * @return the row used to display the credit or debit.
	 */
	protected int getDebitCreditRow()
	{
		// Row layout depends only on the leg count: with 3 legs there are 5 rows, the debit/credit
		// row is row 3 and the market row is row 4.
		return getRowCount() - 2;
	}

	/**
	 * Checks whether or not a row is for credit or debit.
	 * 
	 * @param row
	 *            the row index.
	 * @return <code>true</code> if the row is for credit or debit.
	 */
	public boolean isDebitCreditRow( int row )
	{
		return ( row == getDebitCreditRow() );
	}

	/**
	 * Gets the market row.
	 * 
	 * @return the market row.
	 */
	private int getMarketRow()
	{
		return getRowCount() - 1;
	}

	/**
	 * Checks whether or not a row is for display market information.
	 * 
	 * @param row
	 *            the row index.
	 * @return <code>true</code> if the row is the market row.
	 */
	public boolean isMarketRow( int row )
	{
		return ( row == getMarketRow() );
	}

	/**
	 * Checks whether or not a row is used for entering the multiplier.
	 * 
	 * @param row
	 *            the row index.
	 * @return <code>true</code> if the row is used for entering the
	 *         multiplier.
	 */
	public boolean isMultiplierRow( int row )
	{
		// The multiplier row is the same row as the market row.
		return isMarketRow( row );
	}

	/**
	 * Closes this model.
	 */
	public void close()
	{
		if ( optionStrategyModel != null )
		{
			// The model is handed this object when closing, so it can act on this listener during
			// the close.
			optionStrategyModel.close( this );
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	public boolean isCellEditable( int row, int column )
	{
		/*
		 * The summary rows.
		 */
		if ( isMarketRow( row ) || isDebitCreditRow( row ) )
		{
			// Summary rows allow editing only in the bid, ask and mid columns. These checks use
			// the default index constants rather than the replaceable bidIdx, askIdx and midIdx.
			if ( column != BID_IDX 
					&& column != ASK_IDX && column != MID_IDX )
			{
				return false;
			}
		}

		/*
		 * Can't do anything with the leg number.
		 */
		if ( column == 0 )
		{
			return false;
		}

		// Price columns are editable only on the debit/credit row, where they hold buttons; leg
		// prices come from market data and cannot be typed.
		if ( column == BID_IDX 
				|| column == ASK_IDX || column == MID_IDX )
		{
			if ( !isDebitCreditRow( row ) )
			{
				return false;
			}
		}

		OptionStrategyLeg leg = optionStrategyModel
				.getLeg( row );

		/*
		 * Equity legs have no option fields.
		 */
		if ( leg instanceof OptionStrategyEquityLeg )
		{
			// Equity legs have no option contract, so type, expiry, strike, position and symbol
			// stay locked for them.
			if ( column == CALL_PUT_IDX || column == EXP_MONTH_IDX
					|| column == STRIKE_IDX || column == POSITION_IDX
					|| column == SYMBOL_IDX )
			{
				return false;
			}
		}

		// Exactly one of quantity or ratio is editable: ratio-based entry locks quantity, and
		// quantity-based entry locks ratio.
		if(tablePanel.getTicket().isEntryRatioBased()){
			if (column == QTY_IDX ) 
				return false;
		}else{
			if (column == NEW_RATIO_IDX ) 
				return false;
		}


			return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt( int row, int column )
	{
		String value = EMPTY;

		// Summary rows are answered first; a non-null result there skips the per-leg lookup
		// entirely.
		final Object o = getSummaryRowValue( row, column, BID_IDX, ASK_IDX, MID_IDX );
		if ( o != null )
		{
			return o;
		}

		final OptionStrategyLeg leg = optionStrategyModel
				.getLeg( row );
		if ( leg != null )
		{
			switch ( column )
			{
				case LEG_IDX:
					value = String.valueOf( leg.getLegNum());
					break;

				case BUY_SELL_IDX:
					value = leg.getSide();
					break;

				case QTY_IDX:
					// A zero or negative size or ratio is shown as a blank cell rather than a
					// number.
					if ( leg.getSize() > 0 )
					{
						value = String.valueOf( leg.getSize() );
					}
					break;

				case NEW_RATIO_IDX:
					if ( leg.getRatio() > 0 )
					{
						value = String.valueOf( leg.getRatio() );
					}
					break;
					
				case REFID_IDX:
					value = leg.getRefId();
					break;
					
					
				case CALL_PUT_IDX:
					value = leg.getCallPut();
					break;

				case EXP_MONTH_IDX:
					value = leg.getExpireDateDisplay();
					break;

				case STRIKE_IDX:
					value = leg.getStrikePriceString();
					break;

				case POSITION_IDX:
					value = leg.getPosition();
					break;

				case SYMBOL_IDX:
					if ( leg.getSymbolDisplayString() != null )
					{
						value = leg.getSymbolDisplayString();
						if ( value != null )
						{
							value = value.trim();
						}
					}
					break;

				case BID_IDX:
					// With market data disabled for the user, the price cells stay blank.
					if ( isMarketDataAllowed )
					{
						// The string getter only gates whether a price exists; the shown text is
						// the numeric value run through priceFormat. NaN shows blank, and an
						// exception leaves the raw string in place. With the "0.00##" pattern, 1.5
						// shows as "1.50" and 1.23456 as "1.2346".
						value = leg.getBidString();
						if ( value != null )
						{
							try
							{
								Double d = leg.getBid();
								value = d.isNaN() ? EMPTY : priceFormat
										.format( d );
							} catch ( Exception e )
							{
								/* don't really care */
							}
						}
					}
					break;

				case ASK_IDX:
					if ( isMarketDataAllowed )
					{
						value = leg.getAskString();
						if ( value != null )
						{
							try
							{
								Double d = leg.getAsk();
								value = d.isNaN() ? EMPTY : priceFormat
										.format( d );
							} catch ( Exception e )
							{
								/* don't really care */
							}
						}
					}
					break;

				case MID_IDX:
					if ( isMarketDataAllowed )
					{
						value = leg.getMidString();
						if ( value != null )
						{
							try
							{
								Double d = leg.getMid();
								value = d.isNaN() ? EMPTY : priceFormat
										.format( d );
							} catch ( Exception e )
							{
								/* don't really care */
							}
						}
					}
					break;

				default:
					break;
			}
		}

		return value;
	}

	/**
	 * Fixes a null string.
	 * 
	 * @param s
	 *            the input string.
	 * @return s if it's not null, or an empty string, of s is null.
	 */
	protected String fixNull( String s )
	{
		// Turns null into the empty string so callers can display the result directly.
		return ( s == null ) ? EMPTY : s;
	}

	/**
	 * Gets the summary row value.
	 * 
	 * @param row
	 *            the table row.
	 * @param column
	 *            the column.
	 * @param bidColumnIdx
	 *            the bid column index.
	 * @param askColumnIdx
	 *            the ask column index.
	 * @param midColumnIdx
	 *            the mid column index.
	 * @return the summary row value.
	 */
	public Object getSummaryRowValue( final int row, final int column,
			final int bidColumnIdx, final int askColumnIdx,
			final int midColumnIdx )
	{
		Object value = null;

		/*
		 * Debit/Credit row.
		 */
		if ( isDebitCreditRow( row ) )
		{
			// The label goes in the column just left of the bid column. With the default bid
			// column 10, "DEBIT_CREDIT: " appears in column 9.
			if ( column == ( bidColumnIdx - 1 ) )
			{
				value = DEBIT_CREDIT + COLON;
			}

			else if ( isMarketDataAllowed
					&& ( column == bidColumnIdx || column == askColumnIdx || column == midColumnIdx ) )
			{
				// The debit/credit price cells return the shared button objects themselves, with
				// their text refreshed from the model's BID, ASK or MID value on each read, so a
				// renderer can draw and click them.
				String field = null;
				value = null;

				if ( column == midColumnIdx )
				{
					field = "MID";
					value = midDCButton;
				}

				else if ( column == bidColumnIdx )
				{
					field = "BID";
					value = bidDCButton;
				}

				else if ( column == askColumnIdx )
				{
					field = "ASK";
					value = askDCButton;
				}
				
				((JButton)value).setText((String)optionStrategyModel.get( field, true ));
			}
		}

		/*
		 * Market row.
		 */
		if ( isMarketRow( row ) )
		{
			// The market row uses the same label slot, one column left of the bid column.
			if ( column == ( bidColumnIdx - 1 ) )
			{
				return MARKET + COLON;
			}

			else if ( isMarketDataAllowed )
			{
				// The combined market price is read once and then shown according to the column.
				// Nothing is shown until the model reports the market price complete.
				Double price = (Double) optionStrategyModel.get( "MKT", true );

				if ( !optionStrategyModel.isMarketPriceComplete() )
				{
					value =  EMPTY ;
				}

				else if ( column == bidColumnIdx )
				{
					// The bid column shows the formatted market price with a trailing space.
					value = (price.isNaN() ? EMPTY : priceFormat.format( price )) + BLANK;
				}

				else if ( column == askColumnIdx || column == midColumnIdx )
				{
					// For a nonzero price, only the lower-indexed of the ask and mid columns
					// carries the credit or debit word. With defaults mid 11 and ask 12, "
					// (Credit)" or " (Debit)" appears in column 11 and column 12 stays empty.
					if ( Math.abs( price.doubleValue() ) > 0.0001 )
					{
						int minIndex = Math.min( askColumnIdx, midColumnIdx );

						if ( column == minIndex )
						{
							value = optionStrategyModel.isCredit() ? " (Credit)"
									: " (Debit)";
						}
					}
				}
			}
		}

		return value;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
	 */
	public void setValueAt( Object value, int row, int column )
	{
		String strValue = null;

		/*
		 * Get the new setting as a string.
		 */
		if ( value != null )
		{
			strValue = value.toString();
		}

		/*
		 * Ignore the summary rows.
		 */
		if ( row < 0 || row >= getDebitCreditRow() )
		{
			return;
		}

		/*
		 * Treat an empty entry as no value.
		 */
		if ( strValue != null && strValue.length() == 0 )
		{
			strValue = null;
		}

		if ( strValue != null )
		{
			strValue = strValue.toUpperCase();
		}

		/*
		 * If it's a leg row...
		 */
		OptionStrategyLeg leg = optionStrategyModel
				.getLeg( row );
		String newValue = null;
		OptionData optionData = null;
		boolean isCall = false;
		boolean isPriceReset = false;

		switch ( column )
		{
			case QTY_IDX:
			{
				// Quantity edits that are not numbers leave the size untouched. A valid number
				// sets the raw size, then all sizes are readjusted and the ticket quantity is set
				// quietly to the strategy's greatest common denominator.
				int size = 1;

				if ( strValue != null && strValue.length() > 0 )
				{
					try
					{
						size = Integer.parseInt( strValue );
						leg.setRawSize( size );
						fireTableCellUpdated( row, column );

						OptionStrategyUtils.adjustSizes( tablePanel.getStrategyModel() );
						tablePanel.getTicket().setQuantityQuietly( tablePanel.getStrategyModel().getGreatestCommonDenominator() );
						
						// Every leg's ratio cell is repainted because adjusting sizes can change
						// the ratios of all legs, not only the edited one.
						for(int i = 0; i<getLegCount(); i++){
							fireTableCellUpdated( i, NEW_RATIO_IDX );
						}
						optionStrategyModel.setLimitPriceInitialized(false);
						tablePanel.clearCellToAnimate();
						tablePanel.getTicket().setExecutable(true);


					} catch ( NumberFormatException nfe )
					{
						// keep the current size
					}
				}
				break;
			}
			case NEW_RATIO_IDX:
			{
				// Blank or non-numeric ratio input falls back to a ratio of 1. Nothing changes if
				// the parsed ratio equals the leg's current one.
				int size = 1;

				if ( strValue != null && strValue.length() > 0 )
				{
					try
					{
						size = Integer.parseInt( strValue );
					} catch ( NumberFormatException nfe )
					{
						// do nothing/
					}
				}
				
				if(!Util.equals(Integer.valueOf(size), Integer.valueOf(leg.getRatio()))){
					leg.setRatio( size );
					
					// When adjusting the ratios reports a change, the ticket quantity is reset to
					// the new greatest common denominator and the ratio cell of every other row is
					// repainted.
					if(OptionStrategyUtils.adjustRatios( tablePanel.getStrategyModel())){
						tablePanel.getTicket().setQuantityQuietly( tablePanel.getStrategyModel().getGreatestCommonDenominator() );
						for(int i = 0; i<getRowCount(); i++){
							if(i!=row){
								fireTableCellUpdated( i, column );
								
							}
						}
						
						// The editor is closed before the dialog is shown. The dialog is scheduled
						// through InvokeLater with the panel as its parent component and a 75 ms
						// pause before it opens.
						tablePanel.closeEditor();
						
						new InvokeLater(tablePanel){
							public void run(){
								
								try
								{
									Thread.sleep(75);
								}
								catch (InterruptedException e)
								{
									e.printStackTrace();
								}

								JOptionPane.showMessageDialog((Component) getObject(),"Your Ratios and Quantity have been reset\r\nbased on a new greatest common denominator");
								
							}
						}.invoke();
					
					}
					
					fireTableCellUpdated( row, column );
					fireTableCellUpdated( row, QTY_IDX );
					// Any ratio change clears the limit-price-initialized flag, so the next
					// pricing pass can set a new limit price.
					optionStrategyModel.setLimitPriceInitialized(false);

				}
				
				tablePanel.clearCellToAnimate();

				break;
			}
			case BUY_SELL_IDX:
			{
				/*
				 * Set the action value.
				 */
				if ( strValue == null )
				{
					// Only the first letter picks the side, so "B" and "BUY TO OPEN" both give
					// BUY; anything else keeps the current side.
					newValue = leg.getSide();
				}

				else if ( strValue.charAt( 0 ) == 'B' )
				{
					newValue = "BUY";
				}

				else if ( strValue.charAt( 0 ) == 'S' )
				{
					newValue = "SELL";
				}

				else
				{
					newValue = leg.getSide();
				}

				/*
				 * And fire an event to update the display.
				 */
				if ( !Util.equals( leg.getSide(), newValue ) )
				{
					isPriceReset = true;
					leg.setSide( newValue );
					fireTableCellUpdated( row, column );
				}

				/*
				 * Set the position value.
				 */
				String newPosition = leg.getPosition();

				// A suffix sets the position as well, so the menu choice "SELL TO CLOSE" sets side
				// SELL and position CLOSE in one edit.
				if ( strValue != null )
				{
					if ( strValue.endsWith( "OPEN" ) )
					{
						newPosition = "OPEN";
					}

					else if ( strValue.endsWith( "CLOSE" ) )
					{
						newPosition = "CLOSE";
					}
				}

				if ( !Util.equals( leg.getPosition(), newPosition ) )
				{
					isPriceReset = true;
					leg.setPosition( newPosition );
					fireTableCellUpdated( row, POSITION_IDX );
				}

				// Changing either side or position clears the limit-price flag so the limit price
				// is recomputed.
				if ( isPriceReset )
				{
					optionStrategyModel.setLimitPriceInitialized( false );
				}

				break;
			}

			case REFID_IDX:
			{
				// The ref id is stored as typed and uppercased, or null when the cell was cleared.
				leg.setRefId( strValue);
				fireTableCellUpdated( row, column );
				break;
			}

			case CALL_PUT_IDX:
				/*
				 * Set the call/put value.
				 */
				if ( strValue == null )
				{
					// Input not starting with C or P gives null, which leaves the leg unchanged.
					newValue = null;
				}

				else if ( strValue.charAt( 0 ) == 'C' )
				{
					newValue = "CALL";
					isCall = true;
				}

				else if ( strValue.charAt( 0 ) == 'P' )
				{
					newValue = "PUT";
				}

				else
				{
					newValue = null;
				}

				/*
				 * Now, see if we can find a leg symbol on the new
				 * side/expmonth.
				 */
				if ( newValue != null
						&& !Util.equals( leg.getCallPut(), newValue ) )
				{
					/*
					 * Try to derive the new leg.
					 */
					optionData = OptionStrategyUtils.getOptionDataForSideChange(
							leg.getSymbol(), tablePanel.getOptionChain(),
							isCall );

					// When the chain has a contract on the other side, the whole leg takes that
					// contract's properties and the full row is repainted. Otherwise only the type
					// changes and the symbol is cleared, since the old symbol named the other
					// side.
					if ( optionData != null )
					{
						OptionStrategyUtils.setLegProperties( leg, optionData );
						fireTableRowsUpdated( row, row );
					}

					/*
					 * Just set the side.
					 */
					else
					{
						leg.setCallPut( newValue );
						leg.setSymbol( (String) null );
						fireTableCellUpdated( row, column );
						fireTableCellUpdated( row, SYMBOL_IDX );
					}
				}
				break;

			case EXP_MONTH_IDX:
			{
				ExpireMonthComboBoxItem newExpMonth = null;

				// A combo item chosen from the menu is used as is. Typed text is matched against
				// the expiry list by exact text or prefix, and the first match in list order wins.
				if ( value instanceof ExpireMonthComboBoxItem )
				{
					newExpMonth = (ExpireMonthComboBoxItem) value;
				}

				else if ( strValue != null )
				{
					// The expiry list is loaded from the option chain the first time it is needed
					// while it is still null or empty.
					if ( expMonths == null || expMonths.length == 0 )
					{
						expMonths = OptionStrategyUtils
								.getExpMonths( tablePanel.getOptionChain());
					}

					if ( expMonths != null )
					{
						for ( Object o : expMonths )
						{
							if ( o instanceof ExpireMonthComboBoxItem )
							{
								String expMonth = o.toString();

								if ( strValue.equals( expMonth )
										|| expMonth.startsWith( strValue ) )
								{
									newExpMonth = (ExpireMonthComboBoxItem) o;
									break;
								}
							}
						}
					}
				}

				if ( newExpMonth != null
						&& !Util.equals( leg.getExpireDateDisplay(),
								newExpMonth.toString() ) )
				{
					// A new expiry clears strike, symbol and bid/ask, because none of them belong
					// to a contract in the new month.
					leg.setExpireDate( newExpMonth.getCalendar() );	
					leg.setStrikePrice( null );
					leg.setSymbol( (String) null );
					leg.clearBidAsk();
					fireTableRowsUpdated( row, row );
				}
				break;
			}

			case STRIKE_IDX:
			{
				// A chosen strike item is applied directly. Typed text picks the first strike
				// whose text starts with it, and is dropped if that strike is the one already set.
				if ( value instanceof StrikePriceComboBoxItem )
				{
					StrikePriceComboBoxItem item = (StrikePriceComboBoxItem) value;
					optionData = item.getOptionData();
				}

				else if ( strValue != null )
				{
					StrikePriceComboBoxItem[] strikes = OptionStrategyUtils
							.getStrikePrices( tablePanel.getOptionChain(), leg );
					for ( int i = 0; i < strikes.length; i++ )
					{
						if ( strikes[i].getStrikePriceString().startsWith(
								strValue ) )
						{
							optionData = strikes[i].getOptionData();
							break;
						}
					}

					/*
					 * See if the strike price actually changed.
					 */
					if ( optionData != null )
					{
						String lastStrikePrice = leg.getStrikePriceString();
						String newStrikePrice = optionData
								.getStrikePriceString();

						if ( Util.equals( lastStrikePrice, newStrikePrice ) )
						{
							optionData = null;
						}
					}
				}

				if ( optionData != null )
				{
					OptionStrategyUtils.setLegProperties( leg, optionData );
					fireTableRowsUpdated( row, row );
				}

				break;
			}

			case POSITION_IDX:
			{
				/*
				 * Set the position value.
				 */
				newValue = leg.getPosition();

				if ( strValue == null )
				{
					strValue = newValue;
				}

				// Typed position text matches by prefix of the word: "O" or "OP" gives OPEN and
				// "C" gives CLOSE. Other text keeps the current position, and cleared input reuses
				// the current position.
				if ( "OPEN".startsWith( strValue ) )
				{
					newValue = "OPEN";
				}

				else if ( "CLOSE".startsWith( strValue ) )
				{
					newValue = "CLOSE";
				}

				if ( !Util.equals( leg.getPosition(), newValue ) )
				{
					leg.setPosition( newValue );
					fireTableCellUpdated( row, column );
				}
				break;
			}

			case SYMBOL_IDX:
			{
				/*
				 * See if we have an option data.
				 */
				if ( value instanceof OptionSymbolComboBoxItem )
				{
					// The symbol comes from a chosen combo item or is looked up in the option
					// chain by the typed text; when neither yields option data the leg is left
					// alone.
					OptionSymbolComboBoxItem item = (OptionSymbolComboBoxItem) value;
					optionData = item.optionData;
				}

				else if ( strValue != null )
				{
					optionData = OptionStrategyUtils.getOptionData(
							tablePanel.getOptionChain(), strValue);
				}

				if ( optionData != null )
				{
					OptionStrategyUtils.setLegProperties( leg, optionData );
					fireTableRowsUpdated( row, row );
				}

				break;
			}
			default:
		}

		// Any leg edit that reaches here reprices the strategy and redraws the ticket's graph,
		// even when the branch made no change.
		calculateCreditDebit();
		tablePanel.getTicket().recalculateGraph();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	public String getColumnName( int column )
	{
		return columnNames[column];
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.AbstractTableModel#getColumnClass(int)
	 */
	public Class<?> getColumnClass( int columnIndex )
	{
		return super.getColumnClass( columnIndex );
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount()
	{
		return columnNames.length;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount()
	{
		// Legs plus the debit/credit and market rows.
		return optionStrategyModel.getLegCount() + 2;
	}

	/**
	 * Unboxes the model's MKT value.
	 */
	public double getMarketPrice(){

		return  ((Double) optionStrategyModel.get( "MKT", true )).doubleValue();
	}

	
	/**
	 * Creates the four buttons shown in the summary rows. Custom borders and background are
	 * applied only when the system look and feel is not in use.
	 */
	private void initButtons(){
		marketButton = new JButton( "RATIO");
		askDCButton =new JButton();
		bidDCButton =new JButton();
		midDCButton =new JButton();
		
		if ( !LAFSettings.isSystemLookAndFeel())
		{

			Color buttonBg = LAFSettings.getButtonBgColor();

			/*
			 * Figure out the button edge colors.
			 */
			int lumButton = ImageUtil.getLuminosity( buttonBg );

			final Color highlight;
			final Color shadow;

			// Dark button backgrounds, with luminosity below 128, get faint edges (alpha 64
			// highlight, 48 shadow). Lighter ones get stronger edges (alpha 200 and 80) so the
			// bevel stays visible.
			if ( lumButton < 128 )
			{
				highlight = new Color( 255, 255, 255, 64 );
				shadow = new Color( 0, 0, 0, 48 );
			}
			else
			{
				highlight = new Color( 255, 255, 255, 200 );
				shadow = new Color( 0, 0, 0, 80 );
			}

			// The borders nest from the outside in: a one-pixel shadow on the top and left, then a
			// shadow on the bottom and right, then a highlight on the top and left. Each of the
			// three price buttons gets this same border.
			Border border1 = BorderFactory.createCompoundBorder(	BorderFactory.createMatteBorder( 0, 0, 1, 1, shadow), 
												BorderFactory.createMatteBorder( 1, 1, 0, 0, highlight) );

			Border border = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder( 1, 1, 0, 0, shadow), border1 );
	
			askDCButton.setBorder( border );
			bidDCButton.setBorder( border );
			midDCButton.setBorder( border );

			// Very light backgrounds, with luminosity above 220, are darkened by blending in 2%
			// black. Only the ask and bid buttons get this background.
			if ( lumButton > 220 )
			{
				buttonBg = LookAndFeelUtil.blendColor( buttonBg, Color.BLACK, .98, .02 );
				askDCButton.setBackground( buttonBg );
				bidDCButton.setBackground( buttonBg );
			}
		}

	}
	
	/**
	 * Adds the market button listener.
	 * 
	 * @param listener
	 *            the listener to add.
	 */
	public void addMarketButtonListener( ActionListener listener )
	{
		// One listener is attached to all four buttons, so it must use the event source to tell
		// which button was pressed.
		marketButton.addActionListener( listener );
		askDCButton.addActionListener( listener );
		bidDCButton.addActionListener( listener );
		midDCButton.addActionListener( listener );
	}

	/**
	 * Removes the market button listener.
	 * 
	 * @param listener
	 *            the listener to remove.
	 */
	public void removeMarketButtonListener( ActionListener listener )
	{
		marketButton.removeActionListener( listener );
		askDCButton.removeActionListener( listener );
		bidDCButton.removeActionListener( listener );
		midDCButton.removeActionListener( listener );
	}

	/**
	 * Clicks the button.
	 */
	public void doMarketButtonClick()
	{
		// doClick fires the button's action listeners as a real press would, so these methods
		// trigger whatever was registered through addMarketButtonListener.
		marketButton.doClick();
	}

	/**
	 * Clicks the button.
	 */
	public void doAskDCButtonClick()
	{
		askDCButton.doClick();
	}

	/**
	 * Clicks the button.
	 */
	public void doBidDCButtonClick()
	{
		bidDCButton.doClick();
	}

	/**
	 * Clicks the button.
	 */
	public void doMidDCButtonClick()
	{
		midDCButton.doClick();
	}

	
	
	public int getDefaultColumnWidth(int i){
		int[] defaultColumnWidths = columnWidths; 
		// Returns the width at index 1 through one below the array length; index 0 and any index
		// past the end get 50.
		if(i > 0 && i < defaultColumnWidths.length ) return defaultColumnWidths[i];
		else return 50;
	}

	/**
	 * @return Returns the bidIdx.
	 */
	public int getBidIdx()
	{
		return bidIdx;
	}
	/**
	 * @param bidIdx The bidIdx to set.
	 */
	public void setBidIdx( int bidIdx )
	{
		this.bidIdx = bidIdx;
	}
	/**
	 * @return Returns the askIdx.
	 */
	public int getAskIdx()
	{
		return askIdx;
	}
	/**
	 * @param askIdx The askIdx to set.
	 */
	public void setAskIdx( int askIdx )
	{
		this.askIdx = askIdx;
	}
	/**
	 * @return Returns the midIdx.
	 */
	public int getMidIdx()
	{
		return midIdx;
	}
	/**
	 * @param midIdx The midIdx to set.
	 */
	public void setMidIdx( int midIdx )
	{
		this.midIdx = midIdx;
	}
		
	/**
	 * @param colNames The column names to set.
	 */
	public void setColumnNames( String[] colNames )
	{
			// The new names array also sets the column count, so it must line up with the index
			// fields used by getValueAt and setValueAt.
			columnNames = colNames;
	}
	/**
	 * @param columnWidths The columnWidths to set.
	 */
	public void setDefaultColumnWidths( int[] columnWidths )
	{
		this.columnWidths = columnWidths;
	}

	/**
	 * Builds the right-click choice menu for one cell and returns null when the cell has no
	 * choices. Long strike and symbol lists are split into submenus of at least 15 items each,
	 * labeled with their first item plus "+".
	 */
	protected JPopupMenu getPopupHelpMenu( OptionStrategyTablePanel.OptionStrategyTable table, int row, int col ){
		
		
		JPopupMenu popupMenu = new JPopupMenu();

		boolean isSplitMenu = false;
		int itemsPerSplit = 15;
		int itemsThisSplit = itemsPerSplit;
		JMenu splitParent = null;
		
		OptionStrategyLeg leg = getLeg( row );
		
		// Equity legs offer menus only for side and ref id, since they carry no option fields.
		if ( leg instanceof OptionStrategyEquityLeg){
			
			if ( col != BUY_SELL_IDX && col != REFID_IDX)
			{
				return null;
			}
		}
		
		switch ( col )
		{
			case LEG_IDX:
				
				// The leg-number column delegates to the table to build its full menu.
				table.buildFullMenu( popupMenu, row );
				break;
			
			case BUY_SELL_IDX:
			{
				String TO = " to ";
				String[] choices = { "BUY" + TO
						+ "OPEN",
						"BUY" + TO + "CLOSE",
						"SELL" + TO + "OPEN",
						"SELL" + TO
								+ "CLOSE" };
				
				for ( String s : choices )
				{
					table.addMenuItem( popupMenu, s, row, col, s);
				}
				break;
			}
			case REFID_IDX:
			{
				// Ref id choices are copied from the ticket toolbar's ref id combo box, in its
				// order. Without a toolbar or combo box the menu stays empty.
				OEToolBar toolbar = (OEToolBar)tablePanel.getTicket().getToolBar();
				
				if ( toolbar != null){
					RefIDComboBox refCombo = toolbar.getRefIDComboBox();
					
					if(refCombo != null){
						final int itemCount = refCombo.getItemCount();
				
						for(int i=0; i<itemCount; i++){
							String refID = refCombo.getItemAt(i);
							table.addMenuItem( popupMenu, refID, row, col, refID);
						}
					
					}
					
				}

				break;
			}
			
			case CALL_PUT_IDX:
			{
				table.addMenuItem( popupMenu, "CALL", row, col, "CALL" );
				table.addMenuItem( popupMenu, "PUT", row, col, "PUT" );

				break;
			}
			case EXP_MONTH_IDX:
			{
				for ( ExpireMonthComboBoxItem item : OptionStrategyUtils
						.getExpMonths( tablePanel.getOptionChain() ) )
				{
					table.addMenuItem( popupMenu, item.toString(), row, col, item);
				}
				break;
			}
			case STRIKE_IDX:
			{
				StrikePriceComboBoxItem[] strikes = OptionStrategyUtils
						.getStrikePrices( tablePanel.getOptionChain(), leg );
				
				if ( strikes != null && strikes.length > 0 )
				{
					// Splitting starts at 30 or more strikes. itemsThisSplit starts at 15, so the
					// first item always opens a submenu.
					if ( strikes.length >= ( 2 * itemsPerSplit ))
					{
						isSplitMenu = true;
					}
					StrikePriceComboBoxItem lastAddedItem=null;
					
					for (StrikePriceComboBoxItem item : strikes ){

						if ( isSplitMenu )
						{ 
							boolean doSplitNow = false;

							// A submenu is full at 15 items, but a new one starts only when the
							// strike differs from the previous item. Equal strikes therefore stay
							// in one submenu. With 40 distinct strikes the submenus hold 15, 15
							// and 10.
							if ( itemsThisSplit >= itemsPerSplit )
							{
								if ( lastAddedItem == null)
								{
									doSplitNow = true;
								}
								else
								{
									double lastPrice=lastAddedItem.getStrikePrice();
									double thisPrice=item.getStrikePrice();
									
									if ( lastPrice != thisPrice)
									{
										doSplitNow = true;
									}
								}
							}

							if ( doSplitNow )
							{
								splitParent = new JMenu((item.toString()+"+"));
								popupMenu.add( splitParent );
								itemsThisSplit = 0;
							}

							lastAddedItem=item;
							table.addMenuItem( splitParent, item.toString(), row, col, item);
							
							itemsThisSplit++;
						}

						else
						{
							table.addMenuItem( popupMenu, item.toString(), row, col, item);
						}					
					}					
				}
				break;
			}
			case POSITION_IDX:
			{
				table.addMenuItem( popupMenu, "OPEN", row, col, "OPEN" );
				table.addMenuItem( popupMenu, "CLOSE", row, col, "CLOSE" );
				break;
			}
			case SYMBOL_IDX:
			{
				OptionSymbolComboBoxItem[] options = OptionStrategyUtils
						.getOptionSymbols( tablePanel.getOptionChain(), leg);

				if ( options != null && options.length > 0 )
				{
					if ( options.length >= ( 2 * itemsPerSplit ))
					{
						isSplitMenu = true;
					}
					// -1 stands for no previous strike, so the first symbol opens a submenu. Items
					// without option data also count as strike -1.
					double lastAddedStrikePrice = -1;
					
					for (OptionSymbolComboBoxItem item : options ){
						
						if ( isSplitMenu )
						{ 
							double itemPrice = -1;
							if(item.optionData != null){
								itemPrice = item.optionData.getStrikePrice();
							}
								
							boolean doSplitNow = false;

							if ( itemsThisSplit >= itemsPerSplit )
							{
								if ( lastAddedStrikePrice == -1)
								{
									doSplitNow = true;
								}
								else
								{
									// As with strikes, a full submenu continues while consecutive
									// symbols share a strike, keeping the call and put of one
									// strike together.
									if(lastAddedStrikePrice != itemPrice){
										doSplitNow = true;
									}
								}
							}

							if ( doSplitNow )
							{
								splitParent = new JMenu((item.toString()+"+"));
								popupMenu.add( splitParent );
								itemsThisSplit = 0;
							}

							lastAddedStrikePrice=itemPrice;
							table.addMenuItem( splitParent, item.toString(), row, col, item);
							
							itemsThisSplit++;
						}

						else
						{
							table.addMenuItem( popupMenu, item.toString(), row, col, item);
						}					
					}					
				}
				
				break;
			}
		}
		
		return popupMenu;
	}
	
	
	

	
	
	/**
	 * Passes the price and credit flag straight to the ticket, which owns the limit price.
	 */
	public void setInitialLimitPrice(final double price, final boolean isCredit){
		tablePanel.getTicket().setLimitPrice(price, isCredit);
	}
	

}
