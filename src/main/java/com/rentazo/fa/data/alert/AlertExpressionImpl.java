/*
 * Reads an alert formula parsed by JEXL back into its parts: the comparison operator at the root,
 * the left operand, the right-hand field, an optional arithmetic operator, and the right-hand
 * numeric value. Every accessor starts from the first child of the parsed script and, for
 * operands, expects a comparison node with exactly two children; other shapes give null, and the
 * operand accessors also print a warning. Operand text comes from node images, which hold
 * identifier names and number literal text. A recursive dump prints the tree for inspection.
 */
package com.rentazo.fa.data.alert;

import com.rentazo.fa.data.CustomFieldExpressionImpl;
import com.rentazo.util.StringOut;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import org.apache.commons.jexl2.JexlEngine;
import org.apache.commons.jexl2.parser.ASTAdditiveNode;
import org.apache.commons.jexl2.parser.ASTDivNode;
import org.apache.commons.jexl2.parser.ASTEQNode;
import org.apache.commons.jexl2.parser.ASTGENode;
import org.apache.commons.jexl2.parser.ASTGTNode;
import org.apache.commons.jexl2.parser.ASTIdentifier;
import org.apache.commons.jexl2.parser.ASTJexlScript;
import org.apache.commons.jexl2.parser.ASTLENode;
import org.apache.commons.jexl2.parser.ASTLTNode;
import org.apache.commons.jexl2.parser.ASTModNode;
import org.apache.commons.jexl2.parser.ASTMulNode;
import org.apache.commons.jexl2.parser.ASTNENode;
import org.apache.commons.jexl2.parser.ASTNumberLiteral;
import org.apache.commons.jexl2.parser.ASTReference;
import org.apache.commons.jexl2.parser.ASTUnaryMinusNode;
import org.apache.commons.jexl2.parser.JexlNode;

public class AlertExpressionImpl extends CustomFieldExpressionImpl {
    /**
     * Script passed to the constructor, kept here to reach its variable scope.
     */
    ASTJexlScript ref;

    protected AlertExpressionImpl(JexlEngine engine, String expr, ASTJexlScript ref) {
        super(engine, expr, ref);
        this.ref = ref;
    }

    public ASTJexlScript getScript() {
        return script;
    }

    public JexlEngine.Scope getScope() {
        return ref.getScope();
    }

    public JexlNode getRoot() {
        // First top-level node, the formula's statement; the accessors below treat it as the
        // comparison.
        return script.jjtGetChild(0);
    }

    public String getCondition() {
        String condition = null;
        // Maps the root node type to its operator text; any other root, such as plain arithmetic,
        // gives null.
        JexlNode rootNode = script.jjtGetChild(0);
        if (rootNode != null) {
            if (rootNode instanceof ASTGTNode) {
                condition = ">";
            } else if (rootNode instanceof ASTGENode) {
                condition = ">=";
            } else if (rootNode instanceof ASTLTNode) {
                condition = "<";
            } else if (rootNode instanceof ASTLENode) {
                condition = "<=";
            } else if (rootNode instanceof ASTEQNode) {
                condition = "==";
            } else if (rootNode instanceof ASTNENode) {
                condition = "!=";
            }
        }
        return condition;
    }

