/*
 * Static helpers that recognize widget field names through WidgetEnum, ignoring case, and produce
 * the matching widget attribute for a symbol.
 */
package com.rentazo.html.widget;

import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;

public class WidgetUtil {
	
	private WidgetUtil() {}
	
	public static boolean isWidgetField(String name) {
		return WidgetEnum.lookupFieldName(name) != null;
		
	}
	
	public static WidgetEnum getWidgetEnum( String name ) {
		return WidgetEnum.lookupFieldName(name);
	}
	
	public static Integer getWidgetFieldId( String name ) {
		WidgetEnum widget = WidgetEnum.lookupFieldName(name);
		if ( widget != null )
			return widget.getFieldId();
		else
			return null;
	}
	
	/**
	 * Returns the parent's existing attribute for the widget id if there is one. Otherwise it
	 * builds a new WidgetHighLowAD or WidgetExchangeAD and, when asked, subscribes that widget's
	 * missing inputs. A name that is not a widget returns null before symbolData is used.
	 */
	public static SymbolAttributeData getSymbolAttributeData(SymbolData symbolData, String name, boolean checkSubscribeFieldDependencies) {
		SymbolAttributeData attr = null;
		WidgetEnum widget = WidgetUtil.getWidgetEnum(name);
		if ( widget == null )
			return attr;

		String fieldName = widget.getFieldName();
		int fieldId = widget.getFieldId();
		
		attr = symbolData.getAttribute(fieldId);
		if ( attr == null ) {
			switch ( fieldId ) {
			case 4170:
				attr = new WidgetHighLowAD(symbolData, fieldId, fieldName);
				break;
			case 4171:
				attr = new WidgetHighLowAD(symbolData, fieldId, fieldName);
				break;
			case 4172:
				attr = new WidgetExchangeAD(symbolData, fieldId, fieldName);
				break;
			}
			if ( attr != null && checkSubscribeFieldDependencies )
				((WidgetAD)attr).checkSubscribeFieldDependencies(symbolData);
		}
		return attr;
	}
}
