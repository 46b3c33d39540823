package com.rentazo.fa.data.filter.localfilter;

import com.rentazo.fa.data.LongAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.alert.AlertDataModel;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * The rules of one local filter: a tree whose inner nodes are {@link BooleanOperator}s and whose
 * leaves are rules ({@link AlertDataModel}s: a field compared with a value, another field or a
 * sum), how often the filter runs, and whether only symbols that traded today pass.
 */
public class FilterRuleSet
{

    /** The volume field: a symbol with volume traded today. */
    private static final int VOLUME_FIELD = 118;
    /** How often the filter runs when not told, in seconds. */
    public static final int DEFAULT_TIME_DELAY = 60;

    private DefaultMutableTreeNode rootTreeNode;
    private int timeDelay = DEFAULT_TIME_DELAY;
    private boolean doTodaysSymsOnly;

    public DefaultMutableTreeNode getRootTreeNode()
    {
        return rootTreeNode;
    }

    public void setRootTreeNode(DefaultMutableTreeNode rootTreeNode)
    {
        this.rootTreeNode = rootTreeNode;
    }

    /**
     * How often the filter runs, in seconds.
     */
    public int getTimeDelay()
    {
        return timeDelay;
    }

    public void setTimeDelay(int timeDelay)
    {
        this.timeDelay = Math.max(0, timeDelay);
    }

    public boolean isDoTodaysSymsOnly()
    {
        return doTodaysSymsOnly;
    }

    public void setDoTodaysSymsOnly(boolean doTodaysSymsOnly)
    {
        this.doTodaysSymsOnly = doTodaysSymsOnly;
    }

    /**
     * Whether the symbol passes the rules. A rule whose field the symbol lacks fails; an operator
     * node without rules passes.
     */
    public boolean passes(SymbolData symbolData)
    {
        if (symbolData == null)
        {
            return false;
        }
        if (doTodaysSymsOnly && !hasTradedToday(symbolData))
        {
            return false;
        }
        return rootTreeNode == null || evaluate(rootTreeNode, symbolData);
    }

    private boolean evaluate(TreeNode node, SymbolData symbolData)
    {
        final Object userObject = node instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) node).getUserObject() : null;
        if (userObject instanceof AlertDataModel)
        {
            final AlertDataModel rule = (AlertDataModel) userObject;
            synchronized (rule)
            {
                rule.setSymbolData(symbolData);
                final Boolean result = new RuleTest(rule).getTestResult();
                return result != null && result;
            }
        }
        final BooleanOperator operator = userObject instanceof BooleanOperator ? (BooleanOperator) userObject
                : new BooleanOperator(BooleanOperator.AND);
        final int count = node.getChildCount();
        if (count == 0)
        {
            return true;
        }
        boolean result = operator.getOperator() == BooleanOperator.AND;
        for (int i = 0; i < count; i++)
        {
            final boolean childResult = evaluate(node.getChildAt(i), symbolData);
            result = operator.combine(result, childResult);
            // AND fails at its first failing rule, OR passes at its first passing one
            if (operator.getOperator() == BooleanOperator.AND ? !result : result)
            {
                break;
            }
        }
        return result;
    }

    private static boolean hasTradedToday(SymbolData symbolData)
    {
        final SymbolAttributeData volume = symbolData.getAttribute(VOLUME_FIELD);
        return volume instanceof LongAD && ((LongAD) volume).getLongValue() > 0;
    }
}
