package com.ibm.smarts.ca.upgrade.analytics.migrator;

import com.ibm.bi.platform.moser.common.generated.analytics.FeatureProperty;
import com.ibm.smarts.schema.TokenInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Migrate the lemma featureProperty to the token object model entry at the correct location.
 * In this code, migrate all values from the comma separated list as the lemma value of each tokenInfo.
 *
 */
public class LemmaMigrator implements FeaturePropertyMigrator<List<TokenInfo>> {
    @Override
    public void migrate(FeatureProperty property, List<TokenInfo> target) {

        if (!LEMMA.equals(property.getName())) {
            throw new IllegalArgumentException("unexpected property " + property.getName());
        }

        String[] lemmaValues = null;
        if (null != property.getValue()) {
            lemmaValues = property.getValue().split(",");
        }
        if (null != lemmaValues) {
            List<TokenInfo> newTokens = new ArrayList<>();
            for (int i = 0; i < lemmaValues.length; i++) {
                TokenInfo token;
                // Matches CoveredTextMigrator: the i-th lemma goes onto the i-th token, and new
                // tokens are added only for extra values.
                if (i < target.size()) {
                    token = target.get(i);
                } else {
                    token = new TokenInfo();
                    newTokens.add(token);
                }
                token.setLemma(lemmaValues[i]);
            }

            // Appended after the loop so the bounds test against target.size() does not change
            // mid-loop.
            target.addAll(newTokens);
        }
    }

}
