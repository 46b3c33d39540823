package com.rentazo.fa.data.symbolList;

/**
 * A source of a group list's symbols that are named in a symbology of their own.
 */
public interface GroupListSource {

    /**
     * @return the symbology of the source's symbols that name none
     */
    String getDefaultSymbologyType();
}
