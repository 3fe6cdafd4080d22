// Stand-in for Play's in-app review: the handle of one granted review flow.
package com.google.android.play.core.review;

public class ReviewInfo {
}
