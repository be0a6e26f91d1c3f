/*
 * Base class for REST resources that adds a public message-queueing field and a post-construction
 * hook to BaseRestApi.
 */
package com.ibm.smarts.rest.server;

import com.ibm.smarts.core.mq.MessageQueueingSystem;
import com.ibm.smarts.core.rest.server.BaseRestApi;

import javax.annotation.PostConstruct;

public class SmartsBaseRestApi extends BaseRestApi
{
    public MessageQueueingSystem messageQueueing;

    @PostConstruct
    public void setUpContext()
    {

    }
}
