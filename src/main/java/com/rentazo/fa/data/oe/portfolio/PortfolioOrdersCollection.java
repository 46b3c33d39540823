package com.rentazo.fa.data.oe.portfolio;

import akka.actor.ActorRef;
import akka.actor.PoisonPill;

import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.debug.MarketLogin;
import com.rentazo.fa.data.tm.debug.OELogin;
import com.rentazo.fa.data.tm.service.ServiceDomain;
import com.rentazo.fa.data.tm.service.portfolio.PortfolioQueryRequest;
import com.rentazo.fa.data.tm.support.PServiceListener;
import com.rentazo.fa.data.tm.support.PSpeaker;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This is an OrderCollection class that gathers pending orders and their status's only
 */
public class PortfolioOrdersCollection
{
    /*
     * ******************************************************************************
     * *************** This class uses the 'Singleton with static inner class'
     * approach *
     * ******************************************************************************
     */
    /**
     * This is a static inner class definition that holds the Singleton instance. This
     * ensures lazy instantiation only occurs when the singleton is actually used.
     */
    private static class LazyInstance
    {
        /**
         * The holder class is initialized only on the first call to instance(). The JVM's class
         * initialization builds the instance exactly once across threads, without explicit
         * locking.
         */
        static final PortfolioOrdersCollection instance = new PortfolioOrdersCollection();
    }

    /**
     * This static method should be the way to obtain the singleton instance. This
     * hides the internal implementation and always returns one instance.
     * 
     * @return the singleton PortfolioOrdersCollection.
     */
    public static PortfolioOrdersCollection instance()
    {
        return LazyInstance.instance;

    }

    /* Map to hold this level of listener,  PSpeaker relationship */
    private final Map<PServiceListener, ActorRef> listeners = new ConcurrentHashMap<>();

    /**
     * A listener has at most one speaker actor. Subscribing again replaces the earlier actor
     * instead of adding a second one. The request is told before QUERY_SUBSCRIBE, so the actor
     * already knows what to send when it starts listening. Akka keeps the order of messages from
     * one sender to one actor.
     */
    public void subscribe(PortfolioQueryRequest request,
                          PServiceListener listener)
    {   // If the listener was previously registered then first unsubscribe; then create the new actor.
        // A repeat subscribe tears down the old speaker first, so the old actor never keeps
        // running beside the new one.
        if (listeners.containsKey(listener)) {
            unsubscribe(listener);
        } // endif

        // Create the PSpeaker Actor and 'connect' it to the queued message transport.
        final ActorRef speakerRef =  PSpeaker.create(listener, ServiceDomain.PORTFOLIO);

        // Add the active speaker to the list of listeners.
        listeners.put(listener, speakerRef);

        // Indicate what the client wishes to receive.
        speakerRef.tell(request, ActorRef.noSender());

        // Place the Order Queue SpeakerActor into listening mode.
        speakerRef.tell(ActorInfo.QUERY_SUBSCRIBE, ActorRef.noSender());
    } // subscribe

    /**
     *  Terminate both ends of the unidirectional connection.
     */
    public void unsubscribe(final PServiceListener listener)
    {
        // remove returns null for a listener that is not registered, so a second unsubscribe, or
        // one that was never subscribed, does nothing.
        final ActorRef speakerRef = listeners.remove(listener);
        // QUERY_UNSUBSCRIBE is told before the PoisonPill, so the actor handles the unsubscribe
        // before it stops.
        if (speakerRef != null) {
            // De-activate this specific SpeakerActor.
            speakerRef.tell(ActorInfo.QUERY_UNSUBSCRIBE, ActorRef.noSender());

            // Terminate this specific SpeakerActor.  (The PoisonPill provides a guaranteed path to termination.)
            speakerRef.tell(PoisonPill.getInstance(), ActorRef.noSender());
        } // endif
    } // unsubscribe

    /* Some Junit type test code stuff */

    public static void main(String[] args)
    {
        // Both logins must finish before OEServerConnection.getAccountCollection below. Each one
        // uses args, or the named default login when args give none.
        MarketLogin.setQuietLogging();
        MarketLogin.loginOrElse(args, MarketLogin.CLIENT_JUNIT_01_MARKET_LOGIN);
        OELogin.loginOrElse(args, OELogin.CLIENT_JUNIT_01_OE_LOGIN);

        PServiceListener pListener = new PServiceListener()
            {
                @Override
                public void addOrderMessage(final OrderMessage orderMessage)
                {
                    System.out.println("addOrderMessage: " + orderMessage.toString(1));
                } // addOrderMessage

                @Override
                public void updateOrderMessage(final OrderMessage orderMessage)
                {
                    System.out.println("updateOrderMessage: " + orderMessage.toString(1));
                } // updateOrderMessage

                @Override
                public void removeOrderMessage(final OrderMessage orderMessage)
                {
                    System.out.println("removeOrderMessage: " + orderMessage.toString(1));
                } // removeOrderMessage

                @Override
                public void queryStart()
                {
                    System.out.println("queryStart:");
                } // queryStart

                @Override
                public void queryComplete()
                {
                    System.out.println("queryComplete:");
                } // queryComplete

            }; // PServiceListener::anonymous

        /*
         * The PortfolioOrdersCollection needs to know WHICH accounts
         * to report on, so subscribe once the account info is complete
         */
        final OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
        // The subscription waits for the account list because the request is built from it.
        accountCollection.addOEAccountCollectionListener(new OEAccountCollection.OEAccountCollectionListener()
        {
            @Override
            public void accountInfoComplete(List<OEMessageAccount> accountVector)
            {
                final PortfolioQueryRequest request = PortfolioQueryRequest.builder()
                                                                           .accounts(accountVector)    // Ask for all accounts
                                                                           .build();

                // accountInfoComplete may fire more than once. Each call replaces the speaker
                // created by the last one, because subscribe unsubscribes the same listener first.
                PortfolioOrdersCollection.instance().subscribe(request, pListener);
            } // accountInfoComplete

            @Override
            public void accountInfoClear()
            {
                // XXX: If the portfolioCollection needs to Stop for these accounts then put it here
            } // accountInfoClear

        });

    } // main

} // PortfolioOrdersCollection
