/*
 * Static one-line helpers, each wrapping a single Android or Java platform call: reading from a
 * MediaParser input, building a video performance point, creating a file-system exception and
 * setting a bitmap color space. They share no state and can be called in any order.
 */
package androidx.tracing;

import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.media.MediaCodecInfo;
import android.media.MediaParser.InputReader;

import java.nio.file.FileSystemException;

public final class Trace$$ExternalSyntheticApiModelOutline0 {
    /**
     * Returns the reader's count of bytes read into bArr from offset i, up to i2; I/O errors pass
     * to the caller.
     */
    public static /* synthetic */ int m(InputReader inputReader, byte[] bArr, int i, int i2) throws java.io.IOException {
        return inputReader.read(bArr, i, i2);
    }

    public static /* synthetic */ long m(InputReader inputReader) {
        return inputReader.getLength();
    }

    public static /* synthetic */ MediaCodecInfo.VideoCapabilities.PerformancePoint m(int i, int i2, int i3) {
        return new MediaCodecInfo.VideoCapabilities.PerformancePoint(i, i2, i3);
    }

    /**
     * Throws ClassCastException when obj is not an InputReader.
     */
    public static /* synthetic */ InputReader m(Object obj) {
        return (InputReader) obj;
    }

    public static /* synthetic */ FileSystemException m(String str) {
        return new FileSystemException(str);
    }

    /**
     * Has an empty body and returns at once, as do m$1 and m$2.
     */
    public static /* synthetic */ void m() {
    }

    /**
     * Changes the given options in place, so later decodes using this object see the color space.
     */
    public static /* synthetic */ void m(BitmapFactory.Options options, ColorSpace colorSpace) {
        options.inPreferredColorSpace = colorSpace;
    }

    public static /* synthetic */ void m$1() {
    }

    public static /* synthetic */ void m$2() {
    }
}
