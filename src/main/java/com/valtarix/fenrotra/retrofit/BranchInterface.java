/*
 * An empty interface that declares no methods.
 */
package com.valtarix.fenrotra.retrofit;

public interface BranchInterface {
}
