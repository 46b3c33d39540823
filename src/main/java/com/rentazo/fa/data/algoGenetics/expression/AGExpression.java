/*
 * Evaluates a variable's formula by recursive descent over a private copy of its token list, so
 * later edits to the caller's list do not change an existing expression. Each evaluate call
 * creates a Parser whose position cursor walks the tokens through expression, term and factor,
 * which call one another to apply precedence. Only field operands need the OperandResolver;
 * numbers and numeric text are read directly.
 */
package com.rentazo.fa.data.algoGenetics.expression;

import java.util.ArrayList;
import java.util.List;

import com.rentazo.fa.data.algoGenetics.AGEvaluationException;
import com.rentazo.fa.data.algoGenetics.AGField;

/**
 * An arithmetic formula of a sequence variable, as built in the Set Variables editor: a list of
 * tokens, each an {@link AGField} operand or one of the strings "+", "-", "*", "/", "(" and ")".
 * A string that is none of these is taken as a number.
 * <p>
 * Evaluation follows the usual precedence (multiplication and division before addition and
 * subtraction, parentheses first); a leading "-" negates.
 */
public class AGExpression {

    /**
     * Gives the value of a field operand while an expression is evaluated.
     */
    public interface OperandResolver {
        double valueOf(AGField field) throws AGEvaluationException;
    }

    private final List<Object> tokens;

    public AGExpression(List<Object> tokens) {
        // A null list becomes an empty one, which evaluate then rejects.
        this.tokens = tokens == null ? new ArrayList<Object>() : new ArrayList<Object>(tokens);
    }

    /**
     * @return the field operands of the formula, in order
     */
    public List<AGField> getFields() {
        List<AGField> fields = new ArrayList<AGField>();
        for (Object token : tokens) {
            if (token instanceof AGField) {
                fields.add((AGField) token);
            }
        }
        return fields;
    }

    /**
     * Evaluates the formula.
     *
     * @throws AGEvaluationException when the formula is malformed or an operand has no value
     */
    public double evaluate(OperandResolver resolver) throws AGEvaluationException {
        if (tokens.isEmpty()) {
            throw new AGEvaluationException("Empty formula");
        }
        // A fresh parser per call means position starts at 0 each time, so repeated evaluations do
        // not share a cursor.
        Parser parser = new Parser(resolver);
        double value = parser.expression();
        // The top-level expression stops at any token that is not "+" or "-". For "2 ) 3" it
        // returns 2 at position 1, which is less than 3 tokens, so the stray ")" is reported.
        if (parser.position < tokens.size()) {
            throw new AGEvaluationException("Unexpected '" + tokens.get(parser.position) + "' in formula " + this);
        }
        return value;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Object token : tokens) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            // A null token prints as nothing, leaving two adjacent spaces.
            sb.append(token == null ? "" : token.toString().trim());
        }
        return sb.toString();
    }

    @Override
    public int hashCode() {
        return tokens.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof AGExpression && tokens.equals(((AGExpression) obj).tokens);
    }

    /**
     * Returns the trimmed symbol, so " * " counts as "*". Any other value returns null, including
     * the string "5" or a field, and factor then treats it as an operand.
     */
    private static String operator(Object token) {
        if (token instanceof String) {
            String text = ((String) token).trim();
            if (text.equals("+") || text.equals("-") || text.equals("*") || text.equals("/")
                    || text.equals("(") || text.equals(")")) {
                return text;
            }
        }
        return null;
    }

    /**
     * Recursive descent over the tokens: expression = term (("+"|"-") term)*, term = factor
     * (("*"|"/") factor)*, factor = "-" factor | "(" expression ")" | operand.
     */
    private final class Parser {
        private final OperandResolver resolver;
        int position;

        Parser(OperandResolver resolver) {
            this.resolver = resolver;
        }

        double expression() throws AGEvaluationException {
            // Each loop pass folds the next term into the running value, making subtraction
            // left-associative: "8 - 3 - 2" gives (8 - 3) - 2 = 3.
            double value = term();
            while (position < tokens.size()) {
                String op = operator(tokens.get(position));
                if ("+".equals(op)) {
                    position++;
                    value += term();
                } else if ("-".equals(op)) {
                    position++;
                    value -= term();
                } else {
                    break;
                }
            }
            return value;
        }

        double term() throws AGEvaluationException {
            // Terms bind tighter than sums. For "2 + 3 * 4", the first term returns 2 at "+"; the
            // next term computes 3 * 4 = 12, so the result is 14.
            double value = factor();
            while (position < tokens.size()) {
                String op = operator(tokens.get(position));
                if ("*".equals(op)) {
                    position++;
                    value *= factor();
                } else if ("/".equals(op)) {
                    position++;
                    double divisor = factor();
                    // Without this check, double division by zero would yield infinity or NaN
                    // instead of an error.
                    if (divisor == 0.0) {
                        throw new AGEvaluationException("Division by zero in formula " + AGExpression.this);
                    }
                    value /= divisor;
                } else {
                    break;
                }
            }
            return value;
        }

        double factor() throws AGEvaluationException {
            // Reached when an operator has nothing after it, as in "2 +".
            if (position >= tokens.size()) {
                throw new AGEvaluationException("Incomplete formula " + AGExpression.this);
            }
            Object token = tokens.get(position++);
            String op = operator(token);
            // Unary minus recurses into factor, so "- - 3" gives 3 and "- 2 * 3" gives (-2) * 3 =
            // -6.
            if ("-".equals(op)) {
                return -factor();
            }
            if ("(".equals(op)) {
                // The "(" token has already been consumed; the inner expression stops at ")",
                // which is then checked and skipped.
                double value = expression();
                if (position >= tokens.size() || !")".equals(operator(tokens.get(position)))) {
                    throw new AGEvaluationException("Missing ')' in formula " + AGExpression.this);
                }
                position++;
                return value;
            }
            // Covers "*", "/", "+" or ")" in operand position, e.g. a formula starting with "*" or
            // "( )".
            if (op != null) {
                throw new AGEvaluationException("Unexpected '" + op + "' in formula " + AGExpression.this);
            }
            if (token instanceof AGField) {
                if (resolver == null) {
                    throw new AGEvaluationException("No value for " + token);
                }
                return resolver.valueOf((AGField) token);
            }
            if (token instanceof Number) {
                return ((Number) token).doubleValue();
            }
            try {
                // Any remaining token is parsed as text; non-numeric text throws, with the
                // NumberFormatException kept as the cause.
                return Double.parseDouble(String.valueOf(token).trim());
            } catch (NumberFormatException e) {
                throw new AGEvaluationException("Not a number: " + token, e);
            }
        }
    }
}
