package com.rentazo.fa.view;

/**
 * This interface specifies that an implementing class implements a method
 * which returns the context String used to find a corresponding help document.
 * <p/>
 */
public interface HelpContextProvider {

    /**
     * HelpAction uses the first provider it finds when launching help.
     */
    String getHelpContext();

}
