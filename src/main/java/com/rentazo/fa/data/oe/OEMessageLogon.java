/*
 * Builds a multi-phase SRP logon message whose wire bytes depend on the current phase. Phase zero
 * sends the username, client version, connection flavor, an encryption request and an optional
 * reconnect flag. Phase one builds an SRP client from the modulus, generator and salt fields in
 * the message and sends its exponential. Phase two feeds in the password, stores the session key
 * and sends the client response. Phase three checks field 114 with the SRP client and creates the
 * session cipher. Each phase's bytes are cached in serializedSinglePhase until incrementPhase,
 * setOeVersion or clearLogonData zeroes and drops them, and a peer's declared version, captured on
 * append, takes precedence over the advertised one when the cipher is chosen.
 */
package com.rentazo.fa.data.oe;

import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Arrays;

import org.slf4j.LoggerFactory;

import security.srp.SRPClient;

public class OEMessageLogon extends OEMessage implements OECipherConstants
{
   /**
    * Phase numbers select the branch in getBytes and getSerializedSize; any other value serializes
    * to an empty array or a size of zero.
    */
   public static final int LOGON_PHASE_ZERO  = 0;
   public static final int LOGON_PHASE_ONE   = 1;
   public static final int LOGON_PHASE_TWO   = 2;
   public static final int LOGON_PHASE_THREE = 3;

   /**
    * Read once from system properties when the class loads; use40Headers wins over use41Headers,
    * and P53 is the flavor when neither is set.
    */
   public static boolean use40Headers        = false;
   public static boolean use41Headers        = false;
   public static boolean use53Headers        = false;
   public static String  OE_SERVER_CONNECTION_FLAVOR;

   public static final int    OE_VERSION_NOT_DECLARED      = 0;
   public static final String OE_LOGON_VERSION_PROPERTY    = "oe.logon.version";
   public static final int    DEFAULT_LOGON_OE_VERSION;

   static
   {
      use40Headers = Boolean.getBoolean("use40Headers");
      StringOut.println("use40Headers:" + use40Headers);
      use41Headers = Boolean.getBoolean("use41Headers");
      StringOut.println("use41Headers:" + use41Headers);
      use53Headers = Boolean.getBoolean("use53Headers");
      StringOut.println("use53Headers:" + use53Headers);
      OE_SERVER_CONNECTION_FLAVOR = null;
      if (use40Headers)
      {
         OE_SERVER_CONNECTION_FLAVOR = "IdeaLinkP40";
      }
      else if (use41Headers)
      {
         OE_SERVER_CONNECTION_FLAVOR = "IdeaLinkP41B";
      }
      else
      {
         OE_SERVER_CONNECTION_FLAVOR = "IdeaLinkP53";
      }

      // Integer.getInteger falls back to 3 when the property is absent or not a number; any value
      // other than 3 or 4, for example 5, is logged and replaced by 3.
      int alternateVersion = Integer.getInteger(OE_LOGON_VERSION_PROPERTY, 3).intValue();
      if (alternateVersion != 3 && alternateVersion != 4)
      {
         StringOut.println("Ignoring unsupported " + OE_LOGON_VERSION_PROPERTY + "=" + alternateVersion);
         alternateVersion = 3;
      }
      DEFAULT_LOGON_OE_VERSION = alternateVersion;
      StringOut.println(OE_LOGON_VERSION_PROPERTY + ":" + DEFAULT_LOGON_OE_VERSION);
   }

   /**
    * Phase one overwrites this from field 126 if that field holds an OEFieldLong, and phase three
    * passes it to the new cipher's setEnabled.
    */
   protected boolean          doEncrypt                    = true;

   /**
    * Written into field 90 by init and by setOeVersion; phase zero sends field 90 only when this
    * is 4, outside CURRENT_OE_VERSION 2.
    */
   protected int              advertisedOeVersion          = DEFAULT_LOGON_OE_VERSION;
   /**
    * Stays at zero until an appended message declares 3 or 4 in field 90; zero means
    * getEffectiveOeVersion uses the advertised version.
    */
   protected int              peerOeVersion                = OE_VERSION_NOT_DECLARED;
   protected int              phase                        = LOGON_PHASE_ZERO;

   private SRPClient          client                       = null;

   protected OECipher         cipher                       = null;

