package com.peltetra.framework;

/**
 * The SDK server's answer to an order request.
 */
public class GetOrderIdCallbackDataInfo {
    public String orderId;
}
