package com.rentazo.fa.data.algoGenetics;

import java.awt.Component;
import java.beans.ExceptionListener;
import java.util.List;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.AlgoGeneticsLangBundle;
import com.rentazo.resources.ResourceHandler;

/**
 * Collects the problems an XMLEncoder or XMLDecoder meets while writing or reading sequence data,
 * so they can be shown to the user afterwards.
 */
public class AGExceptionListener implements ExceptionListener {

    private static final Logger log = LoggerFactory.getLogger(AGExceptionListener.class);
    private static final ResourceHandler stringBundle = Resource.getResource(AlgoGeneticsLangBundle.class);

    /** the most errors listed in the dialog */
    private static final int MAX_LISTED = 10;

    private final List<String> errors;

    public AGExceptionListener(List<String> errors) {
        this.errors = errors;
    }

    @Override
    public void exceptionThrown(Exception e) {
        log.error("Error encoding/decoding sequence data", e);
        String message = e.getMessage();
        if (message == null || message.length() == 0) {
            message = e.getClass().getName();
        }
        if (errors != null) {
            errors.add(message);
        }
    }

    /**
     * Shows the collected errors, if any, in an error dialog over the parent.
     *
     * @return true when there were errors (and they were shown)
     */
    public static boolean errorsShown(Component parent, List<String> errors) {
        return errorsShown(parent, errors, null);
    }

    /**
     * Shows the collected errors, if any, in an error dialog with the given title over the parent.
     *
     * @return true when there were errors (and they were shown)
     */
    public static boolean errorsShown(Component parent, List<String> errors, String title) {
        if (errors == null || errors.isEmpty()) {
            return false;
        }
        StringBuilder message = new StringBuilder(stringBundle.getString("AGEL_DefaultMsg"));
        message.append("\r\n");
        int count = 0;
        for (String error : errors) {
            if (count++ == MAX_LISTED) {
                message.append("\r\n...");
                break;
            }
            message.append("\r\n").append(error);
        }
        JOptionPane.showMessageDialog(parent, message.toString(),
                title == null ? stringBundle.getString("AGF_TitleString") : title, JOptionPane.ERROR_MESSAGE);
        return true;
    }
}
