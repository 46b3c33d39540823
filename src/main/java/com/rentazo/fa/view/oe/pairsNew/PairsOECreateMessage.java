package com.rentazo.fa.view.oe.pairsNew;

import com.rentazo.fa.data.oe.AlwaysTrueOEMessageVerifier;
import com.rentazo.fa.data.oe.LastOrderSent;
import com.rentazo.fa.data.oe.OEFieldMessage;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.List;

/*
 * Composes and sends a pairs order, creating a new message on each send, updating pairsOrderData with changes from the view
 * and setting the pairsOrderData into the view to display the updated parent and all leg messages.
 */
public class PairsOECreateMessage
{
    PairsTicket ticketView;
    /**
     * Filled by createOEMessage with each leg's field message in leg order, then read by
     * verifyPairsOrder and setUpdatedValues within the same sendOrder.
     */
    private List<OEFieldMessage> pairsLegMessageList = new ArrayList<OEFieldMessage>();

    public PairsOECreateMessage(PairsTicket pairsTicket)
    {
        ticketView = pairsTicket;
    }

    /**
     * The message is built before verification. When verification fails, nothing is sent,
     * LastOrderSent is unchanged and false is returned.
     */
    public boolean sendOrder(PairsOrderData pairsOrderData)
    {
        OEMessage pairsOEMessage = createOEMessage(pairsOrderData);
        if (!PairsUtil.verifyPairsOrder(ticketView, pairsOEMessage, pairsOrderData, this.pairsLegMessageList))
        {
            return false;
        }
        OEServerConnection.sendMessage(pairsOEMessage, new AlwaysTrueOEMessageVerifier());
        // Recorded only after the send call, so it only ever holds a message that passed
        // verification.
        LastOrderSent.setLastOrder(pairsOEMessage);

        // populate pairsOrderData and change text items:
        PairsUtil.setUpdatedValues(ticketView, pairsOrderData, this.pairsLegMessageList);
        StringOut.println("Pairs OE Message Created:\n" + pairsOEMessage.toString(5));

        return true;
    }

    /*
     * This method is used to create PairOEMessages for parent and each leg.
     */
    private OEMessage createOEMessage(PairsOrderData pairsOrderData)
    {
        OEMessage pairsOEMessage = PairsUtil.createParentOrderMessage(pairsOrderData);
        this.pairsLegMessageList.clear();

        List<PairsOrderData.PairsLegOrderData> legs = pairsOrderData.getPairsLegsOrderData();
        for (PairsOrderData.PairsLegOrderData pairsLegOrderData : legs)
        {
            int legIndex = pairsLegOrderData.getLegIndex();
            // The parent message carries the symbol fields of leg 0 only, added before that leg's
            // field.
            if (legIndex == 0)
            {
                PairsUtil.addSymbolFields(pairsOEMessage, pairsLegOrderData.getLegSymbolData());
            }
            // create each leg message:
            OEMessage legNOEMessage = PairsUtil.createLegOEMessage(pairsOrderData, pairsLegOrderData, pairsOEMessage, legIndex);
            // The leg is embedded in the parent as bytes taken at this point, so later changes to
            // legNOEMessage are not part of pairsOEMessage.
            OEFieldMessage legFieldMessage = new OEFieldMessage(legNOEMessage.getBytes());
            pairsOEMessage.addField(legFieldMessage);
            this.pairsLegMessageList.add(legFieldMessage);
        }
        return pairsOEMessage;
    }
}
