/*
 * Prints the source of each mouse event it handles to standard output, and does nothing else.
 */
package com.rentazo.fa.view.chartfx;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

public class GenericMouseEventHandler implements EventHandler<MouseEvent>
{
    @Override
    public void handle(MouseEvent event)
    {
        System.out.println("Mouse Event "+event.getSource());
    }
}
