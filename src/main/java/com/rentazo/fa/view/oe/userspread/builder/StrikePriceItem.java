/*
 * Wraps one option contract as an entry in a strike price list, holding two fixed strings built
 * once from the option data. The display text (strike, two spaces, root suffix) is used by
 * toString and, as a tie break, by compareTo. A root-plus-strike text alone decides equals and
 * hashCode. Sorting goes by strike price first, so items order numerically and only strikes that
 * agree to four decimals fall back to text. The nested factory turns a display style and an option
 * into text by joining its non-empty parts, using the given default when nothing comes out.
 */
package com.rentazo.fa.view.oe.userspread.builder;

import com.rentazo.fa.data.OptionTypeAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oc.OptionData;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

public class StrikePriceItem implements Comparable {
	
	private final OptionData optionData;

	/**
	 * Root-symbol-plus-strike text built in ROOTSYMBOL_PRICE style and the only input to equals
	 * and hashCode, so two items on the same root and strike are equal even when their display
	 * text differs.
	 */
	private final String equalsString;
	
	/**
	 * Strike text plus the unique suffix; shown in lists and used to order items whose strikes
	 * match.
	 */
	private final String displayString;
	
	public StrikePriceItem(OptionData optionData){
		this.optionData=optionData;
		// Must run before the next line, because the display string is passed as the fallback for
		// when the styled text comes out empty.
		this.displayString=getUniquePriceString();
		this.equalsString=DisplayStringFactory.getDisplayString(StrikeDisplayStyle.ROOTSYMBOL_PRICE,optionData,displayString);
	}
	
	public OptionData getOptionData(){
		return this.optionData;
	}
	
	public int getLevelInTheMoney(){
		return optionData.getLevelInTheMoney();
	}
	
	private double getStrikePrice(){
		return optionData.getStrikePrice();
	}
	
	public String getStrikePriceString(){
		return optionData.getStrikePriceString();
	}
	
	public String getDisplayString(){
		return this.displayString;
	}
	
	private String getUniquePriceString(){
		return getStrikePriceString() + "  " + getUniqueSuffix();
	}
	
	/**
	 * Builds the suffix that tells apart options sharing a strike: the chain conflict root symbol
	 * and, for stock underliers, also the option type text in parentheses when the type maps to a
	 * non-empty string; with root R and type text T a stock option gives "R  (T) ".
	 */
	String getUniqueSuffix(){
		String result=null;
		
		// Anything without a stock underlier, including a null one, takes the future branch and
		// gets the root alone.
		boolean isFuture=true;
		SymbolData underlierSD=optionData.getUnderlierSymbolData();
		if(underlierSD!=null && underlierSD.isStock()){
			isFuture=false;
		}
		
		if(isFuture){
			result=optionData.getChainConflictRootSymbol();
		}
		else {
			String optionType=OptionTypeAD.findOptionTypeString(optionData.getOptionType());
			result=optionData.getChainConflictRootSymbol();
			
			if(optionType!=null && !optionType.isEmpty()){
				result+="  (" + optionType + ") ";
			}
			
		}

		return result;
	}
	
	@Override
	public String toString(){
		return this.displayString;
	}
	

	@Override
	public int hashCode(){
	        // The hash depends only on equalsString, so items equal under equals share a hash; a
	        // null equalsString hashes to 31.
	        final int prime = 31;
	        int result = 1;
	        result = prime * result + ((this.equalsString == null) ? 0 : equalsString.hashCode());
	        return result;
	}

	
	
	@Override
	public boolean equals(Object obj){
		if (this == obj) return true;
	    if (obj == null) return false;
	    if (!(obj instanceof StrikePriceItem)) return false;
		
	    StrikePriceItem rhs=(StrikePriceItem)obj;
	    
	    String lhsString = this.equalsString;
	    String rhsString = rhs.equalsString;
	    if (lhsString == null) {
	        return rhsString == null;
	    } 
	    else {
	    	return lhsString.equals(rhsString);
	    }
			
	}

