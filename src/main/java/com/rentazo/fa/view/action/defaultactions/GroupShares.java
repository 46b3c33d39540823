/*
 * Holds a group number with its share percentage, read from or written to a "group=percent" string
 * attribute with id 65026. Equality and hashing both use the toString text, which rounds the
 * percentage to two places. getSharesPercentGroups builds the full list from a comma-separated
 * percentage attribute, numbering groups from 1.
 */
package com.rentazo.fa.view.action.defaultactions;

import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.util.Util;

public class GroupShares {

   int groupNum;
   double sharesPercent;
   /**
    * Filled from toString on the first hashCode call and then reused.
    */
   Integer hashCode = null;

   public GroupShares(int groupNum, double sharesPercent) {
      this.groupNum = groupNum;
      this.sharesPercent = sharesPercent;
   }

   /**
    * For "3=25.5" this sets group 3 with 25.5 percent; a null attribute or text without '=' leaves
    * both fields at zero.
    */
   public GroupShares(StringAttribute groupSharesAttribute) {
      if (groupSharesAttribute != null) {
         String attStr = groupSharesAttribute.getString();
         String[] values = attStr.split("=");
         if (values.length > 1) {
            groupNum = Util.parseInt(values[0]);
            sharesPercent = Util.parseDouble(values[1]);
         }
      }
   }

   public int getGroupNum() {
      return groupNum;
   }

   public double getSharesPercent() {
      return sharesPercent;
   }

   public String toString() {
      return "Group" + getGroupNum() + " (" + Util.strictRound(getSharesPercent(), 2) + ")";
   }

   public StringAttribute getAttribute() {
      // Uses the same "group=percent" form that the attribute constructor parses.
      String temp = getGroupNum() + "=" + Util.strictRound(getSharesPercent(), 2);
      return new StringAttribute(65026, temp);
   }

   /**
    * Any object whose toString text matches counts as equal, so two groups differing only past two
    * decimals are equal.
    */
   public boolean equals(Object obj) {
      if (obj != null) {
         return toString().equals(obj.toString());
      }
      return false;
   }

   public int hashCode() {
      if (hashCode == null) {
         hashCode = toString().hashCode();

      }
      return hashCode.hashCode();
   }

   /**
    * Null attributes give an empty array; a missing or blank 65025 attribute gives one group at
    * 100.
    */
   public static GroupShares[] getSharesPercentGroups(PluginAttributes attributes) {
      GroupShares[] sharesPercentGroups = new GroupShares[0];
      String[] shares = { "100" };
      int numGroups = 1;

      if (attributes != null) {
         StringAttribute groupsAttribute = (StringAttribute) attributes.get(65025);
         if (groupsAttribute != null) {
            String sharesList = groupsAttribute.getString().trim();
            if (sharesList != null && sharesList.length() > 0) {
               shares = sharesList.split(",");
               if (shares.length > 0) {
                  numGroups = shares.length;
               }
               else { // just in case
                  shares = new String[1];
                  shares[0] = "100";
               }
            }
         }
         sharesPercentGroups = new GroupShares[numGroups];
         // For "10,20,,30" the array has four slots; slot 2 stays null and the filled groups are
         // numbered 1, 2 and 4.
         for (int i = 0; i < shares.length; i++) {
            String valueStr = shares[i].trim();
            if (valueStr != null && valueStr.length() > 0) {
               double value = Util.parseDouble(valueStr);
               sharesPercentGroups[i] = new GroupShares(i + 1, value);
            }
         }
      }
      return sharesPercentGroups;
   }
}
