package com.rentazo.fa.data.oe.fileblackbox;

import akka.actor.ActorSystem;

/**
 * The actor system of the basket work: the futures that build basket entries from the lines of
 * an order file run on its dispatcher, and basket entries create their helper actors in it. It is
 * created on first use, apart from the trade manager's system, so basket files are not held up by
 * trade manager work.
 */
public final class BasketActorSystem
{
    public static final String SYSTEM_NAME = "basket";

    private BasketActorSystem()
    {
    }

    private static final class Holder
    {
        static final ActorSystem SYSTEM = ActorSystem.create(SYSTEM_NAME);
    }

    /** The basket actor system, created on first use. */
    public static ActorSystem system()
    {
        return Holder.SYSTEM;
    }
}
