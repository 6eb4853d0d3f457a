// Host stand-in: a Robolectric shadow of LocalActivityManager, whose real startActivity dies in
// ActivityThread.startActivityNow under Robolectric. It builds each embedded activity with
// Robolectric's ActivityController, with the group as its parent, keeps it per id and forwards
// the group's resume and pause to the current one.
package stub;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {

	@RealObject
	private LocalActivityManager realManager;

	private final Map<String, ActivityController<? extends Activity>> controllers = new HashMap<>();
	private final Map<String, Intent> intents = new HashMap<>();
	private ActivityController<? extends Activity> current;
	private boolean resumed;

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		ActivityController<? extends Activity> controller = controllers.get(id);
		boolean reuse = controller != null
				&& (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0
				&& intent.filterEquals(intents.get(id));
		if (!reuse || controller != current) {
			dispatchPause(false);
		}
		if (!reuse) {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			controller = Robolectric.buildActivity(cls, intent);
			Shadows.shadowOf(controller.get()).setParent(
					(Activity) ReflectionHelpers.getField(realManager, "mParent"));
			controller.create().start().postCreate(null);
			// A replaced activity is left as it is here, while the real manager destroys the old
			// activity before it starts the new one.
			controllers.put(id, controller);
			intents.put(id, intent);
		}
		current = controller;
		dispatchResume();
		return controller.get().getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return current == null ? null : current.get();
	}

	@Implementation
	protected void dispatchResume() {
		if (current != null && !resumed) {
			current.resume();
			resumed = true;
		}
	}

	/**
	 * The finishing argument is ignored in this stub, unlike the real manager, which marks the
	 * paused activity as finishing.
	 */
	@Implementation
	protected void dispatchPause(boolean finishing) {
		if (current != null && resumed) {
			current.pause();
			resumed = false;
		}
	}
}
