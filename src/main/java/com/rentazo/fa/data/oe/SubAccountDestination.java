package com.rentazo.fa.data.oe;

import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * The sub accounts offered for one destination (all, or a selection) and the destination's own
 * default sub account, which overrides the exchange default. The destination is kept by name as
 * the settings store it, and resolved to the server destination of that name when it is known.
 */
public class SubAccountDestination extends SubAccountByBaseObject implements Cloneable {

	private String layoutDestinationName;
	private AlgoDestination destination;

	/**
	 * The selection list is copied so the clone does not share it. An unused selection is dropped.
	 * The default sub-account is still shared.
	 */
	@Override
	public Object clone() {
		SubAccountDestination copy = null;
		try {
			copy = (SubAccountDestination) super.clone();
			if (isUseSelectedSubAccounts()) {
				copy.selectedSubAccounts = new ArrayList<SubAccount>(getSelectedSubAccounts());
			} else {
				copy.selectedSubAccounts = null;
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return copy;
	}

	/**
	 * Resolves the destination by name on each call until found; it stays null while the name is
	 * not a known server destination.
	 */
	private void checkInitDestination() {
		if (destination == null && !Util.isEmpty(layoutDestinationName)) {
			OEDestinations destinations = OEServerConnection.getDestinations();
			if (destinations != null) {
				OEFieldDestination destField = destinations.findDestination(layoutDestinationName);
				if (destField != null) {
					destination = new AlgoDestination(destField);
				}
			}
		}
	}

	/**
	 * The cached destination is kept only if its name matches the new one, ignoring case. A null
	 * name clears it.
	 */
	public void setLayoutDestinationName(String destinationName) {
		this.layoutDestinationName = destinationName;
		if (destinationName != null) {
			if (destination != null && !destinationName.equalsIgnoreCase(destination.getName())) {
				destination = null;
			}
		} else {
			destination = null;
		}
		checkInitDestination();
	}

	public AlgoDestination getDestination() {
		checkInitDestination();
		return destination;
	}

	public void setDestination(AlgoDestination destination) {
		this.destination = destination;
		this.layoutDestinationName = (destination == null) ? null : destination.getName();
	}

	/**
	 * Falls back to the stored layout name when the destination cannot be resolved.
	 */
	public String getDestinationName() {
		checkInitDestination();
		String name = null;
		if (destination != null) {
			name = destination.getName();
		}
		if (name == null) {
			name = layoutDestinationName;
		}
		return name;
	}

	private String getDestinationDisplayName() {
		checkInitDestination();
		return (destination == null) ? null : destination.getDisplayName();
	}

	public String getDestinationDisplayString() {
		return getDestinationDisplayString(this);
	}

	/**
	 * Returns "display (name)" when the two differ ignoring case, for example "Smart Route
	 * (SMRT)". Otherwise it returns whichever one exists, or null if neither does.
	 */
	public static String getDestinationDisplayString(Object destObject) {
		String display = null;
		String name = null;
		if (destObject != null) {
			if (destObject instanceof SubAccountDestination) {
				SubAccountDestination dest = (SubAccountDestination) destObject;
				display = dest.getDestinationDisplayName();
				name = dest.getDestinationName();
			} else if (destObject instanceof AlgoDestination) {
				AlgoDestination dest = (AlgoDestination) destObject;
				display = dest.getDisplayName();
				name = dest.getName();
			} else if (destObject instanceof OEFieldDestination) {
				OEFieldDestination dest = (OEFieldDestination) destObject;
				display = dest.getDisplayString();
				name = dest.getDestination();
			} else {
				display = destObject.toString();
				name = display;
			}
		}
		if (display == null) {
			display = name;
		}
		if (name == null) {
			name = display;
		}
		String displayStr = display;
		if (name != null && !display.equalsIgnoreCase(name)) {
			displayStr = display + " (" + name + ")";
		}
		return displayStr;
	}

	/**
	 * Returns "[ all ]" unless a selection is in use. Entries show the display name, or the name
	 * when there is none.
	 */
	public String getSubAccountsDisplayString() {
		String value;
		if (isUseSelectedSubAccounts()) {
			StringBuilder builder = new StringBuilder(80);
			List<SubAccount> list = getSelectedSubAccounts();
			if (list != null) {
				for (SubAccount subAccount : list) {
					if (builder.length() > 0) {
						builder.append(", ");
					}
					builder.append(subAccount.getDisplayName(true));
				}
			}
			value = builder.toString();
		} else {
			value = "[ all ]";
		}
		return value;
	}
}
