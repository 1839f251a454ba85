/*
 * Lets a class expose a signer's attributes as one ASN.1 set through a single getter.
 */
package repack.org.bouncycastle.cms;

import repack.org.bouncycastle.asn1.ASN1Set;

interface SignerAttributesSource
{
    ASN1Set getSignerAttributes();
}
