package com.rentazo.fa.view.oe.pairsNew;

import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.algo.pairs.AlgoParameterDataPairsXml;
import com.rentazo.fa.data.oe.algo.pairs.AlgoStrategyPairsXml;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsConstants;
import com.rentazo.fa.view.LinkButtonChangedListener;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.algo.fixatdl.AlgoStrategyViewPairsXml;
import java.awt.Container;
import java.util.regex.Pattern;
import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.ChangeListener;

public class PairsTicket extends View implements PairsViewID,
    NSymbolChangedListener,
    LinkedComponent,
    PairsConstants,
    LinkButtonChangedListener,
    ChangeListener {

    private AlgoStrategyPairsXml        algoStrategy        = null;
    private AlgoDestination             algoDestination     = null;
    private AlgoStrategyViewPairsXml    algoStrategyView    = null;

    // Shows a dialog with an example of the fields accepted by the SDK / import
    // for the current destination, strategy and leg parameters.
    public void generateExampleImportTemplate() {
        // Empty defaults let the dialog show with blank values when there is no destination or no
        // real strategy.
        String  destination     = "";
        String  strategy        = "";
        String  parameters[]    = new String[0];
        String  leg1Parameters[] = new String[0];
        String  leg2Parameters[] = new String[0];

        String  parameterStr    = null;
        String  parameter1Str   = null;
        String  parameter2Str   = null;

        if (algoDestination != null) {
            destination = algoDestination.getName();
        }
        if (algoStrategy != null && !algoStrategy.isNoneStrategy()) {
            strategy = algoStrategy.getName(); 
            // The view is saved into the strategy and the setup/unwind value is set before the
            // parameter data is read, so the example strings are built from that state. This
            // relies on algoStrategyView being set whenever a strategy is.
            algoStrategyView.saveToStrategy();
            algoStrategy.setSetupUnwindParameterValue(isSetup());
            AlgoParameterDataPairsXml   algoParms = (AlgoParameterDataPairsXml)algoStrategy.getAlgoParameterData();
            parameterStr = algoParms.getExamplePipedImportString();
            if (parameterStr != null && !parameterStr.isEmpty()) {
                // The separator is quoted because split takes a regex, and a bare "|" means an
                // alternation of empty patterns, which would split between every character.
                parameters  = parameterStr.split(Pattern.quote("|"));
            }

            // Legs are indexed 0 and 1 here and shown as Leg 1 and Leg 2.
            parameter1Str = algoParms.getLegExamplePipedImportString(0, getLegSide(0));
            if (parameter1Str != null && !parameter1Str.isEmpty()) {
                leg1Parameters  = parameter1Str.split(Pattern.quote("|"));
            }

            parameter2Str = algoParms.getLegExamplePipedImportString(1, getLegSide(1));
            if (parameter2Str != null && !parameter2Str.isEmpty()) {
                leg2Parameters  = parameter2Str.split(Pattern.quote("|"));
            }
        }

        StringBuilder textAreaBuilder = new StringBuilder();

        textAreaBuilder.append("Destination").append(" = ").append(destination).append("\n");
        textAreaBuilder.append("Broker Strategy").append(" = ").append(strategy).append("\n");
        appendExampleParameters("Algo Parameters", textAreaBuilder, parameters);
        appendExampleParameters("Leg 1 Algo Parameters", textAreaBuilder, leg1Parameters);
        appendExampleParameters("Leg 2 Algo Parameters", textAreaBuilder, leg2Parameters);
        textAreaBuilder.append("\n");
        appendExampleNotesAndHints(textAreaBuilder);
        textAreaBuilder.append("\n");
        
        // Rows are one per parameter plus 15 for headings and notes, so 4, 3 and 3 parameters give
        // 25 rows. Empty entries, which are skipped when printing, still count.
        JTextArea area = new JTextArea(parameters.length + leg1Parameters.length + leg2Parameters.length + 15, 80);
        area.setLineWrap(false);
        area.append(textAreaBuilder.toString());
        area.append("\n");
        // The caret is moved to the start so the scroll pane opens at the top.
        area.setCaretPosition(0);
        area.setFont(LAFSettings.getThemeFont());

        JScrollPane scrollpane = new JScrollPane(area);
        if (LAFSettings.isNimbusLookAndFeel()) {
            scrollpane.setBorder(BorderFactory.createLineBorder(LAFSettings.getWindowBorderColor()));
        }

        Container   parent  = getParentILFrame(this).getFrame();
        JOptionPane.showMessageDialog(parent, scrollpane, 
                                  "Example SDK/Import Fields", JOptionPane.PLAIN_MESSAGE);        
    }

    // Appends the non-empty parameters of one section, leaving out the setup/unwind parameter.
    private void appendExampleParameters(String sectionTitle, StringBuilder builder, String[] parameters) {
        String setupUnwindParm = algoStrategy != null ? algoStrategy.getSetupUnwindParameterName() : null;

        // An empty name is treated as absent because every string starts with "", which would
        // otherwise drop every parameter.
        if (setupUnwindParm != null && setupUnwindParm.isEmpty()) {
            setupUnwindParm = null;
        }

        builder.append(sectionTitle).append("\n");

        for (String parm : parameters) {
            parm = parm.trim();
            // This is a prefix match, so any parameter whose text begins with the setup/unwind
            // name is also left out.
            if (setupUnwindParm == null || !parm.startsWith(setupUnwindParm)) {
                if (!parm.isEmpty()) {
                    builder.append("     ").append(parm).append("\n");
                }
            }
        }        
    }

    protected void appendExampleNotesAndHints(StringBuilder builder) {
        builder.append("Notes and Hints").append("\n");
        builder.append("========================================================================").append("\n");
        builder.append("You can use Bloomberg symbols to avoid conflicts for symbols on multiple exchanges.").append("\n");
        builder.append("Caution - The algo Parameter names are the internal names and may not match the display label.").append("\n");

        builder.append("For strategies with a Start time, you may also specify values like \"Now\" or \"Now;+;5\"").
                  append("\n");

        builder.append("For strategies with an End time, you may also specify values like \"Close\" or \"Close;-;2\"").
                  append("\n");
    }
}
