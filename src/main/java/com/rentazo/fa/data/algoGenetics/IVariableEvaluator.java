package com.rentazo.fa.data.algoGenetics;

/**
 * Resolves the variables set by Set Variables nodes while a sequence runs.
 */
public interface IVariableEvaluator {

    /**
     * @param name the variable name, with or without the "$" macro prefix
     * @return the value of the variable: an {@link AGExpression} for a variable that is evaluated
     *         when referenced, otherwise its value (a Number or a String); null when unknown
     */
    Object getVariable(String name);
}
