// Stand-in for the repackaged BouncyCastle ASN.1 set type that SignerAttributesSource returns.
package repack.org.bouncycastle.asn1;

public abstract class ASN1Set
{
}
