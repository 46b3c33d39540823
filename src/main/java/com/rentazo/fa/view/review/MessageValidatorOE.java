package com.rentazo.fa.view.review;

import com.rentazo.fa.data.oe.OEMessage;

/**
 * Validator for {@link OEMessage}.
 */
final class MessageValidatorOE extends MessageValidator {
    /**
     * The message.
     */
    private final OEMessage message;

    /**
     * Flag for futures.
     */
    private final boolean isFuture;

    /**
     * Package private constructor.
     *
     * @param message
     *         The message.
     * @param isFuture
     *         Flag for futures.
     */
    MessageValidatorOE(OEMessage message, boolean isFuture) {
        // MessageValidator.of never passes null here, and isValid dereferences message without a
        // check.
        this.message = message;
        this.isFuture = isFuture;
    }

    /**
     * Checks that there is a {@link OEMessage} that is Valid.
     *
     * @return true if there is a {@link OEMessage} and it is valid.
     */
    @Override
    final boolean isValid() {
        // A future must also carry field 29. It is checked first and fails fast.
        if (isFuture && !isValidFuture()) {
            return false;
        }

        // Only the presence of fields 17, 253 and 60 is tested, not their values.
        return message.findField(17) != null && message.findField(253) != null &&
               message.findField(60) != null;
    }

    /**
     * Checks if the message is a Valid Future.
     *
     * @return true if the message has the field required for a {@link ReviewTradeType#isAnyFuture() future}.
     */
    private boolean isValidFuture() {
        return message.findField(29) != null;
    }
}
