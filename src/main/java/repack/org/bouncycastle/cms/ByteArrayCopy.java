/*
 * Wraps a byte array and returns a new clone from each copyData call; the constructor keeps the
 * caller's array itself.
 */
package repack.org.bouncycastle.cms;

import repack.org.bouncycastle.util.Arrays;

class ByteArrayCopy implements RawDataSource
{
    private final byte[] data;

    ByteArrayCopy(byte[] data)
    {
        this.data = data;
    }

    @Override
    public byte[] copyData()
    {
        return Arrays.clone(data);
    }
}
