/*
 * Wraps a component in a JLayer that uses this object as its UI, and acts as an animation timing
 * target whose callbacks do nothing unless a subclass overrides them. Subclasses use getComponent
 * for the wrapped component and repaint through layer.
 */
package com.rentazo.fa.view.oe.fx.ui;

import com.rentazo.fa.view.common.ui.AbstractLayerUI;

import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.JLayer;

import org.jdesktop.animation.timing.TimingTarget;

public abstract class AnimationLayerUI extends AbstractLayerUI<JComponent> implements TimingTarget {
	JLayer<JComponent> layer;
	JComponent component;

	public AnimationLayerUI(JComponent component) {
		super();
		this.component = component;
		this.layer = new JLayer<JComponent>(component);
		// Setting this object as the layer's UI makes paintLayer run each time the layer paints.
		this.layer.setUI(this);
	}

	public JLayer<JComponent> getLayer() {
		return layer;
	}

	public JComponent getComponent() {
		return component;
	}

	@Override
	protected void paintLayer(Graphics2D g2, JLayer<? extends JComponent> l) {
		super.paintLayer(g2, l);
	}

	public void begin() {
	}

	public void end() {
	}

	public void repeat() {
	}

	public void timingEvent(float fraction) {
	}
}
