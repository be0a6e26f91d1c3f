package com.ibm.smarts.conversation.rs.rest;

import com.ibm.smarts.core.rest.server.AbstractRestService;

import javax.ws.rs.ApplicationPath;

/**
 * Root container for {@link ConversationRestServerBuilder} handlers, served under /v1 (e.g. v1/sentence).
 */
@ApplicationPath("/v1")
public class ConversationRestService extends AbstractRestService
{
}
