/*
 * The success flag, message and data of a server reply; getStatistics sets data only on success.
 */
package com.wellaren.remote.forum;

public final class ApiResult<T> {

    public boolean success;
    public T data;
    public String message;
}
