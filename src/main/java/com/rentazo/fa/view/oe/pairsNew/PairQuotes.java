/*
 * Builds a titled "Leg Quotes" panel that shows, for each leg of a pair, a symbol label and a row
 * or column of read-only fields for last, bid, ask, previous close, open and currency. The
 * constructor creates a fixed list of LegQuotes, and each public method passes its call on to
 * every leg, which in turn passes it to its LegQuoteField instances. setSymbolData attaches symbol
 * data to legs by list position, and updateQuotes later reads the attributes again from the stored
 * data. The horizontal and vertical builders place the same caption and field components, and a
 * Swing component belongs to only one container at a time, so building one layout takes those
 * components out of any panel built before.
 */
package com.rentazo.fa.view.oe.pairsNew;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.PortfolioData;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PairQuotes
{
	private static final String HEADER_LBL = "Leg Quotes";
	private static final String LEG_LAST_LBL = "Last";
	private static final String LEG_BID_LBL = "Bid";
	private static final String LEG_ASK_LBL = "Ask";
	private static final String LEG_OPEN_LBL = "Open";
	private static final String LEG_PCLOSE_LBL = "PClose";
	private static final String LEG_CCY_LBL = "Ccy";

	/**
	 * Caption labels are single instances shared by both layouts, each with a leading space before
	 * its text.
	 */
	private NLabel lastLabel = new NLabel( " " + LEG_LAST_LBL );
	private NLabel bidLabel = new NLabel( " " + LEG_BID_LBL );
	private NLabel askLabel = new NLabel( " " + LEG_ASK_LBL );
	private NLabel closeLabel = new NLabel( " " + LEG_PCLOSE_LBL );
	private NLabel openLabel = new NLabel( " " + LEG_OPEN_LBL );
	private NLabel ccyLabel = new NLabel( " " + LEG_CCY_LBL );

	/**
	 * One entry per leg, filled by the constructor; nothing in this class adds or removes entries
	 * afterwards.
	 */
	private List<LegQuotes> legs = new ArrayList<LegQuotes>();

	PairQuotes( int legCount )
	{
		LegQuotes quotes;
		// Appends until the list holds legCount entries, so a count of zero or less leaves it
		// empty.
		while ( legs.size() < legCount )
		{
			quotes = new LegQuotes();
			legs.add( quotes );
		}
	}

	public void dispose()
	{
		for ( LegQuotes leg : legs )
		{
			leg.dispose();
		}
	}

	public void saveLayout( String name, SettingsData layout )
	{
	}

	public void loadLayout( String name, SettingsData layout )
	{
	}

	public void setColumns( int columns )
	{
		for ( LegQuotes leg : legs )
		{
			leg.setColumns( columns );
		}
	}

	public void setSymbolData( List<SymbolData> symbolDataList )
	{
		LegQuotes quotes;
		SymbolData sd;
		// Matches legs to symbols by index and stops at the shorter list. With 2 legs and 3
		// symbols the third symbol is ignored, and with 3 legs and 2 symbols the third leg keeps
		// whatever it showed before.
		for ( int x = 0; x < legs.size() && x < symbolDataList.size(); x++ )
		{
			quotes = legs.get( x );
			sd = symbolDataList.get( x );
			quotes.setSymbolData( sd );
		}
	}

	public void clear()
	{
		for ( LegQuotes leg : legs )
		{
			leg.clear();
		}
	}

	public void updateQuotes()
	{
		for ( LegQuotes leg : legs )
		{
			leg.updateQuotes();
		}
	}

	public void checkTickFadeRepaint( long now )
	{
		for ( LegQuotes leg : legs )
		{
			leg.checkTickFadeRepaint( now );
		}
	}

	public JPanel createHorizontalQuotesPanel()
	{
		// The horizontal layout always gives each field 7 text columns, whatever symbology is set.
		setColumns( 7 );
		JPanel labelPanel = getHorizontalQuoteLabelsPanel();

		CellConstraints cell = new CellConstraints(); // 1. build and add the
														// quotes:
		FormLayout layout = new FormLayout( "2dlu, left:default, 2dlu, default, 2dlu",
		                                    "1dlu, default" );
		JPanel quotesPanel = new JPanel( layout );
		// The caption strip sits in column 4, the same column each leg's field row uses below, so
		// captions line up over their values.
		quotesPanel.add( labelPanel, cell.xy( 4, 2 ) );

		JPanel quotePanel;
		int row;
		JLabel symbolField;
		for ( LegQuotes quotes : legs )
		{
			quotePanel = getHorizontalQuoteFieldsPanel( quotes );
			// Each leg adds a spacer row and a content row. The layout starts with 2 rows, so the
			// first leg lands in row 4 and the second in row 6.
			layout.appendRow( RowSpec.decode( "1dlu" ) );
			layout.appendRow( RowSpec.decode( "default" ) );
			row = layout.getRowCount();
			symbolField = quotes.symbolField;
			quotesPanel.add( symbolField, cell.xy( 2, row, "C,C" ) );
			quotesPanel.add( quotePanel, cell.xy( 4, row ) );
		}

		// Trailing spacer row below the last leg.
		layout.appendRow( RowSpec.decode( "1dlu" ) );

		quotesPanel.setBorder( ViewDefaults.getTitleBorder( HEADER_LBL ) );
		
		return quotesPanel;
	}

	public JPanel createVerticalQuotesPanel()
	{
		// Vertical fields get 9 text columns when the static symbology check returns true and 7
		// otherwise.
		if (isBloombergPrefSymbology()) {
			setColumns(9);
		}else {
			setColumns(7);
		}
		JPanel labelPanel = getVerticalQuoteLabelsPanel();

		CellConstraints cell = new CellConstraints(); // 1. build and add the
														// quotes:
		FormLayout layout = new FormLayout( "2dlu, left:default, 3dlu",
		                                    "1dlu, default, 1dlu, fill:default, 2dlu" );
		JPanel quotesPanel = new JPanel( layout );
		// Captions stack in column 2, row 4, to the left of the legs' field columns and in the
		// same row.
		quotesPanel.add( labelPanel, cell.xy( 2, 4 ) );

		JPanel quotePanel;
		int col;
		JLabel symbolField;
		for ( LegQuotes quotes : legs )
		{
			quotePanel = getVerticalQuoteFieldsPanel( quotes );
			// Each leg adds a spacer column and a centred content column. The layout starts with 3
			// columns, so the first leg gets column 5 and the second column 7.
			layout.appendColumn( ColumnSpec.decode( "1dlu" ) );
			layout.appendColumn( ColumnSpec.decode( "center:default" ) );
			col = layout.getColumnCount();
			// Grouped columns share one width, so every leg's column is as wide as the widest leg.
			layout.addGroupedColumn( col );
			symbolField = quotes.symbolField;
			quotesPanel.add( symbolField, cell.xy( col, 2, "C,C" ) );
			quotesPanel.add( quotePanel, cell.xy( col, 4 ) );
		}

		layout.appendColumn( ColumnSpec.decode( "2dlu" ) );

		quotesPanel.setBorder( ViewDefaults.getTitleBorder( HEADER_LBL ) );

		return quotesPanel;
	}

	private JPanel getVerticalQuoteLabelsPanel()
	{
		// These are the same label objects the horizontal strip uses, so each builder sets the
		// alignment it needs before adding them.
		lastLabel.setHorizontalAlignment( JLabel.LEFT );
		bidLabel.setHorizontalAlignment( JLabel.LEFT );
		askLabel.setHorizontalAlignment( JLabel.LEFT );
		closeLabel.setHorizontalAlignment( JLabel.LEFT );
		openLabel.setHorizontalAlignment( JLabel.LEFT );
		ccyLabel.setHorizontalAlignment( JLabel.LEFT );

		// Zero rows with one column stacks the captions top to bottom. The order must match
		// getVerticalQuoteFieldsPanel so each caption sits beside its value.
		JPanel panel = new JPanel( new GridLayout( 0, 1 ) );
		panel.add( lastLabel );
		panel.add( bidLabel );
		panel.add( askLabel );
		panel.add( closeLabel );
		panel.add( openLabel );
		panel.add( ccyLabel );
		return panel;
	}

	private JPanel getHorizontalQuoteLabelsPanel()
	{
		lastLabel.setHorizontalAlignment( JLabel.CENTER );
		bidLabel.setHorizontalAlignment( JLabel.CENTER );
		askLabel.setHorizontalAlignment( JLabel.CENTER );
		closeLabel.setHorizontalAlignment( JLabel.CENTER );
		openLabel.setHorizontalAlignment( JLabel.CENTER );
		ccyLabel.setHorizontalAlignment( JLabel.CENTER );

		// One row with any number of columns lays captions left to right. The order must match
		// getHorizontalQuoteFieldsPanel so each caption sits above its value.
		JPanel panel = new JPanel( new GridLayout( 1, 0 ) );
		panel.add( lastLabel );
		panel.add( bidLabel );
		panel.add( askLabel );
		panel.add( closeLabel );
		panel.add( openLabel );
		panel.add( ccyLabel );
		return panel;
	}

	private JPanel getVerticalQuoteFieldsPanel( LegQuotes legQuotes )
	{
		JPanel panel = new JPanel( new GridLayout( 0, 1 ) );
		// Same order as the captions: last, bid, ask, previous close, open, currency.
		panel.add( legQuotes.lastField );
		panel.add( legQuotes.bidField );
		panel.add( legQuotes.askField );
		panel.add( legQuotes.pcloseField );
		panel.add( legQuotes.openField );
		panel.add( legQuotes.ccyField );
		return panel;
	}

	private JPanel getHorizontalQuoteFieldsPanel( LegQuotes legQuotes )
	{
		JPanel panel = new JPanel( new GridLayout( 1, 0 ) );
		// Same order as the captions, laid out left to right.
		panel.add( legQuotes.lastField );
		panel.add( legQuotes.bidField );
		panel.add( legQuotes.askField );
		panel.add( legQuotes.pcloseField );
		panel.add( legQuotes.openField );
		panel.add( legQuotes.ccyField );
		return panel;
	}

	/**
	 * Holds the symbol name and ticking text fields pairs of each leg
	 */
	private class LegQuotes
	{
		private JLabel symbolField = new JLabel();
		/**
		 * Each field is given the attribute ID it reads from the symbol data.
		 */
		private LegQuoteField lastField = new LegQuoteField( 116 );
		private LegQuoteField bidField = new LegQuoteField( 35 );
		private LegQuoteField askField = new LegQuoteField( 34 );
		private LegQuoteField pcloseField = new LegQuoteField( 121 );
		private LegQuoteField openField = new LegQuoteField( 111 );
		private LegQuoteField ccyField = new LegQuoteField( 258 );

		/**
		 * Read by updateQuotes. While it is null, every quote field shows a single space.
		 */
		private SymbolData symbolData;

		public void setSymbolData( SymbolData sd )
		{
			symbolData = sd;

			if ( sd != null )
			{
				symbolField.setText( " " + sd.getDisplaySymbolString() + " " );
			}
			else
			{
				symbolField.setText( " " );
			}

			// The currency field is read here and not in updateQuotes, so it changes only when a
			// new symbol is set.
			ccyField.updateValue( sd );
			updateQuotes();
		}

		public void updateQuotes()
		{
			// All five fields read from this one local reference during the update.
			SymbolData sd = symbolData;
			lastField.updateValue( sd );
			bidField.updateValue( sd );
			askField.updateValue( sd );
			pcloseField.updateValue( sd );
			openField.updateValue( sd );
		}

		public void setColumns( int columns )
		{
			lastField.setColumns( columns );
			bidField.setColumns( columns );
			askField.setColumns( columns );
			pcloseField.setColumns( columns );
			openField.setColumns( columns );
			ccyField.setColumns( columns );
		}

		public void checkTickFadeRepaint( long now )
		{
			// The currency field is left out, as in updateQuotes.
			lastField.checkTickFadeRepaint( now );
			bidField.checkTickFadeRepaint( now );
			askField.checkTickFadeRepaint( now );
			pcloseField.checkTickFadeRepaint( now );
			openField.checkTickFadeRepaint( now );
		}

		public void clear()
		{
			symbolField.setText( " " );
			lastField.clear();
			bidField.clear();
			askField.clear();
			pcloseField.clear();
			openField.clear();
			ccyField.clear();
		}

		public void dispose()
		{
			// Blanks all text before each field's dispose is called.
			clear();
			lastField.dispose();
			bidField.dispose();
			askField.dispose();
			pcloseField.dispose();
			openField.dispose();
			ccyField.dispose();
		}

	}

	private class LegQuoteField extends JTextField
	{
		/**
		 * Attribute ID that updateValue passes to SymbolData.getAttribute.
		 */
		private int symbolFieldID = -1;
		/**
		 * The width of this text in the field's current font is the lower bound for both the
		 * minimum and the preferred width.
		 */
		private String minSizeString = " mmmmmm ";

		LegQuoteField( int fieldID )
		{
			// Starts at 6 text columns; PairQuotes.setColumns replaces this when a panel is built.
			this( fieldID, 6 );
		}

		LegQuoteField( int fieldID, int columns )
		{
			this.symbolFieldID = fieldID;
			setColumns( columns );
			// Starts with a single space, the same blank value that setText and clear use.
			super.setText( " " );
			setEditable( false );
			setHorizontalAlignment( JLabel.CENTER );
			setFocusable( false );

			// The luminance of the look-and-feel text colour picks the blend. Below 100, the
			// foreground is blended with weights 0.25 and 0.75 and the background with 0.5 and
			// 0.5; otherwise the weights are 0.80 and 0.20 for the foreground and 0.75 and 0.25
			// for the background.
			int lumFg = ColoredButtonUtil.getLuminence2( LAFSettings.getTextFgColor() );
			if ( lumFg < 100 )
			{
				this.setForeground( LookAndFeelUtil.blendColor( LAFSettings.getTextFgColor(), new Color(
				                                                                                        0,
				                                                                                        64,
				                                                                                        128 ),
				                                                0.25,
				                                                0.75 ) );
				this.setBackground( LookAndFeelUtil.blendColor( LAFSettings.getTextBgColor(), new Color(
				                                                                                        224,
				                                                                                        224,
				                                                                                        240 ),
				                                                0.5,
				                                                0.5 ) );
			}
			else
			{
				this.setForeground( LookAndFeelUtil.blendColor( LAFSettings.getTextFgColor(), new Color(
				                                                                                        0,
				                                                                                        64,
				                                                                                        128 ),
				                                                0.80,
				                                                0.20 ) );
				this.setBackground( LookAndFeelUtil.blendColor( LAFSettings.getTextBgColor(), new Color(
				                                                                                        224,
				                                                                                        224,
				                                                                                        240 ),
				                                                0.75,
				                                                0.25 ) );
			}
		}

		public void dispose()
		{
		}

		@Override
		public void setText( String str )
		{
			// Null or empty text becomes one space, so the field never holds an empty string.
			if ( str == null || str.length() == 0 )
			{
				str = " ";
			}
			super.setText( str );
		}

		public void clear()
		{
			setText( " " );
		}

		public void updateValue( SymbolData sd )
		{
			// Stays a space when there is no symbol or the symbol has no attribute for this ID;
			// otherwise the field shows the attribute's toString.
			String value = " ";

			if ( sd != null )
			{
				SymbolAttributeData attr = sd.getAttribute( symbolFieldID );
				if ( attr != null )
				{
					value = attr.toString();
				}
			}
			setText( value );
		}

		public void checkTickFadeRepaint( long now )
		{
		}

		@Override
		public Dimension getMinimumSize()
		{
			// Raises the width to at least the width of minSizeString and keeps the superclass
			// height unchanged.
			Dimension min = super.getMinimumSize();
			FontMetrics fm = this.getFontMetrics( this.getFont() );
			int width = fm.stringWidth( minSizeString );

			if ( min.width < width )
			{
				min.width = width;
			}

			return min;
		}

		@Override
		public Dimension getPreferredSize()
		{
			// Same lower bound as getMinimumSize, applied to the preferred width.
			Dimension pref = super.getPreferredSize();

			FontMetrics fm = this.getFontMetrics( this.getFont() );
			int width = fm.stringWidth( minSizeString );

			if ( pref.width < width )
			{
				pref.width = width;
			}

			return pref;
		}
	}

	/**
	 * Returns true only when a master user exists and its portfolio's default symbology equals
	 * "BLT", ignoring case. With no master user it returns false.
	 */
	private static boolean isBloombergPrefSymbology()
	{
		boolean isBloomberg = false;

		DataSource userData = UserData.getMasterUser();
		if ( userData != null )
		{
			PortfolioData portfolio = userData.getPortfolio();
			String symbologyId = portfolio.getDefaultSymbology();
			isBloomberg = "BLT".equalsIgnoreCase( symbologyId );
		}

		return isBloomberg;
	}
}
