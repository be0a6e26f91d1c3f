/*
 * Declares two request-scoped operations: one proposes up to a given number of modules from a
 * query, sampling id and base module, the other returns one module of join proposals.
 */
package com.ibm.smarts.modelling.api;

import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.smarts.core.util.RequestContext;

import java.util.List;

import javax.annotation.Nonnull;

public interface ModellingService {
	List<Module> getModuleProposals(@Nonnull RequestContext ctx, @Nonnull String query, @Nonnull String samplingId,
			@Nonnull Module baseModule, int maxProposals);

	Module getJoinProposals(@Nonnull RequestContext ctx, @Nonnull String baseModuleIdentifier,
			@Nonnull List<String> identifiers, int maxRelationships);
}
