/*
 * Drives the login screen and miapp's drawer through Robolectric clicks, reaching the in-memory
 * database through Start's read and write. Each test launches the app as the launcher would and
 * taps views. It then calls idle so posted database callbacks and text watchers run before
 * anything is asserted. The sign-up dialog is reached through registerDialog. Login and logout are
 * checked through the started Intent and the user saved in shared preferences.
 */
package britevik.toketcash;

import static britevik.toketcash.Start.idle;
import static britevik.toketcash.Start.launch;
import static britevik.toketcash.Start.loggedIn;
import static britevik.toketcash.Start.read;
import static britevik.toketcash.Start.saveUser;
import static britevik.toketcash.Start.savedUser;
import static britevik.toketcash.Start.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Opens the sign-up dialog from the login screen and fills name, password and PIN. The final
     * idle lets the name field's watcher, and any database reply it waits on, run first, so
     * callers see the field colour and the filtered text.
     */
    private static Dialog registerDialog(Activity login, String user, String pass, String pin) {
        login.findViewById(R.id.registerbut).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.nuevo_user)).setText(user);
        ((EditText) dialog.findViewById(R.id.nuevo_pass)).setText(pass);
        ((EditText) dialog.findViewById(R.id.nuevo_pin)).setText(pin);
        idle();
        return dialog;
    }

    @Test
    public void aSavedUserOpensMiapp() {
        // With a user already saved in preferences, the login screen does not wait for input: it
        // starts miapp with that name as the user extra and finishes itself.
        saveUser("saved1");
        Activity login = launch();
        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals(miapp.class.getName(), started.getComponent().getClassName());
        assertEquals("saved1", started.getStringExtra("user"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerWritesTheUserAndClosesTheDialog() {
        Dialog dialog = registerDialog(launch(), "ana1", "secreto", "1234");
        dialog.findViewById(R.id.registrar).performClick();
        idle();

        // Password and PIN are stored as SHA-512 hashes, matching LOgin.sha512. The balance starts
        // at 0 both under user/ana1/map and under toket/ana1, the node the wallet reads.
        assertEquals(LOgin.sha512("secreto"), read("user/ana1/pass").getValue(String.class));
        assertEquals(LOgin.sha512("1234"), read("user/ana1/map/PIN").getValue(String.class));
        assertEquals(Integer.valueOf(0), read("user/ana1/map/USD").getValue(Integer.class));
        assertEquals(Integer.valueOf(0), read("toket/ana1/USD").getValue(Integer.class));
        assertFalse(dialog.isShowing());
        assertEquals("Usuario nuevo registrado", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerChecksTheName() {
        // Only user/taken1/pass is written, and that is enough for the name to count as taken.
        write("user/taken1/pass", "x");
        Activity login = launch();
        Dialog dialog = registerDialog(login, "taken1", "secreto", "1234");
        EditText user = dialog.findViewById(R.id.nuevo_user);
        assertEquals(login.getResources().getColor(R.color.red), user.getCurrentTextColor());

        user.setText("free1");
        idle();
        assertEquals(login.getResources().getColor(R.color.white), user.getCurrentTextColor());

        // Characters the database forbids in paths are dropped as they are typed: '/' with a
        // toast, '.' and '$' without one, so 'ca.rl$' becomes 'carl'.
        user.setText("be/to");
        idle();
        assertEquals("beto", user.getText().toString());
        assertEquals("no puedes usar '/' en tu usuario", ShadowToast.getTextOfLatestToast());
        user.setText("ca.rl$");
        idle();
        assertEquals("carl", user.getText().toString());

        ((EditText) dialog.findViewById(R.id.nuevo_pin)).setText("12");
        dialog.findViewById(R.id.registrar).performClick();
        idle();
        assertEquals(" datos vacios o pocos caracteres", ShadowToast.getTextOfLatestToast());
        assertFalse(read("user/beto").exists());
        assertTrue(dialog.isShowing());

        // A taken name keeps its account
        write("toket/taken1/USD", 700);
        user.setText("taken1");
        ((EditText) dialog.findViewById(R.id.nuevo_pin)).setText("1234");
        dialog.findViewById(R.id.registrar).performClick();
        idle();
        assertEquals("Error Usuario Existente", ShadowToast.getTextOfLatestToast());
        assertEquals("x", read("user/taken1/pass").getValue(String.class));
        assertEquals(Integer.valueOf(700), read("toket/taken1/USD").getValue(Integer.class));
    }

    @Test
    public void loginChecksThePass() {
        // The account holds only a hashed pass, which is what login compares against.
        write("user/luis1", Collections.singletonMap("pass", LOgin.sha512("clave1")));
        Activity login = launch();
        ((EditText) login.findViewById(R.id.tuser)).setText("nadie1");
        ((EditText) login.findViewById(R.id.tpass)).setText("clave1");
        login.findViewById(R.id.login).performClick();
        idle();
        assertEquals("usuario o password incorrecto", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.tuser)).setText("lu.is1");
        login.findViewById(R.id.login).performClick();
        assertEquals("usuario o password incorrecto", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.tuser)).setText("luis1");
        ((EditText) login.findViewById(R.id.tpass)).setText("otra");
        login.findViewById(R.id.login).performClick();
        idle();
        assertEquals("usuario o password incorrecto", ShadowToast.getTextOfLatestToast());
        // A wrong password starts nothing. The right one starts miapp and saves the name, so the
        // next launch skips the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());

        ((EditText) login.findViewById(R.id.tpass)).setText("clave1");
        login.findViewById(R.id.login).performClick();
        idle();
        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals(miapp.class.getName(), started.getComponent().getClassName());
        assertEquals("luis1", started.getStringExtra("user"));
        assertEquals("luis1", savedUser());
    }

    @Test
    public void menuOpensClosesAndLogsOut() {
        // A balance is written first because miapp logs out a user whose toket node holds none.
        write("toket/menu1/USD", 100);
        miapp app = loggedIn("menu1");
        DrawerLayout drawer = app.findViewById(R.id.drawercito);
        app.findViewById(R.id.menuico).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        app.findViewById(R.id.menuico).performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        ((NavigationView) app.findViewById(R.id.navi)).getMenu().performIdentifierAction(R.id.menu_salir, 0);
        assertEquals("Salir ", ShadowToast.getTextOfLatestToast());
        assertEquals("", savedUser());
        assertTrue(app.isFinishing());
    }

    // DrawerLayout's animation moves only while drawn
    private static void settle(DrawerLayout drawer) {
        // One second of main-looper time lets the drawer animation advance. computeScroll then
        // applies the scroller's position as a draw would, and idle runs whatever that posts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        drawer.computeScroll();
        idle();
    }
}
