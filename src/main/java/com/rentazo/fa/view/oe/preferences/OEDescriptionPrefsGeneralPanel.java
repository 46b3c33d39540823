/*
 * Supplies the titles, the starting entries and the save action for a SimpleTextPreferencePanel
 * that edits a list of description strings.
 */
package com.rentazo.fa.view.oe.preferences;

import com.rentazo.fa.data.oe.OEDescriptionStrData;

import java.util.ArrayList;
import java.util.List;

public class OEDescriptionPrefsGeneralPanel extends SimpleTextPreferencePanel {
  private static final String TITLE_STRING = theStringBundle.getString("OEDESCPP_Title");

  private static final String BORDER_TITLE_STRING = theStringBundle.getString("OEDESCPP_BorderTitle");

  private static final String PROMPT_STRING = theStringBundle.getString("OEDESCPP_NewPrompt");

  public OEDescriptionPrefsGeneralPanel() {
    super(false);
  }

  @Override
  protected String getTitle() {
    return (TITLE_STRING);
  }

  @Override
  protected String getBorderTitle() {
    return (BORDER_TITLE_STRING);
  }

  @Override
  protected String getPromptString() {
    return (PROMPT_STRING);
  }

  @Override
  protected List<String> getInitialValues() {
    // Copies the stored descriptions and drops null or empty entries; a null or empty array yields
    // an empty list. For example, {"A", "", null, "B"} gives ["A", "B"].
    List<String> retval = new ArrayList<>();

    String[] strA = OEDescriptionStrData.getABdescriptions();

    if ((strA != null) && (strA.length > 0)) {
      for (int ii = 0; ii < strA.length; ii++) {
        String str = strA[ii];

        if ((str != null) && (!str.isEmpty())) {
          retval.add(str);
        }
      }
    }

    return retval;
  }

  @Override
  public void saveList() {

    // The current list contents, as returned by getListModelValues, are passed whole to
    // saveABdescriptions.
    String[] strA = getListModelValues();

    OEDescriptionStrData.saveABdescriptions(strA);

  }

}
