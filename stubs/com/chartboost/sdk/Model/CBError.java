// Stand-in for the Chartboost SDK's errors. With no ad network here nothing fails,
// so the enums hold no values.
package com.chartboost.sdk.Model;

public class CBError {
	public enum CBImpressionError {
	}

	public enum CBClickError {
	}
}
