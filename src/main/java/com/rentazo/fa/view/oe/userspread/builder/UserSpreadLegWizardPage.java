package com.rentazo.fa.view.oe.userspread.builder;

import com.rentazo.fa.view.oe.userspread.data.UserSpreadLeg;

import java.util.List;

/**
 * This interface defines methods needed that are common across all leg types for
 * use on the editor dialog page
 */
public interface UserSpreadLegWizardPage {

    /**
     * Dispose this object which will remove any object references 
     * and listeners
     */
    public void dispose();

    /**
     * Perform any checking necessary for if the data on this page has valid input
     */
    public void checkValid(List<String> messages);

    /**
     * Load the values from the source leg into the page UI view
     */
    public void loadFrom(UserSpreadLeg sourceLeg);

    /**
     * Save the values from the page UI to the updated source leg;  Individual
     * controls shall only save their values to the leg when the values are valid
     * and otherwise should be left unchanged.
     */
    public void saveTo(UserSpreadLeg updatedLeg);
}
