/*
 * Callback that receives a validation message once it has been resolved.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.listeners;

import com.rentazo.fa.view.oe.validation.OEValidationMessage;

public interface ValidationMessageResolvedListener {

    void onMessageResolved(final OEValidationMessage message);

}
