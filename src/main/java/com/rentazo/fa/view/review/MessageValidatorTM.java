package com.rentazo.fa.view.review;

import com.rentazo.fa.data.tm.treetable.TreeTableNode;

/**
 * Validator for {@link TreeTableNode}.
 */
final class MessageValidatorTM extends MessageValidator {
    /**
     * The node.
     */
    private final TreeTableNode node;

    /**
     * Flag for futures.
     */
    private final boolean isFuture;

    /**
     * Package private constructor.
     *
     * @param node
     *         The node.
     * @param isFuture
     *         Flag for futures.
     */
    MessageValidatorTM(TreeTableNode node, boolean isFuture) {
        // MessageValidator.of never passes null here, and isValid dereferences node without a
        // check.
        this.node = node;
        this.isFuture = isFuture;
    }

    /**
     * Checks that there is a {@link TreeTableNode} that is Valid.
     *
     * @return true if there is a {@link TreeTableNode} and it is valid.
     */
    @Override
    final boolean isValid() {
        // A future must also carry field 29. It is checked first and fails fast.
        if (isFuture && !isValidFuture()) {
            return false;
        }

        // Only the presence of fields 17, 253 and 60 is tested, not their values.
        return node.findOEField(17) != null && node.findOEField(253) != null &&
               node.findOEField(60) != null;
    }

    /**
     * Checks if the node is a Valid Future.
     *
     * @return true if the node has the field required for a {@link ReviewTradeType#isAnyFuture() future}.
     */
    private final boolean isValidFuture() {
        return node.findOEField(29) != null;
    }
}
