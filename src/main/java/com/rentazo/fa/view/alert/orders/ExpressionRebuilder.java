/*
 * Regenerates source text from a JEXL parse tree by a recursive walk that appends each node's
 * syntax to one StringBuilder, and records the start and end offsets of one marked node in that
 * text. debug resets the buffer and offsets, climbs to the tree's root and writes it; data, start
 * and end then describe that run until the next debug call overwrites them. write wraps every node
 * visit to note the marked node's span, while writeNode picks the syntax for each node class and
 * uses the helper methods for lists of children. Offsets refer to the rebuilt text, which can
 * differ in spacing and quoting from what was typed.
 */
package com.rentazo.fa.view.alert.orders;

import org.apache.commons.jexl2.parser.ASTAdditiveNode;
import org.apache.commons.jexl2.parser.ASTAdditiveOperator;
import org.apache.commons.jexl2.parser.ASTAndNode;
import org.apache.commons.jexl2.parser.ASTArrayAccess;
import org.apache.commons.jexl2.parser.ASTArrayLiteral;
import org.apache.commons.jexl2.parser.ASTAssignment;
import org.apache.commons.jexl2.parser.ASTBitwiseAndNode;
import org.apache.commons.jexl2.parser.ASTBitwiseComplNode;
import org.apache.commons.jexl2.parser.ASTBitwiseOrNode;
import org.apache.commons.jexl2.parser.ASTBitwiseXorNode;
import org.apache.commons.jexl2.parser.ASTBlock;
import org.apache.commons.jexl2.parser.ASTConstructorNode;
import org.apache.commons.jexl2.parser.ASTDivNode;
import org.apache.commons.jexl2.parser.ASTEQNode;
import org.apache.commons.jexl2.parser.ASTERNode;
import org.apache.commons.jexl2.parser.ASTEmptyFunction;
import org.apache.commons.jexl2.parser.ASTFalseNode;
import org.apache.commons.jexl2.parser.ASTForeachStatement;
import org.apache.commons.jexl2.parser.ASTFunctionNode;
import org.apache.commons.jexl2.parser.ASTGENode;
import org.apache.commons.jexl2.parser.ASTGTNode;
import org.apache.commons.jexl2.parser.ASTIfStatement;
import org.apache.commons.jexl2.parser.ASTJexlScript;
import org.apache.commons.jexl2.parser.ASTLENode;
import org.apache.commons.jexl2.parser.ASTLTNode;
import org.apache.commons.jexl2.parser.ASTMapEntry;
import org.apache.commons.jexl2.parser.ASTMapLiteral;
import org.apache.commons.jexl2.parser.ASTMethodNode;
import org.apache.commons.jexl2.parser.ASTModNode;
import org.apache.commons.jexl2.parser.ASTMulNode;
import org.apache.commons.jexl2.parser.ASTNENode;
import org.apache.commons.jexl2.parser.ASTNRNode;
import org.apache.commons.jexl2.parser.ASTNotNode;
import org.apache.commons.jexl2.parser.ASTNullLiteral;
import org.apache.commons.jexl2.parser.ASTOrNode;
import org.apache.commons.jexl2.parser.ASTReference;
import org.apache.commons.jexl2.parser.ASTReferenceExpression;
import org.apache.commons.jexl2.parser.ASTReturnStatement;
import org.apache.commons.jexl2.parser.ASTSizeFunction;
import org.apache.commons.jexl2.parser.ASTSizeMethod;
import org.apache.commons.jexl2.parser.ASTStringLiteral;
import org.apache.commons.jexl2.parser.ASTTernaryNode;
import org.apache.commons.jexl2.parser.ASTTrueNode;
import org.apache.commons.jexl2.parser.ASTUnaryMinusNode;
import org.apache.commons.jexl2.parser.ASTVar;
import org.apache.commons.jexl2.parser.ASTWhileStatement;
import org.apache.commons.jexl2.parser.JexlNode;

/**
 * Writes a JEXL expression's text back out from its parse tree, and notes where one node of the
 * tree (the cause of an error) lands in that text, so the editor can select it. Operators are
 * written with single spaces around them, so the text is the expression in a normal layout.
 */
public class ExpressionRebuilder
{
    /**
     * Holds the text of the current run only, as debug empties it first.
     */
    private final StringBuilder builder = new StringBuilder();
    /**
     * Compared by identity in write; debug replaces whatever the constructor was given.
     */
    private JexlNode cause;
    /**
     * start and end stay 0 when the node is not found; end is exclusive, being the buffer length
     * just after the node.
     */
    private int start = 0;
    private int end = 0;
    private boolean found = false;

    /**
     * @param cause the node whose place in the text is wanted
     */
    public ExpressionRebuilder(JexlNode cause)
    {
        this.cause = cause;
    }

    /**
     * Rebuilds the whole expression the node belongs to, marking the node.
     *
     * @return true when the node was found in the rebuilt text
     */
    public boolean debug(JexlNode node)
    {
        // Every field is reset so nothing from an earlier run leaks into this result, including
        // after a null node.
        cause = node;
        builder.setLength(0);
        start = 0;
        end = 0;
        found = false;
        if (node == null)
        {
            return false;
        }
        JexlNode root = node;
        // Climbing to the root writes the whole expression, so the span can be shown in its full
        // context rather than for the node alone.
        while (root.jjtGetParent() != null)
        {
            root = root.jjtGetParent();
        }
        write(root);
        return found;
    }

