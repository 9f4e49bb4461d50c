// Stand-in for the Swarm game service SDK's activity base class.
package com.swarmconnect;

import android.app.Activity;

public class SwarmActivity extends Activity {
}