    /**
     * Returns the comparison's left operand (child 0) as text: a dotted reference, an identifier
     * name, or a number literal's text.
     */
    public String getCustomFieldLeft() {
        String value = null;
        JexlNode rootNode = script.jjtGetChild(0);
        if (rootNode != null) {
            int childCount = rootNode.jjtGetNumChildren();
            if (childCount == 2) {
                // the root will be >, =, <, >=, <=
                JexlNode right = rootNode.jjtGetChild(0);
                if (right instanceof ASTReference) {
                    String reference = "";
                    int refChildCount = right.jjtGetNumChildren();
                    // Joins the reference's child images with '.', e.g. children "quote" and
                    // "last" give "quote.last"; a child without an image still gets its separator.
                    for (int i = 0; i < refChildCount; i++) {
                        JexlNode child = right.jjtGetChild(i);
                        if (child.image != null) {
                            reference += child.image;
                        }
                        if (i < (refChildCount - 1)) {
                            reference += ".";
                        }
                    }
                    value = reference;
                } else if (right instanceof ASTIdentifier) {
                    JexlNode child = right.jjtGetChild(0);
                    if (child.image != null) {
                        value = child.image;
                    }
                } else if (right instanceof ASTNumberLiteral) {
                    if (right.image != null) {
                        value = right.image;
                    }
                }
            } else {
                StringOut.println("Warning: Invalid number of nodes");
            }
        } else {
            StringOut.println("Warning: the root JEXL node is null");
        }
        return value;
    }

    /**
     * Same as getCustomFieldLeft for the right operand, except that for an arithmetic right side
     * such as "Bid * 1.05" only the first operand, "Bid", is returned.
     */
    public String getCustomFieldRight() {
        String value = null;
        JexlNode rootNode = script.jjtGetChild(0);
        if (rootNode != null) {
            int childCount = rootNode.jjtGetNumChildren();
            if (childCount == 2) {
                // the root will be >, =, <, >=, <=
                JexlNode right = rootNode.jjtGetChild(1);
                if (right instanceof ASTReference) {
                    String reference = "";
                    int refChildCount = right.jjtGetNumChildren();
                    for (int i = 0; i < refChildCount; i++) {
                        JexlNode child = right.jjtGetChild(i);
                        if (child.image != null) {
                            reference += child.image;
                        }
                        if (i < (refChildCount - 1)) {
                            reference += ".";
                        }
                    }
                    value = reference;
                } else if (right instanceof ASTIdentifier) {
                    JexlNode child = right.jjtGetChild(0);
                    if (child.image != null) {
                        value = child.image;
                    }
                } else if (right instanceof ASTNumberLiteral) {
                    if (right.image != null) {
                        value = right.image;
                    }
                } else if (right instanceof ASTMulNode // *
                        || right instanceof ASTDivNode // /
                        || right instanceof ASTAdditiveNode) {// + -
                    // the field is the first operand
                    JexlNode child = right.jjtGetChild(0);
                    value = getImage(child);
                }
            } else {
                StringOut.println("Warning: Custom Alerts only support a single operation on the right side");
            }
        } else {
            StringOut.println("Warning: the root JEXL node is null");
        }
        return value;
    }

    /**
     * Returns "*" or "/" from the node type; for + and - the operator is read from the image of
     * the additive node's second child. A plain operand or a modulo node leaves the result null.
     */
    public String getCustomOperatorRight() {
        String value = null;
        JexlNode rootNode = script.jjtGetChild(0);
        if (rootNode != null) {
            int childCount = rootNode.jjtGetNumChildren();
            if (childCount == 2) {
                JexlNode right = rootNode.jjtGetChild(1);
                if (right instanceof ASTMulNode) {
                    value = "*";
                } else if (right instanceof ASTDivNode) {
                    value = "/";
                } else if (right instanceof ASTAdditiveNode) {
                    JexlNode child = right.jjtGetChild(1);
                    value = child.image;
                } else if (right instanceof ASTModNode) {
                    System.out.println();
                }
            } else {
                StringOut.println("Warning: Custom Alerts only support a single operation on the right side");
            }
        } else {
            StringOut.println("Warning: the root JEXL node is null");
        }

        return value;
    }

    /**
     * Parses the right-hand value with English number rules, e.g. "-1.5" gives -1.5; a missing
     * value or a parse error yields 0.0, the latter after printing the exception.
     */
    public double getCustomValueRightDouble() {
        String value = this.getCustomValueRight();
        double number = 0.0;
        if (value != null && !value.isEmpty()) {
            try {
                number = NumberFormat.getNumberInstance(Locale.ENGLISH).parse(value).doubleValue();
            } catch (ParseException pe) {
                StringOut.printException(pe);
            }
        }
        return number;
    }

