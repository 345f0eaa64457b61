package stubs.bridador;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * STAND-IN servers for the A/B SDK (com.bridador), started by hand:
 * java -cp target/test-classes stubs.bridador.Main [DATA_DIR [HTTP_PORT [EDITOR_PORT]]]
 * (defaults stubs/data/bridador, 8080, 15000). Point the SDK at them with
 * Settings.setServer("127.0.0.1:HTTP_PORT,EDITOR_PORT") (the app: -Dbridador.server=...).
 * Every line typed on stdin is sent to the device connected to the editor (e.g. {"cmd":"screen"}).
 */
public class Main {
    public final SdkServer sdk;
    public final EditorServer editor;

    private Main(SdkServer sdk, EditorServer editor) {
        this.sdk = sdk;
        this.editor = editor;
    }

    /** Starts both servers on 127.0.0.1 (port 0 = any free port). */
    public static Main start(File data, int httpPort, int editorPort) throws Exception {
        return new Main(SdkServer.start(data, httpPort), EditorServer.start(editorPort));
    }

    /** The value for Settings.setServer. */
    public String server() {
        return "127.0.0.1:" + sdk.port() + "," + editor.port();
    }

    public void stop() throws Exception {
        sdk.stop();
        editor.stop();
    }

    public static void main(String[] args) throws Exception {
        File data = new File(args.length > 0 ? args[0] : "stubs/data/bridador");
        Main main = start(data, args.length > 1 ? Integer.parseInt(args[1]) : 8080, args.length > 2 ? Integer.parseInt(args[2]) : 15000);
        System.out.println("[bridador] serving " + data.getAbsolutePath() + "; -Dbridador.server=" + main.server());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            if (!line.trim().isEmpty() && !main.editor.send(line.trim())) {
                System.out.println("[editor] no device connected");
            }
        }
        // stdin closed (e.g. started in the background): keep serving
        Thread.currentThread().join();
    }
}
