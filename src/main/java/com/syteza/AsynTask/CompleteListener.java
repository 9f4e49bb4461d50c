/*
 * The two callbacks of MainAsyncTask, both called on the main thread: one gets a success, the
 * other an ErrorObj.
 */
package com.syteza.AsynTask;

public interface CompleteListener {
	void onRemoteCallComplete(Object result);

	void onRemoteErrorOccur(Object ErrorObject);
}
