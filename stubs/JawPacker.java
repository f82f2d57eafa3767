import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the server's packaging tool: writes a signed .jaw archive,
 * as JarLoader downloads it, with the project's private key (JAW.pvk).
 * <p>
 * A .jaw is 50 bytes of DSA signature (DER, padded with zeros), then a zlib
 * stream of: an int, the package version (writeUTF), an int, and a zip file
 * of the entries. The signature covers every byte after the first 50.
 * <p>
 * Usage: JawPacker &lt;code base dir&gt; &lt;version&gt; &lt;classes dir&gt;
 * &lt;jar&gt;=&lt;path prefix&gt;,... ... writes &lt;jar&gt;.jaw for each jar,
 * holding every file under the classes dir whose path starts with one of
 * its prefixes.
 */
public class JawPacker {

    /**
     * Returns the signed .jaw of the given entries.
     */
    public static byte[] pack(String version, String[] names, byte[][] contents) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream zipOut = new ZipOutputStream(zip);
        for (int i = 0; i < names.length; i++) {
            zipOut.putNextEntry(new ZipEntry(names[i]));
            zipOut.write(contents[i]);
            zipOut.closeEntry();
        }
        zipOut.close();

        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(new DeflaterOutputStream(body));
        out.writeInt(0);
        out.writeUTF(version);
        out.writeInt(0);
        out.write(zip.toByteArray());
        out.close();
        byte[] signed = body.toByteArray();

        InputStream keyIn = JawPacker.class.getResourceAsStream("/JAW.pvk");
        PrivateKey key = KeyFactory.getInstance("DSA").generatePrivate(new PKCS8EncodedKeySpec(keyIn.readAllBytes()));
        keyIn.close();
        Signature dsa = Signature.getInstance("SHA1withDSA");
        dsa.initSign(key);
        dsa.update(signed);
        byte[] signature = dsa.sign();

        byte[] jaw = new byte[50 + signed.length];
        System.arraycopy(signature, 0, jaw, 0, signature.length);
        System.arraycopy(signed, 0, jaw, 50, signed.length);
        return jaw;
    }

    public static void main(String[] args) throws Exception {
        File codeBase = new File(args[0]);
        codeBase.mkdirs();
        File classes = new File(args[2]);
        for (int i = 3; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            String[] prefixes = args[i].substring(eq + 1).split(",");
            Vector names = new Vector();
            collect(classes, "", prefixes, names);
            String[] entries = new String[names.size()];
            byte[][] contents = new byte[entries.length][];
            for (int n = 0; n < entries.length; n++) {
                entries[n] = (String) names.elementAt(n);
                FileInputStream in = new FileInputStream(new File(classes, entries[n]));
                contents[n] = in.readAllBytes();
                in.close();
            }
            FileOutputStream out = new FileOutputStream(new File(codeBase, args[i].substring(0, eq) + ".jaw"));
            out.write(pack(args[1], entries, contents));
            out.close();
        }
    }

    // Adds the path of each file under dir that starts with one of the prefixes
    private static void collect(File dir, String path, String[] prefixes, Vector names) throws IOException {
        String[] files = dir.list();
        for (int i = 0; i < files.length; i++) {
            File f = new File(dir, files[i]);
            String name = path + files[i];
            if (f.isDirectory()) {
                collect(f, name + "/", prefixes, names);
            } else {
                for (int p = 0; p < prefixes.length; p++) {
                    if (name.startsWith(prefixes[p])) {
                        names.addElement(name);
                        break;
                    }
                }
            }
        }
    }
}
