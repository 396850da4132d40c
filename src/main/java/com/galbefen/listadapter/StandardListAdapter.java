/*
 * Declares a class with no members or behaviour.
 */
package com.galbefen.listadapter;

public class StandardListAdapter {
}
