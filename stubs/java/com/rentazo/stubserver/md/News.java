/*
 * Part of the stand-in market-data server (see MarketDataServer). News, group 13, read from a
 * folder of text files, one story a file (NewsRequester, NewsReader). The first line of a file is
 * the headline. Lines at the top of the form "Symbols: IBM MSFT" and "Source: DJ" name the symbols
 * the story is about and its source (default NEWS); the rest is the story. The story's time is the
 * file's; stories are numbered in the order the server first sees their files.
 * - 1415 subscribe: the answer is the subscription's number;
 * - 1417 headlines: a container of 4-byte tags: 1400, the container's end, 1402 and the count of
 *   headlines, then per story 1405 number, 1406 time, 1407 story size, 1408 source, 1409 symbols,
 *   1411 headline and 1404 -1; then 1401 and the end mark. A subscription that names symbols (or
 *   sources) gets only the stories about them;
 * - 1402 story: number, length, text;
 * - a file added to the folder reaches each subscription it matches as a tick of type 38: field
 *   1828 (number, subscription, time, source, sizes), then the symbols (0x0721) and the headline
 *   (0x00BB), each after the story number and a zero.
 */
package com.rentazo.stubserver.md;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class News
{
    static final int SUBSCRIBE = 1415;
    static final int UNSUBSCRIBE = 1416;
    static final int HEADLINES = 1417;
    static final int STORY = 1402;

    private static final int NEWS_TICK = 38;
    private static final int END_MARK = -1161908034;
    private static final int MAX_HEADLINE = 150;
    private static final Charset HEADLINE_CHARSET = Charset.forName("windows-1252");

    private final Path folder;
    private final Map<Path, Story> stories = new LinkedHashMap<>();
    private int nextSubscription = 1;

    News(Path folder)
    {
        this.folder = folder;
    }

    /**
     * Reads the stories of files not seen before.
     *
     * @return the new stories, oldest first
     */
    synchronized List<Story> scan()
    {
        List<Story> added = new ArrayList<>();
        if (folder == null || !Files.isDirectory(folder))
        {
            return added;
        }
        List<Path> files;
        try (Stream<Path> list = Files.list(folder))
        {
            files = list.filter(Files::isRegularFile).filter(file -> !stories.containsKey(file)).collect(Collectors.toList());
        }
        catch (IOException e)
        {
            return added;
        }
        files.sort(Comparator.comparingLong(News::modified).thenComparing(Path::toString));
        for (Path file : files)
        {
            try
            {
                Story story = Story.read(stories.size() + 1, file);
                stories.put(file, story);
                added.add(story);
            }
            catch (IOException e)
            {
                // a file still being written is read on a later scan
            }
        }
        return added;
    }

    private static long modified(Path file)
    {
        try
        {
            return Files.getLastModifiedTime(file).toMillis();
        }
        catch (IOException e)
        {
            return 0;
        }
    }

    synchronized Subscription subscribe(byte[] request)
    {
        Subscription subscription = Subscription.read(request);
        subscription.id = nextSubscription++;
        return subscription;
    }

    /**
     * The answer to 1417: the stories of the subscription, newest first.
     */
    synchronized byte[] headlines(byte[] request)
    {
        Subscription subscription = Subscription.read(request);
        List<Story> matching = new ArrayList<>();
        for (Story story : stories.values())
        {
            if (subscription.wants(story) && (subscription.until <= 0 || story.time <= subscription.until))
            {
                matching.add(story);
            }
        }
        matching.sort(Comparator.comparingLong((Story story) -> story.time).reversed());
        if (subscription.max > 0 && matching.size() > subscription.max)
        {
            matching = matching.subList(0, subscription.max);
        }
        ByteArrayOutputStream records = new ByteArrayOutputStream();
        for (Story story : matching)
        {
            number(records, 1405, story.id);
            number(records, 1406, (int) story.time);
            number(records, 1407, story.body.length);
            text(records, 1408, story.source.getBytes(StandardCharsets.US_ASCII));
            text(records, 1409, String.join(" ", story.symbols).getBytes(StandardCharsets.US_ASCII));
            text(records, 1411, story.headline);
            number(records, 1404, -1);
        }
        int length = 12 + 12 + records.size() + 8;
        ByteBuffer out = TickBuilder.le(length);
        out.putInt(1400).putInt(4).putInt(length).putInt(1402).putInt(4).putInt(matching.size());
        out.put(records.toByteArray()).putInt(1401).putInt(END_MARK);
        return out.array();
    }

    /**
     * The answer to 1402, or null for a story number not known.
     */
    synchronized byte[] story(byte[] request)
    {
        if (request.length < 4)
        {
            return null;
        }
        int id = ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN).getInt();
        for (Story story : stories.values())
        {
            if (story.id == id)
            {
                return TickBuilder.le(8 + story.body.length).putInt(id).putInt(story.body.length).put(story.body).array();
            }
        }
        return null;
    }

    /**
     * The ticks that bring a new story to a subscription.
     */
    static List<byte[]> ticks(Story story, int subscription)
    {
        byte[] symbols = String.join(" ", story.symbols).getBytes(StandardCharsets.US_ASCII);
        ByteBuffer header = TickBuilder.le(56);
        header.putInt(story.id).putInt(subscription).put(new byte[16]).putInt((int) story.time);
        header.put(Arrays.copyOf(story.source.getBytes(StandardCharsets.US_ASCII), 4)).put(new byte[4]).putInt(0);
        header.putInt(story.headline.length).putInt(symbols.length).putInt(0).putInt(story.body.length);
        TickBuilder first = new TickBuilder().field(1828, TickBuilder.TEXT_TYPE, header.array());
        if (symbols.length > 0)
        {
            first.field(0x0721, TickBuilder.TEXT_TYPE, piece(story.id, symbols));
        }
        List<byte[]> ticks = new ArrayList<>();
        TickBuilder headline = new TickBuilder().field(0x00BB, TickBuilder.TEXT_TYPE, piece(story.id, story.headline));
        if (first.size() + headline.size() <= 255)
        {
            first.field(0x00BB, TickBuilder.TEXT_TYPE, piece(story.id, story.headline));
            ticks.add(first.build(NEWS_TICK, story.time));
        }
        else
        {
            ticks.add(first.build(NEWS_TICK, story.time));
            ticks.add(headline.build(NEWS_TICK, story.time));
        }
        return ticks;
    }

    private static byte[] piece(int id, byte[] text)
    {
        return TickBuilder.le(8 + text.length).putInt(id).putInt(0).put(text).array();
    }

    private static void number(ByteArrayOutputStream out, int tag, int value)
    {
        out.writeBytes(TickBuilder.le(12).putInt(tag).putInt(4).putInt(value).array());
    }

    private static void text(ByteArrayOutputStream out, int tag, byte[] value)
    {
        out.writeBytes(TickBuilder.le(8).putInt(tag).putInt(value.length).array());
        out.writeBytes(value);
    }

    static final class Story
    {
        final int id;
        final long time;
        final byte[] headline;
        final String source;
        final List<String> symbols;
        final byte[] body;

        private Story(int id, long time, byte[] headline, String source, List<String> symbols, byte[] body)
        {
            this.id = id;
            this.time = time;
            this.headline = headline;
            this.source = source;
            this.symbols = symbols;
            this.body = body;
        }

        static Story read(int id, Path file) throws IOException
        {
            List<String> lines = new ArrayList<>(Files.readAllLines(file, StandardCharsets.UTF_8));
            while (!lines.isEmpty() && lines.get(0).trim().isEmpty())
            {
                lines.remove(0);
            }
            String headline = lines.isEmpty() ? file.getFileName().toString() : lines.remove(0).trim();
            if (headline.length() > MAX_HEADLINE)
            {
                headline = headline.substring(0, MAX_HEADLINE);
            }
            String source = "NEWS";
            List<String> symbols = new ArrayList<>();
            while (!lines.isEmpty())
            {
                String line = lines.get(0).trim();
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("symbols:"))
                {
                    for (String symbol : line.substring(8).trim().split("[\\s,]+"))
                    {
                        if (!symbol.isEmpty())
                        {
                            symbols.add(symbol.toUpperCase(Locale.ROOT));
                        }
                    }
                }
                else if (lower.startsWith("source:"))
                {
                    source = line.substring(7).trim().toUpperCase(Locale.ROOT);
                    source = source.substring(0, Math.min(4, source.length()));
                }
                else if (!line.isEmpty())
                {
                    break;
                }
                lines.remove(0);
            }
            byte[] body = String.join("\n", lines).getBytes(HEADLINE_CHARSET);
            long time = Files.getLastModifiedTime(file).toMillis() / 1000;
            return new Story(id, time, headline.getBytes(HEADLINE_CHARSET), source, symbols, body);
        }
    }

    /**
     * What a subscription asks for: symbols and sources (none means all), how many headlines, and
     * the end of the day it starts from (0 or less for now).
     */
    static final class Subscription
    {
        int id;
        List<String> symbols = new ArrayList<>();
        List<String> sources = new ArrayList<>();
        int max;
        long until;

        static Subscription read(byte[] request)
        {
            Subscription subscription = new Subscription();
            ByteBuffer in = ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN);
            if (in.remaining() >= 12 && in.getInt(0) == 1420)
            {
                in.position(12);
            }
            while (in.remaining() >= 8)
            {
                int tag = in.getInt();
                int size = in.getInt();
                if (size < 0 || size > in.remaining())
                {
                    break;
                }
                byte[] data = new byte[size];
                in.get(data);
                int value = size >= 4 ? ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt() : 0;
                switch (tag)
                {
                    case 1423:
                        subscription.until = value;
                        break;
                    case 1424:
                        subscription.max = value;
                        break;
                    case 1426:
                        subscription.sources = words(data);
                        break;
                    case 1427:
                        subscription.symbols = words(data);
                        break;
                    default:
                        break;
                }
            }
            return subscription;
        }

        private static List<String> words(byte[] data)
        {
            List<String> words = new ArrayList<>();
            for (String word : new String(data, StandardCharsets.US_ASCII).replace('\0', ' ').trim().split("\\s+"))
            {
                if (!word.isEmpty())
                {
                    words.add(word.toUpperCase(Locale.ROOT));
                }
            }
            return words;
        }

        boolean wants(Story story)
        {
            if (!sources.isEmpty() && !sources.contains(story.source))
            {
                return false;
            }
            if (symbols.isEmpty())
            {
                return true;
            }
            for (String symbol : story.symbols)
            {
                if (symbols.contains(symbol))
                {
                    return true;
                }
            }
            return false;
        }
    }
}
