package com.ibm.smarts.conversation.config;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConversationConfiguration {

    private static final Logger LOGGER = LoggerFactory.getLogger(ConversationConfiguration.class);

    public static final String PROPERTIES_FILE_NAME = "conversation.properties";

    /**
     * The skills specified as the value for this configuration property are disabled. i.e.
     * "a.jar,b.jar"
     */
    public static final String KEY_CONVERSATION_DISABLED_SKILLS = "smarts.conversation.disabledSkills";
    /**
     * The name of the default skill. i.e. "system"
     */
    public static final String KEY_CONVERSATION_DEFAULT_SKILL = "smarts.conversation.defaultSkill";
    public static final String DEFAULT_CONVERSATION_DISABLED_SKILLS = "causal-discovery-skill-jar-with-dependencies.jar";
    public static final String DEFAULT_CONVERSATION_SKILL = "system";

    private static Properties getDefaultConfig() {
        Properties defaults = new Properties();
        defaults.setProperty(KEY_CONVERSATION_DISABLED_SKILLS, DEFAULT_CONVERSATION_DISABLED_SKILLS);
        defaults.setProperty(KEY_CONVERSATION_DEFAULT_SKILL, DEFAULT_CONVERSATION_SKILL);
        return defaults;
    }

    /**
     * Never returns null: with no file or an unreadable one the caller still gets both default
     * keys.
     */
    public static Properties getProperties(Path conversationConfigPath) {
        Properties properties = getDefaultConfig();
        // The argument names the directory; the file name is appended to it.
        Path propsFile = Paths.get(conversationConfigPath.toString(), PROPERTIES_FILE_NAME);
        if (Files.exists(propsFile)) {
            try (InputStream is = new FileInputStream(propsFile.toFile())) {
                // Entries read from the file replace the defaults set above; a key missing from
                // the file keeps its default, so a file with only one key still yields both.
                properties.load(is);
                LOGGER.info("Total number of properties after load: {}.", properties.size());
            } catch (IOException e) {
                // A load that fails partway may already have replaced some defaults, so the
                // returned set can mix file and default values.
                LOGGER.warn("Could not load {}. Using system defaults.", PROPERTIES_FILE_NAME);
            }
        } else {
            LOGGER.info("{} not found. Using system defaults.", PROPERTIES_FILE_NAME);
        }
        return properties;
    }
}
