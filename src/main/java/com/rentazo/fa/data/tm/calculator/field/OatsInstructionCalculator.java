/*
 * Looks up a fixed list of six order message field tags on each component. The display strings of
 * the fields present are joined with a comma and space, in array order. The result is wrapped as a
 * string value, and absent fields leave no gap or extra separator.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Computes a comma-separated instruction string from the six OATS instruction fields.
 * Some of the six fields may be null.
 */
public class OatsInstructionCalculator extends AbstractCalculator {

    /**
     * The order of tags here sets the order of parts in the joined string.
     */
    int[] oatsFields = {
            596,
            597,
            598,
            599,
            600,
            601
    };
    

    @Override
    public CalculatorValue calculateComponentValue(TMField fid, CalculatorProvider calculatorProvider) {
        List<OEField> instructionList = new ArrayList<OEField>();
        
        for (int i = 0; i < oatsFields.length; i++) {
            // A null result is kept in the list and skipped later when joining.
            OEField field = calculatorProvider.getOrderMessage().findField(oatsFields[i]);
            instructionList.add(field);
        }
        String instString = getInstructionString(instructionList);
        return CalculatorValues.stringValue(fid, instString);
    }

    private String getInstructionString(List<OEField> instructionList) {
        StringBuilder instructionStringBuilder = new StringBuilder();
        
        Iterator<OEField> instIterator = instructionList.iterator();
        while (instIterator.hasNext()) {
            OEField field = instIterator.next();
            
            if (field != null) {
                // The separator goes before every part after the first. For example, present
                // values X and Z with the middle field absent give "X, Z". When no fields are
                // present the result is an empty string, not null.
                if (instructionStringBuilder.length() > 0) {
                    instructionStringBuilder.append(", ");
                }
                
                instructionStringBuilder.append(field.getDisplayString());
            }
        }
        
        return instructionStringBuilder.toString();
    }
    
}
