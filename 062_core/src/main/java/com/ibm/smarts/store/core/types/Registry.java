/*
 * Builds a registry of type definitions from classpath resources when constructed. The file at the
 * given path lists one resource name per line; each name is resolved under the package prefix,
 * parsed as JSON into a Type and stored under its type name. A missing resource, read error or
 * parse error aborts construction with an InternalException. Afterwards getRepo looks up one type
 * and fails on unknown names.
 */
package com.ibm.smarts.store.core.types;

import com.fasterxml.jackson.databind.JsonNode;
import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.util.JsonParserHelper;
import com.ibm.smarts.store.api.config.TypeName;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Run-time Registry of configured Types.
 * 
 * @apiNote Throws "InternalException" on any IO error or Type errors 
 * 
 *
 */
public class Registry {
	private final static String PACKAGE = "/com/ibm/smarts/store/";
	
	/**
	 * Keyed by each Type's own typeName, not by its line, so two files that declare the same name
	 * keep only the last one read.
	 */
	private final Map<TypeName, Type> repoTypesMap = new HashMap<TypeName, Type>(); 
	public final static String TYPES_FILE = PACKAGE + "types.txt";

	
	public Registry( final String typesPath ) {
		if ( typesPath == null ) {
			throw new InternalException( "No Types File Path is provided to Registry" );
		}
		
		// Class.getResourceAsStream treats a path starting with "/" as absolute on the classpath,
		// as TYPES_FILE is.
		final InputStream is = this.getClass().getResourceAsStream(typesPath);
		
		if ( is == null ) {
			throw new InternalException( "Type File  with Path " + typesPath + " could not be found." );
		} else {
			String line = ""; 
			
			// each line of the types file names a type definition resource below PACKAGE
			try ( final BufferedReader reader = new BufferedReader( new InputStreamReader( is, StandardCharsets.UTF_8 ) ) ) {
				while ( ( line = reader.readLine() ) != null  ) {
					// Lines are used verbatim, e.g. "foo.json" becomes
					// "/com/ibm/smarts/store/foo.json".
					final String filepath = PACKAGE + line;
					
					try ( final InputStream typeIs = this.getClass().getResourceAsStream( filepath ) ) {
						if(typeIs == null) {
							throw new InternalException( "File " + filepath + "  is not found" );
						} else {
							try{
								final JsonNode jn = JsonParserHelper.getJsonFromStream(typeIs);
								final Type t = JsonParserHelper.parseJson(jn, Type.class);
								repoTypesMap.put( t.getTypeName(), t );
							}catch ( IOException ioe ) {
								throw new InternalException( ioe,  "Failed to read from file " +  filepath );
							}
							catch(Exception e){
								throw new InternalException( e,  "Json exception in file " +  filepath );
							}
						}
					}
					catch(IOException e) {
						throw new InternalException( e,  "Failed to read from file " +  filepath );
					}
				}	
			} catch (IOException e) {
				throw new InternalException( e,  "Failed to read from file " +  typesPath );
			}		
		}
	}
	
	public Type getRepo(final TypeName typeName) {
		final Type t = repoTypesMap.get(typeName);
		if (t == null) {
			throw new InternalException("Type {0} does not exist in registry", typeName);
		}
		return t;
	}
	
	public Map<TypeName, Type> getRepos(){
		// Returns the internal map itself, so changes a caller makes also change what getRepo
		// finds.
		return repoTypesMap;
	}


}
