/*
 * Holds the log's field list as a raw Vector, stored and returned as given.
 */
package com.rentazo.fa.view.log;

import java.util.Vector;

public class LogOptions
{
	protected Vector fieldList;

	public Vector getFieldList()
	{
		return fieldList;
	}

	public void setFieldList(Vector fl)
	{
		fieldList = fl;
	}

}
