/* Stand-in for the Audience Network SDK's Ad: marker interface for ad objects. */
package com.facebook.ads;

public interface Ad {
}
