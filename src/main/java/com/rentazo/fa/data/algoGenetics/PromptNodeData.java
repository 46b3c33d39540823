/*
 * Operator node holding a prompt text and an action type, which start as "Prompt" and no text and
 * are changed through setters or property-change events from the editor. The property names
 * "prompt-text", "Notify" and "Prompt" are handled here; every other property goes to AGDataNode.
 * Equality and hashing add the action type and prompt text to the superclass's own comparison.
 */
package com.rentazo.fa.data.algoGenetics;

import java.beans.PropertyChangeEvent;
import java.util.EnumSet;

/**
 * Operator node that prompts or notifies the user
 */
public class PromptNodeData extends AGDataNode {

    public static final String PROMPT_TYPE = "Prompt";
    public static final String NOTIFY_TYPE = "Notify";
    public static final String ERROR_TYPE = "Error";
    public static final String STALLED_NODE_CANCEL_TYPE = "StalledNodeCancel";
    public static final String STALLED_USER_CANCEL_TYPE = "StalledUserCancel";


    /**
     * The node name passed up is the PROMPT_TYPE string, so a new node is named "Prompt".
     */
    public PromptNodeData (){
        super(PROMPT_TYPE, AGNodeType.OPERATOR);
      }

    /**
     * Defaults to PROMPT_TYPE, so a node with no "Notify" event acts as a prompt.
     */
    private String actionType = PROMPT_TYPE;

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    private String promptText;

    public String getPromptText() {

        return promptText;
    }

    public void setPromptText(String prompt) {
        this.promptText = prompt;
    }

    public void propertyChange(PropertyChangeEvent evt) {
        log.debug("propertyChange=" +evt.getPropertyName());
        // The new value is cast to String, so these three properties expect a String value.
        if ( evt.getPropertyName().equals("prompt-text"))
            setPromptText((String) evt.getNewValue());
        else if ( evt.getPropertyName().equals("Notify"))
        {
            // Only the exact string "true" switches the type; "false" or any other text leaves the
            // current action type unchanged.
            if ((((String) evt.getNewValue()).equals("true")))
            {
                setActionType(NOTIFY_TYPE);
            }
        }
        else if ( evt.getPropertyName().equals("Prompt"))
        {

            if ((((String) evt.getNewValue()).equals("true")))
            {
                setActionType(PROMPT_TYPE);
            }
        }
        else super.propertyChange(evt);
    }

    /**
     * @see com.rentazo.fa.data.algoGenetics.AGDataNode#initializeActionMask(java.util.EnumSet)
     */
    void initializeActionMask(EnumSet<AGNodeAction> actionMask) {
        //this node does not need to do anything

    }

    public int hashCode() {
        final int PRIME = 31;
        int result = super.hashCode();
        // Hashes the same fields that equals compares, in null-safe form, so equal nodes hash
        // alike.
        result = PRIME * result + ((this.actionType == null) ? 0 : actionType.hashCode());
        result = PRIME * result + ((this.promptText == null) ? 0 : promptText.hashCode());
        return result;
    }

    public boolean equals(final Object otherObject) {
        if(this == otherObject) {
            return true;
        }
        else {
            boolean result = super.equals(otherObject);
            if(result) {
                if(!(otherObject instanceof PromptNodeData)) {
                    result = false;
                }
                else {
                    final PromptNodeData otherNode = (PromptNodeData)otherObject;
                    result = this.actionType == null ? otherNode.actionType == null : actionType.equals(otherNode.actionType);
                    if (result) {
                        result = this.promptText == null ? otherNode.promptText == null : promptText.equals(otherNode.promptText);
                    }
                }
            }
            return result;
        }
    }
}
