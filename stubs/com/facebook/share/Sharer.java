// Stands in for the Facebook SDK's sharer type and its result.
package com.facebook.share;

public interface Sharer {
    class Result {
        private final String postId;
        public Result(String postId) { this.postId = postId; }
        public String getPostId() { return postId; }
    }
}
