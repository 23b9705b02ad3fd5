/*
 * Callback interface that hands a single int position to its implementer.
 */
package com.cyvaza.bbcat.method;

public interface FragmentListener {


    void result(int position);
}
