package fenvenia.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingWorker;

/**
 * Reads the content of a file and notifies listeners about changes.
 */
public class iFileReader {

    private File file;
    private RandomAccessFile raf;
    private ReaderThread rthread;//listen changes

    // current cursor pointer during reading, used and updated by reading functions readNext etc.
    long cur_pos;
    static final int OPEN_TOUT = 10;//how many times try to open file, wait for exception
    static final int OPEN_SLEEP_MS = 200;//sleep before another try to open file in ms

    /* Constructors */
    /** Opens new file with defined refresh interval
     * if file could not be opened may throw FileNotFoundException
     */
    public iFileReader(File file, int refresh_interval) throws FileNotFoundException {
        this(file);
        setRefreshInterval(refresh_interval);
    }

    /** Constructor open file in random access mode, can navigate inside file */
    public iFileReader(File file) throws FileNotFoundException {
        this.file = file;

        int cnt = 0;
        // Retries up to OPEN_TOUT times, OPEN_SLEEP_MS apart (10 x 200 ms, about 2 s), for a file
        // that may not exist yet; the last FileNotFoundException is rethrown.
        while (raf == null) {
            try {
                raf = new RandomAccessFile(file, "r");
            } catch (FileNotFoundException ex) {
                if ((++cnt) == OPEN_TOUT) {
                    throw ex;
                }
                try {
                    Thread.sleep(OPEN_SLEEP_MS);
                } catch (InterruptedException ex1) {
                    // An interrupt during the wait ends the retries at once and rethrows the open
                    // failure, not the InterruptedException.
                    throw ex;
                }
            }
        }

        // The watcher starts before the two-argument constructor sets the interval, so its first
        // sleep may still use the 500 ms default.
        rthread = new ReaderThread();
        (new Thread(rthread, "ReaderThread:" + file.getName())).start();

    }

    /** Reader thread listen for text changes and send signals for insteresting listeners
     * listens for content changes every sleep_ms milliseconds.
     */
    private class ReaderThread extends Thread {

        boolean running = true;
        int sleep_ms = 500;

