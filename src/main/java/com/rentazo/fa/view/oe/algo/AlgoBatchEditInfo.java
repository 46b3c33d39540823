/*
 * Holds the state of one batch edit of algo strategies: the strategies collected through
 * addAlgoStrategy, an optional completion listener, caller-supplied custom data, the edit
 * parameter and an OK/cancel outcome. The outcome is a single flag that setIsOK and setIsCancel
 * flip, and isOK and isCancel read.
 */
package com.rentazo.fa.view.oe.algo;

import com.rentazo.fa.data.oe.algo.AlgoBatchEditParameter;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;

import java.util.ArrayList;
import java.util.List;

public class AlgoBatchEditInfo
{
	private AlgoBatchEditCompleteListener listener = null;
	private List<AlgoStrategy> algoStrategyList = new ArrayList<AlgoStrategy>( );
	private Object customData;
	private AlgoBatchEditParameter batchEditParameter;
	/**
	 * Starts as cancelled, so the outcome reads as cancel unless setIsOK is called.
	 */
	private boolean isCancel = true;

	public AlgoBatchEditCompleteListener getListener( )
	{
		return listener;
	}

	public void setListener( AlgoBatchEditCompleteListener callback )
	{
		listener = callback;
	}

	/**
	 * Returns the field itself, so the caller's changes to this list change this object's
	 * strategies.
	 */
	public List<AlgoStrategy> getAlgoStrategyList( )
	{
		return algoStrategyList;
	}

	public void addAlgoStrategy( AlgoStrategy algoStrategy )
	{
		algoStrategyList.add( algoStrategy );
	}

	public Object getCustomData( )
	{
		return customData;
	}

	public void setCustomData( Object customData )
	{
		this.customData = customData;
	}

	public AlgoBatchEditParameter getBatchEditParameter( )
	{
		return batchEditParameter;
	}

	public void setBatchEditParameter( AlgoBatchEditParameter batchEditParameter )
	{
		this.batchEditParameter = batchEditParameter;
	}

	public void setIsOK( )
	{
		this.isCancel = false;
	}

	public void setIsCancel( )
	{
		this.isCancel = true;
	}

	public boolean isCancel( )
	{
		return this.isCancel;
	}

	/**
	 * Always the opposite of isCancel, because both read the same flag.
	 */
	public boolean isOK( )
	{
		return !this.isCancel;
	}
}
