/*
 * Wraps each string in fixed markers so that text which went through translation stands out while
 * debugging localization; Config decides whether the markers are added and translate applies them.
 */
package com.ibm.smarts.core.i18n;

/**
 * Pseudo translation can be used to debug localization.
 * <pre>
 * With delimiters enabled, you should see all translated text prefixed with 
 * 
 *    << 
 *    
 * and postfixed with 
 *    
 *    >> 
 * </pre>
 */
public class PseudoTranslator {

    public static class Config {
        public final boolean addDelimiters;
        public final String frontDelimiter;
        public final String endDelimiter;
        
        /**
         * The delimiters are always << and >>; only whether they are applied can be configured.
         */
        public Config(boolean addDelimiters) {
            this.addDelimiters = addDelimiters;
            this.frontDelimiter = "<<";
            this.endDelimiter = ">>";
        }
        
        /**
         * The delimiter pair is shown only when enabled, e.g. [PseudoTranslator.Config
         * delimiters=true <<...>>].
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("[PseudoTranslator.Config");
            sb.append(" delimiters=" + addDelimiters);
            if (addDelimiters) {
                sb.append(" " + frontDelimiter + "..." + endDelimiter);
            }
            sb.append("]");
            String ret = sb.toString();
            return ret;
        }
    }
    
    public final Config config;
    
    public PseudoTranslator(Config config) {
        this.config = config;
    }
    
    /**
     * Null comes back as null. With delimiters, "Save" becomes "<<Save>>" and "" becomes "<<>>";
     * without them the text is returned unchanged.
     */
    public String translate(String in) {
        if (in == null) {
            return in;
        }
        StringBuilder sb = new StringBuilder();
        if (config.addDelimiters) {
            sb.append(config.frontDelimiter);
        }
        sb.append(in);
        if (config.addDelimiters) {
            sb.append(config.endDelimiter);
        }
        String ret = sb.toString();
        return ret;
    }
}
