package com.rentazo.fa.data.oe;

import com.rentazo.util.ExchangeCode;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds String short instruction, list of ExchangeCode instructions that contain
 * a ExchangeCodeInt and has a toString that returns shortInstruction (exchangecode,exchangecode,etc..)
 * or "shortInstruction (exchangecode, exchangecode, etc..)"
 */
public class OEInstruction {
	private String instruction;
	private List<ExchangeCode> exchangeCodes = new ArrayList<ExchangeCode>();

	public OEInstruction(String instruction) {
		setInstruction(instruction);
	}

	public List<ExchangeCode> getExchangeCodes() {
		return exchangeCodes;
	}

	/**
	 * does this OEInstruction have an exchangeCode associated with it
	 * that has the Exchange Int
	 * @param inExchange
	 */
	public boolean containsExchange(int inExchange) {
		boolean containsExchange = false;
		int exchangeInt;
		ExchangeCode obj;

		// The loop stops at the first match.
		for (int i = 0; i < exchangeCodes.size()
				&& containsExchange == false; i++) {
			obj = exchangeCodes.get(i);

			exchangeInt = obj.getExchangeCodeInt();
			if (inExchange == exchangeInt) {
				containsExchange = true;
			}
		} // end: for i

		return containsExchange;
	}

	public String getInstruction() {
		return instruction;
	}

    /**
     * The array must not be null. Codes are appended to existing ones, not replacing them.
     */
    public void setExchangeCode(ExchangeCode[] exchangeCodes) {
        for (int i = 0; i < exchangeCodes.length; i++) {
            this.addExchangeCode(exchangeCodes[i]);
        }

    }

	public void addExchangeCode(ExchangeCode code) {
		// Duplicates are skipped according to ExchangeCode.equals.
		if (exchangeCodes.contains(code) == false) {
			exchangeCodes.add(code);
		}
	}

    /**
     * maps an exchange name returned from OE to its ExchangeCode
     * @param exchange    the exchange name String returned from OE
     * @return            the ExchangeCode
     */
    public static ExchangeCode findOEExchange(String exchange) {
        // Any name other than "otc" (any case) maps to 13. A null name throws.
        int code = 13;
        if (exchange.equalsIgnoreCase("otc")) {
            code = 15;
        }
        return findExchangeCode(code);
    }

	public static ExchangeCode findExchangeCode(int code) {
		ExchangeCode returnExchange = null;
		// There is no break, so the last matching index wins. Returns null if none matches.
		for (int i = 0; i < ExchangeCode.allExchanges.length; i++) {
			if (ExchangeCode.indexToExchange(i) == code) {
				returnExchange = ExchangeCode.allExchanges[i];
			}
		}
		return returnExchange;
	}

	public void setInstruction(String newValue) {
		this.instruction = newValue;
	}

	/**
	 * Only labels: 15 prints as "OTC", anything else as "Listed". Codes 15 and 13 give "
	 * (OTC,Listed)"; an empty list gives "".
	 */
	private String getExchangeCodesAsString() {
		StringBuffer codes = new StringBuffer();
        List<ExchangeCode> list = getExchangeCodes();

        for (int i = 0; i < list.size(); i++) {
            if (codes.length() > 0) {
                codes.append(",");
            }
        	Object obj = list.get(i);
        	if (obj instanceof ExchangeCode)
        	{
        		if (((ExchangeCode)obj).getExchangeCodeInt() == 15)
        		{
        			codes.append("OTC");
        		} else {
        			codes.append("Listed");
        		}
        	}
        }

        if (codes.length() > 0) {
            codes.insert(0, " (");
            codes.append(")");
        }

        return codes.toString();
    }

	public String toString() {
		// A null instruction makes the StringBuffer constructor throw.
		StringBuffer buffer = new StringBuffer(getInstruction());
		buffer.append(getExchangeCodesAsString());
		return buffer.toString();
	}

}
