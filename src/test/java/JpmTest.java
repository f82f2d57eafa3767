/*
 * Exercises JarLoader on .jaw archives that JawPacker builds and the tests place as files in a
 * temporary base directory, then the class search order of CLoader and JSCLoader. Each test loads
 * archives by name and version through a JarLoader whose home is the temporary root, and tells
 * loading options 0, 1 and 2 apart by whether a copy appears under reflectionweb/cache. Classes
 * are compiled at run time with the system compiler, so one class name can exist with different
 * toString text in different places and the text shows which copy was loaded.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.veldazo.jpm.CLoader;
import com.veldazo.jpm.JSCLoader;
import com.veldazo.jpm.JarLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Observer;
import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The component loader: .jaw archives through JarLoader, and the class loaders' order. */
public class JpmTest {

    /**
     * The version every loadJar call expects; cached file names end with it.
     */
    static final String V = "030020154";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Compiles "package jawtest; public class name { toString() is text }" into dir, returns its bytes. */
    static byte[] compile(File dir, String name, String text) throws IOException {
        // The source goes in dir, and -d dir writes the class under dir/jawtest, its package path,
        // which is where the bytes are read from.
        File src = new File(dir, name + ".java");
        Files.writeString(src.toPath(), "package jawtest; public class " + name
                + " { public String toString() { return \"" + text + "\"; } }");
        // Exit code 0 means success; getSystemJavaCompiler gives null on a runtime without a
        // compiler, so these tests need a JDK.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.getPath(), src.getPath()));
        return Files.readAllBytes(new File(dir, "jawtest/" + name + ".class").toPath());
    }

    File base() throws IOException {
        // mkdirs does nothing once the folder exists, so serve and loader share one directory
        // within a test.
        File base = new File(tmp.getRoot(), "base");
        base.mkdirs();
        return base;
    }

    void serve(String name, byte[] jaw) throws IOException {
        FileOutputStream out = new FileOutputStream(new File(base(), name + ".jaw"));
        out.write(jaw);
        out.close();
    }

    JarLoader loader(String name) throws IOException {
        // The base URL is where each name.jaw is fetched from; the temporary root is the home
        // under which the cache is kept.
        return (JarLoader) JarLoader.createJarLoader(name, base().toURI().toURL(), tmp.getRoot().getPath());
    }

    File cached(String jar) {
        // The copy that option 0 leaves: the jar name with the version as the extension.
        return new File(tmp.getRoot(), "reflectionweb/cache/" + jar + "." + V);
    }

    static String read(InputStream in) throws IOException {
        try {
            // Closes the stream even when reading fails.
            return new String(in.readAllBytes());
        } finally {
            in.close();
        }
    }

    @Test
    public void signedArchiveDefinesItsClassesAndKeepsItsResources() throws Exception {
        byte[] hello = compile(tmp.newFolder(), "Hello", "hello from a jaw");
        serve("Pkg", JawPacker.pack(V, new String[] {"jawtest/Hello.class", "jawtest/hello.txt"},
                new byte[][] {hello, "a resource".getBytes()}));
        JarLoader jl = loader("signed");
        // Option 0 loads and also caches, and the checks below need both.
        jl.loadJar("Pkg", V, 0);

        ClassLoader cl = jl.getClassLoader();
        Class c = cl.loadClass("jawtest.Hello");
        // Defined by the JarLoader's own class loader, not by a parent.
        assertSame(cl, c.getClassLoader());
        assertEquals("hello from a jaw", c.getDeclaredConstructor().newInstance().toString());
        assertEquals("a resource", read(cl.getResourceAsStream("jawtest/hello.txt")));
        URL url = cl.getResource("jawtest/hello.txt");
        // Resource URLs use the simpleresource protocol, so openStream goes through that
        // protocol's Handler.
        assertEquals("simpleresource", url.getProtocol());
        assertEquals("a resource", read(url.openStream()));
        assertTrue(cached("Pkg").isFile());

        // option 1 keeps the archive in memory only
        serve("Mem", JawPacker.pack(V, new String[] {"mem.txt"}, new byte[][] {"in memory".getBytes()}));
        // Loaded into the same loader, so its resource is found alongside Pkg's.
        jl.loadJar("Mem", V, 1);
        assertEquals("in memory", read(cl.getResourceAsStream("mem.txt")));
        assertFalse(cached("Mem").exists());
    }

