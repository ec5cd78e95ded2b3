/*
 * Lets an object copy its own state into a given target.
 */
package com.briteria.wink.model;

public interface Copyable<T> {
	
	void copyTo(T target);

}
