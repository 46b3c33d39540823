/*
 * Empty class with no fields, methods or behaviour.
 */
package com.rentazo.fa.view.browser.event;

public class URLChangedEvent {
}
