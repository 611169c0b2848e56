/*
 * An empty package-private class; the adapters' nested viewHolder classes shadow it.
 */
package com.dorrirel.adapter;

class viewHolder{
}
