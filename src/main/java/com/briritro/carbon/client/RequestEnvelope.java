/*
 * Pairs the target URL with the parameters that are later serialized and encrypted.
 */
package com.briritro.carbon.client;

import com.briritro.carbon.model.RequestParams;

/**
 * The network request payload.
 */
class RequestEnvelope
{
    public String url;
    public RequestParams params;
}
