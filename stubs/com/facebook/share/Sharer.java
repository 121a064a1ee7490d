/*
 * Stand-in for the Facebook SDK (a sign-in and social service that has no server here): a share's
 * result.
 */
package com.facebook.share;

public interface Sharer {
    final class Result {
        private final String mPostId;

        public Result(String postId) {
            mPostId = postId;
        }

        public String getPostId() {
            return mPostId;
        }
    }
}
