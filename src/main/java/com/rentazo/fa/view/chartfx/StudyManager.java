/*
 * Loads study metadata once, when the class initialises, from a resource bundle. It indexes the
 * entries by id and by group, and the static lookups read only from these two maps. Each study is
 * described by keys built from a prefix listed under "all.studies".
 */
package com.rentazo.fa.view.chartfx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javafx.scene.chart.AreaChart;
import javafx.scene.chart.LineChart;
import javafx.util.StringConverter;

public class StudyManager {
    private static final ResourceBundle STUDY_RESOURCE = ResourceBundle
            .getBundle(FXChartResourceBundle.class.getName());

    private static final Map<Integer, FXStudyMetaData> studiesById = new HashMap<Integer, FXStudyMetaData>();
    private static final Map<FXStudyGroupEnum, List<FXStudyMetaData>> studiesByGroup = new HashMap<FXStudyGroupEnum, List<FXStudyMetaData>>();

    static {
        init();
    }

    private static void init() {
        FXStudyMetaData study;
        FXStudyGroupEnum group;
        // Each entry is a key prefix joined directly to suffixes such as "name" or "id" with no
        // separator, so any separator must be part of the prefix.
        String[] studies = STUDY_RESOURCE.getStringArray("all.studies");

        for (String string : studies) {
            // Basic properties first.
            String name = STUDY_RESOURCE.getString(string + "name");
            // These casts require the bundle to hold objects of these exact types, not strings. A
            // missing key throws MissingResourceException out of the static initialiser.
            Boolean isEnabled = (Boolean) STUDY_RESOURCE.getObject(string + "enabled");
            Integer id = (Integer) STUDY_RESOURCE.getObject(string + "id");
            group = (FXStudyGroupEnum) STUDY_RESOURCE.getObject(string + "group");

            // Animated yes/no?
            Boolean isAnimated = (Boolean) STUDY_RESOURCE.getObject(string + "animated");

            // Chart and study classes.
            Class chartClazz = (Class) STUDY_RESOURCE.getObject(string + "chartclass");
            Class studyClazz = (Class) STUDY_RESOURCE.getObject(string + "studyclass");
            
            // Optional properties.
            boolean isCreateSymbols = false;
            // Symbol creation is read only for LineChart or AreaChart classes, compared by class
            // name; other chart types keep false.
            if ( LineChart.class.getName().equals(chartClazz.getName()) || AreaChart.class.getName().equals(chartClazz.getName()) ) {
            	Object object = STUDY_RESOURCE.getObject(string + "createsymbols");
            	if (object != null && object instanceof Boolean) {
            		isCreateSymbols = ((Boolean)object).booleanValue();
            	}
            }
            // Auto-ranging is not read from the bundle and stays false for every study.
            boolean isAutoRanging = false;
            boolean isForceZeroInRange = false;
            Object forceZeroInRangeObj = STUDY_RESOURCE.getObject(string + "forcezeroinrange");
            if (forceZeroInRangeObj != null) {
            	isForceZeroInRange = (Boolean)forceZeroInRangeObj;
            }
        	// PERCENT is used when the stored value is null.
        	YAxisType yAxisType = YAxisType.PERCENT;
        	Object yAxisTypeObj = STUDY_RESOURCE.getObject(string + "yaxistype");
        	if (yAxisTypeObj != null) {
        		yAxisType = (YAxisType)yAxisTypeObj;
        	}
        	StringConverter formatter = null;
        	// The formatter is the only optional key: a missing entry is caught and leaves the
        	// formatter null.
        	try {
            	Object formatterObj = STUDY_RESOURCE.getObject(string + "formatter");
            	if (formatterObj != null) {
            		formatter = (StringConverter)formatterObj;
            	}
        	} catch (MissingResourceException e) {
        		// okay
        	}
            study = new FXStudyMetaData(name, id, group, isEnabled, isAnimated, chartClazz, studyClazz);
            study.setAutoRanging(isAutoRanging);
            study.setForceZeroInRange(isForceZeroInRange);
            study.setAutoCreateSymbols(isCreateSymbols);
            study.setYAxisType(yAxisType);
            study.setYAxisFormatter(formatter);
            
            // Category map.
            List<FXStudyMetaData> groupedStudies = studiesByGroup.get(group);
            // Each group's list is created on its first study, so groups with no studies have no
            // list.
            if (groupedStudies == null) {
                groupedStudies = new ArrayList<FXStudyMetaData>();
                studiesByGroup.put(group, groupedStudies);
            }
            groupedStudies.add(study);

            // All studies.
            studiesById.put(id, study);
        }
    }

    /**
     * Returns a fresh copy in HashMap order. If two studies share an id, only the later one is
     * kept here, although both stay in their group list.
     */
    public static List<FXStudyMetaData> getAllStudies() {
        return new ArrayList<FXStudyMetaData>(studiesById.values());
    }

    public static List<FXStudyMetaData> getStudiesByGroup(FXStudyGroupEnum group) {
        // Returns the shared internal list, so changes by the caller alter the stored group.
        // Returns null for a group with no studies.
        return studiesByGroup.get(group);
    }

    public static FXStudyMetaData getStudyById(int id) {
        // Returns null for an unknown id.
        return studiesById.get(id);
    }

    public static String getStudyName(int id) {

        // An unknown id yields the empty string rather than null.
        String name = "";

        FXStudyMetaData metaData = studiesById.get(id);
        if (metaData != null) {
            name = metaData.getName();
        }

        return name;
    }
}
