/*
 * Registers one table-cell renderer for each of a fixed set of integer keys, stored under the
 * key's decimal string form through loadObject, which comes from ClassResourceBundle. The renderer
 * classes come from the qw.cell package, and the class of each entry decides how cells under that
 * key are drawn. The bundle's table is a static Hashtable, so every CellRendererBundle instance
 * reads and replaces the same one through getObjectTable and setObjectTable.
 */
package com.rentazo.fa.resources;

import com.rentazo.fa.view.qw.cell.BaseMetalsButtonCell;
import com.rentazo.fa.view.qw.cell.ColorPackQuoteTableCellRenderer;
import com.rentazo.fa.view.qw.cell.CompanyLogoQuoteTableCellRenderer;
import com.rentazo.fa.view.qw.cell.DoubleQuoteTableCellRenderer;
import com.rentazo.fa.view.qw.cell.EasyToBorrowQuoteTableCellRenderer;
import com.rentazo.fa.view.qw.cell.FlagQuoteTableCellRenderer;
import com.rentazo.fa.view.qw.cell.FloatQuoteTableCellRenderer;
import com.rentazo.fa.view.qw.cell.GreeksDoubleQuoteTableCellRenderer;
import com.rentazo.fa.view.qw.cell.HighFieldQuoteTableCellRenderer;
import com.rentazo.fa.view.qw.cell.ImpliedQuantityRenderer;
import com.rentazo.fa.view.qw.cell.IntegerQuoteTableCellRenderer;
import com.rentazo.fa.view.qw.cell.LowFieldQuoteTableCellRenderer;
import com.rentazo.fa.view.qw.cell.NonColoredPercentQuoteTableCellRenderer;
import com.rentazo.fa.view.qw.cell.PercentQuoteTableCellRenderer;
import com.rentazo.fa.view.qw.cell.RangePercentQuoteTableCellRenderer;
import com.rentazo.fa.view.qw.cell.SSXRestrictionQuoteTableCellRenderer;
import com.rentazo.fa.view.qw.cell.SSXTestQuoteTableCellRenderer;
import com.rentazo.fa.view.qw.cell.SignedFloatQuoteTableCellRenderer;
import com.rentazo.fa.view.qw.cell.StringQuoteTableCellRenderer;
import com.rentazo.fa.view.qw.cell.SymbolQuoteTableCellRenderer;
import com.rentazo.fa.view.qw.cell.TickCellRenderer;
import com.rentazo.fa.view.qw.cell.TradeStatusQuoteTableCellRenderer;
import com.rentazo.fa.view.qw.cell.TrajectoryQuoteTableCellRenderer;
import com.rentazo.fa.view.qw.cell.TrendTableCellRenderer;
import com.rentazo.fa.view.qw.cell.VolAvePercentQuoteTableCellRenderer;
import com.rentazo.fa.view.qw.cell.VolumeGraphCellRenderer;
import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

/**
 * Resource bundle whose entries are renderer objects rather than text, keyed by numeric strings.
 */
public class CellRendererBundle extends ClassResourceBundle {
    /**
     * Static, so it is shared by every instance of this class. It has no initializer and stays
     * null until setObjectTable is first called.
     */
    protected static Hashtable<String, Object> objectTable;

    /**
     * Returns the shared static table, or null if setObjectTable has never run.
     */
    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    /**
     * An instance method that writes a static field, so a call through any one instance changes
     * the table that all instances of this class see.
     */
    public void setObjectTable(Hashtable<String, Object> objectTable) {
        CellRendererBundle.objectTable = objectTable;
    }

