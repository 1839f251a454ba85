package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Stand-in for ZBar's ImageScanner (whose native library can't load in a JVM): decodes a QR code
 * from the image's Y800 bytes with zxing. Configuration is accepted and ignored.
 */
public class ImageScanner {
    private SymbolSet results = new SymbolSet();

    public void setConfig(int symbol, int config, int value) {
    }

    /** Returns the number of symbols found (0 or 1). */
    public int scanImage(Image image) {
        results = new SymbolSet();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.getData(), image.getWidth(), image.getHeight(),
                0, 0, image.getWidth(), image.getHeight(), false);
        try {
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            results.add(result.getText());
        } catch (ReaderException e) {
            return 0;
        }
        return results.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
