package britevik.toketcash;

import com.journeyapps.barcodescanner.CaptureActivity;

public class CaptureActivityPortrait extends CaptureActivity {
//Orientación para escaneo vertical o portrait

}
