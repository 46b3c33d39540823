/*
 * Lets a component swap its completion dictionary and switch autocompletion on or off.
 */
package com.rentazo.fa.view.autocomplete;

/**
 * Interface implemented by autocomplete components
 */
public interface AutoComplete {

	void setDictionary(AutoCompleteDictionary dictionary);

	AutoCompleteDictionary getDictionary();

	void setAutoComplete(boolean autoComplete);

	boolean getAutoComplete();
}
