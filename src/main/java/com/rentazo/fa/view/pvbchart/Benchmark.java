/*
 * Benchmarks offered by the chart, each resolving its localized title from a shared resource
 * bundle; toString returns that title so list and combo controls display it.
 */
package com.rentazo.fa.view.pvbchart;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

public enum Benchmark
{

    PCLOSE("FB_PClose_Title"),
    OPEN("FB_Open_Title"),
    ARRIVAL("FB_Arrival_Title"),
    VWAP_TERM("FB_VWAP_Term"),
    LAST_TERM("FB_Last_Term"),
    VWAP("FB_VWAP_Title"),
    LAST("FB_Last_Title");

    /**
     * Static fields of an enum are set after its constants, so the constructor only stores the key
     * and the lookup waits for getTitle.
     */
    private static ResourceHandler resourceBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    private String resource_id;

    Benchmark(String resource_id)
    {
        this.resource_id = resource_id;
    }

    public String getTitle()
    {
        return resourceBundle.getResourceString(resource_id);

    }

    @Override
    public String toString()
    {
        return getTitle();
    }
}
