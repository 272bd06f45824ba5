// Stand-in for QREader's QRDataListener (github.nisrulz.qreader, not served here): told the text of each
// scanned QR code, on the reader's detector thread (not the UI thread).
package github.nisrulz.qreader;

public interface QRDataListener {

    void onDetected(String data);
}
