/*
 * Contract for objects that a render loop advances with updateModel and paints with render.
 */
package com.rentazo.fa.view.scrollticker;

import java.awt.Graphics;

public interface RenderListener {
	public void updateModel();
	public void render(Graphics g, float interpolation);
	public int getRenderWidth();
	public int getRenderHeight();
	public void startAnimation(int targetFPS);
	public void stopAnimation();

}
