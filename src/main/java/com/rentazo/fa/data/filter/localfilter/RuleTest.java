/*
 * Evaluates one alert rule held in an AlertDataModel against live symbol values and gives a true,
 * false or null result. doCheck reads the one or two field IDs from the model and fetches their
 * current numeric values from the model's symbol data, subscribing to any field the symbol lacks.
 * It stores those values in instance fields. setTestResult then builds a target value according to
 * the condition type and compares field one against it with the condition operator. getTestResult
 * reruns the whole check on every call, so the answer reflects the values held at that moment.
 */
package com.rentazo.fa.data.filter.localfilter;

import com.rentazo.fa.data.CustomerFieldAD;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.LSizeAD;
import com.rentazo.fa.data.LongAD;
import com.rentazo.fa.data.NumberAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.alert.AlertDataModel;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.NumberFormat;
import java.util.List;

public class RuleTest
{
    /**
     * Scale for the equality test: both values are multiplied by 10000, which keeps four decimal
     * places to match DECIMAL_NORM_FACTOR, and are then compared as whole numbers.
     */
    protected final int NORM_FACTOR = 10000;
    protected final int DECIMAL_NORM_FACTOR = 4;
    
    /**
     * Boolean rather than boolean so that null can mean field one had no value; it is false until
     * the first check.
     */
    private Boolean testResult = false;

    private AlertDataModel data = null;
    private FieldID fieldID1 = null;
    private FieldID fieldID2 = null;
    /**
     * Last fetched values, set by doCheck and read by setTestResult; each is null when its
     * attribute gave no returned number.
     */
    private Double field1Value = null;
    private Double field2Value = null;

    protected static final String EMPTY_STRING = "";

    public RuleTest(AlertDataModel data)
    {
        this.data = data;
    }

    /**
     * Adds the rule's non-null field IDs to the caller's list so the caller can learn which fields
     * the rule depends on, and also stores them in the instance fields; nothing is added when the
     * model is null.
     */
    public void getFieldIDs(List<FieldID> list)
    {
        if (this.data != null)
        {
            this.fieldID1 = this.data.getFieldID1();
            this.fieldID2 = this.data.getFieldID2();

            if (this.fieldID1 != null)
            {
                list.add(this.fieldID1);
            }

            if (this.fieldID2 != null)
            {
                list.add(this.fieldID2);
            }
        }
    }

    /**
     * Runs a full check before answering; the result is null when field one had no value, as set
     * in setTestResult.
     */
    public Boolean getTestResult()
    {
        doCheck();
        return this.testResult;
    }

    /**
     * Maps the model's math string to the code getMathResult switches on: "+"=1, "-"=2, "*"=3,
     * "/"=4 and "%"=5; null, empty or any other string gives -1.
     */
    protected int getOperator()
    {
        int retVal = -1;
        if ((this.data.getMath() == null) || (this.data.getMath().equals(EMPTY_STRING)))
        {
            // bad math operator
        }
        else
        {
            if (this.data.getMath().equals(EMPTY_STRING))
            {
                retVal = 0;
            }
            else if (this.data.getMath().equals("+"))
            {
                retVal = 1;
            }
            else if (this.data.getMath().equals("-"))
            {
                retVal = 2;
            }
            else if (this.data.getMath().equals("*"))
            {
                retVal = 3;
            }
            else if (this.data.getMath().equals("/"))
            {
                retVal = 4;
            }
            else if (this.data.getMath().equals("%"))
            {
                retVal = 5;
            }
        }
        return retVal;
    }

    /**
     * Combines field two's value with the model's constant using the math operator; returns 0 when
     * field two has no value or the operator code is not matched. With "%", a field value of 200
     * and a constant of 5, the result is 200 * (5 / 100) = 10.
     */
    protected double getMathResult()
    {
        double retVal = 0;

        // get field two value
        FieldID fieldID = FieldIDList.get(this.data.getField2());
        // Field two is looked up through FieldIDList from the model's field2 value rather than
        // taken from fieldID2, then fetched like any other attribute.
        Double fieldValue = getDoubleResult(fieldID.getID());

        if (fieldValue != null)
        {
            double constValue = this.data.getDoubleValue();
            switch (getOperator())
            {
                case 0:
                    StringOut.println("[CUSTOM ALERT] No operator for math calculation");
                    break;

                case 1:
                    retVal = fieldValue + constValue;
                    break;

                case 2:
                    retVal = fieldValue - constValue;
                    break;

                case 3:
                    retVal = fieldValue * constValue;
                    break;

                case 4:
                    // Division by a zero constant follows double rules and yields infinity or NaN
                    // rather than throwing.
                    retVal = fieldValue / constValue;
                    break;

                case 5:
                    retVal = fieldValue * (constValue / 100);
                    break;

                default:
            }
        }

        return retVal;
    }

