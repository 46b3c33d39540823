/*
 * Keeps a list of compute node actors. A CLUSTER_ENGINE message registers its sender and starts
 * watching it, and the Terminated message that the watch later produces removes that node. Any
 * other message goes to unhandled.
 */
package com.rentazo.fa.data.tm.calculator.row;

import akka.actor.ActorRef;
import akka.actor.Terminated;
import akka.actor.UntypedAbstractActor;

import com.rentazo.fa.data.tm.actor.message.ActorInfo;

import java.util.ArrayList;
import java.util.List;

public class ComputeClient extends UntypedAbstractActor {
    private final List<ActorRef> computeNodes = new ArrayList<>();


    @Override
    public void onReceive(Object message) throws Throwable {
        if (message.equals(ActorInfo.CLUSTER_ENGINE)) {
            addClusterNode(getSender());
        } else if (message instanceof Terminated) {
            Terminated terminated = (Terminated) message;
            removeClusterNode(terminated);
        } else {
            unhandled(message);
        }
    }

    private void addClusterNode(ActorRef nodeRef) {
        // A message sent without a sender carries noSender, which is not an actor that can be
        // watched.
        if (nodeRef == ActorRef.noSender()) {
            return;
        }

        getContext().watch(nodeRef);

        // A node that announces twice is listed only once, so its single Terminated removes it.
        if (!computeNodes.contains(nodeRef)) {
            computeNodes.add(nodeRef);
        }
    }

    private void removeClusterNode(Terminated terminated) {
        this.computeNodes.remove(terminated.getActor());
    }
}
