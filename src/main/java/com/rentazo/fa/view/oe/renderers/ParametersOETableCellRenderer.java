/*
 * Builds tooltip content for the strategy parameter and name fields. Each cell contributes at most
 * its own OEField, and splitParametersForPopupTooltip breaks comma-separated parameter text into
 * tooltip lines, rejoining numbers that were split on a thousands comma and tidying Spread Limit
 * values.
 */
package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.oe.OEField;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ParametersOETableCellRenderer extends AbstractToolTipOETableCellRenderer {

	
	@Override
	public List<OEField> getFieldList(Object cellValue) {
		ArrayList<OEField> returnFields = new ArrayList<OEField>();
		if(cellValue instanceof OEField) {
			returnFields.add((OEField)cellValue);
		}
		return returnFields;
	}

  /**
   * Valid for the strategy parameter and strategy name fields, identified by their raw field IDs.
   */
	@Override
	public boolean isValidColumn(Object cellValue) {
		return (cellValue instanceof OEField) && 
				( ((OEField) cellValue).getID() == 351 ||
				 ((OEField) cellValue).getID() == 1307);
	}


	
	/**
	 * For "Region: 1,234, Spread Limit 0.500, Start: 9" the lines are "Region: 1,234", "Spread
	 * Limit 0.5" and "Start: 9": "234" has no colon, is all digits and follows a line ending in a
	 * digit, so it is appended back.
	 */
	public List<Object> splitParametersForPopupTooltip(String parametersText) {		
		ArrayList<Object> lines = new ArrayList<Object>();
		if(parametersText!=null && parametersText.length()>0) {
			for (String param : parametersText.split(",")) {
				String str = param.trim();
        boolean doAdd = true;
        // Spread Limit pieces skip the rejoining check.
        if (str.contains("Spread Limit")) {
           str = formatSpreadLimitNotation(str );
        }
        else {
          doAdd = fixForRegionDelimeter(lines, str);
        }

				// Empty pieces are dropped, including the empty string the formatter returns for a
				// malformed Spread Limit.
				if (doAdd && str.length() > 0) {
          lines.add(str);
        }
			}
		}
		return lines;
	}

  /**
   * Returns false when str was merged into the previous line, which happens only if str is
   * non-empty, has no colon, is all digits and the previous line ends in a digit.
   */
  private boolean fixForRegionDelimeter(ArrayList<Object> lines, String str) {
    boolean addLine = true;
    if (str.indexOf(':') == -1) {
      boolean allDigits = str.length() > 0;
      //is all digits?
      for (int z = 0;  z < str.length();  z++) {
        char ch = str.charAt(z);
        if (Character.isDigit(ch) == false) {
          allDigits = false;
          break;
        }
      }

      if (allDigits == true && lines.isEmpty() == false)  {
        // get last string in lines and add to it.
        int lastStrIndex = lines.size() -1;
        String front = (String)lines.get(lastStrIndex);

        // Lines are never empty, because only non-empty strings are added, so the last character
        // always exists.
        char lastCh = front.charAt(front.length()-1);
        if ( Character.isDigit(lastCh)) {
          String line = front + "," + str;
          lines.set( lastStrIndex, line);
          addLine = false;
        }
      }
    }
    return addLine;
  }

  /**
   * Keeps the first two words and parses the third as BigDecimal: any zero becomes "0.0" and other
   * values lose trailing zeros, e.g. "1.2500" becomes "1.25" and "100" stays "100". Fewer than
   * three words or an unparsable value yields an empty string.
   */
  private String formatSpreadLimitNotation(String paramString) {
    String[] chunks = paramString.trim().split(" ");
    if (chunks.length > 2) {
      try {
        BigDecimal bigD = new BigDecimal(chunks[2]);
        return String.format("%s %s %s" ,
                chunks[0], chunks[1], bigD.compareTo(BigDecimal.valueOf(0.0)) == 0 ? "0.0" : bigD.stripTrailingZeros().toPlainString());
      } catch (Exception e) {
       return "";
      }
    }
    else {
      return "";
    }
  }
}
