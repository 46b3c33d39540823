package com.rentazo.fa.data.plugin.action.defaultactions;

import com.rentazo.fa.data.ioi.message.IOIMessage;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.plugin.NeoPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A broker action that answers an IOI: its confirm window shows the IOI and the user's pending
 * orders in the symbol. One window at a time is shown per IOI.
 */
public class IOIBrokerAction extends BrokerAction
{
    /** The IOIs whose confirm window is showing. */
    private static final Set<IOIMessage> shownMessages = Collections.newSetFromMap(new IdentityHashMap<IOIMessage, Boolean>());

    private transient IOIMessage ioiMessage;
    private transient Collection<OrderMessage> pendingData = new ArrayList<OrderMessage>();

    public IOIBrokerAction()
    {
        super();
    }

    @Override
    protected void initAbilities()
    {
        setAbilityCollection(createAbilities(null, null, "com.rentazo.fa.view.action.defaultactions.IOIBrokerConfirmAbility"));
    }

    @Override
    public NeoPlugin clone()
    {
        IOIBrokerAction copy = (IOIBrokerAction) super.clone();
        if (copy != null)
        {
            copy.ioiMessage = ioiMessage;
            copy.pendingData = pendingData;
        }
        return copy;
    }

    public IOIMessage getIOIMessage()
    {
        return ioiMessage;
    }

    public void setIOIMessage(IOIMessage ioiMessage)
    {
        this.ioiMessage = ioiMessage;
    }

    /**
     * @return the user's pending orders in the IOI's symbol
     */
    public Collection<OrderMessage> getPendingData()
    {
        return pendingData;
    }

    public void setPendingData(Collection<OrderMessage> pendingData)
    {
        this.pendingData = pendingData == null ? new ArrayList<OrderMessage>() : pendingData;
    }

    /**
     * Claims the confirm window of this action's IOI.
     *
     * @return false if a window for the same IOI is already showing
     */
    public boolean canShow()
    {
        synchronized (shownMessages)
        {
            return ioiMessage == null || shownMessages.add(ioiMessage);
        }
    }

    /**
     * Releases the confirm window of an IOI once it closes.
     */
    public static void removeIOIMessage(IOIMessage message)
    {
        synchronized (shownMessages)
        {
            shownMessages.remove(message);
        }
    }

    @Override
    public Class<?> getPluginVarietyClass()
    {
        return IOIBrokerAction.class;
    }
}
