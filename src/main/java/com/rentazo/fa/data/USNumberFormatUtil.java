package com.rentazo.fa.data;

import java.text.DecimalFormat;
import java.util.Locale;

public class USNumberFormatUtil
{

    /**
     * DecimalFormat is not safe for concurrent use, so each thread gets its own formatter.
     */
    private static ThreadLocal<DecimalFormat> formatterPerThread = new ThreadLocal<DecimalFormat>()
    {
        @Override
        public DecimalFormat initialValue()
        {
            DecimalFormat formatter = (DecimalFormat) StrictRoundDecimalFormat.getInstance(Locale.US);
            // Output keeps 2 to 8 fraction digits, so 1.5 formats as "1.50".
            formatter.setMaximumFractionDigits(8);
            formatter.setMinimumFractionDigits(2);
            return formatter;
        }
    };
    
    /**
     * Parses the string argument as a signed decimal integer. The US locale is used for numeric transformation.
     * 
     * @param stringValue The String containing the integer representation to be parsed
     * @return The integer signed value represented by the string argument in decimal
     * @throws NumberFormatException if the string cannot be parsed
     */
    public static int parseInt(String stringValue) throws NumberFormatException
    {
        try
        {
            // parse(String) reads from the start and may stop before the end, so text trailing a
            // number is ignored rather than rejected.
            Number numberVal = formatterPerThread.get().parse(stringValue);
            // A fractional value is cut to its integer part, so "12.9" gives 12.
            return numberVal.intValue();
        }
        catch (Exception pe)
        {
            // Every parse failure surfaces as a NumberFormatException with the original exception
            // as its cause. Only parseInt and toInteger put the input in the message.
            NumberFormatException nfe = new NumberFormatException( stringValue );
            nfe.initCause(pe);
            throw nfe;
        }
    }

    /**
     * Parses the string argument as a signed decimal long. The US locale is used for numeric transformation.
     * 
     * @param stringValue The String containing the long representation to be parsed
     * @return The long signed value represented by the string argument in decimal
     * @throws NumberFormatException if the string cannot be parsed
     */
    public static long parseLong(String stringValue) throws NumberFormatException
    {
        try
        {
            Number numberVal = formatterPerThread.get().parse(stringValue);
            return numberVal.longValue();
        }
        catch (Exception pe)
        {
            NumberFormatException nfe = new NumberFormatException();
            nfe.initCause(pe);
            throw nfe;
        }
    }

    /**
     * Parses the string argument as a signed decimal double. The US locale is used for numeric transformation.
     * 
     * @param stringValue The String containing the double representation to be parsed
     * @return The double signed value represented by the string argument in decimal
     * @throws NumberFormatException if the string cannot be parsed
     */
    public static double parseDouble(String stringValue) throws NumberFormatException
    {
        try
        {
            Number numberVal = formatterPerThread.get().parse(stringValue);
            return numberVal.doubleValue();
        }
        catch (Exception pe)
        {
            NumberFormatException nfe = new NumberFormatException();
            nfe.initCause(pe);
            throw nfe;
        }
    }
    
    /**
     * Parses the number to its integer representation. The US locale is used for numeric transformation.
     * 
     * @param stringValue The String containing the number representation
     * @return The integer signed value represented by the string argument in decimal
     * @throws NumberFormatException if the string cannot be parsed
     */
    public static Integer toInteger(String stringValue) throws NumberFormatException
    {
        try
        {
            Number numberVal = formatterPerThread.get().parse(stringValue);
            // Reuses the parsed object when it is already an Integer; otherwise it is narrowed and
            // any fraction is dropped.
            return (numberVal instanceof Integer) ? (Integer)numberVal : Integer.valueOf(numberVal.intValue());
        }
        catch (Exception pe)
        {
            NumberFormatException nfe = new NumberFormatException( stringValue );
            nfe.initCause(pe);
            throw nfe;
        }
    }

    /**
     * Parses the number to its long representation. The US locale is used for numeric transformation.
     * 
     * @param stringValue The String containing the number representation
     * @return The long signed value represented by the string argument in decimal
     * @throws NumberFormatException if the string cannot be parsed
     */
    public static long toLong(String stringValue) throws NumberFormatException
    {
        try
        {
            Number numberVal = formatterPerThread.get().parse(stringValue);
            return (numberVal instanceof Long) ? (Long)numberVal : Long.valueOf(numberVal.longValue());
        }
        catch (Exception pe)
        {
            NumberFormatException nfe = new NumberFormatException();
            nfe.initCause(pe);
            throw nfe;
        }
    }
    
    /**
     * Parses the number to its double representation. The US locale is used for numeric transformation.
     * 
     * @param stringValue The String containing the number representation
     * @return The double signed value represented by the string argument in decimal
     * @throws NumberFormatException if the string cannot be parsed
     */
    public static double toDouble(String stringValue) throws NumberFormatException
    {
        try
        {
            Number numberVal = formatterPerThread.get().parse(stringValue);
            return (numberVal instanceof Double) ? (Double)numberVal : Double.valueOf(numberVal.doubleValue());
        }
        catch (Exception pe)
        {
            NumberFormatException nfe = new NumberFormatException();
            nfe.initCause(pe);
            throw nfe;
        }
    }

    /**
     * Returns a String object representing the specified double.
     * The format is the U.S. number format.
     * 
     * @param inDouble The double to be converted.
     * @return The string representation of the specified double.
     */
    public static String toString(double inDouble)
    {
        // Formatting uses the same per-thread formatter, so the fraction-digit limits apply here
        // too.
        return formatterPerThread.get().format(inDouble);
    }
    
}
