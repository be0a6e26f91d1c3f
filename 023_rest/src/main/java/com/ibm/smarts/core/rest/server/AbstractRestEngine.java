package com.ibm.smarts.core.rest.server;

/**
 * The engine that serves the handlers of an AbstractRestServer. An IRestEngineBuilder makes it
 * from the server's collected configuration; the server starts it in run() and stops it in
 * stop().
 */
public abstract class AbstractRestEngine {

  /**
   * The server calls this from its run(), after an IRestEngineBuilder has made the engine.
   */
  public abstract void start();

  public abstract void stop();
}
