package com.rentazo.fa.view.tm.table.resource.renderer;

import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.tree.ColumnValue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Tooltip renderer for the parameters column (field 351). It splits the comma-separated parameter
 * text into one line per parameter.
 */
public class ParametersTMRenderer extends AbstractToolTipTMRenderer {

    public ParametersTMRenderer(TMTable tmTable) {
        super(tmTable);

    }

    @Override
    public List<String> getFieldList(Object cellValue) {
        // Returns the whole parameter string as a single entry, or an empty list when there is no
        // calculator value.
        ArrayList<String> returnFields = new ArrayList<>();
        Object value = getCellValue();

        if (value instanceof ColumnValue) {
            ColumnValue columnValue = (ColumnValue) value;

            if (columnValue != null) {
                CalculatorValue entry = columnValue.getCalculatorValue();

                if (entry != null) {
                    returnFields.add(entry.toString());
                }
            }
        }

        return returnFields;
    }

    /**
     * determines if the table cell belongs to the parameters column.
     * This is made a separate method so that subclasses can override it if necessary
     *
     * @param cellValue The Cell's value
     * @return True if the cellValue is a column value of the parameters field, False otherwise
     */
    @Override
    public boolean isValidColumn(Object cellValue) {
        if (cellValue instanceof ColumnValue) {
            ColumnValue columnValue = (ColumnValue) cellValue;
            TMField id = columnValue.getField();
            return id.getID() == 351;
        }
        return false;
    }

    @Override
    public List<Object> splitParametersForPopupTooltip(String parametersText) {
        ArrayList<Object> lines = new ArrayList<>();

        if (parametersText != null && parametersText.length() > 0) {
            String[] params = parametersText.split(",");
            for (String param : params) {

                String str = param.trim();
                boolean doAdd = true;
                if (str.contains("Spread Limit")) {
                    str = formatSpreadLimitNotation(str);
                } else {
                    doAdd = fixForRegionDelimeter(lines, str);
                }
                
                // A Spread Limit chunk that fails to format comes back empty and is dropped here.
                if (doAdd && str.length() > 0) {
                    lines.add(str);
                }
            }
        }
        return lines;
    }

    /**
     * Region filter values separate region names with commas, which could be mistaken for the
     * separator between parameters. A chunk made only of digits is appended back onto the
     * previous line when that line ends in a digit.
     * 
     * @param lines the lines parsed so far
     * @param str the raw chunk
     * @return false if the chunk was merged into the previous line, true otherwise
     */
    private boolean fixForRegionDelimeter(ArrayList<Object> lines, String str) {
        boolean addLine = true;

        // Chunks containing a colon start a new parameter and are always added.
        if (str.indexOf(':') == -1) {
            boolean allDigits = str.length() > 0;

            for (int z = 0; z < str.length(); z++) {
                char ch = str.charAt(z);
                if (!Character.isDigit(ch)) {
                    allDigits = false;
                    break;
                }
            }
            
            if (allDigits) {
                // verify there was a last entry
                if (!lines.isEmpty()) {
                    int lastStrIndex = lines.size()-1;
                    String front = (String) lines.get(lastStrIndex);
                    // Every stored line is non-empty (see the length check in
                    // splitParametersForPopupTooltip), so its last character exists.
                    char lastCh = front.charAt(front.length() - 1);
                    
                    if (Character.isDigit(lastCh)) {
                        String line = front + "," + str;
                        lines.set(lastStrIndex, line);
                        addLine = false;
                    }
                    // last entry did not end in a digit
                    // nop.  just return true and add this part
                }
            } 
        }
        return addLine;
    }

    /**
     * Gives format of "Spread Limit" param consistently.
     *
     * @param paramString The full String
     * @return the spread limit reading back.
     */
    private String formatSpreadLimitNotation(String paramString) {
        // Expects at least three space-separated words, the third a decimal. Later words are
        // dropped. Fewer words or an unparseable number give "", which the caller discards.
        String[] chunks = paramString.trim().split(" ");

        if (chunks.length > 2) {
            try {
                BigDecimal bigD = new BigDecimal(chunks[2]);
                // "Spread Limit 2.50" becomes "Spread Limit 2.5". Any zero, such as 0.00, is shown
                // as "0.0".
                return String.format("%s %s %s", chunks[0], chunks[1],
                    bigD.compareTo(BigDecimal.valueOf(0.0)) == 0 ? "0.0" : bigD.stripTrailingZeros().toPlainString());
            } catch (Exception e) {
                // return empty string if there is a problem
                return "";
            }
        }

        return "";
    }
    
    public static final Function<TMTable, ParametersTMRenderer> parametersRenderer = (tmTable) -> new ParametersTMRenderer(tmTable);
}