    /**
     * Maps the comparison string to the code compareDoubleValues switches on: ">"=0, ">="=1,
     * "="=2, "<="=3 and "<"=4; any other string gives -1, which makes every comparison false.
     */
    protected int getCondition()
    {
        int retVal = -1;
        if (this.data.getCondition() != null && !this.data.getCondition().equals(EMPTY_STRING))
        {
            if (this.data.getCondition().equals(">"))
            {
                retVal = 0;
            }
            else if (this.data.getCondition().equals(">="))
            {
                retVal = 1;
            }
            else if (this.data.getCondition().equals("="))
            {
                retVal = 2;
            }
            else if (this.data.getCondition().equals("<="))
            {
                retVal = 3;
            }
            else if (this.data.getCondition().equals("<"))
            {
                retVal = 4;
            }
        }
        return retVal;
    }

    /**
     * Chooses what field one is compared with, by condition type: 0 uses the math result on field
     * two, 1 uses field two's value directly, and 2 uses the model's constant; any other type
     * gives 0.
     */
    protected double getTargetValue(Double field2Value)
    {
        double retVal = 0;
        switch (this.data.getConditionType())
        {
            case 0:
                retVal = getMathResult();
                break;
            case 1:
                if (field2Value != null)
                {
                    retVal = field2Value.doubleValue();
                }
                else
                {
                    StringOut.println("RuleTest.getTargetValue(): field2Value is null");
                }
                break;
            case 2:
                try
                {
                    retVal = this.data.getDoubleValue();
                }
                catch (Exception e)
                {
                    // On failure the target falls back to 0, so the rule still runs its comparison
                    // instead of stopping.
                    StringOut.println("RuleTest Invalid target value -> ]" + this.data.getValue() + "[");
                    retVal = 0.0d;
                }
                break;
        }
        return retVal;
    }

    /**
     * Refreshes field IDs and values from the model, then sets the result; does nothing when the
     * model is null. With only field one the rule compares a field to a value, and with both
     * fields it compares the two fields.
     */
    public void doCheck()
    {
        if (this.data != null)
        {
            this.fieldID1 = this.data.getFieldID1();
            this.fieldID2 = this.data.getFieldID2();
            if ((this.fieldID2 == null) && (this.fieldID1 != null)) // just one element, testing field versus value
            {
                this.field1Value = this.getDoubleResult(this.fieldID1.getID());
            }
            else if ((this.fieldID1 != null) && (this.fieldID2 != null)) // testing symbol compare
            {
                this.field1Value = this.getDoubleResult(this.fieldID1.getID());
                this.field2Value = this.getDoubleResult(this.fieldID2.getID());
            }
            else if (this.fieldID1 == null || this.fieldID2 == null)
            {
                // This branch is reached only when field one is null; setTestResult still runs
                // after these messages are logged.
                if (this.fieldID1 == null)
                {
                    StringOut.println("RuleTest.doCheck() Error: field one is null");
                }
                if (this.fieldID2 == null)
                {
                    StringOut.println("RuleTest.doCheck() Error: field two is null");
                }
            }
            setTestResult();
        }
    }

    /**
     * Stores the comparison of field one against the target; field two is passed along for
     * condition type 1.
     */
    private void setTestResult()
    {
        if (this.field1Value != null)
        {
            double targetValue = getTargetValue(this.field2Value);
            double fieldOneDoubleValue = this.field1Value.doubleValue();
            boolean bTestResult = compareDoubleValues(fieldOneDoubleValue, targetValue);
            this.testResult = bTestResult;
        }
        else
        {
            // this generally occurs when the SymbolData object does not have a particular field
            this.testResult = null;
        }
    }

