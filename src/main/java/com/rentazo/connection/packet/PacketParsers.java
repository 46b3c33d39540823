/*
 * Static helpers used by PacketParser: one expands a blob field into message bytes, the other
 * reports a cipher failure to the server connection as a failed logon.
 */
package com.rentazo.connection.packet;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OECipherException;
import com.rentazo.fa.data.oe.OEDebug;
import com.rentazo.fa.data.oe.OEFieldData;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.util.Debug;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

public class PacketParsers {

    /**
     * With a size field, the data is inflated into originalSize bytes. With a null size field, the
     * raw data is returned unchanged. PacketParser calls this only after checking that the size
     * field is present.
     */
    static byte[] expandData(final OEFieldData dataField, final OEFieldLong originalSizeField) {

        byte[] messageBlock;

        final byte[] data = dataField.getData();
        if (originalSizeField != null) {
            final int originalSize = originalSizeField.getInteger();
            messageBlock = Util.inflate(data, 0, originalSize);
        }
        else {
            messageBlock = data;
        }

        return messageBlock;
    }

    static void cipherException(final OECipherException e) {
        final String error;
        // Picks the wording by login kind: integrated and PMS-integrated logins get the SSO
        // message. Both branches post the failure through OEServerConnection.
        if (UserData.getMasterUser().isIntegratedLogin() || UserData.getMasterUser().isPmsIntegratedLogin()) {
            error = "SSO failed Authentication. Check credentials.";
        }
        else {
            error = "Authentication failed. Check credentials.";
        }

        OEServerConnection.postLogonFailMessage(error);
        // The offending bytes and the root cause are printed only when OEDebug.debug is positive.
        if (OEDebug.debug > 0) {
            final byte[] bytes = e.getData();
            final String foo = Debug.calcByteString(bytes, 0, bytes.length, 20);
            StringOut.println("cipher exception - offending data:");
            StringOut.println(foo);
            StringOut.println("..end..");
            StringOut.printException(1, e.getRootCause());
        }
    }


}
