package files;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class CLib {
    Context context;

    public CLib(Context context) {
        this.context = context;
    }

    // cameratrial encodes with the standard alphabet, picactivity with the URL-safe one;
    // the decoder skips characters outside its alphabet, so both are read as standard
    public Bitmap StringToBitMap(String encodedString) {
        byte[] bytes = Base64.decode(encodedString.replace('-', '+').replace('_', '/'), Base64.DEFAULT);
        // BitmapFactory gives null rather than throwing when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
