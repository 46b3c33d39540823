/*
 * Loads the toolbar and button entries for the COS window under the same token-plus-suffix key
 * scheme as the sibling bundles. The toolbar string names options, add, edit, delete, makedefault,
 * removedefault, sound and help. A print group is also loaded, although its token is not in that
 * string. The class also implements TagConstants.
 */
package com.rentazo.fa.resources;

import com.rentazo.fa.view.HelpAction;
import com.rentazo.fa.view.MakeDefaultAction;
import com.rentazo.fa.view.PrintAction;
import com.rentazo.fa.view.RemoveDefaultAction;
import com.rentazo.fa.view.SoundOptionsAction;
import com.rentazo.fa.view.cos.actions.COStrategyAddAction;
import com.rentazo.fa.view.cos.actions.COStrategyDeleteAction;
import com.rentazo.fa.view.cos.actions.COStrategyEditAction;
import com.rentazo.fa.view.cos.actions.COStrategyOptionsAction;
import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

/**
 * <p>
 * The toolbar bundle for the COS window.
 * </p>
 */
public class COSBundle extends com.rentazo.resources.ClassResourceBundle implements TagConstants
{
    //**********************
    //   PUBLIC VARS
    //**********************
    public static final String DELETE	= "Delete";
	/**
	 * DELETE, EDIT and the private ADD hold the same text that loadObjects writes as literals for
	 * the delete, edit and add item and Name values.
	 */
	public static final String EDIT		= "Edit";
    
    //**********************
    //   PRIVATE VARS
    //**********************

	private static final String ADD = "Add";
    //**********************
    //   PROTECTED VARS
    //**********************
    protected static Hashtable<String,Object> objectTable = null;

    //**********************
    //   abstract method Impls
    //**********************
    public Hashtable<String,Object> getObjectTable()
    {
        // Returns null until setObjectTable has stored a table, because the static field starts
        // out null.
        return objectTable;
    }

    public void setObjectTable( Hashtable<String,Object> objectTable )
    {
        // this.objectTable refers to the static field, so the new table replaces the one every
        // instance sees.
        this.objectTable = objectTable;
    }

    public void loadObjects() 
    {
        // Tool bar for the COS window...
        loadObject("cosToolBar", "options add edit delete makedefault removedefault sound - help");
        // add strategy button
        loadObject("addItem", "Add");
        loadObject("addImage", "images/SVG/plus.svg");
        // The add, edit and delete groups carry no HideTool or Priority key, unlike the other
        // groups in this bundle.
        loadObject("addAction" ,new COStrategyAddAction());
        loadObject("addTooltip", "Add Strategy");
        loadObject("addName", "Add");
        // edit strategy button
        loadObject("editItem", "Edit");
        loadObject("editImage", "images/SVG/gedit.svg");
        loadObject("editAction" ,new COStrategyEditAction());
        loadObject("editTooltip", "Edit Strategy");
        loadObject("editName", "Edit");
        // delete strategy button
        loadObject("deleteItem", "Delete");
        loadObject("deleteImage", "images/SVG/gdelete.svg");
        loadObject("deleteAction" ,new COStrategyDeleteAction());
        loadObject("deleteTooltip", "Delete Strategy");
        loadObject("deleteName", "Delete");
        // make default
        loadObject("makedefaultItem", "Make Default");
        loadObject("makedefaultImage", "images/SVG/gmakedefault.svg");
        loadObject("makedefaultAction" ,new MakeDefaultAction());
        loadObject("makedefaultTooltip", "Make all new windows like this one (Ctr-Alt-S)");
        loadObject("makedefaultName", "MakeDefault");
        loadObject("makedefaultHideTool", "AllowHide");
        loadObject("makedefaultPriority", ClassResourceBundle.MENU_PRIORITY_DEFAULT_MAKE);
        // remove default
        loadObject("removedefaultItem", "Clear Default");
        loadObject("removedefaultImage", "images/SVG/gcleardefault.svg");
        loadObject("removedefaultAction" ,new RemoveDefaultAction());
        loadObject("removedefaultTooltip", "Clear the COS Window defaults");
        loadObject("removedefaultName", "RemoveDefault");
        loadObject("removedefaultHideTool", "AllowHide");
        loadObject("removedefaultPriority", ClassResourceBundle.MENU_PRIORITY_DEFAULT_REMOVE);
        // sound...
        loadObject("soundItem", "Sound");
        loadObject("soundName", "sound");
        loadObject("soundImage", "images/SVG/gsound.svg");         
        // SoundOptionsAction, MakeDefaultAction, RemoveDefaultAction, PrintAction and HelpAction
        // come from the shared view package. Only the add, edit, delete and options actions come
        // from the COS-specific action package.
        loadObject("soundAction"      , new SoundOptionsAction());
        loadObject("soundTooltip", "Sound");
        loadObject("soundHideTool", "AllowHide");
        loadObject("soundPriority", ClassResourceBundle.MENU_PRIORITY_SOUND);
        // options
        loadObject("optionsItem", "Preferences");
        loadObject("optionsImage", "images/SVG/goptions.svg");
        // COStrategyOptionsAction handles preferences, and the group has no optionsWindowName key.
        loadObject("optionsAction", new COStrategyOptionsAction());
        loadObject("optionsTooltip", "Preferences");
        loadObject("optionsName", "preferences");
        loadObject("optionsHideTool", "AllowHide");
        loadObject("optionsPriority", ClassResourceBundle.MENU_PRIORITY_PREF);
        // print
        loadObject("printItem", "Print");
        loadObject("printImage", "images/SVG/gprint.svg");
        loadObject("printAction", new PrintAction());
        loadObject("printTooltip", "Print");
        loadObject("printName", "print");
        loadObject("printHideTool", "AllowHide");
        loadObject("printPriority", ClassResourceBundle.MENU_PRIORITY_PRINT);
        // help
        loadObject("helpItem", "Help");
        loadObject("helpImage", "images/SVG/gquestion.svg");
        loadObject("helpAction" ,new HelpAction());
        loadObject("helpTooltip", "Help");
        loadObject("helpName", "help");
        loadObject("helpHideTool", "AllowHide");
        loadObject("helpPriority", ClassResourceBundle.MENU_PRIORITY_HELP);
    }
}
