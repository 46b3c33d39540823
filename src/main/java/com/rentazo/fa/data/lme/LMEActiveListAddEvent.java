package com.rentazo.fa.data.lme;

import com.rentazo.common.data.TSymInfo;

import java.util.EventObject;

/**
 * A change of the active contracts of an LME metal, posted as "LMEActiveListAddEvent": a contract
 * was removed ({@link #DELETE}) or added ({@link #ADD}), or every contract of the root was
 * dropped ({@link #CLEAR}, without a contract).
 */
public class LMEActiveListAddEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public static final int DELETE = 0;
    public static final int ADD = 1;
    public static final int CLEAR = 2;

    private final int eventType;
    private final String root;
    private final TSymInfo tSymInfo;

    public LMEActiveListAddEvent(Object source, int eventType, String root, TSymInfo tSymInfo) {
        super(source);
        this.eventType = eventType;
        this.root = root;
        this.tSymInfo = tSymInfo;
    }

    public int getEventType() {
        return eventType;
    }

    public String getRoot() {
        return root;
    }

    public TSymInfo getTSymInfo() {
        return tSymInfo;
    }

    @Override
    public String toString() {
        return "LMEActiveListAddEvent[type=" + eventType + ", root=" + root + ", symbol="
                + (tSymInfo == null ? null : tSymInfo.getSymbol()) + "]";
    }
}
