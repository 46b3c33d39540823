package com.rentazo.fa.view.tm.plugin.wave;

import akka.actor.ActorRef;
import akka.actor.Props;

import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.actor.message.ActorMessage;

import org.junit.jupiter.api.Test;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The waves the trade manager's wave list shows as pending orders come, change and go. */
class WaveDataProviderTest {

    /** What the wave list is told, one line per call: the call, the wave and its order count. */
    private final BlockingQueue<String> told = new LinkedBlockingQueue<>();

    private final WaveDataListener listener = new WaveDataListener() {
        public void addEvent(WaveComposite wave) {
            told.add("add " + wave.getWaveId() + " " + wave.getMessages().size());
        }

        public void removeEvent(WaveComposite wave) {
            told.add("remove " + wave.getWaveId());
        }

        public void updateEvent(WaveComposite wave) {
            told.add("update " + wave.getWaveId() + " " + wave.getMessages().size());
        }

        public void clear() {
        }
    };

    /** A pending order (26918) with its key, its wave (543) when given, and its filled quantity. */
    private static OEMessage order(String key, String wave, long filled) {
        OEMessage message = OEMessageFactory.createOEMessage(26918);
        message.addField(new OEFieldString(26931, key));
        if (wave != null) {
            message.addField(new OEFieldString(543, wave));
        }
        message.addField(new OEFieldLong(14, filled));
        return message;
    }

    private String next() throws InterruptedException {
        String call = told.poll(10, TimeUnit.SECONDS);
        return call == null ? "nothing" : call;
    }

    private ActorRef provider() {
        return TMSystem.system().actorOf(Props.create(WaveDataProvider.class, listener));
    }

    private static void tell(ActorRef provider, ActorInfo info, OEMessage order) {
        provider.tell(ActorMessage.obtain(info, order), ActorRef.noSender());
    }

    /**
     * An order of wave W1 fills in part: the wave still holds one order, and when the order goes
     * the wave goes with it.
     */
    @Test
    void aChangedOrderReplacesItsOldStateInItsWave() throws Exception {
        ActorRef provider = provider();
        try {
            tell(provider, ActorInfo.ORDER_MESSAGE_ADD, order("K1", "W1", 0));
            assertEquals("add W1 1", next());
            OEMessage filled = order("K1", "W1", 100);
            tell(provider, ActorInfo.ORDER_MESSAGE_UPDATE, filled);
            assertEquals("update W1 1", next());
            tell(provider, ActorInfo.ORDER_MESSAGE_REMOVE, filled);
            assertEquals("remove W1", next());
        } finally {
            provider.tell(ActorInfo.SHUTDOWN, ActorRef.noSender());
        }
    }

    /** An order that came without a wave is later put in wave W2: the list gets W2. */
    @Test
    void anOrderPutInAWaveLaterShowsThatWave() throws Exception {
        ActorRef provider = provider();
        try {
            tell(provider, ActorInfo.ORDER_MESSAGE_ADD, order("K2", null, 0));
            tell(provider, ActorInfo.ORDER_MESSAGE_UPDATE, order("K2", "W2", 0));
            assertEquals("add W2 1", next());
        } finally {
            provider.tell(ActorInfo.SHUTDOWN, ActorRef.noSender());
        }
    }
}
