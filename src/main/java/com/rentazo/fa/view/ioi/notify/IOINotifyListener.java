/*
 * Callback interface that receives each IOI message as it is added.
 */
package com.rentazo.fa.view.ioi.notify;

import com.rentazo.fa.data.ioi.message.IOIMessage;

public interface IOINotifyListener {

    public void messageAdded(IOIMessage message);
}
