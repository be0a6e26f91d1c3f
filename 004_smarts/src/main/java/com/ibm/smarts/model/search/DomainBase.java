/*
 * Gives each subclass a mutable string-keyed map, created empty per instance and kept out of JSON
 * by @JsonIgnore; getDataBag returns that map itself, so callers add entries directly.
 */
package com.ibm.smarts.model.search;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.HashMap;
import java.util.Map;

public abstract class DomainBase {
	  @JsonIgnore
	  protected final Map<String,Object> dataBag;
	 
	  public DomainBase() {
	    this.dataBag = new HashMap<>();
	  }
	 
	  public Map<String,Object> getDataBag() {
	    return dataBag;
	  }
}
