/*
 * Declares setters through which an implementer receives error messages, system service messages,
 * server message events and migrated template layouts, one setter for each kind.
 */
package com.rentazo.fa.view.tm;

import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.tm.bus.ErrorMessage;
import com.rentazo.fa.data.tm.bus.SystemMessage;
import com.rentazo.fa.data.tm.template.TemplateSpeaker;

public interface MessageBusViewer {
    void setErrorMessage(ErrorMessage errorMessage);

    void setServiceMessage(SystemMessage serviceMessage);

    void setServerMessageEvent(ServerMessageEvent serverMessageEvent);

    void setMigratedTemplateLayouts(TemplateSpeaker.MigratedTemplateLayouts migratedTemplateLayouts);
}
