/*
 * Contract for an operation on a source and target, returning an int status code.
 */
package com.prirotor.common.util;

public interface Command<S,T> {
    public static final int SUCCESS = 0;
    public static final int ERROR = 1;
    public int operate(S source,T target);
}
