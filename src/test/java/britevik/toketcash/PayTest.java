/*
 * Checks payments made from miapp: the send dialog, QR scans handed back as activity results, and
 * requests paid from the history list. Balances are held in cents under toket/<user>/USD, and
 * commission goes to toket/toket. Each test seeds the database through Start.write and logs in
 * with Start.loggedIn. It drives the dialog through tapSend or send, then reads back balances, the
 * up log and histohit entries and compares them with worked amounts.
 */
package britevik.toketcash;

import static britevik.toketcash.Start.idle;
import static britevik.toketcash.Start.loggedIn;
import static britevik.toketcash.Start.read;
import static britevik.toketcash.Start.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Reads a balance in cents; the test database returns stored numbers as Integer when asked for
     * one.
     */
    private static int usd(String user) {
        return read("toket/" + user + "/USD").getValue(Integer.class);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    // Fills what is not locked in popup_envia, then taps send
    private static void tapSend(Dialog dialog, String para, String monto) {
        // A null argument leaves that field as it is, for dialogs whose recipient and amount come
        // locked from a QR or a request. The PIN is always 1234.
        if (para != null) ((EditText) dialog.findViewById(R.id.send_para)).setText(para);
        if (monto != null) ((EditText) dialog.findViewById(R.id.send_monto)).setText(monto);
        ((EditText) dialog.findViewById(R.id.send_pin)).setText("1234");
        dialog.findViewById(R.id.enviar_pop).performClick();
    }

    /**
     * send idles after the tap so the transfer's database reads and writes all finish. tapSend
     * alone leaves them queued on the main looper.
     */
    private static void send(Dialog dialog, String para, String monto) {
        tapSend(dialog, para, monto);
        idle();
    }

    private static Dialog sendDialog(miapp app) {
        app.findViewById(R.id.butenvia).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Returns the value of the first child in key order. The tests call it only while that history
     * holds a single entry.
     */
    private static String firstValue(String path) {
        return read(path).getChildren().iterator().next().getValue(String.class);
    }

    @Test
    public void sendMovesTheCentsAndWritesHistory() {
        write("toket/sofi1/USD", 5000);
        write("toket/tito1/USD", 0);
        miapp app = loggedIn("sofi1");

        // The amount takes a comma as the decimal mark: 12,5 moves 1250 cents, leaving 5000 - 1250
        // = 3750, which the balance view shows as $37.50.
        send(sendDialog(app), "tito1", "12,5");
        assertEquals(3750, usd("sofi1"));
        assertEquals(1250, usd("tito1"));
        assertEquals("$37.50", ((TextView) app.findViewById(R.id.tvcash)).getText().toString());
        DataSnapshot up = null;
        // Push keys are '-' followed by zero-padded milliseconds and a counter, compared as
        // strings, so the last child is the newest transfer.
        for (DataSnapshot newest : read("up").getChildren()) up = newest;
        assertEquals("sofi1", up.child("user").getValue(String.class));
        assertEquals("tito1", up.child("para").getValue(String.class));
        assertEquals(Integer.valueOf(1250), up.child("monto").getValue(Integer.class));
        assertEquals("ENV USD 12.5 >>> tito1", firstValue("histohit/sofi1/history"));
        assertEquals("REC USD 12.5 <<< sofi1", firstValue("histohit/tito1/history"));

        // 3 dollars moves 300 cents: 3750 - 300 = 3450 and 1250 + 300 = 1550.
        send(sendDialog(app), "tito1", "3");
        assertEquals(3450, usd("sofi1"));
        assertEquals(1550, usd("tito1"));

        // An amount with two points, an empty amount, the sender's own name and a name with no
        // balance node are each refused with a toast, and both balances stay as they were.
        send(sendDialog(app), "tito1", "1.2.3");
        assertEquals("monto  no valido", ShadowToast.getTextOfLatestToast());
        send(sendDialog(app), "tito1", "");
        assertEquals("monto  no valido", ShadowToast.getTextOfLatestToast());
        send(sendDialog(app), "sofi1", "5");
        assertEquals("destino no valido", ShadowToast.getTextOfLatestToast());
        send(sendDialog(app), "nadie1", "5");
        assertEquals("destino no valido", ShadowToast.getTextOfLatestToast());
        assertEquals(3450, usd("sofi1"));
        assertEquals(1550, usd("tito1"));

        // Two senders at once: neither transfer is lost
        write("toket/uli1/USD", 1000);
        // The first tap is not idled, so both transfers are queued before either runs. tito1 must
        // end with 1550 + 200 + 100 = 1850, and uli1 with 1000 - 200 = 800.
        tapSend(sendDialog(loggedIn("uli1")), "tito1", "2");
        send(sendDialog(app), "tito1", "1");
        assertEquals(1850, usd("tito1"));
        assertEquals(800, usd("uli1"));
    }

    @Test
    public void scanAsksForTheCameraThenStartsThePortraitScanner() {
        // toket/toket collects commission, and its balance must stay 0 when a plain user is paid.
        write("toket/toket/USD", 0);
        write("toket/carl1/USD", 100);
        write("toket/dana1/USD", 0);
        miapp app = loggedIn("carl1");
        // Without the camera permission, the click shows a toast, requests CAMERA and starts an
        // activity for result with code 175.
        app.findViewById(R.id.flotyexterno).performClick();
        assertEquals(" camara acceso denegado ", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(app).getLastRequestedPermission().requestedPermissions);
        assertEquals(175, shadowOf(app).getNextStartedActivityForResult().requestCode);

        // Once the permission is granted, the same click starts the portrait scanner limited to QR
        // codes with request code 0xC0DE. The scan then comes back through receiveResult.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        app.findViewById(R.id.flotyexterno).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(CaptureActivityPortrait.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals("QR_CODE", scan.intent.getStringExtra("SCAN_FORMATS"));
        assertEquals(0xC0DE, scan.requestCode);

        shadowOf(app).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
        assertEquals("QR no detectado", ShadowToast.getTextOfLatestToast());

        // A QR holding a plain user name opens the send dialog with that name filled in. Paying 1
        // dollar moves 100 cents to dana1 and nothing to toket.
        shadowOf(app).receiveResult(scan.intent, Activity.RESULT_OK, scanned("dana1"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("dana1", text(dialog, R.id.send_para));
        send(dialog, null, "1");
        assertEquals(100, usd("dana1"));
        assertEquals(0, usd("toket"));

        // A two-part text with a slash goes into the recipient field whole.
        shadowOf(app).receiveResult(scan.intent, Activity.RESULT_OK, scanned("shop9/5"));
        assertEquals("shop9/5", text(ShadowDialog.getLatestDialog(), R.id.send_para));
    }

    private static Intent scanned(String text) {
        return new Intent().putExtra("SCAN_RESULT", text).putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
    }

    @Test
    public void scanningAMerchantsQrPaysItWithCommission() {
        write("toket/toket/USD", 0);
        write("toket/pepe1/USD", 5000);
        write("toket/shop1/USD", 0);
        miapp app = loggedIn("pepe1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        app.findViewById(R.id.flotyexterno).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(app).getNextStartedActivityForResult();
        // A four-part merchant QR, recipient/amount/h/v, fills the recipient and amount and locks
        // both fields.
        shadowOf(app).receiveResult(scan.intent, Activity.RESULT_OK, scanned("shop1/20/h1/v9"));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("shop1", text(dialog, R.id.send_para));
        assertEquals("20", text(dialog, R.id.send_monto));
        assertFalse(dialog.findViewById(R.id.send_para).isEnabled() || dialog.findViewById(R.id.send_monto).isEnabled());
        send(dialog, null, null);

        // Paying 20 dollars takes 2000 cents: pepe1 drops from 5000 to 3000, the shop gets 1900
        // and toket keeps the 100 difference (5 percent). The sale is recorded under
        // toket/emp/shop1/h1 as the payer plus the last QR part.
        assertEquals(3000, usd("pepe1"));
        assertEquals(1900, usd("shop1"));
        assertEquals(100, usd("toket"));
        assertEquals("pepe1,v9", read("toket/emp/shop1/h1").getValue(String.class));
        assertEquals("ENV USD 20 >>> shop1", firstValue("histohit/pepe1/history"));
    }

    @Test
    public void payingARequestFromTheHistoryPaysItAndRemovesIt() {
        write("toket/toket/USD", 0);
        write("toket/olga1/USD", 5000);
        write("toket/shop2/USD", 0);
        // The key is the current time in seconds, so the request is fresh and is not removed as
        // expired before it is tapped.
        String key = String.valueOf(System.currentTimeMillis() / 1000);
        write("histohit/olga1/history/" + key, "Cobro///shop2/15/h2/v2");
        miapp app = loggedIn("olga1");

        ((ViewGroup) ((ViewGroup) app.findViewById(R.id.historial)).getChildAt(0)).getChildAt(1).performClick();
        send(ShadowDialog.getLatestDialog(), null, null);

        // 15 dollars is 1500 cents: olga1 keeps 3500, shop2 gets 1400 and toket 100. Once paid,
        // the request leaves the payer's history.
        assertEquals(3500, usd("olga1"));
        assertEquals(1400, usd("shop2"));
        assertEquals(100, usd("toket"));
        assertEquals("olga1,v2", read("toket/emp/shop2/h2").getValue(String.class));
        assertEquals("REC USD 15 <<< olga1", firstValue("histohit/shop2/history"));
        assertFalse(read("histohit/olga1/history/" + key).exists());
    }
}
