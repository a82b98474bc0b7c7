// Stand-in for the Play in-app review service (not rebuilt): the review info.
package com.google.android.play.core.review;

public class ReviewInfo {
}
