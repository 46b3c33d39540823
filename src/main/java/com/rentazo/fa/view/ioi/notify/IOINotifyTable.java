/*
 * Keeps a table of messages together with a set of messages checked for removal, and deletes the
 * checked ones on request. addMessage appends a message on the Swing thread only when the event
 * list does not already contain it. setRemoveList and clearRemoveList change the checked set and
 * repaint, so the checkbox cells redraw from it. removeSelected copies the set into a list and
 * passes that copy to removeAllMessages later on the event thread, so changes to the set after the
 * call do not alter that removal.
 */
package com.rentazo.fa.view.ioi.notify;

import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.ioi.message.IOIMessage;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ioi.IOIAbstractTable;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;

public abstract class IOINotifyTable extends IOIAbstractTable {

    protected static final ResourceHandler fieldBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.FieldIDBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * Subclasses read and write this set from their table formats; the synchronizedSet wrapper
     * makes each single add, remove or contains call synchronized.
     */
    protected Set<IOIMessage> removeList = Collections.synchronizedSet(new HashSet<IOIMessage>());

    public void addMessage(final IOIMessage message) {
        new InvokeLater() {
            public void run() {
                // The contains check keeps a message that is added twice from showing up as two
                // rows.
                if (!getEventList().contains(message)) {
                    getEventList().add(message);
                }
            }
        }.invoke();
    }

    /**
     * A null list is ignored; otherwise the messages are added to the checked set without clearing
     * what is already checked.
     */
    public void setRemoveList(List<IOIMessage> messageList) {
        if (messageList != null) {
            removeList.addAll(messageList);
            this.repaint();
        }
    }

    public void clearRemoveList() {
        removeList.clear();
        this.repaint();
    }

    public Set<IOIMessage> getRemoveList() {
        return removeList;
    }

    /**
     * The checked set is not cleared here, so it still holds the messages after their rows are
     * removed.
     */
    public void removeSelected() {
        // easier just to copy removeList into simple list
        // removeList is list of messages marked for removal
        SwingUtilities.invokeLater(new RemoveHandler(new ArrayList<IOIMessage>(removeList)));
    }

    /**
     * Holds its own list copy, so the set can keep changing while the removal is still waiting on
     * the event queue.
     */
    private class RemoveHandler implements Runnable {

        private final List<IOIMessage> removeList;

        public RemoveHandler(List<IOIMessage> removeList) {
            this.removeList = removeList;
        }

        public void run() {
            removeAllMessages(removeList);
        }
    }
}
