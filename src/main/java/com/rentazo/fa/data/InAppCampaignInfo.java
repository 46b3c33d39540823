/*
 * Holds one page of an in-app campaign: its texts, template, image and viewed and more-info flags,
 * plus where its staged files live on disk. Equality and hashing use only the page name, ignoring
 * case, so two pages with different content but the same name are equal.
 */
package com.rentazo.fa.data;

import com.rentazo.util.HomeDirectoryUtil;
import com.rentazo.util.StringOut;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class InAppCampaignInfo {
    private boolean complete = false;
    /**
     * Stays -1 until setID is called, and is part of the folder name.
     */
    private int campaignID = -1;
    private int pageNumber = 0;
    private String pageName = "";
    private String pageTitle = "";
    private String template = "";
    private String pageParagraph = "";
    private String featureType = "";
    private byte[] imageData;
    private boolean isViewed = false;
    private boolean needsMoreInfo = false;
    
    
    
    
    /**
     * The page number is unboxed, so a null argument throws.
     */
    InAppCampaignInfo(Integer pageNumber) {
        this.pageNumber = pageNumber;
    }
    
    @Override
    public boolean equals(Object object) {
    	if (!(object instanceof InAppCampaignInfo)) {
    		return false;
    	}

    	InAppCampaignInfo other = (InAppCampaignInfo)object;

    	// Equal when both names are null or when they match ignoring case; no other field is
    	// compared.
    	return getPageName() == null ? other.getPageName() == null : 
    							getPageName().equalsIgnoreCase(other.getPageName());   
    }
    
    @Override
    public int hashCode() {
        // Uppercasing with Locale.ROOT makes names that are equal under equalsIgnoreCase hash
        // alike; for example "Intro" and "INTRO" give the same hash.
        int result = 17;
        result = 31 * result + (getPageName() == null ? 0 : getPageName().toUpperCase(Locale.ROOT).hashCode());
        return result;
    }

    public void setID(int id) {
        this.campaignID = id;
    }

    public void setPageName(String name) {
        this.pageName = name;
    }
    
    public void setPageTitle(String title) {
    	this.pageTitle = title;
    }

    public void setTemplate(String temp) {
        this.template = temp;
    }
    
    public void setPageParagraph(String paragraph) {
    	this.pageParagraph = paragraph;
    }
    
    public void setFeatureType(String fType) {
    	this.featureType = fType;
    }

    /**
     * Stores a copy, so later changes to the caller's array don't reach this page; a null image
     * throws NullPointerException.
     */
    public void setPageImage(byte[] image) {
        this.imageData = new byte[image.length];
        System.arraycopy(image, 0, this.imageData, 0, image.length);
    }

    public void setDocumentComplete(boolean bComplete) {
        complete = bComplete;
    }

    public String getPageName() {
        return pageName;
    }

    public boolean isComplete() {
        return complete;
    }


    public int getID() {
        return this.campaignID;
    }

    public String getTemplate() {
        return template;
    }


    public byte[] getImageData() {
        return imageData;
    }

    public String getParagraph()  {
    	return this.pageParagraph;
    }

    public String getTitle() {
    	return pageTitle;
    }

    public String getFeatureType() {
        return featureType;
    }

    public Integer getPageNumber() {
        return this.pageNumber;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\n|complete: " + complete);
        buffer.append("\n|campaignID: " + this.campaignID );
        buffer.append("\n|pageNumber: " + this.pageNumber );
        buffer.append("\n|pageName: " + pageName);
        buffer.append("\n|pageTitle: " + pageTitle.toString() );
        buffer.append("\n|template: " + template.toString() );
        buffer.append("\n|pageParagraph: " + pageParagraph.toString() );
        buffer.append("\n|featureType: " + featureType.toString());
        buffer.append("\n|isNeedsMore: " + needsMoreInfo );
        buffer.append("\n|isViewed: " + isViewed );

        if ( imageData != null ) {
            buffer.append("\n|Image size : " + imageData.length);
        }

        return buffer.toString();
    }

    /**
     * Example: campaign 7, page 2 gives <startup>/temp/campaign/campaign_7_2; saveCampaign writes
     * index.html into this folder.
     */
    public String getPageLocation() {
        return HomeDirectoryUtil.findStartupDirectory() + "/temp/campaign/campaign_" +  campaignID + "_" + pageNumber;
    }


    /**
     * Same folder as getPageLocation with index.html appended, as a file URL; returns null if the
     * string can't form a URL.
     */
    public URL getPageURL() {
        URL url = null;
        String path = "file://"+HomeDirectoryUtil.findStartupDirectory() +
                                        "/temp/campaign/campaign_" +  campaignID + "_" + pageNumber + "/index.html";
        try {
            url = new URL(path);
        }
        catch (MalformedURLException e) {
            StringOut.println(e.getLocalizedMessage());
        }

        return url;
    }

    public boolean isNeedsMoreInfo() {
		return needsMoreInfo;
	}
    
    public void setNeedsMoreInfo(boolean needsMoreInfo) {
		this.needsMoreInfo = needsMoreInfo;
	}
    
    public boolean isViewed() {
		return isViewed;
	}
    
    public void setViewed(boolean isViewed) {
		this.isViewed = isViewed;
	}

}
