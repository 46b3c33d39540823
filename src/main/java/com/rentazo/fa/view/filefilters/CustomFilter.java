package com.rentazo.fa.view.filefilters;

import java.io.File;

/**
 * This is the Custom class for the file dialogs in the IdeaLink project. This will create user readable strings to designate the type of files that
 * are to be saved and brought in to the program. 
 * 
 */
public class CustomFilter extends SuffixAwareFilter 
{
   private String extension = null;
   private String description = null;

   /**
    * Constructor called by the FileFilter factory.
    * 
    * @param extension the extension to be used in filtering(i.e. "csv")
    */
   public CustomFilter(String extension) 
   {
      // Lower-cased once here, so "CSV" is stored and shown as "csv". A null extension throws
      // NullPointerException.
      this.extension = extension.toLowerCase();
   }
   
   /**
    * Constructor called by the FileFilter factory.
    * 
    * @param extension the extension to be used in filtering(i.e. "csv")
    * @param desc the string on the dropdown box(i.e. "Text (delimited by space)")
    */
   public CustomFilter(String extension, String desc) 
   {
      this.extension = extension.toLowerCase();
      description = desc;
   }

   /**
    * overriding the accept method to allow the developer to defin in the constructor 
    * the user defined suffix
    */
   public boolean accept(File f) 
   {
      boolean accept = super.accept(f);
      if( !accept) 
      {
         String suffix = getSuffix(f);
         // A file with no suffix stays rejected.
         if (suffix != null) 
         {
            // Reached only when the parent rejected the file, so acceptance here rests on the
            // case-insensitive suffix match.
            accept = super.accept(f) ||
               suffix.equalsIgnoreCase(extension);
         }
      }
      return accept;
   }

   /**
    * Changes the description of the file
    */
   public String getDescription() 
   {
      if (description != null) 
      {
         // Example: desc "Excel" with extension "xls" gives "Excel (*.xls)"; with no desc it gives
         // "(*.xls)".
         return description +" (*."+extension+")";
      } 
      else 
      {
         return "("+"*."+extension+")";
      }
   }

   /**
    * return the extension.
    */
   public String getExtension()
   {
      return extension;
   }
}
