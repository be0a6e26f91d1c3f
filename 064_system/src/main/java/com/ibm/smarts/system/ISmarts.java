/*
 * Declares an empty marker type with no members, implemented by Smarts.
 */
package com.ibm.smarts.system;

public interface ISmarts {

}
