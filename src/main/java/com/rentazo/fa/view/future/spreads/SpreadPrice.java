/*
 * Holds one spread matrix price cell: exchange price, size, csize, mode, side and a contract flag,
 * plus the symbol's price bases used for formatting. Both bases start at -1 and are copied from
 * the symbol when one is given. getPriceString uses the bases only when both are non-negative;
 * otherwise it uses the default dollar rounding.
 */
package com.rentazo.fa.view.future.spreads;

import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SymbolData;

public class SpreadPrice {
	SymbolData symbolData = null;
    int serverPriceBase = -1;
    int displayPriceBase = -1;
    int mode;
    Double exchangePrice;
    Integer size;
    Integer csize;
    int side;
    boolean isContract;


	public SpreadPrice(SymbolData symbolData, Double exchangePrice, Long size, Integer csize, int mode, int side, boolean isContract) {
		// Narrows the Long size with intValue, so size must not be null and values beyond int
		// range wrap.
		this(symbolData, exchangePrice, Integer.valueOf(size.intValue()), csize, mode, side, isContract);
	}

	public SpreadPrice(SymbolData symbolData, Double exchangePrice, Integer size, Integer csize, int mode, int side, boolean isContract) {
		this.symbolData = symbolData;
		this.exchangePrice = exchangePrice;
		this.size = size;
		this.csize = csize;
		this.mode = mode;
		this.side = side;
		this.isContract = isContract;
		
		// Without a symbol both bases stay -1, and formatting falls back to the default unless the
		// setters supply them.
		if( symbolData != null ) {
			this.serverPriceBase = symbolData.getServerPriceBase();
			this.displayPriceBase = symbolData.getDisplayPriceBase();
		}
	}

	public boolean isContract() {
		return this.isContract;
	}

	public SymbolData getSymbolData() {
		return this.symbolData;
	}
    
    public void setServerPriceBase( int priceBase ) {
        this.serverPriceBase = priceBase;
    }
    
    public void setDisplayPriceBase( int priceBase ) {
        this.displayPriceBase = priceBase;
    }
    
    public String getPriceString() {
        // exchangePrice must not be null. For example, bases 8 and 2 take the based path, while a
        // base of -1 in either field takes the plain one.
        if( this.serverPriceBase >= 0 && this.displayPriceBase >= 0 ) {
            return NumberFormatUtil.roundDoubleToDollarDisplay(exchangePrice.doubleValue(), this.serverPriceBase, this.displayPriceBase);
        } else {
            return NumberFormatUtil.roundDoubleToDollarDisplay(exchangePrice.doubleValue());
        }
    }

	public Double getExchangePrice() {
		return this.exchangePrice;
	}

	public Integer getSize() {
		return this.size;
	}
    
    public Integer getCSize() {
        // A missing csize reads as 0 rather than null, unlike getSize.
        return this.csize != null ? this.csize.intValue() : 0;
    }

	public int getMode() {
		return this.mode;
	}

	public int getSide() {
		return this.side;
	}
}
