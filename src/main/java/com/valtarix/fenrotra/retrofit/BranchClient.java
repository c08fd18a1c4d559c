/*
 * An empty class with no fields, constructors or methods.
 */
package com.valtarix.fenrotra.retrofit;

public class BranchClient {

}
