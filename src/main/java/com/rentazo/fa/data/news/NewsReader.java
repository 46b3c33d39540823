/*
 * Decodes news packets from the server and feeds the results into one shared news list collection.
 * processPacket dispatches on the message code. When the error code is zero, tick messages are
 * parsed field by field into NewsData records, snapshot responses are walked as counted or tagged
 * records, story bodies are attached by story ID, and subscribe responses store the server's
 * request ID on the pending news list. Each parser moves a single byte cursor through the packet
 * and reads integers with ByteSwap. The collection is fetched lazily from the master user's
 * subscribers unless setServerNewsList supplied it first. Several parsers overwrite zero bytes in
 * the packet with line feeds before decoding, so the caller's array is changed.
 */
package com.rentazo.fa.data.news;

import com.rentazo.connection.PacketInfo;
import com.rentazo.connection.PacketReader;
import com.rentazo.fa.data.NServerConnection;
import com.rentazo.fa.data.UserData;
import com.rentazo.util.ByteSwap;
import com.rentazo.util.StringOut;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * NewsReader.java<br>
 * Purpose:   Reads and processes News information that is read from the
 * server.<br>
 */

public class NewsReader implements PacketReader {
    /**
     * This is the server Newslist data.  It provides the subscription and
     * unsubscription logic, as well as methods for accessing the news
     * data.
     */
    private NewsListCollectionData serverNewsList;

    /**
     * Compared with equals against stored headline, symbol and category text to tell an empty slot
     * from a partly filled one, and stored in place of a null decode result.
     */
    private static final String EMPTY_STRING = "";

    /**
     * Nothing is set up here; the news list collection is looked up on first use by
     * getServerNewsList.
     */
    public NewsReader() {
    }

    /**
     * Does nothing, because this reader keeps no per-connection state.
     */
    @Override public void connectionEstablished() {

    }

    /**
     * The connection is ignored; the reader only consumes packets and never sends through it.
     */
    @Override public void setServerConnection(NServerConnection sc) {
    }

    /**
     * Ticks (2 and 38) get the packet's tick time and responses get the request ID, so each parser
     * can tag the NewsData with the right kind of ID.
     */
    @Override public void processPacket(PacketInfo packetInfo) throws IOException {
        // A non-zero error code skips all parsing, and only the error branch below runs.
        if (packetInfo.getErrorCode() == 0) {
            switch (packetInfo.getMessage()) {
                // Fixed-layout news tick, parsed by processNews.
                case 2:
                    processNews(packetInfo.getTickPacket(), packetInfo.getIndex(), packetInfo
                        .getNumberFields(), packetInfo.getTickTime());
                    break;
                // Extended tick whose fields carry a story header or fragments of its headline,
                // symbols or categories.
                case 38:
                    processNewsExt(packetInfo.getTickPacket(), packetInfo.getIndex(), packetInfo
                        .getNumberFields(), packetInfo.getTickTime());
                    break;
                // Codes 1400 and 1415 share one handler, so both reply layouts must begin with the
                // server's news request ID.
                case 1400:
                    processNewsSubscribeResponse(packetInfo.getTickPacket(), packetInfo.getIndex(),
                                                 packetInfo.getNumberFields(),
                                                 packetInfo.getRequestID());
                    break;
                // Full story text for one story ID.
                case 1402:
                    processNewsBody(packetInfo.getTickPacket(), packetInfo.getIndex(),
                                    packetInfo.getNumberFields(), packetInfo.getRequestID());
                    break;
                // Snapshot of news headers in the counted layout that processGetNews reads.
                case 1403:
                    processGetNews(packetInfo.getTickPacket(), packetInfo.getIndex(),
                                   packetInfo.getNumberFields(), packetInfo.getRequestID());
                    break;
                // Same handler as 1400 above.
                case 1415:
                    processNewsSubscribeResponse(packetInfo.getTickPacket(), packetInfo.getIndex(),
                                                 packetInfo.getNumberFields(),
                                                 packetInfo.getRequestID());
                    break;
                // Snapshot in the tagged layout that processGetExtNews reads.
                case 1417:
                    processGetExtNews(packetInfo.getTickPacket(), packetInfo.getIndex(),
                                      packetInfo.getNumberFields(), packetInfo.getRequestID());
                    break;
                // Unknown message codes with a zero error code are dropped silently.
                default:
                    break;
            }
        } else {
            // handle error
            switch (packetInfo.getMessage()) {
                // An error on 1415 is ignored without logging, unlike any other code.
                case 1415:
                    break;
                // On a 1417 error the reader logs the code and moves the matching list to the
                // older subscription type.
                case 1417: {
                    StringOut.println(
                        "The new News Server not found. Error code = " + packetInfo.getErrorCode());
                    processExtNewsNotFoundResponse(packetInfo.getRequestID());
                    break;
                }
                // Any other error is only logged; no news list state changes.
                default:
                    StringOut.println("News Server Error code not recognized. Error code = " +
                                      packetInfo.getErrorCode() + " for message = " +
                                      packetInfo.getMessage());
            }
        }
    }

