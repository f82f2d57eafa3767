import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the browser page that hosts the applet: it reads the first
 * &lt;applet&gt; tag of an HTML page (code, codebase, width, height, name and
 * its &lt;param&gt;s), gives the applet an AppletStub and an AppletContext,
 * shows it in a Frame, calls init() and start(), then does the page
 * script's part: each line read from standard input, "method arg ...",
 * (double-quoted strings with \r and \n escapes) calls the applet's public
 * method of that name and number of arguments and prints what it returns.
 * A word given for an InputStream or OutputStream parameter is a file name,
 * opened for the call; a line that ends with "&gt; file" writes the result
 * to that file instead (a ByteArrayOutputStream as its bytes).
 * At the end of input, or when the window closes: stop(), destroy(), exit.
 * <p>
 * Usage: java -cp target/applet.jar AppletViewer &lt;page.html&gt;
 */
public class AppletViewer implements AppletStub, AppletContext {

    private static final Object REDIRECT = new Object();   // an unquoted ">": the result goes to the file named next

    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w.]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

    private Applet mApplet;
    private Hashtable mParameters = new Hashtable();
    private URL mDocumentBase;
    private URL mCodeBase;
    private boolean mActive;

    public static void main(String[] args) throws Exception {
        Applet applet = open(args[0]);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            String result = (line.trim().length() > 0) ? call(applet, line) : null;
            if (result != null) {
                System.out.println(result);
            }
        }
        close(applet);
    }

    /** Creates the applet of the page's first applet tag, shows it in a Frame, init() and start(). */
    public static Applet open(String page) throws Exception {
        AppletViewer viewer = new AppletViewer();
        File file = new File(page);
        viewer.mDocumentBase = file.toURI().toURL();
        String html = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
        Matcher tag = Pattern.compile("(?is)<applet(.*?)>(.*?)</applet>").matcher(html);
        if (!tag.find()) {
            throw new IllegalArgumentException("no <applet> tag in " + page);
        }
        viewer.mParameters.putAll(attributes(tag.group(1)));   // the tag's attributes are parameters too
        Matcher param = Pattern.compile("(?is)<param(.*?)>").matcher(tag.group(2));
        while (param.find()) {
            Hashtable attributes = attributes(param.group(1));
            viewer.mParameters.put(((String)attributes.get("name")).toLowerCase(), attributes.get("value"));
        }
        String codeBase = viewer.getParameter("codebase");
        codeBase = (codeBase == null) ? "." : codeBase;
        viewer.mCodeBase = new URL(viewer.mDocumentBase, codeBase.endsWith("/") ? codeBase : codeBase + "/");

        String code = viewer.getParameter("code");
        code = code.endsWith(".class") ? code.substring(0, code.length() - 6) : code;
        final Applet applet = (Applet)Class.forName(code).getDeclaredConstructor().newInstance();
        viewer.mApplet = applet;
        applet.setStub(viewer);

        Frame frame = new Frame(page);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close(applet);
            }
        });
        applet.setPreferredSize(new Dimension(Integer.parseInt(viewer.getParameter("width")),
                Integer.parseInt(viewer.getParameter("height"))));
        frame.add("Center", applet);
        frame.pack();
        frame.setVisible(true);
        applet.init();
        applet.start();
        viewer.mActive = true;
        return applet;
    }

    static void close(Applet applet) {
        ((AppletViewer)applet.getAppletContext()).mActive = false;
        applet.stop();
        applet.destroy();
        System.exit(0);
    }

    private static Hashtable attributes(String text) {
        Hashtable attributes = new Hashtable();
        Matcher m = ATTRIBUTE.matcher(text);
        while (m.find()) {
            String value = (m.group(3) != null) ? m.group(3) : (m.group(4) != null) ? m.group(4) : m.group(5);
            attributes.put(m.group(1).toLowerCase(), value);
        }
        return attributes;
    }

    /** Calls the applet's method that a script line names: what it returns, null for a void method or a "> file" line. */
    static String call(Applet applet, String line) {
        Vector words = words(line);
        String name = (String)words.remove(0);
        int n = words.size();
        String output = (n > 1 && words.elementAt(n - 2) == REDIRECT) ? (String)words.remove(n - 1) : null;
        if (output != null) {
            words.removeElementAt(n - 2);
        }
        Method[] methods = applet.getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
            Class[] types = methods[i].getParameterTypes();
            if (methods[i].getName().equals(name) && types.length == words.size()) {
                Object[] args = new Object[types.length];
                try {
                    for (int a = 0; a < types.length; a++) {
                        String word = (String)words.elementAt(a);
                        args[a] = (types[a] == int.class) ? Integer.valueOf(word) : (types[a] == long.class) ? Long.valueOf(word)
                                : (types[a] == boolean.class) ? Boolean.valueOf(word)
                                : (types[a] == InputStream.class) ? new FileInputStream(word)
                                : (types[a] == OutputStream.class) ? new FileOutputStream(word) : (Object)word;
                    }
                    Object result = methods[i].invoke(applet, args);
                    if (output != null) {
                        FileOutputStream out = new FileOutputStream(output);
                        out.write((result instanceof ByteArrayOutputStream) ? ((ByteArrayOutputStream)result).toByteArray()
                                : String.valueOf(result).getBytes());
                        out.close();
                        return null;
                    }
                    return (methods[i].getReturnType() == void.class) ? null : String.valueOf(result);
                } catch (InvocationTargetException e) {
                    return e.getTargetException().toString();
                } catch (Exception e) {
                    return e.toString();
                } finally {
                    closeStreams(args);
                }
            }
        }
        return "no method " + name + " with " + words.size() + " arguments";
    }

    // Closes the streams that were opened for a call
    private static void closeStreams(Object[] args) {
        for (int a = 0; a < args.length; a++) {
            try {
                if (args[a] instanceof Closeable) {
                    ((Closeable)args[a]).close();
                }
            } catch (IOException e) {
            }
        }
    }

    // The words of a script line: double-quoted strings may hold spaces and \r \n \" \\ escapes
    private static Vector words(String line) {
        Vector words = new Vector();
        int i = 0;
        while (i < line.length()) {
            char c = line.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '"') {
                StringBuffer word = new StringBuffer();
                for (i++; i < line.length() && line.charAt(i) != '"'; i++) {
                    c = line.charAt(i);
                    if (c == '\\' && i + 1 < line.length()) {
                        c = line.charAt(++i);
                        c = (c == 'r') ? '\r' : (c == 'n') ? '\n' : c;
                    }
                    word.append(c);
                }
                words.addElement(word.toString());
                i++;
            } else {
                int start = i;
                while (i < line.length() && !Character.isWhitespace(line.charAt(i))) {
                    i++;
                }
                String word = line.substring(start, i);
                words.addElement(word.equals(">") ? REDIRECT : word);
            }
        }
        return words;
    }

    // --- AppletStub ---

    public boolean isActive() {
        return mActive;
    }

    public URL getDocumentBase() {
        return mDocumentBase;
    }

    public URL getCodeBase() {
        return mCodeBase;
    }

    public String getParameter(String name) {
        return (String)mParameters.get(name.toLowerCase());
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
        mApplet.setSize(width, height);
    }

    // --- AppletContext ---

    public AudioClip getAudioClip(URL url) {
        return Applet.newAudioClip(url);
    }

    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    public Applet getApplet(String name) {
        return name.equalsIgnoreCase(getParameter("name")) ? mApplet : null;
    }

    public Enumeration getApplets() {
        Vector applets = new Vector();
        applets.addElement(mApplet);
        return applets.elements();
    }

    public void showDocument(URL url) {
        System.out.println("showDocument " + url);
    }

    public void showDocument(URL url, String target) {
        System.out.println("showDocument " + url + " " + target);
    }

    public void showStatus(String status) {
        System.out.println("showStatus " + status);
    }

    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator getStreamKeys() {
        return new Vector().iterator();
    }
}