	@Override
	public int compareTo(Object o){
		// Stays 0 for an argument of any other type, so such objects compare as equal.
		int comparison=0;
		
		if(o instanceof StrikePriceItem){
			//compare strike prices to 4 decimal places, then fall back to the display text
			long diff=(long)(10000.0 * (getStrikePrice() - ((StrikePriceItem)o).getStrikePrice()));
			if(diff<0L){
				comparison=-1;
			}
			else if(diff>0L){
				comparison=1;
			}
			else {
				comparison=getDisplayString().compareTo(((StrikePriceItem)o).getDisplayString());
			}
		}
		
		return comparison;
	}

	
	/**
	 * Layouts the factory can produce; each holds sample text showing the layout of its style.
	 */
	enum StrikeDisplayStyle {
		PRICE_SYMBOL(" 144.50 OGBLG13;261;P0136500 "),
		
		ROOTSYMBOL_PRICE(" SPXW160422  2050.00 "),
		
		ROOTSYMBOL_CALLPUT_PRICE(" SPXW160422  CALL  2050.00 "),
		
		PRICE_CALLPUT_ROOTSYMBOL(" 2050.00  CALL  SPXW160422 "),
		
		//SPXW + 22APR16
		PRICE_CALLPUT_ROOT_DATE(" 2050.00  CALL  SPXW 22APR16 "),
		
		//SPXW
		PRICE_CALLPUT_ROOT_NO_DATE(" 2050.00  CALL  SPXW "),
		
		PRICE_CALLPUT_ONLY(" 2050.00  CALL ")
		;
		
		private final String prototypeDisplayValue;

		
		private StrikeDisplayStyle(String prototype){
			this.prototypeDisplayValue=prototype;
		}
		
		public String getPrototypeDisplayValue(){
			return this.prototypeDisplayValue;
		}
		
	}
		
	private static final StrikeDisplayStyle DEFAULT_DISPLAY_STYLE=StrikeDisplayStyle.PRICE_SYMBOL;
	
		
	private static class DisplayStringFactory {
		
		
		/**
		 * Returns null only for a null option. PRICE_SYMBOL always yields at least the separating
		 * space, so the default string replaces the result only on the part-joining styles, when
		 * every part is null or empty.
		 */
		public static String getDisplayString(StrikeDisplayStyle displayStyle, OptionData optionData, String defaultString){
			String result=null;
			
			if(optionData==null){
				return null;
			}
			
			if(displayStyle==StrikeDisplayStyle.PRICE_SYMBOL){
				result = getStrikePriceString(optionData) + " " + optionData.getDisplaySymbolString();
			}
			else {
				//Will set result below...			
				StringBuilder sb=new StringBuilder();
				final String callPut=getCallPutString(optionData);
				final String strikePrice=getStrikePriceString(optionData);
				
				
				if (displayStyle==StrikeDisplayStyle.ROOTSYMBOL_PRICE ||
					displayStyle==StrikeDisplayStyle.ROOTSYMBOL_CALLPUT_PRICE ||
					displayStyle==StrikeDisplayStyle.PRICE_CALLPUT_ROOTSYMBOL) {
					
					final String rootSymbol=getFullRootSymbol(optionData);
								
					if (displayStyle==StrikeDisplayStyle.ROOTSYMBOL_PRICE) {
						// When the root is missing appendPart skips it, and the strike is written
						// with no leading spacing, giving just "2050.00".
						appendPart(sb,rootSymbol,null);
						appendPart(sb,strikePrice,"  ");
					}
					else if (displayStyle==StrikeDisplayStyle.ROOTSYMBOL_CALLPUT_PRICE) {
						appendPart(sb,rootSymbol,null);
						appendPart(sb,callPut,"  ");
						appendPart(sb,strikePrice,"  ");
					}
					else if (displayStyle==StrikeDisplayStyle.PRICE_CALLPUT_ROOTSYMBOL) {
						appendPart(sb,strikePrice,null);
						appendPart(sb,callPut,"  ");
						appendPart(sb,rootSymbol,"  ");
					}
				}
				else if (displayStyle==StrikeDisplayStyle.PRICE_CALLPUT_ROOT_DATE) {
					final String rootDate=getRootPlusDateString(optionData);
					appendPart(sb,strikePrice,null);
					appendPart(sb,callPut,"  ");
					appendPart(sb,rootDate,"  ");
				}
				else if (displayStyle==StrikeDisplayStyle.PRICE_CALLPUT_ROOT_NO_DATE) {
					final String rootOnly=getRootNoDateString(optionData);
					appendPart(sb,strikePrice,null);
					appendPart(sb,callPut,"  ");
					appendPart(sb,rootOnly,"  ");
				}
				else if (displayStyle==StrikeDisplayStyle.PRICE_CALLPUT_ONLY) {
					appendPart(sb,strikePrice,null);
					appendPart(sb,callPut,"  ");
				}
				
				result=sb.toString();
			}
			
			if(result==null || result.length()==0){
				result=defaultString;
			}
			
			return result;
			
		}
		
