package com.rentazo.fa.data.oe.fileblackbox;

import java.io.File;
import java.io.IOException;

import com.rentazo.fa.data.oe.basket.BasketData;

/**
 * Reads a dropped order file into a basket for file order processing.
 */
public interface OrderParser
{
    /**
     * @param inFile the file to read
     * @return the basket of the file's orders, or null when the file holds no orders
     * @throws IOException when the file cannot be read or is not of the parser's format; an
     *             IOException's message names the problem (EMPTY_FILE, NO_HEADER_LINES...)
     */
    BasketData parseFile(File inFile) throws IOException;
}
