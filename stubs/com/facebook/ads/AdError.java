/*
 * Stand-in for the Audience Network ads SDK (com.facebook.ads), an ad service that is not rebuilt
 * here: only the members the app calls. Every load answers with an error (no ad).
 */
package com.facebook.ads;

public class AdError {
}
