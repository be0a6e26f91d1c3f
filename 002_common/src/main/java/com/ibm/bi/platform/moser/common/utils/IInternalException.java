package com.ibm.bi.platform.moser.common.utils;

/**
 * Marker interface for internal exceptions.
 *
 */
public interface IInternalException {
	
}
