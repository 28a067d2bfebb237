/*
 * Marker interface with no methods; each task holds one and can clear it.
 */
package com.jaltaro.medicalrecords.network.lib;

public interface NetworkResponseListener {
}