    @Test
    public void tamperedArchiveIsRefusedAndNotCached() throws Exception {
        byte[] good = JawPacker.pack(V, new String[] {"a.txt"}, new byte[][] {"original".getBytes()});
        byte[] other = JawPacker.pack(V, new String[] {"a.txt"}, new byte[][] {"substituted".getBytes()});
        // Puts the first 50 bytes of one valid archive over the rest of another, so the result no
        // longer matches its signature.
        byte[] tampered = new byte[other.length];
        System.arraycopy(other, 0, tampered, 0, other.length);
        System.arraycopy(good, 0, tampered, 0, 50);
        serve("Bad", tampered);
        try {
            loader("tampered").loadJar("Bad", V, 0);
            fail();
        } catch (IOException e) {
            // The load must fail on the signature check, before anything reaches the cache.
            assertEquals("invalid JAR signature", e.getMessage());
        }
        assertFalse(cached("Bad").exists());
    }

    @Test
    public void wrongVersionIsRefused() throws Exception {
        // Packed with a version other than V, so the loader rejects it and names both versions.
        serve("Old", JawPacker.pack("040000000", new String[] {"a.txt"}, new byte[][] {"x".getBytes()}));
        try {
            loader("version").loadJar("Old", V, 0);
            fail();
        } catch (IOException e) {
            assertEquals("Server version of JAR \"Old\" is incompatible, expected version \"030020154\", received \"040000000\"",
                    e.getMessage());
        }
    }

    @Test
    public void cachedCopyIsReusedAndOption2DownloadsAgain() throws Exception {
        serve("Cached", JawPacker.pack(V, new String[] {"c.txt"}, new byte[][] {"first".getBytes()}));
        loader("cache1").loadJar("Cached", V, 0);
        // Deleting the served file leaves only the cached copy for the next loader to read.
        new File(base(), "Cached.jaw").delete();

        JarLoader fromCache = loader("cache2");
        fromCache.loadJar("Cached", V, 0);
        assertEquals("first", read(fromCache.getClassLoader().getResourceAsStream("c.txt")));

        // The served archive now differs from the cached one; option 2 must fetch it again instead
        // of using the cache.
        serve("Cached", JawPacker.pack(V, new String[] {"c.txt"}, new byte[][] {"second".getBytes()}));
        JarLoader refreshed = loader("cache3");
        refreshed.loadJar("Cached", V, 2);
        assertEquals("second", read(refreshed.getClassLoader().getResourceAsStream("c.txt")));
    }

    /**
     * The timeout turns an endless dependency cycle into a failure instead of a hang.
     */
    @Test(timeout = 30000)
    public void dependencyEntryLoadsTheJarItListsEvenWhenItListsItBack() throws Exception {
        // Dep's .deps entry lists Main back at the same version, closing the cycle Main, Dep,
        // Main.
        serve("Dep", JawPacker.pack(V, new String[] {"dep.txt", "Dep.deps"},
                new byte[][] {"dependency".getBytes(), ("Main=" + V + "\n").getBytes()}));
        // Main holds only its .deps entry, name=version per line, so dep.txt can only come from
        // loading Dep.
        serve("Main", JawPacker.pack(V, new String[] {"Main.deps"}, new byte[][] {("Dep=" + V + "\n").getBytes()}));
        JarLoader jl = loader("deps");
        jl.loadJar("Main", V, 0);
        assertEquals("dependency", read(jl.getClassLoader().getResourceAsStream("dep.txt")));
        assertTrue(cached("Dep").isFile());
    }

