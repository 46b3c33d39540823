package com.rentazo.fa.data.plugin.action;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;

import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * A multi action's settings as they are saved and read back.
 */
class MultiActionTest
{
    /**
     * A multi order action of a Buy leg of 100 shares and a Sell leg of 200, saved and read back:
     * the Sell leg keeps its name and its 200 shares.
     */
    @Test
    void aSavedMultiOrderActionReadsBackItsLegs() throws Exception
    {
        MultiOrderAction saved = new MultiOrderAction("Pair");
        String[] names = { "Buy", "Sell" };
        for (int i = 0; i < names.length; i++)
        {
            SingleOrderAction leg = new SingleOrderAction(names[i]);
            leg.getAttributes().put(22, new IntegerAttribute(22, 100 * (i + 1)));
            saved.addAction(leg);
        }
        Properties settings = new Properties();
        saved.createProperties(saved.getName(), settings);

        MultiOrderAction loaded = new MultiOrderAction();
        loaded.initialize("Pair", settings);
        assertEquals("Sell", loaded.getActionAt(1).getName());
        assertEquals(200, ((IntegerAttribute) loaded.getActionAt(1).getAttributes().get(22)).getInteger());
    }
}
