// Stand-in for the Facebook Audience Network SDK, an ad service that is not rebuilt here (see README).
package com.facebook.ads;

public class AdError {
}
