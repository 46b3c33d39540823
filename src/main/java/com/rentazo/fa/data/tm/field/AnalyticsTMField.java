/*
 * A trade manager field that also holds an int transport type, which its builder collects
 * alongside the shared field values before build() hands the builder to the constructor.
 */
package com.rentazo.fa.data.tm.field;

/**
 * A column of a field of the analytics service. Its transport type tells which message field
 * carries its values.
 */
public class AnalyticsTMField extends TMField {

    private static final long serialVersionUID = 1L;

    /**
     * Copied once from the builder; 0 if transType was never called.
     */
    private final int transType;

    protected AnalyticsTMField(AnalyticsTMFieldBuilder builder) {
        super(builder);
        this.transType = builder.transType;
    }

    public int getTransType() {
        return transType;
    }

    @Override
    public String toDebugString() {
        // Appends the transport type to TMField's text, so a value of 3 adds "[transType=3]".
        return super.toDebugString() + "[transType=" + transType + "]";
    }

    public static class AnalyticsTMFieldBuilder extends AbstractField.Builder<AnalyticsTMFieldBuilder> {

        private int transType;

        public AnalyticsTMFieldBuilder(Integer id) {
            super(id);
        }

        public AnalyticsTMFieldBuilder transType(int transType) {
            this.transType = transType;
            return this;
        }

        @Override
        protected AnalyticsTMFieldBuilder self() {
            // Lets the inherited setters return this subclass, so transType can follow them in one
            // chain.
            return this;
        }

        @Override
        public AnalyticsTMField build() {
            return new AnalyticsTMField(this);
        }
    }
}
