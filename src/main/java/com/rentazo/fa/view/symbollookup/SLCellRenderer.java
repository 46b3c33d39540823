/*
 * Renders cells of the symbol-lookup results table. In the issuer column it replaces the cell
 * value with an issuer name and picks an icon from the row type. Issuer rows get an open or
 * collapsed arrow. Rows marking an issuer that continues across pages get a right or left arrow.
 * Other rows get a blank spacer. Every cell then gets colors and a font from setRendererStyling,
 * which depends on the current look-and-feel theme, selection and the row's entitlement. The
 * arguments of each call are kept in fields for the styling step and toString, so an instance
 * serves one render call at a time.
 */
package com.rentazo.fa.view.symbollookup;

import com.rentazo.fa.data.symbollookup.SLRow;
import com.rentazo.fa.data.symbollookup.SLRowIssuer;
import com.rentazo.fa.data.symbollookup.SLRowIssuerContinues;
import com.rentazo.fa.data.symbollookup.SLRowSymbol;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.util.ScaleUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

public class SLCellRenderer extends DefaultTableCellRenderer
{
	/**
	 * The icons are loaded once in the constructor and reused for every cell.
	 */
	private Icon					isOpenImage							= null;
	private Icon					isCollapsedImage						= null;
	private Icon					blankImage							= null;
	private Icon					prevPageImage							= null;
	private Icon					nextPageImage							= null;

	/**
	 * The value last passed to the superclass, after any issuer-name substitution; toString
	 * returns it.
	 */
	private Object					value									= null;

	/**
	 * Captured from the first renderer font seen and then reused, so the italic variant is derived
	 * only once.
	 */
	private Font					origFont									= null;
	private Font					italicFont								= null;
	private Color					BASIC_FG									= Color.black;
	/**
	 * These gray tones are used only when no theme is installed.
	 */
	private Color					DISENTITLED_TEXT_COLOR				= new Color(144, 144, 144);
	private Color					SELECTED_DISENTITLED_TEXT_COLOR	= new Color(120, 120, 120);
	/**
	 * Overwritten on every render call so setRendererStyling can read the current cell without
	 * parameters.
	 */
	private JTable					table;
	private int						row;
	private int						column;
	private int						modelRow;
	private int						modelColumn;
	private boolean				isSelected;

	public SLCellRenderer()
	{
		super();
		initImageIcons();
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object inValue, final boolean isSelected, final boolean hasFocus, final int row, final int column)
	{
		Icon icon = null;

		this.table = table;
		this.row = row;
		this.column = column;
		modelRow = table.convertRowIndexToModel(row);
		modelColumn = table.convertColumnIndexToModel(column);
		this.isSelected = isSelected;
		this.value = inValue;

		final SLResultsPagePanel.SLTableModel tableModel = (SLResultsPagePanel.SLTableModel) table.getModel();
		if (tableModel.isIssuerColumn(modelColumn))
		{
			// Rows without an arrow still get a blank icon the size of the open arrow, so issuer
			// names line up across rows.
			icon = blankImage;
			String issuer = null;
			SLRowIssuer issuerRow = null;
			SLRowSymbol symbolRow = null;

			final SLRow slRow = tableModel.getRowObjectAt(modelRow);
			if (slRow instanceof SLRowIssuer)
			{
				issuerRow = (SLRowIssuer) slRow;
				issuer = issuerRow.getIssuerDisplayName();
				if (issuerRow.isExpanded())
				{
					icon = isOpenImage;
				}
				else
				{
					icon = isCollapsedImage;
				}
			}
			else if (slRow instanceof SLRowSymbol)
			{
				// Only symbol rows without a parent show their issuer; a symbol under an issuer
				// row leaves the cell empty.
				symbolRow = (SLRowSymbol) slRow;
				// if no parent, then retrieve issuer name.
				if (symbolRow.getParent() == null)
				{
					issuer = symbolRow.getIssuer();
				}
			}
			else if (slRow instanceof SLRowIssuerContinues)
			{
				final SLRowIssuerContinues issuerRowCont = (SLRowIssuerContinues) slRow;
				issuer = issuerRowCont.getIssuerDisplayName();
				if (issuerRowCont.isContinuesToNext())
				{
					icon = nextPageImage;
				}
				else
				{
					icon = prevPageImage;
				}
			}
			else if (inValue instanceof String)
			{
				// Fallback for row objects of other types: a String cell value is shown as the
				// issuer.
				issuer = (String) inValue;
			}

			if (issuer == null)
			{
				// Keeps value non-null so the label gets an empty text and toString does not fail.
				issuer = "";
			}
			value = issuer;
		}

		// The superclass sets the text and default colors; styling overrides colors and font
		// afterwards.
		final Component renderer = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		setRendererStyling(renderer);

		// The icon is also set outside the issuer column, where it is null, so an icon from an
		// earlier call on this shared label does not remain.
		if (renderer instanceof JLabel)
		{
			((JLabel) renderer).setIcon(icon);
		}
		return renderer;
	}

