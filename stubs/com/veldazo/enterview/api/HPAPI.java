/*
 * Keeps a 24 by 80 character screen that a daemon reader thread fills from the host socket.
 * Carriage return, line feed and backspace move the cursor, text wraps at column 80 and the screen
 * scrolls at the last row. The object's monitor guards the screen, the cursor and the received
 * data, and changes to them call notifyAll. Each waitFor method therefore re-tests its condition
 * after every wake and returns true once it holds, or false on timeout or interrupt. Host name and
 * port come from the Context's hostURL, with port 23 by default, and each transmit clears the
 * received data that the string and prompt waits test.
 */
package com.veldazo.enterview.api;

import com.veldazo.core.Context;
import com.veldazo.core.IApplet;
import com.veldazo.jpm.Secure;

import java.awt.Component;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * Stand-in for the HP emulator's API module (service "API"), which the
 * server delivers in EVStreamAPI.jaw.  It is a plain dumb terminal: a
 * screen of 24 rows and 80 columns (counted from 0) fed by what the host
 * sends over a socket, and the page's scripting calls computed from that
 * screen, the data received and the Context's named values.
 */
public class HPAPI implements Runnable {

    private static final int ROWS = 24;
    private static final int COLUMNS = 80;

    // what a wait waits for
    private static final int STRING = 0;
    private static final int PROMPT = 1;
    private static final int DISPLAY = 2;
    private static final int DISPLAY_AT = 3;
    private static final int CURSOR_ENTERED = 4;
    private static final int CURSOR_LEFT = 5;
    private static final int INCOMING = 6;

    private Context mContext;
    private char[][] mScreen = new char[ROWS][];
    private int mRow;
    private int mColumn;
    private Socket mSocket;
    private StringBuffer mReceived = new StringBuffer();   // host data since the last transmit or connect
    private boolean mIncoming;                             // host data since the last transmit

    public HPAPI(Context context) {
        mContext = context;
        for (int r = 0; r < ROWS; r++) {
            mScreen[r] = blankRow();
        }
        if (context.getString("hostURL") == null) {
            context.setString("hostURL", ((IApplet)context.getValue("applet")).getParameter("hostURL"));
        }
    }

    // --- host ---

    public String getHostURL() {
        return mContext.getString("hostURL");
    }

    public void setHostURL(String url) {
        mContext.setString("hostURL", url);
    }

    // host[:port] of telnet://host[:port][/...]
    private String hostAndPort() {
        String url = getHostURL();
        int start = url.indexOf("://");
        url = url.substring(start < 0 ? 0 : start + 3);
        int slash = url.indexOf('/');
        return (slash < 0) ? url : url.substring(0, slash);
    }

    public String getHostName() {
        String host = hostAndPort();
        int colon = host.indexOf(':');
        return (colon < 0) ? host : host.substring(0, colon);
    }

    public int getPort() {
        String host = hostAndPort();
        int colon = host.indexOf(':');
        return (colon < 0) ? 23 : Integer.parseInt(host.substring(colon + 1));
    }

    public synchronized void connect() throws IOException {
        mSocket = Secure.makeSocket(getHostName(), getPort());
        mReceived.setLength(0);
        mIncoming = false;
        Thread reader = new Thread(this, "HP host reader");
        reader.setDaemon(true);
        reader.start();
    }

    public synchronized void disconnect() throws IOException {
        if (mSocket != null) {
            mSocket.close();
            mSocket = null;
        }
        notifyAll();
    }

    /** Called by Context.shutdown: the host connection ends. */
    public void shutdown() throws IOException {
        disconnect();
    }

    public synchronized boolean isConnected() {
        return mSocket != null;
    }

    /** Feeds the screen with what the host sends, until the connection ends. */
    public void run() {
        Socket socket = mSocket;
        byte[] data = new byte[1024];
        try {
            InputStream in = socket.getInputStream();
            int n;
            while ((n = in.read(data)) > 0) {
                String text = new String(data, 0, n, "ISO-8859-1");
                display(text, true);
                synchronized (this) {
                    mReceived.append(text);
                    mIncoming = true;
                    notifyAll();
                }
            }
        } catch (IOException e) {
        }
        synchronized (this) {
            if (mSocket == socket) {
                mSocket = null;
            }
        }
    }

    public void transmitString(String text) throws IOException {
        transmit(text.getBytes("ISO-8859-1"));
    }

    public void transmitTerminalKey(int key) throws IOException {
        transmit(new byte[] {(byte)key});
    }

    private synchronized void transmit(byte[] data) throws IOException {
        mReceived.setLength(0);
        mIncoming = false;
        mSocket.getOutputStream().write(data);
    }

    // --- screen ---

    private static char[] blankRow() {
        char[] row = new char[COLUMNS];
        for (int c = 0; c < COLUMNS; c++) {
            row[c] = ' ';
        }
        return row;
    }

