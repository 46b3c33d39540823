package com.rentazo.fa.view.filefilters;

/**
 * This is the factory class for the file dialogs in the project. This will create appropriate user readable strings to designate the type of files that 
 * are to be saved and brought in to the program. It also allows a spefic file to have flags attached so that the method doing the importing or exporting 
 * knows specifically what abilities of the file it should take advantage of.
 */
public class FileFilterConstants 
{
   /**
    * These values are the switch keys below and are stored in each filter, where getID and
    * toString return them. Renumbering changes the ID callers see.
    */
   public static final int ALL_COMMA = 0;
   public static final int ALL_SPACE = 1;
   public static final int ALL_TAB = 2;

   public static final int SYM_ONLY_COMMA = 3;
   public static final int SYM_ONLY_SPACE = 4;
   public static final int SYM_ONLY_TAB = 5;
   public static final int SYM_ONLY_ENTER = 6;

   /**
    * DDE and RTD filters carry the words "DDE" and "RTD" as their delimiter rather than a
    * separator character.
    */
   public static final int DDE = 7;
   public static final int RTD = 8;

   public static final int EXCEL = 9;
   public static final int ALL_COMMA_OCC = 10;

	/**
    * returns the appropriate filter. these fiters can be either incoming or outgoing, and may limit the level of detail imported or exported.
    * 
    * @param fileConstant the filterId
    */
   public static CustomDelimiterFilter getCustomFileFilter(int fileConstant) 
   {
      // Any constant not handled by a case leaves this null, and null is returned.
      CustomDelimiterFilter filter = null;
      switch (fileConstant) 
      {
         case ALL_COMMA: 
         {
            filter = new CustomDelimiterFilter("csv", ",", "Text (comma delimited)",  ALL_COMMA);
            break;
         }
         case ALL_SPACE: 
         {
            filter = new CustomDelimiterFilter("txt", " ", "Text (space delimited)",  ALL_SPACE);
            break;
         }
         case ALL_TAB: 
         {
            filter = new CustomDelimiterFilter("txt", "\t", "Text (tab delimited)",  ALL_TAB);
            break;
         }

         case SYM_ONLY_COMMA: 
         {
            filter = new CustomDelimiterFilter("csv", ",", "Symbols Only (comma delimited)", true, SYM_ONLY_COMMA);
            break;
         }
         case SYM_ONLY_SPACE: 
         {
            filter = new CustomDelimiterFilter("txt", " ", "Symbols Only (space delimited)", true, SYM_ONLY_SPACE);
            break;
         }
         case SYM_ONLY_TAB: 
         {
            filter = new CustomDelimiterFilter("txt", "\t", "Symbols Only (tab delimited)", true, SYM_ONLY_TAB);
            break;
         }
         case SYM_ONLY_ENTER: 
         {
            // One symbol per line with a CR LF line ending.
            filter = new CustomDelimiterFilter("txt", "\r\n", "Symbols Only (enter delimited)", true, SYM_ONLY_ENTER);
            break;
         }

         case DDE: 
         {
            filter = new CustomDelimiterFilter("csv", "DDE", "DDE (DDE Enabled)", DDE);
            break;
         }
         case RTD: 
         {
            filter = new CustomDelimiterFilter("xls", "RTD", "RTD (RTD Enabled)", RTD);
            break;
         }

         case EXCEL: 
         {
            filter = new CustomDelimiterFilter("xls", ",", "Excel",  EXCEL);
            break;
         }
         case ALL_COMMA_OCC: 
         {            
            filter = new CustomDelimiterFilter("csv", ",", "Text (comma delimited, OCC format)",  ALL_COMMA_OCC);
            // No constructor takes the OCC flag, so it has to be set after construction.
            filter.setOCCFormat(true);
            break;
         }
      }

      return filter;
   }

	/**
	 * A null path gives null. A "txt" suffix maps to tab-delimited and "xls" to Excel in any case.
	 * Anything else, including no suffix, falls back to comma, so "a.TXT" gets ALL_TAB and "a"
	 * gets ALL_COMMA.
	 */
	public static CustomDelimiterFilter getAppropriateFilterId(String filePath) 
	{
		if(filePath == null){ return null; }
		String suffix = getSuffix(filePath);
		if("txt".equalsIgnoreCase(suffix)){
			return FileFilterConstants.getCustomFileFilter(FileFilterConstants.ALL_TAB);
		}
		if("xls".equalsIgnoreCase(suffix)) {
			return FileFilterConstants.getCustomFileFilter(FileFilterConstants.EXCEL);
		}		
		return FileFilterConstants.getCustomFileFilter(FileFilterConstants.ALL_COMMA);

	}

	public static String getSuffix(String filePath) {
		String suffix = null;
		int i = filePath.lastIndexOf('.');
		// i > 0 rejects a leading dot and i < length - 1 rejects a trailing dot, so ".csv" and
		// "data." give null while "data.CSV" gives "csv". A null path throws NullPointerException.
		if (i > 0 &&  i < filePath.length() - 1) {
			suffix = filePath.substring(i  + 1).toLowerCase();
		}
		return suffix;
	}
}
