/*
 * Copies the sample waveforms into a temporary repository, reserves a free loopback port and runs
 * standin.PlatformStandIn.main on a daemon thread. The constructor returns only once that port
 * accepts connections. connect() then gives a connected PlatformControl for it, and waitFor polls
 * a condition for the tests.
 */
package braneLix;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Starts the stand-in platform of stubs/ on a free loopback port, with a copy of the sample
 * repository in a temporary folder.
 */
public class StandInPlatform {

    public final int port;
    public final File repository;

    public StandInPlatform() throws Exception {
        repository = Files.createTempDirectory("fenvenia-repo").toFile();
        File waves = new File(repository, "waveforms");
        waves.mkdirs();
        // The source folder is relative to the working directory.
        for (File f : new File("repository/waveforms").listFiles())
            Files.copy(f.toPath(), new File(waves, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Port 0 lets the system pick a free port, and the socket is closed again so that the
        // server can bind it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Thread t = new Thread(() -> {
            try {
                standin.PlatformStandIn.main(new String[]{String.valueOf(port), repository.getPath()});
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // The thread is a daemon, so the server does not keep the JVM alive after the tests.
        t.setDaemon(true);
        t.start();
        // Up to 100 tries 50 ms apart, about 5 s in all; the first connection that succeeds ends
        // the constructor.
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket("localhost", port)) {
                return;
            } catch (Exception e) {
                Thread.sleep(50);
            }
        }
        throw new IllegalStateException("stand-in did not start");
    }

    public String address() {
        return "localhost:" + port;
    }

    public PlatformControl connect() throws Exception {
        PlatformControl p = new PlatformControl("Platform", address(), PlatformControl.Type.REMOTE);
        p.Connect();
        return p;
    }

    /** Waits up to 5 s for a condition checked every 50 ms. */
    public static boolean waitFor(java.util.concurrent.Callable<Boolean> c) throws Exception {
        for (int i = 0; i < 100; i++) {
            if (c.call()) return true;
            Thread.sleep(50);
        }
        // One last check runs after the wait runs out.
        return c.call();
    }
}
