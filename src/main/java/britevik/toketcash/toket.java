package britevik.toketcash;

import java.util.HashMap;

//Datos del usuario que se guardan en el nodo user: hash SHA-512 del password y el mapa con PIN y USD
public class toket {
    public String pass;
    public HashMap<String, Object> map;

    public toket(String pass, HashMap<String, Object> map) {
        this.pass = pass;
        this.map = map;
    }
}
