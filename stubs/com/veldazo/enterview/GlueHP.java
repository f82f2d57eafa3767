/*
 * Builds a monospaced terminal window sized for 80 columns and 24 rows. Its paint asks the API
 * service, through the Context, for the screen text and cursor position, then draws the text line
 * by line with a two-pixel bar under the cursor cell. The constructor first copies any saved
 * preferences (a serialized Hashtable) into the Context's named values, then publishes the window
 * as mainFrame. File, clipboard and print work goes through Secure, and paste passes clipboard
 * text to API.transmitString.
 */
package com.veldazo.enterview;

import com.veldazo.core.Context;
import com.veldazo.core.IApplet;
import com.veldazo.core.util.BundleProxy;
import com.veldazo.jpm.Secure;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Stand-in for the HP emulator's glue module (service "Glue"), which the
 * server delivers in EVHP.jaw: the terminal window, a Frame that shows the
 * screen of the service "API" (named value "mainFrame"), and the page's
 * window, clipboard, printing, dialog and user preference calls.
 */
public class GlueHP {

    private Context mContext;
    private BundleProxy mRes = new BundleProxy("com.veldazo.enterview.HPResources");
    private Frame mFrame;

    public GlueHP(Context context) throws Exception {
        mContext = context;

        // the user's preferences, if saved, override the session's values
        File prefs = preferencesFile();
        if (Secure.exists(prefs)) {
            ObjectInputStream in = new ObjectInputStream(Secure.makeFileInputStream(prefs));
            Hashtable values = (Hashtable)in.readObject();
            in.close();
            for (Enumeration e = values.keys(); e.hasMoreElements();) {
                String name = (String)e.nextElement();
                context.setValue(name, values.get(name));
            }
        }

        mFrame = new Frame(mRes.getString("title")) {
            public void paint(Graphics g) {
                paintScreen(g);
            }
        };
        mFrame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                mFrame.setVisible(false);
            }
        });
        Font font = new Font("Monospaced", Font.PLAIN, 14);
        mFrame.setFont(font);
        FontMetrics fm = mFrame.getFontMetrics(font);
        mFrame.setSize(80 * fm.charWidth('M') + 24, 24 * fm.getHeight() + 48);
        context.setValue("mainFrame", mFrame);
        context.setBoolean("framed", true);
        mFrame.setVisible(true);
    }

    private Object api(String method, Object[] args) throws InvocationTargetException {
        return mContext.invoke("API." + method, args);
    }

    private String screenText() throws InvocationTargetException {
        return (String)api("getDisplayTextExtended", new Object[] {new Integer(0), new Integer(0), new Integer(23),
                new Integer(79), Boolean.TRUE, null});
    }

    private void paintScreen(Graphics g) {
        try {
            String text = screenText();
            int row = ((Integer)api("getCursorRow", new Object[0])).intValue();
            int column = ((Integer)api("getCursorColumn", new Object[0])).intValue();
            Insets insets = mFrame.getInsets();
            FontMetrics fm = g.getFontMetrics();
            int x = insets.left + 4;
            int y = insets.top + 4;
            for (int start = 0, line = 0; start <= text.length(); line++) {
                int end = text.indexOf('\n', start);
                if (end < 0) {
                    end = text.length();
                }
                g.drawString(text.substring(start, end), x, y + fm.getAscent() + line * fm.getHeight());
                start = end + 1;
            }
            g.fillRect(x + column * fm.charWidth('M'), y + (row + 1) * fm.getHeight() - 2, fm.charWidth('M'), 2);
        } catch (InvocationTargetException e) {
            // no API service yet
        }
    }

    /** Called by Context.shutdown: the window goes. */
    public void shutdown() {
        mFrame.dispose();
    }

    public boolean isVisible() {
        return mFrame.isVisible();
    }

    public void setVisible(boolean visible) {
        mFrame.setVisible(visible);
    }

    public void requestDisplayFocus() {
        mFrame.toFront();
        mFrame.requestFocus();
    }

    public void copy() throws InvocationTargetException {
        Secure.copyToClipboard(new StringSelection(screenText()));
    }

    public void paste() throws Exception {
        Transferable contents = Secure.copyFromClipboard(this);
        if (contents != null && contents.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            api("transmitString", new Object[] {contents.getTransferData(DataFlavor.stringFlavor)});
        }
    }

    public void screenPrint() {
        Secure.submitPrintJob(mFrame, mFrame, mRes.getString("title"));
    }

    /** Shows the dialog of the user configurable service of that class name. */
    public void showDialog(String handle) {
        String[][] services = (String[][])mRes.getObject("userConfigurable");
        for (int i = 0; i < services.length; i++) {
            if (services[i][0].equals(handle)) {
                final Dialog dialog = new Dialog(mFrame, services[i][1], false);
                Button ok = new Button("OK");
                ok.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        dialog.dispose();
                    }
                });
                dialog.setLayout(new FlowLayout());
                dialog.add(ok);
                dialog.setSize(300, 120);
                dialog.setVisible(true);
            }
        }
    }

    private File preferencesFile() {
        IApplet applet = (IApplet)mContext.getValue("applet");
        String home = applet.getParameter("user.home");
        if (home == null) {
            home = Secure.getSystemProperty("user.home");
        }
        return new File(new File(home, "reflectionweb"),
                applet.getParameter("name") + mRes.getString("persist.userPrefs.fileExtension"));
    }

    public boolean saveUserPreferences() throws Exception {
        ByteArrayOutputStream config = (ByteArrayOutputStream)mContext.invoke(
                "IPersistenceService.saveConfigurationForDeployment", new Object[0]);
        File prefs = preferencesFile();
        Secure.mkdirs(prefs.getParentFile());
        OutputStream out = Secure.makeFileOutputStream(prefs);
        config.writeTo(out);
        out.close();
        System.out.println(mRes.getFormattedString("usrPrefSaved", prefs.getPath()));
        return true;
    }

    public boolean resetUserPreferences() {
        boolean reset = Secure.fileDelete(preferencesFile());
        System.out.println(mRes.getString("usrPrefReset"));
        return reset;
    }
}
