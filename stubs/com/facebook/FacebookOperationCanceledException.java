// Stand-in for the Facebook SDK's error for a dialog the user cancelled.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
}
