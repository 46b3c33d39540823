package com.rentazo.fa.view.filefilters;

/**
 * This is the Custom class for the file dialogs in the IdeaLink project. This will create user readable strings to designate the type of files that are to be 
 * saved and brought in to the program. It also allows a spefic file to have flags attached so that the method doing the importing or exporting knows 
 * specifically what abilities of the file it should take advantage of.
 */
public class CustomDelimiterFilter extends CustomFilter 
{
   /**
    * The separator used when parsing or writing the file. It can be more than one character
    * ("\r\n"), and the factory puts the words "DDE" and "RTD" here in place of a separator.
    */
   private String delimiter = null;
   private boolean symOnly = false; 
   private int ID;
   /**
    * Stays false unless setOCCFormat is called, because no constructor takes this flag.
    */
   private boolean isOCCFormat = false;
   
   
   /**
    * Constructor called by the FileFilter factory.
    * 
    * @param extension the extension(see CustomFilter)
    * @param delimiter the delimiter(see CustomFilter)
    * @param ID the ID(see CustomFilter)
    */
   public CustomDelimiterFilter(String extension, String delimiter, int ID)
   {
      super(extension);
      this.delimiter = delimiter;
      this.ID = ID;
   }

   /**
    * Constructor called by the FileFilter factory.
    * 
    * @param extension the extension(see CustomFilter)
    * @param delimiter the delimiter(see CustomFilter)
    * @param desc the description(see CustomFilter)
    * @param ID the ID(see CustomFilter)
    */
   public CustomDelimiterFilter(String extension, String delimiter, String desc, int ID)
   {
      super(extension, desc);
      this.delimiter = delimiter;
      this.ID = ID;
   }

   /**
    * Constructor called by the FileFilter factory.
    * 
    * @param extension the extension(see CustomFilter)
    * @param delimiter the delimiter(see CustomFilter)
    * @param doSymbolList flag indicating if the file should be parsed specific to a symbol list(see CustomFilter)
    * @param ID the ID(see CustomFilter)
    */
   public CustomDelimiterFilter(String extension, String delimiter, boolean doSymbolList, int ID)
   {
      super(extension);
      this.delimiter = delimiter;
      this.symOnly = doSymbolList;
      this.ID = ID;
   }

   /**
    * Constructor called by the FileFilter factory.
    * 
    * @param extension the extension(see CustomFilter)
    * @param delimiter the delimiter(see CustomFilter)
    * @param desc the description(see CustomFilter)
    * @param doSymbolList flag indicating if the file should be parsed specific to a symbol list(see CustomFilter)
    * @param ID the ID(see CustomFilter)
    */
   public CustomDelimiterFilter(String extension, String delimiter, String desc, boolean doSymbolList, int ID)
   {
      super(extension, desc);
      this.delimiter = delimiter;
      this.symOnly = doSymbolList;
      this.ID = ID;
   }
   
   /**
    * return the extension.
    */
   public String getExtension()
   {
      // Delegates to CustomFilter, so the value is already lower-cased there.
      return super.getExtension();
   }

   /**
    * return the delimiter.
    */
   public String getDelimiter()
   {
      return delimiter;
   }

   /**
    * return if the file should be parsed as a symbol list only.
    */
   public boolean doSymbolList()
   {
      return symOnly;
   }

   /**
    * return the int ID.
    */
   public int getID()
   {
      return ID;
   }

   /**
    * return the int ID as a string.
    */
   public String getIDString()
   {
      return Integer.toString(getID());
   }
   
   /**
    * The factory calls this only for ALL_COMMA_OCC, right after construction.
    */
   public void setOCCFormat(boolean doOCCFormat)
   {
      isOCCFormat = doOCCFormat;
   }
   
   public boolean isOCCFormat()
   {
      return isOCCFormat;
   }

   /**
    * return the int ID as a string.
    */
   public String toString()
   {
      // Returns the numeric ID rather than the description, so any list or combo box that draws
      // this filter with toString shows the number.
      return getIDString();
   }

}
