/*
 * Contract for types that expose a key value of generic type T through pk().
 */
package com.ralvitia.yak.gwt.shared.model;

public interface PrimaryKey<T> {

	T pk();
}
