/*
 * Extends the JEXL expression class so callers can learn which variable paths a script refers to.
 * The parsed tree is flattened in depth-first pre-order. Each reference node's named children,
 * excluding string literals, are joined with dots, and the paths are returned deduplicated in
 * first-seen order.
 */
package com.rentazo.fa.data;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.jexl2.ExpressionImpl;
import org.apache.commons.jexl2.JexlEngine;
import org.apache.commons.jexl2.parser.ASTJexlScript;
import org.apache.commons.jexl2.parser.ASTReference;
import org.apache.commons.jexl2.parser.ASTStringLiteral;
import org.apache.commons.jexl2.parser.JexlNode;

public class CustomFieldExpressionImpl extends ExpressionImpl {

    protected CustomFieldExpressionImpl(JexlEngine engine, String expr, ASTJexlScript ref) {
        super(engine, expr, ref);
    }

    /**
     * A reference whose named children are a and b yields "a.b". A path found twice is kept once,
     * at its first position.
     */
    public ArrayList<String> getFieldList() {
        ArrayList<String> fields = new ArrayList<>();
        ArrayList<JexlNode> flatScript = flatten(script);

        for (JexlNode node : flatScript) {
            if (node instanceof ASTReference && node.jjtGetNumChildren() > 0) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < node.jjtGetNumChildren(); i++) {
                    JexlNode child = node.jjtGetChild(i);
                    // String literal children, such as quoted keys, are skipped, so only
                    // identifier images form the path.
                    if (child.image != null && !(child instanceof ASTStringLiteral)) {
                        if (sb.length() > 0) {
                            sb.append('.');
                        }
                        sb.append(child.image);
                    }
                }
                if (sb.length() > 0) {
                    String addString = sb.toString();
                    if (!fields.contains(addString)) {
                        fields.add(sb.toString());
                    }
                }
            }
        }

        return fields;
    }

    private ArrayList<JexlNode> flatten(JexlNode node) {
        ArrayList<JexlNode> list = new ArrayList<>();
        flatten(list, node);
        return list;
    }

    /**
     * Adds the node before its children. Recursion depth equals tree depth.
     */
    private void flatten(List<JexlNode> list, JexlNode node) {
        int nc = node.jjtGetNumChildren();
        list.add(node);
        for (int c = 0; c < nc; c += 1) {
            flatten(list, node.jjtGetChild(c));
        }
    }

}
