/*
 * Tests importing a basket CSV. The file is parsed once before all tests by CSVFileOrderParser,
 * after a mock market login. The tests read the orders on the basket's root blotter as cell
 * display strings, run the validation that precedes sending, try files the parser refuses, and
 * check the per-column cell validators. The parser's wait per symbol is cut to 1000 ms by a system
 * property set before parsing.
 */
package com.rentazo.fa.data.oe.orderjobs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.BasketData;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.BasketEntryList;
import com.rentazo.fa.data.oe.basket.BasketExecutionException;
import com.rentazo.fa.data.oe.basket.OEBasketAttributeDataID;
import com.rentazo.fa.data.oe.basket.OEBasketFieldList;
import com.rentazo.fa.data.oe.basket.OrderSideOEBAD;
import com.rentazo.fa.data.oe.fileblackbox.CSVFileOrderParser;
import com.rentazo.fa.data.tm.debug.MarketLogin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A basket file dropped for import: its lines read into basket orders, which are checked row by
 * row before the basket is sent. No market data server is at hand, so no symbol resolves.
 */
class BasketFileImportTest
{
    @TempDir
    static Path dir;
    static BasketData basket;

    @BeforeAll
    static void importOrders() throws IOException
    {
        // Set before any parse, so the import waits at most 1000 ms per symbol.
        System.setProperty("FileOrderParser.maxPerSymbolWaitMsec", "1000");
        MarketLogin.mockLogin();
        // The file has a quoted size with a comma ("1,000", read as 1000), a blank line that
        // yields no order, and an MSFT line with empty side and price. The tests expect 2 orders;
        // the empty side reads as BUY, and the TIF absent from the file shows as DAY.
        basket = importFile("Symbol,Side,Quantity,Order Type,Price,Destination\n"
                + "IBM,SELL,\"1,000\",LMT,125.5,NSDQ\n\n"
                + "MSFT,,200,MKT,,NSDQ\n");
    }

    private static BasketData importFile(String text) throws IOException
    {
        // A uniquely named file per call, so the refused imports below never overwrite the basket
        // file.
        Path file = Files.createTempFile(dir, "orders", ".csv");
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
        return new CSVFileOrderParser().parseFile(file.toFile());
    }

    /**
     * The imported orders: the entry list on the root node's blotter.
     */
    private static BasketEntryList orders()
    {
        return basket.getRootNode().getBlotter().getEntryList();
    }

    private static String cell(BasketEntry order, OEBasketAttributeDataID column)
    {
        return order.getAttribute(column).getDisplayString();
    }

    @Test
    void linesBecomeBasketOrders()
    {
        List<BasketEntry> orders = orders().getEntryList();
        assertEquals(2, orders.size());
        BasketEntry ibm = orders.get(0);
        assertEquals("IBM", cell(ibm, BasketConstants.SYMBOL));
        assertEquals(OrderSideOEBAD.SELL_STRING, cell(ibm, BasketConstants.ORDER_SIDE));
        assertEquals("1000", cell(ibm, BasketConstants.BLOTTER_ORDER_SIZE));
        assertEquals("LMT", cell(ibm, BasketConstants.ORDER_TYPE));
        assertEquals(125.5, ibm.getAttribute(BasketConstants.TARGET_PRICE_OFFSET).getValue());
        assertEquals("NSDQ", cell(ibm, BasketConstants.DESTINATION));
        assertEquals("DAY", cell(ibm, BasketConstants.TIF));

        BasketEntry msft = orders.get(1);
        assertEquals("MSFT", cell(msft, BasketConstants.SYMBOL));
        assertEquals(OrderSideOEBAD.BUY_STRING, cell(msft, BasketConstants.ORDER_SIDE));
        assertEquals("200", cell(msft, BasketConstants.BLOTTER_ORDER_SIZE));
    }

    /** The check the file processor runs before sending names each failing row and why. */
    @Test
    void rowsThatCannotBeSentAreReported()
    {
        // Validation runs on a duplicate of the list and throws. Each error is an Object[] of {row
        // index, message}.
        BasketExecutionException refused = assertThrows(BasketExecutionException.class,
                () -> orders().createDuplicateList(false).validateForExecution("orders", "AE", true));
        List<Object> errors = refused.getOrderErrors();
        // Row 0 is the IBM order; both of its errors arise because no symbol resolves.
        assertArrayEquals(new Object[] {0, "Missing field: Symbol"}, (Object[]) errors.get(0));
        assertArrayEquals(new Object[] {0, "subscription error - unknown symbol"}, (Object[]) errors.get(1));
        // Only the row of the last error is checked: MSFT, row 1.
        assertEquals(1, ((Object[]) errors.get(errors.size() - 1))[0]);
    }

    @Test
    void filesWithoutOrdersAreRefused()
    {
        // A first line that is no header gives NO_HEADER_LINES. A header with only an empty row
        // gives NO_DATA_LINES. Only blanks and commas give EMPTY_FILE.
        assertEquals("NO_HEADER_LINES", assertThrows(IOException.class, () -> importFile("IBM,BUY,100\n")).getMessage());
        assertEquals("NO_DATA_LINES", assertThrows(IOException.class, () -> importFile("Symbol,Side\n,,\n")).getMessage());
        assertEquals("EMPTY_FILE", assertThrows(IOException.class, () -> importFile(" , \n\n")).getMessage());
    }

    /** The column checks the import table runs on each cell flag the bad cells of a line. */
    @Test
    void badCellsOfALineAreFlagged()
    {
        // The line is split into four cells, including a padded " XYZ " and a quoted "BAD".
        List<String> cells = CSVFileOrderParser.parseRowData(4, "IBM, XYZ ,LMT,\"BAD\"", true);
        assertTrue(isValid(BasketConstants.SYMBOL, cells.get(0)));
        assertFalse(isValid(BasketConstants.ORDER_SIDE, cells.get(1)));
        assertTrue(isValid(BasketConstants.ORDER_TYPE, cells.get(2)));
        assertFalse(isValid(BasketConstants.TIF, cells.get(3)));
        // Lower-case "sell" is accepted as a side, and GTC as a TIF.
        assertTrue(isValid(BasketConstants.ORDER_SIDE, "sell"));
        assertTrue(isValid(BasketConstants.TIF, "GTC"));
    }

    /**
     * Runs the validator that OEBasketFieldList holds for the column on one cell.
     */
    private static boolean isValid(OEBasketAttributeDataID column, String cell)
    {
        return OEBasketFieldList.get(column).getValidator().isValid(cell);
    }
}
