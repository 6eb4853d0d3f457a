// Host stand-in: a device copies a broadcast's intent when it is sent, while Robolectric delivers
// the sender's own instance later. The download service reuses one intent for its reports, so
// this shadow sends a copy, as a device would.
package stub;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowBroadcastCopy extends ShadowContextImpl {

	@Implementation
	@Override
	protected void sendBroadcast(Intent intent) {
		super.sendBroadcast(new Intent(intent));
	}
}
