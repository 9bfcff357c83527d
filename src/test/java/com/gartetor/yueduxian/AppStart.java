package com.gartetor.yueduxian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartetor.server.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The app's start (README): boots the app under Robolectric as Android would, with the replacement
 * server running: the Application from the manifest, then the launcher activity, following each
 * Intent that a screen starts. It prints what each screen shows and writes a PNG of it under target/.
 * Run it with {@code mvn test -Dtest=AppStart}; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/**
	 * Caps how many started screens are followed, so a pair of screens that keep starting each
	 * other still ends.
	 */
	private static final int MAX_SCREENS = 5;

	@Test
	public void start() throws Exception {
		ReplacementServer.start();
		try {
			bindServicesAsAndroidWould();
			System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
					.queryIntentActivities(launch, 0);
			// Takes the first launcher the manifest declares. get(0) throws if there is none.
			Intent intent = launch.setClassName(launch.getPackage(), launchers.get(0).activityInfo.name);
			for (int screen = 1; intent != null && screen <= MAX_SCREENS; screen++) {
				String name = intent.getComponent().getClassName();
				Class<? extends Activity> type;
				try {
					// A manifest entry can name a class the build lacks. That ends the walk
					// instead of failing it.
					type = Class.forName(name).asSubclass(Activity.class);
				} catch (ClassNotFoundException e) {
					System.out.println("Started " + intent + ": " + name + " is not in the build yet; the start ends here.");
					return;
				}
				Activity activity = Robolectric.buildActivity(type, intent).setup().get();
				Intent next = null;
				// Up to 20 rounds of 500 ms looper time and 100 ms real time for the screen to
				// start another one. The first started intent ends the wait.
				for (int waited = 0; waited < 20 && next == null; waited++) {
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
					Thread.sleep(100);
					next = shadowOf(activity).getNextStartedActivity();
				}
				System.out.println("== Screen " + screen + ": " + name);
				print(activity.getWindow().getDecorView(), "  ");
				// For example, "target/start-2-MainActivity.png" for the second screen.
				File png = new File("target/start-" + screen + "-" + type.getSimpleName() + ".png");
				save(activity.getWindow().getDecorView(), png);
				System.out.println("  (picture: " + png + ")");
				// An intent without a component (an implicit one) cannot be built here, so the
				// walk ends at it.
				if (next != null && next.getComponent() == null) {
					System.out.println("Started " + next + ", which names no class; the start ends here.");
					return;
				}
				if (next != null) {
					System.out.println("Started " + next);
				}
				intent = next;
			}
		} finally {
			ReplacementServer.stop();
		}
	}

	/**
	 * Robolectric does not create a service that a screen binds to: each service of the manifest is
	 * created here and its binder handed to the screens that bind it, as Android would.
	 */
	public static void bindServicesAsAndroidWould() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ServiceInfo[] services = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_SERVICES).services;
		// A manifest without services gives null, not an empty array.
		for (ServiceInfo service : services == null ? new ServiceInfo[0] : services) {
			Class<? extends Service> type = Class.forName(service.name).asSubclass(Service.class);
			Intent intent = new Intent(app, type);
			// Whatever onBind returns, null included, is what every bind of this service receives.
			IBinder binder = Robolectric.buildService(type, intent).create().get().onBind(intent);
			ComponentName name = new ComponentName(app, type);
			shadowOf(app).setComponentNameAndServiceForBindService(name, binder);
			// A bind by class reaches that class's service too.
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, binder);
			// Each action the manifest gives the service reaches that service, not the last one bound above.
			for (IntentFilter filter : shadowOf(app.getPackageManager()).getIntentFiltersForService(name)) {
				for (int i = 0; i < filter.countActions(); i++) {
					shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
							new Intent(filter.getAction(i)).setPackage(app.getPackageName()), name, binder);
				}
			}
		}
	}

	/**
	 * A hidden view hides its whole subtree. Text views with empty text are skipped. All depths
	 * print with the same indent.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent);
			}
		}
	}

	private static void save(View root, File file) throws Exception {
		// createBitmap rejects a zero width or height, which an unmeasured root would give.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// target/ may not exist yet when this runs alone.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
