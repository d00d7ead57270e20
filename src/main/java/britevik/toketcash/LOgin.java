package britevik.toketcash;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class LOgin extends AppCompatActivity implements Serializable  {
    //Etiqueta del preferences para guardar la información del usuario en local y que se loguee automático en
    //inicios del app
    public static final String PREFS_NAME = "MyPrefsFile";
    //Un nombre con alguno de estos caracteres no puede ser una ruta en firebase
    public static final String INVALID_PATH = ".*[.#$\\[\\]].*";
    FirebaseDatabase fbdb;
    //Referencia variable para la database de Firebase
    DatabaseReference dbref;
    //Referencia variable para el nodo toket en firebase
    DatabaseReference dbchild;
    toket tok;
    EditText tuser;
    EditText tpass;
    //Usuario y password ingresados en el login
    String l_user;
    String l_pass;
    //TExto de mensaje para mostrar al registrar o loguearse
    String message_reg;
    //Componentes del pop up para crear el usuario
    Dialog mypopreg;
    EditText user;
    EditText pass;
    EditText pin;
    //Variables string pa guardar los datos ingresados en el pop al crear usuario
    String s_user;
    String s_pass;
    String s_pin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
//Cargamos la información guardada en el dispositivo en el bolsillo miembro llamado MyPrefsFile
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String saved_user = settings.getString("user", "");
        if (!saved_user.equals("")) {
            Intent inten = new Intent(getApplicationContext(), miapp.class);
            inten.putExtra("user", saved_user);
            startActivity(inten);
            finish();
        }

//Definimos el objeto de la base de firebase
        fbdb = FirebaseDatabase.getInstance();
//Cargamos la referencia del database
        dbref = fbdb.getReference();
//Referencia al nodo toket dentro del json principal de firebase
        dbchild = dbref.child("toket");
        message_reg = "Usuario nuevo registrado";
//Definimos los componentes del activity login
        Button nuevoreg = findViewById(R.id.registerbut);
        Button loginprin = findViewById(R.id.login);

        loginprin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
//al presionar login se lee el user y pass ingresados
                tuser = findViewById(R.id.tuser);
                tpass = findViewById(R.id.tpass);
                l_user = tuser.getText().toString();
                l_pass = tpass.getText().toString();
                if (l_user.matches(INVALID_PATH)) {
                    muestrap("usuario o password incorrecto");
                    return;
                }
//Con el valor del usuario se verifica si existe en el nodo usuarios (user) en la database
                dbref.child("user/"+l_user).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists() && sha512(l_pass).equals(dataSnapshot.child("pass").getValue(String.class))) {
                        //Si las condiciones son satisfactorias pasa a nueva actividad con extra el usuario
                            Intent inten = new Intent(getApplicationContext(), miapp.class);
                            inten.putExtra("user", l_user);
                            startActivity(inten);
                            SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
//se guarda el user en el bolsillo llamado MyPrefsFile
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("user",l_user);
                            editor.apply();

                        } else {
                            muestrap("usuario o password incorrecto");
                        }
                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });
            }
        });
//método al presionar nuevo registro
        nuevoreg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
//método al presionar nuevo registro asociar el layout popup_registrer al pop up mypopreg
                mypopreg.setContentView(R.layout.popup_register);
                mypopreg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
//Opciones del pop up de register
                //se definen los componentes del popup register en el activity
                user = mypopreg.findViewById(R.id.nuevo_user);
                pass = mypopreg.findViewById(R.id.nuevo_pass);
                pin = mypopreg.findViewById(R.id.nuevo_pin);
//Acá se verifica el texto ingresado en el usuario para saber si ya esta tomado o no
//si ya esta tomado se cambia el color del user a rojo si no esta tomado a blanco y se envía mensaje
                user.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }
                    @Override
                    public void onTextChanged(final CharSequence sd, int start, int before, int count) {

                        s_user = user.getText().toString();
                        if (s_user.contains("/")){
                            s_user = s_user.replace("/","");
                            user.setText(s_user);
                            muestrap("no puedes usar '/' en tu usuario");
                        }
                        if (s_user.matches(INVALID_PATH)){
                            s_user = s_user.replaceAll("[.#$\\[\\]]","");
                            user.setText(s_user);
                            muestrap("no puedes usar . # $ [ ] en tu usuario");
                        }
                        dbref.child("user/" + s_user).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    user.setTextColor(getResources().getColor(R.color.red));
                                    message_reg = "Error Usuario Existente";
                                } else {
                                    user.setTextColor(getResources().getColor(R.color.white));
                                    message_reg = "Usuario nuevo registrado";
                                }
                            }
                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                            }
                        });
                    }
                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
//Acá se define el boton registrar en el pop up register
                Button registrar = mypopreg.findViewById(R.id.registrar);
//se registra el user con la información del pop up
                registrar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        s_user = user.getText().toString();
                        dbref.child("user/" + s_user).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    user.setTextColor(getResources().getColor(R.color.red));
                                    message_reg = "Error Usuario Existente";
                                } else {
                                    user.setTextColor(getResources().getColor(R.color.white));
                                    message_reg = "Usuario nuevo registrado";
                                }

                        s_pass = pass.getText().toString();
                        s_pin = pin.getText().toString();
                        dbchild.push().getKey();

                        HashMap<String, Object> valup = new HashMap<>();
                        valup.put("PIN", sha512(s_pin));
                        valup.put("USD", 0f);

                        toket nuetoke = new toket(sha512(s_pass),valup);
//se asegura que los campos de la información del popup están completos (user pass pin)
                        if (s_user.length() > 2 && s_pin.length() > 2 && s_pass.length() > 2) {
//se carga la información del usuario al database en la rama user dentro de firebase, solo si el usuario no existe
                            if (!dataSnapshot.exists()) {
                                dbref.child("user/" + s_user).setValue(nuetoke);
                                dbref.child("toket/" + s_user).child("USD").setValue(0);
                            }
                            mypopreg.dismiss();
                            muestrap(message_reg);
                        } else {
                            muestrap(" datos vacios o pocos caracteres");
                        }
                            }
                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                            }
                        });
                    }
                });
                mypopreg.show();
            }
        });
        mypopreg = new Dialog(this);

    }
    //Método para enviar mensajes en forma de cuadros
    public void muestrap(String msg){
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }
    //Método para generar el hash MD5 del texto inicial String
    public static String md5(String s) {
        MessageDigest digest;
        try  {
            digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(s.getBytes("UTF-8"));
            StringBuilder hexString = new StringBuilder(hash.length * 2);
            for (byte aHash : hash) {
                String h = Integer.toHexString(0xFF & aHash);
                if (h.length() < 2) {
                    hexString.append("0");
                }
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e)  {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e)  {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }
    }
    //Método para generar el hash SHA-512 del texto inicial String (para encryptar y proteger la contraseña, pin)
    public static String sha512(String password) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-512");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        byte[] hash = md.digest(password.getBytes());
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < hash.length; ++i) {
            sb.append(Integer.toHexString((hash[i] & 0xFF) | 0x100).substring(1,3));
        }
        return sb.toString();
    }

}
