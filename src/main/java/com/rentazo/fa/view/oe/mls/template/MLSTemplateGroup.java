package com.rentazo.fa.view.oe.mls.template;

import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;

/**
 * Class that represents a particular template group
 */
public class MLSTemplateGroup {

    /**
     * Destination of the template group
     */
    private String destination;

    /**
     * Template type.  e.g. "Destination" or "Futures"
     */
    private final String templateType;

    /**
     * Accessor returning the default legacy JPM instance.
     */
    public static MLSTemplateGroup legacyMLSViewInstance() {
        return getJPMFuturesInstance();
    }

    /**
     * A new instance on every call, pairing destination "JPM-MLS" with the "Futures" type.
     */
    public static MLSTemplateGroup getJPMFuturesInstance() {
        return new MLSTemplateGroup("JPM-MLS", "Futures");
    }

    public static MLSTemplateGroup getJPMOptionsInstance() {
        return new MLSTemplateGroup("JPM-MLS-OPT", "Options");
    }

    /**
     * Case-insensitive; a null dest gives false rather than an exception.
     */
    public static boolean isJPMDestination(final String dest) {
        return "JPM-MLS".equalsIgnoreCase(dest) ||
                "JPM-MLS-OPT".equalsIgnoreCase(dest);
    }

    /**
     * Decided by template type alone, so setDestination does not change the result.
     */
    public boolean isJPMTemplate() {
        return isJPMFuturesTemplate() || isJPMOptionsTemplate();
    }

    public boolean isJPMOptionsTemplate() {
        return "Options".equalsIgnoreCase(templateType);
    }

    public boolean isJPMFuturesTemplate() {
        return "Futures".equalsIgnoreCase(templateType);
    }

    public boolean isDestTemplate() {
        return "Destination".equalsIgnoreCase(templateType);
    }

    private MLSTemplateGroup(final String destination, final String templateType) {
        this.destination = destination;
        this.templateType = templateType;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getTemplateName() {
        return templateType;
    }

    /**
     * Determines the template group of a spread from its destination, or from its template type
     * when it has no destination.
     */
    public static MLSTemplateGroup determineTemplateGroup(final MultiLegSpread spread) {

        if (spread == null) {
            return null;
        }

        MLSTemplateGroup group = null;
        final String templateType = spread.getTemplateType();
        final String dest = spread.getDest();
        // A non-empty dest takes precedence over the template type; an empty string is treated
        // like null.
        if (dest != null && !dest.isEmpty()) {
            group = determineTemplateGroup(dest);
        //If the spread dest is null, try and set the destination based on the template type
        } else if ("Futures".equalsIgnoreCase(templateType)) {
            group = getJPMFuturesInstance();
        } else if ("Options".equalsIgnoreCase(templateType)) {
            group = getJPMOptionsInstance();
        }

        //Fall back to the JPM futures group by default
        if (group == null) {
            group = MLSTemplateGroup.getJPMFuturesInstance();
        }

        return group;
    }

    public static MLSTemplateGroup determineTemplateGroup(final String dest) {
        MLSTemplateGroup group = null;
        if (dest != null && !dest.isEmpty()) {
            if (MLSTemplateGroup.isJPMDestination(dest)) {
                // isJPMDestination guarantees that one of these two branches matches.
                if ("JPM-MLS".equalsIgnoreCase(dest)) {
                    group = MLSTemplateGroup.getJPMFuturesInstance();
                } else if ("JPM-MLS-OPT".equalsIgnoreCase(dest)) {
                    group = MLSTemplateGroup.getJPMOptionsInstance();
                }
            } else {
                // Any other destination gets its own group; for example, "XYZ" gives destination
                // "XYZ" with isDestTemplate true.
                group = new MLSTemplateGroup(dest, "Destination");
            }
        }

        //Fall back to the JPM futures group by default
        if (group == null) {
            group = MLSTemplateGroup.getJPMFuturesInstance();
        }

        return group;
    }

}
