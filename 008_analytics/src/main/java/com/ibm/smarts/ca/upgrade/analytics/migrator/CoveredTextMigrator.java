/*
 * Writes each comma-separated piece of a CoveredText property into the text of a token list,
 * position by position. Tokens already at matching indexes are overwritten in place, and new
 * tokens are created only for pieces beyond the list's current length. A null value leaves the
 * list unchanged.
 */
package com.ibm.smarts.ca.upgrade.analytics.migrator;

import com.ibm.bi.platform.moser.common.generated.analytics.FeatureProperty;
import com.ibm.smarts.schema.TokenInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * migrate the literal forms of the text from a comma separated list to the covered text model element.
 */
public class CoveredTextMigrator implements FeaturePropertyMigrator<List<TokenInfo>> {

    @Override
    public void migrate(FeatureProperty property, List<TokenInfo> target) {
        if (!COVERED_TEXT.equals(property.getName())) {
            throw new IllegalArgumentException("unexpected property " + property.getName());
        }

        String[] coveredTextValues = null;
        if (null != property.getValue()) {
            coveredTextValues = property.getValue().split(",");
        }
        if (null != coveredTextValues) {
            List<TokenInfo> newTokens = new ArrayList<>();
            // Example: the value "New,York" with one existing token sets that token's text to
            // "New" and appends a new token with text "York". Existing tokens past the piece count
            // keep their old text.
            for (int i = 0; i < coveredTextValues.length; i++) {
                TokenInfo token;
                if (i < target.size()) {
                    token = target.get(i);
                } else {
                    token = new TokenInfo();
                    newTokens.add(token);
                }
                token.setText(coveredTextValues[i]);
            }
            target.addAll(newTokens);
        }
    }
}
