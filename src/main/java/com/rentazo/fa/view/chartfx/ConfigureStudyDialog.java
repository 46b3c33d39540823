/*
 * Shows a document-modal Swing dialog that hosts a JavaFX study configuration node inside a
 * JFXPanel, with OK and Cancel buttons beneath it. OK commits the node's settings when it is a
 * BaseConfigurationPanel and then closes the dialog; Cancel only closes it. The dialog lays itself
 * out and makes itself visible from the constructor.
 */
package com.rentazo.fa.view.chartfx;

import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.chartfx.studies.config.BaseConfigurationPanel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;

import javax.swing.JPanel;

public class ConfigureStudyDialog extends NDialog {

    private Node node;
    private JFXChartFrame parent;

    public ConfigureStudyDialog(JFXChartFrame parent, Node node) {
        super(parent.getContentPane(), "Configure Study", Dialog.ModalityType.DOCUMENT_MODAL);
        // Both fields must be assigned before init(), which reads parent for placement and node
        // through the embedded FX panel.
        this.parent = parent;
        this.node = node;

        if( node instanceof BaseConfigurationPanel)
        {
            BaseConfigurationPanel settings = ((BaseConfigurationPanel) node);
            // Gives the configuration panel the chart frame's Swing container as its parent.
            settings.setSwingParentContainer(parent.getContentPane());
        }


        init();
    }

    /**
     * Builds the layout with the FX content in the centre and the buttons to the south, sized 600
     * by 400 and centred on the frame's active component, then shows the dialog as the last step.
     */
    private void init() {
        setTitle("Configure Study");

        setSize(600, 400);

        setLocationRelativeTo(parent.getActiveComp());

        getContentPane().setLayout(new BorderLayout());

        getContentPane().add(new FXPanel(),BorderLayout.CENTER);


        JPanel buttonPanel = createOkCancelButtonPanel(new OKButtonActionListener(), new CancelButtonActionListener());

        getContentPane().add(buttonPanel,BorderLayout.SOUTH);


        setVisible(true);
    }

    class OKButtonActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Only a BaseConfigurationPanel has settings to commit; any other node is just closed,
            // the same as Cancel.
            if( node instanceof BaseConfigurationPanel)
            {
                BaseConfigurationPanel settings = ((BaseConfigurationPanel) node);
                settings.commitSettings();
            }
            dispose();

        }
    }

    class CancelButtonActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            dispose();
        }
    }

    /**
     * Embeds the study node in the Swing dialog. The scene is built later on the JavaFX
     * application thread via Platform.runLater, because JavaFX scene content must be created there
     * rather than on the Swing thread that constructs this panel.
     */
    class FXPanel extends JFXPanel {

        public FXPanel() {
            Platform.runLater(() -> {
                BorderPane pane = new BorderPane(node);
                Scene scene = new Scene(pane);
                setScene(scene);
            });
        }
    }
}
