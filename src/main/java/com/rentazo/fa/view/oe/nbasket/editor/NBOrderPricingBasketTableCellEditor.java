package com.rentazo.fa.view.oe.nbasket.editor;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.oe.basket.OrderPriceOEBAD;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.ScaleUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Cell editor for order prices in the basket table, with minus/plus buttons
 * that step the price.
 */
@SuppressWarnings("serial")
public class NBOrderPricingBasketTableCellEditor extends DefaultCellEditor implements FocusListener, ActionListener
{
	
	private MyTextField myTextField = null;
	private JPanel panel;
	
	private MyButton minusButton = new MyButton("-");
	private MyButton plusButton = new MyButton("+");
	
	/**
	 * -1 until editing starts; the size overrides ignore values of 0 or less.
	 */
	private int tableRowHeight = -1;
	private SymbolData symbolData = null;
	private OrderPriceOEBAD attr = null;

	/**
	 * Never displayed. It holds the increment settings and current price, so the buttons reuse its
	 * stepping and formatting.
	 */
	private PriceIncrementEditor internalOnlyPriceSpinner = new PriceIncrementEditor();
	private String formulaPriceStr = null;
	private String startingText = null;
    
	public NBOrderPricingBasketTableCellEditor()
    {
		super(new MyTextField());
		setClickCountToStart(1);
		
		internalOnlyPriceSpinner.setAllowEmptyValue(true);

		myTextField = (MyTextField)getComponent();
		
        Insets insets = new Insets(0, 0, 0, 0);
        NSwingUtils.setMargin(minusButton, insets);
        NSwingUtils.setMargin(plusButton, insets);
        
		// Columns are minus button, text field taking the spare width, plus button. The second row
		// is a 1px strip under the content.
		FormLayout layout = new FormLayout(
				"default, fill:default:grow, default",
				"fill:default:grow, 1px");
		// Grouping columns 1 and 3 gives both buttons the same width.
		layout.addGroupedColumn(1);
		layout.addGroupedColumn(3);

		// The height is forced to the table row height so the editor never grows taller than the
		// row it covers.
		panel = new JPanel(layout) {
			public Dimension getPreferredSize() {
				Dimension pref = super.getPreferredSize();
				if (tableRowHeight > 0) {
					pref.height = tableRowHeight;
				}
				return pref;
			}
		};

		// Focus that lands on the panel is forwarded to the text field in focusGained.
		panel.addFocusListener(this);
		panel.add(minusButton, "1,1");
		panel.add(myTextField, "2,1");
		panel.add(plusButton, "3,1");

		minusButton.addActionListener(this);
		plusButton.addActionListener(this);
    }
    
    
    
    /**
     * Returns the panel rather than the text field, so the minus and plus buttons show inside the
     * cell.
     */
    public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {

		// Read first so the panel and button size overrides use this table's row height.
		tableRowHeight = table.getRowHeight();

		// Per-row state is cleared so that a value which is not an OrderPriceOEBAD does not keep
		// the previous row's symbol, formula or starting text.
		attr = null;
		symbolData = null;
		formulaPriceStr = null;
		startingText = null;
		String valueStr = "";
		
		if (value instanceof OrderPriceOEBAD) {
			attr = (OrderPriceOEBAD) value;
			symbolData = attr.getSymbolDataNoWait();
			valueStr = attr.getValueForCellEditor();
			startingText = valueStr;
			
			formulaPriceStr = attr.getFormulaDefaultOrderPriceStr();
		}

		// Called even when symbolData is null, so the spinner goes back to plain defaults instead
		// of keeping the previous row's settings.
		updateSpinnerDefaults(symbolData);
		
		// The text is passed instead of the attribute, so the field shows the editable string.
		super.getTableCellEditorComponent(table, valueStr, isSelected, row, column);

		Font font = table.getFont();
		minusButton.setFont(font);
		plusButton.setFont(font);
		myTextField.setFont(font);

		// A null formula clears the watermark; it is drawn only while the field is empty.
		myTextField.setWatermark(formulaPriceStr);
		

		return panel;
	}

	

