// Host side of running the app here (not app code): starts, once per JVM, what runs and tests need — the backend
// stand-in in-process on a free port (system property backend.url, read by ApiAdapter) and Azurite's blob service
// on 127.0.0.1:10000 unless something already listens there (system property blob.connection, read by Globals),
// into whose container "maps" go the workgroups' map images of the seed, the files of stubs/maps.
// Call start() before any app class is loaded: Globals reads blob.connection once, when it is initialised. Under
// Robolectric each sandbox loads this class anew, so the system properties, which are the JVM's, mark what is running.
package stub.host;

import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.blob.CloudBlobContainer;

import stub.backend.Backend;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public final class Services {

    /** Azurite's documented development account. */
    static final String AZURITE = "DefaultEndpointsProtocol=http;AccountName=devstoreaccount1;"
            + "AccountKey=Eby8vdM02xNOcqFlqUwJPLlmEtlCDXJ1OUzFT50uSRZ6IFsuFq2UVErCz4I6tq/K1SZFPTOtr/KBHBeksoGMGw==;"
            + "BlobEndpoint=http://127.0.0.1:10000/devstoreaccount1;";

    private Services() {
    }

    public static synchronized void start() throws IOException, InterruptedException {
        if (System.getProperty("backend.url") == null)
            System.setProperty("backend.url", "http://127.0.0.1:" + Backend.start(0).getAddress().getPort());
        if (System.getProperty("blob.connection") == null) {
            if (!listening()) startAzurite();
            System.setProperty("blob.connection", AZURITE);
            uploadMapImages();
        }
    }

    private static void uploadMapImages() throws IOException {
        try {
            CloudBlobContainer maps = CloudStorageAccount.parse(AZURITE).createCloudBlobClient().getContainerReference("maps");
            maps.createIfNotExists();
            for (File image : new File("stubs/maps").listFiles()) maps.getBlockBlobReference(image.getName()).uploadFromFile(image.getPath());
        } catch (Exception e) {
            throw new IOException("The map images could not be put into Azurite", e);
        }
    }

    private static void startAzurite() throws IOException, InterruptedException {
        Process azurite = new ProcessBuilder(new File("node_modules/.bin/azurite-blob").getAbsolutePath(),
                "--blobHost", "127.0.0.1", "--blobPort", "10000", "--location", "target/azurite",
                "--silent", "--skipApiVersionCheck", "--loose", "--disableTelemetry")
                .redirectErrorStream(true).redirectOutput(new File("target/azurite.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(azurite::destroy));
        for (int i = 0; !listening(); i++) {
            if (!azurite.isAlive() || i == 300) throw new IOException("Azurite did not start on 127.0.0.1:10000, see target/azurite.log");
            Thread.sleep(100);
        }
    }

    private static boolean listening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 10000), 1000);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
