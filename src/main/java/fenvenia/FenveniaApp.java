/*
 * Runs the application lifecycle of the Swing Application Framework. initialize loads the
 * properties before any window exists, so a read error is kept in configError and logged in
 * startup once MainControl is available. startup builds and shows the view, then connects to the
 * platform. shutdown lets the tree nodes write their keys into the config and saves it to the same
 * file before the framework closes.
 */
package fenvenia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

import fenvenia.Control.MainControl;

/**
 * The start: reads fenvenia.properties (or the file given as first argument), opens the main
 * window, connects to the platform, and writes the configuration back at exit.
 */
public class FenveniaApp extends SingleFrameApplication {

    private Properties config = new Properties();
    private File configFile = new File("fenvenia.properties");
    private String configError;
    private FenveniaView view;

    @Override
    protected void initialize(String[] args) {
        // A first argument replaces the default path, and that file is also the one written at
        // exit.
        if (args.length > 0) configFile = new File(args[0]);
        try (InputStream in = new FileInputStream(configFile)) {
            config.load(in);
        } catch (IOException ex) {
            // A missing or unreadable file leaves the config empty, so every later lookup falls
            // back to its default.
            configError = "Error reading configuration " + configFile + ": " + ex.getMessage();
        }
    }

    @Override
    protected void startup() {
        view = new FenveniaView(this);
        show(view);
        if (configError != null) getMainControl().Log(configError);
        getMainControl().Connect();
    }

    @Override
    protected void shutdown() {
        // Written before super.shutdown, while the view and MainControl still exist.
        writeConfig();
        super.shutdown();
    }

    /** Lets every tree node write its keys, then saves the configuration file. */
    void writeConfig() {
        getMainControl().WriteConfig(config);
        try (OutputStream out = new FileOutputStream(configFile)) {
            config.store(out, "Fenvenia configuration");
        } catch (IOException ex) {
            // Printed to standard error because the log window may already be gone.
            System.err.println("Error writing configuration " + configFile + ": " + ex.getMessage());
        }
    }

    public static FenveniaApp getApplication() {
        return Application.getInstance(FenveniaApp.class);
    }

    public FenveniaView getView() {
        return view;
    }

    public MainControl getMainControl() {
        // Null until startup has built the view.
        return view == null ? null : view.getMainControl();
    }

    public Properties getConfig() {
        return config;
    }

    public static void main(String[] args) {
        launch(FenveniaApp.class, args);
    }
}
