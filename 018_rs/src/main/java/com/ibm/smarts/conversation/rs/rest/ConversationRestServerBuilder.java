/*
 * Supplies the REST setup for the conversation service. On construction it loads conversation
 * properties from a conversation folder under the configured core config folder. It merges these
 * with the CA config and initializes the conversation engine with the result. Its static config
 * lists the handler classes given to the server: ping, sentence, continue, reset and skill.
 */
package com.ibm.smarts.conversation.rs.rest;

import com.ibm.smarts.conversation.Conversation;
import com.ibm.smarts.conversation.config.ConversationConfiguration;
import com.ibm.smarts.conversation.rs.rest.handlers.ConversationContinueApi;
import com.ibm.smarts.conversation.rs.rest.handlers.ConversationPingApi;
import com.ibm.smarts.conversation.rs.rest.handlers.ConversationResetApi;
import com.ibm.smarts.conversation.rs.rest.handlers.ConversationSentenceApi;
import com.ibm.smarts.conversation.rs.rest.handlers.ConversationSkillApi;
import com.ibm.smarts.core.rest.server.AbstractRestServerBuilder;
import com.ibm.smarts.core.rest.server.IRestServerConfiguration;
import com.ibm.smarts.core.rest.server.config.RestServerStaticConfig;
import com.ibm.smarts.core.util.ConfigUtil;
import com.ibm.smarts.core.util.RequestContext;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

public class ConversationRestServerBuilder extends AbstractRestServerBuilder
{
    /**
     * Instantiates a new conversation rest server builder.
     */
    public ConversationRestServerBuilder(RequestContext requestContext, Properties config, Properties caConfig)
    {
        super(requestContext, config);
        // For example, a smarts.core.configFolder of /opt/cfg gives the folder
        // /opt/cfg/conversation.
        Path conversationConfigPath = Paths.get(caConfig.getProperty("smarts.core.configFolder"),
                "conversation");
        Properties conversationProps = ConversationConfiguration.getProperties(conversationConfigPath);
        // The merged set, not caConfig alone, initializes the engine. The order of the arguments
        // is what ConfigUtil.mergeProps uses to settle duplicate keys.
        Properties mergedConfig = ConfigUtil.mergeProps(caConfig, conversationProps);
        // The engine is initialized on every builder construction, so building a second builder
        // initializes it again.
        Conversation.initializeConversationEngine(mergedConfig);
    }

    public ConversationRestServerBuilder(RequestContext requestContext, Properties config)
    {
        // config fills both roles, so the conversation folder is taken from the server config's
        // smarts.core.configFolder.
        this(requestContext, config, config);
    }

    public static RestServerStaticConfig staticConfig()
    {
        // A handler class is listed for the server only if it is added to this array.
        Class<?>[] handlers = { ConversationPingApi.class, ConversationSentenceApi.class, ConversationContinueApi.class, ConversationResetApi.class, ConversationSkillApi.class };
        return new RestServerStaticConfig(handlers);
    }

    public RestServerStaticConfig getStaticConfig()
    {
        // Returns a newly built config on each call, always from the same handler list.
        return staticConfig();
    }

    /**
     * No singleton providers are registered.
     */
    public void addSingletonProviders(IRestServerConfiguration rsConfig)
    {
    }
}
