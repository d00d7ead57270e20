package britevik.toketcash;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

/**
 * Implements the navigation listener so the drawer's menu items are delivered to
 * onNavigationItemSelected on this activity.
 */
public class miapp extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

/**
 * user is the account name taken from the launching intent and used in every database path;
 * userpaqr is its trimmed copy, which is what the receive QR encodes.
 */
String user,tuser,tcash,userpaqr;

Toolbar toolbar;
Button recibe,envia,envia_pop;
ImageView myqrimage;

    /**
     * send_hash, send_dataventa and usu_empresa hold the third, fourth and first slash-separated
     * parts of a payment request or scanned QR. They are read later inside asynchronous callbacks,
     * and an empty send_hash means a plain transfer with no emp/ record.
     */
    String send_dataventa,send_hash,usu_empresa,put_cash ;


FirebaseDatabase fbdb;
/**
 * dbref is the database root. dbchild starts at toket/<user> for the balance listener but is
 * reassigned to the recipient's node in each send flow, which does not move the listener already
 * attached to the first reference.
 */
DatabaseReference dbref,dbchild,dbchild_send,dbcash,dbhashes,dbchild_cash;

    /**
     * Balances read during the 100-cent step after a request payment; they are only stored, and
     * the amounts written use server increments instead.
     */
    Integer actu_sender,act_para_toket; // cash act
/**
 * act_para holds the recipient's USD value from the single read in a send flow; null there means
 * the recipient node has no USD child, and the send is stopped.
 */
Integer act_para,instacashmy;



String finx;
static final  int REQUEST_IMAGE_CAPTURE =1;
/**
 * One send dialog is shared by the typed, request and scan flows, and each flow calls
 * setContentView again, so any views and listeners from a previous use are replaced.
 */
Dialog enviadialog,myqrpop;
EditText send_para,send_monto,send_pin,sendparate,sendpara_monto;
/**
 * Request code passed to requestPermissions when camera access is missing.
 */
private final int MY_PERMISSIONS_REQUEST_USE_CAMERA = 175;
private int REQUEST_CAMERA = 0;
DatabaseReference dbchildsender;

