package com.rentazo.fa.data.algoGenetics;

/**
 * What a sequence does with its order when a node fails to evaluate. The declaration order is the
 * order of AGModel's CANCEL_ORDER_INDEX, SEND_TO_DEST_INDEX, DO_NOTHING_INDEX and
 * PROMPT_USER_INDEX. The name is what the prompt answer message carries.
 */
public enum AGErrorPolicy {
    CANCEL_ORDER,
    SUBMIT_TO_DESTINATION,
    DO_NOTHING,
    PROMPT
}
