/*
 * Part of the stand-in for the market-data ("authentication") server; see MarketDataServer.
 */
package com.rentazo.stubserver.md;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * The disclaimers users accept: the client asks after each logon for those the user has still to
 * accept, and from Help for all of them (526), reads each (525) and reports each one accepted
 * (524). The disclaimers are the .html files of the disclaimers folder beside the settings folder,
 * named by their file name without .html; the names a user accepted are kept in the settings
 * folder, one a line, in <folder>/<domain>/<user>/disclaimers.
 */
final class DisclaimerStore
{
    /** Fields of the replies: a disclaimer's name and its HTML text. */
    private static final int FID_DOC_NAME = 853;
    private static final int FID_DOC_CONTENT = 857;

    private DisclaimerStore()
    {
    }

    static void register(MarketDataServer server)
    {
        server.register(10, 526, DisclaimerStore::available);
        server.register(10, 525, DisclaimerStore::retrieve);
        server.register(10, 524, DisclaimerStore::accepted);
    }

    private static Path folder(Session session)
    {
        return session.getServer().getSettingsFolder().resolveSibling("disclaimers");
    }

    private static Path acceptedFile(Session session)
    {
        UserList.User user = session.getUser();
        return session.getServer().getSettingsFolder().resolve(URLEncoder.encode(user.domain, StandardCharsets.ISO_8859_1))
            .resolve(URLEncoder.encode(user.name, StandardCharsets.ISO_8859_1)).resolve("disclaimers");
    }

    /**
     * Data: user, domain, then 1 for all disclaimers or 0 for those not accepted yet. Reply: a
     * name field per disclaimer.
     */
    private static void available(Session session, Request request) throws IOException
    {
        ByteBuffer data = request.getBuffer();
        Request.readCString(data);
        Request.readCString(data);
        boolean all = data.hasRemaining() && data.get() == 1;
        List<String> accepted = Files.isRegularFile(acceptedFile(session))
            ? Files.readAllLines(acceptedFile(session), StandardCharsets.UTF_8) : new ArrayList<>();
        Session.Body body = new Session.Body();
        if (Files.isDirectory(folder(session)))
        {
            try (Stream<Path> files = Files.list(folder(session)))
            {
                files.map(file -> file.getFileName().toString()).filter(name -> name.endsWith(".html")).sorted()
                    .map(name -> name.substring(0, name.length() - ".html".length()))
                    .filter(name -> all || !accepted.contains(name))
                    .forEach(name -> putText(body, FID_DOC_NAME, name));
            }
        }
        session.reply(request, body.toBytes());
    }

    /**
     * Data: user, domain, the disclaimer's name. Reply: its name and text; an unknown name is
     * answered with an error.
     */
    private static void retrieve(Session session, Request request) throws IOException
    {
        ByteBuffer data = request.getBuffer();
        Request.readCString(data);
        Request.readCString(data);
        String name = Request.readCString(data);
        Path file = folder(session).resolve(name + ".html");
        if (name.contains("/") || !Files.isRegularFile(file))
        {
            session.reply(request, com.rentazo.connection.ServerConstants.NERR_NODATA, new byte[0]);
            return;
        }
        Session.Body body = new Session.Body();
        putText(body, FID_DOC_NAME, name);
        putText(body, FID_DOC_CONTENT, new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        session.reply(request, body.toBytes());
    }

    /**
     * Data: user, domain, the disclaimer's name and the machine's address. The client waits for no
     * reply.
     */
    private static void accepted(Session session, Request request) throws IOException
    {
        ByteBuffer data = request.getBuffer();
        Request.readCString(data);
        Request.readCString(data);
        String name = Request.readCString(data);
        Path file = acceptedFile(session);
        Files.createDirectories(file.getParent());
        Files.write(file, (name + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        session.getServer().log(session.getUser().name + "@" + session.getUser().domain + " accepted " + name);
    }

    private static void putText(Session.Body body, int fid, String text)
    {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        body.putInt(fid).putInt(bytes.length + 1).putBytes(bytes).putByte(0);
    }
}
