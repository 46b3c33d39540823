/*
 * A candlestick made of two rectangles in one Group: a narrow high/low line and a full-width
 * open/close body. update sizes both in local coordinates, with y=0 at the high price. The owning
 * chart then places the whole node through its layout position. A listener is registered on the
 * node's style property.
 */
package com.rentazo.fa.view.chartfx.charts;

import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.shape.Rectangle;

/**
 * candle stick node for each data item bar
 */
public class CandlestickNode extends Group {
	
	/**
	 * Fraction of the bar width used by the high/low line. It is read on every update, so a change
	 * takes effect at the next layout.
	 */
	private SimpleDoubleProperty highLowBarWidthPercentProperty = new SimpleDoubleProperty(0.15);
	private Rectangle highLowLine = new Rectangle();
	private Rectangle openCloseBar = new Rectangle();
	
	private StyleChangeListener styleChangeListener = new StyleChangeListener();
	
	public CandlestickNode() {
		this.styleProperty().addListener(this.styleChangeListener);
		// The Group's automatic child sizing is turned off, so the rectangle sizes come only from
		// update.
		this.setAutoSizeChildren(false);
		this.getChildren().addAll(new Node[] { highLowLine, openCloseBar });
	}
	
	/**
	 * This property determines what percentage of the bar width is the High / Low line.
	 * @return the high / low line width percentage property
	 */
	public SimpleDoubleProperty highLowBarWidthPercentProperty() { return highLowBarWidthPercentProperty; }
	
	public Rectangle getHighLowLine() { return highLowLine; }
	
	public Rectangle getOpenCloseBar() { return openCloseBar; }
	
	/**
	 * The arguments are pixel positions from the Y axis, and barWidth is the drawn body width.
	 */
	public void update(final double openPos, final double closePos, final double highPos, final double lowPos, final double barWidth) {
		double highLowBarWidth = barWidth * highLowBarWidthPercentProperty.doubleValue();
		
		// HIGH - LOW
		this.highLowLine.setX((barWidth - highLowBarWidth) / 2d);
		this.highLowLine.setY(0);
		this.highLowLine.setWidth(highLowBarWidth);
		// The line spans the full high-to-low distance from local y=0.
		this.highLowLine.setHeight(Math.abs(highPos - lowPos));
		
		// OPEN - CLOSE
		this.openCloseBar.setX(0);
		// The body starts at the distance from high to the smaller of the open and close
		// positions. With high 100, open 120 and close 110, the body gets y=10 and height 10.
		this.openCloseBar.setY(Math.abs(highPos - Math.min(openPos, closePos)));
		this.openCloseBar.setWidth(barWidth);
		this.openCloseBar.setHeight(Math.abs(openPos - closePos));
		
	}
	
	// ---- Classes
	
	class StyleChangeListener implements ChangeListener<String> {
		/**
		 * The method body is empty, so style changes on the node reach neither rectangle through
		 * this listener.
		 */
		@Override
		public void changed(final ObservableValue<? extends String> observable, final String oldValue, final String newValue) {
		}
	}
	
}
