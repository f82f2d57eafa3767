/*
 * Drives an HPApplet through the same AppletViewer calls a page script makes, against a loopback
 * socket handed to HPHost on a daemon thread. startPage builds one shared applet with its files in
 * a temporary home, connects it and waits for the host's ":" prompt, so every test that uses the
 * static applet starts from a live session. Other tests open more applets from pages written by
 * page(), each with its own extra parameters. A container-event listener records each container a
 * Progress is added to, in order, for the splash test. One test runs AppletViewer as a separate
 * process scripted through standard input.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.veldazo.enterview.HPApplet;
import com.veldazo.enterview.ui.Progress;

import java.applet.Applet;
import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ContainerEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/** The HP applet in its page, hosted by AppletViewer, against HPHost: the page's scripting calls. */
public class HPAppletTest {

    /**
     * Bound to port 0 so the system picks a free port; page() writes that port into the hostURL
     * parameter.
     */
    static ServerSocket host;
    static File home;
    static HPApplet applet;
    /**
     * Filled from the AWT listener in the order additions happen, so entry 0 belongs to the first
     * applet opened.
     */
    static Vector splashes = new Vector();   // the containers a Progress was added to

    @BeforeClass
    public static void startPage() throws Exception {
        // A backlog of 50 on the loopback address only; the chosen port is read back by page() and
        // hostSession.
        host = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread hostThread = new Thread(() -> HPHost.accept(host));
        // A daemon thread, so the accept loop does not keep the JVM alive once the tests end.
        hostThread.setDaemon(true);
        hostThread.start();
        // Registered before the first open, so the shared applet's splash becomes the first entry;
        // the cast holds because the mask passed below limits events to container events.
        Toolkit.getDefaultToolkit().addAWTEventListener(e -> {
            ContainerEvent ce = (ContainerEvent)e;
            if (ce.getID() == ContainerEvent.COMPONENT_ADDED && ce.getChild() instanceof Progress) {
                splashes.addElement(ce.getContainer());
            }
        }, AWTEvent.CONTAINER_EVENT_MASK);
        home = Files.createTempDirectory("hpapplet").toFile();
        // The empty string adds no parameters, so this applet runs on the defaults that
        // parameterDefaultsOnlyWithoutConfiguration checks.
        applet = open("");
        assertTrue(applet.waitOnInit());
        // connect is only called after init has finished; the prompt wait that follows leaves the
        // host idle before any test runs.
        applet.connect();
        assertTrue(applet.waitForHostPrompt(":", 5000));
    }

    /** Writes a page of the built code base with the given extra parameters. */
    static File page(File dir, String params) throws Exception {
        // Created in dir, which is also passed as user.home, so the applet of each page keeps its
        // cache and preferences under that directory.
        File page = File.createTempFile("page", ".html", dir);
        // The code base is target/codebase as a file: URI; params is inserted as it is inside the
        // applet tag, so it must already be param markup such as param() builds.
        Files.writeString(page.toPath(), "<html><body><applet code=\"com.veldazo.enterview.HPApplet\" codebase=\""
                + new File("target/codebase").toURI() + "\" name=\"hp\" width=\"600\" height=\"350\">\n"
                + "<param name=\"hostURL\" value=\"telnet://localhost:" + host.getLocalPort() + "\">\n"
                + "<param name=\"user.home\" value=\"" + dir + "\">\n" + params + "</applet></body></html>\n");
        return page;
    }

    static HPApplet open(String params) throws Exception {
        // Each call writes a new page in the shared home and opens a new viewer; the applet
        // returned has already had init() and start() called.
        return (HPApplet)AppletViewer.open(page(home, params).getPath());
    }

    /**
     * Values are inserted without escaping, so they must not contain a double quote.
     */
    static String param(String name, String value) {
        return "<param name=\"" + name + "\" value=\"" + value + "\">\n";
    }

