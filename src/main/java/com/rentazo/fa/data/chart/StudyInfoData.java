package com.rentazo.fa.data.chart;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.chart.studies.StudyAction;
import com.rentazo.fa.data.chart.studies.StudyResultMetaData;
import com.rentazo.fa.view.chartfx.HighLow;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A study of a chart: how it is shown (title, y axis type, menu and popup flags), its parameters,
 * the names and colors of its results, the action that computes it, and the results of its last
 * computation. Iterating a study gives its parameters.
 */
public class StudyInfoData extends DefaultMutableTreeNode implements StudyItem, Iterable<StudyParameterData>
{
    private static final long serialVersionUID = 1L;

    private static final String TITLE_LID = "SIDTitle";
    private static final String PARAMETER_LID = "SIDParam";
    private static final String VALUE_LID = "Value";
    private static final String INPUT_LID = "Input";
    private static final String SMOOTHING_LID = "Smoothing";
    private static final String RESULT_COLOR_LID = "ResultColor";
    private static final String NUM_COLORS_LID = "NumColors";
    private static final String COLOR_LID = "Color";

    /** Draw type of a result that is computed but not drawn. */
    private static final int NOT_DRAWN = 0;

    private String title;
    private String smallTitle;
    private int yAxisType;
    private boolean basicType = false;
    private boolean menuDisplay = true;
    private boolean variableWidth = false;
    private boolean showInStudyPopup = true;
    private boolean skipZeros = false;
    private Integer displayPriceBase;
    private int barsDisplayPriceBase;
    private transient StudyAction studyAction;

    private List<StudyParameterData> parameters = new ArrayList<StudyParameterData>();
    private List<StudyResultMetaData> resultMetaData = new ArrayList<StudyResultMetaData>();
    private transient List<StudyResultData> results = Collections.synchronizedList(new ArrayList<StudyResultData>());

    @Override
    public String getTitle()
    {
        return title;
    }

    @Override
    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setSmallTitle(String smallTitle)
    {
        this.smallTitle = smallTitle;
    }

    public int getYAxisType()
    {
        return yAxisType;
    }

    public void setYAxisType(int yAxisType)
    {
        this.yAxisType = yAxisType;
    }

    /**
     * @return true for the studies that draw the bars themselves (bar, candle, line charts)
     */
    public boolean getBasicType()
    {
        return basicType;
    }

    public void setBasicType(boolean basicType)
    {
        this.basicType = basicType;
    }

    @Override
    public boolean getMenuDisplay()
    {
        return menuDisplay;
    }

    @Override
    public void setMenuDisplay(boolean menuDisplay)
    {
        this.menuDisplay = menuDisplay;
    }

    public boolean isVariableWidth()
    {
        return variableWidth;
    }

    public void setVariableWidth(boolean variableWidth)
    {
        this.variableWidth = variableWidth;
    }

    public boolean isShowInStudyPopup()
    {
        return showInStudyPopup;
    }

    public void setShowInStudyPopup(Boolean showInStudyPopup)
    {
        this.showInStudyPopup = showInStudyPopup == null || showInStudyPopup.booleanValue();
    }

    public boolean isSkippingZeros()
    {
        return skipZeros;
    }

    public void setSkipZeros(boolean skipZeros)
    {
        this.skipZeros = skipZeros;
    }

    /**
     * @return the price base the study's values are shown in: its own when it has one, else
     *         that of the bars it was last computed on
     */
    public int getDisplayPriceBase()
    {
        return displayPriceBase != null ? displayPriceBase.intValue() : barsDisplayPriceBase;
    }

    public void setDisplayPriceBase(Integer displayPriceBase)
    {
        this.displayPriceBase = displayPriceBase;
    }

    public StudyAction getStudyAction()
    {
        return studyAction;
    }

    public void setStudyAction(StudyAction studyAction)
    {
        this.studyAction = studyAction;
    }

    ////////////////////////////// parameters //////////////////////////////

    public void addParameter(StudyParameterData parameter)
    {
        parameters.add(parameter);
    }

    public StudyParameterData parameterAt(int index)
    {
        return parameters.get(index);
    }

