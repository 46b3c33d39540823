package com.rentazo.fa.data;

import com.google.common.collect.ImmutableSet;

/**
 * What custom field scripts may call. The functions of CustomFieldMath that work on the symbol
 * of the field get the field name, symbol and symbol data as their first arguments; the functions
 * that keep values between evaluations or follow the cycled symbol are not allowed in fields used
 * by alerts; scripts may not reach the class loader, reflection or the process; and only the
 * listed classes may be created.
 */
public final class JexlEngineConstants
{
    public static final ImmutableSet<String> extraArgvMethodNames = ImmutableSet.of(
        "SetValue", "setvalue", "SETVALUE",
        "GetValue", "getvalue", "GETVALUE",
        "IsLastCycledSymbol", "islastcycledsymbol", "ISLASTCYCLEDSYMBOL",
        "ConvertCurrency", "convertcurrency", "CONVERTCURRENCY",
        "FormatExchangeTime", "formatexchangetime", "FORMATEXCHANGETIME",
        "getExchangeTimeZone");

    public static final ImmutableSet<String> unallowedOnAlertsMethodNames = ImmutableSet.of(
        "SetValue", "setvalue", "SETVALUE",
        "GetValue", "getvalue", "GETVALUE",
        "SetStorageSize", "setstoragesize", "SETSTORAGESIZE",
        "IsLastCycledSymbol", "islastcycledsymbol", "ISLASTCYCLEDSYMBOL",
        "GetLastCycledSymbol", "getlastcycledsymbol", "GETLASTCYCLEDSYMBOL");

    public static final ImmutableSet<String> unallowedMethodNames = ImmutableSet.of(
        "getClass", "forName", "newInstance", "getClassLoader", "loadClass",
        "getMethod", "getMethods", "getDeclaredMethod", "getDeclaredMethods",
        "getField", "getFields", "getDeclaredField", "getDeclaredFields",
        "getConstructor", "getConstructors", "getDeclaredConstructor", "getDeclaredConstructors",
        "invoke", "setAccessible", "getRuntime", "exec", "exit", "halt", "load", "loadLibrary",
        "wait", "notify", "notifyAll");

    public static final ImmutableSet<String> allowedClassNames = ImmutableSet.of(
        "java.lang.String", "java.lang.StringBuilder", "java.math.BigDecimal", "java.math.BigInteger",
        "java.util.ArrayList", "java.util.HashMap", "java.util.HashSet", "java.util.GregorianCalendar");

    private JexlEngineConstants()
    {
    }
}
