package com.rentazo.fa.view.oe.helpers;

/**
 * Thrown when a confirmation is declined.
 */
public class ConfirmDeclinedException extends Exception {
}
