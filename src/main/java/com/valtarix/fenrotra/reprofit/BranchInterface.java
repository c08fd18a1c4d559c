package com.valtarix.fenrotra.reprofit;

/**
 * Declares no methods, so implementing it requires nothing.
 */
public interface BranchInterface {
}
