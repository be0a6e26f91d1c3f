/*
 * Supplies a JoinGraph looked up by a string identifier; implementations decide how.
 */
package com.ibm.smarts.nlu.resolver.schema;

import com.ibm.bi.platform.moser.common.utils.JoinGraph;

public interface IJoinGraphProvider {

	public JoinGraph getJoinGraph(String jGGuid);
}
