/*
 * Holds a short sell leg's locate ID and sends it as string field 167. getValue hides the stored
 * value unless the leg is a sell leg marked as short sell. getOEField, which reads getOEValue,
 * sends nothing when that value is null or empty.
 */
package com.rentazo.fa.view.oe.pairs.attributes;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.resources.lang.IdeaLinkBundleFactory;
import com.rentazo.fa.view.oe.pairs.PairsLeg;

/**
 * The Short Locate ID of a short sell leg, sent only if it is set.
 */
@Deprecated
public class ShortLocateIDLegAttribute extends PairsLegAttribute {

	public static final String NAME = IdeaLinkBundleFactory.getString("PAIRS_ShortLocateIDAttributeName");
	
    public ShortLocateIDLegAttribute(Integer ticketId, PairsLeg leg) {
        super(ticketId, leg, NAME);
        setOeId(167);
    }

    public PairsLegAttribute getCopy() {
        ShortLocateIDLegAttribute copy = new ShortLocateIDLegAttribute(getTicketId(), getLeg());
        return super.copyTo(copy);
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

        String locateId = value.toString();
        // An empty ID is treated the same as no ID, so no field is built.
        if (locateId == null || locateId.length() == 0) return null;
        
        return new OEFieldString(getOeId(), locateId);
    }
    

}
