package britevik.toketcash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The app's start in its host, Robolectric, as a tap on its launcher icon: the activity that the
 * manifest names for MAIN/LAUNCHER is resolved and started (run: mvn -q test -Dtest=Start).
 * The tests start the app the same way, and read and write the database through its stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    static Activity launch() {
        // The host's part: Robolectric's MediaPlayer knows no media until it is told (miapp plays raw/noti)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        Context context = RuntimeEnvironment.getApplication();
        Intent tap = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        try {
            Class<? extends Activity> launcher = Class.forName(tap.getComponent().getClassName()).asSubclass(Activity.class);
            Activity shown = Robolectric.buildActivity(launcher, tap).setup().get();
            idle();
            return shown;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    // Starts the app with a saved user, which LOgin hands on to miapp
    static miapp loggedIn(String user) {
        saveUser(user);
        Intent started = shadowOf(launch()).getNextStartedActivity();
        miapp app = Robolectric.buildActivity(miapp.class, started).setup().get();
        idle();
        return app;
    }

    static void saveUser(String user) {
        RuntimeEnvironment.getApplication().getSharedPreferences(LOgin.PREFS_NAME, Context.MODE_PRIVATE).edit().putString("user", user).commit();
    }

    static String savedUser() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(LOgin.PREFS_NAME, Context.MODE_PRIVATE).getString("user", null);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void write(String path, Object value) {
        FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
        idle();
    }

    static DataSnapshot read(String path) {
        DataSnapshot[] read = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                read[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return read[0];
    }

    @Test
    public void showsTheLoginScreen() {
        Activity shown = launch();
        assertEquals(LOgin.class, shown.getClass());
        for (int id : new int[]{R.id.tuser, R.id.tpass, R.id.login, R.id.registerbut}) {
            assertTrue(shown.findViewById(id).isShown());
        }
        System.out.println("Started " + shown.getClass().getSimpleName() + ": the login screen shows");
    }
}