	protected void updateSpinnerDefaults(SymbolData symbolData) {
		// Reset to price 0, minimum 0, multiplier 1 and increment 1.0 before any symbol settings apply.
		internalOnlyPriceSpinner.setPrice(Double.valueOf(0).doubleValue());
		internalOnlyPriceSpinner.setMinimum(Double.valueOf(0.0));
		internalOnlyPriceSpinner.setIncrementMultiplier(1);
		internalOnlyPriceSpinner.setIncrement(1.0);
		internalOnlyPriceSpinner.setSymbolData(symbolData);
		if (symbolData == null) {
			return;
		}

		OrderEntryDefaults defaults = OESettingsData.getDefaults();
		
		// Values below 1 are raised to 1 so a step can never be zero or reversed.
		int multiplier = CustomDefaultsUtil.getIntProperty(symbolData, defaults, symbolData, "oe.default.tick.multiplier", 1);
		if (multiplier < 1) {
			multiplier = 1;
		}
		
		// Fractional mode uses the configured fraction and keeps the multiplier at 1. Decimal mode
		// uses a per-symbol increment times the multiplier.
		String incType = defaults.getProperty(null, "oe.key.incrementType");
		if ("fractional".equalsIgnoreCase(incType)) {
			internalOnlyPriceSpinner.setIncrementFraction(defaults.getProperty(null, "oe.key.fractionalAdjustAmount"));
		}
		else {
			// Fallback when no custom increment is set: 1.0 for stocks, 0.01 for everything else.
			double defaultPriceIncrment = symbolData.isStock() ? 1.0 : 0.01;
			double priceIncrement = CustomDefaultsUtil.getDoubleProperty(symbolData, defaults, symbolData, "oe.default.decimal.adjust", defaultPriceIncrment);
			internalOnlyPriceSpinner.setIncrement(priceIncrement);
			internalOnlyPriceSpinner.setIncrementMultiplier(multiplier);				
		}
		
		internalOnlyPriceSpinner.setSymbolData(symbolData);
		
		// Futures-related prices may go below zero, so the lower bound is removed.
		if (SymbolDataUtil.isFuturesRelated(symbolData)) {
			internalOnlyPriceSpinner.setMinimum(Double.valueOf(-Double.MAX_VALUE));
		}
		
		
	}
	
	
	


	public Object getCellEditorValue()
    {
        // NOTE for this one we can't return a Number object here. This is
        // because if the user types "MKT", then what do we return? It is not
        // a number.
        // This is why in this case we return a String.
        String text = myTextField.getText();
        if (text == null)
        {
            text = "";
        }
        else
        {
            // trim off surrounding spaces the user may have entered
            text = text.trim();
        }
        
        // "M" and "MKT" in any case become "MKT"; any other text is returned trimmed.
        if ("M".equalsIgnoreCase(text) || "MKT".equalsIgnoreCase(text))
        {
            text = "MKT";
        }
        return text;
    }

	/**
	 * Text field that draws a centered italic watermark when it is empty and
	 * selects its whole text on focus gained.
	 */
	private static final class MyTextField extends JTextField implements FocusListener {

		private Color watermarkFgColor = null;
		private static EmptyBorder emptyBorder = new EmptyBorder(0, 0, 0, 0);
		private int leftMargin = ScaleUtil.deriveSize(4);
		private int yPosAdj = ScaleUtil.deriveSize(2);
		private String watermark = null;
		
		protected Map<?,?> desktopFontHints;

		public MyTextField() {
	        Insets insets = new Insets(0, 3, 0, 0);
	        NSwingUtils.setMargin(this, insets);
			this.setBorder(emptyBorder);
			this.setMinimumSize(new Dimension(10, 10));
			this.setHorizontalAlignment(JTextField.CENTER);
			
			Toolkit tk = Toolkit.getDefaultToolkit();
			// May be null when the desktop offers no font hints; paintComponent checks for that.
			this.desktopFontHints = (Map) tk.getDesktopProperty("awt.font.desktophints");

			this.addFocusListener(this);
		}

		public void setWatermark(String txt) {
			watermark = txt;
		}
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void paint(Graphics g) {
			super.paint(g);
		}
		
		// draws the watermark when the field is empty
		public void paintComponent(Graphics g) {
			if (desktopFontHints != null) {
				((Graphics2D)g).addRenderingHints(desktopFontHints);
			}
			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			super.paintComponent(g);

			int len = super.getDocument().getLength();
			if (len == 0 && watermark != null && watermark.length() > 0) {

				// Computed once on the first paint and then kept for the life of the field.
				if (watermarkFgColor == null) {
					Color textFg = LAFSettings.getTextFgColor();
					int lum = LAFTheme.getLuminosity(textFg);
					Color cyanish = new Color(100, 170, 180);
					if (lum < 127) {
						watermarkFgColor = LAFTheme.blendColor(cyanish, textFg, 0.7, 0.3);
					} else {
						watermarkFgColor = LAFTheme.blendColor(cyanish, textFg, 0.7, 0.3);
					}
				}

				Font font = this.getFont();
				FontMetrics fm = this.getFontMetrics(font);

				// make the Watermark font a Italic version of the
				// existing font
				Font wkFont = font.deriveFont(font.getStyle() | Font.ITALIC);
				g.setFont(wkFont);
				// Width is measured with the regular-font metrics, not the italic font set above.
				int strW = fm.stringWidth(watermark);
				Insets insets = this.getInsets();
				int h = this.getHeight() - insets.bottom;
				// center the watermark in the field
				int x = (this.getWidth() - strW) / 2;
				// For example, height 20, bottom inset 0, ascent 12 and yPosAdj 2 gives a baseline
				// of (20 + 12 - 2) / 2 = 15.
				int y = (h + fm.getAscent() - yPosAdj) / 2;
				g.setColor(watermarkFgColor);
				
				g.drawString(watermark, x, y);
				// reset font to previous value after drawing wk
				g.setFont(font);
			}

		}

				
		

