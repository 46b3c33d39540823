package com.rentazo.fa.view.oe.consolidator.confirm;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.ViewUtil;

import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Entry for the wave ID given to the confirmed orders. The field starts with a default name, such
 * as the portfolio the orders come from, which the user may change or clear.
 */
public class WavePanel extends JPanel {
    private final JTextField waveField = new JTextField(10);

    public WavePanel() {
        waveField.setName("text.wave");
        FormLayout layout = new FormLayout("p", "p, 2dlu, p");
        setLayout(layout);
        CellConstraints cc = new CellConstraints();
        add(waveField, cc.xy(1, 3));
        setBorder(ViewUtil.getTitleBorder(Resource.getResource(IdeaLinkBundle.class).getString("Wave_Str")));
    }

    public void setWaveDefaultName(String waveDefaultName) {
        waveField.setText(waveDefaultName == null ? "" : waveDefaultName);
    }

    /**
     * Returns the entered wave ID without surrounding blanks; empty when none is entered.
     */
    public String getWaveValue() {
        return waveField.getText().trim();
    }
}
