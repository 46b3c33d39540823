/*
 * Shows one company's FX pricing limits: a company picker, a limits area with a daily volume
 * spinner and banded mark-up spinners, and a tiers panel below. setCompanies picks the mode.
 * Several companies are sorted into a combo box, and a single company is shown in a fixed label.
 * Either way it then calls setCompany, which records the company on the shared FXPricingView and
 * spreads its tier message across the limits and tiers panels. Trade updates arrive through
 * handleVolumeUpdate and refresh only the current-volume field. The combo's listener is attached
 * only in multi-company mode and detached before the combo is emptied.
 */
package com.rentazo.fa.view.oe.fx.pricing;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldMessage;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.msg.FxTrading.Ccy;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

class CompanyPanel extends JPanel {

    private static final String MAXIMUM_DAILY_GROSS_VOLUME = "Maximum Daily Gross Volume: ";

    private static final String USD = "USD";

    private static final String CURRENT_VOLUME = "Current Volume: ";

    private static final String COMPANY_LABEL = "Company: ";

    public static final String LO_BOUNDARY_LABEL = "Lo $ Band";

    public static final String HI_BOUNDARY_LABEL = "Hi $ Band";

    public final String DELIM = "~";

    private static final String GREATER_OR_EQUAL = ">=";

    private static final String LESS = "<";

    private static final String HIGH_PCT = "High (%)";

    private static final String MID_PCT = "Middle (%)";

    private static final String LOW_PCT = "Low (%)";

    private static final String MAXIMUM_MARK_UPS = "Maximum Mark-ups";

    public static final Double MAX_TXN_MIN = 0.0d;

    public static final Double MAX_TXN_MAX = 5000000d;

    public static final Double MAX_TXN_STEP = 1000d;

    public static final Double MAX_TXN_INIT = 0.0d;

    /**
     * Volume spinner range is 0 to 50,000,000 in steps of 10,000, starting at 0.
     */
    public static final Double MAX_VOL_MIN = 0.0d;

    public static final Double MAX_VOL_MAX = 50000000d;

    public static final Double MAX_VOL_STEP = 10000d;

    public static final Double MAX_VOL_INIT = 0.0d;

    /**
     * Low band spinner range is 0 to 5,000,000 in steps of 1,000.
     */
    public static final Double LO_BAND_MIN = 0.0d;

    public static final Double LO_BAND_MAX = 5000000d;

    public static final Double LO_BAND_STEP = 1000d;

    public static final Double LO_BAND_INIT = 0.0d;

    /**
     * The high band shares the low band's upper bound of 5,000,000 but steps by 10,000, so one
     * arrow click moves it ten times as far.
     */
    public static final Double HI_BAND_MIN = 0.0d;

    public static final Double HI_BAND_MAX = 5000000d;

    public static final Double HI_BAND_STEP = 10000d;

    public static final Double HI_BAND_INIT = 0.0d;

    /**
     * Each of the three mark-up spinners runs from 0 to 10 in steps of 0.05, so 200 clicks cover
     * the whole range.
     */
    public static final Double PCT_MARKUP_MIN = 0.0d;

    public static final Double PCT_MARKUP_MAX = 10.0d;

    public static final Double PCT_MARKUP_STEP = .05d;

    public static final Double PCT_MARKUP_INIT = 0.0d;

    /**
     * Shared with PricingTiersPanel and used to record the company currently shown;
     * handleVolumeUpdate reads it back in single-company mode.
     */
    FXPricingView view;

    /**
     * Filled only when more than one company is loaded; handleVolumeUpdate uses its item count to
     * tell the two modes apart.
     */
    JComboBox<Company> cboCompanies = new JComboBox<Company>();

    /**
     * Takes the combo's place in companyIdPanel when exactly one company is loaded.
     */
    JLabel lblCompany = new JLabel();

    CompanyLimitsPanel limitsPanel;

    PricingTiersPanel tiersPanel;

    JPanel companyIdPanel;

    /**
     * Created once in the constructor and kept in a field so the same instance can be attached and
     * later removed as the mode changes.
     */
    ActionListener cboListener;

    /**
     * Suffix that keeps the tiers panel's saved settings apart from the caller's; a layout name of
     * "A" is stored as "A.company".
     */
    private static final String LID = ".company";

