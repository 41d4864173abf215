// Stand-in for the Facebook Audience Network ads SDK: never loads an ad.
package com.facebook.ads;

public class AdError {
}
