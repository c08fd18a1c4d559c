package com.valtarix.fenrotra.reprofit;

/**
 * Declares no fields, constructors or methods of its own.
 */
public class BranchClient {

}
