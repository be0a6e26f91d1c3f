package com.ibm.smarts.question.generator.rest;

import com.ibm.smarts.core.rest.server.AbstractRestService;

import javax.ws.rs.ApplicationPath;

/**
 * Root container for {@link QuestionGeneratorRestServerBuilder} handlers, served under /v1 (e.g. v1/generate).
 */
@ApplicationPath("/v1")
public class QuestionGeneratorRestService extends AbstractRestService {

}
