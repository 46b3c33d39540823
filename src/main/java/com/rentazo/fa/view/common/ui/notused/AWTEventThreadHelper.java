/*
 * Validates a container by handing it to an InvokeLater object whose run method takes it back from
 * getObject() and calls validate on it.
 */
package com.rentazo.fa.view.common.ui.notused;

import com.rentazo.event.InvokeLater;

import java.awt.Container;

public class AWTEventThreadHelper {

    public static void validate(final Container inContainer) {

        new InvokeLater(inContainer) {

            public void run() {
                Container inContainer = (Container) getObject();
                inContainer.validate();
            }

        }.invoke();
    }

}
