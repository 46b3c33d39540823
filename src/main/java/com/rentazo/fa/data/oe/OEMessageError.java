/*
 * Locates the field an error message refers to: getType() is passed through an OEFieldLong, and
 * its integer is used as the field ID for findField.
 */
package com.rentazo.fa.data.oe;

public class OEMessageError extends OEMessage {

    public OEMessageError( OEMessage message ) {
        super( message );
    }

    public OEField getOffendingField() {
        int fieldID = new OEFieldLong( getType() ).getInteger();
        return findField( fieldID );
    }

}
