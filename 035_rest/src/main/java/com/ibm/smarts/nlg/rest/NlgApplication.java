package com.ibm.smarts.nlg.rest;

import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

/**
 * Entry point of the REST application
 */
@ApplicationPath("/v1")
public class NlgApplication extends Application {
}
