package com.rentazo.fa.data.tm.template;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.tm.BasketType;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * The kinds of templates, each shared by the views of its baskets. The layout id names the kind in
 * the ids of its templates (prefix::layoutId::name).
 */
public enum TemplateType {
    PORTFOLIO_TARGET("ptarget", BasketType.PORTFOLIO, BasketType.TARGETS),
    ORDERS("orders", BasketType.ORDERS),
    POSITION("position", BasketType.POSITION),
    OVERVIEW("overview", BasketType.OVERVIEW),
    TASKS("tasks", BasketType.TASKS),
    MLS_CHILD("mls_child", BasketType.MLS_CHILD);

    private final String layoutId;
    private final ImmutableList<BasketType> basketTypes;

    TemplateType(String layoutId, BasketType... basketTypes) {
        this.layoutId = layoutId;
        this.basketTypes = ImmutableList.copyOf(basketTypes);
    }

    /**
     * @return the id of the kind in template ids
     */
    public String toLayoutId() {
        return layoutId;
    }

    /**
     * @return the ids of the baskets of the kind, which name their template collections
     */
    public Stream<String> getLayoutIds() {
        return basketTypes.stream().map(BasketType::toLowerCase);
    }

    public List<BasketType> getBasketTypes() {
        return basketTypes;
    }

    /**
     * @return the baskets whose views share the templates of the kind
     */
    public Stream<BasketType> stream() {
        return basketTypes.stream();
    }

    /**
     * @return the kind of the name or layout id, in any case
     */
    public static Optional<TemplateType> fromString(String text) {
        if (text == null) {
            return Optional.empty();
        }
        String trimmed = text.trim();
        return Arrays.stream(values())
                .filter(t -> t.name().equalsIgnoreCase(trimmed) || t.layoutId.equalsIgnoreCase(trimmed))
                .findFirst();
    }

    /**
     * @return the kind of templates the views of the basket use
     */
    public static Optional<TemplateType> fromBasketType(BasketType basketType) {
        return Arrays.stream(values()).filter(t -> t.basketTypes.contains(basketType)).findFirst();
    }
}