        public void run() {
            long len = 0;
            try {
                len = raf.length();
            } catch (IOException ex) {
                Logger.getLogger(iFileReader.class.getName()).log(Level.SEVERE, null, ex);
                running = false;
            }

            // A text update listener takes priority; the last lines listener only gets called when
            // no text listener is set and the file grew.
            while (running) {//listen to end of the thread by external method
                try {
                    if (raf.length() != len) {
                        if (textUpdateListener != null) {
                            callTextUpdateListener();
                        } else if (lastLinesListener != null && raf.length() > len) {
                            String s = readNext();
                            if (s != null) {
                                // Splitting on newline means a line still being written arrives as
                                // a partial last element, and its rest arrives as a separate
                                // element on a later poll.
                                String value[] = s.split("\\n");
                                callLastLineListener(value);
                            }
                        }

                    }
                    // The length is sampled again here, so growth between the check and this call
                    // is not reported until the file changes once more.
                    len = raf.length();
                    sleep(sleep_ms);
                } catch (IOException ex) {
                    Logger.getLogger(iFileReader.class.getName()).log(Level.SEVERE, null, ex);
                    running = false;

                } catch (InterruptedException ex) {
                    Logger.getLogger(iFileReader.class.getName()).log(Level.SEVERE, null, ex);
                    running = false;
                }
            }
            // the file is released once its watcher stops
            try {
                raf.close();
            } catch (IOException ex) {
                Logger.getLogger(iFileReader.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /** Return associated file */
    public File getFile() {
       return file;
    }

    /** Set current seek pointer to end of the file */
    public void seekToEnd() throws IOException {
        cur_pos = getLength();
    }

    /** Stop file reader thread */
    public void stopReader() {
       rthread.running = false;

    }

    /** Sets the refresh interval for fileListeners */
    public void setRefreshInterval(int milisec) {
       rthread.sleep_ms = milisec;
    }

    /** Read next length of bytes and move pointer to end afterwards */
    public synchronized String readNext(long length) throws IOException {
        String s = read(cur_pos, cur_pos + length);
        cur_pos += length;
        return s;
    }

    /** Read rest of text from current reading position to the end and move pointer	 */
    public synchronized String readNext() throws IOException {
        // After the file is truncated, the cursor is clamped to the new end so the length to read
        // never goes negative.
        if (getLength() < cur_pos) {
            cur_pos = getLength();
        }
        return readNext(getLength() - cur_pos);
    }

    public String read() throws IOException {
        return read(0L, getLength());
    }

    public String read(long start) throws IOException {
        // Returns null when start is at or past the end of the file, instead of reading a negative
        // range.
        if (start < getLength()) {
            return read(start, getLength());
        }
        return null;
    }

    /** Reads last n bytes of the file */
    public String readlast(long length) throws IOException {
        if (length > getLength()) {
            length = getLength();
        }
        return read(getLength() - length, getLength());
    }

    /** Reads first n bytes of the file */
    public String readfirst(long length) throws IOException {
        if (length > getLength()) {
            length = getLength();
        }
        return read(0L, length);
    }
    /**
     * 1 << 6 << 7 << 7 = 2^20 = 1048576 bytes. Any single read longer than this returns a
     * one-newline string in place of the data.
     */
    int current_allocated = (1 << 6 << 7 << 7);//1 MB default allocated buffer
    byte buff[] = new byte[current_allocated];

    public synchronized String read(long start, long end) throws IOException {
        if (start == end) {
            return null;
        }
        // Each bound is cast to int separately, so offsets above Integer.MAX_VALUE wrap before the
        // subtraction.
        int len = (int) end - (int) start;
        if (len < 0) {
            System.out.println("Trying to read negative value!! " + len);
            return null;
        }
        if (len > current_allocated) {
            //how long we can read? return dummy string
            System.out.println("Trying to read too many bytes: " + len);
            return "\n";
        }
        String s = null;
        raf.seek(start);
        // A single RandomAccessFile.read may return fewer than len bytes; only those are decoded.
        // The buffer is shared by every caller, including the watcher thread, so reads are
        // synchronized.
        int n = raf.read(buff, 0, len);
        if (n == -1) {//returns -1 on eof
            s = null;
        } else {
            // Bytes are decoded with the platform default charset.
            s = new String(buff, 0, n);
        }
        return s;
    }

    /** Returns last length of the file */
    public long getLength() throws IOException {
        return raf.length();
    }

    /** Makes an thread called and
     *  call listeners of TextUpdate.TextUpdated implemented event.
     */
    public void callTextUpdateListener() {
        if (textUpdateListener == null) {
            return;
        }
        // The listener runs on a SwingWorker background thread, not on the event dispatch thread,
        // so it must hand any UI work to that thread itself.
        SwingWorker w = new SwingWorker<Void, Void>() {

            protected Void doInBackground() throws Exception {
                textUpdateListener.TextUpdated();
                return null;
            }

        };
        w.execute();
    }

    private TextUpdateListener textUpdateListener;

    public interface TextUpdateListener {

        void TextUpdated();
    }

    public void setTextUpdateListeners(TextUpdateListener listener) {
        textUpdateListener = listener;
    }

    /** Makes an thread called and
     *  call listeners of LastLinesListener.LastLines implemented event.
     */
    public void callLastLineListener(final String lines[]) {
        if (lastLinesListener == null) {
            return;
        }
        SwingWorker w = new SwingWorker<Void, Void>() {
            protected Void doInBackground() throws Exception {
                lastLinesListener.LastLines(lines);
                return null;
            }

        };
        w.execute();
    }
    private LastLinesListener lastLinesListener;

    public interface LastLinesListener {

        void LastLines(String lines[]);
    }

    public void setLastLinesListener(LastLinesListener listener) {
        lastLinesListener = listener;
    }


}
