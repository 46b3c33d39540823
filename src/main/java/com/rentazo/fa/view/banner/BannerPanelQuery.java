/*
 * Announces running queries. setQueryStart records a service domain, rebuilds the in-progress text
 * and restarts a 2.5-second Swing timer, and the banner opens only when that timer fires, so a
 * query completed sooner never shows it. setQueryComplete stops the timer, closes the banner and
 * forgets the domains. The close button only hides the banner; the recorded domains and text stay
 * until the next completion.
 */
package com.rentazo.fa.view.banner;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Sets;
import com.rentazo.fa.data.tm.service.ServiceDomain;
import com.rentazo.fa.view.oe.acct.CloseComponent;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.awt.LinearGradientPaint;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Display the status of a query
 */
public class BannerPanelQuery extends BannerPanel implements ActionListener {

   private static final String QUERY_IN_PROGRESS = "Query in progress... %s";

   private static final Color ALERT_SCHEME_CRITICAL = new Color(230, 32, 40);
   private static final Color ALERT_SCHEME_HIGH = new Color(255, 108, 42);
   private static final LinearGradientPaint BANNER_BG_COLOR = new LinearGradientPaint(new Point(0, 0), new Point(0, 1),
                                                                                      new float[]{0f, 1f}, new Color[]{ALERT_SCHEME_HIGH, ALERT_SCHEME_CRITICAL});
   private static final Color BANNER_FG_COLOR = Color.WHITE;
   private static final String BANNER_NAME = "BannerPanelQuery";

   private final Timer notifyTimer;
   private final BannerAnimatorQuery animator;
   private final Set<ServiceDomain> serviceDomains;

   public BannerPanelQuery(BannerAnimatorQuery animator) {
      super(animator, BANNER_BG_COLOR, BANNER_FG_COLOR);
      serviceDomains = Sets.newLinkedHashSet();
      // Swing timers repeat by default; actionPerformed stops this one, so it fires once per
      // restart, on the event thread.
      notifyTimer = new Timer(2500, this);
      this.animator = animator;
      setName(BANNER_NAME);
      setLabelText("");
      CloseComponent close = new CloseComponent();
      close.setColor(BANNER_FG_COLOR);
      close.setOverrideBackgroundColor(Color.BLACK);
      close.setFont(getLabelFont());
      add(close.getComponent());
      close.setActionActionListener(
      new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            animator.setVisible(false);
            StringOut.println(getClass().getSimpleName() + ": User closed banner.");
         }
      });
   }

   @Override
   public JPanel getComponent() {
      return this;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      notifyTimer.stop();
      // If the status is set to empty while the timer waits, the timer hides the banner instead of
      // showing it.
      if(!Strings.isNullOrEmpty(getLabelText())) {
         animator.setVisible(true);
      }
      else {
         animator.setVisible(false);
      }
   }

   public void setQueryComplete() {
      notifyTimer.stop();
      animator.setVisibleNow(false);
      setLabelText("");
      serviceDomains.clear();
   }

   public void setQueryStart(ServiceDomain serviceDomain) {
      // The linked set keeps start order and ignores repeats. Starting domains printing as A and
      // then B gives "Query in progress... A,B"; starting A again leaves that text but still
      // restarts the wait.
      if(serviceDomains.add(serviceDomain)) {
         String serviceDomainStatus = Joiner.on(',').join(serviceDomains);
         setLabelText(String.format(QUERY_IN_PROGRESS, serviceDomainStatus));
      }
      // Each start hides an open banner, so it reappears only after 2.5 seconds with no further
      // start.
      animator.setVisible(false);
      notifyTimer.restart();
   }

   public void setStatus(String status) {
      setLabelText(status);
   }
}