   private long               timeInMillisLogonSent        = 0L;
   /**
    * hasExpired compares the time since the last timeStamp against this 30-second limit.
    */
   private long               timeoutMillis                = 30000L;

   private boolean            isReconnect                  = false;

   /**
    * Cached bytes of the current phase; while non-null, every serializePhase method returns it
    * unchanged instead of rebuilding.
    */
   protected byte[]           serializedSinglePhase;

   protected String           oeConnectionFlavor           = OE_SERVER_CONNECTION_FLAVOR;

   public OEMessageLogon(String username, OEFieldPassword passF, String oeConnectionFlavor)
   {
      // Uses message id 0x8 and leaves the advertised version at the property default, so the
      // cipher is Blowfish unless that default or the peer's declared version is 4.
      this(username, passF, oeConnectionFlavor, 0x8, false);
   }

   public OEMessageLogon(String username, OEFieldPassword passF, String oeConnectionFlavor, boolean aesEncrypt)
   {
      this(username, passF, oeConnectionFlavor, 0x8, aesEncrypt);
   }

   public OEMessageLogon(String username, OEFieldPassword passF, String oeConnectionFlavor, int messageId)
   {
      this(username, passF, oeConnectionFlavor, messageId, false);
   }

   public OEMessageLogon(String username, OEFieldPassword passF, String oeConnectionFlavor, int messageId,
      boolean aesEncrypt)
   {
      super(messageId);

      // setOeVersion(4) runs before init, so the version field that init builds from
      // advertisedOeVersion carries 4.
      if (aesEncrypt)
      {
         setOeVersion(4);
         StringOut.println("OEMessageLogon: using AES/GCM encryption");
      }
      else
      {
         StringOut.println("OEMessageLogon: using Blowfish encryption");
      }

      init(username, passF, oeConnectionFlavor);
   }

   /**
    * Skips init, so no fields are added and the advertised version stays at the property default.
    */
   protected OEMessageLogon(int oeLogonToken)
   {
      super(oeLogonToken);
   }