    /**
     * The ExtNews server was not found code came back from the server
     * Remove the subscription and attempt to resubscribe on the old news ticking sever
     */
    private void processExtNewsNotFoundResponse(int requestID) {

        // The lookup uses the client's get request ID from the failed packet; if no list matches,
        // nothing happens.
        NewsListData newsListData =
            getServerNewsList().findGetRequestIDNewsList(requestID);

        // Only a known list is unsubscribed and subscribed again.
        if (newsListData != null) {
            getServerNewsList().unSubscribeServerNotFound(newsListData);
            // The news type is switched to 1403, the same code processPacket routes to
            // processGetNews, before the list subscribes again.
            newsListData.setNewsType(1403);
            getServerNewsList().subscribeNews(newsListData, null);
        }
    }

    /**
     * The subscribe response carries the server's news request ID, which is
     * stored on the matching news list.
     */
    private void processNewsSubscribeResponse(byte[] tickPacket, int index, int numberFields,
                                              int requestID) {
        // The reply's first four bytes are the server's news request ID; the rest of the packet is
        // not read.
        int newsRequestID = ByteSwap.BA2INT(tickPacket, index);
        index += 4;
        StringOut.println("processNewsSubscribeResponse.newsRequestID = " + newsRequestID);

        // The list is found by the client's add request ID, so a reply with no pending add request
        // changes nothing.
        NewsListData newsListData =
            getServerNewsList().findAddRequestIDNewsList(requestID);

        if (newsListData != null) {
            newsListData.setNewsRequestID(newsRequestID);
            // The server ID is stored on the list before it is registered, so the collection can
            // match later ticks that carry this ID.
            getServerNewsList().addNewsSubscriptionRequest(newsListData);
            boolean doUnsubscribe = newsListData.getDoUnsubscribe();

            // A list flagged for unsubscribe before this reply came is unsubscribed right after
            // its server ID is recorded.
            if (doUnsubscribe) {
                getServerNewsList().unSubscribeNews(newsListData, null);
            }
        }
    }

    public void setServerNewsList(NewsListCollectionData serverNewsList) {
        this.serverNewsList = serverNewsList;
    }

    /**
     * Returns the field if set; otherwise it asks the master user for the subscriber registered as
     * NewsListCollectionData and caches it.
     */
    public NewsListCollectionData getServerNewsList() {
        // A null result is not cached, so the lookup runs again on the next call; a subscriber of
        // another type makes the cast throw ClassCastException.
        if (serverNewsList == null) {
            serverNewsList = (NewsListCollectionData) UserData.getMasterUser()
                .getSubscriber("NewsListCollectionData");
        }
        return serverNewsList;
    }

    /**
     * Layout is a four-byte story ID, a four-byte byte count, then that many text bytes, which are
     * decoded and handed to the collection under the story ID.
     */
    private void processNewsBody(byte[] tickPacket, int index, int numberFields, int requestID) {
        int storyID = ByteSwap.BA2INT(tickPacket, index);
        index += 4;
        int storyLength = ByteSwap.BA2INT(tickPacket, index);
        index += 4;
        // A negative count or one that runs past the array throws here; this method has no catch,
        // so the exception leaves processPacket.
        checkRange(tickPacket, index, storyLength);

        // replace embedded null characters with line feeds
        for (int i = 0; i < storyLength; i++) {
            // Zero bytes are overwritten in the caller's array, so a body of 'A', 0, 'B' decodes
            // to "A\nB".
            if (tickPacket[index + i] == 0) {
                tickPacket[index + i] = 10;
            }
        }

        // Decoding uses the same windows-1252 path as headlines, so each byte becomes one
        // character.
        String storyBody = getDecodedUTF8String(tickPacket, index, storyLength);
        getServerNewsList().addStoryBody(storyID, storyBody);
    }

