package com.android.volleyplus;

/**
 * The server answered with an HTTP error status.
 */
@SuppressWarnings("serial")
public class ServerError extends VolleyError {
}
