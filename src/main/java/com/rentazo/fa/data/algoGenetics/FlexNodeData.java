package com.rentazo.fa.data.algoGenetics;

import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * A flex (bespoke) algorithm destination node: its destination is the flex algorithm name, and
 * its parameter assignments set algorithm parameters, by name, to values or input parameter
 * references.
 */
public class FlexNodeData extends AGDataNode {

    private String dest;
    private ConcurrentHashMap<String, String> paramAssignments = new ConcurrentHashMap<String, String>();

    public FlexNodeData() {
    }

    public FlexNodeData(String dest) {
        super(dest, AGNodeType.DEST);
        this.dest = dest;
    }

    public String getDest() {
        return dest;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public ConcurrentMap<String, String> getParamAssignments() {
        return paramAssignments;
    }

    public void setParamAssignments(ConcurrentMap<String, String> paramAssignments) {
        this.paramAssignments = paramAssignments == null ? new ConcurrentHashMap<String, String>()
                : new ConcurrentHashMap<String, String>(paramAssignments);
    }

    /**
     * Points the assignments using the old parameter reference to the new one; a null new
     * reference drops them.
     */
    public void renameInputParameter(String oldReference, String newReference) {
        if (oldReference == null) {
            return;
        }
        for (Map.Entry<String, String> entry : paramAssignments.entrySet()) {
            if (oldReference.equals(entry.getValue())) {
                if (newReference == null) {
                    paramAssignments.remove(entry.getKey());
                } else {
                    paramAssignments.put(entry.getKey(), newReference);
                }
            }
        }
    }

    /**
     * The destination, then one line per assignment.
     */
    @Override
    public String getText() {
        StringBuilder sb = new StringBuilder(dest == null ? String.valueOf(getName()) : dest);
        for (Map.Entry<String, String> entry : paramAssignments.entrySet()) {
            sb.append("\r\n").append(entry.getKey()).append(" = ").append(entry.getValue());
        }
        return sb.toString();
    }

    /**
     * Assignments from input parameters need the parameters' values only; nothing is evaluated.
     */
    @Override
    void initializeActionMask(EnumSet<AGNodeAction> actionMask) {
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (dest == null ? 0 : dest.hashCode());
        result = 31 * result + paramAssignments.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object otherObject) {
        if (this == otherObject) {
            return true;
        }
        if (!super.equals(otherObject)) {
            return false;
        }
        FlexNodeData other = (FlexNodeData) otherObject;
        return (dest == null ? other.dest == null : dest.equals(other.dest))
                && paramAssignments.equals(other.paramAssignments);
    }
}
