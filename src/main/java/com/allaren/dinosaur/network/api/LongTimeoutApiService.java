/*
 * Retrofit interface bound to the 180-second client in NetworkManager; it declares no endpoints.
 */
package com.allaren.dinosaur.network.api;

public interface LongTimeoutApiService {

}
