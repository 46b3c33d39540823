/*
 * Part of the stand-in for the market-data ("authentication") server; see MarketDataServer.
 */
package com.rentazo.stubserver.md;

import com.rentazo.fa.data.protobuf.GetCountryCodeResponseOuterClass.GetCountryCodeResponse;
import com.rentazo.fa.data.protobuf.GetStateCodeResponseOuterClass.GetStateCodeResponse;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;

import org.bouncycastle.crypto.agreement.srp.SRP6VerifierGenerator;
import org.bouncycastle.crypto.digests.SHA256Digest;

/**
 * The user's own account: the password change (2213) and My Profile, that is the personal
 * information (read 958, save 959) with the lists its dialog offers: security questions (991,
 * and the older 960), countries (985) and states or provinces (986).
 *
 * A new password replaces the user's verifier for as long as the stand-in runs. The personal
 * information is kept as the client saved it, in the settings folder as
 * <folder>/<domain>/<user>/profile, and sent back as it is. The lists are read from profile.txt
 * beside the settings folder, one entry a line ('#' starts a comment line):
 *
 *     question <id> <text>
 *     country <code> <name>
 *     state <country code> <name>
 *     email <user> <address>
 *
 * The e-mail address is the account's, which the dialog shows but does not let the user change.
 */
final class UserProfiles
{
    /** Error codes of the password change reply the client knows. */
    private static final int OLD_PASSWORD_DOES_NOT_MATCH = 259;
    private static final int BAD_PASSWORD = 0x1002;

    private UserProfiles()
    {
    }

    static void register(MarketDataServer server)
    {
        server.register(80, 2213, UserProfiles::changePassword);
        // a shared logon sends it on group 11
        server.register(11, 2213, UserProfiles::changePassword);
        server.register(80, 958, UserProfiles::readProfile);
        server.register(80, 959, UserProfiles::saveProfile);
        server.register(80, 991, UserProfiles::questions);
        server.register(80, 960, UserProfiles::questions);
        server.register(80, 985, UserProfiles::countries);
        server.register(80, 986, UserProfiles::states);
    }

    /**
     * Data: the old and the new password, each Base64 and NUL-terminated. The old one must make
     * the user's verifier and the new one meet the password policy (UserList.refusal; the reason
     * of a refusal goes to the log); the reply carries only the error code.
     */
    private static void changePassword(Session session, Request request) throws IOException
    {
        ByteBuffer data = request.getBuffer();
        String oldPassword = decode(Request.readCString(data));
        String newPassword = decode(Request.readCString(data));
        UserList.User user = session.getUser();
        synchronized (user)
        {
            if (!verifier(user, oldPassword).equals(user.verifier))
            {
                session.reply(request, OLD_PASSWORD_DOES_NOT_MATCH, new byte[0]);
                return;
            }
            String reason = UserList.refusal(user.name, newPassword);
            if (reason != null)
            {
                session.getServer().log("password change refused for " + user.name + "@" + user.domain + ": " + reason);
                session.reply(request, BAD_PASSWORD, new byte[0]);
                return;
            }
            user.verifier = verifier(user, newPassword);
        }
        session.getServer().log("password changed for " + user.name + "@" + user.domain);
        session.reply(request, new byte[0]);
    }

    private static String decode(String base64)
    {
        return new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    static BigInteger verifier(UserList.User user, String password)
    {
        SRP6VerifierGenerator generator = new SRP6VerifierGenerator();
        generator.init(UserList.GROUP, new SHA256Digest());
        return generator.generateVerifier(user.salt, (user.name + '@' + user.domain).getBytes(StandardCharsets.UTF_8),
            password.getBytes(StandardCharsets.UTF_8));
    }

    private static Path profileFile(Session session)
    {
        UserList.User user = session.getUser();
        return session.getServer().getSettingsFolder().resolve(URLEncoder.encode(user.domain, StandardCharsets.ISO_8859_1))
            .resolve(URLEncoder.encode(user.name, StandardCharsets.ISO_8859_1)).resolve("profile");
    }

    /**
     * Reply: the fields as last saved (start 1550, the fields, stop 1551), or for a user who
     * never saved any, the user and domain names and the account's e-mail address.
     */
    private static void readProfile(Session session, Request request) throws IOException
    {
        Path file = profileFile(session);
        if (Files.isRegularFile(file))
        {
            session.reply(request, Files.readAllBytes(file));
            return;
        }
        Session.Body fields = new Session.Body();
        putText(fields, 1552, session.getUser().name);
        putText(fields, 1553, session.getUser().domain);
        for (String[] email : entries(session, "email"))
        {
            if (email[0].equals(session.getUser().name))
            {
                putText(fields, 1556, email[1]);
            }
        }
        Session.Body body = new Session.Body().putInt(1550).putInt(4).putInt(12 + fields.size() + 4)
            .putBytes(fields.toBytes()).putInt(1551);
        session.reply(request, body.toBytes());
    }

    private static void putText(Session.Body body, int fid, String text)
    {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        body.putInt(fid).putInt(bytes.length + 1).putBytes(bytes).putByte(0);
    }

    /**
     * Data: the fields in the form the read reply carries them; kept as they came. The client
     * waits for no reply.
     */
    private static void saveProfile(Session session, Request request) throws IOException
    {
        Path file = profileFile(session);
        Files.createDirectories(file.getParent());
        Files.write(file, request.getData());
    }

    /**
     * Reply: start 1525, per question its id (1527), active flag (1529) and text (1528), stop
     * 1526.
     */
    private static void questions(Session session, Request request) throws IOException
    {
        Session.Body body = new Session.Body().putIntField(1525, 0);
        for (String[] question : entries(session, "question"))
        {
            byte[] text = question[1].getBytes(StandardCharsets.ISO_8859_1);
            body.putIntField(1527, Integer.parseInt(question[0])).putIntField(1529, 1).putField(1528, text);
        }
        session.reply(request, body.putInt(1526).toBytes());
    }

    private static void countries(Session session, Request request) throws IOException
    {
        GetCountryCodeResponse.Builder reply = GetCountryCodeResponse.newBuilder();
        for (String[] country : entries(session, "country"))
        {
            reply.addCountryList(GetCountryCodeResponse.Country.newBuilder().setCountryCodeAsString(country[0])
                .setCountryNameAsString(country[1]));
        }
        session.reply(request, reply.build().toByteArray());
    }

    private static void states(Session session, Request request) throws IOException
    {
        GetStateCodeResponse.Builder reply = GetStateCodeResponse.newBuilder();
        for (String[] state : entries(session, "state"))
        {
            reply.addStateList(GetStateCodeResponse.State.newBuilder().setCountryCodeAsString(state[0])
                .setStateNameAsString(state[1]));
        }
        session.reply(request, reply.build().toByteArray());
    }

    /**
     * The lines of profile.txt of that kind, each split into its key and the rest.
     */
    private static List<String[]> entries(Session session, String kind) throws IOException
    {
        Path file = session.getServer().getSettingsFolder().resolveSibling("profile.txt");
        List<String[]> entries = new java.util.ArrayList<>();
        if (!Files.isRegularFile(file))
        {
            return entries;
        }
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8))
        {
            String[] parts = line.trim().split("\\s+", 3);
            if (parts.length == 3 && parts[0].equals(kind))
            {
                entries.add(new String[] { parts[1], parts[2] });
            }
        }
        return entries;
    }
}
