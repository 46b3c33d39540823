/*
 * Holds one conjunction code and joins two already-computed condition results with it; the
 * displayed labels come from the language bundle. Equality and hashing look only at the code, so
 * two instances attached to different root containers still compare equal.
 */
package com.rentazo.fa.data.algoGenetics;

import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.AlgoGeneticsLangBundle;
import com.rentazo.resources.ResourceHandler;

/**
 * The conjunction between two conditions of a property panel: AND (1) or OR (2).
 */
public class LogicData implements AGDataContent {

    private static final ResourceHandler stringBundle = Resource.getResource(AlgoGeneticsLangBundle.class);

    public static final int AND = 1;
    public static final int OR = 2;

    /**
     * Static fields initialise in textual order, so stringBundle must stay above these two lines;
     * otherwise it would still be null when the labels are looked up.
     */
    public static final String AND_LABEL = stringBundle.getString("LOD_And");
    public static final String OR_LABEL = stringBundle.getString("LOD_Or");

    static {
        AGDataNode.markTransient(LogicData.class, "rootContainer");
    }

    private int conjunction = AND;
    private transient AGDataContainer rootContainer;

    public LogicData() {
    }

    public LogicData(int conjunction) {
        this.conjunction = conjunction;
    }

    /**
     * @return 1 for AND, 2 for OR
     */
    public int getConjunction() {
        return conjunction;
    }

    public void setConjunction(int conjunction) {
        this.conjunction = conjunction;
    }

    public boolean isAnd() {
        // Any code other than 2 counts as AND, so 0 or 3 behave like AND, and toString shows them
        // with the AND label too.
        return conjunction != OR;
    }

    /**
     * Joins two results with this conjunction.
     */
    public boolean combine(boolean left, boolean right) {
        // Both results arrive already computed, so nothing is skipped: with OR, combine(false,
        // true) gives true; with AND it gives false.
        return isAnd() ? left && right : left || right;
    }

    @Override
    public void setVariableEvaluator(IVariableEvaluator resolver) {
        // a conjunction reads no values
    }

    @Override
    public AGDataContainer getRootContainer() {
        return rootContainer;
    }

    @Override
    public void setRootContainer(AGDataContainer rootContainer) {
        this.rootContainer = rootContainer;
    }

    @Override
    public String toString() {
        return conjunction == OR ? OR_LABEL : AND_LABEL;
    }

    @Override
    public int hashCode() {
        // An AND instance hashes to 32 and an OR instance to 33.
        return 31 + conjunction;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof LogicData && ((LogicData) obj).conjunction == conjunction;
    }
}
