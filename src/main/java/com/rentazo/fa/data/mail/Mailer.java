package com.rentazo.fa.data.mail;

import com.rentazo.util.StringOut;

import java.awt.Component;
import java.io.File;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Mails the user's debug reports (system information, logs and screen shots) to support, one at
 * a time on a thread of its own, through the mail server on this machine's port 25.
 */
public class Mailer {

    private static final String DEFAULT_TO = "support@localhost";

    private final Component parent;
    private final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
        final Thread thread = new Thread(r, "Mailer");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * @param parent the window that tells the user how the mail went
     */
    public Mailer(Component parent) {
        this.parent = parent;
    }

    /**
     * Mails a debug report in the background.
     *
     * @param systemInfo the text of the mail
     * @param subject the subject, the user and domain
     * @param attachments the files sent with it; missing ones are left out
     */
    public void sendDebugReport(final String systemInfo, final String subject, final File[] attachments) {
        sender.submit(() -> send(systemInfo, subject, attachments));
    }

    private void send(String systemInfo, String subject, File[] attachments) {
        try {
            final Properties properties = new Properties();
            properties.put("mail.smtp.host", "localhost");
            properties.put("mail.smtp.port", "25");
            final Session session = Session.getInstance(properties);
            final MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(DEFAULT_TO));
            message.setRecipients(Message.RecipientType.TO,
                    InternetAddress.parse(DEFAULT_TO));
            message.setSubject("Debug report: " + subject);
            final MimeMultipart content = new MimeMultipart();
            final MimeBodyPart text = new MimeBodyPart();
            text.setText(systemInfo == null ? "" : systemInfo);
            content.addBodyPart(text);
            if (attachments != null) {
                for (File attachment : attachments) {
                    if (attachment != null && attachment.isFile()) {
                        final MimeBodyPart part = new MimeBodyPart();
                        part.attachFile(attachment);
                        content.addBodyPart(part);
                    }
                }
            }
            message.setContent(content);
            Transport.send(message);
            StringOut.println("Debug report mailed: " + subject);
        } catch (Exception e) {
            StringOut.printException(e);
            SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(parent,
                    "Unable to mail the debug report: " + e.getMessage(), "Debug Report", JOptionPane.WARNING_MESSAGE));
        }
    }

    /**
     * Waits for the reports still being mailed, then stops.
     */
    public void done() {
        sender.shutdown();
        try {
            sender.awaitTermination(1, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
