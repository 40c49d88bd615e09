/*
 * Unchecked exception carrying only a message, used to report git-server failures.
 */
package com.belvefen.gitserver;

public class GitServiceException extends RuntimeException {

    public GitServiceException(String errorMessage) {
        super(errorMessage);
    }
}
