/*
 * Operator node named "Set Variables" that holds an ordered list of AGVariable entries. getText
 * renders the list for display. initializeActionMask takes its mask from the AGField tokens found
 * in each variable's formula. Equality and hashing include the list, so both element order and
 * element equality count.
 */
package com.rentazo.fa.data.algoGenetics;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * This node may be used to store values in memory.
 */
public class SetVariablesNodeData extends
        AGDataNode {

    /**
     * create an empty Set Variables node
     */
    public SetVariablesNodeData(){
        super ("Set Variables", AGNodeType.OPERATOR);
    }

    /**
     * variables that will be "set" during execution
     */
    private List<AGVariable> variables = new ArrayList<AGVariable>();

    /**
     * @return variables to be "set" during execution
     */
    public List<AGVariable> getVariables() {
        // Returns the held list itself, so changes made by the caller change this node.
        return variables;
    }

    /**
     * @param variables variables to be "set" during execution
     */
    public void setVariables(List<AGVariable> variables) {
        this.variables = variables;
    }


    public String getText() {
        // An empty list renders as just the node name, because the colon is added only before the
        // first variable.
        StringBuffer sbuf = new StringBuffer(this.getName());
        int count = 0;
        for (AGVariable v:variables){
            if (count==0)
                sbuf.append (":\r\n");

            String delim="\r\n";
            // Up to three variables show "name = value" one per line; more show names only, four
            // per line, e.g. five variables a..e give "a, b, c, d", a line break, then "e".
            if (variables.size() <= 3){
                delim = "\r\n";
                sbuf.append(v.getName() + " = " + v.toString());
            }
            else
            {
                // Positions 0, 1 and 2 of each group of four take ", "; position 3 keeps the line
                // break.
                if (count % 4 < 3)
                    delim = ", ";
                sbuf.append(v.getName());
            }

            // No delimiter follows the last variable.
            if (count < variables.size()-1)
            {
                sbuf.append(delim);
            }
            count ++;
        }

        return sbuf.toString();
    }

    /**
     * @see com.rentazo.fa.data.algoGenetics.AGDataNode#initializeActionMask(java.util.EnumSet)
     */
    void initializeActionMask(EnumSet<AGNodeAction> actionMask) {
        for (AGVariable variable:variables){
            List<Object> tokens = variable.getFormula();
            // Variables with no formula add nothing to the mask; within a formula, only AGField
            // tokens affect it.
            if (tokens != null){
                for (Object tmpObject: tokens){
                    if (tmpObject instanceof AGField)
                        setMaskFromFieldData((AGField)tmpObject, actionMask);
                }
            }
        }
    }

    public int hashCode() {
        final int PRIME = 31;
        int result = super.hashCode();
        result = PRIME * result + ((this.variables == null) ? 0 : variables.hashCode());
        return result;
    }

    public boolean equals(final Object otherObject) {
        if(this == otherObject) {
            return true;
        }
        else {
            boolean result = super.equals(otherObject);
            if(result) {
                if(!(otherObject instanceof SetVariablesNodeData)) {
                    result = false;
                }
                else {
                    final SetVariablesNodeData otherNode = (SetVariablesNodeData)otherObject;
                    result = this.variables == null ? otherNode.variables == null : variables.equals(otherNode.variables);
                }
            }
            return result;
        }
    }

}
