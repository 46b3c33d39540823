package com.rentazo.fa.view.tm.template;

import com.rentazo.fa.data.tm.template.SummaryLocation;

/**
 * Extends SelectTemplateView capabilities to SummaryView-specific ones.
 */
public interface SummaryTemplateView extends SelectTemplateView
{
    /**
     * Adds summary placement on top of template selection.
     */
    void setSummaryLocation(SummaryLocation summaryLocation);
}
