/*
 * An empty class declaring no fields, methods or supertype.
 */
package com.rentazo.fa.view.tm.table.resource.renderer;

public class TMBarGraphCellRenderer {
}
