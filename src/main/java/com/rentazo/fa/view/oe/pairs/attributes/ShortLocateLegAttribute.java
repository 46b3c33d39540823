/*
 * Holds a short sell leg's locate choice, picked from a popup list, and sends it as string field
 * 384. The popup offers a blank entry first, followed by the locations from OEShortLocationsData.
 * getValue reports null for buy legs and for sell legs that are not short sells, and getOEField
 * sends nothing when the order value is null or empty.
 */
package com.rentazo.fa.view.oe.pairs.attributes;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEShortLocationsData;
import com.rentazo.fa.resources.lang.IdeaLinkBundleFactory;
import com.rentazo.fa.view.oe.pairs.PairsLeg;

/**
 * The Short Locate of a short sell leg, sent only if it is set.
 * 
 * @see OEShortLocationsData
 * 
 */
public class ShortLocateLegAttribute extends PairsLegAttribute {

	public static final String NAME = IdeaLinkBundleFactory.getString("PAIRS_ShortLocateAttributeName");
	
    public ShortLocateLegAttribute(Integer ticketId, PairsLeg leg) {
        super(ticketId, leg, NAME);
        setOeId(384);
    }

    public PairsLegAttribute getCopy() {
        ShortLocateLegAttribute copy = new ShortLocateLegAttribute(getTicketId(), getLeg());
        return super.copyTo(copy);
    }

    /**
     * The first element is a blank for no set, the rest come from OEShortLocationsData
     */
    public String[] getPopupHelp() {
        // Builds a list one longer than the locations, so locations {"X","Y"} become {"", "X",
        // "Y"}.
        String[] locations = getShortLocations();
        String[] values = new String[locations.length + 1];
        values[0] = "";
        System.arraycopy(locations, 0, values, 1, locations.length);
        return values;
    }

    /**
     * Subclasses can override this to change the popup list without touching getPopupHelp.
     */
    protected String[] getShortLocations() {
        return OEShortLocationsData.getLocations();
    }

	
    public int getPreferredColumnWidth() {
    	return 100;
    }
    
    public Object getValue() {
        PairsLeg leg = getLeg();
        // A null leg skips the check and returns the stored value.
        if (leg != null && (leg.isBuySide() || !leg.isShortSell())) return null;
        return super.getValue();
    }
    
    public OEField getOEField() {
        Object value = getOEValue();
        if (value == null) return null;

        String locate = value.toString();
        // Picking the blank popup entry gives an empty string here, so no field is sent.
        if (locate == null || locate.length() == 0) return null;
        
        return new OEFieldString(getOeId(), locate);
    }

}
