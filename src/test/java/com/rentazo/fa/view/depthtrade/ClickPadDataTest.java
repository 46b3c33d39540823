/*
 * Checks that a click pad saved over an earlier, larger save keeps only the slots it now has and
 * keeps emptied slots empty. It does this for both stores it writes to, OrderEntryDefaults and a
 * CustomRowTicket. Each test passes a matching save and load to resaveAndLoad, which runs the same
 * layout sequence against either store.
 */
package com.rentazo.fa.view.depthtrade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.oe.customTicket.cm.CustomRowTicket;

import java.util.Arrays;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

/** A click pad saved again over its earlier save, then loaded back. */
class ClickPadDataTest {

    @Test
    void emptiedAndDroppedSlotsStayEmptyInTheOrderDefaults() {
        OrderEntryDefaults defaults = new OrderEntryDefaults();
        resaveAndLoad(pad -> pad.saveToOEDefaults("pad", defaults), pad -> pad.loadFromOEDefaults("pad", defaults));
    }

    @Test
    void emptiedAndDroppedSlotsStayEmptyInACustomTicket() {
        CustomRowTicket ticket = new CustomRowTicket();
        resaveAndLoad(pad -> pad.saveToCustomTicket(ticket, "expires"), pad -> pad.loadFromCustomTicket(ticket, "expires"));
    }

    /** The expires pad saved as DAY, GTD, GTC, then cut to DAY, GTC, then with DAY emptied. */
    private static void resaveAndLoad(Consumer<ClickPadData> save, Consumer<ClickPadData> load) {
        ClickPadData pad = ClickPadData.getOrderExpiresInstance();
        pad.initCurrentKeypad(3, 1, Arrays.asList("DAY", "GTD", "GTC"));
        save.accept(pad);
        pad.initCurrentKeypad(2, 1, Arrays.asList("DAY", "GTC"));
        save.accept(pad);
        load.accept(pad);
        // GTD from the first save must not come back in the second slot. The expected list is four
        // long here and three long after the next load, so the test also fixes how many slots
        // getCurrentValuesList reports each time.
        assertEquals(Arrays.asList("DAY", "GTC", null, null), pad.getCurrentValuesList());
        pad.initCurrentKeypad(2, 1, Arrays.asList(null, "GTC"));
        save.accept(pad);
        load.accept(pad);
        // The emptied first slot loads as null, not as the DAY saved before it.
        assertEquals(Arrays.asList(null, "GTC", null), pad.getCurrentValuesList());
    }
}
