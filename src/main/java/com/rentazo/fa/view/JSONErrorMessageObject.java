/*
 * A plain holder for an error's severity, message and code strings.
 */
package com.rentazo.fa.view;

public class JSONErrorMessageObject {

    public String severity;
    public String message;
    public String code;

}
