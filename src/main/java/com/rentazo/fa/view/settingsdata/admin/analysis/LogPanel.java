/*
 * Base for the tabbed log panels: it holds the panel's log path as an Optional and a reference to
 * the owning LogEventPanel, and subclasses supply refresh and actor-reference hooks. Both
 * clearData and setLogPath(null) leave the path empty.
 */
package com.rentazo.fa.view.settingsdata.admin.analysis;

import akka.actor.ActorRef;

import com.rentazo.settingsdata.api.LogFile2;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;

import javax.swing.JPanel;

public abstract class LogPanel extends JPanel
{
  protected Optional<Path> logPath = Optional.empty();
  protected final LogEventPanel logEventPanel;


  public static final String CMD_REFRESH = "cmd.refresh";

  static class RequestEvents
  {
    final Path logPath;

    /**
     * The no-argument form carries an empty relative path, not null.
     */
    RequestEvents()
    {
      this(Paths.get(""));
    }

    RequestEvents(final Path logPath)
    {
      this.logPath = logPath;
    }
  }
  //===== ABSTRACT METHODS ===============================================

  //-- Methods that need to be overridden.
  protected abstract void doRefreshBtn();

  //-- Methods that need to be overridden.
  protected abstract ActorRef getListenerRef();

  //-- Methods that need to be overridden.
  protected abstract void resetActorRef();

  //===== NON-ABSTRACT METHODS ===========================================

  protected void clearData()
  {
    setLogPath(null);
  }

  public void setLogPath(final Path logPath)
  {
    this.logPath = Optional.ofNullable(logPath);
  }

  public Optional<Path> getLogPath()
  {
    return this.logPath;
  }

  public LogPanel(LogEventPanel logEventPanel)
  {
    this.logEventPanel = logEventPanel;
  }

  /**
   * Messages longer than 200 characters are cut to their first 200 characters and marked as
   * truncated before being logged with the id.
   */
  public static void onReceivePrintln(final int id, final Object message)
  {
    String msg = message.toString();
    if (msg.length() > 200)
    {
      msg = msg.substring(0, 200) + "\n...ZZZ...\n";
    }
    LogFile2.println("zmessage" + id + '=' + msg);
  }
}