   /**
    * Adds fields in a fixed order: username 9, password 10, flavor 45, version 90, client version
    * 500 and source info 837, then resets to phase zero and starts the expiry clock.
    */
   protected void init(String userName, OEFieldPassword passF, String oeConnectionFlavor)
   {
      this.oeConnectionFlavor = oeConnectionFlavor;

      OEFieldString userNameF = new OEFieldString(9, userName);
      OEFieldString textF = new OEFieldString(45, oeConnectionFlavor);
      OEFieldLong versionF = new OEFieldLong(90, advertisedOeVersion);
      OEFieldString clientVersion = new OEFieldString(500, Util.getVersionString());
      String clientIP;
      String clientName;
      clientIP = "";
      clientName = "";
      try
      {
         // Any failure in the host lookup leaves the IP and name empty; the host name is only
         // looked up when the default charset is UTF-8.
         clientIP = InetAddress.getLocalHost().getHostAddress();
         if (Charset.defaultCharset().name().equals("UTF-8"))
         {
            clientName = InetAddress.getLocalHost().getHostName();
         }
      }
      catch (UnknownHostException e)
      {
         e.printStackTrace();
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
      // With both lookups empty this yields "client source|IP=|CName=".
      String clientSourceInfo = "client source|IP=" + clientIP + "|CName=" + clientName;
      OEFieldString clientSourceInfoF = new OEFieldString(837, clientSourceInfo);

      addField(userNameF);
      addField(passF);
      addField(textF);
      addField(versionF);
      addField(clientVersion);
      addField(clientSourceInfoF);

      phase = LOGON_PHASE_ZERO;
      timeStamp();
   }

   public boolean wantEncrypt()
   {
      return (doEncrypt);
   }

   /**
    * Builds a separate SRPClient from fields 116, 117 and 9 plus the given salt, so the client
    * used by the logon phases is left untouched; the username field must be an OEFieldString.
    */
   public byte[] generateVerifier(OEFieldPassword passF, byte[] salt)
   {

      OEField modulus;
      OEField generator;
      OEField userName;

      modulus = findField(116);
      generator = findField(117);
      userName = findField(9);

      SRPClient tclient = new SRPClient(((OEFieldString) userName).getString(), modulus.getData(), generator.getData(),
         salt);

      tclient.inputPassword(passF.getPassword());
      return (tclient.verifier());
   }

   public byte[] getVerifier(OEFieldPassword passF)
   {
      OEField salt;

      // The salt comes from field 113, the same field phase one uses.
      salt = findField(113);
      return (generateVerifier(passF, salt.getData()));
   }

   /**
    * Returns an empty array unless the password field in this message is
    * an OEFieldPassword.
    */
   public byte[] getVerifier()
   {
      OEField password;

      password = findField(10);
      if (password instanceof OEFieldPassword)
      {
         return (getVerifier((OEFieldPassword) password));
      }
      else
      {
         return (new byte[0]);
      }
   }

   /**
    * Does nothing unless fields 71, 113 and 65301 are all present; the old salt in 113 is replaced
    * with the value of 65301, which is then removed.
    */
   public void changePassword()
   {
      OEField newpassword;
      OEField oldsalt;
      OEField newsalt;

      newpassword = findField(71);
      oldsalt = findField(113);
      newsalt = findField(65301);
      if ((newpassword != null) && (newsalt != null) && (oldsalt != null))
      {
         deleteField(113);
         addField(new OEFieldBigInteger(113, newsalt.getData()));
         deleteField(65301);

         // Deleting field 10 before adding the converted new password leaves one password field,
         // which serializePhaseTwo and getVerifier read.
         if (newpassword instanceof OEFieldPassword)
         {
            OEFieldPassword newpassF = (OEFieldPassword) newpassword;

            deleteField(10);
            newpassF = newpassF.morfToPassword();
            addField(newpassF);
         }
      }
   }

   public void timeStamp()
   {
      timeInMillisLogonSent = System.currentTimeMillis();
   }

   public boolean hasExpired()
   {
      // Strictly greater than, so exactly 30000 ms after timeStamp the message has not yet
      // expired.
      return ((System.currentTimeMillis() - timeInMillisLogonSent) > timeoutMillis);
   }

   public int getPhase()
   {
      return (phase);
   }

   public void incrementPhase()
   {
      phase++;
      // Dropping the cache makes the next getBytes build the new phase; without it the previous
      // phase's bytes would be resent.
      burnBuffer();
   }

   protected void setCipher(OECipher cipher)
   {
      this.cipher = cipher;
   }

   public int getOeVersion()
   {
      return (advertisedOeVersion);
   }

   public void setOeVersion(int oeVersion)
   {
      // Only 3 and 4 are accepted; the field and the cached bytes are then refreshed so a pending
      // phase re-serializes with the new version.
      if (oeVersion != 3 && oeVersion != 4)
      {
         throw new IllegalArgumentException("Unsupported OE logon version: " + oeVersion);
      }
      advertisedOeVersion = oeVersion;
      replaceField(new OEFieldLong(90, oeVersion));
      burnBuffer();
   }

   public int getEffectiveOeVersion()
   {
      // For example, with 4 advertised and 3 declared by the peer this returns 3, so
      // createSessionCipher chooses Blowfish.
      return (peerOeVersion != OE_VERSION_NOT_DECLARED) ? peerOeVersion : advertisedOeVersion;
   }

   /**
    * Ignores a null message, a missing or non-long field 90, and any value other than 3 or 4,
    * keeping the previously captured version.
    */
   protected final void capturePeerOeVersion(OEMessage message)
   {
      if (message == null)
      {
         return;
      }
      OEField field = message.findField(90);
      if (field instanceof OEFieldLong)
      {
         int declared = ((OEFieldLong) field).getInteger();
         if (declared == 3 || declared == 4)
         {
            peerOeVersion = declared;
         }
      }
   }

   protected OECipher createSessionCipher(byte[] key) throws OECipherException
   {
      // Version 4 selects AES/GCM with no padding; every other version falls back to Blowfish/CBC
      // with PKCS5 padding through OECipherLegacy.
      if (getEffectiveOeVersion() == 4)
      {
         return new OECipher("AES", "GCM", "NoPadding", key);
      }
      return new OECipherLegacy("Blowfish", "CBC", "PKCS5Padding", key);
   }

   /**
    * Records the OE version declared by the supplied message, if any,
    * before appending its fields.
    * 
    * @param message the message whose fields are appended
    */
   @Override
   public void append(OEMessage message)
   {
      capturePeerOeVersion(message);
      super.append(message);
   }

   @Override
   public void append(OEMessage message, boolean replaceDups)
   {
      // The version is captured before super.append, so it is read from the incoming message
      // itself and not from the merged fields.
      capturePeerOeVersion(message);
      super.append(message, replaceDups);
   }

   public OECipher getCipher()
   {
      return cipher;
   }

   /**
    * Returns an empty array when the field is absent, so missing fields add no bytes to a
    * serialized phase.
    */
   protected byte[] getFieldBytes(int fieldID)
   {
      OEField field;
      byte[] returnBytes = new byte[0];

      field = findField(fieldID);

      if (field != null)
      {
         returnBytes = field.getBytes();
      }
      return returnBytes;
   }

   /**
    * Resets the SRP client, cipher, peer version and cache, and removes the SRP exchange fields,
    * the reconnect flag 20481 and field 1798, so a reused message restarts the handshake from
    * phase zero.
    */
   protected void clearLogonData()
   {
      cipher = null;
      client = null;
      peerOeVersion = OE_VERSION_NOT_DECLARED;
      burnBuffer();
      deleteField(116);
      deleteField(117);
      deleteField(113);
      deleteField(115);
      deleteField(65300);
      deleteField(114);
      deleteField(20481);
      deleteField(1798);
   }

   /**
    * Overwrites the cached bytes with zeros before dropping the reference, so the previous phase's
    * content no longer remains in that array.
    */
   private void burnBuffer()
   {
      if (serializedSinglePhase != null)
      {
         Arrays.fill(serializedSinglePhase, (byte) 0);
         serializedSinglePhase = null;
      }
   }

   public void destroy()
   {
      clearLogonData();
      // The password field is destroyed only after clearLogonData has removed the other logon
      // data.
      OEFieldPassword passwordField = (OEFieldPassword) findField(10);
      if (passwordField != null)
      {
         passwordField.destroy();
      }
   }

   protected synchronized byte[] serializePhaseZero() throws IOException
   {
      OEField field;

      if (serializedSinglePhase == null)
      {
         // Runs only when nothing is cached, so repeated getBytes calls in phase zero neither
         // clear fields again nor consume the reconnect flag twice.
         clearLogonData();
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         // The count includes the count field and type: 6 covers count, type, username, client
         // version, flavor and encrypt flag; with version 4 advertised and a reconnect it becomes
         // 6+1+1 = 8.
         int phaseFields = 6;
         if (CURRENT_OE_VERSION == 2)
         {
            // Version 2 adds password, flavor and version ahead of the common fields, making 9
            // with flavor written twice.
            phaseFields = 9;
         }
         boolean announceOeVersion = advertisedOeVersion == 4
                  && CURRENT_OE_VERSION != 2;
         if (announceOeVersion)
         {
            phaseFields++;
         }
         if (isAReconnect())
         {
            phaseFields++;
         }
         field = new OEFieldNumFields(phaseFields);
         baos.write(field.getBytes());

         baos.write(type.getBytes());

         baos.write(getFieldBytes(9));
         if (CURRENT_OE_VERSION == 2)
         {
            baos.write(getFieldBytes(10));
            baos.write(getFieldBytes(45));
            baos.write(getFieldBytes(90));
         }
         else
         {
            if (announceOeVersion)
            {
               baos.write(getFieldBytes(90));
            }
         }

         baos.write(getFieldBytes(500));
         baos.write(getFieldBytes(45));

         // Field 126 asks for encryption with 1, or 0 when doEncrypt is false; phase one reads the
         // same field id back into doEncrypt.
         field = new OEFieldLong(126, 1);

         if (doEncrypt == false)
         {
            ((OEFieldLong) field).setInteger(0);
         }
         baos.write(field.getBytes());

         if (isAReconnect())
         {
            field = new OEFieldBoolean(20481, true);
            baos.write(field.getBytes());
            // The reconnect flag is sent once; clearing it here means a later phase-zero rebuild
            // omits it.
            setReconnect(false);

         }

         serializedSinglePhase = baos.toByteArray();
      }
      return serializedSinglePhase;
   }

   protected synchronized byte[] serializePhaseOne() throws IOException
   {
      OEField field;

      if (serializedSinglePhase == null)
      {
         OEField modulus;
         OEField generator;
         OEField salt;
         OEField userName;
         OEField wantEncryptF;

         modulus = findField(116);
         generator = findField(117);
         salt = findField(113);
         userName = findField(9);
         wantEncryptF = findField(126);

         // If field 126 holds an OEFieldLong, only the value 1 keeps encryption on; any other
         // value turns it off.
         if (wantEncryptF instanceof OEFieldLong)
         {
            int iWantEncrypt = ((OEFieldLong) wantEncryptF).getInteger();
            doEncrypt = (1 == iWantEncrypt);
         }
         StringOut.println("OEMessage encryption = " + doEncrypt);
         // A missing parameter becomes an IOException naming each missing field, which getBytes
         // turns into OEField.error.
         if (modulus == null || generator == null || salt == null || userName == null)
         {
            StringBuilder buffer = new StringBuilder();

            buffer.append("OEMessageLogon.writePhaseOne: missing parameters (confirm user name and password):");
            if (modulus == null)
            {
               buffer.append("\n\tnull modulus");
            }
            if (generator == null)
            {
               buffer.append("\n\tnull generator");
            }
            if (salt == null)
            {
               buffer.append("\n\tnull salt");
            }
            if (userName == null)
            {
               buffer.append("\n\tnull userName");
            }
            StringOut.println(buffer.toString());
            throw new IOException(buffer.toString());
         }

         // This SRPClient is kept in the field because phases two and three continue the same
         // exchange with it.
         client = new SRPClient(((OEFieldString) userName).getString(), modulus.getData(), generator.getData(),
            salt.getData());

         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         field = new OEFieldBigInteger(115, client.generateExponential());

         // Three fields: the count, the type and the client exponential in field 115.
         baos.write(new OEFieldNumFields(3).getBytes());
         baos.write(type.getBytes());
         baos.write(field.getBytes());

         serializedSinglePhase = baos.toByteArray();
      }
      return serializedSinglePhase;
   }

   private synchronized byte[] serializePhaseTwo() throws IOException
   {
      OEField field;

      if (serializedSinglePhase == null)
      {
         OEField password;
         OEField exponential;

         password = findField(10);
         exponential = findField(115);

         // If the password is not an OEFieldPassword, field 115 is missing or no SRP client
         // exists, nothing is cached and this returns null.
         if ((password instanceof OEFieldPassword) && (exponential != null) && (client != null))
         {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            OEFieldPassword passF;

            passF = (OEFieldPassword) password;
            client.inputPassword(passF.getPassword());

            // The session key derived from field 115 is kept in field 65300, which clearLogonData
            // deletes.
            addField(new OEFieldBigInteger(65300, client.sessionKey(exponential.getData())));

            field = new OEFieldBigInteger(114, client.response());
            replaceField(field);

            baos.write(new OEFieldNumFields(3).getBytes());
            baos.write(type.getBytes());

            baos.write(field.getBytes());

            serializedSinglePhase = baos.toByteArray();
         }
      }
      return serializedSinglePhase;
   }

   private synchronized byte[] serializePhaseThree() throws IOException, OECipherException
   {
      OEField field;

      if (serializedSinglePhase == null)
      {
         OEField serverEvidence = findField(114);

         // Both checks fail before verification, and getBytes handles OECipherException by
         // printing its root cause and returning OEField.error.
         if (client == null)
         {
            throw new OECipherException("client was null in writePhaseThree. Please send this stack trace to Sam");
         }

         if (serverEvidence == null)
         {
            throw new OECipherException(
               "serverEvidence was null in writePhaseThree. Please send this stack trace to Sam");
         }

         // The cipher is created only after the value in field 114 passes client.verify; a failed
         // check logs and raises IOException, leaving no cipher.
         if (client.verify(serverEvidence.getData()))
         {
            cipher = createSessionCipher(client.sessionKey());
            cipher.setEnabled(doEncrypt);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // Six fields: count, type, flavor 45, version 90, client version 500 and source info
            // 837.
            field = new OEFieldNumFields(6);
            baos.write(field.getBytes());
            baos.write(type.getBytes());

            baos.write(getFieldBytes(45));
            baos.write(getFieldBytes(90));
            baos.write(getFieldBytes(500));
            baos.write(getFieldBytes(837));
            serializedSinglePhase = baos.toByteArray();
         }
         else
         {
            LoggerFactory.getLogger(OEMessageLogon.class).error("SrpClient.verify of phase 3 data failed",
               new Throwable());
            throw new IOException("SrpClient.verify of phase 3 data failed");
         }
      }
      return (serializedSinglePhase);
   }

   @Override
   public byte[] getBytes()
   {
      byte[] bytes;
      try
      {
         switch (phase)
         {
            case LOGON_PHASE_ZERO:
               bytes = serializePhaseZero();
               break;
            case LOGON_PHASE_ONE:
               bytes = serializePhaseOne();
               break;
            case LOGON_PHASE_TWO:
               bytes = serializePhaseTwo();
               break;
            case LOGON_PHASE_THREE:
               bytes = serializePhaseThree();
               break;
            default:
               StringOut.println("oe message logon " + phase);
               bytes = new byte[0];
         }
      }
      catch (IOException ioe)
      {
         // Serialization failures are not rethrown; callers see the shared OEField.error bytes
         // instead.
         return OEField.error;
      }
      catch (OECipherException ce)
      {
         Throwable t = ce.getRootCause();
         t.printStackTrace();

         return OEField.error;
      }

      return bytes;
   }

   @Override
   public ByteBuffer getBytes(ByteBuffer buffer)
   {
      StringOut.println("** OEMessageLogon.getBytes returns ByteBuffer **");
      ByteBuffer serialized = buffer;
      byte[] logonMessageBytes = getBytes();
      int serializedSize = logonMessageBytes.length;
      // Builds the full logon bytes first, so the buffer can be sized to their length before
      // little-endian order is set and they are put.
      serialized = ensureSufficientBufferSize(serialized, serializedSize);
      serialized.order(ByteOrder.LITTLE_ENDIAN);
      serialized.put(logonMessageBytes);
      return serialized;
   }

   @Override
   public int getSerializedSize()
   {
      StringOut.println("** OEMessageLogon.getSerializedSize returns int **");
      // Uses the same phase methods as getBytes, so asking for the size builds and caches the
      // phase bytes, and in phase one creates the SRP client.
      try
      {
         switch (phase)
         {
            case LOGON_PHASE_ZERO:
               return serializePhaseZero().length;
            case LOGON_PHASE_ONE:
               return serializePhaseOne().length;
            case LOGON_PHASE_TWO:
               return serializePhaseTwo().length;
            case LOGON_PHASE_THREE:
               return serializePhaseThree().length;
            default:
               return 0;
         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      // Any exception, including a cipher failure, reports the length of OEField.error, matching
      // what getBytes would return.
      return OEField.error.length;

   }

   public void setOEUserID(String oEUserID)
   {
      replaceField(new OEFieldString(9, oEUserID));
   }

   public String getOEUserID()
   {
      return getString(9);
   }

   public String getOrderServerConnectionFlavor()
   {
      return getString(45);
   }

   @Override
   public boolean checkSum()
   {
      // Always true, so checksum checks never reject a logon message.
      return (true);
   }

   public boolean isAReconnect()
   {
      return isReconnect;
   }

   public void setReconnect(boolean reconnect)
   {
      isReconnect = reconnect;
   }

   public char[] getPassword()
   {
      char[] returnValue = null;
      // Returns a new char array copied from the password, or null when field 10 is absent.
      OEFieldPassword passwordField = (OEFieldPassword) findField(10);
      if (passwordField != null)
      {
         returnValue = new String(passwordField.getPassword()).toCharArray();
      }
      return returnValue;
   }

   public byte[] getSerializedSinglePhase()
   {
      return serializedSinglePhase;
   }

   public void setSerializedSinglePhase(byte[] serializedSinglePhase)
   {
      // Whatever is set here is returned by the next getBytes in any phase until incrementPhase,
      // setOeVersion or clearLogonData drops it.
      this.serializedSinglePhase = serializedSinglePhase;
   }

   public boolean isDoEncrypt()
   {
      return doEncrypt;
   }

   public void setDoEncrypt(boolean doEncrypt)
   {
      this.doEncrypt = doEncrypt;
   }

   /**
    * @return true if both Username and Password are Null
    */
   public boolean isLoginDataInvalid()
   {
      // Invalid only when both values are null; one of them alone is enough to count as valid.
      return getUsername() == null && getPassword() == null;
   }

   /**
    * @return true if this is Logon Phase 2 in an Integrated Session
    */
   public boolean isLastIntegratedLoginPhase()
   {
      // True only while the phase counter is exactly two.
      return this.phase == OEMessageLogon.LOGON_PHASE_TWO;
   }
}
