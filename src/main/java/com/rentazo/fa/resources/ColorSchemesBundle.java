/*
 * Fills a string-keyed table of named color schemes by calling the inherited loadObject once per
 * entry, all from loadObjects. The "ColorSchemes" entry is a space-separated list of scheme ids.
 * Each scheme id also has its own entry: a space-separated list of field suffixes, followed by a
 * Title entry and one entry per suffix, keyed as id plus suffix. Values are mostly decimal integer
 * strings, either written as literals or produced by getColor or Color.getRGB, plus three Boolean
 * flags in one scheme. The table sits in a static field, so getObjectTable and setObjectTable read
 * and replace the same table for every instance.
 */
package com.rentazo.fa.resources;

import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.resources.ClassResourceBundle;

import java.awt.Color;
import java.awt.SystemColor;
import java.util.Hashtable;

/**
 * Supplies the three overrides ClassResourceBundle needs here: storage through getObjectTable and
 * setObjectTable, and content through loadObjects. Keys are built by joining a scheme id and a
 * field suffix, so "NavyBG" and "NavyBG1" are separate keys. A misspelled id or suffix in a
 * loadObject call produces a new, separate key rather than an error at compile time or load time.
 */
public class ColorSchemesBundle extends ClassResourceBundle
{
    /**
     * Static, so there is one table for the class rather than one per instance; assigning it
     * through setObjectTable on any instance changes what every instance returns. Java starts it
     * at null, and within this class only setObjectTable assigns it.
     */
    protected static Hashtable<String, Object> objectTable;

    /**
     * Holds "Green", the same text that loadObjects stores as the Title of the IGreen scheme.
     */
    public static final String IDEALINK_COLOR = "Green";

    /**
     * Returns the static table itself rather than a copy, so entries added or removed through the
     * returned reference are seen by every instance. It returns null until a table has been
     * assigned to the field.
     */
    @Override
    public Hashtable<String, Object> getObjectTable()
    {
        return objectTable;
    }

    /**
     * Replaces the shared table for all instances at once; passing null leaves getObjectTable
     * returning null afterwards.
     */
    @Override
    public void setObjectTable(Hashtable<String, Object> objectTable)
    {
        // The parameter has the same name as the field and hides it, so the class-qualified form
        // is what makes this line write the static field instead of assigning the parameter to
        // itself.
        ColorSchemesBundle.objectTable = objectTable;
    }