		/**
		 * Selecting all lets typing replace the whole price.
		 */
		public void focusGained(FocusEvent e) {
			this.setSelectionStart(0);
			this.setSelectionEnd(this.getDocument().getLength());
		}

		public void focusLost(FocusEvent e) {
		}



	}	// end static inner class
    
    private class MyButton extends JButton
    {
        public MyButton(String text)
        {
            super(text);

            setHorizontalAlignment(SwingConstants.CENTER);
            setHorizontalTextPosition(SwingConstants.CENTER);
            // Buttons take no focus, so a click leaves focus and the edit in the text field.
            setFocusable(false);
            setForeground(LAFSettings.getButtonFgColor());
            setBackground(LAFSettings.getButtonBgColor());
        }
        
        public Dimension getPreferredSize() {
			Dimension pref = super.getPreferredSize();
			// Buttons are at least as wide as the row height, which makes them roughly square.
			if (tableRowHeight > 0 && tableRowHeight > pref.width) {
				pref.width = tableRowHeight;
			}
			return pref;
		}

		public Dimension getMinimumSize() {
			Dimension dim = getPreferredSize();
			// A low minimum height lets the layout fit the buttons into short rows.
			dim.height = 10;
			return dim;
		}
    }

	public void focusGained(FocusEvent e) {
		myTextField.requestFocus(true);
	}

	public void focusLost(FocusEvent e) {
	}

	/**
	 * buttons push actions
	 */
	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		
		if (src == minusButton) {
			handleMinusAction();
		}
		else if (src == plusButton) {
			handlePlusAction();
		}
	}

	

	
	/**
	 * To avoid duplicating the Spinner spin down logic, we use the
	 * business logic from the original spinner. The price editor here
	 * is a non-displayed model object used to contain the state 
	 * and properties of the price spinner. 
	 */
	private void updateInternalSpinnerForSpinning() {
		// The starting price is the current text, then the formula price, then the text from when
		// editing began. Empty text, or text starting with a letter such as "MKT", uses the
		// symbol's last price instead.
		boolean doLastPrice = false;
		
	    String priceText = (String)getCellEditorValue();
	    if (priceText == null || priceText.isEmpty()) {
	    	priceText = formulaPriceStr;
	    }
	    if (priceText == null || priceText.isEmpty()) {
	    	priceText = startingText;
	    }
    	if (priceText == null || priceText.isEmpty()) {
    		doLastPrice = true;
    	}
    	else if (Character.isAlphabetic(priceText.charAt(0))) {
    		doLastPrice = true;	 
    	}
    	
    	
		if (!doLastPrice) {			
			try {
				internalOnlyPriceSpinner.setPrice(priceText);
				internalOnlyPriceSpinner.commitEditNotEmpty();
	        } 
			catch (Exception e) {
	        	// we can't get from field, so we use the last price
	        	doLastPrice = true;
	        }
		}

        if (doLastPrice) {
        	try {
        		// If this also fails, the spinner keeps the price it already had and the error is
        		// dropped.
        		internalOnlyPriceSpinner.setPrice(getLastPrice(symbolData));
        		internalOnlyPriceSpinner.commitEditNotEmpty();	        		
	        } 
	        catch (Exception e) {	
	        }
        }
	}

	private void handleMinusAction() {
		 updateInternalSpinnerForSpinning();
		 internalOnlyPriceSpinner.doDecrementSpinner();
		 // Runs on a later event after the button action ends. stopCellEditing then commits the
		 // stepped text through getCellEditorValue.
		 SwingUtilities.invokeLater(() -> {
			 String priceStr  = internalOnlyPriceSpinner.getText();
			 myTextField.setText(priceStr);
			 stopCellEditing();		 
		 });
	}
	
	private void handlePlusAction() {
		 updateInternalSpinnerForSpinning();
		 internalOnlyPriceSpinner.doIncrementSpinner();
		 SwingUtilities.invokeLater(() -> {
		    String priceStr = internalOnlyPriceSpinner.getText();
			myTextField.setText(priceStr);
			stopCellEditing();		 
		 });
	}
	

	/**
	 * This method determines the last price, if any, for the given symbol. This price can be used to
	 * start the price increment stepping when the Price field is empty.
	 * @return the last price of the symbol, or 0 if there is no symbol.
	 */
	public double getLastPrice(SymbolData sd) {
		
		double lastVal = 0;
		if (sd != null) {
			// Returns 0 only when sd is null.
			lastVal = ((PriceAD)sd.getAttribute(116)).getDoubleValue();
		}
		return lastVal;		
	}
}
