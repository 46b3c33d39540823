/*
 * Leg types, each with a full and an abbreviated name, plus a case-insensitive lookup by full
 * name.
 */
package com.rentazo.fa.data.dob.mls;

public enum MLSLegType
{
    IMMEDIATE_HEDGE ( "ImmediateHedge", "IH"),
    MANUAL_HEDGE ( "ManualHedge", "MH"),
    WORKING_CLIP ( "WorkingClip", "WC"),
    MULTIPLE ( "Multiple", "Multiple"),
    ;
    
    public static int   LEG_TYPE_FIELD_OE_ID   = 1580;

    public final String legType;
    public final String abbreviatedLegType;
    
    
    MLSLegType( String legType, String abbreviatedLegType)
    {
        this.legType = legType;
        this.abbreviatedLegType = abbreviatedLegType;
    }


    /**
     * @return the legType
     */
    public String getLegType()
    {
        return legType;
    }
    
    public String getAbbreviatedLegType()
    {
        return abbreviatedLegType;
    }


    /**
     * Matches only the full name, ignoring case, in declaration order: "workingclip" gives
     * WORKING_CLIP, while "WC", an unknown name or null gives null.
     */
    public static MLSLegType findByLegType( String legTypeToFind)
    {
        if( legTypeToFind != null) {
            for( MLSLegType legType : MLSLegType.values()) {
                if( legType.getLegType().equalsIgnoreCase( legTypeToFind)) {
                    return legType;
                }
            }
        }
        return null;
    }
    
    
}
