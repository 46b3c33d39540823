/*
 * Part of the stand-in for the market-data ("authentication") server; see MarketDataServer.
 */
package com.rentazo.stubserver.md;

import static com.rentazo.connection.ServerConstants.NERR_AUTH_PASSWORD;
import static com.rentazo.connection.ServerConstants.NERR_SUB_INVALIDREQ;
import static com.rentazo.connection.ServerConstants.NERR_SUB_LOGIN_FAILED;

import com.rentazo.fa.data.MDSecureSocketData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.math.BigInteger;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.agreement.srp.SRP6Server;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.util.BigIntegers;

/**
 * One socket of a logon. It agrees a key with the client (Diffie-Hellman), logs the client on
 * (SRP-6a for the primary connection, the logon's token for the others), answers with the login
 * response, then reads request frames and hands them to the server's handlers. Frames come and
 * packets go plain, except on the secure connection, where each is one AES block preceded by its
 * length.
 */
public class ClientConnection implements Runnable
{
    private static final int HEADER_SIZE = 19;
    private static final int MAX_PACKET_BODY = 65535;
    private static final byte[] SYNC = { (byte) 0xBE, (byte) 0xB0, (byte) 0xBE, (byte) 0xBA };

    private final MarketDataServer server;
    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;
    private final MDSecureSocketData keys = new MDSecureSocketData();
    private volatile boolean encrypted;
    private String description = "new";
    private Session session;
    private int sequence;

    ClientConnection(MarketDataServer server, Socket socket) throws IOException
    {
        this.server = server;
        this.socket = socket;
        socket.setTcpNoDelay(true);
        in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    }

    public String getDescription()
    {
        return description;
    }

    public Session getSession()
    {
        return session;
    }

    @Override
    public void run()
    {
        try
        {
            if (logon())
            {
                server.log("logged on " + session.getUser().name + "@" + session.getUser().domain + " " + description);
                while (true)
                {
                    Request request = readFrame();
                    if (request.getGroup() != 0)
                    {
                        server.dispatch(session, request);
                    }
                }
            }
        }
        catch (EOFException | SocketException e)
        {
            // the client went away
        }
        catch (IOException | GeneralSecurityException | RuntimeException e)
        {
            server.log("connection " + description + " ended: " + e);
        }
        finally
        {
            close();
            if (session != null)
            {
                session.closed(this);
            }
        }
    }

    void close()
    {
        try
        {
            socket.close();
        }
        catch (IOException e)
        {
            // closing anyway
        }
    }

    /**
     * The key exchange and the logon; true when the client is logged on and joined to its
     * session.
     */
    private boolean logon() throws IOException, GeneralSecurityException
    {
        Request hello = readFrame();
        if (hello.getGroup() != 0 || hello.getMessage() != 13)
        {
            throw new IOException("Expected the key exchange, not " + hello);
        }
        exchangeKeys(hello.getBuffer());
        encrypted = true;

        Request login = readFrame();
        ByteBuffer data = login.getBuffer();
        data.position(8 + 3 * 4); // version, 2, 201, 0
        String userName = Request.readCString(data);
        String domain = Request.readCString(data);
        int error;
        if (login.getGroup() == 0 && (login.getMessage() == 11 || login.getMessage() == 6))
        {
            description = Session.QUOTE;
            UserList.User user = server.getUsers().find(userName, domain);
            boolean known = user != null;
            if (!known)
            {
                user = UserList.unknown(userName, domain);
            }
            byte[] publicA = new byte[data.getInt()];
            data.get(publicA);
            error = proveSRP(user, new BigInteger(1, publicA)) && known ? 0 : NERR_AUTH_PASSWORD;
            if (error == 0)
            {
                session = server.openSession(user);
            }
            else
            {
                server.log("wrong password or unknown user " + userName + "@" + domain);
            }
        }
        else if (login.getGroup() == 0 && login.getMessage() == 8)
        {
            data.position(data.position() + socket.getInetAddress().getAddress().length);
            long token = data.getLong();
            description = Request.readCString(data);
            session = server.findSession(token, userName, domain);
            error = session == null ? NERR_SUB_LOGIN_FAILED : 0;
        }
        else
        {
            error = NERR_SUB_INVALIDREQ;
        }
        writeBlock(loginResponse(error));

        if (!Session.SECURE.equals(description))
        {
            // the client ends the encryption with group 0 message 14, then all goes plain
            Request end = readFrame();
            if (end.getGroup() != 0 || end.getMessage() != 14)
            {
                throw new IOException("Expected the end of the encryption, not " + end);
            }
            encrypted = false;
        }
        if (error != 0)
        {
            return false;
        }
        session.add(this);
        return true;
    }

    /**
     * Reads the client's public key from its key exchange request and answers with ours.
     */
    private void exchangeKeys(ByteBuffer data) throws IOException, GeneralSecurityException
    {
        byte[] clientKey = null;
        while (data.remaining() >= 8)
        {
            int fid = data.getInt();
            byte[] value = new byte[data.getInt()];
            data.get(value);
            if (fid == 2353)
            {
                clientKey = value;
            }
        }
        if (clientKey == null)
        {
            throw new IOException("The key exchange holds no public key");
        }
        keys.generatePublicKey();
        keys.setServerPublicKey(clientKey);
        byte[] ourKey = BigIntegers.asUnsignedByteArray(256, keys.getClientPublicKey().getY());
        ByteBuffer reply = ByteBuffer.allocate(4 * 4 + ourKey.length).order(ByteOrder.LITTLE_ENDIAN);
        reply.putInt(2402).putInt(ourKey.length).put(ourKey);
        reply.putInt(2401).putInt(0);
        synchronized (out)
        {
            out.write(reply.array());
            out.flush();
        }
    }

