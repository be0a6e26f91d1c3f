package com.ibm.smarts.store.api.provider;

import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.model.builder.SmartsModuleOptions;
import com.ibm.smarts.schema.AnalysisScope;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.store.api.query.IRecord;
import com.ibm.smarts.store.api.query.StoreStatus;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Nonnull;

/**
 * Tag-scoped access to SmartsModule records. Every non-deprecated method takes and returns
 * non-null values, and tags define the scope the document lives in.
 */
public interface IPersistenceProvider {
	/**
	 * Loads the module record; options select which parts of the module are rendered.
	 */
	@Nonnull
	IRecord<SmartsModule> get(@Nonnull RequestContext context, @Nonnull String id, @Nonnull List<String> tags,
			@Nonnull SmartsModuleOptions options);
	
	/**
	 * Asynchronous form of get with the same arguments.
	 */
	@Nonnull
	CompletableFuture<IRecord<SmartsModule>> getAsync(@Nonnull RequestContext context, @Nonnull String id, @Nonnull List<String> tags,
			@Nonnull SmartsModuleOptions options);
	
	/**
	 * Creates a new module record under the given id and tags; it takes no version, since none
	 * exists yet.
	 */
	@Nonnull
	StoreStatus create(@Nonnull RequestContext context, @Nonnull String id, @Nonnull IRecord<SmartsModule> record, @Nonnull List<String> tags);
	
	/**
	 * Updates an existing record; version is the document etag used for optimistic concurrency
	 * control.
	 */
	@Nonnull
	StoreStatus update(@Nonnull RequestContext context, @Nonnull String id, @Nonnull IRecord<SmartsModule> record, @Nonnull List<String> tags, @Nonnull String version);
	
	/**
	 * Deletes the record only at the given version, so callers must pass the current etag.
	 */
	@Nonnull
	StoreStatus delete(@Nonnull RequestContext context, @Nonnull String id, @Nonnull String version, @Nonnull List<String> tags);
	
	/**
	 * Returns the module's progress for the given analysis scope, rendered with the given options.
	 */
	@Nonnull
	SmartsModule getProgress(@Nonnull RequestContext context, @Nonnull String id,
			@Nonnull AnalysisScope scope, @Nonnull SmartsModuleOptions options);
	
	/**
	 * Returns the SmartsModule associated with the specified ID from the datastore.
	 *
	 * @param id The SmartsModule the caller needs to access
	 * @return The SmartsModule associated with the ID
	 * @deprecated Use {@link #get(RequestContext, String, List, SmartsModuleOptions)}
	 */
	@Deprecated
	SmartsModule getById(RequestContext context, String id);
	
	
	/**
	 * Returns the SmartsModule associated with the specified ID and tags from the datastore. This can be a scope
	 * which is different from the scope of the document creating the locator.
	 *
	 * @param context The request context.
	 * @param id The SmartsModule the caller needs to access
	 * @param tags The tags defining the scope of the document
	 * @param options Model rendering options specifying which parts to include in the returned module.
	 * @return The SmartsModule associated with the ID
	 * @deprecated Use {@link #get(RequestContext, String, List, SmartsModuleOptions)}
	 */
	@Deprecated
	SmartsModule getByIdAndTags(RequestContext context, String id, List<String> tags, SmartsModuleOptions options);
	
	/**
	 * Creates or replaces the given SmartsModule.
	 *
	 * @param context The request context.
	 * @param tags The tags defining the scope of the document
	 * @param id The document id.
	 * @param record The record which is managing the module object. Record information such as type of document
	 * can be attached here with the object.
	 * @param version The document version (etag) which can be used for optimistic concurrency control
	 * @deprecated Use {@link #create(RequestContext, String, IRecord, List)} or {@link #update(RequestContext, String, IRecord, List, String)}
	 */
	@Deprecated
	StoreStatus createOrReplace(RequestContext context, String id, IRecord<SmartsModule> record, List<String> tags, String version);

}