    /**
     * Each key is built with Integer.toString, so 3841 becomes "3841": plain decimal text with no
     * sign, padding or separators. A lookup must use that same text form. Every call passes a
     * newly constructed renderer, so keys in this method never share a renderer instance, even
     * when they use the same renderer class.
     */
    public void loadObjects() {

        // The first two keys take the symbol-specific renderer and the general string renderer.
        // Many later keys reuse the string renderer.
        loadObject(Integer.toString(3841),
                new SymbolQuoteTableCellRenderer());
        loadObject(Integer.toString(3936),
                new StringQuoteTableCellRenderer());

        // TickCellRenderer is registered under seven keys: 116, 34, 35, 202, 212, 3899 and 3900.
        // Each of them gets its own instance.
        loadObject(Integer.toString(116),
                new TickCellRenderer());
        loadObject(Integer.toString(3845),
                new SignedFloatQuoteTableCellRenderer());
        loadObject(Integer.toString(34),
                new TickCellRenderer());
        loadObject(Integer.toString(35),
                new TickCellRenderer());
        // The high and low keys each get their own field-specific renderer and are not rendered as
        // plain floats.
        loadObject(Integer.toString(104),
                new HighFieldQuoteTableCellRenderer());
        loadObject(Integer.toString(108),
                new LowFieldQuoteTableCellRenderer());

        // Keys are not grouped by number. 3842 sits among small keys here, and 3846 takes the
        // string renderer between integer entries. Only the renderer class tells the type of a
        // key.
        loadObject(Integer.toString(118),
                new IntegerQuoteTableCellRenderer());
        loadObject(Integer.toString(103),
                new IntegerQuoteTableCellRenderer());
        loadObject(Integer.toString(112),
                new IntegerQuoteTableCellRenderer());
        loadObject(Integer.toString(3842),
                new IntegerQuoteTableCellRenderer());
        loadObject(Integer.toString(3846),
                new StringQuoteTableCellRenderer());
        
        // The one-line and two-line call forms do the same thing. Line layout has no effect on
        // registration.
        loadObject(Integer.toString(121), new FloatQuoteTableCellRenderer());
        loadObject(Integer.toString(111), new FloatQuoteTableCellRenderer());
        loadObject(Integer.toString(153), new IntegerQuoteTableCellRenderer());

        // The percent family uses three classes: PercentQuoteTableCellRenderer for 3847, 3938,
        // 3849 and 18010, RangePercentQuoteTableCellRenderer for 3853, and
        // NonColoredPercentQuoteTableCellRenderer for 3872 further down. Moving a key between
        // these classes changes how its cells are drawn.
        loadObject(Integer.toString(3847),
                new PercentQuoteTableCellRenderer());
        loadObject(Integer.toString(3938),
                new PercentQuoteTableCellRenderer());
        loadObject(Integer.toString(3853),
                new RangePercentQuoteTableCellRenderer());
        // Trend and trajectory keys use dedicated renderer classes rather than a numeric
        // formatter.
        loadObject(Integer.toString(3848),
                new TrendTableCellRenderer());
        loadObject(Integer.toString(4162),
                new TrajectoryQuoteTableCellRenderer());

        loadObject(Integer.toString(3849),
                new PercentQuoteTableCellRenderer());
        // SignedFloatQuoteTableCellRenderer is a separate class from FloatQuoteTableCellRenderer.
        // Keys 3845, 3850, 3865 and 3914 to 3916 use the signed one, and the other float keys use
        // the plain one.
        loadObject(Integer.toString(3850),
                new SignedFloatQuoteTableCellRenderer());
        loadObject(Integer.toString(3852),
                new StringQuoteTableCellRenderer());

        loadObject(Integer.toString(3851),
                new FloatQuoteTableCellRenderer());
        loadObject(Integer.toString(3857),
                new FloatQuoteTableCellRenderer());
        loadObject(Integer.toString(109),
                new FloatQuoteTableCellRenderer());
        loadObject(Integer.toString(110),
                new FloatQuoteTableCellRenderer());
        loadObject(Integer.toString(3887),
                new FloatQuoteTableCellRenderer());
        loadObject(Integer.toString(3855),
                new IntegerQuoteTableCellRenderer());
        // 14201 is the only key that uses VolumeGraphCellRenderer.
        loadObject(Integer.toString(14201),
                new VolumeGraphCellRenderer());
        // VolAvePercentQuoteTableCellRenderer serves three keys: 3856, 3895 and 3854.
        loadObject(Integer.toString(3856),
                new VolAvePercentQuoteTableCellRenderer());
        loadObject(Integer.toString(3895),
                new VolAvePercentQuoteTableCellRenderer());
        loadObject(Integer.toString(3854),
                new VolAvePercentQuoteTableCellRenderer());
       
        loadObject(Integer.toString(135),
                new StringQuoteTableCellRenderer());
        loadObject(Integer.toString(137),
                new StringQuoteTableCellRenderer());
        loadObject(Integer.toString(134),
                new StringQuoteTableCellRenderer());
        loadObject(Integer.toString(101),
                new IntegerQuoteTableCellRenderer());
        loadObject(Integer.toString(190),
                new IntegerQuoteTableCellRenderer());
        loadObject(Integer.toString(191),
                new IntegerQuoteTableCellRenderer());
        // These entries are indented with tabs, not spaces. Only the key and the renderer class
        // passed to loadObject matter.
        loadObject(Integer.toString(3858),
		        new FloatQuoteTableCellRenderer());
        loadObject(Integer.toString(3859),
		        new StringQuoteTableCellRenderer());
        loadObject(Integer.toString(3861),
		        new StringQuoteTableCellRenderer());
        loadObject(Integer.toString(3860),
		        new StringQuoteTableCellRenderer());

        loadObject(Integer.toString(202),
                new TickCellRenderer());
        loadObject(Integer.toString(3864),
                new IntegerQuoteTableCellRenderer());
        loadObject(Integer.toString(3865),
                new SignedFloatQuoteTableCellRenderer());
        loadObject(Integer.toString(3881),
                new StringQuoteTableCellRenderer());
        loadObject(Integer.toString(212),
                new TickCellRenderer());
        loadObject(Integer.toString(215),
                new IntegerQuoteTableCellRenderer());
        loadObject(Integer.toString(216),
                new IntegerQuoteTableCellRenderer());
        loadObject(Integer.toString(258),
                new StringQuoteTableCellRenderer());
        loadObject(Integer.toString(3882),
                new StringQuoteTableCellRenderer());
        loadObject(Integer.toString(3889),
                new StringQuoteTableCellRenderer());
        loadObject(Integer.toString(3883),
                new StringQuoteTableCellRenderer());
        loadObject(Integer.toString(3884),
                new StringQuoteTableCellRenderer());
        
        loadObject(Integer.toString(4148),
                new StringQuoteTableCellRenderer());
        loadObject(Integer.toString(4152),
                new StringQuoteTableCellRenderer());

        loadObject(Integer.toString(1804),
                new FloatQuoteTableCellRenderer());
        loadObject(Integer.toString(1803),
                new StringQuoteTableCellRenderer());
        loadObject(Integer.toString(1811),
                new StringQuoteTableCellRenderer());

        // The five-digit keys 18000, 18006, 18007 and 18008 use DoubleQuoteTableCellRenderer, and
        // so do 115, 1554 and 12044. 18010, just below, uses the percent renderer instead.
        loadObject(Integer.toString(18000),
                new DoubleQuoteTableCellRenderer());
        loadObject(Integer.toString(18006),
                new DoubleQuoteTableCellRenderer());
        loadObject(Integer.toString(115),
                new DoubleQuoteTableCellRenderer());
        loadObject(Integer.toString(1554),
                new DoubleQuoteTableCellRenderer());
        loadObject(Integer.toString(12044),
                new DoubleQuoteTableCellRenderer());
        loadObject(Integer.toString(18007),
                new DoubleQuoteTableCellRenderer());
        loadObject(Integer.toString(18008),
                new DoubleQuoteTableCellRenderer());
        loadObject(Integer.toString(18010),
                new PercentQuoteTableCellRenderer());
        
        loadObject(Integer.toString(3863),
                new IntegerQuoteTableCellRenderer());

        loadObject(Integer.toString(3866),
                new StringQuoteTableCellRenderer());
        loadObject(Integer.toString(3867),
                new IntegerQuoteTableCellRenderer());
        // 3937 is the only key that uses ColorPackQuoteTableCellRenderer.
        loadObject(Integer.toString(3937),
                new ColorPackQuoteTableCellRenderer());

        loadObject(Integer.toString(1578),
                new DoubleQuoteTableCellRenderer());
        loadObject(Integer.toString(1579),
                new StringQuoteTableCellRenderer());
        loadObject(Integer.toString(232),
                new IntegerQuoteTableCellRenderer());
        loadObject(Integer.toString(233),
                new IntegerQuoteTableCellRenderer());
        loadObject(Integer.toString(234),
                new StringQuoteTableCellRenderer());
        loadObject(Integer.toString(235),
                new FloatQuoteTableCellRenderer());
        loadObject(Integer.toString(236),
                new FloatQuoteTableCellRenderer());
        loadObject(Integer.toString(237),
                new FloatQuoteTableCellRenderer());
        loadObject(Integer.toString(238),
                new StringQuoteTableCellRenderer());
        loadObject(Integer.toString(239),
                new StringQuoteTableCellRenderer());
        loadObject(Integer.toString(256),
                new StringQuoteTableCellRenderer());
        loadObject(Integer.toString(227),
                new StringQuoteTableCellRenderer());
        loadObject(Integer.toString(3869),
                new StringQuoteTableCellRenderer());

        // GreeksDoubleQuoteTableCellRenderer covers four keys: 3870, 3871, 3877 and 3880. The
        // neighbouring keys 3873 to 3876 use the general double renderer, and 3872 uses the
        // non-colored percent renderer.
        loadObject(Integer.toString(3870),
                new GreeksDoubleQuoteTableCellRenderer());
        loadObject(Integer.toString(3871),
                new GreeksDoubleQuoteTableCellRenderer());
        loadObject(Integer.toString(3877),
                new GreeksDoubleQuoteTableCellRenderer());
        loadObject(Integer.toString(3880),
                new GreeksDoubleQuoteTableCellRenderer());
        loadObject(Integer.toString(3872),
                new NonColoredPercentQuoteTableCellRenderer());
        loadObject(Integer.toString(3873),
                new DoubleQuoteTableCellRenderer());
        loadObject(Integer.toString(3874),
                new DoubleQuoteTableCellRenderer());
        loadObject(Integer.toString(3875),
                new DoubleQuoteTableCellRenderer());
        loadObject(Integer.toString(3876),
                new DoubleQuoteTableCellRenderer());

        loadObject(Integer.toString(3878),
                new DoubleQuoteTableCellRenderer());
        loadObject(Integer.toString(3879),
                new DoubleQuoteTableCellRenderer());
        loadObject(Integer.toString(3886),
                new DoubleQuoteTableCellRenderer());
        loadObject(Integer.toString(3885),
                new StringQuoteTableCellRenderer());
        loadObject(Integer.toString(3893),
                new StringQuoteTableCellRenderer());
        loadObject(Integer.toString(3894),
                new StringQuoteTableCellRenderer());
        loadObject(Integer.toString(3890),
                new IntegerQuoteTableCellRenderer());
        loadObject(Integer.toString(3891),
                new IntegerQuoteTableCellRenderer());
        loadObject(Integer.toString(3892),
                new StringQuoteTableCellRenderer());
        loadObject(Integer.toString(1585),
                new StringQuoteTableCellRenderer());
        loadObject(Integer.toString(3888),
                new DoubleQuoteTableCellRenderer());

        loadObject(Integer.toString(276),
                new StringQuoteTableCellRenderer());
        loadObject(Integer.toString(277),
                new StringQuoteTableCellRenderer());
        loadObject(Integer.toString(1793),
                new StringQuoteTableCellRenderer());


        loadObject(Integer.toString(3899),
                new TickCellRenderer());
        loadObject(Integer.toString(3900),
                new TickCellRenderer());

        loadObject(Integer.toString(3901),
                new IntegerQuoteTableCellRenderer());
        loadObject(Integer.toString(3902),
                new IntegerQuoteTableCellRenderer());

        // 1799, 1800 and 3923 each get a renderer class used by no other key.
        loadObject(Integer.toString(1799),
                new TradeStatusQuoteTableCellRenderer());
        loadObject(Integer.toString(1800),
                new SSXRestrictionQuoteTableCellRenderer());
        
       loadObject(Integer.toString(3923),
                 new SSXTestQuoteTableCellRenderer());
       
        // 3907 to 3912 form a run of six float keys, and 3913 closes the group with an integer
        // renderer.
        loadObject(Integer.toString(3907),
                 new FloatQuoteTableCellRenderer());
       
       loadObject(Integer.toString(3908),
                new FloatQuoteTableCellRenderer());
       loadObject(Integer.toString(3909),
                new FloatQuoteTableCellRenderer());
       loadObject(Integer.toString(3910),
                new FloatQuoteTableCellRenderer());
       loadObject(Integer.toString(3911),
                 new FloatQuoteTableCellRenderer());
       loadObject(Integer.toString(3912),
                 new FloatQuoteTableCellRenderer());
       loadObject(Integer.toString(3913),
                 new IntegerQuoteTableCellRenderer());
       
       // 3914, 3915 and 3916 use the signed float renderer. The next three keys, 3917 to 3919, use
       // the integer renderer.
       loadObject(Integer.toString(3914),
    		   new SignedFloatQuoteTableCellRenderer()); 
       loadObject(Integer.toString(3915),
    		   new SignedFloatQuoteTableCellRenderer()); 
       loadObject(Integer.toString(3916),
    		   new SignedFloatQuoteTableCellRenderer()); 
       loadObject(Integer.toString(3917),
                 new IntegerQuoteTableCellRenderer());
       loadObject(Integer.toString(3918),
                 new IntegerQuoteTableCellRenderer());
       loadObject(Integer.toString(3919),
                 new IntegerQuoteTableCellRenderer());
       // The flag, company-logo and easy-to-borrow renderers are each registered under a single
       // key: 3921, 19225 and 3920.
       loadObject(Integer.toString(3921),
    		   new FlagQuoteTableCellRenderer());
       loadObject(Integer.toString(19225),
    		   new CompanyLogoQuoteTableCellRenderer());
       loadObject(Integer.toString(3922),
   		               new StringQuoteTableCellRenderer());
       loadObject(Integer.toString(3920),
		               new EasyToBorrowQuoteTableCellRenderer());
       // This renderer is a nested type, ButtonTableCellRenderer inside BaseMetalsButtonCell, and
       // not a top-level class of the cell package.
       loadObject(Integer.toString(4153), new BaseMetalsButtonCell.ButtonTableCellRenderer());
       
		loadObject(Integer.toString(4156), new StringQuoteTableCellRenderer());
       
       // 3925 to 3930 are six consecutive keys that all use the string renderer.
       loadObject(Integer.toString(3925), new StringQuoteTableCellRenderer());
       loadObject(Integer.toString(3926), new StringQuoteTableCellRenderer());
       loadObject(Integer.toString(3927), new StringQuoteTableCellRenderer());
       loadObject(Integer.toString(3928), new StringQuoteTableCellRenderer());
       loadObject(Integer.toString(3929), new StringQuoteTableCellRenderer());
       loadObject(Integer.toString(3930), new StringQuoteTableCellRenderer());
       // 3931 and 3932 are the only keys that use ImpliedQuantityRenderer.
       loadObject(Integer.toString(3931), new ImpliedQuantityRenderer());
       loadObject(Integer.toString(3932), new ImpliedQuantityRenderer());
       // Low keys such as 54 and 2379 appear near the end. The order of the calls does not group
       // or sort the keys, so an entry for a new key can be placed anywhere in this method.
       loadObject(Integer.toString(54),
               new StringQuoteTableCellRenderer());
       loadObject(Integer.toString(2379),
               new StringQuoteTableCellRenderer());
       loadObject(Integer.toString(4162), new TrajectoryQuoteTableCellRenderer());
    }
}
