/*
 * Menu action that opens the user information dialog for the master user. showUserInfoDialog first
 * fetches countries, states or provinces, secure questions and the current user fields through
 * UserInformation. It then builds the dialog from them and saves the edited fields when OK is
 * chosen. Its return value tells the caller whether the user cancelled.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.Country;
import com.rentazo.fa.data.SecureQuestion;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.UserInformation;
import com.rentazo.fa.view.launchbar.MainMenuItem;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class UserInformationSetupAction extends ViewAction
{
    private static final long serialVersionUID = 8462111560122814482L;

    public void actionPerformed(ActionEvent actionEvent)
    {
        Object obj = actionEvent.getSource();
        // Acts only when the source is a MainMenuItem, and opens the dialog as a non-initial setup
        // under the main window container. The exit flag it returns is ignored here.
        if (obj instanceof MainMenuItem)
        {
            MainMenuItem mmi = (MainMenuItem)obj;
            UserData userData = (UserData)UserData.getMasterUser();
            showUserInfoDialog(userData, AllApplet.getMainWindowContainer(), false);
        }
    }

    public static boolean showUserInfoDialog(UserData userData, Container parent, boolean initialSetup)
    {
        // Returns true only when the dialog was cancelled outside account-manager setup. The SAC
        // brand skips the dialog and returns false.
        boolean shouldExit = false;

        if (!CompanyBrand.isSAC())
        {
            UserInformation.printDebugLog("-------------------------------------------------");
            UserInformation.printDebugLog("AllApplet: Start Request Countries");
            // All lookup data is requested before the dialog is built, because its constructor
            // takes every list and map.
            List<Country> countryList = UserInformation.requestCountries(userData);

            UserInformation.printDebugLog("AllApplet: Start Request States/Provinces");
            Map<String, List<String>> stateProvincesMap = UserInformation.requestStateProvinces(userData);

            UserInformation.printDebugLog("AllApplet: Start Request Secure Questions");
            Map<String, SecureQuestion> secureQuestionsList = UserInformation.requestSecureQuestions(userData);
            UserInformation.printDebugLog("AllApplet: Finished Request Secure Questions");
            UserInformation.printDebugLog("-------------------------------------------------");

            HashMap<Integer, String> userInformationHashMap = UserInformation.requestUserInformation(userData);

            UserInformationSetupDialog response =
                    new UserInformationSetupDialog(parent, userInformationHashMap, secureQuestionsList, countryList, stateProvincesMap, initialSetup);
            // In account-manager setup nothing is saved and the result stays false, whichever
            // button was pressed.
            if (!response.isAccountManagerSetup())
            {
                if (response.isOkClicked())
                {
                    userInformationHashMap = response.getFieldValues();

                    // Saves the field map read back from the dialog, not the map that was first
                    // requested.
                    UserInformation.saveUserInformation(userInformationHashMap);
                }
                else
                {
                    shouldExit = true;
                }
            }
        }
        return shouldExit;
    }

}
