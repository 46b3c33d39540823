/*
 * Empty class with no fields or methods, so its instances carry no data.
 */
package com.rentazo.fa.view.event.news;

public class WSSChangedSymbolEvent {
}
