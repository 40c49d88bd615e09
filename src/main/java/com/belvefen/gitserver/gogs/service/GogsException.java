/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.belvefen.gitserver.gogs.service;

public class GogsException extends RuntimeException{

    public GogsException(String message){
        super(message);
    }
}
