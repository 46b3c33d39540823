/*
 * Event object marking an HTML app host change; it carries only its source.
 */
package com.rentazo.fa.view.html;

import java.util.EventObject;

public class HtmlAppHostChangeEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public HtmlAppHostChangeEvent(Object source) {
        super(source);
    }
}