    /**
     * Loads in a fixed order: the scheme list, then three launch-pad values and one docking value,
     * then one block per scheme, each block giving its field list, then its Title, then its
     * values. Apart from the brand check and system property read at the top, and the
     * SystemColor.control reads in some blocks, nothing here depends on input, so each run stores
     * the same keys and literals.
     */
    @Override
    public void loadObjects()
    {
        // The ids are joined by single spaces, and each separate literal ends with a space before
        // the next is appended, so "RentazoTheme " + "GlacierTheme " + "BlueDuskTheme" keeps one
        // separator between each pair. Splitting this string on spaces yields the ids in the order
        // written. Adding a scheme means putting its id here as well as writing its block further
        // down; this class does not tie the two together.
        String colorSchemes = "Black SkyBlue Navy LightGreen DarkGray White MGreen IGreen Burgundy AquaMistTheme SeafoamTheme CharcoalTheme GraphiteTheme KhakiTheme SandTheme SeaTheme NimbusTheme MochaTheme MidnightTheme TerraCottaTheme PestoTheme RentazoTheme " +
                              "GlacierTheme " +
                              "BlueDuskTheme";
        // Boolean.getBoolean returns true only when a system property with this exact name exists
        // and its value equals "true", ignoring case; if the property is absent it returns false.
        // The id is therefore appended when the brand check or that property is true. The
        // JPMMTheme block near the end of this method is loaded in every case; only its place in
        // this list depends on this test.
        if(CompanyBrand.isMorganMarketsClient()|| Boolean.getBoolean("JPMorganMarkets"))
        {
            // The leading space keeps the single-space separator: the list ends in
            // "BlueDuskTheme", so after this it ends in "BlueDuskTheme JPMMTheme".
            colorSchemes += " JPMMTheme";
        }
        // Stored only after the conditional append, so the saved list already holds the optional
        // id; moving this call above the if would leave that id out of what is stored.
        loadObject("ColorSchemes", colorSchemes);

        // These three literals carry no scheme prefix and are not named in any scheme's field
        // list. Each is below 2^24, so the top byte of the int, which holds alpha in the
        // Color.getRGB layout, is zero, unlike the negative strings getColor returns.
        loadObject("LaunchPadBG", "2258364");
        loadObject("LaunchPadBUTTON", "97399");
        loadObject("LaunchPadFG", "16777215");

        // Computed at load time instead of written as a literal; Color.YELLOW is (255, 255, 0), so
        // getRGB returns 0xFFFFFF00, which as a signed int is -256, and "-256" is the string
        // stored.
        loadObject("DockingLayoutDragPreviewColor", Integer.toString(Color.YELLOW.getRGB()));

        //Navy Scheme -----------------------------------------------------
        loadObject("Navy", "BG" + " BG1" + " FG" + " UP" + " DOWN" + " SAME" + " HILITE" + " MAJORGRID" + " MINORGRID" + " GRADIENT" + " QWGRID" + " QQGRID" + " BORDER" + " HBG" + " HFG" + " BID" + " ASK" + " DATEDIVIDERS" + " INTHEMONEY" + " SB0" + " SB1" + " SB0SD0" + " SB0SD1" + " SB0SD2" + " SB0SD3" + " SB1SD0" + " SB1SD1" + " SB1SD2" + " SB1SD3" + " STATICB1" + " STATICB2" + " STATICB3" + " STATICB4" + " STATICF1" + " STATICF2" + " STATICF3" + " STATICF4");

        // The field list just before this names 37 suffixes, from BG through STATICF4, and this
        // block loads exactly one "Navy" plus suffix entry for each of them. Title holds display
        // text, which can differ from the id: here both are "Navy", but "SkyBlue" maps to "Sky
        // Blue" and "MGreen" to "Military Green".
        loadObject("NavyTitle", "Navy");
        // The blocks from Navy through Burgundy mostly store unsigned 24-bit literals with a zero
        // top byte, while the blocks whose ids end in Theme use getColor, whose results have 255
        // in that byte. The same red, green and blue bytes can therefore appear as two different
        // strings, for example "16777215" in this block and "-1" from getColor(255, 255, 255).
        loadObject("NavyBG", "64");
        loadObject("NavyBG1", "90");
        loadObject("NavyFG", "16777215");
        loadObject("NavyUP", "65280"); //00FF00
        loadObject("NavyDOWN", "16711680"); //FF0000
        loadObject("NavySAME", "16776960"); //FFFF00
        // "16777164" is the HILITE literal in every scheme from Navy through Burgundy except
        // White, which uses "68".
        loadObject("NavyHILITE", "16777164");
        // MAJORGRID and MINORGRID hold different literals in Navy, while several other blocks,
        // such as LightGreen and DarkGray, give both the same value; each is still its own key.
        loadObject("NavyMAJORGRID", "12632256");
        loadObject("NavyMINORGRID", "8421504");
        loadObject("NavyGRADIENT", "128");
        loadObject("NavyQWGRID", "8421504");
        loadObject("NavyQQGRID", "8421504");
        loadObject("NavyBORDER", "16777215");
        // Not a literal: SystemColor.control.getRGB() is read each time loadObjects runs, so this
        // entry follows the desktop's control color at that moment and can differ from machine to
        // machine. Every scheme from Navy through Burgundy sets HBG this way, while every block
        // whose id ends in Theme uses the fixed getColor(220, 220, 220) instead.
        loadObject("NavyHBG", Integer.toString(SystemColor.control.getRGB()));
        loadObject("NavyHFG", "0");
        // BID and ASK repeat the UP and DOWN literals, but they are separate entries, so changing
        // UP or DOWN does not change BID or ASK.
        loadObject("NavyBID", "65280"); //00FF00
        loadObject("NavyASK", "16711680"); //FF0000
        // getColor(0, 180, 0) builds an opaque Color and returns getRGB() as text: 0xFF00B400 is
        // -16731136 as a signed int, so "-16731136" is what gets stored.
        loadObject("NavyINTHEMONEY", getColor(0, 180, 0));
        // Built inline with new Color(...).getRGB(), which gives the same string getColor(102,
        // 102, 102) would: 0xFF666666, or "-10066330". Both forms appear in this method and
        // produce identical results.
        loadObject("NavyDATEDIVIDERS", Integer.toString(new Color(102, 102, 102).getRGB()));
        // Each SB0SD and SB1SD entry in the blocks from Navy through Burgundy has its own literal,
        // while the blocks whose ids end in Theme set all eight to "-16777216", the string
        // getColor(0, 0, 0) returns, since 0xFF000000 as a signed int is -16777216.
        loadObject("NavySB0SD0", "1750527");
        loadObject("NavySB0SD1", "56631");
        loadObject("NavySB0SD2", "16725815");
        loadObject("NavySB0SD3", "16776992");
        loadObject("NavySB0", "16777215");
        loadObject("NavySB1", "16777088");
        loadObject("NavySB1SD0", "7895228");
        loadObject("NavySB1SD1", "7793664");
        loadObject("NavySB1SD2", "16737535");
        loadObject("NavySB1SD3", "16745286");
        // STATICB1 to STATICB4 are getColor(0, 0, 255), (255, 0, 0), (0, 255, 0) and (255, 255, 0)
        // in every scheme loaded here, so changing one of these slots for all schemes means
        // editing each block.
        loadObject("NavySTATICB1", getColor(0, 0, 255));
        loadObject("NavySTATICB2", getColor(255, 0, 0));
        loadObject("NavySTATICB3", getColor(0, 255, 0));
        loadObject("NavySTATICB4", getColor(255, 255, 0));

        // STATICF1 to STATICF4 are the same in every scheme here: getColor(255, 255, 255) twice,
        // which stores "-1", then getColor(0, 0, 0) twice, which stores "-16777216".
        loadObject("NavySTATICF1", getColor(255, 255, 255));
        loadObject("NavySTATICF2", getColor(255, 255, 255));
        loadObject("NavySTATICF3", getColor(0, 0, 0));
        loadObject("NavySTATICF4", getColor(0, 0, 0));
        //Sky Blue Scheme-----------------------------------------------------
        loadObject("SkyBlue", "BG" + " BG1" + " FG" + " UP" + " DOWN" + " SAME" + " HILITE" + " MAJORGRID" + " MINORGRID" + " GRADIENT" + " QWGRID" + " QQGRID" + " BORDER" + " HBG" + " HFG" + " BID" + " ASK" + " DATEDIVIDERS" + " INTHEMONEY" + " SB0" + " SB1" + " SB0SD0" + " SB0SD1" + " SB0SD2" + " SB0SD3" + " SB1SD0" + " SB1SD1" + " SB1SD2" + " SB1SD3" + " STATICB1" + " STATICB2" + " STATICB3" + " STATICB4" + " STATICF1" + " STATICF2" + " STATICF3" + " STATICF4");

        // Compared with Navy, SkyBlue changes only BG, BG1, GRADIENT, BORDER, DATEDIVIDERS, SB1SD0
        // and SB1SD2; every other one of its 37 values matches Navy's literal or call.
        loadObject("SkyBlueTitle", "Sky Blue");
        loadObject("SkyBlueBG", "160");
        loadObject("SkyBlueBG1", "128");
        loadObject("SkyBlueFG", "16777215");
        loadObject("SkyBlueUP", "65280"); //00FF00
        loadObject("SkyBlueDOWN", "16711680"); //FF0000
        loadObject("SkyBlueSAME", "16776960"); //FFFF00
        loadObject("SkyBlueHILITE", "16777164");
        loadObject("SkyBlueMAJORGRID", "12632256");
        loadObject("SkyBlueMINORGRID", "8421504");
        loadObject("SkyBlueGRADIENT", "13821695");
        loadObject("SkyBlueQWGRID", "8421504");
        loadObject("SkyBlueQQGRID", "8421504");
        loadObject("SkyBlueBORDER", "16776960");
        loadObject("SkyBlueHBG", Integer.toString(SystemColor.control.getRGB()));
        loadObject("SkyBlueHFG", "0");
        loadObject("SkyBlueBID", "65280"); //00FF00
        loadObject("SkyBlueASK", "16711680"); //FF0000
        loadObject("SkyBlueINTHEMONEY", getColor(0, 180, 0));
        // Differs from Navy's divider color only in the blue component, 255 instead of 102, so the
        // stored string is 0xFF6666FF as a signed int rather than Navy's "-10066330".
        loadObject("SkyBlueDATEDIVIDERS", Integer.toString(new Color(102, 102, 255).getRGB()));
        loadObject("SkyBlueSB0SD0", "1750527");
        loadObject("SkyBlueSB0SD1", "56631");
        loadObject("SkyBlueSB0SD2", "16725815");
        loadObject("SkyBlueSB0SD3", "16776992");
        loadObject("SkyBlueSB0", "16777215");
        loadObject("SkyBlueSB1", "16777088");
        loadObject("SkyBlueSB1SD0", "3289701");
        loadObject("SkyBlueSB1SD1", "7793664");
        loadObject("SkyBlueSB1SD2", "9044037");
        loadObject("SkyBlueSB1SD3", "16745286");
        loadObject("SkyBlueSTATICB1", getColor(0, 0, 255));
        loadObject("SkyBlueSTATICB2", getColor(255, 0, 0));
        loadObject("SkyBlueSTATICB3", getColor(0, 255, 0));
        loadObject("SkyBlueSTATICB4", getColor(255, 255, 0));

        loadObject("SkyBlueSTATICF1", getColor(255, 255, 255));
        loadObject("SkyBlueSTATICF2", getColor(255, 255, 255));
        loadObject("SkyBlueSTATICF3", getColor(0, 0, 0));
        loadObject("SkyBlueSTATICF4", getColor(0, 0, 0));
        //White Scheme-----------------------------------------------------
        loadObject("White", "BG" + " BG1" + " FG" + " UP" + " DOWN" + " SAME" + " HILITE" + " MAJORGRID" + " MINORGRID" + " GRADIENT" + " QWGRID" + " QQGRID" + " BORDER" + " HBG" + " HFG" + " BID" + " ASK" + " DATEDIVIDERS" + " INTHEMONEY" + " SB0" + " SB1" + " SB0SD0" + " SB0SD1" + " SB0SD2" + " SB0SD3" + " SB1SD0" + " SB1SD1" + " SB1SD2" + " SB1SD3" + " STATICB1" + " STATICB2" + " STATICB3" + " STATICB4" + " STATICF1" + " STATICF2" + " STATICF3" + " STATICF4");

        // White swaps the foreground and background literals: BG takes "16777215", the literal
        // Navy uses for FG, and FG is "0".
        loadObject("WhiteTitle", "White");
        loadObject("WhiteBG", "16777215");
        loadObject("WhiteBG1", "15461355");
        loadObject("WhiteFG", "0");
        loadObject("WhiteUP", "65280"); //00FF00
        loadObject("WhiteDOWN", "16711680"); //FF0000
        loadObject("WhiteSAME", "16776960"); //FFFF00
        loadObject("WhiteHILITE", "68");
        loadObject("WhiteMAJORGRID", "8421504");
        loadObject("WhiteMINORGRID", "8421504");
        loadObject("WhiteGRADIENT", "8421504");
        loadObject("WhiteQWGRID", "8421504");
        loadObject("WhiteQQGRID", "8421504");
        // BORDER "160" is the same literal SkyBlue uses for BG and LightGreen uses for BORDER;
        // since each is a separate key, editing one leaves the others unchanged.
        loadObject("WhiteBORDER", "160");
        loadObject("WhiteHBG", Integer.toString(SystemColor.control.getRGB()));
        loadObject("WhiteHFG", "0");
        loadObject("WhiteBID", "65280"); //00FF00
        loadObject("WhiteASK", "16711680"); //FF0000
        // INTHEMONEY splits into two groups among the blocks from Navy through Burgundy: Navy,
        // SkyBlue and Black use getColor(0, 180, 0), while White, LightGreen, DarkGray, MGreen,
        // IGreen and Burgundy use getColor(0, 204, 0).
        loadObject("WhiteINTHEMONEY", getColor(0, 204, 0));
        // Color.ORANGE is (255, 200, 0), so getRGB gives 0xFFFFC800 and "-14336" is stored;
        // Burgundy uses the same call for its DATEDIVIDERS.
        loadObject("WhiteDATEDIVIDERS", Integer.toString(Color.ORANGE.getRGB()));
        loadObject("WhiteSB0SD0", "1750527");
        loadObject("WhiteSB0SD1", "48944");
        loadObject("WhiteSB0SD2", "16725815");
        loadObject("WhiteSB0SD3", "16776992");
        // White's SB0 and SB1 ("255" and "10747986") differ from the "16777215" and "16777088"
        // used by every other scheme from Navy through Burgundy. White's SB1 also equals its own
        // SB1SD2.
        loadObject("WhiteSB0", "255");
        loadObject("WhiteSB1", "10747986");
        loadObject("WhiteSB1SD0", "7895228");
        loadObject("WhiteSB1SD1", "4887808");
        loadObject("WhiteSB1SD2", "10747986");
        loadObject("WhiteSB1SD3", "16745286");
        loadObject("WhiteSTATICB1", getColor(0, 0, 255));
        loadObject("WhiteSTATICB2", getColor(255, 0, 0));
        loadObject("WhiteSTATICB3", getColor(0, 255, 0));
        loadObject("WhiteSTATICB4", getColor(255, 255, 0));

        loadObject("WhiteSTATICF1", getColor(255, 255, 255));
        loadObject("WhiteSTATICF2", getColor(255, 255, 255));
        loadObject("WhiteSTATICF3", getColor(0, 0, 0));
        loadObject("WhiteSTATICF4", getColor(0, 0, 0));
        //Black Scheme-----------------------------------------------------
        loadObject("Black", "BG" + " BG1" + " FG" + " UP" + " DOWN" + " SAME" + " HILITE" + " MAJORGRID" + " MINORGRID" + " GRADIENT" + " QWGRID" + " QQGRID" + " BORDER" + " HBG" + " HFG" + " BID" + " ASK" + " DATEDIVIDERS" + " INTHEMONEY" + " SB0" + " SB1" + " SB0SD0" + " SB0SD1" + " SB0SD2" + " SB0SD3" + " SB1SD0" + " SB1SD1" + " SB1SD2" + " SB1SD3" + " STATICB1" + " STATICB2" + " STATICB3" + " STATICB4" + " STATICF1" + " STATICF2" + " STATICF3" + " STATICF4");

        // Black loads SB0 and SB1 before the SB0SD entries, while Navy loads them after SB0SD3.
        // Each call names its full key, so this change of order alone does not change what any key
        // holds.
        loadObject("BlackTitle", "Black");
        loadObject("BlackBG", "0");
        loadObject("BlackBG1", "1052688");
        loadObject("BlackFG", "16777215");
        loadObject("BlackUP", "65280"); //00FF00
        loadObject("BlackDOWN", "16711680"); //FF0000
        loadObject("BlackSAME", "16776960"); //FFFF00
        loadObject("BlackHILITE", "16777164");
        loadObject("BlackMAJORGRID", "12632256");
        loadObject("BlackMINORGRID", "8421504");
        loadObject("BlackGRADIENT", "8421504");
        // QWGRID "65793" and BORDER "9830400" are shared only with IGreen, which reuses several of
        // Black's grid and border literals.
        loadObject("BlackQWGRID", "65793");
        loadObject("BlackQQGRID", "8421504");
        loadObject("BlackBORDER", "9830400");
        loadObject("BlackHBG", Integer.toString(SystemColor.control.getRGB()));
        loadObject("BlackHFG", "0");
        loadObject("BlackBID", "65280"); //00FF00
        loadObject("BlackASK", "16711680"); //FF0000
        loadObject("BlackINTHEMONEY", getColor(0, 180, 0));
        // new Color(153, 153, 153).getRGB() is 0xFF999999, stored as "-6710887".
        loadObject("BlackDATEDIVIDERS", Integer.toString(new Color(153, 153, 153).getRGB()));
        loadObject("BlackSB0", "16777215");
        loadObject("BlackSB1", "16777088");

        loadObject("BlackSB0SD0", "1750527");
        loadObject("BlackSB0SD1", "56631");
        loadObject("BlackSB0SD2", "16725815");
        loadObject("BlackSB0SD3", "16776992");
        loadObject("BlackSB1SD0", "7895228");
        loadObject("BlackSB1SD1", "7793664");
        loadObject("BlackSB1SD2", "10747986");
        loadObject("BlackSB1SD3", "16745286");
        loadObject("BlackSTATICB1", getColor(0, 0, 255));
        loadObject("BlackSTATICB2", getColor(255, 0, 0));
        loadObject("BlackSTATICB3", getColor(0, 255, 0));
        loadObject("BlackSTATICB4", getColor(255, 255, 0));

        loadObject("BlackSTATICF1", getColor(255, 255, 255));
        loadObject("BlackSTATICF2", getColor(255, 255, 255));
        loadObject("BlackSTATICF3", getColor(0, 0, 0));
        loadObject("BlackSTATICF4", getColor(0, 0, 0));

        //Light Green Scheme-----------------------------------------------------
        loadObject("LightGreen", "BG" + " BG1" + " FG" + " UP" + " DOWN" + " SAME" + " HILITE" + " MAJORGRID" + " MINORGRID" + " GRADIENT" + " QWGRID" + " QQGRID" + " BORDER" + " HBG" + " HFG" + " BID" + " ASK" + " DATEDIVIDERS" + " INTHEMONEY" + " SB0" + " SB1" + " SB0SD0" + " SB0SD1" + " SB0SD2" + " SB0SD3" + " SB1SD0" + " SB1SD1" + " SB1SD2" + " SB1SD3" + " STATICB1" + " STATICB2" + " STATICB3" + " STATICB4" + " STATICF1" + " STATICF2" + " STATICF3" + " STATICF4");

        // LightGreen shares much with MGreen: the same FG "0", grid value "128" for MAJORGRID,
        // MINORGRID and QWGRID, INTHEMONEY, and all ten SB literals. The two blocks differ in BG,
        // BG1, GRADIENT, QQGRID, BORDER and DATEDIVIDERS.
        loadObject("LightGreenTitle", "Light Green");
        loadObject("LightGreenBG", "4227200");
        loadObject("LightGreenBG1", "32896");
        loadObject("LightGreenFG", "0");
        loadObject("LightGreenUP", "65280"); //00FF00
        loadObject("LightGreenDOWN", "16711680"); //FF0000
        loadObject("LightGreenSAME", "16776960"); //FFFF00
        loadObject("LightGreenHILITE", "16777164");
        loadObject("LightGreenMAJORGRID", "128");
        loadObject("LightGreenMINORGRID", "128");
        loadObject("LightGreenGRADIENT", "6605000");
        loadObject("LightGreenQWGRID", "128");
        // Unlike the neighboring grid entries, QQGRID comes from new Color(51, 51, 51).getRGB(),
        // so it is stored with 255 in the top byte as "-13421773" while MAJORGRID, MINORGRID and
        // QWGRID stay as plain "128".
        loadObject("LightGreenQQGRID", Integer.toString(new Color(51, 51, 51).getRGB()));
        loadObject("LightGreenBORDER", "160");
        loadObject("LightGreenHBG", Integer.toString(SystemColor.control.getRGB()));
        loadObject("LightGreenHFG", "0");
        loadObject("LightGreenBID", "65280"); //00FF00
        loadObject("LightGreenASK", "16711680"); //FF0000
        loadObject("LightGreenINTHEMONEY", getColor(0, 204, 0));
        loadObject("LightGreenDATEDIVIDERS", Integer.toString(new Color(153, 153, 0).getRGB()));
        loadObject("LightGreenSB0SD0", "1750527");
        loadObject("LightGreenSB0SD1", "56631");
        // SB0SD2 "12976128" is used only by LightGreen and MGreen; the other schemes from Navy
        // through Burgundy use "16725815" except Burgundy, which has "14483456".
        loadObject("LightGreenSB0SD2", "12976128");
        loadObject("LightGreenSB0SD3", "16776992");
        loadObject("LightGreenSB0", "16777215");
        loadObject("LightGreenSB1", "16777088");
        // SB1SD0 "94" is shared by LightGreen, DarkGray and MGreen; the other schemes from Navy
        // through Burgundy use "7895228" except SkyBlue, which has "3289701".
        loadObject("LightGreenSB1SD0", "94");
        loadObject("LightGreenSB1SD1", "7793664");
        loadObject("LightGreenSB1SD2", "10747986");
        loadObject("LightGreenSB1SD3", "16745286");
        loadObject("LightGreenSTATICB1", getColor(0, 0, 255));
        loadObject("LightGreenSTATICB2", getColor(255, 0, 0));
        loadObject("LightGreenSTATICB3", getColor(0, 255, 0));
        loadObject("LightGreenSTATICB4", getColor(255, 255, 0));

        loadObject("LightGreenSTATICF1", getColor(255, 255, 255));
        loadObject("LightGreenSTATICF2", getColor(255, 255, 255));
        loadObject("LightGreenSTATICF3", getColor(0, 0, 0));
        loadObject("LightGreenSTATICF4", getColor(0, 0, 0));
        //Dark Gray Scheme-----------------------------------------------------
        loadObject("DarkGray", "BG" + " BG1" + " FG" + " UP" + " DOWN" + " SAME" + " HILITE" + " MAJORGRID" + " MINORGRID" + " GRADIENT" + " QWGRID" + " QQGRID" + " BORDER" + " HBG" + " HFG" + " BID" + " ASK" + " DATEDIVIDERS" + " INTHEMONEY" + " SB0" + " SB1" + " SB0SD0" + " SB0SD1" + " SB0SD2" + " SB0SD3" + " SB1SD0" + " SB1SD1" + " SB1SD2" + " SB1SD3" + " STATICB1" + " STATICB2" + " STATICB3" + " STATICB4" + " STATICF1" + " STATICF2" + " STATICF3" + " STATICF4");

        // DarkGray gives all four grid fields the same literal, "12632256", so MAJORGRID,
        // MINORGRID, QWGRID and QQGRID look the same in this scheme but remain four keys. Its FG
        // is "160", the same literal SkyBlue uses for BG.
        loadObject("DarkGrayTitle", "Dark Gray");
        loadObject("DarkGrayBG", "8421504");
        loadObject("DarkGrayBG1", "6324352");
        loadObject("DarkGrayFG", "160");
        loadObject("DarkGrayUP", "65280"); //00FF00
        loadObject("DarkGrayDOWN", "16711680"); //FF0000
        loadObject("DarkGraySAME", "16776960"); //FFFF00
        loadObject("DarkGrayHILITE", "16777164");
        loadObject("DarkGrayMAJORGRID", "12632256");
        loadObject("DarkGrayMINORGRID", "12632256");
        loadObject("DarkGrayGRADIENT", "11842740");
        loadObject("DarkGrayQWGRID", "12632256");
        loadObject("DarkGrayQQGRID", "12632256");
        loadObject("DarkGrayBORDER", "8388672");
        loadObject("DarkGrayHBG", Integer.toString(SystemColor.control.getRGB()));
        loadObject("DarkGrayHFG", "0");
        loadObject("DarkGrayBID", "65280"); //00FF00
        loadObject("DarkGrayASK", "16711680"); //FF0000
        loadObject("DarkGrayINTHEMONEY", getColor(0, 204, 0));
        // new Color(0, 102, 102).getRGB() is 0xFF006666, stored as "-16751002".
        loadObject("DarkGrayDATEDIVIDERS", Integer.toString(new Color(0, 102, 102).getRGB()));
        loadObject("DarkGraySB0SD0", "1750527");
        loadObject("DarkGraySB0SD1", "56631");
        loadObject("DarkGraySB0SD2", "16725815");
        loadObject("DarkGraySB0SD3", "16776992");
        loadObject("DarkGraySB0", "16777215");
        loadObject("DarkGraySB1", "16777088");
        loadObject("DarkGraySB1SD0", "94");
        loadObject("DarkGraySB1SD1", "7793664");
        loadObject("DarkGraySB1SD2", "10747986");
        loadObject("DarkGraySB1SD3", "16745286");
        loadObject("DarkGraySTATICB1", getColor(0, 0, 255));
        loadObject("DarkGraySTATICB2", getColor(255, 0, 0));
        loadObject("DarkGraySTATICB3", getColor(0, 255, 0));
        loadObject("DarkGraySTATICB4", getColor(255, 255, 0));

        loadObject("DarkGraySTATICF1", getColor(255, 255, 255));
        loadObject("DarkGraySTATICF2", getColor(255, 255, 255));
        loadObject("DarkGraySTATICF3", getColor(0, 0, 0));
        loadObject("DarkGraySTATICF4", getColor(0, 0, 0));

        //Military Green Scheme-----------------------------------------------------
        loadObject("MGreen", "BG" + " BG1" + " FG" + " UP" + " DOWN" + " SAME" + " HILITE" + " MAJORGRID" + " MINORGRID" + " GRADIENT" + " QWGRID" + " QQGRID" + " BORDER" + " HBG" + " HFG" + " BID" + " ASK" + " DATEDIVIDERS" + " INTHEMONEY" + " SB0" + " SB1" + " SB0SD0" + " SB0SD1" + " SB0SD2" + " SB0SD3" + " SB1SD0" + " SB1SD1" + " SB1SD2" + " SB1SD3" + " STATICB1" + " STATICB2" + " STATICB3" + " STATICB4" + " STATICF1" + " STATICF2" + " STATICF3" + " STATICF4");

        // The id "MGreen" and the Title text "Military Green" differ, so code that shows the Title
        // and code that builds keys from the id see different strings for the same scheme.
        loadObject("MGreenTitle", "Military Green");
        loadObject("MGreenBG", "8421440");
        loadObject("MGreenBG1", "9474112");
        loadObject("MGreenFG", "0");
        loadObject("MGreenUP", "65280"); //00FF00
        loadObject("MGreenDOWN", "16711680"); //FF0000
        loadObject("MGreenSAME", "16776960"); //FFFF00
        loadObject("MGreenHILITE", "16777164");
        loadObject("MGreenMAJORGRID", "128");
        loadObject("MGreenMINORGRID", "128");
        loadObject("MGreenGRADIENT", "11842660");
        loadObject("MGreenQWGRID", "128");
        // new Color(102, 102, 0) gives 0xFF666600, stored as "-10066432"; like LightGreen, only
        // QQGRID among the grid fields is built through Color here.
        loadObject("MGreenQQGRID", Integer.toString(new Color(102, 102, 0).getRGB()));
        loadObject("MGreenBORDER", "64");
        loadObject("MGreenHBG", Integer.toString(SystemColor.control.getRGB()));
        loadObject("MGreenHFG", "0");
        loadObject("MGreenBID", "65280"); //00FF00
        loadObject("MGreenASK", "16711680"); //FF0000
        loadObject("MGreenINTHEMONEY", getColor(0, 204, 0));
        // new Color(204, 153, 0) gives 0xFFCC9900, stored as "-3368704".
        loadObject("MGreenDATEDIVIDERS", Integer.toString(new Color(204, 153, 0).getRGB()));
        loadObject("MGreenSB0SD0", "1750527");
        loadObject("MGreenSB0SD1", "56631");
        loadObject("MGreenSB0SD2", "12976128");
        loadObject("MGreenSB0SD3", "16776992");
        loadObject("MGreenSB0", "16777215");
        loadObject("MGreenSB1", "16777088");
        loadObject("MGreenSB1SD0", "94");
        loadObject("MGreenSB1SD1", "7793664");
        loadObject("MGreenSB1SD2", "10747986");
        loadObject("MGreenSB1SD3", "16745286");
        loadObject("MGreenSTATICB1", getColor(0, 0, 255));
        loadObject("MGreenSTATICB2", getColor(255, 0, 0));
        loadObject("MGreenSTATICB3", getColor(0, 255, 0));
        loadObject("MGreenSTATICB4", getColor(255, 255, 0));

        loadObject("MGreenSTATICF1", getColor(255, 255, 255));
        loadObject("MGreenSTATICF2", getColor(255, 255, 255));
        loadObject("MGreenSTATICF3", getColor(0, 0, 0));
        loadObject("MGreenSTATICF4", getColor(0, 0, 0));

        //Idealink Green Scheme-----------------------------------------------------
        loadObject("IGreen", "BG" + " BG1" + " FG" + " UP" + " DOWN" + " SAME" + " HILITE" + " MAJORGRID" + " MINORGRID" + " GRADIENT" + " QWGRID" + " QQGRID" + " BORDER" + " HBG" + " HFG" + " BID" + " ASK" + " DATEDIVIDERS" + " INTHEMONEY" + " SB0" + " SB1" + " SB0SD0" + " SB0SD1" + " SB0SD2" + " SB0SD3" + " SB1SD0" + " SB1SD1" + " SB1SD2" + " SB1SD3" + " STATICB1" + " STATICB2" + " STATICB3" + " STATICB4" + " STATICF1" + " STATICF2" + " STATICF3" + " STATICF4");

        // The Title "Green" is the same text as the IDEALINK_COLOR constant declared at the top of
        // the class.
        loadObject("IGreenTitle", "Green");
        // BG and BG1 hold the same literal, "86867", so in this scheme the two fields cannot be
        // told apart by value.
        loadObject("IGreenBG", "86867");
        loadObject("IGreenBG1", "86867");
        loadObject("IGreenFG", "16777215");
        loadObject("IGreenUP", "65280"); //00FF00
        // DOWN and ASK both use "16665419", instead of the "16711680" that every other scheme from
        // Navy through Burgundy uses for both. They are separate keys, so a change to one must be
        // repeated in the other.
        loadObject("IGreenDOWN", "16665419");
        loadObject("IGreenSAME", "16776960"); //FFFF00
        loadObject("IGreenHILITE", "16777164");
        loadObject("IGreenMAJORGRID", "12632256");
        loadObject("IGreenMINORGRID", "8421504");
        loadObject("IGreenGRADIENT", "46260");
        loadObject("IGreenQWGRID", "65793");
        loadObject("IGreenQQGRID", "8421504");
        loadObject("IGreenBORDER", "9830400");
        loadObject("IGreenHBG", Integer.toString(SystemColor.control.getRGB()));
        loadObject("IGreenHFG", "0");
        loadObject("IGreenBID", "65280"); //00FF00
        loadObject("IGreenASK", "16665419");
        loadObject("IGreenINTHEMONEY", getColor(0, 204, 0));
        loadObject("IGreenDATEDIVIDERS", Integer.toString(new Color(153, 153, 0).getRGB()));
        loadObject("IGreenSB0SD0", "1750527");
        loadObject("IGreenSB0SD1", "56631");
        loadObject("IGreenSB0SD2", "16725815");
        loadObject("IGreenSB0SD3", "16776992");
        loadObject("IGreenSB0", "16777215");
        loadObject("IGreenSB1", "16777088");
        loadObject("IGreenSB1SD0", "7895228");
        loadObject("IGreenSB1SD1", "7793664");
        loadObject("IGreenSB1SD2", "16737535");
        loadObject("IGreenSB1SD3", "16745286");
        loadObject("IGreenSTATICB1", getColor(0, 0, 255));
        loadObject("IGreenSTATICB2", getColor(255, 0, 0));
        loadObject("IGreenSTATICB3", getColor(0, 255, 0));
        loadObject("IGreenSTATICB4", getColor(255, 255, 0));

        loadObject("IGreenSTATICF1", getColor(255, 255, 255));
        loadObject("IGreenSTATICF2", getColor(255, 255, 255));
        loadObject("IGreenSTATICF3", getColor(0, 0, 0));
        loadObject("IGreenSTATICF4", getColor(0, 0, 0));
        //----------------------------------------------------------------------------------------------
        //Burgundy Scheme-----------------------------------------------------
        loadObject("Burgundy", "BG" + " BG1" + " FG" + " UP" + " DOWN" + " SAME" + " HILITE" + " MAJORGRID" + " MINORGRID" + " GRADIENT" + " QWGRID" + " QQGRID" + " BORDER" + " HBG" + " HFG" + " BID" + " ASK" + " DATEDIVIDERS" + " INTHEMONEY" + " SB0" + " SB1" + " SB0SD0" + " SB0SD1" + " SB0SD2" + " SB0SD3" + " SB1SD0" + " SB1SD1" + " SB1SD2" + " SB1SD3" + " STATICB1" + " STATICB2" + " STATICB3" + " STATICB4" + " STATICF1" + " STATICF2" + " STATICF3" + " STATICF4");

        // Burgundy is the only scheme from Navy through Burgundy whose UP and BID are not "65280";
        // it uses "43605" for both.
        loadObject("BurgundyTitle", "Burgundy");
        loadObject("BurgundyBG", "5832704");
        loadObject("BurgundyBG1", "11579568");
        loadObject("BurgundyFG", "16777215");
        loadObject("BurgundyUP", "43605"); //00AA55
        loadObject("BurgundyDOWN", "16711680"); //FF0000
        loadObject("BurgundySAME", "16776960"); //FFFF00
        loadObject("BurgundyHILITE", "16777164");
        // MAJORGRID, MINORGRID and QWGRID all use "32896", the same literal LightGreen uses for
        // BG1, while QQGRID keeps "8421504".
        loadObject("BurgundyMAJORGRID", "32896");
        loadObject("BurgundyMINORGRID", "32896");
        loadObject("BurgundyGRADIENT", "13658730");
        loadObject("BurgundyQWGRID", "32896");
        loadObject("BurgundyQQGRID", "8421504");
        loadObject("BurgundyBORDER", "32960");
        loadObject("BurgundyHBG", Integer.toString(SystemColor.control.getRGB()));
        loadObject("BurgundyHFG", "0");
        loadObject("BurgundyBID", "43605"); //00AA55
        loadObject("BurgundyASK", "16711680"); //FF0000
        loadObject("BurgundyINTHEMONEY", getColor(0, 204, 0));
        loadObject("BurgundyDATEDIVIDERS", Integer.toString(Color.ORANGE.getRGB()));
        loadObject("BurgundySB0SD0", "1750527");
        loadObject("BurgundySB0SD1", "56631");
        // SB0SD2 "14483456" is a third variant of this field, used only by Burgundy.
        loadObject("BurgundySB0SD2", "14483456");
        loadObject("BurgundySB0SD3", "16776992");
        loadObject("BurgundySB0", "16777215");
        loadObject("BurgundySB1", "16777088");
        loadObject("BurgundySB1SD0", "7895228");
        loadObject("BurgundySB1SD1", "7793664");
        loadObject("BurgundySB1SD2", "16737535");
        loadObject("BurgundySB1SD3", "16745286");
        loadObject("BurgundySTATICB1", getColor(0, 0, 255));
        loadObject("BurgundySTATICB2", getColor(255, 0, 0));
        loadObject("BurgundySTATICB3", getColor(0, 255, 0));
        loadObject("BurgundySTATICB4", getColor(255, 255, 0));

        loadObject("BurgundySTATICF1", getColor(255, 255, 255));
        loadObject("BurgundySTATICF2", getColor(255, 255, 255));
        loadObject("BurgundySTATICF3", getColor(0, 0, 0));
        loadObject("BurgundySTATICF4", getColor(0, 0, 0));
        //----------------------------------------------------------------------------------------------
        //Charcoal Theme Scheme-----------------------------------------------------
        loadObject("CharcoalTheme", "BG" + " BG1" + " FG" + " UP" + " DOWN" + " SAME" + " HILITE" + " MAJORGRID" + " MINORGRID" + " GRADIENT" + " QWGRID" + " QQGRID" + " BORDER" + " HBG" + " HFG" + " BID" + " ASK" + " DATEDIVIDERS" + " INTHEMONEY" + " SB0" + " SB1" + " SB0SD0" + " SB0SD1" + " SB0SD2" + " SB0SD3" + " SB1SD0" + " SB1SD1" + " SB1SD2" + " SB1SD3" + " STATICB1" + " STATICB2" + " STATICB3" + " STATICB4" + " STATICF1" + " STATICF2" + " STATICF3" + " STATICF4");
        // The Charcoal block is the first whose id ends in Theme. These blocks put "Theme: " at
        // the start of their Title and build nearly every color with getColor, so their stored
        // strings are negative. In this block INTHEMONEY, HILITE and BORDER are all getColor(0,
        // 100, 156), stored as "-16751460".
        loadObject("CharcoalThemeTitle", "Theme: Charcoal");
        loadObject("CharcoalThemeFG", getColor(255, 255, 255));
        loadObject("CharcoalThemeBG", getColor(24, 24, 24));
        loadObject("CharcoalThemeBG1", getColor(12, 32, 44));

        loadObject("CharcoalThemeINTHEMONEY", getColor(0, 100, 156));
        loadObject("CharcoalThemeUP", getColor(0, 180, 40));
        loadObject("CharcoalThemeDOWN", getColor(200, 0, 0));
        loadObject("CharcoalThemeSAME", getColor(255, 220, 0));
        loadObject("CharcoalThemeHILITE", getColor(0, 100, 156));
        loadObject("CharcoalThemeBID", getColor(0, 180, 40));
        loadObject("CharcoalThemeASK", getColor(200, 0, 0));
        loadObject("CharcoalThemeHBG", getColor(220, 220, 220));
        // HFG here is white while HBG is getColor(220, 220, 220), stored as "-2302756". Charcoal,
        // Midnight, the RentazoTheme block, BlueDusk, JPMM and Glacier use white for HFG; the
        // other blocks whose ids end in Theme use black.
        loadObject("CharcoalThemeHFG", getColor(255, 255, 255));
        loadObject("CharcoalThemeDATEDIVIDERS", getColor(56, 78, 89));

        // DATEDIVIDERS, QWGRID and QQGRID share getColor(56, 78, 89) in this block, as three
        // separate entries.
        loadObject("CharcoalThemeQWGRID", getColor(56, 78, 89));
        loadObject("CharcoalThemeQQGRID", getColor(56, 78, 89));
        loadObject("CharcoalThemeMAJORGRID", getColor(128, 128, 128));
        loadObject("CharcoalThemeMINORGRID", getColor(128, 128, 128));
        loadObject("CharcoalThemeBORDER", getColor(0, 100, 156));
        loadObject("CharcoalThemeGRADIENT", getColor(6, 54, 80));

        loadObject("CharcoalThemeSB0", getColor(255, 255, 255));
        loadObject("CharcoalThemeSB1", getColor(255, 255, 255));
        // The eight SD literals repeat "-16777216", the same string getColor(0, 0, 0) returns,
        // written out directly instead of through the call.
        loadObject("CharcoalThemeSB0SD0", "-16777216");
        loadObject("CharcoalThemeSB0SD1", "-16777216");
        loadObject("CharcoalThemeSB0SD2", "-16777216");
        loadObject("CharcoalThemeSB0SD3", "-16777216");
        loadObject("CharcoalThemeSB1SD0", "-16777216");
        loadObject("CharcoalThemeSB1SD1", "-16777216");
        loadObject("CharcoalThemeSB1SD2", "-16777216");
        loadObject("CharcoalThemeSB1SD3", "-16777216");

        loadObject("CharcoalThemeSTATICB1", getColor(0, 0, 255));
        loadObject("CharcoalThemeSTATICB2", getColor(255, 0, 0));
        loadObject("CharcoalThemeSTATICB3", getColor(0, 255, 0));
        loadObject("CharcoalThemeSTATICB4", getColor(255, 255, 0));

        loadObject("CharcoalThemeSTATICF1", getColor(255, 255, 255));
        loadObject("CharcoalThemeSTATICF2", getColor(255, 255, 255));
        loadObject("CharcoalThemeSTATICF3", getColor(0, 0, 0));
        loadObject("CharcoalThemeSTATICF4", getColor(0, 0, 0));
        //----------------------------------------------------------------------------------------------
        //Graphite Theme Scheme-----------------------------------------------------
        loadObject("GraphiteTheme", "BG" + " BG1" + " FG" + " UP" + " DOWN" + " SAME" + " HILITE" + " MAJORGRID" + " MINORGRID" + " GRADIENT" + " QWGRID" + " QQGRID" + " BORDER" + " HBG" + " HFG" + " BID" + " ASK" + " DATEDIVIDERS" + " INTHEMONEY" + " SB0" + " SB1" + " SB0SD0" + " SB0SD1" + " SB0SD2" + " SB0SD3" + " SB1SD0" + " SB1SD1" + " SB1SD2" + " SB1SD3" + " STATICB1" + " STATICB2" + " STATICB3" + " STATICB4" + " STATICF1" + " STATICF2" + " STATICF3" + " STATICF4");
        // Graphite pairs a light BG with a black FG, and its SB0 and SB1 take the same black as
        // FG. SAME is getColor(82, 97, 128) rather than a yellow.
        loadObject("GraphiteThemeTitle", "Theme: Graphite");
        loadObject("GraphiteThemeFG", getColor(0, 0, 0));
        loadObject("GraphiteThemeBG", getColor(198, 200, 202));
        loadObject("GraphiteThemeBG1", getColor(181, 185, 189));
        loadObject("GraphiteThemeUP", getColor(30, 100, 0));
        loadObject("GraphiteThemeDOWN", getColor(160, 20, 0));
        loadObject("GraphiteThemeSAME", getColor(82, 97, 128));
        loadObject("GraphiteThemeHILITE", getColor(0, 100, 255));
        loadObject("GraphiteThemeBID", getColor(30, 100, 0));
        loadObject("GraphiteThemeASK", getColor(160, 20, 0));
        loadObject("GraphiteThemeHBG", getColor(220, 220, 220));
        loadObject("GraphiteThemeHFG", getColor(0, 0, 0));
        loadObject("GraphiteThemeINTHEMONEY", getColor(102, 159, 204));
        // getColor(48, 80, 120) is shared here by DATEDIVIDERS, QWGRID and QQGRID, and Nimbus and
        // Denim use the same call for those three fields.
        loadObject("GraphiteThemeDATEDIVIDERS", getColor(48, 80, 120));
        loadObject("GraphiteThemeQWGRID", getColor(48, 80, 120));
        loadObject("GraphiteThemeQQGRID", getColor(48, 80, 120));
        loadObject("GraphiteThemeMAJORGRID", getColor(90, 90, 90));
        loadObject("GraphiteThemeMINORGRID", getColor(90, 90, 90));
        loadObject("GraphiteThemeBORDER", getColor(0, 0, 0));
        loadObject("GraphiteThemeGRADIENT", getColor(117, 122, 128));
        loadObject("GraphiteThemeSB0", getColor(0, 0, 0));
        loadObject("GraphiteThemeSB1", getColor(0, 0, 0));
        loadObject("GraphiteThemeSB0SD0", "-16777216");
        loadObject("GraphiteThemeSB0SD1", "-16777216");
        loadObject("GraphiteThemeSB0SD2", "-16777216");
        loadObject("GraphiteThemeSB0SD3", "-16777216");
        loadObject("GraphiteThemeSB1SD0", "-16777216");
        loadObject("GraphiteThemeSB1SD1", "-16777216");
        loadObject("GraphiteThemeSB1SD2", "-16777216");
        loadObject("GraphiteThemeSB1SD3", "-16777216");
        loadObject("GraphiteThemeSTATICB1", getColor(0, 0, 255));
        loadObject("GraphiteThemeSTATICB2", getColor(255, 0, 0));
        loadObject("GraphiteThemeSTATICB3", getColor(0, 255, 0));
        loadObject("GraphiteThemeSTATICB4", getColor(255, 255, 0));

        loadObject("GraphiteThemeSTATICF1", getColor(255, 255, 255));
        loadObject("GraphiteThemeSTATICF2", getColor(255, 255, 255));
        loadObject("GraphiteThemeSTATICF3", getColor(0, 0, 0));
        loadObject("GraphiteThemeSTATICF4", getColor(0, 0, 0));

        //----------------------------------------------------------------------------------------------
        //AquaMistTheme Theme Scheme-----------------------------------------------------
        loadObject("AquaMistTheme", "BG" + " BG1" + " FG" + " UP" + " DOWN" + " SAME" + " HILITE" + " MAJORGRID" + " MINORGRID" + " GRADIENT" + " QWGRID" + " QQGRID" + " BORDER" + " HBG" + " HFG" + " BID" + " ASK" + " DATEDIVIDERS" + " INTHEMONEY" + " SB0" + " SB1" + " SB0SD0" + " SB0SD1" + " SB0SD2" + " SB0SD3" + " SB1SD0" + " SB1SD1" + " SB1SD2" + " SB1SD3" + " STATICB1" + " STATICB2" + " STATICB3" + " STATICB4" + " STATICF1" + " STATICF2" + " STATICF3" + " STATICF4");
        // BG, BG1 and GRADIENT are all getColor(0, 64, 74) here, and DATEDIVIDERS, QWGRID, QQGRID
        // and BORDER share getColor(82, 153, 163).
        loadObject("AquaMistThemeTitle", "Theme: Aqua Mist");
        loadObject("AquaMistThemeFG", getColor(255, 255, 255));
        loadObject("AquaMistThemeBG", getColor(0, 64, 74));
        loadObject("AquaMistThemeBG1", getColor(0, 64, 74));

        loadObject("AquaMistThemeINTHEMONEY", getColor(124, 151, 95));
        loadObject("AquaMistThemeUP", getColor(70, 208, 0));
        loadObject("AquaMistThemeDOWN", getColor(230, 60, 0));
        loadObject("AquaMistThemeSAME", getColor(255, 204, 0));
        loadObject("AquaMistThemeHILITE", getColor(0, 102, 255));
        loadObject("AquaMistThemeBID", getColor(70, 208, 0));
        loadObject("AquaMistThemeASK", getColor(230, 60, 0));
        loadObject("AquaMistThemeHBG", getColor(220, 220, 220));
        loadObject("AquaMistThemeHFG", getColor(0, 0, 0));
        loadObject("AquaMistThemeDATEDIVIDERS", getColor(82, 153, 163));

        loadObject("AquaMistThemeQWGRID", getColor(82, 153, 163));
        loadObject("AquaMistThemeQQGRID", getColor(82, 153, 163));
        loadObject("AquaMistThemeMAJORGRID", getColor(128, 128, 128));
        loadObject("AquaMistThemeMINORGRID", getColor(128, 128, 128));
        loadObject("AquaMistThemeBORDER", getColor(82, 153, 163));
        loadObject("AquaMistThemeGRADIENT", getColor(0, 64, 74));

        loadObject("AquaMistThemeSB0", getColor(255, 255, 255));
        loadObject("AquaMistThemeSB1", getColor(255, 255, 255));
        loadObject("AquaMistThemeSB0SD0", "-16777216");
        loadObject("AquaMistThemeSB0SD1", "-16777216");
        loadObject("AquaMistThemeSB0SD2", "-16777216");
        loadObject("AquaMistThemeSB0SD3", "-16777216");
        loadObject("AquaMistThemeSB1SD0", "-16777216");
        loadObject("AquaMistThemeSB1SD1", "-16777216");
        loadObject("AquaMistThemeSB1SD2", "-16777216");
        loadObject("AquaMistThemeSB1SD3", "-16777216");

        loadObject("AquaMistThemeSTATICB1", getColor(0, 0, 255));
        loadObject("AquaMistThemeSTATICB2", getColor(255, 0, 0));
        loadObject("AquaMistThemeSTATICB3", getColor(0, 255, 0));
        loadObject("AquaMistThemeSTATICB4", getColor(255, 255, 0));

        loadObject("AquaMistThemeSTATICF1", getColor(255, 255, 255));
        loadObject("AquaMistThemeSTATICF2", getColor(255, 255, 255));
        loadObject("AquaMistThemeSTATICF3", getColor(0, 0, 0));
        loadObject("AquaMistThemeSTATICF4", getColor(0, 0, 0));
        //----------------------------------------------------------------------------------------------

        //SeaFoam Theme Scheme-----------------------------------------------------
        loadObject("SeafoamTheme", "BG" + " BG1" + " FG" + " UP" + " DOWN" + " SAME" + " HILITE" + " MAJORGRID" + " MINORGRID" + " GRADIENT" + " QWGRID" + " QQGRID" + " BORDER" + " HBG" + " HFG" + " BID" + " ASK" + " DATEDIVIDERS" + " INTHEMONEY" + " SB0" + " SB1" + " SB0SD0" + " SB0SD1" + " SB0SD2" + " SB0SD3" + " SB1SD0" + " SB1SD1" + " SB1SD2" + " SB1SD3" + " STATICB1" + " STATICB2" + " STATICB3" + " STATICB4" + " STATICF1" + " STATICF2" + " STATICF3" + " STATICF4");
        // Seafoam stores SAME as black, the same value as its FG; Khaki, Sand, TerraCotta and
        // Mocha do the same.
        loadObject("SeafoamThemeTitle", "Theme: Seafoam");
        loadObject("SeafoamThemeFG", getColor(0, 0, 0));
        loadObject("SeafoamThemeBG", getColor(181, 201, 197));
        loadObject("SeafoamThemeBG1", getColor(212, 219, 206));
        loadObject("SeafoamThemeUP", getColor(30, 100, 0));
        loadObject("SeafoamThemeDOWN", getColor(160, 20, 0));

        loadObject("SeafoamThemeSAME", getColor(0, 0, 0));
        loadObject("SeafoamThemeHILITE", getColor(0, 88, 102));
        loadObject("SeafoamThemeBID", getColor(30, 100, 0));
        loadObject("SeafoamThemeASK", getColor(160, 20, 0));
        loadObject("SeafoamThemeHBG", getColor(220, 220, 220));
        loadObject("SeafoamThemeHFG", getColor(0, 0, 0));
        loadObject("SeafoamThemeINTHEMONEY", getColor(104, 149, 156));
        loadObject("SeafoamThemeDATEDIVIDERS", getColor(127, 158, 163));
        loadObject("SeafoamThemeQWGRID", getColor(127, 158, 163));
        loadObject("SeafoamThemeQQGRID", getColor(127, 158, 163));
        loadObject("SeafoamThemeMAJORGRID", getColor(96, 96, 96));
        loadObject("SeafoamThemeMINORGRID", getColor(96, 96, 96));

        loadObject("SeafoamThemeBORDER", getColor(0, 0, 0));
        loadObject("SeafoamThemeGRADIENT", getColor(104, 135, 140));

        loadObject("SeafoamThemeSB0", getColor(0, 0, 0));
        loadObject("SeafoamThemeSB1", getColor(0, 0, 0));
        loadObject("SeafoamThemeSB0SD0", "-16777216");
        loadObject("SeafoamThemeSB0SD1", "-16777216");
        loadObject("SeafoamThemeSB0SD2", "-16777216");
        loadObject("SeafoamThemeSB0SD3", "-16777216");
        loadObject("SeafoamThemeSB1SD0", "-16777216");
        loadObject("SeafoamThemeSB1SD1", "-16777216");
        loadObject("SeafoamThemeSB1SD2", "-16777216");
        loadObject("SeafoamThemeSB1SD3", "-16777216");

        loadObject("SeafoamThemeSTATICB1", getColor(0, 0, 255));
        loadObject("SeafoamThemeSTATICB2", getColor(255, 0, 0));
        loadObject("SeafoamThemeSTATICB3", getColor(0, 255, 0));
        loadObject("SeafoamThemeSTATICB4", getColor(255, 255, 0));

        loadObject("SeafoamThemeSTATICF1", getColor(255, 255, 255));
        loadObject("SeafoamThemeSTATICF2", getColor(255, 255, 255));
        loadObject("SeafoamThemeSTATICF3", getColor(0, 0, 0));
        loadObject("SeafoamThemeSTATICF4", getColor(0, 0, 0));
        //----------------------------------------------------------------------------------------------
        //Khaki Theme Scheme-----------------------------------------------------
        loadObject("KhakiTheme", "BG" + " BG1" + " FG" + " UP" + " DOWN" + " SAME" + " HILITE" + " MAJORGRID" + " MINORGRID" + " GRADIENT" + " QWGRID" + " QQGRID" + " BORDER" + " HBG" + " HFG" + " BID" + " ASK" + " DATEDIVIDERS" + " INTHEMONEY" + " SB0" + " SB1" + " SB0SD0" + " SB0SD1" + " SB0SD2" + " SB0SD3" + " SB1SD0" + " SB1SD1" + " SB1SD2" + " SB1SD3" + " STATICB1" + " STATICB2" + " STATICB3" + " STATICB4" + " STATICF1" + " STATICF2" + " STATICF3" + " STATICF4");
        // Khaki sets MAJORGRID and MINORGRID to getColor(170, 180, 110) and shares getColor(111,
        // 139, 61) across DATEDIVIDERS, QWGRID and QQGRID.
        loadObject("KhakiThemeTitle", "Theme: Khaki");
        loadObject("KhakiThemeFG", getColor(0, 0, 0));
        loadObject("KhakiThemeBG", getColor(197, 199, 167));
        loadObject("KhakiThemeBG1", getColor(230, 220, 202));
        loadObject("KhakiThemeUP", getColor(30, 100, 0));
        loadObject("KhakiThemeDOWN", getColor(160, 20, 0));

        loadObject("KhakiThemeSAME", getColor(0, 0, 0));
        loadObject("KhakiThemeHILITE", getColor(0, 102, 255));
        loadObject("KhakiThemeBID", getColor(30, 100, 0));
        loadObject("KhakiThemeASK", getColor(160, 20, 0));
        loadObject("KhakiThemeHBG", getColor(220, 220, 220));
        loadObject("KhakiThemeHFG", getColor(0, 0, 0));
        loadObject("KhakiThemeINTHEMONEY", getColor(125, 140, 77));
        loadObject("KhakiThemeDATEDIVIDERS", getColor(111, 139, 61));
        loadObject("KhakiThemeQWGRID", getColor(111, 139, 61));
        loadObject("KhakiThemeQQGRID", getColor(111, 139, 61));
        loadObject("KhakiThemeMAJORGRID", getColor(170, 180, 110));
        loadObject("KhakiThemeMINORGRID", getColor(170, 180, 110));

        loadObject("KhakiThemeBORDER", getColor(0, 0, 0));
        loadObject("KhakiThemeGRADIENT", getColor(129, 133, 93));
        loadObject("KhakiThemeSB0", getColor(0, 0, 0));
        loadObject("KhakiThemeSB1", getColor(0, 0, 0));
        loadObject("KhakiThemeSB0SD0", "-16777216");
        loadObject("KhakiThemeSB0SD1", "-16777216");
        loadObject("KhakiThemeSB0SD2", "-16777216");
        loadObject("KhakiThemeSB0SD3", "-16777216");
        loadObject("KhakiThemeSB1SD0", "-16777216");
        loadObject("KhakiThemeSB1SD1", "-16777216");
        loadObject("KhakiThemeSB1SD2", "-16777216");
        loadObject("KhakiThemeSB1SD3", "-16777216");

        loadObject("KhakiThemeSTATICB1", getColor(0, 0, 255));
        loadObject("KhakiThemeSTATICB2", getColor(255, 0, 0));
        loadObject("KhakiThemeSTATICB3", getColor(0, 255, 0));
        loadObject("KhakiThemeSTATICB4", getColor(255, 255, 0));

        loadObject("KhakiThemeSTATICF1", getColor(255, 255, 255));
        loadObject("KhakiThemeSTATICF2", getColor(255, 255, 255));
        loadObject("KhakiThemeSTATICF3", getColor(0, 0, 0));
        loadObject("KhakiThemeSTATICF4", getColor(0, 0, 0));
        //----------------------------------------------------------------------------------------------
        //Sand Theme Scheme-----------------------------------------------------
        loadObject("SandTheme", "BG" + " BG1" + " FG" + " UP" + " DOWN" + " SAME" + " HILITE" + " MAJORGRID" + " MINORGRID" + " GRADIENT" + " QWGRID" + " QQGRID" + " BORDER" + " HBG" + " HFG" + " BID" + " ASK" + " DATEDIVIDERS" + " INTHEMONEY" + " SB0" + " SB1" + " SB0SD0" + " SB0SD1" + " SB0SD2" + " SB0SD3" + " SB1SD0" + " SB1SD1" + " SB1SD2" + " SB1SD3" + " STATICB1" + " STATICB2" + " STATICB3" + " STATICB4" + " STATICF1" + " STATICF2" + " STATICF3" + " STATICF4");
        // Sand and TerraCotta both use getColor(121, 83, 39) for DATEDIVIDERS, QWGRID and QQGRID,
        // and both keep MAJORGRID and MINORGRID at (128, 128, 128).
        loadObject("SandThemeTitle", "Theme: Sand");
        loadObject("SandThemeFG", getColor(0, 0, 0));
        loadObject("SandThemeBG", getColor(214, 203, 180));
        loadObject("SandThemeBG1", getColor(194, 180, 155));
        loadObject("SandThemeUP", getColor(30, 100, 0));
        loadObject("SandThemeDOWN", getColor(160, 20, 0));

        loadObject("SandThemeSAME", getColor(0, 0, 0));
        loadObject("SandThemeHILITE", getColor(0, 102, 255));
        loadObject("SandThemeBID", getColor(30, 100, 0));
        loadObject("SandThemeASK", getColor(160, 20, 0));
        loadObject("SandThemeHBG", getColor(220, 220, 220));
        loadObject("SandThemeHFG", getColor(0, 0, 0));
        loadObject("SandThemeINTHEMONEY", getColor(121, 145, 186));
        loadObject("SandThemeDATEDIVIDERS", getColor(121, 83, 39));
        loadObject("SandThemeQWGRID", getColor(121, 83, 39));
        loadObject("SandThemeQQGRID", getColor(121, 83, 39));
        loadObject("SandThemeMAJORGRID", getColor(128, 128, 128));
        loadObject("SandThemeMINORGRID", getColor(128, 128, 128));

        loadObject("SandThemeBORDER", getColor(0, 0, 0));
        loadObject("SandThemeGRADIENT", getColor(179, 163, 136));
        loadObject("SandThemeSB0", getColor(0, 0, 0));
        loadObject("SandThemeSB1", getColor(0, 0, 0));
        loadObject("SandThemeSB0SD0", "-16777216");
        loadObject("SandThemeSB0SD1", "-16777216");
        loadObject("SandThemeSB0SD2", "-16777216");
        loadObject("SandThemeSB0SD3", "-16777216");
        loadObject("SandThemeSB1SD0", "-16777216");
        loadObject("SandThemeSB1SD1", "-16777216");
        loadObject("SandThemeSB1SD2", "-16777216");
        loadObject("SandThemeSB1SD3", "-16777216");

        loadObject("SandThemeSTATICB1", getColor(0, 0, 255));
        loadObject("SandThemeSTATICB2", getColor(255, 0, 0));
        loadObject("SandThemeSTATICB3", getColor(0, 255, 0));
        loadObject("SandThemeSTATICB4", getColor(255, 255, 0));

        loadObject("SandThemeSTATICF1", getColor(255, 255, 255));
        loadObject("SandThemeSTATICF2", getColor(255, 255, 255));
        loadObject("SandThemeSTATICF3", getColor(0, 0, 0));
        loadObject("SandThemeSTATICF4", getColor(0, 0, 0));
        //----------------------------------------------------------------------------------------------
        //Sea Theme Scheme-----------------------------------------------------
        loadObject("SeaTheme", "BG" + " BG1" + " FG" + " UP" + " DOWN" + " SAME" + " HILITE" + " MAJORGRID" + " MINORGRID" + " GRADIENT" + " QWGRID" + " QQGRID" + " BORDER" + " HBG" + " HFG" + " BID" + " ASK" + " DATEDIVIDERS" + " INTHEMONEY" + " SB0" + " SB1" + " SB0SD0" + " SB0SD1" + " SB0SD2" + " SB0SD3" + " SB1SD0" + " SB1SD1" + " SB1SD2" + " SB1SD3" + " STATICB1" + " STATICB2" + " STATICB3" + " STATICB4" + " STATICF1" + " STATICF2" + " STATICF3" + " STATICF4");
        // In Sea, DATEDIVIDERS, getColor(0, 144, 219), differs from QWGRID and QQGRID,
        // getColor(26, 63, 89), while most other blocks whose ids end in Theme give these three
        // fields one shared value.
        loadObject("SeaThemeTitle", "Theme: Sea");
        loadObject("SeaThemeFG", getColor(255, 255, 255));
        loadObject("SeaThemeBG", getColor(11, 44, 64));
        loadObject("SeaThemeBG1", getColor(11, 44, 64));
        loadObject("SeaThemeUP", getColor(40, 180, 0));
        loadObject("SeaThemeDOWN", getColor(220, 40, 0));

        loadObject("SeaThemeSAME", getColor(180, 180, 140));
        loadObject("SeaThemeHILITE", getColor(0, 102, 255));
        loadObject("SeaThemeBID", getColor(40, 180, 0));
        loadObject("SeaThemeASK", getColor(220, 40, 0));
        loadObject("SeaThemeHBG", getColor(220, 220, 220));
        loadObject("SeaThemeHFG", getColor(0, 0, 0));
        loadObject("SeaThemeINTHEMONEY", getColor(56, 107, 139));
        loadObject("SeaThemeDATEDIVIDERS", getColor(0, 144, 219));
        loadObject("SeaThemeQWGRID", getColor(26, 63, 89));
        loadObject("SeaThemeQQGRID", getColor(26, 63, 89));
        loadObject("SeaThemeMAJORGRID", getColor(171, 157, 132));
        loadObject("SeaThemeMINORGRID", getColor(171, 157, 132));

        loadObject("SeaThemeBORDER", getColor(46, 111, 153));
        loadObject("SeaThemeGRADIENT", getColor(114, 153, 179));
        loadObject("SeaThemeSB0", getColor(255, 255, 255));
        loadObject("SeaThemeSB1", getColor(255, 255, 255));
        loadObject("SeaThemeSB0SD0", "-16777216");
        loadObject("SeaThemeSB0SD1", "-16777216");
        loadObject("SeaThemeSB0SD2", "-16777216");
        loadObject("SeaThemeSB0SD3", "-16777216");
        loadObject("SeaThemeSB1SD0", "-16777216");
        loadObject("SeaThemeSB1SD1", "-16777216");
        loadObject("SeaThemeSB1SD2", "-16777216");
        loadObject("SeaThemeSB1SD3", "-16777216");

        loadObject("SeaThemeSTATICB1", getColor(0, 0, 255));
        loadObject("SeaThemeSTATICB2", getColor(255, 0, 0));
        loadObject("SeaThemeSTATICB3", getColor(0, 255, 0));
        loadObject("SeaThemeSTATICB4", getColor(255, 255, 0));

        loadObject("SeaThemeSTATICF1", getColor(255, 255, 255));
        loadObject("SeaThemeSTATICF2", getColor(255, 255, 255));
        loadObject("SeaThemeSTATICF3", getColor(0, 0, 0));
        loadObject("SeaThemeSTATICF4", getColor(0, 0, 0));
        //----------------------------------------------------------------------------------------------
        //TerraCotta Theme Scheme-----------------------------------------------------
        loadObject("TerraCottaTheme", "BG" + " BG1" + " FG" + " UP" + " DOWN" + " SAME" + " HILITE" + " MAJORGRID" + " MINORGRID" + " GRADIENT" + " QWGRID" + " QQGRID" + " BORDER" + " HBG" + " HFG" + " BID" + " ASK" + " DATEDIVIDERS" + " INTHEMONEY" + " SB0" + " SB1" + " SB0SD0" + " SB0SD1" + " SB0SD2" + " SB0SD3" + " SB1SD0" + " SB1SD1" + " SB1SD2" + " SB1SD3" + " STATICB1" + " STATICB2" + " STATICB3" + " STATICB4" + " STATICF1" + " STATICF2" + " STATICF3" + " STATICF4");
        // TerraCotta gives BG and BG1 the same getColor(197, 140, 88), and its HILITE is
        // getColor(190, 45, 0), a reddish value, instead of the blue HILITE found in most other
        // blocks whose ids end in Theme.
        loadObject("TerraCottaThemeTitle", "Theme: Terra Cotta");
        loadObject("TerraCottaThemeFG", getColor(0, 0, 0));
        loadObject("TerraCottaThemeBG", getColor(197, 140, 88));
        loadObject("TerraCottaThemeBG1", getColor(197, 140, 88));
        loadObject("TerraCottaThemeUP", getColor(30, 100, 0));
        loadObject("TerraCottaThemeDOWN", getColor(160, 10, 0));

        loadObject("TerraCottaThemeSAME", getColor(0, 0, 0));
        loadObject("TerraCottaThemeHILITE", getColor(190, 45, 0));
        loadObject("TerraCottaThemeBID", getColor(30, 100, 0));
        loadObject("TerraCottaThemeASK", getColor(160, 10, 0));
        loadObject("TerraCottaThemeHBG", getColor(220, 220, 220));
        loadObject("TerraCottaThemeHFG", getColor(0, 0, 0));
        loadObject("TerraCottaThemeINTHEMONEY", getColor(220, 185, 125));
        loadObject("TerraCottaThemeDATEDIVIDERS", getColor(121, 83, 39));
        loadObject("TerraCottaThemeQWGRID", getColor(121, 83, 39));
        loadObject("TerraCottaThemeQQGRID", getColor(121, 83, 39));
        loadObject("TerraCottaThemeMAJORGRID", getColor(128, 128, 128));
        loadObject("TerraCottaThemeMINORGRID", getColor(128, 128, 128));

        loadObject("TerraCottaThemeBORDER", getColor(0, 0, 0));
        loadObject("TerraCottaThemeGRADIENT", getColor(152, 86, 53));
        loadObject("TerraCottaThemeSB0", getColor(0, 0, 0));
        loadObject("TerraCottaThemeSB1", getColor(0, 0, 0));
        loadObject("TerraCottaThemeSB0SD0", "-16777216");
        loadObject("TerraCottaThemeSB0SD1", "-16777216");
        loadObject("TerraCottaThemeSB0SD2", "-16777216");
        loadObject("TerraCottaThemeSB0SD3", "-16777216");
        loadObject("TerraCottaThemeSB1SD0", "-16777216");
        loadObject("TerraCottaThemeSB1SD1", "-16777216");
        loadObject("TerraCottaThemeSB1SD2", "-16777216");
        loadObject("TerraCottaThemeSB1SD3", "-16777216");

        loadObject("TerraCottaThemeSTATICB1", getColor(0, 0, 255));
        loadObject("TerraCottaThemeSTATICB2", getColor(255, 0, 0));
        loadObject("TerraCottaThemeSTATICB3", getColor(0, 255, 0));
        loadObject("TerraCottaThemeSTATICB4", getColor(255, 255, 0));

        loadObject("TerraCottaThemeSTATICF1", getColor(255, 255, 255));
        loadObject("TerraCottaThemeSTATICF2", getColor(255, 255, 255));
        loadObject("TerraCottaThemeSTATICF3", getColor(0, 0, 0));
        loadObject("TerraCottaThemeSTATICF4", getColor(0, 0, 0));
        //----------------------------------------------------------------------------------------------
        //Denim Theme Scheme
        loadObject("DenimTheme", "BG" + " BG1" + " FG" + " UP" + " DOWN" + " SAME" + " HILITE" + " MAJORGRID" + " MINORGRID" + " GRADIENT" + " QWGRID" + " QQGRID" + " BORDER" + " HBG" + " HFG" + " BID" + " ASK" + " DATEDIVIDERS" + " INTHEMONEY" + " SB0" + " SB1" + " SB0SD0" + " SB0SD1" + " SB0SD2" + " SB0SD3" + " SB1SD0" + " SB1SD1" + " SB1SD2" + " SB1SD3" + " STATICB1" + " STATICB2" + " STATICB3" + " STATICB4" + " STATICF1" + " STATICF2" + " STATICF3" + " STATICF4");
        // Denim mixes getColor calls with signed literals that have the same form: "-8355712" is
        // what getColor(128, 128, 128) returns, "-16777056" matches getColor(0, 0, 160), and
        // "-16776961" matches getColor(0, 0, 255).
        loadObject("DenimThemeTitle", "Theme: Denim");
        loadObject("DenimThemeFG", getColor(255, 255, 255));
        loadObject("DenimThemeBG", getColor(20, 20, 20));
        loadObject("DenimThemeBG1", getColor(18, 36, 60));

        loadObject("DenimThemeINTHEMONEY", getColor(42, 70, 42)); // (42,70,42)
        loadObject("DenimThemeUP", getColor(0, 180, 40));
        loadObject("DenimThemeDOWN", getColor(200, 0, 0));
        loadObject("DenimThemeSAME", getColor(255, 220, 0));
        loadObject("DenimThemeHILITE", getColor(0, 100, 255));
        loadObject("DenimThemeBID", getColor(0, 180, 40));
        loadObject("DenimThemeASK", getColor(200, 0, 0));
        loadObject("DenimThemeHBG", getColor(220, 220, 220)); //(220,220,220)
        loadObject("DenimThemeHFG", getColor(0, 0, 0)); //(0,0,0)
        loadObject("DenimThemeDATEDIVIDERS", getColor(48, 80, 120));

        loadObject("DenimThemeQWGRID", getColor(48, 80, 120));
        loadObject("DenimThemeQQGRID", getColor(48, 80, 120));

        loadObject("DenimThemeMAJORGRID", "-8355712");
        loadObject("DenimThemeMINORGRID", "-8355712");
        loadObject("DenimThemeBORDER", "-16777056");
        loadObject("DenimThemeGRADIENT", "-8355712");

        loadObject("DenimThemeSB0", "-16776961");
        // "-6029230" is 0xFFA40052, the result of getColor(164, 0, 82); it carries the same low 24
        // bits as the unsigned literal "10747986" used for White's SB1, plus 255 in the top byte.
        loadObject("DenimThemeSB1", "-6029230");
        loadObject("DenimThemeSB0SD0", "-16777216");
        loadObject("DenimThemeSB0SD1", "-16777216");
        loadObject("DenimThemeSB0SD2", "-16777216");
        loadObject("DenimThemeSB0SD3", "-16777216");
        loadObject("DenimThemeSB1SD0", "-16777216");
        loadObject("DenimThemeSB1SD1", "-16777216");
        loadObject("DenimThemeSB1SD2", "-16777216");
        loadObject("DenimThemeSB1SD3", "-16777216");

        loadObject("DenimThemeSTATICB1", getColor(0, 0, 255));
        loadObject("DenimThemeSTATICB2", getColor(255, 0, 0));
        loadObject("DenimThemeSTATICB3", getColor(0, 255, 0));
        loadObject("DenimThemeSTATICB4", getColor(255, 255, 0));

        loadObject("DenimThemeSTATICF1", getColor(255, 255, 255));
        loadObject("DenimThemeSTATICF2", getColor(255, 255, 255));
        loadObject("DenimThemeSTATICF3", getColor(0, 0, 0));
        loadObject("DenimThemeSTATICF4", getColor(0, 0, 0));
        //----------------------------------------------------------------------------------------------
        //Midnight Theme Scheme
        loadObject("MidnightTheme", "BG" + " BG1" + " FG" + " UP" + " DOWN" + " SAME" + " HILITE" + " MAJORGRID" + " MINORGRID" + " GRADIENT" + " QWGRID" + " QQGRID" + " BORDER" + " HBG" + " HFG" + " BID" + " ASK" + " DATEDIVIDERS" + " INTHEMONEY" + " SB0" + " SB1" + " SB0SD0" + " SB0SD1" + " SB0SD2" + " SB0SD3" + " SB1SD0" + " SB1SD1" + " SB1SD2" + " SB1SD3" + " STATICB1" + " STATICB2" + " STATICB3" + " STATICB4" + " STATICF1" + " STATICF2" + " STATICF3" + " STATICF4");
        // Midnight uses getColor(60, 70, 94) for DATEDIVIDERS, QWGRID and QQGRID, the same call as
        // the RentazoTheme block and as the QWGRID and QQGRID of JPMM and Glacier.
        loadObject("MidnightThemeTitle", "Theme: Midnight");
        loadObject("MidnightThemeFG", getColor(255, 255, 255));
        loadObject("MidnightThemeBG", getColor(0, 0, 0));
        loadObject("MidnightThemeBG1", getColor(10, 20, 36));
        loadObject("MidnightThemeUP", getColor(0, 220, 40));
        loadObject("MidnightThemeDOWN", getColor(255, 0, 0));

        loadObject("MidnightThemeSAME", getColor(255, 232, 0));
        loadObject("MidnightThemeHILITE", getColor(0, 104, 255));
        loadObject("MidnightThemeBID", getColor(0, 220, 40));
        loadObject("MidnightThemeASK", getColor(255, 0, 0));
        loadObject("MidnightThemeHBG", getColor(220, 220, 220));
        loadObject("MidnightThemeHFG", getColor(255, 255, 255));
        // getColor(0, 73, 179) is stored as "-16758349"; unlike Charcoal, this block's INTHEMONEY
        // does not reuse the HILITE value.
        loadObject("MidnightThemeINTHEMONEY", getColor(0, 73, 179));
        loadObject("MidnightThemeDATEDIVIDERS", getColor(60, 70, 94));
        loadObject("MidnightThemeQWGRID", getColor(60, 70, 94));
        loadObject("MidnightThemeQQGRID", getColor(60, 70, 94));

        loadObject("MidnightThemeMAJORGRID", getColor(128, 128, 128));
        loadObject("MidnightThemeMINORGRID", getColor(128, 128, 128));
        loadObject("MidnightThemeBORDER", getColor(71, 115, 179));
        loadObject("MidnightThemeGRADIENT", getColor(16, 60, 128));

        loadObject("MidnightThemeSB0", getColor(255, 255, 255));
        loadObject("MidnightThemeSB1", getColor(255, 255, 255));
        loadObject("MidnightThemeSB0SD0", "-16777216");
        loadObject("MidnightThemeSB0SD1", "-16777216");
        loadObject("MidnightThemeSB0SD2", "-16777216");
        loadObject("MidnightThemeSB0SD3", "-16777216");
        loadObject("MidnightThemeSB1SD0", "-16777216");
        loadObject("MidnightThemeSB1SD1", "-16777216");
        loadObject("MidnightThemeSB1SD2", "-16777216");
        loadObject("MidnightThemeSB1SD3", "-16777216");

        loadObject("MidnightThemeSTATICB1", getColor(0, 0, 255));
        loadObject("MidnightThemeSTATICB2", getColor(255, 0, 0));
        loadObject("MidnightThemeSTATICB3", getColor(0, 255, 0));
        loadObject("MidnightThemeSTATICB4", getColor(255, 255, 0));

        loadObject("MidnightThemeSTATICF1", getColor(255, 255, 255));
        loadObject("MidnightThemeSTATICF2", getColor(255, 255, 255));
        loadObject("MidnightThemeSTATICF3", getColor(0, 0, 0));
        loadObject("MidnightThemeSTATICF4", getColor(0, 0, 0));
        //----------------------------------------------------------------------------------------------
        //Rentazo Theme Scheme-----------------------------------------------------
        loadObject("RentazoTheme", "BG" + " BG1" + " FG" + " UP" + " DOWN" + " SAME" + " HILITE" + " MAJORGRID" + " MINORGRID" + " GRADIENT" + " QWGRID" + " QQGRID" + " BORDER" + " HBG" + " HFG" + " BID" + " ASK" + " DATEDIVIDERS" + " INTHEMONEY" + " SB0" + " SB1" + " SB0SD0" + " SB0SD1" + " SB0SD2" + " SB0SD3" + " SB1SD0" + " SB1SD1" + " SB1SD2" + " SB1SD3" + " STATICB1" + " STATICB2" + " STATICB3" + " STATICB4" + " STATICF1" + " STATICF2" + " STATICF3" + " STATICF4");
        // RentazoTheme and BlueDuskTheme share HILITE, INTHEMONEY, BORDER and GRADIENT. A change
        // meant for both has to be made in both blocks.
        loadObject("RentazoThemeTitle", "Theme: Rentazo");
        // FG white over BG getColor(16, 16, 16); UP and BID are (0, 180, 40) and DOWN and ASK are
        // (200, 0, 0), the same calls Charcoal and Denim use.
        loadObject("RentazoThemeFG", getColor(255, 255, 255));
        loadObject("RentazoThemeBG", getColor(16, 16, 16));
        loadObject("NeovestThemeBG1", getColor(9, 23, 38));
        loadObject("RentazoThemeUP", getColor(0, 180, 40));
        loadObject("RentazoThemeDOWN", getColor(200, 0, 0));

        loadObject("RentazoThemeSAME", getColor(255, 220, 0));
        loadObject("RentazoThemeHILITE", getColor(0, 127, 255));
        loadObject("RentazoThemeBID", getColor(0, 180, 40));
        loadObject("RentazoThemeASK", getColor(200, 0, 0));
        loadObject("RentazoThemeHBG", getColor(220, 220, 220));
        loadObject("RentazoThemeHFG", getColor(255, 255, 255));
        loadObject("RentazoThemeINTHEMONEY", getColor(18, 90, 163));
        // DATEDIVIDERS, QWGRID and QQGRID match Midnight's getColor(60, 70, 94) exactly, so
        // changing one scheme's divider color leaves the other unchanged.
        loadObject("RentazoThemeDATEDIVIDERS", getColor(60, 70, 94));
        loadObject("RentazoThemeQWGRID", getColor(60, 70, 94));
        loadObject("RentazoThemeQQGRID", getColor(60, 70, 94));
        loadObject("RentazoThemeMAJORGRID", getColor(128, 128, 128));

        loadObject("RentazoThemeMINORGRID", getColor(128, 128, 128));
        loadObject("RentazoThemeBORDER", getColor(71, 125, 179));
        loadObject("RentazoThemeGRADIENT", getColor(16, 72, 128));
        loadObject("NeovestThemeSB0", getColor(255, 255, 255));
        loadObject("NeovestThemeSB1", getColor(255, 255, 255));
        loadObject("NeovestThemeSB0SD0", "-16777216");
        loadObject("NeovestThemeSB0SD1", "-16777216");
        loadObject("NeovestThemeSB0SD2", "-16777216");
        loadObject("NeovestThemeSB0SD3", "-16777216");
        loadObject("NeovestThemeSB1SD0", "-16777216");
        loadObject("NeovestThemeSB1SD1", "-16777216");
        loadObject("NeovestThemeSB1SD2", "-16777216");
        loadObject("NeovestThemeSB1SD3", "-16777216");

        loadObject("NeovestThemeSTATICB1", getColor(0, 0, 255));
        loadObject("NeovestThemeSTATICB2", getColor(255, 0, 0));
        loadObject("NeovestThemeSTATICB3", getColor(0, 255, 0));
        loadObject("NeovestThemeSTATICB4", getColor(255, 255, 0));

        loadObject("NeovestThemeSTATICF1", getColor(255, 255, 255));
        loadObject("NeovestThemeSTATICF2", getColor(255, 255, 255));
        loadObject("NeovestThemeSTATICF3", getColor(0, 0, 0));
        loadObject("NeovestThemeSTATICF4", getColor(0, 0, 0));

        //----------------------------------------------------------------------------------------------
        //BlueDusk Theme Scheme-----------------------------------------------------
        loadObject("BlueDuskTheme",//all the fields this theme overrides, including the grid visibility flags
        "BG" + " BG1" + " FG" + " UP" + " DOWN" + " SAME" + " HILITE" + " MAJORGRID" + " MINORGRID" + " GRADIENT" + " BORDER" + " HBG" + " HFG" + " BID" + " ASK" + " QWGRID" + " QQGRID" + " SHOWQQGRID" + " SHOWQWHGRID" + " SHOWQWVGRID" + " DATEDIVIDERS" + " INTHEMONEY" + " SB0" + " SB1" + " SB0SD0" + " SB0SD1" + " SB0SD2" + " SB0SD3" + " SB1SD0" + " SB1SD1" + " SB1SD2" + " SB1SD3" + " STATICB1" + " STATICB2" + " STATICB3" + " STATICB4" + " STATICF1" + " STATICF2" + " STATICF3" + " STATICF4");
        // BlueDusk's field list has 40 suffixes instead of 37, because it adds three SHOW flags,
        // and lists QWGRID and QQGRID after ASK rather than after GRADIENT. Each suffix in the
        // list has a matching entry in this block.
        loadObject("BlueDuskThemeTitle", "Theme: Blue Dusk");
        loadObject("BlueDuskThemeFG", getColor(255, 255, 255));
        loadObject("BlueDuskThemeBG", getColor(24, 45, 60));
        loadObject("BlueDuskThemeBG1", getColor(20, 38, 50));
        // UP getColor(83, 196, 30) and DOWN getColor(240, 20, 0) are unique to this block; the BID
        // and ASK lines below do not follow them.
        loadObject("BlueDuskThemeUP", getColor(83, 196, 30));
        loadObject("BlueDuskThemeDOWN", getColor(240, 20, 0));

        loadObject("BlueDuskThemeSAME", getColor(255, 220, 0));
        loadObject("BlueDuskThemeHILITE", getColor(0, 127, 255));
        // BID and ASK here are not the same values as UP and DOWN, unlike the other theme schemes.
        // They match the BID and ASK values of RentazoTheme.
        loadObject("BlueDuskThemeBID", getColor(0, 180, 40));
        loadObject("BlueDuskThemeASK", getColor(200, 0, 0));
        loadObject("BlueDuskThemeHBG", getColor(220, 220, 220));
        loadObject("BlueDuskThemeHFG", getColor(255, 255, 255));
        loadObject("BlueDuskThemeINTHEMONEY", getColor(18, 90, 163));
        // getColor(52, 73, 89) is shared by DATEDIVIDERS, QWGRID and QQGRID and appears in no
        // other block.
        loadObject("BlueDuskThemeDATEDIVIDERS", getColor(52, 73, 89));
        loadObject("BlueDuskThemeQWGRID", getColor(52, 73, 89));
        loadObject("BlueDuskThemeQQGRID", getColor(52, 73, 89));
        // These three values are Boolean objects rather than strings, so the table holds values of
        // mixed types. Only this block loads SHOW keys, and only its field list names them.
        loadObject("BlueDuskThemeSHOWQQGRID", Boolean.TRUE);
        loadObject("BlueDuskThemeSHOWQWHGRID", Boolean.TRUE);
        loadObject("BlueDuskThemeSHOWQWVGRID", Boolean.TRUE);
        loadObject("BlueDuskThemeMAJORGRID", getColor(128, 128, 128));

        loadObject("BlueDuskThemeMINORGRID", getColor(128, 128, 128));
        loadObject("BlueDuskThemeBORDER", getColor(71, 125, 179));
        loadObject("BlueDuskThemeGRADIENT", getColor(16, 72, 128));
        loadObject("BlueDuskThemeSB0", getColor(255, 255, 255));
        loadObject("BlueDuskThemeSB1", getColor(255, 255, 255));
        loadObject("BlueDuskThemeSB0SD0", "-16777216");
        loadObject("BlueDuskThemeSB0SD1", "-16777216");
        loadObject("BlueDuskThemeSB0SD2", "-16777216");
        loadObject("BlueDuskThemeSB0SD3", "-16777216");
        loadObject("BlueDuskThemeSB1SD0", "-16777216");
        loadObject("BlueDuskThemeSB1SD1", "-16777216");
        loadObject("BlueDuskThemeSB1SD2", "-16777216");
        loadObject("BlueDuskThemeSB1SD3", "-16777216");

        loadObject("BlueDuskThemeSTATICB1", getColor(0, 0, 255));
        loadObject("BlueDuskThemeSTATICB2", getColor(255, 0, 0));
        loadObject("BlueDuskThemeSTATICB3", getColor(0, 255, 0));
        loadObject("BlueDuskThemeSTATICB4", getColor(255, 255, 0));

        loadObject("BlueDuskThemeSTATICF1", getColor(255, 255, 255));
        loadObject("BlueDuskThemeSTATICF2", getColor(255, 255, 255));
        loadObject("BlueDuskThemeSTATICF3", getColor(0, 0, 0));
        loadObject("BlueDuskThemeSTATICF4", getColor(0, 0, 0));
        //----------------------------------------------------------------------------------------------
        //Nimbus Theme Scheme-----------------------------------------------------
        loadObject("NimbusTheme", "BG" + " BG1" + " FG" + " UP" + " DOWN" + " SAME" + " HILITE" + " MAJORGRID" + " MINORGRID" + " GRADIENT" + " QWGRID" + " QQGRID" + " BORDER" + " HBG" + " HFG" + " BID" + " ASK" + " DATEDIVIDERS" + " INTHEMONEY" + " SB0" + " SB1" + " SB0SD0" + " SB0SD1" + " SB0SD2" + " SB0SD3" + " SB1SD0" + " SB1SD1" + " SB1SD2" + " SB1SD3" + " STATICB1" + " STATICB2" + " STATICB3" + " STATICB4" + " STATICF1" + " STATICF2" + " STATICF3" + " STATICF4");
        // BG and BG1 are both getColor(188, 202, 214), and SAME is getColor(85, 114, 138), a muted
        // blue rather than yellow.
        loadObject("NimbusThemeTitle", "Theme: Nimbus");
        loadObject("NimbusThemeFG", getColor(0, 0, 0));
        loadObject("NimbusThemeBG", getColor(188, 202, 214));
        loadObject("NimbusThemeBG1", getColor(188, 202, 214));
        loadObject("NimbusThemeUP", getColor(30, 100, 0));
        loadObject("NimbusThemeDOWN", getColor(160, 20, 0));

        loadObject("NimbusThemeSAME", getColor(85, 114, 138));
        loadObject("NimbusThemeHILITE", getColor(0, 100, 255));
        loadObject("NimbusThemeBID", getColor(30, 100, 0));
        loadObject("NimbusThemeASK", getColor(160, 20, 0));
        loadObject("NimbusThemeHBG", getColor(220, 220, 220));
        loadObject("NimbusThemeHFG", getColor(0, 0, 0));
        loadObject("NimbusThemeINTHEMONEY", getColor(107, 146, 180));
        loadObject("NimbusThemeDATEDIVIDERS", getColor(48, 80, 120));
        loadObject("NimbusThemeQWGRID", getColor(48, 80, 120));
        loadObject("NimbusThemeQQGRID", getColor(48, 80, 120));

        loadObject("NimbusThemeMAJORGRID", getColor(128, 128, 128));
        loadObject("NimbusThemeMINORGRID", getColor(128, 128, 128));
        loadObject("NimbusThemeBORDER", getColor(0, 0, 0));
        // GRADIENT getColor(111, 147, 180) is close to, but not equal to, this block's INTHEMONEY,
        // getColor(107, 146, 180); they are separate entries and can be tuned apart.
        loadObject("NimbusThemeGRADIENT", getColor(111, 147, 180));

        loadObject("NimbusThemeSB0", getColor(0, 0, 0));
        loadObject("NimbusThemeSB1", getColor(0, 0, 0));
        loadObject("NimbusThemeSB0SD0", "-16777216");
        loadObject("NimbusThemeSB0SD1", "-16777216");
        loadObject("NimbusThemeSB0SD2", "-16777216");
        loadObject("NimbusThemeSB0SD3", "-16777216");
        loadObject("NimbusThemeSB1SD0", "-16777216");
        loadObject("NimbusThemeSB1SD1", "-16777216");
        loadObject("NimbusThemeSB1SD2", "-16777216");
        loadObject("NimbusThemeSB1SD3", "-16777216");

        loadObject("NimbusThemeSTATICB1", getColor(0, 0, 255));
        loadObject("NimbusThemeSTATICB2", getColor(255, 0, 0));
        loadObject("NimbusThemeSTATICB3", getColor(0, 255, 0));
        loadObject("NimbusThemeSTATICB4", getColor(255, 255, 0));

        loadObject("NimbusThemeSTATICF1", getColor(255, 255, 255));
        loadObject("NimbusThemeSTATICF2", getColor(255, 255, 255));
        loadObject("NimbusThemeSTATICF3", getColor(0, 0, 0));
        loadObject("NimbusThemeSTATICF4", getColor(0, 0, 0));
        //----------------------------------------------------------------------------------------------
        //Mocha Theme Scheme-----------------------------------------------------
        loadObject("MochaTheme", "BG" + " BG1" + " FG" + " UP" + " DOWN" + " SAME" + " HILITE" + " MAJORGRID" + " MINORGRID" + " GRADIENT" + " QWGRID" + " QQGRID" + " BORDER" + " HBG" + " HFG" + " BID" + " ASK" + " DATEDIVIDERS" + " INTHEMONEY" + " SB0" + " SB1" + " SB0SD0" + " SB0SD1" + " SB0SD2" + " SB0SD3" + " SB1SD0" + " SB1SD1" + " SB1SD2" + " SB1SD3" + " STATICB1" + " STATICB2" + " STATICB3" + " STATICB4" + " STATICF1" + " STATICF2" + " STATICF3" + " STATICF4");
        // Mocha's UP and BID are getColor(20, 100, 0), and its DOWN and ASK are getColor(150, 10,
        // 0). Its darkest greens and reds differ slightly from the (30, 100, 0) and (160, 20, 0)
        // pair used by Graphite, Seafoam, Khaki, Sand and Nimbus.
        loadObject("MochaThemeTitle", "Theme: Mocha");
        loadObject("MochaThemeFG", getColor(0, 0, 0));
        loadObject("MochaThemeBG", getColor(148, 136, 118));
        loadObject("MochaThemeBG1", getColor(168, 157, 141));
        loadObject("MochaThemeUP", getColor(20, 100, 0));
        loadObject("MochaThemeDOWN", getColor(150, 10, 0));

        loadObject("MochaThemeSAME", getColor(0, 0, 0));
        loadObject("MochaThemeHILITE", getColor(0, 102, 255));
        loadObject("MochaThemeBID", getColor(20, 100, 0));
        loadObject("MochaThemeASK", getColor(150, 10, 0));
        loadObject("MochaThemeHBG", getColor(220, 220, 220));
        loadObject("MochaThemeHFG", getColor(0, 0, 0));
        loadObject("MochaThemeINTHEMONEY", getColor(159, 181, 127));
        loadObject("MochaThemeDATEDIVIDERS", getColor(104, 86, 100));
        loadObject("MochaThemeQWGRID", getColor(104, 86, 100));
        loadObject("MochaThemeQQGRID", getColor(104, 86, 100));
        loadObject("MochaThemeMAJORGRID", getColor(128, 128, 128));

        loadObject("MochaThemeMINORGRID", getColor(128, 128, 128));
        loadObject("MochaThemeBORDER", getColor(0, 0, 0));
        // GRADIENT reuses getColor(104, 86, 100), the same call as DATEDIVIDERS, QWGRID and QQGRID
        // in this block.
        loadObject("MochaThemeGRADIENT", getColor(104, 86, 100));

        loadObject("MochaThemeSB0", getColor(0, 0, 0));
        loadObject("MochaThemeSB1", getColor(0, 0, 0));
        loadObject("MochaThemeSB0SD0", "-16777216");
        loadObject("MochaThemeSB0SD1", "-16777216");
        loadObject("MochaThemeSB0SD2", "-16777216");
        loadObject("MochaThemeSB0SD3", "-16777216");
        loadObject("MochaThemeSB1SD0", "-16777216");
        loadObject("MochaThemeSB1SD1", "-16777216");
        loadObject("MochaThemeSB1SD2", "-16777216");
        loadObject("MochaThemeSB1SD3", "-16777216");

        loadObject("MochaThemeSTATICB1", getColor(0, 0, 255));
        loadObject("MochaThemeSTATICB2", getColor(255, 0, 0));
        loadObject("MochaThemeSTATICB3", getColor(0, 255, 0));
        loadObject("MochaThemeSTATICB4", getColor(255, 255, 0));

        loadObject("MochaThemeSTATICF1", getColor(255, 255, 255));
        loadObject("MochaThemeSTATICF2", getColor(255, 255, 255));
        loadObject("MochaThemeSTATICF3", getColor(0, 0, 0));
        loadObject("MochaThemeSTATICF4", getColor(0, 0, 0));
        //----------------------------------------------------------------------------------------------
        //Pesto Theme Scheme-----------------------------------------------------
        loadObject("PestoTheme", "BG" + " BG1" + " FG" + " UP" + " DOWN" + " SAME" + " HILITE" + " MAJORGRID" + " MINORGRID" + " GRADIENT" + " QWGRID" + " QQGRID" + " BORDER" + " HBG" + " HFG" + " BID" + " ASK" + " DATEDIVIDERS" + " INTHEMONEY" + " SB0" + " SB1" + " SB0SD0" + " SB0SD1" + " SB0SD2" + " SB0SD3" + " SB1SD0" + " SB1SD1" + " SB1SD2" + " SB1SD3" + " STATICB1" + " STATICB2" + " STATICB3" + " STATICB4" + " STATICF1" + " STATICF2" + " STATICF3" + " STATICF4");
        // Pesto keeps a dark BG getColor(30, 50, 30) with a white FG, BORDER, SB0 and SB1, while
        // HFG stays black.
        loadObject("PestoThemeTitle", "Theme: Pesto");
        loadObject("PestoThemeFG", getColor(255, 255, 255));
        loadObject("PestoThemeBG", getColor(30, 50, 30));
        loadObject("PestoThemeBG1", getColor(36, 59, 36));
        loadObject("PestoThemeUP", getColor(40, 180, 0));
        loadObject("PestoThemeDOWN", getColor(220, 40, 0));

        loadObject("PestoThemeSAME", getColor(216, 174, 0));
        loadObject("PestoThemeHILITE", getColor(0, 102, 255));
        loadObject("PestoThemeBID", getColor(40, 180, 0));
        loadObject("PestoThemeASK", getColor(220, 40, 0));
        loadObject("PestoThemeHBG", getColor(220, 220, 220));
        loadObject("PestoThemeHFG", getColor(0, 0, 0));
        loadObject("PestoThemeINTHEMONEY", getColor(93, 147, 82));
        loadObject("PestoThemeDATEDIVIDERS", getColor(70, 110, 70));
        loadObject("PestoThemeQWGRID", getColor(70, 110, 70));
        loadObject("PestoThemeQQGRID", getColor(70, 110, 70));
        loadObject("PestoThemeMAJORGRID", getColor(165, 179, 157));

        loadObject("PestoThemeMINORGRID", getColor(165, 179, 157));
        loadObject("PestoThemeBORDER", getColor(255, 255, 255));
        loadObject("PestoThemeGRADIENT", getColor(115, 150, 105));

        loadObject("PestoThemeSB0", getColor(255, 255, 255));
        loadObject("PestoThemeSB1", getColor(255, 255, 255));
        loadObject("PestoThemeSB0SD0", "-16777216");
        loadObject("PestoThemeSB0SD1", "-16777216");
        loadObject("PestoThemeSB0SD2", "-16777216");
        loadObject("PestoThemeSB0SD3", "-16777216");
        loadObject("PestoThemeSB1SD0", "-16777216");
        loadObject("PestoThemeSB1SD1", "-16777216");
        loadObject("PestoThemeSB1SD2", "-16777216");
        loadObject("PestoThemeSB1SD3", "-16777216");

        loadObject("PestoThemeSTATICB1", getColor(0, 0, 255));
        loadObject("PestoThemeSTATICB2", getColor(255, 0, 0));
        loadObject("PestoThemeSTATICB3", getColor(0, 255, 0));
        loadObject("PestoThemeSTATICB4", getColor(255, 255, 0));

        loadObject("PestoThemeSTATICF1", getColor(255, 255, 255));
        loadObject("PestoThemeSTATICF2", getColor(255, 255, 255));
        loadObject("PestoThemeSTATICF3", getColor(0, 0, 0));
        loadObject("PestoThemeSTATICF4", getColor(0, 0, 0));
        //----------------------------------------------------------------------------------------------

        //JPMM Theme Scheme-----------------------------------------------------
        loadObject("JPMMTheme", "BG" + " BG1" + " FG" + " UP" + " DOWN" + " SAME" + " HILITE" + " MAJORGRID" + " MINORGRID" + " GRADIENT" + " QWGRID" + " QQGRID" + " BORDER" + " HBG" + " HFG" + " BID" + " ASK" + " DATEDIVIDERS" + " INTHEMONEY" + " SB0" + " SB1" + " SB0SD0" + " SB0SD1" + " SB0SD2" + " SB0SD3" + " SB1SD0" + " SB1SD1" + " SB1SD2" + " SB1SD3" + " STATICB1" + " STATICB2" + " STATICB3" + " STATICB4" + " STATICF1" + " STATICF2" + " STATICF3" + " STATICF4");
        // Loaded on every call, whatever the test at the top returned; only the scheme list
        // depends on that test. Its values are the same as Glacier's except BG, which is
        // getColor(238, 238, 238) here and getColor(237, 239, 242) there.
        loadObject("JPMMThemeTitle", "Theme: JPMM");
        loadObject("JPMMThemeFG", getColor(32, 32, 32));
        loadObject("JPMMThemeBG", getColor(238, 238, 238));
        loadObject("JPMMThemeBG1", getColor(255, 255, 255));
        loadObject("JPMMThemeUP", getColor(27, 127, 0));
        loadObject("JPMMThemeDOWN", getColor(175, 25, 0));

        loadObject("JPMMThemeSAME", getColor(90, 80, 54));
        loadObject("JPMMThemeHILITE", getColor(1, 107, 196));
        loadObject("JPMMThemeBID", getColor(27, 127, 0));
        loadObject("JPMMThemeASK", getColor(175, 25, 0));
        loadObject("JPMMThemeHBG", getColor(220, 220, 220));
        loadObject("JPMMThemeHFG", getColor(255, 255, 255));
        loadObject("JPMMThemeINTHEMONEY", getColor(110, 157, 204));
        // DATEDIVIDERS equals HILITE, getColor(1, 107, 196), stored as "-16684092"; QWGRID and
        // QQGRID use the separate getColor(60, 70, 94).
        loadObject("JPMMThemeDATEDIVIDERS", getColor(1, 107, 196));
        loadObject("JPMMThemeQWGRID", getColor(60, 70, 94));
        loadObject("JPMMThemeQQGRID", getColor(60, 70, 94));
        loadObject("JPMMThemeMAJORGRID", getColor(80, 80, 80));

        loadObject("JPMMThemeMINORGRID", getColor(80, 80, 80));
        loadObject("JPMMThemeBORDER", getColor(44, 116, 153));
        loadObject("JPMMThemeGRADIENT", getColor(102, 156, 183));

        loadObject("JPMMThemeSB0", getColor(0, 0, 0));
        loadObject("JPMMThemeSB1", getColor(0, 0, 0));
        loadObject("JPMMThemeSB0SD0", "-16777216");
        loadObject("JPMMThemeSB0SD1", "-16777216");
        loadObject("JPMMThemeSB0SD2", "-16777216");
        loadObject("JPMMThemeSB0SD3", "-16777216");
        loadObject("JPMMThemeSB1SD0", "-16777216");
        loadObject("JPMMThemeSB1SD1", "-16777216");
        loadObject("JPMMThemeSB1SD2", "-16777216");
        loadObject("JPMMThemeSB1SD3", "-16777216");

        loadObject("JPMMThemeSTATICB1", getColor(0, 0, 255));
        loadObject("JPMMThemeSTATICB2", getColor(255, 0, 0));
        loadObject("JPMMThemeSTATICB3", getColor(0, 255, 0));
        loadObject("JPMMThemeSTATICB4", getColor(255, 255, 0));

        loadObject("JPMMThemeSTATICF1", getColor(255, 255, 255));
        loadObject("JPMMThemeSTATICF2", getColor(255, 255, 255));
        loadObject("JPMMThemeSTATICF3", getColor(0, 0, 0));
        loadObject("JPMMThemeSTATICF4", getColor(0, 0, 0));

        //----------------------------------------------------------------------------------------------

        //Glacier Theme Scheme-----------------------------------------------------
        loadObject("GlacierTheme", "BG" + " BG1" + " FG" + " UP" + " DOWN" + " SAME" + " HILITE" + " MAJORGRID" + " MINORGRID" + " GRADIENT" + " QWGRID" + " QQGRID" + " BORDER" + " HBG" + " HFG" + " BID" + " ASK" + " DATEDIVIDERS" + " INTHEMONEY" + " SB0" + " SB1" + " SB0SD0" + " SB0SD1" + " SB0SD2" + " SB0SD3" + " SB1SD0" + " SB1SD1" + " SB1SD2" + " SB1SD3" + " STATICB1" + " STATICB2" + " STATICB3" + " STATICB4" + " STATICF1" + " STATICF2" + " STATICF3" + " STATICF4");
        // Glacier repeats every JPMM value except BG, so a change meant for both blocks has to be
        // made in each.
        loadObject("GlacierThemeTitle", "Theme: Glacier");
        loadObject("GlacierThemeFG", getColor(32, 32, 32));
        loadObject("GlacierThemeBG", getColor(237, 239, 242));
        loadObject("GlacierThemeBG1", getColor(255, 255, 255));
        loadObject("GlacierThemeUP", getColor(27, 127, 0));
        loadObject("GlacierThemeDOWN", getColor(175, 25, 0));

        loadObject("GlacierThemeSAME", getColor(90, 80, 54));
        loadObject("GlacierThemeHILITE", getColor(1, 107, 196));
        loadObject("GlacierThemeBID", getColor(27, 127, 0));
        loadObject("GlacierThemeASK", getColor(175, 25, 0));
        loadObject("GlacierThemeHBG", getColor(220, 220, 220));
        loadObject("GlacierThemeHFG", getColor(255, 255, 255));
        loadObject("GlacierThemeINTHEMONEY", getColor(110, 157, 204));
        loadObject("GlacierThemeDATEDIVIDERS", getColor(1, 107, 196));
        loadObject("GlacierThemeQWGRID", getColor(60, 70, 94));
        loadObject("GlacierThemeQQGRID", getColor(60, 70, 94));
        loadObject("GlacierThemeMAJORGRID", getColor(80, 80, 80));

        loadObject("GlacierThemeMINORGRID", getColor(80, 80, 80));
        // BORDER getColor(44, 116, 153) and GRADIENT getColor(102, 156, 183) are the same calls as
        // in JPMM.
        loadObject("GlacierThemeBORDER", getColor(44, 116, 153));
        loadObject("GlacierThemeGRADIENT", getColor(102, 156, 183));

        loadObject("GlacierThemeSB0", getColor(0, 0, 0));
        loadObject("GlacierThemeSB1", getColor(0, 0, 0));
        loadObject("GlacierThemeSB0SD0", "-16777216");
        loadObject("GlacierThemeSB0SD1", "-16777216");
        loadObject("GlacierThemeSB0SD2", "-16777216");
        loadObject("GlacierThemeSB0SD3", "-16777216");
        loadObject("GlacierThemeSB1SD0", "-16777216");
        loadObject("GlacierThemeSB1SD1", "-16777216");
        loadObject("GlacierThemeSB1SD2", "-16777216");
        loadObject("GlacierThemeSB1SD3", "-16777216");

        loadObject("GlacierThemeSTATICB1", getColor(0, 0, 255));
        loadObject("GlacierThemeSTATICB2", getColor(255, 0, 0));
        loadObject("GlacierThemeSTATICB3", getColor(0, 255, 0));
        loadObject("GlacierThemeSTATICB4", getColor(255, 255, 0));

        loadObject("GlacierThemeSTATICF1", getColor(255, 255, 255));
        loadObject("GlacierThemeSTATICF2", getColor(255, 255, 255));
        loadObject("GlacierThemeSTATICF3", getColor(0, 0, 0));
        loadObject("GlacierThemeSTATICF4", getColor(0, 0, 0));
    }

    // Returns the opaque ARGB value of the given RGB components as a decimal string.
    public static String getColor(int r, int g, int b)
    {
        // new Color(r, g, b) sets alpha to 255, so results run from "-16777216" for (0, 0, 0) to
        // "-1" for (255, 255, 255) and are never positive. A component outside 0 to 255 makes the
        // Color constructor throw IllegalArgumentException, which would stop loadObjects before
        // the calls that follow. For example, getColor(220, 220, 220) is 0xFFDCDCDC, returned as
        // "-2302756".
        return Integer.toString(new Color(r, g, b).getRGB());
    }

}
