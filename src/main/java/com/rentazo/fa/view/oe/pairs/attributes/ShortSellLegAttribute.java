/*
 * Holds a yes/no short sell flag for a sell leg, shown with a toggle renditor over the localized
 * YES and NO strings. getValue returns null for buy legs, and falls back to the default (YES) when
 * nothing is stored. isShortSell reads the value either as a string equal to YES or as a Boolean.
 * setValueForMode resets the flag to NO for UNWIND and to YES for any other mode.
 */
package com.rentazo.fa.view.oe.pairs.attributes;

import com.rentazo.fa.resources.lang.IdeaLinkBundleFactory;
import com.rentazo.fa.view.common.ui.xtable.ToggleButtonRenditor;
import com.rentazo.fa.view.oe.pairs.AbstractMultiLegStrategy;
import com.rentazo.fa.view.oe.pairs.PairsLeg;

public class ShortSellLegAttribute extends PairsLegAttribute {

	public static final String NAME = IdeaLinkBundleFactory.getString("PAIRS_ShortSellAttributeName");
	public static final String YES = IdeaLinkBundleFactory.getString("PAIRS_Yes");
	public static final String NO = IdeaLinkBundleFactory.getString("PAIRS_No");
    
	public static final String SHORT_SELL_SETUP_DEFAULT = YES;
    public static final String SHORT_SELL_UNWIND_DEFAULT = NO;
    
    // This is where the default is configured.
    public static final String SHORT_SELL_DEFAULT = SHORT_SELL_SETUP_DEFAULT;

    /**
     * The toggle offers the choices in this order: YES first, then NO.
     */
    private static final String[] choices = {YES,NO};
    
    /**
     * One static renditor is shared by every instance of this class.
     */
    private static final ToggleButtonRenditor toggleButtonRenderer = new ToggleButtonRenditor(choices);

    public ShortSellLegAttribute(Integer ticketId, PairsLeg leg) {
        super(ticketId, leg, NAME);
        setValue(SHORT_SELL_DEFAULT);
        setRenditor(toggleButtonRenderer);
    }

    public PairsLegAttribute getCopy() {
        ShortSellLegAttribute copy = new ShortSellLegAttribute(getTicketId(), getLeg());
        return super.copyTo(copy);
    }

    public boolean isShortSell() {
        Object obj = getValue();
        // Since getValue substitutes the default for a stored null, this null case arises only for
        // buy legs.
        if (obj == null) return false;
        if (obj instanceof String) {
            // Any string other than YES, matched ignoring case, counts as false, and that includes
            // NO.
            return YES.equalsIgnoreCase((String)obj);
        }
        if (obj instanceof Boolean) {
            return ((Boolean)obj).booleanValue();
        }
        return false;
    }

    public Object getValue() {
        PairsLeg leg = getLeg();
        if (leg != null && leg.isBuySide()) return null;
        Object value = super.getValue();
        if (value == null) value = SHORT_SELL_DEFAULT;
        return value;
    }
    
    public void setValue(Object o) {
    	super.setValue(o);
    }
    
    public void setValueForMode(AbstractMultiLegStrategy.Mode mode) {
    	String shortSellDefault = SHORT_SELL_SETUP_DEFAULT;
    	// A null mode throws here.
    	if (mode.equals(AbstractMultiLegStrategy.Mode.UNWIND)) {
    		shortSellDefault = SHORT_SELL_UNWIND_DEFAULT;
    	}
        super.setValue(shortSellDefault);
    }
    
    
}