    /**
     * Returns the attribute's numeric value as a Double, or null in these cases: the attribute is
     * missing, has no returned value or is not a number attribute, or an exception is thrown,
     * whose stack trace is printed. A missing attribute triggers subscribeFID, followed by a
     * second lookup in the same call.
     */
    private Double getDoubleResult(int fieldConstant)
    {
        Double returnDouble = null;

        try
        {
            SymbolAttributeData attributeData = this.data.getSymbolData().getAttribute(fieldConstant);
            FieldID fid = FieldIDList.get(fieldConstant);
            // subscribe to the field if the symbol does not have it yet
            if (attributeData == null)
            {
                this.data.getSymbolData().subscribeFID(fid);
            }

            attributeData = this.data.getSymbolData().getAttribute(fieldConstant);

            if (attributeData != null && attributeData.getHasValueReturned())
            {
                double value = 0;
                // Customer fields and number attributes give their double value; LSizeAD
                // attributes give their long value widened to double.
                if (attributeData.isNumberAttribute())
                {
                    if (attributeData instanceof CustomerFieldAD)
                    {
                        value = ((CustomerFieldAD) attributeData).getDoubleValue();
                    }
                    else if (attributeData instanceof LSizeAD)
                    {
                        LongAD trade = (LongAD) attributeData;
                        value = trade.getLongValue();
                    }
                    else
                    {
                        value = ((NumberAD) attributeData).getDoubleValue();
                    }
                    returnDouble = Double.valueOf(value);
                }
            }
            else if (attributeData == null)
            {
                StringOut.println("WARN: " + this.data.getSymbolData().getSubscribedSymbolString()
                        + ": Attribute data is null");
            }
            else if (!attributeData.getHasValueReturned())
            {
                StringOut.println("WARN: " + this.data.getSymbolData().getSubscribedSymbolString()
                        + ": Attribute data doesn't have a returned value");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return returnDouble;
    }

    /**
     * Rounds by formatting with the default-locale NumberFormat, capped at fractionDigits
     * decimals, and parsing the text back; for example, 1.23456 with 2 digits formats as "1.23".
     */
    public double roundDouble(double toBeRounded, int fractionDigits)
    {
        NumberFormat format = NumberFormat.getInstance();
        format.setMaximumFractionDigits(fractionDigits);
        String tempDouble = format.format(toBeRounded);
        return Util.parseDouble(tempDouble);
    }

    /**
     * Applies the condition code to val1 (field one) and val2 (the target); unmatched codes return
     * false.
     */
    private boolean compareDoubleValues(double val1, double val2)
    {
        boolean retVal = false;
        switch (getCondition())
        {
            case 0:
                if (val1 > val2)
                {
                    retVal = true;
                }
                break;

            case 1:
                if (val1 >= val2)
                {
                    retVal = true;
                }
                break;

            // Equality truncates both values to four decimal places before comparing, so 1.00004
            // and 1.00001 both scale to 10000 and count as equal.
            case 2:
            {
                // compare with BigDecimal when the scaled values would not fit a long
                if ((Math.abs(val2 * this.NORM_FACTOR) >= Long.MAX_VALUE || Math.abs(val1 * this.NORM_FACTOR) >= Long.MAX_VALUE)
                        && !Double.isInfinite(val1) && !Double.isInfinite(val2))
                {
                    // Used for values too large to scale into a long; for example, 1e16 * 10000 =
                    // 1e20, which exceeds Long.MAX_VALUE (about 9.22e18). The exact binary value
                    // is shifted four decimal places and truncated to a BigInteger.
                    BigInteger num1 = new BigDecimal(val1).movePointRight(DECIMAL_NORM_FACTOR).toBigInteger();
                    BigInteger num2 = new BigDecimal(val2).movePointRight(DECIMAL_NORM_FACTOR).toBigInteger();
                    retVal = num1.compareTo(num2) == 0;
                }
                else
                {
                    // The cast truncates toward zero, so -0.00005 scales to -0.5, becomes 0 and
                    // equals 0.
                    long num1 = (long) (val1 * this.NORM_FACTOR);
                    long num2 = (long) (val2 * this.NORM_FACTOR);
                    if (num1 == num2)
                    {
                        retVal = true;
                    }
                }
                break;
            }
            case 3:
                if (val1 <= val2)
                {
                    retVal = true;
                }
                break;

            case 4:
                if (val1 < val2)
                {
                    retVal = true;
                }
                break;

            default:
        }
        return retVal;
    }
}
