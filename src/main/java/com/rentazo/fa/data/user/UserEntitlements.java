package com.rentazo.fa.data.user;

import java.util.HashMap;

public class UserEntitlements {
    private final HashMap<Integer, Object> mdEntitlements;

    public UserEntitlements(HashMap<Integer, Object> mdEntitlements) {
        // Stores the caller's map itself, not a copy, so later changes made through the caller's
        // reference show up here.
        this.mdEntitlements = mdEntitlements;
    }
    /**
     * Gets the md entitlement stored under the given key
     * @param userrights the entitlement key
     * @return the md entitlement, or null if none is stored
     */
    public Object getMDEntitlement(int userrights) {
        return mdEntitlements.get(userrights);
    }

}
