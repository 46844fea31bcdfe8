package braneLix.commandManager.Remote;

import braneLix.commandManager.Remote.RemoteSocket.SocketErrorException;

/**
 * One answer of the platform: the command code and the payload fields, separated by single
 * spaces. A negative code is a refused command and the payload then holds its error text.
 */
public class StringAnswer {

    private int cmd;
    private String payload;
    private String[] fields;

    public StringAnswer(int cmd, String payload) {
        this.cmd = cmd;
        this.payload = payload;
        // A null or empty payload gives no fields. split drops trailing empties, so "a b " gives
        // two fields, while "a  b" gives an empty middle field.
        this.fields = (payload == null || payload.isEmpty()) ? new String[0] : payload.split(" ");
    }

    public int getCmd() {
        return cmd;
    }

    /**
     * Zero counts as accepted; only negative codes are refusals.
     */
    public boolean getCmdOk() {
        return cmd >= 0;
    }

    public String readString(int k) throws SocketErrorException {
        // A field that is absent throws SocketErrorException rather than an array index error.
        if (k < 0 || k >= fields.length) {
            throw new SocketErrorException("Missing field " + k + " in answer: " + payload);
        }
        return fields[k];
    }

    public int readInt(int k) throws SocketErrorException {
        try {
            return Integer.parseInt(readString(k));
        } catch (NumberFormatException ex) {
            throw new SocketErrorException("Field " + k + " is not an integer in answer: " + payload);
        }
    }

    public double readDouble(int k) throws SocketErrorException {
        try {
            return Double.parseDouble(readString(k));
        } catch (NumberFormatException ex) {
            throw new SocketErrorException("Field " + k + " is not a number in answer: " + payload);
        }
    }
}
