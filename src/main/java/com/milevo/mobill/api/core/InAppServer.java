package com.milevo.mobill.api.core;

/**
 * IAP 서버의 단계(phase). The purchase adapter maps the Gamebase zone "beta" and "alpha" to BETA
 * and ALPHA; every other zone uses REAL.
 */
public enum InAppServer {
    REAL,
    BETA,
    ALPHA
}
