package com.rentazo.fa.view.filter;

import com.rentazo.fa.view.qw.QWViewOptions;

/**
 * The filter view's options are those of the quote watch view: which sides show action panels,
 * and the action button fonts, saved under the view's layout name.
 */
public class FilterViewOptions extends QWViewOptions {
}