    /**
     * The server side of SRP-6a: sends B and the salt, reads the client's evidence M1 and checks
     * it against the user's verifier.
     */
    private boolean proveSRP(UserList.User user, BigInteger publicA) throws IOException
    {
        SRP6Server srp = new SRP6Server();
        srp.init(UserList.GROUP, user.verifier, new SHA256Digest(), new SecureRandom());
        byte[] publicB = BigIntegers.asUnsignedByteArray(srp.generateServerCredentials());
        Session.Body phase1 = new Session.Body();
        phase1.putField(1102, publicB).putField(1103, user.salt).putField(1101, new byte[0]);
        writeBlock(phase1.toBytes());

        Request evidence = readFrame();
        if (evidence.getGroup() != 0 || evidence.getMessage() != 7)
        {
            throw new IOException("Expected the password evidence, not " + evidence);
        }
        try
        {
            srp.calculateSecret(publicA);
            return srp.verifyClientEvidenceMessage(new BigInteger(1, evidence.getData()));
        }
        catch (CryptoException e)
        {
            return false;
        }
    }

    /**
     * The login response: 1, two unused ints, then fid records up to fid 15. A refusal holds
     * only the error.
     */
    private byte[] loginResponse(int error)
    {
        Session.Body body = new Session.Body();
        body.putInt(1).putInt(0).putInt(0);
        body.putIntField(2, error);
        if (error == 0)
        {
            UserList.User user = session.getUser();
            body.putIntField(3, user.id);
            body.putInt(4).putInt(user.name.length() + 1).putCString(user.name);
            body.putIntField(5, 0);
            body.putIntField(7, 1);
            body.putInt(8).putInt(user.domain.length() + 1).putCString(user.domain);
            Session.Body exchanges = new Session.Body();
            for (SymbolList.Exchange exchange : server.getSymbols().getExchanges())
            {
                exchanges.putInt(exchange.id);
            }
            body.putField(14, exchanges.toBytes());
            Session.Body features = new Session.Body();
            for (int feature : user.features)
            {
                features.putInt(feature);
            }
            body.putField(45, features.toBytes());
            body.putIntField(546, 1);
            body.putField(1026, new byte[] { (byte) (user.sharedOELogon ? 1 : 0) });
            String environment = server.getEnvironment();
            if (environment != null)
            {
                body.putInt(562).putInt(environment.length() + 1).putCString(environment);
            }
            body.putInt(1029).putInt(8).putInt((int) session.getToken()).putInt((int) (session.getToken() >>> 32));
        }
        body.putInt(15).putInt(0);
        return body.toBytes();
    }

    /**
     * Reads one request frame, decrypting it first while the connection is encrypted.
     */
    private Request readFrame() throws IOException
    {
        ByteBuffer frame;
        if (encrypted)
        {
            byte[] block = new byte[Integer.reverseBytes(in.readInt())];
            in.readFully(block);
            frame = ByteBuffer.wrap(keys.decrypt(block)).order(ByteOrder.LITTLE_ENDIAN);
        }
        else
        {
            byte[] header = new byte[HEADER_SIZE];
            in.readFully(header);
            int length = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN).getInt(15);
            if (length < 0 || length > 16 * 1024 * 1024)
            {
                throw new IOException("Invalid frame length " + length);
            }
            byte[] whole = Arrays.copyOf(header, HEADER_SIZE + length);
            in.readFully(whole, HEADER_SIZE, length);
            frame = ByteBuffer.wrap(whole).order(ByteOrder.LITTLE_ENDIAN);
        }
        int group = frame.getShort(0) & 0xFFFF;
        int message = frame.getShort(2) & 0xFFFF;
        int requestID = frame.getInt(4);
        int length = frame.getInt(15);
        // login frames may hold fewer bytes than their length counts
        length = Math.max(0, Math.min(length, frame.limit() - HEADER_SIZE));
        byte[] data = Arrays.copyOfRange(frame.array(), HEADER_SIZE, HEADER_SIZE + length);
        return new Request(this, group, message, requestID, data);
    }

    /**
     * Writes one encrypted block preceded by its length.
     */
    private void writeBlock(byte[] plain) throws IOException
    {
        byte[] block = keys.encrypt(plain);
        synchronized (out)
        {
            out.writeInt(Integer.reverseBytes(block.length));
            out.write(block);
            out.flush();
        }
    }

    /**
     * Sends the ticks in as few packets of type 1 as fit.
     */
    void sendTicks(List<byte[]> ticks) throws IOException
    {
        List<byte[]> packet = new ArrayList<>();
        int size = 0;
        for (byte[] tick : ticks)
        {
            if (!packet.isEmpty() && size + tick.length > MAX_PACKET_BODY)
            {
                sendPacket(packet, size);
                packet.clear();
                size = 0;
            }
            packet.add(tick);
            size += tick.length;
        }
        if (!packet.isEmpty())
        {
            sendPacket(packet, size);
        }
    }

    private void sendPacket(List<byte[]> ticks, int size) throws IOException
    {
        synchronized (out)
        {
            ByteBuffer packet = ByteBuffer.allocate(4 + 8 + size + 4).order(ByteOrder.LITTLE_ENDIAN);
            packet.put(SYNC);
            packet.putShort((short) 1);
            packet.putShort((short) size);
            packet.putShort((short) ticks.size());
            packet.putShort((short) sequence++);
            for (byte[] tick : ticks)
            {
                packet.put(tick);
            }
            packet.put(SYNC);
            if (Session.SECURE.equals(description))
            {
                writeBlock(packet.array());
            }
            else
            {
                out.write(packet.array());
                out.flush();
            }
        }
    }
}
