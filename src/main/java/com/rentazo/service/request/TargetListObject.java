/*
 * Carries a request's list of target ids, serialized under the JSON name targetIds, with helpers
 * to add or remove single ids and a compact text form.
 */
package com.rentazo.service.request;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TargetListObject implements Serializable{
	private static final long serialVersionUID = 1L;

	@JsonProperty("targetIds")
	private List<Long> targetIdList;

	public TargetListObject() {
		targetIdList = new ArrayList<>();
	}

	/**
	 * Keeps the given list reference, so passing null leaves the list null until addTargetId
	 * creates one.
	 */
	public TargetListObject(List<Long> targetIdList) {
		this.targetIdList = targetIdList;
	}

	@JsonProperty("targetIds")
	public List<Long> getTargetId() {
		return this.targetIdList;
	}

	@JsonProperty("targetId")
	public void setTargetId(List<Long> targetList) {
		this.targetIdList = targetList;
	}

	public void addTargetId(Long targetId) {
		if (targetIdList == null) {
			targetIdList = new ArrayList<>();
		}
		targetIdList.add(targetId);
	}

	public void removeTargetId(Long targetId) {
		if (targetIdList != null) {
			// remove(Object) with a Long removes the first equal element rather than an index, and
			// an absent id changes nothing.
			targetIdList.remove(targetId);
		}
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// Ids 3 and 7 give "targetIds:[3,7]", and a null or empty list gives "targetIds:[]".
		builder.append("targetIds:").append("[");
		if (targetIdList != null) {
			for (int count = 0; count < targetIdList.size(); count++) {
				builder.append(targetIdList.get(count));
				if (count < targetIdList.size() - 1) {
					builder.append(",");
				}
			}
		}
		builder.append("]");
		return builder.toString();
	}
}
