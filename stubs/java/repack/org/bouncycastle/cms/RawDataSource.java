// Stand-in for the repackaged BouncyCastle CMS interface that ByteArrayCopy implements (the library is not served under repack.*).
package repack.org.bouncycastle.cms;

interface RawDataSource
{
    byte[] copyData();
}
