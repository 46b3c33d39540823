/*
 * Lets a parent receive a new title string.
 */
package com.rentazo.fa.view;

public interface CommonParent
{
	public void setTitle(String title);

}