    /** The rebuilt text. */
    public String data()
    {
        return builder.toString();
    }

    /** Where the marked node starts in the rebuilt text. */
    public int start()
    {
        return start;
    }

    /** Where the marked node ends in the rebuilt text. */
    public int end()
    {
        return end;
    }

    private void write(JexlNode node)
    {
        // An identity test, so a node that merely looks the same elsewhere in the tree is not
        // marked.
        boolean marked = (node == cause);
        if (marked)
        {
            // Example: for a > b with b's reference marked, the builder holds "a > ", four
            // characters, when b starts, so start is 4 and end is 5.
            start = builder.length();
        }
        writeNode(node);
        if (marked)
        {
            end = builder.length();
            found = true;
        }
    }

    private void writeNode(JexlNode node)
    {
        // Every branch recurses through write, never writeNode directly, so a marked node at any
        // depth is caught.
        int count = node.jjtGetNumChildren();
        if (node instanceof ASTJexlScript)
        {
            // A script is a flat list of statements with nothing around it.
            writeStatements(node, 0);
        }
        else if (node instanceof ASTBlock)
        {
            builder.append("{ ");
            writeStatements(node, 0);
            builder.append(" }");
        }
        else if (node instanceof ASTAssignment)
        {
            writeInfix(node, " = ");
        }
        else if (node instanceof ASTVar)
        {
            builder.append("var ").append(node.image);
        }
        else if (node instanceof ASTIfStatement)
        {
            builder.append("if (");
            write(node.jjtGetChild(0));
            builder.append(") ");
            // The then and else branches are optional children; the child count decides which are
            // written.
            if (count > 1)
            {
                write(node.jjtGetChild(1));
            }
            if (count > 2)
            {
                builder.append(" else ");
                write(node.jjtGetChild(2));
            }
        }
        else if (node instanceof ASTWhileStatement)
        {
            builder.append("while (");
            write(node.jjtGetChild(0));
            builder.append(") ");
            if (count > 1)
            {
                write(node.jjtGetChild(1));
            }
        }
        else if (node instanceof ASTForeachStatement)
        {
            builder.append("for (");
            // Child 0 is the loop variable, child 1 the collection and child 2 the optional body.
            write(node.jjtGetChild(0));
            builder.append(" : ");
            write(node.jjtGetChild(1));
            builder.append(") ");
            if (count > 2)
            {
                write(node.jjtGetChild(2));
            }
        }
        else if (node instanceof ASTReturnStatement)
        {
            builder.append("return ");
            writeChildren(node, 0, ", ");
        }
        else if (node instanceof ASTOrNode)
        {
            writeInfix(node, " || ");
        }
        else if (node instanceof ASTAndNode)
        {
            writeInfix(node, " && ");
        }
        else if (node instanceof ASTBitwiseOrNode)
        {
            writeInfix(node, " | ");
        }
        else if (node instanceof ASTBitwiseXorNode)
        {
            writeInfix(node, " ^ ");
        }
        else if (node instanceof ASTBitwiseAndNode)
        {
            writeInfix(node, " & ");
        }
        else if (node instanceof ASTEQNode)
        {
            writeInfix(node, " == ");
        }
        else if (node instanceof ASTNENode)
        {
            writeInfix(node, " != ");
        }
        else if (node instanceof ASTERNode)
        {
            writeInfix(node, " =~ ");
        }
        else if (node instanceof ASTNRNode)
        {
            writeInfix(node, " !~ ");
        }
        else if (node instanceof ASTGTNode)
        {
            writeInfix(node, " > ");
        }
        else if (node instanceof ASTGENode)
        {
            writeInfix(node, " >= ");
        }
        else if (node instanceof ASTLTNode)
        {
            writeInfix(node, " < ");
        }
        else if (node instanceof ASTLENode)
        {
            writeInfix(node, " <= ");
        }
        else if (node instanceof ASTMulNode)
        {
            writeInfix(node, " * ");
        }
        else if (node instanceof ASTDivNode)
        {
            writeInfix(node, " / ");
        }
        else if (node instanceof ASTModNode)
        {
            writeInfix(node, " % ");
        }
        else if (node instanceof ASTAdditiveNode)
        {
            // The operands alternate with ASTAdditiveOperator nodes holding "+" or "-".
            for (int i = 0; i < count; i++)
            {
                // Children a, +, b come out as a + b, because a space goes between every pair of
                // children, operator nodes included.
                if (i > 0)
                {
                    builder.append(' ');
                }
                write(node.jjtGetChild(i));
            }
        }
        else if (node instanceof ASTAdditiveOperator)
        {
            // The operator's image is written bare; the enclosing additive loop supplies the
            // spaces.
            builder.append(node.image);
        }
        else if (node instanceof ASTNotNode)
        {
            builder.append('!');
            write(node.jjtGetChild(0));
        }
        else if (node instanceof ASTUnaryMinusNode)
        {
            builder.append('-');
            write(node.jjtGetChild(0));
        }
        else if (node instanceof ASTBitwiseComplNode)
        {
            builder.append('~');
            write(node.jjtGetChild(0));
        }
        else if (node instanceof ASTTernaryNode)
        {
            // Three children form the full conditional; two form the short ?: form, condition then
            // fallback.
            write(node.jjtGetChild(0));
            if (count > 2)
            {
                builder.append(" ? ");
                write(node.jjtGetChild(1));
                builder.append(" : ");
                write(node.jjtGetChild(2));
            }
            else
            {
                builder.append(" ?: ");
                write(node.jjtGetChild(1));
            }
        }
        else if (node instanceof ASTReferenceExpression)
        {
            // The only place parentheses are written: child 0 is the inner expression and any
            // later children are indexes.
            builder.append('(');
            write(node.jjtGetChild(0));
            builder.append(')');
            writeIndexes(node, 1);
        }
        else if (node instanceof ASTReference)
        {
            // A reference is a chain of parts joined by dots, as in obj.foo(x).
            writeChildren(node, 0, ".");
        }
        else if (node instanceof ASTArrayAccess)
        {
            // Child 0 is the object and each later child one bracketed index, as in a[0][1].
            write(node.jjtGetChild(0));
            writeIndexes(node, 1);
        }
        else if (node instanceof ASTSizeMethod)
        {
            builder.append("size()");
        }
        else if (node instanceof ASTMethodNode)
        {
            // Child 0 is the method name and the rest are its arguments.
            write(node.jjtGetChild(0));
            builder.append('(');
            writeChildren(node, 1, ", ");
            builder.append(')');
        }
        else if (node instanceof ASTFunctionNode)
        {
            // Children 0 and 1 are written as ns:name, and the arguments start at child 2.
            write(node.jjtGetChild(0));
            builder.append(':');
            write(node.jjtGetChild(1));
            builder.append('(');
            writeChildren(node, 2, ", ");
            builder.append(')');
        }
        else if (node instanceof ASTSizeFunction)
        {
            builder.append("size(");
            writeChildren(node, 0, ", ");
            builder.append(')');
        }
        else if (node instanceof ASTEmptyFunction)
        {
            builder.append("empty(");
            writeChildren(node, 0, ", ");
            builder.append(')');
        }
        else if (node instanceof ASTConstructorNode)
        {
            builder.append("new(");
            writeChildren(node, 0, ", ");
            builder.append(')');
        }
        else if (node instanceof ASTArrayLiteral)
        {
            // Elements are separated by commas, with a space inside each bracket.
            builder.append("[ ");
            writeChildren(node, 0, ", ");
            builder.append(" ]");
        }
        else if (node instanceof ASTMapLiteral)
        {
            builder.append("{ ");
            writeChildren(node, 0, ", ");
            builder.append(" }");
        }
        else if (node instanceof ASTMapEntry)
        {
            // Key and value are joined by a colon with a space on each side.
            writeInfix(node, " : ");
        }
        else if (node instanceof ASTStringLiteral)
        {
            builder.append('\'');
            // Backslashes are doubled before quotes are escaped; in the other order the backslash
            // put before a quote would be doubled as well. Example: it's becomes 'it\'s' and a\b
            // becomes 'a\\b'.
            builder.append(node.image.replace("\\", "\\\\").replace("'", "\\'"));
            builder.append('\'');
        }
        else if (node instanceof ASTTrueNode)
        {
            builder.append("true");
        }
        else if (node instanceof ASTFalseNode)
        {
            builder.append("false");
        }
        else if (node instanceof ASTNullLiteral)
        {
            builder.append("null");
        }
        else if (node.image != null)
        {
            // Identifiers and number literals keep the text they were read from.
            builder.append(node.image);
        }
        else
        {
            // Nodes with no case of their own and no image are written as their children joined by
            // single spaces; such a node without children writes nothing.
            writeChildren(node, 0, " ");
        }
    }

    /**
     * Statements are separated by "; ".
     */
    private void writeStatements(JexlNode node, int from)
    {
        // Example: statements a = 1 and b give "a = 1; b", with nothing after the last.
        writeChildren(node, from, "; ");
    }

    private void writeInfix(JexlNode node, String operator)
    {
        // With more than two children the operator repeats between each, as in a && b && c.
        writeChildren(node, 0, operator);
    }

    private void writeChildren(JexlNode node, int from, String separator)
    {
        // Children before from are skipped because the caller writes them itself; the separator
        // goes only between written children, so zero or one child adds none.
        for (int i = from; i < node.jjtGetNumChildren(); i++)
        {
            if (i > from)
            {
                builder.append(separator);
            }
            write(node.jjtGetChild(i));
        }
    }

    private void writeIndexes(JexlNode node, int from)
    {
        // Each child from from onward is bracketed separately, one index per pair of brackets.
        for (int i = from; i < node.jjtGetNumChildren(); i++)
        {
            builder.append('[');
            write(node.jjtGetChild(i));
            builder.append(']');
        }
    }
}
