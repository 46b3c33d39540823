package com.rentazo.common.data;

import java.util.Timer;

/**
 * The program's shared timer: one daemon thread runs the small periodic and delayed tasks of all
 * parts, so a task must not block it.
 */
public class NTimer
{

	private static final Timer mainTimer = new Timer("NTimer main", true);

	public static Timer getMainTimer()
	{
		return mainTimer;
	}
}