	// disentitled rows: italic with adjusted foreground when a theme is set,
	// otherwise gray foreground
	@SuppressWarnings("boxing")
	private void setRendererStyling(final Component renderer)
	{
		Font font = renderer.getFont();
		// The fonts are captured only once, so a later change of the table font is not picked up
		// here.
		if ((italicFont == null) || (origFont == null))
		{
			// capture the font and create the italic version
			origFont = font;
			italicFont = font.deriveFont(font.getStyle() | Font.ITALIC);
		}

		final TableModel model = table.getModel();
		if (model instanceof SLResultsPagePanel.SLTableModel)
		{
			boolean isEntitled = true;
			// Recomputes the model row from the stored view row; a row with no data counts as
			// entitled.
			final int modelRow = table.convertRowIndexToModel(row);
			final SLRow rowData = ((SLResultsPagePanel.SLTableModel) model).getRowObjectAt(modelRow);
			if (rowData != null)
			{
				isEntitled = rowData.isEntitled();
			}

			// These defaults stand unless a theme replaces them, or no theme is installed and the
			// row is disentitled.
			Color fg = isSelected ? table.getSelectionForeground() : BASIC_FG;
			Color bg = isSelected ? table.getSelectionBackground() : table.getBackground();

			final LAFTheme theme = LookAndFeelUtil.getCurrentTheme();
			if (theme != null)
			{
				renderer.setFont(origFont);
				if (isSelected) // selected row
				{
					fg = theme.getSelectedTextFgColor();
					bg = theme.getSelectedTextBgColor();
				}
				else // not selected: set colors to alternating rows
				{
					final ColorScheme scheme = theme.getColorScheme();
					if (scheme != null)
					{
						final Color bgOddRow = scheme.getColor("BG");
						final Color bgEvenRow = scheme.getColor("BG1");
						// Striping uses the view row, so it follows the displayed order: view row
						// 0 takes "BG1", and row 1 takes "BG".
						if ((row % 2) == 0)
						{
							bg = bgEvenRow;
						}
						else
						{
							bg = bgOddRow;
						}
						fg = scheme.getColor("FG");
					}
				}

				if (!isEntitled) // not entitled: make italic and adjust the foreground color
				{
					renderer.setFont(italicFont);
					final int lumFg = ImageUtil.getLuminosity(fg);
					final int lumBg = ImageUtil.getLuminosity(bg);
					// Worked example: foreground luminosity 20 against background 220 gives 200 /
					// 25 = 8, and the dark foreground is lightened by 8. Luminosities closer than
					// 25 give 0 and leave the color unchanged.
					final int amt = Math.abs(lumFg - lumBg) / 25;
					if (lumFg < 60) // very dark foreground
					{
						fg = ImageUtil.getLighterColor(fg, amt);
					}
					else
					// not very dark foreground
					{
						fg = ImageUtil.getDarkerColor(fg, amt);
					}
				}
			}
			else
			// no theme
			{
				// Without a theme the font is not changed here; only the foreground turns gray.
				if (!isEntitled)
				{
					if (isSelected)
					{
						fg = SELECTED_DISENTITLED_TEXT_COLOR;
					}
					else
					{
						fg = DISENTITLED_TEXT_COLOR;
					}
				}
			}

			// Colors are applied only for SLTableModel tables; other models keep the superclass
			// colors.
			renderer.setForeground(fg);
			renderer.setBackground(bg);
		}
	}

	private void initImageIcons()
	{
		isOpenImage = ViewDefaults.getMoveDownImageIcon();
		isCollapsedImage = ViewDefaults.getMoveRightImageIcon();
		prevPageImage = ViewDefaults.getMoveLeftImageIcon();
		nextPageImage = ViewDefaults.getMoveRightImageIcon();

		// A 14 by 14 fallback is used when no open-arrow icon is available.
		int h = 14;
		int w = 14;
		if (isOpenImage != null)
		{
			h = isOpenImage.getIconHeight();
			w = isOpenImage.getIconWidth();
		}
		blankImage = new BlankIcon(w, h);
	}

	/**
	 * Reserves icon space while painting nothing; the scaled field defaults are always overwritten
	 * by the constructor.
	 */
	public class BlankIcon implements Icon, SwingConstants
	{
		protected int	pointWidth	= ScaleUtil.deriveSize(12);
		protected int	pointHeight	= ScaleUtil.deriveSize(6);

		public BlankIcon(final int pointWidth, final int pointHeight)
		{
			this.pointWidth = pointWidth;
			this.pointHeight = pointHeight;
		}

		@Override
		public int getIconHeight()
		{
			return pointHeight;
		}

		@Override
		public int getIconWidth()
		{
			return pointWidth;
		}

		@Override
		public void paintIcon(final Component c, final Graphics g, final int x, final int y)
		{
		}
	}

	@Override
	public String toString()
	{
		// Returns the last rendered value.
		return value.toString();
	}

}
