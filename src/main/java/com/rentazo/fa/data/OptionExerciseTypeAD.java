/*
 * Supplies an option's exercise style as a string attribute, filling its value lazily from the
 * parent symbol's option data the first time it is read while empty. getPreviousValue goes through
 * the same lookup. dataRefreshed marks the refreshed option data as delta-dirty and hands it to
 * the OCPortfolio subscriber for orphan release.
 */
package com.rentazo.fa.data;

import com.rentazo.fa.data.oc.OCPortfolio;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataAD;
import com.rentazo.fa.data.oc.OptionDataRefreshListener;

/**
 * StringAD for option exercise type (American, European, "").
 */
public class OptionExerciseTypeAD extends StringAD implements
		OptionDataRefreshListener {

	public static final String AMERICAN = "American"; //$NON-NLS-1$

	public static final String EUROPEAN = "European"; //$NON-NLS-1$

	public static final String UNKNOWN = ""; //$NON-NLS-1$

	public OptionExerciseTypeAD() {
		super();
	}

	public OptionExerciseTypeAD(int inID) {
		super(inID);
	}

	public OptionExerciseTypeAD(SymbolData parent, int inID) {
		super(parent, inID);
	}

	public OptionExerciseTypeAD(int inID, String inValue) {
		super(inID);
		this.setValue(inValue);
	}

	@Override
	public Object getValue() {
		String returnValue = value;
		// Resolution runs only when no non-empty value is stored and the parent has a subscribed
		// symbol. A stored empty string, as for a non-option parent, makes every later read try
		// again.
		if ((returnValue == null || returnValue.length() == 0)
				&& parent != null) {
			String symbolString = parent.getSubscribedSymbolString();
			if (symbolString != null) {
				returnValue = getExerciseTypeString();
				setValue(returnValue);
			}
		}
		// getExerciseTypeString yields null when attribute 3868 or its option data is absent, so
		// null is mapped to UNKNOWN here.
		if (returnValue == null) {
			returnValue = UNKNOWN;
		}
		return returnValue;
	}

	@Override
	public Object getPreviousValue() {
		return getValue();
	}

	private String getExerciseTypeString() {
		if (!parent.isOption()) {
			return ""; //$NON-NLS-1$
		}
		String str = null;
		// option data attribute
		OptionDataAD optionsAD = (OptionDataAD) parent
				.getAttribute(3868);
		if (null != optionsAD) {
			OptionData optionData = (OptionData) optionsAD.getValue();
			if (optionData != null) {
				str = ""; //$NON-NLS-1$
				// Code 0 gives EUROPEAN and 1 gives AMERICAN; any other code leaves the empty
				// string.
				switch (optionData.getExerciseType()) {
				case 0:
					str = EUROPEAN;
					break;
				case 1:
					str = AMERICAN;
					break;
				}
			}
		}
		return str;
	}

	@Override
	public void dataRefreshed(OptionData optionData) {
		optionData.setDeltaDirty(true);

		// release the OptionData subscription if it is orphaned
		OCPortfolio ocPortfolio = (OCPortfolio) UserData.getMasterUser()
				.getSubscriber("OCPortfolio");
		if (ocPortfolio != null) {
			ocPortfolio.unsubscribeOrphanOptionData(optionData, this);
		}
	}
}
