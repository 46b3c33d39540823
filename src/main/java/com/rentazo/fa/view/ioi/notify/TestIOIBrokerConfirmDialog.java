/*
 * Constructing it has no effect: the constructor body is empty and the class holds no fields.
 */
package com.rentazo.fa.view.ioi.notify;

import com.rentazo.fa.data.ioi.message.IOIMessage;

import java.awt.Container;
import java.util.List;

public class TestIOIBrokerConfirmDialog {

    public TestIOIBrokerConfirmDialog(Container parent, List<IOIMessage> messageList) {
    }

}
