/*
 * Part of the stand-in for the market-data ("authentication") server; see MarketDataServer.
 */
package com.rentazo.stubserver.md;

import static com.rentazo.connection.ServerConstants.NERR_NODATA;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

/**
 * The users' settings (layouts, preferences, templates, ...) kept in the settings folder, one
 * file a setting: <folder>/<domain>/<user>/<type>/<name>, each part URL-encoded. A setting's file
 * holds the bytes the client saved (its compressed form), which are sent back as they are. The
 * client's "2017" messages (list 814, read 815, save 816, delete 817) and the older ones it uses
 * on a first load (list 805, read 806, delete 802) see the same settings.
 */
final class SettingsStore
{
    /** Saves arriving in chunks, by file, until their last chunk. */
    private static final Map<Path, byte[]> partialSaves = new ConcurrentHashMap<>();

    private SettingsStore()
    {
    }

    static void register(MarketDataServer server)
    {
        server.register(10, 814, SettingsStore::list);
        server.register(10, 805, SettingsStore::list);
        server.register(10, 815, SettingsStore::read);
        server.register(10, 806, SettingsStore::read);
        server.register(10, 816, SettingsStore::save);
        server.register(10, 817, SettingsStore::delete);
        server.register(10, 802, SettingsStore::delete);
    }

    private static String encode(String part)
    {
        return URLEncoder.encode(part, StandardCharsets.ISO_8859_1);
    }

    private static Path typeFolder(Session session, int type, String domain, String user)
    {
        return session.getServer().getSettingsFolder().resolve(encode(domain)).resolve(encode(user))
            .resolve(Integer.toString(type));
    }

    /**
     * Data: type, domain, user (and the version). Reply: type, count, the names.
     */
    private static void list(Session session, Request request) throws IOException
    {
        ByteBuffer data = request.getBuffer();
        int type = data.getInt();
        String domain = Request.readCString(data);
        String user = Request.readCString(data);
        List<String> names = new ArrayList<>();
        Path folder = typeFolder(session, type, domain, user);
        if (Files.isDirectory(folder))
        {
            try (Stream<Path> files = Files.list(folder))
            {
                files.map(file -> file.getFileName().toString()).filter(name -> !name.startsWith("."))
                    .sorted().forEach(name -> names.add(URLDecoder.decode(name, StandardCharsets.ISO_8859_1)));
            }
        }
        Session.Body body = new Session.Body().putInt(type).putInt(names.size());
        for (String name : names)
        {
            body.putCString(name);
        }
        session.reply(request, body.toBytes());
    }

    /**
     * Data: type, domain, name, user (and the version).
     */
    private static Path settingFile(Session session, ByteBuffer data)
    {
        int type = data.getInt();
        String domain = Request.readCString(data);
        String name = Request.readCString(data);
        String user = Request.readCString(data);
        return typeFolder(session, type, domain, user).resolve(encode(name));
    }

    /**
     * Reply: the saved bytes; a setting never saved is answered NERR_NODATA.
     */
    private static void read(Session session, Request request) throws IOException
    {
        Path file = settingFile(session, request.getBuffer());
        if (Files.isRegularFile(file))
        {
            session.reply(request, Files.readAllBytes(file));
        }
        else
        {
            session.reply(request, NERR_NODATA, new byte[0]);
        }
    }

    /**
     * Data: start, total size, chunk size, type, domain, name, user, version, the chunk. The
     * setting is written once its last chunk has come; each chunk is acknowledged.
     */
    private static void save(Session session, Request request) throws IOException
    {
        ByteBuffer data = request.getBuffer();
        int start = data.getInt();
        int total = data.getInt();
        int chunk = data.getInt();
        Path file = settingFile(session, data);
        Request.readCString(data); // version
        if (start < 0 || chunk < 0 || start + chunk > total || chunk > data.remaining())
        {
            session.reply(request, NERR_NODATA, new byte[0]);
            return;
        }
        byte[] whole = start == 0 ? new byte[total] : partialSaves.get(file);
        if (whole == null || whole.length != total)
        {
            session.reply(request, NERR_NODATA, new byte[0]);
            return;
        }
        data.get(whole, start, chunk);
        if (start + chunk < total)
        {
            partialSaves.put(file, whole);
        }
        else
        {
            partialSaves.remove(file);
            Files.createDirectories(file.getParent());
            Path temporary = file.resolveSibling("." + file.getFileName() + ".saving");
            Files.write(temporary, whole);
            Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        }
        session.reply(request, new byte[0]);
    }

    /**
     * Data: type, domain, name, user (and the version). The client waits for no reply.
     */
    private static void delete(Session session, Request request) throws IOException
    {
        Files.deleteIfExists(settingFile(session, request.getBuffer()));
    }
}
