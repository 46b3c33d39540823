package com.rentazo.fa.data.chart.studies;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.data.chart.BarData;
import com.rentazo.fa.data.chart.ChartOrderWrapper;
import com.rentazo.fa.data.chart.HistoryRequestOptions;
import com.rentazo.fa.data.chart.StudyInfoData;
import com.rentazo.fa.data.chart.StudyParameterData;
import com.rentazo.fa.data.chart.StudyUtil;

/**
 * Base class for chart studies. Subclasses implement doStudy, which reads parameters from
 * StudyInfoData and adds results. Every array the helpers build has one entry per bar, in list
 * order.
 */
public abstract class StudyAction {

   /**
    * Update studies data based on latest BarData object in list
    * 
    * @param barList
    *           BarCollection object
    * @param sid
    *           StudyInfoData object
    */
   public void updateLastValue(BarCollection barList, StudyInfoData sid) {

   }

   /**
    * Update studies data based on latest BarData object in list
    * 
    * @param barList
    *           BarCollection object
    * @param sid
    *           StudyInfoData object
    */
   public abstract void doStudy(BarCollection barList, StudyInfoData sid, BarCollection orderBarCollection, ChartOrderWrapper order, HistoryRequestOptions historyRequestOptions);

   /**
    * Convenience method for obtaining the parameter value at the specified index of studies datas parameters list
    * 
    * @param sid
    *           StudyInfoData object
    * @param index
    *           parameter index in parameter list
    * @return int parameter value at index
    */
   protected int getValueAt(StudyInfoData sid, int index) {

      // The value must be an Integer. Any other type throws ClassCastException, and a null value
      // throws NullPointerException on unboxing.
      StudyParameterData mOffsetSP = sid.parameterAt(index);
      Integer mOffset = (Integer) mOffsetSP.getValue();
      return mOffset.intValue();

   }

   /**
    * Convenience method for obtaining the parameter value at the specified index of studies datas parameters list
    * 
    * @param sid
    *           StudyInfoData object
    * @param index
    *           parameter index in parameter list
    * @return float parameter value at index
    */
   protected float getFloatValueAt(StudyInfoData sid, int index) {

      StudyParameterData mOffsetSP = sid.parameterAt(index);
      // The value must be a Float. An Integer value here throws ClassCastException, and null
      // throws on unboxing.
      return (Float) mOffsetSP.getValue();

   }

   /**
    * Convenience method for obtaining the input value at the specified input string of barcollection
    * 
    * @param input
    *           input data field name
    * @param barList
    *           BarCollection object
    * @return long[] FieldIDList input data values at input name
    */
   protected long[] getInputValues(String input, BarCollection barList) {

      // If get returns null for an unknown name, getID throws NullPointerException.
      FieldID fieldInput = FieldIDList.get(input);
      int fieldID = fieldInput.getID();
      return getInputValues(fieldID, barList);

   }

   /**
    * Convenience method for obtaining the input values of the specified field id of barcollection
    * 
    * @param fieldID
    *           input data field id
    * @param barList
    *           BarCollection object
    * @return long[] input data values of the field
    */
   protected long[] getInputValues(int fieldID, BarCollection barList) {

      // An empty bar list gives an empty array.
      int size = barList.size();
      long[] inputValues = new long[size];

      for (int i = 0; i < size; i++) {
         BarData barData = barList.getBarAt(i);
         inputValues[i] = barData.getValue(fieldID);
      }
      return inputValues;

   }

   /**
    * Convenience method for converting real values to Long value at the specified base
    * 
    * @param values
    *           Array input real values
    * @param priceBase
    *           price base
    * @return Arrary converted values
    */
   protected long[] convertRealValuesToLongByPriceBase(double[] values, int priceBase) {

      long[] returnValues = new long[values.length];
      // Scales each value by the price-base multiplier. The cast truncates toward zero, so with a
      // multiplier of 100, 12.345 becomes 1234.
      long multiplier = NumberFormatUtil.getPriceBaseMultiplier(priceBase);
      for (int i = 0; i < returnValues.length; i++) {
         returnValues[i] = (long) (values[i] * multiplier);
      }
      return returnValues;
   }

   /**
    * Convenience method for converting Long values at the specified base to real values
    * 
    * @param values
    *           Array input long values
    * @param priceBase
    *           price base
    * @return Arrary converted values
    */
   protected double[] convertFromPriceBaseToReal(long[] values, int priceBase) {

      double[] results = new double[values.length];
      long multiplier = NumberFormatUtil.getPriceBaseMultiplier(priceBase);
      for (int i = 0; i < values.length; i++) {
         // Inverse of the conversion above. Dividing in double keeps fractions, so 1234 with a
         // multiplier of 100 gives 12.34. Digits lost to truncation do not come back.
         results[i] = values[i] / (double) multiplier;
      }
      return results;
   }

   protected long getPriceBaseMultiplier(BarCollection barList) {
      long multiplier = 1;
      // The multiplier comes from the number-format price base, not the server or display base.
      int priceBase = getNumberFormat(barList);
      multiplier = NumberFormatUtil.getPriceBaseMultiplier(priceBase);
      return multiplier;
   }

   protected int getNumberFormat(BarCollection barList) {
      return barList.getNumberFormatPriceBase();
   }

   protected int getServerPriceBase(BarCollection barList) {
      return barList.getServerPriceBase();
   }

   protected int getDisplayPriceBase(BarCollection barList) {
      return barList.getDisplayPriceBase();
   }

   protected long[] getVolumeValues(BarCollection barList) {
      long[] inputValues = new long[barList.size()];
      for (int i = 0; i < barList.size(); i++) {
         BarData barData = barList.getBarAt(i);
         inputValues[i] = barData.getVolume();
      }
      return inputValues;
   }

   /**
    * Smoothing type and period both come from the parameter at paramIndex. The output has the same
    * length as the input.
    */
   protected long[] getSmoothValues(StudyInfoData sid, long[] inputValues, int paramIndex, BarCollection barList) {
      long[] outputValues = new long[inputValues.length];
      StudyParameterData sp = sid.parameterAt(paramIndex);
      int smoothType = sp.getSmoothing();
      int mOffsetInt = getValueAt(sid, paramIndex);
      StudyUtil.genCalcMAV(smoothType, 0, inputValues.length, mOffsetInt, inputValues, outputValues, barList);
      return outputValues;
   }

   /**
    * The range runs from 0 to ndp, so both smoothed arrays need at least ndp entries.
    */
   protected void doOscillation(int ndp, long[] part1SmoothedValues, long[] part2SmoothedValues, long[] outputValues, int offset) {

      // find diff
      StudyUtil.calcOscDiff(0, ndp, part1SmoothedValues, part2SmoothedValues, outputValues, offset);

   }

   protected String getInputString(StudyInfoData sid, int index) {

      StudyParameterData mOffsetSP = sid.parameterAt(index);
      return mOffsetSP.getInput();

   }

   protected int getSmoothing(StudyInfoData sid, int index) {

      StudyParameterData mOffsetSP = sid.parameterAt(index);
      return mOffsetSP.getSmoothing();

   }

   /**
    * Defaults to true. Subclasses override it to return false.
    */
   public boolean hasParametersOrColors() {
      return true;
   }

   /**
    * Defaults to 0. Subclasses override it for other axis types.
    */
   public int getYAxisType(StudyInfoData sid) {

      return 0;

   }

}
