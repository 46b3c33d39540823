/*
 * Holds the general tooltip settings for one layout, which start enabled, with a show delay of 10,
 * an end delay of 2 and alt click enabled.
 */
package com.rentazo.fa.view;

public class GeneralSetting extends NavToolTipSetting
	{
	public BoolParameter enabled = new BoolParameter();
	public NavToolTipSetting.IntParameter showDelay = new NavToolTipSetting.IntParameter();
	public NavToolTipSetting.IntParameter endDelay = new NavToolTipSetting.IntParameter();
	public BoolParameter altClickEnabled = new BoolParameter();
	public GeneralSetting( String layoutID)
		{
		this.layoutID = layoutID;
		enabled.setBool(true);
		showDelay.setIngteger(10);
		endDelay.setIngteger(2);
		altClickEnabled.setBool(true);
		}

	/**
	 * Writes one setting per line with a label; the default show delay, for example, appears as
	 * Show After Delay of 10.
	 */
	public String toString()
		{
		StringBuffer buff = new StringBuffer();
		buff.append("enabled = " + this.enabled + "\n");
		buff.append("Show After Delay of " + this.showDelay.getInteger() + "\n");
		buff.append("Hide After Delay of " + this.endDelay.getInteger() + "\n");
		buff.append("alt click enabled = " + this.altClickEnabled + "\n");
		return buff.toString();
		}
	}
