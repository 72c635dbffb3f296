/*
 * Part of the small working replacement for the installer library ru.welsatia.ackpine, which no
 * registry serves; see stubs/README.md.
 */
package ru.welsatia.ackpine.installer.parameters;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.welsatia.ackpine.session.parameters.Confirmation;

/** The APKs of one install (the base APK first, then its splits) and how it is confirmed. */
public final class InstallParameters {
    public final List<Uri> apks;
    public final Confirmation confirmation;

    private InstallParameters(List<Uri> apks, Confirmation confirmation) {
        this.apks = apks;
        this.confirmation = confirmation;
    }

    public static final class Builder {
        private final List<Uri> apks = new ArrayList<>();
        private Confirmation confirmation = Confirmation.IMMEDIATE;

        public Builder(Uri baseApk) {
            apks.add(baseApk);
        }

        public Builder addApks(Collection<Uri> apks) {
            this.apks.addAll(apks);
            return this;
        }

        public Builder setConfirmation(Confirmation confirmation) {
            this.confirmation = confirmation;
            return this;
        }

        public InstallParameters build() {
            return new InstallParameters(new ArrayList<>(apks), confirmation);
        }
    }
}