    /**
     * Response when a single news story tick has been received.
     */
    @Deprecated
    private void processNews(byte[] tickPacket, int index, int numberFields, long tickTime) {
        // Walks numberFields fields, each with a two-byte ID, a one-byte size and a one-byte type;
        // only type 13 is decoded, with a fixed layout, and other types are skipped by their size.
        int fieldID;
        int fieldSize, fieldType;
        int storyID, newsRequestID, storySize;
        String newsSourceString, headlineString;
        NewsData newsData;

        int startIndex = index;
        // startIndex and startLength are kept only for the log lines printed if reading runs off
        // the array.
        int startLength = tickPacket.length;

        try {
            for (int j = 0; j < numberFields; j++) {
                // The field ID is read so the cursor moves past it; in this parser only the type
                // decides how the field is handled.
                fieldID = ByteSwap.BA2SHORT(tickPacket, index);
                index += 2;

                fieldSize = (tickPacket[index++]) & 0xFF;
                fieldType = (tickPacket[index++]) & 0xFF;
                // Offsets after the header: story ID at 0, request ID at 4, story size at 8,
                // service ID at 12, mask at 16, source at 32, symbols at 36, categories at 68 and
                // headline from 100.
                if (fieldType == 13) { //string

                    storyID = ByteSwap.BA2INT(tickPacket, index);
                    index += 4;
                    newsRequestID = ByteSwap.BA2INT(tickPacket, index);
                    index += 4;
                    storySize = ByteSwap.BA2INT(tickPacket, index);
                    index += 4;

                    int serviceNewsID = ByteSwap.BA2INT(tickPacket, index);
                    index += 4;

                    // Fifteen bytes are decoded but the cursor moves sixteen, so the slot's last
                    // byte is never part of the text.
                    String headlineMask = new String(tickPacket, index, 15);
                    index += 16;

                    // Likewise three source bytes are decoded from a four-byte slot.
                    newsSourceString = new String(tickPacket, index, 3);
                    index += 4;

                    String storySymbols = new String(tickPacket, index, 32);
                    index += 32;

                    String storyCategories = new String(tickPacket, index, 32);
                    index += 32;

                    // The headline ends at the first zero byte, with at most 63 bytes taken, and
                    // it is decoded with the platform default charset.
                    int n = 0; //find null character
                    while (((tickPacket[n + index]) != 0) && (n < 63)) {
                        ++n;
                    }
                    headlineString = new String(tickPacket, index, n);
                    // The cursor moves by the text length only; any following field would start at
                    // the zero byte.
                    index += n;

                    // Tick time is in seconds; for example 60 becomes 60000 milliseconds for the
                    // story date.
                    newsData = new NewsData(storyID);
                    // convert the unix-style time to a java-style time(milliseconds)
                    newsData.setStoryDateString(tickTime * 1000L);
                    newsData.setStorySize(storySize);
                    newsData.setSource(newsSourceString);
                    newsData.setHeadline(headlineString);
                    newsData.setServerSubscribeID(newsRequestID);
                    // Tick records carry the server subscribe ID, while snapshot records carry the
                    // refresh request ID instead.
                    getServerNewsList().addNews(newsData);
                } else {
                    // Field size is one unsigned byte, so a skipped field is at most 255 bytes.
                    index += fieldSize; //skip the field data
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // Parsing stops at the first out-of-bounds read; news added earlier in the packet
            // stays in the collection.
            StringOut.println("startIndex=" + startIndex);
            StringOut.println("startLength=" + startLength);
            StringOut.println("index=" + index);
            StringOut.printException(e);
        }
    }

    /**
     * A header field (ID 1828) creates the NewsData and records the expected headline, symbol and
     * category sizes; later fields with IDs 0x00BB, 0x0721 and 0x0722 fill that text in by story
     * ID, possibly over several ticks.
     */
    private void processNewsExt(byte[] tickPacket, int index, int numberFields, long tickTime) {
        int fieldID;
        int fieldSize, fieldType;
        int storyID;
        int newsRequestID;
        NewsData newsData;

        // Caps how many text bytes one field read takes; longer text is taken in slices of this
        // size across ticks.
        int MAX_TICK_SIZE = 201;

        int startIndex = index;
        int startLength = tickPacket.length;

        try {
            for (int j = 0; j < numberFields; j++) {
                fieldID = ByteSwap.BA2SHORT(tickPacket, index);
                index += 2;

                fieldSize = (tickPacket[index++]) & 0xFF;
                fieldType = (tickPacket[index++]) & 0xFF;
                if (fieldType == 13) { //string
                    // Header layout: story ID, request ID, 16-byte service ID, story date, 4-byte
                    // source, 4-byte sub-source, exchange ID, then headline, symbols, categories
                    // and story sizes, each four bytes.
                    if (fieldID == 1828) {
                        storyID = ByteSwap.BA2INT(tickPacket, index);
                        index += 4;
                        newsRequestID = ByteSwap.BA2INT(tickPacket, index);
                        index += 4;

                        String serviceNewsID = new String(tickPacket, index, 16);
                        index += 16;

                        // This date is read to move the cursor; the story date set below comes
                        // from the tick time.
                        int localStoryDate = ByteSwap.BA2INT(tickPacket, index);
                        index += 4;

                        // replace null characters with line feeds
                        for (int i = 0; i < 4; i++) {
                            // Only the four source bytes have zeros replaced; the sub-source bytes
                            // are left as they are.
                            if ((tickPacket[index + i]) == 0) {
                                tickPacket[index + i] = 10;
                            }
                        }

                        String localNewsSource = new String(tickPacket, index, 4);
                        index += 4;

                        String localSubSource = new String(tickPacket, index, 4);
                        index += 4;

                        int exchangeId = ByteSwap.BA2INT(tickPacket, index);
                        index += 4;

                        int localHeadlineSize = ByteSwap.BA2INT(tickPacket, index);
                        index += 4;

                        int localSymbolsSize = ByteSwap.BA2INT(tickPacket, index);
                        index += 4;

                        int localCategoriesSize = ByteSwap.BA2INT(tickPacket, index);
                        index += 4;

                        int localStorySize = ByteSwap.BA2INT(tickPacket, index);
                        index += 4;

                        newsData = new NewsData(storyID);
                        // convert the unix-style time to a java-style time(milliseconds)
                        newsData.setStoryDateString(tickTime * 1000L);
                        newsData.setStorySize(localStorySize);
                        // String.trim drops characters up to U+0020, including zero bytes and line
                        // feeds, so an all-zero sub-source counts as empty; then the untrimmed
                        // source is stored as is.
                        if (localSubSource.trim().length() > 0) {
                            newsData.setSource(
                                localNewsSource.trim() + "-" + localSubSource.trim());
                        } else {
                            newsData.setSource(localNewsSource);
                        }
                        newsData.setHeadlineSize(localHeadlineSize);
                        newsData.setExchangeId(exchangeId);
                        newsData.setSymbolsSize(localSymbolsSize);
                        newsData.setCategorySize(localCategoriesSize);
                        newsData.setServerSubscribeID(newsRequestID);
                        // The sizes stored here drive the fragment handling below, which compares
                        // them with the text already held.
                        getServerNewsList().addExtNews(newsData);
                    } else if (fieldID == 0x00BB) //wstrNews1xHeadLine
                    {
                        // Each fragment starts with the story ID and a further int that is added
                        // to the cursor only after a read of the full remaining text.
                        storyID = ByteSwap.BA2INT(tickPacket, index);
                        index += 4;
                        // Fragments for a story the collection does not hold are not decoded.
                        newsData = getServerNewsList().getNews(storyID);
                        int rsvrd1 = ByteSwap.BA2INT(tickPacket, index);
                        index += 4;
                        // With no matching story only the eight header bytes are consumed, not the
                        // fragment text.
                        if (newsData != null) {
                            String localHeadline = null;
                            String oldHeadline = newsData.getHeadline();
                            // An empty or already complete headline means this tick starts a new
                            // headline; a shorter one means this tick carries its remainder.
                            if ((oldHeadline.equals(EMPTY_STRING)) ||
                                (oldHeadline.length() >= newsData.getHeadlineSize())) {
                                // A headline under the cap is read whole when the packet holds it;
                                // otherwise one slice is read.
                                if (newsData.getHeadlineSize() < MAX_TICK_SIZE) {
                                    // Example: size 40 at cursor 100 in a 150-byte packet fits
                                    // because 140 is at most 150.
                                    if ((newsData.getHeadlineSize() + index) <=
                                        tickPacket.length) {
                                        localHeadline = getDecodedUTF8String(tickPacket, index,
                                                                             newsData
                                                                                 .getHeadlineSize());
                                        // Only a read of the whole text adds rsvrd1; slice reads
                                        // advance by the bytes read.
                                        index += (newsData.getHeadlineSize() + rsvrd1);
                                    } else {
                                        // When the text does not fit, a full slice is read if the
                                        // packet holds one, else everything to the end of the
                                        // array.
                                        if (((index + MAX_TICK_SIZE) <= tickPacket.length)) {
                                            localHeadline =
                                                getDecodedUTF8String(tickPacket, index,
                                                                     MAX_TICK_SIZE);
                                            index += MAX_TICK_SIZE;
                                        } else {
                                            localHeadline = getDecodedUTF8String(tickPacket, index,
                                                                                 (tickPacket
                                                                                     .length -
                                                                                     index));
                                            index += (tickPacket.length - index);
                                        }
                                    }
                                } else {
                                    // At or over the cap only a first slice is read here; the rest
                                    // comes in later ticks through the remainder branch.
                                    if (((index + MAX_TICK_SIZE) <= tickPacket.length)) {
                                        localHeadline = getDecodedUTF8String(tickPacket, index,
                                                                             MAX_TICK_SIZE);
                                        index += MAX_TICK_SIZE;
                                    } else {
                                        localHeadline = getDecodedUTF8String(tickPacket, index,
                                                                             (tickPacket.length -
                                                                                 index));
                                        index += (tickPacket.length - index);
                                    }
                                }
                            } else {
                                // remainder of a headline that was split across ticks
                                int remainderSize =
                                    newsData.getHeadlineSize() - oldHeadline.length();
                                // Remainder is the expected size minus the stored length, e.g. 300
                                // minus 201 gives 99; the bound check is strict, so a remainder
                                // ending exactly at the array end goes to the slice branches.
                                if ((remainderSize <= MAX_TICK_SIZE) &&
                                    ((index + remainderSize) < tickPacket.length)) {
                                    localHeadline = getDecodedUTF8String(tickPacket, index,
                                                                         remainderSize);
                                    index += (remainderSize + rsvrd1);
                                } else if (((index + MAX_TICK_SIZE) <= tickPacket.length)) {
                                    localHeadline = getDecodedUTF8String(tickPacket, index,
                                                                         MAX_TICK_SIZE);
                                    index += MAX_TICK_SIZE;
                                } else {
                                    localHeadline = getDecodedUTF8String(tickPacket, index,
                                                                         (tickPacket.length -
                                                                             index));
                                    index += (tickPacket.length - index);
                                }
                            }

                            // The stored headline is replaced with the decoded text, and a null
                            // decode leaves it empty.
                            newsData.setHeadline((localHeadline != null) ? localHeadline
                                : EMPTY_STRING);
                            if (localHeadline != null) {
                                if (!localHeadline.equals(EMPTY_STRING)) {
                                    // The collection is told only once the stored headline length
                                    // equals the expected size, so partial headlines never trigger
                                    // the callback.
                                    if (newsData.getHeadline().length() == newsData
                                        .getHeadlineSize()) {
                                        getServerNewsList().newsHeadlineAdded(newsData);
                                    }
                                }
                            }
                        }
                    } else if (fieldID == 0x0721) //wstrNewsSymbols
                    {
                        // Symbols follow the same fragment scheme as headlines but decode with the
                        // platform default charset and send no completion callback.
                        storyID = ByteSwap.BA2INT(tickPacket, index);
                        index += 4;
                        newsData = getServerNewsList().getNews(storyID);
                        int rsvrd1 = ByteSwap.BA2INT(tickPacket, index);
                        index += 4;
                        if (newsData != null) {
                            String localSymbols = null;
                            String oldSymbols = newsData.getStorySymbols();
                            // Empty or complete symbols start a new read; shorter stored symbols
                            // get the remainder.
                            if ((oldSymbols.equals(EMPTY_STRING)) ||
                                (oldSymbols.length() >= newsData.getSymbolsSize())) {
                                if (newsData.getSymbolsSize() < MAX_TICK_SIZE) {
                                    if ((newsData.getSymbolsSize() + index) <= tickPacket.length) {
                                        localSymbols = new String(tickPacket, index,
                                                                  newsData.getSymbolsSize());
                                        index += (newsData.getSymbolsSize() + rsvrd1);
                                    } else {
                                        if (((index + MAX_TICK_SIZE) <= tickPacket.length)) {
                                            localSymbols =
                                                new String(tickPacket, index, MAX_TICK_SIZE);
                                            index += MAX_TICK_SIZE;
                                        } else {
                                            localSymbols =
                                                new String(tickPacket, index, (tickPacket.length -
                                                    index));
                                            index += (tickPacket.length - index);
                                        }
                                    }
                                } else {
                                    if (((index + MAX_TICK_SIZE) <= tickPacket.length)) {
                                        localSymbols = new String(tickPacket, index, MAX_TICK_SIZE);
                                        index += MAX_TICK_SIZE;
                                    } else {
                                        localSymbols =
                                            new String(tickPacket, index,
                                                       (tickPacket.length - index));
                                        index += (tickPacket.length - index);
                                    }
                                }
                            } else {
                                // remainder of the symbols that were split across ticks
                                int remainderSize =
                                    newsData.getSymbolsSize() - oldSymbols.length();
                                // Same strict bound as the headline remainder: the remainder must
                                // end before the last byte of the array.
                                if ((remainderSize <= MAX_TICK_SIZE) &&
                                    ((index + remainderSize) < tickPacket.length)) {
                                    localSymbols = new String(tickPacket, index, remainderSize);
                                    index += (remainderSize + rsvrd1);
                                } else if (((index + MAX_TICK_SIZE) <= tickPacket.length)) {
                                    localSymbols = new String(tickPacket, index, MAX_TICK_SIZE);
                                    index += MAX_TICK_SIZE;
                                } else {
                                    localSymbols =
                                        new String(tickPacket, index,
                                                   (tickPacket.length - index));
                                    index += (tickPacket.length - index);
                                }
                            }
                            newsData.setStorySymbols((localSymbols != null) ? localSymbols :
                                                         EMPTY_STRING);
                        }
                    } else if (fieldID == 0x0722) //wstrNewsCategories
                    {
                        // Categories follow the same fragment scheme as symbols, also with the
                        // platform default charset and no callback.
                        storyID = ByteSwap.BA2INT(tickPacket, index);
                        index += 4;
                        newsData = getServerNewsList().getNews(storyID);
                        int rsvrd1 = ByteSwap.BA2INT(tickPacket, index);
                        index += 4;
                        if (newsData != null) {
                            String localCategories = null;
                            String oldCategories = newsData.getStoryCategories();
                            if ((oldCategories.equals(EMPTY_STRING)) ||
                                (oldCategories.length() >= newsData.getCategorySize())) {
                                if (newsData.getCategorySize() < MAX_TICK_SIZE) {
                                    if ((newsData.getCategorySize() + index) <=
                                        tickPacket.length) {
                                        localCategories = new String(tickPacket, index,
                                                                     newsData.getCategorySize());
                                        index += (newsData.getCategorySize() + rsvrd1);
                                    } else {
                                        if (((index + MAX_TICK_SIZE) <= tickPacket.length)) {
                                            localCategories =
                                                new String(tickPacket, index, MAX_TICK_SIZE);
                                            index += MAX_TICK_SIZE;
                                        } else {
                                            localCategories =
                                                new String(tickPacket, index, (tickPacket.length -
                                                    index));
                                            index += (tickPacket.length - index);
                                        }
                                    }
                                } else {
                                    if (((index + MAX_TICK_SIZE) <= tickPacket.length)) {
                                        localCategories =
                                            new String(tickPacket, index, MAX_TICK_SIZE);
                                        index += MAX_TICK_SIZE;
                                    } else {
                                        localCategories =
                                            new String(tickPacket, index,
                                                       (tickPacket.length - index));
                                        index += (tickPacket.length - index);
                                    }
                                }
                            } else {
                                // remainder of the categories that were split across ticks
                                int remainderSize =
                                    newsData.getCategorySize() - oldCategories.length();
                                if ((remainderSize <= MAX_TICK_SIZE) &&
                                    ((index + remainderSize) < tickPacket.length)) {
                                    localCategories =
                                        new String(tickPacket, index, remainderSize);
                                    index += (remainderSize + rsvrd1);
                                } else if (((index + MAX_TICK_SIZE) <= tickPacket.length)) {
                                    localCategories =
                                        new String(tickPacket, index, MAX_TICK_SIZE);
                                    index += MAX_TICK_SIZE;
                                } else {
                                    localCategories =
                                        new String(tickPacket, index,
                                                   (tickPacket.length - index));
                                    index += (tickPacket.length - index);
                                }
                            }
                            // A null result stores the empty string, so the next fragment sees an
                            // empty slot and starts a new read.
                            newsData.setStoryCategories(
                                (localCategories != null) ? localCategories : EMPTY_STRING);
                        }
                    } else {
                        // Any other string field is skipped by its one-byte size.
                        index += fieldSize; //skip the field data
                    }
                } else {
                    // Non-string fields are skipped the same way, so unknown fields don't shift
                    // the cursor.
                    index += fieldSize; //skip the field data
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // As in processNews, fragments applied before the bad read stay applied.
            StringOut.println("startIndex=" + startIndex);
            StringOut.println("startLength=" + startLength);
            StringOut.println("index=" + index);
            StringOut.printException(e);
        }
    }

    /**
     * Response when a set of news story headers has been received.
     * add the headlines to the main collection.
     */
    @Deprecated
    private void processGetNews(byte[] tickPacket, int index, int numberFields, int requestID) {
        // Reads a two-byte record count and a four-byte end offset, then decodes records until the
        // count is used up or the cursor reaches that offset.
        int packetNumberOfFields;
        int packetFieldSize;
        int storyID, storySize;
        long storyDate;
        String newsSourceString, headlineString;
        NewsData newsData;

        packetNumberOfFields = ByteSwap.BA2SHORT(tickPacket, index);
        index += 2;
        // The value is compared with the absolute cursor, so it works as the end position inside
        // tickPacket.
        packetFieldSize = ByteSwap.BA2INT(tickPacket, index);
        // this should be the total packet size
        index += 4;

        for (int i = 0; i < packetNumberOfFields; i++) {
            // A count larger than what fits before the end offset is cut short here.
            if (index >= packetFieldSize) {
                break;
            }

            storyID = ByteSwap.BA2INT(tickPacket, index);
            index += 4;
            // Dates are read as four-byte seconds and widened to long before conversion.
            storyDate = ByteSwap.BA2INT(tickPacket, index);
            index += 4;
            storySize = ByteSwap.BA2INT(tickPacket, index);
            index += 4;
            // The count byte is the slot width; one byte fewer is decoded and the cursor moves
            // past the whole slot.
            int newsSourceNumberChars = (tickPacket[index++]) & 0xFF;
            newsSourceString = new String(tickPacket, index, (newsSourceNumberChars - 1));
            index += newsSourceNumberChars;

            // Symbols and categories each have a one-byte length and are read so the cursor
            // reaches the headline count; neither is stored on the NewsData.
            int symbolsSize = tickPacket[index++] & 0xff;
            String storySymbols = new String(tickPacket, index, symbolsSize);
            index += symbolsSize;

            int categorySize = tickPacket[index++] & 0xff;
            String storyCategories = new String(tickPacket, index, categorySize);
            index += categorySize;

            // The headline count byte gives the slot width. The text ends at the first zero byte,
            // scanning at most count bytes, and the cursor always advances by the count.
            int headlineNumberChars = (tickPacket[index++]) & 0xFF;
            int j = 0; //find null character
            while ((j < headlineNumberChars) && ((tickPacket[j + index]) != 0)) {
                ++j;
            }
            headlineString = new String(tickPacket, index, j);
            index += headlineNumberChars;

            // The story date in seconds is multiplied by 1000, so 60 becomes 60000 milliseconds.
            newsData = new NewsData(storyID);
            // convert the unix-style time to a java-style time(milliseconds)
            newsData.setStoryDateString(storyDate * 1000L);
            newsData.setStorySize(storySize);
            newsData.setSource(newsSourceString);
            newsData.setHeadline(headlineString);
            // Snapshot records store the request ID that asked for them, unlike ticks, which store
            // the server subscribe ID.
            newsData.setRefreshRequestID(requestID);
            getServerNewsList().addNews(newsData);
        }
    }

    /**
     * Response when extended news story headers have been received.
     * add the headlines to the main collection.
     */
    private void processGetExtNews(byte[] tickPacket, int index, int numberFields, int requestID) {
        // Parses a tagged stream: four-byte tags, each followed by a self-sized skip block, a
        // fixed int or a length-prefixed string; values collect in locals and a finished record is
        // emitted when a 1404 tag carries -1.
        int value;
        int totalSizeContainerData = 0;
        int numberOfHeadlines = 0;

        int storyID = 0;
        long storyDate = 0;
        int storySize = 0;
        String newsSourceString = null;
        String newsSubSourceString = null;
        String storySymbols = null;
        String storyCategories = null;
        String headlineString = null;

        // The outer tag decides everything; if it is not 1400, only the first skip block is read
        // and nothing is added.
        value = ByteSwap.BA2INT(tickPacket, index);
        index += 4;
        // The skip length is read at the cursor without moving past it first, so it counts its own
        // four bytes; a value of 4 skips just itself.
        int rsvrd1 = ByteSwap.BA2INT(tickPacket, index);
        checkRange(tickPacket, index, rsvrd1);
        index += rsvrd1;

        if (value == 1400) {
            // The container size is compared with the absolute cursor and ends the tag loop once
            // reached.
            totalSizeContainerData = ByteSwap.BA2INT(tickPacket, index);
            index += 4;
            value = ByteSwap.BA2INT(tickPacket, index);
            index += 4;
            rsvrd1 = ByteSwap.BA2INT(tickPacket, index);
            checkRange(tickPacket, index, rsvrd1);
            index += rsvrd1;

            // With 1402 the headline count is read and the next tag fetched; without it, the tag
            // already in value starts the loop.
            if (value == 1402) {
                numberOfHeadlines = ByteSwap.BA2INT(tickPacket, index);
                index += 4;
                value = ByteSwap.BA2INT(tickPacket, index);
                index += 4;
            }

            // Stops at the closing 1401 tag or at the container end, whichever comes first.
            while ((value != 1401) && (index < totalSizeContainerData)) {
                // A 1403 tag carries a skip block and one int that are passed over.
                if (value == 1403) {
                    rsvrd1 = ByteSwap.BA2INT(tickPacket, index);
                    checkRange(tickPacket, index, rsvrd1);
                    index += rsvrd1;
                    ByteSwap.BA2INT(tickPacket, index);
                    index += 4;
                } else if (value == 1405) {
                    // Tags 1405, 1406 and 1407 each carry a skip block, then the story ID, date in
                    // seconds or story size as one int.
                    rsvrd1 = ByteSwap.BA2INT(tickPacket, index);
                    checkRange(tickPacket, index, rsvrd1);
                    index += rsvrd1;
                    storyID = ByteSwap.BA2INT(tickPacket, index);
                    index += 4;
                } else if (value == 1406) {
                    rsvrd1 = ByteSwap.BA2INT(tickPacket, index);
                    checkRange(tickPacket, index, rsvrd1);
                    index += rsvrd1;
                    storyDate = ByteSwap.BA2INT(tickPacket, index);
                    index += 4;
                } else if (value == 1407) {
                    rsvrd1 = ByteSwap.BA2INT(tickPacket, index);
                    checkRange(tickPacket, index, rsvrd1);
                    index += rsvrd1;
                    storySize = ByteSwap.BA2INT(tickPacket, index);
                    index += 4;

                } else if (value == 1408) {
                    // String tags carry a four-byte byte count, then the bytes; a bad count throws
                    // from checkRange and leaves processPacket.
                    int stringSize = ByteSwap.BA2INT(tickPacket, index);
                    index += 4;
                    checkRange(tickPacket, index, stringSize);

                    // replace null characters with line feeds
                    for (int i = 0; i < stringSize; i++) {
                        if ((tickPacket[index + i]) == 0) {
                            tickPacket[index + i] = 10;
                        }
                    }
                    newsSourceString = new String(tickPacket, index, stringSize);
                    index += stringSize;
                } else if (value == 1412) {
                    int stringSize = ByteSwap.BA2INT(tickPacket, index);
                    index += 4;
                    checkRange(tickPacket, index, stringSize);

                    // replace null characters with line feeds
                    for (int i = 0; i < stringSize; i++) {
                        if ((tickPacket[index + i]) == 0) {
                            tickPacket[index + i] = 10;
                        }
                    }
                    newsSubSourceString = new String(tickPacket, index, stringSize);
                    index += stringSize;

                    // The sub-source is joined onto the source collected so far with a dash, so a
                    // source tag needs to come first in the record.
                    newsSourceString += "-" + newsSubSourceString;

                } else if (value == 1409) {
                    int stringSize = ByteSwap.BA2INT(tickPacket, index);
                    index += 4;
                    checkRange(tickPacket, index, stringSize);

                    // replace null characters with line feeds
                    for (int i = 0; i < stringSize; i++) {
                        if ((tickPacket[index + i]) == 0) {
                            tickPacket[index + i] = 10;
                        }
                    }
                    storySymbols = new String(tickPacket, index, stringSize);
                    index += stringSize;
                } else if (value == 1410) {
                    int stringSize = ByteSwap.BA2INT(tickPacket, index);
                    index += 4;
                    checkRange(tickPacket, index, stringSize);

                    // replace null characters with line feeds
                    for (int i = 0; i < stringSize; i++) {
                        if ((tickPacket[index + i]) == 0) {
                            tickPacket[index + i] = 10;
                        }
                    }
                    storyCategories = new String(tickPacket, index, stringSize);
                    index += stringSize;
                } else if (value == 1411) {
                    int stringSize = ByteSwap.BA2INT(tickPacket, index);
                    index += 4;
                    checkRange(tickPacket, index, stringSize);

                    // replace null characters with line feeds
                    for (int i = 0; i < stringSize; i++) {
                        if ((tickPacket[index + i]) == 0) {
                            tickPacket[index + i] = 10;
                        }
                    }
                    // Only the headline uses the windows-1252 decoder; source, symbols and
                    // categories use the platform default charset.
                    headlineString = getDecodedUTF8String(tickPacket, index, stringSize);

                    index += stringSize;
                } else if (value == 1404) {
                    // A 1404 tag closes a record when the int after its skip block is -1; other
                    // values change nothing.
                    rsvrd1 = ByteSwap.BA2INT(tickPacket, index);
                    checkRange(tickPacket, index, rsvrd1);
                    index += rsvrd1;
                    value = ByteSwap.BA2INT(tickPacket, index);
                    index += 4;
                    if (value == -1) {
                        NewsData newsData = new NewsData(storyID);
                        // convert the unix-style time to a java-style time(milliseconds)
                        newsData.setStoryDateString(storyDate * 1000L);
                        newsData.setStorySize(storySize);
                        newsData.setSource(newsSourceString);
                        // Sizes are taken from the decoded string lengths, so the stored headline
                        // length matches its stored size.
                        newsData.setSymbolsSize((storySymbols != null) ? storySymbols.length() : 0);
                        newsData.setStorySymbols(storySymbols);
                        newsData.setCategorySize(
                            (storyCategories != null) ? storyCategories.length() : 0);
                        newsData.setStoryCategories(storyCategories);
                        newsData.setHeadlineSize((headlineString != null) ? headlineString.length()
                                                                          : 0);
                        newsData.setHeadline(headlineString);
                        newsData.setRefreshRequestID(requestID);
                        getServerNewsList().addNews(newsData);
                        // Locals are reset so a field missing from the next record reads as zero
                        // or null instead of the previous story's value.
                        storyID = 0;
                        storyDate = 0;
                        storySize = 0;
                        newsSourceString = null;
                        storySymbols = null;
                        storyCategories = null;
                        headlineString = null;
                    }
                }
                // A tag this loop doesn't know consumes nothing, so the next four bytes are read
                // as the next tag.
                value = ByteSwap.BA2INT(tickPacket, index);
                index += 4;
            }

            // After the closing tag the ints that follow are read until a fixed sentinel value or
            // the end of the array; nothing read here is kept.
            if (value == 1401) {
                value = ByteSwap.BA2INT(tickPacket, index);
                index += 4;
                // The bound check uses the array length, not the container size.
                while ((value != -1161908034) && (index < tickPacket.length)) {
                    value = ByteSwap.BA2INT(tickPacket, index);
                    index += 4;
                }
            }
        }
    }

    /**
     * Decodes with the windows-1252 charset, which maps each byte to one character, so string
     * length equals the byte count.
     */
    private String getDecodedUTF8String(byte[] inBytes, int offset, int length) {
        String retString = null;
        try {
            retString = new String(inBytes, offset, length, Charset.forName("windows-1252"));
        } catch (Exception e) {
            retString = new String(inBytes, offset, length);
        }
        return retString;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException when offset or length is negative or the range runs
     * past the array; e.g. length 100, offset 90 and length 12 fail because only 10 bytes remain.
     */
    private static void checkRange(byte[] data, int offset, int length) {
        // Comparing with data.length minus offset avoids the int overflow that offset plus length
        // could give for a large length.
        if (offset < 0 || length < 0 || length > data.length - offset) {
            throw new ArrayIndexOutOfBoundsException(
                "Invalid field length " + length + " at index " + offset);
        }
    }
}
