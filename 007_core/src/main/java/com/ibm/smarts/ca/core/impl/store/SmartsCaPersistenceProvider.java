/*
 * Persists and reads smarts modules through a content REST client obtained fresh for each call.
 * Each public method wraps its client call in a function and hands it to execute. execute builds a
 * client manager from the request context, applies the function to its content client, and closes
 * the manager when the function returns. Create and update share createOrReplace, which turns the
 * HTTP response into a StoreStatus rather than throwing on failure.
 */
package com.ibm.smarts.ca.core.impl.store;

import com.ibm.smarts.ca.core.impl.SmartsCaClientManager;
import com.ibm.smarts.ca.core.impl.content.CaContentRestClient;
import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.rest.client.util.JaxRs20Helper;
import com.ibm.smarts.core.util.ObjectCreator;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.model.builder.SmartsModuleOptions;
import com.ibm.smarts.schema.AnalysisScope;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.store.api.provider.IPersistenceProvider;
import com.ibm.smarts.store.api.query.IRecord;
import com.ibm.smarts.store.api.query.StoreStatus;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.ws.rs.core.Response;

public class SmartsCaPersistenceProvider implements IPersistenceProvider {

	@Override
	@Nonnull
	public SmartsModule getProgress(@Nonnull RequestContext requestContext, @Nonnull String smartsModuleId,
			@Nonnull AnalysisScope scope, @Nonnull SmartsModuleOptions options) {
		
		Function<CaContentRestClient,SmartsModule> f = cm->cm.fetchStatus(smartsModuleId, scope, options);
		return execute(requestContext, f);
		
	}
	
	@Override
	public IRecord<SmartsModule> get(RequestContext requestContext, String id, List<String> smartsModuleFilter, SmartsModuleOptions options) {
		Function<CaContentRestClient, IRecord<SmartsModule>> f = cm->cm.getSmartsModuleRecord(id, smartsModuleFilter, options);
		return execute(requestContext, f);
	}
	
	@Override
	public CompletableFuture<IRecord<SmartsModule>> getAsync(RequestContext requestContext, String id,
			List<String> smartsModuleFilter, SmartsModuleOptions options) {
		Function<CaContentRestClient, CompletableFuture<IRecord<SmartsModule>>> f = cm->cm.getSmartsModuleRecordAsync(id, smartsModuleFilter, options);
		return execute(requestContext, f);
	}

	@Override
	public StoreStatus create(RequestContext requestContext, String name, IRecord<SmartsModule> smartsModule,
			List<String> tags) {
		// Passing a null persistence reference is what makes createOrReplace take the create
		// branch.
		return createOrReplace(requestContext, name, smartsModule, tags, null);
	}

	@Override
	public StoreStatus update(RequestContext rc, String name, IRecord<SmartsModule> smartsModule, List<String> tags,
			String persistenceRef) {
		return createOrReplace(rc, name, smartsModule, tags, persistenceRef);		
	}

	@Override
	public StoreStatus delete(RequestContext requestContext, String id, String packageId, List<String> persistenceRef) {
		Function<CaContentRestClient,Boolean> f = null;
		// A non-empty reference list is passed whole to the client and wins over the id; a null or
		// empty list falls back to deleting by id.
		if(persistenceRef!=null && !persistenceRef.isEmpty()) {
			f = cm->cm.deleteSmartsModule(persistenceRef);
		} else {
			f = cm -> cm.deleteSmartsModule(id);
		}

		boolean ok = execute(requestContext, f).booleanValue();
		return new StoreStatus(ok, Collections.emptyList());
	}

	@Override
	public SmartsModule getById(RequestContext requestContext, String smId) {
		Function<CaContentRestClient, SmartsModule> f = cm->cm.getObjectSmartsModule(smId);
		return execute(requestContext, f);
	}

	@Override
	public SmartsModule getByIdAndTags(RequestContext requestContext, String smId, List<String> tags,
			SmartsModuleOptions options) {
		Function<CaContentRestClient, SmartsModule> f = cm->cm.getObjectSmartsModule(smId, tags, options);
		return execute(requestContext, f);
	}

	
	public StoreStatus createOrReplace(RequestContext rc, String name, IRecord<SmartsModule> smartsModule, List<String> tags,
			String persistenceRef) {
		
		Function<CaContentRestClient, Response> f;
		// Only null selects create; an empty string still takes the update branch.
		if(persistenceRef == null) {
			f = cm -> cm.createObjectSmartsModule(smartsModule.getId(), name,
					smartsModule.getRecord(), tags, true);
		} else {
			// Update addresses the stored object by persistence reference and sends the record
			// version along with the record.
			f = cm -> cm.updateObjectSmartsModule(persistenceRef, name,
					smartsModule.getRecord(), smartsModule.getRecordVersion(), tags);
		}
		
		Response response = execute(rc, f);
		// Any 2xx status counts as success, and the Location header is carried in the status as
		// the stored resource reference.
		if(JaxRs20Helper.statusInFamily(response, Response.Status.Family.SUCCESSFUL)) {
			String resource =JaxRs20Helper.getHeaderString(response, "Location");
			return new StoreStatus(true, Collections.emptyList(), resource);
		}
		// On a non-success status, the entity's text, which may be null, becomes the error message
		// of a failed StoreStatus.
		Object e = response.getEntity();
		String errorMsg = e==null? null : e.toString();
		InternalException ex = new InternalException(errorMsg);
		return new StoreStatus(false, Collections.singletonList(ex));
	}
	
	
	/**
	 * The function cannot throw checked exceptions, so the caught IOException can only come from
	 * closing the manager. Runtime exceptions from the client call propagate unchanged.
	 */
	private <T> T execute(RequestContext requestContext, Function<CaContentRestClient, T> f) {
		try(SmartsCaClientManager cm = (SmartsCaClientManager) ((ObjectCreator) requestContext.getRequestAttribute("com.ibm.smarts.rest.clientManager")).create(requestContext)) {
			return f.apply(cm.getContentClient());
		} catch (IOException e) {
			throw new InternalException(e, "Failed to close CaContentRestClient.");
		}		
	}
}
