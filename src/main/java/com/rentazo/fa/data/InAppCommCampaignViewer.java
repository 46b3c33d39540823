package com.rentazo.fa.data;

import java.awt.event.WindowAdapter;
import java.util.ArrayList;

/**
 * Shows the in-app communication campaigns to the user. A new viewer of the same class is made for
 * each display, so implementations need a no-argument constructor.
 */
public interface InAppCommCampaignViewer
{
    /**
     * Shows the campaigns; the listener is told when the viewer's window closes.
     */
    void displayAll(ArrayList<InAppCommCampaign> campaigns, WindowAdapter closeListener);

    /**
     * Shows one campaign.
     *
     * @return whether the campaign was shown
     */
    boolean display(InAppCommCampaign campaign);

    /**
     * Whether the campaign is shown even when it was viewed before.
     */
    boolean isShowAlways(InAppCommCampaign campaign);

    /**
     * Whether the user has viewed the campaign.
     */
    boolean isViewed(InAppCommCampaign campaign);

    /**
     * Whether the user asked for more information on the campaign.
     */
    boolean isSendMoreInfo(InAppCommCampaign campaign);

    /**
     * Whether the user went through the campaigns, so they can be reported as viewed.
     */
    boolean isSuccess();

    /**
     * Releases the viewer's window.
     */
    void dispose();
}
