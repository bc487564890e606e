package com.facebook.share;

/**
 * Stand-in for the Facebook SDK's Sharer: the result of a share.
 */
public interface Sharer {
    class Result {
        /**
         * Callers read a public field here, where the SDK offers getPostId().
         */
        public final String postId;

        public Result(String postId) {
            this.postId = postId;
        }
    }
}
