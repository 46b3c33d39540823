/*
 * Part of the stand-in for the order-entry server (see OrderServer): a destination's extra
 * information (366, its custom FIX parameters), which the legacy pairs tickets and the multi-leg
 * spread (MLS) tickets read the tags of their parameters from. It is read from the file
 * <destination>.info of the tickets folder, one entry a line:
 *
 *     tag <id>|<FIX tag>|<title>|<type>[|<values, comma separated>|<display options>|<0x flags>]
 *     strategy <ex-destination>~<id>[*<0x flags>]:<id>...
 *     limit <id>
 *
 * A tag's id picks the order field its value goes in (0 to 9: 352 to 361, 10 on: 401 on); a
 * strategy line lists the tags its ticket shows (flags 0x1 required, 0x2 mutable, 0x10 hidden).
 * The limit line names the tag that carries the limit of the destination's spread orders, at which
 * the server fills them (see StrategyOrders).
 */
package com.rentazo.stubserver.oe;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The extra information of the destinations that have an info file, each sent as a message of
 * its own after the service message (52) that lists the destinations.
 */
final class DestinationExtraInfo
{
    private static final int CUSTOM_INFO = 366;
    private static final int TAG = 6676;
    private static final int STRATEGY = 6696;

    /** the order field of each destination's spread limit */
    private static final Map<String, Integer> LIMIT_FIELDS = new ConcurrentHashMap<>();

    private final Map<String, WireMessage> infos = new LinkedHashMap<>();

    DestinationExtraInfo(Path folder) throws IOException
    {
        if (!Files.isDirectory(folder))
        {
            return;
        }
        try (var files = Files.newDirectoryStream(folder, "*.info"))
        {
            for (Path file : files)
            {
                String name = file.getFileName().toString();
                String destination = name.substring(0, name.length() - 5);
                WireMessage info = new WireMessage(CUSTOM_INFO).setString(42, destination);
                for (String line : Files.readAllLines(file, StandardCharsets.UTF_8))
                {
                    line = line.trim();
                    if (line.startsWith("tag "))
                    {
                        info.add(TAG, WireMessage.stringBytes(line.substring(4).trim()));
                    }
                    else if (line.startsWith("strategy "))
                    {
                        info.add(STRATEGY, WireMessage.stringBytes(line.substring(9).trim()));
                    }
                    else if (line.startsWith("limit "))
                    {
                        LIMIT_FIELDS.put(destination, orderField(Integer.parseInt(line.substring(6).trim())));
                    }
                }
                infos.put(destination, info);
            }
        }
    }

    /** @return the order field of the tag: 352 to 361 for tags 0 to 9, then 401 on */
    static int orderField(int tag)
    {
        return tag < 10 ? 352 + tag : 401 + tag - 10;
    }

    /** @return the order field that carries the destination's spread limit, or null */
    static Integer limitField(String destination)
    {
        return destination == null ? null : LIMIT_FIELDS.get(destination);
    }

    /** Sends the extra information of each destination that has it. */
    void send(Session session, int service) throws IOException
    {
        for (WireMessage info : infos.values())
        {
            session.send(service, info);
        }
    }
}
