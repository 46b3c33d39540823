package com.rentazo.fa.view.filefilters;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that knows a file's suffix. It accepts directories, so the user can move
 * through folders; subclasses accept the files whose suffix they want.
 */
public abstract class SuffixAwareFilter extends FileFilter
{
   /**
    * The part of the file's name after its last dot, or null when there is none.
    */
   public String getSuffix(File f)
   {
      String name = f.getName();
      int dot = name.lastIndexOf('.');
      if (dot > 0 && dot < name.length() - 1)
      {
         return name.substring(dot + 1);
      }
      return null;
   }

   @Override
   public boolean accept(File f)
   {
      return f.isDirectory();
   }
}
