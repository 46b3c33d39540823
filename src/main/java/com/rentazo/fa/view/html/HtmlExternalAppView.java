package com.rentazo.fa.view.html;

/**
 * Marker interface for HTML views that host internal or external HTML applications.
 *
 */
public interface HtmlExternalAppView {

}
