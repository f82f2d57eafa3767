package com.veldazo.jpm;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * An input stream that digests (SHA-1) every byte read through it, so that
 * the DSA signature of a JAW file can be checked once its content is read.
 */
class StreamVerifier extends FilterInputStream {

    private MessageDigest digest;

    public StreamVerifier(InputStream in) throws IOException {
        super(in);
        try {
            digest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e.toString());
        }
    }

    public int read() throws IOException {
        int b = in.read();
        if (b >= 0)
            digest.update((byte) b);
        return b;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        int n = in.read(b, off, len);
        if (n > 0)
            digest.update(b, off, n);
        return n;
    }

    /**
     * Reads what is left of the stream, then checks the signature, a DER
     * encoded DSA signature padded with zeros, against each of the keys.
     *
     * @param signature the signature of the bytes read through this stream
     * @param publicKeys X.509 encoded DSA public keys
     * @return true if any of the keys verifies the signature
     */
    public boolean verify(byte[] signature, byte[][] publicKeys) throws IOException {
        byte[] scratch = new byte[2048];
        while (read(scratch, 0, scratch.length) >= 0)
            ;
        byte[] hash = digest.digest();

        // drop the padding after the DER sequence
        int length = (signature.length > 2) ? 2 + (signature[1] & 0xff) : 0;
        if (length > signature.length)
            return false;
        byte[] der = new byte[length];
        System.arraycopy(signature, 0, der, 0, length);

        for (int i = 0; i < publicKeys.length; i++) {
            try {
                PublicKey key = KeyFactory.getInstance("DSA").generatePublic(new X509EncodedKeySpec(publicKeys[i]));
                Signature dsa = Signature.getInstance("NONEwithDSA");
                dsa.initVerify(key);
                dsa.update(hash);
                if (dsa.verify(der))
                    return true;
            } catch (Exception e) {
                // not this key
            }
        }
        return false;
    }
}
