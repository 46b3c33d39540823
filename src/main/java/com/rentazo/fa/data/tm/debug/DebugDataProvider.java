package com.rentazo.fa.data.tm.debug;

import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.provider.ProviderDomain;

import java.util.stream.Stream;

/**
 * The order messages a debug view inspects, and their text for the view: all of it, or only the
 * lines a filter picks.
 */
public interface DebugDataProvider {

    /**
     * @param filter "|" separated words a line must contain one of, ignoring case; null or empty
     *               for every line
     */
    String getText(String filter);

    /**
     * @return the name the text is saved to a file under
     */
    String getFileName();

    /**
     * @return the inspected messages of the domain
     */
    Stream<OrderMessage> getMessages(ProviderDomain domain);
}
