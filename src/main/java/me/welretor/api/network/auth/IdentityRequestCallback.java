package me.welretor.api.network.auth;

import me.welretor.api.network.NetworkRequestCallBack;

/**
 * Receives the answer of an Identity Service request.
 */
public abstract class IdentityRequestCallback<T> extends NetworkRequestCallBack<T> {
}