    @Test
    public void aLoadThatWaitedForAFailingOneFailsToo() throws Exception {
        JarLoader jl = loader("waiting");
        // One-element arrays let the lambdas below assign the thread and its failure.
        Thread[] second = new Thread[1];
        Exception[] failure = new Exception[1];
        // Runs during the first load; on its first call it starts a second load of the same jar
        // and spins until that thread is WAITING, so the second load is held up behind the first.
        Observer first = (o, message) -> {
            if (second[0] == null) {    // the first load holds "Absent" while a second one waits for it
                second[0] = new Thread(() -> {
                    try {
                        jl.loadJar("Absent", V, 0);
                    } catch (Exception e) {
                        failure[0] = e;
                    }
                });
                second[0].start();
                while (second[0].getState() != Thread.State.WAITING) {
                    Thread.yield();
                }
            }
        };
        try {
            // Absent is never served, so the first load fails with IOException.
            jl.loadJar("Absent", V, 0, first);
            fail();
        } catch (IOException e) {
        }
        // The waiting load must finish too, with its own IOException rather than success.
        second[0].join();
        assertTrue(failure[0] instanceof IOException);
    }

    /** Puts Hello and Other in the URL base and the parent, OnlyParent in the parent: checks the search order. */
    void checkOrder(ClassLoader loader, ClassLoader parent) throws Exception {
        Class s = loader.loadClass("java.lang.String");
        // The stored bytes given the name java.lang.String are not what comes back: system classes
        // are found first.
        assertSame(String.class, s);
        // Hello exists as stored bytes, in the URL folder and in the parent; "stored" shows the
        // stored bytes win over both.
        assertEquals("stored", loader.loadClass("jawtest.Hello").getDeclaredConstructor().newInstance().toString());
        Class other = loader.loadClass("jawtest.Other");
        // Other, present in both folders, is defined by this loader with "url" text, so URLs come
        // before the parent.
        assertSame(loader, other.getClassLoader());
        assertEquals("url", other.getDeclaredConstructor().newInstance().toString());
        // Found only in the parent, so the parent is asked last.
        assertSame(parent, loader.loadClass("jawtest.OnlyParent").getClassLoader());
    }

    File[] orderDirs() throws IOException {
        File url = tmp.newFolder(), par = tmp.newFolder();
        compile(url, "Hello", "url");
        compile(url, "Other", "url");
        compile(par, "Hello", "parent");
        compile(par, "Other", "parent");
        compile(par, "OnlyParent", "parent");
        return new File[] {url, par};
    }

    @Test
    public void cloaderSearchesSystemStoredBytesUrlsThenParent() throws Exception {
        File[] dirs = orderDirs();
        // A null parent keeps the system class path out, so jawtest classes reach the parent only
        // from its folder.
        URLClassLoader parent = new URLClassLoader(new URL[] {dirs[1].toURI().toURL()}, null);
        CLoader loader = CLoader.createLoader("order", parent, new URL[] {dirs[0].toURI().toURL()});
        byte[] stored = compile(tmp.newFolder(), "Hello", "stored");
        loader.defineClassFromBytes("jawtest.Hello", stored);
        loader.defineClassFromBytes("java.lang.String", stored);
        checkOrder(loader, parent);
    }

    @Test
    public void jscloaderSearchesSystemStoredBytesUrlsThenParent() throws Exception {
        File[] dirs = orderDirs();
        URLClassLoader parent = new URLClassLoader(new URL[] {dirs[1].toURI().toURL()}, null);
        JSCLoader loader = (JSCLoader) JSCLoader.createLoader("order", parent, new URL[] {dirs[0].toURI().toURL()});
        byte[] stored = compile(tmp.newFolder(), "Hello", "stored");
        loader.defineClassFromBytes("jawtest.Hello", stored);
        loader.defineClassFromBytes("java.lang.String", stored);
        checkOrder(loader, parent);
    }
}
