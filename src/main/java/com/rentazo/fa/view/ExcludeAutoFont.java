package com.rentazo.fa.view;

/**
 * Marker interface for components that are to be skipped when fonts are applied automatically.
 */
public interface ExcludeAutoFont {
}