    /** Puts text on the screen at the cursor, as the host's data is. */
    public void display(String text, boolean show) {
        synchronized (this) {
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c == '\r') {
                    mColumn = 0;
                } else if (c == '\n') {
                    newLine();
                } else if (c == '\b') {
                    mColumn = Math.max(mColumn - 1, 0);
                } else if (c >= ' ') {
                    mScreen[mRow][mColumn] = c;
                    if (++mColumn == COLUMNS) {
                        mColumn = 0;
                        newLine();
                    }
                }
            }
            notifyAll();
        }
        repaint();
    }

    private void newLine() {
        if (++mRow == ROWS) {
            System.arraycopy(mScreen, 1, mScreen, 0, ROWS - 1);
            mScreen[ROWS - 1] = blankRow();
            mRow = ROWS - 1;
        }
    }

    private void repaint() {
        Object frame = mContext.getValue("mainFrame");
        if (frame instanceof Component) {
            ((Component)frame).repaint();
        }
    }

    public synchronized String getDisplayTextExtended(int startRow, int startColumn, int endRow, int endColumn,
            boolean includeLineFeeds, String spaceString) {
        StringBuffer text = new StringBuffer();
        for (int r = startRow; r <= endRow; r++) {
            int last = (r == endRow) ? endColumn : COLUMNS - 1;
            for (int c = (r == startRow) ? startColumn : 0; c <= last; c++) {
                if (mScreen[r][c] == ' ' && spaceString != null) {
                    text.append(spaceString);
                } else {
                    text.append(mScreen[r][c]);
                }
            }
            if (includeLineFeeds && r < endRow) {
                text.append('\n');
            }
        }
        return text.toString();
    }

    public String getDisplayText(int row, int column, int length) {
        int end = Math.min(row * COLUMNS + column + length, ROWS * COLUMNS) - 1;
        return getDisplayTextExtended(row, column, end / COLUMNS, end % COLUMNS, false, null);
    }

    private String screenText() {
        return getDisplayTextExtended(0, 0, ROWS - 1, COLUMNS - 1, false, null);
    }

    public synchronized int getCursorRow() {
        return mRow;
    }

    public synchronized int getCursorColumn() {
        return mColumn;
    }

    public void setCursorPosition(int row, int column) {
        synchronized (this) {
            mRow = row;
            mColumn = column;
            notifyAll();
        }
        repaint();
    }

    /** Searches the screen from the cursor, forward for direction 0, and moves the cursor to a find. */
    public boolean findText(String text, int strategy, int direction, boolean ignoreCase) {
        String screen = screenText();
        if (ignoreCase) {
            screen = screen.toLowerCase();
            text = text.toLowerCase();
        }
        int at = getCursorRow() * COLUMNS + getCursorColumn();
        int found = (direction == 0) ? screen.indexOf(text, at + 1) : screen.lastIndexOf(text, at - 1);
        if (found < 0) {
            return false;
        }
        setCursorPosition(found / COLUMNS, found % COLUMNS);
        return true;
    }

    // --- waits ---

    private boolean holds(int what, String text, int row, int column) {
        switch (what) {
          case STRING:
            return mReceived.toString().indexOf(text) >= 0;
          case PROMPT:
            return mReceived.toString().endsWith(text);
          case DISPLAY:
            return screenText().indexOf(text) >= 0;
          case DISPLAY_AT:
            return getDisplayText(row, column, text.length()).equals(text);
          case CURSOR_ENTERED:
            return mRow == row && mColumn == column;
          case CURSOR_LEFT:
            return mRow != row || mColumn != column;
          default:
            return mIncoming;
        }
    }

    private synchronized boolean waitFor(int what, String text, int row, int column, long msTimeout) {
        long end = System.currentTimeMillis() + msTimeout;
        while (!holds(what, text, row, column)) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    public boolean waitForString(String text, long msTimeout) {
        return waitFor(STRING, text, 0, 0, msTimeout);
    }

    public boolean waitForHostPrompt(String prompt, long msTimeout) {
        return waitFor(PROMPT, prompt, 0, 0, msTimeout);
    }

    public boolean waitForDisplayString(String text, long msTimeout) {
        return waitFor(DISPLAY, text, 0, 0, msTimeout);
    }

    public boolean waitForDisplayStringAt(String text, int row, int column, long msTimeout) {
        return waitFor(DISPLAY_AT, text, row, column, msTimeout);
    }

    public boolean waitForCursorEntered(int row, int column, long msTimeout) {
        return waitFor(CURSOR_ENTERED, null, row, column, msTimeout);
    }

    public boolean waitForCursorLeft(int row, int column, long msTimeout) {
        return waitFor(CURSOR_LEFT, null, row, column, msTimeout);
    }

    public boolean waitForIncomingData(long msTimeout) {
        return waitFor(INCOMING, null, 0, 0, msTimeout);
    }

    // --- settings, the Context's named values ---

    public boolean getBoolean(String key) {
        return mContext.getBoolean(key);
    }

    public boolean setBoolean(String key, boolean value) {
        mContext.setBoolean(key, value);
        return true;
    }

    public boolean toggleBoolean(String key) {
        boolean value = !mContext.getBoolean(key);
        mContext.setBoolean(key, value);
        return value;
    }

    public int getInteger(String key) {
        return mContext.getInteger(key);
    }

    public boolean setInteger(String key, int value) {
        mContext.setInteger(key, value);
        return true;
    }

    public String getString(String key) {
        return mContext.getString(key);
    }

    public boolean setString(String key, String value) {
        mContext.setString(key, value);
        return true;
    }
}
