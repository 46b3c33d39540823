/*
 * Maps each widget's display name to its attribute id. Lookups work in either direction and return
 * null when nothing matches.
 */
package com.rentazo.html.widget;

public enum WidgetEnum  {
	
	HIGH("Widget-High", 4170),
	LOW("Widget-Low", 4171),
	EXCHANGE("Widget-Exchange", 4172);

	private WidgetEnum(String name, int id) {
		this.fieldName = name;
		this.fieldId = id;
	}
	
	private String fieldName;
	private int fieldId;
		
	public String getFieldName() {
		return fieldName;
	}

	public int getFieldId() {
		return fieldId;
	}

	/**
	 * The name match ignores case, so "widget-high" finds HIGH; a null name returns null.
	 */
	public static WidgetEnum lookupFieldName( String fieldName ) {
		if ( fieldName != null ) {
			WidgetEnum enumVals[] = values();
			for ( WidgetEnum item : enumVals ) {
				if ( fieldName.equalsIgnoreCase(item.getFieldName()) )
					return item;
			}
		}
		return null;
	}

	public static WidgetEnum lookupFieldId( int fieldId ) {
		WidgetEnum enumVals[] = values();
		for ( WidgetEnum item : enumVals ) {
			if ( fieldId == item.getFieldId() )
				return item;
		}
		return null;
	}

}
