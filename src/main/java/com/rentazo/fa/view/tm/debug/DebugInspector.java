/*
 * A debug window that wraps a DebugOrderMessageComponent built from a data provider. The static
 * factories wrap a composite or a single order message in a provider and build the window on the
 * Swing event thread. The constructor shows the frame itself, and the frame closes and disposes
 * when the component fires the "cmd.close" action.
 */
package com.rentazo.fa.view.tm.debug;

import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.debug.DebugDataProvider;
import com.rentazo.fa.data.tm.debug.OrderMessageDebugDataProvider;
import com.rentazo.fa.view.tm.monitor.MonitorData;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class DebugInspector extends JFrame implements ActionListener {

    private final DebugOrderMessageComponent orderMessageComponent;

    /**
     * Private, so windows are made only through the factories; the constructor makes the frame
     * visible, so building it is enough to show it.
     */
    private DebugInspector(DebugDataProvider dataProvider) {
        this.setLayout(new BorderLayout());
        this.orderMessageComponent = new DebugOrderMessageComponent(dataProvider);
        this.add(this.orderMessageComponent.getComponent(), BorderLayout.CENTER);
        // Lets the component's close action reach actionPerformed below.
        this.orderMessageComponent.addCloseListener(this);
        this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        this.setSize(new Dimension(1024, 768));
        this.setVisible(true);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Other commands are ignored; dispose releases the frame's native resources after it is
        // hidden.
        if (e.getActionCommand().equals("cmd.close"))
        {
            setVisible(false);
            dispose();
        }
    }

    public static void createViewOf(final Composite dataProvider) {
        SwingUtilities.invokeLater(() -> new DebugInspector(new OrderMessageDebugDataProvider(dataProvider)));
    }

    public static void createViewOf(final Composite dataProvider, MouseEvent e) {
        SwingUtilities.invokeLater(() -> {
            DebugInspector inspect = new DebugInspector(new OrderMessageDebugDataProvider(dataProvider));
            // The frame is already visible when this runs, so it appears first and is then moved
            // next to the component that received the mouse event.
            inspect.setLocationRelativeTo(e.getComponent());
        });
    }

    public static void createOrderMessageDebugViewOf(final MonitorData monitorData)
    {
        // getOrderMessage is read inside the lambda, on the event thread, when the window is
        // built.
        SwingUtilities.invokeLater(() -> new DebugInspector(new DebugOrderMessageComponent.SingleOrderMessageDataProvider(monitorData.getOrderMessage())));
    }

    public static void createViewOf(final DebugDataProvider dataProvider)
    {
        SwingUtilities.invokeLater(() -> new DebugInspector(dataProvider));
    }
}
