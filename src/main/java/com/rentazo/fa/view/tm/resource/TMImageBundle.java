/*
 * Registers image resources for the trade manager views under string keys, mostly SVG paths,
 * through loadObject calls in loadObjects. The resulting table lives in a static field, so every
 * instance shares one table, which setObjectTable replaces and getObjectTable returns. Several
 * keys point at the same file, such as gsave.svg, so different menu and toolbar entries can share
 * one icon.
 */
package com.rentazo.fa.view.tm.resource;

import com.rentazo.fa.resources.TagConstants;
import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

public class TMImageBundle extends ClassResourceBundle implements TagConstants {
  /**
   * Public so callers can look up the overflow icon without repeating the key string.
   */
  public static final String OVERFLOW = "tm.toolbar.overflow";


  /**
   * Static, so a table set through any instance is seen by all of them until the next
   * setObjectTable call.
   */
  private static Hashtable<String, Object> objectTable;

  @Override
  public Hashtable<String, Object> getObjectTable() {
    return objectTable;
  }

  @Override
  protected void loadObjects() {



    // Each call pairs a lookup key with a resource path; keys must be unique, since a repeated key
    // would map to only one image.
    loadObject("LockedCell", "images/SVG/glocked.svg");
    loadObject("tm.target.accept", "images/SVG/greencheck.svg");
    loadObject("tm.target.cancel", "images/SVG/redx.svg");
    loadObject("tm.target.modify", "images/SVG/bluec.svg");


    loadObject("primary.dock.panel","images/SVG/openhere.svg");
    loadObject("primary.dock.selected.panel","images/SVG/openhereselected.svg");


    // The arrow of the split cells' renderer (SplitComponent).
    loadObject("down", "images/SVG/down-arrow.svg");

    loadObject("tm.toolbar.order.exec", "images/SVG/orderexec.svg");
    loadObject("tm.toolbar.order.chg", "images/SVG/orderchange.svg");
    loadObject("tm.toolbar.order.cxl", "images/SVG/ordercancel.svg");
    loadObject("tm.toolbar.order.dawy", "images/SVG/gticket.svg");
    loadObject("tm.toolbar.order.odawy", "images/SVG/goticket.svg");
    loadObject("tm.toolbar.order.trx", "images/SVG/oetrack.svg");
    loadObject("tm.toolbar.order.rollup", "images/SVG/grollup.svg");
    loadObject("tm.toolbar.order.hold", "images/SVG/hold.svg");
    loadObject("tm.toolbar.order.release", "images/SVG/release.svg");
    loadObject("tm.toolbar.order.cxl.mine", "images/SVG/ordercancelmine.svg");
    loadObject("tm.toolbar.order.cxl.all", "images/SVG/ordercancelall.svg");

    loadObject("tm.toolbar.target.accept", "images/SVG/targetaccept.svg");
    loadObject("tm.toolbar.target.chg", "images/SVG/targetchange.svg");
    loadObject("tm.toolbar.target.cxl", "images/SVG/targetcancel.svg");
    loadObject("tm.toolbar.target.merge", "images/SVG/targetmerge.svg");
    loadObject("tm.toolbar.target.clone", "images/SVG/targetcopy.svg");


    loadObject("tm.toolbar.select.all", "images/SVG/selectall.svg");
    loadObject("tm.toolbar.filter", "images/SVG/gfilter.svg");


    loadObject("tm.toolbar.rebalance.order", "images/SVG/rebalance.svg");

    loadObject(OVERFLOW, "images/SVG/h-expand.svg");
    loadObject("tm.toolbar.gear","images/SVG/goptions.svg");


    // The only PNG entry; its path is built from folder rather than the fixed SVG directory used
    // by the other entries.
    loadObject("tm.account.selected.yes", "images/" + folder + "account-selected.png");

    loadObject("tm.toolbar.template_save","images/SVG/gsave.svg");

    // The summary menu entry reuses the save icon, the same file as the two template-save keys.
    loadObject("tm.grid.properties.menu.summary", "images/SVG/gsave.svg");
    loadObject("tm.grid.properties.menu.customize_toolbar", "images/SVG/gcustomdefaults.svg");
    loadObject("tm.grid.properties.menu.template_save","images/SVG/gsave.svg");
    loadObject("tm.grid.properties.menu.template_manage","images/SVG/gsaveas.svg");
    loadObject("tm.grid.properties.menu.widen","images/SVG/gexpand.svg");
    loadObject("tm.grid.properties.menu.shrink","images/SVG/gcondense.svg");
    loadObject("tm.grid.properties.menu.expand","images/SVG/plus.svg");
    loadObject("tm.grid.properties.menu.collapse","images/SVG/minus.svg");
    loadObject("tm.grid.properties.menu.show_text","images/SVG/circlecheck.svg");
    loadObject("tm.grid.properties.menu.hide_text","images/SVG/close.svg");

    // Generic check and close icons under their own keys, using the same files as the show-text
    // and hide-text menu entries.
    loadObject("circle_check","images/SVG/circlecheck.svg");
    loadObject("circle_close","images/SVG/close.svg");

    loadObject("tm.toolbar.date.select","images/SVG/cal.svg");
    loadObject("tm.toolbar.order.montage","images/SVG/oel2.svg");

    loadObject("tm.trader.action.accept","images/SVG/traderactionaccept.svg");
    loadObject("tm.trader.action.reject","images/SVG/traderactionreject.svg");
    loadObject("tm.trader.action.abort","images/SVG/traderactioncancel.svg");



  }

  @Override
  public void setObjectTable(Hashtable<String, Object> objectTable) {
    // Assigns the shared static table, so it affects every instance, not just this one.
    TMImageBundle.objectTable = objectTable;
  }
}
