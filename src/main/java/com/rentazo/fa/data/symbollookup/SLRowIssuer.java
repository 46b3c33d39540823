/*
 * Represents a group row for symbols that share an issuer and exchange, and collects its child
 * symbol rows. Each added child narrows two shared fields: a description cut down to the prefix
 * common to all children, and a type label kept only while every child agrees. Once either
 * comparison fails, its flag stays set, so that field stays blank for the life of the group.
 * Equality and hashing use only the exchange number and the issuer.
 */
package com.rentazo.fa.data.symbollookup;

import com.rentazo.fa.data.InstrumentTypeEnum;

import java.util.ArrayList;
import java.util.List;

public class SLRowIssuer extends SLRow {
	private List<SLRowSymbol> children = new ArrayList<SLRowSymbol>();
	private final SLIssuerExchange issuerExchange;
	private boolean expanded = false;
	private String description = null;
	private boolean commonDescPrefixFailed = false;
	private String typeDisplay = null;
	private boolean commonTypeDisplayFailed = false;

	public SLRowIssuer(final SLRowSymbol symbolRow) {
		super(symbolRow);
		// Built from the inherited issuer and exchangeCode fields as they stand after
		// super(symbolRow).
		issuerExchange = new SLIssuerExchange(issuer,
				exchangeCode);
		updateCommonFields(symbolRow);
	}

	public void setExpanded(final boolean expanded) {
		this.expanded = expanded;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void addChildSymbolRow(final SLRowSymbol childRow) {
		this.children.add(childRow);
		childRow.setParent(this);
		// Children are appended as given; a duplicate is added twice, and each call narrows the
		// shared fields further.
		updateCommonFields(childRow);
	}

	public List<SLRowSymbol> getChildrenSymbolRows() {
		return children;
	}

	public SLIssuerExchange getIssuerExchange() {
		return this.issuerExchange;
	}

	@Override
	public String getIssuerDisplayName() {
		return super.getIssuerDisplayName();
	}

	public String getSymbolDescription() {
		return description;
	}

	public String getTypeDisplay() {
		if (typeDisplay == null) {
			return "";
		}
		return typeDisplay;
	}

	private void updateCommonFields(final SLRowSymbol symbolRow) {
		// getSymbolTypeStr returns an empty string rather than null when the type is missing, so
		// such a child mismatches any named type and fails the comparison.
		typeDisplay = getCommonTypeDisplay(this.typeDisplay, symbolRow.getSymbolTypeStr());
		final InstrumentTypeEnum type = symbolRow.getSymbolType();
		description = getCommonDescPrefix(this.description, symbolRow.getSymbolDescription(), type);
	}

	private String getCommonDescPrefix(String desc1, String desc2,
			final InstrumentTypeEnum type2) {
		String desc = null;
		// A past failure sticks, so the description stays empty for every later child.
		if (commonDescPrefixFailed) {
			return "";
		}
		// Option-spread descriptions are cut at their first colon before comparing.
		if (type2 == InstrumentTypeEnum.ITS_OSP) {
			if (desc2 != null) {
				final int index = desc2.indexOf(":");
				if (index != -1) {
					desc2 = desc2.substring(0, index);
				}
			}
		}
		if (desc1 == null || desc1.length() == 0) {
			desc = desc2;
		} else if (desc2 == null || desc2.length() == 0) {
			desc = desc1;
		} else {
			int lastMatchIndex = -1;
			// Finds the last index where both strings still agree. Example: "ACME CORP COMMON" and
			// "ACME CORP PREF" agree through index 9, giving "ACME CORP ".
			for (int x = 0; (x < desc1.length() && x < desc2.length()); x++) {
				if (desc1.charAt(x) == desc2.charAt(x)) {
					lastMatchIndex = x;
				} else {
					break;
				}
			}
			// A match on the first character only (index 0), or no match at all, marks failure;
			// desc stays null and ends as an empty string.
			if (lastMatchIndex > 0) {
				if (desc1.length() > lastMatchIndex + 1) {
					desc = desc1.substring(0, lastMatchIndex + 1);
				} else {
					desc = desc1;
				}
			} else {
				commonDescPrefixFailed = true;
			}
		}
		// Trim a trailing ';' segment found within the last four characters
		if (!commonDescPrefixFailed && (desc != null && desc.length() > 6)) {
			int index = desc.length() - 1;
			// Scans the last four characters from the end and cuts at the first semicolon found,
			// dropping it and everything after it.
			while (index >= desc.length() - 4) {
				if (desc.charAt(index) == '\u003B') {
					desc = desc.substring(0, index);
					break;
				}
				index--;
			}
		}
		if (desc == null) {
			desc = "";
		}
		return desc;
	}

	private String getCommonTypeDisplay(final String typeDisplay1, final String typeDisplay2) {
		String typeDisplay = null;
		if (commonTypeDisplayFailed) {
			return null;
		}
		if (typeDisplay1 == null) {
			typeDisplay = typeDisplay2;
		} else if (typeDisplay2 == null) {
			typeDisplay = typeDisplay1;
		} else {
			// Labels that differ only in case count as the same, and the first one seen is kept.
			if (typeDisplay1.equalsIgnoreCase(typeDisplay2)) {
				typeDisplay = typeDisplay1;
			} else {
				commonTypeDisplayFailed = true;
			}
		}

		return typeDisplay;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the same two fields as equals, so equal issuer rows hash alike.
		result = prime * result + exchangeInt;
		result = prime * result + ((issuer == null) ? 0 : issuer.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof SLRowIssuer)) {
			return false;
		}
		final SLRowIssuer other = (SLRowIssuer) obj;
		if (exchangeInt != other.exchangeInt) {
			return false;
		}
		if (issuer == null) {
			if (other.issuer != null) {
				return false;
			}
		} else if (!issuer.equals(other.issuer)) {
			return false;
		}
		return true;
	}
}
