/*
 * Unchecked exception holding only a message; callers need not declare it.
 */
package com.belvefen.gitee;

public class GiteeException extends RuntimeException{
    public GiteeException(String message) {
        super(message);
    }
}
