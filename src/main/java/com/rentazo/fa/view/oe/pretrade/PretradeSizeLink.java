package com.rentazo.fa.view.oe.pretrade;

import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*
 * Class to handle size synchronization between the Order entry view and the Pretrade view.
 */
public class PretradeSizeLink implements ActionListener {

    PretradeView pretradeView;
    PretradeSizeInterface orderView;

    public PretradeSizeLink(PretradeView pretradeView, PretradeSizeInterface orderView) {
        this.pretradeView = pretradeView;
        this.orderView = orderView;
    }

    /*
     * Both views set everything through this function.
     */
    public void setSize(Object source, int orderSize) {
        {
            // protection against recursive calls
            Exception dummyE = new Exception("StackTrace");
            // The stack is scanned from index 1 to skip this call. If any method of this class
            // appears deeper, the call came back through the link and is dropped, which stops the
            // two views from feeding each other endlessly.
            StackTraceElement[] stack = dummyE.getStackTrace();
            for (int i = 1; i < stack.length; i++) {
                StackTraceElement element = stack[i];
                String className = element.getClassName();
                if (className.equals(this.getClass().getName())) {
                    return;
                }
            }
        }

        // The direction is chosen by identity. Any source other than the two linked views is
        // ignored.
        if (source == pretradeView) {
            orderView.setPretradeOrderSize(orderSize);
        } else if (source == orderView) {
            pretradeView.setOrderSize(orderSize);
        }
    }

    /*
     * Plugin event carrying a new order size for the pretrade view.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Only AutoPluginActionEvent of type 4 is handled. Its payload must be a String, or the
        // cast throws. The value goes straight to the pretrade view, not through setSize.
        if (e instanceof AutoPluginActionEvent) {
            AutoPluginActionEvent event = (AutoPluginActionEvent)e;
            int eventType = event.getEventType();
            if (eventType == 4) {
                int orderSize = USNumberFormatUtil.parseInt((String)event.getEventObject());
                pretradeView.setOrderSize(orderSize);
            }
        }
    }

}