		/**
		 * Adds a part only when it is non-empty and writes the spacing only when something is
		 * already in the builder, so a missing part never leaves a leading separator or a doubled
		 * gap.
		 */
		private static StringBuilder appendPart(StringBuilder builder,String part, String spacing){
			if(part!=null && part.length()>0){
				if(builder.length()>0 && spacing!=null){
					builder.append(spacing);
				}
				builder.append(part);
			}
			return builder;
		}
		
		/**
		 * Gives CALL or PUT only when the option has a strike string, so the call/put word is
		 * dropped along with a missing strike.
		 */
		private static String getCallPutString(OptionData optionData){
			String result=null;
			
			if(optionData!=null){
				String strikePrice=optionData.getStrikePriceString();
			
				if (strikePrice != null && strikePrice.length()>0) {
					result=optionData.isCall() ? "CALL" : "PUT";
				}
			}
			
			return result;
		}
		
		private static String getStrikePriceString(OptionData optionData){
			String result=null;
			
			if(optionData!=null){
				result=optionData.getStrikePriceString();
			}
			
			return result;
		}
		
		/**
		 * Prefers the display symbol and falls back to the subscribed symbol. A symbol with a
		 * semicolon is cut before the first one; a longer symbol without one loses its last 12
		 * characters and, when an expiry is known, gets that expiry appended as yyMMdd; a symbol
		 * of 12 characters or fewer is returned unchanged.
		 */
		private static String getFullRootSymbol(OptionData optionData){
			 String result=null;
			 if(optionData!=null){
				 String symbol=null;
				  
				  symbol = optionData.getDisplaySymbolString();
				  if (symbol==null) {
					  symbol = optionData.getSubscribedSymbolString();
				  }
				  if (symbol!=null){
			            int delimIndex = symbol.indexOf(";");
			            if (delimIndex!=-1) {
			            	result=symbol.substring(0,delimIndex);
			            }
			            else {
							if (symbol.length() > 12) {
								result = symbol.substring(0, symbol.length()-12);
								
								//Show full op.symb AND include date w/ the root
								
								//AND use yymmdd format
								
								GregorianCalendar expire = optionData.getExpireDate();
								if (expire!=null) {
									SimpleDateFormat format = new SimpleDateFormat("yyMMdd");
									// Formatting with the expiry's own calendar keeps its time
									// zone, so the printed day is the expiry day as that calendar
									// sees it.
									format.setCalendar(expire);
									
									result=result + format.format(expire.getTime());
								}
								
							} else {
								result = symbol;
							}
						}
					  
				  }
			 }
			
			return result;
		}
		
		/**
		 *  Gives the root plus the expiry date, e.g. SPXW 22APR16.
		 */
		private static String getRootPlusDateString(OptionData optionData){
			 String result=null;
			 if(optionData!=null){
				 result=optionData.getRootPlusDateString(false);
			 }
			return result;
		}
		
		
		private static String getRootNoDateString(OptionData optionData){
			 String result=null;
			 if(optionData!=null){
				 result=optionData.getRootNoDateString(true);
			 }
			return result;
		}
		
	}

}
