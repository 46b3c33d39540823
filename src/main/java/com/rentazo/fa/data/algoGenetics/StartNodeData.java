/*
 * Holds the start node of a strategy: its name, creation and modification records, error policy
 * and error destination, an executable flag, input parameters and an exchange list. Apart from
 * getInputs, which removes null entries from the stored list in place before returning it, the
 * class is plain accessors. equals and hashCode extend the base node's with every field except
 * isExecutable, so two nodes that differ only in that flag compare equal and hash alike.
 */
package com.rentazo.fa.data.algoGenetics;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Vector;

public class StartNodeData extends AGDataNode
{
	private String strategyName;
	private String createdBy;
	private long createdAt;
	private String createdAs;
	private String modifiedBy;
	private long modifiedAt;
	private AGErrorPolicy errorPolicy;
	private String errorDest;
	private boolean isExecutable;
	/**
	 * Inputs start as an empty list, while exchanges stay null until they are set.
	 */
	private ArrayList<AGInputParameter> inputs = new ArrayList<AGInputParameter>();
	private Vector<String> exchanges;

	public StartNodeData()
	{
		super("Start", AGNodeType.OPERATOR);
	}

	public String getCreatedAs()
	{
		return createdAs;
	}

	public void setCreatedAs(String createdAs)
	{
		this.createdAs = createdAs;
	}

	public long getCreatedAt()
	{
		return createdAt;
	}

	public void setCreatedAt(long createdAt)
	{
		this.createdAt = createdAt;
	}

	public String getCreatedBy()
	{
		return createdBy;
	}

	public void setCreatedBy(String createdBy)
	{
		this.createdBy = createdBy;
	}

	public boolean isExecutable()
	{
		return isExecutable;
	}

	public void setExecutable(boolean isExecutable)
	{
		this.isExecutable = isExecutable;
	}

	public long getModifiedAt()
	{
		return modifiedAt;
	}

	public void setModifiedAt(long modifiedAt)
	{
		this.modifiedAt = modifiedAt;
	}

	public String getModifiedBy()
	{
		return modifiedBy;
	}

	public void setModifiedBy(String modifiedBy)
	{
		this.modifiedBy = modifiedBy;
	}

	public String getStrategyName()
	{
		return strategyName;
	}

	public void setStrategyName(String strategyName)
	{
		this.strategyName = strategyName;
	}

	public ArrayList<AGInputParameter> getInputs()
	{
		// Walking backwards keeps the indices of unvisited entries valid while removing; for
		// example, [a, null, b, null] becomes [a, b]. The node's own list is returned, so the
		// caller's changes affect this node.
		for (int i = inputs.size() - 1; i >= 0; i--)
			if (inputs.get(i) == null)
				inputs.remove(i);

		return inputs;
	}

	public void setInputs(ArrayList<AGInputParameter> inputs)
	{
		// The given list itself is stored; any nulls it holds or later receives are removed on the
		// next getInputs call.
		this.inputs = inputs;
	}

	public Vector<String> getExchanges()
	{
		return exchanges;
	}

	public void setExchanges(Vector<String> exchanges)
	{
		this.exchanges = exchanges;
	}

	public AGErrorPolicy getErrorPolicy() {
		return errorPolicy;
	}

	public void setErrorPolicy(AGErrorPolicy errorPolicy) {
		this.errorPolicy = errorPolicy;
	}

	public String getErrorDest() {
		return errorDest;
	}

	public void setErrorDest(String errorDest) {
		this.errorDest = errorDest;
	}

	/**
	 * The start node adds no actions to the mask.
	 */
	@Override
	void initializeActionMask(EnumSet<AGNodeAction> actionMask) {
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((null == this.strategyName) ? 0 : this.strategyName.hashCode());
		// Each long is folded to an int by XORing its high and low 32 bits, the same formula as
		// Long.hashCode.
		result = prime * result + (int) (this.createdAt ^ (this.createdAt >>> 32));
		result = prime * result + ((null == this.createdBy) ? 0 : this.createdBy.hashCode());
		result = prime * result + ((null == this.createdAs) ? 0 : this.createdAs.hashCode());
		result = prime * result + (int) (this.modifiedAt ^ (this.modifiedAt >>> 32));
		result = prime * result + ((null == this.modifiedBy) ? 0 : this.modifiedBy.hashCode());
		result = prime * result + ((null == this.errorPolicy) ? 0 : this.errorPolicy.hashCode());
		result = prime * result + ((null == this.errorDest) ? 0 : this.errorDest.hashCode());
		result = prime * result + ((null == this.inputs) ? 0 : this.inputs.hashCode());
		result = prime * result + ((null == this.exchanges) ? 0 : this.exchanges.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object otherObject) {
		if (this == otherObject) {
			return true;
		}
		// The base comparison runs first, then each field in turn, stopping at the first mismatch;
		// the long timestamps are compared with ==.
		boolean result = super.equals(otherObject);
		if (result) {
			if (!(otherObject instanceof StartNodeData)) {
				result = false;
			} else {
				StartNodeData otherNode = (StartNodeData) otherObject;
				result = null == this.strategyName ? null == otherNode.strategyName : this.strategyName.equals(otherNode.strategyName);
				if (result) {
					result = this.createdAt == otherNode.createdAt;
				}
				if (result) {
					result = null == this.createdBy ? null == otherNode.createdBy : this.createdBy.equals(otherNode.createdBy);
				}
				if (result) {
					result = null == this.createdAs ? null == otherNode.createdAs : this.createdAs.equals(otherNode.createdAs);
				}
				if (result) {
					result = this.modifiedAt == otherNode.modifiedAt;
				}
				if (result) {
					result = null == this.modifiedBy ? null == otherNode.modifiedBy : this.modifiedBy.equals(otherNode.modifiedBy);
				}
				if (result) {
					result = null == this.errorPolicy ? null == otherNode.errorPolicy : this.errorPolicy.equals(otherNode.errorPolicy);
				}
				if (result) {
					result = null == this.errorDest ? null == otherNode.errorDest : this.errorDest.equals(otherNode.errorDest);
				}
				if (result) {
					result = null == this.inputs ? null == otherNode.inputs : this.inputs.equals(otherNode.inputs);
				}
				if (result) {
					result = null == this.exchanges ? null == otherNode.exchanges : this.exchanges.equals(otherNode.exchanges);
				}
			}
		}
		return result;
	}
}
