/*
 * Wraps a single SaveStore under the store field, adding nothing else.
 */
package com.dorrirel.entity;

public class SaveStoreData {
     public SaveStore store;

}
