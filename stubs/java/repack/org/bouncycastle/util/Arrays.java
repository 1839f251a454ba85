// Stand-in for the repackaged BouncyCastle array helper that ByteArrayCopy calls.
package repack.org.bouncycastle.util;

public final class Arrays
{
    public static byte[] clone(byte[] data)
    {
        return data == null ? null : data.clone();
    }
}
