package com.tv.setup.suite;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Executors;
import java.util.function.Function;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageInstaller;

import ru.welsatia.ackpine.impl.database.AckpineDatabase;

/**
 * For tests that install: real APKs made by aapt, and the system's answers to installer sessions,
 * with Robolectric's package installer standing in for the system.
 */
@Config(shadows = InstallTestBase.HeldCommit.class)
public abstract class InstallTestBase extends AppTestBase {

    /** Keeps a committed session for the test to answer (Robolectric's own commit reports success at once, with no status). */
    @Implements(PackageInstaller.Session.class)
    public static class HeldCommit extends ShadowPackageInstaller.ShadowSession {
        /**
         * Static so the test reaches the receiver of a session; volatile so a commit made on
         * another thread is seen by the test.
         */
        static volatile IntentSender statusReceiver;

        @Implementation
        @Override
        protected void commit(IntentSender statusReceiver) {
            // Only the latest commit is kept; a second commit overwrites the first receiver.
            HeldCommit.statusReceiver = statusReceiver;
        }
    }

    static final String BASE = "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"com.example.tiny\">"
        + "<application><activity android:name=\".Main\"/></application></manifest>";
    static final String SPLIT = "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"com.example.tiny\" split=\"feature\">"
        + "<application android:hasCode=\"false\"/></manifest>";

    @Override
    protected AndroidViewActivity startApp() {
        // The static field outlives a test, so it is cleared to keep one test from answering
        // another's session.
        HeldCommit.statusReceiver = null;
        return super.startApp();
    }

    /** Sends the system's answer for a session to its status receiver. */
    void answer(IntentSender system, Intent status) throws Exception {
        system.sendIntent(RuntimeEnvironment.getApplication(), 0, status, null, null);
        // Runs on the main looper whatever the status delivery posted there.
        idle();
    }


    /** Room refuses the main thread, which is the test's. */
    <T> T inDatabase(Function<AckpineDatabase, T> read) throws Exception {
        // Failures inside the read come back from get() wrapped in an ExecutionException.
        return Executors.newSingleThreadExecutor().submit(() -> read.apply(AckpineDatabase.getInstance(RuntimeEnvironment.getApplication()))).get();
    }

    /** A real APK, made by aapt from its manifest. */
    File apk(File dir, String name, String manifest) throws Exception {
        File source = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // The source folder is named after the APK, so two APKs of the same name share one
        // manifest, and the latest write wins.
        source.mkdirs();
        Files.writeString(new File(source, "AndroidManifest.xml").toPath(), manifest);
        File apk = new File(dir, name);
        dir.mkdirs();
        // Needs aapt on the path and the framework resources at that location; "-f" overwrites an
        // APK already there.
        run("aapt", "package", "-f", "-M", source + "/AndroidManifest.xml",
            "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath());
        return apk;
    }

    /** Runs a tool and fails with its output unless it ends well; the output stays out of surefire's channel. */
    static void run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Read to the end before waiting, so a full output pipe cannot stall the tool.
        String output = new String(process.getInputStream().readAllBytes());
        // The tool's output becomes the failure message.
        assertEquals(output, 0, process.waitFor());
    }
}
