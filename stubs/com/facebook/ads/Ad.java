// Stand-in for the Facebook Audience Network SDK: an ad unit.
package com.facebook.ads;

public interface Ad {
}
