/*
 * Declares the accessors a component offers for an alpha value, an inherit-alpha flag and an
 * effective alpha.
 */
package com.rentazo.fa.view.swingx;

interface AlphaPaintable
{
	public abstract float getAlpha();

	public abstract void setAlpha(float alpha);

	public abstract boolean isInheritAlpha();

	public abstract void setInheritAlpha(boolean inheritAlpha);

	public abstract float getEffectiveAlpha();
}
