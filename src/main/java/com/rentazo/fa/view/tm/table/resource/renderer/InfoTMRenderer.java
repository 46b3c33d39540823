/*
 * Renderer that reuses ParametersTMRenderer but accepts only columns whose field ID is 45.
 */
package com.rentazo.fa.view.tm.table.resource.renderer;

import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.tree.ColumnValue;

import java.util.function.Function;

public class InfoTMRenderer extends ParametersTMRenderer {

	public InfoTMRenderer(TMTable tmTable) {
		super(tmTable);
	}
	
	/**
	 * Anything that is not a ColumnValue is rejected; otherwise the field ID decides.
	 */
	@Override
    public boolean isValidColumn(Object cellValue) {
		if(cellValue instanceof ColumnValue) {
			ColumnValue format = (ColumnValue)cellValue;
			TMField id = format.getField();
			// 45 is the id of the info field
			return id.getID() == 45 ;
		}
		return false;
	}
	/**
	 * Constructor reference that builds an InfoTMRenderer for a given TMTable.
	 */
	public static final Function<TMTable, InfoTMRenderer> infoRenderer  = InfoTMRenderer::new;

}
