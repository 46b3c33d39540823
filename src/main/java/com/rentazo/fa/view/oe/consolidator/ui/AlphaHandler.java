/*
 * Contract for objects whose alpha the animators in AnimationFactory sweep through setAlpha.
 */
package com.rentazo.fa.view.oe.consolidator.ui;

public interface AlphaHandler
{
    public void setAlpha(float alpha);

    public float getAlpha();
}
