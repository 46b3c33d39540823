package com.rentazo.fa.data.alert;

import com.rentazo.fa.data.CustomFieldJexlEngine;

import org.apache.commons.jexl2.Expression;
import org.apache.commons.jexl2.Interpreter;
import org.apache.commons.jexl2.JexlContext;
import org.apache.commons.jexl2.JexlException;
import org.apache.commons.jexl2.JexlInfo;
import org.apache.commons.jexl2.parser.ASTJexlScript;
import org.apache.commons.jexl2.parser.JexlNode;

/**
 * The expression engine of alert expressions: the custom field engine, making alert expressions
 * and reporting their failures as {@link AlertJexlException}s.
 */
public class AlertFormulaJexlEngine extends CustomFieldJexlEngine
{
    private static AlertFormulaJexlEngine instance;

    protected AlertFormulaJexlEngine()
    {
        super();
    }

    /**
     * @return the one engine, set up as the custom field engine is
     */
    public static synchronized AlertFormulaJexlEngine getInstance()
    {
        if (instance == null)
        {
            instance = new AlertFormulaJexlEngine();
            CustomFieldJexlEngine customFieldEngine = CustomFieldJexlEngine.getInstance();
            instance.setCache(512);
            instance.setLenient(false);
            instance.setSilent(false);
            instance.setDebug(false);
            instance.setFunctions(customFieldEngine.getFunctions());
        }
        return instance;
    }

    @Override
    protected Expression createExpression(ASTJexlScript tree, String text)
    {
        return new AlertExpressionImpl(this, text, tree);
    }

    /**
     * @throws AlertJexlException if the expression does not parse
     */
    @Override
    public Expression createExpression(String expression, JexlInfo info)
    {
        try
        {
            return super.createExpression(expression, info);
        }
        catch (AlertJexlException e)
        {
            throw e;
        }
        catch (JexlException e)
        {
            throw new AlertJexlException(e);
        }
    }

    @Override
    protected Interpreter createInterpreter(JexlContext context)
    {
        return new AlertInterpreter(context == null ? EMPTY_CONTEXT : context);
    }

    /**
     * Runs alert expressions as the custom field engine does, reporting failures as alert
     * expression failures.
     */
    protected class AlertInterpreter extends CustomFieldInterpreter
    {
        public AlertInterpreter(JexlContext context)
        {
            super(AlertFormulaJexlEngine.this, context);
        }

        @Override
        public Object interpret(JexlNode node)
        {
            try
            {
                return super.interpret(node);
            }
            catch (AlertJexlException e)
            {
                throw e;
            }
            catch (JexlException e)
            {
                throw new AlertJexlException(e);
            }
        }
    }
}
