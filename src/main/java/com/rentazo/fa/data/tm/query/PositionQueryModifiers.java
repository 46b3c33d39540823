/*
 * Holds an immutable set of PositionQueryModifier flags, built through Builder, that can be read
 * through two rollup accessors. The set is stored in a view template as one boolean per modifier,
 * keyed by TEMPLATE_KEY joined with the modifier's id, and loaded back the same way. Every empty
 * result shares one instance.
 */
package com.rentazo.fa.data.tm.query;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Sets;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.layout.TMLayout;
import com.rentazo.fa.data.tm.query.parameters.PositionQueryModifier;
import com.rentazo.fa.data.tm.template.TemplateBuilder;
import com.rentazo.fa.data.tm.template.TemplateLayout;

import java.util.EnumSet;
import java.util.Set;

/**
 * The options set for the position query of a view; saved with the view's template.
 */
public final class PositionQueryModifiers {

    private static final String TEMPLATE_KEY = "position_query_modifier";
    /**
     * The shared value that build() returns whenever no modifier is set.
     */
    private static final PositionQueryModifiers EMPTY = new PositionQueryModifiers(EnumSet.noneOf(PositionQueryModifier.class));

    private final Set<PositionQueryModifier> modifiers;

    private PositionQueryModifiers(Set<PositionQueryModifier> modifiers) {
        // Copies the builder's set, so later builder changes do not reach a built value.
        this.modifiers = Sets.immutableEnumSet(modifiers);
    }

    public static PositionQueryModifiers empty() {
        return EMPTY;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean isRollupAccounts() {
        return modifiers.contains(PositionQueryModifier.POS_MOD_ROLLUP_ACCOUNTS);
    }

    public boolean isRollupRefId() {
        return modifiers.contains(PositionQueryModifier.POS_MOD_ROLLUP_REFID);
    }

    /**
     * @return the options the template holds
     */
    public static PositionQueryModifiers loadTemplate(TemplateLayout templateLayout) {
        Builder builder = builder();
        for (PositionQueryModifier modifier : PositionQueryModifier.values()) {
            // Keys missing from the template read as false, so a template with none of them gives
            // EMPTY.
            builder.setModifier(modifier, templateLayout.getBoolean(BasketType.POSITION, key(modifier), false));
        }
        return builder.build();
    }

    /**
     * Writes the options into the template.
     */
    public void saveTemplate(TemplateBuilder templateBuilder) {
        for (PositionQueryModifier modifier : PositionQueryModifier.values()) {
            // False flags are written too, so a load after a save never falls back to defaults.
            templateBuilder.putBoolean(key(modifier), modifiers.contains(modifier));
        }
    }

    private static String key(PositionQueryModifier modifier) {
        // One key per modifier, made from TEMPLATE_KEY and the modifier's id with
        // TMLayout.LID_JOINER.
        return TMLayout.LID_JOINER.join(TEMPLATE_KEY, modifier.getId());
    }

    @Override
    public boolean equals(Object o) {
        // Compares content only, so EMPTY equals any other value with no flags set.
        return o == this || (o instanceof PositionQueryModifiers && modifiers.equals(((PositionQueryModifiers) o).modifiers));
    }

    @Override
    public int hashCode() {
        return modifiers.hashCode();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("modifiers", modifiers).toString();
    }

    public static final class Builder {
        private final Set<PositionQueryModifier> modifiers = EnumSet.noneOf(PositionQueryModifier.class);

        private Builder() {
        }

        public Builder setModifier(PositionQueryModifier modifier, boolean isSet) {
            if (isSet) {
                modifiers.add(modifier);
            } else {
                modifiers.remove(modifier);
            }
            return this;
        }

        public PositionQueryModifiers build() {
            // Checks the current set, so after a flag is set and then cleared, build() gives
            // EMPTY.
            return modifiers.isEmpty() ? EMPTY : new PositionQueryModifiers(modifiers);
        }
    }
}