    @Override
    public Iterator<StudyParameterData> iterator()
    {
        return parameters.iterator();
    }

    /**
     * @return true if a parameter has a value
     */
    public boolean hasValue()
    {
        for (StudyParameterData parameter : parameters)
        {
            if (parameter.getValue() != null)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if a parameter reads a bar field the user may choose
     */
    public boolean hasInput()
    {
        for (StudyParameterData parameter : parameters)
        {
            if (parameter.getInputOptions() != null && parameter.getInputOptions().length > 0)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the smoothing of the first parameter, 0 without parameters
     */
    public int getFirstSmoothing()
    {
        return parameters.isEmpty() ? 0 : parameters.get(0).getSmoothing();
    }

    /**
     * @return true if the study has parameters or result colors to set up
     */
    public boolean hasParametersOrColors()
    {
        boolean actionHasSetup = studyAction == null || studyAction.hasParametersOrColors();
        return actionHasSetup && (!parameters.isEmpty() || !resultMetaData.isEmpty());
    }

    ////////////////////////////// results //////////////////////////////

    public void addResultMetaData(StudyResultMetaData metaData)
    {
        resultMetaData.add(metaData);
    }

    public List<StudyResultMetaData> getStudyResultMetaData()
    {
        return resultMetaData;
    }

    public StudyResultMetaData getStudyResultMetaDataAt(int index)
    {
        return index >= 0 && index < resultMetaData.size() ? resultMetaData.get(index) : null;
    }

    public Iterator<StudyResultMetaData> getStudyResultMetaDataIterator()
    {
        return resultMetaData.iterator();
    }

    /**
     * @return the results of the last computation; lock the list to iterate it
     */
    public List<StudyResultData> getResults()
    {
        return results;
    }

    /**
     * Adds a result of the computation; it takes the colors of the result description at its
     * position.
     */
    public void addResult(StudyResultData result)
    {
        synchronized (results)
        {
            StudyResultMetaData metaData = getStudyResultMetaDataAt(results.size());
            if (metaData != null)
            {
                result.setColor(metaData.getColor());
            }
            results.add(result);
        }
    }

    public void resetResults()
    {
        results.clear();
    }

    /**
     * Computes the study on the given bars.
     */
    public void doStudy(BarCollection barList, BarCollection orderBarCollection, ChartOrderWrapper order, HistoryRequestOptions historyRequestOptions)
    {
        if (barList != null)
        {
            barsDisplayPriceBase = barList.getDisplayPriceBase();
        }
        // a chart without a symbol yet has no bars to study
        if (studyAction != null && barList != null)
        {
            studyAction.doStudy(barList, this, orderBarCollection, order, historyRequestOptions);
        }
    }

    ////////////////////////////// ranges //////////////////////////////

    /**
     * Widens a high and low to the study's values over a range of bars.
     *
     * @param justDrawable true to leave out results that are not drawn
     */
    public HighLow getHighLow(boolean justDrawable, int startIndex, int endIndex, HighLow highLow)
    {
        synchronized (results)
        {
            for (StudyResultData result : results)
            {
                if (justDrawable && result.getDrawType() == NOT_DRAWN)
                {
                    continue;
                }
                int offset = result.getTotalBars() - result.size();
                for (int bar = startIndex; bar <= endIndex; bar++)
                {
                    int index = bar - offset;
                    if (index >= 0 && index < result.size())
                    {
                        long value = result.getResultAt(index);
                        if (value != 0 || !skipZeros)
                        {
                            highLow.checkAndSetHigh(value);
                            highLow.checkAndSetLow(value);
                        }
                    }
                }
            }
        }
        return highLow;
    }

    public long getHighestValue(boolean justDrawable, int startIndex, int endIndex)
    {
        HighLow highLow = getHighLow(justDrawable, startIndex, endIndex, new HighLow());
        return highLow.getHigh().longValue();
    }

    public long getLowestValue(boolean justDrawable, int startIndex, int endIndex)
    {
        HighLow highLow = getHighLow(justDrawable, startIndex, endIndex, new HighLow());
        return highLow.getLow().longValue();
    }

    /**
     * @return the price bases the results are shown in
     */
    public Set<Integer> getPriceBaseSet()
    {
        Set<Integer> priceBases = new HashSet<Integer>();
        synchronized (results)
        {
            for (StudyResultData result : results)
            {
                priceBases.add(result.getDisplayPriceBase());
            }
        }
        return priceBases;
    }

    ////////////////////////////// persistence //////////////////////////////

    /**
     * Stores the study's settings (parameters and result colors) in a layout under a prefix.
     */
    public void save(String prefix, SettingsData layout)
    {
        layout.put(prefix + TITLE_LID, title);
        for (int i = 0; i < parameters.size(); i++)
        {
            StudyParameterData parameter = parameters.get(i);
            String parameterPrefix = prefix + PARAMETER_LID + i;
            if (parameter.getValue() != null)
            {
                layout.put(parameterPrefix + VALUE_LID, parameter.getValue().toString());
            }
            if (parameter.getInput() != null)
            {
                layout.put(parameterPrefix + INPUT_LID, parameter.getInput());
            }
            layout.putInt(parameterPrefix + SMOOTHING_LID, parameter.getSmoothing());
        }
        for (int i = 0; i < resultMetaData.size(); i++)
        {
            Color[] colors = resultMetaData.get(i).getColor();
            String colorPrefix = prefix + RESULT_COLOR_LID + i;
            int numColors = colors == null ? 0 : colors.length;
            layout.putInt(colorPrefix + NUM_COLORS_LID, numColors);
            for (int c = 0; c < numColors; c++)
            {
                layout.putInt(colorPrefix + COLOR_LID + c, colors[c] == null ? 0 : colors[c].getRGB());
            }
        }
    }

    /**
     * Reads the settings stored by {@link #save(String, SettingsData)}; missing ones keep their
     * value.
     */
    public void load(String prefix, SettingsData layout)
    {
        for (int i = 0; i < parameters.size(); i++)
        {
            StudyParameterData parameter = parameters.get(i);
            String parameterPrefix = prefix + PARAMETER_LID + i;
            String value = layout.get(parameterPrefix + VALUE_LID);
            if (value != null)
            {
                try
                {
                    if (parameter.getValue() instanceof Float)
                    {
                        parameter.setValue(Float.valueOf(value));
                    }
                    else
                    {
                        parameter.setValue(Integer.valueOf(value));
                    }
                }
                catch (NumberFormatException e)
                {
                    e.printStackTrace();
                }
            }
            String input = layout.get(parameterPrefix + INPUT_LID);
            if (input != null)
            {
                parameter.setInput(input);
            }
            parameter.setSmoothing(layout.getInt(parameterPrefix + SMOOTHING_LID, parameter.getSmoothing()));
        }
        for (int i = 0; i < resultMetaData.size(); i++)
        {
            String colorPrefix = prefix + RESULT_COLOR_LID + i;
            int numColors = layout.getInt(colorPrefix + NUM_COLORS_LID, 0);
            if (numColors > 0)
            {
                Color[] colors = new Color[numColors];
                for (int c = 0; c < numColors; c++)
                {
                    colors[c] = new Color(layout.getInt(colorPrefix + COLOR_LID + c, 0), true);
                }
                resultMetaData.get(i).setColor(colors);
            }
        }
    }

    /**
     * A copy with its own parameters and result descriptions, and no results yet.
     */
    @Override
    public Object clone()
    {
        StudyInfoData copy = (StudyInfoData) super.clone();
        copy.parameters = new ArrayList<StudyParameterData>();
        for (StudyParameterData parameter : parameters)
        {
            copy.parameters.add((StudyParameterData) parameter.clone());
        }
        copy.resultMetaData = new ArrayList<StudyResultMetaData>();
        for (StudyResultMetaData metaData : resultMetaData)
        {
            copy.resultMetaData.add((StudyResultMetaData) metaData.clone());
        }
        copy.results = Collections.synchronizedList(new ArrayList<StudyResultData>());
        return copy;
    }

    @Override
    public String toString()
    {
        return title;
    }
}