    @Test
    public void startsFromItsPageCachesTheArchivesAndExits() throws Exception {
        // A fresh home, so the cache starts empty and the files checked below can only come from
        // this run.
        File fresh = Files.createTempDirectory("hpstart").toFile();
        // Run in a child JVM because AppletViewer.close calls System.exit, which would end the
        // test JVM; its standard error is discarded.
        Process viewer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/applet.jar",
                "AppletViewer", page(fresh, "").getPath()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        OutputStream script = viewer.getOutputStream();
        script.write("waitOnInit\ngetInitialized\nisFrameVisible\nisConnected\nexit\n".getBytes());
        // Closing the script makes AppletViewer reach end of input, after the exit command, and
        // close the applet.
        script.close();
        assertTrue(viewer.waitFor(60, TimeUnit.SECONDS));
        String out = new String(viewer.getInputStream().readAllBytes());
        // Traces the printing commands: waitOnInit gives true, getInitialized 1, isFrameVisible
        // true, isConnected false since nothing called connect; exit is void, so AppletViewer
        // prints nothing for it and the shutdown line comes next.
        assertTrue(out, out.contains("\ntrue\n1\ntrue\nfalse\nHP: Reflection shutdown\n"));
        // Each cached archive is named after its jar with the version as the extension.
        for (String jar : new String[] {"EVCore", "EVHP", "EVStreamAPI"}) {
            assertTrue(jar, new File(fresh, "reflectionweb/cache/" + jar + ".030020154").isFile());
        }
    }

    @Test
    public void hostSession() throws Exception {
        assertTrue(applet.isConnected());
        assertEquals("localhost", applet.getHostName());
        assertEquals(host.getLocalPort(), applet.getPort());
        applet.transmitString("hello host\r");
        assertTrue(applet.waitForString("hello host", 5000));
        assertTrue(applet.waitForHostPrompt(":", 5000));
        // The echoed line is on the row above the cursor; 11 is the length of ":hello host", the
        // prompt character plus the ten characters sent.
        int row = applet.getCursorRow() - 1;
        assertEquals(":hello host", applet.getDisplayText(row, 0, 11));
        assertTrue(applet.findText("HOST", 0, 1, true));
        assertEquals(row, applet.getCursorRow());
        // Column 7 is where "host" starts in ":hello host", so the search matched the lower-case
        // text for the upper-case pattern and left the cursor there.
        assertEquals(7, applet.getCursorColumn());
        // A short timeout keeps the negative case quick; it must return false rather than throw.
        assertFalse(applet.waitForString("never sent", 300));
    }

    @Test
    public void settingsAreTheContextsValues() {
        // These go to the shared applet, so the values stay set for tests that run later.
        assertTrue(applet.setString("color", "blue"));
        assertEquals("blue", applet.getString("color"));
        assertTrue(applet.setInteger("rows", 24));
        assertEquals(24, applet.getInteger("rows"));
        // Read first because test order is not fixed; the checks then show that toggleBoolean
        // returns the new value and stores it.
        boolean flag = applet.getBoolean("flag");
        assertEquals(!flag, applet.toggleBoolean("flag"));
        assertEquals(!flag, applet.getBoolean("flag"));
    }

    @Test
    public void windowShowsHidesAndUsesTheClipboard() throws Exception {
        assertTrue(applet.isFrameVisible());
        applet.setFrameVisible(false);
        assertFalse(applet.isFrameVisible());
        applet.setFrameVisible(true);
        assertTrue(applet.isFrameVisible());

        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        applet.copy();
        // copy must put the text from (0,0) to (23,79), 24 rows by 80 columns, on the system
        // clipboard.
        assertEquals(applet.getDisplayText(0, 0, 23, 79, true, null), clipboard.getData(DataFlavor.stringFlavor));
        // The trailing carriage return ends the pasted line, so the host's echo of it can be
        // awaited.
        clipboard.setContents(new StringSelection("pasted line\r"), null);
        applet.paste();
        assertTrue(applet.waitForString("pasted line", 5000));
    }

    @Test
    public void userPreferencesAreSavedAndReset() throws Exception {
        // The preferences file sits under reflectionweb in the user.home that page() set to home.
        File prefs = new File(home, "reflectionweb/hp.EVPrefs");
        assertTrue(applet.saveUserPreferences());
        assertTrue(prefs.isFile());
        // Reset removes the file rather than rewriting it.
        assertTrue(applet.resetUserPreferences());
        assertFalse(prefs.exists());
    }

