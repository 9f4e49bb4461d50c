// Stand-in for the Facebook SDK's answer to a Graph request.
package com.facebook;

public class Response {
}
