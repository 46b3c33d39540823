package com.rentazo.fa.data.oe;

import com.rentazo.fa.data.crypt.CryptStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The logon of a user signed in through an identity provider (1799). It runs the same phases as a
 * password logon, with the user's federated token in place of the password: the first phase also
 * carries the token (1798), so the server can check it before the key exchange, which then uses
 * the token as the secret. The token stays in its store and is written into the first phase only.
 */
public class OEMessageLogonIdentityProvider extends OEMessageLogon
{
   private final CryptStore federatedTokenStore;

   public OEMessageLogonIdentityProvider(String userName, CryptStore federatedTokenStore, String oeConnectionFlavor)
   {
      super(OEMessageInfo.OE_LOGON_IDENTITY_PROVIDER);

      this.federatedTokenStore = new CryptStore(federatedTokenStore);
      String token = this.federatedTokenStore.getString();
      init(userName, new OEFieldPassword(token == null ? new char[0] : token.toCharArray()), oeConnectionFlavor);
   }

   @Override
   protected synchronized byte[] serializePhaseZero() throws IOException
   {
      boolean serialized = serializedSinglePhase != null;
      byte[] phaseZero = super.serializePhaseZero();
      if (serialized || federatedTokenStore.isNullOrEmpty())
      {
         return phaseZero;
      }

      // one more field: the count that leads the phase is rewritten, and the token goes last
      OEFieldNumFields numFields = OEMessageFactory.readNumFields(new OEByteArrayFieldStream(phaseZero));
      int countLength = numFields.getBytes().length;
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      baos.write(new OEFieldNumFields(numFields.get() + 1).getBytes());
      baos.write(phaseZero, countLength, phaseZero.length - countLength);
      baos.write(new OEFieldString(OEMessageInfo.szOE_FEDERATED_TOKEN, federatedTokenStore.getString()).getBytes());

      serializedSinglePhase = baos.toByteArray();
      return serializedSinglePhase;
   }

   @Override
   public void destroy()
   {
      super.destroy();
      federatedTokenStore.destroy();
   }
}
