/*
 * Stand-in for the Facebook Audience Network SDK, which is not rebuilt here: it reaches no network
 * and only lets the app's code run. See README.md.
 */
package com.facebook.ads;

/**
 * Declares no methods here, whereas the SDK's Ad declares destroy() among others.
 */
public interface Ad {
}
