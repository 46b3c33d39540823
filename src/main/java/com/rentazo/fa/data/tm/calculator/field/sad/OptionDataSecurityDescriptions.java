/*
 * Builds an option's description from its option attribute, 3868, as underlyer, expire date,
 * strike and a put or call word joined by single spaces. The put and call words come from a
 * resource bundle loaded once at class initialisation.
 */
package com.rentazo.fa.data.tm.calculator.field.sad;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataAD;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.resources.ResourceHandler;

public class OptionDataSecurityDescriptions {
    private static final ResourceHandler STRINGS = Resource.getResource(IdeaLinkBundle.class);
    private static final String PUT_STRING = STRINGS.getString("SNAD_PUT");
    private static final String CALL_STRING = STRINGS.getString("SNAD_CALL");

    static String calculateSecurityDescription(final SymbolData symbolData) throws IllegalArgumentException {

        // Null symbol data is rejected, while a missing attribute or missing option data gives an
        // empty string.
        if (symbolData == null) {
            throw new IllegalArgumentException("SymbolData cannot be null");
        }

        // A non-null attribute of another type fails this cast.
        final OptionDataAD optionsAD = (OptionDataAD) symbolData.getAttribute(3868);

        if (optionsAD == null) {
            return "";
        }

        final OptionData optionData = (OptionData) optionsAD.getValue();

        String underlyer = null;

        if (optionData != null) {
            underlyer = optionData.getUnderlierDisplayString();
        }

        // The underlyer is required, so an option without an underlyer display string gives "".
        if (optionData != null && underlyer != null) {

            // The put word is the default and is replaced only when isCall is true.
            String putCallString = PUT_STRING;
            if (optionData.isCall()) {
                putCallString = CALL_STRING;
            }

            final String expireDate = optionData.getExpireDateString();

            return underlyer + " "
                    + expireDate + " "
                    + optionData.getStrikePriceString() + " "
                    + putCallString;
        }

        return "";
    }
}
