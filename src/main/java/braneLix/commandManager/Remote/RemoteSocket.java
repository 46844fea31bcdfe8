/*
 * Carries text lines to and from the platform over one TCP socket. Connect opens the socket and
 * wraps its streams. WriteString sends one line, ReadString reads one line, and ReadCmd reads a
 * line and parses it as an integer. Reads and writes first check isConnected and throw
 * SocketErrorException when it is false. I/O failures are rethrown as SocketErrorException, except
 * an unknown host, which passes through unchanged.
 */
package braneLix.commandManager.Remote;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * A line-oriented TCP connection to the platform: one line a command, and for each answer a line
 * holding the command code and a line holding the payload.
 */
public class RemoteSocket {

    private String host;
    private int port;
    private Socket socket;
    private PrintWriter out;
    private BufferedReader in;

    public RemoteSocket(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public void Connect() throws UnknownHostException, SocketErrorException {
        try {
            socket = new Socket(host, port);
            // Autoflush is on, so each println goes out at once instead of waiting in the buffer
            // while the caller blocks for the reply.
            out = new PrintWriter(socket.getOutputStream(), true);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        } catch (UnknownHostException ex) {
            // UnknownHostException is a subclass of IOException. Catching it first keeps it from
            // being wrapped by the next clause.
            throw ex;
        } catch (IOException ex) {
            // Cleared so that isConnected reports false after a failed attempt.
            socket = null;
            throw new SocketErrorException(ex.getMessage());
        }
    }

    public void Disconnect() throws SocketErrorException {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (IOException ex) {
            throw new SocketErrorException(ex.getMessage());
        } finally {
            // Cleared even when close fails, so the object reads as disconnected and a later
            // Connect opens a new socket.
            socket = null;
        }
    }

    public boolean isConnected() {
        // Checks local socket state only. A peer that has closed the connection shows up when
        // readLine returns null.
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    public void WriteString(String s) throws SocketErrorException {
        if (!isConnected()) {
            throw new SocketErrorException("Not connected");
        }
        out.println(s);
        // PrintWriter never throws on I/O errors. checkError flushes and reports its error flag
        // instead.
        if (out.checkError()) {
            throw new SocketErrorException("Error writing to " + host + ":" + port);
        }
    }

    public int ReadCmd() throws SocketErrorException {
        String line = ReadString();
        try {
            // Surrounding spaces are allowed, so " -3 " parses to -3.
            return Integer.parseInt(line.trim());
        } catch (NumberFormatException ex) {
            throw new SocketErrorException("Invalid command code: " + line);
        }
    }

    public String ReadString() throws SocketErrorException {
        if (!isConnected()) {
            throw new SocketErrorException("Not connected");
        }
        try {
            String line = in.readLine();
            // readLine returns null at end of stream, which means the peer closed the connection.
            if (line == null) {
                throw new SocketErrorException("Connection closed by " + host + ":" + port);
            }
            return line;
        } catch (IOException ex) {
            throw new SocketErrorException(ex.getMessage());
        }
    }

    public static class SocketErrorException extends Exception {

        public SocketErrorException(String desc) {
            super(desc);
        }
    }
}
