package com.rentazo.fa.data;

import com.rentazo.connection.ServerConstants;
import com.rentazo.util.ByteSwap;
import com.rentazo.util.StringOut;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * One in-app communication campaign: its pages as the server sends them, and what the user did
 * with it (viewed, asked for more information). The server's reply gives, after the campaign ID,
 * fields of 4-byte ID and 4-byte size: a page number starts a page, the page's name, title,
 * paragraph, image, HTML template and feature type follow, and the campaign stop field ends the
 * campaign. A page is complete once the next page starts or the campaign ends.
 */
public class InAppCommCampaign
{
    private final int id;
    private final Map<Integer, InAppCampaignInfo> pages = new TreeMap<>();
    private InAppCampaignInfo currentPage;
    private boolean documentComplete;
    private boolean viewed;
    private boolean needsMoreInfo;
    private int visiblePageIndex = 1;

    public InAppCommCampaign(int id)
    {
        this.id = id;
    }

    public Integer getID()
    {
        return id;
    }

    /**
     * Reads one field of the campaign.
     *
     * @param fieldID the field's ID
     * @param packet the packet
     * @param index where the field's data starts
     * @param fieldSize the size of the field's data
     * @return how far to move past the field's data
     */
    public synchronized int addDocumentData(int fieldID, byte[] packet, int index, int fieldSize)
    {
        int size = Math.max(0, Math.min(fieldSize, packet.length - index));
        switch (fieldID)
        {
            case ServerConstants.SUB_CAMPAIGN_PAGE_NUMBER:
            {
                completeCurrentPage();
                int pageNumber = size >= 4 ? ByteSwap.BA2INT(packet, index) : pages.size() + 1;
                InAppCampaignInfo page = pages.get(pageNumber);
                if (page == null)
                {
                    page = new InAppCampaignInfo(pageNumber);
                    page.setID(id);
                    pages.put(pageNumber, page);
                }
                currentPage = page;
                break;
            }
            case ServerConstants.SUB_CAMPAIGN_PAGE_NAME:
                currentPage().setPageName(readString(packet, index, size));
                break;
            case ServerConstants.SUB_CAMPAIGN_PAGE_TITLE:
                currentPage().setPageTitle(readString(packet, index, size));
                break;
            case ServerConstants.SUB_CAMPAIGN_PAGE_PARAGRAPH:
                currentPage().setPageParagraph(readString(packet, index, size));
                break;
            case ServerConstants.SUB_CAMPAIGN_PAGE_IMAGE:
            {
                byte[] image = new byte[size];
                System.arraycopy(packet, index, image, 0, size);
                currentPage().setPageImage(image);
                break;
            }
            case ServerConstants.SUB_AMPAIGN_TEMPLATE_DATA:
                currentPage().setTemplate(readString(packet, index, size));
                break;
            case ServerConstants.SUB_CAMPAIGN_FEATURE_TYPE:
                currentPage().setFeatureType(readString(packet, index, size));
                break;
            case ServerConstants.SUB_CAMPAIGN_USER_CAMPAIGN_STOP:
                completeCurrentPage();
                documentComplete = true;
                break;
            default:
                StringOut.println("Campaign " + id + ": unknown field " + fieldID + " (" + fieldSize + " bytes) skipped");
                break;
        }
        return fieldSize;
    }

    /**
     * The page the fields go to; a field before any page number starts the next page.
     */
    private InAppCampaignInfo currentPage()
    {
        if (currentPage == null)
        {
            int pageNumber = pages.size() + 1;
            currentPage = new InAppCampaignInfo(pageNumber);
            currentPage.setID(id);
            pages.put(pageNumber, currentPage);
        }
        return currentPage;
    }

    private void completeCurrentPage()
    {
        if (currentPage != null)
        {
            currentPage.setDocumentComplete(true);
            currentPage = null;
        }
    }

    /**
     * The text of a string field, without its terminating zeros.
     */
    private static String readString(byte[] packet, int index, int size)
    {
        int length = size;
        while (length > 0 && packet[index + length - 1] == 0)
        {
            length--;
        }
        return new String(packet, index, length, StandardCharsets.UTF_8);
    }

    /**
     * Whether the whole campaign has been read.
     */
    public synchronized boolean isDocumentComplete()
    {
        return documentComplete;
    }

    /**
     * The complete pages, by page number.
     */
    public synchronized HashMap<Integer, InAppCampaignInfo> getCompleteCampaigns()
    {
        HashMap<Integer, InAppCampaignInfo> complete = new HashMap<>();
        for (Map.Entry<Integer, InAppCampaignInfo> entry : pages.entrySet())
        {
            if (entry.getValue().isComplete())
            {
                complete.put(entry.getKey(), entry.getValue());
            }
        }
        return complete;
    }

    /**
     * The page with the number, or null.
     */
    public synchronized InAppCampaignInfo getCampaignPage(int pageNumber)
    {
        return pages.get(pageNumber);
    }

    public synchronized int getPageCount()
    {
        return pages.size();
    }

    public synchronized int getVisiblePageIndex()
    {
        return visiblePageIndex;
    }

    /**
     * The number of the page the viewer shows.
     */
    public synchronized void setVisiblePageIndex(int visiblePageIndex)
    {
        this.visiblePageIndex = visiblePageIndex;
    }

    public synchronized boolean isViewed()
    {
        return viewed;
    }

    /**
     * Marks the campaign, and each of its pages, as viewed or not.
     */
    public synchronized void setViewed(boolean viewed)
    {
        this.viewed = viewed;
        for (InAppCampaignInfo page : pages.values())
        {
            page.setViewed(viewed);
        }
    }

    public synchronized boolean isNeedsMoreInfo()
    {
        return needsMoreInfo;
    }

    /**
     * Records whether the user asked for more information, on the campaign and its pages.
     */
    public synchronized void setNeedsMoreInfo(boolean needsMoreInfo)
    {
        this.needsMoreInfo = needsMoreInfo;
        for (InAppCampaignInfo page : pages.values())
        {
            page.setNeedsMoreInfo(needsMoreInfo);
        }
    }

    @Override
    public synchronized String toString()
    {
        return "InAppCommCampaign[" + id + ", complete=" + documentComplete + ", viewed=" + viewed
               + ", needsMoreInfo=" + needsMoreInfo + ", pages=" + pages.values() + "]";
    }
}
