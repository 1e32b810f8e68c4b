package com.google.android.gms.common.api;

/**
 * Stand-in for a Google Play services API descriptor: names one API a {@link GoogleApiClient}
 * connects to; {@code O} is the type of the options the API is added with.
 */
public final class Api<O> {
}
