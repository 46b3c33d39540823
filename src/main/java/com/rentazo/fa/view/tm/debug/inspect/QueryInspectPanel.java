/*
 * Shows a PViewerPanel for one ServiceDomain, chosen from a combo box that starts on the table
 * panel's own domain. Each updateServiceView discards the current viewer and builds a new one for
 * the selected domain, falling back to PENDING when none is set. The combo box triggers a rebuild
 * only when the choice differs from the stored domain.
 */
package com.rentazo.fa.view.tm.debug.inspect;

import com.rentazo.fa.data.tm.service.ServiceDomain;
import com.rentazo.fa.view.tm.container.TableTMPanel;
import com.rentazo.fa.view.tm.support.PViewerPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;
import java.util.Optional;

import javax.swing.JComboBox;

public class QueryInspectPanel extends AbstractInspectPanel
        implements
            ActionListener {

    private final JComboBox<ServiceDomain> serviceDomains;
    /**
     * Stays null until the first updateServiceView, so discard and updateServiceView both check it
     * before use.
     */
    private PViewerPanel serviceView;

    private Optional<ServiceDomain> selectedServiceDomain = Optional.empty();

    // ********************************************************************************
    // region public QueryInspectPanel(final TableTMPanel delegatePanel)
    public QueryInspectPanel(final TableTMPanel delegatePanel) {
        super(InspectDock.InspectMode.QUERY, delegatePanel);
        serviceDomains = new JComboBox<>(ServiceDomain.values());
        // The initial selection is set before the listener is added, so it does not trigger a
        // rebuild during construction.
        serviceDomains.setSelectedItem(delegatePanel.getServiceDomain());
        add(serviceDomains, "wrap");

        serviceDomains.addActionListener(this);
        // A null domain from the table panel becomes empty, which updateServiceView then treats as
        // PENDING.
        selectedServiceDomain = Optional.ofNullable(delegatePanel.getServiceDomain());
    }

    // endregion

    // ********************************************************************************
    @Override
    protected void discard() {
        super.discard();
        if (serviceView != null) {
            serviceView.discard();
            remove(serviceView);
        }
    }

    public void updateServiceView() {
        final ServiceDomain serviceDomain = selectedServiceDomain.orElse(ServiceDomain.PENDING);

        // The old viewer is discarded and removed before its replacement is docked, so only one
        // viewer occupies the centre at a time.
        if (serviceView != null) {
            serviceView.discard();
            remove(serviceView);
        }

        serviceView = new PViewerPanel(serviceDomain);
        add(serviceView, "dock center");
        revalidate();
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        if (Objects.equals(e.getSource(), serviceDomains)) {
            final ServiceDomain serviceDomain = serviceDomains.getItemAt(serviceDomains.getSelectedIndex());
            // Choosing the domain already shown leaves the current viewer as it is; only a real
            // change rebuilds it.
            if (!selectedServiceDomain.isPresent() || !selectedServiceDomain.get().equals(serviceDomain)) {
                selectedServiceDomain = Optional.of(serviceDomain);
                updateServiceView();
            }

        }

    }

}