TextView tv_user,tv_cash,popenvuser;
FloatingActionButton flotyinterno,flotyexterno;
ImageView openmenu;
NavigationView nav;
DrawerLayout mDrawerLayout;
ActionBarDrawerToggle actionbardraw;
    /**
     * Name of the private preferences file whose "user" entry is blanked on logout or when the
     * balance cannot be read.
     */
    public static final String PREFS_NAME = "MyPrefsFile";
    /**
     * Latest balance in cents from the live listener; it stays null until the first snapshot
     * arrives, and the send flows copy it into the up/ record as "act".
     */
    Integer user_cash;
    PendingIntent pendingIntent;

    //history notificaciones
    LinearLayout history;
    /**
     * Layout parameters rebuilt for each plain history entry, giving full width with side and
     * bottom margins.
     */
    LinearLayout.LayoutParams params;


    /**
     * Wires the drawer, the live balance and history listeners, and the receive, send and scan
     * buttons; the dialogs they use are created at the end of this method, before any click can
     * reach them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_miapp);

        // Builds a PendingIntent that would open LOgin in a fresh task, with the existing task
        // cleared by the two flags.
        Intent i = new Intent(getApplicationContext(), LOgin.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, i, 0);

        //menu lateral
        nav= findViewById(R.id.navi);
        nav.setNavigationItemSelectedListener(this);
        openmenu=findViewById(R.id.menuico);
        // The menu icon toggles the left drawer, closing it when open and opening it otherwise.
        openmenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    Log.i("menu", "diste lcick");
                    nav=findViewById(R.id.navi);
                    mDrawerLayout = findViewById(R.id.drawercito);
                    if(mDrawerLayout.isDrawerOpen(Gravity.START)){
                            mDrawerLayout.closeDrawer(Gravity.START);
                    } else{
                            mDrawerLayout.openDrawer(Gravity.START);
                    }


            }
        });

        //show user and cash
        user="";
        // The user name must come as the "user" extra; if it is missing, user is null and the trim
        // on the next line throws.
        user=getIntent().getStringExtra("user");
        userpaqr=user.trim();
        tv_user = findViewById(R.id.tvuser);
        tv_cash = findViewById(R.id.tvcash);

        //conection
        fbdb = FirebaseDatabase.getInstance();
        dbref=fbdb.getReference();
        // Both references point at the same toket/<user> node; dbchild is the one given the live
        // listener below.
        dbchild=dbref.child("toket/"+user);
        dbcash=dbref.child("toket/"+user);


        // Fires once on attach and again on every change to the user's node, including the
        // server-side increments written by any transfer to or from this user.
        dbchild.addValueEventListener(new ValueEventListener() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                tv_user.setText(user);
                double usd=0;
                // USD is stored as whole cents, so 12345 becomes 123.45 after division by 100.0.
                user_cash = dataSnapshot.child("USD").getValue(Integer.class);

                // When USD is missing, user_cash is null and unboxing it for the division throws a
                // NullPointerException; the catch blanks the saved user and finishes the activity,
                // so the next launch does not reuse this account.
                try{
                        usd=user_cash / 100.0;
                    }catch (Exception e){
                        SharedPreferences shareprev = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                        SharedPreferences.Editor editor = shareprev.edit();
                        editor.putString("user", "");
                        editor.apply();
                        finish();
                    }
                // Changes the default locale of the whole process to pt-BR; the balance format
                // next still passes Locale.ENGLISH, so it keeps a dot as the decimal separator.
                Locale myLocale = new Locale("pt", "BR");
                Locale.setDefault(myLocale);
                // Two decimals with a dot: for user_cash 12345 this gives "123.45", shown as
                // "$123.45".
                String r = String.format(Locale.ENGLISH, "%.2f", usd);
                tv_cash.setText("$"+r);

            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });


       //history value


        history = findViewById(R.id.historial);
        // History keys are epoch-second strings written by the send flows, so ordering by key and
        // keeping the last 30 keeps the 30 newest entries; the listener fires on attach and on
        // each later change.
        dbref.child("histohit/"+user).child("history").orderByKey().limitToLast(30).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // The list is rebuilt from scratch on every change, so removing an entry in the
                // database is enough to remove it from the screen.
                history.removeAllViews();

                    // A notification sound plays on every history change, including the first
                    // load; the completion listener releases the player so each call frees its own
                    // instance.
                    MediaPlayer ring= MediaPlayer.create(getApplicationContext(),R.raw.noti);
                    ring.setLooping(false); // Set looping
                    ring.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                    ring.start();
                    ring.seekTo(0);

                // Children come in ascending key order and each one is inserted at index 0, so the
                // newest entry ends up at the top.
                for (DataSnapshot issue : dataSnapshot.getChildren())
                {

                    final String entry_key = issue.getKey();
                    String mypago="";
                    // The key is parsed as an int to check request expiry; a key that is not a
                    // number throws here and ends this callback.
                    int tkey=Integer.parseInt(issue.getKey());
                    Long now = System.currentTimeMillis() / 1000;

                    RelativeLayout layoutt = new RelativeLayout(getApplicationContext());


                    // An entry is either plain text or "text///request", where the request part is
                    // the slash-separated recipient/amount/hash/data string that show_pago_emp
                    // takes apart.
                    String entry=issue.getValue(String.class);
                    // Without the "///" marker the whole value is the display text and mypago
                    // stays empty, which marks the entry as plain.
                    if(entry.contains("///")){
                        String[] data = entry.split("///");
                         entry = data[0];
                         mypago=data[1];
                    }

                    TextView tv = new TextView(getApplicationContext());

                    Drawable note= getBaseContext().getResources().getDrawable(R.drawable.notificacion);
                    Drawable note2= getBaseContext().getResources().getDrawable(R.drawable.notificacion2);
                    Drawable note3= getBaseContext().getResources().getDrawable(R.drawable.notificacion3);

                    // The first word of the text selects the style; the send flows begin received
                    // entries with "REC" and sent ones with "ENV".
                    final String[] datacompleta = entry.split(" ");

                    tv.setTextColor(getBaseContext().getResources().getColor(R.color.white));

                        // Three styles: received entries get note2; entries with a request part
                        // get note3 inside a RelativeLayout with a delete button; everything else
                        // gets note.
                        if(datacompleta[0].contains("REC"))
                        {
                                tv.setBackground(note2);
                                tv.setTextColor(getBaseContext().getResources().getColor(R.color.moradark));
                        }
                        else if(!mypago.equals(""))
                                {

                                        // mostrar boton de salir
                                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                RelativeLayout.LayoutParams.WRAP_CONTENT
                                        );
                                        layoutt.setLayoutParams(layoutParams);

                                        // Configura el botón
                                        Button button = new Button(getApplicationContext());
                                        button.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_salir));
                                        // Deleting removes only this history child; the removal
                                        // fires the history listener again, which rebuilds the
                                        // list without it.
                                        button.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                    Toast.makeText(getApplicationContext(),"Solicitud Eliminada",Toast.LENGTH_LONG).show();
                                                    dbref.child("histohit/"+user).child("history").child(entry_key).removeValue();
                                                                    }
                                        });
                                        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                                                80,
                                                80
                                        );
                                        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); // Alinea el botón a la derecha
                                        buttonParams.setMargins(0, 25, 50, 0); // Margen izquierdo, superior, derecho, inferior
                                        layoutt.addView(button, buttonParams);

                                        // These style settings are repeated after the if-chain for
                                        // every entry, so here they only take effect earlier for
                                        // the request case.
                                        tv.setBackground(note3);
                                        tv.setTextColor(getBaseContext().getResources().getColor(R.color.black));
                                        tv.setPadding(30,30,30,30);
                                        tv.setTextSize(16);
                                        tv.setTypeface(null, Typeface.BOLD_ITALIC);
                                        RelativeLayout.LayoutParams txtparams = new RelativeLayout.LayoutParams(
                                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                                RelativeLayout.LayoutParams.WRAP_CONTENT
                                        );
                                        txtparams.setMargins(50, 0, 50, 30);
                                        // Only request entries put the text view inside layoutt;
                                        // plain and received entries add tv straight to history
                                        // further down.
                                        layoutt.addView(tv, txtparams);



                                }
                                else
                                {
                                     tv.setBackground(note);
                                }



                                    

                    // Styling shared by every entry whatever its type.
                    tv.setPadding(30,30,30,30);
                    tv.setTextSize(16);
                    tv.setTypeface(null, Typeface.BOLD_ITALIC);
                    tv.setText(entry);
                    // Tapping a request entry opens the pay dialog already filled from the request
                    // part, and passes the entry key so the entry can be removed once payment
                    // succeeds.
                    if(!mypago.equals(""))
                    {
                        final String finalMypago = mypago;
                        tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            show_pago_emp(finalMypago,entry_key);
                    Toast.makeText(getApplicationContext(),  "data:"+ finalMypago, Toast.LENGTH_SHORT).show();

                       }
                    });
                    }

                    // Plain entries carry no request and go straight into the list; entries with a
                    // request go in through their RelativeLayout wrapper.
                    if(mypago.equals(""))
                    {
                        
                        params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, // Ancho del layout
                                LinearLayout.LayoutParams.MATCH_PARENT  // Alto del layout
                        );
                        params.setMargins(50, 0, 50, 30); // Margen izquierdo, superior, derecho, inferior

                        tv.setLayoutParams(params);
                        history.addView(tv,0);
                    }
                    else  
                    {
                      // A request expires 180 seconds after the time in its key: with key 1000 and
                      // now 1181 it is deleted from the database. It is still added on this pass,
                      // and the deletion then triggers a rebuild without it.
                      if(now > (tkey+180))
                      {
                          Toast.makeText(getApplicationContext(),"las solicitudes de pagos caducan en 3 min.  "+tkey  ,  Toast.LENGTH_SHORT).show();
                          dbref.child("histohit/"+user).child("history").child(entry_key).removeValue();

                      }
                     history.addView(layoutt,0);


                    }
                    Log.i("hist", entry );
                }

            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        //intent recibo
        recibe=findViewById(R.id.butrecibe);

        // Receive shows a full-screen dialog with the user name and a 300 by 300 QR code encoding
        // userpaqr; a plain name like this, scanned by another user, fills only the recipient
        // field.
        recibe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // myqrpop already exists here because onCreate creates it before it returns.
                myqrpop.setContentView(R.layout.popup_myqr);
                popenvuser= myqrpop.findViewById(R.id.popenvuser);
                popenvuser.setText(user);

                myqrimage=myqrpop.findViewById(R.id.imageQR);
                MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
                try{
                            // If encoding fails the stack trace is printed and the dialog still
                            // opens, without an image.
                            BitMatrix bitMatrix = multiFormatWriter.encode(userpaqr, BarcodeFormat.QR_CODE,300,300);
                            BarcodeEncoder barcodeEncoder=new BarcodeEncoder();
                            Bitmap bitmap=barcodeEncoder.createBitmap(bitMatrix);
                            myqrimage.setImageBitmap(bitmap);

                    } catch (WriterException e) {
                              e.printStackTrace();
                        }

                myqrpop.show();
                // The window is sized after show so that the full-screen size applies to the
                // window the dialog has just displayed.
                myqrpop.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
               }
        });

        //intent envio
        envia=findViewById(R.id.butenvia);
        // Send opens the dialog empty so the user types recipient, amount and PIN.
        envia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                        enviadialog.setContentView(R.layout.popup_envia);
                        enviadialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        send_para=enviadialog.findViewById(R.id.send_para);
                        envia_pop=enviadialog.findViewById(R.id.enviar_pop);

                        // The confirm button checks the input, then starts a chain of reads and
                        // writes that runs after the dialog has already been dismissed.
                        envia_pop.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                        send_para=enviadialog.findViewById(R.id.send_para);
                                        send_monto=enviadialog.findViewById(R.id.send_monto);
                                        send_pin=enviadialog.findViewById(R.id.send_pin);

                                        final String  para=send_para.getText().toString();
                                        // Sending to oneself is refused, as is any name that fully
                                        // matches the LOgin.INVALID_PATH regular expression, since
                                        // matches tests the whole string.
                                        if(para.equals(user) || para.matches(LOgin.INVALID_PATH))
                                        {
                                            Toast.makeText(getApplicationContext(), "destino no valido", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        String  monto=send_monto.getText().toString();

                                        int montoint=0;
                                        // Amounts with a comma or dot are parsed as a float and
                                        // rounded to cents ("12,5" gives "12.5", then 1250); whole
                                        // numbers are multiplied by 100 ("7" gives 700). Empty or
                                        // non-numeric text throws, shows the toast and returns.
                                        // Above 21474836 the int multiplication wraps around
                                        // without an error.
                                        if(monto.contains(".") || monto.contains(","))
                                        {
                                            try{
                                                    monto=monto.replace(",", ".");
                                                    Float mpp = Float.valueOf(monto);
                                                    montoint = Math.round(mpp*100);
                                                }catch (Exception e){
                                                    Toast.makeText(getApplicationContext(), "monto  no valido", Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                        }
                                        else {
                                                try{
                                                    montoint = Integer.parseInt(monto)*100;
                                                }catch (Exception e){
                                                    Toast.makeText(getApplicationContext(), "monto  no valido", Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                        }
                                        int valor = montoint / 100;
                                        String r = String.format(Locale.ENGLISH, "%.02f", (float) valor);

                                        //nuevo ajuste
                                        final  String finalMonto = monto;
                                        final  int finalMontoint = montoint;
                                        final String pin_s=send_pin.getText().toString();
                                        dbchild_send=dbref.child("toket/"+user);
                                        final HashMap hashsender= new HashMap();
                                        final HashMap hashpara= new HashMap();
                                        final HashMap allpack= new HashMap();
                                        final HashMap histoxde= new HashMap();
                                        final HashMap histoxpara= new HashMap();
                                        final HashMap finparas= new HashMap();
                                        final HashMap spinpara= new HashMap();
                                        final HashMap dataup= new HashMap();
                                        HashMap up = new HashMap();
                                        // The up/ record stores sender, amount in cents, recipient
                                        // and the sender's balance as last seen, which is null if
                                        // the balance listener has not fired yet.
                                        dataup.put("user",user);
                                        dataup.put("monto",montoint);
                                        dataup.put("para",para);
                                        dataup.put("act",user_cash);
                                        Log.i("cash",String.valueOf(user_cash));
                                        spinpara.put("PIN",pin_s);
                                        spinpara.put("USD","666");
                                        // push() on toket/<para>/up only produces a unique,
                                        // time-ordered key on the client; nothing is written at
                                        // that path, and the key is used under up/ instead.
                                        String key = dbref.child("toket/"+para+"/up").push().getKey();

                                        // This record is written before the recipient is checked,
                                        // so it exists even when the transfer stops at the next
                                        // step.
                                        dbref.child("up/").child(key).setValue(dataup);

                                        // dbchild now points at the recipient; the live balance
                                        // listener stays on the reference it was attached to in
                                        // onCreate.
                                        dbchild=dbref.child("toket/"+para);
                                        dbchild.addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {
                                                // A recipient without a USD child is treated as not
                                                // existing: the toast shows and nothing is moved.
                                                act_para = dataSnapshot.child("USD").getValue(Integer.class);
                                                if(act_para == null)
                                                {
                                                    Toast.makeText(getApplicationContext(), "destino no valido", Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                                Log.i("cashpara",String.valueOf(act_para));

                                                dbchildsender=dbref.child("toket/"+user);
                                                // The sender node is read only after the recipient
                                                // is confirmed; sender_cash is read, but the amounts
                                                // written use server increments and not this value.
                                                dbchildsender.addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                        Integer sender_cash = dataSnapshot.child("USD").getValue(Integer.class);

                                                        //pack para
                                                        hashpara.put("USD",ServerValue.increment(finalMontoint));
                                                        hashpara.put("para",para);

                                                        //pack sender
                                                        hashsender.put("USD",ServerValue.increment(-finalMontoint));
                                                        hashsender.put("de",user);
                                                        // The PIN is sent only as a SHA-512 hex digest under
                                                        // "spiner", in the same write as the amount under
                                                        // "montana"; if the update is rejected, the failure
                                                        // listener tells the user to check amount or PIN.
                                                        hashsender.put("spiner",sha512(pin_s));
                                                        hashsender.put("montana",finalMontoint);

                                                        // One updateChildren call at toket/ applies every
                                                        // key together or not at all, and each top-level key
                                                        // is written as a whole at toket/<key>: the sender
                                                        // node, the recipient node, and the plain values
                                                        // toket/para and toket/de.
                                                        allpack.put(user,hashsender);
                                                        allpack.put(para,hashpara);
                                                        allpack.put("para",para);
                                                        allpack.put("de",user);

                                                        // History is written only after the balance update
                                                        // succeeds; for alice sending "12.5" to bob it
                                                        // stores "ENV USD 12.5 >>> bob" for alice and "REC
                                                        // USD 12.5 <<< alice" for bob, using the typed text
                                                        // and not the cents.
                                                        dbref.child("toket/").updateChildren(allpack).addOnSuccessListener(new OnSuccessListener<Void>() {
                                                            @Override
                                                            public void onSuccess(Void aVoid) {

                                                                // Both entries share one epoch-second key, so two
                                                                // transfers into the same history within the same
                                                                // second share a key and the later one replaces the
                                                                // earlier.
                                                                Long tsLong = System.currentTimeMillis() / 1000;
                                                                histoxde.put(tsLong.toString(),"ENV USD "+finalMonto+" >>> "+para);
                                                                histoxpara.put(tsLong.toString(),"REC USD "+finalMonto+" <<< "+user);
                                                                dbref.child("histohit/"+user).child("history").updateChildren(histoxde);
                                                                dbref.child("histohit/"+para).child("history").updateChildren(histoxpara);


                                                            }
                                                        }).addOnFailureListener(new OnFailureListener() {
                                                            @Override
                                                            public void onFailure(@NonNull Exception e) {
                                                                Toast.makeText(getApplicationContext(), "No se pudo enviar $  verifica el monto o pin ", Toast.LENGTH_SHORT).show();
                                                            }
                                                        });



                                                    }

                                                    @Override
                                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                                    }
                                                });
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError databaseError) {

                                            }
                                        });
                                        // The dialog closes as soon as the reads are started; the
                                        // result arrives later only as history entries or a toast.
                                        enviadialog.dismiss();

                            }
                        });

                        enviadialog.show();

            }
        });


        //popup envia dinero
        myqrpop = new Dialog(this);
        enviadialog = new Dialog(this);


        //scanner qr:
        flotyexterno=findViewById(R.id.flotyexterno);
        // The floating button starts QR scanning, first making sure the camera permission is
        // granted.
        flotyexterno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    checkCameraPermission();
            }
        });



    }


    /**
     * Opens the send dialog for a history request "recipient/amount/hash/data", locks recipient
     * and amount so the user enters only the PIN, and stores the hash, data and recipient in
     * fields for the callbacks; fewer than four parts throws ArrayIndexOutOfBoundsException.
     */
    private void show_pago_emp( String solicitud,String key_soli) {

       enviadialog.setContentView(R.layout.popup_envia);
       enviadialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
       enviadialog.show();
       sendparate = enviadialog.findViewById(R.id.send_para);
       sendpara_monto=enviadialog.findViewById(R.id.send_monto);



               // Cleared before the split, then filled from the third part.
               send_hash="";
         String[] parts2 = solicitud.split("/");
             sendparate.setText(parts2[0]);
             // usu_empresa gets the same name that fills the locked recipient field, so the
             // 100-cent step later takes its fee from that recipient.
             usu_empresa=parts2[0];
            sendparate.setEnabled(false);
            sendpara_monto.setText(parts2[1]);
            sendpara_monto.setEnabled(false);
                   send_hash =parts2[2];
                  send_dataventa=parts2[3];

        
        envia_pop = enviadialog.findViewById(R.id.enviar_pop);
        
        // The confirm logic matches the typed send, with an emp/ record added, the request entry
        // removed and the 100-cent step run after success.
        envia_pop.setOnClickListener(new View.OnClickListener() {
              @Override
            public void onClick(View view) {

                send_para=enviadialog.findViewById(R.id.send_para);
                send_monto=enviadialog.findViewById(R.id.send_monto);
                send_pin=enviadialog.findViewById(R.id.send_pin);

                final String  para=send_para.getText().toString();
                if(para.equals(user) || para.matches(LOgin.INVALID_PATH))
                {
                    Toast.makeText(getApplicationContext(), "destino no valido", Toast.LENGTH_SHORT).show();
                    return;
                }
                String  monto=send_monto.getText().toString();
                int montoint=0;

                // Same conversion to cents as the typed send: "3.99" gives 399 after rounding and
                // "4" gives 400; unreadable text shows "monto incorrecto" and stops.
                if(monto.contains(".") || monto.contains(","))
                {  try{
                          monto=monto.replace(",", ".");
                        Float mpp = Float.valueOf(monto);
                        montoint = Math.round(mpp*100);
                    }catch (Exception e){
                        Toast.makeText(getApplicationContext(), "monto incorrecto", Toast.LENGTH_SHORT).show();
                        return;
                    }

                }
                else {

                    try{
                        montoint = Integer.parseInt(monto)*100;
                    }catch (Exception e){
                        Toast.makeText(getApplicationContext(), "monto incorrecto", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                int valor = montoint / 100;
                String r = String.format(Locale.ENGLISH, "%.02f", (float) valor);
                //nuevo ajuste
                final  String finalMonto = monto;
                final  int finalMontoint = montoint;
                final String pin_s=send_pin.getText().toString();
                dbchild_send=dbref.child("toket/"+user);
                final HashMap hashsender= new HashMap();
                final HashMap hashpara= new HashMap();
                final HashMap allpack= new HashMap();
                final HashMap histoxde= new HashMap();
                final HashMap histoxpara= new HashMap();
                final HashMap finparas= new HashMap();
                final HashMap spinpara= new HashMap();

                final  HashMap comisiontoket= new HashMap();
                final  HashMap toketpack= new HashMap();
                final  HashMap traeventa= new HashMap();



                final HashMap dataup= new HashMap();
                HashMap up = new HashMap();
                dataup.put("user",user);
                dataup.put("monto",montoint);
                dataup.put("para",para);
                dataup.put("act",user_cash);
                Log.i("cash",String.valueOf(user_cash));
                spinpara.put("PIN",pin_s);
                spinpara.put("USD","666");
                // The key comes only from push() on the client; the dataup record is written under
                // up/ before the recipient is checked.
                String key = dbref.child("toket/"+para+"/up").push().getKey();

                dbref.child("up/").child(key).setValue(dataup);

                dbchild=dbref.child("toket/"+para);
                dbchild.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {
                        // Stops when the recipient has no USD child, leaving the up/ record
                        // already written.
                        act_para = dataSnapshot.child("USD").getValue(Integer.class);
                        if(act_para == null)
                        {
                            Toast.makeText(getApplicationContext(), "destino no valido", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Log.i("cashpara",String.valueOf(act_para));

                        dbchildsender=dbref.child("toket/"+user);
                        dbchildsender.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                Integer sender_cash = dataSnapshot.child("USD").getValue(Integer.class);

                                //pack para
                                hashpara.put("USD",ServerValue.increment(finalMontoint));
                                hashpara.put("para",para);

                                // The timestamp is taken before the update so the sender and
                                // recipient entries, and the entries replaced after success, all
                                // use one key.
                                Long tsLong = System.currentTimeMillis() / 1000;



                                //pack sender
                                hashsender.put("USD",ServerValue.increment(-finalMontoint));
                                hashsender.put("de",user);
                                hashsender.put("spiner",sha512(pin_s));
                                hashsender.put("montana",finalMontoint);

                                allpack.put(user,hashsender);
                                allpack.put(para,hashpara);
                                allpack.put("para",para);
                                allpack.put("de",user);

                                // A non-empty request hash adds toket/emp/<recipient>/<hash> to
                                // the same update with the value "payer,data"; for payer alice,
                                // recipient shop, hash h1 and data v9 it writes "alice,v9" at
                                // toket/emp/shop/h1.
                                if(send_hash.length()>0) {
                                    allpack.put("emp/" + para + "/" + send_hash + "/", user + "," + send_dataventa);
                                }

                                // These single-arrow entries are replaced under the same key by
                                // the triple-arrow ones before anything is written, so only the
                                // triple-arrow text reaches the database.
                                histoxde.put(tsLong.toString(),"ENV USD "+finalMonto+" > "+para);
                                histoxpara.put(tsLong.toString(),"REC USD "+finalMonto+" < "+user);

                                dbref.child("toket/").updateChildren(allpack).addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {

                                        histoxde.put(tsLong.toString(),"ENV USD "+finalMonto+" >>> "+para);
                                        histoxpara.put(tsLong.toString(),"REC USD "+finalMonto+" <<< "+user);
                                        dbref.child("histohit/"+user).child("history").updateChildren(histoxde);
                                        dbref.child("histohit/"+para).child("history").updateChildren(histoxpara);
                                        // Removes the paid request from the payer's history; the
                                        // history listener then rebuilds the list without it.
                                        dbref.child("histohit/"+user).child("history").child(key_soli).removeValue();
                                        ///////////////// COMISON DE VENT TOKET //////////////////

                                        dbref.child("toket/toket").addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                     // Both reads in this step only store balances; the
                                                     // move itself uses server increments.
                                                     act_para_toket = dataSnapshot.child("USD").getValue(Integer.class);

                                                     dbref.child("toket/"+usu_empresa).addListenerForSingleValueEvent(new ValueEventListener() {
                                                         @Override
                                                         public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                                                 // The earlier maps are reused by overwriting their
                                                                 // keys: the toket node gets +100 cents, usu_empresa
                                                                 // gets -100 with an empty "spiner" and "montana"
                                                                 // 100, and toket/para and toket/de are set as in the
                                                                 // main transfer.
                                                                 actu_sender = dataSnapshot.child("USD").getValue(Integer.class);
                                                                 hashpara.put("USD",ServerValue.increment(100));
                                                                 hashpara.put("para","toket");
                                                                 Long tsLong = System.currentTimeMillis() / 1000;
                                                                 hashsender.put("USD",ServerValue.increment(-100));
                                                                 hashsender.put("de",usu_empresa);
                                                                 hashsender.put("spiner","");
                                                                 hashsender.put("montana",100);
                                                                 toketpack.put(usu_empresa,hashsender);
                                                                 toketpack.put("toket",hashpara);
                                                                 toketpack.put("para","toket");
                                                                 toketpack.put("de",para);
                                                                 // This second update runs without success or failure
                                                                 // listeners, so its result is not reported to the
                                                                 // user.
                                                                 dbref.child("toket/").updateChildren(toketpack);
                                                         }

                                                         @Override
                                                         public void onCancelled(@NonNull DatabaseError databaseError) {

                                                         }
                                                     });
                                            }


                                            @Override
                                            public void onCancelled(@NonNull DatabaseError databaseError) {

                                            }
                                        });
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        Toast.makeText(getApplicationContext(), "No se pudo enviar $  verifica el monto o pin ", Toast.LENGTH_SHORT).show();
                                    }
                                });

                                if(!para.equals(user) && finalMontoint>0)
                                {

                                    int balanceT=sender_cash;
                                    int montoenv=finalMontoint;

                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
                // Dismissed right away, as in the typed flow, while the reads and writes continue
                // in the background.
                enviadialog.dismiss();

            }
       });


       
    }



    /**
     * Handles the scanner's result: parseActivityResult returns null for requests that are not
     * scans, and those go to the default handling. A scanned text with more than three
     * slash-separated parts is treated as a request with locked fields; anything else fills only
     * the recipient.
     */
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanResult != null)
        {

            // Null contents means no code was read, for example when the scan was cancelled.
            if (scanResult.getContents() == null) {

                Toast.makeText(this, "QR no detectado", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "QR detectado", Toast.LENGTH_SHORT).show();
                enviadialog.setContentView(R.layout.popup_envia);
                enviadialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                enviadialog.show();
                sendparate = enviadialog.findViewById(R.id.send_para);
                sendpara_monto=enviadialog.findViewById(R.id.send_monto);
                final String mydata_toket=scanResult.getContents();

                 // Cleared first so a plain QR does not carry over the hash of a request paid
                 // earlier, which would otherwise add an emp/ record and the 100-cent step.
                 send_hash="";
                String[] parts = mydata_toket.split("/");
                // Four or more parts: recipient, amount, hash and data, matching the request
                // layout used by show_pago_emp; any extra parts are ignored.
                if(parts.length > 3)
                {

                    sendparate.setText(parts[0]);
                    usu_empresa=parts[0];
                    sendparate.setEnabled(false);
                    sendpara_monto.setText(parts[1]);
                    sendpara_monto.setEnabled(false);

                     send_hash =parts[2];
                     send_dataventa=parts[3];

                }
                else
                    {
                        // A plain code such as another user's receive QR fills only the recipient,
                        // and the amount stays editable.
                        sendparate.setText(mydata_toket);
                    }

                envia_pop = enviadialog.findViewById(R.id.enviar_pop);

                // The confirm logic matches show_pago_emp, except that no history entry is removed
                // and the 100-cent step runs only for request codes.
                envia_pop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        send_para=enviadialog.findViewById(R.id.send_para);
                        send_monto=enviadialog.findViewById(R.id.send_monto);
                        send_pin=enviadialog.findViewById(R.id.send_pin);
                        String  para=send_para.getText().toString();
                        if(para.equals(user) || para.matches(LOgin.INVALID_PATH))
                        {
                            Toast.makeText(getApplicationContext(), "destino no valido", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String  monto=send_monto.getText().toString();
                        int montoint=0;
                        // Cents conversion as in the other flows: "0,5" gives 50 and "20" gives
                        // 2000; a failed parse shows "monto incorrecto" and returns.
                        if(monto.contains(".") || monto.contains(","))
                        {
                            try{
                                monto=monto.replace(",", ".");
                                Float mpp = Float.valueOf(monto);
                                montoint = Math.round(mpp*100);
                            }catch (Exception e){
                                Toast.makeText(getApplicationContext(), "monto incorrecto", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        else {
                            try{
                                montoint = Integer.parseInt(monto)*100;
                            }catch (Exception e){
                                Toast.makeText(getApplicationContext(), "monto incorrecto", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        int valor = montoint / 100;
                        String r = String.format(Locale.ENGLISH, "%.02f", (float) valor);

                        //nuevo ajuste
                        final  String finalMonto = monto;
                        final  int finalMontoint = montoint;
                        final String pin_s=send_pin.getText().toString();


                        dbchild_send=dbref.child("toket/"+user);

                        final HashMap hashsender= new HashMap();
                        final HashMap hashpara= new HashMap();
                        final HashMap allpack= new HashMap();
                        final HashMap histoxde= new HashMap();
                        final HashMap histoxpara= new HashMap();
                        final HashMap finparas= new HashMap();
                        final HashMap spinpara= new HashMap();

                        final  HashMap comisiontoket= new HashMap();
                        final  HashMap toketpack= new HashMap();
                        final  HashMap traeventa= new HashMap();



                        final HashMap dataup= new HashMap();
                        HashMap up = new HashMap();
                        dataup.put("user",user);
                        dataup.put("monto",montoint);
                        dataup.put("para",para);
                        dataup.put("act",user_cash);
                        Log.i("cash",String.valueOf(user_cash));
                        spinpara.put("PIN",pin_s);
                        spinpara.put("USD","666");
                        // The up/ key comes only from push() on the client, and the record is
                        // written under up/ before the recipient check.
                        String key = dbref.child("toket/"+para+"/up").push().getKey();

                        dbref.child("up/").child(key).setValue(dataup);

                        dbchild=dbref.child("toket/"+para);
                        dbchild.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {
                                // A recipient without USD stops the chain with "destino no
                                // valido".
                                act_para = dataSnapshot.child("USD").getValue(Integer.class);
                                if(act_para == null)
                                {
                                    Toast.makeText(getApplicationContext(), "destino no valido", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                Log.i("cashpara",String.valueOf(act_para));

                                dbchildsender=dbref.child("toket/"+user);
                                dbchildsender.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                        Integer sender_cash = dataSnapshot.child("USD").getValue(Integer.class);

                                        //pack para
                                        hashpara.put("USD",ServerValue.increment(finalMontoint));
                                        hashpara.put("para",para);

                                        // One timestamp serves as the key for both the placeholder
                                        // entries and the final history entries.
                                        Long tsLong = System.currentTimeMillis() / 1000;



                                        //pack sender
                                        hashsender.put("USD",ServerValue.increment(-finalMontoint));
                                        hashsender.put("de",user);
                                        hashsender.put("spiner",sha512(pin_s));
                                        hashsender.put("montana",finalMontoint);

                                        allpack.put(user,hashsender);
                                        allpack.put(para,hashpara);
                                        allpack.put("para",para);
                                        allpack.put("de",user);

                                        // Only a request code, which has a non-empty send_hash,
                                        // adds the emp/<recipient>/<hash> record with
                                        // "payer,data".
                                        if(send_hash.length()>0) {
                                            allpack.put("emp/" + para + "/" + send_hash + "/", user + "," + send_dataventa);
                                        }

                                        // Replaced under the same key by the triple-arrow text in
                                        // the success listener before being written.
                                        histoxde.put(tsLong.toString(),"ENV USD "+finalMonto+" > "+para);
                                        histoxpara.put(tsLong.toString(),"REC USD "+finalMonto+" < "+user);

                                        dbref.child("toket/").updateChildren(allpack).addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {

                                                histoxde.put(tsLong.toString(),"ENV USD "+finalMonto+" >>> "+para);
                                                histoxpara.put(tsLong.toString(),"REC USD "+finalMonto+" <<< "+user);
                                                dbref.child("histohit/"+user).child("history").updateChildren(histoxde);
                                                // After both history writes, the unbraced if that
                                                // follows guards the whole 100-cent read chain, so a
                                                // plain scanned name moves only the typed amount.
                                                dbref.child("histohit/"+para).child("history").updateChildren(histoxpara);

                                                ///////////////// COMISON DE VENT TOKET //////////////////

                                                //solo si el QR es de una empresa
                                                if(send_hash.length()>0)
                                                dbref.child("toket/toket").addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                        act_para_toket = dataSnapshot.child("USD").getValue(Integer.class);

                                                        dbref.child("toket/"+usu_empresa).addListenerForSingleValueEvent(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                                                // Reuses the maps as in show_pago_emp: +100 cents to
                                                                // toket, -100 from usu_empresa, which here is the
                                                                // recipient taken from the code's first part.
                                                                actu_sender = dataSnapshot.child("USD").getValue(Integer.class);
                                                                hashpara.put("USD",ServerValue.increment(100));
                                                                hashpara.put("para","toket");
                                                                Long tsLong = System.currentTimeMillis() / 1000;
                                                                hashsender.put("USD",ServerValue.increment(-100));
                                                                hashsender.put("de",usu_empresa);
                                                                hashsender.put("spiner","");
                                                                hashsender.put("montana",100);
                                                                toketpack.put(usu_empresa,hashsender);
                                                                toketpack.put("toket",hashpara);
                                                                toketpack.put("para","toket");
                                                                toketpack.put("de",para);
                                                                dbref.child("toket/").updateChildren(toketpack);
                                                            }

                                                            @Override
                                                            public void onCancelled(@NonNull DatabaseError databaseError) {

                                                            }
                                                        });
                                                    }


                                                    @Override
                                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                                    }
                                                });
                                            }
                                        }).addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                Toast.makeText(getApplicationContext(), "No se pudo enviar $  verifica el monto o pin ", Toast.LENGTH_SHORT).show();
                                            }
                                        });

                                        if(!para.equals(user) && finalMontoint>0)
                                        {

                                            int balanceT=sender_cash;
                                            int montoenv=finalMontoint;

                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                    }
                                });
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });
                        // Closed right away; the outcome appears as history entries or a failure
                        // toast.
                        enviadialog.dismiss();

                    }
                });



            }

        } else {
            // Results that are not from the scanner get the default activity handling.
            super.onActivityResult(requestCode, resultCode, data);
        }

    }



    /**
     * Only the logout item does anything: it blanks the saved user and finishes this screen.
     * Returning true for every item marks whichever item was tapped as selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        if(item.getItemId()==R.id.menu_salir)
        {
            Toast.makeText(this,"Salir ",Toast.LENGTH_SHORT).show();
            SharedPreferences shareprev = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            SharedPreferences.Editor editor = shareprev.edit();
            editor.putString("user", "");
            editor.apply();

            finish();



        }

        return true;
    }

    /**
     * Starts the portrait scanner when the camera is allowed; otherwise it only asks for
     * permission. Only the else branch starts a scan, so the user taps the scan button again after
     * granting.
     */
    private void checkCameraPermission() {
        // with Android Marshmallow and above, permission has to be asked at
        // runtime.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    MY_PERMISSIONS_REQUEST_USE_CAMERA);
            // This toast shows as soon as the request is made, before the user has answered the
            // permission prompt.
            Toast.makeText(getApplicationContext(), " camara acceso denegado ", Toast.LENGTH_SHORT).show();

        } else {
            // if permission is already allowed, use IntentIntegrator to show
            // the dialog for QR code scanning
            IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
            integrator.setPrompt("Scan"); // text to display in scan dialog
            integrator.setCameraId(0); // 0 for rear camera, 1 for front camera
            integrator.setBeepEnabled(false); // you can force QR reader to not beep when a code is scanned here, using false
            integrator.setBarcodeImageEnabled(false); // you can set false to not save barcode photo
            integrator.setOrientationLocked(true);
            // The scan result comes back through onActivityResult, where parseActivityResult
            // recognises it.
            integrator.setCaptureActivity(CaptureActivityPortrait.class);
            integrator.initiateScan();
        }
    }
    /**
     * Returns the SHA-512 of the text's bytes in the platform default charset as 128 lowercase hex
     * characters. Adding 0x100 forces three hex digits and substring(1) drops the leading 1, so
     * byte 0x0a gives 266, then "10a", then "0a". If getInstance throws, digest stays null and the
     * digest call throws a NullPointerException.
     */
    public static String sha512(String textToHash)  {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-512");
        } catch (NoSuchAlgorithmException e) {

            e.printStackTrace();
        }
        byte[] hash = digest.digest(textToHash.getBytes());
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < hash.length; i++) {
            sb.append(Integer.toString((hash[i] & 0xff) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }
    /**
     * Returns one character whose code lies from 48 to 94, since nextInt(47) yields 0 to 46 before
     * 48 is added; a draw of 17 gives code 65, "A".
     */
    public static String randomString() {
        Random r = new Random();
        int low = 48;
        int high = 95;
        int result = r.nextInt(high-low) + low;
        char finx=(char)result;
        return String.valueOf(finx);
    }


}
