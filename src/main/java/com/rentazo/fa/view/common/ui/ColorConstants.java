/*
 * Shared translucent black and white colours, each named by its colour and its alpha out of 255.
 * For example, black64 is black at alpha 64, about a quarter opaque, and white200 is white at
 * about 78% opacity.
 */
package com.rentazo.fa.view.common.ui;

import java.awt.Color;

/**
 * Interface fields are implicitly public static final, so each name is a single shared Color
 * instance.
 */
public interface ColorConstants {

	/**
	 * Alpha 0 makes black0 and white0 fully transparent.
	 */
	Color black0 = new Color(0, 0, 0, 0);
	Color black5 = new Color(0, 0, 0, 5);
	Color black10 = new Color(0, 0, 0, 10);
	Color black15 = new Color(0, 0, 0, 15);
	Color black20 = new Color(0, 0, 0, 20);
	Color black25 = new Color(0, 0, 0, 25);
	Color black30 = new Color(0, 0, 0, 30);
	Color black40 = new Color(0, 0, 0, 40);
	Color black50 = new Color(0, 0, 0, 50);
	Color black60 = new Color(0, 0, 0, 60);
	Color black64 = new Color(0, 0, 0, 64);
	Color black70 = new Color(0, 0, 0, 70);
	Color black80 = new Color(0, 0, 0, 80);
	Color black90 = new Color(0, 0, 0, 90);
	Color black100 = new Color(0, 0, 0, 100);
	Color black120 = new Color(0, 0, 0, 120);
	Color black150 = new Color(0, 0, 0, 150);
	Color black170 = new Color(0, 0, 0, 170);
	Color black200 = new Color(0, 0, 0, 200);

	Color white0 = new Color(255, 255, 255, 0);
	Color white5 = new Color(255, 255, 255, 5);
	Color white10 = new Color(255, 255, 255, 10);
	Color white15 = new Color(255, 255, 255, 15);
	Color white20 = new Color(255, 255, 255, 20);
	Color white30 = new Color(255, 255, 255, 30);
	Color white40 = new Color(255, 255, 255, 40);
	Color white50 = new Color(255, 255, 255, 50);
	Color white60 = new Color(255, 255, 255, 60);
	Color white70 = new Color(255, 255, 255, 70);
	Color white80 = new Color(255, 255, 255, 80);
	Color white90 = new Color(255, 255, 255, 90);
	Color white100 = new Color(255, 255, 255, 100);
	Color white120 = new Color(255, 255, 255, 120);
	Color white150 = new Color(255, 255, 255, 150);
	Color white170 = new Color(255, 255, 255, 170);
	Color white200 = new Color(255, 255, 255, 200);

}