    @Test
    public void keymapExportsWhatWasImportedThroughTheScriptsFiles() throws Exception {
        String keymap = "F1=help\nF2=print\n";
        File in = new File(home, "in.properties"), out = new File(home, "out.properties");
        Files.writeString(in.toPath(), keymap);
        // Goes through AppletViewer.call, which opens the quoted path as a stream when the
        // matching parameter is an InputStream or OutputStream, and returns the result as the
        // string true.
        assertEquals("true", AppletViewer.call(applet, "importKeymap \"" + in + "\""));
        assertEquals("true", AppletViewer.call(applet, "exportKeymap \"" + out + "\""));
        // Compared as Properties, so line order and formatting of the exported file do not matter.
        Properties imported = new Properties(), exported = new Properties();
        imported.load(new ByteArrayInputStream(keymap.getBytes()));
        exported.load(new ByteArrayInputStream(Files.readAllBytes(out.toPath())));
        assertEquals(imported, exported);
    }

    @Test
    public void savedConfigurationStartsTheAppletWithItsValuesAndExitClosesItsWindow() throws Exception {
        // A value the second applet can only get from the saved file.
        applet.setString("configured", "yes");
        File config = new File(home, "saved.EVCfg");
        // The "> file" form makes AppletViewer write the returned bytes to config and return null.
        assertNull(AppletViewer.call(applet, "saveConfigurationForDeployment > " + config));
        // Frames that exist before the configured applet opens are excluded below when finding its
        // window.
        Vector frames = new Vector(Arrays.asList(Frame.getFrames()));

        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The loading message goes to standard output, so it is captured until init ends; finally
        // restores System.out even if waitOnInit throws.
        System.setOut(new PrintStream(printed, true));
        HPApplet configured;
        try {
            // Only the file name is passed, yet the message shows config.getPath(), so the name is
            // found in home, where the page also lives.
            configured = open(param("name", "cfg") + param("configuration", config.getName()));
            assertTrue(configured.waitOnInit());
        } finally {
            System.setOut(stdout);
        }
        assertTrue(printed.toString().contains("Loading configuration [" + config.getPath() + "]."));
        assertEquals("yes", configured.getString("configured"));

        // The viewer's Frame is the applet's parent and is excluded too.
        frames.addElement(configured.getParent());   // the page's own window
        Frame window = null;
        // Keeps the last frame not in the list: the one that opened with the configured applet and
        // that exit must dispose.
        for (Frame f : Frame.getFrames()) {
            window = frames.contains(f) ? window : f;
        }
        assertTrue(window.isDisplayable());
        configured.exit();
        assertFalse(window.isDisplayable());
    }

    @Test
    public void configurationThatCannotBeOpenedFailsInit() throws Exception {
        // No such file exists in home, so init fails.
        HPApplet failed = open(param("configuration", "missing.EVCfg"));
        assertFalse(failed.waitOnInit());
        // A failed init reports -1; a successful one reports 1, as the child-process test shows.
        assertEquals(-1, failed.getInitialized());
    }

    @Test
    public void parameterDefaultsOnlyWithoutConfiguration() throws Exception {
        // Without a configuration parameter, the applet answers parameters the page never set with
        // defaults.
        assertEquals("70092", applet.getParameter("model"));
        assertEquals("hp", applet.getParameter("emulation"));
        Applet configured = open(param("configuration", "missing.EVCfg"));
        // With a configuration, even one that cannot be loaded, no default is given and
        // getParameter returns null.
        assertNull(configured.getParameter("model"));
    }

    /**
     * Only direct children are searched, not nested containers.
     */
    static boolean holdsProgress(Container c) {
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof Progress) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void splashInTheAppletInItsOwnFrameOrNone() throws Exception {
        assertSame(applet, splashes.elementAt(0));
        // The shared applet was the first container given a Progress but no longer holds it, so
        // the splash is gone once init finishes.
        assertFalse(holdsProgress(applet));

        int before = splashes.size();
        HPApplet framed = open(param("name", "framed") + param("frame", "true"));
        assertTrue(framed.waitOnInit());
        // frame=true puts the splash in its own Frame, recorded at the index equal to the count
        // before this open.
        Container frame = (Container)splashes.elementAt(before);
        assertTrue(frame instanceof java.awt.Frame);
        // Not displayable after init, so that Frame has been disposed.
        assertFalse(frame.isDisplayable());

        before = splashes.size();
        // splash=false adds no Progress anywhere, so the count stays the same.
        HPApplet plain = open(param("name", "plain") + param("splash", "false"));
        assertTrue(plain.waitOnInit());
        assertEquals(before, splashes.size());
    }
}
