/*
 * Part of the stand-in market-data server (see MarketDataServer). Symbol lookup, group 117
 * (SymbolLookupQueryService, SymbolLookupCheck): the symbols file searched by symbol and by
 * company name.
 * A request is a run of 4-byte id, 4-byte size, data records ending in a bare id 2: search by (5),
 * match type (3: 1 begins, 2 contains, 0 ends), text (4), first row (7), rows (8), symbol types
 * (9), exchanges (10) and sort orders (11). The first record (1) holds no data; its size is the
 * length of the whole request.
 * - 3838 counts: records (9, 16: symbol type, extended type, exchange, count) and a bare id 7;
 * - 3839 page: the total, the rows sent, then per row a tick header and fields: symbol record (19),
 *   company (136), ticker (158, alternate id "T"), currency (258) and issuer (1589);
 * - 3846 weighted: the request carries a JSON text (51); every string in it is looked for in
 *   symbols and company names, and the rows come back as for a page.
 */
package com.rentazo.stubserver.md;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Lookup
{
    static final int COUNTS = 3838;
    static final int PAGE = 3839;
    static final int WEIGHTED = 3846;

    private static final int SEARCH_BY_DESCRIPTION = 51;
    private static final int SEARCH_BY_ISSUER = 53;
    private static final int SEARCH_BY_ALL = 60;
    private static final int ENDS_WITH = 0;
    private static final int BEGINS_WITH = 1;
    private static final Pattern JSON_STRING = Pattern.compile(":\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    private Lookup()
    {
    }

    static Reply answer(int message, byte[] request, Instruments instruments)
    {
        Query query = Query.read(request);
        if (query == null)
        {
            return Reply.error(0x105);
        }
        List<Instrument> found = new ArrayList<>();
        for (Instrument instrument : instruments.all())
        {
            if (query.matches(instrument))
            {
                found.add(instrument);
            }
        }
        if (message == COUNTS)
        {
            return Reply.of(counts(found));
        }
        int first = Math.min(query.first, found.size());
        int last = Math.min(found.size(), first + (query.rows > 0 ? query.rows : found.size()));
        return Reply.of(page(found.size(), found.subList(first, last)));
    }

    private static byte[] counts(List<Instrument> found)
    {
        Map<Long, Integer> groups = new LinkedHashMap<>();
        for (Instrument instrument : found)
        {
            groups.merge(((long) instrument.type << 32) | instrument.exchange, 1, Integer::sum);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<Long, Integer> group : groups.entrySet())
        {
            ByteBuffer record = TickBuilder.le(24).putInt(9).putInt(16);
            record.putInt((int) (group.getKey() >> 32)).putInt(0).putInt((int) (long) group.getKey()).putInt(group.getValue());
            out.writeBytes(record.array());
        }
        out.writeBytes(TickBuilder.le(4).putInt(7).array());
        return out.toByteArray();
    }

    private static byte[] page(int total, List<Instrument> rows)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(TickBuilder.le(8).putInt(total).putInt(rows.size()).array());
        for (Instrument instrument : rows)
        {
            TickBuilder row = new TickBuilder().symbol(instrument);
            row.text(136, instrument.company);
            byte[] ticker = new byte[5 + instrument.symbol.length() + 1];
            ticker[0] = 'T';
            System.arraycopy(instrument.symbol.getBytes(StandardCharsets.US_ASCII), 0, ticker, 5, instrument.symbol.length());
            row.field(158, TickBuilder.TEXT_TYPE, ticker);
            row.text(258, instrument.currency);
            row.text(1589, instrument.isOption() ? instrument.underlying.company : instrument.company);
            out.writeBytes(row.build(0, 0));
        }
        return out.toByteArray();
    }

    private static final class Query
    {
        int searchBy = SEARCH_BY_ALL;
        int matchType = BEGINS_WITH;
        List<String> texts = new ArrayList<>();
        int first;
        int rows;
        List<Integer> types = new ArrayList<>();
        List<Integer> exchanges = new ArrayList<>();

        static Query read(byte[] request)
        {
            Query query = new Query();
            ByteBuffer in = ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN);
            while (in.remaining() >= 4)
            {
                int fid = in.getInt();
                if (fid == 2)
                {
                    return query;
                }
                if (in.remaining() < 4)
                {
                    return null;
                }
                int size = in.getInt();
                int length = fid == 1 ? 0 : size;
                if (length < 0 || length > in.remaining())
                {
                    return null;
                }
                byte[] data = new byte[length];
                in.get(data);
                int number = length >= 4 ? ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt() : 0;
                switch (fid)
                {
                    case 3:
                        query.matchType = number;
                        break;
                    case 4:
                        query.texts.add(text(data));
                        break;
                    case 5:
                        query.searchBy = number;
                        break;
                    case 7:
                        query.first = number;
                        break;
                    case 8:
                        query.rows = number;
                        break;
                    case 9:
                        query.types.add(number);
                        break;
                    case 10:
                        query.exchanges.add(number);
                        break;
                    case 51:
                        Matcher strings = JSON_STRING.matcher(text(data));
                        while (strings.find())
                        {
                            query.texts.add(strings.group(1));
                        }
                        query.matchType = 2;
                        break;
                    default:
                        break;
                }
            }
            return null;
        }

        private static String text(byte[] data)
        {
            int end = 0;
            while (end < data.length && data[end] != 0)
            {
                end++;
            }
            return new String(data, 0, end, StandardCharsets.UTF_8).trim();
        }

        boolean matches(Instrument instrument)
        {
            if (!types.isEmpty() && !types.contains(instrument.type))
            {
                return false;
            }
            if (!exchanges.isEmpty() && !exchanges.contains(instrument.exchange))
            {
                return false;
            }
            for (String text : texts)
            {
                if (text.isEmpty())
                {
                    continue;
                }
                boolean bySymbol = searchBy != SEARCH_BY_DESCRIPTION && searchBy != SEARCH_BY_ISSUER;
                boolean byName = searchBy == SEARCH_BY_ALL || searchBy == SEARCH_BY_DESCRIPTION || searchBy == SEARCH_BY_ISSUER;
                if ((bySymbol && matches(instrument.symbol, text)) || (byName && matches(instrument.company, text)))
                {
                    return true;
                }
            }
            return false;
        }

        private boolean matches(String value, String text)
        {
            String in = value.toUpperCase(Locale.ROOT);
            String wanted = text.toUpperCase(Locale.ROOT);
            switch (matchType)
            {
                case BEGINS_WITH:
                    return in.startsWith(wanted);
                case ENDS_WITH:
                    return in.endsWith(wanted);
                default:
                    return in.contains(wanted);
            }
        }
    }
}
