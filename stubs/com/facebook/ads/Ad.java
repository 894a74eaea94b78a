// Stand-in for the Audience Network ad SDK, which is not served here: no ad ever loads.
package com.facebook.ads;

public interface Ad {
}
