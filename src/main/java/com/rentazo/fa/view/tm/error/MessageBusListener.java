/*
 * Akka actor that takes error, system, server-event and migrated-layout messages and passes each
 * to the matching MessageBusViewer setter. Each setter call is wrapped in InvokeSwing.now rather
 * than made directly on the actor's thread, and all four paths share the same viewer.
 */
package com.rentazo.fa.view.tm.error;

import akka.actor.UntypedAbstractActor;

import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.tm.bus.ErrorMessage;
import com.rentazo.fa.data.tm.bus.SystemMessage;
import com.rentazo.fa.data.tm.template.TemplateSpeaker;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.tm.MessageBusViewer;

public class MessageBusListener extends UntypedAbstractActor {
    final MessageBusViewer messageViewer;

    public MessageBusListener(MessageBusViewer messageViewer) {
        this.messageViewer = messageViewer;
    }

    /**
     * The type checks run in order against the four message types, and anything else goes to
     * Akka's unhandled handling.
     */
    public void onReceive(Object message) throws Exception {
        if (message instanceof ErrorMessage) {
            sendErrorMessageOnEDT((ErrorMessage) message);
        } else if (message instanceof SystemMessage) {
            sendPayloadMessageOnEDT((SystemMessage) message);
        } else if (message instanceof ServerMessageEvent) {
            sendEventOnEDT((ServerMessageEvent) message);
        } else if (message instanceof TemplateSpeaker.MigratedTemplateLayouts) {
            migratedTemplateLayouts((TemplateSpeaker.MigratedTemplateLayouts) message);
        } else {
            unhandled(message);
        }
    }

    private void sendErrorMessageOnEDT(ErrorMessage errorMessage) {
        // The lambda captures the message, so the viewer receives the same object that the actor
        // got.
        InvokeSwing.now(() -> {
            this.messageViewer.setErrorMessage(errorMessage);
        });
    }

    private void sendPayloadMessageOnEDT(SystemMessage payloadMessage) {
        InvokeSwing.now(() -> {
            this.messageViewer.setServiceMessage(payloadMessage);
        });
    }

    private void sendEventOnEDT(ServerMessageEvent serverMessageEvent) {
        InvokeSwing.now(() -> {
            this.messageViewer.setServerMessageEvent(serverMessageEvent);
        });
    }

    private void migratedTemplateLayouts(TemplateSpeaker.MigratedTemplateLayouts message) {
        InvokeSwing.now(() -> {
            this.messageViewer.setMigratedTemplateLayouts(message);
        });
    }
}
