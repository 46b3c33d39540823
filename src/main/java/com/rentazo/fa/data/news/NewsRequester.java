/*
 * Static helpers that build news subscribe and unsubscribe messages and send them through an
 * NServerConnection; every method returns at once when the connection is null. subscribeNews and
 * subscribeExtNews turn the list's sources, symbols, start time and headline limit into one
 * payload. They send that payload twice, first under an add request ID and then under a separate
 * get request ID, and only then store both IDs and a news type (1403 or 1417) on the NewsListData.
 * unSubscribeNews later reads that type to choose message code 1401 or 1416. Integer values go out
 * byte-swapped, either through ByteSwap.INT2BA or the stream's writeByteSwapped methods.
 */
package com.rentazo.fa.data.news;

import com.rentazo.connection.NDataOutputStream;
import com.rentazo.fa.data.NServerConnection;
import com.rentazo.util.ByteSwap;
import com.rentazo.util.StringOut;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class NewsRequester {

    /**
     * Sends one unsubscribe message whose 4-byte payload is the list's news request ID. The
     * message code depends on the type set at subscribe time: type 1417 (from subscribeExtNews)
     * sends 1416, type 1403 (from subscribeNews) sends 1401, and any other type sends nothing.
     * When the ID is still 0, nothing is sent and the list is only flagged with
     * setDoUnsubscribe(true).
     */
    public static void unSubscribeNews(NewsListData newsListData, boolean sendNow, NServerConnection connection) {
        if (connection == null) {
            return;
        }
        int newsID = newsListData.getNewsRequestID();
        if (newsID != 0) {
            int requestID = NServerConnection.getNewRequestID();
            byte[] pData = new byte[4];
            // The ID fills all four bytes of pData starting at offset 0.
            ByteSwap.INT2BA(newsID, pData, 0);
            if (newsListData.getNewsType() == 1417) {
                StringOut.println("unSubscribeExtNews:" + newsID);
                connection.send((short) 13, (short) 1416, requestID, pData, sendNow);
            } else if (newsListData.getNewsType() == 1403) {
                StringOut.println("unSubscribeNews:" + newsID);
                connection.send((short) 13, (short) 1401, requestID, pData, sendNow);
            }
        } else {
            newsListData.setDoUnsubscribe(true);
        }
    }

    /**
     * Like the 1417 branch of unSubscribeNews, but it always sends code 1416 whatever the list's
     * news type is, and an ID of 0 sends nothing and sets no flag.
     */
    public static void unSubscribeExtServerNotFound(NewsListData newsListData, boolean sendNow, NServerConnection connection) {
        if (connection == null) {
            return;
        }
        int newsID = newsListData.getNewsRequestID();
        if (newsID != 0) {
            int requestID = NServerConnection.getNewRequestID();
            byte[] pData = new byte[4];
            ByteSwap.INT2BA(newsID, pData, 0);
            StringOut.println("unSubscribeExtNews:" + newsID);
            connection.send((short) 13, (short) 1416, requestID, pData, sendNow);
        }
    }

    /**
     * Sends the story ID as a 4-byte payload under code 1402. The fresh request ID is used only
     * for this send and is not stored on newsData.
     */
    public static void subscribeNewsStory(final NewsData newsData, boolean sendNow, NServerConnection connection) {
        if (connection == null) {
            return;
        }
        // set up the new requestID
        int addRequestID = NServerConnection.getNewRequestID();
        int storyID = newsData.getStoryID();
        byte[] pData = new byte[4];
        ByteSwap.INT2BA(storyID, pData, 0);
        connection.send((short) 13, (short) 1402, addRequestID, pData, sendNow);
    }


    /**
     * Flush the buffered data
     */
    public static void flush(NServerConnection connection) {
        if (connection == null) {
            return;
        }
        connection.flush();
    }

    /**
     * Sends the news add and get requests built from the sources and symbols of the list.
     */
    public static void subscribeNews(final NewsListData newsListData, boolean sendNow, NServerConnection connection) {
        if (connection == null) {
            return;
        }
        // The ID is taken before the try so the catch block can pass it to removeFieldRequest when
        // building the payload fails.
        int addRequestID = NServerConnection.getNewRequestID();
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            NDataOutputStream MessageStream = new NDataOutputStream(baos);

            // Payload layout: two fixed ints (-1 and 0), the start seconds, a short headline
            // count, then three strings, each sent as a one-byte length followed by one byte per
            // character.
            final int FROM_DATE_IN_SECONDS = -1;
            final int TO_DATE_IN_SECONDS = 0;

            MessageStream.writeByteSwappedInt(FROM_DATE_IN_SECONDS);
            MessageStream.writeByteSwappedInt(TO_DATE_IN_SECONDS);

            int FromDate = newsListData.calcStartSeconds();
            MessageStream.writeByteSwappedInt(FromDate);

            int numHeadlines = newsListData.getMaxNumberHeadlines();
            MessageStream.writeByteSwappedShort(numHeadlines);


            // compose and send the news sources
            StringBuffer newsSourceList = new StringBuffer();
            String[] vNewsSources = newsListData.getSourceStrings();
            for (int i = 0; vNewsSources != null && i < vNewsSources.length; i++) {
                newsSourceList.append(vNewsSources[i]);
                newsSourceList.append(' ');
            }
            byte b;
            int strLen = newsSourceList.length();
            // The length goes out as a single byte, so a string must stay under 256 characters for
            // the length to match the bytes that follow.
            MessageStream.writeByte((byte) strLen);
            for (int i = 0; i < strLen; i++) {
                // Casting a char to byte keeps only its low 8 bits, so only single-byte characters
                // arrive unchanged.
                b = (byte) newsSourceList.charAt(i);
                MessageStream.writeByte(b);
            }
            // send the news symbols
            StringBuffer newsSymbolList = new StringBuffer();
            String[] vNewsSymbols = newsListData.getSymbolStrings();
            for (int i = 0; vNewsSymbols != null && i < vNewsSymbols.length; i++) {
                newsSymbolList.append(vNewsSymbols[i]);
                newsSymbolList.append(' ');
            }
            strLen = newsSymbolList.length();
            MessageStream.writeByte((byte) strLen);
            for (int i = 0; i < strLen; i++) {
                b = (byte) newsSymbolList.charAt(i);
                MessageStream.writeByte(b);
            }
            // send the news categories
            StringBuffer newsCatList = new StringBuffer();
            // The category array is fixed at null here, so the loop never runs and the categories
            // field is always a zero length byte with no text.
            String[] vNewsCategories = null;
            for (int i = 0; vNewsCategories != null && i < vNewsCategories.length; i++) {
                newsCatList.append(vNewsCategories[i]);
                newsCatList.append(' ');
            }
            strLen = newsCatList.length();
            MessageStream.writeByte((byte) strLen);
            for (int i = 0; i < strLen; i++) {
                b = (byte) newsCatList.charAt(i);
                MessageStream.writeByte(b);
            }

            // The same bytes are sent twice: under code 1400 with the add ID, then under code 1403
            // with a newly taken get ID.
            byte[] outByteArray = baos.toByteArray();
            connection.send((short) 13, (short) 1400, addRequestID, outByteArray, sendNow);

            int getRequestID = NServerConnection.getNewRequestID();

            connection.send((short) 13, (short) 1403, getRequestID, outByteArray, sendNow);
            // These setters run only after both sends succeed. Type 1403 is the value
            // unSubscribeNews checks to choose code 1401.
            newsListData.setAddRequestID(addRequestID);
            newsListData.setGetRequestID(getRequestID);
            newsListData.setNewsType(1403);
            StringOut.println("subscribeNews.getRequestID=" + getRequestID + " addRequestID=" + addRequestID);

            MessageStream.close();
        } catch (IOException e) {
            // On an IOException the add ID is dropped from the connection and the error is
            // reported. The setters above are skipped, so the list keeps its previous IDs and
            // type.
            connection.removeFieldRequest(addRequestID);
            connection.doRequestError(e);
        }
    }

    public static void subscribeExtNews(NewsListData newsListData, boolean sendNow, NServerConnection connection) {
        if (connection == null) {
            return;
        }
        // Taken before the try for the same reason as in subscribeNews, so the catch can remove
        // it.
        int addRequestID = NServerConnection.getNewRequestID();
        try {
            // Each field is written as three parts: a tag from these constants, a byte length, and
            // the value. Int fields always carry length 4.
            final int EXTNEWS_UNSET = -1;
            final int EXTNEWS_FROMDATE_IN_SECONDS = 1423;
            final int EXTNEWS_TODATE_IN_SECONDS = 1422;
            final int EXTNEWS_MAX_NUMBER_OF_HEADLINES = 1424;
            final int EXTNEWS_NEWSSOURCES = 1426;
            final int EXTNEWS_NEWSSYMBOLS = 1427;
            final int EXTNEWS_NEWSCATEGORIES = 1428;
            final int EXTNEWS_REQUEST_ID = 1425;
            final int EXTNEWS_REQUEST_FILTER = 1421;
            final int REQ_FILTER = -1161908034;
            final int CONTAINER_NOS = 1420;


            // ToDate stays 0 and RequestID stays at EXTNEWS_UNSET (-1); neither is read from the
            // list.
            int totalSizeOfContainerData = 0;
            int FromDate = 0;
            int ToDate = 0;
            int MaxNumberHeadlines = 0;
            int RequestID = EXTNEWS_UNSET;
            int newsSourcesSize = 0;
            String[] vNewsSources = null;
            int newsSymbolsSize = 0;
            String[] vNewsSymbols = null;
            int newsCategoriesSize = 0;
            String[] vNewsCategories = null;

            // The three strings are built before any bytes are written because their lengths are
            // needed for the container size. Unlike subscribeNews, categories here come from
            // getCategoryStrings.
            StringBuffer newsSourceList = new StringBuffer();
            vNewsSources = newsListData.getSourceStrings();
            for (int i = 0; vNewsSources != null && i < vNewsSources.length; i++) {
                newsSourceList.append(vNewsSources[i]);
                newsSourceList.append(' ');
            }
            newsSourcesSize = newsSourceList.length();

            StringBuffer newsSymbolList = new StringBuffer();
            vNewsSymbols = newsListData.getSymbolStrings();
            for (int i = 0; vNewsSymbols != null && i < vNewsSymbols.length; i++) {
                newsSymbolList.append(vNewsSymbols[i]);
                newsSymbolList.append(' ');
            }
            newsSymbolsSize = newsSymbolList.length();

            StringBuffer newsCatList = new StringBuffer();
            vNewsCategories = newsListData.getCategoryStrings();
            for (int i = 0; vNewsCategories != null && i < vNewsCategories.length; i++) {
                newsCatList.append(vNewsCategories[i]);
                newsCatList.append(' ');
            }
            newsCategoriesSize = newsCatList.length();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            NDataOutputStream MessageStream = new NDataOutputStream(baos);

            // Container header: tag, length 4, then the total size of the whole container.
            MessageStream.writeByteSwappedInt(CONTAINER_NOS);
            // Example: sources {"A","B"} give "A B " (4), and empty symbols and categories give 0
            // each, so the total is 4 + 0 + 0 + 96 + 1 = 101.
            MessageStream.writeByteSwappedInt(4);

            // length of all data in this container
            totalSizeOfContainerData = newsSourcesSize + newsSymbolsSize + newsCategoriesSize + 96
                    + (newsSourcesSize > 0 ? 1 : 0) + (newsSymbolsSize > 0 ? 1 : 0) + (newsCategoriesSize > 0 ? 1 : 0);
            // 96 is the size of the fixed parts. That is 12 for this header, 12 each for the four
            // int fields and the filter field, and 8 for each of the three string headers (12 + 60
            // + 24). The text lengths of the strings, plus the zero byte after each non-empty one,
            // are added to it.
            MessageStream.writeByteSwappedInt(totalSizeOfContainerData);


            // The to-date field (always 0) is written before the from-date field.
            MessageStream.writeByteSwappedInt(EXTNEWS_TODATE_IN_SECONDS);
            MessageStream.writeByteSwappedInt(4);
            MessageStream.writeByteSwappedInt(ToDate);


            MessageStream.writeByteSwappedInt(EXTNEWS_FROMDATE_IN_SECONDS);
            MessageStream.writeByteSwappedInt(4);
            FromDate = newsListData.calcStartSeconds();
            MessageStream.writeByteSwappedInt(FromDate);

            MessageStream.writeByteSwappedInt(EXTNEWS_MAX_NUMBER_OF_HEADLINES);
            MessageStream.writeByteSwappedInt(4);
            MaxNumberHeadlines = newsListData.getMaxNumberHeadlines();
            MessageStream.writeByteSwappedInt(MaxNumberHeadlines);


            MessageStream.writeByteSwappedInt(EXTNEWS_REQUEST_ID);
            MessageStream.writeByteSwappedInt(4);
            // The value written is -1, not addRequestID.
            MessageStream.writeByteSwappedInt(RequestID);


            // compose and send the news sources
            MessageStream.writeByteSwappedInt(EXTNEWS_NEWSSOURCES);
            // A non-empty string's length counts its trailing zero byte: "A B " gives 5 and the
            // bytes 'A',' ','B',' ',0. An empty string gives 0 and no bytes.
            MessageStream.writeByteSwappedInt(newsSourcesSize > 0 ? newsSourcesSize + 1 : newsSourcesSize);
            for (int i = 0; i < newsSourcesSize; i++) {
                byte b = (byte) newsSourceList.charAt(i);
                MessageStream.writeByte(b);
            }
            if (newsSourcesSize > 0) {
                // length is including the null
                MessageStream.writeByte(0x0);
            }

            // compose and send the news symbols
            MessageStream.writeByteSwappedInt(EXTNEWS_NEWSSYMBOLS);
            // Same length rule as the sources field.
            MessageStream.writeByteSwappedInt(newsSymbolsSize > 0 ? newsSymbolsSize + 1 : newsSymbolsSize);

            for (int i = 0; i < newsSymbolsSize; i++) {
                byte b = (byte) newsSymbolList.charAt(i);
                MessageStream.writeByte(b);
            }
            if (newsSymbolsSize > 0) {
                // length is including the null
                MessageStream.writeByte(0x0);
            }

            // compose and send the news categories
            MessageStream.writeByteSwappedInt(EXTNEWS_NEWSCATEGORIES);
            // Same length rule as the sources field.
            MessageStream.writeByteSwappedInt(newsCategoriesSize > 0 ? newsCategoriesSize + 1 : newsCategoriesSize);

            for (int i = 0; i < newsCategoriesSize; i++) {
                byte b = (byte) newsCatList.charAt(i);
                MessageStream.writeByte(b);
            }
            if (newsCategoriesSize > 0) {
                // length is including the null
                MessageStream.writeByte(0x0);
            }

            // Send the request filter field.
            MessageStream.writeByteSwappedInt(EXTNEWS_REQUEST_FILTER);
            MessageStream.writeByteSwappedInt(4);
            // The filter is a fixed constant, taking up the last 12 bytes of the 96 counted in the
            // container size.
            MessageStream.writeByteSwappedInt(REQ_FILTER);

            byte[] outByteArray = baos.toByteArray();
            // Sent as code 1415 under the add ID, then the same bytes go out as 1417 under a fresh
            // get ID.
            connection.send((short) 13, (short) 1415, addRequestID, outByteArray, sendNow);

            int getRequestID = NServerConnection.getNewRequestID();

            connection.send((short) 13, (short) 1417, getRequestID, outByteArray, sendNow);
            newsListData.setAddRequestID(addRequestID);
            newsListData.setGetRequestID(getRequestID);
            // Type 1417 makes unSubscribeNews send code 1416 for this list.
            newsListData.setNewsType(1417);
            StringOut.println("subscribeExtNews.getRequestID=" + getRequestID + " addRequestID=" + addRequestID);

            MessageStream.close();
        } catch (IOException e) {
            // Same recovery as subscribeNews: the add ID is removed, the error is reported, and
            // the list is left unchanged.
            connection.removeFieldRequest(addRequestID);
            connection.doRequestError(e);
        }
    }
}
