/*
 * Part of the stand-in for the market-data ("authentication") server; see MarketDataServer.
 *
 * The users of the stand-in, read from a plain text file, one user a line, fields split by
 * white space ('#' starts a comment line):
 *
 *     user  domain  password  sharedOELogon  features
 *     alice demo    alice1    true           1,2,5,6,7,8,11,12,14
 *
 * sharedOELogon (true or false) is sent as login field 1026, so that a user with order entry
 * also logs on to the order server. features is a comma-separated list of the feature numbers
 * of the screens the user is granted (FeatureData and the MenuFeature classes name them, e.g.
 * 2 Chart, 5 Montage, 6 News, 7 Option Chain, 8 Orders, 11 QuickQuote, 12 QuoteWatch,
 * 14 Time & Quotes). The password itself is only used to make the user's SRP-6a verifier.
 *
 * The order-entry stand-in shares the logon of the sharedOELogon users, as the real servers do: a
 * password changed there is added to "<users file>.changed" ("user password" lines, see handOn),
 * which a logon of such a user reads, the user's last line counting. The file is emptied at start,
 * so a change lasts while the stand-ins run.
 */
package com.rentazo.stubserver.md;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.bouncycastle.crypto.agreement.srp.SRP6StandardGroups;
import org.bouncycastle.crypto.agreement.srp.SRP6VerifierGenerator;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.params.SRP6GroupParameters;

public class UserList
{
    /** The group and hash of the client's SRP-6a (MDSRPClient). */
    static final SRP6GroupParameters GROUP = SRP6StandardGroups.rfc5054_2048;

    private final Map<String, User> users = new LinkedHashMap<>();
    final Path changed;

    public UserList(Path file) throws IOException
    {
        changed = changed(file);
        Files.deleteIfExists(changed);
        int lineNumber = 0;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8))
        {
            lineNumber++;
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#"))
            {
                continue;
            }
            String[] parts = line.split("\\s+");
            if (parts.length < 4)
            {
                throw new IOException(file + ":" + lineNumber + ": want user, domain, password, sharedOELogon, features");
            }
            List<Integer> features = new ArrayList<>();
            if (parts.length > 4)
            {
                for (String feature : parts[4].split(","))
                {
                    if (!feature.isEmpty())
                    {
                        features.add(Integer.valueOf(feature.trim()));
                    }
                }
            }
            User user = new User(users.size() + 1, parts[0], parts[1], parts[2], Boolean.parseBoolean(parts[3]), features);
            users.put(key(user.name, user.domain), user);
        }
    }

    private static String key(String name, String domain)
    {
        return name + '@' + domain;
    }

    private static Path changed(Path usersFile)
    {
        return usersFile.resolveSibling(usersFile.getFileName() + ".changed");
    }

    /**
     * The user of that name and domain, or null; a sharedOELogon user with the password last
     * changed on the order-entry stand-in.
     */
    public User find(String name, String domain) throws IOException
    {
        User user = users.get(key(name, domain));
        if (user != null && user.sharedOELogon && Files.exists(changed))
        {
            for (String line : Files.readAllLines(changed, StandardCharsets.UTF_8))
            {
                String[] parts = line.split(" ", 2);
                if (parts.length == 2 && parts[0].equals(name))
                {
                    user.verifier = UserProfiles.verifier(user, parts[1]);
                }
            }
        }
        return user;
    }

    /**
     * @return why the password policy the Change Password dialog shows refuses the user's new
     *         password, or null when it meets it
     */
    public static String refusal(String name, String password)
    {
        int kinds = 0;
        for (String kind : new String[] { "[A-Z]", "[a-z]", "[0-9]", "[^A-Za-z0-9]" })
        {
            kinds += Pattern.compile(kind).matcher(password).find() ? 1 : 0;
        }
        return password.toLowerCase().contains(name.toLowerCase()) ? "The new password contains the user name."
                : password.length() < 8 || password.length() > 63 ? "The new password must have 8 to 63 characters."
                : kinds < 3 ? "The new password must include 3 of: upper case, lower case, number, symbol." : null;
    }

    /**
     * Hands a password changed on the order-entry stand-in on to the market-data stand-in whose
     * users file this is.
     */
    public static void handOn(Path usersFile, String name, String password) throws IOException
    {
        Files.writeString(changed(usersFile), name + ' ' + password + '\n', StandardCharsets.UTF_8,
            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    /**
     * A verifier for an unknown user, so that the logon goes on and is refused at the password
     * as a wrong password is.
     */
    static User unknown(String name, String domain)
    {
        byte[] password = new byte[16];
        new SecureRandom().nextBytes(password);
        return new User(0, name, domain, new String(password, StandardCharsets.ISO_8859_1), false, new ArrayList<>());
    }

    public static class User
    {
        public final int id;
        public final String name;
        public final String domain;
        public final boolean sharedOELogon;
        public final List<Integer> features;
        final byte[] salt = new byte[16];
        volatile java.math.BigInteger verifier;

        User(int id, String name, String domain, String password, boolean sharedOELogon, List<Integer> features)
        {
            this.id = id;
            this.name = name;
            this.domain = domain;
            this.sharedOELogon = sharedOELogon;
            this.features = features;
            new SecureRandom().nextBytes(salt);
            SRP6VerifierGenerator generator = new SRP6VerifierGenerator();
            generator.init(GROUP, new SHA256Digest());
            verifier = generator.generateVerifier(salt, key(name, domain).getBytes(StandardCharsets.UTF_8),
                password.getBytes(StandardCharsets.UTF_8));
        }
    }
}
