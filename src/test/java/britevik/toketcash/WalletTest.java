/*
 * Checks miapp's wallet screen once logged in: the balance line, the history list built from
 * histohit/<user>/history, expiry of old payment requests, and the receive dialog's QR. Each test
 * seeds the database and starts the app through Start.loggedIn. It then inspects views, toasts and
 * what the database holds after the main looper has been idled.
 */
package britevik.toketcash;

import static britevik.toketcash.Start.idle;
import static britevik.toketcash.Start.loggedIn;
import static britevik.toketcash.Start.read;
import static britevik.toketcash.Start.savedUser;
import static britevik.toketcash.Start.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * History keys in these tests are Unix seconds, which is the form this returns.
     */
    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    @Test
    public void balanceShowsAndFollowsTheCents() {
        // Balances are in cents: 12345 shows as $123.45. A later write of 500 updates the view to
        // $5.00 while the activity keeps running.
        write("toket/bea1/USD", 12345);
        miapp app = loggedIn("bea1");
        assertEquals("bea1", ((TextView) app.findViewById(R.id.tvuser)).getText().toString());
        assertEquals("$123.45", ((TextView) app.findViewById(R.id.tvcash)).getText().toString());

        write("toket/bea1/USD", 500);
        assertEquals("$5.00", ((TextView) app.findViewById(R.id.tvcash)).getText().toString());
        assertFalse(app.isFinishing());
    }

    @Test
    public void aUserWithNoBalanceIsLoggedOut() {
        // No toket node is written, so miapp finishes and blanks the saved user.
        miapp app = loggedIn("nocash1");
        assertTrue(app.isFinishing());
        assertEquals("", savedUser());
    }

    @Test
    public void historyShowsNewestOnTopOnCardsOfTheirOwn() {
        write("toket/hugo1/USD", 100);
        long t = now();
        // The keys are 20 and 10 seconds old plus one at now. The list puts the newest first, so
        // the request at t is on top and the send at t-20 is last.
        write("histohit/hugo1/history/" + (t - 20), "ENV USD 1 >>> ana");
        write("histohit/hugo1/history/" + (t - 10), "REC USD 2 <<< eva");
        write("histohit/hugo1/history/" + t, "Cobro tienda///tienda1/7/h7/v7");
        miapp app = loggedIn("hugo1");
        int[] plays = {0};
        // The provider is replaced after login, so plays counts only media loads from the steps
        // below; the test expects exactly one.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            plays[0]++;
            return new ShadowMediaPlayer.MediaInfo();
        });

        LinearLayout history = app.findViewById(R.id.historial);
        assertEquals(3, history.getChildCount());
        // A request is a row with a button at index 0 and text at index 1, while plain entries are
        // single text views. Only the text before '///' is shown.
        ViewGroup request = (ViewGroup) history.getChildAt(0);
        TextView rec = (TextView) history.getChildAt(1);
        TextView env = (TextView) history.getChildAt(2);
        TextView requestText = (TextView) request.getChildAt(1);
        assertEquals("Cobro tienda", requestText.getText().toString());
        assertEquals("REC USD 2 <<< eva", rec.getText().toString());
        assertEquals("ENV USD 1 >>> ana", env.getText().toString());
        // Each kind of entry has its own colour and background: requests are black on
        // notificacion3, received entries moradark on notificacion2, and sent entries white on
        // notificacion.
        assertEquals(app.getResources().getColor(R.color.black), requestText.getCurrentTextColor());
        assertEquals(app.getResources().getColor(R.color.moradark), rec.getCurrentTextColor());
        assertEquals(app.getResources().getColor(R.color.white), env.getCurrentTextColor());
        assertEquals(R.drawable.notificacion3, shadowOf(requestText.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.notificacion2, shadowOf(rec.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.notificacion, shadowOf(env.getBackground()).getCreatedFromResId());

        // Tapping the request opens the pay dialog with tienda1 and 7, taken from the parts after
        // '///', and both fields locked.
        requestText.performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        EditText para = pay.findViewById(R.id.send_para);
        EditText monto = pay.findViewById(R.id.send_monto);
        assertEquals("tienda1", para.getText().toString());
        assertEquals("7", monto.getText().toString());
        assertFalse(para.isEnabled() || monto.isEnabled());

        ((Button) request.getChildAt(0)).performClick();
        assertEquals("Solicitud Eliminada", ShadowToast.getTextOfLatestToast());
        idle();
        assertFalse(read("histohit/hugo1/history/" + t).exists());
        assertEquals(1, plays[0]);
    }

    @Test
    public void aRequestOlderThan3MinutesIsRemoved() {
        write("toket/ivan1/USD", 100);
        // 200 seconds is past the 3-minute limit of 180 seconds, so at login the entry is deleted
        // and the toast names its key. Since it was the only entry, the whole history node goes.
        long old = now() - 200;
        write("histohit/ivan1/history/" + old, "Cobro///tienda1/7/h8/v8");
        loggedIn("ivan1");
        assertEquals("las solicitudes de pagos caducan en 3 min.  " + old, ShadowToast.getTextOfLatestToast());
        assertFalse(read("histohit/ivan1/history").exists());
    }

    @Test
    public void receiveShowsTheUsersQr() throws Exception {
        write("toket/rosa1/USD", 100);
        miapp app = loggedIn("rosa1");
        app.findViewById(R.id.butrecibe).performClick();
        Dialog qr = ShadowDialog.getLatestDialog();
        assertTrue(qr.isShowing());
        assertEquals("rosa1", ((TextView) qr.findViewById(R.id.popenvuser)).getText().toString());

        // The QR image is 300 by 300 pixels, and decoding it back with ZXing must give the user
        // name.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.imageQR)).getDrawable()).getBitmap();
        assertEquals(300, bitmap.getWidth());
        int[] pixels = new int[300 * 300];
        bitmap.getPixels(pixels, 0, 300, 0, 0, 300, 300);
        RGBLuminanceSource source = new RGBLuminanceSource(300, 300, pixels);
        assertEquals("rosa1", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
    }
}
