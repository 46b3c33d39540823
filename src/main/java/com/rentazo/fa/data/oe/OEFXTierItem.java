/*
 * Holds one currency pair's tier limits (a maximum trade size, a lower and upper band, and three
 * markups) and converts them to and from a "~"-separated string. Getters return the numbers as
 * grouped decimal text and setters parse that text back, so values can be shown and edited as
 * strings. Maximum trade and bands use the price format, while markups use the size format.
 */
package com.rentazo.fa.data.oe;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.StringTokenizer;
import java.util.regex.PatternSyntaxException;

public class OEFXTierItem {

	/**
	 * Keeps 2 to 6 decimals with comma grouping, so 0.0001234 formats as "0.000123".
	 */
	DecimalFormat sizeFormat = new DecimalFormat("###,###,##0.00####");
	/**
	 * Keeps 2 to 4 decimals, so 1234.5 formats as "1,234.50".
	 */
	DecimalFormat priceFormat = new DecimalFormat("###,###,##0.00##");
	String ccyPair = "";
	Double maxTrade = 0.0;
	Double lowerMarkup = 0.0;
	Double lowerBand = 0.0;
	Double middleMarkup = 0.0;
	Double upperBand = 0.0;
	Double upperMarkup = 0.0;

	public OEFXTierItem() {
	}

	/**
	 * A null field leaves every value at its default.
	 */
	public OEFXTierItem(OEField field) {
		if (field != null)
			deserialize(field.toString());
	}

	public OEFXTierItem(String limitsStr) {
		deserialize(limitsStr);
	}

	/**
	 * The arguments come in markup/band order, which is not the order of the serialized string.
	 */
	public OEFXTierItem(String pair, Double maxPerTrade, Double LwrMrkp, Double LwrBnd, Double MidMrkp, Double UpprBnd, Double UpprMrkp) {
		this.ccyPair = pair;
		this.maxTrade = maxPerTrade;
		this.lowerMarkup = LwrMrkp;
		this.lowerBand = LwrBnd;
		this.middleMarkup = MidMrkp;
		this.upperBand = UpprBnd;
		this.upperMarkup = UpprMrkp;
	}

	/**
	 * Every field is reset first, so tokens that are absent leave zeros and not earlier values.
	 */
	public void deserialize(String limitsStr) {
		ccyPair = "";
		maxTrade = 0.0;
		lowerMarkup = 0.0;
		lowerBand = 0.0;
		middleMarkup = 0.0;
		upperBand = 0.0;
		upperMarkup = 0.0;

		if (limitsStr != null) {
			try {
				// StringTokenizer skips empty tokens, so "EURUSD~~5" puts 5 into maxTrade and not
				// into lowerBand.
				StringTokenizer st = new StringTokenizer(limitsStr, "~", false);
				int nCount = 0;
				while (st.hasMoreTokens()) {
					String token = st.nextToken();

					// The positions are pair, maxTrade, lowerBand, upperBand, lowerMarkup,
					// middleMarkup, upperMarkup, and any token after the seventh is ignored.
					switch (nCount) {
					case 0:
						ccyPair = token;
						break;
					case 1:
						maxTrade = Double.parseDouble(token);
						break;
					case 2:
						lowerBand = Double.parseDouble(token);
						break;
					case 3:
						upperBand = Double.parseDouble(token);
						break;
					case 4:
						lowerMarkup = Double.parseDouble(token);
						break;
					case 5:
						middleMarkup = Double.parseDouble(token);
						break;
					case 6:
						upperMarkup = Double.parseDouble(token);
						break;
					}
					nCount = nCount + 1;
				}

			} catch (NumberFormatException | PatternSyntaxException e) {
			}

		}

	}

	/**
	 * Writes the same seven positions that deserialize reads, in the same order. The trailing "~"
	 * yields no extra token when the string is read back.
	 */
	public String serialize() {
		String limitsStr = "";
		limitsStr = limitsStr + ccyPair;
		limitsStr = limitsStr + "~";

		limitsStr = limitsStr + Double.toString(maxTrade);
		limitsStr = limitsStr + "~";

		limitsStr = limitsStr + Double.toString(lowerBand);
		limitsStr = limitsStr + "~";
		
		limitsStr = limitsStr + Double.toString(upperBand);
		limitsStr = limitsStr + "~";

		limitsStr = limitsStr + Double.toString(lowerMarkup);
		limitsStr = limitsStr + "~";

		limitsStr = limitsStr + Double.toString(middleMarkup);
		limitsStr = limitsStr + "~";

		limitsStr = limitsStr + Double.toString(upperMarkup);
		limitsStr = limitsStr + "~";
		

		return limitsStr;
	}

	 public String getCCY() {

		 // Gives "" when setCCY was passed null.
		 if (ccyPair != null)
	            return ccyPair;
	            
	        return "";
	    }

	    public String getMaxTrade()
	    {
	        return priceFormat.format(maxTrade);
	    }

	    public String getLowerMarkup()
	    {
	        return sizeFormat.format(lowerMarkup);
	    }

	    public String getLowerBand()
	    {
	        return priceFormat.format(lowerBand);
	    }

	    public String getMiddleMarkup()
	    {
	        return sizeFormat.format(middleMarkup);
	    }

	    public String getUpperBand()
	    {
	        return priceFormat.format(upperBand);
	    }
	    
	    public String getUpperMarkup()
	    {
	        return sizeFormat.format(upperMarkup);
	    }	
	    
	    public void setCCY(String dest)
	    {
	        ccyPair = dest;
	    }

	    public void setMaxTrade(String value)
	    {
	        // Resets to zero first, so text that fails to parse leaves 0 and not the previous
	        // value.
	        maxTrade = 0.0;
	        try
	        {
	            // Parses the leading number and accepts grouping, so "1,234.50" gives 1234.5.
	            maxTrade = priceFormat.parse(value).doubleValue();
	        } catch (ParseException e)
	        {
	            e.printStackTrace();
	        }
	    }

	    public void setLowerMarkup(String value)
	    {
	        lowerMarkup = 0.0;
	        try
	        {
	            lowerMarkup = sizeFormat.parse(value).doubleValue();
	        } catch (ParseException e)
	        {
	            e.printStackTrace();
	        }
	    }

	    public void setLowerBand(String value)
	    {
	        lowerBand = 0.0;
	        try
	        {
	            lowerBand = priceFormat.parse(value).doubleValue();
	        } catch (ParseException e)
	        {
	            e.printStackTrace();
	        }
	    }

	    public void setMiddleMarkup(String value)
	    {
	        middleMarkup = 0.0;
	        try
	        {
	            middleMarkup = sizeFormat.parse(value).doubleValue();
	        } catch (ParseException e)
	        {
	            e.printStackTrace();
	        }
	    }

	    public void setUpperBand(String value)
	    {
	        upperBand = 0.0;
	        try
	        {
	            upperBand = priceFormat.parse(value).doubleValue();
	        } catch (ParseException e)
	        {
	            e.printStackTrace();
	        }
	    }

	    public void setUpperMarkup(String value)
	    {
	        upperMarkup = 0.0;
	        try
	        {
	            upperMarkup = sizeFormat.parse(value).doubleValue();
	        } catch (ParseException e)
	        {
	            e.printStackTrace();
	        }
	    }
	    
	
}
