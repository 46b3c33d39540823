/*
 * Stand-in for webcab.lib.finance.options.OptionsException (a commercial option-pricing library
 * that no registry serves), written for this project from its callers.
 */
package webcab.lib.finance.options;

/**
 * Thrown when a value cannot be computed from the given inputs, such as an implied volatility for
 * a price that no volatility reaches.
 */
public class OptionsException extends Exception
{
    private static final long serialVersionUID = 1L;

    public OptionsException(String message)
    {
        super(message);
    }
}
