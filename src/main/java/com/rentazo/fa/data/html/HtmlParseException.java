package com.rentazo.fa.data.html;

/**
 * A message from an html page that can't be turned into an order, symbol or target.
 */
public class HtmlParseException extends Exception {

    private static final long serialVersionUID = 1L;

    public HtmlParseException(String message) {
        super(message);
    }

    public HtmlParseException(Throwable cause) {
        super(cause);
    }
}
