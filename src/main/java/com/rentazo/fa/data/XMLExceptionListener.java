package com.rentazo.fa.data;

import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.StringOut;

import java.awt.Component;
import java.beans.ExceptionListener;
import java.util.List;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Exception listener for XML encoding/decoding.
 * Collects error messages and shows a message dialog if any errors occurred.
 */
public class XMLExceptionListener implements ExceptionListener
{
    public static Logger log = LoggerFactory.getLogger(XMLExceptionListener.class);
    private static ResourceHandler theStringBundle = Resource.getResource(IdeaLinkBundle.class);
    private static final String DEFAULT_MSG = theStringBundle.getString("XML_DefaultMsg");
    private static final String SYSTEM_ERRORS = theStringBundle.getString("XML_SystemErrors");

    /**
     * The caller's list is appended to directly, so the same list must be passed to errorsShown
     * once decoding ends.
     */
    private final List<String> errorList;

    /**
     * Constructor.
     *
     * @param errorList error msg list
     */
    public XMLExceptionListener(List<String> errorList)
    {
        this.errorList = errorList;
    }

    /**
     * Add error msg to the error list.
     *
     * @param ex exception
     */
    public void exceptionThrown(Exception ex)
    {
        // Make a list of all errors.  At the end of decoding,
        //  the errorsShown method will show errors as appropriate.
        errorList.add(ex.getMessage());

        // Decoding continues after each reported exception; every error is logged both ways.
        log.error("Error during XML decoding.", ex);
		StringOut.printException("Error during XML decoding.", ex);
    }

    /**
     * Check if any errors were logged.
     *
     * @param owner  to attach the dialog to (often the frame that is decoding).
     * @param errors error strings
     * @return true if errors were reported (dialog shown), false if no errors
     */
    public static boolean errorsShown(Component owner, List<String> errors)
    {
        // Uses the default message from the resource bundle as the dialog text.
        return errorsShown(owner, errors, getMessagePrefix());
    }

    /**
     * Check if any errors were logged.
     *
     * @param owner        to attach the dialog to (often the frame that is decoding).
     * @param errors       error strings
     * @param errorsPrefix message shown in the dialog
     * @return true if errors were reported (dialog shown), false if no errors
     */
    public static boolean errorsShown(Component owner, List<String> errors, String errorsPrefix)
    {
        // errors must not be null. Each message goes only to the log; the dialog shows just the
        // prefix.
        if (errors.size() > 0)
        {
            for (String s : errors)
            {
                log.error("Error in XML encoding/decoding: " + s);
            }
            // Modal Swing dialog: the call blocks until the user dismisses it.
            JOptionPane.showMessageDialog(owner, errorsPrefix, SYSTEM_ERRORS, JOptionPane.INFORMATION_MESSAGE);
            return true;
        }
        return false;
    }

    protected static String getMessagePrefix()
    {
        return DEFAULT_MSG;
    }
}
