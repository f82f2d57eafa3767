import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in for the HP host that the applet connects to: on localhost, at
 * the port given as its argument, it sends each connection the prompt ":",
 * then answers each line it receives with that line and a new prompt.
 * <p>
 * Usage: java -cp target/classes HPHost &lt;port&gt;
 */
public class HPHost implements Runnable {

    private Socket mSocket;

    HPHost(Socket socket) {
        mSocket = socket;
    }

    public static void main(String[] args) throws IOException {
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("localhost"));
        System.out.println("HP host on localhost:" + server.getLocalPort());
        accept(server);
    }

    /** Answers each connection to the server on a thread of its own, until the server is closed. */
    public static void accept(ServerSocket server) {
        try {
            for (;;) {
                Thread session = new Thread(new HPHost(server.accept()), "HP host session");
                session.setDaemon(true);
                session.start();
            }
        } catch (IOException e) {
        }
    }

    public void run() {
        try {
            OutputStream out = mSocket.getOutputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(mSocket.getInputStream(), "ISO-8859-1"));
            out.write(':');
            String line;
            while ((line = in.readLine()) != null) {
                out.write((line + "\r\n:").getBytes("ISO-8859-1"));
            }
            mSocket.close();
        } catch (IOException e) {
        }
    }
}