    public CompanyPanel(FXPricingView view) {
        super();

        this.view = view;

        // The combo is placed first; setCompanies swaps it for the label when only one company
        // exists.
        companyIdPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        companyIdPanel.add(new JLabel(COMPANY_LABEL));
        companyIdPanel.add(cboCompanies);

        // A light gray line with 3 by 6 pixels of padding frames the single company name.
        lblCompany.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.lightGray, 1),
                BorderFactory.createEmptyBorder(3, 6, 3, 6)));

        limitsPanel = new CompanyLimitsPanel();
        tiersPanel = new PricingTiersPanel(view);

        JPanel topPanel = new JPanel(new BorderLayout());
        topPanel.add(companyIdPanel, BorderLayout.NORTH);
        topPanel.add(limitsPanel, BorderLayout.CENTER);

        setLayout(new BorderLayout());
        add(topPanel, BorderLayout.NORTH);
        add(tiersPanel, BorderLayout.CENTER);

        // Not attached here; setCompanies attaches it only after the combo model is filled.
        cboListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Company company = (Company) cboCompanies.getSelectedItem();
                Log.put(this, 4L, company.hashCode() + " cboCompanies selection " + company);
                setCompany(company);
            }
        };
    }

    /**
     * Set the entire collection of companies on the panel
     * 
     * @param companies a list of Company objects
     */
    public void setCompanies(List<Company> companies) {
        // An empty list leaves the panel exactly as it was, including any company already shown.
        if (companies.size() == 0) {
            return;
        }
        if (companies.size() > 1) {
            // Sorts the caller's list in place, so index 0 is the first company in Company's
            // natural order and becomes the initial one shown.
            Collections.sort(companies);
            // Removing a component that is not in the panel does nothing, so this swap works from
            // either previous mode.
            companyIdPanel.remove(lblCompany);
            companyIdPanel.add(cboCompanies);

            Company[] array = new Company[companies.size()];
            cboCompanies.setModel(new DefaultComboBoxModel<Company>(companies.toArray(array)));
            // Attached only after the new model is installed, so installing it does not call
            // setCompany; setCompany is called directly below instead.
            cboCompanies.addActionListener(cboListener);
            cboCompanies.setSelectedItem(companies.get(0).toString());
            setCompany(companies.get(0));
        }

        else {
            // Single-company mode: the label replaces the combo, and the combo is then emptied.
            companyIdPanel.remove(cboCompanies);
            companyIdPanel.add(lblCompany);
            lblCompany.setText(companies.get(0).toString());
            setCompany(companies.get(0));
            // The listener must go before removeAllItems, because emptying the combo changes its
            // selection and would otherwise run the listener with no selected company.
            cboCompanies.removeActionListener(cboListener);
            cboCompanies.removeAllItems();
        }
    }

    /**
     * Records the company on the view, then fills the panels from its tier message without
     * resetting them first; a company with no tier message only updates the view's current
     * company.
     */
    public void setCompany(Company company) {
        view.setCurrentCompany(company);

        // Update the panel for the selected company
        if (company.getTierMsg() != null) {

            // Fields 1295 and 1296 are each optional; a missing value leaves the matching spinner
            // or text field unchanged.
            Double maxVol = company.getTierMsg().getDoubleValue(1295);
            if (maxVol != null) {
                setVolumeLimit(maxVol);
            }

            Double currVol = company.getTierMsg().getDoubleValue(1296);
            if (currVol != null) {
                setCurrentVolume(currVol);
            }

            // Each nested message is one tier. The tier named MAX carries the band and mark-up
            // limits as a "~" string in field 1289, and every other tier becomes a row in the
            // tiers panel, in message order.
            for (Iterator<Object> it = company.getTierMsg().getFields(OEFieldMessage.class); it.hasNext();) {
                OEMessage m = ((OEFieldMessage) it.next()).getMessage();
                String tierName = m.getString(1286);
                if (tierName.equals("MAX")) {
                    setLimits(m.getString(1289));
                } else {
                    addTier(m);
                }
            }
            // Called once, after the last addTier of this company.
            tiersPanel.tiersComplete();
        }
    }

    /**
     * clear the panel
     */
    public void clear() {
        // Resets the spinners and current volume to their initial values; the company picker and
        // the view's current company stay as they are.
        limitsPanel.clear();
        tiersPanel.clear();
    }

    /**
     * format the mark-ups and band limits into a "~" delimited string
     * 
     * @return MAX~0.0~loBand~hiBand~loMarkup~midMarkup~hiMarkup
     */
    public String formatLimits() {
        return limitsPanel.formatLimits();
    }

    /**
     * set the value of the maximum volume spinner
     * 
     * @param volumeLimit the maximum permitted daily volume for the company
     */
    public void setVolumeLimit(Double volumeLimit) {
        limitsPanel.setVolumeLimit(volumeLimit);

    }

    /**
     * @return the volume limit value
     */
    public Double getVolumeLimit() {
        return limitsPanel.getVolumeLimit();
    }

    /**
     * set the text value of the current volume field
     * 
     * @param currentVolume the current gross volume traded by the company
     */
    public void setCurrentVolume(Double currentVolume) {
        limitsPanel.setCurrentVolume(currentVolume);
    }

    /**
     * Set the mark up and boundary values
     * 
     * @param tierItemString "~" delimited string of band and mark-up values
     */
    public void setLimits(String tierItemString) {
        limitsPanel.setLimits(tierItemString);
    }

    /**
     * Add a tier
     * 
     * @param tierMsg the message describing the tier
     */
    public void addTier(OEMessage tierMsg) {
        tiersPanel.addTier(tierMsg);
    }

    /**
     * Save persistent attributes
     */
    public void saveLayout(String name, SettingsData layout) {
        // Delegates under name + LID; only the tiers panel has persistent settings here.
        tiersPanel.saveLayout(name + LID, layout);
    }

    /**
     * Restore persistent attributes
     */
    public void loadLayout(String name, SettingsData layout) {
        tiersPanel.loadLayout(name + LID, layout);
    }

    /**
     * Cleanup.
     */
    public void dispose() {
        tiersPanel.dispose();
    }

    /**
     * Update the volume of the selected company in response to the trade
     * 
     * @param companyId Company for which this message will be updated
     * @param msg Update containing the volume and timestamp fields
     */
    @SuppressWarnings("deprecation")
    public void handleVolumeUpdate(long companyId, OEMessage msg) {

        // Both the volume and timestamp fields must be present, otherwise the message is dropped.
        OEField volField = msg.findField(1296);
        OEField timestampField = msg.findField(367);

        if (volField == null || timestampField == null) {
            // An error is logged only when field 25 holds 65315; any other message lacking the
            // fields is ignored silently.
            if (msg.getLongValue(Integer.valueOf(25)).longValue() == 65315L) {
                Log.err(this, "Expecting dOE_FX_COMPANY_CURRENT_VOLUME and iOE_TIMESTAMP in fx trade messages", msg);
            }
            return;
        }

        // Use the company from the combobox
        if (cboCompanies.getItemCount() > 0) {
            // Multi-company mode: every combo entry with a matching id is updated, not only the
            // selected one, but the on-screen figure is refreshed only when that entry has the
            // selected company's name.
            Company selectedCompany = (Company) cboCompanies.getSelectedItem();
            for (int i = 0; i < cboCompanies.getItemCount(); i++) {
                Company comp = cboCompanies.getItemAt(i);
                if (comp.getId() == companyId) {
                    comp.updateCurrentVolume(volField, timestampField);
                    if (comp.isNamed(selectedCompany.getName())) {
                        setCurrentVolume(comp.getCurrentVolume());
                    }

                    Log.put(this, 13L,
                            comp.getName() + " updated with new trading volume: " + volField.getDisplayString());
                }
            }

        }

        // use the company from the single company label
        else {
            // Single-company mode: the view's current company is updated, and the field is
            // refreshed only when updateCurrentVolume returns true.
            if ((view.getCurrentCompany() != null) && (view.getCurrentCompany().getId() == companyId)) {
                if (view.getCurrentCompany().updateCurrentVolume(volField, timestampField)) {
                    setCurrentVolume(view.getCurrentCompany().getCurrentVolume());
                }
            }
        }
    }

    /**
     * Update the panel for a change of the order entry connection
     */
    public void setOEConnected(boolean isOEConnected) {
        Log.put(this, 1L, "oe connected= " + isOEConnected);
        // On disconnect, values are reset and the combo is emptied with its listener detached
        // first so the emptying does not run setCompany; the label is also blanked. The tiers
        // panel is told of the new state in both cases.
        if (!isOEConnected) {
            clear();
            cboCompanies.removeActionListener(cboListener);
            cboCompanies.removeAllItems();
            lblCompany.setText("");
        }
        tiersPanel.setOEConnected(isOEConnected);
    }

    /**
     * Panel on which the mark-ups and gross trading volume limit are edited
     */
    class CompanyLimitsPanel extends JPanel {

        JSpinner loMarkup;

        JSpinner loBand;

        JSpinner midMarkup;

        JSpinner hiBand;

        JSpinner hiMarkup;

        /**
         * Built inline with the volume range; the other spinners are built in the constructor.
         */
        JSpinner maxVolume = new JSpinner(new SpinnerNumberModel(MAX_VOL_INIT, MAX_VOL_MIN, MAX_VOL_MAX, MAX_VOL_STEP));

        /**
         * Display only: disabled in the constructor and written by setCurrentVolume as a
         * USD-formatted amount.
         */
        JTextField currentVolume = new JTextField(12);

        public CompanyLimitsPanel() {

            currentVolume.setEnabled(false);

            loMarkup = new JSpinner(new SpinnerNumberModel(PCT_MARKUP_INIT, PCT_MARKUP_MIN, PCT_MARKUP_MAX,
                    PCT_MARKUP_STEP));
            loBand = new JSpinner(new SpinnerNumberModel(LO_BAND_INIT, LO_BAND_MIN, LO_BAND_MAX, LO_BAND_STEP));
            midMarkup = new JSpinner(new SpinnerNumberModel(PCT_MARKUP_INIT, PCT_MARKUP_MIN, PCT_MARKUP_MAX,
                    PCT_MARKUP_STEP));
            hiBand = new JSpinner(new SpinnerNumberModel(HI_BAND_INIT, HI_BAND_MIN, HI_BAND_MAX, HI_BAND_STEP));
            hiMarkup = new JSpinner(new SpinnerNumberModel(PCT_MARKUP_INIT, PCT_MARKUP_MIN, PCT_MARKUP_MAX,
                    PCT_MARKUP_STEP));

            JPanel currentVolumePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            currentVolumePanel.add(new JLabel(CURRENT_VOLUME));
            currentVolumePanel.add(currentVolume);
            currentVolumePanel.add(new JLabel(USD));

            JPanel maxVolumePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            maxVolumePanel.add(new JLabel(MAXIMUM_DAILY_GROSS_VOLUME));
            maxVolumePanel.add(maxVolume);
            maxVolumePanel.add(new JLabel(USD));

            CellConstraints cc = new CellConstraints();
            // Columns 2, 6, 10, 14 and 18 are the growing cells for the headers and spinners, and
            // the fixed columns 4, 8, 12 and 16 between them hold the < and >= signs.
            String colSpec = "2dlu, default:grow, 4dlu, default, 4dlu, default:grow, 4dlu, default, 4dlu, default:grow, 4dlu, default, 4dlu, default:grow, 4dlu, default, 4dlu, default:grow, 2dlu";
            String rowSpec = "2dlu, default, 5dlu, default, 2dlu, default, 2dlu";

            JPanel maxMarkupPanel = new JPanel(new FormLayout(colSpec, rowSpec));
            maxMarkupPanel.setBorder(BorderFactory.createTitledBorder(MAXIMUM_MARK_UPS));

            // Row 4 holds the headers and row 6 the spinners, one header above each spinner
            // column.
            int row = 4;
            maxMarkupPanel.add(new JLabel(LOW_PCT), cc.xy(2, row, cc.CENTER, cc.CENTER));
            maxMarkupPanel.add(new JLabel(LO_BOUNDARY_LABEL), cc.xy(6, row, cc.CENTER, cc.CENTER));
            maxMarkupPanel.add(new JLabel(MID_PCT), cc.xy(10, row, cc.CENTER, cc.CENTER));
            maxMarkupPanel.add(new JLabel(HI_BOUNDARY_LABEL), cc.xy(14, row, cc.CENTER, cc.CENTER));
            maxMarkupPanel.add(new JLabel(HIGH_PCT), cc.xy(18, row, cc.CENTER, cc.CENTER));

            row = 6;
            // The row reads Low % < Lo band >= Middle % < Hi band >= High %, so each band spinner
            // sits between the two mark-ups on either side of it.
            maxMarkupPanel.add(loMarkup, cc.xy(2, row));
            maxMarkupPanel.add(new JLabel(LESS), cc.xy(4, row, cc.CENTER, cc.CENTER));
            maxMarkupPanel.add(loBand, cc.xy(6, row));
            maxMarkupPanel.add(new JLabel(GREATER_OR_EQUAL), cc.xy(8, row, cc.CENTER, cc.CENTER));
            maxMarkupPanel.add(midMarkup, cc.xy(10, row));
            maxMarkupPanel.add(new JLabel(LESS), cc.xy(12, row, cc.CENTER, cc.CENTER));
            maxMarkupPanel.add(hiBand, cc.xy(14, row));
            maxMarkupPanel.add(new JLabel(GREATER_OR_EQUAL), cc.xy(16, row, cc.CENTER, cc.CENTER));
            maxMarkupPanel.add(hiMarkup, cc.xy(18, row));

            // Outer grid: the two volume panels sit side by side in row 2 and the mark-up box
            // spans both content columns in row 4; the edge gap columns take a 0.2 share of extra
            // width against 1.0 for the content columns.
            colSpec = "4dlu:grow(.20), default:grow, 4dlu, default:grow, 4dlu:grow(.20)";
            rowSpec = "4dlu, default, 2dlu, default, 4dlu";
            setLayout(new FormLayout(colSpec, rowSpec));

            add(maxVolumePanel, cc.xy(2, 2));
            add(currentVolumePanel, cc.xy(4, 2));
            add(maxMarkupPanel, cc.xyw(2, 4, 3));
        }

        /**
         * format the mark-ups and band limits into a "~" delimited string
         * 
         * @return MAX~0.0~loBand~hiBand~loMarkup~midMarkup~hiMarkup
         */
        public String formatLimits() {
            // Writes loBand and hiBand before the three mark-ups, which is the order setLimits
            // reads back after skipping its first two tokens. The fixed "MAX~0.0~" prefix fills
            // those two skipped slots, so this output can be fed straight back to setLimits.
            return "MAX~0.0~" + FXPricingView.messageFormat2.format(loBand.getValue()) + DELIM
                    + FXPricingView.messageFormat2.format(hiBand.getValue()) + DELIM
                    + FXPricingView.messageFormat2.format(loMarkup.getValue()) + DELIM
                    + FXPricingView.messageFormat2.format(midMarkup.getValue()) + DELIM
                    + FXPricingView.messageFormat2.format(hiMarkup.getValue());
        }

        /**
         * Set the mark up and boundary values
         * 
         * @param tierItemString "~" delimited string of band and mark-up values
         */
        public void setLimits(String tierItemString) {
            // StringTokenizer drops empty tokens, so "~~" collapses and shifts every later value
            // one slot to the left.
            StringTokenizer st = new StringTokenizer(tierItemString, DELIM);

            // A short string or an unparsable number stops at the failing token. Spinners set
            // before it keep their new values, the rest keep their old ones, and only a console
            // line is printed.
            try {
                st.nextToken(); // skip the tier name
                st.nextToken(); // skip the 0.0
                loBand.setValue(FXPricingView.messageFormat2.parse(st.nextToken()).doubleValue());
                hiBand.setValue(FXPricingView.messageFormat2.parse(st.nextToken()).doubleValue());
                loMarkup.setValue(FXPricingView.messageFormat2.parse(st.nextToken()).doubleValue());
                midMarkup.setValue(FXPricingView.messageFormat2.parse(st.nextToken()).doubleValue());
                hiMarkup.setValue(FXPricingView.messageFormat2.parse(st.nextToken()).doubleValue());
            } catch (Exception ex) {
                StringOut.println("Error: incorrect format for limits and markups: " + tierItemString);
            }
        }

        /**
         * set the value of the maximum volume spinner
         * 
         * @param volumeLimit the maximum permitted daily volume for the company
         */
        public void setVolumeLimit(Double volumeLimit) {
            maxVolume.setValue(volumeLimit);
        }

        /**
         * @return the volume limit value
         */
        public Double getVolumeLimit() {
            return (Double) maxVolume.getValue();
        }

        /**
         * set the text value of the current volume field
         * 
         * @param value the current gross volume traded by the company
         */
        public void setCurrentVolume(Double value) {
            currentVolume.setText(Ccy.formatAmount(USD, value));
        }

        /**
         * clear to initial values
         */
        public void clear() {
            // Every spinner returns to its INIT value of 0, and the current volume shows 0
            // formatted as USD.
            maxVolume.setValue(MAX_VOL_INIT);
            currentVolume.setText(Ccy.formatAmount(USD, MAX_VOL_INIT));
            loBand.setValue(LO_BAND_INIT);
            hiBand.setValue(HI_BAND_INIT);
            loMarkup.setValue(PCT_MARKUP_INIT);
            midMarkup.setValue(PCT_MARKUP_INIT);
            hiMarkup.setValue(PCT_MARKUP_INIT);
        }
    }
}