    /**
     * Returns the numeric text on the right: the last operand of an arithmetic node, a bare
     * literal, or a literal under a unary minus with '-' prepended, so "x > -3" gives "-3".
     */
    public String getCustomValueRight() {
        String value = null;
        JexlNode rootNode = script.jjtGetChild(0);
        if (rootNode != null) {
            int childCount = rootNode.jjtGetNumChildren();
            if (childCount == 2) {
                // the root will be >, =, <, >=, <=
                JexlNode right = rootNode.jjtGetChild(1);
                if (right instanceof ASTMulNode // *
                        || right instanceof ASTDivNode // /
                        || right instanceof ASTAdditiveNode) {// + -
                    // the value is the second operand and must be a number literal
                    JexlNode child = right.jjtGetChild(right.jjtGetNumChildren() - 1);
                    if (child instanceof ASTNumberLiteral) {
                        value = getImage(child);
                    } else {
                        StringOut.println("Warning: Custom alert need a value after the right side operator");
                    }
                } else if (right instanceof ASTNumberLiteral) {
                    value = getImage(right);
                } else if (right instanceof ASTUnaryMinusNode) {
                    // a negative number is a unary minus over the number literal
                    JexlNode child = right.jjtGetChild(0);
                    if (child instanceof ASTNumberLiteral) {
                        value = "-" + getImage(child);
                    }
                }
            } else {
                StringOut.println("Warning: Custom Alerts only support a single operation on the right side");
            }
        } else {
            StringOut.println("Warning: the root JEXL node is null");
        }
        return value;
    }

    /**
     * Reduces one operand node to text: the first child's image for references and identifiers,
     * the node's own image for number literals, and null for anything else; a dotted reference
     * keeps only its first part here.
     */
    private String getImage(JexlNode node) {
        String image = null;
        if (node instanceof ASTReference) {
            JexlNode child = node.jjtGetChild(0);
            if (child.image != null) {
                image = child.image;
            }
        } else if (node instanceof ASTIdentifier) {
            JexlNode child = node.jjtGetChild(0);
            if (child.image != null) {
                image = child.image;
            }
        } else if (node instanceof ASTNumberLiteral) {
            if (node.image != null) {
                image = node.image;
            }
        }
        return image;
    }

    /**
     * Parses a formula with the shared alert engine and dumps every top-level node tree; the cast
     * requires that engine to produce AlertExpressionImpl instances.
     */
    @SuppressWarnings("unused")
    private void printRawNodes(String formula) {
        AlertExpressionImpl exp = (AlertExpressionImpl) AlertFormulaJexlEngine.getInstance().createExpression(formula);
        ASTJexlScript script = exp.getScript();
        int childCount = script.jjtGetNumChildren();
        for (int i = 0; i < childCount; i++) {
            JexlNode node = script.jjtGetChild(i);
            rawDumpLevel(node, 0);
        }
    }

    private void rawDumpLevel(JexlNode rootNode, int level) {
        // prints the node tree, one node per line, indented by depth
        String spaces = "";
        for (int s = 0; s < level; s++) {
            spaces += " ";
        }
        // Each line shows depth-many spaces, the depth, the node class name and any non-empty
        // image, e.g. "  2 ASTNumberLiteral 5".
        System.out.print(spaces + level + " " + rootNode.getClass().getSimpleName());
        if (rootNode.image != null && !rootNode.image.isEmpty()) {
            System.out.println(" " + rootNode.image);
        } else {
            System.out.println();
        }
        int childCount = rootNode.jjtGetNumChildren();
        for (int i = 0; i < childCount; i++) {
            JexlNode node = rootNode.jjtGetChild(i);
            rawDumpLevel(node, level + 1);
        }
    }
}
