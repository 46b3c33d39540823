package com.rentazo.fa.view.review;

/**
 * Validator for a Null Instance.
 */
final class MessageValidatorNull extends MessageValidator {
    /**
     * The Instance.
     */
    final static MessageValidator INSTANCE = new MessageValidatorNull();

    /**
     * Private constructor.
     */
    private MessageValidatorNull() {}

    /**
     * A missing or unsupported message is never valid.
     *
     * @return always false.
     */
    @Override
    boolean isValid() {
        // Null input and unsupported trade types both end here, so the result cannot tell them
        // apart.
        return false;
    }
}
