package com.rentazo.fa.data.chart;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.chart.studies.StudyAction;
import com.rentazo.fa.view.chartfx.HighLow;
import com.rentazo.fa.data.chart.studies.StudyResultMetaData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.StudyBundle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Color;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Study collection data wraps a collection of studies as well as containing a title for a
 * a user definable grouping of studies. The class implements StudyItem to provide the ability to
 * have a hierarchy of study collections.
 */
public class StudyCollectionData extends DefaultMutableTreeNode implements StudyItem
{
    protected static ResourceHandler resourceHandler = ResourceManager.getResourceHandler(
            "com.rentazo.fa.resources.StudyBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    protected static final String NUM_STUDIES_LID = "SCDNum";
    protected static final String STUDY_LID = "SCDStudy";
    protected static final String STUDY_NAME_LID = "SCDStudyName";

    /**
     * Built on first use by getMainStudyCollection and shared by every collection that adds
     * studies by title.
     */
    protected static StudyCollectionData mainStudyCollection;


    /**
     * Collections appear on the menu unless told otherwise.
     */
    protected boolean menuDisplay = true;
    protected String title;

    /**
     * Allows all of input collection's studies to be added into this study collection
     *
     * @param inStudies The collection of studies to be added into this collection
     */
    public void addStudies(StudyCollectionData inStudies)
    {
        Enumeration inStudiesEnum = Collections.enumeration(Collections.list(inStudies.elements()));
        while (inStudiesEnum.hasMoreElements())
        {
            StudyItem studyItem = (StudyItem) inStudiesEnum.nextElement();
            addStudy(studyItem);
        }
    }


    /**
     * Reads the study definitions from a Resource file at run time and constructs the master list
     * of StudyItems.
     *
     * @return A populated StudyCollectionData object
     */
    protected static StudyCollectionData readStudies()
    {
        //OK, here's where we read in the data
        // First we'll figure out which menus we need.  Obviously this is data driven and simple to add in new menus
        // We're relying on the order of the menu names as they're listed here to maintain order given the number of menu items
        //we need.  If this becomes invalid, this'll have to be rewritten to read the menus into an array, sort it and then create the actual fields
        mainStudyCollection = new StudyCollectionData();
        //First we read in a String that has each of the chart names (for the menus) stored.
        String studyMenus = resourceHandler.getResourceString("allStudies");
        // The tokens give both the menus to build and their order in the menu bar.
        String[] studyMenuArray = ResourceHandler.tokenize(studyMenus);
        //Now we read in each of the Charts resource that contains all the charts for that menu and read them in.
        for (int i = 0; i < studyMenuArray.length; i++)
        {
            String title = resourceHandler.getResourceString(studyMenuArray[i] + "Title");

            if(title.equalsIgnoreCase(StudyBundle.OrderMenu_TITLE))
            {
                // The continue skips only this menu, so when feature 60 is off the order menu is
                // left out and the menus listed after it in "allStudies" are still read.
                if(!UserData.getMasterUser().isFeatureEnabled(60))
                    continue;  //do not display "Order" menu
            }
            String charts = resourceHandler.getResourceString(studyMenuArray[i] + "Charts");
            String[] chartArray = ResourceHandler.tokenize(charts);
            StudyCollectionData studyCollectionData = new StudyCollectionData();
            studyCollectionData.setTitle(title);
            // The collection is added before its studies are filled in; it is the same object, so
            // later additions still show in the master list.
            mainStudyCollection.addStudy(studyCollectionData);
            //Then for each of the charts, we get all the properties (such as result names and parameters)
            // and create the StudyInfoData and all the subfields and add 'em into the StudyCollection data
            for (int j = 0; j < chartArray.length; j++)
            {
                String chartTitle = resourceHandler.getResourceString(chartArray[j] + "Title");
                StudyInfoData studyInfoData = new StudyInfoData();
                studyInfoData.setTitle(chartTitle);
                String chartSmallTitle = resourceHandler.getResourceString(chartArray[j] + "SmallTitle");
                studyInfoData.setSmallTitle(chartSmallTitle);
                // YAxisType must be present and stored as an Integer, or unboxing or the cast
                // throws and the whole list fails to load.
                int yaxis = ((Integer) resourceHandler.getObject(chartArray[j] + "YAxisType")).intValue();
                studyInfoData.setYAxisType(yaxis);
                //don't forget the basic type, but only set it if it is in resource
                Boolean basicType = (Boolean) resourceHandler.getObject(chartArray[j] + "BasicType");
                // BasicType is set only when present and true; otherwise the StudyInfoData default
                // stays.
                if (basicType != null && basicType.booleanValue()==true)
                {
                    studyInfoData.setBasicType(true);
                }
                //don't forget the showInMenu flag, but only set it if it is in resource
                Boolean menuDisplay = (Boolean) resourceHandler.getObject(chartArray[j] + "MenuDisplay");
                // MenuDisplay is applied only when present and false, so a missing entry keeps the
                // default.
                if ( menuDisplay != null && menuDisplay.booleanValue() == false)
                {
                    studyInfoData.setMenuDisplay(false);
                }

                StudyAction studyAction = (StudyAction) resourceHandler.getObject(chartArray[j] + "Action");
                studyInfoData.setStudyAction(studyAction);
                Boolean variableWidth = (Boolean) resourceHandler.getObject(chartArray[j] + "VariableWidth");
                if(variableWidth != null && variableWidth.booleanValue()==true)
                {
                    studyInfoData.setVariableWidth(true);
                }

                // showInStudyPopup is applied only when the resource defines it.
                Boolean isDisplayable = (Boolean) resourceHandler.getObject(chartArray[j] + "showInStudyPopup");
                if (isDisplayable != null)
                    studyInfoData.setShowInStudyPopup(isDisplayable);

                Integer displayPriceBase = (Integer)  resourceHandler.getObject(chartArray[j] + "DisplayPriceBase");
                // DisplayPriceBase is applied only when the resource defines it.
                if (displayPriceBase != null)
                    studyInfoData.setDisplayPriceBase(displayPriceBase);

                readParameters(chartArray[j], studyInfoData);

                readResults(chartArray[j], studyInfoData);

                studyCollectionData.addStudy(studyInfoData);
            }
        }
        return mainStudyCollection;
    }

    /**
     * Reads the parameters for a individual StudyInfoData object and builds and adds them in.
     *
     * @param chartName     The name of the study being read
     * @param studyInfoData The StudyInfoData object to have the parameters added to it must be already created
     */
    protected static void readParameters(String chartName,
                                         StudyInfoData studyInfoData)
    {
        String studyParametersPrefix = resourceHandler.getResourceString(chartName + "Parameters");
        // A missing or empty Parameters entry leaves the study without parameters.
        if (studyParametersPrefix != null && studyParametersPrefix.length() > 0)
        {
            String[] studyParameterArray = ResourceHandler.tokenize(studyParametersPrefix);
            for (int k = 0; k < studyParameterArray.length; k++)
            {
                String studyParm = studyParameterArray[k];
                StudyParameterData studyParameterData = new StudyParameterData();

                String paramTitle = resourceHandler.getResourceString(studyParm + "Title");

                Number paramValue = (Number) resourceHandler.getObject(studyParm + "Value");

                resourceHandler.getResourceString(studyParm + "ValueRange");

                String paramValueInputString = resourceHandler.getResourceString(studyParm + "Input");

                Integer paramSmoothingInt = (Integer) resourceHandler.getObject(studyParm + "Smoothing");
                // Smoothing is optional and is set only when the resource defines it.
                if(paramSmoothingInt != null)
                {
                    studyParameterData.setSmoothing(paramSmoothingInt.intValue());
                }

                String paramValueInputOptionsString = resourceHandler.getResourceString(studyParameterArray[k] + "InputOptions");
                String[] paramValueInputOptionsArray = ResourceHandler.tokenize(paramValueInputOptionsString);

                studyParameterData.setValue(paramValue);
                studyParameterData.setTitle(paramTitle);
                studyParameterData.setInput(paramValueInputString);
                studyParameterData.setInputOptions(paramValueInputOptionsArray);

                studyInfoData.addParameter(studyParameterData);
            }
        }

    }

    /**
     * Reads the results for an individual StudyInfoData object and builds and adds them in.  Color2 resouces
     * are the color values for color studies
     *
     * @param chartName     The name of the study being read
     * @param studyInfoData The StudyInfoData object to have the results added to it must be already created
     */
    protected static void readResults(String chartName, StudyInfoData studyInfoData)
    {
        // returns a string that consists of all of the result IDs names
        // like "SID1TestResult1ID SID1TestResult2ID"
        String studyResults = resourceHandler.getResourceString(chartName + "Results");
        // returns array of the above ID names
        // like array SID1TestResult1ID SID1TestResult2ID
        if (studyResults != null)
        {
            // Result IDs are split on spaces, and a missing Results entry leaves the study with no
            // result metadata.
            String[] studyResultArray = ResourceHandler.tokenize(studyResults, " ");
            for (int k = 0; k < studyResultArray.length; k++)
            {
                // build the particular result name e.g. SID1TestResult1IDName
                // contains simply the name for the result e.g. "Result1"
                String resultName = resourceHandler.getResourceString(studyResultArray[k] + "Name");
                // now get 1st color value result
                // e.g. SID1TestResult1IDColor contains a color
                Color resultColor = (Color) resourceHandler.getObject(studyResultArray[k] + "Color");
                // try to retrieve the second color value result
                Color result2Color = (Color) resourceHandler.getObject(studyResultArray[k] + "Color2");
                // A Color2 entry selects the two-colour result form; without it the result has one
                // colour.
                if (result2Color != null)
                {
                    StudyResultMetaData studyResultMetaData = new StudyResultMetaData(resultName, resultColor, result2Color);
                    studyInfoData.addResultMetaData(studyResultMetaData);
                }
                else
                {
                    StudyResultMetaData studyResultMetaData = new StudyResultMetaData(resultName, resultColor);
                    studyInfoData.addResultMetaData(studyResultMetaData);
                }
            }
        }
    }

    /**
     * Takes an already created StudyItem and adds it into this study collection
     *
     * @param inSD StudyItem to be added
     */
    public void addStudy(StudyItem inSD)
    {
        // Inserting at getChildCount() appends, keeping resource and load order; insert also
        // detaches the item from any parent it already had.
        insert(inSD, getChildCount());
    }

    /**
     * Takes an already created StudyInfoData add adds it into this study collection
     *
     * @param inStudyInfoData StudyInfoData to be added
     */
    public void addStudyInfoData(StudyInfoData inStudyInfoData)
    {
        // The copy is inserted, not the argument, so the caller's object keeps its own place in
        // any tree.
        StudyInfoData studyInfoData = (StudyInfoData) inStudyInfoData.clone();
        insert(studyInfoData, getChildCount());
    }

    /**
     * Finds and adds a study by title reference returns the study added.
     *
     * @param studyName Name of study to be added
     */
    public StudyInfoData addStudy(String studyName)
    {
        StudyCollectionData mainStudyGroup = getMainStudyCollection();
        StudyInfoData sid = mainStudyGroup.findStudyInfo(studyName);
        if (sid != null)
        {
            // The master entry is cloned before adding, because DefaultMutableTreeNode.insert
            // detaches a node from its old parent and would otherwise pull it out of the shared
            // master list.
            sid = (StudyInfoData) sid.clone();
            addStudy(sid);
        }
        return sid;
    }

    /**
     * @return The singleton list of studies within FA
     */
    public static synchronized StudyCollectionData getMainStudyCollection()
    {
        // The check runs under the class lock, so the resource file is read at most once;
        // readStudies sets the static field itself.
        if (mainStudyCollection == null)
        {
            readStudies();
        }
        return mainStudyCollection;
    }

    /**
     * Implementation of method from StudyItem
     *
     * @return String containing title of this collection of studies
     */
    @Override
    public String getTitle()
    {
        return title;
    }

    /**
     * Sets the title of this collection of studies
     *
     * @param title String containing a title
     */
    @Override
    public void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * Returns an enumeration of all the studies in this collection.
     *
     * @return Enumeration containing the StudyItem objects of this study collection
     */
    public Enumeration elements()
    {
        // For a collection with no children this returns an empty enumeration, not null.
        return children();
    }

    /**
     * Retrieves the StudyItem at the specified integer index
     *
     * @param studyIndex The index of the StudyItem to be retrieved
     * @return StudyItem at the specified integer index
     */
    public StudyItem getStudyAt(int studyIndex)
    {
        // An index outside 0 to size() - 1 throws ArrayIndexOutOfBoundsException.
        return (StudyItem) getChildAt(studyIndex);
    }

    /**
     * Retrieves the StudyItem at the end of the index
     *
     * @return StudyItem at the specified integer index
     */
    public StudyItem getLastStudy()
    {
        // On an empty collection this throws ArrayIndexOutOfBoundsException instead of returning
        // null.
        return (StudyItem) getChildAt(getChildCount() - 1);
    }

    /**
     * It is possible that StudyItems will be inside other StudyItems such as in StudyCollectionData.
     * This means that it is not guaranteed that getStudyAt() will find the correct StudyInfoData Object.  This
     * method does a thorough search (recursive in nature) looking for the specific StudyInfoData Object.
     *
     * @param inStudyTitle The Title of the StudyInfoData we're trying to find
     * @return StudyInfoData named     as inStudyTitle or null
     */
    public StudyInfoData findStudyInfo(String inStudyTitle)
    {
        StudyInfoData foundSD = null;
        // DefaultMutableTreeNode keeps children null until the first insert, and the children
        // vector is also the lock for the traversal.
        if (children != null)
        {
            synchronized (children)
            {
                Enumeration studyItemsEnum = elements();
                // The search is depth first in child order and stops at the first title match, so
                // a duplicate title later in the tree is never returned.
                while (studyItemsEnum.hasMoreElements() && foundSD == null)
                {
                    StudyItem studyItem = (StudyItem) studyItemsEnum.nextElement();
                    if (studyItem instanceof StudyCollectionData)
                    {
                        foundSD = ((StudyCollectionData) studyItem).findStudyInfo(inStudyTitle);
                    }
                    else if (studyItem instanceof StudyInfoData)
                    {
                        String title = studyItem.getTitle();
                        // The match ignores case, and inStudyTitle must not be null or this throws
                        // NullPointerException.
                        if(inStudyTitle.equalsIgnoreCase(title))
                        {
                            foundSD = (StudyInfoData) studyItem;
                        }
                    }
                }
            }
        }
        return foundSD;
    }

    /**
     * This Method goes through all StudyInfoData objects that are contained in this StudyCollectionData object and
     * finds the high and the lowest values giving to yAxisType specified.  Only if the values are drawable
     * and match the yAxisType.
     *
     * @param justDrawable true if only the drawable high and low are needed
     * @param startIndex   starting data element index
     * @param endIndex     ending data element index
     * @param yAxisType    would like to find the highest value for the data element range
     * @param highLow      HighLow object that contains the max min and max max
     * @return HighLow struct containing info on high/close/open/low of the highest and lowest values point
     */
    public HighLow getHighLow(boolean justDrawable, int startIndex, int endIndex, int yAxisType, HighLow highLow)
    {
        if (children != null)
        {
            synchronized (children)
            {
                Enumeration studyInfoDataEnum = elements();

                while (studyInfoDataEnum.hasMoreElements())
                {
                    // Every direct child must be a StudyInfoData; a nested StudyCollectionData
                    // here throws ClassCastException.
                    StudyInfoData sid = (StudyInfoData) studyInfoDataEnum.nextElement();
                    int sidYAxisType = sid.getYAxisType();
                    // The y axis types are compared as bit masks, e.g. a study of type 32 matches
                    // a request of 33 because 32 & 33 = 32.
                    if ((sidYAxisType & yAxisType) != 0)
                    {
                        // The same HighLow is passed through each matching study, so it is
                        // returned unchanged when none match.
                        highLow = sid.getHighLow(justDrawable, startIndex, endIndex, highLow);
                    }
                }
            }
        }
        return highLow;
    }

    /**
     * This Method goes through all StudyInfoData objects that are contained in this StudyCollectionData object and
     * finds the highest value giving the range of the dataElement starting at startIndex and ending with endIndex.
     * The class also takes into consideration if a value is drawable.  Only if the value is drawable will it
     * be take into consideration.
     *
     * @param justDrawable true if only the drawable highest value is needed
     * @param startIndex   starting data element index
     * @param endIndex     ending data element index
     * @param yAxisType    would like to find the highest value for the data element range
     * @return Highest data value from a result set
     */
    public long getHighestValue(boolean justDrawable, int startIndex, int endIndex, int yAxisType)
    {
        // With no children or no matching study this returns Long.MIN_VALUE, which callers must
        // treat as "no data".
        long currentHigh = Long.MIN_VALUE;
        if (children != null)
        {
            synchronized (children)
            {
                Enumeration studyInfoDataEnum = elements();

                while (studyInfoDataEnum.hasMoreElements())
                {
                    StudyInfoData sid = (StudyInfoData) studyInfoDataEnum.nextElement();
                    int sidYAxisType = sid.getYAxisType();
                    if ((sidYAxisType & yAxisType) != 0)
                    {
                        long sidHigh = sid.getHighestValue(justDrawable, startIndex, endIndex);
                        currentHigh = Math.max(sidHigh, currentHigh);
                    }
                }
            }
        }
        return currentHigh;
    }

    /**
     * This Method goes through all StudyInfoData objects that are contained in this StudyCollectionData object and
     * finds the lowest value giving the range of the dataElement starting at startIndex and ending with endIndex.
     * The class also takes into consideration if a value is drawable.  Only if the value is drawable will it
     * be take into consideration.
     *
     * @param justDrawable true if only the drawable low value is needed
     * @param startIndex   starting data element index
     * @param endIndex     ending data element index
     * @param yAxisType    Would like to find the lowest value for the data element range
     * @return Lowest data value from a result set
     */
    public long getLowestValue(boolean justDrawable, int startIndex, int endIndex, int yAxisType)
    {
        // With no children or no matching study this returns Long.MAX_VALUE, which callers must
        // treat as "no data".
        long currentLow = Long.MAX_VALUE;
        if (children != null)
        {
            synchronized (children)
            {
                Enumeration studyInfoDataEnum = elements();

                while (studyInfoDataEnum.hasMoreElements())
                {
                    StudyInfoData sid = (StudyInfoData) studyInfoDataEnum.nextElement();
                    int sidYAxisType = sid.getYAxisType();
                    if ((sidYAxisType & yAxisType) != 0)
                    {
                        long sidLow = sid.getLowestValue(justDrawable, startIndex, endIndex);
                        currentLow = Math.min(sidLow, currentLow);
                    }
                }
            }
        }
        return currentLow;
    }

    /**
     * Traverses all of the studies in this study collection and build a set of the prices regardless of
     * if they are to be displayed or not.  This is used to recalculate the range of prices for
     * open/close/high/low values.
     *
     * @return Set<Integer> containing distinct price bases for this collection of studies
     */
    public Set<Integer> getPriceBaseSet()
    {
        Set<Integer> priceBaseSet = new HashSet<Integer>();

        if (children != null)
        {
            synchronized (children)
            {
                Enumeration studyInfoDataEnum = elements();

                while (studyInfoDataEnum.hasMoreElements())
                {
                    StudyInfoData sid = (StudyInfoData) studyInfoDataEnum.nextElement();
                    // The HashSet keeps each price base once, even when several studies share it.
                    priceBaseSet.addAll(sid.getPriceBaseSet());
                }
            }
        }
        return priceBaseSet;
    }

    /**
     * @return The number of studies within this collection
     */
    public int size()
    {
        return getChildCount();
    }

    /**
     * Loads up the properties representing a collection of studies contained within this object from
     * a properties file.
     *
     * @param name   The name of the need properties to be prepended to each value in the properties file
     * @param layout Settings to read the studies from
     */
    public void load(String name, SettingsData layout)
    {
        // A missing count reads as 0, so load then only empties this collection.
        int numStudies  = layout.getInt(name + NUM_STUDIES_LID, 0);

        // Existing studies are removed first so the loaded list replaces rather than extends the
        // current one.
        removeAllChildren();
        for (int i = 0; i < numStudies; i++)
        {
            // Each index below the stored count must have a name entry, or equalsIgnoreCase throws
            // NullPointerException.
            String studyName = layout.get(name + STUDY_NAME_LID + i);
            boolean adjustColors = false;
            // A stored tick chart is renamed to Line 1 in the layout as well, so later loads and
            // saves see only the Line 1 title.
            if(studyName.equalsIgnoreCase(StudyBundle.TickChart_TITLE))
            {
                // now removed tick chart from studies lists
                studyName = StudyBundle.Line1Chart_TITLE;
                layout.put(name + STUDY_NAME_LID + i, studyName);
                //for 2 color support, have to manually make sure this setting is changed for "Line 1"
                //have to duplicate studyName (SIDTitle)
                layout.put(name + STUDY_LID + i + "SIDTitle", studyName);

            }
            else if(studyName.equalsIgnoreCase(StudyBundle.Line1Chart_TITLE))
            {
                //for 2 color support, have to manually make sure this setting is changed for "Line 1"
                //SCDStudyLine1Chart1ResultColor1NumColors
                adjustColors = true;
            }

            //convert an old single color setting to the 2 color format
            String newColorCount = layout.get(name + STUDY_LID + i + "ResultColor" + i + "NumColors");
            // Only a layout without a NumColors entry is converted, so running load again over a
            // converted layout leaves the colours alone.
            if(newColorCount == null)
            {
                String colorId = layout.get(name + STUDY_LID + i + "ResultColor" + i);
                if(colorId != null)
                {
                    try
                    {
                        // The colour text is parsed with the default locale's integer format; a
                        // parse failure is printed and skipped, and the study still loads.
                        int color = NumberFormat.getIntegerInstance().parse(colorId).intValue();
                        layout.putInt(name + STUDY_LID + i + "ResultColor" + i+"Color0", color);
                        if(adjustColors)
                        {
                            // Line 1 gets the single stored colour as both colours with a count of
                            // 2, while every other study gets a count of 1.
                            layout.putInt(name + STUDY_LID + i + "ResultColor" + i+"Color1", color);
                            layout.putInt(name + STUDY_LID + i + "ResultColor" + i+"NumColors", 2);
                        }
                        else
                            layout.putInt(name + STUDY_LID + i + "ResultColor" + i+"NumColors", 1);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            // Titles not found in the master list return null and are dropped, so after load
            // size() can be smaller than the stored count.
            StudyInfoData sid = addStudy(studyName);
            if (sid != null)
            {
                sid.load(name + STUDY_LID + i, layout);
            }
        }
    }

    /**
     * Saves the current configuration of this collection of studies settings out to a properties file
     * that gets loaded at runtime
     *
     * @param name   Name of the study
     * @param layout Properties file to write the value to
     */
    public void save(String name, SettingsData layout)
    {
        int numStudies = size();
        // The count is written as text and read back by load with getInt, and names are keyed 0 to
        // n - 1 to match load's loop.
        layout.put(name + NUM_STUDIES_LID, Integer.toString(numStudies));
        Enumeration studyInfoDataEnum = elements();
        int i = 0;
        while (studyInfoDataEnum.hasMoreElements())
        {
            // Every child must be a StudyInfoData, or the cast throws ClassCastException partway
            // through writing.
            StudyInfoData studyInfoData = (StudyInfoData) studyInfoDataEnum.nextElement();
            layout.put(name + STUDY_NAME_LID + i, studyInfoData.getTitle());
            studyInfoData.save(name + STUDY_LID + i, layout);
            i++;
        }
    }

    /**
     * Allows you to set whether this StudyCollectionData will appear or not on the menu.
     *
     * @param menuDisplay true if it should appear on the menu, false elsewise
     */
    @Override
    public void setMenuDisplay(boolean menuDisplay)
    {
        this.menuDisplay = menuDisplay;
    }

    /**
     * Returns if this StudyCollectionData will appear or not on the menu.
     *
     * @return  boolean True if this StudyInfoData can appear on the menu,
     *          false else.
     */
    @Override
    public boolean getMenuDisplay()
    {
        return menuDisplay;
    }

    /**
     * Finds out if one of the studies in this study collection is a variable width study.  It uses StudyInfoData to
     * Find out.  If there are any variable width types, then this method returns true.
     *
     * @return boolean, true if there is a variable width study within this collection of studies
     */
    public boolean hasVariableWidthStudy()
    {
        boolean hasVariableWidthStudy = false;
        Enumeration studyInfoDataEnum = elements();
        // The loop stops at the first variable width study; the cast requires every child to be a
        // StudyInfoData.
        while (studyInfoDataEnum.hasMoreElements() && !hasVariableWidthStudy)
        {
            StudyInfoData sid = (StudyInfoData) studyInfoDataEnum.nextElement();
            hasVariableWidthStudy = sid.isVariableWidth();
        }
        return hasVariableWidthStudy;
    }

    /**
     * Gets the y axis type of each study contained in this collection, if it is one of the "price"
     * style y axis types it returns true.
     *
     * @return Boolean true if any price based studies are contained in this collection, false otherwise
     */
    public boolean hasPriceBasedStudy()
    {
        boolean hasPriceBasedStudy = false;
        Enumeration studyInfoDataEnum = elements();
        while (studyInfoDataEnum.hasMoreElements() && ! hasPriceBasedStudy)
        {
            StudyInfoData sid = (StudyInfoData) studyInfoDataEnum.nextElement();
            int yAxisType = sid.getYAxisType();
            // price based y axis types
            if (yAxisType == 1 || yAxisType == 32 || yAxisType == 128)
            {
                hasPriceBasedStudy = true;
            }
        }
        return hasPriceBasedStudy;
    }
    /**
     * Allows this object to be nicely displayed.
     *
     * @return String, the title
     */
    @Override
    public String toString()
    {
        // The tree shows a node by its toString, so a collection appears by its title, and a null
        // title gives null.
        return getTitle();
    }
}
