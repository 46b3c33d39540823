/*
 * Holds the messages of the file order processor as plain strings, each under a key with the FOPT_
 * prefix, in a static table shared by all instances of the class.
 */
package com.rentazo.fa.resources.oe.basket;

import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

/**
 * Messages of the file order processor.
 */
public class FileOrderProcessorStringBundle extends ClassResourceBundle {

    protected static Hashtable<String, Object> objectTable;

    @Override
    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    @Override
    public void setObjectTable(Hashtable<String, Object> objectTable) {
        FileOrderProcessorStringBundle.objectTable = objectTable;
    }

    @Override
    protected void loadObjects() {
        // The keys are in alphabetical order; FOPT_FailedStr and FOPT_SuccessStr hold short status
        // words, and FOPT_RowNum holds the label for a row.
        loadObject("FOPT_CantMove", "Cannot move the file");
        loadObject("FOPT_Exception", "Error processing the file");
        loadObject("FOPT_ExecutionFailed", "Execution failed");
        loadObject("FOPT_FailedStr", "Failed");
        loadObject("FOPT_FileBusy", "The file is in use");
        loadObject("FOPT_NothingToExecute", "Nothing to execute");
        loadObject("FOPT_RowNum", "Row");
        loadObject("FOPT_SliceFailed", "Slicing failed");
        loadObject("FOPT_SuccessStr", "Succeeded");
        loadObject("FOPT_UnknownFileFormat", "Unknown file format");
    }
}
