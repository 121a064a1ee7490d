/*
 * Stand-in for the Facebook SDK (a sign-in and social service that has no server here): a Graph
 * request's method.
 */
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
